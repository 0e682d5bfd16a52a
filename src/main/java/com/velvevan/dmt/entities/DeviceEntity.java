/*
 * Holds a door device record as strings with no checks. Only title and deviceid can be read back;
 * wuyeid, address, password and danyuanhao can only be written through this class.
 */
package com.velvevan.dmt.entities;

/**
 * 门禁设备
 */
public class DeviceEntity {
    private String title;
    private String wuyeid;
    private String address;
    private String password;
    private String deviceid;
    private String danyuanhao;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setWuyeid(String wuyeid) { this.wuyeid = wuyeid; }
    public void setAddress(String address) { this.address = address; }
    public void setPassword(String password) { this.password = password; }
    public String getDeviceid() { return deviceid; }
    public void setDeviceid(String deviceid) { this.deviceid = deviceid; }
    public void setDanyuanhao(String danyuanhao) { this.danyuanhao = danyuanhao; }
}
