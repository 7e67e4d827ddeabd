/*
 * Holds the arguments of one dashlet row so that a tap later passes them, together with the tapped
 * view, to toggleDashletExpanded on the DashboardDashletAdapterResult that built it.
 */
package com.valneza.enjaycrm.customAdapter;

import android.view.View;

import com.valneza.enjaycrm.customModel.Dashlet;

public final class DashboardDashletAdapterResultClickListener implements View.OnClickListener {
   public final DashboardDashletAdapterResult result;
   public final boolean expandFlag;
   public final DashboardDashletAdapterResult.ViewHolder holder;
   public final Dashlet dashlet;
   public final int position;

   /**
    * All five values are fixed when the listener is created, so a rebound row needs a new listener
    * to carry its new position, dashlet or flag.
    */
   public DashboardDashletAdapterResultClickListener(DashboardDashletAdapterResult result, boolean expandFlag, DashboardDashletAdapterResult.ViewHolder holder, Dashlet dashlet, int position) {
      this.result = result;
      this.expandFlag = expandFlag;
      this.holder = holder;
      this.dashlet = dashlet;
      this.position = position;
   }

   @Override
   public final void onClick(View view) {
      this.result.toggleDashletExpanded(this.expandFlag, this.holder, this.dashlet, this.position, view);
   }
}
