// Stand-in for the Google Places SDK's Autocomplete (not in places 6.0.2), written from the app's
// calls: builds the intent that opens the place picker (AutocompleteActivity) with the fields asked
// for and the text to start from.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {
    static final String EXTRA_FIELDS = "places_fields";
    static final String EXTRA_INITIAL_QUERY = "places_initial_query";

    private Autocomplete() {
    }

    public static class IntentBuilder {
        private final List<Place.Field> fields;
        private String initialQuery = "";

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.fields = fields;
        }

        public IntentBuilder setInitialQuery(String initialQuery) {
            this.initialQuery = initialQuery;
            return this;
        }

        public Intent build(Context context) {
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field field : fields) {
                names.add(field.name());
            }
            return new Intent(context, AutocompleteActivity.class)
                    .putStringArrayListExtra(EXTRA_FIELDS, names)
                    .putExtra(EXTRA_INITIAL_QUERY, initialQuery);
        }
    }
}
