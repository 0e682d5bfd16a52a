/*
 * Shows one toggle for push messages. It starts from JPush's current state, and each flip stops or
 * resumes push through JPushInterface and swaps the switch image to match. The activity registers
 * with AppManager on create and leaves it on destroy.
 */
package com.velvevan.dmt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.velvevan.dmt.R;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.view.AppTitle;

import cn.jpush.android.api.JPushInterface;

/**
 * 消息提醒：推送开关
 */
public class MsgNotificationActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private AppTitle titleBar;
    private ToggleButton pushToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_msg_notification);
        initViews();
    }

    public void initViews() {
        titleBar = (AppTitle) findViewById(R.id.msg_notification_at);
        pushToggle = (ToggleButton) findViewById(R.id.msg_notification_tb);

        titleBar.setVisibilities(true, true, false, false);
        titleBar.setCentreText(R.string.setting_msg);
        titleBar.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View view) {
                finish();
            }
        });

        // State and image are set before the listener is attached, so the initial setChecked calls
        // neither stopPush nor resumePush.
        boolean pushOn = !JPushInterface.isPushStopped(this);
        pushToggle.setChecked(pushOn);
        pushToggle.setButtonDrawable(pushOn ? R.mipmap.ios7_switch_on : R.mipmap.ios7_switch_off);
        pushToggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            // The image is swapped by hand because an explicit drawable was set, and a plain image
            // does not follow the checked state on its own.
            JPushInterface.resumePush(getApplicationContext());
            pushToggle.setButtonDrawable(R.mipmap.ios7_switch_on);
        } else {
            JPushInterface.stopPush(getApplicationContext());
            pushToggle.setButtonDrawable(R.mipmap.ios7_switch_off);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }
}
