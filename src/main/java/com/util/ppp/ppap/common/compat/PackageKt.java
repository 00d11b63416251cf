/*
 * Reads a package's version code as a long on all API levels.
 */
package com.util.ppp.ppap.common.compat;

import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.annotation.NonNull;

public final class PackageKt {
    public static final long getVersionCodeCompat(@NonNull PackageInfo info) {
        // From API 28 the full long code, including its major part, is used; older releases widen
        // the int versionCode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }
}
