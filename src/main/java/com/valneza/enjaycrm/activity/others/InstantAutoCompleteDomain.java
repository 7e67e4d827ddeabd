/*
 * An auto-complete field that filters at any text length. It runs the filter again each time it
 * gains focus, including when the field is empty.
 */
package com.valneza.enjaycrm.activity.others;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class InstantAutoCompleteDomain extends AppCompatAutoCompleteTextView {

	public InstantAutoCompleteDomain(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public InstantAutoCompleteDomain(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InstantAutoCompleteDomain(Context context) {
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
		// Unlike InstantAutoComplete, empty text is also filtered here, so focusing a blank field
		// still runs the filter.
		if (getText() != null && focused)
			performFiltering(getText(), 0);
	}
}
