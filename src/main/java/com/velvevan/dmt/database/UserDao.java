/*
 * Stores a user profile in tdmt_user through the handle shared by DatabaseHelper.getDatabase,
 * using one lazily created instance. addUser inserts the non-null fields of a UserEntity.
 * queryUser reads every row by column position but returns only the first, or null when the table
 * is empty. updateUserField gets the _id of that first row from queryUser and updates one of its
 * columns, and deleteAll clears the table.
 */
package com.velvevan.dmt.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvevan.dmt.entities.UserEntity;
import com.velvevan.dmt.util.Logger;

import java.util.ArrayList;
import java.util.List;


public class UserDao implements UserSchema{

    private final SQLiteDatabase database;
    private static UserDao instance;
    String tag="UserInfoDao★★★★★★★★★★★★";
    private UserDao(Context context) {
        database = DatabaseHelper.getDatabase(context);
    }

    /**
     * Only the first call's Context is used; later calls return the cached instance.
     */
    public static UserDao getInstance(Context context) {
        if (instance == null) {
            instance = new UserDao(context);
        }
        return instance;
    }

    /**
     * Returns the number of rows deleted. If an exception occurs, the stack trace is printed and 0
     * is returned.
     */
    public int deleteAll() {
        int result=0;
        try {
            result = database.delete("tdmt_user",null,null);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the new row id, or -1 when entity is null or the insert fails. Unlike addKey, it
     * does not re-read the table afterwards.
     */
    public long addUser(UserEntity entity) {
        long result = -1;
        if (entity == null) {
            Logger.debug(tag,"addData: entity为空。。。。。。。。。。。。。。。。。。。");
            return result;
        } else {
            // Null getters are skipped, so those columns stay NULL. Keys are the lower-case column
            // names from UserSchema, so getAutoUnlock writes autounlock.
            ContentValues values = new ContentValues();
            if (entity.getUserId() != null) 	values.put("userid", entity.getUserId());
            if (entity.getNickname() != null) 	values.put("nickname", entity.getNickname());
            if (entity.getPhone() != null) 	values.put("phone", entity.getPhone());
            if (entity.getSex() != null) 	values.put("sex", entity.getSex());
            if (entity.getAutoUnlock() != null) 	values.put("autounlock", entity.getAutoUnlock());
            if (entity.getIsWork() != null) 	values.put("iswork", entity.getIsWork());
            if (entity.getWuyeId() != null) 	values.put("wuyeid", entity.getWuyeId());
            if (entity.getName() != null) 	values.put("name", entity.getName());
            if (entity.getPicture() != null) 	values.put("picture", entity.getPicture());
            if (entity.getVideoIntercomCount() != null) 	values.put("videointercomcount", entity.getVideoIntercomCount());
            if (entity.getReserved1() != null) 	values.put("reserved1", entity.getReserved1());
            if (entity.getReserved2() != null) 	values.put("reserved2", entity.getReserved2());
            if (entity.getReserved3() != null) 	values.put("reserved3", entity.getReserved3());
            if (entity.getReserved4() != null) 	values.put("reserved4", entity.getReserved4());
            if (entity.getReserved5() != null) 	values.put("reserved5", entity.getReserved5());

            result = database.insert("tdmt_user", null, values);
            Logger.debug(tag,"addData: 添加数据成功："+result);
        }
        return result;
    }

    /**
     * Builds a list of every row but returns only the first. The query has no ORDER BY, so with
     * several rows the choice of row is left to SQLite.
     */
    public UserEntity queryUser(){
        List<UserEntity> list = new ArrayList<UserEntity>();
        Cursor cursor = null;
        try {
            cursor = database.query("tdmt_user", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Indexes follow createUserTableSql, from 0 for _id through 15 for reserved5.
                    String id = cursor.getString(0);
                    String userId = cursor.getString(1);
                    String nickname = cursor.getString(2);
                    String phone = cursor.getString(3);
                    String sex = cursor.getString(4);
                    String autoUnlock = cursor.getString(5);
                    String isWork = cursor.getString(6);
                    String wuyeId = cursor.getString(7);

                    String name = cursor.getString(8);
                    String picture = cursor.getString(9);
                    String videoIntercomCount = cursor.getString(10);
                    String reserved1 = cursor.getString(11);
                    String reserved2 = cursor.getString(12);
                    String reserved3 = cursor.getString(13);
                    String reserved4 = cursor.getString(14);
                    String reserved5 = cursor.getString(15);

                    UserEntity entity = new UserEntity();
                    entity.setId(id);
                    entity.setUserId(userId);
                    entity.setNickname(nickname);
                    entity.setPhone(phone);
                    entity.setSex(sex);
                    entity.setAutoUnlock(autoUnlock);
                    entity.setIsWork(isWork);
                    entity.setWuyeId(wuyeId);

                    entity.setName(name);
                    entity.setPicture(picture);
                    entity.setVideoIntercomCount(videoIntercomCount);
                    entity.setReserved1(reserved1);
                    entity.setReserved2(reserved2);
                    entity.setReserved3(reserved3);
                    entity.setReserved4(reserved4);
                    entity.setReserved5(reserved5);

                    list.add(entity);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Returns null both for an empty table and when the query threw before any row was added.
        if (list.size()!=0) { return list.get(0);}
         else {return null;}
    }

    /**
     * At least one user row must exist, because queryUser would otherwise return null and getId()
     * would throw NullPointerException. Only the row with that _id is updated, and the count of
     * changed rows is returned.
     */
    public int updateUserField(String update_field,String update_value) {
        String id = queryUser().getId();
        ContentValues values = new ContentValues();
        values.put(update_field,update_value);
        // The id is bound as a string. SQLite applies the integer key's numeric affinity when
        // comparing, so "5" still matches _id 5.
        int result = database
                .update("tdmt_user", values,
                        "_id=?", new String[] {id });
        Logger.debug(tag,"updateUserInfo: 更新数据结果："+result);
        return result;
    }

}
