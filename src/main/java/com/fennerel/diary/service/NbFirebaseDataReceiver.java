/*
 * Ignores the contents of every broadcast it receives and stores ACTIVITY_FLOW_MESSAGE under the
 * BUNDLE_ACTIVITY_FLOW key in shared preferences. NbFirebaseMessagingService saves the same marker
 * when a message arrives.
 */
package com.fennerel.diary.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evlavan.easydatabase.EasySharedPreference;
import com.evlavan.utils.LogUtils;
import com.fennerel.diary.NbSplashActivity;

public class NbFirebaseDataReceiver extends BroadcastReceiver {
    private static final String TAG = NbFirebaseDataReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.v(TAG, "[push test] save BUNDLE_ACTIVITY_FLOW: " + NbSplashActivity.ACTIVITY_FLOW_MESSAGE);
        new EasySharedPreference(context).putInt(NbSplashActivity.BUNDLE_ACTIVITY_FLOW, NbSplashActivity.ACTIVITY_FLOW_MESSAGE);
    }
}
