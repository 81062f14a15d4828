package welrolio.com.sdk.aquisitor;

import java.util.Vector;

import alvolio.welrolio.filters.PhyFFT;

/**
 * Estatísticas das séries de RR publicadas pelo Protocol.
 */
public final class Statistics {

    /** Janela da coerência: os últimos 64 s da série.*/
    private static final double COHERENCE_WINDOW_MS = 64000;
    /** Menos valores que isso na janela dão coerência 0.*/
    private static final int COHERENCE_MIN_VALUES = 16;
    /** Reamostragem a 2 Hz: um ponto a cada 500 ms.*/
    private static final double RESAMPLING_MS = 500;
    /** Tamanho da FFT da série reamostrada (256 s a 2 Hz, sobra para os 64 s completados com zeros).*/
    private static final int COHERENCE_FFT_LENGTH = 512;

    private Statistics() {
    }

    /**
     * Média dos valores acumulados.
     */
    public static float mean(Vector<Float> values) {
        float sum = 0;
        for (Float value : values) {
            sum += value;
        }
        // An empty vector gives 0/0, which is NaN.
        return sum / values.size();
    }

    /**
     * Coerência da série de RR: potência do pico entre 0,04 e 0,26 Hz (±0,015 Hz) dividida pela
     * potência restante entre 0,0033 e 0,4 Hz, sobre os últimos 64 s reamostrados a 2 Hz.
     *
     * @param rr RR em segundos
     * @param time instante de cada RR em ms
     * @return a coerência; 0 com menos de 16 valores na janela ou com um ritmo constante
     */
    public static double coherence(Vector<Double> rr, Vector<Double> time) {
        int n = rr.size();
        int first = n;
        // Times must be ascending. With the last value at 100000 ms, values from 36000 ms on are
        // kept. An empty series leaves first at 0 and returns 0 below.
        while (first > 0 && time.get(first - 1) >= time.get(n - 1) - COHERENCE_WINDOW_MS) {
            first--;
        }
        if (n - first < COHERENCE_MIN_VALUES) {
            return 0;
        }

        // reamostra a 2 Hz por interpolação linear entre os instantes dos RR
        double start = time.get(first);
        // A full 64 s span gives 64000 / 500 + 1 = 129 points, zero-padded to 512 by PhyFFT.
        float[] series = new float[(int) ((time.get(n - 1) - start) / RESAMPLING_MS) + 1];
        int j = first;
        for (int k = 0; k < series.length; k++) {
            double t = start + k * RESAMPLING_MS;
            // j stops at n - 2, so j + 1 is always a valid index.
            while (j + 2 < n && time.get(j + 1) < t) {
                j++;
            }
            double t0 = time.get(j);
            double t1 = time.get(j + 1);
            // Equal instants take the later RR instead of dividing by zero.
            series[k] = (float) (t1 > t0 ? rr.get(j) + (rr.get(j + 1) - rr.get(j)) * (t - t0) / (t1 - t0) : rr.get(j + 1));
        }

        // Uses one Hann segment over the whole series, with the mean removed. Sampling 2 puts
        // frequencies in Hz, in 257 bins 2/512 = 0.0039 Hz apart.
        PhyFFT fft = new PhyFFT(series, 2, COHERENCE_FFT_LENGTH, 0, series.length, 0, true, 1, 1, "Hanning", false, true);
        float[] frequency = fft.getFrequency();
        float[] power = fft.getPower();
        int peak = -1;
        for (int k = 0; k < frequency.length; k++) {
            if (frequency[k] >= 0.04 && frequency[k] <= 0.26 && (peak < 0 || power[k] > power[peak])) {
                peak = k;
            }
        }
        double peakPower = 0;
        double totalPower = 0;
        for (int k = 0; k < frequency.length; k++) {
            // ±0.015 Hz is 3.84 bins, so the peak band is the peak and 3 bins on each side.
            if (Math.abs(frequency[k] - frequency[peak]) <= 0.015) {
                peakPower += power[k];
            }
            if (frequency[k] >= 0.0033 && frequency[k] <= 0.4) {
                totalPower += power[k];
            }
        }
        // The peak band, 0.025 to 0.275 Hz at most, lies inside 0.0033–0.4 Hz, so the divisor is
        // the power outside the peak. After mean removal a constant rhythm has zero power
        // everywhere and gives 0.
        return totalPower - peakPower == 0 ? 0 : peakPower / (totalPower - peakPower);
    }
}
