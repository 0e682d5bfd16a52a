/*
 * A full-screen popup that offers photo choices over the given Activity. The album option opens a
 * system picker for any image type with request code 1, so the result comes back to that
 * Activity's onActivityResult, and then the popup closes. Cancel only closes the popup, and a tap
 * on the take-photo entry matches no case in onClick.
 */
package com.velvevan.dmt.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvevan.dmt.R;

public class ChangePhotoPopup extends PopupWindow implements View.OnClickListener {

    private final View contentView;
    private final TextView takePhotoView;
    private final TextView albumView;
    private final TextView cancelView;

    private Activity activity;

    public ChangePhotoPopup(Activity context) {
        activity = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.change_photo_window, null);
        setContentView(contentView);
        // Matching the parent both ways with clipping off lets the popup cover the whole window,
        // past the usual screen bounds. Being focusable lets it take key events, so the back key
        // dismisses it.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setClippingEnabled(false);

        takePhotoView = (TextView) contentView.findViewById(R.id.changephoto_take_tv);
        albumView = (TextView) contentView.findViewById(R.id.changephoto_album_tv);
        cancelView = (TextView) contentView.findViewById(R.id.changephoto_cancel_tv);

        takePhotoView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changephoto_album_tv:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 1);
                this.dismiss();
                break;
            case R.id.changephoto_cancel_tv:
                this.dismiss();
                break;
        }
    }
}
