/*
 * Holds one callable room: its title, floor and room number linked to user, property, key and door
 * device ids. Every field is a plain string with a getter and a setter and no validation, so unset
 * fields read back as null. Being Serializable, it can be passed through Java serialization.
 */
package com.velvevan.dmt.entities;

import java.io.Serializable;

/**
 * 呼叫的房间
 */
public class RoomEntity implements Serializable {
    private String title;
    private String floornumber;
    private String roomnumber;
    private String userid;
    private String wuyeid;
    private String keyid;
    private String deviceid;
    private String state;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getFloornumber() { return floornumber; }
    public void setFloornumber(String floornumber) { this.floornumber = floornumber; }
    public String getRoomnumber() { return roomnumber; }
    public void setRoomnumber(String roomnumber) { this.roomnumber = roomnumber; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getWuyeid() { return wuyeid; }
    public void setWuyeid(String wuyeid) { this.wuyeid = wuyeid; }
    public String getKeyid() { return keyid; }
    public void setKeyid(String keyid) { this.keyid = keyid; }
    public String getDeviceid() { return deviceid; }
    public void setDeviceid(String deviceid) { this.deviceid = deviceid; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
}
