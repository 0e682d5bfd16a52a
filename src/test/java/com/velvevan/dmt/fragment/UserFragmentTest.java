/*
 * Drives the logged-in main screen onto its mine tab and checks the screen against the in-memory
 * backend state. openMine logs in, taps the tab and settles background work. toggle taps the
 * auto-unlock button and settles again, so each later assertion sees the server reply already
 * applied. Tests edit backend.server.state.users directly and treat the first user row as the
 * account of phone 13800000001.
 */
package com.velvevan.dmt.fragment;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;
import com.velvevan.dmt.TestBackend;
import com.velvevan.dmt.activity.CalendarActivity;
import com.velvevan.dmt.activity.DMTMainActivity;
import com.velvevan.dmt.activity.MyVisitorActivity;
import com.velvevan.dmt.activity.OwnerInformActivity;
import com.velvevan.dmt.activity.PayListActivity;
import com.velvevan.dmt.activity.RepairRecordActivity;
import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.util.UserSession;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stub.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab shows the account, answered calls, auto-unlock (server-backed), entries and share. */
public class UserFragmentTest extends AppTestBase {

    @Test
    public void mineShowsAccountTogglesAutoUnlockAndOpensEntries() throws Exception {
        // The count is set before login so that it arrives in the login reply, which copies
        // videointercomcount from the user row; the label then shows that number.
        backend.server.state.users.get(0).put("videointercomcount", "3");
        DMTMainActivity home = openMine();
        assertEquals("13800000001", text(home, R.id.user_phone_tv));
        assertEquals("已接听3次", text(home, R.id.use_alread_tv1));
        toggle(home);
        // Auto-unlock must end as "1" in three places: the server's user row, the stored session
        // value and the static field on DMTService.
        assertEquals("1", backend.server.state.users.get(0).get("autounlock"));
        assertEquals("1", UserSession.getAutoUnlock(home));
        assertEquals("1", DMTService.autoUnlock);
        // Each row pairs an entry view id with the activity its click must start.
        // getNextStartedActivity consumes one intent per click, so the order here must follow the
        // clicks.
        Object[][] entries = {{R.id.my_visitor_rlt, MyVisitorActivity.class}, {R.id.my_inform_rlt, OwnerInformActivity.class},
                {R.id.my_pay_rlt, PayListActivity.class}, {R.id.my_repair_rlt, RepairRecordActivity.class},
                {R.id.office_record_rlt, CalendarActivity.class}};
        for (Object[] e : entries) {
            home.findViewById((Integer) e[0]).performClick();
            assertEquals(((Class<?>) e[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.my_share_rlt).performClick();
        // The share sheet is a popup window tracked by the application shadow, not a started
        // activity.
        PopupWindow share = shadowOf(Host.app()).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.share_windon_wx).performClick();
        assertEquals("您未安装微信", ShadowToast.getTextOfLatestToast());
        // Tapping the share target closes the popup even when the app it needs is missing.
        assertFalse(share.isShowing());
    }

    @Test
    public void autoUnlockRevertsWhenServerRefuses() throws Exception {
        DMTMainActivity home = openMine();
        // With the row removed, updateAutoUnlock finds no userid and answers "fail". The removed
        // map is kept to prove the server value never changed.
        Map<String, String> me = backend.server.state.users.remove(0);
        toggle(home);
        // After the refusal, the session value and the service flag must both read "0" again.
        assertEquals("0", UserSession.getAutoUnlock(home));
        assertEquals("0", DMTService.autoUnlock);
        assertEquals("0", me.get("autounlock"));
    }

    @Test
    public void autoUnlockAnsweredAfterLeavingIsStored() throws Exception {
        DMTMainActivity home = openMine();
        // BackendServer.handle is synchronized on the server, so holding its monitor keeps the
        // auto-unlock request unanswered until the activity is destroyed. The reply then arrives
        // with no live screen.
        synchronized (backend.server) {
            home.findViewById(R.id.userfragment_openlock_tb).performClick();
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home);
        }
        TestBackend.settle();
        // The value is read through the application context because the activity is gone.
        assertEquals("1", UserSession.getAutoUnlock(Host.app()));
    }

    /**
     * settle lets the tab's requests finish before callers read its views.
     */
    private DMTMainActivity openMine() throws Exception {
        DMTMainActivity home = startLoggedIn("13800000001");
        home.findViewById(R.id.dmtmain_my_tv).performClick();
        TestBackend.settle();
        return home;
    }

    private static void toggle(DMTMainActivity home) {
        home.findViewById(R.id.userfragment_openlock_tb).performClick();
        TestBackend.settle();
    }

    /**
     * Throws ClassCastException if the id does not name a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
