/*
 * Builds a read-only card for one CRM record inside a given LinearLayout. createForm reads the
 * module's field layout from DBDynamicForm, adds a label and a value view for each visible field,
 * and tags each value view with that field's metadata. After each field it calls getRecordDetails,
 * which walks every view collected so far and fills it from the record map according to its
 * view-type tag. Along the way it attaches click actions for emails, phones, addresses and related
 * records. Clicks on related records go through GetDetailBasedModule, and multi-select values
 * become chips through createViewForMultiSelect. The static db handle is set by createForm and
 * read while filling, so the fill step depends on createForm having run first.
 */
package com.valneza.enjaycrm.singleton;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valneza.enjaycrm.Actions.EmailComposeActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.CallDetailActivity;
import com.valneza.enjaycrm.activity.details.CampaignDetailActivity;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.activity.details.EmailDetailActivity;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.quotation.QuotationMainActivity;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static helpers. The view tags set while building are the only link between the build
 * step and the fill step.
 */
public class CreateLayoutCard {
    /**
     * Layout and lookup database. It is assigned on every createForm call, and getRecordDetails
     * uses it for module-name and user-name lookups in relate and flex-relate fields.
     */
    private static DBDynamicForm db;

    /**
     * Fills every view in list from myRecord. Each view must carry the name, dom_name, view_type
     * and relate_module tags (and, for layouts, function), because each is read with toString().
     * createForm calls this after every field with the growing list, so earlier views are filled
     * again on each call and their click listeners are replaced.
     */
    private static void getRecordDetails(Activity activity, String moduleName, List<View> list, HashMap<String, String> myRecord) {
        MySharedPreference preference = MySharedPreference.getInstance(activity);
        for (View v : list) {
            String className = Utils.getClassName(v.getClass());
            // TextViews hold single values and labels. LinearLayouts hold multi-select values that
            // are rendered as chips.
            if (className.equalsIgnoreCase("TextView")) {

                TextView textView = (TextView) v;

                String name = textView.getTag(R.id.name).toString();
                String domName = textView.getTag(R.id.dom_name).toString();
                String viewType = textView.getTag(R.id.view_type).toString();
                // For multi-phone and multi-email views, the record value is read from
                // phone_primary or email_primary instead. The renamed name is also what the later
                // cc, bcc and to_email checks see.
                if (name.equals("phone")) {
                    if (viewType.equals("multi-phone")) {
                        name = "phone_primary";
                    }
                } else if (name.equals("email")) {
                    if (viewType.equals("multi-email")) {
                        name = "email_primary";
                    }
                }
                String relateModule = textView.getTag(R.id.relate_module).toString();
                // Labels (view type "-1") skip all value handling and only reach the "false"/"-1"
                // blanking at the end.
                if (!viewType.equals("-1")) {

                    String value = "";
                    if (myRecord.containsKey(name)) {
                        value = myRecord.get(name);
                    }
                    // A missing key and a null map value both become "", so value itself is never
                    // null below.
                    if (value == null) {
                        value = "";
                    }

                    switch (viewType) {
                        // Parses the raw tag string with Utils.getTagDetail and shows only each
                        // entry's "name", joined by ", ". For example, two tags named A and B
                        // display as "A, B", capped at three lines with an ellipsis.
                        case "multi-tag":
                            String tagData = myRecord.containsKey(name) ? myRecord.get(name) : "";

                            ArrayList<HashMap<String, String>> mappingData = new ArrayList<>();

                            if (tagData != null) {
                                mappingData = Utils.getTagDetail(tagData);
                            }
                            ArrayList<String> list1 = new ArrayList<>();
                            for (int i = 0; i < mappingData.size(); i++) {
                                list1.add(mappingData.get(i).get("name"));
                            }

                            textView.setText(FromHtml.getText(TextUtils.join(", ", list1)));
                            textView.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));
                            textView.setMaxLines(3);
                            textView.setEllipsize(TextUtils.TruncateAt.END);

                            break;
                        // The address text is underlined and shown in the theme colour here. The
                        // address branch further down also makes it open a map search.
                        case "address":
                            textView.setText(Html.fromHtml("<u>" + FromHtml.getText(value) + "</u>"));
                            textView.setTextColor(ContextCompat.getColor(activity, preference.getDataInt("THEME_COLOR_PRIMARY")));
                            break;
                        case "multi-address":

                            // multi-address reads the hiddenAddress key rather than the field's
                            // own name. It shows the first parsed address (index 0) on one line;
                            // when nothing parses, value from the field's own key is kept.
                            String data = myRecord.containsKey("hiddenAddress") ? myRecord.get("hiddenAddress") : "";

                            ArrayList<HashMap<String, Object>> addressArray = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(data, "", activity);

                            if (addressArray.size() > 0) {

                                value = Utils.GetAddress_Combo(activity, addressArray, 0, "");
                            }
                            textView.setMaxLines(1);
                            textView.setEllipsize(TextUtils.TruncateAt.END);
                            textView.setText(FromHtml.getText(value));
                            // no break: continues into the comment handling
                        case "comment":
                            // Only the first entry of the parsed comment array is used. When the
                            // array is empty or its comment is empty, the text is left as it was,
                            // so a multi-address value set just above survives the fall-through.
                            ArrayList<HashMap<String, String>> mappingDataComment = Utils.GetCommentArray(myRecord.containsKey(name) ? myRecord.get(name) : "");

                            if (mappingDataComment.size() > 0) {
                                HashMap<String, String> valueCom = mappingDataComment.get(0);
                                String value1 = "";
                                if (valueCom.containsKey("comment")) {
                                    value1 = valueCom.get("comment");
                                }

                                // The module, record id, record name and view type are copied onto
                                // the view's tags before the comment is shown.
                                textView.setTag(R.id.relate_module, moduleName);
                                textView.setTag(R.id.record_id, myRecord.containsKey("id") ? myRecord.get("id") : "");
                                textView.setTag(R.id.record_name, myRecord.containsKey("name") ? myRecord.get("name") : "");
                                textView.setTag(R.id.view_type, viewType);

                                if (value1 != null && !value1.isEmpty()) {
                                    textView.setVisibility(View.VISIBLE);

                                    // Comments whose length reaches
                                    // Constant.KEY_READ_MORE_READ_LESS are handed, raw, to
                                    // Utils.addReadMore instead of being set directly.
                                    if (value1.length() >= Constant.KEY_READ_MORE_READ_LESS) {

                                        Utils.addReadMore(activity, value1, textView);

                                    } else {
                                        textView.setText(FromHtml.getText(value1));
                                    }
                                }
                            }
                            textView.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));
                            break;
                        case "textarea":

                            String value2 = "";

                            if (myRecord.containsKey(name)) {
                                value2 = myRecord.get(name);
                            }

                            // The text is set first so that the posted check, which runs later on
                            // the UI thread, can measure the length of the shown text. Only when
                            // that reaches Constant.KEY_READ_MORE_READ_LESS is the raw record
                            // value passed to Utils.addReadMore.
                            textView.setText(FromHtml.getText(value2));
                            textView.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));

                            textView.setTag(R.id.relate_module, moduleName);
                            textView.setTag(R.id.record_id, myRecord.containsKey("id") ? myRecord.get("id") : "");
                            textView.setTag(R.id.record_name, myRecord.containsKey("name") ? myRecord.get("name") : "");
                            textView.setTag(R.id.view_type, viewType);

                            String finalValue2 = value2;
                            textView.post(() -> {
                                if (textView.getText().length() >= Constant.KEY_READ_MORE_READ_LESS) {
                                    Utils.addReadMore(activity, finalValue2, textView);
                                }
                            });
                            break;
                        case "select":

                            String value3 = "";
                            if (myRecord.containsKey(name)) {
                                value3 = myRecord.get(name);
                            }

                            // Translates the stored value with the field's options name (dom_name)
                            // through Utils.GetkeyBasedOnDomValue before display.
                            if (viewType.equals("select")) {
                                value3 = Utils.GetkeyBasedOnDomValue(activity, domName, value3);
                            }

                            textView.setText(FromHtml.getText(value3));
                            textView.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));

                            break;
                        case "multi-select":

                            String functiomName = textView.getTag(R.id.function).toString();

                            // When the field has no options name, one is derived from its function
                            // tag through Utils.GetFunctionToOptionName. The resolved values are
                            // then shown as a single plain string.
                            if (domName != null && domName.isEmpty()) {
                                if (functiomName != null && !functiomName.isEmpty()) {
                                    domName = Utils.GetFunctionToOptionName(functiomName);
                                }
                            }
                            textView.setText(FromHtml.getText(Utils.GetMultiSelectValueBasedOnKey(activity, domName, myRecord.get(name), "").toString()));
                            textView.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));
                            break;
                        case "datetime":

                            // Converts a stored "yyyy-MM-dd HH:mm:ss" UTC value to the format and
                            // timezone held under the CRM_DATETIME_FORMAT and LOGIN_TIMEZONE
                            // preference keys.
                            textView.setText(Utility.getDateTime(activity, value, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", ""));
                            textView.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));

                            break;
                        case "currency":

                            // Formatting goes through Utils.GetConvertCurrency, and a missing key
                            // passes "".
                            textView.setText(FromHtml.getText(Utils.GetConvertCurrency(activity, myRecord.containsKey(name) ? myRecord.get(name) : "")));
                            textView.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));

                            break;
                        case "date":

                            // Stored "yyyy-MM-dd" dates are reformatted with the CRM_DATE_FORMAT
                            // setting. The time case below converts "HH:mm:ss" from UTC to the
                            // login timezone.
                            textView.setText(Utility.getDate(activity, myRecord.get(name), "yyyy-MM-dd", "CRM_DATE_FORMAT", ""));
                            textView.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));

                            break;

                        case "time":

                            textView.setText(Utility.getTimeWithTimeZone(activity, myRecord.get(name), "HH:mm:ss", "CRM_TIME_FORMAT", "UTC", "LOGIN_TIMEZONE"));
                            textView.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));

                            break;

                        case "relate":

                            // Ids come from the field's own key and display names from
                            // "<name>_name". For example, the field account_id reads account_id
                            // and account_id_name.
                            String nameValue = name + "_name";

                            String v_id_relate = "";
                            if (myRecord.containsKey(name)) {
                                v_id_relate = myRecord.get(name);
                            }

                            String v_name_relate = "";
                            if (myRecord.containsKey(nameValue)) {
                                v_name_relate = myRecord.get(nameValue);
                            }

                            String finalValue1 = v_id_relate;

                            String module_view_name = db.getModuleName(relateModule, "module_name", "module_singular");

                            // Linking needs four things: a singular name for relateModule in the
                            // module table, a non-empty id, a module other than User, and a field
                            // that is neither assign_user_id nor team_set_id. The linked case ends
                            // early, with a tap opening the related record.
                            if (!relateModule.equals("User") && module_view_name != null && !module_view_name.equals("")
                                    && !"assign_user_id".equals(name) && !"team_set_id".equals(name)
                                    && v_id_relate != null && !v_id_relate.isEmpty()) {
                                textView.setText(Html.fromHtml("<u>" + v_name_relate + "</u>"));
                                textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                textView.setTextColor(ContextCompat.getColor(activity, preference.getDataInt("THEME_COLOR_PRIMARY")));

                                textView.setOnClickListener(v12 -> GetDetailBasedModule(activity, finalValue1, relateModule));
                                break;
                            }

                            // Unlinked fallback. Users are named from the local user table,
                            // falling back to the record's _name value when that lookup is empty.
                            // Teams (team_set_id, or module Team) are named by id through
                            // Utils.GetTeamName. Anything else shows its _name value.
                            if (relateModule.equals("User")) {

                                String userId = v_id_relate;

                                String userNmae = db.getUserFullName(userId);

                                if (userNmae.isEmpty()) {
                                    userNmae = myRecord.containsKey(name + "_name") ? myRecord.get(name + "_name") : "";
                                }

                                textView.setText(Html.fromHtml(userNmae));
                                textView.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));
                            } else if (!"team_set_id".equals(name) && !relateModule.equals("Team")) {
                                textView.setText(FromHtml.getText(v_name_relate));
                            } else {
                                String v_name_team = Utils.GetTeamName(activity, v_id_relate);
                                textView.setText(FromHtml.getText(v_name_team));
                            }
                            textView.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));
                            break;

                        case "flex-relate":

                            // The shown text is the record's parent_type, while the click uses
                            // parent_module and parent_id. All three, plus a module_name lookup
                            // for parent_module, must be non-empty; otherwise the view keeps
                            // whatever text it already had.
                            String parentId = "";
                            if (myRecord.containsKey("parent_type")) {
                                parentId = myRecord.get("parent_type");
                            }

                            String parentModule1 = "";
                            if (myRecord.containsKey("parent_module")) {
                                parentModule1 = myRecord.get("parent_module");
                            }

                            String parentId1 = "";
                            if (myRecord.containsKey("parent_id")) {
                                parentId1 = myRecord.get("parent_id");
                            }
                            String parentModuleName = db.getModuleName(parentModule1, "module_name", "module_name");

                            if (parentId != null && parentId1 != null && parentModule1 != null && parentModuleName != null &&
                                    !parentModuleName.isEmpty() && !parentId.isEmpty() && !parentModule1.isEmpty() && !parentId1.isEmpty()) {
                                Utils.SetTextToView(activity, textView, activity.getResources().getString(R.string.hyperlink));
                                textView.setText(Html.fromHtml("<u>" + parentId + "</u>"));
                                textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                textView.setTextColor(ContextCompat.getColor(activity, preference.getDataInt("THEME_COLOR_PRIMARY")));

                                String finalParentModule = parentModule1;
                                String finalParentId = parentId1;
                                textView.setOnClickListener(v14 -> GetDetailBasedModule(activity, finalParentId, finalParentModule));
                            }
                            break;

                        case "text-relationship":

                            // Uses the same id and _name key pair as relate. It is linked whenever
                            // relateModule and the id are non-empty, with no module-table check.
                            String nameValue1 = name + "_name";

                            String v_id_relate1 = "";
                            if (myRecord.containsKey(name)) {
                                v_id_relate1 = myRecord.get(name);
                            }

                            String v_name_relate1 = "";
                            if (myRecord.containsKey(nameValue1)) {
                                v_name_relate1 = myRecord.get(nameValue1);
                            }

                            textView.setText(Html.fromHtml(v_name_relate1));
                            textView.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));

                            String finalValue11 = v_id_relate1;
                            if (relateModule != null && !relateModule.isEmpty() && finalValue11 != null && !finalValue11.isEmpty()) {
                                textView.setText(Html.fromHtml("<u>" + v_name_relate1 + "</u>"));
                                textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                textView.setTextColor(ContextCompat.getColor(activity, preference.getDataInt("THEME_COLOR_PRIMARY")));

                                textView.setOnClickListener(v14 -> GetDetailBasedModule(activity, finalValue11, relateModule));

                            } else {
                                textView.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));
                            }
                            break;
                        default:

                            // Quotation billing and shipping addresses are read from their _name
                            // keys, formatted by Utils.QuotationBillingShippingAddressData, and
                            // open Google Maps on tap. Every other type shows
                            // Utils.GetReturnSingleValue(value).
                            if (moduleName.equals("Quotation") && (name.equals("billing_address") || name.equals("shipping_address"))) {
                                name = name + "_name";

                                value = myRecord.containsKey(name) ? myRecord.get(name) : "";

                                value = Utils.QuotationBillingShippingAddressData(value);

                                textView.setText(Html.fromHtml("<u>" + value + "</u>"));
                                textView.setTextColor(ContextCompat.getColor(activity, preference.getDataInt("THEME_COLOR_PRIMARY")));

                                textView.setOnClickListener(view -> {
                                    // geo:0,0?q= asks the map app to search for the encoded text
                                    // rather than go to fixed coordinates.
                                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(textView.getText().toString()));
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    mapIntent.setPackage("com.google.android.apps.maps");
                                    activity.startActivity(mapIntent);
                                });
                            } else {
                                textView.setText(FromHtml.getText(Utils.GetReturnSingleValue(value)));
                                textView.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));
                            }
                            break;
                    }

                    textView.setPadding(0, 0, 0, 18);

                    // The post-processing below works on the text the switch produced, read back
                    // through getText().
                    String finalValue = textView.getText().toString();
                    String finalRecordType = textView.getTag(R.id.view_type).toString();
                    // Email handling applies to the email and multi-email types and to the cc, bcc
                    // and to_email fields, but only when the whole shown text matches Android's
                    // email address pattern.
                    if ((finalRecordType.equals("email") || finalRecordType.equals("multi-email") || name.equals("cc") || name.equals("bcc") || name.equals("to_email"))
                            && finalValue.matches(Patterns.EMAIL_ADDRESS.toString())) {
                        // With ISEMPTY false, the masked address is linkified so a tap goes to the
                        // system mail handler. Otherwise it is underlined and a tap opens
                        // EmailComposeActivity to create a record tied to this one. If masking
                        // throws, the unmasked text is shown.
                        if (!preference.getBooleanData("ISEMPTY")) {
                            try {
                                textView.setText(Utils.ApplyMaskingIfConfigured(activity, finalValue.trim().length(), finalValue, "MASK_EMAIL_ADDRESS"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                textView.setText(finalValue);
                            }
                            Linkify.addLinks(textView, Linkify.EMAIL_ADDRESSES);
                        } else {

                            try {
                                textView.setText(Html.fromHtml("<u>" + Utils.ApplyMaskingIfConfigured(activity, finalValue.trim().length(), finalValue, "MASK_EMAIL_ADDRESS") + "</u>"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                textView.setText(Html.fromHtml("<u>" + finalValue + "</u>"));
                            }
                            textView.setTextColor(ContextCompat.getColor(activity, preference.getDataInt("THEME_COLOR_PRIMARY")));

                            textView.setOnClickListener(view -> {

                                Intent intent = new Intent(activity, EmailComposeActivity.class);
                                // The compose screen receives finalValue, the text read before
                                // masking, not the masked text now on screen.
                                intent.putExtra("to_email", finalValue);
                                intent.putExtra("module_name", moduleName);
                                intent.putExtra("parent_id", myRecord.get("id"));
                                intent.putExtra("field_text", myRecord.get("name"));
                                intent.putExtra("Type", "CREATE_RECORD");
                                activity.startActivity(intent);

                            });
                        }
                    } else if ((finalRecordType.equals("url") && finalValue.matches(android.util.Patterns.WEB_URL.toString())) || (finalRecordType.equals("audio") && !(finalValue == null || finalValue.isEmpty()))) {
                        // URL views link only when the text matches Android's web URL pattern.
                        // Audio views link whenever their text is non-empty.
                        Linkify.addLinks(textView, Linkify.WEB_URLS);
                    } else if ((finalValue.length() >= 10 && finalValue.matches(android.util.Patterns.PHONE.toString()) &&
                            finalRecordType.equals("multi-phone")) || (finalRecordType.equals("phone") ||
                            finalRecordType.equals("whatsapp-number"))) {

                        // Reached for multi-phone values of at least 10 characters that match
                        // Android's phone pattern, and for every phone or whatsapp-number view
                        // regardless of its text. For example, a phone field holding "" still gets
                        // the underline and the dial click.
                        try {
                            textView.setText(Html.fromHtml("<u>" + Utils.ApplyMaskingIfConfigured(activity, finalValue.trim().length(), finalValue, "MASK_PHONE_NUMBER") + "</u>"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            textView.setText(Html.fromHtml("<u>" + finalValue + "</u>"));
                        }
                        textView.setTextColor(ContextCompat.getColor(activity, preference.getDataInt("THEME_COLOR_PRIMARY")));

                        // The dial helper gets both the shown, possibly masked text and the
                        // unmasked finalValue, plus the module name and record id.
                        textView.setOnClickListener(view -> Utils.ClickToDialPhone(activity, textView.getText().toString(), finalValue, moduleName, myRecord.get("id")));
                    } else if (finalRecordType.equals("address") || (finalRecordType.equals("multi-address") && !(finalValue.isEmpty() || finalValue == null || finalValue.equals("null")))) {

                        // Address views, and multi-address views whose text is non-empty and not
                        // "null", are underlined from their current text. A tap opens Google Maps
                        // searching for that text.
                        textView.setText(Html.fromHtml("<u>" + textView.getText() + "</u>"));
                        textView.setTextColor(ContextCompat.getColor(activity, preference.getDataInt("THEME_COLOR_PRIMARY")));

                        textView.setOnClickListener(v15 -> {
                            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(textView.getText().toString()));
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            activity.startActivity(mapIntent);
                        });
                    } else {

                        // Checkbox views show yes only for "1". Any other value, including "",
                        // shows no.
                        if (viewType.equals("checkbox")) {
                            if (finalValue.equals("1")) {
                                textView.setText(R.string.yes);
                            } else {
                                textView.setText(R.string.no);
                            }
                        } else {
                            if (!finalValue.equals("")) {
                                // Numeric text is reformatted through Utils.StringConversion of
                                // its double value. Comment views are not reset here, so what the
                                // comment case or addReadMore placed on them stays.
                                if (Utils.isNumeric(finalValue)) {
                                    textView.setText(Utils.StringConversion(Double.parseDouble(finalValue.trim())));
                                } else if (!viewType.equals("comment")) {
                                    textView.setText(finalValue);
                                }
                            } else {
                                textView.setText(finalValue);
                            }
                        }
                    }
                }

                // This also applies to labels: a shown text of exactly "false" or "-1" is cleared.
                String textViewValue = textView.getText().toString();
                if (textViewValue.equals("false") || textViewValue.equals("-1")) {
                    textViewValue = "";
                    textView.setText(textViewValue);
                }
            } else if (className.equalsIgnoreCase("LinearLayout")) {

                LinearLayout linearLayout = (LinearLayout) v;

                String name = linearLayout.getTag(R.id.name).toString();
                String domName = linearLayout.getTag(R.id.dom_name).toString();
                String viewType = linearLayout.getTag(R.id.view_type).toString();
                String relateModule = linearLayout.getTag(R.id.relate_module).toString();
                String functionName = linearLayout.getTag(R.id.function).toString();

                // An empty options name is replaced by one derived from the function tag. The
                // resolved values, split on commas, are then rendered as chips in collapsed form.
                if (domName != null) {
                    if (domName.isEmpty()) {
                        if (functionName != null && !functionName.isEmpty()) {
                            domName = Utils.GetFunctionToOptionName(functionName);
                        }
                    }
                }

                if (viewType.equals("multi-select")) {

                    createViewForMultiSelect(activity, name, viewType, relateModule, linearLayout, Utils.ConvertStringToList(Utils.GetMultiSelectValueBasedOnKey(activity, domName, myRecord.get(name), "").toString(), ","), false);
                }
            }
        }

    }

    /**
     * Picks the detail screen for a module name and starts it, passing the id and module as
     * record_id and module_name extras. Contact, B2c, Bulk, Lead, RefreshMart and Account share
     * ContactDetailActivity; Message and Call share CallDetailActivity. Quotation and any unlisted
     * module use DynamicDetailsActivity. User starts nothing and shows a toast instead. Matching
     * is exact and case-sensitive.
     */
    private static void GetDetailBasedModule(Activity activity, String parentId, String parentModuleId) {

        switch (parentModuleId) {
            case "Contact":
            case "B2c":
            case "Bulk":
            case "Lead":
            case "RefreshMart":
            case "Account":

                Intent intent = new Intent(activity, ContactDetailActivity.class);
                intent.putExtra("record_id", parentId);
                intent.putExtra("module_name", parentModuleId);
                activity.startActivity(intent);
                break;
            case "Message":
            case "Call":

                Intent intent1 = new Intent(activity, CallDetailActivity.class);
                intent1.putExtra("record_id", parentId);
                intent1.putExtra("module_name", parentModuleId);
                activity.startActivity(intent1);

                break;
            case "Quotation":

                Intent intent2 = new Intent(activity, DynamicDetailsActivity.class);
                intent2.putExtra("record_id", parentId);
                intent2.putExtra("module_name", parentModuleId);
                activity.startActivity(intent2);
                break;
            case "Email":

                Intent intent3 = new Intent(activity, EmailDetailActivity.class);
                intent3.putExtra("record_id", parentId);
                intent3.putExtra("module_name", parentModuleId);
                activity.startActivity(intent3);
                break;
            case "Campaign":

                Intent intent4 = new Intent(activity, CampaignDetailActivity.class);
                intent4.putExtra("record_id", parentId);
                intent4.putExtra("module_name", parentModuleId);
                activity.startActivity(intent4);
                break;
            case "User":
                ToastMsgCustom.ShowSuccessMsg(activity, "This module is not available.");
                break;
            default:

                Intent intent5 = new Intent(activity, DynamicDetailsActivity.class);
                intent5.putExtra("record_id", parentId);
                intent5.putExtra("module_name", parentModuleId);
                activity.startActivity(intent5);
        }
    }

    /**
     * Creates one label or value view, tags it with the field metadata that getRecordDetails reads
     * back, and appends it to both list and linearLayout. When multiSelectLayout is given, the
     * tags, visibility and list entry go to that layout instead, and the new TextView is added
     * only for the label type "-1".
     */
    private static void createTextView(Activity activity, List<View> list, LinearLayout linearLayout, String name, String fieldAccess, String viewType, String value, String domName, String relateModule, String tableName, String funName, LinearLayout multiSelectLayout, int visibility) {

        LinearLayout.LayoutParams textViewParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams viewParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Labels use textViewParm with a 4dp top margin; value views use viewParm with no top
        // margin. Both have 10dp side margins.
        textViewParm.setMargins(Utility.convertDpToPixel(10), Utility.convertDpToPixel(4), Utility.convertDpToPixel(10), 0);
        viewParm.setMargins(Utility.convertDpToPixel(10), 0, Utility.convertDpToPixel(10), 0);

        TextView textView = new TextView(activity);
        textView.setId(View.generateViewId());
        textView.setText(FromHtml.getText(value));

        textView.setTextColor(ContextCompat.getColor(activity, R.color.colorGreyishRed));
        // Labels are limited to one line and most values to three. Textarea values get no line
        // limit here.
        if (viewType.equals("-1")) {
            textView.setMaxLines(1);
        } else if (!viewType.equals("textarea")) {
            textView.setMaxLines(3);
        }

        if (multiSelectLayout != null) {

            multiSelectLayout.setTag(R.id.view_type, viewType);
            multiSelectLayout.setTag(R.id.name, name);

            multiSelectLayout.setTag(R.id.fieldAccess, fieldAccess);
            multiSelectLayout.setVisibility(visibility);
            multiSelectLayout.setTag(R.id.dom_name, domName);
            multiSelectLayout.setTag(R.id.relate_module, relateModule);
            multiSelectLayout.setTag(R.id.table_name, tableName);
            multiSelectLayout.setTag(R.id.function, funName);

            list.add(multiSelectLayout);
            linearLayout.addView(multiSelectLayout, viewParm);
        } else {
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTag(R.id.view_type, viewType);
            textView.setTag(R.id.name, name);
            textView.setVisibility(visibility);

            textView.setTag(R.id.fieldAccess, fieldAccess);
            textView.setTag(R.id.dom_name, domName);
            textView.setTag(R.id.relate_module, relateModule);
            textView.setTag(R.id.table_name, tableName);
            textView.setTag(R.id.function, funName);

            list.add(textView);
        }

        if (viewType.equals("-1")) {
            linearLayout.addView(textView, textViewParm);
        } else {
            if (multiSelectLayout == null) {
                linearLayout.addView(textView, viewParm);
            }
        }

    }

    /**
     * Renders the card for myRecord into parentLayout, appending views without clearing it first.
     * filed names an extra field to show. If the module layout lacks it, it is appended at the
     * end: from its stored field definition when one exists, else as a synthetic datetime field
     * (updated_at, created_at, or sending_date in module Whatsapp), else as a text field.
     */
    public static void createForm(Activity activity, String moduleName, LinearLayout parentLayout, HashMap<String, String> myRecord, String filed) {

        MySharedPreference preference = MySharedPreference.getInstance(activity);
        db = DBDynamicForm.getInstance(activity);

        String loginUserId = preference.getData("LOGIN_USER_ID");
        String isUserAdmin = preference.getData("IS_USER_ADMIN");
        // A null login user id and a null assigned user id both become "", so the owner comparison
        // below never sees null.
        if (loginUserId == null) loginUserId = "";

        String assignedId = myRecord.containsKey("assigned_user_id") ?
                myRecord.get("assigned_user_id") : "";
        if (assignedId == null) assignedId = "";

        // Prefers the module's dynamic list layout and falls back to its stored "list" layout when
        // that one is empty.
        ArrayList<HashMap<String, Object>> arrayList = db.GetDynamicList(moduleName);

        if (arrayList.isEmpty() || arrayList.size() <= 0) {
            arrayList = db.getLayout(moduleName, "list");
        }

        ArrayList<Boolean> addAtLastField = new ArrayList<>();
        HashMap<String, Object> map = db.getLayoutListFieldDef(moduleName, filed);

        // Taken before any insertion, so an added field always goes last. With an empty layout,
        // nothing is added.
        int positionToInsertNewField = arrayList.size();

        if (positionToInsertNewField > 0 && filed != null && !filed.isEmpty()) {
            for (int i = 0; i < positionToInsertNewField; i++) {
                // Any layout entry whose name equals filed marks the field as already present.
                if (arrayList.get(i).get("name").equals(filed)) {
                    addAtLastField.add(true);
                }
            }

            if (!addAtLastField.contains(true)) {
                if (map != null && !map.isEmpty()) {
                    arrayList.add(positionToInsertNewField, map);
                } else {

                    if (filed.equals("updated_at") || filed.equals("created_at") || (filed.equals("sending_date") && moduleName.equals("Whatsapp"))) {

                        // Synthetic labels: updated_at becomes "Updated At", sending_date becomes
                        // "Sending Date", and anything else reaching here becomes "Created At".
                        String dispalyLabel = filed.equals("updated_at") ? "Updated At" : (filed.equals("sending_date") ?
                                "Sending Date" : "Created At");

                        HashMap<String, Object> field = new HashMap<>();

                        field.put("type", "datetime");
                        field.put("name", filed);
                        field.put("display_label", dispalyLabel);
                        field.put("module", "");
                        field.put("dom_name", "");
                        field.put("function", "");
                        arrayList.add(positionToInsertNewField, field);
                    } else {

                        String dispalyLabel;

                        try {
                            // Capitalises the first letter and turns underscores into spaces. For
                            // example, "due_date" becomes "Due date". The catch keeps only the
                            // underscore replacement.
                            dispalyLabel = filed.substring(0, 1).toUpperCase() + filed.substring(1);
                            dispalyLabel = dispalyLabel.replace("_", " ");
                        } catch (Exception e) {
                            dispalyLabel = filed.replace("_", " ");
                            e.printStackTrace();
                        }

                        HashMap<String, Object> map1 = new HashMap<>();
                        map1.put("type", "text");
                        map1.put("name", filed);
                        map1.put("display_label", dispalyLabel);
                        map1.put("module", "");
                        map1.put("dom_name", "");
                        map1.put("function", "");
                        arrayList.add(positionToInsertNewField, map1);
                    }
                }
            }
        }

        List<View> allViewList = new ArrayList<>();

        int size = arrayList.size();

        // The first two layout entries are never rendered; rendering starts at index 2.
        for (int i = 2; i < size; i++) {

            String fieldType = arrayList.get(i).containsKey("type") ?
                    arrayList.get(i).get("type").toString() : "";

            String name = arrayList.get(i).containsKey("name") ?
                    arrayList.get(i).get("name").toString() : "";

            String tableName = arrayList.get(i).containsKey("table_name") ?
                    arrayList.get(i).get("table_name").toString() : "";

            String displayLabel = arrayList.get(i).containsKey("display_label") ?
                    arrayList.get(i).get("display_label").toString() : "";

            String relateModule = arrayList.get(i).containsKey("module") ?
                    arrayList.get(i).get("module").toString() : "";

            // The options name is taken from the "options" key and passed on as dom_name.
            String domName = arrayList.get(i).containsKey("options") ?
                    arrayList.get(i).get("options").toString() : "";

            String functionName = arrayList.get(i).containsKey("function") ?
                    arrayList.get(i).get("function").toString() : "";

            String fieldAccess = arrayList.get(i).containsKey("access") ?
                    arrayList.get(i).get("access").toString() : "";

            // multi-tag fields are skipped entirely here, even though getRecordDetails has a case
            // for them.
            if (!fieldType.equals("multi-tag")) {

                // Admins see every field, and so does any field with an empty access value.
                // owner_read_owner_write fields appear only when the trimmed assigned user id
                // equals the trimmed login user id. Fields with any other access value are shown.
                // Each shown field adds a "<name>_label" label followed by its value view.
                if (isUserAdmin.equals("1") || fieldAccess.equals("")) {

                    // A relate field named team_id is shown under team_set_id. This sends it
                    // through the team-name path in getRecordDetails and keeps it unlinked.
                    if (fieldType.equals("relate") && "team_id".equals(name)) {
                        name = "team_set_id";
                    }

                    createTextView(activity, allViewList, parentLayout, name + "_label", fieldAccess, "-1", displayLabel, "", "", "", "", null, View.VISIBLE);

                    if ("multi-select".equals(fieldType)) {
                        LinearLayout multiSelectLayout = new LinearLayout(activity);

                        createTextView(activity, allViewList, parentLayout, name, fieldAccess, fieldType, "", domName, relateModule, tableName, functionName, multiSelectLayout, View.VISIBLE);
                    } else {
                        createTextView(activity, allViewList, parentLayout, name, fieldAccess, fieldType, "", domName, relateModule, tableName, functionName, null, View.VISIBLE);
                    }

                    // Called once per shown field with the whole list so far. For n shown fields,
                    // the first value view is therefore filled n times.
                    getRecordDetails(activity, moduleName, allViewList, myRecord);
                } else {

                    if (fieldAccess.equals("owner_read_owner_write")) {

                        if (assignedId.trim().equals(loginUserId.trim())) {

                            if (fieldType.equals("relate") && "team_id".equals(name)) {
                                name = "team_set_id";
                            }
                            createTextView(activity, allViewList, parentLayout, name + "_label", fieldAccess, "-1", displayLabel, "", "", "", "", null, View.VISIBLE);

                            if ("multi-select".equals(fieldType)) {
                                LinearLayout multiSelectLayout = new LinearLayout(activity);

                                createTextView(activity, allViewList, parentLayout, name, fieldAccess, fieldType, "", domName, relateModule, tableName, functionName, multiSelectLayout, View.VISIBLE);
                            } else {

                                createTextView(activity, allViewList, parentLayout, name, fieldAccess, fieldType, "", domName, relateModule, tableName, functionName, null, View.VISIBLE);
                            }
                            getRecordDetails(activity, moduleName, allViewList, myRecord);
                        }
                    } else {

                        if (fieldType.equals("relate") && "team_id".equals(name)) {
                            name = "team_set_id";
                        }

                        createTextView(activity, allViewList, parentLayout, name + "_label", fieldAccess, "-1", displayLabel, "", "", "", "", null, View.VISIBLE);

                        if ("multi-select".equals(fieldType)) {
                            LinearLayout multiSelectLayout = new LinearLayout(activity);

                            createTextView(activity, allViewList, parentLayout, name, fieldAccess, fieldType, "", domName, relateModule, tableName, functionName, multiSelectLayout, View.VISIBLE);
                        } else {

                            createTextView(activity, allViewList, parentLayout, name, fieldAccess, fieldType, "", domName, relateModule, tableName, functionName, null, View.VISIBLE);
                        }
                        getRecordDetails(activity, moduleName, allViewList, myRecord);
                    }
                }
            }
        }
    }

    /**
     * For a non-empty list, replaces linearLayout's content with one chip per value, followed by a
     * toggle chip. At most two value chips are shown while collapsed (isShowAll false), and all of
     * them when expanded. Every getRecordDetails pass rebuilds it collapsed.
     */
    private static void createViewForMultiSelect(Activity activity, String name, String viewType, String relateModule, LinearLayout linearLayout, List<String> dataList, boolean isShowAll) {

        MySharedPreference preference = MySharedPreference.getInstance(activity);

        if (dataList != null && !dataList.isEmpty()) {

            ChipGroup chipGroup = new ChipGroup(activity);
            chipGroup.setClipToOutline(true);
            int size = dataList.size();

            // For example: 5 values collapsed give 2 chips, 5 values expanded give 5, and 1 value
            // gives 1 either way.
            int chipAdd = !isShowAll ? (size > 2 ? 2 : size) : size;

            for (int i = 0; i < chipAdd; i++) {
                // The layout is cleared on the first iteration so the previous chip group is
                // removed before rebuilding. chipAdd is at least 1 here because the list is
                // non-empty.
                if (i == 0) {
                    chipGroup.removeAllViews();
                    linearLayout.removeAllViews();
                }

                String dataStr = dataList.get(i);

                // A null or empty value stops the build. The chips made so far are never attached,
                // an empty TextView is added and no toggle chip appears.
                if (dataStr != null && !dataStr.isEmpty()) {
                    Chip chip = new Chip(activity);
                    int dps = 2;
                    // 2dp converted to pixels for the screen's density.
                    int boundary = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps,
                            activity.getResources().getDisplayMetrics());
                    chip.setPadding(boundary, boundary, boundary, boundary);
                    chip.setText(FromHtml.getText(dataStr));
                    chip.setChipStrokeColor(ColorStateList.valueOf(activity.getResources().getColor(preference.getDataInt("THEME_COLOR_PRIMARY"))));
                    chip.setChipStrokeWidth(2.0f);
                    chip.setChipBackgroundColorResource(android.R.color.transparent);
                    chip.setChipStartPadding(2.0f);
                    chip.setEllipsize(TextUtils.TruncateAt.END);
                    chip.setTextSize(14);
                    chipGroup.addView(chip);
                } else {
                    TextView textView = new TextView(activity);
                    textView.setId(View.generateViewId());

                    LinearLayout.LayoutParams layoutParm0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    layoutParm0.setMargins(8, 0, 0, 2);

                    linearLayout.addView(textView, layoutParm0);
                    return;
                }
            }

            Chip chip2 = new Chip(activity);

            // The toggle is shown only when there are more than two values. Collapsed, it shows
            // tag_readMore_text with the hidden count (5 values give 3); expanded, it shows
            // read_less.
            if (!isShowAll) {
                if (size > 2) {

                    chip2.setText(FromHtml.getText(activity.getString(R.string.tag_readMore_text, size - 2)));
                    chip2.setVisibility(View.VISIBLE);
                } else {
                    chip2.setVisibility(View.GONE);
                }
            } else {
                if (size > 2) {
                    chip2.setVisibility(View.VISIBLE);
                    chip2.setText(R.string.read_less);
                } else {
                    chip2.setVisibility(View.GONE);
                }
            }

            chip2.setTextColor(ContextCompat.getColor(activity, preference.getDataInt("THEME_COLOR_PRIMARY")));
            chip2.setChipStartPadding(2.0f);
            chip2.setTextSize(14);
            chip2.setChipBackgroundColorResource(android.R.color.transparent);
            chipGroup.addView(chip2);
            // A tap clears the group and rebuilds the whole layout. It expands only when the
            // toggle text ends with the readMore string, and collapses otherwise. The expanded
            // state is kept nowhere else.
            chip2.setOnClickListener(v -> {
                String textCheck = chip2.getText().toString();
                chipGroup.removeAllViews();
                createViewForMultiSelect(activity, name, viewType, relateModule, linearLayout, dataList, textCheck.endsWith(activity.getString(R.string.readMore)));
            });

            LinearLayout.LayoutParams layoutParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutParm.setMargins(8, 0, 0, 2);

            linearLayout.addView(chipGroup, layoutParm);

        } else {
            // With no values, only an empty TextView is added, and existing children are left in
            // place.
            TextView textView = new TextView(activity);
            textView.setId(View.generateViewId());

            LinearLayout.LayoutParams layoutParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutParm.setMargins(8, 0, 0, 2);

            linearLayout.addView(textView, layoutParm);
        }
    }

}
