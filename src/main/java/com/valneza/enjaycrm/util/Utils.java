package com.valneza.enjaycrm.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.iconics.IconicsDrawable;
import com.valneza.enjaycrm.Actions.EmailComposeActivity;
import com.valneza.enjaycrm.Actions.SMSComposeActivity;
import com.valneza.enjaycrm.Actions.WhatsAppComposeActivity;
import com.valneza.enjaycrm.activity.DynamicList.FieldsList;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.create.CampaignCreateActivity;
import com.valneza.enjaycrm.activity.create.DynamicCreateActivity;
import com.valneza.enjaycrm.activity.details.CallDetailActivity;
import com.valneza.enjaycrm.activity.details.CampaignDetailActivity;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.activity.details.EmailDetailActivity;
import com.valneza.enjaycrm.activity.others.LoginActivity;
import com.valneza.enjaycrm.activity.settings.SyncSettingActivity;
import com.valneza.enjaycrm.activity.settings.WhatsAppSettingActivity;
import com.valneza.enjaycrm.adapter.ColorPickerAdapter;
import com.valneza.enjaycrm.adapter.CommentTypeFieldAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.model.CallogsList;
import com.valneza.enjaycrm.model.ColorPickerModel;
import com.valneza.enjaycrm.quotation.QuotationMainActivity;
import com.valneza.enjaycrm.scopeStorage.AndroidDataStorage;
import com.valneza.enjaycrm.services.DBService;
import com.valneza.enjaycrm.services.SaveEmail;
import com.valneza.enjaycrm.singleton.AskPermission;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.singleton.TagModuleConcept;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.sqlitedb.DBEmailList;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.webservices.CallingAPIServices;
import com.valneza.enjaycrm.webservices.DeleteRecord;
import com.valneza.enjaycrm.webservices.NoteAttachment;
import com.valneza.enjaycrm.webservices.SaveUserDetails;
import com.valneza.enjaycrm.webservices.SetEntry;
import com.valneza.enjaycrm.webservices.SetRelationship;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers that the screens, adapters, services and web-service classes of the app call.
 * Every member is written from what its callers pass in and do with the result: dialogs and snackbars, error and session handling,
 * theme look-ups, date and time conversion, masking of numbers and addresses, look-ups in the
 * field definitions and option lists, multi-field parsing, the quick actions on records (call,
 * SMS, WhatsApp, e-mail, edit, share, delete, unlink), date and time pickers, background sync and
 * device checks. Utility holds the older helpers; both read the same preferences and tables.
 */
public class Utils {

    // ========================================================================== //
    // Callback types used by the screens
    // ========================================================================== //

    /**
     * Buttons of the "enter your mobile number" dialog of EnterNumberForCallSMSLog. ClickOnYes gets
     * the number typed and the EditText it was typed in.
     */
    public interface Alertdialog_Click {
        void ClickOnYes(String number, EditText editText);

        void ClickOnNo();
    }

    /**
     * Result of saveUserDetails: OnSaveEvent on a saved number, OnErrorEvent with the text to show
     * otherwise.
     */
    public interface NumberSaveOnProfile {
        void OnSaveEvent(String message);

        void OnErrorEvent(String message);
    }

    /**
     * The address picked in SelectEmailPOP, as the raw (unmasked) address.
     */
    public interface ReturnSelectedEmail {
        void selectedEmail(String email);
    }

    /**
     * Told by getCurrentTimeForSyncShow each time a sync time is stored; registered through
     * SyncDateTimeChangeInterface.
     */
    public interface GetLatestDateTimeSync {
        void getSyncDateTimeChange(String Key, String timeChange);
    }

    /**
     * true when the server call of deleteRecord, RemoveRelationship or Attendance succeeded.
     */
    public interface ActionResult {
        void onResult(boolean success);
    }

    /**
     * The status of the last WhatsApp message sent through sendWhatsappMsg ("Sent" once the record
     * was updated).
     */
    public interface WhatsappMsgStatus {
        void onStatus(String status);
    }

    /**
     * Result of the comment dialog of CommentTypeFieldMethod. The four values depend on the screen
     * that opened it: the new comment text, the comment list as JSON text, the time of the comment
     * (UTC, yyyy-MM-dd HH:mm:ss) and the id of the user who wrote it.
     */
    public interface CommentTypeField {
        void onCommentAdded(String comment, String commentList, String dateTime, String userId);
    }

    private static GetLatestDateTimeSync getLatestDateTimeSync;
    private static WhatsappMsgStatus whatsappMsgStatus;
    private static Utils sInstance;

    /**
     * Instance used for shareLink. One instance is kept for the process; the context is only used
     * for the call at hand.
     */
    public static Utils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Utils();
        }
        return sInstance;
    }

    // ========================================================================== //
    // Dialogs, snackbars and notifications
    // ========================================================================== //

    /**
     * One-button message dialog. msgActionType is MESSAGE_ERROR_TYPE, MESSAGE_WARNING_TYPE,
     * MESSAGE_SUCCESS_TYPE or MESSAGE_INFO_TYPE; an empty type is shown as a warning.
     */
    public static void showAlertDialog(Context context, String title, String content, String msgActionType) {
        if (context == null)
            return;
        if (msgActionType == null || msgActionType.isEmpty())
            msgActionType = "MESSAGE_WARNING_TYPE";
        if (title == null || title.trim().isEmpty()) {
            switch (msgActionType) {
                case "MESSAGE_ERROR_TYPE":
                    title = context.getResources().getString(R.string.error);
                    break;
                case "MESSAGE_SUCCESS_TYPE":
                    title = "Success";
                    break;
                default:
                    title = context.getResources().getString(R.string.warning);
                    break;
            }
        }
        AlertDialogCustom.showAlertDialog(context, title, content, context.getResources().getString(R.string.ok), msgActionType, false, () -> {
        });
    }

    /**
     * Long snackbar on the given view.
     */
    public static void Call_Snackbar(Activity activity, View view, String message) {
        if (activity == null || activity.isFinishing())
            return;
        View anchor = view != null ? view : activity.findViewById(android.R.id.content);
        if (anchor != null)
            Snackbar.make(anchor, message == null ? "" : message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Long snackbar on the activity's content view.
     */
    public static void CallSnakbar(Activity activity, String message) {
        Call_Snackbar(activity, activity.findViewById(android.R.id.content), message);
    }

    /**
     * Coloured snackbar with one action. The action text picks what it does: optimize_now opens
     * the battery optimisation settings, sync_users starts the background user sync. With
     * isShort false the snackbar stays until its action is used or it is swiped away.
     */
    public static void CallSnakbarForOptimization(Activity activity, View view, String message, String actionText,
                                                  int backgroundColor, int textColor, int actionTextColor, boolean isShort) {
        if (activity == null || activity.isFinishing() || view == null)
            return;
        Snackbar snackbar = Snackbar.make(view, message, isShort ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(actionText, v -> {
            if (actionText.equals(activity.getString(R.string.sync_users))) {
                SyncDataInBackgroundServices(activity, "BACKGROUND_USER_SYNC", "show");
            } else if (actionText.equals(activity.getString(R.string.optimize_now))) {
                try {
                    Intent intent = new Intent();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    } else {
                        intent.setAction(Settings.ACTION_SETTINGS);
                    }
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            snackbar.dismiss();
        });
        snackbar.setActionTextColor(actionTextColor);
        View snackView = snackbar.getView();
        snackView.setBackgroundColor(backgroundColor);
        TextView textView = snackView.findViewById(com.google.android.material.R.id.snackbar_text);
        if (textView != null) {
            textView.setTextColor(textColor);
            textView.setMaxLines(4);
        }
        snackbar.show();
    }

    /**
     * Asks the user to switch GPS on; Settings opens the location settings.
     */
    public static void showSettingsAlert(Activity activity) {
        if (activity == null || activity.isFinishing())
            return;
        AlertDialogCustom.showWarningDialog(activity, "Settings", activity.getString(R.string.cancel), "GPS is not enabled",
                "GPS is not enabled. Do you want to go to the settings menu?", false, new AlertDialogCustom.VolleyResponseListener() {
                    @Override
                    public void positiveClickListener() {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }

                    @Override
                    public void negativeClickListener() {
                    }
                });
    }

    /**
     * Puts an indeterminate spinner into the refresh menu item and hides it until a load starts.
     */
    public static void refreshProgressBarFunction(MenuItem menuItem, Activity activity) {
        if (menuItem == null || activity == null)
            return;
        ProgressBar progressBar = new ProgressBar(activity);
        int size = Utility.convertDpToPixel(24);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(0, 0, Utility.convertDpToPixel(16), 0);
        progressBar.setLayoutParams(params);
        progressBar.setIndeterminate(true);
        menuItem.setActionView(progressBar);
        menuItem.setVisible(false);
    }

    /**
     * Shows the refresh spinner while a list loads and hides it afterwards.
     */
    public static void showHideMenuRefreshProgressBar(MenuItem menuItem, Activity activity, boolean show) {
        if (menuItem == null || activity == null || activity.isFinishing())
            return;
        activity.runOnUiThread(() -> menuItem.setVisible(show));
    }

    /**
     * Posts a "sync completed" notification on a channel named channelName. Tapping it opens the
     * sync settings screen.
     */
    public static void Called_Success_Notification(String channelName, String title, String message, Context context) {
        if (context == null)
            return;
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null)
                return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelName) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_DEFAULT));
            }
            Intent intent = new Intent(context, SyncSettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, channelName.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelName)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            manager.notify(channelName.hashCode(), builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ========================================================================== //
    // Error handling
    // ========================================================================== //

    /**
     * Shows a failed request's message (a toast outside an activity). An authentication failure is
     * not shown but ends the session (ErrorHandle_Authenticated), except on the login screen itself.
     */
    public static void ErrorHandling(Context context, String message) {
        if (context == null)
            return;
        if (message == null || message.isEmpty())
            message = context.getResources().getString(R.string.generic_error);
        if (message.equals(context.getResources().getString(R.string.auth_failed)) && !(context instanceof LoginActivity)) {
            ErrorHandle_Authenticated(message, context);
            return;
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            ToastMsgCustom.ShowErrorMsg(context, message);
            return;
        }
        AlertDialogCustom.dismissDialog(context);
        showAlertDialog(context, context.getResources().getString(R.string.error), message, "MESSAGE_ERROR_TYPE");
    }

    /**
     * When message is the authentication-failure text (HTTP 401/403), the session is over: the
     * token is removed, the login screen is flagged to show "Invalid Session" and LoginActivity is
     * started as a new task. Any other message is left to the caller. Returns true when the
     * session was ended.
     */
    public static boolean ErrorHandle_Authenticated(String message, Context context) {
        if (context == null || message == null)
            return false;
        if (!message.equals(context.getResources().getString(R.string.auth_failed)))
            return false;

        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        // Several requests can fail at once; only the first one leads to the login screen.
        boolean alreadyHandled = myPreference.getBooleanData("SESSION_INVALID");
        myPreference.removeSharedPreference("LOGIN_TOKEN");
        myPreference.saveBooleanData("IS_LOGGED_IN", false);
        myPreference.saveBooleanData("MainActivity rich first time", false);
        if (alreadyHandled || context instanceof LoginActivity)
            return true;
        myPreference.saveBooleanData("SESSION_INVALID", true);

        if (context instanceof Activity)
            AlertDialogCustom.dismissDialog(context);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity)
            ((Activity) context).finish();
        return true;
    }

    // ========================================================================== //
    // Views and theme
    // ========================================================================== //

    /**
     * Resource id of the colour the current theme gives attrName ("colorPrimary", "colorAccent"),
     * for colorRes and ContextCompat.getColor. A theme that sets the attribute to a literal colour
     * has no resource id; the stored primary theme colour is returned then.
     */
    public static int getAttr(Context context, String attrName) {
        int attrId;
        switch (attrName) {
            case "colorPrimary":
                attrId = R.attr.colorPrimary;
                break;
            case "colorAccent":
                attrId = R.attr.colorAccent;
                break;
            case "colorPrimaryDark":
                attrId = R.attr.colorPrimaryDark;
                break;
            default:
                attrId = context.getResources().getIdentifier(attrName, "attr", context.getPackageName());
                break;
        }
        TypedValue typedValue = new TypedValue();
        if (attrId != 0 && context.getTheme().resolveAttribute(attrId, typedValue, true) && typedValue.resourceId != 0) {
            return typedValue.resourceId;
        }
        return MySharedPreference.getInstance(context).getDataInt("THEME_COLOR_PRIMARY");
    }

    /**
     * Simple class name of a view class, e.g. "LinearLayout" or "AppCompatEditText"; the screens
     * tell their generated views apart by it.
     */
    public static String getClassName(Class<?> viewClass) {
        if (viewClass == null)
            return "";
        return viewClass.getSimpleName();
    }

    /**
     * Gives an icon-only view its description: read out by accessibility services and shown as a
     * tooltip on long press.
     */
    public static void SetTextToView(Context context, View view, String text) {
        if (view == null)
            return;
        view.setContentDescription(text);
        TooltipCompat.setTooltipText(view, text);
    }

    /**
     * Makes the text of a header view selectable for copying. The context is not needed.
     */
    public static void setTextIsSelectable(TextView textView, boolean selectable, Context context) {
        if (textView == null)
            return;
        textView.setTextIsSelectable(selectable);
        if (selectable)
            textView.setFocusable(true);
    }

    /**
     * A mutated copy of the drawable, tinted with color and with its intrinsic bounds set, so it
     * can go straight into setCompoundDrawables.
     */
    public static Drawable setDrawableColor(Context context, int drawableRes, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null)
            return null;
        drawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(drawable, color);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * Sets a ListView inside a scrolling parent to the full height of its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth() > 0 ? listView.getWidth() : 0,
                listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            view = adapter.getView(i, view, listView);
            if (i == 0 && view.getLayoutParams() == null)
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(width, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Same as setListViewHeightBasedOnChildren, and also counts the list's padding. Returns false
     * when the list has no adapter.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return false;
        int totalItemsHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalItemsHeight += item.getMeasuredHeight();
        }
        int totalDividersHeight = listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalItemsHeight + totalDividersHeight + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
        return true;
    }

    /**
     * Width of the display in pixels.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Makes a PopupMenu show its item icons.
     */
    @SuppressLint("RestrictedApi")
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Menu menu = popupMenu.getMenu();
            if (menu instanceof MenuBuilder) {
                ((MenuBuilder) menu).setOptionalIconsVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws count on the badge layer (R.id.ic_badge) of a layer-list menu icon; 0 hides the badge.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {
        if (context == null || icon == null)
            return;
        BadgeDrawable badge;
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
        icon.invalidateSelf();
    }

    /**
     * Red circle with a number, drawn in the top right corner of its bounds.
     */
    private static class BadgeDrawable extends Drawable {
        private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect textRect = new Rect();
        private String count = "";
        private boolean willDraw = false;

        BadgeDrawable(Context context) {
            badgePaint.setColor(Color.RED);
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));
        }

        void setCount(int number) {
            count = number > 99 ? "99+" : String.valueOf(number);
            willDraw = number > 0;
            invalidateSelf();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (!willDraw)
                return;
            Rect bounds = getBounds();
            float width = bounds.right - bounds.left;
            float height = bounds.bottom - bounds.top;
            float radius = ((Math.max(width, height) / 2)) / 2;
            float centerX = (width - radius - 1) + 5;
            float centerY = radius - 5;
            canvas.drawCircle(centerX, centerY, radius + 5.5f, badgePaint);
            textPaint.getTextBounds(count, 0, count.length(), textRect);
            float textHeight = textRect.bottom - textRect.top;
            float textY = centerY + (textHeight / 2f);
            canvas.drawText(count, centerX, textY, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }
    }

    /**
     * Disables the view for a second so a double tap does not run its action twice.
     */
    public static void avoidDoubleClicks(final View view) {
        final long delay = 1000;
        if (!view.isClickable())
            return;
        view.setClickable(false);
        view.postDelayed(() -> view.setClickable(true), delay);
    }

    /**
     * Shows the initials of text in a round badge whose colour is picked from the text, so the
     * same name always gets the same colour. With isSmall the badge text is smaller (list rows).
     */
    public static void SetBackgroundColorOnInitials(Context context, TextView textView, String text, boolean isSmall) {
        if (textView == null)
            return;
        text = text == null ? "" : FromHtml.getText(text);
        textView.setText(getInitials(text, context));
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        if (isSmall)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(GetInitialsColor(text));
        textView.setBackground(background);
    }

    /**
     * Detail-screen form of SetBackgroundColorOnInitials.
     */
    public static void SetBackgroundOnInitials(Context context, TextView textView, String text) {
        SetBackgroundColorOnInitials(context, textView, text, false);
    }

    private static final String[] INITIALS_COLORS = {"#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5",
            "#2196F3", "#009688", "#4CAF50", "#FF9800", "#795548", "#607D8B", "#00ACC1"};

    private static int GetInitialsColor(String text) {
        if (text == null || text.trim().isEmpty())
            return Color.parseColor(INITIALS_COLORS[0]);
        int index = Math.abs(text.trim().toUpperCase(Locale.ROOT).hashCode()) % INITIALS_COLORS.length;
        return Color.parseColor(INITIALS_COLORS[index]);
    }

    /**
     * Up to two capital letters: the first letters of the first two words ("Week Off" gives "WO",
     * "Present" gives "P").
     */
    public static String getInitials(String text, Context context) {
        if (text == null)
            return "";
        String[] words = text.trim().replace("_", " ").split("\\s+");
        StringBuilder initials = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty() && Character.isLetterOrDigit(word.charAt(0))) {
                initials.append(Character.toUpperCase(word.charAt(0)));
            }
            if (initials.length() == 2)
                break;
        }
        return initials.toString();
    }

    /**
     * Colour for an attendance status key, as "#RRGGBB" for a font tag.
     */
    public static String getAttendanceViewColor(String attendanceStatus) {
        if (attendanceStatus == null)
            return "#000000";
        switch (attendanceStatus.trim().toLowerCase(Locale.ROOT)) {
            case "present":
                return "#4CAF50";
            case "absent":
                return "#F44336";
            case "week_off":
            case "weekoff":
                return "#9E9E9E";
            case "ho":
            case "holiday":
                return "#00ACC1";
            case "leave":
                return "#FF9800";
            case "half_day":
            case "halfday":
                return "#FFC107";
            case "late":
                return "#795548";
            default:
                return "#000000";
        }
    }

    /**
     * Colour value of a colour text: "#RRGGBB"/"#AARRGGBB", a colour name, or a colour int written
     * as a decimal number (as ScoreCard screens pass it on). Anything else is black.
     */
    public static int GetColorValue(String color) {
        if (color == null)
            return Color.BLACK;
        color = color.trim();
        if (color.isEmpty())
            return Color.BLACK;
        try {
            if (color.startsWith("#"))
                return Color.parseColor(color);
            if (color.matches("-?\\d+"))
                return (int) Long.parseLong(color);
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    /**
     * FontAwesome icon name for a module.
     */
    private static String GetModuleIconName(String moduleName) {
        if (moduleName == null)
            moduleName = "";
        switch (moduleName) {
            case "Account":
                return "faw_building";
            case "Contact":
                return "faw_user";
            case "Lead":
                return "faw_user_plus";
            case "Opportunity":
                return "faw_handshake_o";
            case "Call":
                return "faw_phone";
            case "Message":
                return "faw_comment";
            case "Task":
                return "faw_tasks";
            case "Meeting":
                return "faw_users";
            case "Ticket":
                return "faw_ticket";
            case "Email":
                return "faw_envelope";
            case "Note":
                return "faw_sticky_note";
            case "Quotation":
                return "faw_file_text";
            case "Product":
            case "ProductMaster":
                return "faw_cube";
            case "Campaign":
                return "faw_bullhorn";
            case "Whatsapp":
                return "faw_whatsapp";
            case "Tag":
                return "faw_tag";
            case "Attendance":
                return "faw_calendar_check_o";
            case "Document":
                return "faw_file";
            case "Team":
                return "faw_users";
            case "User":
                return "faw_user_circle";
            case "Project":
            case "ProjectTask":
                return "faw_briefcase";
            case "CheckList":
                return "faw_check_square_o";
            default:
                return "faw_th_large";
        }
    }

    /**
     * Icon text of a module for an IconicsTextView, e.g. "{faw_user}".
     */
    public static String setStringIcons(String moduleName) {
        return "{" + GetModuleIconName(moduleName) + "}";
    }

    /**
     * Module icon as a drawable of sizeDp, coloured with the colour resource colorRes.
     */
    public static IconicsDrawable setFontAwesomeIcons(String moduleName, int colorRes, Context context, int sizeDp) {
        return new IconicsDrawable(context).icon(GetModuleIconName(moduleName)).colorRes(colorRes).sizeDp(sizeDp);
    }

    /**
     * Shows the first part of a long text with a "Read More" link; the link expands it, and a
     * "Read Less" link folds it again. Addresses and phone numbers in the text stay linked.
     */
    public static void addReadMore(Activity activity, String text, TextView textView) {
        if (activity == null || textView == null || text == null)
            return;
        final int limit = Constant.KEY_READ_MORE_READ_LESS;
        String plain = FromHtml.getText(text);
        if (plain.length() <= limit) {
            textView.setText(plain);
            return;
        }
        showWithLink(activity, textView, plain.substring(0, limit) + "... ", "Read More", () -> addReadLess(activity, text, textView));
    }

    private static void addReadLess(Activity activity, String text, TextView textView) {
        showWithLink(activity, textView, FromHtml.getText(text) + " ", "Read Less", () -> addReadMore(activity, text, textView));
    }

    /** Shows body followed by a link in the theme's primary colour that runs onClick. */
    private static void showWithLink(Activity activity, TextView textView, String body, String link, Runnable onClick) {
        SpannableStringBuilder shown = new SpannableStringBuilder(body).append(link);
        shown.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onClick.run();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(activity, getAttr(activity, "colorPrimary")));
            }
        }, body.length(), shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(shown, TextView.BufferType.SPANNABLE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Links a comment: web addresses open the browser, e-mail addresses open the composer for the
     * record (module_name, record_id) and phone numbers dial through ClickToDialPhone with the
     * record attached.
     */
    public static Spannable LinkifyOnComment(Activity activity, Spannable spannable, String comment, String module_name, String record_id, String record_name) {
        if (spannable == null || comment == null)
            return spannable;
        Matcher webMatcher = Patterns.WEB_URL.matcher(comment);
        while (webMatcher.find()) {
            final String url = webMatcher.group();
            if (Patterns.EMAIL_ADDRESS.matcher(url).matches() || url.contains("@"))
                continue;
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    String link = url.startsWith("http") ? url : "http://" + url;
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, webMatcher.start(), webMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        Matcher emailMatcher = Patterns.EMAIL_ADDRESS.matcher(comment);
        while (emailMatcher.find()) {
            final String email = emailMatcher.group();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (MySharedPreference.getInstance(activity).getBooleanData("ISEMPTY")) {
                        Intent intent = new Intent(activity, EmailComposeActivity.class);
                        intent.putExtra("to_email", email);
                        intent.putExtra("module_name", module_name);
                        intent.putExtra("parent_id", record_id);
                        intent.putExtra("field_text", record_name);
                        intent.putExtra("Type", "CREATE_RECORD");
                        activity.startActivity(intent);
                    } else {
                        SendMailUsingGmailAPP(activity, email, "", "", "", "");
                    }
                }
            }, emailMatcher.start(), emailMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        Matcher phoneMatcher = Pattern.compile("\\+?\\d[\\d\\- ]{8,}\\d").matcher(comment);
        while (phoneMatcher.find()) {
            final String phone = phoneMatcher.group().trim();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    ClickToDialPhone(activity, phone, phone, module_name, record_id);
                }
            }, phoneMatcher.start(), phoneMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Fills recyclerView with the colour swatches of the rich-text editor. The colour last picked
     * under key ("textcolor", "textBackgroundColor") is ticked; a pick is stored under key and
     * passed to the callback.
     */
    public static void ColorPickerpop(String key, CardView cardView, RecyclerView recyclerView, Activity activity, ColorPickerAdapter.OnRecyclerItemClick onColorPicked) {
        if (activity == null || recyclerView == null)
            return;
        int picked = MySharedPreference.getInstance(activity).getDataInt(key);
        List<ColorPickerModel> colors = new ArrayList<>();
        for (String code : PICKER_COLORS) {
            int color = Color.parseColor(code);
            colors.add(new ColorPickerModel(color, picked == color ? "true" : "false"));
        }
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 6));
        recyclerView.setAdapter(new ColorPickerAdapter(activity, colors, key, onColorPicked));
        if (cardView != null)
            cardView.setVisibility(View.VISIBLE);
    }

    private static final String[] PICKER_COLORS = {"#000000", "#FFFFFF", "#9E9E9E", "#F44336", "#E91E63", "#9C27B0",
            "#673AB7", "#3F51B5", "#2196F3", "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39",
            "#FFEB3B", "#FFC107", "#FF9800", "#FF5722", "#795548", "#607D8B"};

    /**
     * Shows (true) or hides the Intercom launcher while a screen is open.
     */
    public static void intercomObjectVisibility(boolean visible, Context context) {
        try {
            Intercom.client().setLauncherVisibility(visible ? Intercom.VISIBLE : Intercom.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ========================================================================== //
    // Dates and times
    // ========================================================================== //

    /**
     * Seconds as "HH:mm:ss", e.g. 65 gives "00:01:05" (the call duration the server stores).
     * Negative input counts as 0.
     */
    public static String secToTime(int totalSeconds) {
        if (totalSeconds < 0)
            totalSeconds = 0;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Seconds as a short duration for the call lists: "1:05" below an hour, "1:01:05" from an
     * hour on.
     */
    public static String mFormatTime(int totalSeconds) {
        if (totalSeconds < 0)
            totalSeconds = 0;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * End of a call: startDate ("yyyy-MM-dd HH:mm:ss") plus duration ("HH:mm:ss" as secToTime
     * gives it), in the same pattern. An unreadable start is returned unchanged.
     */
    public static String getEndDate(Context context, String startDate, String duration) {
        if (startDate == null || startDate.isEmpty())
            return "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date start = format.parse(startDate);
            if (start == null)
                return startDate;
            long seconds = 0;
            if (duration != null && !duration.isEmpty()) {
                String[] parts = duration.trim().split(":");
                for (String part : parts) {
                    seconds = seconds * 60 + Long.parseLong(part.trim());
                }
            }
            return format.format(new Date(start.getTime() + seconds * 1000L));
        } catch (Exception e) {
            e.printStackTrace();
            return startDate;
        }
    }

    /**
     * Stores the current time under key (the "Last Sync" times of the sync screen, "602" for the
     * daily user-details save) and tells the registered GetLatestDateTimeSync. The time is local
     * "yyyy-MM-dd HH:mm:ss"; CALLLOGGED_SYNC_TIME is read back with the user's date and time
     * format and is stored in that format.
     */
    public static String getCurrentTimeForSyncShow(String key, Context context) {
        if (context == null)
            return "";
        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        String time;
        if ("CALLLOGGED_SYNC_TIME".equals(key) && !myPreference.getData("DATE_FORMAT").isEmpty() && !myPreference.getData("TIME_FORMAT").isEmpty()) {
            time = new SimpleDateFormat(myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT"), Locale.getDefault()).format(new Date());
        } else {
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        }
        myPreference.saveData(key, time);
        if (getLatestDateTimeSync != null) {
            final GetLatestDateTimeSync listener = getLatestDateTimeSync;
            final String finalTime = time;
            new Handler(Looper.getMainLooper()).post(() -> listener.getSyncDateTimeChange(key, finalTime));
        }
        return time;
    }

    /**
     * Registers the screen that shows the sync times; getCurrentTimeForSyncShow reports to it.
     */
    public static void SyncDateTimeChangeInterface(GetLatestDateTimeSync listener) {
        getLatestDateTimeSync = listener;
    }

    /**
     * Key of the date filter whose title is shown (the reverse of CurrentFilterPeriod.getDate),
     * e.g. "Last 7 Days" gives "DATE_LAST_7_DAYS". An unknown title gives DATE_TODAY.
     */
    public static String GetPreviousDate(String title, String dashboardType) {
        if (title == null)
            return "DATE_TODAY";
        switch (title) {
            case "Tomorrow":
                return "DATE_TOMORROW";
            case "Yesterday":
                return "DATE_YESTERDAY";
            case "Last 7 Days":
                return "DATE_LAST_7_DAYS";
            case "This Week":
                return "DATE_THIS_WEEK";
            case "Last Week":
                return "DATE_LAST_WEEK";
            case "Next Week":
                return "DATE_NEXT_WEEK";
            case "Next 7 Days":
                return "DATE_NEXT_7_DAYS";
            case "This Month":
                return "DATE_THIS_MONTH";
            case "Last Month":
                return "DATE_LAST_MONTH";
            case "Next Month":
                return "DATE_NEXT_MONTH";
            case "This Year":
                return "DATE_THIS_YEAR";
            case "Last Year":
                return "DATE_LAST_YEAR";
            case "Next Year":
                return "DATE_NEXT_YEAR";
            case "Last 30 Days":
                return "DATE_LAST_30_DAYS";
            case "Next 30 Days":
                return "DATE_NEXT_30_DAYS";
            case "This Quarter":
                return "DATE_THIS_QUARTER";
            case "Last Quarter":
                return "DATE_LAST_QUARTER";
            case "Next Quarter":
                return "DATE_NEXT_QUARTER";
            case "Next Financial Year":
                return "DATE_NEXT_FINANCIAL_YEAR";
            case "Previous Financial Year":
                return "DATE_PREVIOUS_FINANCIAL_YEAR";
            case "This Financial Year":
                return "DATE_CURRENT_FINANCIAL_YEAR";
            case "Custom":
                return "DATE_CUSTOM";
            case "Today":
            default:
                return "DATE_TODAY";
        }
    }

    /**
     * How long ago a UTC "yyyy-MM-dd HH:mm:ss" time was, e.g. "5 minutes ago". Text that is not
     * such a time is returned as it is.
     */
    public static String GetRelativeTimeSpanToString(String utcDateTime, Context context) {
        if (utcDateTime == null || utcDateTime.isEmpty())
            return "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = format.parse(utcDateTime);
            if (date == null)
                return utcDateTime;
            return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (ParseException e) {
            return utcDateTime;
        }
    }

    /**
     * Dashboard selection code (preference GET_ALL) as the server names it.
     */
    public static String GetDashboardType(int getAll) {
        switch (getAll) {
            case 1:
                return "my-team-dashboard";
            case 2:
                return "selected-user-dashboard";
            case 3:
                return "selected-teams-dashboard";
            default:
                return "my-dashboard";
        }
    }

    /**
     * Splits a date ("yyyy-MM-dd", or the user's date format) into the year, zero-based month and
     * day a DatePickerDialog takes. With type "time" the value is read as "HH:mm:ss" and getYear,
     * getMonth, getDay give hour, minute and second. Unreadable text gives today (or now).
     */
    public static class String_DateConvertInt {
        private int year, month, day;

        public String_DateConvertInt(Context context, String value, String type) {
            Calendar calendar = Calendar.getInstance();
            boolean isTime = "time".equals(type);
            if (value != null && !value.trim().isEmpty()) {
                String[] patterns;
                if (isTime) {
                    patterns = new String[]{"HH:mm:ss", "HH:mm"};
                } else {
                    patterns = new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", MySharedPreference.getInstance(context).getData("DATE_FORMAT")};
                }
                for (String pattern : patterns) {
                    if (pattern == null || pattern.isEmpty())
                        continue;
                    try {
                        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                        format.setLenient(false);
                        Date date = format.parse(value.trim());
                        if (date != null) {
                            calendar.setTime(date);
                            break;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            if (isTime) {
                year = calendar.get(Calendar.HOUR_OF_DAY);
                month = calendar.get(Calendar.MINUTE);
                day = calendar.get(Calendar.SECOND);
            } else {
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            }
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }
    }

    /**
     * Whole days from a field definition limit ("back_date", "max_date"), or -1 when the text is
     * not a number of days.
     */
    private static int DaysLimit(String value) {
        if (value == null)
            return -1;
        value = value.trim();
        if (!value.matches("\\d{1,5}"))
            return -1;
        return Integer.parseInt(value);
    }

    /**
     * Date picker for a form field. The picked date is written into dateEditText in the user's
     * date format (DATE_FORMAT). For a "datetime" field with its own, still empty time box, the
     * current time is filled into timeEditText as well; one box for both keeps the time it holds
     * (user's date-time format) with the picked date. backDate and maxDate, when they are
     * numbers, are how many days before and after today may be picked.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private final Activity activity;
        private final EditText dateEditText, timeEditText;
        private final LinearLayout layout;
        private final String fieldName, moduleName, viewType, backDate, maxDate, maxDateRange;

        public SelectDateFragment(Activity activity, EditText dateEditText, EditText timeEditText, LinearLayout layout,
                                  String fieldName, String moduleName, String viewType, String backDate, String maxDate, String maxDateRange) {
            this.activity = activity;
            this.dateEditText = dateEditText;
            this.timeEditText = timeEditText;
            this.layout = layout;
            this.fieldName = fieldName;
            this.moduleName = moduleName;
            this.viewType = viewType;
            this.backDate = backDate;
            this.maxDate = maxDate;
            this.maxDateRange = maxDateRange;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            MySharedPreference myPreference = MySharedPreference.getInstance(activity);
            Calendar calendar = Calendar.getInstance();
            String shown = dateEditText.getText().toString().trim();
            if (!shown.isEmpty()) {
                try {
                    Date date = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.getDefault()).parse(shown);
                    if (date != null)
                        calendar.setTime(date);
                } catch (Exception ignored) {
                }
            }
            DatePickerDialog dialog = new DatePickerDialog(activity, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            int back = DaysLimit(backDate);
            if (back >= 0) {
                Calendar min = Calendar.getInstance();
                min.add(Calendar.DATE, -back);
                min.set(Calendar.HOUR_OF_DAY, 0);
                min.set(Calendar.MINUTE, 0);
                min.set(Calendar.SECOND, 0);
                dialog.getDatePicker().setMinDate(min.getTimeInMillis());
            }
            int ahead = DaysLimit(maxDate);
            if (ahead >= 0) {
                Calendar max = Calendar.getInstance();
                max.add(Calendar.DATE, ahead);
                dialog.getDatePicker().setMaxDate(max.getTimeInMillis());
            }
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            MySharedPreference myPreference = MySharedPreference.getInstance(activity);
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, dayOfMonth);
            String pattern = myPreference.getData("DATE_FORMAT").isEmpty() ? "yyyy-MM-dd" : myPreference.getData("DATE_FORMAT");
            if ("datetime".equals(viewType) && timeEditText == dateEditText) {
                try {
                    String dateTime = pattern + " " + myPreference.getData("TIME_FORMAT");
                    pattern = dateTime;
                    Calendar held = Calendar.getInstance();
                    held.setTime(new SimpleDateFormat(dateTime, Locale.getDefault()).parse(dateEditText.getText().toString().trim()));
                    calendar.set(year, month, dayOfMonth, held.get(Calendar.HOUR_OF_DAY), held.get(Calendar.MINUTE), held.get(Calendar.SECOND));
                } catch (Exception ignored) {
                }
            }
            dateEditText.setText(new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime()));
            dateEditText.setError(null);
            if ("datetime".equals(viewType) && timeEditText != null && timeEditText != dateEditText
                    && timeEditText.getText().toString().trim().isEmpty()) {
                String timePattern = myPreference.getData("TIME_FORMAT").isEmpty() ? "HH:mm" : myPreference.getData("TIME_FORMAT");
                timeEditText.setText(new SimpleDateFormat(timePattern, Locale.getDefault()).format(new Date()));
            }
        }
    }

    /**
     * Date picker of the convert-lead form (date and time fields of one date-time row). Works as
     * SelectDateFragment for a "datetime" field without day limits.
     */
    public static class SelectDate extends SelectDateFragment {
        public SelectDate(Activity activity, EditText dateEditText, EditText timeEditText, LinearLayout layout, String fieldName,
                          String viewType, String relateModule, String refModule, String recordId) {
            super(activity, dateEditText, timeEditText, layout, fieldName, relateModule, "datetime", "", "", "");
        }
    }

    /**
     * Time picker for a form field; the picked time is written into timeEditText in the user's
     * time format (TIME_FORMAT). The limit arguments of the date picker are accepted and not
     * used, since a time has no day.
     */
    public static class SelectTimeFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        private final Activity activity;
        private final EditText timeEditText;
        private final LinearLayout layout;
        private final String fieldName;

        public SelectTimeFragment(Activity activity, EditText timeEditText, LinearLayout layout, String fieldName,
                                  String backDate, String maxDate, String maxDateRange) {
            this.activity = activity;
            this.timeEditText = timeEditText;
            this.layout = layout;
            this.fieldName = fieldName;
        }

        private String TimePattern() {
            String pattern = MySharedPreference.getInstance(activity).getData("TIME_FORMAT");
            return pattern.isEmpty() ? "HH:mm" : pattern;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = Calendar.getInstance();
            String shown = timeEditText.getText().toString().trim();
            if (!shown.isEmpty()) {
                try {
                    Date date = new SimpleDateFormat(TimePattern(), Locale.getDefault()).parse(shown);
                    if (date != null) {
                        Calendar parsed = Calendar.getInstance();
                        parsed.setTime(date);
                        calendar.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
                        calendar.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
                    }
                } catch (Exception ignored) {
                }
            }
            String pattern = TimePattern();
            boolean is24Hour = !pattern.contains("a");
            return new TimePickerDialog(activity, this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), is24Hour);
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            timeEditText.setText(new SimpleDateFormat(TimePattern(), Locale.getDefault()).format(calendar.getTime()));
            timeEditText.setError(null);
        }
    }

    // ========================================================================== //
    // Numbers, text and lists
    // ========================================================================== //

    /**
     * An amount with grouping and two decimals, e.g. 1234.5 gives "1,234.50".
     */
    public static String StringConversion(double value) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        format.setGroupingUsed(true);
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format.format(value);
    }

    /**
     * true when the text is a plain decimal number ("12", "-3.5", " 4.00 ").
     */
    public static boolean isNumeric(String text) {
        if (text == null)
            return false;
        return text.trim().matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * "1"/"true" (any case) gives true; everything else, null included, false.
     */
    public static boolean IntToBoolean(String value) {
        if (value == null)
            return false;
        value = value.trim();
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    /**
     * Symbol of the user's currency (LOGIN_CURRENCY looked up in the currency_field_dom list),
     * "₹" when the list has no entry for it.
     */
    private static String GetUserCurrencySymbol(Context context) {
        String symbol = "";
        if (context != null) {
            String currency = MySharedPreference.getInstance(context).getData("LOGIN_CURRENCY");
            LinkedHashMap<String, String> currencies = DBDynamicForm.getInstance(context).getDomList("currency_field_dom");
            if (currency != null && currencies.containsKey(currency))
                symbol = currencies.get(currency);
        }
        if (symbol == null || symbol.trim().isEmpty())
            symbol = "\u20B9";
        return symbol.trim();
    }

    /**
     * The (already formatted) amount with the user's currency symbol in front, e.g. "₹ 2.50 K".
     */
    public static String GetCurrencySymbol(Context context, String amount) {
        if (amount == null)
            amount = "";
        return GetUserCurrencySymbol(context) + " " + amount.trim();
    }

    /**
     * A stored currency value for display: grouped with the user's decimals and prefixed with the
     * currency symbol. Text that is not a number is returned as it is.
     */
    public static String GetConvertCurrency(Context context, String value) {
        if (value == null || value.trim().isEmpty())
            return "";
        if (!isNumeric(value))
            return value;
        return GetUserCurrencySymbol(context) + " " + StringConversion(Double.parseDouble(value.trim()));
    }

    /**
     * Amount text the dashboard API formatted itself; HTML entities (e.g. "&#8377;") are decoded.
     */
    public static String GetTotal_amount_api(String totalAmountApi) {
        if (totalAmountApi == null)
            return "";
        return FromHtml.getText(totalAmountApi).trim();
    }

    /**
     * A distance in metres for the geofence message: "850 m" below a kilometre, "1.25 km" above.
     */
    public static String StringDistanceConversion(double meters) {
        if (meters < 1000)
            return String.format(Locale.US, "%d m", Math.round(meters));
        return String.format(Locale.US, "%.2f km", meters / 1000d);
    }

    /**
     * Two-letter initials of a name: first letters of the first and last word ("Asha Rao" gives
     * "AR"), or the first two letters of a single word.
     */
    public static String separateFullName(String name) {
        if (name == null)
            return "";
        String[] words = FromHtml.getText(name).trim().split("\\s+");
        if (words.length == 0 || words[0].isEmpty())
            return "";
        if (words.length == 1) {
            String word = words[0];
            return word.length() > 1 ? word.substring(0, 2).toUpperCase(Locale.ROOT) : word.toUpperCase(Locale.ROOT);
        }
        return (String.valueOf(words[0].charAt(0)) + words[words.length - 1].charAt(0)).toUpperCase(Locale.ROOT);
    }

    /**
     * The part after the first separator ("Billing : 1 MG Rd, Pune" gives "1 MG Rd, Pune"); text
     * without the separator comes back trimmed.
     */
    public static String separateWithColon(String text, String separator) {
        if (text == null)
            return "";
        int index = text.indexOf(separator);
        if (index < 0)
            return text.trim();
        return text.substring(index + separator.length()).trim();
    }

    /**
     * Splits a list text into its items, trimmed, empty ones left out. The text may be "a,b",
     * "[a, b]" (a list's toString), a JSON array '["a","b"]' or "^a^,^b^".
     */
    public static List<String> ConvertStringToList(String text, String separator) {
        ArrayList<String> list = new ArrayList<>();
        if (text == null)
            return list;
        String value = text.trim();
        if (value.startsWith("[") && value.endsWith("]")) {
            try {
                JSONArray array = new JSONArray(value);
                for (int i = 0; i < array.length(); i++) {
                    String item = array.optString(i).trim();
                    if (!item.isEmpty())
                        list.add(item);
                }
                return list;
            } catch (JSONException e) {
                value = value.substring(1, value.length() - 1);
            }
        }
        for (String item : value.split(Pattern.quote(separator))) {
            item = item.replace("^", "").trim();
            if (item.startsWith("\"") && item.endsWith("\"") && item.length() >= 2)
                item = item.substring(1, item.length() - 1).trim();
            if (!item.isEmpty())
                list.add(item);
        }
        return list;
    }

    /**
     * A comma list ("User,10", "day,3") as its items; see ConvertStringToList.
     */
    public static List<String> GetReturnArraylistBasedOnString(String text) {
        return ConvertStringToList(text, ",");
    }

    /**
     * The first name of a file field value (JSON array of {"filename",…} or plain text).
     */
    public static String GetReturnSingleValue(String value) {
        if (value == null)
            return "";
        String trimmed = value.trim();
        if (trimmed.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(trimmed);
                if (array.length() == 0)
                    return "";
                Object first = array.get(0);
                if (first instanceof JSONObject) {
                    JSONObject object = (JSONObject) first;
                    if (object.has("filename"))
                        return object.optString("filename");
                    if (object.has("name"))
                        return object.optString("name");
                    return "";
                }
                return String.valueOf(first);
            } catch (JSONException ignored) {
            }
        }
        if (trimmed.startsWith("{")) {
            try {
                JSONObject object = new JSONObject(trimmed);
                return object.has("filename") ? object.optString("filename") : object.optString("name");
            } catch (JSONException ignored) {
            }
        }
        return trimmed;
    }

    /**
     * The entries of an option map as the items of a pick list (ItemsSelectedListPOP): one
     * single-entry map per option, shown text to stored value.
     */
    public static ArrayList<LinkedHashMap<String, String>> GetListFromMap(Map<String, String> map) {
        ArrayList<LinkedHashMap<String, String>> items = new ArrayList<>();
        if (map == null)
            return items;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            LinkedHashMap<String, String> item = new LinkedHashMap<>();
            item.put(entry.getKey(), entry.getValue());
            items.add(item);
        }
        return items;
    }

    /**
     * The field names stored under key of a dashboard row ("date_field", "dropdown_field"): a
     * JSON array or a comma list.
     */
    public static List<String> GetListOfItemAsStrings(Map<String, ?> map, String key) {
        if (map == null || !map.containsKey(key) || map.get(key) == null)
            return new ArrayList<>();
        Object value = map.get(key);
        if (value instanceof Collection) {
            ArrayList<String> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                if (item != null && !String.valueOf(item).trim().isEmpty())
                    list.add(String.valueOf(item).trim());
            }
            return list;
        }
        return ConvertStringToList(String.valueOf(value), ",");
    }

    /**
     * A copy of array with its objects ordered by the text under key, ignoring case. Entries that
     * are not objects keep their place at the end.
     */
    public static JSONArray sortJsonArray(JSONArray array, String key) {
        if (array == null)
            return new JSONArray();
        List<JSONObject> objects = new ArrayList<>();
        List<Object> others = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            if (item instanceof JSONObject)
                objects.add((JSONObject) item);
            else
                others.add(item);
        }
        Collections.sort(objects, (a, b) -> a.optString(key).compareToIgnoreCase(b.optString(key)));
        JSONArray sorted = new JSONArray();
        for (JSONObject object : objects)
            sorted.put(object);
        for (Object other : others)
            sorted.put(other);
        return sorted;
    }

    /**
     * The key whose value is value (display text back to the stored value); value itself when no
     * key has it.
     */
    public static String GetKeyFromValueInMap(String value, Map<String, String> map) {
        if (map == null || value == null)
            return value;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (value.equals(entry.getValue()))
                return entry.getKey();
        }
        return value;
    }

    /**
     * Column names for a list request: the layout names "email" and "phone" become the columns the
     * list returns, email_json/email_primary and phone_json/phone_primary. Duplicates are dropped.
     */
    public static ArrayList<String> EmailOrPhoneReplace(ArrayList<String> fields) {
        ArrayList<String> result = new ArrayList<>();
        if (fields == null)
            return result;
        for (String field : fields) {
            if ("email".equals(field)) {
                if (!result.contains("email_json"))
                    result.add("email_json");
                if (!result.contains("email_primary"))
                    result.add("email_primary");
            } else if ("phone".equals(field)) {
                if (!result.contains("phone_json"))
                    result.add("phone_json");
                if (!result.contains("phone_primary"))
                    result.add("phone_primary");
            } else if (field != null && !result.contains(field)) {
                result.add(field);
            }
        }
        return result;
    }

    /**
     * A number ready for sending: spaces, dashes and brackets removed. For WhatsApp it is given
     * an international prefix: "00" becomes "+", a leading 0 of a long number is dropped, "91…"
     * gets "+", and a bare 10-digit number gets "+91".
     */
    public static String GetNumberVerification(String number, String type) {
        if (number == null)
            return "";
        String cleaned = number.replaceAll("[\\s\\-()]", "");
        if (!"WhatsApp".equalsIgnoreCase(type))
            return cleaned;
        if (cleaned.startsWith("00") && cleaned.length() > 10) {
            cleaned = "+" + cleaned.substring(2);
        } else if (cleaned.startsWith("0") && cleaned.length() > 10) {
            cleaned = cleaned.substring(1);
        }
        if (cleaned.startsWith("91") && cleaned.length() > 10) {
            cleaned = "+" + cleaned;
        }
        if (!cleaned.startsWith("+") && cleaned.length() == 10) {
            cleaned = "+91" + cleaned;
        }
        return cleaned;
    }

    /**
     * Replaces one template tag of a message with the logged-in user's data: @My_FullName,
     * @My_CompanyName, @My_MobileNumber, @My_EmailAddress. Tags about the receiving record
     * (@FullName, @FirstName, …) need that record and are left as they are.
     */
    public static String replaceItem(Context context, String message, String templateTag) {
        if (message == null || templateTag == null || context == null)
            return message;
        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        String value;
        switch (templateTag) {
            case "@My_FullName":
                value = (myPreference.getData("LOGIN_FNAME") + " " + myPreference.getData("LOGIN_LNAME")).trim();
                break;
            case "@My_CompanyName":
                value = myPreference.getData("crm_name");
                break;
            case "@My_MobileNumber":
                value = myPreference.getData("LOGIN_PHONE_MOBILE");
                break;
            case "@My_EmailAddress":
                value = myPreference.getData("LOGIN_EMAIL");
                break;
            default:
                return message;
        }
        return message.replace(templateTag, value == null ? "" : value);
    }

    // ========================================================================== //
    // Masking of phone numbers and e-mail addresses
    // ========================================================================== //

    /**
     * The masking rule stored under key (MASK_PHONE_NUMBER, MASK_EMAIL_ADDRESS) at login, as
     * {"masking_type": "First Three"|"Middle Three"|"Last Three"|"Custom"|"None",
     * "custom_start": n, "custom_length": n}; null when there is none.
     */
    private static JSONObject GetMaskingRule(Context context, String key) {
        if (context == null)
            return null;
        String stored = MySharedPreference.getInstance(context).getData(key);
        if (stored == null || stored.trim().isEmpty())
            return null;
        try {
            JSONObject rule = new JSONObject(stored);
            String type = rule.optString("masking_type", "");
            if (type.isEmpty() || type.equals(Constant.MASK_NONE))
                return null;
            return rule;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * true when a masking rule is set for key (MASK_PHONE_NUMBER or MASK_EMAIL_ADDRESS).
     */
    public static boolean CheckIfMasking(Context context, String key) {
        return GetMaskingRule(context, key) != null;
    }

    /**
     * value with the characters the rule names replaced by '*'. First/Middle/Last Three hide three
     * characters at that place; Custom hides custom_length characters from position custom_start
     * (1-based). For an address only the part before '@' is masked. Without a rule value is
     * returned as it is; length is the length of value's trimmed text.
     */
    public static String ApplyMaskingIfConfigured(Context context, int length, String value, String key) {
        if (value == null)
            return "";
        JSONObject rule = GetMaskingRule(context, key);
        if (rule == null)
            return value;
        String text = value.trim();
        String suffix = "";
        if ("MASK_EMAIL_ADDRESS".equals(key) && text.contains("@")) {
            suffix = text.substring(text.indexOf('@'));
            text = text.substring(0, text.indexOf('@'));
        }
        int size = text.length();
        if (size == 0)
            return value;
        int count = Math.min(Constant.MASK_THREE_CHAR, size);
        int start;
        switch (rule.optString("masking_type")) {
            case Constant.MASK_FIRST_THREE:
                start = 0;
                break;
            case Constant.MASK_MIDDLE_THREE:
                start = Math.max(0, (size - count) / 2);
                break;
            case Constant.MASK_LAST_THREE:
                start = size - count;
                break;
            case Constant.MASK_CUSTOM:
                start = Math.max(0, rule.optInt("custom_start", 1) - 1);
                count = Math.max(0, rule.optInt("custom_length", Constant.MASK_THREE_CHAR));
                break;
            default:
                return value;
        }
        if (start >= size)
            return value;
        int end = Math.min(size, start + count);
        StringBuilder masked = new StringBuilder(text);
        for (int i = start; i < end; i++) {
            masked.setCharAt(i, '*');
        }
        return masked.append(suffix).toString();
    }

    /**
     * The subject of a call record with the phone numbers in it masked (when phone masking is set).
     */
    public static SpannableString SetSubjectFieldValueAfterMasking(Context context, SpannableString word, String text) {
        if (text == null || !CheckIfMasking(context, "MASK_PHONE_NUMBER"))
            return word;
        Matcher matcher = Pattern.compile("\\+?\\d[\\d\\- ]{5,}\\d").matcher(text);
        StringBuilder masked = new StringBuilder();
        int last = 0;
        while (matcher.find()) {
            masked.append(text, last, matcher.start());
            masked.append(ApplyMaskingIfConfigured(context, matcher.group().trim().length(), matcher.group(), "MASK_PHONE_NUMBER"));
            last = matcher.end();
        }
        masked.append(text.substring(last));
        return new SpannableString(masked.toString());
    }

    /**
     * Keeps the row map of a multi-phone/multi-email edit box in step with what is typed, while
     * masking is on (the box shows masked text, so the map holds the number that is sent). Text
     * that still holds '*' is the masked display and is not stored. The edit box id is the row's
     * index in rows.
     */
    public static void UpdateMapValueBasedOnEdittext(ArrayList<HashMap<String, Object>> rows, int id, String viewType, CharSequence text, int start, Context context) {
        if (rows == null || id < 0 || id >= rows.size() || text == null)
            return;
        String typed = text.toString().trim();
        if (typed.contains("*"))
            return;
        HashMap<String, Object> row = rows.get(id);
        if (row == null)
            return;
        if ("multi-email".equals(viewType)) {
            row.put("email_address", typed);
        } else if ("multi-phone".equals(viewType)) {
            row.put("phone_number", typed);
        }
    }

    // ========================================================================== //
    // Field definitions, option lists (doms), teams and access
    // ========================================================================== //

    /**
     * Display text of a stored select key, looked up in the dom list domName ("attendance_status",
     * a field's "options"). A key the list does not hold comes back unchanged.
     */
    public static String GetkeyBasedOnDomValue(Context context, String domName, String key) {
        if (key == null)
            return "";
        if (context == null || domName == null || domName.isEmpty())
            return key;
        LinkedHashMap<String, String> dom = DBDynamicForm.getInstance(context).getDomList(domName);
        String value = dom.get(key);
        return value != null ? value : key;
    }

    /**
     * Stored key of a display text of the dom list domName (the reverse of GetkeyBasedOnDomValue).
     * Text the list does not hold comes back unchanged.
     */
    public static String GetValueBasedOnDomKey(Context context, String domName, String displayValue) {
        if (displayValue == null)
            return "";
        if (context == null || domName == null || domName.isEmpty())
            return displayValue;
        LinkedHashMap<String, String> dom = DBDynamicForm.getInstance(context).getDomList(domName);
        for (Map.Entry<String, String> entry : dom.entrySet()) {
            if (displayValue.equals(entry.getValue()))
                return entry.getKey();
        }
        return displayValue;
    }

    /**
     * Name of the dom list a field takes its options from when it names a function instead of
     * options: the function name without its brackets.
     */
    public static String GetFunctionToOptionName(String function) {
        if (function == null)
            return "";
        return function.replace("()", "").trim();
    }

    private static String DomNameFor(String domName, String function) {
        if ((domName == null || domName.isEmpty() || domName.equals("undefined") || domName.equals("null"))
                && function != null && !function.isEmpty() && !function.equals("null")) {
            return GetFunctionToOptionName(function);
        }
        return domName == null ? "" : domName;
    }

    /**
     * Display texts of a multi-select value. keys is the stored value ("a,b", "^a^,^b^", a JSON
     * array, or already display texts); each key is looked up in the dom list (or the list named
     * by function when domName is empty). The result is a list whose text (toString) is the
     * display texts joined by commas, so it can be shown directly or split again.
     */
    public static MultiSelectValues GetMultiSelectValueBasedOnKey(Context context, String domName, String keys, String function) {
        MultiSelectValues values = new MultiSelectValues();
        if (keys == null || keys.trim().isEmpty() || keys.equals("null"))
            return values;
        LinkedHashMap<String, String> dom = context == null ? new LinkedHashMap<>() : DBDynamicForm.getInstance(context).getDomList(DomNameFor(domName, function));
        for (String key : ConvertStringToList(keys, ",")) {
            String value = dom.get(key);
            values.add(value != null ? value : key);
        }
        return values;
    }

    /**
     * Stored value of a multi-select field from its display texts (comma list): each text is
     * turned back into its dom key and the keys are joined by commas. A text that is already a
     * key, or is not in the list, is kept.
     */
    public static StringBuilder GetMultiSelectKeyBasedOnValue(Context context, String domName, String displayValues, String function) {
        StringBuilder keys = new StringBuilder();
        if (displayValues == null || displayValues.trim().isEmpty())
            return keys;
        LinkedHashMap<String, String> dom = context == null ? new LinkedHashMap<>() : DBDynamicForm.getInstance(context).getDomList(DomNameFor(domName, function));
        for (String item : ConvertStringToList(displayValues, ",")) {
            String key = item;
            if (!dom.containsKey(item)) {
                for (Map.Entry<String, String> entry : dom.entrySet()) {
                    if (item.equals(entry.getValue())) {
                        key = entry.getKey();
                        break;
                    }
                }
            }
            if (keys.length() > 0)
                keys.append(",");
            keys.append(key);
        }
        return keys;
    }

    /**
     * Display texts of a multi-select field. Its text form (toString, and as a CharSequence) is the
     * texts joined by commas, e.g. "Red,Blue".
     */
    public static class MultiSelectValues extends ArrayList<String> implements CharSequence {
        @NonNull
        @Override
        public String toString() {
            return TextUtils.join(",", this);
        }

        @Override
        public int length() {
            return toString().length();
        }

        @Override
        public char charAt(int index) {
            return toString().charAt(index);
        }

        @NonNull
        @Override
        public CharSequence subSequence(int start, int end) {
            return toString().subSequence(start, end);
        }
    }

    /**
     * One attribute (returnKey: "type", "display_label", "module", …) of the field definition of
     * moduleName whose searchKey (usually "name") equals fieldValue; "" when there is none.
     */
    public static String GetModuleNameBasedOnField(Context context, String moduleName, String fieldValue, String searchKey, String returnKey) {
        if (context == null)
            return "";
        HashMap<String, Object> field = DBDynamicForm.getInstance(context).getLayoutFieldType(moduleName, fieldValue, searchKey);
        Object value = field.get(returnKey);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Team ids of a team field value: a comma list, a JSON array, or one id.
     */
    private static List<String> GetTeamIds(String teamValue) {
        return ConvertStringToList(teamValue, ",");
    }

    /**
     * Names of the teams of a team_set_id value, joined by ", ". Unknown ids are shown as they are.
     */
    public static String GetTeamName(Context context, String teamSetValue) {
        if (teamSetValue == null || context == null)
            return "";
        DBDynamicForm db = DBDynamicForm.getInstance(context);
        ArrayList<String> names = new ArrayList<>();
        for (String id : GetTeamIds(teamSetValue)) {
            String name = db.getTeamName(id);
            names.add(name == null || name.isEmpty() ? id : name);
        }
        return TextUtils.join(", ", names);
    }

    /**
     * The first (primary) team id of a team_set_id value.
     */
    public static String getTeamValueBasedOnIndex(Context context, String teamSetValue) {
        List<String> ids = GetTeamIds(teamSetValue);
        return ids.isEmpty() ? "" : ids.get(0);
    }

    /**
     * Team ids for a team field: the user's default team (USER_DEFAULT_TEAM) first, then the ids of
     * teamValue, each once.
     */
    public static ArrayList<String> GetDefaultTeamList(Context context, String teamValue) {
        ArrayList<String> teams = new ArrayList<>();
        if (context != null) {
            for (String id : GetTeamIds(MySharedPreference.getInstance(context).getData("USER_DEFAULT_TEAM"))) {
                if (!teams.contains(id))
                    teams.add(id);
            }
        }
        for (String id : GetTeamIds(teamValue)) {
            if (!teams.contains(id))
                teams.add(id);
        }
        return teams;
    }

    /**
     * Whether a non-admin user may see a field of a record: access "owner_read_owner_write" shows it
     * only to the record's assigned user.
     */
    private static boolean CanSeeField(Context context, String assignedUserId, String fieldAccess) {
        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        if (myPreference.getData("IS_USER_ADMIN").equals("1") || fieldAccess == null || fieldAccess.trim().isEmpty())
            return true;
        if (fieldAccess.trim().equals(Constant.KEY_OWNER_READ_OWNER_WRITE)) {
            String user = myPreference.getData("LOGIN_USER_ID");
            return assignedUserId != null && assignedUserId.trim().equals(user.trim());
        }
        return true;
    }

    /**
     * Header views of a detail screen: the field fieldName of moduleName is hidden (its space
     * kept) when its access keeps it from this user.
     */
    public static void ApplyFieldsAccess(Context context, TextView textView, String assignedUserId, String fieldName, String moduleName) {
        if (context == null || textView == null)
            return;
        String access = DBDynamicForm.getInstance(context).getLayoutFieldAccess(moduleName, fieldName);
        textView.setVisibility(CanSeeField(context, assignedUserId, access) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Detail rows: a row (and its divider) whose field access keeps it from this user is removed
     * from view.
     */
    public static void RestrictFieldsAccess(Context context, View view, String assignedUserId, String fieldAccess) {
        if (context == null || view == null)
            return;
        if (!CanSeeField(context, assignedUserId, fieldAccess)) {
            view.setVisibility(View.GONE);
        }
    }

    // ========================================================================== //
    // List columns (dynamic list configuration)
    // ========================================================================== //

    private static final List<String> NOT_DYNAMIC_LIST_MODULES = Arrays.asList("Call", "Message", "Whatsapp", "CheckList",
            "User", "Team", "EmailEvent", "EmailRecipient", "OpportunityLineItem", "QuotationLineItem", "RuleEngine", "Attendance");

    /**
     * true for modules whose list columns the user may choose.
     */
    public static boolean IsDynamicListModule(String moduleName) {
        return moduleName != null && !moduleName.isEmpty() && !NOT_DYNAMIC_LIST_MODULES.contains(moduleName);
    }

    private static final List<String> NOT_LIST_FIELD_TYPES = Arrays.asList("label", "file", "custom-file", "comment", "rich-text", "audio", "password");

    /**
     * The fields a list of moduleName can show, for the column chooser: the columns chosen now
     * (the user's list, else the list layout) first and selected, in their order, then the other
     * fields unselected.
     */
    public static ArrayList<FieldsList> GetFieldsList(Context context, String moduleName) {
        ArrayList<FieldsList> fields = new ArrayList<>();
        if (context == null || moduleName == null)
            return fields;
        DBDynamicForm db = DBDynamicForm.getInstance(context);
        ArrayList<HashMap<String, Object>> defs = db.getFieldDef(moduleName);
        ArrayList<String> chosen = new ArrayList<>();
        for (HashMap<String, Object> field : db.GetDynamicList(moduleName)) {
            if (field.get("name") != null && !chosen.contains(String.valueOf(field.get("name"))))
                chosen.add(String.valueOf(field.get("name")));
        }
        if (chosen.isEmpty()) {
            for (HashMap<String, Object> field : db.getLayout(moduleName, "list")) {
                if (field.get("name") != null && !chosen.contains(String.valueOf(field.get("name"))))
                    chosen.add(String.valueOf(field.get("name")));
            }
        }
        LinkedHashMap<String, String> labels = new LinkedHashMap<>();
        for (HashMap<String, Object> def : defs) {
            String name = def.get("name") == null ? "" : String.valueOf(def.get("name"));
            String type = def.get("type") == null ? "" : String.valueOf(def.get("type"));
            if (name.isEmpty() || NOT_LIST_FIELD_TYPES.contains(type) || labels.containsKey(name))
                continue;
            String label = def.get("display_label") == null ? "" : String.valueOf(def.get("display_label"));
            labels.put(name, label.isEmpty() || label.equals("null") ? name : label);
        }
        for (String name : chosen) {
            fields.add(new FieldsList(name, labels.containsKey(name) ? labels.get(name) : name, true));
        }
        for (Map.Entry<String, String> entry : labels.entrySet()) {
            if (!chosen.contains(entry.getKey()))
                fields.add(new FieldsList(entry.getKey(), entry.getValue(), false));
        }
        return fields;
    }

    /**
     * The user's list columns per module (preference KEY_LIST_CONFIGURATION, the
     * user_mobile_layout_defs of the user record), as {"<module>": ["field", …], …}.
     */
    private static JSONObject GetListConfiguration(Context context) {
        String stored = MySharedPreference.getInstance(context).getData("KEY_LIST_CONFIGURATION");
        if (stored != null && !stored.trim().isEmpty()) {
            try {
                return new JSONObject(stored);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /**
     * Saves the list columns of moduleName. With KEY_DYNAMIC_LIST, fields become the module's
     * columns in their order; with KEY_DEFAULT_LIST the module goes back to its list layout and
     * the user's choice is dropped. The cached list layout of the module is dropped on a new
     * choice, so the next load shows it, and the configuration is saved to the user record on the
     * server (user_mobile_layout_defs) so it comes back after the next login.
     */
    public static void SaveListConfiguration(Context context, String moduleName, ArrayList<String> fields, String key) {
        if (context == null || moduleName == null || moduleName.isEmpty())
            return;
        DBDynamicForm db = DBDynamicForm.getInstance(context);
        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        JSONObject configuration = GetListConfiguration(context);
        try {
            if ("KEY_DYNAMIC_LIST".equals(key)) {
                JSONArray list = new JSONArray();
                for (String field : fields) {
                    if (field != null && !field.isEmpty())
                        list.put(field);
                }
                db.InsertDynamicListLayout(moduleName, list.toString());
                configuration.put(moduleName, list);
                Cache.getInstance().getLru().remove(moduleName + "list");
            } else {
                if (!db.GetDynamicList(moduleName).isEmpty())
                    db.InsertDynamicListLayout(moduleName, "");
                Cache.getInstance().getLru().remove(moduleName + "list");
                if (!configuration.has(moduleName))
                    return;
                configuration.remove(moduleName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String layoutDefs = configuration.toString();
        myPreference.saveData("KEY_LIST_CONFIGURATION", layoutDefs);

        LinkedHashMap<String, Object> nameValueList = new LinkedHashMap<>();
        nameValueList.put("user_mobile_layout_defs", layoutDefs);
        LinkedHashMap<String, Object> request = new LinkedHashMap<>();
        request.put("module_name", "User");
        request.put("name_value_list", nameValueList);
        SaveUserDetails.getInstance(context).save_user_details(myPreference.getData("LOGIN_USER_ID"), request, Request.Priority.NORMAL, new SaveUserDetails.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                Log.e("SaveListConfiguration", moduleName + " error : " + message);
            }

            @Override
            public void onResponse(String response) {
                Log.e("SaveListConfiguration", moduleName + " response : " + response);
            }
        });
    }

    /**
     * Applies the list columns of KEY_LIST_CONFIGURATION (from the server) to the local table:
     * fields the module no longer has are dropped, and a module left with fewer than two fields
     * goes back to its list layout. Cached list layouts are dropped so the lists pick it up.
     */
    public static void ValidateListConfiguration(Context context) {
        if (context == null)
            return;
        DBDynamicForm db = DBDynamicForm.getInstance(context);
        JSONObject configuration = GetListConfiguration(context);
        Iterator<String> modules = configuration.keys();
        while (modules.hasNext()) {
            String moduleName = modules.next();
            ArrayList<String> defined = new ArrayList<>();
            for (HashMap<String, Object> def : db.getFieldDef(moduleName)) {
                if (def.get("name") != null)
                    defined.add(String.valueOf(def.get("name")));
            }
            JSONArray valid = new JSONArray();
            for (String field : ConvertStringToList(configuration.optString(moduleName), ",")) {
                if (defined.contains(field))
                    valid.put(field);
            }
            if (valid.length() >= 2) {
                db.InsertDynamicListLayout(moduleName, valid.toString());
            } else if (!db.GetDynamicList(moduleName).isEmpty()) {
                db.InsertDynamicListLayout(moduleName, "");
            }
            Cache.getInstance().getLru().remove(moduleName + "list");
        }
    }

    /**
     * Snackbar on view telling that too few (MIN_FIELD_ERROR, fewer than 2) or too many
     * (MAX_FIELD_ERROR, more than LISTVIEW_MAXIMUM_FIELDS) list columns are chosen. Returns the
     * message.
     */
    public static String GetFieldsErrorString(Context context, View view, String errorType) {
        int maximum = MySharedPreference.getInstance(context).getDataInt("LISTVIEW_MAXIMUM_FIELDS");
        if (maximum <= 0)
            maximum = 5;
        String message;
        if ("MAX_FIELD_ERROR".equals(errorType)) {
            message = "You can select maximum " + maximum + " fields.";
        } else {
            message = "Please select minimum 2 fields.";
        }
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        } else {
            ToastMsgCustom.ShowWarningMsg(context, message);
        }
        return message;
    }

    // ========================================================================== //
    // Settings of the logged-in user
    // ========================================================================== //

    private static List<String> JsonListPreference(Context context, String key) {
        if (context == null)
            return new ArrayList<>();
        return ConvertStringToList(MySharedPreference.getInstance(context).getData(key), ",");
    }

    /**
     * Modules enabled for the dashboards (dashboard_enabled_modules of the user record); empty when
     * the server sent none.
     */
    public static List<String> Dashboard_EnabledModulesList_config(Context context) {
        return JsonListPreference(context, "dashboard_enabled_modules");
    }

    /**
     * Modules whose records offer check-in (CHECKIN_MODULES from login).
     */
    public static List<String> getCheckInModules(Context context) {
        return JsonListPreference(context, "CHECKIN_MODULES");
    }

    /**
     * Page size of the lists (General settings, "List View Max Result"), 25 when unset.
     */
    public static int getMaxResultCount(Context context) {
        if (context == null)
            return Constant.MAX_RESULT;
        String stored = MySharedPreference.getInstance(context).getData("List View Max Result");
        if (stored != null && stored.trim().matches("\\d+") && Integer.parseInt(stored.trim()) > 0)
            return Integer.parseInt(stored.trim());
        return 25;
    }

    /**
     * true when the CRM has the Call module.
     */
    public static boolean CheckIfCallModuleExists(Context context) {
        if (context == null)
            return false;
        String name = DBDynamicForm.getInstance(context).getModuleName("Call", "module_name", "module_name");
        return name != null && !name.isEmpty();
    }

    /**
     * Mass and tag e-mail need SMTP or a paid SendGrid licence.
     */
    public static boolean MassEmailAccessOrNot(Context context) {
        if (context == null)
            return false;
        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        String provider = myPreference.getData("email_provider");
        return ("SendGrid".equals(provider) && "Paid".equals(myPreference.getData("email_licence"))) || "SMTP".equals(provider);
    }

    // ========================================================================== //
    // Multi-fields (phones, e-mails, addresses), comments, tags and files of a record
    // ========================================================================== //

    private static final List<String> MULTI_FIELD_FLAGS = Arrays.asList("primary", "invalid", "unsubscribed", "deleted");

    /**
     * One map per entry of a multi-field array (hiddenPhone, hiddenEmail, hiddenAddress, …), values
     * as the JSON has them. The flags primary, invalid, unsubscribed and deleted are always
     * Booleans ("1"/"true" count as true), as the edit screens cast them.
     */
    public static ArrayList<HashMap<String, Object>> Get_MultiField_JSONData_To_ArrayMap(JSONArray jsonArray) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        if (jsonArray == null)
            return list;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            if (object == null)
                continue;
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.opt(key);
                if (value == null || value == JSONObject.NULL) {
                    value = "";
                }
                if (MULTI_FIELD_FLAGS.contains(key) && !(value instanceof Boolean)) {
                    value = IntToBoolean(String.valueOf(value));
                }
                map.put(key, value);
            }
            list.add(map);
        }
        return list;
    }

    /**
     * Get_MultiField_JSONData_To_ArrayMap for a multi-field stored as JSON text (phone_json,
     * email_json, hiddenAddress of a list row). Empty or unreadable text gives an empty list.
     */
    public static ArrayList<HashMap<String, Object>> Get_MappingData_For_MultiField_String_To_ArrayMap(String jsonText, String from, Context context) {
        if (jsonText == null || jsonText.trim().isEmpty() || jsonText.equals("null"))
            return new ArrayList<>();
        try {
            ArrayList<HashMap<String, Object>> list = Get_MultiField_JSONData_To_ArrayMap(new JSONArray(jsonText.trim()));
            if (from != null && !from.isEmpty()) {
                for (HashMap<String, Object> map : list) {
                    map.put("from", from);
                }
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private static String MultiFieldKey(HashMap<String, Object> row, String field) {
        if (row.containsKey(field))
            return field;
        if ("email".equals(field) && row.containsKey("email_address"))
            return "email_address";
        if ("phone".equals(field) && row.containsKey("phone_number"))
            return "phone_number";
        return field;
    }

    /**
     * The numbers or addresses of a multi-field list for a chooser: each stored value (key) with
     * the text to show (value), masked when masking is set. field is "phone_number", "email" or
     * "email_address". Empty entries are left out.
     */
    public static LinkedHashMap<String, String> GetMultiFieldDataOnSingleArrayList(Context context, ArrayList<HashMap<String, Object>> list, String field) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (list == null)
            return map;
        boolean isEmail = field != null && field.startsWith("email");
        for (HashMap<String, Object> row : list) {
            if (row == null)
                continue;
            Object value = row.get(MultiFieldKey(row, field));
            if (value == null)
                continue;
            String raw = String.valueOf(value).trim();
            if (raw.isEmpty() || raw.equals("null"))
                continue;
            String shown = raw;
            try {
                shown = ApplyMaskingIfConfigured(context, raw.length(), raw, isEmail ? "MASK_EMAIL_ADDRESS" : "MASK_PHONE_NUMBER");
            } catch (Exception e) {
                e.printStackTrace();
            }
            map.put(raw, shown);
        }
        return map;
    }

    private static final String[] ADDRESS_PARTS = {"street", "area", "city", "state", "country", "postal_code"};

    private static String CombineAddress(Map<?, ?> address, String except) {
        ArrayList<String> parts = new ArrayList<>();
        for (String key : ADDRESS_PARTS) {
            if (key.equals(except))
                continue;
            Object value = address.get(key);
            if (value != null) {
                String text = String.valueOf(value).trim();
                if (!text.isEmpty() && !text.equals("null"))
                    parts.add(text);
            }
        }
        if (parts.isEmpty() && address.get("formatted_address") != null) {
            String formatted = String.valueOf(address.get("formatted_address")).trim();
            if (!formatted.equals("null"))
                return formatted;
        }
        return TextUtils.join(", ", parts);
    }

    /**
     * The address at index of an address list as one line: street, area, city, state, country,
     * postal code, the empty parts left out. The part named by except is left out too.
     */
    public static String GetAddress_Combo(Context context, ArrayList<?> list, int index, String except) {
        if (list == null || index < 0 || index >= list.size() || !(list.get(index) instanceof Map))
            return "";
        return CombineAddress((Map<?, ?>) list.get(index), except);
    }

    /**
     * One attribute (key: "type", "module_name", "id", …) of the address at index; "" when absent.
     */
    public static String GetAddress_type(Context context, ArrayList<?> list, int index, String key) {
        if (list == null || index < 0 || index >= list.size() || !(list.get(index) instanceof Map))
            return "";
        Object value = ((Map<?, ?>) list.get(index)).get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * All addresses of a record for the map chooser, "type : address" when the address has a type.
     */
    public static ArrayList<String> GetAddressMultiFieldDataOnSingleArrayList(Context context, ArrayList<HashMap<String, Object>> list) {
        ArrayList<String> addresses = new ArrayList<>();
        if (list == null)
            return addresses;
        for (int i = 0; i < list.size(); i++) {
            String address = GetAddress_Combo(context, list, i, "");
            if (address.isEmpty())
                continue;
            String type = GetAddress_type(context, list, i, "type");
            addresses.add(type.isEmpty() || type.equals("null") ? address : type + " : " + address);
        }
        return addresses;
    }

    private static boolean Flag(Map<String, Boolean> flags, String key) {
        Boolean value = flags.get(key);
        return value != null && value;
    }

    /**
     * How a phone or e-mail entry is shown, from its flags primary, unsubscribed and invalid:
     * "AllTrue", "AllFalse", "primary", "unsubscribed", "invalid", "primary_invalid",
     * "primary_Unsubscribe" or "Unsubscribe_invalid".
     */
    public static String GetFlagForEditTextMultiField(String viewType, Map<String, Boolean> flags) {
        if (flags == null)
            return "AllFalse";
        boolean primary = Flag(flags, "primary");
        boolean unsubscribed = Flag(flags, "unsubscribed");
        boolean invalid = Flag(flags, "invalid");
        if (primary && unsubscribed && invalid)
            return "AllTrue";
        if (primary && invalid)
            return "primary_invalid";
        if (primary && unsubscribed)
            return "primary_Unsubscribe";
        if (unsubscribed && invalid)
            return "Unsubscribe_invalid";
        if (primary)
            return "primary";
        if (unsubscribed)
            return "unsubscribed";
        if (invalid)
            return "invalid";
        return "AllFalse";
    }

    /**
     * The records of a relationship link of a list response, each field as text. A field sent as
     * {"name", "value"} gives its value.
     */
    public static ArrayList<HashMap<String, String>> GetListRecordsDataOnMap(JSONArray records) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        if (records == null)
            return list;
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record == null)
                continue;
            HashMap<String, String> map = new HashMap<>();
            Iterator<String> keys = record.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = record.opt(key);
                if (value instanceof JSONObject && ((JSONObject) value).has("value")) {
                    map.put(key, ((JSONObject) value).optString("value"));
                } else if (value == null || value == JSONObject.NULL) {
                    map.put(key, "");
                } else {
                    map.put(key, String.valueOf(value));
                }
            }
            list.add(map);
        }
        return list;
    }

    private static View FindFlexChild(ViewGroup group, boolean record) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                if (record)
                    return child;
            } else if (child instanceof ViewGroup) {
                View found = FindFlexChild((ViewGroup) child, record);
                if (found != null)
                    return found;
            } else if (!record && child instanceof TextView) {
                return child;
            }
        }
        return null;
    }

    /**
     * A view of a flex-relate row: "Record" gives the record box (EditText), "Module" the module
     * picker (TextView).
     */
    public static View Flex_Field_edt_return(TextInputLayout layout, String which) {
        if (layout == null)
            return null;
        View record = FindFlexChild(layout, true);
        // The module picker sits beside the record box: the layout's own prefix text comes first.
        return "Module".equals(which) && record != null ? FindFlexChild((ViewGroup) record.getParent(), false) : record;
    }

    /**
     * Fills a flex-relate row with a record: its name in the record box, its module's label in the
     * module picker, and record id and module on the row's views.
     */
    public static void SetValue_Flex_Field(TextInputLayout layout, String recordName, String moduleName, String recordId) {
        if (layout == null)
            return;
        recordName = recordName == null ? "" : recordName;
        moduleName = moduleName == null ? "" : moduleName;
        recordId = recordId == null ? "" : recordId;
        layout.setTag(R.id.record_id, recordId);
        layout.setTag(R.id.relate_module, moduleName);
        View record = Flex_Field_edt_return(layout, "Record");
        if (record instanceof EditText) {
            ((EditText) record).setText(FromHtml.getText(recordName));
            record.setTag(R.id.record_id, recordId);
            record.setTag(R.id.relate_module, moduleName);
        }
        View module = Flex_Field_edt_return(layout, "Module");
        if (module instanceof TextView) {
            String label = moduleName.isEmpty() ? "" : DBDynamicForm.getInstance(layout.getContext()).getModuleName(moduleName, "module_name", "module_singular");
            ((TextView) module).setText(label == null || label.isEmpty() ? moduleName : label);
            module.setTag(R.id.record_id, recordId);
            module.setTag(R.id.relate_module, moduleName);
        }
    }

    private static ArrayList<HashMap<String, String>> JsonTextToMaps(String jsonText) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        if (jsonText == null || jsonText.trim().isEmpty() || jsonText.trim().equals("null"))
            return list;
        try {
            return GetListRecordsDataOnMap(new JSONArray(jsonText.trim()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The tags of a multi-tag value (JSON text [{"id","name"}]).
     */
    public static ArrayList<HashMap<String, String>> getTagDetail(String tagValue) {
        return JsonTextToMaps(tagValue);
    }

    /**
     * The comments of a comment field (JSON text of {"comment","updated_at","updated_by",…}),
     * newest first.
     */
    public static ArrayList<HashMap<String, String>> GetCommentArray(String commentValue) {
        ArrayList<HashMap<String, String>> comments = JsonTextToMaps(commentValue);
        Collections.sort(comments, (a, b) -> {
            String first = a.containsKey("updated_at") ? a.get("updated_at") : "";
            String second = b.containsKey("updated_at") ? b.get("updated_at") : "";
            return second.compareTo(first);
        });
        return comments;
    }

    /**
     * The "who and when" line under a comment, as HTML.
     */
    public static String ReturnCommentByAndAtValue(String userName, String commentedAt) {
        return "Commented by: <b>" + (userName == null ? "" : userName) + "</b> at <b>" + (commentedAt == null ? "" : commentedAt) + "</b>";
    }

    /**
     * A quotation's billing or shipping address value as one line: an address object, an array of
     * them (the first is used) or plain text.
     */
    public static String QuotationBillingShippingAddressData(String value) {
        if (value == null || value.equals("null"))
            return "";
        String trimmed = value.trim();
        try {
            JSONObject address = null;
            if (trimmed.startsWith("[")) {
                JSONArray array = new JSONArray(trimmed);
                if (array.length() == 0)
                    return "";
                address = array.optJSONObject(0);
            } else if (trimmed.startsWith("{")) {
                address = new JSONObject(trimmed);
            }
            if (address != null) {
                HashMap<String, Object> map = new HashMap<>();
                Iterator<String> keys = address.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, address.opt(key));
                }
                return CombineAddress(map, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return FromHtml.getText(trimmed);
    }

    /**
     * Remembers the record a detail screen shows (preference INITIAL_FILTER_RELATIONSHIP, its
     * fields as JSON), for the related lists opened from it.
     */
    public static void getInitialFilterForRelationshipList(Context context, ArrayList<HashMap<String, String>> records) {
        if (context == null || records == null || records.isEmpty() || records.get(0) == null)
            return;
        MySharedPreference.getInstance(context).saveData("INITIAL_FILTER_RELATIONSHIP", new JSONObject(records.get(0)).toString());
    }

    /**
     * The list without the entries whose "id" is deletedId.
     */
    public static ArrayList<HashMap<String, String>> deleteSelectedItemsFromArrayList(ArrayList<HashMap<String, String>> list, String deletedId, Context context) {
        if (list == null)
            return new ArrayList<>();
        Iterator<HashMap<String, String>> iterator = list.iterator();
        while (iterator.hasNext()) {
            HashMap<String, String> item = iterator.next();
            if (item != null && deletedId != null && deletedId.equals(item.get("id")))
                iterator.remove();
        }
        return list;
    }

    /**
     * For a call-log upload result: true when at least one call was logged, false when the
     * server dropped every one (deleted "1") or the result is empty.
     */
    public static boolean CheckAllOfRecordWasDeleteOrNot(JSONArray result) {
        if (result == null || result.length() == 0)
            return false;
        for (int i = 0; i < result.length(); i++) {
            JSONObject entry = result.optJSONObject(i);
            if (entry == null || !"1".equals(entry.optString("deleted")))
                return true;
        }
        return false;
    }

    /**
     * The files of a file field (JSON text [{"filename","fileId","fileSize"}]) as attachment maps:
     * filename, fileId, fileSize, from (the given origin, e.g. "noteEdit") and an empty
     * base64_string (the file stays on the server).
     */
    public static ArrayList<HashMap<String, String>> getAttachmentFilenameDetail(String fileValue, String from) {
        ArrayList<HashMap<String, String>> files = new ArrayList<>();
        if (fileValue == null || fileValue.trim().isEmpty())
            return files;
        String trimmed = fileValue.trim();
        if (!trimmed.startsWith("[") && !trimmed.startsWith("{")) {
            HashMap<String, String> file = new HashMap<>();
            file.put("filename", trimmed);
            file.put("fileId", "");
            file.put("fileSize", "");
            file.put("from", from == null ? "" : from);
            file.put("base64_string", "");
            files.add(file);
            return files;
        }
        ArrayList<HashMap<String, String>> entries = trimmed.startsWith("{") ? JsonTextToMaps("[" + trimmed + "]") : JsonTextToMaps(trimmed);
        for (HashMap<String, String> entry : entries) {
            HashMap<String, String> file = new HashMap<>();
            String name = entry.containsKey("filename") ? entry.get("filename") : entry.containsKey("name") ? entry.get("name") : "";
            file.put("filename", name);
            file.put("fileId", entry.containsKey("fileId") ? entry.get("fileId") : entry.containsKey("id") ? entry.get("id") : "");
            file.put("fileSize", entry.containsKey("fileSize") ? entry.get("fileSize") : "");
            file.put("from", from == null ? "" : from);
            file.put("base64_string", "");
            files.add(file);
        }
        return files;
    }

    /**
     * Total size in KB of a list of attachments: fileSize where it is given (KB), else the size of
     * the base64 data they carry (file_value or base64_string).
     */
    public static double getSizeAttachedFile(ArrayList<HashMap<String, String>> attachments) {
        double total = 0;
        if (attachments == null)
            return total;
        for (HashMap<String, String> attachment : attachments) {
            if (attachment == null)
                continue;
            String size = attachment.get("fileSize");
            if (size != null && size.trim().matches("\\d+(\\.\\d+)?")) {
                total += Double.parseDouble(size.trim());
                continue;
            }
            String data = attachment.containsKey("file_value") ? attachment.get("file_value") : attachment.get("base64_string");
            if (data != null && !data.isEmpty()) {
                total += (data.length() * 3d / 4d) / 1024d;
            }
        }
        return total;
    }

    /**
     * Takes the answer of the attachment chooser (AndroidDataStorage.openIntentChooser):
     * PICK_FILE_REQUEST the picked files, CAMERA_PIC_REQUEST the camera image, result code 333 the
     * signature. Each file joins attachments Base64-encoded while the 25 MB total allows.
     */
    public static void AttachChosenFiles(Activity activity, AndroidDataStorage storageActions, int requestCode, int resultCode, Intent data,
                                         ArrayList<HashMap<String, String>> attachments) {
        List<String> paths = new ArrayList<>();
        if (requestCode == Constant.PICK_FILE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            android.content.ClipData clip = data.getClipData();
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) paths.add(storageActions.getFilePathForN(activity, clip.getItemAt(i).getUri()));
            if (clip == null) paths.add(storageActions.getFilePathForN(activity, data.getData()));
        } else if (requestCode == Constant.CAMERA_PIC_REQUEST && resultCode == Activity.RESULT_OK) {
            paths.add(storageActions.returnCapturedImagePath());
        } else if (resultCode == 333 && data != null) {
            paths.add(data.getStringExtra("stored_path"));
        }
        for (String path : paths) {
            File file = new File(path == null ? "" : path);
            if (!file.isFile()) {
                storageActions.getFileNotAttachedError(activity, file.getName());
                continue;
            }
            if (requestCode != Constant.PICK_FILE_REQUEST) NoteAttachment.getInstance(activity).compressImageOrSignature(path, file.getName());
            double size = storageActions.getFileSize(path);
            try {
                if (Constant.FILE_SIZE_LIMITS - getSizeAttachedFile(attachments) <= size) {
                    ToastMsgCustom.ShowErrorMsg(activity, activity.getString(R.string.file_size_25mb_limitation_msg));
                    continue;
                }
                HashMap<String, String> attachment = new HashMap<>();
                attachment.put("base64_string", android.util.Base64.encodeToString(NoteAttachment.loadFile(file), android.util.Base64.NO_WRAP));
                attachment.put("filename", file.getName());
                attachment.put("from", "NoteCreate");
                attachment.put("fileSize", String.valueOf(size));
                attachment.put("fileId", "");
                attachment.put("path", path);
                attachments.add(attachment);
            } catch (java.io.IOException e) {
                storageActions.getFileNotAttachedError(activity, file.getName());
            }
        }
    }

    // ========================================================================== //
    // Quick actions on records: call, SMS, WhatsApp, e-mail, edit, share
    // ========================================================================== //

    private static String RowValue(Map<?, ?> row, String key) {
        if (row == null || !row.containsKey(key) || row.get(key) == null)
            return "";
        String value = String.valueOf(row.get(key));
        return value.equals("null") ? "" : value.trim();
    }

    /**
     * Numbers (stored value to shown value) of a list row: its phone_json entries, else its
     * phone_primary, else its whatsapp_number.
     */
    private static LinkedHashMap<String, String> RowPhones(Context context, Map<?, ?> row) {
        LinkedHashMap<String, String> phones = GetMultiFieldDataOnSingleArrayList(context,
                Get_MappingData_For_MultiField_String_To_ArrayMap(RowValue(row, "phone_json"), "", context), "phone_number");
        String[] singles = {"phone_primary", "phone_mobile", "phone_work", "whatsapp_number", "mobile_no"};
        for (String key : singles) {
            if (!phones.isEmpty())
                break;
            String number = RowValue(row, key);
            if (!number.isEmpty())
                phones.put(number, ApplyMaskingIfConfigured(context, number.length(), number, "MASK_PHONE_NUMBER"));
        }
        return phones;
    }

    /**
     * Addresses (stored value to shown value) of a list row: its email_json entries, else its
     * email_primary.
     */
    private static LinkedHashMap<String, String> RowEmails(Context context, Map<?, ?> row) {
        LinkedHashMap<String, String> emails = GetMultiFieldDataOnSingleArrayList(context,
                Get_MappingData_For_MultiField_String_To_ArrayMap(RowValue(row, "email_json"), "", context), "email_address");
        if (emails.isEmpty()) {
            String email = RowValue(row, "email_primary");
            if (email.isEmpty())
                email = RowValue(row, "email");
            if (!email.isEmpty() && !email.startsWith("["))
                emails.put(email, ApplyMaskingIfConfigured(context, email.length(), email, "MASK_EMAIL_ADDRESS"));
        }
        return emails;
    }

    /**
     * Numbers and addresses of the records related to a list row (the relationship_list of the
     * list response), added to phones and emails.
     */
    @SuppressWarnings("unchecked")
    private static void AddRelatedContacts(Context context, ArrayList<LinkedHashMap> relationships, LinkedHashMap<String, String> phones, LinkedHashMap<String, String> emails) {
        if (relationships == null)
            return;
        for (LinkedHashMap link : relationships) {
            if (link == null || !(link.get("records") instanceof List))
                continue;
            for (Object record : (List<Object>) link.get("records")) {
                if (!(record instanceof Map))
                    continue;
                for (Map.Entry<String, String> entry : RowPhones(context, (Map<?, ?>) record).entrySet()) {
                    if (!phones.containsKey(entry.getKey()))
                        phones.put(entry.getKey(), entry.getValue());
                }
                for (Map.Entry<String, String> entry : RowEmails(context, (Map<?, ?>) record).entrySet()) {
                    if (!emails.containsKey(entry.getKey()))
                        emails.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    private interface NumberChosen {
        void onChosen(String number, String shown);
    }

    /**
     * One number goes straight to onChosen, several are offered in a chooser, none shows a
     * warning.
     */
    private static void PickNumber(Activity activity, LinkedHashMap<String, String> numbers, String title, int emptyMessage, NumberChosen onChosen) {
        ArrayList<String> shown = new ArrayList<>(numbers.values());
        if (shown.isEmpty()) {
            ToastMsgCustom.ShowWarningMsg(activity, emptyMessage);
        } else if (shown.size() == 1) {
            onChosen.onChosen(GetKeyFromValueInMap(shown.get(0), numbers), shown.get(0));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setItems(shown.toArray(new String[0]), (dialog, which) ->
                    onChosen.onChosen(GetKeyFromValueInMap(shown.get(which), numbers), shown.get(which)));
            builder.show();
        }
    }

    /**
     * true when the WhatsApp app the user chose (Business or Messenger) is set; otherwise the
     * WhatsApp settings screen opens.
     */
    private static boolean WhatsAppChosen(Activity activity) {
        MySharedPreference myPreference = MySharedPreference.getInstance(activity);
        if (!myPreference.getBooleanData("WHATSAPP_BUSINESS") && !myPreference.getBooleanData("WHATSAPP_MESSENGER")) {
            ShowWhatsappSetting(activity);
            return false;
        }
        return true;
    }

    /**
     * Opens the edit screen of a record: the campaign and quotation screens for their modules, the
     * e-mail composer for e-mails, the generic form otherwise.
     */
    private static void OpenEditScreen(Activity activity, String moduleName, String recordId, Map<?, ?> row) {
        Intent intent;
        switch (moduleName) {
            case "Campaign":
                intent = new Intent(activity, CampaignCreateActivity.class);
                intent.putExtra("CREATE_TYPE", "EDIT_RECORD");
                break;
            case "Quotation":
                intent = new Intent(activity, QuotationMainActivity.class);
                intent.putExtra("CREATE_TYPE", "EDIT_RECORD");
                break;
            case "Email":
                intent = new Intent(activity, EmailComposeActivity.class);
                intent.putExtra("Type", "EDIT_RECORD");
                intent.putExtra("name", RowValue(row, "name"));
                intent.putExtra("compose_type", RowValue(row, "compose_type"));
                break;
            default:
                intent = new Intent(activity, DynamicCreateActivity.class);
                intent.putExtra("CREATE_TYPE", "EDIT_RECORD");
                if (moduleName.equals("Note")) {
                    intent.putExtra("Note_parent_id", RowValue(row, "module_id"));
                    intent.putExtra("Note_parent_module", RowValue(row, "module_name"));
                }
                break;
        }
        intent.putExtra("module_name", moduleName);
        intent.putExtra("record_id", recordId);
        activity.startActivity(intent);
    }

    /**
     * Opens the detail screen that fits the module.
     */
    private static void OpenDetailScreen(Context context, String moduleName, String recordId, String recordName) {
        Class<?> screen;
        switch (moduleName) {
            case "Call":
            case "Message":
                screen = CallDetailActivity.class;
                break;
            case "Campaign":
                screen = CampaignDetailActivity.class;
                break;
            case "Account":
            case "Contact":
            case "Lead":
                screen = ContactDetailActivity.class;
                break;
            case "Email":
                screen = EmailDetailActivity.class;
                break;
            default:
                screen = DynamicDetailsActivity.class;
                break;
        }
        Intent intent = new Intent(context, screen);
        intent.putExtra("record_id", recordId);
        intent.putExtra("module_name", moduleName);
        intent.putExtra("record_name", recordName);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The action buttons of a record row (CALL, SMS, WhatsApp, EMAIL, EDIT, VISIBLE_COUNT). The
     * numbers and addresses are the row's own and those of its related records.
     */
    public static void QuickAction_RecordList_ModuleList(Activity activity, String moduleName, LinkedHashMap row, ArrayList<LinkedHashMap> relationships, String action) {
        RecordQuickAction(activity, moduleName, row, relationships, action);
    }

    /**
     * QuickAction_RecordList_ModuleList for a row of a related (subpanel) list. An empty
     * moduleName is taken from the row.
     */
    public static void QuickAction_Subpanel_List(Activity activity, String moduleName, HashMap<String, String> row, String action) {
        if (moduleName == null || moduleName.isEmpty()) {
            moduleName = RowValue(row, "child_module_name");
            if (moduleName.isEmpty())
                moduleName = RowValue(row, "relate_module");
        }
        RecordQuickAction(activity, moduleName, row, new ArrayList<>(), action);
    }

    private static void RecordQuickAction(Activity activity, String moduleName, Map<?, ?> row, ArrayList<LinkedHashMap> relationships, String action) {
        if (activity == null || row == null)
            return;
        moduleName = moduleName == null ? "" : moduleName;
        final String module = moduleName;
        final String recordId = RowValue(row, "id");
        String name = RowValue(row, "name");
        if (name.isEmpty())
            name = (RowValue(row, "first_name") + " " + RowValue(row, "last_name")).trim();
        final String recordName = FromHtml.getText(name);

        LinkedHashMap<String, String> phones = RowPhones(activity, row);
        LinkedHashMap<String, String> emails = RowEmails(activity, row);
        AddRelatedContacts(activity, relationships, phones, emails);

        switch (action) {
            case "CALL":
                PickNumber(activity, phones, "Pick a Number", R.string.phone_number_not_available,
                        (number, shown) -> ClickToDialPhone(activity, shown, number, module, recordId));
                break;
            case "SMS":
                PickNumber(activity, phones, "Pick a Number", R.string.phone_number_not_available,
                        (number, shown) -> getSMSTemplate(activity, module, recordId, number, "SMS", recordName));
                break;
            case "WhatsApp":
                if (!WhatsAppChosen(activity))
                    return;
                if (module.equals("Whatsapp")) {
                    sendWhatsappMsg(activity, module, recordId, GetNumberVerification(RowValue(row, "whatsapp_number"), "WhatsApp"), RowValue(row, "description"));
                } else {
                    PickNumber(activity, phones, "Pick a Number", R.string.phone_number_not_available,
                            (number, shown) -> getSMSTemplate(activity, module, recordId, number, "WhatsApp", recordName));
                }
                break;
            case "EMAIL":
                if (emails.isEmpty()) {
                    ToastMsgCustom.ShowWarningMsg(activity, R.string.email_address_not_available);
                } else if (emails.size() == 1) {
                    OpenComposer(activity, emails.keySet().iterator().next(), module, recordId, recordName);
                } else {
                    SelectEmailPOP(activity, new ArrayList<>(emails.values()), emails, email -> OpenComposer(activity, email, module, recordId, recordName));
                }
                break;
            case "EDIT":
                OpenEditScreen(activity, module, recordId, row);
                break;
            case "VISIBLE_COUNT":
                OpenDetailScreen(activity, module, recordId, recordName);
                break;
        }
    }

    /**
     * The in-app composer when an e-mail provider is set (ISEMPTY), the mail app otherwise.
     */
    private static void OpenComposer(Activity activity, String email, String moduleName, String recordId, String recordName) {
        if (MySharedPreference.getInstance(activity).getBooleanData("ISEMPTY")) {
            Intent intent = new Intent(activity, EmailComposeActivity.class);
            intent.putExtra("to_email", email);
            intent.putExtra("module_name", moduleName);
            intent.putExtra("parent_id", recordId);
            intent.putExtra("field_text", recordName);
            intent.putExtra("Type", "CREATE_RECORD");
            activity.startActivity(intent);
        } else {
            SendMailUsingGmailAPP(activity, email, "", "", "", "");
        }
    }

    /**
     * Calls number (shown is the text the user saw, possibly masked). The call is remembered for
     * call logging (APP_LOG_CALL*) with the record it was made from. With CRM calling services
     * (IS_SYNAPSE_CALLING_ENABLED) the stored service is used, or the user picks one when call
     * directing is on or none is stored; otherwise the phone calls.
     */
    public static void ClickToDialPhone(Context context, String shown, String number, String moduleName, String recordId) {
        if (context == null)
            return;
        if (number == null || number.trim().isEmpty())
            number = shown;
        if (number == null || number.trim().isEmpty() || number.contains("*")) {
            ToastMsgCustom.ShowWarningMsg(context, R.string.phone_number_not_available);
            return;
        }
        number = number.trim();
        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        myPreference.saveBooleanData("APP_LOG_CALL", true);
        myPreference.saveData("APP_LOG_CALL_NUMBER", Utility.getLast10Digit(number, context));
        myPreference.saveData("APP_LOG_CALL_FLEX_MODULE_NAME", moduleName == null ? "" : moduleName);
        myPreference.saveData("APP_LOG_CALL_FLEX_MODULE_ID", recordId == null ? "" : recordId);

        if (myPreference.getBooleanData("IS_SYNAPSE_CALLING_ENABLED") && context instanceof Activity) {
            String choice = myPreference.getData("KEY_CALLING_CHOICE");
            if (myPreference.getBooleanDataTrue("IS_CALL_DIRECTING_ENABLE") || choice == null || choice.isEmpty()) {
                CallingServicesMenu((Activity) context, "FROM_CALL", number, moduleName, recordId);
            } else {
                CallThrough(context, choice, number, moduleName, recordId);
            }
        } else {
            DeviceCall(context, number);
        }
    }

    private static final String DEVICE_CALLING = "Device_Calling";

    /**
     * Places the call on the phone: directly with the call permission, through the dialer without.
     */
    private static void DeviceCall(Context context, String number) {
        Intent intent;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number)));
        } else {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number)));
        }
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastMsgCustom.ShowErrorMsg(context, R.string.generic_error);
        }
    }

    /**
     * Calls through the chosen service: the phone for Device_Calling, the CRM's calling
     * connector (which rings the user's phone first) for any other.
     */
    private static void CallThrough(Context context, String service, String number, String moduleName, String recordId) {
        if (DEVICE_CALLING.equals(service)) {
            DeviceCall(context, number);
            return;
        }
        if (MySharedPreference.getInstance(context).getData("LOGIN_PHONE_MOBILE").isEmpty()) {
            ToastMsgCustom.ShowWarningMsg(context, "Please add your mobile number in your profile to call via " + service.replace("_", " ") + ".");
            return;
        }
        CallingAPIServices.getInstance(context).CallingIntegratedAPIS(number, service, moduleName == null ? "" : moduleName, recordId == null ? "" : recordId, new CallingAPIServices.VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.get("status").equals(200) && !object.has("error_message")) {
                        ToastMsgCustom.ShowSuccessMsg(context, "Call is being connected via " + service.replace("_", " ") + ".");
                    } else {
                        ToastMsgCustom.ShowWarningMsg(context, object.optString("error_message", context.getString(R.string.generic_error)));
                    }
                } catch (JSONException e) {
                    ToastMsgCustom.ShowErrorMsg(context, R.string.generic_error);
                }
            }

            @Override
            public void onError(String message) {
                ErrorHandling(context, message);
            }
        });
    }

    /**
     * The calling services the user can pick: the phone (when device calling is allowed) and the
     * CRM's services (CALLING_SERVICES_TYPE). The pick is stored as KEY_CALLING_CHOICE; when not
     * opened from the settings (from is not FROM_SETTINGS) the call to number is placed with it.
     */
    public static void CallingServicesMenu(Activity activity, String from, String number, String moduleName, String recordId) {
        if (activity == null || activity.isFinishing())
            return;
        MySharedPreference myPreference = MySharedPreference.getInstance(activity);
        ArrayList<String> services = new ArrayList<>();
        if (myPreference.getBooleanDataTrue("IS_DEVICE_CALLING_ENABLED"))
            services.add(DEVICE_CALLING);
        for (String service : ConvertStringToList(myPreference.getData("CALLING_SERVICES_TYPE"), ",")) {
            if (!services.contains(service))
                services.add(service);
        }
        if (services.isEmpty()) {
            ToastMsgCustom.ShowWarningMsg(activity, "No calling service is available.");
            return;
        }
        String[] labels = new String[services.size()];
        for (int i = 0; i < services.size(); i++)
            labels[i] = services.get(i).replace("_", " ");
        int checked = services.indexOf(myPreference.getData("KEY_CALLING_CHOICE"));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Call via");
        builder.setSingleChoiceItems(labels, checked, (dialog, which) -> {
            String choice = services.get(which);
            myPreference.saveData("KEY_CALLING_CHOICE", choice);
            dialog.dismiss();
            if (!"FROM_SETTINGS".equals(from)) {
                CallThrough(activity, choice, number, moduleName, recordId);
            } else {
                ToastMsgCustom.ShowInfoMsg(activity, "Call will be directing via " + choice.replace("_", " ") + " .");
            }
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Opens the SMS or WhatsApp composer (type "SMS" / "WhatsApp") for number, linked to the record;
     * the composer offers the templates.
     */
    public static void getSMSTemplate(Context context, String moduleName, String recordId, String number, String type, String recordName) {
        if (context == null)
            return;
        Intent intent;
        if ("WhatsApp".equals(type)) {
            intent = new Intent(context, WhatsAppComposeActivity.class);
            intent.putExtra("From", context.getClass().getSimpleName());
            intent.putExtra("mobile_number", number);
            intent.putExtra("type", "WhatsApp");
            intent.putExtra("record_name", recordName);
        } else {
            intent = new Intent(context, SMSComposeActivity.class);
            intent.putExtra("number", number);
        }
        intent.putExtra("module_name", moduleName == null ? "" : moduleName);
        intent.putExtra("record_id", recordId == null ? "" : recordId);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A new mail in the Gmail app (any mail app when Gmail is missing), addresses comma separated.
     */
    public static void SendMailUsingGmailAPP(Context context, String to, String cc, String bcc, String subject, String body) {
        if (context == null)
            return;
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (to != null && !to.isEmpty())
            intent.putExtra(Intent.EXTRA_EMAIL, to.split("\\s*,\\s*"));
        if (cc != null && !cc.isEmpty())
            intent.putExtra(Intent.EXTRA_CC, cc.split("\\s*,\\s*"));
        if (bcc != null && !bcc.isEmpty())
            intent.putExtra(Intent.EXTRA_BCC, bcc.split("\\s*,\\s*"));
        if (subject != null && !subject.isEmpty())
            intent.putExtra(Intent.EXTRA_SUBJECT, FromHtml.getText(subject));
        if (body != null && !body.isEmpty())
            intent.putExtra(Intent.EXTRA_TEXT, FromHtml.getText(body));
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent gmail = new Intent(intent).setPackage("com.google.android.gm");
        try {
            if (gmail.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(gmail);
            } else {
                context.startActivity(Intent.createChooser(intent, "Send mail").addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastMsgCustom.ShowErrorMsg(context, "No e-mail app found.");
        }
    }

    /**
     * Lets the user pick one of several addresses (shown as in shownEmails); the stored address
     * (the key in emailMap) goes to the callback.
     */
    public static void SelectEmailPOP(Context context, ArrayList<String> shownEmails, LinkedHashMap<String, String> emailMap, ReturnSelectedEmail callback) {
        if (context == null || shownEmails == null || shownEmails.isEmpty())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Pick an Email");
        builder.setItems(shownEmails.toArray(new String[0]), (dialog, which) ->
                callback.selectedEmail(GetKeyFromValueInMap(shownEmails.get(which), emailMap)));
        builder.show();
    }

    /**
     * Shares the web link of a record (the CRM address, the module's route and the id), the link
     * the app opens again as a deep link.
     */
    public void shareLink(String moduleName, String recordId, Activity activity) {
        if (activity == null)
            return;
        MySharedPreference myPreference = MySharedPreference.getInstance(activity);
        String route = DBDynamicForm.getInstance(activity).getDeepLinkRouteName("module_name", moduleName);
        if (route == null || route.isEmpty())
            route = moduleName.toLowerCase(Locale.ROOT);
        String site = myPreference.getData("SITE_URL");
        if (site.endsWith("/"))
            site = site.substring(0, site.length() - 1);
        String link = site + "/" + route + "/" + recordId;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, DBDynamicForm.getInstance(activity).getModuleName(moduleName, "module_name", "module_singular"));
        share.putExtra(Intent.EXTRA_TEXT, link);
        activity.startActivity(Intent.createChooser(share, "Share via"));
    }

    /**
     * Menu of actions for a caller or a call row: call, SMS and WhatsApp to number, and the
     * record's details when it is known. The caller-id overlay (subView) is closed once an action
     * is picked.
     */
    public static void OpenPopUpOptionMenu(Context context, TextView anchor, String recordName, String number, String moduleName, String recordId, View subView) {
        if (context == null || anchor == null)
            return;
        Context themed = context instanceof Activity ? context : new ContextThemeWrapper(context, R.style.AppTheme);
        PopupMenu popupMenu = new PopupMenu(themed, anchor);
        Menu menu = popupMenu.getMenu();
        menu.add(0, 1, 0, "Call");
        menu.add(0, 2, 1, "SMS");
        menu.add(0, 3, 2, "WhatsApp");
        if (recordId != null && !recordId.isEmpty() && moduleName != null && !moduleName.isEmpty())
            menu.add(0, 4, 3, "View " + (recordName == null || recordName.isEmpty() ? "Record" : recordName));
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 1:
                    ClickToDialPhone(context, number, number, moduleName, recordId);
                    break;
                case 2:
                    getSMSTemplate(context, moduleName, recordId, number, "SMS", recordName);
                    break;
                case 3:
                    getSMSTemplate(context, moduleName, recordId, number, "WhatsApp", recordName);
                    break;
                case 4:
                    OpenDetailScreen(context, moduleName, recordId, recordName);
                    break;
            }
            if (subView != null) {
                try {
                    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    if (windowManager != null && subView.getWindowToken() != null)
                        windowManager.removeView(subView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        });
        popupMenu.show();
    }

    /**
     * Opens WhatsApp (Business or Messenger, as chosen) with text for number, then marks the
     * WhatsApp record recordId as sent (status Sent, sending_date now in the user's zone, which the
     * server keeps in UTC). The listener of GetWhatsappMsgStatus is told "Sent" once the server has
     * the update.
     */
    public static void sendWhatsappMsg(Activity activity, String moduleName, String recordId, String number, String text) {
        if (activity == null)
            return;
        MySharedPreference myPreference = MySharedPreference.getInstance(activity);
        try {
            String url = "https://api.whatsapp.com/send?phone=" + number + "&text=" + URLEncoder.encode(text == null ? "" : text, "UTF-8");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(myPreference.getBooleanData("WHATSAPP_BUSINESS") ? "com.whatsapp.w4b" : "com.whatsapp");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastMsgCustom.ShowErrorMsg(activity, "Whatsapp App not found.");
            return;
        }
        if (recordId == null || recordId.isEmpty())
            return;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(myPreference.getData("LOGIN_TIMEZONE")));
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("status", "Sent");
        values.put("sending_date", format.format(new Date()));
        SetEntry.getInstance(activity).set_entry(myPreference.getData("LOGIN_URL"), "setentry-update", recordId, moduleName, moduleName, values, new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                Log.e("sendWhatsappMsg", "error : " + message);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.get("status").equals(200) && !object.has("error_message") && whatsappMsgStatus != null) {
                        whatsappMsgStatus.onStatus("Sent");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registers the listener told about the next WhatsApp message sent through sendWhatsappMsg.
     */
    public static void GetWhatsappMsgStatus(WhatsappMsgStatus listener) {
        whatsappMsgStatus = listener;
    }

    /**
     * Sends text as an SMS to number from this phone (the user's SIM is the gateway) and logs it as
     * a Message of the record's module. Without the SMS permission the messaging app opens with
     * the text instead.
     */
    public static void sendSMSThoughSMSGateway(Activity activity, String moduleName, String number, String text, String recordNumber) {
        if (activity == null)
            return;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number)));
            intent.putExtra("sms_body", text);
            activity.startActivity(intent);
            return;
        }
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendMultipartTextMessage(number, null, smsManager.divideMessage(text), null, null);
            ToastMsgCustom.ShowSuccessMsg(activity, "SMS sent.");
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
            ToastMsgCustom.ShowErrorMsg(activity, "Sending failed, please try again later!");
        }
    }

    /**
     * Opens the WhatsApp settings (which WhatsApp app the messages go through).
     */
    public static void ShowWhatsappSetting(Context context) {
        if (context == null)
            return;
        Intent intent = new Intent(context, WhatsAppSettingActivity.class);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Asks for the user's mobile number, which call and SMS logging need. Save hands the number
     * (at least 10 digits, else the field shows an error and the dialog stays) to ClickOnYes;
     * Cancel calls ClickOnNo.
     */
    public static void EnterNumberForCallSMSLog(Activity activity, Alertdialog_Click click) {
        if (activity == null || activity.isFinishing())
            return;
        EditText editText = new EditText(activity);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setHint("Mobile number");
        editText.setText(MySharedPreference.getInstance(activity).getData("LOGIN_PHONE_MOBILE"));
        LinearLayout layout = new LinearLayout(activity);
        int padding = Utility.convertDpToPixel(20);
        layout.setPadding(padding, padding / 2, padding, 0);
        layout.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Enter your mobile number")
                .setMessage("Your mobile number is needed to log your calls and SMS.")
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("Save", null)
                .setNegativeButton(R.string.cancel, (d, which) -> click.ClickOnNo())
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String number = editText.getText().toString().trim();
            if (number.replaceAll("\\D", "").length() < 10) {
                editText.setError(activity.getString(R.string.err_number_required));
                return;
            }
            dialog.dismiss();
            click.ClickOnYes(number, editText);
        }));
        dialog.show();
    }

    /**
     * Saves number as the primary phone of the logged-in user's record; on success it is kept as
     * LOGIN_PHONE_MOBILE (the number the call log uses) and OnSaveEvent gets the server's message.
     */
    public static void saveUserDetails(Activity activity, String url, String number, NumberSaveOnProfile listener) {
        if (activity == null)
            return;
        MySharedPreference myPreference = MySharedPreference.getInstance(activity);
        if (number == null || number.trim().isEmpty()) {
            listener.OnErrorEvent(activity.getString(R.string.err_number_required));
            return;
        }
        final String phone = number.trim();
        LinkedHashMap<String, Object> phoneEntry = new LinkedHashMap<>();
        phoneEntry.put("phone_number", phone);
        phoneEntry.put("primary", true);
        phoneEntry.put("invalid", false);
        phoneEntry.put("unsubscribed", false);
        ArrayList<Object> hiddenPhone = new ArrayList<>();
        hiddenPhone.add(new JSONObject(phoneEntry));
        LinkedHashMap<String, Object> nameValueList = new LinkedHashMap<>();
        nameValueList.put("hiddenPhone", new JSONArray(hiddenPhone));
        LinkedHashMap<String, Object> request = new LinkedHashMap<>();
        request.put("module_name", "User");
        request.put("name_value_list", nameValueList);

        AlertDialogCustom.showProgressDialog(activity, "Saving...", false);
        SaveUserDetails.getInstance(activity).save_user_details(myPreference.getData("LOGIN_USER_ID"), request, Request.Priority.HIGH, new SaveUserDetails.VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                AlertDialogCustom.dismissDialog(activity);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.get("status").equals(200) && !object.has("error_message")) {
                        myPreference.saveData("LOGIN_PHONE_MOBILE", phone);
                        String message = object.optString("message", "Mobile number saved.");
                        ToastMsgCustom.ShowSuccessMsg(activity, message);
                        listener.OnSaveEvent(message);
                    } else {
                        String message = object.optString("error_message", activity.getString(R.string.generic_error));
                        showAlertDialog(activity, activity.getString(R.string.warning), message, "MESSAGE_WARNING_TYPE");
                        listener.OnErrorEvent(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.OnErrorEvent(activity.getString(R.string.generic_error));
                }
            }

            @Override
            public void onError(String error) {
                AlertDialogCustom.dismissDialog(activity);
                ErrorHandling(activity, error);
                listener.OnErrorEvent(error);
            }
        });
    }

    /**
     * Sends the device's push notification id (ah_firebase/regId), the call white and black lists
     * and the dashboard configuration to the user record. The save time is kept under "602", so
     * MainActivity repeats it once a day; from names the caller in the log.
     */
    public static void saveRegistrationId(Context activity, String from) {
        if (activity == null)
            return;
        MySharedPreference myPreference = MySharedPreference.getInstance(activity);
        SharedPreferences firebase = activity.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        ArrayList<HashMap<String, StringBuilder>> lists = BlackListWhiteListDataFromDB(activity);
        LinkedHashMap<String, Object> nameValueList = new LinkedHashMap<>();
        nameValueList.put("notification_id", firebase.getString("regId", ""));
        nameValueList.put("whitelist", String.valueOf(lists.get(0).get("enjay_whitelist_c")));
        nameValueList.put("blacklist", String.valueOf(lists.get(1).get("enjay_blacklist_c")));
        nameValueList.put("dashboard_configuration", Utility.saveUserDashboard(activity));
        LinkedHashMap<String, Object> request = new LinkedHashMap<>();
        request.put("module_name", "User");
        request.put("name_value_list", nameValueList);
        SaveUserDetails.getInstance(activity).save_user_details(myPreference.getData("LOGIN_USER_ID"), request, Request.Priority.NORMAL, new SaveUserDetails.VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("saveRegistrationId", from + " response : " + response);
            }

            @Override
            public void onError(String error) {
                Log.e("saveRegistrationId", from + " error : " + error);
            }
        });
    }

    // ========================================================================== //
    // Record actions that call the server: delete, unlink, attendance, downloads
    // ========================================================================== //

    /**
     * Asks for confirmation and deletes the record; the callback gets true when the server deleted
     * it.
     */
    public static void deleteRecord(Activity activity, String recordId, String moduleName, ActionResult result) {
        if (activity == null)
            return;
        AlertDialogCustom.showConfirmationDialog(activity, activity.getString(R.string.confirmation), activity.getString(R.string.delete_confirmation_msg),
                activity.getString(R.string.yes), activity.getString(R.string.no), true, new AlertDialogCustom.VolleyResponseListener() {
                    @Override
                    public void positiveClickListener() {
                        AlertDialogCustom.showProgressDialog(activity, "Deleting...", false);
                        DeleteRecord.getInstance(activity).deleteRecord(MySharedPreference.getInstance(activity).getData("LOGIN_URL"), moduleName, recordId, new DeleteRecord.VolleyResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                AlertDialogCustom.dismissDialog(activity);
                                boolean deleted = ServerSucceeded(activity, response);
                                if (deleted)
                                    ToastMsgCustom.ShowSuccessMsg(activity, R.string.delete_success);
                                result.onResult(deleted);
                            }

                            @Override
                            public void onError(String message) {
                                AlertDialogCustom.dismissDialog(activity);
                                ErrorHandling(activity, message);
                                result.onResult(false);
                            }
                        });
                    }

                    @Override
                    public void negativeClickListener() {
                    }
                });
    }

    /**
     * Asks for confirmation and unlinks a related record (row of a related list) from its parent:
     * set-relationship with deleted 1. The callback gets true when the server removed the link.
     */
    public static void RemoveRelationship(Activity activity, String moduleName, String recordId, HashMap<String, String> row, ActionResult result) {
        if (activity == null || row == null)
            return;
        String parentModule = RowValue(row, "parent_type_intent");
        String parentId = RowValue(row, "parent_id_intent");
        String parentField = RowValue(row, "parent_related_field");
        if (parentField.isEmpty())
            parentField = RowValue(row, "link_field_name");
        final String relatedField = parentField;
        AlertDialogCustom.showConfirmationDialog(activity, activity.getString(R.string.confirmation), "Do you want to remove this record from the list?",
                activity.getString(R.string.yes), activity.getString(R.string.no), true, new AlertDialogCustom.VolleyResponseListener() {
                    @Override
                    public void positiveClickListener() {
                        LinkedHashMap<String, Object> parent = new LinkedHashMap<>();
                        parent.put("id", parentId);
                        parent.put("module_name", parentModule);
                        parent.put("table_name", RowValue(row, "table_name"));
                        parent.put("relationship_name", RowValue(row, "relationship_name"));
                        parent.put("current_module", moduleName);
                        HashMap<String, Object> relatedModule = new HashMap<>();
                        relatedModule.put(relatedField, parent);
                        ArrayList<Object> relatedModules = new ArrayList<>();
                        relatedModules.add(relatedModule);
                        HashMap<String, Object> nameValueList = new HashMap<>();
                        nameValueList.put("related_modules", relatedModules);
                        AlertDialogCustom.showProgressDialog(activity, "Removing...", false);
                        SetRelationship.getInstance(activity).set_relationship(MySharedPreference.getInstance(activity).getData("LOGIN_URL"), parentModule, moduleName,
                                recordId == null ? "" : recordId, 1, nameValueList, new SetRelationship.VolleyResponseListener() {
                                    @Override
                                    public void onResponse(String response) {
                                        AlertDialogCustom.dismissDialog(activity);
                                        boolean removed = ServerSucceeded(activity, response);
                                        result.onResult(removed);
                                    }

                                    @Override
                                    public void onError(String message) {
                                        AlertDialogCustom.dismissDialog(activity);
                                        ErrorHandling(activity, message);
                                        result.onResult(false);
                                    }
                                });
                    }

                    @Override
                    public void negativeClickListener() {
                    }
                });
    }

    /**
     * true for a {"status":200} answer without error_message; an error_message is shown as a
     * warning, a success message as a toast.
     */
    private static boolean ServerSucceeded(Activity activity, String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.get("status").equals(200)) {
                if (object.has("error_message")) {
                    showAlertDialog(activity, activity.getString(R.string.warning), object.getString("error_message"), "MESSAGE_WARNING_TYPE");
                    return false;
                }
                if (object.has("message") && !object.optString("message").isEmpty())
                    ToastMsgCustom.ShowSuccessMsg(activity, object.optString("message"));
                return true;
            }
            showAlertDialog(activity, activity.getString(R.string.error), activity.getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
        } catch (JSONException e) {
            e.printStackTrace();
            showAlertDialog(activity, activity.getString(R.string.error), activity.getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
        }
        return false;
    }

    /**
     * Marks an event member as attended (attended "1" on the record); the callback gets true when
     * the server saved it.
     */
    public static void Attendance(Activity activity, String recordId, String moduleName, ActionResult result) {
        if (activity == null)
            return;
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("attended", "1");
        AlertDialogCustom.showProgressDialog(activity, "Marking attendance...", false);
        SetEntry.getInstance(activity).set_entry(MySharedPreference.getInstance(activity).getData("LOGIN_URL"), "setentry-update", recordId, moduleName, moduleName,
                values, new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        AlertDialogCustom.dismissDialog(activity);
                        ErrorHandling(activity, message);
                        result.onResult(false);
                    }

                    @Override
                    public void onResponse(String response) {
                        AlertDialogCustom.dismissDialog(activity);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.get("status").equals(200) && object.has("error_message")) {
                                showAlertDialog(activity, activity.getString(R.string.warning), object.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                result.onResult(false);
                                return;
                            }
                            result.onResult(object.get("status").equals(200));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            result.onResult(false);
                        }
                    }
                });
    }

    /**
     * The files of a Note row: one is downloaded straight away, several are offered in a chooser.
     */
    public static void downloadAttachmentsDialog(Activity activity, LinkedHashMap row) {
        if (activity == null || row == null)
            return;
        String recordId = RowValue(row, "id");
        ArrayList<HashMap<String, String>> files = getAttachmentFilenameDetail(RowValue(row, "filename"), "");
        if (files.isEmpty()) {
            ToastMsgCustom.ShowInfoMsg(activity, activity.getString(R.string.Attachment_not_found));
        } else if (files.size() == 1) {
            downloadAttachmentAPI(activity, files.get(0).get("fileId"), recordId);
        } else {
            String[] names = new String[files.size()];
            for (int i = 0; i < files.size(); i++)
                names[i] = files.get(i).get("filename");
            new AlertDialog.Builder(activity)
                    .setTitle("Download")
                    .setItems(names, (dialog, which) -> downloadAttachmentAPI(activity, files.get(which).get("fileId"), recordId))
                    .show();
        }
    }

    /**
     * Downloads the file fileId of the Note recordId (every file of it when fileId is empty) into
     * the app's files folder and opens it.
     */
    public static void downloadAttachmentAPI(Activity activity, String fileId, String recordId) {
        if (activity == null)
            return;
        AlertDialogCustom.showProgressDialog(activity, "Loading..");
        NoteAttachment.getInstance(activity).downloadAttachment(MySharedPreference.getInstance(activity).getData("LOGIN_URL"), recordId, fileId == null ? "" : fileId, new NoteAttachment.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(activity);
                ErrorHandling(activity, message);
            }

            @Override
            public void onResponse(String response) {
                AlertDialogCustom.dismissDialog(activity);
                try {
                    JSONObject object = new JSONObject(response);
                    if (!object.get("status").equals(200)) {
                        showAlertDialog(activity, activity.getString(R.string.error), activity.getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        return;
                    }
                    if (object.has("error_message")) {
                        showAlertDialog(activity, activity.getString(R.string.warning), object.getString("error_message"), "MESSAGE_WARNING_TYPE");
                        return;
                    }
                    JSONArray files = object.getJSONObject("entry_list").getJSONArray("file");
                    if (files.length() == 0) {
                        ToastMsgCustom.ShowInfoMsg(activity, activity.getString(R.string.Attachment_not_found));
                    }
                    for (int i = 0; i < files.length(); i++) {
                        JSONObject file = files.getJSONObject(i);
                        new DownloadNoteFileAsync(activity).execute(file.optString("filename"), file.optString("base64_string"), "1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showAlertDialog(activity, activity.getString(R.string.error), activity.getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }

    /**
     * Writes a downloaded file (name, base64 data) into the app's files folder in the background,
     * then, with open "1", opens it with an app that can show it.
     */
    public static class DownloadNoteFileAsync extends AsyncTask<String, Void, File> {
        private final WeakReference<Activity> activityReference;
        private boolean openFile;
        private String fileName = "";

        public DownloadNoteFileAsync(Activity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        protected File doInBackground(String... params) {
            Activity activity = activityReference.get();
            if (activity == null || params.length < 2)
                return null;
            fileName = params[0];
            openFile = params.length > 2 && "1".equals(params[2]);
            try {
                AndroidDataStorage storage = new AndroidDataStorage();
                File folder = activity.getExternalFilesDir(storage.getStorageFolders(activity, "Sangam Mobile CRM") + "/" + storage.getStorageFolders(activity, " Files"));
                if (folder != null && !folder.exists())
                    folder.mkdirs();
                return storage.createFolderAndFile(activity, " Files", fileName, params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            Activity activity = activityReference.get();
            if (activity == null || activity.isFinishing())
                return;
            if (file == null) {
                ToastMsgCustom.ShowErrorMsg(activity, "Could not save " + fileName + ".");
                return;
            }
            ToastMsgCustom.ShowSuccessMsg(activity, fileName + " downloaded.");
            if (openFile)
                new AndroidDataStorage().openFileViaSupportApp(activity, file);
        }
    }

    // ========================================================================== //
    // Comments, tags and chips of record rows
    // ========================================================================== //

    /**
     * The comment dialog of a comment field: the comments so far (comments) above a box for a new
     * one (prefilled with currentText). In "Create" mode the typed text goes back to the form
     * through the callback (text, previous text, "", ""). In "Detail" mode it is saved on the
     * record (moduleName, recordId) as a new comment of fieldName, and the callback gets the text,
     * the time (UTC, yyyy-MM-dd HH:mm:ss), the user id and the record id.
     */
    public static void CommentTypeFieldMethod(Activity activity, String label, String mode, String currentText, String fieldName, String recordName,
                                              ArrayList<HashMap<String, String>> comments, String moduleName, String recordId, CommentTypeField callback) {
        if (activity == null || activity.isFinishing())
            return;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Utility.convertDpToPixel(16);
        layout.setPadding(padding, padding / 2, padding, 0);
        if (comments != null && !comments.isEmpty()) {
            ListView listView = new ListView(activity);
            listView.setAdapter(new CommentTypeFieldAdapter(activity, comments, recordName, moduleName, recordId));
            layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.convertDpToPixel(240)));
        }
        EditText editText = new EditText(activity);
        editText.setHint("Add " + label);
        editText.setMinLines(2);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        final String previous = currentText == null ? "" : currentText;
        if ("Create".equals(mode))
            editText.setText(previous);
        layout.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(label)
                .setView(layout)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (d, which) -> d.dismiss())
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String text = editText.getText().toString().trim();
            if (!"Detail".equals(mode)) {
                dialog.dismiss();
                callback.onCommentAdded(text, previous, "", "");
                return;
            }
            if (text.isEmpty()) {
                editText.setError(activity.getString(R.string.Please_fill_this_field));
                return;
            }
            dialog.dismiss();
            SaveComment(activity, fieldName, text, moduleName, recordId, callback);
        }));
        dialog.show();
    }

    private static void SaveComment(Activity activity, String fieldName, String text, String moduleName, String recordId, CommentTypeField callback) {
        MySharedPreference myPreference = MySharedPreference.getInstance(activity);
        HashMap<String, Object> comment = new HashMap<>();
        comment.put("description", text);
        ArrayList<Object> commentList = new ArrayList<>();
        commentList.add(comment);
        Map<String, Object> values = new LinkedHashMap<>();
        values.put(fieldName, commentList);
        AlertDialogCustom.showProgressDialog(activity, "Saving...", false);
        SetEntry.getInstance(activity).set_entry(myPreference.getData("LOGIN_URL"), "setentry-update", recordId, moduleName, moduleName, values, new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(activity);
                ErrorHandling(activity, message);
            }

            @Override
            public void onResponse(String response) {
                AlertDialogCustom.dismissDialog(activity);
                if (ServerSucceeded(activity, response)) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    callback.onCommentAdded(text, format.format(new Date()), myPreference.getData("LOGIN_USER_ID"), recordId);
                }
            }
        });
    }

    /**
     * Lets the user pick tags for a mass tag action: a chip opens the tag list, and the picked
     * tags are shown as chips under it and handed to the callback (maps with "id" and "name").
     */
    public static void CreateAddTagForMassTag(LinearLayout layout, String label, Activity activity, ArrayList<HashMap<String, String>> selectedTags,
                                              String moduleName, TagModuleConcept.TagListReturnFomPop callback) {
        if (layout == null || activity == null)
            return;
        layout.removeAllViews();
        layout.setOrientation(LinearLayout.VERTICAL);
        Chip addChip = new Chip(activity);
        addChip.setText(FromHtml.getText(activity.getString(R.string.add_tag, label)));
        addChip.setChipBackgroundColorResource(android.R.color.transparent);
        addChip.setChipStrokeWidth(2);
        addChip.setChipStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(activity, MySharedPreference.getInstance(activity).getDataInt("THEME_COLOR_PRIMARY"))));
        addChip.setTextColor(ContextCompat.getColor(activity, MySharedPreference.getInstance(activity).getDataInt("THEME_COLOR_PRIMARY")));
        layout.addView(addChip);
        ChipGroup chosen = new ChipGroup(activity);
        layout.addView(chosen);
        final ArrayList<HashMap<String, String>> current = selectedTags == null ? new ArrayList<>() : selectedTags;
        addChip.setOnClickListener(v -> TagModuleConcept.TagSelectedListPOP(activity, "multi-choice", label, moduleName, "", current, data -> {
            ArrayList<HashMap<String, String>> picked = data == null ? new ArrayList<>() : new ArrayList<>(data);
            current.clear();
            current.addAll(picked);
            chosen.removeAllViews();
            for (HashMap<String, String> tag : current) {
                Chip chip = new Chip(activity);
                chip.setText(FromHtml.getText(tag.containsKey("name") ? tag.get("name") : ""));
                chip.setCloseIconVisible(true);
                chip.setOnCloseIconClickListener(view -> {
                    current.remove(tag);
                    chosen.removeView(chip);
                    callback.ReturnSelectedTag(current);
                });
                chosen.addView(chip);
            }
            callback.ReturnSelectedTag(current);
        }, true, false, false));
    }

    private static View RowChips(Activity activity, String moduleName, Map<?, ?> row, String sortBy) {
        ChipGroup group = new ChipGroup(activity);
        if (row == null)
            return group;
        if (sortBy != null && !sortBy.isEmpty() && !sortBy.equals("tag")) {
            String value = RowValue(row, sortBy);
            if (!value.isEmpty()) {
                HashMap<String, Object> field = DBDynamicForm.getInstance(activity).getLayoutFieldType(moduleName, sortBy, "name");
                String type = field.get("type") == null ? "" : String.valueOf(field.get("type"));
                if (type.equals("datetime")) {
                    value = Utility.getDateTime(activity, value, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
                } else if (type.equals("date")) {
                    value = Utility.getDate(activity, value, "yyyy-MM-dd", "CRM_DATE_FORMAT", "");
                } else if (type.equals("select") || type.equals("radio")) {
                    value = GetkeyBasedOnDomValue(activity, String.valueOf(field.get("options")), value);
                }
                String fieldLabel = field.get("display_label") == null ? sortBy : String.valueOf(field.get("display_label"));
                Chip chip = new Chip(activity);
                chip.setText(FromHtml.getText(fieldLabel + ": " + value));
                chip.setTextSize(12);
                group.addView(chip);
            }
        }
        for (HashMap<String, String> tag : getTagDetail(RowValue(row, "tag"))) {
            String name = tag.containsKey("name") ? tag.get("name") : "";
            if (name == null || name.isEmpty())
                continue;
            Chip chip = new Chip(activity);
            chip.setText(FromHtml.getText(name));
            chip.setTextSize(12);
            chip.setChipIcon(new IconicsDrawable(activity).icon("faw_tag").colorRes(MySharedPreference.getInstance(activity).getDataInt("THEME_COLOR_PRIMARY")).sizeDp(12));
            group.addView(chip);
        }
        return group;
    }

    /**
     * Chips for the list row at position: the value of the sort field (when given) and the
     * record's tags.
     */
    public static View getViewForLinkedHashMap(Activity activity, String moduleName, int position, String viewType, String sortBy, ArrayList<LinkedHashMap> rows) {
        Map<?, ?> row = rows != null && position >= 0 && position < rows.size() ? rows.get(position) : null;
        return RowChips(activity, moduleName, row, sortBy);
    }

    /**
     * getViewForLinkedHashMap for a row of a related list.
     */
    public static View getViewForHashMap(Activity activity, String moduleName, int position, String viewType, String sortBy, ArrayList<HashMap<String, String>> rows) {
        Map<?, ?> row = rows != null && position >= 0 && position < rows.size() ? rows.get(position) : null;
        return RowChips(activity, moduleName, row, sortBy);
    }

    // ========================================================================== //
    // Device, permissions, services and local data
    // ========================================================================== //

    /**
     * true when a network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return false;
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * true while a service of this app of the given class runs.
     */
    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        if (context == null)
            return false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * true when the accessibility service serviceClass of this app is switched on.
     */
    public static boolean isAccessibilityOn(Context context, Class<?> serviceClass) {
        if (context == null)
            return false;
        int enabled = 0;
        try {
            enabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException ignored) {
        }
        if (enabled != 1)
            return false;
        String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (services == null)
            return false;
        String service = context.getPackageName() + "/" + serviceClass.getCanonicalName();
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(services);
        while (splitter.hasNext()) {
            String next = splitter.next();
            if (next.equalsIgnoreCase(service) || next.equalsIgnoreCase(context.getPackageName() + "/." + serviceClass.getSimpleName()))
                return true;
        }
        return false;
    }

    /**
     * The vertical root of a screen built in code: a toolbar in the theme's primary colour, set as
     * the action bar with the title and an up arrow.
     */
    public static LinearLayout rootWithToolbar(AppCompatActivity activity, String title) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        Toolbar toolbar = new Toolbar(activity);
        TypedValue colorPrimary = new TypedValue();
        if (activity.getTheme().resolveAttribute(R.attr.colorPrimary, colorPrimary, true)) {
            toolbar.setBackgroundColor(colorPrimary.data);
        }
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(title);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        return root;
    }

    /**
     * true when the app may draw over other apps (always below Android 6).
     */
    public static boolean checkDrawOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        return context != null && Settings.canDrawOverlays(context);
    }

    /**
     * true when everything the permission screen asks for is granted: contacts, call log and
     * phone, drawing over apps, storage, camera, no battery optimisation and installing updates.
     */
    public static boolean checkAllRequriments(Activity activity) {
        AskPermission askPermission = AskPermission.getInstance();
        int[] permissions = {Constant.PERMISSION_CONTACT, Constant.PERMISSION_CALL, Constant.PERMISSION_DISPLAYOVER, Constant.PERMISSION_STORAGE, Constant.PERMISSION_CAMERA, Constant.PERMISSION_ACTION_MANAGE_UNKNOWN_APP_SOURCE};
        for (int permission : permissions) {
            if (!askPermission.CheckPermission(activity, permission))
                return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            return powerManager != null && powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
        }
        return true;
    }

    /**
     * The location mode setting: 0 off, 1 sensors only, 2 battery saving, 3 high accuracy.
     */
    @SuppressWarnings("deprecation")
    public static int getLocationMode(Context context) {
        try {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    /**
     * The postal address at a position (Geocoder), "" when none is found.
     */
    public static String getCompleteAddressString(Context context, double latitude, double longitude) {
        if (context == null)
            return "";
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder text = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (text.length() > 0)
                        text.append(", ");
                    text.append(address.getAddressLine(i));
                }
                return text.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Shared handling of refused permissions: a permission refused for good (the system no longer
     * asks) offers the app's settings page, any other refusal is told in a toast.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (activity == null || permissions == null || grantResults == null)
            return;
        boolean refused = false;
        boolean refusedForGood = false;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused = true;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]))
                    refusedForGood = true;
            }
        }
        if (!refused || activity.isFinishing())
            return;
        if (refusedForGood) {
            AlertDialogCustom.showWarningDialog(activity, "Settings", activity.getString(R.string.cancel), activity.getString(R.string.permission_denied),
                    "This permission is needed for this feature. You can allow it in the app settings.", true, new AlertDialogCustom.VolleyResponseListener() {
                        @Override
                        public void positiveClickListener() {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivity(intent);
                        }

                        @Override
                        public void negativeClickListener() {
                        }
                    });
        } else {
            ToastMsgCustom.ShowWarningMsg(activity, R.string.permission_denied);
        }
    }

    /**
     * Starts the background sync. The sync service (DBService) fetches everything; what keyName
     * names (BACKGROUND_USER_SYNC, …_TAG_TERMS_SYNC, …_TEMPLATES_SYNC, …_USERS_TEAMS_SYNC,
     * …_QUOTATION_REQUIREMENTS, …_EMAIL_SYNC, …_ALL_SYNC) picks the notification shown when that
     * part is done, unless show is not "show". A sync already running is restarted. E-mail and all
     * sync also start the e-mail service (SaveEmail).
     */
    public static void SyncDataInBackgroundServices(Context context, String keyName, String show) {
        if (context == null)
            return;
        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        if (myPreference.getData("LOGIN_TOKEN").isEmpty())
            return;
        String notification;
        switch (keyName) {
            case "BACKGROUND_USER_SYNC":
                notification = "showUser";
                break;
            case "BACKGROUND_TAG_TERMS_SYNC":
                notification = "showTAg";
                break;
            case "BACKGROUND_TEMPLATES_SYNC":
                notification = "showTemplate";
                break;
            case "BACKGROUND_USERS_TEAMS_SYNC":
                notification = "showTeam";
                break;
            case "BACKGROUND_QUOTATION_REQUIREMENTS":
                notification = "QuotationAll";
                break;
            case "BACKGROUND_EMAIL_SYNC":
                notification = "showOnlyEmail";
                break;
            case "BACKGROUND_ALL_SYNC":
                notification = "SyncAll";
                break;
            case "BACKGROUND_PRODUCT_SYNC":
                notification = "showProduct";
                break;
            default:
                notification = "Not_show";
                break;
        }
        if (show == null || !show.equalsIgnoreCase("show"))
            notification = "Not_show";
        myPreference.saveData("fromForNotification", notification);

        if (isMyServiceRunning(DBService.class, context))
            context.stopService(new Intent(context, DBService.class));
        StartService(context, new Intent(context, DBService.class));
        if (keyName.equals("BACKGROUND_EMAIL_SYNC") || keyName.equals("BACKGROUND_ALL_SYNC")) {
            StartService(context, new Intent(context, SaveEmail.class));
        }
    }

    private static void StartService(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the phone book (name, number, photo) into the local contacts table; numbers are kept
     * as their last 10 digits. Needs the contacts permission; returns the number of contacts read.
     */
    public static int getAllContactsFromPhoneBook(Context context) {
        if (context == null || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            return 0;
        DBHandler dbHandler = DBHandler.getInstance(context);
        int count = 0;
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI};
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")) {
            if (cursor == null)
                return 0;
            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int photoIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
            while (cursor.moveToNext()) {
                String number = numberIndex >= 0 ? cursor.getString(numberIndex) : null;
                if (number == null || number.trim().isEmpty())
                    continue;
                String name = nameIndex >= 0 ? cursor.getString(nameIndex) : "";
                String photo = photoIndex >= 0 ? cursor.getString(photoIndex) : "";
                dbHandler.insertContact(new CallogsList(name == null ? "" : name, Utility.getLast10Digit(number, context), photo == null ? "" : photo));
                count++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * The call white list and black list of the local number table, each as a comma list:
     * entry 0 holds "enjay_whitelist_c", entry 1 "enjay_blacklist_c".
     */
    public static ArrayList<HashMap<String, StringBuilder>> BlackListWhiteListDataFromDB(Context context) {
        StringBuilder whiteList = new StringBuilder();
        StringBuilder blackList = new StringBuilder();
        if (context != null) {
            for (LinkedHashMap<String, String> number : DBDynamicForm.getInstance(context).getAllNumbers()) {
                String value = number.get("number");
                if (value == null || value.isEmpty())
                    continue;
                StringBuilder target = "1".equals(number.get("category")) ? whiteList : blackList;
                if (target.length() > 0)
                    target.append(",");
                target.append(value);
            }
        }
        ArrayList<HashMap<String, StringBuilder>> lists = new ArrayList<>();
        HashMap<String, StringBuilder> white = new HashMap<>();
        white.put("enjay_whitelist_c", whiteList);
        lists.add(white);
        HashMap<String, StringBuilder> black = new HashMap<>();
        black.put("enjay_blacklist_c", blackList);
        lists.add(black);
        return lists;
    }

    private static final String[] USER_TABLES_DYNAMIC_FORM = {"layout", "module_list", "dom_list", "dynamic_list_layout", "convertLead_fields",
            "parent_dropdown", "field_dependency", "active_user_list", "active_team_list", "users_team", "selected_users_team",
            "selected_attendance_users_team", "selected_attendance_report_user_team", "block_list_table", "autoresponder",
            "autoresponder_similar_pattern", "autoresponder_tag"};
    private static final String[] USER_TABLES_HANDLER = {"templates", "contacts", "general_terms", "payment_terms", "bank_details",
            "product_list", "taxes", "check_in_out", "start_screen", "log_call_sms"};
    private static final String[] USER_TABLES_EMAIL = {"email_list", "email_tag"};

    /**
     * Empties the local tables of the previous user or CRM (layouts, option lists, users, teams,
     * templates, products, contacts, e-mail lists, …) when someone else logs in, and drops the
     * cached layouts.
     */
    public static void ClearDBTable(Context context) {
        if (context == null)
            return;
        DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(context);
        for (String table : USER_TABLES_DYNAMIC_FORM) {
            if (dbDynamicForm.TableExists(table))
                dbDynamicForm.deleteTable(table);
        }
        DBHandler dbHandler = DBHandler.getInstance(context);
        for (String table : USER_TABLES_HANDLER) {
            if (dbHandler.TableExists(table))
                dbHandler.deleteTable(table);
        }
        DBEmailList dbEmailList = DBEmailList.getInstance(context);
        for (String table : USER_TABLES_EMAIL) {
            if (dbEmailList.TableExists(table))
                dbEmailList.deleteTable(table);
        }
        Cache.getInstance().getLru().evictAll();
    }

}
