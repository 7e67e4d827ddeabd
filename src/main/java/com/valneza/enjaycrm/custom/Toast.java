package com.valneza.enjaycrm.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * The four toast styles behind ToastMsgCustom: success, error, warning and info. Each returns a
 * platform toast that the caller still has to show. Where the platform hands out the toast's
 * default view (below Android 11), its background is tinted with the style's color and the text is
 * drawn in white; otherwise the plain system toast is used.
 */
public class Toast {

    private static final int SUCCESS_COLOR = Color.parseColor("#388E3C");
    private static final int ERROR_COLOR = Color.parseColor("#D50000");
    private static final int WARNING_COLOR = Color.parseColor("#FFA900");
    private static final int INFO_COLOR = Color.parseColor("#3F51B5");

    private Toast() {
    }

    public static android.widget.Toast success(Context context, String message) {
        return custom(context, message, SUCCESS_COLOR, android.widget.Toast.LENGTH_SHORT);
    }

    /**
     * Errors and warnings stay on screen longer, since they usually carry a reason to read.
     */
    public static android.widget.Toast error(Context context, String message) {
        return custom(context, message, ERROR_COLOR, android.widget.Toast.LENGTH_LONG);
    }

    public static android.widget.Toast warning(Context context, String message) {
        return custom(context, message, WARNING_COLOR, android.widget.Toast.LENGTH_LONG);
    }

    public static android.widget.Toast info(Context context, String message) {
        return custom(context, message, INFO_COLOR, android.widget.Toast.LENGTH_SHORT);
    }

    private static android.widget.Toast custom(Context context, String message, int tintColor, int duration) {
        android.widget.Toast toast = android.widget.Toast.makeText(context, message, duration);
        View view = toast.getView();
        if (view != null) {
            Drawable background = view.getBackground();
            if (background != null) {
                background.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            }
            TextView text = view.findViewById(android.R.id.message);
            if (text != null) {
                text.setTextColor(Color.WHITE);
            }
        }
        return toast;
    }
}
