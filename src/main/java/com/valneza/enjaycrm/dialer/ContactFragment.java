/*
 * Shows the contact list handed in at creation, with a search box that narrows it through
 * DialPadContactAdapter's filter. newInstance stores the list in the arguments bundle and the
 * sheet behavior in a static field. onCreate copies the list into a static field, and onCreateView
 * binds the views and the adapter into static fields. The static refreshList and
 * showPermissionBlock switch between the list and a panel that shows either an empty-list message
 * or a contacts-permission warning, acting on the latest view. onDestroyView clears those fields
 * only if they still belong to this instance's view; when no view exists, the static methods throw
 * and just print the exception.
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

public class ContactFragment extends Fragment {
    private static LinearLayout noContactLayout;
    /**
     * Public and static, so code outside this class can reach the list view of the most recently
     * created view.
     */
    public static RecyclerView recyclerView;
    private EditText inputSearch;
    private static ImageView permissionImgView;
    private static TextView permissionTextView;
    private static ArrayList<CallogsList> contactArrayList;
    private static DialPadContactAdapter contactAdapter;
    /**
     * Shared by every instance and replaced by each newInstance call; this class never reads it.
     */
    public static BottomSheetBehavior sheetBehaviorObj;
    private Context context;

    public ContactFragment() {
        // Required empty public constructor
    }

    public static ContactFragment newInstance(ArrayList<CallogsList> arrayList,
                                              BottomSheetBehavior behaviorObj) {
        sheetBehaviorObj = behaviorObj;
        Bundle args = new Bundle();
        args.putSerializable("arrayList", arrayList);
        ContactFragment contactFragment = new ContactFragment();
        contactFragment.setArguments(args);
        return contactFragment;
    }

    /**
     * An empty list shows the panel with the empty-list image and the no-contacts text. Otherwise
     * the panel is hidden and the adapter's full and shown lists are both replaced, which drops
     * any active search filter, and the list scrolls to the top.
     */
    public static void refreshList(ArrayList<CallogsList> callLogListsAll) {
        try {
            if (callLogListsAll.size() == 0) {
                noContactLayout.setVisibility(View.VISIBLE);
                permissionImgView.setImageResource(R.drawable.ic_emptylist);
                permissionTextView.setText(R.string.no_contacts_found);
                recyclerView.setVisibility(View.GONE);
            } else {
                noContactLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                contactAdapter.refreshList(callLogListsAll);
                contactAdapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the empty-state panel with a warning image and the contacts-permission text, and
     * hides the list.
     */
    public static void showPermissionBlock() {
        try {
            noContactLayout.setVisibility(View.VISIBLE);
            permissionImgView.setImageResource(R.drawable.ic_warning);
            permissionTextView.setText(R.string.contacts_permission);
            recyclerView.setVisibility(View.GONE);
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
        // Expects the arguments set by newInstance. The cast is unchecked because the bundle only
        // keeps the value as Serializable.
        contactArrayList = (ArrayList<CallogsList>) getArguments().getSerializable("arrayList");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contactView = inflater.inflate(R.layout.fragment_dial_pad_tab, container,
                false);
        noContactLayout = contactView.findViewById(R.id.no_contact_layout);
        inputSearch = contactView.findViewById(R.id.search);
        permissionImgView = contactView.findViewById(R.id.permission_imgview);
        permissionTextView = contactView.findViewById(R.id.permission_txtview);
        // The context saved in onAttach must implement DialPadContactAdapter.OnItemClick;
        // otherwise this constructor throws.
        contactAdapter = new DialPadContactAdapter(context, contactArrayList);
        recyclerView = contactView.findViewById(R.id.dialpad_tab_recyclerview);
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setAdapter(contactAdapter);
        recyclerView.scrollToPosition(0);

        if (inputSearch != null) {
            inputSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each edit refilters the list; the results arrive on the main thread and
                    // replace the adapter's shown list.
                    contactAdapter.getFilter().filter(inputSearch.getText().toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
        return contactView;
    }

    @Override
    public void onDestroyView() {
        View contactView = getView();
        // Clears the static fields only when they still point at this view, since a newer instance
        // may have replaced them.
        if (contactView != null && recyclerView != null
                && contactView.findViewById(R.id.dialpad_tab_recyclerview) == recyclerView) {
            recyclerView.setAdapter(null);
            recyclerView = null;
            noContactLayout = null;
            permissionImgView = null;
            permissionTextView = null;
            contactAdapter = null;
        }
        super.onDestroyView();
    }
}
