/*
 * Dialog that shows an update message with confirm and cancel buttons. The constructor calls show,
 * so onCreate has already inflated the views and wired the clicks before the constructor returns.
 * That is why setContent and setCancelHidden work right after construction. Confirm is handed to
 * the OnConfirmListener, cancel dismisses, and the back key is ignored.
 */
package com.velvevan.dmt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.velvevan.dmt.R;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView contentText, confirmButton, cancelButton;
    private OnConfirmListener listener;
    private View divider;

    public UpdateDialog(@NonNull Context context) {
        super(context, R.style.LoadingDialog_style);
        this.context = context;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_dialog);
        initViews();
    }


    public void setContent(String content) {
        // A null content leaves the layout's default text in place.
        if (content != null)
            contentText.setText(content);
    }

    // true hides the cancel button and its divider
    public void setCancelHidden(boolean hidden) {
        if (hidden) {
            cancelButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        contentText = (TextView) findViewById(R.id.update_content_tv);
        confirmButton = (TextView) findViewById(R.id.update_dialog_confirm);
        cancelButton = (TextView) findViewById(R.id.update_dialog_cancel);
        // This view is the separator that setCancelHidden hides or shows together with the cancel
        // button.
        divider = findViewById(R.id.dialog_apply_keylist_v);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.update_dialog_confirm:
                // Confirm does not dismiss the dialog itself. setListener must have been called
                // before confirm is tapped, because listener is used here without a null check.
                listener.onConfirm();
                break;
            case R.id.update_dialog_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        return;
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

}
