/*
 * Checks DMTService's life cycle and its network watcher against the backend. After startLoggedIn
 * the service runs in the foreground. Broadcasts sent through the application reach its registered
 * receivers, and TestBackend.settle drains the resulting work before the shadow's started-service
 * queue is read. Both tests use the inherited service field.
 */
package com.velvevan.dmt.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.TestBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

import stub.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DMTService runs in the foreground, is restarted by the screen and restart broadcasts, keeps RongCloud connected. */
public class DMTServiceTest extends AppTestBase {

    @Test
    public void foregroundServiceIsRestartedByBroadcasts() throws Exception {
        startLoggedIn("13800000001");
        ShadowApplication app = shadowOf(Host.app());
        // Login must have posted a foreground notification with a non-zero id.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
        // Clearing the queue ensures the reads below see only restarts caused by the broadcasts.
        app.clearStartedServices();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestBackend.settle();
        assertEquals(DMTService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        // Destroying the service must queue two more starts of DMTService, leave the foreground
        // state and unregister the screen-off receiver.
        service.onDestroy();
        TestBackend.settle();
        assertEquals(DMTService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(DMTService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(app.getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
    }

    @Test
    public void networkWatcherReconnectsRongWithCachedOrFreshToken() throws Exception {
        startLoggedIn("13800000001");
        SharedPreferences prefs = Host.app().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        String token = prefs.getString("rongyun", "");
        // getRongToken builds "rc." + id + "." + the hex hash of "dmt-rongcloud|" + id. For rong
        // user id "1" this is the cached value, so login fetched it and stored it under "rongyun".
        assertEquals("rc.1." + Integer.toHexString("dmt-rongcloud|1".hashCode()), token);
        assertTrue(DMTService.rongConnected);
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        // Token fetches so far; each network change below is measured against this count.
        int fetched = backend.server.requests("getRongToken").size();
        network(cm, null);
        assertEquals("0", DMTService.networkState);
        // The cached token is replaced while the network is down. Bringing it back up must then
        // cost exactly one fetch and restore the server's token in the preferences.
        prefs.edit().putString("rongyun", "rc.1.stale").commit();
        network(cm, up);
        assertEquals("1", DMTService.networkState);
        assertEquals(fetched + 1, backend.server.requests("getRongToken").size());
        assertEquals(token, prefs.getString("rongyun", ""));
        // A second up broadcast must not fetch again.
        network(cm, up);
        assertEquals(fetched + 1, backend.server.requests("getRongToken").size());
        assertTrue(DMTService.rongConnected);
    }

    /**
     * A null info means no active network. The connectivity broadcast is what lets the service's
     * watcher notice the change.
     */
    private static void network(ConnectivityManager cm, NetworkInfo info) {
        shadowOf(cm).setActiveNetworkInfo(info);
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestBackend.settle();
    }
}
