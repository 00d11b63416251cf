/*
 * Application entry point that publishes itself through static fields, initialises Global with the
 * ApplicationProvider instance, starts MMKV storage and then copies bundled asset files into the
 * directory returned by FilesKt.getLongXiaDir. A copy on disk is replaced when it was last
 * modified before the package's last install or update time. A partially written file is deleted
 * when copying fails, so the next launch tries again. extractMrsFiles applies the same refresh
 * rule to every ".mrs" asset under "rules" but logs copy errors instead of throwing them.
 */
package com.quaralia.ppap.ppap;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.quaralia.ppap.ppap.util.FilesKt;
import com.tencent.mmkv.MMKV;
import com.util.ppp.ppap.common.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.text.StringsKt;

import unnamed.ApplicationProvider;

public final class PpapApplication extends Application {

    public static final ApplicationProvider Companion = new ApplicationProvider();

    /**
     * Both are null until onCreate assigns them.
     */
    public static PpapApplication instance;
    public static Context appContext;
    /**
     * Starts empty; only setOAID changes it.
     */
    private static String OAID = "";

    public static PpapApplication application() {
        return instance;
    }

    public static final String getOAID() {
        return OAID;
    }

    public static final void setOAID(String oaid) {
        OAID = oaid;
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        // Assigned first so code run by the later initialisation steps can already reach the
        // application through instance and appContext.
        instance = this;
        appContext = this;
        Global.INSTANCE.init(ApplicationProvider.getInstance());
        MMKV.initialize(this);
        // Runs synchronously during startup, and any copy failure propagates out of onCreate.
        extractGeoFiles();
    }

    private void extractGeoFiles() {
        try {
            File externalFilesDir = FilesKt.getLongXiaDir(this);
            if (!externalFilesDir.exists()) {
                externalFilesDir.mkdirs();
            }
            // Install or update time in epoch milliseconds. Example: the app is updated at time T
            // and geoip.metadb was written one day before T, so it is deleted and copied again; a
            // file written after T is kept.
            long lastUpdateTime = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
            File file = new File(FilesKt.getLongXiaDir(this), "geoip.metadb");
            if (file.exists() && file.lastModified() < lastUpdateTime) {
                file.delete();
            }
            if (!file.exists()) {
                // The output stream is opened before the asset so that the catch below can close
                // it and delete the file.
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    try (InputStream open = getAssets().open("geoip.metadb")) {
                        ByteStreamsKt.copyTo(open, fileOutputStream, ConstantsKt.DEFAULT_BUFFER_SIZE);
                    }
                    fileOutputStream.close();
                } catch (Throwable error) {
                    try {
                        // Throwing and catching the same error only leads into cleanup:
                        // closeFinally closes the stream and attaches any close exception to error
                        // as suppressed, the partial file is deleted and the error is thrown
                        // again.
                        throw error;
                    } catch (Throwable rethrown) {
                        CloseableKt.closeFinally(fileOutputStream, error);
                        file.delete();
                        throw rethrown;
                    }
                }
            }
            // Same refresh-and-copy steps as for geoip.metadb.
            File geositeFile = new File(FilesKt.getLongXiaDir(this), "geosite.dat");
            if (geositeFile.exists() && geositeFile.lastModified() < lastUpdateTime) {
                geositeFile.delete();
            }
            if (!geositeFile.exists()) {
                FileOutputStream geositeStream = new FileOutputStream(geositeFile);
                try {
                    try (InputStream openGeosite = getAssets().open("geosite.dat")) {
                        ByteStreamsKt.copyTo(openGeosite, geositeStream, ConstantsKt.DEFAULT_BUFFER_SIZE);
                    }
                    geositeStream.close();
                } catch (Throwable error) {
                    try {
                        throw error;
                    } catch (Throwable rethrown) {
                        CloseableKt.closeFinally(geositeStream, error);
                        geositeFile.delete();
                        throw rethrown;
                    }
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as NameNotFoundException or IOException leave unchecked, so
            // onCreate needs no throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Failure to read package info propagates, while copy errors are only logged. Each matching
     * asset keeps its file name in the target directory.
     */
    private void extractMrsFiles() throws PackageManager.NameNotFoundException {
        File externalFilesDir = FilesKt.getLongXiaDir(this);
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdirs();
        }
        long lastUpdateTime = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
        try {
            String[] list = getAssets().list("rules");
            if (list == null) {
                return;
            }
            int length = list.length;
            int i = 0;
            while (i < length) {
                String fileName = list[i];
                // The match is case-sensitive (ignoreCase is false), so a name ending in ".MRS" is
                // skipped.
                if (StringsKt.endsWith(fileName, ".mrs", false)) {
                    File file = new File(FilesKt.getLongXiaDir(this), fileName);
                    if (file.exists() && file.lastModified() < lastUpdateTime) {
                        file.delete();
                    }
                    if (!file.exists()) {
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        try {
                            try (InputStream open = getAssets().open("rules/" + fileName)) {
                                ByteStreamsKt.copyTo(open, fileOutputStream, ConstantsKt.DEFAULT_BUFFER_SIZE);
                            }
                            fileOutputStream.close();
                        } catch (Throwable error) {
                            try {
                                throw error;
                            } catch (Throwable rethrown) {
                                CloseableKt.closeFinally(fileOutputStream, error);
                                file.delete();
                                // The outer catch takes only Exception, so an Error rethrown here
                                // still escapes the method.
                                throw rethrown;
                            }
                        }
                    }
                }
                i++;
            }
        } catch (Exception e) {
            Log.e("PpapApplication", "Error extracting mrs files", e);
        }
    }

    // Rethrows any throwable without declaring it as checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
