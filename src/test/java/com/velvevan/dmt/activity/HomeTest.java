/*
 * Checks the home screen after login: the uploads and chat connection made at start, which
 * fragment each tab shows, where the title's right button leads, the update dialog in its forced
 * and optional forms, the daily event popup, and press-back-twice. The helpers tab, titleButton
 * and started click a view and read either the visible fragment or the next started activity's
 * class; back sends one full key press.
 */
package com.velvevan.dmt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;
import com.velvevan.dmt.TestBackend;
import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.view.ActivitiesDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's tabs, title buttons, uploads, RongCloud, update dialog, event popup, back twice. */
public class HomeTest extends AppTestBase {

    @Test
    public void tabsTitleButtonsUploadsAndBackTwice() throws Exception {
        DMTMainActivity home = startLoggedIn("13800000001");
        // The startup uploads send the JPush registration id and the user id, then device info
        // with mobile_sys set to android.
        Map<String, String> reg = backend.server.requests("uploadRegistrationId").get(0);
        assertEquals(JPushInterface.getRegistrationID(home), reg.get("registration_id"));
        assertEquals("1", reg.get("userid"));
        assertEquals("android", backend.server.requests("uploadDeviceInfo").get(0).get("mobile_sys"));
        // rongConnected is static on DMTService; AppTestBase restores it between tests.
        assertTrue(DMTService.rongConnected);
        assertEquals("OpenDoorFragment", tab(home, R.id.dmtmain_opendoor_tv));
        // The title button's target depends on the tab last shown: the key list on the door tab,
        // settings on the Mine tab.
        assertEquals(KeyListActivity.class.getName(), titleButton(home));
        assertEquals("MessageCenterFragment", tab(home, R.id.dmtmain_msgCenter_tv));
        assertEquals("LiveFragment", tab(home, R.id.dmtmain_live_tv));
        assertEquals("UserFragment", tab(home, R.id.dmtmain_my_tv));
        assertEquals(SettingActivity.class.getName(), titleButton(home));
        back(home);
        // The first back only shows a toast; the second, sent right after, moves the task to the
        // back without finishing.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(home).isTaskMovedToBack());
        back(home);
        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertFalse(home.isFinishing());
    }

    @Test
    public void guestIsSentToLogin() throws Exception {
        // A guest has no login, so the Mine and Live tabs and the title button all open login, and
        // no registration upload or key query is sent.
        DMTMainActivity home = SplashTest.startAsGuest();
        TestBackend.settle();
        home.findViewById(R.id.dmtmain_my_tv).performClick();
        assertEquals(LoginActivity.class.getName(), started(home));
        home.findViewById(R.id.dmtmain_live_tv).performClick();
        assertEquals(LoginActivity.class.getName(), started(home));
        assertEquals(LoginActivity.class.getName(), titleButton(home));
        assertEquals(0, backend.server.requests("uploadRegistrationId").size() + backend.server.requests("queryUserKeys").size());
        assertFalse(DMTService.rongConnected);
    }

    @Test
    public void forcedUpdateKeepsDialogOptionalOneSyncsKeys() throws Exception {
        // The backend advertises version 11 and requires 11. The forced dialog hides cancel and
        // ignores back, and keys are not synced while it shows.
        backend.server.state.settings.put("and_app_v", "11");
        backend.server.state.settings.put("and_update_must", "11");
        startLoggedIn("13800000001");
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, forced.findViewById(R.id.update_dialog_cancel).getVisibility());
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        assertEquals(0, backend.server.requests("queryUserKeys").size());

        // With the required version lowered to 10, version 11 is offered as optional; cancelling
        // closes it and the key sync runs once.
        backend.server.state.settings.put("and_update_must", "10");
        startLoggedIn("13800000001");
        Dialog optional = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, optional.findViewById(R.id.update_dialog_cancel).getVisibility());
        optional.findViewById(R.id.update_dialog_cancel).performClick();
        assertFalse(optional.isShowing());
        assertEquals(1, backend.server.requests("queryUserKeys").size());
    }

    @Test
    public void eventPopupOnceADayOpensEventPage() throws Exception {
        // Marking the first event online makes the popup appear at login.
        backend.server.state.huodonglist.get(0).put("is_online", "1");
        DMTMainActivity home = startLoggedIn("13800000001");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof ActivitiesDialog);
        popup.findViewById(R.id.activities_img).performClick();
        assertEquals(EventActivity.class.getName(), started(home));
        assertFalse(popup.isShowing());
        startLoggedIn("13800000001");
        // A second login on the same day shows no new popup, so the latest dialog is still the
        // first one.
        assertEquals(popup, ShadowDialog.getLatestDialog());
    }

    private static String tab(DMTMainActivity home, int id) {
        home.findViewById(id).performClick();
        TestBackend.settle();
        // The current tab is the one visible fragment; null if none is visible.
        for (Fragment f : home.getFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getClass().getSimpleName();
            }
        }
        return null;
    }

    private static void back(DMTMainActivity home) {
        // Sends the down and the up of a single back press.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static String titleButton(DMTMainActivity home) {
        home.findViewById(R.id.apptitle_right_llt).performClick();
        return started(home);
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each start is seen only once.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
