/*
 * Holds a key that can be applied for, with the holder's name, phone and address beside the key's
 * property, floor and room fields. It is Serializable, and with no serialVersionUID declared, the
 * id is computed from the fields, so changing them breaks reading copies serialized before.
 * utokid, remark and state can only be written; the rest have getters. A field never set reads
 * back as null.
 */
package com.velvevan.dmt.entities;

import java.io.Serializable;

/**
 * 可申请的钥匙
 */
public class KeyInfo implements Serializable {
    private String utokid;
    private String keyid;
    private String mainuserid;
    private String wuyeid;
    private String roomnumber;
    private String floornumber;
    private String remark;
    private String phone;
    private String name;
    private String address;
    private String state;

    public void setUtokid(String utokid) { this.utokid = utokid; }
    public String getKeyid() { return keyid; }
    public void setKeyid(String keyid) { this.keyid = keyid; }
    public String getMainuserid() { return mainuserid; }
    public void setMainuserid(String mainuserid) { this.mainuserid = mainuserid; }
    public String getWuyeid() { return wuyeid; }
    public void setWuyeid(String wuyeid) { this.wuyeid = wuyeid; }
    public String getRoomnumber() { return roomnumber; }
    public void setRoomnumber(String roomnumber) { this.roomnumber = roomnumber; }
    public String getFloornumber() { return floornumber; }
    public void setFloornumber(String floornumber) { this.floornumber = floornumber; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public void setState(String state) { this.state = state; }
}
