/*
 * Walks the settings screen that the logged-in My tab opens: changing the phone, the push toggle,
 * feedback and logging out. open taps a settings row and follows the activity it starts, so every
 * sub-screen comes from the same SettingActivity, which stays open through a test. Login state is
 * the autoLogin flag in the preferences file named SharedPreferences, the flag LoginTest checks
 * after a login.
 */
package com.velvevan.dmt.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;
import com.velvevan.dmt.TestBackend;
import com.velvevan.dmt.database.KeysDao;
import com.velvevan.dmt.util.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import stub.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings — change phone (back to login), message notifications, feedback, log out. */
public class SettingTest extends AppTestBase {

    @Test
    public void changePhoneGoesBackToLogin() throws Exception {
        SettingActivity settings = openSettings();
        // The new number is sent a code like a login would be, and the backend's stored code for
        // 13900000000 is typed back.
        ChangePhoneActivity change = open(settings, R.id.setting_change_phoe);
        type(change, R.id.change_phonenum_et, "13900000000");
        change.findViewById(R.id.change_phone_V_bt).performClick();
        TestBackend.settle();
        type(change, R.id.change_phoneVer_et, backend.server.state.codes.get("13900000000"));
        change.findViewById(R.id.change_phone_commit_bt).performClick();
        TestBackend.settle();
        // The backend's first user now has the new phone. The app clears autoLogin, starts
        // LoginActivity and finishes both the change screen and settings.
        assertEquals("13900000000", backend.server.state.users.get(0).get("phone"));
        assertEquals(change.getString(R.string.change_phone_succeed), ShadowToast.getTextOfLatestToast());
        assertFalse(loggedIn(change));
        assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing() && change.isFinishing());
    }

    @Test
    public void notificationsFeedbackAndLogout() throws Exception {
        SettingActivity settings = openSettings();
        MsgNotificationActivity notify = open(settings, R.id.setting_msg);
        ToggleButton push = notify.findViewById(R.id.msg_notification_tb);
        // Push starts enabled, and one tap stops JPush.
        assertTrue(push.isChecked());
        push.performClick();
        assertTrue(JPushInterface.isPushStopped(notify));

        FeedbackActivity feedback = open(settings, R.id.setting_feedback);
        // Empty feedback is refused with the feedback_conten_null toast. The text that is sent
        // reaches submitFeedback prefixed with AND_10: and the screen finishes.
        feedback.findViewById(R.id.feedback_submit_bt).performClick();
        assertEquals(feedback.getString(R.string.feedback_conten_null), ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.feedback_et, "门禁很好用");
        feedback.findViewById(R.id.feedback_submit_bt).performClick();
        TestBackend.settle();
        assertEquals("AND_10: 门禁很好用", backend.server.requests("submitFeedback").get(0).get("feedback"));
        assertTrue(feedback.isFinishing());

        // Logging out has to be confirmed in the dialog. It clears autoLogin, the stored user id
        // and all stored keys, then starts DMTMainActivity and finishes settings.
        settings.findViewById(R.id.setting_exit_bt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alarmdialog_confirm).performClick();
        assertFalse(loggedIn(settings));
        assertEquals("", UserSession.getUserId(settings));
        assertTrue(KeysDao.getInstance(settings).queryAllKeys().isEmpty());
        assertEquals(DMTMainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    /**
     * Taps My, waits for its load, then taps the title bar's right button.
     */
    private SettingActivity openSettings() throws Exception {
        DMTMainActivity home = startLoggedIn("13800000001");
        home.findViewById(R.id.dmtmain_my_tv).performClick();
        TestBackend.settle();
        home.findViewById(R.id.apptitle_right_llt).performClick();
        return Host.follow(home);
    }

    private static <T extends Activity> T open(SettingActivity settings, int row) throws Exception {
        settings.findViewById(row).performClick();
        return Host.follow(settings);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads autoLogin, with false when it is absent.
     */
    private static boolean loggedIn(Context context) {
        return context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).getBoolean("autoLogin", false);
    }
}
