/*
 * Forwards a click on a team field to the activity's team-field handler. It replays the edit text,
 * its row and seven configuration values captured at construction, plus the clicked view.
 */
package com.valneza.enjaycrm.activity.others;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public final class CheckOutTeamFieldClickListener implements View.OnClickListener {
    public final CheckOutActivity activity;
    public final EditText editText;
    public final LinearLayout teamRow;
    /**
     * label, fieldType, domName, relate and fieldAccess are five Strings, split only by the
     * enabled boolean. The call keeps declaration order, and reordering any two Strings would
     * compile silently.
     */
    public final String label;
    public final String fieldType;
    public final String domName;
    public final boolean enabled;
    public final String relate;
    public final String fieldAccess;

    public CheckOutTeamFieldClickListener(CheckOutActivity activity, EditText editText, LinearLayout teamRow,
                                            String label, String fieldType, String domName, boolean enabled, String relate,
                                            String fieldAccess) {
        this.activity = activity;
        this.editText = editText;
        this.teamRow = teamRow;
        this.label = label;
        this.fieldType = fieldType;
        this.domName = domName;
        this.enabled = enabled;
        this.relate = relate;
        this.fieldAccess = fieldAccess;
    }

    @Override
    public void onClick(View view) {
        activity.onTeamFieldClick(editText, teamRow, label, fieldType, domName, enabled, relate, fieldAccess, view);
    }
}
