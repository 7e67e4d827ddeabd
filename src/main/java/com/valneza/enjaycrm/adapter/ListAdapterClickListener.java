package com.valneza.enjaycrm.adapter;

import android.view.View;
import android.widget.TextView;

/**
 * Forwards a click to ListAdapter.handleFillValuesClick with a TextView and four values fixed when
 * the listener was built.
 */
public final class ListAdapterClickListener implements View.OnClickListener {
    public final ListAdapter adapter;
    public final TextView view;
    public final String value1;
    public final String value2;
    public final String value3;
    public final String value4;

    public ListAdapterClickListener(ListAdapter adapter, TextView view, String value1, String value2, String value3, String value4) {
        this.adapter = adapter;
        this.view = view;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
    }

    @Override
    public final void onClick(View view) {
        // Passes both the stored TextView and the view that was clicked.
        adapter.handleFillValuesClick(this.view, value1, value2, value3, value4, view);
    }
}
