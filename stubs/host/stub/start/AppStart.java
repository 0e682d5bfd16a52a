/*
 * Launches the app under Robolectric against a local BackendServer, with the backend URL and the
 * JVM's HTTP proxy set as system properties (the proxy ones cleared at the end), then walks from
 * the splash to the next screen and, if an UpdateDialog shows, through its download.
 */
package stub.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.velvevan.dmt.R;
import com.velvevan.dmt.activity.MainActivity;
import com.velvevan.dmt.view.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stub.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user meets it (README): the stub backend on a local port (-Ddmt.port, else a
 * free one), the app's backend setting and the JVM's HTTP proxy pointed at it (it stands in for the
 * download host too), Robolectric as the host creating DMTApplication and launching MainActivity;
 * after the splash hands over it prints the screen reached and writes target/start.png. With
 * -Ddmt.phone the user is a returning one (auto-login); if the update dialog shows, it taps 立即更新
 * and prints how the download ended. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer();
        int port = backend.start(Integer.getInteger("dmt.port", 0));
        System.setProperty("dmt.api.url", backend.url());
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.out.println("backend at " + backend.url());
        try {
            Host.networkUp();
            String phone = System.getProperty("dmt.phone");
            if (phone != null) {
                Host.app().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit()
                        .putBoolean("autoLogin", true).putString("phone", phone).commit();
            }
            Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.startService();
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            while (shadowOf(splash).peekNextStartedActivity() == null) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            Activity home = Host.follow(splash);
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            System.out.println("screen: " + Host.describe(home));
            File png = new File(System.getProperty("dmt.stubs", "stubs"), "../target/start.png").getCanonicalFile();
            Host.snapshot(home, png);
            System.out.println("picture: " + png);
            Dialog update = ShadowDialog.getLatestDialog();
            if (update instanceof UpdateDialog && update.isShowing()) {
                while (shadowOf(home).getNextStartedActivity() != null) {
                    continue;
                }
                update.findViewById(R.id.update_dialog_confirm).performClick();
                Dialog progress = ShadowDialog.getLatestDialog();
                for (int i = 0; i < 100 && progress.isShowing(); i++) {
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                    Thread.sleep(20);
                }
                System.out.println("update: progress " + ((TextView) progress.findViewById(R.id.progress_text)).getText()
                        + (progress.isShowing() ? ", still downloading" : ", installer: " + shadowOf(home).getNextStartedActivity()));
            }
        } finally {
            backend.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
