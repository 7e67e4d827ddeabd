/*
 * Walks the app's entry screens under Robolectric: launcher to login, login to the home drawer,
 * the sign-out confirmation through logout back to login, and the login form's refusals. Each test
 * starts its own CrmServer unless the crm.url system property is set; then every test uses that
 * address, and no server is started or stopped. Screens are not opened by the app here. next peeks
 * at the intent a screen asked to start, and the test builds that activity from it. status calls
 * the module-list endpoint directly with the stored token, so the sign-out test can show the
 * session ends at the server and not only on the phone.
 */
package com.valneza.enjaycrm.activity.others;

import static com.valneza.enjaycrm.TestSession.app;
import static com.valneza.enjaycrm.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The start path: launcher, log in, home drawer, sign-out. Run with -Dcrm.url=http://127.0.0.1:8080 to use a stand-in
 * started by hand (README); each screen reached is printed.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // launcher, then login to sign-out, as the screens follow
public class StartTest {

    /**
     * Null when crm.url is given; stopServer checks this so it never stops a server this class did
     * not start.
     */
    private CrmServer server;
    private String baseUrl;

    @Before
    public void startServer() throws Exception {
        TestSession.freshSingletons();
        // The crm.url system property, when set, replaces the local server for every test in the
        // class.
        baseUrl = System.getProperty("crm.url");
        if (baseUrl == null) {
            server = CrmServer.start(0);
            baseUrl = server.baseUrl();
        }
    }

    @After
    public void stopServer() {
        // Only a server started in startServer is stopped; an address from crm.url is left
        // running.
        if (server != null) server.stop();
    }

    @Test
    public void launcherWithoutSessionOpensLogin() {
        // The package's launcher intent must resolve to SplashScreenActivity, the first screen a
        // user sees.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        print(splash);
        // With no stored session the splash asks for LoginActivity. peekNextStartedActivity does
        // not remove the intent, so the second next call below returns the same one.
        idleUntil("login screen", () -> next(splash, LoginActivity.class) != null);
        print(Robolectric.buildActivity(LoginActivity.class, next(splash, LoginActivity.class)).setup().get());
    }

    @Test
    public void loginOpensHomeWithModulesAndSignOutReturnsToLogin() throws Exception {
        // TestSession.login returns the intent that the login screen used to open home, and
        // MainActivity is built from it.
        Intent home = TestSession.login(baseUrl, "asha", "secret");
        MySharedPreference prefs = MySharedPreference.getInstance(app());
        String token = prefs.getData("LOGIN_TOKEN");
        // Check that the token is accepted now, so the 401 at the end can only come from signing
        // out.
        assertEquals(200, status(token));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ListView drawer = main.findViewById(R.id.navList);
        // Drawer rows load after setup, so wait for a module name before reading the labels.
        idleUntil("drawer rows", () -> labels(drawer).contains("Contacts"));
        print(main);
        System.out.println("[drawer] " + String.join(" | ", labels(drawer)));
        assertTrue(labels(drawer).contains("Leads"));

        // The sign-out row is found by its label, so its position can change without breaking the
        // test.
        int signOut = labels(drawer).indexOf("Sign-out");
        // The click passes a view built by the adapter, the row position, and the position again
        // as the item id.
        drawer.performItemClick(drawer.getAdapter().getView(signOut, null, drawer), signOut, signOut);
        Dialog confirm = ShadowDialog.getLatestDialog();
        System.out.println("[Sign-out] " + String.join(" | ", TestSession.texts(confirm.getWindow().getDecorView())));
        // android.R.id.button1 is the dialog's positive button, which confirms the sign-out.
        confirm.findViewById(android.R.id.button1).performClick();
        idleUntil("logout screen", () -> next(main, LogoutActivity.class) != null);
        // LogoutActivity is built with a default intent; the test checks only that it leads on to
        // the login screen.
        LogoutActivity out = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        print(out);
        idleUntil("login after logout", () -> next(out, LoginActivity.class) != null);
        print(Robolectric.buildActivity(LoginActivity.class, next(out, LoginActivity.class)).setup().get());
        // After logout the stored token is the empty string, and the server now answers the old
        // token with 401.
        assertTrue(prefs.getData("LOGIN_TOKEN").isEmpty());
        assertEquals(401, status(token));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndKeepsNoSession() {
        LoginActivity login = TestSession.submitLogin(baseUrl, "asha", "wrong");
        // The failed login is reported in a dialog that appears after the server replies, so poll
        // until one is showing.
        idleUntil("error dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().length() > 0);
        assertTrue(MySharedPreference.getInstance(app()).getData("LOGIN_TOKEN").isEmpty());
        // Null means the login screen never asked for MainActivity.
        assertEquals(null, next(login, MainActivity.class));
    }

    @Test
    public void wrongPasswordIsNotKeptOnThePhone() {
        TestSession.submitLogin(baseUrl, "asha", "wrong");
        idleUntil("error dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The typed password must not be saved: its preference stays the empty string.
        assertEquals("", MySharedPreference.getInstance(app()).getData("LOGIN_PASSWORD"));
    }

    @Test
    public void emptyUserNameIsRefusedAtTheField() {
        LoginActivity login = TestSession.submitLogin(baseUrl, "", "secret");
        TextInputLayout user = login.findViewById(R.id.user_name_layout);
        // The check runs without idling, so an empty user name must be refused by the field's
        // error during the submit itself.
        assertNotNull(user.getError());
    }

    /** HTTP status of a module-list call made with the given token. */
    private int status(String token) throws Exception {
        // A POST with an empty JSON object body and a bearer token. getResponseCode returns the
        // status even for 401, so the caller can compare 200 and 401 directly.
        HttpURLConnection call = (HttpURLConnection) new URL(baseUrl + "/api/v1/module-list").openConnection();
        call.setRequestMethod("POST");
        call.setRequestProperty("Authorization", "Bearer " + token);
        call.setDoOutput(true);
        call.getOutputStream().write("{}".getBytes());
        return call.getResponseCode();
    }

    private static Intent next(Activity from, Class<?> target) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        // Returns the intent only when it names the target class; an intent for any other screen,
        // or one with no component, gives null, so waits keep polling.
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(target.getName()) ? next : null;
    }

    private static List<String> labels(ListView list) {
        List<String> out = new ArrayList<>();
        // A null adapter gives an empty list. Each item's text is its String.valueOf form, which
        // is what the label checks compare against.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) out.add(String.valueOf(list.getAdapter().getItem(i)));
        return out;
    }

    private static void print(Activity screen) {
        // Prints the screen's class and every text found under its decor view, joined with " | ".
        System.out.println("[" + screen.getClass().getSimpleName() + "] " + String.join(" | ", TestSession.texts(screen.getWindow().getDecorView())));
    }
}
