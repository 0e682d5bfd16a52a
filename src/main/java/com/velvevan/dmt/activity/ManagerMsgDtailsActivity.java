/*
 * Detail screen for one steward message. It reads a ManagerMsgEntity from the launching Intent,
 * writes its phone, time and address into the views and maps its type code to a label. The title
 * bar's left button closes the screen, and AppManager tracks the activity from onCreate to
 * onDestroy.
 */
package com.velvevan.dmt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvevan.dmt.R;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.util.TimeUtils;
import com.velvevan.dmt.entities.ManagerMsgEntity;
import com.velvevan.dmt.view.AppTitle;

/**
 * 管家消息详情
 */
public class ManagerMsgDtailsActivity extends BaseActivity{

    private AppTitle titleBar;
    private ImageView photoView;
    private TextView typeText;  //报警类型
    private TextView timeText;  //时间
    private TextView phoneText;  //手机号
    private TextView accountText;  //账户号码
    private TextView addressText;  //地址

    /**
     * Must be supplied as a Serializable extra under the key "ManagerMasgEntity"; initViews
     * dereferences it without a null check.
     */
    private ManagerMsgEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with removeActivity in onDestroy, so AppManager only tracks the screen while it
        // exists.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_manager_msg_dtails);

        // 列表传过来的实体类
        entity = (ManagerMsgEntity) getIntent().getSerializableExtra("ManagerMasgEntity");

        initViews();
        initTitle();

    }

    public void initViews(){

        titleBar = (AppTitle)findViewById(R.id.managermsg_detail_at);
        photoView = (ImageView)findViewById(R.id.managermsg_detail_img);
        typeText = (TextView)findViewById(R.id.managermsg_detail_type_tv2);
        timeText = (TextView)findViewById(R.id.managermsg_detail_time_tv2);
        phoneText = (TextView)findViewById(R.id.managermsg_detail_phone_tv2);
        accountText = (TextView)findViewById(R.id.managermsg_detail_account_tv2);
        addressText = (TextView)findViewById(R.id.managermsg_detail_address_tv2);


        // The same phone value fills both the phone and account fields. The time passes through
        // TimeUtils.formatDateTimeChinese before display.
        String phone = entity.getPhone();  //手机号
        String ctime = entity.getCtime();  //报文时间
        String type = entity.getType();  //报文类型
        String addr = entity.getHappen_v();  //地址

        phoneText.setText(phone);
        accountText.setText(phone);
        timeText.setText(TimeUtils.formatDateTimeChinese(ctime));  //时间
        addressText.setText(addr);

        // Codes "1", "2" and "3" map to harassment, suspicious and danger; any other value,
        // including null, leaves typeText as the layout set it.
        if("1".equals(type)){  //骚扰
            typeText.setText("骚扰");
        }else if("2".equals(type)){  //可疑
            typeText.setText("可疑");
        }else if("3".equals(type)){  //危险
            typeText.setText("危险");
        }

    }

    /**
     * Hides or shows title bar parts through setVisibilities, sets the managermsg_title text and
     * makes the left button finish the activity.
     */
    public void initTitle(){
        titleBar.setVisibilities(true, true, false, false);
        titleBar.setCentreText(R.string.managermsg_title);
        titleBar.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }
}
