/*
 * Chooses the API-specific call for starting a service and for moving a service into the
 * foreground. Services started through startForegroundServiceCompat on API 26 and above are
 * expected to enter the foreground promptly, which startForegroundCompat does.
 */
package com.util.ppp.ppap.common.compat;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import unnamed.ForegroundNotifier;

/**
 * Compatible methods for Service management
 */
public final class ServicesKt {

    /**
     * From API 26 the foreground start is used, so the started service must then call
     * startForeground; below that a plain start is enough.
     */
    public static final void startForegroundServiceCompat(@NonNull Context context, @NonNull Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * SDK 34 ({@code UPSIDE_DOWN_CAKE}) 及以上通过辅助方法进入前台，否则直接调用 startForeground
     */
    public static final void startForegroundCompat(@NonNull Service service, int id, @NonNull Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ForegroundNotifier.startForeground(service, id, notification);
        } else service.startForeground(id, notification);
    }
}
