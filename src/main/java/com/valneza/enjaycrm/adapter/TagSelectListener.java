/*
 * Implements TagModuleConcept's tag-list callback on behalf of a ListAdapter; ReturnSelectedTag
 * takes no action on the list it receives.
 */
package com.valneza.enjaycrm.adapter;

import com.valneza.enjaycrm.singleton.TagModuleConcept;

import java.util.ArrayList;
import java.util.HashMap;

class TagSelectListener implements TagModuleConcept.TagListReturnFomPop {

	final ListAdapter listAdapter;

	TagSelectListener(ListAdapter adapter) {
		listAdapter = adapter;
	}

	@Override
	public void ReturnSelectedTag(ArrayList<HashMap<String, String>> OldTaglist) {

	}
}
