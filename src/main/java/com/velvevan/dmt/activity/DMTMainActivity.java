/*
 * Hosts the main screen: four bottom tabs swap the open-door, live, message and user fragments
 * inside one frame, and the title bar's right button acts on whichever fragment is visible.
 * onCreate resumes JPush if it is stopped, then checkStartupState compares version values held
 * statically on DMTService with the installed version to offer or force an update; otherwise it
 * syncs keys and shows ActivitiesDialog at most once a day. initViews then shows the first tab,
 * and initTitleBar uploads the push registration id and device info when loginSuccess is saved.
 * Login flags come from the "SharedPreferences" file: loginSuccess gates startup work and
 * autoLogin gates the live and user tabs.
 */
package com.velvevan.dmt.activity;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velvevan.dmt.R;
import com.velvevan.dmt.fragment.LiveFragment;
import com.velvevan.dmt.fragment.MessageCenterFragment;
import com.velvevan.dmt.fragment.OpenDoorFragment;
import com.velvevan.dmt.fragment.UserFragment;
import com.velvevan.dmt.util.Logger;
import com.velvevan.dmt.util.CommonUtil;
import com.velvevan.dmt.util.AppUpdater;
import com.velvevan.dmt.util.KeySyncer;
import com.velvevan.dmt.util.UserSession;
import com.velvevan.dmt.util.api.ApiHelper;
import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.view.ActivitiesDialog;
import com.velvevan.dmt.view.AppTitle;
import com.velvevan.dmt.view.UpdateDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DMTMainActivity extends BaseActivity implements View.OnClickListener{

	String TAG = "DMTMainActivity★★★★★★★★";
	private AppTitle titleBar;
	private TextView myTextView,openDoorTextView,liveTextView,msgCenterTextView;
	private OpenDoorFragment openDoorFragment;
	private LiveFragment liveFragment;
	private MessageCenterFragment messageFragment;
	private UserFragment myFragment;
	/**
	 * Assigned at the start of onCreate's try block; checkStartupState, the click handlers and
	 * initTitleBar all read it, so it must be set before they run.
	 */
	private SharedPreferences prefs;
	private boolean autoLogin;
	private boolean loginSuccess;
	/**
	 * Starts at zero, so the first back press is always more than 2000 ms after it and only shows
	 * the toast.
	 */
	private long lastBackPressTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dmtmain);
		/**
		 * 获取极光ID
		 */
		String registrationId;
		try {
			prefs = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
			registrationId = JPushInterface.getRegistrationID(DMTMainActivity.this);
			Logger.debug(TAG,"onCreate: ★★★★★★★★★★★★极光ID:" + registrationId);
			boolean pushStopped = JPushInterface.isPushStopped(DMTMainActivity.this);
			if(pushStopped == true) {
				Logger.debug(TAG,"onCreate: ★★★★★★★★★★★极光未开启，执行开启");
				JPushInterface.resumePush(DMTMainActivity.this);
			}else {
				Logger.debug(TAG,"onCreate: ★★★★★★★★★★★极光已开启");
			}
			// Order matters: prefs is set above, and initViews creates the first fragment before
			// initTitleBar's listener can query it; an exception anywhere in this block is printed
			// and the later steps are skipped.
			checkStartupState();
			initViews();
			initTitleBar();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private void checkStartupState() {
		/**
		 * 获取当前app版本
		 */
		int versionCode = AppUpdater.getVersionCode(this);
		loginSuccess = prefs.getBoolean("loginSuccess", false);

		// An update skips the else-if entirely. Example with installed version 10 and appVersion
		// 12: forceUpdate 11 hides cancel and syncs no keys; forceUpdate 10 keeps cancel and syncs
		// keys if logged in; neither case shows ActivitiesDialog.
		if (DMTService.appVersion > versionCode) {
			//版本更新
			final UpdateDialog dialog = new UpdateDialog(this);
			if (DMTService.updateInfo != null) {
				dialog.setContent(DMTService.updateInfo);
			}

			if (DMTService.forceUpdate > versionCode) {
				//有新版本是否强制更新
				dialog.setCancelHidden(true);
			} else {
				dialog.setCancelHidden(false);
				//不需要强制更新，同步密钥
				if (loginSuccess) {
					KeySyncer.fetchKeys(this);
				}
			}
			// Confirm starts AppUpdater's progress dialog and then dismisses the update dialog.
			dialog.setListener(new UpdateDialog.OnConfirmListener() {
				@Override
				public void onConfirm() {
					/**
					 * 下载新版本
					 */
					new AppUpdater(DMTMainActivity.this).showProgressDialog();
					dialog.dismiss();
				}
			});
		}else if (!("0".equals(DMTService.networkState))) {
			/**
			 * 网络连接 启动时即判断登录状态
			 */
			if (loginSuccess) {
				KeySyncer.fetchKeys(this);
			}

			// The dialog needs huodongOnline equal to "1" and both huodongPic and huodongUrl
			// non-null.
			if ("1".equals(DMTService.huodongOnline)) {
				if (DMTService.huodongPic != null && DMTService.huodongUrl != null) {
					//弹出活动窗口
					SimpleDateFormat dateFormatPop = new SimpleDateFormat("yyyyMMdd");
					String dateStrPop = dateFormatPop.format(new Date());
					/**
					 * sharedPreferences里EventPopups记录弹出日期
					 * 每天只弹出一次
					 */
					String eventPopupsDate = prefs.getString("EventPopups", "");
					// EventPopups holds the last display day as yyyyMMdd; if it equals today's
					// string the dialog is skipped, otherwise today is saved before the dialog is
					// built.
					if (!eventPopupsDate.equals(dateStrPop)) {
						prefs.edit().putString("EventPopups", dateStrPop).apply();
						new ActivitiesDialog(this);
					}
				}
			}
		}
	}

	public void initViews(){
		titleBar = (AppTitle) findViewById(R.id.dmtmain_at);
		myTextView = (TextView) findViewById(R.id.dmtmain_my_tv);
		liveTextView = (TextView) findViewById(R.id.dmtmain_live_tv);
		openDoorTextView = (TextView) findViewById(R.id.dmtmain_opendoor_tv);
		msgCenterTextView = (TextView) findViewById(R.id.dmtmain_msgCenter_tv);
		//刚运行时初始化为第一个栏目
		openDoorTextView.setTextColor(getResources().getColor(R.color.textOrbtbg_orange));
		CommonUtil.setTextViewIcon(this,openDoorTextView , R.mipmap.tdmt_tx_djh);
		myTextView.setOnClickListener(this);
		liveTextView.setOnClickListener(this);
		openDoorTextView.setOnClickListener(this);
		msgCenterTextView.setOnClickListener(this);

		showFragment(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On API 23 and above, missing location or storage permission is requested on every resume
		// until granted; both requests use code 1.
		if (Build.VERSION.SDK_INT >= 23) {
			int checkLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
			if (checkLocationPermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS}, 1);
			}

			int checkStorePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (checkStorePermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.dmtmain_my_tv:
				// autoLogin is re-read on each click, so a login finished in LoginActivity takes
				// effect on return; when false, the current tab stays and LoginActivity opens.
				autoLogin = prefs.getBoolean("autoLogin", false);
				if (autoLogin) {
					myTextView.setTextColor(getResources().getColor(R.color.textOrbtbg_orange));
					liveTextView.setTextColor(getResources().getColor(R.color.textcolor_gray24));
					openDoorTextView.setTextColor(getResources().getColor(R.color.textcolor_gray24));
					msgCenterTextView.setTextColor(getResources().getColor(R.color.textcolor_gray24));
					CommonUtil.setTextViewIcon(this, myTextView, R.mipmap.wode_wode);
					CommonUtil.setTextViewIcon(this, liveTextView, R.mipmap.tdmt_sh);
					CommonUtil.setTextViewIcon(this, openDoorTextView, R.mipmap.fk_tx);
					CommonUtil.setTextViewIcon(this, msgCenterTextView, R.mipmap.xx_wdj);
					showFragment(3);
					titleBar.setCentreText(R.string.my_main);
					titleBar.setRightIcon(R.mipmap.wd_sz);
					titleBar.setVisibilities(false, true, true, false);
				}else {
					Intent intent = new Intent(DMTMainActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				break;
			// The open-door and message tabs switch without any login check.
			case R.id.dmtmain_opendoor_tv:
				myTextView.setTextColor(getResources().getColor(R.color.textcolor_gray24));
				liveTextView.setTextColor(getResources().getColor(R.color.textcolor_gray24));
				msgCenterTextView.setTextColor(getResources().getColor(R.color.textcolor_gray24));
				openDoorTextView.setTextColor(getResources().getColor(R.color.textOrbtbg_orange));
				CommonUtil.setTextViewIcon(this,myTextView , R.mipmap.fk_wd);
				CommonUtil.setTextViewIcon(this,liveTextView , R.mipmap.tdmt_sh);
				CommonUtil.setTextViewIcon(this,msgCenterTextView , R.mipmap.xx_wdj);
				CommonUtil.setTextViewIcon(this,openDoorTextView , R.mipmap.tdmt_tx_djh);
				showFragment(0);
				titleBar.setCentreText(R.string.title_dmt);
				titleBar.setRightIcon(R.mipmap.shouye_yaos);
				titleBar.setVisibilities(false, true, true, false);
				break;
			case R.id.dmtmain_live_tv:
				autoLogin = prefs.getBoolean("autoLogin", false);
				if (autoLogin) {
					myTextView.setTextColor(getResources().getColor(R.color.textcolor_gray24));
					liveTextView.setTextColor(getResources().getColor(R.color.textOrbtbg_orange));
					openDoorTextView.setTextColor(getResources().getColor(R.color.textcolor_gray24));
					msgCenterTextView.setTextColor(getResources().getColor(R.color.textcolor_gray24));
					CommonUtil.setTextViewIcon(this, myTextView, R.mipmap.fk_wd);
					CommonUtil.setTextViewIcon(this, liveTextView, R.mipmap.tdmt_sh_dj);
					CommonUtil.setTextViewIcon(this, openDoorTextView, R.mipmap.fk_tx);
					CommonUtil.setTextViewIcon(this, msgCenterTextView, R.mipmap.xx_wdj);
					showFragment(1);
					titleBar.setCentreText(R.string.live_main);
					titleBar.setVisibilities(false, true, false, false);
				}else {
					Intent intent = new Intent(DMTMainActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.dmtmain_msgCenter_tv:
				myTextView.setTextColor(getResources().getColor(R.color.textcolor_gray24));
				liveTextView.setTextColor(getResources().getColor(R.color.textcolor_gray24));
				openDoorTextView.setTextColor(getResources().getColor(R.color.textcolor_gray24));
				msgCenterTextView.setTextColor(getResources().getColor(R.color.textOrbtbg_orange));
				CommonUtil.setTextViewIcon(this, myTextView, R.mipmap.fk_wd);
				CommonUtil.setTextViewIcon(this, liveTextView, R.mipmap.tdmt_sh);
				CommonUtil.setTextViewIcon(this, openDoorTextView, R.mipmap.fk_tx);
				CommonUtil.setTextViewIcon(this, msgCenterTextView, R.mipmap.xx_dj);
				showFragment(2);
				titleBar.setCentreText(R.string.message_main);
				titleBar.setVisibilities(false, true, false, false);
				break;
			default:
				break;
		}
	}

	/**
	 * Index 0 to 3 picks a fragment; each is created and added on first use, then only hidden and
	 * shown, so its instance survives tab switches. Any other index hides everything and shows
	 * nothing.
	 */
	private void showFragment(int index) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Hiding every existing fragment in the same transaction leaves only the chosen one
		// visible after commit.
		hideAllFragments(transaction);
		switch (index) {
			case 0:
				if (openDoorFragment == null) {
					openDoorFragment = new OpenDoorFragment();
					transaction.add(R.id.dmtmain_frameLayout, openDoorFragment);
				} else {
					transaction.show(openDoorFragment);
				}
				break;
			case 1:
				if (liveFragment == null) {
					liveFragment = new LiveFragment();
					transaction.add(R.id.dmtmain_frameLayout, liveFragment);
				} else {
					transaction.show(liveFragment);
				}
				break;
			case 2:
				if (messageFragment == null) {
					messageFragment = new MessageCenterFragment();
					transaction.add(R.id.dmtmain_frameLayout, messageFragment);
				} else {
					transaction.show(messageFragment);
				}
				break;
			case 3:
				if (myFragment == null) {
					myFragment = new UserFragment();
					transaction.add(R.id.dmtmain_frameLayout, myFragment);
				} else {
					transaction.show(myFragment);
				}
				break;
		}
		transaction.commit();
	}

	private void hideAllFragments(FragmentTransaction transaction){
		if(openDoorFragment != null){
			transaction.hide(openDoorFragment);
		}

		if(liveFragment != null){
			transaction.hide(liveFragment);
		}

		if(messageFragment != null){
			transaction.hide(messageFragment);
		}

		if(myFragment != null){
			transaction.hide(myFragment);
		}
	}

	public void initTitleBar() {
		titleBar.setCentreText(R.string.title_dmt);
		titleBar.setRightIcon(R.mipmap.shouye_yaos);
		titleBar.setVisibilities(false, true, true, false);
		// The right button only acts on the open-door and user fragments: the first checks the
		// network and then opens KeyListActivity or LoginActivity by autoLogin, the second opens
		// SettingActivity.
		titleBar.setOnRightButtonClickListener(new AppTitle.OnRightButtonClickListener() {
			@Override
			public void onRightButtonClick(View view) {
				if (openDoorFragment.isVisible()){
					if (DMTService.networkState == "0"){
						Toast.makeText(DMTMainActivity.this, "无网络", Toast.LENGTH_SHORT).show();
						return;
					}
					/**
					 * 进入钥匙列表
					 */
					autoLogin = prefs.getBoolean("autoLogin", false);
					if (autoLogin){
						startActivity(new Intent(DMTMainActivity.this, KeyListActivity.class));
					}else {
						startActivity(new Intent(DMTMainActivity.this, LoginActivity.class));
					}

				}else if(myFragment.isVisible()){
					/**
					 * 进入设置界面
					 */
					Intent intent = new Intent(DMTMainActivity.this, SettingActivity.class);
					startActivity(intent);
				}
			}
		});
		/**
		 * 已经登录时上传极光ID和设备信息
		 */
		if (prefs.getBoolean("loginSuccess", false)){
			uploadRegistrationId();
			uploadDeviceInfo();
			DMTService.getInstance().connectRongIfNeeded(prefs);
		}
	}
	/**
	 * 已登录时获取极光ID通知服务端
	 */
	private void uploadRegistrationId() {
		// The user id comes from UserSession here, while ChangePhoneActivity reads
		// DMTService.userId.
		String savedUserId = UserSession.getUserId(this);
		String registrationID = JPushInterface.getRegistrationID(this);
		Map<String,String> params = new HashMap<>();
		params.put("registration_id",registrationID);
		params.put("userid" , savedUserId);
		ApiHelper.apiClient.uploadRegistrationId(ApiHelper.encodeParams(params), new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read and discarded, and onFailure is empty, so a failed upload
				// leaves no trace.
				ApiHelper.readResponse(response);
			}
		});
	}
	/**
	 * 已登录时上传设备信息到服务端
	 */
	private void uploadDeviceInfo() {
		try {
			String mobileModel = Build.MODEL;
			String mobileBrand = Build.BRAND;
			String systemVersion = Build.VERSION.RELEASE;
			// Display size is sent as "widthxheight", e.g. 1080 and 1920 give "1080x1920".
			int width = getWindowManager().getDefaultDisplay().getWidth();
			int height = getWindowManager().getDefaultDisplay().getHeight();
			int versionCode = AppUpdater.getVersionCode(this);
			Map<String,String> params = new HashMap<>();
			params.put("userid"  , UserSession.getUserId(this));
			params.put("mobile_sys"  , "android");
			params.put("mobile_power"  , width+"x"+height);
			// Brand and model are joined by a fixed label into one string.
			params.put("mobile_model"  , mobileBrand+"型号："+mobileModel);
			params.put("mobile_version"  , systemVersion);
			params.put("app_version"  , versionCode+"");
			ApiHelper.apiClient.uploadDeviceInfo(ApiHelper.encodeParams(params), new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
				}
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					ApiHelper.readResponse(response);
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//判断用户是否点击了“返回键”
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//这里重写返回键
			if((System.currentTimeMillis()-lastBackPressTime)>2000) {
				lastBackPressTime = System.currentTimeMillis();
				Toast.makeText(DMTMainActivity.this,"再按一次退出程序",Toast.LENGTH_SHORT).show();
			}else{
				moveTaskToBack(true);
			}
		}
		return false;
	}
}
