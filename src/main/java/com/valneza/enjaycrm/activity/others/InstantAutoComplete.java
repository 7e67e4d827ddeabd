/*
 * An auto-complete field that filters at any text length. On gaining focus it runs the filter
 * again with its current text, but only when that text is non-empty.
 */
package com.valneza.enjaycrm.activity.others;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class InstantAutoComplete extends AppCompatAutoCompleteTextView {

	public InstantAutoComplete(Context context, AttributeSet attrs,
                               int defStyle) {
		super(context, attrs, defStyle);
	}

	public InstantAutoComplete(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InstantAutoComplete(Context context) {
		super(context);
	}

	@Override
	public boolean enoughToFilter() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // An empty field is left alone on focus; only existing text is refiltered, with keycode 0.
        if(focused && getText() != null && !getText().toString().isEmpty())
            performFiltering(getText(), 0);
	}
}
