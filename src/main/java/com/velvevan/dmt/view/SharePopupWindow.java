/*
 * Full-screen popup offering two share targets and a cancel option. The constructor inflates the
 * layout and registers this popup as the click handler of all three buttons. onClick checks
 * whether a required package is installed, forwards the chosen target to the ShareListener, and
 * then closes the popup. The listener is supplied separately through setListener and may remain
 * null, in which case a choice only closes the popup.
 */
package com.velvevan.dmt.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velvevan.dmt.R;

import java.util.List;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
    private final View rootView;
    private final TextView wxButton;
    private final TextView momentsButton;
    private final TextView cancelButton;
    private Activity activity;
    ShareListener listener;

    public SharePopupWindow(Activity context) {
        this.activity = context;
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.share_window, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // With clipping off, the window may extend beyond the screen bounds, letting the
        // full-screen content reach under system bars.
        setClippingEnabled(false);
        wxButton = (TextView) rootView.findViewById(R.id.share_windon_wx);
        momentsButton = (TextView) rootView.findViewById(R.id.share_windon_pyq);
        cancelButton = (TextView) rootView.findViewById(R.id.share_windon_cancel_tv);
        wxButton.setOnClickListener(this);
        momentsButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_windon_wx:
                // The install check only shows a toast when the package is missing. The listener
                // is still called and the popup still dismissed either way.
                ensureWeChatInstalled();
                if (listener != null) {
                    listener.onWxShare();
                }
                dismiss();
                break;
            case R.id.share_windon_pyq:
                ensureWeChatInstalled();
                if (listener != null) {
                    listener.onMomentsShare();
                }
                dismiss();
                break;
            case R.id.share_windon_cancel_tv:
                dismiss();
                break;
            default:
                break;
        }
    }

    private void ensureWeChatInstalled() {
        if (!isWeChatInstalled()) {
            Toast.makeText(activity, "您未安装微信", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Scans every installed package for an exact package-name match. Any exception thrown during
     * the lookup is swallowed and reported as not installed.
     */
    private boolean isWeChatInstalled() {
        try {
            List<PackageInfo> info = activity.getPackageManager().getInstalledPackages(0);
            if (info != null) {
                for (int i = 0; i < info.size(); i++) {
                    String pn = info.get(i).packageName;
                    if (pn.equals("com.tencent.mm"))
                        return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public interface ShareListener {
        void onWxShare();
        void onMomentsShare();
    }
}
