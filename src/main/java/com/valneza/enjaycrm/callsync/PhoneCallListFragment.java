/*
 * Shows the device call log in a list, asking for call-log and phone-state permissions first and
 * reading rows from CallLog.Calls through the content resolver. refreshItems resets state and
 * calls getCallsListing with an empty offset. Scrolling to the end then calls it again with the
 * current row count as the offset, except on Android R and later, where one query returns every
 * row. Each row becomes a CallogsList with a direction, a Held or Not Held status and a date
 * bucket, measured against midnight bounds computed once in onCreateView. Rows accumulate in
 * calllogs, which backs a new adapter after every load and is also the list that getSelected scans
 * for entries marked selected.
 */
package com.valneza.enjaycrm.callsync;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.dialer.DialActivity;
import com.valneza.enjaycrm.model.CallogsList;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

public class PhoneCallListFragment extends Fragment {
    FrameLayout fl_empty;
    TextView tv_empty;
    SwipeRefreshLayout swipe_refresh_layout;
    ListView listview_modules;

    /**
     * Recreated after each load over the whole calllogs list; the search watcher filters through
     * it.
     */
    PhoneCallsListingAdapter madapater;
    /**
     * Grows across pages: each load appends to it, so after a scroll page it holds the earlier
     * rows followed by the new ones.
     */
    final ArrayList<CallogsList> calllogs = new ArrayList<>();
    /**
     * Null until refreshItems gets past its permission check. After a successful load it holds
     * only the calllogs list, because it is cleared right before that list is added.
     */
    private ArrayList<ArrayList<CallogsList>> allSelectedCallLogList;
    private EditText et_search;
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Lower bounds of the date buckets, set in onCreateView; a call belongs to the first bucket,
     * newest first, whose bound is at or before its time.
     */
    private long todayTS, yesterdayTS, lastWeekTS, last30DaysTS;
    /**
     * One flag per bucket, true until the first entry of that bucket is built, so only that entry
     * carries the bucket label in its opening slot. refreshItems sets them all back to true before
     * a fresh load; a scroll page does not, so a bucket already opened on an earlier page gets no
     * second label.
     */
    private boolean todayF = true, yesterdayF = true, lastWeekF = true, last30DaysF = true, othreF = true;

    /**
     * True until the first page has been queried; while it is true, onScroll ignores reaching the
     * end, so the list's initial fill cannot trigger paging.
     */
    private boolean defaultLoad = true;
    /**
     * Stays true while more pages may exist. It becomes false once a query returns no rows, or once
     * the whole log is loaded on Android R and later, which stops scroll-triggered loading.
     */
    private boolean isLoading = true;
    private final ArrayList<Integer> callLogID = new ArrayList<>();


    /**
     * Creates the fragment with no arguments; all state is set up in onCreateView.
     */
    public static PhoneCallListFragment newInstance() {

        return new PhoneCallListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_call_log_list, container, false);


        // When the stored preference APP_SCREEN_SECURED is true, FLAG_SECURE is set on the host
        // window, which keeps its content out of screenshots and non-secure displays; the flag
        // covers the whole activity window, not only this fragment.
        if (MySharedPreference.getInstance(getActivity()).getBooleanData("APP_SCREEN_SECURED")) {
            if (getActivity() != null)
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Reset because a recreated view must start again from the first page.
        defaultLoad = true;
        fl_empty = (FrameLayout) view.findViewById(R.id.fl_empty);
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);
        swipe_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        listview_modules = (ListView) view.findViewById(R.id.listview_modules);
        // The warning icon is set up front, so the empty view shows it even before any permission
        // message.
        tv_empty.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_warning), null, null);
        // Swipe to refresh: clearing the search text fires the search watcher with an empty query
        // if one is already attached, and the paging flags are reset so refreshItems loads from
        // offset 0 again.
        swipe_refresh_layout.setOnRefreshListener(() -> {
            et_search.setText("");
            defaultLoad = true;
            isLoading = true;
            callLogID.clear();
            refreshItems();
        });
        // The empty view appears when the adapter has no rows; it also carries the permission
        // message.
        listview_modules.setEmptyView(fl_empty);

        // The floating button shows a dial pad icon drawn as a 15 dp white bitmap, and a tap opens
        // DialActivity.
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        if (getActivity() != null)
            fab.setImageBitmap(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_dialpad).colorRes(R.color.white).sizeDp(15).toBitmap());

        et_search = (EditText) view.findViewById(R.id.search);

        fab.setOnClickListener(view1 -> {
            startActivity(new Intent(getActivity(), DialActivity.class));
        });

        listview_modules.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int totalItemCount) {
                // Here i is the first visible position and i1 the visible count. Example: after a
                // first page of 500 rows, showing rows 480 to 499 gives 480 + 20 == 500, so the
                // next query uses offset 500. Paging stops once isLoading turns false.
                if (!defaultLoad) {
                    if (totalItemCount > 0 && (i + i1 == totalItemCount) && isLoading) {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.New_Record_load_On_background), Snackbar.LENGTH_LONG).show();
                        getCallsListing(String.valueOf(totalItemCount));
                    }
                }
            }
        });
        // Bucket bounds, each stepped back from the previous one on the same calendar: today's
        // midnight, then one day earlier, then 7 more days, then 30 more. With dayCount 0,
        // lastWeekTS is 8 days before today's midnight and last30DaysTS is 38 days before it.
        int dayCount = 0;
        Calendar myCal = Calendar.getInstance();
        myCal.setTime(new Date());
        myCal.set(Calendar.HOUR_OF_DAY, 0);
        myCal.set(Calendar.MINUTE, 0);
        myCal.set(Calendar.SECOND, 0);
        todayTS = myCal.getTimeInMillis();

        myCal.add(Calendar.DATE, dayCount - 1);
        yesterdayTS = myCal.getTimeInMillis();

        myCal.add(Calendar.DATE, dayCount - 7);
        lastWeekTS = myCal.getTimeInMillis();

        myCal.add(Calendar.DATE, dayCount - 30);
        last30DaysTS = myCal.getTimeInMillis();

        myCal.add(Calendar.DATE, dayCount - 39);


        // Loads the first page, or asks for permissions if either one is missing.
        refreshItems();

        return view;
    }


    /**
     * Queries the call log from the given offset, converts each row and rebuilds the list; an
     * empty offset means the first page. Every exception inside the query and the loop is caught
     * and only printed, so a failing row ends that load early.
     */
    private void getCallsListing(String offset) {
        if (getActivity() != null) {
            // The message appears only when both permissions are refused; with either one granted,
            // the query is still attempted.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                fl_empty.setVisibility(View.VISIBLE);
                tv_empty.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_warning), null, null);
                tv_empty.setText("Need Permissions \n This app needs Call permission to use this feature. You can grant them in app settings.");
            } else {
                // Declared outside the try so that the finally block can close it on every path.
                Cursor cur = null;
                try {
                    Uri allCalls = CallLog.Calls.CONTENT_URI;
                    String manufacturer = Build.MANUFACTURER.toString();

                    // On Android R and later the whole log comes back in one query, so
                    // defaultLoad and isLoading are both cleared and scrolling loads nothing more.
                    // Older versions add "limit 500 offset N" to the sort clause.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        cur = getActivity().getContentResolver().query(allCalls, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                        defaultLoad = false;
                        isLoading = false;
                    } else {
                        // A non-empty offset means a scroll page, and its text is spliced into the
                        // sort clause. For example, offset 500 gives DEFAULT_SORT_ORDER limit 500
                        // offset 500.
                        if (!offset.equals("")) {
                            cur = getActivity().getContentResolver().query(allCalls, null, null, null,
                                    CallLog.Calls.DEFAULT_SORT_ORDER + " limit " + 500 + " offset " + offset);
                        } else if (defaultLoad) {
                            // FIRST time loading from default data offset is 0.
                            cur = getActivity().getContentResolver().query(allCalls, null, null, null,
                                    CallLog.Calls.DEFAULT_SORT_ORDER + " limit " + 500 + " offset 0 ");
                            // From here on only scroll pages, which pass an explicit offset, can
                            // query again until a refresh sets defaultLoad back to true.
                            defaultLoad = false;
                        }
                    }

                    // An empty page ends paging; isLoading stays false until the swipe refresh
                    // sets it again.
                    if (cur.getCount() <= 0) {
                        ToastMsgCustom.ShowInfoMsg(getContext(), "No more data to load");
                        isLoading = false;
                    } else {
                        // The count shown is for this page only, not the running total.
                        Snackbar.make(getActivity().findViewById(android.R.id.content), cur.getCount() + " " + getString(R.string.New_record_Loaded_recently), Snackbar.LENGTH_LONG).show();
                        // Emptied here so that, after the add further down, it holds calllogs
                        // exactly once.
                        allSelectedCallLogList.clear();

                        int number = 0;
                        int name = 0;
                        int type = 0;
                        int date = 0;
                        int duration = 0;
                        int account = 0;
                        int idCol = 0;

                        if (cur != null) {
                            // Column indexes are looked up once per cursor; getColumnIndex returns
                            // -1 for a column the provider does not have.
                            number = cur.getColumnIndex(CallLog.Calls.NUMBER);
                            name = cur.getColumnIndex(CallLog.Calls.CACHED_NAME);
                            type = cur.getColumnIndex(CallLog.Calls.TYPE);
                            date = cur.getColumnIndex(CallLog.Calls.DATE);
                            duration = cur.getColumnIndex(CallLog.Calls.DURATION);
                            idCol = cur.getColumnIndex(CallLog.Calls._ID);
                            account = cur.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ADDRESS);
                            if (!callLogID.contains(idCol)) {
                                callLogID.add(idCol);
                            }
                        }


                        if (cur != null) {
                            while (cur.moveToNext()) {
                                String phNumber = cur.getString(number);
                                String callerName = cur.getString(name);
                                String callTypeCode = cur.getString(type);//1 incoming, 2 outgoing, 3 missed, 5 rejected
                                String callDate = cur.getString(date);
                                // DATE holds milliseconds since the epoch, so it converts straight
                                // to a Date.
                                Date callDayTime = new Date(Long.valueOf(callDate));
                                String callDuration = cur.getString(duration);
                                String phoneAccount = cur.getString(account);

                                // Defaults for an inbound, answered call; the switch overrides
                                // only what differs.
                                String dir = "Inbound";
                                String callType = "Held";

                                // A type code that is not a number throws here and is caught
                                // below, which ends this load.
                                int dircode = Integer.parseInt(callTypeCode);
                                // A call counts as Not Held when its duration text is exactly "0"
                                // or when it is missed or rejected. For example, type 2 with
                                // duration "0" gives Outbound and Not Held, while type 1 with
                                // duration "42" stays Inbound and Held. Codes not listed give
                                // Error for both fields.
                                switch (dircode) {
                                    case CallLog.Calls.OUTGOING_TYPE:
                                        dir = "Outbound";
                                        if (callDuration.equals("0")) {
                                            callType = "Not Held";
                                        }
                                        break;

                                    case CallLog.Calls.INCOMING_TYPE:
                                        if (callDuration.equals("0")) {
                                            callType = "Not Held";
                                        }
                                        break;

                                    case CallLog.Calls.MISSED_TYPE:
                                        callType = "Not Held";
                                        break;

                                    case CallLog.Calls.REJECTED_TYPE:
                                        callType = "Not Held";
                                        break;

                                    // further type codes: 8, 10 and 100 count as inbound, 9 and 101 as outbound
                                    case 8:
                                    case 10:
                                    case 100:
                                        if (callDuration.equals("0")) {
                                            callType = "Not Held";
                                        }
                                        break;

                                    case 9:
                                    case 101:
                                        dir = "Outbound";
                                        if (callDuration.equals("0")) {
                                            callType = "Not Held";
                                        }
                                        break;

                                    default:
                                        dir = "Error";
                                        callType = "Error";
                                        break;
                                }

                                // The formatted start goes into the entry, and also into
                                // Utils.getEndDate together with the duration converted by
                                // Utils.secToTime.
                                String formatted = df.format(callDayTime.getTime());
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(callDayTime);
                                long callDayTimeStamp = cal.getTimeInMillis();


                                CallogsList callogsList;


                                // Buckets are tried newest first, so a call at or after today's
                                // midnight is Today even though it also passes every older bound.
                                // For example, a call from three days ago is below yesterdayTS but
                                // at least lastWeekTS, so it lands in Last 7 days. The branches
                                // differ only in the opening flag, the label and the bucket name.
                                if (todayTS <= callDayTimeStamp) {
                                    if (todayF) {
                                        // Integer.parseInt on the duration throws for non-numeric
                                        // text, which also ends the load through the catch below.
                                        callogsList = new CallogsList("CALL", dir, formatted, phNumber, callDate, callDuration, callType, "", false, true, "Today", "Today", callerName, Utils.getEndDate(getActivity(), formatted, Utils.secToTime(Integer.parseInt(callDuration))));
                                        todayF = false;
                                    } else {
                                        callogsList = new CallogsList("CALL", dir, formatted, phNumber, callDate, callDuration, callType, "", false, false, "", "Today", callerName, Utils.getEndDate(getActivity(), formatted, Utils.secToTime(Integer.parseInt(callDuration))));
                                    }

                                } else if (yesterdayTS <= callDayTimeStamp) {
                                    if (yesterdayF) {
                                        callogsList = new CallogsList("CALL", dir, formatted, phNumber, callDate, callDuration, callType, "", false, true, "Yesterday", "Yesterday", callerName, Utils.getEndDate(getActivity(), formatted, Utils.secToTime(Integer.parseInt(callDuration))));
                                        yesterdayF = false;
                                    } else {
                                        callogsList = new CallogsList("CALL", dir, formatted, phNumber, callDate, callDuration, callType, "", false, false, "", "Yesterday", callerName, Utils.getEndDate(getActivity(), formatted, Utils.secToTime(Integer.parseInt(callDuration))));
                                    }

                                } else if (lastWeekTS <= callDayTimeStamp) {
                                    if (lastWeekF) {
                                        callogsList = new CallogsList("CALL", dir, formatted, phNumber, callDate, callDuration, callType, "", false, true, "Last 7 days", "Last 7 days", callerName, Utils.getEndDate(getActivity(), formatted, Utils.secToTime(Integer.parseInt(callDuration))));
                                        lastWeekF = false;
                                    } else {
                                        callogsList = new CallogsList("CALL", dir, formatted, phNumber, callDate, callDuration, callType, "", false, false, "", "Last 7 days", callerName, Utils.getEndDate(getActivity(), formatted, Utils.secToTime(Integer.parseInt(callDuration))));
                                    }

                                } else if (last30DaysTS <= callDayTimeStamp) {
                                    if (last30DaysF) {
                                        callogsList = new CallogsList("CALL", dir, formatted, phNumber, callDate, callDuration, callType, "", false, true, "Last 30 days", "Last 30 days", callerName, Utils.getEndDate(getActivity(), formatted, Utils.secToTime(Integer.parseInt(callDuration))));
                                        last30DaysF = false;
                                    } else {
                                        callogsList = new CallogsList("CALL", dir, formatted, phNumber, callDate, callDuration, callType, "", false, false, "", "Last 30 days", callerName, Utils.getEndDate(getActivity(), formatted, Utils.secToTime(Integer.parseInt(callDuration))));
                                    }

                                } else {
                                    if (othreF) {
                                        callogsList = new CallogsList("CALL", dir, formatted, phNumber, callDate, callDuration, callType, "", false, true, "Older", "Older", callerName, Utils.getEndDate(getActivity(), formatted, Utils.secToTime(Integer.parseInt(callDuration))));
                                        othreF = false;
                                    } else {
                                        callogsList = new CallogsList("CALL", dir, formatted, phNumber, callDate, callDuration, callType, "", false, false, "", "Older", callerName, Utils.getEndDate(getActivity(), formatted, Utils.secToTime(Integer.parseInt(callDuration))));
                                    }

                                }
                                // Appended in cursor order, which is the call log's default sort
                                // order.
                                calllogs.add(callogsList);
                            }
                        }
                        // A new adapter is created over the full accumulated list each time,
                        // rather than updating the old one.
                        madapater = new PhoneCallsListingAdapter(getActivity(), calllogs);
                        listview_modules.setAdapter(madapater);
                        madapater.notifyDataSetChanged();

                        // After a scroll page, the list is positioned at the offset row, which is
                        // the first entry of the new page.
                        if (!offset.equals("")) {
                            listview_modules.setSelection(Integer.parseInt(offset));
                        }

                        allSelectedCallLogList.add(calllogs);

                        // Closed right after reading; the finally block checks the cursor again on
                        // every path.
                        if (cur != null) {
                            cur.close();
                        }

                        // A watcher is added on each successful load; it filters the current
                        // adapter by the search text.
                        et_search.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i,
                                                          int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1,
                                                      int i2) {
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                // Lowercased with the default locale before it is handed to
                                // madapater.filter.
                                String text = et_search.getText().toString()
                                        .toLowerCase(Locale.getDefault());
                                madapater.filter(text);
                                madapater.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
            }
        } else {
            // Without an attached activity, nothing is queried.
            ToastMsgCustom.ShowInfoMsg(getContext(), "No more records to load..");
        }


    }

    /**
     * Returns the entries whose getSelected is true across all lists held in
     * allSelectedCallLogList, in list order. The result is empty before the first load and after
     * onDetach has cleared the lists.
     */
    public ArrayList<CallogsList> getSelected() {
        ArrayList<CallogsList> rAll = new ArrayList<>();
        if (allSelectedCallLogList != null) {
            for (int i = 0; i < allSelectedCallLogList.size(); i++) {
                ArrayList<CallogsList> rAt = allSelectedCallLogList.get(i);
                rAll.addAll(getSelected(rAt));
            }
        }
        return rAll;
    }

    /**
     * Keeps the order of rAt; an empty input gives an empty result.
     */
    private Collection<? extends CallogsList> getSelected(ArrayList<CallogsList> rAt) {
        ArrayList<CallogsList> rAt1 = new ArrayList<>();
        if (!rAt.isEmpty()) {
            for (int j = 0; j < rAt.size(); j++) {
                if (rAt.get(j).getSelected()) {
                    rAt1.add(rAt.get(j));
                }
            }
        }
        return rAt1;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

    }

    /**
     * Clearing drops the held list, so getSelected reports nothing once the fragment has left its
     * activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (allSelectedCallLogList != null) {
            allSelectedCallLogList.clear();
        }
    }


    /**
     * Entry point for loads. With both permissions granted, it resets the selection holder, the
     * bucket flags and the adapter, then fetches the first page. Otherwise it requests both
     * permissions with request code 1, whose answer arrives in onRequestPermissionsResult.
     */
    public void refreshItems() {
        if (getActivity() != null) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE}, 1);
            } else {
                allSelectedCallLogList = new ArrayList<>();
                // During a swipe refresh the flags are reset even when no adapter exists yet, and
                // the spinner is stopped before the query runs.
                if (swipe_refresh_layout.isRefreshing()) {
                    if (madapater != null) {
                        madapater.clear();
                    }
                    todayF = true;
                    yesterdayF = true;
                    lastWeekF = true;
                    last30DaysF = true;
                    othreF = true;
                    swipe_refresh_layout.setRefreshing(false);
                } else {
                    // On the very first load no adapter exists yet, and the flags keep their
                    // initial true values.
                    if (madapater != null) {
                        madapater.clear();
                        todayF = true;
                        yesterdayF = true;
                        lastWeekF = true;
                        last30DaysF = true;
                        othreF = true;
                    }
                }
                getCallsListing("");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the one used by refreshItems.
        if (requestCode == 1) {
            // Both grants, or a single granted result, lead to another refreshItems call, which
            // checks both permissions again before loading.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                refreshItems();
            } else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                refreshItems();
            } else {
                // Any other outcome, such as a denial, is handed to Utils.
                Utils.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
