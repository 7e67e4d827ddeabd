package com.valneza.enjaycrm.fragment;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.others.ConvertLeadSuggestionShowcase;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.iconics.view.IconicsTextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * This fragment backs lead conversion. It shows related-record suggestions per module and fills
 * relate fields from picker results.
 */
public class ConvertLeadFragment extends Fragment {

    private String Module_key;
    private final List<View> allViews_header;
    MySharedPreference myPreference;
    private HashMap<String, Double> map;
    private LinearLayout.LayoutParams params;
    private String parent_module;
    private List<View> allViews;
    private AccountDataSet account_data_interface;

    /**
     * Looks for the LinearLayout in allViews whose R.id.name tag is module_name + "_suggestions"
     * and adds the title, up to two suggestion cards and a read-more button to it. Every
     * LinearLayout in allViews must carry an R.id.name tag, because it is read with toString().
     */
    private void Generate_Suggestion_View(String title, ArrayList<LinkedHashMap<String, Object>> array_record, String module_name, List<View> allViews) {
        for (View v : allViews) {
            if (Utils.getClassName(v.getClass()).equalsIgnoreCase("LinearLayout")) {
                LinearLayout layout = (LinearLayout) v;
                String layout_tag = layout.getTag(R.id.name).toString();

                if ((module_name + "_suggestions").equals(layout_tag)) {
                    layout.setPadding(10, 10, 10, 10);
                    int array_size = array_record.size();
                    // At most two suggestions are shown inline; the rest are in the dialog
                    if (array_size > 2) {
                        array_size = 2;
                    }
                    TextView txtTitle = new TextView(getActivity());
                    txtTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    txtTitle.setPadding(4, 4, 4, 4);
                    txtTitle.setText(title);
                    txtTitle.setTextColor(getResources().getColor(R.color.Black));
                    layout.addView(txtTitle);

                    ChipGroup chipGroup = new ChipGroup(getActivity());
                    View convert_lead_suggestion_chipgroup = getLayoutInflater().inflate(R.layout.convert_lead_suggestion_chipgroup, null);
                    chipGroup.addView(convert_lead_suggestion_chipgroup);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, 0, 0, 0);
                    layout.addView(chipGroup, lp);

                    CardView suggestion_card_1 = (CardView) convert_lead_suggestion_chipgroup.findViewById(R.id.card_1);
                    CardView suggestion_card_2 = (CardView) convert_lead_suggestion_chipgroup.findViewById(R.id.card_2);

                    TextView txt_suggestion_2 = (TextView) convert_lead_suggestion_chipgroup.findViewById(R.id.txt_suggestion_2);
                    TextView txt_suggestion_1 = (TextView) convert_lead_suggestion_chipgroup.findViewById(R.id.txt_suggestion_1);
                    IconicsTextView link_btn_suggestion_1 = (IconicsTextView) convert_lead_suggestion_chipgroup.findViewById(R.id.link_btn_suggestion_1);
                    IconicsTextView link_btn_suggestion_2 = (IconicsTextView) convert_lead_suggestion_chipgroup.findViewById(R.id.link_btn_suggestion_2);

                    // Both cards start hidden. With one record only card 1 shows, and with no
                    // records neither shows.
                    suggestion_card_1.setVisibility(View.GONE);
                    suggestion_card_2.setVisibility(View.GONE);

                    for (int ii = 0; ii < array_size; ii++) {
                        LinkedHashMap<String, Object> hmap = array_record.get(ii);
                        // String.valueOf turns a missing or null map value into the text "null".
                        // The checks below then map that text to an empty string.
                        String name = String.valueOf(hmap.get("name"));
                        String id = String.valueOf(hmap.get("id"));

                        if (name == null || name.equals("null")) {
                            name = "";
                        }
                        if (id == null || id.equals("null")) {
                            id = "";
                        }
                        if (ii == 0) {
                            suggestion_card_1.setVisibility(View.VISIBLE);
                            txt_suggestion_1.setText(Html.fromHtml("<u>" + name + "</u>"));
                            txt_suggestion_1.setTag(R.id.record_id, id);
                            txt_suggestion_1.setTag(R.id.relate_module, module_name);
                            // The listeners read the module and id from tags at click time. The
                            // text passed as the name is the label shown on the card.
                            txt_suggestion_1.setOnClickListener(v1 -> Action_perform("detail", txt_suggestion_1.getTag(R.id.relate_module).toString(), txt_suggestion_1.getTag(R.id.record_id).toString(), txt_suggestion_1.getText().toString(), allViews));
                            link_btn_suggestion_1.setTag(R.id.record_id, id);
                            link_btn_suggestion_1.setTag(R.id.name, name);
                            link_btn_suggestion_1.setTag(R.id.relate_module, module_name);
                            link_btn_suggestion_1.setOnClickListener(v12 -> Action_perform("link", link_btn_suggestion_1.getTag(R.id.relate_module).toString(), link_btn_suggestion_1.getTag(R.id.record_id).toString(), txt_suggestion_1.getText().toString(), allViews));
                        } else {
                            suggestion_card_2.setVisibility(View.VISIBLE);
                            txt_suggestion_2.setText(Html.fromHtml("<u>" + name + "</u>"));
                            txt_suggestion_2.setTag(R.id.record_id, id);
                            txt_suggestion_2.setTag(R.id.relate_module, module_name);
                            txt_suggestion_2.setOnClickListener(v13 -> Action_perform("detail", txt_suggestion_2.getTag(R.id.relate_module).toString(), txt_suggestion_2.getTag(R.id.record_id).toString(), txt_suggestion_2.getText().toString(), allViews));
                            link_btn_suggestion_2.setTag(R.id.record_id, id);
                            link_btn_suggestion_2.setTag(R.id.name, name);
                            link_btn_suggestion_2.setTag(R.id.relate_module, module_name);
                            link_btn_suggestion_2.setOnClickListener(v14 -> Action_perform("link", link_btn_suggestion_2.getTag(R.id.relate_module).toString(), link_btn_suggestion_2.getTag(R.id.record_id).toString(), txt_suggestion_2.getText().toString(), allViews));
                        }
                    }

                    TextView txt_button = new TextView(getActivity());
                    layout.addView(txt_button);
                    txt_button.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                    txt_button.setTextSize(16);
                    txt_button.setPadding(4, 0, 4, 0);
                    txt_button.setTag(R.id.relate_module, module_name);
                    // The count uses the full list size. For example, 5 records show two cards and
                    // a read-more label for 3 more.
                    if (array_record.size() > 2) {
                        txt_button.setText(FromHtml.getText(getString(R.string.tag_readMore_text, array_record.size() - 2)));
                        txt_button.setVisibility(View.VISIBLE);
                    } else {
                        txt_button.setVisibility(View.GONE);
                    }

                    TextView txt_first_suggestion = txt_suggestion_1;
                    txt_button.setOnClickListener(v15 -> {
                        String module_name1 = txt_button.getTag(R.id.relate_module).toString();
                        // The dialog gets the whole array_record, including the two records
                        // already shown as cards.
                        ShowDialogForSuggestion(title, array_record, module_name1, allViews);
                    });
                    // The suggestion showcase runs only when both showcase flags are false, at
                    // least one card is visible, the app tour is on or restarting, and the tour
                    // was not skipped. The flag is saved before the activity starts, so the
                    // showcase opens once, not once per module.
                    if (!myPreference.getBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE") && !myPreference.getBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE_ISSHOW")) {
                        if (suggestion_card_1.getVisibility() == View.VISIBLE) {
                            if (myPreference.getBooleanData("APP_TOUR_DISPLAY") || myPreference.getBooleanData("APP_TOUR_RESTART")) {
                                if (!myPreference.getBooleanData("APP_TOUR_SKIP")) {
                                    myPreference.saveBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE", true);
                                    Intent intent = new Intent(getActivity(), ConvertLeadSuggestionShowcase.class);
                                    intent.putExtra("record_id", txt_first_suggestion.getTag(R.id.record_id).toString());
                                    intent.putExtra("module_name", txt_first_suggestion.getText().toString());
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A "link" action links the chosen record instead of creating a new one. It fills every relate
     * field with the name and id, then unchecks and hides the module_name + "_create" checkbox and
     * layout. Any other action opens ContactDetailActivity for the record, whatever its module.
     */
    private void Action_perform(String action_type, String module_name, String record_id, String name, List<View> allViews) {
        if (action_type.equals("link")) {
            for (View v : allViews) {
                String str = Utils.getClassName(v.getClass());
                if (str.equalsIgnoreCase("TextInputLayout")) {
                    TextInputLayout t_input_field = (TextInputLayout) v;
                    // Every TextInputLayout in allViews must have an EditText tagged with
                    // R.id.view_type, or toString() fails.
                    String view_type = t_input_field.getEditText().getTag(R.id.view_type).toString();
                    if (view_type.equals("relate")) {
                        t_input_field.setVisibility(View.VISIBLE);
                        t_input_field.getEditText().setText(name);
                        t_input_field.getEditText().setTag(R.id.record_id, record_id);
                    }
                } else if (str.equalsIgnoreCase("CheckBox")) {
                    CheckBox cb = (CheckBox) v;
                    String tag = cb.getTag(R.id.name).toString();
                    // Only the create toggle of the linked module is changed. Create toggles for
                    // other modules stay as they are.
                    if ((module_name + "_create").equals(tag)) {
                        cb.setChecked(false);
                    }
                } else if (str.equalsIgnoreCase("LinearLayout")) {
                    LinearLayout layout = (LinearLayout) v;
                    String tag = layout.getTag(R.id.name).toString();
                    if ((module_name + "_create").equals(tag)) {
                        layout.setVisibility(View.GONE);
                    }
                }
            }

        } else {
            Intent myIntent = new Intent(getActivity(), ContactDetailActivity.class);
            myIntent.putExtra("record_id", record_id);
            myIntent.putExtra("module_name", module_name);
            myIntent.putExtra("record_name", name);
            startActivity(myIntent);
        }
    }

    /**
     * Opens a dialog that lists all suggestions with a search box. The adapter gets the dialog so
     * it can close it after a choice.
     */
    private void ShowDialogForSuggestion(String title, ArrayList<LinkedHashMap<String, Object>> array_record, String module_name, List<View> allViews) {
        AlertDialog.Builder builder;
        final View convert_lead_suggestion = LayoutInflater.from(getActivity()).inflate(R.layout.convert_lead_suggestion, null);

        final EditText inputSearch;
        final TextView txtEmpty;
        final ListView list;
        final Button btnDone, btncancel;

        inputSearch = (EditText) convert_lead_suggestion.findViewById(R.id.inputSearch);
        txtEmpty = (TextView) convert_lead_suggestion.findViewById(R.id.txtEmpty);
        list = (ListView) convert_lead_suggestion.findViewById(R.id.list);
        btnDone = (Button) convert_lead_suggestion.findViewById(R.id.btnDone);
        btncancel = (Button) convert_lead_suggestion.findViewById(R.id.btncancel);

        btnDone.setTextColor(getActivity().getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        btncancel.setTextColor(getActivity().getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));

        builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);
        builder.setView(convert_lead_suggestion);
        AlertDialog alert = builder.create();
        // Touching outside does not close the dialog. Only the cancel button or the adapter can
        // close it.
        alert.setCanceledOnTouchOutside(false);
        if (!alert.isShowing()) {
            alert.show();
        }
        btncancel.setOnClickListener(v -> alert.dismiss());

        inputSearch.setHint(getActivity().getResources().getString(R.string.search));
        ConvertedLeadSuggestionsAdapter adapter = new ConvertedLeadSuggestionsAdapter(getActivity(), array_record, module_name, allViews, alert);
        list.setAdapter(adapter);
        // The empty text is attached only when the list starts empty. A search that filters out
        // every row does not show it.
        if (array_record.size() == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
            txtEmpty.setText("No record found");
            list.setEmptyView(txtEmpty);
        } else {
            txtEmpty.setVisibility(View.GONE);
        }

        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // The adapter is filtered again with the full current search text on every change.
                adapter.getFilter().filter(inputSearch.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    /**
     * Every result for codes 123, 1 and 222 carries name, record_id, field_text and module_name
     * extras. Each code writes field_text, record_id and module_name into the field whose
     * R.id.name tag equals the name extra. A null data intent is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 123) {
            if (data != null) {
                String fieldname, field_id, field_text, field_module;
                fieldname = data.getStringExtra("name");
                field_id = data.getStringExtra("record_id");
                field_text = data.getStringExtra("field_text");
                field_module = data.getStringExtra("module_name");
                // A missing name extra becomes empty so the comparisons below cannot fail on null.
                // It then matches only fields whose name tag is empty.
                if (fieldname == null) {
                    fieldname = "";
                }

                for (View v : allViews) {
                    String str = Utils.getClassName(v.getClass());
                    if (str.equalsIgnoreCase("LinearLayout")) {
                        LinearLayout layout = (LinearLayout) v;
                        String Type = layout.getTag(R.id.view_type).toString();
                        if (Type.equals("text-relationship")) {
                            // A text-relationship layout must hold its TextInputLayout as the
                            // third child, at index 2.
                            TextInputLayout textlayout_child = (TextInputLayout) layout.getChildAt(2);
                            if (textlayout_child.getEditText().getTag(R.id.name).toString().equals(fieldname)) {
                                textlayout_child.getEditText().setText(FromHtml.getText(field_text));
                                textlayout_child.getEditText().setTag(R.id.record_id, field_id);
                                textlayout_child.getEditText().setTag(R.id.relate_module, field_module);
                                parent_module = field_module;
                                // Only the first matching text-relationship field is updated.
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (requestCode == 1) {
            if (data != null) {
                String fieldname, field_id, field_text, field_module;
                fieldname = data.getStringExtra("name");
                field_id = data.getStringExtra("record_id");
                field_text = data.getStringExtra("field_text");
                field_module = data.getStringExtra("module_name");
                if (fieldname == null) {
                    fieldname = "";
                }
                for (View v : allViews) {
                    String str = Utils.getClassName(v.getClass());
                    if (str.equalsIgnoreCase("TextInputLayout")) {
                        TextInputLayout textlayout = (TextInputLayout) v;
                        String tag_name = textlayout.getEditText().getTag(R.id.name).toString();
                        // Unlike the branch above, every TextInputLayout with this name is
                        // updated. parent_module keeps the module of the last match.
                        if (fieldname.equals(tag_name)) {
                            textlayout.getEditText().setText(FromHtml.getText(field_text));
                            textlayout.getEditText().setTag(R.id.record_id, field_id);
                            textlayout.getEditText().setTag(R.id.relate_module, field_module);
                            parent_module = field_module;
                        }
                    }
                }
            }
        }

        if (requestCode == 222) {
            if (data != null) {
                String fieldname, field_id, field_text, field_module;
                fieldname = data.getStringExtra("name");
                field_id = data.getStringExtra("record_id");
                field_text = data.getStringExtra("field_text");
                field_module = data.getStringExtra("module_name");
                if (fieldname == null) {
                    fieldname = "";
                }
                // This branch searches only the header views, not allViews.
                for (View v : allViews_header) {
                    String str = Utils.getClassName(v.getClass());
                    if (str.equalsIgnoreCase("TextInputLayout")) {
                        TextInputLayout txt_layout = (TextInputLayout) v;
                        String name = txt_layout.getEditText().getTag(R.id.name).toString();
                        if (fieldname.equals(name)) {
                            txt_layout.getEditText().setText(FromHtml.getText(field_text));
                            txt_layout.getEditText().setTag(R.id.record_id, field_id);
                            txt_layout.getEditText().setTag(R.id.relate_module, field_module);

                            // Only the header account_id field, and only when Module_key is
                            // "Account", passes the picked account to account_data_interface. It
                            // passes the raw field_text, not the HTML-converted text.
                            if (fieldname.equals("account_id")) {
                                if (Module_key.equals("Account")) {
                                    account_data_interface.Account_Data(field_text, field_id);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


}
