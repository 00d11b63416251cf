package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The steps that set up the "vpn_channel" notification channel (API 26+).
 */
public final class ApiOutlines {
    public static final String VPN_CHANNEL_ID = "vpn_channel";

    private ApiOutlines() {
    }

    /**
     * Nothing has to exist before the channel is built; kept as the first step of the sequence.
     */
    public static void prepareChannel() {
    }

    public static NotificationChannel createVpnChannel() {
        return new NotificationChannel(VPN_CHANNEL_ID, "VPN Service", NotificationManager.IMPORTANCE_LOW);
    }

    public static void configureChannel(NotificationChannel channel) {
        channel.setDescription("VPN connection status");
    }

    /**
     * A status channel stays quiet: no badge, no vibration.
     */
    public static void finishChannel(NotificationChannel channel) {
        channel.setShowBadge(false);
        channel.enableVibration(false);
    }
}
