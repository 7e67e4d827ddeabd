package com.valneza.enjaycrm.activity.others;

import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Runnable holding nine values for one call into CheckOutActivity, with count last, as in the
 * constructor.
 */
public final class CheckOutFirstPhoneRowRunnable implements Runnable {
    public final CheckOutActivity activity;
    public final String text1;
    public final String text2;
    public final boolean flag;
    public final LinearLayout layout;
    public final HashMap map;
    public final String text3;
    public final String text4;
    public final HashMap map2;
    public final int count;

    public CheckOutFirstPhoneRowRunnable(CheckOutActivity activity, String text1, String text2,
                                        boolean flag, LinearLayout layout, HashMap map, String text3, String text4,
                                        HashMap map2, int count) {
        this.activity = activity;
        this.text1 = text1;
        this.text2 = text2;
        this.flag = flag;
        this.layout = layout;
        this.map = map;
        this.text3 = text3;
        this.text4 = text4;
        this.map2 = map2;
        this.count = count;
    }

    /**
     * The two maps are passed as the references given at construction. Their contents are whatever
     * they hold when this runs, not what they held when it was created.
     */
    @Override
    public void run() {
        activity.addRowForFirstPhone(text1, text2, flag, layout, map, text3, text4, map2, count);
    }
}
