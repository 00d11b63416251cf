package unnamed;

import android.net.VpnService;

/**
 * Builder options that Android 10 (API 29) adds.
 */
public final class VpnBuilderCompat {
    private VpnBuilderCompat() {
    }

    public static void applyApi29Options(VpnService.Builder builder) {
        // The tunnel does not make the network metered; the underlying network decides.
        builder.setMetered(false);
    }
}
