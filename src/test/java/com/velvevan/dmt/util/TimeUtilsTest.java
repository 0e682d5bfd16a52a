/*
 * Checks formatRelativeTime on epoch-millisecond strings taken back from the current clock. Each
 * case sits well inside one bucket, and 100 s already reads as one minute. From three days back,
 * the result must equal formatDateTimeChinese of the same value.
 */
package com.velvevan.dmt.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The list rows' time labels: relative buckets, then the full date from three days on. */
public class TimeUtilsTest {

    private static String ago(long seconds) {
        return TimeUtils.formatRelativeTime(String.valueOf(System.currentTimeMillis() - seconds * 1000));
    }

    @Test
    public void relativeTimeBuckets() {
        assertEquals("刚刚", ago(30));
        assertEquals("1分钟前", ago(100));
        assertEquals("半小时前", ago(2700));
        assertEquals("2小时前", ago(7500));
        assertEquals("2天前", ago(2 * 86400 + 60));
        long old = System.currentTimeMillis() - 3 * 86400_000L - 60_000;
        assertEquals(TimeUtils.formatDateTimeChinese(String.valueOf(old)), TimeUtils.formatRelativeTime(String.valueOf(old)));
    }
}
