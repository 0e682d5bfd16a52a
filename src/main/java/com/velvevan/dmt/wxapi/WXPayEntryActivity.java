/*
 * WeChat opens this activity with a result intent. handleIntent dispatches it to onResp, which
 * forwards payment results and then closes the screen.
 */
package com.velvevan.dmt.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velvevan.dmt.activity.KeyListActivity;

/**
 * 微信支付结果回调：把结果码（0 成功，-1 错误，-2 取消）交给钥匙页面的 handler
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && KeyListActivity.instance != null) {
            // errCode goes into the message's obj, boxed to an Integer, with what set to 1024. No
            // message is sent when the key list screen has no live instance.
            KeyListActivity.instance.handler.obtainMessage(1024, resp.errCode).sendToTarget();
        }
        finish();
    }
}
