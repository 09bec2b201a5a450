package com.cyberen.airua.Activities;

import android.os.Bundle;

import com.cyberen.airua.Interfaces.DatabaseResultHandler;
import com.cyberen.airua.ModelingClasses.AiruaUser;
import com.cyberen.airua.R;

/**
 * The first activity that is launched when the application starts. It will check if the user has
 * signed in, and navigate to the most appropriate activity accordingly.
 */
public class LaunchActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shown while onResume decides where to go.
        setContentView(R.layout.activity_launch);
    }

    /**
     * Will check if the signed in FirebaseUser has an associated {@link AiruaUser} account.
     * <p>
     * If there is no existing {@link AiruaUser} for the signed in FirebaseUser, the onFailure
     * of the handler will be called.
     *
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        // This check runs on every resume, not only on launch, so coming back to this activity
        // checks the sign-in again and navigates away again.
        super.onResume();

        if (authManager.isSignedInFirebase()) {
            DatabaseResultHandler handler = new DatabaseResultHandler() {
                @Override
                public void onAdded(Object object) {
                    // A null result is handled exactly like a failed lookup, so the user is sent
                    // to the login page.
                    if (object == null) {
                        onFailure(null);
                        return;
                    }
                    // There is already an existing signed in user, we set this as the user
                    // and goes to the main page.
                    AiruaUser airuaUser = (AiruaUser)object;
                    // The user is stored before navigating so MainActivity can read it.
                    authManager.setCurrentAiruaUser(airuaUser);
                    navigationManager.navigateToActivity(LaunchActivity.this, false,
                            MainActivity.class);
                }

                @Override
                public void onFailure(Exception e) {
                    // Could not find an airuaUser with this firebase ID, therefore the user
                    // is not a registered user.
                    // Go to the log in page.
                    navigationManager.navigateToActivity(LaunchActivity.this, false,
                            LoginActivity.class);
                }
            };

            // Reached only when isSignedInFirebase returned true, so a current FirebaseUser is
            // expected here.
            String firebaseID = authManager.getCurrentFirebaseUser().getUid();
            firestoreManager.getAiruaUserByFirebaseID(firebaseID, handler);
        } else {
            // User hasn't signed in, we go to the log in page.
            navigationManager.navigateToActivity(LaunchActivity.this, false,
                    LoginActivity.class);
        }
    }
}
