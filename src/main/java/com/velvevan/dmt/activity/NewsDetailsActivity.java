/*
 * Shows one news article in a WebView: the URL comes from the newsDetailsUrl extra, a progress bar
 * tracks loading, and links open in the same view. Both the title's back button and the system
 * back key step back through the page history first, and close the screen only when no history is
 * left.
 */
package com.velvevan.dmt.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velvevan.dmt.R;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.view.AppTitle;

/**
 * 资讯详情
 */
public class NewsDetailsActivity extends BaseActivity {

    private AppTitle titleBar;
    private ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        // Reuses the bulletin layout, so the views are looked up by bulletin_msg ids.
        setContentView(R.layout.activity_bulletin_msg);
        initViews();
    }

    public void initViews() {
        titleBar = (AppTitle) findViewById(R.id.bulletin_msg_at);
        progressBar = (ProgressBar) findViewById(R.id.bulletin_msg_pb);
        webView = (WebView) findViewById(R.id.bulletin_msg_wv);

        titleBar.setVisibilities(true, true, false, false);
        titleBar.setCentreText(R.string.news_details);
        titleBar.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                goBackOrFinish();
            }
        });

        WebSettings webSettings = webView.getSettings();
        // Script and DOM storage are enabled so that pages relying on them render.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar hides at 100 and shows again when the next page starts loading.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        // 页面内的链接仍在本页打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loadUrl keeps the navigation in this WebView instead of
                // handing the link to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("newsDetailsUrl"));
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }
}
