/*
 * Every tab is filled through showTab, which is reached from three places: a tab fragment's view
 * being created, a page being selected, and the answer to the permission request. Recents are read
 * fresh from the call log on each call, while contacts come from DBHandler, which is seeded from
 * the phone book only when it is empty. Tapped rows come back through onClickItem and write into
 * numberView, the same field the call button reads. Both permissions are requested together once
 * in onCreate.
 */
package com.valneza.enjaycrm.dialer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.model.CallogsList;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * In-app dialer, opened from the call lists' dial-pad buttons. Two tabs, "recents" (the phone's
 * call log) and "contacts" (the local copy of the phone book that ContactsSyncingService keeps),
 * sit over a bottom sheet with the number to call. A tapped row puts its number in the sheet; the
 * call button dials it through Utils.ClickToDialPhone.
 */
public class DialActivity extends AppCompatActivity implements DialPadContactAdapter.OnItemClick {

    /**
     * Request code checked in onRequestPermissionsResult to recognise the answer to the request
     * made at the end of onCreate.
     */
    private static final int PERMISSION_REQUEST = 30;
    /**
     * Call times are formatted on a 24-hour clock to the second. SimpleDateFormat is not
     * thread-safe, and here it is only used from the UI callbacks that reach getRecentCalls.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private DialPadPagerAdapter pagerAdapter;
    private BottomSheetBehavior<View> sheetBehavior;
    private EditText numberView;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MySharedPreference myPreference = MySharedPreference.getInstance(this);
        // The stored theme is applied before setContentView, so the layout is inflated with it.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_dial);
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            // FLAG_SECURE keeps the window out of screenshots and screen recordings while the
            // preference is set.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Dialer");
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        toolbar.setNavigationIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left)
                .colorRes(R.color.colorWhite).sizeDp(15));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.dial_pad_sheet));
        numberView = findViewById(R.id.dial_number);
        // The typed text is passed as both of the first two number arguments, and the last two
        // arguments are left empty.
        findViewById(R.id.dial_call).setOnClickListener(v ->
                Utils.ClickToDialPhone(this, numberView.getText().toString(), numberView.getText().toString(), "", ""));

        // Each tab's list is pushed once its view exists (the fragments keep their views in
        // static fields that refreshList and showPermissionBlock use).
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle savedInstanceState) {
                // The callbacks were registered with recursive set to false, so only fragments
                // held directly by this activity's fragment manager arrive here.
                if (f instanceof CallLogFragment) {
                    showTab(0);
                } else if (f instanceof ContactFragment) {
                    showTab(1);
                }
            }
        }, false);

        // The order of this list fixes the positions that showTab relies on: 0 is recents and 1 is
        // contacts.
        ArrayList<String> tabList = new ArrayList<>(Arrays.asList("recents", "contacts"));
        // The adapter starts with an empty list, and rows arrive later through refreshList. The
        // sheet behavior is shared with the adapter. Only the visible fragment is resumed.
        pagerAdapter = new DialPadPagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, tabList, new ArrayList<>(), sheetBehavior);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each time a tab is switched to, it is refilled, so recents also shows calls made
                // since the tab was last filled.
                showTab(position);
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // If either permission is missing, both are asked for in one request, and the dialog's
        // answer comes back in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST);
        }
    }

    /** Fills the tab at position with its list, or shows its permission notice. */
    private void showTab(int position) {
        if (position == 0) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                CallLogFragment.showPermissionBlock();
            } else {
                pagerAdapter.refreshList(getRecentCalls(), 0);
            }
        } else if (position == 1) {
            // Permission only decides whether the phone book may be copied. Contacts already
            // stored in DBHandler are shown whether or not permission is granted.
            boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            DBHandler dbHandler = DBHandler.getInstance(this);
            // The phone book is copied in on first use; ContactsSyncingService refreshes it daily.
            if (granted && dbHandler.getContactCount() == 0) {
                Utils.getAllContactsFromPhoneBook(this);
            }
            ArrayList<CallogsList> contacts = dbHandler.getAllContacts();
            // For example, if permission is denied but contacts were copied earlier, the stored
            // list is still shown. Only an empty list together with no permission shows the
            // notice. With permission granted and an empty phone book, an empty list is passed on.
            if (contacts.isEmpty() && !granted) {
                ContactFragment.showPermissionBlock();
            } else {
                pagerAdapter.refreshList(contacts, 1);
            }
        }
    }

    /** The phone's call log, newest first, as rows for DialPadCallLogsAdapter. */
    private ArrayList<CallogsList> getRecentCalls() {
        // The list stays empty when the provider returns no cursor, and it keeps only the rows
        // read so far if reading fails.
        ArrayList<CallogsList> calls = new ArrayList<>();
        // Try-with-resources closes the cursor on every path and skips closing when query returned
        // null.
        try (Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER)) {
            if (cursor == null) {
                return calls;
            }
            int number = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            // The name column is optional. getColumnIndex gives -1 when it is missing, and the
            // name then falls back to "".
            int name = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int type = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = cursor.getColumnIndex(CallLog.Calls.DATE);
            int duration = cursor.getColumnIndex(CallLog.Calls.DURATION);
            while (cursor.moveToNext()) {
                String phNumber = cursor.getString(number);
                String callerName = name >= 0 && cursor.getString(name) != null ? cursor.getString(name) : "";
                String callDuration = cursor.getString(duration);
                // These are the defaults for an incoming call that was answered. The switch below
                // only changes them where the call type calls for it.
                String direction = "Inbound";
                String status = "Held";
                // Outgoing calls become "Outbound", and incoming calls keep "Inbound". Either of
                // these becomes "Not Held" when the duration is the string "0". Missed and
                // rejected calls are "Inbound" and "Not Held". Any other type sets both values to
                // "Error". For example, an outgoing call with duration "0" gives ("Outbound", "Not
                // Held").
                switch (cursor.getInt(type)) {
                    case CallLog.Calls.OUTGOING_TYPE:
                        direction = "Outbound";
                        if ("0".equals(callDuration)) status = "Not Held";
                        break;
                    case CallLog.Calls.INCOMING_TYPE:
                        if ("0".equals(callDuration)) status = "Not Held";
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                    case CallLog.Calls.REJECTED_TYPE:
                        status = "Not Held";
                        break;
                    default:
                        direction = "Error";
                        status = "Error";
                        break;
                }
                // DATE holds milliseconds since the epoch, so it is turned into a Date before
                // formatting.
                String sdate = df.format(new Date(cursor.getLong(date)));
                // Each row is tagged "CALL" and carries the number twice. The cached name (or "")
                // goes in the thirteenth argument.
                calls.add(new CallogsList("CALL", direction, sdate, phNumber, phNumber, callDuration, status, "", false, false, "", "", callerName, ""));
            }
        } catch (Exception e) {
            // Any failure while reading is only printed, so the rows gathered before it are still
            // returned.
            e.printStackTrace();
        }
        return calls;
    }

    /** A tapped recents or contacts row: its number goes into the sheet, ready to call. */
    @Override
    public void onClickItem(String phoneNumber) {
        // Expanding the sheet puts the tapped number in front of the call button.
        numberView.setText(phoneNumber);
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST) {
            // Only the visible tab is redrawn. The other tab is filled when it is selected or its
            // view is created.
            showTab(viewPager.getCurrentItem());
        }
    }
}
