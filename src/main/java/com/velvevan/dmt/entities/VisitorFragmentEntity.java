package com.velvevan.dmt.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 访客（通话记录）：picture 门禁位置，id 呼叫时间(ms)，sex 状态("1"已接听)，wuyeId 呼叫方id，
 * nickname 开始时间(ms)，videoIntercomCount 结束时间(ms)
 */
public class VisitorFragmentEntity implements Parcelable {
    private String picture;
    private String id;
    private String sex;
    private String wuyeId;
    private String nickname;
    private String videoIntercomCount;

    public VisitorFragmentEntity() {
    }

    protected VisitorFragmentEntity(Parcel in) {
        picture = in.readString();
        id = in.readString();
        sex = in.readString();
        wuyeId = in.readString();
        nickname = in.readString();
        videoIntercomCount = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picture);
        dest.writeString(id);
        dest.writeString(sex);
        dest.writeString(wuyeId);
        dest.writeString(nickname);
        dest.writeString(videoIntercomCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VisitorFragmentEntity> CREATOR = new Creator<VisitorFragmentEntity>() {
        @Override
        public VisitorFragmentEntity createFromParcel(Parcel in) {
            return new VisitorFragmentEntity(in);
        }

        @Override
        public VisitorFragmentEntity[] newArray(int size) {
            return new VisitorFragmentEntity[size];
        }
    };

    public String getPicture() { return picture; }
    public void setPicture(String picture) { this.picture = picture; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getWuyeId() { return wuyeId; }
    public void setWuyeId(String wuyeId) { this.wuyeId = wuyeId; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getVideoIntercomCount() { return videoIntercomCount; }
    public void setVideoIntercomCount(String videoIntercomCount) { this.videoIntercomCount = videoIntercomCount; }
}
