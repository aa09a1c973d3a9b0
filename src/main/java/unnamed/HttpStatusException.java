package unnamed;

import java.io.IOException;

/**
 Signals that an HTTP request failed.
 */
public final class HttpStatusException extends IOException {
    /**
     * A fixed serial version keeps serialized instances compatible.
     */
    public static final long serialVersionUID = 1L;

    /**
     Create a new HttpStatusException.
     @param message Error message
     @param statusCode HTTP status code
     */
    public HttpStatusException(String message, int statusCode) {
        // The cause is set to null here, so a later initCause throws IllegalStateException.
        super(message, null);
    }
    /**
     Create a new HTTP status exception whose message names the status code.
     @param statusCode HTTP status code
     */
    public HttpStatusException(int statusCode) {
        // StringUtils.format builds the message from this prefix and the code.
        super(StringUtils.format("Http request failed with status code: ", statusCode), null);
    }

    /**
     Create a new HttpStatusException.
     @param message Error message
     */
    public HttpStatusException(String message) {
        super(message, null);
    }
}
