package alvolio.welrolio.filters;

import java.util.Arrays;

import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

/**
 * Espectro de potência de um sinal real pelo método de Welch: o sinal é cortado em segmentos
 * sobrepostos, cada segmento é janelado, completado com zeros até o tamanho da FFT e transformado,
 * e as potências dos segmentos são promediadas.
 */
public class PhyFFT {

    private final float[] frequency;
    private final float[] power;

    /**
     * Calcula o espectro.
     *
     * @param signal sinal de entrada
     * @param samplingFrequency frequência de amostragem; as frequências saem nessa unidade
     * @param fftLength tamanho da FFT (potência de 2, não menor que segmentLength)
     * @param offset índice da primeira amostra usada
     * @param segmentLength amostras por segmento
     * @param overlap amostras que um segmento divide com o seguinte
     * @param removeMean subtrai de cada segmento a sua média antes da janela
     * @param stride passo entre as amostras usadas (1 = todas); a frequência de amostragem fica
     * dividida por ele
     * @param scale fator aplicado à potência
     * @param window "Hanning" para a janela de Hann; qualquer outro nome não aplica janela
     * @param decibels potência em dB (10 log10) em vez de linear
     * @param oneSided só as frequências de 0 até a metade da amostragem, com a potência das
     * negativas somada às positivas; senão todas as fftLength frequências
     */
    public PhyFFT(float[] signal, float samplingFrequency, int fftLength, int offset, int segmentLength,
            int overlap, boolean removeMean, int stride, float scale, String window, boolean decibels,
            boolean oneSided) {
        // Hann weights divide by segmentLength - 1, so a Hann window needs at least 2 samples per
        // segment.
        double[] weights = new double[segmentLength];
        double weightSum = 0;
        for (int k = 0; k < segmentLength; k++) {
            weights[k] = "Hanning".equals(window) ? 0.5 - 0.5 * Math.cos(2 * Math.PI * k / (segmentLength - 1)) : 1;
            weightSum += weights[k];
        }

        // One-sided keeps 0 through Nyquist: fftLength 512 gives 257 bins.
        int bins = oneSided ? fftLength / 2 + 1 : fftLength;
        double[] sum = new double[bins];
        double[][] data = new double[2][fftLength];
        int segments = 0;
        // A segment is used only if its last sample, start + (segmentLength-1)*stride, is inside
        // the signal. With 16384 samples, 512 per segment and 256 overlap, the starts are 0, 256,
        // … 15872, so 63 segments. Overlap must stay below segmentLength, or start never advances.
        // With no full segment, segments stays 0 and every power is 0/0 = NaN.
        for (int start = offset; start + (segmentLength - 1) * stride < signal.length; start += (segmentLength - overlap) * stride) {
            double mean = 0;
            if (removeMean) {
                for (int k = 0; k < segmentLength; k++) {
                    mean += signal[start + k * stride];
                }
                mean /= segmentLength;
            }
            // The buffer is reused and transformInPlace overwrites it, so the imaginary part and
            // the padding past segmentLength must be zeroed for each segment.
            Arrays.fill(data[0], 0);
            Arrays.fill(data[1], 0);
            for (int k = 0; k < segmentLength; k++) {
                data[0][k] = (signal[start + k * stride] - mean) * weights[k];
            }
            // Commons Math rejects lengths that are not a power of 2. STANDARD applies no scaling
            // on the forward transform.
            FastFourierTransformer.transformInPlace(data, DftNormalization.STANDARD, TransformType.FORWARD);
            for (int k = 0; k < bins; k++) {
                sum[k] += data[0][k] * data[0][k] + data[1][k] * data[1][k];
            }
            segments++;
        }

        frequency = new float[bins];
        power = new float[bins];
        for (int k = 0; k < bins; k++) {
            // Bins above fftLength/2 are negative frequencies: with fftLength 512 and sampling 2,
            // bin 1 is 0.0039 and bin 300 is -0.83.
            frequency[k] = (k <= fftLength / 2 ? k : k - fftLength) * samplingFrequency / stride / fftLength;
            // For a sine of amplitude A, a segment's peak |X|² is about (A·Σw/2)². Dividing by
            // segments·(Σw)² gives A²/4, which the doubling below makes A²/2.
            double p = scale * sum[k] / (segments * weightSum * weightSum);
            // no espectro de um lado, cada frequência positiva leva também a negativa (exceto 0 e Nyquist)
            if (oneSided && k > 0 && 2 * k < fftLength) {
                p *= 2;
            }
            // A zero power becomes -Infinity in decibels.
            power[k] = (float) (decibels ? 10 * Math.log10(p) : p);
        }
    }

    /**
     * Frequência de cada ponto do espectro.
     */
    public float[] getFrequency() {
        return frequency;
    }

    /**
     * Potência de cada ponto do espectro.
     */
    public float[] getPower() {
        return power;
    }
}
