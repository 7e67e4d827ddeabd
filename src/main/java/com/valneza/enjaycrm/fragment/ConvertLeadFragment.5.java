package com.valneza.enjaycrm.fragment;
import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.fragment.app.Fragment;

import com.abdeveloper.library.MultiSelectDialog;
import com.abdeveloper.library.MultiSelectModel;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.FileNotAttachAdapter;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.ItemsSelectedListPOP;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Builds the convert-lead form views at runtime. Every input view is tracked in allViews, which is
 * handed to GetSaveData when saving.
 */
public class ConvertLeadFragment extends Fragment {
    private List<View> allViews;
    private LinearLayout.LayoutParams params;

    private GetSaveData getsaveDataInterface;


    /**
     * name_value_list is reset before the views are collected, so each save starts from an empty
     * ordered map.
     */
    private void Return_data_activity() {
        name_value_list = new LinkedHashMap<>();
        getsaveDataInterface.SaveData_view(Module_key, allViews, allViews_header, module_required);
        if (name_value_list != null) {
            getsaveDataInterface.SaveData(name_value_list);
        }
    }

    public void showError(final Map<String, Double> error_msg_map) {

        // The dialog is inflated and shown on the UI thread, so this method can be called from any
        // thread. The map is reset once the dialog is set up.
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


    private ArrayList<String> mTeamCollection;
    private int teamCount;
    private boolean RequestFlagForTeamField;
    private ArrayList<TextInputLayout> genratedVisibleTo;
    private LinearLayout linear_create, linearTeamLayout;
    private DBDynamicForm db;
    private AlertDialog dialog;
    private final List<View> allViews_header;
    private String module_label, module_required, Module_key;
    private HashMap<String, Double> map;
    private Map<String, Object> name_value_list;
    MySharedPreference myPreference;

    /**
     * Adds one team row (primary radio button, team field and add/remove icon)
     * to the team layout
     */
    private void createTeamField(final String keyName, final String table_name, String value, final String displayLabel, String DefaultTeamId, String viewType, String relate_module, String Domain_name, boolean isEnableable, final boolean isFirstTeam, final int TeamCounter, String recordId, String mapping, final String relate, final String fieldAccess) {
        linearTeamLayout.setTag(R.id.name, keyName);
        linearTeamLayout.setTag(R.id.fieldAccess, fieldAccess);
        linearTeamLayout.setTag(R.id.view_type, viewType);
        linearTeamLayout.setTag(R.id.mapping, mapping);
        ArrayList<String> defaultTeamList = Utils.GetDefaultTeamList(getActivity(), value);
        // The first parsed default team is used for this row. The raw value is used when nothing
        // could be parsed.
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
        // TYPE_NULL keeps the soft keyboard from opening. The team is chosen only through the
        // picker.
        team_edt_txt.setInputType(EditorInfo.TYPE_NULL);
        ImageView img_delete_team = new ImageView(getActivity());
        img_delete_team.setPadding(5, 5, 5, 5);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int) ViewGroup.LayoutParams.WRAP_CONTENT, (int) ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.rightMargin = 5;
        img_delete_team.setLayoutParams(params1);
        img_delete_team.setId(View.generateViewId());
        img_delete_team.setTag(R.id.name, keyName);
        SetColorOnEdittextPlat(team_edt_txt);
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
        radioButton_primary.setOnClickListener(view -> {
            // Acts only when the button's module tag still equals the current module_label.
            if (view.getTag(R.id.module_name).equals(module_label)) {
                int childCount = linearTeamLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    LinearLayout ll_each_team = (LinearLayout) linearTeamLayout.getChildAt(i);
                    RadioGroup rg_radio_team_type = (RadioGroup) ll_each_team.getChildAt(0);
                    RadioButton radioButton_2 = (RadioButton) rg_radio_team_type.getChildAt(0);
                    TextInputLayout textInputLayout = (TextInputLayout) ll_each_team.getChildAt(1);
                    // Each row has its own RadioGroup, so the groups do not exclude each other.
                    // Every row is cleared, and only the row whose button id matches the clicked
                    // one is checked. Its button and edit text are tagged primary, which keeps a
                    // single primary across rows.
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
        // The order radio group, field, then icon is relied on by index elsewhere. The primary
        // click handler and the delete handler read child 0 as the RadioGroup and child 1 as the
        // TextInputLayout.
        linear_layout_main.addView(radioGroup);
        linear_layout_main.addView(relate_layout);
        linear_layout_main.addView(img_delete_team);
        linearTeamLayout.addView(linear_layout_main);
        // Once the row is added, the row and its radio button ids are replaced by the 1-based
        // child count, such as 3 for the third row. The primary click handler matches rows by this
        // radio button id.
        linear_layout_main.setId(linearTeamLayout.getChildCount());
        radioButton_primary.setId(linearTeamLayout.getChildCount());
        // The shared team container is attached to the form and registered in allViews only once,
        // when the first row is built and it has no parent yet. Android's addView throws if a view
        // that already has a parent is added again. After a popup rebuild the container stays
        // attached, so this step is skipped.
        if (isFirstTeam && linearTeamLayout.getParent() == null) {
            linear_create.addView(linearTeamLayout);
            allViews.add(linearTeamLayout);
        }
        genratedVisibleTo.add(relate_layout);
        // mTeamCollection holds the team ids currently shown. The picker uses it to preselect
        // entries.
        if (defaultTeamId != null && !defaultTeamId.equals("")) {
            relate_layout.getEditText().setText(getTeamName(defaultTeamId));
            mTeamCollection.add(defaultTeamId);
        }
        // Entries after the first in the default list each become an extra non-primary row through
        // recursion. Quotes are stripped, and entries that are empty or have no team name in the
        // local database are skipped.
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
        team_edt_txt.setOnClickListener(view ->
                createMultiselectPopup(finalLinear_layout_main, finalTeam_edt_txt.getTag(R.id.name).toString(), displayLabel, viewType, finalTeam_edt_txt.getTag(R.id.relate_module).toString(), Domain_name, isEnableable, relate, fieldAccess, mapping)
        );
        // Only the first row pulls in the user's teams from preferences. Those rows are then added
        // after it as non-primary rows.
        if (isFirstTeam) {
            createTeams(team_edt_txt, fieldAccess, myPreference.getData("USER_TEAMS"), displayLabel, relate);
        }
        img_delete_team.setOnClickListener(view -> {
            // On the first row the icon opens the team picker instead of deleting.
            if (isFirstTeam) {
                createMultiselectPopup(finalLinear_layout_main, table_name, displayLabel, viewType, relate_module, Domain_name, isEnableable, relate, fieldAccess, mapping);
            } else {
                // This stops rows built later from taking focus.
                RequestFlagForTeamField = false;
                if (linearTeamLayout != null) {
                    for (int i = 0; i < linearTeamLayout.getChildCount(); i++) {
                        LinearLayout linear_layout = (LinearLayout) linearTeamLayout.getChildAt(i);
                        if (linear_layout.getTag(R.id.name).toString().equals(img_delete_team.getTag(R.id.name).toString())) {
                            TextInputLayout linearChildViews = (TextInputLayout) ((LinearLayout) linearTeamLayout.getChildAt(i)).getChildAt(1);
                            // Deleting the row marked primary moves the primary mark back to the
                            // row whose radio tag is "primary". That is the first row, which can
                            // never be deleted.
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
                // The deleted team id is also dropped from mTeamCollection, so the picker no
                // longer preselects it.
                genratedVisibleTo.remove(relate_layout);
                mTeamCollection.remove(relate_layout.getEditText().getTag(R.id.record_id));

            }
        });
    }

    private void createMultiselectPopup(LinearLayout finalLinear_layout_main, final String view_name, final String title, final String view_type, final String relateModule, String DomainName, boolean isEnableable, final String relate, final String fieldAccess, String MAPPPPP) {

        ArrayList<String> userIdList = new ArrayList<>();
        ArrayList<Integer> selectedIDs = new ArrayList<>();
        ArrayList<MultiSelectModel> mInitialParentlist = new ArrayList<>();

        List<Map<String, String>> listTasks = DBDynamicForm.getInstance(getActivity()).getTeams();
        for (int i = 0; i < listTasks.size(); i++) {
            // The model id is the list position i, not the team id. Selected ids that come back
            // from the dialog are therefore indexes into userIdList.
            mInitialParentlist.add(new MultiSelectModel(i, listTasks.get(i).get("name")));
            userIdList.add(listTasks.get(i).get("id"));
        }
        for (int i = 0; i < userIdList.size(); i++) {
            if (mTeamCollection.contains(userIdList.get(i))) {
                // indexOf returns the first matching position. When team ids are distinct this
                // equals i, so every team already in mTeamCollection is preselected.
                selectedIDs.add(userIdList.indexOf(userIdList.get(i)));
            }
        }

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
                                // A confirmed selection removes every team row and rebuilds the
                                // rows from the chosen ids. The first chosen id becomes the
                                // primary row with the plus icon. The others become removable
                                // rows.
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
                                    mTeamCollection.clear();
                                    for (int i = 0; i < selectedIds.size(); i++) {
                                        String id = userIdList.get(selectedIds.get(i));

                                        // teamCount only ever grows, so each key "team_set_id" + n
                                        // stays distinct even across repeated rebuilds. For
                                        // example, rows built as 1 and 2 and then rebuilt become 3
                                        // and 4.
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
        // The fragment may no longer be attached when the picker is requested. In that case no
        // dialog is shown.
        if (getActivity() != null) {
            multiSelectDialog.show(getActivity().getSupportFragmentManager(), "multiSelectDialog");
        }

    }


    /**
     * Adds a non-primary row for each entry of a JSON array string of team ids. Null, empty or
     * "[]" input adds nothing. A parse error is logged and adds no rows. Each new row copies its
     * metadata from the tags already set on the first row's edit text.
     */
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

    /**
     * Adds a "Copy <label>" checkbox that starts checked. It is registered in allViews so the save
     * step collects it with the other fields.
     */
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

    /**
     * A null or empty id returns "" without querying the database.
     */
    private String getTeamName(String teamId) {
        if (teamId != null && !teamId.equals("")) {
            return db.getTeamName(teamId);
        }
        return "";
    }

    /**
     * Builds a multi-select field as a vertical container holding one chip. The chosen values live
     * in the container's record_id tag as one comma-joined string, for example "a,b". Each time
     * the chip is clicked, the popup is preselected from that string.
     */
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
        // The padding is 4 dp converted to pixels. On a screen with density 2.0 that is 8 px.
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
            ItemsSelectedListPOP.Items_Selected_List_POP(getActivity(), "multi-choice", linearLayout.getTag(R.id.display_label).toString(), Utils.GetListFromMap(map), linked_chip_arraylist, list -> {
                linearLayout.requestFocus();
                // An empty selection leaves the stored values and the display unchanged.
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
}
