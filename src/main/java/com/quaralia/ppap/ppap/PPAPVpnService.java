/*
 * Runs a device VPN tunnel driven by intents. A "connect" action builds a tunnel with one address
 * that routes all IPv4 traffic, moves the service to the foreground with an ongoing notification
 * and starts two VpnServiceTask workers. A "disconnect" action or the service's destruction tears
 * the tunnel down. Progress is reported by broadcasting "vpn_state_update" intents that carry a
 * state string. The connected flag and tunInterface are shared by the connect and disconnect
 * paths, and disconnect only acts while connected is true, so a second call returns at once.
 */
package com.quaralia.ppap.ppap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import unnamed.ApiOutlines;
import unnamed.NotificationBuilder;
import unnamed.ThreadStarter;
import unnamed.VpnServiceTask;

public final class PPAPVpnService extends VpnService {
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Descriptor returned by establish(); null before a connect succeeds and after disconnect
     * closes it.
     */
    public ParcelFileDescriptor tunInterface;
    /**
     * Guards both paths: connect is skipped while it is true, and disconnect returns at once while
     * it is false.
     */
    public boolean connected;
    public String serverId;
    public String serverName;
    public long lastUpdateTime;
    public long lastStateTime;

    @Override
    public final void onCreate() {
        super.onCreate();

        // Create notification channel for foreground service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ApiOutlines.prepareChannel();
            NotificationChannel channel = ApiOutlines.createVpnChannel();
            ApiOutlines.configureChannel(channel);
            ApiOutlines.finishChannel(channel);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system delivers when it restarts a START_STICKY service, gives
        // a null action, so neither branch runs and the service just stays started.
        String action = intent != null ? intent.getStringExtra("action") : null;

        if ("connect".equals(action)) {
            serverId = intent.getStringExtra("serverId");
            serverName = intent.getStringExtra("serverName");
            String serverCountry = intent.getStringExtra("serverCountry");
            String protocol = intent.getStringExtra("protocol");

            if (serverId != null) {
                switch (serverId) {
                    case "1":
                    case "2":
                    case "3":
                    case "4":
                    case "5":
                    case "6":
                       break;
                }
            }

            // Skipping when already connected keeps a second "connect" from opening another tunnel
            // over the current one.
            if (!connected) {
                try {
                    sendStateUpdate("connecting", null);

                    Builder builder = new Builder();
                    builder.setSession("PPAP VPN")
                            .setMtu(1500)
                            .addAddress("10.0.0.2", 32)
                            .addRoute("0.0.0.0", 0)
                            .addDnsServer("8.8.8.8")
                            .addDnsServer("8.8.4.4");

                    // establish() returns null when the app has not been prepared for VPN use or
                    // its permission was revoked.
                    tunInterface = builder.establish();

                    if (tunInterface == null) {
                        Log.e("PPAPVpnService", "Failed to establish VPN interface");
                        sendStateUpdate("error", "Failed to establish VPN interface");
                    } else {
                        // Set before startForeground and the workers start, so a later exception
                        // in this block makes disconnect actually close the interface.
                        connected = true;

                        // Start foreground service with notification
                        Notification notification = buildNotification();
                        // Notification id 1 marks the ongoing notification, and
                        // stopForeground(STOP_FOREGROUND_REMOVE) in disconnect takes it down.
                        startForeground(1, notification);

                        // The two tasks get the same service and the same second argument and
                        // differ only by their index, 0 or 1.
                        ThreadStarter.start(new VpnServiceTask(this, 0), 31);

                        ThreadStarter.start(new VpnServiceTask(this, 1), 31);
                    }
                } catch (Exception e) {
                    Log.e("PPAPVpnService", "Error starting VPN", e);
                    sendStateUpdate("error", "Connection failed: " + e.getMessage());
                    // disconnect only cleans up when connected was already set, that is, when the
                    // failure came after establish succeeded.
                    disconnect();
                }
            }
        } else if ("disconnect".equals(action)) {
            disconnect();
        }

        // START_STICKY asks the system to recreate the service after it is killed, redelivering a
        // null intent.
        return START_STICKY;
    }

    public final Notification buildNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and later, and
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationBuilder builder = new NotificationBuilder(this, "vpn_channel");
        builder.contentTitle = NotificationBuilder.limitCharSequenceLength("PPAP VPN");
        builder.contentText = NotificationBuilder.limitCharSequenceLength(
                "Connected to " + (serverName != null ? serverName : "VPN Server"));
        builder.notification.icon = android.R.drawable.ic_lock_lock;
        builder.contentIntent = pendingIntent;
        builder.setFlag(Notification.FLAG_ONGOING_EVENT);
        builder.priority = Notification.PRIORITY_LOW;

        return builder.build();
    }

    /**
     * The second argument is added as the "virtualIP" extra only when non-null; the calls here
     * pass null or an error message. Broadcast failures are logged and swallowed, so state
     * reporting never aborts connect or disconnect.
     */
    public final void sendStateUpdate(String state, String virtualIP) {
        try {
            Intent intent = new Intent("vpn_state_update");
            intent.putExtra("state", state);
            if (virtualIP != null) {
                intent.putExtra("virtualIP", virtualIP);
            }
            sendBroadcast(intent);
        } catch (Exception e) {
            Log.e("PPAPVpnService", "Error sending state update", e);
        }
    }

    public final void disconnect() {
        // Order below: broadcast, clear the flag, close the interface, drop the foreground
        // notification, broadcast again, then stop the service.
        if (!connected) return;

        sendStateUpdate("disconnecting", null);

        connected = false;

        try {
            if (tunInterface != null) {
                tunInterface.close();
            }
            tunInterface = null;
        } catch (Exception e) {
            Log.e("PPAPVpnService", "Error closing VPN interface", e);
        }

        stopForeground(STOP_FOREGROUND_REMOVE);
        sendStateUpdate("disconnected", null);
        // stopSelf leads to onDestroy, which calls disconnect again, and the cleared flag makes
        // that call return at once.
        stopSelf();
    }

    @Override
    public final void onDestroy() {
        // Covers destruction without an explicit "disconnect" action.
        disconnect();
        super.onDestroy();
    }
}
