/*
 * Loops once a second while the service's connected field stays true, and writes the time of each
 * report back into the service's lastStateTime or lastUpdateTime. The speed loop keeps the
 * previous totals and time in locals, so each rate covers only the span since the last report. An
 * interrupt during the sleep ends the loop with a warning instead of propagating.
 */
package unnamed;

import android.net.TrafficStats;
import android.os.Process;
import android.util.Log;

import com.quaralia.ppap.ppap.PPAPVpnService;

/**
 * The two loops PPAPVpnService runs while connected: kind 0 announces the connected state with the
 * tunnel address, kind 1 reports the traffic counts. Both end once connected turns false.
 */
public final class VpnServiceTask implements Runnable {
    private static final long INTERVAL_MS = 1000;

    private final PPAPVpnService service;
    private final int kind;

    public VpnServiceTask(PPAPVpnService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The baseline is taken before the loop, so the first speed report covers the time since
        // the task started.
        long lastUp = uploaded();
        long lastDown = downloaded();
        long lastTime = System.currentTimeMillis();
        try {
            while (service.connected) {
                long now = System.currentTimeMillis();
                if (kind == 0) {
                    service.sendStateUpdate("connected", "10.0.0.2");
                    service.lastStateTime = now;
                } else {
                    long up = uploaded();
                    long down = downloaded();
                    // Elapsed time is at least 1 ms, so the division never hits zero; for example,
                    // 1500 more bytes over 1000 ms gives 1500.0 bytes per second.
                    double seconds = Math.max(now - lastTime, 1) / 1000.0;
                    android.content.Intent intent = new android.content.Intent("vpn_speed_update");
                    intent.putExtra("upload", (up - lastUp) / seconds);
                    intent.putExtra("download", (down - lastDown) / seconds);
                    intent.putExtra("totalUpload", up);
                    intent.putExtra("totalDownload", down);
                    service.sendBroadcast(intent);
                    service.lastUpdateTime = now;
                    lastUp = up;
                    lastDown = down;
                    lastTime = now;
                }
                // The first report goes out at once. The flag is checked again only after each
                // sleep, so a stop can take up to a second to be noticed.
                Thread.sleep(INTERVAL_MS);
            }
        } catch (InterruptedException e) {
            Log.w("PPAPVpnService", "VPN task interrupted");
        }
    }

    // The counters are this app's, which is what passes through its tunnel; unsupported gives -1.
    private static long uploaded() {
        // Clamping to 0 keeps an unsupported -1 from producing a negative total or rate.
        return Math.max(TrafficStats.getUidTxBytes(Process.myUid()), 0);
    }

    private static long downloaded() {
        return Math.max(TrafficStats.getUidRxBytes(Process.myUid()), 0);
    }
}
