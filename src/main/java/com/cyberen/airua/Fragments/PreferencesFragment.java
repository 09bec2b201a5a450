/*
 * Shows the settings screen for the signed-in user and handles its buttons. onCreateView inflates
 * once, wires the controls through setListenerForViews, and fills the photo and name from the
 * current AiruaUser held by authManager. onClick either opens a URL through applicationManager or
 * shows a dialog of a DialogType through dialogManager. Password change is offered only to email
 * accounts, and logout first asks for confirmation. The notification switch cannot stay on.
 */
package com.cyberen.airua.Fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyberen.airua.Activities.BaseActivity;
import com.cyberen.airua.Interfaces.DialogOnClickHandler;
import com.cyberen.airua.Managers.DialogManager;
import com.cyberen.airua.ModelingClasses.AiruaUser;
import com.cyberen.airua.R;

public class PreferencesFragment extends MainPageBaseFragment implements View.OnClickListener {
    /**
     * Cached root. A later onCreateView returns it without re-wiring listeners or reloading the
     * name and photo.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view != null) {
            return view;
        }

        view = inflater.inflate(R.layout.fragment_preferences, container, false);

        setListenerForViews(view);
        // A sign-in must already have stored the user through setCurrentAiruaUser, because both
        // the photo and the name are read from it.
        AiruaUser airuaUser = authManager.getCurrentAiruaUser();

        //SET IMAGE
        ImageView profileImage = view.findViewById(R.id.profile_image);
        storageManager.loadImageIntoImageView(airuaUser, profileImage);

        //SET TEXT FIELDS
        TextView fullNameTextView = view.findViewById(R.id.full_name_text_view);
        fullNameTextView.setText(airuaUser.fullname);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Fetched once and used both for strings and as the host of every dialog below.
        BaseActivity activity = getBaseActivity();

        switch (view.getId()) {
            case R.id.EULA_button:
                applicationManager.openURL(getString(R.string.EULA_url));
                break;
            case R.id.change_password_button:

                // The last login method sets this value, and setCurrentAiruaUser then replaces it
                // with the stored user's provider.
                int provider = authManager.getProvider();

                // Only email accounts can change their password
                if (provider != AiruaUser.EMAIL) {

                    String errorTitle = activity.getString(R.string.error_title);
                    String errorMessage = activity.getString(R.string.unable_change_password_message);
                    this.dialogManager.showInfoDialog(activity, errorTitle, errorMessage, null);

                } else {
                    dialogManager.showCustomDialog(activity, activity.getString(R.string.change_password_label), DialogManager.DialogType.ChangePassword, null);
                }
                break;
            case R.id.clear_black_list_button:
                dialogManager.showCustomDialog(activity, activity.getString(R.string.clear_blacklist_label), DialogManager.DialogType.ClearBlacklist, null);
                break;
            case R.id.contact_us_button:
                dialogManager.showInfoDialog(activity, activity.getString(R.string.contact_us_label), activity.getString(R.string.contact_us_message), null);
                break;
            case R.id.logout_button:
                this.logoutAndGoToLaunchActivity();
                break;
            // The profile picture is itself clickable and opens the UpdateProfile dialog.
            case R.id.profile_image:
                dialogManager.showCustomDialog(activity, activity.getString(R.string.update_profile_label), DialogManager.DialogType.UpdateProfile, null);
                break;
            case R.id.rate_button:
                applicationManager.openURL(getString(R.string.rate_url));
                break;
            case R.id.send_feedback_button:
                dialogManager.showCustomDialog(activity, activity.getString(R.string.send_feedback_label), DialogManager.DialogType.SendFeedback, null);
                break;
            case R.id.share_airua_button:
                dialogManager.showCustomDialog(activity, activity.getString(R.string.share_airua_label), DialogManager.DialogType.ShareAirua, null);
                break;
        }
    }

    private void logoutAndGoToLaunchActivity() {
        // Nothing is signed out unless the confirmation dialog calls onButtonClick. The sign-out
        // runs there before navigating, so the launch activity opens with no Firebase user.
        DialogOnClickHandler handler = new DialogOnClickHandler() {
            @Override
            public void onButtonClick(Object... args) {

                //LOG OUT
                authManager.logOut();

                //NAV
                navigationManager.goBackToLaunchActivity(getBaseActivity());
            }
        };
        dialogManager.showInfoDialog(getBaseActivity(), getString(R.string.logout_label), getString(R.string.logout_message), handler);
    }

    private void setListenerForViews(View view) {
        // Captured for the switch listener, which shows its dialog on this activity.
        BaseActivity activity = this.getBaseActivity();

        view.findViewById(R.id.change_password_button).setOnClickListener(this);
        Switch notificationSwitch = view.findViewById(R.id.notification_switch);
        // The switch is not routed through onClick; this listener alone handles it.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Turning the switch on shows a not-available dialog and resets it.
                // setChecked(false) calls this listener again with isChecked false, which skips
                // the if, so the reset does not loop.
                if (isChecked) {
                    dialogManager.showInfoDialog(activity, activity.getString(R.string.not_available_label), activity.getString(R.string.not_available_message), null);
                    button.setChecked(false);
                }
            }
        });
        // These ids, together with change_password_button above, are the nine that onClick
        // switches on.
        view.findViewById(R.id.clear_black_list_button).setOnClickListener(this);
        view.findViewById(R.id.send_feedback_button).setOnClickListener(this);
        view.findViewById(R.id.share_airua_button).setOnClickListener(this);
        view.findViewById(R.id.rate_button).setOnClickListener(this);
        view.findViewById(R.id.contact_us_button).setOnClickListener(this);
        view.findViewById(R.id.EULA_button).setOnClickListener(this);
        view.findViewById(R.id.logout_button).setOnClickListener(this);
        view.findViewById(R.id.profile_image).setOnClickListener(this);
    }
}
