package alvolio.welrolio.filters;

/**
 * Estatísticas do sinal filtrado de um canal, usadas na detecção dos picos.
 */
public final class Statistics {

    private Statistics() {
    }

    /**
     * Maior valor do sinal.
     */
    public static float max(float[] signal) {
        // Starting at -Infinity keeps all-negative signals right; an empty signal returns
        // -Infinity.
        float max = Float.NEGATIVE_INFINITY;
        for (float value : signal) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Índice do primeiro pico da curva maior que o threshold: a partir da primeira amostra acima do
     * threshold, segue enquanto a curva sobe. Devolve -1 se nenhuma amostra passa do threshold.
     */
    public static int indexAtFirstMax(float[] signal, float threshold) {
        for (int i = 0; i < signal.length; i++) {
            if (signal[i] > threshold) {
                // Climbs only while strictly rising, so a plateau stops at its first sample.
                while (i + 1 < signal.length && signal[i + 1] > signal[i]) {
                    i++;
                }
                return i;
            }
        }
        return -1;
    }
}
