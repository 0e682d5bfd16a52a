// Stand-in for the RongCloud call SDK's common types (io.rong.calllib), written for this project.
package io.rong.calllib;

public class RongCallCommon {

    public enum CallMediaType {
        /**
         * No AUDIO, unlike RongCloud's enum.
         */
        VIDEO
    }

    public enum CallDisconnectedReason {
        HANGUP,        // 本端挂断
        REMOTE_HANGUP  // 对端挂断
    }

    // 替身里没有会出错的媒体引擎，故无取值
    public enum CallErrorCode {
    }
}
