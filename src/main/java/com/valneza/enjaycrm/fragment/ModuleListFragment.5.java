package com.valneza.enjaycrm.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;
import com.valneza.enjaycrm.activity.DynamicList.DragRVTouchHelper;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.ListAdapter;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

/**
 * Lists the records of one module. It builds select_fields, the column list for the query, from
 * the list layout and field definitions. It also keeps the sort order, the paging offset and the
 * date sort used by the WhatsApp list.
 */
public class ModuleListFragment  extends Fragment implements  DragRVTouchHelper.DragRVTouchHelperListener  {

     private DBDynamicForm dbDynamicForm;
     private boolean Favorites=false;
     private boolean loadingMore = false;
     private String Order_by="DESC", Sort_by="updated_at";
     private String header,subHeader;
     private String search="";
     int offset;
     private String ASC_DESC;
    private int mYear, mMonth, mDay;
    private boolean isOkayClicked;
    private int from_meta_data=0;
    private MenuItem wa_all,wa_pending,wa_sent;
    private String Parsed_Start_Date;
    private String Selected_save_search_id = "",ss_name="";
    private HashMap<String,String> hashMapSort;
    private ArrayList<String> select_fields,module_search_fields;
    private ArrayList<HashMap<String,Object>> dataList;
    private List<HashMap<String, String>> fieldList;
    public static ArrayList<LinkedHashMap> list;
    private List<String> sortArrayList;
    private String filter_by;
    private boolean multiField_phone=false,multiField_email=false,multiField_address=false;
    ActionMode actionMode;
    ListAdapter moduleListAdapter;
    String moduleName;
    String advanceSearchBase64 = "";


    @SuppressLint("NonConstantResourceId")
     @BindView(R.id.linear_filter)
     LinearLayout linear_filter;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.advance_search_hint)
    LinearLayout advance_search_hint;
    @SuppressLint("NonConstantResourceId")
     @BindView(R.id.swipe_refresh_layout)
     SwipeRefreshLayout swipe_refresh_layout;
    @SuppressLint("NonConstantResourceId")
     @BindView(R.id.tv_empty)
     TextView tv_empty;
     @BindView(R.id.fl_empty)
     FrameLayout fl_empty;
     @SuppressLint("NonConstantResourceId")
     @BindView(R.id.rl_asc)
     RelativeLayout rl_asc;
     @SuppressLint("NonConstantResourceId")
     @BindView(R.id.rl_desc)
     RelativeLayout rl_desc;
     @SuppressLint("NonConstantResourceId")
     @BindView(R.id.tv_sort_by)
     TextView tv_sort_by;
     @SuppressLint("NonConstantResourceId")
     @BindView(R.id.vs_sort_order)
     ViewSwitcher vs_sort_order;

    MySharedPreference myPreference;


    private void changeSortOrder(ViewSwitcher vsSortOrder) {
        // With offset 0, setFilter clears fieldList, so the reload starts at the first page.
        offset=0;

       // A stored order for this module overrides the one in memory. An empty stored value leaves
       // ASC_DESC as it is.
       if(!(myPreference.getData("SORT"+ moduleName)).equals("")){
           ASC_DESC=myPreference.getData("SORT"+ moduleName);
       }

        // The child shown by the switcher reflects the current order. Each branch flips the order,
        // clears the list, reloads from the first page, stores the new order under
        // "SORT"+moduleName and switches the shown child.
        if(vsSortOrder.getCurrentView()!=rl_desc){

            // Ends any open selection mode and brings the toolbar back before the rows are
            // cleared.
            if(actionMode!=null){
                actionMode.finish();
                ShowHideToolbar(true);
            }

            if (ASC_DESC.equals("DESC")) {
                Sort_by=filter_by;
                Order_by = "ASC";
                if (moduleListAdapter!=null) {
                    moduleListAdapter.clear();
                }
                ASC_DESC="ASC";
                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64);
                myPreference.saveData("SORT" + moduleName, "ASC");
                vsSortOrder.showPrevious();
            } else {
                if (ASC_DESC.equals("ASC")) {
                    Sort_by=filter_by;
                    Order_by = " DESC";
                    if (moduleListAdapter!=null) {
                        moduleListAdapter.clear();
                    }
                    ASC_DESC="DESC";
                    setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, "");
                    myPreference.saveData("SORT" + moduleName, "DESC");
                    vsSortOrder.showPrevious();
                }
            }
        }else{
            if(vsSortOrder.getCurrentView()!=rl_asc){
                if(actionMode!=null){
                    actionMode.finish();
                    ShowHideToolbar(true);
                }
                if (ASC_DESC.equals("DESC")) {
                    Sort_by=filter_by;
                    Order_by = " ASC";
                    if (moduleListAdapter!=null) {
                        moduleListAdapter.clear();
                    }
                    ASC_DESC="ASC";
                    setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64);
                    myPreference.saveData("SORT" + moduleName, "ASC");
                    vsSortOrder.showNext();
                } else {
                    if (ASC_DESC.equals("ASC")) {
                        Sort_by=filter_by;
                        Order_by = " DESC";
                        if (moduleListAdapter!=null) {
                            moduleListAdapter.clear();
                        }
                        ASC_DESC="DESC";
                        setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64);
                        myPreference.saveData("SORT" + moduleName, "DESC");
                        vsSortOrder.showNext();
                    }
                }
            }
        }
    }


    /*Reloads the list from the first page*/

    private void refreshItems() {
        // Does nothing until the adapter exists. It resets offset, from_meta_data, loadingMore and
        // the stored DELETE_COUNT before reloading the first page.
        if(moduleListAdapter!=null) {
            loadingMore = false;
            myPreference.saveData("DELETE_COUNT", "0");
            moduleListAdapter.clear();
            offset = 0;
            from_meta_data = 0;
            setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64);
            // The spinner stops as soon as setFilter returns.
            swipe_refresh_layout.setRefreshing(false);
        }
    }

    /*Header Sub-Header*/
    private void getHeaderSubHeaderParameters() {
        String fieldType;
        String fieldName;
        ArrayList<String> field_list_name=new ArrayList<>();
        // Card view gets a lighter primary-colour background, except for Call and Message, which
        // stay white like the list view.
        if(Objects.requireNonNull(myPreference.getData("VIEW_TYPE")).equals("card") && (!moduleName.equals("Call") && !moduleName.equals("Message"))){
            swipe_refresh_layout.setBackgroundColor(Utility.lighterPrimaryColor(getActivity(),0.8f));
            advance_search_hint.setBackgroundColor(Utility.lighterPrimaryColor(getActivity(),0.8f));
        }else{
            if(getActivity()!=null) {
                swipe_refresh_layout.setBackgroundColor(getActivity().getResources().getColor(R.color.colorWhite));
                advance_search_hint.setBackgroundColor(getActivity().getResources().getColor(R.color.colorWhite));
            }
        }

        ArrayList _dataList;
        // The list layout is cached under moduleName+"list". On a cache miss, a saved dynamic list
        // with at least one entry is used; otherwise the stored "list" layout is used. The result
        // is cached even when it is empty.
        if (Cache.getInstance().getLru().get(moduleName + "list") != null) {
            dataList = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(moduleName + "list");
        } else {
            _dataList = dbDynamicForm.GetDynamicList(moduleName);
            if (_dataList != null && _dataList.size() > 0){
                dataList = new ArrayList<>(_dataList);
            }else{
                dataList = dbDynamicForm.getLayout(moduleName, "list");
            }
            Cache.getInstance().getLru().put(moduleName + "list", dataList);
        }
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).containsKey("name")) {
                fieldName = dataList.get(i).get("name").toString();
            } else {
                fieldName = "";
            }
            if (dataList.get(i).containsKey("type")) {
                fieldType= dataList.get(i).get("type").toString();
            } else {
                fieldType = "";
            }

            // Position sets the role: the first field is the header and the second the subheader.
            // Later fields are selected only in card view.
            switch (i){
                case 0 :
                    header=CheckRelateFieldForList(fieldName,fieldType);
                    field_list_name.add(fieldName);
                    break;

                case 1:
                    subHeader = CheckRelateFieldForList(fieldName, fieldType);
                    field_list_name.add(fieldName);
                    break;

                default:
                    if(Objects.requireNonNull(myPreference.getData(
                            "VIEW_TYPE")).equals("card")){
                        CheckRelateFieldForList(fieldName,fieldType);
                    }
                    field_list_name.add(fieldName);
                    break;
            }

            switch (fieldType){
                case "multi-phone":
                    select_fields.add(fieldName);
                    multiField_phone = true;
                    break;
                case "multi-email":
                    select_fields.add(fieldName);
                    multiField_email = true;
                    break;
                case "multi-address":
                    select_fields.add(fieldName);
                    multiField_address = true;
                    break;
            }

        }

        // header and subHeader may already be in select_fields from CheckRelateFieldForList, and
        // they are appended again here.
        if (subHeader != null && !subHeader.isEmpty()) {
            select_fields.add(subHeader);
        }
        if (header != null && !header.isEmpty()) {
            select_fields.add(header);
        }

    }

    /*For Setting Data Base Header and Sub Header*/

    public void DefaultListHeaderSubHeader(){
        // Unlike getHeaderSubHeaderParameters, this skips the saved dynamic list and the cache. It
        // rereads the stored "list" layout and overwrites the cache entry.
        select_fields.clear();
        String fieldType, fieldName;
        ArrayList<String> field_list_name=new ArrayList<>();
        dataList = dbDynamicForm.getLayout(moduleName, "list");
        Cache.getInstance().getLru().put(moduleName + "list", dataList);
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).containsKey("name")) {
                fieldName = Objects.requireNonNull(dataList.get(i).get("name")).toString();
            } else {
                fieldName = "";
            }
            if (dataList.get(i).containsKey("type")) {
                fieldType= Objects.requireNonNull(dataList.get(i).get("type")).toString();
            } else {
                fieldType = "";
            }
            switch (i){
                case 0 :

                    header=CheckRelateFieldForList(fieldName,fieldType);
                    field_list_name.add(fieldName);
                    break;
                case 1:

                    subHeader=CheckRelateFieldForList(fieldName,fieldType);
                    field_list_name.add(fieldName);
                    break;
                default:

                    if(Objects.requireNonNull(myPreference.getData(
                            "VIEW_TYPE")).equals("card")){
                        CheckRelateFieldForList(fieldName,fieldType);
                    }
                    field_list_name.add(fieldName);
                    break;
            }

        }
        // Field names are saved under KEY_DEFAULT_LIST in layout order. Entries without "name" are
        // saved as empty names.
        Utils.SaveListConfiguration(getActivity(), moduleName, field_list_name, "KEY_DEFAULT_LIST");
        select_fields.add("id");
        if(subHeader!=null && !subHeader.isEmpty()) {
            select_fields.add(subHeader);
        }

        if(header!=null && !header.isEmpty()) {
            select_fields.add(header);
        }
        // select_fields is rebuilt before this reload because the reload queries with it.
        refreshItems();
    }

    /*Field For Sql Query*/

    private void GetFixedFieldBasedOnModule(String module_Name){

        // These columns are needed for every module, and module-specific ones follow. Entries are
        // appended without removing duplicates.
        select_fields.add("id");
        select_fields.add("name");
        select_fields.add("created_at");
        select_fields.add("updated_at");
        select_fields.add("assigned_user_id");
        switch (module_Name){
            case "CheckList":
                select_fields.add("campaign_id");
                select_fields.add("status");
                break;
            case "Email":
                select_fields.add("send_status");
                select_fields.add("description");
                select_fields.add("cc");
                break;
            case "Contact":
            case "Lead":
            case "Account":
            case "B2c":
            case "Bulk":
            case "RefreshMart":
                select_fields.add("email");
                select_fields.add("phone");

                break;
            case "Note":
                select_fields.add("filename");
                select_fields.add("parent_type");
                break;
            case "Task":
                select_fields.add("start_date");
                select_fields.add("end_date");
                select_fields.add("status");
                select_fields.add("checkin_longitude");
                select_fields.add("checkin_latitude");
                select_fields.add("checkout_longitude");
                select_fields.add("checkout_latitude");
                select_fields.add("checkin_address");
                select_fields.add("checkout_address");
                break;
            case "Message":
                select_fields.add("parent_type");
                select_fields.add("description");
                select_fields.add("status");
                select_fields.add("direction");
                select_fields.add("source_number");
                select_fields.add("destination_number");
                select_fields.add("message_date");
                select_fields.add("may_be_name");
                break;
            case "Call":
                select_fields.add("start_date");
                select_fields.add("parent_type");
                select_fields.add("direction");
                select_fields.add("source_number");
                select_fields.add("destination_number");
                select_fields.add("duration");
                select_fields.add("call_back_done");
                select_fields.add("call_status");
                select_fields.add("may_be_name");
                break;
            case "Whatsapp":
                select_fields.add("description");
                select_fields.add("name");
                select_fields.add("whatsapp_number");
                break;
        }
    }

    /**
     * Adds the field to select_fields and returns the name to use for the header or subheader.
     * Relate fields other than assigned_user_id are always added, with team_id replaced by
     * team_set_id, which is also the name returned. Names that are empty or "undefined" and not
     * relate or text-relationship are returned but not added.
     */
    public String CheckRelateFieldForList(String field_name,String field_type){
        if(field_type.equals("relate") && !"assigned_user_id".equals(field_name)){
            if ("team_id".equals(field_name)) {
                field_name="team_set_id";
            }
            select_fields.add(field_name);
        }else if("text-relationship".equals(field_type)){
            select_fields.add(field_name);
        }else if(!field_name.equals("") && !field_name.equals("undefined")){
            select_fields.add(field_name);
        }
        return field_name;
    }

    /*Get Sort and search Parameter*/

    private void getSortSearchParameter()  {
        ArrayList<HashMap<String,Object>> _dataList;
        String fieldType;
        String fieldName;
        boolean searchable;
        String field_label;
        // Field definitions are cached under moduleName+"def", separately from the list layout.
        if (Cache.getInstance().getLru().get(moduleName + "def") != null) {
            _dataList = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(moduleName + "def");
        } else {
            _dataList = dbDynamicForm.getFieldDef(moduleName);
            Cache.getInstance().getLru().put(moduleName + "def", _dataList);
        }

        for (int i = 0; i < _dataList.size(); i++) {
            if (_dataList.get(i).containsKey("type")) {
                fieldType = _dataList.get(i).get("type").toString();
            } else {
                fieldType = "";
            }
            if (_dataList.get(i).containsKey("name")) {
                fieldName = _dataList.get(i).get("name").toString();
            } else {
                fieldName = "";
            }
            if (_dataList.get(i).containsKey("display_label")) {
                field_label = _dataList.get(i).get("display_label").toString();
            } else {
                field_label = "";
            }
            if (_dataList.get(i).containsKey("searchable")) {
                // Only the string "1" counts as searchable, and a missing key means not
                // searchable.
                searchable = _dataList.get(i).get("searchable").toString().equals("1");
            } else {
                searchable = false;
            }

            // Multi-phone and multi-email fields are queried through their _json and _primary
            // columns. Multi-address only sets its flag.
            switch (fieldType){
                case "multi-phone":
                    select_fields.add("phone_json");
                    select_fields.add("phone_primary");
                    multiField_phone = true;
                    break;
                case "multi-email":
                    select_fields.add("email_json");
                    select_fields.add("email_primary");
                    multiField_email = true;
                    break;
                case "multi-address":
                    multiField_address = true;
                    break;
            }
            // Searchable fields become search targets, except flex-relate, multi-tag,
            // multi-address and comment types, the tag field, and the created/updated timestamps.
            if (!(!searchable || fieldType.equals("flex-relate") || fieldType.equals("multi-tag") || fieldType.equals("multi-address") || fieldType.equals("comment") || fieldName.equals("updated_at") || fieldName.equals("created_at") || fieldName.equals("tag"))) {
                module_search_fields.add(fieldName);
            }
            // An address field becomes three sort options: City, State and Country. Other fields
            // use their display label with colons removed, so "Email:" becomes "Email". If two
            // fields share a label, the map keeps the later field's name, but the label appears
            // twice in sortArrayList.
            if (!(fieldType.equals("comment") || fieldType.equals("multi-select") || fieldType.equals("flex-relate") || fieldType.equals("rich-text") || fieldName.equals("updated_at") || fieldName.equals("created_at"))) {
                if (fieldType.equals("multi-address")) {
                    hashMapSort.put("City", "city");
                    hashMapSort.put("State", "state");
                    hashMapSort.put("Country", "country");
                    sortArrayList.add("City");
                    sortArrayList.add("State");
                    sortArrayList.add("Country");
                } else {
                    hashMapSort.put(field_label.replace(":", ""), fieldName);
                    sortArrayList.add(field_label.replace(":", ""));
                }
            }
        }
    }

    /**
     * Callers pass ss_name as Selected_save_search_id and Selected_save_search_id as ss_id. The
     * sort and filter controls show only when that name is empty and the module is not Call or
     * Message.
     */
    public void setFilter(String Order_by, String search, boolean Favorites, String Selected_save_search_id, String Sort_by, String ss_id, String adv_search) {
        if (Selected_save_search_id.isEmpty() && (!moduleName.equals("Call") && !moduleName.equals("Message"))) {
            tv_sort_by.setVisibility(View.VISIBLE);
            vs_sort_order.setVisibility(View.VISIBLE);
            linear_filter.setVisibility(View.VISIBLE);
        } else {
            tv_sort_by.setVisibility(View.GONE);
            vs_sort_order.setVisibility(View.GONE);
            linear_filter.setVisibility(View.GONE);
        }

        fl_empty.setVisibility(View.GONE);

        // loadingMore is set before the load. Offset 0 drops the previous rows, and a later offset
        // appends to them.
        loadingMore = true;
        if (offset == 0) {
            fieldList.clear();
        }
        // With an empty list layout nothing is queried. The empty view then says the module is
        // disabled when its singular name lookup is empty, and that no layout is kept otherwise.
        if(dataList.size()>0) {
            GetFixedFieldBasedOnModule(moduleName);
            // Favorites is passed as the string "true" or "false".
            getDynamicList(Order_by, search, String.valueOf(Favorites), Selected_save_search_id, Sort_by, ss_id, adv_search);
        }else{
            if(Objects.requireNonNull(myPreference.getData("VIEW_TYPE")).equals("card") && (!moduleName.equals("Call") && !moduleName.equals("Message"))){
                if(getActivity()!=null){
                    advance_search_hint.setBackgroundColor(getActivity().getResources().getColor(R.color.colorWhite));
                }
            }
            if (dbDynamicForm.getModuleName(moduleName, "module_name", "module_singular").isEmpty()) {
                fl_empty.setVisibility(View.VISIBLE);
                tv_empty.setText(R.string.module_disable_from_admin);
                tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
            } else {
                fl_empty.setVisibility(View.VISIBLE);
                tv_empty.setText(R.string.no_layout_kept);
                tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_layout, 0, 0);
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @OnClick(R.id.vs_sort_order)
    public void onClickSortOrder(ViewSwitcher vs) {
        changeSortOrder(vs);
    }


    @SuppressLint("NonConstantResourceId")
    @OnClick({R.id.tv_sort_by, R.id.linear_filter})
    public void filterClicks(TextView tv) {
        showPopup(tv);
    }

    /**
     * "Over Due" hides all three WhatsApp status menu items, and any other sort shows them. Each
     * item is skipped while it is still null.
     */
    private void CheckSortISDueDateOrNotOnWhatsappList(String sort_by) {
        if(wa_pending!=null) {
            wa_pending.setVisible(!"Over Due".equals(sort_by));
        }

        if(wa_sent!=null) {
            wa_sent.setVisible(!"Over Due".equals(sort_by));
        }

        if(wa_all!=null) {
            wa_all.setVisible(!"Over Due".equals(sort_by));
        }

    }


    private void SetSortingForWhatsappModule(String sorting_item, TextView tv) {

        final Calendar c = Calendar.getInstance();
        String date_post;

        String date = myPreference.getData("SORT_BY" + moduleName);

        // "Select Date" opens on the last custom start date. Other items open on the value stored
        // under SORT_BY for this module.
        if (sorting_item.equals("Select Date")) {
            date = myPreference.getData("WHATSAPP_CUSTOM_START");
        }

        date_post = Utility.getDate(getActivity(), date, "yyyy-MM-dd", "CRM_DATE_FORMAT", "");

        // An empty result means there is no usable saved date, so the picker opens on today.
        if (date_post.isEmpty()) {

            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

        } else {

            // Turns the date back into yyyy-MM-dd, the form it was read in, before splitting it
            // into year, month and day.
            date_post = Utility.getDate(getActivity(), date_post, "CRM_DATE_FORMAT", "yyyy-MM-dd", "");
            Utils.String_DateConvertInt date_arr = new Utils.String_DateConvertInt(getActivity(), date_post, "date");
            mYear = date_arr.getYear();
            mMonth = date_arr.getMonth();
            mDay = date_arr.getDay();

        }

        final DatePickerDialog.OnDateSetListener datePickerListener = (DatePicker view, int selectedYear, int selectedMonth, int selectedDay) -> {

            // The date applies only when OK set the flag. The flag is cleared afterwards in every
            // case, so any other call into the listener leaves the saved sort and date untouched.
            if (isOkayClicked) {
                mYear = selectedYear;
                mMonth = selectedMonth;
                mDay = selectedDay;
                myPreference.saveData("SORT_BY" + moduleName, sorting_item);
                c.set(Calendar.YEAR, selectedYear);
                c.set(Calendar.MONTH, selectedMonth);
                c.set(Calendar.DAY_OF_MONTH, selectedDay);

                String dateFormat = myPreference.getData("DATE_FORMAT");

                // The chosen day is formatted with the user's DATE_FORMAT and parsed back with the
                // same pattern. It is then written as yyyy-MM-dd, the form stored under
                // WHATSAPP_CUSTOM_START and read again when the dialog reopens.
                String convert_date = new SimpleDateFormat(dateFormat).format((c.getTime()));
                SimpleDateFormat sdf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"));
                SimpleDateFormat compatible_date_format = new SimpleDateFormat("yyyy-MM-dd");
                Date date1;
                try {
                    date1 = sdf.parse(convert_date);

                    if (date1 != null) {
                        Parsed_Start_Date = compatible_date_format.format(date1);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                myPreference.saveData("WHATSAPP_CUSTOM_START", Parsed_Start_Date);

            }
            isOkayClicked = false;

        };


        if (getActivity() != null) {

            final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    datePickerListener, mYear, mMonth, mDay);

            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                    (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.cancel();
                            isOkayClicked = false;
                        }
                    });
            datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            isOkayClicked = true;
                            DatePicker datePicker = datePickerDialog.getDatePicker();
                            // The custom OK button replaces the dialog's own date-set callback, so
                            // the listener is called by hand with the picker's current values.
                            // DatePicker months are zero-based like Calendar.MONTH, so they pass
                            // through unchanged.
                            datePickerListener.onDateSet(datePicker, datePicker.getYear(),
                                    datePicker.getMonth(), datePicker.getDayOfMonth());
                            tv.setText(FromHtml.getText("BY: " + sorting_item + "(" + Utility.getDate(getActivity(), myPreference.getData("WHATSAPP_CUSTOM_START"), "yyyy-MM-dd", "CRM_DATE_FORMAT", "")) + ")");
                            CheckSortISDueDateOrNotOnWhatsappList(sorting_item);
                            // After a new date sort the list reloads from the first page with the
                            // current order and no advanced search text.
                            Order_by=ASC_DESC;
                            Sort_by=filter_by;
                            if(moduleListAdapter!=null) {
                                moduleListAdapter.clear();
                            }
                            offset=0;
                            setFilter(Order_by,search,Favorites,ss_name,Sort_by,Selected_save_search_id, "");
                        }
                    });

            // The dialog cannot be cancelled, so it closes only through its two buttons, and one
            // of them always sets isOkayClicked.
            datePickerDialog.setCancelable(false);
            datePickerDialog.show();
        }


    }



}
