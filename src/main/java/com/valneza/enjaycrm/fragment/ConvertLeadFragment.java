package com.valneza.enjaycrm.fragment;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.create.ConvertLeadActivity;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.scopeStorage.AndroidDataStorage;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.others.ConvertLeadSuggestionShowcase;
import com.google.android.material.chip.ChipGroup;
import com.mikepenz.iconics.view.IconicsTextView;
import com.valneza.enjaycrm.singleton.Cache;
import java.util.Objects;
import com.valneza.enjaycrm.Actions.EmailComposeActivity;
import com.valneza.enjaycrm.adapter.AttachmentListAdapter;
import com.valneza.enjaycrm.webservices.NoteAttachment;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.CustomSearchableSpinner;
import com.valneza.enjaycrm.util.Utility;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.abdeveloper.library.MultiSelectDialog;
import com.abdeveloper.library.MultiSelectModel;
import com.valneza.enjaycrm.adapter.FileNotAttachAdapter;
import com.valneza.enjaycrm.singleton.ItemsSelectedListPOP;
import com.google.android.material.chip.Chip;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import android.annotation.SuppressLint;
import android.graphics.Color;
import androidx.core.view.ViewCompat;
import com.valneza.enjaycrm.activity.others.DynamicModuleSelectActivity;
import com.valneza.enjaycrm.activity.others.InstantAutoComplete;
import com.valneza.enjaycrm.adapter.DynamicUserSelectionAdapter;
import com.valneza.enjaycrm.model.Users;
import com.google.android.material.snackbar.Snackbar;
import android.util.Patterns;
import android.widget.HorizontalScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import jp.wasabeef.richeditor.RichEditor;
import android.text.InputFilter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import com.valneza.enjaycrm.util.ValidateDependentFields;
import android.util.Base64;
import com.basgeekball.awesomevalidation.ValidationStyle;
import java.nio.charset.StandardCharsets;
import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Spinner;
import com.basgeekball.awesomevalidation.ValidationHolder;

/**
 * Create instances through newInstance so the module key, label, required flag and lead records
 * arrive as arguments; the no-argument constructor exists for the framework and leaves all of them
 * unset until onCreate reads the bundle.
 */
@SuppressWarnings({"SimpleDateFormat", "FieldCanBeLocal"})
public class ConvertLeadFragment extends Fragment {

    // Request code for the record list opened from a text-relationship field; onActivityResult
    // writes that answer into the third child (index 2) of the text-relationship layout whose edit
    // text carries the returned name.
    private final int TextRelationshipLayout = 123;
    // Request code for the header's existing-record picker built in SelectTypeField; its results
    // are matched against allViews_header rather than allViews, because that field lives in the
    // header.
    private final int Select_record = 222;
    private final String teamPrefix = "team_set_id";

    // Opens the file chooser for attachment fields; it is set only when onCreateView finds an
    // attached activity, and it is handed to Utils.AttachChosenFiles when the chosen files come
    // back.
    public AndroidDataStorage storageActions;
    MySharedPreference myPreference;
    // Posts delayed work to the looper of the thread that constructs the fragment: closing the
    // loading dialog one second after setRecordDetails starts, and adding the extra team rows 500
    // ms after a saved team set is loaded.
    private final Handler handler = new Handler();
    // Header views in build order: the create and header container layouts, the create checkbox,
    // the existing-record relate field, the copy checkboxes and the suggestions layout.
    // CalledSelectVisibleOrHide, Update_Account_data and the Select_record result all search this
    // list by class name and tags.
    private final List<View> allViews_header = new ArrayList<>();
    // Suffix that marks both the create checkbox and the create layout; Action_perform and
    // Get_Save_Data recognise them by a tag equal to the module key plus this text.
    private final String create = "_create"; // Create Layout tag name;
    // Suffix of the suggestions layout's name tag; Suggestion_data empties and
    // Generate_Suggestion_View fills the layout tagged with the module key plus this text.
    private final String suggestions = "_suggestions";
    // Appended to Module_key to name the per-module table that holds each field's required flag;
    // most lookups below spell the same suffix out as the literal "convert_lead".
    private final String convert_lead_req_table = "convert_lead";
    // Field name to the option key chosen while prefilling a record; a spinner whose
    // parent_dependent tag reads "true" reapplies its entry on the next selection event and then
    // removes it, so each remembered value is used once.
    private final HashMap<String, String> SpinnerFieldAndValues = new HashMap<>();
    // Field name to that select field's option map (display label to stored value); the spinner
    // listener uses it to turn the chosen label into the stored value passed to the dependency
    // check.
    private final HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<>();
    private final ArrayList<ImageView> BtnPrimaryVisibleTo = new ArrayList<>();
    // Option map of the field currently being built or prefilled; createForm reassigns it for each
    // row and setRecordDetails for each spinner, so it only carries meaning inside those loops.
    private HashMap<String, String> spinner_list;
    // Starts null; setRecordDetails shows the not-attached dialog only when this map holds
    // entries, and showError resets it to an empty map once the dialog is up.
    private HashMap<String, Double> map;
    private DBDynamicForm db;
    private AlertDialog dialog;
    private LinearLayout linear_create;
    private LinearLayout linear_header;
    // Module of the last record chosen through a relate or text-relationship picker;
    // setRecordDetails turns a null value into an empty string before reading relate fields.
    private String parent_module;
    // Owner id of the lead record, taken by FieldsAccessibility; RestrictFieldsAccess compares it
    // with the logged-in user, and the spinner listener passes it on to the dependency check.
    private String RecordAssignedUserID = "";
    // When true, a newly built team field requests focus; when false it is made non-focusable.
    // Removing a team row and resubmitting the team selection both set it back to false.
    private boolean RequestFlagForTeamField = false;
    // The header "Create <module>" checkbox: checked means a new record is built from the body,
    // unchecked means an existing record is linked. Get_Save_Data reassigns it to whichever
    // "_create" checkbox it meets in the list it is given.
    private CheckBox checkBox_main;
    // Reset to an empty map before each hand-off to the host; Get_Save_Data works on its own local
    // map with the same name.
    private Map<String, Object> name_value_list = new LinkedHashMap<>();
    // Lead record maps taken from the arguments; the header setup prefills the form from them only
    // when the list is non-empty.
    private ArrayList<HashMap<String, Object>> arrayListRecords;
    // Attachments for this fragment's file field, one map per file; loaded ones carry filename,
    // fileId, fileSize, a "from" marker and an empty base64_string. The total size of this list
    // decides whether the chooser may open again.
    private ArrayList<HashMap<String, String>> ArrayMapNoteAttachment = new ArrayList<>();
    // Shared match-parent, wrap-content params with 5 px margins used by most add calls;
    // createDateTimePicker declares a local with the same name and reaches this one as
    // this.params.
    private LinearLayout.LayoutParams params;
    // Body views in the order they were built; setRecordDetails, FieldsAccessibility,
    // onActivityResult and the host's save pass all walk this list, so a builder that does not add
    // its view here leaves that field out of prefill, access rules and saving.
    private List<View> allViews = new ArrayList<>();
    // Time part held by createDateTimePicker between splitting a stored "date,time" value and
    // formatting it for display.
    String time = "";
    // Why: listview displays existing file attachments
    private ListView lvAttach;
    // Server date-time pattern used to parse and re-format datetime values in setRecordDetails;
    // being static, one instance is shared by every instance of this class, and SimpleDateFormat
    // keeps parsing state, so it must be used from one thread.
    private static final SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // Ids of the teams currently shown in the team rows; createMultiselectPopup pre-selects these
    // in its dialog, and removing a row takes that row's id out.
    private ArrayList<String> mTeamCollection;
    // Vertical container holding one horizontal row per team (radio group, team field, add or
    // remove icon); it is added to the body and to allViews once, together with its first row.
    private LinearLayout linearTeamLayout;
    // Counter appended to "team_set_id" to name each team row; it only ever increases, so names
    // stay distinct after rows are removed or the selection is rebuilt.
    private int teamCount = 0;
    // Result of the last rich-text required check; when true and the Required flag is "1",
    // Get_Save_Data reports a failed validation.
    private boolean RichEmprtyFlag = false;
    // Team field layouts built so far; the team selection's submit handler walks it while clearing
    // the rows, and removing a single row takes its layout out.
    private ArrayList<TextInputLayout> genratedVisibleTo;
    // Converted start_date and end_date values kept by Get_Save_Data for Meeting, Call and
    // Message; getHoursMinutes adds the duration once both parse, and the initial empty strings
    // fail that parse, so nothing is added until both are set.
    private String start_date = "", due_date = "";
    // Admin flag of the login user from preferences; the value "1" skips every field-access
    // restriction.
    private String isAdmin = "";
    // Host callbacks bound in onAttach; both stay null unless the context is a
    // ConvertLeadActivity, and Return_data_activity and the account hand-offs call them directly,
    // so a ConvertLeadActivity host is required.
    private AccountDataSet account_data_interface;
    private GetSaveData getsaveDataInterface;
    // Logged-in user id; RestrictFieldsAccess compares record owners against it.
    private String assigned_user_id = "";
    // Replaced with a fresh instance by setFormValidationStyle; addFormValidation and
    // addFormValidation1 register rules on it, and Get_Save_Data calls validate once after the
    // body pass.
    private AwesomeValidation formValidation;
    // Module_key is the target module (for example "Account" or "Opportunity"), module_label its
    // display label, and module_required the flag from the arguments that SelectTypeField stores
    // for the header relate field and Return_data_activity passes to the host.
    private String Module_key, module_label, module_required;

    public ConvertLeadFragment() {
        // Required empty public constructor
    }

    // Packs the arguments under the keys onCreate reads back; the record list goes in as a
    // Serializable, so its maps and values must be serializable for the bundle to be saved.
    public static ConvertLeadFragment newInstance(int Position, String Module_key, String model_label, String required, ArrayList<HashMap<String, Object>> Array_records) {
        ConvertLeadFragment fragment = new ConvertLeadFragment();
        Bundle args = new Bundle();
        args.putInt("Position", Position);
        args.putString("module_name", Module_key);
        args.putString("required", required);
        args.putString("module_label", model_label);
        args.putSerializable("detail_data", Array_records);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are expected here; the team lists mTeamCollection and genratedVisibleTo are
        // created only in this branch, and the team builders use them later.
        if (getArguments() != null) {
            Module_key = getArguments().getString("module_name");
            module_label = getArguments().getString("module_label");
            module_required = getArguments().getString("required");
            arrayListRecords = (ArrayList<HashMap<String, Object>>) getArguments().getSerializable("detail_data");
            mTeamCollection = new ArrayList<>();
            genratedVisibleTo = new ArrayList<>();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a ConvertLeadActivity host is bound; a failed cast is logged and leaves the
        // callbacks null.
        if (context instanceof ConvertLeadActivity) {
            try {
                getsaveDataInterface = (GetSaveData) context;
                account_data_interface = (AccountDataSet) context;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_convert_lead, container, false);
        // db and myPreference are set here rather than in onCreate, so no builder can run before
        // the view hierarchy exists.
        db = DBDynamicForm.getInstance(getActivity());
        myPreference = MySharedPreference.getInstance(getActivity());

        // AndroidDataStorage is constructed and its getInstance result kept; without an activity
        // storageActions stays null.
        if (getActivity() != null) {
            storageActions = new AndroidDataStorage().getInstance(getActivity());
        }

        // Cached for RestrictFieldsAccess and FieldsAccessibility, which compare owners and check
        // the admin flag without reading preferences again.
        assigned_user_id = myPreference.getData("LOGIN_USER_ID");
        isAdmin = myPreference.getData("IS_USER_ADMIN");
        // With the app's secure-screen preference on, FLAG_SECURE keeps the host window out of
        // screenshots and screen recording; the suggestions adapter applies the same flag to its
        // host.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Margins are raw pixels, not dp, so their on-screen size varies with screen density.
        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);

        // Tagged with the module plus "_create" so Action_perform can hide it when a suggestion is
        // linked and Get_Save_Data can find it in a view list.
        linear_create = (LinearLayout) view.findViewById(R.id.layout1);
        linear_create.setTag(R.id.relate_module, Module_key);
        linear_create.setTag(R.id.name, Module_key + create);
        allViews_header.add(linear_create);

        // Tagged with the module plus "_header"; both containers go into allViews_header so tag
        // searches there also see them. createForm_headerSection, called next, needs both
        // containers set.
        linear_header = (LinearLayout) view.findViewById(R.id.header_ll);
        linear_header.setTag(R.id.relate_module, Module_key);
        linear_header.setTag(R.id.name, Module_key + "_header");
        allViews_header.add(linear_header);

        // create layout view section
        createForm_headerSection();

        return view;
    }

    // Hands the current view lists to the host on pause and on resume so the host holds this tab's
    // latest views; other hosts are skipped because they have no callbacks bound.
    @Override
    public void onPause() {
        if (getActivity() instanceof ConvertLeadActivity) {
            name_value_list = new LinkedHashMap<>();
            Return_data_activity();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (getActivity() instanceof ConvertLeadActivity) {
            name_value_list = new LinkedHashMap<>();
            Return_data_activity();
        }
        super.onResume();
    }

    // Builds the header in a fixed order: the create checkbox (and, except for Opportunity, the
    // existing-record field), then the body through createForm, then the copy checkboxes and the
    // suggestions layout, and finally either prefills from the lead records or hands the empty
    // form to the host. Building the body first means allViews is complete before any prefill or
    // hand-off reads it.
    private void createForm_headerSection() {

        // Creates the per-module table for required flags; insertCreateLayout calls below and in
        // createForm record the layout rows, and builders read the flags back for their " *"
        // hints.
        db.createTable(Module_key + convert_lead_req_table);

        // section 1
        {
            // The create checkbox carries the same name tag as the create layout (module plus
            // "_create"), which is how Action_perform unchecks it and Get_Save_Data recognises it.
            checkBox_main = new CheckBox(getActivity());
            checkBox_main.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            checkBox_main.setId(View.generateViewId());
            checkBox_main.setTag(R.id.name, Module_key + create);
            checkBox_main.setTag(R.id.relate_module, Module_key);
            checkBox_main.setText(FromHtml.getText("Create " + module_label));
            // setChecked runs before the listener is attached, so the initial checked state does
            // not call CreateOrSelect; every later toggle swaps the body and the existing-record
            // field.
            checkBox_main.setChecked(true);
            checkBox_main.requestFocus();
            checkBox_main.setOnCheckedChangeListener((buttonView, isChecked) -> CreateOrSelect("", ""));
            allViews_header.add(checkBox_main);
            linear_header.addView(checkBox_main, params);

            // For Opportunity no existing-record field is built and CreateOrSelect is not called
            // here; other modules get the field from SelectTypeField, which calls CreateOrSelect
            // once to set the initial visibility.
            if ("Opportunity".equalsIgnoreCase(Module_key)) {
                checkBox_main.setChecked(true);
                checkBox_main.setVisibility(View.VISIBLE);
            } else {
                SelectTypeField();
            }
        }

        // section 2
        {
            // Plural label of the Lead module, used in both copy-checkbox captions.
            String name = db.getModuleName("Lead", "module_name", "module_plural");

            CheckBox checkBox = new CheckBox(getActivity());
            checkBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            checkBox.setId(View.generateViewId());
            checkBox.setText(FromHtml.getText("Copy Activities From " + name));
            // The "activities" and "notes" tags become keys such as "<module>_copy_activities"
            // with "1" or "0" when Get_Save_Data walks the header list.
            checkBox.setTag(R.id.name, "activities");
            // Activities start unchecked and notes start checked.
            checkBox.setChecked(false);
            // section 3
            CheckBox checkBox1 = new CheckBox(getActivity());
            checkBox1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            checkBox1.setId(View.generateViewId());
            checkBox1.setText(FromHtml.getText("Copy Notes From " + name));
            checkBox1.setTag(R.id.name, "notes");
            checkBox1.setChecked(true);

            // create layout view section
            createForm();

            // The body was just built by createForm, so allViews is complete before
            // setRecordDetails or Return_data_activity reads it below; the copy checkboxes follow
            // the create checkbox in the header list.
            allViews_header.add(checkBox);
            linear_header.addView(checkBox, params);
            allViews_header.add(checkBox1);
            linear_header.addView(checkBox1, params);

            // Suggestion section
            int size = arrayListRecords != null ? arrayListRecords.size() : 0;
            // size is 0 when no records were passed. The suggestions layout is added empty here
            // for modules other than Opportunity; Suggestion_data fills it when called for this
            // module.
            if (!"Opportunity".equalsIgnoreCase(Module_key)) {
                LinearLayout linearLayout_suggestion = new LinearLayout(getActivity());
                linearLayout_suggestion.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout_suggestion.setGravity(Gravity.CENTER_VERTICAL);
                linearLayout_suggestion.setOrientation(LinearLayout.VERTICAL);
                linearLayout_suggestion.setTag(R.id.relate_module, Module_key);
                linearLayout_suggestion.setTag(R.id.name, Module_key + suggestions);
                allViews_header.add(linearLayout_suggestion);
                linear_header.addView(linearLayout_suggestion, params);
            }

            // With lead records the fields are prefilled, and setRecordDetails hands the views to
            // the host itself; otherwise the empty form is handed over now.
            if (arrayListRecords != null && size > 0) {
                setRecordDetails(arrayListRecords);
            } else {
                Return_data_activity();
            }
        }
    }

    // Adds the header field for choosing an existing record of the target module. Its name is the
    // module key plus "_id" in lower case, so "Account" gives "account_id", which is also the key
    // setRecordDetails looks for in the lead and the name the Select_record result is matched
    // against.
    private void SelectTypeField() {
        String field_name = (Module_key + "_id").toLowerCase();
        // Records the field's layout row with the module_required flag, so the required lookup a
        // few lines below can read it back for the hint.
        db.insertCreateLayout("relate", field_name, module_label + " Name", module_required, Module_key, "", "");

        EditText editText = new EditText(getActivity());
        editText.setId(View.generateViewId());
        editText.setTag(R.id.view_type, "relate");
        editText.setTag(R.id.name, field_name);
        editText.setTag(R.id.relate_module, Module_key);
        editText.setTag(R.id.record_id, "");
        // Not focusable and with no input type: the text changes only through the picker opened on
        // click or through the clear icon.
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setInputType(InputType.TYPE_NULL);
        editText.setTextSize(16);
        // Long press is disabled so no text-selection menu appears on the read-only text.
        editText.setOnLongClickListener(arg0 -> {
            //Nothing happens
            return false;
        });
        editText.setLongClickable(false);

        TextInputLayout textInputLayout = new TextInputLayout(getActivity());
        textInputLayout.setTag(R.id.name, field_name);
        textInputLayout.setTag(R.id.view_type, "relate");
        textInputLayout.setTag(R.id.relate_module, Module_key);
        textInputLayout.setTag(R.id.record_id, "");
        textInputLayout.setId(View.generateViewId());
        textInputLayout.addView(editText);

        // A required flag of "1" adds " *" to the hint, the same convention every body builder
        // follows.
        String required = db.getQueryResult(Module_key + convert_lead_req_table, "required", field_name);
        if (required.equals("1")) {
            textInputLayout.setHint(module_label + " Name *");
        } else {
            textInputLayout.setHint(module_label + " Name");
        }

        allViews_header.add(textInputLayout);
        linear_header.addView(textInputLayout, params);

        // Runs after the field is in the header list, so the initial create-or-select state hides
        // or shows it; the click and touch handlers below are attached afterwards.
        CreateOrSelect("", "");

        // Opens the record list for the target module; the answer returns with request code
        // Select_record and is written into this field by matching the name extra.
        editText.setOnClickListener(v -> {
            String name = editText.getTag(R.id.name).toString();
            String relate_module = editText.getTag(R.id.relate_module).toString();
            String field_text = editText.getText().toString();
            Intent intent = new Intent(getActivity(), RecordsListActivity.class);
            intent.putExtra("relate_module", relate_module);
            intent.putExtra("name", name);
            // The current record id is not sent for this picker, unlike the body's relate fields,
            // which pass their stored id.
            intent.putExtra("record_id", "");
            intent.putExtra("field_text", field_text);
            intent.putExtra("LIST_TYPE", "RELATE_LIST");
            startActivityForResult(intent, Select_record);
        });

        // Right-hand drawable combining a clear cross and a chevron; the touch listener treats
        // taps within its width from the right edge as a clear request.
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, GetCrossArrowIcon(), null);
        editText.setCompoundDrawablePadding(4);

        // A tap released within the right drawable's width from the field's right edge clears the
        // chosen record and, for Account, pushes the cleared state to the host; returning true
        // there keeps the click listener from opening the picker. Other taps return false and fall
        // through to it.
        editText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (event.getRawX() >= editText.getRight() - editText.getCompoundDrawables()[2].getBounds().width()) {
                    if (!editText.getText().toString().isEmpty()) {
                        editText.setText("");
                        editText.setTag(R.id.record_id, "");
                        Update_Account_data(checkBox_main.isChecked());
                    } else {
                        // With nothing selected the clear tap only shows a warning.
                        ToastMsgCustom.ShowWarningMsg(getActivity(), getString(R.string.select_record_warning_message));
                    }
                    return true;
                }
            }
            return false;
        });
    }

    // Stacks a 15 dp close icon tinted with the theme's colorPrimary and a 10 dp chevron into one
    // LayerDrawable for the header relate field.
    private Drawable GetCrossArrowIcon() {
        Drawable[] layers = new Drawable[2];
        Drawable d1 = new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_close).colorRes(Utils.getAttr(getActivity(), "colorPrimary")).sizeDp(15);
        Drawable d2 = new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_angle_right).colorRes(R.color.cardview_separator).sizeDp(10);

        layers[0] = d1;
        layers[1] = d2;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // setLayerInsetEnd and setLayerGravity need API 23; older versions use plain insets. The
        // two setLayerInset calls after this branch run on every version and leave layer 0 with
        // insets 10 left and 40 right and layer 1 with 150 left and 10 right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layerDrawable.setLayerInsetEnd(0, d2.getIntrinsicHeight());
            layerDrawable.setLayerGravity(1, Gravity.END);
        } else {
            layerDrawable.setLayerInset(1, 40, d2.getIntrinsicHeight(), 40, 0);
        }
        layerDrawable.setLayerInset(0, 10, 0, 40, 0);

        layerDrawable.setLayerInset(1, 150, 0, 10, 0);
        return layerDrawable;
    }

    // Shows the body when creating, or the header relate field when linking, keeping the other
    // hidden; a non-empty name and id also fill that field and lock it. Both branches report
    // Account data to the host and replace formValidation, dropping every rule registered so far.
    private void CreateOrSelect(String name, String record_id) {
        if (checkBox_main.isChecked()) {
            linear_create.setVisibility(View.VISIBLE);
            CalledSelectVisibleOrHide(View.GONE, name, record_id);
            Update_Account_data(checkBox_main.isChecked());
        } else {
            linear_create.setVisibility(View.GONE);
            CalledSelectVisibleOrHide(View.VISIBLE, name, record_id);
            Update_Account_data(checkBox_main.isChecked());
        }
        setFormValidationStyle();
    }

    // For Account only, tells the host which account name and id this tab stands for: when
    // linking, the first header relate field holding both an id and a text; when creating, the
    // body field named "name" with an empty id. Other modules send nothing.
    private void Update_Account_data(boolean isChecked) {
        if (Module_key.equals("Account")) {
            if (!isChecked) {
                for (View view : allViews_header) {
                    String className = Utils.getClassName(view.getClass());
                    if (className.equalsIgnoreCase("TextInputLayout")) {
                        TextInputLayout textInputLayout = (TextInputLayout) view;
                        // Header text layouts are told apart by the view_type tag on their edit
                        // text; "relate" marks the existing-record field.
                        if (textInputLayout.getEditText() != null && textInputLayout.getEditText().getTag(R.id.view_type).toString().equals("relate")) {
                            String record_id = "";
                            if ((textInputLayout.getEditText().getTag(R.id.record_id) != null)) {
                                record_id = textInputLayout.getEditText().getTag(R.id.record_id).toString();
                            }
                            if (!record_id.isEmpty() && !textInputLayout.getEditText().getText().toString().isEmpty()) {
                                account_data_interface.Account_Data(textInputLayout.getEditText().getText().toString(), record_id);
                                break;
                            }
                        }
                    }
                }
            } else {
                // When creating, the body field named "name" carries the account name; the id goes
                // out empty because no record exists yet.
                for (View view : allViews) {
                    String className = Utils.getClassName(view.getClass());
                    if (className.equalsIgnoreCase("TextInputLayout")) {
                        TextInputLayout textInputLayout = (TextInputLayout) view;
                        if (textInputLayout.getEditText() != null && textInputLayout.getEditText().getTag(R.id.name).toString().equals("name") && Module_key.equals("Account")) {
                            account_data_interface.Account_Data(textInputLayout.getEditText().getText().toString(), "");
                            break;
                        }
                    }
                }
            }
        }
    }

    // Applies the visibility to every header relate field. With both a name and an id it first
    // fills the field, stores the id and disables the layout, as setRecordDetails does when the
    // lead already links a record of this module; empty arguments leave the text as it is.
    private void CalledSelectVisibleOrHide(int View_option, String name, String record_id) {
        for (View view : allViews_header) {
            String className = Utils.getClassName(view.getClass());
            if (className.equalsIgnoreCase("TextInputLayout")) {
                TextInputLayout textInputLayout = (TextInputLayout) view;
                if (textInputLayout.getEditText() != null && textInputLayout.getEditText().getTag(R.id.view_type).toString().equals("relate")) {
                    if (!name.isEmpty() && !record_id.isEmpty()) {
                        textInputLayout.getEditText().setText(name);
                        textInputLayout.getEditText().setTag(R.id.record_id, record_id);
                        textInputLayout.setEnabled(false);
                    }
                    textInputLayout.setVisibility(View_option);
                }
            }
        }
    }

    // Public entry for records that match the lead. Each element of detail_data is a group map
    // with a "description" title and a "data" list of record maps, and groups with an empty list
    // are skipped. The module's suggestions layout is emptied first so a repeated call replaces
    // earlier results; any exception, such as a group without a "data" list, is logged and ends
    // the pass.
    public void Suggestion_data(String RelateModule, ArrayList<LinkedHashMap<String, Object>> detail_data, List<View> allViews) {
        if (RelateModule != null && detail_data != null) {
            try {
                for (View view : allViews) {
                    String class_Name = Utils.getClassName(view.getClass());
                    if (class_Name.equalsIgnoreCase("LinearLayout")) {
                        LinearLayout suggestion_linear = (LinearLayout) view;
                        String TagName = suggestion_linear.getTag(R.id.name).toString();
                        if ((RelateModule + suggestions).equals(TagName)) {
                            suggestion_linear.removeAllViews();
                        }
                    }
                }

                int Array_size = detail_data.size();
                for (int array = 0; array < Array_size; array++) {

                    LinkedHashMap<String, Object> hashMap_ArrayData = detail_data.get(array);

                    // String.valueOf turns a missing description into the text "null", which is
                    // then shown as the title.
                    String Description = String.valueOf(hashMap_ArrayData.get("description"));
                    ArrayList<LinkedHashMap<String, Object>> array_data = (ArrayList<LinkedHashMap<String, Object>>) hashMap_ArrayData.get("data");

                    if (!array_data.isEmpty()) {
                        Generate_Suggestion_View(Description, array_data, RelateModule, allViews);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Implemented by the host: receives the account name and id this tab stands for, with an empty
    // id when a new account is to be created.
    public interface AccountDataSet {

        void Account_Data(String name, String record_id);
    }

    // Implemented by the host to collect this tab's state. SaveData receives a name/value map;
    // SaveData_view the module key, the body list, the header list and the module_required flag
    // (arriving in the parameter named parent_recordID); CheckValidation a per-module flag where
    // true means a check failed.
    public interface GetSaveData {

        void SaveData(Map<String, Object> name_value_list);

        void SaveData_view(String parent_module, List<View> view_adcanced_info_all_views, List<View> view_advanced, String parent_recordID);

        void CheckValidation(boolean Accept_Decline, String parent_module);
    }


    // Appends one titled group to the module's suggestions layout: a title, an inflated pair of
    // cards for at most two records, and a "read more" link that opens the whole group in a dialog
    // when there are more. A card's name opens the record, and its link button puts that record
    // into the header relate field.
    private void Generate_Suggestion_View(String title, ArrayList<LinkedHashMap<String, Object>> array_record, String module_name, List<View> allViews) {
        for (View v : allViews) {
            if (Utils.getClassName(v.getClass()).equalsIgnoreCase("LinearLayout")) {
                LinearLayout layout = (LinearLayout) v;
                String layout_tag = layout.getTag(R.id.name).toString();

                if ((module_name + "_suggestions").equals(layout_tag)) {
                    // Padding is set, not added, so several groups leave it at 10 px on each side.
                    layout.setPadding(10, 10, 10, 10);
                    int array_size = array_record.size();
                    // At most two suggestions are shown inline; the rest are in the dialog
                    if (array_size > 2) {
                        array_size = 2;
                    }
                    TextView txtTitle = new TextView(getActivity());
                    txtTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    txtTitle.setPadding(4, 4, 4, 4);
                    txtTitle.setText(title);
                    txtTitle.setTextColor(getResources().getColor(R.color.Black));
                    layout.addView(txtTitle);

                    // The card pair is inflated without a parent, so the root's layout params from
                    // the resource are dropped and the ChipGroup gives it default ones.
                    ChipGroup chipGroup = new ChipGroup(getActivity());
                    View convert_lead_suggestion_chipgroup = getLayoutInflater().inflate(R.layout.convert_lead_suggestion_chipgroup, null);
                    chipGroup.addView(convert_lead_suggestion_chipgroup);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, 0, 0, 0);
                    layout.addView(chipGroup, lp);

                    CardView suggestion_card_1 = (CardView) convert_lead_suggestion_chipgroup.findViewById(R.id.card_1);
                    CardView suggestion_card_2 = (CardView) convert_lead_suggestion_chipgroup.findViewById(R.id.card_2);

                    TextView txt_suggestion_2 = (TextView) convert_lead_suggestion_chipgroup.findViewById(R.id.txt_suggestion_2);
                    TextView txt_suggestion_1 = (TextView) convert_lead_suggestion_chipgroup.findViewById(R.id.txt_suggestion_1);
                    IconicsTextView link_btn_suggestion_1 = (IconicsTextView) convert_lead_suggestion_chipgroup.findViewById(R.id.link_btn_suggestion_1);
                    IconicsTextView link_btn_suggestion_2 = (IconicsTextView) convert_lead_suggestion_chipgroup.findViewById(R.id.link_btn_suggestion_2);

                    // Both cards start hidden and are shown one per record, so a group with one
                    // record shows only the first card.
                    suggestion_card_1.setVisibility(View.GONE);
                    suggestion_card_2.setVisibility(View.GONE);

                    for (int ii = 0; ii < array_size; ii++) {
                        LinkedHashMap<String, Object> hmap = array_record.get(ii);
                        String name = String.valueOf(hmap.get("name"));
                        String id = String.valueOf(hmap.get("id"));

                        // String.valueOf gives the text "null" for a missing key; that text is
                        // replaced with an empty string so neither the label nor the tag shows it.
                        if (name == null || name.equals("null")) {
                            name = "";
                        }
                        if (id == null || id.equals("null")) {
                            id = "";
                        }
                        if (ii == 0) {
                            suggestion_card_1.setVisibility(View.VISIBLE);
                            // Underlined through HTML so the name reads as a link.
                            txt_suggestion_1.setText(Html.fromHtml("<u>" + name + "</u>"));
                            txt_suggestion_1.setTag(R.id.record_id, id);
                            txt_suggestion_1.setTag(R.id.relate_module, module_name);
                            // Tapping the name opens the record's detail screen; the link button
                            // below copies the record into the header relate field instead.
                            txt_suggestion_1.setOnClickListener(v1 -> Action_perform("detail", txt_suggestion_1.getTag(R.id.relate_module).toString(), txt_suggestion_1.getTag(R.id.record_id).toString(), txt_suggestion_1.getText().toString(), allViews));
                            link_btn_suggestion_1.setTag(R.id.record_id, id);
                            link_btn_suggestion_1.setTag(R.id.name, name);
                            link_btn_suggestion_1.setTag(R.id.relate_module, module_name);
                            link_btn_suggestion_1.setOnClickListener(v12 -> Action_perform("link", link_btn_suggestion_1.getTag(R.id.relate_module).toString(), link_btn_suggestion_1.getTag(R.id.record_id).toString(), txt_suggestion_1.getText().toString(), allViews));
                        } else {
                            suggestion_card_2.setVisibility(View.VISIBLE);
                            txt_suggestion_2.setText(Html.fromHtml("<u>" + name + "</u>"));
                            txt_suggestion_2.setTag(R.id.record_id, id);
                            txt_suggestion_2.setTag(R.id.relate_module, module_name);
                            txt_suggestion_2.setOnClickListener(v13 -> Action_perform("detail", txt_suggestion_2.getTag(R.id.relate_module).toString(), txt_suggestion_2.getTag(R.id.record_id).toString(), txt_suggestion_2.getText().toString(), allViews));
                            link_btn_suggestion_2.setTag(R.id.record_id, id);
                            link_btn_suggestion_2.setTag(R.id.name, name);
                            link_btn_suggestion_2.setTag(R.id.relate_module, module_name);
                            link_btn_suggestion_2.setOnClickListener(v14 -> Action_perform("link", link_btn_suggestion_2.getTag(R.id.relate_module).toString(), link_btn_suggestion_2.getTag(R.id.record_id).toString(), txt_suggestion_2.getText().toString(), allViews));
                        }
                    }

                    TextView txt_button = new TextView(getActivity());
                    layout.addView(txt_button);
                    txt_button.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                    txt_button.setTextSize(16);
                    txt_button.setPadding(4, 0, 4, 0);
                    txt_button.setTag(R.id.relate_module, module_name);
                    // Counts the whole group, not the two cards: with 5 records the link shows the
                    // tag_readMore_text string formatted with 3.
                    if (array_record.size() > 2) {
                        txt_button.setText(FromHtml.getText(getString(R.string.tag_readMore_text, array_record.size() - 2)));
                        txt_button.setVisibility(View.VISIBLE);
                    } else {
                        txt_button.setVisibility(View.GONE);
                    }

                    // Kept for the showcase intent below, which sends the first suggestion's id
                    // and its displayed name, the latter under the "module_name" extra.
                    TextView txt_first_suggestion = txt_suggestion_1;
                    txt_button.setOnClickListener(v15 -> {
                        String module_name1 = txt_button.getTag(R.id.relate_module).toString();
                        ShowDialogForSuggestion(title, array_record, module_name1, allViews);
                    });
                    // The suggestions tour needs a visible first card, the app tour shown or
                    // restarted, and the tour not skipped; CONVERTED_LEAD_SUGGESTIONS_SHOWCASE is
                    // saved before the screen starts, so later groups and later visits do not open
                    // it again.
                    if (!myPreference.getBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE") && !myPreference.getBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE_ISSHOW")) {
                        if (suggestion_card_1.getVisibility() == View.VISIBLE) {
                            if (myPreference.getBooleanData("APP_TOUR_DISPLAY") || myPreference.getBooleanData("APP_TOUR_RESTART")) {
                                if (!myPreference.getBooleanData("APP_TOUR_SKIP")) {
                                    myPreference.saveBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE", true);
                                    Intent intent = new Intent(getActivity(), ConvertLeadSuggestionShowcase.class);
                                    intent.putExtra("record_id", txt_first_suggestion.getTag(R.id.record_id).toString());
                                    intent.putExtra("module_name", txt_first_suggestion.getText().toString());
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // "link" fills every relate field in the given list with the chosen record and shows it,
    // unchecks the module's create checkbox and hides its create layout; any other action opens
    // ContactDetailActivity for the record. Unchecking the header create checkbox fires its
    // listener, so CreateOrSelect runs and reports Account data.
    private void Action_perform(String action_type, String module_name, String record_id, String name, List<View> allViews) {
        if (action_type.equals("link")) {
            for (View v : allViews) {
                String str = Utils.getClassName(v.getClass());
                if (str.equalsIgnoreCase("TextInputLayout")) {
                    TextInputLayout t_input_field = (TextInputLayout) v;
                    // Every text layout in the list is expected to have an edit text tagged with
                    // view_type; only "relate" ones are filled.
                    String view_type = t_input_field.getEditText().getTag(R.id.view_type).toString();
                    if (view_type.equals("relate")) {
                        t_input_field.setVisibility(View.VISIBLE);
                        t_input_field.getEditText().setText(name);
                        t_input_field.getEditText().setTag(R.id.record_id, record_id);
                    }
                } else if (str.equalsIgnoreCase("CheckBox")) {
                    CheckBox cb = (CheckBox) v;
                    String tag = cb.getTag(R.id.name).toString();
                    if ((module_name + "_create").equals(tag)) {
                        cb.setChecked(false);
                    }
                } else if (str.equalsIgnoreCase("LinearLayout")) {
                    LinearLayout layout = (LinearLayout) v;
                    String tag = layout.getTag(R.id.name).toString();
                    if ((module_name + "_create").equals(tag)) {
                        layout.setVisibility(View.GONE);
                    }
                }
            }

        } else {
            // The detail screen opened is ContactDetailActivity for any module; module name and
            // record name are passed as extras with the id.
            Intent myIntent = new Intent(getActivity(), ContactDetailActivity.class);
            myIntent.putExtra("record_id", record_id);
            myIntent.putExtra("module_name", module_name);
            myIntent.putExtra("record_name", name);
            startActivity(myIntent);
        }
    }

    // Shows a whole suggestion group in a searchable list dialog that stays open on outside
    // touches. The adapter receives the dialog so its link button can close it; typing in the
    // search box filters names case-insensitively through the adapter's filter.
    private void ShowDialogForSuggestion(String title, ArrayList<LinkedHashMap<String, Object>> array_record, String module_name, List<View> allViews) {
        AlertDialog.Builder builder;
        final View convert_lead_suggestion = LayoutInflater.from(getActivity()).inflate(R.layout.convert_lead_suggestion, null);

        final EditText inputSearch;
        final TextView txtEmpty;
        final ListView list;
        final Button btnDone, btncancel;

        inputSearch = (EditText) convert_lead_suggestion.findViewById(R.id.inputSearch);
        txtEmpty = (TextView) convert_lead_suggestion.findViewById(R.id.txtEmpty);
        list = (ListView) convert_lead_suggestion.findViewById(R.id.list);
        btnDone = (Button) convert_lead_suggestion.findViewById(R.id.btnDone);
        btncancel = (Button) convert_lead_suggestion.findViewById(R.id.btncancel);

        btnDone.setTextColor(getActivity().getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        btncancel.setTextColor(getActivity().getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));

        builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);
        builder.setView(convert_lead_suggestion);
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        if (!alert.isShowing()) {
            alert.show();
        }
        btncancel.setOnClickListener(v -> alert.dismiss());

        inputSearch.setHint(getActivity().getResources().getString(R.string.search));
        ConvertedLeadSuggestionsAdapter adapter = new ConvertedLeadSuggestionsAdapter(getActivity(), array_record, module_name, allViews, alert);
        list.setAdapter(adapter);
        // The empty text is shown and registered as the list's empty view only when the group
        // itself has no records.
        if (array_record.size() == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
            txtEmpty.setText("No record found");
            list.setEmptyView(txtEmpty);
        } else {
            txtEmpty.setVisibility(View.GONE);
        }

        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Filters on the whole text of the box at each change; an empty box brings back
                // the full group.
                adapter.getFilter().filter(inputSearch.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    /**
     * Every result for codes TextRelationshipLayout, 1 and Select_record carries name, record_id,
     * field_text and module_name extras. Each code writes field_text, record_id and module_name into
     * the field whose R.id.name tag equals the name extra. A null data intent is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The third child (index 2) of a text-relationship layout is the pick layout; its edit
        // text is matched by name, the first match takes the text, id and module, and the search
        // stops there.
        if (requestCode == TextRelationshipLayout) {
            if (data != null) {
                String fieldname, field_id, field_text, field_module;
                fieldname = data.getStringExtra("name");
                field_id = data.getStringExtra("record_id");
                field_text = data.getStringExtra("field_text");
                field_module = data.getStringExtra("module_name");
                if (fieldname == null) {
                    fieldname = "";
                }

                for (View v : allViews) {
                    String str = Utils.getClassName(v.getClass());
                    if (str.equalsIgnoreCase("LinearLayout")) {
                        LinearLayout layout = (LinearLayout) v;
                        String Type = layout.getTag(R.id.view_type).toString();
                        if (Type.equals("text-relationship")) {
                            TextInputLayout textlayout_child = (TextInputLayout) layout.getChildAt(2);
                            if (textlayout_child.getEditText().getTag(R.id.name).toString().equals(fieldname)) {
                                textlayout_child.getEditText().setText(FromHtml.getText(field_text));
                                textlayout_child.getEditText().setTag(R.id.record_id, field_id);
                                textlayout_child.getEditText().setTag(R.id.relate_module, field_module);
                                parent_module = field_module;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Code 1 answers the body's relate and flex-relate pickers. Every matching field is
        // filled; for flex-relate layouts the target is the record edit text inside the layout,
        // and Utils.SetValue_Flex_Field is then called with the text, module and id.
        if (requestCode == 1) {
            if (data != null) {
                String fieldname, field_id, field_text, field_module;
                fieldname = data.getStringExtra("name");
                field_id = data.getStringExtra("record_id");
                field_text = data.getStringExtra("field_text");
                field_module = data.getStringExtra("module_name");
                if (fieldname == null) {
                    fieldname = "";
                }
                for (View v : allViews) {
                    String str = Utils.getClassName(v.getClass());
                    if (str.equalsIgnoreCase("TextInputLayout")) {
                        TextInputLayout textlayout = (TextInputLayout) v;
                        // Flex-relate layouts nest their record field inside a row, so
                        // Utils.Flex_Field_edt_return is used to reach it; other layouts use their
                        // own edit text.
                        EditText edt_field = "flex-relate".equals(textlayout.getTag(R.id.view_type)) ? (EditText) Utils.Flex_Field_edt_return(textlayout, "Record") : textlayout.getEditText();
                        String tag_name = edt_field.getTag(R.id.name).toString();
                        if (fieldname.equals(tag_name)) {
                            edt_field.setText(FromHtml.getText(field_text));
                            edt_field.setTag(R.id.record_id, field_id);
                            edt_field.setTag(R.id.relate_module, field_module);
                            if ("flex-relate".equals(textlayout.getTag(R.id.view_type))) {
                                Utils.SetValue_Flex_Field(textlayout, field_text, field_module, field_id);
                            }
                            parent_module = field_module;
                        }
                    }
                }
            }
        }

        // Select_record answers the header picker, so the search runs over allViews_header and
        // fills the relate field whose edit text carries the returned name.
        if (requestCode == Select_record) {
            if (data != null) {
                String fieldname, field_id, field_text, field_module;
                fieldname = data.getStringExtra("name");
                field_id = data.getStringExtra("record_id");
                field_text = data.getStringExtra("field_text");
                field_module = data.getStringExtra("module_name");
                if (fieldname == null) {
                    fieldname = "";
                }
                for (View v : allViews_header) {
                    String str = Utils.getClassName(v.getClass());
                    if (str.equalsIgnoreCase("TextInputLayout")) {
                        TextInputLayout txt_layout = (TextInputLayout) v;
                        String name = txt_layout.getEditText().getTag(R.id.name).toString();
                        if (fieldname.equals(name)) {
                            txt_layout.getEditText().setText(FromHtml.getText(field_text));
                            txt_layout.getEditText().setTag(R.id.record_id, field_id);
                            txt_layout.getEditText().setTag(R.id.relate_module, field_module);

                            // account_id is the header field's name on the Account tab
                            // (SelectTypeField lower-cases "Account_id"), so only a pick there is
                            // sent to the host as the account this tab stands for.
                            if (fieldname.equals("account_id")) {
                                if (Module_key.equals("Account")) {
                                    account_data_interface.Account_Data(field_text, field_id);
                                }
                            }
                        }
                    }
                }
            }
        }
    }



    /*
     * Builds the convert-lead form: reads the layout rows (from cache or database)
     * and creates the matching view for each row.
     */
    private void createForm() {
        // The whole build runs in one try block; a failure in any row stops the loop and leaves
        // the body with the fields built before it.
        try {

            allViews = new ArrayList<>();

            String table_name;
            String id;
            String label;
            String type;
            String required;
            String options;
            String function;
            String value;
            String back_date;
            String max_date;
            String max_date_range;
            String maxlength;
            String alignMent;
            String relate;
            String readonly;
            boolean editable;
           String module;

            ArrayList<HashMap<String, Object>> FieldData;

            // Layout rows are cached in the shared LRU under Module_key plus "convert_lead"; while
            // that entry is present the database is not read, so layout changes appear only once
            // the entry is gone or replaced.
            if (Cache.getInstance().getLru().get(Module_key +"convert_lead") != null) {
                FieldData = (ArrayList) Cache.getInstance().getLru().get(Module_key + "convert_lead");
            } else {
                FieldData = db.getConvertLeadLayout(Module_key, "");
                Cache.getInstance().getLru().put(Module_key + "convert_lead", FieldData);
            }
            // Each row is a map whose missing keys become empty strings. Every lookup first
            // assigns the key name to the variable and then overwrites it with the value;
            // requireNonNull throws for a key present with a null value, and the outer catch then
            // ends the build.
            for (int i = 0; i < FieldData.size(); i++) {

                if (FieldData.get(i).containsKey(table_name = "table_name")) {
                    table_name = Objects.requireNonNull(FieldData.get(i).get(table_name)).toString();
                } else {
                    table_name = "";
                }
                if (FieldData.get(i).containsKey(id = "name")) {
                    id = Objects.requireNonNull(FieldData.get(i).get(id)).toString();
                } else {
                    id = "";
                }
                if (FieldData.get(i).containsKey(type = "type")) {
                    type = Objects.requireNonNull(FieldData.get(i).get(type)).toString();
                } else {
                    type = "";
                }
                if (FieldData.get(i).containsKey(label = "display_label")) {
                    label = Objects.requireNonNull(FieldData.get(i).get(label)).toString();
                } else {
                    label = "";
                }
                if (FieldData.get(i).containsKey(required = "required")) {
                    required = Objects.requireNonNull(FieldData.get(i).get(required)).toString();
                } else {
                    required = "";
                }
                if (FieldData.get(i).containsKey(module = "module")) {
                    module = Objects.requireNonNull(FieldData.get(i).get(module)).toString();
                } else {
                    module = "";
                }

                if (FieldData.get(i).containsKey(options = "options")) {
                    options = Objects.requireNonNull(FieldData.get(i).get(options)).toString();
                } else {
                    options = "";
                }
                if (FieldData.get(i).containsKey(readonly = "readonly")) {
                    readonly = Objects.requireNonNull(FieldData.get(i).get(readonly)).toString();
                } else {
                    readonly = "";
                }
                if (FieldData.get(i).containsKey(function = "function")) {
                    function = Objects.requireNonNull(FieldData.get(i).get(function)).toString();
                } else {
                    function = "";
                }
                if (FieldData.get(i).containsKey(value = "value")) {
                    value = Objects.requireNonNull(FieldData.get(i).get(value)).toString();
                } else {
                    value = "";
                }
                if (FieldData.get(i).containsKey(back_date = "back_date")) {
                    back_date = Objects.requireNonNull(FieldData.get(i).get(back_date)).toString();
                } else {
                    back_date = "";
                }
                if (FieldData.get(i).containsKey(max_date = "max_date")) {
                    max_date = Objects.requireNonNull(FieldData.get(i).get(max_date)).toString();
                } else {
                    max_date = "";
                }
                if (FieldData.get(i).containsKey(max_date_range = "max_date_range")) {
                    max_date_range = Objects.requireNonNull(FieldData.get(i).get(max_date_range)).toString();
                } else {
                    max_date_range = "";
                }
                if (FieldData.get(i).containsKey(maxlength = "maxlength")) {
                    maxlength = Objects.requireNonNull(FieldData.get(i).get(maxlength)).toString();
                } else {
                    maxlength = "";
                }
                // The convert_lead_mapping column becomes alignMent, which every builder receives
                // as its mapping tag: the key in the lead record that prefills the field.
                if (FieldData.get(i).containsKey(alignMent = "convert_lead_mapping")) {
                    alignMent = Objects.requireNonNull(FieldData.get(i).get(alignMent)).toString();
                } else {
                    alignMent = "";
                }
                if (FieldData.get(i).containsKey(relate = "relate")) {
                    relate = Objects.requireNonNull(FieldData.get(i).get(relate)).toString();
                } else {
                    relate = "";
                }
                String access;
                if (FieldData.get(i).containsKey(access = "access")) {
                    access = Objects.requireNonNull(FieldData.get(i).get(access)).toString();
                } else {
                    access = "";
                }
                // Only the readonly value "1" locks a field; any other value, including an empty
                // one, leaves it editable.
                if (!readonly.equals("1")) {

                    editable = true;
                } else {
                    editable = false;
                }

                // "Select" in the mapping column means no mapping, so it is cleared and the field
                // is not prefilled.
                if (alignMent.equalsIgnoreCase("Select")) {

                    alignMent = "";
                }
                // A relate row named team_id is renamed team_set_id so it is built as the team
                // control below.
                if (("relate").equals(type) && "team_id".equals(id)) {
                    id = "team_set_id";
                }
                // Records the row through insertCreateLayout with its required flag; builders read
                // the flag back with getQueryResult on Module_key plus "convert_lead" to decide
                // the " *" hint.
                db.insertCreateLayout(type, id, label, required, module, "", "");
                spinner_list = new HashMap<>();


                // Options come from the row's named list, or, when only a function is given, from
                // the list name Utils.GetFunctionToOptionName derives from it; the name
                // "undefined" gives no options, and a row with both or neither keeps the empty
                // map.
                if (!options.isEmpty() && function.isEmpty()) {
                    if (!options.equals("undefined")) {
                        spinner_list = db.getDomListValueKey(options);
                    }
                } else if (options.isEmpty() && !function.isEmpty()) {
                    options = Utils.GetFunctionToOptionName(function);
                    spinner_list = db.getDomListValueKey(options);
                }

                // Flex-relate rows use the flex_relate_dom list whatever options the row names;
                // options is set too so the view's dom_name tag names the same list.
                if (type.equals("flex-relate")) {
                    options = "flex_relate_dom";
                    spinner_list = db.getDomListValueKey("flex_relate_dom");
                }


                // The option list is the key set of a HashMap, whose iteration order is
                // unspecified, so spinner and radio option order follows the map rather than the
                // list definition.
                ArrayList<String> stringArrayList = new ArrayList<>(spinner_list.keySet());
                switch (type) {
                    case "select": {
                        // Select, date, time, datetime, radio, flex-relate and rich-text rows get
                        // a separate caption TextView named id plus "_label"; the prefill and save
                        // passes skip TextViews with that suffix.
                        createTextView(id + "_label", label, "", alignMent, access);
                        CreateSearchableSpinner(id, stringArrayList, editable, value, alignMent, options,function,access);
                        // The option map is kept per field so the spinner's listener can turn the
                        // chosen label into its stored value.
                        spinnerHashmap.put(id, spinner_list);
                        break;

                    }

                    case "multi-select":
                        // The option list name goes in through the parameter named record and ends
                        // up as the layout's dom_name tag.
                        createMultiSelect(id, stringArrayList, label, options, editable, value, alignMent, function,access, spinner_list);
                        break;
                    case "text":
                    case "textarea":
                    case "currency":
                    case "number":
                    case "url":
                    case "decimal":
                    case "phone":
                    case "email":
                    case "address":
                    case "password": {
                        // The row's maxlength only takes effect for number, currency and decimal
                        // inputs.
                        createTextInputLayout(id, label, type, editable, value, maxlength, alignMent, access);
                        break;
                    }
                    case "label": {
                        // A label row shows its value in a TextView without the "_label" suffix,
                        // so its text is prefilled and saved like a field value.
                        createTextView(id, label, value, alignMent, access);
                        break;
                    }
                    case "comment":
                    case "multi-phone":
                    case "multi-address": {
                        // Comment, multi-phone, multi-address and multi-email rows become a "Copy
                        // <label>" checkbox rather than an editor; Get_Save_Data saves its state
                        // under a "<module>_copy_" key.
                        createMultipleEdittextField(id, label, type, editable, value, alignMent, access);
                        break;

                    }
                    case "multi-email": {
                        createMultipleEdittextField(id, label, type, editable, value, alignMent, access);
                        break;
                    }

                    case "text-relationship": {
                        // Empty record and default ids are passed, so the prefill branch inside
                        // never fills the pick field here and the select-existing box starts
                        // unchecked.
                        createTextRelationshipLayout(id, label, type, editable, module, table_name, "", "", "parent_module", value, alignMent, relate, access);
                        break;

                    }
                    case "relate":
                        // The team control is built once per form, with the user's default team as
                        // both its value and default id; createTeamField adds further rows when
                        // that default holds several teams.
                        if (id.equals("team_set_id")) {
                            linearTeamLayout = new LinearLayout(getActivity());
                            linearTeamLayout.setOrientation(LinearLayout.VERTICAL);
                            // teamCount is still 0 on the first build, so the first row is named
                            // team_set_id0.
                            createTeamField("team_set_id" + teamCount, "", myPreference.getData("USER_DEFAULT_TEAM"), label, myPreference.getData("USER_DEFAULT_TEAM"), type, module, "", editable,
                                    true, teamCount, value, alignMent, relate, access);
                        } else {
                            // table_name fills the table_name tag, module the relate_module tag
                            // and alignMent the mapping tag; the empty text argument means no
                            // preset text.
                            createRelateTextInputLayout(id, table_name, "", label, "", type, module, "", editable, value, alignMent, relate, access);
                        }
                        break;
                    case "date":
                        createTextView(id + "_label", label, "", alignMent, access);
                        // back_date, max_date and max_date_range are passed through the range
                        // parameters to the date and time dialogs the fields open.
                        createDatePicker(id, type, editable, value, back_date, max_date, max_date_range, alignMent, access);
                        break;
                    case "time":
                        createTextView(id + "_label", label, "", alignMent, access);
                        createTimePicker(id, type, editable, value, back_date, max_date, max_date_range, alignMent, access);
                        break;
                    case "datetime":
                        createTextView(id + "_label", label, "", alignMent, access);
                        createDateTimePicker(id, type, editable, value, back_date, max_date, max_date_range, alignMent, access);
                        break;
                    case "radio":
                        createTextView(id + "_label", label, "", alignMent, access);
                        createRadioGroup(id, stringArrayList, editable, value, alignMent, access);
                        break;
                    case "flex-relate":
                        createTextView(id + "_label", label, "", alignMent, access);
                        // The empty field value means the edit-record branch inside does not run,
                        // so the flex-relate field starts blank.
                        createFlexRelateTextInputLayout(id, "", label, "", type, module, options, editable, access, value, relate, alignMent);
                        break;
                    case "checkbox":
                        createCheckBox(id, label, editable, type, value, alignMent, access);
                        break;
                    case "file":
                    case "custom-file": {
                        // File rows get an upload button and an attachment list; alignMent goes in
                        // as is_intent_get and becomes the layout's mapping tag.
                        createButtonWithListView(id, label, type, alignMent, access);
                        break;
                    }
                    case "rich-text":
                        createTextView(id + "_label", label, "", alignMent, access);
                        createRichText(id, type, editable, label, value, alignMent, access);
                        break;
                    // Unknown types fall back to a plain multi-line text input.
                    default:
                        createTextInputLayout(id, label, type, editable, value, maxlength, alignMent, access);
                        break;
                }

            }

        } catch (Exception e) {
            // Logged only; the form keeps the views already added.
            e.printStackTrace();
        }
    }


    // Prefills the form from the lead's record maps. For modules other than Opportunity it first
    // finds the first record holding the target module's id key (for example "contact_id" on the
    // Contact tab): a non-empty id switches the tab to linking, disables the create checkbox and
    // fills the header field with the "_name" value. Then every record is applied to every body
    // view through its mapping tag, later records overwriting earlier ones; finally access rules
    // run for non-admins and the views go to the host.
    public void setRecordDetails(ArrayList<HashMap<String, Object>> messages) {
        // Closes the loading dialog one second later as well as at the end of this method, so a
        // dialog that appears within that second is also closed.
        handler.postDelayed(() -> AlertDialogCustom.dismissDialog(getActivity()), 1000);
        int totalCount = messages.size();

        if (totalCount > 0) {
            // Check if record being edited already has a related Module_key record
            if (!"Opportunity".equals(Module_key)) {
                // Labelled so that the first matching key ends the search over all records, not
                // only the inner loop.
                records:
                for (int j = 0; j < totalCount; j++) {
                    HashMap<String, Object> record = messages.get(j);
                    for (Map.Entry<String, Object> entry : record.entrySet()) {

                        String word = entry.getKey();
                        String foundText = (Module_key + "_id").toLowerCase();
                        // Module_key "Account" looks for "account_id"; keys match
                        // case-insensitively here, but the value is then read with the lower-cased
                        // key.
                        if (word.equalsIgnoreCase(foundText)) {
                            String string = "";
                            if (record.containsKey(foundText)) {
                                string = String.valueOf(record.get(foundText));
                            }

                            if (!string.isEmpty()) {
                                String person_name = "";
                                // string is non-empty here, so this unchecks the create box; its
                                // listener runs CreateOrSelect("","") first, then the named call
                                // below fills and locks the header field.
                                checkBox_main.setChecked(string.isEmpty());
                                if (!string.isEmpty()) {
                                    checkBox_main.setEnabled(false);
                                    if (record.containsKey(foundText + "_name")) {
                                        person_name = String.valueOf(record.get(foundText + "_name"));
                                    }
                                }
                                CreateOrSelect(person_name, string);
                            } else {
                                CreateOrSelect("","");
                            }
                            break records;
                        }
                    }
                }
            }

            for (int i = 0; i < totalCount; i++) {
                HashMap<String, Object> record = messages.get(i);
                for (View view : allViews) {
                    String name = Utils.getClassName(view.getClass());
                    if (name.equalsIgnoreCase("EditText")) {
                        EditText edtText = (EditText) view;
                        String Tag = edtText.getTag(R.id.name).toString();
                        // The mapping tag holds the lead key that fills this field; an empty
                        // mapping leaves the text untouched.
                        String Mapping = edtText.getTag(R.id.mapping).toString();

                        String result = GetDataBasedOnKey(Mapping, record);

                        // A "name" field mapped to an id key shows the matching "_name" value
                        // instead, so a mapping of account_id reads account_id_name.
                        if (Tag.equals("name") && Mapping.endsWith("_id")) {
                            result = GetDataBasedOnKey(Mapping + "_name", record);
                        }
                        // "false" and "-1" in the record are treated as no value.
                        if ((result.equals("false")) || result.equals("-1")) {
                            result = "";
                        }

                        if (!Mapping.isEmpty()) {
                            edtText.setText(FromHtml.getText(result));
                        }
                    } else if (name.equalsIgnoreCase("LinearLayout") && view.getTag(R.id.view_type).toString().endsWith("file")) {
                        View btnAttach = view;
                        String Tag = btnAttach.getTag(R.id.name).toString();
                        String Mapping = btnAttach.getTag(R.id.mapping).toString();
                        String result = GetDataBasedOnKey(Mapping, record);

                        if (!result.isEmpty()) {
                            if (!Mapping.isEmpty()) {
                                // The list is replaced, not extended, so each record's attachments
                                // replace those of earlier records and any picked before.
                                ArrayMapNoteAttachment = new ArrayList<>();
                                try {
                                    JSONArray jsonArray = new JSONArray(result);
                                    for (int x = 0; x < jsonArray.length(); x++) {
                                        HashMap<String, String> wordList = new HashMap<>();
                                        JSONObject jsonObject = jsonArray.getJSONObject(x);
                                        wordList.put("filename", jsonObject.has("filename") ? jsonObject.getString("filename") : "");
                                        wordList.put("fileId", jsonObject.has("fileId") ? jsonObject.getString("fileId") : "");
                                        wordList.put("fileSize", jsonObject.has("fileSize") ? jsonObject.getString("fileSize") : "");
                                        wordList.put("from", "noteEdit");
                                        wordList.put("base64_string", "");
                                        ArrayMapNoteAttachment.add(wordList);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (ArrayMapNoteAttachment.size() > 0) {
                                    AttachmentListAdapter att = new AttachmentListAdapter(getActivity(), ArrayMapNoteAttachment, "", lvAttach);
                                    lvAttach.setAdapter(att);
                                    lvAttach.setVisibility(View.VISIBLE);
                                    // The list is sized to its children so every row shows inside
                                    // the scrolling form.
                                    EmailComposeActivity.setListViewHeightBasedOnChildren(lvAttach);
                                    att.notifyDataSetChanged();
                                }

                                if (map != null && map.size() > 0) {
                                    showError(map);
                                }
                            }
                        }
                    } else if (name.equalsIgnoreCase("TextView")) {
                        TextView txt = (TextView) view;
                        String Tag = txt.getTag(R.id.name).toString();
                        // Caption TextViews end in "_label" and are skipped; other TextViews take
                        // the mapped value unless their view_type is multi-select.
                        if (!Tag.endsWith("_label")) {
                            String ViewType = txt.getTag(R.id.view_type).toString();
                            String Mapping = txt.getTag(R.id.mapping).toString();
                            String result = GetDataBasedOnKey(Mapping, record);

                            if (Tag.equals("name") && Mapping.endsWith("_id")) {
                                result = GetDataBasedOnKey(Mapping + "_name", record);
                            }
                            if ((result.equals("false")) || result.equals("-1")) {
                                result = "";
                            }

                            if (!ViewType.equals("multi-select")) {
                                if (!Mapping.isEmpty()) {
                                    txt.setText(FromHtml.getText(result));
                                }
                            }
                        }
                    } else if (name.equalsIgnoreCase("CustomSearchableSpinner")) {
                        CustomSearchableSpinner spinner = (CustomSearchableSpinner) view;
                        String Tag = spinner.getTag(R.id.name).toString();
                        String Mapping = spinner.getTag(R.id.mapping).toString();
                        String dom_name = spinner.getTag(R.id.dom_name).toString();

                        // Spinners without a mapping are left as built. With a list name the
                        // option map is reloaded from it, so the lookup below uses this spinner's
                        // options.
                        if (!Mapping.isEmpty()) {
                            String result = GetDataBasedOnKey(Mapping, record);

                            // Set Spinner Values Mapping Start
                            if (!dom_name.isEmpty() && db != null) {
                                if (!dom_name.equals("undefined")) {
                                    spinner_list = db.getDomListValueKey(dom_name);
                                }
                            }

                            if (spinner_list != null) {
                                // The record holds the stored value; the entry with that value
                                // gives the display label to select, and the label is remembered
                                // in SpinnerFieldAndValues for dependent spinners.
                                for (Map.Entry<String, String> entry : spinner_list.entrySet()) {
                                    if (result.equals(entry.getValue())) {
                                        selectSpinnerValue(spinner, entry.getKey());
                                        SpinnerFieldAndValues.put(Tag, entry.getKey());
                                    }
                                }
                            }
                        }
                    } else if (name.equalsIgnoreCase("CheckBox")) {
                        CheckBox checkBox = (CheckBox) view;
                        String Tag = checkBox.getTag(R.id.name).toString();
                        String Mapping = checkBox.getTag(R.id.mapping).toString();
                        String ViewType = checkBox.getTag(R.id.view_type).toString();

                        // Copy checkboxes of multi-value and comment fields keep their default;
                        // other checkboxes are checked when the mapped value is "1".
                        if (!ViewType.equals("multi-email")) {
                            if (!ViewType.equals("multi-address")) {
                                if (!ViewType.equals("multi-phone")) {
                                    if (!ViewType.equals("comment")) {
                                        if (!Mapping.isEmpty()) {
                                            String result = GetDataBasedOnKey(Mapping, record);
                                            checkBox.setChecked(result.equals("1"));
                                        }
                                    }
                                }
                            }
                        }
                    } else if (name.equalsIgnoreCase("TextInputLayout")) {
                        TextInputLayout input_layout = (TextInputLayout) view;
                        EditText edt;

                        String Mapping = input_layout.getTag(R.id.mapping).toString();
                        String view_type = input_layout.getTag(R.id.view_type).toString();
                        String name_view = input_layout.getTag(R.id.name).toString();

                        switch (view_type) {
                            // Multi-select text layouts show the labels for the stored keys,
                            // looked up through the field's list name and function tags.
                            case "multi-select": {
                                String DomName = input_layout.getEditText().getTag(R.id.dom_name).toString();
                                String func_name = input_layout.getEditText().getTag(R.id.function).toString();
                                if (!Mapping.isEmpty()) {
                                    String results = GetDataBasedOnKey(Mapping, record);
                                    input_layout.getEditText().setText(Utils.GetMultiSelectValueBasedOnKey(getActivity(), DomName, results, func_name));
                                }
                                break;
                            }
                            case "relate":
                            case "flex-relate":
                                // For flex-relate the record edit text sits inside the layout and
                                // is found by Utils.Flex_Field_edt_return; plain relate fields use
                                // the layout's own edit text.
                                if (view_type.equals("flex-relate")) {
                                    edt = (EditText) Utils.Flex_Field_edt_return(input_layout, "Record");
                                } else {
                                    edt = input_layout.getEditText();
                                }

                                // Ordinary mappings read the id from the mapped key and the
                                // display text from key plus "_name"; a mapping containing
                                // "parent" reads parent_module, parent_type and parent_id instead,
                                // with parent_type as the display text.
                                if (!Mapping.isEmpty()) {
                                    String ids = "";
                                    String displayValue = "";
                                    String module = "";

                                    // If mapping key contains parent get parent_type, parent_module, parent_id keys from hashmap
                                    if (!Mapping.contains("parent")) {
                                        if (record.containsKey(Mapping)) {
                                            ids = String.valueOf(record.get(Mapping));
                                        }
                                        if (record.containsKey(Mapping + "_name")) {
                                            displayValue = String.valueOf(record.get(Mapping + "_name"));
                                        }
                                    } else {
                                        module = GetDataBasedOnKey("parent_module", record);
                                        displayValue = GetDataBasedOnKey("parent_type", record);
                                        ids = GetDataBasedOnKey("parent_id", record);
                                    }

                                    if (parent_module == null) {
                                        parent_module = "";
                                    }
                                    // The assigned-user field shows the full name looked up in the
                                    // local user table for the record's id and keeps that id on
                                    // the edit text.
                                    if (name_view.equals("assigned_user_id")) {
                                        String user_id = "";
                                        if (record.containsKey(Mapping)) {
                                            user_id = String.valueOf(record.get(Mapping));
                                        }
                                        String user_name = db.getUserFullName(user_id);
                                        edt.setText(FromHtml.getText(user_name));
                                        edt.setTag(R.id.record_id, user_id);
                                    } else {
                                        // A relate field is filled only when both an id and a text
                                        // exist; the id goes on the edit text and on the layout,
                                        // which is the copy Get_Save_Data reads.
                                        if (!ids.isEmpty() && !displayValue.isEmpty()) {
                                            edt.setText(FromHtml.getText(displayValue));
                                            edt.setTag(R.id.record_id, ids);
                                            input_layout.setTag(R.id.record_id, ids);

                                            if (view_type.equals("flex-relate")) {
                                                Utils.SetValue_Flex_Field(input_layout, displayValue, module, ids);
                                            } else {
                                                edt.setTag(R.id.record_id, ids);
                                            }
                                        } else if (name_view.equals("account_id")) {
                                            // account_id without a full pair: on other tabs the
                                            // text is shown with an empty id, while on the Account
                                            // tab the field is left unchanged.
                                            if (!Module_key.equals("Account")) {
                                                edt.setText(FromHtml.getText(displayValue));
                                                edt.setTag(R.id.record_id, "");
                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                if (!Mapping.isEmpty()) {
                                    String result = GetDataBasedOnKey(Mapping, record);
                                    // Currency reads the record by the field name rather than the
                                    // mapping; numeric values are formatted with
                                    // Utils.StringConversion, others are shown as they are.
                                    if (view_type.equals("currency")) {
                                        String data = GetDataBasedOnKey(name_view, record);
                                        if (!data.equals("")) {
                                            if (Utils.isNumeric(data)) {
                                                double amt = Double.parseDouble(data);
                                                input_layout.getEditText().setText(FromHtml.getText(Utils.StringConversion(amt)));
                                            } else {
                                                input_layout.getEditText().setText(FromHtml.getText(data));
                                            }
                                        }
                                    } else {
                                        if (name_view.equals("name") && Mapping.endsWith("_id")) {
                                            result = GetDataBasedOnKey(Mapping + "_name", record);
                                        }

                                        input_layout.getEditText().setText(FromHtml.getText(result));
                                    }
                                }
                                break;
                        }
                    } else if (name.equalsIgnoreCase("LinearLayout")) {
                        LinearLayout linearLayout = (LinearLayout) view;
                        final String tag_string = linearLayout.getTag(R.id.name).toString();
                        String view_type = linearLayout.getTag(R.id.view_type).toString();
                        String Mapping = linearLayout.getTag(R.id.mapping).toString();

                        if (!Mapping.isEmpty()) {
                            // Layouts dispatch on view_type, and the child indexes used below
                            // follow the order in which the builders add children.
                            switch (view_type) {
                                // Date layouts hold the text layout at child 0; the stored
                                // yyyy-MM-dd value is shown in the user's CRM date format.
                                case "date":
                                    TextInputLayout dateInput = (TextInputLayout) linearLayout.getChildAt(0);

                                    String result_date = GetDataBasedOnKey(Mapping, record);
                                    if ((result_date.equals("false")) || result_date.equals("-1")) {
                                        result_date = "";
                                    }
                                    dateInput.getEditText().setText(Utility.getDate(getActivity(), FromHtml.getText(result_date), "yyyy-MM-dd", "CRM_DATE_FORMAT", ""));
                                    break;
                                case "time":
                                    TextInputLayout timeInput = (TextInputLayout) linearLayout.getChildAt(0);

                                    // Time is read by the field name (tag_string) rather than the
                                    // mapping and converted from UTC HH:mm:ss to the login time
                                    // zone in the CRM time format.
                                    String result_time = GetDataBasedOnKey(tag_string, record);
                                    if ((result_time.equals("false")) || result_time.equals("-1")) {
                                        result_time = "";
                                    }

                                    timeInput.getEditText().setText(Utility.getTimeWithTimeZone(getActivity(), FromHtml.getText(result_time), "HH:mm:ss", "CRM_TIME_FORMAT", "UTC", "LOGIN_TIMEZONE"));
                                    break;
                                // Datetime: the server value is parsed with sourceFormat,
                                // converted by Utility.getDateTime to the user's format and zone,
                                // parsed back with the DATE_FORMAT and TIME_FORMAT preferences,
                                // then split into the date layout (child 0) and time layout (child
                                // 1).
                                case "datetime":
                                    TextInputLayout dateInput1 = (TextInputLayout) linearLayout.getChildAt(0);
                                    TextInputLayout timeInput1 = (TextInputLayout) linearLayout.getChildAt(1);

                                    String date = GetDataBasedOnKey(Mapping, record);
                                    if ((date.equals("false")) || date.equals("-1")) {
                                        date = "";
                                    }

                                    SimpleDateFormat inputSdf;
                                    try {
                                        SimpleDateFormat dateFormatter = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"));
                                        SimpleDateFormat time24Format = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"));
                                        // inputSdf has to read getDateTime's output, so the
                                        // DATE_FORMAT and TIME_FORMAT preferences joined by a
                                        // space must describe that output.
                                        inputSdf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT"));

                                        // Get conversion here
                                        String server_timezone = "UTC";
                                        String phone_timezone = "LOGIN_TIMEZONE";
                                        String server_date = date;
                                        // An empty or unparseable date throws ParseException,
                                        // which is logged and leaves both fields as they were.
                                        Date dates = sourceFormat.parse(server_date);
                                        Calendar cal_new = Calendar.getInstance();
                                        if (dates != null) {
                                            cal_new.setTime(dates);
                                        }
                                        Date conv_date = inputSdf.parse(Utility.getDateTime(getActivity(), sourceFormat.format(cal_new.getTime()), "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", server_timezone, phone_timezone, ""));
                                        if (conv_date != null) {
                                            cal_new.setTime(conv_date);
                                        }
                                        String date_display = dateFormatter.format(cal_new.getTime());
                                        String time_display = time24Format.format(cal_new.getTime());
                                        dateInput1.getEditText().setText(date_display);
                                        timeInput1.getEditText().setText(time_display);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case "multi-select":
                                    // Multi-select layouts keep the raw comma-separated keys in
                                    // their record_id tag and show them as chips.
                                    String dom_name = linearLayout.getTag(R.id.dom_name).toString();
                                    String function = linearLayout.getTag(R.id.function).toString();
                                    String display_label = linearLayout.getTag(R.id.display_label).toString();
                                    String res = GetDataBasedOnKey(Mapping, record);
                                    linearLayout.setTag(R.id.record_id, res);

                                    DisplayMultiSelectField(linearLayout, Utils.GetMultiSelectValueBasedOnKey(getActivity(), dom_name, res, function).toString(), false);
                                    break;
                                case "relate": // The Purpose of this is to Edit a saved Supp. Account Team Set & Team set
                                    // Child 0 of the team container is the first row, and child 1
                                    // of that row is its team text layout.
                                    TextInputLayout edt = (TextInputLayout) ((LinearLayout) linearLayout.getChildAt(0)).getChildAt(1);
                                    String mapped_value = edt.getEditText().getTag(R.id.name).toString();

                                    // Any non-empty team_set_id first removes every team row
                                    // except the first.
                                    String result_relate = GetDataBasedOnKey("team_set_id", record);
                                    if (result_relate == null) {
                                        result_relate = "";
                                    }

                                    if (!result_relate.isEmpty()) {
                                        ClearPreviousSetTeam();

                                        if (mapped_value.startsWith("team_set_id")) {
                                            String teamSetValue = GetDataBasedOnKey("team_set_id", record);
                                            if (!teamSetValue.equals("") && !teamSetValue.isEmpty()) {
                                                // For the value ["t1","t2"] the comma is at index 5,
                                                // so substring(2, 4) gives t1 for the first row, and
                                                // the rest "t2"] is re-wrapped as ["t2"] for
                                                // createTeams, which adds one row per remaining id
                                                // after 500 ms.
                                                if (teamSetValue.contains(",")) {
                                                    String firstValue = teamSetValue.substring(2, teamSetValue.indexOf(",") - 1);
                                                    String newString = teamSetValue.substring(teamSetValue.indexOf(",") + 1);
                                                    edt.getEditText().setText(getTeamName(firstValue));
                                                    edt.getEditText().setTag(R.id.record_id, firstValue);
                                                    edt.getEditText().setTag(R.id.primary, true);

                                                    String read_only = edt.getTag(R.id.fieldAccess).toString();
                                                    mTeamCollection.add(0, firstValue);

                                                    if (!newString.isEmpty()) {
                                                        handler.postDelayed(() -> createTeams(edt.getEditText(), read_only, "[" + newString, edt.getEditText().getTag(R.id.display_label).toString(), edt.getEditText().getTag(R.id.relate).toString()), 500);
                                                    }
                                                } else {
                                                    // A value without a comma is treated as a single
                                                    // team id.
                                                    edt.getEditText().setText(Utils.GetTeamName(getActivity(), teamSetValue));
                                                    edt.getEditText().setTag(R.id.record_id, teamSetValue);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                // Text-relationship: child 0 is the select-existing checkbox,
                                // child 1 the free-text layout, child 2 the pick layout. A mapped
                                // "_name" value checks the box and fills the pick field with its
                                // id; otherwise the box is cleared and the free-text field gets
                                // the empty value.
                                case "text-relationship":
                                    CheckBox checkBox = (CheckBox) linearLayout.getChildAt(0);
                                    TextInputLayout parentName = (TextInputLayout) linearLayout.getChildAt(1);
                                    TextInputLayout parentValue = (TextInputLayout) linearLayout.getChildAt(2);
                                    String id_text = Mapping + "_name";
                                    String id_string = GetDataBasedOnKey(Mapping, record);
                                    String hashMapValue = GetDataBasedOnKey(id_text, record);

                                    if (!hashMapValue.isEmpty()) {
                                        checkBox.setChecked(true);
                                        parentValue.getEditText().setText(FromHtml.getText(hashMapValue));
                                        parentValue.getEditText().setTag(R.id.record_id, id_string);
                                    } else {
                                        checkBox.setChecked(false);
                                        parentName.getEditText().setText(FromHtml.getText(hashMapValue));
                                    }

                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }

        // Field-level access rules apply only to users who are not admins.
        if (!isAdmin.equals("1")) {
            FieldsAccessibility(messages);
        }

        AlertDialogCustom.dismissDialog(getActivity());
        // The filled views go to the host last, after access rules, so the host receives their
        // final state.
        Return_data_activity();
    }

    // Takes the owner id from the first record holding assigned_user_id and applies each view's
    // fieldAccess tag through RestrictFieldsAccess. Without an owner id nothing changes, and views
    // without a fieldAccess tag are left alone.
    public void FieldsAccessibility(ArrayList<HashMap<String, Object>> messages) {
        for (int j = 0; j < messages.size(); j++) {
            HashMap<String, Object> record = messages.get(j);
            if (record.containsKey("assigned_user_id")) {
                RecordAssignedUserID = record.containsKey("assigned_user_id") ? record.get("assigned_user_id").toString() : "";
                break;
            }
        }

        if (RecordAssignedUserID == null || RecordAssignedUserID.equals("")) {
            return;
        }

        for (View view : allViews) {
            String name = Utils.getClassName(view.getClass());
            if (name.equalsIgnoreCase("EditText")) {
                EditText edtText = (EditText) view;
                if (edtText.getTag(R.id.fieldAccess) != null) {
                    String fieldAccess = edtText.getTag(R.id.fieldAccess).toString();
                    RestrictFieldsAccess(edtText, RecordAssignedUserID, fieldAccess);
                }
            } else if (name.equalsIgnoreCase("TextView")) {
                TextView txt = (TextView) view;
                String Tag = txt.getTag(R.id.name).toString();
                if (txt.getTag(R.id.fieldAccess) != null) {
                    String fieldAccess = txt.getTag(R.id.fieldAccess).toString();
                    RestrictFieldsAccess(txt, RecordAssignedUserID, fieldAccess);
                }
            } else if (name.equalsIgnoreCase("CustomSearchableSpinner")) {
                CustomSearchableSpinner spinner = (CustomSearchableSpinner) view;
                if (spinner.getTag(R.id.fieldAccess) != null) {
                    String fieldAccess = spinner.getTag(R.id.fieldAccess).toString();
                    RestrictFieldsAccess(spinner, RecordAssignedUserID, fieldAccess);
                }
            } else if (name.equalsIgnoreCase("CheckBox")) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.getTag(R.id.fieldAccess) != null) {
                    String fieldAccess = checkBox.getTag(R.id.fieldAccess).toString();
                    RestrictFieldsAccess(checkBox, RecordAssignedUserID, fieldAccess);
                }
            } else if (name.equalsIgnoreCase("TextInputLayout")) {
                TextInputLayout input_layout = (TextInputLayout) view;
                if (input_layout.getTag(R.id.fieldAccess) != null) {
                    String fieldAccess = input_layout.getTag(R.id.fieldAccess).toString();
                    RestrictFieldsAccess(input_layout, RecordAssignedUserID, fieldAccess);
                }
            } else if (name.equalsIgnoreCase("LinearLayout")) {
                LinearLayout linearLayout = (LinearLayout) view;
                if (linearLayout.getTag(R.id.fieldAccess) != null) {
                    String fieldAccess = linearLayout.getTag(R.id.fieldAccess).toString();
                    RestrictFieldsAccess(linearLayout, RecordAssignedUserID, fieldAccess);
                }
            }
        }
    }

    // Removes every team row except the first (index 0), emptying each row before removing it;
    // walking from the last index down keeps the remaining indexes valid.
    private void ClearPreviousSetTeam() {
        if (linearTeamLayout != null) {
            for (int x = linearTeamLayout.getChildCount() - 1; x > 0; x--) {
                for (int y = ((LinearLayout) linearTeamLayout.getChildAt(x)).getChildCount() - 1; y >= 0; y--) {
                    ((LinearLayout) linearTeamLayout.getChildAt(x)).removeViewAt(y);
                }
                linearTeamLayout.removeViewAt(x);
            }
        }
    }

    // Returns the record's value for the key as text, or an empty string when the key is absent; a
    // key present with a null value gives the text "null", because String.valueOf never returns
    // null.
    private String GetDataBasedOnKey(String Mapping, HashMap<String, Object> record) {
        String string = "";
        if (record.containsKey(Mapping)) {
            string = String.valueOf(record.get(Mapping));
        }

        if (string != null) {
            return string;
        } else {
            string = "";
        }
        return string;
    }



    // Hands the host this module's key, the body and header view lists and module_required, then
    // sends SaveData the map reset just before, which is empty at that point.
    private void Return_data_activity() {
        name_value_list = new LinkedHashMap<>();
        getsaveDataInterface.SaveData_view(Module_key, allViews, allViews_header, module_required);
        if (name_value_list != null) {
            getsaveDataInterface.SaveData(name_value_list);
        }
    }

    // Shows a dialog that cannot be cancelled by back or outside touch, listing the given map
    // through FileNotAttachAdapter. runOnUiThread lets callers on other threads use it; afterwards
    // the map field is emptied so setRecordDetails does not raise the dialog again until new
    // entries appear.
    public void showError(final Map<String, Double> error_msg_map) {

        getActivity().runOnUiThread(() -> {
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.file_not_attched, null);
            dialog = new AlertDialog.Builder(getActivity())
                    .setView(view)
                    .setTitle("Not Attached File ")
                    .setCancelable(false)
                    .setIcon(R.mipmap.ic_launcher)
                    .setNegativeButton("OK", null)
                    .create();
            ListView lv_file_not_attched = view.findViewById(R.id.list_fileNotAttached);
            final FileNotAttachAdapter adapter = new FileNotAttachAdapter(getActivity(), error_msg_map);
            lv_file_not_attched.setAdapter(adapter);
            if (!dialog.isShowing()) {
                dialog.show();
            } else {
                adapter.notifyDataSetChanged();
            }
            map = new HashMap<>();
        });
    }

    /**
     * Adds one team row (primary radio button, team field and add/remove icon)
     * to the team layout
     */
    private void createTeamField(final String keyName, final String table_name, String value, final String displayLabel, String DefaultTeamId, String viewType, String relate_module, String Domain_name, boolean isEnableable, final boolean isFirstTeam, final int TeamCounter, String recordId, String mapping, final String relate, final String fieldAccess) {
        // The container's tags are overwritten by every row built, so they describe the last row;
        // Get_Save_Data only needs its name to contain "team_set_id".
        linearTeamLayout.setTag(R.id.name, keyName);
        linearTeamLayout.setTag(R.id.fieldAccess, fieldAccess);
        linearTeamLayout.setTag(R.id.view_type, viewType);
        linearTeamLayout.setTag(R.id.mapping, mapping);
        // Utils.GetDefaultTeamList splits the value into team ids: the first becomes this row's id
        // and the others become extra rows below; when it returns none, the value itself is the
        // id.
        ArrayList<String> defaultTeamList = Utils.GetDefaultTeamList(getActivity(), value);
        String defaultTeamId = defaultTeamList != null && !defaultTeamList.isEmpty() ? defaultTeamList.get(0) : value;
        EditText team_edt_txt = new EditText(getActivity());
        team_edt_txt.setId(View.generateViewId());
        team_edt_txt.setTag(R.id.view_type, viewType);
        team_edt_txt.setTag(R.id.name, keyName);
        team_edt_txt.setTag(R.id.fieldAccess, fieldAccess);
        team_edt_txt.setTag(R.id.table_name, table_name);
        team_edt_txt.setTag(R.id.mapping, mapping);
        team_edt_txt.setTag(R.id.record_id, defaultTeamId);
        team_edt_txt.setTag(R.id.relate_module, relate_module);
        team_edt_txt.setTag(R.id.dom_name, Domain_name);
        team_edt_txt.setTag(R.id.relate, relate);
        team_edt_txt.setTag(R.id.display_label, displayLabel);
        team_edt_txt.setClickable(true);
        team_edt_txt.setEnabled(isEnableable);
        // No input type: the field only opens the team selection on click.
        team_edt_txt.setInputType(EditorInfo.TYPE_NULL);
        ImageView img_delete_team = new ImageView(getActivity());
        img_delete_team.setPadding(5, 5, 5, 5);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int) ViewGroup.LayoutParams.WRAP_CONTENT, (int) ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.rightMargin = 5;
        img_delete_team.setLayoutParams(params1);
        img_delete_team.setId(View.generateViewId());
        img_delete_team.setTag(R.id.name, keyName);
        SetColorOnEdittextPlat(team_edt_txt);
        // Focus is requested only when RequestFlagForTeamField is set; otherwise the field is
        // non-focusable so a tap goes straight to its click listener.
        if (RequestFlagForTeamField) {
            team_edt_txt.requestFocus();
        } else {
            team_edt_txt.setFocusable(false);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1f;
        TextInputLayout relate_layout = new TextInputLayout(getActivity());
        relate_layout.setTag(R.id.name, keyName);
        relate_layout.setLayoutParams(layoutParams);
        relate_layout.setTag(R.id.fieldAccess, fieldAccess);
        relate_layout.setTag(R.id.view_type, viewType);
        relate_layout.setTag(R.id.mapping, mapping);
        relate_layout.setTag(R.id.relate, relate);
        relate_layout.setId(View.generateViewId());
        relate_layout.addView(team_edt_txt);
        db.getQueryResult(Module_key + "convert_lead", "required", keyName);
        relate_layout.setEnabled(isEnableable);
        LinearLayout.LayoutParams radioParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        radioParams.topMargin = 15;
        // Each row has its own RadioGroup with one button, so rows do not exclude each other; the
        // click handler below clears the other rows itself.
        RadioGroup radioGroup = new RadioGroup(getActivity());
        radioGroup.setLayoutParams(radioParams);
        radioGroup.setTag(R.id.view_type, viewType);
        radioGroup.setId(View.generateViewId());
        radioGroup.setTag(R.id.name, displayLabel);
        RadioButton radioButton_primary = new RadioButton(getActivity());
        radioButton_primary.setScaleX(0.8f);
        radioButton_primary.setScaleY(0.8f);
        radioButton_primary.setId(View.generateViewId());
        radioButton_primary.setTag(R.id.name, displayLabel);
        radioButton_primary.setTag(R.id.module_name, module_label);
        radioButton_primary.setChecked(false);
        radioGroup.addView(radioButton_primary, 0, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        // Marks the tapped row primary and every other row not, both on its radio button and on
        // the team edit text's primary tag, which Get_Save_Data uses to put the primary team
        // first. The module_name tag check limits this to buttons built with this fragment's
        // label.
        radioButton_primary.setOnClickListener(view -> {
            if (view.getTag(R.id.module_name).equals(module_label)) {
                int childCount = linearTeamLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    LinearLayout ll_each_team = (LinearLayout) linearTeamLayout.getChildAt(i);
                    RadioGroup rg_radio_team_type = (RadioGroup) ll_each_team.getChildAt(0);
                    RadioButton radioButton_2 = (RadioButton) rg_radio_team_type.getChildAt(0);
                    TextInputLayout textInputLayout = (TextInputLayout) ll_each_team.getChildAt(1);
                    rg_radio_team_type.clearCheck();
                    if (radioButton_2.getId() == view.getId()) {
                        radioButton_2.setChecked(true);
                        radioButton_2.setTag(R.id.primary, true);
                        textInputLayout.getEditText().setTag(R.id.primary, true);
                    } else {
                        radioButton_2.setChecked(false);
                        radioButton_2.setTag(R.id.primary, false);
                        textInputLayout.getEditText().setTag(R.id.primary, false);
                    }
                }
            }
        });
        // The first row shows a plus icon that opens the team selection; other rows show a close
        // icon that removes them.
        if (isFirstTeam) {
            img_delete_team.setImageBitmap(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_plus).colorRes(Utils.getAttr(getActivity(), "colorPrimary")).sizeDp(18).toBitmap());
            radioButton_primary.setChecked(true);
            radioButton_primary.setTag(R.id.name, "primary");
            team_edt_txt.setTag(R.id.primary, true);
        } else {
            img_delete_team.setImageBitmap(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_close).colorRes(Utils.getAttr(getActivity(), "colorPrimary")).sizeDp(15).toBitmap());
            radioButton_primary.setChecked(false);
            radioButton_primary.setTag(R.id.name, "");
            team_edt_txt.setTag(R.id.primary, false);
        }
        LinearLayout linear_layout_main = new LinearLayout(getActivity());
        linear_layout_main.setOrientation(LinearLayout.HORIZONTAL);
        linear_layout_main.setTag(R.id.view_type, viewType);
        linear_layout_main.setTag(R.id.name, keyName);
        linear_layout_main.setTag(R.id.display_label, displayLabel);
        linear_layout_main.setTag(R.id.fieldAccess, fieldAccess);
        linear_layout_main.setId(View.generateViewId());
        linear_layout_main.setGravity(Gravity.CENTER_VERTICAL);
        linear_layout_main.addView(radioGroup);
        linear_layout_main.addView(relate_layout);
        linear_layout_main.addView(img_delete_team);
        linearTeamLayout.addView(linear_layout_main);
        // Row and radio ids become the row count after adding (1 for the first row, 2 for the
        // second), and the primary handler compares these ids to find the tapped row.
        linear_layout_main.setId(linearTeamLayout.getChildCount());
        radioButton_primary.setId(linearTeamLayout.getChildCount());
        // The container joins the body and allViews together with its first row; later calls find
        // it already has a parent.
        if (isFirstTeam && linearTeamLayout.getParent() == null) {
            linear_create.addView(linearTeamLayout);
            allViews.add(linearTeamLayout);
        }
        genratedVisibleTo.add(relate_layout);
        // Shows the team name and records the id so the selection dialog pre-checks it.
        if (defaultTeamId != null && !defaultTeamId.equals("")) {
            relate_layout.getEditText().setText(getTeamName(defaultTeamId));
            mTeamCollection.add(defaultTeamId);
        }
        // Extra ids from a multi-team value become further rows named with the next teamCount;
        // quotes are stripped because the ids come from JSON text, and ids without a known team
        // name are skipped.
        if (defaultTeamList != null && defaultTeamList.size() > 1) {
            for (int i = 1; i < defaultTeamList.size(); i++) {
                String temp = defaultTeamList.get(i).replace("\"", "");
                String teamName = getTeamName(temp);
                if (temp != null && !temp.isEmpty() && teamName != null && !teamName.isEmpty()) {
                    teamCount++;
                    createTeamField("team_set_id" + teamCount, table_name, temp, displayLabel, myPreference.getData("USER_DEFAULT_TEAM"), viewType, relate_module, "", isEnableable, false, teamCount, recordId, mapping, relate, fieldAccess);
                }
            }
        }
        EditText finalTeam_edt_txt = team_edt_txt;
        LinearLayout finalLinear_layout_main = linear_layout_main;
        // Tapping any team field opens the team selection, whose submit rebuilds every row.
        team_edt_txt.setOnClickListener(view ->
                createMultiselectPopup(finalLinear_layout_main, finalTeam_edt_txt.getTag(R.id.name).toString(), displayLabel, viewType, finalTeam_edt_txt.getTag(R.id.relate_module).toString(), Domain_name, isEnableable, relate, fieldAccess, mapping)
        );
        // The first row also expands the USER_TEAMS preference into further rows through
        // createTeams.
        if (isFirstTeam) {
            createTeams(team_edt_txt, fieldAccess, myPreference.getData("USER_TEAMS"), displayLabel, relate);
        }
        // On the first row the icon opens the team selection; on other rows it removes that row.
        // Removing the primary row gives primary back to the row whose radio button is named
        // "primary", the first row built.
        img_delete_team.setOnClickListener(view -> {
            if (isFirstTeam) {
                createMultiselectPopup(finalLinear_layout_main, table_name, displayLabel, viewType, relate_module, Domain_name, isEnableable, relate, fieldAccess, mapping);
            } else {
                RequestFlagForTeamField = false;
                if (linearTeamLayout != null) {
                    for (int i = 0; i < linearTeamLayout.getChildCount(); i++) {
                        LinearLayout linear_layout = (LinearLayout) linearTeamLayout.getChildAt(i);
                        if (linear_layout.getTag(R.id.name).toString().equals(img_delete_team.getTag(R.id.name).toString())) {
                            TextInputLayout linearChildViews = (TextInputLayout) ((LinearLayout) linearTeamLayout.getChildAt(i)).getChildAt(1);
                            // The primary flag is read from the row's team edit text, the same tag
                            // Get_Save_Data uses.
                            if (linearChildViews.getEditText().getTag(R.id.primary) != null && (boolean) linearChildViews.getEditText().getTag(R.id.primary)) {
                                for (int j = 0; j < linearTeamLayout.getChildCount(); j++) {
                                    LinearLayout lr = (LinearLayout) linearTeamLayout.getChildAt(j);
                                    RadioGroup rg = (RadioGroup) lr.getChildAt(0);
                                    TextInputLayout til = (TextInputLayout) lr.getChildAt(1);
                                    RadioButton radioButton_primary2 = (RadioButton) rg.getChildAt(0);

                                    if (radioButton_primary2.getTag(R.id.name).equals("primary")) {
                                        rg.clearCheck();
                                        til.getEditText().setTag(R.id.primary, true);
                                        radioButton_primary2.setChecked(true);
                                    }
                                }
                            }
                            linearTeamLayout.removeView(linear_layout);
                            break;
                        }
                    }
                }
                genratedVisibleTo.remove(relate_layout);
                // Takes the row's id out of the selected teams so the dialog no longer pre-checks
                // it.
                mTeamCollection.remove(relate_layout.getEditText().getTag(R.id.record_id));

            }
        });
    }

    // Opens a multi-select dialog over the teams in the local table, with at least one choice
    // required and the current team ids pre-selected. On submit the container is cleared and
    // rebuilt: the first chosen team becomes the primary row with the plus icon, the rest plain
    // rows, each named with a fresh teamCount.
    private void createMultiselectPopup(LinearLayout finalLinear_layout_main, final String view_name, final String title, final String view_type, final String relateModule, String DomainName, boolean isEnableable, final String relate, final String fieldAccess, String MAPPPPP) {

        ArrayList<String> userIdList = new ArrayList<>();
        ArrayList<Integer> selectedIDs = new ArrayList<>();
        ArrayList<MultiSelectModel> mInitialParentlist = new ArrayList<>();

        // The dialog's item ids are positions in this list, and userIdList holds the matching team
        // id at the same position.
        List<Map<String, String>> listTasks = DBDynamicForm.getInstance(getActivity()).getTeams();
        for (int i = 0; i < listTasks.size(); i++) {
            mInitialParentlist.add(new MultiSelectModel(i, listTasks.get(i).get("name")));
            userIdList.add(listTasks.get(i).get("id"));
        }
        for (int i = 0; i < userIdList.size(); i++) {
            // indexOf returns i here unless the same id appears earlier in the list.
            if (mTeamCollection.contains(userIdList.get(i))) {
                selectedIDs.add(userIdList.indexOf(userIdList.get(i)));
            }
        }

        // The maximum equals the number of teams, so any number of them can be picked.
        MultiSelectDialog multiSelectDialog =
                new MultiSelectDialog()
                        .title("Select " + title) //setting title for dialog
                        .titleSize(25)
                        .positiveText("Done")
                        .negativeText("Cancel")
                        .setMinSelectionLimit(1)
                        .setMaxSelectionLimit(mInitialParentlist.size())
                        .preSelectIDsList(selectedIDs) //List of ids that you need to be selected
                        .multiSelectList(mInitialParentlist) // the multi select model list with ids and name
                        .onSubmit(new MultiSelectDialog.SubmitCallbackListener() {
                            @Override
                            public void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString) {
                                // A non-empty selection first clears the container and removes
                                // each previously built team layout from allViews.
                                if (selectedIds.size() > 0) {
                                    for (int i = 0; i < genratedVisibleTo.size(); i++) {
                                        RequestFlagForTeamField = false;
                                        linearTeamLayout.removeView(finalLinear_layout_main);
                                        linearTeamLayout.removeAllViewsInLayout();
                                        allViews.remove(genratedVisibleTo.get(i));
                                    }
                                }
                                if (selectedIds.size() > 0) {
                                    boolean isFirstTeam = true;
                                    // The id collection is emptied and then refilled by
                                    // createTeamField as each new row is built.
                                    mTeamCollection.clear();
                                    for (int i = 0; i < selectedIds.size(); i++) {
                                        String id = userIdList.get(selectedIds.get(i));

                                        teamCount++;
                                        if (isFirstTeam) {
                                            createTeamField("team_set_id" + teamCount, view_name, id, title, id, view_type, relateModule, DomainName, isEnableable, true, teamCount, "", MAPPPPP, relate, fieldAccess);
                                            isFirstTeam = false;
                                        } else {
                                            createTeamField("team_set_id" + teamCount, view_name, id, title, id, view_type, relateModule, DomainName, isEnableable, false, teamCount, "", MAPPPPP, relate, fieldAccess);
                                        }

                                    }
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
        // Shown through the activity's fragment manager; without an attached activity nothing
        // opens.
        if (getActivity() != null) {
            multiSelectDialog.show(getActivity().getSupportFragmentManager(), "multiSelectDialog");
        }

    }


    // Adds one non-primary row per id in a JSON array text, copying the source field's tags and
    // enabled state; null, empty or "[]" input adds nothing, malformed JSON is logged, and quotes
    // inside ids are stripped.
    private void createTeams(EditText team_edt_txt, String fieldAccess, String defaultTeam_value, String module_label, String relate) {
        if (defaultTeam_value != null && !defaultTeam_value.equals("") && !defaultTeam_value.equals("[]")) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(defaultTeam_value);
                String viewType = team_edt_txt.getTag(R.id.view_type).toString();
                String viewName = team_edt_txt.getTag(R.id.table_name).toString();
                String ModuleName = team_edt_txt.getTag(R.id.relate_module).toString();
                String DomainName = team_edt_txt.getTag(R.id.dom_name).toString();
                String respMapping = team_edt_txt.getTag(R.id.mapping).toString();
                // The source field is made non-focusable so a tap opens the selection instead of
                // taking focus.
                team_edt_txt.setFocusable(false);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String team = jsonArray.getString(i).replace("\"", "");
                    if (!team.isEmpty()) {
                        teamCount++;
                        createTeamField("team_set_id" + teamCount, viewName, team, module_label, team, viewType, ModuleName, DomainName, team_edt_txt.isEnabled(), false, teamCount, "", respMapping, relate, fieldAccess);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Builds the "Copy <label>" checkbox for comment and multi-value fields, checked by default;
    // its view_type tag makes Get_Save_Data save it under a "<module>_copy_" key.
    private void createMultipleEdittextField(String id_name, String display_label, String view_type, boolean isEnableable, String ModuleName, String
            respMapping, String fieldAccess) {
        CheckBox multiCheckBox = new CheckBox(getActivity());
        multiCheckBox.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        multiCheckBox.setId(View.generateViewId());
        multiCheckBox.setText(FromHtml.getText("Copy " + display_label));
        multiCheckBox.setTag(R.id.name, id_name);
        multiCheckBox.setTag(R.id.fieldAccess, fieldAccess);
        multiCheckBox.setTag(R.id.mapping, respMapping);
        multiCheckBox.setTag(R.id.view_type, view_type);
        multiCheckBox.setEnabled(isEnableable);
        multiCheckBox.setChecked(true);
        allViews.add(multiCheckBox);
        linear_create.addView(multiCheckBox, params);
    }

    // Null or empty ids give an empty name without a database lookup.
    private String getTeamName(String teamId) {
        if (teamId != null && !teamId.equals("")) {
            return db.getTeamName(teamId);
        }
        return "";
    }

    // Builds a multi-select as a vertical layout holding an "add" chip at index 0; the chosen keys
    // live in the layout's record_id tag as comma-separated text, and DisplayMultiSelectField
    // draws them after the chip. Tapping the chip opens the selection popup with the current keys
    // pre-selected; a non-empty choice replaces the tag and redraws, while an empty one keeps the
    // previous choice.
    public void createMultiSelect(String fieldName, List<String> MULTIValueList, String label, String record, boolean isEnableable, String selectedValues, String mapping, String function, String fieldAccess, HashMap<String, String> map) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        linearLayout.setTag(R.id.name, fieldName);
        linearLayout.setTag(R.id.fieldAccess, fieldAccess);
        linearLayout.setTag(R.id.view_type, "multi-select");
        linearLayout.setTag(R.id.mapping, mapping);
        linearLayout.setTag(R.id.name, fieldName);
        linearLayout.setTag(R.id.dom_name, record);
        linearLayout.setTag(R.id.display_label, label);
        linearLayout.setTag(R.id.function, function);
        linearLayout.setTag(R.id.record_id, selectedValues);
        linearLayout.setEnabled(isEnableable);
        linearLayout.setPadding(1, 0, 0, 0);

        Chip mChip = new Chip(getActivity());
        // 4 dp converted to pixels for the current screen density.
        int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        mChip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
        mChip.setText(FromHtml.getText(getString(R.string.add_tag, label)));
        mChip.setTextSize(14);
        mChip.setEnabled(isEnableable);
        mChip.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        mChip.setTextColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        mChip.setCloseIconTint(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        mChip.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        mChip.setChipStrokeWidth(2);

        mChip.setChipBackgroundColorResource(android.R.color.transparent);
        linearLayout.addView(mChip);
        mChip.setOnClickListener(v -> {
            ArrayList<String> repositoryIdList_User = new ArrayList<>();
            ArrayList<String> linked_chip_arraylist;
            if (linearLayout.getTag(R.id.record_id) != null && !linearLayout.getTag(R.id.record_id).toString().isEmpty()) {
                List<String> repoIds = Utils.ConvertStringToList(linearLayout.getTag(R.id.record_id).toString(), ",");
                linked_chip_arraylist = (ArrayList<String>) repoIds;
            } else {
                linked_chip_arraylist = repositoryIdList_User;
            }
            // The popup lists the options from the field's option map and receives the stored keys
            // as the current selection.
            ItemsSelectedListPOP.Items_Selected_List_POP(getActivity(), "multi-choice", linearLayout.getTag(R.id.display_label).toString(), Utils.GetListFromMap(map), linked_chip_arraylist, list -> {
                linearLayout.requestFocus();
                if (list.size() > 0) {
                    String listString = TextUtils.join(",", list);
                    linearLayout.setTag(R.id.record_id, listString);
                    DisplayMultiSelectField(linearLayout, listString, false);
                }
            });
        });
        allViews.add(linearLayout);
        linear_create.addView(linearLayout, params);
    }


    // Shows comma-separated multi-select values as chips with a read more / read less toggle
    private void DisplayMultiSelectField(LinearLayout linearLayout, String value, boolean isExpanded) {
        // Split the comma-separated values into a list
        List<String> valueList = Utils.ConvertStringToList(value, ",");
        Chip chip;
        // Create a ChipGroup
        ChipGroup chipGroup = new ChipGroup(getActivity());
        chipGroup.setClipToOutline(true);
        // Collapsed shows at most two chips and expanded shows every value; five values collapsed
        // give 2 chips plus a "read more" chip for 3.
        int maxChips = isExpanded ? valueList.size() : 2;
        if (!isExpanded) {
            maxChips = Math.min(maxChips, valueList.size());
        } else {
            maxChips = valueList.size();
        }

        // Remove existing views from position 1 onwards
        int childCount = linearLayout.getChildCount();

        // Children after the add chip (index 0) are removed before redrawing, which also drops the
        // chip group of the previous draw.
        if (maxChips > 0) {
            for (int i = childCount - 1; i > 0; i--) {
                linearLayout.removeViewAt(i);
            }
        }

        for (int i = 0; i < maxChips; i++) {
            String multiselect = valueList.get(i);

            chip = new Chip(getActivity());

            int paddingDp = 4;
            float density = getResources().getDisplayMetrics().density;
            int paddingPixel = (int) (paddingDp * density);

            chip.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
            // Each stored key is shown as its label, looked up through the layout's dom_name and
            // function tags.
            String value_text = Utils.GetMultiSelectValueBasedOnKey(getActivity(), linearLayout.getTag(R.id.dom_name).toString(), multiselect, linearLayout.getTag(R.id.function).toString()).toString();
            chip.setText(FromHtml.getText(value_text));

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

        Chip readMoreLessChip = new Chip(getActivity());
        // Collapsed, the toggle shows the count of hidden values; expanded with more than two
        // values it reads "read less"; in the remaining cases it is hidden.
        if (!isExpanded) {
            int additionalItems = valueList.size() - maxChips;
            if (additionalItems > 0) {
                readMoreLessChip.setText(FromHtml.getText(getString(R.string.tag_readMore_text, additionalItems)));
                readMoreLessChip.setVisibility(View.VISIBLE);
            } else {
                readMoreLessChip.setVisibility(View.GONE);
            }
        } else {
            if (valueList.size() > 2) {
                readMoreLessChip.setVisibility(View.VISIBLE);
                readMoreLessChip.setText(R.string.read_less);
            } else {
                readMoreLessChip.setVisibility(View.GONE);
            }
        }

        readMoreLessChip.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        readMoreLessChip.setChipStartPadding(2f);
        readMoreLessChip.setTextSize(14);
        readMoreLessChip.setChipBackgroundColorResource(android.R.color.transparent);
        chipGroup.addView(readMoreLessChip);

        // The next state comes from the toggle's own text: ending with the readMore string
        // expands, anything else collapses. The redraw removes this chip group along with the
        // other children after index 0.
        readMoreLessChip.setOnClickListener(view -> {
            String chipText = readMoreLessChip.getText().toString();
            chipGroup.removeAllViews();

            boolean readMoreText = chipText.endsWith(getString(R.string.readMore));
            DisplayMultiSelectField(linearLayout, value, readMoreText);
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);

        linearLayout.addView(chipGroup, layoutParams);
    }

    // Builds a relate field in one of two forms. For the User module it is an auto-complete over
    // the locally synced users, with prompts to sync when none are present; for other modules it
    // is a read-only field that opens RecordsListActivity (relate) or DynamicModuleSelectActivity
    // (flex-relate) with request code 1. Both forms tag the edit text and the layout alike, and a
    // non-empty hars presets the text.
    @SuppressLint("SetTextI18n")
    public void createRelateTextInputLayout(String name, String ParentModuleName, String record_id, String display_label, String hars, String view_type, String relater_name, String dom_name, boolean eventGet, String function_name, String mapping, String relate, String f_access) {

        // getUserCount decides both the snackbar warning and whether the user list is loaded from
        // the database below.
        if (relater_name.equals("User")) {
            int getUserCount = db.numberOfRows("active_user_list");
            if (getUserCount == 0) {
                // The sync snackbar is not shown for an activity that is already destroyed.
                if (!getActivity().isDestroyed()) {
                    Utils.CallSnakbarForOptimization(getActivity(), linear_create, getString(R.string.sync_user_warning_msg), getString(R.string.sync_users), ContextCompat.getColor(getActivity(), R.color.red_app), ContextCompat.getColor(getActivity(), R.color.white), ContextCompat.getColor(getActivity(), R.color.white), false);
                }
            }

            InstantAutoComplete autoText = new InstantAutoComplete(getActivity());
            final int tagId = View.generateViewId();
            autoText.setId(tagId);
            autoText.setTag(R.id.view_type, view_type);
            autoText.setTag(R.id.name, name);
            autoText.setTag(R.id.fieldAccess, f_access);
            autoText.setTag(R.id.table_name, ParentModuleName);
            autoText.setTag(R.id.record_id, record_id);
            autoText.setTag(R.id.display_label, display_label);
            autoText.setTag(R.id.mapping, mapping);

            autoText.setTag(R.id.relate_module, relater_name);
            autoText.setTag(R.id.relate, relate);
            autoText.setTag(R.id.dom_name, dom_name);
            autoText.setFocusable(true);
            autoText.setClickable(true);
            autoText.setEnabled(eventGet);
            autoText.setSingleLine(true);
            autoText.setTextSize(16);
            autoText.setHintTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            ViewCompat.setBackgroundTintList(autoText, android.content.res.ColorStateList.valueOf(getResources().getColor(R.color.faint)));

            TextInputLayout textInputLayout = new TextInputLayout(getActivity());
            textInputLayout.setTag(R.id.name, name);
            textInputLayout.setTag(R.id.fieldAccess, f_access);
            textInputLayout.setTag(R.id.mapping, mapping);
            textInputLayout.setTag(R.id.display_label, display_label);
            textInputLayout.setTag(R.id.relate, relate);
            textInputLayout.setTag(R.id.relate_module, relater_name);
            textInputLayout.setTag(R.id.table_name, ParentModuleName);
            textInputLayout.setTag(R.id.record_id, record_id);
            textInputLayout.setTag(R.id.view_type, view_type);
            textInputLayout.setTag(R.id.relate, relate);
            textInputLayout.setId(View.generateViewId());

            // A required flag of "1" adds " *" to the hint.
            String is_required = db.getQueryResult(Module_key + "convert_lead", "required", name);

            if (is_required.equals("1")) {
                textInputLayout.setHint(display_label + " *");
            } else {
                textInputLayout.setHint(display_label);
            }
            textInputLayout.setEnabled(eventGet);
            allViews.add(textInputLayout);
            linear_create.addView(textInputLayout, params);
            textInputLayout.addView(autoText);

            // Preset text also stores record_id on both the edit text and the layout.
            if (textInputLayout.getEditText() != null && hars != null && !hars.equals("")) {
                textInputLayout.getEditText().setText(FromHtml.getText(hars));
                textInputLayout.getEditText().setTag(R.id.record_id, record_id);
                textInputLayout.setTag(R.id.record_id, record_id);
            }

            ArrayList<Users> userModels = new ArrayList<>();

            ArrayList<HashMap<String, String>> user_list = new ArrayList<>();

            // Users are cached in the shared LRU under "cache_users"; with no synced users nothing
            // is cached, so the next build checks the database again.
            if (Cache.getInstance().getLru().get("cache_users") != null) {
                user_list = (ArrayList<HashMap<String, String>>) Cache.getInstance().getLru().get("cache_users");
            } else {
                if (getUserCount > 0) {
                    user_list.addAll(db.getUserList(false));
                    Cache.getInstance().getLru().put("cache_users", user_list);
                }
            }

            for (int i = 0; i < user_list.size(); i++) {
                userModels.add(new Users(user_list.get(i).get("first_name"), user_list.get(i).get("last_name"), user_list.get(i).get("id"), user_list.get(i).get("designation")));
            }

            DynamicUserSelectionAdapter adapter = new DynamicUserSelectionAdapter(getActivity(), userModels);
            autoText.setAdapter(adapter);

            try {
                ArrayList<HashMap<String, String>> finalUserList = user_list;
                // Losing focus hides the keyboard; any focus change while the user list is empty
                // shows a notice and starts a background user sync.
                autoText.setOnFocusChangeListener((view, hasFocus) -> {
                    if (!hasFocus) {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                    if (finalUserList == null || finalUserList.size() <= 0) {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                        Utils.SyncDataInBackgroundServices(getActivity(), "BACKGROUND_USER_SYNC", "show");
                    }

                });
                // Picking a user stores its id on both the field and the layout, the copy
                // Get_Save_Data reads.
                autoText.setOnItemClickListener((parent, view, position, id) -> {
                    Users autocompleteTitle = adapter.getItem(position);
                    String record_id_user = Objects.requireNonNull(autocompleteTitle).getId();
                    autoText.setTag(R.id.record_id, record_id_user);
                    textInputLayout.setTag(R.id.record_id, record_id_user);
                });
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                Utils.SyncDataInBackgroundServices(getActivity(), "BACKGROUND_USER_SYNC", "show");
            }

            // With no users a red, tappable warning is added under the field; tapping it starts
            // the same background sync.
            if (userModels.size() <= 0) {
                String warning_value = getActivity().getResources().getString(R.string.user_data_not_sync);
                TextView dropdown = new TextView(getActivity());
                dropdown.setTextColor(Color.RED);
                dropdown.setTextSize(12);
                Drawable drawable = Utils.setDrawableColor(getActivity(),
                        R.drawable.ic_info_outline_black_24dp, Color.RED);
                dropdown.setCompoundDrawables(drawable, null, null, null);
                dropdown.setCompoundDrawablePadding(10);
                dropdown.setOnClickListener(v -> {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                    Utils.SyncDataInBackgroundServices(getActivity(), "BACKGROUND_USER_SYNC", "show");
                });
                dropdown.setText(warning_value);
                textInputLayout.addView(dropdown);

            }
        } else {
            EditText addText = new EditText(getActivity());
            final int tagId = View.generateViewId();
            addText.setId(tagId);
            addText.setTag(R.id.view_type, view_type);
            addText.setTag(R.id.mapping, mapping);
            addText.setTag(R.id.name, name);
            addText.setTag(R.id.fieldAccess, f_access);
            addText.setTag(R.id.table_name, ParentModuleName);
            addText.setTag(R.id.relate, relate);
            addText.setTag(R.id.record_id, record_id);
            addText.setTag(R.id.display_label, display_label);
            addText.setTag(R.id.relate_module, relater_name);
            addText.setTag(R.id.dom_name, dom_name);
            // Not focusable: the field changes only through the picker it opens on click.
            addText.setFocusable(false);
            addText.setClickable(true);
            addText.setEnabled(eventGet);
            addText.setTextSize(16);
            addText.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(getActivity())
                            .icon(FontAwesome.Icon.faw_angle_right)
                            .colorRes(R.color.cardview_separator)
                            .sizeDp(10),
                    null);
            addText.setCompoundDrawablePadding(4);

            TextInputLayout textInputLayout = new TextInputLayout(getActivity());
            textInputLayout.setTag(R.id.name, name);
            textInputLayout.setTag(R.id.fieldAccess, f_access);
            textInputLayout.setTag(R.id.view_type, view_type);
            textInputLayout.setTag(R.id.relate, relate);
            textInputLayout.setTag(R.id.mapping, mapping);
            textInputLayout.setTag(R.id.display_label, display_label);
            textInputLayout.setTag(R.id.relate_module, relater_name);
            textInputLayout.setTag(R.id.table_name, ParentModuleName);
            textInputLayout.setTag(R.id.record_id, record_id);
            textInputLayout.setTag(R.id.relate, relate);
            textInputLayout.setTag(R.id.display_label, display_label);

            textInputLayout.setId(View.generateViewId());
            String is_required = db.getQueryResult(Module_key + "convert_lead", "required", name);

            if (is_required.equals("1")) {
                textInputLayout.setHint(display_label + " *");
            } else {
                textInputLayout.setHint(display_label);
            }
            textInputLayout.setEnabled(eventGet);
            allViews.add(textInputLayout);
            linear_create.addView(textInputLayout, params);
            textInputLayout.addView(addText);
            // Preset text also disables the layout, locking a field that arrives already filled.
            if (textInputLayout.getEditText() != null && hars != null && !hars.equals("")) {
                textInputLayout.getEditText().setText(FromHtml.getText(hars));
                textInputLayout.setEnabled(false);
            }
            // Tags are read at click time, so the picker receives the id and text left by the last
            // result.
            addText.setOnClickListener(view -> {
                String ClickedViewType = addText.getTag(R.id.view_type).toString();
                String field_name = addText.getTag(R.id.name).toString();
                String FrecordVal = addText.getTag(R.id.record_id).toString();
                String relate_module = addText.getTag(R.id.relate_module).toString();
                String clicked_dom_name = addText.getTag(R.id.dom_name).toString();
                String getTextField = addText.getText().toString();
                if (ClickedViewType.equals("relate")) {
                    Intent intent = new Intent(getActivity(), RecordsListActivity.class);
                    intent.putExtra("relate_module", relate_module);
                    intent.putExtra("name", field_name);
                    intent.putExtra("field_text", getTextField);
                    intent.putExtra("record_id", FrecordVal);
                    intent.putExtra("LIST_TYPE", "RELATE_LIST");
                    startActivityForResult(intent, 1);

                } else if (ClickedViewType.equals("flex-relate")) {
                    Intent intent = new Intent(getActivity(), DynamicModuleSelectActivity.class);
                    intent.putExtra("relate_module", relate_module);
                    intent.putExtra("name", field_name);
                    intent.putExtra("record_id", FrecordVal);
                    intent.putExtra("field_text", getTextField);
                    intent.putExtra("LIST_TYPE", "RELATE_LIST");
                    intent.putExtra("dom_name", clicked_dom_name);
                    startActivityForResult(intent, 1);

                }

            });

        }

    }

    // Builds a file field: a bordered vertical layout with a title row (caption and upload icon)
    // at child 0 and the attachment list at child 1, which Get_Save_Data reads back through the
    // list's adapter. It also makes lvAttach point at this list.
    @SuppressLint("ClickableViewAccessibility")
    private void createButtonWithListView(final String flname, final String buttonName, final String view_type, final String is_intent_get, final String f_access) {

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setTag(R.id.name, flname);
        layout.setTag(R.id.fieldAccess, f_access);
        layout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.card_background_square));
        layout.setTag(R.id.view_type, view_type);
        layout.setTag(R.id.mapping, is_intent_get);

        TextView title_tv = new TextView(getActivity());
        title_tv.setText(buttonName);
        title_tv.setTextSize(16);

        int color = myPreference.getDataInt("THEME_COLOR_PRIMARY");

        TextView addBtn = new TextView(getActivity());
        Drawable newdrawable = new IconicsDrawable(getActivity())
                .icon(FontAwesome.Icon.faw_upload)
                .sizeDp(20).colorRes(color);
        addBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, newdrawable, null);
        addBtn.setCompoundDrawablePadding(8);
        addBtn.setPadding(12, 12, 12, 12);
        addBtn.setTag(R.id.view_type, view_type);
        addBtn.setTag(R.id.name, flname);
        addBtn.setTag(R.id.fieldAccess, f_access);
        addBtn.setTextSize(16);

        title_tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        title_tv.setPadding(12, 12, 10, 10);

        LinearLayout.LayoutParams btnlayoutparam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addBtn.setLayoutParams(btnlayoutparam);
        btnlayoutparam.setMargins(0, 0, 6, 0);
        addBtn.setPadding(14, 14, 18, 14);

        LinearLayout linearlaout = new LinearLayout(getActivity());
        linearlaout.setOrientation(LinearLayout.HORIZONTAL);
        linearlaout.setGravity(Gravity.CENTER_VERTICAL);
        linearlaout.addView(title_tv);
        linearlaout.addView(addBtn);

        layout.addView(linearlaout);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(5, 10, 5, 10);
        // The new list replaces lvAttach, so attachments loaded or picked afterwards appear in the
        // list built last.
        lvAttach = new ListView(getActivity());
        lvAttach.setId(View.generateViewId());
        lvAttach.setDivider(null);
        lvAttach.setDividerHeight(10);
        lvAttach.setPadding(2, 2, 2, 2);
        layout.setLayoutParams(param);
        layout.setPadding(10, 10, 10, 10);

        layout.addView(lvAttach);

        linear_create.addView(layout, param);
        allViews.add(layout);
        // Both file types go through getReadWritePermission, which opens the chooser.
        addBtn.setOnClickListener(view -> {
            if (addBtn.getTag(R.id.view_type).toString().equals("file") || addBtn.getTag(R.id.view_type).toString().equals("custom-file")) {
                getReadWritePermission();
            }
        });

    }

    // Opens the attachment chooser while the files attached so far stay below
    // Constant.FILE_SIZE_LIMITS, and shows an error toast otherwise. The fragment registers itself
    // as the activity's attachTo, through which the chosen files come back to attachChosenFiles.
    public void getReadWritePermission() {

        if (getActivity() != null) {
            if (Utils.getSizeAttachedFile(ArrayMapNoteAttachment) < Constant.FILE_SIZE_LIMITS) {
                ((ConvertLeadActivity) getActivity()).attachTo = this;
                storageActions.openIntentChooser(getActivity(), "");

            } else {
                ToastMsgCustom.ShowErrorMsg(getActivity(), getString(R.string.file_size_25mb_limitation_msg));
            }
        }

    }

    /**
     * Takes the attachment chooser's result, which ConvertLeadActivity forwards: PICK_FILE_REQUEST
     * the picked files, CAMERA_PIC_REQUEST the camera image, DIGITAL_SIGNATURE the signature. As in
     * BasicDetailsFragment, each file joins ArrayMapNoteAttachment Base64-encoded while the 25 MB
     * total allows, and the list is shown.
     */
    public void attachChosenFiles(int requestCode, int resultCode, Intent data) {
        Utils.AttachChosenFiles(getActivity(), storageActions, requestCode, resultCode, data, ArrayMapNoteAttachment);
        // The adapter is rebuilt over the whole list each time, so earlier and newly chosen files
        // show together.
        if (ArrayMapNoteAttachment.size() > 0) {
            AttachmentListAdapter att = new AttachmentListAdapter(getActivity(), ArrayMapNoteAttachment, "", lvAttach);
            lvAttach.setAdapter(att);
            lvAttach.setVisibility(View.VISIBLE);
            EmailComposeActivity.setListViewHeightBasedOnChildren(lvAttach);
        }
    }

    // Method to create views on comments
    private void createCommentView(String name, String display_label, String view_type, String is_contextType, String mapping, String f_access) {

        // Builds a comment field as a vertical layout holding an editable text layout and a
        // read-only view with a comment icon, both tagged alike.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setTag(R.id.name, name);
        layout.setTag(R.id.fieldAccess, f_access);
        layout.setTag(R.id.view_type, view_type);
        layout.setTag(R.id.mapping, mapping);
        layout.setTag(R.id.display_label, display_label);
        layout.setPadding(1, 0, 0, 0);

        EditText comment = new EditText(getActivity());
        comment.setTag(R.id.name, name);
        comment.setTag(R.id.fieldAccess, f_access);
        comment.setTag(R.id.display_label, display_label);
        comment.setTag(R.id.mapping, mapping);
        comment.setTag(R.id.view_type, view_type);
        comment.setTextSize(16);
        TextInputLayout textInputLayout = new TextInputLayout(getActivity());
        textInputLayout.setTag(R.id.name, name);
        textInputLayout.setTag(R.id.fieldAccess, f_access);
        textInputLayout.setTag(R.id.view_type, view_type);
        textInputLayout.setTag(R.id.mapping, mapping);
        textInputLayout.setId(View.generateViewId());
        String is_required = db.getQueryResult(Module_key + "convert_lead", "required", name);

        if (is_required.equals("1")) {
            textInputLayout.setHint(display_label + " *");
        } else {
            textInputLayout.setHint(display_label);
        }
        textInputLayout.addView(comment);
        SetColorOnEdittextPlat(comment);


        TextView commentView = new TextView(getActivity());
        commentView.setTag(R.id.name, name);
        commentView.setTag(R.id.fieldAccess, f_access);
        commentView.setTag(R.id.display_label, display_label);
        commentView.setTag(R.id.mapping, mapping);
        commentView.setTag(R.id.view_type, view_type);
        commentView.setTextColor(Color.BLACK);
        commentView.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_comment_plus_outline)
                        .sizeDp(28)
                        .colorRes(R.color.colorAccent),
                null);
        commentView.setCompoundDrawablePadding(4);

        commentView.setTextSize(16);
        commentView.setBackgroundResource(R.drawable.underline_textview);
        LinearLayout.LayoutParams mParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParams2.setMargins(5, 5, 6, 5);
        commentView.setPadding(2, 2, 0, 5);
        commentView.setLayoutParams(mParams2);

        commentView.setTextSize(16);

        // An empty comment shows the editable multi-line field and hides the read-only view; a
        // comment with text shows the read-only view and edits through
        // Utils.CommentTypeFieldMethod, whose callback writes the result back.
        if (comment.getText().toString().isEmpty()) {
            commentView.setVisibility(View.GONE);
            textInputLayout.setVisibility(View.VISIBLE);
            comment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            comment.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else {
            commentView.setVisibility(View.VISIBLE);
            textInputLayout.setVisibility(View.GONE);

            comment.setOnClickListener(view -> {
                String comment_text = comment.getText().toString();
                Utils.CommentTypeFieldMethod(getActivity(), display_label, "Create", comment_text, name, "Add " +
                                display_label,
                        new ArrayList<>(), "", "", (value, arg2, arg3, arg4) -> {
                            comment.setText(value);
                            comment.setFocusable(true);
                            comment.requestFocus();
                        });
            });
        }

        layout.addView(textInputLayout);
        layout.addView(commentView);
        allViews.add(layout);
        linear_create.addView(layout, params);
    }


     // Adds a vertical radio group with one button per option label; the group carries name,
     // mapping and fieldAccess tags, and its change listener does nothing.
     public void createRadioGroup(String name, ArrayList<String> items, boolean isEditable, String viewType, String mappedField, String fieldAccess) {
        RadioGroup radioGroup = new RadioGroup(getActivity());
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        radioGroup.setId(View.generateViewId());
        radioGroup.setTag(R.id.name, name);
        radioGroup.setTag(R.id.fieldAccess, fieldAccess);
        radioGroup.setTag(R.id.mapping, mappedField);

        // Add radio buttons to the radio group
        for (int i = 0; i < items.size(); i++) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setId(View.generateViewId());
            radioButton.setText(FromHtml.getText(items.get(i)));
            radioGroup.addView(radioButton);
        }

        radioGroup.setEnabled(isEditable);

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
        });
        allViews.add(radioGroup);
        linear_create.addView(radioGroup, params);
    }

    // Adds a checkbox that starts checked only when the value is "1".
    public void createCheckBox(String name, String label, boolean isEditable, String viewType, String apiKey, String mappedField, String fieldAccess) {
        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setId(View.generateViewId());
        checkBox.setText(FromHtml.getText(label));
        checkBox.setTag(R.id.name, name);
        checkBox.setTag(R.id.fieldAccess, fieldAccess);
        checkBox.setTag(R.id.view_type, viewType);
        checkBox.setTag(R.id.mapping, mappedField);
        checkBox.setPadding(0, 6, 0, 6);
        checkBox.setEnabled(isEditable);

        if (!apiKey.isEmpty()) {
            if (apiKey.equals("1")) {
                checkBox.setChecked(true);
            }
        }

        // A field named sel_acc_checkbox is shown but kept out of allViews, so prefill, access
        // rules and saving do not see it.
        if (!name.equals("sel_acc_checkbox")) {
            allViews.add(checkBox);
        }

        linear_create.addView(checkBox, params);
    }

    // Builds a text-relationship field with three children in fixed order: a "Select Existing
    // <module>" checkbox (0), a free-text layout (1) and a pick layout (2). Checked shows the pick
    // layout and hides the free text, unchecked the reverse. onActivityResult, setRecordDetails
    // and Get_Save_Data reach the parts by these indexes, so the order must stay as it is.
    private void createTextRelationshipLayout(String mainName, String label, String viewType, boolean isEditable, String relateModule, String ref_table_name, String recordId, String defaultId, String module_key, String describe_table, String mappedField, String apiKey, String fieldAccess) {

        LinearLayout mainLayout = new LinearLayout(getActivity());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setTag(R.id.name, mainName);
        mainLayout.setTag(R.id.fieldAccess, fieldAccess);
        mainLayout.setTag(R.id.view_type, viewType);
        mainLayout.setTag(R.id.relate_module, relateModule);
        mainLayout.setTag(R.id.mapping, mappedField);

        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setId(View.generateViewId());
        checkBox.setText(FromHtml.getText("Select Existing " + db.getModuleName(relateModule, "module_name", "module_singular")));
        checkBox.setTag(R.id.name, mainName);
        checkBox.setTag(R.id.fieldAccess, fieldAccess);
        checkBox.setTag(R.id.view_type, viewType);
        checkBox.setTag(R.id.mapping, mappedField);
        checkBox.setEnabled(isEditable);

        EditText editText = new EditText(getActivity());
        editText.setId(View.generateViewId());
        editText.setTag(R.id.view_type, viewType);
        editText.setTag(R.id.name, mainName);
        editText.setTag(R.id.fieldAccess, fieldAccess);
        editText.setTag(R.id.record_id, recordId);
        editText.setTag(R.id.relate_module, relateModule);
        editText.setTag(R.id.table_name, ref_table_name);
        editText.setTag(R.id.mapping, mappedField);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setTextSize(16f);
        SetColorOnEdittextPlat(editText);

        EditText editTextICon = new EditText(getActivity());
        editTextICon.setId(View.generateViewId());
        editTextICon.setTag(R.id.name, mainName);
        editTextICon.setTag(R.id.fieldAccess, fieldAccess);
        editTextICon.setTag(R.id.view_type, viewType);
        editTextICon.setTag(R.id.record_id, recordId);
        editTextICon.setTag(R.id.relate_module, relateModule);
        editTextICon.setTag(R.id.table_name, ref_table_name);
        editTextICon.setTag(R.id.mapping, mappedField);
        editTextICon.setInputType(InputType.TYPE_NULL);
        // Not focusable and with no input type: the pick field only opens the record list.
        editTextICon.setFocusable(false);
        editTextICon.setTextSize(16f);
        SetColorOnEdittextPlat(editTextICon);

        editTextICon.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_angle_right).colorRes(R.color.cardview_separator).sizeDp(10), null);


        TextInputLayout til = new TextInputLayout(getActivity());
        til.setId(View.generateViewId());
        til.setTag(R.id.name, mainName);
        til.setTag(R.id.fieldAccess, fieldAccess);
        til.setTag(R.id.view_type, viewType);
        til.setTag(R.id.table_name, ref_table_name);
        til.setTag(R.id.record_id, recordId);
        til.setTag(R.id.relate_module, relateModule);
        til.setTag(R.id.mapping, mappedField);

        // The same required lookup runs for both layouts so they show the same hint.
        String mandatory = db.getQueryResult(Module_key + "convert_lead", "required", mainName);
        if (mandatory.equals("1")) {
            til.setHint(label + " *");
        } else {
            til.setHint(label);
        }
        til.addView(editText);
        til.setEnabled(isEditable);


        TextInputLayout tilIcon = new TextInputLayout(getActivity());
        tilIcon.setId(View.generateViewId());
        tilIcon.setTag(R.id.name, mainName);
        tilIcon.setTag(R.id.fieldAccess, fieldAccess);
        tilIcon.setTag(R.id.table_name, ref_table_name);
        tilIcon.setTag(R.id.record_id, recordId);
        tilIcon.setTag(R.id.relate_module, relateModule);
        tilIcon.setTag(R.id.mapping, mappedField);

        mandatory = db.getQueryResult(Module_key + "convert_lead", "required", mainName);
        if (mandatory.equals("1")) {
            tilIcon.setHint(label + " *");
        } else {
            tilIcon.setHint(label);
        }
        tilIcon.addView(editTextICon);

        tilIcon.setEnabled(isEditable);
        mainLayout.addView(checkBox);
        mainLayout.addView(til);
        mainLayout.addView(tilIcon);


        // Prefill the existing record name and check the "select existing" checkbox
        if (relateModule.equals(module_key) && tilIcon.getEditText() != null) {
            if (defaultId != null && !defaultId.equals("")) {
                tilIcon.getEditText().setText(FromHtml.getText(defaultId));
                checkBox.setChecked(true);
            }
        }

        // Sets the initial visibility once; the listener below repeats the same swap on every
        // change.
        if (checkBox.isChecked()) {
            editText.setVisibility(View.GONE);
            til.setVisibility(View.GONE);
            editTextICon.setVisibility(View.VISIBLE);
            tilIcon.setVisibility(View.VISIBLE);
        } else {
            editTextICon.setVisibility(View.GONE);
            tilIcon.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            til.setVisibility(View.VISIBLE);
        }

        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            //on click of checkbox
            if (isChecked) {
                editText.setVisibility(View.GONE);
                til.setVisibility(View.GONE);
                editTextICon.setVisibility(View.VISIBLE);
                tilIcon.setVisibility(View.VISIBLE);
            } else {
                editTextICon.setVisibility(View.GONE);
                tilIcon.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                til.setVisibility(View.VISIBLE);
            }
        });

        EditText finalEditTextICon = editTextICon;
        // Tags are read at click time, so the record list receives the id and text from the last
        // pick.
        editTextICon.setOnClickListener(v -> {
            String name = finalEditTextICon.getTag(R.id.name).toString();
            String recordID = finalEditTextICon.getTag(R.id.record_id).toString();
            String relateModuleKey = finalEditTextICon.getTag(R.id.relate_module).toString();
            String existingText = finalEditTextICon.getText().toString();

            Intent intentList = new Intent(getActivity(), RecordsListActivity.class);
            intentList.putExtra("relate_module", relateModuleKey);
            intentList.putExtra("name", name);
            intentList.putExtra("record_id", recordID);
            intentList.putExtra("field_text", existingText);
            intentList.putExtra("LIST_TYPE", "RELATE_LIST");
            // The request code TextRelationshipLayout identifies this pick when the record list
            // returns.
            startActivityForResult(intentList, TextRelationshipLayout);
        });

        allViews.add(mainLayout);
        linear_create.addView(mainLayout, params);
    }

    // Builds a horizontal date-plus-time field: date layout (child 0), time layout (child 1) and a
    // clear icon; setRecordDetails and Get_Save_Data read the parts by these indexes. A
    // "date,time" value fills both, and a value with no comma fills the date and uses the current
    // device time.
    public void createDateTimePicker(String name, String viewType, boolean isEditable, String vale, String relateModule, String refModule, String recordId, String mappedField, String fieldAccess) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
        linearLayout.setWeightSum(2);
        linearLayout.setLayoutParams(params);
        linearLayout.setTag(R.id.name, name);
        linearLayout.setTag(R.id.fieldAccess, fieldAccess);
        linearLayout.setTag(R.id.mapping, mappedField);
        linearLayout.setTag(R.id.view_type, viewType);

        EditText editTextDate = new EditText(getActivity());
        editTextDate.setId(View.generateViewId());
        editTextDate.setFocusable(false);
        editTextDate.setClickable(true);
        editTextDate.setTag(R.id.name, name);
        editTextDate.setTag(R.id.fieldAccess, fieldAccess);
        editTextDate.setTag(R.id.mapping, mappedField);
        editTextDate.setEnabled(isEditable);
        editTextDate.setTag(R.id.view_type, viewType);
        editTextDate.setTextSize(16f);
        SetColorOnEdittextPlat(editTextDate);


        TextInputLayout tilDate = new TextInputLayout(getActivity());
        tilDate.setTag(R.id.name, name);
        tilDate.setTag(R.id.fieldAccess, fieldAccess);
        tilDate.setTag(R.id.mapping, mappedField);
        tilDate.setTag(R.id.view_type, viewType);
        tilDate.setId(View.generateViewId());
        tilDate.setHint("Date:");
        AppBarLayout.LayoutParams params1 = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        tilDate.setLayoutParams(params1);

        EditText editTextTime = new EditText(getActivity());
        editTextTime.setId(View.generateViewId());
        editTextTime.setFocusable(false);
        editTextTime.setClickable(true);
        editTextTime.setEnabled(isEditable);
        editTextTime.setTag(R.id.name, name);
        editTextTime.setTag(R.id.fieldAccess, fieldAccess);
        editTextTime.setTag(R.id.mapping, mappedField);
        editTextTime.setTag(R.id.view_type, viewType);
        editTextTime.setTextSize(16f);
        SetColorOnEdittextPlat(editTextTime);


        TextInputLayout tilTime = new TextInputLayout(getActivity());
        tilTime.setTag(R.id.name, name);
        tilTime.setTag(R.id.fieldAccess, fieldAccess);
        tilTime.setTag(R.id.view_type, viewType);
        tilTime.setTag(R.id.mapping, mappedField);
        tilTime.setId(View.generateViewId());
        tilTime.setHint("Time:");
        params1 = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        tilTime.setLayoutParams(params1);

        ImageView cancelbutton = new ImageView(getActivity());
        cancelbutton.setId(View.generateViewId());
        cancelbutton.setTag(R.id.name, "button_cancel");
        cancelbutton.setTag(R.id.fieldAccess, fieldAccess);
        cancelbutton.setImageBitmap(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_close).colorRes(Utils.getAttr(getActivity(), "colorPrimary")).sizeDp(15).toBitmap());

        // The value splits on the comma into a date part and an optional time part.
        if (vale != null && !vale.isEmpty()) {
            List<String> timeStamp = Utils.ConvertStringToList(vale, ",");
            if (timeStamp.size() > 1) {
                time = timeStamp.get(1);
            } else {
                // The current device time in HH:mm:ss becomes the time part when the value carries
                // none.
                SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
                String currentTime = sf.format(Calendar.getInstance().getTime().getTime());
                time = currentTime;
            }

            editTextDate.setText(Utility.Default_date_Format(getActivity(), timeStamp.get(0)));
            editTextTime.setText(Utility.getTime(getActivity(), time, "HH:mm:ss", "CRM_TIME_FORMAT", "Create"));
        }

        EditText finalEditTextTime = editTextTime;
        // The date dialog receives the time field as well, and both dialogs receive the layout,
        // the name and the three range values.
        editTextDate.setOnClickListener(v -> new Utils.SelectDate(getActivity(), editTextDate, finalEditTextTime, linearLayout, name, viewType, relateModule, refModule, recordId).show(getActivity().getSupportFragmentManager(), "DatePicker"));

        editTextTime.setOnClickListener(v -> new Utils.SelectTimeFragment(getActivity(), editTextTime, linearLayout, name, relateModule, refModule, recordId).show(getActivity().getSupportFragmentManager(), "TimePicker"));

        tilDate.addView(editTextDate);
        tilTime.addView(editTextTime);

        linearLayout.addView(tilDate);
        linearLayout.addView(tilTime);
        linearLayout.addView(cancelbutton);

        // The clear icon starts hidden when both fields are empty.
        if (editTextDate.getText().toString().trim().isEmpty() && editTextTime.getText().toString().trim().isEmpty()) {
            cancelbutton.setVisibility(View.GONE);
        }

        editTextDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each watcher sets the icon from its own field: visible while that field has
                // text, hidden when it is empty.
                if (editTextDate.getText().toString().trim().isEmpty()) {
                    cancelbutton.setVisibility(View.GONE);
                } else {
                    cancelbutton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (editTextTime.getText().toString().trim().isEmpty()) {
                    cancelbutton.setVisibility(View.GONE);
                } else {
                    cancelbutton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cancelbutton.setOnClickListener(v -> {
            // Remove the selected date and time from specified ui element on click of cancel icon
            if (editTextDate.getText().toString().equals("") && editTextTime.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(getActivity(), "No Date and Time Selected.");
            } else {
                String title = "Confirmation";
                String message = "Do you want to clear the selected date and time ?";
                String posButton = getString(R.string.yes);
                String negButton = getString(R.string.no);
                // Clearing asks for confirmation first; confirming empties both fields and hides
                // the icon.
                AlertDialogCustom.showConfirmationDialog(getActivity(), title, message, posButton, negButton, true, new AlertDialogCustom.OnItemSelectedListener() {
                    @Override
                    public void onPositiveButtonSelect() {
                        editTextDate.setText("");
                        editTextTime.setText("");
                        // If both date and time are cleared then remove clear button from UI
                        if (editTextDate.getText().toString().equals("") && editTextTime.getText().toString().equals("")) {
                            cancelbutton.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNegativeButtonSelect() {
                    }
                });
            }
        });

        tilDate.setEnabled(isEditable);
        tilTime.setEnabled(isEditable);

        allViews.add(linearLayout);
        linear_create.addView(linearLayout, this.params);
    }

    // Builds a rich-text field: a RichEditor at child 0 (Get_Save_Data reads it by that index), a
    // divider, a character counter, a colour picker card and a formatting toolbar shown only while
    // the editor has focus. Each toolbar action hides the colour card and then acts on the editor.
    private void createRichText(String fieldName, String fieldType, boolean isEditable, String apiKey, String description, String mappedField, String fieldAccess) {

        LinearLayout mainLayout = new LinearLayout(getActivity());
        mainLayout.setTag(R.id.name, fieldName);
        mainLayout.setTag(R.id.fieldAccess, fieldAccess);
        mainLayout.setTag(R.id.mapping, mappedField);
        mainLayout.setTag(R.id.view_type, fieldType);
        mainLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.card_background));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(6, 6, 6, 6);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final CardView color_card = new CardView(getActivity());
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        color_card.setLayoutParams(cardParams);
        color_card.setRadius(8);
        color_card.setCardElevation(5);
        color_card.setPadding(5, 5, 5, 5);

        final RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        color_card.addView(recyclerView);

        final LinearLayout toolbar_holder = new LinearLayout(getActivity());
        toolbar_holder.setOrientation(LinearLayout.HORIZONTAL);
        toolbar_holder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final HorizontalScrollView hs = new HorizontalScrollView(getActivity());

        final LinearLayout toolbar = new LinearLayout(getActivity());
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The toolbar buttons come from the email_format_option_item layout and are looked up by
        // id below.
        View include = getLayoutInflater().inflate(R.layout.email_format_option_item, null);
        toolbar.addView(include);
        hs.addView(toolbar);

        final IconicsTextView imgClose = new IconicsTextView(getActivity());
        imgClose.setText(R.string.cmd_close);
        imgClose.setTextSize(24);
        imgClose.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        imgClose.setPadding(10, 14, 10, 0);
        imgClose.setTextColor(getResources().getColor(R.color.Black));
        imgClose.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams paramText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramText.weight = 1;
        hs.setLayoutParams(paramText);

        toolbar_holder.addView(hs);
        toolbar_holder.addView(imgClose);

        // The toolbar starts hidden and appears when the editor gains focus.
        toolbar_holder.setVisibility(View.GONE);

        imgClose.setOnClickListener(v -> {

            toolbar_holder.setVisibility(View.GONE);
            color_card.setVisibility(View.GONE);
        });

        final RichEditor mEditor = new RichEditor(getActivity());
        mEditor.setEditorHeight(200);
        mEditor.setEditorFontSize(14);
        mEditor.setEditorFontColor(Color.BLACK);
        mEditor.setEnabled(isEditable);
        mEditor.setPlaceholder("Insert text here...");
        mEditor.setPadding(10, 10, 0, 10);

        // Losing focus hides the toolbar and the colour card together.
        mEditor.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                toolbar_holder.setVisibility(View.VISIBLE);
            } else {
                toolbar_holder.setVisibility(View.GONE);
                color_card.setVisibility(View.GONE);

            }
        });

        final View text_color_view = include.findViewById(R.id.view_textcolor);
        final View text_Background_color_view = include.findViewById(R.id.view_textBackgroundColor);

        // The colour swatches start with the last colours stored in preferences; a stored
        // background of -1 is shown with the view_line colour instead.
        text_color_view.setBackgroundColor(myPreference.getDataInt("textcolor"));
        int color = myPreference.getDataInt("textBackgroundColor");
        if (color != -1) {
            text_Background_color_view.setBackgroundColor(color);
        } else {
            text_Background_color_view.setBackgroundColor(getResources().getColor(R.color.view_line));
        }

        final IconicsTextView action_textcolor = (IconicsTextView) include.findViewById(R.id.action_textcolor);
        // The picker writes the chosen colour to the editor and to the swatch, then hides the
        // card.
        action_textcolor.setOnClickListener(view -> {
            color_card.setVisibility(View.VISIBLE);
            Utils.ColorPickerpop("textcolor", color_card, recyclerView, getActivity(), col -> {
                color_card.setVisibility(View.GONE);

                mEditor.setTextColor(col);
                text_color_view.setBackgroundColor(col);
            });

        });
        final IconicsTextView action_textBackgroundColor = (IconicsTextView) include.findViewById(R.id.action_action_textBackgroundColor);
        action_textBackgroundColor.setOnClickListener(view -> {
            color_card.setVisibility(View.VISIBLE);
            Utils.ColorPickerpop("textBackgroundColor", color_card, recyclerView, getActivity(), col -> {
                color_card.setVisibility(View.GONE);

                mEditor.setTextBackgroundColor(col);
                if (col != -1) {
                    text_Background_color_view.setBackgroundColor(col);
                } else {
                    text_Background_color_view.setBackgroundColor(getResources().getColor(R.color.view_line));
                }
            });

        });

        final IconicsTextView action_undo = (IconicsTextView) include.findViewById(R.id.action_undo);
        action_undo.setOnClickListener(view -> {

            color_card.setVisibility(View.GONE);
            mEditor.undo();
        });

        final IconicsTextView action_redo = (IconicsTextView) include.findViewById(R.id.action_redo);
        action_redo.setOnClickListener(view -> {

            color_card.setVisibility(View.GONE);
            mEditor.redo();
        });

        final IconicsTextView action_bold = (IconicsTextView) include.findViewById(R.id.action_bold);
        action_bold.setOnClickListener(view -> {

            color_card.setVisibility(View.GONE);
            mEditor.setBold();

        });

        final IconicsTextView action_italic = (IconicsTextView) include.findViewById(R.id.action_italic);
        action_italic.setOnClickListener(view -> {

            color_card.setVisibility(View.GONE);
            mEditor.setItalic();
        });

        final IconicsTextView action_underline = (IconicsTextView) include.findViewById(R.id.action_underline);
        action_underline.setOnClickListener(view -> {

            color_card.setVisibility(View.GONE);
            mEditor.setUnderline();

        });

        final IconicsTextView action_bullets = (IconicsTextView) include.findViewById(R.id.action_insert_bullets);
        action_bullets.setOnClickListener(view -> {

            color_card.setVisibility(View.GONE);
            mEditor.setBullets();

        });

        final IconicsTextView action_numbers = (IconicsTextView) include.findViewById(R.id.action_insert_numbers);
        action_numbers.setOnClickListener(view -> {

            color_card.setVisibility(View.GONE);
            mEditor.setNumbers();

        });

        final IconicsTextView action_insert_link = (IconicsTextView) include.findViewById(R.id.action_insert_link);
        action_insert_link.setOnClickListener(view -> {

            color_card.setVisibility(View.GONE);
            OpenDialog(mEditor);
        });

        View line = new View(getActivity());
        line.setBackgroundColor(getResources().getColor(R.color.view_line));
        LinearLayout.LayoutParams linePa = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        linePa.setMargins(0, 20, 0, 20);
        line.setLayoutParams(linePa);

        // Counts the length of the text the editor reports on each change.
        TextView txt_char_count = new TextView(getActivity());
        txt_char_count.setTextSize(14);
        txt_char_count.setText("Characters : 0 ");
        txt_char_count.setGravity(Gravity.END);
        txt_char_count.setPadding(0, 0, 20, 4);

        // Long press is disabled on the editor.
        mEditor.setLongClickable(false);
        mEditor.setOnTextChangeListener(new jp.wasabeef.richeditor.RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                txt_char_count.setText("Characters : " + text.length());
            }
        });

        mainLayout.addView(mEditor);
        mainLayout.addView(line);
        mainLayout.addView(txt_char_count);
        mainLayout.addView(color_card);
        mainLayout.addView(toolbar_holder);

        allViews.add(mainLayout);
        linear_create.addView(mainLayout, params);
    }

    // Asks for a link address and display text and inserts the link into the editor. OK stays
    // disabled until the address matches Patterns.WEB_URL, and an empty display text falls back to
    // the address.
    private void OpenDialog(RichEditor mEditor) {
        android.view.LayoutInflater li = android.view.LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.prompt, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());

        alertDialogBuilder.setView(promptsView);

        final EditText et_display_name = (EditText) promptsView.findViewById(R.id.et_display_name);
        final EditText et_link_name = (EditText) promptsView.findViewById(R.id.et_link_name);

        et_link_name.setVisibility(View.VISIBLE);
        et_display_name.setVisibility(View.VISIBLE);

        alertDialogBuilder
                .setCancelable(false)
                .setTitle("Edit Link")
                .setPositiveButton("OK",
                        (dialog, id) -> {

                            // An empty display text is replaced by the address before the link is
                            // inserted.
                            if (et_display_name.getText().length() == 0) {
                                et_display_name.setText(et_link_name.getText().toString());
                            }

                            if (mEditor != null) {
                                mEditor.insertLink(et_link_name.getText().toString(), et_display_name.getText().toString());
                            }
                        })
                .setNegativeButton("Cancel",
                        (dialog, id) -> {
                            dialog.cancel();
                            AlertDialogCustom.dismissDialog(getActivity());
                        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
                     // show it
                 if ( !getActivity().isFinishing()){
                     alertDialog.show();
                 }

        // The positive button starts disabled; the watcher below enables it once the address is a
        // valid web URL.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        et_link_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checked on every change, so editing a valid address into an invalid one
                // disables OK again.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(Patterns.WEB_URL.matcher(et_link_name.getText()).matches());
            }

            @Override
            public void afterTextChanged(Editable et_link_name) {

            }
        });
    }


    /**
     * Shows the date picker dialog for a date field
     */

      public void showDateSelectFragment(EditText birthdate, EditText editText, LinearLayout parent, String field_name, String type, String left_days, String right_days, String parent_field, View view){

          // Opens the same date dialog the date fields use, with Module_key as the module and the
          // given range values.
          Utils.SelectDateFragment date = new Utils.SelectDateFragment(getActivity(), birthdate, editText,parent,field_name,Module_key,type,left_days,right_days,parent_field);
          date.show(getActivity().getSupportFragmentManager(), "DatePicker");
     }

    /**
     * Adds a read-only time field with a clear icon. A non-empty field_value is shown, read as an
     * HH:mm:ss value.
     */
    public void createTimePicker(String title, String field_type, final boolean is_open_editable, String field_value, String left_days, String right_days, String parent_field, String mapping, String field_access) {

        // The row has a weight sum of 2; the time text layout takes weight 2 and the clear icon
        // sits beside it.
        final LinearLayout linear_date_create_field = new LinearLayout(getActivity());
        linear_date_create_field.setOrientation(LinearLayout.HORIZONTAL);
        linear_date_create_field.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linear_date_create_field.setWeightSum(2);
        linear_date_create_field.setTag(R.id.name, title);
        linear_date_create_field.setTag(R.id.fieldAccess, field_access);
        linear_date_create_field.setTag(R.id.view_type, field_type);
        linear_date_create_field.setTag(R.id.mapping,mapping);
        final EditText date = new EditText(getActivity());
        date.setId(View.generateViewId());

        date.setFocusable(false);
        date.setClickable(true);
        date.setEnabled(is_open_editable);
        date.setTag(R.id.name, title);
        date.setTag(R.id.fieldAccess, field_access);
        date.setTag(R.id.view_type, field_type);

        date.setTag(R.id.mapping, mapping);
        date.setTextSize(16);
        SetColorOnEdittextPlat(date);

        // A non-empty value is shown in the user's CRM time format.
        if (field_value != null && !field_value.isEmpty()) {
            date.setText(Utility.getTime(getActivity(), field_value, "HH:mm:ss", "CRM_TIME_FORMAT", "Create"));
        }

        final ImageView date_cancel = new ImageView(getActivity());
        date_cancel.setId(View.generateViewId());
        date_cancel.setTag(R.id.name, "button_cancel");
        date_cancel.setTag(R.id.fieldAccess, field_access);
        date_cancel.setImageBitmap(new IconicsDrawable(getActivity())
                .icon(CommunityMaterial.Icon.cmd_close)
                .colorRes(Utils.getAttr(getActivity(),"colorPrimary"))
                .sizeDp(15)
                .toBitmap());

        final TextInputLayout inputLayout = new TextInputLayout(getActivity());
        inputLayout.setTag(R.id.name, title);

        inputLayout.setTag(R.id.fieldAccess, field_access);
        inputLayout.setTag(R.id.view_type, field_type);
        inputLayout.setTag(R.id.mapping,mapping);
        inputLayout.setId(View.generateViewId());
        inputLayout.setHint("Time:");

        inputLayout.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        date.setOnClickListener(v -> {
            // The time dialog receives the field, its row and the three range values.
            Utils.SelectTimeFragment select = new Utils.SelectTimeFragment(getActivity(),date,linear_date_create_field,title,left_days,right_days,parent_field);
            select.show(getActivity().getSupportFragmentManager(), "TimePicker");
        });
        inputLayout.addView(date);
        linear_date_create_field.addView(inputLayout);
        linear_date_create_field.addView(date_cancel);
        // The clear icon starts hidden for an empty field and then follows the field's text
        // through the watcher below.
        if (date.getText().toString().trim().isEmpty()) {
            date_cancel.setVisibility(View.GONE);
        }

        date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (date.getText().toString().trim().isEmpty() )
                {
                    date_cancel.setVisibility(View.GONE);

                } else
                {
                    date_cancel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        date_cancel.setOnClickListener(view -> {
            if (date.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(getActivity(), "No Time Selected.");
            } else {
                // Clearing asks for confirmation; confirming empties the field and hides the icon.
                AlertDialogCustom.showConfirmationDialog(getActivity(),"Confirmation","Do you want to clear the selected time ?",getString(R.string.yes),getString(R.string.no),true, new AlertBtnCallback() {
                    @Override
                    public void clickedOkBtn() {
                        date.setText("");
                        date_cancel.setVisibility(View.GONE);
                    }

                    @Override
                    public void clickedCancelBtn() {

                    }
                });
            }
        });

        inputLayout.setEnabled(is_open_editable);
        allViews.add(linear_date_create_field);
        linear_create.addView(linear_date_create_field, params);

    }

    /**
     * Creates a new date picker for the activity
     * @param field_value The date shown in the picker
     * @param is_open_editable If true, dates can be picked
     */
    public void createDatePicker(String title, String field_type, final boolean is_open_editable, String field_value, String left_days, String right_days, String parent_field, String mapping, String field_access) {

        // Same structure as the time field: a horizontal row with a text layout at child 0 and a
        // clear icon after it.
        final LinearLayout linear_date_create_field = new LinearLayout(getActivity());
        linear_date_create_field.setOrientation(LinearLayout.HORIZONTAL);
        linear_date_create_field.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linear_date_create_field.setWeightSum(2);
        linear_date_create_field.setTag(R.id.name, title);
        linear_date_create_field.setTag(R.id.fieldAccess, field_access);
        linear_date_create_field.setTag(R.id.mapping,mapping);
        linear_date_create_field.setTag(R.id.view_type, field_type);


        final EditText date = new EditText(getActivity());
        date.setId(View.generateViewId());
        date.setFocusable(false);
        date.setClickable(true);
        date.setEnabled(is_open_editable);
        date.setTag(R.id.name, title);
        date.setTag(R.id.fieldAccess, field_access);
        date.setTag(R.id.view_type, field_type);
        date.setTag(R.id.mapping,mapping);
        date.setTextSize(16);
        SetColorOnEdittextPlat(date);

        if (field_value != null && !field_value.isEmpty()) {
            // A stored value is shown through Utility.Default_date_Format in the user's date
            // format.
            date.setText(Utility.Default_date_Format(getActivity(), field_value));
        }

        final ImageView date_cancel = new ImageView(getActivity());
        date_cancel.setId(View.generateViewId());
        date_cancel.setTag(R.id.name, "button_cancel");
        date_cancel.setTag(R.id.fieldAccess, field_access);

        date_cancel.setImageBitmap(new IconicsDrawable(getActivity())
                .icon(CommunityMaterial.Icon.cmd_close)
                .colorRes(Utils.getAttr(getActivity(),"colorPrimary"))
                .sizeDp(15)
                .toBitmap());

        final TextInputLayout inputLayout = new TextInputLayout(getActivity());
        inputLayout.setTag(R.id.name, title);

        inputLayout.setTag(R.id.fieldAccess, field_access);
        inputLayout.setTag(R.id.view_type, field_type);

        inputLayout.setTag(R.id.mapping,mapping);
        inputLayout.setId(View.generateViewId());
        inputLayout.setHint("Date:");

        inputLayout.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        date.setOnClickListener(v -> {

            // The same field is passed as both edit-text arguments, together with Module_key and
            // the range values.
            Utils.SelectDateFragment date1 = new Utils.SelectDateFragment(getActivity(),date,date,linear_date_create_field,title,  Module_key, field_type,left_days,right_days,parent_field);
            date1.show(getActivity().getSupportFragmentManager(), "DatePicker");
        });

        inputLayout.addView(date);
        linear_date_create_field.addView(inputLayout);
        linear_date_create_field.addView(date_cancel);
        if (date.getText().toString().trim().isEmpty()) {
            date_cancel.setVisibility(View.GONE);
        }

        date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (date.getText().toString().trim().isEmpty() )
                {
                    date_cancel.setVisibility(View.GONE);

                } else
                {
                    date_cancel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        date_cancel.setOnClickListener(view -> {
            if (date.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(getActivity(), "No Date Selected.");
            } else {
                AlertDialogCustom.showConfirmationDialog(getActivity(),"Confirmation","Do you want to clear the selected date ?",getString(R.string.yes),getString(R.string.no),true, new AlertBtnCallback() {
                    @Override
                    public void clickedOkBtn() {
                        date.setText("");
                        date_cancel.setVisibility(View.GONE);
                    }

                    @Override
                    public void clickedCancelBtn() {

                    }
                });
            }
        });

        inputLayout.setEnabled(is_open_editable);
        allViews.add(linear_date_create_field);
        linear_create.addView(linear_date_create_field, params);
    }

      /**
       * Used to create the types of inputs in a layout
       * */

      public void createTextInputLayout(String Field_id, String label_Name, String Field_Type,
                                       boolean editable_Flag, String Field_value, String max_length, String mapping, String field_access) {
        // Builds a single-line or multi-line text field whose input type follows the field type,
        // wrapped in a text layout that carries the same tags.
        final EditText editText = new EditText(getActivity());
        editText.setId(View.generateViewId());
        editText.setTag(R.id.name,Field_id);

        editText.setTag(R.id.fieldAccess,field_access);
        editText.setTag(R.id.mapping,mapping);
        editText.setTag(R.id.view_type,Field_Type);
        editText.setTag(R.id.display_label,label_Name);
        // A default input type is set first; the switch below replaces it for every type.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        editText.setTextSize(16);
        SetColorOnEdittextPlat(editText);
        // "0" counts as no value, so numeric fields holding zero start empty.
        if (!Field_value.isEmpty() && !Field_value.equals("0")) {
            editText.setText(FromHtml.getText(Field_value));
        }

        switch (Field_Type) {
            case "text":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;
            case "phone":
                editText.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                break;
            case "address":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            case "url":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                break;
            case "number":
            case "currency":
            case "decimal":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // maxlength caps the characters typed in numeric fields and must be an integer
                // string.
                if (max_length != null && !max_length.isEmpty()) {
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(max_length))});
                }
                break;
            case "password":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case "email":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case "time":
            case "date":
                editText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
        }

        final TextInputLayout inputLayout = new TextInputLayout(getActivity());
        inputLayout.setTag(R.id.name,Field_id);

        inputLayout.setTag(R.id.fieldAccess,field_access);
        inputLayout.setTag(R.id.view_type,Field_Type);

        inputLayout.setTag(R.id.mapping,mapping);
        inputLayout.setId(View.generateViewId());
        inputLayout.setTag(R.id.display_label,label_Name);

        // A required flag of "1" adds " *" to the hint.
        String required  = db.getQueryResult(Module_key+"convert_lead","required",Field_id);
            if (required.equals("1"))
            {
                inputLayout.setHint(label_Name + " *");
            } else {
                inputLayout.setHint(label_Name );
            }
        editText.setEnabled(editable_Flag);
        inputLayout.setEnabled(editable_Flag);
        // On the Account tab each edit of the "name" field sends the new text to the host with an
        // empty id.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (Field_id.equals("name") && Module_key.equals("Account"))
                    account_data_interface.Account_Data(editText.getText().toString(), "");
            }
        });
        inputLayout.addView(editText);

        allViews.add(inputLayout);
        linear_create.addView(inputLayout, params);
    }


    // Tints the edit text's underline with the faint colour.
    private void SetColorOnEdittextPlat(EditText editText) {
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(getResources().getColor(R.color.faint)));
    }



    /**
     * Creates a searchable spinner with the given options
     *
     * */
    public void CreateSearchableSpinner(String Field_id, List<String> Field_optionsList, boolean editable_Flag, String Field_value, String mapping, String dom_name, String function, String field_access) {

        // Builds a searchable spinner over the option labels, tagged with its list name and
        // function so saving can turn the chosen label back into its stored value.
        final CustomSearchableSpinner custom_Spinner = new CustomSearchableSpinner(getActivity());
        custom_Spinner.setId(View.generateViewId());
        custom_Spinner.setTag(R.id.name,Field_id);

        custom_Spinner.setTag(R.id.fieldAccess,field_access);
        custom_Spinner.setTag(R.id.mapping,mapping);
        custom_Spinner.setTag(R.id.function,function);
        custom_Spinner.setTag(R.id.dom_name, dom_name);
        // The listener reapplies a remembered prefill value only when this tag reads "true".
        custom_Spinner.setTag(R.id.parent_dependent,"false");
        custom_Spinner.setFocusable(false);
        custom_Spinner.setClickable(true);
        custom_Spinner.setEnabled(editable_Flag);

        custom_Spinner.setBackgroundResource(R.drawable.shape_line);

        // Added to the body before its adapter and listener are set.
        allViews.add(custom_Spinner);
        linear_create.addView(custom_Spinner, params);

        ArrayAdapter<String> adp1 = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, Field_optionsList);

        custom_Spinner.setAdapter(adp1);

        if (!Field_value.isEmpty()) {
            custom_Spinner.setSelection(adp1.getPosition(Field_id));
            // The stored value is turned back into its label with Utils.GetkeyBasedOnDomValue; a
            // label not in the list leaves the selection as it is.
            int valuePosition = Field_optionsList.indexOf(Utils.GetkeyBasedOnDomValue(getActivity(),dom_name,Field_value));
            if(valuePosition != -1){
                selectSpinnerValue(custom_Spinner,Field_optionsList.get(valuePosition));
            }
        } else {
            custom_Spinner.setSelection(adp1.getPosition(Field_id));
        }

        custom_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A dependent spinner with a remembered prefill value selects it once and forgets
                // it, so later user choices are not overridden.
                String selected_val = "";

                // checks whether the spinner is a dependent field any will select a value based on given parent field value
                if (SpinnerFieldAndValues != null && !SpinnerFieldAndValues.isEmpty()) {
                    if(SpinnerFieldAndValues.containsKey(Field_id)) {
                        if(custom_Spinner.getTag(R.id.parent_dependent).toString() !=null) {
                            String select = custom_Spinner.getTag(R.id.parent_dependent).toString();

                            if (select != null && select.equals("true")) {
                                selectSpinnerValue(custom_Spinner, SpinnerFieldAndValues.get(Field_id));
                                SpinnerFieldAndValues.remove(Field_id);
                            }
                        }
                    }

                }

                // The spinner's selected item is its display label.
                String value = custom_Spinner.getSelectedItem().toString();


                if (value != null && spinnerHashmap != null && !spinnerHashmap.isEmpty()) {

                    if (spinnerHashmap.containsKey(Field_id)) {

                        HashMap<String, String> map = spinnerHashmap.get(Field_id);

                        if (map != null) {
                            if (!map.isEmpty()) {
                                // The trimmed label is mapped to its stored value; a label with no
                                // stored value skips the dependency check.
                                selected_val = map.get(value.trim());
                                if(selected_val != null) {
                                    // Utils code for dependencies receives the body views, the
                                    // module, this field and its stored value.
                                    ValidateDependentFields.CheckDependencyOnCreate(getActivity(), allViews,Module_key,Field_id,selected_val,RecordAssignedUserID);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    // Selects the item whose text equals value; with duplicate texts the last match wins, and no
    // match leaves the selection unchanged.
    private void selectSpinnerValue(CustomSearchableSpinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(value)) {
                spinner.setSelection(i);
            }
        }
    }

    /**
     * Creates a relate field in the form
     * */
    private void createFlexRelateTextInputLayout(String relate, String relate_id, String displayName, String relate_fieldValue, String Field_Type, String module, String associate_Account, boolean editable_Flag, String field_access, String user_details, String relate_field, String mapping) {

        // The text layout's only child is a horizontal row with a module chip (a TextView) and the
        // record field, each given weight 1 of a sum of 2; the record field is reached through
        // Utils.Flex_Field_edt_return elsewhere.
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams textLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
        linearLayout.setWeightSum(2);
        linearLayout.setLayoutParams(textLayoutParam);

        linearLayout.setTag(R.id.name,relate);
        linearLayout.setTag(R.id.view_type,Field_Type);

        linearLayout.setTag(R.id.fieldAccess,field_access);

        final TextView textView = new TextView(getActivity());
        textView.setId(View.generateViewId());
        textView.setTag(R.id.view_type,Field_Type);
        textView.setTag(R.id.name,relate);
        textView.setTag(R.id.table_name,"");
        textView.setTag(R.id.record_id,"");

        textView.setTag(R.id.relate_module,module);
        textView.setTag(R.id.relate,relate_field);
        textView.setTag(R.id.dom_name,associate_Account);
        textView.setTag(R.id.display_label,displayName);
        textView.setTag(R.id.mapping,mapping);
        textView.setTag(R.id.fieldAccess,field_access);
        textView.setFocusable(false);
        textView.setClickable(true);
        textView.setEnabled(editable_Flag);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(0, 8, 0, 8);




        // With alpha 50 of 255, the chip's border drawable gets about a fifth of the primary
        // colour's opacity.
        int currentColor = getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"));
        int alpha = 50; // Adjust this value to control the brightness
        int lighterColor = Color.argb(alpha, Color.red(currentColor), Color.green(currentColor), Color.blue(currentColor));

        textView.setBackground(Utils.setDrawableColor(getActivity(),R.drawable.simple_border_primary_light,lighterColor));
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);


        textView.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        final EditText editText = new EditText(getActivity());
        editText.setId(View.generateViewId());
        editText.setTag(R.id.view_type,Field_Type);
        editText.setTag(R.id.name,relate);
        editText.setTag(R.id.table_name,"");
        editText.setTag(R.id.record_id,"");
        editText.setTag(R.id.relate_module,module);
        editText.setTag(R.id.relate,relate_field);
        // The record field starts with the hint "Select Record".
        editText.setHint("Select Record");
        editText.setTag(R.id.dom_name,associate_Account);
        editText.setTag(R.id.display_label,displayName);
        editText.setTag(R.id.fieldAccess,field_access);
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setSingleLine(true);
        editText.setEnabled(editable_Flag);
        editText.setMaxLines(1);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setTextSize(16);
        editText.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(getActivity())
                .icon(FontAwesome.Icon.faw_angle_right)
                .colorRes(R.color.cardview_separator)
                .sizeDp(10), null);
        editText.setCompoundDrawablePadding(4);

        final TextInputLayout inputLayout = new TextInputLayout(getActivity());
        inputLayout.setTag(R.id.name,relate);
        inputLayout.setTag(R.id.view_type,Field_Type);
        inputLayout.setTag(R.id.relate_module, module);
        inputLayout.setTag(R.id.table_name,"");
        inputLayout.setTag(R.id.record_id,"");
        inputLayout.setTag(R.id.relate,relate_field);
        inputLayout.setTag(R.id.display_label,displayName);
        inputLayout.setTag(R.id.mapping,mapping);
        inputLayout.setTag(R.id.fieldAccess,field_access);
        inputLayout.setId(View.generateViewId());
        editText.setLongClickable(false);

        editText.setOnTouchListener((v, event) -> {// Clears the selected record when the right-hand icon is tapped
            final int Right_Side = 2;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (event.getRawX() >= (editText.getRight() - editText.getCompoundDrawables()[Right_Side].getBounds().width())) {
                    // Clearing empties the module chip and the layout's module and id tags.
                    if (!editText.getText().toString().isEmpty()) {
                        textView.setText("");
                        inputLayout.setTag(R.id.relate_module, "");
                        inputLayout.setTag(R.id.record_id, "");
                    } else {
                        ToastMsgCustom.ShowWarningMsg(getActivity(),getString(R.string.select_record_warning_message));
                    }
                    return true;
                }
            }
            return false;
        });

        linearLayout.addView(textView);
        linearLayout.addView(editText);
        inputLayout.addView(linearLayout);
        inputLayout.setEnabled(editable_Flag);
        allViews.add(inputLayout);
        linear_create.addView(inputLayout, params);

        // Edit Record

        if (relate_fieldValue != null && !relate_fieldValue.equals("")) {

            // A preset value fills the record text, locks the layout, and stores text, module and
            // id through Utils.SetValue_Flex_Field.
            editText.setText(FromHtml.getText(relate_fieldValue));
            inputLayout.setEnabled(false);
            Utils.SetValue_Flex_Field(inputLayout, relate_fieldValue, module, relate_id);

        }

        // Tapping the module chip opens DynamicModuleSelectActivity to choose a module and record;
        // the answer comes back with request code 1.
        textView.setOnClickListener(v -> {

            Intent intent;

            String relateField = editText.getTag(R.id.name).toString();
            String recordId = editText.getTag(R.id.record_id).toString();
            String relateModule = editText.getTag(R.id.relate_module).toString();
            String dom_name = editText.getTag(R.id.dom_name).toString();
            String field_text = editText.getText().toString();
            intent = new Intent(getActivity(), DynamicModuleSelectActivity.class);
            intent.putExtra("relate_module", relateModule);
            intent.putExtra("name", relateField);
            intent.putExtra("record_id", recordId);
            intent.putExtra("field_text", field_text);
            intent.putExtra("LIST_TYPE", "RELATE_LIST");
            intent.putExtra("dom_name", dom_name);


            startActivityForResult(intent, 1);
        });

        // Actions on clicking on Edittext

        editText.setOnClickListener(v -> {
            Intent intent;

            // When the current module has a singular name in the module table, the record list for
            // that module opens; otherwise the module chooser does. Both answer with request code
            // 1.
            String name = db.getModuleName(inputLayout.getTag(R.id.relate_module).toString(), "module_singular", "module_name");

            String relateField = editText.getTag(R.id.name).toString();
            String recordId = editText.getTag(R.id.record_id).toString();
            String relateModule = editText.getTag(R.id.relate_module).toString();
            String dom_name = editText.getTag(R.id.dom_name).toString();
            String field_text = editText.getText().toString();

            if (!name.isEmpty()) {

                intent = new Intent(getActivity(), RecordsListActivity.class);
                intent.putExtra("relate_module", relateModule);
                intent.putExtra("name", relateField);
                intent.putExtra("record_id", recordId);
                intent.putExtra("field_text", field_text);
                intent.putExtra("LIST_TYPE", "RELATE_LIST");

            } else {
                intent = new Intent(getActivity(), DynamicModuleSelectActivity.class);
                intent.putExtra("relate_module", relateModule);
                intent.putExtra("name", relateField);
                intent.putExtra("record_id", recordId);
                intent.putExtra("field_text", field_text);
                intent.putExtra("LIST_TYPE", "RELATE_LIST");
                intent.putExtra("dom_name", dom_name);
            }
            startActivityForResult(intent, 1);

        });

    }

    /*
     * The ConvertLeadFragment class provides methods for creating and collecting data from convert lead form. It contains methods for creating various UI views such as text views, buttons, relate
       views, etc., and methods for handling validation of the data entered in the form.
     */


    public void createTextView(String item_name, String display_label, String view, String mapping, String fieldAccess){

        // Adds a small caption TextView whose view_type tag is "0".
        TextView txtView = new TextView(getActivity());
        txtView.setId(View.generateViewId());
        // The " *" marker comes from the required flag of the name without "_label", so a caption
        // named "email_label" checks "email".
        String table_field = item_name.replace("_label", "");
        txtView.setTag(R.id.view_type,"0");
        if(db.getQueryResult(Module_key +"convert_lead", "required", table_field).equals("1")){
            String required_label = FromHtml.getText(display_label)+" *";
            txtView.setText(required_label);
        }else {
            txtView.setText(FromHtml.getText(display_label));
        }
        txtView.setPadding(10,0,0,0);
        txtView.setTextSize(12);
        txtView.setTag(R.id.name,item_name);
        txtView.setTag(R.id.display_label, display_label);
        txtView.setTag(R.id.fieldAccess, fieldAccess);
        txtView.setTag(R.id.mapping,mapping);
        allViews.add(txtView);
        this.linear_create.addView(txtView,params);

    }

    // Replaces the validator with a new BASIC one, dropping every rule registered before.
    public void setFormValidationStyle(){
        this.formValidation = new AwesomeValidation(ValidationStyle.BASIC);
    }

    // Builds the save map for one module from the given body (editAllViews) and header (allViews)
    // lists; the parameter allViews hides the field of the same name. The header pass saves the
    // create checkbox as "on" or "off" and, when linking, the picked record under
    // "search_<module>" keys with a required check. When creating with a visible create area, the
    // body pass writes each field under "<module>_<name>", gathers related modules and teams,
    // registers validation rules and reports the result through CheckValidation.
    public Map<String,Object> Get_Save_Data(String moduleName, List<View> editAllViews, List<View> allViews, String Required) {
        setFormValidationStyle();
        Map<String, Object> name_value_list = new LinkedHashMap<>();

        // flag_data becomes true once an unchecked create checkbox is met, meaning the tab links a
        // record: header relate fields after it are then saved, and the body pass is skipped.
        boolean flag_data = false;
        // Save runs on one fragment for every tab: the create area shown is this module's own, from allViews.
        View create_area = linear_create;
        if (allViews.size() > 0) {
            for (View view : allViews) {
                String class_name = Utils.getClassName(view.getClass());
                if (class_name.equalsIgnoreCase("CheckBox")) {
                    CheckBox checkBox = (CheckBox) view;
                    String checkBoxTag_createNew = checkBox.getTag(R.id.name).toString();

                    // Tag "Account_create" splits into "Account" and "create" and is saved as
                    // "create_account" with "on" or "off".
                    if (checkBoxTag_createNew.endsWith("_create")) {
                        // The create checkbox found in the given list becomes checkBox_main, which
                        // the body condition below tests.
                        checkBox_main = checkBox;
                        String value;
                        if (!checkBox.isChecked()) {
                            flag_data = true;
                            value = "off";
                        } else {
                            value = "on";
                        }

                        String main_Key = "";
                        if (checkBoxTag_createNew.contains("_")) {
                            String[] name = checkBoxTag_createNew.split("_");
                            main_Key = name[1] + "_" + name[0];
                        }
                        name_value_list.put(main_Key.toLowerCase(), value);

                    } else {

                        // Other header checkboxes (activities, notes) save "1" or "0" under
                        // "<module>_copy_<tag>".
                        String checkBoxValue = (checkBox.isChecked()) ? "1" : "0";
                        String main_Key = moduleName + "_copy_" + checkBoxTag_createNew;
                        name_value_list.put(main_Key, checkBoxValue);
                    }
                } else if (flag_data && class_name.equalsIgnoreCase("TextInputLayout")) {
                    // Reached only after an unchecked create checkbox, because flag_data is set
                    // during this same walk of the header list.
                    TextInputLayout textInputLayout = (TextInputLayout) view;
                    if (Objects.requireNonNull(textInputLayout.getEditText()).getTag(R.id.view_type).toString().equals("relate")) {
                        String relate_module = textInputLayout.getEditText().getTag(R.id.relate_module).toString();
                        String main_Key = "search_" + relate_module.toLowerCase();
                        String record_id_name = textInputLayout.getEditText().getText().toString();
                        String record_id = textInputLayout.getEditText().getTag(R.id.record_id).toString();
                        // A hidden relate field saves nothing and reports no validation.
                        if (textInputLayout.getVisibility() == View.VISIBLE) {
                            name_value_list.put(main_Key + "_name", record_id_name);
                            name_value_list.put(main_Key, record_id);

                            boolean err_flag = false;
                            // With Required "1", an empty id marks the field and reports a failed
                            // check for this module; a filled id clears the mark.
                            if (textInputLayout.getVisibility() == View.VISIBLE && Required.equals("1")) {
                                if (record_id == null || record_id.equals("null") || record_id.isEmpty()) {
                                    textInputLayout.getEditText().setError(getString(R.string.err_required));
                                    err_flag = true;
                                }
                            }
                            if (!(record_id == null) && !(record_id.isEmpty()) && !(record_id.equals("null"))) {
                                textInputLayout.getEditText().setError(null);
                            }

                            getsaveDataInterface.CheckValidation(err_flag, moduleName);
                        }
                    }
                } else if (class_name.equalsIgnoreCase("LinearLayout") && String.valueOf(view.getTag(R.id.name)).endsWith(create)) {
                    create_area = view;
                }
            }

        }

        if (!flag_data) {
            if (editAllViews.size() > 0) {
                // The body is saved only when the create area is visible and the create checkbox
                // is checked.
                if (create_area.getVisibility() == View.VISIBLE && checkBox_main.isChecked()) {
                    String moduleName1 = moduleName + "_";

                    setFormValidationStyle();
                    ArrayList<Boolean> requiredFieldChecks = new ArrayList<>();
                    HashMap<String, Map<String, String>> related_modules = new HashMap<>();
                    ArrayList<String> requiredFields = new ArrayList<>();

                    String teams_set_id = "";
                    for (View view : editAllViews) {
                        String class_name = Utils.getClassName(view.getClass());
                        if (class_name.equalsIgnoreCase("EditText")) {
                            EditText editText = (EditText) view;
                            String tag = editText.getTag(R.id.name).toString();
                            String text = FromHtml.getText(editText.getText().toString());

                            // Visible plain EditTexts are saved under "<module>_<name>", except
                            // account_name.
                            if (editText.getVisibility() == View.VISIBLE && !tag.equals("account_name")) {
                                name_value_list.put(moduleName1 + tag, text);
                            }

                        } else if (class_name.equalsIgnoreCase("TextView")) {
                            TextView textView = (TextView) view;
                            String tag = textView.getTag(R.id.name).toString();
                            String view_type = textView.getTag(R.id.view_type).toString();
                            if (!tag.endsWith("_label") && !view_type.equals("multi-select")) {
                                String text = FromHtml.getText(textView.getText().toString());
                                name_value_list.put(moduleName1 + tag, text);
                            }

                        } else if (class_name.equalsIgnoreCase("CustomSearchableSpinner")) {
                            CustomSearchableSpinner searchableSpinner = (CustomSearchableSpinner) view;
                            String tag = searchableSpinner.getTag(R.id.name).toString();
                            String dom_name = searchableSpinner.getTag(R.id.dom_name).toString();
                            String spinner_value = String.valueOf(searchableSpinner.getSelectedItem());
                            // Visible spinners save the stored value of the chosen label and, when
                            // enabled, register a required rule; hidden ones save an empty string
                            // under the bare field name.
                            if (searchableSpinner.getVisibility() == View.VISIBLE) {
                                String getValueBasedOnDomKey = Utils.GetValueBasedOnDomKey(getActivity(), dom_name, spinner_value);
                                name_value_list.put((moduleName1 + tag), getValueBasedOnDomKey);
                                if (searchableSpinner.isEnabled()) {
                                    addFormValidation1(searchableSpinner, tag, moduleName, getValueBasedOnDomKey);
                                }
                            } else {
                                name_value_list.put(tag, "");
                            }
                        }

                        else if (class_name.equalsIgnoreCase("CheckBox")) {
                            CheckBox checkBox = (CheckBox) view;
                            String tag = checkBox.getTag(R.id.name).toString();
                            String view_type = checkBox.getTag(R.id.view_type).toString();
                            String main_tag;
                            // Copy checkboxes save under "<module>_copy_<name>", comments with an
                            // "s" added (a field named comment becomes "<module>_copy_comments");
                            // other checkboxes use "<module>_<name>".
                            if (view_type.equals("multi-email") || view_type.equals("multi-phone") || view_type.equals("multi-address")) {
                                main_tag = moduleName + "_copy_" + tag;
                            } else if (view_type.equals("comment")) {
                                main_tag = moduleName + "_copy_" + tag + "s";
                            } else {
                                main_tag = moduleName1 + tag;
                            }

                            String checkBoxValue = (checkBox.isChecked()) ? "1" : "0";

                            name_value_list.put(main_tag, checkBoxValue);
                            CheckFieldIsRequiredOrNot(main_tag, checkBoxValue, requiredFieldChecks, checkBox, requiredFields, moduleName);


                        } else if (class_name.equalsIgnoreCase("TextInputLayout")) {
                            String text = "";
                            TextInputLayout textInputLayout = (TextInputLayout) view;
                            String view_type = textInputLayout.getTag(R.id.view_type).toString();
                            String tag = textInputLayout.getTag(R.id.name).toString();
                            EditText editText = null;

                            switch (view_type) {
                                case "flex-relate":
                                case "relate":
                                    // Relate values come from the layout's tags, where
                                    // setRecordDetails and the user auto-complete store the id.
                                    String relate_value = textInputLayout.getTag(R.id.relate).toString();
                                    String record_id1 = textInputLayout.getTag(R.id.record_id).toString();
                                    String relate_module = textInputLayout.getTag(R.id.relate_module).toString();
                                    text = record_id1;

                                    if (view_type.equals("flex-relate")) {
                                        editText = (EditText) Utils.Flex_Field_edt_return(textInputLayout, "Record");
                                        // A flex-relate with both module and id is saved as one
                                        // "flex_relate" entry; with several such fields the last
                                        // one written stays.
                                        if (record_id1 != null && relate_module != null && !record_id1.equals("") && !relate_module.isEmpty()) {
                                            Map<String, String> name_value = new LinkedHashMap<>();
                                            name_value.put("moduleName", "" + relate_module);
                                            name_value.put("moduleId", "" + record_id1);
                                            name_value_list.put("flex_relate", name_value);
                                        }

                                    } else {
                                        editText = textInputLayout.getEditText();
                                        String tabName = textInputLayout.getEditText().getTag(R.id.table_name).toString();
                                        // A relate tag of "default" saves the id under the bare
                                        // field name; otherwise a non-empty id joins
                                        // related_modules, keyed by field name, with its module,
                                        // table and the current module, keeping the first entry
                                        // per name.
                                        if (!relate_value.isEmpty() && relate_value.equals("default")) {
                                            name_value_list.put(tag, record_id1);
                                        } else if (!record_id1.isEmpty()) {
                                            Map<String, String> name_value1 = new LinkedHashMap<>();
                                            name_value1.put("id", "" + record_id1);
                                            name_value1.put("module_name", relate_module);
                                            name_value1.put("table_name", tabName);
                                            name_value1.put("current_module", moduleName);

                                            if (!related_modules.containsKey(tag)) {
                                                related_modules.put(tag, name_value1);
                                            }
                                            name_value_list.put((moduleName1 + "related_modules"), related_modules);
                                        }
                                    }
                                    break;
                                default:
                                    if (textInputLayout.getEditText() != null) {
                                        text = FromHtml.getText(textInputLayout.getEditText().getText().toString());
                                    }
                                    editText = textInputLayout.getEditText();
                                    if (textInputLayout.getVisibility() == View.VISIBLE) {
                                        name_value_list.put(moduleName1 + tag, text);
                                    }
                                    break;
                            }

                            // Relate fields validate the id text, other fields their typed text.
                            if (editText.getVisibility() == View.VISIBLE) {
                                addFormValidation(editText, tag, text, view_type, moduleName);
                            }
                        } else if (class_name.equalsIgnoreCase("LinearLayout") && !view.getTag(R.id.view_type).toString().endsWith("file")) {
                            // LinearLayouts other than file fields dispatch on view_type; file
                            // layouts fall through to the last branch.
                            LinearLayout linearLayout = (LinearLayout) view;
                            String tag = linearLayout.getTag(R.id.name).toString();
                            String view_type = linearLayout.getTag(R.id.view_type).toString();

                            switch (view_type) {
                                case "rich-text":
                                    RichEditor richEditor = (RichEditor) linearLayout.getChildAt(0);
                                    // Line breaks become <br />, and non-empty HTML is saved as
                                    // UTF-8 Base64; the text "ab" is saved as "YWI=" followed by a
                                    // newline, because Base64.DEFAULT ends its output with one.
                                    String getHtml = richEditor.getHtml().replaceAll("\n", "<br />");
                                    if (!getHtml.isEmpty()) {
                                        byte[] data = getHtml.getBytes(StandardCharsets.UTF_8);
                                        String saveiudata = Base64.encodeToString(data, Base64.DEFAULT);
                                        name_value_list.put((moduleName1 + tag), saveiudata);
                                    }
                                    // The rich-text required result is kept in RichEmprtyFlag and
                                    // joins the final validation.
                                    RichEmprtyFlag = addFormValidationView(richEditor, tag, getHtml, view_type, moduleName);
                                    break;
                                case "multi-select":
                                    StringBuilder old_value = new StringBuilder();
                                    // The record_id tag holds the selected keys;
                                    // Utils.GetMultiSelectKeyBasedOnValue converts them for
                                    // saving, and the result is checked for required and saved
                                    // under the bare field name.
                                    if (!linearLayout.getTag(R.id.record_id).equals("")) {
                                        String dom_name = linearLayout.getTag(R.id.dom_name).toString();
                                        String function = linearLayout.getTag(R.id.function).toString();
                                        String value = linearLayout.getTag(R.id.record_id).toString();
                                        old_value = Utils.GetMultiSelectKeyBasedOnValue(getActivity(), dom_name, value,function);
                                    }
                                    CheckFieldIsRequiredOrNot(tag, old_value.toString(),requiredFieldChecks,linearLayout,requiredFields,moduleName);
                                    name_value_list.put(tag, old_value.toString());
                                    break;
                                case "text-relationship":
                                    // A checked box saves the picked record into related_modules
                                    // under the field name, skipping an empty id; an unchecked box
                                    // saves the typed text under the field name plus "_name".
                                    int childCount = linearLayout.getChildCount();
                                    for (int i = 0; i < childCount; i++) {
                                        LinearLayout linearLayout1 = (LinearLayout) view;
                                        CheckBox checkBox = (CheckBox) linearLayout1.getChildAt(0);
                                        if (checkBox.isChecked()) {
                                            TextInputLayout inputLayout = (TextInputLayout) linearLayout1.getChildAt(2);
                                            String table_name = Objects.requireNonNull(inputLayout.getEditText()).getTag(R.id.table_name).toString();
                                            String name_relation = inputLayout.getEditText().getTag(R.id.name).toString();
                                            String record_id = inputLayout.getEditText().getTag(R.id.record_id).toString();
                                            String relate_module = inputLayout.getEditText().getTag(R.id.relate_module).toString();
                                            if (record_id.isEmpty()) {
                                                continue;
                                            }
                                            Map<String, String> name_value1 = new LinkedHashMap<>();
                                            name_value1.put("id", "" + record_id);
                                            name_value1.put("module_name", relate_module);
                                            name_value1.put("table_name", table_name);
                                            name_value1.put("current_module", moduleName);

                                            if (!related_modules.containsKey(name_relation)) {
                                                related_modules.put(name_relation, name_value1);
                                            }
                                            name_value_list.put((moduleName1 + "related_modules"), related_modules);
                                        } else {
                                            TextInputLayout inputLayout = (TextInputLayout) linearLayout1.getChildAt(1);
                                            String inputlayout_name = "";
                                            if (inputLayout.getEditText() != null) {
                                                inputlayout_name = inputLayout.getEditText().getTag(R.id.name).toString();
                                            }
                                            String text_relation = FromHtml.getText(inputLayout.getEditText().getText().toString());
                                            if (!text_relation.isEmpty()) {
                                                name_value_list.put((inputlayout_name + "_name"), text_relation);
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    // The team container: rows are read in order, the primary
                                    // row's id goes to the front and the others follow, so rows
                                    // t1, t2 (primary), t3 give "t2,t1,t3" under
                                    // "<module>_teamsSet".
                                    if (tag.contains("team_set_id")) {
                                        if (linearLayout != null && linearLayout.getChildCount() > 0) {
                                            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                                                LinearLayout ll1 = (LinearLayout) linearLayout.getChildAt(i);

                                                TextInputLayout inputLayout1 = (TextInputLayout) ll1.getChildAt(1);
                                                String record_id = inputLayout1.getEditText().getTag(R.id.record_id).toString();
                                                boolean primary = false;
                                                if ((Boolean) inputLayout1.getEditText().getTag(R.id.primary) != null) {
                                                    primary = (boolean) inputLayout1.getEditText().getTag(R.id.primary);
                                                }
                                                try {
                                                    // An id held as a JSON list is reduced to its last
                                                    // element.
                                                    if (record_id.contains("[") && record_id.contains("]")) {
                                                        JSONArray jsonArray = new JSONArray(record_id);
                                                        for (int j = 0; j < jsonArray.length(); j++) {
                                                            record_id = jsonArray.getString(j);
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // The primary team is placed first in the list
                                                if (!primary) {
                                                    if (!teams_set_id.equals("")) {
                                                        teams_set_id = teams_set_id + "," + record_id;
                                                    } else {
                                                        teams_set_id = record_id;
                                                    }
                                                } else {
                                                    if (primary) {
                                                        if (!teams_set_id.equals("")) {
                                                            teams_set_id = record_id + "," + teams_set_id;
                                                        } else {
                                                            teams_set_id = record_id;
                                                        }
                                                    }
                                                }
                                                if (!teams_set_id.equals("")) {
                                                    name_value_list.put((moduleName1 + "teamsSet"), teams_set_id);
                                                }

                                            }
                                        }
                                        break;
                                    }
                                    // Date, time and datetime layouts keep a text layout at child
                                    // 0 and, for datetime, the time layout at child 1.
                                    TextInputLayout inputLayout1 = (TextInputLayout) linearLayout.getChildAt(0);
                                    Editable getText = null;
                                    Editable gettimetext = null;
                                    boolean datetime = false;
                                    String date_time_type = "";

                                    switch (view_type) {
                                        case "date":
                                            getText = Objects.requireNonNull(inputLayout1.getEditText()).getText();
                                            date_time_type = "date";
                                            break;
                                        case "time":
                                            gettimetext = inputLayout1.getEditText().getText();
                                            date_time_type = "time";
                                            break;
                                        case "datetime":
                                            TextInputLayout inputLayout2 = (TextInputLayout) linearLayout.getChildAt(1);
                                            getText = inputLayout1.getEditText().getText();
                                            gettimetext = inputLayout2.getEditText().getText();
                                            datetime = true;
                                            break;
                                    }

                                    if (getText == null) {
                                        getText = Editable.Factory.getInstance().newEditable("");
                                    }
                                    if (gettimetext == null) {
                                        gettimetext = Editable.Factory.getInstance().newEditable("");
                                    }

                                    String text_date = "";
                                    if (datetime) {
                                        // Datetime joins the two texts with a space and converts
                                        // them from the user's format and zone to yyyy-MM-dd
                                        // HH:mm:ss in UTC; dates convert to yyyy-MM-dd and times
                                        // to HH:mm:ss.
                                        getText = Editable.Factory.getInstance().newEditable(getText + " " + gettimetext);
                                        text_date = Utility.getDateTime(getActivity(), getText.toString(), "CRM_DATETIME_FORMAT", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "Create");
                                    } else {
                                        if (date_time_type.equals("date")) {
                                            text_date = Utility.getDate(getActivity(), getText.toString(), "CRM_DATE_FORMAT", "yyyy-MM-dd", "Create");
                                        } else {
                                            text_date = Utility.getTime(getActivity(), gettimetext.toString(), "CRM_TIME_FORMAT", "HH:mm:ss", "Create");
                                        }
                                    }

                                    // A rule is registered only when the converted value is empty,
                                    // so a filled date adds no rule.
                                    if (text_date.trim().equals("")) {
                                        addFormValidation(inputLayout1.getEditText(), tag, text_date, view_type, moduleName);
                                    }

                                    // Meeting, Call and Message also keep the converted start_date
                                    // and end_date for the duration; every module saves the value
                                    // under "<module>_<name>".
                                    if (moduleName.equals("Meeting") || moduleName.equals("Call") || moduleName.equals("Message")) {
                                        switch (tag) {
                                            case "start_date":
                                                name_value_list.put(moduleName1 + tag, text_date);
                                                start_date = text_date;
                                                break;
                                            case "end_date":
                                                due_date = text_date;
                                                name_value_list.put(moduleName1 + tag, text_date);
                                                break;
                                            default:
                                                name_value_list.put(moduleName1 + tag, text_date);
                                                break;
                                        }
                                    } else {

                                        name_value_list.put(moduleName1 + tag, text_date);
                                    }

                                    break;
                            }
                        } else if (class_name.equalsIgnoreCase("LinearLayout")) {
                            // File layouts: attachments are read from the adapter of the list at
                            // child 1; picked files send their Base64 content and loaded ones
                            // their fileId.
                            View btn_getFile = view;
                            String view_type = btn_getFile.getTag(R.id.view_type).toString();
                            String get_filename = btn_getFile.getTag(R.id.name).toString();

                            // A trailing "_button" is dropped from the field name for the key.
                            String field_name = get_filename.replace("_button", "");

                            ArrayList<Object> noteAttachment = new ArrayList<>();
                            // Save runs on one fragment for every tab, so the attachments are read
                            // from the list shown under this field.
                            ArrayList<HashMap<String, String>> ArrayMapNoteAttachment = new ArrayList<>();
                            // The adapter is null until the list has been filled once, and then no
                            // files are read.
                            AttachmentListAdapter shown = (AttachmentListAdapter) ((ListView) ((LinearLayout) view).getChildAt(1)).getAdapter();
                            for (int i = 0; shown != null && i < shown.getCount(); i++) ArrayMapNoteAttachment.add(shown.getItem(i));

                            if (view_type.equals("file") || view_type.equals("custom-file")) {
                                if (ArrayMapNoteAttachment.size() > 0) {

                                    for (int i = 0; i < ArrayMapNoteAttachment.size(); i++) {
                                        HashMap<String, String> item = ArrayMapNoteAttachment.get(i);

                                        Map<String, String> fileAttachment = new LinkedHashMap<>();
                                        fileAttachment.put("filename", item.get("filename"));

                                        String base64_string = "";
                                        if (item.containsKey("base64_string")) {
                                            base64_string = item.get("base64_string");
                                        }

                                        if (base64_string != null && !base64_string.isEmpty()) {
                                            fileAttachment.put("base64_string", item.get("base64_string"));
                                        } else {
                                            fileAttachment.put("fileId", item.get("fileId"));
                                        }
                                        noteAttachment.add(fileAttachment);
                                    }
                                }
                                name_value_list.put((moduleName1 + field_name), noteAttachment);
                            }
                        }
                    }

                    /* Calculating number of hours and minutes based on start date and end date  for meeting and call module*/
                    if (start_date != null && due_date != null && !start_date.equals("null") && !due_date.equals("null")) {
                        // Runs for any module once both dates hold values; unparseable ones add
                        // nothing.
                        getHoursMinutes(name_value_list, start_date, due_date);
                    }

                    // The login user id is written under "<module>_assigned_user_id" unless the
                    // map holds a bare "assigned_user_id" key.
                    if (!name_value_list.containsKey("assigned_user_id")) {
                        name_value_list.put((moduleName1 + "assigned_user_id"), myPreference.getData("LOGIN_USER_ID"));
                    }

                    boolean err_flag = false;
                    // Validation errors count only when Required is "1"; validate() also shows the
                    // error marks on failing fields.
                    if (Required.equals("1")) {
                        if (!formValidation.validate() || RichEmprtyFlag) {
                            err_flag = true;
                        }
                    }
                    getsaveDataInterface.CheckValidation(err_flag, moduleName);

                }
            }
        }


        return name_value_list;
    }

    /**
     * Parses both "yyyy-MM-dd HH:mm:ss" strings in the device's default zone and writes into the
     * given map, the one Get_Save_Data returns. If either parse fails, nothing is written. Seconds
     * are truncated.
     * Example: 10:00:00 to 11:45:30 is 6330 s, which is 105 min, giving hours "1" and minutes
     * "45".
     */
    private void getHoursMinutes(Map<String, Object> name_value_list, String start, String end) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1;
        Date date2;
        try {
            date1 = simpleDateFormat.parse(start);
            date2 = simpleDateFormat.parse(end);
        } catch (ParseException e) {
            return;
        }


        long difference = date2.getTime() - date1.getTime();
        long totalSeconds = difference / 1000;

        if (totalSeconds <= 0) {
            name_value_list.put("duration_hours", "0");
            name_value_list.put("duration_minutes", "0");
            return;
        }

        long totalMinutes = totalSeconds / 60;

        int minutesPart = (int) (totalMinutes % 60);

        int hoursPart = (int) (totalMinutes / 60);

        name_value_list.put("duration_hours", String.valueOf(hoursPart));
        name_value_list.put("duration_minutes", String.valueOf(minutesPart));
    }

    // Appends one result per call to requiredFieldChecks: false when the field is required (flag
    // "1") and its value is empty, or when a required checkbox holds "0"; a false result also adds
    // the field's display label to requiredFields and focuses the view. Fields that are not
    // required add true.
    private void CheckFieldIsRequiredOrNot(String fieldName, String value, ArrayList<Boolean> requiredFieldChecks, View view, ArrayList<String> requiredFields, String moduleName) {
        String required = db.getQueryResult(Module_key + "convert_lead", "required", fieldName);

        if (required.equals("1")) {
            String type = Utils.GetModuleNameBasedOnField(getActivity(), Module_key, fieldName, "name", "type");
            String label = Utils.GetModuleNameBasedOnField(getActivity(), Module_key, fieldName, "name", "display_label");
            if (value == null || value.isEmpty()) {
                requiredFieldChecks.add(false);
                requiredFields.add(label);
                view.requestFocus();
            } else {
                if (type.equals("checkbox") && value.equals("0")) {
                    requiredFieldChecks.add(false);
                    requiredFields.add(label);
                    view.requestFocus();

                } else {
                    requiredFieldChecks.add(true);
                }
            }


        } else {
            requiredFieldChecks.add(true);
        }

    }

    // Registers AwesomeValidation rules for one edit text. Required fields get format rules for
    // email, phone, website and zipcode plus a non-empty rule; optional fields get the format
    // rules only when they hold text. The rules are checked later, when Get_Save_Data calls
    // validate.
    public void addFormValidation(EditText editText, String tag, String text, String view_type, String moduleName) {

        // clear() only takes the error marks off the fields checked so far; their rules stay for
        // the validate() call in Get_Save_Data. The required flag is looked up under moduleName,
        // not Module_key.
        formValidation.clear();
        // The required flag is read from the table named after moduleName.
        String isRequired = db.getQueryResult(moduleName + "convert_lead", "required", tag);
        if (isRequired.equals("1")) {
            if (view_type.equals("email")) {
                formValidation.addValidation(getActivity(), editText.getId(), Patterns.EMAIL_ADDRESS, R.string.err_email);
            }

            if (view_type.equals("phone")) {
                formValidation.addValidation(getActivity(), editText.getId(), Patterns.PHONE, R.string.err_tel);
            }

            if (tag.equals("website")) {
                formValidation.addValidation(getActivity(), editText.getId(), Patterns.WEB_URL, R.string.err_weburl);
            }


            if (tag.equals("zipcode")) {
                // "\\d+" accepts digits only, at least one.
                formValidation.addValidation(getActivity(), editText.getId(), "\\d+", R.string.err_zipcode);
            }


            if (tag.equals("name") || tag.equals("first_name") || tag.equals("last_name")) {
                // Required name fields are also forced to a single line.
                editText.setSingleLine(true);
            }

            if ("comment".equals(view_type)) {
                formValidation.addValidation(getActivity(), editText.getId(), "^\\\\s*", R.string.err_required);
            }
            // "[\\s*\\S*]+" is a class of whitespace, non-whitespace and "*", so it matches any
            // text of one or more characters and fails only an empty field.
            formValidation.addValidation(getActivity(), editText.getId(), "[\\s*\\S*]+", R.string.err_required);
        }
        else {

                // Optional fields with text get only format rules; an empty optional field adds
                // none.
                if (text != null && !text.equals("")) {
                    if (tag.equals("name")) {
                        formValidation.addValidation(getActivity(), editText.getId(), "[\\s*\\S*]+", R.string.err_name);
                    }
                    if (view_type.equals("email")) {
                        formValidation.addValidation(getActivity(), editText.getId(), Patterns.EMAIL_ADDRESS, R.string.err_email);
                    }

                    if (view_type.equals("phone")) {
                        formValidation.addValidation(getActivity(), editText.getId(), Patterns.PHONE, R.string.err_tel);
                    }

                    if (tag.equals("website")) {
                        formValidation.addValidation(getActivity(), editText.getId(), Patterns.WEB_URL, R.string.err_weburl);
                    }


                    if (tag.equals("zipcode")) {
                        formValidation.addValidation(getActivity(), editText.getId(), "\\d+", R.string.err_zipcode);
                    }
                }


        }

    }


    // Returns true (an error) when the field is required, shown and empty; comment fields check
    // the edit text itself and set or clear its error mark. A field that is not required or not
    // shown returns false. QueryDB is the module whose table holds the flag.
    private boolean addFormValidationView(View viewId, String valid_field_id, String val,
                                          String view_type, String QueryDB) {

        boolean isError = false;

        // condition to check required , visibility or tab visible
        if (db.getQueryResult(QueryDB + "convert_lead", "required"
                , valid_field_id).equals("1")
                && (viewId.getVisibility() == View.VISIBLE || viewId.isShown())) {

            // A required, shown field takes focus whether or not it is empty.
            viewId.requestFocus();
            if (view_type.equals("comment")) {

                EditText txt_comment = (EditText) viewId;
                String error = "";
                if (txt_comment.getText().toString().isEmpty()) {
                    error = getString(R.string.err_required);
                    isError = true;
                    txt_comment.setError(error);
                    txt_comment.requestFocus();
                    return true;
                } else {
                    txt_comment.setError(null);
                    return false;
                }


            } else {
                // Other views rely on the value passed in, here the editor's HTML.
                if (val == null || val.isEmpty()) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return isError;
    }

    // Registers a custom rule for a required spinner: it passes when the spinner shows a non-empty
    // item and the saved value is non-empty; otherwise the selected item's text is marked red with
    // the error message. The second and third callbacks set and clear that mark.
    private void addFormValidation1(CustomSearchableSpinner viewId, String valid_field_id,
                                    String QueryDB, String valueSpinner) {

        // Clearing only takes the error marks off; every rule registered earlier on formValidation
        // stays.
        formValidation.clear();
        // condition to check required , visibility or tab visible
        if (db.getQueryResult(QueryDB + "convert_lead"
                , "required"
                , valid_field_id).equals("1")) {

            // The rule is keyed by the spinner's view id, so each spinner built needs a distinct
            // id.
            formValidation.addValidation(getActivity(), viewId.getId(),
                    (ValidationHolder holder) -> {

                        if (((holder.getView()) != null)) {
                            if ((((Spinner) holder.getView()).getSelectedItem() != null &&
                                    !((Spinner) holder.getView()).getSelectedItem().toString().equals("")) &&
                                    (valueSpinner != null && !valueSpinner.equals(""))) {
                                return true;
                            }
                            TextView errorText = (TextView) ((Spinner) holder.getView()).getSelectedView();
                            if (errorText != null) {
                                errorText.setError(holder.getErrMsg());
                                errorText.setTextColor(Color.RED);
                            }
                            return false;
                        }
                        return true;
                    }, (ValidationHolder holder) -> {
                TextView errorText = (TextView) ((Spinner) holder.getView()).getSelectedView();
                if (errorText != null) {
                    errorText.setError(holder.getErrMsg());
                    errorText.setTextColor(Color.RED);
                }

            }, (ValidationHolder holder) -> {
                TextView errorText = (TextView) ((Spinner) holder.getView()).getSelectedView();
                if (errorText != null) {
                    errorText.setError(null);
                    errorText.setTextColor(Color.BLACK);
                }
            }, R.string.err_required);

        }
    }


    // Applies one field's access rule for a non-admin user: "read_owner_write" disables the view
    // (for layouts, the layout and its direct children) when the record belongs to someone else;
    // "owner_read_owner_write" shows and enables it for the owner and hides and disables it for
    // others. Empty or other permissions change nothing.
    private void RestrictFieldsAccess(View viewId, String assigned_user_id_value,
                                      String assigned_user_id_permission) {

        if (assigned_user_id_value == null)
            return;
        if (assigned_user_id_permission == null)
            assigned_user_id_permission = "";

        String fieldTypes = Utils.getClassName(viewId.getClass());
        // Admins and fields without a permission keep their current state.
        if (!isAdmin.equals("1") && !assigned_user_id_permission.equals("")) {

            String f_owner_id = assigned_user_id_value.trim();
            String f_owner_permission = assigned_user_id_permission.trim();
            /************************ field access permission start ********************************/
            if (f_owner_permission.trim().equals("read_owner_write")) {
                // Owner ids are compared after trimming in this branch.
                if (!f_owner_id.trim().equals(assigned_user_id)) {
                    if (fieldTypes.equalsIgnoreCase("LinearLayout")) {
                        LinearLayout ll = (LinearLayout) viewId;
                        String ViewId = ll.getTag(R.id.view_type).toString();
                        ll.setEnabled(false);

                        // Only direct children are disabled; views nested deeper keep their state.
                        for (int i = 0; i < ll.getChildCount(); i++) {
                            View vi = ll.getChildAt(i);
                            vi.setEnabled(false);

                        }
                    } else {

                        viewId.setEnabled(false);
                    }
                }
            } else if (assigned_user_id_permission.equals("owner_read_owner_write")) {
                // This branch compares the untrimmed owner id.
                if (assigned_user_id_value.equals(assigned_user_id)) {
                    viewId.setEnabled(true);
                    viewId.setVisibility(View.VISIBLE);
                } else {
                    viewId.setEnabled(false);
                    viewId.setVisibility(View.GONE);
                }
            }
        }
    }



    // List adapter for the suggestions dialog. mapArrayList is the list shown and mapArrayListAll
    // the whole group; both start as the same list object, and filtering replaces only
    // mapArrayList. Tapping a row's name opens the record, and its link button closes the dialog
    // and links the record through Action_perform.
    public class ConvertedLeadSuggestionsAdapter extends BaseAdapter implements Filterable {

        private final Activity activity;
        ArrayList<LinkedHashMap<String, Object>> mapArrayList;
        /**
         * Never reassigned, so every search runs over the whole group.
         */
        private final ArrayList<LinkedHashMap<String, Object>> mapArrayListAll;
        String module_name;
        List<View> allview_header;
        /**
         * Reassigned on each getView call; the listeners capture the row's own map rather than
         * these fields.
         */
        TextView txt_Initials, txt_header;
        IconicsTextView link_btn;
        private final AlertDialog alertDialog;
        final MySharedPreference myPreference;

        public ConvertedLeadSuggestionsAdapter(Activity activity,
                                               ArrayList<LinkedHashMap<String, Object>> mapArrayList,
                                               String module_name, List<View> allview_header
                , AlertDialog mAlertDialog) {
            this.activity = activity;
            this.mapArrayList = mapArrayList;
            this.mapArrayListAll = mapArrayList;
            this.module_name = module_name;
            this.allview_header = allview_header;
            this.alertDialog = mAlertDialog;
            myPreference = MySharedPreference.getInstance(activity);
        }

        @Override
        public int getCount() {
            return mapArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return mapArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            // Rows are recycled through convertView, and each bind resets the texts, tags and both
            // listeners.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.converted_lead_suggestions_list_item, parent, false);

            }
            // Applies the secure-window flag on each bind, under the same preference as the
            // fragment.
            if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
            txt_Initials = convertView.findViewById(R.id.txt_Initials);
            txt_header = convertView.findViewById(R.id.txt_header);
            link_btn = convertView.findViewById(R.id.link_btn);

            String module_name_key = "", moduleid_key = "";
            LinkedHashMap<String, Object> emp = mapArrayList.get(position);


            if (emp.containsKey("id")) {
                moduleid_key = String.valueOf(emp.get("id"));
            }
            if (emp.containsKey("name")) {
                module_name_key = String.valueOf(emp.get("name"));
            }

            // Utils.SetBackgroundColorOnInitials fills the initials badge from the record name.
            Utils.SetBackgroundColorOnInitials(activity, txt_Initials
                    , module_name_key, false);

            txt_header.setTag(R.id.record_id, moduleid_key);
            txt_header.setTag(R.id.relate_module, module_name_key);
            txt_header.setTextColor(Color.BLACK);
            txt_header.setText(Html.fromHtml("<u>" + module_name_key + "</u>"));
            txt_header.setOnClickListener(view -> {

                String record_id, name;

                record_id = emp.containsKey("id") ? String.valueOf(emp.get("id")) : "";
                name = emp.containsKey("name") ? String.valueOf(emp.get("name")) : "";

                // Opens the record while the dialog stays open; only the link action closes it.
                Action_perform("detail", module_name, record_id, name,
                        allview_header);
            });

            // Closes the dialog before linking, so the header field is filled with the dialog
            // gone.
            link_btn.setOnClickListener(view -> {
                alertDialog.dismiss();
                String record_id, name;

                record_id = emp.containsKey("id") ? String.valueOf(emp.get("id")) : "";
                name = emp.containsKey("name") ? String.valueOf(emp.get("name")) : "";

                Action_perform("link", module_name, record_id, name,
                        allview_header);
            });


            return convertView;
        }


        // filter
        @Override
        public Filter getFilter() {
            // A new filter is returned on every call, and the search box asks for one at every
            // change.
            return new Filter() {

                @Override
                protected FilterResults performFiltering(final CharSequence personName) {
                    final FilterResults oReturn = new FilterResults();
                    final ArrayList<LinkedHashMap<String, Object>> results = new ArrayList<>();

                    // Case-insensitive substring match on each record's "name" over the whole
                    // group; an empty query restores the whole group.
                    if (personName != null && personName.length() != 0) {
                        //fill list if text entered is suggestion
                        for (int i = 0; i < mapArrayListAll.size(); i++) {

                            String name = String.valueOf(mapArrayListAll.get(i).get("name"));
                            if (name.toUpperCase().contains(personName.toString().toUpperCase())) {

                                results.add(mapArrayListAll.get(i));
                            }
                        }
                        oReturn.values = results;
                        oReturn.count = results.size();

                    } else {
                        oReturn.values = mapArrayListAll;
                        oReturn.count = mapArrayListAll.size();
                    }

                    return oReturn;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    // The results replace only the shown list, and notifyDataSetChanged redraws
                    // the dialog rows.
                    mapArrayList = (ArrayList<LinkedHashMap<String, Object>>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
    }
}
