/*
 * Holds one key holder's record as strings with no checks. keyid, mainuserid, wuyeid and
 * roomnumber can only be written, while utokid, userid, state, remark and phone also have getters.
 * A field never set reads back as null.
 */
package com.velvevan.dmt.entities;

/**
 * 钥匙的持有人
 */
public class KeyEntity {
    private String utokid;
    private String userid;
    private String keyid;
    private String mainuserid;
    private String wuyeid;
    private String state;
    private String roomnumber;
    private String remark;
    private String phone;

    public String getUtokid() { return utokid; }
    public void setUtokid(String utokid) { this.utokid = utokid; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public void setKeyid(String keyid) { this.keyid = keyid; }
    public void setMainuserid(String mainuserid) { this.mainuserid = mainuserid; }
    public void setWuyeid(String wuyeid) { this.wuyeid = wuyeid; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public void setRoomnumber(String roomnumber) { this.roomnumber = roomnumber; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
}
