/*
 * Drives sign-up, log-in by email, Facebook and Google, the Create Airua ID dialog and the EULA
 * link. Each test types into fields and presses buttons, then checks the dialog shown, the users
 * record and the current Firebase user. For Facebook and Google, the tests answer the started
 * sign-in activity with result intents built by facebookAccount and googleAccount. The Facebook
 * callback code turns those extras into a Firebase identity and a current access token.
 */
package com.cyberen.airua;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cyberen.airua.Activities.LoginActivity;
import com.cyberen.airua.Activities.MainActivity;
import com.cyberen.airua.Activities.SignUpActivity;
import com.cyberen.airua.Managers.AuthManager;
import com.cyberen.airua.ModelingClasses.AiruaUser;
import com.facebook.CallbackManagerImpl;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Sign-up, the three log-ins, the Create Airua ID dialog and the EULA. */
public class SignInTest extends AppTest {
    /**
     * The full name is always "Ann Lee"; only the ID, email and the two passwords vary between
     * calls.
     */
    private static void fillSignUp(Activity activity, String airuaID, String email, String password, String confirm) {
        type(activity, R.id.airua_id_edit_text, airuaID);
        type(activity, R.id.email_edit_text, email);
        type(activity, R.id.name_edit_text, "Ann Lee");
        type(activity, R.id.password_edit_text, password);
        type(activity, R.id.confirm_password_edit_text, confirm);
        click(activity, R.id.sign_up_button);
    }

    @Test
    public void signUpCreatesAccountAndRecord() {
        LoginActivity login = start(LoginActivity.class);
        // The sign-up screen is reached from the login screen's button, and next picks up the
        // activity it started.
        click(login, R.id.sign_up_button);
        Activity activity = next(login);
        // Empty passwords are caught on the device, before any account is created.
        fillSignUp(activity, "ann", "ann@example.com", "", "");
        assertEquals(activity.getString(R.string.empty_field_message), dialogMessage(activity));

        fillSignUp(activity, "ann", "ann@example.com", "secret", "secret");
        assertEquals(activity.getString(R.string.create_email_account_all_success_message), dialogMessage(activity));
        // The record is found under users/<uid> of the user the sign-up left signed in.
        AiruaUser user = stored("users", FirebaseAuth.getInstance().getCurrentUser().getUid(), AiruaUser.class);
        assertEquals("ann", user.airuaID);
        assertEquals("Ann Lee", user.fullname);
        assertEquals("ann@example.com", user.email);
        assertEquals(AiruaUser.EMAIL, user.provider);

        // Pressing OK on the success message finishes the sign-up screen.
        click(activity, R.id.info_dialog_ok_button);
        assertTrue(activity.isFinishing());

        SignUpActivity again = start(SignUpActivity.class);
        fillSignUp(again, "ann2", "ann@example.com", "secret", "secret");
        // The same email with a new ID is refused with Firebase's own message, because the account
        // from the first sign-up is still there within this test.
        assertEquals("The email address is already in use by another account.", dialogMessage(again));
    }

    /** Empty fields come first, then a space in the ID, then unmatched passwords; none reaches Firebase. */
    @Test
    public void signUpValidatesInOrder() {
        SignUpActivity activity = start(SignUpActivity.class);
        // The empty email and the space in "a b" are both wrong, but the empty-field message wins.
        fillSignUp(activity, "a b", "", "x", "y");
        assertEquals(activity.getString(R.string.empty_field_message), dialogMessage(activity));
        fillSignUp(activity, "a b", "ann@example.com", "x", "y");
        assertEquals(activity.getString(R.string.airua_id_contains_space_message), dialogMessage(activity));
        // "x" and "X" differ only in case, yet still count as unmatched.
        fillSignUp(activity, "ab", "ann@example.com", "x", "X");
        assertEquals(activity.getString(R.string.password_not_matched_message), dialogMessage(activity));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void logInWithEmail() {
        AiruaUser user = signUp("Ann Lee", "ann", "ann@example.com");
        LoginActivity activity = start(LoginActivity.class);
        // Ann's account exists, but nobody is signed in when the login screen opens.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(activity, R.id.email_edit_text, "ann@example.com");
        click(activity, R.id.sign_in_button);
        // With the password left empty, sign-in does nothing visible: no loading screen and no
        // dialog.
        assertNull(activity.findViewById(R.id.loading_screen));
        assertNull(dialogMessage(activity));

        type(activity, R.id.password_edit_text, "wrong");
        click(activity, R.id.sign_in_button);
        // A wrong password shows the auth error text, and the loading screen is gone again
        // afterwards.
        assertEquals("The password is invalid.", dialogMessage(activity));
        assertNull(activity.findViewById(R.id.loading_screen));

        type(activity, R.id.password_edit_text, "secret");
        ((EditText) activity.findViewById(R.id.password_edit_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idleMainLooper();
        assertTrue(next(activity) instanceof MainActivity);
        // After the move to MainActivity, AuthManager holds Ann's record.
        assertEquals(user.firebaseID, AuthManager.getInstance().getCurrentAiruaUser().firebaseID);
    }

    /** An email account without a users record gets the Create Airua ID dialog and goes on as an email user. */
    @Test
    public void logInWithEmailWithoutRecordCreatesAiruaID() {
        // Creating the account signs Eve in, which is why getCurrentUser is not null on the next
        // line, but it writes no users record.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("eve@example.com", "secret");
        idleMainLooper();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        LoginActivity activity = start(LoginActivity.class);
        type(activity, R.id.email_edit_text, "eve@example.com");
        type(activity, R.id.password_edit_text, "secret");
        click(activity, R.id.sign_in_button);
        assertEquals(activity.getString(R.string.create_airua_ID_title),
                ((TextView) find(activity, R.id.custom_dialog_title)).getText().toString());

        type(activity, R.id.airua_id_edit_text, "eve");
        click(activity, R.id.custom_dialog_ok_button);
        // The new record is written under the uid that the auth account got when it was created.
        AiruaUser user = stored("users", uid, AiruaUser.class);
        assertEquals("eve", user.airuaID);
        assertEquals("eve@example.com", user.email);
        assertEquals(AiruaUser.EMAIL, user.provider);
        assertTrue(next(activity) instanceof MainActivity);
    }

    /**
     * Builds the result extras the Facebook callback reads: a user ID, a token, a name, an email
     * and a photo URL, all derived from the given ID.
     */
    private static Intent facebookAccount(String id, String photo) {
        return new Intent().putExtra(CallbackManagerImpl.EXTRA_USER_ID, id)
                .putExtra(CallbackManagerImpl.EXTRA_TOKEN, "token-" + id)
                .putExtra(CallbackManagerImpl.EXTRA_NAME, "Fay " + id)
                .putExtra(CallbackManagerImpl.EXTRA_EMAIL, id + "@example.com")
                .putExtra(CallbackManagerImpl.EXTRA_PHOTO, photo);
    }

    @Test
    public void logInWithFacebook() {
        ActivityController<LoginActivity> controller = launch(LoginActivity.class);
        LoginActivity activity = controller.get();
        click(activity, R.id.facebook_button);
        // The Facebook button starts the sign-in for a result under LOGIN_REQUEST_CODE.
        assertEquals(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        // A cancelled sign-in leaves no loading screen and no Firebase user.
        answer(controller, Activity.RESULT_CANCELED, null);
        assertNull(activity.findViewById(R.id.loading_screen));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        click(activity, R.id.facebook_button);
        // A successful answer creates a Firebase user named "Fay fb1". Because that user has no
        // users record yet, the Create Airua ID dialog opens.
        answer(controller, Activity.RESULT_OK, facebookAccount("fb1", "file:///none.png"));
        assertNull(activity.findViewById(R.id.loading_screen));
        assertEquals(activity.getString(R.string.create_airua_ID_title),
                ((TextView) activity.findViewById(R.id.custom_dialog_title)).getText().toString());
        assertEquals("Fay fb1", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The record is written with Firestore under the same uid, with airuaID "fay", as the last
        // check reads back.
        FirebaseFirestore.getInstance().collection("users").document(uid)
                .set(new AiruaUser("Fay", "fay", uid, "fb1@example.com", 0, "fb1").convertToMap());
        // A fresh login screen signs in the same fb1 account; now that a record exists, it goes
        // straight to MainActivity.
        ActivityController<LoginActivity> known = launch(LoginActivity.class);
        click(known.get(), R.id.facebook_button);
        answer(known, Activity.RESULT_OK, facebookAccount("fb1", "file:///none.png"));
        assertTrue(next(known.get()) instanceof MainActivity);
        assertEquals("fay", AuthManager.getInstance().getCurrentAiruaUser().airuaID);
    }

    private static Intent googleAccount(String id, String photo) {
        // Builds the result extras for Google sign-in in the same pattern as the Facebook ones: an
        // ID, an ID token, a name "Gus <id>", an email and a photo.
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "id-token-" + id)
                .putExtra(GoogleSignIn.EXTRA_NAME, "Gus " + id).putExtra(GoogleSignIn.EXTRA_EMAIL, id + "@example.com")
                .putExtra(GoogleSignIn.EXTRA_PHOTO, photo);
    }

    @Test
    public void logInWithGoogle() {
        ActivityController<LoginActivity> controller = launch(LoginActivity.class);
        LoginActivity activity = controller.get();
        click(activity, R.id.google_button);
        // The Google button starts its sign-in for a result under request code 9001.
        assertEquals(9001, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        answer(controller, Activity.RESULT_CANCELED, null);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        click(activity, R.id.google_button);
        answer(controller, Activity.RESULT_OK, googleAccount("g1", "file:///none.png"));
        assertEquals(activity.getString(R.string.create_airua_ID_title),
                ((TextView) activity.findViewById(R.id.custom_dialog_title)).getText().toString());
        assertEquals("g1@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    /** After a Google sign-in, the ID, provider and provider ID are stored and the photo shown is uploaded. */
    @Test
    public void createAiruaIDAfterGoogleSignIn() throws Exception {
        ActivityController<LoginActivity> controller = launch(LoginActivity.class);
        LoginActivity activity = controller.get();
        click(activity, R.id.google_button);
        // The photo extra is the test PNG's URI, so the dialog can show a real image.
        answer(controller, Activity.RESULT_OK, googleAccount("g2", png().toString()));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertTrue(showsImage(find(activity, R.id.profile_image)));

        // OK with no ID typed stores nothing.
        click(activity, R.id.custom_dialog_ok_button);
        assertNull(stored("users", uid, AiruaUser.class));
        type(activity, R.id.airua_id_edit_text, "gus g");
        click(activity, R.id.custom_dialog_ok_button);
        assertEquals(activity.getString(R.string.airua_id_contains_space_message), dialogMessage(activity));
        assertNull(stored("users", uid, AiruaUser.class));

        // The stored fullname "Gus g2" comes from the Google name extra, and the providerID comes
        // from the Google ID.
        type(activity, R.id.airua_id_edit_text, "gus");
        click(activity, R.id.custom_dialog_ok_button);
        AiruaUser user = stored("users", uid, AiruaUser.class);
        assertEquals("gus", user.airuaID);
        assertEquals(AiruaUser.GOOGLE, user.provider);
        assertEquals("g2", user.providerID);
        assertEquals("Gus g2", user.fullname);
        assertTrue(FirebaseStorage.getInstance().getReference().child("profile_images").child(uid)
                .getDownloadUrl().isSuccessful());
        assertTrue(next(activity) instanceof MainActivity);
    }

    @Test
    public void eulaOpensTheAgreement() {
        SignUpActivity activity = start(SignUpActivity.class);
        // The EULA button opens the agreement's web address with an ACTION_VIEW intent.
        click(activity, R.id.EULA_button);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/airua/eula", intent.getDataString());
    }
}
