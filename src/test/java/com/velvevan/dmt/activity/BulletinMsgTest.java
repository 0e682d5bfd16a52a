/*
 * Opens the web page screen by passing a page URL to the Live tab's WebViewClient and following
 * the activity that starts. The test then drives the page's clients and JS interface directly.
 * openFromLiveTab must run first, since it sets page and web. chooseFile fires the chrome client's
 * file chooser, records in picked whatever reaches the ValueCallback, and returns the picker
 * intent.
 */
package com.velvevan.dmt.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stub.start.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page screen a Live-tab link opens: JS bridge, call, file chooser. */
public class BulletinMsgTest extends AppTestBase {

    /**
     * A one-slot holder the anonymous callback can write to. It is preset to an array holding
     * Uri.EMPTY, so a later null shows that the callback ran with null.
     */
    private final Uri[][] picked = new Uri[1][];
    private BulletinMsgActivity page;
    private WebView web;

    private void openFromLiveTab() throws Exception {
        DMTMainActivity home = startLoggedIn("13800000001");
        home.findViewById(R.id.dmtmain_live_tv).performClick();
        idleFor(100);
        WebView live = (WebView) home.findViewById(R.id.live_fg_wb);
        // Drains the intents started so far, so the next one Host.follow takes is the page opened
        // by the URL below.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        // Calling the client directly acts as a tapped link on the Live page.
        shadowOf(live).getWebViewClient().shouldOverrideUrlLoading(live, backend.server.url() + "page/repair.html");
        page = Host.follow(home);
        web = (WebView) page.findViewById(R.id.bulletin_msg_wv);
    }

    private Intent chooseFile() {
        picked[0] = new Uri[]{Uri.EMPTY};
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        }, null);
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void pageGetsUserInfoCallsAndPicksAFile() throws Exception {
        openFromLiveTab();
        assertEquals(backend.server.url() + "page/repair.html", shadowOf(web).getLastLoadedUrl());
        // A URL on another host is not loaded in the WebView but handed off through a started
        // intent carrying that URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/a.html");
        assertEquals("https://elsewhere.example/a.html", shadowOf(page).getNextStartedActivity().getDataString());
        // A URL on the backend stays in the WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, backend.server.url() + "page/repair.html?id=2");
        assertEquals(backend.server.url() + "page/repair.html?id=2", shadowOf(web).getLastLoadedUrl());
        // The object registered under the name dmtPlus, called here the way page script would call
        // it.
        BulletinMsgActivity.JsInterface js = (BulletinMsgActivity.JsInterface) shadowOf(web).getJavascriptInterface("dmtPlus");
        JSONObject user = new JSONObject(js.getUserInfo());
        // The user id and phone come from the logged-in session.
        assertEquals("1", user.getString("userid"));
        assertEquals("13800000001", user.getString("userphone"));
        js.dmtCall("057188880000");
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:057188880000", call.getDataString());
        Intent pick = chooseFile();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri photo = Uri.parse("content://media/external/images/1");
        // An OK result carries the picked content URI, which reaches the callback as a one-element
        // array.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, picked[0]);
        js.goBack();
        assertTrue(page.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longPageTitleStopsShortOfTheTitleButtons() throws Exception {
        openFromLiveTab();
        web.loadUrl(backend.server.url() + "page/repair.html?title=幸福家园物业报修服务中心幸福家园物业报修服务中心幸福家园物业报修服务中心");
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        idleFor(100);
        View title = page.findViewById(R.id.apptitle_centre_tv);
        // Native graphics mode lays the views out for real, so the long title's bounds can be
        // compared with the left icon and the right button group.
        assertTrue(title.getLeft() >= page.findViewById(R.id.apptitle_left_img).getRight());
        assertTrue(title.getRight() <= page.findViewById(R.id.apptitle_right_llt).getLeft());
    }

    @Test
    public void cancelledChoiceAnswersNullAndAStrayResultToasts() throws Exception {
        openFromLiveTab();
        Intent pick = chooseFile();
        shadowOf(page).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);
        // An OK result with no data after the cancel ends in the error toast.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals("发生错误", ShadowToast.getTextOfLatestToast());
    }
}
