package alvolio.welrolio.driver;

import java.awt.GridLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JPanel;

/**
 * Painel de aquisição: abre a entrada estéreo da placa de som e mostra nela um WaveProcessing.
 * Sem linha de captura, registra a falha e fica vazio.
 */
public class AudioDAQ extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Formato que o processamento assume: 44100 Hz, 16 bits com sinal, 2 canais, little-endian
     * (frames de 4 bytes).
     */
    private final AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);

    public AudioDAQ() {
        // One column with a row for each added component, so the graph fills the whole panel.
        setLayout(new GridLayout(0, 1));
        try {
            // Throws when no capture line fits the format; the catch below logs it and the panel
            // keeps no children.
            TargetDataLine line = AudioSystem.getTargetDataLine(format);
            WaveProcessing waveProcessing = new WaveProcessing(line, 1);
            // janela de 16384 amostras, a que o cálculo do RR e a FFT assumem
            waveProcessing.setSamplingSize(16384);
            waveProcessing.setGain(1);
            waveProcessing.setGainLoop(false);
            waveProcessing.setLissajous(false);
            waveProcessing.setGradientGain(1);
            waveProcessing.setFadeRate(30);
            add(waveProcessing);
            waveProcessing.start();
        } catch (LineUnavailableException | IllegalArgumentException ex) {
            Logger.getLogger(AudioDAQ.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
