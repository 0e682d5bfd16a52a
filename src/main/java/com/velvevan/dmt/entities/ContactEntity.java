/*
 * Holds one attendance day as plain strings: the scheduled time, the punch and the status for
 * starting work and for leaving, plus the date. Values are kept exactly as set with no parsing or
 * checks, and a field never set reads back as null.
 */
package com.velvevan.dmt.entities;

/**
 * 考勤的一天：officeTime 上班时间，officePunch 上班打卡，officeStatus 上班状态，closingTime 下班时间，closingPunch 下班打卡，closingStatus 下班状态，day 日期
 */
public class ContactEntity {
    private String officeTime;
    private String officePunch;
    private String officeStatus;
    private String closingTime;
    private String closingPunch;
    private String closingStatus;
    private String day;

    public String getOfficeTime() { return officeTime; }
    public void setOfficeTime(String officeTime) { this.officeTime = officeTime; }
    public String getOfficePunch() { return officePunch; }
    public void setOfficePunch(String officePunch) { this.officePunch = officePunch; }
    public String getOfficeStatus() { return officeStatus; }
    public void setOfficeStatus(String officeStatus) { this.officeStatus = officeStatus; }
    public String getClosingTime() { return closingTime; }
    public void setClosingTime(String closingTime) { this.closingTime = closingTime; }
    public String getClosingPunch() { return closingPunch; }
    public void setClosingPunch(String closingPunch) { this.closingPunch = closingPunch; }
    public String getClosingStatus() { return closingStatus; }
    public void setClosingStatus(String closingStatus) { this.closingStatus = closingStatus; }
    /**
     * day has a setter but no getter, so it can be written but not read back through this class.
     */
    public void setDay(String day) { this.day = day; }
}
