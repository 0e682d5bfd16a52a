// Stand-in for the RongCloud IM SDK (io.rong.imlib), written for this project: no RongCloud server
// here. connect accepts exactly the token the stub backend's getRongToken issues.
package io.rong.imlib;

import android.content.Context;

/**
 * Connects without any server: after init, connect rebuilds the expected token from the user id
 * inside it, then calls onSuccess or onTokenIncorrect before returning. It records that id, or
 * null on a bad token, for getCurrentUserId.
 */
public class RongIMClient {

    private static Context appContext;
    private static String currentUserId; // 连接成功后的用户 id

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void connect(String token, ConnectCallback callback) {
        if (appContext == null) {
            callback.onError(ErrorCode.NOT_INIT);
            return;
        }
        String userId = userIdOf(token);
        currentUserId = userId;
        if (userId == null) {
            callback.onTokenIncorrect();
        } else {
            callback.onSuccess(userId);
        }
    }

    // token = "rc." + userid + "." + hex(("dmt-rongcloud|" + userid).hashCode())；格式不对返回 null
    private static String userIdOf(String token) {
        if (token == null || !token.startsWith("rc.")) {
            return null;
        }
        int dot = token.lastIndexOf('.');
        if (dot < 3) {
            return null;
        }
        String userId = token.substring(3, dot);
        String expected = "rc." + userId + "." + Integer.toHexString(("dmt-rongcloud|" + userId).hashCode());
        return token.equals(expected) ? userId : null;
    }

    /** For the call stand-in (io.rong.calllib): the context given to init. */
    public static Context getContext() {
        return appContext;
    }

    /** For the call stand-in: the connected user's id, null when not connected. */
    public static String getCurrentUserId() {
        return currentUserId;
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public enum ErrorCode {
        NOT_INIT("RongIMClient.init was not called");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
