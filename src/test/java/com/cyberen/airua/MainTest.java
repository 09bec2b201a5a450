/*
 * Covers the main screen end to end from the launch entry: switching between the three cached
 * pages and leaving on a double back press, the home list of the signed-in user's conversations
 * with its live updates, searching users by Airua ID or email and what a tap on a found user leads
 * to, starting a conversation from the search, and the people page's random users. Lists are read
 * through AppTest's rows(), which lays the list out so that every row is bound before its texts
 * are collected.
 */
package com.cyberen.airua;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.cyberen.airua.Activities.ConversationActivity;
import com.cyberen.airua.Activities.LaunchActivity;
import com.cyberen.airua.Activities.MainActivity;
import com.cyberen.airua.Managers.NavigationManager;
import com.cyberen.airua.ModelingClasses.AiruaUser;
import com.cyberen.airua.ModelingClasses.Conversation;
import com.cyberen.airua.ModelingClasses.Message;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The main screen's pages, conversation list, search and people. */
public class MainTest extends AppTest {
    /**
     * Collects one text view's text from each bound row, in list order.
     */
    private static List<String> column(Activity activity, int listId, int textId) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(activity, listId)) {
            texts.add(text(row, textId));
        }
        return texts;
    }

    /**
     * Submits the query as a press of the keyboard's search key would, then lays the list out so
     * the results are bound.
     */
    private static void search(Activity activity, String query) {
        ((SearchView) activity.findViewById(R.id.search_box)).setQuery(query, true);
        rows(activity, R.id.home_recycler_view);
    }

    /**
     * Opens the search box through the support library's search button, which also shows the
     * choice between Airua ID and email.
     */
    private static MainActivity searching() {
        MainActivity activity = main();
        click(activity, android.support.v7.appcompat.R.id.search_button);
        return activity;
    }

    @Test
    public void switchesPagesAndLeavesOnDoubleBack() {
        signUp("Ann Lee", "ann", "ann@example.com");
        MainActivity activity = main();
        NavigationManager pages = NavigationManager.getInstance();
        // The same cached fragment instance is put back each time a page is chosen.
        assertSame(pages.getHomeFragment(), activity.getFragmentManager().findFragmentById(R.id.page_container));
        click(activity, R.id.people_button);
        assertSame(pages.getPeopleFragment(), activity.getFragmentManager().findFragmentById(R.id.page_container));
        click(activity, R.id.preferences_button);
        // The preferences page shows the signed-in user's full name.
        assertEquals("Ann Lee", text(activity.getWindow().getDecorView(), R.id.full_name_text_view));
        click(activity, R.id.home_button);
        assertSame(pages.getHomeFragment(), activity.getFragmentManager().findFragmentById(R.id.page_container));

        // The first press only toasts; the second, well within a second, finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A press more than a second after the last one counts as a first press again. */
    @Test
    public void slowSecondBackPressStays() throws InterruptedException {
        signUp("Ann Lee", "ann", "ann@example.com");
        MainActivity activity = main();
        activity.onBackPressed();
        // 1100 milliseconds passes the one-second window; the toast log is then cleared so the
        // check below sees only the second press's toast.
        Thread.sleep(1100);
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void homeListsMyConversationsNewestFirst() {
        AiruaUser ann = signUp("Ann Lee", "ann", "ann@example.com");
        AiruaUser bob = user("Bob Stone", "bob", "uid-bob");
        AiruaUser cat = user("Cat Moon", "cat", "uid-cat");
        MainActivity activity = main();
        // With no conversations yet, the empty-list views show.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.not_found_views).getVisibility());

        converse("c1", ann, "Annie", bob, "hi bob", 3 * 86400);
        converse("c2", cat, "Kitty", ann, "hello ann", 300);
        // c9 is between Bob and Cat, so Ann's list leaves it out.
        converse("c9", bob, "Bobby", cat, "not yours", 10);
        converse("c3", user("Dan Reed", "dan", "uid-dan"), "Danny", ann, "yo", 3 * 3600);
        List<View> rows = rows(activity, R.id.home_recycler_view);
        assertEquals(View.GONE, activity.findViewById(R.id.not_found_views).getVisibility());
        // Newest first: c2 at 300 seconds, c3 at 3 hours, c1 at 3 days. Where Ann received, the
        // row shows the sender's nickname; in c1 she sent, so the row shows Bob's name from his
        // user record.
        assertEquals(List.of("Kitty", "Danny", "Bob Stone"), column(activity, R.id.home_recycler_view, R.id.title_text_view));
        assertEquals(List.of("hello ann", "yo", "hi bob"), column(activity, R.id.home_recycler_view, R.id.subtitle_text_view));
        String threeDaysAgo = new SimpleDateFormat("MMM dd", Locale.getDefault()).format(new Date((now() - 3 * 86400) * 1000));
        // 300 seconds is 5m, and an age of three days shows its date instead.
        assertEquals(List.of("5m", "3h", threeDaysAgo), column(activity, R.id.home_recycler_view, R.id.end_text_view));
        // The title is bold where the other user sent the last message (c2) and plain where Ann
        // did (c1).
        assertSame(Typeface.DEFAULT_BOLD, ((TextView) rows.get(0).findViewById(R.id.title_text_view)).getTypeface());
        assertSame(Typeface.DEFAULT, ((TextView) rows.get(2).findViewById(R.id.title_text_view)).getTypeface());

        // A row that waits for Bob's name is reused for Kitty's before the name arrives.
        RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(R.id.home_recycler_view)).getAdapter();
        // Binding the holder to Bob's row starts a lookup of his name; rebinding it to Kitty's row
        // before the looper runs must leave Kitty's title in place once that lookup answers.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(activity.findViewById(R.id.home_recycler_view), 0);
        adapter.bindViewHolder(holder, 2);
        adapter.bindViewHolder(holder, 0);
        idleMainLooper();
        assertEquals("Kitty", text(holder.itemView, R.id.title_text_view));

        // Tapping a row opens the conversation, titled with the same nickname.
        tap(rows.get(0));
        Activity opened = next(activity);
        assertTrue(opened instanceof ConversationActivity);
        assertEquals("Kitty", text(opened.getWindow().getDecorView(), R.id.name_title_text_view));
    }

    /**
     * A changed conversation moves to its place in time order; a deleted one leaves the list. A
     * closed main screen hears of no more conversations.
     */
    @Test
    public void homeUpdatesInPlaceAndRemoves() {
        AiruaUser ann = signUp("Ann Lee", "ann", "ann@example.com");
        AiruaUser bob = user("Bob Stone", "bob", "uid-bob");
        converse("c1", bob, "B1", ann, "one", 300);
        converse("c2", bob, "B2", ann, "two", 200);
        converse("c3", bob, "B3", ann, "three", 100);
        // The controller is kept so that the screen can be destroyed at the end of this test.
        ActivityController<? extends Activity> controller = nextController(start(LaunchActivity.class));
        MainActivity activity = (MainActivity) controller.get();
        assertEquals(List.of("B3", "B2", "B1"), column(activity, R.id.home_recycler_view, R.id.title_text_view));

        Map<String, Object> update = new HashMap<>();
        update.put("lastMessageContent", "newest");
        // Setting c1's last message time to now moves it to the top.
        update.put("lastMessageTime", now());
        FirebaseFirestore.getInstance().collection("conversations").document("c1").update(update);
        FirebaseFirestore.getInstance().collection("conversations").document("c2").delete();
        // c2's deletion removes its row, and c1 now leads with its new content.
        assertEquals(List.of("B1", "B3"), column(activity, R.id.home_recycler_view, R.id.title_text_view));
        assertEquals(List.of("newest", "three"), column(activity, R.id.home_recycler_view, R.id.subtitle_text_view));

        RecyclerView list = activity.findViewById(R.id.home_recycler_view);
        // Once destroyed, the screen no longer listens, so c4 is not added and two rows remain.
        controller.pause().stop().destroy();
        converse("c4", bob, "B4", ann, "four", 0);
        idleMainLooper();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void searchFindsUsersByTheChosenField() {
        signUp("Ann Lee", "ann", "ann@example.com");
        user("Bob Stone", "bob", "uid-bob");
        user("Bobby Ray", "bobby", "uid-bobby");
        user("Cat Moon", "cat", "uid-cat");
        MainActivity activity = searching();
        // Opening the search shows the choice of field to search by.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_type_selection_views).getVisibility());

        // By Airua ID, the default field, every user is listed: bob, bobby and cat, whose IDs sort
        // at or after the query, then ann, which sorts before it. Each row's subtitle is the Airua
        // ID.
        search(activity, "bob");
        assertEquals(List.of("Bob Stone", "Bobby Ray", "Cat Moon", "Ann Lee"),
                column(activity, R.id.home_recycler_view, R.id.title_text_view));
        assertEquals("bob", column(activity, R.id.home_recycler_view, R.id.subtitle_text_view).get(0));

        // Choosing email bolds that choice and returns Airua ID to the plain typeface.
        click(activity, R.id.search_type_email);
        TextView email = activity.findViewById(R.id.search_type_email);
        TextView airuaID = activity.findViewById(R.id.search_type_airua_id);
        assertSame(Typeface.DEFAULT_BOLD, email.getTypeface());
        assertSame(Typeface.DEFAULT, airuaID.getTypeface());
        // By email the match comes first, then the emails before it nearest first; bobby@ sorts
        // after bob@ because '@' precedes 'b'.
        search(activity, "cat@example.com");
        assertEquals(List.of("Cat Moon", "Bobby Ray", "Bob Stone", "Ann Lee"),
                column(activity, R.id.home_recycler_view, R.id.title_text_view));

        // Cancel hides the choice, clears the query and empties the list.
        click(activity, R.id.cancel_button);
        assertEquals(View.GONE, activity.findViewById(R.id.search_type_selection_views).getVisibility());
        assertEquals("", ((SearchView) activity.findViewById(R.id.search_box)).getQuery().toString());
        assertTrue(rows(activity, R.id.home_recycler_view).isEmpty());
    }

    /** Results of a query submitted twice arrive twice; each user is listed once. */
    @Test
    public void searchDropsDuplicateResults() {
        signUp("Ann Lee", "ann", "ann@example.com");
        user("Bob Stone", "bob", "uid-bob");
        MainActivity activity = searching();
        SearchView searchView = activity.findViewById(R.id.search_box);
        // Two submissions of the same query deliver their results twice, yet each user appears in
        // one row.
        searchView.setQuery("bob", true);
        searchView.setQuery("bob", true);
        assertEquals(List.of("Bob Stone", "Ann Lee"), column(activity, R.id.home_recycler_view, R.id.title_text_view));
    }

    @Test
    public void tappingAFoundUser() {
        AiruaUser ann = signUp("Ann Lee", "ann", "ann@example.com");
        AiruaUser bob = user("Bob Stone", "bob", "uid-bob");
        user("Cat Moon", "cat", "uid-cat");
        user("Dan Reed", "dan", "uid-dan");
        // Ann already has a conversation with Bob.
        converse("c1", ann, "Annie", bob, "hi bob", 60);
        // Cat has blacklisted Ann: the path is blacklist/<Cat's uid>/<Ann's uid>.
        FirebaseDatabase.getInstance().getReference().child("blacklist").child("uid-cat").child(ann.firebaseID)
                .setValue(now());
        MainActivity activity = searching();

        // A found user with an existing conversation opens it directly.
        search(activity, "bob");
        tap(rows(activity, R.id.home_recycler_view).get(0));
        assertTrue(next(activity) instanceof ConversationActivity);

        search(activity, "cat");
        tap(rows(activity, R.id.home_recycler_view).get(0));
        // Tapping Cat, who blacklisted Ann, shows an info dialog instead of a conversation.
        assertEquals(activity.getString(R.string.blacklisted_message), dialogMessage(activity));

        search(activity, "dan");
        // A user with no conversation yet gets the start dialog, naming him.
        tap(rows(activity, R.id.home_recycler_view).get(0));
        assertEquals(activity.getString(R.string.start_conversation_title),
                text(dialog(activity), R.id.custom_dialog_title));
        assertEquals("Dan Reed", text(dialog(activity), R.id.title_text_view));
    }

    @Test
    public void startConversationWritesItAndOpensIt() {
        AiruaUser ann = signUp("Ann Lee", "ann", "ann@example.com");
        user("Dan Reed", "dan", "uid-dan");
        MainActivity activity = searching();
        search(activity, "dan");
        tap(rows(activity, R.id.home_recycler_view).get(0));

        type(activity, R.id.greeting_edit_text, "Hello Dan");
        // Without a nickname, Send stores nothing.
        click(activity, R.id.custom_dialog_send_button);
        List<DocumentSnapshot> stored = FirebaseFirestore.getInstance().collection("conversations").get()
                .getResult().getDocuments();
        assertTrue(stored.isEmpty());

        type(activity, R.id.nick_name_edit_text, "Annie");
        // With both greeting and nickname, exactly one conversation is stored.
        click(activity, R.id.custom_dialog_send_button);
        stored = FirebaseFirestore.getInstance().collection("conversations").get().getResult().getDocuments();
        assertEquals(1, stored.size());
        Conversation conversation = stored.get(0).toObject(Conversation.class);
        // The conversation's ID field matches the document ID that Firestore generated.
        assertEquals(stored.get(0).getReference().getId(), conversation.ID);
        assertEquals(ann.firebaseID, conversation.senderID);
        assertEquals("uid-dan", conversation.receiverID);
        assertEquals("Annie", conversation.senderNickname);
        assertEquals("Hello Dan", conversation.lastMessageContent);
        List<DocumentSnapshot> messages = FirebaseFirestore.getInstance().collection("content")
                .document(conversation.ID).collection("content").get().getResult().getDocuments();
        // The greeting is also stored as the first message under content/<id>/content.
        assertEquals("Hello Dan", messages.get(0).toObject(Message.class).content);

        Activity opened = next(activity);
        assertTrue(opened instanceof ConversationActivity);
        // Ann is the sender here, so the title shows Dan's name rather than a nickname.
        assertEquals("Dan Reed", text(opened.getWindow().getDecorView(), R.id.name_title_text_view));
    }

    /**
     * Up to five users at or after a random id and the five just before it; Cancel clears them. The
     * ids of the Low users sort before any random id and those of the High users after it.
     */
    @Test
    public void peopleListsRandomUsers() {
        signUp("Ann Lee", "ann", "ann@example.com");
        for (int i = 1; i <= 7; i++) {
            // The "!" and "~" prefixes put the Low uids before and the High uids after any random
            // ID.
            user("Low " + i, "low" + i, "!" + i);
            user("High " + i, "high" + i, "~" + i);
        }
        MainActivity activity = main();
        click(activity, R.id.people_button);
        // In this test the Facebook button only shows an info dialog with the policy message.
        click(activity, R.id.facebook_button);
        assertEquals(activity.getString(R.string.facebook_policy_error_message), dialogMessage(activity));

        click(activity, R.id.random_button);
        List<String> listed = column(activity, R.id.people_recycler_view, R.id.title_text_view);
        // Ten rows are listed: High users at or after the random ID and Low users before it. Only
        // the four nearest on each side are checked, since Ann's own record may take one of the
        // ten places.
        assertEquals(10, listed.size());
        assertTrue(listed.containsAll(List.of("Low 4", "Low 5", "Low 6", "Low 7", "High 1", "High 2", "High 3",
                "High 4")));
        assertEquals(View.GONE, activity.findViewById(R.id.not_found_views).getVisibility());

        // Cancel empties the list and brings back the initial layer.
        click(activity, R.id.cancel_button);
        assertTrue(rows(activity, R.id.people_recycler_view).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.initial_layer).getVisibility());
    }
}
