/*
 * Pins the conversions DateTimeHelper makes between millisecond durations, the h:m:s:ms delay
 * text, the unit-suffixed text, and the delay between two dates.
 */
package com.brivato.wspt.common.utils;

import org.junit.jupiter.api.Test;

import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DateTimeHelperTest {
    @Test
    void convertsDelayFormatBothWays() {
        // 1 h, 2 min, 3 s and 4 ms sum to 3600000 + 120000 + 3000 + 4 = 3723004.
        assertEquals(3723004, DateTimeHelper.fromDelayFormatToMlsDuration("1:2:3:4"));
        assertEquals("1:2:3:4", DateTimeHelper.fromMlsDurationToDelayFormat(3723004));
        // 90000000 ms is 25 hours, which stays in the hour field rather than rolling over into
        // days.
        assertEquals("25:0:0:0", DateTimeHelper.fromMlsDurationToDelayFormat(90000000));
    }

    @Test
    void readsUnitFormat() {
        assertEquals(3723004, DateTimeHelper.from1h1m1s1msFormatToMlsDuration("1h2m3s4ms"));
        // Upper-case units are read too: 60000 + 30000 = 90000.
        assertEquals(90000, DateTimeHelper.from1h1m1s1msFormatToMlsDuration("1M30S"));
        // Units given out of order are rejected, and so is empty text.
        assertThrows(IllegalArgumentException.class, () -> DateTimeHelper.from1h1m1s1msFormatToMlsDuration("3s1h"));
        assertThrows(IllegalArgumentException.class, () -> DateTimeHelper.from1h1m1s1msFormatToMlsDuration(""));
    }

    @Test
    void delayBetweenTimesWithGapAndSpeed() {
        assertEquals("0:0:1:0", DateTimeHelper.getDelayTimeWithGap(new Date(0), new Date(1500), 500, 0.5));
        assertEquals("0:0:3:0", DateTimeHelper.getDelayTime(new Date(1000), new Date(4000), 1));
        // An end before the start gives zero, not a negative delay.
        assertEquals("0:0:0:0", DateTimeHelper.getDelayTime(new Date(4000), new Date(1000), 1));
    }
}
