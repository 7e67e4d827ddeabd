/*
 * Tests the chatbot rules under Robolectric against a CrmServer started per test: setup signs in,
 * builds MainActivity, registers WhatsAppAutoResponder as an enabled notification listener and
 * grants contacts permissions. Rules are created, edited and deleted through CreateRuleActivity's
 * toolbar actions and checked both in the server's RuleEngine records and in the local
 * DBDynamicForm table. The listener test inserts one rule at a time locally and hands the service
 * a message notification carrying a reply action. A reply is recognised by a new broadcast whose
 * RemoteInput results hold its text.
 */
package com.valneza.enjaycrm.services;

import static com.valneza.enjaycrm.TestSession.app;
import static com.valneza.enjaycrm.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.CreateRuleActivity;
import com.valneza.enjaycrm.activity.settings.AutomationSettingActivity;
import com.valneza.enjaycrm.model.AutoResponder;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The WhatsApp ChatBot: rules list, create/edit a rule, chatbot settings, and the listener that answers by the rules. */
@RunWith(RobolectricTestRunner.class)
public class RuleEngineTest {

    /**
     * Started on port 0 so the system picks a free port; its records are read directly to check
     * what rules were saved.
     */
    private CrmServer server;
    /**
     * Shared preferences of the signed-in session, used for the user id, the chatbot switches and
     * the server URL.
     */
    private MySharedPreference prefs;
    /**
     * Built after login in setup; the drawer test opens Rule Engine from it.
     */
    private MainActivity main;

    @Before
    public void login() throws Exception {
        server = CrmServer.start(0);
        Intent home = TestSession.login(server.baseUrl(), "asha", "secret");
        prefs = MySharedPreference.getInstance(app());
        main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // the host: notification access for the app's listener, contacts allowed
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                app().getPackageName() + "/" + WhatsAppAutoResponder.class.getName());
        // Contacts read and write permissions are granted before any test runs.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void rulesComeFromTheServerAndNewRulesAreSaved() {
        ListView drawer = main.findViewById(R.id.navList);
        // The drawer's entries appear after setup, so the poll waits for the Rule Engine label to
        // be present.
        idleUntil("drawer", () -> position(drawer, "Rule Engine") >= 0);
        int at = position(drawer, "Rule Engine");
        // performItemClick with the item's own view and position runs the drawer's item listener
        // as a tap would.
        drawer.performItemClick(drawer.getAdapter().getView(at, null, drawer), at, at);
        // The list must end up holding exactly the one rule the server starts with.
        idleUntil("rules list", () -> {
            RecyclerView list = main.findViewById(R.id.lv_autoresponder);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
        Map<String, String> price = rule("price");
        assertEquals("Contains", price.get("filter"));
        // The timestamps are compared as strings, which orders them when both use the same
        // fixed-width date-time format.
        assertTrue(price.get("date_created").compareTo(price.get("date_modified")) < 0);

        // a Starts With rule
        CreateRuleActivity create = newRule();
        // Selecting Regx and then Starts With checks that choosing one filter card turns the other
        // back to white.
        create.findViewById(R.id.card_regx).performClick();
        create.findViewById(R.id.card_starts_with).performClick();
        assertEquals(Color.WHITE, ((CardView) create.findViewById(R.id.card_regx)).getCardBackgroundColor().getDefaultColor());
        ((EditText) create.findViewById(R.id.ed_received_message)).setText("hello");
        ((EditText) create.findViewById(R.id.ed_sent_message)).setText("Hi @FullName");
        save(create);
        // The screen finishing is taken as the sign the save request returned.
        idleUntil("rule saved", () -> create.isFinishing());
        // The newest server record is the one just saved; rule_type holds the filter key and name
        // holds the received text.
        Map<String, String> onServer = last(server.records("RuleEngine"));
        assertEquals("starts_with", onServer.get("rule_type"));
        assertEquals("hello", onServer.get("name"));
        // Locally the same rule is listed with its display filter name.
        assertEquals("Starts With", rule("hello").get("filter"));

        // the same received text again is caught as a duplicate
        CreateRuleActivity again = newRule();
        again.findViewById(R.id.card_starts_with).performClick();
        ((EditText) again.findViewById(R.id.ed_received_message)).setText("hello");
        ((EditText) again.findViewById(R.id.ed_sent_message)).setText("Hello again");
        // The duplicate alert appears and the server count stays at two, the seeded rule plus the
        // Starts With one.
        save(again);
        TextView title = ShadowDialog.getLatestDialog().findViewById(android.R.id.title);
        assertEquals("Duplicate Rule Alert", title.getText().toString());
        assertEquals(2, server.records("RuleEngine").size());

        // a similar-pattern rule with one pattern sends it once
        CreateRuleActivity similar = newRule();
        // Similar Pattern takes its first pattern from dynamic_edittext instead of
        // ed_received_message.
        similar.findViewById(R.id.card_similar).performClick();
        ((EditText) similar.findViewById(R.id.dynamic_edittext)).setText("pricing");
        ((EditText) similar.findViewById(R.id.ed_sent_message)).setText("See the list");
        save(similar);
        idleUntil("similar rule saved", () -> similar.isFinishing()); // stored here too, so it can be opened
        // Three server rules now; recieved_message holds the single pattern text.
        assertEquals(3, server.records("RuleEngine").size());
        assertEquals("pricing", last(server.records("RuleEngine")).get("recieved_message"));
        // opened for editing and saved as it is, it keeps its pattern on the server and here
        String pricing = last(server.records("RuleEngine")).get("id");
        // edit_id makes the screen load that rule from the local table for editing.
        CreateRuleActivity edited = Robolectric.buildActivity(CreateRuleActivity.class, new Intent(app(), CreateRuleActivity.class).putExtra("edit_id", pricing)).setup().get();
        save(edited);
        idleUntil("similar rule edited", () -> edited.isFinishing());
        assertEquals("pricing", last(server.records("RuleEngine")).get("recieved_message"));
        // Locally the pattern is kept in similar_pattern_message of the rule fetched by its id.
        assertEquals("pricing", DBDynamicForm.getInstance(app()).getAutoResponderDetails(prefs.getData("LOGIN_USER_ID"), pricing, "", "").get(0).get("similar_pattern_message"));

        // delete: the server's refusal is shown on the screen, which stays; a known rule is deleted, then the screen closes
        DBDynamicForm.getInstance(app()).insertAutoResponderDetails(new AutoResponder("gone", prefs.getData("LOGIN_USER_ID"), "gone", "Hi", "9", "active", "Matches",
                "2024-05-01 10:00:00", "2024-05-01 10:00:00", new ArrayList<>(), new ArrayList<>(), "1"));
        // Both rules go only into the local table; gone has no server record, so deleting it draws
        // the server's refusal, and not opens with its Not Contains card selected.
        DBDynamicForm.getInstance(app()).insertAutoResponderDetails(new AutoResponder("not", prefs.getData("LOGIN_USER_ID"), "spam", "Hi", "9", "active", "Not Contains",
                "2024-05-01 10:00:00", "2024-05-01 10:00:00", new ArrayList<>(), new ArrayList<>(), "1"));
        CreateRuleActivity edit = Robolectric.buildActivity(CreateRuleActivity.class, new Intent(app(), CreateRuleActivity.class).putExtra("edit_id", "not")).setup().get();
        // A selected filter card is drawn in a colour other than white.
        assertTrue(Color.WHITE != ((CardView) edit.findViewById(R.id.card_not_contains)).getCardBackgroundColor().getDefaultColor());
        assertEquals("spam", ((EditText) edit.findViewById(R.id.ed_received_message)).getText().toString());
        CreateRuleActivity gone = delete("gone");
        // The refusal is read from the message view of the latest dialog; until then the poll
        // keeps idling.
        idleUntil("refusal shown", () -> "Record not found".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        assertFalse(gone.isFinishing());
        // The price rule came from the server, so its delete succeeds and the server drops from
        // three rules to two.
        CreateRuleActivity known = delete(rule("price").get("id"));
        idleUntil("rule deleted", () -> known.isFinishing());
        assertEquals(2, server.records("RuleEngine").size());
        // The local table, listed with the All filter, must no longer hold a rule whose received
        // text is price.
        assertTrue(DBDynamicForm.getInstance(app()).getAutoResponderDetails(prefs.getData("LOGIN_USER_ID"), "", "All", "").stream().noneMatch(r -> "price".equals(r.get("message_receive_content"))));
    }

    /** The similar patterns shown are the ones saved; a tag request that fails after the rule is saved keeps the screen with its error. */
    @Test
    public void theRuleScreenSavesWhatItShowsAndStaysOnATagFailure() {
        CreateRuleActivity similar = newRule();
        // Taps Similar Pattern and adds a row, fills it, taps the card again and adds another row,
        // filling the last one shown.
        similar.findViewById(R.id.card_similar).performClick();
        similar.findViewById(R.id.add_view).performClick();
        patternRows(similar).get(0).setText("hi");
        similar.findViewById(R.id.card_similar).performClick();
        similar.findViewById(R.id.add_view).performClick();
        List<EditText> rows = patternRows(similar);
        rows.get(rows.size() - 1).setText("hey");
        ((EditText) similar.findViewById(R.id.dynamic_edittext)).setText("hello");
        ((EditText) similar.findViewById(R.id.ed_sent_message)).setText("Hi there");
        save(similar);
        idleUntil("similar rule saved", () -> similar.isFinishing());
        // The expected value is the fixed pattern first, then each extra row shown after saving,
        // in view order, joined with commas; rows hi and hey would give hello,hi,hey.
        List<String> shown = new ArrayList<>(Arrays.asList("hello"));
        for (EditText row : patternRows(similar)) shown.add(row.getText().toString());
        assertEquals(String.join(",", shown), last(server.records("RuleEngine")).get("recieved_message"));

        // the rule reaches the server, which can no longer be reached when its tags are sent
        CreateRuleActivity tagged = newRule();
        ((EditText) tagged.findViewById(R.id.ed_received_message)).setText("quote");
        ((EditText) tagged.findViewById(R.id.ed_sent_message)).setText("Sending it");
        // A tag as the picker would pass it, as an id and a name.
        HashMap<String, String> hot = new HashMap<>();
        hot.put("id", "40");
        hot.put("name", "Hot");
        // showTag adds the tag to the screen so the save also has tags to send.
        tagged.showTag(hot);
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) tagged.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_send, 0);
        // The URL changes after the save action is triggered but before the looper runs further,
        // and nothing is expected to listen on port 1 of the local host, so the rule is stored
        // while the later tag request fails.
        prefs.saveData("LOGIN_URL", "http://127.0.0.1:1");
        String noInternet = app().getString(R.string.no_internet_desc);
        // Waits on either outcome, so a screen that closes ends the wait at once and fails the
        // assertion below instead of timing out.
        idleUntil("tag request failed", () -> tagged.isFinishing() || noInternet.equals(dialogMessage()));
        // The rule itself reached the server before the failure.
        assertEquals("quote", last(server.records("RuleEngine")).get("name"));
        assertFalse(tagged.isFinishing());
    }

    @Test
    public void chatbotIsSwitchedOnAndAnswersByTheRules() {
        ActivityController<AutomationSettingActivity> settings = Robolectric.buildActivity(AutomationSettingActivity.class).setup();
        com.github.angads25.toggle.widget.LabeledSwitch chatbot = settings.get().findViewById(R.id.switch_whatsapp_autoresponder);
        // Clicks only when the switch is off, since a click toggles it.
        if (!chatbot.isOn()) chatbot.performClick();
        // A pause and resume of the settings screen comes before both chatbot preferences are
        // checked.
        settings.pause().resume();
        assertTrue(prefs.getBooleanData("KEY_AUTO_RESPONDER"));
        assertTrue(prefs.getBooleanData("WHATSAPP_MESSENGER_CHATBOT_ENABLE"));

        // The listener service is created directly and fed notifications through the post helper.
        WhatsAppAutoResponder bot = Robolectric.buildService(WhatsAppAutoResponder.class).create().get();
        // Matches ignores case and surrounding spaces, Contains ignores case, an invalid regular
        // expression gives no reply rather than an error, and Similar Pattern answers words in the
        // rule's list hi, hey, hello but not hiya.
        String[][] cases = {
                // filter, pattern, message, answered?
                {"Matches", "hello", " Hello ", "yes"}, {"Matches", "hello", "hello there", "no"},
                {"Not Matches", "hello", "bye", "yes"}, {"Not Matches", "hello", "HELLO", "no"},
                {"Contains", "price", "What is the PRICE?", "yes"}, {"Contains", "price", "cost", "no"},
                {"Not Contains", "price", "cost", "yes"}, {"Not Contains", "price", "price?", "no"},
                {"Starts With", "hi", "Hi team", "yes"}, {"Starts With", "hi", "oh hi", "no"},
                {"Ends With", "thanks", "ok thanks", "yes"}, {"Ends With", "thanks", "thanks ok", "no"},
                {"Regx", "order\\s*#?\\d+", "Order #123", "yes"}, {"Regx", "order\\s*#?\\d+", "order abc", "no"},
                {"Regx", "order(", "order(", "no"},
                {"Similar Pattern", "", "Hey", "yes"}, {"Similar Pattern", "", "hiya", "no"},
        };
        DBDynamicForm db = DBDynamicForm.getInstance(app());
        for (String[] c : cases) {
            // Only one rule is in the table for each case, so any reply comes from that rule.
            db.deleteAllRule();
            db.insertAutoResponderDetails(new AutoResponder("r1", prefs.getData("LOGIN_USER_ID"), c[1], "Hi @FullName", "1", "active", c[0],
                    "2024-05-01 10:00:00", "2024-05-01 10:00:00", new ArrayList<>(Arrays.asList("hi", "hey", "hello")), new ArrayList<>(), "1"));
            // The sender title ends with the case's filter and text, so each case has its own
            // title.
            String reply = post(bot, "com.whatsapp", "Neha " + c[0] + c[2], c[2], false);
            // @FullName in the reply is replaced by the notification title, so an answered case
            // expects Hi followed by that title; the case row is the failure message.
            assertEquals(Arrays.toString(c), c[3].equals("yes") ? "Hi Neha " + c[0] + c[2] : null, reply);
        }
        // an inactive rule, a group chat without group replies, WhatsApp Business not enabled: no answer
        db.deleteAllRule();
        db.insertAutoResponderDetails(new AutoResponder("r2", prefs.getData("LOGIN_USER_ID"), "hello", "Hi", "1", "inactive", "Matches",
                "2024-05-01 10:00:00", "2024-05-01 10:00:00", new ArrayList<>(), new ArrayList<>(), "1"));
        // The rule is inactive, so no broadcast is sent and post returns null.
        assertNull(post(bot, "com.whatsapp", "Ravi", "hello", false));
        db.insertAutoResponderDetails(new AutoResponder("r3", prefs.getData("LOGIN_USER_ID"), "hey", "Hi @FullName", "2", "active", "Matches",
                "2024-05-01 10:00:00", "2024-05-01 10:00:00", new ArrayList<>(), new ArrayList<>(), "1"));
        // r3 is active, but the message is a group conversation while group replies are off.
        assertNull(post(bot, "com.whatsapp", "Team: Ravi", "hey", true));
        // group replies switched on in the settings
        Robolectric.buildActivity(AutomationSettingActivity.class).setup().get().findViewById(R.id.switch_whatsapp_autoresponder_group).performClick();
        // With group replies on, the reply names only the part of the title after the colon.
        assertEquals("Hi Ravi", post(bot, "com.whatsapp", "Team: Ravi", "hey", true));
        // WhatsApp Business (on the device) switched off in the settings
        PackageInfo business = new PackageInfo();
        business.packageName = "com.whatsapp.w4b";
        business.applicationInfo = new ApplicationInfo();
        business.applicationInfo.packageName = business.packageName;
        shadowOf(app().getPackageManager()).installPackage(business);
        Robolectric.buildActivity(AutomationSettingActivity.class).setup().get().findViewById(R.id.switchwhtsap_B).performClick();
        assertFalse(prefs.getBooleanData("KEY_WHATSAPP_BUSINESS_CHATBOT_ENABLE"));
        // A message from the business package then gets no reply.
        assertNull(post(bot, "com.whatsapp.w4b", "Asha B", "hey", false));
    }

    // ------------------------------------------------------------------ helpers

    /** Posts a WhatsApp message notification (with WhatsApp's reply action) to the listener; returns the reply it sent, or null. */
    private static String post(WhatsAppAutoResponder bot, String pkg, String from, String text, boolean group) {
        // The broadcast count before posting tells a new reply broadcast from ones already sent.
        int before = shadowOf(app()).getBroadcastIntents().size();
        // The listener's answer is expected under the RemoteInput key reply_text in the intent it
        // fires.
        RemoteInput input = new RemoteInput.Builder("reply_text").setLabel("Reply").build();
        // FLAG_MUTABLE lets the sender fill the reply results into the intent when it fires it.
        PendingIntent replyTo = PendingIntent.getBroadcast(app(), 0, new Intent("whatsapp.REPLY"), PendingIntent.FLAG_MUTABLE);
        Notification n = new Notification.Builder(app(), "chat")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(from)
                .setContentText(text)
                .addAction(new Notification.Action.Builder(null, "Reply", replyTo).addRemoteInput(input).build())
                .build();
        // EXTRA_IS_GROUP_CONVERSATION marks the notification as coming from a group chat.
        if (group) n.extras.putBoolean(Notification.EXTRA_IS_GROUP_CONVERSATION, true);
        // pkg is passed as both package and op package, so the listener sees the given app as the
        // source.
        bot.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, 0, n, Process.myUserHandle(), System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // No new broadcast means the listener sent no reply.
        if (sent.size() == before) return null;
        // The reply is read from the newest broadcast's RemoteInput results; an absent value gives
        // null.
        CharSequence reply = RemoteInput.getResultsFromIntent(sent.get(sent.size() - 1)).getCharSequence("reply_text");
        return reply == null ? null : reply.toString();
    }

    private CreateRuleActivity newRule() {
        // The chatbot preference is stored before the screen is built, so the screen starts with
        // the chatbot on.
        prefs.saveBooleanData("KEY_AUTO_RESPONDER", true);
        return Robolectric.buildActivity(CreateRuleActivity.class).setup().get();
    }

    /** Opens a rule for editing, taps delete and confirms. */
    private CreateRuleActivity delete(String id) {
        prefs.saveBooleanData("KEY_AUTO_RESPONDER", true);
        CreateRuleActivity a = Robolectric.buildActivity(CreateRuleActivity.class, new Intent(app(), CreateRuleActivity.class).putExtra("edit_id", id)).setup().get();
        // Runs work pending from setup before the delete menu action.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.del, 0);
        // android.R.id.button1 is the confirmation dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        return a;
    }

    private static void save(Activity a) {
        // Work pending from setup runs before the send action, and work the action posts runs
        // after it; requests may still be in flight, so callers poll.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_send, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The extra pattern rows shown under the similar-pattern card. */
    private static List<EditText> patternRows(CreateRuleActivity a) {
        List<EditText> rows = new ArrayList<>();
        // The fixed dynamic_edittext is excluded, so only the added pattern rows are collected.
        collect(a.findViewById(R.id.dynamic_view), a.findViewById(R.id.dynamic_edittext), rows);
        return rows;
    }

    private static void collect(View view, View fixed, List<EditText> rows) {
        // Depth-first with the parent before its children, so rows come in view order; EditTexts
        // not shown are left out.
        if (view instanceof EditText && view != fixed && view.isShown()) rows.add((EditText) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), fixed, rows);
    }

    private static String dialogMessage() {
        // Empty string when there is no dialog or it has no message view.
        TextView message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private Map<String, String> rule(String received) {
        // Searches all of the user's local rules, listed with the All filter, by received text.
        for (HashMap<String, String> r : DBDynamicForm.getInstance(app()).getAutoResponderDetails(prefs.getData("LOGIN_USER_ID"), "", "All", ""))
            if (received.equals(r.get("message_receive_content"))) return r;
        // Throwing instead of returning null makes a missing rule fail with its text.
        throw new AssertionError("no local rule " + received);
    }

    private static Map<String, String> last(List<Map<String, String>> rows) {
        // The tests treat the last server record as the one saved most recently.
        return rows.get(rows.size() - 1);
    }

    private static int position(ListView list, String label) {
        // Compares each adapter item's string form with the label; -1 when there is no match or no
        // adapter is set.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) return i;
        return -1;
    }
}
