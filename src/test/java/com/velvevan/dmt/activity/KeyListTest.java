package com.velvevan.dmt.activity;

import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;
import com.velvevan.dmt.TestBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the key page from the home title bar, its JS bridge and the pay round trip. */
public class KeyListTest extends AppTestBase {

    private WebView web;

    private KeyListActivity.WebAppInterface openPage() throws Exception {
        DMTMainActivity home = startLoggedIn("13800000001");
        home.findViewById(R.id.apptitle_right_llt).performClick();
        KeyListActivity page = Host.follow(home);
        web = page.findViewById(R.id.key_list_wb);
        return (KeyListActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("dmtPlus");
    }

    private String payResult() {
        TestBackend.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"), 5000);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void pageGetsUserAndUnpaidAlipayResultThenGoesBack() throws Exception {
        KeyListActivity.WebAppInterface js = openPage();
        JSONObject user = new JSONObject(js.getUserInfo());
        assertEquals("1", user.getString("userid"));
        assertEquals("13800000001", user.getString("userphone"));
        js.tdmtPay("ali", "T100");
        assertEquals("javascript:payResult('0')", payResult());
        assertEquals("T100", backend.server.requests("createPayOrder").get(0).get("out_trade_no"));
        js.goBack();
        assertTrue(((KeyListActivity) web.getContext()).isFinishing());
    }

    @Test
    public void paidAlipayReportsOneAndRefusedOrderToasts() throws Exception {
        KeyListActivity.WebAppInterface js = openPage();
        PayTask.setPaidForTest(true);
        js.tdmtPay("ali", "T200");
        assertEquals("javascript:payResult('1')", payResult());
        js.tdmtPay("card", "T201");
        TestBackend.settle();
        assertEquals("获取订单信息失败", ShadowToast.getTextOfLatestToast());
    }
}
