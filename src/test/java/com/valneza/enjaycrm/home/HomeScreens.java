package com.valneza.enjaycrm.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The home part's tests: a stand-in per test, the app's own login, and the drawer as the user taps it. */
abstract class HomeScreens {

    CrmServer server;

    /**
     * The app keeps singletons in static fields (database helpers, preferences, caches). Robolectric
     * gives each test a new application but keeps these classes loaded, so a later test would
     * read the first test's database and preferences; they start empty again here, and are
     * emptied after each test for the tests that follow.
     */
    @Before
    @After
    public void freshSingletons() throws Exception {
        TestSession.freshSingletons();
    }

    @Before
    public void startServer() throws Exception {
        if (System.getProperty("home.log") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        server = CrmServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Like TestSession.idleUntil, but the main looper's clock moves on too, so the screens' delayed
     * posts (the dashboards draw their answer 1 s later) run.
     */
    static void idleUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs asha in through the login screen and opens the home screen the app opens next. */
    MainActivity home() {
        Intent next = TestSession.login(server.baseUrl(), "asha", "secret");
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Taps the drawer row with this label and waits for the fragment it puts in the frame. */
    static <T extends Fragment> T drawer(MainActivity main, String label, Class<T> shown) {
        ListView rows = main.findViewById(R.id.navList);
        idleUntil("drawer row " + label, () -> position(rows, label) >= 0);
        int at = position(rows, label);
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
        idleUntil(shown.getSimpleName(), () -> shown.isInstance(frame(main)));
        return shown.cast(frame(main));
    }

    static Fragment frame(FragmentActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static int position(ListView rows, String label) {
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++)
            if (String.valueOf(rows.getAdapter().getItem(i)).equals(label)) return i;
        return -1;
    }

    /** The next activity the screen started, once it is the given one. */
    static Intent started(Activity from, Class<?> target) {
        Intent[] found = new Intent[1];
        idleUntil(target.getSimpleName() + " started", () -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(target.getName()))
                found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
