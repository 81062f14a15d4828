/*
 * Tests ConnectorPanel by pressing its toggle button on the Swing event thread and talking over
 * TCP to the line-based server the panel runs. The first test expects a server on port 9999 right
 * after construction, and the first press of the toggle switches it off. Each test builds a fresh
 * panel, and the @After step switches the toggle off if it is still selected, so the port is free
 * for the next test. Values read by the server come from the Protocol singleton, which the tests
 * set directly.
 */
package welrolio.com.sdk.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import welrolio.com.sdk.TestSupport;

public class ConnectorPanelTest {

    /**
     * Texts of the acquisition bundle, used to check the error dialog's message and to find the
     * output label by its prefix.
     */
    private static final ResourceBundle TEXTS = ResourceBundle.getBundle("welrolio/com/sdk/aquisitor/Bundle");
    /**
     * The line the server sends every client right after it connects.
     */
    private static final String GREETING = ResourceBundle.getBundle("welrolio/com/sdk/connector/Bundle").getString("server.up");

    private ConnectorPanel panel;
    private JToggleButton toggle;

    @Before
    public void build() throws Exception {
        // Swing components are built on the event thread; the toggle is then looked up once and
        // reused by every step.
        EventQueue.invokeAndWait(() -> panel = new ConnectorPanel());
        toggle = TestSupport.find(panel, JToggleButton.class);
    }

    @After
    public void switchOff() throws Exception {
        // Only a selected toggle is clicked, so a test that already switched off does not start
        // the server again.
        if (toggle.isSelected()) {
            EventQueue.invokeAndWait(toggle::doClick);
        }
    }

    /** A client of the server, line by line. */
    private static class Client implements AutoCloseable {
        final Socket socket;
        final BufferedReader in;
        final PrintWriter out;

        Client(int port) throws Exception {
            socket = TestSupport.connect(port);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Autoflush makes println send at once; without it, ask would block on readLine
            // waiting for a reply to an unsent request.
            out = new PrintWriter(socket.getOutputStream(), true);
        }

        /**
         * One request line, one reply line; readLine gives null if the server closes the
         * connection.
         */
        String ask(String request) throws IOException {
            out.println(request);
            return in.readLine();
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    @Test
    public void servesTwoClientsAtOnceLineByLine() throws Exception {
        // Protocol is a singleton, so these values are what the server answers with, and they stay
        // set for later tests.
        Protocol protocol = Protocol.getInstance();
        protocol.setLeftRR(812);
        protocol.setRightRR(605);
        protocol.setLeftCoherence(1.5);
        protocol.setRightCoherence(0.25);
        DecimalFormat decimals = new DecimalFormat("0.000");

        // Both connections are open before either reads, so each reply shows the server handles
        // two clients at the same time.
        try (Client first = new Client(9999); Client second = new Client(9999)) {
            assertEquals(GREETING, first.in.readLine());
            assertEquals(GREETING, second.in.readLine());
            assertEquals("RR|CO|RR2|CO2", first.ask("PROTOCOL"));
            assertEquals("812|605", second.ask("RR2"));
            // Lower-case "rr" gets the RR answer, so commands are matched regardless of case.
            assertEquals("812", first.ask("rr"));
            // Formatting with the same "0.000" pattern keeps the check independent of the locale's
            // decimal mark; with a point, 1.5 becomes "1.500".
            assertEquals(decimals.format(1.5), second.ask("CO"));
            assertEquals(decimals.format(1.5) + "|" + decimals.format(0.25), first.ask("CO2"));
            // An unknown command gets an empty line and the connection stays usable.
            assertEquals("", second.ask("HELLO"));
        }
    }

    @Test
    public void switchingOffFreesThePortAndOnServesAgainOnTheTypedPort() throws Exception {
        // Confirms the server is up before the first click switches it off.
        new Client(9999).close();
        EventQueue.invokeAndWait(toggle::doClick);
        assertRefused(9999);

        // the same port binds again only if switching off freed it
        EventQueue.invokeAndWait(toggle::doClick);
        try (Client client = new Client(9999)) {
            assertEquals(GREETING, client.in.readLine());
        }
        EventQueue.invokeAndWait(toggle::doClick);
        // The port is typed and the toggle pressed in one event-thread task, so switching on reads
        // "9998".
        EventQueue.invokeAndWait(() -> {
            TestSupport.find(panel, JTextField.class).setText("9998");
            toggle.doClick();
        });
        try (Client client = new Client(9998)) {
            assertEquals(GREETING, client.in.readLine());
        }
    }

    @Test
    public void aPortThatIsNotANumberIsReportedAndNothingStarts() throws Exception {
        // The server is switched off first, so the next click switches it on with the typed text.
        EventQueue.invokeAndWait(toggle::doClick);
        EventQueue.invokeAndWait(() -> TestSupport.find(panel, JTextField.class).setText("abc"));
        // the dialog is modal, so the switch is pressed without waiting for it
        EventQueue.invokeLater(toggle::doClick);

        JDialog dialog = null;
        // Polls all windows every 50 ms for up to 5 seconds for a showing JDialog.
        long deadline = System.currentTimeMillis() + 5000;
        while (dialog == null && System.currentTimeMillis() < deadline) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    dialog = (JDialog) window;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull(dialog);
        assertEquals(TEXTS.getString("server.message"), TestSupport.find(dialog, JOptionPane.class).getMessage());
        EventQueue.invokeAndWait(dialog::dispose);

        JLabel output = null;
        // The label is looked up in the panel's first child container; the test only requires that
        // it exists.
        for (Component child : ((Container) panel.getComponent(0)).getComponents()) {
            if (child instanceof JLabel && ((JLabel) child).getText().startsWith(TEXTS.getString("jlOutput.text"))) {
                output = (JLabel) child;
            }
        }
        assertNotNull(output);
        // The failed start must leave port 9999 unbound.
        assertRefused(9999);
    }

    /**
     * A refused connection throws ConnectException and passes; an accepted one fails the test, and
     * any other IOException ends the test as an error.
     */
    private static void assertRefused(int port) throws IOException {
        try {
            new Socket("localhost", port).close();
            fail("port " + port + " still accepts");
        } catch (ConnectException expected) {
            // refused
        }
    }
}
