package com.velvevan.dmt.activity;

import android.widget.TextView;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;
import com.velvevan.dmt.TestBackend;
import com.velvevan.dmt.view.calender.calendar.MonthCalendar;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stub.device.MtDoor;
import stub.start.Host;

import static org.junit.Assert.assertEquals;

/** Job 21: the Mine tab's clock-in row opens the calendar; day punches and colours; punch at the clock-in door. */
public class CalendarTest extends AppTestBase {

    @Test
    public void clockInRowShowsMonthDaysAndPunchesAtTheClockInDoor() throws Exception {
        DateTime tenth = new DateTime().withTimeAtStartOfDay().minusMonths(1).withDayOfMonth(10);
        punch(tenth.withTime(8, 30, 0, 0));
        punch(tenth.withTime(18, 30, 0, 0));
        DMTMainActivity home = startLoggedIn("13800000001");
        home.findViewById(R.id.dmtmain_my_tv).performClick();
        idleFor(100);
        home.findViewById(R.id.office_record_rlt).performClick();
        CalendarActivity calendar = Host.follow(home);
        TestBackend.settle();
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(3600000)), text(calendar, R.id.calender_officetime));
        assertEquals("上班打卡", text(calendar, R.id.calender_time_card_type));

        MonthCalendar month = calendar.findViewById(R.id.calender_month);
        month.setCurrentItem(month.getCurrentItem() - 1);
        month.onDaySelected(tenth);
        TestBackend.settle();
        assertEquals(tenth.toString("yyyy-MM"), last(backend.server.requests("getMonthAttendance")).get("month"));
        assertEquals("正常打卡(08:30)", text(calendar, R.id.calender_officetime_type));
        assertEquals("正常打卡(18:30)", text(calendar, R.id.calender_closingtime_type));
        assertEquals(calendar.getResources().getColor(R.color.textOrbtbg_orange),
                (int) calendar.dayColors.get(tenth.toString("yyyy-MM-dd")));

        month.setCurrentItem(month.getCurrentItem() + 1);
        TestBackend.settle();
        new MtDoor("MT10000001", "000000", -60);
        calendar.findViewById(R.id.calender_time_card_llt).performClick();
        TestBackend.waitFor(() -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        TestBackend.settle();
        assertEquals("1", last(backend.server.state.punches).get("dakaid"));
        assertEquals("下班打卡", text(calendar, R.id.calender_time_card_type));
    }

    private void punch(DateTime time) {
        backend.server.state.punches.add(new java.util.HashMap<String, String>());
        Map<String, String> p = last(backend.server.state.punches);
        p.put("userid", "1");
        p.put("dakaid", "1");
        p.put("time", String.valueOf(time.getMillis()));
    }

    private static Map<String, String> last(List<Map<String, String>> list) {
        return list.get(list.size() - 1);
    }

    private static String text(CalendarActivity calendar, int id) {
        return ((TextView) calendar.findViewById(id)).getText().toString();
    }
}
