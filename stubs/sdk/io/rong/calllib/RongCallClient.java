// Stand-in for the RongCloud call SDK (io.rong.calllib.RongCallClient), written for this project.
// One call at a time, held here; events reach the listeners at once on the calling thread. No call
// server plays the other party (a door or another resident): the "remote*" hooks below do, called
// by a test or by the start.
package io.rong.calllib;

import android.view.SurfaceView;
import android.view.View;

import java.util.List;
import java.util.UUID;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class RongCallClient {

    private static final RongCallClient instance = new RongCallClient();
    private static IRongReceivedCallListener receivedCallListener;

    private IRongCallListener callListener;
    private RongCallSession session;    // 当前通话，没有则为 null
    private boolean incoming;           // 当前通话是否为来电
    private boolean connected;          // 当前通话是否已接通
    private boolean localAudioEnabled = true;
    private SurfaceView localVideo;

    public static RongCallClient getInstance() {
        return instance;
    }

    public static void setReceivedCallListener(IRongReceivedCallListener listener) {
        receivedCallListener = listener;
    }

    public void setVoIPCallListener(IRongCallListener listener) {
        callListener = listener;
    }

    public void startCall(Conversation.ConversationType type, String targetId, List<String> userIds,
                          RongCallCommon.CallMediaType mediaType, String extra) {
        // type, userIds and mediaType are ignored, unlike RongCloud, which can place audio calls;
        // here the other party always joins as video.
        begin(new RongCallSession(UUID.randomUUID().toString(), RongIMClient.getCurrentUserId(), targetId, extra), false);
        if (callListener != null) {
            callListener.onCallOutgoing(session, localVideo);
        }
    }

    /** 接听来电 */
    public void acceptCall(String callId) {
        if (isActive(callId) && incoming && !connected) {
            connect();
        }
    }

    /** 挂断 callId 所指的当前通话 */
    public void hangUpCall(String callId) {
        if (isActive(callId)) {
            end(RongCallCommon.CallDisconnectedReason.HANGUP);
        }
    }

    public void setEnableLocalAudio(boolean enabled) {
        // Only records the flag, which begin() sets back to true; RongCloud mutes the microphone.
        localAudioEnabled = enabled;
    }

    public void setEnableLocalVideo(boolean enabled) {
        // Only shows or hides the preview view; RongCloud stops sending camera video.
        if (localVideo != null) {
            localVideo.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // ---------- hooks for tests and the start: the remote party's side ----------

    /** The remote party calls this app; the session reaches the received-call listener. Null when
     *  it cannot arrive (IM not connected, or no listener registered). */
    public RongCallSession remoteCall(String callerUserId, String extra) {
        String self = RongIMClient.getCurrentUserId();
        if (self == null || receivedCallListener == null) {
            return null;
        }
        begin(new RongCallSession(UUID.randomUUID().toString(), callerUserId, self, extra), true);
        receivedCallListener.onReceivedCall(session);
        return session;
    }

    /** The called party's phone rings (outgoing call). */
    public void remoteRinging() {
        if (session != null && !incoming && !connected && callListener != null) {
            callListener.onRemoteUserRinging(session.getTargetId());
        }
    }

    /** The called party answers (outgoing call). */
    public void remoteAccept() {
        if (session != null && !incoming && !connected) {
            connect();
        }
    }

    /** The remote party hangs up the current call. */
    public void remoteHangUp() {
        if (session != null) {
            end(RongCallCommon.CallDisconnectedReason.REMOTE_HANGUP);
        }
    }

    public RongCallSession getActiveSession() {
        return session;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isLocalAudioEnabled() {
        return localAudioEnabled;
    }

    // ---------------------------------------------------------------------------

    private boolean isActive(String callId) {
        return session != null && session.getCallId().equals(callId);
    }

    private void begin(RongCallSession newSession, boolean isIncoming) {
        session = newSession;
        incoming = isIncoming;
        connected = false;
        localAudioEnabled = true;
        localVideo = new SurfaceView(RongIMClient.getContext());
    }

    private void connect() {
        connected = true;
        if (callListener != null) {
            RongCallSession current = session;
            String remoteId = incoming ? current.getCallerUserId() : current.getTargetId();
            callListener.onCallConnected(current, localVideo);
            callListener.onRemoteUserJoined(remoteId, RongCallCommon.CallMediaType.VIDEO, new SurfaceView(RongIMClient.getContext()));
        }
    }

    // 先清空状态再通知，监听器里再次挂断不会重复通知
    private void end(RongCallCommon.CallDisconnectedReason reason) {
        RongCallSession ended = session;
        session = null;
        connected = false;
        localVideo = null;
        if (callListener != null) {
            callListener.onCallDisconnected(ended, reason);
        }
    }
}
