package com.valneza.enjaycrm.quotation;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.abdeveloper.library.MultiSelectDialog;
import com.abdeveloper.library.MultiSelectModel;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.CustomSearchableSpinner;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Builds the team rows of a quotation form. Each row in linearTeamLayout is a horizontal
 * LinearLayout whose child 0 is a RadioGroup holding one RadioButton, child 1 is a TextInputLayout
 * and child 2 is an ImageView. The removal code reads rows by these indexes, so the add order in
 * createTeamField must not change.
 */
public class BasicDetailsFragment extends Fragment {
    private int teamCount;
    private boolean RequestFlagForTeamField;
    /**
     * Kept parallel to BtnPrimaryVisibleTo: index i in both lists must refer to the same row,
     * because the radio click listener reads both by one index.
     */
    private final ArrayList<TextInputLayout> genratedVisibleTo;
    private final ArrayList<RadioButton> BtnPrimaryVisibleTo;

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
            onTeamTextClicked(editText, linearLayout, tableName, label_value, view_type, relate_module, dom_name, enable, fieldAccess, relate, mapping, mapping_relationship, InnerLayout, views, view);
        });


        if (isPrimary) {
            if (!Type.equals("EDIT_RECORD"))
                createTeams(editText, fieldAccess, myPreference.getData("USER_TEAMS"), label_value, relate, mapping_relationship, InnerLayout, views);
        }

        imageView.setOnClickListener(view -> {

            onTeamIconClicked(isPrimary, linearLayout, tableName, label_value, view_type, relate_module, dom_name, enable, fieldAccess, relate, mapping, mapping_relationship, InnerLayout, views, imageView, editTextInputLayout, radioButton, view);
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
        // Clears every validation added earlier, so only the latest spinner rule is active after
        // this call.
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

    private AwesomeValidation formValidation;
    MySharedPreference myPreference;
    private boolean File_Attachment_validation;

    private DBDynamicForm db;

    private final ArrayList<String> mTeamCollection;

    private final String Type;
    private final LinearLayout linearTeamLayout;
}
