/*
 * Shows each duplicate record as a card of label and value rows, one row per entry of the record's
 * map, built in code inside the inflated duplicate_items_view layout. onCreateViewHolder creates
 * the DBDynamicForm that bindView and getFieldTypeOrLabel use to look up field labels and types
 * and to turn team and user ids into names. Values that parse as JSON arrays are joined element by
 * element, and other values are formatted. Email and phone values may be masked, and the "name"
 * value becomes a link that opens a detail screen through OnRecordClick. RecyclerView always calls
 * onCreateViewHolder before binding, so db is set before any read.
 */
package com.valneza.enjaycrm.deDuplication

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Html
import android.text.InputType
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valneza.enjaycrm.activity.R
import com.valneza.enjaycrm.activity.details.CallDetailActivity
import com.valneza.enjaycrm.activity.details.CampaignDetailActivity
import com.valneza.enjaycrm.activity.details.ContactDetailActivity
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity
import com.valneza.enjaycrm.activity.details.EmailDetailActivity
import com.valneza.enjaycrm.quotation.QuotationMainActivity
import com.valneza.enjaycrm.singleton.MySharedPreference
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm
import com.valneza.enjaycrm.util.Utility
import com.valneza.enjaycrm.util.Utils

import org.json.JSONArray
import org.json.JSONException

/**
 * Each list element is one record whose keys are field names, and moduleName is used both for the
 * layout lookups and for choosing the detail screen; onBindViewHolder skips binding when the list
 * is null.
 */
class DuplicateRecordsAdapter(
    private val context: Context,
    private val RecordArrayList: List<Map<String, Any>>?,
    private val moduleName: String
) : androidx.recyclerview.widget.RecyclerView.Adapter<DuplicateRecordsAdapter.ViewHolder>() {

    private val mInflater: LayoutInflater
    /**
     * Reassigned to a new instance on every onCreateViewHolder call, so all holders share the most
     * recent one; reading it before the first assignment would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var db: DBDynamicForm
    private val myPreference: MySharedPreference

    init {
        mInflater = LayoutInflater.from(context)
        myPreference = MySharedPreference.getInstance(context)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val v = mInflater.inflate(R.layout.duplicate_items_view, parent, false)
        db = DBDynamicForm(context)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        if (RecordArrayList != null) {
            val singleRecord = RecordArrayList[position]
            holder.bindView(singleRecord)
        }
    }

    override fun getItemCount(): Int {
        return RecordArrayList!!.size
    }

    /**
     * Returning the position gives every position its own view type, so a recycled holder is only
     * reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * The id is simply the position, e.g. position 4 gives 4L, so it follows the item's place in
     * the list and not the record.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {


        /**
         * Container that bindView empties and refills on every bind.
         */
        var lvMain: LinearLayout

        init {
            lvMain = itemView.findViewById(R.id.lvMain)
        }

        /**
         * Builds one horizontal row per map entry. The label comes from the layout's display label
         * and the value is rendered according to the field type returned by getFieldTypeOrLabel.
         */
        fun bindView(singleRecordMap: Map<String, Any>) {

            // A recycled holder still holds the rows of its earlier bind; without this clear, new
            // rows would be appended below the old ones.
            lvMain.removeAllViews()
            for (entry in singleRecordMap.entries) {

                val lvs = LinearLayout(context)
                // The "id" entry gets no label or value, but its empty row is still added to
                // lvMain further down.
                if (entry.key != "id") {
                    // With a weight sum of 3, the label's weight of 1.8 and the value's weight of
                    // 1.2 split the row about 60% to 40%.
                    lvs.setWeightSum(3f)
                    lvs.orientation = LinearLayout.HORIZONTAL
                    lvs.layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)

                    val front: String = getFieldTypeOrLabel(moduleName, entry.key, "label")

                    val tvFront = TextView(context)
                    val txtfront = LinearLayout.LayoutParams(ViewGroup
                            .LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1.8f)
                    tvFront.layoutParams = txtfront
                    tvFront.setPadding(3, 5, 0, 5)

                    tvFront.setTypeface(null, Typeface.BOLD)
                    tvFront.setTextSize(12f)
                    tvFront.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or
                            InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                    tvFront.setText("$front :")
                    //Adding textview to linear layout
                    lvs.addView(tvFront)

                    val tvBack = TextView(context)
                    tvBack.setPadding(0, 5, 3, 5)
                    tvBack.setTextSize(13f)
                    val txtback = LinearLayout.LayoutParams(ViewGroup
                            .LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1.2f)
                    tvBack.layoutParams = txtback
                    tvBack.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)

                    // Any lookup_field other than "label" returns the field's "type", so back
                    // holds a type such as "email" or "phone".
                    val back: String = getFieldTypeOrLabel(moduleName, entry.key, "")
                    try {
                        val jsonArray = JSONArray(entry.value.toString())
                        val sb = StringBuilder()

                        val count = jsonArray.length()
                        if (count > 0) {
                            for (x in 0 until count) {
                                var jsonActObj = jsonArray[x].toString()

                                // Each array element of team_id is an id and is swapped for the
                                // team name before it is shown.
                                if (entry.key.equals("team_id", ignoreCase = true)) {
                                    jsonActObj = db.getTeamName(jsonActObj)
                                }

                                if (back.equals("email") || back.equals("multi-email")) {
                                    if (Patterns.EMAIL_ADDRESS.matcher(jsonActObj).matches()) {
                                        try {
                                            val mobilenumber = jsonActObj.trim { it <= ' ' }.length
                                            jsonActObj = Utils.ApplyMaskingIfConfigured(context, mobilenumber,
                                                    jsonActObj,
                                                    "MASK_EMAIL_ADDRESS")
                                        } catch (ex: Exception) {
                                            ex.printStackTrace()
                                        }

                                    }
                                } else if (jsonActObj.length >= 10 && Patterns.PHONE.matcher(jsonActObj).matches()) {
                                    // Phone masking needs all three checks: at least 10
                                    // characters, a match with the phone pattern, and a phone-like
                                    // field type.
                                    if (back.equals("multi-phone") || back.equals("phone") ||
                                            back.equals("whatsapp-number")) {
                                        try {
                                            val mobilenumber = jsonActObj.trim { it <= ' ' }.length
                                            jsonActObj = Utils.ApplyMaskingIfConfigured(context, mobilenumber,
                                                    jsonActObj,
                                                    "MASK_PHONE_NUMBER")
                                        } catch (ex: Exception) {
                                            ex.printStackTrace()
                                        }

                                    }
                                }
                                // Elements are joined by " , \n", so ["a","b"] is shown as "a ,"
                                // on one line and "b" on the next.
                                if (sb.length == 0) {
                                    sb.append(jsonActObj)
                                } else {
                                    sb.append(" , \n")
                                    sb.append(jsonActObj)
                                }
                            }
                        }

                        // An empty array "[]" leaves the builder empty and shows "-".
                        if (sb.toString() == "") {
                            tvBack.setText("-")
                        } else {
                            tvBack.setText(sb)
                        }

                        //Adding textview to linear layout
                        lvs.addView(tvBack)
                    } catch (ex: JSONException) {
                        // Scalar value path: the value is formatted and resolved on its own, and
                        // the record's id and name are kept for the click handler.
                        ex.printStackTrace()
                        var record_id = ""
                        var name = ""
                        // A missing "id" or "name" key leaves an empty string in the tag.
                        if (singleRecordMap.containsKey("id")) {
                            record_id = singleRecordMap.get("id").toString()
                        }
                        if (singleRecordMap.containsKey("name")) {
                            name = singleRecordMap.get("name").toString()
                        }

                        tvBack.setTag(R.id.record_id, record_id)
                        tvBack.setTag(R.id.name, name)

                        // Holds the raw value while it is converted; field_value takes it only if
                        // the conversion does not throw.
                        var field_value_new = entry.value.toString()
                        // stays empty when the lookup below fails
                        var field_value = ""

                        try {
                            // created_at is passed to Utility.getDateTime as a "yyyy-MM-dd
                            // HH:mm:ss" value in UTC, together with the CRM_DATETIME_FORMAT and
                            // LOGIN_TIMEZONE keys, and the result is shown instead of the raw
                            // text.
                            if (entry.key.equals("created_at", ignoreCase = true)) {
                                val dt = Utility.getDateTime(context, field_value_new,
                                        "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT",
                                        "UTC", "LOGIN_TIMEZONE", "")
                                field_value = dt

                            } else {
                                // team_id and assigned_user_id hold ids, so they are replaced by
                                // the team name or the user's full name from the local database.
                                if (entry.key.equals("team_id", ignoreCase = true)) {
                                    field_value_new = db.getTeamName(field_value_new)
                                } else if (entry.key.equals("assigned_user_id", ignoreCase = true)) {
                                    field_value_new = db.getUserFullName(field_value_new)
                                }
                                field_value = field_value_new
                            }
                        } catch (ex: java.lang.Exception) {
                        }

                        // Applies the same masking rules as the array path to the single value.
                        if (back.equals("email") || back.equals("multi-email")) {
                            if (Patterns.EMAIL_ADDRESS.matcher(field_value).matches()) {
                                try {
                                    val mobilenumber = field_value.trim { it <= ' ' }.length
                                    field_value = Utils.ApplyMaskingIfConfigured(context, mobilenumber, field_value,
                                            "MASK_EMAIL_ADDRESS")
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }

                            }
                        } else if (field_value.length >= 10 && Patterns.PHONE.matcher(field_value).matches()) {
                            if (back.equals("multi-phone") || back.equals("phone") || back.equals("whatsapp-number")) {
                                try {
                                    val mobilenumber = field_value.trim { it <= ' ' }.length
                                    field_value = Utils.ApplyMaskingIfConfigured(context, mobilenumber, field_value,
                                            "MASK_PHONE_NUMBER")
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }

                            }
                        }

                        // The name cell is underlined in the accent color and clickable. Unlike
                        // other fields it is not replaced by "-" when empty, and its text is read
                        // as HTML.
                        if (entry.key.equals("name")) {
                            tvBack.setTextColor(context.getResources().getColor(R.color.colorAccent))
                            tvBack.setText(Html.fromHtml("<u>$field_value</u>"))
                            // The listener reads the id and name back from the view's tags set
                            // above and passes the adapter's module name.
                            tvBack.setOnClickListener(View.OnClickListener { v ->
                                OnRecordClick(tvBack.getTag(R.id.record_id).toString(),
                                        tvBack.getTag(R.id.name).toString(),
                                        moduleName)
                            })
                        } else {
                            if (field_value.isEmpty()) {
                                field_value = "-"
                            }
                            tvBack.setText(field_value)
                        }

                        //Adding textview to linear layout
                        lvs.addView(tvBack)
                    }

                }
                // Every entry adds a row here, including "id", whose row stays empty.
                lvMain.addView(lvs)
            }


        }


    //Opens record details page
    private fun OnRecordClick(id: String, field_text: String, module_name: String) {
        // Module names are compared case-sensitively and choose the detail activity. Quotation and
        // any module not listed here both open DynamicDetailsActivity. Every branch passes
        // record_id, module_name and record_name extras.
        if (module_name.equals("Contact") || module_name.equals("B2c") ||
                module_name.equals("Bulk") || module_name.equals("Lead") ||
                module_name.equals("RefreshMart") || module_name.equals("Account")) {
            val intent = Intent(context, ContactDetailActivity::class.java)
            intent.putExtra("record_id", id)
            intent.putExtra("module_name", module_name)
            intent.putExtra("record_name", field_text)
            context.startActivity(intent)
        } else if (module_name.equals("Message") || module_name.equals("Call")) {
            val intent = Intent(context, CallDetailActivity::class.java)
            intent.putExtra("record_id", id)
            intent.putExtra("module_name", module_name)
            intent.putExtra("record_name", field_text)
            context.startActivity(intent)
        } else if (module_name.equals("Campaign")) {
            val intent = Intent(context, CampaignDetailActivity::class.java)
            intent.putExtra("record_id", id)
            intent.putExtra("module_name", module_name)
            intent.putExtra("record_name", field_text)
            context.startActivity(intent)
        } else if (module_name.equals("Email")) {
            val intent = Intent(context, EmailDetailActivity::class.java)
            intent.putExtra("record_id", id)
            intent.putExtra("module_name", moduleName)
            intent.putExtra("record_name", field_text)
            context.startActivity(intent)
        } else if (module_name.equals("Quotation")) {
            val intent = Intent(context, DynamicDetailsActivity::class.java)
            intent.putExtra("record_id", id)
            intent.putExtra("module_name", moduleName)
            intent.putExtra("record_name", field_text)
            context.startActivity(intent)
        } else {
            val intent = Intent(context, DynamicDetailsActivity::class.java)
            intent.putExtra("record_id", id)
            intent.putExtra("module_name", moduleName)
            intent.putExtra("record_name", field_text)
            context.startActivity(intent)
        }
    }

    }

    /**
     * Returns the field's display label when lookup_field is "label", and its type otherwise. If
     * the layout row exists but lacks that key, it returns "". If no layout row is found, it
     * returns the capitalized field name for both kinds of lookup, e.g. "first_name" gives
     * "First_name". A type fallback such as "Phone" never matches the lowercase type checks in
     * bindView, so no masking happens.
     */
    private fun getFieldTypeOrLabel(module: String, fieldName: String?, lookup_field: String): String {
        var fieldName = fieldName
        var field_type = ""
        if (fieldName != null) {
            // Maps derived field names to the layout field they mirror, e.g. phone_json and
            // phone_primary both look up "phone".
            when (fieldName) {
                "phone_json" -> fieldName = "phone"
                "email_json" -> fieldName = "email"
                "phone_primary" -> fieldName = "phone"
                "email_primary" -> fieldName = "email"
                "hidden_address" -> fieldName = "address"
            }
        }

        val cvType = db.getLayoutFieldType(module, fieldName, "name")
        if (cvType.size > 0) {
            if (lookup_field == "label") {
                if (cvType.containsKey("display_label")) {
                    field_type = cvType["display_label"].toString()
                }
            } else {
                if (cvType.containsKey("type")) {
                    field_type = cvType["type"].toString()
                }
            }

        } else {
            // A null fieldName gives "Null" here, because toString() turns null into "null".
            field_type = fieldName.toString().capitalize()
        }
        return field_type
    }
}
