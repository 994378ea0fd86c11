// Stand-in for Firebase's FirebaseApp, which no registry serves: it keeps the application context.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp
{
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public static FirebaseApp initializeApp(Context context)
    {
        instance = new FirebaseApp(context);
        return instance;
    }

    public static FirebaseApp getInstance()
    {
        // This returns null before initializeApp here; Firebase throws IllegalStateException
        // instead.
        return instance;
    }

    public Context getApplicationContext()
    {
        return context;
    }
}
