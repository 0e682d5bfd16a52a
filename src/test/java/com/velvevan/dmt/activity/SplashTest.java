/*
 * Checks MainActivity, the splash, with a saved login, with a failing one, and as a first-time
 * user. startAsGuest is shared with LoginTest and returns the home screen the splash starts.
 */
package com.velvevan.dmt.activity;

import android.app.Activity;
import android.content.Context;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.TestBackend;
import com.velvevan.dmt.database.KeysDao;
import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.util.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The splash starts DMTService and logs a returning user in again. */
public class SplashTest extends AppTestBase {

    @Test
    public void autoLoginStoresUserAndOpensHome() throws Exception {
        // Automatic login fills DMTService.userId, the saved user id and the local key table.
        DMTMainActivity home = startLoggedIn("13800000001");
        assertEquals("1", DMTService.userId);
        assertEquals("1", UserSession.getUserId(home));
        assertFalse(KeysDao.getInstance(Host.app()).queryAllKeys().isEmpty());
    }

    @Test
    public void failedAutoLoginOpensHomeOnce() throws Exception {
        // Seeds a saved login, then stops the backend so the automatic login fails.
        boot();
        Host.app().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("autoLogin", true).putString("phone", "13800000001").commit();
        backend.server.stop();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity splash = controller.get();
        // After the splash finishes and is destroyed, 6 more seconds pass. Exactly one
        // DMTMainActivity start must be recorded, since the second poll returns null.
        TestBackend.waitFor(() -> splash.isFinishing(), 10000);
        controller.destroy();
        idleFor(6000);
        assertEquals(DMTMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** The splash as a first-time user meets it: the home screen after 3 s, no login. */
    static DMTMainActivity startAsGuest() throws Exception {
        // The network is brought up and the service started by hand. The 3000 ms idle then lets
        // the splash's delay run out.
        Host.networkUp();
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.startService();
        idleFor(3000);
        return Host.follow(splash);
    }
}
