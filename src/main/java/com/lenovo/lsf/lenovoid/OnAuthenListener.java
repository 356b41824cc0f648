package com.lenovo.lsf.lenovoid;

/**
 * How every sign-in flow reports back: result true with its data (a ticket, a name), or false with
 * an error code.
 */
public interface OnAuthenListener {
    /**
     * When result is false, data holds the error code, not a ticket.
     */
    void onFinished(boolean result, String data);
}
