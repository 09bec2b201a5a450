package com.cyberen.airua.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyberen.airua.Interfaces.NavigationHandler;
import com.cyberen.airua.Interfaces.SuccessFailureHandler;
import com.cyberen.airua.Managers.ApplicationManager;
import com.cyberen.airua.Managers.AuthManager;
import com.cyberen.airua.Managers.DatabaseManager;
import com.cyberen.airua.Managers.DialogManager;
import com.cyberen.airua.Managers.FirestoreManager;
import com.cyberen.airua.Managers.NavigationManager;
import com.cyberen.airua.Managers.SocialMediaManager;
import com.cyberen.airua.Managers.StorageManager;
import com.cyberen.airua.R;

import java.util.HashMap;

/**
 * A class that extends {@link AppCompatActivity}.
 * <p>
 * The BaseActivity handles navigations in the application, including getting back some results from
 * activities that we have navigated to.
 * <p>
 * It also contains universal methods that may be used by all other activities in the application.
 * All {@link android.app.Activity} objects in the application should extend, directly or
 * indirectly, from the BaseActivity
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * A {@link HashMap} to store {@link com.cyberen.airua.Interfaces.SuccessFailureHandler}s
     * objects as values for retrieving using keys.
     * <p>
     * The purpose of having this is to have a link from the activity we are returning from to the
     * activity we are now in.
     */
    private HashMap<String, SuccessFailureHandler> onActivityResultHandlers;

    /**
     * Stores the {@link NavigationHandler} object received from the previous activity in
     * the navigation stack, if there is one.
     */
    protected NavigationHandler handlerFromPreviousActivity;

    /**
     * Stores the root view of the {@link android.app.Activity}.
     * <p>
     * This {@link ViewGroup} will be used to set the view of the activity and for
     * overlaying other views that we may want to present while maintaining the current
     * view of the activity.
     */
    protected ViewGroup rootView;


    /**
     * Stores the single instance of {@link AuthManager}.
     * <p>
     * It will be used for handling sign in and sign out actions and for getting data of the
     * current signed in AiruaUser and {@link com.google.firebase.auth.FirebaseUser},
     * and therefore will need to be accessed in most activities.
     */
    protected AuthManager authManager;

    /**
     * Stores the single instance of {@link FirestoreManager}.
     * <p>
     * The firebase firestore is the database that we use for storing the data of
     * AiruaUsers and messages data. We will most likely need to access data here.
     */
    protected FirestoreManager firestoreManager;

    /**
     * Stores the single instance of {@link NavigationManager}.
     * <p>
     * It will be used for navigating between activities and should be accessed in every
     * activity.
     */
    protected NavigationManager navigationManager;

    /**
     * Stores the single instance of {@link DialogManager}.
     * <p>
     * This instance to be used for showing dialogs and should be accessed when we
     * want to show or create dialogs.
     */
    protected DialogManager dialogManager;

    /**
     * Stores an instance of {@link ApplicationManager}.
     * <p>
     * This will be used to perform tasks that affect the application as a whole.
     */
    protected ApplicationManager applicationManager;

    /**
     * Stores an instance of {@link DatabaseManager}.
     * <p>
     * This will be used to access data stored in the realtime database.
     */
    protected DatabaseManager databaseManager;

    /**
     * Stores an instance of {@link SocialMediaManager}.
     * <p>
     * This will be used to retrieve data from social media.
     */
    protected SocialMediaManager socialMediaManager;

    /**
     * Stores an instance of {@link StorageManager}.
     * <p>
     * Will be used most likely to load images from firebase storage.
     */
    protected StorageManager storageManager;

    /**
     * Called when activity start-up is initiated.
     *
     * @param savedInstanceState - If the activity is being re-initialized after previously being
     *                           shut down then this Bundle contains the data it most recently
     *                           supplied in {@link #onSaveInstanceState}.  <b><i>Otherwise it is
     *                           null.</i></b>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The framework requires this call first. Subclasses call setContentView only after this
        // method returns, so no views can be looked up here.
        super.onCreate(savedInstanceState);

        // Get Manager instances
        authManager = AuthManager.getInstance();
        // These fields are filled on every creation, including recreation, so subclasses can use
        // them from onCreate onward without null checks.
        firestoreManager = FirestoreManager.getInstance();
        navigationManager = NavigationManager.getInstance();
        dialogManager = DialogManager.getInstance();
        applicationManager = ApplicationManager.getInstance();
        databaseManager = DatabaseManager.getInstance();
        socialMediaManager = SocialMediaManager.getInstance();
        storageManager = StorageManager.getInstance();

        // Initialise HashMap
        onActivityResultHandlers = new HashMap<>();

        // Retrieve handler from previous activity.
        handlerFromPreviousActivity = navigationManager.getHandler();

        // Check if the handler is not null, before calling the onComplete method, to
        // indicate that we have navigated to this activity.
        if (handlerFromPreviousActivity != null) {
            // Runs during this onCreate, before the subclass has set its content view. A handler
            // reacting here cannot rely on this activity's views existing yet.
            handlerFromPreviousActivity.onComplete();
        }
    }

    /**
     * Called when the activity will start interacting with the user.
     * <p>
     * The {@link NavigationManager} is notified that the activity now being interacted with
     * is this activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // This is set on every resume, not only on creation, so coming back to an activity with
        // the back button makes it the current one again.
        navigationManager.setCurrentActiveActivity(this);
    }

    /**
     * Called when an activity that was launched when this activity wanted a result is now
     * finished.
     *
     * <p>
     * If the result is OK and a handler is registered for the request, the handler is
     * notified and then removed.
     *
     * @param requestCode - The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify
     *                    who this result came from.
     *
     * @param resultCode - The integer result code returned by the child
     *                   activity through its setResult().
     *
     * @param data - An Intent, which can return result data to the caller
     *             (various data can be attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handlers are keyed by the request code as a string, e.g. 12 becomes "12". A result other
        // than RESULT_OK leaves the handler registered, so a later OK result with the same code
        // still reaches it. onFailure is never called from here.
        super.onActivityResult(requestCode, resultCode, data);

        // Retrieves the handler for this request
        SuccessFailureHandler handler = onActivityResultHandlers.get(String.valueOf(requestCode));

        // Only continue if the result is OK and a handler is registered
        if (resultCode == RESULT_OK && handler != null) {
            // data may be null if the child activity set no Intent with its result.
            handler.onSuccess(data); // Notify the handler that the result has been received.

            // Clear handler since we have received result.
            onActivityResultHandlers.remove(String.valueOf(requestCode));
        }
    }

    /**
     * Returns the root view of the activity.
     *
     * @return The root view of the activity.
     */
    public ViewGroup getRootView() {
        // Initialise if null
        if (rootView == null) {
            // The id of the main view is 'root_view'
            rootView = findViewById(R.id.root_view);
        }

        // The root view is cached only once it is found. A call made before setContentView returns
        // null and is looked up again next time.
        return rootView;
    }

    /**
     * Shows a loading screen over the current page, covering the entire window.
     * <p>
     * This method does nothing if the activity already has an existing loading screen.
     */
    public void showLoadingScreen() {
        // Check if loading_screen already exists.
        if (findViewById(R.id.loading_screen) != null)
            return;

        // Inflate loading screen.
        LayoutInflater inflater = this.getLayoutInflater();
        // Passing the root view attaches the inflated screen to it as its last child. The layout
        // must carry the loading_screen id, because both the duplicate check above and
        // dismissLoadingScreen look it up by that id.
        inflater.inflate(R.layout.screen_loading, getRootView());
    }

    /**
     * Dismisses the on-going loading screen in the current active view.
     * <p>
     * This method will not cause any changes if there is no loading screen in the current
     * view.
     */
    public void dismissLoadingScreen() {
        // At most one loading screen exists because showLoadingScreen refuses to add a second one.
        // If there is none, the lookup returns null and removeView leaves the root unchanged.
        ViewGroup view = getRootView();
        view.removeView(view.findViewById(R.id.loading_screen));
    }

    /**
     * Registers a {@link SuccessFailureHandler} to handle a result from an activity.
     * This method only registers the handler for the result, and won't do anything else.
     *
     * @param requestCode The requestCode for the activity that we will return from.
     *
     * @param handler The {@link SuccessFailureHandler} that will be called when we
     *                return from the activity.
     */
    public void registerOnActivityResultHandler(int requestCode,
                                                SuccessFailureHandler handler) {
        // Registering again with the same request code replaces the earlier handler.
        onActivityResultHandlers.put(String.valueOf(requestCode), handler);
    }
}
