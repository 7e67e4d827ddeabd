/*
 * Stand-in for Firebase Cloud Messaging's token source (push registration needs Google's servers and the
 * google-services configuration, neither of which exists here), written from the app's one call: getToken()
 * completes unsuccessfully, as it does on a device without the push service. The app's messaging service class
 * (FirebaseMessagingService, RemoteMessage) still comes from the served firebase-messaging package.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forException(new java.io.IOException("SERVICE_NOT_AVAILABLE"));
    }
}
