/*
 * Database callback in which only onAdded is required; the other events default to doing nothing.
 */
package com.cyberen.airua.Interfaces;

public abstract class DatabaseResultHandler {
    public abstract void onAdded(Object gotData);
    public void onChanged(Object gotData){}
    public void onRemoved(Object gotData){}
    public void onFailure(Exception e){}
}
