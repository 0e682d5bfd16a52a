/*
 * Checks the live tab of the main activity: the page it loads, its JavaScript user-info bridge,
 * how its links are handled, and the time-on-page hits it sends to the MAN analytics tracker. The
 * tracker's list keeps hits from earlier steps, so each check records the size first and reads
 * from that index onward. A guest, simulated by turning autoLogin off, is sent to LoginActivity
 * instead of the tab.
 */
package com.velvevan.dmt.fragment;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;
import com.velvevan.dmt.activity.BulletinMsgActivity;
import com.velvevan.dmt.activity.DMTMainActivity;
import com.velvevan.dmt.activity.LoginActivity;
import com.velvevan.dmt.service.DMTService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 生活 tab (login only): page, links, JS getUserInfo, page time to MAN analytics. */
public class LiveFragmentTest extends AppTestBase {

    private static final String LIVE = "https://www.portal.example/page/alive/html1/index.html";

    private static void tap(DMTMainActivity home, int tab) {
        home.findViewById(tab).performClick();
        idleFor(100);
    }

    private static List<Map<String, String>> hits() {
        return MANServiceProvider.getService().getMANAnalytics().getDefaultTracker().getSentHits();
    }

    /**
     * Drains pending intents, runs the action and returns the intent it started, or null if it
     * started nothing.
     */
    private static Intent started(DMTMainActivity home, Runnable action) {
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        action.run();
        return shadowOf(home).getNextStartedActivity();
    }

    private static Intent tapLink(DMTMainActivity home, WebView web, String url) {
        // The client must consume every tapped link, even one that opens nothing; the returned
        // intent shows which screen, if any, was started.
        return started(home, () -> assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)));
    }

    @Test
    public void liveTabLoadsPageOpensLinksAndReportsPageTime() throws Exception {
        DMTMainActivity home = startLoggedIn("13800000001");
        int sent = hits().size();
        tap(home, R.id.dmtmain_live_tv);
        WebView web = (WebView) home.findViewById(R.id.live_fg_wb);
        assertEquals(LIVE, shadowOf(web).getLastLoadedUrl());
        LiveFragment.UserInfoBridge bridge = (LiveFragment.UserInfoBridge) shadowOf(web).getJavascriptInterface("dmtPlus");
        // Userid 1 is the resident that startLoggedIn signs in.
        assertEquals("1", new JSONObject(bridge.getUserInfo()).getString("userid"));
        String link = backend.server.url() + "page/live1.html";
        Intent open = tapLink(home, web, link);
        assertEquals(BulletinMsgActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(link, open.getStringExtra("bulletinList"));
        // Tapping the page's own URL consumes it without starting another screen.
        assertNull(tapLink(home, web, LIVE));
        // Leaving the tab sends exactly one hit, naming the page and giving a whole-number
        // duration.
        tap(home, R.id.dmtmain_opendoor_tv);
        assertEquals(sent + 1, hits().size());
        assertEquals("LiveFragment", hits().get(sent).get("page"));
        assertTrue(hits().get(sent).get("duration").matches("\\d+"));
    }

    @Test
    public void offlineLinksToastLeavingReportsAndGuestsGoToLogin() throws Exception {
        DMTMainActivity home = startLoggedIn("13800000001");
        tap(home, R.id.dmtmain_live_tv);
        DMTService.networkState = "0";
        // When offline, the link starts nothing and a no-network toast is shown.
        assertNull(tapLink(home, (WebView) home.findViewById(R.id.live_fg_wb), backend.server.url() + "page/live1.html"));
        assertEquals("当前无网络", ShadowToast.getTextOfLatestToast());
        int sent = hits().size();
        // Pausing the activity while on the tab also reports page time.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        assertEquals("LiveFragment", hits().get(sent).get("page"));
        // With autoLogin false the user is treated as a guest, so tapping the tab starts
        // LoginActivity.
        home.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit().putBoolean("autoLogin", false).commit();
        assertEquals(LoginActivity.class.getName(), started(home, () -> tap(home, R.id.dmtmain_live_tv)).getComponent().getClassName());
    }
}
