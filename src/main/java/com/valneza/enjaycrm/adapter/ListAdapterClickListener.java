package com.valneza.enjaycrm.adapter;

import android.view.View;
import android.widget.TextView;

/**
 * Forwards a click to ListAdapter.handleFillValuesClick with the row's options icon and the call's
 * parent, number, parent module and parent id, fixed when the listener was built.
 */
public final class ListAdapterClickListener implements View.OnClickListener {
    public final ListAdapter adapter;
    public final TextView operationPerform;
    public final String parent;
    public final String phoneNumber;
    public final String parentModule;
    public final String parentId;

    public ListAdapterClickListener(ListAdapter adapter, TextView operationPerform, String parent, String phoneNumber, String parentModule, String parentId) {
        this.adapter = adapter;
        this.operationPerform = operationPerform;
        this.parent = parent;
        this.phoneNumber = phoneNumber;
        this.parentModule = parentModule;
        this.parentId = parentId;
    }

    @Override
    public final void onClick(View view) {
        // Passes both the stored TextView and the view that was clicked.
        adapter.handleFillValuesClick(operationPerform, parent, phoneNumber, parentModule, parentId, view);
    }
}
