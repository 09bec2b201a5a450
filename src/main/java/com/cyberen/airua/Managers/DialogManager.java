/*
 * Shows dialogs inside the current activity by inflating a dialog layout straight into the
 * activity's root view, not into a separate window. Both methods read the root's child count
 * before inflating, because inflating with a parent attaches the new view as the last child and
 * returns the parent, so that count is the index of the new dialog. showCustomDialog also inflates
 * one content view chosen by DialogType into the dialog's container, passes it to the dialog with
 * the title and click handler, and then calls its setUp. A single instance is created on first
 * use.
 */
package com.cyberen.airua.Managers;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyberen.airua.Activities.BaseActivity;
import com.cyberen.airua.CustomViews.CustomDialog;
import com.cyberen.airua.CustomViews.CustomDialogViews.ChangePassword;
import com.cyberen.airua.CustomViews.CustomDialogViews.ClearBlackList;
import com.cyberen.airua.CustomViews.CustomDialogViews.ConversationOptions;
import com.cyberen.airua.CustomViews.CustomDialogViews.CreateAiruaID;
import com.cyberen.airua.CustomViews.CustomDialogViews.CustomDialogView;
import com.cyberen.airua.CustomViews.CustomDialogViews.SendFeedback;
import com.cyberen.airua.CustomViews.CustomDialogViews.ShareAirua;
import com.cyberen.airua.CustomViews.CustomDialogViews.StartConversation;
import com.cyberen.airua.CustomViews.CustomDialogViews.UpdateProfile;
import com.cyberen.airua.CustomViews.InfoDialog;
import com.cyberen.airua.Interfaces.DialogOnClickHandler;
import com.cyberen.airua.R;

public class DialogManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DialogManager instance;

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * The InfoDialog receives its title, text and click handler only after it is attached to the
     * root.
     */
    public void showInfoDialog(BaseActivity parentActivity, String title, String info, DialogOnClickHandler onClickHandler) {
        LayoutInflater inflater = parentActivity.getLayoutInflater();
        ViewGroup parentLayout = parentActivity.getRootView();

        // If the root already holds 3 children, the inflated dialog becomes child 3.
        int index = parentLayout.getChildCount();
        ViewGroup tempLayout = (ViewGroup) inflater.inflate(R.layout.dialog_info, parentLayout);
        InfoDialog infoDialog = (InfoDialog) tempLayout.getChildAt(index);
        // Moves the dialog to the end of the child order so it draws above the other children;
        // showCustomDialog does not do this.
        parentLayout.bringChildToFront(infoDialog);

        infoDialog.setContent(title, info, onClickHandler);
    }

    public void showCustomDialog(BaseActivity parentActivity, String title, DialogType type, DialogOnClickHandler onClickHandler) {
        LayoutInflater inflater = parentActivity.getLayoutInflater();
        ViewGroup parentLayout = parentActivity.getRootView();

        int index = parentLayout.getChildCount();
        ViewGroup tempLayout = (ViewGroup) inflater.inflate(R.layout.dialog_custom, parentLayout);
        CustomDialog customDialog = (CustomDialog) tempLayout.getChildAt(index);

        // The content view for the chosen type is inflated into this container.
        FrameLayout container = customDialog.findViewById(R.id.custom_view_container);

        CustomDialogView view = null;

        // Each case inflates into the empty container and then takes its child 0; the cast
        // requires the layout's root view to be that subclass of CustomDialogView.
        switch (type) {
            case CreateAiruaID:
                ViewGroup layoutCAID = (ViewGroup)inflater.inflate(R.layout.cdv_create_airua_id, container);
                view = (CreateAiruaID)layoutCAID.getChildAt(0);
                break;

            case ChangePassword:
                ViewGroup layoutCP = (ViewGroup)inflater.inflate(R.layout.cdv_change_password, container);
                view = (ChangePassword)layoutCP.getChildAt(0);
                break;

            case ClearBlacklist:
                ViewGroup layoutCB = (ViewGroup)inflater.inflate(R.layout.cdv_clear_blacklist, container);
                view = (ClearBlackList)layoutCB.getChildAt(0);
                break;

            case SendFeedback:
                ViewGroup layoutSF = (ViewGroup)inflater.inflate(R.layout.cdv_send_feedback, container);
                view = (SendFeedback)layoutSF.getChildAt(0);
                break;

            case ShareAirua:
                ViewGroup layoutSA = (ViewGroup)inflater.inflate(R.layout.cdv_share_airua, container);
                view = (ShareAirua)layoutSA.getChildAt(0);
                break;

            case UpdateProfile:
                ViewGroup layoutUP = (ViewGroup)inflater.inflate(R.layout.cdv_update_profile, container);
                view = (UpdateProfile)layoutUP.getChildAt(0);
                break;

            case StartConversation:
                ViewGroup layoutSC = (ViewGroup)inflater.inflate(R.layout.cdv_start_conversation, container);
                view = (StartConversation)layoutSC.getChildAt(0);
                break;
            case ConversationOptions:
                ViewGroup layoutCO = (ViewGroup)inflater.inflate(R.layout.cdv_conversation_options, container);
                view = (ConversationOptions)layoutCO.getChildAt(0);
                break;
        }

        // The content view is handed to the dialog first and only then asked to set itself up.
        customDialog.setContent(title, view, onClickHandler);
        view.setUp();
    }

    /**
     * Each constant has its own content layout in the switch above, so a new constant needs a
     * matching case there.
     */
    public enum DialogType {
        CreateAiruaID,
        ChangePassword,
        ClearBlacklist,
        SendFeedback,
        ShareAirua,
        UpdateProfile,
        StartConversation,
        ConversationOptions
    }
}
