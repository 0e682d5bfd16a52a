/*
 * Logs in as 13800000001, opens the all-keys screen directly and settles. It then checks that the
 * postKeyList request carried wuyeid 1 and that Host.describe of the screen lists the backend's
 * room titles in order.
 */
package com.velvevan.dmt.activity;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.TestBackend;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The estate's key list, titles from postKeyList for the resident's estate. */
public class AllKeyListTest extends AppTestBase {

    @Test
    public void showsTheEstatesKeyTitles() throws Exception {
        startLoggedIn("13800000001");
        AllKeyListActivity screen = Robolectric.buildActivity(AllKeyListActivity.class).setup().get();
        TestBackend.settle();
        // Only the first recorded postKeyList request is checked.
        assertEquals("1", backend.server.requests("postKeyList").get(0).get("wuyeid"));
        String shown = Host.describe(screen);
        assertTrue(shown, shown.contains("[1号楼1单元101室] [1号楼1单元102室]")
                && shown.contains("[2号楼1单元501室]"));
    }
}
