package com.valneza.enjaycrm.quotation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.FileNotAttachAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.scopeStorage.AndroidDataStorage;
import com.valneza.enjaycrm.singleton.AskPermission;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.ItemsSelectedListPOP;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This fragment builds quotation form fields at runtime: a time picker dialog, multi-select chips
 * and an attachment list. It also gates the file chooser behind storage permissions and a
 * total-size limit.
 */
public class BasicDetailsFragment extends Fragment {

    public AndroidDataStorage storageActions;
    private LinearLayout.LayoutParams params;
    private String notes_field_name;
    private ListView lvAttach;
    private int seconds, hour, minute;
    private HashMap<String, Double> map_fileLimitation;
    MySharedPreference myPreference;
    private ArrayList<HashMap<String, String>> ArrayMapNoteAttachment;
    private AlertDialog dialog;
    private DBDynamicForm db;
    private AskPermission askPermission;
    String time;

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
        if (currentSize < 25000.0) {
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
        if (!askPermission.CheckPermission(getActivity(), 8)) {
            askPermission.TakePermission(getActivity(), 8);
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
        if (requestCode == 8 && askPermission.CheckPermission(getActivity(), 1)) {
            // From API 30 on, either all-files access or a granted first result (0 is
            // PERMISSION_GRANTED) is enough to open the chooser.
            if (Build.VERSION.SDK_INT >= 30) {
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
        } else if (requestCode == 6 && askPermission.CheckPermission(getActivity(), 1)) {
            showFileChooser();
        } else if (requestCode == 1 && askPermission.CheckPermission(getActivity(), 1)) {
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
}
