package com.valneza.enjaycrm.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Builds the convert-lead form at run time, one view per field. Each view is appended to
 * linear_create and recorded in allViews.
 */
public class ConvertLeadFragment extends Fragment {

    private LinearLayout linear_create;
    private String Module_key;
    private DBDynamicForm db;
    /**
     * Every field container added to the form is also kept here. Each carries its name, access,
     * mapping and view type in tags, so values can be read back by tag.
     */
    private List<View> allViews = new ArrayList<>();
    private LinearLayout.LayoutParams params;
    MySharedPreference myPreference;
    String time;

     /**
      * Builds a vertical radio group with one button per item, each with a generated id. No button
      * starts checked, and an empty list gives an empty group.
      */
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

    /**
     * The box starts checked only when apiKey is exactly "1", and an empty apiKey leaves it
     * unchecked. apiKey must not be null, since isEmpty is called on it.
     */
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

        // This checkbox is shown but kept out of allViews, so it is not one of the collected form
        // fields.
        if (!name.equals("sel_acc_checkbox")) {
            allViews.add(checkBox);
        }

        linear_create.addView(checkBox, params);
    }

    /**
     * Builds a relate field with two alternative inputs in one vertical layout. One is a free-text
     * box for a new record; the other is a read-only box that picks an existing record of
     * relateModule. The checkbox decides which one is visible, and all of them carry the same name
     * and mapping tags.
     */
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
        // No keyboard and no focus, so the field is filled only through the record list opened on
        // tap.
        editTextICon.setInputType(InputType.TYPE_NULL);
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

        // The field is mandatory only when the convert_lead table for this module stores "1" for
        // it, and the hint then ends in " *". The same lookup is repeated below for the second
        // layout.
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

        // The initial visibility is set here from the checkbox state because the listener below is
        // attached only afterwards, so checking the box during prefill does not run it.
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

        // Toggling swaps the two inputs. Checked shows only the existing-record picker; unchecked
        // shows only the free-text box.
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
        editTextICon.setOnClickListener(v -> {
            // Every tag read here must be set, since toString is called on each. record_id comes
            // from recordId.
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
            // The request code 123 identifies this pick when the record list returns.
            startActivityForResult(intentList, 123);
        });

        allViews.add(mainLayout);
        linear_create.addView(mainLayout, params);
    }

    /**
     * Builds a date box and a time box with a clear icon in one row. Both boxes are filled only by
     * the picker dialogs, never by typing.
     */
    public void createDateTimePicker(String name, String viewType, boolean isEditable, String vale, String relateModule, String refModule, String recordId, String mappedField, String fieldAccess) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // This local params shadows the field of the same name. It sizes the row itself, while the
        // row is added to the form with this.params at the end.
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
        // AppBarLayout.LayoutParams extends LinearLayout.LayoutParams, so its weight of 1 applies
        // inside the horizontal row. Date and time each take 1 of the weight sum of 2, which
        // splits the width evenly beside the cancel icon.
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

        // The value is split on commas: the first part is the date, and the second part, when
        // present, is the time in HH:mm:ss. With only a date part, the time defaults to the
        // current time of day.
        if (vale != null && !vale.isEmpty()) {
            List<String> timeStamp = Utils.ConvertStringToList(vale, ",");
            if (timeStamp.size() > 1) {
                // time is a field, so every date-time field that is created overwrites it. It is
                // only read right below.
                time = timeStamp.get(1);
            } else {
                // Current time in 24-hour HH:mm:ss, the same pattern passed as the input format to
                // Utility.getTime below.
                SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
                String currentTime = sf.format(Calendar.getInstance().getTime().getTime());
                time = currentTime;
            }

            editTextDate.setText(Utility.Default_date_Format(getActivity(), timeStamp.get(0)));
            editTextTime.setText(Utility.getTime(getActivity(), time, "HH:mm:ss", "CRM_TIME_FORMAT", "Create"));
        }

        EditText finalEditTextTime = editTextTime;
        editTextDate.setOnClickListener(v -> new Utils.SelectDate(getActivity(), editTextDate, finalEditTextTime, linearLayout, name, viewType, relateModule, refModule, recordId).show(getActivity().getSupportFragmentManager(), "DatePicker"));

        editTextTime.setOnClickListener(v -> new Utils.SelectTimeFragment(getActivity(), editTextTime, linearLayout, name, relateModule, refModule, recordId).show(getActivity().getSupportFragmentManager(), "TimePicker"));

        tilDate.addView(editTextDate);
        tilTime.addView(editTextTime);

        linearLayout.addView(tilDate);
        linearLayout.addView(tilTime);
        linearLayout.addView(cancelbutton);

        // The clear icon starts hidden when neither date nor time holds text. The watchers below
        // show or hide it as the text changes.
        if (editTextDate.getText().toString().trim().isEmpty() && editTextTime.getText().toString().trim().isEmpty()) {
            cancelbutton.setVisibility(View.GONE);
        }

        editTextDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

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

        // Clearing asks for confirmation first and then empties both boxes together. When both are
        // already empty it only shows a warning.
        cancelbutton.setOnClickListener(v -> {
            // Remove the selected date and time from specified ui element on click of cancel icon
            if (editTextDate.getText().toString().equals("") && editTextTime.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(getActivity(), "No Date and Time Selected.");
            } else {
                String title = "Confirmation";
                String message = "Do you want to clear the selected date and time ?";
                String posButton = getString(R.string.yes);
                String negButton = getString(R.string.no);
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

    /**
     * Builds a rich-text field from the editor, a separator, a character count, a color picker
     * card and a formatting toolbar, in that order. The toolbar shows only while the editor has
     * focus, and losing focus also hides the color card.
     */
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

        // Inflated without a parent, so the layout params of the item root are not applied. It
        // takes the toolbar's default params when added.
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
        // Weight 1 lets the scrolling toolbar take the spare width, so the close icon stays at the
        // end.
        paramText.weight = 1;
        hs.setLayoutParams(paramText);

        toolbar_holder.addView(hs);
        toolbar_holder.addView(imgClose);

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

        text_color_view.setBackgroundColor(myPreference.getDataInt("textcolor"));
        int color = myPreference.getDataInt("textBackgroundColor");
        // A stored value of -1 means no background color and falls back to the line color. As an
        // int, -1 is also opaque white (0xFFFFFFFF), so a saved white shows the fallback swatch
        // too.
        if (color != -1) {
            text_Background_color_view.setBackgroundColor(color);
        } else {
            text_Background_color_view.setBackgroundColor(getResources().getColor(R.color.view_line));
        }

        final IconicsTextView action_textcolor = (IconicsTextView) include.findViewById(R.id.action_textcolor);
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
                // The editor gets the picked color as is. Only the swatch falls back to the line
                // color for -1.
                if (col != -1) {
                    text_Background_color_view.setBackgroundColor(col);
                } else {
                    text_Background_color_view.setBackgroundColor(getResources().getColor(R.color.view_line));
                }
            });

        });

        final IconicsTextView action_undo = (IconicsTextView) include.findViewById(R.id.action_undo);
        action_undo.setOnClickListener(view -> {

            // Every toolbar action first hides the color card, so the card never stays open behind
            // another action.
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

        TextView txt_char_count = new TextView(getActivity());
        txt_char_count.setTextSize(14);
        txt_char_count.setText("Characters : 0 ");
        txt_char_count.setGravity(Gravity.END);
        txt_char_count.setPadding(0, 0, 20, 4);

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

    /**
     * Shows a link dialog that cannot be dismissed by tapping outside. OK inserts the link into
     * mEditor and stays disabled until the link field holds a web URL.
     */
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

                            // With no display name, the link text itself is used as the visible
                            // text.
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

        // getButton returns a button only once the dialog has been shown, so this must stay after
        // show(). OK starts disabled until a valid link is typed.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        et_link_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // matches() needs the whole text to be a URL, so partial input or an empty field
                // keeps OK disabled.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(Patterns.WEB_URL.matcher(et_link_name.getText()).matches());
            }

            @Override
            public void afterTextChanged(Editable et_link_name) {

            }
        });
    }
}
