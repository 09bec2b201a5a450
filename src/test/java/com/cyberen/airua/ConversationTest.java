/*
 * Drives the conversation screen under Robolectric with Firestore and Realtime Database data
 * seeded through AppTest's helpers: Ann is signed in, Bob writes to her, and each conversation is
 * opened by tapping its row on the main screen. The tests check the order and sides of messages
 * and how long the screen listens for new ones, what sending writes to the message and to the
 * conversation record, and the options dialog's delete, blacklist and report actions, including
 * the thirty-day wait between reports and the count of distinct reporters.
 */
package com.cyberen.airua;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyberen.airua.Activities.ConversationActivity;
import com.cyberen.airua.Activities.MainActivity;
import com.cyberen.airua.Interfaces.SuccessFailureHandler;
import com.cyberen.airua.Managers.AuthManager;
import com.cyberen.airua.Managers.DatabaseManager;
import com.cyberen.airua.ModelingClasses.AiruaUser;
import com.cyberen.airua.ModelingClasses.Conversation;
import com.cyberen.airua.ModelingClasses.Message;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** A conversation's messages, sending, and its options. */
public class ConversationTest extends AppTest {
    /**
     * Set by withConversation, which each test calls first.
     */
    private AiruaUser ann;
    private AiruaUser bob;

    /** Ann's main screen with Bob's conversation c1 to her: his greeting, her reply, his question. */
    private MainActivity withConversation() {
        ann = signUp("Ann Lee", "ann", "ann@example.com");
        bob = user("Bob Stone", "bob", "uid-bob");
        // Bob starts c1 under the nickname Bobby; the three messages are 300, 200 and 100 seconds
        // old, so their order by time is fixed.
        converse("c1", bob, "Bobby", ann, "hi ann", 300);
        message("c1", ann, "hi bob", 200);
        message("c1", bob, "how are you", 100);
        // main() passes through the launch screen as Ann, so her home list is already loaded when
        // the tests tap it.
        return main();
    }

    /** Opens the conversation in the given row of the home list, as a tap does. */
    private static ConversationActivity open(MainActivity main, int row) {
        // rows() lays the list out first, so the tapped row is bound to its conversation.
        tap(rows(main, R.id.home_recycler_view).get(row));
        return (ConversationActivity) next(main);
    }

    /**
     * Sorted by the time field, so index 0 is the oldest message and one just sent comes last.
     */
    private static List<DocumentSnapshot> messages(String conversationID) {
        return FirebaseFirestore.getInstance().collection("content").document(conversationID).collection("content")
                .orderBy("time").get().getResult().getDocuments();
    }

    @Test
    public void showsMessagesInTimeOrderOnTheirSides() {
        MainActivity main = withConversation();
        tap(rows(main, R.id.home_recycler_view).get(0));
        // The controller is kept so that the screen can be destroyed at the end of this test.
        ActivityController<? extends Activity> controller = nextController(main);
        ConversationActivity activity = (ConversationActivity) controller.get();
        // Ann is the receiver of c1, so the title is the nickname Bob chose, not his name.
        assertEquals("Bobby", text(activity.getWindow().getDecorView(), R.id.name_title_text_view));
        List<View> rows = rows(activity, R.id.conversation_recycler_view);
        assertEquals(3, rows.size());
        // Bob's messages fill the received side and Ann's the sent side; the other side of each
        // row is hidden.
        assertEquals("hi ann", text(rows.get(0), R.id.received_message));
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.sent_message).getVisibility());
        assertEquals("hi bob", text(rows.get(1), R.id.sent_message));
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.received_message).getVisibility());
        assertEquals("how are you", text(rows.get(2), R.id.received_message));

        // A row's time stays hidden until the row is tapped, and a second tap hides it again.
        View time = rows.get(1).findViewById(R.id.sent_time_text_view);
        assertEquals(View.GONE, time.getVisibility());
        tap(rows.get(1));
        assertEquals(View.VISIBLE, time.getVisibility());
        // Ann's reply is 200 seconds old, which floors to 3 whole minutes.
        assertEquals("3m", text(rows.get(1), R.id.sent_time_text_view));
        tap(rows.get(1));
        assertEquals(View.GONE, time.getVisibility());

        // Written while the screen is open, this message reaches the list through its live
        // listener as the fourth row.
        message("c1", bob, "still there?", 50);
        rows = rows(activity, R.id.conversation_recycler_view);
        assertEquals("still there?", text(rows.get(3), R.id.received_message));

        // A closed conversation hears of no more messages.
        controller.pause().stop().destroy();
        // After destroy the listener no longer feeds the adapter, so "bye" is not added and the
        // count stays at 4.
        message("c1", bob, "bye", 10);
        idleMainLooper();
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.conversation_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void sendsAMessage() {
        ConversationActivity activity = open(withConversation(), 0);
        // Clearing the flag first lets the check further down show that sending sets it again.
        FirebaseFirestore.getInstance().collection("conversations").document("c1")
                .update(Collections.singletonMap("hasNewMessage", false));
        // With the text field empty, Send writes nothing and only the three seeded messages
        // remain.
        click(activity, R.id.send_button);
        assertEquals(3, messages("c1").size());

        type(activity, R.id.message_content_edit_text, "fine thanks");
        click(activity, R.id.send_button);
        // The field is emptied once the message is written.
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.message_content_edit_text));
        // Index 3 is the newest, since messages() sorts by time.
        Message sent = messages("c1").get(3).toObject(Message.class);
        assertEquals("fine thanks", sent.content);
        assertEquals(ann.firebaseID, sent.senderID);
        List<View> rows = rows(activity, R.id.conversation_recycler_view);
        assertEquals("fine thanks", text(rows.get(3), R.id.sent_message));

        // Sending also rewrites the conversation record's last-message fields, with the same time
        // value as the message.
        Conversation conversation = stored("conversations", "c1", Conversation.class);
        assertEquals("fine thanks", conversation.lastMessageContent);
        assertEquals(ann.firebaseID, conversation.lastMessageSenderID);
        assertEquals(sent.time, conversation.lastMessageTime);
        assertTrue(conversation.hasNewMessage);
        // Whether the new-message mark shows depends on the signed-in user: it is off for Ann, who
        // sent the last message, and on once Bob is the current user.
        assertFalse(conversation.shouldShowNewMessage());
        AuthManager.getInstance().setCurrentAiruaUser(bob);
        assertTrue(conversation.shouldShowNewMessage());
    }

    @Test
    public void optionsDeleteBlacklistAndReport() {
        MainActivity main = withConversation();
        AiruaUser cat = user("Cat Moon", "cat", "uid-cat");
        converse("c2", cat, "Kitty", ann, "meow", 150);
        // Newest first, the home list now holds c3 with Dan (50 seconds), c2 with Cat (150) and c1
        // with Bob (300), which fixes the row numbers opened below.
        converse("c3", ann, "Annie", user("Dan Reed", "dan", "uid-dan"), "hello dan", 50);

        ConversationActivity withDan = open(main, 0);
        click(withDan, R.id.options_button);
        // Ann started c3, so she is not offered a report of Dan; Done closes the dialog and leaves
        // the screen open.
        assertEquals(View.GONE, find(withDan, R.id.report_user_button).getVisibility());
        click(withDan, R.id.custom_dialog_done_button);
        assertFalse(withDan.isFinishing());

        ConversationActivity withBob = open(main, 2);
        click(withBob, R.id.options_button);
        click(withBob, R.id.report_user_button);
        // A report is stored under report/<reported user>/<reporter>.
        assertTrue(value("report", bob.firebaseID, ann.firebaseID).exists());
        click(withBob, R.id.options_button);
        // Options is opened again so the next click lands in a fresh dialog; deleting removes c1's
        // record and every message under it and closes the screen.
        click(withBob, R.id.delete_conversation_button);
        assertNull(stored("conversations", "c1", Conversation.class));
        assertTrue(messages("c1").isEmpty());
        assertTrue(withBob.isFinishing());

        // With c1 gone the list is read again as c3, c2, so row 1 is still Cat's conversation.
        ConversationActivity withCat = open(main, 1);
        click(withCat, R.id.options_button);
        click(withCat, R.id.blacklist_button);
        assertNull(stored("conversations", "c2", Conversation.class));
        // Blacklisting deletes the conversation and writes blacklist/<blacklisting user>/<blocked
        // user>.
        assertTrue(value("blacklist", ann.firebaseID, cat.firebaseID).exists());
        assertTrue(withCat.isFinishing());
    }

    /** A report is not sent again within 30 days of the last one, and is after that. */
    @Test
    public void reportWaitsThirtyDays() {
        ConversationActivity activity = open(withConversation(), 0);
        long tenDaysAgo = now() - 10 * 86400;
        // A report made ten days ago is already on record.
        FirebaseDatabase.getInstance().getReference().child("report").child(bob.firebaseID).child(ann.firebaseID)
                .setValue(tenDaysAgo);
        click(activity, R.id.options_button);
        click(activity, R.id.report_user_button);
        // Within thirty days the new report leaves the stored time unchanged.
        assertEquals(tenDaysAgo, (long) value("report", bob.firebaseID, ann.firebaseID).getValue(Long.class));

        // 31 days ago is past the wait.
        FirebaseDatabase.getInstance().getReference().child("report").child(bob.firebaseID).child(ann.firebaseID)
                .setValue(now() - 31 * 86400);
        click(activity, R.id.options_button);
        click(activity, R.id.report_user_button);
        // Now the stored time is rewritten to the present, allowing a minute of slack.
        assertTrue(now() - value("report", bob.firebaseID, ann.firebaseID).getValue(Long.class) < 60);
    }

    /** The number of distinct users who reported a user. */
    @Test
    public void countsDistinctReporters() {
        withConversation();
        Object[] count = new Object[1];
        // The handler keeps the count that arrives as the first parameter.
        SuccessFailureHandler handler = new SuccessFailureHandler() {
            @Override
            public void onSuccess(Object... params) {
                count[0] = params[0];
            }

            @Override
            public void onFailure(Exception e) {
            }
        };
        DatabaseManager.getInstance().getReportsForUser(bob, handler);
        idleMainLooper();
        // Read through Number so the check holds whether the count arrives as an Integer or a
        // Long.
        assertEquals(0L, ((Number) count[0]).longValue());

        // Ann's two reports write the same report/<bob>/<ann> key, so together with Cat's report
        // they count as two reporters.
        DatabaseManager.getInstance().reportUser(bob);
        DatabaseManager.getInstance().reportUser(bob);
        AuthManager.getInstance().setCurrentAiruaUser(user("Cat Moon", "cat", "uid-cat"));
        DatabaseManager.getInstance().reportUser(bob);
        DatabaseManager.getInstance().getReportsForUser(bob, handler);
        idleMainLooper();
        assertEquals(2L, ((Number) count[0]).longValue());
    }
}
