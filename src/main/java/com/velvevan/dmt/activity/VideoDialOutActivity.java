/*
 * Places an outgoing video call to the resident picked on the room list and closes itself when the
 * call ends. onCreate reads the RoomEntity passed under "SelecteRoomNumEntity" and registers the
 * call listener. It then starts a private video call whose extra JSON carries the device id, a
 * title-floor-room label and wuyeid. The listener callbacks drive all later state: onCallOutgoing
 * keeps the call id and shows the local camera, ringing or joining cancels the ten-second timeout
 * timer, and disconnect uploads a record built from callState, startTime and endTime before
 * finishing. If the timer expires first, a timeout notification request is sent for the callee.
 */
package com.velvevan.dmt.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velvevan.dmt.R;
import com.velvevan.dmt.entities.RoomEntity;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.util.TimeUtils;
import com.velvevan.dmt.util.api.ApiHelper;
import com.velvevan.dmt.database.UserDao;

import io.rong.calllib.IRongCallListener;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;
import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class VideoDialOutActivity extends BaseActivity {

    String TAG = "VideoDialOutActivity。。。";

    private TextView hintTextView;
    private TextView hangUpTextView;
    private FrameLayout videoContainer;

    /**
     * Room chosen on the previous screen; it supplies the peer user id, keyid, wuyeid and the
     * label parts used in both the call extra and the uploaded record.
     */
    private RoomEntity roomEntity;
    private String peerUserId = "";
    /**
     * Filled from the session in onCallOutgoing and empty until then; both the hang-up button and
     * onDestroy pass it to hangUpCall.
     */
    private String callId = "";
    /**
     * Sent as the record's state field; onCallConnected and onRemoteUserJoined set it to "1" and
     * nothing sets it back.
     */
    private String callState = "0"; // 0表示未接听，1表示已接听
    /**
     * startTime is first set when the call goes out and overwritten on connect, so an answered
     * call reports the connect time and an unanswered one the dial time; endTime is set in
     * onCallDisconnected.
     */
    private String startTime = "";
    private String endTime = "";

    // 拨出后 10 秒内被叫端未振铃，则发送推送通知
    CountDownTimer timeoutTimer = new CountDownTimer(10000, 1000) {
        public void onTick(long millisUntilFinished) {
        }
        // Runs only if no cancel() reached the timer within 10 s of start(). It sends this
        // device's JPush registration id, the callee's user id and the room keyid to
        // notifyCallTimeout; failures are ignored and the reply is only read.
        public void onFinish() {
            String registrationid = JPushInterface.getRegistrationID(VideoDialOutActivity.this);
            Map<String, String> params = new HashMap<>();
            params.put("from_registrationid", registrationid);
            params.put("to_userid", peerUserId);
            params.put("keyid", roomEntity.getKeyid());
            ApiHelper.apiClient.notifyCallTimeout(ApiHelper.encodeParams(params), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ApiHelper.readResponse(response);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration with AppManager is paired with removeActivity in onDestroy.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_video_dial_out);
        // Must be non-null: onCreate and every callback below dereference roomEntity without a
        // check.
        roomEntity = (RoomEntity) getIntent().getSerializableExtra("SelecteRoomNumEntity");
        initViews();
        initData();
        // The listener is set before startCall is issued, so it is in place before any callback
        // for this call can fire.
        setCallListener();

        List<String> userIds = new ArrayList<>();
        peerUserId = roomEntity.getUserid();
        String deviceId = roomEntity.getDeviceid();
        String wuyeId = roomEntity.getWuyeid();
        userIds.add(peerUserId);

        // Label joins title, floor and room with dashes, e.g. title "A", floor "3", room "302"
        // gives "A-3-302".
        StringBuffer appendBuffer = new StringBuffer();
        appendBuffer.append(roomEntity.getTitle()).append("-").append(roomEntity.getFloornumber()).append("-")
                .append(roomEntity.getRoomnumber());
        Map<String, String> map = new HashMap<>();
        map.put("deviceid", deviceId);
        map.put("happen_v", appendBuffer.toString());
        map.put("wuyeid", wuyeId);
        // The three keys become one JSON object passed as the extra argument of startCall.
        String extra = new JSONObject(map).toString();
        RongCallClient.getInstance().startCall(Conversation.ConversationType.PRIVATE, peerUserId, userIds, RongCallCommon.CallMediaType.VIDEO, extra);

    }

    public void initViews() {
        hintTextView = (TextView) findViewById(R.id.video_dialout_hint_tv);
        videoContainer = (FrameLayout) findViewById(R.id.video_dialout_fl);
        hangUpTextView = (TextView) findViewById(R.id.video_dialout_hangUpCall_tv);
        // Clicks on the hang-up view are routed to onClick below.
        hangUpTextView.setOnClickListener(this);
    }

    public void initData() {
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // After hangUpCall, finish() leads to onDestroy, which calls hangUpCall again with the
            // same callId.
            case R.id.video_dialout_hangUpCall_tv:       //挂断等于拒接
                RongCallClient.getInstance().hangUpCall(callId);
                finish();
                break;
        }
    }

    private void setCallListener() {
        RongCallClient.getInstance().setVoIPCallListener(new IRongCallListener() {

            @Override
            public void onCallOutgoing(RongCallSession callSession, SurfaceView localView) {      //主叫
                Log.i(TAG, "onCallOutgoing: \u7535\u8bdd\u5df2\u62e8\u51fa\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
                startTime = TimeUtils.formatDateTime(String.valueOf(System.currentTimeMillis()));
                callId = callSession.getCallId();

                hintTextView.setText(R.string.video_dialout_state1);
                videoContainer.removeAllViews();
                videoContainer.addView(localView);

                // The timer is nulled once ringing, joining or disconnect cancels it, so this
                // check keeps a late callback from restarting or touching it.
                if (timeoutTimer != null) {
                    timeoutTimer.start();
                }
            }

            @Override
            public void onCallConnected(RongCallSession callSession, SurfaceView localView) {
                Log.i(TAG, "onCallConnected: \u5df2\u5efa\u7acb\u901a\u8bdd\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
                // Marks the call answered and restarts startTime, so the recorded start is the
                // moment of connection.
                callState = "1";
                hintTextView.setText(R.string.video_dialout_state2);
                startTime = TimeUtils.formatDateTime(String.valueOf(System.currentTimeMillis()));

            }

            @Override
            public void onCallDisconnected(RongCallSession callSession, RongCallCommon.CallDisconnectedReason reason) {
                Log.i(TAG, "onCallDisconnected: \u6302\u65ad\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002" + reason.toString());
                showToast(R.string.endOfTheCall);

                // Cancelled first so no timeout request can go out after the call has already
                // ended.
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    // Nulling makes later checks skip the timer, including the one in onDestroy.
                    timeoutTimer = null;
                }
                endTime = TimeUtils.formatDateTime(String.valueOf(System.currentTimeMillis()));

                // 双方通话结束后记录信息上传到数据库
                StringBuffer appendBuffer = new StringBuffer();

                String title = roomEntity.getTitle();
                String floornumber = roomEntity.getFloornumber();
                String roomnumber = roomEntity.getRoomnumber();
                appendBuffer.append(title).append("-").append(floornumber).append("-")
                        .append(roomnumber);

                // The local user becomes visitoruserid and the peer becomes userid in the record.
                String userId = UserDao.getInstance(VideoDialOutActivity.this).queryUser().getUserId();

                Map<String, String> map = new HashMap<>();
                map.put("visitoruserid", userId);
                map.put("userid", peerUserId);
                map.put("state", callState);
                map.put("picurl", "123456789");
                map.put("intertime", startTime);
                map.put("endtime", endTime);
                map.put("wuyeid", roomEntity.getWuyeid());
                map.put("ktitlefloorroom_v", appendBuffer.toString());
                // The JSON string is only logged; the upload sends the same map through
                // encodeParams.
                String record = new JSONObject(map).toString();
                Log.i(TAG, "onCallDisconnected: 上传记录：" + record);

                ApiHelper.apiClient.uploadCallRecord(ApiHelper.encodeParams(map), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ApiHelper.readResponse(response);
                    }
                });

                // The activity finishes right after the upload is queued, without waiting for its
                // reply.
                finish();
            }

            @Override
            public void onRemoteUserRinging(String userId) {
                Log.i(TAG, "onRemoteUserRinging: \u88ab\u53eb\u7aef\u6b63\u5728\u632f\u94c3\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
                // Ringing means the callee was reached, so the timeout request is no longer
                // needed.
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
            }

            @Override
            public void onRemoteUserJoined(String s, RongCallCommon.CallMediaType callMediaType, SurfaceView surfaceView) {
                Log.i(TAG, "onRemoteUserJoined: \u88ab\u53eb\u7aef\u52a0\u5165\u901a\u8bdd\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
                // A joining callee also counts as answered, even if onCallConnected has not run.
                callState = "1";
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
            }

            @Override
            public void onRemoteUserInvited(String s, RongCallCommon.CallMediaType callMediaType) {
                Log.i(TAG, "onRemoteUserInvited: \u901a\u8bdd\u4e2d\u7684\u67d0\u4e00\u4e2a\u53c2\u4e0e\u8005\uff0c\u9080\u8bf7\u597d\u53cb\u52a0\u5165\u901a\u8bdd\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
            }

            @Override
            public void onRemoteUserLeft(String s, RongCallCommon.CallDisconnectedReason callDisconnectedReason) {
                Log.i(TAG, "onRemoteUserLeft: \u901a\u8bdd\u4e2d\u7684\u8fdc\u7aef\u53c2\u4e0e\u8005\u79bb\u5f00\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
            }

            @Override
            public void onMediaTypeChanged(String s, RongCallCommon.CallMediaType callMediaType, SurfaceView surfaceView) {
                Log.i(TAG, "onMediaTypeChanged: \u5f53\u901a\u8bdd\u4e2d\u7684\u67d0\u4e00\u4e2a\u53c2\u4e0e\u8005\u5207\u6362\u901a\u8bdd\u7c7b\u578b\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
            }

            @Override
            public void onError(RongCallCommon.CallErrorCode callErrorCode) {
                Log.i(TAG, "onError: \u901a\u8bdd\u8fc7\u7a0b\u4e2d\uff0c\u53d1\u751f\u5f02\u5e38\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");

                // An error closes the screen without uploading a record; onDestroy then hangs up
                // callId.
                finish();
            }

            @Override
            public void onRemoteCameraDisabled(String s, boolean b) {
                Log.i(TAG, "onRemoteCameraDisabled: \u8fdc\u7aef\u53c2\u4e0e\u8005 camera \u72b6\u6001\u53d1\u751f\u53d8\u5316\u65f6\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving before any callback cancelled the timer, so onFinish cannot fire after
        // destruction.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        // Ends the call recorded by onCallOutgoing whenever the screen goes away, whatever path
        // closed it.
        RongCallClient.getInstance().hangUpCall(callId);
        AppManager.getInstance().removeActivity(this);
    }
}
