/*
 * Refreshes the local key table from the server. It reads the stored user, sends that user's id to
 * queryUserKeys, and on reply replaces every stored key with the returned rows. The work is
 * asynchronous: fetchKeys returns at once, and the table changes later on the HTTP callback
 * thread. With no stored user nothing is sent.
 */
package com.velvevan.dmt.util;

import android.content.Context;

import com.velvevan.dmt.database.KeysDao;
import com.velvevan.dmt.database.UserDao;
import com.velvevan.dmt.entities.KeyEntity2;
import com.velvevan.dmt.entities.UserEntity;
import com.velvevan.dmt.util.api.ApiHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 同步钥匙：按本地用户的 userid 从后台取钥匙（queryUserKeys），清空 tdmt_keys 后逐条写入。
 */
public class KeySyncer {

    public static void fetchKeys(final Context context) {
        UserEntity user = UserDao.getInstance(context).queryUser();
        if (user == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userid", user.getUserId());
        // Parameters go through ApiHelper.encodeParams before sending, and both callbacks below
        // run on the HTTP client's thread, not the caller's.
        ApiHelper.apiClient.queryUserKeys(ApiHelper.encodeParams(params), new Callback() {
            // A network failure is dropped without touching the table, so the previous keys stay
            // in place.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body has to be a JSON array; anything else throws here, before
                    // deleteAll, so a malformed reply also keeps the old keys.
                    JSONArray rows = new JSONArray(ApiHelper.readResponse(response));
                    KeysDao keysDao = KeysDao.getInstance(context);
                    // Deleting everything first makes the table match the reply: keys absent from
                    // it are removed, and an empty array leaves no keys at all.
                    keysDao.deleteAll();
                    // If a row fails partway, the catch ends the loop with the rows already added
                    // kept and the rest missing, since the delete has already run.
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        KeyEntity2 key = new KeyEntity2();
                        // optString returns an empty string for an absent column, so missing
                        // values are stored as "" rather than null.
                        key.setUtokid(row.optString("utokid"));
                        key.setKeyid(row.optString("keyid"));
                        key.setWuyeid(row.optString("wuyeid"));
                        key.setState(row.optString("state"));
                        key.setRemark(row.optString("remark"));
                        key.setFloornumber(row.optString("floornumber"));
                        key.setTitle(row.optString("title"));
                        key.setInfo(row.optString("info"));
                        key.setX(row.optString("x"));
                        key.setY(row.optString("y"));
                        key.setAddress(row.optString("address"));
                        key.setDeviceid(row.optString("deviceid"));
                        key.setDanyuanhao(row.optString("danyuanhao"));
                        key.setUserid(row.optString("userid"));
                        key.setKeycount(row.optString("keycount"));
                        key.setCtime(row.optString("ctime"));
                        key.setRoomnumber(row.optString("roomnumber"));
                        key.setPassword(row.optString("password"));
                        key.setPwchange(row.optString("pwchange"));
                        key.setAddsubkey(row.optString("addsubkey"));
                        key.setRssi(row.optString("rssi"));
                        key.setReserved1(row.optString("reserved1"));
                        key.setReserved2(row.optString("reserved2"));
                        key.setReserved3(row.optString("reserved3"));
                        key.setReserved4(row.optString("reserved4"));
                        key.setReserved5(row.optString("reserved5"));
                        key.setReserved6(row.optString("reserved6"));
                        keysDao.addKey(key);
                    }
                } catch (Exception e) {
                    // Errors are only printed, and the caller is never told that the sync failed.
                    e.printStackTrace();
                }
            }
        });
    }
}
