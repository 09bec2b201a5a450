package com.cyberen.airua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyberen.airua.Activities.LaunchActivity;
import com.cyberen.airua.Activities.MainActivity;
import com.cyberen.airua.CustomViews.Dialog;
import com.cyberen.airua.Managers.ApplicationManager;
import com.cyberen.airua.Managers.AuthManager;
import com.cyberen.airua.Managers.DatabaseManager;
import com.cyberen.airua.Managers.DialogManager;
import com.cyberen.airua.Managers.FirestoreManager;
import com.cyberen.airua.Managers.NavigationManager;
import com.cyberen.airua.Managers.SocialMediaManager;
import com.cyberen.airua.Managers.StorageManager;
import com.cyberen.airua.ModelingClasses.AiruaUser;
import com.cyberen.airua.ModelingClasses.Conversation;
import com.cyberen.airua.ModelingClasses.Message;
import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.squareup.picasso.PicassoProvider;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Starts each test with an empty store, fresh singletons, and the host's part: Picasso's provider,
 * and a screen in touch mode, as a user's taps leave it.
 */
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
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** The time in seconds, as the app keeps it. */
    protected static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** An email account (password "secret") with a users/<uid> record, signed in as the app's current user. */
    protected static AiruaUser signUp(String name, String airuaID, String email) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret");
        idleMainLooper();
        AiruaUser user = user(name, airuaID, FirebaseAuth.getInstance().getCurrentUser().getUid());
        AuthManager.getInstance().setCurrentAiruaUser(user);
        return user;
    }

    /** A users/<uid> record of another user. */
    protected static AiruaUser user(String name, String airuaID, String uid) {
        AiruaUser user = new AiruaUser(name, airuaID, uid, airuaID + "@example.com", AiruaUser.EMAIL, null);
        FirebaseFirestore.getInstance().collection("users").document(uid).set(user.convertToMap());
        return user;
    }

    /** conversations/<id>, with its first message in content/<id>/content, sent the given seconds ago. */
    protected static Conversation converse(String id, AiruaUser sender, String nickname, AiruaUser receiver,
                                           String content, long secondsAgo) {
        Conversation conversation = new Conversation(id, sender.firebaseID, nickname, receiver.firebaseID, content,
                now() - secondsAgo, sender.firebaseID, true);
        FirebaseFirestore.getInstance().collection("conversations").document(id).set(conversation.convertToMap());
        message(id, sender, content, secondsAgo);
        return conversation;
    }

    protected static void message(String conversationID, AiruaUser sender, String content, long secondsAgo) {
        FirebaseFirestore.getInstance().collection("content").document(conversationID).collection("content")
                .document().set(new Message(content, sender.firebaseID, now() - secondsAgo).convertToMap());
    }

    protected static <T> T stored(String collection, String id, Class<T> type) {
        return FirebaseFirestore.getInstance().collection(collection).document(id).get().getResult().toObject(type);
    }

    /** The Realtime Database's value at the path. */
    protected static DataSnapshot value(String... path) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        for (String key : path) {
            reference = reference.child(key);
        }
        DataSnapshot[] snapshot = new DataSnapshot[1];
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshot[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idleMainLooper();
        return snapshot[0];
    }

    /** A small PNG file, 8 pixels wide, as a gallery or a sign-in would give it. */
    protected static Uri png() throws IOException {
        File file = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Waits for Picasso, which loads on its own threads, to show the 8 pixel wide image. Its
     * dispatcher delays each batch, so the looper clock is moved on while waiting.
     */
    protected static boolean showsImage(ImageView view) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() == 8) {
                return true;
            }
            Thread.sleep(10);
            idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return false;
    }

    /** The main screen, reached from the launcher entry as the signed-in user. */
    protected static MainActivity main() {
        return (MainActivity) next(start(LaunchActivity.class));
    }

    protected static <T extends Activity> T start(Class<T> activityClass) {
        return launch(activityClass).get();
    }

    protected static <T extends Activity> ActivityController<T> launch(Class<T> activityClass) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        idleMainLooper();
        return controller;
    }

    /** The activity that the given one started last, created and resumed. */
    protected static Activity next(Activity from) {
        return nextController(from).get();
    }

    protected static ActivityController<? extends Activity> nextController(Activity from) {
        return build(shadowOf(from).getNextStartedActivity());
    }

    /** The activity that the intent names, created and resumed. */
    protected static ActivityController<? extends Activity> build(Intent intent) {
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            idleMainLooper();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Plays the app that the activity started for result: it answers while the activity is paused. */
    protected static void answer(ActivityController<? extends Activity> controller, int resultCode, Intent data) {
        Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        controller.pause();
        shadowOf(controller.get()).receiveResult(request, resultCode, data);
        controller.resume();
        idleMainLooper();
    }

    /**
     * The dialog on top of the activity, or null where none shows. Robolectric draws nothing, so a
     * dialog's fade-out never ends and dismissed dialogs stay beneath the newest one.
     */
    protected static Dialog dialog(Activity activity) {
        ViewGroup root = activity.findViewById(R.id.root_view);
        View top = root.getChildAt(root.getChildCount() - 1);
        return top instanceof Dialog ? (Dialog) top : null;
    }

    /** The message of the info dialog on top, or null where none shows. */
    protected static String dialogMessage(Activity activity) {
        Dialog dialog = dialog(activity);
        TextView message = dialog == null ? null : dialog.findViewById(R.id.info_dialog_message);
        return message == null ? null : message.getText().toString();
    }

    /** Clicks the view with the id in the topmost dialog that holds one, or else in the activity. */
    protected static void click(Activity activity, int id) {
        find(activity, id).performClick();
        idleMainLooper();
    }

    protected static void tap(View view) {
        view.performClick();
        idleMainLooper();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) find(activity, id)).setText(text);
    }

    protected static <T extends View> T find(Activity activity, int id) {
        ViewGroup root = activity.findViewById(R.id.root_view);
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            T view = root.getChildAt(i) instanceof Dialog ? root.getChildAt(i).findViewById(id) : null;
            if (view != null) {
                return view;
            }
        }
        return activity.findViewById(id);
    }

    /** The rows of the list, laid out and bound. */
    protected static List<View> rows(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
        idleMainLooper();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
