/*
 * The two request verbs HttpUtil sends; name() becomes the request method.
 */
package com.lenovo.lsf.lenovoid.server;

public enum HttpMethod {
    GET, POST
}
