/*
 * Handles Firebase Cloud Messaging callbacks. A new device token is saved locally, and if a user
 * is logged in, postMemberMe is called. Each incoming message stores the message-flow marker in
 * shared preferences and shows a notification. Tapping that notification opens NbSplashActivity
 * with the same marker as an extra.
 */
package com.fennerel.diary.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evlavan.easydatabase.EasySharedPreference;
import com.evlavan.utils.LogUtils;
import com.fennerel.diary.NbSplashActivity;
import com.fennerel.diary.R;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;

public class NbFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = NbFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        LogUtils.v(TAG, "[onNewToken] Token received");
        sendRegistrationToServer(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.d(TAG, "From: " + remoteMessage.getFrom());
        LogUtils.v(TAG, "[push test] save BUNDLE_ACTIVITY_FLOW: " + NbSplashActivity.ACTIVITY_FLOW_MESSAGE);
        // Saved for every message, whether or not it carries a notification payload.
        new EasySharedPreference(this).putInt(NbSplashActivity.BUNDLE_ACTIVITY_FLOW, NbSplashActivity.ACTIVITY_FLOW_MESSAGE);

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            LogUtils.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getBody());
        } else {
            // Data-only messages have no notification body, so a fixed Chinese text meaning "you
            // have a new message" is shown instead.
            sendNotification("你有新訊息");
        }

    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }


    private void sendRegistrationToServer(String token) {
        // The token is saved even when no user is logged in. Only a logged-in session leads to the
        // postMemberMe call, which is passed null as its argument.
        NbModel.saveFirebaseDeviceToken(this, token);

        if (NbApiUtils.getInstance(this).isLogin()) {
            NbApiUtils.getInstance(this).postMemberMe(null);
        }
    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, NbSplashActivity.class);
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP drops any
        // activities above an existing NbSplashActivity in that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(NbSplashActivity.BUNDLE_ACTIVITY_FLOW, NbSplashActivity.ACTIVITY_FLOW_MESSAGE);
        // With FLAG_ONE_SHOT the pending intent can be sent only once. Every notification uses the
        // same request code, 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_notification)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
