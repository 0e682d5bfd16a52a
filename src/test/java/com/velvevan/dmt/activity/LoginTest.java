/*
 * Covers the login screen that a guest home screen opens: entering the phone, requesting a code by
 * SMS or voice, and submitting the code. The code to type is read from the backend's per-phone
 * code store after the request settles, so requestCode must run before a valid code can be typed.
 * Toast checks click a button and compare the latest toast with a string resource. The final
 * request count shows that none of the refused submits reached the login endpoint.
 */
package com.velvevan.dmt.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;
import com.velvevan.dmt.TestBackend;
import com.velvevan.dmt.util.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** SMS or voice code for a valid phone, then login (registering an unknown phone); the error toasts. */
public class LoginTest extends AppTestBase {

    @Test
    public void newPhoneGetsSmsCodeAndLogsIn() throws Exception {
        // The phone is unknown to the backend, so logging in registers it. The backend gives it
        // user id 5, and the app stores the account and sets autoLogin.
        LoginActivity login = openLogin();
        String code = requestCode(login, R.id.getverificationcode_bt, "13912345678");
        type(login, R.id.et_login_pwd, code);
        login.findViewById(R.id.loginOrregister_bt).performClick();
        TestBackend.settle();
        DMTMainActivity home = Host.follow(login);
        assertEquals("13912345678", UserSession.getUserAccount(home));
        assertEquals("5", UserSession.getUserId(home));
        assertTrue(home.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).getBoolean("autoLogin", false));
    }

    @Test
    public void voiceCodeAndErrorToasts() throws Exception {
        LoginActivity login = openLogin();
        // Each toast depends on the fields left by the lines before it. The sequence runs from an
        // empty phone, to a phone with a code typed but none requested, to a malformed phone
        // 12345.
        assertToast(login, R.id.loginOrregister_bt, R.string.loginpage_et_hint1);
        type(login, R.id.et_login_account, "13912345678");
        type(login, R.id.et_login_pwd, "1234");
        assertToast(login, R.id.loginOrregister_bt, R.string.getverification);
        type(login, R.id.et_login_account, "12345");
        assertToast(login, R.id.getverificationcode_bt, R.string.phone_num_error);
        // The voice button asks for confirmation in a dialog, and its request carries send_style
        // dmtvmssend.
        String code = requestCode(login, R.id.getverificationcode_voice_llt, "13912345678");
        assertEquals("dmtvmssend", backend.server.requests("sendVerifyCode").get(0).get("send_style"));
        // Types a code that always differs from the real one: 1111 if the real code is 0000,
        // otherwise 0000.
        type(login, R.id.et_login_pwd, code.equals("0000") ? "1111" : "0000");
        assertToast(login, R.id.loginOrregister_bt, R.string.verification_error);
        type(login, R.id.et_login_pwd, code);
        // The right code under a different phone than the one it was sent to is refused with
        // phone_error.
        type(login, R.id.et_login_account, "13912345679");
        assertToast(login, R.id.loginOrregister_bt, R.string.phone_error);
        assertEquals(0, backend.server.requests("login").size());
    }

    @Test
    public void unreadableLoginReplyClosesSpinner() throws Exception {
        // With and_app_v set to V11, the login reply is one the app fails to read. The test checks
        // for the failure toast and that the progress dialog has been dismissed.
        backend.server.state.settings.put("and_app_v", "V11");
        LoginActivity login = openLogin();
        type(login, R.id.et_login_pwd, requestCode(login, R.id.getverificationcode_bt, "13912345678"));
        login.findViewById(R.id.loginOrregister_bt).performClick();
        TestBackend.settle();
        assertEquals("数据异常，登陆失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * As a guest, tapping dmtmain_my_tv starts LoginActivity, which follow brings up.
     */
    private static LoginActivity openLogin() throws Exception {
        DMTMainActivity home = SplashTest.startAsGuest();
        home.findViewById(R.id.dmtmain_my_tv).performClick();
        return Host.follow(home);
    }

    /**
     * Types the phone, taps the given button and confirms the dialog when that button is the voice
     * one. After the backend settles, it returns the code stored for that phone, or null if none
     * was sent.
     */
    private String requestCode(LoginActivity login, int button, String phone) {
        type(login, R.id.et_login_account, phone);
        login.findViewById(button).performClick();
        if (button == R.id.getverificationcode_voice_llt) {
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alarmdialog_confirm).performClick();
        }
        TestBackend.settle();
        return backend.server.state.codes.get(phone);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks the button and compares the newest toast with the resource text, so an earlier toast
     * with the same text would also pass.
     */
    private static void assertToast(Activity activity, int button, int text) {
        activity.findViewById(button).performClick();
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
    }
}
