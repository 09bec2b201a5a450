/*
 * Holds app-wide helpers in one singleton. They cover toasts and URL opening on
 * NavigationManager's active activity, double back-press detection, enum-based request codes,
 * placeholder avatars from a user ID and relative time text.
 */
package com.cyberen.airua.Managers;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyberen.airua.Activities.BaseActivity;
import com.cyberen.airua.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ApplicationManager {
    public enum ActivityResultRequestCode {
        UpdateProfilePickImage
    }
    private static ApplicationManager instance;
    private long lastBackPressedTime = 0; //helps to determine whether the back button was pressed twice in quick succession

    public static ApplicationManager getInstance() {
        if (instance == null) {
            instance = new ApplicationManager();
        }

        return instance;
    }

    public void showToast(String text, boolean isLong) {

        BaseActivity currentActiveActivity = NavigationManager.getInstance().getCurrentActiveActivity();
        Toast.makeText(currentActiveActivity, text, isLong ? Toast.LENGTH_LONG: Toast.LENGTH_SHORT).show();
    }

    /**
     *  @return - A boolean indicating if the user should be sent back to HomeActivity
     */
    public boolean shouldReturnToHomeScreen() {
        // A press at 5000 ms stores the time and returns false; a press at 5600 ms sees 600
        // elapsed and returns true. The first call measures from 0 and returns false.
        long timeElapsedSinceLastBackPressed = System.currentTimeMillis() - lastBackPressedTime;

        //If two back button presses are registered in less than 1 second
        if (timeElapsedSinceLastBackPressed < 1000) {
            return true;
        }

        // The time is stored only when the press does not count as the second, so a true result
        // keeps the earlier time.
        this.lastBackPressedTime = System.currentTimeMillis();
        return false;
    }

    public void openURL(String stringURL) {
        Uri webpage = Uri.parse(stringURL);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

        BaseActivity currentActiveActivity = NavigationManager.getInstance().getCurrentActiveActivity();
        currentActiveActivity.startActivity(intent);
    }

    public int getActivityResultRequestCode(ActivityResultRequestCode actCode) {
        // The constant's position is the code, so UpdateProfilePickImage gives 0. Inserting
        // constants before it changes the codes.
        return actCode.ordinal();
    }

    public void setAvatar(String UID, ImageView imageView) {
        // Sums each character modulo 7, then picks one of six drawables by the sum modulo 6. For
        // "ab", 97%7=6 plus 98%7=0 gives 6, and 6%6=0 selects avatar_1; an empty ID also gives
        // avatar_1.
        int hash = 0;
        for (int i = 0; i < UID.length(); i++) {
            hash += UID.charAt(i) % 7;
        }

        switch (hash % 6) {
            case 0: imageView.setImageResource(R.drawable.avatar_1);
                break;
            case 1: imageView.setImageResource(R.drawable.avatar_2);
                break;
            case 2: imageView.setImageResource(R.drawable.avatar_3);
                break;
            case 3: imageView.setImageResource(R.drawable.avatar_4);
                break;
            case 4: imageView.setImageResource(R.drawable.avatar_5);
                break;
            default: imageView.setImageResource(R.drawable.avatar_6);
        }
    }

    public String convertToTimeString(long timestamp) {
        // timestamp is in seconds, as from getCurrentSecondTime. Under a day the largest whole
        // unit is shown: 3700 gives "1h", 125 gives "2m" and 40 gives "40s". A difference of 86400
        // or more is shown as month and day.
        long timeDifference = (System.currentTimeMillis()/1000) - timestamp;

        //LESS THAN A DAY AGO
        if (timeDifference < 60*60*24) {
            long hours = timeDifference / 60 / 60;
            long minutes = timeDifference / 60;
            long seconds = timeDifference;

            //HOURS AGO
            if (hours >= 1) {
                return hours + "h";
            } else if (minutes >= 1) {
                return minutes + "m";
            }

            return seconds + "s";
        }

        //FORMATTING THE DATE
        Date date = new Date(timestamp * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd", Locale.getDefault());

        return sdf.format(date);
    }

    public long getCurrentSecondTime() {
        return System.currentTimeMillis() / 1000;
    }
}
