// Stand-in for the Facebook and Google servers that Firebase Authentication asks to check a sign-in
// token: the sign-in stand-ins of stubs/ record each token they hand out with the profile it stands for.
package com.google.firebase.auth;

import java.util.HashMap;
import java.util.Map;

public final class IdentityProviders {
    private static final Map<String, String[]> ISSUED = new HashMap<>();

    private IdentityProviders() {
    }

    public static void issue(String provider, String token, String userId, String name, String email, String photoUrl) {
        ISSUED.put(provider + ":" + token, new String[] {userId, name, email, photoUrl});
    }

    /** The user id, name, email and photo URL the token was issued for, or null if it was not issued. */
    static String[] check(String provider, String token) {
        return ISSUED.get(provider + ":" + token);
    }
}
