// Stand-in for com.toptoche.searchablespinner:searchablespinnerlibrary (not served here), written
// from the app's calls. A spinner that, when tapped, opens a dialog with a search box over its
// items: typing keeps the items whose text contains what was typed (any case), and tapping one
// selects it in the spinner.
package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchableSpinner extends Spinner {
    private String title;

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The title of the search dialog. */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Opens the search dialog from a click, unlike the library, which opens its dialog from
     * onTouchEvent when the finger lifts.
     */
    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        if (adapter == null) {
            return false;
        }
        Context context = getContext();
        final List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(String.valueOf(adapter.getItem(i)));
        }
        // Spinner positions of the items the list shows now.
        final List<Integer> shown = new ArrayList<>();
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());

        EditText search = new EditText(context);
        search.setSingleLine(true);
        search.setHint("Search");
        ListView list = new ListView(context);
        list.setAdapter(listAdapter);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(search);
        content.addView(list);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setNegativeButton("Close", null)
                .create();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(labels, s.toString(), shown, listAdapter);
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            setSelection(shown.get(position));
            dialog.dismiss();
        });
        filter(labels, "", shown, listAdapter);
        dialog.show();
        return true;
    }

    private static void filter(List<String> labels, String typed, List<Integer> shown, ArrayAdapter<String> listAdapter) {
        String needle = typed.toLowerCase(Locale.ROOT);
        shown.clear();
        listAdapter.clear();
        for (int i = 0; i < labels.size(); i++) {
            // Keeps a label that holds the typed text anywhere, unlike the library, whose
            // ArrayAdapter filter keeps a label only where the text starts it or starts one of its
            // space-separated words.
            if (labels.get(i).toLowerCase(Locale.ROOT).contains(needle)) {
                shown.add(i);
                listAdapter.add(labels.get(i));
            }
        }
    }
}
