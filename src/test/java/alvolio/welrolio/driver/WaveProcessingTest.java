package alvolio.welrolio.driver;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JFrame;

import org.junit.Test;

import welrolio.com.sdk.connector.Protocol;

/**
 * The graph panel on capture lines of other shapes than the program's stereo one, painted window
 * after window of 20 ms bursts of a 1 kHz tone every 800 ms on the first channel and every 600 ms
 * on a second one.
 */
public class WaveProcessingTest {

    /** A capture line of the format; the test hands the panel its samples itself. */
    private static TargetDataLine line(AudioFormat format) {
        // Any method returning another primitive would throw NullPointerException when called,
        // since the handler returns null.
        return (TargetDataLine) Proxy.newProxyInstance(WaveProcessingTest.class.getClassLoader(), new Class<?>[] {TargetDataLine.class},
                (proxy, method, args) -> method.getName().equals("getFormat") ? format : method.getReturnType() == boolean.class ? false : null);
    }

    /** Paints the panel until the left RR is published, at most 40 windows of 16384 frames. */
    private static void paintBeats(int channels, boolean forceMono) throws Exception {
        Protocol protocol = Protocol.getInstance();
        // Protocol is shared by all tests, so values left from earlier runs would otherwise end
        // the loop or pass the asserts.
        protocol.setLeftRR(0);
        protocol.setRightRR(0);
        WaveProcessing panel = new WaveProcessing(line(new AudioFormat(44100f, 16, channels, true, false)), 1);
        panel.setSamplingSize(16384);
        panel.setForceMono(forceMono);
        panel.setPreferredSize(new Dimension(400, 300));
        JFrame frame = new JFrame();
        frame.add(panel);
        frame.pack();
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        // Periods in samples at 44100 Hz: 35280 is 800 ms and 26460 is 600 ms. The 882-sample
        // burst is 20 ms.
        int[] periods = {35280, 26460};
        for (int window = 0; window < 40 && protocol.getLeftRR() != 800; window++) {
            // 2 bytes per sample, with channels interleaved inside each frame.
            byte[] b = new byte[16384 * 2 * channels];
            for (int s = 0; s < 16384; s++) {
                // t runs on across windows, so bursts keep their period past window edges.
                long t = window * 16384L + s;
                for (int ch = 0; ch < channels; ch++) {
                    short v = (short) (t % periods[ch] < 882 ? 16383 * Math.sin(2 * Math.PI * 1000 * t / 44100) : 0);
                    // Low byte first, matching the little-endian format.
                    b[(s * channels + ch) * 2] = (byte) v;
                    b[(s * channels + ch) * 2 + 1] = (byte) (v >> 8);
                }
            }
            // Each window is painted on the event thread, and the next is written only after that
            // paint returns.
            panel.b = b;
            EventQueue.invokeAndWait(() -> panel.paintComponent(image.createGraphics()));
        }
        frame.dispose();
    }

    @Test
    public void findsTheBeatsOfAMonoLine() throws Exception {
        paintBeats(1, false);
        assertEquals(800, Protocol.getInstance().getLeftRR());
    }

    @Test
    public void forcedMonoKeepsTheFirstChannelOfAStereoLine() throws Exception {
        paintBeats(2, true);
        assertEquals(800, Protocol.getInstance().getLeftRR());
        assertEquals(0, Protocol.getInstance().getRightRR());
    }
}
