/*
 * An abstract base for main-page fragments that stores the singleton managers in fields during
 * onCreate, so subclasses can use them as plain fields. These fields are null until super.onCreate
 * has run, so subclass code such as onCreateView uses them only after that. getBaseActivity lazily
 * caches the hosting activity as a BaseActivity.
 */
package com.cyberen.airua.Fragments;

import android.app.Fragment;
import android.os.Bundle;

import com.cyberen.airua.Activities.BaseActivity;
import com.cyberen.airua.Managers.ApplicationManager;
import com.cyberen.airua.Managers.AuthManager;
import com.cyberen.airua.Managers.DatabaseManager;
import com.cyberen.airua.Managers.DialogManager;
import com.cyberen.airua.Managers.FirestoreManager;
import com.cyberen.airua.Managers.NavigationManager;
import com.cyberen.airua.Managers.SocialMediaManager;
import com.cyberen.airua.Managers.StorageManager;

public abstract class MainPageBaseFragment extends Fragment {
    /**
     * onCreate does not set this field; it is filled by getBaseActivity.
     */
    protected BaseActivity activity;
    protected AuthManager authManager;
    protected FirestoreManager firestoreManager;
    protected NavigationManager navigationManager;
    protected DialogManager dialogManager;
    protected ApplicationManager applicationManager;
    protected DatabaseManager databaseManager;
    protected StorageManager storageManager;
    protected SocialMediaManager socialMediaManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.authManager = AuthManager.getInstance();
        this.firestoreManager = FirestoreManager.getInstance();
        this.navigationManager = NavigationManager.getInstance();
        this.dialogManager = DialogManager.getInstance();
        this.applicationManager = ApplicationManager.getInstance();
        this.databaseManager = DatabaseManager.getInstance();
        this.storageManager = StorageManager.getInstance();
        this.socialMediaManager = SocialMediaManager.getInstance();
    }

    protected BaseActivity getBaseActivity() {
        // The cast runs on the first call. If getActivity returns null, null is returned and the
        // next call tries again; a host that is not a BaseActivity makes the cast throw
        // ClassCastException.
        if (activity == null) {
            activity = (BaseActivity)getActivity();
        }

        return activity;
    }
}
