package com.valneza.enjaycrm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.LoginActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/** Test helpers: waiting for the app's background calls, and the app's own login against the CRM stand-in. */
public final class TestSession {

    private TestSession() {}

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void idleUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Fills LoginActivity's form and presses login. */
    public static LoginActivity submitLogin(String baseUrl, String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_url)).setText(baseUrl);
        ((EditText) login.findViewById(R.id.user_name)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        return login;
    }

    /** Logs in through LoginActivity as the app does and waits until it opens MainActivity; returns that intent. */
    public static Intent login(String baseUrl, String user, String password) {
        Activity login = submitLogin(baseUrl, user, password);
        Intent[] started = new Intent[1];
        idleUntil("MainActivity after login", () -> {
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(MainActivity.class.getName())) started[0] = next;
            return started[0] != null;
        });
        return started[0];
    }

    /** Signs this token out at the stand-in (its own logout, as another device signing out would): the server refuses it from then on. */
    public static void signOutElsewhere(String baseUrl, String token) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(baseUrl + "/api/v1/logout").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setDoOutput(true);
        c.getOutputStream().write("{}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        if (c.getResponseCode() != 200) throw new AssertionError("logout answered " + c.getResponseCode());
        c.disconnect();
    }

    public static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /**
     * The app keeps singletons in static fields (database helpers, preferences, caches). Robolectric gives each test
     * a new application but keeps these classes loaded, so a later test would read an earlier test's database and
     * preferences: each test calls this first, and they start again on its own application.
     */
    public static void freshSingletons() throws Exception {
        String[] holders = {"sqlitedb.DBDynamicForm", "sqlitedb.DBHandler", "sqlitedb.DBEmailList", "singleton.MySharedPreference",
                "singleton.Cache", "singleton.PresentShowCaseView", "singleton.TagModuleConcept", "singleton.CreateLayoutCard",
                "util.Utility", "util.Utils", "util.ValidateDependentFields"};
        for (String holder : holders) {
            Class<?> type = Class.forName("com.valneza.enjaycrm." + holder);
            for (Field field : type.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType().getName().startsWith("com.valneza.enjaycrm.")) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** FileProvider keeps its roots in a static cache; each test has its own files folder. */
    public static void forgetFileProviderRoots() throws Exception {
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Sets the test phone's zone. The JVM's default zone does not reach ICU's, which keeps the zone it first read and
     * which the date pickers' calendars use; it is made to read the new one, as a phone's are.
     */
    public static void phoneZone(java.util.TimeZone zone) {
        java.util.TimeZone.setDefault(zone);
        android.icu.util.TimeZone.setICUDefault(null);
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
