package com.lenovo.lsf.lenovoid.server;

/** A request that got no answer from the server. */
public class HttpUtilException extends Exception {
    /**
     * Wraps the IOException; error statuses never reach here.
     */
    public HttpUtilException(Throwable cause) {
        super(cause);
    }
}
