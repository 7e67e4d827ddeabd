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
import com.valneza.enjaycrm.singleton.Constant;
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;
import androidx.core.content.FileProvider;
import com.valneza.enjaycrm.Actions.EmailComposeActivity;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.util.FilePath;
import com.valneza.enjaycrm.webservices.NoteAttachment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import org.apache.commons.codec.binary.Base64;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import com.valneza.enjaycrm.custom.CustomSearchableSpinner;
import com.valneza.enjaycrm.singleton.MultiFieldSingletonUI;
import com.valneza.enjaycrm.util.Utility;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import jp.wasabeef.richeditor.RichEditor;
import org.json.JSONException;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import org.json.JSONObject;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import com.valneza.enjaycrm.activity.others.DynamicModuleSelectActivity;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;
import android.widget.HorizontalScrollView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import com.valneza.enjaycrm.activity.others.MultiSelectedAddress;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import com.abdeveloper.library.MultiSelectDialog;
import com.abdeveloper.library.MultiSelectModel;
import com.basgeekball.awesomevalidation.ValidationStyle;
import android.text.InputFilter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import com.valneza.enjaycrm.util.ValidateDependentFields;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import android.view.WindowManager;
import androidx.core.view.ViewCompat;
import com.valneza.enjaycrm.activity.others.InstantAutoComplete;
import com.valneza.enjaycrm.adapter.DynamicUserSelectionAdapter;
import com.valneza.enjaycrm.model.Users;
import com.valneza.enjaycrm.singleton.Cache;
import com.google.android.material.snackbar.Snackbar;
import android.os.Environment;
import android.util.TypedValue;
import android.widget.NumberPicker;
import androidx.annotation.NonNull;
import com.valneza.enjaycrm.adapter.FileNotAttachAdapter;
import com.valneza.enjaycrm.singleton.ItemsSelectedListPOP;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import android.text.Html;
import android.text.Spanned;
import java.util.Iterator;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.annotation.SuppressLint;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import androidx.fragment.app.FragmentActivity;
import com.valneza.enjaycrm.kotlinRoom.AsyncTaskCoroutine;
import java.lang.ref.WeakReference;

/**
 * Fragment for the Quotation basic details tab. Every list and map passed to the constructor is
 * kept by reference, so this fragment and its caller read and change the same objects.
 */
public class BasicDetailsFragment extends Fragment {

    private final String RELATIVE_ID = "_RelMain";
    /**
     * Field key to record id for relationships to be removed when a text-relationship checkbox is
     * off. Entries with an empty key or id are skipped.
     */
    private final HashMap<String, String> remove_relate_flex_field = new HashMap<>();
    /**
     * Pending value per field id, applied once by the default listener to spinners whose
     * parent_dependent tag is "true". The entry is then removed, so later selections are not
     * overridden.
     */
    private final HashMap<String, String> SpinnerFieldAndValues = new HashMap<>();
    /**
     * Supplies DATE_FORMAT for SetCurrentDateInitially, so it must be set before a quotation_date
     * field is built.
     */
    MySharedPreference myPreference;
    /**
     * Base64 of the last encoded file, also static and shared.
     */
    public static String upload_file = "";
    /**
     * Static, so it is shared by every instance and overwritten by each attach flow.
     */
    public static String selected_file_path;
    private final ArrayList<String> mTeamCollection;
    private final JSONArray tabpanels;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
     * delayed row creation runs on that thread.
     */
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
    /**
     * Name of each file rejected by the size limit, mapped to its size divided by 1024 and
     * rounded.
     */
    private HashMap<String, Double> map_fileLimitation = new HashMap<>();
    private ArrayList<HashMap<String, String>> commentTypeFieldArrayMap = new ArrayList<>();
    /**
     * Entries hold "filename" plus either "base64_string" or "fileId".
     */
    private ArrayList<HashMap<String, String>> ArrayMapNoteAttachment = new ArrayList<>();
    private String filename;
    private int hour = 0, minute = 0, seconds = 0;
    private GetEntry getEntry;

    private boolean RequestFlagForTeamField = false;

    /**
     * A field rather than a local, so it keeps the last default time across calls. It is only
     * assigned when a default string is given.
     */
    String time = "";

    private sendDataBackBasic basicInterface;

    private static sendDealProducts sendDealIDobj;

    private final Intent intent;
    private AskPermission askPermission;
    /**
     * Section roots walked by GetQuotationData.
     */
    private final List<RelativeLayout> ExpandableViews;
    private String QuoteDateValue;

    private LinkedHashMap<String, String> StringHashMap;
    String notes_field_name;
    /**
     * Child views of each form row, keyed by the row's R.id.name tag.
     */
    private final HashMap<String, List<View>> allViewsHashMap;
    /**
     * Passed to form.addView for every row. Layout params given to addView replace any set on the
     * row earlier.
     */
    private LinearLayout.LayoutParams params;
    private int GeneralCountMultiField = 0;
    private ArrayList<String> items;
    private String mCurrentPhotoPath;

    private int teamCount = 0;
    /**
     * Each child is a LinearLayout row whose child 1 is a TextInputLayout for one team.
     */
    private final LinearLayout linearTeamLayout;
    private final ArrayList<RadioButton> BtnPrimaryVisibleTo;
    /**
     * Kept parallel to BtnPrimaryVisibleTo: index i in both lists must refer to the same row,
     * because the radio click listener reads both by one index.
     */
    private final ArrayList<TextInputLayout> genratedVisibleTo;
    /**
     * Per-type row state lists, where index 0 belongs to the first row already in the layout.
     */
    private ArrayList<HashMap<String, Object>> ArrayhashMapEmail = new ArrayList<>();

    private ArrayList<HashMap<String, Object>> ArrayhashMapPhone = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> ArrayhashMapAddress = new ArrayList<>();
    /**
     * These three static collections outlive any one fragment, so entries added by one form stay
     * visible to the next.
     */
    private static final ArrayList<HashMap<String, String>> initial_filter_array = new ArrayList<>();
    /**
     * Static, so shared by every instance. For each field key it maps the spinner's displayed item
     * text to the value that is sent.
     */
    private static final HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<>();
    /**
     * This is static, so every instance of this fragment reads and writes the same address map.
     */
    private static LinkedHashMap<String, Object> addressMapdata = new LinkedHashMap<>();
    private ArrayList<String> lostReasonList;
    private ArrayList<String> lostList;
    private ArrayList<String> confirmList;

    /**
     * The highest entry index that has been given a row so far, for each type. The delayed
     * callbacks compare against it.
     */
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

    /**
     * The selected validity period. When it is null or "custom", the valid-until field stays
     * editable; any other value locks it and recomputes it from the date.
     */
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
    /**
     * Checked against "EDIT_RECORD" to lock the quotation date. The Type parameter of the create
     * methods shadows this field, and only that parameter is passed on to the pickers.
     */
    private final String Type;

    private ArrayList<Boolean> booleansInvalid;
    private ArrayList<Boolean> booleansDuplicate;

    private DBDynamicForm db;
    private DBHandler dbHandler;
    private boolean File_Attachment_validation = false;

    private boolean CommentEmptyFlag = false;
    private boolean RichEmptyFlag = false;

    private AwesomeValidation formValidation;

    /**
     * Set only when the user taps a date-only field and never reset in this class. Until then,
     * text changes on a date field leave the valid-until value alone.
     */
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
        // The address picker (MULTI_SELECT_ADDRESS) returns the row's viewID and the chosen address
        // parts.
        if (requestCode == Constant.MULTI_SELECT_ADDRESS && data != null) {
            int viewID = data.getIntExtra("viewID", 0);
            HashMap<String, String> addressOfmap = (HashMap<String, String>) data.getSerializableExtra("addressOfmap");
            List<String> parts = new ArrayList<>();
            for (String part : new String[]{"street", "area", "city", "state", "country", "postal_code"}) {
                if (addressOfmap != null && addressOfmap.get(part) != null && !String.valueOf(addressOfmap.get(part)).isEmpty())
                    parts.add(String.valueOf(addressOfmap.get(part)));
            }
            for (HashMap<String, Object> row : ArrayhashMapAddress) {
                if (Objects.equals(row.get("Index"), viewID)) {
                    row.put("addressOfmap", addressOfmap);
                    ((EditText) row.get("EditText")).setText(TextUtils.join(", ", parts));
                }
            }
            return;
        }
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
        } else if (requestCode == Constant.TEXT_RELATIONSHIP_LAYOUT && data != null) {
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

        // This runs for request code DIGITAL_SIGNATURE whatever the result code is, so it also runs
        // when a 333 result arrives.
        if (requestCode == Constant.DIGITAL_SIGNATURE) {
            attachSignatureAudioFile();
        }

        // Code CAMERA_PIC_REQUEST is a camera capture and code PICK_FILE_REQUEST is a file-manager
        // pick. Both are handled only when the result is RESULT_OK.
        if ((requestCode == Constant.CAMERA_PIC_REQUEST) && (resultCode == Activity.RESULT_OK)) {
            attachCameraImage();
        } else if ((resultCode == Activity.RESULT_OK) && (requestCode == Constant.PICK_FILE_REQUEST)) {
            if (requestCode == Constant.PICK_FILE_REQUEST) {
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


    /**
     * Fragment for the basic quotation details and their attachments. Each attachment is a map with
     * keys base64_string, filename, from, fileSize, fileId and path, held in ArrayMapNoteAttachment.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Resolves a picked document to a local path, copying its content into the app storage folder
     * when no path can be resolved. It then encodes it into the attachment list, or reports it as
     * not attached.
     */
    private void AttachSingleFilefromFileManager(Intent data) throws IOException
    {
        Uri uri = data.getData();
        if(getActivity()!=null){
            // Only API level 23 exactly uses FilePath.getPath. Every other level, lower ones
            // included, goes through getFilePathForN.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                selected_file_path = FilePath.getPath(getActivity(), uri);
            }
            else{
                selected_file_path = storageActions.getFilePathForN(getActivity(),uri);
            }
        }

        // No usable path, so the content is copied into the app storage folder, named after the
        // last Uri segment.
        if (selected_file_path == null) {
            String segment= uri.getLastPathSegment();
            if(segment!= null){
                if (segment.contains("/")) {
                    // The substring keeps the leading slash, so "a/b.pdf" becomes "/b.pdf". new
                    // File(dir, "/b.pdf") still resolves to a child of dir.
                    segment= segment.substring(segment.lastIndexOf("/"));
                }
            }else{
                segment="";
            }
            try {
                InputStream inputStream = getActivity().getContentResolver().
                        openInputStream(uri);

                File newFile = new File(getActivity().getExternalFilesDir(storageActions.getStorageFolders(getActivity(),"Sangam Mobile CRM")+"/"+storageActions.getStorageFolders(getActivity()," Files")), segment);
                FileOutputStream fileOutputStream = new FileOutputStream(newFile);
                int read;
                int maxBufferSize = 256;
                byte[] buffers = new byte[maxBufferSize];

                if(inputStream!=null) {
                    // Stops when read returns -1 at end of stream.
                    while ((read = inputStream.read(buffers)) > 0) {
                        fileOutputStream.write(buffers, 0, read);
                    }
                    inputStream.close();
                }
                fileOutputStream.close();
                Uri contentUri = FileProvider.getUriForFile(
                        getActivity(),
                        "com.valneza.enjaycrm.activity.provider",
                        newFile);
                // From here selected_file_path holds the path part of the provider Uri. The image
                // branch below only uses its last segment to rebuild the local file.
                selected_file_path=contentUri.getPath();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
        if(selected_file_path!=null){
            File file=new File(selected_file_path);
            long fileSize = file.length();
            // Converts to whole KB by integer division. For example, 1,536,000 bytes gives 1500.
            int file_size= Integer.parseInt(String.valueOf(fileSize/1024));
            // This is a coarse gate on the current total and this file. The encode methods then
            // apply the finer check against the remaining budget.
            if(Utils.getSizeAttachedFile(ArrayMapNoteAttachment) < Constant.FILE_SIZE_LIMITS && file_size < Constant.FILE_SIZE_LIMITS) {

                // Walks the generated form. Each RelativeLayout row is keyed by its R.id.name tag
                // into allViewsHashMap, and every LinearLayout child tagged view_type "file"
                // triggers one encode. With several file fields, the later calls hit the path
                // check and show the already-attached message.
                for (View view1 : ExpandableViews) {
                    String relative_layout_name = Utils.getClassName(view1.getClass());
                    //if relative layout is there of edittext view
                    if (relative_layout_name.equalsIgnoreCase("RelativeLayout")) {
                        RelativeLayout relativeLayout = (RelativeLayout) view1;
                        // Every RelativeLayout row must carry an R.id.name tag, and file
                        // LinearLayouts an R.id.view_type tag. Otherwise toString throws.
                        String tag = relativeLayout.getTag(R.id.name).toString();
                        if (!allViewsHashMap.isEmpty() && allViewsHashMap.containsKey(tag)) {
                            List<View> ListViewsOfComponent = allViewsHashMap.get(tag);
                            if (ListViewsOfComponent != null && !ListViewsOfComponent.isEmpty()) {
                                for (View view : ListViewsOfComponent) {
                                    String component_name = Utils.getClassName(view.getClass());
                                    if (component_name.equalsIgnoreCase("LinearLayout")) {
                                        String viewType = ((LinearLayout) view).getTag(R.id.view_type).toString();
                                        if(viewType.equals("file")){

                                            // Check if the given file is an image for preparing the base64
                                            final String ext = MimeTypeMap.getFileExtensionFromUrl(selected_file_path);
                                            String mimetype =MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                                            String fileName = selected_file_path.substring(selected_file_path.lastIndexOf('/') + 1);
                                            // An unknown extension gives a null MIME type.
                                            // Treating it as "" sends the file through the
                                            // non-image branch.
                                            if(mimetype==null){
                                                mimetype="";
                                            }
                                            // Image files are copied into the app storage folder
                                            // under their own name and rewritten as JPEG at
                                            // quality 90 before encoding. This copy must come
                                            // first, because encodeImageToBase64String loads the
                                            // file from that folder by name.
                                            if(mimetype.contains("image")) {

                                                BitmapFactory.Options options = null;
                                                try {
                                                    InputStream inputStream = getActivity().getContentResolver().
                                                            openInputStream(uri);

                                                    File newFile = new File(getActivity().getExternalFilesDir(storageActions.getStorageFolders(getActivity(),"Sangam Mobile CRM")+"/"+storageActions.getStorageFolders(getActivity()," Files")), fileName);
                                                    FileOutputStream fileOutputStream = new FileOutputStream(newFile);
                                                    int read;
                                                    int maxBufferSize = 256;
                                                    byte[] buffers = new byte[maxBufferSize];

                                                    if(inputStream!=null) {
                                                        while ((read = inputStream.read(buffers)) > 0) {
                                                            fileOutputStream.write(buffers, 0, read);
                                                        }
                                                        inputStream.close();
                                                    }
                                                    fileOutputStream.close();

                                                    Uri contentUri = FileProvider.getUriForFile(
                                                            getActivity(),
                                                            "com.valneza.enjaycrm.activity.provider",
                                                            newFile);
                                                    selected_file_path=contentUri.getPath();

                                                    options = new BitmapFactory.Options();
                                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                                    InputStream imageStream = getActivity().getContentResolver().
                                                            openInputStream(contentUri);
                                                    Bitmap bm = BitmapFactory.decodeStream(imageStream);

                                                    try {
                                                        FileOutputStream out = new FileOutputStream(newFile);
                                                        if(bm!=null)
                                                            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                                        out.flush();
                                                        out.close();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    // The size passed here comes from the recompressed
                                                    // JPEG, not from the picked original.
                                                    encodeImageToBase64String(null, selected_file_path, true,storageActions.getFileSize(newFile.length()));
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    Log.e("Dana==>"," IOException === "+e.getMessage());
                                                    storageActions.getFileNotAttachedError(getActivity(),file.getName());
                                                }

                                            }
                                            else{
                                                try {
                                                    encodeFileToBase64String(null,selected_file_path,true,storageActions.getFileSize(selected_file_path));
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    storageActions.getFileNotAttachedError(getActivity(),file.getName());
                                                }
                                            }


                                            try {

                                                if (selected_file_path == null)
                                                    selected_file_path = "";

                                                // The adapter is rebuilt over the whole list each
                                                // time. The height is recomputed after setAdapter so
                                                // it reflects the new rows.
                                                if(ArrayMapNoteAttachment.size()>0) {

                                                    mAdapter = new AttachmentListAdapter(getActivity(), ArrayMapNoteAttachment, parent_id, lvAttach);
                                                    lvAttach.setAdapter(mAdapter);
                                                    lvAttach.setVisibility(View.VISIBLE);
                                                    Utils.setListViewHeightBasedOnChildren(lvAttach);
                                                    mAdapter.notifyDataSetChanged();

                                                }

                                                // Reports the files rejected by the size checks in
                                                // the encode methods.
                                                if (map_fileLimitation != null && map_fileLimitation.size() > 0) {
                                                    showError(map_fileLimitation);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
            else{
                // Over the coarse limit: nothing is encoded and the file is reported as not
                // attached.
                if(getActivity()!=null) {
                    storageActions.getFileNotAttachedError(getActivity(),file.getName());
                }
            }
        }
        else{
            if(getActivity()!=null) {
                storageActions.getFileNotAttachedError(getActivity(),"");
            }
        }

    }
    /**
     * Attaches the image whose path returnCapturedImagePath gives, where "" means none. It is
     * compressed in place first, then encoded for every file field. A TextInputLayout field also
     * gets the file name as text and the base64 as its R.id.attachment tag.
     */
    private void attachCameraImage() {

            mCurrentPhotoPath = storageActions.returnCapturedImagePath();

            // returnCapturedImagePath must not return null, since equals is called on it directly.
            if (!mCurrentPhotoPath.equals("")) {
                Uri imageUri = Uri.parse(mCurrentPhotoPath);
                if (imageUri!=null && imageUri.getPath()!=null && !imageUri.getPath().equals("")) {
                    selected_file_path = imageUri.getPath();
                    File file=new File(selected_file_path);
                    NoteAttachment instance_compress = NoteAttachment.getInstance(getActivity());
                    instance_compress.compressImageOrSignature(selected_file_path, file.getName());
                    if (selected_file_path != null && !selected_file_path.equals("")) {

                        try {
                            for (View view1 : ExpandableViews) {
                                String relative_layout_name = Utils.getClassName(view1.getClass());
                                //if relative layout is there of edittext view
                                if (relative_layout_name.equalsIgnoreCase("RelativeLayout")) {
                                    RelativeLayout relativeLayout = (RelativeLayout) view1;
                                    String tag = relativeLayout.getTag(R.id.name).toString();
                                    if (!allViewsHashMap.isEmpty() && allViewsHashMap.containsKey(tag)) {
                                        List<View> ListViewsOfComponent = allViewsHashMap.get(tag);
                                        if (ListViewsOfComponent != null && !ListViewsOfComponent.isEmpty()) {
                                            for (View view : ListViewsOfComponent) {
                                                String component_name = Utils.getClassName(view.getClass());
                                                //chk if textInputLayout of file type
                                                if (component_name.equalsIgnoreCase("TextInputLayout")) {
                                                    TextInputLayout textInputLayout = (TextInputLayout) view;
                                                    if (textInputLayout.getEditText() != null) {
                                                        String tag_view_of_type = textInputLayout.getEditText().getTag(R.id.view_type).toString();
                                                        if (tag_view_of_type.equals("file")) {
                                                            encodeImageToBase64String(textInputLayout.getEditText(),selected_file_path,false,storageActions.getFileSize(selected_file_path));
                                                            // Cleared after each field so the next encode sets
                                                            // it afresh.
                                                            filename = "";
                                                        }
                                                    }
                                                } else if (component_name.equalsIgnoreCase("LinearLayout")) {
                                                    String viewType = ((LinearLayout) view).getTag(R.id.view_type).toString();
                                                    if (viewType.equals("file")) {
                                                        encodeImageToBase64String(null,selected_file_path,false,storageActions.getFileSize(selected_file_path));
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            // Runs even after an earlier failure inside the loop, so an empty path always shows
            // the error.
            if (selected_file_path == null || selected_file_path.equals("")) {
                ToastMsgCustom.ShowErrorMsg(getActivity(), "Cannot upload file to server");
            }

        // Refreshes the list even when nothing new was attached.
        try {
            if (ArrayMapNoteAttachment.size() > 0) {

                mAdapter = new AttachmentListAdapter(getActivity(), ArrayMapNoteAttachment, parent_id, lvAttach);
                lvAttach.setAdapter(mAdapter);
                lvAttach.setVisibility(View.VISIBLE);
                Utils.setListViewHeightBasedOnChildren(lvAttach);
                mAdapter.notifyDataSetChanged();

            }

            if (map_fileLimitation != null && map_fileLimitation.size() > 0) {
                showError(map_fileLimitation);
            }

        } catch (Exception e) {
            AlertDialogCustom.dismissDialog(getActivity());
            e.printStackTrace();
        }
    }
    /**
     * Same flow as attachCameraImage, using the mCurrentPhotoPath already set. The list is
     * refreshed only inside the LinearLayout branch, and its visibility is not changed here.
     */
    private void attachSignatureAudioFile() {


        try {

            if (mCurrentPhotoPath != null && !mCurrentPhotoPath.equals("")) {
                Uri imageUril = Uri.parse(mCurrentPhotoPath);
                selected_file_path = imageUril.getPath();

                File file=new File(selected_file_path);
                NoteAttachment instance_compress = NoteAttachment.getInstance(getActivity());
                instance_compress.compressImageOrSignature(selected_file_path, file.getName());

                for (View view1 : ExpandableViews) {
                    String relative_layout_name = Utils.getClassName(view1.getClass());
                    //if relative layout is there
                    if (relative_layout_name.equalsIgnoreCase("RelativeLayout")) {
                        RelativeLayout relativeLayout = (RelativeLayout) view1;
                        String tag = relativeLayout.getTag(R.id.name).toString();
                        if (!allViewsHashMap.isEmpty() && allViewsHashMap.containsKey(tag)) {
                            List<View> ListViewsOfComponent = allViewsHashMap.get(tag);
                            if (ListViewsOfComponent != null && !ListViewsOfComponent.isEmpty()) {
                                for (View view : ListViewsOfComponent) {
                                    String component_name = Utils.getClassName(view.getClass());
                                    //chk if textInputLayout of file type
                                    if (component_name.equalsIgnoreCase("TextInputLayout")) {
                                        TextInputLayout textInputLayout = (TextInputLayout) view;
                                        if (textInputLayout.getEditText() != null) {
                                            String tag_view_of_type = textInputLayout.getEditText().getTag(R.id.view_type).toString();
                                            if (tag_view_of_type.equals("file")) {
                                                encodeImageToBase64String(textInputLayout.getEditText(), selected_file_path, false,storageActions.getFileSize(selected_file_path));
                                                filename = "";
                                            }
                                        }
                                    } else if (component_name.equalsIgnoreCase("LinearLayout")) {
                                        String viewType = ((LinearLayout) view).getTag(R.id.view_type).toString();
                                        if (viewType.equals("file")) {
                                            encodeImageToBase64String(null, selected_file_path, false,storageActions.getFileSize(selected_file_path));
                                            filename = "";

                                            if (ArrayMapNoteAttachment.size() > 0) {

                                                mAdapter = new AttachmentListAdapter(getActivity(), ArrayMapNoteAttachment, parent_id, lvAttach);
                                                lvAttach.setAdapter(mAdapter);
                                                EmailComposeActivity.setListViewHeightBasedOnChildren(lvAttach);
                                                mAdapter.notifyDataSetChanged();

                                            }

                                            if (map_fileLimitation != null && map_fileLimitation.size() > 0) {
                                                showError(map_fileLimitation);
                                            }

                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (selected_file_path == null || selected_file_path.equals("")) {
            ToastMsgCustom.ShowErrorMsg(getActivity(), "Cannot upload file to server");
        }

    }
    /**
     * Loads the whole file at filename_str, encodes it as base64 and adds it to
     * ArrayMapNoteAttachment if it fits the size budget. Otherwise it records it in
     * map_fileLimitation.
     */
    private void encodeFileToBase64String(EditText editText,String filename_str , boolean fromWhere,Double file_size) throws IOException {
        File file=new File(filename_str);
        byte[] docData = NoteAttachment.loadFile(file);
        byte[] base64 = Base64.encodeBase64(docData);
        String base64DocImage = new String(base64);
        upload_file = base64DocImage;
        filename= file.getName();
        // An empty name or empty base64 result adds nothing to the list and nothing to
        // map_fileLimitation, so the caller gets no feedback for that case.
        if (!filename.equals("") && !base64DocImage.equals("")) {
            // The budget left is 25000 minus the size of everything already in
            // ArrayMapNoteAttachment. It must be strictly greater than file_size. For example,
            // with a total of 24000 and a file of 1200, the budget is 1000, so the file is
            // rejected and recorded as Math.round(1200/1024.0) = 1.
            double checkForTotalFileSizeNotExceedM_MAX = Constant.FILE_SIZE_LIMITS -Utils.getSizeAttachedFile(ArrayMapNoteAttachment);

            if (checkForTotalFileSizeNotExceedM_MAX > file_size && (file_size < Constant.FILE_SIZE_LIMITS)) {
                // A null editText means the file is only added to the list, not shown in a form
                // field.
                if (editText != null) {
                    editText.setText(FromHtml.getText(filename));
                    editText.setTag(R.id.attachment, upload_file);
                }
                HashMap<String, String> FileAttachMap = new HashMap<>();
                FileAttachMap.put("base64_string", base64DocImage);
                FileAttachMap.put("filename", filename);
                FileAttachMap.put("from", "NoteCreate");
                FileAttachMap.put("fileSize", String.valueOf(file_size));
                FileAttachMap.put("fileId", "");
                FileAttachMap.put("path", filename_str);

                boolean alreadyExist = false;

                // Entries are unique by "path". The loop does not stop at the first match, so each
                // match shows the message again.
                for (int i = 0; i < ArrayMapNoteAttachment.size(); i++) {

                    HashMap<String, String> currentAttachment = ArrayMapNoteAttachment.get(i);
                    if (currentAttachment.get("path") != null && currentAttachment.get("path").equals(filename_str)) {

                        ToastMsgCustom.ShowInfoMsg(getActivity(), getString(R.string.file_aready_attached));
                        alreadyExist = true;
                    }
                }
                if (!alreadyExist)
                    ArrayMapNoteAttachment.add(FileAttachMap);

            }
            else{
                // Rejected files are keyed by name, so a later rejected file with the same name
                // replaces the earlier entry.
                map_fileLimitation.put(filename, (double)Math.round(file_size/1024.0));
            }

        }
    }

    /**
     * Reads the file from the app storage folder by the last path segment of filename_str only,
     * not from filename_str itself. The caller must already have placed a file of that name there.
     * The stored "path" and the duplicate check still use filename_str as given.
     */
    private void encodeImageToBase64String(EditText editText,String filename_str , boolean fromWhere,Double file_size) throws IOException {
        String fileName = filename_str.substring(filename_str.lastIndexOf('/') + 1);
        File file = new File(getActivity().getExternalFilesDir(storageActions.getStorageFolders(getActivity(),"Sangam Mobile CRM")+"/"+storageActions.getStorageFolders(getActivity()," Files")), fileName);
        byte[] docData = NoteAttachment.loadFile(file);
        byte[] base64 = Base64.encodeBase64(docData);
        String base64DocImage = new String(base64);
        upload_file = base64DocImage;
        filename= file.getName();
        if (!filename.equals("") && !base64DocImage.equals("")) {
            // Same budget rule as the file encoder: 25000 minus the current total must be strictly
            // greater than file_size, and file_size must also be below 25000.
            double checkForTotalFileSizeNotExceedM_MAX = Constant.FILE_SIZE_LIMITS -Utils.getSizeAttachedFile(ArrayMapNoteAttachment);

            if (checkForTotalFileSizeNotExceedM_MAX > file_size && (file_size < Constant.FILE_SIZE_LIMITS)) {
                if (editText != null) {
                    editText.setText(FromHtml.getText(filename));
                    editText.setTag(R.id.attachment, upload_file);
                }
                HashMap<String, String> FileAttachMap = new HashMap<>();
                FileAttachMap.put("base64_string", base64DocImage);
                FileAttachMap.put("filename", filename);
                FileAttachMap.put("from", "NoteCreate");
                FileAttachMap.put("fileSize", String.valueOf(file_size));
                FileAttachMap.put("fileId", "");
                FileAttachMap.put("path", filename_str);

                boolean alreadyExist = false;

                for (int i = 0; i < ArrayMapNoteAttachment.size(); i++) {

                    HashMap<String, String> currentAttachment = ArrayMapNoteAttachment.get(i);
                    if (currentAttachment.get("path") != null && currentAttachment.get("path").equals(filename_str)) {

                        ToastMsgCustom.ShowInfoMsg(getActivity(), getString(R.string.file_aready_attached));
                        alreadyExist = true;
                    }
                }
                if (!alreadyExist)
                    ArrayMapNoteAttachment.add(FileAttachMap);

            }
            else{
                map_fileLimitation.put(filename, (double)Math.round(file_size/1024.0));
            }

        }
    }

    /**
     * Keeps the callback, then sends the quotation data together with the current IsValid flag.
     */
    public void GetDataFromFragments(Activity activity,sendDataBackBasic dataBack) {
        this.basicInterface = dataBack;

        // Get quotation data
        basicInterface.sendDataBack(GetQuotationData(activity),IsValid);
    }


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
        File_Attachment_validation = false;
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
                                        android.util.Base64.encodeToString(mRichEditorvalue.getBytes(StandardCharsets.UTF_8), android.util.Base64.DEFAULT);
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
        // check returned true, no required file field is left without an attachment, no phone,
        // e-mail or address row is invalid or a duplicate, and no required-field check added
        // false to isValidation.
        IsValid = false;
        if (formValidation.validate() && !RichEmptyFlag && !CommentEmptyFlag && !File_Attachment_validation
                && !booleansInvalid.contains(true) && !booleansDuplicate.contains(true)) {
            IsValid = !(isValidation.size() > 0 && isValidation.contains(false));
        }

        // Field order follows the view order, because the map is insertion-ordered.
        return QuotationBasicDetails;
    }


    // Adds false (and focuses the view) when a required field has no value, otherwise true
    private void CheckFieldIsRequiredOrNot(String field, String value, ArrayList<Boolean> validList, View view) {
        // A field counts as required only when the stored value is exactly "1". Each call appends
        // one entry to validList, and when several required fields are empty, the last one checked
        // keeps focus.
        boolean isRequired = db.getQueryResult("Quotationedit", "required", field).equals("1");
        if (isRequired) {
            if (value != null && !value.isEmpty()) {
                validList.add(true);
            } else {
                validList.add(false);
                view.requestFocus();
            }
        } else {
            validList.add(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_basic_details, container, false);
        layoutMain = rootView.findViewById(R.id.layoutMain);

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so this is 5 px on each side.
        params.setMargins(5, 5, 5, 5);

        setFormValidationStyle();

        // storageActions is set only while the fragment is attached; otherwise it stays null.
        if (getActivity() != null) {
            storageActions = new AndroidDataStorage().getInstance(getActivity());
        }

        myPreference = MySharedPreference.getInstance(getActivity());
        db = DBDynamicForm.getInstance(getActivity());
        dbHandler = DBHandler.getInstance(getActivity());
        getEntry = GetEntry.getInstance(getActivity());
        askPermission = AskPermission.getInstance();
        confirmList = new ArrayList<>();
        lostList = new ArrayList<>();
        lostReasonList = new ArrayList<>();
        // addressMapdata is static, so creating the view again resets the map that every instance
        // shares.
        addressMapdata = new LinkedHashMap<>();

        // For any other Type, the parent_* fields stay null. The later parent_module checks test
        // for null before use.
        switch (Type) {
            case "EDIT_RECORD":
                // A missing extra becomes "" instead of null. create_duplicate defaults to false.
                parent_id = intent.hasExtra("record_id") ? intent.getStringExtra("record_id") : "";
                parent_module = intent.hasExtra("module_name") ? intent.getStringExtra("module_name") : "";
                create_duplicate = intent.getBooleanExtra("create_duplicate", false);
                break;
            case "RELATE_RECORD":
                parent_module = intent.hasExtra("parent_module") ? intent.getStringExtra("parent_module") : "";
                parent_id = intent.hasExtra("parent_id") ? intent.getStringExtra("parent_id") : "";
                parent_name = intent.hasExtra("parent_name") ? intent.getStringExtra("parent_name") : "";
                parent_related_field = intent.hasExtra("parent_related_field") ? intent.getStringExtra("parent_related_field") : "";
                // In relate mode, the parent record is requested before the form fields exist,
                // with an empty field name and an empty layout map.
                getRecordDetails(parent_module, "", true, new ArrayList<>());
                break;
        }

        confirmList.add("purchase_order_date");
        confirmList.add("purchase_order_no");

        lostList.add("lost_reason");

        lostReasonList.add("lost_remark");

        assigned_user_id = myPreference.getData("LOGIN_USER_ID");
        assigned_user_name = myPreference.getData("LOGIN_FNAME") + " " + myPreference.getData("LOGIN_LNAME");

        String login_url = myPreference.getData("LOGIN_URL"); // get login url
        String user_is_admin = myPreference.getData("IS_USER_ADMIN"); // get logged-in user is admin

        // Replaces the process-wide VM policy with one that has no checks, which affects the whole
        // app, not only this fragment.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Must run before the tab loop, since the fields built there and the required lookups in
        // CheckFieldIsRequiredOrNot all use the "Quotationedit" table.
        db.createTable("Quotationedit");

        try {
            for (int i = 0; i < tabpanels.length(); i++) {
                JSONObject jsonObject = (JSONObject) tabpanels.get(i);
                String display_label = jsonObject.has("label") ? jsonObject.getString("label") : "";

                createExpandableCard(display_label, getActivity().getResources().getDrawable(R.drawable.ic_receipt_solid));

                JSONArray jsonArray = jsonObject.has("fields") ? jsonObject.getJSONArray("fields") : new JSONArray();

                // Each panel scans every card and builds its fields only into cards whose tag, cut
                // at "_RelMain", equals the panel label. For example, "Billing_RelMain" matches
                // label "Billing". If two panels share a label, both fill the same card.
                for (View view : ExpandableViews) {
                    if (Utils.getClassName(view.getClass()).equalsIgnoreCase("RelativeLayout")) {
                        RelativeLayout relativeLayout = (RelativeLayout) view;
                        String tag = relativeLayout.getTag(R.id.name).toString();

                        List<View> allViews = new ArrayList<>();

                        // This depends on the card's view tree: RelativeLayout > CardView >
                        // LinearLayout > child 1 > linear_expanded_view. Changing the card layout
                        // breaks this cast chain.
                        LinearLayout layoutInner = (LinearLayout) ((LinearLayout) ((CardView) relativeLayout.getChildAt(0)).getChildAt(0))
                                .getChildAt(1).findViewById(R.id.linear_expanded_view);

                        String[] split_name = tag.split("_RelMain");
                        if (split_name[0] != null) {
                            String tag_id = split_name[0];
                            tag_id = (tag_id != null ? tag_id : "").trim();
                            if (tag_id.equals(display_label.trim())) {
                                createInnerView(jsonArray, layoutInner, allViews, tag);
                            }
                        }
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HideCardView();

        // set record details
        QuotationMainActivity.GetDataOfRecordOnEdit(layoutMap -> {
            // Record values are applied only when the callback delivers a non-empty map.
            if (layoutMap != null && layoutMap.size() > 0) {
                setRecordDetails(layoutMap, "", false, new ArrayList<>(), "Quotation");
            }
        });


        //get record details while select relate module and calling on field relate methods
        LineItemsFragment.GetDealDataOnRelate((layoutMap, moduleName) ->
                getRecordDetails(moduleName, moduleName.toLowerCase() + "_id", true, layoutMap));

        // validate config
        ValidateConfig();

        return rootView;
    }

    private void createInnerView(JSONArray jsonArray, LinearLayout layout, List<View> views, String tag) {
        for (int j = 0; j < jsonArray.length(); j++) {
            try {
                String field = jsonArray.get(j).toString();
                // A JSON error skips only that one field; the rest of the panel is still built.
                if (field != null) {
                    CreateInnerLayout(layout, field, views);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The list is stored under the card tag and replaces any list already held for that tag.
        allViewsHashMap.put(tag, views);
    }

    private void CreateInnerLayout(LinearLayout linearLayout, String field, List<View> allViews) {
        HashMap<String, Object> layout_data = db.getLayoutFieldType("Quotation", field, "name");

        // Get the field's layout attributes
        String table_name = layout_data.containsKey("table_name") ? layout_data.get("table_name").toString() : "";
        String name = layout_data.containsKey("name") ? layout_data.get("name").toString() : "";
        String type = layout_data.containsKey("type") ? layout_data.get("type").toString() : "";
        String label = layout_data.containsKey("display_label") ? layout_data.get("display_label").toString() : "";
        String required = layout_data.containsKey("required") ? layout_data.get("required").toString() : "";
        String module = layout_data.containsKey("module") ? layout_data.get("module").toString() : "";
        String options = layout_data.containsKey("options") ? layout_data.get("options").toString() : "";
        String readonly = layout_data.containsKey("readonly") ? layout_data.get("readonly").toString() : "";
        String function = layout_data.containsKey("function") ? layout_data.get("function").toString() : "";
        String value = layout_data.containsKey("value") ? layout_data.get("value").toString() : "";
        String back_date = layout_data.containsKey("back_date") ? layout_data.get("back_date").toString() : "";
        String max_date = layout_data.containsKey("max_date") ? layout_data.get("max_date").toString() : "";
        String max_date_range = layout_data.containsKey("max_date_range") ? layout_data.get("max_date_range").toString() : "";
        String maxlength = layout_data.containsKey("maxlength") ? layout_data.get("maxlength").toString() : "";
        String relate = layout_data.containsKey("relate") ? layout_data.get("relate").toString() : "";
        String mapping = layout_data.containsKey("mapping") ? layout_data.get("mapping").toString() : "";
        String mapping_fields = layout_data.containsKey("mapping_fields") ? layout_data.get("mapping_fields").toString() : "";
        String mapping_relationship = layout_data.containsKey("mapping_relationship") ? layout_data.get("mapping_relationship").toString() : "";
        String apply_initial_filter = layout_data.containsKey("apply_initial_filter") ? layout_data.get("apply_initial_filter").toString() : "";
        String select_parent_field = layout_data.containsKey("select_parent_field") ? layout_data.get("select_parent_field").toString() : "";
        String access = layout_data.containsKey("access") ? layout_data.get("access").toString() : "";

        // quotation_no is not shown on the form
        if (name.equals("quotation_no")) {
            return;
        }

        HashMap<String, String> getHashmap;

        // These names get fixed mapping and initial-filter settings that replace whatever the
        // stored layout says. For example, billing_contact is always filtered by account_id, and
        // shipping_contact by shipping_account.
        switch (name) {
            case "account_id":
            case "shipping_account":
                mapping = "1";
                mapping_fields = "account_id";
                mapping_relationship = "contact_id";
                break;
            case "billing_address":
            case "shipping_address":
                mapping = "1";
                mapping_fields = "address";
                mapping_relationship = "account_id";
                break;
            case "billing_contact":
                apply_initial_filter = "1";
                select_parent_field = "account_id";
                break;
            case "shipping_contact":
                apply_initial_filter = "1";
                select_parent_field = "shipping_account";
                break;
        }

        // field name with label
        if (name.equals(field)) {
            db.insertCreateLayout(type, name, label, required, module, "", "");

            if (apply_initial_filter.equals("1")) {
                getHashmap = new HashMap<>();
                getHashmap.put("name", name);
                getHashmap.put("select_parent_field", select_parent_field);
                getHashmap.put("id", "");
                // initial_filter_array is static, so this entry is shared by every instance of the
                // fragment and stays after this view is gone.
                initial_filter_array.add(getHashmap);
            }

            if (mapping.equals("1")) {
                // This is keyed by mapping_fields, so a later field with the same key replaces an
                // earlier one. account_id and shipping_account both write "account_id" ->
                // "contact_id".
                map_mapping_field.put(mapping_fields, mapping_relationship);
            } else {
                // Fields without mapping pass empty mapping strings to the view builders, not the
                // stored layout values.
                mapping_fields = "";
                mapping_relationship = "";
            }

            // Holds true when the layout's readonly flag is anything but "1", so it is true for
            // editable fields; every builder below receives it under this name.
            boolean isReadOnly = !readonly.equals("1");

            if (Type.equals("EDIT_RECORD")) {
                // When editing, the layout's default value is dropped, so a new field starts empty
                // instead of showing the default.
                value = "";
            }

            if ("relate".equals(type) && "team_id".equals(name)) {
                // The rename sends a relate team_id field into the team branch of the "relate"
                // case, which checks for "team_set_id".
                name = "team_set_id";
            }

            ArrayList<String> list;
            HashMap<String, String> listMap;

            if (type.equals("flex-relate")) {
                // flex-relate fields always use the flex_relate_dom list, whatever options the
                // layout stores.
                options = "flex_relate_dom";
                listMap = db.getDomListValueKey(options);
                list = new ArrayList<>(listMap.keySet());
            } else {
                switch (name) {
                    case "terms_and_conditions":
                        listMap = dbHandler.getGeneralTermsList();
                        list = new ArrayList<>(listMap.keySet());
                        break;
                    case "bank_details":
                        listMap = dbHandler.getBankDetailsList();
                        list = new ArrayList<>(listMap.keySet());
                        break;
                    case "payment_terms":
                        listMap = dbHandler.getPaymentTermsList();
                        list = new ArrayList<>(listMap.keySet());
                        break;
                    default:
                        listMap = GetSpinnerData(type, options, function);
                        list = new ArrayList<>(listMap.keySet());
                        break;
                }
            }

            switch (type) {
                case "text":
                case "textarea":
                case "decimal":
                case "number":
                case "url":
                case "password":
                case "email":
                case "phone":
                case "currency":
                case "whatsapp-number":
                case "address":
                    createTextInputLayout(name, label, type, isReadOnly, access, value, maxlength, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                case "flex-relate":
                    if (Type.equals("RELATE_RECORD")) {
                        if (parent_module != null && !parent_module.equals("")) {
                            module = parent_module;
                            ChangeInitialFilter(initial_filter_array, parent_id, name);
                        }
                    }
                    createTextView(name + "_label", access, label, "", mapping_fields, mapping_relationship, linearLayout, allViews);
                    createFlexRelateTextInputLayout(name, "", label, "", type, module, options, isReadOnly, access, value, relate, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                case "multi-email":
                case "multi-phone":
                case "multi-address":
                    // This is always true here, and the record mode passed below is always
                    // "CREATE_RECORD", whatever Type is.
                    boolean is_datafilled = true;

                    switch (type) {
                        case "multi-email":
                            // Each multi-email field replaces this container, so if there are two
                            // such fields, only the last one's container is kept in the field.
                            linearMultifieldLayoutEmail = new LinearLayout(getActivity());
                            linearMultifieldLayoutEmail.setOrientation(LinearLayout.VERTICAL);
                            createTextView(name + "_label", access, label, "", mapping_fields, mapping_relationship, linearLayout, allViews);
                            createMultipleEdittextField(name, type, isReadOnly, is_datafilled, linearMultifieldLayoutEmail, ArrayhashMapEmail, new HashMap<>(), value, "", new HashMap<>(), "", "", "CREATE_RECORD", new HashMap<>(), linearLayout, allViews);
                            break;
                        case "multi-phone":
                            linearMultifieldLayoutPhone = new LinearLayout(getActivity());
                            linearMultifieldLayoutPhone.setOrientation(LinearLayout.VERTICAL);

                            createTextView(name + "_label", access, label, "", mapping_fields, mapping_relationship, linearLayout, allViews);
                            createMultipleEdittextField(name, type, isReadOnly, is_datafilled, linearMultifieldLayoutPhone, ArrayhashMapPhone, new HashMap<>(), value, "", new HashMap<>(), "", "", "CREATE_RECORD", new HashMap<>(), linearLayout, allViews);
                            break;
                        case "multi-address":
                            linearMultifieldLayoutAddress = new LinearLayout(getActivity());
                            linearMultifieldLayoutAddress.setOrientation(LinearLayout.VERTICAL);

                            createTextView(name + "_label", access, label, "", mapping_fields, mapping_relationship, linearLayout, allViews);
                            createMultipleEdittextField(name, type, isReadOnly, is_datafilled, linearMultifieldLayoutAddress, ArrayhashMapAddress, new HashMap<>(), value, "", new HashMap<>(), "", "", "CREATE_RECORD", new HashMap<>(), linearLayout, allViews);
                            break;
                    }
                    break;
                case "file":
                case "custom-file":
                    createButtonWithListView(name, access, label, type, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                case "select":
                    // The two address selects are shown as address inputs, not spinners, and are
                    // not added to spinnerHashmap. Only billing gets the "Copy To Shipping"
                    // checkbox, named billing_address_checkbox.
                    if (name.equals("billing_address") || name.equals("shipping_address")) {
                        createAddressInputLayout(name, label, type, isReadOnly, access, value, maxlength, mapping_fields, mapping_relationship, linearLayout, allViews);

                        if (name.equals("billing_address")) {
                            createCheckBox(name + "_checkbox", "Copy To Shipping", isReadOnly, access, type, value, mapping_fields, mapping_relationship, linearLayout, allViews);
                        }
                    } else {
                        createTextView(name + "_label", access, label, "", mapping_fields, mapping_relationship, linearLayout, allViews);
                        CreateSearchableSpinner(label, name, list, isReadOnly, access, value, options, mapping_fields, mapping_relationship, linearLayout, allViews);
                        // spinnerHashmap is static and keyed by field name; a later field with the
                        // same name replaces the stored list.
                        spinnerHashmap.put(name, listMap);
                    }
                    break;
                case "radio":
                    createTextView(name + "_label", access, label, "", mapping_fields, mapping_relationship, linearLayout, allViews);
                    createRadioGroup(name, list, isReadOnly, access, value, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                case "checkbox":
                    createCheckBox(name, label, isReadOnly, access, type, value, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                case "date":
                    createTextView(name + "_label", access, label, "", mapping_fields, mapping_relationship, linearLayout, allViews);
                    createDatePicker(name, type, isReadOnly, access, value, back_date, max_date, max_date_range, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                case "time":
                    createTextView(name + "_label", access, label, "", mapping_fields, mapping_relationship, linearLayout, allViews);
                    createTimePicker(name, type, isReadOnly, access, value, back_date, max_date, max_date_range, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                case "datetime":
                    createTextView(name + "_label", access, label, "", mapping_fields, mapping_relationship, linearLayout, allViews);
                    createDateTimePicker(name, type, isReadOnly, access, value, back_date, max_date, max_date_range, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                case "relate":
                    String str_get_name = "", str_get_id = "";
                    // The assigned user defaults to the logged-in user's id and "first last" name.
                    if (name.equals("assigned_user_id")) {
                        str_get_id = assigned_user_id;
                        str_get_name = assigned_user_name;
                    }

                    if (Type.equals("RELATE_RECORD")) {
                        if (parent_module != null && !parent_module.equals("")) {
                            // The parent record is prefilled only when its module matches this
                            // field's module and this field is the one the caller named as the
                            // related field.
                            if (parent_module.equals(module) && name.equals(parent_related_field)) {
                                str_get_id = parent_id;
                                str_get_name = parent_name;
                                module = parent_module;

                                ChangeInitialFilter(initial_filter_array, parent_id, name);
                            }
                        }
                    }

                    if (name.equals("team_set_id")) {
                        linearTeamLayout.setOrientation(LinearLayout.VERTICAL);
                        createTextView(name + "_label", access, label, "", mapping_fields, mapping_relationship, linearLayout, allViews);
                        // The team field id carries the counter, so teamCount 0 gives
                        // "team_set_id0". The field defaults to the user's stored default team.
                        createTeamField("team_set_id" + teamCount, "", myPreference.getData("USER_DEFAULT_TEAM"), label, type, module, "", isReadOnly, access, true, teamCount, value, relate, mapping_fields, mapping_relationship, linearLayout, allViews);
                    } else {
                        createRelateTextInputLayout(name, table_name, str_get_id, label, str_get_name, type, module, "", isReadOnly, access, value, relate, mapping_fields, mapping_relationship, linearLayout, allViews);
                    }
                    break;
                case "text-relationship":
                    String str_relName = "", str_relID = "";
                    if (Type.equals("RELATE_RECORD")) {
                        if (parent_module != null && !parent_module.equals("")) {
                            // Unlike the relate case, this checks only the module and not the
                            // field name, so every text-relationship field for the parent's module
                            // is prefilled with the parent.
                            if (parent_module.equals(module)) {
                                module = parent_module;
                                ChangeInitialFilter(initial_filter_array, parent_id, name);

                                str_relID = parent_id;
                                str_relName = parent_name;
                            }
                        }
                    }

                    createTextRelationshipLayout(name, label, type, isReadOnly, access, module, table_name, str_relID, str_relName, parent_module, value, relate, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                case "rich-text":
                    createRichTextView(name + "_label", access, label, "", mapping_fields, mapping_relationship, linearLayout, allViews);
                    createRichText(name, type, isReadOnly, access, label, value, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                case "label":
                    // A label field shows its value as plain text and has no input.
                    createTextView(name, access, label, value, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                case "multi-select":
                    createMultiSelect(name, list, label, options, isReadOnly, access, value, function, mapping_fields, mapping_relationship, linearLayout, allViews, required);
                    break;
                case "comment":
                    createCommentView(name, access, label, type, value, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                // Any type not listed above falls back to a plain text input.
                default:
                    createTextInputLayout(name, label, type, isReadOnly, access, value, maxlength, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
            }

        }
    }

    /**
     * Builds quotation form sections as expandable cards and fills them with field rows whose metadata
     * is kept in view tags.
     */
    

   
    /**
     * Builds a two-part picker row: a module chooser on the left and a record chooser on the
     * right. The same tags are set on the wrapper and on both inner views, so the field's metadata
     * can be read from any of them. field_value, field_module and dom_name must not be null,
     * because the click listeners call toString() on these tags.
     */
    private void createFlexRelateTextInputLayout(String field_name, String field_value, String field_label, String field_display_value, String view_type, String field_module, String dom_name, boolean enable, String field_access, String table_name, String field_type, String mapping, String mapping_relationship, LinearLayout linear_main, List<View> list) {

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
         // This local params shadows the field of the same name. The wrapper is added with
         // this.params further down.
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
        linearLayout.setWeightSum(2);
        linearLayout.setLayoutParams(params);
        linearLayout.setTag(R.id.name,field_name);
        linearLayout.setTag(R.id.view_type,view_type);
        linearLayout.setTag(R.id.fieldAccess,field_access);
        linearLayout.setTag(R.id.mapping,mapping);
        linearLayout.setTag(R.id.mapping_relationship,mapping_relationship);

        TextView module_selectText = new TextView(getActivity());
        module_selectText.setId(View.generateViewId());
        module_selectText.setTag(R.id.view_type,view_type);
        module_selectText.setTag(R.id.name,field_name);
        module_selectText.setTag(R.id.table_name,"");
        module_selectText.setTag(R.id.record_id,field_value);
        module_selectText.setTag(R.id.relate_module,field_module);
        module_selectText.setTag(R.id.relate, field_type);
         module_selectText.setTag(R.id.dom_name,dom_name);
        module_selectText.setTag(R.id.display_label,field_label);
        module_selectText.setTag(R.id.fieldAccess,field_access);
        module_selectText.setTag(R.id.mapping,mapping);
        module_selectText.setHint("Select Module");
         module_selectText.setTag(R.id.mapping_relationship,mapping_relationship);
        module_selectText.setFocusable(false);
         module_selectText.setClickable(true);
        module_selectText.setEnabled(enable);
        module_selectText.setMaxLines(1);
        module_selectText.setSingleLine(true);
        module_selectText.setEllipsize(TextUtils.TruncateAt.END);
        module_selectText.setPadding(0, 8, 0, 8);
        // Keeps the theme colour's RGB and replaces its alpha with 50 of 255, about 20% opacity.
        // For example, 0xFF3F51B5 becomes 0x323F51B5.
        int ColorApply = getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"));
        int ColorAlpha = Color.argb(50, Color.red(ColorApply), Color.green(ColorApply), Color.blue(ColorApply));
        module_selectText.setBackground(Utils.setDrawableColor(getActivity(),R.drawable.simple_border_primary_light,ColorAlpha));
        module_selectText.setTextSize(14);
        module_selectText.setGravity(Gravity.CENTER_HORIZONTAL);
         // AppBarLayout.LayoutParams extends LinearLayout.LayoutParams, so weight 1 applies here.
         // With weightSum 2, each of the two children gets half of the row.
         module_selectText.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        EditText editText = new EditText(getActivity());
        editText.setId(View.generateViewId());
        editText.setTag(R.id.view_type,view_type);
        editText.setTag(R.id.name,field_name);
        editText.setTag(R.id.table_name,"");
        editText.setTag(R.id.record_id,field_value);
       editText.setTag(R.id.relate_module,field_module);
        editText.setTag(R.id.relate, field_type);
        editText.setHint("Select Record");
        editText.setTag(R.id.dom_name, dom_name);
        editText.setTag(R.id.display_label,field_label);
        editText.setTag(R.id.fieldAccess,field_access);
        editText.setTag(R.id.mapping,mapping);
        editText.setTag(R.id.mapping_relationship,mapping_relationship);
        // Not focusable, so a tap opens a picker instead of the keyboard. Clickable, so the
        // listener fires on the first tap.
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setSingleLine(true);
        editText.setEnabled(enable);
        editText.setMaxLines(1);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setTextSize(16);
        editText.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        IconicsDrawable iconicsDrawable = new IconicsDrawable(getActivity());
        Drawable drawable = iconicsDrawable.icon(FontAwesome.Icon.faw_angle_right).colorRes(R.color.cardview_separator).sizeDp(10);
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        editText.setCompoundDrawablePadding(4);

        TextInputLayout textInputLayout = new TextInputLayout(getActivity());
        textInputLayout.setTag(R.id.name,field_name);
        textInputLayout.setTag(R.id.view_type,view_type);
         textInputLayout.setTag(R.id.relate_module,field_module);
        textInputLayout.setTag(R.id.table_name,"");
        textInputLayout.setTag(R.id.record_id,field_value);
        textInputLayout.setTag(R.id.relate, field_type);
        textInputLayout.setTag(R.id.display_label,field_label);
        textInputLayout.setTag(R.id.fieldAccess,field_access);
        textInputLayout.setTag(R.id.mapping,mapping);
        textInputLayout.setTag(R.id.mapping_relationship,mapping_relationship);
        textInputLayout.setId(View.generateViewId());

        // The value only comes from the picker, so the long-press text menu is turned off.
        editText.setLongClickable(false);

        linearLayout.addView(module_selectText);
        linearLayout.addView(editText);
        textInputLayout.addView(linearLayout);
        
        textInputLayout.setEnabled(enable);

        list.add(textInputLayout);

        linear_main.addView(textInputLayout, this.params);

        // A stored display value overrides enable on the wrapper and shows the existing selection.
        if (field_display_value != null && !field_display_value.equals("")) {
            editText.setText(FromHtml.getText(field_display_value));
            textInputLayout.setEnabled(false);
            Utils.SetValue_Flex_Field(textInputLayout, field_display_value, field_module, field_value);
        }

        // Pick the module of the flex relate field
        module_selectText.setOnClickListener(v -> {
            String FIELD_NAME_FLEX = editText.getTag(R.id.name).toString();
            String FIELD_RECORD_ID = editText.getTag(R.id.record_id).toString();
            String FIELD_MODULE_NAME_FLEX = editText.getTag(R.id.relate_module).toString();
            String FIELD_DOM_NAME_FLEX = editText.getTag(R.id.dom_name).toString();
            String FIELD_TEXT = editText.getText().toString();
            Intent i = new Intent(getActivity(), DynamicModuleSelectActivity.class);
            i.putExtra("relate_module", FIELD_MODULE_NAME_FLEX);
            i.putExtra("name", FIELD_NAME_FLEX);
            i.putExtra("record_id", FIELD_RECORD_ID);
            i.putExtra("field_text", FIELD_TEXT);
            i.putExtra("LIST_TYPE", "RELATE_LIST");
            i.putExtra("dom_name", FIELD_DOM_NAME_FLEX);
            // Both listeners use request code 1, so the code alone does not tell which field or
            // which picker answered.
            startActivityForResult(i, 1);

        });

        // With a module chosen, list its records; otherwise pick the module first
        editText.setOnClickListener(v -> {
            // Despite the variable's name, this holds the wrapper's relate_module tag. An empty
            // tag means no module has been picked yet, so the else branch opens the module chooser
            // instead.
            String FIELD_RECORD_ID = textInputLayout.getTag(R.id.relate_module).toString();
            if (!FIELD_RECORD_ID.isEmpty()) {
                ArrayList<String> fields = GetSelectFields(map_mapping_field, field_name);
                // Maps the module's singular name to its module_name before the records list is
                // opened.
                String FIELD_MODULE_NAME_FLEX = db.getModuleName(FIELD_RECORD_ID, "module_singular", "module_name");
                ArrayList<HashMap<String, Object>> relate_items = GetSelectRelateFields(map_mapping_field, fields, "module_name", field_module);
                Intent i = new Intent(getActivity(), RecordsListActivity.class);
                i.putExtra("relate_module", FIELD_MODULE_NAME_FLEX);
                i.putExtra("name", field_name);
                i.putExtra("record_id", field_value);
                i.putExtra("field_text", editText.getText().toString());
                i.putExtra("select_fields", fields);
                i.putExtra("select_relate_fields", relate_items);
                // Initial filters are looked up by field name in the shared static list.
                i.putExtra("Initial_filter_id", GetIDInitialFilter(initial_filter_array, field_name, "id"));
                i.putExtra("Initial_filter_select_parent_field", GetIDInitialFilter(initial_filter_array, field_name, "select_parent_field"));
                i.putExtra("LIST_TYPE", "RELATE_LIST");
                startActivityForResult(i, 1);
            } else {
                Intent i = new Intent(getActivity(), DynamicModuleSelectActivity.class);
                i.putExtra("relate_module", field_module);
                i.putExtra("name", field_name);
                i.putExtra("record_id", field_value);
                i.putExtra("field_text", editText.getText().toString());
                i.putExtra("LIST_TYPE", "RELATE_LIST");
                i.putExtra("dom_name", dom_name);
                startActivityForResult(i, 1);
            }
        });
    }

     /**
      * Only runs with fewer than two tab panels. In that case the single card's header is hidden
      * and its body is forced open, so one section does not look collapsible.
      */
     private void HideCardView(){
        try {
            if(tabpanels.length()<2) {
                for (int i = 0; i < tabpanels.length(); i++) {
                    JSONObject tabpanel = (JSONObject) tabpanels.get(i);
                    String tabpanelid = "";
                    if (tabpanel.has("label")) {
                        tabpanelid = tabpanel.getString("label");
                    }
                    for (View childAt : ExpandableViews) {
                        if (Utils.getClassName(childAt.getClass()).equalsIgnoreCase("RelativeLayout")) {
                            RelativeLayout RlMain = (RelativeLayout) childAt;
                            // Card tags are label + "_RelMain", as set in createExpandableCard.
                            // For example, "Basic_RelMain" splits to "Basic", which is compared
                            // with the panel label.
                            String tag = RlMain.getTag(R.id.name).toString();

                            // These casts depend on the quotation_cards layout: RelativeLayout >
                            // CardView > LinearLayout, with the header at child 0 and the body at
                            // child 1.
                            CardView cardView = (CardView) RlMain.getChildAt(0);
                            LinearLayout linearLayout = (LinearLayout) cardView.getChildAt(0);
                            LinearLayout ExpandedView = (LinearLayout) linearLayout.getChildAt(1).findViewById(R.id.linear_expanded_view);
                            LinearLayout linear_cardview = linearLayout.getChildAt(0).findViewById(R.id.linearCardview);
                            String[] Spilt_tag = tag.split("_RelMain");
                            if (Spilt_tag[0] != null && Spilt_tag[0].trim().equals(tabpanelid.trim())) {
                                linear_cardview.setVisibility(View.GONE);
                                ExpandedView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
     }

    /**
     * A null name becomes "". A panel without a label therefore matches this card in HideCardView.
     */
    private void createExpandableCard(String field_name, Drawable drawable) {
        String Mesage;
        if (field_name == null) {
            Mesage = "";

        } else {
            Mesage = field_name;

        }
        // Incremented before GetFieldID is called, so suffixes start at 1. The first card's header
        // tag is "linearCardView_1".
        GroupCounts++;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {

            // Inflated with no parent, so the layout params on the XML root are dropped. The
            // params passed to addView below apply instead.
            View view = inflater.inflate(R.layout.quotation_cards, null);
            RelativeLayout RlMain = view.findViewById(R.id.relMain);
            RlMain.setTag(R.id.name, Mesage.trim() + "_RelMain");
            LinearLayout linear_cardview = view.findViewById(R.id.linearCardview);
            linear_cardview.setTag(R.id.name, GetFieldID(("linearCardView")));

            LinearLayout linear_expandable = view.findViewById(R.id.linear_expandable);
            linear_expandable.setTag(R.id.name, GetFieldID(("linearExpandable")));
            LinearLayout linear_expanded_view = view.findViewById(R.id.linear_expanded_view);
            linear_expanded_view.setTag(R.id.name, Mesage.trim());

            TextView card_Titlevew = view.findViewById(R.id.card_title);
            card_Titlevew.setTag(R.id.name, "cardTitle");
            card_Titlevew.setText(Mesage.trim());
            IconicsTextView mIt_collapseView = view.findViewById(R.id.arrow_iconic_view);
            mIt_collapseView.setTag(R.id.name, GetFieldID(("iconicsTextView")));

            // The first card, and every card when editing a record, starts expanded. All other
            // cards start collapsed.
            if (GroupCounts == 1 || Type.equals("EDIT_RECORD")) {
                // Expands only if the layout left the body hidden, so the arrow and the visibility
                // stay in step.
                if (linear_expanded_view.getVisibility() == View.GONE) {
                    mIt_collapseView.animate().rotationYBy(0.5f).setDuration(500);
                    mIt_collapseView.setText("{faw-angle-up}");
                    linear_expanded_view.setVisibility(View.VISIBLE);

                }
            } else {
                mIt_collapseView.animate().rotationYBy(0.3f).setDuration(500);
                mIt_collapseView.setText("{faw-angle-down}");
                linear_expanded_view.setVisibility(View.GONE);
            }
            // Tapping the header toggles the body. The arrow glyph is swapped to match the new
            // state.
            linear_cardview.setOnClickListener(v -> {
                if (linear_expanded_view.getVisibility() == View.GONE) {
                    mIt_collapseView.animate().rotationYBy(0.5f).setDuration(500);
                    mIt_collapseView.setText("{faw-angle-up}");

                    linear_expanded_view.setVisibility(View.VISIBLE);
                } else {
                    mIt_collapseView.animate().rotationYBy(0.3f).setDuration(500);
                    mIt_collapseView.setText("{faw-angle-down}");
                    linear_expanded_view.setVisibility(View.GONE);
                }
            });

            ExpandableViews.add(RlMain);
            layoutMain.addView(RlMain, params);
        }
    }

    
     /**
      * Tags are unique per card only because GroupCounts changes between cards.
      */
     private String GetFieldID(String field){
        return field+"_"+GroupCounts;
    }

    /**
     * Exactly one of field_type and Domname must be non-empty. If both are empty or both are set,
     * an empty map is returned. A field_type of "undefined" also gives an empty map. A null
     * argument throws.
     */
    private HashMap<String, String> GetSpinnerData(String table_name, String field_type, String Domname) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (!field_type.isEmpty() && Domname.isEmpty()) {
            if (!field_type.equals("undefined")) {
                hashMap = db.getDomListValueKey(field_type);
            }
        } else if (field_type.isEmpty() && !Domname.isEmpty()) {
            // A DOM name is first converted to an option-list name, then looked up.
            String Opname = Utils.GetFunctionToOptionName(Domname);
            hashMap = db.getDomListValueKey(Opname);
        }
        return hashMap;
    }

   /**
    * Builds a comment field: an input layout plus a comment row, with one of the two shown
    * depending on whether a value already exists.
    */
   private void createCommentView(String field_name, String field_access, String field_label, String view_type, String
            field_value, String mapping, String mapping_relationship, LinearLayout Linearmain, List<View> list) {
     LinearLayout linearCommentView = new LinearLayout(getActivity());
        linearCommentView.setOrientation(LinearLayout.VERTICAL);
        linearCommentView.setTag(R.id.name,field_name);
        linearCommentView.setTag(R.id.view_type,view_type);
        linearCommentView.setTag(R.id.fieldAccess,field_access);
        linearCommentView.setTag(R.id.mapping,mapping);
        linearCommentView.setTag(R.id.mapping_relationship,mapping_relationship);
        linearCommentView.setTag(R.id.display_label,field_label);
        linearCommentView.setPadding(1, 0, 0, 0);

        EditText editText = new EditText(getActivity());
        editText.setTag(R.id.name, field_name);
        editText.setTag(R.id.display_label,field_label);
         editText.setTag(R.id.mapping,mapping);
        editText.setTag(R.id.mapping_relationship,mapping_relationship);
        editText.setTag(R.id.view_type,view_type);
        // Free text with sentence capitalisation and multi-line entry.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setTextSize(16);
        if (field_value != null && !field_value.isEmpty()) {
            editText.setText(field_value);
        }
         TextInputLayout text = new TextInputLayout(getActivity());
        text.setTag(R.id.name, field_name);
        text.setTag(R.id.view_type, view_type);
        text.setTag(R.id.mapping,mapping);
        text.setTag(R.id.mapping_relationship,mapping_relationship);
        text.setId(View.generateViewId());
        text.addView(editText);
         SetColorOnEdittextPlat(editText);
        // Required fields are read from the Quotationedit table. Only the exact value "1" adds the
        // " *" marker.
        String requiredField = db.getQueryResult("Quotationedit", "required", field_name);
        if (requiredField .equals("1")) {
            text.setHint(field_label+" *");
        } else {
            text.setHint(field_label);
        }
        TextView textViewComments = new TextView(getActivity());
        textViewComments.setTag(R.id.name, field_name);
        textViewComments.setTag(R.id.display_label,field_label);
        textViewComments.setTag(R.id.view_type,view_type);
        textViewComments.setTag(R.id.mapping,mapping);
        textViewComments.setTag(R.id.mapping_relationship,mapping_relationship);
        textViewComments.setTextColor(Color.BLACK);
        textViewComments.setTextSize(16);
        textViewComments.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_comment_plus_outline).sizeDp(28).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")), null);
        textViewComments.setCompoundDrawablePadding(4);
        textViewComments.setBackgroundResource(R.drawable.underline_textview);
        // This local params shadows the field and applies only to the comment row. The container
        // is added with this.params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 6, 5);
        textViewComments.setPadding(2, 2, 0, 5);
        textViewComments.setLayoutParams(params);
        textViewComments.setTextSize(16);
 
        // An empty value shows the editable input. A stored value hides the input and shows the
        // comment row instead.
        if (editText.getText().toString().isEmpty()){
            textViewComments.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
        }else {
            textViewComments.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
            editText.setOnClickListener(view-> {
                String ActiontextViewText =editText.getText().toString();
                // The dialog's returned message replaces the text, and focus moves to the field.
                Utils.CommentTypeFieldMethod(getActivity(), field_label, "Create", ActiontextViewText, field_name, "Add " + field_label, new ArrayList<>(), "", "", (msg, labelList, elementSpinnerList, commentId) -> {
                        editText.setText(msg);
                        editText.setFocusable(true);
                        editText.requestFocus();
                    }
            );
            });
        }
        linearCommentView.addView(text);
        linearCommentView.addView(textViewComments);
        list.add(linearCommentView);
        Linearmain.addView(linearCommentView, this.params);
    }

    /**
     * Fragment that builds the quotation form's field views in code. Each field container is tagged
     * with its name, view type, field access and mapping, and is added to the caller's viewsToCheck
     * list, so later code can read the field back from the tags alone.
     */


    /**
     * Builds a rich-text field: an editor, a divider, a character counter, a color-picker card and
     * a formatting toolbar. The field params must already be set, because the container is added
     * with them.
     */
    private void createRichText(String name, String view_type, boolean isEnabled, String field_access, String label, String is_required, String mapping, String mappingRelationShip, LinearLayout layout, List<View> viewsToCheck) {

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setTag(R.id.name, name);
        linearLayout.setTag(R.id.view_type, view_type);
        linearLayout.setTag(R.id.fieldAccess, field_access);
        linearLayout.setTag(R.id.mapping, mapping);
        linearLayout.setTag(R.id.mapping_relationship, mappingRelationShip);
        linearLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.card_background));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(6, 6, 6, 6);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        CardView cardView = new CardView(getActivity());
        cardView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cardView.setRadius(8);
        cardView.setCardElevation(5);
        cardView.setPadding(5, 5, 5, 5);

        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cardView.addView(recyclerView);


        LinearLayout mainLayout = new LinearLayout(getActivity());
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        HorizontalScrollView scrollView = new HorizontalScrollView(getActivity());
        LinearLayout horizontalLayout = new LinearLayout(getActivity());
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLayout.setGravity(Gravity.CENTER_VERTICAL);
        horizontalLayout.setBackgroundColor(getResources().getColor(R.color.white));
        horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View itemView = getLayoutInflater().inflate(R.layout.email_format_option_item, null);
        horizontalLayout.addView(itemView);

        scrollView.addView(horizontalLayout);

        IconicsTextView closeIcon = new IconicsTextView(getActivity());
        closeIcon.setText(R.string.cmd_close);
        closeIcon.setTextSize(24);
        closeIcon.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        closeIcon.setPadding(10, 14, 10, 0);
        closeIcon.setTextColor(getResources().getColor(R.color.Black));
        closeIcon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollViewParams.weight = 1;
        scrollView.setLayoutParams(scrollViewParams);

        mainLayout.addView(scrollView);
        mainLayout.addView(closeIcon);
        // The toolbar starts hidden and is shown only while the editor has focus.
        mainLayout.setVisibility(View.GONE);
        closeIcon.setOnClickListener(v -> {
            mainLayout.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);
        });

        RichEditor mEditor = new RichEditor(getActivity());
        mEditor.setEditorHeight(200);
        mEditor.setTag(R.id.name, name);
        mEditor.setEditorFontSize(14);
        mEditor.setEditorFontColor(Color.BLACK);
        mEditor.setEnabled(isEnabled);
        mEditor.setPlaceholder("Insert text here...");
        mEditor.setPadding(10, 10, 0, 10);


        // Losing focus hides the color-picker card as well as the toolbar, so neither is left open
        // under a field the user has moved away from.
        mEditor.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mainLayout.setVisibility(View.VISIBLE);
            } else {
                mainLayout.setVisibility(View.GONE);
                cardView.setVisibility(View.GONE);
            }
        });

        View viewTextColor = itemView.findViewById(R.id.view_textcolor);
        View viewTextBackgroundColor = itemView.findViewById(R.id.view_textBackgroundColor);

        // The swatch starts from the color stored under "textcolor", the same key passed to the
        // text color picker below.
        viewTextColor.setBackgroundColor(myPreference.getDataInt("textcolor"));
        int textBackgroundColor = myPreference.getDataInt("textBackgroundColor");
        // A stored value of -1 counts as no background color, and the swatch falls back to the
        // divider color.
        if (textBackgroundColor != -1) {
            viewTextBackgroundColor.setBackgroundColor(textBackgroundColor);
        } else {
            viewTextBackgroundColor.setBackgroundColor(getResources().getColor(R.color.view_line));
        }


        IconicsTextView faTextColor = itemView.findViewById(R.id.action_textcolor);
        faTextColor.setOnClickListener(v -> {
            cardView.setVisibility(View.VISIBLE);
            // The picker card must be visible before the picker fills its list, and the callback
            // hides the card again once a color is chosen.
            Utils.ColorPickerpop("textcolor", cardView, recyclerView, getActivity(), color -> {
                cardView.setVisibility(View.GONE);
                mEditor.setTextColor(color);
                viewTextColor.setBackgroundColor(color);
            });
        });

        IconicsTextView faTextBackgroundColor = itemView.findViewById(R.id.action_action_textBackgroundColor);
        faTextBackgroundColor.setOnClickListener(v -> {
            cardView.setVisibility(View.VISIBLE);
            Utils.ColorPickerpop("textBackgroundColor", cardView, recyclerView, getActivity(), color -> {
                cardView.setVisibility(View.GONE);
                mEditor.setTextBackgroundColor(color);
                // Uses the same -1 rule as the starting swatch above, so the swatch matches after
                // each pick.
                if (color != -1) {
                    viewTextBackgroundColor.setBackgroundColor(color);
                } else {
                    viewTextBackgroundColor.setBackgroundColor(getResources().getColor(R.color.view_line));
                }
            });
        });

        IconicsTextView faUndo = itemView.findViewById(R.id.action_undo);
        faUndo.setOnClickListener(v -> {
            // Every toolbar action closes an open color-picker card first, so the card never stays
            // over the editor after another action.
            cardView.setVisibility(View.GONE);
            mEditor.undo();
        });

        IconicsTextView faRedo = itemView.findViewById(R.id.action_redo);
        faRedo.setOnClickListener(v -> {
            cardView.setVisibility(View.GONE);
            mEditor.redo();
        });

        IconicsTextView faBold = itemView.findViewById(R.id.action_bold);
        faBold.setOnClickListener(v -> {
            cardView.setVisibility(View.GONE);
            mEditor.setBold();
        });

        IconicsTextView faItalic = itemView.findViewById(R.id.action_italic);
        faItalic.setOnClickListener(v -> {
            cardView.setVisibility(View.GONE);
            mEditor.setItalic();
        });

        IconicsTextView faUnderline = itemView.findViewById(R.id.action_underline);
        faUnderline.setOnClickListener(v -> {
            cardView.setVisibility(View.GONE);
            mEditor.setUnderline();
        });


        IconicsTextView faBullets = itemView.findViewById(R.id.action_insert_bullets);
        faBullets.setOnClickListener(v -> {
            cardView.setVisibility(View.GONE);
            mEditor.setBullets();
        });

        IconicsTextView faNumbers = itemView.findViewById(R.id.action_insert_numbers);
        faNumbers.setOnClickListener(v -> {
            cardView.setVisibility(View.GONE);
            mEditor.setNumbers();
        });

        IconicsTextView faLink = itemView.findViewById(R.id.action_insert_link);
        faLink.setOnClickListener(v -> {
            cardView.setVisibility(View.GONE);
            OpenDialog(mEditor);
        });
        View horizontalLine = new View(getActivity());
        horizontalLine.setBackgroundColor(getResources().getColor(R.color.view_line));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        lineParams.setMargins(0, 20, 0, 20);
        horizontalLine.setLayoutParams(lineParams);


        TextView textViewCount = new TextView(getActivity());
        textViewCount.setTextSize(14);
        // The counter shows 0 until the editor first reports a change.
        textViewCount.setText("Characters : " + 0 + " ");
        textViewCount.setGravity(Gravity.END);
        textViewCount.setPadding(0, 0, 20, 4);


        mEditor.setLongClickable(false);

        // Counts the length of the string the editor reports. For this editor that string is its
        // HTML, so markup tags count toward the total.
        mEditor.setOnTextChangeListener(text -> textViewCount.setText("Characters : " + text.length()));


        // Child order puts the picker card and then the toolbar below the counter, so they open at
        // the bottom of the field.
        linearLayout.addView(mEditor);
        linearLayout.addView(horizontalLine);
        linearLayout.addView(textViewCount);
        linearLayout.addView(cardView);
        linearLayout.addView(mainLayout);

        viewsToCheck.add(linearLayout);
        layout.addView(linearLayout, params);


    }

    /**
     * Builds a relate field. A checkbox switches between typing a new value (etSelect) and
     * choosing an existing record (etSelectChoose), which opens RecordsListActivity. record_id
     * must be non-null, because its tag is read with toString() below. default_table_name must be
     * non-null for getTableName.
     */
    private void createTextRelationshipLayout(String name, String display_label, String view_type, boolean isEnabled, String field_access, String relate_module, String table_name, String record_id, String field_text, String module_name, String is_required, String default_table_name, String mapping, String mappingRelationShip, LinearLayout mainLayout, List<View> viewsToCheck) {

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setTag(R.id.name, name);
        linearLayout.setTag(R.id.view_type, view_type);
        linearLayout.setTag(R.id.relate_module, relate_module);
        linearLayout.setTag(R.id.fieldAccess, field_access);
        linearLayout.setTag(R.id.mapping, mapping);
        linearLayout.setTag(R.id.mapping_relationship, mappingRelationShip);


        CheckBox checkBoxSelect = new CheckBox(getActivity());
        checkBoxSelect.setId(View.generateViewId());
        checkBoxSelect.setText(FromHtml.getText("Select Existing " + db.getModuleName(relate_module, "module_name", "module_singular")));
        checkBoxSelect.setTag(R.id.name, name);
        checkBoxSelect.setTag(R.id.mapping, mapping);
        checkBoxSelect.setTag(R.id.fieldAccess, field_access);
        checkBoxSelect.setTag(R.id.mapping_relationship, mappingRelationShip);
        checkBoxSelect.setEnabled(isEnabled);


        EditText etSelect = new EditText(getActivity());
        etSelect.setId(View.generateViewId());
        etSelect.setTag(R.id.view_type, view_type);
        etSelect.setTag(R.id.name, name);
        etSelect.setTag(R.id.record_id, record_id);
        etSelect.setTag(R.id.fieldAccess, field_access);
        etSelect.setTag(R.id.relate_module, relate_module);
        etSelect.setTag(R.id.mapping, mapping);
        etSelect.setTag(R.id.table_name, getTableName(default_table_name, relate_module, table_name));
        etSelect.setTag(R.id.mapping_relationship, mappingRelationShip);

        etSelect.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        etSelect.setTextSize(16);
        SetColorOnEdittextPlat(etSelect);

        EditText etSelectChoose = new EditText(getActivity());
        etSelectChoose.setId(View.generateViewId());
        etSelectChoose.setTag(R.id.name, name);
        etSelectChoose.setTag(R.id.view_type, view_type);
        etSelectChoose.setTag(R.id.record_id, record_id);
        etSelect.setTag(R.id.fieldAccess, field_access);
        etSelectChoose.setTag(R.id.relate_module, relate_module);
        etSelectChoose.setTag(R.id.mapping, mapping);
        etSelectChoose.setTag(R.id.mapping_relationship, mappingRelationShip);
        etSelectChoose.setTag(R.id.table_name, getTableName(default_table_name, relate_module, table_name));
        // No input type and not focusable, so a tap reaches the click listener and opens the
        // record list instead of the keyboard.
        etSelectChoose.setInputType(InputType.TYPE_NULL);
        etSelectChoose.setFocusable(false);
        etSelectChoose.setTextSize(16);
        SetColorOnEdittextPlat(etSelectChoose);
        IconicsDrawable iconicsDrawable = new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_angle_right).colorRes(R.color.cardview_separator).sizeDp(10);
        etSelectChoose.setCompoundDrawablesWithIntrinsicBounds(null, null, iconicsDrawable, null);


        TextInputLayout selectLabelLayout = new TextInputLayout(getActivity());
        selectLabelLayout.setId(View.generateViewId());
        selectLabelLayout.setTag(R.id.name, name);
        selectLabelLayout.setTag(R.id.view_type, view_type);
        selectLabelLayout.setTag(R.id.fieldAccess, field_access);
        selectLabelLayout.setTag(R.id.table_name, getTableName(default_table_name, relate_module, table_name));
        selectLabelLayout.setTag(R.id.record_id, record_id);
        selectLabelLayout.setTag(R.id.display_label, display_label);
        selectLabelLayout.setTag(R.id.relate_module, relate_module);

        // The required flag is read from the "Quotationedit" form; "1" adds " *" to both hints.
        // The query result must be non-null, because it is compared with equals.
        String value = db.getQueryResult("Quotationedit", "required", name);
        if (value.equals("1")) {
            selectLabelLayout.setHint(display_label + " *");
        } else {
            selectLabelLayout.setHint(display_label);
        }
        selectLabelLayout.addView(etSelect);
        selectLabelLayout.setEnabled(isEnabled);

        TextInputLayout chooseTextLabelLayout = new TextInputLayout(getActivity());
        chooseTextLabelLayout.setId(View.generateViewId());
        chooseTextLabelLayout.setTag(R.id.name, name);
        chooseTextLabelLayout.setTag(R.id.fieldAccess, field_access);
        chooseTextLabelLayout.setTag(R.id.table_name, getTableName(default_table_name, relate_module, table_name));
        chooseTextLabelLayout.setTag(R.id.record_id, record_id);
        selectLabelLayout.setTag(R.id.display_label, display_label);
        chooseTextLabelLayout.setTag(R.id.relate_module, relate_module);
        chooseTextLabelLayout.setTag(R.id.mapping, mapping);
        chooseTextLabelLayout.setTag(R.id.mapping_relationship, mappingRelationShip);

        if (value.equals("1")) {
            chooseTextLabelLayout.setHint(display_label + " *");
        } else {
            chooseTextLabelLayout.setHint(display_label);
        }
        chooseTextLabelLayout.addView(etSelectChoose);
        chooseTextLabelLayout.setEnabled(isEnabled);


        linearLayout.addView(checkBoxSelect);
        linearLayout.addView(selectLabelLayout);
        linearLayout.addView(chooseTextLabelLayout);


        // A value is filled in only when the related module is the current module and field_text
        // is not empty. In RELATE_RECORD mode the field is then locked to that record.
        if (relate_module.equals(module_name)) {
            if (chooseTextLabelLayout.getEditText() != null && field_text != null && !field_text.equals("")) {
                chooseTextLabelLayout.getEditText().setText(FromHtml.getText(field_text));
                checkBoxSelect.setChecked(true);
                if (Type.equals("RELATE_RECORD")) {
                    checkBoxSelect.setEnabled(false);
                    chooseTextLabelLayout.setEnabled(false);
                }
            }
        }

        // Sets the starting visibility before the listener is attached, so the setChecked call
        // above does not run the listener. An unchecked start still records the field through
        // CheckRemoveOrNewAdd.
        if (checkBoxSelect.isChecked()) {
            etSelect.setVisibility(View.GONE);
            selectLabelLayout.setVisibility(View.GONE);
            etSelectChoose.setVisibility(View.VISIBLE);
            chooseTextLabelLayout.setVisibility(View.VISIBLE);
        } else {
            etSelectChoose.setVisibility(View.GONE);
            chooseTextLabelLayout.setVisibility(View.GONE);
            etSelect.setVisibility(View.VISIBLE);
            selectLabelLayout.setVisibility(View.VISIBLE);
            String fieldName = chooseTextLabelLayout.getTag(R.id.name).toString();
            String recordId = chooseTextLabelLayout.getEditText().getTag(R.id.record_id).toString();
            CheckRemoveOrNewAdd(fieldName, recordId);
        }


        // Each toggle records the field name with its record id for EDIT_RECORD mode. Repeated
        // toggles overwrite the same key and do not add new entries.
        checkBoxSelect.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                etSelect.setVisibility(View.GONE);
                selectLabelLayout.setVisibility(View.GONE);
                etSelectChoose.setVisibility(View.VISIBLE);
                chooseTextLabelLayout.setVisibility(View.VISIBLE);
            } else {
                etSelectChoose.setVisibility(View.GONE);
                chooseTextLabelLayout.setVisibility(View.GONE);
                etSelect.setVisibility(View.VISIBLE);
                selectLabelLayout.setVisibility(View.VISIBLE);
            }
            String fieldName = chooseTextLabelLayout.getTag(R.id.name).toString();
            String recordId = chooseTextLabelLayout.getEditText().getTag(R.id.record_id).toString();
            CheckRemoveOrNewAdd(fieldName, recordId);
        });

        etSelectChoose.setOnClickListener(v -> {
            // Fetching tags from the EditText
            String name1 = etSelectChoose.getTag(R.id.name).toString();
            String record_id1 = etSelectChoose.getTag(R.id.record_id).toString();
            String relate_module1 = etSelectChoose.getTag(R.id.relate_module).toString();

            // Fetching text from the EditText
            String field_text2 = etSelectChoose.getText().toString();

            // Initialize an array list of fields to be selected
            ArrayList<String> select_fields = GetSelectFields(map_mapping_field, name1);
            // Only entries of map_mapping_field whose value equals this field's name decide which
            // columns the record list fetches.
            ArrayList<HashMap<String, Object>> arrayList_relate_fields = GetSelectRelateFields(map_mapping_field, select_fields, "module_name", relate_module1);

            Intent intent = new Intent(getActivity(), RecordsListActivity.class);
            intent.putExtra("relate_module", relate_module1);
            intent.putExtra("name", name1);
            intent.putExtra("record_id", record_id1);
            intent.putExtra("field_text", field_text2);
            intent.putExtra("select_fields", select_fields);
            intent.putExtra("select_relate_fields", arrayList_relate_fields);

            // Both lookups return "" when no filter entry matches this field.
            String Initial_filter_id = GetIDInitialFilter(initial_filter_array, name1, "id");
            String select_parent_field = GetIDInitialFilter(initial_filter_array, name1, "select_parent_field");

            intent.putExtra("Initial_filter_id", Initial_filter_id);
            intent.putExtra("Initial_filter_select_parent_field", select_parent_field);
            intent.putExtra("LIST_TYPE", "RELATE_LIST");
            // Request code TEXT_RELATIONSHIP_LAYOUT marks the result as coming from this relate
            // picker.
            startActivityForResult(intent, Constant.TEXT_RELATIONSHIP_LAYOUT);

        });


        // A full existing link (id, text and module all non-empty) forces picker mode and locks
        // the field. Because the listener is attached by now, setChecked runs it and records the
        // field in EDIT_RECORD mode.
        if (record_id != null && field_text != null && module_name != null) {
            if (!record_id.isEmpty() && !field_text.isEmpty() && !module_name.isEmpty()) {
                etSelect.setVisibility(View.GONE);
                selectLabelLayout.setVisibility(View.GONE);
                etSelectChoose.setVisibility(View.VISIBLE);
                chooseTextLabelLayout.setVisibility(View.VISIBLE);
                checkBoxSelect.setChecked(true);
                etSelectChoose.setText(field_text);
                etSelectChoose.setTag(R.id.record_id, record_id);
                checkBoxSelect.setEnabled(false);
                chooseTextLabelLayout.setEnabled(false);
            }
        }


        viewsToCheck.add(linearLayout);
        mainLayout.addView(linearLayout, params);
    }

    /**
     * Records a field only in EDIT_RECORD mode. A later call for the same field replaces the
     * earlier record id.
     */
    private void CheckRemoveOrNewAdd(String fieldName, String recordId) {
        if (Type.equals("EDIT_RECORD")) {
            remove_relate_flex_field.put(fieldName, recordId);
        }
    }

    /**
     * Collects the columns to fetch for every mapping whose value is field_name. Map values must
     * be non-null, because they are compared with equals. A null or empty map, or no match, gives
     * an empty list, with no id, name or address.
     */
    private ArrayList<String> GetSelectFields(HashMap<String, String> map_mapping_field, String field_name) {

        ArrayList<String> select_fields = new ArrayList<>();
        // Check if the parameter is not null or empty
        if (map_mapping_field == null || map_mapping_field.isEmpty()) {
            return select_fields;
        }


        // Iterate through each entry in the HashMap
        for (Map.Entry<String, String> entry : map_mapping_field.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // Check if the current value matches the given field name
            if (!value.equals(field_name)) {
                continue;
            }

            // Add key to select_fields based on its identifier
            switch (key) {
                case "email":
                    select_fields.add("email_json");
                    select_fields.add("email_primary");
                    break;
                case "phone":
                    select_fields.add("phone_json");
                    select_fields.add("phone_primary");
                    break;
                case "team_id":
                    select_fields.add("team_set_id");
                    select_fields.add("team_id");
                    break;
                default:
                    select_fields.add(key);
                    break;
            }

            // Ensure "id", "name", and "address" are always included
            if (!select_fields.contains("id")) {
                select_fields.add("id");
            }
            if (!select_fields.contains("name")) {
                select_fields.add("name");
            }
            if (!select_fields.contains("address")) {
                select_fields.add("address");
            }
        }

        return select_fields;
    }

    /**
     * Returns the value under key get from the last filter entry whose "name" equals name. A null
     * name matches only an entry named "". Every entry must have a "name" key, or the equals call
     * throws. If the matching entry lacks key get, the result is null.
     */
    private String GetIDInitialFilter(ArrayList<HashMap<String, String>> getInitial_filter_array, String name, String get) {

        String value = "";

        if (name == null) {
            name = "";
        }

        int n = getInitial_filter_array.size();
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                HashMap<String, String> map_filter = getInitial_filter_array.get(i);
                if (map_filter.get("name").equals(name)) {
                    value = map_filter.get(get);
                }
            }
        }

        // The filter value "shipping_account" is handed on as "account_id".
        if ("shipping_account".equals(value)) {
            value = "account_id";
        }

        return value;
    }

    /**
     * Returns relate_module when default_table_name is "default", otherwise table_name. The result
     * is used only as a view tag, hence the Object type.
     */
    private Object getTableName(String default_table_name, String relate_module, String table_name) {

        if (default_table_name.equals("default")) {
            return relate_module;
        } else {
            return table_name;
        }
    }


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

        final ProgressBar progressbar = multiFieldLayout.findViewById(R.id.progress_bar);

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
                // Request code MULTI_SELECT_ADDRESS marks the result as coming from the address
                // picker, which receives this row's ID as viewID.
                startActivityForResult(intent, Constant.MULTI_SELECT_ADDRESS);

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
    public void createMultipleEdittextFieldOnClick(IconicsTextView add_remove_field, String View_type, String HeaderTitle, boolean EditableFlag, LinearLayout mainEmailLayout,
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

    /**
     * Builds the team rows of a quotation form. Each row in linearTeamLayout is a horizontal
     * LinearLayout whose child 0 is a RadioGroup holding one RadioButton, child 1 is a TextInputLayout
     * and child 2 is an ImageView. The removal code reads rows by these indexes, so the add order in
     * createTeamField must not change.
     */

    public void onTeamTextClicked(final EditText editText, LinearLayout linearLayout,
                                  final String id_name, final String label_value, final String view_type, final String relate_module, final String dom_name,
                                  final boolean enable, final String fieldAccess, final String mapping, final String relate, final String mapping_relationship,
                                  LinearLayout InnerLayout, final List<View> allViews, View view) {

        String name = editText.getTag(R.id.name).toString();
        String relateModule = editText.getTag(R.id.relate_module).toString();
        createMultiselectPopup(linearLayout, id_name, label_value, view_type, relate_module, dom_name, enable, fieldAccess, mapping, relate, mapping_relationship, InnerLayout, allViews);
    }

    public void onTeamIconClicked(boolean fg, LinearLayout linearLayout, final String id_name, final String label_value, final String view_type, final String relate_module, final String dom_name,
                                  final boolean enable, final String fieldAccess, final String mapping, final String relate, final String mapping_relationship,
                                  LinearLayout InnerLayout, final List<View> allViews, ImageView view, TextInputLayout editTextInputLayout, RadioButton radioButton, View edittext) {
        // fg is true only for the primary row, whose icon is a plus that opens the picker. Every
        // other row shows a close icon that removes that row.
        if (fg) {

            createMultiselectPopup(linearLayout, id_name, label_value, view_type, relate_module, dom_name, enable, fieldAccess, mapping, relate, mapping_relationship, InnerLayout, allViews);
        } else {

            RequestFlagForTeamField = false;

            if (linearTeamLayout != null) {
                for (int i = 0; i < linearTeamLayout.getChildCount(); i++) {
                    LinearLayout l_Line_Layout = (LinearLayout) linearTeamLayout.getChildAt(i);

                    // Rows are matched by their name tag ("team_set_id" plus a counter), so each
                    // row needs a distinct name. Only the first match is removed.
                    String name = l_Line_Layout.getTag(R.id.name).toString();
                    String tag = view.getTag(R.id.name).toString();
                    if (name.equals(tag)) {
                        View l_text_view = ((LinearLayout) linearTeamLayout.getChildAt(i)).getChildAt(1);
                        TextInputLayout editText = (TextInputLayout) l_text_view;
                        if (editText.getEditText().getTag(R.id.primary) != null) {
                            boolean isprimary = (boolean) editText.getEditText().getTag(R.id.primary);

                            // If the row being removed is the primary one, primary status moves
                            // back to the row whose radio button is tagged "primary" (the one
                            // created as primary). This is done before the row is detached.
                            if (isprimary) {
                                for (int j = 0; j < linearTeamLayout.getChildCount(); j++) {
                                    LinearLayout llayout = (LinearLayout) linearTeamLayout.getChildAt(j);
                                    RadioGroup radioGroup = (RadioGroup) llayout.getChildAt(0);
                                    TextInputLayout textEdit = (TextInputLayout) llayout.getChildAt(1);
                                    RadioButton radioButton_fs = (RadioButton) radioGroup.getChildAt(0);
                                    if (radioButton_fs.getTag(R.id.name).equals("primary")) {
                                        textEdit.getEditText().setTag(R.id.primary, true);
                                        radioButton_fs.setChecked(true);

                                    }

                                }
                            }
                        }
                        linearTeamLayout.removeView(l_Line_Layout);
                        break;
                    }
                }
            }

            // The row must also leave both parallel lists, and its team id must leave
            // mTeamCollection, or later primary toggling and the picker's preselection will still
            // count it.
            genratedVisibleTo.remove(editTextInputLayout);
            BtnPrimaryVisibleTo.remove(radioButton);
            mTeamCollection.remove(editTextInputLayout.getEditText().getTag(R.id.record_id));
        }
    }

    /**
     * Adds one team row. id_name is the row's unique name; tableName is what gets stored as the
     * field name for lookups. teamID may hold several ids: the first fills this row and each
     * further one with a known name becomes an extra non-primary row, created by a recursive call.
     */
    private void createTeamField(final String id_name, final String tableName, String teamID, final String label_value,
                                 final String view_type, final String relate_module, final String dom_name, final boolean enable, final String fieldAccess,
                                 boolean isPrimary, int id_counter, String field_id, String relate, final String mapping, final String mapping_relationship,
                                 LinearLayout InnerLayout, final List<View> views) {

        linearTeamLayout.setTag(R.id.name, id_name);
        linearTeamLayout.setTag(R.id.fieldAccess, fieldAccess);
        linearTeamLayout.setTag(R.id.view_type, view_type);

        ArrayList<String> teamIdList = Utils.GetDefaultTeamList(getActivity(), teamID);
        if (teamIdList != null && teamIdList.size() > 0) {
            teamID = teamIdList.get(0);
        }

        final EditText editText = new EditText(getActivity());
        editText.setId(View.generateViewId());
        editText.setTag(R.id.view_type, view_type);
        editText.setTag(R.id.name, id_name);
        editText.setTag(R.id.fieldAccess, fieldAccess);
        editText.setTag(R.id.table_name, tableName);
        editText.setTag(R.id.record_id, teamID);
        editText.setTag(R.id.relate_module, relate_module);
        editText.setTag(R.id.display_label, label_value);
        editText.setTag(R.id.relate, relate);
        editText.setTag(R.id.dom_name, dom_name);
        editText.setTag(R.id.mapping, mapping);
        editText.setTag(R.id.mapping_relationship, mapping_relationship);
        editText.setClickable(true);
        editText.setEnabled(enable);
        // TYPE_NULL keeps the soft keyboard away, so a tap acts only as a click that opens the
        // team picker.
        editText.setInputType(InputType.TYPE_NULL);

        final ImageView imageView = new ImageView(getActivity());
        imageView.setPadding(5, 5, 5, 5);
        LinearLayout.LayoutParams imageView_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageView_params.rightMargin = 5;
        imageView.setLayoutParams(imageView_params);
        imageView.setId(View.generateViewId());
        imageView.setTag(R.id.name, id_name);

        SetColorOnEdittextPlat(editText);

        // Unless focus was asked for, the field is made non-focusable so the first tap reaches the
        // click listener instead of only taking focus.
        if (RequestFlagForTeamField) {
            editText.requestFocus();
        } else {
            editText.setFocusable(false);
        }

        TextInputLayout editTextInputLayout = new TextInputLayout(getActivity());
        editTextInputLayout.setTag(R.id.name, id_name);
        editTextInputLayout.setTag(R.id.fieldAccess, fieldAccess);
        editTextInputLayout.setTag(R.id.view_type, view_type);
        editTextInputLayout.setTag(R.id.mapping, mapping);
        editTextInputLayout.setTag(R.id.mapping_relationship, mapping_relationship);
        editTextInputLayout.setId(View.generateViewId());
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parms.weight = 1;
        editTextInputLayout.setLayoutParams(parms);
        editTextInputLayout.addView(editText);

        db.getQueryResult("Quotationedit", "required", id_name);
        editTextInputLayout.setTag(R.id.display_label, label_value);
        editTextInputLayout.setEnabled(enable);

        LinearLayout.LayoutParams rb_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rb_params.topMargin = 15;

        RadioGroup radioGroup = new RadioGroup(getActivity());
        radioGroup.setLayoutParams(rb_params);
        radioGroup.setTag(R.id.view_type, view_type);
        radioGroup.setId(SetIDonView(view_type));
        radioGroup.setTag(R.id.name, label_value);

        final RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setScaleX(0.8f);
        radioButton.setScaleY(0.8f);
        radioButton.setId(SetIDonView(view_type));
        radioButton.setTag(R.id.name, label_value);
        radioButton.setChecked(false);
        radioGroup.addView(radioButton, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Selecting a radio button makes this team the only primary one
        radioButton.setOnClickListener((view) -> {

                    // Clears the primary mark on every row, then marks this one, so at most one
                    // row is primary. A failure on one index is logged and the loop goes on to the
                    // rest.
                    for (int i = 0; i < BtnPrimaryVisibleTo.size(); i++) {
                        try {
                            BtnPrimaryVisibleTo.get(i).setChecked(false);
                            genratedVisibleTo.get(i).getEditText().setTag(R.id.primary, false);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                    editText.setTag(R.id.primary, true);
                    radioButton.setChecked(true);
                }
        );

        // The primary row gets a plus icon and the "primary" tag, which onTeamIconClicked later
        // uses to find the row that inherits primary status.
        if (isPrimary) {
            imageView.setImageBitmap(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_plus).colorRes(Utils.getAttr(getActivity(), "colorPrimary")).sizeDp(18).toBitmap());
            radioButton.setChecked(true);
            radioButton.setTag(R.id.name, "primary");
            editText.setTag(R.id.primary, true);
        } else {
            imageView.setImageBitmap(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_close).colorRes(Utils.getAttr(getActivity(), "colorPrimary")).sizeDp(15).toBitmap());
            radioButton.setChecked(false);
            radioButton.setTag(R.id.name, "");
            editText.setTag(R.id.primary, false);
        }

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(linearLayout.HORIZONTAL);
        linearLayout.setTag(R.id.view_type, view_type);
        linearLayout.setTag(R.id.name, id_name);
        linearLayout.setTag(R.id.display_label, label_value);
        linearLayout.setTag(R.id.fieldAccess, fieldAccess);
        linearLayout.setId(SetIDonView(view_type));
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(radioGroup);
        linearLayout.addView(editTextInputLayout);
        linearLayout.addView(imageView);

        BtnPrimaryVisibleTo.add(radioButton);

        linearTeamLayout.addView(linearLayout);
        if (isPrimary) {
            // The container is attached to the form only once. Adding a view that already has a
            // parent throws IllegalStateException, so later primary rows reuse the attached
            // container.
            if (linearTeamLayout.getParent() == null) {
                InnerLayout.addView(linearTeamLayout);
                views.add(linearTeamLayout);

            }
        }

        genratedVisibleTo.add(editTextInputLayout);

        // mTeamCollection holds each team id once. The picker uses it to preselect entries.
        if (teamID != null && !teamID.equals("")) {
            editTextInputLayout.getEditText().setText(getTeamName(teamID));
            if (!mTeamCollection.contains(teamID)) {
                mTeamCollection.add(teamID);

            }
        }

        if (teamIdList != null && teamIdList.size() > 1) {
            for (int i = 1; i < teamIdList.size(); i++) {
                // Ids can carry literal quote characters, which are stripped before lookup. An id
                // whose name lookup comes back empty gets no row.
                teamID = teamIdList.get(i).replace("\"", "");
                String teamName = getTeamName(teamID);
                if (teamID != null && !teamID.isEmpty() && teamName != null && !teamName.isEmpty()) {
                    // teamCount only grows here, which keeps row names unique within one build.
                    teamCount = teamCount + 1;
                    createTeamField("team_set_id" + teamCount, tableName, teamID, label_value, view_type, relate_module, dom_name, editText.isEnabled(), fieldAccess, false, teamCount, "", relate, mapping, mapping_relationship, InnerLayout, views);
                }
            }
        }

        editText.setOnClickListener(view -> {
            onTeamTextClicked(editText, linearLayout, tableName, label_value, view_type, relate_module, dom_name, enable, fieldAccess, mapping, relate, mapping_relationship, InnerLayout, views, view);
        });


        if (isPrimary) {
            if (!Type.equals("EDIT_RECORD"))
                createTeams(editText, fieldAccess, myPreference.getData("USER_TEAMS"), label_value, relate, mapping_relationship, InnerLayout, views);
        }

        imageView.setOnClickListener(view -> {

            onTeamIconClicked(isPrimary, linearLayout, tableName, label_value, view_type, relate_module, dom_name, enable, fieldAccess, mapping, relate, mapping_relationship, InnerLayout, views, imageView, editTextInputLayout, radioButton, view);
        });

    }

    /**
     * Shows a multi-select list of all stored teams. At least one team must be chosen; confirming
     * replaces every existing row with one row per choice.
     */
    private void createMultiselectPopup(LinearLayout linearLayout, String id_name, String label_value, String view_type, String relate_module, String dom_name, boolean enable, String fieldAccess, String mapping, String relate, String mapping_relationship, LinearLayout InnerLayout, List<View> allViews) {
        ArrayList<String> userIdList = new ArrayList<>();
        ArrayList<Integer> preselected = new ArrayList<>();
        ArrayList<MultiSelectModel> model = new ArrayList<>();


        List<Map<String, String>> teams = DBDynamicForm.getInstance(getActivity()).getTeams();
        for (int i = 0; i < teams.size(); i++) {
            model.add(new MultiSelectModel(i, teams.get(i).get("name")));
            userIdList.add(teams.get(i).get("id"));
        }

        // A team is preselected when its id is already in mTeamCollection. indexOf returns the
        // first position, so with repeated ids in the table only the first copy is preselected.
        for (int i = 0; i < userIdList.size(); i++) {
            if (mTeamCollection.contains(userIdList.get(i))) {
                preselected.add(userIdList.indexOf(userIdList.get(i)));
            }
        }

        MultiSelectDialog multiSelectDialog = new MultiSelectDialog()
                .title("Select " + label_value)
                .titleSize(25)
                .positiveText("Done")
                .negativeText("Cancel")
                .setMinSelectionLimit(1)
                .setMaxSelectionLimit(model.size())
                .preSelectIDsList(preselected)
                .multiSelectList(model)
                .onSubmit(new MultiSelectDialog.SubmitCallbackListener() {
                    @Override
                    public void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString) {

                        // Takes teamCount back down by one for each existing row, so the rebuilt
                        // rows reuse the same "team_set_id" numbers. removeAllViewsInLayout
                        // empties the container on the first pass. The container itself stays
                        // attached.
                        if (selectedIds.size() > 0) {
                            for (int i = 0; i < genratedVisibleTo.size(); i++) {
                                RequestFlagForTeamField = false;
                                linearTeamLayout.removeView(linearLayout);
                                linearTeamLayout.removeAllViewsInLayout();
                                allViews.remove(genratedVisibleTo.get(i));
                                teamCount = teamCount - 1;
                            }
                        }

                        if (selectedIds.size() > 0) {
                            // The state lists are cleared only after the old rows are gone, and
                            // before createTeamField adds the new rows to them again.
                            mTeamCollection.clear();
                            BtnPrimaryVisibleTo.clear();
                            genratedVisibleTo.clear();
                            boolean arePrimarySet = false;
                            for (int i = 0; i < selectedIds.size(); i++) {
                                String id = userIdList.get(selectedIds.get(i));
                                teamCount = teamCount + 1;
                                // The first selected team becomes the primary row; all later ones
                                // are non-primary.
                                if (!arePrimarySet) {
                                    createTeamField("team_set_id" + teamCount, id_name, id, label_value, view_type, relate_module, dom_name, enable, fieldAccess, true, teamCount, "", mapping, mapping_relationship, relate, InnerLayout, allViews);
                                    arePrimarySet = true;
                                } else {
                                    createTeamField("team_set_id" + teamCount, id_name, id, label_value, view_type, relate_module, dom_name, enable, fieldAccess, false, teamCount, "", mapping, mapping_relationship, relate, InnerLayout, allViews);
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

        // The dialog is shown only while the fragment has an activity, because it needs that
        // activity's fragment manager.
        if (getActivity() != null) {
            multiSelectDialog.show(getActivity().getSupportFragmentManager(), "multiSelectDialog");
        }
    }

    /**
     * userName is read as a JSON array of team ids. Null, "" and "[]" are skipped, and a malformed
     * array is logged and ignored.
     */
    private void createTeams(EditText editText, String fieldAccess, String userName, String label_value, String relate, String mapping_relationship, LinearLayout InnerLayout, List<View> allViews) {
        if (userName != null && !userName.equals("") && !userName.equals("[]")) {
            JSONArray teamNameList = null;
            try {
                teamNameList = new JSONArray(userName);
                String view_type = editText.getTag(R.id.view_type).toString();
                String id_name = editText.getTag(R.id.table_name).toString();
                String relate_module = editText.getTag(R.id.relate_module).toString();
                String dom_name = editText.getTag(R.id.dom_name).toString();
                String mapping = editText.getTag(R.id.mapping).toString();
                editText.setFocusable(false);
                String teamID = null;
                for (int i = 0; i < teamNameList.length(); i++) {
                    teamID = teamNameList.getString(i).replace("\"", "");
                    if (Type.equals("EDIT_RECORD")) {
                        teamCount = teamCount + 1;
                        createTeamField("team_set_id" + teamCount, id_name, teamID, label_value, view_type, relate_module, dom_name, editText.isEnabled(), fieldAccess, false, teamCount, "", relate, mapping, mapping_relationship, InnerLayout, allViews);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "" for a null or empty id without querying the database. Otherwise it returns
     * whatever db.getTeamName gives back.
     */
    private String getTeamName(String id) {
        String teamNameList = "";
        if (id != null && !id.equals("")) {
            teamNameList = db.getTeamName(id);
        }
        return teamNameList;
    }

    public void setFormValidationStyle() {
        formValidation = new AwesomeValidation(ValidationStyle.BASIC);
    }

    private void addFormValidation1(Activity context, CustomSearchableSpinner spinner, String id_name, String value) {
        // Clearing only takes the error marks off; every rule added earlier stays for the
        // validate() call in GetQuotationData.
        formValidation.clear();
        if (spinner.getVisibility() != View.VISIBLE)
            return;
        // A field counts as required only when the stored "required" flag is exactly "1".
        boolean required = db.getQueryResult("Quotationedit", "required", id_name).equals("1") ? true : false;

        if (required) {
            formValidation.addValidation(context, spinner.getId(),
                    holder -> {
                        // A rule with no view attached passes. Otherwise it fails when the spinner
                        // has no selection, the selection's text is empty, or the given value is
                        // null or empty.
                        if (holder.getView() == null) {
                            return true;
                        } else {
                            if ((((Spinner) holder.getView()).getSelectedItem() == null) ||
                                    ((Spinner) holder.getView()).getSelectedItem().toString().equals("") ||
                                    (value == null) ||
                                    value.equals("")) {
                                // Marks the visible selected item red with the error text.
                                // getSelectedView can be null while the spinner is empty, so it is
                                // checked first.
                                TextView textView = (TextView) ((Spinner) holder.getView()).getSelectedView();
                                if (textView != null) {
                                    textView.setError(holder.getErrMsg());
                                    textView.setTextColor(Color.RED);
                                }
                                return false;
                            } else return true;
                        }
                    },
                    holder -> {
                        TextView textView = (TextView) ((Spinner) holder.getView()).getSelectedView();
                        if (textView != null) {
                            textView.setError(holder.getErrMsg());
                            textView.setTextColor(Color.RED);
                        }
                    },
                    holder -> {
                        TextView textView = (TextView) ((Spinner) holder.getView()).getSelectedView();
                        if (textView != null) {
                            textView.setError(null);
                            textView.setTextColor(Color.BLACK);
                        }
                    },
                    com.valneza.enjaycrm.activity.R.string.err_required);
        }
    }

    /**
     * Returns true when the field is required and empty, meaning validation failed. Hidden fields
     * and optional fields always return false.
     */
    private boolean addFormValidationView(View view, String id_name, String value, String view_type, TextView textView) {
        if (view.getVisibility() != View.VISIBLE)
            return false;

        boolean required = db.getQueryResult("Quotationedit", "required", id_name).equals("1") ? true : false;
        if (required) {

            // Focus moves to every required field that is checked, so after several calls focus
            // ends on the last one checked.
            view.requestFocus();
            if (view_type.equals("comment")) {
                EditText commentsEdittext = (EditText) view;
                if (commentsEdittext.getText().toString().isEmpty()) {
                    commentsEdittext.setError(getString(com.valneza.enjaycrm.activity.R.string.err_required));
                    commentsEdittext.requestFocus();
                    return true;
                } else {
                    commentsEdittext.setError(null);
                    return false;
                }
            } else if (view_type.equals("rich-text")) {
                RichEditor richEditText = (RichEditor) view;
                // An empty HTML body counts as missing. The label is turned red on failure and
                // grey on success.
                if (richEditText.getHtml().isEmpty()) {
                    textView.setTextColor(Color.RED);
                    return true;
                } else {
                    textView.setTextColor(Color.GRAY);
                    return false;
                }
            } else if (value == null || value.isEmpty())
                return true;
            else
                return false;
        }
        return false;
    }

    private void addFormValidation2(String id_name, ArrayList<HashMap<String, String>> getAttachmentData) {
        boolean required = db.getQueryResult("Quotationedit", "required", id_name).equals("1") ? true : false;
        if (required) {
            // The attachment check fails only when the field is required and no attachment has
            // been added.
            File_Attachment_validation = getAttachmentData.size() == 0;
        } else File_Attachment_validation = false;
    }


    public void addFormValidation(Activity context, EditText edit, String field_id, String edtName, String edit_view_type) {
        // A field whose own visibility is not VISIBLE is skipped, since isShown() is then false
        // too; a VISIBLE field under a hidden parent still gets past this check.
        if (edit.getVisibility() != View.VISIBLE && !edit.isShown()) {
            return;
        }
        // The required flag comes from the "Quotationedit" table and only the string "1" counts; a
        // required field that is not currently shown falls through to the optional branch.
        if (db.getQueryResult("Quotationedit", "required", field_id).equals("1") && edit.isShown() == true) {
            // In the required branch the first match wins, and view type is tested before field
            // id, so an "email" field named "website" gets only the email rule.
            if (edit_view_type.equals("email")) {

                formValidation.addValidation(context, edit.getId(), Patterns.EMAIL_ADDRESS, R.string.err_email);
            } else if (edit_view_type.equals("phone")) {
                formValidation.addValidation(context, edit.getId(), Patterns.PHONE, R.string.err_tel);
            } else if (field_id.equals("website")) {
                formValidation.addValidation(context, edit.getId(), Patterns.WEB_URL, R.string.err_weburl);
            } else if (field_id.equals("zipcode")) {
                formValidation.addValidation(context, edit.getId(), "\\d+", R.string.err_zipcode);
            }  else if (field_id.equals("name") || field_id.equals("first_name") || field_id.equals("last_name")) {
                // Name fields are forced onto one line before their rule is added.
                edit.setSingleLine(true);
                formValidation.addValidation(context, edit.getId(), "[\\s*\\S*]+", R.string.err_name);
            } else {
                if("comment".equals(edit_view_type)){
                    formValidation.addValidation(context, edit.getId(), "^\\\\s*", R.string.err_required);
                }else {
                    formValidation.addValidation(context, edit.getId(), "[\\s*\\S*]+", R.string.err_required);
                    Log.e("Kavya==>", " edit.getVisibility() = " + edit.getVisibility());
                    Log.e("Kavya==>", " field_id = " + field_id);
                    Log.e("Kavya==>", " view_type = " + edit_view_type);
                }
            }
        } else if (edtName != null && !edtName.equals("")) {
            if (field_id.equals("name")) {
                formValidation.addValidation(getActivity(), edit.getId(), "[\\s*\\S*]+", R.string.err_name);
            }
            if (edit_view_type.equals("email")) {
                formValidation.addValidation(context, edit.getId(), Patterns.EMAIL_ADDRESS, R.string.err_email);
            }
            if (edit_view_type.equals("phone")) {
                formValidation.addValidation(context, edit.getId(), Patterns.PHONE, R.string.err_tel);
            }
            if (field_id.equals("website")) {
                formValidation.addValidation(context, edit.getId(), Patterns.WEB_URL, R.string.err_weburl);
            }
            if (field_id.equals("zipcode")) {
                formValidation.addValidation(context, edit.getId(), "\\d+", R.string.err_zipcode);
            }

        }
    }

    public void createTextInputLayout(String edit_field_id, String edt_label, String edt_view_type, boolean f_flag,
                                      String fieldAccess, String edt_value, String strlength,
                                      String mapping, String mapping_relationship,
                                      LinearLayout mEdittextContainer, List<View> views) {

        EditText edit = new EditText(getActivity());
        // Validation rules are keyed by view id, so each generated field needs its own id.
        edit.setId(View.generateViewId());
        // The EditText and its wrapper carry identical tags, so reading field metadata from either
        // view gives the same result.
        edit.setTag(R.id.name, edit_field_id);
        edit.setTag(R.id.view_type, edt_view_type);
        edit.setTag(R.id.mapping, mapping);
        edit.setTag(R.id.fieldAccess, fieldAccess);
        edit.setTag(R.id.display_label, edt_label);
        edit.setTag(R.id.mapping_relationship, mapping_relationship);

        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edit.setTextSize(16);
        SetColorOnEdittextPlat(edit);

        // A stored value of "0" is treated like an empty one and leaves the field blank.
        if (!edt_value.isEmpty() && !edt_value.equals("0")) {
            edit.setText(FromHtml.getText(edt_value));
        }
        // Each case replaces the input type set above; default catches only unmatched types,
        // whatever its position among the cases.
        switch (edt_view_type) {
            case "decimal":
            case "number":
            case "currency":
                edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                // The length limit applies only to numeric types; a strlength that is not an
                // integer makes parseInt throw.
                if (strlength != null && !strlength.isEmpty())
                    edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(strlength))});
                break;

            case "password":
                edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;

            case "address":
                edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
                break;
            case "time":
            case "date":
                edit.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
                break;
            case "url":
                edit.setInputType(InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT);
                break;
            case "phone":
            case "whatsapp-number":
                edit.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                break;

            default:
                edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

                break;
            case "text":
                edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                break;

            case "email":
                edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
        }


        TextInputLayout textInputLayout = new TextInputLayout(getActivity());
        textInputLayout.setTag(R.id.name, edit_field_id);
        textInputLayout.setTag(R.id.view_type, edt_view_type);
        textInputLayout.setTag(R.id.mapping, mapping);
        textInputLayout.setTag(R.id.fieldAccess, fieldAccess);
        textInputLayout.setTag(R.id.display_label, edt_label);
        textInputLayout.setTag(R.id.mapping_relationship, mapping_relationship);
        textInputLayout.setId(View.generateViewId());

        // Required fields show an asterisk after the hint.
        if (db.getQueryResult("Quotationedit", "required", edit_field_id).equals("1")) {

            textInputLayout.setHint(edt_label + " *");
        } else {
            textInputLayout.setHint(edt_label);
        }
        // Both the EditText and the wrapper follow f_flag, so a read-only field cannot be edited
        // or focused.
        edit.setEnabled(f_flag);
        textInputLayout.setEnabled(f_flag);
        textInputLayout.addView(edit);
        // Callers receive the TextInputLayout wrapper, not the inner EditText.
        views.add(textInputLayout);
        mEdittextContainer.addView(textInputLayout, params);
    }

    public void createAddressInputLayout(String edit_field_id, String edt_label, String edt_view_type, boolean f_flag,
                                         String fieldAccess, String edt_value, String strlength,
                                         String mapping, String mapping_relationship,
                                         LinearLayout mEdittextContainer, List<View> views) {

        EditText editAddress = new EditText(getActivity());
        editAddress.setId(View.generateViewId());
        editAddress.setTag(R.id.view_type, edt_view_type);
        editAddress.setTag(R.id.name, edit_field_id);
        editAddress.setTag(R.id.display_label, edt_label);
        editAddress.setTag(R.id.fieldAccess, fieldAccess);
        editAddress.setTag(R.id.mapping, mapping);
        editAddress.setTag(R.id.mapping_relationship, mapping_relationship);

        // The field is not focusable, so no keyboard opens; a tap opens the address picker
        // instead.
        editAddress.setFocusable(false);
        editAddress.setClickable(true);
        editAddress.setEnabled(f_flag);
        editAddress.setTextSize(16);

        editAddress.setCompoundDrawablesWithIntrinsicBounds(null, null,
                new IconicsDrawable(getActivity())
                        .icon(FontAwesome.Icon.faw_angle_right)
                        .colorRes(R.color.cardview_separator)
                        .sizeDp(10)
                , null);
        editAddress.setCompoundDrawablePadding(4);

        TextInputLayout textInputLayout = new TextInputLayout(getActivity());
        textInputLayout.setTag(R.id.view_type, edt_view_type);
        textInputLayout.setTag(R.id.name, edit_field_id);
        textInputLayout.setTag(R.id.display_label, edt_label);
        textInputLayout.setTag(R.id.fieldAccess, fieldAccess);
        textInputLayout.setTag(R.id.mapping, mapping);
        textInputLayout.setTag(R.id.mapping_relationship, mapping_relationship);
        textInputLayout.setId(View.generateViewId());

        if (db.getQueryResult("Quotationedit", "required", edit_field_id).equals("1")) {
            textInputLayout.setHint(edt_label + " *");
        } else {
            textInputLayout.setHint(edt_label);
        }
        textInputLayout.setEnabled(f_flag);
        textInputLayout.addView(editAddress);
        views.add(textInputLayout);
        // The wrapper is added before the click listener is attached; the listener opens the
        // address list for this field.
        mEdittextContainer.addView(textInputLayout, params);

        //Add Address
        editAddress.setOnClickListener(view -> AddressSelectionLists(edit_field_id, editAddress, edt_label));
    }

    private void AddressSelectionLists(String edt_field_id, EditText editAddress, String view_label) {

        View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.address_dialog_list, null);
        ListView list_view = view1.findViewById(R.id.list_view);
        EditText inputSearch = view1.findViewById(R.id.inputSearch);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(view_label);

        // Set the custom icon for the AlertDialog
        builder.setIcon(R.mipmap.ic_launcher);

        builder.setView(view1);

        builder.setNegativeButton("Cancel", (dialog, which) -> {

        });
        inputSearch.setHint("Search Address...");

        final AlertDialog dialog = builder.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(1024);
        }

        // Each entry carries "address_type", shown as text, and "address_id", stored on the field.
        ArrayList<HashMap<String, String>> dArray = GetSpinnerLabels(edt_field_id);
        AddressListAdapter adapter = new AddressListAdapter(getActivity(), dArray);
        list_view.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        list_view.setDivider(null);

        list_view.setOnItemClickListener((adapterView, view2, position, id) -> {
            editAddress.setText(dArray.get(position).get("address_type"));
            // The chosen address id is kept in the record_id tag, separate from the displayed
            // text.
            editAddress.setTag(R.id.record_id, dArray.get(position).get("address_id"));

            dialog.dismiss();
            // A newly picked address is copied again to shipping when the billing checkbox is
            // ticked.
            CallCheckBoxListener();

        });

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                adapter.getFilter().filter(inputSearch.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

    }

    /**
     * Scans every view in every group for the billing checkbox and copies billing to shipping only
     * when it is ticked.
     */
    public void CallCheckBoxListener() {
        List<View> AllViewsList = new ArrayList<>();

        Collection<List<View>> values = allViewsHashMap.values();
        try {
            for (List<View> s : values) {
                AllViewsList.addAll(s);
            }

            for (View view : AllViewsList) {
                // The class is matched by its simple name, ignoring case.
                if (Utils.getClassName(view.getClass()).equalsIgnoreCase("Checkbox")) {
                    CheckBox checkBox = (CheckBox) view;

                    if (checkBox.getTag(R.id.name).toString().equals("billing_address_checkbox") && checkBox.isChecked()) {
                        CopyBillingToShipping(checkBox.isChecked());
                        // Only the first ticked billing checkbox triggers a copy.
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createTextView(String name, String f_access, String type, String label, String mapping, String mapping_relationship, LinearLayout mEdittextContainer, List<View> views) {
        // ~~~~~Text View
        TextView mLabel = new TextView(getActivity());
        mLabel.setId(View.generateViewId());
        // The required flag is stored under the field id without the label suffix, e.g.
        // "amount_label" looks up "amount"; replace() strips every occurrence, not just a trailing
        // one.
        String edit_field_id = name.replace("_label", "");
        // Labels carry view type "0" so they are not treated as input fields.
        mLabel.setTag(R.id.view_type, "0");
        mLabel.setTag(R.id.mapping, mapping);
        mLabel.setTag(R.id.fieldAccess, f_access);
        // The display label tag and the shown text both come from type; the label argument is not
        // read.
        mLabel.setTag(R.id.display_label, type);
        mLabel.setTag(R.id.mapping_relationship, mapping_relationship);

        if (db.getQueryResult("Quotationedit", "required", edit_field_id).equals("1")) {
            mLabel.setText(FromHtml.getText(type) + " *");
        } else {
            mLabel.setText(FromHtml.getText(type));
        }

        mLabel.setTextSize(12);
        mLabel.setPadding(10, 6, 0, 2);
        // The name tag keeps the full name with its suffix, unlike the id used for the required
        // lookup.
        mLabel.setTag(R.id.name, name);

        views.add(mLabel);
        mEdittextContainer.addView(mLabel, params);
    }

    public void createRichTextView(String name, String f_access, String type, String label, String mapping, String mapping_relationship, LinearLayout mEdittextContainer, List<View> views) {
        // ~~~~~Text View
        TextView mLabel = new TextView(getActivity());
        mLabel.setId(View.generateViewId());
        String edit_field_id = name.replace("_label", "");
        mLabel.setTag(R.id.view_type, "0");
        mLabel.setTag(R.id.mapping, mapping);
        mLabel.setTag(R.id.fieldAccess, f_access);
        mLabel.setTag(R.id.display_label, type);
        mLabel.setTag(R.id.mapping_relationship, mapping_relationship);

        if (db.getQueryResult("Quotationedit", "required", edit_field_id).equals("1")) {
            mLabel.setText(FromHtml.getText(type) + " *");
        } else {
            mLabel.setText(FromHtml.getText(type));
        }

        // Rich text labels get larger vertical padding than plain labels.
        mLabel.setPadding(10, 20, 0, 15);
        mLabel.setTextSize(12);
        mLabel.setTag(R.id.name, name);

        views.add(mLabel);
        mEdittextContainer.addView(mLabel, params);
    }


    /**
     * Builds a searchable spinner, tags it, adds it to allViews and linearLayout, sets the
     * starting selection, then attaches the listener chosen by Field_id. Listeners scan allViews
     * when they fire, so they also see views added after this call.
     */
    public void CreateSearchableSpinner(String label, String Field_id, List<String> mapped_dom_array,
                                        boolean fieldAccess, String defaultKey, String defaultValue, String domName,
                                        String mapping, String mappingRelationship,
                                        LinearLayout linearLayout, List<View> allViews) {

        List<String> iterableKeyList = mapped_dom_array;

        final CustomSearchableSpinner searchableSpinner = new CustomSearchableSpinner(getActivity());
        searchableSpinner.setId(View.generateViewId());
        searchableSpinner.setTag(R.id.name, Field_id);
        searchableSpinner.setTag(R.id.dom_name, domName);
        searchableSpinner.setTag(R.id.mapping, mapping);
        // The fieldAccess tag holds defaultKey; the boolean fieldAccess only decides whether the
        // spinner is enabled.
        searchableSpinner.setTag(R.id.fieldAccess, defaultKey);
        searchableSpinner.setTitle("Select " + label);

        searchableSpinner.setTag(R.id.mapping_relationship, mappingRelationship);
        // Starts as "false"; the default listener applies SpinnerFieldAndValues only once this tag
        // reads "true".
        searchableSpinner.setTag(R.id.parent_dependent, "false");

        searchableSpinner.setFocusable(false);
        searchableSpinner.setClickable(true);
        searchableSpinner.setEnabled(fieldAccess);
        searchableSpinner.setBackgroundResource(R.drawable.shape_line);

        allViews.add(searchableSpinner);
        linearLayout.addView(searchableSpinner, params);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, iterableKeyList);
        searchableSpinner.setAdapter(spinnerArrayAdapter);

        if (!defaultValue.isEmpty()) {
            // The selection first goes to the item equal to the field id, then moves to the item
            // whose key matches defaultValue.
            int selectedPosition = spinnerArrayAdapter.getPosition(Field_id);
            searchableSpinner.setSelection(selectedPosition);
            // get key from dom names of domName by defaultValue
            String spinnerValue = Utils.GetkeyBasedOnDomValue(getActivity(), domName, defaultValue);
            int pos = iterableKeyList.indexOf(spinnerValue);
            if (pos != -1) {
                selectSpinnerValue(searchableSpinner, iterableKeyList.get(pos));
            }
        } else {
            searchableSpinner.setSelection(spinnerArrayAdapter.getPosition(Field_id));
        }

        // The starting selection above is set before any listener is attached.
        switch (Field_id) {
            case "valid_until_days":
                searchableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                        spinnerSelectedDays = spinnerArrayAdapter.getItem(position);
                        //Gets 0, custom values for selected items in order to put corresponding value inside valid_until Field.
                        if (spinnerHashmap != null && !spinnerHashmap.isEmpty() && spinnerHashmap.containsKey(Field_id)) {
                            HashMap<String, String> map = spinnerHashmap.get(Field_id);
                            if (map != null && !map.isEmpty()) {
                                // The stored value is a day count, "custom", or absent. Absent or
                                // empty unlocks valid_until.
                                String selectedValue = map.get(spinnerSelectedDays);
                                if (selectedValue != null && !selectedValue.equals("")) {
                                    for (View view1 : allViews) {
                                        if (Utils.getClassName(view1.getClass()).equalsIgnoreCase("LinearLayout")) {
                                            LinearLayout linear = (LinearLayout) view1;
                                            // Every LinearLayout in allViews must carry an
                                            // R.id.name tag, or toString throws here.
                                            String tag_name = linear.getTag(R.id.name).toString();
                                            if (linear.getChildAt(0) instanceof TextInputLayout) {
                                                TextInputLayout child = (TextInputLayout) linear.getChildAt(0);
                                                //Receives current value of quotation_date field in order to add / subtract days if required.
                                                if (tag_name.equals("quotation_date")) {
                                                    if (child.getEditText() != null) {
                                                        QuoteDateValue = child.getEditText().getText().toString();

                                                    }
                                                }
                                                //Checks for the field id of valid_until
                                                if ("valid_until".contains(tag_name)) {
                                                    //If value selected is custom, or "" then unlocks the valid_until field;
                                                    if (selectedValue.equalsIgnoreCase("custom") || selectedValue.equals("")) {
                                                        linear.getChildAt(0).setEnabled(true);
                                                    }
                                                    // if value is a numerical then we add the days to quotation date so to get valid_until value
                                                    // and then prevents editing for the valid_until field
                                                    else {
                                                        // A numeric day count locks the field, so the
                                                        // computed date cannot be edited by hand.
                                                        linear.getChildAt(0).setEnabled(false);
                                                        setValidUntilDate(selectedValue, (TextInputLayout) linear.getChildAt(0), QuoteDateValue);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                //In case no value is mapped release the valid_until field for editing
                                else {
                                    for (View view1 : allViews) {
                                        if (Utils.getClassName(view1.getClass()).equalsIgnoreCase("LinearLayout")) {
                                            LinearLayout linear = (LinearLayout) view1;
                                            String tag_name = linear.getTag(R.id.name).toString();
                                            //Checks for the field id of valid_until
                                            if ("valid_until".contains(tag_name)) {
                                                linear.getChildAt(0).setEnabled(true);
                                            }
                                        }
                                    }
                                }
                                // Runs on both branches, so dependent fields follow every change
                                // of valid_until_days.
                                ValidateDependentFields.CheckDependencyOnCreate(getActivity(), allViews, "Quotation", Field_id, selectedValue, "");
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;
            case "quotation_stage":
                searchableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                        String items = spinnerArrayAdapter.getItem(position);
                        if (spinnerHashmap != null && !spinnerHashmap.isEmpty() && spinnerHashmap.containsKey(Field_id)) {
                            HashMap<String, String> map = spinnerHashmap.get(Field_id);
                            if (map != null && !map.isEmpty() && map.containsKey(items)) {
                                //Contains the current value of quotation_stage
                                String selectedValue = map.get(items);
                                if (selectedValue != null) {
                                    // "Lost" leaves lostReasonList as it is; the lost_reason
                                    // spinner decides it. "Confirmed" and any other stage hide
                                    // every lost field.
                                    switch (selectedValue) {
                                        case "Lost":
                                            ShowHideFields(lostList, View.VISIBLE, allViews);
                                            ShowHideFields(confirmList, View.GONE, allViews);
                                            break;
                                        case "Confirmed":
                                            ShowHideFields(confirmList, View.VISIBLE, allViews);
                                            ShowHideFields(lostList, View.GONE, allViews);
                                            ShowHideFields(lostReasonList, View.GONE, allViews);
                                            break;
                                        default:
                                            ShowHideFields(confirmList, View.GONE, allViews);
                                            ShowHideFields(lostList, View.GONE, allViews);
                                            ShowHideFields(lostReasonList, View.GONE, allViews);
                                            break;
                                    }
                                } else {
                                    ShowHideFields(confirmList, View.GONE, allViews);
                                    ShowHideFields(lostList, View.GONE, allViews);
                                    ShowHideFields(lostReasonList, View.GONE, allViews);
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;
            case "lost_reason":
                searchableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                        String items = spinnerArrayAdapter.getItem(position);
                        if (spinnerHashmap != null && !spinnerHashmap.isEmpty() && spinnerHashmap.containsKey(Field_id)) {
                            HashMap<String, String> map = spinnerHashmap.get(Field_id);
                            if (map != null && !map.isEmpty() && map.containsKey(items)) {
                                //Contains the current value of lost_reason
                                String selectedValue = map.get(items);
                                if (selectedValue != null) {
                                    // Only the exact value "Other" shows the extra lost-reason
                                    // fields.
                                    if (selectedValue.equals("Other")) {
                                        ShowHideFields(lostReasonList, View.VISIBLE, allViews);
                                    } else {
                                        ShowHideFields(lostReasonList, View.GONE, allViews);
                                    }
                                } else {
                                    ShowHideFields(lostReasonList, View.GONE, allViews);
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;
            case "payment_terms":
                searchableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                        String items = spinnerArrayAdapter.getItem(position);
                        if (spinnerHashmap != null && !spinnerHashmap.isEmpty() && spinnerHashmap.containsKey(Field_id)) {
                            HashMap<String, String> map = spinnerHashmap.get(Field_id);
                            if (map != null && !map.isEmpty()) {
                                String selectedValue = map.get(items);
                                if (selectedValue != null) {
                                    // A missing "description" entry gives null. The editor is then
                                    // set with null and the character count is left unchanged.
                                    HashMap<String, String> tempMap = dbHandler.getPaymentTerms(selectedValue);
                                    String description = tempMap.get("description");

                                    List<View> newList = new ArrayList<>();
                                    // Every section's views are searched, not only this spinner's
                                    // allViews.
                                    Collection<List<View>> collection = allViewsHashMap.values();
                                    // Any exception while scanning, such as a child at index 2
                                    // that is not a TextView, is logged and ends the scan without
                                    // updating.
                                    try {
                                        for (List<View> list : collection) {
                                            newList.addAll(list);
                                        }
                                        if (!newList.isEmpty()) {
                                            for (View view1 : newList) {
                                                if (Utils.getClassName(view1.getClass()).equalsIgnoreCase("LinearLayout")) {
                                                    LinearLayout linearLayout1 = (LinearLayout) view1;
                                                    String linearTagName = linearLayout1.getTag(R.id.name).toString();
                                                    if (linearLayout1.getChildAt(0) instanceof RichEditor) {
                                                        if (linearLayout1.getChildAt(0) != null && linearTagName.equals("payment_terms_description")) {
                                                            final RichEditor richTextEditor2 = (RichEditor) linearLayout1.getChildAt(0);
                                                            // Wrappers hold the editor at index 0 and the
                                                            // character counter at index 2.
                                                            final TextView mPreview2 = (TextView) linearLayout1.getChildAt(2);
                                                            // "payment_terms_description" contains
                                                            // "payment_terms", so the tag test matches. The loop
                                                            // stops at the first editor updated.
                                                            if (richTextEditor2.getTag(R.id.name).toString().contains(Field_id)) {
                                                                richTextEditor2.setHtml(description);
                                                                if (description != null) {
                                                                    // The count is the length of the HTML string, markup
                                                                    // included.
                                                                    mPreview2.setText("Characters : " + description.length());
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;
            case "bank_details":
                searchableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                        String items = spinnerArrayAdapter.getItem(position);
                        if (spinnerHashmap != null && !spinnerHashmap.isEmpty() && spinnerHashmap.containsKey(Field_id)) {
                            HashMap<String, String> map = spinnerHashmap.get(Field_id);
                            if (map != null && !map.isEmpty()) {
                                String bankId = map.get(items);
                                HashMap<String, String> tempMap = dbHandler.getBankDetailsFromID(bankId);
                                String description = tempMap.get("description");
                                // Unlike the other description listeners, this scans only allViews
                                // and updates every matching editor, with no early break.
                                for (View view1 : allViews) {
                                    if (Utils.getClassName(view1.getClass()).equalsIgnoreCase("LinearLayout")) {
                                        LinearLayout linearLayout = (LinearLayout) view1;
                                        String linearTagName = linearLayout.getTag(R.id.name).toString();
                                        if (linearLayout.getChildAt(0) != null && linearLayout.getChildAt(0) instanceof RichEditor) {
                                            final RichEditor richTextEditor1 = (RichEditor) linearLayout.getChildAt(0);
                                            final TextView mPreview1 = (TextView) linearLayout.getChildAt(2);
                                            if (richTextEditor1.getTag(R.id.name).toString().equals("bank_details_description")) {
                                                richTextEditor1.setHtml(description);
                                                if (description != null) {
                                                    mPreview1.setText("Characters : " + description.length());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;
            case "terms_and_conditions":
                searchableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                        String items = spinnerArrayAdapter.getItem(position);
                        if (spinnerHashmap != null && !spinnerHashmap.isEmpty() && spinnerHashmap.containsKey(Field_id)) {
                            HashMap<String, String> map = spinnerHashmap.get(Field_id);
                            if (map != null && !map.isEmpty()) {
                                String selectedValue = map.get(items);
                                if (selectedValue != null) {
                                    HashMap<String, String> tempMap = dbHandler.getGeneralTerms(selectedValue);
                                    String description = tempMap.get("description");


                                    List<View> newList = new ArrayList<>();
                                    Collection<List<View>> collection = allViewsHashMap.values();
                                    try {
                                        for (List<View> list : collection) {
                                            newList.addAll(list);
                                        }
                                        if (!newList.isEmpty()) {
                                            for (View view1 : newList) {
                                                if (Utils.getClassName(view1.getClass()).equalsIgnoreCase("LinearLayout")) {
                                                    LinearLayout linearLayout1 = (LinearLayout) view1;
                                                    String linearTagName = linearLayout1.getTag(R.id.name).toString();
                                                    if (linearLayout1.getChildAt(0) instanceof RichEditor) {
                                                        if (linearLayout1.getChildAt(0) != null && linearTagName.equals("terms_n_conditions_description")) {
                                                            final RichEditor richTextEditor2 = (RichEditor) linearLayout1.getChildAt(0);
                                                            final TextView mPreview2 = (TextView) linearLayout1.getChildAt(2);
                                                            // "terms_n_conditions_description" does not contain
                                                            // "terms_and_conditions", so the second test is the
                                                            // one that matches when the editor and wrapper carry
                                                            // the same tag.
                                                            if (richTextEditor2.getTag(R.id.name).toString().contains(Field_id) || richTextEditor2.getTag(R.id.name).equals("terms_n_conditions_description")) {
                                                                richTextEditor2.setHtml(description);
                                                                if (description != null) {
                                                                    mPreview2.setText("Characters : " + description.length());
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;
            default:
                searchableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                        // A pending value is applied once, then removed, so the user's later
                        // choices are kept.
                        if (SpinnerFieldAndValues != null && !SpinnerFieldAndValues.isEmpty() && SpinnerFieldAndValues.containsKey(Field_id)) {
                            if (searchableSpinner.getTag(R.id.parent_dependent).toString() != null) {
                                String parentDependent = searchableSpinner.getTag(R.id.parent_dependent).toString();
                                if (parentDependent != null && parentDependent.equals("true")) {
                                    String SearchableVal = SpinnerFieldAndValues.get(Field_id);
                                    selectSpinnerValue(searchableSpinner, SearchableVal);
                                    SpinnerFieldAndValues.remove(Field_id);
                                }
                            }
                        }
                        // The selection is read after any reselection above, so the dependency
                        // check sees the pending value rather than the item at position.
                        String items = searchableSpinner.getSelectedItem().toString();
                        if (items != null && spinnerHashmap != null && !spinnerHashmap.isEmpty() && spinnerHashmap.containsKey(Field_id)) {
                            HashMap<String, String> map = spinnerHashmap.get(Field_id);
                            if (map != null && !map.isEmpty()) {
                                String selectedValue = map.get(items);
                                if (selectedValue != null) {
                                    ValidateDependentFields.CheckDependencyOnCreate(getActivity(), allViews, "Quotation", Field_id, selectedValue, "");
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;
        }
    }

    /**
     * Sets the valid_until field to quotationDate plus selectedValue days, using the DATE_FORMAT
     * preference for both reading and writing. For example, "30" moves the date 30 days forward,
     * rolling over month and year ends. quotationDate must not be null. If either value does not
     * parse, the field is left unchanged.
     */
    private void setValidUntilDate(String selectedValue, TextInputLayout child, String quotationDate) {
        SimpleDateFormat sdf_external = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"));
        try {
            Date mQuoteDate = sdf_external.parse(quotationDate);
            final Calendar c = Calendar.getInstance();
            if (mQuoteDate != null) {
                c.setTime(mQuoteDate);
            }

            // NumberFormat uses the default locale and parses only the leading number: "15 days"
            // gives 15. In a locale that uses '.' as the decimal point, "7.5" gives 7 after
            // intValue. A negative count moves the date back.
            Number valid_until_days = NumberFormat.getInstance().parse(selectedValue);
            int valid_days = valid_until_days.intValue();
            c.add(Calendar.DAY_OF_MONTH, valid_days);

            String valid_until = sdf_external.format(c.getTime());

            if (child.getEditText() != null) {
                // Cleared before setText, so anything reading it during the text change sees
                // false.
                ChangeValidDate = false;
                child.getEditText().setText(valid_until);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a checkbox for fieldname, marks its label when the form marks the field required,
     * tags it, and adds it to allViews and linearLayout.
     */
    public void createCheckBox(String fieldname, String label,
                               boolean mandatory, String type,
                               String Checkbox_Copy_value,
                               String Checkbox_values,
                               String mapping, String mappingRelationship,
                               LinearLayout linearLayout, List<View> allViews) {

        //Creating Checkbox field
        final CheckBox checkBoxs = new CheckBox(getActivity());
        checkBoxs.setId(View.generateViewId());
        // Only "1" marks the field required and adds " *" to the label. getQueryResult must not
        // return null here.
        String fieldRequired = db.getQueryResult("Quotationedit", "required", fieldname);
        if (fieldRequired.equals("1")) {
            checkBoxs.setText(com.valneza.enjaycrm.singleton.FromHtml.getText(label + " *"));
        } else {
            checkBoxs.setText(com.valneza.enjaycrm.singleton.FromHtml.getText(label));
        }

        // Padding values are pixels, not dp.
        checkBoxs.setPadding(0, 6, 0, 6);

        //Sets tags to access it values later
        checkBoxs.setTag(R.id.name, fieldname);
        checkBoxs.setTag(R.id.display_label, label);
        // The fieldAccess tag holds type, not an access flag.
        checkBoxs.setTag(R.id.fieldAccess, type);
        checkBoxs.setTag(R.id.mapping, mapping);
        checkBoxs.setTag(R.id.mapping_relationship, mappingRelationship);

        //Enables or disables the checkbox
        checkBoxs.setEnabled(mandatory);

        // Only the exact value "1" starts the box checked; anything else leaves it unchecked.
        if (!Checkbox_values.isEmpty() && Checkbox_values.equals("1")) {
            checkBoxs.setChecked(true);
        }

        // The listener is attached after the initial setChecked, so a pre-checked box does not
        // copy billing to shipping when built.
        if (fieldname.equals("billing_address_checkbox")) {
            checkBoxs.setOnCheckedChangeListener((buttonView, isChecked) -> CopyBillingToShipping(isChecked));
        }
        allViews.add(checkBoxs);
        linearLayout.addView(checkBoxs, params);
    }



    /**
     * When val is true, this copies billing values into the shipping entries of addressMapdata and
     * into the shipping relate/select fields, then locks those fields. When val is false, it only
     * unlocks the shipping fields.
     */
    public void CopyBillingToShipping(boolean val)
    {
        if (val) {
            //get existing values from linkedhashmap addressMapdata and replace shipping address entries with the billing address entries that share their key prefix
            if (addressMapdata != null) {
                for (Map.Entry<String, Object> map : addressMapdata.entrySet()) {
                    String billingKey = map.getKey();

                    if (billingKey.contains("BILLING_ADDRESSES")) {
                        for (Map.Entry<String, Object> map1 : addressMapdata.entrySet()) {
                            String shippingKey = map1.getKey();
                            String[] splittedStringBilling = billingKey.split("_");
                            if (shippingKey.contains("SHIPPING_ADDRESSES")) {
                                // Only the first "_" segment of the billing key is matched. For
                                // example, "street_BILLING_ADDRESSES" gives "street", so
                                // "street_SHIPPING_ADDRESSES" receives the billing value.
                                if (shippingKey.startsWith(splittedStringBilling[0])) {
                                    // This only replaces the value of a key that is already
                                    // present. That is not a structural change to the
                                    // LinkedHashMap, so iterating it at the same time does not
                                    // throw ConcurrentModificationException.
                                    addressMapdata.put(shippingKey, map.getValue());
                                }
                            }
                        }
                    }
                }
            }
        }

        // create hashmap for relate and select views to re-select values based on copy billing boolean
        HashMap<String, LinkedHashMap<String, String>> relateAndSelectViewsHashMapForCopyBilling = new HashMap<>();

        //get all views from allViewsHashMap
        List<View> allViews = new ArrayList<>();
        Collection<List<View>> values = allViewsHashMap.values();
        try {
            for (List<View> allViewList : values) {
                allViews.addAll(allViewList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // iterate the view list and get the billing-relate/select view values and put in hasmap
        if (val) {
            for (View relateAndSelectView : allViews) {
                // fill relate select values for copy billing
                if (Utils.getClassName(relateAndSelectView.getClass()).equalsIgnoreCase("TextInputLayout")) {
                    EditText relateEditText = ((TextInputLayout) relateAndSelectView).getEditText();
                    // This throws if a TextInputLayout has no EditText, instead of failing later
                    // on the tag reads.
                    Objects.requireNonNull(relateEditText);
                    // Calling toString() on the view_type and name tags throws
                    // NullPointerException if either tag is missing. Every TextInputLayout's
                    // EditText reached here must therefore carry both tags.
                    String viewType = relateEditText.getTag(R.id.view_type).toString();
                    String getAddId = relateEditText.getTag(R.id.name).toString();
                    StringBuilder ssb = new StringBuilder(((TextInputLayout) relateAndSelectView).getEditText().getText().toString());
                    StringBuilder SRT_rel = new StringBuilder(FromHtml.saveText(ssb.toString()));
                    if ("relate".equals(viewType)) {
                        // The table_name tag is read before the record_id check, so a relate field
                        // without that tag throws even when it has no record id.
                        String TableName = ((TextInputLayout) relateAndSelectView).getEditText().getTag(R.id.table_name).toString();
                        if (((TextInputLayout) relateAndSelectView).getEditText().getTag(R.id.record_id) != null) {

                            String RID_rel = ((TextInputLayout) relateAndSelectView).getEditText().getTag(R.id.record_id).toString();
                            String givenName = ((TextInputLayout) relateAndSelectView).getEditText().getTag(R.id.name).toString();
                            String relModule = ((TextInputLayout) relateAndSelectView).getEditText().getTag(R.id.relate_module).toString();
                            String defaultRelate = ((TextInputLayout) relateAndSelectView).getEditText().getTag(R.id.relate).toString();

                            // A "default" relate stores only id and field_text. Any other relate
                            // is stored with its module and table, and only when its record id is
                            // non-empty.
                            if (defaultRelate != null && !defaultRelate.isEmpty() && defaultRelate.equals("default")) {
                                StringHashMap = new LinkedHashMap<>();
                                StringHashMap.put("id", RID_rel);
                                StringHashMap.put("field_text", String.valueOf(SRT_rel));

                                relateAndSelectViewsHashMapForCopyBilling.put(givenName, StringHashMap);
                            } else {
                                if (!RID_rel.isEmpty()) {
                                    StringHashMap = new LinkedHashMap<>();
                                    StringHashMap.put("id", RID_rel);
                                    StringHashMap.put("module_name", relModule);
                                    StringHashMap.put("table_name", TableName);
                                    StringHashMap.put("current_module", "Quotation");
                                    StringHashMap.put("field_text", String.valueOf(SRT_rel));
                                    relateAndSelectViewsHashMapForCopyBilling.put(givenName, StringHashMap);
                                }
                            }
                        }
                    } else if ("select".equals(viewType) && getAddId.equals("billing_address")) {
                        if (((TextInputLayout) relateAndSelectView).getEditText().getTag(R.id.record_id) != null) {
                            String RID_rel = ((TextInputLayout) relateAndSelectView).getEditText().getTag(R.id.record_id).toString();
                            String givenName = ((TextInputLayout) relateAndSelectView).getEditText().getTag(R.id.name).toString();

                            StringHashMap = new LinkedHashMap<>();
                            StringHashMap.put("id", RID_rel);
                            StringHashMap.put("field_text", String.valueOf(SRT_rel));
                            relateAndSelectViewsHashMapForCopyBilling.put(givenName, StringHashMap);
                        }
                    }
                }
            }
        }


        for (View allView : allViews) {

            if (Utils.getClassName(allView.getClass()).equalsIgnoreCase("TextInputLayout")) {
                EditText editText = ((TextInputLayout) allView).getEditText();
                Objects.requireNonNull(editText);
                String fieldName = editText.getTag(R.id.name).toString();

                String fieldViewType = ((TextInputLayout) allView).getEditText().getTag(R.id.view_type).toString();
                // Only relate and select fields can be shipping targets. All other inputs are
                // skipped before the name switch.
                if (!(fieldViewType.equals("relate") || fieldViewType.equals("select")))
                    continue;

                // Each shipping field reads the collected entry under its own source name:
                // shipping_account reads "account_id", shipping_address reads "billing_address",
                // and shipping_contact reads "billing_contact".
                switch (fieldName) {

                    case "shipping_account":

                        EditText editText1 = ((TextInputLayout) allView).getEditText();
                        if (val) {
                            String FieldValue;
                            LinkedHashMap<String, String> shippingValues = GetShippingFieldValues(relateAndSelectViewsHashMapForCopyBilling, "account_id");
                            // If the source field was not collected, the shipping field is left as
                            // it is and is not disabled.
                            if (!shippingValues.isEmpty()) {
                                if (shippingValues.containsKey("field_text")) {
                                    FieldValue = shippingValues.get("field_text");
                                } else {
                                    FieldValue = "";
                                }

                                String RID;
                                if (shippingValues.containsKey("id")) {
                                    RID = shippingValues.get("id");
                                } else {
                                    RID = "";
                                }

                                editText1.setEnabled(false);
                                editText1.setText(FromHtml.getText(FieldValue));
                                editText1.setTag(R.id.record_id, RID);

                            }
                        } else
                            editText1.setEnabled(true);

                        break;

                    case "shipping_address":

                        EditText editText2 = ((TextInputLayout) allView).getEditText();
                        if (val == true) {
                            String FieldValue;
                            LinkedHashMap<String, String> shippingValues = GetShippingFieldValues(relateAndSelectViewsHashMapForCopyBilling, "billing_address");
                            if (!shippingValues.isEmpty()) {
                                if (shippingValues.containsKey("field_text")) {
                                    FieldValue = shippingValues.get("field_text");
                                } else {
                                    FieldValue = "";
                                }

                                String RID;
                                if (shippingValues.containsKey("id")) {
                                    RID = shippingValues.get("id");
                                } else {
                                    RID = "";
                                }

                                editText2.setEnabled(false);
                                editText2.setText(FromHtml.getText(FieldValue));
                                editText2.setTag(R.id.record_id, RID);

                            }

                        } else
                            editText2.setEnabled(true);

                        break;

                    case "shipping_contact":

                        EditText editText3 = ((TextInputLayout) allView).getEditText();

                        if (val == true) {
                            String FieldValue;
                            LinkedHashMap<String, String> shippingValues = GetShippingFieldValues(relateAndSelectViewsHashMapForCopyBilling, "billing_contact");
                            if (!shippingValues.isEmpty()) {
                                if (shippingValues.containsKey("field_text")) {
                                    FieldValue = shippingValues.get("field_text");
                                } else {
                                    FieldValue = "";
                                }

                                String RID;
                                if (shippingValues.containsKey("id")) {
                                    RID = shippingValues.get("id");
                                } else {
                                    RID = "";
                                }

                                editText3.setEnabled(false);
                                editText3.setText(FromHtml.getText(FieldValue));
                                editText3.setTag(R.id.record_id, RID);

                            }

                        } else
                            editText3.setEnabled(true);

                        break;
                }
            }

        }
    }

    /**
     * Never returns null. A missing key gives a new empty map, so callers can test isEmpty()
     * directly.
     */
    public LinkedHashMap<String, String> GetShippingFieldValues(HashMap<String, LinkedHashMap<String, String>> AddressValuesHashMap, String relateValue) {
        if (!AddressValuesHashMap.isEmpty()) {
            for (Map.Entry<String, LinkedHashMap<String, String>> map : AddressValuesHashMap.entrySet()) {
                String keyID = map.getKey();
                if (keyID.equals(relateValue)) {
                    return map.getValue();
                }
            }
        }
        return new LinkedHashMap<>();
    }

    /**
     * Builds a vertical radio group with one button per option and tags it with the field's name,
     * access, mapping and relationship. It is registered in allViews and then attached to
     * parentLayout.
     */
    public void createRadioGroup(String fieldName, ArrayList<String> options, boolean fieldRequired, String fieldAccess, String fieldIcon, String mapping, String mappingRelationship, LinearLayout parentLayout, List<View> allViews) {

        RadioGroup radioGroup = new RadioGroup(getActivity());

        //set radio button group layout orientation
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        // A generated id gives each dynamically created group and button a distinct id within the
        // layout.
        radioGroup.setId(View.generateViewId());
        radioGroup.setTag(R.id.name, fieldName);
        radioGroup.setTag(R.id.fieldAccess, fieldAccess);
        radioGroup.setTag(R.id.mapping, mapping);
        radioGroup.setTag(R.id.mapping_relationship, mappingRelationship);
        for (int i = 0; i < options.size(); i++) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setId(View.generateViewId());
            radioButton.setText(FromHtml.getText(options.get(i)));
            radioGroup.addView(radioButton);

        }

        radioGroup.setEnabled(fieldRequired);

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
        });

        allViews.add(radioGroup);

        parentLayout.addView(radioGroup, params);
    }

    /**
     * Quotation fragment that builds relate and user selection fields at runtime and launches record
     * pickers for them.
     */

    /**
     * Builds one relate field into linearLayout and records its TextInputLayout in list_view.
     * relate_module "User" gets an inline user autocomplete; every other module gets a read-only
     * field that opens a picker. relate_module must not be null.
     */
    public void createRelateTextInputLayout(final String name, final String table_name, final String record_id, final String display_label, final String field_text, final String view_type, final String relate_module, final String dom_name, boolean enabled, final String field_access, String mapping_value, String relate, String mapping, String mapping_relationship, LinearLayout linearLayout, List<View> list_view) {
        if (!relate_module.equals("User")) {
            EditText mAutocompleteTextview = new EditText(getActivity());
            mAutocompleteTextview.setId(View.generateViewId());
            // The click listener reads these tags back with toString(). So view_type, name,
            // record_id, relate_module and dom_name must all be non-null here, or a tap throws.
            mAutocompleteTextview.setTag(R.id.view_type, view_type);
            mAutocompleteTextview.setTag(R.id.name, name);
            mAutocompleteTextview.setTag(R.id.table_name, table_name);
            mAutocompleteTextview.setTag(R.id.record_id, record_id);
            mAutocompleteTextview.setTag(R.id.relate_module, relate_module);
            mAutocompleteTextview.setTag(R.id.relate, relate);
            mAutocompleteTextview.setTag(R.id.dom_name, dom_name);
            mAutocompleteTextview.setTag(R.id.display_label, display_label);
            mAutocompleteTextview.setTag(R.id.fieldAccess, field_access);
            mAutocompleteTextview.setTag(R.id.mapping,mapping);
            mAutocompleteTextview.setTag(R.id.mapping_relationship,mapping_relationship);
            // The field is not focusable but is clickable, so tapping never raises the keyboard.
            // The tap instead runs the click listener that opens the picker.
            mAutocompleteTextview.setFocusable(false);
            mAutocompleteTextview.setClickable(true);
            mAutocompleteTextview.setEnabled(enabled);
            mAutocompleteTextview.setTextSize(16);
            Drawable drawable_record_view = new IconicsDrawable(getActivity())
                    .icon(FontAwesome.Icon.faw_angle_right)
                    .colorRes(R.color.cardview_separator)
                    .sizeDp(10);
            mAutocompleteTextview.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable_record_view, null);
            mAutocompleteTextview
                    .setCompoundDrawablePadding(4);
            // The same tags are repeated on the layout, since the layout is what list_view
            // exposes. This layout gets no dom_name tag.
            TextInputLayout text_input_makes = new TextInputLayout(getActivity());
            text_input_makes.setTag(R.id.name, name);
            text_input_makes.setTag(R.id.view_type, view_type);
            text_input_makes.setTag(R.id.relate_module, relate_module);
            text_input_makes.setTag(R.id.table_name, table_name);
            text_input_makes.setTag(R.id.relate, relate);
            text_input_makes.setTag(R.id.record_id, record_id);
            text_input_makes.setTag(R.id.display_label, display_label);
            text_input_makes.setTag(R.id.fieldAccess, field_access);
            text_input_makes.setTag(R.id.mapping,mapping);
            text_input_makes.setTag(R.id.mapping_relationship,mapping_relationship);
            text_input_makes.setId(View.generateViewId());
            // Only an exact "1" in the "required" column for this field under "Quotationedit" adds
            // " *" to the hint.
            if (db.getQueryResult("Quotationedit", "required", name).equals("1"))
                text_input_makes.setHint(display_label + " *");
            else
                text_input_makes.setHint(display_label);
            text_input_makes.setEnabled(enabled);
            // The layout is attached before the EditText is added to it. getEditText() only
            // returns the child after the addView below, so the prefill check must stay after it.
            list_view.add(text_input_makes);
            linearLayout.addView(text_input_makes, params);
            text_input_makes.addView(mAutocompleteTextview);
            if (text_input_makes.getEditText() != null && field_text != null) {
                if (!field_text.equals("")) {
                    text_input_makes.getEditText().setText(FromHtml.getText(field_text));
                    // A non-empty saved value disables the layout, so a prefilled relate cannot be
                    // changed here. Empty or null text leaves it enabled.
                    text_input_makes.setEnabled(false);
                }
            }

            // Values are read from the tags and the current text at tap time. A record_id or text
            // changed after creation is what gets sent.
            mAutocompleteTextview.setOnClickListener(view -> {
                String view_type1 = mAutocompleteTextview.getTag(R.id.view_type).toString();
                String name1 = mAutocompleteTextview.getTag(R.id.name).toString();
                String record_id1 = mAutocompleteTextview.getTag(R.id.record_id).toString();
                String relate_module1 = mAutocompleteTextview.getTag(R.id.relate_module).toString();
                String dom_name1 = mAutocompleteTextview.getTag(R.id.dom_name).toString();
                String field_text1 = mAutocompleteTextview.getText().toString();

                if (view_type1.equals("relate")) {
                    //Getting select fields
                    ArrayList<String> select_fields = GetSelectFields(map_mapping_field,name1);
                    // Contact and opportunity pickers always also fetch account_id, id and name,
                    // and the two contact fields also fetch address. These are added before
                    // GetSelectRelateFields so they take part in its matching.
                    if (name1.equals("billing_contact")||name1.equals("shipping_contact")||name1.equals("opportunity_id")){
                        select_fields.add("account_id");
                        select_fields.add("id");
                        select_fields.add("name");
                        if (!name1.equals("opportunity_id")){
                            select_fields.add("address");
                        }
                    }

                    //getting select relate fields
                    ArrayList<HashMap<String, Object>> select_relate_fields = GetSelectRelateFields(map_mapping_field,select_fields,"module_name",relate_module);

                    // Field-specific groups are appended after the mapping-derived ones.
                    // opportunity_id and price_book_name both target QuotationLineItem. They
                    // differ in fetching product_master and price versus id and unit_price.
                    switch (name1){
                        case "account_id":
                        {
                            ArrayList<String> select_fields_value = new ArrayList<>();
                            select_fields_value.add("id");
                            select_fields_value.add("name");
                            select_fields_value.add("discount_on");
                            select_fields_value.add("assigned_user_id");
                            select_fields_value.add("status");
                            select_fields_value.add("price_range");

                            HashMap<String,Object> item_data = new HashMap<>();
                            // Requests the account's PriceBook columns alongside the account
                            // itself.
                            item_data.put("module_name","PriceBook");
                            item_data.put("table_name","pricebook_account");
                            item_data.put("value",select_fields_value);
                            select_relate_fields.add(item_data);
                            break;
                        }

                        case "opportunity_id":
                        {
                            ArrayList<String> select_fields_value = new ArrayList<>();
                            select_fields_value.add("product_master");
                            select_fields_value.add("name");
                            select_fields_value.add("product_code");
                            select_fields_value.add("category");
                            select_fields_value.add("manufacturer");
                            select_fields_value.add("part_number");
                            select_fields_value.add("sub_category");
                            select_fields_value.add("terms_and_conditions");
                            select_fields_value.add("status");
                            select_fields_value.add("subscription_based");
                            select_fields_value.add("price");
                            select_fields_value.add("taxes");
                            select_fields_value.add("taxable");
                            select_fields_value.add("unit_of_measurement");
                            select_fields_value.add("description");
                            select_fields_value.add("hsn_sac");
                            select_fields_value.add("barcode");
                            select_fields_value.add("product_extra_1");
                            select_fields_value.add("product_extra_2");

                            HashMap<String,Object> item_data = new HashMap<>();
                            item_data.put("module_name","QuotationLineItem");
                            item_data.put("table_name","opportunity_quotationlineitem");
                            item_data.put("value",select_fields_value);
                            select_relate_fields.add(item_data);
                            break;
                        }

                        case "price_book_name":
                        {
                            ArrayList<String> select_fields_value = new ArrayList<>();
                            select_fields_value.add("id");
                            select_fields_value.add("name");
                            select_fields_value.add("product_code");
                            select_fields_value.add("category");
                            select_fields_value.add("manufacturer");
                            select_fields_value.add("part_number");
                            select_fields_value.add("sub_category");
                            select_fields_value.add("terms_and_conditions");
                            select_fields_value.add("status");
                            select_fields_value.add("subscription_based");
                            select_fields_value.add("unit_price");
                            select_fields_value.add("taxes");
                            select_fields_value.add("taxable");
                            select_fields_value.add("unit_of_measurement");
                            select_fields_value.add("description");
                            select_fields_value.add("hsn_sac");
                            select_fields_value.add("barcode");
                            select_fields_value.add("product_extra_1");
                            select_fields_value.add("product_extra_2");

                            HashMap<String,Object> item_data = new HashMap<>();
                            item_data.put("module_name","QuotationLineItem");
                            item_data.put("table_name","opportunity_quotationlineitem");
                            item_data.put("value",select_fields_value);
                            select_relate_fields.add(item_data);
                            break;
                        }
                    }

                    Intent intentOppList = new Intent(getActivity(), RecordsListActivity.class);
                    intentOppList.putExtra("relate_module", relate_module1);
                    intentOppList.putExtra("name", name1);
                    intentOppList.putExtra("record_id", record_id1);
                    intentOppList.putExtra("field_text", field_text1);
                    // Both lists go in as Serializable extras, so every value placed in them must
                    // stay Serializable (ArrayList, HashMap and String here).
                    intentOppList.putExtra("select_fields", select_fields);
                    intentOppList.putExtra("select_relate_fields", select_relate_fields);
                    intentOppList.putExtra("Initial_filter_id", GetIDInitialFilter(initial_filter_array, name1,"id"));
                    intentOppList.putExtra("Initial_filter_select_parent_field", GetIDInitialFilter(initial_filter_array, name1,"select_parent_field"));
                    intentOppList.putExtra("LIST_TYPE", "RELATE_LIST");
                    // Both picker branches use request code 1, so the result cannot be told apart
                    // by code alone. View types other than relate and flex-relate do nothing on
                    // tap.
                    startActivityForResult(intentOppList, 1);

                } else if (view_type1.equals("flex-relate")) {
                    Intent intentOppList = new Intent(getActivity(), DynamicModuleSelectActivity.class);
                    intentOppList.putExtra("relate_module", relate_module1);
                    intentOppList.putExtra("name", name1);
                    intentOppList.putExtra("record_id", record_id1);
                    intentOppList.putExtra("field_text", field_text1);
                    intentOppList.putExtra("LIST_TYPE", "RELATE_LIST");
                    intentOppList.putExtra("dom_name",dom_name1);
                    startActivityForResult(intentOppList, 1);
                }
            });
        } else {
            // With no synced users the warning is shown, but the field is still built with an
            // empty suggestion list.
            int user_list_no_count = db.numberOfRows("active_user_list");
            if (user_list_no_count == 0) {
                // users have not been synced yet
                Utils.CallSnakbarForOptimization(getActivity(), linearLayout, getString(R.string.sync_user_warning_msg), getString(R.string.sync_users), ContextCompat.getColor(getActivity(), R.color.red_app), ContextCompat.getColor(getActivity(), R.color.white), ContextCompat.getColor(getActivity(), R.color.white), false);
            }

            final InstantAutoComplete atv = new InstantAutoComplete(getActivity());
            atv.setId(View.generateViewId());
            atv.setTag(R.id.view_type, view_type);
            atv.setTag(R.id.name, name);
            atv.setTag(R.id.table_name, table_name);
            atv.setTag(R.id.record_id, record_id);
            atv.setTag(R.id.fieldAccess, field_access);
            atv.setTag(R.id.relate_module, relate_module);
            atv.setTag(R.id.relate, relate);
            atv.setTag(R.id.dom_name, dom_name);
            atv.setTag(R.id.mapping,mapping);
            atv.setTag(R.id.mapping_relationship,mapping_relationship);
            // Unlike the other relates, this field takes focus so typed text filters the
            // suggestions.
            atv.setFocusable(true);
            atv.setClickable(true);
            atv.setEnabled(enabled);
            atv.setSingleLine(true);
            atv.setTextSize(16);
            // THEME_COLOR_PRIMARY is passed to getColor as a resource id, so the stored value must
            // be a color resource id, not an ARGB value.
            atv.setHintTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            ViewCompat.setBackgroundTintList(atv, ColorStateList.valueOf(getResources().getColor(R.color.faint)));

            // No relate_module or dom_name tag is set on this layout.
            final TextInputLayout text_input_users = new TextInputLayout(getActivity());
            text_input_users.setTag(R.id.name, name);
            text_input_users.setTag(R.id.view_type, view_type);
            text_input_users.setTag(R.id.table_name, table_name);
            text_input_users.setTag(R.id.relate, relate);
            text_input_users.setTag(R.id.mapping,mapping);
            text_input_users.setTag(R.id.record_id, record_id);
            text_input_users.setTag(R.id.display_label, display_label);
            text_input_users.setTag(R.id.fieldAccess, field_access);
            text_input_users.setTag(R.id.mapping_relationship,mapping_relationship);


            text_input_users.setId(View.generateViewId());
            if (db.getQueryResult("Quotationedit", "required", name).equals("1"))
                text_input_users.setHint(display_label + " *");
            else
                text_input_users.setHint(display_label);
            text_input_users.setEnabled(enabled);
            list_view.add(text_input_users);
            linearLayout.addView(text_input_users, params);
            text_input_users.addView(atv);

            // A prefilled user field stays enabled, unlike the other branch, and keeps record_id
            // on both views.
            if (text_input_users.getEditText() != null && field_text != null) {
                if (!field_text.equals("")) {
                    text_input_users.getEditText().setText(FromHtml.getText(field_text));
                    text_input_users.getEditText().setTag(R.id.record_id, record_id);
                    text_input_users.setTag(R.id.record_id, record_id);
                }
            }

            ArrayList<HashMap<String, String>> users;
            // The cache is checked before the row count. A list is cached only when the table has
            // rows, so an empty result is never cached and the table is read again next time. The
            // cached entry must hold ArrayList<HashMap<String,String>>, or this cast or the later
            // reads throw.
            if (Cache.getInstance().getLru().get("cache_users") != null) {
                users = (ArrayList<HashMap<String, String>>) Cache.getInstance().getLru().get("cache_users");
            } else {
                if (user_list_no_count > 0) {
                    users = db.getUserList(false);
                    Cache.getInstance().getLru().put("cache_users", users);
                } else {
                    users = new ArrayList<>();
                }
            }

            ArrayList<Users> users_data = new ArrayList<>();
            for (int i = 0; i < users.size(); i++) {
                // Each row needs first_name, last_name, id and designation keys; a missing key
                // passes null into Users.
                users_data.add(new Users(users.get(i).get("first_name"), users.get(i).get("last_name"), users.get(i).get("id"), users.get(i).get("designation")));

            }
            DynamicUserSelectionAdapter searchAdapter = new DynamicUserSelectionAdapter(getActivity(), users_data);
            atv.setAdapter(searchAdapter);

            final ArrayList<HashMap<String, String>> finalUsers = users;
            try {
                // This runs on both gaining and losing focus. Losing focus hides the keyboard, and
                // with no users either change shows the notice and starts a background user sync.
                atv.setOnFocusChangeListener((v, hasFocus) -> {
                    if (!hasFocus) {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                    if (finalUsers == null || finalUsers.size() <= 0) {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                        Utils.SyncDataInBackgroundServices(getActivity(), "BACKGROUND_USER_SYNC", "show");
                    }
                });
                // Only picking a suggestion updates record_id on both views. Typed text alone
                // leaves the previous id in place.
                atv.setOnItemClickListener((parent, view, position, id) -> {
                    Users user = searchAdapter.getItem(position);
                    // A null item from the adapter throws here.
                    String record_id2 = Objects.requireNonNull(user).getId();
                    atv.setTag(R.id.record_id, record_id2);
                    text_input_users.setTag(R.id.record_id, record_id2);
                });
            } catch (Exception e) {
                // A failure while attaching the listeners falls back to the same notice and sync
                // request.
                e.printStackTrace();
                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                Utils.SyncDataInBackgroundServices(getActivity(), "BACKGROUND_USER_SYNC", "show");
            }


            // With no users, a red note is added inside the layout, and tapping it starts the user
            // sync.
            if (users == null || users.size() <= 0) {
                final String message = getActivity().getResources().getString(R.string.user_data_not_sync);
                TextView tv = new TextView(getActivity());
                tv.setTextColor(Color.RED);
                tv.setTextSize(12);

                Drawable colored_drawable = Utils.setDrawableColor(getActivity(), R.drawable.ic_info_outline_black_24dp, Color.RED);
                // setCompoundDrawables draws the icon only if the drawable already has bounds; it
                // does not apply the intrinsic size.
                tv.setCompoundDrawables(colored_drawable, null, null, null);

                tv.setCompoundDrawablePadding(10);
                tv.setOnClickListener(v -> {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                    Utils.SyncDataInBackgroundServices(getActivity(), "BACKGROUND_USER_SYNC", "show");
                });
                tv.setText(message);
                text_input_users.addView(tv);
            }
        }

    }

    /**
     * Builds extra fetch groups for the record list: one map per related module. Each map holds
     * the key entry set to the module name, "value" with its columns, and "table_name" when the
     * key is "module_name". Returns an empty list when the mapping is null or empty.
     */
    private ArrayList<HashMap<String, Object>> GetSelectRelateFields(HashMap<String, String> map_mapping_field, ArrayList<String> select_fields, String key, String relate_module) {
        ArrayList<HashMap<String, Object>> select_relate_fields = new ArrayList<>();
        if (map_mapping_field!=null&&!map_mapping_field.isEmpty()){
            ArrayList<String> list_values =  new ArrayList<>();

            //Preparing relate field list
            for (int i = 0; i < select_fields.size(); i++) {
                String value = select_fields.get(i);
                for (Map.Entry<String,String> entry : map_mapping_field.entrySet()) {
                    String relate_value = entry.getValue();
                    if (value.equals(relate_value)){
                        list_values.add(relate_value);
                    }
                }
            }

            //Preparing select relate fields
            if (list_values.size()>0){
                // This iterates a HashMap, so the order of the groups and of the fields inside
                // each group follows hash order. It does not follow the order of select_fields or
                // of insertion into the map.
                for (Map.Entry<String,String> entry : map_mapping_field.entrySet()) {
                    HashMap<String, Object> item_data = new HashMap<>();
                    String entry_key = entry.getKey();
                    String entry_value = entry.getValue();

                    if (list_values.contains(entry_value)){
                        String module_name = Utils.GetModuleNameBasedOnField(getActivity(),"Quotation",entry_value,"name","module");
                        // Only fields owned by another module become a group; fields of
                        // relate_module itself are left to select_fields. An empty module name
                        // skips the entry, but a null one would throw here.
                        if (!module_name.isEmpty()&&!module_name.equals(relate_module)){

                            ArrayList<String> select_fields_value = new ArrayList<>();
                            switch (entry_key) {
                                // team_id, phone and email are stored in more than one column, so
                                // each expands to its column pair. Any other key is requested
                                // under its own name.
                                case "team_id": {
                                    select_fields_value.add("team_set_id");
                                    select_fields_value.add("team_id");
                                    break;
                                }
                                case "phone":{
                                    select_fields_value.add("phone_json");
                                    select_fields_value.add("phone_primary");
                                    break;
                                }
                                case "email":{
                                    select_fields_value.add("email_json");
                                    select_fields_value.add("email_primary");
                                    break;
                                }
                                default: {
                                    //If item not found within above
                                    select_fields_value.add(entry_key);
                                    break;
                                }
                            }

                            // Every group also carries id, name and address, each added once even
                            // if the key already supplied it.
                            if (!select_fields_value.contains("id")){
                                select_fields_value.add("id");
                            }

                            if (!select_fields_value.contains("name")){
                                select_fields_value.add("name");
                            }

                            if (!select_fields_value.contains("address")){
                                select_fields_value.add("address");
                            }

                            item_data.put("value",select_fields_value);
                            // table_name is looked up only when the grouping key is "module_name",
                            // using relate_module and the field name.
                            if (key.equals("module_name")){
                                String table_name =  Utils.GetModuleNameBasedOnField(getActivity(),relate_module,entry_value,"name","table_name");
                                item_data.put("table_name",table_name);
                            }
                            item_data.put(key,module_name);

                            // Groups are keyed by module name. A second mapped field from the same
                            // module is appended to the existing group's "value" list instead of
                            // starting a new group, and the new group's table_name is dropped. For
                            // example, if "phone" is visited before "email" and both resolve to
                            // one module, the result is a single group [phone_json, phone_primary,
                            // id, name, address, email_json, email_primary].
                            if (select_relate_fields.size() > 0) {
                                boolean is_not_process = true;
                                for (int i1 = 0; i1 < select_relate_fields.size(); i1++) {
                                    HashMap<String, Object> select_field = select_relate_fields.get(i1);

                                    //check for existing item with same value
                                    if (select_field.get(key).equals(item_data.get(key))) {

                                        //Getting array values
                                        ArrayList<String> select_value = (ArrayList<String>) select_field.get("value");
                                        // A group without a list gets a fresh one so the merge
                                        // below can append to it.
                                        if (select_value==null){
                                            select_value = new ArrayList<>();
                                        }

                                        switch (entry_key) {
                                            case "team_id": {
                                                select_value.add("team_set_id");
                                                select_value.add("team_id");
                                                break;
                                            }
                                            case "phone":{
                                                select_value.add("phone_json");
                                                select_value.add("phone_primary");
                                                break;
                                            }
                                            case "email":{
                                                select_value.add("email_json");
                                                select_value.add("email_primary");
                                                break;
                                            }
                                            default: {
                                                //If item not found within above
                                                select_value.add(entry_key);
                                                break;
                                            }
                                        }

                                        if (select_value!=null&&!select_value.contains("id")){
                                            select_value.add("id");
                                        }

                                        if (select_value!=null&&!select_value.contains("name")){
                                            select_value.add("name");
                                        }

                                        if (select_value!=null&&!select_value.contains("address")){
                                            select_value.add("address");
                                        }

                                        //Updating values into above items
                                        select_field.put("value",select_value);
                                        select_relate_fields.set(i1,select_field);
                                        is_not_process=false;
                                        break;
                                    }
                                }
                                if (is_not_process){
                                    select_relate_fields.add(item_data);
                                }
                            }  else {
                                select_relate_fields.add(item_data);
                            }
                        }
                    }
                }
            }
        }
        return select_relate_fields;
    }

    /**
     * Builds the date, time and date-time rows of the quotation form. Every row is tagged with the
     * field name, view type, field access, mapping and mapping relationship, then added to both the
     * caller's list and the form.
     */


    /**
     * Adds a row holding a date field and a time field, each weighted 1.0 of a sum of 2.0, plus a
     * clear icon. defString is "date" or "date,time".
     */
    public void createDateTimePicker(String name, String Viewtype, boolean enabled, String fieldAccess, String defString, String strings, String Type, String Editinviewmode, String mappings, String mappingrel, LinearLayout form, List<View> list) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);

        LinearLayout dateTimeLayout = new LinearLayout(getActivity());
        dateTimeLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateTimeLayout.setLayoutParams(params);
        dateTimeLayout.setWeightSum(2.0f);

        // The same tags go on the row, both EditTexts and both TextInputLayouts, so any of these
        // views can be traced back to its field.
        dateTimeLayout.setTag(R.id.name, name);
        dateTimeLayout.setTag(R.id.view_type, Viewtype);
        dateTimeLayout.setTag(R.id.fieldAccess, fieldAccess);
        dateTimeLayout.setTag(R.id.mapping, mappings);
        dateTimeLayout.setTag(R.id.mapping_relationship, mappingrel);


        EditText dateEditText = new EditText(getActivity());
        dateEditText.setId(View.generateViewId());
        // Not focusable, so the keyboard never opens; values come only from the picker dialogs
        // opened by the click listeners.
        dateEditText.setFocusable(false);
        dateEditText.setClickable(true);
        dateEditText.setTag(R.id.name, name);
        dateEditText.setEnabled(enabled);
        dateEditText.setTag(R.id.view_type, Viewtype);
        dateEditText.setTag(R.id.fieldAccess, fieldAccess);
        dateEditText.setTag(R.id.mapping, mappings);
        dateEditText.setTag(R.id.mapping_relationship, mappingrel);
        dateEditText.setTextSize(16);
        SetColorOnEdittextPlat(dateEditText);



        TextInputLayout til_date = new TextInputLayout(getActivity());
        til_date.setTag(R.id.name, name);
        til_date.setTag(R.id.view_type, Viewtype);
        til_date.setTag(R.id.mapping, mappings);
        til_date.setTag(R.id.fieldAccess, fieldAccess);
        til_date.setTag(R.id.mapping_relationship, mappingrel);
        til_date.setId(View.generateViewId());
        til_date.setHint("Date:");
        til_date.setLayoutParams(new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.WRAP_CONTENT, AppBarLayout.LayoutParams.WRAP_CONTENT, 1.0f));



        EditText timeEditText = new EditText(getActivity());
        timeEditText.setId(View.generateViewId());
        timeEditText.setFocusable(false);
        timeEditText.setClickable(true);
        timeEditText.setEnabled(enabled);
        timeEditText.setTag(R.id.name, name);
        timeEditText.setTag(R.id.view_type, Viewtype);
        timeEditText.setTag(R.id.fieldAccess, fieldAccess);
        timeEditText.setTag(R.id.mapping, mappings);
        timeEditText.setTag(R.id.mapping_relationship, mappingrel);
        timeEditText.setTextSize(16);

        SetColorOnEdittextPlat(timeEditText);

        if (defString != null && !defString.isEmpty()) {
            List<String> defStrings = Utils.ConvertStringToList(defString, ",");
            // With no time part, the time falls back to the current clock as 24-hour HH:mm:ss, for
            // example "14:05:09", formatted in the default locale.
            if (defStrings.size() > 1) {
                time = defStrings.get(1);
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss"); //setting format
                Date currenttime = Calendar.getInstance().getTime(); //getting current time
                time = simpleDateFormat.format(currenttime.getTime());
            }

            dateEditText.setText(Utility.Default_date_Format(getActivity(), defStrings.get(0)));
            timeEditText.setText(Utility.getTime(getActivity(), time, "HH:mm:ss", "CRM_TIME_FORMAT", "Create"));
        }
        TextInputLayout tilTime = new TextInputLayout(getActivity());
        tilTime.setTag(R.id.name, name);
        tilTime.setTag(R.id.view_type, Viewtype);
        tilTime.setTag(R.id.mapping, mappings);
        tilTime.setTag(R.id.fieldAccess, fieldAccess);
        tilTime.setTag(R.id.mapping_relationship, mappingrel);
        tilTime.setId(View.generateViewId());
        tilTime.setHint("Time:");
        tilTime.setLayoutParams(new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.WRAP_CONTENT, AppBarLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        ImageView button_icon = new ImageView(getActivity());
        button_icon.setId(View.generateViewId());
        button_icon.setTag(R.id.name, "button_cancel");
        // The tag "button_cancel" sets the icon apart from the field views, which carry the field
        // name.
        button_icon.setImageBitmap(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_close).colorRes(Utils.getAttr(getActivity(), "colorPrimary")).sizeDp(15).toBitmap());

        dateEditText.setOnClickListener(view -> {
            Utils.SelectDateFragment datePickerFragment = new Utils.SelectDateFragment(getActivity(), dateEditText, timeEditText, dateTimeLayout, name, "Quotation", Viewtype, strings, Type, Editinviewmode);
            datePickerFragment.show(getActivity().getSupportFragmentManager(), "DatePicker");
        });
        timeEditText.setOnClickListener(view -> {
            Utils.SelectTimeFragment timePickerFragment = new Utils.SelectTimeFragment(getActivity(), timeEditText, dateTimeLayout, name, strings, Type, Editinviewmode);
            timePickerFragment.show(getActivity().getSupportFragmentManager(), "TimePicker");
        });

        //Add edittext to linear layout
        til_date.addView(dateEditText);
        tilTime.addView(timeEditText);
        dateTimeLayout.addView(til_date);
        dateTimeLayout.addView(tilTime);
        dateTimeLayout.addView(button_icon);


        // The icon is hidden at first only when both fields are empty. Afterwards each watcher
        // looks only at its own field, so visibility follows whichever field changed last.
        if (dateEditText.getText().toString().trim().isEmpty() && timeEditText.getText().toString().trim().isEmpty()) {
            button_icon.setVisibility(View.GONE);
        }

        dateEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (dateEditText.getText().toString().trim().isEmpty()) {
                    button_icon.setVisibility(View.GONE);
                } else
                    button_icon.setVisibility(View.VISIBLE);

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (dateEditText.getText().toString().trim().isEmpty()) {
                    button_icon.setVisibility(View.GONE);
                } else
                    button_icon.setVisibility(View.VISIBLE);

            }
        });
        //Add Textchagning Listener
        timeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (timeEditText.getText().toString().trim().isEmpty()) {
                    button_icon.setVisibility(View.GONE);
                } else
                    button_icon.setVisibility(View.VISIBLE);

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (timeEditText.getText().toString().trim().isEmpty()) {
                    button_icon.setVisibility(View.GONE);
                } else
                    button_icon.setVisibility(View.VISIBLE);

            }
        });

        button_icon.setOnClickListener(v -> {
            // Compares against "" without trimming, so whitespace-only text counts as a selection.
            if (dateEditText.getText().toString().equals("") && timeEditText.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(getActivity(),"No Date and Time Selected.");
            } else {
                //Show alert dialog for removing data
                AlertDialogCustom.showConfirmationDialog(getActivity(), "Confirmation", "Do you want to clear the selected date and time ?", getString(R.string.yes), getString(R.string.no), true, () -> {
                    // Each setText("") fires the watchers. The explicit GONE afterwards keeps the
                    // icon hidden whatever order they ran in.
                    dateEditText.setText("");
                    timeEditText.setText("");
                    // Clears any validation error left on the fields along with their values.
                    dateEditText.setError(null);
                    timeEditText.setError(null);
                    button_icon.setVisibility(View.GONE);
                });
            }
        });
        // Applied to the TextInputLayouts after the children are added, alongside the enabled
        // state already set on each EditText.
        til_date.setEnabled(enabled);
        tilTime.setEnabled(enabled);
        // Rows in the list are what the date watcher scans to find the valid-until row.
        list.add(dateTimeLayout);
        form.addView(dateTimeLayout, this.params);
    }

    /**
     * Time-only row. The single field takes the full weight of 2.0, and defString must be
     * HH:mm:ss.
     */
    public void createTimePicker(String name, String Viewtype, boolean enabled, String fieldAccess, String defString, String strings, String Type, String Editinviewmode, String mappings, String mappingrel, LinearLayout form, List<View> list) {
        LinearLayout timeLayout = new LinearLayout(getActivity());
        timeLayout.setOrientation(LinearLayout.HORIZONTAL);
        timeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        timeLayout.setWeightSum(2.0f);
        timeLayout.setTag(R.id.name, name);
        timeLayout.setTag(R.id.view_type, Viewtype);
        timeLayout.setTag(R.id.fieldAccess, fieldAccess);
        timeLayout.setTag(R.id.mapping, mappings);
        timeLayout.setTag(R.id.mapping_relationship, mappingrel);

        //Time EditText
        EditText timeEditText = new EditText(getActivity());
        timeEditText.setId(View.generateViewId());
        timeEditText.setFocusable(false);
        timeEditText.setClickable(true);
        timeEditText.setEnabled(enabled);
        timeEditText.setTag(R.id.name, name);
        timeEditText.setTag(R.id.view_type, Viewtype);
        timeEditText.setTag(R.id.mapping, mappings);
        timeEditText.setTag(R.id.fieldAccess, fieldAccess);
        timeEditText.setTag(R.id.mapping_relationship, mappingrel);
        timeEditText.setTextSize(16);
        SetColorOnEdittextPlat(timeEditText);

        if (defString != null && !defString.isEmpty()) {
            timeEditText.setText(Utility.getTime(getActivity(), defString, "HH:mm:ss", "CRM_TIME_FORMAT", "Create"));
        }


        ImageView button_icon = new ImageView(getActivity());
        button_icon.setId(View.generateViewId());
        button_icon.setTag(R.id.name, "button_cancel");
        button_icon.setImageBitmap(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_close).colorRes(Utils.getAttr(getActivity(), "colorPrimary")).sizeDp(15).toBitmap());

        //TextInputLayout
        TextInputLayout tilTime = new TextInputLayout(getActivity());
        tilTime.setTag(R.id.name, name);
        tilTime.setTag(R.id.view_type, Viewtype);
        tilTime.setTag(R.id.mapping, mappings);
        tilTime.setTag(R.id.fieldAccess, fieldAccess);
        tilTime.setTag(R.id.mapping_relationship, mappingrel);
        tilTime.setId(View.generateViewId());
        tilTime.setHint("Time:");
        // AppBarLayout.LayoutParams extends LinearLayout.LayoutParams, so the weight is honoured
        // inside the horizontal row.
        tilTime.setLayoutParams(new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.WRAP_CONTENT, AppBarLayout.LayoutParams.WRAP_CONTENT, 2.0f));

        timeEditText.setOnClickListener(v -> {
            Utils.SelectTimeFragment timePickerFragment = new Utils.SelectTimeFragment(getActivity(), timeEditText, timeLayout, name, strings, Type, Editinviewmode);
            timePickerFragment.show(getActivity().getSupportFragmentManager(), "TimePicker");
        });



        tilTime.addView(timeEditText);
        timeLayout.addView(tilTime);
        timeLayout.addView(button_icon);
        if (timeEditText.getText().toString().trim().isEmpty()) {
            button_icon.setVisibility(View.GONE);
        }
        timeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (timeEditText.getText().toString().trim().isEmpty()) {
                    button_icon.setVisibility(View.GONE);
                } else
                    button_icon.setVisibility(View.VISIBLE);
            }


            @Override
            public void afterTextChanged(Editable s) {
                if (timeEditText.getText().toString().trim().isEmpty()) {
                    button_icon.setVisibility(View.GONE);
                } else
                    button_icon.setVisibility(View.VISIBLE);

            }
        });

        button_icon.setOnClickListener(v -> {
            if (timeEditText.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(getActivity(),"No Time Selected.");
            } else {
                //Show alert dialog for removing data
                AlertDialogCustom.showConfirmationDialog(getActivity(), "Confirmation", "Do you want to clear the selected time ?", getString(R.string.yes), getString(R.string.no), true, () -> {
                    timeEditText.setText("");
                    timeEditText.setError(null);
                    button_icon.setVisibility(View.GONE);
                });
            }
        });
        tilTime.setEnabled(enabled);
        list.add(timeLayout); //added to list
        form.addView(timeLayout, params);
    }

    /**
     * Date-only row. defString is a single date, and the quotation_date field is also prefilled
     * with today.
     */
    public void createDatePicker(String name, String Viewtype, boolean enabled, String fieldAccess, String defString, String strings, String Type, String Editinviewmode, String mappings, String mappingrel, LinearLayout form, List<View> list) {

        LinearLayout dateLayout = new LinearLayout(getActivity());
        dateLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dateLayout.setWeightSum(2.0f);
        dateLayout.setTag(R.id.name, name);
        dateLayout.setTag(R.id.view_type, Viewtype);
        dateLayout.setTag(R.id.fieldAccess, fieldAccess);
        dateLayout.setTag(R.id.mapping, mappings);
        dateLayout.setTag(R.id.mapping_relationship, mappingrel);

        //Date EditText
        EditText dateEditText = new EditText(getActivity());
        dateEditText.setId(View.generateViewId());
        dateEditText.setFocusable(false);
        dateEditText.setClickable(true);
        dateEditText.setEnabled(enabled);
        dateEditText.setTag(R.id.name, name);
        dateEditText.setTag(R.id.view_type, Viewtype);
        dateEditText.setTag(R.id.fieldAccess, fieldAccess);
        dateEditText.setTag(R.id.mapping, mappings);
        dateEditText.setTag(R.id.mapping_relationship, mappingrel);
        dateEditText.setTextSize(16);
        SetColorOnEdittextPlat(dateEditText);

        if (defString != null && !defString.isEmpty()) {

            dateEditText.setText(Utility.Default_date_Format(getActivity(), defString));
        }


        ImageView button_icon = new ImageView(getActivity());
        button_icon.setId(View.generateViewId());
        button_icon.setTag(R.id.name, "button_cancel");
        button_icon.setImageBitmap(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_close).colorRes(Utils.getAttr(getActivity(), "colorPrimary")).sizeDp(15).toBitmap());

        TextInputLayout tilDate = new TextInputLayout(getActivity());
        tilDate.setTag(R.id.name, name);
        tilDate.setTag(R.id.view_type, Viewtype);
        tilDate.setTag(R.id.mapping, mappings);
        tilDate.setTag(R.id.fieldAccess, fieldAccess);
        tilDate.setTag(R.id.mapping_relationship, mappingrel);
        tilDate.setId(View.generateViewId());
        tilDate.setHint("Date:");
        tilDate.setLayoutParams(new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.WRAP_CONTENT, AppBarLayout.LayoutParams.WRAP_CONTENT, 2.0f));

        dateEditText.setOnClickListener(view -> {
            ChangeValidDate = true;
            // A date-only row has no time field, so the date field fills both field slots of the
            // picker.
            Utils.SelectDateFragment datePickerFragment = new Utils.SelectDateFragment(getActivity(), dateEditText, dateEditText, dateLayout, name, "Quotation", Viewtype, strings, Type, Editinviewmode);
            datePickerFragment.show(getActivity().getSupportFragmentManager(), "DatePicker");
        });

        tilDate.addView(dateEditText);
        dateLayout.addView(tilDate);
        dateLayout.addView(button_icon);
        if (dateEditText.getText().toString().trim().isEmpty()) {
            button_icon.setVisibility(View.GONE);
        }
        dateEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (dateEditText.getText().toString().trim().isEmpty()) {
                    button_icon.setVisibility(View.GONE);
                } else {
                    button_icon.setVisibility(View.VISIBLE);
                    // Lock or unlock the valid-until field depending on the selected period
                    for (View view : list) {
                        // Only rows whose runtime class is exactly LinearLayout are checked. Every
                        // row built here is one.
                        if (Utils.getClassName(view.getClass()).equalsIgnoreCase("LinearLayout")) {

                            LinearLayout ValidDateLayout = (LinearLayout) view;
                            // Matches when the row name is a substring of "valid_until", including
                            // the full name itself.
                            if ("valid_until".contains(ValidDateLayout.getTag(R.id.name).toString())) {
                                if (spinnerSelectedDays != null && !spinnerSelectedDays.equalsIgnoreCase("custom")) {
                                    // Child 0 is the TextInputLayout added first to every row,
                                    // which is what makes the cast below hold.
                                    ValidDateLayout.getChildAt(0).setEnabled(false);
                                    // Recomputes the valid-until date only after a user-driven
                                    // pick. The initial prefill does not overwrite it.
                                    if (ChangeValidDate) {
                                        setValidUntilDate(spinnerSelectedDays, (TextInputLayout) ValidDateLayout.getChildAt(0), dateEditText.getText().toString());
                                    }
                                } else {
                                    ValidDateLayout.getChildAt(0).setEnabled(true);
                                }
                            }
                        }
                    }
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
                if (dateEditText.getText().toString().trim().isEmpty()) {
                    button_icon.setVisibility(View.GONE);
                } else
                    button_icon.setVisibility(View.VISIBLE);

            }
        });
        // Runs after the watcher is attached, so the prefill still updates the icon and scans the
        // list. It only reaches rows already added before this one. Today's date also replaces any
        // default set above.
        if (name.equals("quotation_date")) {
            SetCurrentDateInitially(dateEditText, name);
            // On edit the quotation date is locked to its existing value.
            if (this.Type != null && this.Type.equals("EDIT_RECORD"))
                tilDate.setEnabled(false);
        }

        button_icon.setOnClickListener(v -> {
            if (dateEditText.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(getActivity(),"No Date Selected.");
            } else {
                //Show alert dialog for removing data
                AlertDialogCustom.showConfirmationDialog(getActivity(), "Confirmation", "Do you want to clear the selected date ?", getString(R.string.yes), getString(R.string.no), true, () -> {
                    dateEditText.setText("");
                    dateEditText.setError(null);
                    button_icon.setVisibility(View.GONE);
                });
            }
        });
        list.add(dateLayout); //added layout to list
        form.addView(dateLayout, params);
    }

    /**
     * Writes today's date in the user's DATE_FORMAT. Calendar.MONTH is zero-based, hence the +1.
     */
    private void SetCurrentDateInitially(EditText editText, String name) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Month and day are not zero-padded. SimpleDateFormat parsing ignores the letter count for
        // numbers, so single digits still parse as yyyy-MM-dd.
        String currentDate = year + "-" + month + "-" + dayOfMonth;

        //Convert currentDate
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat spf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"));


        try {
            Date newDate = simpleDateFormat.parse(currentDate);
            if (newDate != null) {
                editText.setText(spf.format(newDate));
            }
        } catch (ParseException e) {
            // On a parse failure the field is left as it was.
            e.printStackTrace();
        }
    }

    /**
     * Gives every picker field the same faint underline tint, whether or not it is enabled.
     */
    private void SetColorOnEdittextPlat(EditText editText) {
        //Set Default Color
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(getResources().getColor(R.color.faint)));
    }

    /**
     * This fragment builds quotation form fields at runtime: a time picker dialog, multi-select chips
     * and an attachment list. It also gates the file chooser behind storage permissions and a
     * total-size limit.
     */

    public void TimePickerDialog(final EditText view_time, final String time) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.time_picker_dialog, null);
        builder.setView(dialogView);

        final NumberPicker hourPicker = (NumberPicker) dialogView.findViewById(R.id.hour);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23); // 0 to 23
        final NumberPicker minutePicker = (NumberPicker) dialogView.findViewById(R.id.minute);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59); // 00 to 59
        minutePicker.setFormatter(value -> String.format("%02d", value));
        NumberPicker secondPicker = (NumberPicker) dialogView.findViewById(R.id.seconds);
        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(59); // 00 to 59
        secondPicker.setFormatter(value -> String.format("%02d", value));

        final TextView textView = (TextView) dialogView.findViewById(R.id.txtTime);
        // A non-empty time must be "HH:mm:ss" with three numeric parts; a missing part throws.
        // When time is empty, the pickers keep their defaults, while hour, minute and seconds keep
        // whatever earlier dialogs left in them.
        if (!time.isEmpty()) {
            String[] parts = time.split(":");
            hour = Integer.parseInt(parts[0]);
            minute = Integer.parseInt(parts[1]);
            seconds = Integer.parseInt(parts[2]);
            hourPicker.setValue(hour);
            minutePicker.setValue(minute);
            secondPicker.setValue(seconds);
            CallSetText(textView, hour, minute, seconds);
        }

        // Set listener to update the TextView when the hour changes
        hourPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            hour = newVal;
            CallSetText(textView, hour, minute, seconds);
        });

        // Set listener to update the TextView when the minute changes
        minutePicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            minute = newVal;
            CallSetText(textView, hour, minute, seconds);
        });

        // Set listener to update the TextView when the seconds change
        secondPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            seconds = newVal;
            CallSetText(textView, hour, minute, seconds);
        });

        builder.setPositiveButton("OK", (dialog, id) -> {
            // The OK button stores a zero-padded string from the last picked values. For example,
            // 7, 5 and 0 become "07:05:00".
            this.time = String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", seconds);
            populateSetTime(view_time, this.time);
        });

        builder.setNegativeButton("Cancel", (dialog, id) -> {
        });

        builder.create();
        builder.show();
    }

    /**
     * Each part is padded to two digits. For example, 9, 3 and 7 show as "09:03:07".
     */
    private void CallSetText(TextView textView, int hour, int minute, int seconds) {
        textView.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", seconds));
    }

    public void createMultiSelect(String attr_name, final List<String> list, String dis_label, String selectField, boolean noteditable, String field_access, String fieldValue, String type, String finalMapping, String finalMappingRelationship, LinearLayout layoutItems, List<View> views, String required) {
        final LinearLayout multiSelectLayout = new LinearLayout(getActivity());
        multiSelectLayout.setOrientation(LinearLayout.VERTICAL);
        multiSelectLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Downstream code reads field metadata back from these view tags. record_id starts as
        // fieldValue and later holds the comma-joined selection.
        multiSelectLayout.setTag(R.id.name, attr_name);
        multiSelectLayout.setTag(R.id.view_type, "multi-select");
        multiSelectLayout.setTag(R.id.name, attr_name);
        multiSelectLayout.setTag(R.id.dom_name, selectField);
        multiSelectLayout.setTag(R.id.display_label, dis_label);
        multiSelectLayout.setTag(R.id.fieldAccess, field_access);
        multiSelectLayout.setTag(R.id.mapping, finalMapping);
        multiSelectLayout.setTag(R.id.function, type);
        multiSelectLayout.setTag(R.id.record_id, fieldValue);
        multiSelectLayout.setTag(R.id.mapping_relationship, finalMappingRelationship);
        // The enabled state takes noteditable exactly as passed.
        multiSelectLayout.setEnabled(noteditable);
        multiSelectLayout.setPadding(1, 0, 0, 0);

        final Chip chip = new Chip(getActivity());
        // This is 4dp on every side, converted to pixels for the current screen density.
        chip.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        // required must not be null. Only "1" adds the asterisk.
        if (required.equals("1")) {
            chip.setText(FromHtml.getText(getString(R.string.add_tag, dis_label + " *")));
        } else
            chip.setText(FromHtml.getText(getString(R.string.add_tag, dis_label)));
        chip.setTextSize(14);
        chip.setEnabled(noteditable);
        chip.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        chip.setTextColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip.setCloseIconTint(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip.setChipStrokeWidth(2f);
        chip.setChipBackgroundColorResource(android.R.color.transparent);
        multiSelectLayout.addView(chip);

        chip.setOnClickListener(view -> {
            // Handle chip click event
            ArrayList<String> selectedItems = new ArrayList<>();
            // The current selection lives in the record_id tag as a comma-joined string and is
            // parsed back to preselect items in the popup.
            if (multiSelectLayout.getTag(R.id.record_id) != null && !multiSelectLayout.getTag(R.id.record_id).toString().isEmpty()) {
                selectedItems = (ArrayList<String>) Utils.ConvertStringToList(multiSelectLayout.getTag(R.id.record_id).toString(), ",");
            }
            HashMap<String, String> data = new HashMap<>();
            ItemsSelectedListPOP.Items_Selected_List_POP(getActivity(), "multi-choice", multiSelectLayout.getTag(R.id.display_label).toString(), Utils.GetListFromMap(data), selectedItems, selectedList -> {
                multiSelectLayout.requestFocus();
                // An empty selection leaves both the tag and the displayed chips unchanged, so a
                // field cannot be cleared from here.
                if (selectedList.size() > 0) {
                    String names = TextUtils.join(",", selectedList);
                    multiSelectLayout.setTag(R.id.record_id, names);
                    DisplayMultiSelectField(multiSelectLayout, names, false);
                }
            });
        });
        views.add(multiSelectLayout);
        layoutItems.addView(multiSelectLayout, params);
    }

    private void DisplayMultiSelectField(final LinearLayout selectedLayout, String selected_items, boolean isExpanded) {
        // Split the selected items into a list
        List<String> selectedItems = Utils.ConvertStringToList(selected_items, ",");
        int count = selectedItems.size();
        // Collapsed views show at most two chips. For example, 5 selected items collapsed gives 2
        // chips plus a "more" chip with a count of 3, while expanded shows all 5 and a "less"
        // chip.
        int displayLimit = (!isExpanded && count > 2) ? 2 : count;
        // Create a ChipGroup to hold chips
        ChipGroup chipGroup = new ChipGroup(getActivity());
        chipGroup.setClipToOutline(true);
        // Remove all views from layout except the first one
        if (displayLimit > 0) {
            int childCount = selectedLayout.getChildCount();
            // This walks backwards from the last child down to index 1, so removals don't shift
            // indices still to be visited. The "add" chip at index 0 is kept, and the previously
            // drawn ChipGroup is dropped before the new one is added.
            for (int i = childCount - 1; i > 0; i--) {
                selectedLayout.removeViewAt(i);
            }
        }
        for (int i = 0; i < displayLimit; i++) {
            String item = selectedItems.get(i);
            final Chip chip = new Chip(getActivity());
            chip.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
            chip.setText(FromHtml.getText(item));
            chip.setChipStartPadding(2f);
            chip.setChipEndPadding(20f);
            chip.setCloseIconEndPadding(2f);
            chip.setCloseIconVisible(false);
            chip.setTextSize(14);
            chip.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
            chip.setChipStrokeWidth(2f);
            chip.setChipBackgroundColorResource(android.R.color.transparent);
            chipGroup.addView(chip);
        }
        // The toggle chip is always added, and hidden when there are two items or fewer.
        final Chip chip = new Chip(getActivity());
        // If selectedItems.size() exceeds the limit, add a "more" chip
        if (!isExpanded) {
            if (selectedItems.size() > 2) {
                int remainingCount = selectedItems.size() - 2;
                chip.setText(FromHtml.getText(getString(R.string.tag_readMore_text, remainingCount)));
                chip.setVisibility(View.VISIBLE);
            } else
                chip.setVisibility(View.GONE);
        } else {
            if (selectedItems.size() > 2) {
                chip.setVisibility(View.VISIBLE);
                chip.setText(R.string.read_less);
            } else
                chip.setVisibility(View.GONE);
        }
        chip.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        chip.setChipStartPadding(2f);
        chip.setTextSize(14);
        chip.setChipBackgroundColorResource(android.R.color.transparent);
        chipGroup.addView(chip);
        chip.setOnClickListener(v -> {
            String s = chip.getText().toString();
            chipGroup.removeAllViews();
            // The next state is read back from the toggle chip's own text: a label ending in the
            // readMore string expands, and anything else collapses. The tag_readMore_text format
            // must therefore end with that string, or the toggle will only ever collapse.
            DisplayMultiSelectField(selectedLayout, selected_items, s.endsWith(getString(R.string.readMore)));
        });
        // Add the ChipGroup with margins
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, 0, 0, 0); // Set margin (left, top, right, bottom)
        selectedLayout.addView(chipGroup, layoutParams);
    }

    private void createButtonWithListView(String attr_name, String field_access, String dis_label, String fieldType, String finalMapping, String finalMappingRelationship, LinearLayout layoutItems, List<View> views) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setTag(R.id.name, attr_name);
        linearLayout.setTag(R.id.fieldAccess, field_access);
        linearLayout.setTag(R.id.mapping, finalMapping);
        linearLayout.setTag(R.id.mapping_relationship, finalMappingRelationship);
        linearLayout.setPadding(4, 4, 4, 4);
        linearLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.card_background_square));
        linearLayout.setTag(R.id.view_type, fieldType);

        // Create a TextView for the field title
        TextView contentImageTitle = new TextView(getActivity());
        contentImageTitle.setTag(R.id.mapping, finalMapping);
        contentImageTitle.setTag(R.id.mapping_relationship, finalMappingRelationship);
        // The required marker comes from the Quotationedit form definition, not from a parameter
        // as in createMultiSelect.
        if (db.getQueryResult("Quotationedit", "required", attr_name).equals("1"))
            contentImageTitle.setText(dis_label + " *");
        else
            contentImageTitle.setText(dis_label);
        contentImageTitle.setTextSize(16);
        int THEME_COLOR = myPreference.getDataInt("THEME_COLOR_PRIMARY");
        // Create TextView with icon
        TextView attachTextView = new TextView(getActivity());
        Drawable icon = new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_upload).sizeDp(20).colorRes(THEME_COLOR);
        attachTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        attachTextView.setCompoundDrawablePadding(8);  // gap between icon and text
        attachTextView.setPadding(12, 12, 12, 12);
        attachTextView.setTag(R.id.view_type, fieldType);
        attachTextView.setTag(R.id.name, attr_name);
        attachTextView.setTag(R.id.fieldAccess, field_access);
        attachTextView.setTextSize(16);
        contentImageTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        contentImageTitle.setPadding(12, 12, 10, 10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        attachTextView.setLayoutParams(params);
        params.setMargins(0, 0, 6, 0);
        attachTextView.setPadding(14, 14, 18, 14);
        // Create a LinearLayout to hold the title and the attach TextView
        LinearLayout topLayout = new LinearLayout(getActivity());
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        topLayout.setGravity(Gravity.CENTER_VERTICAL);
        topLayout.addView(contentImageTitle);
        topLayout.addView(attachTextView);
        linearLayout.addView(topLayout);

        // Add the ListView below with margins
        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listViewParams.setMargins(5, 10, 5, 10);  // Set margins to create space around the layout
        // Each call replaces lvAttach, so only the most recently built attachment list is
        // reachable through this field.
        lvAttach = new ListView(getActivity());
        lvAttach.setId(View.generateViewId());
        lvAttach.setDivider(null);
        lvAttach.setDividerHeight(10);
        lvAttach.setPadding(2, 2, 2, 2);
        linearLayout.setLayoutParams(listViewParams);
        linearLayout.setPadding(10, 10, 10, 10);
        linearLayout.addView(lvAttach);
        layoutItems.addView(linearLayout, listViewParams);
        views.add(linearLayout);

        // Handle button click (to open file chooser, etc.)
        attachTextView.setOnClickListener(view -> {
            // Only "file" and "custom-file" fields open the chooser. The field name is stored
            // first so the chooser result can be tied to this field.
            if (((TextView) view).getTag(R.id.view_type).toString().equals("file") || ((TextView) view).getTag(R.id.view_type).toString().equals("custom-file")) {
                notes_field_name = attr_name;
                getReadWritePermission();
            }
        });
    }

    private void showFileChooser() {
        double currentSize = Utils.getSizeAttachedFile(ArrayMapNoteAttachment);
        // The limit is exclusive: a running total of exactly 25000.0, in the unit
        // getSizeAttachedFile returns, is refused with the error toast.
        if (currentSize < Constant.FILE_SIZE_LIMITS) {
            // This skips the chooser if the fragment is no longer attached to an activity.
            if (getActivity() != null) {
                storageActions.openIntentChooser(getActivity(), notes_field_name);
            }
        } else {
            ToastMsgCustom.ShowErrorMsg(getActivity(), getString(R.string.file_size_25mb_limitation_msg));
        }

    }

    private void ChangeInitialFilter(ArrayList<HashMap<String, String>> arrayMapSubPanel, String set_parent_filed_value, String get_parent_field_name) {
        int count = arrayMapSubPanel.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                HashMap<String, String> map = arrayMapSubPanel.get(i);
                // Every row must have a select_parent_field entry, or this throws. Matching rows
                // are changed in place, so the caller's list sees the new id.
                if (map.get("select_parent_field").equals(get_parent_field_name)) {
                    map.put("id", set_parent_filed_value);
                }
            }
        }
    }

    public void showError(Map<String, Double> map_fileLimitation) {

        // The dialog is built on the UI thread, so this method can be called from any thread.
        getActivity().runOnUiThread(() -> {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialogView = inflater.inflate(R.layout.file_not_attched, null);
            dialog = new AlertDialog.Builder(getActivity())
                    .setView(dialogView)
                    .setTitle("Not Attached File")
                    .setCancelable(false)
                    .setIcon(R.mipmap.ic_launcher)
                    .setNegativeButton("OK", null)
                    .create();
            ListView listView = (ListView) dialogView.findViewById(R.id.list_fileNotAttached);
            FileNotAttachAdapter adapter = new FileNotAttachAdapter(getActivity(), map_fileLimitation);
            listView.setAdapter(adapter);
            if (!dialog.isShowing())
                dialog.show();
            else
                adapter.notifyDataSetChanged();

            // This assigns the field, not the parameter. The adapter keeps the map it was given,
            // so the list on screen is unaffected by this reset.
            this.map_fileLimitation = new HashMap<>();
        });
    }

    /**
     * Request code 8 is the one handled first in onRequestPermissionsResult. When permission is
     * already held, the chooser opens directly.
     */
    public void getReadWritePermission() {
        if (!askPermission.CheckPermission(getActivity(), Constant.PERMISSION_STORAGE_CAMERA)) {
            askPermission.TakePermission(getActivity(), Constant.PERMISSION_STORAGE_CAMERA);
        } else {
            showFileChooser();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
        // The chooser only opens when permission group 1 is held after the shared Utils handler
        // has run, whichever of request codes 8, 6 or 1 came back.
        if (requestCode == Constant.PERMISSION_STORAGE_CAMERA && askPermission.CheckPermission(getActivity(), Constant.PERMISSION_STORAGE)) {
            // From API 30 on, either all-files access or a granted first result (0 is
            // PERMISSION_GRANTED) is enough to open the chooser.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    showFileChooser();
                } else if (grantResults.length > 0 && grantResults[0] == 0) {
                    showFileChooser();
                }
            } else {
                // Below API 30 this reads the first two results, so the request made under code 8
                // must have asked for at least two permissions. Otherwise index 1 is out of range.
                if (grantResults.length > 0 && grantResults[0] == 0 && grantResults[1] == 0) {
                    showFileChooser();
                }
            }
        } else if (requestCode == Constant.PERMISSION_CAMERA && askPermission.CheckPermission(getActivity(), Constant.PERMISSION_STORAGE)) {
            showFileChooser();
        } else if (requestCode == Constant.PERMISSION_STORAGE && askPermission.CheckPermission(getActivity(), Constant.PERMISSION_STORAGE)) {
            showFileChooser();
        }
    }

    private void getRecordDetails(String record_id, String dependentModule, boolean needGetDataFromServer, ArrayList<LinkedHashMap> primaryAdditional) {
        AlertDialogCustom.dismissDialog(getActivity());
        // The progress dialog is only shown when primaryAdditional is empty, and it is dismissed
        // on the next line before setRecordDetails runs.
        if (primaryAdditional.size() <= 0)
            AlertDialogCustom.showProgressDialog(getActivity(), getString(R.string.please_wait), false);
        AlertDialogCustom.dismissDialog(getActivity());
        setRecordDetails(new ArrayList<>(), dependentModule, true, primaryAdditional, record_id);
    }

    /**
     * Basic details page of the quotation form. Its input views are generated elsewhere and reached
     * through allViewsHashMap and their tags. The static fields are shared by every instance.
     */
    /**
     * Fills every generated form view, either from the record being edited in map_Records (Type
     * "EDIT_RECORD") or from parent data in map_Data when isMappingRecord is set. The field type
     * is chosen by the view's class name and its view_type tag. Values the source lacks, marked
     * "Mapping_Not_match", leave the view unchanged. parentField names the field that links to the
     * parent, and parent_module_from_other names the parent's module.
     */
    private void setRecordDetails(ArrayList<HashMap<String, Object>> map_Records, String parentField, boolean isMappingRecord, ArrayList<LinkedHashMap> map_Data, String parent_module_from_other){
        List<View> allViewsFlattenList = new ArrayList<>();
        Collection<List<View>> collection = allViewsHashMap.values();
        try {
            for (List<View> viewList : collection) {

                allViewsFlattenList.addAll(viewList);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no views, nothing runs, including the team data step and the delayed pass.
        if (!allViewsFlattenList.isEmpty()) {
            // Read before the loop; SetTeamData uses it after all fields are filled.
            String records_team_set_idValue = GetMapRecords(map_Records, "team_set_id");
            for (View view : allViewsFlattenList) {
                // The branches compare exact class names, so a view whose class name matches none
                // of them is left untouched.
                String viewName = Utils.getClassName(view.getClass());
                if (viewName.equalsIgnoreCase("EditText")) {

                    EditText edt = (EditText) view;

                    // Every view must carry the name, mapping and mapping_relationship tags, or
                    // toString throws NullPointerException. An empty mapping tag means the field
                    // has no mapping source, and it is skipped while mapping.
                    String edt_field_name = edt.getTag(R.id.name).toString();
                    String edt_prefill_field = edt.getTag(R.id.mapping).toString();
                    String mapping_relationship = edt.getTag(R.id.mapping_relationship).toString();

                    String field_value;
                    // A new record that is not being mapped keeps the content the form was built
                    // with.
                    if (isMappingRecord || Type.equals("EDIT_RECORD")) {
                        if (isMappingRecord) {
                            if (edt_prefill_field == null || edt_prefill_field.isEmpty()) {
                                continue;
                            }
                            field_value = GetMappingData(map_Data, edt_prefill_field, edt_field_name, mapping_relationship, map_Records);
                            // "Mapping_Not_match" from GetMappingData means the source has no
                            // value for this field. The view then keeps its current content
                            // instead of being cleared.
                            if(field_value.equals("Mapping_Not_match")){
                                continue;
                            }
                        }else{
                            field_value = GetMapRecords(map_Records, edt_field_name);
                        }
                        // null, "false" and "-1" are treated as no value and shown blank.
                        if(field_value == null || field_value.equals("false")|| field_value.equals("-1")){
                            field_value ="";
                        }
                        edt.setText(FromHtml.getText(field_value));

                    }


                } else if (viewName.equalsIgnoreCase("TextView")) {

                    TextView txt_View = (TextView) view;

                    String txt_View_field_name = txt_View.getTag(R.id.name).toString();
                    // Views named with a "_label" suffix are captions, not values.
                    if (txt_View_field_name.endsWith("_label")) {
                        continue;
                    }

                    String txt_View_view_type = txt_View.getTag(R.id.view_type).toString();
                    String txt_View_prefill_field = txt_View.getTag(R.id.mapping).toString();
                    String mapping_relationship = txt_View.getTag(R.id.mapping_relationship).toString();

                    String field_value;
                    // Multi-select values are filled through their LinearLayout container, not
                    // through this TextView.
                    if (!txt_View_view_type.equals("multi-select")) {
                        if (isMappingRecord || Type.equals("EDIT_RECORD")) {
                            if (isMappingRecord) {
                                if (txt_View_prefill_field == null || txt_View_prefill_field.isEmpty()) {
                                    continue;
                                }
                                field_value = GetMappingData(map_Data, txt_View_prefill_field, txt_View_field_name, mapping_relationship, map_Records);
                                if(field_value.equals("Mapping_Not_match")){
                                    continue;
                                }
                            }else{
                                field_value = GetMapRecords(map_Records, txt_View_field_name);
                            }
                            if(field_value == null || field_value.equals("false")|| field_value.equals("-1")){
                                field_value ="";
                            }
                            txt_View.setText(FromHtml.getText(field_value));

                        }
                    }
                } else if (viewName.equalsIgnoreCase("CustomSearchableSpinner")) {
                    CustomSearchableSpinner spn = (CustomSearchableSpinner) view;

                    String spn_field_name = spn.getTag(R.id.name).toString();

                    String spn_prefill_field = spn.getTag(R.id.mapping).toString();
                    String mapping_relationship = spn.getTag(R.id.mapping_relationship).toString();
                    String field_value;
                    if (isMappingRecord || Type.equals("EDIT_RECORD")) {
                        if (isMappingRecord) {
                            if (spn_prefill_field == null || spn_prefill_field.isEmpty()) {
                                continue;
                            }
                            field_value = GetMappingData(map_Data, spn_prefill_field, spn_field_name, mapping_relationship, map_Records);
                            if(field_value.equals("Mapping_Not_match")){
                                continue;
                            }
                        }else{
                            field_value = GetMapRecords(map_Records, spn_field_name);
                        }
                        // The spinner selects the key whose stored value equals field_value. With
                        // no match, the spinner and SpinnerFieldAndValues stay unchanged. If
                        // several keys share the value, each is selected in turn, and the last one
                        // in HashMap iteration order wins.
                        if (field_value == null) {
                            field_value = "";
                        }
                        HashMap<String, String> map_spinner = spinnerHashmap.get(spn_field_name);
                        if (map_spinner != null) {
                            for (Map.Entry<String, String> entry : map_spinner.entrySet()) {
                                if (field_value.equals(entry.getValue())) {
                                    selectSpinnerValue(spn, entry.getKey());
                                    SpinnerFieldAndValues.put(spn_field_name,entry.getKey());
                                }
                            }
                        }


                    }
                } else if (viewName.equalsIgnoreCase("CheckBox")) {

                    CheckBox chk_box = (CheckBox) view;

                    String chk_box_name = chk_box.getTag(R.id.name).toString();
                    String chk_box_prefill_field = chk_box.getTag(R.id.mapping).toString();
                    String mapping_relationship = chk_box.getTag(R.id.mapping_relationship).toString();

                    String field_value;
                    if (isMappingRecord || Type.equals("EDIT_RECORD")) {
                        if (isMappingRecord) {
                            if (chk_box_prefill_field == null || chk_box_prefill_field.isEmpty()) {
                                continue;
                            }
                            field_value = GetMappingData(map_Data, chk_box_prefill_field, chk_box_name, mapping_relationship, map_Records);
                            if(field_value.equals("Mapping_Not_match")){
                                continue;
                            }
                        }else{
                            field_value = GetMapRecords(map_Records, chk_box_name);
                        }

                        if (field_value == null) {
                            field_value = "";
                        }
                        // Only the exact text "1" checks the box; anything else, blank included,
                        // clears it.
                        chk_box.setChecked(field_value.equals("1"));


                    }
                } else if (viewName.equalsIgnoreCase("TextInputLayout")) {

                    TextInputLayout txt_input_layout = (TextInputLayout) view;

                    if (txt_input_layout != null) {
                        String txt_input_view_type = txt_input_layout.getTag(R.id.view_type).toString();
                        String txt_input_field_name = txt_input_layout.getTag(R.id.name).toString();
                        if (txt_input_view_type.equals("relate") || txt_input_view_type.equals("flex-relate")) {
                            EditText relate_EditText = null;
                            if (txt_input_view_type.equals("flex-relate")) {
                                // For flex-relate, the record text box is the child returned for
                                // "Record", not the layout's own EditText.
                                relate_EditText = (EditText) Utils.Flex_Field_edt_return(txt_input_layout, "Record");

                            }else{
                                relate_EditText = txt_input_layout.getEditText();
                            }

                            String txt_edt_prefill_field = txt_input_layout.getTag(R.id.mapping).toString();
                            String mapping_relationship = txt_input_layout.getTag(R.id.mapping_relationship).toString();

                            // Mapping from an Opportunity through opportunity_id, or from an
                            // Account through account_id. In that case account_id is taken from
                            // the first record of the first map_Data entry whose module_name is
                            // "Account". Then field and address values are set from the parent,
                            // and the general relate handling is skipped. With no such entry or no
                            // records, empty text and an empty id are set.
                            if(isMappingRecord && map_Data!=null && txt_input_field_name.equals("account_id") && ((parentField.equals("opportunity_id") && parent_module_from_other.equals("Opportunity")) || (parentField.equals("account_id") && parent_module_from_other.equals("Account")))){
                                String mapRes_Account_id = "";
                                String mapRes_Account_name = "";
                                for (int i = 0; i < map_Data.size(); i++) {
                                    HashMap<String, Object> dataHashMap = map_Data.get(i);
                                    if(dataHashMap.containsKey("module_name") && dataHashMap.get("module_name").equals("Account")){
                                        // Only the first "Account" entry and only its first record
                                        // are used; later ones are ignored.
                                        ArrayList<HashMap<String,String>> result = (ArrayList<HashMap<String,String>>) dataHashMap.get("records");
                                        if(result ==null){
                                            break;
                                        }
                                        if(result.size()<=0){
                                            break;
                                        }
                                        HashMap<String,String> map_Ids = result.get(0);
                                        mapRes_Account_id = map_Ids.get("id");
                                        mapRes_Account_name = map_Ids.get("name");

                                        break;
                                    }
                                }
                                relate_EditText.setText(FromHtml.getText(mapRes_Account_name));
                                relate_EditText.setTag(R.id.record_id,mapRes_Account_id);
                                ChangeInitialFilter(initial_filter_array,mapRes_Account_id,txt_input_field_name);
                                SetFieldValueAndAddress(parentField,map_Data);
                                continue;
                            }

                            // While mapping, the field that is the link to the parent itself is
                            // not overwritten. On edit, every relate field is filled.
                            if ((!parentField.equals(txt_input_field_name) && isMappingRecord) || Type.equals("EDIT_RECORD")) {
                                String field_value_name = "";
                                String field_value_relate_module = "";
                                String field_value_record_id ="";
                                if (!isMappingRecord) {
                                    if (txt_input_view_type.equals("flex-relate")) {
                                        field_value_relate_module = GetMapRecords(map_Records, "parent_module");
                                        field_value_name  = GetMapRecords(map_Records, "parent_type");
                                        field_value_record_id = GetMapRecords(map_Records, "parent_id");

                                    }else{
                                        // A relate field keeps its id under its own name and its
                                        // display name under the name plus "_name", for example
                                        // account_id and account_id_name.
                                        String field_value_name_withoutFlex = txt_input_field_name + "_name";
                                        field_value_record_id = GetMapRecords(map_Records, txt_input_field_name);
                                        field_value_name = GetMapRecords(map_Records, field_value_name_withoutFlex);
                                    }

                                } else {

                                    String ModuleField_name = txt_edt_prefill_field;
                                    String getvalueOfField = getValueOfField(ModuleField_name, parent_name);
                                    // account_id is handled as a relate field even when the parent
                                    // module reports no type for it.
                                    if(getvalueOfField.isEmpty() && ModuleField_name.equals("account_id")){
                                        //exceptional case
                                        getvalueOfField = "relate";
                                    }

                                    if ((getvalueOfField.equals("relate") || getvalueOfField.equals("text-relationship"))) {
                                        String ModuleField_name_withoutFlex = txt_edt_prefill_field + "_name";
                                        field_value_record_id = GetMappingData(map_Data, txt_edt_prefill_field, txt_input_field_name, mapping_relationship, map_Records);
                                        field_value_name = GetMappingData(map_Data, ModuleField_name_withoutFlex, txt_input_field_name, mapping_relationship, map_Records);
                                        // team_set_id may lack a matching name entry, so for it
                                        // only a missing id skips the field.
                                        if(field_value_record_id.equals("Mapping_Not_match") || (field_value_name.equals("Mapping_Not_match") && !ModuleField_name.equals("team_set_id"))){
                                            continue;
                                        }
                                    } else if (getvalueOfField.equals("flex-relate")) {
                                        field_value_relate_module = GetMappingData(map_Data, "parent_module", txt_input_field_name, mapping_relationship, map_Records);
                                        field_value_name = GetMappingData(map_Data, "parent_type", txt_input_field_name, mapping_relationship, map_Records);
                                        field_value_record_id = GetMappingData(map_Data, "parent_id", txt_input_field_name, mapping_relationship, map_Records);
                                        if (field_value_record_id.equals("Mapping_Not_match")) {
                                            continue;
                                        }
                                        if (field_value_name.equals("Mapping_Not_match") && !ModuleField_name.equals("team_set_id")) {
                                            continue;
                                        }
                                    }  else {

                                        if (ModuleField_name.contains("parent_")) {
                                            field_value_relate_module = GetMappingData(map_Data, "parent_module", txt_input_field_name, mapping_relationship, map_Records);
                                            field_value_name = GetMappingData(map_Data, "parent_type", txt_input_field_name, mapping_relationship, map_Records);
                                            field_value_record_id = GetMappingData(map_Data, "parent_id", txt_input_field_name, mapping_relationship, map_Records);
                                        } else {
                                            String ModuleField_name_withoutFlex = ModuleField_name + "_name";
                                            field_value_record_id = GetMappingData(map_Data, ModuleField_name, txt_input_field_name, mapping_relationship, map_Records);
                                            field_value_name = GetMappingData(map_Data, ModuleField_name_withoutFlex, txt_input_field_name, mapping_relationship, map_Records);
                                        }
                                        if (field_value_record_id.equals("Mapping_Not_match") || (field_value_name.equals("Mapping_Not_match") && !ModuleField_name.equals("team_set_id"))) {
                                            continue;
                                        }
                                    }
                                }
                                if (field_value_name == null) {
                                    field_value_name = "";
                                }
                                if (field_value_record_id == null) {
                                    field_value_record_id = "";
                                }
                                if (field_value_relate_module == null) {
                                    field_value_relate_module = "";
                                }
                                // When the parent link is a shipping contact, the account_id field
                                // is left untouched. When it is a billing contact, the
                                // shipping_account field is left untouched.
                                if (parentField.contains("shipping_contact") && txt_input_field_name.equals("account_id")){
                                    continue;
                                }
                                if (parentField.contains("billing_contact") && txt_input_field_name.equals("shipping_account")){
                                    continue;
                                }
                                if (txt_input_field_name.equals("assigned_user_id")) {

                                    String assigned_id;
                                    if (isMappingRecord) {
                                        if (txt_edt_prefill_field == null || txt_edt_prefill_field.isEmpty()) {
                                            continue;

                                        }
                                        assigned_id = GetMappingData(map_Data, txt_edt_prefill_field, txt_input_field_name, mapping_relationship, map_Records);
                                        if(assigned_id.equals("Mapping_Not_match")){
                                            continue;
                                        }
                                    }else{
                                        assigned_id = GetMapRecords(map_Records, txt_input_field_name);
                                    }
                                    // The shown name comes from the local user table, and the id
                                    // is kept in the record_id tag. In mapping mode the id is read
                                    // again from the mapping source, and a field without a source
                                    // is skipped.
                                    relate_EditText.setText(FromHtml.getText(db.getUserFullName(assigned_id)));

                                    relate_EditText.setTag(R.id.record_id,assigned_id);
                                }else if (!isMappingRecord && parent_module != null && !field_value_record_id.isEmpty()) {
                                    relate_EditText.setText(FromHtml.getText(field_value_name));
                                    relate_EditText.setTag(R.id.record_id,field_value_record_id);
                                    ChangeInitialFilter(initial_filter_array,field_value_record_id,txt_input_field_name);
                                    if(txt_input_view_type.equals("flex-relate")){
                                        relate_EditText.setTag(R.id.relate_module, field_value_relate_module);

                                    }
                                } else {

                                    // Covers mapping, and editing with no stored id. Values are
                                    // written only for fields that have a mapping source.
                                    if (txt_edt_prefill_field != null && !txt_edt_prefill_field.isEmpty()) {
                                        relate_EditText.setText(FromHtml.getText(field_value_name));
                                        relate_EditText.setTag(R.id.record_id,field_value_record_id);
                                        ChangeInitialFilter(initial_filter_array,field_value_record_id,txt_input_field_name);
                                        if(txt_input_view_type.equals("flex-relate")){
                                            relate_EditText.setTag(R.id.relate_module, field_value_relate_module);

                                        }
                                        if(!GetFieldIsReadonlyOrNot(txt_input_field_name)) {
                                            // A field that is not read-only stays enabled on edit.
                                            // When mapping, it is locked once a name was mapped
                                            // and left open when the mapped name is empty.
                                            txt_input_layout.setEnabled(!isMappingRecord || (field_value_name == null || field_value_name.isEmpty()));
                                        }
                                    }
                                }

                            }

                        } else {

                            EditText editText = txt_input_layout.getEditText();
                            String txt_input_layout_prefill_field = txt_input_layout.getTag(R.id.mapping).toString();
                            String mapping_relationship = txt_input_layout.getTag(R.id.mapping_relationship).toString();

                            String field_value =null;
                            if(isMappingRecord){
                                if(txt_input_layout_prefill_field == null || txt_input_layout_prefill_field.isEmpty()){
                                    continue;
                                }
                                field_value = GetMappingData(map_Data, txt_input_layout_prefill_field, txt_input_field_name, mapping_relationship, map_Records);
                                if(field_value.equals("Mapping_Not_match")){
                                    continue;
                                }
                            }else{
                                field_value = GetMapRecords(map_Records, txt_input_field_name);
                            }
                            if (field_value == null) {
                                field_value = "";
                            }


                            if (isMappingRecord || Type.equals("EDIT_RECORD")) {
                                if (txt_input_view_type.equals("currency")) {
                                    // Currency text is read from map_Records by the field's own
                                    // name, in mapping mode too. A numeric amount is reformatted
                                    // by Utils.StringConversion, any other text is shown as
                                    // stored, and a blank amount leaves the field unchanged.
                                    String get_amount = GetMapRecords(map_Records, txt_input_field_name).trim();
                                    if(!get_amount.equals("")){
                                        if(Utils.isNumeric(get_amount)){
                                            double amount = Double.parseDouble(get_amount);
                                            String values = Utils.StringConversion(amount);
                                            editText.setText(FromHtml.getText(values));

                                        }else{
                                            editText.setText(FromHtml.getText(GetMapRecords(map_Records, txt_input_field_name)));

                                        }
                                    }

                                } else {
                                    if(Type.equals("EDIT_RECORD") && (txt_input_field_name.equals("billing_address") || txt_input_field_name.equals("shipping_address"))){
                                        // Only the first address field seen while the map is empty
                                        // creates the lists. The other of billing_address and
                                        // shipping_address, and any later call, reuses them.
                                        if(addressMapdata.size()<=0) {
                                            addressMapdata.put("Account_SHIPPING_ADDRESSES", new ArrayList<HashMap<String, Object>>());
                                            addressMapdata.put("Contact_SHIPPING_ADDRESSES", new ArrayList<HashMap<String, Object>>());
                                            addressMapdata.put("Account_BILLING_ADDRESSES", new ArrayList<HashMap<String, Object>>());
                                            addressMapdata.put("Contact_BILLING_ADDRESSES", new ArrayList<HashMap<String, Object>>());


                                        }
                                        if(!addressMapdata.isEmpty() && !map_Records.isEmpty()) {
                                            String account_id = null;
                                            String contact_id = null;
                                            // Billing addresses belong to account_id or
                                            // billing_contact, and shipping ones to
                                            // shipping_account or shipping_contact. String.valueOf
                                            // turns a missing key into the text "null".
                                            if (txt_input_field_name.equals("billing_address")) {
                                                account_id = String.valueOf(map_Records.get(0).get("account_id"));
                                                contact_id = String.valueOf(map_Records.get(0).get("billing_contact"));
                                            }else{
                                                account_id = String.valueOf(map_Records.get(0).get("shipping_account"));
                                                contact_id = String.valueOf(map_Records.get(0).get("shipping_contact"));

                                            }
                                            String fieldValue_name = "";

                                            if(map_Records.get(0).containsKey(txt_input_field_name + "_name")){
                                                fieldValue_name = String.valueOf(map_Records.get(0).get(txt_input_field_name + "_name"));
                                            }
                                            String Combine_address_name = String.valueOf(map_Records.get(0).get("combine_address_name"));
                                            try {
                                                // sorts the record's addresses into the account and contact lists
                                                JSONArray jsonArray = new JSONArray(Combine_address_name);
                                                if (jsonArray.length() > 0) {
                                                    ArrayList<HashMap<String, Object>> AddressArrayMap = Utils.Get_MultiField_JSONData_To_ArrayMap(jsonArray);
                                                    if (AddressArrayMap.size() > 0) {
                                                        for (int i = 0; i < AddressArrayMap.size(); i++) {
                                                            HashMap<String, Object> mapData = AddressArrayMap.get(i);
                                                            String module_name = "";
                                                            if (mapData.containsKey("module_name")) {
                                                                module_name = String.valueOf(mapData.get("module_name"));
                                                            }
                                                            String module_id = "";
                                                            if (mapData.containsKey("module_id")) {
                                                                module_id = String.valueOf(mapData.get("module_id"));
                                                            }

                                                            String keyField = "";
                                                            // The field name decides shipping or billing. Any
                                                            // module_name containing "Account" goes to an
                                                            // Account list, and every other name, empty
                                                            // included, goes to a Contact list.
                                                            if (txt_input_field_name.contains("shipping")) {

                                                                if (module_name.contains("Account") || module_name.equals("Account")) {
                                                                    keyField = "Account_SHIPPING_ADDRESSES";
                                                                } else {
                                                                    keyField = "Contact_SHIPPING_ADDRESSES";
                                                                }
                                                            } else {
                                                                if (module_name.contains("Account") || module_name.equals("Account")) {
                                                                    keyField = "Account_BILLING_ADDRESSES";
                                                                } else {
                                                                    keyField = "Contact_BILLING_ADDRESSES";
                                                                }
                                                            }
                                                            if (addressMapdata.size() > 0) {
                                                                // An address is kept only if its module_id equals
                                                                // the account or contact id chosen above. Both
                                                                // branches append to the list picked by keyField, so
                                                                // the id only filters and never chooses the list.
                                                                if (module_id.equals(account_id)) {
                                                                    ArrayList AddressesArray = (ArrayList) addressMapdata.get(keyField);
                                                                    AddressesArray.add(mapData);
                                                                } else if (module_id.equals(contact_id)) {
                                                                    ArrayList AddressesArray = (ArrayList) addressMapdata.get(keyField);
                                                                    AddressesArray.add(mapData);
                                                                }
                                                            }

                                                        }
                                                    }
                                                }
                                                // The field name plus "_name" holds the currently
                                                // selected address as a JSON object. The flags
                                                // primary, invalid and unsubscribed are stored as
                                                // booleans: a JSON boolean is used directly, and any
                                                // other value is converted through
                                                // Utils.IntToBoolean from its string form. All other
                                                // keys are copied unchanged.
                                                if(fieldValue_name!= null && !fieldValue_name.isEmpty()) {
                                                    JSONObject jsonObject = new JSONObject(fieldValue_name);
                                                    HashMap<String, Object> mapData = new HashMap<>();

                                                    Iterator<String> keys = jsonObject.keys();
                                                    while (keys.hasNext()) {
                                                        String key = keys.next();
                                                        if(key.contains("primary")) {
                                                            boolean value = false;
                                                            try {
                                                                value = (boolean) jsonObject.get("primary");
                                                            } catch (Exception e) {
                                                                e.getMessage();
                                                                value = Utils.IntToBoolean(String.valueOf(jsonObject.get("primary")));
                                                            }
                                                            mapData.put("primary", value);

                                                        }  else if(key.contains("invalid")) {
                                                            boolean value = false;
                                                            try {
                                                                value = (boolean) jsonObject.get("invalid");
                                                            } catch (Exception e) {
                                                                e.getMessage();
                                                                value = Utils.IntToBoolean(String.valueOf(jsonObject.get("invalid")));
                                                            }
                                                            mapData.put("invalid", value);

                                                        }  else if(key.contains("unsubscribed")) {
                                                            boolean value = false;
                                                            try {
                                                                value = (boolean) jsonObject.get("unsubscribed");
                                                            } catch (Exception e) {
                                                                e.getMessage();
                                                                value = Utils.IntToBoolean(String.valueOf(jsonObject.get("unsubscribed")));
                                                            }
                                                            mapData.put("unsubscribed", value);

                                                        }else{
                                                            mapData.put(key, jsonObject.get(key));

                                                        }
                                                    }
                                                    String type = "";
                                                    if (jsonObject.has("module_name")) {
                                                        type = jsonObject.getString("module_name");
                                                    }
                                                    String type_ = "";
                                                    if (jsonObject.has("type")) {
                                                        type_ = jsonObject.getString("type");
                                                    }
                                                    String id_ = "";
                                                    if (jsonObject.has("id")) {
                                                        id_ = jsonObject.getString("id");
                                                    }



                                                    if (addressMapdata.size() > 0) {
                                                        ArrayList AddressesArray = null;
                                                        if (txt_input_field_name.contains("shipping")) {

                                                            AddressesArray = (ArrayList) addressMapdata.get(jsonObject.getString("module_name") + "_SHIPPING_ADDRESSES");

                                                        } else {
                                                            AddressesArray = (ArrayList) addressMapdata.get(jsonObject.getString("module_name") + "_BILLING_ADDRESSES");

                                                        }
                                                        ArrayList<Boolean> booleanArray = new ArrayList<>();

                                                        // The current address is added only when its list
                                                        // already holds at least one entry and none of them
                                                        // has the same id. An empty list stays empty. The
                                                        // list key is module_name plus the suffix, so only
                                                        // "Account" or "Contact" find a list; any other name
                                                        // gives null and nothing is added. A missing
                                                        // module_name makes getString throw JSONException,
                                                        // caught below, which also skips the text update.
                                                        if (AddressesArray != null && AddressesArray.size()>0) {
                                                            for (int j = 0; j < AddressesArray.size(); j++) {
                                                                booleanArray.add(id_.equals(((HashMap<String, Object>)AddressesArray.get(j)).get("id")));
                                                            }
                                                            if(!booleanArray.contains(true)) {
                                                                AddressesArray.add(mapData);
                                                            }
                                                        }
                                                    }
                                                    // Shows the singular module name from the local
                                                    // table, with the address type in brackets when one
                                                    // is present. For example, type "Office" gives
                                                    // "<singular name> (Office)". Without a type only
                                                    // the module name is shown.
                                                    field_value = "";
                                                    if(!type_.isEmpty()) {
                                                        field_value = db.getModuleName(type,"module_name","module_singular")+" ("+type_+")";
                                                    }else{
                                                        field_value = db.getModuleName(type,"module_name","module_singular");
                                                    }
                                                    editText.setText(FromHtml.getText(field_value));
                                                    // The address id is kept in the record_id tag, next
                                                    // to the display text.
                                                    editText.setTag(R.id.record_id,id_);
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }


                                    }else {
                                        editText.setText(FromHtml.getText(field_value));
                                    }
                                }

                            }


                        }
                    }


                } else if (viewName.equalsIgnoreCase("LinearLayout")) {
                    LinearLayout linearLayout = (LinearLayout) view;
                    String LinearLayout_field_name = linearLayout.getTag(R.id.name).toString();
                    String LinearLayout_view_type = linearLayout.getTag(R.id.view_type).toString();
                    // The team set row is filled by SetTeamData after the loop.
                    if (LinearLayout_field_name.equals("team_set_id0")) {
                        continue;
                    }
                    switch (LinearLayout_view_type) {
                        case "rich-text":

                            if (linearLayout.getChildAt(0) != null && linearLayout.getChildAt(0) instanceof RichEditor) {
                                RichEditor mEditor = (RichEditor) linearLayout.getChildAt(0);
                                // Child 0 is the editor and child 2 is the character counter.
                                TextView txt_count_description_ = (TextView) linearLayout.getChildAt(2);
                                // These three description fields are not filled here; the delayed
                                // pass after the loop sets them. Every other rich-text field is
                                // loaded from map_Records in every mode, new and mapped records
                                // included, because this case has no Type check.
                                if (!LinearLayout_field_name.equals("terms_n_conditions_description")
                                    && !LinearLayout_field_name.equals("payment_terms_description")
                                    && !LinearLayout_field_name.equals("bank_details_description")) {
                                    String get_data  = GetMapRecords(map_Records, LinearLayout_field_name);

                                    mEditor.setHtml(get_data);
                                    if(get_data!= null ){
                                        // The count is the length of the stored HTML string with
                                        // its markup, so "<b>Hi</b>" shows "Characters : 9".
                                        txt_count_description_.setText("Characters : "+get_data.length());
                                    }

                                }
                            }
                            break;
                        case "file":
                        case "custom-file": {
                            String mapping_edt = linearLayout.getTag(R.id.mapping).toString();
                            String mapping_relationship = linearLayout.getTag(R.id.mapping_relationship).toString();
                            if (isMappingRecord || Type.equals("EDIT_RECORD")) {
                                String field_value;
                                String view_name = linearLayout.getTag(R.id.name).toString();
                                if(isMappingRecord){
                                    if (mapping_edt == null || mapping_edt.isEmpty()) {
                                        continue;
                                    }
                                     field_value = GetMappingData(map_Data, mapping_edt, view_name, mapping_relationship, map_Records);
                                    if(field_value.equals("Mapping_Not_match")){
                                        continue;
                                    }
                                }else{
                                    field_value = GetMapRecords(map_Records, view_name);
                                }

                                // The value is a JSON array of file objects, and a missing
                                // filename, fileId or fileSize becomes "". Entries are marked
                                // "noteEdit" with empty base64 content. Each file field with a
                                // value replaces ArrayMapNoteAttachment and the adapter on the
                                // single lvAttach, so the last such field decides what the list
                                // shows.
                                if (!field_value.isEmpty()) {
                                    ArrayMapNoteAttachment = new ArrayList<>();

                                    try {
                                        JSONArray jsonArray = new JSONArray(field_value);
                                        for(int i= 0;i<jsonArray.length();i++) {
                                            HashMap<String, String> hashMap = new HashMap<>();
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            hashMap.put("filename",jsonObject.has("filename")?jsonObject.getString("filename"):"");
                                            hashMap.put("fileId",jsonObject.has("fileId")?jsonObject.getString("fileId"):"");
                                            hashMap.put("fileSize",jsonObject.has("fileSize")?jsonObject.getString("fileSize"):"");
                                            hashMap.put("from", "noteEdit");
                                            hashMap.put("base64_string", "");
                                            ArrayMapNoteAttachment.add(hashMap);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (ArrayMapNoteAttachment.size() > 0) {

                                        mAdapter = new AttachmentListAdapter(getActivity(), ArrayMapNoteAttachment, parent_id,lvAttach);
                                        lvAttach.setAdapter(mAdapter);
                                        lvAttach.setVisibility(View.VISIBLE);
                                        // Sizes the list to the height of its rows.
                                        EmailComposeActivity.setListViewHeightBasedOnChildren(lvAttach);
                                        mAdapter.notifyDataSetChanged();


                                    }
                                    // File limits are reported every time stored files are loaded,
                                    // if any limits are set.
                                    if(map_fileLimitation!=null && map_fileLimitation.size() >0){
                                        showError(map_fileLimitation);
                                    }

                                }
                            }
                        }

                            break;
                        case "multi-select":

                            String dom_name = linearLayout.getTag(R.id.dom_name).toString();
                            String mapping_edt = linearLayout.getTag(R.id.mapping).toString();
                            String mapping_relationship = linearLayout.getTag(R.id.mapping_relationship).toString();
                            String order = linearLayout.getTag(R.id.function).toString();
                            linearLayout.getTag(R.id.display_label).toString();
                            String view_name = linearLayout.getTag(R.id.name).toString();
                            String value;

                            if(isMappingRecord){
                                if(mapping_edt == null || mapping_edt.isEmpty()){
                                    continue;
                                }
                                value =   GetMappingData(map_Data, mapping_edt, view_name, mapping_relationship, map_Records);
                                if(value.equals("Mapping_Not_match")){
                                    continue;
                                }
                            }else {
                                 value = GetMapRecords(map_Records, view_name);
                            }
                            // The value is read before this check, but a new record that is not
                            // being mapped is still skipped.
                            if(!(isMappingRecord || Type.equals("EDIT_RECORD"))){
                                continue;
                            }
                            // The raw stored value stays in the record_id tag. Only the display
                            // text is translated through dom_name and the order taken from the
                            // function tag.
                            linearLayout.setTag(R.id.record_id,value);

                            DisplayMultiSelectField(linearLayout,Utils.GetMultiSelectValueBasedOnKey(getActivity(), dom_name, value, order).toString(),false);


                            break;
                        case "date":

                            String mapping_dfield = linearLayout.getTag(R.id.mapping).toString();
                            String mapping_relationship_dfield = linearLayout.getTag(R.id.mapping_relationship).toString();

                            if (!isMappingRecord && !Type.equals("EDIT_RECORD")) {
                                continue;
                            }

                            if(linearLayout.getChildAt(0) instanceof TextInputLayout){
                                TextInputLayout child_layout_date = (TextInputLayout) linearLayout.getChildAt(0);

                                String date;
                                if (!isMappingRecord) {
                                     date = GetMapRecords(map_Records, LinearLayout_field_name);
                                } else {
                                    if (mapping_dfield == null || mapping_dfield.isEmpty()) {
                                        continue;
                                    }
                                    date = GetMappingData(map_Data, mapping_dfield, LinearLayout_field_name, mapping_relationship_dfield, map_Records);
                                    if(date.equals("Mapping_Not_match")){
                                        continue;
                                    }

                                }
                                if (date == null || date.equals("false")|| date.equals("-1")) {
                                    date = "";
                                }

                                // Dates are stored as yyyy-MM-dd and shown in CRM_DATE_FORMAT.
                                String set_date = Utility.getDate(getActivity(), FromHtml.getText(date), "yyyy-MM-dd" , "CRM_DATE_FORMAT", "");
                                child_layout_date.getEditText().setText(set_date);
                            }


                            break;

                        case "time":
                            String mapping_tfield = linearLayout.getTag(R.id.mapping).toString();
                            String mapping_relationship_tfield = linearLayout.getTag(R.id.mapping_relationship).toString();

                            if (!isMappingRecord && !Type.equals("EDIT_RECORD")) {
                                continue;
                            }
                            if(linearLayout.getChildAt(0) instanceof TextInputLayout) {
                                TextInputLayout child_layout_time = (TextInputLayout) linearLayout.getChildAt(0);
                                String time;
                                if (!isMappingRecord) {
                                    time = GetMapRecords(map_Records, LinearLayout_field_name);

                                } else {
                                    if (mapping_tfield == null || mapping_tfield.isEmpty()) {
                                        continue;
                                    }
                                    time = GetMappingData(map_Data, mapping_tfield, LinearLayout_field_name, mapping_relationship_tfield, map_Records);
                                    if(time.equals("Mapping_Not_match")){
                                        continue;
                                    }

                                }

                                if (time == null || time.equals("false")|| time.equals("-1")) {
                                    time = "";
                                }
                                // Times are stored as HH:mm:ss and shown in CRM_TIME_FORMAT.
                                String set_time = Utility.getTime(getActivity(), FromHtml.getText(time),"HH:mm:ss","CRM_TIME_FORMAT","");
                                child_layout_time.getEditText().setText(set_time);
                            }
                            break;

                        case "datetime":

                            String mapping_dtfield = linearLayout.getTag(R.id.mapping).toString();
                            String mapping_relationship_dtfield = linearLayout.getTag(R.id.mapping_relationship).toString();

                            if ((isMappingRecord || Type.equals("EDIT_RECORD"))) {
                                if(linearLayout.getChildAt(0) instanceof TextInputLayout){

                                    TextInputLayout date_layout = (TextInputLayout) linearLayout.getChildAt(0);
                                    TextInputLayout time_layout = (TextInputLayout) linearLayout.getChildAt(1);
                                    String fieldValue;
                                    if (!isMappingRecord) {
                                        fieldValue = GetMapRecords(map_Records, LinearLayout_field_name);

                                    } else {
                                        if (mapping_dtfield == null || mapping_dtfield.isEmpty()) {
                                            continue;
                                        }
                                        fieldValue = GetMappingData(map_Data, mapping_dtfield, LinearLayout_field_name, mapping_relationship_dtfield, map_Records);
                                        if(fieldValue.equals("Mapping_Not_match")){
                                            continue;
                                        }
                                    }
                                    if (fieldValue == null || fieldValue.equals("false")|| fieldValue.equals("-1")) {
                                        fieldValue = "";
                                    }
                                    // The stored value is parsed as yyyy-MM-dd HH:mm:ss.
                                    // Utility.getDateTime then converts it from UTC to
                                    // LOGIN_TIMEZONE in CRM_DATETIME_FORMAT, and cf parses the
                                    // result again using DATE_FORMAT + " " + TIME_FORMAT from
                                    // preferences. These two formats must agree, or cf.parse
                                    // throws and both fields keep their old text. Because of the
                                    // zone shift, the shown date can differ by one day from the
                                    // stored date.
                                    SimpleDateFormat dsdf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"));
                                    SimpleDateFormat tsdf = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"));
                                    SimpleDateFormat cf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT"));

                                    Date dateObj;
                                    try {

                                        // An empty value, including one normalised from null,
                                        // "false" or "-1", fails to parse here, so both fields are
                                        // left as they were.
                                        dateObj = sourceFormat.parse(fieldValue);
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTime(dateObj);
                                        String formattedDateTime = sourceFormat.format(calendar.getTime());
                                        String changed_datetime = Utility.getDateTime(getActivity(), formattedDateTime, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
                                        Date modify_calendar = cf.parse(changed_datetime);
                                        calendar.setTime(modify_calendar);
                                        final String strDate = dsdf.format(calendar.getTime());
                                        final String strTime = tsdf.format(calendar.getTime());
                                        date_layout.getEditText().setText(strDate);
                                        time_layout.getEditText().setText(strTime);

                                    } catch (ParseException e) {

                                        e.printStackTrace();
                                    }
                                }

                            }
                            break;

                        case "text-relationship":

                            String mapping_rfield = linearLayout.getTag(R.id.mapping).toString();
                            String mapping_relationship_relationship = linearLayout.getTag(R.id.mapping_relationship).toString();

                            if ((!parentField.equals(LinearLayout_field_name) && isMappingRecord) || Type.equals("EDIT_RECORD")) {

                                String field_name_withoutFlex;
                                String field_name_;
                                String field_record_id;

                                if (!isMappingRecord) {
                                    if (LinearLayout_field_name.contains("parent_")) {
                                        GetMapRecords(map_Records, "parent_module");
                                        field_name_ = GetMapRecords(map_Records, "parent_type");
                                        field_record_id = GetMapRecords(map_Records, "parent_id");
                                    } else {
                                        field_name_withoutFlex = LinearLayout_field_name+"_name";
                                        field_record_id = GetMapRecords(map_Records, LinearLayout_field_name);
                                        field_name_ = GetMapRecords(map_Records, field_name_withoutFlex);
                                    }
                                } else {
                                     String fieldType = getValueOfField(mapping_rfield, parent_name);
                                    if (fieldType.equals("relate") || fieldType.equals("text-relationship") ) {
                                        field_name_withoutFlex = mapping_rfield + "_name";
                                        field_record_id = GetMappingData(map_Data, mapping_rfield, LinearLayout_field_name, mapping_relationship_relationship, map_Records);
                                        field_name_ = GetMappingData(map_Data, field_name_withoutFlex, LinearLayout_field_name, mapping_relationship_relationship, map_Records);
                                        if(field_record_id.equals("Mapping_Not_match") || field_name_.equals("Mapping_Not_match")){
                                            continue;
                                        }
                                    }
                                    else if (fieldType.equals("flex-relate")) {
                                        GetMappingData(map_Data, "parent_module", LinearLayout_field_name, mapping_relationship_relationship, map_Records);
                                        field_name_ = GetMappingData(map_Data, "parent_type", LinearLayout_field_name, mapping_relationship_relationship, map_Records);
                                        field_record_id = GetMappingData(map_Data, "parent_id", LinearLayout_field_name, mapping_relationship_relationship, map_Records);
                                        if(field_record_id.equals("Mapping_Not_match") || field_name_.equals("Mapping_Not_match")){
                                            continue;
                                        }
                                    }
                                    else {
                                        if (mapping_rfield.contains("parent_")) {
                                            GetMappingData(map_Data, "parent_module", LinearLayout_field_name, mapping_relationship_relationship, map_Records);
                                            field_name_ = GetMappingData(map_Data, "parent_type", LinearLayout_field_name, mapping_relationship_relationship, map_Records);
                                            field_record_id = GetMappingData(map_Data, "parent_id", LinearLayout_field_name, mapping_relationship_relationship, map_Records);
                                        } else {
                                            field_name_withoutFlex = mapping_rfield + "_name";
                                            field_record_id = GetMappingData(map_Data, mapping_rfield, LinearLayout_field_name, mapping_relationship_relationship, map_Records);
                                            field_name_ = GetMappingData(map_Data, field_name_withoutFlex, LinearLayout_field_name, mapping_relationship_relationship, map_Records);
                                        }
                                        if(field_record_id.equals("Mapping_Not_match") || field_name_.equals("Mapping_Not_match")){
                                            continue;
                                        }
                                    }

                                }

                                // Child 0 is the checkbox, child 1 the free-text input and child 2
                                // the related-record input. A name with no id is free text: the
                                // box is cleared and the name goes to child 1. A name with an id
                                // is a linked record: the box is checked, and the name and id go
                                // to child 2.
                                CheckBox chk_box = (CheckBox) linearLayout.getChildAt(0);
                                TextInputLayout text_input_edt =  (TextInputLayout) linearLayout.getChildAt(1);
                                TextInputLayout text_input_edt_id =  (TextInputLayout) linearLayout.getChildAt(2);
                                if(field_record_id.isEmpty() && !field_name_.isEmpty()){
                                    chk_box.setChecked(false);
                                    text_input_edt.getEditText().setText(FromHtml.getText(field_name_));
                                }
                                else if(field_name_!= null && !field_name_.isEmpty() &&  field_record_id !=null && !field_record_id.isEmpty() ){
                                    chk_box.setChecked(true);
                                    ChangeInitialFilter(initial_filter_array,field_record_id,LinearLayout_field_name);
                                    text_input_edt_id.getEditText().setText(FromHtml.getText(field_name_));
                                    text_input_edt_id.getEditText().setTag(R.id.record_id,field_record_id);
                                }
                                // For a read-only field filled by mapping, the part that was
                                // filled is locked together with the checkbox. When neither case
                                // applied, all three children stay enabled.
                                if(isMappingRecord && GetFieldIsReadonlyOrNot(LinearLayout_field_name)) {

                                    if (field_record_id.isEmpty() && !field_name_.isEmpty()) {
                                        chk_box.setEnabled(false);
                                        text_input_edt.setEnabled(false);
                                    } else if (field_name_ != null && !field_name_.isEmpty() && field_record_id != null && !field_record_id.isEmpty()) {
                                        chk_box.setEnabled(false);
                                        text_input_edt_id.setEnabled(false);

                                    } else {
                                        chk_box.setEnabled(true);
                                        text_input_edt.setEnabled(true);
                                        text_input_edt_id.setEnabled(true);
                                    }
                                }


                            }



                            break;

                        case "comment":

                            if(linearLayout.getChildAt(0) instanceof TextInputLayout){

                                TextInputLayout textInputLayout = (TextInputLayout) linearLayout.getChildAt(0);
                                TextView txt_view = (TextView) linearLayout.getChildAt(1);
                                String mapping_cfield = linearLayout.getTag(R.id.mapping).toString();
                                String mapping_relationship_cfield = linearLayout.getTag(R.id.mapping_relationship).toString();
                                if(isMappingRecord || Type.equals("EDIT_RECORD")){
                                    String LabelName = linearLayout.getTag(R.id.display_label).toString();

                                    String comment ;
                                    commentTypeFieldArrayMap = new ArrayList<>();
                                    String parentName = "";
                                    if (!isMappingRecord) {
                                         comment = GetMapRecords(map_Records, LinearLayout_field_name);
                                         parentName = GetMapRecords(map_Records, "name");
                                        if(parentName.isEmpty()) {
                                            parentName = GetMapRecords(map_Records, "first_name") + " " + GetMapRecords(map_Records, "last_name");
                                        }
                                    } else {
                                        if (isMappingRecord) {
                                            if (mapping_cfield == null || mapping_cfield.isEmpty()) {
                                                continue;
                                            }
                                        }
                                        comment = "";
                                        if ( !mapping_cfield.isEmpty()) {
                                            comment = GetMappingData(map_Data, mapping_cfield, LinearLayout_field_name, mapping_relationship_cfield, map_Records);
                                            if(comment.equals("Mapping_Not_match")){
                                                continue;
                                            }
                                        }

                                    }
                                    // Only the first entry of the comment list is shown, with its
                                    // author's name from the local user table and its time given
                                    // relative to now.
                                    commentTypeFieldArrayMap = Utils.GetCommentArray(comment);
                                    if(commentTypeFieldArrayMap.size()>=1){
                                        txt_view.setVisibility(View.VISIBLE);
                                        textInputLayout.setVisibility(View.GONE);

                                        HashMap<String, String> commentHashMap = commentTypeFieldArrayMap.get(0);
                                        String comment_txt = "";
                                        if(commentHashMap.containsKey("comment")){
                                            comment_txt = commentHashMap.get("comment");
                                        }
                                        String comment_updated_at = "";
                                        if(commentHashMap.containsKey("updated_at")){
                                            comment_updated_at = commentHashMap.get("updated_at");
                                        }
                                        String user_id = "";
                                        if(commentHashMap.containsKey("updated_by")){
                                            user_id = commentHashMap.get("updated_by");
                                        }
                                        String comment_updated_by = db.getUserFullName(user_id);
                                        String comment_timeAgo = Utils.GetRelativeTimeSpanToString(comment_updated_at, getActivity());
                                        String txt_view_label = txt_view.getTag(R.id.display_label).toString();

                                        // The label gets " *" when the Quotationedit form marks
                                        // this field as required.
                                        String CommentText = "<small>"+(db.getQueryResult("Quotationedit","required", LinearLayout_field_name).equals("1") ? "<font color='#a9a9a9'>"+txt_view_label+" *</font>" : "<font color='#a9a9a9'>"+txt_view_label+"</font>") + "</small> <br /> " +
                                                comment_txt + "<br /> " + "Commented by: <b>" + comment_updated_by + "</b> at <b>" + comment_timeAgo + "</b>" +
                                                "<br /> <b> Add/View " + LabelName + "</b>";

                                        Spanned ss = Html.fromHtml(CommentText);

                                        txt_view.setText(ss);

                                        IconicsDrawable iconicsDrawable = new IconicsDrawable(getActivity())
                                                .icon(CommunityMaterial.Icon.cmd_comment_plus_outline)
                                                .sizeDp(28)
                                                .colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY"));
                                        txt_view.setCompoundDrawablesWithIntrinsicBounds(null, null, iconicsDrawable, null);
                                        txt_view.setCompoundDrawablePadding(4);

                                        if(textInputLayout !=null && textInputLayout.getEditText()!=null){
                                            IconicsDrawable editIconicsDrawable = new IconicsDrawable(getActivity())
                                                    .icon(CommunityMaterial.Icon.cmd_comment_plus_outline)
                                                    .sizeDp(28)
                                                    .colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY"));
                                            textInputLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(null, null, editIconicsDrawable, null);
                                            textInputLayout.getEditText().setCompoundDrawablePadding(6);
                                        }

                                        // opens the field so that a new comment can be entered
                                        txt_view.setOnClickListener(v -> {
                                            textInputLayout.setHint(LabelName);
                                            txt_view.setVisibility(View.GONE);
                                            textInputLayout.setVisibility(View.VISIBLE);
                                        });
                                        // Tapping the input, like tapping the summary, shows the
                                        // input with the label as its hint and hides the summary.
                                        textInputLayout.getEditText().setOnClickListener(v -> {
                                            textInputLayout.setHint(LabelName);
                                            txt_view.setVisibility(View.GONE);
                                            textInputLayout.setVisibility(View.VISIBLE);
                                        });
                                    }
                                    else {
                                        // With no stored comment, the plain multi-line input is
                                        // shown.
                                        txt_view.setVisibility(View.GONE);
                                        textInputLayout.setVisibility(View.VISIBLE);
                                        textInputLayout.getEditText().setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                                        textInputLayout.getEditText().setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);



                                    }

                                }


                            }


                            break;

                        default:
                            if(isMappingRecord || Type.equals("EDIT_RECORD")) {
                                if (!LinearLayout_field_name.equals("team_set_id0") && map_Records.size() > 0) {
                                    if (LinearLayout_view_type.equals("multi-email") || LinearLayout_view_type.equals("multi-address") || LinearLayout_view_type.equals("multi-phone")) {

                                        // Tells the multi-field loader whether this is a mapped or
                                        // an edited quotation.
                                        String relatedModuleName = (isMappingRecord) ? "RELATE_RECORD:Quotation" : "EDIT_RECORD:Quotation";

                                        HashMap<String, Object> map = map_Records.get(0);
                                        if (LinearLayout_view_type.equals("multi-phone")) {



                                            String phone_json ="";
                                            if(map.containsKey("phone_json")) {
                                                phone_json = map.get("phone_json").toString();
                                            }
                                            // The phone and email lists are rebuilt from the first
                                            // record's JSON, and an absent key gives an empty
                                            // string. The address list is passed as it stands.
                                            ArrayhashMapPhoneEdit = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(phone_json, "", getActivity());
                                        } else if (LinearLayout_view_type.equals("multi-email")) {
                                            String email_json ="";
                                            if(map.containsKey("email_json")) {
                                                email_json = map.get("email_json").toString();
                                            }
                                            ArrayhashMapEmailEdit = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(email_json, "", getActivity());
                                        }

                                        // The whole flattened view list is passed along with this
                                        // row.
                                        Get_MultiField_Value_From_Detail_API(LinearLayout_view_type, linearLayout, ArrayhashMapEmailEdit, ArrayhashMapPhoneEdit, ArrayhashMapAddressEdit, map_Records, isMappingRecord, map_Data, relatedModuleName, allViewsFlattenList);
                                    }
                                }
                            }

                            break;

                    }


                }
            }

            // Copied to a final variable so that the delayed lambda can capture it.
            final List<View> allViewsList = allViewsFlattenList;


            // Team data is applied after all other fields, and only when the record has a
            // non-empty team_set_id.
            if(records_team_set_idValue!=null && !records_team_set_idValue.equals("")) {

                SetTeamData(map_Records, parentField, isMappingRecord, map_Data);

            }

            if (map_Records.size() > 0) {

                // This second pass runs once, 1000 ms after the main loop, on the Looper of the
                // calling thread. The method must therefore be called on a thread that has one,
                // normally the main thread. It fills the three description editors that the main
                // loop skips, and it may lock the account field.
                new Handler().postDelayed(() -> {

                    for (View view : allViewsList) {
                        String viewName = Utils.getClassName(view.getClass());
                        if (viewName.equalsIgnoreCase("LinearLayout")) {
                            LinearLayout linearLayout = (LinearLayout) view;
                            String LinearLayout_field_name = linearLayout.getTag(R.id.name).toString();

                            // && binds tighter than ||, so the null test on child 0 guards only
                            // terms_n_conditions_description. For payment_terms_description and
                            // bank_details_description, the instanceof test below is what rejects
                            // a missing child, since instanceof is false for null.
                            if (linearLayout.getChildAt(0) != null && LinearLayout_field_name.equals("terms_n_conditions_description")
                                    || LinearLayout_field_name.equals("payment_terms_description")
                                    || LinearLayout_field_name.equals("bank_details_description")) {
                                if(linearLayout.getChildAt(0) instanceof RichEditor) {
                                    RichEditor mEditor = (RichEditor) linearLayout.getChildAt(0);
                                    TextView txt_count_description_ = (TextView) linearLayout.getChildAt(2);
                                    String get_data = GetMapRecords(map_Records, LinearLayout_field_name);
                                    mEditor.setHtml(get_data);
                                    if(get_data!= null ){
                                        txt_count_description_.setText("Characters : "+get_data.length());
                                    }

                                }
                            }
                        } else if (viewName.equalsIgnoreCase("TextInputLayout")) {

                            TextInputLayout txt_input_layout = (TextInputLayout) view;

                            if (txt_input_layout.getEditText() != null) {
                                String txt_input_view_type = txt_input_layout.getEditText().getTag(R.id.view_type).toString();
                                String txt_input_field_name = txt_input_layout.getEditText().getTag(R.id.name).toString();
                                // Here the tags are read from the inner EditText, not from the
                                // layout as in the main loop.
                                if (txt_input_field_name.equals("account_id") && txt_input_view_type != null && txt_input_view_type.equals("relate")) {

                                    String account_id = GetMapRecords(map_Records, "account_id");
                                    String opportunity_id = GetMapRecords(map_Records, "Opportunity_id");
                                    // The account box is disabled when the record has a non-empty
                                    // account_id and an Opportunity_id of exactly "".
                                    if (opportunity_id != null && opportunity_id.equals("") && account_id != null && !account_id.equals("")) {
                                        txt_input_layout.getEditText().setEnabled(false);
                                    }
                                }
                            }
                        }
                    }

                }, 1000);
            }
        }
    }


    public void openCommentDialogShowingInputIfFilled(TextInputLayout textInputLayout,
                                                 String name, String parent_module, String parent_record_id, TextView textView, View view) {
        String message = textInputLayout.getEditText().getText().toString();
        Utils.CommentTypeFieldMethod(getActivity(), name, "Create", message,
                parent_module, parent_record_id, commentTypeFieldArrayMap, "", "",
                (PreviousComment, modifiedComment, InputType, OptionValueList) -> {
                    // The input is shown and filled only when the dialog returned a non-empty
                    // comment. Otherwise the read-only text view stays and takes focus.
                    if (!PreviousComment.isEmpty()) {
                        textInputLayout.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.GONE);
                        /** to set focus while enabling virtual keyboard */
                        textInputLayout.setFocusable(true);
                        textInputLayout.getEditText().requestFocus();
                        textInputLayout.getEditText().setText(PreviousComment);
                    } else {
                        textView.requestFocus();
                        textView.setFocusable(true);
                    }
                });

    }

    /** Comment Type field Method */
    public void openCommentDialogShowingInput(TextInputLayout textInputLayout,
                                         String name, String parent_module, String parent_record_id, TextView textView,
                                         View view
    ) {
        String message = textInputLayout.getEditText().getText().toString();
        Utils.CommentTypeFieldMethod(getActivity(), name, "Create", message,
                parent_module, parent_record_id, commentTypeFieldArrayMap, "", "",
                (PreviousComment, modifiedComment, InputType, OptionValueList) -> {
                    // Unlike the handler above, the input is revealed even when the returned
                    // comment is empty.
                    textInputLayout.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                    textInputLayout.getEditText().requestFocus();
                    textInputLayout.getEditText().setText(PreviousComment);
                });

    }

    /**
     * @param Fieldname field whose records were selected; stores their addresses, clears the
     *                  matching billing or shipping address and fills account_id from an Opportunity
     */
    private void SetFieldValueAndAddress(String Fieldname, ArrayList<LinkedHashMap> Module_Data) {
        // addressMapdata is static, so these four lists are shared by every instance. They are
        // seeded only while the map is empty.
        if (addressMapdata.size() <= 0) {
            addressMapdata.put("Account_SHIPPING_ADDRESSES", new ArrayList<>());
            addressMapdata.put("Contact_SHIPPING_ADDRESSES", new ArrayList<>());
            addressMapdata.put("Account_BILLING_ADDRESSES", new ArrayList<>());
            addressMapdata.put("Contact_BILLING_ADDRESSES", new ArrayList<>());
        }
        // These are declared outside the loops, so the last Opportunity record processed decides
        // what fills account_id further down.
        String KEY = "",
                id_name = "", ID = "";

        if (Module_Data != null && Module_Data.size() > 0) {
            for (int i = 0; i < Module_Data.size(); i++) {
                HashMap<String, Object> obj = Module_Data.get(i);
                if (obj != null) {
                    String module_name = String.valueOf(obj.get("module_name"));
                    // "records" may hold "" instead of a list. Any other non-list value fails the
                    // cast and is swallowed by the catch.
                    if (obj.containsKey("records") && !obj.get("records").equals("")) {
                        try {
                            ArrayList<HashMap<String, Object>> modulerecordsArray = ((ArrayList<HashMap<String, Object>>) obj.get("records"));
                            if (modulerecordsArray != null && modulerecordsArray.size() > 0) {

                                for (HashMap<String, Object> records_OBJ : modulerecordsArray) {
                                    String table_name;
                                    if (records_OBJ.containsKey("table_name")) {
                                        table_name = (String) records_OBJ.get("table_name");
                                    }


                                    if (Fieldname.contains("shipping")) {
                                        if (module_name.contains("Account") || module_name.equals("Account")) {
                                            KEY = "Account_SHIPPING_ADDRESSES";

                                        } else {
                                            KEY = "Contact_SHIPPING_ADDRESSES";
                                        }


                                    } else if (Fieldname.contains("billing")) {
                                        if (module_name.contains("Account") || module_name.equals("Account")) {
                                            KEY = "Account_BILLING_ADDRESSES";

                                        } else {
                                            KEY = "Contact_BILLING_ADDRESSES";
                                        }

                                    } else if ("opportunity_id".equals(Fieldname) && module_name.equals("Opportunity")) {
                                        String account_id_name = "";
                                        String account_id = "";

                                        if (records_OBJ.containsKey("account_id_name")) {
                                            account_id_name = (String) records_OBJ.get("account_id_name");
                                        }

                                        if (records_OBJ.containsKey("account_id")) {
                                            account_id = (String) records_OBJ.get("account_id");
                                        }

                                        ID = account_id;
                                        id_name = account_id_name;
                                        KEY = "Account_BILLING_ADDRESSES";
                                    } else if ("opportunity_id".equals(Fieldname) && module_name.equals("Account") || "account_id".equals(Fieldname)) {
                                        KEY = "Account_BILLING_ADDRESSES";
                                    }


                                    if (!KEY.equals("") && records_OBJ != null && records_OBJ.containsKey("hiddenAddress")) {
                                        String hiddenJson = (String) records_OBJ.get("hiddenAddress");
                                        ArrayList<HashMap<String, Object>> DATA_arraylist = Utils
                                                .Get_MappingData_For_MultiField_String_To_ArrayMap(hiddenJson, "", getActivity());

                                        // put replaces the list under KEY, so the last record with
                                        // a hiddenAddress wins for that key.
                                        addressMapdata.put(KEY, DATA_arraylist);
                                    }

                                }


                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }


        List<View> allViewsList = new ArrayList<>();

        Collection<List<View>> collection = allViewsHashMap.values();

        try {
            for (List<View> list : collection) {
                allViewsList.addAll(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // In RELATE_RECORD mode no input is rewritten, but the checkbox listener still runs.
        if (!Type.equals("RELATE_RECORD")) {
            for (View child : allViewsList) {
                String class_name_LAST = Utils.getClassName(child.getClass());
                if (class_name_LAST.equalsIgnoreCase("TextInputLayout")) {
                    TextInputLayout input = (TextInputLayout) child;
                    // Every TextInputLayout here must have an EditText tagged with R.id.name.
                    // Otherwise this throws.
                    String name = Objects.requireNonNull(input.getEditText()).getTag(R.id.name).toString();
                    EditText setInputText = input.getEditText();

                    // Choosing an opportunity fills account_id with that opportunity's account and
                    // locks it. The initial filter changes only when an account id was found.
                    if (!Fieldname.equals(name) && Fieldname.equals("opportunity_id") && name.equals("account_id")) {
                        setInputText.setText(FromHtml.getText(id_name));
                        setInputText.setTag(R.id.record_id, ID);
                        if (ID != null && !ID.isEmpty()) {
                            ChangeInitialFilter(initial_filter_array, ID, name);
                        }
                        setInputText.setEnabled(false);

                    } else {
                        // Choosing a new account or billing contact clears the billing address, so
                        // an address from the previous choice cannot stay.
                        if ((Fieldname.equals("account_id") || Fieldname.equals("billing_contact")) && name.equals("billing_address")) {
                            setInputText.setText("");
                            setInputText.setTag(R.id.record_id, "");
                        } else if ((Fieldname.equals("shipping_contact") || Fieldname.equals("shipping_account")) && name.equals("shipping_address")) {
                            setInputText.setText("");
                            setInputText.setTag(R.id.record_id, "");

                        }
                    }
                }
            }
        }
        CallCheckBoxListener();

    }

    private void SetTeamData(ArrayList<HashMap<String, Object>> TeamSetList, String fieldname, boolean set_team_selected,
                             ArrayList<LinkedHashMap> moduleData_DATA_arraylist) {

        // Extra team rows from an earlier selection are removed before the primary team is chosen
        // again.
        ClearPreviousSetTeam();
        if (!TeamFlag) {
            for (final RelativeLayout child : ExpandableViews) {
                String class_Name = Utils.getClassName(child.getClass());

                if (class_Name.equalsIgnoreCase("RelativeLayout")) {

                    // This assumes each expandable panel is CardView > title LinearLayout > a
                    // second child holding linear_expanded_view. A different layout throws
                    // ClassCastException here.
                    CardView cardview_Panel_View = (CardView) child.getChildAt(0);
                    LinearLayout TITIE_PANEL = (LinearLayout) cardview_Panel_View.getChildAt(0);
                    View LINEAR_VISIBILITY_PANEL = TITIE_PANEL.getChildAt(1);
                    final LinearLayout linear_expanded_view = LINEAR_VISIBILITY_PANEL.findViewById(R.id.linear_expanded_view);
                    String group_countName = child.getTag(R.id.name).toString();


                    if (!TeamFlag && !allViewsHashMap.isEmpty() && allViewsHashMap.containsKey(group_countName)) {

                        List<View> child_list_view = allViewsHashMap.get(group_countName);
                        if (child_list_view != null && !child_list_view.isEmpty()) {

                            for (View view_child_away_child : child_list_view) {

                                String class_name_last = Utils.getClassName(view_child_away_child.getClass());


                                if (class_name_last.equalsIgnoreCase("LinearLayout")) {
                                    LinearLayout linearLayout = (LinearLayout) view_child_away_child;
                                    String name = linearLayout.getTag(R.id.name).toString();
                                    String viewType = linearLayout.getTag(R.id.view_type).toString();

                                    if ("relate".equals(viewType)
                                            && name.equals("team_set_id0")) {

                                        // Inside a relate row the TextInputLayout is expected at
                                        // index 1 of its first child panel.
                                        if (linearLayout.getChildAt(0) instanceof LinearLayout) {

                                            LinearLayout linear_relate_panel = (LinearLayout) linearLayout.getChildAt(0);
                                            TextInputLayout textInputLayout = (TextInputLayout) linear_relate_panel.getChildAt(1);
                                            if (textInputLayout.getEditText() != null) {

                                                String relate_field_name = textInputLayout.getEditText()
                                                        .getTag(R.id.name).toString();
                                                String get_mapping_field_names = textInputLayout.getTag(R.id.mapping).toString();
                                                String mapping_relate_hidden_field = textInputLayout.getTag(R.id.mapping_relationship).toString();

                                                // Parsed as (other field && team selected) ||
                                                // EDIT_RECORD, so in edit mode the team field is
                                                // always refilled, whichever field triggered the
                                                // call.
                                                if (!fieldname.equals(relate_field_name) && set_team_selected || Type.equals("EDIT_RECORD")) {
                                                    String Team_set_id = !set_team_selected ?
                                                            /** Without a selected team, take the Team_Set_Id
                                                             * from the record's team set list
                                                             * */
                                                            (GetMapRecords(TeamSetList, "team_set_id")) :
                                                            /** Set teams based on the selected records and
                                                             * the mapped team id of the relate field
                                                             * */
                                                            GetMappingData(moduleData_DATA_arraylist,
                                                                    get_mapping_field_names,
                                                                    name,
                                                                    mapping_relate_hidden_field, TeamSetList);

                                                    // "Mapping_Not_match" means the mapped module was
                                                    // not among the selected records. This entry is
                                                    // skipped and TeamFlag stays false, so a later team
                                                    // field can still be filled.
                                                    if (set_team_selected && Team_set_id.equals("Mapping_Not_match")) {

                                                        continue;
                                                    }

                                                    if (Team_set_id == null) {
                                                        Team_set_id = "";
                                                    }
                                                    if (!Team_set_id.equals("") && !Team_set_id.isEmpty()) {

                                                        if (Team_set_id.contains(",")) {
                                                            // Team_set_id is read as a bracketed list of quoted
                                                            // ids. For ["t1","t2"] the comma is at 5, so
                                                            // substring(2, 4) gives t1 and the rest is "t2"],
                                                            // which is passed on below as ["t2"].
                                                            String primary_team_id = Team_set_id.substring(2, Team_set_id.indexOf(",") - 1);
                                                            String next_team_id = Team_set_id.substring(Team_set_id.indexOf(",") + 1);

                                                            textInputLayout.getEditText().setText(getTeamName(primary_team_id));
                                                            textInputLayout.getEditText().setTag(R.id.record_id, primary_team_id);

                                                            textInputLayout.getEditText().setTag(R.id.primary, true);

                                                            // The collection is reset so the primary team always
                                                            // sits at index 0.
                                                            mTeamCollection.clear();
                                                            mTeamCollection.add(0, primary_team_id);

                                                            if (!next_team_id.isEmpty()) {
                                                                // Only the primary team is set at once. The
                                                                // remaining ids are turned into extra team rows 500
                                                                // ms later on the handler, so they come after this
                                                                // pass has finished.
                                                                handler.postDelayed(() -> createTeams(
                                                                        textInputLayout.getEditText(), "", "[" + next_team_id,
                                                                        textInputLayout.getTag(R.id.display_label).toString(),
                                                                        textInputLayout.getEditText().getTag(R.id.relate).toString(),
                                                                        mapping_relate_hidden_field,
                                                                        linear_expanded_view,
                                                                        child_list_view), 500);
                                                            }
                                                        } else {
                                                            textInputLayout.getEditText().
                                                                    setText(Utils.GetTeamName(getActivity(), Team_set_id));
                                                            textInputLayout.getEditText().setTag(R.id.record_id, Team_set_id);
                                                            mTeamCollection.clear();
                                                            // The collection gets the value from
                                                            // getTeamValueBasedOnIndex, while the field's
                                                            // record_id tag keeps the raw id.
                                                            mTeamCollection.add(0, Utils.getTeamValueBasedOnIndex(getActivity(), Team_set_id));
                                                        }
                                                    }

                                                    // Setting the flag stops the loops above from
                                                    // touching any other group, so at most one team
                                                    // field is filled per call.
                                                    TeamFlag = true;

                                                    break;
                                                }
                                            }
                                        }
                                    }


                                }
                            }
                        }
                    }


                }
            }
        }
    }

    private void ClearPreviousSetTeam() {
        if (linearTeamLayout != null) {
            // Child 0 is kept and every later row is removed. The loop runs backwards so the
            // indexes of the rows still to be removed do not shift.
            for (int i = linearTeamLayout.getChildCount() - 1; i > 0; i--) {

                LinearLayout linearLayout = (LinearLayout) linearTeamLayout.getChildAt(i);
                for (int j = linearLayout.getChildCount() - 1; j >= 0; j--) {
                    ((LinearLayout) linearTeamLayout.getChildAt(i)).removeViewAt(j);
                }

                linearTeamLayout.removeViewAt(i);
            }
        }
    }

    /**
     * Returns the value of the first map that has the key, or "" when none has it. The value must
     * be a String or the cast throws.
     */
    private String GetMapRecords(ArrayList<HashMap<String, Object>> teamSetList, String team_set_id) {
        String mapping_data = "";
        if (teamSetList.size() > 0) {
            for (int i = 0; i < teamSetList.size(); i++) {
                HashMap<String, Object> map = teamSetList.get(i);
                if (map.containsKey(team_set_id)) {
                    Object value = map.get(team_set_id);
                    mapping_data = (String) value;
                    break;
                }
            }

        }
        return mapping_data;
    }

    /**
     * Returns the value of the mapped field from the selected records or the team set list,
     * "" when that value is missing, or "Mapping_Not_match" when no record has the field.
     */
    private String GetMappingData(ArrayList<LinkedHashMap> moduleData_DATA_arraylist, String GET_MAPPING,
                                  String relate_field_name, String mapping_relate_hidden_field, ArrayList<HashMap<String, Object>> TeamSetList) {

        // This sentinel stays the result unless a record of the mapped module has the field.
        String mappingData = "Mapping_Not_match";
        String get_relate_hidden_module_name = Utils.GetModuleNameBasedOnField(getActivity(), "Quotation", mapping_relate_hidden_field, "name", "module");

        switch (GET_MAPPING) {
            // Team mapping names are normalised to team_set_id, the key used by the records and
            // the team set list.
            case "team_id":
            case "team_set_id0":
                GET_MAPPING = "team_set_id";
                break;
        }

        /**
         * account fields fall back to the Contact module
         */
        switch (relate_field_name) {
            case "shipping_account":
            case "account_id":
                // The account fields fall back to Contact only when the field lookup gives no
                // module.
                if (get_relate_hidden_module_name.isEmpty()) {
                    get_relate_hidden_module_name = "Contact";
                }
                break;
        }
        if (moduleData_DATA_arraylist.size() > 0) {

            for (int i = 0; i < moduleData_DATA_arraylist.size(); i++) {
                HashMap<String, Object> obj = moduleData_DATA_arraylist.get(i);
                String module_name = String.valueOf(obj.get("module_name"));
                String table_name = String.valueOf(obj.get("table_name"));

                if (get_relate_hidden_module_name.equals(module_name)) {
                    if (obj.containsKey("records")) {
                        try {
                            ArrayList<HashMap<String, Object>> modulerecordsArray = (ArrayList<HashMap<String, Object>>) obj.get("records");
                            if (modulerecordsArray != null) {
                                for (HashMap<String, Object> records_OBJ : modulerecordsArray) {
                                    /**
                                     * assign field name email to email_json
                                     */
                                    switch (GET_MAPPING) {
                                        case "email":
                                            GET_MAPPING = "email_json";
                                            break;
                                        case "phone":
                                            GET_MAPPING = "phone_json";
                                            break;
                                    }
                                    // The first record holding the key decides the result. A null
                                    // or the text "null" gives "", so the caller treats it as "no
                                    // team" rather than "no match".
                                    if (records_OBJ.containsKey(GET_MAPPING)) {
                                        mappingData = (String) records_OBJ.get(GET_MAPPING);
                                        if (mappingData != null && !mappingData.equals("null")) {
                                            return mappingData;
                                        }
                                        return "";
                                    }
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                } else {
                    mappingData = "Mapping_Not_match";
                }
            }



        } else {

            // With no selected records, the team set list is searched instead. String.valueOf
            // turns a null value into "null", which is why that text is checked.
            for (int i = 0; i < TeamSetList.size(); i++) {
                HashMap<String, Object> obj = TeamSetList.get(i);
                if (obj.containsKey(GET_MAPPING)) {
                    Object value = obj.get(GET_MAPPING);
                    String teamValue = String.valueOf(value);
                    if (teamValue != null && !teamValue.equals("null")) {
                        return teamValue;
                    }
                    return "";
                }
            }

        }
        return mappingData;
    }


    /**
     * Returns the type of a field of the given module from the local sqlite storage.
     */
    private String getValueOfField(String field_name, String module_name) {
        String type = "";
        // Both null and the text "null" are treated as no module.
        module_name = module_name == null || module_name.equals("null") ? "" : module_name;
        HashMap<String, Object> alertedit_panel_field_map = db.getLayoutFieldType(module_name, field_name
                , "name");
        if (alertedit_panel_field_map.size() > 0) {
            type = String.valueOf(alertedit_panel_field_map.get("type"));
        }
        // An empty lookup result gives "". When the layout row has no "type", String.valueOf
        // yields "null".
        return type != null && !type.isEmpty() ? type : "";
    }

    private boolean GetFieldIsReadonlyOrNot(String FieldName) {

        HashMap<String, Object> alertedit_panel_field_map = db.getLayoutFieldType("Quotation", FieldName, "name");
        String readonly = "";
        if (alertedit_panel_field_map.size() > 0) {
            if (alertedit_panel_field_map.containsKey("readonly")) {
                readonly = alertedit_panel_field_map.get("readonly").toString();
            }
        }

        // Returns true when the field is editable: a missing field, a missing flag or any value
        // other than "1" counts as not read-only.
        return readonly.isEmpty() || !readonly.equals("1");
    }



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
                    MultiFieldSingletonUI.Companion.removePreviousView(rl_fields, ArrayhashMapPhone, screen_name, false,"Quotation");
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
                    MultiFieldSingletonUI.Companion.removePreviousView(rl_fields, ArrayhashMapAddress, screen_name, false,"Quotation");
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

    /**
     * Fragment holding the quotation's basic detail fields. It also turns a deal's products into
     * quotation line items.
     */

    /**
     * Builds spinner rows for "billing_address" or "shipping_address" from entries whose keys
     * contain BILLING_ADDRESSES or SHIPPING_ADDRESSES. Other entries, and any other module value,
     * give no rows.
     */
    private ArrayList<HashMap<String, String>> GetSpinnerLabels(String module) {
        ArrayList<HashMap<String, String>> AddressTypeList = new ArrayList<>();
        if(addressMapdata != null) {
            for (Map.Entry<String, Object> entry : addressMapdata.entrySet()) {
                ArrayList<Object> arrayList = new ArrayList<>();
                if (module.equals("billing_address") && entry.getKey().contains("BILLING_ADDRESSES")) {
                    arrayList = (ArrayList<Object>) entry.getValue();
                } else if (module.equals("shipping_address") && entry.getKey().contains("SHIPPING_ADDRESSES")) {
                    arrayList = (ArrayList<Object>) entry.getValue();
                }

                for (int i = 0; i < arrayList.size(); i++) {
                    String key = Utils.GetAddress_type(getActivity(), arrayList, i, "type");
                    String type = Utils.GetAddress_type(getActivity(), arrayList, i, "module_name");
                    String Addressid = Utils.GetAddress_type(getActivity(), arrayList, i, "id");
                    String combo = Utils.GetAddress_Combo(getActivity(), arrayList, i, "");

                    HashMap<String, String> hash = new HashMap<>();
                    // The label is the module's singular name, followed by " (type)" when the
                    // address has a non-empty type.
                    hash.put("address_type", (key.isEmpty() ? db.getModuleName(type, "module_name", "module_singular") : db.getModuleName(type, "module_name", "module_singular") + " (" + key + ")"));
                    hash.put("address_value", combo);
                    hash.put("address_id", Addressid);
                    AddressTypeList.add(hash);
                }
            }
        }
        return AddressTypeList;
    }

    /**
     * Reads the terms_and_conditions config and locks each description whose read-only flag is
     * "1". Any exception, such as a missing section, is printed and leaves both fields editable.
     */
    private void ValidateConfig() {
        QuotationConfig quotationConfig = QuotationClassRoom.LineItemsConfiguration(getActivity(), "terms_and_conditions");
        try {
            if (quotationConfig != null) {
                if (quotationConfig.getTermsAndConditions().getReadOnlyTerm().equals("1")) {
                    DisablingField("terms_n_conditions_description");
                }

                if (quotationConfig.getTermsAndConditions().getReadOnlyPaymentTerm().equals("1")) {
                    DisablingField("payment_terms_description");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the rich-text field with this name read-only. It assumes each expandable view is a
     * RelativeLayout holding a CardView, then a LinearLayout, whose child 1 is the field
     * container.
     */
    public void DisablingField(String Fieldname) {
        for (View v : ExpandableViews) {
            String v_type = Utils.getClassName(v.getClass());
            if (v_type.equalsIgnoreCase("RelativeLayout")) {
                CardView cardview = (CardView) ((RelativeLayout) v).getChildAt(0);
                LinearLayout fieldinnerCardlayout = ((LinearLayout) cardview.getChildAt(0));
                LinearLayout inner_container = (LinearLayout) fieldinnerCardlayout.getChildAt(1);
                for (int j = 0; j < inner_container.getChildCount(); j++) {
                    String child_v_type = Utils.getClassName(inner_container.getChildAt(j).getClass());
                    if (child_v_type.equalsIgnoreCase("LinearLayout")) {
                        LinearLayout field = (LinearLayout) inner_container.getChildAt(j);
                        field.getTag(R.id.name).toString();
                        String view_type = field.getTag(R.id.view_type).toString();
                        if (view_type != null && "rich-text".equals(view_type)) {
                            // A rich-text field keeps its RichEditor as child 0 of the field
                            // layout.
                            RichEditor descri = (RichEditor) field.getChildAt(0);
                            if (Fieldname.equals(descri.getTag(R.id.name).toString())) {
                                descri.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View view, MotionEvent motionEvent) {
                                        return false;
                                    }
                                });
                                descri.setInputEnabled(false);
                                descri.setOnFocusChangeListener(null);
                                // Stops at the first match, so only one field of that name is
                                // disabled.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets visibility val on every tracked view whose name tag is in list, and on its companion
     * TextView tagged "<name>_label". Every view in allViewsHashMap has to carry an R.id.name tag,
     * or toString throws.
     */
    public void ShowHideFields(ArrayList<String> list, int val, List<View> AllViews) {
        List<View> InnermostChildsList = new ArrayList<>();
        // The views of all groups are flattened so a name is found whatever group holds it.
        Collection<List<View>> values = allViewsHashMap.values();
        try {
            for (List<View> v : values) {
                InnermostChildsList.addAll(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (View v : InnermostChildsList) {
            String v_type = Utils.getClassName(v.getClass());
            if (v_type.equalsIgnoreCase("EditText")) {
                EditText editText = (EditText) v;
                String name = editText.getTag(R.id.name).toString();
                if (list.contains(name)) {
                    editText.setVisibility(val);
                }

            } else if (v_type.equalsIgnoreCase("TextView")) {
                TextView textView = (TextView) v;
                String textView_tag_name = textView.getTag(R.id.name).toString();
                if (list.contains(textView_tag_name)) {
                    textView.setVisibility(val);
                    for (View textView_v : InnermostChildsList) {
                        String textView_v_type = Utils.getClassName(textView_v.getClass());
                        if (textView_v_type.equalsIgnoreCase("TextView")) {
                            TextView tag_textView = (TextView) textView_v;
                            String tag = tag_textView.getTag(R.id.name).toString();

                            if ((textView_tag_name + "_label").equals(tag)) {
                                tag_textView.setVisibility(val);
                            }
                        }
                    }
                }
            } else if (v_type.equalsIgnoreCase("CustomSearchableSpinner")) {
                CustomSearchableSpinner spinner = (CustomSearchableSpinner) v;
                String spinner_tag_name = spinner.getTag(R.id.name).toString();
                if (list.contains(spinner_tag_name)) {
                    spinner.setVisibility(val);
                    // Showing lost_reason while "Other" is selected also shows the fields in
                    // lostReasonList. Hiding it leaves them as they are.
                    if (spinner_tag_name.equals("lost_reason") && val == View.VISIBLE) {
                        if (spinner.getSelectedItem() != null)
                            if (spinner.getSelectedItem().toString().equals("Other")) {
                                ShowHideFields(lostReasonList, View.VISIBLE, InnermostChildsList);
                            }
                    }
                    for (View textView_v : InnermostChildsList) {
                        String textView_v_type = Utils.getClassName(textView_v.getClass());
                        if (textView_v_type.equalsIgnoreCase("TextView")) {
                            TextView tag_textView = (TextView) textView_v;
                            String tag = tag_textView.getTag(R.id.name).toString();

                            if ((spinner_tag_name + "_label").equals(tag)) {
                                tag_textView.setVisibility(val);
                            }
                        }
                    }
                }
            } else if (v_type.equalsIgnoreCase("CheckBox")) {
                CheckBox checkBox = (CheckBox) v;
                String checkbox_tag_name = checkBox.getTag(R.id.name).toString();
                if (list.contains(checkbox_tag_name)) {
                    checkBox.setVisibility(val);
                }

            } else if (v_type.equalsIgnoreCase("TextInputLayout")) {
                TextInputLayout til = (TextInputLayout) v;
                if (til.getEditText() != null) {
                    String til_tag_name = til.getEditText().getTag(R.id.name).toString();
                    if (list.contains(til_tag_name)) {
                        til.setVisibility(val);
                        for (View textView_v : InnermostChildsList) {
                            String textView_v_type = Utils.getClassName(textView_v.getClass());
                            if (textView_v_type.equalsIgnoreCase("TextView")) {
                                TextView tag_textView = (TextView) textView_v;
                                String tag = tag_textView.getTag(R.id.name).toString();

                                // Here and for LinearLayout only the first matching label changes,
                                // while TextView and spinner branches change every label with that
                                // tag.
                                if ((til_tag_name + "_label").equals(tag)) {
                                    tag_textView.setVisibility(val);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (v_type.equalsIgnoreCase("LinearLayout")) {
                LinearLayout linear = (LinearLayout) v;
                String linear_tag_name = linear.getTag(R.id.name).toString();
                if (list.contains(linear_tag_name)) {
                    linear.setVisibility(val);
                    for (View textView_v : InnermostChildsList) {
                        String textView_v_type = Utils.getClassName(textView_v.getClass());
                        if (textView_v_type.equalsIgnoreCase("TextView")) {
                            TextView tag_textView = (TextView) textView_v;
                            String tag = tag_textView.getTag(R.id.name).toString();

                            if ((linear_tag_name + "_label").equals(tag)) {
                                tag_textView.setVisibility(val);
                                break;
                            }
                        }
                    }
                }
            } else if (v_type.equalsIgnoreCase("ImageButton")) {
                ImageButton img = (ImageButton) v;
                String name = img.getTag(R.id.name).toString();
                if (list.contains(name)) {
                    img.setVisibility(val);
                }
            }
        }
    }

    /**
     * Fetches the Opportunity with this id together with its quotation_line_items relationship.
     * The product fields listed below are the only ones requested for each line item.
     */
    private void GetDealLineItems(String id) {
        ArrayList<HashMap<String,String>> getEntry_list = new ArrayList<>();
        ArrayList<HashMap<String,Object>> getEntry_relationship_list = new ArrayList<>();
        ArrayList<String> field = new ArrayList<>();
        field.add("id");
        field.add("assigned_user_id");
        field.add("name");
        ArrayList<String> product_field=new ArrayList<>();
        product_field.add("id");
        product_field.add("product_master");
        product_field.add("name");
        product_field.add("product_code");
        product_field.add("category");
        product_field.add("manufacturer");
        product_field.add("part_number");
        product_field.add("sub_category");
        product_field.add("terms_and_conditions");
        product_field.add("status");
        product_field.add("subscription_based");
        product_field.add("unit_of_measurement");
        product_field.add("description");
        product_field.add("hsn_sac");
        product_field.add("barcode");
        product_field.add("product_extra_1");
        product_field.add("product_extra_2");
        product_field.add("price");
        product_field.add("quantity");
        HashMap<String, Object> e_rlist = new HashMap<>();
        e_rlist.put("value", product_field);
        e_rlist.put("name", "quotation_line_items");
        getEntry_relationship_list.add(e_rlist);

        getEntry.get_entry(myPreference.getData("LOGIN_TOKEN"),myPreference.getData("LOGIN_URL"),"Opportunity", id, field, getEntry_relationship_list, new GetEntry.VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    // Handle the response
                    if (response.trim().startsWith("Database failure")) {
                        // A reply beginning with "Database failure" is plain text rather than
                        // JSON, so it is checked before parsing.
                        Utils.showAlertDialog(getActivity(),getResources().getString(R.string.error_401),getResources().getString(R.string.generic_server_down), "MESSAGE_ERROR_TYPE");
                        return;
                    }

                    if (response.startsWith("{\"name\":\"Access Denied\"")) {
                        ToastMsgCustom.ShowErrorMsg(getActivity(),R.string.permission_denied);
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // The status is compared with the Integer 200, so it has to arrive as a
                        // JSON number; a string "200" is treated as an error.
                        if (!jsonObject.get("status").equals(200)) {
                            Utils.showAlertDialog(getActivity(),String.valueOf(jsonObject.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                            return;
                        }

                        if (jsonObject.has("error_message")) {
                            Utils.showAlertDialog(getActivity(),getResources().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                            return;
                        }

                        // A reply without entry_list ends here with no message, and no line items
                        // are passed on.
                        if(!jsonObject.has("entry_list")){
                            return;
                        }
                        JSONObject entry_list = jsonObject.getJSONObject("entry_list");

                        JSONArray relationship_list = entry_list.getJSONArray("relationship_list");
                        for (int i = 0; i < relationship_list.length(); i++){
                            JSONObject obj = relationship_list.getJSONObject(i);
                            if(obj.get("name").equals("quotation_line_items")){
                                JSONArray records=obj.getJSONArray("records");
                                for (int u=0; u<records.length();u++){
                                    HashMap<String,String> details=new HashMap<>();
                                    JSONObject jsondata = records.getJSONObject(u);
                                    Iterator<String> innerKeys = jsondata.keys();
                                    while(innerKeys.hasNext()) {
                                        String fieldkey = innerKeys.next();
                                        try {
                                            // Each field of a record is expected as a JSON object
                                            // string. A field that does not parse is skipped, so
                                            // later lookups of that key in details return null.
                                            JSONObject field_convert_object = new JSONObject(jsondata.getString(fieldkey));
                                            Iterator<String> fieldKeys = field_convert_object.keys();
                                            while(fieldKeys.hasNext()) {
                                                String fieldKey = fieldKeys.next();

                                                try {
                                                    // only entries that are not JSON objects are taken over
                                                    new JSONObject(field_convert_object.getString(fieldKey));

                                                } catch (Exception e) {
                                                    // The entry keeps the "value" string, or an empty
                                                    // string when the field has none.
                                                    if(fieldKey.equals("value")){
                                                        details.put(fieldkey, field_convert_object.getString(fieldKey));
                                                    } else if (!details.containsKey(fieldkey)) {
                                                        details.put(fieldkey, "");
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    getEntry_list.add(details);

                                }

                            }

                        }

                        try {
                            // A failure while building line items is only printed, so nothing
                            // reaches the line-item screen in that case.
                            DealItemsValidatedForDuplicates(getEntry_list,id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.showAlertDialog(getActivity(), getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }
                } else {
                    Utils.showAlertDialog(getActivity(),getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }

            @Override
            public void onError(String errorResponse) {

            }
        });

    }

    /**
     * Turns the deal's product records into line items marked as deal products with position -1.
     * Duplicate handling follows the lineItem config flag allow-duplicate-product.
     */
    private void DealItemsValidatedForDuplicates(ArrayList<HashMap<String, String>> getDealLineItemsList, String id) {
        ArrayList<LineItems> DealItems=new ArrayList<>();

        if (getDealLineItemsList != null) {
            ArrayList<String> productMasterIDList = new ArrayList<>();
            boolean DuplicatedFound = false;

            if (getDealLineItemsList.size()>0){
               // ArrayList.contains also matches null, so a second record without a product master
               // also counts as a duplicate.
               for (HashMap<String, String> productMasterIDentity : getDealLineItemsList) {
                   String productMasterID = productMasterIDentity.get("product_master");
                   if (!productMasterIDList.contains(productMasterID)) {
                       productMasterIDList.add(productMasterID);
                   } else {
                       DuplicatedFound = true;
                   }
               }
           }

            // Without a lineItem config no records are converted at all.
            QuotationConfig quotationConfig = QuotationClassRoom.LineItemsConfiguration(getActivity(), "lineItem");
            if ((quotationConfig != null) && (quotationConfig.getLineItemConfig() != null)) {
                if (quotationConfig.getLineItemConfig().getAllowDuplicateProduct().equals("0")) {
                    for (HashMap<String, String> productsEntryHash2 : getDealLineItemsList) {
                        // Products already present in any line-item group of the quotation are
                        // always left out here, whether or not they repeat within the deal.
                        boolean dupliCheck = ValidateProductsDuplication(productsEntryHash2.get("product_master"));
                        if (!dupliCheck) {
                            // The id is removed after its first match, so later records with the
                            // same product master skip this block and only the first of each
                            // product is kept.
                            if (productMasterIDList.contains(productsEntryHash2.get("product_master"))) {
                                productMasterIDList.remove(productsEntryHash2.get("product_master"));
                                LineItems productsEntry = new LineItems();
                                productsEntry.setDealProduct(true);
                                productsEntry.setProductPosition(-1);
                                productsEntry.setProductMasterID(productsEntryHash2.get("product_master"));
                                productsEntry.setName(productsEntryHash2.get("name"));
                                productsEntry.setDescription(productsEntryHash2.get("description"));
                                productsEntry.setTermsAndConditions(productsEntryHash2.get("terms_and_conditions"));
                                productsEntry.setUnitOfMeasurement(productsEntryHash2.get("unit_of_measurement"));
                                productsEntry.setUnitPrice((productsEntryHash2.get("price")));
                                productsEntry.setQuantity(productsEntryHash2.get("quantity"));
                                productsEntry.setSubTotal(productsEntryHash2.get("sub_total"));

                                double unit_price = 0.0, quant=0.0, unitTotal;
                                try {
                                    String preUnit1="00.0";
                                    String preUnit = productsEntryHash2.get("price");
                                    if(preUnit==null || preUnit.equals(""))
                                        preUnit=preUnit1;

                                    String preQuant1="00.0";
                                    String preQuant = productsEntryHash2.get("quantity");
                                    if(preQuant==null || preQuant.equals(""))
                                        preQuant=preQuant1;

                                    // If price parses but quantity does not, unit_price keeps its
                                    // value while quant stays 0.0, so the total is still zero.
                                    unit_price = Double.parseDouble(preUnit);
                                    quant = Double.parseDouble(preQuant);
                                } catch (Exception e) {
                                    // a value that is not a number gives a total of zero
                                }
                                // For example, price "250.5" and quantity "2" give 501.0. A
                                // missing or empty value becomes "00.0", which parses to 0.0 and
                                // makes the total zero.
                                unitTotal=unit_price*quant;
                                productsEntry.setSubTotal(QuotationClassRoom.StringConversion(unitTotal));
                                // No tax or discount is applied here, so sub total and grand total
                                // start equal.
                                productsEntry.setGrandTotal(QuotationClassRoom.StringConversion(unitTotal));

                                productsEntry.setOptional(false);
                                DealItems.add(productsEntry);
                            }
                        }
                    }
                } else {
                    // With duplicates allowed, every record becomes a line item, repeats included.
                    for (HashMap<String, String> productsEntryHash2 : getDealLineItemsList) {
                        LineItems productsEntry = new LineItems();
                        productsEntry.setDealProduct(true);
                        productsEntry.setProductPosition(-1);
                        productsEntry.setProductMasterID(productsEntryHash2.get("product_master"));
                        productsEntry.setName(productsEntryHash2.get("name"));
                        productsEntry.setDescription(productsEntryHash2.get("description"));
                        productsEntry.setTermsAndConditions(productsEntryHash2.get("terms_and_conditions"));
                        productsEntry.setUnitOfMeasurement(productsEntryHash2.get("unit_of_measurement"));
                        productsEntry.setHsnSac(productsEntryHash2.get("hsn_sac"));
                        productsEntry.setSubscriptionBased(productsEntryHash2.get("subscription_based"));
                        productsEntry.setUnitPrice((productsEntryHash2.get("price")));
                        productsEntry.setQuantity(productsEntryHash2.get("quantity"));

                        double unit_price = 0.0, quant=0.0, unitTotal;
                        try {
                            String preUnit1="00.0";
                            String preUnit = productsEntryHash2.get("price");
                            if(preUnit==null || preUnit.equals(""))
                                preUnit=preUnit1;

                            String preQuant1="00.0";
                            String preQuant = productsEntryHash2.get("quantity");
                            if(preQuant==null || preQuant.equals(""))
                                preQuant=preQuant1;

                            unit_price = Double.parseDouble(preUnit);
                            quant = Double.parseDouble(preQuant);
                        } catch (Exception e) {
                            // a value that is not a number gives a total of zero
                        }
                        unitTotal=unit_price*quant;
                        productsEntry.setSubTotal(QuotationClassRoom.StringConversion(unitTotal));
                        productsEntry.setGrandTotal(QuotationClassRoom.StringConversion(unitTotal));

                        productsEntry.setOptional(false);
                        DealItems.add(productsEntry);
                    }
                }
            }

            // The warning only reports repeats within the deal. Products dropped because the
            // quotation already holds them do not raise it.
            if ((quotationConfig != null) && (quotationConfig.getLineItemConfig() != null)) {
                if (DuplicatedFound) {
                    if (quotationConfig.getLineItemConfig().getAllowDuplicateProduct().equals("0")) {
                        ToastMsgCustom.ShowWarningMsg(getActivity(), "Duplicated Deal Products are removed..");
                    }
                }
            }
        }
        // Runs even when the config or the input list is missing, in which case an empty list is
        // sent. sendDealIDobj is static and has to be set before a reply arrives.
        sendDealIDobj.sendDataToLineItem(DealItems,id);
    }

    public AwesomeValidation getValidation(){
        return formValidation;
    }

    /**
     * Returns true when any line item in any group of the line-item fragment already uses this
     * product master id. Stored null ids are read as "", so a null argument never matches.
     */
    private boolean ValidateProductsDuplication(String productMasterID) {

        boolean duplication = false;
        HashMap<Integer, ArrayList<LineItems>> lineItemsArray = LineItemsFragment.getInstance().LineItemsCollection();
        if (lineItemsArray.size() > 0) {
            for (Map.Entry<Integer, ArrayList<LineItems>> entry : lineItemsArray.entrySet()) {
                ArrayList<LineItems> Items = entry.getValue();

                for (LineItems lineItems : Items) {
                    String proID = lineItems.getProductMasterID();
                    if (proID == null) {
                        proID = "";
                    }

                    if (proID.equals(productMasterID)) {
                        duplication = true;
                        // This only leaves the inner loop; the outer loop keeps going but the
                        // result stays true.
                        break;
                    }
                }
            }
        }
        return duplication;
    }



@SuppressLint("StaticFieldLeak")
private class CompressImages extends AsyncTaskCoroutine<String, String, String> {
    /**
     * Held weakly so the task does not keep the activity alive while it runs.
     */
    private final WeakReference<FragmentActivity> mContext;
    private final ClipData clipdata;
    private final AndroidDataStorage storageActions;
    public CompressImages(FragmentActivity context, ClipData clipdata , AndroidDataStorage storageActions) {
        mContext = new WeakReference<>(context);
        this.clipdata = clipdata;
        this.storageActions = storageActions;
    }
    public void onPreExecute(){
        AlertDialogCustom.showProgressDialog(mContext.get(), "Attaching Note..", false);
    }

    public String doInBackground(String... strings) {
        // Reset on every run so that size errors from an earlier batch are not shown again.
        map_fileLimitation = new HashMap<>();
        try {
            List<ClipData> arrayList = new ArrayList<>();
            for (int i = 0; i < clipdata.getItemCount(); i++) {

                Uri uri = clipdata.getItemAt(i).getUri();
                // Only API 23 exactly uses FilePath.getPath; every other API level, lower ones
                // included, goes through getFilePathForN.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    selected_file_path = FilePath.getPath(mContext.get(), uri);
                } else {
                    selected_file_path = this.storageActions.getFilePathForN(mContext.get(), uri);
                }

                // arrayList only ever receives the whole ClipData once, on the first item.
                if (i == 0) {
                    arrayList.add(i, clipdata);
                }

                // No filesystem path could be resolved, so the content is copied into the app's
                // external files folder under the uri's last path segment.
                if (selected_file_path == null) {
                    try {
                        String fileName = uri.getLastPathSegment();
                        if (fileName != null) {
                            if (fileName.contains("/")) {
                                // The kept name includes the leading slash, e.g. "docs/report.pdf"
                                // becomes "/report.pdf", and it is still created inside Path.
                                fileName = fileName.substring(fileName.lastIndexOf("/"));
                            }
                        } else {
                            fileName = "";
                        }
                        InputStream ins =  mContext.get().getContentResolver().openInputStream(uri);
                        File Path =  mContext.get().getExternalFilesDir(this.storageActions.getStorageFolders( mContext.get(),
                                "Sangam Mobile CRM")
                                + "/" + this.storageActions.getStorageFolders( mContext.get(), " Files"));
                        // copy the content into a local file
                        File pdfFile = new File(Path, fileName);
                        FileOutputStream fos = new FileOutputStream(pdfFile);//here 256 is just a buffer size you can take it by your wish
                        byte[] buffer = new byte[256];
                        int length = 0;
                        // A null stream still leaves an empty file behind, because the output file
                        // was already opened.
                        if (ins != null) {
                            // The copy runs in 256-byte chunks and stops when read returns 0 or
                            // -1.
                            while ((length = ins.read(buffer)) > 0) {
                                fos.write(buffer, 0, length);
                            }
                            ins.close();
                        }
                        fos.close();
                        // From here selected_file_path holds only the path part of the provider
                        // uri built with this authority.
                        selected_file_path = FileProvider.getUriForFile(mContext.get(), "com.valneza.enjaycrm.activity.provider", pdfFile).getPath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                if (selected_file_path == null) {
                    // A missing path reports an error for this item only; the loop continues with
                    // the next clip item.
                    this.storageActions.getFileNotAttachedError( mContext.get(), "");
                } else {

                    File image = new File(selected_file_path);
                    // File.length() returns 0 for a path that does not exist, so such a path
                    // counts as small and goes on to the encoding branch.
                    double totalSize = image.length() / 1024.0;

                    // Sizes are in KiB, so the cutoff is 25000 KiB, about 24.4 MiB. For example, a
                    // 30,720,000-byte file is 30000 KiB, which is 29.3 MiB, so it is recorded as
                    // 29 and not attached.
                    if (!(totalSize < Constant.FILE_SIZE_LIMITS)) {
                        String imageName = image.getName();
                        double imageNameinMB = totalSize / 1024.0;
                        // Stored as whole MiB, rounded to the nearest value, keyed by file name; a
                        // later file with the same name replaces the entry.
                        map_fileLimitation.put(imageName, (double) Math.round(imageNameinMB));
                    } else {
                        try {
                            // Each section card is expected to be RelativeLayout > CardView >
                            // LinearLayout. Only the sub views recorded in allViewsHashMap under
                            // the section's name tag are searched.
                            for(RelativeLayout V_all_views : ExpandableViews) {
                                if(Utils.getClassName(V_all_views.getClass()).equalsIgnoreCase("RelativeLayout")){
                                    RelativeLayout V_all_view = V_all_views;
                                    String tagName = V_all_view.getTag(R.id.name).toString();
                                    CardView cardView = (CardView) V_all_view.getChildAt(0);
                                    LinearLayout linearLayout = (LinearLayout) cardView.getChildAt(0);
                                    LinearLayout linearLayoutExpanded = linearLayout.getChildAt(1).findViewById(R.id.linear_expanded_view);

                                    View linearLayoutParent = linearLayout.getChildAt(0);
                                    LinearLayout linearLayoutCollapsed = (LinearLayout) linearLayoutParent.findViewById(R.id.linearCardview);
                                    if(!allViewsHashMap.isEmpty() && allViewsHashMap.containsKey(tagName)){
                                        List<View> subViews = allViewsHashMap.get(tagName);
                                        if( subViews!=null && !subViews.isEmpty()){
                                            for(View v: subViews){
                                                // if its linear layout obtain all views from the linear layout
                                                if(Utils.getClassName(v.getClass()).equalsIgnoreCase("LinearLayout")){
                                                    LinearLayout linearLayout1 = (LinearLayout) v;
                                                    String layout_tagname = linearLayout1.getTag(R.id.name).toString();
                                                    // Every LinearLayout tagged "file" encodes the same
                                                    // selected file, so one file is encoded once for
                                                    // each such view found.
                                                    if ("file".equals(linearLayout1.getTag(R.id.view_type).toString())) {

                                                        String extension = MimeTypeMap.getFileExtensionFromUrl(selected_file_path);
                                                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                                                        String fileName = selected_file_path.substring(selected_file_path.lastIndexOf('/') + 1);
                                                        if (mimeType == null) mimeType = "";
                                                        // A missing MIME type was set to "" above, so files
                                                        // of unknown type are encoded as they are. Only
                                                        // image types are copied, decoded and rewritten as
                                                        // JPEG before encoding.
                                                        if (!(mimeType.contains("image")))
                                                            encodeFileToBase64String(null, selected_file_path, true, this.storageActions.getFileSize(selected_file_path));
                                                            // when a image is selected .. first compress the image and then encode
                                                        else {
                                                            try {
                                                                Bitmap bitmap;
                                                                InputStream ins_inner = mContext.get().getContentResolver().openInputStream(uri);
                                                                File Path_inner = mContext.get().getExternalFilesDir(this.storageActions.getStorageFolders( mContext.get()
                                                                        , "Sangam Mobile CRM")
                                                                        + "/" + this.storageActions.getStorageFolders( mContext.get(), " Files"));
                                                                // copy the content into a local file
                                                                File file = new File(Path_inner, fileName);
                                                                FileOutputStream fos_inner = new FileOutputStream(file);//here 256 is just a buffer size you can take it by your wish
                                                                byte[] buffer_inner = new byte[256];
                                                                int length_inner = 0;
                                                                if (ins_inner != null) {
                                                                    while ((length_inner = ins_inner.read(buffer_inner)) > 0) {
                                                                        fos_inner.write(buffer_inner, 0, length_inner);
                                                                    }
                                                                    ins_inner.close();
                                                                }
                                                                fos_inner.close();
                                                                Uri path1 = FileProvider.getUriForFile(mContext.get(), "com.valneza.enjaycrm.activity.provider", file);

                                                                selected_file_path = path1.getPath();

                                                                /*Compression*/
                                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                                // Decoding as ARGB_8888 keeps full colour before the
                                                                // JPEG rewrite at quality 90.
                                                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                                                                InputStream inputStream = mContext.get().getContentResolver().openInputStream(path1);
                                                                // Inputstream from content resolver conversion
                                                                bitmap = BitmapFactory.decodeStream(inputStream);

                                                                // write the bitmap back as JPEG
                                                                try {
                                                                    FileOutputStream out = new FileOutputStream(file);
                                                                    if (bitmap != null) {
                                                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                                                    }
                                                                    out.flush();
                                                                    out.close();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                /*Compression*/
                                                                // now encode the file
                                                                encodeImageToBase64String(null, selected_file_path, true, this.storageActions.getFileSize(file.length()));
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * The adapter is rebuilt from the whole attachment list, and the success toast shown, only when
     * that list has at least one entry. The progress dialog is dismissed either way.
     */
    public void onPostExecute(String result) {
        if (ArrayMapNoteAttachment.size() > 0) {

            mAdapter = new AttachmentListAdapter(mContext.get(), ArrayMapNoteAttachment, parent_id, lvAttach);
            lvAttach.setAdapter(mAdapter);
            lvAttach.setVisibility(View.VISIBLE);
            // Called after setAdapter because it measures the rows of the adapter that was just
            // set.
            EmailComposeActivity.setListViewHeightBasedOnChildren(lvAttach);
            AlertDialogCustom.dismissDialog(getActivity());
            mAdapter.notifyDataSetChanged();
            ToastMsgCustom.ShowSuccessMsg(getActivity(), "File Attached Successfully");

        } else {
            AlertDialogCustom.dismissDialog(getActivity());
        }
        // Oversized files are reported separately from successful attachments, so both can appear
        // after one selection.
        if (map_fileLimitation != null && map_fileLimitation.size() > 0) {
            showError(map_fileLimitation);

        }
    }
}


/**
 * AddressItems is the list shown and is replaced by each filter result. AddressItemsAll is the
 * source every filter searches.
 */
public class AddressListAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private ArrayList<HashMap<String, String>> AddressItems;
    private final ArrayList<HashMap<String, String>> AddressItemsAll;

    public AddressListAdapter(Context context, ArrayList<HashMap<String, String>> AddressItems) {
        this.context = context;
        this.AddressItems = AddressItems;
        this.AddressItemsAll = AddressItems;
    }

    @Override
    public int getCount() {
        return AddressItems.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return AddressItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is never reused.
        View vi = getLayoutInflater().inflate(R.layout.address_item_view, null);
        TextView txt_SpTitle = (TextView) vi.findViewById(R.id.txt_SpTitle);
        TextView txt_SpAddress = (TextView) vi.findViewById(R.id.txt_SpAddress);
        HashMap<String, String> addrItem = AddressItems.get(position);
        txt_SpTitle.setText(addrItem.get("address_type"));
        txt_SpAddress.setText(addrItem.get("address_value"));
        return vi;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new ValueFilter();
    }

    class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint restores the full list. Otherwise it matches a
            // case-insensitive substring of address_type or address_value.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Map<String, String>> filterList = new ArrayList<>();
                for (int i = 0; i < AddressItemsAll.size(); i++) {
                    Map<String, String> txtValuesFilter = AddressItemsAll.get(i);
                    // && binds tighter than ||, so the address_value test is applied on its own
                    // and is not guarded by the null or "title" checks.
                    if (txtValuesFilter != null && txtValuesFilter.containsKey("title") && txtValuesFilter.get("address_type").toUpperCase()
                            .contains(constraint.toString().toUpperCase()) ||
                            txtValuesFilter.containsKey("address_value") && txtValuesFilter.get("address_value").toUpperCase()
                                    .contains(constraint.toString().toUpperCase())) {
                        filterList.add(txtValuesFilter);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = AddressItemsAll.size();
                results.values = AddressItemsAll;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast is unchecked. values is either filterList or AddressItemsAll, both
            // ArrayLists at runtime.
            AddressItems = (ArrayList<HashMap<String, String>>) results.values;
            notifyDataSetChanged();
        }
    }
}
}
