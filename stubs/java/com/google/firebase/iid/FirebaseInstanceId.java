// Stand-in for the Firebase SDK: FirebaseInstanceId.getId() gives the installation's id, a random
// UUID made on first use and then kept in the app's SharedPreferences. No network.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFERENCES_NAME = "com.google.firebase.iid";
    private static final String KEY_ID = "id";

    private final Context mContext;

    private FirebaseInstanceId(Context context) {
        mContext = context;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public String getId() {
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            String id = preferences.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_ID, id).commit();
            }
            return id;
        }
    }
}
