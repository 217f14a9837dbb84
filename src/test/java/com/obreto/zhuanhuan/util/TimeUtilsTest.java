package com.obreto.zhuanhuan.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUtilsTest {

    /** Milliseconds become "hh:mm:ss" as ffmpeg's -ss/-to read them; parts of a second are dropped. */
    @Test
    public void formatDurationGivesHoursMinutesSeconds() {
        assertEquals("00:00:00", TimeUtils.formatDuration(0));
        // 59999 ms is cut down to 59 seconds, not rounded up.
        assertEquals("00:00:59", TimeUtils.formatDuration(59999));
        assertEquals("00:01:01", TimeUtils.formatDuration(61000));
        assertEquals("01:02:03", TimeUtils.formatDuration(3723000));
        // Hours do not wrap at 24: 90000000 ms is 25 hours.
        assertEquals("25:00:00", TimeUtils.formatDuration(90000000));
    }
}
