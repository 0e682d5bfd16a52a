package com.velvevan.dmt.activity;

import android.app.Activity;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.database.KeysDao;
import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.util.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 1: the splash starts DMTService and logs a returning user in again. */
public class SplashTest extends AppTestBase {

    @Test
    public void autoLoginStoresUserAndOpensHome() throws Exception {
        DMTMainActivity home = startLoggedIn("13800000001");
        assertEquals("1", DMTService.userId);
        assertEquals("1", UserSession.getUserId(home));
        assertFalse(KeysDao.getInstance(Host.app()).queryAllKeys().isEmpty());
    }

    /** The splash as a first-time user meets it: the home screen after 3 s, no login. */
    static DMTMainActivity startAsGuest() throws Exception {
        Host.networkUp();
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.startService();
        idleFor(3000);
        return Host.follow(splash);
    }
}
