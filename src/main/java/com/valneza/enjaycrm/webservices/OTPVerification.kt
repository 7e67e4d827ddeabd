/*
 * Supports OTP checks for CRM records. requestOTP posts the module, record id and mobile number to
 * LOGIN_URL plus /api/v1/otp-authentication with OkHttp and passes the reply body to a listener.
 * checkifModuleExistForOTPVerification reads the stored OTP_VERIFICATION_CONFIG to find the OTP
 * rule that matches a record's values. getPrimaryNumberFromPhone picks the primary number from a
 * list of phone entries. Each method reads its own context argument.
 */
package com.valneza.enjaycrm.webservices

import android.app.Activity
import android.content.Context
import android.util.Log
import com.valneza.enjaycrm.activity.R
import com.valneza.enjaycrm.custom.AlertDialogCustom
import com.valneza.enjaycrm.singleton.MySharedPreference
import com.valneza.enjaycrm.util.Utils
import com.squareup.okhttp.Callback
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody
import com.squareup.okhttp.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

class OTPVerification {
    /**
     * Reading this before getInstance has run throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }

    /**
     * Sets context on this object and returns it.
     */
    fun getInstance(ctx: Context): OTPVerification {
        this.context = ctx
        return this
    }

    /**
     * This needs an Activity because the failure and offline paths show alerts through
     * runOnUiThread.
     */
    fun requestOTP(context: Activity, Module_name: String, parent_record_id: String, MobileNumber: String, listener: VolleyResponseListener) {
        val myPreference = MySharedPreference.getInstance(context)
        val mUrl = myPreference.getData("LOGIN_URL") + "/api/v1/otp-authentication"
        // A new client is created on every call, with 90 s connect, read and write timeouts.
        val client = OkHttpClient()
        client.setConnectTimeout(90, TimeUnit.SECONDS) // connect timeout
        client.setReadTimeout(90, TimeUnit.SECONDS)    // socket timeout
        client.setWriteTimeout(90, TimeUnit.SECONDS)    // write timeout

        // The request body has the shape {"rest_data": {"module_name", "record_id", "to"}}.
        val jsonRequest = JSONObject()
        val rest_data = JSONObject()
        try {
            rest_data.put("module_name", Module_name)
            rest_data.put("record_id", parent_record_id)
            rest_data.put("to", MobileNumber)
            jsonRequest.put("rest_data", rest_data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val JSON = MediaType.parse("application/json; charset=utf-8")
        val body = RequestBody.create(JSON, jsonRequest.toString())
        val request = Request.Builder()
            .url(mUrl)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"))
            .post(body)
            .build()
        Log.e("Jordan==>", "OTPVerification_jsonRequest = $jsonRequest")
        // When offline, no request is made; a warning alert is shown instead and the listener is
        // never called.
        if (Utils.isNetworkAvailable(context)) {
            client.newCall(request).enqueue(object : Callback {
                // This callback runs on an OkHttp worker thread, so the listener is called off the
                // UI thread.
                override fun onFailure(request: Request, e: IOException) {
                    val error = e.toString()
                    Log.e("Jordan==>", "OTPVerification_ERROR = $error")
                    listener.onError(error)
                }

                @Throws(IOException::class)
                override fun onResponse(response: Response) {
                    Log.e("Jordan==>", "OTPVerification_RESPONSE = $response")
                    // Both conditions must hold: a 200 with any reason phrase other than "OK" goes
                    // to the server-down alert. On success, the listener gets the body on the
                    // worker thread.
                    if (response.code() == 200 && response.message() == "OK") {
                        val jsonData = response.body().string()
                        listener.onResponse(jsonData)
                    } else {
                        // The body is closed because it is never read on this path; the alert
                        // itself must be posted to the UI thread.
                        response.body().close()
                        (context as Activity).runOnUiThread {
                            AlertDialogCustom.dismissDialog(context)
                            Utils.showAlertDialog(context, context.getString(R.string.error), context.getString(R.string.generic_server_down), "MESSAGE_ERROR_TYPE")
                        }
                    }
                }
            })
        } else {
            AlertDialogCustom.dismissDialog(context)
            (context as Activity).runOnUiThread {
                Utils.showAlertDialog(context, context.getString(R.string.no_internet_title), context.getString(R.string.no_internet_desc), "MESSAGE_WARNING_TYPE")
            }
        }
    }

    /**
     * Returns an empty map unless the config has an entry for module_name and name_value_list
     * holds that entry's field_name with a value whose text equals with_status. For example, with
     * config {"Leads":{"field_name":"status","with_status":"Converted"}} and values
     * {status=Converted}, the result is {field_name=status, with_status=Converted}; with
     * {status=New} it is empty.
     */
    fun checkifModuleExistForOTPVerification(context: Context?, module_name: String, name_value_list: Map<String, Any>): HashMap<String, String> {
        val myPreference = MySharedPreference.getInstance(context)
        val map = HashMap<String, String>()
        if (myPreference.getData("OTP_VERIFICATION_CONFIG") != null && myPreference.getData("OTP_VERIFICATION_CONFIG").length > 0) {
            val jsonStr = myPreference.getData("OTP_VERIFICATION_CONFIG")
            try {
                // Config is keyed by module name; each entry names a field and the status that requires OTP
                val jsonObject = JSONObject(jsonStr)
                Log.e("Jordan==>", " jsonObject = $jsonObject")
                Log.e("Jordan==>", " module_name = $module_name")
                Log.e("Jordan==>", " name_value_list = $name_value_list")
                if (jsonObject.has(module_name)) {
                    val jsonObject1 = jsonObject.getJSONObject(module_name)
                    // A missing field_name becomes "", which only matches if name_value_list has
                    // an empty key.
                    val field_name: String = if (jsonObject1.has("field_name")) jsonObject1.getString("field_name") else ""
                    val with_status: String = if (jsonObject1.has("with_status")) jsonObject1.getString("with_status") else ""
                    if (name_value_list.containsKey(field_name)) {
                        // toString lets non-string values match by their text, so an Int 1 matches
                        // a with_status of "1".
                        if (with_status == name_value_list[field_name].toString()) {
                            val iterator: Iterator<*> = jsonObject1.keys()
                            while (iterator.hasNext()) {
                                val key = iterator.next() as String
                                // getString turns numbers and nested objects into text, so every
                                // key of the entry, not just these two, is copied into the result.
                                val value = jsonObject1.getString(key)
                                map[key] = value
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return map
    }
    /**
     * Returns the phone_number of the first entry whose "primary" value equals Boolean true, or ""
     * if there is none. A string "true" does not count. The inner key loop repeats the same check,
     * so it does not change the result. A matching entry whose phone_number is null or not a
     * String makes the cast throw.
     */
    fun getPrimaryNumberFromPhone(elementData: ArrayList<HashMap<String, Any>>): String {
         for (i in 0..elementData.size - 1) {
            for (key in elementData.get(i).keys) {
                if (elementData.get(i).containsKey("primary")) {
                    if (elementData.get(i).get("primary") == true) {
                        return (elementData.get(i).get("phone_number")) as String
                    }
                }
            }
        }
        return ""
    }
}
