/*
 * Asks the user to confirm applying for a key and shows the name and address of the KeyInfo passed
 * to the constructor. Views are found and filled in onCreate, so the texts reflect the entity as
 * it was when the dialog was first shown. Cancel dismisses the dialog, while confirm only calls
 * the listener if one is set and leaves closing it to that code.
 */
package com.velvevan.dmt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velvevan.dmt.R;
import com.velvevan.dmt.entities.KeyInfo;

public class ApplyKeyDialog extends Dialog implements View.OnClickListener {

    private KeyInfo entity;
    private Context context;

    private TextView nameView;
    private TextView addressView;
    private TextView cancelView;
    private TextView confirmView;

    private ApplyConfirmListener listener;

    public ApplyKeyDialog(@NonNull Context context, KeyInfo entity) {
        super(context, R.style.LoadingDialog_style);
        this.context = context;
        this.entity = entity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉系统的dialog的title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature is requested just before this call because window features must be
        // requested before content is added, or the request throws.
        setContentView(R.layout.dialog_apply_keylist);

        initViews();
        // bindData reads the views found by initViews, so this order is required, and entity must
        // be non-null or reading its name fails.
        bindData();
    }

    private void bindData() {
        nameView.setText(entity.getName());
        addressView.setText(entity.getAddress());
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.dialog_applykeylist_name);
        addressView = (TextView) findViewById(R.id.dialog_applykeylist_address);
        confirmView = (TextView) findViewById(R.id.dialog_applykeylist_confirm);
        cancelView = (TextView) findViewById(R.id.dialog_applykeylist_cancel);

        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_applykeylist_cancel:
                this.dismiss();
                break;
            case R.id.dialog_applykeylist_confirm:
                // With no listener set, confirm does nothing and the dialog stays open.
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            default:
                break;
        }
    }

    public void setOnConfirmListener(ApplyConfirmListener listener) {
        this.listener = listener;
    }

    public interface ApplyConfirmListener {
        public void onConfirm();
    }

}
