package com.lenovo.lsf.lenovoid.userauth.method;

/** Whether an update waits for the player; the toolbar then shows its update icons. */
public class UpdateStatus {
    private static UpdateStatus instance;
    private boolean update;

    /**
     * One instance per process, created on first call under the class lock.
     */
    public static synchronized UpdateStatus getInstance() {
        if (instance == null) {
            instance = new UpdateStatus();
        }
        return instance;
    }

    public boolean hasUpdate() {
        return update;
    }
}
