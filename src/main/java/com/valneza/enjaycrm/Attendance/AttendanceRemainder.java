package com.valneza.enjaycrm.Attendance;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receivers that post or clear the clock-in and clock-out reminders.
 */
public class AttendanceRemainder {
    /**
     * Intent extra key under which the sender must put the prepared Notification.
     */
    static String NOTIFICATION = "notification";
    /**
     * Posts the clock-in reminder with id 600. clear_checkin_Notification cancels by that same id,
     * so the two must stay equal.
     */
    public static class intime_Notification extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            NotificationManager notificationManager = (NotificationManager)paramContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = (Notification)paramIntent.getParcelableExtra(AttendanceRemainder.NOTIFICATION);
            if (notification != null && notificationManager != null)
                notificationManager.notify(600, notification);
        }
    }

    /**
     * Cancels the clock-in reminder posted under id 600.
     */
    public static class clear_checkin_Notification extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            NotificationManager notificationManager = (NotificationManager)paramContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancel(600);
        }
    }

    /**
     * Cancels the clock-out reminder posted under id 601.
     */
    public static class clear_checkout_Notification extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            NotificationManager notificationManager = (NotificationManager)paramContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancel(601);
        }
    }

    /**
     * Posts the clock-out reminder with id 601. A missing extra or an unavailable manager is
     * ignored without posting.
     */
    public static class outtime_Notification extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            NotificationManager notificationManager = (NotificationManager)paramContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = (Notification)paramIntent.getParcelableExtra(AttendanceRemainder.NOTIFICATION);
            if (notification != null && notificationManager != null)
                notificationManager.notify(601, notification);
        }
    }
}
