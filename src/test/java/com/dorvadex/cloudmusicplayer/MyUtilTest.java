/*
 * Checks MyUtil's time formatting and percent conversions, and that no songs are found in a fresh
 * test environment.
 */
package com.dorvadex.cloudmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyUtilTest {
    @Test
    public void timesAndPercentsFollowTheRules() {
        // 3725000 ms is 1 h 2 min 5 s, so minutes go unpadded after the hours, and 750999 drops
        // its spare 999 ms.
        assertEquals("1:2:05", MyUtil.milliSecondsToTimerFormat(3725000));
        assertEquals("1:05", MyUtil.milliSecondsToTimerFormat(65000));
        assertEquals("12:30", MyUtil.milliSecondsToTimerFormat(750999));
        assertEquals(49, MyUtil.getPercentageProgress(90500, 181000));
        assertEquals(90000, MyUtil.getProgressToDuration(50, 181000));
        assertTrue(MyUtil.getSongs().isEmpty());
    }
}
