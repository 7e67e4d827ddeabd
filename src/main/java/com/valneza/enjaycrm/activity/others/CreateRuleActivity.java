/*
 * Screen for creating, editing and deleting a message-matching rule, which holds a
 * received-message pattern, a reply text, a match type picked from a row of cards, and optional
 * tags shown as chips. onCreate wires the cards, the reply suggestions and the help dialog, and in
 * edit mode fills the form from the local rule store through SetRecordDetails. The save button
 * runs checkPermission, then validateFilter, then one of four save methods that each build an
 * AutoResponder for saveDataApiCall. saveDataApiCall posts the rule through SetEntry, attaches
 * tags, and writes the local database only after the server accepts. The field selected carries
 * the chosen type through these steps, and the chip group's record_id tag holds the tag selection.
 */
package com.valneza.enjaycrm.activity.others;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.model.AutoResponder;
import com.valneza.enjaycrm.singleton.AskPermission;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.singleton.TagModuleConcept;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.sqlitedb.DBEmailList;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.SetEntry;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;

import io.intercom.android.sdk.Intercom;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateRuleActivity extends AppCompatActivity {

    private final SimpleDateFormat DateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final Date currentTime = Calendar.getInstance().getTime();
    /**
     * modified_time is computed once, when the activity object is built, not at save time, so
     * every save from this screen sends the moment the screen opened. New rules use it for both
     * time arguments, and edits use it as the new time next to the stored date_created.
     */
    private final String modified_time = DateTimeFormat.format(currentTime);
    /**
     * AddDynamicView appends the current allViews list here once per added row, so this list can
     * hold the same list reference several times; clearData empties it.
     */
    private final ArrayList<List<View>> ListAllViews = new ArrayList<>();
    private EditText ed_received_message, dynamic_edittext;
    private MultiAutoCompleteTextView ed_sent_message;
    MySharedPreference mySharedPreference;
    LinearLayout dynamic_view, static_view, inner_view;
    /**
     * One card per match type. Tapping a card sets selected and paints that card with
     * card_selected_color while the others are set to white.
     */
    CardView card_similar, card_matches, card_regx, card_contains, card_not_matches, card_not_contains, card_starts_with, card_ends_with;
    IconicsTextView add_view;
    SetEntry setEntry;
    String edit_id;
    ImageView info;
    /**
     * selected holds the match-type label ("Matches", "Regx", "Similar Pattern" and so on). That
     * label picks the help text, the save method, and the rule_type value sent to the server.
     * Empty means no type has been chosen yet, and onCreate and validateFilter both fall back to
     * "Matches" in that case.
     */
    String selected = "", card_selected_color = "#D4E3D5";
    /**
     * editList holds the stored rows for edit_id, and only element 0 is ever read. In this class
     * AllExistingTag is only read for its size in validateFilter.
     */
    ArrayList<HashMap<String, String>> editList, AllExistingTag = new ArrayList<>();
    ChipGroup chipgroup;
    ArrayList<String> taglist = new ArrayList<>();
    DBDynamicForm db;
    private String UserId;
    /**
     * Flat list of the extra pattern rows' views, holding each row's EditText followed by its
     * delete ImageView. Both Similar Pattern savers collect the EditTexts from this list, and
     * clearData reaches each row through its icon's parent.
     */
    private List<View> allViews = new ArrayList<>();
    /**
     * Set once checkPermission runs from the save button. From then on, onResume records both
     * granted and revoked notification access instead of only revoked access.
     */
    private boolean flag = false;
    AskPermission askPermission;
    /**
     * Tags already stored with the rule being edited, filled by SetRecordDetails. A chip whose id
     * appears here needs a server request before it can be removed; other chips are dropped
     * locally.
     */
    private ArrayList<HashMap<String, String>> DB_selectedId = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mySharedPreference = MySharedPreference.getInstance(this);
        // The stored theme is applied before setContentView so that the inflated layout picks it
        // up.
        setTheme(mySharedPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_create_rule);

        db=DBDynamicForm.getInstance(this);
        UserId = mySharedPreference.getData("LOGIN_USER_ID");
        taglist = new ArrayList<>();
        AllExistingTag = new ArrayList<>();
        setEntry = SetEntry.getInstance(this);
        // A non-empty edit_id puts the screen in edit mode. The title, the delete menu item, the
        // form prefill and the update save paths all test it.
        edit_id = getIntent().getStringExtra("edit_id");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        // The same null-or-empty test on edit_id is repeated throughout the class, and it must
        // stay consistent with the check in onCreateOptionsMenu.
        if (edit_id != null && !edit_id.equals("")) {
            toolbar.setTitle("Edit Rule Engine");
        } else {
            toolbar.setTitle("Create Rule Engine");
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(
                new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white).sizeDp(15));
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        //Initialize All views
        ed_received_message = findViewById(R.id.ed_received_message);
        ed_sent_message = findViewById(R.id.ed_sent_message);
        dynamic_view = findViewById(R.id.dynamic_view);
        static_view = findViewById(R.id.static_view);
        inner_view = findViewById(R.id.inner_view);
        add_view = findViewById(R.id.add_view);
        dynamic_edittext = findViewById(R.id.dynamic_edittext);
        card_similar = findViewById(R.id.card_similar);
        card_matches = findViewById(R.id.card_matches);
        card_regx = findViewById(R.id.card_regx);
        card_contains = findViewById(R.id.card_contains);
        card_not_matches = findViewById(R.id.card_not_matches);
        card_not_contains = findViewById(R.id.card_not_contains);
        card_starts_with = findViewById(R.id.card_starts_with);
        card_ends_with = findViewById(R.id.card_ends_with);
        chipgroup = findViewById(R.id.tag_group);
        // The group's record_id tag holds the list of currently selected tag maps. selectTag,
        // showNewAddTag and the chip close handler read this list and replace it.
        chipgroup.setTag(R.id.record_id, new ArrayList<HashMap<String, String>>());
        info = findViewById(R.id.info);


        editList = new ArrayList<>();

        //Mention SetUp
        ed_sent_message.setTokenizer(new com.valneza.enjaycrm.util.SpaceTokenizer());
        askPermission = AskPermission.getInstance();

        // The tokenizer set above splits the reply text into tokens, and the adapter offers these
        // placeholder words for the token being typed. Threshold 1 starts the suggestions after
        // one typed character.
        String[] mention_words = new String[]{"@My_FullName", "@My_CompanyName", "@My_MobileNumber", "@My_EmailAddress", "@FullName",};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, mention_words);
        ed_sent_message.setThreshold(1);
        ed_sent_message.setAdapter(adapter);

        //Sets Data if edit
        if (edit_id != null && !edit_id.equals("")) {
            // Loads the stored rule for this user and id. SetRecordDetails reads element 0 and
            // does nothing when the list is empty.
            editList = db.getAutoResponderDetails(mySharedPreference.getData("LOGIN_USER_ID"), edit_id, "", "");
            SetRecordDetails();
        } else {
            // A new rule starts with only the add-tag chip and an empty selection list.
            showNewAddTag(new ArrayList<HashMap<String, String>>());
        }

        // Falls back to Matches when no rule was loaded, or when the stored filter is null or not
        // one of the labels the switch in SetRecordDetails handles. In edit mode with a known
        // filter, this block is skipped.
        if (selected == null || selected.equals("")) {
            selected = "Matches";
            card_matches.setCardBackgroundColor(Color.parseColor(card_selected_color));
            card_similar.setCardBackgroundColor(Color.WHITE);
            card_ends_with.setCardBackgroundColor(Color.WHITE);
            card_starts_with.setCardBackgroundColor(Color.WHITE);
            card_not_contains.setCardBackgroundColor(Color.WHITE);
            card_contains.setCardBackgroundColor(Color.WHITE);
            card_not_matches.setCardBackgroundColor(Color.WHITE);

        }

        // Every card handler follows the same steps. clearData wipes both texts and any pattern
        // rows, edit mode restores the stored texts from editList, and then selected and the card
        // colours are updated and the single-field view is shown. Switching type in edit mode
        // therefore resets unsaved text edits to the stored values.
        card_matches.setOnClickListener(v -> {
            clearData();
            if (edit_id != null && !edit_id.equals("")) {
                ed_received_message.setText(editList.get(0).get("message_receive_content"));
                ed_sent_message.setText(editList.get(0).get("message_send_content"));
            }
            selected = "Matches";
            static_view.setVisibility(View.VISIBLE);
            dynamic_view.setVisibility(View.GONE);
            card_matches.setCardBackgroundColor(Color.parseColor(card_selected_color));
            card_regx.setCardBackgroundColor(Color.WHITE);
            card_similar.setCardBackgroundColor(Color.WHITE);
            card_ends_with.setCardBackgroundColor(Color.WHITE);
            card_starts_with.setCardBackgroundColor(Color.WHITE);
            card_not_contains.setCardBackgroundColor(Color.WHITE);
            card_contains.setCardBackgroundColor(Color.WHITE);
            card_not_matches.setCardBackgroundColor(Color.WHITE);

        });
        // Regx uses the same single received field as Matches; only the label and the help dialog
        // branch differ.
        card_regx.setOnClickListener(v -> {
            clearData();
            if (edit_id != null && !edit_id.equals("")) {
                ed_received_message.setText(editList.get(0).get("message_receive_content"));
                ed_sent_message.setText(editList.get(0).get("message_send_content"));
            }
            selected = "Regx";
            static_view.setVisibility(View.VISIBLE);
            dynamic_view.setVisibility(View.GONE);
            card_regx.setCardBackgroundColor(Color.parseColor(card_selected_color));
            card_matches.setCardBackgroundColor(Color.WHITE);
            card_similar.setCardBackgroundColor(Color.WHITE);
            card_ends_with.setCardBackgroundColor(Color.WHITE);
            card_starts_with.setCardBackgroundColor(Color.WHITE);
            card_not_contains.setCardBackgroundColor(Color.WHITE);
            card_contains.setCardBackgroundColor(Color.WHITE);
            card_not_matches.setCardBackgroundColor(Color.WHITE);

        });
        card_not_matches.setOnClickListener(v -> {
            clearData();
            if (edit_id != null && !edit_id.equals("")) {
                ed_received_message.setText(editList.get(0).get("message_receive_content"));
                ed_sent_message.setText(editList.get(0).get("message_send_content"));
            }
            selected = "Not Matches";
            static_view.setVisibility(View.VISIBLE);
            dynamic_view.setVisibility(View.GONE);
            card_matches.setCardBackgroundColor(Color.WHITE);
            card_regx.setCardBackgroundColor(Color.WHITE);
            card_similar.setCardBackgroundColor(Color.WHITE);
            card_ends_with.setCardBackgroundColor(Color.WHITE);
            card_starts_with.setCardBackgroundColor(Color.WHITE);
            card_not_contains.setCardBackgroundColor(Color.WHITE);
            card_contains.setCardBackgroundColor(Color.WHITE);
            card_not_matches.setCardBackgroundColor(Color.parseColor(card_selected_color));

        });
        card_contains.setOnClickListener(v -> {
            clearData();
            if (edit_id != null && !edit_id.equals("")) {
                ed_received_message.setText(editList.get(0).get("message_receive_content"));
                ed_sent_message.setText(editList.get(0).get("message_send_content"));
            }
            selected = "Contains";
            static_view.setVisibility(View.VISIBLE);
            dynamic_view.setVisibility(View.GONE);
            card_matches.setCardBackgroundColor(Color.WHITE);
            card_regx.setCardBackgroundColor(Color.WHITE);
            card_similar.setCardBackgroundColor(Color.WHITE);
            card_ends_with.setCardBackgroundColor(Color.WHITE);
            card_starts_with.setCardBackgroundColor(Color.WHITE);
            card_not_contains.setCardBackgroundColor(Color.WHITE);
            card_contains.setCardBackgroundColor(Color.parseColor(card_selected_color));
            card_not_matches.setCardBackgroundColor(Color.WHITE);

        });
        card_not_contains.setOnClickListener(v -> {
            clearData();
            if (edit_id != null && !edit_id.equals("")) {
                ed_received_message.setText(editList.get(0).get("message_receive_content"));
                ed_sent_message.setText(editList.get(0).get("message_send_content"));
            }
            selected = "Not Contains";
            static_view.setVisibility(View.VISIBLE);
            dynamic_view.setVisibility(View.GONE);
            card_matches.setCardBackgroundColor(Color.WHITE);
            card_regx.setCardBackgroundColor(Color.WHITE);
            card_similar.setCardBackgroundColor(Color.WHITE);
            card_ends_with.setCardBackgroundColor(Color.WHITE);
            card_starts_with.setCardBackgroundColor(Color.WHITE);
            card_not_contains.setCardBackgroundColor(Color.parseColor(card_selected_color));
            card_contains.setCardBackgroundColor(Color.WHITE);
            card_not_matches.setCardBackgroundColor(Color.WHITE);

        });
        card_starts_with.setOnClickListener(v -> {
            clearData();
            if (edit_id != null && !edit_id.equals("")) {
                ed_received_message.setText(editList.get(0).get("message_receive_content"));
                ed_sent_message.setText(editList.get(0).get("message_send_content"));
            }
            selected = "Starts With";
            static_view.setVisibility(View.VISIBLE);
            dynamic_view.setVisibility(View.GONE);
            card_matches.setCardBackgroundColor(Color.WHITE);
            card_regx.setCardBackgroundColor(Color.WHITE);
            card_similar.setCardBackgroundColor(Color.WHITE);
            card_ends_with.setCardBackgroundColor(Color.WHITE);
            card_starts_with.setCardBackgroundColor(Color.parseColor(card_selected_color));
            card_not_contains.setCardBackgroundColor(Color.WHITE);
            card_contains.setCardBackgroundColor(Color.WHITE);
            card_not_matches.setCardBackgroundColor(Color.WHITE);

        });
        card_ends_with.setOnClickListener(v -> {
            clearData();
            if (edit_id != null && !edit_id.equals("")) {
                ed_received_message.setText(editList.get(0).get("message_receive_content"));
                ed_sent_message.setText(editList.get(0).get("message_send_content"));
            }
            selected = "Ends With";
            static_view.setVisibility(View.VISIBLE);
            dynamic_view.setVisibility(View.GONE);
            card_matches.setCardBackgroundColor(Color.WHITE);
            card_regx.setCardBackgroundColor(Color.WHITE);
            card_similar.setCardBackgroundColor(Color.WHITE);
            card_ends_with.setCardBackgroundColor(Color.parseColor(card_selected_color));
            card_starts_with.setCardBackgroundColor(Color.WHITE);
            card_not_contains.setCardBackgroundColor(Color.WHITE);
            card_contains.setCardBackgroundColor(Color.WHITE);
            card_not_matches.setCardBackgroundColor(Color.WHITE);

        });
        // Unlike the other cards, this handler puts the stored received text into
        // dynamic_edittext, the fixed first pattern of the Similar Pattern view. It shows the
        // pattern-row view instead of the single field.
        card_similar.setOnClickListener(v -> {
            clearData();
            // clearData has removed the rows created before this click, and a fresh list is started.
            allViews = new ArrayList<>();
            ListAllViews.remove(allViews);
            if (edit_id != null && !edit_id.equals("")) {
                dynamic_edittext.setText(editList.get(0).get("message_receive_content"));
                ed_sent_message.setText(editList.get(0).get("message_send_content"));
            }

            selected = "Similar Pattern";
            static_view.setVisibility(View.GONE);
            dynamic_view.setVisibility(View.VISIBLE);
            card_matches.setCardBackgroundColor(Color.WHITE);
            card_regx.setCardBackgroundColor(Color.WHITE);
            card_similar.setCardBackgroundColor(Color.parseColor(card_selected_color));
            card_ends_with.setCardBackgroundColor(Color.WHITE);
            card_starts_with.setCardBackgroundColor(Color.WHITE);
            card_not_contains.setCardBackgroundColor(Color.WHITE);
            card_contains.setCardBackgroundColor(Color.WHITE);
            card_not_matches.setCardBackgroundColor(Color.WHITE);

        });
        // Shows help for the current type. Matches gets its own text with the four examples
        // hidden; every other type, including Contains and Starts With, gets the regex help with
        // four tappable examples.
        info.setOnClickListener(v -> {
            LayoutInflater li = LayoutInflater.from(this);
            View v1 = li.inflate(R.layout.info_layout, null);
            TextView ex1 = (TextView) v1.findViewById(R.id.tvEx1);
            TextView ex2 = (TextView) v1.findViewById(R.id.tvEx2);
            TextView ex3 = (TextView) v1.findViewById(R.id.tvEx3);
            TextView ex4 = (TextView) v1.findViewById(R.id.tvEx4);
            TextView tvInfo = (TextView) v1.findViewById(R.id.tvInfo);
            // Lets links inside the HTML help text open when tapped.
            tvInfo.setMovementMethod(LinkMovementMethod.getInstance());
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setView(v1);
            alert.setIcon(R.mipmap.ic_launcher);
            if (selected.equals("Matches")) {
                alert.setTitle("Matches");
                tvInfo.setText(Html.fromHtml(getString(R.string.infoMatch)));
                ex1.setVisibility(View.GONE);
                ex2.setVisibility(View.GONE);
                ex3.setVisibility(View.GONE);
                ex4.setVisibility(View.GONE);
            } else {
                alert.setTitle(R.string.regx);
                ex1.setVisibility(View.VISIBLE);
                ex2.setVisibility(View.VISIBLE);
                ex3.setVisibility(View.VISIBLE);
                ex4.setVisibility(View.VISIBLE);
                tvInfo.setText(Html.fromHtml(getString(R.string.infoRegx)));
            }

            // The dialog is created before the example listeners are set, because each listener
            // dismisses this same dialog after copying its example.
            final AlertDialog alertDialog = alert.create();
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog, which) -> alertDialog.dismiss());
            alertDialog.show();
            // Tapping an example copies the part before its first colon, trimmed, into the
            // received field; for example, "abc : text" gives "abc". Each example text must
            // contain a colon, since indexOf returns -1 otherwise and substring(0, -1) throws.
            ex1.setOnClickListener(v12 -> {
                ed_received_message.setText(ex1.getText().toString().substring(0, ex1.getText().toString().indexOf(":")).trim());
                alertDialog.dismiss();
            });
            ex2.setOnClickListener(v13 -> {
                ed_received_message.setText(ex2.getText().toString().substring(0, ex2.getText().toString().indexOf(":")).trim());
                alertDialog.dismiss();
            });
            ex3.setOnClickListener(v14 -> {
                ed_received_message.setText(ex3.getText().toString().substring(0, ex3.getText().toString().indexOf(":")).trim());
                alertDialog.dismiss();
            });
            ex4.setOnClickListener(v15 -> {
                ed_received_message.setText(ex4.getText().toString().substring(0, ex4.getText().toString().indexOf(":")).trim());
                alertDialog.dismiss();
            });
        });
        // Each tap appends one blank pattern row; the empty flag leaves the value argument unused.
        add_view.setOnClickListener(v -> AddDynamicView(dynamic_view, "", ""));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save and delete items come from one menu resource. The delete item is shown only in
        // edit mode.
        getMenuInflater().inflate(R.menu.save_delete, menu);
        MenuItem menuItem = menu.findItem(R.id.action_send);
        MenuItem item_delete = menu.findItem(R.id.del);
        item_delete.setIcon(
                new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_delete).colorRes(R.color.white)
                        .sizeDp(15));
        item_delete.setVisible(true);
        menuItem.setVisible(true);
        item_delete.setVisible((edit_id != null && !edit_id.equals("")));
        // Save goes through the permission and duplicate checks in checkPermission before any
        // request is sent. Returning false leaves the click unconsumed, so the normal menu item
        // handling still runs.
        menuItem.setOnMenuItemClickListener(menuItem1 -> {
            checkPermission();
            return false;
        });
        item_delete.setOnMenuItemClickListener(menuItem1 -> {

            // Delete asks for confirmation first. It then sends a setentry-delete for edit_id with
            // no fields, and only a status 200 reply without error_message removes the local row
            // and closes the screen.
            AlertDialogCustom.showConfirmationDialog(this, "Confirmation", "Are you sure you want to delete ? ", getString(R.string.yes), getString(R.string.no), true, new AlertDialogCustom.VolleyResponseListener() {
                @Override
                public void positiveClickListener() {
                    AlertDialogCustom.dismissDialog(getApplicationContext());
                    String url = mySharedPreference.getData("LOGIN_URL");
                    setEntry.set_entry(url, "setentry-delete", edit_id, "", "RuleEngine", new LinkedHashMap<>(), new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
                        @Override
                        public void onError(String error) {
                            AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                            Utils.ErrorHandling(CreateRuleActivity.this, error);
                        }

                        @Override
                        public void onResponse(String response) {
                            // An empty or null reply body skips parsing and shows the
                            // empty-response error.
                            if (response != null && !response.isEmpty()) {
                                try {
                                    JSONObject jObj = new JSONObject(response);
                                    // jObj.get returns an Integer for a numeric status, so only
                                    // the number 200 matches; a quoted "200" falls to the error
                                    // branch. A reply with no status key throws and lands in the
                                    // catch.
                                    if (jObj.get("status").equals(200)) {
                                        if (jObj.has("error_message")) {
                                            AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                                            Utils.showAlertDialog(CreateRuleActivity.this, getResources().getString(R.string.warning), jObj.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                        } else {
                                            AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                                            ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), jObj.get("message").toString());
                                            // The local row is removed only after the server
                                            // confirms, so a failed request leaves both copies in
                                            // place.
                                            db.deleteRule(edit_id);
                                            finish();
                                        }
                                    } else {
                                        AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                                        AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                                        // For a non-200 status, the status value becomes the
                                        // dialog title, above the generic error text.
                                        Utils.showAlertDialog(CreateRuleActivity.this, String.valueOf(jObj.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                                    }
                                } catch (JSONException e) {
                                    AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                                    Utils.showAlertDialog(CreateRuleActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                    e.printStackTrace();
                                }
                            } else {
                                AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                                Utils.showAlertDialog(CreateRuleActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                            }
                        }
                    });
                }

                @Override
                public void negativeClickListener() {
                    AlertDialogCustom.dismissDialog(getApplicationContext());
                }
            });
            return false;
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Adds one pattern row to parent_view: an outer horizontal row holding a rounded box with the
     * EditText, plus a delete icon. A non-empty flag fills the text with value, which is how
     * SetRecordDetails reloads stored patterns; the add button passes an empty flag.
     */
    private void AddDynamicView(LinearLayout parent_view, String flag, String value) {
        LinearLayout.LayoutParams parms_linearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout new_linearLayout = new LinearLayout(this);
        new_linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        float scale = this.getResources().getDisplayMetrics().density;
        // Converts 3dp to pixels, rounding to the nearest pixel. At density 2.0 this is 3 * 2 +
        // 0.5 = 6.5, cast to 6 px of top and bottom margin.
        int margin_top_bottom = (int) (3 * scale + 0.5f);
        parms_linearLayout.setMargins(0, margin_top_bottom, 0, margin_top_bottom);
        new_linearLayout.setLayoutParams(parms_linearLayout);

        LinearLayout.LayoutParams parms_view_relativeLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout new_view_linearLayout = new LinearLayout(this);
        new_view_linearLayout.setTag(1);
        new_view_linearLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.edittext_round));
        parms_view_relativeLayout.weight = 0.2f;
        new_view_linearLayout.setLayoutParams(parms_view_relativeLayout);

        // The text height is 40dp converted without rounding, for example 80 px at density 2.0.
        LinearLayout.LayoutParams editParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * scale));
        EditText edit_new_values = new EditText(this);
        edit_new_values.setMaxLines(5);
        edit_new_values.setTag(1);
        edit_new_values.setGravity(Gravity.CENTER_VERTICAL);
        edit_new_values.setHint("Received Message");
        if (flag != null && !flag.equals("")) {
            edit_new_values.setText(value);
        }

        edit_new_values.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // 5dp of padding, rounded as above, gives 10 px at density 2.0; it is used for both the
        // text and the icon.
        int padding = (int) (5 * scale + 0.5f);
        edit_new_values.setPadding(padding, padding, padding, padding);
        edit_new_values.setFocusableInTouchMode(true);
        edit_new_values.setTextColor(Color.BLACK);
        edit_new_values.setTextSize(14);
        edit_new_values.setBackgroundResource(0);
        edit_new_values.setLayoutParams(editParam);

        ImageView img_delete = new ImageView(this);
        img_delete.setTag(1);
        LinearLayout.LayoutParams parms_imageView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        parms_imageView.weight = 1.8f;
        img_delete.setPadding(padding, padding, padding, padding);
        img_delete.setImageResource(R.drawable.ic_close);
        // The row's EditText and icon are recorded in allViews. This lets the save methods find
        // the text, and lets clearData find the outer row through the icon's parent.
        allViews.add(edit_new_values);
        allViews.add(img_delete);
        new_view_linearLayout.addView(edit_new_values);
        new_linearLayout.addView(new_view_linearLayout);
        new_linearLayout.addView(img_delete);
        parent_view.addView(new_linearLayout);
        // The same allViews reference is appended once per row, so ListAllViews grows by one entry
        // per added row.
        ListAllViews.add(allViews);

        // Removing a row takes its two views out of allViews, so the save no longer collects it,
        // and it detaches the outer row from dynamic_view. The removeView calls for views that are
        // not direct children of dynamic_view change nothing.
        img_delete.setOnClickListener(v -> {
            new_linearLayout.removeAllViews();
            new_view_linearLayout.removeAllViews();
            allViews.remove(edit_new_values);
            allViews.remove(img_delete);
            allViews.remove(new_linearLayout);
            dynamic_view.removeView(edit_new_values);
            dynamic_view.removeView(img_delete);
            dynamic_view.removeView(new_view_linearLayout);
            dynamic_view.removeView(new_linearLayout);
            ListAllViews.remove(allViews);
        });
    }

    /**
     * Returns the class name after the last dot, so "android.widget.EditText" gives "EditText". A
     * name with no dot gets lastIndexOf -1, making firstChar 0, and is returned unchanged.
     */
    private String getClassName(Class<?> c) {
        String FQClassName = c.getName();
        int firstChar;
        firstChar = FQClassName.lastIndexOf('.') + 1;
        if (firstChar > 0) {
            FQClassName = FQClassName.substring(firstChar);
        }
        return FQClassName;
    }

    @Override
    protected void onResume() {
        if (flag) {
            // After the save button has run checkPermission, the notification-listener setting is
            // re-read on every return to this screen, such as coming back from the settings page.
            // KEY_AUTO_RESPONDER is then set to whether this package name appears in that setting,
            // and a missing setting counts as enabled.
            if (Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners") != null && getPackageName() != null) {
                if (Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners").contains(getPackageName())) {
                    mySharedPreference.saveBooleanData("KEY_AUTO_RESPONDER", true);
                } else {
                    mySharedPreference.saveBooleanData("KEY_AUTO_RESPONDER", false);
                }
            } else {
                mySharedPreference.saveBooleanData("KEY_AUTO_RESPONDER", true);
            }
        } else {
            // Before any save attempt, only revoked access is recorded, by turning
            // KEY_AUTO_RESPONDER off; granted access leaves the stored value as it was.
            if (Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners") != null && !(getPackageName() == null) && !Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners").contains(getPackageName())) {
                mySharedPreference.saveBooleanData("KEY_AUTO_RESPONDER", false);
            }
        }
        // Asks for the contact permission on every resume while it is missing. OK requests it
        // through AskPermission, and Cancel only closes the dialog, so the prompt returns on the
        // next resume.
        if (!askPermission.CheckPermission(this, Constant.PERMISSION_CONTACT)) {
            AlertDialogCustom.showQuestionDialog(this, "OK", "Cancel", "Read contact", "Please Allow Read Contact permission for Tagging during ChatBot.", new AlertDialogCustom.VolleyResponseListener() {

                @Override
                public void positiveClickListener() {
                    askPermission.TakePermission(CreateRuleActivity.this, Constant.PERMISSION_CONTACT);
                    AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                }

                @Override
                public void negativeClickListener() {
                    AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                }
            });
        }
        // super.onResume runs last, after the preference updates and any dialog have been set up.
        super.onResume();
    }

    /**
     * Gates the save in a fixed order: notification access for this package, then the
     * KEY_AUTO_RESPONDER preference, then the contact permission. Each failing gate shows one
     * dialog and stops, and validateFilter runs directly only when all three pass.
     */
    public void checkPermission() {
        flag = true;
        if (Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners") != null && !(getPackageName() == null) && !Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners").contains(getPackageName())) {
            // OK opens the system notification-listener settings. Because flag is now true,
            // onResume stores the result when the user returns, and the user then saves again.
            AlertDialogCustom.showQuestionDialog(this, "OK", "Cancel", "Notification Access", "Please Enable Notification Access to start using WhatsApp ChatBot. ", new AlertDialogCustom.VolleyResponseListener() {

                @Override
                public void positiveClickListener() {
                    AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                }

                @Override
                public void negativeClickListener() {
                    AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                }
            });
        } else if (!mySharedPreference.getBooleanData("KEY_AUTO_RESPONDER")) {
            // OK on this dialog turns the preference on and continues to validateFilter in the
            // same tap.
            AlertDialogCustom.showQuestionDialog(this, "OK", "Cancel", "ChatBot Disabled ", "Please Enable WhatsApp ChatBot.", new AlertDialogCustom.VolleyResponseListener() {

                @Override
                public void positiveClickListener() {
                    mySharedPreference.saveBooleanData("KEY_AUTO_RESPONDER", true);
                    validateFilter();
                    AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                }

                @Override
                public void negativeClickListener() {
                    AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                }
            });
        } else if (!askPermission.CheckPermission(this, Constant.PERMISSION_CONTACT)) {
            // OK here only requests the permission. The save does not continue until the button is
            // pressed again.
            AlertDialogCustom.showQuestionDialog(this, "OK", "Cancel", "Read contact", "Please Allow Read Contact permission for Tagging during chatbot.", new AlertDialogCustom.VolleyResponseListener() {

                @Override
                public void positiveClickListener() {
                    askPermission.TakePermission(CreateRuleActivity.this, Constant.PERMISSION_CONTACT);
                    AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                }

                @Override
                public void negativeClickListener() {
                    AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                }
            });
        } else {
            validateFilter();
        }
    }

    /**
     * Chooses the save path. For a new rule, it first looks for a stored rule with exactly the
     * same received text and offers to open that rule instead.
     */
    public void validateFilter() {
        if (selected == null || selected.equals("")) {
            selected = "Matches";
        }

        // Loads every stored rule for the logged-in user; the list is then narrowed in place to
        // the ones that clash.
        final ArrayList<HashMap<String, String>> existingOtherRulesList = db.getAutoResponderDetails(mySharedPreference.getData("LOGIN_USER_ID"), "", "All", "");
        // Keeps only rules whose stored received content equals the current text exactly, with
        // case and spaces included. An empty received field removes every rule, so no duplicate is
        // reported.
        existingOtherRulesList.removeIf(rule -> ed_received_message.getText().toString().isEmpty() || !ed_received_message.getText().toString().equals(rule.get("message_receive_content")));
        // The duplicate dialog appears only when edit_id is null, that is, when the screen was
        // opened without an edit_id extra.
        if (existingOtherRulesList.size() > 0 && edit_id == null) {

            LayoutInflater li = LayoutInflater.from(this);
            View v1 = li.inflate(R.layout.existing_rule_layout, null);
            TextView receive = v1.findViewById(R.id.receive);
            TextView send = v1.findViewById(R.id.send);
            receive.setText(existingOtherRulesList.get(0).get("message_receive_content"));
            send.setText(existingOtherRulesList.get(0).get("message_send_content"));
            AlertDialogCustom.showWarningDialog(this, "OK", "CANCEL", "Duplicate Rule Alert", "", true, new AlertDialogCustom.VolleyResponseListener() {

                @Override
                public void positiveClickListener() {
                    // OK reopens this screen in edit mode for the first matching rule and closes
                    // the current one, so whatever was typed is dropped.
                    Intent intent = new Intent(CreateRuleActivity.this, CreateRuleActivity.class);
                    intent.putExtra("edit_id", existingOtherRulesList.get(0).get("id"));
                    startActivity(intent);
                    finish();
                }

                @Override
                public void negativeClickListener() {
                }
            });
        } else if (selected.equals("Similar Pattern")) {
            if (edit_id != null && !edit_id.equals("")) {
                saveEditSimilarRules();
            } else {
                if (AllExistingTag.size() > 0) {
                    saveSimilarRules();
                } else {
                    checkTagging();
                }
            }
        } else {
            if (edit_id != null && !edit_id.equals("")) {
                if (AllExistingTag.size() > 0) {
                    saveEditedRule();
                } else {
                    checkTagging();
                }
            } else {
                if (AllExistingTag.size() > 0) {
                    saveOtherRules();
                } else {
                    checkTagging();
                }
            }
        }
    }

    /**
     * Dispatches on match type and edit state alone. Similar Pattern goes to the pattern-list
     * savers, and every other type goes to the single-text savers.
     */
    public void checkTagging() {
        if (selected.equals("Similar Pattern")) {
            if (edit_id != null && !edit_id.equals("")) {
                saveEditSimilarRules();
            } else {
                saveSimilarRules();
            }
        } else {
            if (edit_id != null && !edit_id.equals("")) {
                saveEditedRule();
            } else {
                saveOtherRules();
            }

        }
    }

    /**
     * Opens the multi-choice tag picker, seeded with the current selection. A non-empty result
     * replaces the chips and the stored list, while an empty result leaves both as they were.
     */
    private void selectTag() {
        ArrayList<HashMap<String, String>> selectedlist = chipgroup.getTag(R.id.record_id) != null
                ? (ArrayList<HashMap<String, String>>) chipgroup.getTag(R.id.record_id) : new ArrayList<>();
        TagModuleConcept.TagSelectedListPOP(this, "multi-choice", "Tag", "", "", selectedlist, data_list -> {
            if (data_list.size() > 0) {
                chipgroup.removeAllViews();
                // selectedlist is the same object stored on the group, so clearing and refilling
                // it updates the stored selection before it is set again.
                selectedlist.clear();
                selectedlist.addAll(data_list);
                chipgroup.setTag(R.id.record_id, selectedlist);
                getSelectedTags(data_list);
            }
        }, true, false, false);
    }

    /**
     * Draws one chip per tag in list order and then the add-tag chip last. showNewAddTag also
     * stores data_list as the group's selection.
     */
    private void getSelectedTags(ArrayList<HashMap<String, String>> data_list) {
        if (data_list.size() > 0) {
            for (int i = 0; i < data_list.size(); i++) {
                showTag(data_list.get(i));
            }
        }
        showNewAddTag(data_list);
    }

    /**
     * The add-tag chip has empty record_id and name tags, which is how getTagList and the tag loop
     * in saveDataApiCall skip it. Tapping it opens the picker.
     */
    public void showNewAddTag(ArrayList<HashMap<String, String>> data_list) {
        final Chip chip = new Chip(this);
        // Converts 10dp to pixels for the chip padding; the same conversion is used in showTag.
        int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        chip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
        chip.setText(R.string.autotag);
        chip.setTag(R.id.record_id, "");
        chip.setTag(R.id.name, "");
        chip.setTextColor(getResources().getColor(R.color.black));
        chip.setChipStartPadding(0f);
        chip.setChipEndPadding(20f);
        chip.setTextColor(ColorStateList.valueOf(getResources().getColor(mySharedPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip.setCloseIconTint(ColorStateList.valueOf(getResources().getColor(mySharedPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(mySharedPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip.setChipStrokeWidth(2f);
        chip.setChipBackgroundColorResource(android.R.color.transparent);
        chipgroup.addView(chip);
        // Stores data_list as the current selection; each caller passes the list that the chips
        // were just drawn from.
        chipgroup.setTag(R.id.record_id, data_list);
        chip.setOnClickListener(view -> selectTag());
    }

    /**
     * Adds a removable chip for one tag map and keeps its id and name as view tags that the save
     * code reads back.
     */
    public void showTag(HashMap<String, String> data) {
        String id = data.get("id");
        String name = data.get("name");

        final Chip chip = new Chip(this);
        int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        chip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
        chip.setText(name);
        chip.setTag(R.id.record_id, id);
        chip.setTag(R.id.name, name);
        chip.setTextColor(getResources().getColor(R.color.white));
        chip.setCloseIconTintResource(R.color.white);
        chip.setCloseIconVisible(true);

        chip.setTextColor(ColorStateList.valueOf(getResources().getColor(mySharedPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip.setCloseIconTint(ColorStateList.valueOf(getResources().getColor(mySharedPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(mySharedPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip.setChipStrokeWidth(2f);
        chip.setChipBackgroundColorResource(android.R.color.transparent);

        chipgroup.addView(chip);
        // Spinner drawn in the theme colour; it is swapped in as the close icon while a removal
        // request runs.
        CircularProgressDrawable drawable = new CircularProgressDrawable(this);
        drawable.setCenterRadius(10f);
        drawable.setStrokeWidth(5f);
        drawable.setColorFilter(ContextCompat.getColor(this, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")), PorterDuff.Mode.SRC_ATOP);

        // On close, a tag stored with the rule, found in DB_selectedId, is removed on the server
        // first, and the chip goes only when that succeeds. A tag picked in this session is
        // dropped at once. In either case, its entry leaves the group's selection list right away,
        // before any reply arrives.
        chip.setOnCloseIconClickListener(view -> {
            ArrayList<HashMap<String, String>> remove_tag_list = new ArrayList<>();
            // temp_tagId is the same id captured as id above. The loop looks for a map in
            // DB_selectedId whose "id" entry equals it and stops at the first hit.
            String temp_tagId = chip.getTag(R.id.record_id).toString();
            boolean contains = false;
            OUTER:
            for (int i = 0; i < DB_selectedId.size(); i++) {
                for (Map.Entry<String, String> entry : DB_selectedId.get(i).entrySet()) {
                    if (entry.getKey().equals("id")) {
                        if (temp_tagId.equals(entry.getValue())) {
                            contains = true;
                            break OUTER;
                        }
                    }
                }
            }
            if (contains) {
                // Builds a single removal entry, marked isremove, to be sent for this rule's
                // edit_id; an empty id sends nothing.
                if (!temp_tagId.equals("")) {
                    HashMap<String, String> removeValues = new HashMap<>();
                    removeValues.put("isremove", "true");
                    removeValues.put("id", id);
                    remove_tag_list.add(removeValues);
                }
                if (remove_tag_list.size() > 0) {
                    drawable.start();
                    chip.setCloseIcon(drawable);
                    // The request is tied to edit_id, so this path is reached only for tags that
                    // SetRecordDetails loaded while editing a rule.
                    TagModuleConcept.Set_tagData_API(this, "RuleEngine", edit_id, remove_tag_list, new TagModuleConcept.SetTagDataResponseError() {
                        @Override
                        public void SetTagDataResponse(ArrayList<HashMap<String, String>> response_list) {
                            drawable.stop();
                            chipgroup.removeView(chip);
                        }

                        @Override
                        public void SetTagDataError(String message) {
                            // On failure, the spinner is replaced by the close icon again so the
                            // user can retry, and the chip stays.
                            AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                            drawable.stop();
                            chip.setCloseIconResource(R.drawable.ic_close);
                            chip.setCloseIconVisible(true);
                            Utils.showAlertDialog(CreateRuleActivity.this, "", message, "MESSAGE_ERROR_TYPE");
                        }
                    });
                }
            } else {
                // A chip picked in this session has no server copy yet, so removing the view is
                // enough. The save later reads the remaining chips.
                chipgroup.removeView(chip);
            }
            ArrayList<HashMap<String, String>> temp_gp_selected_list = new ArrayList<>();
            if (chipgroup.getTag(R.id.record_id) != null) {
                temp_gp_selected_list = (ArrayList<HashMap<String, String>>) chipgroup.getTag(R.id.record_id);
            }
            // Removes the first selection entry with this id and stores the list back. For
            // example, a selection of [{id:5},{id:7}] leaves [{id:5}] when chip 7 is closed.
            OUTER:
            for (int i = 0; i < temp_gp_selected_list.size(); i++) {
                for (Map.Entry<String, String> entry : temp_gp_selected_list.get(i).entrySet()) {
                    if (entry.getKey().equals("id")) {
                        if (temp_tagId.equals(entry.getValue())) {
                            temp_gp_selected_list.remove(i);
                            chipgroup.setTag(R.id.record_id, temp_gp_selected_list);
                            break OUTER;
                        }
                    }
                }
            }
        });
    }


    /**
     * Validates the single-field form in order: received text, then reply, then match type. It
     * shows one error and stops at the first check that fails, and trimmed whitespace-only text
     * counts as empty.
     */
    private void saveOtherRules() {
        if (!ed_received_message.equals("") && (TextUtils.isEmpty(ed_received_message.getText().toString().trim()))) {
            ed_received_message.setError("Required Intent");
        } else if (!ed_sent_message.equals("") && (TextUtils.isEmpty(ed_sent_message.getText().toString().trim()))) {
            ed_sent_message.setError("Response Message Required");
        } else if (selected.equals("")) {
            Utils.CallSnakbar(this, "Please click on one of the cards to proceed.");
        } else {
            // A new rule is sent as setentry-create, with both time arguments set to modified_time
            // and the chip tag ids from getTagList. The empty id is ignored for creates, and the
            // server's id is set on the model after the reply.
            saveDataApiCall(new AutoResponder("", UserId, ed_received_message.getText().toString().trim(),
                    ed_sent_message.getText().toString().trim(), "", "active", selected,
                    modified_time, modified_time, new ArrayList<>(), getTagList(), "1"), "setentry-create");
        }
    }

    /**
     * Posts the rule through SetEntry, and after the server accepts it, attaches tags and mirrors
     * the rule into the local database. The progress dialog shown here is dismissed on every reply
     * and error path.
     */
    public void saveDataApiCall(final AutoResponder autoResponder, String type) {
        AlertDialogCustom.showProgressDialog(this, "Saving ...");
        String url = mySharedPreference.getData("LOGIN_URL");
        Map<String, Object> create_fields = new LinkedHashMap<>();

        String filterOrder = mySharedPreference.getData("filter");
        if (autoResponder.getFilter().equals("Similar Pattern") &&
                !filterOrder.equals("Similar Pattern")
                && !filterOrder.equals("Similar Pattern")) {
            autoResponder.getReceive_message_content();
        }

        // Maps the selected label to the rule_type value through the rule_engine_rule_type_list
        // lookup, so the value sent depends on that list having an entry for the label.
        String RuleType = Utils.GetValueBasedOnDomKey(this, "rule_engine_rule_type_list", autoResponder.getFilter());
        create_fields.put("rule_type", RuleType);
        create_fields.put("message_sequence", "");
        create_fields.put("rule_status", autoResponder.getStatus());
        // For a pattern-list rule, recieved_message is the comma-joined list, prefixed by the
        // receive content when that is non-empty. For example, receive "" with list ["hi","hello"]
        // gives "hi,hello". Single-text rules send this field empty.
        if (autoResponder.getSimilerMsgList() != null && autoResponder.getSimilerMsgList().size() > 0) {
            String temp_receive_message_content = autoResponder.getReceive_message_content();
            String receive_message_content = TextUtils.join(",", autoResponder.getSimilerMsgList());
            if(!temp_receive_message_content.equals("")){
                create_fields.put("recieved_message", temp_receive_message_content + "," + receive_message_content);
            } else {
                create_fields.put("recieved_message", receive_message_content);
            }
            // Because the receive content is cleared here, name and the logged event name below
            // are empty for pattern-list rules. Single-text rules carry their received text in
            // name.
            autoResponder.setReceive_message_content("");
        } else {
            create_fields.put("recieved_message", "");
        }
        create_fields.put("name", autoResponder.getReceive_message_content());
        create_fields.put("reply_message", autoResponder.getSend_message_content());
        create_fields.put("assigned_user_id", autoResponder.getUser_id());


        // Create requests send an empty id so that the server assigns one. Updates send the
        // model's id, which is edit_id.
        String id = type.equals("setentry-create") ? "" : autoResponder.getId();
        Map<String, Object> event_logging = new HashMap<>();
        event_logging.put("name", autoResponder.getReceive_message_content());
        event_logging.put("rule_type", RuleType);
        event_logging.put("rule_status", autoResponder.getStatus());
        // Records the save attempt as an Intercom event before the request is sent; errors below
        // log a separate event.
        Intercom.client().logEvent("Lat-App-Rule_Engine", event_logging);


        // No extra fields list is passed, and the final false argument is the same one used for
        // delete.
        setEntry.set_entry(url, type, id, "", "RuleEngine", create_fields, new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
            @Override
            public void onError(String error) {
                AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                Utils.ErrorHandling(CreateRuleActivity.this, error);
                Map<String, String> logError = new HashMap<>();
                logError.put("Error", error);
                Intercom.client().logEvent("Lat-App-Rule_Engine-Error", logError);
            }

            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    // isSaved is set for any non-empty reply, before its status is known.
                    mySharedPreference.saveBooleanData("isSaved", true);
                    AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // Uses the same numeric status test as delete; a missing status throws and
                        // lands in the catch below.
                        if (jObj.get("status").equals(200)) {
                            if (jObj.has("error_message")) {
                                AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                                Utils.showAlertDialog(CreateRuleActivity.this, getResources().getString(R.string.warning), jObj.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                Map<String, String> logError = new HashMap<>();
                                logError.put("error_message", jObj.getString("error_message"));
                                Intercom.client().logEvent("Lat-App-Rule_Engine-Error", logError);
                            } else {
                                // The server-assigned id goes onto the model, so the local insert
                                // or update below uses it.
                                String entry_id = jObj.getString("id");
                                autoResponder.setId(entry_id);
                                final ArrayList<HashMap<String, String>> create_list = new ArrayList<>();
                                ArrayList<String> tag_id = new ArrayList<>();
                                // Collects the tag chips, skipping the add-tag chip by its empty
                                // record_id; chip order sets the order of tag_id.
                                for (int i = 0; i < chipgroup.getChildCount(); i++) {
                                    String t = chipgroup.getChildAt(i).getTag(R.id.name).toString();
                                    String k = chipgroup.getChildAt(i).getTag(R.id.record_id).toString();
                                    if (!k.equals("")) {
                                        HashMap<String, String> temp = new HashMap<>();
                                        temp.put("name", t);
                                        temp.put("id", k);
                                        create_list.add(temp);
                                        tag_id.add(k);
                                    }
                                }
                                // The local database write happens only inside this tag success
                                // callback, along with storing tag_id on the model. A tag failure
                                // therefore leaves no local copy, even though the rule request
                                // itself was accepted.
                                if (create_list.size() > 0) {
                                    TagModuleConcept.Set_tagData_API(CreateRuleActivity.this, "RuleEngine", entry_id, create_list, new TagModuleConcept.SetTagDataResponseError() {
                                        @Override
                                        public void SetTagDataResponse(ArrayList<HashMap<String, String>> response) {
                                            // The model's tag ids are replaced with the ids
                                            // actually sent, just before the insert or update.
                                            autoResponder.setTagIdList(tag_id);
                                            if (type.equals("setentry-create")) {
                                                db.insertAutoResponderDetails(autoResponder);
                                            } else if (type.equals("setentry-update")) {
                                                db.updateAutoResponderDetails(autoResponder);
                                            }
                                            AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                                            ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), R.string.create_success);
                                            onBackPressed();
                                            finish();
                                        }

                                        @Override
                                        public void SetTagDataError(String message) {
                                            // On tag failure, the rule is not written locally and
                                            // the screen stays open with the message.
                                            AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                                            Utils.showAlertDialog(CreateRuleActivity.this, "", message, "MESSAGE_ERROR_TYPE");
                                        }
                                    });
                                } else {
                                    // Without tags, the rule is written immediately, using the tag
                                    // list the model was built with.
                                    AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                                    if (type.equals("setentry-create")) {
                                        db.insertAutoResponderDetails(autoResponder);
                                    } else if (type.equals("setentry-update")) {
                                        db.updateAutoResponderDetails(autoResponder);
                                    }
                                    // With tags, the toast and the close wait for the tag request
                                    // above, and a tag failure keeps the screen with its error.
                                    ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), R.string.create_success);
                                    onBackPressed();
                                    finish();
                                }
                            }
                        } else {
                            // A non-200 status logs the raw reply and shows the status as the
                            // dialog title.
                            Map<String, String> logError = new HashMap<>();
                            logError.put("Error", response);
                            Intercom.client().logEvent("Lat-App-Rule_Engine-Error", logError);
                            AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                            Utils.showAlertDialog(CreateRuleActivity.this, String.valueOf(jObj.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    } catch (JSONException e) {
                        Map<String, String> logError = new HashMap<>();
                        logError.put("Error", e.getMessage());
                        Intercom.client().logEvent("Lat-App-Rule_Engine-Error", logError);
                        AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                        Utils.showAlertDialog(CreateRuleActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                        e.printStackTrace();
                    }
                } else {
                    // An empty body is reported without touching the local database.
                    AlertDialogCustom.dismissDialog(CreateRuleActivity.this);
                    Utils.showAlertDialog(CreateRuleActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }

    /**
     * Saves a new Similar Pattern rule. dynamic_edittext is the required first pattern, and each
     * non-empty visible row adds another one. The extras are trimmed and lowercased, then checked
     * for a repeat among themselves or a case-insensitive match with the first pattern before
     * anything is sent.
     */
    private void saveSimilarRules() {
        if (TextUtils.isEmpty(dynamic_edittext.getText().toString())) {
            dynamic_edittext.setError("Received Message Required");
        } else {
            ArrayList<String> similar_messages = new ArrayList<>();
            if (allViews != null && allViews.size() > 0) {
                for (View rl : allViews) {
                    if (getClassName(rl.getClass()).equalsIgnoreCase("EditText")) {
                        EditText et = (EditText) rl;
                        // isShown skips rows inside a hidden view; rows removed with their delete
                        // icon are already out of allViews.
                        if (et.isShown() && !et.getText().toString().equals("")) {
                            similar_messages.add(et.getText().toString().trim().toLowerCase());
                        }
                    }
                }
                if (similar_messages.size() > 0) {
                    Set<String> set = new HashSet<>();
                    String duplicateString = "";
                    String singleString = "";
                    // Worked example: first pattern "Hi" with rows "hello", "HELLO" and "hi" gives
                    // "hello", "hello", "hi". The second "hello" is found in the set and becomes
                    // duplicateString, and "hi" matches the first pattern and becomes
                    // singleString.
                    for (int i = 0; i < similar_messages.size(); i++) {
                        if (dynamic_edittext.getText().toString().equalsIgnoreCase(similar_messages.get(i))) {
                            singleString = similar_messages.get(i);
                        }
                        if (set.contains(similar_messages.get(i))) {
                            duplicateString = similar_messages.get(i);
                        } else {
                            set.add(similar_messages.get(i));
                        }
                    }

                    if ((duplicateString != null && !duplicateString.equals("")) || (singleString != null && !singleString.equals(""))) {
                        // A repeat among the rows is reported ahead of a clash with the first
                        // pattern. Both dialog handlers are empty, and no request is sent.
                        String shownPattern = (duplicateString != null && !duplicateString.equals("")) ? duplicateString : singleString;
                        AlertDialogCustom.showWarningDialog(this, "OK", "CANCEL", "Duplicate Message Pattern", "Duplicate Message Pattern '" + shownPattern + "' . Please change or remove the Received Message Pattern.", true, new AlertDialogCustom.VolleyResponseListener() {
                            @Override
                            public void negativeClickListener() {
                            }

                            @Override
                            public void positiveClickListener() {

                            }
                        });
                    } else {
                        // The first pattern goes in at index 0, untrimmed and with its case kept,
                        // ahead of the lowercased extras. The rule is sent with an empty receive
                        // content, so recieved_message is just this joined list.
                        similar_messages.add(0, dynamic_edittext.getText().toString());
                        saveDataApiCall(new AutoResponder("", UserId, "", ed_sent_message.getText().toString().trim(),
                                "", "active", selected, modified_time, modified_time, similar_messages, getTagList(), "1"), "setentry-create");
                    }
                } else {
                    // Rows exist but all are empty or hidden, so the rule carries only the first
                    // pattern.
                    similar_messages.add(0, dynamic_edittext.getText().toString());
                    saveDataApiCall(new AutoResponder("", UserId, "",
                            ed_sent_message.getText().toString().trim(), "", "active", selected,
                            modified_time, modified_time, similar_messages, getTagList(), "1"), "setentry-create");
                }
            } else {
                // No rows were added, so the rule again carries only the first pattern.
                similar_messages.add(0, dynamic_edittext.getText().toString());
                saveDataApiCall(new AutoResponder("", UserId, "",
                        ed_sent_message.getText().toString().trim(), "", "active", selected,
                        modified_time, modified_time, similar_messages, getTagList(), "1"), "setentry-create");
            }
        }
    }

    /**
     * Clears the texts and removes the extra pattern rows from dynamic_view along with their
     * tracking, so no row is shown that the save would not collect.
     */
    private void clearData() {
        ed_received_message.setText("");
        ed_sent_message.setText("");
        dynamic_edittext.setText("");
        // A row's delete icon sits directly in the row added to dynamic_view, so its parent is the
        // row. An EditText's parent is not a child of dynamic_view, and removeView skips it.
        for (View rowView : allViews) dynamic_view.removeView((View) rowView.getParent());
        // allViews is emptied in place rather than replaced; the Similar Pattern card handler
        // replaces it afterwards.
        allViews.clear();
        ListAllViews.clear();
    }

    /**
     * Fills the form from editList element 0: the texts, the tag chips and the match type. It
     * calls clearData first, so earlier rows are dropped before the stored patterns are re-added.
     */
    private void SetRecordDetails() {
        // Removes every chip, including the add-tag chip. getSelectedTags puts the add-tag chip
        // back after the stored tags, but with an empty editList the group stays empty.
        chipgroup.removeAllViews();
        if (editList.size() > 0) {
            clearData();
            ed_received_message.setText(editList.get(0).get("message_receive_content"));
            ed_sent_message.setText(editList.get(0).get("message_send_content"));
            String filter = editList.get(0).get("filter");

            String tag_ids = editList.get(0).get("tag_ids");
            // tag_ids is a comma-separated id list; an empty value yields no ids, leaving only the
            // add-tag chip.
            String[] id_array = TextUtils.split(tag_ids, ",");
            ArrayList<String> id_list = new ArrayList<>();
            Collections.addAll(id_list, id_array);
            DBEmailList db_emailList = DBEmailList.getInstance(this);
            DB_selectedId = new ArrayList<>();
            for (int i = 0; i < id_list.size(); i++) {
                // Each id is looked up in the local tag table, and the resulting map is kept in
                // DB_selectedId, which marks the tags that need a server request to be removed.
                HashMap<String, String> temp_data = db_emailList.getEmailTagBasedID(id_list.get(i));
                DB_selectedId.add(temp_data);
            }
            // The stored tags also become the group's selection through showNewAddTag.
            getSelectedTags(DB_selectedId);


            // A null filter leaves selected empty, and onCreate then falls back to Matches.
            if (filter != null) {
                switch (filter) {
                    case "Matches":
                        selected = "Matches";
                        static_view.setVisibility(View.VISIBLE);
                        dynamic_view.setVisibility(View.GONE);
                        card_matches.setCardBackgroundColor(Color.parseColor(card_selected_color));
                        card_regx.setCardBackgroundColor(Color.WHITE);
                        card_similar.setCardBackgroundColor(Color.WHITE);
                        card_contains.setCardBackgroundColor(Color.WHITE);
                        card_starts_with.setCardBackgroundColor(Color.WHITE);
                        card_ends_with.setCardBackgroundColor(Color.WHITE);
                        break;
                    case "Regx":
                        selected = "Regx";
                        static_view.setVisibility(View.VISIBLE);
                        dynamic_view.setVisibility(View.GONE);
                        card_regx.setCardBackgroundColor(Color.parseColor(card_selected_color));
                        card_matches.setCardBackgroundColor(Color.WHITE);
                        card_similar.setCardBackgroundColor(Color.WHITE);
                        card_contains.setCardBackgroundColor(Color.WHITE);
                        card_starts_with.setCardBackgroundColor(Color.WHITE);
                        card_ends_with.setCardBackgroundColor(Color.WHITE);
                        break;
                    case "Not Matches":
                    // These two types only set selected and colour their own card; the view
                    // visibility and the other cards keep their current state.
                    case "Not Contains":
                        selected = filter;
                        (filter.equals("Not Matches") ? card_not_matches : card_not_contains).setCardBackgroundColor(Color.parseColor(card_selected_color));
                        break;
                    case "Contains":
                        selected = "Contains";
                        static_view.setVisibility(View.VISIBLE);
                        dynamic_view.setVisibility(View.GONE);
                        card_contains.setCardBackgroundColor(Color.parseColor(card_selected_color));
                        card_matches.setCardBackgroundColor(Color.WHITE);
                        card_similar.setCardBackgroundColor(Color.WHITE);
                        card_starts_with.setCardBackgroundColor(Color.WHITE);
                        card_ends_with.setCardBackgroundColor(Color.WHITE);
                        break;
                    case "Starts With":
                        selected = "Starts With";
                        static_view.setVisibility(View.VISIBLE);
                        dynamic_view.setVisibility(View.GONE);
                        card_starts_with.setCardBackgroundColor(Color.parseColor(card_selected_color));
                        card_matches.setCardBackgroundColor(Color.WHITE);
                        card_similar.setCardBackgroundColor(Color.WHITE);
                        card_contains.setCardBackgroundColor(Color.WHITE);
                        card_ends_with.setCardBackgroundColor(Color.WHITE);
                        break;
                    case "Ends With":
                        selected = "Ends With";
                        static_view.setVisibility(View.VISIBLE);
                        dynamic_view.setVisibility(View.GONE);
                        card_ends_with.setCardBackgroundColor(Color.parseColor(card_selected_color));
                        card_matches.setCardBackgroundColor(Color.WHITE);
                        card_similar.setCardBackgroundColor(Color.WHITE);
                        card_contains.setCardBackgroundColor(Color.WHITE);
                        card_starts_with.setCardBackgroundColor(Color.WHITE);

                        break;
                    case "Similar Pattern":
                        selected = "Similar Pattern";
                        static_view.setVisibility(View.GONE);
                        dynamic_view.setVisibility(View.VISIBLE);
                        // A fresh allViews list is started before the stored extra patterns are
                        // added as rows.
                        allViews = new ArrayList<>();
                        ListAllViews.remove(allViews);
                        card_similar.setCardBackgroundColor(Color.parseColor(card_selected_color));
                        card_matches.setCardBackgroundColor(Color.WHITE);
                        card_contains.setCardBackgroundColor(Color.WHITE);
                        card_starts_with.setCardBackgroundColor(Color.WHITE);
                        card_ends_with.setCardBackgroundColor(Color.WHITE);
                        String g = editList.get(0).get("similar_pattern_message");
                        // similar_pattern_message is split on commas. Element 0 fills the fixed
                        // first field and each later element becomes a row, so "a,b,c" gives "a"
                        // plus rows "b" and "c".
                        String[] s = TextUtils.split(g, ",");
                        ArrayList<String> listx = new ArrayList<>();
                        Collections.addAll(listx, s);

                        dynamic_edittext.setText(listx.get(0));
                        int size = listx.size();
                        if (size > 0) {
                            for (int i = 1; i < size; i++) {
                                // The "Edit" flag makes AddDynamicView place the stored text into
                                // the new row.
                                AddDynamicView(dynamic_view, "Edit", listx.get(i));
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Validates and sends an update for a single-text rule. It keeps the stored values under
     * autoresponder_message_sequence, status and date_created, and sends modified_time as the new
     * time. Emptiness is tested on the raw text here, while the values sent are trimmed.
     */
    private void saveEditedRule() {
        if (TextUtils.isEmpty(ed_received_message.getText().toString())) {
            ed_received_message.setError("Required Intent");
        } else if (TextUtils.isEmpty(ed_sent_message.getText().toString())) {
            ed_sent_message.setError("Response Message Required");
        } else if (selected.equals("")) {
            Utils.CallSnakbar(this, "Please click on one of the cards to proceed.");
        } else {
            // The update carries edit_id, so saveDataApiCall sends it as the record id and updates
            // the local row on success.
            saveDataApiCall(new AutoResponder(edit_id, UserId, ed_received_message.getText().toString().trim(),
                    ed_sent_message.getText().toString().trim(), editList.get(0).get("autoresponder_message_sequence"),
                    editList.get(0).get("status"), selected, editList.get(0).get("date_created"), modified_time, new ArrayList<>(), getTagList(), "1"), "setentry-update");
        }
    }

    /**
     * Edit counterpart of saveSimilarRules. It uses the same collection and duplicate checks, a
     * platform AlertDialog for the warning, a trimmed first pattern, the stored values from
     * editList, and a setentry-update for edit_id.
     */
    private void saveEditSimilarRules() {
        if (TextUtils.isEmpty(dynamic_edittext.getText().toString())) {
            dynamic_edittext.setError("Received Message Required");
        } else {
            ArrayList<String> similar_messages = new ArrayList<>();
            // As in the create path, the fixed field goes in as list element 0, before the extras,
            // so it is sent and stored even when there are no extras.
            if (allViews != null && allViews.size() > 0) {
                for (View rl : allViews) {
                    if (getClassName(rl.getClass()).equalsIgnoreCase("EditText")) {
                        EditText et = (EditText) rl;
                        if (et.isShown() && !et.getText().toString().equals("")) {
                            similar_messages.add(et.getText().toString().trim().toLowerCase());
                        }
                    }
                }
                if (similar_messages.size() > 0) {
                    Set<String> set = new HashSet<>();
                    String duplicateString = "";
                    String singleString = "";
                    // The same rule as in the create path: extras are compared lowercased with
                    // each other and case-insensitively with the first pattern.
                    for (int i = 0; i < similar_messages.size(); i++) {
                        if (dynamic_edittext.getText().toString().equalsIgnoreCase(similar_messages.get(i))) {
                            singleString = similar_messages.get(i);
                        }
                        if (set.contains(similar_messages.get(i))) {
                            duplicateString = similar_messages.get(i);
                        } else {
                            set.add(similar_messages.get(i));
                        }
                    }

                    // As in the create path, a repeat among the rows is reported ahead of a clash
                    // with the first pattern. Both buttons only close the dialog, so nothing is
                    // sent.
                    if ((duplicateString != null && !duplicateString.equals("")) || (singleString != null && !singleString.equals(""))) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setIcon(R.mipmap.ic_launcher);
                        alert.setTitle("Duplicate Message Pattern");
                        if (duplicateString != null && !duplicateString.equalsIgnoreCase("")) {
                            alert.setMessage("Duplicate Message Pattern '" + duplicateString + "' . Please change or remove the Received Message Pattern.");
                        } else {
                            alert.setMessage("Duplicate Message Pattern '" + singleString + "' . Please change or remove the Received Message Pattern.");
                        }
                        alert.setPositiveButton("OK", (dialog, which) -> {
                        });
                        alert.setNegativeButton("CANCEL", (dialog, which) -> {

                        });
                        AlertDialog dialog = alert.show();
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setSoftInputMode(1024);
                        }
                    } else {

                        // Sends the trimmed first pattern ahead of the extras, together with the
                        // stored sequence, status and creation values.
                        similar_messages.add(0, dynamic_edittext.getText().toString().trim());
                        saveDataApiCall(new AutoResponder(edit_id, UserId, "",
                                ed_sent_message.getText().toString().trim(), editList.get(0).get("autoresponder_message_sequence"),
                                editList.get(0).get("status"), selected, editList.get(0).get("date_created"),
                                modified_time, similar_messages, getTagList(), "1"), "setentry-update");
                    }
                } else {
                    // Rows exist but none is non-empty and visible, so only the first pattern is
                    // sent.
                    similar_messages.add(0, dynamic_edittext.getText().toString().trim());
                    saveDataApiCall(new AutoResponder(edit_id, UserId, "",
                            ed_sent_message.getText().toString().trim(), editList.get(0).get("autoresponder_message_sequence"),
                            editList.get(0).get("status"), selected, editList.get(0).get("date_created"),
                            modified_time, similar_messages, getTagList(), "1"), "setentry-update");
                }
            } else {
                // No rows at all, so the update again carries only the first pattern.
                similar_messages.add(0, dynamic_edittext.getText().toString().trim());
                saveDataApiCall(new AutoResponder(edit_id, UserId, "",
                        ed_sent_message.getText().toString().trim(), editList.get(0).get("autoresponder_message_sequence"),
                        editList.get(0).get("status"), selected, editList.get(0).get("date_created"),
                        modified_time, similar_messages, getTagList(), "1"), "setentry-update");
            }
        }
    }

    /**
     * Returns the ids of the tag chips in display order. The add-tag chip's empty id is skipped,
     * so a form with no tags gives an empty list.
     */
    private ArrayList<String> getTagList() {
        ArrayList<String> tag_id = new ArrayList<>();
        for (int i = 0; i < chipgroup.getChildCount(); i++) {
            String k = chipgroup.getChildAt(i).getTag(R.id.record_id).toString();
            if (!k.equals("")) {
                tag_id.add(k);
            }
        }
        return tag_id;
    }
}
