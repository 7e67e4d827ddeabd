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
// - addCheckBox, removeCheckBox: The team field's add and remove checkboxes
// - addRow, replaceRow, removeRow: The TableRows of add, replace and remove
// - view, selectFieldsLayout: Further views passed on to the owner

 public final MassActionUpdate owner;
 public final CheckBox addCheckBox;
 public final CheckBox removeCheckBox;
 public final TableRow addRow;
 public final TableRow replaceRow;
 public final TableRow removeRow;
 public final LinearLayout selectFieldsLayout;
 public final View  view; 

 /**
  * All views are fixed at construction. A listener built for one checkbox group must not be reused
  * for another, because its fields are final.
  */
 public MassActionUpdateCheckedListener(MassActionUpdate owner, CheckBox addCheckBox, CheckBox removeCheckBox, TableRow addRow,TableRow replaceRow, TableRow removeRow, View view , LinearLayout selectFieldsLayout) {
   this.owner = owner;
   this.addCheckBox = addCheckBox;
   this.removeCheckBox = removeCheckBox; 
   this.addRow = addRow;
   this.replaceRow = replaceRow;
   this.removeRow = removeRow;
   this.view = view;
   this.selectFieldsLayout = selectFieldsLayout;
 }

 // This method is called when the state of the checkbox changes.
 // Parameters:
 // - compoundButton: The button whose state has changed.
 // - b: The new checked state.
 @Override
 public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
   // Hand the captured views and the new state over to the owner
   owner.handleCheckedChange(addCheckBox, removeCheckBox, addRow, replaceRow, removeRow, view, selectFieldsLayout, compoundButton, b);
 }
}
