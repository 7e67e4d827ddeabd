package com.valneza.enjaycrm.MassAction;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableRow;

/**
 * Only one listener is ever created per set of views, and it always forwards the same captured
 * references, so the owner can tell which group of rows and checkboxes changed.
 */
public final class MassActionUpdateCheckedListener implements CompoundButton.OnCheckedChangeListener {

// This class listens for checked state changes of a checkbox in MassActionUpdate.
// It implements the OnCheckedChangeListener interface and forwards each change,
// together with the views it was created with, to the owning MassActionUpdate.

// Member variables:
// - owner: A reference to the MassActionUpdate instance that created this listener.
// - checkBox, otherCheckBox: The checkboxes passed on to the owner
// - row, otherRow, thirdRow: The TableRows passed on to the owner
// - view, layout: Further views passed on to the owner

 public final MassActionUpdate owner;
 public final CheckBox checkBox;
 public final CheckBox otherCheckBox;
 public final TableRow row;
 public final TableRow otherRow;
 public final TableRow thirdRow;
 public final LinearLayout layout;
 public final View  view; 

 /**
  * All views are fixed at construction. A listener built for one checkbox group must not be reused
  * for another, because its fields are final.
  */
 public MassActionUpdateCheckedListener(MassActionUpdate owner, CheckBox checkBox, CheckBox otherCheckBox, TableRow row,TableRow otherRow, TableRow thirdRow, View view , LinearLayout layout) {
   this.owner = owner;
   this.checkBox = checkBox;
   this.otherCheckBox = otherCheckBox; 
   this.row = row;
   this.otherRow = otherRow;
   this.thirdRow = thirdRow;
   this.view = view;
   this.layout = layout;
 }

 // This method is called when the state of the checkbox changes.
 // Parameters:
 // - compoundButton: The button whose state has changed.
 // - b: The new checked state.
 @Override
 public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
   // Hand the captured views and the new state over to the owner
   owner.handleCheckedChange(checkBox, otherCheckBox, row, otherRow, thirdRow, view, layout, compoundButton, b);
 }
}
