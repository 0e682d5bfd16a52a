/*
 * Base for the app's screens: an empty onClick lets subclasses pass themselves as click listener,
 * plus toast helpers; showToast may be called from any thread, onAccessDenied only from the UI
 * thread.
 */
package com.velvevan.dmt.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

/**
 * 所有界面（启动页除外）的父类：点击回调、提示
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }

    /**
     * 显示提示，可在子线程调用
     */
    public void showToast(final int strRes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, strRes, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 无网络时不允许跳转
     */
    public void onAccessDenied() {
        Toast.makeText(this, "当前无网络", Toast.LENGTH_SHORT).show();
    }
}
