package com.lenovo.lsf.lenovoid.userauth.method;

import com.lenovo.lsf.lenovoid.toolbar.ToolBar;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;

/** Starts the floating toolbar over the game's activity that signed in. */
public class FloatWindowManager {
    private static FloatWindowManager instance;
    private ToolBar toolBar;

    /**
     * Created on first call under the class lock, so two threads cannot make two managers.
     */
    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    /** Shows the toolbar; one started before (for an earlier sign-in) is taken away. */
    public void startFloatWindow() {
        // The earlier toolbar is hidden before its reference is replaced, because the reference is
        // the only handle to it.
        if (toolBar != null) {
            toolBar.hide();
        }
        toolBar = new ToolBar(UserAuthManager.getInstance().popRealAuth_context);
    }
}
