package com.valneza.enjaycrm.quotation;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.MultiSelectedAddress;
import com.valneza.enjaycrm.singleton.MultiFieldSingletonUI;
import com.valneza.enjaycrm.util.Utils;
import com.mikepenz.iconics.view.IconicsTextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasicDetailsFragment extends Fragment  {
    private boolean primaryFlag = false ,
            UnsubscribeFlag = false,InValidFlag = false;

    private ArrayList<HashMap<String, Object>> ArrayhashMapPhone = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> ArrayhashMapEmail = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> ArrayhashMapAddress = new ArrayList<>();
    private final String Type;
    private int GeneralCountMultiField = 0;
    private ArrayList<String> items;
    private final  Intent intent;

    private void createMultipleEdittextField(final String HeaderTitle,
                                             final String View_type,
                                             final boolean EditableFlag,
                                             boolean clearBtn,
                                             final LinearLayout mainEmailLayout,
                                             final ArrayList<HashMap<String, Object>> finalhashMapField,
                                             HashMap<String, Boolean> value, final String edittext_value, String ID,
                                             HashMap<String, String> addressOfmap,
                                             String status, String email_verify_time, String from,
                                             HashMap<String, Object> map_value, final LinearLayout mainLayout,
                                             final List<View> view) {
        // START For dynamic layout
        final LinearLayout multiFieldLayout;
        // Builds one row inside mainEmailLayout; every row of a type shares this container, and
        // each row gets its own map in that type's list.
        multiFieldLayout = MultiFieldSingletonUI.Companion.createMultiFieldFieldUI(getActivity(), "Quotation", HeaderTitle, mainEmailLayout);

        // The ID is the type's current list size, read before this row's map is added, so it
        // equals the index the map will occupy. Example: with two phone rows present, the new row
        // and its children all get ID 2.
        multiFieldLayout.setId(SetIDonView(View_type)); // Set the ID on view
        mainEmailLayout.addView(multiFieldLayout);
        mainEmailLayout.setTag(R.id.checkTag, "1");
        multiFieldLayout.setTag(R.id.checkTag, "2");

        // Only the first row ("+" button) attaches the container to mainLayout and records it in
        // view; later rows are added into the already attached container.
        if (clearBtn) {
            view.add(mainEmailLayout);
            mainLayout.addView(mainEmailLayout);
        }
        // HashMap to store the value
        final HashMap<String, Object> list = new HashMap<>();

        if (map_value != null && map_value.size() > 0) {
            for (Map.Entry<String, Object> tempMap : map_value.entrySet()) {
                list.put(tempMap.getKey(), tempMap.getValue());
            }
        }

        String edit_id = ID, email_status = status;
        // A non-empty map_value overrides the ID and status arguments, and a missing "id" or
        // "status" key becomes "".
        if (map_value.size() > 0) {
            edit_id = map_value.containsKey("id") ? String.valueOf(map_value.get("id")) : "";
            email_status = map_value.containsKey("status") ? String.valueOf(map_value.get("status")) : "";

        }
        final EditText multi_field_edt = multiFieldLayout.findViewById(R.id.edt);
        multi_field_edt.setTag(R.id.email_status, email_status);
        multi_field_edt.setTag(R.id.record_id, edit_id);
        multi_field_edt.setTextSize(17);
        multi_field_edt.setEnabled(EditableFlag);
        multi_field_edt.setId(SetIDonView(View_type));

        // change edittext platColor
        SetColorOnEdittextPlat(multi_field_edt);

        switch (View_type) {
            case "multi-phone":
                multi_field_edt.setInputType(InputType.TYPE_CLASS_PHONE);
                multi_field_edt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;
            case "multi-email":
                multi_field_edt.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                multi_field_edt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;
            case "multi-address":
                // Addresses are not typed: TYPE_NULL and non-focusable keep the keyboard away, and
                // the click listener opens the address picker instead.
                multi_field_edt.setInputType(InputType.TYPE_NULL);
                multi_field_edt.setFocusable(false);
                break;

        }

        //end

        if (!edittext_value.equals(""))
            multi_field_edt.setText(edittext_value);

        // The first row (ID 0) does not take focus; each row added afterwards does.
        if (SetIDonView(View_type) != 0)
            multi_field_edt.requestFocus();

        final RadioButton select_rb = multiFieldLayout.findViewById(R.id.primary_radio_btn);
        select_rb.setScaleX((float) 0.8);
        select_rb.setScaleY((float) 0.8);
        select_rb.setEnabled(EditableFlag);
        select_rb.setId(SetIDonView(View_type)); // Set the ID on view

        final ProgressBar progressbar = multiFieldLayout.findViewById(io.intercom.android.R.id.progress_bar);

        final IconicsTextView add_remove_field = multiFieldLayout.findViewById(R.id.add_remove_view);
        add_remove_field.setTag(R.id.view, "ADD_Remove_view");
        add_remove_field.setId(SetIDonView(View_type)); // Set the ID on view
        add_remove_field.setEnabled(EditableFlag);

        final IconicsTextView pop_menu = multiFieldLayout.findViewById(R.id.pop_menu);
        MultiFieldSingletonUI.Companion.applyTagOnView(pop_menu, email_status, R.id.email_status);
        pop_menu.setTag(R.id.view, "POP_MENU");
        pop_menu.setId(SetIDonView(View_type)); // Set the ID on view
        pop_menu.setEnabled(EditableFlag);
        final PopupMenu menu = new PopupMenu(getActivity(), pop_menu);

        // Only emails with a verify time get the grey plate and stored verify data; all others
        // record an empty Email_Status.
        if (View_type.equals("multi-email") && !email_verify_time.isEmpty()) { // make the Edittext Color gray
            list.put("Email_Status", email_status);
            MultiFieldSingletonUI.Companion.edittextPlatColorChange(getActivity(), multi_field_edt, ColorStateList.valueOf(Color.GRAY));
            if (multi_field_edt != null)
                multi_field_edt.setTag(R.id.email_status_verify_time, email_verify_time);
            multi_field_edt.setTag(R.id.email_status_verify_time, email_verify_time);
            InitializeArrayOfMap(View_type, MultiFieldSingletonUI.Companion.setEmailVerifyViewData(multi_field_edt, multi_field_edt.getId(), email_status, GetArrayListBasedOnViewType(View_type), pop_menu));
        } else {
            list.put("Email_Status", "");
        }
        // The "+" row starts as primary (tag 1, checked); rows added later start non-primary with
        // a close button. The email menu starts hidden in both cases.
        if (clearBtn) { // including "+" sign
            add_remove_field.setText(R.string.cmd_plus);
            add_remove_field.setTextColor(ContextCompat.getColor(getActivity(), Utils.getAttr(getActivity(), "colorPrimary")));
            add_remove_field.setTag(R.id.record_id, "add");
            select_rb.setChecked(true);
            select_rb.setTag(R.id.primary, 1);
            if (View_type.equals("multi-email")) {
                pop_menu.setTag(R.id.primary, "1");
                pop_menu.setVisibility(View.GONE);
            } else
                pop_menu.setVisibility(View.VISIBLE);


        } else { // Excluding "+" sign
            add_remove_field.setText(R.string.cmd_close);
            add_remove_field.setTextColor(ContextCompat.getColor(getActivity(), Utils.getAttr(getActivity(), "colorPrimary")));
            add_remove_field.setTag(R.id.record_id, "remove");
            select_rb.setChecked(false);
            select_rb.setTag(R.id.primary, 0);
            if (View_type.equals("multi-email")) {
                pop_menu.setVisibility(View.GONE);
                pop_menu.setTag(R.id.primary, "0");
            } else
                pop_menu.setVisibility(View.VISIBLE);

        }

        multi_field_edt.setOnClickListener(vm -> {
            multi_field_edt.requestFocus();
            multi_field_edt.setFocusable(true);
            if (View_type.equals("multi-address")) {
                Intent intent = new Intent(getActivity(), MultiSelectedAddress.class);
                intent.putExtra("FieldArray", MultiFieldSingletonUI.Companion.addressFieldMap());
                intent.putExtra("addressOfmap", MultiFieldSingletonUI.Companion.getAddressOfMapForMultiSelect(multi_field_edt.getId(), GetArrayListBasedOnViewType(View_type)));
                intent.putExtra("viewID", multi_field_edt.getId());
                intent.putExtra("Type", Type);
                // Request code 786 marks the result as coming from the address picker, which
                // receives this row's ID as viewID.
                startActivityForResult(intent, 786);

            }
        });

        multi_field_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // Typed text is copied into the row map only when phone masking is on; errors are
                // printed and do not stop the edit.
                if (Utils.CheckIfMasking(getActivity(), "MASK_PHONE_NUMBER")) {
                    Utils.UpdateMapValueBasedOnEdittext(finalhashMapField, multi_field_edt.getId(), View_type, s, start, getActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing an email hides its status menu.
                if (View_type.equals("multi-email") && s.length() == 0)
                    pop_menu.setVisibility(View.GONE);

                // Runs after every change, so a masked value appearing in the field locks it.
                EdittextEnableForMasking(multi_field_edt, View_type);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        });

        multi_field_edt.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                // Looks up the row map by view ID, which relies on the ID being equal to the row's
                // index in the list.
                final HashMap<String, Object> get = finalhashMapField.get(v.getId());
                String from1 = String.valueOf(get.get("from")), value1 = multi_field_edt.getText().toString().trim();

                // New, imported and address rows check the text as typed. Rows loaded from a
                // record check the stored email_address or phone_number instead of the text on
                // screen.
                if (from1.contains("CREATE_RECORD") || from1.contains("IMPORT_RECORD") || View_type.equals("multi-address")) {

                } else
                    switch (View_type) {
                        case "multi-email":
                            value1 = get.containsKey("email_address") ? String.valueOf(get.get("email_address")) : "";
                            break;
                        case "multi-phone":
                            value1 = get.containsKey("phone_number") ? String.valueOf(get.get("phone_number")) : "";
                            break;
                        default:
                            value1 = multi_field_edt.getText().toString().trim();
                            break;
                    }
                if (View_type.equals("multi-email")) {
                    // A valid email clears the error and starts verification. An empty value shows
                    // no error.
                    if (Patterns.EMAIL_ADDRESS.matcher(value1).matches()) {
                        multi_field_edt.setError(null);
                        MultiFieldSingletonUI.Companion.emailVerification(getActivity(), multi_field_edt, GetArrayListBasedOnViewType(View_type), progressbar, pop_menu, value1);
                    } else {
                        if (!value1.isEmpty())
                            multi_field_edt.setError(getString(R.string.valid_data));
                    }
                }
            }
        });

        add_remove_field.setOnClickListener(viewModel -> {
            if (add_remove_field.isEnabled()) {
                // A new row is added only when checkAllEdittextEmptyOrNot reports false. The new
                // row is built with clearBtn false, so it gets a close button.
                if (add_remove_field.getTag(R.id.record_id).equals("add")) {
                    if (!MultiFieldSingletonUI.Companion.checkAllEdittextEmptyOrNot(getActivity(), GetArrayListBasedOnViewType(View_type), View_type)) {
                        InceDecreCountMultiSelect(View_type, GetArrayListBasedOnViewType(View_type));
                        createMultipleEdittextField(HeaderTitle, View_type, EditableFlag, false, mainEmailLayout, GetArrayListBasedOnViewType(View_type), new HashMap<>(), "", "", new HashMap<>(), "", "", "CREATE_RECORD", new HashMap<>(), mainLayout, view);
                    }
                } else {
                    /**After removing the particular view remove particular id from ArrayList **/
                    MultiFieldSingletonUI.Companion.updateArrayListAfterRemove(GetArrayListBasedOnViewType(View_type), add_remove_field.getId());

                    // check whether Mandatory phone is exists or not
                    MultiFieldSingletonUI.Companion.checkPrimaryExistsOrNot(GetArrayListBasedOnViewType(View_type), add_remove_field.getId());
                    // Stores the updated list back; this also resets the shared flags to false.
                    InitializeArrayOfMap(View_type, GetArrayListBasedOnViewType(View_type));
                    MultiFieldSingletonUI.Companion.multiField_getValue_from_array(View_type, mainEmailLayout, GetArrayListBasedOnViewType(View_type), pop_menu);
                }
            }
        });

        menu.setOnMenuItemClickListener(item -> {
            pop_menu.setTag(R.id.email_status, item.getTitle());
            // The title is matched literally, so it must match the text of the item put in the
            // menu by get_Only_email_pop_menuList.
            if (item.getTitle().equals("Click to Force Valid"))
                InitializeArrayOfMap("multi-email", MultiFieldSingletonUI.Companion.setEmailVerifyViewData(multi_field_edt, multi_field_edt.getId(), "forcevalid", GetArrayListBasedOnViewType(View_type), pop_menu));

            return true;
        });

        pop_menu.setOnClickListener(v -> {
            // for email pop menu
            if (pop_menu.getTag(R.id.view_type).equals("multi-email")) {
                String EmailStatus = pop_menu.getTag(R.id.email_status).toString();
                MultiFieldSingletonUI.Companion.get_Only_email_pop_menuList(getActivity(), multiFieldLayout.getId(), pop_menu, menu, EmailStatus);
                menu.show();
                HashMap<String, Boolean> valueFlag = MultiFieldSingletonUI.Companion.hashMapFlagValue(multiFieldLayout.getId(), finalhashMapField);

                // The row's current flags are loaded into the shared fields before the chosen item
                // changes them.
                primaryFlag = valueFlag.get("primary");
                for (Map.Entry<String, Boolean> ms : valueFlag.entrySet()) {
                    switch (ms.getKey()) {
                        case "primary":
                            primaryFlag = ms.getValue();
                            MultiFieldSingletonUI.Companion.checkPreviousPrimaryFlag(GetArrayListBasedOnViewType(View_type));
                            break;
                        case "invalid":
                            InValidFlag = ms.getValue();
                            break;
                        case "unsubscribed":
                            UnsubscribeFlag = ms.getValue();
                            break;
                    }
                }

                HashMap<String, Boolean> hashMap = new HashMap<>();
                hashMap.put("primary", primaryFlag);

                // Only the primary flag is passed as the change; the row's stored flags are passed
                // separately.
                InitializeArrayOfMap(multiFieldLayout.getTag(R.id.view_type).toString(), MultiFieldSingletonUI.Companion.multiFieldHashmapValueUpdate(list, GetArrayListBasedOnViewType(View_type), multi_field_edt, multiFieldLayout, hashMap, MultiFieldSingletonUI.Companion.hashMapFlagValue(multiFieldLayout.getId(), finalhashMapField)));
                MultiFieldSingletonUI.Companion.multiField_getValue_from_array(View_type, mainEmailLayout, GetArrayListBasedOnViewType(View_type), pop_menu);
            } else {
                // The list is rebuilt for each click so the dialog reflects the row's current
                // state.
                items = new ArrayList<>();
                String viewtype = v.getTag(R.id.view_type).toString();
                MultiFieldSingletonUI.Companion.get_Phone_Address_pop_menuList(multiFieldLayout.getId(), GetArrayListBasedOnViewType(View_type), items, viewtype);
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setItems(items.toArray(new String[0]), (dialog, item) -> {
                            final String Select_item = items.get(item);
                            pop_menu.setTag(R.id.email_status, Select_item);

                            HashMap<String, Boolean> valueFlag = MultiFieldSingletonUI.Companion.hashMapFlagValue(multiFieldLayout.getId(), finalhashMapField);
                            primaryFlag = valueFlag.get("primary");
                            // Item text is compared ignoring case. Valid and Subscribed clear the
                            // invalid and unsubscribed flags that their opposites set.
                            if ("primary".equalsIgnoreCase(Select_item)) {
                                MultiFieldSingletonUI.Companion.checkPreviousPrimaryFlag(GetArrayListBasedOnViewType(View_type));
                                primaryFlag = true;
                            } else if ("invalid".equalsIgnoreCase(Select_item)) {
                                InValidFlag = true;
                            } else if ("unsubscribed".equalsIgnoreCase(Select_item)) {
                                UnsubscribeFlag = true;
                            } else if ("Valid".equalsIgnoreCase(Select_item)) {
                                InValidFlag = false;
                            } else if ("Subscribed".equalsIgnoreCase(Select_item)) {
                                UnsubscribeFlag = false;
                            }

                            HashMap<String, Boolean> hashMap = new HashMap<>();
                            hashMap.put("primary", primaryFlag);
                            hashMap.put("invalid", InValidFlag);
                            hashMap.put("unsubscribed", UnsubscribeFlag);
                            // Boolean.valueOf is true only for the text "true" in any case, so any
                            // other item stores false here.
                            hashMap.put("status", Boolean.valueOf(Select_item));
                            InitializeArrayOfMap(multiFieldLayout.getTag(R.id.view_type).toString(), MultiFieldSingletonUI.Companion.multiFieldHashmapValueUpdate(list, GetArrayListBasedOnViewType(View_type), multi_field_edt, multiFieldLayout, hashMap, MultiFieldSingletonUI.Companion.hashMapFlagValue(multiFieldLayout.getId(), finalhashMapField)));
                            MultiFieldSingletonUI.Companion.multiField_getValue_from_array(View_type, mainEmailLayout, GetArrayListBasedOnViewType(View_type), pop_menu);

                        }).setNegativeButton("Cancel", (dialog, i) -> dialog.dismiss()).create().show();
            }
        });


        // for primary radiobutton
        select_rb.setOnClickListener(v -> {
            // The tag is stored as an Integer, so it is compared through toString(). A click
            // toggles between 1 (checked) and 0.
            if (select_rb.getTag(R.id.primary).toString().equals("1")) {
                select_rb.setTag(R.id.primary, 0);
                select_rb.setChecked(false);
                primaryFlag = false;
            } else {
                select_rb.setTag(R.id.primary, 1);
                select_rb.setChecked(true);
                primaryFlag = true;
            }
            // Runs after the toggle and before this row's primary flag is written.
            MultiFieldSingletonUI.Companion.checkPreviousPrimaryFlag(GetArrayListBasedOnViewType(View_type));

            final HashMap<String, Boolean> set_value = new HashMap<>();
            set_value.put("primary", primaryFlag);

            InitializeArrayOfMap(multiFieldLayout.getTag(R.id.view_type).toString(), MultiFieldSingletonUI.Companion.multiFieldHashmapValueUpdate(list, GetArrayListBasedOnViewType(View_type), multi_field_edt, multiFieldLayout, set_value, MultiFieldSingletonUI.Companion.hashMapFlagValue(multiFieldLayout.getId(), finalhashMapField)));
            MultiFieldSingletonUI.Companion.multiField_getValue_from_array(View_type, mainEmailLayout, GetArrayListBasedOnViewType(View_type), pop_menu);

        });

        if (value == null)
            value = new HashMap<>();


        // With no flags supplied, a row is primary only while GeneralCountMultiField is 0.
        // Supplied flags keep their values, and missing keys default to false.
        if (value.size() == 0) {
            value.put("primary", GeneralCountMultiField == 0);
            value.put("invalid", InValidFlag);
            value.put("unsubscribed", UnsubscribeFlag);
        } else {
            if (!value.containsKey("primary"))
                value.put("primary", false);
            if (!value.containsKey("invalid"))
                value.put("invalid", false);
            if (!value.containsKey("unsubscribed"))
                value.put("unsubscribed", false);
        }


        // "Deleted" starts at 0, and "Index" holds the row ID that the lookups by view ID depend
        // on.
        list.put("Value", value);
        list.put("EditText", multi_field_edt);
        list.put("Index", multiFieldLayout.getId());
        list.put("type", View_type);
        list.put("Deleted",  0);
        list.put("from", from);

        // Converting Relation Ship Id
        if (map_value != null && map_value.size() > 0) {
            // relation_id is only recorded for rows built from an existing map, with "" when the
            // key is absent.
            list.put("relation_id", map_value.containsKey("relation_id") ? String.valueOf(map_value.get("relation_id")) : "");
        }
        if (View_type.equals("multi-address")) //set addressOfmap
            list.put("addressOfmap", addressOfmap);
        list.put("edit_id",edit_id);

        // Inserting at the row ID, which equals the list size, appends the map at the end.
        GetArrayListBasedOnViewType(View_type).add(multiFieldLayout.getId(), list);
        MultiFieldSingletonUI.Companion.multiField_getValue_from_array(View_type, mainEmailLayout, GetArrayListBasedOnViewType(View_type), pop_menu);

        // Locks the field at once if the initial value is masked.
        EdittextEnableForMasking(multi_field_edt, View_type);

        InitializeArrayOfMap(View_type, finalhashMapField);
    }

    /**
     * Returns the number of rows of the given type, or 0 for an unknown type. It is used as the ID
     * for a new row and its child views.
     */
    private int SetIDonView(String viewType) {
        int count = 0;
        if ("multi-phone".equals(viewType)) {
            count = ArrayhashMapPhone.size();
        } else if ("multi-address".equals(viewType)) {
            count = ArrayhashMapAddress.size();
        } else if ("multi-email".equals(viewType)) {
            count = ArrayhashMapEmail.size();
        }
        return count;
    }

    /**
     * An unknown type gets a new empty list each call, so anything added to it is not kept.
     */
    private ArrayList<HashMap<String, Object>> GetArrayListBasedOnViewType(String view_Type) {
        switch (view_Type){
            case "multi-email":
                return ArrayhashMapEmail;
            case "multi-phone":
                return ArrayhashMapPhone;
            case "multi-address":
                return ArrayhashMapAddress;
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Stores the list as the current list for its type. Every call also resets primary, invalid
     * and unsubscribed to false, so any flag value needed afterwards must be read again from the
     * row map.
     */
    private void InitializeArrayOfMap(String viewType, ArrayList<HashMap<String, Object>> arrayList) {
        UnsubscribeFlag = InValidFlag = primaryFlag = false;

        if ("multi-phone".equals(viewType)) {
            ArrayhashMapPhone = arrayList;
        } else if ("multi-address".equals(viewType)) {
            ArrayhashMapAddress = arrayList;
        } else if ("multi-email".equals(viewType)) {
            ArrayhashMapEmail = arrayList;
        }

    }

    /**
     * Applies the same add and remove handling as the add/remove click listener, with the row's
     * views passed in directly.
     */
    public void _lambda$createMultipleEdittextField$26$BasicDetailsFragment(IconicsTextView add_remove_field, String View_type, String HeaderTitle, boolean EditableFlag, LinearLayout mainEmailLayout,
                                                                            LinearLayout mainLayout, List view, IconicsTextView pop_menu, View viewModel) {
        if (add_remove_field.isEnabled()) {
            if (add_remove_field.getTag(R.id.record_id).equals("add")) {
                if (!MultiFieldSingletonUI.Companion.checkAllEdittextEmptyOrNot(getActivity(), GetArrayListBasedOnViewType(View_type), View_type)) {
                    InceDecreCountMultiSelect(View_type, GetArrayListBasedOnViewType(View_type));
                    createMultipleEdittextField(HeaderTitle, View_type, EditableFlag, false, mainEmailLayout, GetArrayListBasedOnViewType(View_type), new HashMap<>(), "", "", new HashMap<>(), "", "", "CREATE_RECORD", new HashMap<>(), mainLayout, view);
                }
            } else {

                /**After removing the particular view remove particular id from ArrayList **/
                MultiFieldSingletonUI.Companion.updateArrayListAfterRemove(GetArrayListBasedOnViewType(View_type), add_remove_field.getId());
                // check whether Mandatory phone is exists or not
                MultiFieldSingletonUI.Companion.checkPrimaryExistsOrNot(GetArrayListBasedOnViewType(View_type), add_remove_field.getId());

                InitializeArrayOfMap(View_type, GetArrayListBasedOnViewType(View_type));

                MultiFieldSingletonUI.Companion.multiField_getValue_from_array(View_type, mainEmailLayout, GetArrayListBasedOnViewType(View_type), pop_menu);

            }

        }
    }

    /**
     * A field is disabled when masking for its type is on and the text contains "*"; nothing here
     * enables it again.
     */
    private void EdittextEnableForMasking(EditText multi_field_edt, String View_type) {
        if (View_type.equals("multi-phone")) {
            if (Utils.CheckIfMasking(getActivity(), "MASK_PHONE_NUMBER") && multi_field_edt.getText().toString().contains("*"))
                multi_field_edt.setEnabled(false);
        } else if (View_type.equals("multi-email")) {
            if (Utils.CheckIfMasking(getActivity(), "MASK_EMAIL_ADDRESS") && multi_field_edt.getText().toString().contains("*"))
                multi_field_edt.setEnabled(false);
        }
    }


}
