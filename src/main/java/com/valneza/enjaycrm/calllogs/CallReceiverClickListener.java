package com.valneza.enjaycrm.calllogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Holds the popup's context, text view, four strings and anchor view from construction. Each click
 * forwards them, plus the clicked view, to CallReceiver._lambda$ShowIncomingCallPopUp$1.
 */
public final class CallReceiverClickListener implements View.OnClickListener {
    public final Context context;
    public final TextView textView;
    public final String first;
    public final String second;
    public final String third;
    public final String fourth;
    public final View anchorView;

    public CallReceiverClickListener(Context context, TextView textView, String first, String second, String third, String fourth, View anchorView) {
        this.context = context;
        this.textView = textView;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.anchorView = anchorView;
    }

    @Override
    public final void onClick(View view) {
        CallReceiver._lambda$ShowIncomingCallPopUp$1(this.context, this.textView, this.first, this.second, this.third, this.fourth, this.anchorView, view);
    }
}
