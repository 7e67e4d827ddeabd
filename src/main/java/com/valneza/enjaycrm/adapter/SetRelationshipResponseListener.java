/*
 * Handles the reply to a set-relationship request made from a ListAdapter's screen. The outcome is
 * saved in the Is_QuotationLineItem preference: it becomes true only on status 200 without
 * error_message, and then the activity also finishes. Every other response path saves false and
 * shows a warning toast. onError dismisses the dialog and passes the text to Utils.ErrorHandling.
 */
package com.valneza.enjaycrm.adapter;

import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.SetRelationship;

import org.json.JSONException;
import org.json.JSONObject;

class SetRelationshipResponseListener implements SetRelationship.VolleyResponseListener {

	/**
	 * Supplies the activity for dialogs and finishing, and the preference store for the
	 * Is_QuotationLineItem flag.
	 */
	final ListAdapter listAdapter;

	SetRelationshipResponseListener(ListAdapter adapter) {
		listAdapter = adapter;
	}

	@Override
	public void onError(String error) {
		AlertDialogCustom.dismissDialog(listAdapter.activity);
		Utils.ErrorHandling(listAdapter.activity, error);
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject jObj = new JSONObject(response);
			// A status of 200 (integer or string) is handled; any other status is a failed attach.
			if (jObj.optInt("status") == 200) {

				// An error_message inside a 200 reply still counts as a failed attach, so the flag
				// is saved as false.
				if (jObj.has("error_message")) {
					String message = jObj.getString("error_message");
					AlertDialogCustom.dismissDialog(listAdapter.activity);
					listAdapter.myPreference.saveBooleanData("Is_QuotationLineItem", false);

					ToastMsgCustom.ShowWarningMsg(listAdapter.activity, message);
				} else {
					listAdapter.myPreference.saveBooleanData("Is_QuotationLineItem", true);
					ToastMsgCustom.ShowSuccessMsg(listAdapter.activity, "Record Attached Successfully");
					AlertDialogCustom.dismissDialog(listAdapter.activity);
					// finish runs last, after the toast and the dialog dismissal, so both use the
					// activity before it closes.
					listAdapter.activity.finish();
				}
			} else {
				AlertDialogCustom.dismissDialog(listAdapter.activity);
				listAdapter.myPreference.saveBooleanData("Is_QuotationLineItem", false);
				ToastMsgCustom.ShowWarningMsg(listAdapter.activity, "Record could not be attached");
			}
		} catch (JSONException e) {
			// A reply that cannot be parsed is treated the same as a non-200 status: the flag is
			// saved as false and the same warning is shown.
			e.printStackTrace();
			AlertDialogCustom.dismissDialog(listAdapter.activity);
			listAdapter.myPreference.saveBooleanData("Is_QuotationLineItem", false);
			ToastMsgCustom.ShowWarningMsg(listAdapter.activity, "Record could not be attached");
		}
	}
}
