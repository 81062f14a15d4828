package welrolio.com.sdk.connector;

import java.util.ResourceBundle;

/**
 * This class is the HeartSocket, this class is in charge of the data format so the in and out flow must be adapted in this class.
 */
public class HeartSocketProtocol {

    /** Just some flags and states.*/
    private static final int WAITING = 0;
    /** Just some flags and states.*/
    private static final int RECEIVE = 1;
    /** Just some flags and states.*/
    private int state = WAITING;
    /** Protocol.*/

    private Protocol protocol = Protocol.getInstance();

    /** Process the input/output flows.
     * @param request the client request
     * @return the response for the client
     */
    public String processInput(String request) {

        String response = null;

        // The first call answers with the "server.up" text whatever the request is. state never
        // returns to WAITING, so every later call on this object is handed to Protocol.
        if (state == WAITING) {
            response = ResourceBundle.getBundle("welrolio/com/sdk/connector/Bundle").getString("server.up");
            state = RECEIVE;
        } else if (state == RECEIVE) {
            response = protocol.getResponse(request);
        }
        return response;
    }
}
