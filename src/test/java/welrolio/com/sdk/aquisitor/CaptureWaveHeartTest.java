/*
 * Drives the main panel's toolbar toggle and its settings view. Before each test a fresh
 * CaptureWaveHeart is built on the event thread, and the first JToggleButton in it is kept. The
 * toggle swaps the graph view, which holds an AudioDAQ, for the settings view, which holds a
 * ConnectorPanel and a SystemConfiguration, and back again. The reload helper types a threshold
 * and presses the settings view's button. Protocol is a singleton, so the threshold and
 * accumulator contents set in one test are still there in the next.
 */
package welrolio.com.sdk.aquisitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.Before;
import org.junit.Test;

import alvolio.welrolio.driver.AudioDAQ;
import welrolio.com.sdk.TestSupport;
import welrolio.com.sdk.connector.ConnectorPanel;
import welrolio.com.sdk.connector.Protocol;

public class CaptureWaveHeartTest {

    private CaptureWaveHeart main;
    private JToggleButton toggle;

    @Before
    public void build() throws Exception {
        // invokeAndWait makes sure main is assigned before the search below reads it.
        EventQueue.invokeAndWait(() -> main = new CaptureWaveHeart());
        toggle = TestSupport.find(main, JToggleButton.class);
    }

    @Test
    public void theToolbarToggleSwapsTheGraphForTheSettingsAndBack() throws Exception {
        assertNotNull(TestSupport.find(main, AudioDAQ.class));
        assertNull(TestSupport.find(main, ConnectorPanel.class));
        // the connector's server is up once its port answers
        TestSupport.connect(9999).close();

        // Each doClick runs on the event thread and is finished before the checks that follow.
        EventQueue.invokeAndWait(toggle::doClick);
        assertNull(TestSupport.find(main, AudioDAQ.class));
        assertNotNull(TestSupport.find(main, ConnectorPanel.class));
        assertNotNull(TestSupport.find(main, SystemConfiguration.class));
        // Checks which image the toggle shows while the settings view is open.
        assertTrue(((ImageIcon) toggle.getIcon()).getDescription().endsWith("/nm-device-wired.png"));

        EventQueue.invokeAndWait(toggle::doClick);
        assertNotNull(TestSupport.find(main, AudioDAQ.class));
        assertNull(TestSupport.find(main, ConnectorPanel.class));
        assertNull(TestSupport.find(main, SystemConfiguration.class));
    }

    @Test
    public void reloadSetsTheFilterThresholdAndEmptiesTheAccumulators() throws Exception {
        Protocol protocol = Protocol.getInstance();
        // One value goes into each accumulator, so finding them empty afterwards shows that the
        // reload cleared them.
        protocol.getLeftAccumulator().add(800f);
        protocol.getRightAccumulator().add(600f);

        reload("0.3");
        assertEquals(0.3f, protocol.getFilterThreshold(), 0);
        assertTrue(protocol.getLeftAccumulator().isEmpty());
        assertTrue(protocol.getRightAccumulator().isEmpty());
    }

    @Test
    public void aThresholdThatIsNotANumberLeavesTheOldOne() throws Exception {
        Protocol protocol = Protocol.getInstance();
        // A known threshold is set first, and one value is added after it, so the test can see
        // that the failed reload changed neither.
        reload("0.3");
        protocol.getLeftAccumulator().add(800f);
        // The parse failure for "x" escapes doClick on this thread; catching it lets the
        // assertions run.
        try {
            reload("x");
        } catch (NumberFormatException ex) {
            // thrown by the Reload button's handler, as on the event thread
        }
        assertEquals(0.3f, protocol.getFilterThreshold(), 0);
        assertEquals(1, protocol.getLeftAccumulator().size());
    }

    /** Opens the settings view, types the threshold and presses Reload. */
    private void reload(String threshold) throws Exception {
        // The settings view is opened only when it is closed, because another click would switch
        // back to the graph.
        if (!toggle.isSelected()) {
            EventQueue.invokeAndWait(toggle::doClick);
        }
        SystemConfiguration settings = TestSupport.find(main, SystemConfiguration.class);
        // Uses the first text field and the first button found depth first in the settings; both
        // are called from the test thread.
        TestSupport.find(settings, JTextField.class).setText(threshold);
        TestSupport.find(settings, JButton.class).doClick();
    }
}
