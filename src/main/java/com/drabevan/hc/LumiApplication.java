package com.drabevan.hc;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: keeps the application context for code that has no other, and starts
 * the activity tracking that Foreground reports.
 */
public class LumiApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        Foreground.get(this);
    }

    public static Context getContext() {
        return sContext;
    }
}
