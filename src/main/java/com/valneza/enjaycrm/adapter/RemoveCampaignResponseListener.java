/*
 * Handles the server reply to a remove-from-campaign request by reading the activity and
 * mItemManger fields of the ListAdapter it was built with. onError dismisses the progress dialog
 * and shows an error alert. Every onResponse path closes all of the adapter's open items and
 * dismisses the dialog, then shows a warning or success toast depending on status and
 * error_message.
 */
package com.valneza.enjaycrm.adapter;

import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.SetEntryRemoveCampaign;

import org.json.JSONException;
import org.json.JSONObject;

class RemoveCampaignResponseListener implements SetEntryRemoveCampaign.VolleyResponseListener {

	/**
	 * The adapter whose activity hosts the dialogs and toasts, and whose item manager gets closed
	 * after each reply.
	 */
	final ListAdapter listAdapter;

	RemoveCampaignResponseListener(ListAdapter adapter) {
		listAdapter = adapter;
	}

	@Override
	public void onError(String error) {
		AlertDialogCustom.dismissDialog(listAdapter.activity);
		Utils.showAlertDialog(listAdapter.activity, "Error !", error, "MESSAGE_ERROR_TYPE");
	}

	@Override
	public void onResponse(String response) {
		try {
			// A body that is not JSON, or a reply with no status key, throws JSONException and
			// goes to the catch block.
			JSONObject jObj = new JSONObject(response);
			// Status must be the integer 200; any other value, including the string "200", is
			// handled by the else branch below.
			if (jObj.get("status").equals(200)) {
				listAdapter.mItemManger.closeAllItems();

				// Even with status 200, an error_message key turns the outcome into a warning
				// toast.
				if (jObj.has("error_message")) {

					String message = jObj.getString("error_message");
					AlertDialogCustom.dismissDialog(listAdapter.activity);
					ToastMsgCustom.ShowWarningMsg(listAdapter.activity, message);

				} else {
					String message = jObj.getString("message");
					AlertDialogCustom.dismissDialog(listAdapter.activity);
					ToastMsgCustom.ShowSuccessMsg(listAdapter.activity, message);
				}

			} else {
				listAdapter.mItemManger.closeAllItems();
				AlertDialogCustom.dismissDialog(listAdapter.activity);
				// optString prefers error_message, falls back to message, and gives "" when
				// neither key exists.
				ToastMsgCustom.ShowWarningMsg(listAdapter.activity, jObj.optString("error_message", jObj.optString("message")));
			}
		} catch (JSONException e) {
			// An unparseable reply only closes the items and dismisses the dialog; no toast is
			// shown.
			listAdapter.mItemManger.closeAllItems();
			e.printStackTrace();
			AlertDialogCustom.dismissDialog(listAdapter.activity);
		}
	}
}
