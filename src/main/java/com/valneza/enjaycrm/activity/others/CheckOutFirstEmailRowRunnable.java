package com.valneza.enjaycrm.activity.others;

import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Runnable that holds the arguments for one later call into CheckOutActivity, so the work can be
 * queued now and run afterwards.
 */
public final class CheckOutFirstEmailRowRunnable implements Runnable {
    public final CheckOutActivity activity;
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
    public final int count;

    public CheckOutFirstEmailRowRunnable(CheckOutActivity activity, String text1, String text2,
                                        boolean flag, LinearLayout layout, HashMap map, String text3, String text4,
                                        String text5, String text6, HashMap map2, int count) {
        this.activity = activity;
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
        this.count = count;
    }

    /**
     * Forwards the eleven captured values in constructor order. The six String slots share a type,
     * so a swapped pair would still compile.
     */
    @Override
    public void run() {
        activity.addRowForFirstEmail(text1, text2, flag, layout, map, text3, text4, text5, text6, map2, count);
    }
}
