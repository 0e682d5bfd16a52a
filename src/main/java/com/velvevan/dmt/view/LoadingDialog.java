/*
 * Modal dialog that shows a frame animation as a loading indicator. The layout is inflated in
 * onCreate, the animation is attached and started in show, and it is stopped again on dismiss or
 * cancel.
 */
package com.velvevan.dmt.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;
import android.widget.ImageView;

import com.velvevan.dmt.R;

public class LoadingDialog extends Dialog {
    Context context;
    ImageView loadingImage;
    AnimationDrawable loadingAnimation;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.LoadingDialog_style);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_dialog);
        loadingImage = (ImageView) findViewById(R.id.loadingdialog_img);
    }

    @Override
    public void show() {
        super.show();
        // loadingImage is assigned only in onCreate, which Dialog runs during the first
        // super.show(), so this must follow that call. The background is reloaded on every show,
        // giving a fresh AnimationDrawable to start.
        loadingImage.setBackgroundResource(R.drawable.loading_animation);
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        loadingImage.setBackground(loadingAnimation);
        loadingAnimation.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Still null if show was never called, for example when an unshown dialog is dismissed.
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }
}
