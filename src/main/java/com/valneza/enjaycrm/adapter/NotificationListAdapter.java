/*
 * Binds Notification objects to inbox rows and handles their taps. getView fills each row and
 * attaches a click listener. On a tap, markRead sends an asynchronous status update through
 * NotificationAPI and only changes local state after a successful reply, while openRecord chooses
 * a detail screen from the module name and starts it right away.
 */
package com.valneza.enjaycrm.adapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.CallDetailActivity;
import com.valneza.enjaycrm.activity.details.CampaignDetailActivity;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.activity.details.EmailDetailActivity;
import com.valneza.enjaycrm.activity.others.NotificationActivity;
import com.valneza.enjaycrm.model.Notification;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.NotificationAPI;

import org.json.JSONObject;

import java.util.List;

/**
 * Rows of the notification inbox. A row shows the title, the module and how long ago it came; an
 * unread row is bold. A tap marks an unread row read on the server (mark-as-read with its id) and
 * opens the record it is about.
 */
public class NotificationListAdapter extends ArrayAdapter<Notification> {
    private final NotificationActivity activity;

    public NotificationListAdapter(NotificationActivity activity, List<Notification> notifications) {
        super(activity, R.layout.notification_list_row, notifications);
        this.activity = activity;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as it is; every field and the click listener are set again
        // below, so nothing from the previous row carries over.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.notification_list_row, parent, false);
        }
        Notification notification = getItem(position);
        TextView title = convertView.findViewById(R.id.notification_title);
        TextView module = convertView.findViewById(R.id.notification_module);
        TextView time = convertView.findViewById(R.id.notification_time);
        ImageView icon = convertView.findViewById(R.id.notification_icon);

        title.setText(notification.getTitle());
        // Bold or normal is applied on every bind, so a recycled row never keeps the weight of the
        // row it showed before.
        title.setTypeface(null, notification.isUnread() ? Typeface.BOLD : Typeface.NORMAL);
        module.setText(notification.getModuleName());
        time.setText(Utils.GetRelativeTimeSpanToString(notification.getCreatedAt(), activity));
        icon.setImageResource(notification.isUnread() ? R.drawable.emailnotread : R.drawable.emailread);

        // The listener is replaced on each bind so that it captures this position's notification
        // rather than one from an earlier use of the view.
        convertView.setOnClickListener(v -> {
            // markRead only starts the request; openRecord runs at once, without waiting for the
            // server reply.
            if (notification.isUnread()) {
                markRead(notification);
            }
            openRecord(notification);
        });
        return convertView;
    }

    private void markRead(Notification notification) {
        NotificationAPI.getInstance(activity).editNotificationStatus(notification.getId(), "Notification", "1", new NotificationAPI.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                Utils.ErrorHandling(activity, message);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The status must be the number 200, since get returns an Integer for a JSON
                    // number and equals compares types; any error_message key also counts as
                    // failure.
                    if (object.get("status").equals(200) && !object.has("error_message")) {
                        notification.setReadAt("read");
                        // Redrawing makes getView read isUnread again for every visible row, which
                        // updates the weight and the icon.
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON, or has no status key, lands here and leaves
                    // the row unchanged.
                    e.printStackTrace();
                }
            }
        });
    }

    private void openRecord(Notification notification) {
        // Nulls become empty strings so the string switch below never receives null.
        String module_name = notification.getModuleName() == null ? "" : notification.getModuleName();
        String record_id = notification.getRecordId() == null ? "" : notification.getRecordId();
        // With no module or no record id there is nothing to open, although the mark-read request
        // may already have gone out.
        if (module_name.isEmpty() || record_id.isEmpty()) {
            return;
        }
        Class<?> screen;
        switch (module_name) {
            case "Lead":
            case "Account":
            case "Contact":
            case "B2c":
            case "Bulk":
            case "RefreshMart":
                screen = ContactDetailActivity.class;
                break;
            case "Call":
            case "Message":
                screen = CallDetailActivity.class;
                break;
            case "Email":
                screen = EmailDetailActivity.class;
                break;
            case "Campaign":
                screen = CampaignDetailActivity.class;
                break;
            default:
                // Every module name not listed above goes to the generic details screen.
                screen = DynamicDetailsActivity.class;
                break;
        }
        Intent intent = new Intent(activity, screen);
        intent.putExtra("record_id", record_id);
        intent.putExtra("module_name", module_name);
        intent.putExtra("record_name", notification.getTitle());
        activity.startActivity(intent);
    }
}
