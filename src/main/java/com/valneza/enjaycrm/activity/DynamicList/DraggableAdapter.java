/*
 * Shows a field list as draggable rows, each with a checkbox, and caps how many fields can be
 * selected at a stored maximum. A Filter narrows the shown rows by display name. Selection is
 * stored on each FieldsList item and is always counted and read across the full list, so selected
 * rows that the search hides still count toward the cap. The holder implements the drag callbacks
 * from DragRVTouchHelper to highlight the dragged card and report its move.
 */
package com.valneza.enjaycrm.activity.DynamicList;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DraggableAdapter extends RecyclerView.Adapter<DraggableAdapter.DragRVViewHolder> implements Filterable {

   // Variable for Filtering and Ordering the List of Items
   private ArrayList<FieldsList> OrderingFieldsList;
   private final ArrayList<FieldsList> FinalOrderingFieldsList;
   private final Context context;
   private final int ItemsCount;
   private final MySharedPreference myPreference;

   /**
    * Both list fields start as the same object; filtering only swaps OrderingFieldsList, so the
    * full list stays reachable for counting and filtering again. The cap is read once, here.
    */
   public DraggableAdapter(Context context, ArrayList<FieldsList> FieldsList) {
      this.context = context;
      this.OrderingFieldsList = FieldsList;
      this.FinalOrderingFieldsList = FieldsList;
      this.myPreference = MySharedPreference.getInstance(context);
      ItemsCount = myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS");
   }

  // Filters the fields by display name, ignoring case.
    final Filter myFilter = new Filter() {

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            OrderingFieldsList = (ArrayList<FieldsList>) results.values;
            notifyDataSetChanged();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // This runs off the main thread and only builds a new list. An empty or null
            // constraint returns the full list object itself rather than a copy. For example,
            // "nam" matches "Account Name" and "Name" in any case.
            FilterResults results = new FilterResults();
            ArrayList<FieldsList> temp = new ArrayList<>();

            if (constraint != null && constraint.length() != 0) {
                for (int i = 0; i < FinalOrderingFieldsList.size(); i++) {
                    final FieldsList list = FinalOrderingFieldsList.get(i);
                    if (list.getDisplay_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        temp.add(list);
                    }
                }
                results.values = temp;
                results.count = temp.size();
            } else {
                results.values = FinalOrderingFieldsList;
                results.count = FinalOrderingFieldsList.size();
            }
            return results;
        }
    };


   /**
    * viewType is the layout resource id returned by getItemViewType, so every row is inflated from
    * the same layout.
    */
   @Override public DragRVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View inflatedView = LayoutInflater.from(context).inflate(viewType, parent, false);
      return new DragRVViewHolder(inflatedView);
   }

   @Override
   public void onBindViewHolder(DragRVViewHolder holder, @SuppressLint("RecyclerView") int position) {

      FieldsList FieldsList = OrderingFieldsList.get(position);

      // Remove the listener before the checked state is set below
      holder.checkDragItem.setOnCheckedChangeListener(null);

      // Tag the row with its CheckBox so the row click handler can read it
      holder.lvMain.setTag(holder.checkDragItem);
      holder.drag_item_name.setText(FieldsList.getDisplay_name());

      // The preference holds a color resource id, which is resolved here to the tint color.
      int colorResId =  context.getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"));
      holder.checkDragItem.setButtonTintList(ColorStateList.valueOf(colorResId));
      holder.checkDragItem.setChecked(FieldsList.isSelected());

      // A row tap toggles its checkbox. Checking is allowed only while fewer than ItemsCount items
      // are selected; with a cap of 5 and 5 selected, the tap leaves the row unchecked and shows
      // MAX_FIELD_ERROR.
      holder.lvMain.setOnClickListener(view -> {
            CheckBox checkbox = (CheckBox) view.getTag();
            if(checkbox.isChecked()) {
                holder.checkDragItem.setChecked(false);
                FieldsList.setSelected(false);
            }else{
                if(getSelectedCounts()<ItemsCount) {
                    holder.checkDragItem.setChecked(true);
                    FieldsList.setSelected(true);
                } else {
                    holder.checkDragItem.setChecked(false);
                    FieldsList.setSelected(false);
                    Utils.GetFieldsErrorString(context, view, "MAX_FIELD_ERROR");
                }
            }
        });


      holder.checkDragItem.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // By the time onClick runs, the CheckBox has already toggled itself, so isChecked() is
            // the new state. The item's own flag is still unset, so the count leaves it out; if
            // the cap is reached, the box is unchecked again.
            if(holder.checkDragItem.isChecked() == false) {
               holder.checkDragItem.setChecked(false);
               FieldsList.setSelected(false);
            } else {
               if(getSelectedCounts()<ItemsCount) {
                  holder.checkDragItem.setChecked(true);
                  FieldsList.setSelected(true);
               } else {
                  holder.checkDragItem.setChecked(false);
                  FieldsList.setSelected(false);
                  Utils.GetFieldsErrorString(context, view, "MAX_FIELD_ERROR");
               }
            }
         }
      });

   }

   /**
    * Each value is the row's index in the full list, whatever the search box filters. With A, B, C and A, C
    * selected, the result is {A:"0", C:"2"}. The result is always one map, empty if nothing is
    * selected.
    */
   public ArrayList<LinkedHashMap<String, String>> getSelected() {
      LinkedHashMap<String, String> selectedItems = new LinkedHashMap<>();
      ArrayList<LinkedHashMap<String, String>> finalselectedItems = new ArrayList<>();
      FieldsList FieldsList;
      int len = FinalOrderingFieldsList.size();
      for (int i = 0; i < len; i++) {
         FieldsList = FinalOrderingFieldsList.get(i);
         if (FieldsList.isSelected()) {
            String key = FieldsList.getName();
            String value = String.valueOf(i);
            selectedItems.put(key, value);
         }
      }
      finalselectedItems.add(selectedItems);
      return finalselectedItems;
   }

   // The rows shown: the whole list, or the search box's filtered copy of it
   public ArrayList<FieldsList> getShownFieldsList() {
      return OrderingFieldsList;
   }

   // get the selected count
   public int getSelectedCounts() {
      int counter = 0;
      int len = FinalOrderingFieldsList.size();
      for (int i = 0; i < len; i++) {
         if (FinalOrderingFieldsList.get(i).isSelected()) counter++;
      }
      return counter;
   }

   @Override public long getItemId(int position) {
      return position;
   }

   @Override public int getItemCount() {
      // A null list and an empty list both give 0 rows.
      return (OrderingFieldsList != null && OrderingFieldsList.size() > 0) ? OrderingFieldsList.size() : 0;
   }

   @Override public int getItemViewType(int position) {
      return R.layout.draggable_items_view;
   }

   @Override public Filter getFilter() {
      return myFilter;
   }

   @Override
   public void onViewRecycled(DragRVViewHolder holder) {
      // The checkbox click listener is cleared so a recycled row does not act on its old item. The
      // row listener is replaced on the next bind.
      if (holder.checkDragItem != null) {
         holder.checkDragItem.setOnClickListener(null);
      }
      super.onViewRecycled(holder);
   }

   /**
    * This empties the shown list in place. With no filter applied, that is the same object as the
    * full list, so the full list is emptied too.
    */
   public void clear() {
      if(OrderingFieldsList != null)
         OrderingFieldsList.clear();
   }

   public static class DragRVViewHolder extends RecyclerView.ViewHolder implements DragRVTouchHelper.ItemTouchHelperViewHolder {
      CheckBox checkDragItem;
      private final CardView CardMain;
      private final LinearLayout layoutContainer, lvMain;
      private final TextView drag_item_name;
      private int SelectedItemPosition;

      public DragRVViewHolder(View itemView) {
         super(itemView);
         drag_item_name = itemView.findViewById(R.id.drag_item_name);
         checkDragItem = itemView.findViewById(R.id.checkDragItem);
         ImageView drag_item_handle = itemView.findViewById(R.id.drag_item_handle);
         layoutContainer = itemView.findViewById(R.id.drag_foreground_container);
         CardMain = itemView.findViewById(R.id.CardMain);
         lvMain = itemView.findViewById(R.id.lvMain);
         lvMain.setTag(checkDragItem);
      }

      public LinearLayout getLayoutContainer() {
         return layoutContainer;
      }

      @Override public void onItemSelected(int position) {
         // The position is stored one-based for the message shown when the drag ends.
         SelectedItemPosition = position + 1;
         CardMain.setCardBackgroundColor(Color.LTGRAY);
      }

      /**
       * This gets the drop position from clearView. Dragging the row at adapter position 2 to
       * position 4 shows "3 Index Position is Moved to Index Position 5".
       */
      @Override public void onItemClear(int position) {
         CardMain.setCardBackgroundColor(Color.WHITE);
         Snackbar.make(layoutContainer,
               SelectedItemPosition+" Index Position is Moved to Index Position "+(position+1)
               ,Snackbar.LENGTH_LONG)
               .setActionTextColor(R.color.white)
               .show();
      }
   }

}
