/*
 * Opens each web-backed screen through the same clicks the app's own UI uses. The tests then call
 * the WebView's client callbacks directly through Robolectric shadows and check which URL ends up
 * loaded. open() can be chained to reach nested screens such as settings → help.
 * DMTService.networkState is static and shared, so tests that depend on connectivity set it
 * explicitly. The event test also checks that the JavaScript bridge hands out user info only while
 * the page's origin matches the backend's.
 */
package com.velvevan.dmt.activity;

import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;
import com.velvevan.dmt.service.DMTService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

import stub.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay list, repair records, help centre, about and event page, each opened where the app opens it. */
public class WebScreensTest extends AppTestBase {

    /** Clicks view id on from and creates the activity that click started. */
    private static <T extends Activity> T open(Activity from, int id) throws Exception {
        // Drains earlier intents so that Host.follow picks up the activity this click starts, not
        // one left over from login.
        while (shadowOf(from).getNextStartedActivity() != null) {
        }
        from.findViewById(id).performClick();
        idleFor(100);
        return Host.follow(from);
    }

    private static WebView web(Activity activity, int id) {
        return (WebView) activity.findViewById(id);
    }

    /**
     * Logs in and switches to the "my" tab, whose rows lead to the repair and settings screens.
     */
    private DMTMainActivity mineTab() throws Exception {
        DMTMainActivity home = startLoggedIn("13800000001");
        home.findViewById(R.id.dmtmain_my_tv).performClick();
        idleFor(100);
        return home;
    }

    @Test
    public void repairRecordsFollowLinksOnlyOnline() throws Exception {
        RepairRecordActivity repair = open(mineTab(), R.id.my_repair_rlt);
        WebView web = web(repair, R.id.repair_record_wv);
        String list = "https://www.estate-portal.example/page/alive/html2/baoxiu_list.html";
        assertEquals(list, shadowOf(web).getLastLoadedUrl());
        String item = "https://www.estate-portal.example/page/alive/html2/baoxiu_item.html";
        // With networkState "0", a link tap keeps the list page loaded and shows the no-network
        // toast. With "1" the item URL loads.
        DMTService.networkState = "0";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, item);
        assertEquals(list, shadowOf(web).getLastLoadedUrl());
        assertEquals("当前无网络", ShadowToast.getTextOfLatestToast());
        DMTService.networkState = "1";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, item);
        assertEquals(item, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void helpCentreShowsErrorPageOnLoadError() throws Exception {
        SettingActivity settings = open(mineTab(), R.id.apptitle_right_llt);
        HelpCenterActivity help = open(settings, R.id.setting_help);
        WebView web = web(help, R.id.helpcenter_webview);
        assertEquals("http://oss.helpcenter.example/app/helpCenter/index.html", shadowOf(web).getLastLoadedUrl());
        // A non-main-frame error, for a page part, leaves the page loaded. A main-frame error
        // replaces it with the bundled error asset. The null argument is the WebResourceError.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(false), null);
        assertEquals("http://oss.helpcenter.example/app/helpCenter/index.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onReceivedError(web, request(true), null);
        assertEquals("file:///android_asset/error_handle.html", shadowOf(web).getLastLoadedUrl());
        // read() returns -1 only at end of stream, so this shows the asset exists and is not
        // empty.
        assertTrue(help.getAssets().open("error_handle.html").read() != -1);
    }

    @Test
    public void aboutShowsVersion() throws Exception {
        SettingActivity settings = open(mineTab(), R.id.apptitle_right_llt);
        AboutUsActivity about = open(settings, R.id.setting_aboutour);
        assertEquals("糖豆门童V1.0.10", ((TextView) about.findViewById(R.id.version_code_tv)).getText().toString());
    }

    @Test
    public void eventPopupOpensEventPageThatSharesAndChecksOrigin() throws Exception {
        // Marking the first event online before login makes the event popup dialog appear on the
        // home screen.
        backend.server.state.huodonglist.get(0).put("is_online", "1");
        DMTMainActivity home = startLoggedIn("13800000001");
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.activities_img).performClick();
        EventActivity event = Host.follow(home);
        WebView web = web(event, R.id.event_wb);
        String url = backend.server.url() + "page/event.html";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The bridge returns user info only after a page from the backend URL starts. Another
        // host, or the same URL on https, makes it return "{}", so both host and scheme are
        // compared.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        EventActivity.UserInfoInterface js = (EventActivity.UserInfoInterface) shadowOf(web).getJavascriptInterface("dmtPlus");
        assertEquals("13800000001", new JSONObject(js.getUserInfo()).getString("userphone"));
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://elsewhere.example/event.html", null);
        assertEquals("{}", js.getUserInfo());
        shadowOf(web).getWebViewClient().onPageStarted(web, url.replace("http:", "https:"), null);
        assertEquals("{}", js.getUserInfo());
        // The title's right button opens the share popup. Choosing the share option when the app
        // is not installed toasts and dismisses the popup.
        event.findViewById(R.id.apptitle_right_llt).performClick();
        PopupWindow share = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.share_windon_wx).performClick();
        assertEquals("您未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());
    }

    /** A failed request, for the main page or for one of its parts. */
    private static WebResourceRequest request(boolean mainFrame) {
        // Every method call on the proxy returns mainFrame. That only gives a usable answer to
        // boolean methods such as isForMainFrame.
        return (WebResourceRequest) Proxy.newProxyInstance(WebScreensTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }
}
