package com.valneza.enjaycrm.activity.others;

import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Runnable for a detail-API multi-field step. Unlike the neighbouring runnables, count comes first
 * in both the constructor and the call. Moving it to the end would break the match with the
 * activity's parameter order.
 */
public final class CheckOutLaterEmailRowRunnable implements Runnable {
    public final CheckOutActivity activity;
    public final int count;
    public final String text1;
    public final String text2;
    public final boolean flag;
    public final LinearLayout layout;
    public final HashMap map;
    public final String text3;
    public final String text4;
    public final String text5;
    public final String text6;
    public final HashMap map2;

    public CheckOutLaterEmailRowRunnable(CheckOutActivity activity, int count, String text1, String text2,
                                        boolean flag, LinearLayout layout, HashMap map, String text3, String text4,
                                        String text5, String text6, HashMap map2) {
        this.activity = activity;
        this.count = count;
        this.text1 = text1;
        this.text2 = text2;
        this.flag = flag;
        this.layout = layout;
        this.map = map;
        this.text3 = text3;
        this.text4 = text4;
        this.text5 = text5;
        this.text6 = text6;
        this.map2 = map2;
    }

    @Override
    public void run() {
        activity.addRowForLaterEmail(count, text1, text2, flag, layout, map, text3, text4, text5, text6, map2);
    }
}
