/*
 * Builds and manages repeatable rows for phone, email and address fields: it inflates a row, tags
 * the row's views with the field definition read from DBDynamicForm, styles each row by its flags
 * and email status, validates the entries and turns them into save payloads. Each row is described
 * by one HashMap in a list the caller owns, with keys such as Index, EditText, Value (a map of
 * primary, unsubscribed and invalid flags), Deleted, from, edit_id and Email_Status. Most methods
 * read or change that list in place, and several of them find an entry by its list position, so
 * each entry's Index is expected to equal its position. None of these methods removes an entry: a
 * deleted row gets Deleted set to 1 and its view hidden, and the save builders later drop that row
 * or mark it deleted. The shared activity field is set by createMultiFieldFieldUI and
 * emailVerification and is read with !! elsewhere, so one of those two must run first.
 */
package com.valneza.enjaycrm.singleton

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.text.Html
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.valneza.enjaycrm.activity.R
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm
import com.valneza.enjaycrm.util.Utility
import com.valneza.enjaycrm.util.Utils
import com.valneza.enjaycrm.webservices.EmailVerificationAPI
import com.mikepenz.iconics.view.IconicsTextView

import java.util.Locale

class MultiFieldSingletonUI {

    /**
     * Every member sits in the companion object, so all calls share the single activity field
     * below rather than per-instance state.
     */
    companion object {
        /**
         * Shared across all calls and overwritten by each createMultiFieldFieldUI call and by
         * emailVerification when given an Activity; setEmailVerifyViewData, removePreviousView and
         * getEmailStatusBasedColor callers dereference it with !!, so it must be set before they
         * run.
         */
        var activity: Activity? = null
        /**************** Multi entry Field...****************/
        fun createMultiFieldFieldUI(
            mactivity: Activity?,
            module_name_old: String?,
            fieldname: String?,
            multifieldEditLayout: LinearLayout
        ): LinearLayout {
            // The passed layout gets MATCH_PARENT by WRAP_CONTENT params and the same field tags,
            // but the row that comes back is a new LinearLayout holding the inflated view, not
            // multifieldEditLayout.
            multifieldEditLayout.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            // Stored in the shared field because the styling and removal helpers later read the
            // activity from there instead of taking it as an argument.
            activity = mactivity
            val dbDynamicForm = DBDynamicForm.getInstance(activity)
            // The field definition map for this module and field name; the tag helpers and the
            // hint below read its keys, and a missing key gives an empty string.
            val mapFileds = dbDynamicForm.getLayoutFieldType(module_name_old, fieldname, "")
            /**********************************Multi entry Field UI Programatically For inflate the layout in layout***********************************************/
            val inner_liner = LinearLayout(activity)
            //layoutInflator for layout
            val inflator = activity!!.layoutInflater
            // Inflated with a null parent and then added to inner_liner, so inner_liner's first
            // child is this layout, which is the structure getViewReturn walks.
            val v: View = inflator.inflate(R.layout.multi_field_singleton, null)
            inner_liner.addView(v)


            //Standered Tag Apply For All View
            applyAllTagOnView(activity!!, inner_liner, fieldname, module_name_old)
            // Tagging the outer container too lets code that holds only the container read the
            // field name, type and module from its tags.
            applyAllTagOnView(activity!!, multifieldEditLayout, fieldname, module_name_old)

            val primary_radio_button = inner_liner.findViewById<RadioButton>(R.id.primary_radio_btn)
            applyAllTagOnView(activity!!, primary_radio_button, fieldname, module_name_old)

            val edittext_multi_runtime = inner_liner.findViewById<EditText>(R.id.edt)
            applyAllTagOnView(activity!!, edittext_multi_runtime, fieldname, module_name_old)
            // The hint is the field's display_label, or empty when the definition has no such key.
            edittext_multi_runtime.hint = getMapData(mapFileds, "display_label")

            val email_status_view = inner_liner.findViewById<View>(R.id.email_status_icon) as IconicsTextView
            applyAllTagOnView(activity!!, email_status_view, fieldname, module_name_old)
            // The R.id.view tag is the name getViewReturn matches when it searches for
            // IconicsTextView children, so it must stay in step with the strings passed there.
            applyTagOnView(email_status_view, "email_status_icon", R.id.view)

            val flag_add_remove_view = inner_liner.findViewById<View>(R.id.add_remove_view) as IconicsTextView
            applyAllTagOnView(activity!!, flag_add_remove_view, fieldname, module_name_old)
            // Tagged ADD_Remove_view so getViewReturn can find this icon by that exact string.
            applyTagOnView(flag_add_remove_view, "ADD_Remove_view", R.id.view)

            val view = inner_liner.findViewById<View>(R.id.pop_menu) as IconicsTextView
            applyAllTagOnView(activity!!, view, fieldname, module_name_old)
            // Tagged POP_MENU so getViewReturn can find this icon by that exact string.
            applyTagOnView(view, "POP_MENU", R.id.view)
            /**********************************Multi Field UI END***********************************************/

            return inner_liner
        }

        /**
         * Writes seven keys of the field definition onto the view as tags under fixed ids; a
         * missing key is stored as an empty string. The definition is read from DBDynamicForm
         * again on every call, so one row leads to several reads of the same field.
         */
        private fun applyAllTagOnView(
            activity: Activity,
            view: View,
            fieldname: String?,
            module_name: String?
        ) {
            val dbDynamicForm = DBDynamicForm.getInstance(activity)
            val mapFileds = dbDynamicForm.getLayoutFieldType(module_name, fieldname, "")

            //                      set name in layout
            applyTagOnView(view, getMapData(mapFileds, "name"), R.id.name)

            //                      set type in layout
            applyTagOnView(view, getMapData(mapFileds, "type"), R.id.view_type)

            //                      set related from in layout
            applyTagOnView(view, getMapData(mapFileds, "module"), R.id.relate_module)

            //                      set mapping_fields in layout
            applyTagOnView(view, getMapData(mapFileds, "mapping_fields"), R.id.mapping)

            //                      set mapping_relationship in layout
            applyTagOnView(view, getMapData(mapFileds, "mapping_relationship"), R.id.mapping_relationship)

            //                      set display_label in layout
            applyTagOnView(view, getMapData(mapFileds, "display_label"), R.id.display_label)

            //                      set fieldAccess in layout
            applyTagOnView(view, getMapData(mapFileds, "fieldAccess"), R.id.fieldAccess)

        }

        /**
         * Returns the value's toString for a present key, otherwise an empty string; a key stored
         * with a null value becomes the text null.
         */
        private fun getMapData(mapFileds: HashMap<String, Any>, key: String): String {
            var mapData = ""
            if (mapFileds.containsKey(key)) {
                mapData = mapFileds[key].toString() + ""
            }
            return mapData
        }

        fun applyTagOnView(view: View, tag_value: String?, tag: Int) {
            // Keyed tags let one view carry several values; a null tag_value clears that key.
            view.setTag(tag, tag_value)
        }

        /**
         * Sets the EditText background tint to R.color.faint; the EditText must not be null,
         * because the !! below throws on null.
         */
        fun edittextPlatColorChange(
            context: Context,
            edt_for_set_color: EditText?,
            colorList: ColorStateList?
        ) {
            val colorList_Change = ColorStateList.valueOf(context.resources.getColor(R.color.faint))
            ViewCompat.setBackgroundTintList(edt_for_set_color!!, colorList_Change)
        }

        /***************** Email Verification For Multiple Email Address *******************************/
        fun emailVerification(
            context: Context,
            edt: EditText,
            hashMapField:ArrayList<HashMap<String, Any?>>,
            pb: ProgressBar,
            email_status_icon: IconicsTextView,
            edt_value_original: String
        ): ArrayList<HashMap<String, Any?>> {
            // An entry already marked forcevalid is left as it is and skips the network check, so
            // a manual override is not replaced by the server's verdict.
            if (edt.getTag(R.id.email_status) == "forcevalid") {
                return hashMapField
            }

            val emailVerificationAPI = EmailVerificationAPI.getInstance(context)
            // With empty text no request is sent and the list comes back unchanged.
            if (edt.length() > 0) {
                // The status icon is hidden and the progress bar shown until the listener reports
                // back.
                email_status_icon.visibility = View.GONE
                pb.visibility = View.VISIBLE

                // The request is asynchronous, so hashMapField is returned at once. Email_Status
                // is written later by setEmailVerifyViewData inside onResponse.
                // EmailVerificationListener reads data.status of the reply, stores it on the field
                // (setEmailVerifyViewData) and stops the spinner on every outcome.
                if (context is Activity) activity = context
                // The original, unmasked value is what gets verified, not the text shown in the
                // field, which may be masked or wrapped in colour markup.
                emailVerificationAPI.email_Verification(edt_value_original, EmailVerificationListener(pb, email_status_icon, context, edt, hashMapField))

            }
            return hashMapField
        }

        /**
         * Runs when a verification reply arrives: it redraws the field text in the status colour
         * and writes the status into the list entry at position view_id.
         */
        fun setEmailVerifyViewData(
            edt: EditText,
            view_id: Int,
            json_status: String,
            hashMapField:ArrayList<HashMap<String, Any?>>,
            email_status_icon: IconicsTextView
        ): ArrayList<HashMap<String, Any?>> {
            var json_status = json_status
            // Lowercasing here makes the stored Email_Status and the colour lookup agree; for
            // example VALID becomes valid.
            json_status = json_status.lowercase(Locale.getDefault())
            // The current text is wrapped as bold, colour-tagged HTML and parsed back, so the
            // field shows styled text while the underlying string is unchanged.
            edt.setText(Html.fromHtml(
                "<b>" + getEmailStatusBasedColor(
                    activity!!,
                    json_status,
                    edt.text.toString(),
                    email_status_icon
                ) + "</b>"
            ))
            // Bounds check on the position: with three entries, a view_id of 2 is updated and a
            // view_id of 3 is skipped. The first condition is already implied by the second.
            if (hashMapField.size > 0 && hashMapField.size > view_id) {
                val map =  hashMapField.get(view_id)
                // The map is changed in place, so the set call below puts the same object back at
                // the same position.
                map["Email_Status"] = json_status
                hashMapField.set(view_id,map)
            }

            return hashMapField

        }

        /**
         * Picks a colour for the status, sets the matching icon glyph, colour, size and
         * visibility, and returns the text wrapped in a font tag; the status also becomes the
         * icon's R.id.name tag.
         */
        private fun getEmailStatusBasedColor(
            context: Context,
            json_status: String,
            edt_value: String,
            email_status_icon: IconicsTextView
        ): String {
            var color = ""
            // The match is case-insensitive, so callers may pass the status in any case.
            when (json_status.lowercase(Locale.getDefault())) {
                "valid" -> {
                    // The colour goes into the markup as the decimal text of the ARGB int, for
                    // example -11751600 for 0xFF4CAF50, not as a hex string.
                    color = getColoredSpanned(edt_value, context.resources.getColor(R.color.email_valid).toString())

                    //Set Flag On Valid Active
                     email_status_icon.setText(R.string.faw_check_circle) // Set Icon
                    email_status_icon.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.email_valid
                        )
                    )
                    email_status_icon.setTextSize(16f)
                    email_status_icon.setVisibility(View.VISIBLE)
                    email_status_icon.setTag(R.id.name, json_status)
                }
                "forcevalid" -> {
                    // forcevalid shares the check glyph with valid but uses its own colour, so the
                    // two states can be told apart on screen.
                    color = getColoredSpanned(edt_value, context.resources.getColor(R.color.email_Force_Valid).toString())

                    //Set Flag On Valid Active
                    email_status_icon.setText(R.string.faw_check_circle) // Set Icon
                    email_status_icon.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.email_Force_Valid
                        )
                    )
                    email_status_icon.setTextSize(16f)
                    email_status_icon.setVisibility(View.VISIBLE)
                    email_status_icon.setTag(R.id.name, json_status)
                }
                "invalid" -> {
                    // invalid, unknown and the unsubscribed/dnd group all use the warning
                    // triangle, each with its own colour.
                    color = getColoredSpanned(edt_value, context.resources.getColor(R.color.email_Invalid).toString())

                    //Set Flag On Invalid Active
                    email_status_icon.setText(R.string.faw_exclamation_triangle) // Set Icon
                    email_status_icon.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.email_Invalid
                        )
                    )
                    email_status_icon.setTextSize(16f)
                    email_status_icon.setVisibility(View.VISIBLE)
                    email_status_icon.setTag(R.id.name, json_status)
                }
                "unknown" ->{
                    color = getColoredSpanned(edt_value, context.resources.getColor(R.color.email_Unknown).toString())

                    //Set Flag On Unknown Active
                    email_status_icon.setText(R.string.faw_exclamation_triangle) // Set Icon
                    email_status_icon.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.email_Unknown
                        )
                    )
                    email_status_icon.setTextSize(16f)
                    email_status_icon.setVisibility(View.VISIBLE)
                    email_status_icon.setTag(R.id.name, json_status)
                }
                "unsubscribed", "dnd" ->{
                     color = getColoredSpanned(edt_value, context.resources.getColor(R.color.email_UnSubscribe_DND).toString())

                    // Set Flag On DND Active
                    email_status_icon.setText(R.string.faw_exclamation_triangle) // Set Icon
                    email_status_icon.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.email_UnSubscribe_DND
                        )
                    )
                    email_status_icon.setTextSize(16f)
                    email_status_icon.setVisibility(View.VISIBLE)
                    email_status_icon.setTag(R.id.name, json_status)
                }
                "notverified" -> {
                     // For notverified only the text colour is set; the icon keeps whatever glyph
                     // and visibility it had before.
                     color = getColoredSpanned(edt_value, context.resources.getColor(R.color.email_notverified).toString()+"")
                }
                else -> {
                    // Any unrecognised status, including an empty one, is coloured like
                    // notverified and leaves the icon unchanged.
                    color = getColoredSpanned(edt_value, context.resources.getColor(R.color.email_notverified).toString()+"")

                }
            }

            return color
        }

        private fun getColoredSpanned(text: String, color: String): String {
            // Produces markup such as <font color=-16777216>text</font>, which the callers pass to
            // Html.fromHtml.
            return "<font color=$color>$text</font>"
        }

        fun getAddressOfMapForMultiSelect(
            id: Int,
            arrayhashMapAddress: ArrayList<HashMap<String, Any>>
        ): HashMap<String, String>
        {
            // Linear search for the first entry whose Index equals id; with no match the result is
            // a new empty map.
            var mapforAddress = HashMap<String, String>()
            var i = 0
            while (i <= arrayhashMapAddress.size - 1) {
                // The Index value is boxed, so this compares an Any? with an Int by equality; an
                // entry without Index never matches.
                if (arrayhashMapAddress[i]["Index"]== id) {
                    mapforAddress =
                        arrayhashMapAddress[i]["addressOfmap"] as HashMap<String, String>
                    break
                }
                i++
            }
            return mapforAddress
        }

        /**
         * Returns true when any non-deleted entry is empty or badly formed, and sets an error on
         * each such EditText. Each entry must hold an EditText, because the !! below throws
         * otherwise.
         */
        fun checkAllEdittextEmptyOrNot(
            context: Context,
            hashMapField:ArrayList<HashMap<String, Any?>>,
            view_type: String
        ): Boolean {
            // One boolean per checked entry, where true means an error, so contains(true) at the
            // end reports whether any entry failed.
            val arrayEdt = ArrayList<Boolean>()
            for(map in hashMapField) {
                var remove_view_id = 0
                if (map.containsKey("Deleted")) {
                    // Deleted must be stored as an Int; entries without the key are treated as not
                    // deleted.
                    remove_view_id = map["Deleted"] as Int
                }
                if (remove_view_id == 0) {
                    val from = map["from"].toString() + ""
                    val edt = map["EditText"] as EditText?
                    var contentEmail = edt!!.text.toString()

                    // For rows loaded from an existing record the screen may show masked text, so
                    // phone and email are checked against the stored raw value. For multi-address,
                    // and for rows that come from CREATE_RECORD or IMPORT_RECORD, the visible text
                    // is used.
                    if (!from.contains("CREATE_RECORD") && !from.contains("IMPORT_RECORD")) {
                        if (view_type != "multi-address") {
                            if (view_type == "multi-phone") {
                                contentEmail =
                                    if (map.containsKey("phone_number")) map["phone_number"].toString() + "" else ""
                            } else if (view_type == "multi-email") {
                                contentEmail =
                                    if (map.containsKey("email_address")) map["email_address"].toString() + "" else ""
                            }
                        }
                    }

                    if (TextUtils.isEmpty(contentEmail)) {
                        edt.error = context.getString(R.string.Please_fill_this_field)
                        // Focus moves to each empty field in turn, so the last empty one ends up
                        // focused.
                        edt.requestFocus()
                        arrayEdt.add(true)
                    } else {
                        if (view_type == "multi-phone") {
                            if (contentEmail.isNotEmpty()) {
                                val pn_pattern = Patterns.PHONE
                                // A phone passes only with at least 10 characters and a full match
                                // of Patterns.PHONE; for example 98765 fails on length, while
                                // 9876543210 passes.
                                if (!(contentEmail.length < 10 || !pn_pattern.matcher(contentEmail).matches())) {
                                    arrayEdt.add(false)
                                } else {
                                    edt.error = context.getString(R.string.err_tel)
                                    arrayEdt.add(true)
                                }
                            } else {
                                arrayEdt.add(false)
                            }
                        } else if (view_type == "multi-email") {
                            if (contentEmail.isNotEmpty()) {
                                val isValid = Patterns.EMAIL_ADDRESS.matcher(contentEmail).matches()

                                if (isValid) {
                                    arrayEdt.add(false)
                                } else {
                                    edt.error = context.getString(R.string.err_email)
                                    arrayEdt.add(true)
                                }
                            } else {
                                arrayEdt.add(false)
                            }
                        }
                    }
                }
            }
            return arrayEdt.contains(true)
        }

        /**
         * Marks the entry whose Index equals view_id as deleted by putting a copy with Deleted set
         * to 1 at position view_id, so the entry's Index must equal its position. The view itself
         * is not touched here.
         */
        fun updateArrayListAfterRemove(hashMapField:ArrayList<HashMap<String, Any?>>, view_id: Int) {
            if (hashMapField.size == 0) {
                return
            }
            var i = 0
            while (i <= hashMapField.size - 1) {
                val map = hashMapField.get(i)
                // A fresh map is built for each entry, but only the matching one is filled and
                // stored.
                val hashMap =HashMap<String, Any?>()
                var index = 0
                if (map.containsKey("Index")) {
                    index = map["Index"] as Int
                }
                if (index == view_id) {
                    for ((key, value) in map) {
                        // The copy is shallow, so nested values such as the Value flag map and the
                        // EditText are shared with the old entry.
                        hashMap[key]=value as Any
                    }
                    hashMap["Deleted"]=1
                    hashMapField[view_id] = hashMap
                    // Only the first matching Index is marked.
                    break
                }
                i++
            }
        }

        /**
         * When the entry at view_id was primary and no other non-deleted entry is still primary,
         * the first entry is made primary again, provided it is not deleted. It is called after a
         * row is removed so that one primary stays.
         */
        fun checkPrimaryExistsOrNot(hashMapField:ArrayList<HashMap<String, Any?>>?, view_id: Int) {
            if (hashMapField == null || hashMapField.isEmpty()) {
                return
            }

            var primary_flag = false
            // The entry is read by position, so view_id must be a valid index; a null Value leaves
            // primary_flag false and nothing happens.
            val value = hashMapField.get(view_id)["Value"]
            if (value != null) {
                // The Value map is read as Map<String, Boolean>; only its primary key matters
                // here.
                for ((key, value1) in value as Map<String, Boolean>) {
                    if (key == "primary")
                        primary_flag = value1
                }
            }

            if (primary_flag) {
                var primary_available = 0
                var i = 0
                while (i <= hashMapField.size - 1) {
                    // Every entry must carry Deleted as an Int, because this cast has no
                    // containsKey guard and throws on a missing key.
                    val remove_View_Id = hashMapField.get(i)["Deleted"] as Int
                    if (remove_View_Id == 0) {
                        val valueString = hashMapField.get(i)["Value"]
                        if (valueString != null) {
                            for ((key, value1) in valueString as Map<String, Boolean>) {
                                if (key == "primary") {
                                    if (value1) primary_available = 1
                                }
                            }
                        }

                    }
                    i++
                }
                    // Reached only if no non-deleted entry still has primary set to true.
                    if (primary_available == 0) {
                        val valueString_first = hashMapField.get(0)["Deleted"] as Int
                        if (valueString_first == 0) {
                            // No primary left, so the first entry becomes primary
                            val valueOther = hashMapField.get(0)["Value"]
                            if (valueOther != null) {
                                for (entry in (valueOther as MutableMap<String, Boolean>).entries) {
                                    if (entry.key == "primary") {
                                        // setValue writes through to the Value map of entry 0, so
                                        // the map stored in the list changes with no reassignment.
                                        // This works only when entry 0's flags already hold a
                                        // primary key.
                                        entry.setValue(true)
                                        break
                                    }
                                }
                            }
                        }
                    }
            }
        }

        /*** ======================  Getting value from all particula index array position in Multi entry=================== ******/
        fun multiField_getValue_from_array(
            fields_weare_dealing: String,
            empty_linerarlayout: LinearLayout,
            hashMapField:ArrayList<HashMap<String, Any?>>,
            email_status_icon: IconicsTextView
        ) {
            // Restyles each row in the container from its list entry: deleted rows are hidden, and
            // the others get text colour, strike-through and radio state from their flags.
            // Children beyond the list size are skipped.
            val child_count = empty_linerarlayout.childCount
            if (child_count > 0) {
                for (i in 0 until child_count) {
                    val v = empty_linerarlayout.getChildAt(i)
                    // Each child of the container is expected to be a row LinearLayout as returned
                    // by createMultiFieldFieldUI; any other view type throws here.
                    val inner_liner = v as LinearLayout
                    var email_status_array = ""

                    var remove_view_id = 0
                    if (hashMapField.size > i) {
                        val map = hashMapField.get(i)
                        if (map.containsKey("Deleted")) {
                            remove_view_id = map["Deleted"] as Int
                        }

                        if (map.containsKey("Email_Status")) {
                            // The stored verification status feeds the email colouring in
                            // setText_EdiText_MultiField; it is empty when the entry has none.
                            email_status_array = map["Email_Status"].toString() + ""
                        }

                        if (remove_view_id != 1) {
                            val edt = getViewReturn(inner_liner, "Edittext") as EditText?
                            val btnPrimary = getViewReturn(inner_liner, "RadioButton") as RadioButton?
                            if (edt != null) {
                                // The flags are looked up by Index equal to the child position i,
                                // which assumes the row order matches the Index values.
                                val hashMap = hashMapFlagValue(i,hashMapField)

                                val txt_flag_value = Utils.GetFlagForEditTextMultiField(
                                    fields_weare_dealing,
                                    hashMap
                                )
                                // The shared activity is passed here, so it must already be set by
                                // createMultiFieldFieldUI or emailVerification.
                                setText_EdiText_MultiField(
                                    activity,
                                    edt,
                                    txt_flag_value,
                                    fields_weare_dealing,
                                    email_status_array,
                                    email_status_icon,
                                    btnPrimary,
                                    hashMapField
                                )
                            }


                        } else {
                            // Deleted rows are hidden rather than removed, which keeps child
                            // positions aligned with list positions.
                            inner_liner.visibility = View.GONE
                        }
                    }
                }
            }
        }

        /*** ======================  Getting particular view in Every index Of Multi entry=================== ***/
        fun getViewReturn(inner_liner: LinearLayout?, edittext: String): View? {
            // Finds one view in a row by a kind name: RadioButton and Edittext are found by class
            // among the RelativeLayout's direct children, ProgressBar by class inside a nested
            // LinearLayout, and any other name is matched against the R.id.view tag of an
            // IconicsTextView there. It returns null when nothing matches.
            if (inner_liner != null && inner_liner.childCount >= 1) {
                // The row's first child must be a LinearLayout, because this cast throws for any
                // other type.
                val layout = inner_liner.getChildAt(0) as LinearLayout

                // Only a RelativeLayout as the first child is searched; any other layout gives
                // null.
                if (layout.getChildAt(0) is RelativeLayout) {
                    val relativeLayout = layout.getChildAt(0) as RelativeLayout

                    val main_child_count = relativeLayout.childCount
                    if (main_child_count > 0) {
                        for (i in 0 until main_child_count) {
                            // The first matching child in layout order is returned, so a row with
                            // two radio buttons yields the earlier one.
                            if (relativeLayout.getChildAt(i) is RadioButton && edittext == "RadioButton") {
                                return relativeLayout.getChildAt(i)
                            }

                            if (relativeLayout.getChildAt(i) is EditText && edittext == "Edittext") {
                                return relativeLayout.getChildAt(i)
                            }
                            if (relativeLayout.getChildAt(i) is LinearLayout) {
                                val linearLayout = relativeLayout.getChildAt(i) as LinearLayout
                                val view_count = linearLayout.childCount
                                if (view_count > 0) {
                                    for (j in 0 until view_count) {
                                        if (linearLayout.getChildAt(j) is ProgressBar && edittext == "ProgressBar") {
                                            return linearLayout.getChildAt(j)
                                        }
                                        if (linearLayout.getChildAt(j) is IconicsTextView) {

                                            val mView = linearLayout.getChildAt(j) as IconicsTextView
                                            // These tag strings are the ones set in
                                            // createMultiFieldFieldUI: email_status_icon,
                                            // ADD_Remove_view and POP_MENU.
                                            if (mView.getTag(R.id.view) != null && mView.getTag(R.id.view) == edittext) {
                                                return mView
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
            return null
        }

        /*******************************Multi Field Save HashmapValue**************************************//**********************/
        fun multiFieldHashmapValueUpdate(
            hashMap: HashMap<String, Any?>,
            hashMapField:ArrayList<HashMap<String, Any?>>,
            edittextNew: EditText?,
            ll: LinearLayout?,
            state_of_each_view: HashMap<String, Boolean>,
            hashMapFlag: HashMap<String, Boolean>
        ): ArrayList<HashMap<String, Any?>> {
            //update The flag value in Hashmap with specific view position
            for ((key, value) in state_of_each_view) {
                // Only primary, unsubscribed and invalid are copied into hashMapFlag; other keys
                // in state_of_each_view are ignored. hashMapFlag is changed in place, so any entry
                // already holding it sees the change.
                when (key) {
                    "primary" -> hashMapFlag["primary"] = value
                    "unsubscribed" -> hashMapFlag["unsubscribed"] = value
                    "invalid" -> hashMapFlag["invalid"] = value
                }
            }

            // Every entry whose Index equals the row id is rebuilt from its own keys plus the new
            // EditText, flags and Index, and is then stored at position ll.id; ll.id must
            // therefore be a valid list position.
            var j = 0
            while (j <= hashMapField.size - 1) {
                val map = hashMapField.get(j)
                var index = 0
                if (map.containsKey("Index")) {
                    index = map["Index"] as Int
                }
                if (ll != null && index == ll.id) {
                    for ((key, value) in map) {
                        // hashMap is the caller's map, filled in place, so the entry stored in the
                        // list is the caller's object and later edits to it show in the list.
                        hashMap[key]=value
                    }
                    hashMap["EditText"]=edittextNew
                    hashMap["Value"]=hashMapFlag
                    hashMap["Index"]=ll.id
                    hashMapField[ll.id] = hashMap
                }
                j++
            }
            return hashMapField
        }

        /*******************************Check And Remove  Previous Primary is true Then set False**************************************//**********************/
        fun checkPreviousPrimaryFlag(hashMapField:ArrayList<HashMap<String, Any?>>) {
            // Clears the primary flag on every non-deleted entry, usually before a new primary is
            // set, so that at most one entry ends up primary.
            var i = 0
            while (i <= hashMapField.size - 1) {
                // Deleted is cast without a guard, so every entry must carry it as an Int.
                val remove_View_Id = hashMapField.get(i).get("Deleted") as Int
                if (remove_View_Id == 0) {
                    //                              auto update the primary flag value to false in  Hashmap orValue
                    val valueOrignal = hashMapField.get(i)["Value"]
                    if (valueOrignal != null) {
                        for (entry in (valueOrignal as MutableMap<String, Boolean>).entries) {
                            if (entry.key == "primary" && entry.value == true) {
                                // Changes the stored Value map in place; a flag map shared by
                                // several entries changes for all of them.
                                entry.setValue(false)
                            }
                        }
                    }
                }
                i++
            }
        }

        /**  ======================  Map For Address=================== ************/
        fun addressFieldMap(): ArrayList<HashMap<String, Any?>> {
            // Describes the seven address sub-fields, each with a name, a visible label, an
            // enabled flag and an input type; area and street are textarea, postal_code is number,
            // and the rest are text.
            val list: ArrayList<HashMap<String, Any?>> = ArrayList<HashMap<String, Any?>>()

            val typeMap = HashMap<String, Any?>()
            typeMap["name"] = "type"
            typeMap["label_value"] = "Address Type"
            typeMap["enable"]= true
            typeMap["type"] = "text"

            val countryMap = HashMap<String, Any?>()

            countryMap["name"] = "country"
            countryMap["label_value"] = "Country"
            countryMap["enable"]= true
            countryMap["type"] = "text"

            val stateMap = HashMap<String, Any?>()

            stateMap["name"] = "state"
            stateMap["label_value"] = "State"
            stateMap["enable"]= true
            stateMap["type"] = "text"

            val cityMap = HashMap<String, Any?>()

            cityMap["name"] = "city"
            cityMap["label_value"] = "City"
            cityMap["enable"]= true
            cityMap["type"] = "text"

            val areaMap = HashMap<String, Any?>()

            areaMap["name"] = "area"
            areaMap["label_value"] = "Area"
            areaMap["enable"]= true
            areaMap["type"] = "textarea"

            val streetMap = HashMap<String, Any?>()

            streetMap["name"] = "street"
            streetMap["label_value"] = "Street"
            streetMap["enable"]= true
            streetMap["type"] = "textarea"

            val postalCodeMap = HashMap<String, Any?>()

            postalCodeMap["name"] = "postal_code"
            postalCodeMap["label_value"] = "Postal Code"
            postalCodeMap["enable"]= true
            postalCodeMap["type"] = "number"

            // Display order: street first, address type last
            list.add(streetMap)
            list.add(areaMap)
            list.add(cityMap)
            list.add(stateMap)
            list.add(countryMap)
            list.add(postalCodeMap)
            list.add(typeMap)

            return list
        }

        /***  ======================  Pop Menu List For multi-Phone and multi-Address=================== ***/
        fun get_Phone_Address_pop_menuList(
            view_id: Int,
            hashMapField:ArrayList<HashMap<String, Any?>>,
            new_pop_up_array: ArrayList<String>?,
            fields_weare_dealing: String
        ): ArrayList<String> {
            /*set constant array value in this variable to set in popup*/
            val mHashMapFlag = hashMapFlagValue(view_id,hashMapField)
            // The three flags start false, so a flag missing from the entry counts as false.
            var for_primary = false
            var for_unsubscribe = false
            var for_invalid = false
            for ((key, value) in mHashMapFlag) {
                when (key) {
                    "primary" -> for_primary = value
                    "unsubscribed" -> for_unsubscribe = value
                    "invalid" -> for_invalid = value
                }
            }

            // Throws when no list is passed. The two options are appended after whatever the list
            // already holds, so a caller that reuses a list keeps its earlier items in front.
            new_pop_up_array!!
            // Each branch adds the opposite of the current states: Subscribed when unsubscribed is
            // set, Unsubscribed otherwise, and Valid or InValid the same way. For example, primary
            // true, unsubscribed false and invalid true fail the first four tests and reach the
            // for_primary branch, which adds Unsubscribed and Valid.
            if (for_primary && for_unsubscribe && for_invalid) {
                /*If for_primary, for_unsubscribe, and for_invalid are all true from hashMapFlagValue method, we add "Subscribed" and "Valid" instead.*/
                new_pop_up_array.add("Subscribed")
                new_pop_up_array.add("Valid")
            } else if (!for_primary && !for_unsubscribe && !for_invalid) {
                /*If for_primary, for_unsubscribe, and for_invalid are all false from hashMapFlagValue method, we add "Unsubscribed" and "InValid" instead.*/
                new_pop_up_array.add("Unsubscribed")
                new_pop_up_array.add("InValid")
            } else if (for_primary && !for_unsubscribe && !for_invalid) {
                /*If for_primary is true and for_unsubscribe and for_invalid is false from hashMapFlagValue method, we add "Unsubscribed" and "InValid" instead.*/
                new_pop_up_array.add("Unsubscribed")
                new_pop_up_array.add("InValid")
            } else if (for_primary && for_unsubscribe) {
                /*If for_primary and for_unsubscribe is true from hashMapFlagValue method, we add "Subscribed" and "InValid" instead.*/
                new_pop_up_array.add("Subscribed")
                new_pop_up_array.add("InValid")
            } else if (for_primary) {
                /*If for_primary is true from hashMapFlagValue method, we add "Unsubscribed" and "Valid" instead.*/
                new_pop_up_array.add("Unsubscribed")
                new_pop_up_array.add("Valid")
            } else if (for_unsubscribe && !for_invalid) {
                /*If for_unsubscribe is true and  for_invalid is false from hashMapFlagValue method, we add "Subscribed" and "InValid" instead.*/
                new_pop_up_array.add("Subscribed")
                new_pop_up_array.add("InValid")
            } else if (!for_unsubscribe) {
                /*If for_unsubscribe is false from hashMapFlagValue method, we add "Unsubscribed" and "Valid" instead.*/
                new_pop_up_array.add("Unsubscribed")
                new_pop_up_array.add("Valid")
            } else {
                /*else(if for_unsubscribe is true from hashMapFlagValue method), we add "Subscribed" and "Valid" instead.*/
                new_pop_up_array.add("Subscribed")
                new_pop_up_array.add("Valid")
            }
            /*multi-address and multi-email drop some of these options from the popup*/
            if (fields_weare_dealing == "multi-address") {
                if (new_pop_up_array.contains("Subscribed")) {
                    new_pop_up_array.remove("Subscribed")
                } else {
                    new_pop_up_array.remove("Unsubscribed")
                }
            } else if (fields_weare_dealing == "multi-email") {
                if (new_pop_up_array.contains("Subscribed")) {
                    new_pop_up_array.remove("Subscribed")
                } else {
                    new_pop_up_array.remove("Unsubscribed")
                }
                if (new_pop_up_array.contains("Valid")) {
                    new_pop_up_array.remove("Valid")
                } else {
                    new_pop_up_array.remove("InValid")
                }
            }
            return new_pop_up_array
        }

        /**  ======================  Check HashMap Flag Value Particular View id with Reference position=================== *******/
        fun hashMapFlagValue(view_id: Int, hashMapField:ArrayList<HashMap<String, Any?>>): HashMap<String, Boolean> {
            // Rebuilds the flag map of the entry whose Index equals view_id by parsing its Value's
            // toString text, so the result is a new map of parsed booleans and not the stored
            // object. If several entries share the Index, later ones overwrite keys from earlier
            // ones.
            val mHashMap = HashMap<String, Boolean>()
            val listLocalHashMap = hashMapField
            var i = 0
            while (i <= listLocalHashMap.size - 1) {
                val map = listLocalHashMap.get(i)
                if (map.get("Index") == view_id) {
                    // For a Value of {primary=true, unsubscribed=false} the text is {primary=true,
                    // unsubscribed=false}; substring drops the outer braces, the split on commas
                    // gives primary=true and unsubscribed=false, and each is trimmed and split on
                    // the equals sign.
                    val value = map["Value"].toString() + ""
                    // A null Value turns into the text null, which becomes ul here; that has no
                    // equals sign, so no flag is added and the result is empty.
                    val regroupvalue = value.substring(1, value.length - 1)
                    val keyValuePairs = regroupvalue.replace("{", "").replace("}", "").trim { it <= ' ' }
                        .split(",".toRegex()).toTypedArray()

                    for (j in keyValuePairs.indices) {
                        val entry = keyValuePairs[j].split("=".toRegex()).toTypedArray()
                        // Pieces without an equals sign are skipped instead of failing on a
                        // missing index.
                        if (entry.size < 2) continue
                        val key = entry[0].trim { it <= ' ' }
                        // toBoolean is true only for the text true, ignoring case; any other value
                        // parses as false.
                        val primary = entry[1].trim { it <= ' ' }.toBoolean()
                        mHashMap[key] = primary
                    }
                }
                i++
            }
            return mHashMap
        }

        /**************************************** For Show Email Status Pop Up Email status  ****************************************/
        fun get_Only_email_pop_menuList(
            activity: Context,
            view_id: Int,
            remove_view: IconicsTextView?,
            popup: PopupMenu,
            email_status: String
        ) {
            // The menu is cleared first so that repeated opens do not stack items.
            if (popup.menu != null) {
                popup.menu.clear()
            }

            // invalid and unknown get a coloured Invalid header plus a plain Click to Force Valid
            // item.
            if (email_status == "invalid" || email_status == "unknown") {
                val text = SpannableString("Invalid")
                text.setSpan(
                    ForegroundColorSpan(activity.resources.getColor(R.color.email_Invalid)),
                    0,
                    text.length,
                    0
                )
                // A SpannableString keeps its colour span when it is added as a menu title.
                popup.menu.add(text)

                popup.menu.add("Click to Force Valid")
            } else {
                // Any other status, including an empty one, shows as a single item: Valid in the
                // valid colour, otherwise Force Valid in its own colour.
                var textValid: SpannableString? = null
                if (email_status == "valid") {
                    textValid = SpannableString("Valid")
                    textValid.setSpan(
                        ForegroundColorSpan(activity.resources.getColor(R.color.email_valid)),
                        0,
                        textValid.length,
                        0
                    )
                } else if (email_status == "unknown") {
                    textValid = SpannableString("Unknown")
                    textValid.setSpan(
                        ForegroundColorSpan(activity.resources.getColor(R.color.email_Unknown)),
                        0,
                        textValid.length,
                        0
                    )
                }  else {
                    textValid = SpannableString("Force Valid")
                    textValid.setSpan(
                        ForegroundColorSpan(activity.resources.getColor(R.color.email_Force_Valid)),
                        0,
                        textValid.length,
                        0
                    )
                }
                popup.menu.add(textValid)
            }
        }

        /*************************Set Text in Edittext multi Entry**************************************/
        fun setText_EdiText_MultiField(
           activity: Activity? ,
            edt: EditText,
            txt_flag_value: String,
            fields_weare_dealing: String,
            email_status: String?,
            email_status_icon: IconicsTextView,
            btnPrimary: RadioButton?,
            hashMapField:ArrayList<HashMap<String, Any?>>
        ) {
            // The list entry is chosen by the EditText's id, so each row's EditText id must equal
            // its list position.
            val map = hashMapField.get(edt.id)

            val fromMOdule = map["from"].toString() + ""
            var EDIT_TEXT = edt.text.toString() + ""
            // The displayed text is saved before any masking, so the unmasked value stays
            // available on the view.
            edt.setTag(R.id.originalString, EDIT_TEXT)
            // The radio button is reset to unchecked, with tag 0, before the flag decides whether
            // to check it, so a row that lost primary does not stay checked.
            if (btnPrimary != null) {
                btnPrimary.isChecked=false
                btnPrimary.setTag(R.id.primary, 0)
            }
            if (fields_weare_dealing == "multi-phone") {

                // Phone masking is applied only to rows loaded from an existing record; rows from
                // CREATE_RECORD or IMPORT_RECORD keep the text as typed.
                if (!fromMOdule.contains("CREATE_RECORD") && !fromMOdule.contains("IMPORT_RECORD")) {
                    try {
                        EDIT_TEXT = Utils.ApplyMaskingIfConfigured(
                            activity,
                            EDIT_TEXT.trim { it <= ' ' }.length, EDIT_TEXT,
                            "MASK_PHONE_NUMBER"
                        )
                    } catch (e: Exception) {
                        // A masking failure is only logged, and the unmasked text is shown.
                        e.printStackTrace()
                    }
                }
            }

            // Phone and address rows are styled by the flag name; email rows are styled by
            // verification status in the else branch.
            if (fields_weare_dealing != "multi-email") {
                val mySharedPreference = MySharedPreference.getInstance(activity)
                when (txt_flag_value) {
                    "Unsubscribe_invalid" -> {
                        // Strike-through is added with or and removed with and-not, so other paint
                        // flags on the EditText stay as they were.
                        edt.paintFlags = edt.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        edt.setText(Html.fromHtml(EDIT_TEXT))
                        edt.setTextColor(activity!!.resources.getColor(R.color.faint))
                    }
                    "primary" -> {
                        edt.setText(Html.fromHtml(EDIT_TEXT))
                        // The stored THEME_COLOR_PRIMARY preference is used as a colour resource
                        // id.
                        edt.setTextColor(ContextCompat.getColor(activity!!, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")))
                        edt.paintFlags = edt.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                        if (btnPrimary != null) {
                            btnPrimary.isChecked = true
                            // Tag 1 on R.id.primary records the checked state on the button, next
                            // to isChecked.
                            btnPrimary.setTag(R.id.primary, 1)
                        }
                    }
                    "unsubscribed" -> {
                        edt.setText(Html.fromHtml(EDIT_TEXT))
                        edt.setTextColor(activity!!.resources.getColor(com.abdeveloper.library.R.color.black))
                        edt.paintFlags = edt.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    }
                    "invalid" -> {
                        edt.setText(Html.fromHtml(EDIT_TEXT))
                        edt.setTextColor(activity!!.resources.getColor(R.color.faint))
                        edt.paintFlags = edt.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                    }
                    "AllTrue" -> {
                        // AllTrue shows bold, faint and struck through, with the radio button
                        // checked.
                        edt.setText(Html.fromHtml("<b>$EDIT_TEXT</b>"))
                        edt.setTextColor(activity!!.resources.getColor(R.color.faint))
                        edt.paintFlags = edt.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        if (btnPrimary != null) {
                            btnPrimary.isChecked=true
                            btnPrimary.setTag(R.id.primary, 1)
                        }
                    }
                    "primary_Unsubscribe" -> {
                        edt.setText(Html.fromHtml(EDIT_TEXT))
                        edt.setTextColor(ContextCompat.getColor(activity!!, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")))
                        edt.paintFlags = edt.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        if (btnPrimary != null) {
                            btnPrimary.isChecked=true
                            btnPrimary.setTag(R.id.primary, 1)
                        }
                    }
                    "primary_invalid" -> {
                        edt.setText(Html.fromHtml("<b>$EDIT_TEXT</b>"))
                        edt.setTextColor(activity!!.resources.getColor(R.color.faint))
                        edt.paintFlags = edt.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                        if (btnPrimary != null) {
                            btnPrimary.isChecked=true
                            btnPrimary.setTag(R.id.primary, 1)
                        }
                    }
                    "else", "AllFalse" -> {
                        edt.setText(Html.fromHtml(EDIT_TEXT))
                        edt.setTextColor(activity!!.resources.getColor(com.abdeveloper.library.R.color.black))
                        edt.paintFlags = edt.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                    }
                    else -> {}
                }
            } else {
                if (btnPrimary != null) {
                    // For email rows only the primary flag touches the radio button; other flag
                    // names leave it unchecked.
                    if (txt_flag_value == "primary") {
                        btnPrimary.isChecked=true
                        btnPrimary.setTag(R.id.primary, 1)
                    }
                }

                // Email colouring runs only with a non-empty status and only when the EditText id
                // equals the status icon's id, which pairs a row's field with its icon.
                if (!email_status.isNullOrEmpty() && edt.id == email_status_icon.getId()) {
                    try {
                        if (!fromMOdule.contains("CREATE_RECORD") && !fromMOdule.contains("IMPORT_RECORD")) {
                            // Email masking has the same rule as phone masking: only rows from an
                            // existing record are masked.
                            EDIT_TEXT = Utils.ApplyMaskingIfConfigured(
                                activity,
                                EDIT_TEXT.length, EDIT_TEXT,
                                "MASK_EMAIL_ADDRESS"
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // The text goes through getEmailStatusBasedColor, which also updates the icon,
                    // and is shown bold in the status colour.
                    edt.setText(Html.fromHtml("<b>" +
                            getEmailStatusBasedColor(activity!!, email_status, EDIT_TEXT, email_status_icon) +
                            "</b>"))
                }
            }
        }

        /**************************************************Remove Previous View Current Code*****************//************************************************/
        fun removePreviousView(
            ll_multi_field_layout: LinearLayout,
            arrayhashMapAppned:ArrayList<HashMap<String, Any?>>?,
            view_type: String,
            isFromRemoveRelation: Boolean,
            fromModuleForRemoveRelation: String
        ) {
            // Hides the rows after the first that are deleted or, when removing a relation, came
            // from the given module, and marks them deleted. The first row is instead cleared in
            // place, so the field always keeps one visible input.
            val child_count = ll_multi_field_layout.childCount
            if (arrayhashMapAppned == null || arrayhashMapAppned.isEmpty()) {
                return
            }

            val crateRecord = "CREATE_RECORD"
            // With a single entry only the first-row handling below runs.
            if (arrayhashMapAppned.size > 1) {
                var i = child_count - 1
                // Goes from the last child down to position 1 and reads the entry at the same
                // position, so the list must hold at least as many entries as the container has
                // children.
                while (i >= 1) {
                    val map = arrayhashMapAppned.get(i)
                    var removeViewId = 0
                    if (map.containsKey("Deleted")) {
                        removeViewId = map["Deleted"] as Int
                    }
                    var from = if (map.containsKey("from")
                    ) {
                        // A missing from value counts as CREATE_RECORD here, so such rows never
                        // match a module being removed unless that module name is CREATE_RECORD.
                        map["from"] as String
                    } else {
                        crateRecord
                    }
                    if (removeViewId == 1) {
                        val childLayout = ll_multi_field_layout.getChildAt(i) as LinearLayout
                        val childCount = childLayout.childCount
                        if (arrayhashMapAppned.size > i) {
                            // Marks the entry deleted through updateArrayListAfterRemove, which
                            // finds it by Index and writes back at position i.
                            updateArrayListAfterRemove(arrayhashMapAppned, i)
                        }
                        for (k in childCount - 1 downTo 0) {
                            // Hides row i; the row stays in the container, so child positions
                            // still match list positions.
                            ll_multi_field_layout.getChildAt(i).visibility = View.GONE
                        }
                    } else  {
                        if (isFromRemoveRelation && fromModuleForRemoveRelation == from) {
                            val childLayout = ll_multi_field_layout.getChildAt(i) as LinearLayout
                            val childCount = childLayout.childCount
                            if (arrayhashMapAppned.size > i) {
                                updateArrayListAfterRemove(arrayhashMapAppned, i)
                            }
                            for (k in childCount - 1 downTo 0) {
                                ll_multi_field_layout.getChildAt(i).visibility = View.GONE
                            }
                        }
                    }
                    i--
                }
            }
            val map = arrayhashMapAppned.get(0)
            var removeViewId = 0
            if (map.containsKey("Deleted")) {
                removeViewId = map["Deleted"] as Int
            }
            var from = crateRecord
            if (map.containsKey("from")) {
                from = map["from"].toString() + ""
            }
            // The first row is handled when it is deleted, or when relation removal is on and its
            // module matches; it is cleared rather than hidden.
            if (removeViewId == 1 || fromModuleForRemoveRelation == from && isFromRemoveRelation) {
                val inner_liner = ll_multi_field_layout.getChildAt(0) as LinearLayout
                // Called on the first row, getViewReturn finds that row's EditText.
                var edt = getViewReturn(inner_liner, "Edittext") as EditText?
                if (edt != null) {
                    edt!!.setText("")

                    // The background tint goes back to faint through the shared activity, which
                    // must already be set.
                    val colorListChange = ColorStateList.valueOf(activity!!.resources.getColor(R.color.faint))
                    ViewCompat.setBackgroundTintList(edt, colorListChange)

                    if (view_type == "multi-email") {
                        // For email rows the extra children after the first in the row are hidden,
                        // leaving only the emptied input part.
                        for (k in inner_liner.childCount - 1 downTo 1) {
                            inner_liner.getChildAt(k).visibility = View.GONE
                        }
                    }
                }
            }
        }

        /***********************************Check Previous multi entry Data**************************************/
        fun checkPreviousData(
            fieldArray: ArrayList<HashMap<String, Any?>>,
            fromModuleForRemoveRelation: String,
            isFromRemoveRelation: Boolean
        ): ArrayList<HashMap<String, Any?>> {
            // Returns a new list of shallow copies; entries from the given module are marked
            // deleted, except the first, whose EditText is emptied instead. The Value maps and
            // EditTexts are shared with the input list.
            var fieldArray = fieldArray
            val fromList =ArrayList<HashMap<String,Any?>>()
            if (fieldArray.size > 0) {
                for (i in 0 until fieldArray.size) {
                    val singleList = fieldArray.get(i)
                    var map = HashMap<String, Any?>()
                    map.putAll(singleList)

                    var from = ""
                    if (map.containsKey("from")) {
                        from = map["from"].toString() + ""
                    }
                    // An entry without from never matches, even when fromModuleForRemoveRelation
                    // is empty, because an empty from is excluded first.
                    if (from.isNotEmpty() && from == fromModuleForRemoveRelation) {
                        if (i != 0) {
                            // The first entry is never marked deleted here, so there is always a
                            // row to type into.
                            map["Deleted"]=1
                        } else {
                            var edt: EditText? = null
                            if (map.containsKey("EditText")) {
                                edt = map["EditText"] as EditText?
                            }
                            if (edt != null) {
                                edt!!.setText("")
                            }
                        }
                        if (isFromRemoveRelation) {
                            // The save builders skip deleted rows that carry this marker, so rows
                            // dropped with a relation are not sent as deletions.
                            map["is_from_remove_relationship"]=isFromRemoveRelation
                        }
                    }
                    fromList.add(map)
                }
            }
            // After the removal, the primary flag is restored on the new list so that a remaining
            // filled entry can become primary.
            fieldArray = checkPrimaryFlagProperOrNot(fromList)
            return fieldArray
        }

        /**
         * Makes sure some non-deleted, non-empty entry is primary: when none is, the first such
         * entry whose flags contain a primary key gets it set to true. Every entry must carry
         * Deleted as an Int, and every non-deleted entry must carry an EditText, because the casts
         * here throw otherwise.
         */
        private fun checkPrimaryFlagProperOrNot(mapArrayList:ArrayList<HashMap<String, Any?>>): ArrayList<HashMap<String, Any?>> {
            if (mapArrayList.isNotEmpty()) {
                var primarExit = false
                for (i in mapArrayList.indices) {
                    if (mapArrayList[i]["Deleted"] as Int == 0) {
                        val edt = mapArrayList[i]["EditText"] as EditText
                        val value = edt.text.toString()
                        // Empty rows are left out, so a cleared first row cannot stay or become
                        // primary.
                        if (value != "" && value.isNotEmpty()) {
                            val flags = mapArrayList[i]["Value"] as HashMap<String, Boolean>?
                            if (flags != null) {
                                for ((key, flag) in flags) {
                                    if (key == "primary" && flag) {
                                        primarExit = true
                                        break
                                    }
                                }
                            }
                        }
                    }
                    if (primarExit) {
                        break
                    }
                }
                if (!primarExit) {
                    // No filled entry is primary, so the first filled entry becomes primary
                    var j = 0
                    while (j <= mapArrayList.size - 1) {

                        val removeView = mapArrayList[j]["Deleted"] as Int
                        if (removeView == 0) {
                            val edt = mapArrayList[j]["EditText"] as EditText
                            val value_ediText = edt.text.toString() + ""
                            if (value_ediText != "" && value_ediText.isNotEmpty()) {
                                val flags = mapArrayList[j]["Value"] as HashMap<String, Boolean>?
                                if (flags != null) {
                                    for (entry in flags.entries) {
                                        if (entry.key == "primary") {
                                            // setValue writes through to the stored flag map, so
                                            // the caller's entry is changed in place.
                                            entry.setValue(true)
                                            return mapArrayList
                                        }
                                    }
                                }
                            }
                        }
                        j++
                    }
                    // Reached when no filled entry has a primary key in its flags, and the list
                    // comes back unchanged.
                    return mapArrayList
                } else {
                    return mapArrayList
                }
            }

            return mapArrayList
        }

        /**********************************Chack preveious Primary for Edit**************************************/
        fun checkPreviousPrimaryForEdit(arrayhashMapPhoneEdit:ArrayList<HashMap<String, Any?>>) {
            // Sets every top-level primary key that is true to false across the given maps; unlike
            // checkPreviousPrimaryFlag it looks at the entries themselves, not at their nested
            // Value maps.
            var i = 0
            while (i <= arrayhashMapPhoneEdit.size - 1) {
                val map = arrayhashMapPhoneEdit.get(i)
                for (entry in map.entries) {
                    if (entry.key == "primary" && entry.value == true) {
                        entry.setValue(false)
                    }
                }
                i++
            }
        }

        /*************************** update first Psition on ArrayMap **************************************************************/
        fun updateFirstPositionOnArrayMap(
            view_type: String,
            arrayhashMapAppendForEdit:ArrayList<HashMap<String, Any?>>,
            arrayhashMapPhoneEdit:ArrayList<HashMap<String, Any?>>?,
            mHashMapBoolean: HashMap<String, Boolean>?,
            mhashMapAddress: HashMap<String, String>?,
            fromModuleForRemoveRelation: String?,
            EDIT_RECORD: String?,
            from: String?,
            merge_one_map: HashMap<String, Any?>
        ): ArrayList<HashMap<String, Any?>> {
            // The list is the caller's own, so the replacement at position 0 below is visible to
            // the caller; the list must not be empty whenever arrayhashMapPhoneEdit is non-null.
            val list = arrayhashMapAppendForEdit
            if (arrayhashMapPhoneEdit != null) {
                // The new first entry starts as a copy of the current first entry, and
                // merge_one_map values overwrite matching keys.
                val ediSinlgetList =  list.get(0)
                val mapUpdate = HashMap<String,Any?>()

                for ((key, value) in ediSinlgetList) {
                    mapUpdate[key]=value
                }

                for ((key, value) in merge_one_map) {
                    mapUpdate[key]=value
                }

                mapUpdate["type"]=view_type
                var id = ""
                if (merge_one_map.containsKey("id")) {
                    id = merge_one_map["id"].toString() + ""
                }

                // An id from the merged data becomes edit_id, which the save builders use to send
                // an id or a deletion; without one edit_id is an empty string.
                if (id.isNotEmpty()) {
                    mapUpdate["edit_id"]=id
                } else {
                    mapUpdate["edit_id"]=""
                }

                mapUpdate["from"]=fromModuleForRemoveRelation
                if (!from.isNullOrEmpty()) {
                    // The from argument is stored as Email_Status, and a null or empty value is
                    // stored as an empty string.
                    mapUpdate["Email_Status"]=from
                } else {
                    mapUpdate["Email_Status"]=""
                }
                mapUpdate["Value"]=mHashMapBoolean
                // The address sub-field map is attached only for multi-address rows.
                if (view_type == "multi-address") {
                    mapUpdate["addressOfmap"]=mhashMapAddress
                }
                // The rebuilt first entry is always marked not deleted, whatever the old entry
                // said.
                mapUpdate["Deleted"]=0
                list.set(0, mapUpdate)
            }
            return list
        }

        /**************************** MultiPhoneSaveData  **************************************************************/
        fun getMultiPhoneSaveData(
            arrayhashMapAppend:ArrayList<HashMap<String, Any?>>,
            is_from_duplicate: Boolean,
            functionUse: String
        ): ArrayList<HashMap<String, Any?>> {
            // Builds the phone payload in list order: deleted rows are dropped unless they have an
            // edit_id and were not removed with a relation, and empty new rows are dropped.
            var deleted_view: Int
            val list = ArrayList<HashMap<String, Any?>>()
            if (arrayhashMapAppend.size > 0) {
                val size = arrayhashMapAppend.size
                var key = ""
                var edit_id = ""
                for (i in 0 until size) {
                    edit_id = ""
                    val mapSingle = arrayhashMapAppend.get(i)
                    // Deleted is cast without a guard, so every entry must carry it as an Int.
                    deleted_view = mapSingle["Deleted"] as Int
                    // A LinkedHashMap keeps the keys in the order they are put, so each payload
                    // object lists phone_number first.
                    val map = LinkedHashMap<String,Any?>()
                    if (deleted_view == 1) {
                        var isFromRelation = false
                        if (mapSingle.containsKey("is_from_remove_relationship")) {
                            isFromRelation = mapSingle["is_from_remove_relationship"] as Boolean
                        }
                        // Rows removed together with a relation are dropped outright, not sent as
                        // deletions.
                        if (isFromRelation) {
                            continue
                        }else if ((mapSingle["edit_id"].toString() + "").isEmpty()) {
                            continue
                        } else {
                            // A deleted row that has an edit_id still produces an object with
                            // deleted set to true.
                            map["deleted"]=true
                        }
                    }

                    val edt = mapSingle["EditText"] as EditText?
                    if (edt != null) {
                        key = edt.text.toString() + ""
                        // The text is run through FromHtml.getText, which turns the styled markup
                        // shown in the field back into plain text.
                        key = FromHtml.getText(key)
                    }

                    val from = mapSingle["from"].toString() + ""

                    if (!from.contains("CREATE_RECORD") && !from.contains("IMPORT_RECORD")) {

                        // When phone masking is configured, rows from an existing record send
                        // their stored phone_number, because the field may show the masked form.
                        if (Utils.CheckIfMasking(activity, "MASK_PHONE_NUMBER") ) {
                            key = if (mapSingle.containsKey("phone_number")) {
                                mapSingle["phone_number"].toString() + ""
                            } else {
                                ""
                            }
                        }
                    }
                    map["phone_number"]=key

                    // An id is sent only while editing a record and not while duplicating it, so a
                    // duplicate is saved as new rows.
                    if (!is_from_duplicate && functionUse == "EDIT_RECORD" && mapSingle.containsKey("edit_id")
                        && mapSingle["edit_id"] != null && mapSingle["edit_id"] != ""
                    ) {
                        edit_id = mapSingle["edit_id"].toString() + ""
                        map["id"]=edit_id
                    }

                    if (mapSingle.containsKey("relation_id")) {
                        val relationId = mapSingle["relation_id"].toString() + ""
                        map["relation_id"]=relationId
                    }

                    // An existing phone whose text was cleared is sent as a deletion.
                    if (edit_id.isNotEmpty() && key.isEmpty()) {
                        map["deleted"]=true
                    }

                    val state_of_each_view = mapSingle["Value"] as HashMap<String, Boolean>?
                    if (state_of_each_view != null) {
                        // Only the primary, unsubscribed and invalid flags go into the payload.
                        for ((key, value) in state_of_each_view) {
                            when (key) {
                                "primary" -> {
                                    map["primary"] = value
                                }
                                "unsubscribed" -> {
                                    map["unsubscribed"] = value
                                }
                                "invalid" -> {
                                    map["invalid"] = value
                                }
                            }

                        }
                    }

                    // Example while editing: a row with edit_id 17 and empty text gives
                    // phone_number empty, id 17 and deleted true; a new row with 9876543210 is
                    // added; a new empty row is dropped.
                    if (key.isNotEmpty() || edit_id.isNotEmpty() && key.isEmpty()) {
                        list.add(map)
                    }
                }

            }
            return list
        }


        //    //*************************  MultiAddressSaveData   region...****************************************
        fun getMultiAddressSaveData(
            arrayhashMapAppend:ArrayList<HashMap<String, Any?>>,
            is_from_duplicate: Boolean,
            functionUse: String
        ): ArrayList<HashMap<String, Any?>> {
            // Builds the address payload with the same keep and drop rules as the phone payload,
            // but the fields come from each row's addressOfmap.
            var deleted_view: Int
            val listAddress = ArrayList<HashMap<String, Any?>>()
            if (arrayhashMapAppend.size > 0) {
                val size = arrayhashMapAppend.size
                var key = ""
                var edit_id = ""
                for (i in 0 until size) {
                    edit_id = ""
                    val mapSingle = arrayhashMapAppend[i]
                    val map = LinkedHashMap<String,Any?>()
                    deleted_view = mapSingle["Deleted"] as Int
                    if (deleted_view == 1) {
                        var isFromRelation = false
                        if (mapSingle.containsKey("is_from_remove_relationship")) {
                            isFromRelation = mapSingle["is_from_remove_relationship"] as Boolean
                        }
                        if (isFromRelation) {
                            continue
                        } else if ((mapSingle["edit_id"].toString() + "").isEmpty()) {
                            continue
                        } else {
                            map["deleted"]=true
                        }
                    }

                    val edt = mapSingle["EditText"] as EditText?
                    if (edt != null) {
                        key = edt.text.toString() + ""
                        key = FromHtml.getText(key)
                    }

                    // The row's sub-field map, such as street, city and postal_code, is copied key
                    // by key into the payload below.
                    val mhashMapAddress = mapSingle["addressOfmap"] as HashMap<String, String>?

                    if (!is_from_duplicate && functionUse == "EDIT_RECORD" && mapSingle.containsKey("edit_id") && mapSingle["edit_id"] != null && mapSingle["edit_id"] != "") {
                        edit_id = mapSingle["edit_id"].toString() + ""
                        map["id"]=edit_id
                    }

                    if (edit_id.isNotEmpty() && key.isEmpty()) {
                        map["deleted"]=true
                    }

                    if (mapSingle.containsKey("relation_id")) {
                        val relationId = mapSingle["relation_id"].toString() + ""
                        map["relation_id"]=relationId
                    }

                    if (mhashMapAddress != null) {
                        for ((mhashMapAddressKey, mhashMapAddressValue) in mhashMapAddress) {
                            // Keys ending in _label and formatted_address are sent as empty
                            // strings, so only the raw parts carry values.
                            if (mhashMapAddressKey.endsWith("_label") || mhashMapAddressKey == "formatted_address") {
                                map[mhashMapAddressKey]=""
                            } else {
                                // Both a real null and the text null are sent as an empty string.
                                map[mhashMapAddressKey]=if (mhashMapAddressValue == null || mhashMapAddressValue == "null") "" else mhashMapAddressValue
                            }
                        }
                    }

                    val state_of_each_view = mapSingle["Value"] as HashMap<String, Boolean>?
                    if (state_of_each_view != null) {
                        for ((key, value) in state_of_each_view) {
                            // Address rows send only primary and invalid; unsubscribed is not part
                            // of an address payload.
                            if (key == "primary") {
                                map["primary"]=value
                            } else if (key == "invalid") {
                                map["invalid"]=value
                            }

                        }
                    }

                    // A row is kept only when its visible text is non-empty or it has an edit id,
                    // so an address with filled parts but an empty summary field and no id is
                    // dropped.
                    if (key.isNotEmpty() || edit_id.isNotEmpty() && key.isEmpty()) {
                        listAddress.add(map)
                    }
                }

            }
            return listAddress
        }

        /**************************** MultiEmailSaveData  **************************************************************/
        fun getMultiEmailSaveData(
            arrayhashMapAppend:ArrayList<HashMap<String, Any?>>,
            is_duplicate: Boolean,
            functionUse: String,
            context: Context?
        ): ArrayList<HashMap<String, Any?>> {
            // Builds the email payload: address, verification status and time, and the primary
            // flag, with the same rules as the phone payload for skipping deleted rows and for
            // sending ids.
            var deleted_view: Int
            val listMultiEmail =ArrayList<HashMap<String, Any?>>()
            if (arrayhashMapAppend.size > 0) {
                val size = arrayhashMapAppend.size
                var edit_id = ""
                for (i in 0 until size) {
                    edit_id = ""
                    val mapSingle = arrayhashMapAppend.get(i)
                    deleted_view = mapSingle["Deleted"] as Int

                    val map = LinkedHashMap<String,Any?>()

                    if (deleted_view == 1) {
                        var isFromRelation = false
                        if (mapSingle.containsKey("is_from_remove_relationship")) {
                            isFromRelation = mapSingle["is_from_remove_relationship"] as Boolean
                        }
                        if (isFromRelation) {
                            continue
                        } else if ((mapSingle["edit_id"].toString() + "").isEmpty()) {
                            continue
                        } else {
                            map["deleted"]=true
                        }
                    }

                    var email_address_status: String? = ""

                    var key = ""

                    // Unlike the phone and address builders, every entry here must hold an
                    // EditText, because this cast throws on null.
                    val edt = mapSingle["EditText"] as EditText
                    // The verification time stored on the field as a tag is used later for
                    // verified_at; without it an empty string is passed on.
                    if (edt.getTag(R.id.email_status_verify_time) != null) {
                      email_address_status = edt.getTag(R.id.email_status_verify_time).toString() + ""
                    }
                    key = edt.text.toString()+""
                    key = FromHtml.getText(key)
                  val from = mapSingle["from"].toString() + ""
                    if (!from.contains("CREATE_RECORD") && !from.contains("IMPORT_RECORD")) {
                        // When email masking is configured, rows from an existing record send the
                        // stored email_address instead of the masked text.
                        if (Utils.CheckIfMasking(activity, "MASK_EMAIL_ADDRESS")) {
                            key = if (mapSingle.containsKey("email_address")) {
                                mapSingle["email_address"].toString() + ""
                            } else {
                                ""
                            }
                        }
                    }
                    map["email_address"]=key

                    if (mapSingle.containsKey("relation_id")) {
                        val relationId = mapSingle["relation_id"].toString() + ""
                        map["relation_id"]=relationId
                    }
                    // Converts the stored verification time, using the CRM_DATETIME_FORMAT and
                    // LOGIN_TIMEZONE settings with yyyy-MM-dd HH:mm:ss and UTC as the other
                    // arguments, into the value sent as verified_at.
                    val datetime = Utility.getDateTime(context, email_address_status, "CRM_DATETIME_FORMAT", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "")
                    // The status is the Email_Status written by setEmailVerifyViewData or
                    // updateFirstPositionOnArrayMap, and is null when neither set it.
                    map["status"]= mapSingle["Email_Status"]
                    map["verified_at"]=datetime
                    map["suppression"]=""

                    if (!is_duplicate && functionUse == "EDIT_RECORD" && mapSingle.containsKey("edit_id")
                        && mapSingle["edit_id"] != null && mapSingle["edit_id"] != ""
                    ) {
                        edit_id = mapSingle["edit_id"].toString() + ""
                        map["id"]=edit_id
                    }
                    if (edit_id.isNotEmpty() && key.isEmpty()) {
                        map["deleted"]=true
                    }

                    val state_of_each_view = mapSingle["Value"] as HashMap<String, Boolean>?
                    if (state_of_each_view != null) {
                        for ((key, value) in state_of_each_view) {
                            if (key == "primary") {
                                map["primary"]=value
                            }
                        }
                    }

                    // A row is kept when it has an address or an edit id; a deleted row with an id
                    // is sent as a deletion.
                    if (key.isNotEmpty() || edit_id.isNotEmpty() ) {
                        listMultiEmail.add(map)
                    }
                }

            }
            return listMultiEmail
        }

        //***************************  checkDuplicateAndDeletedOrNot ****************************************/
        fun checkDuplicateAndDeletedOrNot(
            context: Context,
            arrayhashMap:ArrayList<HashMap<String, Any?>>,
            view_type: String,
            requiredModule: String?
        ): HashMap<String, Boolean> {
            // Checks each enabled EditText for a missing required value, a bad format and a value
            // repeated in a later row, and reports the result as Invalid and Duplicate booleans.
            val mHashMap = HashMap<String, Boolean>()
            val arrayDuplicate =ArrayList<Boolean>()
            val arrayInvalid =ArrayList<Boolean>()
            if (arrayhashMap.size > 0) {
                val size = arrayhashMap.size

                var error_id = false
                for (i in 0 until size) {
                    val map = arrayhashMap.get(i)
                    var remove_view_id = 0
                    var edt: EditText? = null

                    if (map.containsKey("Deleted")) {
                        remove_view_id = map["Deleted"] as Int
                    }

                    if (map.containsKey("EditText")) {
                        edt = map["EditText"] as EditText?
                        if (edt != null && edt.isEnabled) {
                            val from = map["from"].toString() + ""
                            val value = edt.text.toString() + ""

                            var trim = value.trim { it <= ' ' }
                            // For phone and email rows from an existing record the stored raw
                            // value is checked instead of the visible, possibly masked text.
                            if (!from.contains("CREATE_RECORD") && !from.contains("IMPORT_RECORD")) {
                                if (view_type != "multi-address") {
                                    if (view_type == "multi-phone") {
                                        trim = if (map.containsKey("phone_number")) {
                                            map["phone_number"].toString() + ""
                                        } else {
                                            ""
                                        }
                                    } else if (view_type == "multi-email") {
                                        trim = if (map.containsKey("email_address")) {
                                            map["email_address"].toString() + ""
                                        } else {
                                            ""
                                        }
                                    }
                                }
                            }

                            if (remove_view_id == 0) {
                                // The field name comes from the R.id.name tag set in
                                // createMultiFieldFieldUI and is looked up in the module's
                                // required column.
                                val key = edt.getTag(R.id.name).toString() + ""

                                val dbDynamicForm = DBDynamicForm.getInstance(context)
                                val required_key = dbDynamicForm.getQueryResult(requiredModule,"required", key)

                                // The required check applies only to the first row, so with a
                                // required field only row 0 must be filled and extra empty rows
                                // pass.
                                val check = i == 0 && required_key == "1" && trim.isEmpty()
                                when (view_type) {
                                    "multi-address" -> {
                                        // For addresses only the required check runs; a filled
                                        // address is never marked invalid here.
                                        if (check) {
                                            edt.error = context.getString(R.string.err_required)
                                            error_id = true
                                        } else {
                                            error_id = false
                                        }
                                        arrayInvalid.add(error_id)
                                    }
                                    "multi-phone" -> {
                                        if (check) {
                                            edt.error = context.getString(R.string.err_required)
                                            error_id = true
                                        } else if (trim.isNotEmpty()) {
                                            val pn_pattern = Patterns.PHONE
                                            // Same phone rule as checkAllEdittextEmptyOrNot: at
                                            // least 10 characters and a full Patterns.PHONE match.
                                            if (!(trim.length < 10 || !pn_pattern.matcher(trim).matches())) {
                                                error_id = false
                                            } else {
                                                edt.error = context.getString(R.string.err_tel)
                                                error_id = true
                                            }
                                        } else {
                                            error_id = false
                                        }
                                        arrayInvalid.add(error_id)
                                    }
                                    "multi-email" -> {
                                        if (check) {
                                            edt.error = context.getString(R.string.err_required)
                                            error_id = true
                                        } else if (trim.isNotEmpty()) {
                                            val isValid = Patterns.EMAIL_ADDRESS.matcher(trim).matches()
                                            if (isValid) {
                                                error_id = false
                                            } else {
                                                edt.error = context.getString(R.string.err_email)
                                                error_id = true
                                            }
                                        } else {
                                            error_id = false
                                        }
                                        arrayInvalid.add(error_id)
                                    }
                                }

                                // Each non-deleted row is compared with every later row. Example
                                // with a, b, a: row 0 differs from row 1 and equals row 2, so row
                                // 2 gets the duplicate error.
                                if (size > 1) {
                                    if (view_type != "multi-address") {
                                        var m = i + 1
                                        while (m <= size - 1) {
                                            val mapFirstLoop = arrayhashMap.get(m)
                                            var removeViewCurrentLoop = 0
                                            error_id = false
                                            if (mapFirstLoop.containsKey("Deleted")) {
                                                removeViewCurrentLoop = mapFirstLoop["Deleted"] as Int
                                            }

                                            if (remove_view_id == 0 && removeViewCurrentLoop == 0) {
                                                val edtFirstLoop =
                                                    mapFirstLoop["EditText"] as EditText?

                                                val editFirst: String =edtFirstLoop?.text?.toString()?.trim {
                                                        it <= ' ' } ?: ""


                                                if (trim != editFirst) {
                                                    error_id = false
                                                } else {
                                                    // The error goes on the later row, leaving the first
                                                    // occurrence without an error.
                                                    edtFirstLoop?.error =
                                                        context.getString(R.string.err_duplicate_value)
                                                    error_id = true
                                                }
                                            }
                                            arrayDuplicate.add(error_id)
                                            m += 1
                                        }
                                    } else {
                                        // Addresses are never checked for duplicates.
                                        arrayDuplicate.add(false)
                                    }
                                }
                            }
                        }
                    }
                }

            }
            // Each result is true when any single check failed; with an empty list both come back
            // false.
            val checkArrayInvalid = arrayInvalid.contains(true)
            val checkArrayDuplicate = arrayDuplicate.contains(true)
            mHashMap["Invalid"]=checkArrayInvalid
            mHashMap["Duplicate"]=checkArrayDuplicate
            return mHashMap
        }
    }

}
