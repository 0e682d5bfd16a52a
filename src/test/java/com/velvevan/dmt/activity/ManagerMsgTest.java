/*
 * Tests the manager-message list, which the app loads from postMessageList for the user's estate.
 * open seeds reports of type 3 in estate 1, plus one report in estate 9 that must never be listed.
 * It then builds the activity and waits for the first page. Paging uses OwnerInformTest.pull: a
 * negative drag loads the next page of 20, and a positive one refreshes from the start.
 */
package com.velvevan.dmt.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;
import com.velvevan.dmt.TestBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stub.start.Host;

import static com.velvevan.dmt.activity.OwnerInformTest.pull;
import static com.velvevan.dmt.activity.OwnerInformTest.report;
import static org.junit.Assert.assertEquals;

/** The estate's manager messages, paged by pulls, each opening its details. */
public class ManagerMsgTest extends AppTestBase {

    /**
     * With reports=21 the first page holds 20 rows, and the 21st comes only after a load-more
     * pull. The estate-9 report is never counted, which shows the list is filtered by wuyeid.
     */
    private RecyclerView open(int reports) throws Exception {
        startLoggedIn("13800000001");
        for (int i = 0; i < reports; i++) {
            Map<String, String> r = report("2", "1");
            r.put("type", "3");
            backend.server.state.reports.add(r);
        }
        backend.server.state.reports.add(report("2", "9"));
        ManagerMsgActivity list = Robolectric.buildActivity(ManagerMsgActivity.class).setup().get();
        TestBackend.settle();
        return (RecyclerView) list.findViewById(R.id.manager_msg_rv);
    }

    @Test
    public void estateMessageListedAndDetailed() throws Exception {
        RecyclerView rv = open(1);
        assertEquals("1", backend.server.requests("postMessageList").get(0).get("wuyeid"));
        assertEquals(1, rv.getAdapter().getItemCount());
        TextView type = (TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_ownerinformer_type_tv);
        // The report built as type 2 and changed to 3 shows as 危险举报 in the list and as 危险 in the
        // details screen.
        assertEquals("危险举报", type.getText().toString());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        ManagerMsgDtailsActivity details = Host.follow((ManagerMsgActivity) rv.getContext());
        assertEquals("危险", ((TextView) details.findViewById(R.id.managermsg_detail_type_tv2)).getText().toString());
        assertEquals("幸福家园1号楼1单元", ((TextView) details.findViewById(R.id.managermsg_detail_address_tv2)).getText().toString());
    }

    @Test
    public void noMoreDataUntilRefreshReenablesPaging() throws Exception {
        RecyclerView rv = open(21);
        assertEquals(20, rv.getAdapter().getItemCount());
        // Pointing the API at an unreachable port makes the next load-more fail with 获取数据失败 and
        // add nothing. Restoring the real URL lets the same pull succeed.
        System.setProperty("dmt.api.url", "http://localhost:1/");
        pull(rv, -300);
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
        System.setProperty("dmt.api.url", backend.server.url());
        pull(rv, -300);
        assertEquals(21, rv.getAdapter().getItemCount());
        // With all 21 loaded, another load-more toasts 没有更多数据. A refresh then drops back to the
        // first 20, and loading more works again.
        pull(rv, -300);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        pull(rv, 300);
        assertEquals(20, rv.getAdapter().getItemCount());
        pull(rv, -300);
        assertEquals(21, rv.getAdapter().getItemCount());
    }
}
