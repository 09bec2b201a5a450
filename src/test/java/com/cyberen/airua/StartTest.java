/*
 * Checks where LaunchActivity forwards a user on start. With nobody signed in it goes to
 * LoginActivity, and a user who has a users record goes to MainActivity. A signed-in auth account
 * without a record is sent back to login. Each test reads the activity LaunchActivity started,
 * using next.
 */
package com.cyberen.airua;

import android.app.Activity;
import android.content.Intent;

import com.cyberen.airua.Activities.LaunchActivity;
import com.cyberen.airua.Activities.LoginActivity;
import com.cyberen.airua.Activities.MainActivity;
import com.cyberen.airua.Managers.AuthManager;
import com.cyberen.airua.ModelingClasses.AiruaUser;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The launcher entry sends each user where they belong. */
public class StartTest extends AppTest {
    /** Starts the manifest's launcher activity, as the README's start command does, and says where it lands. */
    @Test
    public void startsOnLoginWhenSignedOut() {
        // The package manager resolves the app's launcher intent from the manifest; build then
        // starts the activity from that exact intent.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cyberen.airua");
        assertEquals(LaunchActivity.class.getName(), launcher.getComponent().getClassName());
        Activity landed = next(build(launcher).get());
        System.out.println("Airua started: " + launcher.getComponent().getShortClassName()
                + " -> landed on " + landed.getClass().getSimpleName());
        assertTrue(landed instanceof LoginActivity);
    }

    @Test
    public void signedInUserWithRecordGoesToMain() {
        String uid = signUp("Ann Lee", "ann", "ann@example.com").firebaseID;
        // The provider is set to FACEBOOK before the start; reading EMAIL afterwards shows that
        // starting up takes the provider from Ann's stored record.
        AuthManager.getInstance().setProvider(AiruaUser.FACEBOOK);
        Activity landed = next(start(LaunchActivity.class));
        assertTrue(landed instanceof MainActivity);
        assertEquals(uid, AuthManager.getInstance().getCurrentAiruaUser().firebaseID);
        assertEquals(AiruaUser.EMAIL, AuthManager.getInstance().getProvider());
    }

    @Test
    public void signedInUserWithoutRecordGoesToLogin() {
        // Signing in with an auth account that has no users record still lands on the login
        // screen.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("bob@example.com", "secret");
        idleMainLooper();
        assertTrue(next(start(LaunchActivity.class)) instanceof LoginActivity);
    }
}
