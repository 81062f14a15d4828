/*
 * Runs the whole capture panel on the recording and checks what it publishes and logs. It builds a
 * CaptureWaveHeart in a visible frame on the event thread, then polls the Protocol singleton under
 * one 40 s deadline until both channels have published series and the left and right RR read 800
 * and 600. It then reads the newest left and right log files in the working directory and checks
 * their RR column. Last, it clicks the graph and checks that each file's last header row has the
 * lap layout.
 */
package alvolio.welrolio.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.junit.Test;

import welrolio.com.sdk.TestSupport;
import welrolio.com.sdk.aquisitor.CaptureWaveHeart;
import welrolio.com.sdk.connector.Protocol;

/**
 * The capture job on the stubs recording: 20 ms bursts every 800 ms on the left and 600 ms on the
 * right, played by the sound card stand-in.
 */
public class AudioDAQTest {

    @Test
    public void publishesAndLogsTheRRIntervalsOfBothChannels() throws Exception {
        // The recording path is resolved against the basedir system property, or against the
        // parent directory when basedir is unset, and is set before the panel is built.
        System.setProperty("soundcard.wav", new File(System.getProperty("basedir", ".."), "stubs/heartbeats.wav").getAbsolutePath());
        // Taken before the capture starts, so newestLog can skip log files left by earlier runs.
        long started = System.currentTimeMillis();
        // A one-element array lets the event-thread lambda hand the frame back, since a lambda can
        // only capture effectively final locals.
        final JFrame[] frame = new JFrame[1];
        EventQueue.invokeAndWait(() -> {
            frame[0] = new JFrame();
            frame[0].add(new CaptureWaveHeart());
            frame[0].pack();
            frame[0].setVisible(true);
        });

        Protocol protocol = Protocol.getInstance();
        // Both wait loops share this deadline, so together they take at most 40 s; on timeout the
        // loops just end and the assertions below fail.
        long deadline = System.currentTimeMillis() + 40000;
        while ((protocol.getLdata().isEmpty() || protocol.getRdata().isEmpty()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        // A nonempty series alone is not enough; this waits for the published RR values
        // themselves.
        while (!(protocol.getLeftRR() == 800 && protocol.getRightRR() == 600) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(800, protocol.getLeftRR());
        assertEquals(600, protocol.getRightRR());
        // each channel's accepted beats go into its own series, in seconds
        assertTrue(protocol.getLdata().stream().allMatch(rr -> rr == 0.8));
        // These are exact double comparisons, so every stored value must be exactly 0.8 or 0.6,
        // not merely close.
        assertTrue(protocol.getRdata().stream().allMatch(rr -> rr == 0.6));

        // If no matching file exists this is null, and rrColumn then fails on it.
        File left = newestLog("[line1][ch0]", started);
        File right = newestLog("[line1][ch1]", started);
        // Asks for more than five data rows, each RR field being the text "800" or "600".
        assertTrue(rrColumn(left).size() > 5 && rrColumn(left).stream().allMatch(rr -> rr.equals("800")));
        assertTrue(rrColumn(right).size() > 5 && rrColumn(right).stream().allMatch(rr -> rr.equals("600")));

        // a click on the graph writes a lap header row into both files
        EventQueue.invokeAndWait(() -> {
            Component graph = TestSupport.find(frame[0], WaveProcessing.class);
            // A button-1 press at (10, 10), dispatched synchronously inside invokeAndWait, so the
            // header row is written before the files are read again.
            graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 10, 10, 1, false, MouseEvent.BUTTON1));
        });
        // The header has six tab-separated fields; the fifth may be any run of digits.
        assertTrue(lastHeader(left).matches("Timestamp\tWelroLio RR\tWelroLio RR FIL\tArtifact\t\\d+\tPeak RR"));
        assertTrue(lastHeader(right).matches("Timestamp\tWelroLio RR\tWelroLio RR FIL\tArtifact\t\\d+\tPeak RR"));
        EventQueue.invokeAndWait(() -> frame[0].dispose());
    }

    /**
     * Searches only the working directory, without recursing. Among files named with the prefix
     * and modified no earlier than one second before since, it keeps the latest, or returns null
     * if none qualify.
     */
    private static File newestLog(String prefix, long since) {
        File newest = null;
        for (File file : new File(".").getAbsoluteFile().listFiles()) {
            if (file.getName().startsWith(prefix) && file.lastModified() >= since - 1000
                    && (newest == null || file.lastModified() > newest.lastModified())) {
                newest = file;
            }
        }
        return newest;
    }

    /** The RR column of the data rows. */
    private static List<String> rrColumn(File log) throws Exception {
        List<String> rr = new ArrayList<>();
        // Any row not starting with "Timestamp" counts as a data row; its second tab-separated
        // field is the RR.
        for (String row : Files.readAllLines(log.toPath())) {
            if (!row.startsWith("Timestamp")) {
                rr.add(row.split("\t")[1]);
            }
        }
        return rr;
    }

    /**
     * The last header wins, so right after the click this is the row the click wrote; it is null
     * if the file has none.
     */
    private static String lastHeader(File log) throws Exception {
        String header = null;
        for (String row : Files.readAllLines(log.toPath())) {
            if (row.startsWith("Timestamp")) {
                header = row;
            }
        }
        return header;
    }
}
