package com.valneza.enjaycrm.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;

/**
 * A spinner whose tap opens a dialog with a search box over its items instead of the plain
 * dropdown. Picking a row selects the same item in the spinner, which fires its
 * OnItemSelectedListener as usual. Items are shown and searched by their toString().
 */
public class CustomSearchableSpinner extends AppCompatSpinner {

    private String title;

    public CustomSearchableSpinner(Context context) {
        super(context);
    }

    public CustomSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Title of the search dialog.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return super.performClick();
        }
        final ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(String.valueOf(adapter.getItem(i)));
        }

        Context context = getContext();
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding / 2, padding, 0);

        EditText search = new EditText(context);
        search.setHint("Search");
        search.setSingleLine(true);
        content.addView(search, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // A copy, so filtering the dialog's list leaves the spinner's items alone.
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>(items));
        ListView listView = new ListView(context);
        listView.setAdapter(listAdapter);
        content.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title == null || title.isEmpty() ? "Select Item" : title)
                .setView(content)
                .setNegativeButton(android.R.string.cancel, (d, which) -> d.dismiss())
                .create();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Positions in the filtered list differ from the spinner's, so the item is found by
            // its text; with equal texts the first one wins.
            int index = items.indexOf(listAdapter.getItem(position));
            if (index >= 0) {
                setSelection(index);
            }
            dialog.dismiss();
        });

        dialog.show();
        return true;
    }
}
