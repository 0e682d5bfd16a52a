/*
 * Static helpers that link the app's lock keys to the BLE layer and to the server. connectDevices
 * splits keys into two lock families by device id and scans for each family present, on the
 * service thread pool, routing scan results to DMTService.handler. The password helpers ask the
 * server whether a device has a pending password change and, if it does, push the new password
 * over BLE. deletePendingKey clears the pending change locally and confirms it to the server;
 * BlueLockCallback calls it when a keypad password is set successfully. Every network call is an
 * asynchronous OkHttp callback whose failures are ignored.
 */
package com.velvevan.dmt.util;

import android.content.Context;

import com.dh.bluelock.object.LEDevice;
import com.velvevan.dmt.ble.BleConnector;
import com.velvevan.dmt.ble.BleDevice;
import com.velvevan.dmt.entities.KeyEntity2;
import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.util.api.ApiHelper;
import com.velvevan.dmt.database.KeysDao;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class BleUtils {
    private static String tag = "BleUtils工具类❤❤❤❤❤❤❤❤❤❤❤❤❤❤❤❤";
    /**
     * Which families the latest connectDevices call found. The scan task reads them when it runs,
     * not when it is queued.
     */
    private static boolean hasMtDevice, hasOtherDevice;

    /**
     * A null keyList does nothing, and an empty one queues a task that starts no scan. Ids
     * containing "MT" use the getRongClient scanner; all others, including null ids, use
     * getBleManager. Each scanner's callback handler is set just before its scan starts, so found
     * devices reach DMTService.handler.
     */
    public static void connectDevices(String accessMode, List<KeyEntity2> keyList) {
        if (keyList != null) {
            hasMtDevice = false;
            hasOtherDevice = false;
            // 按设备号区分两类门锁，分别扫描
            for (int i = 0; i < keyList.size(); i++) {
                String deviceid = keyList.get(i).getDeviceid();
                if (deviceid != null && deviceid.contains("MT")) {
                    hasMtDevice = true;
                } else {
                    hasOtherDevice = true;
                }
            }
            DMTService.getInstance().accessMode = accessMode;
            DMTService.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    if (hasMtDevice) {
                        BleConnector.setHandler(DMTService.handler);
                        DMTService.getInstance().getRongClient().startScan(3000);
                    }
                    if (hasOtherDevice) {
                        BlueLockCallback.setHandler(DMTService.handler);
                        DMTService.getInstance().getBleManager().startScan(3000);
                    }
                }
            });
        }
    }

    /**
     * Posts one unlock record for the current user with an empty errorinfo. The response body is
     * read and dropped, so neither success nor failure reaches the caller.
     */
    public static void uploadUnlockLog(Context context, String keyid, String state, String type, String wuyeId) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", UserSession.getUserId(context));
        params.put("keyid", keyid);
        params.put("state", state);
        params.put("type", type);
        params.put("wuyeid", wuyeId);
        params.put("errorinfo", "");
        params.put("sys_type_unlock", "and");
        ApiHelper.apiClient.uploadUnlockRecord(ApiHelper.encodeParams(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ApiHelper.readResponse(response);
            }
        });
    }

    /**
     * Writes to the lock only when the server's pwchange field is the string "1"; a missing field
     * makes getString throw, which is caught, so nothing happens. All keypad arguments other than
     * leDevice, deviceId and password are fixed. The local pwchange flag is reset to "0" as soon
     * as the write is issued, not when the lock confirms it.
     */
    public static void syncPasswordChange(LEDevice leDevice, String password, String keyid) {

        final String deviceId = leDevice.getDeviceId();
        Map<String, String> pairs = new HashMap<>();
        pairs.put("deviceid", deviceId);

        ApiHelper.apiClient.checkPasswordChange(ApiHelper.encodeParams(pairs), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String res = ApiHelper.readResponse(response);
                    JSONObject jsonObject = new JSONObject(res);
                    if ("1".equals(jsonObject.getString("pwchange"))) {
                        Logger.info(tag, "handleMessage: 修改开门密码发送的参数：" + deviceId);
                        DMTService.getInstance().getBleManager().setKeypadPassword(leDevice, deviceId, "12345678", 2, "88888888", password, 2040, 12, 10);
                        if (keyid != null) {
                            KeysDao.getInstance(DMTService.getInstance()).updateKeyField(keyid, "pwchange", "0");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same server check as the LEDevice overload, but the password goes to
     * getRongClient().changePassword, and neither the local record nor the server is updated here.
     */
    public static void syncPasswordChange(BleDevice bleDevice, String password, String keyid) {

        Map<String, String> pairs = new HashMap<>();
        pairs.put("deviceid", bleDevice.getDeviceId());

        ApiHelper.apiClient.checkPasswordChange(ApiHelper.encodeParams(pairs), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String res = ApiHelper.readResponse(response);
                    JSONObject jsonObject = new JSONObject(res);
                    if ("1".equals(jsonObject.getString("pwchange"))) {
                        DMTService.getInstance().getRongClient().changePassword(bleDevice, password);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Treats DMTService.keyId as the pending key: clears its local pwchange flag, tells the server
     * the change is confirmed, then sets keyId to null so a repeated call does nothing. The id
     * goes into the request map before keyId is cleared, so the asynchronous request still carries
     * it.
     */
    public static void deletePendingKey(){
        if (DMTService.getInstance().keyId != null) {
            KeysDao.getInstance(DMTService.getInstance()).updateKeyField(DMTService.getInstance().keyId, "pwchange", "0");
            Map<String, String> pairs = new HashMap<>();
            pairs.put("keyid", DMTService.getInstance().keyId);
            ApiHelper.apiClient.confirmPasswordChange(ApiHelper.encodeParams(pairs), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ApiHelper.readResponse(response);
                }
            });
            DMTService.getInstance().keyId = null;
        }
    }
}
