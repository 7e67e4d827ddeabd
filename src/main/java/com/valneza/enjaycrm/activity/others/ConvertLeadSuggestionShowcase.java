/*
 * Runs a two-step guided tour over one suggestion row and then closes the screen. onCreate
 * inflates the row into the chip group and underlines the name passed in. It marks the tour as
 * seen in shared preferences and starts the first showcase step. The second step starts from the
 * first step's callback, and the last callback finishes the activity. onResume closes the screen
 * at once when the app tour has been skipped.
 */
package com.valneza.enjaycrm.activity.others;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.singleton.PresentShowCaseView;
import com.google.android.material.chip.ChipGroup;
import com.mikepenz.iconics.view.IconicsTextView;

public class ConvertLeadSuggestionShowcase extends AppCompatActivity {

    private MySharedPreference myPreference = null;
    private static final String SHOWCASE_ID = "suggesation_text";
    private static final String SHOWCASE_ID1 = "suggesation_link";
    private PresentShowCaseView presentShowCaseView;
    ChipGroup chip_group_suggestion_showcase;
    String record_id, record_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        setContentView(R.layout.activity_convert_lead_suggestion_showcase2);

        chip_group_suggestion_showcase = (ChipGroup) findViewById(R.id.chip_group_suggestion_showcase);
        // The row is inflated with a null parent and added by hand, so the chip group holds
        // exactly one row.
        View inflate = getLayoutInflater().inflate(R.layout.convert_lead_suggestion_chipgroup, null);
        chip_group_suggestion_showcase.addView(inflate);

        TextView txt_suggestion_1 = (TextView) inflate.findViewById(R.id.txt_suggestion_1);
        IconicsTextView link_btn_suggestion_1 = (IconicsTextView) inflate.findViewById(R.id.link_btn_suggestion_1);

        Intent intent = getIntent();
        record_id = intent.getStringExtra("record_id");
        // The text shown under the row comes from the "module_name" extra, not from a name extra.
        record_name = intent.getStringExtra("module_name");

        // The name is wrapped in <u> tags so that Html.fromHtml renders it underlined; a missing
        // extra concatenates to the text "null".
        txt_suggestion_1.setText(Html.fromHtml("<u>" + record_name + "</u>"));

        presentShowCaseView = PresentShowCaseView.getInstance(ConvertLeadSuggestionShowcase.this);

        // The flag is saved before the tour starts, so leaving part way through still counts the
        // tour as seen.
        myPreference.saveBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE", true);

        // The second showcase is passed as the first one's callback, so the link button is only
        // highlighted after the text step ends; the two SHOWCASE_ID values keep the two steps
        // apart.
        presentShowCaseView.showcase(ConvertLeadSuggestionShowcase.this, txt_suggestion_1, getResources().getString(R.string.txt_suggestion_1_Title)
                , getResources().getString(R.string.txt_suggestion_1_Message), SHOWCASE_ID,
                () -> presentShowCaseView.showcase(ConvertLeadSuggestionShowcase.this, link_btn_suggestion_1, getResources().getString(R.string.link_btn_suggestion_1_Title)
                        , getResources().getString(R.string.link_btn_suggestion_1_Message), SHOWCASE_ID1, () -> {
                    myPreference.saveBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE", true);
                    finish();
                }));

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so with the skip flag already set the screen
        // closes even though the tour has just been queued.
        if (myPreference.getBooleanData("APP_TOUR_SKIP")) {
            finish();
        }
    }
}
