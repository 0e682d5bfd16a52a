/*
 * Checks that the local keys table follows queryUserKeys after login and again after the key page
 * opens. rows() flattens each stored key to keyid, deviceid, state, password, pwchange, reserved1
 * and rssi in query order, so a whole table compares as one string.
 */
package com.velvevan.dmt.util;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;
import com.velvevan.dmt.TestBackend;
import com.velvevan.dmt.activity.DMTMainActivity;
import com.velvevan.dmt.database.KeysDao;
import com.velvevan.dmt.entities.KeyEntity2;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stub.start.Host;

import static org.junit.Assert.assertEquals;

/** The resident's keys (one row per grant and door) refill the local table at start and on the key page. */
public class KeySyncerTest extends AppTestBase {

    @Test
    public void keysRefilledFromServer() throws Exception {
        DMTMainActivity home = startLoggedIn("13800000001");
        // Key 101 spans two doors. The first has a pending change (pwchange 1), so password
        // carries the new value while reserved1 keeps the current one.
        assertEquals("[101 DHA0000001 1 654321 1 123456 100, 101 MT20000001 1 888888 0 888888 100]", rows());
        // On the server, disabling grant 1 and granting key 201 should turn key 101's rows to
        // state 0 and add one row for each of key 201's doors.
        backend.call("updateKeyState", "utokid", "1", "state", "0");
        backend.call("addKey", "phone", "13800000001", "keyid", "201", "remark", "");
        // Opening the key page must sync again; settle lets that finish before the rows are read.
        home.findViewById(R.id.apptitle_right_llt).performClick();
        Host.follow(home);
        TestBackend.settle();
        assertEquals("[101 DHA0000001 0 654321 1 123456 100, 101 MT20000001 0 888888 0 888888 100,"
                + " 201 DHA0000002 1 112233 0 112233 100, 201 MT20000002 1 666666 0 666666 100]", rows());
    }

    private static String rows() {
        List<String> out = new ArrayList<>();
        for (KeyEntity2 k : KeysDao.getInstance(Host.app()).queryAllKeys()) {
            out.add(k.getKeyid() + " " + k.getDeviceid() + " " + k.getState() + " " + k.getPassword() + " "
                    + k.getPwchange() + " " + k.getReserved1() + " " + k.getRssi());
        }
        return out.toString();
    }
}
