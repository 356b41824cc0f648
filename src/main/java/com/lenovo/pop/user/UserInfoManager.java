/*
 * A lazily created holder for one user id, shared across the process. It is null until setUserID
 * is called and keeps the last value set.
 */
package com.lenovo.pop.user;

/** The signed-in user's id, for the promotions and analytics. */
public class UserInfoManager {
    private static UserInfoManager instance;
    private String userID;

    /**
     * The synchronized keyword stops two first callers from each creating an instance.
     */
    public static synchronized UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
