/*
 * Shows the repair-record page in a WebView and adds a JavaScript bridge. The bridge hands the
 * signed-in user's ID only to pages with the same scheme and host as url. A loading dialog opened
 * in onCreate stays up until a page finishes or an error arrives, and a progress bar tracks each
 * load. Navigation inside the page is allowed only while DMTService.networkState is "1". Back
 * steps through WebView history before closing the screen. onPageStarted records the current page
 * URL, and the bridge checks it on the JavaScript thread.
 */
package com.velvevan.dmt.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velvevan.dmt.R;
import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.util.Logger;
import com.velvevan.dmt.util.UserSession;
import com.velvevan.dmt.view.AppTitle;
import com.velvevan.dmt.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *  报修记录页面
 */
public class RepairRecordActivity extends BaseActivity{
    private AppTitle titleBar;
    private WebView webView;
    private ProgressBar progressBar;
    private LoadingDialog loadingDialog;

    /**
     * Log tag passed to Logger.debug for progress messages.
     */
    private String tag = "";
    private String url = "https://www.estate-portal.example/page/alive/html2/baoxiu_list.html";
    /**
     * Written in onPageStarted on the UI thread and read by getUserInfo on the WebView's
     * JavaScript bridge thread, so it is volatile.
     */
    private volatile String currentPageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_record);
        AppManager.getInstance().addActivity(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        initViews();
        initWebView();
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        titleBar = (AppTitle)findViewById(R.id.repair_record_at);
        webView = (WebView)findViewById(R.id.repair_record_wv);
        progressBar = (ProgressBar)findViewById(R.id.repair_record_pb);

        titleBar.setVisibilities(true,true,false,false);
        titleBar.setCentreText(R.string.query_repair);

        titleBar.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View view) {
                goBack();
            }
        });
        // Added before any page loads so that script on the first page can already call it; pages
        // reach only the methods marked @JavascriptInterface.
        webView.addJavascriptInterface(new UserInfoJsBridge(), "");
    }

    /**
     * 初始化webview
     */
    public void initWebView(){
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes the record list come from the network on every load.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 仅在状态为"1"时允许页面内跳转
                if("1".equals(DMTService.networkState)){
                    view.loadUrl(url);
                }else{
                    // Returning true in both branches stops the WebView from loading the link
                    // itself; it loads only through view.loadUrl above.
                    onAccessDenied();
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded as soon as a load begins, so the bridge checks the page now loading and
                // not the one before it.
                currentPageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished runs for every page, but the dialog is shown only once, so later
                // calls find it already dismissed.
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Logger.debug(tag, "onProgressChanged: 加载网页的进度：" + newProgress);
                // At 100 the bar is hidden; any lower value shows it and sets its position.
                if(newProgress == 100){
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Shared by the title bar's left button and the system back key, so both walk WebView history
     * before closing the screen.
     */
    private void goBack(){
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }

    /**
     * A page counts only when both its host (ignoring case) and its scheme match url. The same
     * host over http instead of https returns false. A null URL, or one with no host, also returns
     * false.
     */
    private boolean isPortalPage(String pageUrl){
        if(pageUrl == null){
            return false;
        }
        String baseHost = Uri.parse(url).getHost();
        String pageHost = Uri.parse(pageUrl).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(pageHost)
                && Uri.parse(url).getScheme().equalsIgnoreCase(Uri.parse(pageUrl).getScheme());
    }

    class UserInfoJsBridge {
        @JavascriptInterface
        public String getUserInfo (){
            // Pages on another origin get an empty JSON object instead of the user data.
            if(!isPortalPage(currentPageUrl)){
                return new JSONObject().toString();
            }
            String userid = UserSession.getUserId(RepairRecordActivity.this);
            Map<String,String> map = new HashMap<>();
            map.put("userid",userid);
            // The userphone and username keys are always present with fixed values; only userid
            // comes from UserSession.
            map.put("userphone","");
            map.put("username","");
            JSONObject json = new JSONObject(map);
            return json.toString();
        }
    }
}
