/*
 * Drives the preferences page of MainActivity through its buttons and dialogs. Each test checks
 * two things: the dialog text the user sees, and what ends up in Firebase Auth, the Realtime
 * Database, Storage or the Facebook access token. Most tests start with preferences(), which signs
 * Ann up, opens the main screen and presses the preferences button. It also keeps Ann's record in
 * a field so that later database paths can use her Firebase ID. The shared helpers such as click,
 * type, dialogMessage, value and stored come from AppTest.
 */
package com.cyberen.airua;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import com.cyberen.airua.Activities.LaunchActivity;
import com.cyberen.airua.Activities.LoginActivity;
import com.cyberen.airua.Activities.MainActivity;
import com.cyberen.airua.Managers.AuthManager;
import com.cyberen.airua.ModelingClasses.AiruaUser;
import com.facebook.AccessToken;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The preferences page. */
public class PreferencesTest extends AppTest {
    /**
     * Stays null until preferences() or the profile-image test fills it, so any test that reads
     * ann.firebaseID must call one of them first.
     */
    private AiruaUser ann;

    /**
     * Ann is signed up before main() runs, so the preferences page opens for her account rather
     * than for nobody.
     */
    private MainActivity preferences() {
        ann = signUp("Ann Lee", "ann", "ann@example.com");
        MainActivity activity = main();
        click(activity, R.id.preferences_button);
        return activity;
    }

    /**
     * Reads the title view of the dialog that AppTest.dialog finds, so it only works while a
     * custom dialog with a title is showing.
     */
    private static String dialogTitle(Activity activity) {
        return text(dialog(activity), R.id.custom_dialog_title);
    }

    @Test
    public void showsNameAndProfileImage() throws Exception {
        AiruaUser user = signUp("Ann Lee", "ann", "ann@example.com");
        // The image is put in Storage at profile_images/<firebaseID> before the screen opens. The
        // final check therefore shows the page loading it from that path when it opens, not after
        // a later change.
        FirebaseStorage.getInstance().getReference().child("profile_images").child(user.firebaseID)
                .putBytes(Files.readAllBytes(new File(png().getPath()).toPath()));
        MainActivity activity = main();
        click(activity, R.id.preferences_button);
        // The name lives on the page itself, not in a dialog, so it is read from the window's
        // decor view.
        assertEquals("Ann Lee", text(activity.getWindow().getDecorView(), R.id.full_name_text_view));
        assertTrue(showsImage(activity.findViewById(R.id.profile_image)));
    }

    /**
     * Fills the three fields in order and presses OK. The test calls it again after each rejected
     * attempt without pressing the change-password button again.
     */
    private static void changePassword(Activity activity, String current, String next, String confirm) {
        type(activity, R.id.current_password_edit_text, current);
        type(activity, R.id.new_password_edit_text, next);
        type(activity, R.id.confirm_new_password_edit_text, confirm);
        click(activity, R.id.custom_dialog_ok_button);
    }

    @Test
    public void changesPasswordOfEmailAccounts() {
        MainActivity activity = preferences();
        // With a Google provider the button shows only the refusal message; switching to EMAIL is
        // what makes the same button open the real dialog.
        AuthManager.getInstance().setProvider(AiruaUser.GOOGLE);
        click(activity, R.id.change_password_button);
        assertEquals(activity.getString(R.string.unable_change_password_message), dialogMessage(activity));

        AuthManager.getInstance().setProvider(AiruaUser.EMAIL);
        click(activity, R.id.change_password_button);
        assertEquals(activity.getString(R.string.change_password_label), dialogTitle(activity));
        // The checks run in this order: empty new fields, then unmatched new passwords, then a
        // wrong current password, then success.
        changePassword(activity, "secret", "", "");
        assertEquals(activity.getString(R.string.empty_field_message), dialogMessage(activity));
        changePassword(activity, "secret", "new-one", "new-two");
        assertEquals(activity.getString(R.string.password_not_matched_message), dialogMessage(activity));
        changePassword(activity, "wrong", "new-one", "new-one");
        // This text is the auth error's own message passed straight to the dialog, not a string
        // resource.
        assertEquals("The password is invalid.", dialogMessage(activity));
        // "secret" works here as the current password, so it is the password that signUp gave
        // Ann's account.
        changePassword(activity, "secret", "new-one", "new-one");
        assertEquals(activity.getString(R.string.successful_password_change), dialogMessage(activity));

        // Signing in with the new password proves the change reached Firebase Auth; idleMainLooper
        // lets the task finish before isSuccessful is read.
        Task<AuthResult> logIn = FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "new-one");
        idleMainLooper();
        assertTrue(logIn.isSuccessful());
    }

    @Test
    public void clearsMyBlacklist() {
        MainActivity activity = preferences();
        // Ann's own list gets two entries and Bob's list gets one that points at Ann, so the test
        // can show that clearing removes only blacklist/<Ann>.
        FirebaseDatabase.getInstance().getReference().child("blacklist").child(ann.firebaseID).child("uid-bob").setValue(1L);
        FirebaseDatabase.getInstance().getReference().child("blacklist").child(ann.firebaseID).child("uid-cat").setValue(2L);
        FirebaseDatabase.getInstance().getReference().child("blacklist").child("uid-bob").child(ann.firebaseID).setValue(3L);
        click(activity, R.id.clear_black_list_button);
        assertEquals(activity.getString(R.string.clear_blacklist_label), dialogTitle(activity));
        click(activity, R.id.custom_dialog_yes_button);
        assertEquals(activity.getString(R.string.successful_clear_blacklist), dialogMessage(activity));
        assertFalse(value("blacklist", ann.firebaseID).exists());
        // Bob's entry about Ann survives, because clearing touches only Ann's node and not other
        // users' lists that name her.
        assertTrue(value("blacklist", "uid-bob", ann.firebaseID).exists());
    }

    @Test
    public void sendsFeedback() {
        MainActivity activity = preferences();
        click(activity, R.id.send_feedback_button);
        // Pressing OK with the feedback field empty writes no feedback node at all.
        click(activity, R.id.custom_dialog_ok_button);
        assertFalse(value("feedback").exists());

        type(activity, R.id.feedback_edit_text, "Great app");
        click(activity, R.id.custom_dialog_ok_button);
        assertEquals(activity.getString(R.string.feedback_thank_you), dialogMessage(activity));
        assertEquals(1, value("feedback").getChildrenCount());
        // Exactly one child is stored; its map's toString, in key=value form, must contain
        // feedback=Great app.
        assertTrue(value("feedback").getValue(Object.class).toString().contains("feedback=Great app"));
    }

    @Test
    public void updatesAiruaIDAndProfileImage() throws Exception {
        ann = signUp("Ann Lee", "ann", "ann@example.com");
        // The test goes through LaunchActivity and nextController instead of preferences(),
        // because answering the image picker needs the ActivityController of the activity it lands
        // on.
        ActivityController<? extends Activity> controller = nextController(start(LaunchActivity.class));
        Activity activity = controller.get();
        click(activity, R.id.preferences_button);
        // Tapping the profile image opens the update dialog, prefilled with the current ID "ann".
        click(activity, R.id.profile_image);
        assertEquals(activity.getString(R.string.update_profile_label), dialogTitle(activity));
        assertEquals("ann", ((EditText) find(activity, R.id.airua_id_edit_text)).getText().toString());

        ImageView image = dialog(activity).findViewById(R.id.profile_image);
        tap(image);
        // peekNextStartedActivityForResult leaves the request in place, so answer can still
        // deliver the picked image to it.
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker answers RESULT_OK with the test PNG's URI as its data.
        answer(controller, Activity.RESULT_OK, new Intent().setData(png()));
        // Runs the image's pre-draw listeners, which a layout pass would normally fire, so
        // anything waiting for the next draw has run before the image is checked.
        image.getViewTreeObserver().dispatchOnPreDraw();
        assertTrue(showsImage(image));

        type(activity, R.id.airua_id_edit_text, "annie");
        click(activity, R.id.custom_dialog_ok_button);
        // OK stores the new ID in users/<uid> and uploads the picked image; a successful download
        // URL shows the object exists under profile_images/<uid>.
        assertEquals("annie", stored("users", ann.firebaseID, AiruaUser.class).airuaID);
        assertTrue(FirebaseStorage.getInstance().getReference().child("profile_images").child(ann.firebaseID)
                .getDownloadUrl().isSuccessful());
    }

    @Test
    public void sharesOnFacebookOrSaysMessengerCannot() {
        MainActivity activity = preferences();
        click(activity, R.id.share_airua_button);
        click(activity, R.id.share_facebook_button);
        // getNextStartedActivity takes this intent off the queue, which is why the check after the
        // Messenger button can expect null.
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(activity.getString(R.string.share_airua_url), shared.getStringExtra(Intent.EXTRA_TEXT));

        click(activity, R.id.share_messenger_button);
        // Messenger only gets a message dialog and starts no activity.
        assertEquals(activity.getString(R.string.cannot_share_messenger), dialogMessage(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateContactAndNotifications() {
        MainActivity activity = preferences();
        click(activity, R.id.rate_button);
        // Rating opens an ACTION_VIEW intent whose data is the rate_url string.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(activity.getString(R.string.rate_url), rate.getDataString());

        click(activity, R.id.contact_us_button);
        assertEquals(activity.getString(R.string.contact_us_message), dialogMessage(activity));

        Switch notifications = activity.findViewById(R.id.notification_switch);
        tap(notifications);
        assertEquals(activity.getString(R.string.not_available_message), dialogMessage(activity));
        // After the tap the switch reads unchecked, so turning notifications on is refused along
        // with the message.
        assertFalse(notifications.isChecked());
    }

    @Test
    public void logsOutOfEveryProvider() {
        MainActivity activity = preferences();
        // A Facebook token is set first so the test can show that logging out clears it as well as
        // the Firebase user.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "fb-id"));
        click(activity, R.id.logout_button);
        assertEquals(activity.getString(R.string.logout_message), dialogMessage(activity));
        click(activity, R.id.info_dialog_ok_button);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
        // With nobody signed in, LaunchActivity sends the user on to LoginActivity, as in the
        // signed-out start test.
        Activity launch = next(activity);
        assertTrue(launch instanceof LaunchActivity);
        assertTrue(next(launch) instanceof LoginActivity);
    }
}
