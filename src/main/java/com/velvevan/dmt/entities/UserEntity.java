/*
 * Mirrors one row of the local user table; every field is a string with a getter and a setter, and
 * nothing is validated. KeySyncer reads this record through UserDao.queryUser and sends getUserId
 * as the userid parameter, so userId, not id, is the value the key query uses. A field never set
 * reads back as null.
 */
package com.velvevan.dmt.entities;

/**
 * 用户（tdmt_user 一行）
 */
public class UserEntity {
    /**
     * A separate value from userId; the key sync does not read it.
     */
    private String id;
    private String userId;
    private String nickname;
    private String phone;
    private String sex;
    /**
     * A flag kept as text, as is isWork below; nothing in this class defines which values turn it
     * on.
     */
    private String autoUnlock;
    private String isWork;
    private String wuyeId;
    private String name;
    private String picture;
    /**
     * A count stored as a string, so arithmetic needs a parse and must cope with null when the
     * field was never set.
     */
    private String videoIntercomCount;
    /**
     * reserved1 through reserved5 are spare columns carried through unchanged, with no meaning
     * given here.
     */
    private String reserved1;
    private String reserved2;
    private String reserved3;
    private String reserved4;
    private String reserved5;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getAutoUnlock() { return autoUnlock; }
    public void setAutoUnlock(String autoUnlock) { this.autoUnlock = autoUnlock; }
    public String getIsWork() { return isWork; }
    public void setIsWork(String isWork) { this.isWork = isWork; }
    public String getWuyeId() { return wuyeId; }
    public void setWuyeId(String wuyeId) { this.wuyeId = wuyeId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPicture() { return picture; }
    public void setPicture(String picture) { this.picture = picture; }
    public String getVideoIntercomCount() { return videoIntercomCount; }
    public void setVideoIntercomCount(String videoIntercomCount) { this.videoIntercomCount = videoIntercomCount; }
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
}
