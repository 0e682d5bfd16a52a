/*
 * Loads the web page whose URL comes in the "bulletinList" extra, with JavaScript and DOM storage
 * on and caching off. Links with the same origin stay in the WebView, and all other links go to an
 * external ACTION_VIEW intent; the title bar takes the page title when loading ends. Page scripts
 * get a "dmtPlus" object for user info, back navigation and opening the dialer. A file input opens
 * an image picker with request code 100, and onActivityResult hands the result to whichever
 * WebView callback is pending, then clears it.
 */
package com.velvevan.dmt.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velvevan.dmt.R;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.util.CommonUtil;
import com.velvevan.dmt.util.Logger;
import com.velvevan.dmt.util.UserSession;
import com.velvevan.dmt.view.AppTitle;
import com.velvevan.dmt.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BulletinMsgActivity extends BaseActivity {


    private AppTitle titleBar;
    private ProgressBar progressBar;
    private WebView webView;

    private String url;
    private String pageTitle;

    private LoadingDialog loadingDialog;

    /**
     * Tag passed to Log and Logger.
     */
    String tag = "BulletinMsgActivity❤❤❤❤❤❤❤❤❤❤❤❤❤❤";

    //上传文件的回调

    private ValueCallback<Uri[]> fileCallbackArray;
    /**
     * These are the callbacks a picker result is delivered to. Each one is cleared after a single
     * delivery, so a later result never reaches an old callback.
     */
    private ValueCallback<Uri> fileCallback;
    private  Uri cameraImageUri;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);

        setContentView(R.layout.activity_bulletin_msg);
        // Shown before any page load; onPageFinished or onReceivedError dismisses it.
        loadingDialog = new LoadingDialog(BulletinMsgActivity.this);
        loadingDialog.show();

        // A missing extra leaves url null. initViews then skips the load and all client setup, and
        // the dialog stays up until onDestroy.
        url = getIntent().getStringExtra("bulletinList");

        initViews();
        setupListeners();
    }

    //上传文件的回调处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(tag, "onActivityResult: 相机返回值");
        // 100 matches the request code used in openImagePicker; results with any other request
        // code are ignored.
        if(requestCode == 100){
            if (fileCallback != null) {
                // fileCallback is checked first; fileCallbackArray is used only when fileCallback
                // is null.
                deliverSingleFileResult(resultCode, data);
            } else if (fileCallbackArray != null) {
                deliverFileResult(resultCode, data);
            } else {
                // Reached only when neither callback is pending.
                Toast.makeText(this, "发生错误", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Every branch calls onReceiveValue exactly once, passing null on cancel or on an empty
     * result, so the page's pending file request always gets an answer.
     */
    private void deliverFileResult(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            /*
             * 通知图库更新
             */
            notifyMediaScanner();
            if (data != null) {
                Uri fileUri = data.getData();
                if (fileUri != null) {
                    Uri[] fileUriArray = new Uri[]{fileUri};
                    fileCallbackArray.onReceiveValue(fileUriArray);
                } else {
                    fileCallbackArray.onReceiveValue(null);
                }
            } else {
                // A successful result without an Intent delivers cameraImageUri instead of a
                // picked file.
                fileCallbackArray.onReceiveValue(new Uri[]{cameraImageUri});
            }
        } else {
            fileCallbackArray.onReceiveValue(null);
        }
        // Cleared so that the next chooser request starts without a leftover callback.
        fileCallbackArray = null;
    }

    private void deliverSingleFileResult(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            notifyMediaScanner();
            if (data != null) {
                Uri fileUri = data.getData();
                if (fileUri != null) {
                    fileCallback.onReceiveValue(fileUri);
                } else {
                    fileCallback.onReceiveValue(null);
                }
            } else {
                fileCallback.onReceiveValue(cameraImageUri);
            }
        } else {
            fileCallback.onReceiveValue(null);
        }
        fileCallback = null;
    }


    private void notifyMediaScanner() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(cameraImageUri);
        sendBroadcast(mediaScanIntent);
    }

    public void initViews() {
        titleBar = (AppTitle) findViewById(R.id.bulletin_msg_at);
        progressBar = (ProgressBar) findViewById(R.id.bulletin_msg_pb);
        webView = (WebView) findViewById(R.id.bulletin_msg_wv);



        titleBar.setVisibilities(true, true, false, false);

        titleBar.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                goBackOrFinish();
            }
        });


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network and ignore cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);


        if (url != null) {
            /**
             * 跳转到URL地址
             */
            webView.loadUrl(url);
            //设置进度条
            webView.setWebChromeClient(new WebChromeClient() {
                //进度条
                @Override
                public void onProgressChanged(WebView view, int newProgress) {

                    super.onProgressChanged(view, newProgress);
                    // Hides the bar at 100 and shows it for any lower value; for example, 40 shows
                    // the bar at 40.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    // Returning true claims the chooser request; the stored callback is answered
                    // later in deliverFileResult.
                    fileCallbackArray = filePathCallback;
                    openImagePicker();
                    return true;
                }

            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //只有本页同源的链接在这里打开，其他站点交给浏览器，不带JS接口
                    if (CommonUtil.isSameOrigin(url, BulletinMsgActivity.this.url)) {
                        view.loadUrl(url);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    return true;
                }

                //页面加载完毕关闭加载框
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // The title bar is updated only for a non-empty title; otherwise it keeps its
                    // previous text.
                    pageTitle = view.getTitle();
                    if (pageTitle != null && !pageTitle.isEmpty()) {
                        titleBar.setCentreTextS(pageTitle);
                    }
                    Logger.info(tag, "onPageFinished: 加载完毕。。。。。。。。。。。。。。。。。。");

                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    Logger.info(tag, "onReceivedError: " + error.toString());
                }

            });

            //提供js的调用接口
            webView.addJavascriptInterface(new JsInterface(), "dmtPlus");
        }
    }

    class JsInterface {

        /**
         * 获取用户的信息（包括userId,userPhone,userName）
         */
        @JavascriptInterface
        public String getUserInfo(){
            String userId = UserSession.getUserId(BulletinMsgActivity.this);
            String userAccount = UserSession.getUserAccount(BulletinMsgActivity.this);
            Map<String, String> userInfoMap = new HashMap<>();
            userInfoMap.put("userid", userId);
            userInfoMap.put("userphone", userAccount);
            // username receives the same account value as userphone. The result is a JSON object
            // with the keys "userid", "userphone" and "username"; their order follows the HashMap.
            userInfoMap.put("username", userAccount);
            String result = new JSONObject(userInfoMap).toString();
            Logger.info(tag,"getUserInfo: " + result);
            return result;
        }

        /**
         * 返回上一页
         */
        @JavascriptInterface
        public void goBack(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    goBackOrFinish();
                }
            });
        }

        //打开拨号界面，由用户确认拨打
        @JavascriptInterface
        public void dmtCall(final String phoneNumber){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phoneNumber));
                    startActivity(intent);
                }
            });
        }
    }

    //选择图片
    private void openImagePicker() {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 100 );
    }


    public void setupListeners() {

    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    /**
     * Shared by the title button, the hardware back key and the JavaScript goBack. It steps back
     * through the WebView history first and finishes the activity only from the first page.
     */
    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        }else {
            finish();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Destroys the WebView after the loading dialog is dismissed, since the page may never
        // have finished loading.
        webView.destroy();
        AppManager.getInstance().removeActivity(this);
    }


}
