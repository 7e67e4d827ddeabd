package com.valneza.enjaycrm.activity.others;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.DynamicUserSelectionAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.CustomDialogClickListener;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.model.Users;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CheckOutActivity extends AppCompatActivity {

    private String Module_name;
    private DBDynamicForm db;
    private LinearLayout layout1;
    private ListView lvAttach;
    private MySharedPreference myPreference;
    private String notes_field_name;
    private LinearLayout.LayoutParams params;
    private final List<View> allViews = new ArrayList<>();

    /**
     * Builds one relate field. User relations get an autocomplete over the local user list, and
     * every other module gets a read-only input that opens a picker screen. Field metadata is kept
     * in view tags on both the input and its TextInputLayout.
     */
    public void createRelateTextInputLayout(String Name, String table_name, String Relate_id, String Label, String value, String FieldType, String Relate_Module, String dom_name, boolean isEditable, String relate, String fieldAccess) {
        if (Relate_Module.equals("User")) {
            // This count drives both the sync warning and whether users are read from the local
            // table when the cache is empty.
            int userCount = db.numberOfRows("active_user_list");

            if (userCount == 0) {
                Utils.CallSnakbarForOptimization(this, layout1, getString(R.string.sync_user_warning_msg), getString(R.string.sync_users), ContextCompat.getColor(this, R.color.red_app), ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.white), false);
            }
            final InstantAutoComplete atv = new InstantAutoComplete(this);
            atv.setId(View.generateViewId());
            atv.setTag(R.id.view_type, FieldType);
            atv.setTag(R.id.name, Name);
            atv.setTag(R.id.fieldAccess, fieldAccess);
            atv.setTag(R.id.table_name, table_name);
            atv.setTag(R.id.record_id, Relate_id);
            atv.setTag(R.id.display_label, Label);
            atv.setTag(R.id.relate_module, Relate_Module);
            atv.setTag(R.id.dom_name, dom_name);
            atv.setTag(R.id.relate, relate);
            atv.setFocusable(true);
            atv.setClickable(true);
            atv.setEnabled(isEditable);
            atv.setSingleLine(true);
            atv.setTextSize(16);
            atv.setHintTextColor(ContextCompat.getColor(this, myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            ViewCompat.setBackgroundTintList(atv, ColorStateList.valueOf(getResources().getColor(R.color.faint)));

            final TextInputLayout linearone = new TextInputLayout(this);
            linearone.setTag(R.id.name, Name);
            linearone.setTag(R.id.fieldAccess, fieldAccess);
            linearone.setTag(R.id.view_type, FieldType);

            linearone.setTag(R.id.relate, relate);
            linearone.setTag(R.id.display_label, Label);

            linearone.setId((View.generateViewId()));
            // Only the exact value "1" marks the field as required, which adds " *" to the hint.
            if (db.getQueryResult(Module_name + "checkin_checkout", "required", Name).equals("1")) {
                linearone.setHint(Label + " *");
            } else {
                linearone.setHint(Label);
            }

            linearone.setEnabled(isEditable);

            // allViews keeps the field containers in the same order they are added to layout1.
            allViews.add(linearone);
            layout1.addView(linearone, params);

            // The prefill below must come after this addView. getEditText() returns the child edit
            // text only once it has been added to the TextInputLayout.
            linearone.addView(atv);
            if (linearone.getEditText() != null && value != null && !value.equals("")) {
                linearone.getEditText().setText(FromHtml.getText(value));
                // The record id is copied onto both views only when a value is prefilled.
                // Otherwise the layout gets no record_id tag until a user is picked from the list.
                linearone.getEditText().setTag(R.id.record_id, Relate_id);
                linearone.setTag(R.id.record_id, Relate_id);
            }


            // Users come from the cache when present, otherwise from the local table
            ArrayList<HashMap<String, String>> list = new ArrayList<>();

            if (Cache.getInstance().getLru().get("cache_users") != null) {
                list = (ArrayList<HashMap<String, String>>) Cache.getInstance().getLru().get("cache_users");
            } else if (userCount > 0) {
                list = db.getUserList(false);
                // Filling the shared cache means later User fields skip the database read while
                // the entry lasts. When the table is empty nothing is cached, so the next field
                // checks again.
                Cache.getInstance().getLru().put("cache_users", list);
            }
            ArrayList<Users> listUser = new ArrayList<>();
            // Each user row is read by the keys first_name, last_name, id and designation. A row
            // missing a key gives null for that part.
            for (int i = 0; i < list.size(); i++) {
                listUser.add(new Users(list.get(i).get("first_name"), list.get(i).get("last_name"), list.get(i).get("id"), list.get(i).get("designation")));
            }
            DynamicUserSelectionAdapter userAutoAdapter = new DynamicUserSelectionAdapter(this, listUser);
            atv.setAdapter(userAutoAdapter);

            try {
                // This copy exists because the lambda below needs an effectively final reference,
                // and list may be reassigned above.
                ArrayList<HashMap<String, String>> finalList = list;
                atv.setOnFocusChangeListener((view, b) -> {

                    // Losing focus hides the soft keyboard.
                    if (!b) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }

                    // With no users loaded, every focus change, whether gaining or losing focus,
                    // shows the notice and starts another background user sync.
                    if (finalList == null || finalList.size() <= 0) {
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                        Utils.SyncDataInBackgroundServices(CheckOutActivity.this,"BACKGROUND_USER_SYNC","show");
                    }
                });
                atv.setOnItemClickListener((parent, view, position, id) -> {
                    // The position is looked up through the adapter, so it refers to the visible
                    // filtered entry. The id is stored on both the input and its layout, so either
                    // view can supply the chosen user.
                    String user_id = userAutoAdapter.getItem(position).getId();
                    atv.setTag(R.id.record_id, user_id);
                    linearone.setTag(R.id.record_id, user_id);
                });
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                Utils.SyncDataInBackgroundServices(CheckOutActivity.this,"BACKGROUND_USER_SYNC","show");
            }

            // An empty user list adds a red notice inside the field. Tapping it starts the same
            // background user sync as focusing the field.
            if (list == null || list.size() <= 0) {
                String title = getString(R.string.user_data_not_sync);
                TextView textView = new TextView(this);
                textView.setTextColor(Color.RED);
                textView.setTextSize(12);

                Drawable img = Utils.setDrawableColor(this, R.drawable.ic_info_outline_black_24dp, Color.RED);
                textView.setCompoundDrawables(img, null, null, null);
                textView.setCompoundDrawablePadding(10);
                textView.setOnClickListener(view -> {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                    Utils.SyncDataInBackgroundServices(CheckOutActivity.this,"BACKGROUND_USER_SYNC","show");
                });
                textView.setText(title);
                linearone.addView(textView);
            }

        } else {

            final EditText ic_edit = new EditText(this);
            ic_edit.setId(View.generateViewId());

            ic_edit.setTag(R.id.view_type, FieldType);
            ic_edit.setTag(R.id.name, Name);
            ic_edit.setTag(R.id.fieldAccess, fieldAccess);
            ic_edit.setTag(R.id.table_name, table_name);
            ic_edit.setTag(R.id.record_id, Relate_id);
            ic_edit.setTag(R.id.display_label, Label);
            ic_edit.setTag(R.id.relate_module, Relate_Module);
            ic_edit.setTag(R.id.dom_name, dom_name);
            ic_edit.setTag(R.id.relate, relate);
            // Not focusable, so the keyboard never opens. The value can only be set through the
            // picker started on click.
            ic_edit.setFocusable(false);
            ic_edit.setClickable(true);
            ic_edit.setEnabled(isEditable);

            ic_edit.setTextSize(16);
            Drawable drawable_2 = new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_right).colorRes(R.color.cardview_separator).sizeDp(10);
            ic_edit.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable_2, null);
            ic_edit.setCompoundDrawablePadding(4);

            final TextInputLayout linearone = new TextInputLayout(this);
            linearone.setTag(R.id.name, Name);
            linearone.setTag(R.id.fieldAccess, fieldAccess);
            linearone.setTag(R.id.view_type, FieldType);
            linearone.setTag(R.id.view_type, FieldType);
            linearone.setTag(R.id.record_id, Relate_id);
            linearone.setTag(R.id.relate_module, Relate_Module);
            linearone.setTag(R.id.display_label, Label);
            linearone.setTag(R.id.relate, relate);

            linearone.setId((View.generateViewId()));
            if (db.getQueryResult(Module_name + "checkin_checkout", "required", Name).equals("1")) {
                linearone.setHint(Label + " *");
            } else {
                linearone.setHint(Label);
            }

            linearone.setEnabled(isEditable);

            allViews.add(linearone);
            layout1.addView(linearone, params);

            linearone.addView(ic_edit);
            // A prefilled relate value disables the whole layout, so a record already linked
            // cannot be changed from this form.
            if (linearone.getEditText() != null && value != null && !value.equals("")) {
                linearone.getEditText().setText(FromHtml.getText(value));
                linearone.setEnabled(false);
            }


            // Opens the record list (relate) or the module picker (flex-relate)
            ic_edit.setOnClickListener(v -> {

                // Tags are read when the field is clicked, not when it is built. Any record_id or
                // text set afterwards is what gets sent to the picker.
                String Tag_view_type = ic_edit.getTag(R.id.view_type).toString();
                String Tag_Name = ic_edit.getTag(R.id.name).toString();
                String Tag_RelateID = ic_edit.getTag(R.id.record_id).toString();
                String Tag_Relate_Module = ic_edit.getTag(R.id.relate_module).toString();
                String Tag_dom_name = ic_edit.getTag(R.id.dom_name).toString();
                String Tag_edit_value = ic_edit.getText().toString();

                // Field types other than relate and flex-relate open nothing on click.
                if (Tag_view_type.equals("relate")) {
                    Intent myIntent = new Intent(getApplicationContext(), RecordsListActivity.class);
                    myIntent.putExtra("relate_module", Tag_Relate_Module);
                    myIntent.putExtra("name", Tag_Name);
                    myIntent.putExtra("record_id", Tag_RelateID);
                    myIntent.putExtra("field_text", Tag_edit_value);
                    myIntent.putExtra("LIST_TYPE", "RELATE_LIST");
                    // Both pickers use request code 1, so the result handler has to tell relate
                    // and flex-relate answers apart by their extras.
                    startActivityForResult(myIntent, 1);


                } else if (Tag_view_type.equals("flex-relate")) {
                    Intent myIntent = new Intent(getApplicationContext(), DynamicModuleSelectActivity.class);
                    myIntent.putExtra("relate_module", Tag_Relate_Module);
                    myIntent.putExtra("name", Tag_Name);
                    myIntent.putExtra("record_id", Tag_RelateID);
                    myIntent.putExtra("field_text", Tag_edit_value);
                    myIntent.putExtra("LIST_TYPE", "RELATE_LIST");
                    myIntent.putExtra("dom_name", Tag_dom_name);
                    startActivityForResult(myIntent, 1);

                }
            });
        }
    }

    /**
     * Builds a file field as a card holding a title, an upload button and a list for attachments.
     */
    private void createButtonWithListView(String name, String label, String viewType, String fieldAccess) {

        final LinearLayout linerlayout = new LinearLayout(this);
        linerlayout.setOrientation(LinearLayout.VERTICAL);

        linerlayout.setTag(R.id.name, name);
        linerlayout.setTag(R.id.fieldAccess, fieldAccess);

        linerlayout.setPadding(4, 4, 4, 4);

        linerlayout.setBackground(ContextCompat.getDrawable(this, R.drawable.card_background_square));

        linerlayout.setTag(R.id.view_type, viewType);

        TextView title = new TextView(this);

        if (db.getQueryResult(Module_name + "checkin_checkout", "required", name).equals("1")) {
            title.setText(label + " *");
        } else {
            title.setText(label);
        }
        title.setTextSize(16);
        int tint_color = myPreference.getDataInt("THEME_COLOR_PRIMARY");
        TextView uploadBtn = new TextView(this);
        // THEME_COLOR_PRIMARY is stored as a color resource id. It is passed to colorRes here and
        // to ContextCompat.getColor for the User field hint.
        Drawable imgCapture = new IconicsDrawable(this).icon(FontAwesome.Icon.faw_upload).sizeDp(20).colorRes(tint_color);
        uploadBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, imgCapture, null);
        uploadBtn.setCompoundDrawablePadding(8);
        uploadBtn.setPadding(12, 12, 12, 12);
        uploadBtn.setTag(R.id.view_type, viewType);
        uploadBtn.setTag(R.id.name, name);
        uploadBtn.setTag(R.id.fieldAccess, fieldAccess);
        uploadBtn.setTextSize(16);
        title.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        title.setPadding(12, 12, 10, 10);


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        uploadBtn.setLayoutParams(layoutParams);
        // The margin is set after setLayoutParams on the same object, so it still applies at the
        // next layout pass.
        layoutParams.setMargins(0, 0, 6, 0);
        uploadBtn.setPadding(14, 14, 18, 14);

        LinearLayout secondRow = new LinearLayout(this);
        secondRow.setOrientation(LinearLayout.HORIZONTAL);
        secondRow.setGravity(Gravity.CENTER_VERTICAL);
        secondRow.addView(title);
        secondRow.addView(uploadBtn);

        linerlayout.addView(secondRow);

        final LinearLayout.LayoutParams params_list = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params_list.setMargins(5, 10, 5, 10);
        // lvAttach is replaced on each call, so the activity keeps the attachment list of the last
        // file field built.
        lvAttach = new ListView(this);
        lvAttach.setId(View.generateViewId());
        lvAttach.setDivider(null);
        lvAttach.setDividerHeight(10);
        lvAttach.setPadding(2, 2, 2, 2);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linerlayout.setLayoutParams(params);
        linerlayout.setPadding(10, 10, 10, 10);
        linerlayout.addView(lvAttach);

        layout1.addView(linerlayout, params_list);

        allViews.add(linerlayout);

        // File fields remember which field is being filled, then ask for storage access
        uploadBtn.setOnClickListener(view -> {

            String Tag_view_type = uploadBtn.getTag(R.id.view_type).toString();

            if (Tag_view_type.equals("file") || Tag_view_type.equals("custom-file")) {
                // A single field is shared by every file field, so only the most recently tapped
                // one is remembered.
                notes_field_name = name;
                getReadWritePermission();
            }

        });

    }



    /**
     * Builds a date field and a time field side by side with a button that clears both after
     * confirmation. The picker fragments receive both inputs and the row.
     */
    public void createDateTimePicker(String Name, String FieldType, boolean isEditable, String Relate_id, String Label, String value, String fieldAccess) {


        LinearLayout.LayoutParams params_date = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 2);
        final LinearLayout linerlayout = new LinearLayout(this);
        linerlayout.setOrientation(LinearLayout.HORIZONTAL);
        linerlayout.setWeightSum(2);
        linerlayout.setLayoutParams(params_date);

        linerlayout.setTag(R.id.name, Name);
        linerlayout.setTag(R.id.fieldAccess, fieldAccess);
        linerlayout.setTag(R.id.view_type, FieldType);

        final EditText ic_edit = new EditText(this);
        ic_edit.setId(View.generateViewId());
        ic_edit.setFocusable(false);
        ic_edit.setClickable(true);
        ic_edit.setTag(R.id.name, Name);
        ic_edit.setTag(R.id.fieldAccess, fieldAccess);
        ic_edit.setEnabled(isEditable);
        ic_edit.setTag(R.id.view_type, FieldType);

        final TextInputLayout layout_date = new TextInputLayout(this);
        layout_date.setId((View.generateViewId()));
        layout_date.setHint("Date:");


        // AppBarLayout.LayoutParams extends LinearLayout.LayoutParams, so the weight of 1 still
        // applies inside this horizontal row. The date and time inputs split the spare width
        // evenly under the weight sum of 2, and the clear button gets no weight.
        layout_date.setLayoutParams(new AppBarLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        final EditText ic_edit_time = new EditText(this);
        ic_edit_time.setId(View.generateViewId());
        ic_edit_time.setFocusable(false);
        ic_edit_time.setClickable(true);
        ic_edit_time.setEnabled(isEditable);
        ic_edit_time.setTag(R.id.name, Name);
        ic_edit_time.setTag(R.id.fieldAccess, fieldAccess);
        ic_edit_time.setTag(R.id.view_type, FieldType);

        final TextInputLayout layout_time = new TextInputLayout(this);
        layout_time.setId((View.generateViewId()));
        layout_time.setHint("Time:");

        layout_time.setLayoutParams(new AppBarLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        final ImageView button_cancel = new ImageView(this);
        button_cancel.setId(View.generateViewId());
        button_cancel.setTag(R.id.name, "button_cancel");
        button_cancel.setTag(R.id.fieldAccess, fieldAccess);
        button_cancel.setImageBitmap(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_close).colorRes(Utils.getAttr(this, "colorPrimary")).sizeDp(15).toBitmap());

        ic_edit.setOnClickListener(v -> {

            // Opening the picker clears any earlier validation error on the date, and the time
            // listener does the same for the time.
            layout_date.setErrorEnabled(false);
            layout_date.setError(null);

            DialogFragment newFragment = new Utils.SelectDateFragment(this, ic_edit, ic_edit_time, linerlayout, Name, Module_name, FieldType, Relate_id, Label, value);
            newFragment.show(getSupportFragmentManager(), "DatePicker");
        });
        ic_edit_time.setOnClickListener(view -> {
            layout_time.setErrorEnabled(false);
            layout_time.setError(null);

            DialogFragment newFragment = new Utils.SelectTimeFragment(this, ic_edit_time, linerlayout, Name, Module_name, Label, value);
            newFragment.show(getSupportFragmentManager(), "TimePicker");

        });
        // The clear button starts visible even when both fields are empty. The watchers only run
        // on a text change, so it is hidden no earlier than the first edit that leaves a field
        // blank.
        layout_date.addView(ic_edit);
        layout_time.addView(ic_edit_time);


        linerlayout.addView(layout_date);
        linerlayout.addView(layout_time);
        linerlayout.addView(button_cancel);

        // The clear button is shown only while a value is set
        ic_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ic_edit.getText().toString().trim().isEmpty()) {
                    button_cancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ic_edit.getText().toString().trim().isEmpty()) {
                    button_cancel.setVisibility(View.GONE);

                } else {
                    button_cancel.setVisibility(View.VISIBLE);
                }
            }
        });

        ic_edit_time.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ic_edit_time.getText().toString().trim().isEmpty()) {
                    button_cancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ic_edit_time.getText().toString().trim().isEmpty()) {
                    button_cancel.setVisibility(View.GONE);

                } else {
                    button_cancel.setVisibility(View.VISIBLE);
                }
            }
        });

        button_cancel.setOnClickListener(view -> {

            // A confirmation is asked for when either field holds text. The warning is shown only
            // when both are empty.
            if (ic_edit.getText().toString().equals("") && ic_edit_time.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(this, "No Date and Time Selected.");
            } else {
                AlertDialogCustom.showConfirmationDialog(this, "Clear date and time ?", "Want to clear the selected date and time ?", getString(R.string.yes), getString(R.string.no), true, (action, value1) -> {
                    if (action.equals(CustomDialogClickListener.POSITIVE_CLICK)) {
                        // Clearing the date fires its watcher, which hides the clear button before
                        // the time is emptied.
                        ic_edit.setText("");
                        ic_edit_time.setText("");
                    }
                });

            }

        });

        // Disabling the layouts as well as the inputs keeps hint and style consistent with a
        // read-only field.
        layout_date.setEnabled(isEditable);
        layout_time.setEnabled(isEditable);
        allViews.add(linerlayout);
        layout1.addView(linerlayout, params);


    }

    
}
