/*
 * Checks form field values against existing CRM records for duplicates and shows the result on the
 * field. callAPI handles text and name fields and callPhoneEmailAPI handles phone and email lists.
 * Both first pass checkDeduplicationModule, read the field's duplicate settings from the local
 * database, and reach getDeDuplicationData through callDeduplicationAPI; that method runs the
 * repository lookup on an IO coroutine. A response is shown by one of the
 * showDuplicateDataErrorMsg methods, whose clickable message opens showDuplicatedRecords, which
 * flattens and filters the response records for a dialog. Three maps shared across calls hold name
 * inputs, prevention flags keyed by field name plus view id, and per-view data, and
 * removePreventionValueFromHash clears a field's entries.
 */
package com.valneza.enjaycrm.deDuplication

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.getColorOrThrow
import androidx.core.content.res.getDrawableOrThrow
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valneza.enjaycrm.activity.R
import com.valneza.enjaycrm.singleton.MySharedPreference
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * Module_name selects which module's settings apply to every lookup. Lead and Contact get special
 * name handling in callAPI, checkDeduplicationModule and removePreventionValueFromHash.
 */
class DeDuplicationViewModel(
    private val context: Activity,
    private var Module_name: String = ""
) : ViewModel(){

    private val myPreference: MySharedPreference = MySharedPreference.getInstance(context)
    private val db: DBDynamicForm = DBDynamicForm.getInstance(context)
    /**
     * Results of a lookup are published through this repository's live data, which
     * getMutableLiveData hands out.
     */
    val deDuplicationRepository: DeDuplicationRepository = DeDuplicationRepository(context)

    /**
     * Maps a field name to a map keyed by view id. removePreventionValueFromHash is the only
     * method here that reads or edits it.
     */
    lateinit var liveDataMutableHashMap: MutableMap<String, Any>


    /**
     * Receives field-id-to-true maps from callPhoneEmailAPI just before a lookup starts, so
     * observers can show a progress indicator for that field.
     */
    var showProgressBarLiveData: MutableLiveData<HashMap<String, Boolean>> = MutableLiveData()
    /**
     * Keys are a field name followed by a view id, such as "name2131". getDuplicateFieldName looks
     * for values equal to "1".
     */
    lateinit var duplicatePreventionHash: MutableMap<String, String>
    /**
     * Filled by callAPI, one input layout per field name. It lets a later edit to last_name reach
     * the first_name text, and the reverse, so both parts can be sent as one name.
     */
    lateinit var firstLastNameHashMap: MutableMap<String, TextInputLayout>

    private var mutableLiveData = MutableLiveData<Any>()
    /**
     * Holds only the most recently launched lookup; each getDeDuplicationData call replaces it.
     */
    lateinit var job: Job
    /**
     * Kept so showDuplicatedRecords can refuse to open a second dialog while one is still showing.
     */
    private var dialog: AlertDialog? = null

    /**
     * The lateinit maps are assigned right away, so they are ready before any other method runs.
     */
    init {
        firstLastNameHashMap = mutableMapOf()
        duplicatePreventionHash = mutableMapOf()
        liveDataMutableHashMap = mutableMapOf()
    }

    fun setMutableLiveData(mutableLiveData: MutableLiveData<Any>) {
        this.mutableLiveData = mutableLiveData
    }

    /**
     * Returns the repository's live data object itself, so observers see whatever the repository
     * posts to it.
     */
    fun getMutableLiveData(): MutableLiveData<Any> {
        return deDuplicationRepository.deDuplicationLiveData
    }

    fun getDeDuplicationData(
        moduleName: String,
        fieldName: String,
        elementData: Any,
        elementValue: String,
        isPrimary: Boolean = false,
        allowDuplicateOn: String,
        duplicateAnalysis: String,
        duplicatePrevention: String,
        fieldsFilterType: String,
        currentRecordId: String = "",
        editTextOrTextInputLayout: Any,
        deduplicationErrorText: TextView?,
        currentViewId: Int?
    ) {
        // Runs the repository call on Dispatchers.IO inside viewModelScope, so it is cancelled
        // when the view model is cleared. The job is stored for cancelCoroutine.
        job = viewModelScope.launch(Dispatchers.IO) {
            // Skips the request if the coroutine was cancelled before it got to run.
            if (isActive) {
                deDuplicationRepository.getDeDuplicationData(
                    moduleName = moduleName,
                    fieldName = fieldName,
                    elementData = elementData,
                    elementValue = elementValue,
                    isPrimary = isPrimary,
                    allowDuplicateOn = allowDuplicateOn,
                    duplicateAnalysis = duplicateAnalysis,
                    duplicatePrevention = duplicatePrevention,
                    fieldsFilterType = fieldsFilterType,
                    currentRecordId = currentRecordId,
                    editTextOrTextInputLayout = editTextOrTextInputLayout,
                    deduplicationErrorText = deduplicationErrorText,
                    currentViewId = currentViewId
                )
            }
        }
    }

    fun cancelCoroutine() {
        // Cancels only the job stored by the latest getDeDuplicationData call. It needs at least
        // one earlier call, because job is lateinit.
        job.cancel()

    }

    fun cancelRequest(context: Context) {
        deDuplicationRepository.cancelRequest(context)
    }

    /**
     * Uses the theme's small progress bar style to get its indeterminate drawable, tints it (the
     * theme's primary color by default) and starts its animation before returning it. The cast to
     * Animatable throws if that drawable is not animatable.
     */
    fun Context.getProgressBarDrawable(@ColorInt progressColor: Int = fetchPrimaryColor()): Drawable {

        return TypedValue().run {
            // Resolve attr reference to us a progress bar
            theme.resolveAttribute(android.R.attr.progressBarStyleSmall, this , false)

            // Get the style a progress bar and inflate
            obtainStyledAttributes(data, intArrayOf(android.R.attr.indeterminateDrawable)).run {

                // Inflate drawable
                getDrawableOrThrow(0).apply {

                    // Recolorize drawable
                    setTint(progressColor)

                }.also { recycle() }.also { (it as Animatable).start() }
            }
        }
    }

    /**
     * Reads android:colorPrimary from this context's theme. getColorOrThrow throws if the
     * attribute is not set.
     */
    fun Context.fetchPrimaryColor () : Int {
        return obtainStyledAttributes(intArrayOf(android.R.attr.colorPrimary)).run {
            getColorOrThrow(0).also { recycle() }
        }
    }

    fun setShowProgressbar(hashMap: HashMap<String, Boolean>) {
        // Assigns with setValue, so this must be called on the main thread.
        showProgressBarLiveData.value = hashMap
    }

    /**
     * Runs a lookup for a single text field after the user edits it. The field must pass
     * checkDeduplicationModule and have duplicate_analysis equal to "1" in its layout settings.
     */
    fun callAPI(
        fieldName: String,
        isPrimary: Boolean = false,
        currentRecordId: String,
        titleWrapper: TextInputLayout
    ) {
        if (this.checkDeduplicationModule(fieldName)) {
            try {
                // Missing settings keys become empty strings below. Any failure here, such as the
                // cast or a database error, is caught at the end and only printed.
                val map = db.getLayoutFieldType(Module_name, fieldName, "name") as Map<String, Any>
                val allowDuplicateOn = if (map.containsKey("allow_duplicate_on")) map["allow_duplicate_on"].toString() else ""
                val duplicateAnalysis = if (map.containsKey("duplicate_analysis")) map["duplicate_analysis"].toString() else ""
                val duplicatePrevention = if (map.containsKey("duplicate_prevention")) map["duplicate_prevention"].toString() else ""
                val fieldsFilterType = if (map.containsKey("fields_filter_type")) map["fields_filter_type"].toString() else ""

                if (duplicateAnalysis == "1") {
                    val elementData = titleWrapper.editText!!.text.toString().trim()
                    // The layout is registered before the name check, so the field just edited
                    // counts toward the first/last name pair.
                    firstLastNameHashMap[fieldName] = titleWrapper
                    // For Lead and Contact, a lookup runs only when both first_name and last_name
                    // are registered and non-empty, their combined trimmed length is over 2, and
                    // the field edited is one of them. For example, "Jo" and "A" give "JoA" (3
                    // characters), so "Jo A" is sent under the field name "name".
                    if (Module_name == "Contact" || Module_name == "Lead") {
                        if (firstLastNameHashMap.containsKey("first_name")) {
                            val firstName =
                                firstLastNameHashMap["first_name"]?.editText?.text.toString()
                            if (firstLastNameHashMap.containsKey("last_name") && firstName.isNotEmpty()) {
                                val lastName =
                                    firstLastNameHashMap["last_name"]?.editText?.text.toString()
                                if (lastName.isNotEmpty() && (firstName+lastName).trim().length > 2 && (fieldName == "first_name" || fieldName == "last_name")) {
                                    // last_name is already known to be registered at this point,
                                    // so this always takes the stored last_name layout and shows
                                    // its end icon.
                                    val value = if (firstLastNameHashMap.containsKey("last_name")) firstLastNameHashMap["last_name"] else TextInputLayout(context)
                                    value?.setEndIconVisible(true)
                                    val fullName = firstName + " " + lastName

                                    // The combined full name is sent as the data, while
                                    // elementValue is only the trimmed text of the field just
                                    // edited.
                                    callDeduplicationAPI(
                                        fieldName = "name",
                                        elementData = fullName,
                                        elementValue = elementData,
                                        isPrimary = isPrimary,
                                        allowDuplicateOn = allowDuplicateOn,
                                        duplicateAnalysis = duplicateAnalysis,
                                        duplicatePrevention = duplicatePrevention,
                                        fieldsFilterType = fieldsFilterType,
                                        currentRecordId = currentRecordId,
                                        editTextOrTextInputLayout = titleWrapper,
                                        deduplicationErrorText = null,
                                        currentViewId = titleWrapper.editText?.id
                                    )
                                }
                            }
                        }
                    }else{
                        // Other modules need more than 2 trimmed characters: "abc" starts a lookup
                        // and "ab" does not.
                        if (elementData.length > 2) {
                            titleWrapper.setEndIconVisible(true)
                            callDeduplicationAPI(
                                fieldName = fieldName,
                                elementData = elementData,
                                elementValue = elementData,
                                isPrimary = isPrimary,
                                allowDuplicateOn = allowDuplicateOn,
                                duplicateAnalysis = duplicateAnalysis,
                                duplicatePrevention = duplicatePrevention,
                                fieldsFilterType = fieldsFilterType,
                                currentRecordId = currentRecordId,
                                editTextOrTextInputLayout = titleWrapper,
                                deduplicationErrorText = null,
                                currentViewId = titleWrapper.editText?.id
                            )
                        }
                    }


                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns true only when the stored module list contains Module_name and the database has a
     * non-empty list of deduplication fields for it. For Lead and Contact, any field name
     * containing "name" then qualifies; otherwise the name must equal an entry in that list. Any
     * exception while reading or parsing, including a missing or unparsable preference, gives
     * false.
     */
    private fun checkDeduplicationModule(fieldName: String): Boolean {
        try {
            val de_duplication_modules =
                myPreference.getData("de_duplication_modules")
            val gson = Gson()
            // The preference is expected to hold a JSON array of module names. A null parse result
            // fails the cast and ends in the catch below.
            val modulesList = gson.fromJson<MutableList<String?>>(
                de_duplication_modules,
                object : TypeToken<MutableList<String?>?>() {}.type
            ) as List<String>

            if (modulesList.size > 0) {
                for (module_name in modulesList) {
                    if (Module_name == module_name) {
                        val jsonArray = db.getDeduplicationFields(Module_name)
                        if (jsonArray.length() > 0) {
                            val len = jsonArray.length()
                            if (len > 0) {
                                var i = 0
                                // Walks indices 0 to len - 1. For Lead and Contact, the name test
                                // does not depend on i, so it succeeds on the first pass.
                                while (true) {
                                    val i1 = i + 1
                                    if (fieldName.contains("name") && (Module_name == "Lead" || Module_name == "Contact")) {
                                        return true
                                    }
                                    if (fieldName == jsonArray.optString(i)) {
                                        return true
                                    }
                                    if (i1 >= len) {
                                        break
                                    }
                                    i = i1
                                }
                            }

                        }
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Adds Module_name as the module and forwards every other argument unchanged to
     * getDeDuplicationData.
     */
    private fun callDeduplicationAPI(
        fieldName: String,
        elementData: Any,
        elementValue: String,
        isPrimary: Boolean,
        allowDuplicateOn: String,
        duplicateAnalysis: String,
        duplicatePrevention: String,
        fieldsFilterType: String,
        currentRecordId: String,
        editTextOrTextInputLayout: Any,
        deduplicationErrorText: TextView?,
        currentViewId: Int?
    ) {
        getDeDuplicationData(
            moduleName = Module_name,
            fieldName = fieldName,
            elementData = elementData,
            elementValue = elementValue,
            isPrimary = isPrimary,
            allowDuplicateOn = allowDuplicateOn,
            duplicateAnalysis = duplicateAnalysis,
            duplicatePrevention = duplicatePrevention,
            fieldsFilterType = fieldsFilterType,
            currentRecordId = currentRecordId,
            editTextOrTextInputLayout = editTextOrTextInputLayout,
            deduplicationErrorText = deduplicationErrorText,
            currentViewId = currentViewId,
        )
    }

    /**
     * Hides the duplicate message (an error on a TextInputLayout, or a TextView set to GONE) and
     * removes the stored entries for this field and view id.
     */
    fun removePreventionValueFromHash(fieldName: String, editTextId: Int, deduplicationErrorText: Any?) {
        if (deduplicationErrorText != null) {
            when (deduplicationErrorText) {
                is TextInputLayout -> {
                    deduplicationErrorText.isErrorEnabled = false
                }
                is TextView -> {
                    deduplicationErrorText.visibility = View.GONE
                }
            }
        }

        try {
            var fieldName = fieldName
            // callAPI sends Lead and Contact name lookups under "name", so first_name or last_name
            // is mapped to "name" here to match the stored keys.
            if (fieldName.contains("name") && (Module_name == "Lead" || Module_name == "Contact")) {
                fieldName = "name"
            }
            if (duplicatePreventionHash.isNotEmpty()) {
                // The key is the field name with the view id appended, for example "name" and 2131
                // give "name2131".
                if (duplicatePreventionHash.containsKey(fieldName + editTextId)) {
                    duplicatePreventionHash.remove(fieldName + editTextId)
                }
            }

            if (liveDataMutableHashMap.isNotEmpty()) {
                if (liveDataMutableHashMap.containsKey(fieldName)) {
                    val mapMain = mutableMapOf<Int, Any>()
                    // The inner map is cast without a type check. If the stored value is some
                    // other type, the failure is caught below and nothing more is removed.
                    val map = liveDataMutableHashMap[fieldName] as MutableMap<Int, Any>
                    if (map.containsKey(editTextId)) {
                        map.remove(editTextId)
                        liveDataMutableHashMap[fieldName] = map
                    }
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Runs a lookup for one phone or email value. elementData is the field's full list of entries,
     * and edt_value_original is the value just typed. Nothing happens unless the module check
     * passes and duplicate_analysis is "1".
     */
    fun callPhoneEmailAPI(
        Field_id: String,
        currentRecordId: String,
        elementData: ArrayList<HashMap<String, Any>>,
        deduplicationErrorText: TextView,
        editText: EditText,
        edt_value_original: String
    ) {
        if (this.checkDeduplicationModule(Field_id)) {
            // Unlike callAPI, this read has no try/catch, so a database or settings failure
            // reaches the caller.
            val map = db.getLayoutFieldType(Module_name, Field_id, "name")
            val allowDuplicateOn = if (map.containsKey("allow_duplicate_on")) map["allow_duplicate_on"].toString() else ""
            val duplicateAnalysis = if (map.containsKey("duplicate_analysis")) map["duplicate_analysis"].toString() else ""
            val duplicatePrevention = if (map.containsKey("duplicate_prevention")) map["duplicate_prevention"].toString() else ""
            val fieldsFilterType = if (map.containsKey("fields_filter_type")) map["fields_filter_type"].toString() else ""
            if (duplicateAnalysis == "1") {
                val hashMap = HashMap<String, Boolean>()
                hashMap[Field_id] = true
                // Finds whether the typed value is the entry marked primary in the list.
                val isPrimary = getPrimaryFromEmailPhone(elementData, edt_value_original)


                // With "primary", only a primary value is checked, and only that single value is
                // sent. With "all", the whole list is sent along with the typed value. Any other
                // combination sends nothing and starts no progress indicator.
                when {
                    // The progress flag is posted before the request so the indicator appears
                    // while it runs.
                    allowDuplicateOn == "primary" && isPrimary -> {
                        this.setShowProgressbar(hashMap)
                        this.callDeduplicationAPI(
                            fieldName = Field_id,
                            elementData = edt_value_original,
                            elementValue = edt_value_original,
                            isPrimary = true,
                            allowDuplicateOn = allowDuplicateOn,
                            duplicateAnalysis = duplicateAnalysis,
                            duplicatePrevention = duplicatePrevention,
                            fieldsFilterType = fieldsFilterType,
                            currentRecordId = currentRecordId,
                            editTextOrTextInputLayout = editText,
                            deduplicationErrorText = deduplicationErrorText,
                            currentViewId = editText.id
                        )
                    }
                    allowDuplicateOn == "all" -> {
                        this.setShowProgressbar(hashMap)
                        this.callDeduplicationAPI(
                            fieldName = Field_id,
                            elementData = elementData,
                            elementValue = edt_value_original,
                            isPrimary = isPrimary,
                            allowDuplicateOn = allowDuplicateOn,
                            duplicateAnalysis = duplicateAnalysis,
                            duplicatePrevention = duplicatePrevention,
                            fieldsFilterType = fieldsFilterType,
                            currentRecordId = currentRecordId,
                            editTextOrTextInputLayout = editText,
                            deduplicationErrorText = deduplicationErrorText,
                            currentViewId = editText.id
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns the "primary" flag of the first entry that has a "primary" key and holds the typed
     * value under any key. For example, [{email: "a@x", primary: true}] with "a@x" gives true. An
     * empty list or no match gives false.
     */
    private fun getPrimaryFromEmailPhone(
        elementData: ArrayList<HashMap<String, Any>>,
        trim: String
    ): Boolean {
        val len = elementData.size - 1
        if (len >= 0) {
            var i = 0
            while (true) {
                val i1 = i + 1
                for (key in elementData[i].keys) {
                    if (elementData[i].containsKey("primary") && trim == elementData[i][key]) {
                        // This cast throws ClassCastException if "primary" is not a Boolean, and
                        // nothing here catches it.
                        return elementData[i]["primary"] as Boolean
                    }
                }
                if (i1 > len) {
                    break
                }
                i = i1
            }
        }
        return false
    }

    /**
     * Shows a response on a plain EditText through a separate TextView. A missing "status" key, or
     * any other failure, is caught and ignored, so the view stays unchanged.
     */
    fun showDuplicateDataErrorMsgForEditText(
        fieldName: String,
        jsonObject: JSONObject?,
        editText: EditText,
        deduplicationErrorText: TextView
    ) {
        if(jsonObject != null) {
            try {
                if (jsonObject.length() > 0) {
                    // Matches only when status is stored as the number 200. A string "200" does
                    // not match.
                    if (jsonObject["status"] == 200) {
                        // A response carrying error_message counts as no duplicate: the message is
                        // hidden and the stored entries are removed.
                        if (jsonObject.has("error_message")) {
                            removePreventionValueFromHash(fieldName, editText.id, deduplicationErrorText)
                        } else {
                            val message = jsonObject.optString("message")
                            deduplicationErrorText.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                IconicsDrawable(context)
                                    .icon(FontAwesome.Icon.faw_info_circle)
                                    .colorRes(R.color.red_app)
                                    .sizeDp(14),
                                null
                            )
                            deduplicationErrorText.visibility = View.VISIBLE
                            deduplicationErrorText.text = message
                            // Tapping the message opens the record dialog filtered by the text the
                            // field holds at tap time, not at response time.
                            deduplicationErrorText.setOnClickListener {
                                showDuplicatedRecords(jsonObject, editText.text.toString())
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Same handling as the EditText version, but the message is set as the layout's error and made
     * clickable. Any failure, including an unexpected view structure, is caught silently before
     * the error is set.
     */
    fun showDuplicateDataErrorMsgForTextInputLayout(
        fieldName: String,
        jsonObject: JSONObject?,
        titleWrapper: TextInputLayout
    ) {
        if(jsonObject != null) {
            try {
                if (jsonObject.length() > 0) {
                    if (jsonObject["status"] == 200) {
                        if (jsonObject.has("error_message")) {
                            titleWrapper.isErrorEnabled = false
                            removePreventionValueFromHash(fieldName, titleWrapper.editText!!.id, null)
                        } else {
                            val message = jsonObject.optString("message")
                            // Error display is switched on before the child lookup below, which
                            // expects the error text view to exist.
                            titleWrapper.isErrorEnabled = true
                            // Initialize a new SpannableString with a value
                            val spannable = SpannableStringBuilder(message)

                            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    // Clears the tapped view's background, then opens the record
                                    // dialog with the field's current text.
                                    widget.invalidate()
                                    widget.background=null
                                    showDuplicatedRecords(jsonObject, titleWrapper.editText!!.text.toString())
                                }

                                // Styles the link as bold red text without an underline, so it
                                // reads as an error rather than a hyperlink.
                                override fun updateDrawState(ds: TextPaint) {
                                    super.updateDrawState(ds)
                                    ds.isUnderlineText = false
                                    ds.isFakeBoldText = true
                                    ds.color = context.resources.getColor(R.color.red_app)
                                }
                            }
                            spannable.setSpan(clickableSpan, 0, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                            // Walks the TextInputLayout's internal children to reach its error
                            // TextView. This relies on the Material layout order: child 1, then a
                            // FrameLayout at 0, then a TextView at 0. Any other structure throws a
                            // cast error.
                            val parent = titleWrapper.getChildAt(1) as LinearLayout
                            val firstParentChild = parent.getChildAt(0) as FrameLayout
                            val textView = firstParentChild.getChildAt(0) as TextView
                            textView.layoutParams = FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                            )
                            textView.compoundDrawablePadding = 8
                            textView.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                IconicsDrawable(context)
                                    .icon(FontAwesome.Icon.faw_info_circle)
                                    .colorRes(R.color.red_app)
                                    .sizeDp(14),
                                null
                            )
                            // Without LinkMovementMethod the ClickableSpan set below would not
                            // receive taps.
                            textView.movementMethod = LinkMovementMethod.getInstance()
                            titleWrapper.error = spannable
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Opens a non-cancelable dialog listing the records from the response that match inputValue.
     * It returns at once if a dialog from this view model is already showing. Only JSONException
     * is caught here; other exceptions reach the caller.
     */
    fun showDuplicatedRecords(jsonObject: JSONObject, inputValue: String) {
        try {
            if(dialog != null && dialog!!.isShowing){
                return
            }

            var duplicateArrayList = arrayListOf<Any>()
            // The title count below is the size of this filtered list, not the raw response count.
            duplicateArrayList = getPhoneEmailDataFromResponse(jsonObject, inputValue) as ArrayList<Any>
            val alertLayout = LayoutInflater.from(context).inflate(R.layout.duplicate_records_found, null, false)
            val txt_tag_title: TextView = alertLayout.findViewById(R.id.txt_tag_title)
            val txt_close: IconicsTextView = alertLayout.findViewById(R.id.txt_close)
            val btn_save_tag: Button = alertLayout.findViewById(R.id.btn_save_tag)
            val recyclerMain: RecyclerView = alertLayout.findViewById(R.id.recyclerMain)
            txt_tag_title.text = "Total Duplicate Entries (${duplicateArrayList.size})"

            val alertDialog: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(context , R.style.MaterialAlertDialog_rounded)
            // Since the dialog is not cancelable, only the close icon and the button below can
            // dismiss it.
            alertDialog.setView(alertLayout).setCancelable(false)
            dialog = alertDialog.create()
            dialog?.show()

            txt_close.setOnClickListener {
                dialog?.dismiss()
            }

            btn_save_tag.setOnClickListener {
                dialog?.dismiss()
            }
            recyclerMain.layoutManager = LinearLayoutManager(context)
            recyclerMain.addItemDecoration(DividerItemDecoration(recyclerMain.context, DividerItemDecoration.VERTICAL))
            // The adapter gets the response's module_name, or "" when it is absent.
            val moduleNameText =  if(jsonObject.has("module_name")){  jsonObject.getString("module_name") } else { "" }
            val duplicateRecordsAdapter = DuplicateRecordsAdapter(context, duplicateArrayList as List<Map<String, Any>>, moduleNameText)
            recyclerMain.adapter = duplicateRecordsAdapter
            duplicateRecordsAdapter.notifyDataSetChanged()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * Filters the flattened records for the dialog. If any key containing "name" holds inputValue,
     * ignoring case, the whole unfiltered list is returned at once; for example, "jo" against
     * "John Smith" returns every record. Otherwise a record is kept when a phone or email key
     * holds a JSON array with an element exactly equal to inputValue. Records with none of these
     * keys are dropped.
     */
    private fun getPhoneEmailDataFromResponse(jsonObject: JSONObject, inputValue: String): List<Map<String, Any>> {
        val nameValueList = getDataFromResponse(jsonObject)
        var arrayList: MutableList<Map<String, Any>> = arrayListOf()
        try {
            if (nameValueList.size > 0) {
                val len = nameValueList.size - 1
                if (len >= 0) {
                    var i = 0
                    while (true) {
                        val i1 = i + 1
                        keyLoop@ for (key in nameValueList[i].keys) {
                            if(key.contains("name") && nameValueList[i][key].toString().lowercase(Locale.getDefault()).contains(inputValue.lowercase(Locale.getDefault()))){
                                // An empty inputValue is contained in any string, so any record
                                // with a name key triggers this full-list return.
                                return nameValueList
                            }
                            if(key.contains("phone") || key.contains("email")){
                                try {
                                    val jsonArray = JSONArray(nameValueList[i][key].toString())
                                    val len2 = jsonArray.length()
                                    if (len2 > 0) {
                                        var j = 0
                                        while (true) {
                                            val j1 = j + 1
                                            if (jsonArray.getString(j) == inputValue) {
                                                arrayList.add(nameValueList[i])
                                                // Once a record is added, its remaining keys are
                                                // skipped, so it appears at most once.
                                                break@keyLoop
                                            }
                                            if (j1 >= len2) {
                                                break
                                            }
                                            j = j1
                                        }
                                    }
                                } catch (e: Exception) {
                                    arrayList.add(nameValueList[i])
                                    break@keyLoop
                                }
                            }
                        }

                        if (i1 > len) {
                            break
                        }
                        i = i1
                    }
                }
            }

        } catch (e: Exception) {

        }
        // If the outer catch runs, the records collected so far are returned.
        return arrayList

    }


    /**
     * Turns "name_value_list" into one map per record, from field name to its plain value string.
     * A record whose field entries cannot be read still adds an empty map. If a list element is
     * not a JSONObject, the outer catch returns an empty list, discarding records already built.
     */
    private fun getDataFromResponse(jsonObject: JSONObject): MutableList<Map<String, Any>> {
        val arrayList = arrayListOf<Map<String, Any>>()
        try {
            if (jsonObject.length() > 0) {
                val nameValueList = if (jsonObject.has("name_value_list")) {
                    jsonObject.getJSONArray("name_value_list")
                } else {
                    JSONArray()
                }
                if (nameValueList.length() > 0) {
                    var i = 0
                    val len = nameValueList.length()
                    if (len > 0) {
                        while (true) {
                            val i1 = i + 1
                            val nameValueObject = nameValueList.get(i)
                            val fieldNameValueMap = mutableMapOf<String, Any>()
                            for (key in (nameValueObject as JSONObject).keys()) {
                                try {
                                    // Each field's value must itself be JSON object text. Fields
                                    // that fail to parse are printed and left out of the record's
                                    // map.
                                    val jsonObject1 = JSONObject(nameValueObject.getString(key))
                                    try {
                                        // A field's plain "value" entry is its value; other plain entries give "" only while it has none
                                        for (key2 in jsonObject1.keys()) {
                                            try {
                                                // Entries whose values parse as JSON objects are
                                                // skipped; only entries that fail to parse reach the
                                                // catch and are stored. For example,
                                                // {"name":"email","value":"[\"a@x\"]"} stores the
                                                // array text under the field, because an array does
                                                // not parse as an object.
                                                JSONObject(jsonObject1.getString(key2))
                                            } catch (e: Exception) {
                                                if (key2 == "value") {
                                                    fieldNameValueMap[key] =
                                                        jsonObject1.getString(key2)
                                                } else if (!fieldNameValueMap.containsKey(key)) {
                                                    fieldNameValueMap[key] = ""
                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }


                            }

                            arrayList.add(fieldNameValueMap)

                            if (i1 >= len) {
                                break
                            }
                            i = i1
                        }
                    }
                }
            }
        } catch (e: Exception) {
            return arrayListOf()
        }

        return arrayList
    }

    /**
     * Returns the letters of the first key in duplicatePreventionHash whose value is "1", in map
     * order, with the first letter capitalised: "first_name55" gives "Firstname". If no key
     * qualifies, moduleName is returned with its first letter capitalised, so "lead" gives "Lead".
     * The receiver map is not read.
     */
    fun Map<String, String>.getDuplicateFieldName(moduleName: String): String {
        for (entry in duplicatePreventionHash) {
            val value = entry.value
            if(value == "1"){
                // Removing non-letters drops the appended view id, and also underscores and any
                // other digits in the field name.
                return entry.key.filter {
                    it.isLetter()
                }.replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(
                        Locale.getDefault()
                    ) else it.toString()
                }
            }
        }


        return moduleName.replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(
                Locale.getDefault()
            ) else it.toString()
        }
    }
}
