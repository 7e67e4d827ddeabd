package com.valneza.enjaycrm.activity.others;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Builds check-out form fields at runtime into layout1, and records each added container in
 * allViews.
 */
public class CheckOutActivity extends AppCompatActivity {
    private EditText etRecordName;
    private DBDynamicForm db;
    private MySharedPreference myPreference;
    private String Module_name;
    private LinearLayout.LayoutParams params;
    private LinearLayout layout1;
    private int teamCount;

    private final List<View> allViews = new ArrayList<>();

    /**
     * Adds one team field per entry in the JSON array moduleTeamCount. The edit text must already
     * carry view_type, table_name, relate_module and dom_name tags, since each is read with
     * toString().
     */
    private void createTeams(final EditText editText, String table_name, String moduleTeamCount, String display_label, String field_access) {
        // Null, empty or "[]" means no teams, and nothing is created.
        if (moduleTeamCount != null && !moduleTeamCount.equals("") && !moduleTeamCount.equals("[]")) {
            try {

                JSONArray jsonTeamCounts = new JSONArray(moduleTeamCount);
                String view_type = editText.getTag(R.id.view_type).toString();
                String dbcolumn_name = editText.getTag(R.id.table_name).toString();
                String relate_module = editText.getTag(R.id.relate_module).toString();
                String dom_name = editText.getTag(R.id.dom_name).toString();
                // The source edit text stops taking focus once it has been expanded into team
                // fields.
                editText.setFocusable(false);
                for (int i = 0; i < jsonTeamCounts.length(); i++) {
                    String val = jsonTeamCounts.getString(i);
                    // Double quotes are stripped from each entry before it is used as the field
                    // value.
                    val = val.replace("\"", "");
                    // teamCount is a field, not a local, and it is incremented before use. Names
                    // therefore start at team_set_id1 and keep counting across calls: two calls of
                    // two entries each give team_set_id1 to team_set_id4.
                    teamCount++;
                    createTeamField("team_set_id" + teamCount, dbcolumn_name, val, display_label, view_type, relate_module, dom_name, editText.isEnabled(), false, field_access, table_name);
                }
            } catch (JSONException e) {
                // A malformed array is only logged. Team fields created before the failing entry
                // stay in the form.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a comment field: a hinted multi-line input, plus a text view holding the comment
     * icon, both inside one tagged vertical layout.
     */
    private void createCommentView(String name, String display_label, String view_type) {

        final LinearLayout newLayout = new LinearLayout(this);
        newLayout.setOrientation(LinearLayout.VERTICAL);
        newLayout.setTag(R.id.name, name);
        newLayout.setTag(R.id.view_type, view_type);
        newLayout.setTag(R.id.display_label, display_label);
        newLayout.setPadding(1, 0, 0, 0);

        // creating editText

        final EditText edittext = new EditText(this);
        edittext.setTag(R.id.name, name);
        edittext.setTag(R.id.display_label, display_label);
        edittext.setTag(R.id.view_type, view_type);
        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        edittext.setTextSize(16);
        edittext.setMaxLines(6);

        // text input layout
        TextInputLayout textInputLayout = new TextInputLayout(this);
        textInputLayout.setTag(R.id.name, name);
        textInputLayout.setTag(R.id.view_type, view_type);
        textInputLayout.setId(View.generateViewId());
        // Only a stored "required" value of exactly "1" marks the field as required, shown by the
        // trailing " *" on the hint.
        if (db.getQueryResult(Module_name + "checkin_checkout", "required", name).equals("1"))
            textInputLayout.setHint(display_label + " *");
        else
            textInputLayout.setHint(display_label);
        textInputLayout.addView(edittext);
        SetColorOnEdittextPlat(edittext);

        //adding textview and setting onCLick functionality to show comments on top

        final TextView textView = new TextView(this);
        textView.setTag(R.id.name, name);
        textView.setTag(R.id.display_label, display_label);
        textView.setTag(R.id.view_type, view_type);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(16);
        textView.setBackgroundResource(R.drawable.underline_textview);
        final LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layout.setMargins(5, 5, 6, 5);
        textView.setPadding(2, 2, 0, 5);
        textView.setLayoutParams(layout);
        textView.setTextSize(16);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_comment_plus_outline).sizeDp(28).colorRes(R.color.colorAccent), null);
        textView.setCompoundDrawablePadding(4);


        // With no text, the input is shown and the text view is hidden. With text, the reverse
        // applies and tapping the input opens the comment editor.
        if (edittext.getText().toString().isEmpty()) {
            textView.setVisibility(View.GONE);
            textInputLayout.setVisibility(View.VISIBLE);
            // This replaces the input type set above and drops the sentence-capitalisation flag.
            edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            edittext.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textInputLayout.setVisibility(View.GONE);

            edittext.setOnClickListener(v -> {

                String oldValue = edittext.getText().toString();
                // The edited value from the comment editor is written back, and focus returns to
                // the field.
                Utils.CommentTypeFieldMethod(this, display_label, "Create", oldValue, name, etRecordName.getText().toString(), new ArrayList<>(), "", "", (editedValue, editedId, editedDisplayName, teas_name) -> {
                    edittext.setText(editedValue);
                    edittext.setFocusable(true);
                    edittext.requestFocus();
                });
            });
        }
        // adding view to the newly created layout

        newLayout.addView(textInputLayout);
        newLayout.addView(textView);
        // adding newly created linear layout to the dynamic linear layout

        allViews.add(newLayout);
        layout1.addView(newLayout, params);
    }


    /**
     * Builds a rich text field: the editor, a divider, a character counter, a colour picker card
     * and a formatting toolbar. The toolbar appears only while the editor has focus.
     */
    private void createRichText(String name, String view_type, boolean show_hide, String field_access) {

        LinearLayout richTextLayout = new LinearLayout(this);

        richTextLayout.setTag(R.id.name, name);
        richTextLayout.setTag(R.id.fieldAccess, field_access);
        richTextLayout.setTag(R.id.view_type, view_type);
        richTextLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.card_background));
        richTextLayout.setOrientation(LinearLayout.VERTICAL);
        richTextLayout.setPadding(6, 6, 6, 6);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        richTextLayout.setLayoutParams(linearParams);

        final CardView cardView = new CardView(this);
        LinearLayout.LayoutParams params_card = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cardView.setLayoutParams(params_card);
        cardView.setRadius(8);
        cardView.setCardElevation(5);
        cardView.setPadding(5, 5, 5, 5);
        final RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        cardView.addView(recyclerView);


        final LinearLayout formatterLayout = new LinearLayout(this);
        formatterLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        formatterLayout.setLayoutParams(params_layout);

        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
        LinearLayout formatterSubLayout = new LinearLayout(this);
        formatterSubLayout.setOrientation(LinearLayout.HORIZONTAL);
        formatterSubLayout.setGravity(Gravity.CENTER_VERTICAL);
        formatterSubLayout.setBackgroundColor(getResources().getColor(R.color.white));
        LinearLayout.LayoutParams params_format = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        formatterSubLayout.setLayoutParams(params_format);
        View popup = getLayoutInflater().inflate(R.layout.email_format_option_item, null);
        formatterSubLayout.addView(popup);
        horizontalScrollView.addView(formatterSubLayout);


        IconicsTextView cancelText = new IconicsTextView(this);
        cancelText.setText(R.string.cmd_close);
        cancelText.setTextSize(24);
        cancelText.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        cancelText.setPadding(10, 14, 10, 0);
        cancelText.setTextColor(getResources().getColor(R.color.Black));

        cancelText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams params_scroll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the toolbar scroll view take the spare width, so the close icon stays at
        // the end of the row.
        params_scroll.weight = 1;
        horizontalScrollView.setLayoutParams(params_scroll);

        formatterLayout.addView(horizontalScrollView);
        formatterLayout.addView(cancelText);
        // The toolbar starts hidden. Focus on the editor shows it, and losing focus or pressing
        // close hides it together with the colour card.
        formatterLayout.setVisibility(View.GONE);
        cancelText.setOnClickListener(view -> {
            formatterLayout.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);
        });

        // Rich Text Editor
        final RichEditor editor = new RichEditor(CheckOutActivity.this);
        editor.setEditorHeight(200);
        editor.setEditorFontSize(14);
        editor.setEditorFontColor(Color.BLACK);
        // show_hide decides whether the editor accepts input.
        editor.setEnabled(show_hide);
        editor.setPlaceholder("Insert text here...");
        editor.setPadding(10, 10, 0, 10);

        editor.setOnFocusChangeListener((view, b) -> {
            if (b) {
                formatterLayout.setVisibility(View.VISIBLE);
            } else {
                formatterLayout.setVisibility(View.GONE);
                cardView.setVisibility(View.GONE);
            }
        });
        View setColor = popup.findViewById(R.id.view_textcolor);
        View setBackgroundColor = popup.findViewById(R.id.view_textBackgroundColor);
        // The swatches start from the colours saved under "textcolor" and "textBackgroundColor".
        setColor.setBackgroundColor(myPreference.getDataInt("textcolor"));
        int textBackgroundColor = myPreference.getDataInt("textBackgroundColor");
        // A background colour of -1 is treated as none and drawn with the view_line colour. The
        // picker callback below follows the same rule.
        if (textBackgroundColor != -1)
            setBackgroundColor.setBackgroundColor(textBackgroundColor);
        else
            setBackgroundColor.setBackgroundColor(getResources().getColor(R.color.view_line));


        IconicsTextView actioncolor = popup.findViewById(R.id.action_textcolor);
        actioncolor.setOnClickListener(view -> {
            // The card is shown first so the picker can fill its recycler view. Picking a colour
            // hides it again.
            cardView.setVisibility(View.VISIBLE);
            Utils.ColorPickerpop("textcolor", cardView, recyclerView, CheckOutActivity.this, color -> {
                cardView.setVisibility(View.GONE);
                editor.setTextColor(color);
                setColor.setBackgroundColor(color);
            });
        });

        IconicsTextView textBackgroundColor_ = popup.findViewById(R.id.action_action_textBackgroundColor);
        textBackgroundColor_.setOnClickListener(view -> {
            cardView.setVisibility(View.VISIBLE);
            Utils.ColorPickerpop("textBackgroundColor", cardView, recyclerView, CheckOutActivity.this, color -> {
                cardView.setVisibility(View.GONE);
                editor.setTextBackgroundColor(color);
                if (color != -1)
                    setBackgroundColor.setBackgroundColor(color);
                else
                    setBackgroundColor.setBackgroundColor(getResources().getColor(R.color.view_line));

            });
        });
        IconicsTextView action_undo = popup.findViewById(R.id.action_undo);
        action_undo.setOnClickListener(view -> {
            // Every formatting action hides the colour card before it runs.
            cardView.setVisibility(View.GONE);
            editor.undo();
        });
        IconicsTextView action_redo = popup.findViewById(R.id.action_redo);
        action_redo.setOnClickListener(view -> {
            cardView.setVisibility(View.GONE);
            editor.redo();
        });
        IconicsTextView action_bold = popup.findViewById(R.id.action_bold);
        action_bold.setOnClickListener(view -> {
            cardView.setVisibility(View.GONE);
            editor.setBold();
        });
        IconicsTextView action_italic = popup.findViewById(R.id.action_italic);
        action_italic.setOnClickListener(view -> {
            cardView.setVisibility(View.GONE);
            editor.setItalic();
        });
        // This button, action_underline, applies underline.
        IconicsTextView action_Strikethrough = popup.findViewById(R.id.action_underline);
        action_Strikethrough.setOnClickListener(view -> {
            cardView.setVisibility(View.GONE);
            editor.setUnderline();
        });

        IconicsTextView action_InsertBullets = popup.findViewById(R.id.action_insert_bullets);
        action_InsertBullets.setOnClickListener(view -> {
            cardView.setVisibility(View.GONE);
            editor.setBullets();
        });

        IconicsTextView action_InsertNumbers = popup.findViewById(R.id.action_insert_numbers);
        action_InsertNumbers.setOnClickListener(view -> {
            cardView.setVisibility(View.GONE);
            editor.setNumbers();
        });
        IconicsTextView action_Link = popup.findViewById(R.id.action_insert_link);
        action_Link.setOnClickListener(view -> {
            cardView.setVisibility(View.GONE);
            OpenDialog(editor);

        });

        View line = new View(CheckOutActivity.this);
        line.setBackgroundColor(getResources().getColor(R.color.view_line));
        LinearLayout.LayoutParams lineparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        lineparam.setMargins(0, 20, 0, 20);
        line.setLayoutParams(lineparam);

        TextView footer = new TextView(CheckOutActivity.this);
        footer.setTextSize(14);
        footer.setText("Characters : 0 ");
        footer.setGravity(Gravity.END);
        footer.setPadding(0, 0, 20, 4);
        // Long click is turned off on the editor.
        editor.setLongClickable(false);


        editor.setOnTextChangeListener(text -> {
            // The counter shows the length of the string the editor reports on each change.
            footer.setText("Characters : " + text.length());
        });


        richTextLayout.addView(editor);
        richTextLayout.addView(line);
        richTextLayout.addView(footer);
        // Add order sets the on-screen order: editor, divider, counter, colour card, then the
        // toolbar at the bottom.
        richTextLayout.addView(cardView);
        richTextLayout.addView(formatterLayout);


        allViews.add(richTextLayout);
        layout1.addView(richTextLayout, params);
    }

    /**
     * Asks for a link and display text, then inserts the link into the given editor.
     */
    private void OpenDialog(RichEditor editor) {
        View alertLayout = LayoutInflater.from(CheckOutActivity.this).inflate(R.layout.prompt, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(CheckOutActivity.this);
        alert.setView(alertLayout);

        EditText et_display_name = alertLayout.findViewById(R.id.et_display_name);
        EditText et_link_name = alertLayout.findViewById(R.id.et_link_name);
        et_link_name.setVisibility(View.VISIBLE);
        et_display_name.setVisibility(View.VISIBLE);
        alert.setCancelable(false).setTitle("Edit Link").setPositiveButton("OK", (dialog, whichButton) -> {
            // An empty display name falls back to the link text itself.
            if (et_display_name.getText().length() == 0)
                et_display_name.setText(et_link_name.getText().toString());
            if (editor != null)
                editor.insertLink(et_link_name.getText().toString(), et_display_name.getText().toString());
        }).setNegativeButton("Cancel", (dialog, whichButton) -> {
            dialog.cancel();
            AlertDialogCustom.dismissDialog(CheckOutActivity.this);
        });


        AlertDialog alertDialog = alert.create();

        // The dialog is shown only while the activity is not finishing.
        if (!isFinishing())
            alertDialog.show();

        // Dialog buttons exist only after show(), so OK is disabled here. It stays off until the
        // link text is valid.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        et_link_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // matches() requires the whole link text to be a web URL; a URL embedded in other
                // text does not enable OK.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(Patterns.WEB_URL.matcher(et_link_name.getText()).matches());

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

}
