/*
 * Checks Statistics.coherence on synthetic beat series. A smooth 0.1 Hz swing must score high, and
 * a seeded random rhythm must score low. Steady, sparse and empty series must all give 0.
 */
package welrolio.com.sdk.aquisitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;
import java.util.function.DoubleUnaryOperator;

import org.junit.Test;

public class StatisticsTest {

    /** Beats from time 0 on, each RR (s) given by the time (s) of its beat. */
    private static Vector<Double>[] beats(int count, DoubleUnaryOperator rrAt) {
        // Each interval is computed from the time of the previous beat and then added to it, and
        // times are stored in ms. For example, a constant 1.0 gives times 1000, 2000 and so on.
        Vector<Double> rr = new Vector<>();
        Vector<Double> time = new Vector<>();
        double t = 0;
        for (int i = 0; i < count; i++) {
            double interval = rrAt.applyAsDouble(t);
            t += interval;
            rr.add(interval);
            time.add(t * 1000);
        }
        return new Vector[] {rr, time};
    }

    @Test
    public void aSmoothlySwingingRhythmIsCoherentAndAnIrregularOneIsNot() {
        // A 10 s swing is 0.1 Hz, inside the 0.04 to 0.26 Hz band where coherence looks for its
        // peak.
        Vector<Double>[] swinging = beats(120, t -> 0.8 + 0.06 * Math.sin(2 * Math.PI * t / 10));
        Random random = new Random(7);
        // Seed 7 makes the irregular series the same on every run.
        Vector<Double>[] irregular = beats(120, t -> 0.74 + 0.12 * random.nextDouble());

        assertTrue(Statistics.coherence(swinging[0], swinging[1]) > 3);
        assertTrue(Statistics.coherence(irregular[0], irregular[1]) < 0.5);
    }

    @Test
    public void aShortOrSteadySeriesHasNoCoherence() {
        Vector<Double>[] steady = beats(100, t -> 1.0);
        // Equal RR values resample to a constant series that becomes all zeros once the mean is
        // removed, so every power is 0 and coherence returns 0.
        assertEquals(0, Statistics.coherence(steady[0], steady[1]), 0);

        // 20 beats about 5 s apart: at most 15 of them in the last 64 s
        Vector<Double>[] sparse = beats(20, t -> 5 + 0.5 * Math.sin(2 * Math.PI * t / 40));
        assertEquals(0, Statistics.coherence(sparse[0], sparse[1]), 0);
        // With no values, n and first are both 0, so the short-series check returns 0 before any
        // element is read.
        assertEquals(0, Statistics.coherence(new Vector<>(), new Vector<>()), 0);
    }
}
