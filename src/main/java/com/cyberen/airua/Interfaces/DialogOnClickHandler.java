/*
 * Dialog callback where onButtonClick is required, extras default to null and cancel does nothing.
 */
package com.cyberen.airua.Interfaces;

public abstract class DialogOnClickHandler {
    public abstract void onButtonClick(Object... params);
    public Object getExtra(String tag) { return null; }
    public void onCancelClick(Object... params) {}
}
