package com.valneza.enjaycrm.quotation;

import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Fragment that builds the quotation form's field views in code. Each field container is tagged
 * with its name, view type, field access and mapping, and is added to the caller's viewsToCheck
 * list, so later code can read the field back from the tags alone.
 */
public class BasicDetailsFragment extends Fragment {

    private DBDynamicForm db;
    private final HashMap<String, String> map_mapping_field;
    private final HashMap<String, String> remove_relate_flex_field;
    MySharedPreference myPreference;
    private LinearLayout.LayoutParams params;
    /**
     * Static, so every instance of this fragment shares the same list. Each entry is looked up by
     * its "name" key and holds at least "id" and "select_parent_field".
     */
    private static final ArrayList<HashMap<String, String>> initial_filter_array = new ArrayList<>();


    private final Intent intent;
    private final String Type;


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
            // Request code 123 marks the result as coming from this relate picker.
            startActivityForResult(intent, 123);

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


}
