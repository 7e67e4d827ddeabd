package com.valneza.enjaycrm.activity.others;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.CustomSearchableSpinner;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.singleton.TagModuleConcept;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckOutActivity extends AppCompatActivity {

    private MySharedPreference myPreference;
    private DBDynamicForm db;
    private String Module_name;
    private String parent_id;
    private final List<View> allViews = new ArrayList<>();
    private ArrayList<HashMap<String, String>> multiTag;
    private AwesomeValidation formValidation;
    private LinearLayout linearTeamLayout;
    private HashMap<String, Double> map;

    /**
     * Fills duration_hours and duration_minutes in asMap from two times in the TIME_FORMAT
     * preference. For 09:00 to 10:30 the difference is 5,400,000 ms, which gives 5400 s, then 90,
     * so hours is "1" and minutes is "30".
     */
    private void getHoursMinutes(String checkIn_time, String checkOut_Time, Map<String, Object> asMap) {

        final SimpleDateFormat sdf = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"));

        final Date dateObj1;
        final Date dateObj2;
        try {
            dateObj1 = sdf.parse(checkIn_time);
            dateObj2 = sdf.parse(checkOut_Time);

            // A time that parses to null counts as 0 ms here rather than failing.
            final long diff = (dateObj2 != null ? dateObj2.getTime() : 0) - (dateObj1 != null ? dateObj1.getTime() : 0);
            long diffSeconds = diff / 1000;
            // A checkout at or before check-in, or less than a second after it, records a zero
            // duration.
            if (diffSeconds <= 0) {
                asMap.put("duration_hours", "0");
                asMap.put("duration_minutes", "0");
                return;
            }
            // Despite its name, this holds whole minutes (seconds / 60). Leftover seconds are
            // dropped.
            final long milliseconds = diffSeconds / 60;
            final int minutes = (int) (milliseconds % 60);
            final int hours = (int) (milliseconds / 60);

            asMap.put("duration_hours", String.valueOf(hours));
            asMap.put("duration_minutes", String.valueOf(minutes));

        } catch (final ParseException e) {
            // unparsable times leave the duration unset
        }
    }

    /**
     * Returns true only when the field is required for checkin_checkout, is visible, and has no
     * value. Hidden or optional fields always pass.
     */
    private boolean addFormValidationView(View view, String fieldname, String value, String field_type) {
        boolean isEmpty = false;
        if (db.getQueryResult(Module_name + "checkin_checkout", "required", fieldname).equals("1")) {
            if (view.getVisibility() == View.VISIBLE || view.isShown()) {
                // Focus moves to every required visible field checked, not only to empty ones.
                view.requestFocus();
                // Comment fields are judged by their EditText text and ignore the value argument.
                // Other types are judged by value alone.
                if (field_type.equals("comment")) {
                    EditText comment = (EditText) view;
                    if (comment.getText().toString().isEmpty()) {
                        isEmpty = true;
                        comment.setError(getString(R.string.err_required));
                        comment.requestFocus();
                    } else {
                        comment.setError(null);
                    }
                } else {
                    if (value == null || value.isEmpty()) {
                        isEmpty = true;
                    }
                }
            }
        }
        return isEmpty;
    }

    /**
     * Clearing first leaves this spinner's rule as the only registered validation. Any rule added
     * before this call is dropped.
     */
    private void addFormValidation1(CustomSearchableSpinner spinner, String fieldname, String value) {
        formValidation.clear();
        if (db.getQueryResult(Module_name + "checkin_checkout", "required", fieldname).equals("1")) {
            final CustomSearchableSpinner mSpinner = spinner;

            //create custom rule
            formValidation.addValidation(this, mSpinner.getId(), holder -> {
                if (holder.getView() != null) {
                    String value1 = ((Spinner) holder.getView()).getSelectedItem() != null ? ((Spinner) holder.getView()).getSelectedItem().toString() : "";
                    // Fails if the spinner has no selection or if value, captured when the rule
                    // was added, is null or empty.
                    if (value1.equals("") || value == null || value.equals("")) {
                        final TextView errorText = (TextView) ((Spinner) holder.getView()).getSelectedView();
                        if (errorText != null) {
                            errorText.setError(holder.getErrMsg());
                            errorText.setTextColor(Color.RED);//just to highlight that this is an error
                        }
                        return false;
                    } else {
                        return true;
                    }
                }
                return true;
            }, holder -> {
                final TextView errorText = (TextView) ((Spinner) holder.getView()).getSelectedView();
                if (errorText != null) {
                    errorText.setError(holder.getErrMsg());
                    errorText.setTextColor(Color.RED);//just to highlight that this is an error
                }
            }, holder -> {
                final TextView errorText = (TextView) ((Spinner) holder.getView()).getSelectedView();
                if (errorText != null) {
                    errorText.setError(null);
                    errorText.setTextColor(Color.BLACK);
                }
            }, R.string.err_required);
        }
    }

    /**
     * Appends exactly one flag per call, so Flags stays parallel to the calls made. Only failing
     * required fields add their display label to msg.
     */
    private void CheckFieldIsRequiredOrNot(String key, String value, ArrayList<Boolean> Flags, View view, ArrayList<String> msg) {
        if (db.getQueryResult(Module_name + "checkin_checkout", "required", key).equals("1")) {
            String field_type = Utils.GetModuleNameBasedOnField(CheckOutActivity.this, Module_name, key, "name", "type");
            String display_label = Utils.GetModuleNameBasedOnField(CheckOutActivity.this, Module_name, key, "name", "display_label");
            if (value == null || value.isEmpty()) {
                Flags.add(false);
                msg.add(display_label);
                view.requestFocus();
            } else if (field_type.equals("checkbox") && value.equals("0")) {
                Flags.add(false);
                msg.add(display_label);
                view.requestFocus();
            } else {
                Flags.add(true);
            }
        } else {
            Flags.add(true);
        }
    }

    public void FieldsAccessibility(String calref) {

        // Views are matched by exact simple class name. A subclass with a different name is
        // skipped, and so is any view without a fieldAccess tag.
        for (final View v : allViews) {
            String className = Utils.getClassName(v.getClass());

            if (className.equalsIgnoreCase("EditText")) {
                final EditText mView = (EditText) v;
                if (mView.getTag(R.id.fieldAccess) != null) {
                    if (mView.getTag(R.id.fieldAccess) != null)
                        RestrictFieldsAccess(mView, calref, mView.getTag(R.id.fieldAccess).toString());
                }
            } else if (className.equalsIgnoreCase("TextView")) {
                final TextView mView = (TextView) v;
                if (mView.getTag(R.id.fieldAccess) != null) {
                    if (mView.getTag(R.id.fieldAccess) != null)
                        RestrictFieldsAccess(mView, calref, mView.getTag(R.id.fieldAccess).toString());
                }
            } else if (className.equalsIgnoreCase("CustomSearchableSpinner")) {
                final CustomSearchableSpinner mView = (CustomSearchableSpinner) v;
                if (mView.getTag(R.id.fieldAccess) != null) {
                    if (mView.getTag(R.id.fieldAccess) != null)
                        RestrictFieldsAccess(mView, calref, mView.getTag(R.id.fieldAccess).toString());
                }
            } else if (className.equalsIgnoreCase("CheckBox")) {
                final CheckBox mView = (CheckBox) v;
                if (mView.getTag(R.id.fieldAccess) != null) {
                    if (mView.getTag(R.id.fieldAccess) != null)
                        RestrictFieldsAccess(mView, calref, mView.getTag(R.id.fieldAccess).toString());
                }
            } else if (className.equalsIgnoreCase("TextInputLayout")) {
                final TextInputLayout mView = (TextInputLayout) v;
                if (mView.getTag(R.id.fieldAccess) != null) {
                    if (mView.getTag(R.id.fieldAccess) != null)
                        RestrictFieldsAccess(mView, calref, mView.getTag(R.id.fieldAccess).toString());
                }
            } else if (className.equalsIgnoreCase("LinearLayout")) {
                final LinearLayout mView = (LinearLayout) v;
                if (mView.getTag(R.id.fieldAccess) != null) {
                    if (mView.getTag(R.id.fieldAccess) != null)
                        RestrictFieldsAccess(mView, calref, mView.getTag(R.id.fieldAccess).toString());
                }
            }
        }
    }

    /**
     * Returns the value from the first map that contains key. Returns "" when no map has it.
     */
    private String GetMapRecords(ArrayList<HashMap<String, String>> multiTag, String key) {
        String value = "";
        if (multiTag.size() > 0) {
            for (int i = 0; i < multiTag.size(); i++) {
                HashMap<String, String> data = multiTag.get(i);

                if (data.containsKey(key)) {
                    value = data.get(key);
                    break;
                }
            }
        }

        return value;
    }

    /**
     * Removes every child except the first and the last. With 5 children, indices 3, 2 and 1 are
     * removed. Going downward keeps the remaining indices valid.
     */
    private void ClearPreviousSetTeam() {
        if (linearTeamLayout != null) {
            for (int i = (linearTeamLayout.getChildCount() - 2); i > 0; i--) {
                // Each removed child must be a LinearLayout. Its own children are removed before
                // it is detached.
                for (int j = ((LinearLayout) linearTeamLayout.getChildAt(i)).getChildCount() - 1; j >= 0; j--) {
                    ((LinearLayout) linearTeamLayout.getChildAt(i)).removeViewAt(j);
                }
                linearTeamLayout.removeViewAt(i);
            }
        }
    }

    /**
     * Returns true when the field may be edited. It returns false only when the layout metadata
     * marks readonly as "1". A field with no metadata counts as editable.
     */
    private boolean GetFieldIsReadonlyOrNot(String key) {
        //Start To Get Read Only Values
        HashMap<String, Object> objectmap = db.getLayoutFieldType(Module_name, key, "name");
        if (objectmap.size() > 0) {
            String strreadonly = (objectmap.containsKey("readonly")) ? objectmap.get("readonly").toString() : "";
            if (!strreadonly.isEmpty() && strreadonly.equals("1")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds a new ChipGroup to linearLayout: the tag chips, then an add chip, then a read-more or
     * read-less chip. Collapsed, at most two tags show. With 5 tags, 2 chips are shown and the
     * read-more text reports 3.
     */
    private void DisplayTag(LinearLayout linearLayout, String key, ArrayList<HashMap<String, String>> multiTag, boolean isReadMoreClicked) {
        int i;
        int size = multiTag.size();
        final ChipGroup cp = new ChipGroup(this);
        cp.setClipToOutline(true);

        int LengthOfChips = !isReadMoreClicked && size > 2 ? 2 : size;
        for (i = 0; i < LengthOfChips; i++) {
            final HashMap<String, String> m = multiTag.get(i);
            final String tag_name = m.get("name");
            final String tag_id = m.get("id");
            Chip chip = new Chip(this);

            int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    getResources().getDisplayMetrics());
            chip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
            chip.setText(FromHtml.getText(tag_name));
            chip.setCloseIconResource(R.drawable.ic_close);
            chip.setChipStartPadding(2);
            chip.setChipEndPadding(20);
            chip.setCloseIconEndPadding(2);
            chip.setCloseIconVisible(true);
            chip.setTextSize(14);
            chip.setCloseIconTint(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
            chip.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
            chip.setChipStrokeWidth(2);
            chip.setChipBackgroundColorResource(android.R.color.transparent);
            // Removes the tag by name from the shared list, then rebuilds with the same expanded
            // state.
            chip.setOnCloseIconClickListener(v -> {
                multiTag.remove(TagModuleConcept.indexForTagName(tag_name, multiTag));
                cp.removeAllViews();
                DisplayTag(linearLayout, key, multiTag, isReadMoreClicked);
            });
            cp.addView(chip);
        }
        Chip add_chip = new Chip(this);
        int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        add_chip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
        add_chip.setText(FromHtml.getText(getString(R.string.add_tag, key)));
        add_chip.setTextSize(14);
        add_chip.setTextColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        add_chip.setCloseIconTint(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        add_chip.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        add_chip.setChipStrokeWidth(2);
        add_chip.setChipBackgroundColorResource(android.R.color.transparent);
        cp.addView(add_chip);
        add_chip.setOnClickListener(v -> {
            linearLayout.requestFocus();
            linearLayout.setFocusable(true);
            // An empty selection leaves the current tags unchanged. Otherwise the list is refilled
            // in place, so callers holding the same list see the new tags.
            TagModuleConcept.TagSelectedListPOP(this, "multi-choice", key, Module_name, parent_id, multiTag, multiTags -> {
                int size1 = multiTags.size();
                if (size1 > 0) {
                    cp.removeAllViews();
                    multiTag.clear();
                    for (int k = 0; k < size1; k++) {
                        multiTag.add(k, multiTags.get(k));
                    }
                    linearLayout.requestFocus();
                    DisplayTag(linearLayout, key, multiTag, isReadMoreClicked);
                }
            }, true, false, false);
        });

        Chip readmore_chip = new Chip(this);
        // The toggle chip is hidden whenever there are two or fewer tags, in both states.
        if (!isReadMoreClicked) {
            if (size > 2) {
                readmore_chip.setText(FromHtml.getText(getString(R.string.tag_readMore_text, size - 2)));
                readmore_chip.setVisibility(View.VISIBLE);
            } else {
                readmore_chip.setVisibility(View.GONE);
            }
        } else {
            if (size > 2) {
                readmore_chip.setVisibility(View.VISIBLE);
                readmore_chip.setText(R.string.read_less);
            } else {
                readmore_chip.setVisibility(View.GONE);
            }
        }

        readmore_chip.setTextColor(ContextCompat.getColor(this, myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        readmore_chip.setChipStartPadding(2);
        readmore_chip.setTextSize(14);
        readmore_chip.setChipBackgroundColorResource(android.R.color.transparent);
        cp.addView(readmore_chip);
        readmore_chip.setOnClickListener(v -> {
            final String getReadMoreText = readmore_chip.getText().toString();
            cp.removeAllViews();
            // The next state comes from the chip's own text. Text ending in the read-more string
            // expands, and any other text collapses.
            final boolean readMoreClicked = getReadMoreText.endsWith(getString(R.string.readMore));
            DisplayTag(linearLayout, key, multiTag, readMoreClicked);
        });
        // Keeps the field pointing at the list that was last displayed.
        this.multiTag = multiTag;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        linearLayout.addView(cp, layoutParams);
    }
}
