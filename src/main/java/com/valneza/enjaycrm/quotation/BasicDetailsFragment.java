package com.valneza.enjaycrm.quotation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.AttachmentListAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.scopeStorage.AndroidDataStorage;
import com.valneza.enjaycrm.singleton.AskPermission;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.GetEntry;
import com.google.android.material.textfield.TextInputLayout;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;

/**
 * Fragment for the Quotation basic details tab. Every list and map passed to the constructor is
 * kept by reference, so this fragment and its caller read and change the same objects.
 */
public class BasicDetailsFragment extends Fragment {

    private final String RELATIVE_ID = "_RelMain";
    private final HashMap<String, String> remove_relate_flex_field = new HashMap<>();
    private final HashMap<String, String> SpinnerFieldAndValues = new HashMap<>();
    MySharedPreference myPreference;
    public static String upload_file = "";
    public static String selected_file_path;
    private final ArrayList<String> mTeamCollection;
    private final JSONArray tabpanels;
    private final Handler handler = new Handler();
    private final String teamPrefix = "team_set_id";
    private final String required_table = "edit";
    private final String Mapping_Not_match = "Mapping_Not_match";
    private final HashMap<String, String> map_mapping_field = new HashMap<>();
    private final String Module_name = "Quotation";
    private final ArrayList<HashMap<String, Object>> ArrayhashMapAddressEdit = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> ArrayhashMapEmailEdit = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> ArrayhashMapPhoneEdit = new ArrayList<>();
    private boolean TeamFlag = false;
    private boolean create_duplicate = false;
    private HashMap<String, Double> map_fileLimitation = new HashMap<>();
    private ArrayList<HashMap<String, String>> commentTypeFieldArrayMap = new ArrayList<>();
    private ArrayList<HashMap<String, String>> ArrayMapNoteAttachment = new ArrayList<>();
    private String filename;
    private int hour = 0, minute = 0, seconds = 0;
    private GetEntry getEntry;

    private boolean RequestFlagForTeamField = false;

    String time = "";

    private sendDataBackBasic basicInterface;

    private static sendDealProducts sendDealIDobj;

    private final Intent intent;
    private AskPermission askPermission;
    private final List<RelativeLayout> ExpandableViews;
    private String QuoteDateValue;

    private LinkedHashMap<String, String> StringHashMap;
    private String notes_field_name;
    private final HashMap<String, List<View>> allViewsHashMap;
    private LinearLayout.LayoutParams params;
    private int GeneralCountMultiField;
    private ArrayList<String> items;
    private String mCurrentPhotoPath;

    private int teamCount = 0;
    private final LinearLayout linearTeamLayout;
    private final ArrayList<RadioButton> BtnPrimaryVisibleTo;
    private final ArrayList<TextInputLayout> genratedVisibleTo;
    private ArrayList<HashMap<String, Object>> ArrayhashMapEmail;
    private ArrayList<HashMap<String, Object>> ArrayhashMapPhone;
    private ArrayList<HashMap<String, Object>> ArrayhashMapAddress;
    /**
     * These three static collections outlive any one fragment, so entries added by one form stay
     * visible to the next.
     */
    private static final ArrayList<HashMap<String, String>> initial_filter_array = new ArrayList<>();
    private static final HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<>();
    private static LinkedHashMap<String, Object> addressMapdata = new LinkedHashMap<>();
    private ArrayList<String> lostReasonList;
    private ArrayList<String> lostList;
    private ArrayList<String> confirmList;

    private int multi_fields_count_phone = 0;
    private int multi_fields_count_email = 0;
    private int multi_fields_count_address = 0;

    private LinearLayout linearMultifieldLayoutEmail;
    private LinearLayout linearMultifieldLayoutPhone;
    private LinearLayout linearMultifieldLayoutAddress;
    private boolean primaryFlag = false;
    private int PhoneCount = 0;
    private int EmailCount = 0;
    private int AddressCount = 0;

    private String spinnerSelectedDays;
    private ListView lvAttach;
    private String parent_module;
    private String parent_id;
    private String parent_name;
    private boolean InValidFlag = false;
    private String parent_related_field;

    private AlertDialog dialog;
    private AttachmentListAdapter mAdapter;
    private String assigned_user_id, assigned_user_name;

    private LinearLayout layoutMain;

    private boolean UnsubscribeFlag = false;

    private int GroupCounts;
    private final String Type;

    private ArrayList<Boolean> booleansInvalid;
    private ArrayList<Boolean> booleansDuplicate;

    private DBDynamicForm db;
    private DBHandler dbHandler;
    private boolean File_Attachment_validation = false;

    private boolean CommentEmptyFlag = false;
    private boolean RichEmptyFlag = false;

    private AwesomeValidation formValidation;

    private boolean ChangeValidDate = false;
    private boolean IsValid = false;

    /**
     * This single formatter is shared by all instances. SimpleDateFormat is not thread-safe, so
     * use it from one thread only.
     */
    private final static SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public AndroidDataStorage storageActions;

    /**
     * This interface is used to Get Selected Deal Products
     */

    public interface sendDealProducts {
        void sendDataToLineItem(ArrayList<LineItems> lineItemsArrayList, String deal_id);
    }

    /**
     * The listener is kept in a static field, so it is shared by every instance. The last caller
     * replaces any earlier one, and the listener stays referenced until it is replaced.
     */
    public static void GetDealSelectedProducts(sendDealProducts sendDeal) {
        sendDealIDobj = sendDeal;
    }

    /**
     * This interface is used to Send Field Data and module field name and values back.
     */

    public interface sendDataBackBasic {
        void sendDataBack(Map<String, Object> map, boolean IsChanged);
    }

    /**
     * This is a Constructor of this Class.
     */

    public BasicDetailsFragment(Activity activity, int tab_Position, JSONArray tab_panels_array,
                                ArrayList<HashMap<String, Object>> arrayhashMapEmail,
                                ArrayList<HashMap<String, Object>> arrayhashMapPhone,
                                ArrayList<HashMap<String, Object>> arrayhashMapAddress,
                                String type, int groupCounts, Intent intent1,
                                List<RelativeLayout> expandableViews,
                                HashMap<String, List<View>> allViewsHashMap,
                                LinearLayout linearTeamLayout, ArrayList<String> mTeamCollection1,
                                ArrayList<RadioButton> BtnPrimaryVisibleTo1, ArrayList<TextInputLayout> genratedVisibleTo1) {
        tabpanels = tab_panels_array;
        ArrayhashMapEmail = arrayhashMapEmail;
        ArrayhashMapPhone = arrayhashMapPhone;
        ArrayhashMapAddress = arrayhashMapAddress;
        Type = type;
        this.GroupCounts = groupCounts;
        intent = intent1;
        ExpandableViews = expandableViews;
        this.allViewsHashMap = allViewsHashMap;
        this.linearTeamLayout = linearTeamLayout;
        mTeamCollection = mTeamCollection1;
        BtnPrimaryVisibleTo = BtnPrimaryVisibleTo1;
        genratedVisibleTo = genratedVisibleTo1;
    }

    /**
     * This is a Static Method used to Create a New Instance of this Class with an empty arguments Bundle.
     */

    public static BasicDetailsFragment newInstance(Activity activity, int tab_Position,
                                                   JSONArray tab_panels_array,
                                                   ArrayList<HashMap<String, Object>> arrayhashMapEmail,
                                                   ArrayList<HashMap<String, Object>> arrayhashMapPhone,
                                                   ArrayList<HashMap<String, Object>> arrayhashMapAddress,
                                                   String type, int groupCount, Intent intent,
                                                   List<RelativeLayout> expandableViews,
                                                   HashMap<String, List<View>> allViewsHashMap,
                                                   LinearLayout linearTeamLayout,
                                                   ArrayList<String> mTeamCollection,
                                                   ArrayList<RadioButton> btnPrimaryVisibleTo,
                                                   ArrayList<TextInputLayout> genratedVisibleTo) {
        // The arguments Bundle stays empty. All state travels through the constructor and lives
        // only in fields of this instance.
        BasicDetailsFragment fragment = new BasicDetailsFragment(activity, tab_Position,
                tab_panels_array, arrayhashMapEmail, arrayhashMapPhone, arrayhashMapAddress,
                type, groupCount, intent, expandableViews, allViewsHashMap, linearTeamLayout,
                mTeamCollection, btnPrimaryVisibleTo, genratedVisibleTo);
        Bundle bundle = new Bundle();

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * This Method used to Populate Set Time Value.
     */

    public static void populateSetTime(EditText editText, String Time) {
        editText.setText(Time);
    }


    /**
     * This Method is used to get a result from the call of another Activity through or for the current Activity.
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String field_name = "";
        // Result code 333 that carries a filename extra starts the next step, which again uses
        // request code 333. Its result comes back through this same method.
        if (resultCode == 333 && data != null && !data.equals("")) {
            String File_Type = "";
            if (data.hasExtra("filename"))
                File_Type = data.getStringExtra("filename");

            if (File_Type != null && !File_Type.equals("")) {
                try {
                    filename = data.getStringExtra("field_name");
                    String Captured_Value = data.getStringExtra("stored_path");
                    Intent intentCrop = new Intent();
                    // The stored path gets a "file:" scheme prefix before it is passed on as
                    // "output". For example, "/a/b.jpg" becomes "file:/a/b.jpg".
                    mCurrentPhotoPath = "file:" + Captured_Value;
                    intentCrop.putExtra("output", mCurrentPhotoPath);
                    startActivityForResult(intentCrop, 333);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 123 && data != null) {
            String MappingTableName = data.getStringExtra("name");
            String Record_id = data.getStringExtra("record_id");
            String fieldText = data.getStringExtra("field_text");
            String RelationShipModule = data.getStringExtra("module_name");

            ArrayList<LinkedHashMap> relationShipRecords = (ArrayList<LinkedHashMap>) data.getSerializableExtra("field_list_relationship");
            HashMap<String, String> record_data = (HashMap<String, String>) data.getSerializableExtra("field_list");

            // Missing extras are replaced with empty values so the size checks and loops below
            // never see null.
            if (MappingTableName == null)
                MappingTableName = "";

            if (relationShipRecords == null)
                relationShipRecords = new ArrayList<>();

            if (record_data == null)
                record_data = new HashMap<>();

            // The picked record's own field list is appended as one more entry of the form
            // {module_name, records:[record_data]}. It is skipped when that list is empty.
            if (record_data.size() > 0) {
                LinkedHashMap summaryFields = new LinkedHashMap();
                ArrayList<HashMap<String, String>> records = new ArrayList<>();
                records.add(record_data);
                summaryFields.put("module_name", RelationShipModule);
                summaryFields.put("records", records);

                relationShipRecords.add(summaryFields);
            }

            if (Record_id != null && !Record_id.equals("")) {
                List<View> viewList = new ArrayList<View>();
                Collection<List<View>> values = allViewsHashMap.values();
                try {
                    // All view groups are flattened into one list. If an exception is thrown part
                    // way, it is only printed, and the search runs over the views gathered so far.
                    for (List<View> views_m : values) {
                        viewList.addAll(views_m);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (View view_1 : viewList) {
                    if (Utils.getClassName(view_1.getClass()).equalsIgnoreCase("LinearLayout")) {
                        LinearLayout inner_linear = (LinearLayout) view_1;
                        // Every LinearLayout in allViewsHashMap must carry a view_type tag, and
                        // every matching row must carry a name tag on its EditText, because
                        // neither is checked for null.
                        if (inner_linear.getTag(R.id.view_type).toString().equals("text-relationship")) {
                            TextInputLayout textInputLayout = (TextInputLayout) inner_linear.getChildAt(2);

                            EditText edit_text = textInputLayout.getEditText();
                            // There is no break here, so every row whose name matches is filled,
                            // and getRecordDetails runs once for each match.
                            if (edit_text.getTag(R.id.name).toString().equals(MappingTableName)) {
                                getRecordDetails(RelationShipModule, MappingTableName, true, relationShipRecords);
                                EditText editText = textInputLayout
                                        .getEditText();
                                editText.setText(FromHtml.getText(fieldText));
                                editText.setTag(R.id.record_id, Record_id);
                                editText.setTag(R.id.relate_module, RelationShipModule);

                                if (!Record_id.isEmpty())
                                    ChangeInitialFilter(initial_filter_array, Record_id, MappingTableName);
                            }
                        }
                    }
                }
            }
        } else if (requestCode == 1 && data != null) {
            String mapping_name = data.getStringExtra("name");
            String set_record_id = data.getStringExtra("record_id");
            String fieldText = data.getStringExtra("field_text");
            String RelationShipModule = data.getStringExtra("module_name");

            //Get Relationship Details
            ArrayList<LinkedHashMap> relationShipRecords = (ArrayList<LinkedHashMap>) data.getSerializableExtra("field_list_relationship");
            HashMap<String, String> record_data = (HashMap<String, String>) data.getSerializableExtra("field_list");


            List<View> viewList = new ArrayList<View>();
            Collection<List<View>> values = allViewsHashMap.values();
            try {
                for (List<View> views_m : values) {
                    viewList.addAll(views_m);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // If the "name" extra is absent, field_name stays "". Then no view matches, and the
            // check below is asked about "".
            if (mapping_name != null) {
                field_name = mapping_name;
            }
            if (relationShipRecords == null)
                relationShipRecords = new ArrayList<>();

            if (record_data == null)
                record_data = new HashMap<>();

            if (record_data.size() > 0) {
                LinkedHashMap summaryFields = new LinkedHashMap();
                ArrayList<HashMap<String, String>> records = new ArrayList<>();
                records.add(record_data);
                summaryFields.put("module_name", RelationShipModule);
                summaryFields.put("records", records);

                relationShipRecords.add(summaryFields);
            }


            if (set_record_id != null && !set_record_id.isEmpty()) {
                for (View view : viewList) {
                    if (Utils.getClassName(view.getClass()).equalsIgnoreCase("TextInputLayout")) {
                        TextInputLayout textInputLayout = (TextInputLayout) view;
                        EditText edit_text = textInputLayout.getEditText();
                        String mapping_field_name = edit_text.getTag(R.id.name).toString();
                        String view_type = textInputLayout.getEditText().getTag(R.id.view_type).toString();

                        if (field_name.equals(mapping_field_name)) {
                            // The record id is stored on the layout for every match. Only non-flex
                            // fields also get it on the EditText, because flex-relate values are
                            // set through Utils.SetValue_Flex_Field.
                            textInputLayout.setTag(R.id.record_id, set_record_id);

                            if (view_type.equals("flex-relate")) {
                                Utils.SetValue_Flex_Field(textInputLayout, fieldText, RelationShipModule, set_record_id);
                            } else {
                                EditText editText = textInputLayout.getEditText();
                                editText.setText(FromHtml.getText(fieldText));
                                editText.setTag(R.id.record_id, set_record_id);
                            }
                            if (set_record_id != null && !set_record_id.isEmpty()) {
                                ChangeInitialFilter(initial_filter_array, set_record_id, field_name);
                            }
                            break;
                        }
                    }
                }
            }


            //If the field is one that fills related fields, set the selected record's values to them
            if (QuotationClassRoom.IfFieldsContains(field_name)) {
                if (set_record_id != null && !set_record_id.isEmpty()) {
                    //Get Selected Product of Deal
                    if (field_name.equals("opportunity_id")) {
                        GetDealLineItems(set_record_id);
                    }
                    SetFieldValueAndAddress(field_name, relationShipRecords);
                }
            }

            if (set_record_id != null && !set_record_id.isEmpty()) {
                getRecordDetails(RelationShipModule, field_name, true, relationShipRecords);
            }

        }

        // This runs for request code 333 whatever the result code is, so it also runs when a 333
        // result arrives.
        if (requestCode == 333) {
            attachSignatureAudioFile();
        }

        // Code 222 is a camera capture and code 111 is a file-manager pick. Both are handled only
        // when the result is RESULT_OK.
        if ((requestCode == 222) && (resultCode == Activity.RESULT_OK)) {
            attachCameraImage();
        } else if ((resultCode == Activity.RESULT_OK) && (requestCode == 111)) {
            if (requestCode == 111) {
                if (null == data) return; // if nothing is selected
                // When ClipData is null, one file was picked and is attached in place. Otherwise
                // several were picked and are handed to CompressImages, which runs asynchronously.
                if (data.getClipData() == null) {
                    try {
                        AttachSingleFilefromFileManager(data);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    ClipData mClipData = data.getClipData();
                    // storageActions is passed as it stands when the task is created. It is a
                    // public field that this class never assigns.
                    new CompressImages(getActivity(), mClipData, storageActions).execute();
                }
            }
        } else {
            // Every other outcome ends here, including cancelled picks and the 123 and 1 results
            // handled above, so the custom progress dialog is closed after them too.
            AlertDialogCustom.dismissDialog(getActivity());
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
