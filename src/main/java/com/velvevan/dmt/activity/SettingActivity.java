/*
 * Settings menu. Each row opens a sub-screen, and the exit button logs the user out after
 * confirmation. initViews makes this activity the click listener for the five rows and the exit
 * button, and onClick dispatches on the view id. On confirmed logout, the analytics account,
 * shared preferences, in-memory session and the user and key tables are cleared. Then the main
 * screen is started and every activity AppManager tracks is finished.
 */
package com.velvevan.dmt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.velvevan.dmt.R;
import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.util.NetworkUtils;
import com.velvevan.dmt.database.KeysDao;
import com.velvevan.dmt.database.UserDao;
import com.velvevan.dmt.view.AlarmDialog;
import com.velvevan.dmt.view.AppTitle;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity{

    private AppTitle titleBar;
    private RelativeLayout phoneRow,messageRow,aboutRow,helpRow,feedbackRow;
    private Button exitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy; logout calls finishAllActivities on the same
        // AppManager.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_setting);
        initViews();
        initTitle();
    }
    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // BaseActivity's onClick runs first for every click before the id switch.
        super.onClick(v);
        switch (v.getId()){
            case R.id.setting_change_phoe://更改手机号
                startActivity(new Intent(this, ChangePhoneActivity.class));
                break;
            case R.id.setting_msg://消息提醒
                startActivity(new Intent(this, MsgNotificationActivity.class));
                break;
            case R.id.setting_aboutour://关于我们
                // About Us opens only with a network connection; when offline, the method returns
                // after the toast without starting it.
                if(!NetworkUtils.isNetworkAvailable(this)){//判断网络
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.setting_help://帮助中心
                startActivity(new Intent(this, HelpCenterActivity.class));
                break;
            case R.id.setting_feedback://意见反馈
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.setting_exit_bt://退出用户
                // A new dialog is built on each click; the confirm listener holds all the logout
                // steps.
                AlarmDialog alarmDialog = new AlarmDialog(this);
                alarmDialog.setContent(R.string.logout_hint);
                alarmDialog.setOnConfirmListener(new AlarmDialog.AlarmConfirmListener() {
                    @Override
                    public void onConfirm() {
                        MANServiceProvider.getService().getMANAnalytics().updateUserAccount("","");

                        // commit writes synchronously, so the preferences are already empty before
                        // the main screen starts.
                        getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit().clear().commit();
                        // The in-memory session is reset along with the stored one, so the two
                        // stay in step.
                        DMTService.sessionInfo = "";
                        UserDao.getInstance(SettingActivity.this).deleteAll();
                        KeysDao.getInstance(SettingActivity.this).deleteAll();
                        // All session data is wiped before the main screen is started, so it comes
                        // up signed out.
                        startActivity(new Intent(SettingActivity.this, DMTMainActivity.class));
                        AppManager.getInstance().finishAllActivities();
                        alarmDialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }
    /**
     * 初始化控件
     */
    public void initViews() {
        titleBar = (AppTitle)findViewById(R.id.setting_at);
        phoneRow = (RelativeLayout)findViewById(R.id.setting_change_phoe);
        messageRow = (RelativeLayout)findViewById(R.id.setting_msg);
        aboutRow = (RelativeLayout)findViewById(R.id.setting_aboutour);
        helpRow = (RelativeLayout)findViewById(R.id.setting_help);
        feedbackRow = (RelativeLayout)findViewById(R.id.setting_feedback);
        exitButton = (Button)findViewById(R.id.setting_exit_bt);

        // Every view registered here needs a matching case in onClick, which dispatches on the
        // view id.
        phoneRow.setOnClickListener(this);
        messageRow.setOnClickListener(this);
        aboutRow.setOnClickListener(this);
        helpRow.setOnClickListener(this);
        feedbackRow.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    public void initTitle(){
        titleBar.setVisibilities(true,true,false,false);
        titleBar.setCentreText(R.string.my_setting);

        titleBar.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        AppManager.getInstance().removeActivity(this);
    }

}
