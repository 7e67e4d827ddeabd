package com.valneza.enjaycrm.quotation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.DynamicModuleSelectActivity;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Builds quotation form sections as expandable cards and fills them with field rows whose metadata
 * is kept in view tags.
 */
public class BasicDetailsFragment extends Fragment {
    
   
    private LinearLayout layoutMain;
    private final List<RelativeLayout> ExpandableViews;
    private int GroupCounts;

    private final String Type;

    private LinearLayout.LayoutParams params;
    private final JSONArray tabpanels;
    private final Intent intent;
    MySharedPreference myPreference;

    private final HashMap<String, String> map_mapping_field;
    private DBDynamicForm db;
 
    /**
     * Static, so the list is shared by every instance of this fragment and outlives any one of
     * them.
     */
    private static final ArrayList<HashMap<String, String>> initial_filter_array = new ArrayList<>();
    

   
    /**
     * Builds a two-part picker row: a module chooser on the left and a record chooser on the
     * right. The same tags are set on the wrapper and on both inner views, so the field's metadata
     * can be read from any of them. field_value, field_module and dom_name must not be null,
     * because the click listeners call toString() on these tags.
     */
    private void createFlexRelateTextInputLayout(String field_name, String field_value, String field_label, String field_display_value, String view_type, String field_module, String dom_name, boolean enable, String field_access, String table_name, String field_type, String mapping, String mapping_relationship, LinearLayout linear_main, List<View> list) {

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
         // This local params shadows the field of the same name. The wrapper is added with
         // this.params further down.
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
        linearLayout.setWeightSum(2);
        linearLayout.setLayoutParams(params);
        linearLayout.setTag(R.id.name,field_name);
        linearLayout.setTag(R.id.view_type,view_type);
        linearLayout.setTag(R.id.fieldAccess,field_access);
        linearLayout.setTag(R.id.mapping,mapping);
        linearLayout.setTag(R.id.mapping_relationship,mapping_relationship);

        TextView module_selectText = new TextView(getActivity());
        module_selectText.setId(View.generateViewId());
        module_selectText.setTag(R.id.view_type,view_type);
        module_selectText.setTag(R.id.name,field_name);
        module_selectText.setTag(R.id.table_name,"");
        module_selectText.setTag(R.id.record_id,field_value);
        module_selectText.setTag(R.id.relate_module,field_module);
        module_selectText.setTag(R.id.relate, field_type);
         module_selectText.setTag(R.id.dom_name,dom_name);
        module_selectText.setTag(R.id.display_label,field_label);
        module_selectText.setTag(R.id.fieldAccess,field_access);
        module_selectText.setTag(R.id.mapping,mapping);
        module_selectText.setHint("Select Module");
         module_selectText.setTag(R.id.mapping_relationship,mapping_relationship);
        module_selectText.setFocusable(false);
         module_selectText.setClickable(true);
        module_selectText.setEnabled(enable);
        module_selectText.setMaxLines(1);
        module_selectText.setSingleLine(true);
        module_selectText.setEllipsize(TextUtils.TruncateAt.END);
        module_selectText.setPadding(0, 8, 0, 8);
        // Keeps the theme colour's RGB and replaces its alpha with 50 of 255, about 20% opacity.
        // For example, 0xFF3F51B5 becomes 0x323F51B5.
        int ColorApply = getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"));
        int ColorAlpha = Color.argb(50, Color.red(ColorApply), Color.green(ColorApply), Color.blue(ColorApply));
        module_selectText.setBackground(Utils.setDrawableColor(getActivity(),R.drawable.simple_border_primary_light,ColorAlpha));
        module_selectText.setTextSize(14);
        module_selectText.setGravity(Gravity.CENTER_HORIZONTAL);
         // AppBarLayout.LayoutParams extends LinearLayout.LayoutParams, so weight 1 applies here.
         // With weightSum 2, each of the two children gets half of the row.
         module_selectText.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        EditText editText = new EditText(getActivity());
        editText.setId(View.generateViewId());
        editText.setTag(R.id.view_type,view_type);
        editText.setTag(R.id.name,field_name);
        editText.setTag(R.id.table_name,"");
        editText.setTag(R.id.record_id,field_value);
       editText.setTag(R.id.relate_module,field_module);
        editText.setTag(R.id.relate, field_type);
        editText.setHint("Select Record");
        editText.setTag(R.id.dom_name, dom_name);
        editText.setTag(R.id.display_label,field_label);
        editText.setTag(R.id.fieldAccess,field_access);
        editText.setTag(R.id.mapping,mapping);
        editText.setTag(R.id.mapping_relationship,mapping_relationship);
        // Not focusable, so a tap opens a picker instead of the keyboard. Clickable, so the
        // listener fires on the first tap.
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setSingleLine(true);
        editText.setEnabled(enable);
        editText.setMaxLines(1);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setTextSize(16);
        editText.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        IconicsDrawable iconicsDrawable = new IconicsDrawable(getActivity());
        Drawable drawable = iconicsDrawable.icon(FontAwesome.Icon.faw_angle_right).colorRes(R.color.cardview_separator).sizeDp(10);
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        editText.setCompoundDrawablePadding(4);

        TextInputLayout textInputLayout = new TextInputLayout(getActivity());
        textInputLayout.setTag(R.id.name,field_name);
        textInputLayout.setTag(R.id.view_type,view_type);
         textInputLayout.setTag(R.id.relate_module,field_module);
        textInputLayout.setTag(R.id.table_name,"");
        textInputLayout.setTag(R.id.record_id,field_value);
        textInputLayout.setTag(R.id.relate, field_type);
        textInputLayout.setTag(R.id.display_label,field_label);
        textInputLayout.setTag(R.id.fieldAccess,field_access);
        textInputLayout.setTag(R.id.mapping,mapping);
        textInputLayout.setTag(R.id.mapping_relationship,mapping_relationship);
        textInputLayout.setId(View.generateViewId());

        // The value only comes from the picker, so the long-press text menu is turned off.
        editText.setLongClickable(false);

        linearLayout.addView(module_selectText);
        linearLayout.addView(editText);
        textInputLayout.addView(linearLayout);
        
        textInputLayout.setEnabled(enable);

        list.add(textInputLayout);

        linear_main.addView(textInputLayout, this.params);

        // A stored display value overrides enable on the wrapper and shows the existing selection.
        if (field_display_value != null && !field_display_value.equals("")) {
            editText.setText(FromHtml.getText(field_display_value));
            textInputLayout.setEnabled(false);
            Utils.SetValue_Flex_Field(textInputLayout, field_display_value, field_module, field_value);
        }

        // Pick the module of the flex relate field
        module_selectText.setOnClickListener(v -> {
            String FIELD_NAME_FLEX = editText.getTag(R.id.name).toString();
            String FIELD_RECORD_ID = editText.getTag(R.id.record_id).toString();
            String FIELD_MODULE_NAME_FLEX = editText.getTag(R.id.relate_module).toString();
            String FIELD_DOM_NAME_FLEX = editText.getTag(R.id.dom_name).toString();
            String FIELD_TEXT = editText.getText().toString();
            Intent i = new Intent(getActivity(), DynamicModuleSelectActivity.class);
            i.putExtra("relate_module", FIELD_MODULE_NAME_FLEX);
            i.putExtra("name", FIELD_NAME_FLEX);
            i.putExtra("record_id", FIELD_RECORD_ID);
            i.putExtra("field_text", FIELD_TEXT);
            i.putExtra("LIST_TYPE", "RELATE_LIST");
            i.putExtra("dom_name", FIELD_DOM_NAME_FLEX);
            // Both listeners use request code 1, so the code alone does not tell which field or
            // which picker answered.
            startActivityForResult(i, 1);

        });

        // With a module chosen, list its records; otherwise pick the module first
        editText.setOnClickListener(v -> {
            // Despite the variable's name, this holds the wrapper's relate_module tag. An empty
            // tag means no module has been picked yet, so the else branch opens the module chooser
            // instead.
            String FIELD_RECORD_ID = textInputLayout.getTag(R.id.relate_module).toString();
            if (!FIELD_RECORD_ID.isEmpty()) {
                ArrayList<String> fields = GetSelectFields(map_mapping_field, field_name);
                // Maps the module's singular name to its module_name before the records list is
                // opened.
                String FIELD_MODULE_NAME_FLEX = db.getModuleName(FIELD_RECORD_ID, "module_singular", "module_name");
                ArrayList<HashMap<String, Object>> relate_items = GetSelectRelateFields(map_mapping_field, fields, "module_name", field_module);
                Intent i = new Intent(getActivity(), RecordsListActivity.class);
                i.putExtra("relate_module", FIELD_MODULE_NAME_FLEX);
                i.putExtra("name", field_name);
                i.putExtra("record_id", field_value);
                i.putExtra("field_text", editText.getText().toString());
                i.putExtra("select_fields", fields);
                i.putExtra("select_relate_fields", relate_items);
                // Initial filters are looked up by field name in the shared static list.
                i.putExtra("Initial_filter_id", GetIDInitialFilter(initial_filter_array, field_name, "id"));
                i.putExtra("Initial_filter_select_parent_field", GetIDInitialFilter(initial_filter_array, field_name, "select_parent_field"));
                i.putExtra("LIST_TYPE", "RELATE_LIST");
                startActivityForResult(i, 1);
            } else {
                Intent i = new Intent(getActivity(), DynamicModuleSelectActivity.class);
                i.putExtra("relate_module", field_module);
                i.putExtra("name", field_name);
                i.putExtra("record_id", field_value);
                i.putExtra("field_text", editText.getText().toString());
                i.putExtra("LIST_TYPE", "RELATE_LIST");
                i.putExtra("dom_name", dom_name);
                startActivityForResult(i, 1);
            }
        });
    }

     /**
      * Only runs with fewer than two tab panels. In that case the single card's header is hidden
      * and its body is forced open, so one section does not look collapsible.
      */
     private void HideCardView(){
        try {
            if(tabpanels.length()<2) {
                for (int i = 0; i < tabpanels.length(); i++) {
                    JSONObject tabpanel = (JSONObject) tabpanels.get(i);
                    String tabpanelid = "";
                    if (tabpanel.has("label")) {
                        tabpanelid = tabpanel.getString("label");
                    }
                    for (View childAt : ExpandableViews) {
                        if (Utils.getClassName(childAt.getClass()).equalsIgnoreCase("RelativeLayout")) {
                            RelativeLayout RlMain = (RelativeLayout) childAt;
                            // Card tags are label + "_RelMain", as set in createExpandableCard.
                            // For example, "Basic_RelMain" splits to "Basic", which is compared
                            // with the panel label.
                            String tag = RlMain.getTag(R.id.name).toString();

                            // These casts depend on the quotation_cards layout: RelativeLayout >
                            // CardView > LinearLayout, with the header at child 0 and the body at
                            // child 1.
                            CardView cardView = (CardView) RlMain.getChildAt(0);
                            LinearLayout linearLayout = (LinearLayout) cardView.getChildAt(0);
                            LinearLayout ExpandedView = (LinearLayout) linearLayout.getChildAt(1).findViewById(R.id.linear_expanded_view);
                            LinearLayout linear_cardview = linearLayout.getChildAt(0).findViewById(R.id.linearCardview);
                            String[] Spilt_tag = tag.split("_RelMain");
                            if (Spilt_tag[0] != null && Spilt_tag[0].trim().equals(tabpanelid.trim())) {
                                linear_cardview.setVisibility(View.GONE);
                                ExpandedView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
     }

    /**
     * A null name becomes "". A panel without a label therefore matches this card in HideCardView.
     */
    private void createExpandableCard(String field_name, Drawable drawable) {
        String Mesage;
        if (field_name == null) {
            Mesage = "";

        } else {
            Mesage = field_name;

        }
        // Incremented before GetFieldID is called, so suffixes start at 1. The first card's header
        // tag is "linearCardView_1".
        GroupCounts++;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {

            // Inflated with no parent, so the layout params on the XML root are dropped. The
            // params passed to addView below apply instead.
            View view = inflater.inflate(R.layout.quotation_cards, null);
            RelativeLayout RlMain = view.findViewById(R.id.relMain);
            RlMain.setTag(R.id.name, Mesage.trim() + "_RelMain");
            LinearLayout linear_cardview = view.findViewById(R.id.linearCardview);
            linear_cardview.setTag(R.id.name, GetFieldID(("linearCardView")));

            LinearLayout linear_expandable = view.findViewById(R.id.linear_expandable);
            linear_expandable.setTag(R.id.name, GetFieldID(("linearExpandable")));
            LinearLayout linear_expanded_view = view.findViewById(R.id.linear_expanded_view);
            linear_expanded_view.setTag(R.id.name, Mesage.trim());

            TextView card_Titlevew = view.findViewById(R.id.card_title);
            card_Titlevew.setTag(R.id.name, "cardTitle");
            card_Titlevew.setText(Mesage.trim());
            IconicsTextView mIt_collapseView = view.findViewById(R.id.arrow_iconic_view);
            mIt_collapseView.setTag(R.id.name, GetFieldID(("iconicsTextView")));

            // The first card, and every card when editing a record, starts expanded. All other
            // cards start collapsed.
            if (GroupCounts == 1 || Type.equals("EDIT_RECORD")) {
                // Expands only if the layout left the body hidden, so the arrow and the visibility
                // stay in step.
                if (linear_expanded_view.getVisibility() == View.GONE) {
                    mIt_collapseView.animate().rotationYBy(0.5f).setDuration(500);
                    mIt_collapseView.setText("{faw-angle-up}");
                    linear_expanded_view.setVisibility(View.VISIBLE);

                }
            } else {
                mIt_collapseView.animate().rotationYBy(0.3f).setDuration(500);
                mIt_collapseView.setText("{faw-angle-down}");
                linear_expanded_view.setVisibility(View.GONE);
            }
            // Tapping the header toggles the body. The arrow glyph is swapped to match the new
            // state.
            linear_cardview.setOnClickListener(v -> {
                if (linear_expanded_view.getVisibility() == View.GONE) {
                    mIt_collapseView.animate().rotationYBy(0.5f).setDuration(500);
                    mIt_collapseView.setText("{faw-angle-up}");

                    linear_expanded_view.setVisibility(View.VISIBLE);
                } else {
                    mIt_collapseView.animate().rotationYBy(0.3f).setDuration(500);
                    mIt_collapseView.setText("{faw-angle-down}");
                    linear_expanded_view.setVisibility(View.GONE);
                }
            });

            ExpandableViews.add(RlMain);
            layoutMain.addView(RlMain, params);
        }
    }

    
     /**
      * Tags are unique per card only because GroupCounts changes between cards.
      */
     private String GetFieldID(String field){
        return field+"_"+GroupCounts;
    }

    /**
     * Exactly one of field_type and Domname must be non-empty. If both are empty or both are set,
     * an empty map is returned. A field_type of "undefined" also gives an empty map. A null
     * argument throws.
     */
    private HashMap<String, String> GetSpinnerData(String table_name, String field_type, String Domname) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (!field_type.isEmpty() && Domname.isEmpty()) {
            if (!field_type.equals("undefined")) {
                hashMap = db.getDomListValueKey(field_type);
            }
        } else if (field_type.isEmpty() && !Domname.isEmpty()) {
            // A DOM name is first converted to an option-list name, then looked up.
            String Opname = Utils.GetFunctionToOptionName(Domname);
            hashMap = db.getDomListValueKey(Opname);
        }
        return hashMap;
    }

   /**
    * Builds a comment field: an input layout plus a comment row, with one of the two shown
    * depending on whether a value already exists.
    */
   private void createCommentView(String field_name, String field_access, String field_label, String view_type, String
            field_value, String mapping, String mapping_relationship, LinearLayout Linearmain, List<View> list) {
     LinearLayout linearCommentView = new LinearLayout(getActivity());
        linearCommentView.setOrientation(LinearLayout.VERTICAL);
        linearCommentView.setTag(R.id.name,field_name);
        linearCommentView.setTag(R.id.view_type,view_type);
        linearCommentView.setTag(R.id.fieldAccess,field_access);
        linearCommentView.setTag(R.id.mapping,mapping);
        linearCommentView.setTag(R.id.mapping_relationship,mapping_relationship);
        linearCommentView.setTag(R.id.display_label,field_label);
        linearCommentView.setPadding(1, 0, 0, 0);

        EditText editText = new EditText(getActivity());
        editText.setTag(R.id.name, field_name);
        editText.setTag(R.id.display_label,field_label);
         editText.setTag(R.id.mapping,mapping);
        editText.setTag(R.id.mapping_relationship,mapping_relationship);
        editText.setTag(R.id.view_type,view_type);
        // Free text with sentence capitalisation and multi-line entry.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setTextSize(16);
        if (field_value != null && !field_value.isEmpty()) {
            editText.setText(field_value);
        }
         TextInputLayout text = new TextInputLayout(getActivity());
        text.setTag(R.id.name, field_name);
        text.setTag(R.id.view_type, view_type);
        text.setTag(R.id.mapping,mapping);
        text.setTag(R.id.mapping_relationship,mapping_relationship);
        text.setId(View.generateViewId());
        text.addView(editText);
         SetColorOnEdittextPlat(editText);
        // Required fields are read from the Quotationedit table. Only the exact value "1" adds the
        // " *" marker.
        String requiredField = db.getQueryResult("Quotationedit", "required", field_name);
        if (requiredField .equals("1")) {
            text.setHint(field_label+" *");
        } else {
            text.setHint(field_label);
        }
        TextView textViewComments = new TextView(getActivity());
        textViewComments.setTag(R.id.name, field_name);
        textViewComments.setTag(R.id.display_label,field_label);
        textViewComments.setTag(R.id.view_type,view_type);
        textViewComments.setTag(R.id.mapping,mapping);
        textViewComments.setTag(R.id.mapping_relationship,mapping_relationship);
        textViewComments.setTextColor(Color.BLACK);
        textViewComments.setTextSize(16);
        textViewComments.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_comment_plus_outline).sizeDp(28).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")), null);
        textViewComments.setCompoundDrawablePadding(4);
        textViewComments.setBackgroundResource(R.drawable.underline_textview);
        // This local params shadows the field and applies only to the comment row. The container
        // is added with this.params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 6, 5);
        textViewComments.setPadding(2, 2, 0, 5);
        textViewComments.setLayoutParams(params);
        textViewComments.setTextSize(16);
 
        // An empty value shows the editable input. A stored value hides the input and shows the
        // comment row instead.
        if (editText.getText().toString().isEmpty()){
            textViewComments.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
        }else {
            textViewComments.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
            editText.setOnClickListener(view-> {
                String ActiontextViewText =editText.getText().toString();
                // The dialog's returned message replaces the text, and focus moves to the field.
                Utils.CommentTypeFieldMethod(getActivity(), field_label, "Create", ActiontextViewText, field_name, "Add " + field_label, new ArrayList<>(), "", "", (msg, labelList, elementSpinnerList, commentId) -> {
                        editText.setText(msg);
                        editText.setFocusable(true);
                        editText.requestFocus();
                    }
            );
            });
        }
        linearCommentView.addView(text);
        linearCommentView.addView(textViewComments);
        list.add(linearCommentView);
        Linearmain.addView(linearCommentView, this.params);
    }
    
}
