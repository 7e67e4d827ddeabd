/*
 * Shows one of two phone-number lists, the whitelist when page is 0 and the blacklist otherwise,
 * built from the rows of the local database whose "category" is "1" or "0" respectively. Toolbar
 * actions add numbers by typing one, picking a contact or choosing CRM search results, and move or
 * delete the rows marked selected. Each change is written to the database, mirrored into
 * numberList so the adapter redraws in place, and then both full lists are sent to the server by
 * saveNumber. numberList is shared by the adapter, the search filter and the selection-based
 * actions, and its rows use the keys "number", "category" and "selected".
 */
package com.valneza.enjaycrm.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.BWFromCRMNew;
import com.valneza.enjaycrm.adapter.CallBlockListRecyclerAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.SaveUserDetails;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;

import ezvcard.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CallBlockFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CallBlockFragment extends Fragment {

    /**
     * Built over numberList itself, so every add or remove on that list must be followed by
     * notifyDataSetChanged and checkEmpty.
     */
    private CallBlockListRecyclerAdapter callBlockListRecyclerAdapter;
    /**
     * Request code for the contact picker, matched in onActivityResult.
     */
    private static final int PICK_CONTACT = 19;
    private TextView emptyView;
    private EditText inputSearch, userInput;

    /**
     * 0 selects the whitelist (category "1"), and any other value selects the blacklist (category
     * "0").
     */
    private int page;
    private FrameLayout fl_empty;
    private DBDynamicForm dbDynamicForm;
    MySharedPreference myPreference;
    private RecyclerView rvNumbers;
    private CardView cardView;
    /**
     * Request code for the CRM search screen, whose result is saved through
     * saveMultipleNumberToSQLite.
     */
    private final int REQUEST_NUMBER_FROM_CRM = 8910;
    /**
     * linkedHashMaps holds the database rows of both categories, and numberList holds only the
     * rows for this page, as the same map objects.
     */
    ArrayList<LinkedHashMap<String, String>> linkedHashMaps, numberList;
    private SaveUserDetails saveUserDetails;

    public CallBlockFragment() {
        // Required empty public constructor
    }

    /**
     * onCreate reads "pageNumber" back with a default of 0, so a fragment built without that
     * argument shows the whitelist.
     */
    public static CallBlockFragment newInstance(int page, String title) {
        CallBlockFragment fragment = new CallBlockFragment();
        Bundle args = new Bundle();
        args.putInt("pageNumber", page);
        args.putString("pageTitle", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // getArguments() is non-null only when the fragment was created through newInstance or
        // given arguments some other way.
        page = getArguments().getInt("pageNumber", 0);
        getArguments().getString("pageTitle");
        myPreference = MySharedPreference.getInstance(getActivity());
        dbDynamicForm = DBDynamicForm.getInstance(getActivity());
        saveUserDetails = SaveUserDetails.getInstance(getActivity());
        // Loaded here so onCreateView can filter without another query, and a null result becomes
        // an empty list so the loops below never need a null check.
        linkedHashMaps = dbDynamicForm.getAllNumbers();
        if (linkedHashMaps == null) {
            linkedHashMaps = new ArrayList<>();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.call_block_list, container, false);

        // FLAG_SECURE stops screenshots and screen capture of the host window while the preference
        // is set.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            if (getActivity() != null)
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        rvNumbers = view.findViewById(R.id.rvFilters);
        cardView = view.findViewById(R.id.card);
        emptyView = view.findViewById(R.id.empty_text_view);
        fl_empty = view.findViewById(R.id.fl_empty);
        inputSearch = view.findViewById(R.id.inputSearch);
        // Starts visible, and checkEmpty then swaps it with the card once the list is known.
        fl_empty.setVisibility(View.VISIBLE);
        emptyView.setText(getActivity().getResources().getString(R.string.no_result));
        emptyView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_emptylist, 0, 0);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvNumbers.setLayoutManager(layoutManager);

        // Keeps only this page's category, so with rows of category "1", "0" and "1", page 0 shows
        // two rows and page 1 shows one.
        numberList = new ArrayList<>();
        for (int i = 0; i < linkedHashMaps.size(); i++) {
            if (page == 0) {
                if ("1".equals(linkedHashMaps.get(i).get("category"))) {
                    numberList.add(linkedHashMaps.get(i));
                }
            } else {
                if ("0".equals(linkedHashMaps.get(i).get("category"))) {
                    numberList.add(linkedHashMaps.get(i));
                }
            }

        }
        // The adapter receives numberList itself and not a copy, which is why numberList is later
        // cleared and refilled instead of replaced.
        callBlockListRecyclerAdapter = new CallBlockListRecyclerAdapter(getActivity(), numberList);
        rvNumbers.setAdapter(callBlockListRecyclerAdapter);

        checkEmpty();

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke re-filters with the whole current text, so deleting characters
                // widens the match again.
                callBlockListRecyclerAdapter.getFilter().filter(inputSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (linkedHashMaps != null) {
            linkedHashMaps.clear();
        }

        // The adapter exists only after onCreateView, so a resume before the view is built skips
        // the reload.
        if (rvNumbers != null && rvNumbers.getAdapter() != null) {
            linkedHashMaps = dbDynamicForm.getAllNumbers();
            if (linkedHashMaps == null) {
                linkedHashMaps = new ArrayList<>();
            }

            // Cleared in place because the adapter still holds this list object, so a new list
            // would leave the adapter showing stale rows.
            numberList.clear();
            for (int i = 0; i < linkedHashMaps.size(); i++) {
                if (page == 0) {
                    if ("1".equals(linkedHashMaps.get(i).get("category"))) {
                        numberList.add(linkedHashMaps.get(i));
                    }
                } else {
                    if ("0".equals(linkedHashMaps.get(i).get("category"))) {
                        numberList.add(linkedHashMaps.get(i));
                    }
                }

            }
            checkEmpty();
            rvNumbers.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Shows the card when numberList has rows and the empty-state frame when it has none, and does
     * nothing until the views and the list exist.
     */
    private void checkEmpty() {

        if (cardView != null && emptyView != null && numberList != null) {
            if (numberList.isEmpty()) {
                cardView.setVisibility(View.GONE);
                fl_empty.setVisibility(View.VISIBLE);
            } else {
                cardView.setVisibility(View.VISIBLE);
                fl_empty.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.call_block_menu, menu);

        // The three menu icons are drawn as white 15 dp vector glyphs.
        menu.findItem(R.id.action_create).setIcon(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_plus).colorRes(R.color.colorWhite).sizeDp(15));
        menu.findItem(R.id.action_delete).setIcon(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_delete).colorRes(R.color.colorWhite).sizeDp(15));
        menu.findItem(R.id.action_move).setIcon(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_forward).colorRes(R.color.colorWhite).sizeDp(15));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each handled action returns false, so the menu event is not marked as consumed here.
        if (id == R.id.action_move) {
            moveRecords();
            return false;
        } else if (id == R.id.action_delete) {
            deleteNumbers();
            return false;
        } else if (id == R.id.action_create) {
            addNumber();
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    private void addNumber() {

        // The prompt layout is inflated without a parent because the dialog supplies its own
        // container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.callblock_prompt, null);


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set the prompt layout to the alert dialog builder
        alertDialogBuilder.setView(view);

        userInput = view.findViewById(R.id.editTextNumber);
        EditText editTextSearch = view.findViewById(R.id.editTextSearch);
        IconicsTextView fromCRMImgBtn = view.findViewById(R.id.fromCRMImgBtn);
        RelativeLayout rlNumber = view.findViewById(R.id.rlNumber);
        IconicsTextView ibContact = view.findViewById(R.id.ib_contact);
        TextView textView = view.findViewById(R.id.tv_error);


        rlNumber.setVisibility(View.VISIBLE);

        // Cancelable is false, so the dialog closes only through its buttons or the CRM search
        // button.
        alertDialogBuilder.setCancelable(false)
                .setTitle("Add Number in " + (page == 0 ? "Whitelist" : "Blacklist"))
                .setMessage("Enter mobile number : ")
                .setPositiveButton(getString(R.string.yes),
                        (dialog, id) -> {
                            // saveNumberToSQLite shows an "Already Exist!" warning and saves
                            // nothing when the number is in either list.
                            String str = userInput.getText().toString();
                            if (saveNumberToSQLite(str)) {
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(getString(R.string.no),
                        (dialog, id) -> dialog.cancel());
        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        if (!getActivity().isDestroyed()) {
            alertDialog.show();
        }

        // Must come after show(), because the dialog creates its buttons only when it is shown,
        // and before that getButton returns null. Save stays disabled until the watcher below sees
        // a valid number.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        ibContact.setOnClickListener(v -> {
            // Without the contacts permission only a request is made, and the picker opens on a
            // later tap once the permission is granted.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.READ_CONTACTS)) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 2);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 2);
                }

            } else {
                // Picking from the phone-number content URI returns the URI of one phone row,
                // which onActivityResult queries for its NUMBER column.
                Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(contactIntent, PICK_CONTACT);
            }
        });

        fromCRMImgBtn.setOnClickListener(v -> {


            // The search needs non-empty trimmed text, and the dialog is closed because the chosen
            // numbers come back through onActivityResult and not through this dialog.
            String searchText = editTextSearch.getText().toString().trim();
            if (!searchText.isEmpty()) {
                Intent intent = new Intent(getActivity(), BWFromCRMNew.class);
                intent.putExtra("search", searchText);
                startActivityForResult(intent, REQUEST_NUMBER_FROM_CRM);
                alertDialog.dismiss();
            } else {
                ToastMsgCustom.ShowErrorMsg(getActivity(), "Please enter Name or Number.. ");
            }

        });

        userInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Valid means exactly ten characters, all digits, so "9876543210" enables Save,
                // while "98765 43210" (11 characters) or "+919876543" shows the error text.
                if ((userInput.getText().length() == 10 && Pattern.matches("[0-9]+", userInput.getText()))) {
                    textView.setVisibility(View.GONE);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });

        editTextSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The CRM button is enabled only while the search box holds at least one
                // character, spaces included; the click handler still checks the trimmed text.
                if (s.length() > 0) {
                    fromCRMImgBtn.setEnabled(true);
                } else {
                    fromCRMImgBtn.setEnabled(false);
                }
            }
        });
    }

    /**
     * Inserts one number into this page's category and returns true, or warns and returns false
     * when it is already listed. On page 1 a new number gets insertBlockList(number, "0") and a
     * row with category "0" and selected "false".
     */
    private boolean saveNumberToSQLite(String number) {
        String list = dbDynamicForm.getBlockList(number);

        // An empty lookup result is treated as the number being in neither list, and any other
        // value is the category it already has.
        if (list.equals("")) {

            LinkedHashMap<String, String> numMap = new LinkedHashMap<>();
            numMap.put("number", number);
            if (page == 0) {
                dbDynamicForm.insertBlockList(number, "1");
                numMap.put("category", "1");
            } else {
                dbDynamicForm.insertBlockList(number, "0");
                numMap.put("category", "0");
            }
            numMap.put("selected", "false");

            // The row is added to the shown list directly, so the screen updates without reading
            // the database again.
            numberList.add(numMap);
            if (callBlockListRecyclerAdapter != null) {
                callBlockListRecyclerAdapter.notifyDataSetChanged();
                checkEmpty();
            }

            // Every successful insert sends both lists to the server at once.
            saveNumber();

            return true;
        } else {
            // A stored category of "0" is reported as Blacklist, and any other value as Whitelist.
            Utils.showAlertDialog(getActivity(), "Already Exist!", "Number already available in " + (list.equals("0") ? "Blacklist." : "Whitelist."), "MESSAGE_WARNING_TYPE");
            return false;
        }
    }

    /**
     * Same insert as saveNumberToSQLite for each number, but duplicates are collected and reported
     * in a single dialog, and the server is called at most once.
     */
    private void saveMultipleNumberToSQLite(ArrayList<String> array) {
        List<String> numList = new ArrayList<>();
        List<String> strList = new ArrayList<>();
        int count = 0;
        String list = null;
        for (int i = 0; i < array.size(); i++) {
            String number = array.get(i);
            list = dbDynamicForm.getBlockList(number);

            if (list.equals("")) {
                LinkedHashMap<String, String> numMap = new LinkedHashMap<>();
                numMap.put("number", number);
                if (page == 0) {
                    dbDynamicForm.insertBlockList(number, "1");
                    numMap.put("category", "1");
                } else {
                    dbDynamicForm.insertBlockList(number, "0");
                    numMap.put("category", "0");
                }
                numMap.put("selected", "false");

                numberList.add(numMap);
                if (callBlockListRecyclerAdapter != null) {
                    callBlockListRecyclerAdapter.notifyDataSetChanged();
                    checkEmpty();
                }
            } else {
                if (list.equals("0")) {
                    numList.add("Blacklist : " + number);
                } else {
                    strList.add("Whitelist : " + number);
                }

                // count holds how many numbers were skipped, so array.size() - count is the number
                // actually inserted.
                count++;
            }
        }
        if (count > 0) {
            // Blacklisted duplicates are listed first, then whitelisted ones, one per line.
            Utils.showAlertDialog(getActivity(), "Already Exist!", StringUtils.join(numList, "\n") + "\n" + StringUtils.join(strList, "\n"), "MESSAGE_WARNING_TYPE");
        }

        // For three numbers with one already blacklisted, count is 1 and 3 - 1 = 2, so saveNumber
        // runs once; when every number is a duplicate no request is sent.
        if (array.size() - count > 0) {
            saveNumber();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers and searches are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_CONTACT) {

                // userInput is set only once addNumber has built a dialog; the picker does not
                // close that dialog, so the number goes back into its field.
                if (userInput != null) {
                    Uri uri = data.getData();


                    String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};

                    Cursor cursor = getActivity().getContentResolver().query(Objects.requireNonNull(uri), projection,
                            null, null, null);

                    if (cursor == null) {
                        return;
                    }

                    // Only the first row of the picked URI is read.
                    cursor.moveToFirst();

                    int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                    if (numberIndex >= 0) {
                        String number = cursor.getString(numberIndex);

                        // Setting the text fires the number watcher, so Save becomes enabled when
                        // the trimmed value is ten digits.
                        userInput.setText(Utility.getLast10Digit(number, getActivity()));
                    }

                    cursor.close();
                }
            } else if (requestCode == REQUEST_NUMBER_FROM_CRM) {
                if (data.hasExtra("numbers")) {
                    // The CRM screen returns the chosen numbers as a serialized ArrayList<String>
                    // under the "numbers" extra.
                    ArrayList<String> numlist = (ArrayList<String>) data.getSerializableExtra("numbers");

                    saveMultipleNumberToSQLite(Objects.requireNonNull(numlist));

                }
            }
        }
    }

    /**
     * Asks for confirmation, then moves every selected row of this page to the other list, updates
     * the screen and resyncs the server.
     */
    private void moveRecords() {
        int count = getSelectedCount();
        if (count > 0) {
            String title = page == 0 ? "Move to Blacklist" : "Move to Whitelist";
            String msg = "Are you sure you want to move " + count + " numbers ?";
            AlertDialogCustom.showConfirmationDialog(getActivity(), title, msg, getString(R.string.yes), getString(R.string.no), true, new AlertDialogCustom.VolleyResponseListener() {
                @Override
                public void positiveClickListener() {
                    AlertDialogCustom.dismissDialog(getActivity());
                    // Collects the selected numbers and removes their rows from the shown list in
                    // one pass, because they no longer belong to this page.
                    ArrayList<String> numList = new ArrayList<>();
                    for (int i = 0; i < numberList.size(); i++) {
                        if ("true".equals(numberList.get(i).get("selected"))) {
                            numList.add(numberList.get(i).get("number"));
                            numberList.remove(i);
                            // Steps back after a removal so the row that shifted into index i is
                            // still checked: with rows 2 and 3 selected, removing 2 moves 3 to
                            // index 2, which the next pass revisits.
                            i--;
                        }
                    }
                    if (page == 0) {
                        // The target is the opposite category: the whitelist page (0) moves to
                        // "0", the blacklist page moves to "1".
                        dbDynamicForm.moveNumbers(numList, "0");
                    } else {
                        dbDynamicForm.moveNumbers(numList, "1");
                    }

                    if (callBlockListRecyclerAdapter != null) {
                        callBlockListRecyclerAdapter.notifyDataSetChanged();
                        checkEmpty();
                    }

                    saveNumber();
                }

                @Override
                public void negativeClickListener() {
                    AlertDialogCustom.dismissDialog(getActivity());
                }
            });
        } else {
            ToastMsgCustom.ShowWarningMsg(getActivity(), "Select any one number.");
        }
    }

    /**
     * Counts the rows whose "selected" value is the exact string "true" and gates move and delete,
     * which warn instead when the count is 0.
     */
    private int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < numberList.size(); i++) {
            if ("true".equals(numberList.get(i).get("selected"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Same flow as moveRecords, except the selected numbers are removed from the database instead
     * of recategorised.
     */
    private void deleteNumbers() {
        int count = getSelectedCount();
        if (count > 0) {
            String title = page == 0 ? "Delete from Whitelist" : "Delete from Blacklist";
            String msg = "Are you sure you want to delete " + count + " numbers ?";
            AlertDialogCustom.showConfirmationDialog(getActivity(), title, msg, getString(R.string.yes), getString(R.string.no), true, new AlertDialogCustom.VolleyResponseListener() {
                @Override
                public void positiveClickListener() {
                    AlertDialogCustom.dismissDialog(getActivity());
                    ArrayList<String> numList = new ArrayList<>();
                    for (int i = 0; i < numberList.size(); i++) {
                        if ("true".equals(numberList.get(i).get("selected"))) {
                            numList.add(numberList.get(i).get("number"));
                            numberList.remove(i);
                            i--;
                        }
                    }
                    dbDynamicForm.deleteNumbers(numList);
                    if (callBlockListRecyclerAdapter != null) {
                        callBlockListRecyclerAdapter.notifyDataSetChanged();
                        checkEmpty();
                    }
                    saveNumber();
                }

                @Override
                public void negativeClickListener() {
                    AlertDialogCustom.dismissDialog(getActivity());
                }
            });
        } else {
            ToastMsgCustom.ShowWarningMsg(getActivity(), "Select any one number.");
        }
    }

    /**
     * Sends the complete whitelist and blacklist, read fresh from the database, to the user's
     * server record, behind a progress dialog that every response path dismisses.
     */
    private void saveNumber() {

        AlertDialogCustom.showProgressDialog(getActivity(), "Saving...", false);
        ArrayList<HashMap<String, StringBuilder>> map = Utils.BlackListWhiteListDataFromDB(getActivity());

        Map<String, String> nameValues = new LinkedHashMap<>();
        // Index 0 of the result is read for the whitelist key and index 1 for the blacklist key.
        // Square brackets are stripped from each value, so text like "[111, 222]" is sent as "111,
        // 222".
        nameValues.put("whitelist", Objects.requireNonNull(map.get(0).get("enjay_whitelist_c")).toString().replace("[", "").replace("]", ""));
        nameValues.put("blacklist", Objects.requireNonNull(map.get(1).get("enjay_blacklist_c")).toString().replace("[", "").replace("]", ""));

        // The body names the "User" module and carries the two lists as its name-value pairs.
        LinkedHashMap<String, Object> postBody = new LinkedHashMap<>();
        postBody.put("module_name", "User");
        postBody.put("name_value_list", nameValues);

        // The request is keyed by the stored login user id and sent with high priority.
        saveUserDetails.save_user_details(myPreference.getData("LOGIN_USER_ID"), postBody, Request.Priority.HIGH, new SaveUserDetails.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(getActivity());
                Utils.ErrorHandling(getActivity(), message);
            }

            @Override
            public void onResponse(String response) {

                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // get("status").equals(200) matches only a numeric 200, since the literal
                        // is boxed to an Integer, so a status sent as the string "200" takes the
                        // error branch.
                        if (jsonObject.get("status").equals(200)) {
                            // A 200 response can still carry "error_message", which is shown as a
                            // warning and not as success.
                            if (jsonObject.has("error_message")) {
                                AlertDialogCustom.dismissDialog(getActivity());
                                ToastMsgCustom.ShowWarningMsg(getActivity(), jsonObject.getString("error_message"));
                            } else {
                                JSONObject entryList = jsonObject.getJSONObject("entry_list");
                                AlertDialogCustom.dismissDialog(getActivity());
                                // Success is reported only when "entry_list" has at least one key,
                                // and an empty object counts as a failure.
                                if (entryList.length() > 0) {
                                    ToastMsgCustom.ShowSuccessMsg(getActivity(), getString(R.string.profile_saved_successfully));
                                } else {
                                    ToastMsgCustom.ShowErrorMsg(getActivity(), getString(R.string.generic_error));
                                }
                            }

                        } else {

                            AlertDialogCustom.dismissDialog(getActivity());
                            ToastMsgCustom.ShowErrorMsg(getActivity(), jsonObject.getString("error_message"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(getActivity());
                        Utils.showAlertDialog(getActivity(), getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }
                } else {
                    AlertDialogCustom.dismissDialog(getActivity());
                    Utils.showAlertDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels pending user-detail requests when the fragment is destroyed. A save still
        // running when the screen only stops goes on and closes its own progress dialog.
        saveUserDetails.cancelRequest(getActivity());
    }
}
