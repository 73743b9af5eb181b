// Stand-in for Crashlytics: logs the user keys with android.util.Log and sends nothing.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void setUserIdentifier(String id) {
        Log.i(TAG, "user id " + id);
    }

    public static void setUserEmail(String email) {
        Log.i(TAG, "user email " + email);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "user name " + name);
    }
}
