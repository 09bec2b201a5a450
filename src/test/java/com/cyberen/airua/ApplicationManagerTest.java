/*
 * Checks two formatting rules of the application manager against the current clock: how an age in
 * seconds becomes a short label, and how a user ID picks one of six avatar drawables.
 */
package com.cyberen.airua;

import android.widget.ImageView;

import com.cyberen.airua.Managers.ApplicationManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules behind the times and avatars that the lists show. */
public class ApplicationManagerTest extends AppTest {
    @Test
    public void timeIsSecondsMinutesHoursThenDate() {
        ApplicationManager manager = ApplicationManager.getInstance();
        // The clock can tick between the two now() calls, so either 30 or 31 seconds is accepted.
        assertTrue(manager.convertToTimeString(now() - 30).matches("3[01]s"));
        // Minutes are floored: 150 / 60 gives 2.
        assertEquals("2m", manager.convertToTimeString(now() - 150));
        assertEquals("1h", manager.convertToTimeString(now() - 3700));
        // 86390 seconds is 23.99 hours, floored to 23h because it is still under a day of 86400
        // seconds.
        assertEquals("23h", manager.convertToTimeString(now() - 86390));
        long twoDaysAgo = now() - 2 * 86400;
        assertEquals(new SimpleDateFormat("MMM dd", Locale.getDefault()).format(new Date(twoDaysAgo * 1000)),
                manager.convertToTimeString(twoDaysAgo));
    }

    /** The characters' codes modulo 7 are summed, and the sum modulo 6 picks the avatar. */
    @Test
    public void avatarFollowsTheIdsCharacters() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Traced: "ab" gives 97 % 7 = 6 and 98 % 7 = 0, a sum of 6, and 6 % 6 = 0 picks the first
        // avatar; "gc" gives 5 + 1 = 6, the first again; the empty ID sums to 0.
        String[] ids = {"ab", "c", "d", "e", "f", "g", "gc", ""};
        int[] avatars = {R.drawable.avatar_1, R.drawable.avatar_2, R.drawable.avatar_3, R.drawable.avatar_4,
                R.drawable.avatar_5, R.drawable.avatar_6, R.drawable.avatar_1, R.drawable.avatar_1};
        for (int i = 0; i < ids.length; i++) {
            ApplicationManager.getInstance().setAvatar(ids[i], view);
            assertEquals(ids[i], avatars[i], shadowOf(view.getDrawable()).getCreatedFromResId());
        }
    }
}
