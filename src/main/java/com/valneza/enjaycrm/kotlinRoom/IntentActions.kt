/*
 * Opens the device's SMS app for a phone number, with the message pre-filled as the sms_body
 * extra. OpenSMSView sends an ACTION_VIEW intent with an sms: URI, while SendSMS sends an
 * ACTION_SENDTO intent with an smsto: URI. If startActivity throws, for example when no app can
 * handle the intent, the exception is logged and an error toast is shown.
 */
package com.valneza.enjaycrm.kotlinRoom

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.valneza.enjaycrm.custom.ToastMsgCustom

class IntentActions {

    companion object {

        fun OpenSMSView(context: Context, PhoneNumber: String, message: String?) {

            try {
                // The number is put into the URI as given, with no formatting or checks applied.
                var sendIntent : Intent = Intent(Intent.ACTION_VIEW, Uri.parse("sms:${PhoneNumber}"))
                sendIntent.putExtra("sms_body", message)
                context.startActivity(sendIntent)
            } catch (e: Exception) {
                e.printStackTrace()
                ToastMsgCustom.ShowErrorMsg(context, "Unable to open SMS view..")
            }
        }

        fun SendSMS(context: Context, PhoneNumber: String, message: String?) {

            try {
                // An smsto: URI with ACTION_SENDTO targets messaging apps that compose a message
                // to the given number.
                var smsIntent : Intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${PhoneNumber}"))
                smsIntent.putExtra("sms_body", message)
                context.startActivity(smsIntent)
            } catch (e: Exception) {
                e.printStackTrace()
                ToastMsgCustom.ShowErrorMsg(context, "Unable to send SMS..")
            }
        }

    }

}
