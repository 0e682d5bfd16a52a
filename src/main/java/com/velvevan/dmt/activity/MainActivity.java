/*
 * Welcome screen shown at launch. It starts DMTService when it is not already running. If the
 * "autoLogin" preference is set, it repeats the login request with the saved phone and stores the
 * response the same way LoginActivity does, then opens DMTMainActivity. Without auto-login it
 * opens the home screen after 3 seconds. A 6-second jump is always posted as a fallback, and
 * isFinishing checks keep a late callback from opening the home screen a second time.
 */
package com.velvevan.dmt.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.velvevan.dmt.R;
import com.velvevan.dmt.util.api.ApiHelper;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.database.UserDao;
import com.velvevan.dmt.util.JsonUtils;
import com.velvevan.dmt.util.Logger;
import com.velvevan.dmt.entities.UserEntity;
import com.velvevan.dmt.service.DMTService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 欢迎页面
 */
public class MainActivity extends Activity {

    static String logTag = "MainActivity★★★★★★★★★★★";
    /**
     * Reads the "SharedPreferences" file where LoginActivity saves autoLogin, loginSuccess and
     * phone.
     */
    private SharedPreferences prefs;
    /**
     * Created in onCreate before any delayJump call; delayJump does nothing while it is null.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //无标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  //全屏，无需状态栏
        setContentView(R.layout.activity_main);

        // 启动后台服务
        if(!AppManager.isServiceRunning(this, "com.velvevan.dmt.service.DMTService"))
            startService(new Intent(this, DMTService.class));

        handler = new Handler();
        prefs = getSharedPreferences("SharedPreferences", MODE_PRIVATE);
        if(prefs.getBoolean("autoLogin", false))  // 如果是自动登录则登录发送数据得到参数后再跳转
        {
            // The phone saved by LoginActivity's successful login; null if none was saved.
            String phone = prefs.getString("phone",null);  //上次登录的手机号
            Map<String, String> param = new HashMap<>();
            param.put("phone", phone);
            Logger.debug(logTag, "onCreate: 登录的发送数据："+phone);
            // On failure the home screen is still opened, through runOnUiThread, unless a timed
            // jump has already finished this activity.
            ApiHelper.apiClient.login(ApiHelper.encodeParams(param), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.debug(logTag, "onCreate: 登录失败了");
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {  // 6秒跳转已经打开首页时不再打开
                                startActivity(new Intent(MainActivity.this, DMTMainActivity.class));
                                finish();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseStr = ApiHelper.readResponse(response);
                    Logger.debug(logTag, "登录的数据: "+responseStr);
                    try {
                        // Same parsing as LoginActivity: parseInt errors and a missing huodonglist
                        // go to the catch block. That block still opens the home screen unless
                        // this activity is finishing, and shows a "data error" toast.
                        JSONObject json = new JSONObject(responseStr);

                        String strAndV = JsonUtils.getString(json, "and_app_v");
                        String strAndMust = JsonUtils.getString(json, "and_update_must");
                        String strAndInfo = JsonUtils.getString(json, "and_update_info");

                        // 存入数据
                        if(strAndV != null && !strAndV.isEmpty())
                            DMTService.appVersion = Integer.parseInt(strAndV);
                        if(strAndMust != null && !strAndMust.isEmpty())
                            DMTService.forceUpdate = Integer.parseInt(strAndMust);
                        if(strAndInfo != null)
                            DMTService.updateInfo = strAndInfo;

                        String phone = JsonUtils.getString(json, "phone");
                        String userId = JsonUtils.getString(json, "userid");
                        String dakaset = JsonUtils.getString(json, "dakaset");
                        String nickname = JsonUtils.getString(json, "nickname");
                        String autoUnlock = JsonUtils.getString(json, "autounlock");
                        String videoIntercomCount = JsonUtils.getString(json, "videointercomcount");

                        UserEntity u = new UserEntity();
                        DMTService.phone = phone;
                        DMTService.userId = userId;
                        DMTService.dakaset = dakaset;
                        DMTService.nickname = nickname;
                        DMTService.autoUnlock = autoUnlock;
                        DMTService.videoIntercomCount = videoIntercomCount;

                        u.setPhone(phone);
                        u.setUserId(userId);
                        u.setNickname(nickname);
                        u.setReserved1(dakaset);
                        u.setAutoUnlock(autoUnlock);
                        u.setVideoIntercomCount(videoIntercomCount);

                        // Replaces all stored users with the one just returned, so the database
                        // holds only the current account.
                        UserDao userDao = UserDao.getInstance(MainActivity.this);
                        userDao.deleteAll();
                        userDao.addUser(u);

                        JSONArray huodonglist = json.getJSONArray("huodonglist");
                        if(huodonglist.length() > 0){
                            JSONObject huodong = huodonglist.getJSONObject(0);
                            DMTService.huodongOnline = JsonUtils.getString(huodong, "is_online");
                            DMTService.huodongPic = JsonUtils.getString(huodong, "huodong_pic");
                            DMTService.huodongUrl = JsonUtils.getString(huodong, "huodong_url");
                        }
                        // commit writes the flag before returning; the rest of the saved
                        // preferences stay as LoginActivity left them.
                        prefs.edit().putBoolean("loginSuccess", true).commit();

                        // If the 6-second fallback has already started the home screen and
                        // finished this activity, the response skips starting it again but still
                        // calls finish.
                        if (!isFinishing())
                            startActivity(new Intent(MainActivity.this, DMTMainActivity.class));
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (!isFinishing())
                            startActivity(new Intent(MainActivity.this, DMTMainActivity.class));
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this,"数据异常",Toast.LENGTH_SHORT).show();
                            }
                        });
                        finish();
                    }
                }
            });
        }else
            delayJump(3000);  // 不是自动登录,3秒后跳转首页

        // Posted in both branches. Without auto-login, the 3-second post finishes the activity
        // first, and onDestroy removes the 6-second one if it has not run yet. With auto-login, it
        // bounds the wait on the request to 6 seconds.
        delayJump(6000);  // 6秒后跳转首页，防止登录回调一直没有返回时停留在欢迎页
    }

    // 延时跳转首页
    private void delayJump(int milliSec) {
        // Both delays post the same runnable object, so a single removeCallbacks call cancels
        // every pending jump.
        if(handler != null)
            handler.postDelayed(jumpRunnable, milliSec);
    }

    Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(MainActivity.this, DMTMainActivity.class));
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending jumps stops a destroyed splash from starting DMTMainActivity again.
        if(handler != null)
            handler.removeCallbacks(jumpRunnable);
    }
}
