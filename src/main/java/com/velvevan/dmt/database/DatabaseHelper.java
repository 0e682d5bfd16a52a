/*
 * Opens one shared writable SQLite database named "TDMT" at schema version 9 and creates the user
 * and keys tables from the statements in UserSchema and KeysSchema on first open. getDatabase
 * lazily builds the helper and caches its handle in static fields, so every DAO that calls it
 * shares one connection. On any version change, onUpgrade drops both tables and recreates them
 * empty.
 */
package com.velvevan.dmt.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvevan.dmt.util.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;
    /**
     * Stays non-null after the first getDatabase call, and getDatabase tests this field rather
     * than instance.
     */
    private static SQLiteDatabase database;

    /**
     * Changing this value makes the framework call onUpgrade on the next open, which wipes both
     * tables.
     */
    private static final int VERSION=9;
    String tag="数据库★★★★★★★★★★★★★";

    private String renameKeysSql = "alter table tdmt_keys rename to _temp_tdmt_keys";
    private String createBookSql = "create table book(bookId integer primarykey,bookName text);";
    private String copyKeysSql = "insert into tdmt_keys " +
            "select *,' ',' ',' ',' ',' ',' ',' ',' ' " +
            "from _temp_tdmt_keys";
    private  String dropTempSql = "drop table _temp_tdmt_keys";

    private DatabaseHelper(Context context) {
        super(context, "TDMT", null, VERSION);
    }

    /**
     * Synchronized so that two threads making the first call cannot each build a helper.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (database == null) {
            instance = new DatabaseHelper(context);
            database = instance.getWritableDatabase();
        }
        return database;
    }

    @Override
    public void close(){
        // Requires getDatabase to have run first, because database is null until then.
        database.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(UserSchema.createUserTableSql);
        db.execSQL(KeysSchema.createKeysTableSql);
        Logger.debug(tag,"重新创建数据库表");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Logger.debug(tag,"66666666666666666666666"+"数据库升级,老的版本号="+oldVersion+",新的版本号="+newVersion);

        // Tables are dropped rather than migrated, so all user and key rows are lost on upgrade
        // and must be written again through the DAOs.
        db.execSQL("drop table tdmt_user");
        db.execSQL("drop table tdmt_keys");
        db.execSQL(UserSchema.createUserTableSql);
        db.execSQL(KeysSchema.createKeysTableSql);
    }
}
