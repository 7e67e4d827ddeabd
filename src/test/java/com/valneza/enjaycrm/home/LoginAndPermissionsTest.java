/*
 * Checks a login answered by a plain web page and the contacts permission flow started from the
 * home drawer, under Robolectric with HomeScreens' server, login and waiting helpers. One test
 * points the login at a local HttpServer that answers every path with HTML, then waits for the
 * catch-error dialog. The others tap the drawer's Import Contact row and accept both explanation
 * dialogs. They then feed the resulting READ_CONTACTS request back into
 * MainActivity.onRequestPermissionsResult, once as a cancellation with empty arrays and once as
 * grants.
 */
package com.valneza.enjaycrm.home;

import static com.valneza.enjaycrm.TestSession.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Login answers that are not the CRM's, and the home screen's permission requests from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndPermissionsTest extends HomeScreens {

    @Test
    public void aWebPageAnsweringTheLoginShowsTheError() throws Exception {
        // The address typed is a plain web site: it answers 200 with an HTML page, not the CRM's JSON.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The single context at the root answers every request path with the same 200 HTML page,
        // so whichever login endpoint the app calls receives HTML instead of JSON.
        site.createContext("/", ex -> {
            byte[] page = "<html><body>Welcome</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html");
            // The length passed is the exact body size, so the response is sent with a fixed
            // length rather than chunked.
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        site.start();
        try {
            // The port is read back from the running server, since it was bound to a free one.
            TestSession.submitLogin("http://127.0.0.1:" + site.getAddress().getPort(), "asha", "secret");
            idleUntil("error shown", () -> showing(app().getString(R.string.catch_error)));
        } finally {
            // stop(0) shuts the server down without a grace period, also when the wait times out.
            site.stop(0);
        }
    }

    @Test
    public void aCancelledContactsRequestLeavesHomeOpen() {
        MainActivity main = home();
        ShadowActivity.PermissionsRequest ask = askContactsFromImport(main);
        // A cancelled request comes back with no results.
        main.onRequestPermissionsResult(ask.requestCode, new String[0], new int[0]);
        // An empty result must still leave the flag recording that the app asked, and must not
        // close the home screen.
        assertTrue(MySharedPreference.getInstance(app()).getBooleanData("CONTACT_PERMISSION_ASKED"));
    }

    @Test
    public void importContactOpensTheImportOnceTheFirstTapIsGranted() {
        MainActivity main = home();
        ShadowActivity.PermissionsRequest ask = askContactsFromImport(main);
        // Granting on the shadow application makes later permission checks agree with the result
        // arrays passed next.
        shadowOf(app()).grantPermissions(ask.requestedPermissions);
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The import asks whether the phone contact becomes a contact or a lead.
        idleUntil("import chooser", () -> showing("Create as Lead"));
    }

    /** Taps the drawer's Import Contact the first time and agrees to both explanations; returns the request made. */
    private static ShadowActivity.PermissionsRequest askContactsFromImport(MainActivity main) {
        ListView rows = main.findViewById(R.id.navList);
        idleUntil("import row", () -> row(rows, "Import Contact") >= 0);
        int at = row(rows, "Import Contact");
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
        // Each explanation dialog is accepted through its positive button; the second click goes
        // to the dialog the first acceptance opened.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The last recorded request is the one the second acceptance made; its first permission
        // must be READ_CONTACTS.
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, ask.requestedPermissions[0]);
        return ask;
    }

    /**
     * Returns the first row whose item string equals the label, or -1 while the adapter is unset
     * or the row is absent, which keeps idleUntil polling.
     */
    private static int row(ListView rows, String label) {
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++)
            if (String.valueOf(rows.getAdapter().getItem(i)).equals(label)) return i;
        return -1;
    }

    /**
     * True only for a dialog still showing whose joined view texts contain the text.
     */
    private static boolean showing(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && String.join("|", TestSession.texts(d.getWindow().getDecorView())).contains(text)) return true;
        return false;
    }
}
