package com.valneza.enjaycrm.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationHolder;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.CustomSearchableSpinner;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.mikepenz.iconics.view.IconicsTextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConvertLeadFragment extends Fragment {

    private DBDynamicForm db;
    private HashMap<String, Double> map;
    private AwesomeValidation formValidation;
    private String isAdmin;
    private String assigned_user_id;

    /**
     * Returns true when a required, visible field has no value, and false otherwise.
     */
    private boolean addFormValidationView(View viewId, String valid_field_id, String val,
                                          String view_type, String QueryDB) {

        boolean isError = false;

        // condition to check required , visibility or tab visible
        if (db.getQueryResult(QueryDB + "convert_lead", "required"
                , valid_field_id).equals("1")
                && (viewId.getVisibility() == View.VISIBLE || viewId.isShown())) {

            // Focus moves to this field before its value is checked, so the first required field
            // that runs this check takes focus even if it then passes.
            viewId.requestFocus();
            // Comment fields are read from the EditText itself and get an inline error. Every
            // other type relies on the val passed in and shows nothing here.
            if (view_type.equals("comment")) {

                EditText txt_comment = (EditText) viewId;
                String error = "";
                if (txt_comment.getText().toString().isEmpty()) {
                    error = getString(R.string.err_required);
                    isError = true;
                    txt_comment.setError(error);
                    txt_comment.requestFocus();
                    return true;
                } else {
                    txt_comment.setError(null);
                    return false;
                }


            } else {
                if (val == null || val.isEmpty()) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return isError;
    }

    private void addFormValidation1(CustomSearchableSpinner viewId, String valid_field_id,
                                    String QueryDB, String valueSpinner) {

        // Clearing drops every validation registered earlier on formValidation, so after this call
        // it holds at most this one spinner's rule.
        formValidation.clear();
        // condition to check required , visibility or tab visible
        if (db.getQueryResult(QueryDB + "convert_lead"
                , "required"
                , valid_field_id).equals("1")) {

            formValidation.addValidation(getActivity(), viewId.getId(),
                    (ValidationHolder holder) -> {

                        if (((holder.getView()) != null)) {
                            // A spinner passes only when both its shown item and valueSpinner are
                            // non-empty. A visible selection whose value is still empty counts as
                            // missing.
                            if ((((Spinner) holder.getView()).getSelectedItem() != null &&
                                    !((Spinner) holder.getView()).getSelectedItem().toString().equals("")) &&
                                    (valueSpinner != null && !valueSpinner.equals(""))) {
                                return true;
                            }
                            // The error is drawn on the selected item's view, which can be null
                            // when the spinner shows nothing, so it is null-checked before use.
                            TextView errorText = (TextView) ((Spinner) holder.getView()).getSelectedView();
                            if (errorText != null) {
                                errorText.setError(holder.getErrMsg());
                                errorText.setTextColor(Color.RED);
                            }
                            return false;
                        }
                        // With no view to check there is nothing to mark, so the rule passes.
                        return true;
                    }, (ValidationHolder holder) -> {
                TextView errorText = (TextView) ((Spinner) holder.getView()).getSelectedView();
                if (errorText != null) {
                    errorText.setError(holder.getErrMsg());
                    errorText.setTextColor(Color.RED);
                }

            }, (ValidationHolder holder) -> {
                TextView errorText = (TextView) ((Spinner) holder.getView()).getSelectedView();
                if (errorText != null) {
                    errorText.setError(null);
                    errorText.setTextColor(Color.BLACK);
                }
            }, R.string.err_required);

        }
    }


    private void RestrictFieldsAccess(View viewId, String assigned_user_id_value,
                                      String assigned_user_id_permission) {

        // With no owner value there is nothing to compare, so the field keeps its current state.
        if (assigned_user_id_value == null)
            return;
        // A null permission is treated as empty, which skips every restriction below.
        if (assigned_user_id_permission == null)
            assigned_user_id_permission = "";

        String fieldTypes = Utils.getClassName(viewId.getClass());
        // Admins ("1") and fields with no permission set are never restricted.
        if (!isAdmin.equals("1") && !assigned_user_id_permission.equals("")) {

            String f_owner_id = assigned_user_id_value.trim();
            String f_owner_permission = assigned_user_id_permission.trim();
            /************************ field access permission start ********************************/
            if (f_owner_permission.trim().equals("read_owner_write")) {
                if (!f_owner_id.trim().equals(assigned_user_id)) {
                    if (fieldTypes.equalsIgnoreCase("LinearLayout")) {
                        LinearLayout ll = (LinearLayout) viewId;
                        String ViewId = ll.getTag(R.id.view_type).toString();
                        ll.setEnabled(false);

                        // Disabling a LinearLayout does not disable its children, so each child is
                        // disabled one by one.
                        for (int i = 0; i < ll.getChildCount(); i++) {
                            View vi = ll.getChildAt(i);
                            vi.setEnabled(false);

                        }
                    } else {

                        viewId.setEnabled(false);
                    }
                }
            } else if (assigned_user_id_permission.equals("owner_read_owner_write")) {
                if (assigned_user_id_value.equals(assigned_user_id)) {
                    viewId.setEnabled(true);
                    viewId.setVisibility(View.VISIBLE);
                } else {
                    viewId.setEnabled(false);
                    viewId.setVisibility(View.GONE);
                }
            }
        }
    }



    public class ConvertedLeadSuggestionsAdapter extends BaseAdapter implements Filterable {

        private final Activity activity;
        ArrayList<LinkedHashMap<String, Object>> mapArrayList;
        private final ArrayList<LinkedHashMap<String, Object>> mapArrayListAll;
        String module_name;
        List<View> allview_header;
        TextView txt_Initials, txt_header;
        IconicsTextView link_btn;
        private final AlertDialog alertDialog;
        final MySharedPreference myPreference;

        public ConvertedLeadSuggestionsAdapter(Activity activity,
                                               ArrayList<LinkedHashMap<String, Object>> mapArrayList,
                                               String module_name, List<View> allview_header
                , AlertDialog mAlertDialog) {
            this.activity = activity;
            this.mapArrayList = mapArrayList;
            // Both fields start as the same list. Filtering only swaps mapArrayList for a new
            // list, so mapArrayListAll remains the full source for every later filter.
            this.mapArrayListAll = mapArrayList;
            this.module_name = module_name;
            this.allview_header = allview_header;
            this.alertDialog = mAlertDialog;
            myPreference = MySharedPreference.getInstance(activity);
        }

        @Override
        public int getCount() {
            return mapArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return mapArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position in the current filtered list, so it is not stable across
            // filtering.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.converted_lead_suggestions_list_item, parent, false);

            }
            // The secure flag is set on the whole window while rows are bound and is never cleared
            // here.
            if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
            txt_Initials = convertView.findViewById(R.id.txt_Initials);
            txt_header = convertView.findViewById(R.id.txt_header);
            link_btn = convertView.findViewById(R.id.link_btn);

            String module_name_key = "", moduleid_key = "";
            LinkedHashMap<String, Object> emp = mapArrayList.get(position);


            if (emp.containsKey("id")) {
                moduleid_key = String.valueOf(emp.get("id"));
            }
            if (emp.containsKey("name")) {
                module_name_key = String.valueOf(emp.get("name"));
            }

            Utils.SetBackgroundColorOnInitials(activity, txt_Initials
                    , module_name_key, false);

            txt_header.setTag(R.id.record_id, moduleid_key);
            txt_header.setTag(R.id.relate_module, module_name_key);
            txt_header.setTextColor(Color.BLACK);
            txt_header.setText(Html.fromHtml("<u>" + module_name_key + "</u>"));
            // Listeners are set again on every bind, so a recycled row always acts on its current
            // entry.
            txt_header.setOnClickListener(view -> {

                String record_id, name;

                record_id = emp.containsKey("id") ? String.valueOf(emp.get("id")) : "";
                name = emp.containsKey("name") ? String.valueOf(emp.get("name")) : "";

                Action_perform("detail", module_name, record_id, name,
                        allview_header);
            });

            link_btn.setOnClickListener(view -> {
                // Linking closes the dialog first. Opening the detail view leaves it open.
                alertDialog.dismiss();
                String record_id, name;

                record_id = emp.containsKey("id") ? String.valueOf(emp.get("id")) : "";
                name = emp.containsKey("name") ? String.valueOf(emp.get("name")) : "";

                Action_perform("link", module_name, record_id, name,
                        allview_header);
            });


            return convertView;
        }


        // filter
        @Override
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected FilterResults performFiltering(final CharSequence personName) {
                    final FilterResults oReturn = new FilterResults();
                    final ArrayList<LinkedHashMap<String, Object>> results = new ArrayList<>();

                    if (personName != null && personName.length() != 0) {
                        //fill list if text entered is suggestion
                        for (int i = 0; i < mapArrayListAll.size(); i++) {

                            // An entry with no "name" becomes the text "null", so a query like
                            // "nu" matches it.
                            String name = String.valueOf(mapArrayListAll.get(i).get("name"));
                            if (name.toUpperCase().contains(personName.toString().toUpperCase())) {

                                results.add(mapArrayListAll.get(i));
                            }
                        }
                        oReturn.values = results;
                        oReturn.count = results.size();

                    } else {
                        // An empty or null query restores the full list.
                        oReturn.values = mapArrayListAll;
                        oReturn.count = mapArrayListAll.size();
                    }

                    return oReturn;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    mapArrayList = (ArrayList<LinkedHashMap<String, Object>>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
    }



    public interface GetSaveData {
        void SaveData(Map<String, Object> ConvertLeadclass);

        void SaveData_view(String type, List<View> mylist, List<View> allview_header
                , String activity_list_name);

        void CheckValidation(boolean convertLead_checkvalidation, String error);
    }

    public interface AccountDataSet {
        void Account_Data(String account_id, String account_name);
    }
}
