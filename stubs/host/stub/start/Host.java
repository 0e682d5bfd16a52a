/*
 * Helper calls that a launcher uses around Robolectric to supply services, a connectivity
 * broadcast, activity hand-over, screen text and a PNG.
 */
package stub.start;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dh.bluelock.service.BluetoothBoardService;
import com.velvevan.dmt.service.DMTService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the part of Android that Robolectric (the host) leaves out: it creates the services the
 * app starts or binds, reports the network as connected, and follows the activities the app starts.
 */
public final class Host {

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The network is up: a sticky connectivity broadcast, as Android keeps one. */
    public static void networkUp() {
        // The intent carries no extras, so a receiver reading EXTRA_NO_CONNECTIVITY gets its false
        // default.
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Creates DMTService from the start the app asked for (or a plain start), and serves binds. */
    public static DMTService startService() {
        Intent started = shadowOf(app()).getNextStartedService();
        // Only onCreate runs; unlike Android, the start intent never reaches onStartCommand.
        DMTService service = Robolectric.buildService(DMTService.class,
                started != null ? started : new Intent(app(), DMTService.class)).create().get();
        BluetoothBoardService board = Robolectric.buildService(BluetoothBoardService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), BluetoothBoardService.class), board.onBind(new Intent()));
        return service;
    }

    /** Creates, starts and resumes the activity that `from` started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        // The launching activity stays resumed, unlike Android, which pauses it.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The activity's name and the texts a user sees on it. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append(':');
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG (needs @GraphicsMode(NATIVE)). */
    public static void snapshot(Activity activity, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
