/*
 * Screen for the steward's profile that inflates its layout, looks up the profile views and sets
 * up a title bar whose left button closes the screen. All six rows share the activity as click
 * listener, but the local onClick handles no ids, so a tap only reaches BaseActivity.onClick.
 */
package com.velvevan.dmt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvevan.dmt.R;
import com.velvevan.dmt.view.AppTitle;
import com.velvevan.dmt.view.CirclePhotoDmt;

/**
 * 管家资料
 */
public class ManagerInfoActivity extends BaseActivity{

    private AppTitle titleBar;  //标题
    private CirclePhotoDmt photoView;  //图片

    private RelativeLayout photoLayout;  //图片布局
    private RelativeLayout phoneLayout;  //电话布局
    private RelativeLayout cityLayout;  //服务城市布局
    private RelativeLayout nameLayout;  //管家布局
    private RelativeLayout areaLayout;  //服务区域布局
    private RelativeLayout memberNameLayout;  //会员名称布局

    private TextView phoneText;  //电话
    private TextView cityText;  //服务城市
    private TextView nameText;  //管家
    private TextView areaText;  //服务区域
    private TextView memberNameText;  //会员名称

    /**
     * Views must be looked up in initViews before initListeners registers listeners on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_info);

        initViews();
        initListeners();
    }

    public void initViews(){
        titleBar = (AppTitle) findViewById(R.id.user_info_title);  //标题
        photoView = (CirclePhotoDmt)findViewById(R.id.manager_photo_img);  //图片

        photoLayout = (RelativeLayout)findViewById(R.id.manager_photo_rlt);  //图片布局
        phoneLayout = (RelativeLayout)findViewById(R.id.manager_phone_rlt);  //电话布局
        cityLayout = (RelativeLayout)findViewById(R.id.manager_city_rlt);  //服务城市布局
        nameLayout = (RelativeLayout)findViewById(R.id.manager_name_rlt);  //管家布局
        areaLayout = (RelativeLayout)findViewById(R.id.manager_area_rlt);  //服务区域布局
        memberNameLayout = (RelativeLayout)findViewById(R.id.member_name_rlt);  //会员名称布局

        phoneText = (TextView)findViewById(R.id.manager_phone_tv);  //电话
        cityText = (TextView)findViewById(R.id.manager_city_tv);  //服务城市
        nameText = (TextView)findViewById(R.id.manager_name_tv);  //管家
        areaText = (TextView)findViewById(R.id.manager_area_tv);  //服务区域
        memberNameText = (TextView)findViewById(R.id.member_name_tv);  //会员名称
    }

    /**
     * The switch has no cases, so this adds nothing beyond the superclass handling.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
        }
    }

    public void initListeners(){

        photoLayout.setOnClickListener(this);  //图片布局
        phoneLayout.setOnClickListener(this);  //电话布局
        cityLayout.setOnClickListener(this);  //服务城市布局
        nameLayout.setOnClickListener(this);  //管家布局
        areaLayout.setOnClickListener(this);  //服务区域布局
        memberNameLayout.setOnClickListener(this);  //会员名称布局

        // Sets the title bar visibility flags and the my_userInfo title text; the left button
        // calls finish.
        titleBar.setVisibilities(true, true, false, false);
        titleBar.setCentreText(R.string.my_userInfo);
        titleBar.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                finish();
            }
        });
    }
}
