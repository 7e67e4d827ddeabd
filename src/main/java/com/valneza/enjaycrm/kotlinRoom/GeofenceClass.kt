/*
 * Holds static geofencing helpers and one background upload task. The toggle, module-list and
 * geocoding helpers are independent: each reads its input, from shared preferences, the view or
 * the Geocoder, and returns or applies a result directly. The error dialog combines several
 * sources into one HTML message: the reverse-geocoded current address, the module's singular label
 * from the dynamic-form database, and preference text. UpdateGeoCordsInWeb copies a record's
 * geofence coordinates and radius at construction, then sends them to the server through SetEntry.
 */
package com.valneza.enjaycrm.kotlinRoom

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.text.Html
import android.view.View

import com.valneza.enjaycrm.activity.R
import com.valneza.enjaycrm.custom.ToastMsgCustom
import com.valneza.enjaycrm.singleton.MySharedPreference
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm
import com.valneza.enjaycrm.util.Utils
import com.valneza.enjaycrm.webservices.SetEntry
import com.google.android.gms.maps.model.LatLng

import java.io.IOException

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GeofenceClass {

    companion object {

        /**
         * Matching is exact and case-sensitive, so only "enabled" enables. Any other value, such
         * as "Enabled" or "", disables the view. A null view is left untouched.
         */
        fun EnableORdisableClick(v: View?, Enabled: String) {
            if (v != null && !v.equals("")) {
                if (Enabled == "enabled") {
                    v.isEnabled = true
                    v.isClickable = true

                } else {
                    v.isEnabled = false
                    v.isClickable = false
                }
            }

        }

        /**
         * Reads the GEOFENCING_MODULES preference as a JSON array of strings. For example,
         * ["A","B"] yields a list of two. If the stored text is not valid JSON, the exception is
         * caught and an empty list is returned.
         */
        fun getGeoFencingCheckInModules(context: Context?): ArrayList<String> {
            var array : ArrayList<String> = ArrayList()

            var getModulesStr : String = MySharedPreference.getInstance(context).getData("GEOFENCING_MODULES")

            try {
                var getArr : JSONArray = JSONArray(getModulesStr)
                var arrCount : Int = getArr.length()
                if(arrCount>0){
                    for(i in 0..(arrCount-1)){
                        array.add(getArr.getString(i))
                    }
                }
            }catch (e : JSONException){
                e.printStackTrace()
            }
            return array
        }

        /**
         * Asks the Geocoder for at most one match and returns its coordinates. It returns null
         * when nothing matches or when the lookup throws IOException.
         */
        fun getLatLongFromAddress(ctx: Context?, strAddress : String?): LatLng? {

            var latLng : LatLng

            var coder : Geocoder = Geocoder(ctx)
            var address : List<Address>

            try {
                address = coder.getFromLocationName(strAddress,1)
                if(address.isNotEmpty()){
                    var location : Address = address.get(0)
                    latLng = LatLng(location.latitude,location.longitude)
                    return latLng
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return null
        }

        fun DisplayGeofenceErrorDialog(
            context: Context,
            Latitude: String,
            Longitude: String,
            distance: Double,
            Module_name: String,
            record_name: String) {

            var preference : MySharedPreference = MySharedPreference.getInstance(context)
            var dbDynamicForm : DBDynamicForm = DBDynamicForm.getInstance(context)

            var complete_address : String = Utils.getCompleteAddressString(context, Latitude.toDouble(), Longitude.toDouble())

            var mDeniedAlertDialog = AlertDialog.Builder(context)
                // Html.fromHtml renders the preference text as HTML, so the title shows in bold
                // and any markup inside the stored value is also interpreted.
                mDeniedAlertDialog.setTitle(Html.fromHtml("<b>" + preference.getData("GEOFENCING_ERROR_TITLE") + "</b>"))
            // Looks up the module's singular label, then appends the record name in parentheses to
            // build the phrase that precedes the distance.
            var recordLabel = dbDynamicForm.getModuleName(Module_name, "module_name", "module_singular") + " ( " + record_name + " ) is : "
                // The message is built in this order: the configured error text, a blank line, the
                // distance label, the bold formatted distance, and then the current address.
                mDeniedAlertDialog.setMessage(Html.fromHtml(preference.getData("GEOFENCING_ERROR_MESSAGE") + "<br><br>" +
                    context.resources.getString(R.string.distance_title) + recordLabel +
                    "<b>" +
                    Utils.StringDistanceConversion(distance) +
                    "</b>" +
                    context.resources.getString(R.string.current_address) +
                    complete_address.toString()))
                mDeniedAlertDialog.setIcon(R.mipmap.ic_launcher)
                // Since the dialog cannot be cancelled, tapping outside it or pressing back does
                // not close it. The Ok button is the way to dismiss it.
                mDeniedAlertDialog.setCancelable(false)
                mDeniedAlertDialog.setPositiveButton("Ok") { dialogInterface, i ->
                    dialogInterface.dismiss()
            }
            mDeniedAlertDialog.show()
        }

        /**
         * Pushes a record's geofence latitude, longitude and radius to the server. The constructor
         * values are stored in the private fields before doInBackground reads them.
         */
        class UpdateGeoCordsInWeb(
            private val activity: Activity,
            module_name: String,
            record_id: String,
            geoFenceRecordLatitude: String,
            geoFenceRecordLongitude: String,
            geoFenceLocRadius: String
        ) : AsyncTaskCoroutine<String?, String?, String?>() {

            private var ModuleName : String = ""
            private var RecordId : String = ""
            private var GeoFenceRecordLatitude : String = ""
            private var GeoFenceRecordLongitude : String = ""
            private var GeoFenceRecordRadius : String = ""

            init {
                this.ModuleName = module_name
                this.RecordId = record_id
                this.GeoFenceRecordLatitude = geoFenceRecordLatitude
                this.GeoFenceRecordLongitude = geoFenceRecordLongitude
                this.GeoFenceRecordRadius = geoFenceLocRadius
            }

            /**
             * Any params passed to the task are ignored; only the fields set at construction are
             * used.
             */
            override fun doInBackground(vararg params: String?): String? {

                var setEntryObj : SetEntry = SetEntry.getInstance(activity)
                var baseurl : String = MySharedPreference.getInstance(activity).getData("LOGIN_URL")
                // These five keys form the update body that set_entry sends with the
                // "setentry-update" action for RecordId.
                var entryParams : MutableMap<String, Any> =  HashMap()
                entryParams.put("module_name",ModuleName)
                entryParams.put("id",RecordId)
                entryParams.put("geofence_latitude",GeoFenceRecordLatitude)
                entryParams.put("geofence_longitude",GeoFenceRecordLongitude)
                entryParams.put("geofence_radius",GeoFenceRecordRadius)

                 setEntryObj.set_entry(baseurl, "setentry-update", RecordId, "", ModuleName, entryParams, ArrayList(), false, object : SetEntry.VolleyResponseListener{
                    override fun onError(message: String) {
                        // Any error reported by SetEntry produces only an info toast; nothing is
                        // retried.
                        ToastMsgCustom.ShowInfoMsg(activity, R.string.geofence_cords_failure)
                    }

                    override fun onResponse(response: String) {
                        if(!response.isNullOrEmpty())
                        {
                            try {
                                var responseObj : JSONObject = JSONObject(response)
                                // The value is the number of keys in the response object. The
                                // success toast therefore appears for any non-empty JSON object,
                                // and unparsable text is caught and logged.
                                var status_res : Int = responseObj.length()
                                if(status_res > 0){

                                    ToastMsgCustom.ShowSuccessMsg(activity,R.string.geofence_cords_saved)
                                }

                            }catch (e : Exception){
                                e.printStackTrace()
                            }

                        }
                    }


                })
                // The outcome arrives later through the listener callbacks, so the task's own
                // result is always null.
                return null
            }

        }

    }
}
