/*
 * Lets a logged-in user replace their phone number in two steps: request a verification code for a
 * number, then submit that number with the code. The get-code click stores the typed number in
 * phone, starts a 60-second countdown that disables the button, and sends the request; its
 * callback stores the server's returned code in verifyCode. The commit click sends the change
 * request only when the typed number and code still match those stored values. On success the
 * shared preference file is wiped, the login screen is started and every activity registered with
 * AppManager is finished.
 */
package com.velvevan.dmt.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvevan.dmt.R;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.util.CommonUtil;
import com.velvevan.dmt.util.api.ApiHelper;
import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.view.AppTitle;
import com.velvevan.dmt.view.LoadingDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 修改手机号界面
 */
public class ChangePhoneActivity extends BaseActivity {

	String TAG = "ChangePhoneActivity。。。。";

	private EditText phoneEditText, codeEditText;
	private Button getCodeButton, commitButton;
	private AppTitle titleBar;

	/**
	 * Number the last code was requested for; commit compares the field against it, so editing the
	 * number after requesting a code is rejected.
	 */
	private String phone;
	/**
	 * Written from the OkHttp callback and read by the commit click; null until a response with a
	 * code arrives, and reset to null when the countdown ends.
	 */
	private String verifyCode;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here lets AppManager.finishAllActivities close this screen after a
		// successful change; onDestroy removes it again.
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_change_phone);
		initViews();
		initListeners();
		// Created once per screen; it is shown only while the changePhone request is in flight and
		// dismissed by both of its callbacks.
		loadingDialog = new LoadingDialog(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.change_phone_V_bt:
				phone = phoneEditText.getText().toString();
				if (phone == null || phone.isEmpty()) {
					showToast(R.string.loginpage_et_hint1);
				} else {
					// Returning here leaves the timer stopped and the button enabled, so only a
					// number that passes isMobileNumber starts the countdown.
					if (!CommonUtil.isMobileNumber(phone)) {
						showToast(R.string.loginpage_account_et_toast);
						return;
					   }
					// Timer and button lock start before the request is sent; onFailure only logs,
					// so after a failed request the button stays disabled until the 60 seconds run
					// out.
					countDownTimer.start();
					getCodeButton.setEnabled(false);
					Log.i(TAG, "手机号: " + phone);
					Map<String, String> params = new HashMap<>();
					params.put("phone", phone);
					//请求 发送手机验证码
					ApiHelper.apiClient.sendVerifyCode(ApiHelper.encodeParams(params), new Callback() {
						@Override
						public void onFailure(Call call, IOException e) {
							Log.i(TAG, "onFailure: " + e.getMessage());
						}

						@Override
						public void onResponse(Call call, Response response) throws IOException {
							// If the body is not JSON or lacks a "code" key, the exception is
							// caught and verifyCode keeps its previous value.
							String json = ApiHelper.readResponse(response);
							Log.i(TAG, "onResponse");
							try {
								JSONObject jsonObj = new JSONObject(json);
								verifyCode = jsonObj.getString("code");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				}
				break;
			case R.id.change_phone_commit_bt:
				String enteredPhone = phoneEditText.getText().toString();
				String enteredCode = codeEditText.getText().toString();
				// Checks run in order: empty number, empty code, number differs from the one the
				// code was sent to, code differs from the stored one; the first failure shows its
				// toast and nothing is sent.
				if (enteredPhone == null || enteredPhone.isEmpty()) {
					showToast(R.string.loginpage_et_hint1);
				} else if (enteredCode == null || enteredCode.isEmpty()) {
					showToast(R.string.loginpage_et_hint2);
				} else if (phone == null || !phone.equals(enteredPhone)) {
					showToast(R.string.phone_error);
				}else if (verifyCode == null || !verifyCode.equals(enteredCode)) {
					showToast(R.string.verification_error);
				} else {
					// Shown before the request and dismissed in both callbacks, so it closes
					// whether the request succeeds or fails.
					loadingDialog.show();
					Map<String, String> params = new HashMap<>();
					params.put("userid", DMTService.userId);
					params.put("newphone", enteredPhone);
					params.put("code", enteredCode);
					//发送手机信息
					ApiHelper.apiClient.changePhone(ApiHelper.encodeParams(params), new Callback() {

						@Override
						public void onFailure(Call call, IOException e) {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
						}

						@Override
						public void onResponse(Call call, Response response) throws IOException {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							String	json = ApiHelper.readResponse(response);
							Log.i(TAG,"登录的数据: " + json);
							try {
								JSONObject jsonObj = new JSONObject(json);
								String msg = jsonObj.getString("msg");
								// Only a msg exactly equal to "ok" counts as success; any other
								// msg, or a parse error in the catch below, shows
								// change_phone_error.
								if(null != msg && !msg.isEmpty() && msg.equals("ok")){
									showToast(R.string.change_phone_succeed);
									SharedPreferences sharedPreferences= getSharedPreferences("SharedPreferences",
											Context.MODE_PRIVATE);
									SharedPreferences.Editor editor =sharedPreferences.edit();
									// clear() removes every key in the "SharedPreferences" file,
									// including loginSuccess and autoLogin that DMTMainActivity
									// reads, so the user counts as logged out.
									editor.clear().commit();
									/**
									 * 重新修改了手机号，跳转到登陆界面，结束所有界面
									 */
									Intent startIntent = new Intent(ChangePhoneActivity.this, LoginActivity.class);
									startActivity(startIntent);
									// The login screen is started first, then every registered
									// activity is finished, including this one.
									AppManager.getInstance().finishAllActivities();
								}else {
									showToast(R.string.change_phone_error);
								}
							}catch (Exception e){
								e.printStackTrace();
								showToast(R.string.change_phone_error);
							}
						}
					});
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Runs 60000 ms with a tick every 1000 ms; onTick shows whole seconds left by integer
	 * division, e.g. 59500 ms becomes "59S".
	 */
	CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			String ticket = millisUntilFinished / 1000 + "S";
			getCodeButton.setText(ticket);
		}

		@Override
		public void onFinish() {
			getCodeButton.setText(R.string.again_code);
			getCodeButton.setEnabled(true);
			// Clearing the stored code means a commit after the countdown fails with
			// verification_error until a new code is requested.
			verifyCode = null;
		}
	};

	public void initViews() {
		titleBar = (AppTitle) findViewById(R.id.changephnone_at);
		phoneEditText = (EditText) findViewById(R.id.change_phonenum_et);
		codeEditText = (EditText) findViewById(R.id.change_phoneVer_et);
		getCodeButton = (Button) findViewById(R.id.change_phone_V_bt);
		commitButton = (Button) findViewById(R.id.change_phone_commit_bt);
		// Both buttons route to onClick, which switches on the view id.
		getCodeButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
	}

	public void initListeners() {
		titleBar.setVisibilities(true, true, false, false);
		titleBar.setCentreText(R.string.setting_change_phone);
		titleBar.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
			@Override
			public void onLeftButtonClick(View view) {
				finish();
			}
		});
		// Returning true consumes the keyboard action key, so pressing it in either field does
		// nothing.
		phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return true;
			}
		});
		codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return true;
			}
		});
		phoneEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only changes the button colour; the click handler still runs its own
				// isMobileNumber check.
				if (s.length() == 11 && CommonUtil.isMobileNumber(s.toString())) {
					getCodeButton.setBackgroundColor(getResources().getColor(R.color.textOrbtbg_orange));
				} else {
					getCodeButton.setBackgroundColor(getResources().getColor(R.color.bt_normal_gray));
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
		// Cancelling stops onTick and onFinish from touching the button after the screen is
		// destroyed.
		countDownTimer.cancel();
		AppManager.getInstance().removeActivity(this);
	}
}
