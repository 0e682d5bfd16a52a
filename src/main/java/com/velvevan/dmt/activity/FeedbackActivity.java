/*
 * Lets the user type feedback and submit it, with the user id from DMTService, through ApiHelper.
 * The text watcher only switches the submit button's background between orange and gray, and the
 * button stays clickable, so onClick itself rejects empty text. A submit shows a loading dialog
 * and sends the text prefixed with the app's version code. The callback then dismisses the dialog
 * and parses the reply on the UI thread, finishing the screen only when the reply's msg field is
 * "ok". onDestroy dismisses any dialog still showing and removes the activity from AppManager,
 * which onCreate registered it with.
 */
package com.velvevan.dmt.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvevan.dmt.R;
import com.velvevan.dmt.util.api.ApiHelper;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.util.AppUpdater;
import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.view.AppTitle;
import com.velvevan.dmt.view.LoadingDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 意见反馈界面
 */

public class FeedbackActivity extends BaseActivity {

    private AppTitle titleBar;
    private TextView feedbackInput;
    private Button submitButton;
    /**
     * Created anew on each submit; the callbacks and onDestroy dismiss whichever instance was
     * created last.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_feedback);
        initViews();
        initListeners();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.feedback_submit_bt:
                String feedbackContent = feedbackInput.getText().toString();
                // Empty input is rejected with a toast and nothing is sent; text made only of
                // spaces is not empty and is sent.
                if (feedbackContent == null || feedbackContent.isEmpty()) {
                    showToast(R.string.feedback_conten_null);
                } else {
                    loadingDialog = new LoadingDialog(this);
                    loadingDialog.show();

                    StringBuilder s = new StringBuilder();
                    // Prefixes the text with the platform marker and version code, e.g. version
                    // code 12 and the text "slow video" give "AND_12: slow video".
                    s.append("AND_").append(AppUpdater.getVersionCode(this)).append(": ").append(feedbackContent);
                    Map<String, String> map = new HashMap<>();
                    // Uses the user id held in DMTService rather than a value read from this
                    // screen.
                    map.put("userid", DMTService.userId);
                    map.put("feedback", s.toString());
                    ApiHelper.apiClient.submitFeedback(
                            ApiHelper.encodeParams(map),
                            new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, final IOException er) {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    // Shown when the request cannot complete; the exception is not
                                    // shown to the user, only the generic submit error toast.
                                    showToast(R.string.submit_error);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    // The body is read before switching to the UI thread, where
                                    // the parsing and the resulting toasts run.
                                    final String body = ApiHelper.readResponse(response);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject json = new JSONObject(body);
                                                // getString throws when the reply has no msg field,
                                                // and JSONObject throws on a body that is not JSON;
                                                // both land in the catch below and show the same
                                                // error toast as any reply other than "ok".
                                                String msg = json.getString("msg");
                                                if ("ok".equals(msg)) {
                                                    showToast(R.string.submit_succeed);
                                                    // The screen closes only after a successful reply;
                                                    // on any error it stays open with the text still in
                                                    // place.
                                                    finish();
                                                } else {
                                                    showToast(R.string.submit_error);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                showToast(R.string.submit_error);
                                            }
                                        }
                                    });
                                }
                            }
                    );
                }
                break;
        }
    }

    /**
     * 视图绑定
     */
    public void initViews() {
        titleBar = (AppTitle) findViewById(R.id.feedback_at);
        feedbackInput = (TextView) findViewById(R.id.feedback_et);
        submitButton = (Button) findViewById(R.id.feedback_submit_bt);
        submitButton.setOnClickListener(this);
    }

    /**
     * 事件监听器
     */
    public void initListeners() {
        // 顶部标题栏
        titleBar.setVisibilities(true, true, false, false);
        titleBar.setCentreText(R.string.setting_feedback);
        titleBar.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                finish();
            }
        });

        // 输入框事件监听器
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the button's look changes; e.g. deleting the last character turns it gray,
                // but a tap still reaches onClick, which rejects the empty text.
                if (s.length() > 0) {
                    submitButton.setBackgroundResource(R.drawable.bt_bg_orange);
                } else {
                    submitButton.setBackgroundResource(R.drawable.bt_bg_gray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog left showing when the screen closes before the request ends.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        AppManager.getInstance().removeActivity(this);
    }
}
