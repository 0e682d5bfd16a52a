/*
 * Hosts the key-management web page in a WebView and bridges it to native code through the
 * "dmtPlus" JavaScript object. The page reads the session user with getUserInfo, closes the screen
 * with goBack and starts a payment with tdmtPay. tdmtPay asks the server for an order, then on a
 * new thread passes the returned body to the Alipay SDK or the WeChat open SDK. Results go back to
 * the page by calling its payResult function with "1" or "0", either from startAliPay or from
 * handler. KeySyncer.fetchKeys runs on every resume, and the static instance field points at the
 * last created activity.
 */
package com.velvevan.dmt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.velvevan.dmt.R;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.util.CommonUtil;
import com.velvevan.dmt.util.KeySyncer;
import com.velvevan.dmt.util.Logger;
import com.velvevan.dmt.util.UserSession;
import com.velvevan.dmt.util.api.ApiHelper;
import com.velvevan.dmt.view.LoadingDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

//钥匙首页：钥匙列表
public class KeyListActivity extends BaseActivity {
    String logTag = "KeyListActivity\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764";
    /**
     * Loaded when the screen opens, and its origin decides which links stay inside the WebView.
     */
    private String keyManageUrl = "https://www.keyportal.example/page/keyManage/index.html";
    private ProgressBar progressBar;
    private WebView webView;
    private LoadingDialog loadingDialog;

    /**
     * Set to this in onCreate so code outside the activity can reach it.
     */
    public static KeyListActivity instance;

    /**
     * Reacts only to what == SDK_PAY_FLAG; msg.obj must be an Integer, or the cast throws.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    int result = (int) msg.obj;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    String status = "0";
                    // Only 0 yields "1"; -1, -2 and any other value all leave status at "0".
                    if (result == 0) {
                        //支付成功
                        status = "1";
                    } else if (result == -1) {
                        status = "0";
                    } else if (result == -2) {
                        status = "0";
                    }
                    notifyPayResult(status);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManager.getInstance().addActivity(this);

        setContentView(R.layout.activity_kay_list);

        instance = this;

        loadingDialog = new LoadingDialog(this);
        // Shown before the page starts loading; onPageFinished or onReceivedError dismisses it.
        loadingDialog.show();

        initWebView();
        noop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one right after onCreate.
        KeySyncer.fetchKeys(this);
    }

    public void initWebView() {
        progressBar = findViewById(R.id.key_list_pb);
        webView = findViewById(R.id.key_list_wb);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the dmtPlus bridge and for the payResult calls made through
        // loadUrl.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // With LOAD_NO_CACHE, the page is fetched from the network each time instead of from the
        // WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.loadUrl(keyManageUrl);

        //Links on the key page's own origin stay in the WebView; other sites open in the browser
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches return true, so the WebView never follows a link itself:
                // same-origin links load here, and all others go to an ACTION_VIEW intent.
                if (CommonUtil.isSameOrigin(url, keyManageUrl)) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This fires for any failed resource, not only the main page, so the dialog can
                // close before the page finishes.
                super.onReceivedError(view, request, error);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Logger.debug(logTag, "onReceivedError: " + error.toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Logger.debug(logTag, "onPageFinished: 加载完毕\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002" + view.getTitle());
            }
        });

        // Only the @JavascriptInterface methods of WebAppInterface are visible to the page; they
        // run on a WebView background thread, which is why tdmtPay posts UI work through
        // runOnUiThread.
        webView.addJavascriptInterface(new WebAppInterface(), "dmtPlus");

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // At 100 the bar is hidden; any lower value shows it at that progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    public void noop() {

    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and only closes the activity when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    class WebAppInterface {

        @JavascriptInterface
        public String getUserInfo() {
            String msg = "";
            String userId = UserSession.getUserId(KeyListActivity.this);
            String userPhone = UserSession.getUserAccount(KeyListActivity.this);

            Map<String, String> result = new HashMap<>();
            result.put("userid", userId);
            result.put("userphone", userPhone);
            result.put("username", userPhone);

            msg = new JSONObject(result).toString();
            Logger.debug(logTag, "getUserInfo: " + msg);
            return msg;
        }

        @JavascriptInterface
        public void goBack() {
            finish();
        }

        @JavascriptInterface
        public void tdmtPay(String payType, String outTradeNo) {
            // If either argument is null, the call is ignored and nothing is sent.
            if (payType == null || outTradeNo == null) {
                return;
            }

            Map<String, String> params = new HashMap<>();

            // Only "ali" and "wx" set pay_for_ali_or_wx; any other payType still requests an order
            // with just out_trade_no, and the pay thread then does nothing.
            if ("ali".equals(payType)) {
                //支付宝支付
                params.put("pay_for_ali_or_wx", payType);
            } else if ("wx".equals(payType)) {
                //微信支付
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                    }
                });

                params.put("pay_for_ali_or_wx", payType);
            }

            params.put("out_trade_no", outTradeNo);

            ApiHelper.apiClient.createPayOrder(ApiHelper.encodeParams(params), new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    });

                    Logger.debug(logTag, "onFailure: 获取预支付订单失败\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String responseBody = ApiHelper.readResponse(response);
                    try {
                        JSONObject respJSONObject = new JSONObject(responseBody);
                        // getString throws if "code" is missing, so rsCode is never null past this
                        // line; only "ok" goes on to payment.
                        String rsCode = respJSONObject.getString("code");

                        if (rsCode != null) {
                            if ("ok".equals(rsCode)) {
                                final String body = respJSONObject.getString("body");
                                // Payment runs on its own thread because payV2 waits for the
                                // payment to finish before it returns.
                                Thread payThread = new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        if ("ali".equals(payType)) {
                                            startAliPay(body);
                                        } else if ("wx".equals(payType)) {
                                            startWechatPay(body);
                                        }
                                    }
                                };
                                payThread.start();
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(KeyListActivity.this, "获取订单信息失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The message code the handler reacts to.
     */
    private static final int SDK_PAY_FLAG = 1024;

    //微信支付
    private void startWechatPay(String responseData) {
        try {
            // The body must contain a parameterMap object with all seven fields; a missing field
            // is caught and printed, and nothing is reported to the page.
            JSONObject jsonObject = new JSONObject(responseData);
            JSONObject parameterMap = jsonObject.getJSONObject("parameterMap");

            String appId = parameterMap.getString("appid");
            String noncestr = parameterMap.getString("noncestr");
            String packageValue = parameterMap.getString("package");
            String partnerId = parameterMap.getString("partnerid");
            String prepayId = parameterMap.getString("prepayid");
            String sign = parameterMap.getString("sign");
            String timeStamp = parameterMap.getString("timestamp");

            // The app id comes from the server response, and registerApp is called with it before
            // sendReq.
            IWXAPI msgApi = WXAPIFactory.createWXAPI(KeyListActivity.this, appId);
            msgApi.registerApp(appId);

            PayReq request = new PayReq();
            request.appId = appId;
            request.partnerId = partnerId;
            request.prepayId = prepayId;
            request.packageValue = packageValue;
            request.nonceStr = noncestr;
            request.timeStamp = timeStamp;
            request.sign = sign;

            // sendReq only hands the request to WeChat; this method never calls notifyPayResult.
            msgApi.sendReq(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //支付宝支付
    private void startAliPay(String orderInfo) {
        PayTask aliPay = new PayTask(this);
        // This call runs on payThread, and its second argument asks the SDK to show its own
        // loading UI.
        Map<String, String> result = aliPay.payV2(orderInfo, true);
        String resultInfo = result.get("resultStatus");

        String status = "0";
        // Only resultStatus "9000" maps to "1"; every other value, including a missing one, maps
        // to "0".
        if ("9000".equals(resultInfo)) {
            status = "1";
            Logger.debug(logTag, "run: 支付成功");
        } else {
            status = "0";
            Logger.debug(logTag, "run: 支付失败");
        }

        notifyPayResult(status);
    }

    private void notifyPayResult(final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    // The status is placed inside a JavaScript string literal, for example
                    // payResult('1'); the call is posted to the UI thread because startAliPay
                    // calls this from payThread.
                    webView.loadUrl("javascript:payResult('" + result + "')");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the activity from AppManager, matching addActivity in onCreate.
        AppManager.getInstance().removeActivity(this);
    }
}
