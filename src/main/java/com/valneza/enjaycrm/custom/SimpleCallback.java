package com.valneza.enjaycrm.custom;

/**
 * Holder of small callback types used with AlertDialogCustom.
 */
public class SimpleCallback {

    private SimpleCallback() {
    }

    /**
     * Confirm and cancel callbacks of a two-button confirmation dialog. It is a
     * VolleyResponseListener, so it can be passed to AlertDialogCustom.showConfirmationDialog:
     * the positive button calls onConfirmClick and the negative one onCancelClick.
     */
    public interface OnConfirmClickListener extends AlertDialogCustom.VolleyResponseListener {
        void onConfirmClick();

        void onCancelClick();

        @Override
        default void positiveClickListener() {
            onConfirmClick();
        }

        @Override
        default void negativeClickListener() {
            onCancelClick();
        }
    }
}
