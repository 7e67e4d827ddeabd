/*
 * Static helpers that show success, error, warning and info toasts through the Toast class in this
 * package, each taking either literal text or a string resource id resolved through the context. A
 * lazily created instance is also offered, though every helper is static and needs none.
 */
package com.valneza.enjaycrm.custom;

import android.content.Context;

public class ToastMsgCustom {

    /**
     * Stays null until getInstance first runs, then holds that one instance.
     */
    private static ToastMsgCustom sInstance;

    private ToastMsgCustom() {
    }

    public static ToastMsgCustom getInstance() {
        if (sInstance == null) {
            sInstance = new ToastMsgCustom();
        }
        return sInstance;
    }

    public static void ShowSuccessMsg(Context context, String errorMessage) {
        Toast.success(context, errorMessage).show();
    }

    /**
     * Resource overloads turn the id into text first, so an unknown id throws
     * Resources.NotFoundException before any toast is built.
     */
    public static void ShowSuccessMsg(Context context, int sresId) {
        Toast.success(context, context.getResources().getString(sresId)).show();
    }

    public static void ShowErrorMsg(Context context, String errorMessage) {
        Toast.error(context, errorMessage).show();
    }

    public static void ShowErrorMsg(Context context, int sresId) {
        Toast.error(context, context.getResources().getString(sresId)).show();
    }

    public static void ShowWarningMsg(Context context, String errorMessage) {
        Toast.warning(context, errorMessage).show();
    }

    public static void ShowWarningMsg(Context context, int sresId) {
        Toast.warning(context, context.getResources().getString(sresId)).show();
    }

    public static void ShowInfoMsg(Context context, String errorMessage) {
        Toast.info(context, errorMessage).show();
    }

    public static void ShowInfoMsg(Context context, int sresId) {
        Toast.info(context, context.getResources().getString(sresId)).show();
    }

}
