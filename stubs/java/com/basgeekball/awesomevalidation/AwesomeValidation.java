// Stand-in for com.basgeekball:awesome-validation (not served here), written from the app's calls.
// Rules are added per field: a regex the whole text must match, or the app's own check.
// validate() runs every rule, marks the bad fields and answers false if any rule failed;
// clear() takes the marks off again and keeps the rules.
package com.basgeekball.awesomevalidation;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class AwesomeValidation {

    /** The app's own check: true when the field is valid. */
    public interface CustomValidation {
        boolean compare(ValidationHolder validationHolder);
    }

    /** Called when the app's own check failed, to show the error. */
    public interface CustomValidationCallback {
        void execute(ValidationHolder validationHolder);
    }

    /** Called to take the error off a field checked by the app's own check. */
    public interface CustomErrorReset {
        void reset(ValidationHolder validationHolder);
    }

    private final List<ValidationHolder> holders = new ArrayList<>();

    /** BASIC, the one style the app uses, marks a bad field with setError on the field itself. */
    public AwesomeValidation(ValidationStyle style) {
    }

    public void addValidation(Activity activity, int viewId, String regex, int errMsgId) {
        addValidation(activity, viewId, Pattern.compile(regex), errMsgId);
    }

    public void addValidation(Activity activity, int viewId, Pattern pattern, int errMsgId) {
        holders.add(new ValidationHolder(activity, viewId, null, activity.getString(errMsgId), pattern,
                null, null, null));
    }

    public void addValidation(EditText editText, Pattern pattern, String errMsg) {
        holders.add(new ValidationHolder(null, editText.getId(), editText, errMsg, pattern,
                null, null, null));
    }

    public void addValidation(Activity activity, int viewId, CustomValidation check,
                              CustomValidationCallback onError, CustomErrorReset onReset, int errMsgId) {
        holders.add(new ValidationHolder(activity, viewId, null, activity.getString(errMsgId), null,
                check, onError, onReset));
    }

    /** Runs every rule; a field whose text does not match gets the rule's error. */
    public boolean validate() {
        clear();
        boolean valid = true;
        Set<View> marked = new HashSet<>();
        for (ValidationHolder holder : holders) {
            View view = holder.getView();
            if (holder.pattern != null) {
                if (!(view instanceof TextView)) {
                    continue;
                }
                TextView field = (TextView) view;
                if (!holder.pattern.matcher(field.getText().toString()).matches()) {
                    valid = false;
                    // With several rules on one field, the first one that fails keeps its message.
                    if (marked.add(field)) {
                        field.setError(holder.getErrMsg());
                    }
                }
            } else if (!holder.check.compare(holder)) {
                valid = false;
                holder.onError.execute(holder);
            }
        }
        return valid;
    }

    /** Takes the error marks off every field that has a rule. */
    public void clear() {
        for (ValidationHolder holder : holders) {
            View view = holder.getView();
            if (view == null) {
                continue;
            }
            if (holder.pattern != null) {
                if (view instanceof TextView) {
                    ((TextView) view).setError(null);
                }
            } else {
                holder.onReset.reset(holder);
            }
        }
    }
}
