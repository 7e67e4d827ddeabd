package com.valneza.enjaycrm.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The WhatsApp ChatBot: a notification listener that answers incoming WhatsApp messages by the
 * user's rules (the local table autoresponder, filled by AutoResponderFragment and
 * CreateRuleActivity).
 * <p>
 * It works only while KEY_AUTO_RESPONDER is on, for WhatsApp (WHATSAPP_MESSENGER_CHATBOT_ENABLE)
 * and WhatsApp Business (KEY_WHATSAPP_BUSINESS_CHATBOT_ENABLE), and for group chats only with
 * KEY_AUTO_RESPONDER_GROUP. The active rules of the logged-in user are tried in their sequence
 * order; the first one whose filter (Matches, Not Matches, Contains, Not Contains, Starts With,
 * Ends With, Regx, Similar Pattern) fits the message gives the reply. Texts are compared without
 * case and surrounding spaces. The reply goes through the notification's own reply action, with
 * @FullName replaced by the sender's name and the @My_ tags by the user's data.
 * KEY_AUTO_RESPONDER_INTERVAL (seconds, optional) is the least time between two replies to the
 * same chat.
 */
public class WhatsAppAutoResponder extends NotificationListenerService {

    private static final String WHATSAPP = "com.whatsapp";
    private static final String WHATSAPP_BUSINESS = "com.whatsapp.w4b";
    private static final String[] USER_TAGS = {"@My_FullName", "@My_CompanyName", "@My_MobileNumber", "@My_EmailAddress"};

    // Time of the last reply per chat (package and chat title).
    private static final Map<String, Long> lastReplies = new HashMap<>();

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn == null || sbn.getNotification() == null)
            return;
        MySharedPreference myPreference = MySharedPreference.getInstance(this);
        if (!myPreference.getBooleanData("KEY_AUTO_RESPONDER"))
            return;
        String packageName = sbn.getPackageName();
        if (!(WHATSAPP.equals(packageName) && myPreference.getBooleanData("WHATSAPP_MESSENGER_CHATBOT_ENABLE"))
                && !(WHATSAPP_BUSINESS.equals(packageName) && myPreference.getBooleanData("KEY_WHATSAPP_BUSINESS_CHATBOT_ENABLE")))
            return;
        String userId = myPreference.getData("LOGIN_USER_ID");
        if (userId == null || userId.isEmpty())
            return;

        Notification notification = sbn.getNotification();
        // The summary ("3 new messages") carries no single message.
        if ((notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0)
            return;
        Bundle extras = notification.extras;
        if (extras == null)
            return;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        if (title == null || text == null)
            return;
        boolean group = extras.getBoolean(Notification.EXTRA_IS_GROUP_CONVERSATION)
                || extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE) != null;
        if (group && !myPreference.getBooleanData("KEY_AUTO_RESPONDER_GROUP"))
            return;

        Notification.Action replyAction = getReplyAction(notification);
        if (replyAction == null)
            return;

        String chat = packageName + "/" + title;
        long now = System.currentTimeMillis();
        long interval = 0;
        try {
            interval = Long.parseLong(myPreference.getData("KEY_AUTO_RESPONDER_INTERVAL").trim()) * 1000L;
        } catch (Exception ignored) {
        }
        Long last = lastReplies.get(chat);
        if (last != null && now - last < interval)
            return;

        String reply = findReply(DBDynamicForm.getInstance(this).getAutoResponderDetails(userId, "", "All", ""), text.toString());
        if (reply == null || reply.isEmpty())
            return;
        String sender = title.toString();
        // In a group the title reads "Group: Sender".
        if (group && sender.contains(": "))
            sender = sender.substring(sender.indexOf(": ") + 2);
        reply = reply.replace("@FullName", sender);
        for (String tag : USER_TAGS) {
            if (reply.contains(tag))
                reply = Utils.replaceItem(this, reply, tag);
        }

        if (sendReply(replyAction, reply))
            lastReplies.put(chat, now);
    }

    /**
     * The reply of the first active rule (in sequence order) that fits message; null when none
     * does.
     */
    private String findReply(ArrayList<HashMap<String, String>> rules, String message) {
        String received = message.trim().toLowerCase(Locale.ROOT);
        for (HashMap<String, String> rule : rules) {
            if (!"active".equalsIgnoreCase(rule.get("status")))
                continue;
            String pattern = rule.get("message_receive_content") == null ? "" : rule.get("message_receive_content").trim();
            String lowerPattern = pattern.toLowerCase(Locale.ROOT);
            String filter = rule.get("filter") == null ? "Matches" : rule.get("filter");
            boolean fits;
            switch (filter) {
                case "Not Matches":
                    fits = !lowerPattern.isEmpty() && !received.equals(lowerPattern);
                    break;
                case "Contains":
                    fits = !lowerPattern.isEmpty() && received.contains(lowerPattern);
                    break;
                case "Not Contains":
                    fits = !lowerPattern.isEmpty() && !received.contains(lowerPattern);
                    break;
                case "Starts With":
                    fits = !lowerPattern.isEmpty() && received.startsWith(lowerPattern);
                    break;
                case "Ends With":
                    fits = !lowerPattern.isEmpty() && received.endsWith(lowerPattern);
                    break;
                case "Regx":
                    try {
                        fits = !pattern.isEmpty() && Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(message.trim()).matches();
                    } catch (PatternSyntaxException e) {
                        fits = false;
                    }
                    break;
                case "Similar Pattern":
                    fits = !lowerPattern.isEmpty() && received.equals(lowerPattern);
                    String similar = rule.get("similar_pattern_message");
                    if (!fits && similar != null) {
                        for (String one : similar.split(",")) {
                            if (!one.trim().isEmpty() && received.equals(one.trim().toLowerCase(Locale.ROOT))) {
                                fits = true;
                                break;
                            }
                        }
                    }
                    break;
                default:
                    fits = !lowerPattern.isEmpty() && received.equals(lowerPattern);
                    break;
            }
            if (fits)
                return rule.get("message_send_content");
        }
        return null;
    }

    /**
     * The notification's action that takes a typed reply (WhatsApp's "Reply").
     */
    private Notification.Action getReplyAction(Notification notification) {
        if (notification.actions == null)
            return null;
        for (Notification.Action action : notification.actions) {
            RemoteInput[] inputs = action.getRemoteInputs();
            if (inputs != null && inputs.length > 0 && action.actionIntent != null)
                return action;
        }
        return null;
    }

    private boolean sendReply(Notification.Action action, String reply) {
        Intent intent = new Intent();
        Bundle results = new Bundle();
        for (RemoteInput input : action.getRemoteInputs()) {
            results.putCharSequence(input.getResultKey(), reply);
        }
        RemoteInput.addResultsToIntent(action.getRemoteInputs(), intent, results);
        try {
            action.actionIntent.send(this, 0, intent);
            return true;
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }
}
