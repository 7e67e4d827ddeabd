// Stand-in for com.basgeekball:awesome-validation (not served here), written from the app's calls.
// One rule added to an AwesomeValidation: the field it checks, its error text, and either a regex
// or the app's own check with its error and reset callbacks.
package com.basgeekball.awesomevalidation;

import android.app.Activity;
import android.view.View;

import java.util.regex.Pattern;

public class ValidationHolder {
    private final Activity activity;
    private final int viewId;
    private final View view;
    private final String errMsg;
    final Pattern pattern;
    final AwesomeValidation.CustomValidation check;
    final AwesomeValidation.CustomValidationCallback onError;
    final AwesomeValidation.CustomErrorReset onReset;

    ValidationHolder(Activity activity, int viewId, View view, String errMsg, Pattern pattern,
                     AwesomeValidation.CustomValidation check,
                     AwesomeValidation.CustomValidationCallback onError,
                     AwesomeValidation.CustomErrorReset onReset) {
        this.activity = activity;
        this.viewId = viewId;
        this.view = view;
        this.errMsg = errMsg;
        this.pattern = pattern;
        this.check = check;
        this.onError = onError;
        this.onReset = onReset;
    }

    /** The field, looked up by id in the activity when the rule was added by id (null if it is not there). */
    public View getView() {
        if (view != null) {
            return view;
        }
        return activity == null ? null : activity.findViewById(viewId);
    }

    public String getErrMsg() {
        return errMsg;
    }
}
