/*
 * Value holder for one event. EventCenter.send() places it in Message.obj, and the managers build
 * it from the answered request's code with a success state, lowering that state with setState()
 * when fetching or parsing goes wrong. It carries no parsed payload; listeners read that from the
 * manager's getData().
 */
package com.ralritia.biometrics.core.business.event.center;

public class EventModel {
    private int requestCode;
    private String newMd5;
    private String oldMd5;
    private String message;
    private int state;
    private boolean isManualRefresh;
    /**
     * Stays -1 unless setSubRequestCode() is called, since no constructor sets it.
     */
    private int subRequestCode = -1;

    /**
     * Leaves state at the int default 0 and message null.
     */
    public EventModel(int requestCode) {
        this.requestCode = requestCode;
    }

    public EventModel(int requestCode, int state) {
        this.requestCode = requestCode;
        this.state = state;
    }

    public EventModel(int requestCode, int state, String message) {
        this.requestCode = requestCode;
        this.state = state;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getNewMd5() {
        return newMd5;
    }

    public String getOldMd5() {
        return oldMd5;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getState() {
        return state;
    }

    public int getSubRequestCode() {
        return subRequestCode;
    }

    public boolean isManualRefresh() {
        return isManualRefresh;
    }

    public void setManualRefresh(boolean manualRefresh) {
        isManualRefresh = manualRefresh;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNewMd5(String newMd5) {
        this.newMd5 = newMd5;
    }

    public void setOldMd5(String oldMd5) {
        this.oldMd5 = oldMd5;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSubRequestCode(int subRequestCode) {
        this.subRequestCode = subRequestCode;
    }
}
