// Stand-in for the Firebase SDK's Authentication and its service: accounts kept in this process.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StandIns;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    /** Accounts by provider and the provider's key for the user (the email for email accounts). */
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = EmailAuthProvider.PROVIDER_ID + ":" + email;
        if (accounts.containsKey(key)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(StandIns.newId(28), email, null, null, password);
        accounts.put(key, user);
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(EmailAuthProvider.PROVIDER_ID + ":" + email);
        if (user == null) {
            return Tasks.forException(new Exception("There is no user record corresponding to this email."));
        }
        if (!user.hasPassword(password)) {
            return Tasks.forException(new Exception("The password is invalid."));
        }
        return signIn(user);
    }

    /** Finds or creates the account of the user that the provider issued the credential's token to. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.provider.equals(EmailAuthProvider.PROVIDER_ID)) {
            return signInWithEmailAndPassword(credential.token, credential.password);
        }
        String[] profile = IdentityProviders.check(credential.provider, credential.token);
        if (profile == null) {
            return Tasks.forException(new Exception("The supplied auth credential is malformed or has expired."));
        }
        String key = credential.provider + ":" + profile[0];
        FirebaseUser user = accounts.get(key);
        if (user == null) {
            // A user of a Facebook or Google sign-in always has a photo URL.
            Uri photoUrl = profile[3] != null ? Uri.parse(profile[3]) : Uri.EMPTY;
            user = new FirebaseUser(StandIns.newId(28), profile[2], profile[1], photoUrl, null);
            accounts.put(key, user);
        }
        return signIn(user);
    }

    public void signOut() {
        currentUser = null;
    }

    /** The user is signed in when the service answers, later on the main looper. */
    private Task<AuthResult> signIn(FirebaseUser user) {
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        StandIns.post(() -> {
            currentUser = user;
            result.setResult(new AuthResult());
        });
        return result.getTask();
    }
}
