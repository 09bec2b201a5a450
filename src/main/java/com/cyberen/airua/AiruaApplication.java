/*
 * Application subclass whose onCreate adds nothing beyond the default Application startup.
 */
package com.cyberen.airua;

import android.app.Application;

public class AiruaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
