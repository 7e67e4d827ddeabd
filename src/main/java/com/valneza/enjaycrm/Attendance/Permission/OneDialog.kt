/*
 * Lazily creates one shared instance that builds an AlertDialog.Builder with a title, message and
 * cancel flag, leaving buttons and showing to the caller.
 */
package com.valneza.enjaycrm.Attendance.Permission

import android.app.AlertDialog
import android.content.Context

class OneDialog {
    companion object {
        private var mInstance: OneDialog? = null

        @Synchronized
        fun getInstance(): OneDialog? {
            if (mInstance == null) {
                mInstance = OneDialog()
            }
            return mInstance
        }
    }

    private lateinit var dialog: AlertDialog.Builder

    fun show(
        context: Context?,
        title: String,
        msg: String,
        isCancelable: Boolean
    ): AlertDialog.Builder {
        // A new builder replaces the field on every call, so each call starts fresh.
        dialog = AlertDialog.Builder(context)
        dialog.setTitle(title)
        dialog.setMessage(msg)
        dialog.setCancelable(isCancelable)
        val alert = dialog.create()
        alert.setCancelable(isCancelable)
        return dialog
    }
}
