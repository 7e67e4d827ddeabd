package com.valneza.enjaycrm.activity.others;

import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.abdeveloper.library.MultiSelectDialog;
import com.abdeveloper.library.MultiSelectModel;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CheckOutActivity extends AppCompatActivity {
    private MySharedPreference myPreference;
    private boolean InValidFlag;
    private boolean UnsubscribeFlag;
    private boolean primaryFlag;
    private int EmailCount, PhoneCount, AddressCount;
    private DBDynamicForm db;
    private LinearLayout layout1;
    private HashMap<String, Double> map;
    private final List<View> allViews = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> ArrayhashMapPhone;
    private ArrayList<HashMap<String, Object>> ArrayhashMapAddress;
    private ArrayList<HashMap<String, Object>> ArrayhashMapEmail;
    private int GeneralCountMultiField;
    private LinearLayout linearTeamLayout;
    private ArrayList<String> mTeamCollection;
    private ArrayList<TextInputLayout> genratedVisibleTo;
    private final ArrayList<RadioButton> BtnPrimaryVisibleTo;
    boolean RequestFlagForTeamField;
    private int teamCount;

    /**
     * The status match ignores case. "notverified" and unknown statuses only colour the text; the
     * icon's image, visibility and tag are left as they were. A null status throws.
     */
    private String GetEmailStatusBasedColor(final String strVal, String text, @NonNull final ImageView icon) {
        String dataColorRGBCode;
        switch (strVal.toLowerCase()) {
            case "valid":
                dataColorRGBCode = getColoredSpanned(text, String.valueOf(getResources().getColor(R.color.email_valid)));
                icon.setImageBitmap(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_check_circle).colorRes(R.color.email_valid).sizeDp(16).toBitmap());
                icon.setVisibility(View.VISIBLE);
                icon.setTag(R.id.name, strVal);
                break;

            case "forcevalid":
                dataColorRGBCode = getColoredSpanned(text, String.valueOf(getResources().getColor(R.color.email_Force_Valid)));
                icon.setImageBitmap(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_check_circle).colorRes(R.color.email_Force_Valid).sizeDp(16).toBitmap());
                icon.setVisibility(View.VISIBLE);
                icon.setTag(R.id.name, strVal);
                break;

            case "invalid":
                dataColorRGBCode = getColoredSpanned(text, String.valueOf(getResources().getColor(R.color.email_Invalid)));
                icon.setImageBitmap(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_exclamation_triangle).colorRes(R.color.email_Invalid).sizeDp(16).toBitmap());
                icon.setVisibility(View.VISIBLE);
                icon.setTag(R.id.name, strVal);
                break;

            case "notverified":
                dataColorRGBCode = getColoredSpanned(text, String.valueOf(getResources().getColor(R.color.email_notverified)));
                break;

            case "unknown":
                dataColorRGBCode = getColoredSpanned(text, String.valueOf(getResources().getColor(R.color.email_Unknown)));
                icon.setImageBitmap(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_exclamation_triangle).colorRes(R.color.email_Unknown).sizeDp(16).toBitmap());
                icon.setVisibility(View.VISIBLE);
                icon.setTag(R.id.name, strVal);
                break;

            case "unsubscribed":
            case "dnd":
                dataColorRGBCode = getColoredSpanned(text, String.valueOf(getResources().getColor(R.color.email_UnSubscribe_DND)));
                icon.setImageBitmap(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_exclamation_triangle).colorRes(R.color.email_UnSubscribe_DND).sizeDp(16).toBitmap());
                icon.setVisibility(View.VISIBLE);
                icon.setTag(R.id.name, strVal);
                break;
            default:
                dataColorRGBCode = getColoredSpanned(text, String.valueOf(getResources().getColor(R.color.email_notverified)));
                break;
        }
        return dataColorRGBCode;
    }

    /**
     * color is the decimal form of the ARGB int from getColor, which is negative for opaque
     * colours (for example -16711936).
     */
    private String getColoredSpanned(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    /**
     * Reads the current counter for dom_name, adds one and stores it back. For any other dom_name
     * the result is 1 and no counter is stored.
     */
    private void InceDecreCountMultiSelect(String dom_name, ArrayList<HashMap<String, Object>> ArrayhashMap) {
        GeneralCountMultiField = SetIDonView(dom_name);
        GeneralCountMultiField = GeneralCountMultiField + 1;
        if ("multi-phone".equals(dom_name)) PhoneCount = GeneralCountMultiField;
        else if ("multi-address".equals(dom_name)) AddressCount = GeneralCountMultiField;
        else if ("multi-email".equals(dom_name)) EmailCount = GeneralCountMultiField;
        InitializeArrayOfMap(dom_name, ArrayhashMap);
    }

    /**
     * Returns the current counter for the three multi field names and 0 for anything else.
     */
    private int SetIDonView(String dom_name) {
        if ("multi-phone".equals(dom_name)) return PhoneCount;
        else if ("multi-address".equals(dom_name)) return AddressCount;
        else if ("multi-email".equals(dom_name)) return EmailCount;
        else return 0;
    }

    /**
     * Resets all three flags whatever the type. The list is stored by reference, so later changes
     * through either reference are shared.
     */
    private void InitializeArrayOfMap(String dom_name, ArrayList<HashMap<String, Object>> ArrayhashMap) {
        InValidFlag = false;
        primaryFlag = false;
        UnsubscribeFlag = false;
        if ("multi-phone".equals(dom_name)) ArrayhashMapPhone = ArrayhashMap;
        else if ("multi-address".equals(dom_name)) ArrayhashMapAddress = ArrayhashMap;
        else if ("multi-email".equals(dom_name)) ArrayhashMapEmail = ArrayhashMap;
    }

    /**
     * Looks up the entry whose "Index" equals index but writes the new map at list position index,
     * so an entry's Index must equal its position in the list. The list is changed in place and
     * returned; when no entry matches, an empty new list is returned and the argument is left
     * untouched. Deleted is always reset to 0.
     */
    private ArrayList<HashMap<String, Object>> MultiAddressValueUpdate(HashMap<String, String> addressOfmap, int index, ArrayList<HashMap<String, Object>> arrayOfMap) {
        HashMap<String, Object> hashMap = new HashMap<>();
        for (int i = 0; i < arrayOfMap.size(); i++) {
            // Objects.equals boxes index to Integer, so a stored Index of any other numeric type
            // never matches.
            if (Objects.equals(arrayOfMap.get(i).get("Index"), index)) {
                hashMap.put("EditText", arrayOfMap.get(i).get("EditText"));
                hashMap.put("Value", arrayOfMap.get(i).get("Value"));
                hashMap.put("Index", arrayOfMap.get(i).get("Index"));
                hashMap.put("addressOfmap", addressOfmap);
                hashMap.put("Deleted", 0);
                arrayOfMap.set(index, hashMap);
                return arrayOfMap;
            }
        }
        return new ArrayList<>();
    }

    private void createTeamField(String nameForTeamId, String fieldName, String team_value, String display_label, String fieldType, String relateModule, String dom_name, boolean isenabled, boolean isPrimary, String relate, String fieldAccess) {
        linearTeamLayout.setTag(R.id.name, nameForTeamId);
        linearTeamLayout.setTag(R.id.fieldAccess, fieldAccess);
        linearTeamLayout.setTag(R.id.view_type, fieldType);
        linearTeamLayout.setTag(R.id.display_label, display_label);
        ArrayList<String> defaultTeamList = Utils.GetDefaultTeamList(this, team_value);
        // When a default team list exists for team_value, its first entry replaces the given
        // value.
        if (defaultTeamList != null && defaultTeamList.size() > 0) team_value = defaultTeamList.get(0);
        EditText textField = new EditText(this);
        textField.setId(View.generateViewId());
        textField.setTag(R.id.view_type, fieldType);
        textField.setTag(R.id.name, nameForTeamId);
        textField.setTag(R.id.fieldAccess, fieldAccess);
        textField.setTag(R.id.table_name, fieldName);
        textField.setTag(R.id.display_label, display_label);
        textField.setTag(R.id.record_id, team_value);
        textField.setTag(R.id.relate_module, relateModule);
        textField.setTag(R.id.relate, relate);
        textField.setTag(R.id.dom_name, dom_name);
        textField.setClickable(true);
        textField.setEnabled(isenabled);
        // TYPE_NULL keeps the keyboard from opening; a value is chosen only through the click
        // listener that opens the picker.
        textField.setInputType(InputType.TYPE_NULL);
        // With an empty team value the field text stays blank and no team-name lookup is made.
        if (!team_value.isEmpty()) {
            String stringName = db.getTeamName(team_value);
            textField.setText(stringName);
            textField.setTag(R.id.record_id, team_value);
        }
        ImageView image = new ImageView(this);
        image.setId(View.generateViewId());
        image.setTag(R.id.name, nameForTeamId);
        image.setPadding(5, 5, 5, 5);

        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llParam.topMargin = 15;

        RadioGroup radio = new RadioGroup(this);
        radio.setLayoutParams(llParam);
        radio.setTag(R.id.view_type, fieldType);
        // Unless fieldType is one of the three multi names, SetIDonView returns 0 and these ids
        // are 0.
        radio.setId(SetIDonView(fieldType));
        radio.setTag(R.id.name, display_label);
        RadioButton Rbtn = new RadioButton(this);
        Rbtn.setScaleX(0.8f);
        Rbtn.setScaleY(0.8f);
        Rbtn.setId(SetIDonView(fieldType));
        Rbtn.setTag(R.id.name, display_label);
        Rbtn.setChecked(false);
        radio.addView(Rbtn, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        SetColorOnEdittextPlat(textField);
        if (RequestFlagForTeamField) textField.requestFocus();
        else textField.setFocusable(false);
        TextInputLayout editLayout = new TextInputLayout(this);
        editLayout.setTag(R.id.name, nameForTeamId);
        editLayout.setTag(R.id.fieldAccess, fieldAccess);
        editLayout.setTag(R.id.display_label, display_label);
        editLayout.setTag(R.id.view_type, fieldType);
        editLayout.setId(View.generateViewId());
        TextView tvErrorMsg = new TextView(this);
        tvErrorMsg.setTextColor(getResources().getColor(R.color.gray_text));
        tvErrorMsg.setTextSize(12);
        editLayout.setTag(R.id.display_label, display_label);
        editLayout.setEnabled(isenabled);

        // Clears the primary flag on every row, then sets it on this one. This relies on
        // genratedVisibleTo and BtnPrimaryVisibleTo being index-aligned: both are appended once
        // per row and removed together.
        Rbtn.setOnClickListener(v -> {
            for (int i1 = 0; i1 < genratedVisibleTo.size(); i1++) {
                genratedVisibleTo.get(i1).getEditText().setTag(R.id.primary, false);
                BtnPrimaryVisibleTo.get(i1).setChecked(false);
            }
            textField.setTag(R.id.primary, true);
            Rbtn.setChecked(true);
        });

        // The primary row shows a plus icon that reopens the picker; other rows show a close icon
        // that removes the row.
        if (isPrimary) {
            image.setImageBitmap(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_plus).colorRes(Utils.getAttr(this, "colorPrimary")).sizeDp(18).toBitmap());
            Rbtn.setChecked(true);
            Rbtn.setTag(R.id.name, "primary");
            textField.setTag(R.id.primary, true);
        } else {
            image.setImageBitmap(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_close).colorRes(Utils.getAttr(this, "colorPrimary")).sizeDp(15).toBitmap());
            Rbtn.setChecked(false);
            Rbtn.setTag(R.id.name, "");
            textField.setTag(R.id.primary, false);
        }

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setTag(R.id.view_type, fieldType);
        linearLayout.setTag(R.id.name, nameForTeamId);
        linearLayout.setTag(R.id.display_label, display_label);
        linearLayout.setTag(R.id.fieldAccess, fieldAccess);
        linearLayout.setId(SetIDonView(fieldType)); //coustome Id Set
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams EdittextFieldTeam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        EdittextFieldTeam.weight = 1f;
        editLayout.setLayoutParams(EdittextFieldTeam);
        editLayout.addView(textField);

        linearLayout.addView(radio);
        linearLayout.addView(editLayout);
        linearLayout.addView(image);

        BtnPrimaryVisibleTo.add(Rbtn);

        linearTeamLayout.addView(linearLayout);
        // The team container is attached to layout1 and recorded in allViews only once, on the
        // first primary row while it has no parent.
        if (isPrimary && linearTeamLayout.getParent() == null) {
            layout1.addView(linearTeamLayout);
            allViews.add(linearTeamLayout);
        }
        genratedVisibleTo.add(editLayout);

        textField.setOnClickListener(view -> createMultiselectPopup(linearLayout, textField.getTag(R.id.name).toString(), display_label, fieldType, textField.getTag(R.id.relate_module).toString(), dom_name, isenabled, relate, fieldAccess));

        if (isPrimary) {
            // Only the primary row triggers createTeams with the user's stored teams.
            createTeams(textField, fieldAccess, myPreference.getData("USER_TEAMS"), display_label, relate);
        }

        // On the primary row this opens the picker. On any other row it removes that row and drops
        // its team id from mTeamCollection.
        image.setOnClickListener(view -> {
            if (isPrimary) {
                createMultiselectPopup(linearLayout, fieldName, display_label, fieldType, relateModule, dom_name, isenabled, relate, fieldAccess);
            } else {
                RequestFlagForTeamField = false;
                if (linearTeamLayout != null) {
                    for (int i = 0; i < linearTeamLayout.getChildCount(); i++) {
                        LinearLayout childlinearlayout = (LinearLayout) linearTeamLayout.getChildAt(i);
                        // Rows are matched by their name tag, which is the nameForTeamId shared by
                        // the row and its image.
                        if (childlinearlayout.getTag(R.id.name).toString().equals(image.getTag(R.id.name).toString())) {
                            // Each row holds its children in the order radio group, input layout,
                            // image, so child 1 is the input layout and child 0 of the group is
                            // the button.
                            TextInputLayout TeamContainer = (TextInputLayout) ((LinearLayout) linearTeamLayout.getChildAt(i)).getChildAt(1);
                            // If the removed row was primary, the primary flag goes back to the
                            // row whose radio button carries the "primary" name tag. That tag is
                            // set only when a row is created as primary; later radio clicks never
                            // change it.
                            if (TeamContainer.getEditText().getTag(R.id.primary) != null && (boolean) TeamContainer.getEditText().getTag(R.id.primary)) {

                                for (int i1 = 0; i1 < linearTeamLayout.getChildCount(); i1++) {
                                    LinearLayout linear = (LinearLayout) linearTeamLayout.getChildAt(i1);
                                    RadioGroup radioGroup = (RadioGroup) linear.getChildAt(0);
                                    TextInputLayout Input_lay = (TextInputLayout) linear.getChildAt(1);
                                    RadioButton rb = (RadioButton) radioGroup.getChildAt(0);
                                    if (rb.getTag(R.id.name).equals("primary")) {
                                        Input_lay.getEditText().setTag(R.id.primary, true);
                                        rb.setChecked(true);
                                    }
                                }
                            }
                            linearTeamLayout.removeView(childlinearlayout);
                            break;
                        }
                    }
                }
                genratedVisibleTo.remove(editLayout);
                BtnPrimaryVisibleTo.remove(Rbtn);
                mTeamCollection.remove(editLayout.getEditText().getTag(R.id.record_id));
            }
        });
    }

    /**
     * Builds the picker from the stored teams and pre-selects the positions whose ids are already
     * in mTeamCollection.
     */
    private void createMultiselectPopup(LinearLayout linearLayout, String fieldName, String display_label, String fieldType, String relateModule, String dom_name, boolean isenabled, String relate, String fieldAccess) {
        List<Map<String, String>> temp;
        ArrayList<MultiSelectModel> teams;
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<Integer> selectedIndex = new ArrayList<>();
        teams = new ArrayList<>();
        temp = DBDynamicForm.getInstance(this).getTeams();
        for (int i = 0; i < temp.size(); i++) {
            teams.add(new MultiSelectModel(i, temp.get(i).get("name")));
            ids.add(temp.get(i).get("id"));
        }

        for (int i = 0; i < ids.size(); i++) {
            if (mTeamCollection.contains(ids.get(i))) {
                // indexOf returns the first occurrence, which equals i unless the team list holds
                // a duplicate id.
                selectedIndex.add(ids.indexOf(ids.get(i)));
            }
        }

        MultiSelectDialog multiSelectDialog = new MultiSelectDialog()
                .title("Select " + display_label) //setting title for dialog
                .titleSize(25)
                .positiveText("Done")
                .negativeText("Cancel")
                .setMinSelectionLimit(1)
                .setMaxSelectionLimit(teams.size())
                .preSelectIDsList(selectedIndex) //List of ids that you need to be selected
                .multiSelectList(teams) // the multi select model list with ids and name
                .onSubmit(new MultiSelectDialog.SubmitCallbackListener() {
                    @Override
                    public void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString) {

                        // On a non-empty selection every existing row is dropped. teamCount is
                        // decremented once per entry in genratedVisibleTo, which brings it back to
                        // its value before those rows were added.
                        if (selectedIds.size() > 0) {
                            for (int i = 0; i < genratedVisibleTo.size(); i++) {
                                RequestFlagForTeamField = false;
                                linearTeamLayout.removeView(linearLayout);
                                linearTeamLayout.removeAllViewsInLayout();
                                allViews.remove(genratedVisibleTo.get(i));
                                teamCount--;
                            }
                        }

                        boolean primaryExists = false;

                        // The first selected team becomes the primary row and the rest are
                        // secondary. For example, with teamCount at 0 and three picks, the rows
                        // are named team_set_id1, team_set_id2 and team_set_id3.
                        if (selectedIds.size() > 0) {
                            mTeamCollection.clear();
                            for (int i = 0; i < selectedIds.size(); i++) {
                                // selectedIds are positions in the getTeams list, because each
                                // MultiSelectModel was given its loop index as id. ids maps those
                                // positions back to team ids.
                                String team_id = ids.get(selectedIds.get(i));
                                teamCount++;
                                if (primaryExists == false) {
                                    createTeamField("team_set_id" + teamCount, fieldName, team_id, display_label, fieldType, relateModule, dom_name, isenabled, true, relate, fieldAccess);
                                    primaryExists = true;
                                } else
                                    createTeamField("team_set_id" + teamCount, fieldName, team_id, display_label, fieldType, relateModule, dom_name, isenabled, false, relate, fieldAccess);

                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        multiSelectDialog.show(getSupportFragmentManager(), "multiSelectDialog");
    }
}
