/*
 * Turns connectivity broadcasts into a ConnectType, keeps it in a static field and pushes it to
 * subscribers through a static subject that all receiver instances share. Each broadcast also asks
 * the injected NotificationManager whether to show the Wi-Fi notification. When there is no
 * connection it sends a local "no_internet_event" broadcast. getConnectType can also be called
 * directly to read the current state.
 */
package com.ralvidor.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Inject;

import unnamed.LocalBroadcasts;
import unnamed.Logger;
import unnamed.SubscriptionHandle;
import unnamed.ValueConsumer;

public class ConnectivityReceiver extends BroadcastReceiver {

    @Inject public NotificationManager mNotificationManager;
    /**
     * A PublishSubject delivers only values emitted after subscription, so a new subscriber does
     * not receive the current type until the next broadcast.
     */
    private static PublishSubject<ConnectType> connectSubject = PublishSubject.create();
    private static ConnectType currentConnectType = ConnectType.NONE;

    public ConnectivityReceiver() {
        // Fills mNotificationManager by injection; onReceive dereferences it on every broadcast.
        CApplication.getComponent().inject(this);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        currentConnectType = getConnectType(context);
        connectSubject.onNext(currentConnectType);
        mNotificationManager.showWifiNotification(currentConnectType);
        if(currentConnectType == ConnectType.NONE){
            LocalBroadcasts.getInstance(context).sendBroadcast(new Intent("no_internet_event"));
        }
    }

    public static SubscriptionHandle subscribe(ValueConsumer<ConnectType> onSubscribe){
        return connectSubject.subscribe(onSubscribe);
    }

    public static ConnectType getConnectType(Context context) {
        ConnectType outputConnectType = ConnectType.NONE;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A null network, a network that is not connected, or a connected type other than Wi-Fi or
        // mobile (which is only logged) all leave the result as NONE.
        if( ni != null && ( ni.getType() == ConnectivityManager.TYPE_WIFI ) && ni.isConnected()){
            outputConnectType = ConnectType.WIFI;
        }else if( ni != null && ( ni.getType() == ConnectivityManager.TYPE_MOBILE )&& ni.isConnected()){
            outputConnectType = ConnectType.MOBILE;
        }else if( ni != null && ni.isConnected()){
            Logger.log("ConnectivityReceiver", "Other network: " + String.valueOf(ni.getType()) + "_" + ni.getTypeName());
        }

        Logger.log("ConnectivityReceiver", "Connection type: " + outputConnectType.getTypeName());
        return outputConnectType;
    }

    public enum ConnectType {

        MOBILE("MOBILE"),
        WIFI("WIFI"),
        NONE("OFFLINE");

        private String typeName;

        ConnectType(String typeName) {
            this.typeName = typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }
    }
}
