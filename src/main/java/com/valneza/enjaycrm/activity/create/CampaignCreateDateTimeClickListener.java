/*
 * Relays a click on a campaign date/time control to the activity. The two edit texts, the
 * container and the two keys are fixed when the listener is built, so one activity method can
 * serve several rows.
 */
package com.valneza.enjaycrm.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public final class CampaignCreateDateTimeClickListener implements View.OnClickListener {
    public final CampaignCreateActivity activity;
    public final EditText dateField;
    public final EditText timeField;
    public final LinearLayout container;
    public final String dateKey;
    public final String timeKey;

    public CampaignCreateDateTimeClickListener(CampaignCreateActivity activity, EditText dateField,
            EditText timeField, LinearLayout container, String dateKey, String timeKey) {
        this.activity = activity;
        this.dateField = dateField;
        this.timeField = timeField;
        this.container = container;
        this.dateKey = dateKey;
        this.timeKey = timeKey;
    }

    @Override
    public final void onClick(View view) {
        // dateKey comes before timeKey, and both are Strings, so swapping them would still
        // compile.
        activity.onDateTimeDateClicked(dateField, timeField, container, dateKey, timeKey, view);
    }
}
