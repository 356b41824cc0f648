package com.lenovo.lsf.lenovoid.server;

/** A login's outcome: the TGT and the account's name, or failed with a "USS-..." code in data. */
public class LoginResult {
    /**
     * true means data holds the error code, not a TGT.
     */
    public boolean failed;
    private String data;
    private String userName;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
