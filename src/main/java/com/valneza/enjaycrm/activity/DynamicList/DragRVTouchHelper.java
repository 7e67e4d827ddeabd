/*
 * Lets the user reorder RecyclerView rows by long-pressing and dragging them up or down, with
 * swiping turned off. Each drag step reports the source and target adapter positions to a
 * DragRVTouchHelperListener, which does the actual reordering. Rows whose holders implement
 * ItemTouchHelperViewHolder are told when a drag starts and when it ends.
 */
package com.valneza.enjaycrm.activity.DynamicList;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragRVTouchHelper extends ItemTouchHelper.SimpleCallback {

   private final DragRVTouchHelperListener listener;

   public DragRVTouchHelper(DragRVTouchHelperListener listener, int dragDirs, int swipeDirs) {
      super(dragDirs, swipeDirs);
      this.listener = listener;
   }

   @Override
   public boolean isLongPressDragEnabled() {
      return true;
   }

   @Override
   public boolean isItemViewSwipeEnabled() {
      return false;
   }

   /**
    * This is called once for each step as the dragged row passes a neighbour, so a drag from 1 to
    * 3 reports 1→2 and then 2→3. Returning true tells ItemTouchHelper the move was accepted.
    */
   @Override public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
      int srcPosition = source.getAdapterPosition();
      int tgtPosition = target.getAdapterPosition();
      listener.onMove(srcPosition, tgtPosition);
      return true;
   }

   /**
    * Drag is limited to up and down, and swipe to none, whatever directions the constructor was
    * given.
    */
   @Override public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
      return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags);
   }

   @Override public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
      // When a row is dropped, this is called with the idle state, so only a real drag start marks
      // the row; the end is handled in clearView.
      if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
         if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemTouchHelperViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemTouchHelperViewHolder.onItemSelected(viewHolder.getAdapterPosition());
         }
      }
      super.onSelectedChanged(viewHolder, actionState);
   }

   @Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
      // do nothing
   }

   @Override
   public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      super.clearView(recyclerView, viewHolder);
      if (viewHolder instanceof ItemTouchHelperViewHolder) {
         ItemTouchHelperViewHolder itemTouchHelperViewHolder = (ItemTouchHelperViewHolder) viewHolder;
         itemTouchHelperViewHolder.onItemClear(viewHolder.getAdapterPosition());
      }
   }

   public interface DragRVTouchHelperListener {
      void onMove(int srcPosition, int tgtPosition);
   }

   public interface ItemTouchHelperViewHolder {
      void onItemSelected(int position);
      void onItemClear(int position);
   }
}
