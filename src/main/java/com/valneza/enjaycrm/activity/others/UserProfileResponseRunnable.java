package com.valneza.enjaycrm.activity.others;

import java.util.HashMap;

/**
 * Runnable bound to a response callback rather than to the activity. It holds six values from that
 * response for a later call.
 */
public final class UserProfileResponseRunnable implements Runnable {
    public final UserProfileActivity$4 callback;
    public final String text1;
    public final HashMap map;
    public final String text2;
    public final String text3;
    public final HashMap map2;
    public final int count;

    public UserProfileResponseRunnable(UserProfileActivity$4 callback, String text1, HashMap map,
                                       String text2, String text3, HashMap map2, int count) {
        this.callback = callback;
        this.text1 = text1;
        this.map = map;
        this.text2 = text2;
        this.text3 = text3;
        this.map2 = map2;
        this.count = count;
    }

    /**
     * Forwards them in constructor order, with count last.
     */
    @Override
    public void run() {
        callback._lambda$onResponse$0$UserProfileActivity$4(text1, map, text2, text3, map2, count);
    }
}
