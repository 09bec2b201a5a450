// Stand-in for the Firebase SDK's Authentication: the result of a sign-in of the in-memory FirebaseAuth.
package com.google.firebase.auth;

public class AuthResult {
}
