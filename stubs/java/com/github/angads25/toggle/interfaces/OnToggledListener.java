// Stand-in for com.github.angads25:toggle (not served here), written from the app's calls.
package com.github.angads25.toggle.interfaces;

import com.github.angads25.toggle.model.ToggleableView;

public interface OnToggledListener {
    /** Called after the user switched the view; isOn is its new state. */
    void onSwitched(ToggleableView toggleableView, boolean isOn);
}
