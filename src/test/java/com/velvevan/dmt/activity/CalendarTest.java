/*
 * Seeds punch records into the backend state and opens the attendance calendar from the Mine tab.
 * The tests check the month fetches, per-day punch texts and colours, the layout on a small phone,
 * and punching at an MtDoor created in the test. Punches must be added before openCalendar so the
 * first load sees them. The helpers punch, last and text keep record building and view lookups
 * short.
 */
package com.velvevan.dmt.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velvevan.dmt.AppTestBase;
import com.velvevan.dmt.R;
import com.velvevan.dmt.TestBackend;
import com.velvevan.dmt.view.calender.calendar.MonthCalendar;
import com.velvevan.dmt.view.calender.util.CalendarConfig;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stub.device.MtDoor;
import stub.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Mine tab's clock-in row opens the calendar; day punches and colours; punch at the clock-in door. */
public class CalendarTest extends AppTestBase {

    @Test
    public void clockInRowShowsMonthDaysAndPunchesAtTheClockInDoor() throws Exception {
        // Day 10 of the previous month at midnight, so these punches land in a month the calendar
        // shows only after paging back once.
        DateTime tenth = new DateTime().withTimeAtStartOfDay().minusMonths(1).withDayOfMonth(10);
        punch(tenth.withTime(8, 30, 0, 0));
        punch(tenth.withTime(18, 30, 0, 0));
        CalendarActivity calendar = openCalendar();
        // The expected start time is 3600000 ms after the epoch, formatted as HH:mm in the default
        // time zone, so the check holds in any zone.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(3600000)), text(calendar, R.id.calender_officetime));
        assertEquals("上班打卡", text(calendar, R.id.calender_time_card_type));

        MonthCalendar month = calendar.findViewById(R.id.calender_month);
        // Pages back one month before selecting the tenth, so the screen requests that month's
        // attendance.
        month.setCurrentItem(month.getCurrentItem() - 1);
        month.onDaySelected(tenth);
        TestBackend.settle();
        assertEquals(tenth.toString("yyyy-MM"), last(backend.server.requests("getMonthAttendance")).get("month"));
        assertEquals("正常打卡(08:30)", text(calendar, R.id.calender_officetime_type));
        assertEquals("正常打卡(18:30)", text(calendar, R.id.calender_closingtime_type));
        // A day whose two punches are both normal is coloured textOrbtbg_orange in dayColors,
        // keyed by yyyy-MM-dd.
        assertEquals(calendar.getResources().getColor(R.color.textOrbtbg_orange),
                (int) calendar.dayColors.get(tenth.toString("yyyy-MM-dd")));

        month.setCurrentItem(month.getCurrentItem() + 1);
        TestBackend.settle();
        new MtDoor("MT10000001", "000000", -60);
        // waitFor idles the looper for up to 10 s until the success toast appears; settle then
        // lets the follow-up calls finish.
        calendar.findViewById(R.id.calender_time_card_llt).performClick();
        TestBackend.waitFor(() -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        TestBackend.settle();
        assertEquals("1", last(backend.server.state.punches).get("dakaid"));
        // After a successful punch, the card type text switches from the start-of-day label to the
        // end-of-day label.
        assertEquals("下班打卡", text(calendar, R.id.calender_time_card_type));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void sixWeekMonthShowsItsLastRowAndThePunchButtonStaysOnAPhone() throws Exception {
        // Steps month by month from the current one until a month needs six week rows. The
        // Sunday-first offset plus the month's length must exceed 35: getDayOfWeek is 1 for Monday
        // to 7 for Sunday, so % 7 gives 0 for Sunday. For example, a 31-day month that starts on
        // Friday gives 5 + 31 = 36 > 35. pages counts the steps.
        DateTime first = new DateTime().withTimeAtStartOfDay().withDayOfMonth(1);
        int pages = 0;
        while (first.getDayOfWeek() % 7 + first.dayOfMonth().getMaximumValue() <= 35) {
            first = first.plusMonths(1);
            pages++;
        }
        // The last day of that month, which falls in the sixth row.
        DateTime last = first.dayOfMonth().withMaximumValue();
        punch(last.withTime(8, 30, 0, 0));
        CalendarActivity calendar = openCalendar();
        int[] at = new int[2];
        View button = calendar.findViewById(R.id.calender_time_card_llt);
        button.getLocationInWindow(at);
        // The punch button's bottom must lie within 640 dp minus 24 dp, converted to pixels
        // through density.
        assertTrue(at[1] + button.getHeight() <= (640 - 24) * calendar.getResources().getDisplayMetrics().density);

        MonthCalendar month = calendar.findViewById(R.id.calender_month);
        // Jumps forward by pages months without animation.
        month.setCurrentItem(month.getCurrentItem() + pages, false);
        TestBackend.settle();
        // The cell index counts from the Sunday of the first row; an offset of 5 and day 31 give
        // cell 35, which is row 5, column 0.
        int cell = first.getDayOfWeek() % 7 + last.getDayOfMonth() - 1;
        tap(calendar, month, cell);
        assertEquals(last.toString("yyyy-MM-dd"), text(calendar, R.id.apptitle_centre_tv));
        assertEquals("正常打卡(08:30)", text(calendar, R.id.calender_officetime_type));
        // The next cell holds the first day of the following month, and tapping it selects that
        // date.
        tap(calendar, month, cell + 1);
        assertEquals(last.plusDays(1).toString("yyyy-MM-dd"), text(calendar, R.id.apptitle_centre_tv));
    }

    /** A finger on day cell (0-41, weeks from Sunday) of the month on show. */
    private static void tap(CalendarActivity calendar, MonthCalendar month, int cell) {
        int[] at = new int[2];
        month.getLocationInWindow(at);
        // Centre of the cell's column (width split into seven) and row (CalendarConfig.dayHeight
        // tall). For cell 35 in a 700 px wide month: x = left + 100 × 0.5 = left + 50, and y = top
        // + dayHeight × 5.5.
        float x = at[0] + month.getWidth() / 7f * (cell % 7 + 0.5f), y = at[1] + CalendarConfig.dayHeight * (cell / 7 + 0.5f);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and then an up at the same spot and time reads as a tap.
            calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        TestBackend.settle();
    }

    @Test
    public void mainUserPunchesAtTheDoorOfAnotherUsersEntryOnTheirKey() throws Exception {
        // No punches are seeded. The door belongs to another user's entry on the main user's key,
        // and the punch is still recorded under dakaid 1.
        CalendarActivity calendar = openCalendar();
        new MtDoor("MT20000001", "888888", -60);
        calendar.findViewById(R.id.calender_time_card_llt).performClick();
        TestBackend.waitFor(() -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("1", last(backend.server.state.punches).get("dakaid"));
    }

    @Test
    public void noClockInEntriesAndAnUnscheduledPunchNeitherCrash() throws Exception {
        // With no attendance entries and a punch today, opening the calendar and tapping must not
        // throw. A temporary default handler catches anything uncaught and is put back in finally.
        backend.server.state.attendance.clear();
        punch(new DateTime().withTime(8, 30, 0, 0));
        Throwable[] thrown = new Throwable[1];
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        try {
            openCalendar().findViewById(R.id.calender_time_card_llt).performClick();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        assertNull(thrown[0]);
        // No MtDoor is created here, so the scan finds no device and says so.
        assertEquals("未扫描到打卡设备", ShadowToast.getTextOfLatestToast());
    }

    private CalendarActivity openCalendar() throws Exception {
        DMTMainActivity home = startLoggedIn("13800000001");
        home.findViewById(R.id.dmtmain_my_tv).performClick();
        idleFor(100);
        home.findViewById(R.id.office_record_rlt).performClick();
        CalendarActivity calendar = Host.follow(home);
        TestBackend.settle();
        return calendar;
    }

    private void punch(DateTime time) {
        // The record is added first and then filled through last, so it is the map now at the end
        // of the list: userid and dakaid 1, and time as epoch millis in text.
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
