/*
 * Holds app-wide navigation state in one lazily created shared instance: cached main-page
 * fragments, the activity currently in front, and a handler waiting to be collected after a
 * launch. The fragment getters build each fragment on first request and return that same object
 * until goBackToLaunchActivity drops all three, so the next call builds a fresh one.
 * navigateToActivity starts the target and records or clears the pending handler, and getHandler
 * hands it out once. StorageManager and SocialMediaManager read getCurrentActiveActivity, so
 * setCurrentActiveActivity must be called before they run.
 */
package com.cyberen.airua.Managers;

import android.content.Intent;

import com.cyberen.airua.Activities.BaseActivity;
import com.cyberen.airua.Activities.LaunchActivity;
import com.cyberen.airua.Fragments.HomeFragment;
import com.cyberen.airua.Fragments.PeopleFragment;
import com.cyberen.airua.Fragments.PreferencesFragment;
import com.cyberen.airua.Interfaces.NavigationHandler;

public class NavigationManager
{
    /**
     * Created on the first getInstance call; every caller then shares the fields below.
     */
    private static NavigationManager instance;
    private HomeFragment homeFragment;
    private PeopleFragment peopleFragment;
    private PreferencesFragment preferencesFragment;
    private BaseActivity currentActiveActivity;
    private NavigationHandler handler;

    public static NavigationManager getInstance()
    {
        if (instance == null)
            instance = new NavigationManager();

        return instance;
    }

    /**
     * The fragments are dropped before the launch so the main page later gets new instances. No
     * handler is passed, so any pending handler is cleared.
     */
    public void goBackToLaunchActivity(BaseActivity activity)
    {
        flushMainPageFragments();
        navigateToActivity(activity, false, LaunchActivity.class);
    }

    public HomeFragment getHomeFragment()
    {
        if (homeFragment == null)
        {
            homeFragment = new HomeFragment();
        }
        return homeFragment;
    }

    public PeopleFragment getPeopleFragment()
    {
        if (peopleFragment == null)
        {
            peopleFragment = new PeopleFragment();
        }
        return peopleFragment;
    }

    public PreferencesFragment getPreferencesFragment()
    {
        if (preferencesFragment == null)
        {
            preferencesFragment = new PreferencesFragment();
        }
        return preferencesFragment;
    }

    /**
     * When isForwardNavigation is false, CLEAR_TOP and NEW_TASK are added, so an existing instance
     * of the target in the task has the activities above it finished. Only the first handler is
     * kept. Calling with no handler gives an empty array, which clears any earlier one.
     */
    public void navigateToActivity(BaseActivity activity, boolean isForwardNavigation, Class classToGo, NavigationHandler... handler)
    {
        Intent intent = new Intent(activity, classToGo);
        if (!isForwardNavigation)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        activity.startActivity(intent);

        if (handler != null && handler.length > 0)
            this.handler = handler[0];
        else
            this.handler = null;
    }


    // Returns the pending handler once and clears it
    public NavigationHandler getHandler()
    {
        NavigationHandler retVal = handler;
        handler = null;
        return retVal;
    }

    public BaseActivity getCurrentActiveActivity()
    {
        return currentActiveActivity;
    }

    public void setCurrentActiveActivity(BaseActivity currentActiveActivity)
    {
        this.currentActiveActivity = currentActiveActivity;
    }

    private void flushMainPageFragments()
    {
        homeFragment = null;
        peopleFragment = null;
        preferencesFragment = null;
    }
}
