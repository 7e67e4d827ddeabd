/*
 * Lets the user choose which fields a dynamic-list module's list view shows and in what order, or
 * restore that module's default list. onCreate fills a spinner with the plural labels of modules
 * that pass Utils.IsDynamicListModule. Each selection maps its label back to a module_name and
 * loads that module's fields into a DraggableAdapter, or shows an empty view when there are none.
 * The search box filters the adapter, and drags reach onMove, which reorders the FieldsList the
 * adapter was built from. The menu saves the adapter's selection through DynamicListFields or,
 * after a confirmation, rebuilds the default list from the stored layout.
 */
package com.valneza.enjaycrm.activity.DynamicList;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.util.Utils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Set;

public class ListViewFieldsConfiguration extends AppCompatActivity implements DragRVTouchHelper.DragRVTouchHelperListener {
    /**
     * Plural module labels, in the order getModuleNameAll returns them; the spinner adapter is
     * built on this list.
     */
    private final ArrayList<String> ModulesList = new ArrayList<>();
    private DraggableAdapter draggableAdapter;
    private LinearLayout lvMain;
    private FrameLayout fl_empty;
    private DBDynamicForm dbDynamicForm;
    ArrayAdapter<String> modulesAdapter;
    /**
     * module_name of the module picked in the spinner; both menu actions save under this key, so
     * it stays null until a selection has been made.
     */
    String ModuleNameKey;
    /**
     * Full field list of the current module, replaced on each selection; onMove reorders it in
     * place.
     */
    private ArrayList<FieldsList> FieldsList;
    private EditText inputSearch;
    private MySharedPreference myPreference;
    private RecyclerView recyclerView;
    /**
     * Plural label as shown in the spinner, used to look up ModuleNameKey.
     */
    private String SelectedModuleName;
    private TextView tv_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        int currentTheme = myPreference.getDataInt("Theme");
        setTheme(currentTheme);
        setContentView(R.layout.activity_fields_selection);
        dbDynamicForm = DBDynamicForm.getInstance(this);
        DBHandler db = DBHandler.getInstance(this);
        recyclerView = findViewById(R.id.drag_recyclerview);
        Spinner spinnerModule = (Spinner) findViewById(R.id.spinnerModule);
        inputSearch = (EditText) findViewById(R.id.inputSearch);
        lvMain = (LinearLayout) findViewById(R.id.lvMain);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        fl_empty = (FrameLayout) findViewById(R.id.fl_empty);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        // The activity is passed as the listener, so every drag step arrives in onMove; rows move
        // only up or down.
        DragRVTouchHelper dragTouchHelper = new DragRVTouchHelper(this, ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        ItemTouchHelper touchHelper = new ItemTouchHelper(dragTouchHelper);
        touchHelper.attachToRecyclerView(recyclerView);

        String LoginUserId = myPreference.getData("LOGIN_USER_ID");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        Drawable upArrow = new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_angle_left)
                .colorRes(R.color.colorWhite).sizeDp(15);
        toolbar.setNavigationIcon(upArrow);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        inputSearch.setHint(getResources().getString(R.string.search_With_arg, "Fields"));

        // Only the keyboard's search action is consumed and closes the keyboard; returning false
        // for other actions leaves them to the default handling.
        inputSearch.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (draggableAdapter != null) {
                    draggableAdapter.getFilter().filter(inputSearch.getText().toString());
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                handled = true;
            }
            return handled;
        });

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (draggableAdapter != null) {
                    draggableAdapter.getFilter().filter(inputSearch.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // A module is listed only when its module_name passes IsDynamicListModule; a row missing
        // module_plural adds an empty label.
        ArrayList<HashMap<String, String>> Modules = dbDynamicForm.getModuleNameAll(true);
        for (int i = 0; i < Modules.size(); i++) {
            HashMap<String, String> m = Modules.get(i);
            String module_name = "";
            String module_plural = "";
            if (m.containsKey("module_name")) {
                module_name = m.get("module_name");
            }
            if (m.containsKey("module_plural")) {
                module_plural = m.get("module_plural");
            }

            if ((module_name != null) && Utils.IsDynamicListModule(module_name)) {
                ModulesList.add(module_plural);
            }
        }

        modulesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ModulesList);
        modulesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerModule.setAdapter(modulesAdapter);
        // The user's start screen, when set, is mapped from module_name to its plural label so the
        // spinner opens on that module; getPosition returns -1 if the label is not in the list.
        String startsPage = db.getRecordsStartScreen(LoginUserId);
        if ((startsPage != null) && (!startsPage.equals(""))) {
            String ModuleName = dbDynamicForm.getModuleName(startsPage,
                    "module_name", "module_plural");
            spinnerModule.setSelection(modulesAdapter.getPosition(ModuleName));
        }


        // Spinner reports its initial selection as well, so the first module's fields load without
        // a tap.
        spinnerModule.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SelectedModuleName = adapterView.getItemAtPosition(i).toString();

                ModuleNameKey = dbDynamicForm.getModuleName(SelectedModuleName,
                        "module_plural", "module_name");
                FieldsList = new ArrayList<>();
                FieldsList = Utils.GetFieldsList(ListViewFieldsConfiguration.this, ModuleNameKey);
                // The old adapter is cleared first so its rows disappear even when the new module
                // has no fields and no new adapter is set.
                if (draggableAdapter != null) {
                    draggableAdapter.clear();
                }
                if (FieldsList.size() > 0) {
                    fl_empty.setVisibility(View.GONE);
                    setupRecyclerView(FieldsList);
                } else {
                    fl_empty.setVisibility(View.VISIBLE);
                    tv_empty.setText(R.string.no_layout_kept);
                    tv_empty.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            R.drawable.ic_layout,
                            0,
                            0
                    );
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Each call builds a new adapter over the given list, so its selection and filter start fresh
     * for the new module.
     */
    public void setupRecyclerView(ArrayList<FieldsList> FieldsList) {
        draggableAdapter = new DraggableAdapter(this, FieldsList);
        recyclerView.setAdapter(draggableAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dynamic_list_menu, menu);
        MenuItem saveList = menu.findItem(R.id.save_list);
        MenuItem DefaultList = menu.findItem(R.id.default_list);
        // Saves under the module chosen in the spinner, not under any module stored elsewhere.
        saveList.setOnMenuItemClickListener(item -> {
            DynamicListFields(ModuleNameKey);
            return false;
        });

        // Restoring the default overwrites the module's list with its full layout, so it asks
        // first; on yes it saves, confirms and closes the screen.
        DefaultList.setOnMenuItemClickListener(item -> {
            AlertDialogCustom.showConfirmationDialog(this, getString(R.string.change_default_list_title),
                    getString(R.string.change_default_list_desc), getString(R.string.yes), getString(R.string.no), true, new AlertDialogCustom.VolleyResponseListener() {
                        @Override
                        public void positiveClickListener() {
                            DefaultListFields(ModuleNameKey);
                            AlertDialogCustom.dismissDialog(ListViewFieldsConfiguration.this);
                            ToastMsgCustom.ShowSuccessMsg(ListViewFieldsConfiguration.this, getString(R.string.default_list_save));
                            finish();
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(ListViewFieldsConfiguration.this);
                        }
                    });
            return false;
        });
        return true;
    }

    //Save the selected fields as the list configuration
    public void DynamicListFields(String DataKey) {
        // Keys and values are reassigned on every pass of the loop below, so only the last
        // selected map's entries are used.
        Collection<String> values = new ArrayList<>();
        Set<String> keys = new HashSet<>();

        if (draggableAdapter != null && draggableAdapter.getSelected() != null && (draggableAdapter.getSelected().size() > 0)) {
            ArrayList<LinkedHashMap<String, String>> marrSelected = draggableAdapter.getSelected();

            for (LinkedHashMap<String, String> map : marrSelected) {
                values = map.values();
                keys = map.keySet();
            }

            // The keys come from a LinkedHashMap, so the saved field names keep the map's
            // insertion order.
            ArrayList<String> ListValues = new ArrayList<>(keys);
            ArrayList<String> values_list = new ArrayList<>(values);
            // Accepted when 2 ≤ count ≤ LISTVIEW_MAXIMUM_FIELDS; e.g. with a maximum of 5, three
            // fields save and close the screen, one gives MIN_FIELD_ERROR, six give
            // MAX_FIELD_ERROR. The equality branch also accepts a count equal to a maximum below
            // 2.
            if ((values_list.size() < myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS") && values_list.size() >= 2) || values_list.size() == (myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS"))) {
                Utils.SaveListConfiguration(this, DataKey, ListValues, "KEY_DYNAMIC_LIST");
                AlertDialogCustom.dismissDialog(this);
                ToastMsgCustom.ShowSuccessMsg(this, getString(R.string.dynamic_list_save));
                finish();
            } else {
                if (values_list.size() < 2) {
                    Utils.GetFieldsErrorString(this, lvMain, "MIN_FIELD_ERROR");
                } else if (values_list.size() > myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS")) {
                    Utils.GetFieldsErrorString(this, lvMain, "MAX_FIELD_ERROR");
                }
            }
        } else {
            // Reached with no adapter or an empty selection, which counts as too few fields.
            Utils.GetFieldsErrorString(this, lvMain, "MIN_FIELD_ERROR");
        }
    }

    /**
     * Rebuilds the default list from the module's stored "list" layout: each row's name is added
     * in layout order, and every branch of the index check below adds it the same way. A row
     * without "name" adds an empty string; a "name" mapped to null makes requireNonNull throw.
     */
    public void DefaultListFields(String DataKey) {
        ArrayList<String> ListFields = new ArrayList<>();
        ArrayList<HashMap<String, Object>> Layout = dbDynamicForm.getLayout(DataKey, "list");
        for (int i = 0; i < Layout.size(); i++) {
            String Key = "";

            if (Layout.get(i).containsKey("name")) {
                Key = Objects.requireNonNull(Layout.get(i).get("name")).toString();
            }
            if (i != 0) {
                if (i != 1) {
                    ListFields.add(Key);
                } else {
                    ListFields.add(Key);
                }
            } else {
                ListFields.add(Key);
            }
        }
        // Stored under KEY_DEFAULT_LIST, apart from the user's own KEY_DYNAMIC_LIST choice.
        Utils.SaveListConfiguration(this, DataKey, ListFields, "KEY_DEFAULT_LIST");
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        // The positions are those of the rows shown, which the search box may filter. The same two
        // fields are swapped in the whole list, and in the filtered rows when they are another list.
        ArrayList<FieldsList> shown = draggableAdapter.getShownFieldsList();
        // The move is done one neighbour at a time so each hop is reported to the adapter;
        // dragging from 1 to 3 swaps rows 1 and 2, then 2 and 3, and sends notifyItemMoved(1, 2)
        // and (2, 3).
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                // indexOf finds each shown row in the full list, so the swap also works when
                // filtering has hidden rows between them.
                Collections.swap(FieldsList, FieldsList.indexOf(shown.get(i)), FieldsList.indexOf(shown.get(i + 1)));
                if (shown != FieldsList) Collections.swap(shown, i, i + 1);
                draggableAdapter.notifyItemMoved(i, i + 1);
            }
        } else if (fromPosition > toPosition) {
            // Same stepping downward: from 3 to 1 swaps rows 3 and 2, then 2 and 1.
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(FieldsList, FieldsList.indexOf(shown.get(i)), FieldsList.indexOf(shown.get(i - 1)));
                if (shown != FieldsList) Collections.swap(shown, i, i - 1);
                draggableAdapter.notifyItemMoved(i, i - 1);
            }
        }
    }
}
