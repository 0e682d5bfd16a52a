package com.velvevan.dmt.entities;

import java.io.Serializable;

/**
 * 物业消息
 */
public class ManagerMsgEntity implements Serializable {
    private String id;
    private String userid;
    private String type;
    private String wuyeid;
    private String ctime;
    private String info;
    private String bak;
    private String state;
    private String vid;
    private String picurl;
    private String to_userid;
    private String happen_v;
    private String name;
    private String phone;

    public void setId(String id) { this.id = id; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public void setWuyeid(String wuyeid) { this.wuyeid = wuyeid; }
    public String getCtime() { return ctime; }
    public void setCtime(String ctime) { this.ctime = ctime; }
    public void setInfo(String info) { this.info = info; }
    public void setBak(String bak) { this.bak = bak; }
    public void setState(String state) { this.state = state; }
    public void setVid(String vid) { this.vid = vid; }
    public String getPicurl() { return picurl; }
    public void setPicurl(String picurl) { this.picurl = picurl; }
    public void setTo_userid(String to_userid) { this.to_userid = to_userid; }
    public String getHappen_v() { return happen_v; }
    public void setHappen_v(String happen_v) { this.happen_v = happen_v; }
    public void setName(String name) { this.name = name; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
}
