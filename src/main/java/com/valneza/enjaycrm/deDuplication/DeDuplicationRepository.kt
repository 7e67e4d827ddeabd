/*
 * Runs a duplicate check for one form field through DeDuplicationAPI and publishes the outcome on
 * deDuplicationLiveData as a nested map. Each result, whether success or error, is stored under
 * the view id in a bucket chosen from the field name. The bucket is phone, email or everything
 * else, and it is put into mutableMap under that field name. Observers therefore see the latest
 * result for every field checked so far, not only the newest one. The same map object is posted
 * each time and keeps growing across calls.
 */
package com.valneza.enjaycrm.deDuplication

import android.content.Context
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.valneza.enjaycrm.webservices.DeDuplicationAPI

class DeDuplicationRepository(context: Context) {


    /**
     * Receives mutableMap itself through postValue, which may be called off the main thread.
     */
    var deDuplicationLiveData: MutableLiveData<Any> = MutableLiveData<Any>()

    private val deDuplicationAPI:DeDuplicationAPI? = DeDuplicationAPI(context).getInstance(context)

    /**
     * Maps field name to its bucket map, plus one "field_value" key holding the value from the
     * latest response of any field.
     */
    var mutableMap : MutableMap<String?, Any?> = mutableMapOf()
    /**
     * These buckets are keyed by currentViewId; a null id is a valid key, so all views passed with
     * null share one entry.
     */
    var phoneIdMap : MutableMap<Int?, Any?> = mutableMapOf()
    var emailIdMap : MutableMap<Int?, Any?> = mutableMapOf()
    var nameIdMap : MutableMap<Int?, Any?> = mutableMapOf()

    suspend fun getDeDuplicationData(moduleName : String, fieldName: String, elementData:Any ,
                                     elementValue: String, isPrimary: Boolean = false, allowDuplicateOn: String, duplicateAnalysis: String,
                                     duplicatePrevention: String, fieldsFilterType: String,
                                     currentRecordId: String = "",editTextOrTextInputLayout:Any?,deduplicationErrorText:TextView?,currentViewId: Int?){

        deDuplicationAPI?.let { deduplicationAPI ->
            deduplicationAPI.deduplication(moduleName, fieldName, elementData, elementValue, isPrimary, allowDuplicateOn,
                duplicateAnalysis, duplicatePrevention, fieldsFilterType, currentRecordId,
                object: DeDuplicationAPI.VolleyResponseListener {
                    // An error is posted in the same shape as a response, but duplicate_prevention
                    // is forced to "0" instead of the caller's value.
                    override fun onError(message: String) {

                        var responsMap = mutableMapOf<String?, Any?>()
                        responsMap["response"] = message
                        responsMap["current_view"] = editTextOrTextInputLayout
                        responsMap["error_textview"] = deduplicationErrorText
                        responsMap["duplicate_prevention"] = "0"
                        responsMap["field_name"] = fieldName

                        // The checks run in order, so "phone" wins over "email": a field named
                        // "email_phone" goes to phoneIdMap, and every other name goes to
                        // nameIdMap.
                        if (fieldName.contains("phone")) {
                            phoneIdMap[currentViewId] = responsMap
                            // Different field names that both contain "phone" point at the same
                            // phoneIdMap, so each holds the entries of all those views.
                            mutableMap[fieldName] = phoneIdMap
                        } else if (fieldName.contains("email")) {
                            emailIdMap[currentViewId] = responsMap
                            mutableMap[fieldName] = emailIdMap
                        } else {
                            nameIdMap[currentViewId] = responsMap
                            mutableMap[fieldName] = nameIdMap
                        }
                        mutableMap["field_value"] = elementValue
                        deDuplicationLiveData.postValue(mutableMap)
                    }

                    // Uses the same layout as onError, but response holds the raw server string
                    // and duplicate_prevention the caller's setting.
                    override fun onResponse(response: String) {
                        var responsMap = mutableMapOf<String?, Any?>()
                        responsMap["response"] = response
                        responsMap["current_view"] = editTextOrTextInputLayout
                        responsMap["error_textview"] = deduplicationErrorText
                        responsMap["duplicate_prevention"] = duplicatePrevention
                        responsMap["field_name"] = fieldName

                        if (fieldName.contains("phone")) {
                            phoneIdMap[currentViewId] = responsMap
                            mutableMap[fieldName] = phoneIdMap
                        } else if (fieldName.contains("email")) {
                            emailIdMap[currentViewId] = responsMap
                            mutableMap[fieldName] = emailIdMap
                        } else {
                            nameIdMap[currentViewId] = responsMap
                            mutableMap[fieldName] = nameIdMap
                        }
                        mutableMap["field_value"] = elementValue
                        deDuplicationLiveData.postValue(mutableMap)
                    }
                })
        }
    }

    //    Cancel de-deduplication Api Requests
    fun cancelRequest(context: Context){
        // Does nothing when the API instance is null.
        deDuplicationAPI?.let { deduplicationAPI ->
            deduplicationAPI.cancelRequest(context)
        }
    }


}
