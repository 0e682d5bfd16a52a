/*
 * Handles an incoming call that arrives as a RongCallSession extra. On create it wakes and unlocks
 * the screen, registers a VoIP listener, accepts the call at once and loops the default ringtone.
 * The buttons toggle the local microphone, hang up, send an open-door request through JPush and
 * ApiHelper, or open a confirm dialog that sends a report. Listener callbacks save remoteSession,
 * put the remote video into oppositeFrame, and on disconnect or error call endCall, which returns
 * to DMTMainActivity. The ringtone is stopped in several places but released only in onDestroy,
 * which also hangs up.
 */
package com.velvevan.dmt.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velvevan.dmt.R;
import com.velvevan.dmt.util.api.ApiHelper;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.database.UserDao;
import com.velvevan.dmt.util.CommonUtil;
import com.velvevan.dmt.view.AlarmDialog;

import io.rong.calllib.IRongCallListener;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频
 */
public class VideoActivity extends BaseActivity {

    private FrameLayout oppositeFrame;
    private TextView harassText, suspiciousText, riskText, acceptCallText, openDoorText, hangUpText;

    /**
     * Empty tag shared by every log call in the call listener.
     */
    String logTag = "";
    /**
     * Tracks the local microphone state flipped by the accept button; starts false to match
     * onCallConnected turning local audio off.
     */
    private boolean audioEnabled = false;
    /**
     * Stays null if creation in onCreate failed, which is why each stop call is null-checked.
     */
    private MediaPlayer ringtonePlayer; // 响铃器
    /**
     * callSession comes from the starting intent; remoteSession is set in onCallConnected and is
     * used for hanging up only when callSession is null.
     */
    private RongCallSession callSession, remoteSession; // 通讯的 session
    private String callerUserId; // 呼叫者id
    /**
     * Sent as the report's "type" field; each report button sets it just before opening the
     * dialog.
     */
    private String reportType = ""; //申报类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManager.getInstance().addActivity(this);

        // Lets the call screen turn the display on, show above the lock screen, dismiss the
        // keyguard and keep the screen lit.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.activity_video);

        // Precondition: the starting intent must carry this parcelable, since the next line
        // dereferences it.
        callSession = getIntent().getParcelableExtra("rongCallSession"); // 获取通讯session
        callerUserId = callSession.getCallerUserId(); // 获取呼叫者id

        initViews();
        // The listener is registered before acceptCall, so callbacks raised once the call is
        // accepted reach it.
        init();

        // The call is accepted as soon as the screen opens; the accept button later only toggles
        // the microphone.
        RongCallClient.getInstance().acceptCall(callSession.getCallId()); // 接受连接
        try { // 设置铃声
            // MediaPlayer.create returns null on failure; setLooping would then throw, the catch
            // below absorbs it, and ringtonePlayer stays null.
            ringtonePlayer = MediaPlayer.create(this, RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE)); // 获取默认铃声 Uri
            ringtonePlayer.setLooping(true);
            ringtonePlayer.start(); // 播放开启
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initViews() {
        oppositeFrame = (FrameLayout) findViewById(R.id.video_opposite_fl);
        harassText = (TextView) findViewById(R.id.video_harass_tv);//骚扰申报
        suspiciousText = (TextView) findViewById(R.id.video_suspicious_tv);//可疑申报
        riskText = (TextView) findViewById(R.id.video_risk_tv);// 风险申报
        acceptCallText = (TextView) findViewById(R.id.video_acceptCall_tv);// 接听连接
        openDoorText = (TextView) findViewById(R.id.video_opendoor_tv);// 开门
        hangUpText = (TextView) findViewById(R.id.video_hangUpCall_tv);// 挂断电话

        // All six buttons route to onClick, which tells them apart by view id.
        harassText.setOnClickListener(this);
        suspiciousText.setOnClickListener(this);
        riskText.setOnClickListener(this);
        acceptCallText.setOnClickListener(this);
        openDoorText.setOnClickListener(this);
        hangUpText.setOnClickListener(this);
    }

    public void init() {
        setCallListener(); // 设置监听器
    }

    ///////////////////////////// 监听器 /////////////////////////////

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.video_harass_tv: //骚扰申报
                reportType = "";
                showReportDialog();
                break;
            case R.id.video_suspicious_tv: //可疑申报
                reportType = "";
                showReportDialog();
                break;
            case R.id.video_risk_tv: //风险申报
                reportType = "";
                showReportDialog();
                break;
            case R.id.video_acceptCall_tv: //接听连接
                try {
                    // The first press also silences the ringtone; stop on an already stopped
                    // player is wrapped by the catch below.
                    if (ringtonePlayer != null) { // 停止响铃
                        ringtonePlayer.stop();
                    }
                    // Toggle: with audioEnabled false, a press sets it true, shows the second icon
                    // and publishes audio; the next press reverses all three.
                    if (audioEnabled) { // 关闭本地音频
                        audioEnabled = false;
                        CommonUtil.setTextViewIcon(this, acceptCallText, R.mipmap.shouye_shp_dh_ls);
                        RongCallClient.getInstance().setEnableLocalAudio(false); // 是否打开音频，打开状态下会向房间内发布音频流
                    } else { // 打开本地音频
                        audioEnabled = true;
                        CommonUtil.setTextViewIcon(this, acceptCallText, R.mipmap.shouye_shp_dh_hs);
                        RongCallClient.getInstance().setEnableLocalAudio(true); // 是否打开音频，打开状态下会向房间内发布音频流
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.video_hangUpCall_tv: //挂断电话
                try {
                    // Prefers the session from the intent and falls back to the one saved in
                    // onCallConnected.
                    if (callSession != null) {
                        RongCallClient.getInstance().hangUpCall(callSession.getCallId()); // 挂断电话
                    } else {
                        RongCallClient.getInstance().hangUpCall(remoteSession.getCallId()); // 挂断电话
                    }
                    // Only reached if hangUpCall did not throw; onDestroy issues a hang-up again.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.video_opendoor_tv: // 开门
                if (ringtonePlayer != null) { // 停止响铃
                    ringtonePlayer.stop();
                }
                // Stays empty if the call extra is not JSON or lacks "deviceid", and the request
                // is still sent.
                String deviceid = "";
                try {
                    JSONObject jsonObject = new JSONObject(callSession.getExtra());
                    deviceid = jsonObject.getString("deviceid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This device's JPush registration ID goes with the request.
                String registrationID = JPushInterface.getRegistrationID(this);
                Map<String, String> openDoorMap = new HashMap<>();
                openDoorMap.put("payloadString", "");
                openDoorMap.put("registrationid", registrationID);
                openDoorMap.put("send_type", "");
                openDoorMap.put("to_userid", callerUserId);
                openDoorMap.put("alert", "门锁已开，请您进入！");
                openDoorMap.put("unlock_type", "2");
                openDoorMap.put("deviceid", deviceid);

                // The map is passed through ApiHelper.encodeParams, and the request runs
                // asynchronously on OkHttp.
                ApiHelper.apiClient.openDoor(ApiHelper.encodeParams(openDoorMap), new Callback() {// 发送开门请求
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast(R.string.submit_error); // 提交失败
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The success toast follows any HTTP response, whatever its status, once
                        // the body has been read.
                        ApiHelper.readResponse(response);
                        // OkHttp callbacks run off the main thread, so the toast is posted to the
                        // UI thread.
                        VideoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(R.string.send_opendoor); // 开门指令已发送
                            }
                        });
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 显示申报弹出框
     */
    private void showReportDialog() {
        // Nothing is sent until the user confirms in the dialog.
        final AlarmDialog alarmDialog = new AlarmDialog(this); // 申报
        alarmDialog.show();
        alarmDialog.setOnConfirmListener(new AlarmDialog.AlarmConfirmListener() {
            @Override
            public void onConfirm() {
                // The reporting user's id comes from the locally stored user record.
                String userid = UserDao.getInstance(VideoActivity.this).queryUser().getUserId();
                String happen_v = "";
                String extraField = "";
                // Both fields default to empty; if the first getString throws, happen_v is skipped
                // as well and stays empty.
                try {
                    JSONObject jsonObject = new JSONObject(callSession.getExtra());
                    extraField = jsonObject.getString("");
                    happen_v = jsonObject.getString("happen_v");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> reportMap = new HashMap<>(); // 申报参数
                reportMap.put("userid", userid);
                reportMap.put("type", reportType);
                reportMap.put("to_userid", callerUserId);//发送到用户id
                reportMap.put("picurl", "123456789");//图片路径
                reportMap.put("happen_v", happen_v);
                reportMap.put("", extraField);
                reportMap.put("info", "");//申报信息
                reportMap.put("", "");
                reportMap.put("state", "");
                reportMap.put("", "");
                //发送申报
                ApiHelper.apiClient.sendReport(ApiHelper.encodeParams(reportMap), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast(R.string.submit_error); // 提交失败
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A reply is only read; the user gets no success feedback.
                        ApiHelper.readResponse(response);
                    }
                });
                // Dismissed right after the request is queued, without waiting for its result.
                alarmDialog.dismiss();
            }
        });
    }

    //////////////////////////////// 私有方法 ////////////////////////////////

    /**
     * 设置监听器
     */
    private void setCallListener() {
        RongCallClient.getInstance().setVoIPCallListener(new IRongCallListener() {

            @Override
            public void onCallOutgoing(RongCallSession callSession, SurfaceView localVideo) { // 拨出电话时调用
                Log.i(logTag, "");
            }

            @Override
            public void onCallConnected(RongCallSession callSession, SurfaceView oppositeRemoteVideo) { // 通话连接成功后，会被调用。
                Log.i(logTag, "");
                // Kept so that hang-up has a session to use when callSession is null.
                remoteSession = callSession;
                // Local video and audio are both off once connected, matching audioEnabled false,
                // so the first accept press turns the microphone on.
                RongCallClient.getInstance().setEnableLocalVideo(false); // 关闭本地视频
                RongCallClient.getInstance().setEnableLocalAudio(false); // 关闭本地音频
            }

            @Override
            public void onCallDisconnected(RongCallSession callSession, RongCallCommon.CallDisconnectedReason reason) { // 通话结束时，会被调用。
                Log.i(logTag, "" + reason.toString());
                // Both disconnect and error leave the call through endCall.
                endCall();
            }

            @Override
            public void onError(RongCallCommon.CallErrorCode callErrorCode) { // 通话出现错误时，会被调用。
                Log.i(logTag, "onError: \u901a\u8bdd\u8fc7\u7a0b\u4e2d\uff0c\u53d1\u751f\u5f02\u5e38\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
                endCall();
            }

            @Override
            public void onRemoteUserRinging(String userId) { // 当远端用户正在响铃时，会被调用。
                Log.i(logTag, "");
            }

            @Override
            public void onRemoteUserJoined(final String userId, RongCallCommon.CallMediaType mediaType, SurfaceView remoteVideo) { // 远端用户加入通话时调用
                Log.i(logTag, "");
                // Clearing first keeps only one remote video in the frame if the remote user joins
                // again.
                oppositeFrame.removeAllViews(); // 删除与此容器相关的所有视图
                oppositeFrame.addView(remoteVideo); // 添加远程视频
            }

            @Override
            public void onRemoteUserInvited(String userId, RongCallCommon.CallMediaType mediaType) { // 远端用户被邀请时调用
                Log.i(logTag, "");
            }

            @Override
            public void onRemoteUserLeft(String userId, RongCallCommon.CallDisconnectedReason reason) { // 远端用户离开通话时调用
                Log.i(logTag, "");
            }

            @Override
            public void onMediaTypeChanged(String userId, RongCallCommon.CallMediaType mediaType, SurfaceView video) {
                Log.i(logTag, "");
            }

            @Override
            public void onRemoteCameraDisabled(String userId, boolean disabled) { // 远端用户打开或关闭摄像头时调用
                Log.i(logTag, "");
            }
        });
    }

    /**
     * 结束通话
     */
    private void endCall() {
        // Stops the ringtone, opens the main screen and finishes; onDestroy then releases the
        // player and hangs up.
        showToast(R.string.endOfTheCall);// 通话结束
        if (ringtonePlayer != null) { // 停止响铃
            ringtonePlayer.stop();
        }
        startActivity(new Intent(this, DMTMainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The only place the player is released; the stops elsewhere leave it allocated until
        // here.
        if (ringtonePlayer != null) { // 停止响铃
            ringtonePlayer.stop();
            ringtonePlayer.release(); // 释放播放器
            ringtonePlayer = null;
        }
        // A hang-up is issued on every destroy, even when the call already ended through the
        // button or a disconnect callback.
        if (callSession != null) {
            RongCallClient.getInstance().hangUpCall(callSession.getCallId()); // 挂断电话
        } else {
            RongCallClient.getInstance().hangUpCall(remoteSession.getCallId()); // 挂断电话
        }

        // Paired with addActivity in onCreate.
        AppManager.getInstance().removeActivity(this);
    }
}
