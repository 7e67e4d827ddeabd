package com.valneza.enjaycrm.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.DynamicModuleSelectActivity;
import com.valneza.enjaycrm.activity.others.InstantAutoComplete;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.adapter.DynamicUserSelectionAdapter;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.model.Users;
import com.valneza.enjaycrm.scopeStorage.AndroidDataStorage;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Builds convert-lead form fields at runtime. Each field's outer view is added to linear_create
 * and recorded in allViews. Field metadata (name, view_type, fieldAccess, mapping, record_id and
 * others) is kept in view tags and read back from the views later.
 */
public class ConvertLeadFragment extends Fragment {

    private LinearLayout linear_create;

    private ListView lvAttach;
    private LinearLayout.LayoutParams params;
    private String Module_key;
    private List<View> allViews;

    public AndroidDataStorage storageActions;
    private DBDynamicForm db;
    MySharedPreference myPreference;
    private ArrayList<HashMap<String, String>> ArrayMapNoteAttachment;

    // Shows comma-separated multi-select values as chips with a read more / read less toggle
    private void DisplayMultiSelectField(LinearLayout linearLayout, String value, boolean isExpanded) {
        // Split the comma-separated values into a list
        List<String> valueList = Utils.ConvertStringToList(value, ",");
        Chip chip;
        // Create a ChipGroup
        ChipGroup chipGroup = new ChipGroup(getActivity());
        chipGroup.setClipToOutline(true);
        // Collapsed mode shows at most 2 chips. Expanded mode shows all of them.
        int maxChips = isExpanded ? valueList.size() : 2;
        if (!isExpanded) {
            maxChips = Math.min(maxChips, valueList.size());
        } else {
            maxChips = valueList.size();
        }

        // Remove existing views from position 1 onwards
        int childCount = linearLayout.getChildCount();

        // Child 0 of linearLayout is kept, and everything after it is removed before the new group
        // is added. A re-render therefore replaces the old ChipGroup instead of stacking another.
        // This removal only happens when there is at least one value to show.
        if (maxChips > 0) {
            // Remove from the end so the remaining indices stay valid while views are removed.
            for (int i = childCount - 1; i > 0; i--) {
                linearLayout.removeViewAt(i);
            }
        }

        for (int i = 0; i < maxChips; i++) {
            String multiselect = valueList.get(i);

            chip = new Chip(getActivity());

            int paddingDp = 4;
            float density = getResources().getDisplayMetrics().density;
            // Converts dp to pixels. For example, 4 dp at density 2.0 gives 8 px.
            int paddingPixel = (int) (paddingDp * density);

            chip.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
            // The layout must carry dom_name and function tags, or toString() throws here.
            String value_text = Utils.GetMultiSelectValueBasedOnKey(getActivity(), linearLayout.getTag(R.id.dom_name).toString(), multiselect, linearLayout.getTag(R.id.function).toString()).toString();
            chip.setText(FromHtml.getText(value_text));

            chip.setChipStartPadding(2f);
            chip.setChipEndPadding(20f);
            chip.setCloseIconEndPadding(2f);
            chip.setCloseIconVisible(false);
            chip.setTextSize(14);

            // THEME_COLOR_PRIMARY is stored as a color resource id, not an ARGB value. It is
            // always resolved through getColor or colorRes.
            chip.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
            chip.setChipStrokeWidth(2f);
            chip.setChipBackgroundColorResource(android.R.color.transparent);

            chipGroup.addView(chip);
        }

        Chip readMoreLessChip = new Chip(getActivity());
        if (!isExpanded) {
            // For example, 5 values collapsed show 2 chips plus a toggle for the 3 hidden ones.
            int additionalItems = valueList.size() - maxChips;
            if (additionalItems > 0) {
                readMoreLessChip.setText(FromHtml.getText(getString(R.string.tag_readMore_text, additionalItems)));
                readMoreLessChip.setVisibility(View.VISIBLE);
            } else {
                readMoreLessChip.setVisibility(View.GONE);
            }
        } else {
            // The collapse option only appears when the collapsed view would actually hide
            // something, which means more than the 2-chip limit.
            if (valueList.size() > 2) {
                readMoreLessChip.setVisibility(View.VISIBLE);
                readMoreLessChip.setText(R.string.read_less);
            } else {
                readMoreLessChip.setVisibility(View.GONE);
            }
        }

        readMoreLessChip.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        readMoreLessChip.setChipStartPadding(2f);
        readMoreLessChip.setTextSize(14);
        readMoreLessChip.setChipBackgroundColorResource(android.R.color.transparent);
        // The toggle is added even when GONE, so it is always the last child of the group.
        chipGroup.addView(readMoreLessChip);

        readMoreLessChip.setOnClickListener(view -> {
            String chipText = readMoreLessChip.getText().toString();
            // Emptying the group is not enough on its own. The recursive call also removes this
            // group from linearLayout and builds a new one.
            chipGroup.removeAllViews();

            // The next state comes from the toggle's own label. A label ending in the readMore
            // string means expand; anything else collapses. So tag_readMore_text must keep ending
            // with that string, or the toggle will only ever collapse.
            boolean readMoreText = chipText.endsWith(getString(R.string.readMore));
            DisplayMultiSelectField(linearLayout, value, readMoreText);
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);

        // The new group goes after child 0 with no margins.
        linearLayout.addView(chipGroup, layoutParams);
    }

    /**
     * Adds one relate field. "User" relations get an autocomplete list, and other relations get a
     * read-only field that launches a picker. hars is the text to prefill and record_id is its id;
     * an empty or null hars leaves the field blank.
     */
    @SuppressLint("SetTextI18n")
    public void createRelateTextInputLayout(String name, String ParentModuleName, String record_id, String display_label, String hars, String view_type, String relater_name, String dom_name, boolean eventGet, String function_name, String mapping, String relate, String f_access) {

        // User relations use an inline autocomplete over locally synced users. Every other
        // relation opens a picker screen when tapped.
        if (relater_name.equals("User")) {
            int getUserCount = db.numberOfRows("active_user_list");
            // No locally synced users means the autocomplete would be empty, so the user is
            // prompted to sync. This is skipped if the activity is already destroyed.
            if (getUserCount == 0) {
                if (!getActivity().isDestroyed()) {
                    Utils.CallSnakbarForOptimization(getActivity(), linear_create, getString(R.string.sync_user_warning_msg), getString(R.string.sync_users), ContextCompat.getColor(getActivity(), R.color.red_app), ContextCompat.getColor(getActivity(), R.color.white), ContextCompat.getColor(getActivity(), R.color.white), false);
                }
            }

            InstantAutoComplete autoText = new InstantAutoComplete(getActivity());
            final int tagId = View.generateViewId();
            autoText.setId(tagId);
            autoText.setTag(R.id.view_type, view_type);
            autoText.setTag(R.id.name, name);
            autoText.setTag(R.id.fieldAccess, f_access);
            autoText.setTag(R.id.table_name, ParentModuleName);
            autoText.setTag(R.id.record_id, record_id);
            autoText.setTag(R.id.display_label, display_label);
            autoText.setTag(R.id.mapping, mapping);

            autoText.setTag(R.id.relate_module, relater_name);
            autoText.setTag(R.id.relate, relate);
            autoText.setTag(R.id.dom_name, dom_name);
            autoText.setFocusable(true);
            autoText.setClickable(true);
            autoText.setEnabled(eventGet);
            autoText.setSingleLine(true);
            autoText.setTextSize(16);
            autoText.setHintTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            ViewCompat.setBackgroundTintList(autoText, android.content.res.ColorStateList.valueOf(getResources().getColor(R.color.faint)));

            TextInputLayout textInputLayout = new TextInputLayout(getActivity());
            textInputLayout.setTag(R.id.name, name);
            textInputLayout.setTag(R.id.fieldAccess, f_access);
            textInputLayout.setTag(R.id.mapping, mapping);
            textInputLayout.setTag(R.id.display_label, display_label);
            textInputLayout.setTag(R.id.relate, relate);
            textInputLayout.setTag(R.id.relate_module, relater_name);
            textInputLayout.setTag(R.id.table_name, ParentModuleName);
            textInputLayout.setTag(R.id.record_id, record_id);
            textInputLayout.setTag(R.id.view_type, view_type);
            textInputLayout.setTag(R.id.relate, relate);
            textInputLayout.setId(View.generateViewId());

            // The required flag comes from the Module_key + "convert_lead" table. Only "1" adds
            // the asterisk to the hint.
            String is_required = db.getQueryResult(Module_key + "convert_lead", "required", name);

            if (is_required.equals("1")) {
                textInputLayout.setHint(display_label + " *");
            } else {
                textInputLayout.setHint(display_label);
            }
            textInputLayout.setEnabled(eventGet);
            allViews.add(textInputLayout);
            linear_create.addView(textInputLayout, params);
            // The edit field is attached after the layout is added. getEditText() below returns
            // null until this addView has run.
            textInputLayout.addView(autoText);

            if (textInputLayout.getEditText() != null && hars != null && !hars.equals("")) {
                textInputLayout.getEditText().setText(FromHtml.getText(hars));
                textInputLayout.getEditText().setTag(R.id.record_id, record_id);
                textInputLayout.setTag(R.id.record_id, record_id);
            }

            ArrayList<Users> userModels = new ArrayList<>();

            ArrayList<HashMap<String, String>> user_list = new ArrayList<>();

            // Users are cached under "cache_users". The list is only loaded from the database and
            // cached when rows exist, so an empty result is never cached and later calls check the
            // database again after a sync.
            if (Cache.getInstance().getLru().get("cache_users") != null) {
                // The cache entry must hold this exact list type for the cast to work.
                user_list = (ArrayList<HashMap<String, String>>) Cache.getInstance().getLru().get("cache_users");
            } else {
                if (getUserCount > 0) {
                    user_list.addAll(db.getUserList(false));
                    Cache.getInstance().getLru().put("cache_users", user_list);
                }
            }

            for (int i = 0; i < user_list.size(); i++) {
                userModels.add(new Users(user_list.get(i).get("first_name"), user_list.get(i).get("last_name"), user_list.get(i).get("id"), user_list.get(i).get("designation")));
            }

            DynamicUserSelectionAdapter adapter = new DynamicUserSelectionAdapter(getActivity(), userModels);
            autoText.setAdapter(adapter);

            try {
                // This is an effectively final copy for the lambda, because user_list may be
                // reassigned above.
                ArrayList<HashMap<String, String>> finalUserList = user_list;
                autoText.setOnFocusChangeListener((view, hasFocus) -> {
                    if (!hasFocus) {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                    // Focusing the field with no synced users starts a background user sync
                    // instead of offering suggestions.
                    if (finalUserList == null || finalUserList.size() <= 0) {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                        Utils.SyncDataInBackgroundServices(getActivity(), "BACKGROUND_USER_SYNC", "show");
                    }

                });
                autoText.setOnItemClickListener((parent, view, position, id) -> {
                    // The position refers to the adapter's current item list. requireNonNull fails
                    // fast if there is no item at that position.
                    Users autocompleteTitle = adapter.getItem(position);
                    String record_id_user = Objects.requireNonNull(autocompleteTitle).getId();
                    // The chosen user's id replaces record_id on both the field and its layout.
                    // The shown text alone does not identify the user.
                    autoText.setTag(R.id.record_id, record_id_user);
                    textInputLayout.setTag(R.id.record_id, record_id_user);
                });
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                Utils.SyncDataInBackgroundServices(getActivity(), "BACKGROUND_USER_SYNC", "show");
            }

            // With no users, a red warning is added inside the field, and tapping the warning
            // starts the user sync.
            if (userModels.size() <= 0) {
                String warning_value = getActivity().getResources().getString(R.string.user_data_not_sync);
                TextView dropdown = new TextView(getActivity());
                dropdown.setTextColor(Color.RED);
                dropdown.setTextSize(12);
                Drawable drawable = Utils.setDrawableColor(getActivity(),
                        R.drawable.ic_info_outline_black_24dp, Color.RED);
                dropdown.setCompoundDrawables(drawable, null, null, null);
                dropdown.setCompoundDrawablePadding(10);
                dropdown.setOnClickListener(v -> {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                    Utils.SyncDataInBackgroundServices(getActivity(), "BACKGROUND_USER_SYNC", "show");
                });
                dropdown.setText(warning_value);
                textInputLayout.addView(dropdown);

            }
        } else {
            EditText addText = new EditText(getActivity());
            final int tagId = View.generateViewId();
            addText.setId(tagId);
            addText.setTag(R.id.view_type, view_type);
            addText.setTag(R.id.mapping, mapping);
            addText.setTag(R.id.name, name);
            addText.setTag(R.id.fieldAccess, f_access);
            addText.setTag(R.id.table_name, ParentModuleName);
            addText.setTag(R.id.relate, relate);
            addText.setTag(R.id.record_id, record_id);
            addText.setTag(R.id.display_label, display_label);
            addText.setTag(R.id.relate_module, relater_name);
            addText.setTag(R.id.dom_name, dom_name);
            // Not focusable, so a tap triggers the click listener that opens the picker rather
            // than the keyboard.
            addText.setFocusable(false);
            addText.setClickable(true);
            addText.setEnabled(eventGet);
            addText.setTextSize(16);
            addText.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(getActivity())
                            .icon(FontAwesome.Icon.faw_angle_right)
                            .colorRes(R.color.cardview_separator)
                            .sizeDp(10),
                    null);
            addText.setCompoundDrawablePadding(4);

            TextInputLayout textInputLayout = new TextInputLayout(getActivity());
            textInputLayout.setTag(R.id.name, name);
            textInputLayout.setTag(R.id.fieldAccess, f_access);
            textInputLayout.setTag(R.id.view_type, view_type);
            textInputLayout.setTag(R.id.relate, relate);
            textInputLayout.setTag(R.id.mapping, mapping);
            textInputLayout.setTag(R.id.display_label, display_label);
            textInputLayout.setTag(R.id.relate_module, relater_name);
            textInputLayout.setTag(R.id.table_name, ParentModuleName);
            textInputLayout.setTag(R.id.record_id, record_id);
            textInputLayout.setTag(R.id.relate, relate);
            textInputLayout.setTag(R.id.display_label, display_label);

            textInputLayout.setId(View.generateViewId());
            String is_required = db.getQueryResult(Module_key + "convert_lead", "required", name);

            if (is_required.equals("1")) {
                textInputLayout.setHint(display_label + " *");
            } else {
                textInputLayout.setHint(display_label);
            }
            textInputLayout.setEnabled(eventGet);
            allViews.add(textInputLayout);
            linear_create.addView(textInputLayout, params);
            textInputLayout.addView(addText);
            if (textInputLayout.getEditText() != null && hars != null && !hars.equals("")) {
                textInputLayout.getEditText().setText(FromHtml.getText(hars));
                // A prefilled relation disables the whole field, so it cannot be changed.
                textInputLayout.setEnabled(false);
            }
            addText.setOnClickListener(view -> {
                // Tags are read at click time, so any tag updates made after creation are used. A
                // null tag here throws on toString().
                String ClickedViewType = addText.getTag(R.id.view_type).toString();
                String field_name = addText.getTag(R.id.name).toString();
                String FrecordVal = addText.getTag(R.id.record_id).toString();
                String relate_module = addText.getTag(R.id.relate_module).toString();
                String clicked_dom_name = addText.getTag(R.id.dom_name).toString();
                String getTextField = addText.getText().toString();
                // A view_type other than "relate" or "flex-relate" makes the tap do nothing.
                if (ClickedViewType.equals("relate")) {
                    Intent intent = new Intent(getActivity(), RecordsListActivity.class);
                    intent.putExtra("relate_module", relate_module);
                    intent.putExtra("name", field_name);
                    intent.putExtra("field_text", getTextField);
                    intent.putExtra("record_id", FrecordVal);
                    intent.putExtra("LIST_TYPE", "RELATE_LIST");
                    // Both pickers use request code 1, so results cannot be told apart by code,
                    // only by their extras.
                    startActivityForResult(intent, 1);

                } else if (ClickedViewType.equals("flex-relate")) {
                    Intent intent = new Intent(getActivity(), DynamicModuleSelectActivity.class);
                    intent.putExtra("relate_module", relate_module);
                    intent.putExtra("name", field_name);
                    intent.putExtra("record_id", FrecordVal);
                    intent.putExtra("field_text", getTextField);
                    intent.putExtra("LIST_TYPE", "RELATE_LIST");
                    intent.putExtra("dom_name", clicked_dom_name);
                    startActivityForResult(intent, 1);

                }

            });

        }

    }

    /**
     * Adds a titled card with an upload button and an attachment list. lvAttach is overwritten on
     * each call, so it always points to the most recently created list.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void createButtonWithListView(final String flname, final String buttonName, final String view_type, final String is_intent_get, final String f_access) {

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setTag(R.id.name, flname);
        layout.setTag(R.id.fieldAccess, f_access);
        layout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.card_background_square));
        layout.setTag(R.id.view_type, view_type);

        TextView title_tv = new TextView(getActivity());
        title_tv.setText(buttonName);
        title_tv.setTextSize(16);

        int color = myPreference.getDataInt("THEME_COLOR_PRIMARY");

        TextView addBtn = new TextView(getActivity());
        Drawable newdrawable = new IconicsDrawable(getActivity())
                .icon(FontAwesome.Icon.faw_upload)
                .sizeDp(20).colorRes(color);
        addBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, newdrawable, null);
        addBtn.setCompoundDrawablePadding(8);
        addBtn.setPadding(12, 12, 12, 12);
        addBtn.setTag(R.id.view_type, view_type);
        addBtn.setTag(R.id.name, flname);
        addBtn.setTag(R.id.fieldAccess, f_access);
        addBtn.setTextSize(16);

        title_tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        title_tv.setPadding(12, 12, 10, 10);

        LinearLayout.LayoutParams btnlayoutparam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addBtn.setLayoutParams(btnlayoutparam);
        // The params object was already set on the button, so changing its margins here still
        // takes effect.
        btnlayoutparam.setMargins(0, 0, 6, 0);
        addBtn.setPadding(14, 14, 18, 14);

        LinearLayout linearlaout = new LinearLayout(getActivity());
        linearlaout.setOrientation(LinearLayout.HORIZONTAL);
        linearlaout.setGravity(Gravity.CENTER_VERTICAL);
        linearlaout.addView(title_tv);
        linearlaout.addView(addBtn);

        layout.addView(linearlaout);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(5, 10, 5, 10);
        lvAttach = new ListView(getActivity());
        lvAttach.setId(View.generateViewId());
        lvAttach.setDivider(null);
        lvAttach.setDividerHeight(10);
        lvAttach.setPadding(2, 2, 2, 2);
        layout.setLayoutParams(param);
        layout.setPadding(10, 10, 10, 10);

        layout.addView(lvAttach);

        linear_create.addView(layout, param);
        allViews.add(layout);
        addBtn.setOnClickListener(view -> {
            // Only "file" and "custom-file" buttons open the chooser.
            if (addBtn.getTag(R.id.view_type).toString().equals("file") || addBtn.getTag(R.id.view_type).toString().equals("custom-file")) {
                getReadWritePermission();
            }
        });

    }

    /**
     * Opens the file chooser only while the total size of current attachments is below 25000, in
     * the units getSizeAttachedFile returns. Reaching or exceeding it shows the 25 MB limit
     * message. Nothing happens when the fragment is detached.
     */
    public void getReadWritePermission() {

        if (getActivity() != null) {
            // The comparison is strict, so a total exactly at the limit is refused.
            if (Utils.getSizeAttachedFile(ArrayMapNoteAttachment) < 25000.00) {
                storageActions.openIntentChooser(getActivity(), "");

            } else {
                ToastMsgCustom.ShowErrorMsg(getActivity(), getString(R.string.file_size_25mb_limitation_msg));
            }
        }

    }

    // Method to create views on comments
    private void createCommentView(String name, String display_label, String view_type, String is_contextType, String mapping, String f_access) {

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setTag(R.id.name, name);
        layout.setTag(R.id.fieldAccess, f_access);
        layout.setTag(R.id.view_type, view_type);
        layout.setTag(R.id.mapping, mapping);
        layout.setTag(R.id.display_label, display_label);
        layout.setPadding(1, 0, 0, 0);

        EditText comment = new EditText(getActivity());
        comment.setTag(R.id.name, name);
        comment.setTag(R.id.fieldAccess, f_access);
        comment.setTag(R.id.display_label, display_label);
        comment.setTag(R.id.mapping, mapping);
        comment.setTag(R.id.view_type, view_type);
        comment.setTextSize(16);
        TextInputLayout textInputLayout = new TextInputLayout(getActivity());
        textInputLayout.setTag(R.id.name, name);
        textInputLayout.setTag(R.id.fieldAccess, f_access);
        textInputLayout.setTag(R.id.view_type, view_type);
        textInputLayout.setTag(R.id.mapping, mapping);
        textInputLayout.setId(View.generateViewId());
        String is_required = db.getQueryResult(Module_key + "convert_lead", "required", name);

        if (is_required.equals("1")) {
            textInputLayout.setHint(display_label + " *");
        } else {
            textInputLayout.setHint(display_label);
        }
        textInputLayout.addView(comment);
        SetColorOnEdittextPlat(comment);


        TextView commentView = new TextView(getActivity());
        commentView.setTag(R.id.name, name);
        commentView.setTag(R.id.fieldAccess, f_access);
        commentView.setTag(R.id.display_label, display_label);
        commentView.setTag(R.id.mapping, mapping);
        commentView.setTag(R.id.view_type, view_type);
        commentView.setTextColor(Color.BLACK);
        commentView.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_comment_plus_outline)
                        .sizeDp(28)
                        .colorRes(R.color.colorAccent),
                null);
        commentView.setCompoundDrawablePadding(4);

        commentView.setTextSize(16);
        commentView.setBackgroundResource(R.drawable.underline_textview);
        LinearLayout.LayoutParams mParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParams2.setMargins(5, 5, 6, 5);
        commentView.setPadding(2, 2, 0, 5);
        commentView.setLayoutParams(mParams2);

        commentView.setTextSize(16);

        // A newly created comment field is empty, so the editable box is shown and the read-only
        // text view is hidden.
        if (comment.getText().toString().isEmpty()) {
            commentView.setVisibility(View.GONE);
            textInputLayout.setVisibility(View.VISIBLE);
            // setInputType applies the text class with multi-line. setRawInputType then sets the
            // type reported to the keyboard without replacing the key listener.
            comment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            comment.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else {
            commentView.setVisibility(View.VISIBLE);
            textInputLayout.setVisibility(View.GONE);

            comment.setOnClickListener(view -> {
                String comment_text = comment.getText().toString();
                Utils.CommentTypeFieldMethod(getActivity(), display_label, "Create", comment_text, name, "Add " +
                                display_label,
                        new ArrayList<>(), "", "", (value, arg2, arg3, arg4) -> {
                            // The dialog's result is written back into the field and focused.
                            comment.setText(value);
                            comment.setFocusable(true);
                            comment.requestFocus();
                        });
            });
        }

        layout.addView(textInputLayout);
        layout.addView(commentView);
        allViews.add(layout);
        linear_create.addView(layout, params);
    }


}
