/*
 * Shows the payment list page in a WebView. JavaScript and DOM storage are on, and the cache is
 * off. The title bar's left button closes the screen. Every link the page follows opens inside
 * this same WebView.
 */
package com.velvevan.dmt.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvevan.dmt.R;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.view.AppTitle;

/**
 * 缴费列表界面
 */
public class PayListActivity extends BaseActivity{
    private AppTitle titleBar;
    private WebView webView;
    /**
     * Loaded once by initWebView.
     */
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_list);
        // Registered with AppManager here and removed in onDestroy.
        AppManager.getInstance().addActivity(this);
        initViews();
        initWebView();
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        titleBar = (AppTitle)findViewById(R.id.paylist_at);
        webView = (WebView)findViewById(R.id.paylist_wv);

        titleBar.setVisibilities(true,true,false,false);
        titleBar.setCentreText(R.string.my_pay);

        titleBar.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View view) {
                finish();
            }
        });
    }

    /**
     * 初始化webview
     */
    public void initWebView(){
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network, so the payment list is never shown
        // from a stored copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }
}
