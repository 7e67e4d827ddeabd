/*
 * Sends a de-duplication check for one field value to LOGIN_URL plus /api/v1/de-duplication and
 * passes the raw reply, or an error message, to the caller's listener. The request body and
 * headers are only assembled when Volley calls getBody and getHeaders. Requests go into one queue
 * shared by every instance and are tagged with the instance's context. That tag lets cancelRequest
 * drop them later. A non-empty reply clears the cache through Background.deleteCache before the
 * listener is called.
 */
package com.valneza.enjaycrm.webservices

import android.content.Context
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.valneza.enjaycrm.custom.VolleyErrorHelper
import com.valneza.enjaycrm.singleton.Background
import com.valneza.enjaycrm.singleton.Constant
import com.valneza.enjaycrm.singleton.MySharedPreference
import com.valneza.enjaycrm.util.Utils
import com.google.gson.GsonBuilder
import org.json.JSONObject

/**
 * Sends one de-duplication POST. Each instance holds its own context; all share one lazily created
 * request queue.
 */
class DeDuplicationAPI(ctx: Context) {
    /**
     * If this is null, no queue is created and the request is never added, so the listener is
     * never called.
     */
    private var context: Context? = ctx
    var myPreference: MySharedPreference? = MySharedPreference.getInstance(ctx)

    companion object {
        // Created from the first non-null context and then kept for the life of the process,
        // shared by every instance.
        private var requestQueue: RequestQueue? = null
    }

    /**
     * Returns a new instance every time. All instances share one queue, so cancelRequest also
     * reaches requests with that context tag added through another instance.
     */
    fun getInstance(ctx: Context): DeDuplicationAPI {
        return DeDuplicationAPI(ctx)
    }

    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }
    /**
     * Nothing here suspends: the call returns as soon as the request is queued, and the result
     * arrives later through the listener on Volley's delivery thread.
     */
    suspend fun deduplication(
        moduleName: String?,
        fieldName: String?,
        elementData: Any?,
        elementValue: String?,
        isPrimary: Boolean = false,
        allowDuplicateOn: String?,
        duplicateAnalysis: String?,
        duplicatePrevention: String?,
        fieldsFilterType: String?,
        currentRecordId: String? = "",
        listener: VolleyResponseListener
    ) {
        val url = myPreference!!.getData("LOGIN_URL") + "/api/v1/de-duplication"
        val volleyListener = Response.Listener<String> { response ->
            Log.e("de-duplication", " response : $response")
            if (response != null) {
                // Only a non-empty reply clears the cache; the listener is called in both cases.
                if (response.length > 0) {
                    val mContext = context
                    if (mContext != null) {
                        Background.deleteCache(mContext)
                    }
                }
            }
            listener.onResponse(response)
        }
        // The message from VolleyErrorHelper is passed to ErrorHandle_Authenticated first, and
        // only then given to the listener.
        val errorListener = Response.ErrorListener { error ->
            val errorMessage = VolleyErrorHelper.getMessage(error, context)
            Utils.ErrorHandle_Authenticated(errorMessage, context)
            listener.onError(errorMessage)
        }

        val jsonObjectRequest = object : StringRequest(Request.Method.POST, url, volleyListener, errorListener) {

            // The body is rebuilt on every call, with the shape {"rest_data": {module_name,
            // field_name, field_properties: {allow_duplicate_on, duplicate_prevention,
            // duplicate_analysis, fields_filter_type}, element_data, element_val, is_primary,
            // curr_record_id}}.
            override fun getBody(): ByteArray {
                val field_data = LinkedHashMap<String, Any?>()
                val rest_data = LinkedHashMap<String, Any?>()
                field_data.put("allow_duplicate_on",allowDuplicateOn);
                field_data.put("duplicate_prevention",duplicatePrevention);
                field_data.put("duplicate_analysis",duplicateAnalysis);
                field_data.put("fields_filter_type",fieldsFilterType);

               // Building the body also refreshes the global Constant.MAX_RESULT as a side effect.
               Constant.MAX_RESULT = Utils.getMaxResultCount(context)
                rest_data["module_name"] = moduleName
                rest_data["field_name"] = fieldName
                rest_data["field_properties"] = field_data
                rest_data["element_data"] = elementData
                rest_data["element_val"] = elementValue
                // Defaults apply when the caller omits them: is_primary false, curr_record_id "".
                rest_data["is_primary"] = isPrimary
                rest_data["curr_record_id"] = currentRecordId

                val input = HashMap<String, Any>()

                input["rest_data"] = rest_data
                Log.e("de-duplication", " request : ${JSONObject(input)}")
                return JSONObject(input).toString().toByteArray(charset("UTF-8"))
            }

            override fun getHeaders(): Map<String, String> {
                val headerCookies = HashMap<String, String>()
                headerCookies["Content-Type"] = "application/json"
                headerCookies["Accept"] = "application/json"
                // The token is read from preferences each time the headers are built, so it is the
                // value current at send time.
                headerCookies["Authorization"] = "Bearer " + myPreference!!.getData("LOGIN_TOKEN")

                val gson = GsonBuilder().disableHtmlEscaping().create()
                val headerCookies_request = gson.toJson(headerCookies)
               return headerCookies
            }
        }
        // DefaultRetryPolicy grows the timeout by timeout times the multiplier on each retry. The
        // first try waits 90 s; with Volley's default of one retry, the retry waits 180 s.
        jsonObjectRequest.setRetryPolicy(
            DefaultRetryPolicy(
                90000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1.0f
            )
        )
        if (requestQueue == null) {
            val mContext = context
            if (mContext != null) {
                requestQueue = Volley.newRequestQueue(mContext)
            }
        }
        val mContext = context
        if (mContext != null) {
            // cancelAll matches by this tag, so cancelRequest given the same Context object
            // cancels the request even if it was sent by another instance.
            requestQueue!!.add(jsonObjectRequest)
            jsonObjectRequest.setTag(mContext)
        }
    }

    /**
     * This does nothing if no request has ever created the queue or if context is null.
     */
    fun cancelRequest(context: Context?) {
        if (requestQueue != null && context != null) {
            requestQueue!!.cancelAll(context)
        }
    }
}
