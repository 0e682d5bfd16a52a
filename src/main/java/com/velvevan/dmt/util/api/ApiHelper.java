/*
 * Every endpoint method in Api goes through one private post. post turns the parameter map into
 * form fields and sends the request asynchronously on a single shared OkHttpClient, so all calls
 * reuse its connections and dispatcher threads. Results reach the caller only through its okhttp
 * Callback, which OkHttp runs on one of its worker threads, not on the Android main thread.
 * encodeParams prepares the map and readResponse reads the reply.
 */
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

    /**
     * Shared by every request, so connections and threads are pooled rather than created per call.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Callers reach the endpoints through this static instance, e.g.
     * ApiHelper.apiClient.login(params, callback).
     */
    public static Api apiClient = new Api();

    /** 空值换成 ""，其余原样返回。 */
    public static Map<String, String> encodeParams(Map<String, String> params) {
        // Mutates the caller's map in place and returns that same object, e.g. {phone=null}
        // becomes {phone=""}. The map must support Map.Entry.setValue.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                entry.setValue("");
            }
        }
        return params;
    }

    public static String readResponse(Response response) throws IOException {
        // Reads the whole body into a string. An OkHttp body can be consumed only once, so call
        // this at most once per response.
        return response.body().string();
    }

    public static class Api {

        /**
         * Form fields follow the map's iteration order. Values are added as given, with no null
         * check here; encodeParams is what turns nulls into "".
         */
        private void post(String name, Map<String, String> params, Callback callback) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
            // The property is read on every call, so setting dmt.api.url at runtime redirects
            // later requests. The endpoint name is appended directly, so the base must end with a
            // slash for base + "login" to form a path.
            String base = System.getProperty("dmt.api.url", "http://localhost:8080/");
            // enqueue returns at once. Replies with any HTTP status, including errors, arrive at
            // onResponse; only transport failures reach onFailure.
            client.newCall(new Request.Builder().url(base + name).post(body.build()).build()).enqueue(callback);
        }

        /**
         * Each endpoint method only fixes the path segment, and the params map becomes the form
         * body unchanged.
         */
        public void login(Map<String, String> params, Callback callback) { post("login", params, callback); }
        public void sendVerifyCode(Map<String, String> params, Callback callback) { post("sendVerifyCode", params, callback); }
        public void getVerifyCode(Map<String, String> params, Callback callback) { post("getVerifyCode", params, callback); }
        public void changePhone(Map<String, String> params, Callback callback) { post("changePhone", params, callback); }
        public void updateAutoUnlock(Map<String, String> params, Callback callback) { post("updateAutoUnlock", params, callback); }
        public void uploadRegistrationId(Map<String, String> params, Callback callback) { post("uploadRegistrationId", params, callback); }
        public void uploadDeviceInfo(Map<String, String> params, Callback callback) { post("uploadDeviceInfo", params, callback); }
        public void getRongToken(Map<String, String> params, Callback callback) { post("getRongToken", params, callback); }
        public void submitFeedback(Map<String, String> params, Callback callback) { post("submitFeedback", params, callback); }
        public void queryUserKeys(Map<String, String> params, Callback callback) { post("queryUserKeys", params, callback); }
        public void getKeyList(Map<String, String> params, Callback callback) { post("getKeyList", params, callback); }
        public void applyKey(Map<String, String> params, Callback callback) { post("applyKey", params, callback); }
        public void queryKeyList(Map<String, String> params, Callback callback) { post("queryKeyList", params, callback); }
        public void addKey(Map<String, String> params, Callback callback) { post("addKey", params, callback); }
        public void deleteKey(Map<String, String> params, Callback callback) { post("deleteKey", params, callback); }
        public void updateKeyState(Map<String, String> params, Callback callback) { post("updateKeyState", params, callback); }
        public void postKeyList(Map<String, String> params, Callback callback) { post("postKeyList", params, callback); }
        public void createPayOrder(Map<String, String> params, Callback callback) { post("createPayOrder", params, callback); }
        public void uploadUnlockRecord(Map<String, String> params, Callback callback) { post("uploadUnlockRecord", params, callback); }
        public void checkPasswordChange(Map<String, String> params, Callback callback) { post("checkPasswordChange", params, callback); }
        public void confirmPasswordChange(Map<String, String> params, Callback callback) { post("confirmPasswordChange", params, callback); }
        public void queryDevices(Map<String, String> params, Callback callback) { post("queryDevices", params, callback); }
        public void getRoomsByDevice(Map<String, String> params, Callback callback) { post("getRoomsByDevice", params, callback); }
        public void notifyCallTimeout(Map<String, String> params, Callback callback) { post("notifyCallTimeout", params, callback); }
        public void uploadCallRecord(Map<String, String> params, Callback callback) { post("uploadCallRecord", params, callback); }
        public void queryCallRecordList(Map<String, String> params, Callback callback) { post("queryCallRecordList", params, callback); }
        public void openDoor(Map<String, String> params, Callback callback) { post("openDoor", params, callback); }
        public void sendReport(Map<String, String> params, Callback callback) { post("sendReport", params, callback); }
        public void queryOwnerInformList(Map<String, String> params, Callback callback) { post("queryOwnerInformList", params, callback); }
        public void postMessageList(Map<String, String> params, Callback callback) { post("postMessageList", params, callback); }
        public void getAttendance(Map<String, String> params, Callback callback) { post("getAttendance", params, callback); }
        public void punchCard(Map<String, String> params, Callback callback) { post("punchCard", params, callback); }
        public void getMonthAttendance(Map<String, String> params, Callback callback) { post("getMonthAttendance", params, callback); }
    }
}
