/*
 * Shows one visitor call record passed in the "visitorinfo" parcelable extra: the formatted call
 * time, the location and, for answered calls, the duration. initViews binds the views and initData
 * fills them, so initViews must run first.
 */
package com.velvevan.dmt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvevan.dmt.R;
import com.velvevan.dmt.entities.VisitorFragmentEntity;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.util.TimeUtils;
import com.velvevan.dmt.view.AppTitle;

public class VisitorDetailsActivity extends BaseActivity {

    private AppTitle titleBar;
    private ImageView photoImage;
    private TextView timeText, durationText, addressText;
    /**
     * Must be non-null: initData reads its fields without a check.
     */
    private VisitorFragmentEntity visitor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_visitor_details);
        visitor = getIntent().getParcelableExtra("visitorinfo");
        initViews();
        initData();
    }

    public void initViews() {
        titleBar = (AppTitle) findViewById(R.id.visitor_detail_at);
        photoImage = (ImageView) findViewById(R.id.visitor_detail_img);
        timeText = (TextView) findViewById(R.id.visitor_detail_time_tv2);
        durationText = (TextView) findViewById(R.id.visitor_detail_video_tv2);
        addressText = (TextView) findViewById(R.id.visitor_detail_address_tv2);
    }

    public void initData() {
        titleBar.setVisibilities(true, true, false, false);
        titleBar.setCentreText(R.string.visitor_details);
        // The left title button simply closes this screen.
        titleBar.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View view) {
                finish();
            }
        });

        String address = visitor.getLocation();
        String state = visitor.getState();
        String callTime = visitor.getCallTime();

        // The value from getCallTime() is formatted as the time, and getLocation() is shown as the
        // address.
        timeText.setText(TimeUtils.formatDateTimeChinese(callTime));
        addressText.setText(address);
        // getState() equal to "1" selects the duration display; any other value shows the call as
        // unanswered.
        if ("1".equals(state)) {
            // Start and end are millisecond timestamps held as decimal text; Long.parseLong throws
            // on anything else.
            long endTime = Long.parseLong(visitor.getEndTime());
            long startTime = Long.parseLong(visitor.getStartTime());
            // Example: start 1000 and end 126000 give 125 s, which is 2 minutes 5 seconds shown as
            // "2:5", with seconds not zero-padded.
            long seconds = (endTime - startTime) / 1000;
            long minutes = seconds / 60;
            long remainderSeconds = seconds % 60;
            StringBuffer appendBuffer = new StringBuffer();
            appendBuffer.append(minutes).append(":").append(remainderSeconds);
            durationText.setText(appendBuffer);
        } else {
            durationText.setText("未接听");
        }
    }
}
