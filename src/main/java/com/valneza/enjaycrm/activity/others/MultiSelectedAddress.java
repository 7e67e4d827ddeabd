/*
 * Builds a form of text inputs at runtime from the field descriptions passed in, prefilled from
 * the current address values, and returns the edited values to the caller. Each input is stored by
 * part name in fieldViews, which is the one link between building the form, filling it from the
 * nearby-place picker and collecting the result. A pick goes out through startActivityForResult,
 * and its answer is split into parts by partFor and written by setPart. Saving reads every stored
 * input back, so only the parts built in onCreate are ever returned.
 */
package com.valneza.enjaycrm.activity.others;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.valneza.enjaycrm.customMap.NearByLocationList;
import com.valneza.enjaycrm.model.CustomizedPlaceDetails;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.libraries.places.api.model.Place;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Edits the parts of one address of a multi-address field (street, area, city, state, country,
 * postal code, type). Extras: "FieldArray", the parts to show (maps with name, label_value, enable
 * and type: text, textarea or number); "addressOfmap", the current value of each part by name;
 * "viewID", the id of the address row being edited; "Type", the form's mode.
 * <p>
 * Save returns RESULT_OK with "viewID" unchanged and "addressOfmap" holding every shown part by
 * name (trimmed, "" when empty). Back returns nothing.
 */
public class MultiSelectedAddress extends AppCompatActivity {

    /**
     * Request code for the nearby-place picker; onActivityResult ignores results with any other
     * code.
     */
    private static final int NEARBY_PLACE = 787;

    /**
     * Keyed by part name; if two fields share a name, the later input replaces the earlier one
     * here, so only it is filled by picks and saved.
     */
    private final HashMap<String, TextInputEditText> fieldViews = new HashMap<>();
    private int viewID;
    /**
     * True once a pick has written a street part; setPart keeps the existing street text only
     * while this is set, so the first street part of each pick replaces the old text.
     */
    private boolean streetStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MySharedPreference myPreference = MySharedPreference.getInstance(this);
        // Applied before the views are built so the stored theme reaches them.
        setTheme(myPreference.getDataInt("Theme"));
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, and is returned unchanged on save.
        viewID = intent.getIntExtra("viewID", 0);
        // A missing or non-list extra gives an empty list, so the form has no inputs and save
        // returns an empty map.
        ArrayList<HashMap<String, Object>> fieldArray = toFieldArray(intent.getSerializableExtra("FieldArray"));
        HashMap<String, String> addressOfmap = toAddressMap(intent.getSerializableExtra("addressOfmap"));

        int padding = dp(16);
        LinearLayout root = Utils.rootWithToolbar(this, "Address");

        ScrollView scrollView = new ScrollView(this);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);
        scrollView.addView(form);
        // Zero height with weight 1 lets the scroll view take the space left over, keeping both
        // buttons below it on screen.
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        for (HashMap<String, Object> field : fieldArray) {
            // A missing name becomes the key "null", since String.valueOf turns null into that
            // text.
            String name = String.valueOf(field.get("name"));
            TextInputLayout inputLayout = new TextInputLayout(this);
            inputLayout.setHint(String.valueOf(field.get("label_value")));
            TextInputEditText editText = new TextInputEditText(inputLayout.getContext());
            editText.setInputType(inputTypeFor(String.valueOf(field.get("type"))));
            String value = addressOfmap.get(name);
            // Both a missing value and the literal text "null" show as an empty input.
            editText.setText(value == null || value.equals("null") ? "" : value);
            // Only a Boolean false disables the input; a missing flag or the string "false" leaves
            // it editable.
            editText.setEnabled(!Boolean.FALSE.equals(field.get("enable")));
            inputLayout.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            form.addView(inputLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            fieldViews.put(name, editText);
        }

        // The nearby-place picker fills the parts from a place near the device, the device's own
        // position or a searched place.
        Button nearby = new Button(this);
        nearby.setText("Pick a nearby place");
        nearby.setOnClickListener(v -> startActivityForResult(new Intent(this, NearByLocationList.class), NEARBY_PLACE));
        root.addView(nearby, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(v -> saveAddress());
        LinearLayout.LayoutParams saveParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        saveParams.setMargins(padding, 0, padding, padding);
        root.addView(save, saveParams);

        setContentView(root);
    }

    private void saveAddress() {
        HashMap<String, String> address = new HashMap<>();
        for (String name : fieldViews.keySet()) {
            TextInputEditText editText = fieldViews.get(name);
            // Each input is read back, including disabled ones, which keep their prefilled value.
            address.put(name, editText.getText() == null ? "" : editText.getText().toString().trim());
        }
        Intent result = new Intent();
        result.putExtra("viewID", viewID);
        result.putExtra("addressOfmap", address);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The picker answers with the place's address components (by type), with the device's
     * address ("locationAddress") or with a searched place's address.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves the form untouched.
        if (requestCode != NEARBY_PLACE || resultCode != RESULT_OK || data == null)
            return;
        // Reset for each pick so a new pick starts the street over rather than appending to the
        // last one.
        streetStarted = false;
        if (data.hasExtra("addressDetails")) {
            // Components whose types match no part map to "", and setPart drops them unless an
            // input has that name.
            for (Object item : (ArrayList<?>) data.getSerializableExtra("addressDetails")) {
                CustomizedPlaceDetails.AddressComponentsItem part = (CustomizedPlaceDetails.AddressComponentsItem) item;
                setPart(partFor(part.getTypes()), part.getLongName());
            }
        } else if (data.hasExtra("locationAddress")) {
            setPart("street", data.getStringExtra("locationAddress"));
        } else {
            setPart("street", data.getStringExtra(Place.Field.ADDRESS.name()));
        }
    }

    private static String partFor(List<String> types) {
        if (types == null)
            return "";
        // The checks run in this order and the first match wins, so street types take precedence;
        // for example, types sublocality and political give "area".
        if (types.contains("route") || types.contains("street_number") || types.contains("premise"))
            return "street";
        if (types.contains("sublocality") || types.contains("sublocality_level_1") || types.contains("neighborhood"))
            return "area";
        if (types.contains("locality"))
            return "city";
        if (types.contains("administrative_area_level_1"))
            return "state";
        if (types.contains("country"))
            return "country";
        if (types.contains("postal_code"))
            return "postal_code";
        return "";
    }

    /** Street parts of one pick add up ("12" then "MG Road"); the other parts take the value. */
    private void setPart(String name, String value) {
        TextInputEditText editText = fieldViews.get(name);
        // Empty values and disabled inputs are skipped, so a pick never clears a part or
        // overwrites one the field array locked.
        if (editText == null || value == null || value.isEmpty() || !editText.isEnabled())
            return;
        String old = !streetStarted || editText.getText() == null ? "" : editText.getText().toString().trim();
        if (name.equals("street"))
            streetStarted = true;
        // Example: with street empty, "12" is set, then "MG Road" makes "12 MG Road". If the old
        // text already contains the value, the input is set to the value alone; parts other than
        // street always take the value.
        editText.setText(name.equals("street") && !old.isEmpty() && !old.contains(value) ? old + " " + value : value);
    }

    private static int inputTypeFor(String type) {
        // type comes from String.valueOf, so it is never null and the switch cannot throw; a
        // missing type arrives as "null" and gets the default.
        switch (type) {
            case "number":
                return InputType.TYPE_CLASS_NUMBER;
            case "textarea":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            default:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        }
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<HashMap<String, Object>> toFieldArray(Serializable extra) {
        // Only the outer type is checked here; the element types are taken on trust by the cast.
        return extra instanceof ArrayList ? (ArrayList<HashMap<String, Object>>) extra : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, String> toAddressMap(Serializable extra) {
        return extra instanceof HashMap ? (HashMap<String, String>) extra : new HashMap<>();
    }

    private int dp(int value) {
        // Converts density-independent pixels to pixels, for example 16 at density 2.75 gives 44.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as the system back, so no result is set.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
