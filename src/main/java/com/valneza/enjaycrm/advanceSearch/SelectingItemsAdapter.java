/*
 * Backs a list of selectable tag rows, where each row is a LinkedHashMap whose keys are shown as
 * labels and whose values are the backend values being selected. In multi-choice mode, getView
 * binds each row so that a tap toggles the row's value in a private selection list, then reports
 * through a static listener whether every shown row is now selected; in any other mode, a row tap
 * sends its value to a static single-choice listener. The filter narrows the shown list by key
 * text while keeping the full list aside, and selectAll, unselectAll and getSelectedValuesList act
 * on the selection.
 */
package com.valneza.enjaycrm.advanceSearch;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public  class SelectingItemsAdapter extends BaseAdapter implements Filterable {
    /**
     * Matches the constraint case-insensitively against each row's keys; with constraint "ab", a
     * row keyed "Label" matches and one keyed "Other" does not.
     */
    final Filter myFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            ArrayList<LinkedHashMap<String, String>> tempList = new ArrayList<>();
            //constraint is the result from text you want to filter against.
            if (constraint != null && constraint.length() != 0) {
                int listSize = NewMapArrayList.size();
                for (int ii = 0; ii < listSize; ii++) {
                    LinkedHashMap<String, String> itemsMap = NewMapArrayList.get(ii);
                    for (Map.Entry<String, String> itemsMap1 : itemsMap.entrySet()) {
                        if (itemsMap1.getKey().toUpperCase().contains(constraint.toString().toUpperCase())
                            || itemsMap1.getKey().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            // A row is added once per matching entry, so a map with two matching
                            // keys appears twice in the result.
                            tempList.add(itemsMap);
                        }
                    }
                }

                //following two lines is very important
                //as publish result can only take FilterResults objects
                filterResults.values = tempList;
                filterResults.count = tempList.size();
            } else {
                // A null or empty constraint restores the full list captured at construction.
                filterResults.values = NewMapArrayList;
                filterResults.count = NewMapArrayList.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // From here on, getCount, getView and the selection helpers index into the filtered
            // list, so positions refer to shown rows only.
            mapArrayList = (ArrayList<LinkedHashMap<String, String>>) results.values;
            notifyDataSetChanged();
        }
    };

    /**
     * Same list object the constructor received, kept so that a filter can always start from every
     * row.
     */
    final ArrayList<LinkedHashMap<String, String>> NewMapArrayList;

    private final String selectionType;
    final LayoutInflater inflater;
    private final Context context;
    ArrayList<LinkedHashMap<String, String>> mapArrayList;
    ArrayList<String> FinalSelectedValues ;
    private final MySharedPreference myPreference;

    public SelectingItemsAdapter(Context context, ArrayList<LinkedHashMap<String, String>> mapArrayList,
                                 ArrayList<String> selectedValues, String selectionType) {
        inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.mapArrayList = mapArrayList;
        this.NewMapArrayList = mapArrayList;
        // The selection is a copy, so toggling rows does not change the caller's selectedValues
        // list.
        this.FinalSelectedValues = new ArrayList<>();
        this.FinalSelectedValues.addAll(selectedValues);
        this.selectionType = selectionType;
        this.myPreference = MySharedPreference.getInstance(context);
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
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        final View rowView;

        // A recycled row keeps its holder in the view tag, so view lookups and checkbox tinting
        // happen only when a row is first inflated.
        if (view == null) {
            holder = new ViewHolder();

            rowView = inflater.inflate(R.layout.tag_selecte_list_item, parent, false);
            holder.txt_header = rowView.findViewById(R.id.txtheader);
            holder.tag_item_linear = rowView.findViewById(R.id.tag_item_linear);
            holder.txt_subheader = rowView.findViewById(R.id.txtsubheader);
            holder.txt_subheader.setVisibility(View.GONE);
            holder.checkBox = rowView.findViewById(R.id.checkTag);
            holder.tag_item_linear = rowView.findViewById(R.id.tag_item_linear);
            holder.tag_icon = rowView.findViewById(R.id.tag_icon);
            holder.tag_icon.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            // The preference holds a color resource id, which getColor resolves to the tint.
            holder.checkBox.setButtonTintList(ColorStateList.valueOf(
                context.getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            rowView = view;
        }
        final LinkedHashMap<String, String> TagMap =  mapArrayList.get(position);
        // With several entries the label ends up as the last key, while GetBackEndValue uses the
        // first entry's value.
        for (Map.Entry<String, String> entry : TagMap.entrySet()) {
            holder.txt_header.setText(entry.getKey());
        }

        // Any selectionType other than "multi-choice" falls into single-choice handling.
        if(selectionType.equals("multi-choice")) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(FinalSelectedValues.contains(GetBackEndValue(position)));
            // Listeners are set on every bind, since a recycled row may now show a different
            // position.
            holder.tag_item_linear.setOnClickListener(v -> {
                if (FinalSelectedValues.contains(GetBackEndValue(position))) {
                    FinalSelectedValues.remove(GetBackEndValue(position));
                    holder.checkBox.setChecked(false);
                } else {
                    FinalSelectedValues.add(GetBackEndValue(position));
                    holder.checkBox.setChecked(true);
                }
                // All-selected holds only when every shown row's value is among the selected values.
                selectAllEventInterface.SelectAllEvent(isAllShownSelected());
            });
            // The checkbox has already flipped its state when this runs, so isChecked gives the
            // new state.
            holder.checkBox.setOnClickListener(view1 -> {
                if (holder.checkBox.isChecked()) {
                    FinalSelectedValues.add(GetBackEndValue(position));
                } else {
                    FinalSelectedValues.remove(GetBackEndValue(position));
                }

                selectAllEventInterface.SelectAllEvent(isAllShownSelected());
            });
            // Binding also reports the all-selected state, so the static listener must be
            // registered before multi-choice rows are drawn.
            selectAllEventInterface.SelectAllEvent(isAllShownSelected());
        }else {
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.tag_item_linear.setOnClickListener(v -> {
                // Single choice still records the value in the selection list before handing it to
                // the registered listener.
                FinalSelectedValues.add(GetBackEndValue(position));
                returnSingleChoiceClick.ReturnSingleValue(GetBackEndValue(position));
            });
        }
        return rowView;
    }

    static class ViewHolder {
        public LinearLayout tag_item_linear;
        public TextView txt_header;
        public TextView txt_subheader;
        public CheckBox checkBox;
        public TextView tag_icon;
    }

    @Override
    public Filter getFilter() {
        return myFilter;
    }

    /**
     * Returns the first entry's value, or an empty string for a row with no entries.
     */
    private String GetBackEndValue(int position) {
        LinkedHashMap<String, String> TagMap =  mapArrayList.get(position);
        for (Map.Entry<String, String> entry : TagMap.entrySet()) {
            return entry.getValue();
        }
        return "";
    }

    /**
     * An empty shown list counts as all selected, since the loop finds no missing value.
     */
    private boolean isAllShownSelected() {
        if (FinalSelectedValues == null || mapArrayList == null) {
            return false;
        }
        for (int ii = 0; ii < mapArrayList.size(); ii++) {
            if (!FinalSelectedValues.contains(GetBackEndValue(ii))) {
                return false;
            }
        }
        return true;
    }


    /**
     * The live list is returned; selectAll swaps in a new list, so a reference taken before it
     * will not see later changes.
     */
    public  ArrayList<String> getSelectedValuesList(){
        return FinalSelectedValues;
    }

    public interface ReturnSingleChoiceClick {
        void ReturnSingleValue(String selectedValue);
    }



    /**
     * Static, so the last listener registered by any adapter instance receives events from all of
     * them.
     */
    private static ReturnSingleChoiceClick  returnSingleChoiceClick;
    private static SelectAllEventInterface selectAllEventInterface;
    public void GetSingleItemSelected(ReturnSingleChoiceClick singleChoiceClick){
        returnSingleChoiceClick = singleChoiceClick;
    }


    public  void GetSelectAllEventInterface(SelectAllEventInterface SelectAllEventInterface){
        selectAllEventInterface = SelectAllEventInterface;
    }

    public interface SelectAllEventInterface{
        void SelectAllEvent(boolean isAllSelected);
    }

    /**
     * Replaces the selection with the values of every shown row; with a filter showing two of five
     * rows, earlier picks among the hidden three are dropped. With no shown rows, the old
     * selection stays.
     */
    public void selectAll(){
        if(mapArrayList != null && mapArrayList.size()>0){
            FinalSelectedValues = new ArrayList<>();
            for (int ii = 0; ii < mapArrayList.size(); ii++) {
                LinkedHashMap<String, String> dataMap = mapArrayList.get(ii);
                for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                    FinalSelectedValues.add( entry.getValue());
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the same list object when one exists, so references from getSelectedValuesList see it
     * empty.
     */
    public void unselectAll(){
        if(FinalSelectedValues != null){
            FinalSelectedValues.clear();
        }else{
            FinalSelectedValues = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * SelectAllEventInterface under the name ItemsSelectedListPOP uses: Select_Unselect_Status
     * gets whether every shown item is now selected.
     */
    public interface GetSelectAllEvent extends SelectAllEventInterface {
        void Select_Unselect_Status(boolean isCheck);

        @Override
        default void SelectAllEvent(boolean isAllSelected) {
            Select_Unselect_Status(isAllSelected);
        }
    }

    /**
     * ReturnSingleChoiceClick under the name ItemsSelectedListPOP uses: Selected_Value_String gets
     * the value picked in single-choice mode.
     */
    public interface GetSingleItemSelectedInterface extends ReturnSingleChoiceClick {
        void Selected_Value_String(String selcted_value);

        @Override
        default void ReturnSingleValue(String selectedValue) {
            Selected_Value_String(selectedValue);
        }
    }
}
