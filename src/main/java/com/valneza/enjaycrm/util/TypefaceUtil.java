package com.valneza.enjaycrm.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

/**
 * Replaces one of the platform's default typefaces (SERIF, SANS_SERIF, MONOSPACE or DEFAULT) with
 * a font from the app's assets for the whole process, so text styled with that family uses the
 * app font. Call it once from the Application before any view is inflated.
 */
public class TypefaceUtil {

    private static final String TAG = "TypefaceUtil";

    private TypefaceUtil() {
    }

    /**
     * defaultFontNameToOverride is the name of the static field on Typeface, e.g. "SERIF".
     * customFontFileNameInAssets is the path under assets, e.g. "fonts/NunitoSans-Regular.ttf".
     * From Lollipop on, themes look families up by name ("serif") in the system font map, so that
     * entry is replaced too. A failure is logged and leaves the platform font in place.
     */
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        final Typeface customFontTypeface;
        try {
            customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
        } catch (Exception e) {
            Log.e(TAG, "Can not load font asset " + customFontFileNameInAssets + ": " + e.getMessage());
            return;
        }

        try {
            final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            defaultFontTypefaceField.set(null, customFontTypeface);
        } catch (Exception e) {
            Log.e(TAG, "Can not set " + defaultFontNameToOverride + " typeface: " + e.getMessage());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Field systemFontMapField = Typeface.class.getDeclaredField("sSystemFontMap");
                systemFontMapField.setAccessible(true);
                @SuppressWarnings("unchecked")
                Map<String, Typeface> systemFontMap = (Map<String, Typeface>) systemFontMapField.get(null);
                if (systemFontMap != null) {
                    // SANS_SERIF is named "sans-serif" in the map.
                    systemFontMap.put(defaultFontNameToOverride.toLowerCase(Locale.ROOT).replace('_', '-'), customFontTypeface);
                }
            } catch (Exception e) {
                Log.e(TAG, "Can not set " + defaultFontNameToOverride + " in the system font map: " + e.getMessage());
            }
        }
    }
}
