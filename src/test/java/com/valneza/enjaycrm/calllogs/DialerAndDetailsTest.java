/*
 * Covers the in-app dialer and a Call record's detail screen, each with a fresh TelSession and a
 * stopped server afterwards. The dialer test seeds fake contacts and call log rows and broadcasts
 * to ContactsSyncingService until DBHandler holds the copied contact. It then opens the dialer
 * from the call list, checks the recents and contacts tabs, and places a device call to the tapped
 * contact. The detail test opens a Call record from the home screen, reads the Details tab label
 * by label, and calls through the PBX option, which posts a planned call to the server.
 */
package com.valneza.enjaycrm.calllogs;

import static com.valneza.enjaycrm.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valneza.enjaycrm.DeviceContacts;
import com.valneza.enjaycrm.SalesScreens;
import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.CallDetailActivity;
import com.valneza.enjaycrm.callsync.CallSyncMainActivity;
import com.valneza.enjaycrm.dialer.ContactFragment;
import com.valneza.enjaycrm.dialer.ContactsSyncingService;
import com.valneza.enjaycrm.dialer.DialActivity;
import com.valneza.enjaycrm.sqlitedb.DBHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The in-app dialer with the daily phone-book copy, and a Call record's details with a call through the CRM's PBX. */
@RunWith(RobolectricTestRunner.class)
public class DialerAndDetailsTest {

    /**
     * Supplies the app context, the home intent and the server whose posted calls are checked.
     */
    private TelSession session;

    @Before
    public void setUp() throws Exception {
        session = new TelSession();
    }

    @After
    public void tearDown() {
        session.server.stop();
    }

    @Test
    public void dailyPhoneBookCopyFillsTheDialerAndATappedContactIsCalled() {
        // Stored with a +91 prefix and spaces; after a tap, the dialer field holds 9833333333.
        DeviceContacts.install().add("Neha Kulkarni", "+91 98333 33333");
        // One call in the log is what the dialer's recent-calls list must show.
        DeviceCallLog.install().add(TelSession.KARAN, CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 30);
        shadowOf(session.app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        // The broadcast is addressed to ContactsSyncingService by class, so only it receives it.
        session.app.sendBroadcast(new Intent(session.app, ContactsSyncingService.class));
        idleUntil("phone book copied", () -> DBHandler.getInstance(session.app).getContactCount() == 1);

        // Built without an intent; its floating button opens the dialer.
        CallSyncMainActivity calls = Robolectric.buildActivity(CallSyncMainActivity.class).setup().get();
        calls.findViewById(R.id.fab).performClick();
        DialActivity dialer = Robolectric.buildActivity(DialActivity.class, shadowOf(calls).getNextStartedActivity()).setup().get();
        RecyclerView recents = dialer.findViewById(R.id.recycler_call_log);
        idleUntil("recent calls", () -> recents.getAdapter().getItemCount() == 1);
        ((ViewPager) dialer.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The contacts list is read from a static field on ContactFragment, not through the
        // dialer's views.
        RecyclerView contacts = ContactFragment.recyclerView;
        assertEquals(1, contacts.getAdapter().getItemCount());
        // Measure and layout are needed before findViewHolderForAdapterPosition can return a
        // holder for position 0.
        contacts.measure(0, 0);
        contacts.layout(0, 0, 800, 1200);
        contacts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.relative_contact_view).performClick();
        assertEquals("9833333333", ((EditText) dialer.findViewById(R.id.dial_number)).getText().toString());

        dialer.findViewById(R.id.dial_call).performClick();
        callVia(0); // Device Calling
        Intent call = shadowOf(dialer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the digits that were put into the dial field.
        assertEquals("tel:9833333333", call.getDataString());
    }

    @Test
    public void callDetailsNameTheLinkedContactAndCallItThroughThePbx() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, session.home).setup().get();
        SalesScreens.drawer(main, "Calls");
        SalesScreens.tapRow(main, "Intro call");
        CallDetailActivity detail = Robolectric.buildActivity(CallDetailActivity.class, SalesScreens.next(main, CallDetailActivity.class)).setup().get();
        idleUntil("call record", () -> ((TextView) detail.findViewById(R.id.tvName)).getText().toString().contains("Meera Iyer"));
        // The Details tab: the number as stored (the phone's local form), and the linked contact.
        View page = detail.getWindow().getDecorView();
        // Waiting for the last row ensures that every label and value of the Details tab is shown.
        idleUntil("details tab", () -> TestSession.texts(page).contains("Asha Rao")); // its last row, Assigned To
        List<String> shown = TestSession.texts(page);
        // texts lists each label followed by its value, so the value is at the label's index plus
        // one.
        assertEquals("9811111111", shown.get(shown.indexOf("Destination Number") + 1));
        assertEquals("Meera Iyer", shown.get(shown.indexOf("Related To") + 1));

        detail.findViewById(R.id.relativeLayoutMap).performClick();
        // A record with no address shows a toast instead of opening a map.
        assertTrue(ShadowToast.showedToast(detail.getString(R.string.Address_not_available)));

        detail.findViewById(R.id.relativeLayoutCall).performClick();
        callVia(1); // Asterisk, the PBX that asha's login offers
        // The PBX call is posted as a Planned call from the user's own number to the stored
        // number, linked to the Call record.
        JSONObject pbx = session.awaitLoggedCalls(1).get(0);
        assertEquals("Planned", pbx.getString("call_status"));
        assertEquals(TelSession.MINE, pbx.getString("source_number"));
        assertEquals("9811111111", pbx.getString("destination_number"));
        assertEquals("Call", pbx.getString("parent_type"));
    }

    /** Picks a service in the "Call via" menu that a call opens for a user with PBX calling. */
    private static void callVia(int service) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, service, service);
    }
}
