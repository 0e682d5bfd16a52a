/*
 * Drives the key page that the logged-in home screen's title bar opens. The tests reach its
 * WebView and the object registered on it as dmtPlus, then call that object's methods as the
 * page's script would. openPage must run first in each test because it sets the web field that
 * payResult polls. Pay outcomes come back as a javascript: URL loaded into the same WebView, so
 * each test waits for that URL and compares it whole. The backend's recorded requests show what
 * order the app created.
 */
package com.velvevan.dmt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velvevan.dmt.TestBackend;
import com.velvevan.dmt.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The key page from the home title bar, its JS bridge and the pay round trip. */
public class KeyListTest extends AppTestBase {

    /**
     * Set by openPage and read by payResult for the rest of the test.
     */
    private WebView web;

    /**
     * Logs in as 13800000001, taps the title bar's right button and follows the activity that
     * starts. It returns the bridge object registered under dmtPlus, which the tests call directly
     * instead of running script.
     */
    private KeyListActivity.WebAppInterface openPage() throws Exception {
        DMTMainActivity home = startLoggedIn("13800000001");
        home.findViewById(R.id.apptitle_right_llt).performClick();
        KeyListActivity page = Host.follow(home);
        web = page.findViewById(R.id.key_list_wb);
        return (KeyListActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("dmtPlus");
    }

    /**
     * Blocks for up to 5000 ms until the last URL loaded into the WebView starts with javascript:,
     * because the result arrives only after the backend round trip. It then returns that URL.
     */
    private String payResult() {
        TestBackend.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"), 5000);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void pageGetsUserAndUnpaidAlipayResultThenGoesBack() throws Exception {
        KeyListActivity.WebAppInterface js = openPage();
        String page = "https://www.keyportal.example/page/keyManage/index.html";
        // The page opens on the key-manage URL. A pay.html link is not loaded in place but handed
        // to a newly started activity whose data is that link, so the WebView still shows the
        // first page.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.keyportal.example/pay.html");
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals("http://www.keyportal.example/pay.html", shadowOf(Host.app()).getNextStartedActivity().getDataString());
        // The bridge returns the logged-in account as JSON, with the user id the backend holds for
        // this phone.
        JSONObject user = new JSONObject(js.getUserInfo());
        assertEquals("1", user.getString("userid"));
        assertEquals("13800000001", user.getString("userphone"));
        // PayTask is not marked paid here, so an ali order ends in payResult('0'). The order
        // number passed in reaches createPayOrder as out_trade_no.
        js.tdmtPay("ali", "T100");
        assertEquals("javascript:payResult('0')", payResult());
        assertEquals("T100", backend.server.requests("createPayOrder").get(0).get("out_trade_no"));
        js.goBack();
        assertTrue(((KeyListActivity) web.getContext()).isFinishing());
    }

    @Test
    public void paidAlipayReportsOneAndRefusedOrderToasts() throws Exception {
        KeyListActivity.WebAppInterface js = openPage();
        // Marks Alipay payments as succeeding, so the same flow now ends in payResult('1').
        PayTask.setPaidForTest(true);
        js.tdmtPay("ali", "T200");
        assertEquals("javascript:payResult('1')", payResult());
        // A type other than ali or wx ends, once the backend has settled, in the 获取订单信息失败 toast.
        js.tdmtPay("card", "T201");
        TestBackend.settle();
        assertEquals("获取订单信息失败", ShadowToast.getTextOfLatestToast());
    }

    /** The WeChat app (played here) answers a wx order through WXPayEntryActivity. */
    @Test
    public void wechatPayResultReachesPage() throws Exception {
        KeyListActivity.WebAppInterface js = openPage();
        // The wx order is created and settled first. The reply from the WeChat app is then built
        // by hand as the intent it would send.
        js.tdmtPay("wx", "T300");
        TestBackend.settle();
        PayResp paid = new PayResp();
        // errCode 0 marks a successful payment, and toBundle writes the response fields into the
        // extras.
        paid.errCode = 0;
        Bundle answer = new Bundle();
        paid.toBundle(answer);
        String content = "weixin://sendresp";
        // Alongside the response, the intent carries the message extras: token key, content, SDK
        // version 1 and sending package. The checksum call takes the same content, version and
        // package values, so changing one of those extras means changing its argument too.
        Intent fromWx = new Intent().putExtras(answer).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 1, "com.tencent.mm"));
        // Launching WXPayEntryActivity with that intent plays the WeChat callback. The result then
        // reaches the still-open key page as payResult('1').
        Robolectric.buildActivity(WXPayEntryActivity.class, fromWx).setup();
        assertEquals("javascript:payResult('1')", payResult());
    }
}
