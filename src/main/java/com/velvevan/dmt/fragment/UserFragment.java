/*
 * Shows the user page: account, answered-call count, menu rows that open other screens, a share
 * popup, and an auto-unlock toggle. initViews fills the views from UserSession and shows the
 * record row only when its setting is "1". A toggle change shows a loading dialog and sends the
 * new value to the server. onCheckedChanged applies the value locally on an "ok" reply. On a
 * failure or any other reply, revertAutoUnlock restores the toggle, the stored field and
 * DMTService.autoUnlock to the earlier state.
 */
package com.velvevan.dmt.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.velvevan.dmt.R;
import com.velvevan.dmt.activity.CalendarActivity;
import com.velvevan.dmt.activity.MyVisitorActivity;
import com.velvevan.dmt.activity.OwnerInformActivity;
import com.velvevan.dmt.activity.PayListActivity;
import com.velvevan.dmt.activity.RepairRecordActivity;
import com.velvevan.dmt.database.UserDao;
import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.util.UserSession;
import com.velvevan.dmt.util.WeChatShare;
import com.velvevan.dmt.util.api.ApiHelper;
import com.velvevan.dmt.view.CirclePhotoDmt;
import com.velvevan.dmt.view.LoadingDialog;
import com.velvevan.dmt.view.SharePopupWindow;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 个人信息
 */

public class UserFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Row views from the layout. parentLayout is used only as the anchor for the share popup.
     */
    private RelativeLayout payLayout, repairLayout, informLayout, shareLayout, visitorLayout, recordLayout, infoLayout, parentLayout;
    /**
     * Created in onCreateView after initViews, so every use checks it for null.
     */
    private LoadingDialog loadingDialog;
    private ToggleButton openLockToggle;
    private TextView answeredText;
    private View recordDivider;
    private View rootView;
    private CirclePhotoDmt avatar;
    /**
     * The page link sent by both share targets.
     */
    private String downloadUrl = "http://downloads.example/app/app.apk";
    TextView phoneText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user, container, false);
        initViews();
        // The toggle listener is already attached by this point, but a change cannot arrive before
        // the view is returned, so the dialog exists by then.
        loadingDialog = new LoadingDialog(getActivity());
        return rootView;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        payLayout = rootView.findViewById(R.id.my_pay_rlt);
        phoneText = rootView.findViewById(R.id.user_phone_tv);
        answeredText = rootView.findViewById(R.id.use_alread_tv1);
        avatar = rootView.findViewById(R.id.photo_circle);
        shareLayout = rootView.findViewById(R.id.my_share_rlt);
        informLayout = rootView.findViewById(R.id.my_inform_rlt);
        repairLayout = rootView.findViewById(R.id.my_repair_rlt);
        infoLayout = rootView.findViewById(R.id.user_info_rlt);
        visitorLayout = rootView.findViewById(R.id.my_visitor_rlt);
        recordLayout = rootView.findViewById(R.id.office_record_rlt);
        parentLayout = rootView.findViewById(R.id.user_info_parent_rl);
        openLockToggle = rootView.findViewById(R.id.userfragment_openlock_tb);
        recordDivider = rootView.findViewById(R.id.office_record_vw);

        payLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        informLayout.setOnClickListener(this);
        repairLayout.setOnClickListener(this);
        phoneText.setOnClickListener(this);
        visitorLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        // The value from UserSession.getVideoIntercomCount is shown as the highlighted count between the
        // two text pieces.
        Spanned strTemp = Html.fromHtml("已接听<font color='#fe7e28' size='40'>" + "<big>" + UserSession.getVideoIntercomCount(getActivity()) + "</big>" + "</font>次");
        answeredText.setText(strTemp);
        avatar.setImageResource(R.mipmap.user_icon);
        phoneText.setText(UserSession.getUserAccount(getActivity()));
        // The toggle starts on only when UserSession.getAutoUnlock returns "1". Any other value,
        // including null, shows it off.
        if ("1".equals(UserSession.getAutoUnlock(getActivity()))) {
            openLockToggle.setChecked(true);
            openLockToggle.setButtonDrawable(R.mipmap.ios7_switch_on);
        } else {
            openLockToggle.setChecked(false);
            openLockToggle.setButtonDrawable(R.mipmap.ios7_switch_off);
        }
        // The listener is attached after the initial state is set, so showing the stored state
        // sends no update.
        openLockToggle.setOnCheckedChangeListener(this);

        String dakaset = UserSession.getDakaset(getActivity());
        // Only the exact string "1" shows the record row and its divider. Any other value hides
        // both.
        if (dakaset.equals("1")) {
            recordLayout.setVisibility(View.VISIBLE);
            recordDivider.setVisibility(View.VISIBLE);
        } else {
            recordLayout.setVisibility(View.GONE);
            recordDivider.setVisibility(View.GONE);
        }
    }

    /**
     * This sets DMTService.autoUnlock, the drawable, the stored "autounlock" field and the toggle's
     * checked state (without sending an update) to the opposite of isChecked. It is used when the
     * server did not accept the change.
     */
    private void revertAutoUnlock(boolean isChecked) {
        // Detaching the listener around setChecked keeps the revert from calling onCheckedChanged
        // and sending another request.
        openLockToggle.setOnCheckedChangeListener(null);
        openLockToggle.setChecked(!isChecked);
        openLockToggle.setOnCheckedChangeListener(this);
        // Example: the user switched auto-unlock on (isChecked true) and the server refused. The
        // toggle, DMTService.autoUnlock and the stored field all go back to "0", off.
        if (isChecked) {
            DMTService.autoUnlock = "0";
            openLockToggle.setButtonDrawable(R.mipmap.ios7_switch_off);
            UserDao.getInstance(getActivity()).updateUserField("autounlock", "0");
        } else {
            DMTService.autoUnlock = "1";
            openLockToggle.setButtonDrawable(R.mipmap.ios7_switch_on);
            UserDao.getInstance(getActivity()).updateUserField("autounlock", "1");
        }
    }

    @Override
    public void onClick(View v) {
        // The network check comes before the row switch, so with state "0" no row opens and only
        // the toast appears.
        if("0".equals(DMTService.networkState)){
            Toast.makeText(getActivity(), "无网络", Toast.LENGTH_SHORT).show();
        }else{
            switch (v.getId()) {
                case R.id.my_inform_rlt:
                    //住户通知
                    startActivity(new Intent(getActivity(), OwnerInformActivity.class));
                    break;
                case R.id.my_pay_rlt:
                    //缴费
                    startActivity(new Intent(getActivity(), PayListActivity.class));
                    break;
                case R.id.my_repair_rlt:
                    //维修记录
                    startActivity(new Intent(getActivity(), RepairRecordActivity.class));
                    break;
                case R.id.my_share_rlt:
                    //分享
                    showShareDialog();
                    break;
                case R.id.my_visitor_rlt:
                    //我的访客
                    startActivity(new Intent(getActivity(), MyVisitorActivity.class));
                    break;
                case R.id.office_record_rlt:
                    startActivity(new Intent(getActivity(), CalendarActivity.class));
                    break;
            }
        }
    }

    /**
     * 分享
     */
    private void showShareDialog() {
        SharePopupWindow sharePopup = new SharePopupWindow(getActivity());
        final WeChatShare share = WeChatShare.getInstance(getActivity());
        // The popup sits at the bottom centre of the window that holds parentLayout.
        sharePopup.showAtLocation(parentLayout,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        sharePopup.setListener(new SharePopupWindow.ShareListener() {
            @Override
            public void onWxShare() {
                // The two share handlers differ only in the first argument passed to shareWebpage.
                // Both use the same link, title and text.
                share.shareWebpage(0, downloadUrl,
                        "智能门禁APP", "不掏手机自动开锁，给您全新体验！");
            }

            @Override
            public void onMomentsShare() {
                share.shareWebpage(1, downloadUrl,
                        "智能门禁APP", "不掏手机自动开锁，给您全新体验！");
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    //点击或者勾选到此项
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
        // Shown on every change and dismissed in both network callbacks.
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        Map<String, String> params = new HashMap<>();
        // The user id comes from DMTService.userId when the change happens.
        params.put("userid", DMTService.userId);
        // The server receives "1" for on and "0" for off. The same codes are written to
        // DMTService.autoUnlock and the local "autounlock" field.
        if (isChecked) {
            params.put("autounlock", "1");
        } else {
            params.put("autounlock", "0");
        }

        // 页面关闭后回调仍要保存结果，所以先取得Activity
        final Activity activity = getActivity();
        ApiHelper.apiClient.updateAutoUnlock(ApiHelper.encodeParams(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reverts the toggle on the UI thread and shows no message.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        revertAutoUnlock(isChecked);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // The body is read on the callback thread and then parsed on the UI thread.
                final String body = ApiHelper.readResponse(response);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(body);
                            // The requested state is applied locally only when the response's
                            // "msg" equals "ok". Any other message, a body that is not JSON, or one
                            // that has no "msg" restores the previous state.
                            if ("ok".equals(object.getString("msg"))) {
                                // The toggle's checked state already matches the user's change, so
                                // only the flag, the stored field and the drawable are updated
                                // here.
                                if (isChecked) {
                                    DMTService.autoUnlock = "1";
                                    UserDao.getInstance(getActivity()).updateUserField("autounlock", "1");
                                    openLockToggle.setButtonDrawable(R.mipmap.ios7_switch_on);
                                    DMTService.autoUnlock = "1";
                                } else {
                                    DMTService.autoUnlock = "0";
                                    openLockToggle.setButtonDrawable(R.mipmap.ios7_switch_off);
                                    UserDao.getInstance(getActivity()).updateUserField("autounlock", "0");
                                    DMTService.autoUnlock = "0";
                                }
                            } else {
                                revertAutoUnlock(isChecked);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            revertAutoUnlock(isChecked);
                        }
                    }
                });
            }
        });
    }
}
