package welrolio.com.sdk.connector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * TCP/IP server: each client is served in its own thread with its own HeartSocketProtocol, one
 * answer line for each request line, after the greeting sent on connect.
 */
public class MultiThreadedServer implements Runnable {

    /** Server port.*/
    private final int port;
    /** Listening socket, open while the server runs.*/
    private ServerSocket serverSocket = null;
    /** Set by stop.*/
    private volatile boolean stopped = false;

    public MultiThreadedServer(int port) {
        this.port = port;
    }

    @Override
    public void run() {
        try {
            // Shares the lock with stop. Either stop came first and no socket opens, or the socket
            // is stored before stop can close it.
            synchronized (this) {
                if (stopped) {
                    return;
                }
                // A port already in use throws here, and the catch below logs it.
                serverSocket = new ServerSocket(port);
            }
            while (true) {
                // Blocks outside the lock, so stop can take the lock and close the socket while
                // this waits.
                final Socket client = serverSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HeartSocketProtocol protocol = new HeartSocketProtocol();
                        // Resources close in reverse order: reader, writer, socket. stop closes
                        // none of them, so open clients keep their threads. The writer flushes on
                        // each println, so every answer goes out at once.
                        try (Socket socket = client;
                                PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
                            // the first answer is the greeting, whatever the request
                            out.println(protocol.processInput(null));
                            // null means the client closed its side, which ends this thread.
                            for (String request = in.readLine(); request != null; request = in.readLine()) {
                                out.println(protocol.processInput(request));
                            }
                        } catch (IOException ex) {
                            Logger.getLogger(MultiThreadedServer.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }).start();
            }
        } catch (IOException ex) {
            // stop closes the socket, which ends accept with an exception that is no error
            if (!stopped) {
                Logger.getLogger(MultiThreadedServer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /** Stops accepting clients and frees the port.*/
    public synchronized void stop() {
        // Set before close, so the exception that close raises in accept is recognised and not
        // logged.
        stopped = true;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ex) {
                Logger.getLogger(MultiThreadedServer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
