package welrolio.com.sdk.connector;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * This Protocol class contains the SVFC socket protocol.<br>
 * The field signal is used to answer the client with the protocol text.<br>
 * Responses carry either the left information or the left and right information separated by {@code |}.
 */
public class Protocol {

    /** Singleton instance.*/
    private static Protocol instance = new Protocol();
    /** There are four signals implemented, each one selects the data returned to the client.*/

    private String[] signal = {ResourceBundle.getBundle("welrolio/com/sdk/connector/Bundle").getString("RR"), ResourceBundle.getBundle("welrolio/com/sdk/connector/Bundle").getString("CO"), ResourceBundle.getBundle("welrolio/com/sdk/connector/Bundle").getString("RR2"), ResourceBundle.getBundle("welrolio/com/sdk/connector/Bundle").getString("CO2")};

    /**
     * This method should return the response.
     * @param requestIn the client request
     * @return the response, empty if the request is unknown
     */
    public synchronized String getResponse(String requestIn) {
        String response = "";

        // Matching is case-insensitive, and a null request would throw here. "PROTOCOL" answers
        // with the four signal texts in order, joined by "|".
        if (requestIn.equalsIgnoreCase("PROTOCOL")) {
            for (int i = 0; i < signal.length; i++) {
                response += signal[i].concat("|");
            }

            // This drops the trailing "|". The length check only matters if signal were empty, and
            // then an empty string is returned.
            if (response.length() > 0) {
                response = response.substring(0, response.length() - 1);
            }

        } else if (requestIn.equalsIgnoreCase(signal[0])) {
            // Index 1 of the row is the left RR as an int, so this is its plain decimal text, for
            // example 72 gives "72".
            response = String.valueOf(getRow()[1]);

        } else if (requestIn.equalsIgnoreCase(signal[1])) {
            // The "0.000" pattern always gives three decimals, for example 0.5 gives "0.500".
            // DecimalFormat built from a pattern uses the default locale's symbols, so the decimal
            // separator can differ by locale.
            response = decimalFormat.format(getLeftCoherence());

        } else if (requestIn.equalsIgnoreCase(signal[2])) {
            String strLeftBC = String.valueOf(getRow()[1]);
            // getRow is called separately for each side, and left and right are joined with the
            // same "|" separator used by the PROTOCOL reply.
            String strRightBC = String.valueOf(getRow()[3]);
            response = strLeftBC + "|" + strRightBC;

        } else if (requestIn.equalsIgnoreCase(signal[3])) {
            String strLeftCoherence = decimalFormat.format(getLeftCoherence());
            String strRightCoherence = decimalFormat.format(getRightCoherence());
            response = strLeftCoherence + "|" + strRightCoherence;
        }

        // An unknown request gets an empty string, never null.
        return response;
    }

    /**
     * Return the instance of this class.
     * @return the singleton instance
     */
    public static Protocol getInstance() {
        return instance;
    }

    /**
     * Private to keep the single instance.
     */
    private Protocol() {
    }
    /**
     * Formats decimal values with three decimals.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.000");
    /** RR left most to build the row table model.*/
    private int rrL = 0;
    /** RR right most to build the row table model.*/
    private int rrR = 0;
    /** Left timestamp.*/
    private String leftTimestamp = "0000-00-00 00:00:00.00000";
    /** Right timestamp.*/
    private String rightTimestamp = "0000-00-00 00:00:00.00000";
    /** Default left timestamp used when the left one is empty.*/
    private final String leftDefaultTimestamp = "0000-00-00 00:00:00.00000";
    /** Default right timestamp used when the right one is empty.*/
    private final String rightDefaultTimestamp = "0000-00-00 00:00:00.00000";
    /** Timestamp format.*/
    private final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSS");
    /** Accumulator buffer left most.*/
    private Vector<Float> leftAccumulator = new Vector<Float>();
    /** Accumulator buffer right most.*/
    private Vector<Float> rightAccumulator = new Vector<Float>();
    /** Coherence value left most.*/
    private double leftCoherence = 0d;
    /** Coherence value right most.*/
    private double rightCoherence = 0d;
    /** Registered to save or not.*/
    private boolean register = true;
    /** DATA vector container left */
    private Vector<Double> ldata = new Vector<Double>();
    /** DATA vector container right */
    private Vector<Double> rdata = new Vector<Double>();
    /** Timestamp vector container for the ldata */
    private Vector<Double> ltime = new Vector<Double>();
    /** Timestamp vector container for the rdata */
    private Vector<Double> rtime = new Vector<Double>();
    /**
     * Sensor value threshold.
     */
    private float filterThreshold = 0.20f;

    /**
     * Returns a row (object array) to build table model flow in the client side.
     * @return table row as object array
     */
    public Object[] getRow() {
        Object[] row = new Object[4];

        // An empty timestamp is replaced by the default text. A null timestamp would throw on
        // equals.
        if (getLeftTimestamp().equals("")) {
            row[0] = leftDefaultTimestamp;
        } else {
            row[0] = getLeftTimestamp();
        }

        if (getRightTimestamp().equals("")) {
            row[2] = rightDefaultTimestamp;
        } else {
            row[2] = getRightTimestamp();
        }

        // Row layout: 0 is the left timestamp, 1 the left RR, 2 the right timestamp, 3 the right
        // RR. Protocol.getResponse relies on indexes 1 and 3.
        row[1] = getLeftRR();
        row[3] = getRightRR();

        return row;
    }

    /**
     * Left RR value.
     * @return
     */
    public int getLeftRR() {
        return rrL;
    }

    /**
     * Right RR value.
     * @return
     */
    public int getRightRR() {
        return rrR;
    }

    /**
     * Accumulator list getter.
     * @return
     */
    public Vector<Float> getLeftAccumulator() {
        // Returns the live vector, not a copy, so callers changes are seen here and are lost when
        // setFilterThreshold clears it.
        return leftAccumulator;
    }

    /**
     * Accumulator list getter.
     * @return
     */
    public Vector<Float> getRightAccumulator() {
        return rightAccumulator;
    }

    /**
     * Return the left wave timestamp.
     * @return
     */
    public String getLeftTimestamp() {
        return leftTimestamp;
    }

    /**
     * Sets the left timestamp.
     * @param leftTimestamp
     */
    public void setLeftTimestamp(String leftTimestamp) {
        this.leftTimestamp = leftTimestamp;
    }

    /**
     * Returns the timestamp from the right wave.
     * @return
     */
    public String getRightTimestamp() {
        return rightTimestamp;
    }

    /**
     * Sets the right timestamp.
     * @param rightTimestamp
     */
    public void setRightTimestamp(String rightTimestamp) {
        this.rightTimestamp = rightTimestamp;
    }

    /**
     * Returns the timestamp format.
     * @return
     */
    public SimpleDateFormat getTimestampFormat() {
        // This is the shared SimpleDateFormat instance. SimpleDateFormat is not thread-safe, so
        // callers on several threads must not use it at the same time.
        return timestampFormat;
    }

    /**
     * Return left coherence.
     * @return
     */
    public double getLeftCoherence() {
        return leftCoherence;
    }

    /**
     * Sets the left coherence value.
     * @param leftCoherence
     */
    public void setLeftCoherence(double leftCoherence) {
        this.leftCoherence = leftCoherence;
    }

    /**
     * Returns the right coherence value.
     * @return
     */
    public double getRightCoherence() {
        return rightCoherence;
    }

    /**
     * Sets the right coherence value.
     * @param rightCoherence
     */
    public void setRightCoherence(double rightCoherence) {
        this.rightCoherence = rightCoherence;
    }

    /**
     * Sets the left RR value.
     * @param rrL
     */
    public void setLeftRR(int rrL) {
        this.rrL = rrL;
    }

    /**
     * Sets the right RR value.
     * @param rrR
     */
    public void setRightRR(int rrR) {
        this.rrR = rrR;
    }

    /**
     * Flag telling whether data is registered.
     * @return
     */
    public boolean isRegister() {
        return register;
    }

    /**
     * Decides whether data is registered or not.
     * @param register
     */
    public void setRegister(boolean register) {
        this.register = register;
    }

    /**
     * Getter for the ldata.
     * @return
     */
    public Vector<Double> getLdata() {
        // Returns the live vector. setLdata swaps the reference, so callers holding the old vector
        // keep the old data.
        return ldata;
    }

    /**
     * Sets the vector data for the wave LEFT.
     * @param ldata
     */
    public void setLdata(Vector<Double> ldata) {
        this.ldata = ldata;
    }

    /**
     * Getter for the right wave vector data.
     * @return
     */
    public Vector<Double> getRdata() {
        return rdata;
    }

    /**
     * Sets the vector data for the wave RIGHT.
     * @param rdata
     */
    public void setRdata(Vector<Double> rdata) {
        this.rdata = rdata;
    }

    /**
     * Returns the timestamp vector for the ldata.
     * @return
     */
    public Vector<Double> getLtime() {
        return ltime;
    }

    /**
     * Sets the timestamp vector for the ldata.
     * @param ltime
     */
    public void setLtime(Vector<Double> ltime) {
        this.ltime = ltime;
    }

    /**
     * Returns the timestamp vector for the rdata.
     * @return
     */
    public Vector<Double> getRtime() {
        return rtime;
    }

    /**
     * Sets the timestamp vector for the rdata.
     * @param rtime
     */
    public void setRtime(Vector<Double> rtime) {
        this.rtime = rtime;
    }

    /**
     * Gets the filter threshold.
     * @return
     */
    public float getFilterThreshold() {
        return filterThreshold;
    }

    /**
     * Sets the filter threshold.
     * Besides, every time we change the threshold values, the accumulator objects are cleaned up.
     * @param filterThreshold
     */
    public void setFilterThreshold(float filterThreshold) {
        // Both accumulators are emptied so values collected under the old threshold are not mixed
        // with values collected under the new one.
        this.filterThreshold = filterThreshold;
        getRightAccumulator().removeAllElements();
        getLeftAccumulator().removeAllElements();
    }
}
