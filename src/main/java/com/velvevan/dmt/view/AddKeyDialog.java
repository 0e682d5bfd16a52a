/*
 * Collects a phone number and an optional remark for adding a key, checks the number and hands
 * both to an OnKeyAddListener. Cancel dismisses the dialog. Confirm validates first and shows a
 * toast instead of reporting when the number is empty or rejected by CommonUtil.isMobileNumber.
 * The constructor does not show the dialog, so the caller must call show() and register the
 * listener.
 */
package com.velvevan.dmt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvevan.dmt.R;
import com.velvevan.dmt.util.CommonUtil;

/**
 * @ClassName AddKeyDialog
 * @Description:添加钥匙的对话框（输入手机号，添加备注）
 */

public class AddKeyDialog extends Dialog implements View.OnClickListener {

    private TextView cancelView;
    private TextView confirmView;
    private EditText phoneEdit;
    private EditText remarkEdit;

    /**
     * Overwritten on each confirm tap with the remark field's text, even when validation then
     * fails.
     */
    private String remark = "";

    private OnKeyAddListener listener;

    public AddKeyDialog(@NonNull Context context) {
        super(context, R.style.LoadingDialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_key);

        initViews();
    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.dialog_addkey_phone_et);
        remarkEdit = (EditText) findViewById(R.id.dialog_addkey_remark_et);
        confirmView = (TextView) findViewById(R.id.dialog_addkey_confirm_tv);
        cancelView = (TextView) findViewById(R.id.dialog_addkey_cancel_tv);

        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // Returning true consumes the keyboard's action key in the phone field, so only the
        // confirm button submits the number.
        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //消费键盘动作键事件，不做处理

                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_addkey_cancel_tv:
                dismiss();

                break;
            case R.id.dialog_addkey_confirm_tv:
                String phone = phoneEdit.getText().toString();
                remark = remarkEdit.getText().toString();
                // Checks run in order: an empty number shows the enter-number hint, then a
                // malformed one shows the format toast, and either returns with the dialog still
                // open.
                if (phone == null || phone.isEmpty()) {
                    showToast(R.string.loginpage_et_hint1);
                    return;
                }
                if (!CommonUtil.isMobileNumber(phone)) {
                    showToast(R.string.loginpage_account_et_toast);
                    return;
                }

                // On success the dialog stays open, so closing it after the key is added is left
                // to the caller.
                if (listener != null) {
                    listener.onKeyAdded(phone, remark);
                }
                break;
        }
    }

    /**
     * @Description: 设置添加钥匙的监听回调
     */
    public void setOnKeyAddListener(OnKeyAddListener listener) {
        this.listener = listener;
    }

    public interface OnKeyAddListener {
        public void onKeyAdded(String phone, String remark);
    }

    public void showToast(int res) {
        Toast.makeText(getContext(), getContext().getResources().getString(res), Toast.LENGTH_SHORT).show();
    }
}
