/*
 * Shows a searchable dialog listing items for single or multiple choice and reports the chosen
 * values through a callback. An adapter built from the item list and the preselected values holds
 * the selection state, and the dialog wires its views to that adapter. In single-choice mode the
 * Done button is hidden, and tapping an item returns a one-element list and closes the dialog.
 * Otherwise a select-all checkbox and the adapter keep each other in step, and Done returns the
 * adapter's selected values only when there is at least one. Cancel closes the dialog without
 * calling the delegate.
 */
package com.valneza.enjaycrm.singleton;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.advanceSearch.SelectingItemsAdapter;
import com.valneza.enjaycrm.custom.ToastMsgCustom;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ItemsSelectedListPOP {
   /**
    * selectiontype is compared to the literal single-choice, and any other value gives multiple
    * choice. ItemsList must be non-null because its size is read before any null check. Nothing is
    * returned; results arrive only through the delegate.
    */
   public static void Items_Selected_List_POP(final Context context, final String selectiontype, String title_txt, ArrayList<LinkedHashMap<String, String>> ItemsList,
                                              ArrayList<String> Selected_Values_From_List, final ReturnSelectedValuesFomPop ReturnSelectedValuesFomPopDelegate) {
       MySharedPreference mySharedPreference = MySharedPreference.getInstance(context);
       LayoutInflater layoutInflater = LayoutInflater.from(context);
        View POP_View = layoutInflater.inflate(R.layout.selecting_items, null);
        EditText inputSearchSelecting_Items = (EditText) POP_View.findViewById(R.id.inputSearch);
        TextView txtEmpty_Items = (TextView) POP_View.findViewById(R.id.txtEmpty);
        ListView listViewSelectingItems = POP_View.findViewById(R.id.list);
        // The checkbox id comes from a library's resource class, so the selecting_items layout
        // must hold a view with that id.
        CheckBox select_all_checkbox = (CheckBox) POP_View.findViewById(com.abdeveloper.library.R.id.select_all_checkbox);
        Button Dia_Bt_Done = POP_View.findViewById(R.id.btnDone);
        Button Bt_Cancel = POP_View.findViewById(R.id.btncancel);
        // getDataInt yields a colour resource id, falling back to colorPrimaryBlue when none is
        // stored, and getColor turns that id into the colour.
        Dia_Bt_Done.setTextColor(context.getResources().getColor(mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")));
        Bt_Cancel.setTextColor(context.getResources().getColor(mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")));
        select_all_checkbox.setVisibility(View.GONE);
        if (selectiontype.equals("single-choice")) {
            Dia_Bt_Done.setVisibility(View.GONE);
        } else {
            select_all_checkbox.setVisibility(View.VISIBLE);
        }

        SelectingItemsAdapter selectingItemsAdapter = new SelectingItemsAdapter(context, ItemsList, Selected_Values_From_List, selectiontype);
        listViewSelectingItems.setAdapter(selectingItemsAdapter);
        
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.select_arg, title_txt));
        alertDialogBuilder.setView(POP_View);
        final AlertDialog alert = alertDialogBuilder.create();
        // Outside taps do not dismiss, so the dialog closes through Done, Cancel, a single pick or
        // the back key.
        alert.setCanceledOnTouchOutside(false);
        alert.show();

        inputSearchSelecting_Items.setHint(context.getResources().getString(R.string.BasicSearch));
        // An empty list shows a message built from the title, such as No Leads Available for the
        // title Leads, and registers it as the list's empty view.
        if (ItemsList.size() == 0) {
            txtEmpty_Items.setVisibility(View.VISIBLE);
            txtEmpty_Items.setText("No " + title_txt + " Available");
            listViewSelectingItems.setEmptyView(txtEmpty_Items);
        } else {
            txtEmpty_Items.setVisibility(View.GONE);

        }

        // This decides the final checkbox visibility, replacing the choice made above. Any
        // non-empty list shows it, except in single-choice mode.
        if (selectiontype.equals("single-choice") || (ItemsList != null && (ItemsList.size() < 0 || ItemsList.isEmpty()))) {
            select_all_checkbox.setVisibility(View.GONE);
        } else {
            select_all_checkbox.setVisibility(View.VISIBLE);
        }
        select_all_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isChecked already holds the new state when onClick runs, so a tap that checks
                // the box selects everything and a tap that unchecks it clears everything.
                if (select_all_checkbox.isChecked()) {
                    selectingItemsAdapter.selectAll();
                } else {
                    selectingItemsAdapter.unselectAll();
                }
            }
        });

        // The adapter reports a checked state that is copied to the box. setChecked does not fire
        // the click listener, so this does not loop back into selectAll or unselectAll.
        selectingItemsAdapter.GetSelectAllEventInterface(new SelectingItemsAdapter.GetSelectAllEvent() {
            @Override
            public void Select_Unselect_Status(boolean isCheck) {
                select_all_checkbox.setChecked(isCheck);
            }
        });

        Dia_Bt_Done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> selectedValuesList = selectingItemsAdapter.getSelectedValuesList();
                // An empty selection keeps the dialog open and shows a warning instead of calling
                // the delegate.
                if (selectedValuesList.size() > 0) {
                    // The dialog is dismissed before the delegate runs.
                    alert.dismiss();

                    ReturnSelectedValuesFomPopDelegate.ReturnSelectedValuesList(selectedValuesList);
                } else {
                    ToastMsgCustom.ShowWarningMsg(context , "Please Select at least one Item. ");

                }
            }
        });


        Bt_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        inputSearchSelecting_Items.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action filters again with the current text and hides the keyboard.
                // Returning true consumes the action; other actions are left to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    selectingItemsAdapter.getFilter().filter(inputSearchSelecting_Items.getText().toString());
                    InputMethodManager inputManager = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(
                            inputSearchSelecting_Items.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        /**
         * Enabling Search Filter
         * */
        inputSearchSelecting_Items.addTextChangedListener(new TextWatcher() {

            // Filters on every change using the full field text, so the list follows what is typed
            // without waiting for the search action.
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text

                selectingItemsAdapter.getFilter().filter(inputSearchSelecting_Items.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The adapter reports the tapped value, which is wrapped in a one-element list. The dialog
        // closes after the delegate returns.
        selectingItemsAdapter.GetSingleItemSelected(new SelectingItemsAdapter.GetSingleItemSelectedInterface() {
            @Override
            public void Selected_Value_String(String selcted_value) {
                ArrayList<String> mstring_ArrayList = new ArrayList<>();
                mstring_ArrayList.add(selcted_value);
                ReturnSelectedValuesFomPopDelegate.ReturnSelectedValuesList(mstring_ArrayList);

                alert.dismiss();
            }
        });
    }

    /**
     * Receives the chosen values from Done or from a single pick; the list is non-empty on both
     * paths.
     */
    public interface ReturnSelectedValuesFomPop {
        void ReturnSelectedValuesList(ArrayList<String> Retun_Ids_List);
    }
}
