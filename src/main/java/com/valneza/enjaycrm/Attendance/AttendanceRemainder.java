package com.valneza.enjaycrm.Attendance;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valneza.enjaycrm.singleton.Constant;

/**
 * Broadcast receivers that post or clear the clock-in and clock-out reminders.
 */
public class AttendanceRemainder {
    /**
     * Intent extra key under which the sender must put the prepared Notification.
     */
    static String NOTIFICATION = "notification";
    /**
     * Posts the clock-in reminder with id KEY_ATTENDANCE_IN. clear_checkin_Notification cancels by that same id,
     * so the two must stay equal.
     */
    public static class intime_Notification extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            NotificationManager notificationManager = (NotificationManager)paramContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = (Notification)paramIntent.getParcelableExtra(AttendanceRemainder.NOTIFICATION);
            if (notification != null && notificationManager != null)
                notificationManager.notify(Constant.KEY_ATTENDANCE_IN, notification);
        }
    }

    /**
     * Cancels the clock-in reminder posted under id KEY_ATTENDANCE_IN.
     */
    public static class clear_checkin_Notification extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            NotificationManager notificationManager = (NotificationManager)paramContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancel(Constant.KEY_ATTENDANCE_IN);
        }
    }

    /**
     * Cancels the clock-out reminder posted under id KEY_ATTENDANCE_OUT.
     */
    public static class clear_checkout_Notification extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            NotificationManager notificationManager = (NotificationManager)paramContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancel(Constant.KEY_ATTENDANCE_OUT);
        }
    }

    /**
     * Posts the clock-out reminder with id KEY_ATTENDANCE_OUT. A missing extra or an unavailable manager is
     * ignored without posting.
     */
    public static class outtime_Notification extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            NotificationManager notificationManager = (NotificationManager)paramContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = (Notification)paramIntent.getParcelableExtra(AttendanceRemainder.NOTIFICATION);
            if (notification != null && notificationManager != null)
                notificationManager.notify(Constant.KEY_ATTENDANCE_OUT, notification);
        }
    }
}
