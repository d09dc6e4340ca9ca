package dk.torlatro.rflib.io;

import dk.torlatro.rflib.debug.PMDebug;
import dk.torlatro.rflib.platform.PMCanvas;

import javax.microedition.io.ConnectionNotFoundException;

/*
 * Http connection wrapper with synchronous and asynchronous send/get calls.
 * The async calls can only handle one message at a time.
 */
public class PMConnection {

    // The address of the server.
    private String serverUri;
    // The method used when sending a message (see the METHOD_ constants)
    private String method_sendMessage = METHOD_POST;
    // Example: "text/xml", "application/json" etc
    private String contentType_sendMessage = "text/xml";
    // The message to send to the server
    private String message;
    // The answer from the server
    private String response;
    // The method used when getting a message (see the METHOD_ constants)
    private String method_getMessage = METHOD_GET;
    // State of the connection
    private int state = STATE_IDLE;
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_DELETE = "DELETE";
    public static final String METHOD_HEAD = "HEAD";
    public static final String METHOD_TRACE = "TRACE";
    public static final String METHOD_OPTIONS = "OPTIONS";
    public static final String METHOD_CONNECT = "CONNECT";
    public static final String METHOD_PATCH = "PATCH";
    public static final int STATE_IDLE = 0;
    public static final int STATE_SENDING_MESSAGE = 1;
    public static final int STATE_WATING_FOR_RESPONSE = 2;

    // serverUri = host name, e.g. "server.example" ("http://" is prepended)
    // port = String, e.g. "80". May be null or empty.
    public PMConnection(String serverUri, String port) {
        this.serverUri = "http://" + serverUri;
        // A null or empty port leaves the URI without ":port".
        if (port != null && port.length() > 0) {
            this.serverUri += ":" + port;
        }
    }

    // You can also supply the URI in one piece.
    // e.g. "http://server.example:80"
    public PMConnection(String serverUri) {
        // Used as given: the caller supplies scheme, host and optional port.
        this.serverUri = serverUri;
    }

    public int getState() {
        return state;
    }

    // Reset to null whenever a message is sent or requested
    public String getResponse() {
        return response;
    }

    // The method used when sending a message.
    // The default value is METHOD_POST
    public void setSendMethod(String method_sendMessage) {
        this.method_sendMessage = method_sendMessage;
    }

    // The method used when getting a message.
    // The default value is METHOD_GET
    public void setGetMethod(String method_getMessage) {
        this.method_getMessage = method_getMessage;
    }

    // The Content-Type used when sending a message.
    // For example "text/plain", "application/json", "text/xml" etc
    // The default value is "text/xml"
    public void setContentType(String contentType_sendMessage) {
        this.contentType_sendMessage = contentType_sendMessage;
    }

    public void printHeaders() {
    }

    // Send a message to the server synchronously.
    public void sendMessage(String message) {
        // Clearing the response first means getResponse() returns null until a new answer is
        // stored.
        response = null;
        this.message = message;
        // State passes through SENDING and returns to IDLE before the method exits, so callers
        // only ever observe IDLE afterwards.
        state = STATE_SENDING_MESSAGE;
        state = STATE_IDLE;
    }

    // Send a message asynchronously.
    // Ignored while another message is being sent or awaiting a response.
    public void sendMessageAsync(String message) {
        PMDebug.println(message);
        // Only one asynchronous message at a time: a call made while busy is dropped and only
        // logged.
        if (state == STATE_SENDING_MESSAGE) {
            PMDebug.println("The PMConnection instance is currently sending a message to the server.");
            return;
        }
        if (state == STATE_WATING_FOR_RESPONSE) {
            PMDebug.println("The PMConnection instance is currently waiting for server response.");
            return;
        }
        // Unlike sendMessage, state is not changed here, so it stays as it was.
        response = null;
        this.message = message;
    }

    // Get a message from the server synchronously.
    // uri: The URI of the file to get
    public void getMessage(String uri) {
        response = null;
        // Same as sendMessage: the state ends as IDLE before returning.
        state = STATE_WATING_FOR_RESPONSE;
        state = STATE_IDLE;
    }

    // Get a message from the server asynchronously.
    // uri: The URI of the file to get
    public void getMessageAsync(String uri) {
        // Only the waiting state blocks a get; a get during SENDING is not refused.
        if (state == STATE_WATING_FOR_RESPONSE) {
            PMDebug.println("The PMConnection instance is currently waiting for server response.");
            return;
        }
        response = null;
    }

    public static void openInBrowser(String url) {
        try {
            // ConnectionNotFoundException is swallowed, so a failure to open the URL is silent.
            PMCanvas.parentMIDlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
        }
    }
}
