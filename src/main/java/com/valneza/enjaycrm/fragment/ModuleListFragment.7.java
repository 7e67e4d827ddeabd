package com.valneza.enjaycrm.fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.valneza.enjaycrm.activity.DynamicList.DragRVTouchHelper;
import com.valneza.enjaycrm.activity.DynamicList.DraggableAdapter;
import com.valneza.enjaycrm.activity.DynamicList.FieldsList;
import com.valneza.enjaycrm.activity.ManualActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.ListAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.scopeStorage.Logger;
import com.valneza.enjaycrm.services.Accessibility;
import com.valneza.enjaycrm.services.FloatingWindow;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.singleton.PresentShowCaseView;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ModuleListFragment extends Fragment implements DragRVTouchHelper.DragRVTouchHelperListener{

    @BindView(R.id.tv_filter)
    TextView tv_filter;
    @BindView(R.id.tv_sort_by)
    TextView tv_sort_by;
    @BindView(R.id.txt_automation_timer)
    TextView txt_automation_timer;
    private static boolean countDownTimerRunning;
    private static long automationRemaining;
    private ImageView accessibility_permission_icon;
    private ImageView drawoverapp_permission_icon;
    ActionMode actionMode;
    CheckBox batches_checkbox;
    int executionNumberValue, pauseNumberValue, pauseMinutes;
    public static ArrayList<LinkedHashMap> list;
    private ArrayList<FieldsList> FieldsList= new ArrayList<>();
    private PresentShowCaseView presentShowCaseView;
    private DraggableAdapter draggableAdapter;
    ListAdapter moduleListAdapter;
    CoordinatorLayout main_relative;
    private MenuItem view;
    private int counter =0;
    private int Totalsend =0;
    String moduleName;
    private String header;
    private String subHeader;
    private DBDynamicForm dbDynamicForm;
    MySharedPreference myPreference;
    private ArrayList<String> select_fields;

    private LinearLayout lvMain;

    private static CountDownTimer countDownTimer;
    private static String WHATSAPP_STATUS = "Pending";

    static int pauseCounter = 1;

    /**
     * Nothing is added when select_fields is empty, nor for a null, empty or already present name,
     * so the name is added at most once.
     */
    public void AddFieldNameIfDoesnotExists(String fieldName){
        if (!select_fields.isEmpty()){
            for (int i=0;i<select_fields.size();i++){
                int index = select_fields.size();
                if (!select_fields.contains(fieldName) && fieldName!=null && !fieldName.equals("")){
                    select_fields.add(fieldName);
                }
            }
        }
    }

    /**
     * The list is changed in place and the same instance is returned. Removing through the
     * iterator avoids a concurrent modification during the loop.
     */
    private ArrayList<String> RemovePhoneEmailField(ArrayList<String> selectedList) {
        try {

            // iterate through array list to remove
            // the phone, email and comment fields using iterator
            for (Iterator<String> iterator = selectedList.iterator();
                 iterator.hasNext(); ) {
                String value = String.valueOf(iterator.next());

                if (value.equals("phone") || value.equals("email") || value.equals("comment")) {

                    iterator.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedList;
    }

    private void ShowCaseView() {
        //ShowCaseView Start
        presentShowCaseView = PresentShowCaseView.getInstance(getActivity());

        // For these modules the Call screen only highlights the filter and Product only highlights
        // sorting. The others chain filter after sorting.
        if (moduleName.equals("Account") || moduleName.equals("Contact")|| moduleName.equals("Lead")||moduleName.equals("Call")||moduleName.equals("Product")) {

            if (moduleName.equals("Call")){
                presentShowCaseView.showcase(getActivity(), tv_filter, getResources().getString(R.string.tv_filter_Title),
                        getResources().getString(R.string.tv_filter_Message), "Filter", ()->{

                });
            }else if (moduleName.equals("Product")){
                presentShowCaseView.showcase(getActivity(), tv_sort_by, getResources().getString(R.string.tv_sort_by_Title),
                        getResources().getString(R.string.tv_sort_by_Message), "Sorting", ()->{

                });
            }else {
                presentShowCaseView.showcase(getActivity(), tv_sort_by, getResources().getString(R.string.tv_sort_by_Title),
                        getResources().getString(R.string.tv_sort_by_Message), "Sorting", ()->{
                    // The follow-up highlight runs in the first one's callback, so the activity
                    // may already be finishing by then.
                    if (getActivity()!=null && !getActivity().isFinishing()) {
                        if (tv_filter.getVisibility() == View.VISIBLE) {
                            presentShowCaseView.showcase(getActivity(), tv_filter, getResources().getString(R.string.tv_filter_Title),
                                    getResources().getString(R.string.tv_filter_Message), "Filter", () -> {

                            });
                        }
                    }

                });
            }

        } else {

            if (tv_filter.getVisibility()==View.VISIBLE && tv_sort_by.getVisibility() ==View.VISIBLE){
                // When both controls are visible, the sorting highlight is chained after the
                // filter one finishes.
                presentShowCaseView.showcase(getActivity(), tv_filter, getResources().getString(R.string.tv_filter_Title),
                        getResources().getString(R.string.tv_filter_Message), "Filter", () -> {


                    if (getActivity()!=null && !getActivity().isFinishing()) {
                        //ShowCaseView Sorting

                        presentShowCaseView.showcase(getActivity(), tv_sort_by, getResources().getString(R.string.tv_sort_by_Title),
                                getResources().getString(R.string.tv_sort_by_Message), "Sorting", () -> {

                        });

                    }

                });
            }
            else if (tv_sort_by.getVisibility()==View.VISIBLE){
                presentShowCaseView.showcase(getActivity(), tv_sort_by, getResources().getString(R.string.tv_sort_by_Title),
                        getResources().getString(R.string.tv_sort_by_Message), "Sorting", () -> {


                    if (tv_filter.getVisibility()==View.VISIBLE && tv_sort_by.getVisibility() ==View.VISIBLE){
                        presentShowCaseView.showcase(getActivity(), tv_filter, getResources().getString(R.string.tv_filter_Title),
                                getResources().getString(R.string.tv_filter_Message), "Filter", () -> {

                        });
                    }
                });
            }
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {


        if(getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            // The WhatsApp title shows the send status with the singular module name. Every other
            // module uses the plural.
            if (moduleName.equals("Whatsapp")){

                String tableName = dbDynamicForm.getModuleName(moduleName, "module_name","module_singular");
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle( WHATSAPP_STATUS + " " + tableName);

            }else {
                String tableName = dbDynamicForm.getModuleName(moduleName, "module_name", "module_plural");
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(tableName);
            }
        }

        // The flag is set elsewhere when list fields change. The list is reloaded once and the
        // flag is then cleared.
        if (myPreference.getBooleanData("isSaved")){
            refreshItems();     //Load Data Whenever changes are made in List Field
            myPreference.saveBooleanData("isSaved", false);
        }
        if (view!=null){
            // The view type was changed while this fragment was hidden, so it is replaced by a
            // fresh instance for the same module. State loss is allowed because this runs during
            // resume.
            if (!myPreference.getData("VIEW_TYPE").contentEquals(view.getTitle())) {
                Bundle bundle = new Bundle();
                bundle.putString("module_name", moduleName);
                Fragment fragment = new ModuleListFragment();
                fragment.setArguments(bundle);
                if (getActivity() != null) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    transaction.replace(R.id.frame, fragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        }


       try {
           // The pending message text is cleared on every resume.
           myPreference.saveData("KEY_MESSAGE_DESCRIPTION", "");

           // Sending continues only while counter is at least 1 and fewer than
           // executionNumberValue have been sent. Otherwise the run ends as a success and the list
           // reloads.
           if (!countDownTimerRunning){
               if(myPreference.getBooleanData("KEY_AUTOMATION_STARTED")){
                   if (batches_checkbox.isChecked()){
                       // The batch and interval state lives in static fields and survives this
                       // fragment being recreated, so each resume is also the point where
                       // automation picks up the next send.
                       if (counter >=1 && executionNumberValue > Totalsend) {
                           // pauseCounter counts resumes since the last pause. With
                           // pauseNumberValue 3 the counter goes 1→2→3 across two delayed sends,
                           // and on the third resume it resets to 1 and the pause starts.
                           if (pauseNumberValue > pauseCounter) {
                               // The stored interval is in seconds and is halved with integer
                               // division: 10 gives 5 s (5000 ms), and 7 gives 3 s.
                               int automationInterval = myPreference.getDataInt("KEY_WHATSAPP_INTERVAL") / 2;
                               pauseCounter++;
                               new Handler().postDelayed(this::sendNext, TimeUnit.SECONDS.toMillis(automationInterval));
                           } else {
                               pauseCounter =1;
                               Toast.makeText(getActivity(), "Message Paused", Toast.LENGTH_SHORT).show();
                               // The long literals keep the multiplication out of int range: 5
                               // minutes gives 300000 ms.
                               startTimer(pauseMinutes * 60L * 1000L);
                           }
                       }else {
                           stopAutomation("Message Sent Successfully");
                           refreshItems();
                       }
                   }else {
                       if (counter >=1 && executionNumberValue > Totalsend) {
                           int automationInterval = myPreference.getDataInt("KEY_WHATSAPP_INTERVAL") / 2;
                           new Handler().postDelayed(this::sendNext, TimeUnit.SECONDS.toMillis(automationInterval));
                       }else {
                           stopAutomation("Message Sent Successfully");
                           refreshItems();
                       }
                   }
               }

           }else {
               // A pause was under way when the fragment left the screen, so the countdown
               // restarts from the last remaining value recorded by onTick.
               startTimer(automationRemaining);
           }
       }catch (Exception e){
           // Any failure in the resume chain ends automation. The empty message makes
           // stopAutomation show its generic error unless the list is empty.
           stopAutomation("");
       }

        try {
            if (getActivity() != null) {
                boolean serviceEnabled = Utils.isAccessibilityOn(getActivity(), Accessibility.class);
                if (!serviceEnabled){
                    accessibility_permission_icon.setImageResource(R.drawable.ic_remove);
                }else {
                    accessibility_permission_icon.setImageResource(R.drawable.ic_check);
                }
            }
            // Overlay permission can only be queried from API 23. Older versions are shown as
            // granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getActivity())) {
                    drawoverapp_permission_icon.setImageResource(R.drawable.ic_remove);
                } else {
                    drawoverapp_permission_icon.setImageResource(R.drawable.ic_check);
                }
            } else {
                drawoverapp_permission_icon.setImageResource(R.drawable.ic_check);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The superclass call comes last, after the title, the automation state and the permission
        // icons are updated.
        super.onResume();
    }

    public void stopAutomation(String message) {
        try {
            // An empty list means every pending item was handled, so a success message replaces
            // whatever the caller passed.
            if (moduleListAdapter.getCount() ==0){
                message = "Message Sent Successfully";
            }


            if (!message.equals("")) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_LONG).show();
            }

            if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED")){
                myPreference.saveBooleanData("KEY_AUTOMATION_STARTED", false);
            }

            if (getActivity() != null) { getActivity().stopService(new Intent(getActivity(), FloatingWindow.class));}

            if (getActivity() != null) {getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}
            countDownTimer.cancel();
            txt_automation_timer.setText("");
            pauseCounter= 1;
            countDownTimerRunning = false;
            automationRemaining = 0;
            main_relative.setKeepScreenOn(false);
        }catch (Exception stopAutomationCatch){
            Logger.addRecordToLog( getActivity(),  Calendar.getInstance().getTime() + " TikTik-Automation StopAutomationCatch ==> " + stopAutomationCatch.getMessage() + "\r\n");
        }
    }

    private void startTimer(long timeInMilis) {
        // The countdown ticks once per second and replaces the static timer that stopAutomation
        // cancels.
        countDownTimer = new CountDownTimer(timeInMilis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                txt_automation_timer.setText("");

                // Hours are not wrapped, so 300000 ms shows as 00:05:00 and 90000000 ms as
                // 25:00:00.
                final String time =String.format(Locale.US, "%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));

                txt_automation_timer.setText("Automation Paused For: " + time);

                // The remaining time is kept in a static field so onResume can restart the pause
                // from this point.
                automationRemaining = millisUntilFinished;
                countDownTimerRunning= true;
            }

            @Override
            public void onFinish() {
                txt_automation_timer.setText("");
                countDownTimerRunning= false;
                automationRemaining = 0;
                // When the pause ends, sending resumes straight from the timer without waiting for
                // a resume.
                sendNext();
            }
        }.start();
    }



    public void OrderingList() {

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dragging_items_layout, null);

        lvMain = v.findViewById(R.id.lvMain);

        final EditText EditTextSearch = v.findViewById(R.id.inputSearch);
        final TextView Empty = v.findViewById(R.id.txtEmpty);
        final RecyclerView recyclerView = v.findViewById(R.id.RecylerViewList);
        ImageView Settings = v.findViewById(R.id.Settings);
        ImageView Save = v.findViewById(R.id.Save);
        Button Done = v.findViewById(R.id.btnDone);
        Button Cancel = v.findViewById(R.id.btncancel);

        if (getActivity() != null) {
            // The preference holds a color resource id, not a color value.
            Done.setTextColor(getActivity().getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            Cancel.setTextColor(getActivity().getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        }

        String tableName = dbDynamicForm.getModuleName(moduleName, "module_name","module_plural");
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        builder.setIcon(R.mipmap.ic_launcher );
        builder.setTitle( tableName + " Layout Selections");
        builder.setView( v );
        final AlertDialog dialog = builder.create();
        // Touching outside the dialog does not close it. Only Done, Cancel, Save or the reset
        // action do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        EditTextSearch.setHint("Search Fields ");

        if (FieldsList.size()==0){
            Empty.setVisibility(View.VISIBLE);
        }else {
            Empty.setVisibility(View.GONE);
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // Items can be dragged up and down only. Swipe is turned off with 0.
        DragRVTouchHelper dragRVTouchHelper = new DragRVTouchHelper(ModuleListFragment.this, ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragRVTouchHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        draggableAdapter = new DraggableAdapter(getActivity(), FieldsList);
        recyclerView.setAdapter(draggableAdapter);


        Cancel.setOnClickListener(v1 -> dialog.dismiss());

        Settings.setOnClickListener(view -> AlertDialogCustom.showConfirmationDialog(getActivity(), getString(R.string.change_default_list_title), getString(R.string.default_fields_settings), getString(R.string.yes), "Cancel",true, new AlertDialogCustom.AlertInterface() {
            @Override
            public void YesButton() {

                String module = moduleName;
                if (getActivity() != null) {
                    // A null field list resets the module to its default layout. The host is cast
                    // to ManualActivity to reload the list.
                    Utils.SaveListConfiguration(getActivity(), module, null, "KEY_DYNAMIC_LIST");
                }
                if (getActivity() != null) {
                    ((ManualActivity) getActivity()).RefreshList();

                }
                dialog.dismiss();
            }

            @Override
            public void NoButton() {

            }
        }));


        Save.setOnClickListener(view -> {
            String module = moduleName;
            SaveListFields(module, dialog);
        });

        // The search key applies the filter and hides the keyboard. Other editor actions are left
        // to the default handling.
        EditTextSearch.setOnEditorActionListener((v14, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                draggableAdapter.getFilter().filter(EditTextSearch.getText().toString());
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(EditTextSearch.getWindowToken(), 0);
                return true;
            }
            else {
                return false;
            }
        });

        EditTextSearch.addTextChangedListener(new TextWatcher() {
            // The filter reruns on every keystroke, so results follow the text as it is typed.
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                draggableAdapter.getFilter().filter(EditTextSearch.getText().toString());
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }
            public void afterTextChanged(Editable arg0) {
            }
        });
    }
    private void SaveListFields(String module, AlertDialog dialog) {


        if (draggableAdapter.getSelected() != null && draggableAdapter.getSelected().size() > 0) {
            ArrayList<LinkedHashMap<String, String>> rv = draggableAdapter.getSelected();

            Collection<String> values = new ArrayList<>();
            Set<String> keys = new HashSet<>();
            // Each pass overwrites values and keys, so only the last selected map's entries are
            // used below.
            for (LinkedHashMap<String, String> map : rv) {
                values = map.values();
                keys = map.keySet();
            }

            ArrayList<String> listKeys = new ArrayList<>(keys);

            // The save goes through unless the selection holds fewer than two values and that
            // count differs from the configured maximum.
            if (values.size() != myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS") && values.size() <2) {
                if (rv.size() < 2) {
                    if (getActivity() != null) {
                        Utils.GetFieldsErrorString(getActivity(), lvMain,"MIN_FIELD_ERROR" );
                    }
                } else if (rv.size() > myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS")) {
                    if (getActivity() != null) {
                        Utils.GetFieldsErrorString(getActivity(), lvMain,"MAX_FIELD_ERROR" );
                    }
                }
            } else {
                // The configuration is saved before the new order is applied, so the reload in
                // ApplyOrderings reads the saved list.
                Utils.SaveListConfiguration(getActivity(), module, listKeys, "KEY_DYNAMIC_LIST");
                ApplyOrderings(listKeys);
                AlertDialogCustom.dismissDialog(getActivity());
                dialog.dismiss();
                ToastMsgCustom.ShowSuccessMsg(getActivity(), getString(R.string.dynamic_list_save));
            }
        } else {
            if (getActivity() != null) {
                Utils.GetFieldsErrorString(getActivity(), lvMain, "MIN_FIELD_ERROR");
            }

        }


    }
    public void ApplyOrderings(List<String> orderings) {

        select_fields.clear();
        ArrayList<HashMap<String, Object>> fieldDefs;
        // Field definitions are cached under the module name plus "def", so the database is read
        // only on a cache miss.
        if (Cache.getInstance().getLru().get(moduleName + "def") != null) {
            fieldDefs = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(moduleName + "def");
        } else {
            fieldDefs = dbDynamicForm.getFieldDef(moduleName);
            Cache.getInstance().getLru().put(moduleName + "def", fieldDefs);
        }

        // Position 0 becomes the header and position 1 the subheader. Later fields are only
        // processed in card view. With fewer than two entries, header or subHeader keep their
        // earlier values.
        for (int i=0; i<orderings.size();i++) {

            String fieldName = orderings.get(i);
            String type = GetFieldTypeFromFieldName(fieldDefs, fieldName);

            switch (i){
                case 0:
                    header = CheckRelateFieldForList(fieldName,type);
                    break;
                case 1:
                    subHeader = CheckRelateFieldForList(fieldName,type);
                    break;
                default:
                    if (myPreference.getData("VIEW_TYPE").equals("card")) {
                        CheckRelateFieldForList(fieldName,type);
                    }
                    break;
            }
        }
        // The resulting order is id, subheader, header, id, assigned_user_id. subHeader is added
        // before header.
        select_fields.add("id");
        if (subHeader != null && !subHeader.isEmpty()) {
            select_fields.add(subHeader);
        }
        if (header != null && !header.isEmpty()) {
            select_fields.add(header);
        }
        select_fields.add("id");
        select_fields.add("assigned_user_id");
        refreshItems();
    }
    /**
     * The first definition whose name matches wins. An empty string is returned when none matches
     * or the match has no type.
     */
    public String GetFieldTypeFromFieldName(ArrayList<HashMap<String, Object>> fieldDefs, String fieldName) {

        for (int i=0; i<fieldDefs.size(); i++) {

            String type = "";
            if (fieldDefs.get(i).containsKey("type")) {
                type = Objects.requireNonNull(fieldDefs.get(i).get("type")).toString();
            }

            String tempFieldName = "";
            if (fieldDefs.get(i).containsKey("name")) {
                tempFieldName = Objects.requireNonNull(fieldDefs.get(i).get("name")).toString();
            }

            if (tempFieldName.equals(fieldName)) {
                return type;
            }
        }

        return "";
    }


    //Update Order
    @Override
    public void onMove(int srcPosition, int targetPosition) {
        // Swapping neighbours one step at a time keeps the items in between in their order, and
        // each step tells the adapter about the move. Moving 0 to 2 turns [a,b,c] into [b,c,a].
        if (srcPosition < targetPosition) {
            for (int i = srcPosition; i < targetPosition; i++) {
                Collections.swap(FieldsList, i, i + 1);
                draggableAdapter.notifyItemMoved(i, i + 1);
            }
        } else if (srcPosition > targetPosition) {
            for (int i = srcPosition; i > targetPosition; i--) {
                Collections.swap(FieldsList, i, i - 1);
                draggableAdapter.notifyItemMoved(i, i - 1);
            }
        }
    }

    /**
     * Deselecting the last item ends action mode and brings the toolbar back. Otherwise the title
     * shows the plural name and the count, e.g. "Leads ( 3 )".
     */
    private void toggleSelection(int position) {
        moduleListAdapter.toggleSelection(position);
        int count = moduleListAdapter.getSelectedItemCount();

        if (count == 0) {
            ShowHideToolbar(true);
            actionMode.finish();
        } else {
            ShowHideToolbar(false);
            String tableName = dbDynamicForm.getModuleName(moduleName, "module_name", "module_plural");
            actionMode.setTitle( tableName + " ( " + count + " )");
            actionMode.invalidate();
        }
    }


}
