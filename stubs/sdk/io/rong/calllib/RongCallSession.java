// Stand-in for the RongCloud call SDK's call session (io.rong.calllib), written for this project.
package io.rong.calllib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a call's id, caller, target and extra string, and passes them through a Parcel in a fixed
 * write order that createFromParcel reads back field for field.
 */
public class RongCallSession implements Parcelable {

    private final String callId;
    private final String callerUserId;
    private final String targetId;
    private final String extra;

    RongCallSession(String callId, String callerUserId, String targetId, String extra) {
        this.callId = callId;
        this.callerUserId = callerUserId;
        this.targetId = targetId;
        this.extra = extra;
    }

    public String getCallId() {
        return callId;
    }

    public String getCallerUserId() {
        return callerUserId;
    }

    /** The called party's user id (tests read it). */
    public String getTargetId() {
        return targetId;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "RongCallSession{callId=" + callId + ", caller=" + callerUserId + ", target=" + targetId + ", extra=" + extra + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callId);
        dest.writeString(callerUserId);
        dest.writeString(targetId);
        dest.writeString(extra);
    }

    public static final Creator<RongCallSession> CREATOR = new Creator<RongCallSession>() {
        @Override
        public RongCallSession createFromParcel(Parcel in) {
            return new RongCallSession(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public RongCallSession[] newArray(int size) {
            return new RongCallSession[size];
        }
    };
}
