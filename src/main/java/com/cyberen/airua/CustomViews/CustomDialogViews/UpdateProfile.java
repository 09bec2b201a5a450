/*
 * A dialog view for editing the current user's ID and profile image. setUp loads the stored image
 * and ID and routes the cancel, image and OK clicks through onClick. Tapping the image registers a
 * result handler with the active activity and launches an image picker. The picked URI is then
 * loaded into the view by Picasso, which sets newImageSelected. OK writes a changed ID and, if the
 * flag is set, uploads whatever image the view holds, then closes the dialog.
 */
package com.cyberen.airua.CustomViews.CustomDialogViews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.cyberen.airua.Activities.BaseActivity;
import com.cyberen.airua.Interfaces.SuccessFailureHandler;
import com.cyberen.airua.Managers.ApplicationManager;
import com.cyberen.airua.Managers.AuthManager;
import com.cyberen.airua.Managers.DialogManager;
import com.cyberen.airua.Managers.FirestoreManager;
import com.cyberen.airua.Managers.NavigationManager;
import com.cyberen.airua.Managers.StorageManager;
import com.cyberen.airua.ModelingClasses.AiruaUser;
import com.cyberen.airua.R;

import java.util.HashMap;

public class UpdateProfile extends CustomDialogView implements View.OnClickListener {
    /**
     * The upload in submit reads its image from this view, so it sends what the view shows at the
     * moment OK is tapped.
     */
    private ImageView profileImageView;

    /**
     * Set once the picked image shows in the view, or has been redrawn for more than a second.
     * submit() uploads the view's image only while this is true.
     */
    private boolean newImageSelected = false;

    public UpdateProfile(Context context) {
        super(context);
    }

    public UpdateProfile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpdateProfile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setUp() {
        profileImageView = findViewById(R.id.profile_image);
        AiruaUser user = AuthManager.getInstance().getCurrentAiruaUser();

        StorageManager.getInstance().loadImageIntoImageView(user, profileImageView);

        ((EditText)findViewById(R.id.airua_id_edit_text)).setText(user.airuaID);

        // This class is the listener for all three views, and onClick tells them apart by view ID.
        findViewById(R.id.custom_dialog_cancel_button).setOnClickListener(this);
        profileImageView.setOnClickListener(this);
        findViewById(R.id.custom_dialog_ok_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A click from any other view ID falls through the switch and is ignored.
        switch(view.getId()) {
            case R.id.custom_dialog_cancel_button:
                dismiss();
                break;
            case R.id.profile_image:
                pickImage();
                break;
            case R.id.custom_dialog_ok_button:
                submit();
                break;
        }
    }

    /**
     * The steps run in this order: empty check, ID update, image upload, then dismiss. Both writes
     * get a null handler, so the dialog closes without waiting for them and reports no result.
     */
    private void submit() {
        final BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();

        String airuaID = ((EditText)findViewById(R.id.airua_id_edit_text)).getText().toString();
        // An empty ID shows an error and keeps the dialog open. No write happens, even if a new
        // image was picked.
        if(airuaID.isEmpty()) {
            DialogManager.getInstance().showInfoDialog(
                    activity,
                    activity.getString(R.string.error_title),
                    activity.getString(R.string.empty_field_message),
                    null
            );
            return;
        }

        // An unchanged ID skips the database write. For example, with the same ID and no new
        // image, OK only closes the dialog.
        if(!airuaID.equals(AuthManager.getInstance().getCurrentAiruaUser().airuaID)) {
            HashMap<String, Object> updates = new HashMap<>();
            updates.put(activity.getString(R.string.airua_user_airuaID), airuaID);

            FirestoreManager.getInstance().updateUser(AuthManager.getInstance().getCurrentAiruaUser(), updates, null);
        }

        if(newImageSelected) {
            StorageManager.getInstance().uploadProfileImage(AuthManager.getInstance().getCurrentAiruaUser(), profileImageView, null);
        }

        dismiss();
    }

    private void pickImage() {
        final BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
        // The activity calls this handler when the picker returns, with the result Intent as
        // params[0]. A failure does nothing.
        SuccessFailureHandler handler = new SuccessFailureHandler() {
            @Override
            public void onSuccess(Object... params) {
                final Uri uri = ((Intent)params[0]).getData();
                // Keep reloading the picked image on every draw for about a second, then stop. It is
                // marked as selected as soon as it shows.
                profileImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    private long time = 0;

                    @Override
                    public boolean onPreDraw() {
                        // A new Picasso load starts on every pre-draw until the listener is
                        // removed. Returning true lets each draw go ahead.
                        Picasso.get().load(uri).into(profileImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                newImageSelected = true;
                            }

                            @Override
                            public void onError(Exception e) {}
                        });
                        if (time == 0) {
                            time = System.currentTimeMillis();
                        } else {
                            // Example: the first draw at 5000 ms stores the time, and a draw at
                            // 6001 ms passes the check. If no draw comes after the second has
                            // elapsed, the listener stays attached.
                            if (System.currentTimeMillis() - time > 1000) {
                                profileImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                                // This final load after the listener is removed passes no
                                // callback.
                                Picasso.get().load(uri).into(profileImageView);

                                newImageSelected = true;
                            }
                        }
                        return true;
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {

            }
        };

        // The request code is registered with the handler before the picker starts, so the result
        // can be matched to this handler.
        int requestCode = ApplicationManager.getInstance().getActivityResultRequestCode(
                ApplicationManager.ActivityResultRequestCode.UpdateProfilePickImage
        );

        activity.registerOnActivityResultHandler(requestCode, handler);

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        activity.startActivityForResult(photoPickerIntent, requestCode);
    }
}
