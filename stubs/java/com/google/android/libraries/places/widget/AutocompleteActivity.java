// Stand-in for the Google Places SDK's place picker (not in places 6.0.2), written from the app's
// calls. A plain screen with a text box, filled with the initial query: "Use this place" hands
// the typed place back as RESULT_OK, with the typed text under the name of each text field asked
// for (NAME, ADDRESS); Back cancels. There is no place search behind it.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;

public class AutocompleteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText place = new EditText(this);
        place.setSingleLine(true);
        place.setHint("Search a place");
        place.setText(getIntent().getStringExtra(Autocomplete.EXTRA_INITIAL_QUERY));
        Button use = new Button(this);
        use.setText("Use this place");
        use.setOnClickListener(v -> {
            String typed = place.getText().toString().trim();
            if (typed.isEmpty()) {
                place.setError("Type a place");
                return;
            }
            Intent result = new Intent();
            ArrayList<String> fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
            for (String field : fields) {
                if (field.equals(Place.Field.NAME.name()) || field.equals(Place.Field.ADDRESS.name())) {
                    result.putExtra(field, typed);
                }
            }
            setResult(RESULT_OK, result);
            finish();
        });
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(place);
        content.addView(use);
        setContentView(content);
    }
}
