package com.velvevan.dmt.entities;

/**
 * 考勤门禁：label 打卡id，extra 物业id，code 钥匙id，note 设备id
 */
public class StringHolderEntity {
    private String label;
    private String extra;
    private String code;
    private String note;

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
}
