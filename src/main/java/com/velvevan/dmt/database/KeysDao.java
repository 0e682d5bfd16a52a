/*
 * Reads and writes rows of the tdmt_keys table through the handle shared by
 * DatabaseHelper.getDatabase. One lazily created instance holds that handle. addKey maps a
 * KeyEntity2 to column values, inserts it, then runs queryAllKeys again and ignores the result.
 * queryAllKeys maps every row back by column position. updateKeyField rewrites one column of the
 * rows that match a keyid, and deleteAll clears the table.
 */
package com.velvevan.dmt.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvevan.dmt.entities.KeyEntity2;
import com.velvevan.dmt.util.Logger;

import java.util.ArrayList;
import java.util.List;


public class KeysDao implements KeysSchema{

    private final SQLiteDatabase database;
    private static KeysDao instance;
    String tag="KeysInfoDao★★★★★★★★★★★★";
    private KeysDao(Context context) {
        database = DatabaseHelper.getDatabase(context);
    }

    /**
     * Only the first call's Context is used; later calls return the cached instance and ignore
     * their argument.
     */
    public static KeysDao getInstance(Context context) {
        if (instance == null) {
            instance = new KeysDao(context);
        }
        return instance;
    }

    /**
     * Returns the number of rows removed, since a null where clause matches every row. If an
     * exception occurs, the stack trace is printed and 0 is returned, the same result as for an
     * empty table.
     */
    public int deleteAll() {
        int result=0;
        try {
            result = database.delete("tdmt_keys",null,null);
            Logger.info(tag,"deleteAll: 清空钥匙表数据");
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the new row id. When entity is null it returns -1 without touching the database.
     */
    public long addKey(KeyEntity2 entity) {
        long result = -1;
        if (entity == null) {
            Logger.debug(tag,"addData: entity为空。。。。。。。。。。。。。。。。。。。");
            return result;
        } else {
            // Only non-null getters are put, so any column left out stays NULL. ismainuser is
            // never put here, so rows added by this method leave it NULL.
            ContentValues values = new ContentValues();
            if (entity.getUtokid() != null) 	values.put("utokid", entity.getUtokid());
            if (entity.getKeyid() != null) 	values.put("keyid", entity.getKeyid());
            if (entity.getWuyeid() != null) 	values.put("wuyeid", entity.getWuyeid());
            if (entity.getState() != null) 	values.put("state", entity.getState());
            if (entity.getRemark() != null) 	values.put("remark", entity.getRemark());
            if (entity.getFloornumber() != null) 	values.put("floornumber", entity.getFloornumber());
            if (entity.getTitle() != null) 	values.put("title", entity.getTitle());
            if (entity.getInfo() != null) 	values.put("info", entity.getInfo());
            if (entity.getX() != null) 	values.put("x", entity.getX());
            if (entity.getY() != null) 	values.put("y", entity.getY());
            if (entity.getAddress() != null) 	values.put("address", entity.getAddress());
            if (entity.getDeviceid() != null) 	values.put("deviceid", entity.getDeviceid());
            if (entity.getDanyuanhao() != null) 	values.put("danyuanhao", entity.getDanyuanhao());
            if (entity.getUserid() != null) 	values.put("userid", entity.getUserid());
            if (entity.getKeycount() != null) 	values.put("keycount", entity.getKeycount());
            if (entity.getCtime() != null) 	values.put("ctime", entity.getCtime());
            if (entity.getRoomnumber() != null) 	values.put("roomnumber", entity.getRoomnumber());
            if (entity.getPwchange() != null) 	values.put("pwchange", entity.getPwchange());
            if (entity.getPassword() != null) 	values.put("password", entity.getPassword());
            if (entity.getAddsubkey() != null) 	values.put("addsubkey", entity.getAddsubkey());
            if (entity.getRssi() != null) 	values.put("rssi", entity.getRssi());
            if (entity.getReserved1() != null) 	values.put("reserved1", entity.getReserved1());
            if (entity.getReserved2() != null) 	values.put("reserved2", entity.getReserved2());
            if (entity.getReserved3() != null) 	values.put("reserved3", entity.getReserved3());
            if (entity.getReserved4() != null) 	values.put("reserved4", entity.getReserved4());
            if (entity.getReserved5() != null) 	values.put("reserved5", entity.getReserved5());
            if (entity.getReserved6() != null) 	values.put("reserved6", entity.getReserved6());

            // SQLiteDatabase.insert returns -1 instead of throwing when the statement fails, for
            // example when every getter returned null and values is empty.
            result = database.insert("tdmt_keys", null, values);
            Logger.debug(tag,"addData: 添加数据成功："+result);
            // The returned list is discarded, so this line only re-reads the whole table after
            // each insert.
            queryAllKeys();

        }

       return result;
    }

    /**
     * Returns a new list with one entity per row in the order the query yields them. The list is
     * empty when the table has no rows or when the query throws.
     */
    public List<KeyEntity2> queryAllKeys(){
        List<KeyEntity2> list = new ArrayList<KeyEntity2>();
        Cursor cursor = null;
        try {
            // Null columns select every column, so the positional reads below depend on the column
            // order in createKeysTableSql.
            cursor = database.query("tdmt_keys", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Indexes follow KeysSchema: 0 is _id, 19 is password and 20 is pwchange.
                    // getString returns the integer _id in text form, so 7 becomes "7".
                    String id = cursor.getString(0);
                    String utokid = cursor.getString(1);
                    String keyid = cursor.getString(2);
                    String ismainuser = cursor.getString(3);
                    String wuyeid = cursor.getString(4);
                    String state = cursor.getString(5);
                    String remark = cursor.getString(6);
                    String floornumber = cursor.getString(7);
                    String title = cursor.getString(8);
                    String info = cursor.getString(9);
                    String x = cursor.getString(10);
                    String y = cursor.getString(11);

                    String address = cursor.getString(12);
                    String deviceid = cursor.getString(13);
                    String danyuanhao = cursor.getString(14);
                    String userid = cursor.getString(15);
                    String keycount = cursor.getString(16);
                    String ctime = cursor.getString(17);
                    String roomnumber = cursor.getString(18);
                    String password = cursor.getString(19);

                    String pwchange = cursor.getString(20);
                    String addsubkey = cursor.getString(21);
                    String rssi = cursor.getString(22);
                    String reserved1 = cursor.getString(23);
                    String reserved2 = cursor.getString(24);
                    String reserved3 = cursor.getString(25);
                    String reserved4 = cursor.getString(26);
                    String reserved5 = cursor.getString(27);

                    // Index 28 is reserved6, the last column. A column added to the schema after
                    // it also needs a read and setter here.
                    String reserved6 = cursor.getString(28);

                    KeyEntity2 entity = new KeyEntity2();
                    entity.setId(id);
                    entity.setUtokid(utokid);
                    entity.setKeyid(keyid);
                    entity.setIsmainuser(ismainuser);
                    entity.setWuyeid(wuyeid);
                    entity.setState(state);
                    entity.setRemark(remark);

                    entity.setFloornumber(floornumber);
                    entity.setTitle(title);
                    entity.setInfo(info);
                    entity.setX(x);
                    entity.setY(y);
                    entity.setAddress(address);
                    entity.setDeviceid(deviceid);
                    entity.setDanyuanhao(danyuanhao);
                    entity.setUserid(userid);
                    entity.setKeycount(keycount);
                    entity.setCtime(ctime);
                    entity.setRoomnumber(roomnumber);
                    entity.setPassword(password);

                    entity.setPwchange(pwchange);
                    entity.setAddsubkey(addsubkey);
                    entity.setRssi(rssi);
                    entity.setReserved1(reserved1);
                    entity.setReserved2(reserved2);
                    entity.setReserved3(reserved3);
                    entity.setReserved4(reserved4);
                    entity.setReserved5(reserved5);

                    entity.setReserved6(reserved6);

                    list.add(entity);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs in finally so the cursor is closed even when mapping a row throws partway
            // through.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    /**
     * Sets column field to content in every row whose keyid equals the argument and returns how
     * many rows changed, 0 when none match. field becomes the column name in the SET clause, while
     * keyid is bound as a parameter.
     */
    public int updateKeyField(String keyid,String field,String content) {
        ContentValues values = new ContentValues();
        values.put(field,content);
        int result = database
                .update("tdmt_keys", values,
                        "keyid=?", new String[] {keyid });
        Logger.debug(tag,"opendoorKeyid: 更钥匙"+"★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★"+"新数据结果："+result);
        return result;
    }

}
