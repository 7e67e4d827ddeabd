package com.valneza.enjaycrm.activity.others;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MultiFieldSingletonUI;
import com.valneza.enjaycrm.util.Utils;
import com.mikepenz.iconics.view.IconicsTextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that builds repeatable email, phone and address rows. Each row's state is kept as a map
 * in the list for its type, so the view tree and the lists must be changed together.
 */
public class CheckOutActivity extends AppCompatActivity {

    private ArrayList<HashMap<String, Object>> ArrayhashMapEmail;
    private ArrayList<HashMap<String, Object>> ArrayhashMapPhone;
    private ArrayList<HashMap<String, Object>> ArrayhashMapAddress;
    private HashMap<String, String> addressHashMap;
    private LinearLayout layout1;
    private final List<View> allViews = new ArrayList<>();
    private HashMap<String, Double> map;
    private int GeneralCountMultiField;
    private boolean primaryFlag, InValidFlag, UnsubscribeFlag;
    private String Module_name;

    /**
     * Builds one row and registers its state map. The first row is built with isadd true and gets
     * the plus button. Rows added later get the close button. improtMuliField_map must be
     * non-null, because its size is read without a check below.
     */
    private void createMultipleEdittextField(String headerName, final String viewType, final boolean value, boolean isadd,
                                             final LinearLayout mLayout, final ArrayList<HashMap<String, Object>> fieldList, HashMap<String, Boolean> valueMap,
                                             String editTextName, String editText_id_from_api, HashMap<String, String> baseAddressMap, String readStatus,
                                             String reason, String from, HashMap<String, Object> improtMuliField_map) {

        LinearLayout mView = MultiFieldSingletonUI.Companion.createMultiFieldFieldUI(this, Module_name, headerName, mLayout);

        mView.setId(SetIDonView(viewType));

        mLayout.addView(mView);
        // The container and each row carry different checkTag values so the two kinds of view can
        // be told apart.
        mLayout.setTag(R.id.checkTag, "1");
        mView.setTag(R.id.checkTag, "2");

        // Only the first row attaches mLayout to layout1. Later rows pass false, because adding a
        // view that already has a parent throws IllegalStateException.
        if (isadd) {
            allViews.add(mLayout);
            layout1.addView(mLayout);
        }

        // Imported entries are copied in first, so any extra keys travel with the row. The keys
        // set at the end of this method overwrite imported ones with the same name.
        HashMap<String, Object> hashMap = new HashMap<>();
        if (improtMuliField_map != null && improtMuliField_map.size() > 0) {
            for (Map.Entry<String, Object> item : improtMuliField_map.entrySet()) {
                hashMap.put(item.getKey(), item.getValue());
            }
        }
        String editText_id_init = editText_id_from_api;
        String readStatus_init = readStatus;

        // When a non-empty imported map is given, its id and status replace the API arguments. A
        // key missing from it gives an empty string; the argument is not kept.
        if (improtMuliField_map.size() > 0) {
            if (improtMuliField_map.containsKey("id")) {
                editText_id_init = String.valueOf(improtMuliField_map.get("id"));
            } else {
                editText_id_init = "";
            }

            if (improtMuliField_map.containsKey("status")) {
                readStatus_init = String.valueOf(improtMuliField_map.get("status"));
            } else {
                readStatus_init = "";
            }
        }

        addressHashMap = new HashMap<>();
        final EditText mEdt = mView.findViewById(R.id.edt);

        mEdt.setTag(R.id.email_status, readStatus_init);
        mEdt.setTag(R.id.record_id, editText_id_init);

        final EditText finalMEdt1 = mEdt;
        mEdt.setTextSize(17);

        mEdt.setEnabled(value);

        // Listeners below look rows up by getId() of the row, edit text, plus view or menu view.
        // Each id must match this row's index in the list.
        mEdt.setId(SetIDonView(viewType));

        SetColorOnEdittextPlat(mEdt);

        switch (viewType) {
            case "multi-email":
                mEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                mEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;

            case "multi-phone":
                mEdt.setInputType(InputType.TYPE_CLASS_PHONE);
                mEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;

            case "multi-address":
                // Address text is never typed. With TYPE_NULL and no focus, a tap goes to the
                // click listener, which opens the picker.
                mEdt.setInputType(InputType.TYPE_NULL);
                mEdt.setFocusable(false);
                break;
        }

        if (!editTextName.equals("")) {
            mEdt.setText(editTextName);
        }

        if (SetIDonView(viewType) != 0) {
            mEdt.requestFocus();
        }

        final RadioButton mRadioButton = mView.findViewById(R.id.primary_radio_btn);
        mRadioButton.setScaleX(0.8f);
        mRadioButton.setScaleY(0.8f);
        mRadioButton.setEnabled(value);
        mRadioButton.setId(SetIDonView(viewType));

        final ProgressBar progressBar = mView.findViewById(R.id.progress_bar);

        final IconicsTextView plus_text_view = mView.findViewById(R.id.add_remove_view);
        plus_text_view.setTag(R.id.view, "ADD_Remove_view");
        plus_text_view.setId(SetIDonView(viewType));
        plus_text_view.setEnabled(value);

        final IconicsTextView pop_menu_text_view = mView.findViewById(R.id.pop_menu);
        MultiFieldSingletonUI.Companion.applyTagOnView(pop_menu_text_view, readStatus_init, R.id.email_status);
        pop_menu_text_view.setTag(R.id.view, "POP_MENU");
        pop_menu_text_view.setId(SetIDonView(viewType));
        pop_menu_text_view.setEnabled(value);

        PopupMenu popupMenu = new PopupMenu(this, pop_menu_text_view);

        // Only emails that arrive with a verification reason start grey and have their
        // verification state recorded.
        if (viewType.equals("multi-email") && !reason.isEmpty()) {
            hashMap.put("Email_Status", readStatus_init);
            MultiFieldSingletonUI.Companion.edittextPlatColorChange(this, mEdt, ColorStateList.valueOf(Color.GRAY));
            if (mEdt != null)
                finalMEdt1.setTag(R.id.email_status_verify_time, reason);
            mEdt.setTag(R.id.email_status_verify_time, reason);
            InitializeArrayOfMap("multi-email", MultiFieldSingletonUI.Companion.setEmailVerifyViewData(mEdt, mEdt.getId(), readStatus_init, GetArrayListBasedOnViewType(viewType), pop_menu_text_view));
        } else {
            hashMap.put("Email_Status", "");
        }

        // A row built with isadd starts as primary. Rows added later start non-primary. The
        // primary tag is an Integer 1 or 0 here and is compared as text later.
        if (isadd) {
            plus_text_view.setText(R.string.cmd_plus);
            plus_text_view.setTextColor(ContextCompat.getColor(CheckOutActivity.this, Utils.getAttr(this, "colorPrimary")));
            plus_text_view.setTag(R.id.record_id, "add");
            mRadioButton.setChecked(true);
            mRadioButton.setTag(R.id.primary, 1);
            if (viewType.equals("multi-email")) {
                pop_menu_text_view.setTag(R.id.primary, "1");
                pop_menu_text_view.setVisibility(View.GONE);
            } else {
                pop_menu_text_view.setVisibility(View.VISIBLE);
            }
        } else {
            plus_text_view.setText(R.string.cmd_close);
            plus_text_view.setTextColor(ContextCompat.getColor(CheckOutActivity.this, Utils.getAttr(this, "colorPrimary")));
            plus_text_view.setTag(R.id.record_id, "remove");
            mRadioButton.setChecked(false);
            mRadioButton.setTag(R.id.primary, 0);

            if (viewType.equals("multi-email")) {
                pop_menu_text_view.setVisibility(View.GONE);
                pop_menu_text_view.setTag(R.id.primary, "0");
            } else {
                pop_menu_text_view.setVisibility(View.VISIBLE);
            }
        }

        final EditText finalMEdt = mEdt;
        mEdt.setOnClickListener(v -> {
            finalMEdt.requestFocus();
            finalMEdt.setFocusable(true);
            if (viewType.equals("multi-address")) {
                Intent intent = new Intent(CheckOutActivity.this, MultiSelectedAddress.class);
                intent.putExtra("FieldArray", MultiFieldSingletonUI.Companion.addressFieldMap());
                intent.putExtra("addressOfmap",
                        MultiFieldSingletonUI.Companion.getAddressOfMapForMultiSelect(finalMEdt.getId(), GetArrayListBasedOnViewType(viewType)));
                intent.putExtra("viewID", finalMEdt.getId());
                intent.putExtra("Type", "CREATE_RECORD");
                // 786 is the request code the picker result arrives under. viewID tells which row
                // the result belongs to.
                startActivityForResult(intent, 786);
            }
        });

        final EditText finalMEdt5 = mEdt;
        finalMEdt5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The map is updated on every keystroke only when phone masking is on. Any
                    // failure is printed and ignored, so typing never crashes.
                    if (Utils.CheckIfMasking(CheckOutActivity.this, "MASK_PHONE_NUMBER")) {
                        Utils.UpdateMapValueBasedOnEdittext(fieldList, mEdt.getId(), viewType, s, start, CheckOutActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (viewType.equals("multi-email") && s.length() == 0) {
                    pop_menu_text_view.setVisibility(View.GONE);
                }
                // Re-checked after every edit. Once the text holds '*' under masking, the field
                // becomes read-only.
                EdittextEnableForMasking(mEdt, viewType);
            }
        });

        final EditText finalMEdt3 = mEdt;
        mEdt.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                HashMap<String, Object> mMap = fieldList.get(v.getId());
                String from_class = String.valueOf(mMap.get("from"));

                String text = finalMEdt3.getText().toString().trim();

                // Created rows, imported rows and all address rows check the displayed text. Other
                // rows check the stored email_address or phone_number instead. A missing key gives
                // an empty string.
                if (from_class.contains("CREATE_RECORD") || from_class.contains("IMPORT_RECORD") || viewType.equals("multi-address")) {
                    text = text;
                } else {
                    switch (viewType) {
                        case "multi-email":
                            if (mMap.containsKey("email_address")) {
                                text = String.valueOf(mMap.get("email_address"));
                            } else {
                                text = "";
                            }
                            break;

                        case "multi-phone":
                            if (mMap.containsKey("phone_number")) {
                                text = String.valueOf(mMap.get("phone_number"));
                            } else {
                                text = "";
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (viewType.equals("multi-email")) {
                    if (Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                        finalMEdt3.setError(null);
                        MultiFieldSingletonUI.Companion.emailVerification(CheckOutActivity.this, finalMEdt3, GetArrayListBasedOnViewType(viewType), progressBar, pop_menu_text_view, text);
                    } else {
                        // Empty text sets no error and starts no verification.
                        if (!text.isEmpty())
                            finalMEdt3.setError(getString(R.string.valid_data));
                    }
                }
            }
        });

        plus_text_view.setOnClickListener(v -> {
            if (plus_text_view.isEnabled()) {
                if (plus_text_view.getTag(R.id.record_id).equals("add")) {
                    // A new row is added only when this check returns false. The count is changed
                    // before the row is built, because the primary default below reads it.
                    final boolean emtyFlag = MultiFieldSingletonUI.Companion.checkAllEdittextEmptyOrNot(CheckOutActivity.this, GetArrayListBasedOnViewType(viewType), viewType);

                    if (!emtyFlag) {
                        InceDecreCountMultiSelect(viewType, GetArrayListBasedOnViewType(viewType));
                        createMultipleEdittextField(headerName, viewType, value, false, mLayout, GetArrayListBasedOnViewType(viewType), new HashMap<>(), "", "", new HashMap<>(), "", "", "CREATE_RECORD", new HashMap<>());
                    }
                } else {
                    // Order matters: the row is dropped from the list, primary is re-checked, the
                    // list is republished, and then the views are redrawn from it.
                    MultiFieldSingletonUI.Companion.updateArrayListAfterRemove(GetArrayListBasedOnViewType(viewType), plus_text_view.getId());
                    MultiFieldSingletonUI.Companion.checkPrimaryExistsOrNot(GetArrayListBasedOnViewType(viewType), plus_text_view.getId());
                    InitializeArrayOfMap(viewType, GetArrayListBasedOnViewType(viewType));
                    MultiFieldSingletonUI.Companion.multiField_getValue_from_array(viewType, mLayout, GetArrayListBasedOnViewType(viewType), pop_menu_text_view);
                }
            }
        });

        popupMenu.setOnMenuItemClickListener(item -> {
            pop_menu_text_view.setTag(R.id.email_status, item.getTitle());
            // Matched against the literal title, so the menu text must read exactly this for
            // force-valid to apply.
            if (item.getTitle().equals("Click to Force Valid")) {
                InitializeArrayOfMap("multi-email", MultiFieldSingletonUI.Companion.setEmailVerifyViewData(finalMEdt5, finalMEdt5.getId(), "forcevalid", GetArrayListBasedOnViewType(viewType), pop_menu_text_view));
            }
            return true;
        });

        pop_menu_text_view.setOnClickListener(v -> {
            // Emails use the popup menu. Phones and addresses use a dialog built from the row's
            // current state.
            if (pop_menu_text_view.getTag(R.id.view_type).equals("multi-email")) {
                String status = pop_menu_text_view.getTag(R.id.email_status).toString();
                MultiFieldSingletonUI.Companion.get_Only_email_pop_menuList(CheckOutActivity.this, mView.getId(), pop_menu_text_view, popupMenu, status);
                popupMenu.show();

                HashMap<String, Boolean> map1 = MultiFieldSingletonUI.Companion.hashMapFlagValue(mView.getId(), fieldList);
                primaryFlag = map1.get("primary");

                for (Object o : map1.entrySet()) {
                    Map.Entry mapElement = (Map.Entry) o;
                    switch ((String) mapElement.getKey()) {
                        case "primary":
                            primaryFlag = (Boolean) mapElement.getValue();
                            MultiFieldSingletonUI.Companion.checkPreviousPrimaryFlag(GetArrayListBasedOnViewType(viewType));
                            break;

                        case "invalid":
                            InValidFlag = (Boolean) mapElement.getValue();
                            break;

                        case "unsubscribed":
                            UnsubscribeFlag = (Boolean) mapElement.getValue();
                            break;
                    }
                }

                HashMap<String, Boolean> update_map = new HashMap<>();
                update_map.put("primary", primaryFlag);
                InitializeArrayOfMap(mView.getTag(R.id.view_type).toString(),
                        MultiFieldSingletonUI.Companion.multiFieldHashmapValueUpdate(hashMap, GetArrayListBasedOnViewType(viewType), finalMEdt3, mView, update_map,
                                MultiFieldSingletonUI.Companion.hashMapFlagValue(mView.getId(), fieldList)));
                MultiFieldSingletonUI.Companion.multiField_getValue_from_array(viewType, mLayout, GetArrayListBasedOnViewType(viewType), pop_menu_text_view);

            } else {
                ArrayList<String> pop_items = new ArrayList<>();
                MultiFieldSingletonUI.Companion.get_Phone_Address_pop_menuList(mView.getId(), GetArrayListBasedOnViewType(viewType), pop_items, v.getTag(R.id.view_type).toString());

                new AlertDialog.Builder(CheckOutActivity.this)
                        .setCancelable(false)
                        .setItems(pop_items.toArray(new String[pop_items.size()]), (dialog, which) -> {
                            String status = pop_items.get(which);
                            pop_menu_text_view.setTag(R.id.email_status, status);
                            HashMap<String, Boolean> map1 = MultiFieldSingletonUI.Companion.hashMapFlagValue(mView.getId(), fieldList);
                            primaryFlag = map1.get("primary");

                            // InValidFlag and UnsubscribeFlag are activity fields. An item that
                            // does not touch them carries forward the last value set by any row.
                            if ("primary".equalsIgnoreCase(status)) {
                                MultiFieldSingletonUI.Companion.checkPreviousPrimaryFlag(GetArrayListBasedOnViewType(viewType));
                                primaryFlag = true;
                            } else if ("invalid".equalsIgnoreCase(status)) {
                                InValidFlag = true;
                            } else if ("unsubscribed".equalsIgnoreCase(status)) {
                                UnsubscribeFlag = true;
                            } else if ("Valid".equalsIgnoreCase(status)) {
                                InValidFlag = false;
                            } else if ("Subscribed".equalsIgnoreCase(status)) {
                                UnsubscribeFlag = false;
                            }

                            HashMap<String, Boolean> update_map = new HashMap<>();
                            update_map.put("primary", primaryFlag);
                            update_map.put("invalid", InValidFlag);
                            update_map.put("unsubscribed", UnsubscribeFlag);
                            // Boolean.valueOf is true only for the text "true" in any letter case.
                            // Any other item title, such as "Primary", stores false.
                            update_map.put("status", Boolean.valueOf(status));

                            InitializeArrayOfMap(mView.getTag(R.id.view_type).toString(),
                                    MultiFieldSingletonUI.Companion.multiFieldHashmapValueUpdate(hashMap, GetArrayListBasedOnViewType(viewType), finalMEdt3, mView, update_map,
                                            MultiFieldSingletonUI.Companion.hashMapFlagValue(mView.getId(), fieldList)));
                            MultiFieldSingletonUI.Companion.multiField_getValue_from_array(viewType, mLayout, GetArrayListBasedOnViewType(viewType), pop_menu_text_view);
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .create()
                        .show();
            }
        });

        // State is tracked in the primary tag rather than isChecked(), because clicking a checked
        // RadioButton leaves it checked.
        mRadioButton.setOnClickListener(v -> {
            if (mRadioButton.getTag(R.id.primary).toString().equals("1")) {
                mRadioButton.setTag(R.id.primary, 0);
                mRadioButton.setChecked(false);
                primaryFlag = false;
            } else {
                mRadioButton.setTag(R.id.primary, 1);
                mRadioButton.setChecked(true);
                primaryFlag = true;
            }

            // Called before this row's new primary flag is written into the list.
            MultiFieldSingletonUI.Companion.checkPreviousPrimaryFlag(GetArrayListBasedOnViewType(viewType));
            HashMap<String, Boolean> update_map = new HashMap<>();
            update_map.put("primary", primaryFlag);
            InitializeArrayOfMap(mView.getTag(R.id.view_type).toString(),
                    MultiFieldSingletonUI.Companion.multiFieldHashmapValueUpdate(hashMap, GetArrayListBasedOnViewType(viewType), finalMEdt3, mView, update_map,
                            MultiFieldSingletonUI.Companion.hashMapFlagValue(mView.getId(), fieldList)));
            MultiFieldSingletonUI.Companion.multiField_getValue_from_array(viewType, mLayout, GetArrayListBasedOnViewType(viewType), pop_menu_text_view);
        });

        // With no flags given, the row is primary only when the count is 0. Invalid and
        // unsubscribed copy the current activity fields. With a partial map, the missing flags
        // default to false.
        if (valueMap == null) {
            valueMap = new HashMap<>();
        }
        if (valueMap.size() == 0) {
            valueMap.put("primary", GeneralCountMultiField == 0);
            valueMap.put("invalid", InValidFlag);
            valueMap.put("unsubscribed", UnsubscribeFlag);
        } else {
            if (!valueMap.containsKey("primary")) {
                valueMap.put("primary", false);
            }
            if (!valueMap.containsKey("invalid")) {
                valueMap.put("invalid", false);
            }
            if (!valueMap.containsKey("unsubscribed")) {
                valueMap.put("unsubscribed", false);
            }
        }

        hashMap.put("Value", valueMap);
        hashMap.put("EditText", finalMEdt3);
        hashMap.put("Index", mView.getId());
        hashMap.put("type", viewType);
        // New rows start with Deleted set to 0.
        hashMap.put("Deleted", 0);
        hashMap.put("from", from);

        // relation_id is stored only for rows built from a non-empty imported map.
        if (improtMuliField_map != null && improtMuliField_map.size() > 0) {
            String relation_id_init;
            if (improtMuliField_map.containsKey("relation_id")) {
                relation_id_init = String.valueOf(improtMuliField_map.get("relation_id"));
            } else {
                relation_id_init = "";
            }
            hashMap.put("relation_id", relation_id_init);
        }

        if (viewType.equals("multi-address")) {
            hashMap.put("addressOfmap", baseAddressMap);
        }

        hashMap.put("edit_id", editText_id_init);
        // List.add(index, ...) shifts later rows up and throws IndexOutOfBoundsException if the id
        // is greater than the list size. Ids must therefore stay within 0..size.
        GetArrayListBasedOnViewType(viewType).add(mView.getId(), hashMap);
        MultiFieldSingletonUI.Companion.multiField_getValue_from_array(viewType, mLayout, GetArrayListBasedOnViewType(viewType), pop_menu_text_view);
        // Applies the masking lock to prefilled text, which the text watcher does not see.
        EdittextEnableForMasking(mEdt, viewType);
        InitializeArrayOfMap(viewType, fieldList);
    }

    /**
     * Only ever disables a field, never re-enables one. Masking is judged by a '*' anywhere in the
     * text.
     */
    private void EdittextEnableForMasking(EditText editText, String viewType) {
        if (viewType.equals("multi-phone")) {
            if (Utils.CheckIfMasking(this, "MASK_PHONE_NUMBER") && editText.getText().toString().contains("*")) {
                editText.setEnabled(false);
            }
        } else if (viewType.equals("multi-email")) {
            if (Utils.CheckIfMasking(this, "MASK_EMAIL_ADDRESS") && editText.getText().toString().contains("*")) {
                editText.setEnabled(false);
            }
        }
    }

    private ArrayList<HashMap<String, Object>> GetArrayListBasedOnViewType(String viewType) {
        switch (viewType) {
            case "multi-email":
                return ArrayhashMapEmail;

            case "multi-phone":
                return ArrayhashMapPhone;

            case "multi-address":
                return ArrayhashMapAddress;

            // An unknown type gets a fresh empty list on every call. Anything added to it is lost,
            // and adding at an index above 0 throws.
            default:
                return new ArrayList<>();
        }
    }
}
