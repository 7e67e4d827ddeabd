/*
 * Binds related-record rows, held as string maps, into a swipeable list that uses either a card
 * layout or a row layout, chosen by the VIEW_TYPE preference. generateView inflates the layout,
 * and fillValues fills the title and subtitle through getValueOfField. getValueOfField formats raw
 * values using field metadata from DBDynamicForm. fillValues also shows or hides action buttons by
 * module name and the multi-field flags, then wires their click listeners. These listeners open
 * detail, compose or map screens, or call Utils helpers for delete, relationship removal,
 * attendance and favourites. A successful change removes the row from the shared list and
 * refreshes. The fields record_id, module_name and header_name are overwritten on every bind and
 * on many clicks, so helpers read whichever row last set them.
 */
package com.valneza.enjaycrm.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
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
import com.valneza.enjaycrm.activity.details.CallDetailActivity;
import com.valneza.enjaycrm.activity.details.CampaignDetailActivity;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.activity.details.EmailDetailActivity;
import com.valneza.enjaycrm.activity.others.DynamicRelateRecordListActivity;
import com.valneza.enjaycrm.activity.others.MapsActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.quotation.QuotationClassRoom;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.SetEntryRemoveCampaign;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.mikepenz.iconics.view.IconicsTextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Built on BaseSwipeAdapter, which calls generateView to create a row and fillValues to bind it.
 * The inherited item manager closes any open swipe row before each refresh, so a removed or
 * changed row does not stay slid open.
 */
public class DynamicSubpanelListAdapter extends BaseSwipeAdapter {

    /**
     * Per-row values shared by the whole adapter. fillValues sets them for the row being bound,
     * and several click handlers reset them from the clicked row's map. getValueOfField,
     * performEmailAction and TagRedirectCompose read module_name from here, so they follow the
     * last row that wrote it.
     */
    private String assigned_user_id,module_name,header_name,record_id;
    /**
     * Preference and form-database singletons are fetched once in the constructor and reused for
     * every row.
     */
    private final MySharedPreference myPreference;
    private final DBDynamicForm dbDynamicForm;
    /**
     * multiField_email and multiField_phone decide, before any module-specific rule, whether the
     * email button and the call, SMS and WhatsApp buttons appear in both layouts.
     */
    private final boolean multiField_address,multiField_email,multiField_phone;
    /**
     * Holds the field names under the keys "header" and "subHeader". Their row values become the
     * title and subtitle. A subHeader field named "tag" is never written to the subtitle view.
     */
    HashMap<String,String>headerSubHeaderField;
    /**
     * Copied from the constructor's requestData. When it equals 1, the card layout shows the
     * divider and the remove button before the per-module rules run.
     */
    private final int  relatedRecords;
    /**
     * Scratch flag used by GetFavorite and its click handler. The row map's isfavorite entry stays
     * the value that is read back on each click.
     */
    private boolean favorite;
    /**
     * height is written by the layout listener in SetDividerView. delete_count counts successful
     * deletes made through this adapter instance and is saved as a string under DELETE_COUNT after
     * each one. A new adapter instance therefore starts again from zero.
     */
    private int height,delete_count=0;
    final Activity activity;
    /**
     * Backing rows, stored by reference. clear() and every removal or favourite update below
     * change the caller's list as well.
     */
    ArrayList<HashMap<String, String>> mapArrayList;


    /**
     * requestData is kept as relatedRecords. The three boolean flags fix button visibility for the
     * adapter's lifetime.
     */
    public DynamicSubpanelListAdapter(Activity activity,HashMap<String,String>headerSubHeaderField,
                                      ArrayList<HashMap<String, String>> mapArrayList,int requestData,
                                      boolean multiField_address,boolean multiField_email,
                                      boolean multiField_phone) {
        this.activity = activity;
        this.mapArrayList = mapArrayList;
        this.relatedRecords=requestData;
        this.multiField_phone=multiField_phone;
        this.headerSubHeaderField=headerSubHeaderField;
        this.multiField_address=multiField_address;
        this.multiField_email=multiField_email;
        myPreference = MySharedPreference.getInstance(activity);
        dbDynamicForm = DBDynamicForm.getInstance(activity);
    }

    /**
     * Sets FLAG_SECURE on the whole host window each time a row is created while
     * APP_SCREEN_SECURED is true. The flag is never cleared here.
     */
    @Override
    public View generateView(int position, ViewGroup parent) {
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        View view;
        // The layout chosen here must match the VIEW_TYPE branch taken in fillValues, because each
        // branch looks up view IDs that exist only in its own layout.
        if (myPreference.getData("VIEW_TYPE").equals("card")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_cardview_list, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_ui, parent, false);
        }
        return view;
    }

    /**
     * Empties the shared list and redraws, so the list shows no rows until new data is added to
     * the same list object.
     */
    public void clear() {
        mapArrayList.clear();
        notifyDataSetChanged();
    }

    /**
     * Two branches follow: one for any VIEW_TYPE other than "card" (the row layout) and one for
     * "card". Each branch sets visibility and listeners for its own buttons. After both,
     * field-access rules are applied to the title and subtitle for users who are not admins.
     */
    @Override
    public void fillValues(final int position, View convertView) {
        TextView txtHeader = convertView.findViewById(R.id.headerView);
        TextView txtsubHeader = convertView.findViewById(R.id.subHeader);
        TextView txtInitial = convertView.findViewById(R.id.txt_Initials);
        RelativeTimeTextView timestamp = convertView.findViewById(R.id.timestamp);
        ProgressBar progressBar= convertView.findViewById(R.id.progress_bar);
        // Only the exact value "1" counts as admin and skips the field-access step at the end.
        String is_user_admin=myPreference.getData("IS_USER_ADMIN");
        if (!myPreference.getData("VIEW_TYPE").equals("card")) {
            HashMap<String, String> detail = mapArrayList.get(position);
            // GetHashmapValue returns "" for a missing key, so module_name is never null when the
            // switch below runs. A missing child_module_name simply matches no case.
            record_id = GetHashmapValue(detail, "id");
            assigned_user_id = GetHashmapValue(detail, "assigned_user_id");
            module_name = GetHashmapValue(detail, "child_module_name");
            SwipeLayout swipeLayout = convertView.findViewById(R.id.swipe);
            RelativeLayout  relativeLayoutSMS = convertView.findViewById(R.id.relativeLayoutSMS);
            RelativeLayout  relativeLayoutCall = convertView.findViewById(R.id.relativeLayoutCall);
            RelativeLayout  relativeLayoutEmail = convertView.findViewById(R.id.relativeLayoutEmail);
            RelativeLayout  relativeLayoutEdit = convertView.findViewById(R.id.relativeLayoutEdit);
            RelativeLayout  relativeLayoutPdf = convertView.findViewById(R.id.relativeLayoutPdf);
            RelativeLayout  relativeLayoutDelete = convertView.findViewById(R.id.relativeLayoutDelete);
            RelativeLayout  relativeLayoutWhatapp = convertView.findViewById(R.id.relativeLayoutWhatsApp);
            RelativeLayout  relativeLayoutAttachment = convertView.findViewById(R.id.relativeLayoutAttachment);
            RelativeLayout  relativeLayoutVisible = convertView.findViewById(R.id.relativeLayoutVisible);
            RelativeLayout  relativeLayoutAttendance = convertView.findViewById(R.id.relativeLayoutAttendance);
            RelativeLayout  relativeLayoutRemove = convertView.findViewById(R.id.relativeLayoutRemove);
            RelativeLayout  relLayoutCheckInMap = convertView.findViewById(R.id.relativeLayoutCheckInMap);
            RelativeLayout  share_record = convertView.findViewById(R.id.relativeLayoutShare);
            IconicsTextView  favoriteIcon = convertView.findViewById(R.id.favoriteIconView);

            // Default state before any rule runs: the contact buttons are hidden and remove is
            // shown. The multi-field flags run next and the module switch runs after them, so a
            // module rule always has the last word on the buttons it touches.
            relativeLayoutCall.setVisibility(View.GONE);
            relativeLayoutEmail.setVisibility(View.GONE);
            relativeLayoutSMS.setVisibility(View.GONE);
            relativeLayoutWhatapp.setVisibility(View.GONE);
            relativeLayoutRemove.setVisibility(View.VISIBLE);
            RelativeLayout  relReply = convertView.findViewById(R.id.relativeLayoutReply);
            RelativeLayout  relReplyAll = convertView.findViewById(R.id.relativeLayoutReplyall);
            RelativeLayout  relForward = convertView.findViewById(R.id.relativeLayoutForward);
            IconicsTextView  whatsappButton = convertView.findViewById(R.id.whatsapp_button1);
            RelativeLayout  relLayoutWhatsAppMinus= convertView.findViewById(R.id.relativeLayoutWhatsApp_minus);
            // The star icon and its toggle listener are bound before the module rules. Modules
            // that later hide favoriteIcon (Whatsapp, User, Team, EmailRecipient) keep the
            // listener but show no icon.
            GetFavorite(position, favoriteIcon,progressBar);
            relativeLayoutVisible.setVisibility(View.GONE);
            whatsappButton.setVisibility(View.GONE);

            if (multiField_email) {
                relativeLayoutEmail.setVisibility(View.VISIBLE);
            }
            else{
                relativeLayoutEmail.setVisibility(View.GONE);
            }

            if (multiField_phone) {
                relativeLayoutCall.setVisibility(View.VISIBLE);
                relativeLayoutSMS.setVisibility(View.VISIBLE);
                relativeLayoutWhatapp.setVisibility(View.VISIBLE);
            }
            else {
                relativeLayoutWhatapp.setVisibility(View.GONE);
                relativeLayoutCall.setVisibility(View.GONE);
                relativeLayoutSMS.setVisibility(View.GONE);
            }

            // Modules not named in this switch keep only the defaults and the flag-based
            // visibility set above.
            switch (module_name) {
                case "Tag":
                    relativeLayoutEmail.setVisibility(View.VISIBLE);
                    relativeLayoutEdit.setVisibility(View.VISIBLE);
                    relativeLayoutDelete.setVisibility(View.VISIBLE);
                    relativeLayoutVisible.setVisibility(View.GONE);
                    break;

                // CheckList rows swap the WhatsApp button for the minus button (RemoveCampaign)
                // and drop remove, delete and edit.
                case "CheckList":
                    whatsappButton.setVisibility(View.GONE);
                    relLayoutWhatsAppMinus.setVisibility(View.VISIBLE);
                    relativeLayoutRemove.setVisibility(View.GONE);
                    relativeLayoutDelete.setVisibility(View.GONE);
                    relativeLayoutEdit.setVisibility(View.GONE);
                    relativeLayoutVisible.setVisibility(View.GONE);
                    break;

                // Only Task rows get the check-in map button in the row layout.
                case "Task":
                    relLayoutCheckInMap.setVisibility(View.VISIBLE);
                    relativeLayoutVisible.setVisibility(View.GONE);
                    break;

                // A Note attached to an Email is read-only: swipe is disabled, so none of the
                // action buttons can be reached. Other notes keep edit and delete but lose remove.
                case "Note":
                    String parent_type = GetHashmapValue(detail, "parent_type_intent");
                    if ("Email".equals(parent_type)) {
                        relativeLayoutRemove.setVisibility(View.GONE);
                        relativeLayoutVisible.setVisibility(View.GONE);
                        relativeLayoutEdit.setVisibility(View.GONE);
                        relativeLayoutDelete.setVisibility(View.GONE);
                        swipeLayout.setSwipeEnabled(false);
                    } else {
                        swipeLayout.setSwipeEnabled(true);
                        relativeLayoutRemove.setVisibility(View.GONE);
                        relativeLayoutVisible.setVisibility(View.GONE);
                        relativeLayoutEdit.setVisibility(View.VISIBLE);
                        relativeLayoutDelete.setVisibility(View.VISIBLE);
                    }
                    break;

                // These modules show no actions at all. Swipe and the star are turned off, and
                // tapping the row still navigates.
                case "EmailRecipient":
                case "User":
                case "Team":
                    relativeLayoutEdit.setVisibility(View.GONE);
                    relativeLayoutDelete.setVisibility(View.GONE);
                    relativeLayoutVisible.setVisibility(View.GONE);
                    favoriteIcon.setVisibility(View.GONE);
                    swipeLayout.setSwipeEnabled(false);
                    break;
                // When the Opportunity_sales_stage preference is true, line items are locked:
                // swipe is off and edit and remove are hidden. Delete is hidden for line items in
                // every case.
                case "OpportunityLineItem":
                case "QuotationLineItem":
                    if (!myPreference.getBooleanData("Opportunity_sales_stage")) {
                        relativeLayoutRemove.setVisibility(View.VISIBLE);
                        relativeLayoutEdit.setVisibility(View.VISIBLE);
                    } else {
                        swipeLayout.setSwipeEnabled(false);
                        relativeLayoutRemove.setVisibility(View.GONE);
                        relativeLayoutEdit.setVisibility(View.GONE);
                    }
                    relativeLayoutDelete.setVisibility(View.GONE);
                    break;

                // Quotations add the PDF button on top of the defaults.
                case "Quotation":
                    relativeLayoutPdf.setVisibility(View.VISIBLE);
                    break;


                // WhatsApp message rows show only the dedicated WhatsApp button. Initials, swipe
                // and every swipe action are turned off.
                case "Whatsapp":
                    txtInitial.setVisibility(View.GONE);
                    swipeLayout.setSwipeEnabled(false);
                    whatsappButton.setVisibility(View.VISIBLE);
                    relativeLayoutEmail.setVisibility(View.GONE);
                    relativeLayoutWhatapp.setVisibility(View.GONE);
                    favoriteIcon.setVisibility(View.GONE);
                    relativeLayoutRemove.setVisibility(View.GONE);
                    relativeLayoutEdit.setVisibility(View.GONE);
                    relLayoutWhatsAppMinus.setVisibility(View.GONE);
                    relativeLayoutDelete.setVisibility(View.GONE);
                    relativeLayoutCall.setVisibility(View.GONE);
                    relativeLayoutSMS.setVisibility(View.GONE);
                    relativeLayoutVisible.setVisibility(View.GONE);

                    break;
            }
            // These are read with a plain get, so a missing key yields null here rather than "".
            // They feed the Email status branch and the reply, reply-all and forward listeners
            // below.
            String send_status=mapArrayList.get(position).get("send_status");
            String cc= mapArrayList.get(position).get("cc");
            String name= mapArrayList.get(position).get("name");
            String compose = mapArrayList.get(position).get("compose_type");
            String id = mapArrayList.get(position).get("id");

            // Email actions depend on state. A status of "Sent" shows the visible-count button.
            // Otherwise, a send_status equal to Constant.Send shows reply and forward, plus
            // reply-all only when cc is non-empty. Anything else is treated as editable and shows
            // edit.
            if(module_name.equals("Email")){
                //----handle status------------
                if( GetHashmapValue(detail, "status").equals("Sent")){
                    relativeLayoutEdit.setVisibility(View.GONE);
                    relativeLayoutVisible.setVisibility(View.VISIBLE);
                }
                else if(send_status.equals(Constant.Send)) {
                    relativeLayoutEdit.setVisibility(View.GONE);
                    if (!cc.equals("")) {
                        relReply.setVisibility(View.VISIBLE);
                        relReplyAll.setVisibility(View.VISIBLE);
                        relForward.setVisibility(View.VISIBLE);
                    } else {
                        relReply.setVisibility(View.VISIBLE);
                        relForward.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    relativeLayoutEdit.setVisibility(View.VISIBLE);
                    relativeLayoutVisible.setVisibility(View.GONE);
                }

                ArrayList<HashMap<String, String>> rowItems = new ArrayList<>();
                boolean checkNoteExistOrNot = false;
                for (int i = 0; i< rowItems.size(); i++) {
                    String mid = rowItems.get(i).get("module_name");
                    if ("sg_out_mail_notes_1".equals(mid)) {
                        String note_id = rowItems.get(i).get("id");
                        if (note_id != null && !note_id.equals("")) {
                            checkNoteExistOrNot = true;
                            break;
                        }
                    }
                }
                if (checkNoteExistOrNot) {
                    relativeLayoutAttachment.setVisibility(View.VISIBLE);
                } else {
                    relativeLayoutAttachment.setVisibility(View.GONE);
                }
                HashMap<String, String>finalDetail=detail;
                // Opens the list of Notes linked to this email through the sg_out_mail_notes_1
                // relationship. The email's id is taken from the row map captured at bind time.
                relativeLayoutAttachment.setOnClickListener(v -> {
                    Intent intent2 = new Intent(activity, DynamicRelateRecordListActivity.class);
                    intent2.putExtra("title", "Attachments");
                    intent2.putExtra("relate_module", "Notes");
                    intent2.putExtra("link_field_name", "sg_out_mail_notes_1");
                    intent2.putExtra("parent_type", module_name);
                    intent2.putExtra("parent_id", GetHashmapValue(finalDetail, "id"));
                    activity.startActivity(intent2);
                });
            }
            // inputDate is used in the row-tap handler only as a test of whether the title value
            // is a raw "yyyy-MM-dd HH:mm:ss" timestamp.
            SimpleDateFormat inputDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            String header;
            // getValueOfField turns the raw value into display text based on the field's type. The
            // results "false" and "-1", or null, are blanked before HTML text is extracted, so a
            // row whose title value is "-1" shows an empty title.
            header = getValueOfField(position, headerSubHeaderField.get("header"));
            if (header==null || header.equals("false")||header.equals("-1")) {
                header="";
            }
            header = FromHtml.getText(header);
            txtHeader.setText(header);

            String subHeader;
            subHeader = getValueOfField(position, headerSubHeaderField.get("subHeader"));
            // The subtitle also blanks "[]", the text of an empty JSON array.
            if (subHeader==null||subHeader.equals("false")||subHeader.equals("-1")||subHeader.equals("[]")){
                subHeader="";
            }
            // The subtitle is written only when a subHeader field is configured and it is not
            // "tag". Otherwise the subtitle view is not touched here.
            if(headerSubHeaderField!=null&&headerSubHeaderField.get("subHeader")!=null&&!headerSubHeaderField.get("subHeader").equals("tag"))
                txtsubHeader.setText(FromHtml.getText(subHeader));

            whatsappButton.setOnClickListener(v-> {
                Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "WhatsApp");
                if(module_name.equals("Whatsapp"))
                {
                 Utils.GetWhatsappMsgStatus(getWhatsappMsgStatusFeedback -> {
                     if(getWhatsappMsgStatusFeedback.equals("Sent"))
                     {
                         if (mapArrayList!=null&&mapArrayList.size()>0){
                             mapArrayList.remove(position);
                             mItemManger.closeAllItems();
                             notifyDataSetChanged();
                         }
                     }
                 });
                }
            });
            HashMap<String, String>finalDetail=detail;
            // A row tap re-reads id, title and module from the map captured for this row. This
            // puts the tapped row's values into the shared fields before navigating, so another
            // row bound in between does not affect where the tap leads.
            swipeLayout.getSurfaceView().setOnClickListener(v -> {
                record_id = GetHashmapValue(finalDetail, "id");
                header_name = GetHashmapValue(finalDetail, headerSubHeaderField.get("header"));
                module_name = GetHashmapValue(finalDetail, "child_module_name");
                try {
                    // The parse only tests the format. On success the title is converted from UTC
                    // to the login timezone in CRM_DATETIME_FORMAT. On ParseException the raw
                    // title is passed on unchanged.
                    inputDate.parse(header_name);
                    header_name = Utility.getDateTime(activity, header_name, "yyyy-MM-dd HH:mm:ss",
                            "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
                } catch (ParseException e) {
                    // nothing to do
                }
                // An empty id ends in an error toast. Line items never open a detail screen and
                // show a restriction warning instead.
                if (!record_id.equals("")) {
                    if(module_name.equals("OpportunityLineItem") || module_name.equals("QuotationLineItem")){
                        ToastMsgCustom.ShowWarningMsg(activity,activity.getResources().getString(R.string.detail_restriction_msg));
                    }
                    else{
                        Intent intent;
                        // Call and Message open the call screen, and contact-like modules open the
                        // contact screen. Email, Quotation and Campaign each get their own screen,
                        // and User shows a warning. Everything else opens the generic detail
                        // screen, which also receives the parent module from parent_type_intent.
                        switch (module_name) {
                            case "Call":
                            case "Message":
                                intent = new Intent(activity, CallDetailActivity.class);
                                intent.putExtra("record_id", record_id);
                                intent.putExtra("module_name", module_name);
                                intent.putExtra("record_name", header_name);
                                activity.startActivity(intent);
                                break;
                            case "Contact":
                            case "Lead":
                            case "RefreshMart":
                            case "B2c":
                            case "Bulk":
                            case "Account":
                                intent = new Intent(activity, ContactDetailActivity.class);
                                intent.putExtra("record_id", record_id);
                                intent.putExtra("module_name", module_name);
                                intent.putExtra("record_name", header_name);
                                activity.startActivity(intent);
                                break;
                            case "Email":
                                intent = new Intent(activity, EmailDetailActivity.class);
                                intent.putExtra("record_id", record_id);
                                intent.putExtra("module_name", module_name);
                                intent.putExtra("record_name", header_name);
                                activity.startActivity(intent);
                                break;
                            case "Quotation":
                                intent = new Intent(activity, DynamicDetailsActivity.class);
                                intent.putExtra("record_id", record_id);
                                intent.putExtra("module_name", module_name);
                                intent.putExtra("record_name", header_name);
                                activity.startActivity(intent);
                                break;
                            case "Campaign":
                                intent = new Intent(activity, CampaignDetailActivity.class);
                                intent.putExtra("record_id", record_id);
                                intent.putExtra("module_name", module_name);
                                intent.putExtra("record_name", header_name);
                                activity.startActivity(intent);
                                break;
                            // A recipient row opens its parent email: the parent's id and type
                            // replace the row's own id and module in the extras.
                            case "EmailRecipient":
                                String parent_type = GetHashmapValue(finalDetail, "parent_type_intent");
                                String parent_id = GetHashmapValue(finalDetail, "parent_id_intent");
                                intent = new Intent(activity, EmailDetailActivity.class);
                                intent.putExtra("record_id", parent_id);
                                intent.putExtra("record_name", header_name);
                                intent.putExtra("module_name", parent_type);
                                activity.startActivity(intent);
                                break;
                            case "User":
                                ToastMsgCustom.ShowWarningMsg(activity, "This module is not available.");
                                break;
                            default:
                                intent = new Intent(activity, DynamicDetailsActivity.class);
                                String parentModule = GetHashmapValue(finalDetail, "parent_type_intent");
                                intent.putExtra("parent_module_name", parentModule);
                                intent.putExtra("record_id", record_id);
                                intent.putExtra("module_name", module_name);
                                intent.putExtra("record_name", header_name);
                                activity.startActivity(intent);
                                break;
                        }
                    }
                }else
                    ToastMsgCustom.ShowErrorMsg(activity,"Record not found..");
            });
            // Initials are coloured from the title text, so this must run after txtHeader has been
            // set for this row.
            Utils.SetBackgroundColorOnInitials(activity, txtInitial, txtHeader.getText().toString(),false);
            // Points the relative "ago" label at this row's updated_at time.
            SetTimeStamp(position,timestamp);
            whatsappButton.setOnClickListener(v-> Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "WhatsApp"));
            relLayoutWhatsAppMinus.setOnClickListener(v -> RemoveCampaign(position));
            relativeLayoutSMS.setOnClickListener(v-> Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "SMS"));
            relativeLayoutWhatapp.setOnClickListener(v-> Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "WhatsApp"));
            // Removes the relationship for the captured row's id, but with the shared module_name,
            // which holds whatever module was last bound or clicked. On success the row at this
            // bind position is dropped from the list and the view refreshes.
            relativeLayoutRemove.setOnClickListener(v->{
                record_id = GetHashmapValue(finalDetail, "id");
                Utils.RemoveRelationship(activity,module_name,record_id,mapArrayList.get(position),removeRelationspFeedBack -> {
                    if(removeRelationspFeedBack){
                        mapArrayList.remove(position);
                        mItemManger.closeAllItems();
                        notifyDataSetChanged();
                    }
                });
              });
              // Requests the quotation PDF for this row's id, taken from the captured map at click
              // time.
              relativeLayoutPdf.setOnClickListener(v->{record_id = GetHashmapValue(finalDetail, "id");
                  QuotationClassRoom.getQuotationPDF(activity,record_id);
              });
              relativeLayoutCall.setOnClickListener(v-> Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "CALL"));
              // The warning appears only when check-in latitude, check-in address, checkout
              // latitude and checkout longitude are all empty, and a missing key counts as empty.
              // Any one of them being set opens the map with the full row.
              relLayoutCheckInMap.setOnClickListener(v->{
                  String latitude = GetHashmapValue(finalDetail, "checkin_latitude");
                  String address = GetHashmapValue(finalDetail, "checkin_address");
                  String checkout_latitude = GetHashmapValue(finalDetail, "checkout_latitude");
                  String checkout_longitude = GetHashmapValue(finalDetail, "checkout_longitude");
                  if (latitude.equals("") && address.equals("")&& checkout_latitude.equals("") && checkout_longitude.equals("")) {
                      ToastMsgCustom.ShowWarningMsg(activity,activity.getString(R.string.checkin_checkout_not_performed_msg));
                  } else {
                      Intent intent;
                      intent = new Intent(activity, MapsActivity.class);
                      intent.putExtra("record_details", mapArrayList.get(position));
                      intent.putExtra("record_id", GetHashmapValue(finalDetail, "id"));
                      intent.putExtra("from", "RelatedView");
                      activity.startActivity(intent);
                  }
              });
              // Tag rows compose a mass email to the tag's members through TagRedirectCompose. All
              // other modules use the generic EMAIL quick action on the row.
              relativeLayoutEmail.setOnClickListener(v->{
                  if(module_name.equals("Tag"))
                  {
                      TagRedirectCompose(position,finalDetail);
                  }else
                  Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "EMAIL");
              });
              // Marks attendance for this row's id and module. Success only closes swipe rows and
              // redraws, because the row data itself is not changed.
              relativeLayoutAttendance.setOnClickListener(v->{
                  HashMap<String, String> detail2 = mapArrayList.get(0);
                  record_id = GetHashmapValue(finalDetail, "id");
                  module_name = GetHashmapValue(finalDetail, "child_module_name");
                  Utils.Attendance(activity,record_id,module_name,attendanceFeedBack -> {
                      if(attendanceFeedBack)
                      {
                          ToastMsgCustom.ShowSuccessMsg(activity,R.string.mark_attendance);
                           mItemManger.closeAllItems();
                                notifyDataSetChanged();
                       }else
                          ToastMsgCustom.ShowErrorMsg(activity, R.string.generic_error);

                  });
              });
              relativeLayoutVisible.setOnClickListener(v-> Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "VISIBLE_COUNT"));
              relativeLayoutEdit.setOnClickListener(v-> Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "EDIT"));
              // Deletes the record on the server. On success the row is removed locally and the
              // running delete count is saved to preferences. On failure an error toast appears
              // and the list is left as it was.
              relativeLayoutDelete.setOnClickListener(v->{
                  HashMap<String, String> detail1 = mapArrayList.get(0);
                  record_id = GetHashmapValue(finalDetail, "id");
                  module_name = GetHashmapValue(finalDetail, "child_module_name");
                  Utils.deleteRecord(activity, record_id, module_name,deleteFeedBack -> {
                      if(deleteFeedBack){
                          mapArrayList.remove(position);
                          mItemManger.closeAllItems();
                          notifyDataSetChanged();
                          delete_count++;
                          myPreference.saveData("DELETE_COUNT",""+delete_count);
                      }
                      else{
                          ToastMsgCustom.ShowErrorMsg(activity,R.string.delete_failed);
                      }
                  });
              });

              // Reply, reply-all and forward pass the name, id and compose_type captured at bind
              // time. performEmailAction adds the "Re: " prefix and the action label.
              relReply.setOnClickListener(v-> performEmailAction(name,id, compose,"Reply"));
              relReplyAll.setOnClickListener(v-> performEmailAction(name,id, compose,"Reply All"));
              share_record.setOnClickListener(v-> Utils.getInstance(activity).shareLink(GetHashmapValue(finalDetail, "child_module_name"),id,activity));
                relForward.setOnClickListener(v-> performEmailAction(name,id,compose,"Forward"));
            // The chip container is emptied before each bind. Without this, a recycled row would
            // collect chips from every row it had shown before.
            LinearLayout tagLinear = convertView.findViewById(R.id.tag_chip_view);
            tagLinear.removeAllViews();
            View view = Utils.getViewForHashMap(activity,module_name,position
                    ,myPreference.getData("VIEW_TYPE"),"",mapArrayList);
            tagLinear.addView(view);
         }else if (myPreference.getData("VIEW_TYPE").equals("card")) {
            HashMap<String, String> detail = mapArrayList.get(position);
            module_name = GetHashmapValue(detail, "child_module_name");
            record_id = GetHashmapValue(detail, "id");
            assigned_user_id = GetHashmapValue(detail, "assigned_user_id");

            IconicsTextView relativeLayoutCall = convertView.findViewById(R.id.call_button);
            IconicsTextView relativeLayoutSMS = convertView.findViewById(R.id.sms_button);
            IconicsTextView relativeLayoutWhatsapp = convertView.findViewById(R.id.whatsapp_button);
            IconicsTextView relLayoutCheckInMap = convertView.findViewById(R.id.map_button);
            IconicsTextView relativeLayoutMore = convertView.findViewById(R.id.more_button);
            IconicsTextView relativeLayoutEmail = convertView.findViewById(R.id.email_button);
            IconicsTextView relativeLayoutPdf = convertView.findViewById(R.id.PdfDownload_button);
            IconicsTextView relativeLayoutVisible = convertView.findViewById(R.id.visible_button);
            IconicsTextView relativeLayoutAttachment = convertView.findViewById(R.id.attachment_button);
            IconicsTextView relativeLayoutRemove = convertView.findViewById(R.id.remove_button);
            IconicsTextView relativeLayoutEdit = convertView.findViewById(R.id.edit_button);
            IconicsTextView relativeLayoutDelete = convertView.findViewById(R.id.delete_button);
            IconicsTextView shareButton = convertView.findViewById(R.id.share_record);
            ImageView relativeLayoutAttendance = convertView.findViewById(R.id.attendImageView);
            View dividerView = convertView.findViewById(R.id.divider_line);
            LinearLayout linearLayout = convertView.findViewById(R.id.iconLiner);
            TextView txtCardInitial = convertView.findViewById(R.id.txt_Initials);
            IconicsTextView whatsappButton = convertView.findViewById(R.id.whatsapp_button1);
            IconicsTextView favoriteIcon = convertView.findViewById(R.id.favoriteIconView);
            GetFavorite(position, favoriteIcon,progressBar);
            Utils.SetBackgroundColorOnInitials(activity, txtInitial, txtHeader.getText().toString(),false);
            //------minus icon------
            IconicsTextView relLayoutWhatsappMinus = convertView.findViewById(R.id.whatsapp_minus);
            // Related-record mode (relatedRecords equal to 1) adds the divider and the remove icon
            // before the general rules below.
            if (relatedRecords==1) {
                dividerView.setVisibility(View.VISIBLE);
                SetDividerView(dividerView,linearLayout);
                relativeLayoutRemove.setVisibility(View.VISIBLE);
            }

            if (multiField_email) {
                relativeLayoutEmail.setVisibility(View.VISIBLE);
            }
            else{
                relativeLayoutEmail.setVisibility(View.GONE);
            }

            if (multiField_phone) {
                relativeLayoutCall.setVisibility(View.VISIBLE);
                relativeLayoutSMS.setVisibility(View.VISIBLE);
                relativeLayoutWhatsapp.setVisibility(View.VISIBLE);
            }
            else {
                relativeLayoutWhatsapp.setVisibility(View.GONE);
                relativeLayoutCall.setVisibility(View.GONE);
                relativeLayoutSMS.setVisibility(View.GONE);
            }

            // Only Task cards show the map button. It is never hidden here for other modules.
            if (module_name.equals("Task")){
                relLayoutCheckInMap.setVisibility(View.VISIBLE);
            }
            // The divider is shown by default and sized to the icon row. Module cases below may
            // hide it again, such as locked line items, User, Team, EmailRecipient and Notes on
            // emails.
            dividerView.setVisibility(View.VISIBLE);
            SetDividerView(dividerView,linearLayout);
            SetTimeStamp(position,timestamp);
            // Card-specific module rules. These run after the flag and Task rules, and before the
            // visible-icon count that follows.
            switch (module_name) {
                case "CheckList":
                    whatsappButton.setVisibility(View.GONE);
                    relativeLayoutWhatsapp.setVisibility(View.GONE);
                    relLayoutWhatsappMinus.setVisibility(View.VISIBLE);
                    relativeLayoutRemove.setVisibility(View.GONE);
                    relativeLayoutDelete.setVisibility(View.GONE);
                    relativeLayoutEdit.setVisibility(View.GONE);
                    relativeLayoutEdit.setVisibility(View.GONE);
                    SetDividerView(dividerView,linearLayout);
                    break;
                // Event modules show visible-count, edit and delete directly instead of behind the
                // More menu.
                case "em_Events_Management":
                case "EM_Event_Master":
                    relativeLayoutVisible.setVisibility(View.VISIBLE);
                    relativeLayoutEdit.setVisibility(View.VISIBLE);
                    relativeLayoutDelete.setVisibility(View.VISIBLE);
                    relativeLayoutMore.setVisibility(View.GONE);
                    dividerView.setVisibility(View.VISIBLE);
                    SetDividerView(dividerView,linearLayout);
                    break;
                case "Tag":
                    relativeLayoutEmail.setVisibility(View.VISIBLE);
                    relativeLayoutEdit.setVisibility(View.VISIBLE);
                    relativeLayoutDelete.setVisibility(View.VISIBLE);
                    relativeLayoutMore.setVisibility(View.GONE);
                    dividerView.setVisibility(View.VISIBLE);
                    SetDividerView(dividerView,linearLayout);
                    break;

                // Locked line items (Opportunity_sales_stage is true) lose edit, remove and the
                // divider. Delete is hidden in both cases.
                case "QuotationLineItem":
                case "OpportunityLineItem":
                    if (!myPreference.getBooleanData("Opportunity_sales_stage")) {
                        relativeLayoutEdit.setVisibility(View.VISIBLE);
                        relativeLayoutRemove.setVisibility(View.VISIBLE);
                        dividerView.setVisibility(View.VISIBLE);
                    } else {
                        relativeLayoutEdit.setVisibility(View.GONE);
                        relativeLayoutRemove.setVisibility(View.GONE);
                        relativeLayoutDelete.setVisibility(View.GONE);
                        dividerView.setVisibility(View.GONE);
                    }
                    relativeLayoutDelete.setVisibility(View.GONE);
                    break;
                // Event members show attendance and every contact button, and keep the More menu,
                // whose items here are Email, Edit, Delete and Remove.
                case "EMB_Event_Member":
                    relativeLayoutAttendance.setVisibility(View.VISIBLE);
                    relativeLayoutCall.setVisibility(View.VISIBLE);
                    relativeLayoutSMS.setVisibility(View.VISIBLE);
                    relativeLayoutWhatsapp.setVisibility(View.VISIBLE);
                    relativeLayoutMore.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    SetDividerView(dividerView,linearLayout);
                    break;
                case "Quotation":
                    relativeLayoutPdf.setVisibility(View.VISIBLE);
                    relativeLayoutEdit.setVisibility(View.VISIBLE);
                    relativeLayoutDelete.setVisibility(View.VISIBLE);
                    relativeLayoutMore.setVisibility(View.GONE);
                    dividerView.setVisibility(View.VISIBLE);
                    SetDividerView(dividerView,linearLayout);
                    break;
                case "User":
                case "Team":
                case "EmailRecipient":
                    relativeLayoutEmail.setVisibility(View.GONE);
                    relativeLayoutEdit.setVisibility(View.GONE);
                    relativeLayoutDelete.setVisibility(View.GONE);
                    relativeLayoutMore.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                    favoriteIcon.setVisibility(View.GONE);
                    break;
                // Notes never show remove or More. A Note whose parent is an Email also loses
                // edit, delete and the divider.
                case "Note":
                    String parent_type = GetHashmapValue(detail, "parent_type_intent");
                    relativeLayoutRemove.setVisibility(View.GONE);
                    relativeLayoutMore.setVisibility(View.GONE);
                    if ("Email".equals(parent_type)) {
                        relativeLayoutEdit.setVisibility(View.GONE);
                        relativeLayoutDelete.setVisibility(View.GONE);
                        dividerView.setVisibility(View.GONE);
                    } else {
                        relativeLayoutEdit.setVisibility(View.VISIBLE);
                        relativeLayoutDelete.setVisibility(View.VISIBLE);
                        dividerView.setVisibility(View.VISIBLE);
                        SetDividerView(dividerView,linearLayout);
                    }
                    break;
                case "Whatsapp":
                    txtInitial.setVisibility(View.GONE);
                    whatsappButton.setVisibility(View.VISIBLE);
                    relativeLayoutWhatsapp.setVisibility(View.GONE);
                    favoriteIcon.setVisibility(View.GONE);
                    relativeLayoutMore.setVisibility(View.GONE);
                    relativeLayoutRemove.setVisibility(View.GONE);
                    relLayoutWhatsappMinus.setVisibility(View.GONE);
                    relativeLayoutDelete.setVisibility(View.GONE);
                    relativeLayoutEdit.setVisibility(View.GONE);
                    relativeLayoutEdit.setVisibility(View.GONE);
                    SetDividerView(dividerView,linearLayout);

                    break;

            }
            // Counts whichever children of the icon row are visible at this point. Because this
            // runs after the module switch, it decides edit, delete and More for every module.
            // With three visible children, edit and delete are forced visible even where a module
            // rule hid them. With four or more, edit, delete and remove are hidden and More is
            // shown.
            int visibleCount=0;
            int childCount = linearLayout.getChildCount();
            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                View view = linearLayout.getChildAt(childIndex);
                if (view.getVisibility()==View.VISIBLE){
                    visibleCount++;
                }
            }
            if (visibleCount < 4) {
                relativeLayoutEdit.setVisibility(View.VISIBLE);
                relativeLayoutDelete.setVisibility(View.VISIBLE);
                relativeLayoutMore.setVisibility(View.GONE);
            } else if (visibleCount>=4) {
                relativeLayoutEdit.setVisibility(View.GONE);
                relativeLayoutDelete.setVisibility(View.GONE);
                relativeLayoutRemove.setVisibility(View.GONE);
                relativeLayoutMore.setVisibility(View.VISIBLE);
            }
            // Email cards go by send_status alone. "Sent" shows visible-count. Constant.Send hides
            // edit and shows More, which then offers reply and forward. Any other value shows
            // edit. This runs after the icon count and overrides it for Email.
            if(module_name.equals("Email")){
                String send_status = mapArrayList.get(position).get("send_status");
                if(send_status.equals("Sent")){
                    relativeLayoutEdit.setVisibility(View.GONE);
                    relativeLayoutVisible.setVisibility(View.VISIBLE);
                }
                else if(send_status.equals(Constant.Send)){
                    relativeLayoutEdit.setVisibility(View.VISIBLE);
                    relativeLayoutVisible.setVisibility(View.GONE);
                    relativeLayoutMore.setVisibility(View.VISIBLE);
                    relativeLayoutEdit.setVisibility(View.GONE);
                }
                else {
                    relativeLayoutEdit.setVisibility(View.VISIBLE);
                    relativeLayoutVisible.setVisibility(View.GONE);
                }
                ArrayList<HashMap<String, String>> rowItems = new ArrayList<>();
                boolean checkNoteExistOrNot=false;
                for(int i=0;i<rowItems.size();i++)
                {
                    String mid =rowItems.get(i).get("module_name");
                    if ("sg_out_mail_notes_1".equals(mid)) {
                        String note_id= rowItems.get(i).get("id");
                        if (note_id !=null && !note_id.equals("")) {
                            checkNoteExistOrNot = true;
                            break;
                        }
                    }
                }
                if (checkNoteExistOrNot) {
                    relativeLayoutAttachment.setVisibility(View.VISIBLE);
                } else {
                    relativeLayoutAttachment.setVisibility(View.GONE);
                }
                // Opens the attached Notes for this email. parent_id is the shared record_id at
                // click time, not a value captured for this row.
                relativeLayoutAttachment.setOnClickListener(v -> {
                    Intent intent2 = new Intent(activity, DynamicRelateRecordListActivity.class);
                    intent2.putExtra("title", "Attachments");
                    intent2.putExtra("relate_module", "Note");
                    intent2.putExtra("link_field_name", "sg_out_mail_notes_1");
                    intent2.putExtra("parent_type", module_name);
                    intent2.putExtra("parent_id", record_id);
                    activity.startActivity(intent2);
                });
            }
            DateFormat inputDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String header;
            // Here the title is used as returned. Only the subtitle is blanked for "[]", "false"
            // and "-1".
            header = getValueOfField(position, headerSubHeaderField.get("header"));
            txtHeader.setText(FromHtml.getText(header));
            String subHeader;
            subHeader = getValueOfField(position, headerSubHeaderField.get("subHeader"));
            if (subHeader.equals("[]")){
                subHeader="";
            }
            if(subHeader.equals("false")||subHeader.equals("-1")){
                subHeader="";
            }
            if(headerSubHeaderField!=null&&headerSubHeaderField.get("subHeader")!=null&&!headerSubHeaderField.get("subHeader").equals("tag"))
                txtsubHeader.setText(FromHtml.getText(subHeader));
            Utils.SetBackgroundColorOnInitials(activity, txtCardInitial,txtHeader.getText().toString(),false);
            // Tints the card background with the primary colour lightened by a factor of 0.8.
            if (activity!=null) {
                View main_relative= convertView.findViewById(R.id.main_relative);
                int lightColor = Utility.lighterPrimaryColor(activity, 0.8f);
                main_relative.setBackgroundColor(lightColor);
            }
            LinearLayout tagLinear = convertView.findViewById(R.id.ll_chip);
            CardView cardView=convertView.findViewById(R.id.card_view);
            tagLinear.removeAllViews();
            View view = Utils.getViewForHashMap(activity,module_name,position
                    ,myPreference.getData("VIEW_TYPE"),"",mapArrayList);
            tagLinear.addView(view);
            HashMap<String, String>finalDetail=detail;
            // Same routing as the row layout, except that only Contact-like modules, Call, Email
            // and User are special-cased. Message, Quotation, Campaign and EmailRecipient all fall
            // through to the generic detail screen with their own id.
            cardView.setOnClickListener(v -> {
                record_id = GetHashmapValue(finalDetail, "id");
                header_name = GetHashmapValue(finalDetail, headerSubHeaderField.get("header"));
                module_name = GetHashmapValue(finalDetail, "child_module_name");
                try {
                    inputDate.parse(header_name);
                    header_name = Utility.getDateTime(activity, header_name, "yyyy-MM-dd HH:mm:ss",
                            "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
                } catch (ParseException e) {
                    // A title that is not a "yyyy-MM-dd HH:mm:ss" timestamp is logged and passed
                    // on unchanged.
                    e.printStackTrace();
                }
                if (activity != null &&  !record_id.equals("")) {
                    if(module_name.equals("OpportunityLineItem") || module_name.equals("QuotationLineItem")){
                        ToastMsgCustom.ShowWarningMsg(activity,activity.getResources().getString(R.string.detail_restriction_msg));
                    }
                    else{
                        Intent intent;
                        switch (module_name) {
                            case "Contact":
                            case "Lead":
                            case "RefreshMart":
                            case "B2c":
                            case "Bulk":
                            case "Account":
                                intent = new Intent(activity, ContactDetailActivity.class);
                                intent.putExtra("record_id", record_id);
                                intent.putExtra("module_name", module_name);
                                intent.putExtra("record_name", header_name);
                                activity.startActivity(intent);
                                break;

                            case "Call":
                                intent = new Intent(activity, CallDetailActivity.class);
                                intent.putExtra("record_id", record_id);
                                intent.putExtra("module_name", module_name);
                                intent.putExtra("record_name", header_name);
                                activity.startActivity(intent);
                                break;

                            case "Email":
                                intent = new Intent(activity, EmailDetailActivity.class);
                                intent.putExtra("record_id", record_id);
                                intent.putExtra("module_name", module_name);
                                intent.putExtra("record_name", header_name);
                                activity.startActivity(intent);
                                break;

                            case "User":
                                ToastMsgCustom.ShowWarningMsg(activity, "This module is not available.");
                                break;

                            default:
                                intent = new Intent(activity, DynamicDetailsActivity.class);
                                String parentModule = GetHashmapValue(finalDetail, "parent_type_intent");
                                intent.putExtra("parent_module_name", parentModule);
                                intent.putExtra("record_id", record_id);
                                intent.putExtra("module_name", module_name);
                                intent.putExtra("record_name", header_name);
                                activity.startActivity(intent);
                                break;
                        }
                    }
                }else
                    ToastMsgCustom.ShowErrorMsg(activity,"Record not found..");

            });
            //click listener
            relLayoutWhatsappMinus.setOnClickListener(v -> RemoveCampaign(position));
            // Call and SMS quick actions receive the current map at this position from the list,
            // read at click time.
            relativeLayoutCall.setOnClickListener(v->Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "CALL"));
            relativeLayoutSMS.setOnClickListener(v->Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "SMS"));
            // After sending, a WhatsApp message row asks for the send status and drops itself from
            // the list once the status comes back "Sent". Other modules only trigger the quick
            // action.
            whatsappButton.setOnClickListener(v->{
                Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "WhatsApp");
                if(module_name.equals("Whatsapp"))
                {
                    Utils.GetWhatsappMsgStatus(getWhatsappMsgStatusFeedback -> {
                        if(getWhatsappMsgStatusFeedback.equals("Sent"))
                        {
                            if (mapArrayList!=null&&mapArrayList.size()>0){
                                mapArrayList.remove(position);
                                mItemManger.closeAllItems();
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
            relativeLayoutWhatsapp.setOnClickListener(v->{
                Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "WhatsApp");
                if(module_name.equals("Whatsapp"))
                {
                    Utils.GetWhatsappMsgStatus(getWhatsappMsgStatusFeedback -> {
                        if(getWhatsappMsgStatusFeedback.equals("Sent"))
                        {
                            if (mapArrayList!=null&&mapArrayList.size()>0){
                                mapArrayList.remove(position);
                                mItemManger.closeAllItems();
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
            // Requests the quotation PDF using the id from the captured row map.
            relativeLayoutPdf.setOnClickListener(v->QuotationClassRoom.getQuotationPDF(activity,GetHashmapValue(finalDetail, "id")));
            // Same relationship removal as the row layout. It uses the captured id with the shared
            // module_name and drops the row on success.
            relativeLayoutRemove.setOnClickListener(v->{
                record_id = GetHashmapValue(finalDetail, "id");
                Utils.RemoveRelationship(activity,module_name,record_id,mapArrayList.get(position),removeRelationFeedback -> {
                    if(removeRelationFeedback){
                        mapArrayList.remove(position);
                        mItemManger.closeAllItems();
                        notifyDataSetChanged();
                    }
                });

            }) ;
            relativeLayoutVisible.setOnClickListener(v-> Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "VISIBLE_COUNT"));
            // Attendance uses the id and module from the captured map. Success closes swipe rows
            // and redraws without changing data.
            relativeLayoutAttendance.setOnClickListener(v-> Utils.Attendance(activity, GetHashmapValue(finalDetail, "id"), GetHashmapValue(finalDetail, "child_module_name"), attendanceFeedBack -> {
                if(attendanceFeedBack)
                {
                    ToastMsgCustom.ShowSuccessMsg(activity,R.string.mark_attendance);
                    mItemManger.closeAllItems();
                    notifyDataSetChanged();
                }else
                    ToastMsgCustom.ShowErrorMsg(activity, R.string.generic_error);

            }));
            // Opens the map only when at least one check-in or checkout value exists. The extras
            // carry the list's current map at this position and the shared record_id.
            relLayoutCheckInMap.setOnClickListener(v->{
                String latitude = GetHashmapValue(finalDetail, "checkin_latitude");
                String address = GetHashmapValue(finalDetail, "checkin_address");
                String checkout_latitude = GetHashmapValue(finalDetail, "checkout_latitude");
                String checkout_longitude = GetHashmapValue(finalDetail, "checkout_longitude");
                if (latitude.equals("") && address.equals("")&& checkout_latitude.equals("") && checkout_longitude.equals("")) {
                    ToastMsgCustom.ShowWarningMsg(activity,activity.getString(R.string.checkin_checkout_not_performed_msg));
                } else {
                    Intent intent;
                    HashMap<String, String> detail1 = mapArrayList.get(position);
                    intent = new Intent(activity, MapsActivity.class);
                    intent.putExtra("record_details", detail1);
                    intent.putExtra("record_id", record_id);
                    intent.putExtra("from", "RelatedView");
                    activity.startActivity(intent);
                }
            });

                // Tag cards route through TagRedirectCompose, and all other cards use the generic
                // EMAIL quick action.
                relativeLayoutEmail.setOnClickListener(v->{
                    if(module_name.equals("Tag"))
                    {
                        TagRedirectCompose(position,finalDetail);
                    }else
                   Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "EMAIL");
                });
                relativeLayoutEdit.setOnClickListener(v-> Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "EDIT"));
                shareButton.setOnClickListener(v->Utils.getInstance(activity).shareLink(GetHashmapValue(finalDetail, "child_module_name"),GetHashmapValue(finalDetail, "id"),activity));
                // Deletes the record with the captured id and the shared module_name. On success
                // the row is removed and DELETE_COUNT is updated, and on failure an error toast
                // appears.
                relativeLayoutDelete.setOnClickListener(v->{
                    record_id = GetHashmapValue(finalDetail, "id");
                    Utils.deleteRecord(activity, record_id, module_name, deleteRecordFeedback -> {
                        if(deleteRecordFeedback){
                            mapArrayList.remove(position);
                            mItemManger.closeAllItems();
                            notifyDataSetChanged();
                            delete_count++;
                            myPreference.saveData("DELETE_COUNT",""+delete_count);
                        }
                        else{
                            ToastMsgCustom.ShowErrorMsg(activity,R.string.delete_failed);
                        }
                    });
                });

                // The More menu re-reads cc, send_status, name and id from the list at click time,
                // then builds its item list from the current shared module_name.
                relativeLayoutMore.setOnClickListener(v->{
                    String cc=mapArrayList.get(position).get("cc");
                    String send_status=mapArrayList.get(position).get("send_status");
                    String name=mapArrayList.get(position).get("name");
                    String id=mapArrayList.get(position).get("id");
                        CharSequence[] items;
                        // Event members get four items and other modules three. Sent emails get
                        // three when cc is non-empty and two when it is empty. For an email with
                        // empty cc, index 1 is Forward, which is why case 1 checks cc again.
                        if(module_name.equals("EMB_Event_Member")){
                            items = new CharSequence[] {"Email","Edit","Delete", "Remove"};
                        }
                        else if(module_name.equals("Email") && Constant.Send.equals(send_status))
                        {
                            if(!cc.equals(""))
                                items = new CharSequence[] {"Reply","Reply All", "Forward"};
                            else
                                items = new CharSequence[] {"Reply", "Forward"};
                        }
                        else
                            items = new CharSequence[] {"Edit", "Delete", "Remove"};

                        // The dialog handler below must map each index back to the labels built
                        // here. Adding or reordering a label requires the matching switch case to
                        // change too.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Select Action");

                        // Set up the items and their click listeners
                        builder.setItems(items, (dialog, item) -> {
                            // Item indexes map to positions in the array built above. For example,
                            // index 0 is Email for event members, Reply for sent emails, and Edit
                            // for everything else.
                            switch (item) {
                                case 0:
                                    if(module_name.equals("EMB_Event_Member")){
                                        Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "EMAIL");
                                    }
                                    else if(module_name.equals("Email") && Constant.Send.equals(send_status)){
                                        performEmailAction(name,id,"","Reply");
                                    } else
                                        Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "EDIT");
                                    break;
                                // Index 1 means Edit for event members and Delete for the
                                // three-item default menu. For sent emails it means Reply All or
                                // Forward, depending on whether cc is empty.
                                case 1:
                                    if(module_name.equals("EMB_Event_Member")){
                                        Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "EDIT");
                                    }
                                    else if(module_name.equals("Email") && Constant.Send.equals(send_status)){
                                        if(!"".equals(cc))
                                            performEmailAction(name,id,"","Reply All");
                                        else
                                            performEmailAction(name,id,"","Forward");
                                    }
                                    else {
                                        record_id = GetHashmapValue(finalDetail, "id");
                                        Utils.deleteRecord(activity, record_id, module_name, deleteRecordFeedback -> {
                                            if(deleteRecordFeedback){
                                                mapArrayList.remove(position);
                                                mItemManger.closeAllItems();
                                                notifyDataSetChanged();
                                                delete_count++;
                                                myPreference.saveData("DELETE_COUNT",""+delete_count);
                                            }
                                            else{
                                                ToastMsgCustom.ShowErrorMsg(activity,R.string.delete_failed);
                                            }
                                        });
                                    }
                                    break;
                                // Index 2 means Delete for event members and Remove for the
                                // default menu. For sent emails it means Forward, which exists
                                // only when cc is non-empty.
                                case 2:
                                    if(module_name.equals("EMB_Event_Member"))
                                    {
                                        record_id = GetHashmapValue(finalDetail, "id");
                                        Utils.deleteRecord(activity, record_id, module_name, deleteRecordFeedback -> {
                                            if(deleteRecordFeedback){
                                                mapArrayList.remove(position);
                                                mItemManger.closeAllItems();
                                                notifyDataSetChanged();
                                                delete_count++;
                                                myPreference.saveData("DELETE_COUNT",""+delete_count);
                                            }
                                            else{
                                                ToastMsgCustom.ShowErrorMsg(activity,R.string.delete_failed);
                                            }
                                        });
                                    }
                                    else if(module_name.equals("Email") && Constant.Send.equals(send_status)){
                                        performEmailAction(name,id,"","Forward");
                                    } else {
                                        record_id = GetHashmapValue(finalDetail, "id");
                                        Utils.RemoveRelationship(activity,module_name,record_id,mapArrayList.get(position),deleteRelationshipFeedBack -> {
                                            if(deleteRelationshipFeedBack){
                                                mapArrayList.remove(position);
                                                mItemManger.closeAllItems();
                                                notifyDataSetChanged();
                                            }
                                        });
                                    }
                                    break;

                                // Only the four-item event-member menu has index 3, which is
                                // Remove.
                                case 3:
                                    record_id = GetHashmapValue(finalDetail, "id");
                                    Utils.RemoveRelationship(activity,module_name,record_id,mapArrayList.get(position),removeRelationShipFeedBack -> {
                                        if(removeRelationShipFeedBack){
                                            mapArrayList.remove(position);
                                            mItemManger.closeAllItems();
                                            notifyDataSetChanged();
                                        }
                                    });
                                    break;

                            }
                        });

                        // Create and show the dialog
                        AlertDialog alertDialog = builder.show();
                    });

        }
        // Applies field-access rules to the title and subtitle for any user whose IS_USER_ADMIN
        // value is not "1". The rules use the assigned user and module set for this row during the
        // bind.
        if (!is_user_admin.equals("1")){
                //Apply Fields Access
                Utils.ApplyFieldsAccess(activity,txtHeader,assigned_user_id,
                        headerSubHeaderField.get("header"),module_name);

                Utils.ApplyFieldsAccess(activity,txtsubHeader,assigned_user_id,
                       headerSubHeaderField.get("subHeader"),module_name);
            }
        }

    /**
     * Without mass-email access, this falls back to the normal EMAIL quick action. With access, an
     * empty row id shows the tag-name warning. When ISEMPTY is true, the compose screen opens in
     * tag mode with the tag name as both recipient tag and field text. Otherwise an external mail
     * app opens with blank fields.
     */
    private void TagRedirectCompose(int position,HashMap<String, String> detail)  {
        if (Utils.MassEmailAccessOrNot(activity)) {
            if (!GetHashmapValue(detail, "id").equals("")) {
                if (myPreference.getBooleanData("ISEMPTY"))
                {
                    Intent intent = new Intent(activity, com.valneza.enjaycrm.Actions.EmailComposeActivity.class);
                    intent.putExtra("email_tag",getValueOfField(position,"name"));
                    intent.putExtra("module_name", module_name);
                    intent.putExtra("record_id", GetHashmapValue(detail, "id"));
                    intent.putExtra("compose_type", "Tag");
                    intent.putExtra("field_text", getValueOfField(position,"name"));
                    intent.putExtra("Type","CREATE_RECORD");
                    Objects.requireNonNull(activity).startActivity(intent);
                }
                else {
                    Utils.SendMailUsingGmailAPP(activity, "", "", "", "","");}
            }
            else{
                ToastMsgCustom.ShowWarningMsg(activity,activity.getResources().getString(R.string.tag_name_missing_msg));
            }
        }
        else
        {
            Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "EMAIL");
        }
    }

    /**
     * Returns "" only when the key is absent. A key that is present but maps to null yields the
     * four-character string "null" through String.valueOf.
     */
    private String GetHashmapValue(HashMap<String, String> hashMap, String key) {
        if (hashMap.containsKey(key))
            return String.valueOf(hashMap.get(key));
        else
            return "";
    }


    /**
     * Removes this row's contact from a WhatsApp campaign unless its status, formatted by
     * getValueOfField, is "Sent". A sent status only shows a warning. The choice dialog offers a
     * temporary or a permanent removal, and each callback path closes the progress dialog that
     * opens when a choice is made.
     */
    private void RemoveCampaign(int position) {
        HashMap<String, String> detail = mapArrayList.get(position);
        record_id = GetHashmapValue(detail, "id");
        String whatsapp_status=getValueOfField(position,"status");
        String campaign_id=GetHashmapValue(detail, "campaign_id");
        if (whatsapp_status!=null&&!whatsapp_status.equals("Sent")) {
            ArrayList<String> listItems = new ArrayList<>();
            listItems.add(activity.getResources().getString(R.string.whatsApp_remove_list));
            listItems.add(activity.getResources().getString(R.string.whatsApp_remove_list_permanently));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, listItems);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle(Html.fromHtml("<font color='#000'><b> Select your choice</b> "));
            alertDialog.setSingleChoiceItems(adapter, 0, (dialog, which) -> {
                // The progress dialog opens as soon as an item is tapped and stays open until the
                // request's callback dismisses it.
                AlertDialogCustom.showProgressDialog(activity,"Loading Records ...");
                final String selectedValue;
                // ArrayAdapter reports an item's position as its id, so the second option (index
                // 1) sends permanent_disable and the first sends temp_disable.
                if (adapter.getItemId(which) == 1) {
                    selectedValue = "permanent_disable";
                } else {
                    selectedValue = "temp_disable";
                }
                // The request is sent with high Volley priority. Both outcomes are handled in the
                // listener below, and the row is never removed from the list.
                SetEntryRemoveCampaign.getInstance(activity)
                        .remove_whatsapp("Campaign", campaign_id, record_id,selectedValue
                                , Request.Priority.HIGH,
                                new SetEntryRemoveCampaign.VolleyResponseListener() {
                                    @Override
                                    public void onError(String message) {
                                       AlertDialogCustom.dismissDialog(activity);
                                        Utils.showAlertDialog(activity, "Error !", message, "MESSAGE_ERROR_TYPE");
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                       AlertDialogCustom.dismissDialog(activity);
                                        if (response != null && !response.isEmpty()) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                // The status must be the JSON number 200. Any other
                                                // value, including the string "200", takes the error
                                                // branch, which shows the status as the alert title.
                                                if (jsonObject.get("status").equals(200)) {
                                                    mItemManger.closeAllItems();
                                                    // An HTTP-level success can still carry
                                                    // error_message, which is shown as a warning toast.
                                                    // Otherwise the server's message is shown as a
                                                    // success toast.
                                                    if (jsonObject.has("error_message")) {
                                                        String error_message = jsonObject.getString("error_message");
                                                       AlertDialogCustom.dismissDialog(activity);
                                                        ToastMsgCustom.ShowWarningMsg(activity, error_message);
                                                    } else {
                                                        String message = jsonObject.getString("message");
                                                       AlertDialogCustom.dismissDialog(activity);
                                                        ToastMsgCustom.ShowSuccessMsg(activity, message);
                                                    }
                                                } else {
                                                   AlertDialogCustom.dismissDialog(activity);
                                                    String alert_text = "" + jsonObject.get("status");
                                                    Utils.showAlertDialog(activity, alert_text, activity.getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                                                }
                                            } catch (JSONException e) {
                                                // A body that is not valid JSON closes open swipe
                                                // rows and shows the generic catch error.
                                                mItemManger.closeAllItems();
                                                e.printStackTrace();
                                               AlertDialogCustom.dismissDialog(activity);
                                                Utils.showAlertDialog(activity, activity.getString(R.string.error), activity.getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                            }
                                        } else {
                                           AlertDialogCustom.dismissDialog(activity);
                                            Utils.showAlertDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                        }
                                    }
                                });
                // Closes the choice dialog right after the request is sent. The result arrives
                // later through the listener.
                dialog.dismiss();
            });
            alertDialog.show();
        } else
            Utils.showAlertDialog(activity, "Alert", activity.getString(R.string.checklist_status_sent_msg), "MESSAGE_WARNING_TYPE");

    }


    private void SetWhatsAppColor(IconicsTextView icon,String status)
    {
        switch (status) {
            case "Sent":
            case "Delivered":
            case "Read":
            case "Submitted":
                icon.setTextColor(ContextCompat.getColor(activity,R.color.checkinGreen));
                break;
            case "Pending":
              icon.setTextColor(ContextCompat.getColor(activity,R.color.quantum_orange));
              break;
            case "Fail":
            case "Retry":
                icon.setTextColor(ContextCompat.getColor(activity,R.color.red_app));
                break;
                default:
                    icon.setTextColor(ContextCompat.getColor(activity,myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                    break;
        }
    }

    /**
     * Always prefixes the subject with "Re: ", including for Forward. The module comes from the
     * shared field, and the action label ("Reply", "Reply All" or "Forward") is passed as the Type
     * extra.
     */
    private void performEmailAction(String name, String id, String composeType,String action) {
        Intent intent = new Intent(activity, EmailComposeActivity.class);
        intent.putExtra("name","Re: "+name);
        intent.putExtra("module_name", module_name);
        intent.putExtra("record_id", id);

        intent.putExtra("compose_type", composeType);

        intent.putExtra("Type", action);
        activity.startActivity(intent);
    }

    /**
     * Feeds the relative-time label. The updated_at text is converted through Utility.getDateTime,
     * then parsed with a pattern joined from the DATE_FORMAT and TIME_FORMAT preferences in the
     * login timezone. For example, "dd-MM-yyyy" and "HH:mm" give the pattern "dd-MM-yyyy HH:mm". A
     * parse failure leaves the reference time at 0.
     */
    private void SetTimeStamp(int position,RelativeTimeTextView timestamp) {
        String date = getValueOfField(position, "updated_at");
        long time = 0;

        String timeFormat = myPreference.getData("TIME_FORMAT");
        String dateFormat = myPreference.getData("DATE_FORMAT");
        SimpleDateFormat readDateformat = new SimpleDateFormat(dateFormat + " " + timeFormat);
        readDateformat.setTimeZone(TimeZone.getTimeZone(myPreference.getData("LOGIN_TIMEZONE")));
        String serverDateTime = Utility.getDateTime(activity, date, "yyyy-MM-dd HH:mm:ss",
                "CRM_DATETIME_FORMAT","UTC", "LOGIN_TIMEZONE", "");
        try {
            Date resultdate = readDateformat.parse(serverDateTime);
            if (resultdate != null) {
                time = resultdate.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        timestamp.setReferenceTime(time);
    }

    /**
     * Turns a row's raw value for fieldType into display text. The field's layout metadata is
     * fetched for the shared module_name, covering type, related module, options and function. The
     * value is read from the row, converted by type and then masked if it looks like a phone
     * number or email. Most paths blank missing values or the literal "null" to "".
     */
    private String getValueOfField(int position, String fieldType) {
        String result="";
        DBDynamicForm db = DBDynamicForm.getInstance(activity);
        HashMap<String,Object>nameMap= db.getLayoutFieldType(module_name,fieldType,"name");
        String filed_type="";
        String key=fieldType;
        // No metadata means filed_type stays "", and only the built-in timestamp and team fields
        // are converted below.
        if (nameMap.size()>0) {
             filed_type=String.valueOf(nameMap.get("type"));
        }
        // Quotation addresses are read from the "_name" key, so billing_address becomes
        // billing_address_name. The value is formatted by QuotationBillingShippingAddressData and
        // returned directly, skipping masking.
        if (module_name.equals("Quotation")&&(fieldType.equals("billing_address") || fieldType.equals("shipping_address"))){
            key=fieldType+"_"+"name";
            if (mapArrayList.get(position).containsKey(key))
                result = String.valueOf(mapArrayList.get(position).get(key));
            return Utils.QuotationBillingShippingAddressData(result);
        }
        // The phone and email fields store their main value under phone_primary and email_primary.
        // Metadata is still looked up under the original name.
        if (fieldType!=null&&fieldType.equals("phone"))
            key="phone_primary";
        if (key!=null&&key.equals("email"))
            key="email_primary";


        // An empty or null list returns "" without reading any row.
        if (mapArrayList !=null&&!mapArrayList.isEmpty()&&mapArrayList.size()>=0){
            // String.valueOf turns a missing key into "null", which the next check blanks.
            result = String.valueOf(mapArrayList.get(position).get(key));
            if(result==null||result.equals("null")){
                result="";
            }
            // Without a type, an empty value returns at once. created_at and updated_at are
            // converted from UTC to the login timezone, and team_set_id is resolved to a team
            // name.
            if (filed_type.equals("")){
                if (result.isEmpty())
                    return "";
                switch (key) {
                    case "updated_at":
                    case "created_at":
                        result = Utility.getDateTime(activity, result, "yyyy-MM-dd HH:mm:ss",
                                "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
                        break;

                    case "team_set_id":
                        result=Utils.GetTeamName(activity,result);
                        break;
                }
            }else{
                switch (filed_type) {
                    case "custom-file":
                    case "file":
                        result = Utils.GetReturnSingleValue(result);
                        break;

                    // For a relation to User, the full name comes from the local database, falling
                    // back to the row's "<field>_name" value, and is returned without masking. For
                    // other relations the "_name" value is used, for example account_id becomes
                    // account_id_name, and team_set_id is resolved to a team name instead.
                    case "text-relationship":
                    case "relate":
                        if (String.valueOf(nameMap.get("module")).equals("User")){
                            String name= db.getUserFullName(result);
                            if(name.isEmpty())
                                name= String.valueOf(mapArrayList.get(position).get(key + "_name"));
                            return name;
                        }
                        if(key.equals("team_set_id"))
                            result=Utils.GetTeamName(activity,result);
                        else
                            result = String.valueOf(mapArrayList.get(position).get(key + "_name"));
                        break;

                    case "flex-relate":
                        // A flex relation shows the parent's type from parent_type, not the parent
                        // record's name.
                        result = String.valueOf(mapArrayList.get(position).get("parent_type"));
                        break;

                    // Tag JSON is parsed into maps and their names are joined with ", ", so tags
                    // named A and B display as "A, B". HTML is then reduced to text.
                    case "multi-tag":
                        String tags= String.valueOf(mapArrayList.get(position).get(key));
                        ArrayList<HashMap<String, String>>tagArray=new ArrayList<>();
                        if (tags!=null)
                            tagArray = Utils.getTagDetail(tags);
                        ArrayList<String> nameList = new ArrayList<>();
                        for (int j = 0; j < tagArray.size(); j++) {
                            nameList.add(tagArray.get(j).get("name"));
                        }
                        result= TextUtils.join(", ", nameList);
                        result=FromHtml.getText(result);
                        break;

                    case "date":
                        result = Utility.getDate(activity, result, "yyyy-MM-dd", "CRM_DATE_FORMAT", "");
                        break;

                    case "datetime":
                        result= Utility.getDateTime(activity, result, "yyyy-MM-dd HH:mm:ss",
                                "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
                        break;

                    case "time":
                        result= Utility.getTimeWithTimeZone(activity, result, "HH:mm:ss",
                                "CRM_TIME_FORMAT", "UTC", "LOGIN_TIMEZONE");
                        break;

                    // The stored option key is turned into its display label using the options
                    // list from the field metadata.
                    case "select":
                        result= Utils.GetkeyBasedOnDomValue(activity,String.valueOf(nameMap.get("options")),result);
                        break;

                    case "multi-select":
                        result= Utils.GetMultiSelectValueBasedOnKey(activity,String.valueOf(nameMap.get("options")),result,String.valueOf(nameMap.get("function"))).toString();
                        break;

                    // The address is read from the hiddenAddress key rather than from the field
                    // itself. When it parses to one or more entries, only the first entry (index
                    // 0) is formatted for display.
                    case "multi-address":
                        result=String.valueOf(mapArrayList.get(position).get("hiddenAddress"));
                        if(!result.isEmpty()){
                            ArrayList<HashMap<String, Object>> listArray = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(result, "", activity);
                            if (listArray.size() > 0)
                                result = Utils.GetAddress_Combo(activity, listArray, 0,"");
                        }
                        break;

                    case "currency":
                        result = Utils.GetConvertCurrency(activity,result);
                        break;

                    default:
                        if (result==null||result.equals("null")||result.isEmpty())
                            result ="";
                }

            // Converters above may return empty or "null" text, and both end up as "".
            if (result==null||result.equals("null")||result.isEmpty()) {
                    result ="";
                }
            }

            // Masking needs at least 10 characters matching Android's phone pattern in a
            // phone-type field, or an email-address match in an email-type field. A 9-character
            // number is never masked. If masking throws, the value is kept as it was and the error
            // is logged.
            if(result != null && result.length()>=10 && result.matches(Patterns.PHONE.toString())
                    && (filed_type.equals("multi-phone") || filed_type.equals("phone") || filed_type.equals("whatsapp-number")))
            {
                try {
                    result = Utils.ApplyMaskingIfConfigured(activity,result.trim().length(),result,"MASK_PHONE_NUMBER");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if((filed_type.equals("email") || filed_type.equals("multi-email")) && result.matches(Patterns.EMAIL_ADDRESS.toString()))
            {
                try {
                    result = Utils.ApplyMaskingIfConfigured(activity,result.trim().length(),result,"MASK_EMAIL_ADDRESS");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
       }
        return result;
    }
    @Override
    public int getCount() {
        // Every row in the shared list is one list item, so removals shrink the count right after
        // notifyDataSetChanged.
        return mapArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's own map object, so any change to it changes the adapter's data
        // directly.
        return mapArrayList.get(position);
    }

    private String getColoredSpanned() {
        String cat = "<font color=#25a904><b>\u2713 </b></font>";

        return cat;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever a row above is removed.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Tells the swipe base class which view in each row is the SwipeLayout it opens and
        // closes.
        return R.id.swipe;
    }

    /**
     * Shows a filled star when the row's isfavorite parses as true (case is ignored) and an
     * outline star otherwise, including when the key is missing. Clicking swaps the icon for the
     * progress bar and sends 0 to unset or 1 to set. On success it flips the icon and stores the
     * new value in the row. The icon returns whether the call succeeded or failed.
     */
    private void GetFavorite(int position, IconicsTextView iconicsTextView, ProgressBar progressBar)
    {
        HashMap<String, String > detail  = mapArrayList.get(position);
        // Locals shadow the shared fields, so a favourite toggle never overwrites record_id or
        // module_name for other handlers.
        String record_id = GetHashmapValue(detail,"id");
        String module_name = GetHashmapValue(detail,"child_module_name");
        favorite =Boolean.parseBoolean(GetHashmapValue(detail,"isfavorite"));
        if (favorite)
            iconicsTextView.setText(R.string.faw_star);
        else
            iconicsTextView.setText(R.string.faw_star_o);
        iconicsTextView.setOnClickListener(v-> {
            progressBar.setVisibility(View.VISIBLE);
            iconicsTextView.setVisibility(View.GONE);
            // read the current state, the row map is replaced after each toggle
            favorite =Boolean.parseBoolean(GetHashmapValue(mapArrayList.get(position),"isfavorite"));
            if (favorite) {
                Utility.setFavorite(activity, module_name, record_id, 0, favoriteFeedBack -> {
                    if(favoriteFeedBack){
                        favorite =false;
                        iconicsTextView.setText(R.string.faw_star_o);
                        String fav=String.valueOf(favorite);
                        SetValueOfField(position,fav);
                    }
                    progressBar.setVisibility(View.GONE);
                    iconicsTextView.setVisibility(View.VISIBLE);
                });
            } else {
                Utility.setFavorite(activity, module_name, record_id, 1, favoriteFeedBack -> {
                    if(favoriteFeedBack){
                        favorite =true;
                        iconicsTextView.setText(R.string.faw_star);
                        String fav=String.valueOf(favorite);
                        SetValueOfField(position,fav);
                    }
                    progressBar.setVisibility(View.GONE);
                    iconicsTextView.setVisibility(View.VISIBLE);
                });
            }

        });
    }

    /**
     * Builds a new ordered copy of the row with isfavorite replaced, then puts it at the same
     * position. Only an existing isfavorite entry is replaced, so a row without that key is stored
     * back unchanged in content. An empty list is left as it is.
     */
    private void SetValueOfField(int position,String favoriteValue) {
        LinkedHashMap<String, String> mapData = new LinkedHashMap<>();
        if (mapArrayList.size()>0){
            for (Map.Entry<String, String> entry : mapArrayList.get(position).entrySet()) {
                if (entry.getKey().equals("isfavorite")) {
                    mapData.put("isfavorite", favoriteValue);
                } else {
                    mapData.put(entry.getKey(), entry.getValue());
                }
            }
            if (favoriteValue!=null)
                mapArrayList.set(position, mapData);
        }
    }

    /**
     * Sizes the divider to the icon row's height once the row has been laid out. A height read
     * before layout would still be 0.
     */
    private void SetDividerView(View dividerView, LinearLayout linearLayout) {
        ViewGroup.LayoutParams params = dividerView.getLayoutParams();

            // Each call registers a fresh one-shot listener. A card bound through several
            // SetDividerView calls runs each of them once, on the next layout pass.
            linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Remove the listener to prevent multiple calls
                    linearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Get the height of the icon row
                    height = linearLayout.getMeasuredHeight();
                    // Set dividerView height
                    params.height = height;
                    // LayoutParams sizes are in pixels, so the divider is exactly 2 px wide on
                    // every screen density.
                    params.width = 2;
                    dividerView.setLayoutParams(params);
                }
            });
    }

}
