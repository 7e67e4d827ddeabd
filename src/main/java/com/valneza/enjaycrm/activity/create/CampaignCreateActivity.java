/*
 * Builds and submits a form that creates or edits a campaign record: subject, description, daily
 * begin and end times, one tag, a message owner, and a list of sequence steps. Each step pairs a
 * template with an interval and a set of channels. Each step is a view tree built in code inside
 * ll_add_template_selection and is mirrored by one map in mapArrayList_template_interval, whose
 * index equals the row's view id (Count). Listeners keep the views and maps in step through
 * UpdateSequenceArray. In edit mode the record is fetched after a short delay and written back
 * into the views. On save, validation runs, GetSequenceData flattens the kept steps, and SetEntry
 * sends the fields before the detail screen opens.
 */
package com.valneza.enjaycrm.activity.create;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.CampaignDetailActivity;
import com.valneza.enjaycrm.activity.others.InstantAutoComplete;
import com.valneza.enjaycrm.adapter.DynamicUserSelectionAdapter;
import com.valneza.enjaycrm.adapter.SearchFilterAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.SimpleCallback;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.model.Users;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.singleton.TagModuleConcept;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.sqlitedb.DBEmailList;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.GetEntry;
import com.valneza.enjaycrm.webservices.SetEntry;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignCreateActivity extends AppCompatActivity {

    /**
     * Holds one child LinearLayout per sequence step. The validation, channel and interval methods
     * find a step by walking these children and matching view ids, and they cast each child by its
     * fixed position. The child order built in CreateAddTemplate must therefore stay as it is, or
     * those casts will fail.
     */
    LinearLayout ll_add_template_selection;
    private TextView btn_add_template;
    /**
     * These are three step indicators, one for each section of the form. SetStepsColorChange tints
     * the outer rings to show the section in use: 1 for subject, description and times, 2 for tag
     * and message owner, 3 for the template rows. The inner circles are always reset to white.
     */
    private ImageView inner_circle, Outer_circle, Outer_circle1, Outer_circle2, inner_circle1, inner_circle2;
    EditText et_begin, et_End;
    private IconicsTextView crossBtn_end, crossBtn_Begin;
    private LinearLayout ll_select_tag;
    private AwesomeValidation formValidation;
    private SearchFilterAdapter searchFilterAdapter;
    /**
     * These are the titles of the interval type popup menu. They are also stored as the interval
     * type in row tags, so every switch that reads a type accepts both these titles and the
     * matching keys declared below.
     */
    private final String dom_interval_no_of_day = "Change to Interval";
    private final String dom_interval_datetime = "Change to Date Time";
    private final String dom_interval_date = "Change to Date";
    /**
     * These strings are stored in a channel button's record_id tag to mark it on or off. The All
     * toggle, GetAllSelectedOrNot and the toggle helpers compare against them, so a tag holding
     * any other text counts as not selected.
     */
    private final String Selected = "Selected";
    /**
     * These are the interval type keys as stored in a step's "interval" value. The value is
     * written as the key, a comma and the value, for example "interval-text,3" for a count of
     * three, or "interval-date," after the date has been cleared.
     */
    private final String interval_text = "interval-text";
    private final String interval_datetime = "datetime";
    private final String interval_date = "interval-date";
    private final String UnSelected = "UnSelected";
    private TextInputLayout txt_subject, txt_Desc, txt_user;
    private InstantAutoComplete et_user;
    private String Module_name = "Campaign";
    private SetEntry setEntry;
    private GetEntry getEntry;
    private DBDynamicForm db;
    MySharedPreference myPreference;
    private String live_date = "";
    private EditText txt_tag;
    private TextInputLayout txt_Begin, txt_End;
    /**
     * Count is the view id given to the newest step row and also that row's index in
     * mapArrayList_template_interval; the first row uses 0. Sequence is the 1-based step number
     * stored under "index". Both are only ever increased, together, when a row is added. Deleting
     * a row leaves them unchanged, so ids stay unique and map indexes stay aligned.
     */
    private int Count = 0, Sequence = 1;
    /**
     * The spinner where the user picks the message owner. Its record_id tag holds the chosen
     * label, or is empty until a choice is made, and the submit handler reads the owner from that
     * tag.
     */
    private SearchableSpinner spinner_select_msg_owner;
    /**
     * These are the template choices loaded from the local database. Each is a map with "id",
     * "title", "subtitle" (the WhatsApp text), and the email and SMS descriptions. The list is
     * used both to show a template's name for a saved id and to choose channels when a template is
     * picked.
     */
    private List<Map<String, String>> template_checklist;
    private ArrayList<String> typeList_msg_owner;
    /**
     * Tags read from the local email tag table, each with "id" and "name". In edit mode the
     * record's tag id is matched against this list to show the tag's name. The list is empty when
     * the table has no rows.
     */
    private ArrayList<HashMap<String, String>> emailTagList;
    /**
     * Both values are replaced from the launching intent in onCreate. Type switches the create and
     * edit behaviour throughout this class, and record_id names the record to load and, on update,
     * to overwrite.
     */
    private String Type = "CREATE_RECORD", record_id = "";
    private LinearLayout.LayoutParams params;
    /**
     * This is the field map handed to SetEntry. The submit handler rebuilds it empty on every save
     * attempt, so values from an earlier failed attempt are not sent.
     */
    private HashMap<String, Object> name_value_list = new HashMap<>();
    /**
     * Holds one map per step row ever created, in creation order. Each map has "index",
     * "template", "interval", "Deleted" and the whatsapp, email and sms flags. A deleted row keeps
     * its map with "Deleted" set to 1, so the indexes of later rows stay valid.
     */
    private ArrayList<HashMap<String, Object>> mapArrayList_template_interval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The theme saved in preferences is applied before setContentView because views inflated
        // earlier would keep the previous theme's attributes.
        int Theme = myPreference.getDataInt("Theme");
        setTheme(Theme);
        setContentView(R.layout.activity_campaigns_create);

        setEntry = SetEntry.getInstance(this);
        getEntry = GetEntry.getInstance(this);
        db = DBDynamicForm.getInstance(this);

        Intent intent = getIntent();
        // The intent's module name, record id and CREATE_TYPE replace the field defaults. Later
        // code only tests CREATE_TYPE against "EDIT_RECORD" and "CREATE_RECORD".
        Module_name = intent.getStringExtra("module_name");
        record_id = intent.getStringExtra("record_id");
        Type = intent.getStringExtra("CREATE_TYPE");

        Toolbar toolbar = findViewById(R.id.toolbar_detail);
        // The singular module label comes from the dynamic form database and makes the toolbar
        // title, such as "Edit " or "Create " followed by that label.
        String module_name_singular = db.getModuleName(Module_name, "module_name", "module_singular");
        if ("EDIT_RECORD".equals(Type)) {
            toolbar.setTitle("Edit " + module_name_singular);
        } else {
            toolbar.setTitle("Create " + module_name_singular);
        }
        setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));

        toolbar.setNavigationIcon(new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_angle_left)
                .colorRes(R.color.colorWhite).sizeDp(15));

        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        ll_add_template_selection = findViewById(R.id.ll_add_template_selection);
        btn_add_template = findViewById(R.id.txt_add_template);

        inner_circle = findViewById(R.id.Inner_circle);
        Outer_circle = findViewById(R.id.Outer_circle);
        Outer_circle1 = findViewById(R.id.Outer_circle1);
        Outer_circle2 = findViewById(R.id.Outer_circle2);

        inner_circle1 = findViewById(R.id.Inner_circle1);
        inner_circle2 = findViewById(R.id.Inner_circle2);

        et_begin = findViewById(R.id.et_begin);
        ll_select_tag = findViewById(R.id.ll_select_tag);

        et_End = findViewById(R.id.et_End);
        crossBtn_end = findViewById(R.id.crossBtn_end);
        crossBtn_Begin = findViewById(R.id.crossBtn_Begin);
        txt_user = findViewById(R.id.txt_user);

        txt_subject = findViewById(R.id.txt_subject);
        txt_Desc = findViewById(R.id.txt_Desc);

        et_user = findViewById(R.id.et_user);

        txt_Begin = findViewById(R.id.txt_Begin);
        txt_End = findViewById(R.id.txt_End);
        txt_tag = findViewById(R.id.txt_tag);
        ((Button) toolbar.findViewById(R.id.buttonSave)).setOnClickListener(submitListener);

        // A value of 4 matches no case in SetStepsColorChange, so all three step rings start gray.
        SetStepsColorChange(4);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);
        spinner_select_msg_owner = findViewById(R.id.spinner_select_msg_owner);
        // An empty record_id tag means no message owner has been chosen yet. The item-selected
        // listener set up in CreateForm replaces it with the chosen label.
        spinner_select_msg_owner.setTag(R.id.record_id, "");

        // A trailing asterisk marks each required field. The same fields get non-empty rules in
        // the submit handler.
        txt_subject.setHint(getString(R.string.subject) + " *");
        txt_subject.getEditText().requestFocus();
        txt_Begin.setHint(getString(R.string.day_begin) + " *");
        txt_End.setHint(getString(R.string.day_end) + " *");
        ((TextView) findViewById(R.id.txt_label_select_tag)).setHint(getString(R.string.select_tag) + " *");
        ((TextView) findViewById(R.id.txt_lable_msg_owner)).setHint(getString(R.string.message_owner) + " *");

        // Builds the dynamic rows, the pickers and the listeners. In edit mode this also schedules
        // the load of the existing record.
        CreateForm();
    }

    private void CreateForm() {
        // The list must exist before the first CreateAddTemplate call, because that call appends
        // the first row's map to it.
        mapArrayList_template_interval = new ArrayList<>();

        // The first step row is always built here and gets view id 0. The edit loader later fills
        // this row from the first saved step instead of creating a new one.
        CreateAddTemplate(String.valueOf(Sequence), "", new ArrayList<>(), new HashMap<>());

        btn_add_template.setOnClickListener(v -> {
            btn_add_template.requestFocus();
            SetStepsColorChange(1);
            btn_add_template.setFocusableInTouchMode(true);
            btn_add_template.setFocusable(true);
            // CheckValidationForSequence returns true on an error, so a new row is added only when
            // every existing row is complete. Count and Sequence are increased first, so the new
            // row's id equals the map list's size before its map is appended. For example, the
            // second row gets id 1 and map index 1.
            if (!CheckValidationForSequence()) {
                Count++;
                Sequence++;
                CreateAddTemplate(String.valueOf(Sequence), "", new ArrayList<>(), new HashMap<>());
            }
        });
        template_checklist = GetTemplateSelectPOP();
        //start select tag
        DBEmailList emailListDb = DBEmailList.getInstance(this);
        // Tags are read only when the table has rows; otherwise the list stays empty and no tag
        // name can be matched on load.
        if (emailListDb.numberOfRows("email_tag") > 0) {
            emailTagList = emailListDb.getEmailTag("");
        } else {
            emailTagList = new ArrayList<>();
        }
        // The tag field's record_id tag holds the chosen tag id, and the submit handler sends that
        // id rather than the visible name.
        txt_tag.setTag(R.id.name, "tag_selection");
        txt_tag.setTag(R.id.record_id, "");
        ll_select_tag.setOnClickListener(v -> {
            SetStepsColorChange(2);
            // The chooser runs in single-choice mode, and only the first returned entry is used.
            // An empty selection leaves the previous tag and id in place.
            TagModuleConcept.TagSelectedListPOP(this, "single-choice", "Tag", Module_name, record_id, new ArrayList<>(), selectedValues -> {
                if (selectedValues.size() > 0) {
                    HashMap<String, String> TagMap = selectedValues.get(0);
                    txt_tag.setText(TagMap.get("name"));
                    txt_tag.setTag(R.id.record_id, TagMap.get("id"));
                }
            }, true, false, false);
        });
        //end select tag

        typeList_msg_owner = new ArrayList<>();
        // The labels are sent exactly as shown. Choosing "User" also requires picking a user,
        // whose id is appended to campaign_number on save.
        typeList_msg_owner.add("User");
        typeList_msg_owner.add("Record Owner");
        typeList_msg_owner.add("Tag Applier");
        spinner_select_msg_owner.setTag(R.id.name, "campaign_select_number");
        spinner_select_msg_owner.setTag(R.id.record_id, "");

        ArrayAdapter<String> array = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, typeList_msg_owner);
        spinner_select_msg_owner.setAdapter(array);
        if (spinner_select_msg_owner.hasFocusable()) {
            SetStepsColorChange(2);
        }
        // A new campaign starts with "User" as owner and the logged-in user filled in, with that
        // user's id in the record_id tag, so it can be saved without touching these fields.
        if (Type.equals("CREATE_RECORD")) {
            spinner_select_msg_owner.setSelection(0);
            String user_id = myPreference.getData("LOGIN_USER_ID");
            String UserName = myPreference.getData("LOGIN_FNAME") + " " + myPreference.getData("LOGIN_LNAME");
            et_user.setText(UserName);
            et_user.setTag(R.id.record_id, user_id);
        }

        spinner_select_msg_owner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SetStepsColorChange(2);
                // The chosen label is kept in the spinner's record_id tag for the submit handler.
                // The user field is shown only for "User", so the other owners need no user.
                String TypeValue = typeList_msg_owner.get(i);
                spinner_select_msg_owner.setTag(R.id.record_id, TypeValue);
                if (TypeValue.equals("User")) {
                    txt_user.setVisibility(View.VISIBLE);
                } else {
                    txt_user.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                SetStepsColorChange(2);
            }
        });

        ArrayList<HashMap<String, String>> userList;
        // The user list is kept in the shared LRU cache under "cache_users" and read from the
        // database only on a cache miss. The database result is then cached for other screens.
        if (Cache.getInstance().getLru().get("cache_users") != null) {
            userList = (ArrayList<HashMap<String, String>>) Cache.getInstance().getLru().get("cache_users");
        } else {
            userList = db.getUserList(false);
            Cache.getInstance().getLru().put("cache_users", userList);
        }
        ArrayList<Users> user = new ArrayList<>();
        for (int i = 0; i < userList.size(); i++) {
            user.add(new Users(userList.get(i).get("first_name"), userList.get(i).get("last_name"), userList.get(i).get("id"), userList.get(i).get("designation")));
        }
        if (et_user.hasFocusable()) {
            SetStepsColorChange(2);
        }
        // The user suggestion adapter is attached only when users exist. With an empty list the
        // field has no suggestions, and its record_id tag keeps whatever was set before.
        if (userList.size() > 0) {
            DynamicUserSelectionAdapter dynamicUserSelectionAdapter = new DynamicUserSelectionAdapter(CampaignCreateActivity.this, user);
            et_user.setAdapter(dynamicUserSelectionAdapter);
            // Hides the soft keyboard once focus leaves the user field, so the suggestion list
            // does not keep it open.
            et_user.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus)
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            });
            // Only picking a suggestion updates the record_id tag. Typing a name without picking
            // one keeps the old id, or none, and a missing id blocks saving when the owner is
            // "User".
            et_user.setOnItemClickListener((parent, view, position, id) -> {
                Users selectedItem = dynamicUserSelectionAdapter.getItem(position);
                String id_value = Objects.requireNonNull(selectedItem).getId();
                et_user.setTag(R.id.record_id, id_value);
            });
        }
        if (Type.equals("CREATE_RECORD")) {
            // New campaigns default to a begin time of 19:00 and an end time of 09:30, formatted
            // with the TIME_FORMAT preference. Each default is written only if its field is still
            // empty.
            SimpleDateFormat sdf = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"));
            Calendar Begin = Calendar.getInstance();
            Begin.set(Calendar.HOUR_OF_DAY, 19);
            Begin.set(Calendar.MINUTE, 0);

            if (et_begin.getText().toString().equals("")) {
                et_begin.setText(sdf.format(Begin.getTime()));
            }
            Calendar End = Calendar.getInstance();
            End.set(Calendar.HOUR_OF_DAY, 9);
            End.set(Calendar.MINUTE, 30);

            if (et_End.getText().toString().equals("")) {
                et_End.setText(sdf.format(End.getTime()));
            }
        }
        // Each time field opens a time picker fragment tied to that field. The extra LinearLayout
        // is a new empty view, not part of the form.
        et_begin.setOnClickListener(v -> {
            SetStepsColorChange(1);
            Utils.SelectTimeFragment selectTaskTimeFragment = new Utils.SelectTimeFragment(CampaignCreateActivity.this, et_begin, new LinearLayout(CampaignCreateActivity.this), "day_begin", "", "", "");
            selectTaskTimeFragment.show(getSupportFragmentManager(), "TimePicker");
        });
        et_End.setOnClickListener(v -> {
            SetStepsColorChange(1);
            Utils.SelectTimeFragment selectTaskTimeFragment = new Utils.SelectTimeFragment(CampaignCreateActivity.this, et_End, new LinearLayout(CampaignCreateActivity.this), "day_end", "", "", "");
            selectTaskTimeFragment.show(getSupportFragmentManager(), "TimePicker");
        });

        if (txt_subject.hasFocusable()) {
            SetStepsColorChange(1);
        }
        if (txt_Desc.hasFocusable()) {
            SetStepsColorChange(1);
        }
        // Editing the subject or description highlights step 1 on every change.
        txt_subject.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SetStepsColorChange(1);

            }

            @Override
            public void afterTextChanged(Editable s) {
                SetStepsColorChange(1);
            }
        });
        txt_Desc.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SetStepsColorChange(1);
            }

            @Override
            public void afterTextChanged(Editable s) {
                SetStepsColorChange(1);
            }
        });
        et_begin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the begin time has text. The same check
                // runs both on change and after change.
                if (!et_begin.getText().toString().isEmpty()) {
                    crossBtn_Begin.setVisibility(View.VISIBLE);
                } else {
                    crossBtn_Begin.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!et_begin.getText().toString().isEmpty()) {
                    crossBtn_Begin.setVisibility(View.VISIBLE);
                } else {
                    crossBtn_Begin.setVisibility(View.GONE);
                }
            }
        });
        crossBtn_Begin.setOnClickListener(v -> {
            if (et_begin.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(CampaignCreateActivity.this, "No Time Selected.");
            } else {
                // Clearing needs a confirmation. After confirming, the text is emptied and the
                // hint is restored; the empty field then fails the required rule on save.
                AlertDialogCustom.showConfirmationDialog(CampaignCreateActivity.this, "Confirmation", "Do you want to clear the selected time ?", getString(R.string.yes), getString(R.string.no), true, new SimpleCallback.OnConfirmClickListener() {
                    @Override
                    public void onConfirmClick() {
                        et_begin.setText("");
                        et_begin.setHint(R.string.begin_time);
                    }

                    @Override
                    public void onCancelClick() {
                        AlertDialogCustom.dismissDialog(CampaignCreateActivity.this);
                    }
                });
            }
        });

        // This mirrors the begin-time clear button for the end time. It warns when there is
        // nothing to clear and otherwise asks for confirmation first.
        crossBtn_end.setOnClickListener(v -> {
            if (et_End.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(CampaignCreateActivity.this, "No Time Selected.");
            } else {
                AlertDialogCustom.showConfirmationDialog(CampaignCreateActivity.this, "Confirmation", "Do you want to clear the selected time ?", getString(R.string.yes), getString(R.string.no), true, new SimpleCallback.OnConfirmClickListener() {
                    @Override
                    public void onConfirmClick() {
                        et_End.setText("");
                        et_End.setHint(R.string.end_time);
                    }

                    @Override
                    public void onCancelClick() {
                        AlertDialogCustom.dismissDialog(CampaignCreateActivity.this);
                    }
                });
            }
        });
        et_End.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!et_End.getText().toString().isEmpty()) {
                    crossBtn_end.setVisibility(View.VISIBLE);
                } else {
                    crossBtn_end.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!et_End.getText().toString().isEmpty()) {
                    crossBtn_end.setVisibility(View.VISIBLE);
                } else {
                    crossBtn_end.setVisibility(View.GONE);
                }
            }
        });
        // In edit mode the record is loaded on the main thread half a second after the form is
        // built. By then the first step row exists, and setRecordDetails fills that row.
        if (Type.equals("EDIT_RECORD")) {

            Handler handler = new Handler(Looper.getMainLooper());

            // Delay the task by 500 milliseconds (0.5 seconds)
            handler.postDelayed(() -> getRecordDetails(Module_name), 500);
        }
    }

    // Highlights the given form step (1-3); any other value leaves all steps gray
    private void SetStepsColorChange(int i) {

        // The inner dots are reset to white on every call. Only the outer rings carry the
        // highlight, taken from the primary theme colour id stored in preferences.
        inner_circle.setColorFilter(Color.WHITE);
        inner_circle1.setColorFilter(Color.WHITE);
        inner_circle2.setColorFilter(Color.WHITE);

        switch (i) {
            case 1:
                Outer_circle.setColorFilter(ContextCompat.getColor(CampaignCreateActivity.this, myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                Outer_circle1.setColorFilter(Color.GRAY);
                Outer_circle2.setColorFilter(Color.GRAY);

                break;
            case 2:
                Outer_circle.setColorFilter(Color.GRAY);
                Outer_circle1.setColorFilter(ContextCompat.getColor(CampaignCreateActivity.this, myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                Outer_circle2.setColorFilter(Color.GRAY);
                break;
            case 3:
                Outer_circle.setColorFilter(Color.GRAY);
                Outer_circle1.setColorFilter(Color.GRAY);
                Outer_circle2.setColorFilter(ContextCompat.getColor(CampaignCreateActivity.this, myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                break;
            default:
                Outer_circle.setColorFilter(Color.GRAY);
                Outer_circle1.setColorFilter(Color.GRAY);
                Outer_circle2.setColorFilter(Color.GRAY);
                break;
        }
    }

    /**
     * Returns true when any step row has a missing value, so false means every row is complete.
     * For each row it checks the template field, then the field for the interval type held in the
     * row's interval strip tag, and marks empty fields with an error. Each check adds one flag to
     * boo, and the result is whether any flag is true. With no rows it returns false.
     */
    private boolean CheckValidationForSequence() {
        boolean list = false;
        if (formValidation != null) {
            formValidation.clear();
        }
        ArrayList<Boolean> boo = new ArrayList<>();
        if (ll_add_template_selection == null) return false;
        for (int a = 0; a < ll_add_template_selection.getChildCount(); a++) {
            // Every child of the container is cast to a row layout. Child 0 must be the template
            // input and child 1 the interval strip, as built in CreateAddTemplate.
            LinearLayout Templatelayout = (LinearLayout) ll_add_template_selection.getChildAt(a);
            if (Templatelayout.getChildCount() > 0) {
                TextInputLayout TemplateName = (TextInputLayout) Templatelayout.getChildAt(0);
                if (TemplateName.getEditText().getText().toString().isEmpty()) {
                    TemplateName.getEditText().setFocusable(true);
                    TemplateName.getEditText().requestFocus();
                    TemplateName.getEditText().setError(getString(R.string.err_required));
                    list = true;
                } else {
                    TemplateName.getEditText().setError(null);
                    list = false;
                }

                boo.add(list);

                LinearLayout interval_layout = (LinearLayout) Templatelayout.getChildAt(1);
                // The interval strip's record_id tag is the switch key. The same tag is split into
                // a list, and its item 1 is the value checked below.
                String type_value = interval_layout.getTag(R.id.record_id).toString();
                LinearLayout Inner = (LinearLayout) interval_layout.getChildAt(0);
                List<String> stringList = Utils.GetReturnArraylistBasedOnString(interval_layout.getTag(R.id.record_id).toString());
                switch (type_value) {
                    case dom_interval_no_of_day:
                    case interval_text:
                        TextInputLayout LL_days = (TextInputLayout) ((LinearLayout) Inner.getChildAt(0)).getChildAt(1);
                        // A number row fails when its field is empty, when the tag list has only
                        // one item, or when its second item is empty. A failed row shows the
                        // required error on the number field.
                        if (LL_days.getEditText().getText().toString().isEmpty() || (stringList.size() == 1) || (stringList.size() > 1 && stringList.get(1).isEmpty())) {
                            LL_days.setFocusable(true);
                            LL_days.requestFocus();
                            LL_days.getEditText().setError(getString(R.string.err_required));
                            list = true;
                        } else {
                            list = false;
                        }
                        boo.add(list);
                        break;
                    case interval_date:
                    case dom_interval_date:
                        // The date row was added third inside the inner panel, so it sits at
                        // position 2, with its input layout as that row's first child.
                        TextInputLayout date = (TextInputLayout) ((LinearLayout) Inner.getChildAt(2)).getChildAt(0);
                        if (date.getEditText().getText().toString().isEmpty() || (stringList.size() == 1) || (stringList.size() > 1 && stringList.get(1).isEmpty())) {
                            date.setFocusable(true);
                            date.requestFocus();
                            date.getEditText().setError(getString(R.string.err_required));
                            list = true;
                        } else {
                            list = false;
                        }
                        boo.add(list);
                        break;
                    case interval_datetime:
                    case dom_interval_datetime:
                        // The date-time row was added second, at position 1. Its date input is
                        // child 0 and its time input is child 1.
                        LinearLayout date_time = (LinearLayout) Inner.getChildAt(1);
                        TextInputLayout date_Time_Date = (TextInputLayout) date_time.getChildAt(0);
                        TextInputLayout date_Time_Time = (TextInputLayout) date_time.getChildAt(1);
                        // When the date part is missing, both date and time are flagged. Otherwise
                        // the time is checked on its own, so a row with a date but no time still
                        // fails.
                        if (date_Time_Date.getEditText().getText().toString().isEmpty() || (stringList.size() == 1) || (stringList.size() > 1 && stringList.get(1).isEmpty())) {
                            date_Time_Date.setFocusable(true);
                            date_Time_Date.requestFocus();
                            date_Time_Date.getEditText().setError(getString(R.string.err_required));
                            date_Time_Time.getEditText().setError(getString(R.string.err_required));
                            list = true;
                        } else {
                            if (date_Time_Time.getEditText().getText().toString().isEmpty() || (stringList.size() == 1) || (stringList.size() > 1 && stringList.get(1).isEmpty())) {
                                date_Time_Time.setFocusable(true);
                                date_Time_Time.requestFocus();
                                date_Time_Time.getEditText().setError(getString(R.string.err_required));
                                list = true;
                            } else {
                                list = false;
                            }
                        }
                        boo.add(list);
                        break;
                    default:
                        break;
                }
            }
        }

        // boo holds one flag per check, and any true flag makes the whole result true, whatever
        // the last check set in list.
        if (!boo.isEmpty()) {
            list = boo.contains(true);
        }
        return list;
    }

    /**
     * Builds the list sent as "sequence". It holds one map per row whose "Deleted" reads "0", in
     * creation order, renumbered from 1 so deleted rows leave no gaps. For example, with rows 0
     * and 2 kept and row 1 deleted, they go out as sequence 1 and 2.
     */
    private ArrayList<LinkedHashMap<String, Object>> GetSequenceData() {
        int size = mapArrayList_template_interval.size();
        ArrayList<LinkedHashMap<String, Object>> maplist = new ArrayList<>();
        int i = 1;
        for (int a = 0; a < size; a++) {
            LinkedHashMap<String, Object> Details = new LinkedHashMap<>();
            HashMap<String, Object> hashmap = mapArrayList_template_interval.get(a);
            // String.valueOf lets both the initial "0" string and the int 0 written by
            // UpdateSequenceArray pass as not deleted.
            if (String.valueOf(hashmap.get("Deleted")).equals("0")) {
                ArrayList<HashMap<String, Object>> maplist_type = new ArrayList<>();
                HashMap<String, Object> maplist_type_hashmap = new HashMap<>();
                for (Map.Entry<String, Object> object : hashmap.entrySet()) {
                    if (object.getKey().equals("Deleted")) {

                    } else if (object.getKey().equals("index")) {
                        // The stored "index" is replaced by the running count i, so the numbers
                        // sent follow the kept rows only.
                        Details.put("sequence", i);
                        i++;
                    } else if (object.getKey().equals("email") || object.getKey().equals("sms") || object.getKey().equals("whatsapp")) {
                        maplist_type_hashmap.put(object.getKey(), object.getValue());
                        if (maplist_type_hashmap.size() == 3) {
                            maplist_type.add(maplist_type_hashmap);
                            Details.put("type", maplist_type);
                        }
                    } else {
                        // All other keys, such as "template" and "interval", are copied unchanged.
                        Details.put(object.getKey(), object.getValue());
                    }
                }
                if (!Details.isEmpty()) {
                    if (Details.size() > 0) {
                        maplist.add(Details);
                    }
                }

            }
        }
        return maplist;
    }

    /**
     * Runs on Save. It shows a progress dialog, builds a fresh validator and rules, and checks the
     * step rows. Then it either fills name_value_list and calls createRecord, or dismisses the
     * dialog and shows a warning. At least one kept step row is required besides the plain fields.
     */
    private final View.OnClickListener submitListener = v -> {
        boolean assignError = false;
        AlertDialogCustom.showProgressDialog(CampaignCreateActivity.this, "Saving ...", false);
        // A new validator per save attempt means the rules added below do not pile up across
        // repeated taps.
        setFormValidationStyle();
        name_value_list = new HashMap<>();
        String subject = txt_subject.getEditText().getText().toString();
        String Desc = txt_Desc.getEditText().getText().toString();
        String Begin = txt_Begin.getEditText().getText().toString();
        String End = txt_End.getEditText().getText().toString();
        Object tag_id = txt_tag.getTag(R.id.record_id);
        String Tag = "";
        // A null tag id leaves Tag empty, which the non-empty rule on the tag field reports.
        if (tag_id != null) Tag = txt_tag.getTag(R.id.record_id).toString();
        String Message_Owner = spinner_select_msg_owner.getTag(R.id.record_id).toString();
        String assign_user_id = "";

        // The pattern is a character class of whitespace, '*' and non-whitespace, repeated at
        // least once. Any non-empty text passes, such as "a", and only an empty field fails.
        formValidation.addValidation(this, txt_subject.getEditText().getId(), "[\\s*\\S*]+", R.string.err_required);
        formValidation.addValidation(this, txt_Begin.getEditText().getId(), "[\\s*\\S*]+", R.string.err_required);
        formValidation.addValidation(this, txt_End.getEditText().getId(), "[\\s*\\S*]+", R.string.err_required);
        formValidation.addValidation(this, txt_tag.getId(), "[\\s*\\S*]+", R.string.err_required);

        // The spinner rule passes only when an item is selected and the owner label taken from its
        // tag is non-empty.
        addFormValidation1(spinner_select_msg_owner, Message_Owner);
        if (Message_Owner.equals("User")) {
            formValidation.addValidation(this, et_user.getId(), "[\\s*\\S*]+", R.string.err_required);
        }
        // With owner "User", a missing or empty user id sets assignError. A null tag makes
        // toString throw, and the catch turns that into the same error.
        if (Message_Owner.equals("User")) {
            try {
                assign_user_id = et_user.getTag(R.id.record_id).toString();
                if ((assign_user_id.isEmpty())) {
                    assignError = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                assignError = true;
            }
        }

        ArrayList<LinkedHashMap<String, Object>> Sequence = new ArrayList<>();
        // A true result means some row is incomplete, so step data is gathered only from complete
        // rows. Otherwise Sequence stays empty.
        boolean IsValidateInputFormForSequence = CheckValidationForSequence();
        if (!IsValidateInputFormForSequence) {
            Sequence = GetSequenceData();
        }


        // Marks the user field directly, because its id comes from a tag that the text rule cannot
        // see.
        if (Message_Owner.equals("User")) {
            if (assignError || (assign_user_id.isEmpty())) {
                et_user.setError(getString(R.string.missing_required_fields));
            }
        }
        // Saving needs all three: the field rules pass, the step rows are complete, and, for owner
        // "User", a user id is present.
        if (formValidation.validate() && !IsValidateInputFormForSequence && !assignError) {
            // An empty step list means every row was deleted, which shows the missing sequence
            // warning instead of saving.
            if (Sequence.size() > 0) {
                name_value_list.put("name", subject);
                name_value_list.put("description", Desc);
                // The times are converted with the format and zone keys in the reverse order of
                // the load in setRecordDetails. The value sent uses the HH:mm:ss pattern with UTC.
                String Start_time = Utility.getTimeWithTimeZone(this, Begin, "CRM_TIME_FORMAT", "HH:mm:ss", "LOGIN_TIMEZONE", "UTC");
                name_value_list.put("day_begin", Start_time);
                String end_time = Utility.getTimeWithTimeZone(this, End, "CRM_TIME_FORMAT", "HH:mm:ss", "LOGIN_TIMEZONE", "UTC");
                name_value_list.put("day_end", end_time);
                name_value_list.put("tag", Tag);
                name_value_list.put("campaign_select_number", Message_Owner);
                // A new record goes live today, in yyyy-MM-dd format. An edited record sends back
                // the live_date loaded with it.
                if (Type.equals("CREATE_RECORD")) {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar today = Calendar.getInstance();
                    String format = sdf1.format(today.getTime());
                    live_date = format;
                }
                name_value_list.put("live_date", live_date);
                // For a user owner, the id is appended after a comma, for example "User,7".
                // setRecordDetails splits this value the same way on load.
                if (Message_Owner.equals("User")) {
                    name_value_list.put("campaign_number", Message_Owner + ',' + assign_user_id);
                } else {
                    name_value_list.put("campaign_number", Message_Owner);
                }
                if (mapArrayList_template_interval.size() > 0) {
                    name_value_list.put("sequence", GetSequenceData());
                }
                // The assigned user is always the logged-in user, whatever message owner is
                // chosen.
                name_value_list.put("assigned_user_id", myPreference.getData("LOGIN_USER_ID"));
                createRecord();
            } else {
                if (!isDestroyed()) {
                    AlertDialogCustom.dismissDialog(CampaignCreateActivity.this);
                    Utils.showAlertDialog(CampaignCreateActivity.this, "Alert", getString(R.string.missing_sequence_data), "MESSAGE_WARNING_TYPE");
                }
            }
        } else {
            if (!isDestroyed()) {
                AlertDialogCustom.dismissDialog(CampaignCreateActivity.this);
                Utils.showAlertDialog(CampaignCreateActivity.this, "Alert", getString(R.string.missing_required_fields), "MESSAGE_WARNING_TYPE");
            }
        }
    };

    /**
     * The progress dialog from the submit handler is replaced by a new one, so only one stays on
     * screen during the request.
     */
    private void createRecord() {
        AlertDialogCustom.dismissDialog(CampaignCreateActivity.this);
        AlertDialogCustom.showProgressDialog(CampaignCreateActivity.this, "Saving...", false);
        String action = "";
        // A duplicate is opened as EDIT_RECORD to load the original, but is saved as a new record.
        if (Type.equals("EDIT_RECORD") && !getIntent().getBooleanExtra("create_duplicate", false)) {
            // record_id goes with both actions; the action string decides whether the server
            // updates that record or creates a new one.
            action = "setentry-update";
        } else {
            action = "setentry-create";
        }
        setEntry.set_entry(myPreference.getData("LOGIN_URL"), action, record_id, "", Module_name, name_value_list, new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(CampaignCreateActivity.this);
                Utils.ErrorHandling(CampaignCreateActivity.this, message);
            }

            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // JSONObject.get returns an Integer for a numeric status, so only a
                        // numeric 200 counts as success. A body with "error_message" is shown as a
                        // warning even at status 200.
                        if (jsonObject.get("status").equals(200)) {
                            if (jsonObject.has("error_message")) {
                                AlertDialogCustom.dismissDialog(CampaignCreateActivity.this);
                                Utils.showAlertDialog(CampaignCreateActivity.this, getResources().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                            } else {
                                String id = jsonObject.getString("id");
                                AlertDialogCustom.dismissDialog(CampaignCreateActivity.this);
                                ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), R.string.create_success);
                                CampaignCreateActivity activity = CampaignCreateActivity.this;
                                Intent Detail = new Intent(CampaignCreateActivity.this, CampaignDetailActivity.class);
                                Detail.putExtra("record_id", id);
                                Detail.putExtra("module_name", Module_name);
                                // After an edit, FLAG_ACTIVITY_CLEAR_TOP clears activities above
                                // an existing detail screen instead of stacking a second one. This
                                // form then finishes, so Back does not return to it.
                                if (Type.equals("EDIT_RECORD")) {
                                    Detail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                }
                                startActivity(Detail);
                                activity.finish();
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(CampaignCreateActivity.this);
                            Utils.showAlertDialog(CampaignCreateActivity.this, String.valueOf(jsonObject.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    } catch (org.json.JSONException e) {
                        AlertDialogCustom.dismissDialog(CampaignCreateActivity.this);
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogCustom.dismissDialog(CampaignCreateActivity.this);
                    Utils.showAlertDialog(CampaignCreateActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }

    /**
     * Replaces the validator with a new BASIC-style one and clears the user field's error left by
     * the previous attempt.
     */
    public void setFormValidationStyle() {
        formValidation = new AwesomeValidation(ValidationStyle.BASIC);
        et_user.setError(null);
    }

    /**
     * Adds a custom spinner rule to the current validator. The rule passes when an item is
     * selected and the given value is non-empty; a missing spinner view also passes. On failure it
     * marks the selected item's text view with the error and turns it red. The clear callback
     * removes the error and restores black text.
     */
    private void addFormValidation1(final SearchableSpinner spinner, final String value) {
        formValidation.addValidation(this, spinner.getId(), view -> {
            Spinner v = (Spinner) view.getView();
            if (v != null) {
                if ((v.getSelectedItem() != null) && !(v.getSelectedItem().toString().equals("")) && ((value != null) && !(value.equals("")))) {
                    return true;
                } else {
                    TextView selectedTextView = (TextView) v.getSelectedView();
                    if (selectedTextView != null) {
                        selectedTextView.setError(view.getErrMsg());
                        selectedTextView.setTextColor(Color.RED);
                    }
                    return false;
                }
            }
            return true;
        }, validationHolder -> {
            Spinner v = (Spinner) validationHolder.getView();
            TextView selectedTextView = (TextView) v.getSelectedView();
            if (selectedTextView != null) {
                selectedTextView.setError(validationHolder.getErrMsg());
                selectedTextView.setTextColor(Color.RED);
            }
        }, holder -> {
            Spinner v = (Spinner) holder.getView();
            TextView selectedTextView = (TextView) v.getSelectedView();
            if (selectedTextView != null) {
                selectedTextView.setError(null);
                selectedTextView.setTextColor(Color.BLACK);
            }
        }, R.string.err_required);
    }

    //start get Record detail for edit
    private void getRecordDetails(String module) {
        // Loads the record for editing. It asks for every field in the module's edit layout plus
        // the campaign-specific fields, then flattens the response into one map per entry for
        // setRecordDetails.
        AlertDialogCustom.showProgressDialog(CampaignCreateActivity.this, getString(R.string.please_wait), false);
        ArrayList<HashMap<String, Object>> getHidLayoutList;
        List<String> optional_params = new ArrayList<>();
        // The edit layout is cached per module under the module name followed by "edit" and read
        // from the database on a miss. It is only called with Module_name, so the read and write
        // keys match.
        if (Cache.getInstance().getLru().get(Module_name + "edit") != null) {
            getHidLayoutList = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(Module_name + "edit");
        } else {
            getHidLayoutList = db.getLayout(module, "edit");
            Cache.getInstance().getLru().put(module + "edit", getHidLayoutList);
        }
        if (getHidLayoutList != null && getHidLayoutList.size() > 0) {
            for (int n = 0; n < getHidLayoutList.size(); n++) {
                String name = "";
                String type1 = "";
                if (getHidLayoutList.get(n).containsKey("name")) {
                    name = Objects.requireNonNull(getHidLayoutList.get(n).get("name")).toString();
                }
                if (getHidLayoutList.get(n).containsKey("type")) {
                    type1 = Objects.requireNonNull(getHidLayoutList.get(n).get("type")).toString();
                }
                // Relate fields are requested by name, except team_id, which is requested as
                // team_set_id.
                if (type1.equals("relate")) {
                    if (name.equals("team_id")) {
                        optional_params.add("team_set_id");
                    } else {
                        optional_params.add(name);
                    }
                } else {
                    optional_params.add(name);
                }
            }
        }
        // These campaign fields are always requested, even when the edit layout lists none of
        // them.
        optional_params.add("sequence");
        optional_params.add("description");
        optional_params.add("campaign_number");
        optional_params.add("live_date");
        optional_params.add("tag");
        getEntry.get_entry(myPreference.getData("LOGIN_TOKEN"), myPreference.getData("LOGIN_URL"), module, record_id, optional_params, new ArrayList<>(), new GetEntry.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(CampaignCreateActivity.this);
                Utils.ErrorHandling(CampaignCreateActivity.this, message);
            }

            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    ArrayList<HashMap<String, String>> list = new ArrayList<>();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.get("status").equals(200)) {
                            if (jsonObject.has("error_message")) {
                                AlertDialogCustom.dismissDialog(CampaignCreateActivity.this);
                                Utils.showAlertDialog(CampaignCreateActivity.this, getResources().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                            } else if (jsonObject.has("entry_list")) {
                                jsonObject = jsonObject.getJSONObject("entry_list");
                                HashMap<String, String> hash = new HashMap<>();
                                hash.put("id", jsonObject.getString("id"));
                                hash.put("module_name", jsonObject.getString("module_name"));
                                JSONObject jsonObject2 = new JSONObject(jsonObject.getString("name_value_list"));
                                Iterator<String> Key = jsonObject2.keys();
                                while (Key.hasNext()) {
                                    String key1 = Key.next();
                                    try {
                                        JSONObject jsonObject3 = new JSONObject(jsonObject2.getString(key1));
                                        Iterator<String> Key2 = jsonObject3.keys();
                                        while (Key2.hasNext()) {
                                            String key2 = Key2.next();
                                            try {
                                                // Nested objects are skipped; only plain values are kept
                                                new JSONObject(jsonObject3.getString(key2));
                                            } catch (Exception e) {
                                                // Every plain member writes to hash[key1]: "value"
                                                // writes its text, and any other member writes ""
                                                // only while the entry is still empty.
                                                if (key2.equals("value")) {
                                                    hash.put(key1, jsonObject3.getString(key2));
                                                } else if (!hash.containsKey(key1)) {
                                                    hash.put(key1, "");
                                                }
                                            }
                                        }
                                    } catch (Exception error) {
                                        error.printStackTrace();
                                    }
                                }
                                // The result holds exactly one map, keyed by field name, plus "id"
                                // and "module_name".
                                list.add(hash);
                            }
                            // These run after both inner branches. After a warning, the list is
                            // empty and setRecordDetails changes nothing.
                            AlertDialogCustom.dismissDialog(CampaignCreateActivity.this);
                            setRecordDetails(list);
                        } else {
                            AlertDialogCustom.dismissDialog(CampaignCreateActivity.this);
                            Utils.showAlertDialog(CampaignCreateActivity.this, String.valueOf(jsonObject.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(CampaignCreateActivity.this);
                        Utils.showAlertDialog(CampaignCreateActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }
                } else {
                    AlertDialogCustom.dismissDialog(CampaignCreateActivity.this);
                    Utils.showAlertDialog(CampaignCreateActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }

    /**
     * Writes a loaded record into the form. Missing keys become empty strings. The tag id is
     * matched to a name, campaign_number is split into owner and user id, and the "sequence" JSON
     * is spread over step rows: the first step fills the existing row 0 and each later step
     * creates a new row.
     */
    private void setRecordDetails(ArrayList<HashMap<String, String>> list) {
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, String> hashMap = list.get(i);

            String name = hashMap.containsKey("name") ? hashMap.get("name") : "";
            String day_begin = hashMap.containsKey("day_begin") ? hashMap.get("day_begin") : "";
            String description = hashMap.containsKey("description") ? hashMap.get("description") : "";
            String day_end = hashMap.containsKey("day_end") ? hashMap.get("day_end") : "";
            String tag = hashMap.containsKey("tag") ? hashMap.get("tag") : "";
            String campaign_number = hashMap.containsKey("campaign_number") ? hashMap.get("campaign_number") : "";
            String sequence = hashMap.containsKey("sequence") ? hashMap.get("sequence") : "";
            // live_date is kept in the field so a later save sends it back unchanged.
            live_date = hashMap.containsKey("live_date") ? hashMap.get("live_date") : "";

            txt_subject.getEditText().setText(name);
            txt_Desc.getEditText().setText(description);
            // Stored times are decoded from HTML text and converted with the format and zone keys
            // in the reverse order of the submit handler.
            String startTime = Utility.getTimeWithTimeZone(this, FromHtml.getText(day_begin), "HH:mm:ss", "CRM_TIME_FORMAT", "UTC", "LOGIN_TIMEZONE");
            txt_Begin.getEditText().setText(startTime);
            String endTime = Utility.getTimeWithTimeZone(this, FromHtml.getText(day_end), "HH:mm:ss", "CRM_TIME_FORMAT", "UTC", "LOGIN_TIMEZONE");
            txt_End.getEditText().setText(endTime);

            // Only a tag id present in emailTagList gets a visible name. An unknown id leaves the
            // tag field and its id empty.
            for (int a = 0; a < emailTagList.size(); a++) {
                HashMap<String, String> emailTagListhash = emailTagList.get(a);
                String id = emailTagListhash.get("id");
                if (id.equals(tag)) {
                    String name1 = emailTagListhash.get("name");
                    txt_tag.setText(name1);
                    txt_tag.setTag(R.id.record_id, id);
                }
            }

            // campaign_number such as "User,7" splits so that item 0 is the owner label and item 1
            // the user id. Only "User" reads item 1.
            List<String> campaign_Sequence_item = Utils.GetReturnArraylistBasedOnString(campaign_number);
            if (campaign_Sequence_item.size() > 0) {
                String Campaign_set = campaign_Sequence_item.get(0);
                if (Campaign_set != null && !Campaign_set.isEmpty()) {
                    selectSpinnerValue(spinner_select_msg_owner, Campaign_set);
                    if (Campaign_set.equals("User")) {
                        txt_user.setVisibility(View.VISIBLE);
                        txt_user.getEditText().setText(FromHtml.getText(db.getUserFullName(campaign_Sequence_item.get(1))));
                        txt_user.getEditText().setTag(R.id.record_id, campaign_Sequence_item.get(1));
                        et_user.setTag(R.id.record_id, campaign_Sequence_item.get(1));
                    } else {
                        et_user.setTag(R.id.record_id, "");
                    }
                }
            }
            try {
                if (sequence != null && !sequence.isEmpty()) {
                    // Each array entry holds "sequence", "template", "interval" and a "type" array
                    // of channel objects such as {"email":true}. Those flags are merged into
                    // Other_Data.
                    JSONArray start_JSONArray = new JSONArray(sequence);
                    for (int z = 0; z < start_JSONArray.length(); z++) {
                        JSONObject RequestObj = start_JSONArray.getJSONObject(z);
                        String Seq_no = RequestObj.getString("sequence");
                        String Seq_Template = RequestObj.getString("template");
                        String Seq_Interval = RequestObj.getString("interval");
                        JSONArray AttachmentVal = RequestObj.getJSONArray("type");
                        HashMap<String, Object> Other_Data = new HashMap<>();
                        Other_Data.put("sequence", Seq_no);
                        Other_Data.put("template", Seq_Template);
                        Other_Data.put("interval", Seq_Interval);
                        for (int f = 0; f < AttachmentVal.length(); f++) {
                            JSONObject RequestObj_Attachment = AttachmentVal.getJSONObject(f);
                            Iterator<String> Keys = RequestObj_Attachment.keys();
                            while (Keys.hasNext()) {
                                String Key = Keys.next();
                                // getBoolean throws on a non-boolean channel value. The catch
                                // below then stops the whole loop, so later steps are not shown.
                                boolean value = RequestObj_Attachment.getBoolean(Key);
                                Other_Data.put(Key, value);
                            }
                        }
                        List<String> stringList = Utils.GetReturnArraylistBasedOnString(Seq_Interval);
                        // The first saved step reuses row 0, which already exists with id 0. Later
                        // steps each add a row, as the Add button does.
                        if (z == 0) {
                            if (ll_add_template_selection.getChildCount() > 0) {
                                LinearLayout Templatelayout = (LinearLayout) ll_add_template_selection.getChildAt(0);
                                TextInputLayout TemplateName = (TextInputLayout) Templatelayout.getChildAt(0);
                                TemplateName.getEditText().setText(Html.fromHtml(GetReturnTemplateName(Seq_Template)));
                                UpdateSequenceArray(0, "template", Seq_Template, 0);
                                TemplateName.getEditText().setTag(R.id.record_id, Seq_Template);

                                LinearLayout Interval = (LinearLayout) Templatelayout.getChildAt(1);
                                // The arguments are in the order WhatsApp, SMS, email. Missing
                                // channel keys give null, which fails when unboxed to boolean.
                                DoSelectOrUnselect(0, (Boolean) Other_Data.get("whatsapp"), (Boolean) Other_Data.get("sms"), (Boolean) Other_Data.get("email"));
                                String type_text = GetIntervalFromEditTime(stringList);
                                // The strip tag becomes the menu title for the stored type, and
                                // GetShowHideTemplateInterval then shows that panel and fills its
                                // value into row 0.
                                Interval.setTag(R.id.record_id, type_text);

                                if (stringList.size() > 1) {
                                    GetShowHideTemplateInterval(type_text, 0, stringList.get(1));
                                } else {
                                    GetShowHideTemplateInterval(type_text, 0, "");
                                }
                            }
                        } else {
                            // Count and Sequence rise before the row is built, so the new row's id
                            // equals its map index. Because Type is EDIT_RECORD and the id is not
                            // 0, CreateAddTemplate prefills the template, interval and channels
                            // itself.
                            Count++;
                            Sequence++;
                            CreateAddTemplate(sequence, Seq_Template, stringList, Other_Data);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the title of the template whose id matches, or an empty string when the list is
     * empty or has no match.
     */
    private String GetReturnTemplateName(String seq_Template) {
        String template = "";
        if (template_checklist != null && !template_checklist.isEmpty()) {
            for (int a = 0; a < template_checklist.size(); a++) {
                Map<String, String> PopUpObj = template_checklist.get(a);
                String id = seq_Template;
                if (id.equals(PopUpObj.get("id"))) {
                    return PopUpObj.get("title");
                }
            }
        }
        return template;
    }

    /**
     * Compares each item's text with value. Every match sets the selection, so the last match
     * wins, and no match leaves the current selection.
     */
    private void selectSpinnerValue(SearchableSpinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(value)) {
                spinner.setSelection(i);
            }
        }
    }

    /**
     * Removes the row whose id equals deletelayout. The loop runs from the last child down, so
     * removing a row does not shift rows not yet visited. Each row's children are removed before
     * the row itself.
     */
    final void RemovePreviousView(LinearLayout ll_add_template_selection, int deletelayout) {
        for (int i = ll_add_template_selection.getChildCount() - 1; i >= 0; i--) {
            LinearLayout tempobj = (LinearLayout) ll_add_template_selection.getChildAt(i);
            int id = tempobj.getId();
            if (id == deletelayout) {
                for (int j = tempobj.getChildCount() - 1; j >= 0; j--) {
                    LinearLayout Std_obj = (LinearLayout) ll_add_template_selection.getChildAt(i);
                    Std_obj.removeViewAt(j);
                }
                ll_add_template_selection.removeViewAt(i);
            }
        }
    }

    /**
     * Builds one step row and appends its map to mapArrayList_template_interval. The row's
     * children keep a fixed order that other methods cast by position: 0 template input; 1
     * interval strip (the inner panel of number, date-time and date rows, then the type menu and
     * delete buttons); 2 channel buttons WhatsApp, email, SMS and All. Most views take id Count,
     * which later lookups use to find the row and its map. Seq_Template, stringList and Other_Data
     * prefill a saved step.
     */
    @SuppressLint("SetTextI18n")
    private void CreateAddTemplate(String Sequence_value, String Seq_Template, List<String> stringList, HashMap<String, Object> Other_Data) {
        HashMap<String, Object> Sequence_PopUp = new HashMap<>();
        mapArrayList_template_interval.add(Sequence_PopUp);
        LinearLayout Parent_Layout = new LinearLayout(CampaignCreateActivity.this);
        Parent_Layout.setId(Count);
        Parent_Layout.setTag(R.id.name, "1");
        Parent_Layout.setPadding(4, 4, 4, 4);
        Parent_Layout.setOrientation(LinearLayout.VERTICAL);
        Parent_Layout.setGravity(Gravity.CENTER_VERTICAL);
        Parent_Layout.setBackgroundResource(R.drawable.simple_border_gray);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(4, 4, 4, 4);
        Parent_Layout.setLayoutParams(params);
        ll_add_template_selection.addView(Parent_Layout);

        //Add Template
        EditText sms_template_edit_text = new EditText(CampaignCreateActivity.this);
        sms_template_edit_text.setId(Count);
        sms_template_edit_text.setTag(R.id.name, "template");
        sms_template_edit_text.setTag(R.id.view_type, "text");
        sms_template_edit_text.setInputType(InputType.TYPE_NULL);
        sms_template_edit_text.setFocusable(false);
        sms_template_edit_text.setTextSize(16);
        TextInputLayout sms_template_text_input_layout = new TextInputLayout(CampaignCreateActivity.this);
        sms_template_text_input_layout.setId(Count);
        sms_template_text_input_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sms_template_text_input_layout.setTag(R.id.name, "template");
        sms_template_text_input_layout.setPadding(4, 4, 4, 4);
        sms_template_text_input_layout.setTag(R.id.view_type, "text");
        // The input layout's id is replaced with a generated id. The inner EditText keeps Count,
        // which the template picker uses as the map index.
        sms_template_text_input_layout.setId(View.generateViewId());
        sms_template_text_input_layout.setHint(getString(R.string.select_template) + " *");
        sms_template_text_input_layout.addView(sms_template_edit_text);
        // "index" holds the step number at creation. GetSequenceData replaces it with a renumbered
        // value on save.
        Sequence_PopUp.put("index", Sequence);
        if (sms_template_text_input_layout.hasFocusable() || sms_template_edit_text.hasFocusable()) {
            SetStepsColorChange(3);
        }
        Sequence_PopUp.put("template", "");
        sms_template_edit_text.setOnClickListener(v -> {
            SetStepsColorChange(3);
            ShowTemplateSelectionPOP(sms_template_edit_text);
        });

        Parent_Layout.addView(sms_template_text_input_layout);

        LinearLayout Interval_Layout_Days_Main = new LinearLayout(CampaignCreateActivity.this);
        Interval_Layout_Days_Main.setId(Count);
        Interval_Layout_Days_Main.setTag(R.id.name, "6");
        Interval_Layout_Days_Main.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Interval_Layout_Days_Main.setOrientation(LinearLayout.HORIZONTAL);
        // A new row starts with a count of "0" for interval text, matching the number field's
        // initial text and the map's "interval" value.
        Interval_Layout_Days_Main.setTag(R.id.record_id, "interval-text" + "," + "0");
        // Days
        LinearLayout Interval_Layout_obj = new LinearLayout(CampaignCreateActivity.this);
        Interval_Layout_obj.setId(Count);
        Interval_Layout_obj.setTag(R.id.name, "5");
        Interval_Layout_obj.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Interval_Layout_obj.setOrientation(LinearLayout.VERTICAL);
        // "Deleted" starts as the string "0". UpdateSequenceArray later writes ints, and
        // GetSequenceData accepts both.
        Sequence_PopUp.put("Deleted", "0");
        Sequence_PopUp.put("interval", "interval-text,0");
        // The call order fixes the inner panel's children: number row at 0, date-time row at 1 and
        // date row at 2. Validation and GetShowHideTemplateInterval rely on these positions.
        createNoOFInterval(interval_text, "text", Interval_Layout_obj, Count, Interval_Layout_Days_Main, stringList);
        createDateTimePicker(interval_datetime, "datetime", Interval_Layout_obj, Count, Interval_Layout_Days_Main, stringList);
        createDatePicker(interval_date, "date", Interval_Layout_obj, Count, Interval_Layout_Days_Main, stringList);

        TextView Type_PopUp = new TextView(CampaignCreateActivity.this);
        Type_PopUp.setText(getString(R.string._8942));
        LinearLayout.LayoutParams params12 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params12.gravity = Gravity.CENTER_VERTICAL;
        params12.setMargins(6, 4, 4, 4);
        Type_PopUp.setLayoutParams(params12);
        Type_PopUp.setId(Count);
        Type_PopUp.setPadding(6, 4, 4, 4);
        // The button's name tag tracks the current interval menu title. It starts with the
        // number-of-days type, which is shown by default.
        Type_PopUp.setTag(R.id.name, dom_interval_no_of_day);
        Type_PopUp.setGravity(Gravity.CENTER);
        Type_PopUp.setTextSize(24);
        Type_PopUp.setTypeface(Type_PopUp.getTypeface(), Typeface.BOLD);
        Type_PopUp.setOnClickListener(v -> {
            SetStepsColorChange(3);
            Type_PopUp.requestFocus();
            Type_PopUp.setFocusable(true);
            OpenPopUpOptionMenu(Type_PopUp, Type_PopUp.getTag(R.id.name).toString(), Type_PopUp.getId(), Interval_Layout_Days_Main);
        });

        //delete btn
        IconicsTextView IconicsTextView_delete = new IconicsTextView(CampaignCreateActivity.this);
        IconicsTextView_delete.setId(Count);
        LinearLayout.LayoutParams params12_delete = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params12_delete.setMargins(8, 4, 8, 4);
        params12_delete.gravity = Gravity.CENTER_VERTICAL;
        IconicsTextView_delete.setLayoutParams(params12_delete);
        IconicsTextView_delete.setText(R.string.cmd_delete);
        IconicsTextView_delete.setTextSize(24);
        IconicsTextView_delete.setGravity(Gravity.CENTER);
        IconicsTextView_delete.setPadding(6, 4, 6, 4);
        IconicsTextView_delete.setTextColor(ContextCompat.getColor(this, R.color.gray_text_faded));
        // After confirmation, the row's views are removed and its map is marked "Deleted" 1, so
        // GetSequenceData skips it. The map stays in place to keep later indexes valid.
        IconicsTextView_delete.setOnClickListener(v -> {
            SetStepsColorChange(3);
            AlertDialogCustom.showConfirmationDialog(CampaignCreateActivity.this, "Confirmation", "Do you want to Delete this Template Selection ?", getString(R.string.yes), getString(R.string.no), true, new SimpleCallback.OnConfirmClickListener() {
                @Override
                public void onConfirmClick() {
                    int id = IconicsTextView_delete.getId();
                    RemovePreviousView(ll_add_template_selection, id);
                    UpdateSequenceArray(id, "Deleted", 1, 1);
                }

                @Override
                public void onCancelClick() {

                }
            });
        });
        if (Type_PopUp.hasFocusable() || IconicsTextView_delete.hasFocusable()) {
            SetStepsColorChange(3);
        }

        Interval_Layout_Days_Main.addView(Interval_Layout_obj);
        Interval_Layout_Days_Main.addView(Type_PopUp);
        Interval_Layout_Days_Main.addView(IconicsTextView_delete);
        Parent_Layout.addView(Interval_Layout_Days_Main);

        LinearLayout IconicsTextView_layout = new LinearLayout(CampaignCreateActivity.this);
        IconicsTextView_layout.setId(Count);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.setMargins(2, 4, 2, 6);
        IconicsTextView_layout.setLayoutParams(params2);
        IconicsTextView_layout.setOrientation(LinearLayout.HORIZONTAL);
        IconicsTextView_layout.setGravity(Gravity.CENTER_VERTICAL);
        if (IconicsTextView_layout.hasFocusable()) {
            SetStepsColorChange(3);
        }
        // When a saved template id is given, its title is shown, the id is kept on the field, and
        // it is written to the row's map.
        if (!Seq_Template.isEmpty()) {
            sms_template_edit_text.setText(GetReturnTemplateName(Seq_Template));
            sms_template_edit_text.setTag(R.id.record_id, Seq_Template);
            UpdateSequenceArray(sms_template_edit_text.getId(), "template", Seq_Template, 0);
        }

        IconicsTextView IconicsTextView_whatsapp = new IconicsTextView(CampaignCreateActivity.this);
        LinearLayout.LayoutParams params1_whatsapp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params1_whatsapp.setMargins(10, 10, 10, 10);
        params1_whatsapp.gravity = Gravity.CENTER_VERTICAL;
        IconicsTextView_whatsapp.setText(R.string.faw_whatsapp);
        IconicsTextView_whatsapp.setPadding(4, 6, 4, 6);
        IconicsTextView_whatsapp.setTextSize(20);
        IconicsTextView_whatsapp.setLayoutParams(params1_whatsapp);
        // Each channel starts unselected, with its flag false in the row map, unless Other_Data
        // says otherwise below.
        IconicsTextView_whatsapp.setTag(R.id.record_id, UnSelected);
        IconicsTextView_whatsapp.setBackground(ContextCompat.getDrawable(this, R.drawable.simple_border_gray));
        Sequence_PopUp.put("whatsapp", false);
        IconicsTextView_whatsapp.setGravity(Gravity.CENTER);
        // A saved flag sets the button to the matching state and writes it to the map. A missing
        // key leaves the default.
        if (Other_Data.containsKey("whatsapp")) {
            boolean whatsapp_value = (boolean) Other_Data.get("whatsapp");
            if (whatsapp_value) {
                SetSelectedOrUnSelected(IconicsTextView_whatsapp, Selected, "whatsapp", IconicsTextView_layout.getId());
            } else {
                SetSelectedOrUnSelected(IconicsTextView_whatsapp, UnSelected, "whatsapp", IconicsTextView_layout.getId());
            }
        }
        IconicsTextView_whatsapp.setOnClickListener(v -> {
            SetStepsColorChange(3);
            // A tap flips this channel, then GetAllSelectedOrNot updates the All button to match
            // the three channels.
            SetSelectedOrUnSelectedReverse(IconicsTextView_whatsapp, IconicsTextView_whatsapp.getTag(R.id.record_id).toString(), "whatsapp", IconicsTextView_layout.getId());
            GetAllSelectedOrNot(IconicsTextView_whatsapp.getId());
        });

        IconicsTextView IconicsTextView_email = new IconicsTextView(CampaignCreateActivity.this);
        LinearLayout.LayoutParams params1_email = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params1_email.setMargins(10, 10, 10, 10);
        params1_email.gravity = Gravity.CENTER_VERTICAL;
        IconicsTextView_email.setLayoutParams(params1_email);
        IconicsTextView_email.setPadding(4, 6, 4, 6);
        IconicsTextView_email.setText(R.string.cmd_email);
        IconicsTextView_email.setBackground(ContextCompat.getDrawable(this, R.drawable.simple_border_gray));
        IconicsTextView_email.setTextSize(20);
        IconicsTextView_email.setTag(R.id.record_id, UnSelected);
        Sequence_PopUp.put("email", false);
        IconicsTextView_email.setGravity(Gravity.CENTER);

        if (Other_Data.containsKey("email")) {
            boolean email_value = (boolean) Other_Data.get("email");
            if (email_value) {
                SetSelectedOrUnSelected(IconicsTextView_email, Selected, "email", IconicsTextView_layout.getId());
            } else {
                SetSelectedOrUnSelected(IconicsTextView_email, UnSelected, "email", IconicsTextView_layout.getId());
            }
        }
        IconicsTextView_email.setOnClickListener(v -> {
            SetStepsColorChange(3);
            SetSelectedOrUnSelectedReverse(IconicsTextView_email, IconicsTextView_email.getTag(R.id.record_id).toString(), "email", IconicsTextView_layout.getId());
            GetAllSelectedOrNot(IconicsTextView_email.getId());
        });

        IconicsTextView text_message_sms = new IconicsTextView(CampaignCreateActivity.this);
        LinearLayout.LayoutParams params1_sms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params1_sms.setMargins(10, 10, 10, 10);
        params1_sms.gravity = Gravity.CENTER_VERTICAL;
        text_message_sms.setLayoutParams(params1_sms);
        text_message_sms.setPadding(4, 6, 4, 6);
        text_message_sms.setText(R.string.cmd_message_text);
        text_message_sms.setBackground(ContextCompat.getDrawable(this, R.drawable.simple_border_gray));
        text_message_sms.setTextSize(20);
        text_message_sms.setTag(R.id.record_id, UnSelected);
        Sequence_PopUp.put("sms", false);
        text_message_sms.setGravity(Gravity.CENTER);

        if (Other_Data.containsKey("sms")) {
            boolean sms_value = (boolean) Other_Data.get("sms");
            if (sms_value) {
                SetSelectedOrUnSelected(text_message_sms, Selected, "sms", IconicsTextView_layout.getId());
            } else {
                SetSelectedOrUnSelected(text_message_sms, UnSelected, "sms", IconicsTextView_layout.getId());
            }
        }
        text_message_sms.setOnClickListener(v -> {
            SetStepsColorChange(3);
            SetSelectedOrUnSelectedReverse(text_message_sms, text_message_sms.getTag(R.id.record_id).toString(), "sms", IconicsTextView_layout.getId());
            GetAllSelectedOrNot(text_message_sms.getId());
        });

        TextView IconicsTextView_all = new TextView(CampaignCreateActivity.this);
        IconicsTextView_all.setText("All");
        IconicsTextView_all.setMaxLines(1);
        LinearLayout.LayoutParams params1_all = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params1_all.setMargins(10, 10, 10, 10);
        params1_all.gravity = Gravity.CENTER_VERTICAL;
        IconicsTextView_all.setLayoutParams(params1_all);
        IconicsTextView_all.setPadding(8, 6, 8, 6);
        IconicsTextView_all.setBackground(ContextCompat.getDrawable(this, R.drawable.simple_border_gray));
        IconicsTextView_all.setTag(R.id.name, "all");
        IconicsTextView_all.setTag(R.id.record_id, UnSelected);
        IconicsTextView_all.setGravity(Gravity.CENTER);
        IconicsTextView_all.setTextSize(16);
        IconicsTextView_all.setTextColor(getResources().getColor(R.color.faint));
        // All acts as a toggle over the three channels: when it is on, a tap clears all three;
        // otherwise a tap selects all three and their map flags.
        IconicsTextView_all.setOnClickListener(v -> {
            SetStepsColorChange(3);
            IconicsTextView_all.requestFocus();
            IconicsTextView_all.setFocusable(true);
            if (IconicsTextView_all.getTag(R.id.record_id).toString().equals(Selected)) {
                IconicsTextView_all.setBackground(ContextCompat.getDrawable(this, R.drawable.simple_border_gray));
                IconicsTextView_all.setTypeface(null, Typeface.NORMAL);
                IconicsTextView_all.setTextColor(getResources().getColor(R.color.faint));
                IconicsTextView_all.setTag(R.id.record_id, UnSelected);
                SetSelectedOrUnSelected(IconicsTextView_whatsapp, UnSelected, "whatsapp", IconicsTextView_layout.getId());
                SetSelectedOrUnSelected(IconicsTextView_email, UnSelected, "email", IconicsTextView_layout.getId());
                SetSelectedOrUnSelected(text_message_sms, UnSelected, "sms", IconicsTextView_layout.getId());
            } else {
                IconicsTextView_all.setTextColor(ContextCompat.getColor(this, R.color.black));
                IconicsTextView_all.setBackground(ContextCompat.getDrawable(this, R.drawable.simple_border));
                IconicsTextView_all.setTypeface(IconicsTextView_all.getTypeface(), Typeface.BOLD);
                IconicsTextView_all.setTag(R.id.record_id, Selected);
                SetSelectedOrUnSelected(IconicsTextView_whatsapp, Selected, "whatsapp", IconicsTextView_layout.getId());

                SetSelectedOrUnSelected(IconicsTextView_email, Selected, "email", IconicsTextView_layout.getId());

                SetSelectedOrUnSelected(text_message_sms, Selected, "sms", IconicsTextView_layout.getId());
            }
        });
        if (IconicsTextView_whatsapp.hasFocusable() || IconicsTextView_email.hasFocusable() || text_message_sms.hasFocusable() || IconicsTextView_all.hasFocusable()) {
            SetStepsColorChange(3);
        }
        IconicsTextView_layout.addView(IconicsTextView_whatsapp);
        IconicsTextView_layout.addView(IconicsTextView_email);
        IconicsTextView_layout.addView(text_message_sms);
        IconicsTextView_layout.addView(IconicsTextView_all);
        IconicsTextView_layout.setTag(R.id.name, "3");
        // The id is set to Count again, so the channel layout id passed to the channel helpers is
        // the row's map index.
        IconicsTextView_layout.setId(Count);
        Parent_Layout.addView(IconicsTextView_layout);
    }

    /**
     * Forces a channel button into the given state. The parameter named Selected hides the field,
     * so the field is reached through this. Both branches write the matching flag to the row's
     * map.
     */
    private void SetSelectedOrUnSelected(IconicsTextView IconicsTextView_channel, String Selected, String Channel, int layout_id) {
        if (Selected.equals(this.Selected)) {
            UpdateSequenceArray(layout_id, Channel, true, 0);
            IconicsTextView_channel.setBackground(ContextCompat.getDrawable(this, R.drawable.simple_border));
            IconicsTextView_channel.setTypeface(IconicsTextView_channel.getTypeface(), Typeface.BOLD);
            IconicsTextView_channel.setTag(R.id.record_id, this.Selected);
            ChangeIconColor(IconicsTextView_channel, Channel);
        } else {
            IconicsTextView_channel.setBackground(ContextCompat.getDrawable(this, R.drawable.simple_border_gray));
            IconicsTextView_channel.setTypeface(null, Typeface.NORMAL);
            IconicsTextView_channel.setTextColor(getResources().getColor(R.color.faint));
            IconicsTextView_channel.setTag(R.id.record_id, UnSelected);
            UpdateSequenceArray(layout_id, Channel, false, 0);
        }
    }

    /**
     * Picks the colour shown for a selected channel. An unknown channel name keeps the current
     * text colour.
     */
    private void ChangeIconColor(IconicsTextView IconicsTextView_channel, String channel) {
        switch (channel) {
            case "sms":
                IconicsTextView_channel.setTextColor(ContextCompat.getColor(CampaignCreateActivity.this, R.color.colorOrange));
                break;
            case "email":
                IconicsTextView_channel.setTextColor(ContextCompat.getColor(CampaignCreateActivity.this, R.color.color_blue));
                break;
            case "whatsapp":
                IconicsTextView_channel.setTextColor(ContextCompat.getColor(CampaignCreateActivity.this, R.color.checkinGreen));
                break;
        }

    }

    /**
     * Flips a channel from its current tag: an UnSelected button becomes selected, and any other
     * tag becomes unselected. The new flag is written to the row's map.
     */
    private void SetSelectedOrUnSelectedReverse(IconicsTextView IconicsTextView_channel, String Selected, String Channel, int layout_id) {
        if (Selected.equals(UnSelected)) {
            UpdateSequenceArray(layout_id, Channel, true, 0);
            IconicsTextView_channel.setBackground(ContextCompat.getDrawable(this, R.drawable.simple_border));
            IconicsTextView_channel.setTypeface(IconicsTextView_channel.getTypeface(), Typeface.BOLD);
            IconicsTextView_channel.setTag(R.id.record_id, this.Selected);
            ChangeIconColor(IconicsTextView_channel, Channel);
        } else {
            IconicsTextView_channel.setBackground(ContextCompat.getDrawable(this, R.drawable.simple_border_gray));
            IconicsTextView_channel.setTypeface(null, Typeface.NORMAL);
            IconicsTextView_channel.setTextColor(getResources().getColor(R.color.faint));
            IconicsTextView_channel.setTag(R.id.record_id, UnSelected);
            UpdateSequenceArray(layout_id, Channel, false, 0);
        }
    }

    /**
     * Finds the row with id Sequence_int and sets its three channel buttons from the flags. For
     * example, (0, false, true, true) selects SMS and email on row 0. It then updates the All
     * buttons.
     */
    private void DoSelectOrUnselect(int Sequence_int, boolean whatsapp, boolean sms, boolean email) {
        if (ll_add_template_selection == null) {
            return;
        }
        for (int G = 0; G < ll_add_template_selection.getChildCount(); G++) {
            LinearLayout TemplateObj = (LinearLayout) ll_add_template_selection.getChildAt(G);
            if (TemplateObj.getChildCount() > 0) {
                if (TemplateObj.getId() == Sequence_int) {
                    LinearLayout IconicsTextView_layout = (LinearLayout) TemplateObj.getChildAt(2);
                    if (IconicsTextView_layout.getChildCount() > 0) {
                        IconicsTextView IconicsTextView_whatsapp;
                        IconicsTextView IconicsTextView_email;
                        IconicsTextView IconicsTextView_sms;
                        IconicsTextView_whatsapp = (IconicsTextView) IconicsTextView_layout.getChildAt(0);
                        IconicsTextView_email = (IconicsTextView) IconicsTextView_layout.getChildAt(1);
                        IconicsTextView_sms = (IconicsTextView) IconicsTextView_layout.getChildAt(2);

                        if (whatsapp) {
                            SetSelectedOrUnSelected(IconicsTextView_whatsapp, Selected, "whatsapp", TemplateObj.getId());
                        } else {
                            SetSelectedOrUnSelected(IconicsTextView_whatsapp, UnSelected, "whatsapp", TemplateObj.getId());
                        }
                        if (email) {
                            SetSelectedOrUnSelected(IconicsTextView_email, Selected, "email", TemplateObj.getId());
                        } else {
                            SetSelectedOrUnSelected(IconicsTextView_email, UnSelected, "email", TemplateObj.getId());
                        }
                        if (sms) {
                            SetSelectedOrUnSelected(IconicsTextView_sms, Selected, "sms", TemplateObj.getId());
                        } else {
                            SetSelectedOrUnSelected(IconicsTextView_sms, UnSelected, "sms", TemplateObj.getId());
                        }
                        GetAllSelectedOrNot(Sequence_int);
                    }
                }
            }
        }
    }

    /**
     * Walks every row, not just the given one. Each row's All button is shown as selected only
     * when all three channel tags read Selected.
     */
    private void GetAllSelectedOrNot(int Sequence_int) {
        if (ll_add_template_selection == null) {
            return;
        }
        for (int g = 0; g < ll_add_template_selection.getChildCount(); g++) {
            LinearLayout TemplateObj = (LinearLayout) ll_add_template_selection.getChildAt(g);
            if (TemplateObj.getChildCount() > 0) {
                LinearLayout IconicsTextView_layout = (LinearLayout) TemplateObj.getChildAt(2);
                if (IconicsTextView_layout.getChildCount() > 0) {
                    IconicsTextView IconicsTextView_whatsapp;
                    IconicsTextView IconicsTextView_email;
                    IconicsTextView IconicsTextView_sms;
                    TextView IconicsTextView_all;
                    IconicsTextView_whatsapp = (IconicsTextView) IconicsTextView_layout.getChildAt(0);
                    IconicsTextView_email = (IconicsTextView) IconicsTextView_layout.getChildAt(1);
                    IconicsTextView_sms = (IconicsTextView) IconicsTextView_layout.getChildAt(2);
                    IconicsTextView_all = (TextView) IconicsTextView_layout.getChildAt(3);
                    if (IconicsTextView_whatsapp.getTag(R.id.record_id).toString().equals(Selected) && IconicsTextView_email.getTag(R.id.record_id).toString().equals(Selected)
                            && (IconicsTextView_sms.getTag(R.id.record_id).toString().equals(Selected))) {
                        IconicsTextView_all.setTextColor(ContextCompat.getColor(CampaignCreateActivity.this, R.color.black));
                        IconicsTextView_all.setBackground(ContextCompat.getDrawable(CampaignCreateActivity.this, R.drawable.simple_border));
                        IconicsTextView_all.setTypeface(IconicsTextView_all.getTypeface(), Typeface.BOLD);
                        IconicsTextView_all.setTag(R.id.record_id, Selected);
                    } else {
                        IconicsTextView_all.setBackground(ContextCompat.getDrawable(this, R.drawable.simple_border_gray));
                        IconicsTextView_all.setTypeface(null, Typeface.NORMAL);
                        IconicsTextView_all.setTextColor(getResources().getColor(R.color.faint));
                        IconicsTextView_all.setTag(R.id.record_id, UnSelected);
                    }
                }
            }
        }
    }

    /**
     * Opens a searchable dialog of templates. Picking one writes its id and title into the given
     * field and the row map, and chooses the row's channels from which descriptions the template
     * has.
     */
    private void ShowTemplateSelectionPOP(EditText sms_template_edit_text) {
        ListView list_view;
        EditText inputSearch;
        ImageView sms_sync_img;
        TextView Empty_txt;
        LayoutInflater inflater = LayoutInflater.from(CampaignCreateActivity.this);
        View DialogView = inflater.inflate(R.layout.sms_template_list, null);
        list_view = DialogView.findViewById(R.id.list_view);
        inputSearch = DialogView.findViewById(R.id.inputSearch);
        Empty_txt = DialogView.findViewById(R.id.txtEmpty);
        sms_sync_img = DialogView.findViewById(R.id.sms_temp_sync);
        sms_sync_img.setVisibility(View.VISIBLE);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CampaignCreateActivity.this);
        alertDialogBuilder.setTitle("Select Templates");
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setView(DialogView);
        // The template list is reloaded from the database or cache when it is missing or empty.
        if (template_checklist == null || template_checklist.isEmpty()) {
            template_checklist = GetTemplateSelectPOP();
        }
        alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());

        AlertDialog alertDialog = alertDialogBuilder.create();
        searchFilterAdapter = new SearchFilterAdapter(CampaignCreateActivity.this, template_checklist);
        list_view.setAdapter(searchFilterAdapter);

        if (!alertDialog.isShowing()) {
            alertDialog.show();
        } else {
            template_checklist = GetTemplateSelectPOP();
            if (template_checklist.size() == 0) {
                Empty_txt.setVisibility(View.VISIBLE);
                list_view.setEmptyView(Empty_txt);
            } else {
                Empty_txt.setVisibility(View.GONE);
            }
            ToastMsgCustom.ShowSuccessMsg(CampaignCreateActivity.this, getString(R.string.template_updated));
            searchFilterAdapter = new SearchFilterAdapter(CampaignCreateActivity.this, template_checklist);
            list_view.setAdapter(searchFilterAdapter);
            if (template_checklist.size() == 0) {
                Empty_txt.setVisibility(View.VISIBLE);
                list_view.setEmptyView(Empty_txt);
            } else {
                Empty_txt.setVisibility(View.GONE);
            }
        }
        // The search key filters the list, and the text watcher below also filters on every
        // keystroke.
        inputSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchFilterAdapter.getFilter().filter(inputSearch.getText().toString());
                return true;
            }
            return false;
        });
        list_view.setOnItemClickListener((parent, view, position, id) -> {
            alertDialog.dismiss();
            Map<String, String> PopUpObj = searchFilterAdapter.getItem(position);
            String Name = PopUpObj.get("title");
            String id_value = PopUpObj.get("id");
            sms_template_edit_text.setError(null);
            sms_template_edit_text.setText(Html.fromHtml(Name));
            UpdateSequenceArray(sms_template_edit_text.getId(), "template", id_value, 0);
            Boolean whatsapp = false, email = false, sms = false;
            // A channel is chosen when the template has a non-empty text for it. For example, a
            // template with email and SMS descriptions but an empty subtitle selects email and SMS
            // and clears WhatsApp.
            if (PopUpObj.containsKey("subtitle") && !PopUpObj.get("subtitle").isEmpty()) {
                whatsapp = true;
            }
            if (PopUpObj.containsKey("email_description") && !PopUpObj.get("email_description").isEmpty()) {
                email = true;
            }
            if (PopUpObj.containsKey("sms_description") && !PopUpObj.get("sms_description").isEmpty()) {
                sms = true;
            }

            // The field's id is the row's Count, so this updates that row. The arguments are in
            // the order WhatsApp, SMS, email.
            DoSelectOrUnselect(sms_template_edit_text.getId(), whatsapp, sms, email);
            sms_template_edit_text.setTag(R.id.record_id, id_value);

        });
        // Starts a background template sync. The open dialog keeps its current list.
        sms_sync_img.setOnClickListener(v -> {
            ToastMsgCustom.ShowInfoMsg(CampaignCreateActivity.this, getString(R.string.Notify_completed));
            Utils.SyncDataInBackgroundServices(CampaignCreateActivity.this, "BACKGROUND_TEMPLATES_SYNC", "Show");
        });
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchFilterAdapter.getFilter().filter(inputSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Writes one key into the map at index id and sets "Deleted" to the given flag, so any write
     * with 0 also marks the row as kept. The id must be a row's Count value; an id past the end of
     * the list throws IndexOutOfBoundsException.
     */
    final void UpdateSequenceArray(int id, String key, Object value, int deleted) {
        HashMap<String, Object> new_time_interval_template;
        new_time_interval_template = mapArrayList_template_interval.get(id);
        new_time_interval_template.put(key, value);
        new_time_interval_template.put("Deleted", deleted);
        mapArrayList_template_interval.set(id, new_time_interval_template);
    }

    /**
     * Reads templates from the cache or database and maps them to popup entries. The fields are
     * template_id to "id", name to "title" and whatsapp_description to "subtitle"; the email and
     * SMS descriptions, type and target model are copied as they are. Missing keys become empty
     * strings.
     */
    private List<Map<String, String>> GetTemplateSelectPOP() {
        List<Map<String, String>> checklists = new ArrayList<>();
        DBHandler dbHandler;
        String template_list = "CheckList";
        dbHandler = new DBHandler(CampaignCreateActivity.this);
        ArrayList<HashMap<String, String>> templatesList;
        if (Cache.getInstance().getLru().get("cache_whatsapp_template" + template_list) != null) {
            templatesList = (ArrayList<HashMap<String, String>>) Cache.getInstance().getLru().get("cache_whatsapp_template" + template_list);
        } else {
            templatesList = dbHandler.getAllTemplates(template_list, "");

        }
        int listsize = templatesList.size();
        if (listsize > 0) {
            // The list is cached only when it is non-empty, so an empty table is read again on the
            // next call.
            Cache.getInstance().getLru().put("cache_whatsapp_template" + template_list, templatesList);
            for (int i = 0; i < listsize; i++) {
                HashMap<String, String> TemplateObj = templatesList.get(i);
                String id = TemplateObj.containsKey("template_id") ? TemplateObj.get("template_id") : "";
                String title = TemplateObj.containsKey("name") ? TemplateObj.get("name") : "";
                String wa_subtitle = TemplateObj.containsKey("whatsapp_description") ? TemplateObj.get("whatsapp_description") : "";
                String email_subtitle = TemplateObj.containsKey("email_description") ? TemplateObj.get("email_description") : "";
                String sms_subtitle = TemplateObj.containsKey("sms_description") ? TemplateObj.get("sms_description") : "";
                String template_type = TemplateObj.containsKey("template_type") ? TemplateObj.get("template_type") : "";
                String target_model = TemplateObj.containsKey("target_model") ? TemplateObj.get("target_model") : "";
                Map<String, String> list = new HashMap<>();
                list.put("title", title);
                list.put("subtitle", wa_subtitle);
                list.put("id", id);
                list.put("email_description", email_subtitle);
                list.put("sms_description", sms_subtitle);
                list.put("template_type", template_type);
                list.put("target_model", target_model);
                if (list.size() > 0) {
                    checklists.add(list);
                }
            }
        }
        return checklists;
    }

    /**
     * Offers the three interval types. The chosen title is stored on the type button and on the
     * strip, and the matching panel of row sequence_interval is shown with no preset value.
     */
    private void OpenPopUpOptionMenu(TextView Type_PopUp, String Intervalsetid, int sequence_interval, LinearLayout layoutview) {
        final PopupMenu popup = new PopupMenu(CampaignCreateActivity.this, Type_PopUp);
        popup.getMenu().add(dom_interval_no_of_day);
        popup.getMenu().add(dom_interval_date);
        popup.getMenu().add(dom_interval_datetime);
        popup.setOnMenuItemClickListener(item -> {
            String Title = item.getTitle().toString();
            Type_PopUp.setTag(R.id.name, Title);
            layoutview.setTag(R.id.record_id, Title);
            GetShowHideTemplateInterval(Title, sequence_interval, "");
            // Returning false reports the menu click as not consumed.
            return false;
        });
        popup.show();
    }

    /**
     * Shows only the panel for the given type in the row with this id. The row's "interval" is
     * rebuilt as the type key, a comma and the stored value. A non-empty edit_pallte_str, as
     * passed on load, is written into the shown field and becomes the value.
     */
    private void GetShowHideTemplateInterval(String parentTag, int id, String edit_pallte_str) {
        if (ll_add_template_selection == null) {
            return;
        }
        for (int j = 0; j < ll_add_template_selection.getChildCount(); j++) {
            LinearLayout Parent_Layout = (LinearLayout) ll_add_template_selection.getChildAt(j);
            if (Parent_Layout.getChildCount() > 0) {
                LinearLayout Interval_Layout_Days_Main = (LinearLayout) Parent_Layout.getChildAt(1);
                if (Interval_Layout_Days_Main.getChildCount() > 0) {
                    LinearLayout layout = (LinearLayout) Interval_Layout_Days_Main.getChildAt(0);
                    if ((Interval_Layout_Days_Main.getChildCount() > 0) && Parent_Layout.getId() == id) {
                        LinearLayout Interval_Layout_Edit_Text = (LinearLayout) layout.getChildAt(0);
                        LinearLayout Interval_Layout_Edit_DateTime = (LinearLayout) layout.getChildAt(1);
                        LinearLayout Interval_Layout_Edit_Date = (LinearLayout) layout.getChildAt(2);

                        // All three panels must exist before any visibility or value is changed.
                        if (Interval_Layout_Edit_Text != null && Interval_Layout_Edit_Date != null && Interval_Layout_Edit_DateTime != null) {
                            switch (parentTag) {
                                case dom_interval_no_of_day:
                                case interval_text:
                                    Interval_Layout_Edit_Text.setVisibility(View.VISIBLE);
                                    Interval_Layout_Edit_Date.setVisibility(View.GONE);
                                    Interval_Layout_Edit_DateTime.setVisibility(View.GONE);
                                    String tag_type_text_start = interval_text + ',';
                                    Interval_Layout_Edit_Text.setFocusable(true);

                                    // For the number type, the value comes from the number row's
                                    // record_id tag. The minus and plus buttons keep that tag up
                                    // to date.
                                    tag_type_text_start += Interval_Layout_Edit_Text.getTag(R.id.record_id).toString();

                                    if (!edit_pallte_str.isEmpty()) {
                                        TextInputLayout object_text = (TextInputLayout) Interval_Layout_Edit_Text.getChildAt(1);
                                        object_text.getEditText().setText(edit_pallte_str);
                                        tag_type_text_start = interval_text + ',' + edit_pallte_str;
                                        Interval_Layout_Days_Main.setTag(R.id.record_id, tag_type_text_start);
                                    }
                                    UpdateSequenceArray(Interval_Layout_Edit_Text.getId(), "interval", tag_type_text_start, 0);
                                    break;
                                case dom_interval_datetime:
                                case interval_datetime:
                                    Interval_Layout_Edit_Text.setVisibility(View.GONE);
                                    Interval_Layout_Edit_Date.setVisibility(View.GONE);
                                    Interval_Layout_Edit_DateTime.setVisibility(View.VISIBLE);
                                    Interval_Layout_Edit_DateTime.setFocusable(true);

                                    String tag_type_dateTime = interval_datetime + ',';
                                    tag_type_dateTime += Interval_Layout_Edit_Date.getTag(R.id.record_id).toString();

                                    if (!edit_pallte_str.isEmpty()) {

                                        // A saved date-time is parsed and shown by
                                        // SetDateTimeDateFieldInterval, whose returned type and
                                        // value text becomes the strip tag.
                                        tag_type_dateTime = SetDateTimeDateFieldInterval(Interval_Layout_Edit_DateTime, edit_pallte_str);
                                        Interval_Layout_Days_Main.setTag(R.id.record_id, tag_type_dateTime);
                                    }

                                    UpdateSequenceArray(Interval_Layout_Edit_Text.getId(), "interval", tag_type_dateTime, 0);
                                    break;
                                case interval_date:
                                case dom_interval_date:
                                    Interval_Layout_Edit_Text.setVisibility(View.GONE);
                                    Interval_Layout_Edit_Date.setVisibility(View.VISIBLE);
                                    Interval_Layout_Edit_DateTime.setVisibility(View.GONE);
                                    Interval_Layout_Edit_Date.setFocusable(true);
                                    String tag_type_date = interval_date + ',';
                                    tag_type_date += Interval_Layout_Edit_DateTime.getTag(R.id.record_id).toString();

                                    if (!edit_pallte_str.isEmpty()) {
                                        TextInputLayout object_date = (TextInputLayout) Interval_Layout_Edit_Date.getChildAt(0);
                                        // The saved yyyy-MM-dd date is converted to the CRM date
                                        // format for display, while the tag and map keep the saved
                                        // form.
                                        String dateStr = Utility.getDate(this, FromHtml.getText(edit_pallte_str), "yyyy-MM-dd", "CRM_DATE_FORMAT", "");
                                        object_date.getEditText().setText(dateStr);
                                        tag_type_date = interval_date + ',' + edit_pallte_str;
                                        Interval_Layout_Days_Main.setTag(R.id.record_id, tag_type_date);
                                    }

                                    UpdateSequenceArray(Interval_Layout_Edit_Text.getId(), "interval", tag_type_date, 0);
                                    break;
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the number-of-days row: a minus button, a number field starting at "0", and a plus
     * button. Typing or tapping keeps the map's "interval" as "interval-text," followed by the
     * number. In edit mode it shows a saved count for any row except row 0.
     */
    private void createNoOFInterval(String time_interval_date_picker, String pass_value, LinearLayout add_interval_linearlayout, int ll_id, LinearLayout LL_interval_Days_startDate, List<String> stringList) {
        LinearLayout LL_no_of_interval = new LinearLayout(CampaignCreateActivity.this);
        LL_no_of_interval.setTag(R.id.name, time_interval_date_picker);
        LL_no_of_interval.setId(ll_id);
        LL_no_of_interval.setTag(R.id.record_id, "");
        LL_no_of_interval.setOrientation(LinearLayout.HORIZONTAL);
        LL_no_of_interval.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams LL_no_of_interval_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LL_no_of_interval_params.setMargins(4, 4, 4, 4);
        LL_no_of_interval.setGravity(Gravity.CENTER_VERTICAL);
        LL_no_of_interval.setLayoutParams(LL_no_of_interval_params);
        LL_no_of_interval.setPadding(4, 4, 4, 4);

        IconicsTextView minus_ICon = new IconicsTextView(CampaignCreateActivity.this);
        minus_ICon.setText(R.string.cmd_minus);
        LinearLayout.LayoutParams minus_ICon_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        minus_ICon_params.setMargins(4, 4, 4, 4);
        minus_ICon.setLayoutParams(minus_ICon_params);
        minus_ICon.setTextSize(16);
        minus_ICon.setTypeface(minus_ICon.getTypeface(), Typeface.BOLD);
        minus_ICon.setGravity(Gravity.CENTER_VERTICAL);
        minus_ICon.setBackgroundResource(R.drawable.simple_border_gray);
        minus_ICon.setPadding(4, 4, 4, 4);
        minus_ICon.setTextColor(ContextCompat.getColor(CampaignCreateActivity.this, R.color.gray_text_faded));

        EditText edt_no_of_interval = new EditText(CampaignCreateActivity.this);
        edt_no_of_interval.setId(View.generateViewId());
        edt_no_of_interval.setTag(R.id.name, time_interval_date_picker);
        edt_no_of_interval.setTag(R.id.view_type, pass_value);
        edt_no_of_interval.setText("0");
        edt_no_of_interval.setInputType(InputType.TYPE_CLASS_NUMBER);
        edt_no_of_interval.setTextSize(16);
        edt_no_of_interval.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing clears the field's error and writes the type and number text into the
                // inner panel's record_id tag.
                edt_no_of_interval.setError(null);
                String Interval_set_tag = interval_text + ",";
                Interval_set_tag += edt_no_of_interval.getText().toString();
                add_interval_linearlayout.setTag(R.id.record_id, Interval_set_tag);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                edt_no_of_interval.setError(null);
                String Interval_set_tag = interval_text + ",";
                Interval_set_tag += edt_no_of_interval.getText().toString();
                add_interval_linearlayout.setTag(R.id.record_id, Interval_set_tag);
                UpdateSequenceArray(LL_no_of_interval.getId(), "interval", Interval_set_tag, 0);
            }
        });
        // Row 0 is skipped here, because setRecordDetails fills it through
        // GetShowHideTemplateInterval.
        if (Type.equals("EDIT_RECORD")) {
            if (LL_no_of_interval.getId() != 0) {
                String type_text = GetIntervalFromEditTime(stringList);

                if (type_text.equalsIgnoreCase(dom_interval_no_of_day) || type_text.equalsIgnoreCase(interval_text)) {
                    LL_no_of_interval.setVisibility(View.VISIBLE);
                    if (stringList.size() > 1) {
                        edt_no_of_interval.setText(stringList.get(1));
                        UpdateSequenceArray(LL_no_of_interval.getId(), "interval", interval_text + ',' + stringList.get(1), 0);
                    } else {
                        UpdateSequenceArray(LL_no_of_interval.getId(), "interval", "", 0);
                    }
                } else {
                    LL_no_of_interval.setVisibility(View.GONE);
                }
            }
        }
        TextInputLayout field_no_of_interval = new TextInputLayout(CampaignCreateActivity.this);
        field_no_of_interval.setTag(R.id.name, time_interval_date_picker);
        field_no_of_interval.setTag(R.id.view_type, pass_value);
        field_no_of_interval.setId(View.generateViewId());
        field_no_of_interval.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams field_no_of_interval_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        field_no_of_interval_params.setMargins(4, 4, 4, 4);
        field_no_of_interval.setLayoutParams(field_no_of_interval_params);
        field_no_of_interval.setHint(getString(R.string.no_of_days) + " *");
        field_no_of_interval.addView(edt_no_of_interval);
        field_no_of_interval.getEditText().setError(null);

        IconicsTextView plus_ICon = new IconicsTextView(CampaignCreateActivity.this);
        plus_ICon.setText(R.string.faw_plus);
        plus_ICon.setTextSize(16);
        plus_ICon.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams plus_ICon_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        plus_ICon_params.setMargins(4, 4, 4, 4);
        plus_ICon.setLayoutParams(plus_ICon_params);
        plus_ICon.setBackgroundResource(R.drawable.simple_border_gray);
        plus_ICon.setPadding(6, 6, 6, 6);
        plus_ICon.setTextColor(ContextCompat.getColor(CampaignCreateActivity.this, R.color.gray_text_faded));

        //minus
        minus_ICon.setOnClickListener(v -> {
            SetStepsColorChange(3);
            edt_no_of_interval.requestFocus();
            edt_no_of_interval.setFocusable(true);
            int number = 0;
            // Minus stops at zero: "3" becomes "2", "0" stays "0", and an empty field becomes "0".
            if ((!edt_no_of_interval.getText().toString().isEmpty()) && (Integer.valueOf(edt_no_of_interval.getText().toString()) > 0)) {
                number = Integer.valueOf(edt_no_of_interval.getText().toString()) - 1;
            }
            edt_no_of_interval.setText(String.valueOf(number));
            String Interval_set_tag = interval_text + ",";

            UpdateSequenceArray(LL_no_of_interval.getId(), "interval", Interval_set_tag + edt_no_of_interval.getText().toString(), 0);
            LL_no_of_interval.setTag(R.id.record_id, edt_no_of_interval.getText().toString());
            LL_interval_Days_startDate.setTag(R.id.record_id, Interval_set_tag + edt_no_of_interval.getText().toString());
        });
        //Plus
        plus_ICon.setOnClickListener(v -> {
            SetStepsColorChange(3);
            edt_no_of_interval.requestFocus();
            edt_no_of_interval.setFocusable(true);
            int number = 0;
            // Plus adds one: "3" becomes "4", and an empty field becomes "0".
            if (!edt_no_of_interval.getText().toString().isEmpty()) {
                number = Integer.valueOf(edt_no_of_interval.getText().toString()) + 1;
            }
            edt_no_of_interval.setText(String.valueOf(number));

            String Interval_set_tag = interval_text + ",";

            UpdateSequenceArray(LL_no_of_interval.getId(), "interval", Interval_set_tag + edt_no_of_interval.getText().toString(), 0);
            LL_no_of_interval.setTag(R.id.record_id, edt_no_of_interval.getText().toString());
            LL_interval_Days_startDate.setTag(R.id.record_id, Interval_set_tag + edt_no_of_interval.getText().toString());
        });

        if (field_no_of_interval.hasFocusable() || minus_ICon.hasFocusable() || plus_ICon.hasFocusable()) {
            SetStepsColorChange(3);
        }

        LL_no_of_interval.addView(minus_ICon);
        LL_no_of_interval.addView(field_no_of_interval);
        LL_no_of_interval.addView(plus_ICon);

        add_interval_linearlayout.addView(LL_no_of_interval);

    }

    /**
     * Maps a stored type key to its menu title, for example "interval-date" to "Change to Date".
     * An empty list or an unknown key gives the number-of-days title.
     */
    private String GetIntervalFromEditTime(List<String> stringList) {
        String type_text = dom_interval_no_of_day;
        if (stringList.size() > 0) {
            switch (stringList.get(0).trim()) {
                case interval_date:
                    type_text = dom_interval_date;
                    break;
                case interval_text:
                    type_text = dom_interval_no_of_day;
                    break;
                case interval_datetime:
                    type_text = dom_interval_datetime;
                    break;
            }
        }
        return type_text;
    }

    /**
     * Builds the date-only row: a read-only date field that opens a date picker, and a clear
     * button. The row is hidden unless a saved date interval is being edited. Date changes are
     * written to the map as "interval-date," followed by the converted date.
     */
    @SuppressLint("ResourceType")
    private void createDatePicker(String time_interval_date_picker, String pass_value, LinearLayout add_interval_linearlayout, int ll_id, LinearLayout LL_interval_Days_startDate, List<String> stringList) {
        LinearLayout LL_date = new LinearLayout(CampaignCreateActivity.this);
        LL_date.setOrientation(LinearLayout.HORIZONTAL);
        LL_date.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LL_date.setId(ll_id);
        LL_date.setTag(R.id.record_id, "");
        LL_date.setWeightSum(2);
        LL_date.setGravity(Gravity.CENTER_VERTICAL);
        LL_date.setTag(R.id.name, time_interval_date_picker);
        LL_date.setTag(R.id.view_type, pass_value);

        EditText editText = new EditText(CampaignCreateActivity.this);
        editText.setId(View.generateViewId());
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setTag(R.id.name, time_interval_date_picker);
        editText.setTag(R.id.view_type, pass_value);
        editText.setTextSize(16);
        // The field's underline is tinted with the faint colour.
        SetColorOnEdittextPlat(editText);

        ImageView button = new ImageView(CampaignCreateActivity.this);
        button.setId(View.generateViewId());
        button.setTag(R.id.name, "button_cancel");
        button.setImageBitmap(new IconicsDrawable(CampaignCreateActivity.this).icon(CommunityMaterial.Icon.cmd_close).colorRes(Utils.getAttr(CampaignCreateActivity.this, "colorPrimary")).sizeDp(15).toBitmap());
        TextInputLayout textInputLayout = new TextInputLayout(CampaignCreateActivity.this);
        textInputLayout.setTag(R.id.name, time_interval_date_picker);
        textInputLayout.setTag(R.id.view_type, pass_value);
        textInputLayout.setId(View.generateViewId());
        textInputLayout.setHint("Date *");
        textInputLayout.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        textInputLayout.addView(editText);
        textInputLayout.getEditText().setError(null);
        if (textInputLayout.hasFocusable()) {
            SetStepsColorChange(3);
        }
        editText.setOnClickListener(v -> {
            SetStepsColorChange(3);
            Utils.SelectDateFragment selectTaskDateFragment = new Utils.SelectDateFragment(CampaignCreateActivity.this, editText, editText, LL_date, time_interval_date_picker, Module_name, pass_value, "", "", "");
            selectTaskDateFragment.show(getSupportFragmentManager(), "DatePicker");
        });
        LL_date.addView(textInputLayout);
        LL_date.addView(button);
        //clear button
        if (editText.getText().toString().trim().isEmpty()) {
            button.setVisibility(View.GONE);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editText.setError(null);
                if (editText.getText().toString().trim().isEmpty()) {
                    button.setVisibility(View.GONE);
                } else {
                    button.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                String dateText = editText.getText().toString();

                // The shown date is converted using the CRM_DATE_FORMAT and yyyy-MM-dd keys before
                // it is stored in the tag and the map.
                String format = Utility.getDate(CampaignCreateActivity.this, dateText, "CRM_DATE_FORMAT", "yyyy-MM-dd", "Create");

                LL_date.setTag(R.id.record_id, format);
                LL_interval_Days_startDate.setTag(R.id.record_id, interval_date + ',' + format);
                UpdateSequenceArray(LL_date.getId(), "interval", interval_date + ',' + format, 0);
                button.setVisibility(View.VISIBLE);
            }
        });
        //Clear Date
        button.setOnClickListener(v -> {
            if (editText.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(CampaignCreateActivity.this, "No Date Selected.");
            } else {
                // Clearing needs confirmation. It empties the field and leaves "interval-date,"
                // with no value, which validation then rejects.
                AlertDialogCustom.showConfirmationDialog(CampaignCreateActivity.this, "Confirmation", "Do you want to clear the selected date ?", getString(R.string.yes), getString(R.string.no), true, new SimpleCallback.OnConfirmClickListener() {
                    @Override
                    public void onConfirmClick() {
                        editText.setText("");
                        editText.setHint(R.string.date);
                        editText.setTag(R.id.record_id, "");
                        LL_interval_Days_startDate.setTag(R.id.record_id, interval_date + ',' + "");
                        button.setVisibility(View.GONE);
                        UpdateSequenceArray(LL_date.getId(), "interval", interval_date + ',', 0);
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
            }
        });
        // The date row is shown only when the saved type is a date; new rows keep it hidden until
        // the type menu picks it.
        if (Type.equals("EDIT_RECORD") && LL_date.getId() != 0) {
            String type_text = GetIntervalFromEditTime(stringList);

            if (type_text.equals(dom_interval_date) || type_text.equals(interval_date)) {
                LL_date.setVisibility(View.VISIBLE);
                if (stringList.size() > 1) {
                    String dateStr = Utility.getDate(this, FromHtml.getText(stringList.get(1)), "yyyy-MM-dd", "CRM_DATE_FORMAT", "");
                    editText.setText(dateStr);
                    UpdateSequenceArray(LL_date.getId(), "interval", interval_date + ',' + dateStr, 0);
                } else {
                    editText.setText("");
                    UpdateSequenceArray(LL_date.getId(), "interval", "", 0);
                }
            } else {
                LL_date.setVisibility(View.GONE);
            }
        } else {
            LL_date.setVisibility(View.GONE);
        }
        // The row is added with the shared params field, which sets a 5-pixel margin on each side.
        add_interval_linearlayout.addView(LL_date, params);
    }

    /**
     * Builds the date-and-time row: two read-only fields opening date and time pickers, and one
     * clear button. Only when both fields have text is the map's "interval" set, to "datetime,"
     * followed by the combined value converted from the user's zone to UTC.
     */
    @SuppressLint("ResourceType")
    public void createDateTimePicker(String time_interval_date_time_edt, String pass_value, LinearLayout add_interval_linearlayout, int ll_id, LinearLayout LL_interval_Days_startDate, List<String> stringList) {
        LinearLayout LL_datetime = new LinearLayout(CampaignCreateActivity.this);
        LL_datetime.setOrientation(LinearLayout.HORIZONTAL);
        LL_datetime.setGravity(Gravity.CENTER_VERTICAL);
        LL_datetime.setId(ll_id);
        LL_datetime.setTag(R.id.record_id, "");
        LinearLayout.LayoutParams LL_datetime_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
        LL_datetime.setWeightSum(2);
        LL_datetime.setLayoutParams(LL_datetime_params);
        LL_datetime.setTag(R.id.name, time_interval_date_time_edt);
        LL_datetime.setTag(R.id.view_type, pass_value);

        EditText editTextFragmentEdit = new EditText(CampaignCreateActivity.this);
        editTextFragmentEdit.setId(View.generateViewId());
        editTextFragmentEdit.setFocusable(false);
        editTextFragmentEdit.setClickable(true);
        editTextFragmentEdit.setTag(R.id.name, time_interval_date_time_edt);
        editTextFragmentEdit.setTag(R.id.view_type, pass_value);
        editTextFragmentEdit.setTextSize(16);
        SetColorOnEdittextPlat(editTextFragmentEdit);

        TextInputLayout DateTextInputLayout = new TextInputLayout(CampaignCreateActivity.this);
        DateTextInputLayout.setTag(R.id.name, time_interval_date_time_edt);
        DateTextInputLayout.setTag(R.id.view_type, pass_value);
        DateTextInputLayout.setId(View.generateViewId());
        DateTextInputLayout.setHint("Date *");
        DateTextInputLayout.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        DateTextInputLayout.addView(editTextFragmentEdit);
        DateTextInputLayout.getEditText().setError(null);

        EditText editTextFragmentEdit_time = new EditText(CampaignCreateActivity.this);
        editTextFragmentEdit_time.setId(View.generateViewId());
        editTextFragmentEdit_time.setFocusable(false);
        editTextFragmentEdit_time.setClickable(true);
        editTextFragmentEdit_time.setTag(R.id.name, time_interval_date_time_edt);
        editTextFragmentEdit_time.setTag(R.id.view_type, pass_value);
        editTextFragmentEdit_time.setTextSize(16);
        SetColorOnEdittextPlat(editTextFragmentEdit_time);

        TextInputLayout TimeTextInputLayout = new TextInputLayout(CampaignCreateActivity.this);
        TimeTextInputLayout.setTag(R.id.name, time_interval_date_time_edt);
        TimeTextInputLayout.setTag(R.id.view_type, pass_value);
        TimeTextInputLayout.setId(View.generateViewId());
        TimeTextInputLayout.setHint("Time *");
        TimeTextInputLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TimeTextInputLayout.addView(editTextFragmentEdit_time);
        TimeTextInputLayout.getEditText().setError(null);
        if (DateTextInputLayout.hasFocusable() || TimeTextInputLayout.hasFocusable()) {
            SetStepsColorChange(3);
        }

        ImageView button = new ImageView(CampaignCreateActivity.this);
        button.setId(View.generateViewId());
        button.setTag(R.id.name, "button_cancel");
        LinearLayout.LayoutParams button_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button_params.gravity = Gravity.CENTER_VERTICAL;
        button.setLayoutParams(button_params);
        button.setImageBitmap(new IconicsDrawable(CampaignCreateActivity.this).icon(CommunityMaterial.Icon.cmd_close).colorRes(Utils.getAttr(CampaignCreateActivity.this, "colorPrimary")).sizeDp(15).toBitmap());

        editTextFragmentEdit.setOnClickListener(v -> {
            SetStepsColorChange(3);
            Utils.SelectDateFragment selectTaskDateFragment = new Utils.SelectDateFragment(CampaignCreateActivity.this, editTextFragmentEdit, editTextFragmentEdit_time, LL_datetime, time_interval_date_time_edt, Module_name, pass_value, "", "", "");
            selectTaskDateFragment.show(getSupportFragmentManager(), "DatePicker");
        });
        editTextFragmentEdit_time.setOnClickListener(v -> {
            SetStepsColorChange(3);
            Utils.SelectTimeFragment mTimeFragment = new Utils.SelectTimeFragment(CampaignCreateActivity.this, editTextFragmentEdit_time, LL_datetime, time_interval_date_time_edt, "", "", "");
            mTimeFragment.show(getSupportFragmentManager(), "TimePicker");
        });
        LL_datetime.addView(DateTextInputLayout);
        LL_datetime.addView(TimeTextInputLayout);
        LL_datetime.addView(button);
        //clear button
        if (editTextFragmentEdit.getText().toString().trim().isEmpty() && editTextFragmentEdit_time.getText().toString().trim().isEmpty()) {
            button.setVisibility(View.GONE);
        }
        editTextFragmentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editTextFragmentEdit.setError(null);
                if (editTextFragmentEdit.getText().toString().trim().isEmpty()) {
                    button.setVisibility(View.GONE);
                } else {
                    button.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                button.setVisibility(View.VISIBLE);
                // Nothing is stored until both date and time are set, so a date alone leaves the
                // previous interval in place.
                if ((!editTextFragmentEdit.getText().toString().isEmpty()) && (!editTextFragmentEdit_time.getText().toString().isEmpty())) {
                    String StartYear = editTextFragmentEdit.getText().toString();
                    StartYear += ' ';
                    StartYear += editTextFragmentEdit_time.getText().toString();

                    // Date and time are joined with a space and converted using the
                    // CRM_DATETIME_FORMAT, yyyy-MM-dd HH:mm:ss, LOGIN_TIMEZONE and UTC keys.
                    String format = Utility.getDateTime(CampaignCreateActivity.this, StartYear, "CRM_DATETIME_FORMAT", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "Create");

                    LL_interval_Days_startDate.setTag(R.id.record_id, interval_datetime + ',' + format);
                    LL_datetime.setTag(R.id.record_id, format);
                    UpdateSequenceArray(LL_datetime.getId(), "interval", interval_datetime + ',' + format, 0);
                }
            }
        });
        editTextFragmentEdit_time.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editTextFragmentEdit_time.setError(null);
                if (editTextFragmentEdit_time.getText().toString().trim().isEmpty()) {
                    button.setVisibility(View.GONE);
                } else {
                    button.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                button.setVisibility(View.VISIBLE);
                if ((!editTextFragmentEdit.getText().toString().isEmpty()) && (!editTextFragmentEdit_time.getText().toString().isEmpty())) {
                    String StartYear = editTextFragmentEdit.getText().toString();
                    StartYear += ' ';
                    StartYear += editTextFragmentEdit_time.getText().toString();

                    String format = Utility.getDateTime(CampaignCreateActivity.this, StartYear, "CRM_DATETIME_FORMAT", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "Create");

                    LL_interval_Days_startDate.setTag(R.id.record_id, interval_datetime + ',' + format);
                    LL_datetime.setTag(R.id.record_id, format);
                    UpdateSequenceArray(LL_datetime.getId(), "interval", interval_datetime + ',' + format, 0);
                }
            }
        });

        //Clear Date and Time
        button.setOnClickListener(v -> {
            // The warning shows only when both fields are empty. If either has text, the
            // confirmation clears both and leaves "datetime," with no value.
            if (editTextFragmentEdit.getText().toString().equals("") && editTextFragmentEdit_time.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(CampaignCreateActivity.this, "No Date and Time Selected.");
            } else {
                AlertDialogCustom.showConfirmationDialog(CampaignCreateActivity.this, "Confirmation", "Do you want to clear the selected date and time ?", getString(R.string.yes), getString(R.string.no), true, new SimpleCallback.OnConfirmClickListener() {
                    @Override
                    public void onConfirmClick() {
                        editTextFragmentEdit.setText("");
                        editTextFragmentEdit.setHint(R.string.date);
                        editTextFragmentEdit_time.setText("");
                        editTextFragmentEdit_time.setHint(R.string.time);
                        editTextFragmentEdit.setTag(R.id.record_id, "");
                        editTextFragmentEdit_time.setTag(R.id.record_id, "");
                        LL_interval_Days_startDate.setTag(R.id.record_id, interval_datetime + ',');
                        LL_datetime.setTag(R.id.record_id, "");
                        button.setVisibility(View.GONE);
                        UpdateSequenceArray(LL_datetime.getId(), "interval", interval_datetime + ',', 0);
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
            }
        });

        //For Edit
        if (Type.equals("EDIT_RECORD") && LL_datetime.getId() != 0) {
            String type_text = GetIntervalFromEditTime(stringList);

            if (type_text.equals(dom_interval_datetime) || type_text.equals(interval_datetime)) {
                LL_datetime.setVisibility(View.VISIBLE);
                if (stringList.size() > 1) {
                    SetDateTimeDateFieldInterval(LL_datetime, stringList.get(1));
                } else {
                    SetDateTimeDateFieldInterval(LL_datetime, "");
                }
            } else {
                LL_datetime.setVisibility(View.GONE);
            }
        } else {
            LL_datetime.setVisibility(View.GONE);
        }
        add_interval_linearlayout.addView(LL_datetime, params);
    }

    /**
     * Parses a saved yyyy-MM-dd HH:mm:ss value, converts it to the user's zone and format, and
     * writes the date and time parts into the row's two fields. It returns the type key, a comma
     * and the shown value. If parsing fails, for example on an empty string, it logs the error and
     * returns str unchanged.
     */
    private String SetDateTimeDateFieldInterval(LinearLayout LL_Date_Time, String str) {

        TextInputLayout TextInputLayout_Date = (TextInputLayout) LL_Date_Time.getChildAt(0);
        TextInputLayout TextInputLayout_Time = (TextInputLayout) LL_Date_Time.getChildAt(1);

        try {
            SimpleDateFormat disFormat_date = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"));
            SimpleDateFormat disFormat = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"));
            SimpleDateFormat shFormat_date_time = new SimpleDateFormat(myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT"));
            SimpleDateFormat shFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = shFormat.parse(str);
            Calendar gc2 = Calendar.getInstance();
            gc2.setTime(d);
            String accDate = shFormat.format(gc2.getTime());
            // The converted text must match the DATE_FORMAT plus TIME_FORMAT pattern, because it
            // is parsed again with shFormat_date_time just below.
            accDate = Utility.getDateTime(this, accDate, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "HH:mm:ss", "LOGIN_TIMEZONE", "");
            Date d2 = shFormat_date_time.parse(accDate);
            gc2.setTime(d2);
            String Date_value = disFormat_date.format(gc2.getTime());
            String Time_value = disFormat.format(gc2.getTime());
            TextInputLayout_Date.getEditText().setText(Date_value);
            TextInputLayout_Time.getEditText().setText(Time_value);
            // The tag and map get the value in the display format, not the saved yyyy-MM-dd
            // HH:mm:ss form.
            LL_Date_Time.setTag(R.id.record_id, interval_datetime + ',' + Date_value + " " + Time_value);
            str = interval_datetime + ',' + Date_value + " " + Time_value;
            UpdateSequenceArray(LL_Date_Time.getId(), "interval", interval_datetime + ',' + Date_value + " " + Time_value, 0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Tints the underline of a code-built field with the faint colour.
     */
    private void SetColorOnEdittextPlat(final EditText editText) {
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(getResources().getColor(R.color.faint)));
    }
}
