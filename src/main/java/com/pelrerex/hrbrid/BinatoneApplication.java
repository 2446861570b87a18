package com.pelrerex.hrbrid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelrerex.hrbrid.util.LanguageUtil;

/**
 * The app's Application: getInstance() is set as the process starts (attachBaseContext), before any
 * class that reads it in a static initialiser (BinatoneConfig) can load.
 */
public class BinatoneApplication extends Application {

    private static BinatoneApplication instance;

    /**
     * The app's preferences, the "config" file SplashActivity also uses.
     */
    public SharedPreferences mSp;

    public static BinatoneApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here rather than in onCreate, because content providers start before
        // Application.onCreate runs.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Same "config" file, so values written here and by SplashActivity are shared.
        mSp = getSharedPreferences("config", Context.MODE_PRIVATE);
        LanguageUtil.initLanguage(this);
    }
}
