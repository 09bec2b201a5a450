package com.cyberen.airua;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyberen.airua.CustomViews.InfoDialog;
import com.cyberen.airua.Managers.ApplicationManager;
import com.cyberen.airua.Managers.AuthManager;
import com.cyberen.airua.Managers.DatabaseManager;
import com.cyberen.airua.Managers.DialogManager;
import com.cyberen.airua.Managers.FirestoreManager;
import com.cyberen.airua.Managers.NavigationManager;
import com.cyberen.airua.Managers.SocialMediaManager;
import com.cyberen.airua.Managers.StorageManager;
import com.cyberen.airua.ModelingClasses.AiruaUser;
import com.facebook.AccessToken;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Starts each test with an empty store, fresh singletons and Picasso's provider (the host's part). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void resetApp() throws Exception {
        for (Class<?> singleton : new Class<?>[] {AuthManager.class, FirestoreManager.class, DatabaseManager.class,
                StorageManager.class, NavigationManager.class, DialogManager.class, ApplicationManager.class,
                SocialMediaManager.class, FirebaseAuth.class, FirebaseFirestore.class, FirebaseDatabase.class,
                FirebaseStorage.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        AccessToken.setCurrentAccessToken(null);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.cyberen.airua.com.squareup.picasso");
    }

    /** An email account with a users/<uid> record, signed in as the app's current user. */
    protected AiruaUser signUp(String name, String airuaID, String email) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret");
        AiruaUser user = new AiruaUser(name, airuaID, FirebaseAuth.getInstance().getCurrentUser().getUid(), email, 2, null);
        FirebaseFirestore.getInstance().collection("users").document(user.firebaseID).set(user.convertToMap());
        AuthManager.getInstance().setCurrentAiruaUser(user);
        return user;
    }

    protected <T extends Activity> T start(Class<T> activityClass) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        idleMainLooper();
        return controller.get();
    }

    /** The activity that the given one started last, created and resumed. */
    protected Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The message of the info dialog on top of the activity, or null where none shows. */
    protected static String dialogMessage(Activity activity) {
        ViewGroup root = activity.findViewById(R.id.root_view);
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            View child = root.getChildAt(i);
            if (child instanceof InfoDialog) {
                return ((TextView) child.findViewById(R.id.info_dialog_message)).getText().toString();
            }
        }
        return null;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idleMainLooper();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
