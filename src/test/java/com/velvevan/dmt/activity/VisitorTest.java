/*
 * Checks the visitor list built from call records and the detail screen for a single record. The
 * list test seeds records through the stub backend's uploadCallRecord before navigating to the
 * list. The detail test builds VisitorDetailsActivity directly, passing a hand-filled
 * VisitorFragmentEntity as the "visitorinfo" extra.
 */
package com.velvevan.dmt.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;
import com.velvevan.dmt.TestBackend;
import com.velvevan.dmt.entities.VisitorFragmentEntity;
import com.velvevan.dmt.util.TimeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.start.Host;

import static org.junit.Assert.assertEquals;

/** The resident's call records as visitors, and one visitor's details. */
public class VisitorTest extends AppTestBase {

    /**
     * Looks up a TextView under any root, so the same helper serves list item views and a whole
     * window's decor view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Each seeded record lasts 95 seconds (10:00:00 to 10:01:35) on the given day and carries
     * property id 1.
     */
    private void call(String caller, String callee, String state, String day, String room) throws Exception {
        backend.call("uploadCallRecord", "visitoruserid", caller, "userid", callee, "state", state, "wuyeid", "1",
                "intertime", day + " 10:00:00", "endtime", day + " 10:01:35", "ktitlefloorroom_v", room);
    }

    @Test
    public void callRecordsListedNewestFirstFromMineTab() throws Exception {
        DMTMainActivity home = startLoggedIn("13800000001");
        // Only records in which user 1 is the caller or the callee are expected in the list, so
        // the third record (3 calls 2) is left out and the count is 2. Newest first puts the 05-02
        // call at position 0: state "0" shows the unanswered text and its location is 1号楼-1-101.
        // The 05-01 answered call comes second.
        call("2", "1", "1", "2024-05-01", "1号楼-4-401");
        call("1", "2", "0", "2024-05-02", "1号楼-1-101");
        call("3", "2", "1", "2024-05-03", "2号楼-2-201");
        home.findViewById(R.id.dmtmain_my_tv).performClick();
        // Idling lets the tab switch finish before the visitor row is clicked.
        idleFor(100);
        home.findViewById(R.id.my_visitor_rlt).performClick();
        MyVisitorActivity list = Host.follow(home);
        TestBackend.settle();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.my_visitor_rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1号楼-1-101", text(first, R.id.item_visitor_phone_tv));
        assertEquals("未接听", text(first, R.id.item_visitor_type_tv));
        assertEquals("2024年05月02日 10:00:00", text(first, R.id.item_visitor_time_tv));
        assertEquals("已接听", text(rv.findViewHolderForAdapterPosition(1).itemView, R.id.item_visitor_type_tv));
    }

    @Test
    public void detailsShowDurationOnlyForAnsweredCalls() {
        // The end time is start plus 95000 ms, which is 95 s and is shown as "1:35". With state
        // "0" the duration field shows the unanswered text instead.
        long start = 1714528800000L;
        View answered = details("1", start, start + 95000);
        assertEquals(TimeUtils.formatDateTimeChinese(String.valueOf(start)), text(answered, R.id.visitor_detail_time_tv2));
        assertEquals("1:35", text(answered, R.id.visitor_detail_video_tv2));
        assertEquals("1号楼-4-401", text(answered, R.id.visitor_detail_address_tv2));
        assertEquals("未接听", text(details("0", start, start), R.id.visitor_detail_video_tv2));
    }

    private View details(String state, long start, long end) {
        VisitorFragmentEntity v = new VisitorFragmentEntity();
        v.setLocation("1号楼-4-401");
        v.setCallTime(String.valueOf(start));
        v.setState(state);
        v.setCallerId("2");
        v.setStartTime(String.valueOf(start));
        v.setEndTime(String.valueOf(end));
        Intent intent = new Intent(Host.app(), VisitorDetailsActivity.class).putExtra("visitorinfo", v);
        // Returns the decor view so that text() can find ids anywhere in the activity's window.
        return Robolectric.buildActivity(VisitorDetailsActivity.class, intent).setup().get().getWindow().getDecorView();
    }
}
