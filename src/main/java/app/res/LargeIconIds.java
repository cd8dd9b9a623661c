package app.res;

/** The drawable id of the antivirus notifications' large icon. */
public final class LargeIconIds {
    public static final int notificationLargeIcon = com.ralvidor.connect.R.drawable.vpn_notification_large;

    private LargeIconIds() {
    }
}
