// Stand-in for com.github.angads25:toggle (not served here), written from the app's calls.
// A switch that shows the label of its state: labelOn ("ON") when on, labelOff ("OFF") when off.
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.github.angads25.toggle.model.ToggleableView;

public class LabeledSwitch extends ToggleableView {
    private String labelOn = "ON";
    private String labelOff = "OFF";

    public LabeledSwitch(Context context) {
        this(context, null);
    }

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        onStateChanged();
    }

    public void setLabelOn(String labelOn) {
        this.labelOn = labelOn;
        onStateChanged();
    }

    public void setLabelOff(String labelOff) {
        this.labelOff = labelOff;
        onStateChanged();
    }

    @Override
    protected void onStateChanged() {
        setText(isOn() ? labelOn : labelOff);
    }
}
