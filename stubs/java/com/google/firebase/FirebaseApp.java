// Stand-in for the Firebase SDK: FirebaseApp.initializeApp keeps the application's context so that
// FirebaseInstanceId can store the installation's id. No network.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp sInstance;

    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context.getApplicationContext();
    }

    public static FirebaseApp initializeApp(Context context) {
        sInstance = new FirebaseApp(context);
        return sInstance;
    }

    public static FirebaseApp getInstance() {
        if (sInstance == null)
            throw new IllegalStateException("FirebaseApp is not initialized");
        return sInstance;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
