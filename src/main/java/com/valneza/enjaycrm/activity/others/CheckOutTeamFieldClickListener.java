package com.valneza.enjaycrm.activity.others;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Click handler for the team field. It fixes eight values when created and hands them, plus the
 * clicked view, to CheckOutActivity.
 */
public final class CheckOutTeamFieldClickListener implements View.OnClickListener {
    public final CheckOutActivity activity;
    public final EditText editText;
    public final LinearLayout layout;
    public final String label;
    public final String text1;
    public final String text2;
    public final boolean flag;
    public final String text3;
    public final String text4;

    public CheckOutTeamFieldClickListener(CheckOutActivity activity, EditText editText, LinearLayout layout,
                                            String label, String text1, String text2, boolean flag, String text3,
                                            String text4) {
        this.activity = activity;
        this.editText = editText;
        this.layout = layout;
        this.label = label;
        this.text1 = text1;
        this.text2 = text2;
        this.flag = flag;
        this.text3 = text3;
        this.text4 = text4;
    }

    /**
     * The clicked view is always the last argument; the rest follow constructor order.
     */
    @Override
    public void onClick(View view) {
        activity.onTeamFieldClick(editText, layout, label, text1, text2, flag, text3, text4, view);
    }
}
