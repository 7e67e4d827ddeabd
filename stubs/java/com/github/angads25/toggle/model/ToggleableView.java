// Stand-in for com.github.angads25:toggle (not served here), written from the app's calls.
// A view with an on/off state. A tap (a click while enabled) flips it and tells the listener;
// setOn only sets the state and tells nobody.
package com.github.angads25.toggle.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.github.angads25.toggle.interfaces.OnToggledListener;

public class ToggleableView extends TextView {
    private boolean isOn;
    private OnToggledListener onToggledListener;

    public ToggleableView(Context context) {
        this(context, null);
    }

    public ToggleableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean on) {
        isOn = on;
        onStateChanged();
    }

    public void setOnToggledListener(OnToggledListener onToggledListener) {
        this.onToggledListener = onToggledListener;
    }

    /** For subclasses that show the state. */
    protected void onStateChanged() {
    }

    @Override
    public boolean performClick() {
        setOn(!isOn);
        boolean handled = super.performClick();
        if (onToggledListener != null) {
            onToggledListener.onSwitched(this, isOn);
            handled = true;
        }
        return handled;
    }
}
