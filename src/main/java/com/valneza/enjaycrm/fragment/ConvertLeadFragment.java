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

@SuppressWarnings({"SimpleDateFormat", "FieldCanBeLocal"})
public class ConvertLeadFragment extends Fragment {

    private final int TextRelationshipLayout = 123;
    private final int Select_record = 222;
    private final String teamPrefix = "team_set_id";

    public AndroidDataStorage storageActions;
    MySharedPreference myPreference;
    private final Handler handler = new Handler();
    private final List<View> allViews_header = new ArrayList<>();
    private final String create = "_create"; // Create Layout tag name;
    private final String suggestions = "_suggestions";
    private final String convert_lead_req_table = "convert_lead";
    private final HashMap<String, String> SpinnerFieldAndValues = new HashMap<>();
    private final HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<>();
    private final ArrayList<ImageView> BtnPrimaryVisibleTo = new ArrayList<>();
    private HashMap<String, String> spinner_list;
    private HashMap<String, Double> map;
    private DBDynamicForm db;
    private AlertDialog dialog;
    private LinearLayout linear_create;
    private LinearLayout linear_header;
    private String parent_module;
    private String RecordAssignedUserID = "";
    private boolean RequestFlagForTeamField = false;
    private CheckBox checkBox_main;
    private Map<String, Object> name_value_list = new LinkedHashMap<>();
    private ArrayList<HashMap<String, Object>> arrayListRecords;
    private ArrayList<HashMap<String, String>> ArrayMapNoteAttachment = new ArrayList<>();
    private LinearLayout.LayoutParams params;
    private List<View> allViews = new ArrayList<>();
    String time = "";
    private ListView lvAttach;
    private static final SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private ArrayList<String> mTeamCollection;
    private LinearLayout linearTeamLayout;
    private int teamCount = 0;
    private boolean RichEmprtyFlag = false;
    private ArrayList<TextInputLayout> genratedVisibleTo;
    private String start_date = "", due_date = "";
    private String isAdmin = "";
    private AccountDataSet account_data_interface;
    private GetSaveData getsaveDataInterface;
    private String assigned_user_id = "";
    private AwesomeValidation formValidation;
    private String Module_key, module_label, module_required;

    public ConvertLeadFragment() {
        // Required empty public constructor
    }

    // The record list travels in the arguments as a Serializable, so it is restored when the
    // fragment is recreated.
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
        // Without arguments, Module_key stays null and the team and visible-to lists are never
        // created.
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
        // Both callbacks are bound only when the host is ConvertLeadActivity; a failed cast is
        // printed and the rest stay null.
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
        db = DBDynamicForm.getInstance(getActivity());
        myPreference = MySharedPreference.getInstance(getActivity());

        if (getActivity() != null) {
            storageActions = new AndroidDataStorage().getInstance(getActivity());
        }

        assigned_user_id = myPreference.getData("LOGIN_USER_ID");
        isAdmin = myPreference.getData("IS_USER_ADMIN");
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, not dp.
        params.setMargins(5, 5, 5, 5);

        linear_create = (LinearLayout) view.findViewById(R.id.layout1);
        linear_create.setTag(R.id.relate_module, Module_key);
        // For example, "Account" gives the tag "Account_create", which identifies the create form
        // among allViews_header.
        linear_create.setTag(R.id.name, Module_key + create);
        allViews_header.add(linear_create);

        linear_header = (LinearLayout) view.findViewById(R.id.header_ll);
        linear_header.setTag(R.id.relate_module, Module_key);
        linear_header.setTag(R.id.name, Module_key + "_header");
        allViews_header.add(linear_header);

        // create layout view section
        createForm_headerSection();

        return view;
    }

    @Override
    public void onPause() {
        // Starting from a fresh map means values from the previous collection do not carry over;
        // this only happens when hosted by ConvertLeadActivity.
        if (getActivity() instanceof ConvertLeadActivity) {
            name_value_list = new LinkedHashMap<>();
            Return_data_activity();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // This resets the map for the same reason as in onPause.
        if (getActivity() instanceof ConvertLeadActivity) {
            name_value_list = new LinkedHashMap<>();
            Return_data_activity();
        }
        super.onResume();
    }

    private void createForm_headerSection() {

        // The table name has no separator; for example, "Account" gives "Accountconvert_lead".
        db.createTable(Module_key + convert_lead_req_table);

        // section 1
        {
            checkBox_main = new CheckBox(getActivity());
            checkBox_main.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            checkBox_main.setId(View.generateViewId());
            checkBox_main.setTag(R.id.name, Module_key + create);
            checkBox_main.setTag(R.id.relate_module, Module_key);
            checkBox_main.setText(FromHtml.getText("Create " + module_label));
            // This is checked before the listener is attached, so creating the box does not
            // trigger CreateOrSelect.
            checkBox_main.setChecked(true);
            checkBox_main.requestFocus();
            // Empty name and id mean toggling only swaps which section is visible; it never fills
            // in a selected record.
            checkBox_main.setOnCheckedChangeListener((buttonView, isChecked) -> CreateOrSelect("", ""));
            allViews_header.add(checkBox_main);
            linear_header.addView(checkBox_main, params);

            if ("Opportunity".equalsIgnoreCase(Module_key)) {
                // The box is already checked, so no change event fires here; Opportunity gets no
                // relate picker and always creates.
                checkBox_main.setChecked(true);
                checkBox_main.setVisibility(View.VISIBLE);
            } else {
                // This must run after checkBox_main exists, because SelectTypeField calls
                // CreateOrSelect, which reads its checked state.
                SelectTypeField();
            }
        }

        // section 2
        {
            // The Lead module name shown in both copy checkboxes comes from the local form
            // database.
            String name = db.getModuleName("Lead", "module_name", "module_plural");

            CheckBox checkBox = new CheckBox(getActivity());
            checkBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            checkBox.setId(View.generateViewId());
            checkBox.setText(FromHtml.getText("Copy Activities From " + name));
            checkBox.setTag(R.id.name, "activities");
            checkBox.setChecked(false);
            // section 3
            CheckBox checkBox1 = new CheckBox(getActivity());
            checkBox1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            checkBox1.setId(View.generateViewId());
            checkBox1.setText(FromHtml.getText("Copy Notes From " + name));
            checkBox1.setTag(R.id.name, "notes");
            // Notes are copied by default, while activities start unchecked.
            checkBox1.setChecked(true);

            // create layout view section
            createForm();

            allViews_header.add(checkBox);
            linear_header.addView(checkBox, params);
            allViews_header.add(checkBox1);
            linear_header.addView(checkBox1, params);

            // Suggestion section
            int size = arrayListRecords != null ? arrayListRecords.size() : 0;
            // Only non-Opportunity modules get a suggestion container, tagged module +
            // "_suggestions", which Suggestion_data later refills.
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

            // Stored record details are used when present; otherwise the current values are
            // returned to the activity.
            if (arrayListRecords != null && size > 0) {
                setRecordDetails(arrayListRecords);
            } else {
                Return_data_activity();
            }
        }
    }

    private void SelectTypeField() {
        // For example, "Account" gives "account_id".
        String field_name = (Module_key + "_id").toLowerCase();
        db.insertCreateLayout("relate", field_name, module_label + " Name", module_required, Module_key, "", "");

        EditText editText = new EditText(getActivity());
        editText.setId(View.generateViewId());
        editText.setTag(R.id.view_type, "relate");
        editText.setTag(R.id.name, field_name);
        editText.setTag(R.id.relate_module, Module_key);
        editText.setTag(R.id.record_id, "");
        // The field is never typed into: no focus, no keyboard, and no long-press menu. Its value
        // comes only from the picker or the clear icon.
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setInputType(InputType.TYPE_NULL);
        editText.setTextSize(16);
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

        // This reads back the row stored just above; "1" marks the field required and adds " *" to
        // the hint.
        String required = db.getQueryResult(Module_key + convert_lead_req_table, "required", field_name);
        if (required.equals("1")) {
            textInputLayout.setHint(module_label + " Name *");
        } else {
            textInputLayout.setHint(module_label + " Name");
        }

        allViews_header.add(textInputLayout);
        linear_header.addView(textInputLayout, params);

        // This runs after the relate field is in allViews_header, so it is hidden while the create
        // box is checked.
        CreateOrSelect("", "");

        editText.setOnClickListener(v -> {
            String name = editText.getTag(R.id.name).toString();
            String relate_module = editText.getTag(R.id.relate_module).toString();
            String field_text = editText.getText().toString();
            Intent intent = new Intent(getActivity(), RecordsListActivity.class);
            intent.putExtra("relate_module", relate_module);
            intent.putExtra("name", name);
            intent.putExtra("record_id", "");
            intent.putExtra("field_text", field_text);
            intent.putExtra("LIST_TYPE", "RELATE_LIST");
            // Select_record (222) identifies the picker's result when it returns.
            startActivityForResult(intent, Select_record);
        });

        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, GetCrossArrowIcon(), null);
        editText.setCompoundDrawablePadding(4);

        editText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // ACTION_UP within the end drawable's width, measured back from the right edge,
                // counts as a tap on the clear icon. Returning true consumes the touch, so the
                // click listener does not also open the record picker.
                if (event.getRawX() >= editText.getRight() - editText.getCompoundDrawables()[2].getBounds().width()) {
                    if (!editText.getText().toString().isEmpty()) {
                        editText.setText("");
                        editText.setTag(R.id.record_id, "");
                        Update_Account_data(checkBox_main.isChecked());
                    } else {
                        ToastMsgCustom.ShowWarningMsg(getActivity(), getString(R.string.select_record_warning_message));
                    }
                    return true;
                }
            }
            return false;
        });
    }

    // This builds a close icon with a right-angle arrow layered after it, used as the end drawable
    // of the relate field.
    private Drawable GetCrossArrowIcon() {
        Drawable[] layers = new Drawable[2];
        Drawable d1 = new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_close).colorRes(Utils.getAttr(getActivity(), "colorPrimary")).sizeDp(15);
        Drawable d2 = new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_angle_right).colorRes(R.color.cardview_separator).sizeDp(10);

        layers[0] = d1;
        layers[1] = d2;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // Relative insets and per-layer gravity need API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layerDrawable.setLayerInsetEnd(0, d2.getIntrinsicHeight());
            layerDrawable.setLayerGravity(1, Gravity.END);
        } else {
            layerDrawable.setLayerInset(1, 40, d2.getIntrinsicHeight(), 40, 0);
        }
        // This overwrites the left, top, right and bottom insets of the close icon, leaving 10 on
        // the left and 40 on the right.
        layerDrawable.setLayerInset(0, 10, 0, 40, 0);

        // This replaces every inset set on layer 1 above, including the pre-M values, so the angle
        // always ends up inset 150 from the left and 10 from the right.
        layerDrawable.setLayerInset(1, 150, 0, 10, 0);
        return layerDrawable;
    }

    // Checked means create a new record: show the create form and hide the relate picker.
    // Unchecked does the reverse. Validation styling is refreshed after either case.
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

    // This only acts for Account. When selecting an existing record, it sends the first relate
    // field that has both text and a record id. When creating, it sends the "name" field's text
    // with an empty id. Each loop stops at its first match.
    private void Update_Account_data(boolean isChecked) {
        if (Module_key.equals("Account")) {
            if (!isChecked) {
                for (View view : allViews_header) {
                    String className = Utils.getClassName(view.getClass());
                    if (className.equalsIgnoreCase("TextInputLayout")) {
                        TextInputLayout textInputLayout = (TextInputLayout) view;
                        // Every EditText inside a TextInputLayout in allViews_header must carry a
                        // view_type tag, or toString throws.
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

    // Only relate fields are touched. A name and id are applied only when both are non-empty, and
    // the field is then disabled so the choice cannot change. Visibility is applied either way.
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

    // This clears the container tagged RelateModule + "_suggestions", then builds one suggestion
    // view per entry whose "data" list is non-empty. Any exception is printed and ends the loop,
    // skipping the remaining entries.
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

                    // String.valueOf turns a missing description into the text "null".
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

    // The host passes the chosen or typed Account name and its record id, which is empty when
    // creating.
    public interface AccountDataSet {

        void Account_Data(String name, String record_id);
    }

    // The host implements this to collect the form values and run validation.
    public interface GetSaveData {

        void SaveData(Map<String, Object> name_value_list);

        void SaveData_view(String parent_module, List<View> view_adcanced_info_all_views, List<View> view_advanced, String parent_recordID);

        void CheckValidation(boolean Accept_Decline, String parent_module);
    }
}
