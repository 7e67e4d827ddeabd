package com.valneza.enjaycrm.CustomAlerts;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's message dialog, shown through AlertDialogCustom. The type picks the sign drawn above
 * the title: 1 error, 2 success, 3 warning, 6 question, 7 info; 8 is a progress spinner with a
 * line of text and no buttons. The confirm, cancel and neutral buttons stay hidden until their
 * text is set. A button without a click listener just closes the dialog; with one, closing is left
 * to the listener.
 * <p>
 * Views carry the platform ids title, message, button1 (confirm), button2 (cancel) and button3
 * (neutral), so they can be found with findViewById once the dialog is shown.
 */
public class CusomAlertsP extends Dialog {

    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int QUESTION_TYPE = 6;
    public static final int INFO_TYPE = 7;
    public static final int PROGRESS_TYPE = 8;

    private final float density;

    private final TextView titleView;
    private final TextView contentView;
    private final TextView spinnerTextView;
    private final Button confirmButton;
    private final Button cancelButton;
    private final Button neutralButton;

    private onCusomAlertsPClickListener confirmClickListener;
    private onCusomAlertsPClickListener cancelClickListener;
    private onCusomAlertsPClickListener neutralClickListener;

    public interface onCusomAlertsPClickListener {
        void onClick(CusomAlertsP sDialog);
    }

    public CusomAlertsP(Context context, int alertType) {
        super(context);
        this.density = context.getResources().getDisplayMetrics().density;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(24), dp(20), dp(24), dp(12));

        titleView = new TextView(context);
        titleView.setId(android.R.id.title);
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setVisibility(View.GONE);

        contentView = new TextView(context);
        contentView.setId(android.R.id.message);
        contentView.setTextSize(16);
        contentView.setGravity(Gravity.CENTER_HORIZONTAL);
        contentView.setPadding(0, dp(8), 0, dp(8));
        contentView.setVisibility(View.GONE);

        confirmButton = newButton(context, android.R.id.button1);
        cancelButton = newButton(context, android.R.id.button2);
        neutralButton = newButton(context, android.R.id.button3);

        if (alertType == PROGRESS_TYPE) {
            // Spinner and its text side by side; no sign, title or buttons are shown.
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            row.addView(progressBar, new LinearLayout.LayoutParams(dp(40), dp(40)));
            spinnerTextView = new TextView(context);
            spinnerTextView.setId(android.R.id.message);
            spinnerTextView.setTextSize(16);
            spinnerTextView.setPadding(dp(16), 0, 0, 0);
            row.addView(spinnerTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.setPadding(dp(24), dp(20), dp(24), dp(20));
            root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            spinnerTextView = null;
            TextView sign = new TextView(context);
            sign.setTextSize(36);
            sign.setTypeface(Typeface.DEFAULT_BOLD);
            sign.setGravity(Gravity.CENTER_HORIZONTAL);
            sign.setText(signFor(alertType));
            sign.setTextColor(colorFor(alertType));
            root.addView(sign, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.END);
            buttons.addView(cancelButton);
            buttons.addView(neutralButton);
            buttons.addView(confirmButton);
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        confirmButton.setOnClickListener(v -> click(confirmClickListener));
        cancelButton.setOnClickListener(v -> click(cancelClickListener));
        neutralButton.setOnClickListener(v -> click(neutralClickListener));

        setContentView(root);
    }

    private Button newButton(Context context, int id) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setId(id);
        button.setAllCaps(false);
        button.setVisibility(View.GONE);
        return button;
    }

    private void click(onCusomAlertsPClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    private static String signFor(int type) {
        switch (type) {
            case ERROR_TYPE:
                return "\u2715";
            case SUCCESS_TYPE:
                return "\u2713";
            case WARNING_TYPE:
                return "!";
            case QUESTION_TYPE:
                return "?";
            default:
                return "i";
        }
    }

    private static int colorFor(int type) {
        switch (type) {
            case ERROR_TYPE:
                return Color.parseColor("#F27474");
            case SUCCESS_TYPE:
                return Color.parseColor("#A5DC86");
            case WARNING_TYPE:
                return Color.parseColor("#F8BB86");
            default:
                return Color.parseColor("#3FC3EE");
        }
    }

    private int dp(int value) {
        return Math.round(value * density);
    }

    public CusomAlertsP setTitleText(String text) {
        titleView.setText(text);
        titleView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Same as setTitleText, so a plain setTitle call also fills the dialog's own title line.
     */
    @Override
    public void setTitle(CharSequence title) {
        setTitleText(title == null ? null : title.toString());
    }

    public CusomAlertsP setContentText(String text) {
        contentView.setText(text);
        contentView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    public CusomAlertsP setSpinnerText(String text) {
        if (spinnerTextView != null) {
            spinnerTextView.setText(text);
        } else {
            setContentText(text);
        }
        return this;
    }

    public CusomAlertsP setConfirmButtonText(String text) {
        return setButtonText(confirmButton, text);
    }

    public CusomAlertsP setCancelButtonText(String text) {
        return setButtonText(cancelButton, text);
    }

    public CusomAlertsP setNeutralButtonText(String text) {
        return setButtonText(neutralButton, text);
    }

    private CusomAlertsP setButtonText(Button button, String text) {
        button.setText(text);
        button.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    public CusomAlertsP setConfirmBTNTextColor(int color) {
        confirmButton.setTextColor(color);
        return this;
    }

    public CusomAlertsP setConfirmClickListener(onCusomAlertsPClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public CusomAlertsP setCancelClickListener(onCusomAlertsPClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    public CusomAlertsP setNeutralClickListner(onCusomAlertsPClickListener listener) {
        neutralClickListener = listener;
        return this;
    }

    /**
     * Back key and touches outside follow the same flag.
     */
    public CusomAlertsP setIsCancelable(boolean isCancelable) {
        setCancelable(isCancelable);
        setCanceledOnTouchOutside(isCancelable);
        return this;
    }

    /**
     * Closes with the platform's dialog exit animation instead of vanishing at once.
     */
    public void dismissWithAnimation() {
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(android.R.style.Animation_Dialog);
        }
        dismiss();
    }
}
