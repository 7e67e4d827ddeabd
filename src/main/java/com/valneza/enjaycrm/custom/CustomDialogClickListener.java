package com.valneza.enjaycrm.custom;

/**
 * One callback for every button of a confirmation dialog: action says which button was pressed
 * (POSITIVE_CLICK or NEGATIVE_CLICK); value carries the dialog's text for that button.
 */
public interface CustomDialogClickListener {

    String POSITIVE_CLICK = "POSITIVE_CLICK";
    String NEGATIVE_CLICK = "NEGATIVE_CLICK";

    void onClick(String action, String value);
}
