/*
 * Runs in the background after a connection failure. It resolves and pings the given server, then
 * resolves a fixed reference host so a general DNS failure can be told apart from a
 * server-specific one. Both statuses go to analytics. start() puts the domain in an intent with
 * the "connection_failed" action, and onHandleIntent acts on that action only. IntentService calls
 * onHandleIntent on a worker thread, so the blocking network calls here do not hold the main
 * thread.
 */
package com.ralvidor.connect;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.net.InetAddress;

import unnamed.Analytics;
import unnamed.Logger;

public class TroubleShootService extends IntentService {

    private final String tag = "TroubleShootService";

    public TroubleShootService() {
        super("TroubleShootService");
    }

    public static void start(Context context, String domain) {
        Intent intent = new Intent(context, TroubleShootService.class);
        intent.setAction("connection_failed");
        intent.putExtra("server", domain);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && "connection_failed".equals(intent.getAction())) {
            String domain = intent.getStringExtra("server");
            checkDomain(domain);
        }
    }

    private void checkDomain(String domain) {
        Logger.log(tag, "checkDomain: " + domain);

        String ourStatus = "ok";
        String standardStatus = "ok";

        InetAddress our = null;
        InetAddress standard = null;

        try {
            our = InetAddress.getByName(domain);
        } catch (Exception ignored) {}

        // Any lookup exception leaves our null, which gives "dns_error"; reachability is tested
        // only after resolution succeeds.
        if (our == null) {
            ourStatus = "dns_error";
        } else {
            boolean reachable = false;

            try {
                // Blocks for up to 7000 ms; an exception counts as not reachable.
                reachable = our.isReachable(7000);
            } catch (Exception ignored) {}

            if (!reachable) {
                ourStatus = "not_reachable";
            }
        }

        // The reference host is only resolved, never tested for reachability.
        try {
            standard = InetAddress.getByName("apple.com");
        } catch (Exception ignored) {}

        if (standard == null) {
            standardStatus = "dns_error";
        }

        Logger.log(tag, "checkDomain: " + domain + ", our: " + ourStatus +", standard: " + standardStatus);
        Analytics.trackConnectionCheck(domain, ourStatus, standardStatus);
    }
}
