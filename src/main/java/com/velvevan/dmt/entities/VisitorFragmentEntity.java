/*
 * Carries one intercom call record between Android components as a Parcelable. writeToParcel
 * writes the six strings in a fixed order, and the Parcel constructor reads them back in the same
 * order. CREATOR lets the framework rebuild single instances and arrays. The times are millisecond
 * values kept as strings, so any time arithmetic needs a parse first.
 */
package com.velvevan.dmt.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 访客（通话记录）：location 门禁位置，callTime 呼叫时间(ms)，state 状态("1"已接听)，callerId 呼叫方id，
 * startTime 开始时间(ms)，endTime 结束时间(ms)
 */
public class VisitorFragmentEntity implements Parcelable {
    private String location;
    private String callTime;
    private String state;
    private String callerId;
    private String startTime;
    private String endTime;

    /**
     * Lets a record be built empty and filled through setters, since the Parcel constructor is
     * protected and needs a Parcel.
     */
    public VisitorFragmentEntity() {
    }

    protected VisitorFragmentEntity(Parcel in) {
        // The reads must match writeToParcel exactly; adding a field means adding it at the same
        // position in both, or every later value lands in the wrong field.
        location = in.readString();
        callTime = in.readString();
        state = in.readString();
        callerId = in.readString();
        startTime = in.readString();
        endTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(location);
        dest.writeString(callTime);
        dest.writeString(state);
        dest.writeString(callerId);
        dest.writeString(startTime);
        dest.writeString(endTime);
    }

    @Override
    public int describeContents() {
        // Zero declares that the flattened record holds no file descriptors.
        return 0;
    }

    public static final Creator<VisitorFragmentEntity> CREATOR = new Creator<VisitorFragmentEntity>() {
        @Override
        public VisitorFragmentEntity createFromParcel(Parcel in) {
            return new VisitorFragmentEntity(in);
        }

        @Override
        public VisitorFragmentEntity[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the framework then fills.
            return new VisitorFragmentEntity[size];
        }
    };

    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getCallTime() { return callTime; }
    public void setCallTime(String callTime) { this.callTime = callTime; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getCallerId() { return callerId; }
    public void setCallerId(String callerId) { this.callerId = callerId; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
}
