package alvolio.welrolio.filters;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatisticsTest {

    @Test
    public void findsTheTopOfTheFirstPeakAboveTheThreshold() {
        float[] signal = {0, 0.5f, 1, 1.5f, 2, 1, 0, 3, 5, 0};
        // the first crossing of 1.2 is at index 3; the curve climbs to its top at index 4, and the
        // higher peak later on is not the first
        assertEquals(4, Statistics.indexAtFirstMax(signal, 1.2f));
        // 3 at index 7 is the first value above 2.5; it climbs to 5 at index 8.
        assertEquals(8, Statistics.indexAtFirstMax(signal, 2.5f));
        // The comparison is strict, so the 5 itself does not count.
        assertEquals(-1, Statistics.indexAtFirstMax(signal, 5));
        assertEquals(5, Statistics.max(signal), 0);
        assertEquals(-1, Statistics.max(new float[] {-3, -1, -2}), 0);
    }
}
