// Stand-in for the Firebase SDK: helpers shared by the in-memory Auth, Firestore, Realtime Database
// and Storage of stubs/, which replace the Firebase services in this process.
package com.google.firebase;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;

public final class StandIns {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private StandIns() {
    }

    /** A new random id of the given length, as the services make for documents, keys and users. */
    public static String newId(int length) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < length; i++) {
            id.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return id.toString();
    }

    /** Calls a listener later on the main looper, as the SDK delivers its events. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
