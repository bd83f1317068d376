package com.norvotia.smartenglishidioms;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

/**
 * Runs once per process, before any activity starts.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // will initialize the Google Mobile Ads SDK
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
    }
}
