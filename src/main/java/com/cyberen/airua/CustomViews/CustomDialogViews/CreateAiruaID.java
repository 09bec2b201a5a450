/*
 * Sign-up step that asks a newly authenticated user to choose an Airua ID. setUp loads the profile
 * photo from AuthManager into the image view, opens the EULA link on tap, and on OK checks the ID
 * before calling tryUploadProfile. That method builds an AiruaUser from the current Firebase user
 * and saves it through FirestoreManager. On success, email accounts go to MainActivity, while
 * other accounts continue to tryUploadProfileImage, which uploads from the shown image and then
 * navigates to MainActivity even if the upload fails.
 */
package com.cyberen.airua.CustomViews.CustomDialogViews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cyberen.airua.Activities.BaseActivity;
import com.cyberen.airua.Activities.MainActivity;
import com.cyberen.airua.Interfaces.DialogOnClickHandler;
import com.cyberen.airua.Interfaces.SuccessFailureHandler;
import com.cyberen.airua.Managers.AuthManager;
import com.cyberen.airua.Managers.DialogManager;
import com.cyberen.airua.Managers.FirestoreManager;
import com.cyberen.airua.Managers.NavigationManager;
import com.cyberen.airua.Managers.StorageManager;
import com.cyberen.airua.ModelingClasses.AiruaUser;
import com.cyberen.airua.R;

import javax.annotation.Nullable;

public class CreateAiruaID extends CustomDialogView {

    public CreateAiruaID(Context context) {
        super(context);
    }

    public CreateAiruaID(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAiruaID(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setUp() {
        final EditText airuaIDEditText = findViewById(R.id.airua_id_edit_text);
        Button okButton = findViewById(R.id.custom_dialog_ok_button);
        TextView eulaTextView = findViewById(R.id.EULA_text_view);

        // Picasso loads the photo asynchronously into the same ImageView that is later handed to
        // uploadProfileImage.
        Picasso.get().load(AuthManager.getInstance().getProfilePhotoURLForCurrentUser()).into(((ImageView)findViewById(R.id.profile_image)));


        eulaTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
                // ACTION_VIEW with the EULA address from resources lets the system choose an app
                // to open it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(activity.getString(R.string.EULA_url))));
            }
        });

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
                String airuaID = airuaIDEditText.getText().toString();

                // An empty ID is ignored silently, with no dialog, and the form stays open.
                if (airuaID.isEmpty()) {
                    return;
                }

                // Only the plain space character is checked: "my id" is rejected, while tabs and
                // other whitespace are not tested here.
                if (airuaID.contains(" ")) {
                    DialogManager.getInstance().showInfoDialog(
                            activity,
                            activity.getString(R.string.error_title),
                            activity.getString(R.string.airua_id_contains_space_message),
                            null);
                    return;
                }

                // The loading screen raised here is lowered by the callbacks that end the chain in
                // tryUploadProfile and tryUploadProfileImage.
                activity.showLoadingScreen();
                tryUploadProfile(airuaID);
            }
        });
    }

    /**
     * Builds the record from the current Firebase user. providerID is null for email, and
     * on success the provider also decides whether a profile photo is uploaded.
     */
    private void tryUploadProfile(final String airuaID) {
        AuthManager authManager = AuthManager.getInstance();
        final NavigationManager navigationManager = NavigationManager.getInstance();
        final BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();

        // Assumes a signed-in Firebase user, since each getCurrentFirebaseUser result is
        // dereferenced directly.
        String username = authManager.getCurrentFirebaseUser().getDisplayName();
        String uid = authManager.getCurrentFirebaseUser().getUid();

        final AiruaUser user;
        int provider = authManager.getProvider();
        String email = authManager.getCurrentFirebaseUser().getEmail();
        String providerID = provider != AiruaUser.EMAIL ? authManager.getProviderID() : null;

        user = new AiruaUser(username, airuaID, uid, email, provider, providerID);
        FirestoreManager.getInstance().addNewAiruaUser(user, new SuccessFailureHandler() {

            @Override
            public void onSuccess(@Nullable Object... object) {
                // The user is cached as the current AiruaUser only after Firestore confirms the
                // write.
                AuthManager.getInstance().setCurrentAiruaUser(user);
                // Email accounts skip the photo upload and go straight to MainActivity.
                if (AuthManager.getInstance().getProvider() == AiruaUser.EMAIL) {
                    navigationManager.navigateToActivity(activity, false, MainActivity.class);
                    dismiss();
                } else {
                    tryUploadProfileImage(user);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failure closes the form before showing the error, so the user must reopen it
                // to try another ID; the exception's message is preferred over the generic text.
                dismiss();
                BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
                activity.dismissLoadingScreen();
                String errorMessage = e != null ? e.getLocalizedMessage() : activity.getString(R.string.error_while_performing_task_message);
                DialogManager.getInstance().showInfoDialog(
                        activity,
                        activity.getString(R.string.error_title),
                        errorMessage,
                        null);
            }
        });
    }

    /**
     * Runs only for non-email providers, after the Firestore record exists; both of its outcomes
     * end in MainActivity.
     */
    private void tryUploadProfileImage(final AiruaUser user) {
        final NavigationManager navigationManager = NavigationManager.getInstance();
        ImageView profileImageView = findViewById(R.id.profile_image);

        StorageManager.getInstance().uploadProfileImage(user, profileImageView, new SuccessFailureHandler() {
            @Override
            public void onSuccess(@Nullable Object... object) {
                // The current activity is looked up again when the callback runs, not captured
                // earlier, and is then passed as the source for navigation.
                NavigationManager.getInstance().getCurrentActiveActivity().dismissLoadingScreen();
                navigationManager.navigateToActivity(navigationManager.getCurrentActiveActivity(), false,
                        MainActivity.class);
                dismiss();
            }

            @Override
            public void onFailure(Exception e) {
                final BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
                activity.dismissLoadingScreen();
                // An upload failure does not stop sign-up: the dialog pairs the success title with
                // the upload-failure message, and its button closes this form and moves on. The
                // account record is already saved at this point.
                String errorMessage = activity.getString(R.string.profile_image_upload_fail_message);
                DialogManager.getInstance().showInfoDialog(
                        activity,
                        activity.getString(R.string.success_title),
                        errorMessage,
                        new DialogOnClickHandler() {
                            @Override
                            public void onButtonClick(Object... object) {
                                // The form closes only when the user taps the info dialog's
                                // button; MainActivity is then opened from the activity captured
                                // when the failure arrived.
                                CreateAiruaID.this.dismiss();
                                navigationManager.navigateToActivity(
                                        activity,
                                        false,
                                        MainActivity.class);
                            }
                        });
            }
        });
    }
}
