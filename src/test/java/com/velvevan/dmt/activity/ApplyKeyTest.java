/*
 * Drives the apply-key flow. enter types a phone, asks for a code and fills in the code field, and
 * the key-list lookup follows. applyForFirstKey then follows to the list screen, taps the first
 * row, confirms in the dialog and returns the toast. The tests cover success, a repeat
 * application, refusals before the list, and the spinner and toast when the backend fails.
 */
package com.velvevan.dmt.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;
import com.velvevan.dmt.TestBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Apply for a key of the owner 13800000002 with the code sent to that phone. */
public class ApplyKeyTest extends AppTestBase {

    private ApplyKeyActivity screen;

    /** Asks a code for phone, then types code (null: the one the backend sent; "": none). */
    private void enter(String phone, String code) {
        screen = Robolectric.buildActivity(ApplyKeyActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.apply_key_phone_et)).setText(phone);
        screen.findViewById(R.id.apply_key_phone_bt).performClick();
        TestBackend.settle();
        // Reads the code the backend recorded as sent to this phone.
        String sent = backend.server.state.codes.get(phone);
        ((EditText) screen.findViewById(R.id.apply_key_phonever_et)).setText(code != null ? code : sent);
        TestBackend.settle();
    }

    private String applyForFirstKey() throws Exception {
        return applyForFirstKey(false);
    }

    private String applyForFirstKey(boolean offline) throws Exception {
        enter("13800000002", null);
        // Host.follow opens the activity the apply screen started, here the key list.
        ApplyKeyListActivity list = Host.follow(screen);
        ((RecyclerView) list.findViewById(R.id.apply_keylist_rv)).getChildAt(0).performClick();
        if (offline) {
            // Stopping the server between the row tap and the confirm makes the apply call itself
            // fail.
            backend.server.stop();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_applykeylist_confirm).performClick();
        TestBackend.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void appliesOnceThenIsToldAlreadyApplied() throws Exception {
        startLoggedIn("13800000001");
        assertEquals("申请钥匙成功", applyForFirstKey());
        // The first key listed for owner 13800000002 has id 401.
        assertEquals("401", backend.server.requests("applyKey").get(0).get("keyid"));
        // A second application for the same key is refused with the already-applied toast.
        assertEquals("您已申请过该钥匙", applyForFirstKey());
    }

    @Test
    public void unreadableKeyListClosesSpinnerAndFailedApplicationToasts() throws Exception {
        startLoggedIn("13800000001");
        enter("13800000002", "");
        // Points the app at the page/ path so the key-list reply is not the data expected; the
        // next check only asserts that the loading dialog closed anyway.
        System.setProperty("dmt.api.url", backend.server.url() + "page/");
        ((EditText) screen.findViewById(R.id.apply_key_phonever_et)).setText(backend.server.state.codes.get("13800000002"));
        TestBackend.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Restored before applying; otherwise every later call would go to page/.
        System.setProperty("dmt.api.url", backend.server.url());
        assertEquals("申请钥匙失败", applyForFirstKey(true));
    }

    @Test
    public void ownPhoneWrongCodeAndOwnerWithoutKeysStopBeforeTheList() throws Exception {
        startLoggedIn("13800000001");
        enter("13800000001", "");
        assertEquals("不能输入自己的手机号", ShadowToast.getTextOfLatestToast());
        // The own phone is refused before any code is requested.
        assertTrue(backend.server.requests("getVerifyCode").isEmpty());
        enter("13800000002", "abcd");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        enter("13900000009", null);
        assertEquals("该业主没有钥匙", ShadowToast.getTextOfLatestToast());
        // Only the unknown owner reaches getKeyList: the own phone and the wrong code both stop
        // earlier.
        assertEquals(1, backend.server.requests("getKeyList").size());
    }
}
