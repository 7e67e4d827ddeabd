/*
 * Shows the related-record sub-panels of one record as a list. newInstance packs the record id,
 * module name and record name into the arguments, and onCreate reads them once, applies the saved
 * theme and takes the shared SubPanel client. Each onStart asks SubPanel for the record's
 * sub-panel layout. The callback parses the JSON into SubpanelList rows and hands them to a
 * DynamicSubpanelAdapter, while onStop and onDestroy cancel any pending request. The empty-text
 * view is also the status line: it shows a waiting message until the callback replaces it with
 * rows, a no-result text or an error.
 */
package com.valneza.enjaycrm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.DynamicSubpanelAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.model.SubpanelList;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.SubPanel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivityFragment extends Fragment {

    MySharedPreference myPreference;

    /**
     * These Bundle keys are shared by newInstance and onCreate, so changing one side alone leaves
     * the matching field null.
     */
    private static final String Record_Id = "record_id";
    private static final String Module_Name = "module_name";
    private static final String Record_Name = "record_name";

    private String record_id;
    private String module_name;
    private String record_name;

    private ListView listView;

    private TextView emptyText;
    private SubPanel Subpanel_Record;

    /**
     * The arguments live in a Bundle so the framework can recreate the fragment with them; a
     * fragment built with its plain constructor gets none, and record_id, module_name and
     * record_name stay null.
     */
    public static ContactActivityFragment newInstance(String record_id, String module_Name, String record_name) {
        ContactActivityFragment fragment = new ContactActivityFragment();
        Bundle args = new Bundle();
        args.putString(Record_Id, record_id);
        args.putString(Module_Name, module_Name);
        args.putString(Record_Name, record_name);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference singleton must exist before onCreateView, which reads the screen-secure
        // flag from it.
        myPreference = MySharedPreference.getInstance(getActivity());
        if (getActivity() != null)
            getActivity().setTheme(myPreference.getDataInt("Theme"));
        // A retained instance does not rerun onCreate after a configuration change, so the
        // arguments and the SubPanel client are read once per instance.
        setRetainInstance(true);
        if (getArguments() != null) {
            record_id = getArguments().getString(Record_Id);
            module_name = getArguments().getString(Module_Name);
            record_name = getArguments().getString(Record_Name);
        }
        this.Subpanel_Record = SubPanel.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_activity, container, false);
        // When the APP_SCREEN_SECURED preference is true, the host window gets FLAG_SECURE, which
        // keeps its content out of screenshots and non-secure displays; the flag stays on the
        // activity window after this fragment goes.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED") && (getActivity() != null))
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        this.listView = view.findViewById(R.id.subPanel);

        emptyText = view.findViewById(R.id.empty_text_view);
        // With the empty view set, the list shows emptyText whenever the adapter has no rows, so
        // every status message below is written into this view.
        listView.setEmptyView(emptyText);
        emptyText.setText(R.string.please_wait);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading in onStart refreshes the panel each time the fragment becomes visible, and
        // onStop pairs with it by cancelling.
        get_relationship_count();
    }

    @Override
    public void onStop() {
        if (Subpanel_Record != null)
            this.Subpanel_Record.cancelRequest(getActivity());
        super.onStop();
    }

    /**
     * Function to load dynamic sub-panel created from subpanel-list.
     */
    private void get_relationship_count() {
        // This requests the layout for the module and record pair taken from the arguments, and
        // one of the two callbacks below handles the outcome.
        Subpanel_Record.get_subPanel(module_name, record_id, new SubPanel.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                // On an error the progress dialog is closed and the message goes to
                // Utils.ErrorHandling; the empty text keeps its current message.
                AlertDialogCustom.dismissDialog(getContext());
                Utils.ErrorHandling(getActivity(), message);
            }

            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        List<SubpanelList> subPanelList = new ArrayList<>();
                        String delete = "";
                        JSONObject jsonObject1 = new JSONObject(response);

                        // The status must parse as the Integer 200 to match; a string "200" or any
                        // other code takes the else branch.
                        if (jsonObject1.get("status").equals(200)) {
                            // A 200 reply can still carry error_message, which is then shown
                            // instead of rows, and the list stays empty.
                            if (jsonObject1.has("error_message")) {
                                AlertDialogCustom.dismissDialog(getContext());
                                emptyText.setText(jsonObject1.getString("error_message"));
                            } else {
                                AlertDialogCustom.dismissDialog(getContext());
                                // Rows are reordered by Utils.sortJsonArray on the module_label
                                // key before they are built, so the list order comes from that
                                // helper.
                                JSONArray subpanelLayout = Utils.sortJsonArray(jsonObject1.getJSONArray("subpanel_layout"), "module_label");
                                int count = subpanelLayout.length();
                                if (count > 0) {
                                    for (int i = 0; i < count; i++) {
                                        JSONObject jsonObject2 = subpanelLayout.getJSONObject(i);

                                        // Missing keys fall back to defaults instead of throwing:
                                        // empty strings, "false" for both button flags and "0" for
                                        // the count. getString turns a numeric count such as 3
                                        // into "3".
                                        String module_Name = jsonObject2.has("module_name") ? jsonObject2.getString("module_name") : "";
                                        String table_name = jsonObject2.has("table_name") ? jsonObject2.getString("table_name") : "";
                                        String module_label = jsonObject2.has("module_label") ? jsonObject2.getString("module_label") : "";
                                        String create_button = jsonObject2.has("create_button") ? jsonObject2.getString("create_button") : "false";
                                        String select_button = jsonObject2.has("select_button") ? jsonObject2.getString("select_button") : "false";
                                        String relationship_count = jsonObject2.has("count") ? jsonObject2.getString("count") : "0";
                                        String parent_field_name = jsonObject2.has("parent_field_name") ? jsonObject2.getString("parent_field_name") : "";
                                        String relate_field_name = jsonObject2.has("relate_field_name") ? jsonObject2.getString("relate_field_name") : "";
                                        String relationship_name = jsonObject2.has("relationship_name") ? jsonObject2.getString("relationship_name") : "";
                                        String related_module = "";
                                        // "custom_property" is read only when the row holds it as
                                        // a top-level object.
                                        if (jsonObject2.optJSONObject("custom_property") != null) {
                                            JSONObject jsonObject3 = jsonObject2.getJSONObject("custom_property");
                                            related_module = jsonObject3.has("related_module") ? jsonObject3.getString("related_module") : "";
                                        }
                                        // The record id and module_name here belong to the parent
                                        // record from the arguments, while module_Name is this
                                        // row's module; delete is the empty string for every row.
                                        SubpanelList subPanelListData = new SubpanelList(record_id, module_name, module_Name, table_name, module_label,
                                                create_button, select_button, relationship_count, relate_field_name, parent_field_name,
                                                relationship_name, related_module, delete);
                                        subPanelList.add(subPanelListData);

                                    }
                                } else {
                                    // An empty subpanel_layout array leaves the list empty, so the
                                    // empty view shows the no-result text.
                                    emptyText.setText(R.string.no_result);
                                }
                            }
                        } else {
                            // If a non-200 reply has no error_message, getString throws, so the
                            // alert below is skipped and control goes to the catch.
                            emptyText.setText(jsonObject1.getString("error_message"));
                            AlertDialogCustom.dismissDialog(getContext());
                            // The numeric status becomes the alert title, so a status of 404 shows
                            // as "404".
                            Utils.showAlertDialog(getActivity(), String.valueOf(jsonObject1.get("status")),
                                    getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                        // The adapter is set on every path that reaches this point, including ones
                        // with an empty list, so the empty view and its message become visible.
                        DynamicSubpanelAdapter adapter = new DynamicSubpanelAdapter(getActivity(), subPanelList, record_name);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // Malformed JSON, or a 200 reply with no subpanel_layout, ends here with
                        // the generic text and an alert.
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(getContext());
                        emptyText.setText(R.string.generic_error);
                        Utils.showAlertDialog(getActivity(), getString(R.string.error),
                                getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }
                } else {
                    // A null or empty body is reported as an empty response, and no adapter is
                    // set, so the list keeps what it showed before.
                    emptyText.setText(R.string.generic_error);
                    AlertDialogCustom.dismissDialog(getContext());
                    Utils.showAlertDialog(getActivity(), getResources().getString(R.string.error),
                            getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any request still tied to this activity is cancelled when the fragment is destroyed.
        Subpanel_Record.cancelRequest(getActivity());
    }
}
