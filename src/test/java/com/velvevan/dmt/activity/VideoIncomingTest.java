/*
 * Drives an incoming door call from start to end. The call-library stub delivers a remote call
 * whose JSON extras carry a device id, a location and property id 1, and that call starts
 * VideoActivity. The test then presses the screen's buttons in a fixed order. The same activity
 * instance and the RongCallClient singleton carry state from one step to the next, so accepting,
 * muting, unlocking, reporting and hanging up must run in this sequence. Backend effects are read
 * from the stub server's recorded state after TestBackend.settle() lets pending requests finish.
 */
package com.velvevan.dmt.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;
import com.velvevan.dmt.TestBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import io.rong.calllib.RongCallClient;
import stub.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A door's call reaches DMTService's listener, VideoActivity opens; mute, open door, report, hang up. */
public class VideoIncomingTest extends AppTestBase {

    @Test
    public void doorCallOpensVideoThenMuteOpenDoorReportHangUp() throws Exception {
        startLoggedIn("13800000001");
        while (shadowOf(Host.app()).getNextStartedActivity() != null) ;
        RongCallClient rong = RongCallClient.getInstance();
        assertNotNull(rong.remoteCall("3", "{\"deviceid\":\"MT20000001\",\"happen_v\":\"1号楼大门-1-101\",\"wuyeid\":\"1\"}"));
        // The ringtone setting, the media info provider and the create listener must all be in
        // place before the activity is built, because the ringing player is created during setup.
        // MediaInfo(1000, 0) gives the player a one-second duration with no preparation delay.
        Settings.System.putString(Host.app().getContentResolver(), Settings.System.RINGTONE, "content://media/internal/audio/media/1");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A one-element array lets the lambda below store the ring player's shadow, since a local
        // variable captured by a lambda cannot be reassigned.
        ShadowMediaPlayer[] ring = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ring[0] = shadow);
        Intent started = shadowOf(Host.app()).getNextStartedActivity();
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        assertEquals(ShadowMediaPlayer.State.STARTED, ring[0].getState());
        assertTrue(rong.isConnected());
        // One child in the opposite-video container means the remote video view has been attached.
        assertEquals(1, ((ViewGroup) video.findViewById(R.id.video_opposite_fl)).getChildCount());

        // The first click on this button accepts the call, which enables audio and stops the ring.
        // A second click on the same view turns local audio off again, so after acceptance the
        // button acts as a mute toggle.
        video.findViewById(R.id.video_acceptCall_tv).performClick();
        assertTrue(rong.isLocalAudioEnabled());
        assertEquals(ShadowMediaPlayer.State.STOPPED, ring[0].getState());
        video.findViewById(R.id.video_acceptCall_tv).performClick();
        assertFalse(rong.isLocalAudioEnabled());

        video.findViewById(R.id.video_opendoor_tv).performClick();
        TestBackend.settle();
        assertEquals("开门指令已发送", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> unlocks = backend.server.state.unlocks;
        Map<String, String> unlock = unlocks.get(unlocks.size() - 1);
        // The fields are joined with "|" so one assertion reports all four. User 1 is the
        // logged-in resident, 3 is the caller id given to remoteCall, and the device id comes from
        // the call extras.
        assertEquals("1|3|2|MT20000001", unlock.get("userid") + "|" + unlock.get("to_userid") + "|"
                + unlock.get("type") + "|" + unlock.get("deviceid"));

        video.findViewById(R.id.video_harass_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alarmdialog_confirm).performClick();
        TestBackend.settle();
        Map<String, String> report = backend.server.state.reports.get(backend.server.state.reports.size() - 1);
        // A missing key would concatenate as "null", so the empty segments require type and
        // happen_v to be present as empty strings.
        assertEquals("1|3|||", report.get("userid") + "|" + report.get("to_userid") + "|" + report.get("type")
                + "|" + report.get("happen_v") + "|" + report.get(""));
        // Pointing the API at port 1 makes the next submission fail to connect, which drives the
        // failure toast. The property is restored right afterwards so later steps reach the stub
        // backend again.
        System.setProperty("dmt.api.url", "http://localhost:1/");
        video.findViewById(R.id.video_risk_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alarmdialog_confirm).performClick();
        TestBackend.settle();
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        System.setProperty("dmt.api.url", backend.server.url());

        // Hanging up must clear the active session, finish the activity and start the main
        // activity.
        video.findViewById(R.id.video_hangUpCall_tv).performClick();
        assertNull(rong.getActiveSession());
        assertTrue(video.isFinishing());
        assertEquals(DMTMainActivity.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
