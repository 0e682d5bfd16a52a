package com.velvevan.dmt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Rules of the stub backend that the jobs' tests rest on (plain JUnit, no app code). */
public class BackendServerTest {

    @Rule
    public TestBackend backend = new TestBackend();

    private JsonObject obj(String api, String... kv) throws Exception {
        return JsonParser.parseString(backend.call(api, kv)).getAsJsonObject();
    }

    private JsonArray arr(String api, String... kv) throws Exception {
        return JsonParser.parseString(backend.call(api, kv)).getAsJsonArray();
    }

    @Test
    public void accounts() throws Exception {
        JsonObject known = obj("login", "phone", "13800000001");
        assertEquals("1", known.get("userid").getAsString());
        assertEquals(1, known.getAsJsonArray("huodonglist").size());
        JsonObject fresh = obj("login", "phone", "13912345678");
        assertNotEquals("1", fresh.get("userid").getAsString());
        assertEquals(fresh.get("userid"), obj("login", "phone", "13912345678").get("userid"));

        String code = obj("sendVerifyCode", "phone", "13900000000").get("code").getAsString();
        assertEquals(4, code.length());
        String wrong = code.equals("0000") ? "1111" : "0000";
        assertEquals("fail", obj("changePhone", "userid", "1", "newphone", "13900000000", "code", wrong).get("msg").getAsString());
        assertEquals("ok", obj("changePhone", "userid", "1", "newphone", "13900000000", "code", code).get("msg").getAsString());
        assertEquals("1", obj("login", "phone", "13900000000").get("userid").getAsString());
    }

    @Test
    public void keys() throws Exception {
        // utokid 7: user 3's grant on key 101
        assertEquals("ok", obj("updateKeyState", "utokid", "7", "state", "0").get("msg").getAsString());
        JsonArray rows = arr("queryUserKeys", "userid", "3");
        int seen = 0;
        for (JsonElement row : rows) {
            if ("101".equals(row.getAsJsonObject().get("keyid").getAsString())) {
                assertEquals("0", row.getAsJsonObject().get("state").getAsString());
                seen++;
            }
        }
        assertEquals(2, seen);  // one row per door of the key

        String[] apply = {"subuserid", "1", "mainuserid", "2", "keyid", "501", "mainuserphone", "13800000002", "remark", ""};
        assertEquals("1", obj("applyKey", apply).get("msg").getAsString());
        assertEquals("9", obj("applyKey", apply).get("msg").getAsString());
        assertTrue(backend.call("queryKeyList", "keyid", "501", "roomnumber", "501").contains("13800000001"));
    }

    @Test
    public void passwordChangeAndReports() throws Exception {
        assertEquals("1", obj("checkPasswordChange", "deviceid", "DHA0000001").get("pwchange").getAsString());
        obj("confirmPasswordChange", "keyid", "101");
        assertEquals("0", obj("checkPasswordChange", "deviceid", "DHA0000001").get("pwchange").getAsString());
        assertEquals("654321", arr("queryUserKeys", "userid", "1").get(0).getAsJsonObject().get("reserved1").getAsString());

        obj("sendReport", "userid", "1", "type", "", "to_userid", "3", "picurl", "123456789", "happen_v", "", "", "", "info", "", "state", "");
        JsonObject report = arr("queryOwnerInformList", "userid", "1", "pagesize", "20", "pageno", "1").get(0).getAsJsonObject();
        assertTrue(report.has(""));
        assertEquals("13800000001", report.get("phone").getAsString());
        assertEquals(1, arr("postMessageList", "wuyeid", "1", "pagesize", "20", "pageno", "1").size());
        assertEquals(1, backend.server.requests("sendReport").size());
    }
}
