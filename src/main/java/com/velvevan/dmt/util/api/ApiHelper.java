package com.velvevan.dmt.util.api;

import java.io.IOException;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 后台接口：每个接口以表单 POST 到 基础地址 + 接口名，异步回调。
 * 基础地址取系统属性 dmt.api.url（每次请求时读取），默认 http://localhost:8080/。
 */
public class ApiHelper {

    private static final OkHttpClient client = new OkHttpClient();
    public static Api apiClient = new Api();

    /** 空值换成 ""，其余原样返回。 */
    public static Map<String, String> encodeParams(Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                entry.setValue("");
            }
        }
        return params;
    }

    public static String readResponse(Response response) throws IOException {
        return response.body().string();
    }

    public static class Api {

        private void post(String name, Map<String, String> params, Callback cb) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
            String base = System.getProperty("dmt.api.url", "http://localhost:8080/");
            client.newCall(new Request.Builder().url(base + name).post(body.build()).build()).enqueue(cb);
        }

        public void login(Map<String, String> p, Callback cb) { post("login", p, cb); }
        public void sendVerifyCode(Map<String, String> p, Callback cb) { post("sendVerifyCode", p, cb); }
        public void getVerifyCode(Map<String, String> p, Callback cb) { post("getVerifyCode", p, cb); }
        public void changePhone(Map<String, String> p, Callback cb) { post("changePhone", p, cb); }
        public void updateAutoUnlock(Map<String, String> p, Callback cb) { post("updateAutoUnlock", p, cb); }
        public void uploadRegistrationId(Map<String, String> p, Callback cb) { post("uploadRegistrationId", p, cb); }
        public void uploadDeviceInfo(Map<String, String> p, Callback cb) { post("uploadDeviceInfo", p, cb); }
        public void getRongToken(Map<String, String> p, Callback cb) { post("getRongToken", p, cb); }
        public void submitFeedback(Map<String, String> p, Callback cb) { post("submitFeedback", p, cb); }
        public void queryUserKeys(Map<String, String> p, Callback cb) { post("queryUserKeys", p, cb); }
        public void getKeyList(Map<String, String> p, Callback cb) { post("getKeyList", p, cb); }
        public void applyKey(Map<String, String> p, Callback cb) { post("applyKey", p, cb); }
        public void queryKeyList(Map<String, String> p, Callback cb) { post("queryKeyList", p, cb); }
        public void addKey(Map<String, String> p, Callback cb) { post("addKey", p, cb); }
        public void deleteKey(Map<String, String> p, Callback cb) { post("deleteKey", p, cb); }
        public void updateKeyState(Map<String, String> p, Callback cb) { post("updateKeyState", p, cb); }
        public void postKeyList(Map<String, String> p, Callback cb) { post("postKeyList", p, cb); }
        public void createPayOrder(Map<String, String> p, Callback cb) { post("createPayOrder", p, cb); }
        public void uploadUnlockRecord(Map<String, String> p, Callback cb) { post("uploadUnlockRecord", p, cb); }
        public void checkPasswordChange(Map<String, String> p, Callback cb) { post("checkPasswordChange", p, cb); }
        public void confirmPasswordChange(Map<String, String> p, Callback cb) { post("confirmPasswordChange", p, cb); }
        public void queryDevices(Map<String, String> p, Callback cb) { post("queryDevices", p, cb); }
        public void getRoomsByDevice(Map<String, String> p, Callback cb) { post("getRoomsByDevice", p, cb); }
        public void notifyCallTimeout(Map<String, String> p, Callback cb) { post("notifyCallTimeout", p, cb); }
        public void uploadCallRecord(Map<String, String> p, Callback cb) { post("uploadCallRecord", p, cb); }
        public void queryCallRecordList(Map<String, String> p, Callback cb) { post("queryCallRecordList", p, cb); }
        public void openDoor(Map<String, String> p, Callback cb) { post("openDoor", p, cb); }
        public void sendReport(Map<String, String> p, Callback cb) { post("sendReport", p, cb); }
        public void queryOwnerInformList(Map<String, String> p, Callback cb) { post("queryOwnerInformList", p, cb); }
        public void postMessageList(Map<String, String> p, Callback cb) { post("postMessageList", p, cb); }
        public void getAttendance(Map<String, String> p, Callback cb) { post("getAttendance", p, cb); }
        public void punchCard(Map<String, String> p, Callback cb) { post("punchCard", p, cb); }
        public void getMonthAttendance(Map<String, String> p, Callback cb) { post("getMonthAttendance", p, cb); }
    }
}
