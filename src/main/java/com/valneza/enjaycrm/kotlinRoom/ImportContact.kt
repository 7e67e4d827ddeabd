/*
 * Starts a contact import into a CRM create form, either from a shared vCard or from a contact the
 * user picks in the device's contact picker. callImportContact reads the incoming intent's share
 * action, MIME type and extras. importContacts then checks which of the Contact and Lead modules
 * have names in DBDynamicForm, and either goes straight on or shows a bottom dialog to choose
 * between them. A shared "text/x-vcard" is parsed at once by handleSendContact; otherwise the
 * picker is started for a result, and redirectToDynamicCreate turns the picked contact's result
 * intent into the same form. Both paths log an Intercom event and open DynamicCreateActivity with
 * the contact's fields as extras. getInstance must set activity before any vCard is handled.
 */
package com.valneza.enjaycrm.kotlinRoom

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.view.Gravity
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.valneza.enjaycrm.activity.R
import com.valneza.enjaycrm.activity.create.DynamicCreateActivity
import com.valneza.enjaycrm.custom.ToastMsgCustom
import com.valneza.enjaycrm.singleton.Contacts
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm
import com.mikepenz.iconics.view.IconicsTextView
import ezvcard.Ezvcard
import io.intercom.android.sdk.Intercom
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

class ImportContact {
    private lateinit var activity: Activity
    private lateinit var dbDynamicForm: DBDynamicForm
    /**
     * The module being imported into, "Contact" or "Lead". It comes from the TYPE extra, is forced
     * when only one module exists, or is set by the dialog; "None" and "" mean no choice has been
     * made yet.
     */
    private var TYPE: String? = "None"
    private var FROM_CONTACT_LEAD = false
    /**
     * Request code passed to startActivityForResult. It starts at 178, and callImportContact
     * switches it to PICK_CONTACT (179) or PICK_LEAD (180) when the TYPE extra names that module,
     * so the result code differs by module.
     */
    var PICK_IMPORT_CONTACT_OR_LEAD = 178
    var PICK_CONTACT = 179
    var PICK_LEAD = 180
    /**
     * Copies of the incoming intent's action, MIME type and the intent itself, kept on the
     * instance so the dialog's click listeners can still choose between the vCard path and the
     * picker later.
     */
    private var shareAction: String? = null
    private var shareType: String? = null
    private var shareIntent: Intent? = null

    /**
     * Stores context on this instance, which handleSendContact reads, and returns it.
     */
    fun getInstance(context: Activity): ImportContact {
        activity = context
        return this
    }

    fun callImportContact(intent: Intent?, context: Activity) {
        shareIntent = intent
        // The intent must be non-null, since the !! throws NullPointerException otherwise.
        shareAction = intent!!.action
        shareType = intent.type

        // A missing TYPE extra gives "", which leaves the request code unchanged. For example,
        // TYPE "Lead" sets it to 180, while a value such as "Account" keeps whatever it held
        // before.
        TYPE = if (intent.hasExtra("TYPE")) {
            intent.getStringExtra("TYPE")
        } else ""
        FROM_CONTACT_LEAD = intent.getBooleanExtra("FROM_CONTACT_LEAD", false)
        if (!TYPE.isNullOrEmpty()) {
            if (TYPE == "Contact") {
                PICK_IMPORT_CONTACT_OR_LEAD = PICK_CONTACT
            } else if (TYPE == "Lead") {
                PICK_IMPORT_CONTACT_OR_LEAD = PICK_LEAD
            }
        }
        importContacts(context)
    }

    /**
     * The branch depends on which module names getModuleName returns non-empty. Only Lead gives
     * Lead, only Contact gives Contact, both give the chooser dialog unless FROM_CONTACT_LEAD is
     * set, and neither gives a warning toast.
     */
    private fun importContacts(context: Activity) {
        dbDynamicForm = DBDynamicForm.getInstance(context)
        val contact: String = dbDynamicForm.getModuleName("Contact", "module_name", "module_singular")
        val lead: String = dbDynamicForm.getModuleName("Lead", "module_name", "module_singular")
        if ((contact.isEmpty() && lead.isNotEmpty())) {
            TYPE = "Lead"
            // The vCard path runs only for ACTION_SEND with the exact MIME type "text/x-vcard";
            // any other share falls through to the contact picker.
            if (Intent.ACTION_SEND == shareAction && shareType == "text/x-vcard") {
                handleSendContact(shareIntent!!)
            } else {
                // ACTION_PICK on the contacts content URI lets the user choose one contact, whose
                // URI comes back as the result intent's data, which redirectToDynamicCreate reads.
                val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                context.setResult(PICK_IMPORT_CONTACT_OR_LEAD, intent)
                context.startActivityForResult(intent, PICK_IMPORT_CONTACT_OR_LEAD)
            }
        } else if ((lead.isEmpty() && contact.isNotEmpty())) {
            TYPE = "Contact"
            if (Intent.ACTION_SEND == shareAction && shareType == "text/x-vcard") {
                handleSendContact(shareIntent!!)
            } else {
                context.startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_IMPORT_CONTACT_OR_LEAD)
            }
        } else if ((lead.isNotEmpty() && contact.isNotEmpty())) {
            // With both modules present and FROM_CONTACT_LEAD true, no dialog is shown and TYPE
            // keeps the value taken from the incoming extra.
            if (FROM_CONTACT_LEAD) {
                if (Intent.ACTION_SEND == shareAction && shareType == "text/x-vcard") {
                    handleSendContact(shareIntent!!)
                } else {
                    context.startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_IMPORT_CONTACT_OR_LEAD)
                }
            } else {
                val inflater = context.layoutInflater
                val dialogView = inflater.inflate(R.layout.import_contact_pop, null)
                val txtClose: IconicsTextView = dialogView.findViewById(R.id.txt_close)
                val btnPerson: TextView = dialogView.findViewById(R.id.create_person)
                val btnEnq: TextView = dialogView.findViewById(R.id.create_enquiries)
                // Labels use the modules' configured display names, so a Contact module named
                // "Person" shows "Create as Person".
                btnPerson.text = "Create as $contact"
                btnEnq.text = "Create as $lead"
                val dialogBuilder = AlertDialog.Builder(context)
                dialogBuilder.setView(dialogView)
                val alertDialog: AlertDialog = dialogBuilder.create()
                // The window's current attributes are copied, then widened to full width, placed
                // at the bottom and given the DialogAnimation style, and set back on the window.
                val lp = WindowManager.LayoutParams()
                val window: Window = alertDialog.window!!
                lp.copyFrom(window.attributes)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                lp.gravity = Gravity.BOTTOM
                lp.windowAnimations = R.style.DialogAnimation
                val window2: Window = alertDialog.window!!
                window2.attributes = lp
                // Showing a dialog on a finishing activity can throw, so it is shown only while
                // the activity is still alive.
                if (!context.isFinishing) {
                    alertDialog.show()
                }
                val llPerson: LinearLayout = dialogView.findViewById(R.id.ll_person)
                val llEnq: LinearLayout = dialogView.findViewById(R.id.ll_enq)
                llPerson.setOnClickListener {
                    // Each choice sets TYPE before branching, so handleSendContact and the later
                    // result both see the chosen module; the picker intent also carries it as
                    // "Module_name".
                    TYPE = "Contact"
                    if (Intent.ACTION_SEND == shareAction && shareType == "text/x-vcard") {
                        handleSendContact(shareIntent!!)
                    } else {
                        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                        intent.putExtra("Module_name", TYPE)
                        context.startActivityForResult(intent, PICK_IMPORT_CONTACT_OR_LEAD)
                    }
                    alertDialog.dismiss()
                }
                llEnq.setOnClickListener {
                    TYPE = "Lead"
                    if (Intent.ACTION_SEND == shareAction && shareType == "text/x-vcard") {
                        handleSendContact(shareIntent!!)
                    } else {
                        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                        intent.putExtra("Module_name", TYPE)
                        context.setResult(PICK_IMPORT_CONTACT_OR_LEAD, intent)
                        context.startActivityForResult(intent, PICK_IMPORT_CONTACT_OR_LEAD)
                    }
                    alertDialog.dismiss()
                }
                // The listener returns true for every key, so all key events are consumed and Back
                // is handled only by the explicit dismiss.
                alertDialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        alertDialog.dismiss()
                    }
                    true
                })
                txtClose.setOnClickListener { alertDialog.dismiss() }
            }
        } else {
            ToastMsgCustom.ShowWarningMsg(context, "No module found to import..")
        }
    }

    private fun handleSendContact(shareIntent: Intent) {
        val bundle = shareIntent.extras
        // The vCard arrives as the EXTRA_STREAM Uri; when it is absent, nothing happens.
        val uri = bundle?.get("android.intent.extra.STREAM") as Uri?
        if (uri != null) {
            val resolver = activity.contentResolver
            var stream: InputStream? = null
            try {
                // A failed open is only logged, which leaves stream null and strBuff empty.
                stream = resolver.openInputStream(uri)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
            val strBuff = StringBuffer()
            try {
                if (stream != null) {
                    // The whole stream is read and its bytes are decoded as UTF-8.
                    strBuff.append(String(stream.readBytes(), Charsets.UTF_8))
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    stream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // ezvcard's first() returns the first vCard in the text, or null when there is none,
            // in which case no form is opened.
            val vCard = Ezvcard.parse(strBuff.toString()).first() ?: return
            val contactName: String = if (vCard.formattedName == null) {
                ""
            } else {
                vCard.formattedName.value
            }!!
            val organization: String = if (vCard.organization == null) {
                ""
            } else {
                // Only the first organization value is read, and it is used only for Lead imports.
                vCard.organization.values[0] as String
            }
            val title = if (vCard.titles.size <= 0) {
                ""
            } else {
                vCard.titles[0].value
            }
            val email = if (vCard.emails.size <= 0) {
                ""
            } else {
                vCard.emails[0].value
            }
            // Numbers are assigned by position, not by TEL type. For example, the entries "555
            // 0100" and "555 0199" give work "555 0100" and mobile "555 0199"; a single number
            // leaves mobile "".
            var phoneWork = ""
            var phoneMob = ""
            if (vCard.telephoneNumbers != null && vCard.telephoneNumbers.size > 0) {
                phoneWork = if (vCard.telephoneNumbers.size <= 0) {
                    ""
                } else {
                    vCard.telephoneNumbers[0].text
                }

                if (vCard.telephoneNumbers.size > 1 && vCard.telephoneNumbers[1] != null) {
                    phoneMob = vCard.telephoneNumbers[1].text
                }
            }

            // Only the first address is read, and each of its parts can be null, in which case it
            // is passed on as a null extra.
            val addrStreet = if (vCard.addresses.size <= 0) {
                ""
            } else {
                vCard.addresses[0].streetAddress
            }
            val addrCity = if (vCard.addresses.size <= 0) {
                ""
            } else {
                vCard.addresses[0].locality
            }
            val addrState = if (vCard.addresses.size <= 0) {
                ""
            } else {
                vCard.addresses[0].region
            }
            val addrCountry = if (vCard.addresses.size <= 0) {
                ""
            } else {
                vCard.addresses[0].country
            }
            val addrPostalCode = if (vCard.addresses.size <= 0) {
                ""
            } else {
                vCard.addresses[0].postalCode
            }
            val values: MutableMap<String, Any?> = HashMap()
            values["Module Name"] = TYPE
            values["Contact Name"] = contactName
            // The event is logged with the module and the full name before the form opens.
            Intercom.client().logEvent("Lat-Import-Contact", values)
            // Trim surrounding whitespace and drop inner spaces from the phone numbers
            val chWorkPhoneNo = phoneWork
            // The trim predicate strips leading and trailing characters up to and including space,
            // control characters too, and replace drops inner spaces; for example " 98 76 543 "
            // becomes "9876543".
            val phoneRecvrWork = chWorkPhoneNo.trim { it <= ' ' }.replace(" ", "")
            val chMobPhoneNo = phoneMob
            val phoneRecvrMob = chMobPhoneNo.trim { it <= ' ' }.replace(" ", "")
            val intent = Intent(activity, DynamicCreateActivity::class.java)
            // The name splits at its last space, so "Anna Maria Lopez" gives first "Anna Maria"
            // and last "Lopez". A single word, or "", goes to first_name only.
            if (contactName.contains(" ")) {
                val firstName = contactName.substring(0, contactName.lastIndexOf(" "))
                intent.putExtra("first_name", firstName)
                val lastName = contactName.substring(contactName.lastIndexOf(" ") + 1)
                intent.putExtra("last_name", lastName)
            } else {
                intent.putExtra("first_name", contactName)
            }
            // In relate mode, the parent-record extras come from the hosting activity's own
            // intent, and none of the vCard's phone, email or address fields are sent; title here
            // is the activity's title extra, not the vCard's title.
            if ("RELATE_RECORD".equals(activity.intent.getStringExtra("CREATE_TYPE"), ignoreCase = true)) {
                intent.putExtra("CREATE_TYPE", "RELATE_RECORD")
                intent.putExtra("title", activity.intent.getStringExtra("title"))
                intent.putExtra("module_name", activity.intent.getStringExtra("module_name"))
                intent.putExtra("parent_module", activity.intent.getStringExtra("parent_module"))
                intent.putExtra("table_name", activity.intent.getStringExtra("table_name"))
                intent.putExtra("parent_id", activity.intent.getStringExtra("parent_id"))
                intent.putExtra("parent_name", activity.intent.getStringExtra("parent_name"))
                intent.putExtra("parent_related_field", activity.intent.getStringExtra("parent_related_field"))
            } else {
                intent.putExtra("module_name", TYPE)
                intent.putExtra("CREATE_TYPE", "IMPORT_RECORD")
                intent.putExtra("title", title)
                intent.putExtra("phone_work", phoneRecvrWork)
                intent.putExtra("phone_mobile", phoneRecvrMob)
                intent.putExtra("email1", email)
                intent.putExtra("primary_address_street", addrStreet)
                intent.putExtra("primary_address_city", addrCity)
                intent.putExtra("primary_address_state", addrState)
                intent.putExtra("primary_address_postalcode", addrPostalCode)
                intent.putExtra("primary_address_country", addrCountry)
                // account_name is sent only when importing into Lead.
                if (TYPE == "Lead") intent.putExtra("account_name", organization)
            }
            activity.startActivity(intent)
        }
    }

    /**
     * Builds the create form from a picker result, whose data field is the chosen contact's URI,
     * with each field looked up through the Contacts helpers.
     */
    fun redirectToDynamicCreate(context: Context, data: Intent, moduleName: String?) {
        // Normalises the module. Null or "None" becomes "", then a non-empty moduleName other than
        // "None" overrides it; for example, TYPE "None" with moduleName "Lead" gives "Lead", and
        // with moduleName null gives "".
        if (TYPE.isNullOrEmpty() || TYPE == "None") {
            TYPE = ""
        }
        if (!moduleName.isNullOrEmpty() && moduleName != "None") {
            TYPE = moduleName
        }
        val contact = data.data
        val contactName = Contacts.retrieveContactFullName(context, contact)
        val contactNumberWork = Contacts.retrieveContactNumberWork(context, contact)
        val contactEmail = Contacts.retrieveContactEmail(context, contact)
        val contactAddress = Contacts.retrieveContactAddress(context, contact)
        val contactDesignation = Contacts.retrieveContactDesignation(context, contact)
        val contactOrganization = Contacts.retrieveContactOrganization(context, contact)
        val values: MutableMap<String, Any?> = HashMap()
        values["Module Name"] = TYPE
        values["Contact Name"] = contactName
        Intercom.client().logEvent("Lat-Import-Contact", values)
        val intent = Intent(context, DynamicCreateActivity::class.java)
        if (contactName.contains(" ")) {
            val firstName = contactName.substring(0, contactName.lastIndexOf(" "))
            intent.putExtra("first_name", firstName)
            val lastName = contactName.substring(contactName.lastIndexOf(" ") + 1)
            intent.putExtra("last_name", lastName)
        } else {
            intent.putExtra("first_name", contactName)
        }

        // Relate mode is read from the result intent itself, whereas handleSendContact reads it
        // from the activity's intent.
        if ("RELATE_RECORD".equals(data.getStringExtra("CREATE_TYPE"), ignoreCase = true)) {
            intent.putExtra("CREATE_TYPE", "RELATE_RECORD")
            intent.putExtra("module_name", data.getStringExtra("module_name"))
            intent.putExtra("parent_module", data.getStringExtra("parent_module"))
            intent.putExtra("table_name", data.getStringExtra("table_name"))
            intent.putExtra("parent_id", data.getStringExtra("parent_id"))
            intent.putExtra("parent_name", data.getStringExtra("parent_name"))
            intent.putExtra("parent_related_field", data.getStringExtra("parent_related_field"))
            // The incoming FROM_CONTACT_LEAD flag is passed on under a different key,
            // FROM_CONTACT_LEAD_RELATE.
            intent.putExtra("FROM_CONTACT_LEAD_RELATE", data.getBooleanExtra("FROM_CONTACT_LEAD", false))
        } else {
            intent.putExtra("CREATE_TYPE", "IMPORT_RECORD")
        }
        // These extras are added in both modes. Because module_name is put after the relate
        // branch, TYPE replaces the module_name copied from data there; the work number goes under
        // "phone_mobile" and the email under "email".
        intent.putExtra("module_name", TYPE)
        intent.putExtra("title", contactDesignation)
        intent.putExtra("phone_mobile", contactNumberWork)
        intent.putExtra("email", contactEmail)
        intent.putExtra("address", contactAddress)
        // As in the vCard path, the organization is sent only for Lead.
        if (TYPE == "Lead") intent.putExtra("account_name", contactOrganization)
        context.startActivity(intent)
    }
}
