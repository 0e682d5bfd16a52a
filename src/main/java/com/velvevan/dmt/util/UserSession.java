/*
 * Reads the signed-in user's fields from the local user table, and a property id from the first
 * stored key. Every missing record or null field becomes an empty string, so callers never get
 * null. Each getter queries the database again, so values are current but each call costs a
 * lookup.
 */
package com.velvevan.dmt.util;

import android.content.Context;

import com.velvevan.dmt.database.KeysDao;
import com.velvevan.dmt.database.UserDao;
import com.velvevan.dmt.entities.KeyEntity2;
import com.velvevan.dmt.entities.UserEntity;

import java.util.List;

/**
 * 当前登录用户的信息（读本地 tdmt_user / tdmt_keys），没有时为""
 */
public class UserSession {

    private static UserEntity user(Context context) {
        UserEntity user = UserDao.getInstance(context).queryUser();
        // With no stored user, an empty entity is used, so all of its null fields come back as "".
        return user != null ? user : new UserEntity();
    }

    private static String value(String s) {
        return s != null ? s : "";
    }

    public static String getUserId(Context context) {
        return value(user(context).getUserId());
    }

    public static String getUserAccount(Context context) {
        return value(user(context).getPhone());
    }

    /** 已接听次数 */
    public static String getVideoIntercomCount(Context context) {
        return value(user(context).getVideoIntercomCount());
    }

    /** 自动开锁 "1"开 */
    public static String getAutoUnlock(Context context) {
        return value(user(context).getAutoUnlock());
    }

    /** 考勤打卡 "1"开通（reserved1） */
    public static String getDakaset(Context context) {
        return value(user(context).getReserved1());
    }

    /** 钥匙所在的物业 */
    public static String getWuyeId(Context context) {
        List<KeyEntity2> keys = KeysDao.getInstance(context).queryAllKeys();
        // Only the first key's property id is used. The list must be non-null, and an empty list
        // gives "".
        return keys.isEmpty() ? "" : value(keys.get(0).getWuyeid());
    }
}
