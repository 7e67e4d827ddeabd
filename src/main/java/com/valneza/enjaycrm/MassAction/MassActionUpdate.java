/*
 * Lets the user build a list of field/value rows and apply them in one mass-update request to the
 * record ids handed in by the intent. onCreate loads the module's field definitions from an LRU
 * cache entry or the local database, keeps the mass-updatable ones in FieldsMap, and adds the
 * first row. Each row is an inflated layout whose views carry a running counter in the R.id.name
 * tag, and the field picker, delete button, relate screens and onActivityResult use that counter
 * to find their row. Picking a field runs GenerateFieldBasedOnViewType, which shapes the row's
 * value input by field type: a typed input, a list dialog, a date or time dialog, a relate screen,
 * or a team panel of add, replace and remove checkboxes with chips. UpdateData then walks the rows
 * in screen order, turns each filled value into a name/value map, posts them through
 * MassActionAPI, and on status 200 without an error message sets the isSaved flag and closes.
 */
package com.valneza.enjaycrm.MassAction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.DynamicModuleSelectActivity;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.advanceSearch.AdvanceSearchClassRoom;
import com.valneza.enjaycrm.advanceSearch.SelectingItemsAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.MassActionAPI;
import com.google.android.material.chip.Chip;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MassActionUpdate extends AppCompatActivity {
    /**
     * Local database; it supplies the field definitions, each field's layout entry (type, label,
     * module, options, date limits), the user list, option lists and teams.
     */
    private DBDynamicForm db;
    /**
     * Preference store for the theme ids, the login URL used as the request base and the isSaved
     * flag written after a successful update.
     */
    private MySharedPreference myPreference;
    private MassActionAPI massActionAPI;
    /**
     * Module whose records are updated; stays "" when the intent lacks the extra, and prefixes the
     * cache key and every database lookup.
     */
    private String module_name = "";
    /**
     * Display label mapped to field name, in field-definition order; the field picker lists these
     * entries and CheckAllReadyExistNot maps a row's label back to its name. Since labels are the
     * keys, two kept fields with the same label leave only the later name.
     */
    private LinkedHashMap<String, String> FieldsMap;
    /**
     * Holds the rows; child index i is the row that GetLinearLayout(i, ...) reads, and indexes
     * shift when a row is deleted, which is why rows are matched by their R.id.name tag instead.
     */
    private LinearLayout linear_main;
    /**
     * Id given to the next row; it starts at 0, is raised before each added row and never lowered,
     * so ids of rows on screen stay distinct after deletes.
     */
    private int count = 0;
    /**
     * Record ids to update, sent unchanged as the selected_ids parameter; an empty list when the
     * intent lacks the extra.
     */
    private ArrayList<String> selected_ids = new ArrayList<>();
    /**
     * Reads the extras, sets up the toolbar, builds FieldsMap and the first row, then routes the
     * Add Fields link to a new row and both update controls to UpdateData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The theme is set before setContentView so the inflated layout picks it up.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_mass_action_update);
        Intent getIntent = getIntent();
        if (getIntent != null) {
            // Missing extras fall back to "" and an empty list, so later string use and the
            // request build never meet a null from here.
            module_name = getIntent.hasExtra("module_name") ? getIntent.getStringExtra("module_name") : "";
            selected_ids = getIntent.hasExtra("selected_ids") ? getIntent.getStringArrayListExtra("selected_ids") : new ArrayList<String>();
        }
        db = DBDynamicForm.getInstance(this);
        massActionAPI = MassActionAPI.getInstance(this);
        // The toolbar is looked up by the id resource from R.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Mass Update");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        toolbar.setNavigationIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.colorWhite).sizeDp(15));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        Button button = (Button) toolbar.findViewById(R.id.buttonSave);
        button.setText("Update".toLowerCase());
        ArrayList<HashMap<String, Object>> arrFielddefs = new ArrayList<>();
        // A cached list under module_name + "mass-action-update" is used when present; otherwise
        // the field definitions come from the database, and this code does not write them back to
        // the cache.
        if (Cache.getInstance().getLru().get(module_name + "mass-action-update") != null) {
            arrFielddefs = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(module_name + "mass-action-update");
        } else {
            arrFielddefs = db.getFieldDef(module_name);
        }
        FieldsMap = new LinkedHashMap<>();
        // Only fields with mass_update "1" are kept, and of those any type containing "multi" and
        // the type "text-relationship" are left out. A missing key leaves "", so such a field is
        // never kept. Example: {name: status, display_label: Status, mass_update: 1, type: enum}
        // adds Status → status, while type multienum is skipped.
        for (int i = 0; i < arrFielddefs.size(); i++) {
            HashMap<String, Object> hashMap = arrFielddefs.get(i);
            String name = "";
            if (hashMap.containsKey("name")) {
                name = String.valueOf(hashMap.get("name"));
            }
            String display_lable = "";
            if (hashMap.containsKey("display_label")) {
                display_lable = String.valueOf(hashMap.get("display_label"));
            }
            String mass_update = "";
            if (hashMap.containsKey("mass_update")) {
                mass_update = String.valueOf(hashMap.get("mass_update"));
            }
            String type = "";
            if (hashMap.containsKey("type")) {
                type = String.valueOf(hashMap.get("type"));
            }
            if (mass_update.equals("1")) {
                // containsValue checks field names, so the first label seen for a given name is
                // the one that stays.
                if (!FieldsMap.containsValue(name) && !(type.contains("multi")) && !(type.equals("text-relationship"))) {
                    FieldsMap.put(display_lable, name);
                }
            }
        }
        linear_main = findViewById(R.id.linear_main);
        // The first row gets id 0, since count has not been raised yet.
        CreateAddField();
        TextView TV_AddFields = findViewById(R.id.txtAddFields);
        TV_AddFields.setOnClickListener(view -> {
            // Raising count before building gives the new row an id no row on screen holds.
            count++;
            CreateAddField();
        });
        TextView TV_Update = findViewById(R.id.txtUpdate);
        TV_Update.setOnClickListener(view -> {
            // The update text link and the toolbar button both run UpdateData, so either submits
            // the same rows.
            UpdateData();
        });
        button.setOnClickListener(view ->{
            UpdateData();
        });

    }

    /**
     * Shows the progress dialog, collects one or more {name, value} maps per row and sends them as
     * one request; rows whose value area does not hold an EditText, or whose value is empty, add
     * nothing. When nothing is collected no request is made and an alert asks for at least one
     * item.
     */
    private void UpdateData() {
        AlertDialogCustom.showProgressDialog(this, getString(R.string.Updating_Records), false);;
        // The row count is read once; rows are not added or removed during this loop.
        int child_count = linear_main.getChildCount();
        Map<String, Object> params = new HashMap<>();
        ArrayList<Map<String, ?>> mass_update = new ArrayList<Map<String, ?>>();
        for (int i = 0; i < child_count; i++) {
            // A fresh map per row; the team branch makes another one for replace and remove so
            // each checked box adds its own entry.
            Map<String, String> map = new HashMap<String, String>();
            LinearLayout ll_select_fields = GetLinearLayout(i, 0);
            LinearLayout lvfield_value = GetLinearLayout(i, 1);
            EditText select_field = ((EditText) ll_select_fields.getChildAt(0));
            // The picker's view_type tag is "" until a field is chosen, so such a row falls to the
            // default branch, where its empty value adds nothing.
            String view_type = select_field.getTag(R.id.view_type).toString();
            if (lvfield_value.getChildAt(0) instanceof EditText) {
                EditText edt_field_value = ((EditText) lvfield_value.getChildAt(0));
                // The R.id.field_type tag holds the chosen field name, set in
                // GenerateFieldBasedOnViewType, and becomes the entry's name.
                String fieldType = edt_field_value.getTag(R.id.field_type).toString();
                switch (view_type) {
                    case "flex-relate":
                    case "relate": {
                        // The layout entry is read again by field name to learn the related
                        // module, which decides between the team panel and a plain record id.
                        HashMap<String, Object> getRelateModule = db.getLayoutFieldType(module_name, fieldType, "name");
                        if (getRelateModule != null && getRelateModule.size() > 0) {
                            String relate_module = "";
                            if (getRelateModule.containsKey("module")) {
                                relate_module = String.valueOf(getRelateModule.get("module"));
                            }
                            // Only a plain relate field whose target module is "Team" reads the
                            // checkbox panel. Every other relate row sends the record id kept
                            // in the value input's R.id.record_id tag, a flex-relate row its
                            // module too.
                            if (view_type.equals("relate") && "Team".equals(relate_module)) {
                                // Child 2 of the row's field layout is the team panel: a row of
                                // three checkboxes above a table whose three rows hold the add,
                                // replace and remove team lists.
                                LinearLayout teams_LL = GetLinearLayout(i, 2);
                                LinearLayout ll_teams_action = (LinearLayout) teams_LL.getChildAt(0);
                                CheckBox add = (CheckBox) ll_teams_action.getChildAt(0);
                                CheckBox append = (CheckBox) ll_teams_action.getChildAt(1);
                                CheckBox remove = (CheckBox) ll_teams_action.getChildAt(2);
                                TableLayout table_teams = (TableLayout) teams_LL.getChildAt(1);
                                TableRow row_add = (TableRow) table_teams.getChildAt(0);
                                TableRow row_append = (TableRow) table_teams.getChildAt(1);
                                TableRow row_remove = (TableRow) table_teams.getChildAt(2);
                                if (add.isChecked()) {
                                    String ids = "";
                                    // Each team row's R.id.record_id tag holds a list of team ids;
                                    // toString yields "[a, b]" and GetLsiOfSelectedTeam strips the
                                    // brackets, so the value sent is "a, b".
                                    ids = row_add.getTag(R.id.record_id).toString();
                                    if ((ids != null) && (!ids.isEmpty())) {
                                        map.put("name", "teamsSet_Add");
                                        map.put("value", GetLsiOfSelectedTeam(ids));
                                    }
                                    if (!map.isEmpty()) {
                                        mass_update.add(map);
                                    }
                                }
                                if (append.isChecked()) {
                                    map = new HashMap<String, String>();
                                    String ids = "";
                                    ids = row_append.getTag(R.id.record_id).toString();
                                    if ((ids != null) && (!ids.isEmpty())) {
                                        // The second checkbox, the replace one, sends its list
                                        // under teamsSet_Replace.
                                        map.put("name", "teamsSet_Replace");
                                        map.put("value", GetLsiOfSelectedTeam(ids));
                                    }
                                    if (!map.isEmpty()) {
                                        mass_update.add(map);
                                    }
                                }
                                if (remove.isChecked()) {
                                    map = new HashMap<String, String>();
                                    String ids = "";
                                    ids = row_remove.getTag(R.id.record_id).toString();
                                    if ((ids != null) && (!ids.isEmpty())) {
                                        map.put("name", "teamsSet_Remove");
                                        map.put("value", GetLsiOfSelectedTeam(ids));
                                    }
                                    if (!map.isEmpty()) {
                                        mass_update.add(map);
                                    }
                                }
                            } else {
                                // The record id is filled by onActivityResult or the user picker;
                                // it is "" until a record is picked, and such a row sends nothing.
                                String record_id = edt_field_value.getTag(R.id.record_id).toString();
                                if (view_type.equals("flex-relate") && !record_id.isEmpty()) {
                                    // A flex-relate goes as the record forms send it: flex_relate
                                    // with the picked module and record.
                                    Map<String, String> flexRelateMap = new LinkedHashMap<>();
                                    // The module comes from the R.id.relate_module tag, set by
                                    // onActivityResult only for flex-relate rows; the
                                    // LinkedHashMap keeps moduleName ahead of moduleId.
                                    flexRelateMap.put("moduleName", edt_field_value.getTag(R.id.relate_module).toString());
                                    flexRelateMap.put("moduleId", record_id);
                                    Map<String, Object> flexMap = new HashMap<>();
                                    flexMap.put("name", "flex_relate");
                                    flexMap.put("value", flexRelateMap);
                                    mass_update.add(flexMap);
                                } else if ((record_id != null) && (!record_id.isEmpty())) {
                                    map.put("name", fieldType);
                                    map.put("value", record_id);
                                }
                                // After a flex-relate entry the row's map is still empty, so the
                                // row is not added a second time.
                                if (!map.isEmpty()) {
                                    mass_update.add(map);
                                }
                            }
                        } else {
                            // A relate field with no layout entry stops the build here and no
                            // request is sent for any row.
                            return;
                        }
                    }
                    break;
                    case "date": {
                        // The shown text is handed to Utility.getDate with the CRM_DATE_FORMAT key
                        // and the yyyy-MM-dd pattern; a null or empty result leaves the row out.
                        String date = Utility.getDate(this, (edt_field_value.getText().toString()), "CRM_DATE_FORMAT", "yyyy-MM-dd", "Create");
                        if ((date != null) && (!date.isEmpty())) {
                            map.put("name", fieldType);
                            map.put("value", date);
                        }
                        if (!map.isEmpty()) {
                            mass_update.add(map);
                        }
                    }
                    break;
                    case "time": {
                        // Same as the date case, with CRM_TIME_FORMAT and the HH:mm:ss pattern.
                        String time = Utility.getTime(this, (edt_field_value.getText().toString()), "CRM_TIME_FORMAT", "HH:mm:ss", "Create");
                        if ((time != null) && (!time.isEmpty())) {
                            map.put("name", fieldType);
                            map.put("value", time);
                        }
                        if (!map.isEmpty()) {
                            mass_update.add(map);
                        }
                    }
                    break;
                    case "datetime": {
                        // Datetime also passes the LOGIN_TIMEZONE key and UTC, while
                        // SetCurrentDateInitially fills the input using LOGIN_TIMEZONE on both
                        // sides.
                        String datetime = Utility.getDateTime(this, (edt_field_value.getText().toString()), "CRM_DATETIME_FORMAT", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "Create");
                        if ((datetime != null) && (!datetime.isEmpty())) {
                            map.put("name", fieldType);
                            map.put("value", datetime);
                        }
                        if (!map.isEmpty()) {
                            mass_update.add(map);
                        }
                    }
                    break;
                    case "checkbox": {
                        // The checkbox picker writes "Yes" or "No" as text; "Yes" is sent as "1"
                        // and any other non-empty text as "0", so "No" becomes "0". Empty text
                        // leaves the row out.
                        String check_box_value = edt_field_value.getText().toString();
                        if ((check_box_value != null) && (!check_box_value.isEmpty())) {
                            if (check_box_value.equals("Yes")) {
                                check_box_value = "1";
                            } else {
                                check_box_value = "0";
                            }
                            map.put("name", fieldType);
                            map.put("value", check_box_value);
                        }
                        if (!map.isEmpty()) {
                            mass_update.add(map);
                        }
                    }
                    break;
                    case "select": {
                        // The select picker stores the chosen option key in the view's plain tag
                        // and the shown text separately; both must be present for the row to be
                        // sent.
                        Object option_key = edt_field_value.getTag();
                        if ((option_key != null) && (!edt_field_value.getText().toString().isEmpty())) {
                            map.put("name", fieldType);
                            map.put("value", option_key.toString());
                            mass_update.add(map);
                        }
                    }
                    break;
                    // Typed fields such as text, number, email, url or phone send the raw text. A
                    // radio row's input is hidden with empty text, so it adds nothing here.
                    default: {
                        String value = "";
                        value = edt_field_value.getText().toString();
                        if ((value != null) && (!value.isEmpty())) {
                            map.put("name", fieldType);
                            map.put("value", value);
                        }
                        if (!map.isEmpty()) {
                            mass_update.add(map);
                        }
                    }
                    break;
                }
            }
        }
        // The body carries the action name, the record ids and the list of entries in row order.
        params.put("action", "mass-update");
        params.put("selected_ids", selected_ids);
        params.put("mass-update", mass_update);
        if (mass_update.size() > 0) {
            // The request goes to the stored login URL at high priority; both callbacks dismiss
            // the progress dialog first.
            massActionAPI.get_mass_action(myPreference.getData("LOGIN_URL"), module_name, params, Request.Priority.HIGH,
                    new MassActionAPI.VolleyResponseListener() {
                        @Override
                        public void onError(String message) {
                            AlertDialogCustom.dismissDialog(MassActionUpdate.this);
                            // Failure messages go to Utils.ErrorHandling, and the screen stays
                            // open with its rows intact.
                            Utils.ErrorHandling(MassActionUpdate.this, message);
                        }

                        @Override
                        public void onResponse(String message) {
                            AlertDialogCustom.dismissDialog(MassActionUpdate.this);
                            if ((message != null) && (!message.isEmpty())) {
                                try {
                                    JSONObject jsonobj = new JSONObject(message);
                                    // The status is compared with the Integer 200, so it matches
                                    // only when the JSON holds a number; a string "200" goes to
                                    // the generic error branch.
                                    if (jsonobj.get("status").equals(200)) {
                                        // A 200 reply with error_message shows a warning and keeps
                                        // the screen open so the rows can be changed and sent
                                        // again.
                                        if (jsonobj.has("error_message")) {
                                            AlertDialogCustom.dismissDialog(MassActionUpdate.this);
                                            Utils.showAlertDialog(MassActionUpdate.this, getResources().getString(R.string.warning), jsonobj.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                        } else {
                                            String info_message = "";
                                            if (jsonobj.has("message")) {
                                                info_message = jsonobj.getString("message");
                                            }
                                            // The toast shows the server message, or an empty text
                                            // when the reply has none.
                                            ToastMsgCustom.ShowInfoMsg(MassActionUpdate.this, info_message);
                                            // The list reloads on isSaved when it shows again.
                                            myPreference.saveBooleanData("isSaved", true);
                                            finish();
                                        }
                                    } else {
                                        AlertDialogCustom.dismissDialog(MassActionUpdate.this);
                                        // Any other status becomes the dialog title with the
                                        // generic error text.
                                        Utils.showAlertDialog(MassActionUpdate.this, String.valueOf(jsonobj.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    AlertDialogCustom.dismissDialog(MassActionUpdate.this);
                                    // A reply that is not valid JSON, or lacks status, lands here.
                                    Utils.showAlertDialog(MassActionUpdate.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                }
                            } else {
                                AlertDialogCustom.dismissDialog(MassActionUpdate.this);
                                // A null or empty reply gets its own error dialog.
                                Utils.showAlertDialog(MassActionUpdate.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                            }
                        }
                    });
        } else {
            AlertDialogCustom.dismissDialog(this);
            // No row produced an entry, so nothing is sent.
            Utils.showAlertDialog(this, getString(R.string.Alert), getString(R.string.please_select_at_least_one_Item), "MESSAGE_ERROR_TYPE");
        }
    }

    /**
     * Removes square brackets from a list's toString form, turning "[a, b]" into "a, b"; text
     * without both brackets comes back unchanged.
     */
    private String GetLsiOfSelectedTeam(String ids) {
        try {
            if (ids.contains("[") && ids.contains("]")) {
                ids = ids.replace("[", "").replace("]", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Inflates one row, tags its views with the current count, wires its delete button and field
     * picker, and appends it to the bottom of linear_main. The value area and team panel start
     * hidden until a field is picked.
     */
    private void CreateAddField() {
        // Inflating with attachToRoot false lets the row's ids and tags be set before addView
        // places it.
        View lv = getLayoutInflater().inflate(R.layout.massupdate_field_ui, linear_main, false);
        RelativeLayout RelMain = lv.findViewById(R.id.RelMain);
        RelMain.setId(count);
        // This tag is the row's identity; delete, the field picker, activity results and
        // GenerateFieldBasedOnViewType all find the row by it.
        RelMain.setTag(R.id.name, count);
        RelMain.setTag(R.id.field_type, "");
        RelMain.setTag(R.id.view_type, "");
        LinearLayout tag_select_panel_ll = lv.findViewById(R.id.tag_select_panel_ll);
        tag_select_panel_ll.setVisibility(View.GONE);
        View view_line = lv.findViewById(R.id.view);
        LinearLayout ll_select_fields = lv.findViewById(R.id.ll_select_fields);
        ll_select_fields.setId(count);
        ll_select_fields.setTag(R.id.name, count);
        LinearLayout lvfield_value = lv.findViewById(R.id.lvfield_value);
        lvfield_value.setId(count);
        lvfield_value.setTag(R.id.name, count);
        lvfield_value.setVisibility(View.GONE);
        // Sizes the row's side line to the picker area once it has been laid out.
        ViewLineHeight(view_line, ll_select_fields);
        final IconicsTextView IV_DeleteButton = lv.findViewById(R.id.delete_button);
        IV_DeleteButton.setTag(R.id.name, count);
        // With several rows only the row whose tag matches this button's is removed. With one row
        // it is removed and a blank row built, so the screen always keeps a row; for rows 0, 1 and
        // 2, deleting 1 leaves 0 and 2.
        IV_DeleteButton.setOnClickListener(view -> {
            int id_name = (int) IV_DeleteButton.getTag(R.id.name);
            int child_count = linear_main.getChildCount();
            if (child_count > 1) {
                for (int i = 0; i < child_count; i++) {
                    RelativeLayout rl_child = (RelativeLayout) linear_main.getChildAt(i);
                    int tag_id_name = (int) rl_child.getTag(R.id.name);
                    if (tag_id_name == id_name) {
                        linear_main.removeView(rl_child);
                        break;
                    }
                }
            } else {
                RelativeLayout rl_child = (RelativeLayout) linear_main.getChildAt(0);
                linear_main.removeView(rl_child);
                // This rebuild does not raise count, which is fine because no other row exists to
                // share the id.
                CreateAddField();
            }
            // Recomputes the line height after a delete changes the layout.
            ViewLineHeight(view_line, ll_select_fields);
        });
        EditText EDT_field_value = lv.findViewById(R.id.edt_field_value);
        // <!-- record_id --!>
        EDT_field_value.setTag(R.id.record_id, "");
        EDT_field_value.setTag(R.id.name, count);
        EDT_field_value.setTag(R.id.relate_module, "");
        EDT_field_value.setTag(R.id.field_type, "");
        EditText select_field = lv.findViewById(R.id.select_field);
        // <!-- view_type --!>
        select_field.setTag(R.id.view_type, "");
        select_field.setTag(R.id.name, count);
        // This label is used as the title of the field dialog.
        select_field.setTag(R.id.display_label, "Select Field");
        select_field.setTag(R.id.record_id, "");
        select_field.setOnClickListener(view -> {
            view.setFocusable(true);
            // The single-choice list returns the chosen field name, so the loop finds the
            // FieldsMap entry with that name to get the label to show.
            ItemsSelectedListPOP("single-choice", select_field.getTag(R.id.display_label).toString(), AdvanceSearchClassRoom.GetListFromMap(FieldsMap), new ArrayList<String>(), listSelected -> {
                if (listSelected.size() > 0) {
                    String selectedField = listSelected.get(0);
                    for (Map.Entry<String, String> entry : FieldsMap.entrySet()) {
                        if (entry.getValue().equals(selectedField)) {
                            // The row's own id is excluded, so choosing again on the same row is
                            // allowed; a field already held by another row only triggers the
                            // warning below.
                            if (!(CheckAllReadyExistNot(selectedField, (int) view.getTag(R.id.name)))) {
                                select_field.setText(entry.getKey());
                                // The old value is cleared before the input is rebuilt for the new
                                // field type.
                                EDT_field_value.setText("");
                                GenerateFieldBasedOnViewType(selectedField, Integer.parseInt(view.getTag(R.id.name).toString()));
                                ViewLineHeight(view_line, ll_select_fields);
                                break;
                            } else {
                                ToastMsgCustom.ShowWarningMsg(this, "This Field is already Selected");
                            }
                        }
                    }
                }
            });
        });
        linear_main.addView(lv);
    }

    /**
     * Adds a one-shot layout listener that sets the side line to the picker area's measured height
     * minus 10 pixels and 2 pixels wide; a 120 pixel area gives a 110 pixel line. The listener
     * removes itself first so it runs once per call.
     */
    private void ViewLineHeight(View view_line, LinearLayout ll_select_fields) {
        ViewGroup.LayoutParams params = view_line.getLayoutParams();
        ViewTreeObserver observar = ll_select_fields.getViewTreeObserver();
        observar.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ll_select_fields.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = ll_select_fields.getMeasuredHeight();
                params.height = height - 10;
                params.width = 2;
                view_line.setLayoutParams(params);
            }
        });
    }

    /**
     * Returns true when another row already holds selectedField. It skips the child whose R.id.name
     * tag equals count. With a single row there is nothing to clash with, so it returns false at once.
     */
    private boolean CheckAllReadyExistNot(String selectedField, int count) {
        int child_count = linear_main.getChildCount();
        if (child_count == 1) {
            return false;
        } else {
            for (int i = 0; i < child_count; i++) {
                // The row being edited is skipped by comparing its R.id.name tag with count.
                if (count != (int) ((RelativeLayout) linear_main.getChildAt(i)).getTag(R.id.name)) {
                    LinearLayout ll_select_fields = GetLinearLayout(i, 0);
                    EditText select_field = ((EditText) ll_select_fields.getChildAt(0));
                    String view_type = select_field.getTag(R.id.view_type).toString();
                    // The picker's R.id.record_id tag holds the field's display label, set in
                    // GenerateFieldBasedOnViewType, and getvalueByKey turns it back into a field
                    // name through FieldsMap; a row with no field chosen yields "", which never
                    // matches.
                    String display_label = select_field.getTag(R.id.record_id).toString();
                    String field_name = getvalueByKey(FieldsMap, display_label);
                    if (selectedField.equals(field_name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Walks the fixed view path row → CardView → RelativeLayout → LinearLayout and
     * returns that layout's child at pos: 0 holds the field picker, 1 the value input, 2 the
     * team panel. Any change to the row layout's nesting breaks these casts.
     */
    private LinearLayout GetLinearLayout(int i, int pos) {
        RelativeLayout RelMain = (RelativeLayout) linear_main.getChildAt(i);
        CardView card_main = (CardView) RelMain.getChildAt(0);
        RelativeLayout Rel_Card_main = (RelativeLayout) card_main.getChildAt(0);
        LinearLayout main_ll = (LinearLayout) Rel_Card_main.getChildAt(0);
        // The same path GenerateFieldBasedOnViewType walks: the fields layout holds picker, value and team panel.
        return (LinearLayout) main_ll.getChildAt(pos);
    }

    /**
     * Finds the row whose R.id.name tag equals pos, looks up the field's layout entry, resets the
     * row's tags, text and hint, and sets up the value input for the field type. Old click
     * listeners stay unless a case replaces them; the typed cases clear them with null.
     */
    private void GenerateFieldBasedOnViewType(String selectedField, int pos) {
        int child_count = linear_main.getChildCount();
        for (int i = 0; i < child_count; i++) {
            RelativeLayout rl_select_field = (RelativeLayout) linear_main.getChildAt(i);
            int tag_id_name = (int) rl_select_field.getTag(R.id.name);
            if (tag_id_name == pos) {
                // Same view path as GetLinearLayout, but the row is found by its tag, not its
                // index.
                CardView FrameLayout_card = (CardView) rl_select_field.getChildAt(0);
                RelativeLayout rl_card = (RelativeLayout) FrameLayout_card.getChildAt(0);
                LinearLayout mainLayout = (LinearLayout) rl_card.getChildAt(0);
                LinearLayout ll_select_fields = (LinearLayout) mainLayout.getChildAt(0);
                LinearLayout lvfield_value = (LinearLayout) mainLayout.getChildAt(1);
                LinearLayout teams_LL = (LinearLayout) mainLayout.getChildAt(2);
                EditText select_field = (EditText) ll_select_fields.getChildAt(0);
                EditText edt_field_value = (EditText) lvfield_value.getChildAt(0);
                // Child 1 of the card's layout is the side line whose height ViewLineHeight keeps
                // in step with the row.
                View view = (View) rl_card.getChildAt(1);
                HashMap<String, Object> getLayoutMap = db.getLayoutFieldType(module_name, selectedField, "name");
                // A field with no layout entry only gets its value cleared and nothing else
                // changes.
                if ((getLayoutMap != null) && (getLayoutMap.size() > 0)) {
                    String field_type = "";
                    if (getLayoutMap.containsKey("type")) {
                        field_type = String.valueOf(getLayoutMap.get("type"));
                    }
                    String field_label = "";
                    if (getLayoutMap.containsKey("display_label")) {
                        field_label = String.valueOf(getLayoutMap.get("display_label"));
                    }
                    // view_type drives UpdateData's branch, record_id keeps the label for the
                    // duplicate check, and field_type keeps the field name.
                    select_field.setTag(R.id.view_type, field_type);
                    select_field.setTag(R.id.record_id, field_label);
                    select_field.setTag(R.id.field_type, selectedField);
                    edt_field_value.setTag(R.id.view_type, field_type);
                    edt_field_value.setTag(R.id.field_type, selectedField);
                    // Resetting the value's record id drops a record picked for the previous
                    // field.
                    edt_field_value.setTag(R.id.record_id, "");
                    edt_field_value.setText("");
                    edt_field_value.setHint("Enter " + field_label);
                    edt_field_value.setTextSize(16);
                    edt_field_value.setVisibility(View.VISIBLE);
                    lvfield_value.setVisibility(View.VISIBLE);
                    // The team panel is hidden for every type; only a Team relate shows it again
                    // below.
                    if (teams_LL != null) {
                        teams_LL.setVisibility(View.GONE);
                    }
                    switch (field_type) {
                        case "relate": {
                            // TYPE_NULL and no focus keep the keyboard away, so a tap only opens
                            // the picker.
                            edt_field_value.setInputType(InputType.TYPE_NULL);
                            edt_field_value.setCursorVisible(false);
                            edt_field_value.setClickable(true);
                            edt_field_value.setFocusable(false);
                            edt_field_value.setHint("Select " + field_label);
                            String relate_module = "";
                            if (getLayoutMap.containsKey("module")) {
                                relate_module = String.valueOf(getLayoutMap.get("module"));
                            }
                            String field_display_label = "";
                            if (getLayoutMap.containsKey("display_label")) {
                                field_display_label = String.valueOf(getLayoutMap.get("display_label"));
                            }
                            edt_field_value.setTag(R.id.field_type, selectedField);
                            // A relate to Team hides the value area and shows the team panel,
                            // which UpdateData reads in place of the value input.
                            if ((!relate_module.isEmpty()) && relate_module.equals("Team")) {
                                lvfield_value.setVisibility(View.GONE);
                                if (teams_LL != null) {
                                    teams_LL.setVisibility(View.VISIBLE);
                                    teams_LL.setTag(R.id.view_type, field_type);
                                    teams_LL.setTag(R.id.record_id, "");
                                    teams_LL.setTag(R.id.relate_module, "");
                                    teams_LL.setTag(R.id.field_type, selectedField);
                                    // The third argument is the side line, the fourth the card
                                    // layout and the fifth the field's label, which the team
                                    // dialogs use as their title.
                                    TeamFieldAction(teams_LL, mainLayout, view, rl_card, field_display_label);
                                }
                            } else {
                                lvfield_value.setVisibility(View.VISIBLE);
                                if (teams_LL != null) {
                                    teams_LL.setVisibility(View.GONE);
                                }
                                String final_relate_module = relate_module;
                                String final_field_display_label = field_display_label;
                                edt_field_value.setOnClickListener(view2 -> {
                                    // Relates to User pick from the local user list in a dialog,
                                    // so the record id is set directly without another screen.
                                    if ((!final_relate_module.isEmpty()) && final_relate_module.equals("User")) {
                                        LinkedHashMap<String, String> user_list = new LinkedHashMap<>();
                                        ArrayList<HashMap<String, String>> arr_user_list = db.getUserList(false);
                                        for (int i2 = 0; i2 < arr_user_list.size(); i2++) {
                                            // Each entry maps "first last" to the user id; two
                                            // users with the same full name keep only the later
                                            // id.
                                            user_list.put(arr_user_list.get(i2).get("first_name") + " " + arr_user_list.get(i2).get("last_name"), arr_user_list.get(i2).get("id"));
                                        }
                                        ItemsSelectedListPOP("single-choice", final_field_display_label, GetListFromMap(user_list), new ArrayList<>(), listSelected -> {
                                            if (listSelected.size() > 0) {
                                                for (Map.Entry<String, String> entry : user_list.entrySet()) {
                                                    if (entry.getValue().equals(listSelected.get(0))) {
                                                        edt_field_value.setText(entry.getKey());
                                                        edt_field_value.setTag(R.id.record_id, entry.getValue());
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        ArrayList<String> select_relate_fields = new ArrayList<>();
                                        ArrayList<String> select_fields = new ArrayList<>();
                                        select_fields.add("id");
                                        select_fields.add("name");
                                        // Other modules open RecordsListActivity with only id and
                                        // name requested, and its result comes back to
                                        // onActivityResult.
                                        Intent intent = new Intent(this, RecordsListActivity.class);
                                        intent.putExtra("relate_module", final_relate_module);
                                        intent.putExtra("name", selectedField);
                                        intent.putExtra("record_id", "");
                                        intent.putExtra("field_text", "");
                                        intent.putExtra("select_fields", select_fields);
                                        intent.putExtra("select_relate_fields", select_relate_fields);
                                        intent.putExtra("Initial_filter_id", "");
                                        intent.putExtra("Initial_filter_select_parent_field", "");
                                        intent.putExtra("LIST_TYPE", "RELATE_LIST");
                                        // The request code is the row's id, which onActivityResult
                                        // matches against each row's R.id.name tag to know which
                                        // row gets the result.
                                        startActivityForResult(intent, Integer.parseInt(view2.getTag(R.id.name).toString()));
                                    }
                                });
                            }
                        }
                        break;
                        case "flex-relate": {
                            edt_field_value.setHint("Select " + field_label);
                            edt_field_value.setCursorVisible(false);
                            edt_field_value.setClickable(true);
                            edt_field_value.setFocusable(false);
                            edt_field_value.setInputType(InputType.TYPE_NULL);
                            // The module is read from the layout entry on each tap, and
                            // DynamicModuleSelectActivity is opened with the row id as request
                            // code.
                            edt_field_value.setOnClickListener(view2 -> {
                                String relate_module = "";
                                if (getLayoutMap.containsKey("module")) {
                                    relate_module = String.valueOf(getLayoutMap.get("module"));
                                }
                                ArrayList<String> select_fields = new ArrayList<>();
                                select_fields.add("id");
                                select_fields.add("name");
                                Intent intent = new Intent(getApplicationContext(), DynamicModuleSelectActivity.class);
                                intent.putExtra("relate_module", relate_module);
                                intent.putExtra("name", selectedField);
                                intent.putExtra("record_id", "");
                                intent.putExtra("field_text", "");
                                intent.putExtra("LIST_TYPE", "RELATE_LIST");
                                // The result of this screen carries module_name, which
                                // onActivityResult keeps in the R.id.relate_module tag for
                                // flex-relate rows.
                                intent.putExtra("dom_name", "flex_relate_dom");
                                startActivityForResult(intent, Integer.parseInt(view2.getTag(R.id.name).toString()));
                            });
                        }
                        break;
                        case "select": {
                            edt_field_value.setCursorVisible(false);
                            edt_field_value.setClickable(true);
                            edt_field_value.setInputType(InputType.TYPE_NULL);
                            edt_field_value.setHint("Select " + field_label);
                            // The options key names a list in the database; "undefined" or a
                            // missing key leads to an empty map or a db lookup of "", and an empty
                            // map shows the "No ... Available" text.
                            edt_field_value.setOnClickListener(view2 -> {
                                String options = "";
                                if (getLayoutMap.containsKey("options")) {
                                    options = String.valueOf(getLayoutMap.get("options"));
                                }
                                LinkedHashMap<String, String> LhmList = new LinkedHashMap<>();
                                if (!options.equals("undefined")) {
                                    LhmList = db.getDomListValueKey(options);
                                }
                                String field_display_label = "";
                                if (getLayoutMap.containsKey("display_label")) {
                                    field_display_label = String.valueOf(getLayoutMap.get("display_label"));
                                }
                                LinkedHashMap<String, String> finalLhmList = LhmList;
                                ItemsSelectedListPOP("single-choice", field_display_label, GetListFromMap(LhmList), new ArrayList<>(), listSelected -> {
                                    if (listSelected.size() > 0) {
                                        for (Map.Entry<String, String> entry : finalLhmList.entrySet()) {
                                            // The entry whose value equals the chosen item
                                            // supplies the shown text (its key) and the plain tag
                                            // (its value), and UpdateData sends that tag.
                                            if (entry.getValue().equals(listSelected.get(0))) {
                                                edt_field_value.setText(entry.getKey());
                                                edt_field_value.setTag(entry.getValue());
                                            }
                                        }
                                    }
                                });
                            });
                        }
                        break;
                        case "radio": {
                            edt_field_value.setCursorVisible(false);
                            edt_field_value.setClickable(true);
                            edt_field_value.setInputType(InputType.TYPE_NULL);
                            // Radio rows hide the input itself; the value area stays visible but
                            // holds no text.
                            edt_field_value.setVisibility(View.GONE);
                            edt_field_value.setHint("Select " + field_label);
                            if (teams_LL != null) {
                                teams_LL.setVisibility(View.GONE);
                            }
                        }
                        break;
                        case "checkbox": {
                            edt_field_value.setCursorVisible(false);
                            edt_field_value.setClickable(true);
                            edt_field_value.setInputType(InputType.TYPE_NULL);
                            edt_field_value.setHint("Select " + field_label);
                            // The Yes/No dialog writes the word as text, which UpdateData turns
                            // into "1" or "0".
                            edt_field_value.setOnClickListener(view2 -> {
                                LinkedHashMap<String, String> yes_no_values = new LinkedHashMap<>();
                                yes_no_values.put("Yes", "Yes");
                                yes_no_values.put("No", "No");
                                String field_display_label = "";
                                if (getLayoutMap.containsKey("display_label")) {
                                    field_display_label = String.valueOf(getLayoutMap.get("display_label"));
                                }
                                ItemsSelectedListPOP("single-choice", field_display_label, GetListFromMap(yes_no_values), new ArrayList<>(), listSelected -> {
                                    if (listSelected.size() > 0) {
                                        for (Map.Entry<String, String> entry : yes_no_values.entrySet()) {
                                            if (entry.getValue().equals(listSelected.get(0))) {
                                                edt_field_value.setText(entry.getKey());
                                                edt_field_value.setTag(entry.getValue());
                                            }
                                        }
                                    }
                                });
                            });
                        }
                        break;
                        case "date": {
                            edt_field_value.setHint("Select " + field_label);
                            edt_field_value.setCursorVisible(false);
                            edt_field_value.setClickable(true);
                            edt_field_value.setInputType(InputType.TYPE_NULL);
                            // <!-- Set current date initially --!>
                            SetCurrentDateInitially(edt_field_value, field_type);
                            String final_field_type = field_type;
                            // Date limits are read from the layout entry on each tap and passed
                            // with the input to Utils.SelectDateFragment, which is shown under the
                            // DatePicker tag.
                            edt_field_value.setOnClickListener(view1 -> {
                                String max_date = "";
                                if (getLayoutMap.containsKey("max_date")) {
                                    max_date = String.valueOf(getLayoutMap.get("max_date"));
                                }
                                String back_date = "";
                                if (getLayoutMap.containsKey("back_date")) {
                                    back_date = String.valueOf(getLayoutMap.get("back_date"));
                                }
                                String max_date_range = "";
                                if (getLayoutMap.containsKey("max_date_range")) {
                                    max_date_range = String.valueOf(getLayoutMap.get("max_date_range"));
                                }
                                Utils.SelectDateFragment selectDateFragment = new Utils.SelectDateFragment(MassActionUpdate.this, edt_field_value, edt_field_value, mainLayout, selectedField, module_name, final_field_type, back_date, max_date, max_date_range);
                                FragmentManager manager = getSupportFragmentManager();
                                selectDateFragment.show(manager, "DatePicker");
                            });
                        }
                        break;
                        case "datetime": {
                            edt_field_value.setHint("Select " + field_label);
                            edt_field_value.setCursorVisible(false);
                            edt_field_value.setClickable(true);
                            edt_field_value.setInputType(InputType.TYPE_NULL);
                            // <!-- Set current date initially --!>
                            SetCurrentDateInitially(edt_field_value, field_type);
                            String final_field_type = field_type;
                            // Same dialog as the date case, with the datetime type passed through.
                            edt_field_value.setOnClickListener(view1 -> {
                                String max_date = "";
                                if (getLayoutMap.containsKey("max_date")) {
                                    max_date = String.valueOf(getLayoutMap.get("max_date"));
                                }
                                String back_date = "";
                                if (getLayoutMap.containsKey("back_date")) {
                                    back_date = String.valueOf(getLayoutMap.get("back_date"));
                                }
                                String max_date_range = "";
                                if (getLayoutMap.containsKey("max_date_range")) {
                                    max_date_range = String.valueOf(getLayoutMap.get("max_date_range"));
                                }
                                Utils.SelectDateFragment selectDateFragment = new Utils.SelectDateFragment(MassActionUpdate.this, edt_field_value, edt_field_value, mainLayout, selectedField, module_name, final_field_type, back_date, max_date, max_date_range);
                                FragmentManager manager = getSupportFragmentManager();
                                selectDateFragment.show(manager, "DatePicker");
                            });
                        }
                        break;
                        case "time": {
                            edt_field_value.setHint("Select " + field_label);
                            edt_field_value.setCursorVisible(false);
                            edt_field_value.setClickable(true);
                            edt_field_value.setInputType(InputType.TYPE_NULL);
                            // <!-- Set current date initially --!>
                            SetCurrentDateInitially(edt_field_value, field_type);
                            // Time rows use Utils.SelectTimeFragment with the same limits read
                            // from the layout entry.
                            edt_field_value.setOnClickListener(view1 -> {
                                String max_date = "";
                                if (getLayoutMap.containsKey("max_date")) {
                                    max_date = String.valueOf(getLayoutMap.get("max_date"));
                                }
                                String back_date = "";
                                if (getLayoutMap.containsKey("back_date")) {
                                    back_date = String.valueOf(getLayoutMap.get("back_date"));
                                }
                                String max_date_range = "";
                                if (getLayoutMap.containsKey("max_date_range")) {
                                    max_date_range = String.valueOf(getLayoutMap.get("max_date_range"));
                                }
                                Utils.SelectTimeFragment selectTimeFragment = new Utils.SelectTimeFragment(MassActionUpdate.this, edt_field_value, mainLayout, selectedField, back_date, max_date, max_date_range);
                                FragmentManager manager = getSupportFragmentManager();
                                selectTimeFragment.show(manager, "TimePicker");
                            });
                        }
                        break;
                        case "url": {
                            // Typed fields drop any click listener left from an earlier type, take
                            // focus and allow touch focus again, since picker types turned focus
                            // off.
                            edt_field_value.setOnClickListener(null);
                            edt_field_value.requestFocus();
                            edt_field_value.setFocusableInTouchMode(true);
                            edt_field_value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                        }
                        break;
                        case "password": {
                            edt_field_value.setOnClickListener(null);
                            edt_field_value.requestFocus();
                            edt_field_value.setFocusableInTouchMode(true);
                            edt_field_value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        break;
                        // A label field gets no keyboard and no listener, so nothing can be
                        // entered for it here.
                        case "label": {
                            edt_field_value.setCursorVisible(false);
                            edt_field_value.setClickable(true);
                            edt_field_value.setInputType(InputType.TYPE_NULL);
                        }
                        break;
                        case "email": {
                            edt_field_value.setOnClickListener(null);
                            edt_field_value.requestFocus();
                            edt_field_value.setFocusableInTouchMode(true);
                            edt_field_value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        }
                        break;
                        case "address": {
                            edt_field_value.setOnClickListener(null);
                            edt_field_value.requestFocus();
                            edt_field_value.setFocusableInTouchMode(true);
                            edt_field_value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
                        }
                        break;
                        case "textarea":
                        case "comment": {
                            edt_field_value.setOnClickListener(null);
                            edt_field_value.requestFocus();
                            edt_field_value.setFocusableInTouchMode(true);
                            edt_field_value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                        }
                        break;
                        case "number":
                        case "currency":
                        case "decimal": {
                            edt_field_value.setOnClickListener(null);
                            edt_field_value.requestFocus();
                            edt_field_value.setFocusableInTouchMode(true);
                            // Number, currency and decimal share a signed decimal keyboard; the
                            // text is sent as typed.
                            edt_field_value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        }
                        break;
                        case "text": {
                            edt_field_value.setOnClickListener(null);
                            edt_field_value.requestFocus();
                            edt_field_value.setFocusableInTouchMode(true);
                            edt_field_value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                        }
                        break;
                        case "phone": {
                            edt_field_value.setOnClickListener(null);
                            edt_field_value.requestFocus();
                            edt_field_value.setFocusableInTouchMode(true);
                            edt_field_value.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        }
                        break;
                        default:
                            break;
                    }
                } else {
                    edt_field_value.setText("");
                    return;
                }
            }
        }
    }

    /**
     * Resets the team panel for a freshly chosen Team field: all three boxes unchecked, all three
     * team rows hidden, each row seeded with the default team ids and a chip to change them. Add
     * and remove each show their own row and hide the replace row; the replace box gets
     * MassActionUpdateCheckedListener.
     */
    private void TeamFieldAction(LinearLayout teams_LL, LinearLayout ll_select_fields, View view, RelativeLayout RelCard, String module_name) {
        LinearLayout ll_teams_action = (LinearLayout) teams_LL.getChildAt(0);
        CheckBox add = (CheckBox) ll_teams_action.getChildAt(0);
        CheckBox append = (CheckBox) ll_teams_action.getChildAt(1);
        CheckBox remove = (CheckBox) ll_teams_action.getChildAt(2);
        add.setChecked(false);
        append.setChecked(false);
        remove.setChecked(false);
        TableLayout table_teams = (TableLayout) teams_LL.getChildAt(1);
        TableRow row_add = (TableRow) table_teams.getChildAt(0);
        TableRow row_append = (TableRow) table_teams.getChildAt(1);
        TableRow row_remove = (TableRow) table_teams.getChildAt(2);
        row_add.setVisibility(View.GONE);
        row_append.setVisibility(View.GONE);
        row_remove.setVisibility(View.GONE);
        // Each row's tag starts as the same default list object; a chip pick replaces one row's
        // tag with a new list, so the rows diverge only after a pick.
        ArrayList<String> arr_default_teams = Utils.GetDefaultTeamList(this, "");
        LinkedHashMap<String, String> List_Teams = new LinkedHashMap<>();
        List<Map<String, String>> getTeamList = db.getTeams();
        for (int i = 0; i < getTeamList.size(); i++) {
            // Teams are listed by name with their id as value; two teams with the same name keep
            // only the later id.
            List_Teams.put(getTeamList.get(i).get("name"), getTeamList.get(i).get("id"));
        }
        row_add.setTag(R.id.record_id, arr_default_teams);
        row_append.setTag(R.id.record_id, arr_default_teams);
        row_remove.setTag(R.id.record_id, arr_default_teams);
        ChipDataSetAndAction(row_add, List_Teams, arr_default_teams, module_name);
        ChipDataSetAndAction(row_append, List_Teams, arr_default_teams, module_name);
        ChipDataSetAndAction(row_remove, List_Teams, arr_default_teams, module_name);
        append.setOnCheckedChangeListener(new MassActionUpdateCheckedListener(this, add, remove, row_add, row_append, row_remove, view, ll_select_fields));
        // Checking add shows the add row and hides the replace row; unchecking hides the add row
        // only.
        add.setOnCheckedChangeListener((buttonView, checked) -> {
            if (checked) {
                row_add.setVisibility(View.VISIBLE);
                row_append.setVisibility(View.GONE);
            } else {
                row_add.setVisibility(View.GONE);
            }
            // Each visibility change is followed by a new height for the side line.
            ViewLineHeight(view, ll_select_fields);
        });
        remove.setOnCheckedChangeListener((buttonView, checked) -> {
            if (checked) {
                row_append.setVisibility(View.GONE);
                row_remove.setVisibility(View.VISIBLE);
            } else {
                row_remove.setVisibility(View.GONE);
            }
            ViewLineHeight(view, ll_select_fields);
        });

    }

    /** The "replace" checkbox of a team row: add, remove and their rows give way to the replace row. */
    void handleCheckedChange(CheckBox add, CheckBox remove, TableRow row_add, TableRow row_append, TableRow row_remove, View view, LinearLayout ll_select_fields, CompoundButton buttonView, boolean checked) {
            // While replace is checked, add and remove are unchecked and disabled so replace is
            // the only team action the row sends.
            if (checked) {
                add.setEnabled(false);
                remove.setEnabled(false);
                remove.setChecked(false);
                add.setChecked(false);
                row_add.setVisibility(View.GONE);
                row_append.setVisibility(View.VISIBLE);
            } else {
                // Unchecking replace enables add and remove again, unchecked and with their rows
                // hidden.
                add.setEnabled(true);
                remove.setEnabled(true);
                remove.setChecked(false);
                add.setChecked(false);
                row_add.setVisibility(View.GONE);
                row_append.setVisibility(View.GONE);
            }
            // The remove row is hidden in both cases.
            row_remove.setVisibility(View.GONE);
            ViewLineHeight(view, ll_select_fields);
    }

    /**
     * Shows the row's team count on its first chip and lets the second chip open a multi-choice
     * dialog preselected with the row's current ids. A finished pick replaces the row's
     * R.id.record_id list, which UpdateData sends; with 2 default teams the chip reads "2
     * Selected".
     */
    private void ChipDataSetAndAction(TableRow row, LinkedHashMap<String, String> list_teams, ArrayList<String> arr_default_teams, String module_name) {
        Chip chip_selected = ((Chip) row.getChildAt(1));
        Chip chip_add_pick = ((Chip) row.getChildAt(2));
        chip_selected.setText(arr_default_teams.size() + " Selected");
        chip_add_pick.setOnClickListener(view -> {
            ArrayList<String> arr_latest_teams = (ArrayList<String>) row.getTag(R.id.record_id);
            ItemsSelectedListPOP("multi-choice", module_name, GetListFromMap(list_teams), arr_latest_teams, listSelected -> {
                // Done only returns with at least one item, so a row's list cannot be emptied
                // here.
                if ((listSelected.size() > 0)) {
                    chip_selected.setText(listSelected.size() + " Selected");
                    row.setTag(R.id.record_id, listSelected);
                }
            });
        });
    }

    /**
     * Matches the request code to a row's R.id.name tag and, for relate or flex-relate rows, shows
     * field_text and keeps record_id; flex-relate also keeps module_name. The result code is not
     * checked, and null data changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int child_count = linear_main.getChildCount();
        for (int i = 0; i < child_count; i++) {
            RelativeLayout relativeLayout = (RelativeLayout) linear_main.getChildAt(i);
            int tag_name = Integer.parseInt(relativeLayout.getTag(R.id.name).toString());
            if (tag_name == Integer.parseInt(String.valueOf(requestCode))) {
                // <!-- Request Code --!>
                if (data != null) {
                    String name = data.getStringExtra("name");
                    String record_id = data.getStringExtra("record_id");
                    String field_text = data.getStringExtra("field_text");
                    String relate_module = data.getStringExtra("module_name");
                    // Despite its name, this is child 1 of the row's field layout, the value area.
                    LinearLayout ll_select_fields = GetLinearLayout(i, 1);
                    EditText edt_field_value = ((EditText) ll_select_fields.getChildAt(0));
                    // An empty or missing field_text ends the method and leaves the row as it was.
                    if (edt_field_value.getTag(R.id.view_type) != null && (field_text != null) && !(field_text.isEmpty())) {
                        String view_type = edt_field_value.getTag(R.id.view_type).toString();
                        if ((view_type.equals("relate") || (view_type.equals("flex-relate")))) {
                            if (ll_select_fields.getChildAt(0) instanceof EditText) {
                                edt_field_value.setText(field_text);
                                edt_field_value.setTag(R.id.record_id, record_id);
                                if (view_type.equals("flex-relate")) {
                                    edt_field_value.setTag(R.id.relate_module, relate_module);
                                }
                            }
                        }
                    } else {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Shows a searchable list dialog and hands the chosen values to the callback; callers match
     * those values against their map values. Single choice hides select-all and Done, so a tap
     * returns one item and closes. Multi choice returns only through Done with at least one item;
     * cancel closes without calling back.
     */
    public void ItemsSelectedListPOP(String select_type, String module, ArrayList<LinkedHashMap<String, String>> arrayList, ArrayList<String> arr_selected, ReturnSelectedValuesFomPop selectedValuesFomPop) {
        myPreference = MySharedPreference.getInstance(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.selecting_items, null);
        EditText inputSearch = dialogView.findViewById(R.id.inputSearch);
        TextView txtEmpty = dialogView.findViewById(R.id.txtEmpty);
        ListView listView = dialogView.findViewById(R.id.list);
        CheckBox select_all_checkbox = dialogView.findViewById(com.abdeveloper.library.R.id.select_all_checkbox);
        Button btnDone = dialogView.findViewById(R.id.btnDone);
        Button btncancel = dialogView.findViewById(R.id.btncancel);
        // The button colors come from the color resource id stored under THEME_COLOR_PRIMARY.
        btnDone.setTextColor(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        btncancel.setTextColor(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        if (select_type.equals("single-choice")) {
            select_all_checkbox.setVisibility(View.GONE);
            btnDone.setVisibility(View.GONE);
        }
        SelectingItemsAdapter adapter = new SelectingItemsAdapter(this, arrayList, arr_selected, select_type);
        listView.setAdapter(adapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getResources().getString(R.string.select_arg, module));
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        // Touching outside does not close the dialog, so it ends only through a pick, Done or
        // cancel.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        inputSearch.setHint(getResources().getString(R.string.search_With_arg, module));
        // An empty list shows "No <module> Available" as the list's empty view.
        if (arrayList.size() == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
            txtEmpty.setText("No " + module + " Available");
            listView.setEmptyView(txtEmpty);
        } else {
            txtEmpty.setVisibility(View.GONE);
        }
        select_all_checkbox.setOnClickListener(view -> {
            if (select_all_checkbox.isChecked()) {
                adapter.selectAll();
            } else {
                adapter.unselectAll();
            }
        });
        // The adapter reports whether all items are selected, keeping the select-all box in step
        // with single taps.
        adapter.GetSelectAllEventInterface(selectallstatus -> {
            select_all_checkbox.setChecked(selectallstatus);
        });
        btnDone.setOnClickListener(v -> {
            ArrayList<String> arr_selected_values = adapter.getSelectedValuesList();
            if (arr_selected_values.size() > 0) {
                alertDialog.dismiss();
                selectedValuesFomPop.ReturnSelectedValuesList(arr_selected_values);
            } else {
                ToastMsgCustom.ShowWarningMsg(this, "Please Select at least one Item. ");
            }
        });
        btncancel.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        // The search action filters and hides the keyboard; typing also filters on every change
        // below.
        inputSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                adapter.getFilter().filter(inputSearch.getText().toString());
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                return true;
            }
            return false;
        });
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                adapter.getFilter().filter(inputSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        adapter.GetSingleItemSelected(getProperty -> {
            ArrayList<String> arr_selected_values = new ArrayList<>();
            arr_selected_values.add(getProperty);
            selectedValuesFomPop.ReturnSelectedValuesList(arr_selected_values);
            alertDialog.dismiss();
        });
    }

    /**
     * Callback for ItemsSelectedListPOP, given the chosen values, one for single choice and one or
     * more for multi choice.
     */
    public interface ReturnSelectedValuesFomPop {
        void ReturnSelectedValuesList(ArrayList<String> arr_Selected_values);
    }

    /**
     * Returns the key of the last entry whose value equals value, as a string, or "" when none
     * match; {A: 1, B: 1} and 1 give "B".
     */
    private <T, E> String getKeysByValue(Map<T, E> map, E value) {
        String result = "";
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (Objects.equals(value, entry.getValue())) {
                result = String.valueOf(entry.getKey());
            }
        }
        return result;
    }

    /**
     * Returns the value stored under key as a string, or "" when the key is absent; a null value
     * comes back as "null".
     */
    private <T, E> String getvalueByKey(Map<T, E> map, E key) {
        String result = "";
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (Objects.equals(key, entry.getKey())) {
                result = String.valueOf(entry.getValue());
            }
        }
        return result;
    }

    /**
     * Fills a date, time or datetime input with the current moment in the display format; other
     * types are left as they are.
     */
    private void SetCurrentDateInitially(EditText edtText, String type) {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH starts at 0, hence the +1; parts are not zero-padded and seconds are
        // fixed, so 9 hours 5 minutes gives "9:5:00".
        String date = (cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH));
        String time = (cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + "00");
        switch (type) {
            case "date":
                String dateresult = Utility.getDate(this, date, "yyyy-MM-dd", "CRM_DATE_FORMAT", "");
                edtText.setText(dateresult);
                break;
            case "time":
                String timeresult = Utility.getDate(this, time, "HH:mm:ss", "CRM_TIME_FORMAT", "");
                edtText.setText(timeresult);
                break;
            case "datetime":
                // Datetime converts with LOGIN_TIMEZONE on both sides, so the shown value stays in
                // the login time zone; UpdateData converts it to UTC when sending.
                String datetimeresult = Utility.getDateTime(this, date + " " + time, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "LOGIN_TIMEZONE", "LOGIN_TIMEZONE", "");
                edtText.setText(datetimeresult);
                break;
            default:
                break;
        }
    }

    /**
     * Turns each entry into its own one-entry map, in order, the list shape the selection dialog
     * takes; {Yes: Yes, No: No} becomes [{Yes=Yes}, {No=No}], and an empty map gives an empty
     * list.
     */
    public ArrayList<LinkedHashMap<String, String>> GetListFromMap(LinkedHashMap<String, String> Dropdown_data) {
        ArrayList<LinkedHashMap<String, String>> listData = new ArrayList<>();
        for (Map.Entry<String, String> entry : Dropdown_data.entrySet()) {
            LinkedHashMap<String, String> data = new LinkedHashMap<>();
            data.put(entry.getKey(), entry.getValue());
            listData.add(data);
        }
        return listData;
    }
}
