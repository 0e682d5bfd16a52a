/*
 * Exercises door unlocking from the open-door tab against simulated devices. SdkLock and MtDoor
 * stubs, each created with an id, a password and a third number, are picked up by the Bluetooth
 * scans that a tap starts. Unlocking runs on DMTService's thread pool and talks to the stub
 * backend, so tests wait with TestBackend.waitFor and settle before asserting. Key 101 and user 1
 * belong to the seeded account. Device records in backend state are edited before login to set up
 * a pending password change, and assertChangeConfirmed checks that the change was confirmed.
 */
package com.velvevan.dmt.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.widget.TextView;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;
import com.velvevan.dmt.TestBackend;
import com.velvevan.dmt.activity.DMTMainActivity;
import com.velvevan.dmt.database.KeysDao;
import com.velvevan.dmt.service.DMTService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import stub.backend.BackendServer;
import stub.device.MtDoor;
import stub.device.SdkLock;
import stub.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Unlock by tap (SDK locks and MT doors), its upload, pending password change, error toasts. */
public class OpenDoorTest extends AppTestBase {

    @Test
    public void tapOpensSdkLockUploadsAndAppliesPendingPassword() throws Exception {
        DMTMainActivity home = startLoggedIn("13800000001");
        final SdkLock lock = new SdkLock("DHA0000001", "12345678", -60);
        tap(home);
        // The keypad password is set last in the chain of open, upload and password change, so
        // waiting for it means the whole chain has finished.
        TestBackend.waitFor(() -> lock.getKeypadPassword() != null, 10000);
        TestBackend.settle();
        assertEquals(1, lock.getOpenCount());
        assertEquals("门锁已开", lockText(home));
        assertEquals("65432100", lock.getKeypadPassword());
        assertEquals("2040-12-10", lock.getKeypadExpiry());
        Map<String, String> unlock = backend.server.state.unlocks.get(0);
        // The recorded upload must carry key 101 with state 0 and type 1.
        assertEquals("101/0/1", unlock.get("keyid") + "/" + unlock.get("state") + "/" + unlock.get("type"));
        assertChangeConfirmed("DHA0000001", "654321");
        // After 5 s the lock text returns to the manual-unlock label.
        idleFor(5000);
        assertEquals("手动开锁", lockText(home));
    }

    @Test
    public void tapOpensMtDoorWithItsPasswordAndChangesIt() throws Exception {
        // The device record is edited before login, so the pending change to 777777 is present
        // when the app fetches its data.
        Map<String, String> door = device("MT20000001");
        door.put("pwchange", "1");
        door.put("newpassword", "777777");
        DMTMainActivity home = startLoggedIn("13800000001");
        final MtDoor mt = new MtDoor("MT20000001", "888888", -60);
        tap(home);
        TestBackend.waitFor(() -> "777777".equals(mt.getPassword()), 10000);
        TestBackend.settle();
        assertEquals(1, mt.getOpenCount());
        assertEquals("门锁已开", lockText(home));
        assertChangeConfirmed("MT20000001", "777777");
    }

    @Test
    public void failuresAreToasted() throws Exception {
        DMTMainActivity home = startLoggedIn("13800000001");
        // Makes home the top running task before the failure toasts are checked.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = home.getComponentName();
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Each toast() call covers one failure, in this order: Bluetooth off, no door found, key
        // disabled (state 0), the move-closer message after the stored rssi is changed, and no
        // keys at all. The previous condition is undone before each step so that only one failure
        // applies at a time.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals("该功能需要打开蓝牙", toast(home));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertEquals("未扫描到门禁", toast(home));
        new SdkLock("DHA0000001", "12345678", -60);
        KeysDao.getInstance(home).updateKeyField("101", "state", "0");
        assertEquals("钥匙不匹配或已停用", toast(home));
        KeysDao.getInstance(home).updateKeyField("101", "state", "1");
        KeysDao.getInstance(home).updateKeyField("101", "rssi", "50");
        assertEquals("请靠近门禁开门", toast(home));
        KeysDao.getInstance(home).deleteAll();
        assertEquals("您还没有钥匙，不能开门", toast(home));
    }

    @Test
    public void leavingBeforeTheDoorQueryAnswersDoesNotCrash() throws Exception {
        DMTMainActivity home = startLoggedIn("13800000001");
        // Camera and audio permissions are granted so the video button goes on to scan and query.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        new MtDoor("MT20000001", "888888", -60);
        new MtDoor("MT20000002", "888888", -60);
        final Throwable[] crash = new Throwable[1];
        // Records an exception thrown on any thread into crash[0].
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        home.findViewById(R.id.opendoor_video_img).performClick();
        // Two scan callbacks, one per door, show that both scans are running.
        TestBackend.waitFor(() -> shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .getScanCallbacks().size() == 2, 5000);
        // Holding the server's monitor while idling past 3 s and destroying home keeps the
        // queryDevices answer from arriving until home is gone.
        synchronized (backend.server) {
            idleFor(3100);
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home);
        }
        TestBackend.settle();
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Only one queryDevices request may be sent, and no thread may have crashed.
        assertEquals(1, backend.server.requests("queryDevices").size());
        assertNull(crash[0]);
    }

    private static void tap(Activity home) {
        home.findViewById(R.id.opendoor_rl).performClick();
    }

    // Taps the open button, lets the scans run out; returns the latest toast.
    private static String toast(Activity home) {
        // Clearing earlier toasts means this tap's toast is the only one returned.
        ShadowToast.reset();
        tap(home);
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) DMTService.getThreadPool();
        // Waits until the pool has no active or queued tasks, then idles 3.5 s so delayed toasts
        // on the main looper are shown.
        TestBackend.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), 5000);
        idleFor(3500);
        return ShadowToast.getTextOfLatestToast();
    }

    private void assertChangeConfirmed(String deviceid, String password) {
        // The first confirmPasswordChange request must name key 101, and the device record then
        // holds the new password with pwchange reset to "0".
        assertEquals("101", backend.server.requests("confirmPasswordChange").get(0).get("keyid"));
        assertEquals(password + "/0", device(deviceid).get("password") + "/" + device(deviceid).get("pwchange"));
    }

    private Map<String, String> device(String id) {
        return BackendServer.find(backend.server.state.devices, "deviceid", id);
    }

    private static String lockText(Activity home) {
        return ((TextView) home.findViewById(R.id.opendoor_fragment_locktv)).getText().toString();
    }
}
