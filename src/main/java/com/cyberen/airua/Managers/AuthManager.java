/*
 * Signs users up, in and out and changes passwords through Firebase Auth, as one lazily created
 * singleton; Facebook and Google logins feed their credentials into Firebase Auth. Each login
 * method records the provider, runs its flow and ends in the shared completion listener. That
 * listener looks up the user record in FirestoreManager by Firebase UID and stores it as the
 * current AiruaUser before calling the caller's handler. Facebook and Google results arrive
 * through the activity result, so the active activity must forward them to returnFromFacebookLogin
 * or returnFromGoogleLogin after the matching login call. UI steps use NavigationManager's active
 * activity at the moment they run.
 */
package com.cyberen.airua.Managers;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.cyberen.airua.Activities.BaseActivity;
import com.cyberen.airua.Interfaces.DatabaseResultHandler;
import com.cyberen.airua.Interfaces.SuccessFailureHandler;
import com.cyberen.airua.ModelingClasses.AiruaUser;
import com.cyberen.airua.R;

public class AuthManager {
    private static AuthManager instance;
    /**
     * Taken once in the private constructor; every sign-in, password change and sign-out goes
     * through it.
     */
    private FirebaseAuth auth;
    /**
     * Created anew by each logInWithFacebook call and used by returnFromFacebookLogin, so
     * logInWithFacebook must run first.
     */
    private CallbackManager callbackManager;
    /**
     * Set only in logInWithGoogle, so logOut signs out of Google only after a Google login has
     * started.
     */
    private GoogleSignInClient googleSignInClient;
    /**
     * Request code for the Google sign-in activity; returnFromGoogleLogin ignores results that
     * carry any other code.
     */
    private final int RC_SIGN_IN = 9001;
    private AiruaUser currentAiruaUser;
    /**
     * Kept because the Google result arrives later in returnFromGoogleLogin, outside the call that
     * received the handler.
     */
    private SuccessFailureHandler signInHandler;

    /**
     * Defaults to EMAIL. Each login method sets it before its flow starts, and setCurrentAiruaUser
     * then replaces it with the stored user's provider.
     */
    private int provider = AiruaUser.EMAIL;

    private AuthManager() {
        auth = FirebaseAuth.getInstance();
    }

    public static AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }

        return instance;
    }

    //AUTHENTICATION
    public boolean isSignedInFirebase() {
        return this.auth.getCurrentUser() != null;
    }

    public FirebaseUser getCurrentFirebaseUser() {

        return auth.getCurrentUser();
    }

    public AiruaUser getCurrentAiruaUser() {
        return currentAiruaUser;
    }

    public void setCurrentAiruaUser(AiruaUser currentAiruaUser) {
        this.currentAiruaUser = currentAiruaUser;
        setProvider(currentAiruaUser.provider);
    }

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    /**
     * Facebook IDs come from the SDK's current access token, and Google IDs come from the last
     * signed-in account on the active activity. Email and any other provider give null.
     */
    public String getProviderID() {
        switch (this.provider) {
            case AiruaUser.FACEBOOK:
                return AccessToken.getCurrentAccessToken().getUserId();
            case AiruaUser.GOOGLE:
                BaseActivity currentActiveActivity = NavigationManager.getInstance().getCurrentActiveActivity();
                return GoogleSignIn.getLastSignedInAccount(currentActiveActivity).getId();
            default:
                return null;
        }
    }

    /**
     * Log in events
     */

    public void createAccountWithEmail(final BaseActivity activity, String email, String password, final SuccessFailureHandler handler) {

        //SIGNS UP THE USER ON EMAIL
        auth.createUserWithEmailAndPassword(email, password)
        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        // Only the Firebase account is created; neither the provider nor the
                        // current AiruaUser changes. Passing null to the varargs parameter hands
                        // the handler a null params array, not an empty one.
                        handler.onSuccess(null);
                    } else {
                        handler.onFailure(task.getException());
                    }
                }
            });
    }

    public void logInWithEmail(String email, String password, final SuccessFailureHandler handler) {
        setProvider(AiruaUser.EMAIL);

        //SIGNS IN THE USER ON EMAIL
        auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(getSignInCompleteListener(handler));
    }

    public void logInWithFacebook(final SuccessFailureHandler handler) {
        setProvider(AiruaUser.FACEBOOK);

        final BaseActivity currentActiveActivity = NavigationManager.getInstance().getCurrentActiveActivity();

        callbackManager = CallbackManager.Factory.create();

        // The active activity's layout must contain a Facebook LoginButton with this ID. Clicking
        // it in code below starts the SDK login.
        final LoginButton loginButton = currentActiveActivity.findViewById(R.id.facebook_login_button);

        loginButton.setReadPermissions("email", "public_profile");
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // The Facebook access token becomes a Firebase credential, and the shared
                // completion listener finishes the sign-in as it does for email.
                AuthCredential credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
                auth.signInWithCredential(credential)
                        .addOnCompleteListener(getSignInCompleteListener(handler));
            }

            @Override
            public void onCancel() {
                // A cancelled Facebook login reaches the handler as a failure with a null
                // exception.
                handler.onFailure(null);
            }

            @Override
            public void onError(FacebookException exception) {
                handler.onFailure(exception);
            }
        });

        loginButton.performClick();
    }

    /**
     * The active activity must pass its onActivityResult here so the SDK can deliver the result to
     * the callback registered in logInWithFacebook.
     */
    public void returnFromFacebookLogin(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void logInWithGoogle(final SuccessFailureHandler handler) {
        setProvider(AiruaUser.GOOGLE);
        signInHandler = handler;
        // The requestIdToken call below is what makes account.getIdToken() available when
        // returnFromGoogleLogin builds the Firebase credential.
        BaseActivity currentActiveActivity = NavigationManager.getInstance().getCurrentActiveActivity();

        // DEFINE WHAT INFO TO REQUEST
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(currentActiveActivity.getString(R.string.google_server_client_ID))
                .requestEmail()
                .build();

        // BUILD A GoogleSignInClient WITH THE OPTIONS SPECIFIED BY gso.
        googleSignInClient = GoogleSignIn.getClient(currentActiveActivity, gso);


        // START THE SIGN-IN FLOW BY NAVIGATING TO THE SIGN-IN SCREEN.
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The result comes back through the activity's onActivityResult, which must hand it to
        // returnFromGoogleLogin with this request code.
        currentActiveActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void returnFromGoogleLogin(int requestCode, int resultCode, Intent data) {
        // RESULT RETURNED FROM LAUNCHING THE INTENT FROM GoogleSignInClient.getSignInIntent() (SEE ABOVE)
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            // getResult throws ApiException when the Google sign-in failed, and that exception
            // goes to the stored handler's onFailure.
            try {
                // Google Sign In was successful.
                GoogleSignInAccount account = task.getResult(ApiException.class);

                // AUTHENTICATE WITH FIREBASE
                AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                // Finishes through the same listener as email and Facebook, using the handler
                // stored by logInWithGoogle.
                auth.signInWithCredential(credential)
                        .addOnCompleteListener(getSignInCompleteListener(signInHandler));
            } catch (ApiException e) {
                // Google Sign In failed
                signInHandler.onFailure(e);
            }
        }
    }

    /**
     * Firebase can reject sensitive changes such as updatePassword when the last sign-in is not
     * recent; reauthenticating with the current password renews it. On success the handler gets an
     * empty params array.
     */
    public void reauthenticatePassword(String password, final SuccessFailureHandler handler) {
        FirebaseUser user = this.auth.getCurrentUser();
        // The credential is built from the current user's email, so this applies to email
        // accounts. The preferences screen opens password change only for email accounts.
        AuthCredential credential = EmailAuthProvider.getCredential(user.getEmail(), password);

        user.reauthenticate(credential)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {

                            handler.onSuccess();

                        } else {
                            handler.onFailure(task.getException());
                        }
                    }
                });
    }

    /**
     * Changes the password of the user signed in now. Any Firebase error, including a demand for a
     * recent login, goes to onFailure unchanged.
     */
    public void updatePassword(String newPassword, final SuccessFailureHandler handler) {
        FirebaseUser user = auth.getCurrentUser();

        user.updatePassword(newPassword)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {

                            handler.onSuccess();

                        } else {
                            handler.onFailure(task.getException());
                        }
                    }
                });
    }

    /**
     * Returns a larger photo by swapping the size token in the provider's URL. Returns null with
     * no signed-in user and for providers other than Facebook and Google.
     */
    public Uri getProfilePhotoURLForCurrentUser() {
        //ACCESS USER INFO
        FirebaseUser user = this.getCurrentFirebaseUser();
        if (user == null) {
            return null;
        }

        switch (getProvider()) {
            case AiruaUser.FACEBOOK:
                return Uri.parse(user.getPhotoUrl().toString().replace("normal", "200x200"));
            case AiruaUser.GOOGLE:
                return Uri.parse(user.getPhotoUrl().toString().replace("s96-c", "s400-c"));
            default:
                break;
        }

        return null;
    }

    /**
     * Firebase and the Facebook SDK are always signed out. currentAiruaUser and provider keep
     * their values until the next login sets them.
     */
    public void logOut() {
        auth.signOut();
        LoginManager.getInstance().logOut();

        if (this.googleSignInClient != null)
            this.googleSignInClient.signOut();
    }

    //HELPERS
    private OnCompleteListener<AuthResult> getSignInCompleteListener(final SuccessFailureHandler handler) {
        // Shared finish for email, Facebook and Google logins. A successful Firebase sign-in is
        // not enough: the UID must also have a user record from FirestoreManager. Only then is
        // that record stored and handler.onSuccess called.
        return new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // Looked up when the task completes, so dialogs appear on whichever activity is
                // active at that moment.
                final BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
                final DialogManager dialogManager = DialogManager.getInstance();

                if (task.isSuccessful()) {

                    final String firebaseID = AuthManager.this.getCurrentFirebaseUser().getUid();

                    //CHECK THAT THE USER HAS REGISTERED A FULL ACCOUNT ALREADY AND THAT THEIR ACCOUNT EXISTS IN THE FIRESTORE
                    FirestoreManager.getInstance().getAiruaUserByFirebaseID(firebaseID, new DatabaseResultHandler() {
                        @Override
                        public void onAdded(Object gotData) {
                            // A Firebase account without a user record gets the loading screen
                            // dismissed and the CreateAiruaID dialog shown. In this case the
                            // handler receives neither onSuccess nor onFailure.
                            if (gotData == null) {

                                //IF THE USER EXISTS ON FIREBASE BUT NOT ON FIRESTORE, ASK THEM TO REGISTER A PROPER ACCOUNT FIRST
                                activity.dismissLoadingScreen();
                                String title = activity.getString(R.string.create_airua_ID_title);

                                dialogManager.showCustomDialog(activity, title, DialogManager.DialogType.CreateAiruaID, null);
                            } else {
                                //GET AIRUA USER
                                setCurrentAiruaUser((AiruaUser) gotData);
                                // Runs after setCurrentAiruaUser, so the handler already sees the
                                // stored user and its provider.
                                handler.onSuccess();
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            String errorTitle = activity.getString(R.string.error_title);
                            String errorMessage;

                            // A null exception falls back to the generic message. The dialog is
                            // shown before the handler's onFailure gets the same, possibly null,
                            // exception.
                            if (e == null) {
                                errorMessage = activity.getString(R.string.error_while_performing_task_message);
                            } else {
                                errorMessage = e.getLocalizedMessage();
                            }

                            dialogManager.showInfoDialog(activity, errorTitle, errorMessage, null);
                            handler.onFailure(e);
                        }
                    });
                } else {
                    String errorTitle = activity.getString(R.string.error_title);
                    String errorMessage;

                    // Same fallback for a failed Firebase sign-in: generic text when there is no
                    // exception, otherwise the exception's localized message.
                    if (task.getException() == null) {
                        errorMessage = activity.getString(R.string.error_while_performing_task_message);
                    } else {
                        errorMessage = task.getException().getLocalizedMessage();
                    }

                    dialogManager.showInfoDialog(activity, errorTitle, errorMessage, null);
                    handler.onFailure(task.getException());
                }
            }
        };
    }
}
