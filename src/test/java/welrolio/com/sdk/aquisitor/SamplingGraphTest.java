/*
 * Checks that SamplingGraph reads left.txt and right.txt from the working directory into its
 * static lists leftresults and rightresults, and that SamplingHistory draws what was read. Each
 * test writes or deletes the files before painting, so the lists hold what the latest read loaded.
 * Every panel is painted onto an offscreen image, and the result is judged by counting pixels of a
 * color along a given row.
 */
package welrolio.com.sdk.aquisitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;

import org.junit.Test;

public class SamplingGraphTest {

    /** Draws the graph, then the history from what the graph read, and counts the history's pixels of each series. */
    private static int[] drawAndCountSeriesPixels() throws Exception {
        // Slot 0 counts left-series pixels and slot 1 right-series pixels; an array lets the
        // event-thread lambda fill them.
        int[] counts = new int[2];
        EventQueue.invokeAndWait(() -> {
            SamplingGraph graph = new SamplingGraph();
            graph.setSize(300, 200);
            // The graph is painted before the history is built, so the history draws from what
            // this paint read.
            graph.paint(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB).createGraphics());

            SamplingHistory history = new SamplingHistory();
            history.stop();
            history.setPreferredSize(new Dimension(300, 200));
            JFrame frame = new JFrame();
            frame.add(history);
            frame.pack();
            // drawLines runs after pack, so the history already has its 300x200 size, and before
            // validate and paint.
            history.drawLines();
            frame.validate();
            BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
            history.paint(image.createGraphics());
            frame.dispose();
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 200; y++) {
                    int rgb = image.getRGB(x, y);
                    // Splits the packed RGB int into its channels: red is bits 16 to 23, green 8
                    // to 15, and blue 0 to 7.
                    int red = rgb >> 16 & 0xFF;
                    int green = rgb >> 8 & 0xFF;
                    int blue = rgb & 0xFF;
                    // left in blue at a quarter of the height, right in magenta at three quarters
                    if (blue > 200 && red < 150 && green < 150 && Math.abs(y - 50) <= 1) {
                        // A pixel counts for a series only within one row of that series' line, y
                        // 50 or y 150 of 200.
                        counts[0]++;
                    } else if (blue > 200 && red > 200 && green < 150 && Math.abs(y - 150) <= 1) {
                        counts[1]++;
                    }
                }
            }
        });
        return counts;
    }

    @Test
    public void theHistoryDrawsBothSeriesTheGraphRead() throws Exception {
        Files.write(new File("left.txt").toPath(), Collections.nCopies(200, "0.25"));
        Files.write(new File("right.txt").toPath(), Collections.nCopies(200, "0.75"));
        int[] counts = drawAndCountSeriesPixels();
        // 200 lines per file give 200 values in each list.
        assertEquals(200, SamplingGraph.leftresults.size());
        assertEquals(200, SamplingGraph.rightresults.size());
        // At least 150 pixels of each color are required on that series' row.
        assertTrue(counts[0] >= 150 && counts[1] >= 150);
    }

    @Test
    public void withoutFilesBothSeriesStayEmpty() throws Exception {
        new File("left.txt").delete();
        new File("right.txt").delete();
        int[] counts = drawAndCountSeriesPixels();
        assertEquals(0, SamplingGraph.leftresults.size() + SamplingGraph.rightresults.size());
        assertEquals(0, counts[0] + counts[1]);
    }

    @Test
    public void theGraphPlotsTheLastSamplesOfALongFileAndItsLimit() throws Exception {
        // 450 lines: 400 of value 40, then 50 of value 150 at the end.
        List<String> lines = new ArrayList<>(Collections.nCopies(400, "40"));
        lines.addAll(Collections.nCopies(50, "150"));
        Files.write(new File("left.txt").toPath(), lines);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        EventQueue.invokeAndWait(() -> {
            SamplingGraph graph = new SamplingGraph();
            graph.setSize(200, 200);
            graph.paint(image.createGraphics());
        });
        int lastSamples = 0;
        int limit = 0;
        for (int x = 0; x < 200; x++) {
            // Samples row 150 for the last values and row 80 for the limit line, across all 200
            // columns.
            Color atLast = new Color(image.getRGB(x, 150));
            Color atLimit = new Color(image.getRGB(x, 80));
            // A pixel counts as bluish when its blue exceeds its red by more than 40.
            lastSamples += atLast.getBlue() - atLast.getRed() > 40 ? 1 : 0;
            // A pixel counts as yellow when red and green are above 200 and blue is below 100.
            limit += atLimit.getRed() > 200 && atLimit.getGreen() > 200 && atLimit.getBlue() < 100 ? 1 : 0;
        }
        assertTrue(lastSamples > 10);
        // The limit line must cover every one of the 200 columns.
        assertEquals(200, limit);
    }
}
