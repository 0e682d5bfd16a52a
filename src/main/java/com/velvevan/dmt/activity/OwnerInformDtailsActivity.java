/*
 * Shows one notice that OwnerInformActivity passes in the extra "OwnerInformEntity". onCreate
 * reads the entity before initViews, because initViews fills the text fields from it. initTitle
 * then sets up the title bar, and its left button closes the screen.
 */
package com.velvevan.dmt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvevan.dmt.R;
import com.velvevan.dmt.entities.InformEntity;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.util.TimeUtils;
import com.velvevan.dmt.view.AppTitle;

/**
 * 业主通知详情
 */
public class OwnerInformDtailsActivity extends BaseActivity{
    private AppTitle titleBar;
    private ImageView imageView;
    private TextView phoneText,accountText,typeText,timeText,addressText;
    
    private InformEntity informEntity;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_manager_msg_dtails);
        // Must run before initViews, which reads phone, time, type and location straight from this
        // entity.
        informEntity = (InformEntity)getIntent().getSerializableExtra("OwnerInformEntity");
        initViews();
        initTitle();
    }
    /**
     * 初始化控件
     */
    public void initViews() {
        titleBar = (AppTitle) findViewById(R.id.managermsg_detail_at);
        imageView = (ImageView) findViewById(R.id.managermsg_detail_img);
        phoneText = (TextView) findViewById(R.id.managermsg_detail_phone_tv2);
        accountText = (TextView) findViewById(R.id.managermsg_detail_account_tv2);
        typeText = (TextView) findViewById(R.id.managermsg_detail_type_tv2);
        timeText = (TextView) findViewById(R.id.managermsg_detail_time_tv2);
        addressText = (TextView) findViewById(R.id.managermsg_detail_address_tv2);
        String phone = informEntity.getPhone();
        String ctime = informEntity.getCtime();
        String type = informEntity.getType();
        String happen_v = informEntity.getHappen_v();
        phoneText.setText(phone);
        // The phone number fills both the phone field and the account field.
        accountText.setText(phone);
        // ctime is turned into display text by TimeUtils.formatDateTimeChinese.
        timeText.setText(TimeUtils.formatDateTimeChinese(ctime));
        addressText.setText(happen_v);
        // Type codes 1, 2 and 3 each choose a label. Any other code leaves typeText as the layout
        // set it.
        if("1".equals(type)){
            typeText.setText("");
        }else if("2".equals(type)){
            typeText.setText("");
        }else if("3".equals(type)){
            typeText.setText("");
        }
    }

    public void initTitle(){
        titleBar.setVisibilities(true,true,false,false);
        titleBar.setCentreText(R.string.managermsg_title);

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
