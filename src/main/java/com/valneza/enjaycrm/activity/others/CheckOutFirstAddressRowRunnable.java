package com.valneza.enjaycrm.activity.others;

import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Runnable carrying ten values for one call into CheckOutActivity. The three maps are the caller's
 * own references, so changes made to them later show up when run executes.
 */
public final class CheckOutFirstAddressRowRunnable implements Runnable {
    public final CheckOutActivity activity;
    public final String text1;
    public final String text2;
    public final boolean flag;
    public final LinearLayout layout;
    public final HashMap map;
    public final String text3;
    public final String text4;
    public final HashMap map2;
    public final HashMap map3;
    public final int count;

    public CheckOutFirstAddressRowRunnable(CheckOutActivity activity, String text1, String text2,
                                        boolean flag, LinearLayout layout, HashMap map, String text3, String text4,
                                        HashMap map2, HashMap map3, int count) {
        this.activity = activity;
        this.text1 = text1;
        this.text2 = text2;
        this.flag = flag;
        this.layout = layout;
        this.map = map;
        this.text3 = text3;
        this.text4 = text4;
        this.map2 = map2;
        this.map3 = map3;
        this.count = count;
    }

    /**
     * Same order as the constructor, with count last.
     */
    @Override
    public void run() {
        activity.addRowForFirstAddress(text1, text2, flag, layout, map, text3, text4, map2, map3, count);
    }
}
