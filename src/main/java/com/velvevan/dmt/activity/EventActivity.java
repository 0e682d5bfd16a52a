/*
 * Shows the page at DMTService.huodongUrl in a WebView, puts each loaded page's title in the title
 * bar, and lets the user share the current page through WeChatShare from a popup opened by the
 * right title-bar button. The WebViewClient records each page's URL when it starts loading, and
 * its URL and title when it finishes. The share listener reads the finished values, while the
 * JavaScript object exposed as dmtPlus reads the started URL to decide whether to hand the page
 * the signed-in user's id and account. initViews must run before initWebView, because initWebView
 * attaches a listener to the popup that initViews creates. When huodongUrl is null, no page,
 * client, share listener or JavaScript object is set up.
 */
package com.velvevan.dmt.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.velvevan.dmt.R;
import com.velvevan.dmt.util.Logger;
import com.velvevan.dmt.util.UserSession;
import com.velvevan.dmt.util.WeChatShare;
import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.view.AppTitle;
import com.velvevan.dmt.view.SharePopupWindow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 活动内容界面
 */
public class EventActivity extends BaseActivity {
    private AppTitle titleBar;
    private WebView webView;
    private RelativeLayout rootLayout;

    String logTag = "EventActivity\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764";

    private WeChatShare shareHelper;
    private SharePopupWindow sharePopup;
    /**
     * Title and URL of the last page that finished loading; both stay null until the first page
     * finishes, and the share handlers fall back to a fixed title when the title is null or empty.
     */
    private String pageTitle;
    private String pageUrl;
    /**
     * URL of the page that most recently started loading; the WebViewClient writes it and
     * getUserInfo reads it on the thread WebView uses for JavaScript calls, which is not the main
     * thread, hence volatile.
     */
    private volatile String currentPageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        initViews();
        initWebView();
    }

    /**
     * 初始视图
     */
    public void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.event_rl);
        titleBar = (AppTitle) findViewById(R.id.event_at);
        webView = (WebView) findViewById(R.id.event_wb);
        titleBar.setVisibilities(true, true, true, false);
        titleBar.setRightIcon(R.mipmap.xx_nr_fx);
        titleBar.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                finish();
            }
        });


        sharePopup = new SharePopupWindow(this);
        titleBar.setOnRightButtonClickListener(new AppTitle.OnRightButtonClickListener() {
            @Override
            public void onRightButtonClick(View v) {
                // The popup is anchored to the bottom centre of the root layout with no offset.
                sharePopup.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    /**
     * 视图构建
     */
    public void initWebView() {
        shareHelper = WeChatShare.getInstance(this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (DMTService.huodongUrl != null) {
            webView.loadUrl(DMTService.huodongUrl);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link loads inside this WebView instead of being handed to another app,
                    // so the history used by onBackPressed includes followed links.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    currentPageUrl = url;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    pageUrl = url;
                    pageTitle = view.getTitle();
                    // The title bar keeps its previous text when the page reports no title.
                    if (pageTitle != null) {
                        titleBar.setCentreTextS(pageTitle);
                    }
                }
            });

            sharePopup.setListener(new SharePopupWindow.ShareListener() {
                @Override
                public void onWxShare() {
                    if (pageTitle == null || pageTitle.isEmpty()) {
                        pageTitle = "示例社区邀请您查看分享";
                    }
                    // Type 0 is used for this handler and 1 for onMomentsShare; the other
                    // arguments are the finished page's URL, its title or the fallback, and a
                    // fixed description.
                    shareHelper.shareWebpage(0, pageUrl, pageTitle, "点击查看全部内容");
                }

                @Override
                public void onMomentsShare() {
                    if (pageTitle == null || pageTitle.isEmpty()) {
                        pageTitle = "示例社区邀请您查看分享";
                    }
                    shareHelper.shareWebpage(1, pageUrl, pageTitle, "点击查看全部内容");
                }
            });

            // Exposed to page scripts under the name dmtPlus, so a page can call
            // dmtPlus.getUserInfo().
            webView.addJavascriptInterface(new UserInfoInterface(), "dmtPlus");
        }
    }

    private static boolean isEventOrigin(String url) {
        if (url == null || DMTService.huodongUrl == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri event = Uri.parse(DMTService.huodongUrl);
        String scheme = page.getScheme();
        return page.getHost() != null
                && page.getHost().equalsIgnoreCase(event.getHost())
                && page.getPort() == event.getPort()
                && scheme != null && scheme.equalsIgnoreCase(event.getScheme());
    }

    class UserInfoInterface {

        @JavascriptInterface
        public String getUserInfo() {
            // Pages from any other origin get an empty JSON object instead of the user's details.
            if (!isEventOrigin(currentPageUrl)) {
                return "{}";
            }

            String userId = UserSession.getUserId(EventActivity.this);
            String userAccount = UserSession.getUserAccount(EventActivity.this);

            // The account value is sent under both userphone and username.
            Map map = new HashMap();
            map.put("userid", userId);
            map.put("userphone", userAccount);
            map.put("username", userAccount);

            String result = new JSONObject(map).toString();
            Logger.debug(logTag, "getUserInfo: " + result);

            return result;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history and leaves the screen only when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
