package com.athena.utility;

import android.app.Activity;

import athena.studio.woody.battle.block.puzzle.multiplayer.R;

/**
 * Screen facts for the ad plug-ins, read from the main activity that AppActivity hands over on
 * start.
 */
public class Utility {
    private static Activity mainActivity;

    public static void setMainActivity(Activity activity) {
        mainActivity = activity;
    }

    /**
     * The isTablet resource bool: true on screens of 600 dp and wider.
     */
    public static boolean isTablet() {
        return mainActivity.getResources().getBoolean(R.bool.isTablet);
    }

    public static int getScreenWidthDp() {
        return mainActivity.getResources().getConfiguration().screenWidthDp;
    }
}
