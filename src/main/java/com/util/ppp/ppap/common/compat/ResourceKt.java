/*
 * Gets the top-priority locale from a Configuration.
 */
package com.util.ppp.ppap.common.compat;

import android.content.res.Configuration;

import androidx.annotation.NonNull;

import java.util.Locale;

public final class ResourceKt {
    @NonNull
    public static final Locale getPreferredLocale(@NonNull Configuration configuration) {
        // Index 0 is the user's first-choice locale in the configuration's list.
        return configuration.getLocales().get(0);
    }
}
