/*
 * Opens the holder list of key 101 for the logged-in user, with a KeyInfo passed in the intent.
 * The tests add a holder through the title-button dialog, delete one by swiping a row open and
 * tapping its menu, and toggle a holder's state switch. Assertions read both the screen text,
 * through Host.describe, and the backend's grant records, found by utokid. open must run first,
 * since add and swipeDelete use screen.
 */
package com.velvevan.dmt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;
import com.velvevan.dmt.TestBackend;
import com.velvevan.dmt.entities.KeyInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stub.backend.BackendServer;
import stub.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The holders of key 101: list, add, delete by swipe, enable/disable. */
public class KeyDetailsTest extends AppTestBase {

    private KeyDetailsActivity screen;

    private RecyclerView open() throws Exception {
        startLoggedIn("13800000001");
        // The keyDetails extra carries the key whose holders the screen lists.
        KeyInfo key = new KeyInfo();
        key.setKeyid("101");
        key.setRoomnumber("101");
        key.setFloornumber("1");
        key.setWuyeid("1");
        screen = Robolectric.buildActivity(KeyDetailsActivity.class,
                new Intent(Host.app(), KeyDetailsActivity.class).putExtra("keyDetails", key)).setup().get();
        TestBackend.settle();
        return screen.findViewById(R.id.key_details_rv);
    }

    private void add(String phone) {
        screen.findViewById(R.id.apptitle_right_llt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_addkey_phone_et)).setText(phone);
        ((EditText) dialog.findViewById(R.id.dialog_addkey_remark_et)).setText("朋友");
        dialog.findViewById(R.id.dialog_addkey_confirm_tv).performClick();
        TestBackend.settle();
    }

    /** Swipes the row left to reveal its menu, then taps the delete item. */
    private void swipeDelete(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        // Row centre height and list width; the drag runs at that height from 10 px inside the
        // right edge to 10 px from the left.
        float y = child.getTop() + child.getHeight() / 2f, w = list.getWidth();
        touch(list, MotionEvent.ACTION_DOWN, w - 10, y);
        touch(list, MotionEvent.ACTION_MOVE, w / 2, y);
        touch(list, MotionEvent.ACTION_MOVE, 10, y);
        touch(list, MotionEvent.ACTION_UP, 10, y);
        // With the row open, a tap 5 px from the right edge lands on the revealed delete item.
        touch(list, MotionEvent.ACTION_DOWN, w - 5, y);
        touch(list, MotionEvent.ACTION_UP, w - 5, y);
        TestBackend.settle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        // Each obtained event is recycled after dispatch.
        e.recycle();
    }

    @Test
    public void listAddDeleteAndToggleHolders() throws Exception {
        RecyclerView list = open();
        String shown = Host.describe(screen);
        // The user's own row comes first, then each holder with its remark, each row with a delete
        // item.
        assertTrue(shown, shown.contains("[我的钥匙] [删除] [13800000003] [家人] [删除] [13800000004] [保姆]"));
        add("13800000005");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.describe(screen).contains("[13800000005] [朋友]"));
        // Row 1 is holder 13800000003, whose grant has utokid 7; after the delete its record is
        // gone from both the backend and the screen.
        swipeDelete(list, 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(BackendServer.find(backend.server.state.grants, "utokid", "7"));
        assertFalse(Host.describe(screen).contains("13800000003"));
        // After the delete, row 1 holds the next holder; its switch sends the change, and grant
        // utokid 8 ends with state 1.
        list.getChildAt(1).findViewById(R.id.keydetails_item_tb).performClick();
        TestBackend.settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", BackendServer.find(backend.server.state.grants, "utokid", "8").get("state"));
    }

    @Test
    public void ownRowIsNotDeletedAndHolderIsNotAddedTwice() throws Exception {
        RecyclerView list = open();
        // Row 0 is the user's own; swiping it is refused on the device, with no deleteKey request.
        swipeDelete(list, 0);
        assertEquals("您不能删除自己", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.server.requests("deleteKey").isEmpty());
        // 13800000003 already holds the key, so adding it again is refused.
        add("13800000003");
        assertEquals("该用户已添加", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollingSendsNoToggleAndRefusedDeleteClosesSpinner() throws Exception {
        // Twenty extra grants for user 4 alternate between state 0 and 1, making the list long
        // enough to scroll so that rows are rebound with switches in both states.
        for (int i = 0; i < 20; i++) {
            Map<String, String> grant = new HashMap<>();
            grant.put("utokid", String.valueOf(100 + i));
            grant.put("userid", "4");
            grant.put("keyid", "101");
            grant.put("state", String.valueOf(i % 2));
            backend.server.state.grants.add(grant);
        }
        RecyclerView list = open();
        for (int i = 0; i < 10; i++) {
            list.scrollBy(0, 300);
            idleFor(50);
        }
        TestBackend.settle();
        // Rebinding rows while scrolling must not count as a toggle.
        assertTrue(backend.server.requests("updateKeyState").isEmpty());
        list.scrollToPosition(0);
        idleFor(50);
        // Removing grant 7 from the backend first makes the delete of row 1 fail, and the loading
        // dialog still closes.
        backend.server.state.grants.remove(BackendServer.find(backend.server.state.grants, "utokid", "7"));
        swipeDelete(list, 1);
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
