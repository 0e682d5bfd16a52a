/*
 * Shows a help center web page from a fixed address in a WebView, with a loading dialog until a
 * page finishes and a progress bar during each load. onCreate opens the dialog before setting up
 * the views and the WebView, and the WebViewClient's onPageFinished dismisses it. Links stay
 * inside the WebView, and a failed main page is replaced with a bundled error page. The title
 * bar's left button and the system back key both step back through the WebView's history before
 * closing the screen.
 */
package com.velvevan.dmt.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velvevan.dmt.R;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.view.AppTitle;
import com.velvevan.dmt.view.LoadingDialog;

/**
 * 帮助中心界面
 */
public class HelpCenterActivity extends BaseActivity {
    private AppTitle titleBar;
    private WebView webView;
    private ProgressBar progressBar;
    private LoadingDialog loadingDialog;

    /**
     * Address loaded by initWebView; links followed from it stay inside the same WebView.
     */
    private String helpCenterUrl = "http://oss.helpcenter.example/app/helpCenter/index.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        AppManager.getInstance().addActivity(this);
        // Shown before the views exist so the user sees it while the first page loads;
        // onPageFinished and onDestroy both dismiss it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        initViews();
        initWebView();
    }

    /**
     * 初始视图
     */
    public void initViews() {
        webView = (WebView) findViewById(R.id.helpcenter_webview);
        progressBar = (ProgressBar) findViewById(R.id.helpcenter_pb);

        titleBar = (AppTitle) findViewById(R.id.helpcenter_at);
        titleBar.setVisibilities(true, true, false, false);
        titleBar.setCentreText(R.string.setting_help);
        titleBar.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                // Follows the same rule as onBackPressed, so the on-screen and system back actions
                // behave alike.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * 初始webView
     */
    public void initWebView() {
        webView.loadUrl(helpCenterUrl);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Cached resources are used even when expired, and the network is used only when nothing
        // is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeping navigation in this WebView lets canGoBack and goBack walk back through
                // followed links.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every finished load, including the bundled error page, so the dialog is
                // dismissed even when the help page fails.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is called for failed sub-resources as well as the main page. Only a
                // failed main page is replaced with the bundled error page.
                if (request.isForMainFrame()) {
                    view.loadUrl("file:///android_asset/error_handle.html");
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden; any lower value shows it at that progress, e.g. 40
                // fills 40 percent of a bar whose maximum is 100.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if the screen closes before any page finishes.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        AppManager.getInstance().removeActivity(this);
    }
}
