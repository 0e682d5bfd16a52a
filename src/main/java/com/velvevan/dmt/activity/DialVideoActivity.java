/*
 * Collects a room number of up to four digits from a twelve-key on-screen pad and shows it as it
 * is typed. initViews binds the title bar, the display text and the keys, and routes key taps to
 * onClick. onClick maps each key id to a digit or to delete and passes the result through
 * appendDigit, which enforces the length limit and refreshes the display. onCreate must call
 * initViews before initTitleBar, because initTitleBar uses the title bar that initViews finds. The
 * activity registers itself with AppManager on create and removes itself on destroy.
 */
package com.velvevan.dmt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velvevan.dmt.R;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.view.AppTitle;

/**
 * 房间号拨号界面
 */

public class DialVideoActivity extends BaseActivity {
    private AppTitle titleBar;

    /**
     * Shows the current contents of inputBuffer and is rewritten after every accepted digit and
     * after each delete.
     */
    private TextView roomText;
    private TextView key1;
    private TextView key2;
    private TextView key3;
    private TextView key4;
    private TextView key5;
    private TextView key6;
    private TextView key7;
    private TextView key8;
    private TextView key9;
    private TextView key10;
    private TextView key11;
    private TextView key12;
    /**
     * Digits typed so far, created in onCreate after the views are bound; appendDigit keeps it at
     * no more than four characters.
     */
    private StringBuffer inputBuffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_dial_video);
        initViews();
        initTitleBar();
        inputBuffer = new StringBuffer();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Keys 1 to 9 give their own digit, key 11 gives zero and key 10 deletes; a tap on any
        // other registered view, including key 12, matches no case and changes nothing.
        switch (v.getId()) {
            case R.id.dialvideo_tv1:
                appendDigit("1");
                break;
            case R.id.dialvideo_tv2:
                appendDigit("2");
                break;
            case R.id.dialvideo_tv3:
                appendDigit("3");
                break;
            case R.id.dialvideo_tv4:
                appendDigit("4");
                break;
            case R.id.dialvideo_tv5:
                appendDigit("5");
                break;
            case R.id.dialvideo_tv6:
                appendDigit("6");
                break;
            case R.id.dialvideo_tv7:
                appendDigit("7");
                break;
            case R.id.dialvideo_tv8:
                appendDigit("8");
                break;
            case R.id.dialvideo_tv9:
                appendDigit("9");
                break;
            case R.id.dialvideo_tv10:
                // 删除最后一位并刷新显示
                if (inputBuffer.length() > 0) {
                    inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                    // Calls appendDigit with an empty string only to refresh the display: after
                    // the delete the length is at most three, so the limit check passes and
                    // nothing is added, e.g. "1234" becomes "123" and roomText shows "123".
                    appendDigit("");
                }
                break;
            case R.id.dialvideo_tv11:
                appendDigit("0");
                break;
        }
    }

    /**
     * Adds one digit unless four are already held, in which case a toast is shown and the buffer
     * is left as is; e.g. with "123" a tap on 4 gives "1234", and a further tap on 5 only shows
     * the toast.
     */
    private void appendDigit(String digit) {
        if (inputBuffer.length() >= 4) {
            Toast.makeText(this, "房间号只能为4位", Toast.LENGTH_SHORT).show();
        } else {
            inputBuffer.append(digit);
            roomText.setText(inputBuffer);
        }
    }

    /**
     * 初始视图
     */
    public void initViews() {
        titleBar = (AppTitle) findViewById(R.id.dialVideo_at);

        roomText = (TextView) findViewById(R.id.dialvideo_room_tv);
        key1 = (TextView) findViewById(R.id.dialvideo_tv1);
        key2 = (TextView) findViewById(R.id.dialvideo_tv2);
        key3 = (TextView) findViewById(R.id.dialvideo_tv3);
        key4 = (TextView) findViewById(R.id.dialvideo_tv4);
        key5 = (TextView) findViewById(R.id.dialvideo_tv5);
        key6 = (TextView) findViewById(R.id.dialvideo_tv6);
        key7 = (TextView) findViewById(R.id.dialvideo_tv7);
        key8 = (TextView) findViewById(R.id.dialvideo_tv8);
        key9 = (TextView) findViewById(R.id.dialvideo_tv9);
        key10 = (TextView) findViewById(R.id.dialvideo_tv10);
        key11 = (TextView) findViewById(R.id.dialvideo_tv11);
        key12 = (TextView) findViewById(R.id.dialvideo_tv12);

        key1.setOnClickListener(this);
        key2.setOnClickListener(this);
        key3.setOnClickListener(this);
        key4.setOnClickListener(this);
        key5.setOnClickListener(this);
        key6.setOnClickListener(this);
        key7.setOnClickListener(this);
        key8.setOnClickListener(this);
        key9.setOnClickListener(this);
        key10.setOnClickListener(this);
        key11.setOnClickListener(this);
        key12.setOnClickListener(this);
    }

    /**
     * 视图设置
     */
    public void initTitleBar() {
        titleBar.setVisibilities(true, true, false, false);
        titleBar.setCentreText(R.string.dialvideo_title);
        // The left title-bar button closes this screen whatever has been typed.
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
        // Undoes the registration made in onCreate, so AppManager no longer holds this activity.
        AppManager.getInstance().removeActivity(this);
    }
}
