/*
 * Drives the outgoing video intercom. The video button checks camera and microphone permission,
 * notifications and the RongCloud connection, then runs a Bluetooth LE scan for MT doors. One door
 * in range opens its room list, several open a dialog of door names from queryDevices, and tapping
 * a room places a RongCallClient call to that room's user. The callee's side is played through
 * RongCallClient's remote methods. The backend's call records, user counters and push requests
 * show what the app sent.
 */
package com.velvevan.dmt.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;
import com.velvevan.dmt.TestBackend;
import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.view.AlarmDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import io.rong.calllib.RongCallClient;
import stub.backend.BackendServer;
import stub.device.MtDoor;
import stub.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video button -> door scan -> rooms -> call -> hang up -> call record; 10 s timeout push. */
public class VideoCallOutTest extends AppTestBase {

    /**
     * Logs in, then takes every activity start recorded so far, so later getNextStartedActivity
     * checks see only starts this test caused.
     */
    private DMTMainActivity login() throws Exception {
        DMTMainActivity home = startLoggedIn("13800000001");
        while (shadowOf(home).getNextStartedActivity() != null) ;
        return home;
    }

    /** Grants camera/microphone, puts MT doors in range, taps the video button and lets the 3 s scan end. */
    private DMTMainActivity scan(DMTMainActivity home, String... doors) {
        // Grants camera and microphone, so the button goes straight to scanning.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        for (String door : doors) {
            // Each MtDoor constructed with a name is what the scan finds.
            new MtDoor(door, "888888", -60);
        }
        home.findViewById(R.id.opendoor_video_img).performClick();
        // Waits until two LE scan callbacks are registered. The 3100 ms idle then outlasts the 3 s
        // scan, and settle completes the backend calls that follow.
        TestBackend.waitFor(() -> shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .getScanCallbacks().size() == 2, 5000);
        idleFor(3100);
        TestBackend.settle();
        return home;
    }

    /**
     * Returns the row whose label equals text. Door-dialog rows are read from
     * video_selectroom_dialog_tv and room rows from video_selectenumber_tv2. Only rows currently
     * laid out are searched, and a miss fails the test.
     */
    private static View row(View root, int list, String text) {
        RecyclerView rv = root.findViewById(list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = (TextView) rv.getChildAt(i).findViewById(list == R.id.video_selectroom_dialog_rv
                    ? R.id.video_selectroom_dialog_tv : R.id.video_selectenumber_tv2);
            if (text.equals(t.getText().toString())) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /** One door in range: its rooms, a tap on room 102 places the call. */
    private VideoDialOutActivity callRoom102() throws Exception {
        // Room 102 on this door belongs to user 3, the session's target.
        VideoSelecteNumberActivity rooms = Host.follow(scan(login(), "MT20000001"));
        TestBackend.settle();
        row(rooms.getWindow().getDecorView(), R.id.video_selecte_number_rv2, "102").performClick();
        VideoDialOutActivity call = Host.follow(rooms);
        assertEquals("3", RongCallClient.getInstance().getActiveSession().getTargetId());
        return call;
    }

    @Test
    public void oneDoorRoomsCallRingAnswerHangUpUploadsRecord() throws Exception {
        VideoDialOutActivity call = callRoom102();
        // Ringing arrives before the 10 s timeout, so no notifyCallTimeout is sent. The accepted
        // call then ends with the local hang-up button.
        RongCallClient.getInstance().remoteRinging();
        idleFor(10000);
        RongCallClient.getInstance().remoteAccept();
        call.findViewById(R.id.video_dialout_hangUpCall_tv).performClick();
        TestBackend.settle();
        assertTrue(backend.server.requests("notifyCallTimeout").isEmpty());
        Map<String, String> record = backend.server.state.calls.get(0);
        // The record joins caller 1, callee 3, state 1 and the door-floor-room label, and the
        // callee's videointercomcount becomes 1.
        assertEquals("1|3|1|1号楼大门-1-102", record.get("visitoruserid") + "|" + record.get("userid") + "|"
                + record.get("state") + "|" + record.get("ktitlefloorroom_v"));
        assertEquals("1", BackendServer.find(backend.server.state.users, "userid", "3").get("videointercomcount"));
        assertTrue(call.isFinishing());
    }

    @Test
    public void noRingingFor10sSendsTimeoutPushThenUnansweredRecord() throws Exception {
        callRoom102();
        // With no ringing for 10 s, the app pushes notifyCallTimeout to user 3 for key 102. After
        // the remote hang-up, the record has state 0 and the counter stays 0.
        idleFor(10000);
        TestBackend.settle();
        Map<String, String> push = backend.server.requests("notifyCallTimeout").get(0);
        assertEquals("3|102", push.get("to_userid") + "|" + push.get("keyid"));
        RongCallClient.getInstance().remoteHangUp();
        TestBackend.settle();
        assertEquals("0", backend.server.state.calls.get(0).get("state"));
        assertEquals("0", BackendServer.find(backend.server.state.users, "userid", "3").get("videointercomcount"));
    }

    @Test
    public void videoButtonChecksPermissionsNotificationsRongCloudThenNoDoorFound() throws Exception {
        DMTMainActivity home = login();
        View button = home.findViewById(R.id.opendoor_video_img);
        button.performClick();
        // Each check gates the next tap. Missing permissions start a permission request, disabled
        // notifications show an AlarmDialog, and a RongCloud disconnect gives the 视频开小差了 toast. A
        // scan with no doors ends in 未扫描到门禁 and starts nothing.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        NotificationManager notifications = Host.app().getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationsEnabled(false);
        button.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlarmDialog);
        shadowOf(notifications).setNotificationsEnabled(true);
        DMTService.rongConnected = false;
        button.performClick();
        assertEquals("视频开小差了，稍后再试", ShadowToast.getTextOfLatestToast());
        DMTService.rongConnected = true;
        scan(home);
        assertEquals("未扫描到门禁", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void roomListFloorBandsOwnRoomAndDisabledRoom() throws Exception {
        // Setting the third grant's state to 0 disables room 301, which shows its state label and
        // cannot be clicked. Tapping 101, the caller's own room, toasts 您不能呼叫自己 and starts
        // nothing.
        backend.server.state.grants.get(2).put("state", "0");
        VideoSelecteNumberActivity rooms = Host.follow(scan(login(), "MT20000001"));
        TestBackend.settle();
        View root = rooms.getWindow().getDecorView();
        View disabled = row(root, R.id.video_selecte_number_rv2, "301");
        assertFalse(disabled.isClickable());
        assertEquals(View.VISIBLE, disabled.findViewById(R.id.video_state_tv).getVisibility());
        row(root, R.id.video_selecte_number_rv2, "101").performClick();
        assertEquals("您不能呼叫自己", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(rooms).getNextStartedActivity());
        RecyclerView floors = rooms.findViewById(R.id.video_selecte_number_rv1);
        // The third floor band reads 7-7层. A tap 10 px inside its window position brings room 701
        // into the laid-out rows, where row can find it.
        View band = floors.getChildAt(2);
        assertEquals("7-7层", ((TextView) band.findViewById(R.id.video_selectenumber_tv)).getText().toString());
        int[] at = new int[2];
        band.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP with the same timestamp go through the activity's dispatchTouchEvent as one
        // tap.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            rooms.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 10, at[1] + 10, 0));
        }
        idleFor(100);
        row(root, R.id.video_selecte_number_rv2, "701");
    }

    @Test
    public void severalDoorsShowServerDoorListThenRoomsOfPickedDoor() throws Exception {
        // Two doors in range give the door dialog instead of a room list. Picking 2号楼大门 opens the
        // rooms of MT20000002.
        DMTMainActivity home = scan(login(), "MT20000001", "MT20000002");
        Dialog dialog = ShadowDialog.getLatestDialog();
        row(dialog.getWindow().getDecorView(), R.id.video_selectroom_dialog_rv, "2号楼大门").performClick();
        VideoSelecteNumberActivity rooms = Host.follow(home);
        TestBackend.settle();
        assertEquals("MT20000002", rooms.getIntent().getStringExtra("deviceid"));
        row(rooms.getWindow().getDecorView(), R.id.video_selecte_number_rv2, "201");
        // queryDevices gets the scanned ids in numbered fields. deviceid1, deviceid2 and deviceid5
        // must hold the two ids and an empty string, in any order.
        Map<String, String> q = backend.server.requests("queryDevices").get(0);
        assertEquals(new TreeSet<>(Arrays.asList("", "MT20000001", "MT20000002")),
                new TreeSet<>(Arrays.asList(q.get("deviceid1"), q.get("deviceid2"), q.get("deviceid5"))));
    }
}
