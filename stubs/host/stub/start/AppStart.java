package stub.start;

import android.app.Activity;

import com.velvevan.dmt.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stub.backend.BackendServer;

/**
 * Starts the app as a user meets it (README): the stub backend on a local port (-Ddmt.port, else a
 * free one), the app's backend setting pointed at it, Robolectric as the host creating
 * DMTApplication and launching MainActivity; after the splash hands over it prints the screen
 * reached and writes target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start(Integer.getInteger("dmt.port", 0));
        System.setProperty("dmt.api.url", backend.url());
        System.out.println("backend at " + backend.url());
        try {
            Host.networkUp();
            Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.startService();
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            Activity home = Host.follow(splash);
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            System.out.println("screen: " + Host.describe(home));
            File png = new File(System.getProperty("dmt.stubs", "stubs"), "../target/start.png").getCanonicalFile();
            Host.snapshot(home, png);
            System.out.println("picture: " + png);
        } finally {
            backend.stop();
        }
    }
}
