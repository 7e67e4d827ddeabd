/*
 * Renders one CRM record as a read-only list of label and value rows. onCreateView builds a row
 * for each field of the module's detail layout, taken from the LRU cache or from db.getLayout. It
 * then parses the JSON response from the arguments into mapAccounts and the email, phone and
 * address lists. SetRecordDetails walks allViews and fills each row from the tags set when the row
 * was built, so rows must exist before filling starts. Multi-value fields show two entries behind
 * a read more toggle that rebuilds them, and taps open detail screens, email compose, Google Maps,
 * Utils.ClickToDialPhone or attachment downloads.
 */
package com.valneza.enjaycrm.fragment;

import static android.graphics.Paint.STRIKE_THRU_TEXT_FLAG;
import static android.graphics.Paint.UNDERLINE_TEXT_FLAG;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.valneza.enjaycrm.Actions.EmailComposeActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.CallDetailActivity;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.activity.details.EmailDetailActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.AskPermission;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.singleton.TagModuleConcept;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.util.ValidateDependentFields;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactInformationFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance, which writes the three arguments, and onCreate, which
     * reads them back. The fragment learns which record to show only through these keys, so both
     * sides must keep using the same constants.
     */
    private static final String Module_Name = "module_name";
    private static final String Response = "response";
    private static final String Record_Id = "record_id";
    /**
     * Ids of the linked account and contact, copied from mapAccounts in SetRecordDetails. The
     * converted-lead click listeners read these fields at tap time, so they see the values of the
     * last record map that was filled.
     */
    private String account_id, contact_id;
    /**
     * Read the same way by the converted-opportunity link, which passes it to
     * DynamicDetailsActivity as record_id.
     */
    private String opportunity_id;
    /**
     * Copied from the arguments in onCreate. record_id and module_name identify the record shown
     * and are sent with every link, dial, email, tag and download call. response is the raw JSON
     * text that getRecordDetails parses; a null or empty value leads to the error dialog and no
     * row is filled.
     */
    private String record_id, module_name, response;
    /**
     * Preference store read for the theme, the screen-security flag, the ISEMPTY flag that picks
     * how email values are shown, and THEME_COLOR_PRIMARY. That last value is used as a color
     * resource id for every link, chip and toggle.
     */
    private MySharedPreference myPreference;
    private DBDynamicForm db;
    /**
     * Checked before each attachment download; without the storage permission, a tap only requests
     * it.
     */
    private AskPermission askPermission;
    /**
     * Parent that receives every row and divider built by createTextViewRow, in the same order as
     * allViews.
     */
    private LinearLayout layout1;
    /**
     * Dividers and row layouts in on-screen order, filled by createTextViewRow and walked by
     * SetRecordDetails; ValidateDependentFields also receives it for select fields. It is final
     * and is cleared in place rather than replaced, so every reader holds the same list.
     */
    private final List<View> allViews = new ArrayList<>();
    /**
     * Display text of the multi-field entry being built. It is a field rather than a local, so it
     * carries over between entries and between builds, and the styling switch reads whatever the
     * current entry's branch last set.
     */
    private String set_multifield_text;
    /**
     * Layout params shared by every row built in this view, created once in onCreateView. The
     * label takes weight 1 and the value weight 2, so on a 900 px wide row the label gets 300 px
     * and the value 600 px. Because the objects are shared, changing one changes every row that
     * uses it.
     */
    private LinearLayout.LayoutParams params, params_label, params_value, params_value_multifield, view_params;
    /**
     * Shown with R.string.no_layout_kept when the detail layout has no fields, and hidden
     * otherwise.
     */
    private TextView emptyText;
    /**
     * Labels and values of the converted-lead panel inside rl_converted. They are made visible
     * only for a Lead whose status is exactly Converted.
     */
    private TextView tv_converted_account_label, tv_converted_contact_label, tv_converted_opportunity_label;
    private TextView tv_converted_account, tv_converted_contact, tv_converted_opportunity;
    private RelativeLayout rl_converted;

    /**
     * Parsed record maps. A successful parse adds exactly one map; the error_message case and the
     * failure paths leave the list empty, so the fill loop in SetRecordDetails does nothing.
     */
    private ArrayList<HashMap<String, String>> arrayListAccounts = new ArrayList<>();
    /**
     * Field name to field text for the record. getRecordDetails builds it, and SetRecordDetails
     * reassigns it from arrayListAccounts. Click listeners read it later, for example to get the
     * record name sent to email compose.
     */
    private HashMap<String, String> mapAccounts;
    /**
     * Entry lists for the three multi-value field types, rebuilt by each parse. Each entry is a
     * map read by key in CreateViewForMultiField: phone_number, email_address, status,
     * verified_at, and the primary, unsubscribed and invalid flags.
     */
    private ArrayList<HashMap<String, Object>> arrayList_multi_fields_address = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> arrayList_multi_fields_phone = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> arrayList_multi_fields_email = new ArrayList<>();

    public ContactInformationFragment() {
        // Required empty public constructor
    }

    /**
     * Factory that stores the three values as fragment arguments rather than constructor
     * parameters. The framework restores arguments when it recreates the fragment, so onCreate can
     * read them again then.
     */
    public static ContactInformationFragment newInstance(String record_id, String module_name, String response) {
        ContactInformationFragment fragment = new ContactInformationFragment();
        Bundle args = new Bundle();
        args.putString(Record_Id, record_id);
        args.putString(Module_Name, module_name);
        args.putString(Response, response);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference singleton is fetched before any null check on the activity, and is needed
        // by every later method.
        myPreference = MySharedPreference.getInstance(getActivity());
        if (getActivity() != null) {
            // Applies the theme resource id stored under Theme to the host activity before any
            // view is built.
            getActivity().setTheme(myPreference.getDataInt("Theme"));
        }
        // A retained instance keeps its fields across configuration changes while its view is
        // destroyed and rebuilt. onCreateView then runs again on the same object, which is why
        // allViews is cleared there before new rows are added.
        setRetainInstance(true);
        if (getArguments() != null) {
            record_id = getArguments().getString(Record_Id);
            module_name = getArguments().getString(Module_Name);
            response = getArguments().getString(Response);
        }

        myPreference.getData("LOGIN_USER_ID");
        myPreference.getData("LOGIN_TOKEN");
        myPreference.getData("LOGIN_URL");

        // Singleton used only by the attachment rows to check and request storage permission.
        askPermission = AskPermission.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.AppTheme1));
        // Inflated through the inflater cloned above with AppTheme1, so the layout uses that theme
        // whatever theme the activity carries.
        View view = inflater.inflate(R.layout.fragment_contact_info, container, false);
        // When APP_SCREEN_SECURED is set, FLAG_SECURE on the activity window blocks screenshots
        // and screen recording for the whole window, not only this fragment.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")){
          if (getActivity() != null) getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        }

        // These margins go through setMargins, which takes pixels, so an 11 here is 11 px and not
        // 11 dp.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_label = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        params_value = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
        params_value_multifield = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 1 px tall layout turns each plain divider View into a thin line between rows.
        view_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        params.setMargins(11,11,11,11);
        params_value.setMargins(30,15,15,15);
        params_label.setMargins(30,15,15,15);
        params_value_multifield.setMargins(14,15,15,15);

        // Views used later by createForm and SetRecordDetails must be looked up here, before
        // createForm runs, or those methods would see null fields.
        layout1 = view.findViewById(R.id.layout1);
        rl_converted = view.findViewById(R.id.rl_convert);
        tv_converted_account_label = view.findViewById(R.id.converted_account_label);
        tv_converted_contact_label = view.findViewById(R.id.converted_contact_label);
        tv_converted_opportunity_label = view.findViewById(R.id.converted_opportunity_label);
        tv_converted_account = view.findViewById(R.id.converted_account);
        tv_converted_contact = view.findViewById(R.id.converted_contact);
        tv_converted_opportunity = view.findViewById(R.id.converted_opportunity);
        emptyText = view.findViewById(R.id.empty_text_view);

        // Needed before createForm, which reads the layout and user and module names through it.
        db = DBDynamicForm.getInstance(getActivity());

        // Drops rows that belong to the previous view hierarchy of a retained instance. Without
        // this, SetRecordDetails would also write into detached views and ValidateDependentFields
        // would see stale rows.
        allViews.clear();
        // Builds and fills every row synchronously, so the returned view is complete except for
        // the multi-value fields, which wait for their first layout pass.
        createForm();

        return view;
    }


    /**
     * Reads the module's detail layout, builds one row per layout entry in order, then parses and
     * shows the record. An empty layout shows the empty text, but the response is still parsed and
     * the host is still notified.
     */
    private void createForm() {
        String type, name, id_name, display_label, module, options, function, access;
        ArrayList<HashMap<String, Object>> arrayListLayout = new ArrayList<>();
        // The cache key is the module name followed by detail, so module Lead uses Leaddetail. A
        // hit is cast to the layout list type and used as is; a miss falls back to
        // db.getLayout(module_name, "detail").
        if (Cache.getInstance().getLru().get(module_name + "detail") != null) {
            arrayListLayout = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(module_name + "detail");
        } else {
            arrayListLayout = db.getLayout(module_name, "detail");
        }
        List<String> fieldNameList = new ArrayList<>();
        // Only a non-empty layout is written back to the cache, so an empty result is looked up
        // again next time. The same test decides whether emptyText is shown.
        if (arrayListLayout.size() > 0) {
            Cache.getInstance().getLru().put(module_name + "detail", arrayListLayout);
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_layout_kept);
        }
        // Each layout entry is read by key, and any missing key becomes "". Present values go
        // through toString, so a present key must map to a non-null value.
        for (int i = 0; i < arrayListLayout.size(); i++) {
            if (arrayListLayout.get(i).containsKey("type")) {
                type = arrayListLayout.get(i).get("type").toString();
            } else {
                type = "";
            }

            if (arrayListLayout.get(i).containsKey("name")) {
                name = arrayListLayout.get(i).get("name").toString();
            } else {
                name = "";
            }

            if (arrayListLayout.get(i).containsKey("id_name")) {
                id_name = arrayListLayout.get(i).get("id_name").toString();
            } else {
                id_name = "";
            }

            if (arrayListLayout.get(i).containsKey("display_label")) {
                display_label = arrayListLayout.get(i).get("display_label").toString();
            } else {
                display_label = "";
            }

            if (arrayListLayout.get(i).containsKey("module")) {
                module = arrayListLayout.get(i).get("module").toString();
            } else {
                module = "";
            }

            if (arrayListLayout.get(i).containsKey("options")) {
                options = arrayListLayout.get(i).get("options").toString();
            } else {
                options = "";
            }

            if (arrayListLayout.get(i).containsKey("function")) {
                function = arrayListLayout.get(i).get("function").toString();
            } else {
                function = "";
            }
            if (arrayListLayout.get(i).containsKey("access")) {
                access = arrayListLayout.get(i).get("access").toString();
            } else {
                access = "";
            }

            // A relate field on team_id is read as team_set_id
            if (type.equals("relate")) {
                if ("team_id".equals(name)) {
                    name = "team_set_id";
                }
            }
            fieldNameList.add(name);

            // The listed types get a LinearLayout container that a builder fills later; every
            // other type gets a plain TextView value. SetRecordDetails relies on this split: a
            // TextView child is filled in place, and a LinearLayout child is handed to the builder
            // for its type.
            switch (type) {
                case "multi-address":
                case "multi-phone":
                case "multi-email":
                case "rich-text":
                case "multi-tag":
                case "custom-file":
                case "file":
                case "multi-select":
                case "comment":
                    // A new container per row; createTextViewRow sets its orientation, tags and
                    // weight.
                    LinearLayout layout = new LinearLayout(requireActivity());
                    createTextViewRow(name + "_label", name, access, type, display_label, options, module, id_name, layout, function);
                    break;

                default:
                    createTextViewRow(name + "_label", name, access, type, display_label, options, module, id_name, null, function);
                    break;
            }

        }

        // Parsing waits until every row exists, because SetRecordDetails only fills views already
        // in allViews.
        getRecordDetails();
    }

    /**
     * Builds one horizontal row: a label TextView, then either a value TextView or the given
     * container, each tagged with the metadata the fill pass reads back. nametag is the field name
     * plus _label, and domName carries the layout entry's options value.
     */
    public void createTextViewRow(String nametag, String name, String access, String view_type, String display_label, String domName,
                                  String relateModule, String table_nameValue, LinearLayout layout, String functionName) {

        LinearLayout l_layout_child1 = new LinearLayout(getActivity());
        l_layout_child1.setOrientation(LinearLayout.HORIZONTAL);
        // The row itself carries empty dom_name, relate_module and table_name tags. Only the value
        // view or container receives the real ones, because the fill pass reads those from the
        // children.
        l_layout_child1.setTag(R.id.view_type, view_type);
        l_layout_child1.setTag(R.id.name, name);
        l_layout_child1.setTag(R.id.fieldAccess, access);
        l_layout_child1.setTag(R.id.dom_name, "");
        l_layout_child1.setTag(R.id.relate_module, "");
        l_layout_child1.setTag(R.id.table_name, "");
        // The display label is stored on the row as well; the container branch of SetRecordDetails
        // reads it back for tags and comments.
        l_layout_child1.setTag(R.id.display_label, display_label);
        l_layout_child1.setTag(R.id.function, functionName);
        l_layout_child1.setGravity(Gravity.CENTER_VERTICAL);

        //Create the name (key) TextView
        TextView text_label = new TextView(getActivity());
        // A generated id keeps the dynamically built label distinct from other views in the
        // hierarchy.
        text_label.setId(View.generateViewId());

        // The label text goes through FromHtml.getText, so HTML in a display label is rendered
        // rather than shown literally.
        text_label.setText(FromHtml.getText(display_label));
        text_label.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorGreyishRed));

        // View type -1 marks this child as a label: the fill pass skips it for values. Every tag
        // it reads with toString is set to "" rather than left null, so reading the label's tags
        // does not throw.
        text_label.setTag(R.id.view_type, "-1");
        text_label.setTag(R.id.name, nametag);
        text_label.setTag(R.id.fieldAccess, access);
        text_label.setTag(R.id.dom_name, "");
        text_label.setTag(R.id.relate_module, "");
        text_label.setTag(R.id.table_name, "");
        text_label.setTag(R.id.function, functionName);

        //Set the Positions
        l_layout_child1.addView(text_label, params_label);

        // Plain fields get an empty value TextView with weight 2 that SetRecordDetails fills in
        // place; container types reuse the layout created in createForm.
        if (layout == null) {
            //Create the answer TextView
            TextView text_value = new TextView(getActivity());
            text_value.setId(View.generateViewId());
            text_value.setText("");
            text_value.setTextColor(ContextCompat.getColor(requireActivity(), R.color.HeaderColor));

            // These tags drive the fill pass: view_type picks the formatting branch, dom_name and
            // function pick option lookups, relate_module decides link targets, and name is the
            // key into mapAccounts.
            text_value.setTag(R.id.view_type, view_type);
            text_value.setTag(R.id.name, name);
            text_value.setTag(R.id.fieldAccess, access);
            text_value.setTag(R.id.dom_name, domName);
            text_value.setTag(R.id.relate_module, relateModule);
            text_value.setTag(R.id.table_name, table_nameValue);
            text_value.setTag(R.id.display_label, display_label);
            text_value.setTag(R.id.function, functionName);
            //Set the Positions
            l_layout_child1.addView(text_value, params_value);

        } else {
            // The container gets its own params with weight 2, so it takes the same two-thirds
            // share of the row as a plain value would.
            LinearLayout.LayoutParams params_value1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setTag(R.id.view_type, view_type);
            layout.setTag(R.id.name, name);
            layout.setTag(R.id.fieldAccess, access);
            // A generated id makes each container distinct even when several rows share a type.
            layout.setId(View.generateViewId());
            layout.setTag(R.id.relate_module, relateModule);
            layout.setTag(R.id.table_name, table_nameValue);
            layout.setTag(R.id.dom_name, domName);
            layout.setTag(R.id.display_label, display_label);
            layout.setTag(R.id.function, functionName);
            layout.setLayoutParams(params_value1);
            layout.setBaselineAligned(false);

            // Added without params, so the row uses the params already set on the container.
            l_layout_child1.addView(layout);
        }

        //Create the Divider
        View viewDivider = new View(getActivity());

        // The divider carries the row's name, access and type, so the view case of
        // SetRecordDetails can apply the same access rule to it as to its row.
        viewDivider.setTag(R.id.name, name);
        viewDivider.setTag(R.id.fieldAccess, access);
        viewDivider.setTag(R.id.view_type, view_type);

        viewDivider.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.colorLightGrey));

        //Adding the View and TextView to layout
        switch (view_type) {
            // Multi-tag rows are inserted at the top: the divider goes in at index 0, then the row
            // at index 0 above it. With tag fields A then B, the list starts row B, divider B, row
            // A, divider A, and the other rows follow. allViews gets the same inserts, so both
            // orders match.
            case "multi-tag":
                allViews.add(0, viewDivider);
                layout1.addView(viewDivider, 0, view_params);

                allViews.add(0, l_layout_child1);
                layout1.addView(l_layout_child1, 0, params);
                break;
            default:
                // Every other row is appended, divider first, so each row sits below its own
                // divider.
                allViews.add(viewDivider);
                layout1.addView(viewDivider, view_params);

                allViews.add(l_layout_child1);
                layout1.addView(l_layout_child1, params);
                break;
        }
    }

    /**
     * Builds the entries of a multi-email, multi-phone or multi-address field inside the row
     * container. It must wait for a layout pass, because the entry width comes from the
     * container's measured width. MoreOrRess false shows at most two entries plus a read more
     * label; true shows all entries plus read less.
     */
    private void CreateViewForMultiField(final String name, final String view_type, final String relate_module, final LinearLayout l_layout_child1, final ArrayList<HashMap<String, Object>> arrayList, final boolean MoreOrRess) {
        l_layout_child1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so each call builds once. Otherwise every
                // later layout pass, including those caused by the views added here, would add
                // another copy of the list.
                l_layout_child1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Entries are sized from the container's measured width minus 50 px; a container
                // 600 px wide gives entries 550 px wide.
                int l_layout_width = l_layout_child1.getMeasuredWidth();
                int no_of_field = arrayList.size();

                // An empty entry list adds nothing, so the container stays empty and the row shows
                // only its label.
                if (no_of_field > 0) {

                    LinearLayout.LayoutParams l_params_ll_outer = new LinearLayout.LayoutParams(l_layout_width - 50, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                    l_params_ll_outer.setMargins(2, 4, 6, 4);

                    LinearLayout.LayoutParams l_params_ll_child = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

                    LinearLayout.LayoutParams l_params_ll_child2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    LinearLayout l_layout_child = new LinearLayout(getActivity());
                    l_layout_child.setLayoutParams(l_params_ll_outer);
                    l_layout_child.setOrientation(LinearLayout.VERTICAL);

                    // The preview limit: with 5 entries and MoreOrRess false, 2 are built and the
                    // toggle reads the more text for 3. With MoreOrRess true, all 5 are built.
                    int num_of_new_fields = no_of_field;
                    if (!MoreOrRess) {
                        if (no_of_field > 2) {
                            num_of_new_fields = 2;
                        }
                    }

                    // One slot per shown entry, so the click lambdas below can reach their own
                    // views through a captured index.
                    LinearLayout[] l_layout_child2 = new LinearLayout[num_of_new_fields];
                    TextView[] text_value = new TextView[num_of_new_fields];
                    TextView[] text_value_dynamic = new TextView[num_of_new_fields];
                    ImageView[] ImageView_info_verify = new ImageView[num_of_new_fields];
                    for (int i = 0; i < num_of_new_fields; i++) {
                        //Crate the Textview for value
                        HashMap<String, Object> map;
                        map = arrayList.get(i);
                        // Email entries get a horizontal row holding the address and a status
                        // icon; the phone and address types add their text views straight to the
                        // vertical container.
                        if ("multi-email".equals(view_type)) {
                            l_layout_child2[i] = new LinearLayout(getActivity());
                            l_layout_child2[i].setOrientation(LinearLayout.HORIZONTAL);
                            l_layout_child2[i].setPadding(5, 5, 5, 5);
                            l_layout_child2[i].setLayoutParams(l_params_ll_outer);

                            ImageView_info_verify[i] = new ImageView(getActivity());
                            ImageView_info_verify[i].setId(View.generateViewId());

                            // A missing status becomes "", which falls to the default envelope
                            // icon. The switch compares the lowercased value, so Valid and VALID
                            // both match valid, and each case also records the color the popup
                            // uses.
                            String valid_invalid = "";
                            int valid_invalid_color = 0;
                            if (map.containsKey("status")) {
                                valid_invalid = map.get("status").toString();
                            }
                            switch (valid_invalid.toLowerCase()) {
                                case "valid":
                                    ImageView_info_verify[i].setBackground(new IconicsDrawable(getActivity())
                                            .icon(FontAwesome.Icon.faw_check_circle).colorRes(R.color.email_valid).sizeDp(15));
                                    valid_invalid_color = R.color.email_valid;
                                    break;
                                case "forcevalid":
                                    ImageView_info_verify[i].setBackground(new IconicsDrawable(getActivity())
                                            .icon(FontAwesome.Icon.faw_check_circle).colorRes(R.color.email_Force_Valid).sizeDp(15));
                                    valid_invalid_color = R.color.email_Force_Valid;
                                    break;
                                case "unsubscribed":
                                case "dnd":
                                    ImageView_info_verify[i].setBackground(new IconicsDrawable(getActivity())
                                            .icon(FontAwesome.Icon.faw_exclamation_triangle).colorRes(R.color.email_UnSubscribe_DND).sizeDp(15));
                                    valid_invalid_color = R.color.email_UnSubscribe_DND;
                                    break;
                                case "invalid":
                                    ImageView_info_verify[i].setBackground(new IconicsDrawable(getActivity())
                                            .icon(FontAwesome.Icon.faw_exclamation_triangle).colorRes(R.color.email_Invalid).sizeDp(15));
                                    valid_invalid_color = R.color.email_Invalid;
                                    break;
                                case "unknown":
                                    ImageView_info_verify[i].setBackground(new IconicsDrawable(getActivity())
                                            .icon(FontAwesome.Icon.faw_question_circle).colorRes(R.color.email_Unknown).sizeDp(15));
                                    valid_invalid_color = R.color.email_Unknown;
                                    break;
                                default:
                                    ImageView_info_verify[i].setBackground(new IconicsDrawable(getActivity())
                                            .icon(FontAwesome.Icon.faw_envelope).colorRes(R.color.email_notverified).sizeDp(15));
                                    valid_invalid_color = R.color.email_notverified;
                                    break;
                            }
                            // l_params_ll_child2 is one params object reused for every icon in
                            // this build, so the gravity and margins set here apply to all of
                            // them.
                            l_params_ll_child2.gravity = Gravity.CENTER_VERTICAL;
                            l_params_ll_child2.setMargins(5, 10, 5, 5);
                            ImageView_info_verify[i].setPadding(5, 5, 5, 5);
                            ImageView_info_verify[i].setLayoutParams(l_params_ll_child2);
                            // The popup listener is attached only when the entry has verified_at;
                            // otherwise tapping the icon does nothing.
                            if (map.containsKey("verified_at")) {
                                String finalVerifiedAt = map.get("verified_at").toString();
                                String finalValid_invalid = valid_invalid;
                                int finalI = i;
                                int finalValid_invalid_color = valid_invalid_color;
                                ImageView_info_verify[i].setOnClickListener(v -> {
                                    //creating a popup menu
                                    PopupMenu popup = new PopupMenu(getActivity(), ImageView_info_verify[finalI]);
                                    //inflating menu from xml resource
                                    popup.inflate(R.menu.global_search);

                                    // The popup shows either Not Verified or the verification
                                    // time, and is colored like the icon.
                                    String str_verified_at = "";
                                    // The status is compared here without lowercasing, so null,
                                    // the text null, notverified or an empty status means no date
                                    // is shown. A zero date or an empty verified_at means the
                                    // same, whatever the status.
                                    if (finalValid_invalid == null || finalValid_invalid.equals("null") || finalValid_invalid.equals("notverified") || finalValid_invalid.equals("") || finalVerifiedAt.equals("0000-00-00 00:00:00") || finalVerifiedAt.isEmpty()) {
                                        str_verified_at = "Not Verified";
                                    } else {
                                        if (!finalVerifiedAt.isEmpty()) {
                                            // The stored time is read as yyyy-MM-dd HH:mm:ss with
                                            // the arguments naming UTC and the LOGIN_TIMEZONE
                                            // preference, and shown in the CRM_DATETIME_FORMAT
                                            // layout.
                                            str_verified_at = Utility.getDateTime(getActivity(), finalVerifiedAt, "yyyy-MM-dd HH:mm:ss",
                                                    "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
                                        }
                                    }

                                    // The popup opens only when there is text to show; an empty
                                    // result from Utility.getDateTime leaves the tap without any
                                    // visible effect.
                                    if (!str_verified_at.equals("")) {
                                        // Only the title of the action_search item of the inflated
                                        // global_search menu is replaced; the menu is reused as a
                                        // one-line label.
                                        MenuItem item = popup.getMenu().findItem(R.id.action_search).setTitle(str_verified_at);
                                        // Next set the title of the MenuItem
                                        SpannableString s = new SpannableString(item.getTitle());
                                        // Now set the color
                                        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), finalValid_invalid_color)), 0, s.length(), 0);
                                        // Set the new title into the Option view
                                        item.setTitle(s);

                                        popup.show();
                                    }
                                });
                            }
                        }

                        // Secondary gray text. Only multi-address entries give it text, the
                        // address type, and only that type adds it to the layout.
                        text_value_dynamic[i] = new TextView(getActivity());
                        text_value_dynamic[i].setId(View.generateViewId());
                        text_value_dynamic[i].setTag(R.id.view_type, view_type);
                        text_value_dynamic[i].setTag(R.id.name, name);
                        text_value_dynamic[i].setTag(R.id.relate_module, relate_module);
                        text_value_dynamic[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_text_faded));

                        // The tappable value of the entry; its tags match those of the row so
                        // later code can tell which field it belongs to.
                        text_value[i] = new TextView(getActivity());
                        text_value[i].setId(View.generateViewId());
                        text_value[i].setTag(R.id.view_type, view_type);
                        text_value[i].setTag(R.id.name, name);
                        text_value[i].setTag(R.id.relate_module, relate_module);

                        if ("multi-phone".equals(view_type)) {
                            // The number from the entry is kept in the originalString tag before
                            // Utils.ApplyMaskingIfConfigured may replace the shown text. The click
                            // handler sends the tag value onward, not the shown text. If masking
                            // throws, the unmasked number stays as the shown text.
                            set_multifield_text = map.containsKey("phone_number") ? String.valueOf(map.get("phone_number")) : "";
                            text_value[i].setTag(R.id.originalString, set_multifield_text);
                            try {
                                // The trimmed length is passed together with the untrimmed text;
                                // MASK_PHONE_NUMBER names the setting to apply.
                                set_multifield_text = Utils.ApplyMaskingIfConfigured(getActivity(), set_multifield_text.trim().length(), set_multifield_text, "MASK_PHONE_NUMBER");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("multi-email".equals(view_type)) {
                            // Same as phones: the address from the entry goes to the
                            // originalString tag, and the shown text may come back from
                            // Utils.ApplyMaskingIfConfigured under MASK_EMAIL_ADDRESS.
                            set_multifield_text = map.containsKey("email_address") ? String.valueOf(map.get("email_address")) : "";
                            text_value[i].setTag(R.id.originalString, set_multifield_text);
                            try {
                                set_multifield_text = Utils.ApplyMaskingIfConfigured(getActivity(), set_multifield_text.trim().length(), set_multifield_text, "MASK_EMAIL_ADDRESS");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("multi-address".equals(view_type)) {
                            // The shown address is combined from the entry by
                            // Utils.GetAddress_Combo, and its type becomes the gray prefix, for
                            // example a type Home shows as Home : above the address.
                            set_multifield_text = Utils.GetAddress_Combo(getActivity(), arrayList, i, "");
                            String address_type = Utils.GetAddress_type(getActivity(), arrayList, i, "type");
                            // The type is skipped when empty or when it is the four-letter text
                            // null, which is how a JSON null can arrive as text.
                            if (!address_type.isEmpty() && !address_type.equals("null")) {
                                text_value_dynamic[i].setText(address_type + " :");
                            }

                        }

                        // Here l_layout_child1 is the field's container, not the row. Clearing it
                        // on the first entry removes the container from an earlier build, so a
                        // toggle rebuild replaces the list instead of stacking a second one. The
                        // clear runs only when the first entry has text.
                        if (set_multifield_text != null && !set_multifield_text.isEmpty()) {
                            if (i == 0) {
                                l_layout_child1.removeAllViews();
                                Utils.SetTextToView(getActivity(), text_value[i], getResources().getString(R.string.hyperlink));
                            }

                        }

                        //TextViews Layout params
                        if ("multi-address".equals(view_type)) {
                            // Address entries pad their type line; the other types pad the value
                            // itself.
                            text_value_dynamic[i].setPadding(2, 6, 2, 2);
                        } else {
                            text_value[i].setPadding(0, 8, 0, 8);
                        }

                        // Style the value by its primary / unsubscribed / invalid flags
                        if (!set_multifield_text.isEmpty()) {
                            Utils.setTextIsSelectable(text_value[i], false, getContext());
                            // HashMapFlagValue passes only the flags present on the entry, so an
                            // entry without flags gives an empty map.
                            String UnderlineTypeFlag = Utils.GetFlagForEditTextMultiField(view_type, HashMapFlagValue(i, arrayList));
                            switch (UnderlineTypeFlag) {
                                case "AllTrue":
                                    text_value[i].setTextColor(getResources().getColor(R.color.faint));
                                    text_value[i].setText(Html.fromHtml("<b><u>" + set_multifield_text + "</b></u>"));
                                    // OR-ing STRIKE_THRU_TEXT_FLAG into the paint flags adds the
                                    // line and keeps flags such as antialiasing already set.
                                    text_value[i].setPaintFlags(text_value[i].getPaintFlags() | STRIKE_THRU_TEXT_FLAG);
                                    break;
                                case "AllFalse":
                                case "else":
                                    // AND-ing with the complement of STRIKE_THRU_TEXT_FLAG clears
                                    // only that bit, so a view that showed struck text does not
                                    // keep it after styling.
                                    text_value[i].setPaintFlags(text_value[i].getPaintFlags() & (~STRIKE_THRU_TEXT_FLAG));
                                    text_value[i].setTextColor(getResources().getColor(com.abdeveloper.library.R.color.black));
                                    text_value[i].setText(Html.fromHtml("<u>" + set_multifield_text + "</u>"));
                                    break;
                                case "unsubscribed":
                                    text_value[i].setPaintFlags(text_value[i].getPaintFlags() | STRIKE_THRU_TEXT_FLAG);
                                    text_value[i].setText(Html.fromHtml("<u>" + set_multifield_text + "</u>"));
                                    text_value[i].setTextColor(getResources().getColor(com.abdeveloper.library.R.color.black));
                                    break;
                                case "invalid":
                                    text_value[i].setTextColor(getResources().getColor(R.color.faint));
                                    text_value[i].setText(Html.fromHtml("<u>" + set_multifield_text + "</u>"));
                                    text_value[i].setPaintFlags(text_value[i].getPaintFlags() & (~STRIKE_THRU_TEXT_FLAG));
                                    break;
                                case "primary":
                                    text_value[i].setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                                    text_value[i].setText(Html.fromHtml("<u>" + set_multifield_text + "</u>"));
                                    text_value[i].setPaintFlags(text_value[i].getPaintFlags() & (~STRIKE_THRU_TEXT_FLAG));
                                    break;
                                case "primary_invalid":
                                    text_value[i].setTextColor(getResources().getColor(R.color.faint));
                                    text_value[i].setText(Html.fromHtml("<b><u>" + set_multifield_text + "</b></u>"));
                                    text_value[i].setPaintFlags(text_value[i].getPaintFlags() & (~STRIKE_THRU_TEXT_FLAG));
                                    break;
                                case "Unsubscribe_invalid":
                                    text_value[i].setTextColor(getResources().getColor(R.color.faint));
                                    text_value[i].setPaintFlags(text_value[i].getPaintFlags() | STRIKE_THRU_TEXT_FLAG);
                                    text_value[i].setText(Html.fromHtml("<u>" + set_multifield_text + "</u>"));
                                    break;
                                case "primary_Unsubscribe":
                                    text_value[i].setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                                    text_value[i].setText(Html.fromHtml("<u>" + set_multifield_text + "</u>"));
                                    text_value[i].setPaintFlags(text_value[i].getPaintFlags() | STRIKE_THRU_TEXT_FLAG);
                                    break;
                            }
                        } else {
                            // An entry without text shows nothing; a tap on it then gives the
                            // Value does not exist warning.
                            text_value[i].setText("");
                        }

                        // The index is copied to an effectively final local so the lambda can
                        // capture it.
                        int finalI1 = i;
                        // The shown text only decides whether the tap does anything. Phone and
                        // email taps send the unmasked original from the originalString tag, while
                        // an address tap searches for the shown text.
                        text_value[finalI1].setOnClickListener(v -> {
                            String text = text_value[finalI1].getText().toString();
                            // Entries with empty text show a warning toast instead of acting.
                            if (!text.isEmpty()) {
                                switch (view_type) {
                                    case "multi-phone":
                                        // Utils.ClickToDialPhone receives the shown text, the
                                        // original number, and this record's module and id.
                                        Utils.ClickToDialPhone(getActivity(), text, text_value[finalI1].getTag(R.id.originalString).toString(), module_name, record_id);
                                        break;
                                    case "multi-email":
                                        // Opens email compose with the unmasked address, this
                                        // record as parent and the record's name from mapAccounts.
                                        // ReturnMapValue gives "" when mapAccounts is null or has
                                        // no name.
                                        Intent intent = new Intent(getActivity(), EmailComposeActivity.class);
                                        intent.putExtra("to_email", text_value[finalI1].getTag(R.id.originalString).toString());
                                        intent.putExtra("module_name", module_name);
                                        intent.putExtra("parent_id", record_id);
                                        intent.putExtra("field_text", ReturnMapValue(mapAccounts, "name"));
                                        intent.putExtra("Type", "CREATE_RECORD");
                                        getActivity().startActivity(intent);
                                        break;
                                    case "multi-address":
                                        // "geo:0,0?q=" asks the map app to search for the text
                                        // instead of centering on coordinates, and the text is
                                        // passed encoded. setPackage limits the intent to Google
                                        // Maps, and startActivity throws ActivityNotFoundException
                                        // when that app is not installed.
                                        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(text));
                                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                        mapIntent.setPackage("com.google.android.apps.maps");
                                        startActivity(mapIntent);
                                        break;
                                }
                            } else {
                                // Reached only for an entry whose shown text is empty.
                                ToastMsgCustom.ShowWarningMsg(getActivity(), "Value does not exist");
                            }
                        });

                        //Creating linearlayout with orientation vertical for every multiple field .

                        if ("multi-address".equals(view_type)) {
                            // Address entries stack their type line above the address in the
                            // vertical container.
                            l_layout_child.addView(text_value_dynamic[i]);
                            l_layout_child.addView(text_value[i]);
                        } else if ("multi-email".equals(view_type)) {
                            // The email text takes the width left beside the icon through
                            // MATCH_PARENT and weight 1; up to two lines are shown, then it is cut
                            // with an ellipsis.
                            l_params_ll_child.gravity = Gravity.CENTER_VERTICAL;
                            l_params_ll_child.setMarginEnd(20);
                            text_value[i].setMaxLines(2);
                            text_value[i].setEllipsize(TextUtils.TruncateAt.END);
                            text_value[i].setLayoutParams(l_params_ll_child);

                            l_layout_child2[i].addView(text_value[i]);
                            l_layout_child2[i].addView(ImageView_info_verify[i]);

                            // The email's horizontal row, not the bare text, goes into the
                            // vertical container.
                            l_layout_child.addView(l_layout_child2[i]);
                        } else {
                            l_layout_child.addView(text_value[i]);
                        }
                    }

                    // Toggle below the entries. It shows the more text with the hidden count in
                    // preview mode, read less when expanded, and is hidden when there are two
                    // entries or fewer.
                    TextView text_more = new TextView(getActivity());
                    text_more.setGravity(Gravity.START);
                    text_more.setPadding(0, 6, 6, 0);
                    Utils.setTextIsSelectable(text_more, true, null);
                    text_more.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));

                    if (!MoreOrRess) {
                        if (no_of_field > 2) {
                            // With 5 entries the count is 5 - 2 = 3, formatted into
                            // tag_readMore_text.
                            text_more.setText(getString(R.string.tag_readMore_text, no_of_field - 2));
                            text_more.setVisibility(View.VISIBLE);
                        } else {
                            text_more.setVisibility(View.GONE);
                        }
                    } else {
                        if (no_of_field > 2) {
                            text_more.setVisibility(View.VISIBLE);
                            text_more.setText(R.string.read_less);
                        } else {
                            text_more.setVisibility(View.GONE);
                        }
                    }

                    // The toggle decides the next state from its own text. If the text ends with
                    // the readMore string it expands; any other text collapses. So
                    // tag_readMore_text must end with the readMore text, or the list never
                    // expands.
                    text_more.setOnClickListener(v -> {
                        String str = text_more.getText().toString();

                        l_layout_child.removeAllViews();

                        // The rebuild registers a new layout listener. Emptying l_layout_child
                        // causes a layout pass, which runs it, and its first entry then clears the
                        // old container.
                        CreateViewForMultiField(name, view_type, relate_module, l_layout_child1, arrayList, (str.endsWith(getString(R.string.readMore))));
                    });

                    l_layout_child.addView(text_more);

                    l_layout_child.setPadding(0, 4, 6, 6);
                    // The whole list goes into the row container with wrap-content params; the
                    // width of each entry comes from the measured value above.
                    l_layout_child1.addView(l_layout_child, params_value_multifield);

                }
            }
        });
    }

    /**
     * Shows the newest comment of a comment field, a by-and-when line, and an Add/View link. The
     * link opens Utils.CommentTypeFieldMethod; on return, the new comment is put at the front of
     * arrayList and both text views are updated in place without rebuilding the row.
     */
    private void createViewForComment(final String fieldNameValue, final String displayLabel, String viewType, String text, String record_name, final String userName,
                                      final String dateTime, final ArrayList<HashMap<String, String>> arrayList, LinearLayout layout, HashMap<String, String> map) {

        // Holds the comment text; a long comment is handed to Utils.addReadMore, and a shorter one
        // is linkified.
        TextView t = new TextView(getActivity());
        t.setId(View.generateViewId());
        t.setTag(R.id.view_type, viewType);
        t.setTag(R.id.name, fieldNameValue);
        t.setTextColor(getResources().getColor(com.abdeveloper.library.R.color.black));
        // Link taps need LinkMovementMethod; setting links clickable alone does not make spans
        // react to touches.
        t.setLinksClickable(true);
        t.setMovementMethod(LinkMovementMethod.getInstance());
        Utils.setTextIsSelectable(t, true, null);

        // Tags naming this module, the record id and the record name ride on the comment view
        // alongside its type.
        t.setTag(R.id.relate_module, module_name);
        t.setTag(R.id.record_id, ReturnMapValue(map, "id"));
        t.setTag(R.id.record_name, ReturnMapValue(map, "name"));
        t.setTag(R.id.view_type, viewType);

        // An empty comment hides the text view. A comment at least
        // Constant.KEY_READ_MORE_READ_LESS characters long goes to Utils.addReadMore; a shorter
        // one is passed through Utils.LinkifyOnComment with the record's module, id and name.
        if (!text.isEmpty()) {
            t.setVisibility(View.VISIBLE);
            if (text.length() >= Constant.KEY_READ_MORE_READ_LESS) {
                Utils.addReadMore(getActivity(), text, t);
            } else {
                SpannableString word = new SpannableString(text);
                // map.get("id") is the record's own id from mapAccounts, passed with the record
                // name to Utils.LinkifyOnComment.
                t.setText(Utils.LinkifyOnComment(getActivity(), word, text, module_name, map.get("id"), record_name));
                t.setLinksClickable(true);
                t.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            t.setVisibility(View.GONE);
        }

        // Final so the result callback below can update the by-and-when line.
        final TextView comment_by_at = new TextView(getActivity());
        comment_by_at.setId(View.generateViewId());
        comment_by_at.setTag(R.id.view_type, viewType);
        comment_by_at.setTag(R.id.name, fieldNameValue);
        comment_by_at.setTextColor(getResources().getColor(com.abdeveloper.library.R.color.black));

        String Comment_by_at;
        // The line shows only when both the user name and the time are non-empty. The time is
        // turned into a span relative to now by Utils.GetRelativeTimeSpanToString.
        if (!userName.isEmpty() && !dateTime.isEmpty()) {
            comment_by_at.setVisibility(View.VISIBLE);
            //Getting the date difference value
            Comment_by_at = Utils.GetRelativeTimeSpanToString(dateTime, getActivity());
            comment_by_at.setText(Html.fromHtml(Utils.ReturnCommentByAndAtValue(userName, Comment_by_at)));
        } else {
            comment_by_at.setVisibility(View.GONE);
        }

        // The link that opens the comment dialog, styled bold, underlined and in the theme color.
        final TextView text_addView = new TextView(getActivity());
        text_addView.setId(View.generateViewId());

        // For a field labelled Notes the link reads Add/View Notes.
        text_addView.setText(Html.fromHtml("<u><b> Add/View " + displayLabel + "</b></u>"));
        Utils.SetTextToView(getActivity(), text_addView, getResources().getString(R.string.hyperlink));
        text_addView.setTextSize(16);
        text_addView.setTextColor(ContextCompat.getColor(requireActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));

        t.setTag(R.id.relate_module, module_name);
        t.setTag(R.id.record_id, ReturnMapValue(map, "id"));
        t.setTag(R.id.record_name, ReturnMapValue(map, "name"));
        t.setTag(R.id.view_type, viewType);

        // The dialog gets the field, the current comment list and this record. Its callback
        // receives the new comment text, its time, the user value and an id.
        text_addView.setOnClickListener(v -> {
            Utils.CommentTypeFieldMethod(getActivity(), displayLabel, "Detail", "", fieldNameValue, record_name, arrayList, module_name, record_id, (resp, dateTime1, res_name, record_id1) -> {

                // The new comment is stored with the same keys SetRecordDetails reads from
                // Utils.GetCommentArray.
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("updated_at", dateTime1);
                hashMap.put("updated_by", res_name);
                hashMap.put("comment", resp);
                hashMap.put("id", record_id1);
                // Inserting at index 0 keeps the newest comment first, the position
                // SetRecordDetails shows, and the next dialog opened from this link gets the
                // updated list.
                arrayList.add(0, hashMap);

                // The new text is shown with the same length rule as the first render.
                if (!resp.isEmpty()) {
                    t.setVisibility(View.VISIBLE);
                    if (resp.length() >= Constant.KEY_READ_MORE_READ_LESS) {
                        Utils.addReadMore(getActivity(), resp, t);
                    } else {
                        SpannableString word = new SpannableString(resp);
                        t.setText(Utils.LinkifyOnComment(getActivity(), word, resp, module_name, map.get("id"), record_name));
                        t.setLinksClickable(true);
                        t.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                } else {
                    t.setVisibility(View.GONE);
                }

                final String[] Comment_by_at1;
                // The line is shown only when both the user value and the time are non-empty.
                if (!res_name.isEmpty() && !dateTime1.isEmpty()) {
                    comment_by_at.setVisibility(View.VISIBLE);
                    //Getting the date difference value
                    Comment_by_at1 = new String[]{Utils.GetRelativeTimeSpanToString(dateTime1, getActivity())};
                    // The user value from the dialog goes through db.getUserFullName, as
                    // updated_by does at first render.
                    comment_by_at.setText(Html.fromHtml(Utils.ReturnCommentByAndAtValue(db.getUserFullName(res_name), Comment_by_at1[0])));
                } else {
                    comment_by_at.setVisibility(View.GONE);
                }
            });
        });

        // Comment text, by-and-when line and link are stacked in that order inside the row
        // container.
        layout.addView(t, params_value_multifield);
        layout.addView(comment_by_at, params_value_multifield);
        layout.addView(text_addView, params_value_multifield);
    }

    /**
     * Shows a rich-text field's HTML in a WebView inside the row container. The HTML is loaded
     * from memory, and a load that ends on about:blank reloads the same content.
     */
    private void createViewForRichText(String nametag, String view_type, String richtext_value, LinearLayout layout) {
        WebView webview = new WebView(requireActivity());

        webview.setId(View.generateViewId());
        webview.setTag(R.id.view_type, view_type);
        webview.setTag(R.id.name, nametag);
        try {
            WebSettings webSettings = webview.getSettings();
            // The HTML is loaded as UTF-8, matching the bytes encoded below.
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setDomStorageEnabled(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);

            // loadData with the base64 encoding takes the HTML as Base64 text, so characters such
            // as # or % in the HTML are not read as URL syntax. The bytes are taken as UTF-8 to
            // match the charset given in the MIME type.
            String encodedRichText = Base64.encodeToString(richtext_value.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING);
            webview.loadData(encodedRichText, "text/html; charset=utf-8", "base64");

            // Link taps are loaded into this same WebView rather than handed to another app.
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                    if (url != null) {
                        view.loadUrl(url);
                    }
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // When a navigation ends on about:blank, the user is warned, history and cache
                    // are cleared and the original HTML is loaded again, so the field returns to
                    // its own content.
                    if ("about:blank".equals(url)) {
                        if (getActivity() != null) {
                            ToastMsgCustom.ShowWarningMsg(getActivity(), "Inappropriate URL please check your URL...");
                        }
                        view.clearHistory();
                        view.clearCache(true);
                        // encodedRichText is effectively final, so the client can reload the exact
                        // text encoded above.
                        view.loadData(encodedRichText, "text/html; charset=utf-8", "base64");
                    }
                }
            });
        } catch (Exception e) {
            // A failure while setting up the WebView is printed, and the WebView is still added,
            // without its content.
            e.printStackTrace();
        }

        LinearLayout.LayoutParams richText_view_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        richText_view_params.setMargins(0, 0, 0, 0);

        // The WebView is sized to its content and added to the row container.
        layout.addView(webview, richText_view_params);
    }

    /**
     * Close icon of a tag chip: the icon turns into a spinner and set-tagdata removes the tag
     * (tag_id with isremove "true") from this record. ContactTagResponseListener then redraws the
     * chips without it, or restores the icon and shows the error.
     */
    void handleAddTagClick(Chip chip2, String tag_id, ArrayList Selected, HashMap TagData, ChipGroup chip_group_language, LinearLayout layout,
                           String dis_label, boolean MoreOrRess, View v) {
        // A spinning progress drawable, tinted with the theme color, replaces the chip's close
        // icon while the removal request runs.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(getActivity());
        circularProgressDrawable.setCenterRadius(10f);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setColorFilter(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")), PorterDuff.Mode.SRC_ATOP);
        circularProgressDrawable.start();
        chip2.setCloseIcon(circularProgressDrawable);

        // The request carries a single entry: the tag id with isremove set to true.
        ArrayList<HashMap<String, String>> Selected1 = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map1 = new HashMap<String, String>();
        map1.put("id", tag_id);
        map1.put("isremove", "true");
        Selected1.add(map1);

        // The response listener receives this fragment and everything needed to redraw this
        // field's chips or restore the close icon.
        TagModuleConcept.Set_tagData_API(getActivity(), module_name, record_id, Selected1,
                new ContactTagResponseListener(this, circularProgressDrawable, chip2, Selected, TagData, chip_group_language, layout, dis_label, MoreOrRess));
    }

    /**
     * Builds this field's tag chips in a new ChipGroup: one chip per shown tag, then an add chip
     * and a more/less chip. It does nothing while detached. MoreOrRess false limits the tags to
     * two; each entry of Selected is read for name and id.
     */
    final void CreateAddTag(LinearLayout layout, String dis_label, ArrayList<HashMap<String, String>> Selected, boolean MoreOrRess) {
        if (getActivity() != null) {
            // With 5 tags and MoreOrRess false, 2 chips are built and the more chip reads the text
            // for 3.
            int noOfTags = Selected.size();
            ChipGroup chip_group_language = new ChipGroup(getActivity());
            Chip readMore = new Chip(getActivity());

            int recordsToShow = noOfTags;

            if (!MoreOrRess) {
                if (noOfTags > 2) {
                    recordsToShow = 2;
                }
            }

            // Each tag chip shows its name, cut with an ellipsis, with a theme-colored close icon
            // and outline.
            for (int i = 0; i < recordsToShow; i++) {
                HashMap<String, String> TagData = Selected.get(i);

                String tag_name = TagData.get("name");
                String tag_id = TagData.get("id");

                Chip chip2 = new Chip(requireActivity());
                chip2.setText(tag_name);
                chip2.setCloseIconResource(R.drawable.ic_close);
                chip2.setChipEndPadding(18);
                chip2.setChipStartPadding(2);
                chip2.setEllipsize(TextUtils.TruncateAt.END);
                chip2.setTextSize(14);
                chip2.setCloseIconVisible(true);
                // THEME_COLOR_PRIMARY is used as a color resource id and resolved through
                // getResources().getColor.
                chip2.setCloseIconTint(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                chip2.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                chip2.setChipStrokeWidth(2f);
                chip2.setChipBackgroundColorResource(android.R.color.transparent);
                // The close-icon listener gets the chip, its tag id, the whole Selected list, this
                // group and the container, so it can act on the entire field.
                chip2.setOnCloseIconClickListener(new ContactInformationTagClickListener(this, chip2, tag_id, Selected, TagData, chip_group_language, layout, dis_label, MoreOrRess));

                chip_group_language.addView(chip2);
            }

            // The add chip is labelled with R.string.add_tag filled with the field's display
            // label, and it sits after the tag chips.
            Chip chip = new Chip(requireActivity());
            // 4 dp turned into pixels for the current screen density; it is used as the padding of
            // the more chip.
            int padding2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            chip.setText(getString(R.string.add_tag, dis_label));
            chip.setChipEndPadding(8);
            chip.setTextSize(14);
            chip.setTextColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
            chip.setCloseIconTint(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
            chip.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
            chip.setChipStrokeWidth(2f);
            chip.setChipBackgroundColorResource(android.R.color.transparent);
            chip_group_language.addView(chip);

            // Opens the multi-choice tag picker with the current tags. A non-empty result replaces
            // the tags and rebuilds the field; an empty result leaves the chips as they are.
            chip.setOnClickListener(v -> {
                TagModuleConcept.TagSelectedListPOP(getActivity(), "multi-choice", dis_label, module_name, record_id, Selected, arrayList -> {
                    int selected_size = arrayList.size();
                    if (selected_size > 0) {
                        chip_group_language.removeAllViews();
                        // The old group is removed from the container before CreateAddTag adds a
                        // new one.
                        layout.removeAllViews();
                        // Selected is refilled in place rather than replaced, so listeners that
                        // captured this list see the new tags.
                        Selected.clear();

                        for (int i = 0; i < selected_size; i++) {
                            // Adding at index i on a cleared list appends in picker order.
                            Selected.add(i, arrayList.get(i));
                        }

                        // Rebuilds with the same MoreOrRess value, so an expanded field stays
                        // expanded.
                        layout.requestFocus();
                        CreateAddTag(layout, dis_label, Selected, MoreOrRess);
                    }
                }, true, false, false);
            });

            // Padding from the dp value computed above.
            readMore.setPadding(padding2, padding2, padding2, padding2);
            // Same rule as the other lists: the more text with the hidden count in preview, read
            // less when expanded, hidden with two tags or fewer.
            if (!MoreOrRess) {
                if (noOfTags > 2) {
                    readMore.setText(requireActivity().getString(R.string.tag_readMore_text, noOfTags - 2));
                    readMore.setVisibility(View.VISIBLE);
                } else {
                    readMore.setVisibility(View.GONE);
                }
            } else {
                if (noOfTags > 2) {
                    readMore.setVisibility(View.VISIBLE);
                    readMore.setText(requireActivity().getString(R.string.read_less));
                } else {
                    readMore.setVisibility(View.GONE);
                }
            }
            readMore.setChipEndPadding(8);
            readMore.setTextColor(ContextCompat.getColor(requireActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            readMore.setChipStartPadding(2);
            readMore.setTextSize(14);
            readMore.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.red_app));
            readMore.setChipBackgroundColorResource(android.R.color.transparent);
            chip_group_language.addView(readMore);

            // The toggle empties this group and builds a new one. It expands when its text ends
            // with the readMore string; otherwise it collapses.
            readMore.setOnClickListener(v -> {
                String str = readMore.getText().toString();
                chip_group_language.removeAllViews();
                CreateAddTag(layout, dis_label, Selected, (str.endsWith(requireActivity().getString(R.string.readMore))));
            });

            LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            txtParams.setMargins(0, 0, 0, 0);
            // The group is added at the end of the container.
            layout.addView(chip_group_language, txtParams);
        }
    }

    /**
     * Parses the response into mapAccounts and the three multi-field lists, tells the host through
     * CallPermissionCode, then fills the rows. Every path dismisses the loading dialog, and a
     * failure shows an error dialog instead of filling.
     */
    private void getRecordDetails() {
        // A null or empty response takes the same path as a non-200 status: dismiss, notify the
        // host, error dialog.
        if (response != null && !response.isEmpty()) {
            try {
                // The lists are reset so a retained instance parsing a second time does not mix in
                // entries from the first.
                arrayListAccounts = new ArrayList<>();
                arrayList_multi_fields_address = new ArrayList<>();
                arrayList_multi_fields_phone = new ArrayList<>();
                arrayList_multi_fields_email = new ArrayList<>();

                JSONObject jsonObject = new JSONObject(response);
                // Matches a status of 200, given as a number or a numeric string. Any other code
                // dismisses the dialog, notifies the host and shows the error dialog. A missing or
                // non-numeric "status" throws JSONException, which the catch at the end handles.
                if (jsonObject.getInt("status") == 200) {
                    JSONObject object;
                    // With error_message present, entry_list is not read and arrayListAccounts
                    // stays empty from the reset above. Execution still reaches
                    // CallPermissionCode below, once. It also reaches
                    // SetRecordDetails, whose loop then does nothing and which only dismisses the
                    // dialog.
                    if (jsonObject.has("error_message")) {
                        AlertDialogCustom.dismissDialog(getContext());
                    } else {
                        // entry_list supplies the record id, its module name and name_value_list;
                        // a missing key throws JSONException and ends in the catch below.
                        object = jsonObject.getJSONObject("entry_list");
                        mapAccounts = new HashMap<>();

                        mapAccounts.put("id", object.getString("id"));
                        mapAccounts.put("module_name", object.getString("module_name"));

                        // name_value_list is read with getString and parsed again, so it works
                        // whether it arrives as a nested object or as a string holding one.
                        JSONObject jsonObject1 = new JSONObject(object.getString("name_value_list"));
                        Iterator keys = jsonObject1.keys();
                        // Each key is a field name, and its value is an object of plain entries.
                        while (keys.hasNext()) {
                            String key = "" + keys.next();
                            try {
                                // outer JSONObject
                                JSONObject jsonObject_inner_values = new JSONObject(jsonObject1.getString(key));

                                // Each plain entry of a field writes to the same mapAccounts key.
                                // A "value" entry stores its text, and any other plain key stores
                                // "" only when nothing is stored yet, so the field keeps its text
                                // whatever order the entries are read in.
                                Iterator iter = jsonObject_inner_values.keys();
                                // Example: field status holding label Status and value New ends
                                // with mapAccounts status = New. The same field with only a label
                                // entry ends with "".
                                while (iter.hasNext()) {
                                    String key1 = (String) iter.next();
                                    try {
                                        // Nested objects are skipped; only plain entries are read below
                                        new JSONObject(jsonObject_inner_values.getString(key1));
                                    } catch (Exception e) {
                                        // Plain entry: keep its "value", otherwise store an empty value if none is stored
                                        if (key1.equals("value"))
                                            mapAccounts.put(key, jsonObject_inner_values.getString(key1));
                                        else if (!mapAccounts.containsKey(key))
                                            mapAccounts.put(key, "");
                                    }
                                }
                            } catch (Exception e) {
                                // A field whose text is not a JSON object dismisses the dialog and
                                // is left out of mapAccounts; the loop carries on with the next
                                // key.
                                AlertDialogCustom.dismissDialog(getContext());
                                e.printStackTrace();
                            }
                        }
                        // The single record map; SetRecordDetails reads it back through
                        // arrayListAccounts.
                        arrayListAccounts.add(mapAccounts);

                        arrayList_multi_fields_email = new ArrayList<>();
                        arrayList_multi_fields_phone = new ArrayList<>();

                        // Addresses come from multi_fields.hiddenAddress as JSON. Without it, the
                        // address list stays empty from the reset above.
                        if (object.has("multi_fields")) {
                            JSONObject multi_fields_json_object = object.getJSONObject("multi_fields");
                            if (multi_fields_json_object.has("hiddenAddress")) {
                                arrayList_multi_fields_address = Utils.Get_MultiField_JSONData_To_ArrayMap(multi_fields_json_object.getJSONArray("hiddenAddress"));
                            }
                        }

                        // Emails and phones arrive as plain field text, email_json and phone_json,
                        // in the record map and are converted to entry maps here. A record without
                        // them passes "".
                        HashMap<String, String> map = arrayListAccounts.get(0);
                        String email_json = map.containsKey("email_json") ? map.get("email_json") : "";
                        String phone_json = map.containsKey("phone_json") ? map.get("phone_json") : "";
                        arrayList_multi_fields_email = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(email_json, "", getActivity());
                        arrayList_multi_fields_phone = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(phone_json, "", getActivity());
                    }

                    // The host is notified before the rows are filled.
                    CallPermissionCode();

                    SetRecordDetails();

                } else {
                    // Any status other than 200: the dialog is dismissed only while attached, the
                    // host is notified, and the error dialog is shown. No row is filled, so values
                    // keep the empty text they were built with.
                    if (getActivity() != null) {
                        AlertDialogCustom.dismissDialog(getActivity());
                    }
                    CallPermissionCode();
                    Utils.showAlertDialog(getActivity(), "Server Response", "Unable to fetch records Details", "MESSAGE_ERROR_TYPE");
                }

            } catch (JSONException e) {
                // A parse failure also skips filling. Unlike the two other failure paths, it
                // notifies the host only while attached and shows no error dialog.
                e.printStackTrace();
                if (getActivity() != null) {
                    AlertDialogCustom.dismissDialog(getActivity());
                    CallPermissionCode();
                }
            }
        } else {
            if (getActivity() != null) {
                AlertDialogCustom.dismissDialog(getActivity());
            }

            CallPermissionCode();
            Utils.showAlertDialog(getActivity(), "Server Response", "Unable to fetch records Details", "MESSAGE_ERROR_TYPE");
        }
    }

    /**
     * Fills every row in allViews from each record map, normally the single map from
     * getRecordDetails. It then sets up the converted-lead panel and dismisses the loading dialog.
     * Rows are matched to fields through their tags, so it must run after createForm built them.
     */
    public void SetRecordDetails() {

        String name = "", first_name = "", last_name = "",
                account_id_name = "", contact_id_name = "", opportunity_id_name = "",
                phone_json = "";
        String status = "";
        String assigned_user_id = "";

        for (int i = 0; i < arrayListAccounts.size(); i++) {
            //Setting data to UI
            mapAccounts = arrayListAccounts.get(i);
            if (module_name.equals("Account")) {
                name = mapAccounts.get("name");
            } else {
                first_name = mapAccounts.get("first_name");
                last_name = mapAccounts.get("last_name");
            }
            // The *_id_name values become the converted panel's link text, and the *_id values are
            // kept in fields for its click listeners.
            account_id_name = mapAccounts.get("account_id_name");
            contact_id_name = mapAccounts.get("contact_id_name");
            opportunity_id_name = mapAccounts.get("opportunity_id_name");
            account_id = mapAccounts.get("account_id");
            contact_id = mapAccounts.get("contact_id");
            opportunity_id = mapAccounts.get("opportunity_id");

            phone_json = mapAccounts.get("phone_json");
            // A record without status gives "", which keeps the converted panel hidden.
            if (mapAccounts.containsKey("status")) {
                status = mapAccounts.get("status");
            } else {
                status = "";
            }
            // The record's assigned user is passed to Utils.RestrictFieldsAccess for each row and
            // divider.
            assigned_user_id = mapAccounts.get("assigned_user_id");

            // allViews holds only row layouts and divider Views. The lowercased class name sends
            // them to the linearlayout and view cases; any other name would be left untouched.
            for (View view : allViews) {
                String className = Utils.getClassName(view.getClass());
                switch (className.toLowerCase()) {
                    case "linearlayout": {
                        LinearLayout linearLayout = (LinearLayout) view;
                        String name_tag = linearLayout.getTag(R.id.name).toString();
                        String fieldAccess = null;
                        fieldAccess = linearLayout.getTag(R.id.fieldAccess).toString();
                        // Access is applied with the row's access tag before its values are
                        // filled.
                        Utils.RestrictFieldsAccess(getActivity(), linearLayout, assigned_user_id, fieldAccess);
                        // A row's children are its label TextView, then either a value TextView or
                        // a container LinearLayout.
                        if (linearLayout.getChildCount() > 0) {
                            for (int j = 0; j < linearLayout.getChildCount(); j++) {
                                View childView = linearLayout.getChildAt(j);
                                String childClassName = Utils.getClassName(childView.getClass());
                                switch (childClassName.toLowerCase()) {
                                    // Labels and values both arrive here; the view type tag tells
                                    // them apart.
                                    case "textview": {
                                        TextView textView = (TextView) childView;
                                        Utils.setTextIsSelectable(textView, true, null);

                                        String fields_name = "";
                                        fields_name = textView.getTag(R.id.name).toString();
                                        String field_dom_name = null;
                                        field_dom_name = textView.getTag(R.id.dom_name).toString();
                                        String fields_view_type = null;
                                        fields_view_type = textView.getTag(R.id.view_type).toString();
                                        String field_relate_module = textView.getTag(R.id.relate_module).toString();

                                        // Labels carry view type -1 and keep their text.
                                        if (!fields_view_type.equals("-1")) {
                                            String function = textView.getTag(R.id.function).toString();

                                            // With no options name but a function, the options
                                            // name is derived from the function by
                                            // Utils.GetFunctionToOptionName.
                                            if (field_dom_name != null && field_dom_name.isEmpty() && function != null && !function.isEmpty()) {
                                                field_dom_name = Utils.GetFunctionToOptionName(function);
                                            }

                                            // No options name, or undefined or
                                            // date_range_search_dom, means the value is shown by
                                            // view type. Any other options name sends it to the
                                            // lookup branch below.
                                            if (field_dom_name.equals("") || field_dom_name.equals("undefined") || field_dom_name.equals("date_range_search_dom")) {
                                                switch (fields_view_type) {
                                                    // A flex-relate field becomes a link only when
                                                    // parent_type, parent_module and parent_id are all
                                                    // present and non-empty and db.getModuleName returns
                                                    // a non-empty name for the parent module. Otherwise
                                                    // the value is left blank.
                                                    case "flex-relate":
                                                        if (getActivity() != null) {
                                                            String parent_type = "";
                                                            if (mapAccounts.containsKey("parent_type"))
                                                                parent_type = mapAccounts.get("parent_type");

                                                            String parent_module = "";
                                                            if (mapAccounts.containsKey("parent_module"))
                                                                parent_module = mapAccounts.get("parent_module");

                                                            String parent_id = "";
                                                            if (mapAccounts.containsKey("parent_id"))
                                                                parent_id = mapAccounts.get("parent_id");

                                                            String relate_module_name = db.getModuleName(parent_module, "module_name", "module_singular");
                                                            if (parent_type != null && parent_id != null && parent_module != null && relate_module_name != null) {
                                                                if (!relate_module_name.isEmpty() && !parent_type.isEmpty() && !parent_module.isEmpty() && !parent_id.isEmpty()) {
                                                                    textView.setText(Html.fromHtml("<u>" + GetDataFromMapAccounts(mapAccounts, fields_name) + "</u>"));
                                                                    Utils.SetTextToView(getActivity(), textView, getResources().getString(R.string.hyperlink));
                                                                    textView.setTextColor(ContextCompat.getColor(requireActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));

                                                                    String finalParent_id1 = parent_id;
                                                                    String finalParent_module1 = parent_module;
                                                                    // A tap opens the parent record through
                                                                    // GetDetailBasedModule.
                                                                    textView.setOnClickListener(v -> GetDetailBasedModule(finalParent_id1, finalParent_module1));
                                                                }
                                                            }
                                                        }
                                                        break;
                                                    // Text is rendered through FromHtml and tagged with
                                                    // this record. Long text is handed to
                                                    // Utils.addReadMore.
                                                    case "textarea":
                                                        if (getActivity() != null) {
                                                            textView.setText(FromHtml.getText(GetDataFromMapAccounts(mapAccounts, fields_name)));
                                                            textView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.HeaderColor));

                                                            textView.setTag(R.id.relate_module, module_name);
                                                            textView.setTag(R.id.record_id, ReturnMapValue(mapAccounts, "id"));
                                                            textView.setTag(R.id.record_name, ReturnMapValue(mapAccounts, "name"));
                                                            // The length check is posted, so it runs after this
                                                            // fill pass on the text just set.
                                                            textView.post(() -> {
                                                                String text = textView.getText().toString();
                                                                if (textView.getText().length() >= Constant.KEY_READ_MORE_READ_LESS) {
                                                                    Utils.addReadMore(getActivity(), text, textView);
                                                                }
                                                            });
                                                        }
                                                        break;
                                                    // A relate field's id is the field value, and its
                                                    // shown name comes from the field name plus _name.
                                                    // For account_id, the name is read from
                                                    // account_id_name.
                                                    case "relate":
                                                        if (getActivity() != null) {
                                                            String relate_name = fields_name + "_name";
                                                            String relate_id = "";
                                                            if (mapAccounts.containsKey(fields_name)) {
                                                                relate_id = GetDataFromMapAccounts(mapAccounts, fields_name);
                                                            }

                                                            String relate_name_value = "";
                                                            if (mapAccounts.containsKey(relate_name)) {
                                                                relate_name_value = mapAccounts.get(relate_name);
                                                            }

                                                            // A link is made only for a relate module other than
                                                            // User, a field that is neither assign_user_id nor
                                                            // team_set_id, and a non-empty id.
                                                            if (!"User".equals(field_relate_module) && field_relate_module != null && !field_relate_module.equals("") && !"assign_user_id".equals(fields_name) && !"team_set_id".equals(fields_name) && (relate_id != null && !relate_id.isEmpty())) {
                                                                textView.setText(Html.fromHtml(relate_name_value));
                                                                Utils.SetTextToView(getActivity(), textView, getResources().getString(R.string.hyperlink));
                                                                textView.setPaintFlags(textView.getPaintFlags() | UNDERLINE_TEXT_FLAG);
                                                                textView.setTextColor(ContextCompat.getColor(requireActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));

                                                                Utils.setTextIsSelectable(textView, false, getContext());
                                                                String finalRelate_id = relate_id;
                                                                textView.setOnClickListener(v -> GetDetailBasedModule(finalRelate_id, field_relate_module));

                                                                // Leaves the switch early, so the plain-text branch
                                                                // below does not overwrite the link.
                                                                break;
                                                            }

                                                            // User relates show the value from
                                                            // db.getUserFullName and fall back to the _name
                                                            // field when it is empty; team_set_id shows
                                                            // Utils.GetTeamName for the id; anything else shows
                                                            // the _name text.
                                                            if (field_relate_module.equals("User")) {
                                                                String User_Name = db.getUserFullName(relate_id);

                                                                if (User_Name.isEmpty()) {
                                                                    User_Name = mapAccounts.containsKey(fields_name + "_name") ? mapAccounts.get(fields_name + "_name") : "";
                                                                }

                                                                textView.setText(Html.fromHtml(User_Name));
                                                                textView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.HeaderColor));
                                                            } else if ("team_set_id".equals(fields_name)) {
                                                                textView.setText(Utils.GetTeamName(getActivity(), relate_id));
                                                            } else {
                                                                textView.setText(FromHtml.getText(relate_name_value));
                                                            }
                                                            textView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.HeaderColor));
                                                        }
                                                        break;
                                                    // Text relationships always show the _name text.
                                                    // They become links when a relate module and an id
                                                    // are present, with no exception for User.
                                                    case "text-relationship": {
                                                        if (getActivity() != null) {

                                                            String relate_name = fields_name + "_name";
                                                            String relate_id = "";
                                                            if (mapAccounts.containsKey(fields_name)) {
                                                                relate_id = GetDataFromMapAccounts(mapAccounts, fields_name);
                                                            }
                                                            textView.setText(Html.fromHtml(mapAccounts.containsKey(relate_name) ? mapAccounts.get(relate_name) : ""));
                                                            if (getActivity() != null) {
                                                                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.HeaderColor));
                                                            }

                                                            if ((field_relate_module != null && !field_relate_module.isEmpty() && (relate_id != null && !relate_id.isEmpty()))) {
                                                                textView.setPaintFlags(textView.getPaintFlags() | UNDERLINE_TEXT_FLAG);
                                                                Utils.SetTextToView(getActivity(), textView, getResources().getString(R.string.hyperlink));
                                                                textView.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));

                                                                String finalRelate_id = relate_id;
                                                                textView.setOnClickListener(v -> GetDetailBasedModule(finalRelate_id, field_relate_module));
                                                            }
                                                        }
                                                    }
                                                    break;
                                                    case "date":
                                                        if (getActivity() != null) {
                                                            String data_date = GetDataFromMapAccounts(mapAccounts, fields_name);
                                                            // Stored dates are read as yyyy-MM-dd and formatted
                                                            // by the CRM_DATE_FORMAT setting. The time and
                                                            // datetime cases follow the same pattern, and
                                                            // datetime also passes UTC and the LOGIN_TIMEZONE
                                                            // key.
                                                            data_date = Utility.getDate(getActivity(), data_date, "yyyy-MM-dd", "CRM_DATE_FORMAT", "");
                                                            textView.setText(data_date);

                                                            textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.HeaderColor));
                                                        }
                                                        break;
                                                    case "time":
                                                        if (getActivity() != null) {
                                                            String data_time = GetDataFromMapAccounts(mapAccounts, fields_name);
                                                            data_time = Utility.getTime(getActivity(), data_time, "HH:mm:ss", "CRM_TIME_FORMAT", "");
                                                            textView.setText(data_time);

                                                            textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.HeaderColor));
                                                        }
                                                        break;
                                                    case "datetime":
                                                        if (getActivity() != null) {
                                                            String data_date_time = GetDataFromMapAccounts(mapAccounts, fields_name);
                                                            data_date_time = Utility.getDateTime(getActivity(), data_date_time, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
                                                            textView.setText(data_date_time);

                                                            textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.HeaderColor));
                                                        }

                                                        break;
                                                    case "multi-select":
                                                        if (getActivity() != null) {
                                                            textView.setText(FromHtml.getText(GetDataFromMapAccounts(mapAccounts, fields_name)));
                                                            textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.HeaderColor));
                                                        }
                                                        break;
                                                    case "currency":
                                                        if (getActivity() != null) {
                                                            String data_value = GetDataFromMapAccounts(mapAccounts, fields_name);
                                                            textView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.HeaderColor));
                                                            // An empty currency becomes 0 before conversion, so
                                                            // the field shows a formatted zero rather than
                                                            // nothing.
                                                            if (data_value == null || data_value.isEmpty()) {
                                                                data_value = "0";
                                                            }

                                                            textView.setText(FromHtml.getText(Utils.GetConvertCurrency(getActivity(), data_value)));
                                                        }
                                                        break;
                                                    default:
                                                        // Plain values: numeric text is parsed and
                                                        // reformatted, except for the source and destination
                                                        // number fields and the phone and whatsapp-number
                                                        // types, whose digits stay as stored.
                                                        String data_value = GetDataFromMapAccounts(mapAccounts, fields_name);
                                                        textView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.HeaderColor));
                                                        if (data_value == null || data_value.equals("")) {
                                                            textView.setText(FromHtml.getText(data_value));
                                                        } else if (Utils.isNumeric(data_value) && !fields_name.equals(Constant.Source_number) && !fields_name.equals(Constant.Destination_number) && !fields_view_type.equals("whatsapp-number") && !fields_view_type.equals("phone")) {
                                                            // The text is trimmed before Double.parseDouble;
                                                            // 42.50 parses to 42.5 before Utils.StringConversion
                                                            // formats it.
                                                            textView.setText(FromHtml.getText(Utils.StringConversion(Double.parseDouble(data_value.trim()))));
                                                        } else if (fields_name.equals("name") && module_name.equals("Call")) {
                                                            SpannableString word = new SpannableString(data_value);
                                                            textView.setText(Utils.SetSubjectFieldValueAfterMasking(getActivity(), word, data_value));
                                                        } else {
                                                            textView.setText(FromHtml.getText(data_value));
                                                        }
                                                        break;
                                                }
                                            } else {
                                                try {
                                                    // Option-backed fields. Any exception here is
                                                    // printed and leaves the text as it was before the
                                                    // failing call.
                                                    switch (fields_view_type) {
                                                        case "multi-select":
                                                            // Stored multi-select keys are mapped through the
                                                            // options list by
                                                            // Utils.GetMultiSelectValueBasedOnKey before
                                                            // rendering.
                                                            textView.setText(FromHtml.getText(Utils.GetMultiSelectValueBasedOnKey(getActivity(), field_dom_name, GetDataFromMapAccounts(mapAccounts, fields_name), "").toString()));
                                                            textView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.HeaderColor));
                                                            break;
                                                        case "flex-relate": {
                                                            String parent_type = "";
                                                            if (mapAccounts.containsKey("parent_type"))
                                                                parent_type = mapAccounts.get("parent_type");

                                                            String parent_module = "";
                                                            if (mapAccounts.containsKey("parent_module"))
                                                                parent_module = mapAccounts.get("parent_module");

                                                            String parent_id = "";
                                                            if (mapAccounts.containsKey("parent_id"))
                                                                parent_id = mapAccounts.get("parent_id");

                                                            // Same link rule as the type-based flex-relate case,
                                                            // but without the db.getModuleName check.
                                                            if (parent_type != null && parent_id != null && parent_module != null && !parent_type.isEmpty() && !parent_module.isEmpty() && !parent_id.isEmpty()) {
                                                                textView.setText(Html.fromHtml("<u>" + GetDataFromMapAccounts(mapAccounts, fields_name) + "</u>"));
                                                                Utils.SetTextToView(getActivity(), textView, getResources().getString(R.string.hyperlink));
                                                                textView.setTextColor(ContextCompat.getColor(requireActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));

                                                                String finalParent_id1 = parent_id;
                                                                String finalParent_module1 = parent_module;
                                                                Utils.setTextIsSelectable(textView, false, getContext());
                                                                textView.setOnClickListener(v -> GetDetailBasedModule(finalParent_id1, finalParent_module1));
                                                            }
                                                        }
                                                        break;
                                                        case "select":
                                                            String temp_dom_value = GetDataFromMapAccounts(mapAccounts, fields_name);

                                                            // The raw stored key and all rows go to
                                                            // ValidateDependentFields before the text is
                                                            // replaced by its label.
                                                            ValidateDependentFields.CheckDependencyOnDetailView(getActivity(), module_name, fields_name, temp_dom_value, allViews);

                                                            // The shown text is the label that
                                                            // Utils.GetkeyBasedOnDomValue finds for the stored
                                                            // key in this options list.
                                                            textView.setText(FromHtml.getText(Utils.GetkeyBasedOnDomValue(getActivity(), field_dom_name, temp_dom_value)));
                                                            textView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.HeaderColor));

                                                            break;
                                                        default:
                                                            textView.setText(FromHtml.getText(GetDataFromMapAccounts(mapAccounts, fields_name)));
                                                            textView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.HeaderColor));
                                                            break;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            textView.setPadding(0, 0, 0, 20);

                                            // Everything below works on the shown text produced
                                            // above, not on the raw map value.
                                            String textValue = textView.getText().toString();

                                            // Source and destination numbers are underlined,
                                            // theme-colored and possibly masked. A tap passes the
                                            // current shown text and the unmasked value to
                                            // Utils.ClickToDialPhone.
                                            if (fields_name.equals(Constant.Source_number) || fields_name.equals(Constant.Destination_number)) {
                                                if (getActivity() != null) {
                                                    try {
                                                        textView.setText(Html.fromHtml("<u>" + Utils.ApplyMaskingIfConfigured(getActivity(), textValue.trim().length(), textValue, "MASK_PHONE_NUMBER") + "</u>"));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        textView.setText(Html.fromHtml("<u>" + textValue + "</u>"));
                                                    }
                                                    textView.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                                                    Utils.setTextIsSelectable(textView, false, getContext());

                                                    // Tap dials the unmasked number
                                                    String finalTextValue = textValue;
                                                    textView.setOnClickListener(v -> Utils.ClickToDialPhone(getActivity(), textView.getText().toString(), finalTextValue, module_name, record_id));
                                                }
                                            }

                                            String tag_view_type = textView.getTag(R.id.view_type).toString();
                                            // Email rows act only when the whole shown text
                                            // matches Patterns.EMAIL_ADDRESS.
                                            if ((tag_view_type.equals("email") || tag_view_type.equals("multi-email")) && textValue.matches(Patterns.EMAIL_ADDRESS.toString())) {

                                                // With ISEMPTY set, the address is shown underlined,
                                                // and a tap opens email compose with the unmasked
                                                // address and this record as parent.
                                                if (myPreference.getBooleanData("ISEMPTY")) {
                                                    if (getActivity() != null) {
                                                        try {
                                                            textView.setText(Html.fromHtml("<u>" + Utils.ApplyMaskingIfConfigured(getActivity(), textValue.trim().length(), textValue, "MASK_EMAIL_ADDRESS") + "</u>"));
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            textView.setText(Html.fromHtml("<u>" + textValue + "</u>"));
                                                        }
                                                        textView.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));

                                                        String finalTextValue = textValue;
                                                        textView.setOnClickListener(v -> {
                                                            Intent intent = new Intent(getActivity(), EmailComposeActivity.class);
                                                            intent.putExtra("to_email", finalTextValue);
                                                            intent.putExtra("module_name", module_name);
                                                            intent.putExtra("parent_id", ReturnMapValue(mapAccounts, "id"));
                                                            intent.putExtra("field_text", ReturnMapValue(mapAccounts, "name"));
                                                            intent.putExtra("Type", "CREATE_RECORD");
                                                            getActivity().startActivity(intent);
                                                        });
                                                    }
                                                } else {
                                                    // Without ISEMPTY, the possibly masked text is shown
                                                    // and Linkify turns any email address in it into a
                                                    // link.
                                                    try {
                                                        textView.setText(Utils.ApplyMaskingIfConfigured(getActivity(), textValue.trim().length(), textValue, "MASK_EMAIL_ADDRESS"));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        textView.setText(textValue);
                                                    }
                                                    Linkify.addLinks(textView, Linkify.EMAIL_ADDRESSES);
                                                }
                                            } else if (tag_view_type.equals("url") && textValue.matches(Patterns.WEB_URL.toString())) {
                                                // Linkify turns web addresses in the shown text into
                                                // tappable links; the audio case below does the same
                                                // for any non-empty value.
                                                Linkify.addLinks(textView, Linkify.WEB_URLS);
                                            } else if (tag_view_type.equals("audio") && (textValue != null && !textValue.isEmpty())) {
                                                Linkify.addLinks(textView, Linkify.WEB_URLS);
                                            } else if (textValue.length() >= 10 && textValue.matches(Patterns.PHONE.toString()) && tag_view_type.equals("multi-phone") || tag_view_type.equals("phone") || tag_view_type.equals("whatsapp-number")) {
                                                if (getActivity() != null) {
                                                    try {
                                                        textView.setText(Html.fromHtml("<u>" + Utils.ApplyMaskingIfConfigured(getActivity(), textValue.trim().length(), textValue, "MASK_PHONE_NUMBER") + "</u>"));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        textView.setText(Html.fromHtml("<u>" + textValue + "</u>"));
                                                    }
                                                    textView.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                                                    Utils.setTextIsSelectable(textView, false, getContext());

                                                    // Tap dials the unmasked number
                                                    String finalTextValue = textValue;
                                                    // As with the source number, the tap passes the
                                                    // shown text and the unmasked value.
                                                    textView.setOnClickListener(v -> Utils.ClickToDialPhone(getActivity(), textView.getText().toString(), finalTextValue, module_name, record_id));
                                                }
                                            } else if (tag_view_type.equals("address") || (tag_view_type.equals("multi-address") && !textValue.isEmpty() && textValue != null && !textValue.equals("null"))) {

                                                textView.setOnClickListener(v -> {
                                                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(textView.getText().toString()));
                                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                                    mapIntent.setPackage("com.google.android.apps.maps");
                                                    if (getActivity() != null) {
                                                        getActivity().startActivity(mapIntent);
                                                    }
                                                });
                                            } else if (tag_view_type.equals("checkbox")) {
                                                // Checkbox values show yes only for 1; any other
                                                // value, including "", shows no.
                                                if (textValue.equals("1")) {
                                                    textView.setText(R.string.yes);
                                                } else {
                                                    textView.setText(R.string.no);
                                                }
                                            }
                                        }

                                        // "false" and "-1" are shown as empty
                                        String shownText = textView.getText().toString();
                                        if (shownText.equals("false")
                                                || shownText.equals("-1")) {
                                            textView.setText("");
                                        }
                                    }
                                    break;
                                    // Container children hold the complex field types; each
                                    // builder below fills the container passed to it.
                                    case "linearlayout": {
                                        LinearLayout linearLayout1 = (LinearLayout) childView;
                                        String fields_name = linearLayout1.getTag(R.id.name).toString();
                                        String fields_view_type = linearLayout1.getTag(R.id.view_type).toString();
                                        String field_relate_module = linearLayout1.getTag(R.id.relate_module).toString();
                                        String displayLabel = linearLayout1.getTag(R.id.display_label).toString();
                                        // Containers whose name ends in _label are skipped.
                                        if (!fields_name.endsWith("_label")) {
                                            ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                                            switch (fields_view_type) {
                                                // A file field's stored value is an attachment
                                                // reference that Utils.getAttachmentFilenameDetail
                                                // turns into file maps. A missing or empty value
                                                // passes an empty list, and CreateViewForFieldFile
                                                // then adds nothing.
                                                case "custom-file":
                                                case "file":
                                                    arrayList = new ArrayList<>();
                                                    if (mapAccounts.containsKey(fields_name)) {
                                                        String fieldAttachmentID = mapAccounts.get(fields_name);
                                                        if (fieldAttachmentID != null && !fieldAttachmentID.isEmpty()) {
                                                            arrayList = Utils.getAttachmentFilenameDetail(fieldAttachmentID, "");
                                                            CreateViewForFieldFile(fields_name, fields_view_type, linearLayout1, arrayList, false);
                                                        } else {
                                                            CreateViewForFieldFile(fields_name, fields_view_type, linearLayout1, arrayList, false);
                                                        }
                                                    } else {
                                                        CreateViewForFieldFile(fields_name, fields_view_type, linearLayout1, arrayList, false);
                                                    }
                                                    break;
                                                // Multi-select containers map their stored keys to
                                                // labels, split them on commas and show them as
                                                // chips.
                                                case "multi-select":
                                                    String function = linearLayout1.getTag(R.id.function).toString();
                                                    String field_dom_name = linearLayout1.getTag(R.id.dom_name).toString();
                                                    if (field_dom_name != null && field_dom_name.isEmpty() && function != null && !function.isEmpty()) {
                                                        field_dom_name = Utils.GetFunctionToOptionName(function);
                                                    }
                                                    String dataValue = mapAccounts.get(fields_name);
                                                    dataValue = Utils.GetMultiSelectValueBasedOnKey(getActivity(), field_dom_name, dataValue, "").toString();

                                                    // For labels a,b,c the list has three items: two
                                                    // chips plus a more chip with a count of 1.
                                                    List<String> logsCombineList = Utils.ConvertStringToList(dataValue, ",");
                                                    createViewForMultiSelect(fields_name, fields_view_type, field_relate_module, linearLayout1, logsCombineList, false);
                                                    break;
                                                case "multi-email":
                                                    // Each multi-value type gets the list parsed for it
                                                    // in getRecordDetails, starting in preview mode.
                                                    CreateViewForMultiField(fields_name, fields_view_type, field_relate_module, linearLayout1, arrayList_multi_fields_email, false);
                                                    break;
                                                case "multi-phone":
                                                    CreateViewForMultiField(fields_name, fields_view_type, field_relate_module, linearLayout1, arrayList_multi_fields_phone, false);
                                                    break;
                                                case "multi-address":
                                                    CreateViewForMultiField(fields_name, fields_view_type, field_relate_module, linearLayout1, arrayList_multi_fields_address, false);
                                                    break;
                                                // Tags are parsed from the stored value. A missing
                                                // or null value gives an empty list, so only the add
                                                // chip is shown.
                                                case "multi-tag":
                                                    ArrayList<HashMap<String, String>> Selected = new ArrayList<>();
                                                    String value = "";
                                                    if (mapAccounts.containsKey(fields_name)) {
                                                        value = mapAccounts.get(fields_name);
                                                    }

                                                    if (value != null) {
                                                        Selected = Utils.getTagDetail(value);
                                                    }
                                                    CreateAddTag(linearLayout1, displayLabel, Selected, false);
                                                    break;
                                                // A missing rich-text value is shown as empty HTML
                                                // rather than skipped.
                                                case "rich-text":
                                                    String richText_data = "";

                                                    if (mapAccounts.containsKey(fields_name)) {
                                                        richText_data = mapAccounts.get(fields_name);
                                                    }

                                                    if (richText_data != null) {
                                                        createViewForRichText(fields_name, fields_view_type, richText_data, linearLayout1);
                                                    } else {
                                                        createViewForRichText(fields_name, fields_view_type, "", linearLayout1);
                                                    }
                                                    break;
                                                // Comments are parsed from the stored value, and the
                                                // newest one is shown.
                                                case "comment":
                                                    String comment_data = "";
                                                    comment_data = mapAccounts.containsKey(fields_name) ? mapAccounts.get(fields_name) : "";
                                                    ArrayList<HashMap<String, String>> arrayList_comment = Utils.GetCommentArray(comment_data);

                                                    int NoOfComments = arrayList_comment.size();
                                                    String comment_by = "", comment_at = "";
                                                    String record_name = "";

                                                    // For Lead and Contact the record name joins first
                                                    // and last name with a space, so A and B give A B.
                                                    // Other modules use name.
                                                    if (module_name.equals("Lead") || module_name.equals("Contact")) {
                                                        String First_Name = mapAccounts.containsKey("first_name")
                                                                ? mapAccounts.get("first_name") : "";
                                                        String Last_Name = mapAccounts.containsKey("last_name")
                                                                ? mapAccounts.get("last_name") : "";
                                                        record_name = First_Name + " " + Last_Name;
                                                    } else {
                                                        record_name = mapAccounts.containsKey("name") ? mapAccounts.get("name") : "";
                                                    }

                                                    // With no comments, the text and the by-and-when
                                                    // line stay hidden and only the Add/View link shows.
                                                    switch (NoOfComments) {
                                                        case 0:
                                                            comment_data = "";
                                                            comment_by = "";
                                                            comment_at = "";
                                                            createViewForComment(fields_name, displayLabel, fields_view_type, comment_data, record_name, comment_by, comment_at, arrayList_comment, linearLayout1, mapAccounts);
                                                            break;
                                                        default:
                                                            // Index 0 is treated as the newest comment, the same
                                                            // position the dialog callback inserts at.
                                                            HashMap<String, String> hashMapComments = arrayList_comment.get(0);
                                                            comment_data = hashMapComments.containsKey("comment") ? hashMapComments.get("comment") : "";

                                                            //For the comment by and at section
                                                            comment_at = hashMapComments.containsKey("updated_at") ? hashMapComments.get("updated_at") : "";

                                                            comment_by = hashMapComments.containsKey("updated_by") ?
                                                                    hashMapComments.get("updated_by") : "";
                                                            // The updated_by value goes through
                                                            // db.getUserFullName before it is shown.
                                                            comment_by = db.getUserFullName(comment_by);

                                                            if (comment_data != null) {
                                                                createViewForComment(fields_name, displayLabel, fields_view_type, comment_data, record_name, comment_by, comment_at, arrayList_comment, linearLayout1, mapAccounts);
                                                            } else {
                                                                createViewForComment(fields_name, displayLabel, fields_view_type, "", record_name, comment_by, comment_at, arrayList_comment, linearLayout1, mapAccounts);
                                                            }
                                                            break;

                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    break;
                    case "view": {
                        // Dividers get the same access handling as their rows, through the tags
                        // copied onto them.
                        String name_tag = view.getTag(R.id.name).toString();
                        String fieldAccess = null;
                        fieldAccess = view.getTag(R.id.fieldAccess).toString();
                        Utils.RestrictFieldsAccess(getActivity(), view, assigned_user_id, fieldAccess);
                    }
                    break;
                }
            }

            //Show the converted details
            if ("Converted".equals(status) && module_name.equals("Lead")) {
                rl_converted.setVisibility(View.VISIBLE);
                tv_converted_account_label.setVisibility(View.VISIBLE);
                tv_converted_account.setVisibility(View.VISIBLE);
                // Each label uses the singular module name from db.getModuleName, followed by a
                // colon.
                tv_converted_account_label.setText(FromHtml.getText("Converted " + db.getModuleName("Account",
                        "module_name", "module_singular") + " : "));
                Utils.SetTextToView(getActivity(), tv_converted_account, getResources().getString(R.string.converted_account));
                tv_converted_account.setText(Html.fromHtml("<u>" + account_id_name + "</u>"));
                if (getActivity() != null) {
                    tv_converted_account.setTextColor(ContextCompat.getColor(getActivity(),
                            myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                }

                tv_converted_contact_label.setVisibility(View.VISIBLE);
                tv_converted_contact.setVisibility(View.VISIBLE);
                tv_converted_contact_label.setText(FromHtml.getText("Converted " + db.getModuleName("Contact",
                        "module_name", "module_singular") + " : "));
                Utils.SetTextToView(getActivity(), tv_converted_contact, getResources().getString(R.string.converted_person));
                tv_converted_contact.setText(Html.fromHtml("<u>" + contact_id_name + "</u>"));
                if (getActivity() != null) {
                    tv_converted_contact.setTextColor(ContextCompat.getColor(getActivity(),
                            myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                }

                tv_converted_opportunity_label.setVisibility(View.VISIBLE);
                tv_converted_opportunity.setVisibility(View.VISIBLE);
                tv_converted_opportunity_label.setText(FromHtml.getText("Converted " + db.getModuleName("Opportunity",
                        "module_name", "module_singular") + " : "));
                Utils.SetTextToView(getActivity(), tv_converted_opportunity, getResources().getString(R.string.converted_opportunities));
                tv_converted_opportunity.setText(Html.fromHtml("<u>" + opportunity_id_name + "</u>"));
                if (getActivity() != null) {
                    tv_converted_opportunity.setTextColor(ContextCompat.getColor(getActivity(),
                            myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                }
            } else {
                rl_converted.setVisibility(View.GONE);
            }

            // The listeners are set whether or not the panel is shown, and read account_id,
            // contact_id and opportunity_id at tap time.
            tv_converted_account.setOnClickListener(view -> {
                Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                intent.putExtra("record_id", account_id);
                intent.putExtra("module_name", "Account");
                startActivity(intent);
            });

            tv_converted_contact.setOnClickListener(view -> {
                Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                intent.putExtra("record_id", contact_id);
                intent.putExtra("module_name", "Contact");
                startActivity(intent);
            });

            tv_converted_opportunity.setOnClickListener(view -> {
                Intent intent = new Intent(getActivity(), DynamicDetailsActivity.class);
                intent.putExtra("record_id", opportunity_id);
                intent.putExtra("module_name", "Opportunity");
                startActivity(intent);
            });
        }

        // Dismissed after filling, also when the record list was empty.
        if (getActivity() != null) {
            AlertDialogCustom.dismissDialog(getActivity());
        }

    }

    /**
     * Returns "" for a missing key, but null when the key is present with a null value.
     */
    private String GetDataFromMapAccounts(HashMap<String, String> mapAccounts, String fields_name) {
        return mapAccounts.containsKey(fields_name) ? mapAccounts.get(fields_name) : "";
    }

    /**
     * Like GetDataFromMapAccounts, but also returns "" for a null map.
     */
    private String ReturnMapValue(HashMap<String, String> map, String fields_name) {
        return map != null && map.containsKey(fields_name) ? map.get(fields_name) : "";
    }

    /**
     * Builds multi-select chips: two in preview, or all when MoreOrRess is true, then a more/less
     * chip. A null or empty list, or a detached fragment, just clears the container.
     */
    private void createViewForMultiSelect(String fname, String view_type, String relate_module, LinearLayout layout, List<String> logsCombineList, boolean MoreOrRess) {
        if (getActivity() != null) {
            if (logsCombineList == null || logsCombineList.isEmpty()) {
                layout.removeAllViews();
                return;
            }

            ChipGroup chip_group_language = new ChipGroup(getActivity());
            chip_group_language.setClipToOutline(true);
            int noOfRecipents = logsCombineList.size();
            int recordsToShow = noOfRecipents;

            if (!MoreOrRess) {
                if (noOfRecipents > 2) {
                    recordsToShow = 2;
                }
            }

            for (int i = 0; i < recordsToShow; i++) {

                // The first chip clears the old group from the container, so a toggle rebuild
                // replaces it.
                if (i == 0) {
                    chip_group_language.removeAllViews();
                    layout.removeAllViews();
                }

                String value = logsCombineList.get(i);

                //Creating the Chips
                if (value != null && !value.isEmpty()) {
                    // Each non-empty label becomes an outlined chip with 4 dp padding.
                    Chip chip = new Chip(getActivity());
                    int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics());
                    chip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
                    chip.setText(FromHtml.getText(value));
                    chip.setChipStrokeColor(ColorStateList.valueOf(getActivity().getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                    chip.setChipStrokeWidth(2f);
                    chip.setChipBackgroundColorResource(android.R.color.transparent);
                    chip.setChipStartPadding(2);
                    chip.setChipEndPadding(4);
                    chip.setEllipsize(TextUtils.TruncateAt.END);
                    chip.setTextSize(14);
                    chip_group_language.addView(chip);
                } else {
                    // An empty label returns at once, so the chips built so far are never added to
                    // the container.
                    return;
                }
            }
            // The more/less chip, using the same rule as the other lists.
            Chip chip = new Chip(getActivity());
            if (!MoreOrRess) {
                if (noOfRecipents > 2) {
                    chip.setText(FromHtml.getText(getActivity().getString(R.string.tag_readMore_text, noOfRecipents - 2)));
                    chip.setVisibility(View.VISIBLE);
                } else {
                    chip.setVisibility(View.GONE);
                }
            } else {
                if (noOfRecipents > 2) {
                    chip.setVisibility(View.VISIBLE);
                    chip.setText(R.string.read_less);
                } else {
                    chip.setVisibility(View.GONE);
                }
            }
            chip.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            chip.setChipStartPadding(2);
            chip.setTextSize(14);
            chip.setChipBackgroundColorResource(android.R.color.transparent);
            chip_group_language.addView(chip);

            // Expands when the chip text ends with the readMore string, otherwise collapses.
            chip.setOnClickListener(v -> {
                String str = chip.getText().toString();
                chip_group_language.removeAllViews();
                createViewForMultiSelect(fname, view_type, relate_module, layout, logsCombineList, (str.endsWith(getActivity().getString(R.string.readMore))));
            });

            LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            txtParams.setMargins(0, 0, 0, 0);
            layout.addView(chip_group_language, txtParams);
        } else {
            layout.removeAllViews();
        }
    }

    /**
     * Builds attachment rows: two in preview, or all when MoreOrRess is true, then a more/less
     * toggle. A null or empty list adds nothing.
     */
    private void CreateViewForFieldFile(String name, String view_type, LinearLayout l_layout_child1, final ArrayList<HashMap<String, String>> arrayList, final boolean MoreOrRess) {

        if (arrayList == null) {
            return;
        }

        int No_of_attachment = arrayList.size();
        if (No_of_attachment > 0) {

            LinearLayout l_layout_child = new LinearLayout(getActivity());
            l_layout_child.setOrientation(LinearLayout.VERTICAL);
            l_layout_child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            int num_of_new_fields;

            if (MoreOrRess) {
                num_of_new_fields = No_of_attachment;
            } else {
                if (No_of_attachment > 2) {
                    num_of_new_fields = 2;
                } else {
                    num_of_new_fields = No_of_attachment;
                }
            }
            TextView[] Link = new TextView[num_of_new_fields];

            for (int i = 0; i < num_of_new_fields; i++) {
                //Crate the Textview for value
                HashMap<String, String> map = arrayList.get(i);
                LinearLayout linearLayout = new LinearLayout(getActivity());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setPadding(6, 6, 6, 6);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);

                // Missing keys give "", so the attachment tag below is never null.
                String attachment_name = "", fileId = "";
                if (map.containsKey("filename")) {
                    attachment_name = map.get("filename");
                }
                if (map.containsKey("fileId")) {
                    fileId = map.get("fileId");
                }

                // Single-line name with an ellipsis, the file id in the attachment tag, and a
                // download icon at the end.
                Link[i] = new TextView(getActivity());
                Link[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                Link[i].setId(View.generateViewId());
                Link[i].setPadding(2, 8, 2, 8);
                Link[i].setTag(R.id.view_type, view_type);
                Link[i].setTag(R.id.name, name);
                Link[i].setTag(R.id.attachment, fileId);
                Link[i].setSingleLine(true);
                Link[i].setEllipsize(TextUtils.TruncateAt.END);
                Utils.setTextIsSelectable(Link[i], true, getActivity());

                Link[i].setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_download).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")), null);
                Link[i].setCompoundDrawablePadding(10);


                // The icon is picked by a case-sensitive suffix check. report.pdf shows the pdf
                // icon, while REPORT.PDF matches no suffix and gets the generic file icon.
                if (attachment_name != null && !attachment_name.isEmpty()) {
                    linearLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.simple_border));
                    Link[i].setText(FromHtml.getText(attachment_name));

                    // Pick the icon by file extension
                    if (attachment_name.endsWith(".ppt") || attachment_name.endsWith(".pptx")) {
                        Link[i].setCompoundDrawablesWithIntrinsicBounds(new IconicsDrawable(getActivity())
                                .icon(FontAwesome.Icon.faw_file_powerpoint_o)
                                .sizeDp(20).colorRes(R.color.quantum_orange), null, new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_download).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")), null);
                    } else if (attachment_name.endsWith(".mp4") || attachment_name.endsWith(".mp3") || attachment_name.endsWith(".gif") || attachment_name.endsWith(".ogg") || attachment_name.endsWith(".mpg") || attachment_name.endsWith(".mpeg")) {
                        Link[i].setCompoundDrawablesWithIntrinsicBounds(new IconicsDrawable(getActivity())
                                .icon(FontAwesome.Icon.faw_file_audio_o).sizeDp(20).colorRes(R.color.fileVideo), null, new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_download).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")), null);
                    } else if (attachment_name.endsWith(".xls") || attachment_name.endsWith(".xlsx")) {
                        Link[i].setCompoundDrawablesWithIntrinsicBounds(new IconicsDrawable(getActivity())
                                .icon(CommunityMaterial.Icon.cmd_file_excel).sizeDp(20).colorRes(R.color.colorGreen), null, new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_download).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")), null);
                    } else if (attachment_name.endsWith(".jpg") || attachment_name.endsWith(".png") || attachment_name.endsWith(".jpeg")) {
                        Link[i].setCompoundDrawablesWithIntrinsicBounds(new IconicsDrawable(getActivity())
                                .icon(CommunityMaterial.Icon.cmd_file_image).sizeDp(20).colorRes(R.color.fileVideo), null, new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_download).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")), null);
                    } else if (attachment_name.endsWith(".txt")) {
                        Link[i].setCompoundDrawablesWithIntrinsicBounds(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_file_text).sizeDp(20).colorRes(R.color.color_blue), null, new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_download).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")), null);
                    } else if (attachment_name.endsWith(".doc") || attachment_name.endsWith(".docx")) {
                        Link[i].setCompoundDrawablesWithIntrinsicBounds(new IconicsDrawable(getActivity())
                                .icon(FontAwesome.Icon.faw_file_word_o).sizeDp(20).colorRes(R.color.colorAccentLightBlue), null, new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_download).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")), null);
                    } else if (attachment_name.endsWith("pdf")) {
                        // This check and zip below test the bare suffix, so any name ending in
                        // those letters matches, with or without a dot.
                        Link[i].setCompoundDrawablesWithIntrinsicBounds(new IconicsDrawable(getActivity())
                                .icon(FontAwesome.Icon.faw_file_pdf_o).sizeDp(20).colorRes(R.color.checkoutRed), null, new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_download).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")), null);
                    } else if (attachment_name.endsWith("zip")) {
                        Link[i].setCompoundDrawablesWithIntrinsicBounds(new IconicsDrawable(getActivity())
                                .icon(FontAwesome.Icon.faw_file_archive_o).sizeDp(20).colorRes(R.color.archivecolor), null, new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_download).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")), null);
                    } else {
                        Link[i].setCompoundDrawablesWithIntrinsicBounds(new IconicsDrawable(getActivity())
                                .icon(CommunityMaterial.Icon.cmd_file).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")), null, new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_download).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")), null);
                    }
                } else {
                    Link[i].setText("");
                }

                LinearLayout.LayoutParams linearChildParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // The first row clears the container, so a toggle rebuild replaces the earlier
                // list.
                if (i == 0) {
                    l_layout_child1.removeAllViews();
                }
                linearChildParams.setMargins(0, 6, 0, 6);
                linearLayout.setLayoutParams(linearChildParams);
                linearLayout.addView(Link[i]);
                l_layout_child.addView(linearLayout);

                // An attachment without a name hides its text, but its row keeps the tap listener
                // below.
                if (!Link[i].getText().toString().isEmpty()) {
                    int finalI = i;
                    Link[i].setOnClickListener(v -> {
                        String attachment = String.valueOf(Link[finalI].getTag(R.id.attachment));
                        //ASK PERMISSIONS
                        if (!askPermission.CheckPermission(getActivity(), Constant.PERMISSION_STORAGE)) {
                            askPermission.TakePermission(getActivity(), Constant.PERMISSION_STORAGE);
                        } else {
                            Utils.downloadAttachmentAPI(getActivity(), attachment, record_id);
                        }
                    });
                } else {
                    Link[i].setVisibility(View.GONE);
                }

                int finalI1 = i;
                // The whole bordered row downloads too, so taps beside the text also work.
                linearLayout.setOnClickListener(v -> {
                    String attachment = String.valueOf(Link[finalI1].getTag(R.id.attachment));
                    //ASK PERMISSIONS
                    if (!askPermission.CheckPermission(getActivity(), Constant.PERMISSION_STORAGE)) {
                        askPermission.TakePermission(getActivity(), Constant.PERMISSION_STORAGE);
                    } else {
                        Utils.downloadAttachmentAPI(getActivity(), attachment, record_id);
                    }
                });
            }

            TextView text_more = new TextView(getActivity());
            text_more.setGravity(Gravity.START);
            text_more.setPadding(0, 10, 6, 0);
            text_more.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));

            // The toggle shows only for more than two attachments.
            if (!MoreOrRess) {
                if (No_of_attachment != 1 && No_of_attachment > 2) {
                    text_more.setText(getString(R.string.tag_readMore_text, No_of_attachment - 2));
                    text_more.setVisibility(View.VISIBLE);
                } else {
                    text_more.setVisibility(View.GONE);
                }
            } else {
                if (No_of_attachment != 1 && No_of_attachment > 2) {
                    text_more.setVisibility(View.VISIBLE);
                    text_more.setText(R.string.read_less);
                } else {
                    text_more.setVisibility(View.GONE);
                }
            }

            // Expands when the text ends with the readMore string, otherwise collapses.
            text_more.setOnClickListener(v -> {
                String str = text_more.getText().toString();
                l_layout_child.removeAllViews();
                CreateViewForFieldFile(name, view_type, l_layout_child1, arrayList, (str.endsWith(getString(R.string.readMore))));
            });
            l_layout_child.addView(text_more);

            l_layout_child.setPadding(0, 4, 6, 6);
            // The list goes into the row container after its earlier content was cleared.
            l_layout_child1.addView(l_layout_child, params_value_multifield);
        }

    }

    /**
     * Notifies the host after each parse attempt, successful or not.
     */
    private void CallPermissionCode() {
        // Only ContactDetailActivity and CallDetailActivity hosts are called. If such a host does
        // not implement CallShowcaseAndPermission, the cast throws and the catch prints the error.
        if (getActivity() instanceof ContactDetailActivity || getActivity() instanceof CallDetailActivity) {
            try {
                ((CallShowcaseAndPermission) getActivity()).CallMethod();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the primary, unsubscribed and invalid flags of one entry into a new map. Present
     * values must be Boolean: any other type throws ClassCastException, and a null throws
     * NullPointerException.
     */
    private HashMap<String, Boolean> HashMapFlagValue(int getPosition, ArrayList<HashMap<String, Object>> data) {
        HashMap<String, Boolean> map = new HashMap<>();
        if (data.get(getPosition).containsKey("primary")) {
            map.put("primary", (boolean) data.get(getPosition).get("primary"));
        }

        if (data.get(getPosition).containsKey("unsubscribed")) {
            map.put("unsubscribed", (boolean) data.get(getPosition).get("unsubscribed"));
        }

        if (data.get(getPosition).containsKey("invalid")) {
            map.put("invalid", (boolean) data.get(getPosition).get("invalid"));
        }
        return map;
    }

    /**
     * Implemented by the host to learn that the record response has been handled.
     */
    public interface CallShowcaseAndPermission {
        void CallMethod();
    }

    /**
     * Opens the detail screen for a linked record by module. The record_id parameter hides the
     * field, so this.record_id is the record already on screen.
     */
    private void GetDetailBasedModule(String record_id, String Record_module) {
        // Call and Message open CallDetailActivity, and Email opens EmailDetailActivity, with no
        // same-record check.
        switch (Record_module) {
            case "Call":
            case "Message": {
                Intent intent = new Intent(getActivity(), CallDetailActivity.class);
                intent.putExtra("record_id", record_id);
                intent.putExtra("module_name", Record_module);
                startActivity(intent);
            }
            break;
            case "Lead":
            case "Contact":
            case "Bulk":
            case "RefreshMart":
            case "B2c":
            case "Account":
                // Opens only when both ids are non-null and differ; otherwise a warning says the
                // record is already open.
                if (this.record_id != null && record_id != null && !this.record_id.equals(record_id)) {
                    Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                    intent.putExtra("record_id", record_id);
                    intent.putExtra("module_name", Record_module);
                    startActivity(intent);
                } else
                    Utils.showAlertDialog(getActivity(), "", getString(R.string.already_open), "MESSAGE_WARNING_TYPE");
                break;
            // User links show a toast instead of opening a screen.
            case "User":
                ToastMsgCustom.ShowSuccessMsg(getActivity(), "This module is not available.");
                break;
            case "Email": {
                Intent intent = new Intent(getActivity(), EmailDetailActivity.class);
                intent.putExtra("record_id", record_id);
                intent.putExtra("module_name", Record_module);
                startActivity(intent);
            }
            break;
            default: {
                // Any other module opens DynamicDetailsActivity, with the same check against the
                // record on screen.
                if (this.record_id != null && record_id != null && !this.record_id.equals(record_id)) {
                    Intent intent = new Intent(getActivity(), DynamicDetailsActivity.class);
                    intent.putExtra("record_id", record_id);
                    intent.putExtra("module_name", Record_module);
                    startActivity(intent);
                } else
                    Utils.showAlertDialog(getActivity(), "", getString(R.string.already_open), "MESSAGE_WARNING_TYPE");
            }
            break;
        }
    }

}
