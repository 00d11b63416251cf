/*
 * Starts and stops the app's VPN-backed services. Each start method first asks VpnService whether
 * the user must grant VPN consent. If it returns an intent, that intent goes back to the caller,
 * no service is started, and the call must be repeated after consent. startXService also writes
 * the given JSON to config.json in the clash directory and passes its path to XVpnService. The
 * stop methods broadcast a stop request inside the app, and stopXService also stops XVpnService
 * directly.
 */
package com.quaralia.ppap.ppap.util;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaralia.ppap.ppap.services.XVpnService;
import com.util.ppp.ppap.common.compat.ServicesKt;
import com.util.ppp.ppap.common.constants.Intents;
import com.util.ppp.ppap.common.util.ComponentsKt;
import com.util.ppp.ppap.service.TunService;
import com.util.ppp.ppap.service.util.BroadcastKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.text.Charsets;

public final class CUtilKt {
    @Nullable
    public static final Intent startCService(@NonNull Context context) {
        // 尝试启动vpn服务
        final Intent intent = VpnService.prepare(context);
        // A null result from prepare means consent is already granted; otherwise the caller must
        // launch this intent.
        if (intent != null) return intent;
        // 启动vpn管理服务
        ServicesKt.startForegroundServiceCompat(context, ComponentsKt.getIntent(JvmClassMappingKt.getKotlinClass(TunService.class)));
        return null;
    }

    @Nullable
    public static final Intent startXService(@NonNull Context context, @NonNull String configJson) throws IOException {
        // The config is written before the consent check, so it is on disk even when a consent
        // intent is returned. This method does not create the clash directory; if it is missing,
        // opening the stream throws an IOException to the caller.
        final File file = new File(FilesKt.getLongXiaDir(context), "config.json");
        final File datDir = FilesKt.getLongXiaDir(context);
        String configPath = file.getAbsolutePath();
        // Try-with-resources closes the file before the service is started, so the whole JSON is
        // flushed by then.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(configJson.getBytes(Charsets.UTF_8));
        }
        // 尝试启动vpn服务
        final Intent intent = VpnService.prepare(context);
        if (intent != null) return intent;
        // 启动vpn管理服务
        final Intent toSend = new Intent(context, XVpnService.class);
        // The service gets the data directory and config path as absolute-path string extras, plus
        // an empty COMMAND_CONFIG value.
        toSend.putExtra("COMMAND_CONFIG", "");
        toSend.putExtra("datDir", datDir.getAbsolutePath());
        toSend.putExtra("configPath", configPath);
        ServicesKt.startForegroundServiceCompat(context, toSend);
        return null;
    }

    public static final void stopCService(@NonNull Context context) {
        final Intent intent = new Intent(Intents.INSTANCE.getACTION_CLASH_REQUEST_STOP());
        BroadcastKt.sendBroadcastSelf(context, intent);
    }

    public static final void stopXService(@NonNull Context context) {
        final Intent intent = new Intent(Intents.INSTANCE.getACTION_CLASH_REQUEST_STOP());
        BroadcastKt.sendBroadcastSelf(context, intent);
        context.stopService(new Intent(context, XVpnService.class));
    }
}
