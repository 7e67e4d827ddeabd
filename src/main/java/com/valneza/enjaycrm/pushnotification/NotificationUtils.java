/*
 * Turns a push message into a system notification. showNotificationMessage picks an id and builds
 * a tap PendingIntent only when a login token is stored. It then posts a plain notification, or,
 * when an image URL is given, downloads the image and posts a big-picture one. The chosen ids are
 * written to static fields of Config, which showSmallNotification and showBigNotification read
 * when posting, so the id must be assigned before either runs. Both builders use the same channel,
 * icons and colour, and take the display time from getTimeMilliSec, which parses the timestamp
 * with a pattern kept in shared preferences.
 */
package com.valneza.enjaycrm.pushnotification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.Config;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds and posts push notifications. Each message takes its notification id and PendingIntent
 * request code from Config, while all messages share one notification channel.
 */
public class NotificationUtils {
    private final Context mContext;
    /**
     * Static and reassigned by every showNotificationMessage and getTimeMilliSec call, so it holds
     * whichever instance the latest call fetched.
     */
    private static MySharedPreference myPreference;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * Starts at true and is cleared only when a process with foreground importance lists this
     * app's package; a process list without such an entry reports the app as in the background.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String str : processInfo.pkgList) {
                    if (str.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }

        return isInBackground;
    }


    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        showNotificationMessage(title, message, timeStamp, intent, null);
    }

    /**
     * Returns without posting when message is empty, and title must be non-null because it is
     * compared with a string resource. A non-empty imageUrl of four characters or fewer, or one
     * failing the web URL pattern, matches neither branch below, so nothing is posted.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {

        if (TextUtils.isEmpty(message))
            return;

        // Layout update notifications share one fixed id so a newer one replaces the older
        if(title.equals(mContext.getResources().getString(R.string.Layout_Update))) {
            Config.NOTIFICATION_ID = 111999;
            Config.NOTIFICATION_ID_BIG_IMAGE = 111999;
        } else {
            // The long millisecond count is cast to int, which keeps only its low 32 bits; two
            // messages handled in the same millisecond get the same id, and the later replaces the
            // earlier.
            Config.NOTIFICATION_ID = (int) System.currentTimeMillis();
            Config.NOTIFICATION_ID_BIG_IMAGE = (int) System.currentTimeMillis();
        }

        // Stays null when no login token is stored, so the notification is posted with no content
        // intent and tapping it opens nothing.
        PendingIntent resultPendingIntent = null;
        myPreference = MySharedPreference.getInstance(mContext);
        String loginToken = myPreference.getData("LOGIN_TOKEN");
        if(loginToken != null && !loginToken.equals("")) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // From Android 12 a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE;
            // the notification id doubles as request code so separate messages keep separate
            // intents.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                resultPendingIntent = PendingIntent.getActivity(mContext, Config.NOTIFICATION_ID, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }else {
                // Before Android 12, FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the
                // same request code, so a Layout Update message with its fixed id carries the
                // newest intent.
                resultPendingIntent = PendingIntent.getActivity(mContext, Config.NOTIFICATION_ID, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
            }
        }

        final Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (TextUtils.isEmpty(imageUrl)) {
            showSmallNotification(title, message, timeStamp, resultPendingIntent, notificationSound);
            // Only this path plays the ringtone explicitly, on top of the sound set on the
            // notification; the big-picture path relies on the notification sound alone.
            playNotificationSound();
        } else if (imageUrl != null && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {
            // Downloads on the calling thread, blocking until the image arrives or the request
            // fails; a null bitmap falls back to the plain notification.
            Bitmap bitmap = getBitmapFromURL(imageUrl);
            if (bitmap != null) {
                showBigNotification(bitmap, title, message, timeStamp, resultPendingIntent, notificationSound);
            } else {
                showSmallNotification(title, message, timeStamp, resultPendingIntent, notificationSound);
            }
        }
    }

    /**
     * On Android O and later the channel must exist before a notification can use its id, so the
     * channel is created first. All messages share one channel keyed by the package name.
     */
    private void showSmallNotification(String title, String message, String timeStamp, PendingIntent resultPendingIntent, Uri alarmSound) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = mContext.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = mContext.getResources().getString(com.hbb20.R.string.app_name);
            String description = mContext.getResources().getString(com.hbb20.R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            // Values are milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);
            // Creating a channel whose id already exists only updates its name and description, so
            // changes to importance, lights or vibration here do not affect a device where the
            // channel already exists.
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId);
        builder.setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setWhen(getTimeMilliSec(timeStamp, mContext))
                .setSmallIcon(mContext.getResources().obtainTypedArray(R.array.app_logo_id)
                        .getResourceId(0, R.mipmap.ic_launcher))
                .setColor(ContextCompat.getColor(mContext, mContext.getResources().obtainTypedArray(R.array.app_logo_color).getResourceId(0, R.color.white)))
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_MAX);

        Notification notification = builder.build();
        // Posted under the message's own id, so each message stays in the tray (Layout Update
        // messages share one id and replace each other).
        notificationManager.notify(Config.NOTIFICATION_ID, notification);
    }

    private void showBigNotification(Bitmap bitmap, String title, String message, String timeStamp, PendingIntent resultPendingIntent, Uri alarmSound) {
        // The summary strips HTML markup through Html.fromHtml, while setContentText below
        // receives the raw message.
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        bigPictureStyle.bigPicture(bitmap);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = mContext.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = mContext.getResources().getString(com.hbb20.R.string.app_name);
            String description = mContext.getResources().getString(com.hbb20.R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);

            notificationManager.createNotificationChannel(mChannel);
        }

        // Several setters appear twice in this chain and the builder keeps the last value, so
        // setWhen(0) is overridden by the parsed timestamp.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(mContext.getResources().obtainTypedArray(R.array.app_logo_id)
                        .getResourceId(0, R.mipmap.ic_launcher))
                .setColor(ContextCompat.getColor(mContext, mContext.getResources().obtainTypedArray(R.array.app_logo_color).getResourceId(0, R.color.white)))
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setStyle(bigPictureStyle)
                .setWhen(getTimeMilliSec(timeStamp, mContext))
                .setSmallIcon(mContext.getResources().obtainTypedArray(R.array.app_logo_id)
                        .getResourceId(0, R.mipmap.ic_launcher))
                .setColor(ContextCompat.getColor(mContext, mContext.getResources().obtainTypedArray(R.array.app_logo_color).getResourceId(0, R.color.white)))
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_MAX);

        Notification notification = builder.build();
        // NOTIFICATION_ID_BIG_IMAGE is assigned together with NOTIFICATION_ID in
        // showNotificationMessage, so the fixed Layout Update id applies here too.
        notificationManager.notify(Config.NOTIFICATION_ID_BIG_IMAGE, notification);
    }

    /**
     * Parses timeStamp with the pattern saved under TIME_FORMAT and returns epoch milliseconds; on
     * a ParseException it logs the trace and returns 0L, which setWhen then receives as the time.
     */
    public static long getTimeMilliSec(String timeStamp, Context mContext) {

        myPreference = MySharedPreference.getInstance(mContext);
        SimpleDateFormat format = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"));
        try {
            Date date = format.parse(timeStamp);
            if(date != null) {
                return date.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Returns null when connecting or reading throws an IOException; decodeStream also yields null
     * for data it cannot decode. The stream is closed by try-with-resources before finally
     * disconnects the connection.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                return myBitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Plays the default notification ringtone once; any exception is caught and only logged.
     */
    public void playNotificationSound() {
        try {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
