package com.valneza.enjaycrm.Actions;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

/**
 * Both buttons dismiss the dialog; only the positive one touches the draft.
 */
class SignatureResetListener implements AlertDialogCustom.VolleyResponseListener {
    final EmailComposeActivity activity;

    SignatureResetListener(EmailComposeActivity activity) {
        this.activity = activity;
    }

    // Clears the subject and resets the body to just the saved signature, if any.
    @Override
    public void positiveClickListener() {
        activity.et_subject.setText("");
        if (activity.myPreference.getData("LOGIN_EMAIL_SIGNATURE") != null && !activity.myPreference.getData("LOGIN_EMAIL_SIGNATURE").equals("")) {
            // The signature follows a break, a "--" separator and another break, leaving an empty
            // first line to type above it.
            activity.mEditor.setHtml("<br/>" + "--" + "<br/>" + activity.myPreference.getData("LOGIN_EMAIL_SIGNATURE"));
        } else
            activity.mEditor.setHtml("");
        AlertDialogCustom.dismissDialog(activity);
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(activity);
    }
}
