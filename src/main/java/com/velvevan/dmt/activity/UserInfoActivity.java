/*
 * Shows the user's profile screen: onCreate registers it with AppManager, binds the row layouts
 * and value texts in initViews, then setListeners wires the clicks and title bar and fills in the
 * phone number. initViews must run before setListeners, because the listener setup dereferences
 * the fields it assigns. Of the seven clickable rows, only the photo row acts, opening a
 * ChangePhotoPopup at the bottom of the screen. onActivityResult only logs a returned data Uri,
 * and onDestroy unregisters the screen from AppManager.
 */
package com.velvevan.dmt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvevan.dmt.R;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.view.AppTitle;
import com.velvevan.dmt.view.CirclePhotoDmt;
import com.velvevan.dmt.view.ChangePhotoPopup;

/**
 * 用户资料
 */
public class UserInfoActivity extends BaseActivity {
    private AppTitle appTitle;
    private LinearLayout userInfoContainer, userInfoLayout;
    private RelativeLayout photoLayout, phoneLayout, cityLayout, houseLayout, houseNumLayout, towerLayout, roomLayout;
    private CirclePhotoDmt photoView; //用户头像
    private TextView phoneText; //手机号码
    private TextView cityText, houseText, houseNumText, towerText, roomText; //小区
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with removeActivity in onDestroy, so AppManager holds this screen only while it
        // is alive.
        AppManager.getInstance().addActivity(this);

        setContentView(R.layout.activity_user_info);

        initViews();
        setListeners();
    }

    public void initViews() {
        userInfoLayout = (LinearLayout) findViewById(R.id.user_info_llt);
        appTitle = (AppTitle) findViewById(R.id.user_info_title);
        // Uses the same view id as userInfoLayout, so both fields refer to one LinearLayout.
        userInfoContainer = (LinearLayout) findViewById(R.id.user_info_llt);
        //layout
        photoLayout = (RelativeLayout) findViewById(R.id.user_photo_rlt);
        phoneLayout = (RelativeLayout) findViewById(R.id.user_phone_rlt);
        cityLayout = (RelativeLayout) findViewById(R.id.user_city_rlt);
        houseLayout = (RelativeLayout) findViewById(R.id.user_hous_rlt);
        houseNumLayout = (RelativeLayout) findViewById(R.id.user_housNum_rlt);
        towerLayout = (RelativeLayout) findViewById(R.id.user_tower_rlt);
        roomLayout = (RelativeLayout) findViewById(R.id.user_room_rlt);
        //text ->user info
        photoView = (CirclePhotoDmt) findViewById(R.id.user_photo_img);
        phoneText = (TextView) findViewById(R.id.userinfo_phone_tv);
        cityText = (TextView) findViewById(R.id.user_city_tv);
        houseText = (TextView) findViewById(R.id.user_hous_tv);
        houseNumText = (TextView) findViewById(R.id.user_housNum_tv);
        towerText = (TextView) findViewById(R.id.user_tower_tv);
        roomText = (TextView) findViewById(R.id.user_room_tv);
    }

    public void setListeners() {
        // All seven rows share this activity as their listener, and onClick tells them apart by
        // view id.
        photoLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        houseLayout.setOnClickListener(this);
        houseNumLayout.setOnClickListener(this);
        towerLayout.setOnClickListener(this);
        roomLayout.setOnClickListener(this);
        appTitle.setVisibilities(true,true,false,false);
        appTitle.setCentreText(R.string.my_userInfo);

        // The left title button closes the screen with no result set.
        appTitle.setOnLeftButtonClickListener(
                new AppTitle.OnLeftButtonClickListener() {
                    @Override
                    public void onLeftButtonClick(View v) {
                        finish();
                    }
                }
        );

        // Read once from the static DMTService.phone, so a later change to that field only shows
        // when this screen is created again.
        phoneText.setText(DMTService.phone);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.user_photo_rlt: //点击更换头像
                ChangePhotoPopup popup = new ChangePhotoPopup(this);
                // Anchored to the root layout, centred at the bottom with zero offsets.
                popup.showAtLocation(userInfoLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both checks are needed: a cancelled result can arrive with no Intent, and an Intent may
        // carry no data Uri.
        if (data!=null && data.getData()!=null) {
            Log.i("",data.getData().toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppManager.getInstance().removeActivity(this);
    }

}
