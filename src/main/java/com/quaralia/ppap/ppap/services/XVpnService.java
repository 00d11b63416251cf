/*
 * Starts a tunnel on every start command. onStartCommand reads three string extras, turns missing
 * ones into empty strings and hands them to startVpn, which configures and establishes an
 * interface that leaves this app's own traffic outside. Each start replaces the single
 * tunInterface field, and stopVpn, also run from onDestroy, closes it.
 */
package com.quaralia.ppap.ppap.services;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import unnamed.VpnBuilderCompat;

public final class XVpnService extends VpnService {
    private ParcelFileDescriptor tunInterface;
    private final String TAG = "XVpnService";
    private final String TUN_PORTAL = "172.19.0.2";
    private final String TUN_DNS = "172.19.0.2";

    @SuppressLint("SuspiciousIndentation")
    private final void startVpn(String config, String datDir, String configPath) {
        try {
            VpnService.Builder builder = new VpnService.Builder()
                    .setSession("ppap-accelerator")
                    .setMtu(9000)
                    .addAddress("172.19.0.1", 30)
                    .addRoute("0.0.0.0", 0)
                    .setBlocking(false)
                    .allowBypass()
                    .addDnsServer("1.1.1.1")
                    .addDnsServer("1.0.0.1")
                    .addDisallowedApplication(getPackageName());
            // applyApi29Options is only called on API 29 (Q) and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                VpnBuilderCompat.applyApi29Options(builder);
            }
            ParcelFileDescriptor parcelFileDescriptorEstablish = builder.establish();
            // The new interface is established before the previous one is closed, so a repeated
            // start replaces the old tunnel.
            stopVpn();
            this.tunInterface = parcelFileDescriptorEstablish;
            if (parcelFileDescriptorEstablish == null) {
                Log.e(this.TAG, "Step 2 Failure: establish() returned null. Did you call VpnService.prepare()?");
                return;
            }
            // detachFd takes the raw descriptor out of the returned ParcelFileDescriptor, and
            // adoptFd wraps it in a new one that now owns and closes it.
            this.tunInterface = ParcelFileDescriptor.adoptFd(parcelFileDescriptorEstablish.detachFd());
        } catch (Exception e) {
            // Errors are logged and not rethrown, so onStartCommand still returns START_STICKY.
            Log.e(this.TAG, "CRITICAL ERROR: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private final void stopVpn() {
        try {
            ParcelFileDescriptor parcelFileDescriptor = this.tunInterface;
            if (parcelFileDescriptor != null) {
                parcelFileDescriptor.close();
            }
            this.tunInterface = null;
        } catch (Throwable thrown) {
            // An IOException from close is rethrown unchecked.
            throw rethrow(thrown);
        }
    }

    @Override // android.net.VpnService, android.app.Service
    public void onDestroy() {
        super.onDestroy();
        stopVpn();
    }

    @Override // android.net.VpnService, android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent, as on a sticky restart, all three values become empty and startVpn
        // still runs.
        String config = intent == null ? null : intent.getStringExtra("COMMAND_CONFIG");
        if (config == null) {
            config = "";
        }
        String datDir = intent == null ? null : intent.getStringExtra("datDir");
        if (datDir == null) {
            datDir = "";
        }
        String configPath = intent != null ? intent.getStringExtra("configPath") : null;
        startVpn(config, datDir, configPath != null ? configPath : "");
        return START_STICKY;
    }

    // Rethrows any throwable without declaring it as checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
