package com.valneza.enjaycrm.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.valneza.enjaycrm.Actions.EmailComposeActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.create.DynamicCreateActivity;
import com.valneza.enjaycrm.activity.details.CallDetailActivity;
import com.valneza.enjaycrm.activity.details.CampaignDetailActivity;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.activity.details.EmailDetailActivity;
import com.valneza.enjaycrm.activity.others.DynamicRelateRecordListActivity;
import com.valneza.enjaycrm.activity.others.MapsActivity;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.advanceSearch.FlipAnimator;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.quotation.QuotationClassRoom;
import com.valneza.enjaycrm.singleton.AskPermission;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.singleton.TagModuleConcept;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.AddLineItem;
import com.valneza.enjaycrm.webservices.AttachRelationship;
import com.valneza.enjaycrm.webservices.SetEntryRemoveCampaign;
import com.valneza.enjaycrm.webservices.SetRelationship;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAdapter extends BaseSwipeAdapter {
    /**
     * Receives icon taps, row taps and long presses when the host activity is not a
     * RecordsListActivity. It is set through setOnModuleListItemClick and must be set before rows
     * of a selectable list are bound.
     */
    private ModuleListRecordClickListener moduleClickListener;
    /**
     * Receives the same row events when the host activity is a RecordsListActivity. It is set
     * through setOnRecordListItemClick.
     */
    private RecordListClickListener recordClickListener;
    /**
     * The constructor stores this same object as selectedItems, so both fields and the caller
     * share one array, and every selection change is visible to whoever passed it in.
     */
    private final SparseBooleanArray previouslySelectedItems;
    /**
     * original_module_name holds the search module. SetRelationship compares it with module_name:
     * when they are equal it attaches a relationship, and when they differ it adds a line item.
     * parent_id, parent_type, table_name and relationship_name describe the parent record that a
     * LINK_LIST pick is attached to.
     */
    private final String original_module_name, field_name_related_to, listType, module_name, parent_id, parent_type, table_name, parent_related_field, relationship_name;
    /**
     * These flags set the default visibility of the email action and of the call, SMS and WhatsApp
     * actions on every row. Module-specific cases in fillValues override them afterwards.
     */
    private final boolean multiField_phone, multiField_email, multiField_address;
    /**
     * The rows, indexed by list position. The constructor replaces a null list with an empty one,
     * so this list is never null. Deletes and WhatsApp status updates remove entries from it in
     * place.
     */
    private final ArrayList<LinkedHashMap> linkedHashMapsData;
    /**
     * Holds one relationship list per row, at the same positions as linkedHashMapsData. When this
     * list is empty, the actions pass an empty list instead of indexing it.
     */
    private final ArrayList<ArrayList<LinkedHashMap>> linkedHashMapRelationship;
    /**
     * The display configuration. fillValues and OnRecordClick read the keys "header" and
     * "subHeader" as field names, "SORT_BY" for the chip view, and "getAll" = "1" on dashboard
     * lists to show the assigned user.
     */
    private final HashMap<String, String> hashMap;
    /**
     * Each key is a selected position whose value is true. toggleSelection deletes keys rather
     * than storing false, so size() equals the number of selected rows.
     */
    private final SparseBooleanArray selectedItems;
    /**
     * The positions that were animated into the selected state. When reverseAllAnimations is set,
     * applyIconAnimation flips exactly these positions back.
     */
    private final SparseBooleanArray animationItemsIndex;
    final Activity activity;
    final MySharedPreference myPreference;
    private final DBDynamicForm dbDynamicForm;
    private final ListAdapter.NotifyListenersInterface notifyListnerInterface;
    /**
     * These views belong to the row that fillValues bound most recently. Each bind overwrites
     * them, so selectMultiple and applyClickEvents act on the last bound row's views.
     */
    private RelativeLayout icon_container, icon_back;
    private LinearLayout linear, header_subheader_ll;
    /**
     * SetDividerView writes height from the icon row's measured height. delete_count counts the
     * successful deletes made through this adapter instance and is reported after each one.
     */
    private int height, delete_count;
    private TextView Initials;
    /**
     * The position whose selection was just toggled, or -1 when no flip is pending. The field is
     * static, so every ListAdapter instance shares it.
     */
    private static int currentSelectedIndex = -1;
    /**
     * reverseAllAnimations is set by clearSelections and cleared by resetAnimationIndex; while
     * set, previously animated rows flip back on rebind. favorite is scratch state that
     * GetFavorite rewrites on each bind and each tap.
     */
    private boolean reverseAllAnimations = false, favorite;

    /**
     * A null data list or a null type_key becomes an empty container. The relationship list and
     * the selection array are stored as given, so the caller and the adapter share them. The
     * SharedPreferences and database singletons are fetched once here and reused for every row.
     */
    public ListAdapter(Activity activity, String module_name, String search_module, ArrayList<LinkedHashMap> data, ArrayList<ArrayList<LinkedHashMap>> relationship_data, HashMap<String, String> type_key, String listType, String field_name_related_to, String parent_id, String parent_type, String table_name, String relationship_name, boolean multiField_address, boolean multiField_email, boolean multiField_phone, String parent_related_field, NotifyListenersInterface notifyListenersInterface, SparseBooleanArray previouslySelectedItems) {
        this.activity = activity;
        if (data != null) {
            linkedHashMapsData = data;
        } else {
            linkedHashMapsData = new ArrayList<>();
        }
        if (type_key != null) {
            hashMap = type_key;
        } else {
            hashMap = new HashMap<>();
        }
        this.module_name = module_name;
        original_module_name = search_module;
        this.listType = listType;
        this.field_name_related_to = field_name_related_to;
        notifyListnerInterface = notifyListenersInterface;
        this.parent_id = parent_id;
        this.parent_type = parent_type;
        this.table_name = table_name;
        this.relationship_name = relationship_name;
        this.multiField_phone = multiField_phone;
        this.parent_related_field = parent_related_field;
        this.multiField_address = multiField_address;
        this.multiField_email = multiField_email;
        linkedHashMapRelationship = relationship_data;
        this.previouslySelectedItems = previouslySelectedItems;
        selectedItems = previouslySelectedItems;
        animationItemsIndex = new SparseBooleanArray();
        myPreference = MySharedPreference.getInstance(activity);
        dbDynamicForm = DBDynamicForm.getInstance(activity);
    }

    /**
     * Reduces a file field's stored value to one file name. A value containing "filename" is
     * parsed as a JSON array and the first object's "filename" is returned, or "" when the array
     * is empty. Otherwise a comma-separated value keeps its first part, for example "a.pdf,b.pdf"
     * gives "a.pdf", and the texts "null" and "[]" become "". When the JSON cannot be parsed, the
     * input comes back unchanged.
     */
    private static String GetReturnSingleValue(String field_value) {
        try {
            if (field_value.contains("filename")) {
                JSONArray json_ary = new JSONArray(field_value);
                if (json_ary.length() > 0) {
                    JSONObject first_object = json_ary.getJSONObject(0);
                    field_value = first_object.getString("filename");
                } else {
                    field_value = "";
                }
            } else {
                if (!field_value.isEmpty() && field_value.contains(",")) {
                    String[] arr_string = field_value.split(",");
                    field_value = arr_string[0];
                } else if (field_value.equals("null") || field_value.equals("[]")) {
                    field_value = "";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return field_value;
    }

    /**
     * Returns the adapter's live list, not a copy. A caller that edits it changes what the rows
     * show on the next refresh.
     */
    public ArrayList<LinkedHashMap> getList() {
        return linkedHashMapsData;
    }

    /**
     * Redraws the selection state for pos using the initials, back-icon and row views captured by
     * the most recent fillValues call, so pos must be the row that was just bound for the right
     * views to change.
     */
    public void selectMultiple(int pos) {
        applyIconAnimation(pos, Initials, icon_back, linear);
    }

    /**
     * Inflates one row. fillValues picks its branch by the same module and VIEW_TYPE test, so the
     * two must stay in step, because the card branch looks up ids that exist only in the card
     * layout. When the APP_SCREEN_SECURED preference is on, FLAG_SECURE is set on the activity's
     * whole window each time a row is created.
     */
    @Override
    public View generateView(int position, ViewGroup parent) {
        // Prevent screenshots and screen recording
        if(myPreference.getBooleanData("APP_SCREEN_SECURED")){
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        View v;
        // Call and Message rows always use the call/SMS layout, even when the card view preference
        // is set.
        if (module_name.equals("Call") || module_name.equals("Message")) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.calls_sms_list_row, parent, false);
        } else {
            if (myPreference.getData("VIEW_TYPE").equals("card")) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_cardview_list, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_ui, parent, false);
            }
        }
        return v;
    }


    /**
     * Fills one row for position. The card branch runs when VIEW_TYPE is "card" and the module is
     * neither Call nor Message, and the swipe branch runs otherwise. After either branch, the same
     * tail applies field access for non-admins, the activated state, the selection flip and the
     * click routing. Each listener set here captures position at bind time, and later taps on the
     * row use that value.
     */
    @Override
    public void fillValues(int position, final View convertView) {
        TextView headerView = convertView.findViewById(R.id.headerView);
        TextView subHeaderView = convertView.findViewById(R.id.subHeader);
        // These assignments overwrite the adapter-wide view fields with this row's views. Later
        // code in this bind and applyClickEvents rely on them pointing at this row.
        Initials = convertView.findViewById(R.id.txt_Initials);
        RelativeTimeTextView timestamp_view = convertView.findViewById(R.id.timestamp);
        icon_container = convertView.findViewById(R.id.icon_container);
        icon_back = convertView.findViewById(R.id.icon_back);
        linear = convertView.findViewById(R.id.linear);
        header_subheader_ll = convertView.findViewById(R.id.header_subheader_ll);
        // These values are read once per bind and captured by the click lambdas below. A change in
        // the data after binding is seen only after the next refresh rebinds the row.
        String cc = getValueOfField(position, "cc");
        String record_name = getValueOfField(position, "name");
        String compose_type = getValueOfField(position, "compose_type");
        final String record_id = getValueOfField(position, "id");
        // GetFieldBasedValue returns the raw stored id without type formatting or masking, which
        // Utils.ApplyFieldsAccess needs at the end of this method.
        String assigned_user_id = GetFieldBasedValue(position, "assigned_user_id");
        String is_user_admin = myPreference.getData("IS_USER_ADMIN");
        boolean useCardView = myPreference.getData("VIEW_TYPE").equals("card");
        // Only card rows reach this branch. Call and Message stay in the swipe branch because
        // generateView inflated the call/SMS layout for them.
        if (useCardView && !(module_name.equals("Call") || module_name.equals("Message"))) {
            if (myPreference.getData("VIEW_TYPE").equals("card")) {
                IconicsTextView call, sms, whatsapp, whatsapp_remove_icon, pdf_download, map_view, more, email, favoriteIcon, share_icon, whatsapp_icon;
                call = convertView.findViewById(R.id.call_button);
                sms = convertView.findViewById(R.id.sms_button);
                whatsapp = convertView.findViewById(R.id.whatsapp_button);
                whatsapp_icon = convertView.findViewById(R.id.whatsapp_button1);
                pdf_download = convertView.findViewById(R.id.PdfDownload_button);
                map_view = convertView.findViewById(R.id.map_button);
                more = convertView.findViewById(R.id.more_button);
                email = convertView.findViewById(R.id.email_button);
                favoriteIcon = convertView.findViewById(R.id.favoriteIconView);
                share_icon = convertView.findViewById(R.id.share_record);
                ProgressBar progressBar = convertView.findViewById(R.id.progress_bar);

                IconicsTextView visible_button = convertView.findViewById(R.id.visible_button);
                IconicsTextView attachment = convertView.findViewById(R.id.attachment_button);
                IconicsTextView whatsapp_minus = convertView.findViewById(R.id.whatsapp_minus);
                IconicsTextView edit_icon, delete_icon;
                edit_icon = convertView.findViewById(R.id.edit_button);
                delete_icon = convertView.findViewById(R.id.delete_button);
                ImageView attendance_image = convertView.findViewById(R.id.attendImageView);
                View divider_view = convertView.findViewById(R.id.divider_line);
                LinearLayout linearLayout = convertView.findViewById(R.id.iconLiner);
                // The minus (campaign removal) action starts hidden; only the CheckList case turns
                // it on.
                whatsapp_minus.setVisibility(View.GONE);
                // The multi-field flags set the defaults first. The module switch below and the
                // icon-count rule after it may override them.
                if (multiField_email) {
                    email.setVisibility(View.VISIBLE);
                } else {
                    email.setVisibility(View.GONE);
                }
                if (multiField_phone) {
                    // enable phone actions
                    call.setVisibility(View.VISIBLE);
                    sms.setVisibility(View.VISIBLE);
                    whatsapp.setVisibility(View.VISIBLE);
                } else {
                    // disable phone actions
                    whatsapp.setVisibility(View.GONE);
                    call.setVisibility(View.GONE);
                    sms.setVisibility(View.GONE);
                }
                // The check-in map action is shown only for Task; other modules keep the layout's
                // own default.
                if ("Task".equals(module_name)) {
                    map_view.setVisibility(View.VISIBLE);
                }
                // make divider view visible
                divider_view.setVisibility(View.VISIBLE);
                // The divider is resized after layout to the icon row's height. Some cases below
                // call this again, and each call adds one more one-shot layout listener.
                SetDividerView(divider_view, linearLayout);

                SetTimeStamp(position, timestamp_view);
                String send_status = getValueOfField(position, "send_status");
                // The per-module visibility rules. The icon-count step after this switch decides
                // edit, delete and more again, so their settings here affect only what gets
                // counted.
                switch (module_name) {
                    case "EMB_Event_Member":
                        // attendance actions
                        attendance_image.setVisibility(View.VISIBLE);
                        call.setVisibility(View.VISIBLE);
                        sms.setVisibility(View.VISIBLE);
                        whatsapp.setVisibility(View.VISIBLE);
                        more.setVisibility(View.VISIBLE);
                        divider_view.setVisibility(View.VISIBLE);
                        SetDividerView(divider_view, linearLayout);
                        break;
                    case "EM_Event_Master":
                    case "em_Events_Management":
                        visible_button.setVisibility(View.VISIBLE);
                        // event edit and delete buttons
                        edit_icon.setVisibility(View.VISIBLE);
                        delete_icon.setVisibility(View.VISIBLE);
                        more.setVisibility(View.GONE);
                        divider_view.setVisibility(View.VISIBLE);
                        SetDividerView(divider_view, linearLayout);
                        break;
                    case "Whatsapp":
                        Initials.setVisibility(View.GONE);
                        whatsapp_icon.setVisibility(View.VISIBLE);
                        whatsapp.setVisibility(View.GONE);
                        favoriteIcon.setVisibility(View.GONE);
                        delete_icon.setVisibility(View.GONE);
                        edit_icon.setVisibility(View.GONE);
                        more.setVisibility(View.GONE);
                        SetDividerView(divider_view, linearLayout);
                        break;
                    case "Email":
                        // For Email, the more button is shown only for sent mail, because its menu
                        // then offers Reply, Reply All and Forward.
                        if (send_status.equals("Sent")) {
                            more.setVisibility(View.VISIBLE);
                        }
                        break;
                    case "CheckList":
                        whatsapp_icon.setVisibility(View.GONE);
                        whatsapp.setVisibility(View.GONE);
                        whatsapp_minus.setVisibility(View.VISIBLE);
                        delete_icon.setVisibility(View.GONE);
                        edit_icon.setVisibility(View.GONE);
                        more.setVisibility(View.GONE);
                        SetDividerView(divider_view, linearLayout);
                        break;
                    case "Note":
                        edit_icon.setVisibility(View.VISIBLE);
                        delete_icon.setVisibility(View.VISIBLE);
                        more.setVisibility(View.GONE);
                        divider_view.setVisibility(View.VISIBLE);
                        SetDividerView(divider_view, linearLayout);
                        break;
                    case "Tag":
                        email.setVisibility(View.VISIBLE);
                        edit_icon.setVisibility(View.VISIBLE);
                        delete_icon.setVisibility(View.VISIBLE);
                        more.setVisibility(View.GONE);
                        divider_view.setVisibility(View.VISIBLE);
                        SetDividerView(divider_view, linearLayout);
                        break;
                    case "Opportunity":
                        call.setVisibility(View.VISIBLE);
                        sms.setVisibility(View.VISIBLE);
                        whatsapp.setVisibility(View.VISIBLE);
                        email.setVisibility(View.VISIBLE);
                        more.setVisibility(View.VISIBLE);
                        divider_view.setVisibility(View.VISIBLE);
                        edit_icon.setVisibility(View.GONE);
                        delete_icon.setVisibility(View.GONE);
                        SetDividerView(divider_view, linearLayout);
                        break;
                    case "Quotation":
                        pdf_download.setVisibility(View.VISIBLE);
                        edit_icon.setVisibility(View.VISIBLE);
                        delete_icon.setVisibility(View.VISIBLE);
                        more.setVisibility(View.GONE);
                        divider_view.setVisibility(View.VISIBLE);
                        SetDividerView(divider_view, linearLayout);
                        break;
                    case "Team":
                    case "User":
                    case "EmailRecipient":
                        email.setVisibility(View.GONE);
                        edit_icon.setVisibility(View.GONE);
                        delete_icon.setVisibility(View.GONE);
                        favoriteIcon.setVisibility(View.GONE);
                        more.setVisibility(View.GONE);
                        divider_view.setVisibility(View.GONE);
                        favoriteIcon.setVisibility(View.GONE);
                        break;
                    case "QuotationLineItem":
                    case "OpportunityLineItem":
                        edit_icon.setVisibility(View.GONE);
                        delete_icon.setVisibility(View.GONE);
                }

                // Counts the children of the icon row that are visible after the switch, including
                // edit, delete and more when the switch left them visible.
                int iconCount = 0;
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    View child = linearLayout.getChildAt(i);
                    if (child.getVisibility() == View.VISIBLE) {
                        iconCount++;
                    }
                }
                // With fewer than 4 visible icons, edit and delete are shown inline and more is
                // hidden. With 4 or more, edit and delete move into the more menu. For example, 3
                // visible icons give inline edit and delete, and 5 give only more. This step
                // overrides cases such as Team or User that hid edit and delete.
                if (iconCount < 4) {
                    edit_icon.setVisibility(View.VISIBLE);
                    delete_icon.setVisibility(View.VISIBLE);
                    more.setVisibility(View.GONE);
                } else {
                    edit_icon.setVisibility(View.GONE);
                    delete_icon.setVisibility(View.GONE);
                    more.setVisibility(View.VISIBLE);
                }
                // The header shows the field named by the "header" key, formatted by
                // getValueOfField.
                headerView.setText(FromHtml.getText(getValueOfField(position, hashMap.get("header"))));
                String subheader_data = getValueOfField(position, hashMap.get("subHeader"));
                // The subheader is written only when a subHeader field is configured and it is not
                // "tag"; tag values are shown as chips in ll_chip instead.
                if (hashMap != null && hashMap.get("subHeader") != null && !hashMap.get("subHeader").equals("tag")) {
                    subHeaderView.setText(FromHtml.getText(subheader_data));
                }
                // Sets the star from the row's "isfavorite" value and wires the toggle that
                // updates the server and the row map.
                GetFavorite(position, favoriteIcon, progressBar);
                // Email rows allow editing only for "Draft" and "Not Sent" mail. The attachment
                // button gets a listener that opens the sg_out_mail_notes_1 notes related to this
                // email, but the button stays hidden.
                if (module_name.equals("Email")) {
                    edit_icon.setVisibility(View.GONE);
                    visible_button.setVisibility(View.GONE);
                    String send_draft_status = getValueOfField(position, "send_status");
                    if (send_draft_status.equals("Draft") || send_draft_status.equals("Not Sent")) {
                        edit_icon.setVisibility(View.VISIBLE);
                    } else {
                        edit_icon.setVisibility(View.GONE);
                    }
                    attachment.setVisibility(View.GONE);
                    attachment.setOnClickListener(v -> {
                        Intent intent = new Intent(activity, DynamicRelateRecordListActivity.class);
                        intent.putExtra("title", "Attachments");
                        intent.putExtra("relate_module", "Notes");
                        intent.putExtra("table_name", "sg_out_mail_notes_1");
                        intent.putExtra("parent_type", module_name);
                        intent.putExtra("parent_id", record_id);
                        activity.startActivity(intent);
                    });
                }
                // For event members, a thumbs icon matching the "coming" value of No, Yes, Maybe
                // or Pending is placed left of the header. Any other value sets no icon.
                ImageView imageView = new ImageView(activity);
                if (module_name.equals("EMB_Event_Member")) {
                    headerView.setCompoundDrawablePadding(5);
                    switch (getValueOfField(position, "coming")) {
                        case "No":
                            imageView.setImageBitmap(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_thumb_down).colorRes(R.color.colorRed).sizeDp(15).toBitmap());
                            headerView.setCompoundDrawablesWithIntrinsicBounds(imageView.getDrawable(), null, null, null);
                            break;
                        case "Yes":
                            imageView.setImageBitmap(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_thumb_up).colorRes(R.color.colorToday).sizeDp(15).toBitmap());
                            headerView.setCompoundDrawablesWithIntrinsicBounds(imageView.getDrawable(), null, null, null);
                            break;
                        case "Maybe":
                            imageView.setImageBitmap(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_thumbs_up_down).colorRes(R.color.colorPrimaryOrange).sizeDp(15).toBitmap());
                            headerView.setCompoundDrawablesWithIntrinsicBounds(imageView.getDrawable(), null, null, null);
                            break;
                        case "Pending":
                            imageView.setImageBitmap(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_update).colorRes(R.color.colorPrimaryBlue).sizeDp(15).toBitmap());
                            headerView.setCompoundDrawablesWithIntrinsicBounds(imageView.getDrawable(), null, null, null);
                            break;
                    }
                }
                // The initials circle takes its colour from the header text, so this must run
                // after headerView.setText.
                Utils.SetBackgroundColorOnInitials(activity, Initials, headerView.getText().toString(), false);
                if (activity != null) {
                    // The card background is the primary colour lightened by the factor 0.8.
                    convertView.findViewById(R.id.main_relative).setBackgroundColor(Utility.lighterPrimaryColor(activity, 0.8f));
                }
                LinearLayout linearlayout = convertView.findViewById(R.id.ll_chip);
                CardView card_view = convertView.findViewById(R.id.card_view);
                // The chip container is emptied before the new chip view is added, so rebinding
                // the same row does not stack chips.
                linearlayout.removeAllViews();
                linearlayout.addView(Utils.getViewForLinkedHashMap(activity, module_name, position, myPreference.getData("VIEW_TYPE"), hashMap.get("SORT_BY"), linkedHashMapsData));
                // Final copies that the lambdas below can capture.
                String finalCc = cc;
                String finalRecord_name = record_name;
                String finalCompose_type = compose_type;
                String finalRecord_id = record_id;
                // A card tap passes the id captured at bind time and the name read at tap time to
                // OnRecordClick, which decides what the tap does from listType.
                card_view.setOnClickListener(v -> OnRecordClick(finalRecord_id, getValueOfField(position, "name"), position));
                whatsapp_minus.setOnClickListener(v -> RemoveCampaign(position));
                call.setOnClickListener(v -> {
                    // The row's relationship list is passed only when the relationship list is
                    // non-empty; otherwise an empty list stands in. The same pattern repeats for
                    // SMS, WhatsApp and email.
                    if (linkedHashMapRelationship.size() > 0) {
                        Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), linkedHashMapRelationship.get(position), "CALL");
                    } else {
                        Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), new ArrayList<>(), "CALL");
                    }
                });
                sms.setOnClickListener(v -> {
                    if (linkedHashMapRelationship.size() > 0) {
                        Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), linkedHashMapRelationship.get(position), "SMS");
                    } else {
                        Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), new ArrayList<>(), "SMS");
                    }
                });
                whatsapp_icon.setOnClickListener(v -> {
                    if (linkedHashMapRelationship.size() > 0) {
                        Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), linkedHashMapRelationship.get(position), "WhatsApp");
                    } else {
                        Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), new ArrayList<>(), "WhatsApp");
                    }
                    // After WhatsApp is launched, a "Sent" status removes this row, and its
                    // relationship entry when one exists at that index, then closes open swipes
                    // and refreshes. The removal uses the position captured when the row was
                    // bound.
                    Utils.GetWhatsappMsgStatus((answer) -> {
                        if (answer.equals("Sent")) {
                            if (linkedHashMapsData != null && linkedHashMapsData.size() > 0) {
                                linkedHashMapsData.remove(position);
                                if (linkedHashMapRelationship.size() > position) {
                                    linkedHashMapRelationship.remove(position);
                                }
                                mItemManger.closeAllItems();
                                notifyDataSetChanged(); // softly update listview to update dataset
                            }
                        }
                    });
                });
                whatsapp.setOnClickListener(v -> {
                    if (linkedHashMapRelationship.size() > 0) {
                        Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), linkedHashMapRelationship.get(position), "WhatsApp");
                    } else {
                        Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), new ArrayList<>(), "WhatsApp");
                    }
                });
                // For Note, the download button opens the attachments dialog for the row; for
                // every other module it fetches the quotation PDF by the record id.
                pdf_download.setOnClickListener(v -> {
                    if (module_name.equals("Note")) {
                        Utils.downloadAttachmentsDialog(activity, linkedHashMapsData.get(position));
                    } else {
                        QuotationClassRoom.getQuotationPDF(activity, record_id);
                    }
                });
                visible_button.setOnClickListener(v -> Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), new ArrayList<>(), "VISIBLE_COUNT"));
                // Marking attendance refreshes the list on success so the row shows its new state;
                // a failure shows the generic error toast.
                attendance_image.setOnClickListener(v -> Utils.Attendance(activity, record_id, module_name, (response) -> {
                    if (response) {
                        ToastMsgCustom.ShowSuccessMsg(activity, R.string.mark_attendance);
                        mItemManger.closeAllItems();
                        notifyDataSetChanged();
                    } else {
                        ToastMsgCustom.ShowErrorMsg(activity, R.string.generic_error);
                    }
                }));
                // The map needs at least one of the four check-in and check-out coordinates. The
                // record is sent as a one-item list under "record_details", with "from" set to
                // "ListView".
                map_view.setOnClickListener(v -> {
                    String checkIn_latitude = getValueOfField(position, "checkin_latitude");
                    String checkIn_longitude = getValueOfField(position, "checkin_longitude");
                    String checkOut_longitude = getValueOfField(position, "checkout_longitude");
                    String checkOut_latitude = getValueOfField(position, "checkout_latitude");
                    if (checkIn_latitude == null)
                        checkIn_latitude = "";
                    if (checkIn_longitude == null)
                        checkIn_longitude = "";
                    if (checkOut_longitude == null)
                        checkOut_longitude = "";
                    if (checkOut_latitude == null)
                        checkOut_latitude = "";
                    // Warns only when all four coordinates are empty; a single coordinate is
                    // enough to open the map.
                    if (checkIn_latitude.equals("") && checkIn_longitude.equals("") && checkOut_longitude.equals("") && checkOut_latitude.equals("")) {
                        ToastMsgCustom.ShowWarningMsg(activity, activity.getString(R.string.checkin_checkout_not_performed_msg));
                    } else {
                        Intent intent = new Intent(activity, MapsActivity.class);
                        ArrayList<LinkedHashMap> linkedHashMaps = new ArrayList<>();
                        linkedHashMaps.add(linkedHashMapsData.get(position));
                        intent.putExtra("record_details", linkedHashMaps);
                        intent.putExtra("from", "ListView");
                        activity.startActivity(intent);
                    }
                });
                // Edit goes through the shared quick-action helper with an empty relationship
                // list.
                edit_icon.setOnClickListener(v -> Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), new ArrayList<>(), "EDIT"));
                // For Tag rows, email composes a mass email to the tag (TagRedirectCompose); for
                // other modules it uses the quick-action email.
                email.setOnClickListener(v -> {
                    if (module_name.equals("Tag")) {
                        TagRedirectCompose(position, finalRecord_id);
                    } else {
                        if (linkedHashMapRelationship.size() > 0) {
                            Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), linkedHashMapRelationship.get(position), "EMAIL");
                        } else {
                            Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), new ArrayList<>(), "EMAIL");
                        }
                    }
                });
                share_icon.setOnClickListener(v -> Utils.getInstance(activity).shareLink(module_name, finalRecord_id, activity));
                // On a confirmed delete, the row and, when the relationship list is non-empty, its
                // relationship entry at the same position are removed. Open swipes are closed and
                // the list refreshes. The running count is then bumped, sent to the listener and
                // saved as text under "DELETE_COUNT". A failed delete leaves the list untouched
                // and shows a toast.
                delete_icon.setOnClickListener(v -> Utils.deleteRecord(activity, finalRecord_id, module_name, (response) -> {
                    if (response) {
                        linkedHashMapsData.remove(position);
                        if (linkedHashMapRelationship.size() > 0) {
                            linkedHashMapRelationship.remove(position);
                        }
                        mItemManger.closeAllItems();
                        notifyDataSetChanged(); // softly update listview to update dataset
                        // delete_count grows only on success and is never reset by this adapter,
                        // so the listener always receives a running total, for example 3 after the
                        // third delete.
                        delete_count = delete_count + 1;
                        notifyListnerInterface.notifyEvent(delete_count);
                        myPreference.saveData("DELETE_COUNT", delete_count + "");
                    } else {
                        ToastMsgCustom.ShowErrorMsg(activity, R.string.delete_failed);
                    }

                }));

                String finalSend_status = send_status;
                // The dialog switch picks by index, so entries must keep this order. For a sent
                // Email with a cc, index 1 is Reply All; without a cc, index 1 is Forward and there is
                // no index 2.
                more.setOnClickListener(v -> {
                    // Three menus exist: event members get Email, Edit, Delete; sent Email gets
                    // Reply, Reply All and Forward, or Reply and Forward when there is no cc; all
                    // other modules get Edit, Delete.
                    CharSequence[] array_moreInfo = null;
                    if (module_name.equals("EMB_Event_Member")) {
                        array_moreInfo = new CharSequence[]{"Email", "Edit", "Delete"};
                    } else if (module_name.equals("Email") && finalSend_status.equals("Sent")) {
                        if (!finalCc.equals("")) {
                            array_moreInfo = new CharSequence[]{"Reply", "Reply All", "Forward"};
                        } else {
                            array_moreInfo = new CharSequence[]{"Reply", "Forward"};
                        }
                    } else {
                        array_moreInfo = new CharSequence[]{"Edit", "Delete"};
                    }

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                    builder.setTitle("Select Action");
                    builder.setItems(array_moreInfo, (dialog, which) -> {
                        // Index 0 is Email for event members, Reply for sent mail and Edit
                        // otherwise. Index 1 is Edit for event members, Reply All or Forward for
                        // sent mail, and Delete in the two-item menu.
                        switch (which) {
                            case 0:
                                if (module_name.equals("EMB_Event_Member")) {
                                    Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), new ArrayList<>(), "EMAIL");
                                } else if (module_name.equals("Email") && finalSend_status.equals("Sent")) {
                                    performEmailAction(finalRecord_name, finalRecord_id, finalCompose_type, "Reply");
                                } else {
                                    Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), new ArrayList<>(), "EDIT");
                                }
                                break;
                            case 1:
                                if (module_name.equals("EMB_Event_Member")) {
                                    Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), new ArrayList<>(), "EDIT");
                                } else if (module_name.equals("Email") && finalSend_status.equals("Sent")) {
                                    if (!finalCc.equals("")) {
                                        performEmailAction(finalRecord_name, finalRecord_id, finalCompose_type, "Reply All");
                                    } else {
                                        performEmailAction(finalRecord_name, finalRecord_id, finalCompose_type, "Forward");
                                    }
                                } else {
                                    Utils.deleteRecord(activity, finalRecord_id, module_name, (response) -> {
                                        if (response) {
                                            linkedHashMapsData.remove(position);
                                            if (linkedHashMapRelationship.size() > 0) {
                                                linkedHashMapRelationship.remove(position);
                                            }
                                            mItemManger.closeAllItems();
                                            notifyDataSetChanged(); // softly update listview to update dataset
                                            delete_count = delete_count + 1;
                                            notifyListnerInterface.notifyEvent(delete_count);
                                            myPreference.saveData("DELETE_COUNT", delete_count + "");
                                        } else {
                                            ToastMsgCustom.ShowErrorMsg(activity, R.string.delete_failed);
                                        }
                                    });
                                }
                                break;
                            // Index 2 exists only in the two three-item menus: Forward for sent
                            // Email with a cc, and Delete for event members.
                            case 2:
                                if (module_name.equals("Email")) {
                                    performEmailAction(finalRecord_name, finalRecord_id, finalCompose_type, "Forward");
                                } else {
                                    Utils.deleteRecord(activity, finalRecord_id, module_name, (response) -> {
                                        if (response) {
                                            linkedHashMapsData.remove(position);
                                            if (linkedHashMapRelationship.size() > 0) {
                                                linkedHashMapRelationship.remove(position);
                                            }
                                            mItemManger.closeAllItems();
                                            notifyDataSetChanged(); // softly update listview to update dataset
                                            delete_count = delete_count + 1;
                                            notifyListnerInterface.notifyEvent(delete_count);
                                            myPreference.saveData("DELETE_COUNT", delete_count + "");
                                        } else {
                                            ToastMsgCustom.ShowErrorMsg(activity, R.string.delete_failed);
                                        }
                                    });
                                }
                                break;
                            default:
                                break;
                        }
                    });
                    builder.show();
                });
            }
        } else {
            // Swipe-row branch, used for the list layout and for every Call and Message row.
            // Swiping is turned on at each bind, and the Whatsapp, Team, User and EmailRecipient
            // cases turn it off again.
            final SwipeLayout swipeLayout = convertView.findViewById(R.id.swipe);
            // Reset on each bind, because the view's previous bind may have turned swiping off.
            swipeLayout.setSwipeEnabled(true);
            RelativeLayout relativeLayoutDelete = convertView.findViewById(R.id.relativeLayoutDelete);
            RelativeLayout relativeLayoutEdit = convertView.findViewById(R.id.relativeLayoutEdit);
            RelativeLayout relativeLayoutCall = convertView.findViewById(R.id.relativeLayoutCall);
            RelativeLayout relativeLayoutSMS = convertView.findViewById(R.id.relativeLayoutSMS);
            RelativeLayout relativeLayoutWhatsApp = convertView.findViewById(R.id.relativeLayoutWhatsApp);
            RelativeLayout relativeLayoutWhatsApp_minus = convertView.findViewById(R.id.relativeLayoutWhatsApp_minus);
            RelativeLayout relativeLayoutShare = convertView.findViewById(R.id.relativeLayoutShare);
            IconicsTextView favoriteIcon = convertView.findViewById(R.id.favoriteIconView);
            ProgressBar progressBar = convertView.findViewById(R.id.progress_bar);

            RelativeLayout reply_layout = convertView.findViewById(R.id.relativeLayoutReply);
            RelativeLayout replyall_layout = convertView.findViewById(R.id.relativeLayoutReplyall);
            RelativeLayout forward_layout = convertView.findViewById(R.id.relativeLayoutForward);
            // The minus action starts hidden here too; only the CheckList case shows it.
            relativeLayoutWhatsApp_minus.setVisibility(View.GONE);
            switch (module_name) {
                case "Message":
                case "Call":
                    final ImageView profile = convertView.findViewById(R.id.iconView);
                    final TextView operationPerform = convertView.findViewById(R.id.optionView);
                    final TextView callDuration = convertView.findViewById(R.id.durationView);
                    final RelativeTimeTextView relativeDateTime = convertView.findViewById(R.id.dateView);

                    // These local parent_type and parent_id variables hide the adapter fields of
                    // the same name within this case.
                    String call_status = getValueOfField(position, "call_status");
                    String direction = getValueOfField(position, "direction");
                    String call_back_done = getValueOfField(position, "call_back_done");
                    String duration = getValueOfField(position, "duration");
                    String parent_type = getValueOfField(position, "parent_type");
                    String parent_module = getValueOfField(position, "parent_module");
                    String parent_id = getValueOfField(position, "parent_id");
                    String assigned_user_name = getValueOfField(position, "assigned_user_name");
                    String may_be_name = getValueOfField(position, "may_be_name");

                    String phone_number = "";

                    // The shown number is the remote side of the call: the source number for
                    // Inbound and the destination number otherwise.
                    if (direction.equals("Inbound")) {
                        phone_number = getValueOfField(position, "source_number");
                    } else {
                        phone_number = getValueOfField(position, "destination_number");
                    }
                    String description = getValueOfField(position, "description");

                    // The date is read raw, without getValueOfField's formatting, because it is
                    // parsed as UTC below. Message rows hide the duration view.
                    String date = "";
                    if (module_name.equals("Call")) {
                        if (linkedHashMapsData.size() > 0) {
                            date = linkedHashMapsData.get(position).containsKey("start_date") ? String.valueOf(linkedHashMapsData.get(position).get("start_date")) : "";
                        }
                    } else {
                        if (linkedHashMapsData.size() > 0) {
                            date = linkedHashMapsData.get(position).containsKey("message_date") ? String.valueOf(linkedHashMapsData.get(position).get("message_date")) : "";
                        }
                        callDuration.setVisibility(View.GONE);
                    }
                    // On a dashboard list with getAll set to "1", the duration slot shows the
                    // assigned user's name instead of the duration.
                    if (listType.equals("DASHBOARD_LIST") && "1".equals(hashMap.get("getAll"))) {
                        callDuration.setText(assigned_user_name);
                    } else {
                        callDuration.setText(duration);
                    }
                    // With neither a parent name nor a number, the header falls back to the
                    // record's name, and to "Unknown" when that is empty too.
                    if (parent_type == null) {
                        parent_type = "";
                    }
                    if (parent_type.isEmpty() && phone_number.isEmpty()) {
                        parent_type = getValueOfField(position, "name");
                        if (parent_type.isEmpty()) {
                            parent_type = "Unknown";
                        }
                    }
                    if (phone_number == null) {
                        phone_number = "";
                    }
                    if (parent_module == null) {
                        parent_module = "";
                    }
                    if (parent_id == null) {
                        parent_id = "";
                    }
                    if (call_status == null) {
                        call_status = "";
                    }
                    // The options icon opens a menu for this row. ListAdapterClickListener is
                    // given this adapter and the row's parent name, number, parent module and
                    // parent id.
                    operationPerform.setOnClickListener(new ListAdapterClickListener(this, operationPerform, parent_type, phone_number, parent_module, parent_id));
                    // Planned calls or messages show a calendar clock. Held calls are green and
                    // Not Held calls red, drawn with the incoming or outgoing phone icon. Inbound
                    // and Outbound messages get green and orange message icons. Any other
                    // direction or status shows the block icon.
                    switch (module_name) {
                        case "Call":
                            if ("Planned".equals(call_status)) {
                                profile.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_calendar_clock).colorRes(R.color.colorAccent).sizeDp(20));
                            } else {
                                if (direction.equals("Inbound")) {
                                    if ("Held".equals(call_status)) {
                                        profile.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_phone_incoming).colorRes(R.color.colorGreen).sizeDp(20));
                                    } else if ("Not Held".equals(call_status)) {
                                        profile.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_phone_incoming).colorRes(R.color.colorRed).sizeDp(20));
                                    } else {
                                        profile.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_block_helper).colorRes(R.color.colorAccent).sizeDp(20));
                                    }
                                } else if (direction.equals("Outbound")) {
                                    if ("Held".equals(call_status)) {
                                        profile.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_phone_outgoing).colorRes(R.color.colorGreen).sizeDp(20));
                                    } else if ("Not Held".equals(call_status)) {
                                        profile.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_phone_outgoing).colorRes(R.color.colorRed).sizeDp(20));
                                    } else {
                                        profile.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_block_helper).colorRes(R.color.colorAccent).sizeDp(20));
                                    }
                                } else {
                                    profile.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_block_helper).colorRes(R.color.colorAccent).sizeDp(20));
                                }
                            }
                            break;
                        case "Message":
                            if ("Planned".equals(call_status)) {
                                profile.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_calendar_clock).colorRes(R.color.colorAccent).sizeDp(20));
                            } else {
                                if (direction.equals("Inbound")) {
                                    profile.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_message_text).colorRes(R.color.colorGreen).sizeDp(20));
                                } else if (direction.equals("Outbound")) {
                                    profile.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_message_reply_text).colorRes(R.color.colorOrange).sizeDp(20));
                                } else {
                                    profile.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_block_helper).colorRes(R.color.colorAccent).sizeDp(20));
                                }
                            }
                            break;
                        case "whatsapp":
                            if (call_status.equals("Planned")) {
                                profile.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_calendar_clock).colorRes(R.color.colorAccent).sizeDp(20));
                            } else {
                                if (direction.equals("Inbound")) {
                                    profile.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_whatsapp).colorRes(R.color.colorWhatsApp).sizeDp(20));
                                } else if (direction.equals("Outbound")) {
                                    profile.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_whatsapp).colorRes(R.color.colorWhatsApp).sizeDp(20));
                                } else {
                                    profile.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_block_helper).colorRes(R.color.colorAccent).sizeDp(20));
                                }
                            }
                            break;
                        default:
                            profile.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_block_helper).colorRes(R.color.colorAccent).sizeDp(20));
                            break;
                    }
                    // The stored date is in UTC and is parsed as UTC to get the millis for the
                    // relative time view. If parsing fails, the millis stay 0.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date client_date = null;
                    try {
                        client_date = format.parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long dateTime_inUserFormat = 0;
                    if (client_date != null) {
                        dateTime_inUserFormat = client_date.getTime();
                    }
                    // A row with an empty parent name is an unsaved number: the header shows the
                    // number, masked when configured, and falls back to the raw number if masking
                    // throws. A Call row gets the subheader "Unsaved"; a Message row shows its
                    // text.
                    if (parent_type.isEmpty()) {
                        try {
                            String maskedPhone = Utils.ApplyMaskingIfConfigured(activity, phone_number.trim().length(), phone_number, "MASK_PHONE_NUMBER");
                            headerView.setText(maskedPhone);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            headerView.setText(phone_number);
                        }
                        if (module_name.equals("Message")) {
                            subHeaderView.setText(FromHtml.getText(description));
                        } else {
                            subHeaderView.setText("Unsaved");
                        }
                    } else {
                        // A call_back_done value of "1" puts the green check mark from
                        // getColoredSpanned in front of the parent name.
                        if (call_back_done.equals("1")) {
                            headerView.setText(Html.fromHtml(getColoredSpanned() + FromHtml.getText(parent_type)));
                        } else {
                            headerView.setText(FromHtml.getText(parent_type));
                        }
                        if (module_name.equals("Message")) {
                            subHeaderView.setText(FromHtml.getText(description));
                        } else {
                            try {
                                String maskedPhone = Utils.ApplyMaskingIfConfigured(activity, phone_number.trim().length(), phone_number, "MASK_PHONE_NUMBER");
                                subHeaderView.setText(maskedPhone);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                subHeaderView.setText(phone_number);
                            }
                        }
                    }

                    // An empty date clears the relative time instead of giving it the 0 millis
                    // left by a failed parse.
                    if (!date.isEmpty()) {
                        relativeDateTime.setReferenceTime(dateTime_inUserFormat);
                    } else {
                        relativeDateTime.setText("");
                    }

                    // An unsaved number that has a suggested may_be_name gets a red header with a
                    // trailing logo and a red "(May be)" subheader.
                    if (parent_type.isEmpty() && !may_be_name.isEmpty()) {
                        headerView.setCompoundDrawablePadding(2);
                        headerView.setTextColor(Color.RED);
                        headerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.true_logo_svg, 0);
                        headerView.setPadding(0, 0, 4, 0);
                        subHeaderView.setText("(May be) " + may_be_name);
                        subHeaderView.setTextColor(Color.RED);
                    } else {
                        // Colours and the drawable are reset in the other case, because a view
                        // bound before for another record may still carry the red style.
                        headerView.setTextColor(Color.BLACK);
                        subHeaderView.setTextColor(Color.BLACK);
                        headerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    // Call and Message rows always offer swipe edit and delete.
                    relativeLayoutEdit.setVisibility(View.VISIBLE);
                    relativeLayoutDelete.setVisibility(View.VISIBLE);
                    String finalRecord_id2 = record_id;
                    // The header tap opens the record through OnRecordClick, which for Call and
                    // Message with no selection opens the call detail screen.
                    header_subheader_ll.setOnClickListener(v -> {
                        OnRecordClick(finalRecord_id2, getValueOfField(position, "name"), position);
                    });

                    GetFavorite(position, favoriteIcon, progressBar);
                    break;
                default:

                    RelativeLayout emailLayout = convertView.findViewById(R.id.relativeLayoutEmail);
                    RelativeLayout visibleLayout = convertView.findViewById(R.id.relativeLayoutVisible);
                    RelativeLayout attachment_layout = convertView.findViewById(R.id.relativeLayoutAttachment);
                    RelativeLayout attendence_layout = convertView.findViewById(R.id.relativeLayoutAttendance);
                    RelativeLayout checkin_map_layout = convertView.findViewById(R.id.relativeLayoutCheckInMap);
                    IconicsTextView whatsapp_icon = convertView.findViewById(R.id.whatsapp_button1);
                    whatsapp_icon.setVisibility(View.GONE);
                    RelativeLayout pdf = convertView.findViewById(R.id.relativeLayoutPdf);
                    // hide pdf button
                    pdf.setVisibility(View.GONE);

                    // On a dashboard getAll list, the assigned user goes into the subheader first.
                    // The configured subHeader field written a few lines below replaces it when
                    // one is set and is not "tag".
                    if (listType.equals("DASHBOARD_LIST") && "1".equals(hashMap.get("getAll"))) {
                        String assigned_user = getValueOfField(position, "assigned_user_name");
                        subHeaderView.setVisibility(View.VISIBLE);
                        subHeaderView.setText(assigned_user);
                    }
                    // Same header and subheader rule as the card branch.
                    headerView.setText(FromHtml.getText(getValueOfField(position, hashMap.get("header"))));
                    String subheader_data = getValueOfField(position, hashMap.get("subHeader"));
                    if (hashMap != null && hashMap.get("subHeader") != null && !hashMap.get("subHeader").equals("tag")) {
                        subHeaderView.setText(FromHtml.getText(subheader_data));
                    }
                    GetFavorite(position, favoriteIcon, progressBar);
                    // The visible-count action starts hidden, and no case below shows it.
                    visibleLayout.setVisibility(View.GONE);

                    if (multiField_email) {
                        // enable email actions
                        emailLayout.setVisibility(View.VISIBLE);
                    } else {
                        // disable email actions
                        emailLayout.setVisibility(View.GONE);
                    }
                    if (multiField_phone) {
                        // enable phone actions
                        relativeLayoutCall.setVisibility(View.VISIBLE);
                        relativeLayoutSMS.setVisibility(View.VISIBLE);
                        relativeLayoutWhatsApp.setVisibility(View.VISIBLE);
                    } else {
                        // disable phone actions
                        relativeLayoutWhatsApp.setVisibility(View.GONE);
                        relativeLayoutCall.setVisibility(View.GONE);
                        relativeLayoutSMS.setVisibility(View.GONE);
                    }
                    // These module cases override the flag defaults above. The Whatsapp, Team,
                    // User and EmailRecipient cases also turn swiping off for the row.
                    switch (module_name) {
                        case "Task":
                            checkin_map_layout.setVisibility(View.VISIBLE);
                            visibleLayout.setVisibility(View.GONE);
                            break;
                        case "QuotationLineItem":
                        case "OpportunityLineItem":
                            // Line items cannot be edited or deleted from this list.
                            relativeLayoutEdit.setVisibility(View.GONE);
                            relativeLayoutDelete.setVisibility(View.GONE);
                            break;
                        case "Tag":
                            emailLayout.setVisibility(View.VISIBLE);
                            relativeLayoutEdit.setVisibility(View.VISIBLE);
                            relativeLayoutDelete.setVisibility(View.VISIBLE);
                            visibleLayout.setVisibility(View.GONE);
                            break;
                        case "Quotation":
                            pdf.setVisibility(View.VISIBLE);
                            break;
                        case "Opportunity":
                            relativeLayoutWhatsApp.setVisibility(View.VISIBLE);
                            relativeLayoutCall.setVisibility(View.VISIBLE);
                            relativeLayoutSMS.setVisibility(View.VISIBLE);
                            emailLayout.setVisibility(View.VISIBLE);
                            relativeLayoutDelete.setVisibility(View.VISIBLE);
                            relativeLayoutEdit.setVisibility(View.VISIBLE);
                            break;
                        case "CheckList":
                            // hide whatsApp icon
                            whatsapp_icon.setVisibility(View.GONE);
                            relativeLayoutWhatsApp_minus.setVisibility(View.VISIBLE);
                            relativeLayoutDelete.setVisibility(View.GONE);
                            relativeLayoutEdit.setVisibility(View.GONE);
                            visibleLayout.setVisibility(View.GONE);
                            break;
                        case "Whatsapp":
                            // hide Initials
                            Initials.setVisibility(View.GONE);
                            // show whatsapp icon
                            whatsapp_icon.setVisibility(View.VISIBLE);
                            // hide swipe management view
                            emailLayout.setVisibility(View.GONE);
                            relativeLayoutWhatsApp.setVisibility(View.GONE);
                            relativeLayoutEdit.setVisibility(View.GONE);
                            relativeLayoutWhatsApp_minus.setVisibility(View.GONE);
                            relativeLayoutCall.setVisibility(View.GONE);
                            relativeLayoutSMS.setVisibility(View.GONE);
                            visibleLayout.setVisibility(View.GONE);
                            favoriteIcon.setVisibility(View.GONE);
                            relativeLayoutDelete.setVisibility(View.GONE);
                            // Whatsapp rows keep swiping off; the swipe listener below also never
                            // turns it back on for them.
                            swipeLayout.setSwipeEnabled(false);
                            break;
                        case "Team":
                        case "User":
                        case "EmailRecipient":
                            // hide swipe management view
                            relativeLayoutEdit.setVisibility(View.GONE);
                            relativeLayoutDelete.setVisibility(View.GONE);
                            visibleLayout.setVisibility(View.GONE);
                            favoriteIcon.setVisibility(View.GONE);
                            swipeLayout.setSwipeEnabled(false);
                            break;
                    }

                    // For Email, editing is allowed only for Draft and Not Sent mail. Sent mail,
                    // matched against Constant.Send, offers Reply and Forward, and Reply All only
                    // when cc is non-empty. Any other status offers none of these.
                    if (module_name.equals("Email")) {
                        // show reply, reply all and forward actions based upon the send status and CC of the email
                        String record_status = getValueOfField(position, "send_status");
                        visibleLayout.setVisibility(View.GONE);
                        if (record_status.equals("Draft") || record_status.equals("Not Sent")) {
                            relativeLayoutEdit.setVisibility(View.VISIBLE);
                        } else if (record_status.equals(Constant.Send)) {
                            relativeLayoutEdit.setVisibility(View.GONE);
                            // cc was read at bind time through getValueOfField, which may have
                            // masked it; only its emptiness matters here.
                            if (!cc.equals("")) {
                                // show reply, reply all and forward of swipe action layout
                                reply_layout.setVisibility(View.VISIBLE);
                                replyall_layout.setVisibility(View.VISIBLE);
                                forward_layout.setVisibility(View.VISIBLE);
                            } else {
                                // show reply and forward of swipe action layout
                                reply_layout.setVisibility(View.VISIBLE);
                                forward_layout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            relativeLayoutEdit.setVisibility(View.GONE);
                        }
                        // As in the card branch, the attachment action gets its listener but stays
                        // hidden.
                        attachment_layout.setVisibility(View.GONE);
                        String finalRecord_id = record_id;
                        attachment_layout.setOnClickListener(v -> {
                            Intent intent = new Intent(activity, DynamicRelateRecordListActivity.class);
                            intent.putExtra("title", "Attachments");
                            intent.putExtra("relate_module", "Notes");
                            intent.putExtra("table_name", "sg_out_mail_notes_1");
                            intent.putExtra("parent_type", module_name);
                            intent.putExtra("parent_id", finalRecord_id);
                            activity.startActivity(intent);
                        });
                    }
                    // Final copies for the lambdas; the reply, reply-all and forward actions all
                    // use the same name, id and compose type.
                    String finalCompose_type = compose_type;
                    String finalRecord_name = record_name;
                    String finalRecord_id1 = record_id;
                    ImageView imageView = new ImageView(activity);
                    if (module_name.equals("EMB_Event_Member")) {
                        headerView.setCompoundDrawablePadding(5);
                        switch (getValueOfField(position, "coming")) {
                            case "No":
                                imageView.setImageBitmap(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_thumb_down).colorRes(R.color.colorRed).sizeDp(15).toBitmap());
                                headerView.setCompoundDrawablesWithIntrinsicBounds(imageView.getDrawable(), null, null, null);
                                break;
                            case "Yes":
                                imageView.setImageBitmap(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_thumb_up).colorRes(R.color.colorToday).sizeDp(15).toBitmap());
                                headerView.setCompoundDrawablesWithIntrinsicBounds(imageView.getDrawable(), null, null, null);
                                break;
                            case "Maybe":
                                imageView.setImageBitmap(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_thumbs_up_down).colorRes(R.color.colorPrimaryOrange).sizeDp(15).toBitmap());
                                headerView.setCompoundDrawablesWithIntrinsicBounds(imageView.getDrawable(), null, null, null);
                                break;
                            case "Pending":
                                imageView.setImageBitmap(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_update).colorRes(R.color.colorPrimaryBlue).sizeDp(15).toBitmap());
                                headerView.setCompoundDrawablesWithIntrinsicBounds(imageView.getDrawable(), null, null, null);
                                break;
                        }
                    }
                    // Unlike the card branch, the id here is read at tap time as well as the name.
                    header_subheader_ll.setOnClickListener(v -> {
                        OnRecordClick(getValueOfField(position, "id"), getValueOfField(position, "name"), position);
                    });
                    reply_layout.setOnClickListener(v -> performEmailAction(finalRecord_name, finalRecord_id1, finalCompose_type, "Reply"));
                    replyall_layout.setOnClickListener(v -> performEmailAction(finalRecord_name, finalRecord_id1, finalCompose_type, "Reply All"));
                    forward_layout.setOnClickListener(v -> performEmailAction(finalRecord_name, finalRecord_id1, finalCompose_type, "Forward"));
                    // Both calls need this row's values: the initials colour uses the header text
                    // set above, and the timestamp comes from updated_at.
                    Utils.SetBackgroundColorOnInitials(activity, Initials, headerView.getText().toString(), false);
                    SetTimeStamp(position, timestamp_view);
                    attendence_layout.setOnClickListener(v -> {
                        Utils.Attendance(activity, finalRecord_id1, module_name, response -> {
                            if (response) {
                                ToastMsgCustom.ShowSuccessMsg(activity, R.string.mark_attendance);
                                mItemManger.closeAllItems();
                                notifyDataSetChanged(); // softly update listview to update dataset
                            } else {
                                ToastMsgCustom.ShowErrorMsg(activity, R.string.generic_error);
                            }
                        });
                    });
                    visibleLayout.setOnClickListener(v -> Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), new ArrayList<>(), "VISIBLE_COUNT"));
                    emailLayout.setOnClickListener(v -> {
                        if (module_name.equals("Tag")) {
                            TagRedirectCompose(position, finalRecord_id1);
                        } else {
                            if (linkedHashMapRelationship.size() > 0) {
                                Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), linkedHashMapRelationship.get(position), "EMAIL");
                            } else {
                                Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), new ArrayList<>(), "EMAIL");
                            }
                        }
                    });
                    pdf.setOnClickListener(v -> {
                        if (module_name.equals("Note")) {
                            Utils.downloadAttachmentsDialog(activity, linkedHashMapsData.get(position));
                        } else {
                            QuotationClassRoom.getQuotationPDF(activity, finalRecord_id1);
                        }
                    });
                    checkin_map_layout.setOnClickListener(v -> {
                        String checkIn_latitude = getValueOfField(position, "checkin_latitude");
                        String checkIn_longitude = getValueOfField(position, "checkin_longitude");
                        String checkOut_longitude = getValueOfField(position, "checkout_longitude");
                        String checkOut_latitude = getValueOfField(position, "checkout_latitude");
                        if (checkIn_latitude == null)
                            checkIn_latitude = "";
                        if (checkIn_longitude == null)
                            checkIn_longitude = "";
                        if (checkOut_longitude == null)
                            checkOut_longitude = "";
                        if (checkOut_latitude == null)
                            checkOut_latitude = "";
                        if (checkIn_latitude.equals("") && checkIn_longitude.equals("") && checkOut_longitude.equals("") && checkOut_latitude.equals("")) {
                            ToastMsgCustom.ShowWarningMsg(activity, activity.getString(R.string.checkin_checkout_not_performed_msg));
                        } else {
                            ArrayList<LinkedHashMap> linkedHashMaps = new ArrayList<>();
                            linkedHashMaps.add(linkedHashMapsData.get(position));
                            Intent intent = new Intent(activity, MapsActivity.class);
                            intent.putExtra("record_details", linkedHashMaps);
                            intent.putExtra("from", "ListView");
                            activity.startActivity(intent);
                        }
                    });
                    // The WhatsApp quick action always runs. Only for the Whatsapp module does a
                    // "Sent" status remove this row and refresh, as in the card branch.
                    whatsapp_icon.setOnClickListener(v -> {
                        if (linkedHashMapRelationship.size() > 0) {
                            Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), linkedHashMapRelationship.get(position), "WhatsApp");
                        } else {
                            Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), new ArrayList<>(), "WhatsApp");
                        }
                        if (module_name.equals("Whatsapp")) {
                            Utils.GetWhatsappMsgStatus((answer) -> {
                                if (answer.equals("Sent")) {
                                    if (linkedHashMapsData != null && linkedHashMapsData.size() > 0) {
                                        linkedHashMapsData.remove(position);
                                        if (linkedHashMapRelationship.size() > position) {
                                            linkedHashMapRelationship.remove(position);
                                        }
                                        mItemManger.closeAllItems();
                                        notifyDataSetChanged(); // softly update listview to update dataset
                                    }
                                }
                            });
                        }
                    });
                    break;
            }
            // The call, SMS, WhatsApp, edit and delete swipe actions below are wired for every
            // module in the swipe branch, including Call and Message. Hidden layouts keep their
            // listeners.
            relativeLayoutWhatsApp_minus.setOnClickListener(v -> RemoveCampaign(position));
            relativeLayoutCall.setOnClickListener(v -> {
                if (linkedHashMapRelationship.size() > 0) {
                    Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), linkedHashMapRelationship.get(position), "CALL");
                } else {
                    Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), new ArrayList<>(), "CALL");
                }
            });
            relativeLayoutSMS.setOnClickListener(v -> {
                if (linkedHashMapRelationship.size() > 0) {
                    Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), linkedHashMapRelationship.get(position), "SMS");
                } else {
                    Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), new ArrayList<>(), "SMS");
                }
            });
            relativeLayoutWhatsApp.setOnClickListener(v -> {
                if (linkedHashMapRelationship.size() > 0) {
                    Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), linkedHashMapRelationship.get(position), "WhatsApp");
                } else {
                    Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), new ArrayList<>(), "WhatsApp");
                }
            });
            // Edit opens the record through the shared quick-action helper.
            relativeLayoutEdit.setOnClickListener(v -> Utils.QuickAction_RecordList_ModuleList(activity, module_name, linkedHashMapsData.get(position), new ArrayList<>(), "EDIT"));
            String finalRecord_id = record_id;
            // Same delete flow as the card rows: the row is removed from both lists by position,
            // the list refreshes, and the running count is reported and saved.
            relativeLayoutDelete.setOnClickListener(v -> Utils.deleteRecord(activity, finalRecord_id, module_name, (response) -> {
                if (response) {
                    linkedHashMapsData.remove(position);
                    if (linkedHashMapRelationship.size() > 0) {
                        linkedHashMapRelationship.remove(position);
                    }
                    mItemManger.closeAllItems();
                    notifyDataSetChanged(); // softly update listview to update dataset
                    delete_count = delete_count + 1;
                    notifyListnerInterface.notifyEvent(delete_count);
                    myPreference.saveData("DELETE_COUNT", delete_count + "");
                } else {
                    ToastMsgCustom.ShowErrorMsg(activity, R.string.delete_failed);
                }

            }));

            String finalRecord_id1 = record_id;
            // Share and tag chips apply only to non-Call and non-Message rows.
            if (!module_name.equals("Call") && !module_name.equals("Message")) {
                relativeLayoutShare.setOnClickListener(v -> Utils.getInstance(activity).shareLink(module_name, finalRecord_id1, activity));


                DBDynamicForm dbDynamicForm = this.dbDynamicForm;
                if (dbDynamicForm != null) {
                    // Tag chips are drawn only when the module's list layout includes a "tag"
                    // field. The container is emptied before the chips are added, so rebinding
                    // does not stack them.
                    if (dbDynamicForm.getLayoutListFieldExists(module_name, "tag")) {
                        LinearLayout layout = convertView.findViewById(R.id.tag_chip_view);
                        layout.removeAllViews();
                        layout.addView(Utils.getViewForLinkedHashMap(activity, module_name, position, myPreference.getData("VIEW_TYPE"), "", linkedHashMapsData));
                    }
                }
            }
            SwipeLayout finalSwipeLayout = swipeLayout;
            // One listener is kept per row view; the previous one is removed on each bind. While
            // any rows are selected, a swipe that starts is closed and swiping is turned off. Once
            // nothing is selected, the next bind turns it back on, except for Whatsapp rows, which
            // stay non-swipeable.
            SwipeLayout.SwipeListener swipeListener = new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {
                    // getSelectedItemCount is read when a swipe starts, so a selection made after
                    // binding still blocks swiping.
                    if (getSelectedItemCount() > 0) {
                        finalSwipeLayout.setSwipeEnabled(false);
                        finalSwipeLayout.close();
                    } else {
                        // The check keeps Whatsapp rows non-swipeable after the selection is
                        // cleared.
                        if (!module_name.equals("Whatsapp")) {
                            finalSwipeLayout.setSwipeEnabled(true);
                        }
                    }
                }

                @Override
                public void onOpen(SwipeLayout layout) {
                }

                @Override
                public void onStartClose(SwipeLayout layout) {
                }

                @Override
                public void onClose(SwipeLayout layout) {

                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                }
            };
            Object previousSwipeListener = swipeLayout.getTag(R.id.swipe_listener);
            if (previousSwipeListener instanceof SwipeLayout.SwipeListener) {
                swipeLayout.removeSwipeListener((SwipeLayout.SwipeListener) previousSwipeListener);
            }
            swipeLayout.addSwipeListener(swipeListener);
            swipeLayout.setTag(R.id.swipe_listener, swipeListener);
        }


        // For users whose IS_USER_ADMIN value is not "1", the header and subheader go through
        // Utils.ApplyFieldsAccess with the record's assigned user id and the configured field
        // names.
        if (!is_user_admin.equals("1")) {
            Utils.ApplyFieldsAccess(activity, headerView, assigned_user_id, hashMap.get("header"), module_name);
            Utils.ApplyFieldsAccess(activity, subHeaderView, assigned_user_id, hashMap.get("subHeader"), module_name);
        }
        // Storing the position on the row view lets code that holds only the view find which row
        // it is.
        linear.setTag(position);
        // mark as selected the row when user longClick on it
        convertView.setActivated(selectedItems.get(position, false));
        // The view that flips on selection is the call or message icon for Call and Message, and
        // the initials circle for every other module.
        View selectLayoutContainer = null;
        if (module_name.equals("Call") || module_name.equals("Message")) {
            selectLayoutContainer = convertView.findViewById(R.id.iconView);
        } else {
            selectLayoutContainer = Initials;
        }
        // selection is not available for relate lists, detail views and tags
        if (!listType.equals("RELATE_LIST") && !listType.equals("DETAIL_VIEW") && !module_name.equals("Tag")) {
            // apply flip icon animation
            applyIconAnimation(position, selectLayoutContainer, icon_back, linear);
            // apply click listeners for selection and row clicks
            applyClickEvents(activity, position, selectLayoutContainer, icon_back, linear, record_id, listType, getValueOfField(position, "name"), module_name, field_name_related_to);
        }
    }

    /** The call/SMS row's options icon: the number's pop-up menu (call, SMS, open or create the related record). */
    void handleFillValuesClick(TextView operationPerform, String parent, String phone_number, String parent_module, String parent_id, View v) {
        Utils.OpenPopUpOptionMenu(activity, operationPerform, parent, phone_number, parent_module, parent_id, null);
    }

    /**
     * Checks run in this order: mass-email permission, then a non-empty tag name, then the ISEMPTY
     * preference. When ISEMPTY is true, the in-app composer opens addressed to the tag, with
     * "compose_type" "Tag" and "Type" "CREATE_RECORD". Otherwise the Gmail app opens with all
     * fields empty.
     */
    private void TagRedirectCompose(int position, String record_id) {
        if (Utils.MassEmailAccessOrNot(activity)) {
            if (!getValueOfField(position, "name").equals("")) {
                if (myPreference.getBooleanData("ISEMPTY")) {
                    Intent intent = new Intent(activity, EmailComposeActivity.class);
                    intent.putExtra("email_tag", getValueOfField(position, "name"));
                    intent.putExtra("module_name", module_name);
                    intent.putExtra("parent_id", record_id);
                    intent.putExtra("compose_type", "Tag");
                    intent.putExtra("field_text", getValueOfField(position, "name"));
                    intent.putExtra("Type", "CREATE_RECORD");
                    activity.startActivity(intent);
                } else {
                    Utils.SendMailUsingGmailAPP(activity, "", "", "", "", "");
                }
            } else {
                ToastMsgCustom.ShowWarningMsg(activity, activity.getResources().getString(R.string.tag_name_missing_msg));
            }
        } else {
            Utils.showAlertDialog(activity, activity.getString(R.string.warning), activity.getString(R.string.massEmail_notAllowed_msg), "MESSAGE_WARNING_TYPE");
        }
    }

    /**
     * Returns the stored value as plain text, without the type formatting and masking of
     * getValueOfField. It returns "" when the list is empty or the key is absent; a key whose
     * stored value is null gives "null".
     */
    private String GetFieldBasedValue(int position, String field_master) {
        String field_value = "";
        if (linkedHashMapsData != null && linkedHashMapsData.size() > 0 && linkedHashMapsData.get(position).containsKey(field_master)) {
            field_value = String.valueOf(linkedHashMapsData.get(position).get(field_master));
        }
        return field_value;
    }

    /**
     * Opens the composer for a reply, reply-all or forward, named by compose_action and sent as
     * "Type". Every action prefixes the name with "Re: ", Forward included.
     */
    private void performEmailAction(String record_name, String record_id, String compose_type, String compose_action) {
        Intent intent = new Intent(activity, EmailComposeActivity.class);
        intent.putExtra("name", "Re: " + record_name);
        intent.putExtra("module_name", module_name);
        intent.putExtra("record_id", record_id);
        intent.putExtra("compose_type", compose_type);
        intent.putExtra("Type", compose_action);
        activity.startActivity(intent);
    }

    /**
     * Sets the row's relative time from its updated_at value.
     */
    private void SetTimeStamp(int position, RelativeTimeTextView timestamp_view) {
        String last_activity = getValueOfField(position, "updated_at");
        // Parsing uses the user's DATE_FORMAT and TIME_FORMAT in LOGIN_TIMEZONE, which must match
        // the string that Utility.getDateTime produces below.
        SimpleDateFormat format = new SimpleDateFormat(myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT"));
        format.setTimeZone(TimeZone.getTimeZone(myPreference.getData("LOGIN_TIMEZONE")));
        // The value from getValueOfField goes through Utility.getDateTime with the UTC input
        // pattern yyyy-MM-dd HH:mm:ss before being parsed back.
        String in_date_server = Utility.getDateTime(activity, last_activity, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
        Date date = null;
        try {
            date = format.parse(in_date_server);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // When parsing fails, the reference time stays 0 millis.
        long dateInMilli = 0;
        if (date != null) {
            dateInMilli = date.getTime();
        }
        timestamp_view.setReferenceTime(dateInMilli);
    }

    /**
     * Offers removal of this row from its WhatsApp campaign unless its status is "Sent", in which
     * case only a warning is shown. The choice is sent to SetEntryRemoveCampaign together with the
     * row's id and campaign id.
     */
    private void RemoveCampaign(int position) {
        String status = getValueOfField(position, "status");
        if (status != null && !status.equals("Sent")) {
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(activity.getResources().getString(R.string.whatsApp_remove_list));
            arrayList.add(activity.getResources().getString(R.string.whatsApp_remove_list_permanently));
            // Item 0 is the temporary removal and item 1 the permanent removal; the request maps
            // them by index.
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, arrayList);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(Html.fromHtml("<font color='#000'><b> Select your choice</b> ")); // color black
            builder.setSingleChoiceItems(adapter, 0, (dialog, which) -> {
                // The progress dialog opens before the request, and both callbacks close it,
                // including when the response is not valid JSON.
                AlertDialogCustom.showProgressDialog(activity, "Loading Records ...");
                // ArrayAdapter's item id equals its position, so tapping the second item sends
                // "permanent_disable" and the first sends "temp_disable".
                String status_item = adapter.getItemId(which) == 1 ? "permanent_disable" : "temp_disable";

                String record_id = getValueOfField(position, "id");
                // The id itself: getValueOfField gives a relate field's _name (the campaign's name).
                String campaign_id = String.valueOf(linkedHashMapsData.get(position).get("campaign_id"));
                SetEntryRemoveCampaign.getInstance(activity).remove_whatsapp("Campaign", campaign_id, record_id, status_item, Request.Priority.HIGH, new SetEntryRemoveCampaign.VolleyResponseListener() {
                    @Override
                    public void onError(String response) {
                        AlertDialogCustom.dismissDialog(activity);
                        Utils.ErrorHandling(activity, response);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            AlertDialogCustom.dismissDialog(activity);
                            ToastMsgCustom.ShowSuccessMsg(activity, jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AlertDialogCustom.dismissDialog(activity);
                        }
                    }
                });
                // The choice dialog closes as soon as the request is queued, without waiting for
                // the response.
                dialog.dismiss();
            });
            builder.show();
        } else {
            Utils.showAlertDialog(activity, "Alert", activity.getString(R.string.checklist_status_sent_msg), "MESSAGE_WARNING_TYPE");
        }
    }

    /**
     * Matches the divider's height to the icon row's height once layout has measured it, and fixes
     * its width at 2 pixels. The height is also kept in the height field.
     */
    private void SetDividerView(final View view, LinearLayout linearLayout) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so each call to this method resizes
                        // the divider once rather than on every later layout pass.
                        linearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        height = linearLayout.getMeasuredHeight();
                        params.height = height;
                        params.width = 2;
                        view.setLayoutParams(params);
                    }
                });
    }

    /**
     * Shows a filled star when "isfavorite" parses as true with Boolean.parseBoolean, ignoring
     * case, and an empty star for anything else, "" and "null" included.
     */
    private void GetFavorite(final int position, final IconicsTextView favoriteIcon, final ProgressBar progressBar) {
        favorite = Boolean.parseBoolean(getValueOfField(position, "isfavorite"));
        if (favorite) {
            favoriteIcon.setText(R.string.faw_star);
        } else {
            favoriteIcon.setText(R.string.faw_star_o);
        }
        // While the server call runs, the star is hidden and the progress bar shown. Both are
        // restored whatever the outcome.
        favoriteIcon.setOnClickListener(v -> {
            progressBar.setVisibility(View.VISIBLE);
            favoriteIcon.setVisibility(View.GONE);
            // The value is re-read at tap time, so a second tap sees the change that
            // SetValueOfField stored after the first one. A value of 0 removes the favorite and 1
            // adds it.
            favorite = Boolean.parseBoolean(getValueOfField(position, "isfavorite"));
            if (favorite) {
                // remove record from favorites
                Utility.setFavorite(activity, module_name, getValueOfField(position, "id"), 0, aBoolean -> {
                    // Only on success are the star and the row's stored value changed; a failure
                    // leaves both as they were.
                    if (aBoolean) {
                        favorite = false;
                        favoriteIcon.setText(R.string.faw_star_o);
                        // change string to false isfavorite in model list
                        SetValueOfField(position, String.valueOf(favorite));
                    }
                    progressBar.setVisibility(View.GONE);
                    favoriteIcon.setVisibility(View.VISIBLE);
                });
            } else {
                // add record to favorites
                Utility.setFavorite(activity, module_name, getValueOfField(position, "id"), 1, aBoolean -> {
                    if (aBoolean) {
                        favoriteIcon.setText(R.string.faw_star);
                        // change string to true isfavorite in model list
                        SetValueOfField(position, "true");
                    }
                    progressBar.setVisibility(View.GONE);
                    favoriteIcon.setVisibility(View.VISIBLE);
                });
            }
        });
    }

    /**
     * Rebuilds the row's map in its original key order, with "isfavorite" set to key_value, and
     * puts the new map in the row's place in the list. A row that has no "isfavorite" key gets
     * none added. An empty list is left unchanged.
     */
    private void SetValueOfField(int position, String key_value) {
        if (linkedHashMapsData.size() > 0) {
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            // The row map is copied entry by entry instead of edited in place.
            for (Iterator<Map.Entry<String, Object>> iterator = linkedHashMapsData.get(position).entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, Object> stringObjectEntry = iterator.next();
                if (stringObjectEntry.getKey().equals("isfavorite")) {
                    linkedHashMap.put("isfavorite", key_value);
                } else {
                    linkedHashMap.put(stringObjectEntry.getKey(), stringObjectEntry.getValue());
                }
            }
            // The new map replaces the old one only for a non-null key_value.
            if (key_value != null) {
                linkedHashMapsData.set(position, linkedHashMap);
            }
        }
    }

    /**
     * Empties the data, relationship and configuration containers in place. The relationship list
     * and type_key may be shared with the caller, so the caller's copies are emptied too. The list
     * is not refreshed here.
     */
    public void clear() {
        linkedHashMapsData.clear();
        linkedHashMapRelationship.clear();
        hashMap.clear();
    }

    /**
     * The record_name argument is replaced: the row's "name" value when the row has that key,
     * otherwise the value of the configured header field. listType then chooses whether the tap
     * links the record, returns it as a pick, opens its editor or opens its details.
     */
    private void OnRecordClick(final String record_id, String record_name, int position) {
        if (linkedHashMapsData != null) {
            if (linkedHashMapsData.get(position).containsKey("name")) {
                record_name = getValueOfField(position, "name");
            } else {
                record_name = getValueOfField(position, hashMap.get("header"));
            }
        }
        switch (listType) {
            // LINK_LIST attaches the tapped record to the parent record through SetRelationship.
            case "LINK_LIST":
                // add relationship records
                try {
                    // Only a QuotationLineItem link with a parent id passes the row, so its name,
                    // price and quantity can prefill the product dialog. Every other case, and any
                    // exception, passes an empty map.
                    if (parent_id != null && !parent_id.isEmpty() && original_module_name.equals("QuotationLineItem")) {
                        if ((linkedHashMapsData != null && !linkedHashMapsData.isEmpty()) && (linkedHashMapsData.size() > position && linkedHashMapsData.get(position) != null)) {
                            SetRelationship(record_id, linkedHashMapsData.get(position));
                        } else {
                            SetRelationship(record_id, new LinkedHashMap());
                        }

                    } else {
                        SetRelationship(record_id, new LinkedHashMap());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    SetRelationship(record_id, new LinkedHashMap());
                }
                break;
            // RELATE_LIST returns the pick to the calling screen in the result intent, with the
            // field name, id, display name, module, the whole row and its relationship list, and
            // closes this screen.
            case "RELATE_LIST":
                // select records from relate fields
                Intent intent = new Intent();
                intent.putExtra("name", field_name_related_to);
                intent.putExtra("record_id", record_id);
                intent.putExtra("field_text", record_name);
                intent.putExtra("module_name", module_name);
                intent.putExtra("field_list", linkedHashMapsData.get(position));
                if (linkedHashMapRelationship.size() > 0) {
                    intent.putExtra("field_list_relationship", linkedHashMapRelationship.get(position));
                } else {
                    intent.putExtra("field_list_relationship", new ArrayList());
                }
                // RESULT_OK is set before finish so the calling screen receives the pick.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            // The single-choice case builds the same result as RELATE_LIST.
            case "single-choice":
                // select records from relate fields
                Intent intent1 = new Intent();
                intent1.putExtra("name", field_name_related_to);
                intent1.putExtra("record_id", record_id);
                intent1.putExtra("field_text", record_name);
                intent1.putExtra("module_name", module_name);
                intent1.putExtra("field_list", linkedHashMapsData.get(position));
                if (linkedHashMapRelationship.size() > 0) {
                    intent1.putExtra("field_list_relationship", linkedHashMapRelationship.get(position));
                } else {
                    intent1.putExtra("field_list_relationship", new ArrayList());
                }
                activity.setResult(Activity.RESULT_OK, intent1);
                activity.finish();
                break;
            // SELECT_LIST opens the record's editor. Notes also pass the module_id and module_name
            // of their parent.
            case "SELECT_LIST":
                // redirect to edit record activity
                Intent edit_intent = new Intent(activity, DynamicCreateActivity.class);
                edit_intent.putExtra("module_name", module_name);
                edit_intent.putExtra("record_id", record_id);
                if (module_name.equals("Note")) {
                    edit_intent.putExtra("Note_parent_id", String.valueOf(linkedHashMapsData.get(position).get("module_id")));
                    edit_intent.putExtra("Note_parent_module", String.valueOf(linkedHashMapsData.get(position).get("module_name")));
                }
                edit_intent.putExtra("CREATE_TYPE", "EDIT_RECORD");
                activity.startActivity(edit_intent);
                break;
            // Any other list type opens the detail screen that matches the module.
            default:
                // While rows are selected, a tap opens nothing here; the click listeners handle
                // selection instead.
                if (getSelectedItemCount() <= 0) {
                    switch (module_name) {
                        case "Message":
                        case "Call":
                            // redirect to call details screen
                            Intent calls_details = new Intent(activity, CallDetailActivity.class);
                            calls_details.putExtra("record_id", record_id);
                            calls_details.putExtra("module_name", module_name);
                            calls_details.putExtra("record_name", record_name);
                            activity.startActivity(calls_details);
                            break;
                        case "Campaign":
                            // redirect to Campaigns details screen
                            Intent campaigns_details = new Intent(activity, CampaignDetailActivity.class);
                            campaigns_details.putExtra("record_id", record_id);
                            campaigns_details.putExtra("module_name", module_name);
                            campaigns_details.putExtra("record_name", record_name);
                            activity.startActivity(campaigns_details);
                            break;
                        // These modules all use the contact-style detail screen, and any module
                        // not named in this switch gets the generic one.
                        case "Account":
                        case "Contact":
                        case "Lead":
                        case "B2c":
                        case "Bulk":
                        case "RefreshMart":
                            Intent contact_details = new Intent(activity, ContactDetailActivity.class);
                            contact_details.putExtra("record_id", record_id);
                            contact_details.putExtra("module_name", module_name);
                            contact_details.putExtra("record_name", record_name);
                            activity.startActivity(contact_details);
                            break;
                        case "Email":
                            // redirect to Email details screen
                            Intent email_details = new Intent(activity, EmailDetailActivity.class);
                            email_details.putExtra("record_id", record_id);
                            email_details.putExtra("module_name", module_name);
                            email_details.putExtra("record_name", record_name);
                            activity.startActivity(email_details);
                            break;
                        default:
                            Intent Details = new Intent(activity, DynamicDetailsActivity.class);
                            Details.putExtra("record_id", record_id);
                            Details.putExtra("module_name", module_name);
                            Details.putExtra("record_name", record_name);
                            activity.startActivity(Details);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Links record_id to the parent (parent_type, parent_id) in one of three ways. When the shown
     * module equals the search module, it attaches the relationship directly. When they differ and
     * the search module is QuotationLineItem, it first asks for price and quantity. Otherwise it
     * adds the product as a line item. A success closes the screen.
     */
    public void SetRelationship(String record_id, LinkedHashMap linkedHashMap) {

        // The progress dialog opens before any branch, so every path that ends must close it.
        AlertDialogCustom.showProgressDialog(activity, activity.getString(R.string.please_wait));
        // Equal module names mean a plain relationship link, described by relationship_name,
        // table_name and the related module.
        if (module_name.equals(original_module_name)) {
            // relate module and original module are same name
            HashMap<String, Object> hashMap = new HashMap<>();
            HashMap<String, Object> hashMap_data = new HashMap<>();
            hashMap_data.put("relationship_name", relationship_name);
            hashMap_data.put("related_module_id", record_id);
            hashMap_data.put("table_name", table_name);
            hashMap_data.put("related_module_name", module_name);
            hashMap.put("related_modules", hashMap_data);
            // The request goes to the LOGIN_URL endpoint and attaches the record under the
            // parent_type and parent_id given to the constructor.
            AttachRelationship.getInstance(activity).attach_relationship(myPreference.getData("LOGIN_URL"), parent_type, parent_id, hashMap, new AttachRelationship.VolleyResponseListener() {
                @Override
                public void onError(String response) {
                    AlertDialogCustom.dismissDialog(activity);
                    Utils.ErrorHandling(activity, response);
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The status must be the JSON number 200; a text "200" does not equal
                        // Integer 200. A 200 response that carries error_message is a warning and
                        // keeps the screen open.
                        if (jsonObject.get("status").equals(200)) {
                            if (jsonObject.has("error_message")) {
                                String error_message = jsonObject.getString("error_message");
                                AlertDialogCustom.dismissDialog(activity);
                                ToastMsgCustom.ShowWarningMsg(activity, error_message);
                            } else {
                                // isSaved is set to true before the screen closes.
                                myPreference.saveBooleanData("isSaved", true);
                                String message = jsonObject.getString("message");
                                AlertDialogCustom.dismissDialog(activity);
                                ToastMsgCustom.ShowSuccessMsg(activity, message);
                                activity.finish();
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(activity);
                            ToastMsgCustom.ShowErrorMsg(activity, R.string.generic_error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(activity);
                    }
                }
            });
        } else {
            // The line-item paths need a parent id; with none, no request is made.
            if (parent_id != null && !parent_id.isEmpty()) {
                // QuotationLineItem asks for the unit price and quantity before saving.
                if (original_module_name.equals("QuotationLineItem")) {
                    final View alertlayout = LayoutInflater.from(activity).inflate(R.layout.quotationlineitem_price_quantity, null);
                    final TextInputLayout edt_Price = alertlayout.findViewById(R.id.edt_Price);
                    final TextInputLayout edt_Quantity = alertlayout.findViewById(R.id.edt_Quantity);
                    TextView txt_header = alertlayout.findViewById(R.id.header_txt);
                    // The header shows the product's name when the row has one.
                    txt_header.setText(Html.fromHtml(activity.getResources().getString(R.string.ProductMaster_qoutationlineItem) + " " + (linkedHashMap.containsKey("name") ? String.valueOf(linkedHashMap.get("name")) : "")));
                    // The fields are prefilled from the row's unit_price and quantity, and
                    // quantity defaults to "1".
                    edt_Price.getEditText().setText(linkedHashMap.containsKey("unit_price") ? String.valueOf(linkedHashMap.get("unit_price")) : "");
                    edt_Quantity.getEditText().setText(linkedHashMap.containsKey("quantity") ? String.valueOf(linkedHashMap.get("quantity")) : "1");
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Product Details");
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setView(alertlayout);
                    // The dialog is not cancelable, so it closes only through Cancel or after a
                    // save response.
                    builder.setCancelable(false);
                    // Cancel closes the progress dialog that was opened at the start of this
                    // method.
                    builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                        AlertDialogCustom.dismissDialog(activity);
                        dialog.dismiss();
                    });
                    // On Save, an empty price becomes "0" and an empty quantity becomes "1". The
                    // total is price times quantity: "12.5" and "3" give total "37.50" with two
                    // decimals and sub_total "37.5" at full precision. Discount and tax go out
                    // empty.
                    builder.setPositiveButton("SAVE", (dialog, which) -> {
                        HashMap<String, Object> hashMap_data;
                        String price = edt_Price.getEditText().getText().toString();
                        if (price.isEmpty() || price.equals("")) {
                            price = "0";
                        }

                        String quantity = edt_Quantity.getEditText().getText().toString();
                        if (quantity.isEmpty() || quantity.equals("")) {
                            quantity = "1";
                        }
                        hashMap_data = new HashMap<>();
                        hashMap_data.put("price", price);
                        hashMap_data.put("quantity", quantity);
                        hashMap_data.put("name", linkedHashMap.containsKey("name") ? String.valueOf(linkedHashMap.get("name")) : "");
                        hashMap_data.put("discount", "");
                        // Both inputs are parsed as doubles before the total is computed.
                        double total_price = Double.parseDouble(price) * Double.parseDouble(quantity);
                        hashMap_data.put("total", String.format("%.2f", total_price));
                        hashMap_data.put("sub_total", String.valueOf(total_price));
                        // product_master is set to parent_id, not to the picked record's id.
                        hashMap_data.put("product_master", parent_id);
                        hashMap_data.put("tax", "");
                        hashMap_data.put("assigned_user_id", linkedHashMap.containsKey("assigned_user_id") ? String.valueOf(linkedHashMap.get("assigned_user_id")) : "");
                        // team_id and team_set_id come from the row, and fall back to the
                        // USER_DEFAULT_TEAM preference when absent.
                        hashMap_data.put("team_id", linkedHashMap.containsKey("team_id") ? String.valueOf(linkedHashMap.get("team_id")) : myPreference.getData("USER_DEFAULT_TEAM"));
                        hashMap_data.put("team_set_id", linkedHashMap.containsKey("team_set_id") ? String.valueOf(linkedHashMap.get("team_set_id")) : myPreference.getData("USER_DEFAULT_TEAM"));

                        // related_modules is sent only when parent_related_field, parent_id and
                        // parent_type are all non-empty. It is a one-item list whose map is keyed
                        // by that field name and holds the parent's id, module, table and the
                        // current module.
                        if (parent_related_field != null && !parent_related_field.isEmpty()) {
                            if (parent_id != null && !parent_id.isEmpty() && (parent_type != null && !parent_type.isEmpty())) {
                                LinkedHashMap linkedHashMap1 = new LinkedHashMap();
                                linkedHashMap1.put("id", parent_id);
                                linkedHashMap1.put("module_name", parent_type);
                                linkedHashMap1.put("table_name", table_name);
                                linkedHashMap1.put("current_module", original_module_name);
                                HashMap<String, Object> related_modules = new HashMap<>();
                                related_modules.put(parent_related_field, linkedHashMap1);
                                ArrayList<HashMap> relatedList = new ArrayList<HashMap>();
                                relatedList.add(related_modules);
                                if (relatedList.size() > 0) {
                                    hashMap_data.put("related_modules", relatedList);
                                }
                            }
                        }
                        // The record is saved under original_module_name with an empty id and the
                        // number 0 as arguments.
                        SetRelationship.getInstance(activity).set_relationship(myPreference.getData("LOGIN_URL"), parent_type, original_module_name, "", 0, hashMap_data, new SetRelationship.VolleyResponseListener() {
                            @Override
                            public void onError(String response) {
                                AlertDialogCustom.dismissDialog(activity);
                                ToastMsgCustom.ShowErrorMsg(activity, response);
                            }

                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // The product dialog closes as soon as any parseable response
                                    // arrives, before its status is checked.
                                    dialog.dismiss();
                                    if (jsonObject.get("status").equals(200)) {
                                        if (jsonObject.has("error_message")) {
                                            String error_message = jsonObject.getString("error_message");
                                            AlertDialogCustom.dismissDialog(activity);
                                            ToastMsgCustom.ShowWarningMsg(activity, error_message);
                                        } else {
                                            myPreference.saveBooleanData("isSaved", true);
                                            // The quotation's detail screen reloads its line items.
                                            myPreference.saveBooleanData("Is_QuotationLineItem", true);
                                            String message = jsonObject.getString("message");
                                            AlertDialogCustom.dismissDialog(activity);
                                            ToastMsgCustom.ShowSuccessMsg(activity, message);
                                            activity.finish();
                                        }

                                    } else {
                                        AlertDialogCustom.dismissDialog(activity);
                                        ToastMsgCustom.ShowErrorMsg(activity, R.string.generic_error);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    AlertDialogCustom.dismissDialog(activity);
                                }
                            }
                        });
                    });
                    AlertDialog dialog = builder.create();
                    // The product dialog is shown only when AskPermission reports permission 7 as
                    // granted. Otherwise this tap closes the progress dialog and requests the permission.
                    if (AskPermission.getInstance().CheckPermission(activity, Constant.PERMISSION_DISPLAYOVER)) {
                        dialog.show();
                    } else {
                        AlertDialogCustom.dismissDialog(activity);
                        AskPermission.getInstance().TakePermission(activity, Constant.PERMISSION_DISPLAYOVER);
                    }
                } else {
                    // For any other search module, a single "addLineItem" call carries the picked
                    // record id as product_master_id.
                    LinkedHashMap<String, Object> hashMap = new LinkedHashMap<>();
                    hashMap.put("method", "addLineItem");
                    hashMap.put("product_master_id", record_id);
                    // The line item is added to the parent named by parent_type and parent_id.
                    AddLineItem.getInstance(activity).add_lineitem(myPreference.getData("LOGIN_URL"), parent_type, parent_id, hashMap, new AddLineItem.VolleyResponseListener() {
                        @Override
                        public void onError(String response) {
                            AlertDialogCustom.dismissDialog(activity);
                            Utils.ErrorHandling(activity, response);
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A 200 status without error_message closes the screen after the
                                // success toast; a 200 with error_message shows a warning.
                                if (jsonObject.get("status").equals(200)) {
                                    if (jsonObject.has("error_message")) {
                                        String error_message = jsonObject.getString("error_message");
                                        AlertDialogCustom.dismissDialog(activity);
                                        ToastMsgCustom.ShowWarningMsg(activity, error_message);
                                    } else {
                                        String message = jsonObject.getString("message");
                                        AlertDialogCustom.dismissDialog(activity);
                                        ToastMsgCustom.ShowSuccessMsg(activity, message);
                                        activity.finish();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                AlertDialogCustom.dismissDialog(activity);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns the display text of one field in row position. The field's layout type is looked up
     * in DBDynamicForm, the raw value is formatted by that type, and phone and email values are
     * masked when configured. It returns "" when the list is empty, when the value is missing or
     * "null", or when anything throws.
     */
    private String getValueOfField(int position, String field_master) {
        String field_value = "";
        try {
            // An empty list returns "" before any lookup.
            if (linkedHashMapsData != null && !linkedHashMapsData.isEmpty()) {
                if (linkedHashMapsData.size() >= 0) {
                    // This local variable hides the dbDynamicForm field for the rest of the
                    // method.
                    DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(activity);
                    // The type lookup uses the name as passed in, before the phone and email
                    // aliasing below.
                    HashMap<String, Object> hashMap_field_value = dbDynamicForm.getLayoutFieldType(module_name, field_master, "name");
                    String field_type = "";
                    if (hashMap_field_value.size() > 0) {
                        field_type = String.valueOf(hashMap_field_value.get("type"));
                    }

                    // custom address fields in Quotation
                    if (module_name.equals("Quotation") && (field_master.equals("billing_address") || field_master.equals("shipping_address"))) {
                        // Quotation billing and shipping addresses come from the field_master +
                        // "_name" entry and return at once, without masking.
                        return Utils.QuotationBillingShippingAddressData(linkedHashMapsData.get(position).containsKey(field_master + "_name") ? String.valueOf(linkedHashMapsData.get(position).get(field_master + "_name")) : "");
                    }

                    // "phone" and "email" are read from the phone_primary and email_primary keys,
                    // but their type is still the one found under the plain name.
                    if (field_master != null && field_master.equals("phone")) {
                        field_master = "phone_primary";
                    }
                    if (field_master != null && field_master.equals("email")) {
                        field_master = "email_primary";
                    }
                    // A missing key gives String.valueOf(null), the text "null", which the next
                    // check turns into "".
                    field_value = String.valueOf(linkedHashMapsData.get(position).get(field_master));
                    if (field_value == null || field_value.equals("null")) {
                        field_value = "";
                    }
                    // When the field has a layout type, the raw value is converted by that type;
                    // otherwise only a few known names are converted.
                    if (field_type != null && !field_type.isEmpty()) {
                        switch (field_type) {
                            // A datetime is converted from UTC yyyy-MM-dd HH:mm:ss into the CRM
                            // datetime format in the login time zone.
                            case "datetime":
                                field_value = Utility.getDateTime(activity, field_value, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
                                break;
                            case "date":
                                field_value = Utility.getDate(activity, field_value, "yyyy-MM-dd", "CRM_DATE_FORMAT", "");
                                break;
                            case "time":
                                field_value = Utility.getTimeWithTimeZone(activity, field_value, "HH:mm:ss", "CRM_TIME_FORMAT", "UTC", "LOGIN_TIMEZONE");
                                break;
                            // A select value is turned into its label through the field's options.
                            case "select":
                                field_value = Utils.GetkeyBasedOnDomValue(activity, String.valueOf(hashMap_field_value.get("options")), field_value);
                                break;
                            case "multi-select":
                                Object obj = Utils.GetMultiSelectValueBasedOnKey(activity, String.valueOf(hashMap_field_value.get("options")), field_value, String.valueOf(hashMap_field_value.get("function")));
                                field_value = obj.toString();
                                break;
                            // A multi-address reads the row's hiddenAddress entry rather than the
                            // field itself, and shows only the first address.
                            case "multi-address":
                                field_value = String.valueOf(linkedHashMapsData.get(position).get("hiddenAddress"));
                                if (!field_value.isEmpty()) {
                                    ArrayList<HashMap<String, Object>> array = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(field_value, "", activity);
                                    if (array.size() > 0) {
                                        field_value = Utils.GetAddress_Combo(activity, array, 0, "");
                                    }
                                }
                                break;
                            // A flex-relate shows the row's parent_type.
                            case "flex-relate":
                                field_value = String.valueOf(linkedHashMapsData.get(position).get("parent_type"));
                                break;
                            // A relate to User shows the user's full name from the local database,
                            // or else the row's _name value. Either one returns at once, without
                            // masking.
                            case "relate":
                            case "text-relationship":
                                if (String.valueOf(hashMap_field_value.get("module")).equals("User")) {
                                    String field_related_value = dbDynamicForm.getUserFullName(field_value);
                                    if (field_related_value.isEmpty()) {
                                        return String.valueOf(linkedHashMapsData.get(position).get(field_master + "_name"));
                                    } else {
                                        return field_related_value;
                                    }
                                } else {
                                    // team_set_id becomes a team name. Any other relate shows its
                                    // _name entry, so "account_id" reads "account_id_name", and
                                    // later checks in this method see the changed key.
                                    if (field_master.equals("team_set_id")) {
                                        field_value = Utils.GetTeamName(activity, field_value);
                                    } else {
                                        field_master = field_master + "_name";
                                        field_value = String.valueOf(linkedHashMapsData.get(position).get(field_master));
                                    }
                                }
                                break;
                            // A multi-tag value is shown as its tag names joined by ", ".
                            case "multi-tag":
                                String master_value = String.valueOf(linkedHashMapsData.get(position).get(field_master));
                                ArrayList<HashMap<String, String>> tag_hashmap = new ArrayList<>();
                                if (master_value != null) {
                                    tag_hashmap = Utils.getTagDetail(master_value);
                                }

                                ArrayList<String> tag_array = new ArrayList<>();
                                for (int i = 0; i < tag_hashmap.size(); i++) {
                                    tag_array.add(tag_hashmap.get(i).get("name"));
                                }
                                field_value = FromHtml.getText(TextUtils.join(", ", tag_array));
                                break;
                            // A currency value is formatted by Utils.GetConvertCurrency.
                            case "currency":
                                field_value = Utils.GetConvertCurrency(activity, field_value);
                                break;
                            // File fields are reduced to a single file name by
                            // GetReturnSingleValue.
                            case "custom-file":
                            case "file":
                                field_value = GetReturnSingleValue(field_value);
                                break;
                            default:
                                if (field_value == null || field_value.equals("null") || field_value.isEmpty()) {
                                    field_value = "";
                                }
                                break;
                        }
                    } else {
                        // Without a layout type, an empty value returns "". updated_at and
                        // created_at are converted like a datetime, team_set_id becomes a team
                        // name, and any other field returns raw and unmasked.
                        if (field_value.isEmpty()) {
                            return "";
                        } else {
                            if (field_master.equals("updated_at") || field_master.equals("created_at")) {
                                field_value = Utility.getDateTime(activity, field_value, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
                            } else if (field_master.equals("team_set_id")) {
                                field_value = Utils.GetTeamName(activity, field_value);
                            } else {
                                return field_value;
                            }
                        }
                    }
                    // After this check, masking applies only to typed fields and named recipient
                    // fields. A phone-type value needs at least 10 characters and must match
                    // Patterns.PHONE. An email-type value must match Patterns.EMAIL_ADDRESS, and
                    // so must cc, bcc and to_email values. When masking throws, the value stays
                    // unmasked.
                    if (field_value == null || field_value.equals("null") || field_value.isEmpty()) {
                        field_value = "";
                    }
                    // apply masking when configured
                    if (field_value.length() >= 10 && field_value.matches(Patterns.PHONE.toString()) && (field_type.equals("multi-phone") || field_type.equals("phone") || field_type.equals("whatsapp-number"))) {
                        try {
                            field_value = Utils.ApplyMaskingIfConfigured(activity, field_value.trim().length(), field_value, "MASK_PHONE_NUMBER");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (field_type.equals("email") || field_type.equals("multi-email")) {
                        // mask email
                        if (field_value.matches(Patterns.EMAIL_ADDRESS.toString())) {
                            // Masking is applied only when the whole value is a single address; a
                            // list of addresses is left as is.
                            try {
                                field_value = Utils.ApplyMaskingIfConfigured(activity, field_value.trim().length(), field_value, "MASK_EMAIL_ADDRESS");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        // mask email recipient fields
                        if (field_master != null && (field_master.equals("cc") || field_master.equals("bcc") || field_master.equals("to_email"))) {
                            // Recipient fields are masked only when they hold one whole address.
                            if (field_value.matches(Patterns.EMAIL_ADDRESS.toString())) {
                                try {
                                    field_value = Utils.ApplyMaskingIfConfigured(activity, field_value.trim().length(), field_value, "MASK_EMAIL_ADDRESS");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                    return field_value;
                } else {
                    return field_value;
                }
            } else {
                return "";
            }

        } catch (Exception ex) {
            // Any exception during lookup or formatting is printed and yields "".
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Returns one view type per row, so every position has its own type and a row's view is only
     * reused for that same position. With no rows it falls back to the superclass count.
     */
    @Override
    public int getViewTypeCount() {
        // one view type per row
        int count = getCount();
        if (count > 0) {
            return count;
        }
        return super.getViewTypeCount();
    }

    /**
     * Each position is its own view type, which matches getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        // return the view type
        return position;
    }

    /**
     * Ids are positions, so they change when a row above is removed.
     */
    @Override
    public long getItemId(int position) {
        // return the item id
        return position;
    }

    /**
     * Returns the live row map, not a copy.
     */
    @Override
    public Object getItem(int position) {
        // return the item selected
        return linkedHashMapsData.get(position);
    }

    /**
     * The row count; no header or footer rows are added.
     */
    @Override
    public int getCount() {
        return linkedHashMapsData.size();
    }

    ///// flip icon animation
    private void resetCurrentIndex() {
        // -1 means no row has a pending flip.
        currentSelectedIndex = -1;
    }

    /**
     * Undoes any rotation left by an earlier flip before the view is shown again.
     */
    private void resetIconYAxis(View view) {
        if (view.getRotationY() != 0) {
            view.setRotationY(0);
        }
    }

    /**
     * Sets the reverse flag so that every position in animationItemsIndex flips back on the
     * refresh, then clears the selection and refreshes. The flag stays set until
     * resetAnimationIndex.
     */
    public void clearSelections() {
        reverseAllAnimations = true;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * A count of 0 lets taps open records and lets rows swipe.
     */
    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Returns the live array shared with the caller, not a copy.
     */
    public SparseBooleanArray getSelectedItemsArray() {
        return selectedItems;
    }

    /**
     * Returns the selected positions in increasing order; there are no false entries to skip.
     */
    public List<Integer> getSelectedItems() {
        if (selectedItems != null) {
            List<Integer> items = new ArrayList<>(selectedItems.size());
            // keyAt walks the keys of the sparse array in increasing order.
            for (int i = 0; i < selectedItems.size(); i++) {
                items.add(selectedItems.keyAt(i));
            }
            return items;
        }
        return new ArrayList<>();
    }

    /**
     * Call this after a clear-all has been redrawn, so later binds stop flipping rows back.
     */
    public void resetAnimationIndex() {
        reverseAllAnimations = false;
        animationItemsIndex.clear();
    }

    /**
     * Records pos as the position whose flip is pending and toggles it in both arrays. The caller
     * must refresh for applyIconAnimation to draw the change.
     */
    public void toggleSelection(int pos) {
        currentSelectedIndex = pos;

        // A selected position is deleted rather than set to false, which keeps
        // getSelectedItemCount exact.
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
            animationItemsIndex.delete(pos);
        } else {
            selectedItems.put(pos, true);
            animationItemsIndex.put(pos, true);
        }

    }

    /**
     * The swipe library looks up the swipe view in each row by this id.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Sends row taps, icon taps and long presses to recordClickListener when the host is a
     * RecordsListActivity, and to moduleClickListener otherwise. The icon tap is set on
     * icon_container, this bind's icon view, while iconContainer, the view that flips, is handed
     * to the listener.
     */
    private void applyClickEvents(Activity activity, int position, View iconContainer, RelativeLayout iconBack, LinearLayout linear, String record_id, String listType, String record_name, String module_name, String field_name_related_to) {
        // check which activity using this adapter
        if (activity instanceof RecordsListActivity) {
            // click on the row
            linear.setOnClickListener(v -> {
                // The row tap passes the list type and record details, so the listener can choose
                // between toggling the selection and opening the record.
                recordClickListener.onEntireRowClicked(position, iconContainer, iconBack, linear, record_id, listType, record_name, module_name, field_name_related_to);
            });

            // click on the icon
            icon_container.setOnClickListener(v -> recordClickListener.onIconClicked(position, iconContainer, iconBack, linear, record_id));
            // in a multi-choice picker a tap on the header picks the row like a tap on the row
            if ("multi-choice".equals(listType))
                header_subheader_ll.setOnClickListener(v -> linear.performClick());

            // long press on the row
            linear.setOnLongClickListener(v -> {
                // The long press is consumed by returning true, so no row tap follows, and it
                // gives haptic feedback.
                recordClickListener.onRowLongClicked(position, iconContainer, iconBack, linear, record_id);
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            });
        } else {
            // click on the row
            linear.setOnClickListener(v -> {
                moduleClickListener.onEntireRowClicked(position, iconContainer, iconBack, linear, record_id, listType, record_name, module_name, field_name_related_to);
            });

            // click on the icon
            icon_container.setOnClickListener(v -> moduleClickListener.onIconClicked(position, iconContainer, iconBack, linear, record_id));

            // long press on the row
            linear.setOnLongClickListener(v -> {
                moduleClickListener.onRowLongClicked(position, iconContainer, iconBack, linear, record_id);
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            });
        }
    }

    /**
     * Draws the selection state of one row. A selected row shows the back icon on the selection
     * background; an unselected row shows its front icon on white. A flip is animated only for the
     * position that was just toggled, or, while clearing all, for positions that were animated
     * before. Example: toggling 3 sets the pending index to 3, so rebinding row 3 flips it and
     * sets the index back to -1, while other rows are drawn without animation.
     */
    public void applyIconAnimation(int position, View iconContainer, RelativeLayout iconBack, LinearLayout linear) {
        // selection logic
        if (selectedItems.get(position, false)) {
            // The front view is hidden at once; the flip below animates between the two views.
            if (iconContainer != null) {
                iconContainer.setVisibility(View.GONE);
            }
            resetIconYAxis(iconBack);
            if (iconBack != null) {
                iconBack.setVisibility(View.VISIBLE);
            }
            linear.setBackground(activity.getResources().getDrawable(R.drawable.selection_background));
            iconBack.setAlpha(1);

            // The pending index is reset after the flip so the same row does not flip again on its
            // next bind.
            if (currentSelectedIndex == position) {
                FlipAnimator.flipView(activity, iconBack, iconContainer, true);
                resetCurrentIndex();
            }
        } else {
            // The back view is hidden and its rotation reset before the front view is shown again.
            if (iconBack != null) {
                iconBack.setVisibility(View.GONE);
            }
            resetIconYAxis(iconContainer);
            if (iconContainer != null) {
                // Whatsapp rows keep their front icon hidden, because their initials are replaced
                // by the WhatsApp icon.
                if (!module_name.equals("Whatsapp")) {
                    iconContainer.setVisibility(View.VISIBLE);
                }
            }
            linear.setBackgroundColor(activity.getResources().getColor(R.color.white));
            iconContainer.setAlpha(1);
            // A row flips back either because all selections were cleared and it had been
            // animated, or because it is the row that was just deselected.
            if ((reverseAllAnimations && animationItemsIndex.get(position, false)) || currentSelectedIndex == position) {
                FlipAnimator.flipView(activity, iconBack, iconContainer, false);
                resetCurrentIndex();
            }
        }
    }

    /**
     * Returns an HTML fragment with a bold check mark in a fixed green font colour, for
     * Html.fromHtml to put in front of the header text.
     */
    private String getColoredSpanned() {
        return "<font color=#25a904><b>✓ </b></font>";
    }

    /// Filter Tag Screen
    private void createAddTag(final Activity activity, LinearLayout parent_layout, final String field_name, final ArrayList<HashMap<String, String>> arrayList, boolean expand_collapse, boolean favorite) {
        // Builds a row of tag chips for arrayList and inserts it at index 0 of parent_layout.
        // Collapsed, it shows at most 3 chips; expanded, it shows all of them. One extra label
        // opens the full tag list.
        LinearLayout.LayoutParams tag_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tag_param.setMargins(Utility.convertDpToPixel(8), 10, Utility.convertDpToPixel(10), 0);

        // size is the total number of tags, which the extra label also shows.
        final int size = arrayList.size();

        // collapsed view shows at most 3 tags
        int counter = 0;
        // Both branches start from the full size, and only the collapsed view caps it at 3.
        if (expand_collapse) {
            counter = size;
        } else {
            counter = size;
            if (counter > 3) {
                counter = 3;
            }
        }

        final LinearLayout tag_liner = new LinearLayout(activity);
        // set params and LayoutParams
        tag_liner.setLayoutParams(tag_param);

        // set Gravity of linearlayout
        tag_liner.setGravity(Gravity.CENTER_VERTICAL);

        tag_liner.setClipToOutline(true);
        // With 1 or 2 chips, each chip wraps its text. With 3 chips, each takes weight 6 and they
        // share the row's width, each ending in an ellipsis when too long.
        for (int i = 0; i < counter; i++) {
            final String tag_name = arrayList.get(i).get("name");
            // set params and LayoutParams
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // This is the count of chips shown, not the total number of tags.
            if (counter == 2) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (counter == 1) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                params.weight = 6;
            }
            params.setMargins(10, 10, 10, 10);

            // Create textview
            final TextView tag = new TextView(activity);
            tag.setLayoutParams(params);
            tag.setPadding(10, 10, 10, 10);
            tag.setText(FromHtml.getText(tag_name));
            tag.setEllipsize(TextUtils.TruncateAt.END);
            tag.setGravity(Gravity.CENTER);
            tag.setTextSize(13);
            tag.setSingleLine(true);
            // The chip background is the theme's primary colour at alpha 50 out of 255.
            int colorPrimary = activity.getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"));
            tag.setBackground(Utils.setDrawableColor(activity, R.drawable.shape_product_item, Color.argb(50, Color.red(colorPrimary), Color.green(colorPrimary), Color.blue(colorPrimary))));
            tag_liner.addView(tag);
        }
        // The extra label takes weight 7 next to the chips' weight 6 each.
        final LinearLayout.LayoutParams edit_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        edit_params.weight = 7;

        final TextView tag = new TextView(activity);
        tag.setLayoutParams(edit_params);
        tag.setPadding(5, 5, 5, 5);
        tag.setGravity(Gravity.CENTER);
        // Collapsed with more than 3 tags, the label shows "+" and the total, so 5 tags show "+5".
        // Expanded with more than 3, it shows the read-less text. With 3 or fewer tags it is
        // hidden.
        if (!expand_collapse) {
            if (size > 3) {
                tag.setText("+" + size);
                tag.setVisibility(View.VISIBLE);
            } else {
                tag.setVisibility(View.GONE);
            }
        } else {
            if (size > 3) {
                tag.setVisibility(View.VISIBLE);
                tag.setText(R.string.read_less);
            } else {
                tag.setVisibility(View.GONE);
            }
        }

        tag.setTextColor(ContextCompat.getColor(activity, myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        tag.setTextSize(13);
        tag_liner.addView(tag);

        // The label opens the tag pop-up with the full list in multi-choice mode; the pop-up's
        // result is ignored.
        tag.setOnClickListener(v -> TagModuleConcept.TagSelectedListPOP(activity, "multi-choice", field_name, "", "", arrayList, (answer) -> {
        }, false, favorite, false));

        // Inserting at index 0 puts the tags above anything already in the parent.
        parent_layout.addView(tag_liner, 0);
    }

    /**
     * Must be set before rows bind when the host is a RecordsListActivity, because
     * applyClickEvents calls it directly.
     */
    public void setOnRecordListItemClick(RecordListClickListener listener) {
        recordClickListener = listener;
    }

    /**
     * Must be set before rows bind when the host is not a RecordsListActivity.
     */
    public void setOnModuleListItemClick(ModuleListRecordClickListener listener) {
        moduleClickListener = listener;
    }

    /**
     * Row events for RecordsListActivity hosts. Each call receives the views needed to redraw the
     * selection and the tapped record's id.
     */
    public interface RecordListClickListener {
        void onIconClicked(int position, View iconContainer, RelativeLayout iconBack, LinearLayout linear, String record_id);

        void onEntireRowClicked(int position, View iconContainer, RelativeLayout iconBack, LinearLayout linear, String record_id, String listType, String record_name, String module_name, String field_name_related_to);

        void onRowLongClicked(int position, View iconContainer, RelativeLayout iconBack, LinearLayout linear, String record_id);
    }

    /**
     * The same three events for every other host activity.
     */
    public interface ModuleListRecordClickListener {
        void onIconClicked(int position, View iconContainer, RelativeLayout iconBack, LinearLayout linear, String record_id);

        void onEntireRowClicked(int position, View iconContainer, RelativeLayout iconBack, LinearLayout linear, String record_id, String listType, String record_name, String module_name, String field_name_related_to);

        void onRowLongClicked(int position, View iconContainer, RelativeLayout iconBack, LinearLayout linear, String record_id);
    }

    /**
     * Called after each successful delete with the adapter's running delete count, which is also
     * saved under "DELETE_COUNT".
     */
    public interface NotifyListenersInterface {
        void notifyEvent(int delete_count);
    }
}
