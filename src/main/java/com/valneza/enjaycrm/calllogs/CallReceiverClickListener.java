/*
 * Ties the popup data captured when a listener is built to a later click, so the static
 * option-menu handler in CallReceiver receives both that data and the view the user actually
 * tapped.
 */
package com.valneza.enjaycrm.calllogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Holds the popup's context, text view, four strings and popup view from construction. Each click
 * forwards them, plus the clicked view, to CallReceiver.openPopUpOptionMenu.
 */
public final class CallReceiverClickListener implements View.OnClickListener {
    /**
     * The fields are set once in the constructor, so every click on the same listener passes
     * identical values.
     */
    public final Context context;
    public final TextView textView;
    public final String recordName;
    public final String mobileNumber;
    public final String moduleName;
    public final String recordId;
    public final View popupView;

    public CallReceiverClickListener(Context context, TextView textView, String recordName, String mobileNumber, String moduleName, String recordId, View popupView) {
        this.context = context;
        this.textView = textView;
        this.recordName = recordName;
        this.mobileNumber = mobileNumber;
        this.moduleName = moduleName;
        this.recordId = recordId;
        this.popupView = popupView;
    }

    @Override
    public final void onClick(View view) {
        // The tapped view goes last, after the popup view captured at construction.
        CallReceiver.openPopUpOptionMenu(this.context, this.textView, this.recordName, this.mobileNumber, this.moduleName, this.recordId, this.popupView, view);
    }
}
