package com.cyberen.airua.Activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.cyberen.airua.R;

/**
 * The main page. It shows one of the three pages that {@link
 * com.cyberen.airua.Managers.NavigationManager} caches, home first, and leaves the application
 * only when back is pressed twice in quick succession.
 */
public class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        showPage(navigationManager.getHomeFragment());
    }

    public void onHomeClick(View view) {
        showPage(navigationManager.getHomeFragment());
    }

    public void onPeopleClick(View view) {
        showPage(navigationManager.getPeopleFragment());
    }

    public void onPreferencesClick(View view) {
        showPage(navigationManager.getPreferencesFragment());
    }

    /**
     * The first press only shows a toast; a second press within a second leaves the application.
     */
    @Override
    public void onBackPressed() {
        if (applicationManager.shouldReturnToHomeScreen()) {
            finishAffinity();
        } else {
            applicationManager.showToast(getString(R.string.press_back_again), false);
        }
    }

    private void showPage(Fragment page) {
        getFragmentManager().beginTransaction().replace(R.id.page_container, page).commit();
    }
}
