/*
 * Holds the four id strings of an attendance door, each with a getter and a setter and no checks.
 * Nothing ties the ids together beyond being stored side by side.
 */
package com.velvevan.dmt.entities;

/**
 * 考勤门禁：dakaId 打卡id，wuyeId 物业id，keyId 钥匙id，deviceId 设备id
 */
public class StringHolderEntity {
    private String dakaId;
    private String wuyeId;
    private String keyId;
    private String deviceId;

    public String getDakaId() { return dakaId; }
    public void setDakaId(String dakaId) { this.dakaId = dakaId; }
    public String getWuyeId() { return wuyeId; }
    public void setWuyeId(String wuyeId) { this.wuyeId = wuyeId; }
    public String getKeyId() { return keyId; }
    public void setKeyId(String keyId) { this.keyId = keyId; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
}
