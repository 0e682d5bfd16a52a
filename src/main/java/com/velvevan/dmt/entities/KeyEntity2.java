/*
 * Mirrors one row of the local key table as strings. KeySyncer fills every field except id and
 * ismainuser from one server row and passes the object to KeysDao.addKey. Values are copied as
 * they arrive: a column missing from the server row is stored as an empty string, because
 * KeySyncer reads it with optString, while the two fields it never sets stay null. Nothing here
 * converts or checks values, so every numeric or flag field needs parsing wherever it is used.
 */
package com.velvevan.dmt.entities;

/**
 * 钥匙（tdmt_keys 一行）
 */
public class KeyEntity2 {
    /**
     * The only field with no getter, and the sync never sets it.
     */
    private String id;
    private String utokid;
    private String keyid;
    /**
     * Write-only here and not filled by the sync, so synced keys leave it null.
     */
    private String ismainuser;
    private String wuyeid;
    private String state;
    private String remark;
    private String floornumber;
    private String title;
    private String info;
    /**
     * Kept as text together with y; any numeric use must parse them, and the empty string stored
     * for a missing column does not parse as a number.
     */
    private String x;
    private String y;
    private String address;
    private String deviceid;
    private String danyuanhao;
    private String userid;
    private String keycount;
    private String ctime;
    private String roomnumber;
    private String password;
    /**
     * pwchange and addsubkey are stored as the server sent them, and nothing in this class gives
     * their values meaning.
     */
    private String pwchange;
    private String addsubkey;
    /**
     * A number kept as text; comparing it with BleDevice.getRssi, which returns an int, needs a
     * parse first, and an empty value has to be handled before that.
     */
    private String rssi;
    /**
     * reserved1 through reserved6 are carried through unchanged; this class gives them no meaning.
     */
    private String reserved1;
    private String reserved2;
    private String reserved3;
    private String reserved4;
    private String reserved5;
    private String reserved6;

    public void setId(String id) { this.id = id; }
    public String getUtokid() { return utokid; }
    public void setUtokid(String utokid) { this.utokid = utokid; }
    public String getKeyid() { return keyid; }
    public void setKeyid(String keyid) { this.keyid = keyid; }
    public void setIsmainuser(String ismainuser) { this.ismainuser = ismainuser; }
    public String getWuyeid() { return wuyeid; }
    public void setWuyeid(String wuyeid) { this.wuyeid = wuyeid; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getFloornumber() { return floornumber; }
    public void setFloornumber(String floornumber) { this.floornumber = floornumber; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public String getX() { return x; }
    public void setX(String x) { this.x = x; }
    public String getY() { return y; }
    public void setY(String y) { this.y = y; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getDeviceid() { return deviceid; }
    public void setDeviceid(String deviceid) { this.deviceid = deviceid; }
    public String getDanyuanhao() { return danyuanhao; }
    public void setDanyuanhao(String danyuanhao) { this.danyuanhao = danyuanhao; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getKeycount() { return keycount; }
    public void setKeycount(String keycount) { this.keycount = keycount; }
    public String getCtime() { return ctime; }
    public void setCtime(String ctime) { this.ctime = ctime; }
    public String getRoomnumber() { return roomnumber; }
    public void setRoomnumber(String roomnumber) { this.roomnumber = roomnumber; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getPwchange() { return pwchange; }
    public void setPwchange(String pwchange) { this.pwchange = pwchange; }
    public String getAddsubkey() { return addsubkey; }
    public void setAddsubkey(String addsubkey) { this.addsubkey = addsubkey; }
    public String getRssi() { return rssi; }
    public void setRssi(String rssi) { this.rssi = rssi; }
    public String getReserved1() { return reserved1; }
    public void setReserved1(String reserved1) { this.reserved1 = reserved1; }
    public String getReserved2() { return reserved2; }
    public void setReserved2(String reserved2) { this.reserved2 = reserved2; }
    public String getReserved3() { return reserved3; }
    public void setReserved3(String reserved3) { this.reserved3 = reserved3; }
    public String getReserved4() { return reserved4; }
    public void setReserved4(String reserved4) { this.reserved4 = reserved4; }
    public String getReserved5() { return reserved5; }
    public void setReserved5(String reserved5) { this.reserved5 = reserved5; }
    public String getReserved6() { return reserved6; }
    public void setReserved6(String reserved6) { this.reserved6 = reserved6; }
}
