/*
 * Checks the message tab's two web views: notices and the news feed. Link taps go either to
 * BulletinMsgActivity or to NewsDetailsActivity, and the tab's own pages stay put. The JavaScript
 * bridge returns property ids. Going offline swaps the web views for a refresh panel. Connectivity
 * is changed through the shadow ConnectivityManager and announced with Host.networkUp(), so the
 * app's network state follows it.
 */
package com.velvevan.dmt.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;
import com.velvevan.dmt.activity.BulletinMsgActivity;
import com.velvevan.dmt.activity.DMTMainActivity;
import com.velvevan.dmt.activity.LoginActivity;
import com.velvevan.dmt.activity.NewsDetailsActivity;
import com.velvevan.dmt.service.DMTService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 消息 tab's notices and news pages, their links, getwuyeid, offline panel and refresh. */
public class MessageCenterTest extends AppTestBase {

    private static final String NOTICES = "https://www.portal.example/page/appInsertTest/index.html";
    /**
     * Shared by the helpers below; each test must assign it before calling them.
     */
    private DMTMainActivity home;

    private WebView web(int id) {
        return (WebView) home.findViewById(id);
    }

    private void openTab() {
        home.findViewById(R.id.dmtmain_msgCenter_tv).performClick();
        idleFor(100);
        // Drains intents from opening the tab, so that tapLink sees only its own.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
    }

    private Intent tapLink(int id, String url) {
        // Asserts the client consumes the URL, then returns the intent it started, or null if
        // none.
        assertTrue(shadowOf(web(id)).getWebViewClient().shouldOverrideUrlLoading(web(id), url));
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * A null info simulates having no network. The short idle lets the app react to the change
     * before the next step.
     */
    private void network(NetworkInfo info) {
        shadowOf(connectivityManager()).setActiveNetworkInfo(info);
        Host.networkUp();
        idleFor(10);
    }

    private static ConnectivityManager connectivityManager() {
        return (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void tabShowsNoticesAndNewsWhoseLinksOpenScreens() throws Exception {
        home = startLoggedIn("13800000001");
        openTab();
        assertEquals(NOTICES, shadowOf(web(R.id.msg_bulletin_wv)).getLastLoadedUrl());
        // The news feed loads a URL under the backend's "cpu/" path.
        assertTrue(shadowOf(web(R.id.msg_center_wv)).getLastLoadedUrl().startsWith(backend.server.url() + "cpu/"));
        String notice = backend.server.url() + "page/notice1.html";
        Intent open = tapLink(R.id.msg_bulletin_wv, notice);
        assertEquals(BulletinMsgActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(notice, open.getStringExtra("bulletinList"));
        String news = backend.server.url() + "page/news1.html";
        Intent details = tapLink(R.id.msg_center_wv, news);
        NewsDetailsActivity page = Robolectric.buildActivity(NewsDetailsActivity.class, details).setup().get();
        assertEquals(news, shadowOf((WebView) page.findViewById(R.id.bulletin_msg_wv)).getLastLoadedUrl());
        MessageCenterFragment.WuyeIdBridge bridge = (MessageCenterFragment.WuyeIdBridge)
                shadowOf(web(R.id.msg_bulletin_wv)).getJavascriptInterface("dmtPlus");
        // getwuyeid returns a JSON array of property ids; the logged-in user's property is "1".
        assertEquals("{\"wuyeid\":[\"1\"]}", bridge.getwuyeid("120"));
    }

    @Test
    public void ownPagesStayAndNoticeLinksNeedLogin() throws Exception {
        home = startLoggedIn("13800000001");
        openTab();
        // The notices page itself and the feed URL with an added query both start nothing.
        assertNull(tapLink(R.id.msg_bulletin_wv, NOTICES));
        String feed = shadowOf(web(R.id.msg_center_wv)).getLastLoadedUrl();
        assertNull(tapLink(R.id.msg_center_wv, feed + "?chk=1"));
        home.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit().putBoolean("autoLogin", false).commit();
        // With autoLogin off, a link tapped in the notices view opens login instead of the notice.
        assertEquals(LoginActivity.class.getName(), tapLink(R.id.msg_bulletin_wv, feed).getComponent().getClassName());
    }

    @Test
    public void offlineShowsPanelAndRefreshReloadsOnceOnline() throws Exception {
        home = startLoggedIn("13800000001");
        // Saved so the same network can be restored later in the test.
        NetworkInfo up = connectivityManager().getActiveNetworkInfo();
        network(null);
        openTab();
        assertEquals("0", DMTService.networkState);
        assertEquals(View.VISIBLE, home.findViewById(R.id.msg_center_rl).getVisibility());
        assertEquals(View.GONE, web(R.id.msg_center_wv).getVisibility());
        // While offline, the panel replaces the feed and a news link starts nothing.
        assertNull(tapLink(R.id.msg_center_wv, backend.server.url() + "page/news1.html"));
        home.findViewById(R.id.msg_center_refrash_tv).performClick();
        // By this point two toasts have been shown, and the latest is the no-network text.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("当前无网络", ShadowToast.getTextOfLatestToast());
        network(up);
        // Completing page loads on both views comes before refresh. Refresh hides the panel at
        // once, and the web views become visible after a short idle.
        shadowOf(web(R.id.msg_bulletin_wv)).performSuccessfulPageLoadClientCallbacks();
        shadowOf(web(R.id.msg_center_wv)).performSuccessfulPageLoadClientCallbacks();
        home.findViewById(R.id.msg_center_refrash_tv).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.msg_center_rl).getVisibility());
        idleFor(10);
        assertEquals(View.VISIBLE, web(R.id.msg_bulletin_wv).getVisibility());
        assertEquals(View.VISIBLE, web(R.id.msg_center_wv).getVisibility());
    }
}
