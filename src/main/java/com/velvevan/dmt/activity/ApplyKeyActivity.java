/*
 * Lets the user request a code for a phone number, check the typed code against the one the server
 * returned, and then fetch the keys tied to that number. A click on the code button validates the
 * number, starts a 60-second countdown and calls getVerifyCode, whose response is stored in
 * verifyCode. Once four characters are typed into the code box, the phone and the code are
 * compared with the stored values. On a match, fetchKeyList parses the returned array into KeyInfo
 * objects and opens ApplyKeyListActivity with them. The countdown's onFinish clears verifyCode, so
 * a code only matches inside its 60-second window.
 */
package com.velvevan.dmt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvevan.dmt.R;
import com.velvevan.dmt.entities.KeyInfo;
import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.util.CommonUtil;
import com.velvevan.dmt.util.Logger;
import com.velvevan.dmt.util.UserSession;
import com.velvevan.dmt.util.api.ApiHelper;
import com.velvevan.dmt.view.AppTitle;
import com.velvevan.dmt.view.LoadingDialog;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyKeyActivity extends BaseActivity {

    /**
     * UI组件：标题栏，手机号码和验证码输入框，获取验证码按钮.
     */
    private AppTitle titleBar;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;

    //输入的手机号码和服务器返回的验证码
    private String phoneNumber;
    /**
     * Written on OkHttp's worker thread and read by the code watcher on the UI thread. It is null
     * before any response and again after the countdown ends, so no four-character input can match
     * then.
     */
    private String verifyCode;

    /**
     * Tag passed to Logger for this screen's log lines.
     */
    String tag = "ApplyKeyActivity。。。。。。。";
    /**
     * Created only once a matching code is entered, so it is null until then; every dismiss site
     * checks for null first.
     */
    private LoadingDialog loadingDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);

        setContentView(R.layout.activity_apply_key);

        initViews();
        initListeners();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        //判断手机号码
        switch (v.getId()){
            case R.id.apply_key_phone_bt:
                // Stored before validation and overwritten on every click. The code watcher later
                // compares the phone box against this value.
                phoneNumber = phoneEdit.getText().toString();
                if (null == phoneNumber || phoneNumber.isEmpty()){
                    //为空
                    showToast(R.string.loginpage_et_hint1);

                }else if (!CommonUtil.isMobileNumber(phoneNumber)){
                    //手机号码不合法
                    showToast(R.string.loginpage_account_et_toast);
                }else {
                    // Rejects a number equal to DMTService.phone with applykey_error, before the
                    // timer starts or any request is sent.
                    if (DMTService.phone.equals(phoneNumber)) {
                        showToast(R.string.applykey_error);
                        return;
                    }
                    //启动定时器
                    countDownTimer.start();
                    // The button is re-enabled only by the timer's onFinish, which limits requests
                    // to one code per 60 seconds.
                    getCodeButton.setEnabled(false);
                    //获取验证码
                    Logger.debug(tag,"手机号: "+phoneNumber);
                    Map<String, String> params = new HashMap<>();
                    params.put("mainuserphone", phoneNumber);
                    // The request is asynchronous, and the timer and button have already changed.
                    // A failed request is only logged, and the user must wait out the countdown
                    // before asking again.
                    ApiHelper.apiClient.getVerifyCode(
                            ApiHelper.encodeParams(params),
                            new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Logger.debug(tag, "onFailure: "+e.getMessage());
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    String data = ApiHelper.readResponse(response);

                                    Logger.debug(tag, "onResponse");
                                    //解析获取到的数据
                                    try {
                                        JSONObject jsonObject = new JSONObject(data);
                                        verifyCode = jsonObject.getString("code");


                                        Logger.debug(tag,"解析的验证码: ****");

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                    );
                }

                break;

            default:
                break;
        }


    }

    /**
     * Only the code button gets the activity as click listener here. initListeners must run after
     * this method because it uses titleBar, phoneEdit and codeEdit.
     */
    public void initViews() {
        titleBar = (AppTitle) findViewById(R.id.apply_key_at);
        phoneEdit = (EditText) findViewById(R.id.apply_key_phone_et);
        codeEdit = (EditText) findViewById(R.id.apply_key_phonever_et);
        getCodeButton = (Button) findViewById(R.id.apply_key_phone_bt);
        getCodeButton.setOnClickListener(this);

    }

    public void initListeners() {
        titleBar.setVisibilities(true, true, false, false);
        titleBar.setCentreText(R.string.verification_info);

        titleBar.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                finish();
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // When UserSession holds no account, the whole check is skipped and the button
                // color never changes while typing.
                if (UserSession.getUserAccount(ApplyKeyActivity.this) != null){
                    String userAccount = UserSession.getUserAccount(ApplyKeyActivity.this);
                    // Typing the stored account number shows applykey_error and returns early,
                    // leaving the button color as it was. This is separate from the click
                    // handler's check against DMTService.phone.
                    if (userAccount.equals(s.toString())){
                        showToast(R.string.applykey_error);
                        return;
                    }
                    // Changes only the color: orange for an eleven-character valid mobile number,
                    // gray otherwise. The button's enabled state is driven by the timer alone.
                    if (s.length() == 11 && CommonUtil.isMobileNumber(s.toString())) {
                        getCodeButton.setBackgroundColor(getResources().getColor(R.color.textOrbtbg_orange));
                    } else {
                        getCodeButton.setBackgroundColor(getResources().getColor(R.color.bt_normal_gray));
                    }
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires only at exactly four characters, so "1234" triggers the check while "123"
                // or "12345" does not. Deleting back down to four characters triggers it again.
                if (s.length() == 4){
                    String currentPhone = phoneEdit.getText().toString();

                    if (null!=currentPhone && CommonUtil.isMobileNumber(currentPhone)) {

                    }else {
                        showToast(R.string.phone_error);
                        return;
                    }

                    // The phone box must still hold the number the code was requested for. Editing
                    // the box after the request gives phone_error even when the code is right.
                    if (!currentPhone.equals(phoneNumber)){
                        showToast(R.string.phone_error);
                        return;
                    }
                    // When verifyCode is null (no response yet, or the countdown has ended),
                    // equals returns false and verification_error is shown.
                    if (!s.toString().equals(verifyCode)){
                        showToast(R.string.verification_error);
                        return;
                    }
                    // Shown before the request starts; every callback path of fetchKeyList
                    // dismisses it.
                    loadingDialog = new LoadingDialog(ApplyKeyActivity.this);
                    loadingDialog.show();
                    fetchKeyList();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Sends the requested phone together with DMTService.userId. The callbacks run on a worker
     * thread, so all UI work is posted with runOnUiThread.
     */
    private void fetchKeyList(){
        Map<String,String > params = new HashMap<>();
        params.put("mainuserphone",phoneNumber);
        params.put("userid",DMTService.userId);
        ApiHelper.apiClient.getKeyList(
                ApiHelper.encodeParams(params),
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure only dismisses the dialog. No message is shown and the
                        // user stays on this screen.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null){
                                    loadingDialog.dismiss();
                                }

                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the worker thread, so the UI runnable only needs the
                        // final string.
                        final String data = ApiHelper.readResponse(response);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //解析数据，并且打开界面
                                try {
                                    // Expects a top-level JSON array. Any other body throws, and
                                    // the catch below dismisses the dialog.
                                    JSONArray jsonArray = new JSONArray(data);
                                    if (loadingDialog != null){
                                        loadingDialog.dismiss();
                                    }
                                    // An empty array shows applyKeylist_toast and keeps this
                                    // screen open.
                                    if ( jsonArray == null || jsonArray.length() == 0){
                                        showToast(R.string.applyKeylist_toast);
                                        return;
                                    }
                                    List<KeyInfo> keyInfoList = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        KeyInfo keyInfo = new KeyInfo();
                                        JSONObject json = jsonArray.getJSONObject(i);
                                        // Each field is read with getString, which throws if the
                                        // field is missing. One incomplete entry therefore aborts
                                        // the whole list in the catch, and no list screen opens.
                                        String utokid = json.getString("utokid");
                                        String keyid = json.getString("keyid");
                                        String mainuserid = json.getString("mainuserid");
                                        String kwuyeid = json.getString("kwuyeid");
                                        String roomnumber = json.getString("roomnumber");
                                        String floornumber = json.getString("floornumber");
                                        String remark = json.getString("remark");
                                        String phone = json.getString("phone");
                                        String name = json.getString("name");
                                        String kaddress = json.getString("kaddress");
                                        String state = json.getString("state");
                                        //封装成对象
                                        keyInfo.setUtokid(utokid);
                                        keyInfo.setKeyid(keyid);
                                        keyInfo.setMainuserid(mainuserid);
                                        // The value read as "kwuyeid" goes into setWuyeid;
                                        // likewise "kaddress" is stored through setAddress.
                                        keyInfo.setWuyeid(kwuyeid);
                                        keyInfo.setRoomnumber(roomnumber);
                                        keyInfo.setFloornumber(floornumber);
                                        keyInfo.setRemark(remark);
                                        keyInfo.setPhone(phone);
                                        keyInfo.setName(name);
                                        keyInfo.setAddress(kaddress);
                                        keyInfo.setState(state);

                                        keyInfoList.add(keyInfo);
                                    }

                                    Intent intent = new Intent(ApplyKeyActivity.this,ApplyKeyListActivity.class);
                                    // ApplyKeyListActivity reads the list back with
                                    // getSerializableExtra under the same "applykeylist" key.
                                    intent.putExtra("applykeylist", (Serializable)keyInfoList);
                                    startActivity(intent);
                                    // Finishing here means pressing back on the list skips this
                                    // code screen.
                                    finish();


                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (loadingDialog != null){
                                        loadingDialog.dismiss();
                                    }
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * 实现定时器，验证码的时效
     */
    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        // The timer runs 60000 ms with 1000 ms ticks. For example, 45500 ms left shows "45S",
        // because integer division drops the fraction.
        @Override
        public void onTick(long millisUntilFinished) {
            String s = (millisUntilFinished/1000) + "S";
            getCodeButton.setText(s);
        }

        @Override
        public void onFinish() {
            // Restores the label and re-enables the button, and clears verifyCode so the old code
            // stops matching.
            getCodeButton.setText(R.string.again_code);
            getCodeButton.setEnabled(true);
            verifyCode = null;
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so ticks do not update views after the activity is gone.
        if (countDownTimer != null)countDownTimer.cancel();
        if (loadingDialog != null) loadingDialog.dismiss();
        AppManager.getInstance().removeActivity(this);
    }

}
