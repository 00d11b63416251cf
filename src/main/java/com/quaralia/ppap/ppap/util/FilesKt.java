/*
 * Builds the app's logs and clash directory paths under the cache and files directories. resolve
 * only joins the path and never creates the directory.
 */
package com.quaralia.ppap.ppap.util;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

public final class FilesKt {
    @NonNull
    public static final File getLogsDir(@NonNull Context context) {
        final File cacheDir = context.getCacheDir();
        return kotlin.io.FilesKt.resolve(cacheDir, "logs");
    }

    @NonNull
    public static final File getLongXiaDir(@NonNull Context context) {
        final File filesDir = context.getFilesDir();
        return kotlin.io.FilesKt.resolve(filesDir, "clash");
    }
}
