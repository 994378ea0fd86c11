/*
 * Starts Firebase, then analytics, then the shared renderer and codec in the application's
 * onCreate, so every activity finds them ready.
 */
package com.cyvilix.chromakeystudio;

import android.app.Application;

import com.cyvilix.chromakeystudio.util.Analytics;
import com.google.firebase.FirebaseApp;

/**
 * Runs the process-wide set-up once, before any activity starts.
 */
public class ChromaKeyStudioApp extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        FirebaseApp.initializeApp(this);
        Analytics.initialize(this);
        // The renderer and the codec are shared by every screen, so both start here.
        ChromaKeyRenderer.init(this);
        VideoCodec.init();
    }
}
