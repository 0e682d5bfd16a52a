/*
 * Shows a promotional image dialog as soon as it is constructed. Tapping the image opens
 * EventActivity and closes the dialog, and the close icon only closes it. The image comes from
 * DMTService.huodongPic once onCreate has inflated the layout.
 */
package com.velvevan.dmt.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velvevan.dmt.R;
import com.velvevan.dmt.activity.EventActivity;
import com.velvevan.dmt.service.DMTService;

public class ActivitiesDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ImageView activityImage;
    private ImageView closeButton;

    public ActivitiesDialog(@NonNull Context context) {
        super(context, R.style.LoadingDialog_style);
        this.context = context;

        // Calling show() here means constructing the dialog displays it, and the first show runs
        // onCreate, so the views exist as soon as the constructor returns.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_dialog);

        initViews();
    }

    private void initViews() {
        activityImage = (ImageView) findViewById(R.id.activities_img);
        closeButton = (ImageView) findViewById(R.id.activities_close);
        activityImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Glide loads the picture asynchronously, so the dialog can appear before its image does.
        Glide.with(context).load(DMTService.huodongPic).into(activityImage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activities_img:
                Intent intent = new Intent(context, EventActivity.class);
                context.startActivity(intent);
                dismiss();
                break;
            case R.id.activities_close:
                dismiss();
                break;
        }
    }
}
