package com.cyberen.airua.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cyberen.airua.Interfaces.DialogOnClickHandler;
import com.cyberen.airua.Interfaces.SuccessFailureHandler;
import com.cyberen.airua.ModelingClasses.AiruaUser;
import com.cyberen.airua.R;

/**
 * Sign-up form. Validation runs in order: empty fields, a space in the Airua ID, then password
 * match. Each failure shows a dialog and stops before any account work begins.
 */
public class SignUpActivity extends BaseActivity {
    // Stores the EditTexts for Airua ID, email, fullname,
    // password and confirm password inputs.
    private EditText airuaIDEditText;
    private EditText emailEditText;
    private EditText nameEditText;
    /**
     * Holds the password input; its value is compared with confirmPasswordEditText in
     * onSignUpClick.
     */
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;

    /**
     * Method called when the activity is first created.
     *
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        /*
        Find all the views
         */
        emailEditText = findViewById(R.id.email_edit_text);
        nameEditText = findViewById(R.id.name_edit_text);
        airuaIDEditText = findViewById(R.id.airua_id_edit_text);
        passwordEditText = findViewById(R.id.password_edit_text);
        confirmPasswordEditText = findViewById(R.id.confirm_password_edit_text);

        // Trigger sign up when the Done action is pressed on the confirm password field.
        confirmPasswordEditText.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int id,
                                                  KeyEvent keyEvent) {
                        // Pressing Done on the last field submits the form; returning false leaves
                        // the action unconsumed.
                        if (id == EditorInfo.IME_ACTION_DONE &&
                                textView == confirmPasswordEditText) {
                            onSignUpClick(textView);
                        }
                        return false;
                    }
                });
    }

    /**
     * Called when the back arrow button is clicked.
     * <p>
     * This method will trigger a call to {@link #onBackPressed()}.
     *
     * @param view The view that corresponds with this method, i.e. the button.
     */
    public void onBackClick(View view){
        onBackPressed();
    }

    /**
     * Called when the Sign up with email button is clicked.
     *
     * @param view The view that corresponds with this method, i.e. the button.
     */
    public void onSignUpClick(View view){
        /*
        Fetches data
         */
        final String airuaID = airuaIDEditText.getText().toString();
        final String email = emailEditText.getText().toString();
        final String name = nameEditText.getText().toString();
        final String password = passwordEditText.getText().toString();
        final String confirmPassword = confirmPasswordEditText.getText().toString();

        // All five fields are required. Whitespace-only input is not empty, so it passes this
        // check.
        if (airuaID.isEmpty() || email.isEmpty() || name.isEmpty() ||
                password.isEmpty() || confirmPassword.isEmpty()) {

            dialogManager.showInfoDialog(this,
                    getString(R.string.error_title),
                    getString(R.string.empty_field_message),
                    null);

            return;
        }

        // Only the space character is rejected; other whitespace passes.
        if (airuaID.contains(" ")) {
            dialogManager.showInfoDialog(this,
                    getString(R.string.error_title),
                    getString(R.string.airua_id_contains_space_message),
                    null);

            return;
        }

        // Checks if password and confirm password are the same
        if (password.compareTo(confirmPassword) != 0) {
            // compareTo returns nonzero unless the strings match exactly, so the comparison is
            // case-sensitive.
            dialogManager.showInfoDialog(this,
                    getString(R.string.error_title),
                    getString(R.string.password_not_matched_message),
                    null);

            return;
        }

        // Shown only after validation passes, so the error dialogs above never appear under a
        // loading screen.
        showLoadingScreen();

        // Begins creating the account, if the authentication of the account is successful
        // we create a new airua with all the details filled up.
        // if this then successfully created an account, proceed to
        // show a dialog indicating so.
        // Since this will most likely take time, we show the loading screen.
        // on failure just dismiss the loading screen.
        authManager.createAccountWithEmail(this, email, password, new SuccessFailureHandler() {
            @Override
            public void onSuccess(Object... objects) {
                // The new user's firebaseID comes from the current FirebaseUser. A successful
                // account creation is expected to have signed that user in.
                AiruaUser newAiruaUser
                        = new AiruaUser(name, airuaID, authManager.getCurrentFirebaseUser().getUid(),
                        email, AiruaUser.EMAIL, null);

                final BaseActivity activity = SignUpActivity.this;
                // This second write happens after the auth account already exists. If it fails,
                // that account remains, which is why the failure branch shows a warning rather
                // than an error.
                firestoreManager.addNewAiruaUser(newAiruaUser, new SuccessFailureHandler() {
                    @Override
                    public void onSuccess(Object... objects) {
                        // The loading screen is dismissed before the dialog so the dialog is not
                        // covered.
                        activity.dismissLoadingScreen();
                        activity.dialogManager.showInfoDialog(activity,
                                activity.getString(R.string.success_title),
                                activity.getString(R.string.create_email_account_all_success_message),
                                new DialogOnClickHandler() {
                                    // Both outcomes go back to the previous screen when the dialog
                                    // button is pressed.
                                    @Override
                                    public void onButtonClick(Object... objects) {
                                        // Go to the sign in page
                                        activity.onBackPressed();
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        activity.dismissLoadingScreen();

                        // Tell the user to report
                        activity.dialogManager.showInfoDialog(activity, activity.getString(R.string.warning_title),
                                activity.getString(R.string.create_email_account_partially_success),
                                new DialogOnClickHandler() {
                                    @Override
                                    public void onButtonClick(Object... objects) {
                                        // Go to the sign in page
                                        activity.onBackPressed();
                                    }
                                });
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                BaseActivity activity = SignUpActivity.this;
                activity.dismissLoadingScreen();

                // Tells the user that the task failed
                String localizedMessage;
                // e may be null; a generic message is used then, so the dialog always has text.
                if (e != null) {
                    localizedMessage = e.getLocalizedMessage();
                } else {
                    localizedMessage = activity.getString(R.string.error_while_performing_task_message);
                }

                activity.dialogManager.showInfoDialog(activity,
                        activity.getString(R.string.error_title),
                        localizedMessage, null);
            }
        });
    }

    /**
     * Opens link to the End User License Agreement.
     *
     * @param view The {@link View} that corresponds with this method, i.e. the button.
     */
    public void onEULAClick(View view){
        // Opens the EULA address from resources in whatever app handles ACTION_VIEW for it.
        startActivity(new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.EULA_url))));
    }
}
