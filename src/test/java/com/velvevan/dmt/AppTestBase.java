/*
 * Gives every test a freshly reset app. Before each test, resetStatics walks the compiled class
 * tree under the listed package prefixes. It snapshots every static field the first time and
 * restores those snapshots on later runs, so state left by one test does not reach the next. The
 * TestBackend rule supplies the backend server. startLoggedIn chains boot, the stored auto-login
 * preferences, the splash activity, the service and the TestBackend waits, then hands back the
 * home activity. The service field is only set once startLoggedIn has run.
 */
package com.velvevan.dmt;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.velvevan.dmt.activity.DMTMainActivity;
import com.velvevan.dmt.activity.MainActivity;
import com.velvevan.dmt.service.DMTService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stub.start.Host;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh stub backend (TestBackend), the app's and stand-ins' static
 * state put back as it was when first loaded, and the start as Android runs it (Host).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Directory prefixes relative to the compiled class root; a prefix with no directory there is
     * skipped, because listFiles then returns null.
     */
    private static final String[] PACKAGES = {"com/velvevan/", "com/dh/", "io/rong/", "cn/jpush/",
            "com/alibaba/", "com/alipay/", "com/baidu/", "com/yanzhenjie/", "com/cjj/"};
    /**
     * Holds each static field's first-seen value and is itself static, so it outlives single
     * tests; null means nothing is recorded yet, so the first test records and every later test
     * restores.
     */
    private static Map<Field, Object> initial;

    @Rule
    public TestBackend backend = new TestBackend();
    protected DMTService service;

    @Before
    public void resetStatics() throws Exception {
        boolean first = initial == null;
        if (first) {
            initial = new HashMap<>();
        }
        // R.class sits four directories below the class root (com/velvevan/dmt/R.class), so four
        // getParentFile calls reach the root that the prefixes are resolved against.
        File root = new File(DMTService.class.getResource("/com/velvevan/dmt/R.class").toURI()).getParentFile()
                .getParentFile().getParentFile().getParentFile();
        for (String pkg : PACKAGES) {
            reset(root, new File(root, pkg), first);
        }
    }

    @SuppressWarnings("unchecked")
    private void reset(File root, File dir, boolean first) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // The path relative to the root, e.g. com/velvevan/dmt/Foo.class, which becomes the
            // class name com.velvevan.dmt.Foo below.
            String name = root.toURI().relativize(f.toURI()).getPath();
            if (f.isDirectory()) {
                reset(root, f, first);
            } else if (name.endsWith(".class") && !name.contains("/R$") && !name.endsWith("/R.class")) {
                // Resource classes (R and R$...) are skipped. Loading with initialize set to true
                // runs static initializers, so the first snapshot sees initialized values.
                Class<?> cls = Class.forName(name.replace(".class", "").replace('/', '.'), true,
                        getClass().getClassLoader());
                for (Field field : cls.getDeclaredFields()) {
                    // Instance fields and synthetic fields are left alone.
                    if (!Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(null);
                    // A final field cannot be reassigned, so only its contents are restored. On
                    // the first run a copy of a Collection or Map is saved; later the live object
                    // is cleared and refilled from that copy. Other final values are neither saved
                    // nor touched.
                    if (Modifier.isFinal(field.getModifiers())) {
                        if (first && value instanceof Collection) {
                            initial.put(field, new ArrayList<>((Collection<?>) value));
                        } else if (first && value instanceof Map) {
                            initial.put(field, new HashMap<>((Map<?, ?>) value));
                        } else if (value instanceof Collection) {
                            ((Collection<?>) value).clear();
                            ((Collection<Object>) value).addAll((Collection<?>) initial.get(field));
                        } else if (value instanceof Map) {
                            ((Map<?, ?>) value).clear();
                            ((Map<Object, Object>) value).putAll((Map<?, ?>) initial.get(field));
                        }
                    } else if (first) {
                        // Non-final statics are saved by reference on the first run and reassigned
                        // later. Only fields seen on the first run are restored, so a class first
                        // loaded in a later test keeps whatever it holds.
                        initial.put(field, value);
                    } else if (initial.containsKey(field)) {
                        field.set(null, initial.get(field));
                    }
                }
            }
        }
    }

    /** Android's start: the network is up and Bluetooth on. */
    protected void boot() {
        Host.networkUp();
        // Turns the shadow adapter on, so code that checks isEnabled sees Bluetooth as on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The splash as a returning user meets it: auto-login with the stored phone, then the home screen. */
    protected DMTMainActivity startLoggedIn(String phone) throws Exception {
        boot();
        // commit writes synchronously, so the preferences are stored before the splash reads them
        // during setup.
        Host.app().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("autoLogin", true).putString("phone", phone).commit();
        final Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // waitFor idles the main looper for up to 10 s until the splash has started its next
        // activity. Host.follow turns that activity into the home screen, and settle lets the home
        // screen's backend calls finish.
        service = Host.startService();
        TestBackend.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
        DMTMainActivity home = Host.follow(splash);
        TestBackend.settle();
        return home;
    }

    /** Runs the main looper for the given time (timers, delayed posts). */
    protected static void idleFor(long ms) {
        // Advances the main looper's clock so that posts due within ms run.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
