/*
 * Tests the owner-notice list, filled either by a report sent from an incoming video call or by
 * reports placed directly into the backend's store. Two static helpers are shared with
 * ManagerMsgTest: report builds a stored report row, and pull drags the list's parent layout and
 * then waits for the backend. A positive pull refreshes from page one and a negative one asks for
 * the next page of 20. The tests check both the row counts and the page numbers the backend
 * receives.
 */
package com.velvevan.dmt.activity;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;
import com.velvevan.dmt.TestBackend;
import com.velvevan.dmt.service.DMTService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import io.rong.calllib.RongCallClient;
import stub.start.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Owner notices, paged, refreshed and loaded by pulls, each opening its details. */
public class OwnerInformTest extends AppTestBase {

    @Test
    public void reportFromCallShowsInNoticesAndDetails() throws Exception {
        DMTMainActivity home = startLoggedIn("13800000001");
        // Waits up to 5 s for DMTService to report the RongCloud connection before the remote call
        // is placed.
        TestBackend.waitFor(() -> DMTService.rongConnected, 5000);
        // An incoming call from user 2 naming door DHA0000001 in estate 1 starts an activity.
        // VideoActivity is then built from that recorded intent.
        RongCallClient.getInstance().remoteCall("2", "{\"deviceid\":\"DHA0000001\",\"happen_v\":\"1号楼\",\"wuyeid\":\"1\"}");
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class,
                shadowOf(Host.app()).getNextStartedActivity()).setup().get();
        // Tapping harass and confirming sends a report from the logged-in user, whose phone the
        // details screen later shows.
        video.findViewById(R.id.video_harass_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alarmdialog_confirm).performClick();
        TestBackend.settle();
        home.findViewById(R.id.dmtmain_my_tv).performClick();
        // Lets the My tab's views settle before its notices row is tapped.
        idleFor(100);
        home.findViewById(R.id.my_inform_rlt).performClick();
        OwnerInformActivity list = Host.follow(home);
        TestBackend.settle();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.owner_inform_rv);
        assertEquals(1, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        OwnerInformDtailsActivity details = Host.follow(list);
        assertEquals("13800000001", ((TextView) details.findViewById(R.id.managermsg_detail_phone_tv2)).getText().toString());
    }

    @Test
    public void emptyThenRefreshThenPagesUntilNoMore() throws Exception {
        startLoggedIn("13800000001");
        OwnerInformActivity list = Robolectric.buildActivity(OwnerInformActivity.class).setup().get();
        TestBackend.settle();
        // With no reports stored, the empty hint is visible.
        assertEquals(View.VISIBLE, list.findViewById(R.id.owner_inform_tv).getVisibility());
        for (int i = 0; i < 21; i++) {
            backend.server.state.reports.add(report("1", "1"));
        }
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.owner_inform_rv);
        // A refresh brings the first 20 of the 21 reports and hides the hint.
        pull(rv, 300);
        assertEquals(20, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.owner_inform_tv).getVisibility());
        // The failed load-more never reaches the server and does not advance the page. The third
        // queryOwnerInformList request, after the first load and the refresh, therefore still asks
        // for page 2.
        System.setProperty("dmt.api.url", "http://localhost:1/");
        pull(rv, -300);
        System.setProperty("dmt.api.url", backend.server.url());
        pull(rv, -300);
        assertEquals(21, rv.getAdapter().getItemCount());
        assertEquals("2", backend.server.requests("queryOwnerInformList").get(2).get("pageno"));
        pull(rv, -300);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(21, rv.getAdapter().getItemCount());
        // After the end is reached, a refresh followed by a load-more rebuilds the same 21 rows.
        pull(rv, 300);
        pull(rv, -300);
        assertEquals(21, rv.getAdapter().getItemCount());
    }

    /** A stored report as sendReport keeps it (with the "" key), made by userid in estate wuyeid. */
    static Map<String, String> report(String userid, String wuyeid) {
        // Every other field is an empty string, the "" key included.
        Map<String, String> r = new HashMap<>();
        for (String k : new String[]{"", "picurl", "state", "to_userid", "info", "bak", "vid"}) {
            r.put(k, "");
        }
        // The id comes from nanoTime so that rows added in a loop differ, and ctime is 7,500,000
        // ms, about 2 h 5 min, before now.
        r.put("id", String.valueOf(System.nanoTime()));
        r.put("ctime", String.valueOf(System.currentTimeMillis() - 7_500_000));
        r.put("type", "2");
        r.put("userid", userid);
        r.put("wuyeid", wuyeid);
        r.put("phone", "13800000001");
        r.put("name", "张三");
        r.put("happen_v", "幸福家园1号楼1单元");
        return r;
    }

    /** A finger drag of dy pixels on the list's refresh layout (list at top / end), then waits for the load. */
    static void pull(RecyclerView rv, int dy) {
        // Scrolls to the first item for a refresh or to the last for a load-more, so the drag
        // starts at that edge. This is skipped while the list has no adapter.
        if (rv.getAdapter() != null) {
            rv.scrollToPosition(dy > 0 ? 0 : rv.getAdapter().getItemCount() - 1);
            idleFor(100);
        }
        // The touches go to the list's parent, at its centre.
        View layout = (View) rv.getParent();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The events are DOWN, MOVE, MOVE, UP, 16 ms apart. Because min(i,2)/2 gives 0, 0.5, 1, 1,
        // a dy of 300 yields y offsets 0, 150, 300, 300.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 16, actions[i], x, y + dy * Math.min(i, 2) / 2f, 0);
            layout.dispatchTouchEvent(e);
            // Each obtained event is recycled once dispatched.
            e.recycle();
        }
        // Waits for whatever load the drag started.
        TestBackend.settle();
    }
}
