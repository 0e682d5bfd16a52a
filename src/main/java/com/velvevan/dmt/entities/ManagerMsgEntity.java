/*
 * Adds a write-only info string to the owner notice record.
 */
package com.velvevan.dmt.entities;

/**
 * 物业消息：与业主通知同一记录，多一项 info
 */
public class ManagerMsgEntity extends InformEntity {
    private String info;

    public void setInfo(String info) { this.info = info; }
}
