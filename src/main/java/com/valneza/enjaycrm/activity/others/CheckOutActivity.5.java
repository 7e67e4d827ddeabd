package com.valneza.enjaycrm.activity.others;

import android.os.Handler;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MultiFieldSingletonUI;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.mikepenz.iconics.view.IconicsTextView;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity fragment that fills the multi-email, multi-phone and multi-address rows of a form from
 * edit data, one row per usable entry.
 */
public class CheckOutActivity extends AppCompatActivity {
    /**
     * Per type, the index in the edit list of the last extra row created. A delayed row is only
     * created when its index is above this value.
     */
    private int multi_fields_count_email = 0, multi_fields_count_phone = 0, multi_fields_count_address = 0;
    private String Module_name;
    /**
     * All delayed row creation below is posted here with the same 500 ms delay, so the callbacks
     * run in the order they were posted.
     */
    private final Handler handler;
    private HashMap<String, Double> map;

    private ArrayList<HashMap<String,Object>> ArrayhashMapEmail;
    private ArrayList<HashMap<String,Object>> ArrayhashMapAddress;
    private ArrayList<HashMap<String,Object>> ArrayhashMapPhone;

    /**
     * Source data for filling the rows. A null list leaves that field untouched; an empty list
     * clears the first row.
     */
    private ArrayList<HashMap<String,Object>> ArrayhashMapEmailEdit;
    private ArrayList<HashMap<String,Object>> ArrayhashMapAddressEdit;
    private ArrayList<HashMap<String,Object>> ArrayhashMapPhoneEdit;

    /**
     * First reset the field's state when it already holds more than one entry, then, if a layout
     * is given, fill its rows from the matching edit list. With a null tag only the reset runs.
     */
    private void Get_MultiField_Value_From_Detail_API(String viewtype, LinearLayout tag , ArrayList<HashMap<String,Object>> arrayHashMapEmail , ArrayList<HashMap<String,Object>> arrayHashMapPhone,
                                                      ArrayList<HashMap<String, Object>> arrayHashMapLocation, ArrayList<HashMap<String, String>> ArrayList_map_Value, String from ) {

        switch (viewtype) {
            case "multi-email":
                // Only lists with more than one entry are reset. Otherwise the counter keeps its
                // old value, and later rows whose index is not above it are skipped.
                if (ArrayhashMapEmail.size() > 1) {
                    // Resetting to 0 lets every entry from index 1 up pass the "i_ > count" check
                    // in the delayed callbacks again.
                    multi_fields_count_email = 0;
                    ArrayhashMapEmail = MultiFieldSingletonUI.Companion.checkPreviousData(ArrayhashMapEmail,Module_name,false);
                    MultiFieldSingletonUI.Companion.removePreviousView(tag, ArrayhashMapEmail, viewtype,false,Module_name);
                }
                break;

            case "multi-phone":
                if (ArrayhashMapPhone.size() > 1) {
                    multi_fields_count_phone = 0;
                    ArrayhashMapPhone = MultiFieldSingletonUI.Companion.checkPreviousData(ArrayhashMapPhone,Module_name,false);
                    MultiFieldSingletonUI.Companion.removePreviousView(tag, ArrayhashMapEmail, viewtype,false,Module_name);
                }
                break;

            case "multi-address":
                if (ArrayhashMapAddress.size() > 1) {
                    multi_fields_count_address = 0;
                    ArrayhashMapAddress = MultiFieldSingletonUI.Companion.checkPreviousData(ArrayhashMapAddress,Module_name,false);
                    MultiFieldSingletonUI.Companion.removePreviousView(tag, ArrayhashMapEmail, viewtype,false,Module_name);
                }
                break;
        }
        // The tag must carry both R.id.name and R.id.view_type tags. toString() on a missing tag
        // throws a NullPointerException.
        if (tag != null) {

            String _key = tag.getTag(R.id.name).toString();
            // the caller's view type is still used for masking
            final String _field_viewtype = viewtype;
            // From here the switch follows the layout's own view type, not the caller's argument.
            viewtype = tag.getTag(R.id.view_type).toString();
            // The first child must be the LinearLayout that holds the row's EditText, RadioButton
            // and the two icon views.
            LinearLayout ll_inflate_multi = (LinearLayout) tag.getChildAt(0);
            EditText et_multiField = (EditText) MultiFieldSingletonUI.Companion.getViewReturn(ll_inflate_multi, "Edittext");
            RadioButton rb_multi_Field = (RadioButton) MultiFieldSingletonUI.Companion.getViewReturn(ll_inflate_multi, "RadioButton");
            IconicsTextView pop_menu_multi_field =(IconicsTextView) MultiFieldSingletonUI.Companion.getViewReturn(ll_inflate_multi, "POP_MENU");
            IconicsTextView ADD_Remove_view =(IconicsTextView) MultiFieldSingletonUI.Companion.getViewReturn(ll_inflate_multi, "ADD_Remove_view");

            // This flag is what setEnabled receives for the text field and both icon views in
            // every branch below.
            boolean _readonly_status = GetFieldIsReadonlyOrNot(_key);
            /* Filling the multi-email, multi-phone or multi-address rows from the edit data */
            switch (viewtype) {

                case "multi-email":
                    if (ArrayhashMapEmailEdit != null) {
                        int _emailArraySize = ArrayhashMapEmailEdit.size();
                        if (_emailArraySize > 0) {
                            for (int i = 0; i < _emailArraySize; i++) {
                                final HashMap<String, Object> hashMapEmail =  ArrayhashMapEmailEdit.get(i);
                                String _email = "";
                                // String.valueOf turns a stored null into "null", which is why
                                // that text is rejected next along with the empty string.
                                if (hashMapEmail.containsKey("email_address"))
                                    _email = String.valueOf(hashMapEmail.get("email_address"));

                                String _email_id = "";
                                if (hashMapEmail.containsKey("id"))
                                    _email_id = String.valueOf(hashMapEmail.get("id"));

                                // Unusable entries are skipped, but i still advances. The counters
                                // therefore record edit-list indexes, not row counts; with valid
                                // entries 0 and 2 only, the counter ends at 2.
                                if (!_email.isEmpty() && !_email.equals("null")) {

                                    boolean _email_primary = false;
                                    if (hashMapEmail.containsKey("primary"))
                                        _email_primary = (Boolean) hashMapEmail.get("primary");

                                    String _email_at;
                                    if (hashMapEmail.containsKey("status"))
                                        _email_at = String.valueOf(hashMapEmail.get("status"));
                                    else
                                        _email_at = "notverified";

                                    // A stored null, false or empty status all become
                                    // "notverified". For example, status false yields
                                    // "notverified".
                                    if (_email_at == null || _email_at.equals("null") || _email_at.equals("false") || _email_at.isEmpty())
                                        _email_at = "notverified";

                                    String _email_verify_timestamp = "";
                                    if (hashMapEmail.containsKey("verified_at"))
                                        _email_verify_timestamp = String.valueOf(hashMapEmail.get("verified_at"));

                                    HashMap<String,Boolean> Map_of_flag = new HashMap<>();
                                    if (hashMapEmail.containsKey("invalid"))
                                        Map_of_flag.put("invalid",((Boolean) hashMapEmail.get("invalid")).booleanValue());
                                    else
                                        Map_of_flag.put("invalid",false);

                                    Map_of_flag.put("primary",_email_primary);

                                    if (hashMapEmail.containsKey("unsubscribed"))
                                        Map_of_flag.put("unsubscribed",((Boolean) hashMapEmail.get("unsubscribed")).booleanValue());
                                    else
                                        Map_of_flag.put("unsubscribed",false);


                                    // The raw value is read with the pattern yyyy-MM-dd HH:mm:ss
                                    // as UTC. The converted text goes on the view tag, while the
                                    // raw value is what createMultipleEdittextField receives.
                                    final String _email_verify_timestamp_ = Utility.getDateTime(CheckOutActivity.this,_email_verify_timestamp,"yyyy-MM-dd HH:mm:ss","CRM_DATETIME_FORMAT","UTC","LOGIN_TIMEZONE","");
                                    // Final copies are needed because the delayed lambdas can only
                                    // capture effectively final locals. Both _email and the loop
                                    // index i are reassigned.
                                    final String _email_ = _email;
                                    final String _email_verified_at_ = _email_verify_timestamp;
                                    final String _email_at_ = _email_at;
                                    final String _email_id_ = _email_id;
                                    final int i_ = i;
                                    final HashMap<String,Boolean> Map_of_flag_  = Map_of_flag;
                                    // Only a primary entry at index 0 is written into the existing
                                    // first row. A non-primary first entry, or a missing EditText,
                                    // gets a new row instead.
                                    if (i == 0) {
                                        if (_email_primary && et_multiField != null) {
                                            et_multiField.setText(_email);
                                            // The first-position state must be updated before
                                            // setText_EdiText_MultiField, which receives the
                                            // returned list.
                                            ArrayhashMapEmail = MultiFieldSingletonUI.Companion.updateFirstPositionOnArrayMap(viewtype, ArrayhashMapEmail, ArrayhashMapEmailEdit, Map_of_flag,new HashMap<>(),Module_name,_email_id,_email_at,hashMapEmail);

                                            et_multiField.setEnabled(_readonly_status);
                                            et_multiField.setTag(R.id.email_status_verify_time, _email_verify_timestamp_);
                                            MultiFieldSingletonUI.Companion.setText_EdiText_MultiField(CheckOutActivity.this,et_multiField,Utils.GetFlagForEditTextMultiField(viewtype,Map_of_flag_),viewtype,_email_at_,pop_menu_multi_field,rb_multi_Field,ArrayhashMapEmail);

                                            EdittextEnableForMasking(et_multiField,_field_viewtype);

                                            pop_menu_multi_field.setEnabled(_readonly_status);
                                            ADD_Remove_view.setEnabled(_readonly_status);

                                        } else {

                                            final String finalViewtype = viewtype;
                                            // The row is created 500 ms later on the handler,
                                            // after this method has returned. The counter records
                                            // index 0 so that later entries pass the check.
                                            this.handler.postDelayed(() -> {
                                                InceDecreCountMultiSelect(finalViewtype, ArrayhashMapEmail);
                                                createMultipleEdittextField(_key, finalViewtype, _readonly_status, false, tag, ArrayhashMapEmail, Map_of_flag_,
                                                        _email_, _email_id_, new HashMap<>(),_email_at_,_email_verified_at_,Module_name,hashMapEmail);
                                                multi_fields_count_email = i_;
                                            }, 500);
                                        }
                                    } else {

                                        final String finalViewtype = viewtype;
                                        this.handler.postDelayed(() -> {

                                            // Rows are created in posting order, so the counter
                                            // only rises. The check stops an entry from being
                                            // added again when its index is not above the last one
                                            // created.
                                            if (i_ != multi_fields_count_email && i_ > multi_fields_count_email) {
                                                InceDecreCountMultiSelect(finalViewtype, ArrayhashMapEmail);
                                                createMultipleEdittextField(_key, finalViewtype, _readonly_status, false, tag, ArrayhashMapEmail, Map_of_flag_,
                                                        _email_, _email_id_, new HashMap<>(), _email_at_, _email_verified_at_,Module_name,hashMapEmail);
                                                multi_fields_count_email = i_;
                                            }
                                        }, 500);
                                    }
                                }
                            }
                        } else {

                            // An empty edit list clears the first row and marks entry 0 of
                            // ArrayhashMapEmail as a new record. That list must hold at least one
                            // entry, or get(0) throws.
                            if (et_multiField != null) {
                                et_multiField.setText("");
                                et_multiField.setTag(R.id.record_id, "");
                                et_multiField.setEnabled(_readonly_status);
                                pop_menu_multi_field.setEnabled(_readonly_status);
                                ADD_Remove_view.setEnabled(_readonly_status);

                                HashMap<String, Object> hashMapEmail = (HashMap<String, Object>) ArrayhashMapEmail.get(0);
                                String record_id = "CREATE_RECORD";
                                hashMapEmail.put("from",record_id);
                                ArrayhashMapEmail.set(0,hashMapEmail);
                            }
                        }
                    }
                        break;
                case "multi-phone":
                    // Same flow as the email branch, except that phones carry no status or
                    // verification time, so empty strings are passed in their place.
                    if (ArrayhashMapPhoneEdit != null) {
                        int _phoneArraySize = ArrayhashMapPhoneEdit.size();
                        if (_phoneArraySize > 0) {
                            for (int i = 0; i < _phoneArraySize; i++) {

                                final HashMap<String, Object> hashMapPhone = (HashMap<String, Object>) ArrayhashMapPhoneEdit.get(i);
                                String _primary_phone;
                                if (hashMapPhone.containsKey("phone_number")) {
                                    _primary_phone = String.valueOf(hashMapPhone.get("phone_number"));
                                } else {
                                    _primary_phone = "";
                                }

                                String _id_phone = "";
                                if (hashMapPhone.containsKey("id"))
                                    _id_phone = String.valueOf(hashMapPhone.get("id"));

                                // A stored null phone number reaches here as "null" through
                                // String.valueOf and is skipped like an empty one.
                                if (!_primary_phone.isEmpty() && !_primary_phone.equals("null")) {

                                    boolean primary = false;

                                    if (hashMapPhone.containsKey("primary"))
                                        primary = (Boolean) hashMapPhone.get("primary");

                                    HashMap<String,Boolean> Map_of_flag = new HashMap<>();
                                    if (hashMapPhone.containsKey("invalid"))
                                        Map_of_flag.put("invalid",((Boolean) hashMapPhone.get("invalid")).booleanValue());
                                    else
                                        Map_of_flag.put("invalid",false);

                                    Map_of_flag.put("primary",primary);

                                    if (hashMapPhone.containsKey("unsubscribed"))
                                        Map_of_flag.put("unsubscribed",((Boolean) hashMapPhone.get("unsubscribed")).booleanValue());
                                    else
                                        Map_of_flag.put("unsubscribed",false);


                                    final boolean primary_boolean = primary;
                                    final String id_phone = _id_phone;
                                    final String primary_phone = _primary_phone;
                                    final HashMap<String, Boolean> Map_of_flag_1 = Map_of_flag;
                                    final int i_ = i;
                                    final HashMap<String,Boolean> Map_of_flag_  = Map_of_flag;
                                    if (i == 0) {
                                        // Only a primary phone at index 0 fills the existing row.
                                        // Otherwise every entry, including index 0, becomes a
                                        // delayed new row.
                                        if (primary_boolean && et_multiField != null) {

                                            et_multiField.setText(primary_phone);
                                            ArrayhashMapPhone = MultiFieldSingletonUI.Companion.updateFirstPositionOnArrayMap(viewtype, ArrayhashMapPhone, ArrayhashMapPhoneEdit, Map_of_flag,new HashMap<>(),Module_name,id_phone,"",hashMapPhone);

                                            et_multiField.setEnabled(_readonly_status);
                                            MultiFieldSingletonUI.Companion.setText_EdiText_MultiField(CheckOutActivity.this,et_multiField,Utils.GetFlagForEditTextMultiField(viewtype,Map_of_flag_),viewtype,"",pop_menu_multi_field,rb_multi_Field,ArrayhashMapPhone);

                                            EdittextEnableForMasking(et_multiField,_field_viewtype);

                                            pop_menu_multi_field.setEnabled(_readonly_status);
                                            ADD_Remove_view.setEnabled(_readonly_status);


                                        } else {

                                            final String finalViewtype1 = viewtype;
                                            this.handler.postDelayed(() -> {
                                                InceDecreCountMultiSelect(finalViewtype1, ArrayhashMapPhone);
                                                createMultipleEdittextField(_key, finalViewtype1, _readonly_status, false, tag, ArrayhashMapPhone, Map_of_flag_1, primary_phone, id_phone, new HashMap<>(), "", "",Module_name,hashMapPhone);
                                                multi_fields_count_phone = i_;
                                            }, 500);
                                        }
                                    } else {

                                        final String finalViewtype1 = viewtype;
                                        this.handler.postDelayed(() -> {
                                            // Entries at or below the last created index are
                                            // skipped, so rows already created are not repeated.
                                            if (i_ != multi_fields_count_phone && i_ > multi_fields_count_phone) {
                                                InceDecreCountMultiSelect(finalViewtype1, ArrayhashMapPhone);
                                                createMultipleEdittextField(_key, finalViewtype1, _readonly_status, false, tag, ArrayhashMapPhone, Map_of_flag_1, primary_phone, id_phone, new HashMap<>(), "", "",Module_name,hashMapPhone);
                                                multi_fields_count_phone = i_;
                                            }
                                        }, 500);
                                    }
                                }
                            }
                        } else {

                            // An empty edit list clears the first row and marks ArrayhashMapPhone
                            // entry 0 as a new record. That list must not be empty.
                            if (et_multiField != null) {
                                et_multiField.setText("");
                                et_multiField.setTag(R.id.record_id, "");
                                et_multiField.setEnabled(_readonly_status);
                                pop_menu_multi_field.setEnabled(_readonly_status);
                                ADD_Remove_view.setEnabled(_readonly_status);

                                HashMap<String, Object> hashMap = (HashMap<String, Object>) ArrayhashMapPhone.get(0);
                                String record_id = "CREATE_RECORD";
                                hashMap.put("from",record_id);
                                ArrayhashMapPhone.set(0,hashMap);

                            }
                        }
                    }
                        break;
                case "multi-address":
                    // Same flow again. The row text comes from Utils.GetAddress_Combo instead of a
                    // single key, and the detail map carries the address parts.
                    if (ArrayhashMapAddressEdit != null) {
                        int _addressArraySize = ArrayhashMapAddressEdit.size();
                        if (_addressArraySize > 0) {

                            for (int i = 0; i < _addressArraySize; i++) {
                                final HashMap<String, Object> hashMap = (HashMap<String, Object>) ArrayhashMapAddressEdit.get(i);

                                String _address_type_value = Utils.GetAddress_Combo(this,ArrayhashMapAddressEdit,i,"type");
                                String _id_address = "";
                                if (hashMap.containsKey("id"))
                                    _id_address = String.valueOf(hashMap.get("id"));

                                final String _address = _address_type_value;
                                // An empty or "null" address text skips the entry. Its index is
                                // still consumed, as in the other branches.
                                if (_address.equals("") || _address.equals("null")) {
                                } else {

                                    boolean PrimaryAddress = false;
                                    if (hashMap.containsKey("primary"))
                                        PrimaryAddress = (Boolean) hashMap.get("primary");

                                    HashMap<String,String> hashMapDetail1 = new HashMap<>();
                                    HashMap<String,Boolean> flagForMulti = new HashMap<>();

                                    if (hashMap.containsKey("invalid"))
                                        flagForMulti.put("invalid",((Boolean) hashMap.get("invalid")).booleanValue());
                                    else
                                        flagForMulti.put("invalid",false);
                                    flagForMulti.put("primary",PrimaryAddress);

                                    // A missing key gives "", but a present null value becomes the
                                    // text "null" through String.valueOf.
                                    hashMapDetail1.put("type",hashMap.containsKey("type") ? String.valueOf(hashMap.get("type")) : "");
                                    hashMapDetail1.put("street",hashMap.containsKey("street") ? String.valueOf(hashMap.get("street")) : "");
                                    hashMapDetail1.put("country",hashMap.containsKey("country") ? String.valueOf(hashMap.get("country")): "");
                                    hashMapDetail1.put("state",hashMap.containsKey("state") ? String.valueOf(hashMap.get("state")) : "");
                                    hashMapDetail1.put("city",hashMap.containsKey("city") ? String.valueOf(hashMap.get("city")) : "");
                                    hashMapDetail1.put("area",hashMap.containsKey("area") ? String.valueOf(hashMap.get("area")) : "");
                                    hashMapDetail1.put("postal_code",hashMap.containsKey("postal_code") ? String.valueOf(hashMap.get("postal_code")): "");


                                    final String id_address = _id_address;
                                    final String Address = _address;
                                    final boolean primary_address = PrimaryAddress;
                                    final HashMap<String, String> hashMapDetail = hashMapDetail1;
                                    final HashMap<String,Boolean> Map_of_flag_  = flagForMulti;
                                    final int i_ = i;
                                    if (i == 0) {
                                        if (primary_address && et_multiField != null) {

                                            et_multiField.setText(Address);
                                            ArrayhashMapAddress = MultiFieldSingletonUI.Companion.updateFirstPositionOnArrayMap(viewtype, ArrayhashMapAddress, ArrayhashMapAddressEdit, Map_of_flag_,hashMapDetail,Module_name,id_address,"",hashMap);
                                            // Only the address branch runs InitializeArrayOfMap
                                            // after updating the first position. It runs before
                                            // the list is handed to setText_EdiText_MultiField.
                                            InitializeArrayOfMap(viewtype, ArrayhashMapAddress);
                                            et_multiField.setEnabled(_readonly_status);
                                            MultiFieldSingletonUI.Companion.setText_EdiText_MultiField(CheckOutActivity.this,et_multiField,Utils.GetFlagForEditTextMultiField(viewtype,Map_of_flag_),viewtype,"",pop_menu_multi_field,rb_multi_Field,ArrayhashMapAddress);

                                            EdittextEnableForMasking(et_multiField,_field_viewtype);

                                            pop_menu_multi_field.setEnabled(_readonly_status);
                                            ADD_Remove_view.setEnabled(_readonly_status);
                                        } else {

                                            final String finalViewtype2 = viewtype;
                                            this.handler.postDelayed(() -> {
                                                InceDecreCountMultiSelect(finalViewtype2, ArrayhashMapAddress);

                                                createMultipleEdittextField(_key, finalViewtype2, _readonly_status, false, tag, ArrayhashMapAddress, Map_of_flag_, Address, id_address, hashMapDetail,"","",Module_name,hashMap);
                                                multi_fields_count_address = i_;
                                            }, 500);
                                        }
                                    } else {

                                        final String finalViewtype2 = viewtype;
                                        this.handler.postDelayed(() -> {
                                            // Same guard as email and phone: an entry is only
                                            // created when its index is above the last created
                                            // address index.
                                            if (i_ != multi_fields_count_address && i_ > multi_fields_count_address) {
                                                InceDecreCountMultiSelect(finalViewtype2, ArrayhashMapAddress);
                                                createMultipleEdittextField(_key, finalViewtype2, _readonly_status, false, tag, ArrayhashMapAddress, Map_of_flag_, Address, id_address, hashMapDetail,"","",Module_name,hashMap);
                                                multi_fields_count_address = i_;
                                            }
                                        }, 500);
                                    }
                                }
                            }
                        } else {
                            // An empty edit list clears the first row and marks
                            // ArrayhashMapAddress entry 0 as a new record. get(0) throws if that
                            // list is empty.
                            if (et_multiField != null) {
                                et_multiField.setText("");

                                et_multiField.setEnabled(_readonly_status);
                                et_multiField.setTag(R.id.record_id, "");
                                pop_menu_multi_field.setEnabled(_readonly_status);
                                ADD_Remove_view.setEnabled(_readonly_status);

                                HashMap<String, Object> hashMap = (HashMap<String, Object>) ArrayhashMapAddress.get(0);
                                String record_id = "CREATE_RECORD";
                                hashMap.put("from",record_id);
                                ArrayhashMapAddress.set(0,hashMap);
                            }

                        }
                    }
                        break;
            }
        }
    }
    private ArrayList<String> AppendDefaultTeamWithResponseTeam(String key, String teamList)
    {
        // A null team list is passed on as an empty string, so GetDefaultTeamList never receives
        // null from here.
        return Utils.GetDefaultTeamList(this,teamList == null ? "" : teamList);
    }

}
