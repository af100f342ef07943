package com.touchyo;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

/**
 * Base of the app's activities.
 */
public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Shows the fragment in the container in place of the one there; with addToBackStack, Back
     * brings the previous one back.
     */
    public void showFragment(int containerId, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }
}
