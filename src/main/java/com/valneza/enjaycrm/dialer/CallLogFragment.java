/*
 * Shows a call log list and narrows it as the user types in the search box. newInstance stores the
 * list in the arguments bundle and the sheet behavior in a static field. onCreate reads the list
 * back into a static field, and onCreateView finds the views and wraps the list in a
 * DialPadCallLogsAdapter whose filter the search box drives. refreshList and showPermissionBlock
 * need a live view: if none exists, the null static fields throw and the exception is only
 * printed.
 */
package com.valneza.enjaycrm.dialer;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.model.CallogsList;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

/**
 * Call log tab with a search box. The views and adapter are static so that refreshList and
 * showPermissionBlock can be called without an instance. They point at the views of the most
 * recently created view and are cleared when that view is destroyed.
 */
public class CallLogFragment extends Fragment {
    private static RecyclerView recyclerCallLog;
    private EditText inputSearch;
    private static LinearLayout permissionLayout;
    /**
     * List read from the arguments in onCreate. It is static, so a newer instance's onCreate
     * replaces it for all instances.
     */
    private static ArrayList<CallogsList> callLogLists;
    private static ImageView permissionImgView;
    private static TextView permissionTextView;
    private static DialPadCallLogsAdapter callLogsAdapter;
    /**
     * Set by newInstance and shared by every instance; nothing in this class reads it.
     */
    public static BottomSheetBehavior sheetBehaviorObj;
    /**
     * Kept from onAttach so that onCreateView can hand it to the adapter, which also casts it to
     * its click callback.
     */
    private Context context;

    public CallLogFragment() {
        // Required empty public constructor
    }

    /**
     * onCreate expects the "arrayList" key set here, so the fragment must carry these arguments
     * before it is created.
     */
    public static CallLogFragment newInstance(ArrayList<CallogsList> arrayList,
                                              BottomSheetBehavior behaviorObj) {
        sheetBehaviorObj = behaviorObj;
        Bundle bundle = new Bundle();
        bundle.putSerializable("arrayList", arrayList);
        CallLogFragment mCallLogFragment =  new CallLogFragment();
        mCallLogFragment.setArguments(bundle);
        return mCallLogFragment;
    }

    /**
     * A non-empty list hides the empty-state panel, replaces both the adapter's full list and its
     * shown list, and scrolls to the top. An empty list shows the panel with the empty-list image
     * and the no-history text instead. Replacing both lists drops any search filter currently
     * applied.
     */
    public static void refreshList(ArrayList<CallogsList> callLogListsAll) {
        try {
            if (callLogListsAll.size() > 0) {
                permissionLayout.setVisibility(View.GONE);
                recyclerCallLog.setVisibility(View.VISIBLE);
                callLogsAdapter.refreshList(callLogListsAll);
                callLogsAdapter.notifyDataSetChanged();
                recyclerCallLog.scrollToPosition(0);
            } else {
                permissionLayout.setVisibility(View.VISIBLE);
                recyclerCallLog.setVisibility(View.GONE);
                permissionImgView.setImageResource(R.drawable.ic_emptylist);
                permissionTextView.setText(R.string.no_call_history_found);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the panel over the list without changing its image or text, so it keeps whatever
     * refreshList or the layout last set.
     */
    public static void showPermissionBlock() {
        try {
            permissionLayout.setVisibility(View.VISIBLE);
            recyclerCallLog.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is unchecked because the bundle only records the value as Serializable.
        callLogLists = (ArrayList<CallogsList>) getArguments().getSerializable("arrayList");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View callLogView = inflater.inflate(R.layout.fragment_call_log, container, false);
        permissionLayout = callLogView.findViewById(R.id.permission_layout);
        inputSearch = callLogView.findViewById(R.id.search);
        recyclerCallLog = callLogView.findViewById(R.id.recycler_call_log);
        permissionImgView = callLogView.findViewById(R.id.permissionImgView);
        permissionTextView = callLogView.findViewById(R.id.permissionTextView);
        recyclerCallLog.setHasFixedSize(true);

        recyclerCallLog.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter's constructor uses the context saved in onAttach, which runs before
        // onCreateView.
        callLogsAdapter = new DialPadCallLogsAdapter(context, callLogLists);
        recyclerCallLog.setAdapter(callLogsAdapter);
        recyclerCallLog.scrollToPosition(0);

        if (inputSearch != null) {
            inputSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Refilters on each text change. The filter works in the background and then
                    // swaps the adapter's shown list on the main thread.
                    callLogsAdapter.getFilter().filter(inputSearch.getText().toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
        return callLogView;
    }

    @Override
    public void onDestroyView() {
        View callLogView = getView();
        // Another instance may have created its view since this one, overwriting the static
        // fields. The identity check keeps this instance from clearing views it does not own.
        if (callLogView != null && recyclerCallLog != null
                && callLogView.findViewById(R.id.recycler_call_log) == recyclerCallLog) {
            // The adapter is detached before the reference is dropped, so it can be released along
            // with this view.
            recyclerCallLog.setAdapter(null);
            recyclerCallLog = null;
            permissionLayout = null;
            permissionImgView = null;
            permissionTextView = null;
            callLogsAdapter = null;
        }
        super.onDestroyView();
    }
}
