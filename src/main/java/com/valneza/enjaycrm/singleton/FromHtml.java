/*
 * Converts text for display and storage: getText turns newlines into breaks, parses HTML and
 * returns plain text, and saveText escapes backslashes, quotes and apostrophes.
 */
package com.valneza.enjaycrm.singleton;

import android.os.Build;
import android.text.Html;

public class FromHtml {
    public static String getText(String text) {
        if (text == null) {
            return "";
        } else {
            return String.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(text.replace("\n", "<br />"), Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(text.replace("\n", "<br />")));
        }
    }

    public static String saveText(String text) {
        if (text != null) {
            // Backslashes are escaped first so those added before quotes are not doubled.
            text = text.replace("\\", "\\\\");
            text = text.replace("\"", "\\\"");
            text = text.replace("'", "&apos;")
            ;
            return text;
        } else {
            return text;
        }
    }
}
