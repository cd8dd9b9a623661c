/*
 * Decides whether to post a notification about being on Wi-Fi without the VPN, and posts it.
 * showWifiNotification goes ahead only for WIFI, only when the rate limit in
 * shouldShowWifiNotification allows it, and only while the VPN is not connected. The rate limit
 * reads the "last_launch" and "last_wifi_notification" timestamps, and posting writes the latter,
 * so each notification shown pushes back the next one.
 */
package com.ralvidor.connect;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.ralvidor.connect.splash.SplashActivity;

import javax.inject.Inject;

import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.utils.Utils;

import unnamed.Notifications;
import unnamed.Preferences;
import unnamed.VpnStateProvider;

public class NotificationManager {

    @Inject public Preferences preferences;
    @Inject public VpnStateProvider vpnStateProvider;

    public NotificationManager() {
        CApplication.getComponent().inject(this);
    }

    public void showWifiNotification(ConnectivityReceiver.ConnectType type) {

        if (type != ConnectivityReceiver.ConnectType.WIFI) {
            return;
        }

        if (!shouldShowWifiNotification()) {
            return;
        }

        if (vpnStateProvider.getState() == VpnStateService.State.CONNECTED){
            return;
        }

        // Recorded before the notification is built, so this attempt counts toward the rate limit
        // even if a later step throws.
        preferences.put("last_wifi_notification", System.currentTimeMillis());
        Context context = CApplication.getAppContext();

        Notifications.Builder builder = new Notifications.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.statusbar_icon)
                .setLargeIcon(BitmapFactoryInstrumentation.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(context.getString(R.string.notification_wifi_title))
                .setContentText(context.getString(R.string.notification_wifi_body))
                .setStyle(new Notifications.BigTextStyle().bigText(context.getString(R.string.notification_wifi_body)));

        Intent intent = new Intent(context, SplashActivity.class);
        // Tapping opens the splash activity, with the enum constant's name in the "command" extra.
        intent.putExtra("command", NotificationCommand.COMMAND_WIFI_NOTIFICATION.name());
        // Request code and notification id are both 100, so a repeat notification replaces the
        // earlier one instead of stacking.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        android.app.NotificationManager notificationManager =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(100, notification);
    }

    protected boolean shouldShowWifiNotification() {
        boolean show = false;

        // On by default; if the preference is false, the method returns false. Missing timestamps
        // default to 0, so with no recorded launch the else branch runs, and with no earlier
        // notification it returns true.
        if (preferences.get("wifi_notification", true)) {
            long targetPeriod;
            long currentTime = System.currentTimeMillis();

            long lastLaunch = preferences.get("last_launch", 0L);
            long lastWifiNotification = preferences.get("last_wifi_notification", 0L);

            // Within three days of the last launch: at most once per day
            if (lastLaunch + 259200000L > currentTime) {
                show = !Utils.isToday(lastWifiNotification);
            }
            // Within 21 days of the last launch: at most once per week
            else if (lastLaunch + 1814400000L > currentTime) {
                targetPeriod = 604800000L;
                // The comparison is strict: a notification sent exactly 7 days ago blocks another,
                // while one sent 7 days and 1 ms ago allows it.
                show = lastWifiNotification + targetPeriod < currentTime;
            }
            // Later: at most once per 30 days
            else {
                targetPeriod = 2592000000L;
                show = lastWifiNotification + targetPeriod < currentTime;
            }
        }

        return show;
    }

    public enum NotificationCommand {
        COMMAND_WIFI_NOTIFICATION
    }
}
