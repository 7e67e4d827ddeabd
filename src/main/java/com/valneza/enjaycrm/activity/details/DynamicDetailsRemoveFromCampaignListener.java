/*
 * Handles the server reply to a remove-from-campaign request made from DynamicDetailsActivity.
 * Every branch, including network errors and unparseable JSON, dismisses the progress dialog
 * before showing a message. When the status is 200 and there is no error_message, it clears the
 * cached address, email, phone and note-attachment lists and reloads the record. It also stores
 * isSaved as true, so other screens reading that preference can see that a change was made.
 */
package com.valneza.enjaycrm.activity.details;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.SetEntryRemoveCampaign;

import org.json.JSONException;
import org.json.JSONObject;

class DynamicDetailsRemoveFromCampaignListener implements SetEntryRemoveCampaign.VolleyResponseListener {

    final DynamicDetailsActivity activity;

    @Override
    public void onResponse(String response) {
        // A null or empty body skips parsing and goes straight to the empty-response error at the
        // bottom.
        if (response != null && !response.isEmpty()) {
            try {
                JSONObject jObj = new JSONObject(response);
                Object status = jObj.get("status");
                // equals(200) is true only when the JSON holds the integer 200; a string "200"
                // does not match. Any other status closes the dialog and shows an error.
                if (status.equals(200)) {
                    // A 200 status can still carry an error_message. That case is shown as a
                    // warning, not an error, and the record is not reloaded.
                    if (jObj.has("error_message")) {
                        String error_message = jObj.getString("error_message");
                        AlertDialogCustom.dismissDialog(activity);
                        ToastMsgCustom.ShowWarningMsg(activity, error_message);
                    } else {
                        AlertDialogCustom.dismissDialog(activity);
                        ToastMsgCustom.ShowSuccessMsg(activity.getApplicationContext(), R.string.delete_success);
                        // These lists are static, so they are shared by every
                        // DynamicDetailsActivity instance. They are emptied before
                        // getRecordDetails so the reload starts from empty lists.
                        DynamicDetailsActivity.arrayList_multi_fields_address.clear();
                        DynamicDetailsActivity.arrayList_multi_fields_email.clear();
                        DynamicDetailsActivity.arrayList_multi_fields_phone.clear();

                        if (activity.arrayNoteAttach != null) {
                            activity.arrayNoteAttach.clear();
                        }
                        activity.getRecordDetails();
                        activity.myPreference.saveBooleanData("isSaved", true);
                    }
                } else {
                    AlertDialogCustom.dismissDialog(activity);
                    // optString falls back to the catch_error text when the reply has no
                    // error_message.
                    ToastMsgCustom.ShowErrorMsg(activity, jObj.optString("error_message", activity.getString(R.string.catch_error)));
                }

            } catch (JSONException e) {
                // This also catches a reply that lacks a status key, because get throws
                // JSONException for a missing name.
                ToastMsgCustom.ShowErrorMsg(activity, activity.getString(R.string.catch_error));
                e.printStackTrace();
                AlertDialogCustom.dismissDialog(activity);
            }

        } else {
            AlertDialogCustom.dismissDialog(activity);
            ToastMsgCustom.ShowErrorMsg(activity, activity.getString(R.string.empty_response));
        }
    }

    @Override
    public void onError(String volleyError) {
        // Transport failures arrive here as a message string and are shown in a blocking alert
        // rather than a toast.
        AlertDialogCustom.dismissDialog(activity);
        Utils.showAlertDialog(activity, "Error !", volleyError, "MESSAGE_ERROR_TYPE");
    }

    DynamicDetailsRemoveFromCampaignListener(DynamicDetailsActivity activity) {
        this.activity = activity;
    }
}
