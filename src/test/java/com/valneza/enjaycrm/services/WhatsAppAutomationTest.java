/*
 * Drives WhatsApp bulk automation end to end under Robolectric: a logged-in MainActivity talking
 * to a local CrmServer, the Accessibility service that acts on WhatsApp windows, and the
 * FloatingWindow overlay service. All three tests share one preference flag,
 * KEY_AUTOMATION_STARTED, which decides whether the service presses send. The @After hook clears
 * that flag and stops any server so a run cannot leak into the next test. postChatWindow fakes the
 * event a WhatsApp chat produces and returns its send node so callers can inspect what the service
 * did to it.
 */
package com.valneza.enjaycrm.services;

import static com.valneza.enjaycrm.TestSession.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.fragment.ModuleListFragment;

import crmserver.CrmServer;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** WhatsApp bulk automation: the overlay while a run goes on, and the accessibility service that presses WhatsApp's send. */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppAutomationTest {

    /**
     * Set only by the bulk-run test and null in the others, which is why stop() checks it before
     * stopping.
     */
    private CrmServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
        // Reset even when a test fails midway, because the preference store outlives the test and
        // the service reads this flag on every event.
        MySharedPreference.getInstance(app()).saveBooleanData("KEY_AUTOMATION_STARTED", false);
    }

    @Test
    public void bulkRunFromTheWhatsAppListSendsEachMessageThroughWhatsApp() throws Exception {
        // Port 0 lets the server take any free port; baseUrl() reports the one it got.
        server = CrmServer.start(0);
        Intent home = TestSession.login(server.baseUrl(), "asha", "secret");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, home).setup();
        MainActivity main = controller.get();
        // the host: WhatsApp installed, the app's accessibility service on and connected, drawing over apps allowed
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app().getPackageManager()).installPackage(whatsapp);
        // Both the global switch and the "package/class" entry for this service are written, the
        // form Android uses to record enabled accessibility services.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app().getPackageName() + "/" + Accessibility.class.getName());
        ShadowSettings.setCanDrawOverlays(true);
        Accessibility service = Robolectric.buildService(Accessibility.class).create().get();
        // create() runs only onCreate, and onServiceConnected is protected, so the test reaches it
        // by reflection.
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");

        // the CRM's queue: its two pending messages, due on 7 May 2024 (picked as the list's date)
        ListView drawer = main.findViewById(R.id.navList);
        // The drawer fills asynchronously, so the test waits for the label before asking for its
        // position.
        TestSession.idleUntil("drawer", () -> position(drawer, "WhatsApp Messages") >= 0);
        int at = position(drawer, "WhatsApp Messages");
        // getView builds a fresh row for the click, and the index is passed as both position and
        // id.
        drawer.performItemClick(drawer.getAdapter().getView(at, null, drawer), at, at);
        // Runs the pending main-looper work so the fragment transaction commits before R.id.frame
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.TextView) ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentById(R.id.frame), "tv_sort_by")).performClick();
        ListView sorts = shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.sorting_list_view);
        // The test relies on the item at index 3 opening the DatePickerDialog that the next line
        // casts to.
        sorts.performItemClick(null, 3, 3);
        android.app.DatePickerDialog day = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May.
        day.getDatePicker().updateDate(2024, 4, 7);
        day.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The instanceof guard is needed because another fragment may still sit in the frame while
        // the list loads; the wait ends only when the adapter holds exactly two rows.
        TestSession.idleUntil("WhatsApp rows", () -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame);
            Object adapter = shown instanceof ModuleListFragment ? ReflectionHelpers.getField(shown, "moduleListAdapter") : null;
            return adapter != null && ((android.widget.Adapter) adapter).getCount() == 2;
        });
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        // each row's time is when the CRM queued the message (6 May 2024), not when the CRM started
        android.widget.Adapter rows = ReflectionHelpers.getField(list, "moduleListAdapter");
        for (int i = 0; i < 2; i++) {
            String shown = ((android.widget.TextView) rows.getView(i, null, main.findViewById(R.id.listview_modules)).findViewById(R.id.timestamp)).getText().toString();
            // The rendered text is also the assertion message, so a failure shows what was
            // displayed.
            assertTrue(shown, shown.endsWith("2024"));
        }
        // Fires the automation menu item directly on the fragment, without inflating a menu.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.wa_Automation));
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.ExecutionNumber)).setText("2");
        ((EditText) sheet.findViewById(R.id.edt_whatsapp_interval)).setText("8");
        // Starting the run must start FloatingWindow as the next service.
        sheet.findViewById(R.id.button_start).performClick();
        assertEquals(FloatingWindow.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        Set<String> phones = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            // The first chat intent is expected at once; each later one only after the clock moves
            // 5 seconds.
            if (i > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent chat = shadowOf(main).getNextStartedActivity();
            assertEquals("com.whatsapp", chat.getPackage());
            String url = chat.getDataString();
            assertTrue(url, url.startsWith("https://api.whatsapp.com/send?phone=+91"));
            // The template placeholder My_FullName must have been filled in before the link was
            // built.
            assertFalse(url, url.contains("My_FullName"));
            // Takes the text between "phone=" (6 characters) and the first "&": for
            // "send?phone=+919876543210&..." this gives "+919876543210".
            phones.add(url.substring(url.indexOf("phone=") + 6, url.indexOf("&")));
            // WhatsApp shows the chat: the service presses send and goes back to the app, which resumes
            AccessibilityNodeInfo send = postChatWindow(service, "com.whatsapp");
            // Exactly one action on the send node means the service clicked it once.
            assertEquals(1, shadowOf(send).getPerformedActions().size());
            // Pausing and resuming mimics the user coming back from WhatsApp before the next
            // message.
            controller.pause().resume();
        }
        // Compared as a set, so the order of sending does not matter, but both numbers must
        // appear.
        assertEquals(new HashSet<>(java.util.Arrays.asList("+919876543210", "+919812345678")), phones);
        // Status updates reach the server asynchronously, so the test polls until both records
        // read Sent.
        TestSession.idleUntil("records marked sent", () -> server.records("Whatsapp").stream().filter(r -> "Sent".equals(r.get("status"))).count() == 2);
        // After the last message the run is over: the flag is cleared and the overlay service
        // stopped.
        assertFalse(MySharedPreference.getInstance(app()).getBooleanData("KEY_AUTOMATION_STARTED"));
        assertEquals(FloatingWindow.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Returns the index of the first item whose String.valueOf equals label, or -1. The null
     * adapter check sits in the loop condition so that polling a drawer that is still empty
     * returns -1 instead of throwing.
     */
    private static int position(ListView list, String label) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) return i;
        return -1;
    }

    /** The event Android hands the service when the WhatsApp chat opened by sendWhatsappMsg shows its send button. */
    static AccessibilityNodeInfo postChatWindow(Accessibility service, String packageName) {
        // Builds a one-child tree: a root holding a node whose view id is "<package>:id/send",
        // installed as the service's active window root.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo send = AccessibilityNodeInfo.obtain();
        send.setViewIdResourceName(packageName + ":id/send");
        shadowOf(root).addChild(send);
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        event.setPackageName(packageName);
        // Called directly and synchronously, so the node's performed actions can be checked as
        // soon as this returns.
        service.onAccessibilityEvent(event);
        return send;
    }

    @Test
    public void accessibilityPressesSendOnceAndGoesBack() {
        MySharedPreference prefs = MySharedPreference.getInstance(app());
        ServiceController<Accessibility> controller = Robolectric.buildService(Accessibility.class).create();
        Accessibility service = controller.get();

        // no run going on: nothing is pressed
        prefs.saveData("KEY_MESSAGE_DESCRIPTION", "Hello");
        // With the flag unset nothing is pressed, even though a message text is waiting.
        AccessibilityNodeInfo idle = postChatWindow(service, "com.whatsapp");
        assertTrue(shadowOf(idle).getPerformedActions().isEmpty());

        prefs.saveBooleanData("KEY_AUTOMATION_STARTED", true);
        // The w4b package is handled too; the send id prefix follows the package.
        AccessibilityNodeInfo send = postChatWindow(service, "com.whatsapp.w4b");
        assertEquals(AccessibilityNodeInfo.ACTION_CLICK, (int) shadowOf(send).getPerformedActions().get(0));
        // The flag stays true for the repeat below, so the cleared description is what the test
        // counts on to show no second send.
        assertEquals("", prefs.getData("KEY_MESSAGE_DESCRIPTION"));
        // The back press comes after a delay, so the clock moves 2 seconds before checking global
        // actions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(AccessibilityService.GLOBAL_ACTION_BACK, (int) shadowOf(service).getGlobalActionsPerformed().get(0));

        // the same chat again: the message was sent already
        AccessibilityNodeInfo again = postChatWindow(service, "com.whatsapp.w4b");
        assertTrue(shadowOf(again).getPerformedActions().isEmpty());
        prefs.saveBooleanData("KEY_AUTOMATION_STARTED", false);
    }

    @Test
    public void floatingWindowStopEndsTheRun() {
        MySharedPreference prefs = MySharedPreference.getInstance(app());
        prefs.saveBooleanData("KEY_AUTOMATION_STARTED", true);
        prefs.saveData("KEY_MESSAGE_DESCRIPTION", "Hello");
        // Grants draw-over-apps before create(), which adds the overlay that the next lines read
        // from the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<FloatingWindow> controller = Robolectric.buildService(FloatingWindow.class).create();
        WindowManager wm = (WindowManager) app().getSystemService(android.content.Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadowWm = Shadow.extract(wm);
        // The shadow window manager records added views; the overlay is the first one.
        android.view.View overlay = shadowWm.getViews().get(0);
        overlay.findViewById(R.id.btn_floating_stop).performClick();
        assertFalse(prefs.getBooleanData("KEY_AUTOMATION_STARTED"));
        assertEquals("", prefs.getData("KEY_MESSAGE_DESCRIPTION"));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // stopSelf only flags the service; destroying it through the controller must remove the
        // overlay view.
        controller.destroy();
        assertTrue(shadowWm.getViews().isEmpty());
    }
}
