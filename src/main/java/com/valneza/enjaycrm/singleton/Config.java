/*
 * String keys and notification ID numbers shared across the app.
 */
package com.valneza.enjaycrm.singleton;

public class Config {

    public static final String SHARED_PREF = "ah_firebase";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String TOPIC_GLOBAL = "global";

    /**
     * Not final, so these IDs can be reassigned at runtime.
     */
    public static int NOTIFICATION_ID = 8;
    public static int NOTIFICATION_ID_BIG_IMAGE = 101;

}
