package com.quasarix.otoreport.library;

import android.app.Activity;
import android.app.Application;

/**
 * The application object: keeps the activity that is in front and whether the member has left
 * through the main menu.
 */
public class GlobalVariables extends Application {
    private Activity currentActivity;
    private Boolean loggedOut = Boolean.FALSE;

    public void register(Activity activity) {
        this.currentActivity = activity;
    }

    public void setLoggedOut(Boolean loggedOut) {
        this.loggedOut = loggedOut;
    }
}
