/*
 * Displays a confirm/cancel prompt whose message comes from a string resource. The constructor
 * already shows the dialog, so onCreate has inflated the views before setContent or
 * setOnConfirmListener can be called. Cancel dismisses, while confirm only notifies the listener
 * and leaves the dialog open.
 */
package com.velvevan.dmt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.velvevan.dmt.R;

public class AlarmDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView contentView;
    private TextView cancelView;
    private TextView confirmView;

    private AlarmConfirmListener listener;

    public AlarmDialog(@NonNull Context context) {
        super(context, R.style.LoadingDialog_style);
        this.context = context;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alarm_dialog);

        initViews();
    }

    /**
     * Needs contentView to exist, which the constructor's show() ensures; the id is resolved
     * through the stored context.
     */
    public void setContent(int resId) {
        contentView.setText(context.getString(resId));
    }

    private void initViews() {
        contentView = (TextView) findViewById(R.id.dialog_alarmdialog_content);
        confirmView = (TextView) findViewById(R.id.dialog_alarmdialog_confirm);
        cancelView = (TextView) findViewById(R.id.dialog_alarmdialog_cancel);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_alarmdialog_cancel:
                dismiss();
                break;
            case R.id.dialog_alarmdialog_confirm:
                // The listener is called without a null check, so setOnConfirmListener must run
                // before the user can tap confirm.
                listener.onConfirm();
                break;
        }
    }

    public interface AlarmConfirmListener {
        public void onConfirm();
    }

    /**
     * @Description: 添加监听
     * <p/>
     * @param listener 监听事件
     */
    public void setOnConfirmListener(AlarmConfirmListener listener) {
        this.listener = listener;
    }
}
