/*
 * Logs a named Firebase Analytics event, either with no parameters or with one string key and
 * value wrapped in a Bundle. Each call looks up the FirebaseAnalytics instance for the given
 * context.
 */
package com.fennerel.diary.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    public static void logEvent(Context context, String event) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(event, null);
    }

    public static void logEvent(Context context, String event, String key, String value) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        firebaseAnalytics.logEvent(event, bundle);
    }

}
