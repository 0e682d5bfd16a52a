/*
 * Initializes the messaging, push and analytics SDKs once at process start. It also keeps the
 * application context in a static field, so code without a Context can reach it.
 */
package com.velvevan.dmt;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;

import io.rong.imlib.RongIMClient;

public class DMTApplication extends Application {
  public static Context appContext;
  String title = "DMTApplication。。。。。。。。";

  @Override
  public void onCreate() {
    super.onCreate();
    appContext = getApplicationContext();
    RongIMClient.init(getApplicationContext());
    JPushInterface.init(this);    // 初始化 JPush
    MANService manService= MANServiceProvider.getService();
    manService.getMANAnalytics().init(this, getApplicationContext());

  }

}
