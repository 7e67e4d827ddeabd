package com.valneza.enjaycrm.quotation;

import android.app.Activity;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.CustomSearchableSpinner;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MultiFieldSingletonUI;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.textfield.TextInputLayout;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONArray;
import org.json.JSONException;

public class BasicDetailsFragment extends Fragment {
       
    /**
     * Static, so shared by every instance. For each field key it maps the spinner's displayed item
     * text to the value that is sent.
     */
    private static final HashMap<String, HashMap<String,String>> spinnerHashmap = new HashMap<>();

    /**
     * Field key to record id for relationships to be removed when a text-relationship checkbox is
     * off. Entries with an empty key or id are skipped.
     */
    private final HashMap<String,String> remove_relate_flex_field;

    /**
     * Section roots walked by GetQuotationData.
     */
    private final List<RelativeLayout> ExpandableViews;
    private boolean RichEmptyFlag;
    private boolean CommentEmptyFlag;
    /**
     * Entries hold "filename" plus either "base64_string" or "fileId".
     */
    private ArrayList<HashMap<String, String>> ArrayMapNoteAttachment;
    private LinkedHashMap<String, String> StringHashMap;
    private boolean IsValid;
    private final String Type;
    private ArrayList<Boolean> booleansDuplicate;
    private ArrayList<Boolean> booleansInvalid;
    private AwesomeValidation formValidation;
    private ArrayList<HashMap<String, Object>> ArrayhashMapEmail;
    private ArrayList<HashMap<String, Object>> ArrayhashMapPhone;
    private ArrayList<HashMap<String, Object>> ArrayhashMapAddress;
    private boolean create_duplicate;
    /**
     * Each child is a LinearLayout row whose child 1 is a TextInputLayout for one team.
     */
    private final LinearLayout linearTeamLayout;

    /**
     * Builds the quotation payload from the form views in section order and runs validation on the
     * way. The map is returned whether or not validation passed.
     */
    public Map<String, Object> GetQuotationData(Activity activity) {
        // Styling is set first, then errors left by an earlier call are cleared. A failure there
        // is only logged, so collection continues.
        setFormValidationStyle();
        if (formValidation != null) {
            try {
                formValidation.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Basic Details Data
        final LinkedHashMap<String, Object> QuotationBasicDetails;
        // One map is shared by every relate and text-relationship field in the form. Only the
        // first entry per field key is kept.
        final HashMap<String, HashMap<String, String>> relatedModulesMap = new HashMap<>();
        QuotationBasicDetails = new LinkedHashMap<>();
        // These are reset on every call, so they reflect only the sections read in this pass.
        booleansDuplicate = new ArrayList<>();
        booleansInvalid = new ArrayList<>();
        ArrayList<Boolean> isValidation = new ArrayList<>();
        // Accumulates across all team rows read below.
        String commaSeparatedTeamSetIds = "";

        // Only RelativeLayout sections are read. Each must hold CardView, then LinearLayout, whose
        // child 1 is the LinearLayout of fields; any other shape fails the casts.
        for (View v : this.ExpandableViews) {
            String ViewClassName = Utils.getClassName(v.getClass());
            if (ViewClassName.equalsIgnoreCase("RelativeLayout")) {
                CardView mCardView = (CardView) ((RelativeLayout) v).getChildAt(0);
                LinearLayout LLayout = (LinearLayout) mCardView.getChildAt(0);
                LinearLayout LLayoutExtended = (LinearLayout) LLayout.getChildAt(1);
                for (int z = 0; z < LLayoutExtended.getChildCount(); z++) {
                    View Vchild = LLayoutExtended.getChildAt(z);
                    String ViewName = Utils.getClassName(Vchild.getClass());
                    if (ViewName.equalsIgnoreCase("EditText")) {
                        EditText editText = (EditText) LLayoutExtended.getChildAt(z);
                        String key = editText.getTag(R.id.name).toString();
                        String value = editText.getText().toString();
                        // Hidden EditTexts are skipped, so their key is absent from the result.
                        if (editText.getVisibility() == View.VISIBLE) {
                            QuotationBasicDetails.put(key, value);
                        }
                    } else if (ViewName.equalsIgnoreCase("TextView")) {
                        TextView textView = (TextView) LLayoutExtended.getChildAt(z);
                        String key = textView.getTag(R.id.name).toString();
                        String viewTag = textView.getTag(R.id.view_type).toString();
                        // Label TextViews and multi-select display text are not sent. Any other
                        // TextView is sent whether or not it is visible.
                        if (!key.endsWith("_label") && !viewTag.equals("multi-select")) {
                            String value = textView.getText().toString();
                            QuotationBasicDetails.put(key, value);
                        }
                    } else if (ViewName.equalsIgnoreCase("CustomSearchableSpinner")) {
                        CustomSearchableSpinner searchableSpinner = (CustomSearchableSpinner) LLayoutExtended.getChildAt(z);
                        String key = searchableSpinner.getTag(R.id.name).toString();
                        // With no selection this is the text "null", and that is what gets looked
                        // up.
                        String value = String.valueOf(searchableSpinner.getSelectedItem());
                        if (searchableSpinner.getVisibility() == View.VISIBLE) {
                            HashMap<String, String> DataSpinner = spinnerHashmap.get(key);
                            // A visible spinner with no registered mapping is left out of the
                            // result altogether.
                            if (DataSpinner != null) {
                                QuotationBasicDetails.put(key, DataSpinner.get(value));
                                // Only enabled spinners are validated.
                                if (searchableSpinner.isEnabled()) {
                                    addFormValidation1(activity, searchableSpinner, key, DataSpinner.get(value));
                                }
                            }
                        } else {
                            QuotationBasicDetails.put(key, "");
                        }
                    } else if (ViewName.equalsIgnoreCase("CheckBox")) {
                        CheckBox checkBox = (CheckBox) LLayoutExtended.getChildAt(z);
                        String key = checkBox.getTag(R.id.name).toString();
                        // Checkboxes are always sent, as "1" or "0", and also go through the
                        // required check.
                        String value = checkBox.isChecked() ? "1" : "0";
                        QuotationBasicDetails.put(key, value);
                        CheckFieldIsRequiredOrNot(key, value, isValidation, checkBox);
                    } else if (ViewName.equalsIgnoreCase("TextInputLayout")) {
                        TextInputLayout textInputLayout = (TextInputLayout) LLayoutExtended.getChildAt(z);
                        // This throws if the TextInputLayout has no EditText.
                        String viewTag = ((EditText) Objects.requireNonNull(textInputLayout.getEditText())).getTag(R.id.view_type).toString();
                        String key = textInputLayout.getEditText().getTag(R.id.name).toString();
                        String value = FromHtml.saveText(textInputLayout.getEditText().getText().toString());
                        EditText obj = null;
                        switch (viewTag) {
                            case "flex-relate":
                            case "relate":
                                String TableName = textInputLayout.getEditText().getTag(R.id.table_name).toString();
                                String EditText_ID = textInputLayout.getEditText().getTag(R.id.record_id).toString();
                                String Relate_Module = textInputLayout.getEditText().getTag(R.id.relate_module).toString();
                                String relate = textInputLayout.getEditText().getTag(R.id.relate).toString();
                                EditText_ID = (EditText_ID == null) ? "" : EditText_ID;
                                relate = (relate == null) ? "" : relate;
                                // A flex-relate with both a record id and a module is sent as a
                                // nested map under the fixed key "flex_relate", so a later
                                // flex-relate field replaces an earlier one. The module name is
                                // re-read from the view returned for "Record", and that view is
                                // the one validated.
                                if (viewTag.equals("flex-relate") && !EditText_ID.equals("") && !Relate_Module.isEmpty()) {
                                    obj = (EditText) Utils.Flex_Field_edt_return(textInputLayout, "Record");
                                    LinkedHashMap<String, String> map_id_get_key_value = new LinkedHashMap<>();
                                    Relate_Module = obj.getTag(R.id.relate_module).toString();
                                    map_id_get_key_value.put("moduleName", Relate_Module);
                                    map_id_get_key_value.put("moduleId", EditText_ID);
                                    QuotationBasicDetails.put("flex_relate", map_id_get_key_value);
                                } else {
                                    obj = textInputLayout.getEditText();
                                    // A relate tagged "default" sends its record id directly under
                                    // the field key instead of as a related_modules entry.
                                    if (!relate.isEmpty() && relate.equals("default")) {
                                        QuotationBasicDetails.put(key, EditText_ID);
                                    } else {
                                        // A non-default relate with no record id adds nothing, not
                                        // even an empty value under its key.
                                        if (!EditText_ID.isEmpty()) {
                                            StringHashMap = new LinkedHashMap<>();
                                            StringHashMap.put("id", EditText_ID);
                                            StringHashMap.put("module_name", Relate_Module);
                                            StringHashMap.put("table_name", TableName);
                                            StringHashMap.put("current_module", "Quotation");
                                            if (!relatedModulesMap.containsKey(key)) {
                                                relatedModulesMap.put(key, StringHashMap);
                                            }
                                            // A fresh one-element list wrapping the shared map is
                                            // stored on each pass. The last put therefore still
                                            // carries every entry collected so far.
                                            ArrayList<HashMap<String, HashMap<String, String>>> related_modules = new ArrayList<>();
                                            related_modules.add(relatedModulesMap);
                                            if (related_modules.size() > 0) {
                                                QuotationBasicDetails.put("related_modules", related_modules);
                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                obj = textInputLayout.getEditText();
                                if (textInputLayout.getVisibility() == View.VISIBLE) {
                                    // Addresses send the record id tag, not the typed text, or an
                                    // empty string when no id is tagged.
                                    if (key.equals("shipping_address") || key.equals("billing_address")) {
                                        if (textInputLayout.getEditText().getTag(R.id.record_id) != null) {
                                            QuotationBasicDetails.put(key, textInputLayout.getEditText().getTag(R.id.record_id).toString());
                                        } else {
                                            QuotationBasicDetails.put(key, "");
                                        }
                                    } else {
                                        QuotationBasicDetails.put(key, value);
                                    }
                                }
                        }
                        // isShown() also requires every ancestor to be visible, so fields inside a
                        // collapsed parent are not validated.
                        if (obj.getVisibility() == View.VISIBLE && obj.isShown()) {
                            addFormValidation(activity, obj, key, value, viewTag);
                        }
                    } else if (ViewName.equalsIgnoreCase("LinearLayout")) {
                        LinearLayout linearLayout = (LinearLayout) LLayoutExtended.getChildAt(z);
                        String key = linearLayout.getTag(R.id.name).toString();
                        String viewTag = linearLayout.getTag(R.id.view_type).toString();
                        EditText DateTimeEditTextView = null, DateTimeEditTextViewtime = null;
                        switch (viewTag) {
                            // Both file kinds read the same fragment-wide attachment list rather
                            // than a per-field list. An entry with non-empty base64 content sends
                            // that content; otherwise it sends its fileId.
                            case "custom-file":
                                ArrayList<HashMap<String, String>> mData = new ArrayList<>();
                                LinearLayout mainlayout_attachment = (LinearLayout) LLayoutExtended.getChildAt(z);

                                if (mainlayout_attachment.getVisibility() == View.VISIBLE) {
                                    int count_of_child = ArrayMapNoteAttachment.size();
                                    for (int i = 0; i < count_of_child; i++) {
                                        HashMap<String, String> BasicHashMap = ArrayMapNoteAttachment.get(i);
                                        LinkedHashMap<String, String> hashMapLoacal = new LinkedHashMap<>();
                                        hashMapLoacal.put("filename", BasicHashMap.get("filename"));
                                        String base64_string_other = (BasicHashMap.containsKey("base64_string")) ? BasicHashMap.get("base64_string") : "";
                                        if (null != base64_string_other && !base64_string_other.isEmpty()) {
                                            hashMapLoacal.put("base64_string", BasicHashMap.get("base64_string"));
                                        } else {
                                            hashMapLoacal.put("fileId", BasicHashMap.get("fileId"));
                                        }
                                        mData.add(hashMapLoacal);
                                    }
                                    // The validator gets the raw attachment list, not the reduced
                                    // entries built above.
                                    addFormValidation2(key, ArrayMapNoteAttachment);
                                    QuotationBasicDetails.put(key, mData);
                                }
                                break;
                            case "file":
                                mData = new ArrayList<>();
                                mainlayout_attachment = (LinearLayout) LLayoutExtended.getChildAt(z);
                                if (mainlayout_attachment.getVisibility() == View.VISIBLE) {
                                    int count_of_child = ArrayMapNoteAttachment.size();
                                    for (int i = 0; i < count_of_child; i++) {
                                        HashMap<String, String> BasicHashMap = ArrayMapNoteAttachment.get(i);
                                        LinkedHashMap<String, String> hashMapLoacal = new LinkedHashMap<>();
                                        hashMapLoacal.put("filename", BasicHashMap.get("filename"));
                                        String base64_string_other = (BasicHashMap.containsKey("base64_string")) ? BasicHashMap.get("base64_string") : "";
                                        if (null != base64_string_other && !base64_string_other.isEmpty()) {
                                            hashMapLoacal.put("base64_string", BasicHashMap.get("base64_string"));
                                        } else {
                                            hashMapLoacal.put("fileId", BasicHashMap.get("fileId"));
                                        }
                                        mData.add(hashMapLoacal);
                                    }
                                    addFormValidation2(key, ArrayMapNoteAttachment);
                                    QuotationBasicDetails.put(key, mData);
                                }
                                break;
                            case "multi-select":
                                StringBuilder mdata = new StringBuilder();
                                // An empty record_id tag means nothing is selected. An empty
                                // string is then sent and also checked as required.
                                if (!linearLayout.getTag(R.id.record_id).equals("")) {
                                    String object_name = linearLayout.getTag(R.id.dom_name).toString();
                                    String function = linearLayout.getTag(R.id.function).toString();
                                    mdata = Utils.GetMultiSelectKeyBasedOnValue(activity, object_name, linearLayout.getTag(R.id.record_id).toString(), function);
                                }
                                CheckFieldIsRequiredOrNot(key, mdata.toString(), isValidation, LLayoutExtended);
                                QuotationBasicDetails.put(key, mdata.toString());
                                break;
                            case "multi-phone":
                                // Each multi-phone, multi-email and multi-address section appends
                                // one invalid flag and one duplicate flag. A missing result key
                                // counts as false. Output goes under fixed "hidden" keys whatever
                                // the field key is.
                                HashMap<String, Boolean> booleanValueCheckPhone = MultiFieldSingletonUI.Companion.checkDuplicateAndDeletedOrNot(getActivity(), ArrayhashMapPhone, "multi-phone", "Quotationedit");
                                boolean mobile_Invalidphone = false;
                                if (booleanValueCheckPhone.containsKey("Invalid")) {
                                    mobile_Invalidphone = booleanValueCheckPhone.get("Invalid");
                                }
                                booleansInvalid.add(mobile_Invalidphone);
                                boolean mobile_duplicatephone = false;
                                if (booleanValueCheckPhone.containsKey("Duplicate")) {
                                    mobile_duplicatephone = booleanValueCheckPhone.get("Duplicate");
                                }
                                booleansDuplicate.add(mobile_duplicatephone);
                                QuotationBasicDetails.put("hiddenPhone", MultiFieldSingletonUI.Companion.getMultiPhoneSaveData(ArrayhashMapPhone, create_duplicate, Type));
                                break;
                            case "multi-email":
                                HashMap<String, Boolean> booleanValueCheckEmail = MultiFieldSingletonUI.Companion.checkDuplicateAndDeletedOrNot(getActivity(), ArrayhashMapEmail, "multi-email", "Quotationedit");
                                boolean mobile_InvalidEmail = false;
                                if (booleanValueCheckEmail.containsKey("Invalid")) {
                                    mobile_InvalidEmail = booleanValueCheckEmail.get("Invalid");
                                }
                                booleansInvalid.add(mobile_InvalidEmail);
                                boolean mobile_duplicateEmail = false;
                                if (booleanValueCheckEmail.containsKey("Duplicate")) {
                                    mobile_duplicateEmail = booleanValueCheckEmail.get("Duplicate");
                                }
                                booleansDuplicate.add(mobile_duplicateEmail);
                                QuotationBasicDetails.put("hiddenEmail", MultiFieldSingletonUI.Companion.getMultiEmailSaveData(ArrayhashMapEmail, create_duplicate, Type, getActivity()));
                                break;
                            case "multi-address":
                                HashMap<String, Boolean> booleanValueCheckAddress = MultiFieldSingletonUI.Companion.checkDuplicateAndDeletedOrNot(getActivity(), ArrayhashMapAddress, "multi-address", "Quotationedit");
                                boolean mobile_InvalidAddress = false;
                                if (booleanValueCheckAddress.containsKey("Invalid")) {
                                    mobile_InvalidAddress = booleanValueCheckAddress.get("Invalid");
                                }
                                booleansInvalid.add(mobile_InvalidAddress);
                                boolean mobile_duplicateAddress = false;
                                if (booleanValueCheckAddress.containsKey("Duplicate")) {
                                    mobile_duplicateAddress = booleanValueCheckAddress.get("Duplicate");
                                }
                                booleansDuplicate.add(mobile_duplicateAddress);
                                QuotationBasicDetails.put("hiddenAddress", MultiFieldSingletonUI.Companion.getMultiAddressSaveData(ArrayhashMapAddress, create_duplicate, Type));
                                break;
                            case "rich-text":
                                RichEditor richText = (RichEditor) linearLayout.getChildAt(0);
                                TextView tv = null;
                                if (LLayoutExtended.getChildAt(z - 1).getClass().toString().equalsIgnoreCase("TextView")) {
                                    tv = (TextView) LLayoutExtended.getChildAt(z - 1);
                                } else {
                                    // The fallback is a detached TextView, so
                                    // addFormValidationView always receives a non-null label.
                                    tv = new TextView(getActivity());
                                }
                                if (richText.getHtml() != null) {
                                    // Newlines become "<br />" before sending. An empty editor
                                    // sends no key, but the empty check still runs and sets
                                    // RichEmptyFlag.
                                    String mRichEditorvalue = richText.getHtml().replaceAll("\n", "<br />");
                                    if (!mRichEditorvalue.isEmpty()) {
                                        Base64.encodeToString(mRichEditorvalue.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                                        QuotationBasicDetails.put(key, mRichEditorvalue);
                                    }

                                    RichEmptyFlag = addFormValidationView(richText, key, mRichEditorvalue, viewTag, tv);
                                }
                                break;
                            case "comment":
                                // A non-empty comment is sent as a one-element list of
                                // {"description": text}. An empty one sends nothing, but
                                // CommentEmptyFlag is still set.
                                TextInputLayout commentTextInputLayout = (TextInputLayout) linearLayout.getChildAt(0);
                                if (commentTextInputLayout.getEditText() != null) {

                                    String ValueOfComment = commentTextInputLayout.getEditText().getText().toString();
                                    if (!ValueOfComment.isEmpty()) {
                                        ArrayList<HashMap<String, String>> comment_lists_value = new ArrayList<>();
                                        HashMap<String, String> add_value_into_comment = new HashMap<>();
                                        add_value_into_comment.put("description", ValueOfComment);
                                        comment_lists_value.add(add_value_into_comment);
                                        QuotationBasicDetails.put(key, comment_lists_value);
                                    }
                                    CommentEmptyFlag = addFormValidationView(commentTextInputLayout.getEditText(), key, ValueOfComment, viewTag, new TextView(getActivity()));
                                }

                                break;
                            case "text-relationship":
                                // Each pass reads the same fixed children: the checkbox at 0, the
                                // text input at 1 and the record picker at 2. Repeating the body
                                // rewrites the same keys.
                                for (int ri = 0; ri < linearLayout.getChildCount(); ri++) {
                                    CheckBox autocompletecheckbox = (CheckBox) linearLayout.getChildAt(0);
                                    // When checked, a chosen record is linked through
                                    // related_modules, keyed by the picker's name tag.
                                    if (autocompletecheckbox.isChecked()) {
                                        TextInputLayout autoTextInputLayout_cust = (TextInputLayout) linearLayout.getChildAt(2);
                                        String custom_TableName = autoTextInputLayout_cust.getEditText().getTag(R.id.table_name).toString();
                                        String relatedModulesResid = autoTextInputLayout_cust.getEditText().getTag(R.id.name).toString();
                                        String consolidated_record_id = autoTextInputLayout_cust.getEditText().getTag(R.id.record_id).toString();
                                        String Relate_Module = autoTextInputLayout_cust.getEditText().getTag(R.id.relate_module).toString();
                                        if (!consolidated_record_id.isEmpty()) {
                                            StringHashMap = new LinkedHashMap<>();
                                            StringHashMap.put("id", consolidated_record_id);
                                            StringHashMap.put("module_name", Relate_Module);
                                            StringHashMap.put("table_name", custom_TableName);
                                            StringHashMap.put("current_module", "Quotation");
                                            if (!relatedModulesMap.containsKey(relatedModulesResid)) {
                                                relatedModulesMap.put(relatedModulesResid, StringHashMap);
                                            }
                                            ArrayList<HashMap<String, HashMap<String, String>>> related_modules = new ArrayList<>();
                                            related_modules.add(relatedModulesMap);
                                            if (related_modules.size() > 0) {
                                                QuotationBasicDetails.put("related_modules", related_modules);
                                            }
                                        }
                                    } else {
                                        TextInputLayout autoTextInputLayout_cust = (TextInputLayout) linearLayout.getChildAt(1);
                                        String relateModulesResid = (autoTextInputLayout_cust.getEditText() != null) ? autoTextInputLayout_cust.getEditText().getTag(R.id.name).toString() : "";
                                        // When unchecked, each entry in remove_relate_flex_field
                                        // with a non-empty key and id becomes a removal request,
                                        // and the field and its "_name" are cleared. Each put
                                        // replaces the previous list, so only the last qualifying
                                        // entry is sent.
                                        if (remove_relate_flex_field.size() > 0) {
                                            String relate_module = autoTextInputLayout_cust.getEditText().getTag(R.id.relate_module).toString();
                                            String table_name = autoTextInputLayout_cust.getEditText().getTag(R.id.table_name).toString();
                                            for (Map.Entry<String, String> mapfrom : remove_relate_flex_field.entrySet()) {
                                                if (!mapfrom.getValue().isEmpty() && !mapfrom.getKey().isEmpty()) {
                                                    LinkedHashMap<String, String> relationship_cust = new LinkedHashMap<>();
                                                    relationship_cust.put("id", mapfrom.getValue());
                                                    relationship_cust.put("module_name", relate_module);
                                                    relationship_cust.put("table_name", table_name);
                                                    relationship_cust.put("current_module", "Quotation");
                                                    ArrayList<HashMap<String, LinkedHashMap<String, String>>> Listcustomreleationship = new ArrayList<>();
                                                    HashMap<String, LinkedHashMap<String, String>> LinkedHashMapcust = new HashMap<>();
                                                    LinkedHashMapcust.put(mapfrom.getKey(), relationship_cust);
                                                    Listcustomreleationship.add(LinkedHashMapcust);
                                                    QuotationBasicDetails.put("remove_relationship_array", Listcustomreleationship);
                                                    QuotationBasicDetails.put(relateModulesResid + "_name", "");
                                                    QuotationBasicDetails.put(relateModulesResid, "");
                                                }
                                            }
                                        }
                                        // This runs after the clearing above, so typed text
                                        // overrides the empty "_name" while the id stays empty.
                                        String selected_text_relate_cust = autoTextInputLayout_cust.getEditText().getText().toString();
                                        if (!selected_text_relate_cust.isEmpty()) {
                                            QuotationBasicDetails.put(relateModulesResid + "_name", selected_text_relate_cust);
                                            QuotationBasicDetails.put(relateModulesResid, "");
                                        }
                                    }
                                }
                                break;
                            default:
                                if (key.contains("team_set_id")) {
                                    if (linearTeamLayout != null && linearTeamLayout.getChildCount() > 0) {
                                        for (int i = 0; i < linearTeamLayout.getChildCount(); i++) {
                                            LinearLayout teamSetLlayout = (LinearLayout) linearTeamLayout.getChildAt(i);
                                            TextInputLayout autoTextInputLay = (TextInputLayout) teamSetLlayout.getChildAt(1);
                                            String TeamIdRecordId = autoTextInputLay.getEditText().getTag(R.id.record_id).toString();
                                            // The primary tag must be a Boolean if present. An
                                            // absent tag counts as non-primary.
                                            boolean TeamPrimaryId = (autoTextInputLay.getEditText().getTag(R.id.primary) != null) ? (boolean) autoTextInputLay.getEditText().getTag(R.id.primary) : false;
                                            try {
                                                // A record id may hold JSON array text. The loop
                                                // overwrites the id with each element, so only the
                                                // last is kept: ["t1","t2"] gives t2. If parsing
                                                // fails, the raw text is used unchanged.
                                                if (TeamIdRecordId.contains("[") && TeamIdRecordId.contains("]")) {
                                                    JSONArray jsonArray = new JSONArray(TeamIdRecordId);
                                                    for (int in = 0; in < jsonArray.length(); in++) {
                                                        TeamIdRecordId = jsonArray.getString(in);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Non-primary ids are appended and primary ids are
                                            // prepended, so the primary leads wherever its row
                                            // sits. For example, rows B, A (primary), C build "B",
                                            // then "A,B", then "A,B,C". With two primaries, the
                                            // last one read comes first.
                                            if (!TeamPrimaryId) {
                                                if (!commaSeparatedTeamSetIds.equals("")) {
                                                    commaSeparatedTeamSetIds = commaSeparatedTeamSetIds + "," + TeamIdRecordId;
                                                } else {
                                                    commaSeparatedTeamSetIds = TeamIdRecordId;
                                                }
                                            } else {
                                                if (TeamPrimaryId) {
                                                    if (!commaSeparatedTeamSetIds.equals("")) {
                                                        commaSeparatedTeamSetIds = TeamIdRecordId + "," + commaSeparatedTeamSetIds;
                                                    } else {
                                                        commaSeparatedTeamSetIds = TeamIdRecordId;
                                                    }
                                                }
                                            }
                                            // The text "[]" parses to no elements and stays "[]".
                                            // It is cleared only when the whole joined string is
                                            // exactly "[]", so an empty single team sends no
                                            // teamsSet.
                                            if (commaSeparatedTeamSetIds.equals("[]"))
                                                commaSeparatedTeamSetIds = "";
                                            // teamsSet is rewritten after every row, and the last
                                            // write holds the ids of all rows.
                                            if (!commaSeparatedTeamSetIds.equals(""))
                                                QuotationBasicDetails.put("teamsSet", commaSeparatedTeamSetIds);
                                        }
                                    }
                                } else {
                                    // Child 0 holds the date, or the time for "time". For
                                    // "datetime", child 1 holds the time.
                                    TextInputLayout textInputLayout_time = (TextInputLayout) linearLayout.getChildAt(0);
                                    switch (viewTag) {
                                        case "date":
                                            DateTimeEditTextView = textInputLayout_time.getEditText();
                                            if (linearLayout.getVisibility() == View.VISIBLE && linearLayout.isShown()) {
                                                addFormValidation(getActivity(), textInputLayout_time.getEditText(), textInputLayout_time.getEditText().getTag(R.id.name).toString(), DateTimeEditTextView.getText().toString(), viewTag);
                                            }
                                            break;
                                        case "time":
                                            DateTimeEditTextViewtime = textInputLayout_time.getEditText();
                                            if (linearLayout.getVisibility() == View.VISIBLE && linearLayout.isShown()) {
                                                addFormValidation(this.getActivity(), textInputLayout_time.getEditText(), textInputLayout_time.getEditText().getTag(R.id.name).toString(), DateTimeEditTextViewtime.getText().toString(), viewTag);
                                            }
                                            break;
                                        case "datetime":
                                            TextInputLayout textInputLayout_time1 = (TextInputLayout) linearLayout.getChildAt(1);
                                            DateTimeEditTextView = textInputLayout_time.getEditText();
                                            DateTimeEditTextViewtime = textInputLayout_time1.getEditText();
                                            if (linearLayout.getVisibility() == View.VISIBLE && linearLayout.isShown()) {
                                                addFormValidation(this.getActivity(), textInputLayout_time.getEditText(), textInputLayout_time.getEditText().getTag(R.id.name).toString(), DateTimeEditTextView.getText().toString(), viewTag);
                                                addFormValidation(this.getActivity(), textInputLayout_time1.getEditText(), textInputLayout_time1.getEditText().getTag(R.id.name).toString(), DateTimeEditTextViewtime.getText().toString(), viewTag);
                                            }
                                            break;
                                    }
                                    String get_datetime_format = "";
                                    boolean checkDateTImeForConvert = false;

                                    switch (viewTag) {
                                        case "date":
                                            get_datetime_format = "date";
                                            break;
                                        case "time":
                                            get_datetime_format = "time";
                                            break;
                                        case "datetime":
                                            get_datetime_format = "";
                                            checkDateTImeForConvert = true;
                                            break;
                                    }
                                    String editTextRecord = (DateTimeEditTextView != null) ? DateTimeEditTextView.getText().toString() : "";
                                    String editTextRecordTime = (DateTimeEditTextViewtime != null) ? DateTimeEditTextViewtime.getText().toString() : "";
                                    String get_date = "";
                                    // For datetime, date and time are joined with a space, and the
                                    // call is given the target pattern "yyyy-MM-dd HH:mm:ss" and
                                    // "UTC".
                                    if (checkDateTImeForConvert) {
                                        String date_time = editTextRecord + " " + editTextRecordTime;
                                        get_date = Utility.getDateTime(getActivity(), date_time, "CRM_DATETIME_FORMAT", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "Create");
                                    } else {
                                        switch (get_datetime_format) {
                                            case "date":
                                                get_date = Utility.getDate(getActivity(), editTextRecord, "CRM_DATE_FORMAT", "yyyy-MM-dd", "Create");
                                                break;
                                            // Any tag other than date or datetime lands here. An
                                            // unrecognised tag leaves both edit texts null, so an
                                            // empty time string is passed.
                                            default:
                                                get_date = Utility.getTime(getActivity(), editTextRecordTime, "CRM_TIME_FORMAT", "HH:mm:ss", "Create");
                                                break;
                                        }
                                    }
                                    // The converted value is sent only when both the input and its
                                    // row are visible. A hidden date is omitted rather than
                                    // cleared.
                                    if (textInputLayout_time.getVisibility() == View.VISIBLE && linearLayout.getVisibility() == View.VISIBLE) {
                                        QuotationBasicDetails.put(key, get_date);

                                    }
                                }
                                break;
                        }
                    }
                }
            }
        }

        // Line items come from the LineItemsFragment instance and are stored whole under
        // "line_item". The map under "summary" is also merged into the top level, so a summary key
        // overwrites any basic-detail field of the same name. The cast fails if "summary" is not a
        // LinkedHashMap.
        LinkedHashMap<String, Object> quotationLineItemsData = LineItemsFragment.getInstance().GetLineItemsData();
        if (quotationLineItemsData != null && !quotationLineItemsData.isEmpty()) {
            QuotationBasicDetails.put("line_item", quotationLineItemsData);
            for (Map.Entry<String, Object> mapEntry : quotationLineItemsData.entrySet()) {
                if (mapEntry.getKey().equals("summary")) {
                    QuotationBasicDetails.putAll((LinkedHashMap<String, Object>) mapEntry.getValue());
                    // These four flags are set only when a summary exists. They mark the payload
                    // as a new record with no revision, duplicate or parent quotation.
                    QuotationBasicDetails.put("is_new", "1");
                    QuotationBasicDetails.put("revised", "0");
                    QuotationBasicDetails.put("duplicate_id", "");
                    QuotationBasicDetails.put("quotation_parent_id", "");
                    break;
                }
            }
        }

        // The result is valid only if the validator passes, neither the rich-text nor the comment
        // check returned true, and no required-field check added false to isValidation.
        if (formValidation.validate() && !RichEmptyFlag && !CommentEmptyFlag) {
            IsValid = !(isValidation.size() > 0 && isValidation.contains(false));
        }

        // Field order follows the view order, because the map is insertion-ordered.
        return QuotationBasicDetails;
    }

}
