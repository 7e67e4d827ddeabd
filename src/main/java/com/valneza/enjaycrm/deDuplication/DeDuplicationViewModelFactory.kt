/*
 * Lets ViewModelProvider build a DeDuplicationViewModel from an Activity and a module name.
 */
package com.valneza.enjaycrm.deDuplication

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DeDuplicationViewModelFactory(private var context: Activity, private var Module_name : String = "") :
    ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not checked, so the cast holds only when DeDuplicationViewModel is
        // requested.
        return DeDuplicationViewModel(context,Module_name) as T
    }
}
