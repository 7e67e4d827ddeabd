/*
 * Displays the text of an incoming search request on a themed screen. It takes the query from the
 * launching intent's SearchManager.QUERY extra and blocks screenshots when the stored flag is set.
 */
package com.valneza.enjaycrm.activity.others;

import android.app.SearchManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;

public class SearchActionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MySharedPreference myPreference = MySharedPreference.getInstance(SearchActionActivity.this);

        int theme = myPreference.getDataInt("Theme");
        // The stored theme is applied before setContentView so that the inflated views use it.
        setTheme(theme);
        setContentView(R.layout.activity_search_action);

        if (myPreference.getBooleanData("APP_SCREEN_SECURED")){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // get the search query ...
        String query = getIntent().getStringExtra(SearchManager.QUERY);

        // show the query
        TextView query_text = findViewById(R.id.query_text);
        // If the activity was started without the query extra, query is null, and TextView shows
        // empty text for a null value.
        query_text.setText(query);

    }
}
