// Stand-in for the Firebase SDK's Authentication: a user account of the in-memory FirebaseAuth.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;
    private String password;

    FirebaseUser(String uid, String email, String displayName, Uri photoUrl, String password) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    boolean hasPassword(String password) {
        return this.password != null && this.password.equals(password);
    }

    /**
     * Takes only this user's email and password; Firebase also accepts credentials of the user's
     * other providers.
     */
    public Task<Void> reauthenticate(AuthCredential credential) {
        boolean valid = credential.provider.equals(EmailAuthProvider.PROVIDER_ID)
                && credential.token.equals(email) && hasPassword(credential.password);
        return valid ? Tasks.forResult(null) : Tasks.forException(new Exception("The password is invalid."));
    }

    /**
     * Never fails here; Firebase rejects weak passwords.
     */
    public Task<Void> updatePassword(String newPassword) {
        password = newPassword;
        return Tasks.forResult(null);
    }
}
