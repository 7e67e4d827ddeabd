/*
 * Handles the answer to one email verification request for a single EditText field. Both callbacks
 * post their work to the main looper, so every view change runs on the UI thread whatever thread
 * the API calls back on. A status of 200 with no error_message yields data.status and
 * data.verified_at. These are stored as tags on the EditText and handed to
 * MultiFieldSingletonUI.setEmailVerifyViewData. An empty body, a non-200 status or unparsable JSON
 * dismisses the custom dialog and shows an error alert instead.
 */
package com.valneza.enjaycrm.singleton

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import com.valneza.enjaycrm.activity.R
import com.valneza.enjaycrm.custom.AlertDialogCustom
import com.valneza.enjaycrm.custom.ToastMsgCustom
import com.valneza.enjaycrm.util.Utility
import com.valneza.enjaycrm.util.Utils
import com.valneza.enjaycrm.webservices.EmailVerificationAPI
import com.mikepenz.iconics.view.IconicsTextView
import org.json.JSONException
import org.json.JSONObject

/**
 * One listener is bound to one progress bar and button pair and one EditText; hashMapField is not
 * read here, only passed on to setEmailVerifyViewData.
 */
class EmailVerificationListener(
    private val progressBar: ProgressBar,
    private val buttonPOP: IconicsTextView,
    private val context: Context,
    private val editText: EditText,
    private val hashMapField: ArrayList<HashMap<String, Any?>>
) : EmailVerificationAPI.VolleyResponseListener {

    /**
     * The error text is not shown to the user; the progress bar is hidden and the button made
     * visible again.
     */
    override fun onError(message: String) {
        Handler(Looper.getMainLooper()).post {
            progressBar.visibility = View.GONE
            buttonPOP.visibility = View.VISIBLE
        }
    }

    override fun onResponse(response: String) {
        Handler(Looper.getMainLooper()).post {
            // The literal text "null" is treated the same as an empty body and goes to the
            // empty_response alert.
            if (response.isNotEmpty() && response != "null") {
                progressBar.visibility = View.GONE
                buttonPOP.visibility = View.VISIBLE
                try {
                    val jsonObj = JSONObject(response)
                    // JSONObject parses an unquoted 200 as an Integer, so only a numeric 200
                    // matches; a quoted "200" takes the alert branch. A missing status key throws
                    // JSONException, which is handled by the catch below.
                    if (jsonObj["status"] == 200) {
                        if (jsonObj.has("error_message")) {
                            ToastMsgCustom.ShowWarningMsg(context, jsonObj.getString("error_message"))
                        } else {
                            val dataOBJ = jsonObj["data"] as JSONObject
                            val status = dataOBJ.getString("status")
                            val verified_at = dataOBJ.getString("verified_at")
                            // The result of this conversion is what gets stored as the verify time
                            // tag, not the raw verified_at text.
                            val datetime = Utility.getDateTime(
                                context,
                                verified_at,
                                "yyyy-MM-dd HH:mm:ss",
                                "CRM_DATETIME_FORMAT",
                                "UTC",
                                "LOGIN_TIMEZONE",
                                ""
                            )
                            // The tags are keyed by resource ids, so status and time stay on the
                            // view itself. They are set before setEmailVerifyViewData runs.
                            editText.setTag(R.id.email_status, status)
                            editText.setTag(R.id.email_status_verify_time, datetime)
                            MultiFieldSingletonUI.setEmailVerifyViewData(editText, editText.id, status, hashMapField, buttonPOP)
                        }
                    } else {
                        AlertDialogCustom.dismissDialog(context)
                        // The alert title is the raw status value, for example "401".
                        Utils.showAlertDialog(context, jsonObj["status"].toString(), context.resources.getString(R.string.generic_error), "MESSAGE_ERROR_TYPE")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    AlertDialogCustom.dismissDialog(context)
                    Utils.showAlertDialog(context, context.getString(R.string.error), context.getString(R.string.catch_error), "MESSAGE_ERROR_TYPE")
                }
            } else {
                AlertDialogCustom.dismissDialog(context)
                Utils.showAlertDialog(context, context.resources.getString(R.string.error), context.resources.getString(R.string.empty_response), "MESSAGE_ERROR_TYPE")
            }
        }
    }
}
