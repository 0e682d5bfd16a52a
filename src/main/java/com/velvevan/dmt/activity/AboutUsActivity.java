/*
 * Shows the about screen. On creation it registers with AppManager, sets the title bar's back
 * button to finish, and fills the version label with a fixed prefix plus the name from
 * AppUpdater.getVersionName. onDestroy removes the activity from AppManager again.
 */
package com.velvevan.dmt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvevan.dmt.R;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.util.AppUpdater;
import com.velvevan.dmt.view.AppTitle;

public class AboutUsActivity extends BaseActivity {


    private AppTitle titleBar;

    private TextView versionText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Added here and removed in onDestroy, so AppManager holds this screen only while it
        // exists.
        AppManager.getInstance().addActivity(this);
        initViews();
    }

    public void initViews() {
        titleBar = (AppTitle) findViewById(R.id.aboutus_at);
        versionText = (TextView) findViewById(R.id.version_code_tv);

        titleBar.setVisibilities(true, true, false, false);
        titleBar.setCentreText(R.string.setting_aboutour);

        titleBar.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                finish();
            }
        });
        versionText.setText("糖豆门童"+"V"+ AppUpdater.getVersionName(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        AppManager.getInstance().removeActivity(this);
    }


}
