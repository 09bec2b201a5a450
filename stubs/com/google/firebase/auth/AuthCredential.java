// Stand-in for the Firebase SDK's Authentication: what a sign-in of the in-memory FirebaseAuth presents.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    /** The email for an email credential, else the token that the provider issued. */
    final String token;
    final String password;

    AuthCredential(String provider, String token, String password) {
        this.provider = provider;
        this.token = token;
        this.password = password;
    }
}
