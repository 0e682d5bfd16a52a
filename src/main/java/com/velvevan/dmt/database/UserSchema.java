/*
 * Defines SQL for tdmt_user: a create statement used by DatabaseHelper, with _id followed by 15
 * TEXT columns whose order UserDao.queryUser reads by index, and a drop statement.
 */
package com.velvevan.dmt.database;


public interface UserSchema {
    String createUserTableSql = "CREATE TABLE IF NOT EXISTS "
            + "tdmt_user" + "("
            + "_id" + " INTEGER PRIMARY KEY,"
            + "userid" + " TEXT,"
            + "nickname" + " TEXT,"
            + "phone" + " TEXT,"
            + "sex" + " TEXT,"
            + "autounlock" + " TEXT,"
            + "iswork" + " TEXT,"
            + "wuyeid" + " TEXT,"
            + "name" + " TEXT,"
            + "picture" + " TEXT,"
            + "videointercomcount" + " TEXT,"
            + "reserved1" + " TEXT,"
            + "reserved2" + " TEXT,"
            + "reserved3" + " TEXT,"
            + "reserved4" + " TEXT,"
            + "reserved5" + " TEXT"
            + ");";



    /**
     * String.format inserts the table name once, when the interface is initialized. IF EXISTS
     * makes the drop do nothing when the table is absent.
     */
    String dropUserTableSql = String.format(
            "DROP TABLE IF EXISTS %s;",
            "tdmt_user"
    );
}
