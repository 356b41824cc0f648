package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

/**
 * Keeps the last error of a sign-in call, for the game to ask after a null answer.
 */
public class ErrorManager {
    private static ErrorManager instance;
    private String errorCode;
    private String errorMessage;

    public static synchronized ErrorManager getInstance() {
        if (instance == null) {
            instance = new ErrorManager();
        }
        return instance;
    }

    /**
     * The context is ignored, and the stored message is cleared to null.
     */
    public void addError(String code, Context context) {
        addError(code, (String) null);
    }

    /**
     * Overwrites the previous error, so only the latest code and message can be read.
     */
    public void addError(String code, String message) {
        errorCode = code;
        errorMessage = message;
        LogUtil.d("ErrorManager", "error " + code + " " + message);
    }

    public String getErrorCode() {
        return errorCode;
    }
}
