/*
 * Checks SpeedStatistics on a list of eight values and on an empty list. For 9,2,4,5,4,7,4,5 the
 * mean is 40/8 = 5, and the sorted middle pair is 4 and 5, which rounds to 5. The squared
 * deviations from 5 sum to 32, 32/8 = 4, and the square root gives 2.
 */
package com.startapp.networkTest.speedtest;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SpeedStatisticsJobTest {

    @Test
    public void statisticsOfAList() {
        final List<Integer> values = Arrays.asList(9, 2, 4, 5, 4, 7, 4, 5);
        assertEquals(2.0, SpeedStatistics.stdDev(values), 1e-9);
        assertEquals(5, SpeedStatistics.median(values)); // round((4 + 5) / 2.0)
        assertEquals(5, SpeedStatistics.mean(values));
        assertEquals(2, SpeedStatistics.min(values));
        assertEquals(9, SpeedStatistics.max(values));
        // The input is still in its original order, so median must not sort the caller's list in
        // place.
        assertEquals(Arrays.asList(9, 2, 4, 5, 4, 7, 4, 5), values);
    }

    @Test
    public void emptyListGivesZeros() {
        final List<Integer> empty = Collections.emptyList();
        // Each statistic returns zero for an empty list instead of throwing.
        assertEquals(0.0, SpeedStatistics.stdDev(empty), 0.0);
        assertEquals(0, SpeedStatistics.median(empty));
        assertEquals(0, SpeedStatistics.mean(empty));
        assertEquals(0, SpeedStatistics.min(empty));
        assertEquals(0, SpeedStatistics.max(empty));
    }
}
