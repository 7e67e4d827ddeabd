/*
 * Lists the related-record sub-panels of one record and reloads the list when a load was cut
 * short. The arguments are read once in onCreate, and the first load starts in onCreateView. The
 * JSON reply is parsed into SubpanelList rows, which a DynamicSubpanelAdapter shows, and every
 * status message is written into the list's empty view. flag stays true while a request is
 * outstanding; onStop cancels the request and copies flag into stoppedWhileLoading. onResume
 * reloads when that copy is set or when the isSaved preference asks for it. An authentication
 * failure also clears the stored login token.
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
import com.valneza.enjaycrm.model.SubpanelList;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.SubPanel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactHistoryFragment extends Fragment {
    /**
     * The flag is null before the first load and true from the moment a request starts in
     * onCreateView. It turns false once any response arrives, and onError leaves it unchanged.
     */
    Boolean flag;
    private static final String Record_Id = "record_id";
    private static final String Module_Name = "module_name";
    private static final String Record_Name = "record_name";

    private String record_id;
    private String module_name;
    private String record_name;
    MySharedPreference myPreference;
    private ListView listView;

    private TextView emptyText;
    private SubPanel SubpanelRecord;
    /**
     * onStop sets this when a load was cut off, and the next onResume uses it to restart the load.
     */
    private boolean stoppedWhileLoading;

    public static ContactHistoryFragment newInstance(String record_id, String module_name, String record_name) {
        ContactHistoryFragment fragment = new ContactHistoryFragment();
        Bundle args = new Bundle();
        args.putString(Record_Id, record_id);
        args.putString(Module_Name, module_name);
        args.putString(Record_Name, record_name);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(getActivity());
        if (getActivity() != null)
            getActivity().setTheme(myPreference.getDataInt("Theme"));
        // A retained instance does not rerun onCreate after a configuration change, so the
        // arguments and the client are read once.
        setRetainInstance(true);
        if (getArguments() != null) {
            record_id = getArguments().getString(Record_Id);
            module_name = getArguments().getString(Module_Name);
            record_name = getArguments().getString(Record_Name);
        }
        this.SubpanelRecord = SubPanel.getInstance(getActivity());
    }

    @Override
    public void onStop() {
        if (SubpanelRecord != null)
            this.SubpanelRecord.cancelRequest(getActivity());
        // Boolean.TRUE.equals treats a null flag as false. For example, if the user leaves while a
        // request is pending, flag is true, the request is cancelled and this becomes true, so
        // onResume reloads.
        stoppedWhileLoading = Boolean.TRUE.equals(flag);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_history, container, false);

        if (myPreference.getBooleanData("APP_SCREEN_SECURED") && (getActivity() != null))
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        listView = view.findViewById(R.id.subPanel);

        emptyText = view.findViewById(R.id.empty_text_view);
        listView.setEmptyView(emptyText);
        emptyText.setText(R.string.please_wait);
        // The load is marked as in flight before it starts, so a stop that comes before the reply
        // counts as an interruption.
        flag = true;
        // Loading here runs once per created view, and later reloads come only from onResume.
        get_relationship_count();

        return view;
    }

    /**
     * Function to load dynamic sub-panel created from subpanel-list.
     */
    private void get_relationship_count() {
        SubpanelRecord.get_subPanel(module_name, record_id, new SubPanel.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                // Every error replaces the waiting text in the empty view with the error message.
                emptyText.setText(message);
                // Only a message equal to the auth_failed string triggers the sign-out steps. The
                // token is removed, "MainActivity rich first time" is saved as false and
                // Utils.ErrorHandle_Authenticated is called only when a non-empty LOGIN_TOKEN is
                // stored, so a repeated auth error shows only the warning.
                if (message.equals(getString(R.string.auth_failed))) {
                    Utils.showAlertDialog(getActivity(), "",
                            getString(R.string.authenticated_error), "MESSAGE_WARNING_TYPE");
                    String data = myPreference.getData("LOGIN_TOKEN");
                    if (data != null && !data.isEmpty()) {
                        myPreference.removeSharedPreference("LOGIN_TOKEN");
                        myPreference.saveBooleanData("MainActivity rich first time", false);
                        Utils.ErrorHandle_Authenticated(message, getContext());
                    }
                }
            }

            @Override
            public void onResponse(String response) {
                // The flag is cleared before parsing, so a reply of any shape, even one that fails
                // to parse, counts as finished.
                flag = false;
                if (response != null && !response.isEmpty()) {
                    try {
                        List<SubpanelList> subPanelList = new ArrayList<>();
                        String delete = "";
                        JSONObject jsonObject1 = new JSONObject(response);

                        // The status must parse as the Integer 200; a string "200" or any other
                        // code takes the else branch.
                        if (jsonObject1.get("status").equals(200)) {
                            if (jsonObject1.has("error_message")) {
                                emptyText.setText(jsonObject1.getString("error_message"));
                            } else {
                                // Utils.sortJsonArray reorders the rows on the module_label key,
                                // so the list order comes from that helper.
                                JSONArray subpanelLayout = Utils.sortJsonArray(jsonObject1.getJSONArray("subpanel_layout"), "module_label");
                                int count = subpanelLayout.length();
                                if (count > 0) {
                                    for (int i = 0; i < count; i++) {
                                        JSONObject jsonObject2 = subpanelLayout.getJSONObject(i);

                                        // Missing keys fall back to empty strings, "false" for
                                        // both button flags and "0" for the count; a numeric count
                                        // of 3 becomes "3".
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
                                        // This checks for "custom_property" as a key of the row.
                                        // getJSONObject then needs it as an object or throws
                                        // into the catch.
                                        if (jsonObject2.has("custom_property")) {
                                            JSONObject jsonObject3 = jsonObject2.getJSONObject("custom_property");
                                            related_module = jsonObject3.has("related_module") ? jsonObject3.getString("related_module") : "";
                                        }

                                        // The record id and module_name here belong to the parent
                                        // record, module_Name is this row's module, and delete is
                                        // always empty.
                                        SubpanelList subPanelListData = new SubpanelList(record_id, module_name, module_Name, table_name, module_label,
                                                create_button, select_button, relationship_count, relate_field_name, parent_field_name,
                                                relationship_name, related_module, delete);
                                        subPanelList.add(subPanelListData);
                                    }
                                } else
                                    emptyText.setText(R.string.no_result);
                            }
                        } else {
                            // A non-200 reply without error_message makes getString throw, so
                            // control goes to the catch and its text.
                            emptyText.setText(jsonObject1.getString("error_message"));
                        }
                        // The adapter is set on every path that reaches this point, even with an
                        // empty list, so the empty view and its message show.
                        DynamicSubpanelAdapter adapter = new DynamicSubpanelAdapter(getActivity(), subPanelList, record_name);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure is reported only through the empty text, with no dialog.
                        emptyText.setText(R.string.catch_error);
                    }
                } else
                    emptyText.setText(R.string.empty_response);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SubpanelRecord.cancelRequest(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A true isSaved preference triggers one reload and is then reset to false, so it fires
        // only once.
        if (myPreference.getBooleanData("isSaved")) {
            get_relationship_count();
            myPreference.saveBooleanData("isSaved", false);
        } else if (stoppedWhileLoading) {
            get_relationship_count();
        }
        // The interruption mark is cleared on each resume, so a cut-off load is retried once.
        stoppedWhileLoading = false;

    }

}
