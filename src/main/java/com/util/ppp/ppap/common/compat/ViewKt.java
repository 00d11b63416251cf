/*
 * Exposes a TextView text appearance as a write-only property.
 */
package com.util.ppp.ppap.common.compat;

import android.widget.TextView;

import androidx.annotation.NonNull;

public final class ViewKt {
    public static final int getTextAppearance(@NonNull TextView view) {
        // No getter exists for this value, so any read throws.
        throw new UnsupportedOperationException("set value only");
    }

    public static final void setTextAppearance(@NonNull TextView view, int value) {
        // Takes a style resource id and applies it without passing a Context.
        view.setTextAppearance(value);
    }
}
