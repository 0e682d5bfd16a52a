/*
 * Holds the CREATE TABLE statement for tdmt_keys, used by DatabaseHelper.onCreate and onUpgrade.
 * It defines 29 columns, _id followed by 28 TEXT columns, and KeysDao.queryAllKeys reads them by
 * index in this order.
 */
package com.velvevan.dmt.database;

public interface KeysSchema {
    /**
     * _id as INTEGER PRIMARY KEY aliases SQLite's rowid, so inserts that omit it get an id
     * assigned automatically.
     */
    String createKeysTableSql = "CREATE TABLE IF NOT EXISTS "
            + "tdmt_keys" + "("
            + "_id" + " INTEGER PRIMARY KEY,"
            + "utokid" + " TEXT,"
            + "keyid" + " TEXT,"
            + "ismainuser" + " TEXT,"
            + "wuyeid" + " TEXT,"
            + "state" + " TEXT,"
            + "remark" + " TEXT,"
            + "floornumber" + " TEXT,"
            + "title" + " TEXT,"
            + "info" + " TEXT,"
            + "x" + " TEXT,"
            + "y" + " TEXT,"
            + "address" + " TEXT,"
            + "deviceid" + " TEXT,"
            + "danyuanhao" + " TEXT,"
            + "userid" + " TEXT,"
            + "keycount" + " TEXT,"
            + "ctime" + " TEXT,"
            + "roomnumber" + " TEXT,"
            + "password" + " TEXT,"
            + "pwchange" + " TEXT,"
            + "addsubkey" + " TEXT,"
            + "rssi" + " TEXT,"
            + "reserved1" + " TEXT,"
            + "reserved2" + " TEXT,"
            + "reserved3" + " TEXT,"
            + "reserved4" + " TEXT,"
            + "reserved5" + " TEXT,"
            + "reserved6" + " TEXT"
            + ");";
}
