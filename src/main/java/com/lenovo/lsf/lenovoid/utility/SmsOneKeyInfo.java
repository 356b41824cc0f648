package com.lenovo.lsf.lenovoid.utility;

/**
 * The server's answer to a one-key registration: the number and text to send by SMS, the task id
 * to poll, the password that signs in afterwards, or an error code.
 */
public class SmsOneKeyInfo {
    /**
     * Plain holder with no checks: every field starts null, and the setters accept any value.
     */
    private String smsNumber;
    private String smsContent;
    private String taskId;
    private String password;
    private String errorMessage;

    public String getSmsNumber() {
        return smsNumber;
    }

    public void setSmsNumber(String smsNumber) {
        this.smsNumber = smsNumber;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Holds whatever text setErrorMessage was given; nothing here checks its form.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
