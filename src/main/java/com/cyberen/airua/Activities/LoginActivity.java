package com.cyberen.airua.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cyberen.airua.Interfaces.SuccessFailureHandler;
import com.cyberen.airua.ModelingClasses.AiruaUser;
import com.google.firebase.auth.FirebaseAuth;
import com.cyberen.airua.R;

/**
 * The login page for users to log in.
 */
public class LoginActivity extends BaseActivity {
    // Stores the EditText for password and email
    private EditText emailEditText, passwordEditText;

    // A SuccessFailureHandler to be used when signing in with different providers.
    private SuccessFailureHandler onLoginResultHandler;

    /**
     * Called when the activity is first created.
     *
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailEditText = findViewById(R.id.email_edit_text);
        // These views are used later by onSignInClick.
        passwordEditText = findViewById(R.id.password_edit_text);

        /*
        Set on listener for the passwordEditText to check if the Done action has been triggered.
        If it has, we click the 'Sign In' button.
         */
        passwordEditText.setOnEditorActionListener(
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id,
                                              KeyEvent keyEvent) {
                    // Returning false leaves the action unconsumed, so the keyboard's default Done
                    // handling still runs after sign in starts.
                    if (id == EditorInfo.IME_ACTION_DONE &&
                            textView == passwordEditText) {
                        onSignInClick(textView);
                    }
                    return false;
                }
            });

        /*
        Initialise the SuccessFailureHandler
         */
        onLoginResultHandler = new SuccessFailureHandler() {
            // Keeps a reference to the activity, so the callbacks work with the activity rather
            // than the anonymous handler.
            BaseActivity activity = LoginActivity.this;

            // This one handler is shared by email, Facebook and Google login.
            @Override
            public void onSuccess(Object... objects) {
                // Dismiss the loading dialog
                activity.dismissLoadingScreen();

                // Navigate to MainActivity
                activity.navigationManager.navigateToActivity(activity, false,
                        MainActivity.class);
            }

            // A failure only removes the loading screen; no message is shown to the user.
            @Override
            public void onFailure(Exception e) {
                // Dismiss loading screen
                activity.dismissLoadingScreen();
            }
        };
    }

    /**
     * Called when the activity will start interacting with the user.
     * <p>
     * Other than calling the super method, this method also makes sure that the signed in
     * Firebase User has been signed out.
     */
    @Override
    protected void onResume() {
        // The sign-out runs on every resume. Coming back here from another screen, such as sign
        // up, therefore also ends any Firebase session. Facebook and Google stay signed in: a
        // sign-in returning here still needs their account to create the Airua ID.
        super.onResume();

        // Log out of the Firebase user.
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base call runs first so that handlers registered by request code still get their
        // results. The two checks are independent, and any other provider value is ignored.
        super.onActivityResult(requestCode, resultCode, data);

        // Check what provider was used to log in.
        if (authManager.getProvider() == AiruaUser.FACEBOOK)
            authManager.returnFromFacebookLogin(requestCode, resultCode, data);
        // This line is a separate if, not an else. Both checks read the provider, and only a
        // Google login forwards the result to the Google return.
        if (authManager.getProvider() == AiruaUser.GOOGLE)
            authManager.returnFromGoogleLogin(requestCode, resultCode, data);
    }

    /**
     * Called when the Sign in button is clicked.
     * <p>
     * When the button is clicked, this method will start an asynchronous task to perform sign in.
     * Then we re-direct to the Main Activity after getting result from Sign in.
     *
     * @param view The {@link View} that corresponds with this method, i.e. the sign in button.
     */
    public void onSignInClick(View view) {
        // Get the text from the edit texts
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        // Check if the input texts are valid
        if (email.isEmpty() || password.isEmpty()) return;

        // Empty fields return above with no message. The loading screen is shown only when a
        // request is actually made, and the handler dismisses it.
        showLoadingScreen();
        authManager.logInWithEmail(email, password, onLoginResultHandler);
    }

    /**
     * Called when the LOG IN WITH FACEBOOK button has been clicked.
     *
     * @param view The {@link View} that corresponds with this method, i.e. the button.
     */
    public void onFacebookClick(View view) {
        // The loading screen goes up before login starts so the shared handler has one to dismiss.
        showLoadingScreen();
        authManager.logInWithFacebook(onLoginResultHandler);
    }

    /**
     * Called when the LOG IN WITH GOOGLE button has been clicked.
     *
     * @param view The {@link View} that corresponds with this method, i.e. the button.
     */
    public void onGoogleClick(View view) {
        // No loading screen is shown here. The handler's dismiss then finds none and leaves the
        // view unchanged.
        authManager.logInWithGoogle(onLoginResultHandler);
    }

    /**
     * Goes to the sign up page.
     *
     * @param view The {@link View} corresponds with this method, i.e. the button.
     */
    public void onSignUpClick(View view) {
        navigationManager.navigateToActivity(this, true, SignUpActivity.class);
    }
}
