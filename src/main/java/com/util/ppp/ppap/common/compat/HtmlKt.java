/*
 * Converts an HTML string into a styled Spanned.
 */
package com.util.ppp.ppap.common.compat;

import android.text.Html;
import android.text.Spanned;

import androidx.annotation.NonNull;

public final class HtmlKt {
    /**
     * Parses HTML using the {@link Html#FROM_HTML_MODE_COMPACT} flag.
     */
    @NonNull
    public static final Spanned fromHtmlCompat(@NonNull String content) {
        // Compact mode separates block-level elements with single line breaks instead of blank
        // lines.
        return Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT);
    }
}
