package com.valneza.enjaycrm.quotation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import androidx.fragment.app.Fragment;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.CustomSearchableSpinner;
import com.valneza.enjaycrm.singleton.MultiFieldSingletonUI;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.mikepenz.iconics.view.IconicsTextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

public class BasicDetailsFragment extends Fragment {


    /**
     * Per-type row state lists, where index 0 belongs to the first row already in the layout.
     */
    private ArrayList<HashMap<String, Object>> ArrayhashMapEmail;
    private ArrayList<HashMap<String, Object>> ArrayhashMapPhone;
    private ArrayList<HashMap<String, Object>> ArrayhashMapAddress;

    private int PhoneCount;
    private int AddressCount;
    private int EmailCount;
    /**
     * The highest entry index that has been given a row so far, for each type. The delayed
     * callbacks compare against it.
     */
    private int multi_fields_count_phone;
    private int multi_fields_count_email;
    private int multi_fields_count_address;
    private int GeneralCountMultiField;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
     * delayed row creation runs on that thread.
     */
    private final Handler handler = new Handler();


    /**
     * Fills one multi-value group (phone, email or address) from detail data. The first entry goes
     * straight into the existing first row only when it is primary. Every other kept entry gets a
     * new row built 500 ms later through the handler, so rows appear after this method returns.
     */
    private void Get_MultiField_Value_From_Detail_API(String screen_name, LinearLayout rl_fields, ArrayList<HashMap<String, Object>> EmailData, ArrayList<HashMap<String, Object>> phoneData, ArrayList<HashMap<String, Object>> addressData, ArrayList<HashMap<String, Object>> CustomData, boolean pass_complete_data_for_add_btn_to_other_part, ArrayList<LinkedHashMap> arrayList_field_dependency, String modified_date_time, List<View> ArrayList_SpinnerActualViewObject_species) {

        // reset rows added earlier for this multi field
        switch (screen_name) {
            case "multi-phone":
                // The reset runs only when the list holds more than one entry, which means extra
                // rows were added earlier. A list of one is left as it is. Setting the counter to
                // 0 lets the delayed callbacks below add rows again from index 1 upward.
                if (ArrayhashMapPhone.size() > 1) {
                    multi_fields_count_phone = 0;
                    ArrayhashMapPhone = MultiFieldSingletonUI.Companion.checkPreviousData(ArrayhashMapPhone, "Quotation", false);
                    MultiFieldSingletonUI.Companion.removePreviousView(rl_fields, ArrayhashMapEmail, screen_name, false,"Quotation");
                }
                break;
            case "multi-email":
                if (ArrayhashMapEmail.size() > 1) {
                    multi_fields_count_email = 0;
                    ArrayhashMapEmail = MultiFieldSingletonUI.Companion.checkPreviousData(ArrayhashMapEmail, "Quotation", false);
                    MultiFieldSingletonUI.Companion.removePreviousView(rl_fields, ArrayhashMapEmail, screen_name, false,"Quotation");
                }
                break;
            case "multi-address":
                if (ArrayhashMapAddress.size() > 1) {
                    multi_fields_count_address = 0;
                    ArrayhashMapAddress = MultiFieldSingletonUI.Companion.checkPreviousData(ArrayhashMapAddress, "Quotation", false);
                    MultiFieldSingletonUI.Companion.removePreviousView(rl_fields, ArrayhashMapEmail, screen_name, false,"Quotation");
                }
                break;
        }


        if (rl_fields != null) {
            // toString on a missing tag throws NullPointerException, so the container must carry
            // both the name and view_type tags.
            String value_tag = rl_fields.getTag(R.id.name).toString();
            String view_type = rl_fields.getTag(R.id.view_type).toString();


            // The first child is taken as the template row holding the edit text, radio button and
            // both icon views.
            LinearLayout singleton_view = (LinearLayout) rl_fields.getChildAt(0);


            EditText et_ViewObject = (EditText) MultiFieldSingletonUI.Companion.getViewReturn(singleton_view, "Edittext");
            RadioButton default_primary = (RadioButton) MultiFieldSingletonUI.Companion.getViewReturn(singleton_view, "RadioButton");
            IconicsTextView pop_menu = (IconicsTextView) MultiFieldSingletonUI.Companion.getViewReturn(singleton_view, "POP_MENU");
            IconicsTextView add_remove_view = (IconicsTextView) MultiFieldSingletonUI.Companion.getViewReturn(singleton_view, "ADD_Remove_view");
            boolean ReadOnly = GetFieldIsReadonlyOrNot(value_tag);


            switch (view_type) {
                case "multi-phone":

                    if (phoneData != null) {
                        int phoneLength = phoneData.size();

                        if (phoneLength > 0) {

                            for (int i = 0; i < phoneLength; i++) {

                                String edit_text = "";
                                String _id = "";
                                boolean primary = false;
                                boolean unsubscribed = false;
                                boolean invalid = false;

                                HashMap<String, Object> phoneValue = phoneData.get(i);


                                if (phoneValue.containsKey("phone_number")) {
                                    edit_text = String.valueOf(phoneValue.get("phone_number"));
                                }

                                if(phoneValue.containsKey("id")) {
                                    _id = String.valueOf(phoneValue.get("id"));
                                }


                                // String.valueOf turns a stored null into the text "null", so both
                                // an empty and a null number skip the entry. A skipped entry gets
                                // no row, no flags and no counter update.
                                if (!edit_text.isEmpty() && !edit_text.equals("null")) {

                                    if (phoneValue.containsKey("primary")) {
                                        // The cast unboxes the stored value. A null value throws
                                        // NullPointerException and a non-Boolean throws
                                        // ClassCastException. The same holds for "invalid" and
                                        // "unsubscribed" below.
                                        primary = (boolean) phoneValue.get("primary");
                                    }


                                    // The flags map always carries "invalid", "primary" and
                                    // "unsubscribed", each defaulting to false when the key is
                                    // absent.
                                    HashMap<String, Boolean> flags = new HashMap<String, Boolean>();

                                    if (phoneValue.containsKey("invalid")) {
                                        invalid = (boolean) phoneValue.get("invalid");
                                    }

                                    flags.put("invalid", invalid);
                                    flags.put("primary", primary);
                                    if (phoneValue.containsKey("unsubscribed")) {
                                        unsubscribed = (boolean) phoneValue.get("unsubscribed");

                                    }

                                    flags.put("unsubscribed", unsubscribed);

                                    // These are effectively final copies so the delayed lambdas
                                    // capture this iteration's values.
                                    final String finalEditText = edit_text;
                                    final String finalId = _id;
                                    final int finalI = i;

                                    // Only a primary first entry fills the existing row, and it
                                    // does so at once. A non-primary first entry gets a new row
                                    // instead and leaves the first row untouched.
                                    if (i == 0) {
                                        if (primary && et_ViewObject != null) {

                                            et_ViewObject.setText(edit_text);
                                            ArrayhashMapPhone = MultiFieldSingletonUI.Companion.updateFirstPositionOnArrayMap(view_type, ArrayhashMapPhone, phoneData, flags, new HashMap<>(), "Quotation", _id, "", phoneValue);
                                            et_ViewObject.setEnabled(ReadOnly);

                                            MultiFieldSingletonUI.Companion.setText_EdiText_MultiField(getActivity(), et_ViewObject, Utils.GetFlagForEditTextMultiField(view_type, flags), view_type, "", pop_menu, default_primary, ArrayhashMapPhone);
                                            EdittextEnableForMasking(et_ViewObject, screen_name);
                                            // pop_menu and add_remove_view are used without null
                                            // checks once the edit text is found, so the template
                                            // row must contain all of them.
                                            pop_menu.setEnabled(ReadOnly);
                                            add_remove_view.setEnabled(ReadOnly);
                                        } else {
                                            // Index 0 created this way sets the counter to 0, so
                                            // the callback for index 1 still passes its check.
                                            handler.postDelayed(() -> {
                                                InceDecreCountMultiSelect(view_type, ArrayhashMapPhone);
                                                createMultipleEdittextField(value_tag, view_type, ReadOnly, false, rl_fields, ArrayhashMapPhone, flags, finalEditText, finalId, new HashMap<>(), "", "", "Quotation", phoneValue, rl_fields, ArrayList_SpinnerActualViewObject_species);
                                                multi_fields_count_phone = finalI;
                                            }, 500);


                                        }
                                    } else {
                                        handler.postDelayed(() -> {
                                            // Every callback is posted with the same 500 ms delay,
                                            // so they run in posting order and the counter climbs
                                            // one index at a time. With three phone entries, the
                                            // counter goes 0, then 1 after row 1, then 2 after row
                                            // 2. A callback whose index is not above the counter
                                            // adds nothing, so a row is not added twice. Entries
                                            // skipped as empty leave a gap, but later indexes
                                            // still pass.
                                            if (finalI != multi_fields_count_phone && finalI > multi_fields_count_phone) {
                                                InceDecreCountMultiSelect(view_type, ArrayhashMapPhone);
                                                createMultipleEdittextField(value_tag, view_type, ReadOnly, false, rl_fields, ArrayhashMapPhone, flags, finalEditText, finalId, new HashMap<>(), "", "", "Quotation", phoneValue, rl_fields, ArrayList_SpinnerActualViewObject_species);
                                                multi_fields_count_phone = finalI;
                                            }
                                        }, 500);

                                    }
                                }

                            }

                        } else {
                            // An empty list clears the first row and its record id. It then marks
                            // the first map entry "CREATE_RECORD", so saving treats this row as
                            // new. get(0) needs the list to hold at least one entry.
                            if (et_ViewObject != null) {
                                et_ViewObject.setText("");
                                et_ViewObject.setTag(R.id.record_id, "");
                                et_ViewObject.setEnabled(ReadOnly);

                                pop_menu.setEnabled(ReadOnly);
                                add_remove_view.setEnabled(ReadOnly);

                                HashMap<String, Object> phoneArrayData = ArrayhashMapPhone.get(0);
                                phoneArrayData.put("from", "CREATE_RECORD");
                                ArrayhashMapPhone.set(0, phoneArrayData);

                            }

                        }
                    }
                    break;

                case "multi-email":

                    if (EmailData != null) {
                        int EmailDataLength = EmailData.size();

                        if (EmailDataLength > 0) {
                            for (int i = 0; i < EmailDataLength; i++) {


                                String edit_text = "";
                                String status = "";
                                String primaryStr = "";
                                String _id = "";
                                boolean primary = false;
                                boolean optOut = false;
                                boolean invalid = false;
                                HashMap<String, Object> emailValue = EmailData.get(i);


                                if (emailValue.containsKey("email_address")) {
                                    edit_text = String.valueOf(emailValue.get("email_address"));
                                }
                                if(emailValue.containsKey("id")) {
                                    _id = String.valueOf(emailValue.get("id"));
                                }


                                if (!edit_text.isEmpty() && !edit_text.equals("null")) {
                                    if (emailValue.containsKey("primary")) {
                                        primary = (boolean) emailValue.get("primary");
                                    }

                                    if (emailValue.containsKey("status")) {
                                        status = String.valueOf(emailValue.get("status"));
                                    }

                                    // String.valueOf never yields null. A missing, empty, "null"
                                    // or "false" status is therefore stored as "notverified".
                                    if (status == null || status.equals("null") || status.equals("false") || status.isEmpty()) {
                                        status = "notverified";
                                    }

                                    HashMap<String, Boolean> flags = new HashMap<String, Boolean>();

                                    if (emailValue.containsKey("invalid")) {
                                        invalid = (boolean) emailValue.get("invalid");
                                    }
                                    flags.put("invalid", invalid);
                                    flags.put("primary", primary);
                                    if (emailValue.containsKey("unsubscribed")) {
                                        optOut = (boolean) emailValue.get("unsubscribed");
                                    }
                                    flags.put("unsubscribed", optOut);





                                    if (emailValue.containsKey("verified_at")) {
                                        primaryStr = String.valueOf(emailValue.get("verified_at"));
                                    }

                                    // Converts verified_at from "yyyy-MM-dd HH:mm:ss" in UTC to
                                    // the CRM display format in the login timezone. When the key
                                    // is absent, the empty string is what gets converted.
                                    final String verify_time = Utility.getDateTime(getActivity(), primaryStr, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");

                                    final String finalEditText = edit_text;
                                    final String finalId = _id;
                                    final String finalStatus = status;
                                    // New rows receive the raw verified_at text. Only the primary
                                    // first row gets the converted time, stored as a tag.
                                    final String finalVerifiedAt = primaryStr;
                                    final int finalI = i;

                                    if (i == 0) {
                                        if (primary && et_ViewObject != null) {
                                            et_ViewObject.setText(edit_text);
                                            ArrayhashMapEmail = MultiFieldSingletonUI.Companion.updateFirstPositionOnArrayMap(view_type, ArrayhashMapEmail, EmailData, flags, new HashMap<>(), "Quotation", _id, status, emailValue);
                                            et_ViewObject.setEnabled(ReadOnly);
                                            et_ViewObject.setTag(R.id.email_status_verify_time, verify_time);
                                            MultiFieldSingletonUI.Companion.setText_EdiText_MultiField(getActivity(), et_ViewObject, Utils.GetFlagForEditTextMultiField(view_type, flags), view_type, status, pop_menu, default_primary, ArrayhashMapEmail);
                                            EdittextEnableForMasking(et_ViewObject, screen_name);
                                            pop_menu.setEnabled(ReadOnly);
                                            add_remove_view.setEnabled(ReadOnly);
                                        } else {
                                            handler.postDelayed(() -> {
                                                InceDecreCountMultiSelect(view_type, ArrayhashMapEmail);
                                                createMultipleEdittextField(value_tag, view_type, ReadOnly, false, rl_fields, ArrayhashMapEmail, flags, finalEditText, finalId, new HashMap<>(), finalStatus, finalVerifiedAt, "Quotation", emailValue, rl_fields, ArrayList_SpinnerActualViewObject_species);
                                                multi_fields_count_email = finalI;
                                            }, 500);
                                        }
                                    } else {
                                        handler.postDelayed(() -> {
                                            if (finalI != multi_fields_count_email && finalI > multi_fields_count_email) {
                                                InceDecreCountMultiSelect(view_type, ArrayhashMapEmail);
                                                createMultipleEdittextField(value_tag, view_type, ReadOnly, false, rl_fields, ArrayhashMapEmail, flags, finalEditText, finalId, new HashMap<>(), finalStatus, finalVerifiedAt, "Quotation", emailValue, rl_fields, ArrayList_SpinnerActualViewObject_species);
                                                multi_fields_count_email = finalI;
                                            }
                                        }, 500);

                                    }
                                }
                            }
                        } else {
                            if (et_ViewObject != null) {
                                et_ViewObject.setText("");
                                et_ViewObject.setTag(R.id.record_id, "");
                                et_ViewObject.setEnabled(ReadOnly);

                                pop_menu.setEnabled(ReadOnly);
                                add_remove_view.setEnabled(ReadOnly);

                                HashMap<String, Object> emailArrayData = ArrayhashMapEmail.get(0);
                                emailArrayData.put("from", "CREATE_RECORD");
                                ArrayhashMapEmail.set(0, emailArrayData);

                            }

                        }
                    }

                    break;
                case "multi-address":

                    if (addressData != null) {
                        int addressLength = addressData.size();


                        if (addressLength > 0) {

                            for (int i = 0; i < addressLength; i++) {
                                HashMap<String, Object> addressValue = addressData.get(i);      //whole object of address data
                                // Builds one display line from the address at index i. An empty or
                                // "null" result skips the entry.
                                String complete_address_value = Utils.GetAddress_Combo(getActivity(), addressData, i, "type");   //single line address
                                String _id = "";
                                if(addressValue.containsKey("id")) {
                                    _id = String.valueOf(addressValue.get("id"));
                                }
                                if (!complete_address_value.equals("") && !complete_address_value.equals("null")) {
                                    boolean primary = false;
                                    if (addressValue.containsKey("primary")) {
                                        primary = (boolean) addressValue.get("primary");
                                    }


                                    HashMap<String, Boolean> flags = new HashMap<String, Boolean>();
                                    boolean invalid = false;

                                    if (addressValue.containsKey("invalid")) {

                                        invalid = (boolean) addressValue.get("invalid");
                                    }
                                    flags.put("invalid", invalid);
                                    flags.put("primary", primary);

                                    // Each address part is kept separately so the row holds its
                                    // fields as well as the joined line. An absent key becomes "",
                                    // but a key whose value is null becomes "null".
                                    HashMap<String, String> removeKey = new HashMap<>(); //parts of the address

                                    String address_type = "";
                                    if (addressValue.containsKey("type")) {
                                        address_type = String.valueOf(addressValue.get("type"));
                                    }
                                    removeKey.put("type", address_type);

                                    String remove_address = "";
                                    if (addressValue.containsKey("street")) {
                                        remove_address = String.valueOf(addressValue.get("street"));
                                    }
                                    removeKey.put("street", remove_address);

                                    String remove_country = "";
                                    if (addressValue.containsKey("country")) {
                                        remove_country = String.valueOf(addressValue.get("country"));
                                    }
                                    removeKey.put("country", remove_country);

                                    String remove_state = "";
                                    if (addressValue.containsKey("state")) {
                                        remove_state = String.valueOf(addressValue.get("state"));
                                    }
                                    removeKey.put("state", remove_state);

                                    String remove_city = "";
                                    if (addressValue.containsKey("city")) {
                                        remove_city = String.valueOf(addressValue.get("city"));
                                    }
                                    removeKey.put("city", remove_city);

                                    String remove_area = "";
                                    if (addressValue.containsKey("area")) {
                                        remove_area = String.valueOf(addressValue.get("area"));
                                    }
                                    removeKey.put("area", remove_area);

                                    String remove_postalcode = "";
                                    if (addressValue.containsKey("postal_code")) {
                                        remove_postalcode = String.valueOf(addressValue.get("postal_code"));
                                    }
                                    removeKey.put("postal_code", remove_postalcode);

                                    final String finalId = _id;
                                    final int finalI = i;

                                    if (i == 0) {
                                        if (primary && et_ViewObject != null) {
                                            et_ViewObject.setText(complete_address_value); //first value goes into the existing edittext
                                            ArrayhashMapAddress = MultiFieldSingletonUI.Companion.updateFirstPositionOnArrayMap(view_type, ArrayhashMapAddress, addressData, flags, removeKey, "Quotation", _id, "", addressValue);
                                            // After the first position is updated, the address
                                            // list is rebuilt; the phone and email paths do not do
                                            // this here.
                                            InitializeArrayOfMap(view_type, ArrayhashMapAddress);

                                            et_ViewObject.setEnabled(ReadOnly);

                                            MultiFieldSingletonUI.Companion.setText_EdiText_MultiField(getActivity(), et_ViewObject, Utils.GetFlagForEditTextMultiField(view_type, flags), view_type, "", pop_menu, default_primary, ArrayhashMapAddress);
                                            EdittextEnableForMasking(et_ViewObject, screen_name);
                                            pop_menu.setEnabled(ReadOnly);
                                            add_remove_view.setEnabled(ReadOnly);
                                        } else {  // other values get their own views
                                            handler.postDelayed(() -> {
                                                InceDecreCountMultiSelect(view_type, ArrayhashMapAddress);
                                                createMultipleEdittextField(value_tag, view_type, ReadOnly, false, rl_fields, ArrayhashMapAddress, flags, complete_address_value, finalId, removeKey, "", "", "Quotation", addressValue, rl_fields, ArrayList_SpinnerActualViewObject_species);
                                                multi_fields_count_address = finalI;
                                            }, 500);
                                        }
                                    } else { // other values get their own views
                                        handler.postDelayed(() -> {
                                            if (finalI != multi_fields_count_address && finalI > multi_fields_count_address) {
                                                InceDecreCountMultiSelect(view_type, ArrayhashMapAddress);
                                                createMultipleEdittextField(value_tag, view_type, ReadOnly, false, rl_fields, ArrayhashMapAddress, flags, complete_address_value, finalId, removeKey, "", "", "Quotation", addressValue, rl_fields, ArrayList_SpinnerActualViewObject_species);
                                                multi_fields_count_address = finalI;

                                            }
                                        }, 500);

                                    }
                                }
                            }
                        } else {
                            if (et_ViewObject != null) {
                                et_ViewObject.setText("");
                                et_ViewObject.setEnabled(ReadOnly);
                                et_ViewObject.setTag(R.id.record_id, "");
                                pop_menu.setEnabled(ReadOnly);
                                add_remove_view.setEnabled(ReadOnly);

                                HashMap<String, Object> addressArrayData = ArrayhashMapAddress.get(0);
                                addressArrayData.put("from", "CREATE_RECORD");
                                ArrayhashMapAddress.set(0, addressArrayData);
                            }

                        }
                    }

                    break;
            }
        }


    }

    /**
     * The parameter holds a view type such as "multi-phone", not a view. The next id is one above
     * what SetIDonView returns. It is stored as the general count and as that type's count, then
     * the type's map list is rebuilt. An unknown type still updates GeneralCountMultiField and
     * rebuilds the list.
     */
    private void InceDecreCountMultiSelect(String et_ViewObject, ArrayList<HashMap<String, Object>> operationArray) {

        int countGeneral = SetIDonView(et_ViewObject);
        countGeneral = countGeneral + 1;
        GeneralCountMultiField = countGeneral;
        if ("multi-phone".equals(et_ViewObject)) {
            PhoneCount = GeneralCountMultiField;

        } else if ("multi-address".equals(et_ViewObject)) {
            AddressCount = GeneralCountMultiField;

        } else if ("multi-email".equals(et_ViewObject)) {
            EmailCount = GeneralCountMultiField;

        }

        InitializeArrayOfMap(et_ViewObject, operationArray);


    }


    /**
     * Comparison is exact and case-sensitive on each item's text. The loop does not stop at a
     * match, so the last match wins. No match leaves the current selection unchanged.
     */
    private void selectSpinnerValue(CustomSearchableSpinner spinner, String myString) {
        //loop through the spinner items
        for (int i = 0; i < spinner.getCount(); i++) {
            //select the item matching the given text
            if (spinner.getItemAtPosition(i).toString().equals(myString)) {
                spinner.setSelection(i);
            }
        }
    }

    /**
     * Asks for a link's display text and URL, then inserts the link into the rich editor.
     */
    private void OpenDialog(RichEditor mEditor) {
        LayoutInflater adbInflater = LayoutInflater.from(getActivity());
        View dialogLayout = adbInflater.inflate(R.layout.prompt, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setView(dialogLayout);
        final EditText et_Input_text = (EditText) dialogLayout.findViewById(R.id.et_display_name);
        final EditText et_editdialog = (EditText) dialogLayout.findViewById(R.id.et_link_name);

        et_editdialog.setVisibility(View.VISIBLE);
        et_Input_text.setVisibility(View.VISIBLE);

        adb.setCancelable(false).setTitle("Edit Link")
                .setPositiveButton("OK", (dialog, which) -> {
                    // An empty display text falls back to the URL itself.
                    if (et_Input_text.getText().length() == 0) {
                        et_Input_text.setText(et_editdialog.getText().toString());
                    }
                    if (mEditor != null) {
                        mEditor.insertLink(et_editdialog.getText().toString(), et_Input_text.getText().toString());
                    }
                });
        adb.setNegativeButton("Cancel", (dialog, which) -> {
            // Closes this dialog and also any dialog shown through AlertDialogCustom for the
            // activity.
            dialog.cancel();
            AlertDialogCustom.dismissDialog(getActivity());
        });

        AlertDialog ad = adb.create();
        // The dialog is shown only while the activity is not finishing.
        if (!getActivity().isFinishing()) {
            ad.show();
        }

        // OK stays disabled until the URL field holds a valid web address.
        ad.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false); //initially button is disabled

        //enable OK only for a valid URL
        et_editdialog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This is rechecked on every edit. matches() needs the whole text to fit
                // Patterns.WEB_URL, so trailing spaces or extra words keep OK disabled.
                ad.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(Patterns.WEB_URL.matcher(et_editdialog.getText()).matches());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }


}
