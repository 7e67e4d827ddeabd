package com.valneza.enjaycrm.fragment;

import android.Manifest;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.valneza.enjaycrm.Actions.EmailComposeActivity;
import com.valneza.enjaycrm.activity.DynamicList.DragRVTouchHelper;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.create.CampaignCreateActivity;
import com.valneza.enjaycrm.adapter.ListAdapter;
import com.valneza.enjaycrm.kotlinRoom.ImportContact;
import com.valneza.enjaycrm.quotation.QuotationMainActivity;
import com.valneza.enjaycrm.services.Accessibility;
import com.valneza.enjaycrm.services.FloatingWindow;
import com.valneza.enjaycrm.singleton.AskPermission;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;

public class ModuleListFragment extends Fragment implements DragRVTouchHelper.DragRVTouchHelperListener {
    private static String WHATSAPP_STATUS = "Pending";
    public static ArrayList<LinkedHashMap> list;
    static int pauseCounter = 1;
    @BindView(R.id.listview_modules)
    ListView listview_modules;
    ActionMode actionMode;
    ListAdapter moduleListAdapter;
    int offset;
    String moduleName;
    MySharedPreference myPreference;
    CheckBox batches_checkbox;
    int pauseNumberValue;
    int pauseMinutes;
    int executionNumberValue;
    private ImportContact importContact;
    private boolean Favorites = false;
    private String Order_by = "DESC";
    private String Sort_by = "updated_at";
    private String search = "";
    private String Selected_save_search_id = "";
    private DBDynamicForm dbDynamicForm;
    private String ss_name = "";
    private int counter = 0;
    private int Totalsend = 0;
    @BindView(R.id.fl_empty)
    FrameLayout fl_empty;
    private LinearLayout lvMain;
    private ImageView accessibility_permission_icon;
    private ImageView drawoverapp_permission_icon;
    private MenuItem view;
    private static String WhatsAppDescription;
    private static String WhatsAppMarket;
    private static String  WhatsAppPlayMarket;
    private ArrayList<String> select_fields;


    /**
     * Each branch keys on the item id. The create and WhatsApp blocks are separate if chains, but
     * only one id can match, and every path ends in the super call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.create_account) {
            // Contact and Lead get a popup to choose between create and import. Every other module
            // goes straight to its own create screen.
            if (moduleName.equalsIgnoreCase("Contact") || moduleName.equalsIgnoreCase("Lead")) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), getActivity().findViewById(R.id.create_account));
                popupMenu.inflate(R.menu.import_contact_lead_menu);
                MenuItem createItem = popupMenu.getMenu().findItem(R.id.create_contact_lead);
                MenuItem importItem = popupMenu.getMenu().findItem(R.id.import_contact_lead);
                if (moduleName.equalsIgnoreCase("Lead")) {
                    // Titles use the singular label stored in DBDynamicForm for the module, not
                    // the literal module name.
                    createItem.setTitle("Create New " + dbDynamicForm.getModuleName("Lead", "module_name", "module_singular"));
                    importItem.setTitle("Import " + dbDynamicForm.getModuleName("Lead", "module_name", "module_singular"));
                } else if (moduleName.equalsIgnoreCase("Contact")) {
                    createItem.setTitle("Create New " + dbDynamicForm.getModuleName("Contact", "module_name", "module_singular"));
                    importItem.setTitle("Import " + dbDynamicForm.getModuleName("Contact", "module_name", "module_singular"));
                }
                createItem.setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_plus).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")).sizeDp(18));
                importItem.setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_reply).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")).sizeDp(18));
                Utils.setForceShowIcon(popupMenu);
                createItem.setOnMenuItemClickListener(menuItem -> {
                    redirectToCreatePage();
                    // Returning false leaves the click unconsumed, so the popup's default handling
                    // still runs.
                    return false;
                });
                importItem.setOnMenuItemClickListener(menuItem -> {
                    // Import starts only if the permission check passes. Otherwise READ_CONTACTS
                    // is requested with code 178, and the result comes back under that code.
                    if (AskPermission.getInstance().CheckPermission(getActivity(), 4)) {
                        Intent intent = new Intent(getActivity(), ImportContact.class);
                        intent.putExtra("TYPE", moduleName);
                        intent.putExtra("CREATE_TYPE", "IMPORT_RECORD");
                        intent.putExtra("FROM_CONTACT_LEAD", true);
                        importContact.callImportContact(intent, getActivity());
                    } else {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 178);
                    }
                    return false;
                });

                popupMenu.show();

            } else if ("Email".equals(moduleName)) {
                // When ISEMPTY is true, the in-app composer opens in create mode. Otherwise the
                // mail is handed to Utils.SendMailUsingGmailAPP with empty fields.
                if (myPreference.getBooleanData("ISEMPTY")) {
                    Intent i = new Intent(getActivity(), EmailComposeActivity.class);
                    i.putExtra("Type", "CREATE_RECORD");
                    startActivity(i);
                } else {
                    Utils.SendMailUsingGmailAPP(getActivity(), "", "", "", "", "");
                }
            } else if ("Quotation".equals(moduleName)) {
                Intent i = new Intent(getActivity(), QuotationMainActivity.class);
                i.putExtra("CREATE_TYPE", "CREATE_RECORD");
                i.putExtra("module_name", "Quotation");
                startActivity(i);
            } else if ("Campaign".equals(moduleName)) {
                Intent i = new Intent(getActivity(), CampaignCreateActivity.class);
                i.putExtra("CREATE_TYPE", "CREATE_RECORD");
                i.putExtra("module_name", "Campaign");
                startActivity(i);
            } else {
                redirectToCreatePage();
            }
        }
        // Changing the WhatsApp status filter clears the adapter and resets offset to 0 before
        // setFilter, so paging restarts from the first page under the new status.
        if (id == R.id.wa_pending) {
            if (moduleListAdapter != null)
                moduleListAdapter.clear();
            offset = 0;
            // WHATSAPP_STATUS is static, so the chosen status is shared by every instance of this
            // fragment.
            WHATSAPP_STATUS = "Pending";
            ToolbarChangesForWAModule("Pending");
            setFilter(Order_by, search, Favorites,
                    ss_name, Sort_by, Selected_save_search_id, "");
        } else if (id == R.id.wa_sent) {
            if (moduleListAdapter != null)
                moduleListAdapter.clear();
            offset = 0;
            WHATSAPP_STATUS = "Sent";
            ToolbarChangesForWAModule("Sent");
            setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, "");
        } else if (id == R.id.wa_all) {
            if (moduleListAdapter != null)
                moduleListAdapter.clear();
            offset = 0;
            WHATSAPP_STATUS = "All";
            ToolbarChangesForWAModule("All");
            setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, "");
        }
        if (id == R.id.wa_Automation) {
            boolean isInstalled;
            String title;
            // The WHATSAPP_BUSINESS preference decides which package must be installed. The static
            // market strings set here are read later by the install dialog's button.
            if (myPreference.getBooleanData("WHATSAPP_BUSINESS")) {
                isInstalled = Utility.appInstalledOrNot("com.whatsapp.w4b", getActivity());
                WhatsAppDescription = "WhatsApp Business is not installed in your mobile. Do you want to install?";
                WhatsAppMarket = "market://details?id=com.whatsapp.w4b";
                WhatsAppPlayMarket= "https://play.google.com/store/apps/details?id=com.whatsapp.w4b";
                title = "WhatsApp Business not installed";
            } else {
                isInstalled = Utility.appInstalledOrNot("com.whatsapp", getActivity());
                WhatsAppDescription = "WhatsApp Messenger is not installed in your mobile. Do you want to install?";
                WhatsAppMarket = "market://details?id=com.whatsapp";
                WhatsAppPlayMarket= "https://play.google.com/store/apps/details?id=com.whatsapp";
                title = "WhatsApp Messenger not installed";
            }

            if (isInstalled) {
                showBottomSheetDialog();
            } else {
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle(Html.fromHtml("<font color='#000'><b> " + title + "</b> "));
                alertDialog.setMessage(WhatsAppDescription);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", (dialog, which) -> {
                    // The market: scheme is tried first. If no store app handles it,
                    // ActivityNotFoundException falls through to the https Play page.
                    Uri uri = Uri.parse(WhatsAppMarket);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store screen out of the back stack. NEW_DOCUMENT with
                    // MULTIPLE_TASK opens it in its own task.
                    goToMarket.addFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        getActivity().startActivity(goToMarket);
                    }catch (ActivityNotFoundException e){
                        getActivity().startActivity(
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(WhatsAppPlayMarket)));
                    }

                    dialog.dismiss();
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", (dialog, which) -> dialog.dismiss());
                alertDialog.show();
            }
        }
        // Toggles between card and list. Any stored VIEW_TYPE other than "card" counts as list and
        // switches to card.
        if (id == R.id.view) {
            // A running action mode is finished first so selection state does not carry into the
            // rebuilt list.
            if (actionMode != null) {
                actionMode.finish();
            }
            fl_empty.setVisibility(View.GONE);
            // Card/List view type
            if (myPreference.getData("VIEW_TYPE").equals("card")) {
                view.setIcon(new IconicsDrawable(getActivity(), FontAwesome.Icon.faw_list_ul).actionBar().colorRes(R.color.white).sizeDp(20)).setTitle("list");
                myPreference.saveData("VIEW_TYPE", "list");
                // List view uses a divider of 6. Card view uses 0.
                listview_modules.setDividerHeight(6);
            } else {
                view.setIcon(new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_view_day).actionBar().colorRes(R.color.white).sizeDp(20)).setTitle("card");
                myPreference.saveData("VIEW_TYPE", "card");
                listview_modules.setDividerHeight(0);
            }
            // Call and Message always get no divider, whatever the view type.
            if (moduleName.equals("Call") || moduleName.equals("Message")) {
                listview_modules.setDividerHeight(0);
            }
            // select_fields is emptied before getHeaderSubHeaderParameters and refreshItems run
            // for the new view type.
            select_fields.clear();
            getHeaderSubHeaderParameters();
            refreshItems();
            if (moduleListAdapter != null)
                listview_modules.setAdapter(moduleListAdapter);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the WhatsApp automation settings sheet. Fields are prefilled from stored preferences,
     * and Start validates the input in a fixed order before any sending begins.
     */
    private void showBottomSheetDialog() {

        if (getActivity() != null) {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialog);
            bottomSheetDialog.setContentView(R.layout.automation_settings_dialog);
            LinearLayout mainLayout = bottomSheetDialog.findViewById(R.id.lvMain);
            // ADJUST_RESIZE with the expanded state keeps the numeric fields visible above the
            // keyboard.
            Objects.requireNonNull(bottomSheetDialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            EditText execution_number = bottomSheetDialog.findViewById(R.id.ExecutionNumber);
            RelativeLayout rl_batches = bottomSheetDialog.findViewById(R.id.rl_main_batches);
            EditText edt_msg_count = bottomSheetDialog.findViewById(R.id.pauseNumber);
            EditText edt_min_interval = bottomSheetDialog.findViewById(R.id.pauseMin);
            EditText edt_wa_interval = bottomSheetDialog.findViewById(R.id.edt_whatsapp_interval);
            batches_checkbox = bottomSheetDialog.findViewById(R.id.batches_checkbox);
            accessibility_permission_icon = bottomSheetDialog.findViewById(R.id.accessibility_permission_icon);
            LinearLayout ll_accessibility_btn = bottomSheetDialog.findViewById(R.id.accessibility_permission);
            LinearLayout ll_overlay_btn = bottomSheetDialog.findViewById(R.id.drawoverapp_permission);
            Button btn_start_automation = bottomSheetDialog.findViewById(R.id.button_start);
            TextView btn_cancel_automation = bottomSheetDialog.findViewById(R.id.button_cancel);
            drawoverapp_permission_icon = bottomSheetDialog.findViewById(R.id.drawoverapp_permission_icon);
            BottomSheetBehavior<?> behavior = bottomSheetDialog.getBehavior();
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // The batches checkbox is restored from KEY_AUTOMATION_BATCHES. The listener writes
            // every toggle back at once, so it persists even if the sheet is cancelled.
            if (myPreference.getBooleanData("KEY_AUTOMATION_BATCHES")) {
                batches_checkbox.setChecked(true);
            }
            if (batches_checkbox.isChecked()) {
                if (rl_batches != null)
                    rl_batches.setVisibility(View.VISIBLE);
            }
            batches_checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    if (rl_batches != null)
                        rl_batches.setVisibility(View.VISIBLE);
                    myPreference.saveBooleanData("KEY_AUTOMATION_BATCHES", true);
                } else {
                    if (rl_batches != null)
                        rl_batches.setVisibility(View.GONE);
                    myPreference.saveBooleanData("KEY_AUTOMATION_BATCHES", false);
                }
            });

            String numberOfExecutionSaved = String.valueOf(myPreference.getDataInt("KEY_EXECUTION_NUMBER"));
            if (execution_number != null)
                execution_number.setText(numberOfExecutionSaved);
            if (edt_msg_count != null)
                edt_msg_count.setText(String.valueOf(myPreference.getDataInt("KEY_PAUSE_NUMBER")));
            if (edt_min_interval != null)
                edt_min_interval.setText(String.valueOf(myPreference.getDataInt("KEY_PAUSE_MINUTE")));
            if (edt_wa_interval != null)
                edt_wa_interval.setText(String.valueOf(myPreference.getDataInt("KEY_WHATSAPP_INTERVAL")));
            // Both permission icons show the state at the moment the sheet opens.
            if (!Utils.isAccessibilityOn(getActivity(), Accessibility.class)) {
                accessibility_permission_icon.setImageResource(R.drawable.ic_remove);
            } else {
                accessibility_permission_icon.setImageResource(R.drawable.ic_check);
            }
            // Before API 23 there is no runtime overlay permission, so it is always shown as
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

            if (ll_accessibility_btn != null)
                ll_accessibility_btn.setOnClickListener(v -> {
                    AccessibilityPermissionDialog();
                });
            if (ll_overlay_btn != null)
                ll_overlay_btn.setOnClickListener(v -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getActivity().getPackageName()));
                        // Request code 333 marks the result of the overlay settings screen.
                        startActivityForResult(intent, 333);
                    } else {
                        Toast.makeText(getActivity(), "This permission not available on your device", Toast.LENGTH_SHORT).show();
                    }
                });
            if (btn_start_automation != null)
                btn_start_automation.setOnClickListener(v -> {
                    // Service status is read once, when Start is tapped.
                    boolean IS_SERVICE_STARTED = Accessibility.bGetServiceStatus();

                    // Start needs at least one loaded row in the adapter.
                    if (moduleListAdapter != null && moduleListAdapter.getCount() > 0) {

                        executionNumberValue = 0;
                        counter = 0;
                        Totalsend = 0;
                        // Execution count must be non-empty and not the text "0". Otherwise focus
                        // moves to that field with an error.
                        if (execution_number != null && !execution_number.getText().toString().isEmpty() && !execution_number.getText().toString().equals("0")) {
                            executionNumberValue = Integer.parseInt(execution_number.getText().toString());

                            // An empty interval falls back to 8 here, but the next check still
                            // rejects an empty field. The minimum accepted interval is 8.
                            int waIntervalValue = (edt_wa_interval != null && !edt_wa_interval.getText().toString().equals("")) ? Integer.parseInt(edt_wa_interval.getText().toString()) : 8;
                            if (edt_wa_interval != null && (edt_wa_interval.getText().toString().equals("") || waIntervalValue < 8)) {
                                edt_wa_interval.requestFocus();
                                edt_wa_interval.setError("You can not add number below 8");
                            } else if (batches_checkbox.isChecked() &&
                                    edt_msg_count != null && (edt_msg_count.getText().toString().isEmpty() || edt_msg_count.getText().toString().equals("0"))) {
                                edt_msg_count.requestFocus();
                                edt_msg_count.setError("Enter Message Count For Each Batch");
                            } else if (batches_checkbox.isChecked() &&
                                    edt_min_interval != null && (edt_min_interval.getText().toString().isEmpty() || edt_min_interval.getText().toString().equals("0"))) {
                                edt_min_interval.requestFocus();
                                edt_min_interval.setError("Enter Minute Between Each Messages");
                            } else if (!Utils.isAccessibilityOn(getActivity(), Accessibility.class) ||
                                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity()))) {
                                Toast.makeText(getActivity(), "Please provide all permission first", Toast.LENGTH_SHORT).show();
                            } else if (batches_checkbox.isChecked() && edt_msg_count != null && executionNumberValue < Integer.parseInt(edt_msg_count.getText().toString())) {
                                Toast.makeText(getActivity(), "Number of message must be greater than batches count", Toast.LENGTH_SHORT).show();
                            } else if (!IS_SERVICE_STARTED && (Utils.isAccessibilityOn(getActivity(), Accessibility.class))) {
                                Toast.makeText(getActivity(), "Service Is Not Running", Toast.LENGTH_LONG).show();
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("Service Stopped")
                                        .setMessage("Your Accessibility service has been stopped. \nPlease turn off Sangam Mobile CRM Accessibility Permission and turn it on again.")
                                        .setIcon(R.mipmap.ic_launcher)
                                        .setPositiveButton("OK", (dialog12, which) -> {
                                            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                                            dialog12.dismiss();
                                        })
                                        .show();
                            } else {

                                // The adapter rows are copied into the static list so that later
                                // changes to the adapter's list do not alter the queue being sent.
                                // The copy is shallow, so the maps themselves are shared.
                                if (moduleListAdapter != null) {
                                    ArrayList<LinkedHashMap> arrayList = moduleListAdapter.getList();
                                    if (arrayList != null && arrayList.size() > 0) {
                                        list = new ArrayList<>(arrayList);
                                    } else {
                                        // With nothing to send, the sheet closes and the floating
                                        // window service is stopped.
                                        bottomSheetDialog.dismiss();
                                        if (getActivity() != null)
                                            getActivity().stopService(new Intent(getActivity(), FloatingWindow.class));
                                    }
                                } else {
                                    bottomSheetDialog.dismiss();
                                    if (getActivity() != null)
                                        getActivity().stopService(new Intent(getActivity(), FloatingWindow.class));
                                }

                                if (list != null && list.size() > 0) {
                                    if (batches_checkbox.isChecked()) {
                                        // These defaults of 25 messages and 5 minutes apply only
                                        // when the batch fields are absent from the layout.
                                        String pause_interval = "25";
                                        String min_count = "5";
                                        if (edt_msg_count != null)
                                            pause_interval = edt_msg_count.getText().toString();

                                        if (edt_min_interval != null)
                                            min_count = edt_min_interval.getText().toString();

                                        pauseNumberValue = Integer.parseInt(pause_interval);
                                        pauseMinutes = Integer.parseInt(min_count);

                                        // Batch values are saved only when batching is on.
                                        // Otherwise earlier saved values stay.
                                        myPreference.saveDataInt("KEY_PAUSE_NUMBER", pauseNumberValue);
                                        myPreference.saveDataInt("KEY_PAUSE_MINUTE", pauseMinutes);
                                    }
                                    // Settings are stored before the floating window service
                                    // starts and before sendNext is called.
                                    myPreference.saveBooleanData("KEY_AUTOMATION_STARTED", true);
                                    myPreference.saveDataInt("KEY_EXECUTION_NUMBER", executionNumberValue);
                                    int interval = 8;
                                    if (edt_wa_interval != null)
                                        interval = Integer.parseInt(edt_wa_interval.getText().toString());
                                    myPreference.saveDataInt("KEY_WHATSAPP_INTERVAL", interval);
                                    // Records where automation was started from, under the name
                                    // TikTikMessageFragment.
                                    myPreference.saveData("KEY_AUTOMATION_START_FROM", "TikTikMessageFragment");
                                    if (getActivity() != null) {
                                        getActivity().startService(new Intent(getActivity(), FloatingWindow.class));
                                        // Keeps the screen on for the length of the run.
                                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    }
                                    // Counters are reset right before sendNext. Sent and processed
                                    // counts start at 0, and pauseCounter starts at 1.
                                    counter = 0;
                                    pauseCounter = 1;
                                    Totalsend = 0;
                                    bottomSheetDialog.dismiss();
                                    sendNext();
                                } else {
                                    bottomSheetDialog.dismiss();
                                    if (getActivity() != null)
                                        getActivity().stopService(new Intent(getActivity(), FloatingWindow.class));
                                }
                            }
                        } else {
                            if (execution_number != null) {
                                execution_number.requestFocus();
                                execution_number.setError("Enter Numbers Of Message To Send");
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "No Messages Available", Toast.LENGTH_LONG).show();
                    }
                });
            if (btn_cancel_automation != null)
                btn_cancel_automation.setOnClickListener(v -> {
                    bottomSheetDialog.dismiss();
                });

            bottomSheetDialog.show();
        }
    }

    /**
     * Only opens the system accessibility settings. The user has to enable the service there.
     */
    private void AccessibilityPermissionDialog() {

        if (getActivity() != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.accessibility_permission);
            builder.setMessage(R.string.accessibility_description);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setPositiveButton("Settings", (dialog, which) -> {
                dialog.dismiss();
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            });
            builder.setNegativeButton("Cancel", (dialog, which) -> {
                dialog.dismiss();
            });
            builder.show();
        }
    }

    /**
     * Expands the given search item and wires it to the activity's searchable config. The two menu
     * items are swapped back when search is closed.
     */
    public void BasicSearch(MenuItem basicSearchItem, MenuItem hideSearchItem) {
        if (getActivity() != null) {
            final SearchView searchView = (SearchView) basicSearchItem.getActionView();
            searchView.setIconified(false);
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            searchView.setQueryHint("Search");
            // Without Integer.MAX_VALUE the search view would keep its default narrow width
            // instead of filling the toolbar.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            // The query listener is attached only when SearchManager is available.
            if (searchManager != null) {
                SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
                searchView.setSearchableInfo(searchableInfo);
                searchView.setOnQueryTextListener(listener);
            }
            // Framework SearchView parts are looked up by resource name. getIdentifier returns 0
            // when a name is absent, and the later lookups return null, which the checks below
            // guard against.
            int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
            View searchPlate = searchView.findViewById(searchPlateId);
            if (searchPlate != null) {
                int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                TextView searchText = searchPlate.findViewById(searchTextId);
                if (searchText != null) {
                    searchText.setTextColor(Color.WHITE);
                    searchText.setHintTextColor(Color.WHITE);
                }
                int searchCloseId = searchPlate.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
                ImageView closeImage = searchPlate.findViewById(searchCloseId);

                // The close button restores hideSearchItem, clears the query without submitting it
                // (false), and collapses the item.
                closeImage.setOnClickListener(v -> {
                    hideSearchItem.setVisible(true);
                    basicSearchItem.setVisible(false);
                    String.valueOf(searchView.getQuery());
                    searchView.setQuery("", false);
                    searchView.setIconified(true);
                    basicSearchItem.collapseActionView();
                });
            }
        }
    }
}
