package com.velvevan.dmt.entities;

/**
 * 考勤的一天：name 上班时间，phone 上班打卡，company 上班状态，address 下班时间，email 下班打卡，title 下班状态，remark 日期
 */
public class ContactEntity {
    private String name;
    private String phone;
    private String company;
    private String address;
    private String email;
    private String title;
    private String remark;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setRemark(String remark) { this.remark = remark; }
}
