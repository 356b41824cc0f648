package com.lenovo.lsf.lenovoid.server;

/** The server's answer about a ticket's user; error is set when it has none. */
public class UserInfo {
    /**
     * Null when the server sent no user id.
     */
    public String userId;
    public String error;
    private String token;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        // The token is left out of the text.
        return "UserInfo[userId=" + userId + ", error=" + error + "]";
    }
}
