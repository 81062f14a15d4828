package welrolio.com.sdk;

import java.awt.Component;
import java.awt.Container;
import java.net.ConnectException;
import java.net.Socket;

/**
 * Finds the components the program built inside a panel, and connects to its server.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** The first component of the type in the tree, depth first, or null. */
    public static <T> T find(Container container, Class<T> type) {
        // A child is tested before its own children, so a matching container wins over matches
        // inside it.
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A connection to the port on this machine, once the port answers (within 5 s). */
    public static Socket connect(int port) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                // Only refusals are retried, every 50 ms; other errors reach the caller at once.
                return new Socket("localhost", port);
            } catch (ConnectException ex) {
                if (System.currentTimeMillis() > deadline) {
                    // Rethrows the last refusal once 5 s have passed.
                    throw ex;
                }
                Thread.sleep(50);
            }
        }
    }
}
