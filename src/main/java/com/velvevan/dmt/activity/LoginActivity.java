/*
 * Signs a user in by phone number and verification code. Tapping the SMS button or the voice row
 * sends a code request for the typed number and starts a 60-second countdown that locks both
 * request controls. The code from that response is kept in verifyCode and the number in phoneNum.
 * Login is sent only when the typed number equals phoneNum and the typed code equals verifyCode. A
 * successful login response replaces the stored user, fills DMTService's static fields, sets the
 * auto-login preferences read by MainActivity and opens DMTMainActivity. Text watchers only change
 * the button backgrounds to show readiness; they never enable or disable the buttons.
 */
package com.velvevan.dmt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.velvevan.dmt.R;
import com.velvevan.dmt.util.api.ApiHelper;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.database.UserDao;
import com.velvevan.dmt.util.JsonUtils;
import com.velvevan.dmt.util.CommonUtil;
import com.velvevan.dmt.util.Logger;
import com.velvevan.dmt.entities.UserEntity;
import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.view.AlarmDialog;
import com.velvevan.dmt.view.LoadingDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录／注册
 * 说明：获取验证码时记下当时的手机号，登录时要求输入的手机号与之相同。
 */
public class LoginActivity extends BaseActivity {

    String logTag = "LoginActivity。。。。。。。。";

    EditText accountEdit;  //账号(手机)
    EditText pwdEdit;  //密码(验证码)

    Button loginBtn;  //登陆
    Button getCodeBtn;  //获取验证码
    private TextView voiceTv;  //获取语音验证码
    private TextView countdownTv;  //语音验证码提示
    TextView cancelTv;  //取消

    private LinearLayout voiceLayout;  //获取语音验证码布局
    private SharedPreferences prefs;  //SharedPreferences
    private LoadingDialog loadingDialog;
    /**
     * Set on every code request, before the number is validated, so a rejected entry still
     * replaces the number that the login check compares against.
     */
    private String phoneNum;  //手机号
    /**
     * Filled from the "code" field of the send-code response and cleared by the countdown's
     * onFinish. A code therefore stays usable only until the 60-second timer ends, and while it is
     * null every login attempt shows verification_error.
     */
    private String verifyCode;  //验证码
    /**
     * Read by the countdown callbacks to decide where the remaining time is shown. It is set in
     * onClick just before getVerifyCode, so it always reflects the most recent request.
     */
    private int codeType = 1;  //验证码类型[1:短信 2:语音]

    /**
     * Reused on each voice tick; its length is reset to zero before appending, so the label never
     * accumulates old values.
     */
    StringBuilder countdownText = new StringBuilder();

    // 验证码下发后的倒计时
    CountDownTimer countDownTimer = new CountDownTimer(60 * 1000,1000) {
        // The timer runs for 60 000 ms with 1 000 ms ticks. The seconds come from integer
        // division: 59 500 ms left gives 59500/1000 = 59, shown as "59S". For SMS the text goes on
        // the request button; for voice it goes in countdownTv as "(59S)".
        @Override  //等待过程
        public void onTick(long millisUntilFinished) {

            String timeStr = millisUntilFinished/1000 + "S";

            if(codeType == 1)
                getCodeBtn.setText(timeStr);
            else{
                countdownText.setLength(0);
                countdownText.append("(").append(timeStr).append(")");
                countdownTv.setText(countdownText.toString());
            }
        }

        // Restores whichever control the tick was updating, makes both request controls clickable
        // again, and drops verifyCode so an expired code can no longer log in.
        @Override  //倒计时完毕
        public void onFinish() {
            if(codeType == 1)  //短信验证码
                getCodeBtn.setText(R.string.again_code);
            else  //语音验证码
                countdownTv.setVisibility(View.INVISIBLE);
            getCodeBtn.setClickable(true);
            voiceLayout.setClickable(true);
            verifyCode = null;
        }
    };

    /**
     * Registers with AppManager, then loads the same "SharedPreferences" file that MainActivity
     * reads at start-up. Views must exist before initTextWatchers attaches to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        AppManager.getInstance().addActivity(this);

        prefs = getSharedPreferences("SharedPreferences", MODE_PRIVATE);

        initViews();
        initTextWatchers();
    }

    public void initViews(){

        accountEdit = (EditText) findViewById(R.id.et_login_account);  //手机号
        pwdEdit = (EditText) findViewById(R.id.et_login_pwd);  //密码
        loginBtn = (Button)findViewById(R.id.loginOrregister_bt);  //登陆
        getCodeBtn = (Button)findViewById(R.id.getverificationcode_bt);  //获取短信验证码
        voiceTv = (TextView)findViewById(R.id.getverificationcode_voice_tv);  //获取语音验证码
        voiceLayout = (LinearLayout)findViewById(R.id.getverificationcode_voice_llt);  //获取语音验证码布局
        countdownTv = (TextView)findViewById(R.id.getverificationcode_countdown_tv);  //语音验证码倒计时提示
        cancelTv = (TextView)findViewById(R.id.login_cancel_tv);  //取消登陆

        // 格式化多彩字符串
        CharSequence str1 = getResources().getString(R.string.voice_cpde1);
        // Wraps the second resource string in a font tag, so Html.fromHtml draws only that part in
        // orange after the plain first part.
        String str = getResources().getString(R.string.voice_cpde2);
        String str2 = "<font color='#fe7e28'>" + str + "</font>";
        Spanned spanned = Html.fromHtml(str1+str2);
        voiceTv.setText(spanned);

        cancelTv.setOnClickListener(this);  //取消登陆
        loginBtn.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);

        // Returning true marks every keyboard action as handled, so the IME action key on either
        // field does nothing.
        accountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });

        pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });

    }

    /**
     * Each network action first checks DMTService.networkState. A value of "0" shows a no-network
     * toast and stops before any request or state change.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){

            case R.id.getverificationcode_bt:  //获取短信验证码
                if ("0".equals(DMTService.networkState)){
                    Toast.makeText(this, "当前无网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                // codeType must be set before getVerifyCode, because the confirm dialog, the extra
                // request parameter and the countdown display all read it.
                codeType = 1;
                getVerifyCode(); // 获取验证码
                break;

            case R.id.getverificationcode_voice_llt:  //获取语音验证码
                if ("0".equals(DMTService.networkState)){
                    Toast.makeText(this, "当前无网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                codeType = 2;
                getVerifyCode(); // 获取验证码
                break;

            case R.id.loginOrregister_bt:  //登陆

                if ("0".equals(DMTService.networkState)){
                    Toast.makeText(this, "当前无网络", Toast.LENGTH_SHORT).show();
                    return;
                }

                String phone = accountEdit.getText().toString();  //手机号
                String code = pwdEdit.getText().toString();  //密码

                if (phone == null || phone.isEmpty()){
                    showToast(R.string.loginpage_et_hint1);
                    return;
                }

                if (code == null || code.isEmpty()){
                    showToast(R.string.loginpage_et_hint2);
                    return;
                }

                // A null phoneNum means no code was requested on this screen, so login is refused
                // until one is.
                if(phoneNum == null){  //必须从验证码获取时，获取到的手机号，与现在输入的手机号一致，才可以
                    showToast(R.string.getverification);
                    return;
                }

                if(!phoneNum.equals(phone)){  //两次手机号不一致，则视为 非法登陆
                    showToast(R.string.phone_error);
                    return;
                }

                // The typed code is compared with the stored response code, for example "1234"
                // against "1234". Only an exact match sends the login request; any mismatch or an
                // expired (null) code shows verification_error.
                if (verifyCode != null && verifyCode.equals(code)){

                    loadingDialog = new LoadingDialog(this);
                    loadingDialog.show();

                    // 请求登录数据
                    Map<String, String> param = new HashMap<>();
                    param.put("phone", phone);
                    // The login request carries only the phone number. The failure callback just
                    // dismisses the loading dialog on the UI thread and shows no message.
                    ApiHelper.apiClient.login(ApiHelper.encodeParams(param), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(loadingDialog != null) loadingDialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {

                            // Any parse error or missing key in the steps below jumps to the catch
                            // block, which dismisses the dialog and shows a "data error" toast.
                            String responseStr = ApiHelper.readResponse(response);

                            try {
                                JSONObject json = new JSONObject(responseStr);
                                String strAndV = JsonUtils.getString(json, "and_app_v");  //app的android的版本号
                                String strAndMust = JsonUtils.getString(json, "and_update_must");  //是否强制更新android
                                String strAndInfo = JsonUtils.getString(json, "and_update_info");  //更新后的安卓提示信息

                                // 存入数据
                                if(strAndV != null && !strAndV.isEmpty())
                                    DMTService.appVersion = Integer.parseInt(strAndV);  //app的android的版本号
                                // The version and force-update values are parsed with
                                // Integer.parseInt only when non-empty. A non-numeric value throws
                                // and lands in the catch block.
                                if(strAndMust != null && !strAndMust.isEmpty())
                                    DMTService.forceUpdate = Integer.parseInt(strAndMust);  //是否强制更新android
                                if(strAndInfo != null)
                                    DMTService.updateInfo = strAndInfo;  //更新后的安卓提示信息

                                String phone = JsonUtils.getString(json, "phone");  //手机号
                                String userId = JsonUtils.getString(json, "userid");  //userId
                                String dakaset = JsonUtils.getString(json, "dakaset");
                                String nickname = JsonUtils.getString(json, "nickname");  //昵称
                                String autounlock = JsonUtils.getString(json, "autounlock");
                                String videoIntercomCount = JsonUtils.getString(json, "videointercomcount");  //视频对讲条数

                                // The same six values go both to DMTService's static fields and to
                                // a UserEntity, with dakaset stored as reserved1.
                                UserEntity userEntity = new UserEntity();
                                DMTService.phone = phone;  //手机号
                                DMTService.userId = userId;  //userId
                                DMTService.dakaset = dakaset;
                                DMTService.nickname = nickname;  //昵称
                                DMTService.autoUnlock = autounlock;
                                DMTService.videoIntercomCount = videoIntercomCount;  //视频对讲条数

                                userEntity.setPhone(phone);
                                userEntity.setUserId(userId);
                                userEntity.setNickname(nickname);
                                userEntity.setReserved1(dakaset);
                                userEntity.setAutoUnlock(autounlock);
                                userEntity.setVideoIntercomCount(videoIntercomCount);

                                // Deleting all rows before adding the new user keeps at most one
                                // user stored.
                                UserDao userDao = UserDao.getInstance(LoginActivity.this);
                                userDao.deleteAll();
                                userDao.addUser(userEntity);

                                MANServiceProvider.getService().getMANAnalytics().updateUserAccount(DMTService.phone, DMTService.userId);  //统计登录账号
                                if(loadingDialog != null) loadingDialog.dismiss();  //解析完毕，关闭对话框
                                // These flags are saved before huodonglist is read, so a missing
                                // array still leaves autoLogin true. The next start-up then tries
                                // an automatic login with this phone.
                                prefs.edit().putBoolean("autoLogin", true).putBoolean("loginSuccess", true).putString("phone",DMTService.phone).apply();  //记录自动登录
                                // getJSONArray throws when the key is absent. Only the first entry
                                // is used; an empty array leaves the previous DMTService values
                                // unchanged.
                                JSONArray huodonglist = json.getJSONArray("huodonglist");
                                if(huodonglist.length() > 0){
                                    JSONObject huodong = huodonglist.getJSONObject(0);
                                    DMTService.huodongOnline = JsonUtils.getString(huodong, "is_online");  //是否上线？
                                    DMTService.huodongPic = JsonUtils.getString(huodong, "huodong_pic");  //活动图片
                                    DMTService.huodongUrl = JsonUtils.getString(huodong, "huodong_url");  //活动跳转地址
                                }

                                // 跳转首页
                                startActivity(new Intent(LoginActivity.this, DMTMainActivity.class));
                                // Finishing removes the login screen from the back stack, so Back
                                // from the home screen does not return here.
                                finish();

                            } catch (Exception e) {
                                e.printStackTrace();
                                LoginActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(loadingDialog != null) loadingDialog.dismiss();
                                        Toast.makeText(LoginActivity.this, "数据异常，登陆失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }else{
                    // This is reached both for a wrong code and for a code cleared when the
                    // countdown ended.
                    showToast(R.string.verification_error);
                }
                break;

            case R.id.login_cancel_tv:  //取消登陆
                finish();
                break;
        }
    }

    // 获取验证码
    private void getVerifyCode() {

        // Reads the number, checks that it is non-empty and passes CommonUtil.isMobileNumber, then
        // requests a code. A voice request first shows an AlarmDialog and sends only when the user
        // confirms.
        phoneNum = accountEdit.getText().toString();  //输入的手机号

        if (phoneNum == null || phoneNum.isEmpty() ){
            showToast(R.string.loginpage_et_hint1);
            return;
        }

        if(!CommonUtil.isMobileNumber(phoneNum)){
            showToast(R.string.phone_num_error);
            return;
        }

        if(codeType == 2){
            // 弹框确认
            final AlarmDialog alarmDialog = new AlarmDialog(this);
            alarmDialog.show();
            alarmDialog.setContent(R.string.get_voicever_hint);
            // The request is sent before the dialog is dismissed. Cancelling the dialog sends
            // nothing and starts no countdown.
            alarmDialog.setOnConfirmListener(new AlarmDialog.AlarmConfirmListener() {
                @Override
                public void onConfirm() {
                    requestVerifyCode();
                    alarmDialog.dismiss();
                }
            });
        }else
            requestVerifyCode();
    }

    // 请求验证码
    private void requestVerifyCode() {
        // The countdown starts and both request controls are locked before the request is sent, so
        // repeated taps cannot send duplicate requests within 60 seconds.
        countDownTimer.start();
        getCodeBtn.setClickable(false);
        voiceLayout.setClickable(false);

        Logger.debug(logTag, "手机号: " + phoneNum);
        Map<String, String> param = new HashMap<>();  //请求参数集合
        param.put("phone", phoneNum);
        // A voice request adds send_style and shows the countdown label; an SMS request hides the
        // label because its countdown appears on the button.
        if(codeType == 2){  //语音验证码
            param.put("send_style", "dmtvmssend");
            countdownTv.setVisibility(View.VISIBLE);
        }else
            countdownTv.setVisibility(View.INVISIBLE);

        // Failure is only logged, but the countdown keeps running, so the user must wait for
        // onFinish before requesting again.
        ApiHelper.apiClient.sendVerifyCode(ApiHelper.encodeParams(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.debug(logTag, "获取数据onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String responseStr = ApiHelper.readResponse(response);
                try {
                    JSONObject json = new JSONObject(responseStr);
                    // A response without "code" throws and leaves verifyCode unchanged.
                    verifyCode = json.getString("code");
                    Logger.debug(logTag, "解析的验证码");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 输入框监听
    public void initTextWatchers(){
        // Updates the button backgrounds on each edit of the phone field. Eleven characters that
        // pass the mobile check show the request button as active. Login looks active only if the
        // code field also holds exactly 4 characters and the number equals phoneNum.
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() == 11 && CommonUtil.isMobileNumber(s.toString())){  //手机号正确，则把获取验证码按钮显示为可用样式
                    getCodeBtn.setBackgroundResource(R.drawable.bt_right_circular);
                    String code = pwdEdit.getText().toString();  //密码
                    // Example: after requesting a code for a number and typing a 4-digit code,
                    // editing the number away and back restores the orange login style.
                    if(code != null && code.length() == 4 && s.toString().equals(phoneNum)){  //4位密码且手机号一致，则把登陆按钮显示为可用样式
                        loginBtn.setBackgroundResource(R.drawable.bt_bg_orange);
                    }else
                        loginBtn.setBackgroundResource(R.drawable.bt_bg_gray);

                }else{  //还原初始状态
                    getCodeBtn.setBackgroundResource(R.drawable.bt_right_circular_gray);
                    loginBtn.setBackgroundResource(R.drawable.bt_bg_gray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Applies the same readiness rule from the code field's side: exactly 4 characters, a
        // valid number and a number equal to phoneNum. Five characters, for example, turns login
        // gray.
        pwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() == 4){
                    String phoneNum = accountEdit.getText().toString();  //手机号
                    // The local phoneNum here is the field text; LoginActivity.this.phoneNum is
                    // the number recorded at the last code request.
                    if(phoneNum != null && CommonUtil.isMobileNumber(phoneNum) && phoneNum.equals(LoginActivity.this.phoneNum)){
                        getCodeBtn.setBackgroundResource(R.drawable.bt_right_circular);
                        loginBtn.setBackgroundResource(R.drawable.bt_bg_orange);
                    }else
                        loginBtn.setBackgroundResource(R.drawable.bt_bg_gray);
                }else
                    loginBtn.setBackgroundResource(R.drawable.bt_bg_gray);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling the timer stops pending ticks from updating views after the screen is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        AppManager.getInstance().removeActivity(this);
    }
}
