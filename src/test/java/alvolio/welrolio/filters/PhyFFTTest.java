package alvolio.welrolio.filters;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PhyFFTTest {

    @Test
    public void theSpectrumPeaksAtTheFrequencyOfASine() {
        // as WaveProcessing calls it: 16384 samples, frequencies in units of the sampling frequency
        float[] signal = new float[16384];
        for (int i = 0; i < signal.length; i++) {
            signal[i] = (float) (0.5 * Math.sin(2 * Math.PI * 0.05 * i));
        }
        // 63 half-overlapping segments of 512, each padded to 16384.
        PhyFFT fft = new PhyFFT(signal, 1, 16384, 0, 512, 256, false, 1, 1, "Hanning", false, true);
        float[] power = fft.getPower();
        int peak = 0;
        for (int k = 0; k < power.length; k++) {
            if (power[k] > power[peak]) {
                peak = k;
            }
        }
        // 16384 / 2 + 1 bins.
        assertEquals(8193, power.length);
        // A tolerance of one bin.
        assertEquals(0.05, fft.getFrequency()[peak], 1.0 / 16384);
        // one-sided power of a sine of amplitude A is A²/2
        assertEquals(0.125, power[peak], 0.01);
    }
}
