/*
 * Optional navigation callback: onComplete does nothing and getExtras returns null by default.
 */
package com.cyberen.airua.Interfaces;

import java.util.Map;

public abstract class NavigationHandler {
    public void onComplete() {}
    public Map<String, Object> getExtras() {
        return null;
    }
}
