/*
 * Builds and shows themed alert dialogs (success, error, warning, info, question and progress) on
 * top of CusomAlertsP, and routes button presses back to small callback interfaces. Each show
 * method creates a new dialog and sets the title and content only when they are non-empty. It then
 * wires each button to a listener that calls the caller's callback and closes the dialog, and
 * shows the dialog unless the Activity is finishing. All show methods except showAlertDialog store
 * their dialog in one static weak reference, which dismissDialog and the progress back-key handler
 * later read, so they only reach the dialog stored last. The context passed in must be an
 * Activity, and each show method catches any exception and only prints its stack trace.
 */
package com.valneza.enjaycrm.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;

import com.valneza.enjaycrm.CustomAlerts.CusomAlertsP;
import com.valneza.enjaycrm.activity.R;

import java.lang.ref.WeakReference;

public class AlertDialogCustom {
    /**
     * Created on the first getInstance call. Every dialog method is static, so this instance
     * carries no dialog state of its own.
     */
    private static AlertDialogCustom sInstance;
    /**
     * Shared by all the static methods: each show method except showAlertDialog overwrites it with
     * its new dialog. Being a weak reference, it does not by itself keep a dialog alive; while a
     * show method runs, its local variable still holds the dialog strongly.
     */
    private static WeakReference<CusomAlertsP> customAlertsPWeakReference;
    /**
     * Returns the same object on every call after the first.
     */
    public static AlertDialogCustom getInstance() {
        if (sInstance == null) {
            sInstance = new AlertDialogCustom();
        }
        return sInstance;
    }


    /**
     * Shows a non-cancelable success dialog with one green OK confirm button. Pressing it calls
     * positiveClickListener and then closes the dialog. The title is set even when null or empty,
     * unlike the other show methods.
     */
    public static void showSuccessDialog(Context context, String title, String content, VolleyResponseListener1Btn volleyResponseListener) {

        try {
            CusomAlertsP mDialogSuccess = new CusomAlertsP(context, CusomAlertsP.SUCCESS_TYPE);
            mDialogSuccess.setTitleText(title);
            // Null or empty content leaves the content text unset instead of passing an empty
            // string to the dialog.
            if (content != null && !content.isEmpty()) {
                mDialogSuccess.setContentText(content);
            }
            mDialogSuccess.setConfirmButtonText("OK").setConfirmBTNTextColor(Color.parseColor("#00cc00"));

            // The callback runs before the dismiss animation starts, so the caller's code executes
            // while the dialog is still on screen.
            mDialogSuccess.setConfirmClickListener(sDialog -> {
                volleyResponseListener.positiveClickListener();
                sDialog.dismissWithAnimation();
            });

            // The local mDialogSuccess still references the dialog, so get() returns it for the
            // calls that follow in this method.
            customAlertsPWeakReference = new WeakReference<>(mDialogSuccess);
            customAlertsPWeakReference.get().setIsCancelable(false);

            // The cast requires an Activity context; a non-Activity context throws here and the
            // catch prints it. If the Activity is finishing, the dialog is built but never shown.
            if (!((Activity) context).isFinishing() && customAlertsPWeakReference.get() != null) {
                customAlertsPWeakReference.get().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Error dialog whose only button is the cancel slot labelled OK. Even though it sits in the
     * cancel slot, it reports positiveClickListener. isCancelable is passed straight to the
     * dialog.
     */
    public static void showErrorDialog(Context context, String title, String content, boolean isCancelable, VolleyResponseListener1Btn volleyResponseListener) {


        try {
            CusomAlertsP mDialogError = new CusomAlertsP(context, CusomAlertsP.ERROR_TYPE);
            if (title != null && !title.isEmpty()) {
                mDialogError.setTitleText(title);
            }
            if (content != null && !content.isEmpty()) {
                mDialogError.setContentText(content);
            }
            mDialogError.setCancelButtonText("OK");

            // Stored before the listener is attached, so dismissDialog can reach this dialog as
            // soon as it is shown.
            customAlertsPWeakReference = new WeakReference<>(mDialogError);
            customAlertsPWeakReference.get().setIsCancelable(isCancelable);

            mDialogError.setCancelClickListener(sDialog -> {
                volleyResponseListener.positiveClickListener();
                sDialog.dismissWithAnimation();
            });

            if (!((Activity) context).isFinishing() && customAlertsPWeakReference.get() != null) {
                customAlertsPWeakReference.get().show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-button warning dialog: the confirm button calls positiveClickListener and the cancel
     * button calls negativeClickListener, each followed by closing the dialog. A button whose name
     * is empty is not configured at all. A null name throws on isEmpty, and the catch block
     * swallows it before anything is shown.
     */
    public static void showWarningDialog(Context context, String positiveBtnName, String negativeBtnName, String title, String content, boolean isCancelable, VolleyResponseListener volleyResponseListener) {

        try {
            CusomAlertsP mDialogWarning = new CusomAlertsP(context, CusomAlertsP.WARNING_TYPE);
            if (title != null && !title.isEmpty()) {
                mDialogWarning.setTitleText(title);
            }
            if (content != null && !content.isEmpty()) {
                mDialogWarning.setContentText(content);
            }
            // The label and the listener are set together, so a button either gets both or
            // neither.
            if (!positiveBtnName.isEmpty()) {
                mDialogWarning.setConfirmButtonText(positiveBtnName).setConfirmClickListener(sDialog -> {

                    sDialog.setConfirmButtonText(positiveBtnName);
                    volleyResponseListener.positiveClickListener();
                    sDialog.dismissWithAnimation();
                });
            }
            if (!negativeBtnName.isEmpty()) {
                mDialogWarning.setCancelButtonText(negativeBtnName).setCancelClickListener(sDialog -> {
                    volleyResponseListener.negativeClickListener();
                    sDialog.dismissWithAnimation();
                });
            }

            customAlertsPWeakReference = new WeakReference<>(mDialogWarning);
            customAlertsPWeakReference.get().setIsCancelable(isCancelable);

            if (!((Activity) context).isFinishing() && customAlertsPWeakReference.get() != null) {
                customAlertsPWeakReference.get().show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the dialog kind from msgActionType and shows one button named btnName that calls
     * positiveClickListener. For example, "MESSAGE_INFO_TYPE" gives INFO_TYPE and an info dialog
     * with a neutral button. An unrecognised msgActionType leaves action at -1, which matches no
     * case, so nothing is shown. A null msgActionType throws in the string switch and is caught.
     */
    public static void showAlertDialog(Context mContext, String
            title, String content, String btnName, String msgActionType, boolean isCancelable, VolleyResponseListener1Btn volleyResponseListener) {

        try {
            // A null or empty title is replaced with the app's warning string resource, so this
            // method always shows some title.
            if (title == null || title.equals("")) {
                title = mContext.getResources().getString(R.string.warning);
            }

            // dialog types: ERROR_TYPE, SUCCESS_TYPE, WARNING_TYPE, INFO_TYPE
            int action = -1;
            switch (msgActionType) {
                case "MESSAGE_WARNING_TYPE":
                    action = CusomAlertsP.WARNING_TYPE;
                    break;
                case "MESSAGE_SUCCESS_TYPE":
                    action = CusomAlertsP.SUCCESS_TYPE;
                    break;
                case "MESSAGE_ERROR_TYPE":
                    action = CusomAlertsP.ERROR_TYPE;
                    break;
                case "MESSAGE_INFO_TYPE":
                    action = CusomAlertsP.INFO_TYPE;
                    break;
            }


            // The button slot depends on the kind: error uses the cancel button, success the
            // confirm button, and warning and info the neutral button. All of them report
            // positiveClickListener.
            switch (action) {
                case CusomAlertsP.ERROR_TYPE:
                    CusomAlertsP mDialogError = new CusomAlertsP(mContext, CusomAlertsP.ERROR_TYPE);
                    mDialogError.setTitleText(title);
                    if (content != null && !content.equals("")) {
                        mDialogError.setContentText(content);
                    }
                    mDialogError.setIsCancelable(isCancelable);
                    mDialogError.setCancelButtonText(btnName)
                            .setCancelClickListener(new CusomAlertsP.onCusomAlertsPClickListener() {
                                @Override
                                public void onClick(CusomAlertsP sDialog) {
                                    volleyResponseListener.positiveClickListener();
                                    sDialog.dismissWithAnimation();
                                }
                            });
                    // Dialogs built in this method are never stored in the shared weak reference,
                    // so dismissDialog cannot close them.
                    if (!((Activity) mContext).isFinishing()) {
                        mDialogError.show();
                    }
                    break;
                case CusomAlertsP.SUCCESS_TYPE:

                    CusomAlertsP mDialogSuccess = new CusomAlertsP(mContext, CusomAlertsP.SUCCESS_TYPE);
                    mDialogSuccess.setTitleText(title);
                    if (content != null && !content.equals("")) {
                        mDialogSuccess.setContentText(content);
                    }
                    mDialogSuccess.setIsCancelable(isCancelable);
                    mDialogSuccess
                            .setConfirmButtonText(btnName)
                            .setConfirmClickListener(sDialog -> {
                                volleyResponseListener.positiveClickListener();
                                sDialog.dismissWithAnimation();
                            });
                    if (!((Activity) mContext).isFinishing()) {
                        mDialogSuccess.show();
                    }

                    break;
                case CusomAlertsP.WARNING_TYPE:
                    CusomAlertsP mDialogWarning = new CusomAlertsP(mContext, CusomAlertsP.WARNING_TYPE);
                    mDialogWarning.setTitleText(title);
                    if (content != null && !content.equals("")) {
                        mDialogWarning.setContentText(content);
                    }
                    mDialogWarning.setIsCancelable(isCancelable);
                    // The neutral slot carries the single button here, so no confirm or cancel
                    // button is configured for warning dialogs shown this way.
                    mDialogWarning.setNeutralButtonText(btnName)
                            .setNeutralClickListner(new CusomAlertsP.onCusomAlertsPClickListener() {
                                @Override
                                public void onClick(CusomAlertsP sDialog) {
                                    volleyResponseListener.positiveClickListener();
                                    sDialog.dismissWithAnimation();
                                }
                            });

                    if (!((Activity) mContext).isFinishing()) {
                        mDialogWarning.show();
                    }

                    break;
                case CusomAlertsP.INFO_TYPE:
                    CusomAlertsP mDialogInfo = new CusomAlertsP(mContext, CusomAlertsP.INFO_TYPE);
                    mDialogInfo.setTitleText(title);
                    if (content != null && !content.equals("")) {
                        mDialogInfo.setContentText(content);
                    }
                    mDialogInfo.setIsCancelable(isCancelable);
                    mDialogInfo.setNeutralButtonText(btnName)
                            .setNeutralClickListner(sDialog -> {
                                volleyResponseListener.positiveClickListener();
                                sDialog.dismissWithAnimation();
                            });
                    if (!((Activity) mContext).isFinishing()) {
                        mDialogInfo.show();
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Warning-styled two-button confirmation with the same empty-name button rules as
     * showWarningDialog, but here title and content come before the button names in the argument
     * list. The two overloads further down delegate to this method.
     */
    public static void showConfirmationDialog(Context context, String title, String content, String positiveBtnName, String negativeBtnName, boolean isCancelable, VolleyResponseListener volleyResponseListener) {
        try {
            CusomAlertsP mDialog = new CusomAlertsP(context, CusomAlertsP.WARNING_TYPE);
            if (title != null && !title.isEmpty()) {
                mDialog.setTitleText(title);
            }
            if (content != null && !content.isEmpty()) {
                mDialog.setContentText(content);
            }
            if (!positiveBtnName.equals("") && !positiveBtnName.isEmpty()) {
                mDialog.setConfirmButtonText(positiveBtnName)
                        .setConfirmClickListener(new CusomAlertsP.onCusomAlertsPClickListener() {
                            @Override
                            public void onClick(CusomAlertsP sDialog) {
                                volleyResponseListener.positiveClickListener();
                                sDialog.dismissWithAnimation();
                            }
                        });
            }
            if (!negativeBtnName.equals("") && !negativeBtnName.isEmpty()) {
                mDialog.setCancelButtonText(negativeBtnName)
                        .setCancelClickListener(sDialog -> {
                            volleyResponseListener.negativeClickListener();
                            sDialog.dismissWithAnimation();
                        });
            }

            customAlertsPWeakReference = new WeakReference<>(mDialog);
            // Cancelability is set through setCancelable here, rather than the setIsCancelable
            // used by most other show methods.
            customAlertsPWeakReference.get().setCancelable(isCancelable);

            if (!((Activity) context).isFinishing() && customAlertsPWeakReference.get() != null) {
                customAlertsPWeakReference.get().show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Question-styled two-button dialog that is always non-cancelable. The positive and negative
     * buttons follow the same empty-name rule as showWarningDialog.
     */
    public static void showQuestionDialog(Context context, String positiveBtnName, String negativeBtnName, String title, String content, VolleyResponseListener volleyResponseListener) {

        try {
            CusomAlertsP mDialogQuestion = new CusomAlertsP(context, CusomAlertsP.QUESTION_TYPE);
            if (title != null && !title.isEmpty()) {
                mDialogQuestion.setTitleText(title);
            }
            if (content != null && !content.isEmpty()) {
                mDialogQuestion.setContentText(content);
            }
            if (!positiveBtnName.isEmpty() && !positiveBtnName.equals("")) {
                mDialogQuestion.setConfirmButtonText(positiveBtnName)
                        .setConfirmClickListener(sDialog -> {
                            volleyResponseListener.positiveClickListener();
                            sDialog.dismissWithAnimation();
                        });
            }
            if (!negativeBtnName.isEmpty() && !negativeBtnName.equals("")) {
                mDialogQuestion.setCancelButtonText(negativeBtnName)
                        .setCancelClickListener(sDialog -> {
                            volleyResponseListener.negativeClickListener();
                            sDialog.dismissWithAnimation();
                        });
            }

            customAlertsPWeakReference = new WeakReference<>(mDialogQuestion);
            customAlertsPWeakReference.get().setCancelable(false);

            if (!((Activity) context).isFinishing() && customAlertsPWeakReference.get() != null) {
                customAlertsPWeakReference.get().show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Closes the dialog last stored in the shared reference, but only if it is still showing and
     * the given Activity is not destroyed. A dialog that a later show call has replaced in the
     * reference can no longer be reached from here.
     */
    public static void dismissDialog(Context context) {

        try {
            // The conditions are evaluated left to right, so a null context stops the check before
            // the Activity cast.
            if (context != null && !((Activity) context).isDestroyed() && customAlertsPWeakReference.get() != null && customAlertsPWeakReference.get().isShowing()) {
                customAlertsPWeakReference.get().dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for two-button dialogs: positive for the confirm button and negative for the cancel
     * button.
     */
    public interface VolleyResponseListener {
        void positiveClickListener();

        void negativeClickListener();
    }

    /**
     * Callback for dialogs with a single acting button, whichever slot that button occupies.
     */
    public interface VolleyResponseListener1Btn {
        void positiveClickListener();
    }

    /**
     * Callback for three-button dialogs; noneClickListener is bound to the neutral button.
     */
    public interface VolleyResponseListenerFor3Btn {
        void positiveClickListener();

        void negativeClickListener();

        void noneClickListener();
    }




    /**
     * Three-button warning dialog that is always non-cancelable, with each button added only when
     * its name is non-empty. Unlike the two-button methods, each listener closes the dialog before
     * calling back. The title goes through setTitle rather than setTitleText, and it is applied
     * even when null.
     */
    public static void showConfirmationDialogFor3Btn(Context context, String title, String content, String positiveBtnName, String negativeBtnName, String nutralBTName, VolleyResponseListenerFor3Btn volleyResponseListenerFor3Btn) {

        try {
            CusomAlertsP mDialog = new CusomAlertsP(context, CusomAlertsP.WARNING_TYPE);
            mDialog.setTitle(title);
            if (content != null && !content.isEmpty()) {
                mDialog.setContentText(content);
            }

            if (!positiveBtnName.equals("") && !positiveBtnName.isEmpty()) {
                mDialog.setConfirmButtonText(positiveBtnName);
                mDialog.setConfirmClickListener(sDialog -> {
                    sDialog.dismissWithAnimation();
                    volleyResponseListenerFor3Btn.positiveClickListener();
                });
            }
            if (!negativeBtnName.isEmpty() && !negativeBtnName.equals("")) {
                mDialog.setCancelButtonText(negativeBtnName);
                mDialog.setCancelClickListener(sDialog -> {
                    sDialog.dismissWithAnimation();
                    volleyResponseListenerFor3Btn.negativeClickListener();
                });
            }

            // The neutral button is the third option, and it reports through noneClickListener.
            if (!nutralBTName.isEmpty() && !nutralBTName.equals("")) {
                mDialog.setNeutralButtonText(nutralBTName);
                mDialog.setNeutralClickListner(sDialog -> {
                    sDialog.dismissWithAnimation();
                    volleyResponseListenerFor3Btn.noneClickListener();
                });
            }

            customAlertsPWeakReference = new WeakReference<>(mDialog);
            customAlertsPWeakReference.get().setCancelable(false);

            if (!((Activity) context).isFinishing() && customAlertsPWeakReference.get() != null) {
                customAlertsPWeakReference.get().show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Builds the same dialog as showConfirmationDialogFor3Btn, with the same argument order,
     * button rules, non-cancelable setting and dismiss-then-callback order.
     */
    public static void showWarningDialogFor3Btn(Context context, String title, String content, String positiveBtnName, String negativeBtnName, String nutralBTName, VolleyResponseListenerFor3Btn volleyResponseListenerFor3Btn) {

        try {
            CusomAlertsP mDialog = new CusomAlertsP(context, CusomAlertsP.WARNING_TYPE);
            mDialog.setTitle(title);
            if (content != null && !content.isEmpty()) {
                mDialog.setContentText(content);
            }

            if (!positiveBtnName.equals("") && !positiveBtnName.isEmpty()) {
                mDialog.setConfirmButtonText(positiveBtnName);
                mDialog.setConfirmClickListener(sDialog -> {
                    sDialog.dismissWithAnimation();
                    volleyResponseListenerFor3Btn.positiveClickListener();
                });
            }
            if (!negativeBtnName.isEmpty() && !negativeBtnName.equals("")) {
                mDialog.setCancelButtonText(negativeBtnName);
                mDialog.setCancelClickListener(sDialog -> {
                    sDialog.dismissWithAnimation();
                    volleyResponseListenerFor3Btn.negativeClickListener();
                });
            }

            if (!nutralBTName.isEmpty() && !nutralBTName.equals("")) {
                mDialog.setNeutralButtonText(nutralBTName);
                mDialog.setNeutralClickListner(sDialog -> {
                    sDialog.dismissWithAnimation();
                    volleyResponseListenerFor3Btn.noneClickListener();
                });
            }

            customAlertsPWeakReference = new WeakReference<>(mDialog);
            customAlertsPWeakReference.get().setCancelable(false);

            if (!((Activity) context).isFinishing() && customAlertsPWeakReference.get() != null) {
                customAlertsPWeakReference.get().show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a spinner dialog with msg and stores it as the shared dialog, so dismissDialog can
     * close it later. Cancelability is applied only after show has been called.
     */
    public static void showProgressDialog(Context context, String msg, Boolean iscancelable) {
        try {

            CusomAlertsP pDialog = new CusomAlertsP(context, CusomAlertsP.PROGRESS_TYPE);
            customAlertsPWeakReference = new WeakReference<>(pDialog);

            customAlertsPWeakReference.get().setSpinnerText(msg);
            if (!((Activity) context).isFinishing() && customAlertsPWeakReference != null) {
                customAlertsPWeakReference.get().show();

            }
                customAlertsPWeakReference.get().setIsCancelable(iscancelable);

            // Handles back presses itself. Any back key event that is not canceled closes the
            // stored dialog with animation and is consumed, whatever iscancelable says. A canceled
            // back event falls through to return false, leaving it unconsumed.
            customAlertsPWeakReference.get().setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.isCanceled()) {
                    } else {
                        // The stored reference is read again when the key arrives, so if another
                        // dialog has been shown since, the back key closes that newer dialog
                        // instead.
                        if (customAlertsPWeakReference.get() != null && customAlertsPWeakReference.get().isShowing()) {
                            customAlertsPWeakReference.get().dismissWithAnimation();
                        }
                        return true;
                    }
                }
                return false;
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same spinner as the three-argument form, but always marked non-cancelable. The back key can
     * still close it through the key listener below.
     */
    public static void showProgressDialog(Context context, String msg) {
        try {
            CusomAlertsP pDialog = new CusomAlertsP(context, CusomAlertsP.PROGRESS_TYPE);
            pDialog.setSpinnerText(msg);
            // The inner catch covers storing, showing and key-listener setup, and the outer catch
            // covers creating the dialog and setting its text.
            try {
                customAlertsPWeakReference = new WeakReference<>(pDialog);
                if (!((Activity) context).isFinishing() && customAlertsPWeakReference != null && customAlertsPWeakReference.get() != null) {
                    customAlertsPWeakReference.get().show();

                }
                // Applied after show, as in the three-argument form.
                customAlertsPWeakReference.get().setIsCancelable(false);

                customAlertsPWeakReference.get().setOnKeyListener((dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.isCanceled()) {

                        } else {
                            if (customAlertsPWeakReference != null && customAlertsPWeakReference.get() != null && customAlertsPWeakReference.get().isShowing()) {
                                customAlertsPWeakReference.get().dismissWithAnimation();
                            }
                            return true;
                        }

                    }
                    return false;
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Confirmation with one callback for both buttons: the action is
     * CustomDialogClickListener.POSITIVE_CLICK or NEGATIVE_CLICK and the value is the pressed
     * button's label. The buttons and cancelability work as in the VolleyResponseListener form.
     */
    public static void showConfirmationDialog(Context context, String title, String content, String positiveBtnName, String negativeBtnName, boolean isCancelable, CustomDialogClickListener customDialogClickListener) {
        showConfirmationDialog(context, title, content, positiveBtnName, negativeBtnName, isCancelable, new VolleyResponseListener() {
            @Override
            public void positiveClickListener() {
                customDialogClickListener.onClick(CustomDialogClickListener.POSITIVE_CLICK, positiveBtnName);
            }

            @Override
            public void negativeClickListener() {
                customDialogClickListener.onClick(CustomDialogClickListener.NEGATIVE_CLICK, negativeBtnName);
            }
        });
    }

    /**
     * Confirmation whose only callback is the positive button; the negative button just closes.
     */
    public static void showConfirmationDialog(Context context, String title, String content, String positiveBtnName, String negativeBtnName, boolean isCancelable, VolleyResponseListener1Btn volleyResponseListener1Btn) {
        showConfirmationDialog(context, title, content, positiveBtnName, negativeBtnName, isCancelable, new VolleyResponseListener() {
            @Override
            public void positiveClickListener() {
                volleyResponseListener1Btn.positiveClickListener();
            }

            @Override
            public void negativeClickListener() {
            }
        });
    }

    /**
     * Button of a two-button dialog reported to OnAlertType.
     */
    public enum DialogButton {
        POSITIVE,
        NEGATIVE
    }

    /**
     * The callback forms below are VolleyResponseListeners with their own method names, so each
     * can be passed to the dialog methods that take a VolleyResponseListener. The positive button
     * calls the first method and the negative button the second.
     */
    public interface OnAlertType extends VolleyResponseListener {
        void OnDialogButtonClickListener(DialogButton clicked);

        @Override
        default void positiveClickListener() {
            OnDialogButtonClickListener(DialogButton.POSITIVE);
        }

        @Override
        default void negativeClickListener() {
            OnDialogButtonClickListener(DialogButton.NEGATIVE);
        }
    }

    public interface AlertDialogListener extends VolleyResponseListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();

        @Override
        default void positiveClickListener() {
            onPositiveButtonClicked();
        }

        @Override
        default void negativeClickListener() {
            onNegativeButtonClicked();
        }
    }

    public interface AlertInterface extends VolleyResponseListener {
        void YesButton();

        void NoButton();

        @Override
        default void positiveClickListener() {
            YesButton();
        }

        @Override
        default void negativeClickListener() {
            NoButton();
        }
    }

    public interface AlertDialogInterface extends VolleyResponseListener {
        void onYesButtonClick();

        void onNoButtonClick();

        @Override
        default void positiveClickListener() {
            onYesButtonClick();
        }

        @Override
        default void negativeClickListener() {
            onNoButtonClick();
        }
    }

    public interface OnDialogInteractionListener extends VolleyResponseListener {
        void OnPositiveButton();

        void OnNegativeButton();

        @Override
        default void positiveClickListener() {
            OnPositiveButton();
        }

        @Override
        default void negativeClickListener() {
            OnNegativeButton();
        }
    }

    public interface OnItemSelectedListener extends VolleyResponseListener {
        void onPositiveButtonSelect();

        void onNegativeButtonSelect();

        @Override
        default void positiveClickListener() {
            onPositiveButtonSelect();
        }

        @Override
        default void negativeClickListener() {
            onNegativeButtonSelect();
        }
    }
}
