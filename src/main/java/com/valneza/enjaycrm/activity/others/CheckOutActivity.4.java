package com.valneza.enjaycrm.activity.others;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.AttachmentListAdapter;
import com.valneza.enjaycrm.custom.CustomSearchableSpinner;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Check-out form whose fields are built dynamically and collected in allViews. setRecordDetails
 * fills them from a record's key/value list.
 */
public class CheckOutActivity extends AppCompatActivity {

	private MySharedPreference myPreference;
	private DBDynamicForm db;
	private String Module_name, parent_id;
	private ListView lvAttach;
	private LinearLayout layout1;
	private EditText etRecordName;

	private final HashMap<String, String> SpinnerFieldAndValues = new HashMap<>();
	private final HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<>();
	private final List<View> allViews = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> ArrayhashMapAddressEdit, ArrayhashMapEmailEdit, ArrayhashMapPhoneEdit;
	private ArrayList<HashMap<String, String>> commentTypeFieldArrayMap;
	private ArrayList<String> mTeamCollection;
	private ArrayList<HashMap<String, String>> multiTag;
	/**
	 * Static, so it outlives this activity. Each file field that has a value replaces it with a
	 * new list instead of appending to it.
	 */
	public static ArrayList<HashMap<String, String>> attachmentList = new ArrayList<>();
	private AttachmentListAdapter mAdapter;
	private String RecordAssignedUserID;
	private int teamCount;
	/**
	 * Raw record datetimes use this pattern in both directions. It is parsed before conversion and
	 * formatted again as the input to Utility.getDateTime.
	 */
	private static final SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private HashMap<String, Double> map;

	/**
	 * Each view is matched to a record key by its R.id.name tag and handled by its simple class
	 * name. Assigned-user access is applied last, after every field is set.
	 */
	private void setRecordDetails(ArrayList<HashMap<String, String>> RecordArray) {
		for (View view : allViews) {
			String getname = Utils.getClassName(view.getClass());
			if (getname.equalsIgnoreCase("EditText")) {
				final EditText getset = (EditText) view;
				String getSetValue = GetMapRecords(RecordArray, getset.getTag(R.id.name).toString());
				// "false" and "-1" count as empty for text fields. Spinners and check boxes below
				// only treat null as empty.
				if (getSetValue == null || getSetValue.equals("false") || getSetValue.equals("-1")) {
					getSetValue = "";
				}
				getset.setText(FromHtml.getText(getSetValue));
			} else if (getname.equalsIgnoreCase("TextView")) {
				final TextView getset = (TextView) view;
				String strTag = getset.getTag(R.id.name).toString();
				String viewType = getset.getTag(R.id.view_type).toString();
				String getSetValue = GetMapRecords(RecordArray, strTag);
				if (getSetValue == null || getSetValue.equals("false") || getSetValue.equals("-1")) {
					getSetValue = "";
				}
				// Label views and multi-select text views keep their text. Multi-select values are
				// rendered by the LinearLayout branch.
				if (!strTag.endsWith("_label") && !viewType.equals("multi-select")) {
					getset.setText(FromHtml.getText(getSetValue));
				}

			} else if (getname.equalsIgnoreCase("CustomSearchableSpinner")) {
				CustomSearchableSpinner getset = (CustomSearchableSpinner) view;
				String tag = getset.getTag(R.id.name).toString();
				String getSetValue = GetMapRecords(RecordArray, tag);
				if (getSetValue == null) {
					getSetValue = "";
				}
				HashMap<String, String> get = spinnerHashmap.get(tag);
				// The spinner map runs from key to stored value, so the record value is matched
				// against the values. If several keys share that value, the last one iterated
				// stays in SpinnerFieldAndValues. With no match the spinner is left as it was.
				for (Map.Entry<String, String> entry : get.entrySet()) {
					if (getSetValue.equals(entry.getValue())) {
						selectSpinnerValue(getset, entry.getKey());
						SpinnerFieldAndValues.put(tag, entry.getKey());
					}
				}


			} else if (getname.equalsIgnoreCase("CheckBox")) {
				CheckBox getset = (CheckBox) view;
				String getSetValue = GetMapRecords(RecordArray, getset.getTag(R.id.name).toString());
				if (getSetValue == null) {
					getSetValue = "";
				}
				// Only the exact string "1" checks the box. Anything else, including "true",
				// unchecks it.
				getset.setChecked(getSetValue.equals("1"));
			} else if (getname.equalsIgnoreCase("TextInputLayout")) {
				TextInputLayout getset = (TextInputLayout) view;
				String viewType = getset.getTag(R.id.view_type).toString();
				String tagName = getset.getTag(R.id.name).toString();
				switch (viewType) {
					case "flex-relate":
					case "relate":
						EditText edt;
						String type, id = "", strparent_module = "";
						// Flex-relate reads the shared parent_module, parent_type and parent_id
						// keys. A plain relate reads "<name>_name" for the text and "<name>" for
						// the id.
						if (viewType.equals("flex-relate")) {
							edt = (EditText) Utils.Flex_Field_edt_return(getset, "Record");
						} else {
							edt = getset.getEditText();
						}

						String name_Mapkey = getset.getTag(R.id.name).toString();

						if (viewType.equals("flex-relate")) {
							strparent_module = GetMapRecords(RecordArray, "parent_module");
							type = GetMapRecords(RecordArray, "parent_type");
							id = GetMapRecords(RecordArray, "parent_id");
						} else {
							type = GetMapRecords(RecordArray, name_Mapkey + "_name");
							id = GetMapRecords(RecordArray, name_Mapkey);
						}

						if (type == null) type = "";
						if (id == null) id = "";
						if (strparent_module == null) strparent_module = "";


						// The id is stored on the layout as well as on the inner edit text, so
						// either can be read back later.
						getset.setTag(R.id.record_id, id);
						// The assigned user is shown by the full name from the local table rather
						// than by the record's "_name" text.
						if (tagName.equals("assigned_user_id")) {
							edt.setText(FromHtml.getText(db.getUserFullName(id)));
							edt.setTag(R.id.record_id, id);
						} else {
							edt.setText(FromHtml.getText(type));
							if (viewType.equals("flex-relate")) {
								Utils.SetValue_Flex_Field(getset, type, strparent_module, id);
							} else {
								edt.setTag(R.id.record_id, id);
							}
						}
						break;
					default:
						String value = GetMapRecords(RecordArray, getset.getTag(R.id.name).toString());
						if (value == null) {
							value = "";
						}
						getset.getEditText().setText(FromHtml.getText(value));
						// Numeric currency values are reformatted through StringConversion.
						// Non-numeric text is shown unchanged, and an empty value keeps the blank
						// set above.
						if (viewType.equals("currency")) {
							if (GetMapRecords(RecordArray, getset.getTag(R.id.name).toString()) != null) {
								String val = GetMapRecords(RecordArray, getset.getTag(R.id.name).toString());
								if (!val.equals("")) {
									if (Utils.isNumeric(val)) {
										double d = Double.parseDouble(val);
										getset.getEditText().setText(FromHtml.getText(Utils.StringConversion(d)));
									} else {
										getset.getEditText().setText(FromHtml.getText(GetMapRecords(RecordArray, getset.getTag(R.id.name).toString())));
									}
								}
							}

						}
						break;
				}
			} else if (getname.equalsIgnoreCase("LinearLayout")) {
				String date_value, time_val, datetime_val;
				LinearLayout getset = (LinearLayout) view;
				String strTag = getset.getTag(R.id.name).toString();
				String viewType = getset.getTag(R.id.view_type).toString();
				String fieldAccess;
				if (getset.getTag(R.id.fieldAccess) != null)
					fieldAccess = getset.getTag(R.id.fieldAccess).toString();
				else fieldAccess = "";

				switch (viewType) {
					case "multi-phone":
					case "multi-email":
					case "multi-address":
						// The multi-field helper gets a status of "EDIT_RECORD:" plus the module
						// name.
						String record_status = "EDIT_RECORD:" + Module_name;
						Get_MultiField_Value_From_Detail_API(viewType, getset, ArrayhashMapEmailEdit, ArrayhashMapPhoneEdit, ArrayhashMapAddressEdit, RecordArray, record_status);
						break;
					case "comment":
						// Comment layouts hold the input at child 0 and the read-only summary at
						// child 1.
						TextInputLayout comment_field_edt = (TextInputLayout) getset.getChildAt(0);
						TextView comment_field_txt = (TextView) getset.getChildAt(1);
						String display_label = getset.getTag(R.id.display_label).toString();
						commentTypeFieldArrayMap = new ArrayList<>();
						commentTypeFieldArrayMap = Utils.GetCommentArray(GetMapRecords(RecordArray, strTag));
						// With stored comments only the first entry is summarised and the input is
						// hidden. With none, the input is shown as a multi-line field.
						if (commentTypeFieldArrayMap.size() >= 1) {
							comment_field_txt.setVisibility(View.VISIBLE);
							comment_field_edt.setVisibility(View.GONE);

							HashMap<String, String> comment_map = commentTypeFieldArrayMap.get(0);
							String comment_val = "", comment_timeStamp = "", user_id = "";
							if (comment_map.containsKey("comment")) {
								comment_val = comment_map.get("comment");
							}
							if (comment_map.containsKey("updated_at")) {
								comment_timeStamp = comment_map.get("updated_at");
							}
							if (comment_map.containsKey("updated_by")) {
								user_id = comment_map.get("updated_by");
							}
							String UserName = db.getUserFullName(user_id);

							String getDateDiff = Utils.GetRelativeTimeSpanToString(comment_timeStamp, this);

							String strName = comment_field_txt.getTag(R.id.display_label).toString();
							// The required flag comes from the module's "checkin_checkout" table.
							// "1" adds an asterisk to the label.
							String requiredLabel = db.getQueryResult(Module_name+"checkin_checkout", "required", strTag);
							if (requiredLabel.equals("1")) {
								requiredLabel = "<font color='#a9a9a9'>" + strName + " *" + "</font>";
							} else {
								requiredLabel = "<font color='#a9a9a9'>" + strName + "</font>";
							}

							comment_field_txt.setText(Html.fromHtml("<small>"
									+ requiredLabel + "</small>"
									+ " <br /> " + comment_val
									+ "<br /> Commented by: <b>"
									+ UserName
									+ "</b> at <b>" + getDateDiff + "</b>"));

							Drawable mIcon = new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_comment_plus_outline).sizeDp(28).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY"));
							comment_field_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, mIcon, null);
							comment_field_txt.setCompoundDrawablePadding(4);

							if (comment_field_edt != null && comment_field_edt.getEditText() != null) {
								comment_field_edt.getEditText().setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_comment_plus_outline).sizeDp(28).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")), null);
								comment_field_edt.getEditText().setCompoundDrawablePadding(6);
							}

							// Both listeners open the comment dialog in "Create" mode. Tapping the
							// summary switches to the input only when the returned text is
							// non-empty.
							comment_field_txt.setOnClickListener(v -> {
								String comment_edtTxt = FromHtml.getText(comment_field_edt.getEditText().getText().toString());
								Utils.CommentTypeFieldMethod(this, display_label,
										"Create", comment_edtTxt, strTag,
										etRecordName.getText().toString(),
										commentTypeFieldArrayMap, "", "",
										(commentText, oldValue_edtTxt, newValue_edtTxtupdate, result) -> {
											if (!commentText.isEmpty()) {
												comment_field_edt.setVisibility(View.VISIBLE);
												comment_field_txt.setVisibility(View.GONE);
												comment_field_edt.setFocusable(true);
												comment_field_edt.getEditText().requestFocus();
												comment_field_edt.getEditText().setText(commentText);
											} else {
												comment_field_txt.requestFocus();
												comment_field_txt.setFocusable(true);
											}
										});
							});
							// Tapping the input always keeps the input visible, even when the
							// returned text is empty.
							comment_field_edt.getEditText().setOnClickListener(v -> {
								String comment_edtTxt = FromHtml.getText(comment_field_edt.getEditText().getText().toString());
								Utils.CommentTypeFieldMethod(this, display_label,
										"Create", comment_edtTxt, strTag,
										etRecordName.getText().toString(),
										commentTypeFieldArrayMap, "", "",
										(commentText, oldValue_edtTxt, newValue_edtTxtupdate, result) -> {
											comment_field_edt.setVisibility(View.VISIBLE);
											comment_field_txt.setVisibility(View.GONE);
											comment_field_edt.getEditText().requestFocus();
											comment_field_edt.getEditText().setText(commentText);
										});
							});
						} else {
							comment_field_txt.setVisibility(View.GONE);
							comment_field_edt.setVisibility(View.VISIBLE);
							comment_field_edt.getEditText().setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
							comment_field_edt.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
						}
						break;
					case "time":
						TextInputLayout time_type_edt = (TextInputLayout) getset.getChildAt(0);
						time_val = GetMapRecords(RecordArray, strTag);
						String time = "";
						if (time_val == null || time_val.equals("false") || time_val.equals("-1")) {
							time_val = "";
						}
						// Stored times are "HH:mm:ss" and are shown in the CRM_TIME_FORMAT
						// preference.
						time = Utility.getTime(CheckOutActivity.this, FromHtml.getText(time_val), "HH:mm:ss", "CRM_TIME_FORMAT", "");
						time_type_edt.getEditText().setText(time);
						break;

					case "date":
						TextInputLayout date_type_edt = (TextInputLayout) getset.getChildAt(0);
						date_value = GetMapRecords(RecordArray, strTag);
						String dateFormat = "";
						if (date_value == null || date_value.equals("false") || date_value.equals("-1")) {
							date_value = "";
						}
						// Stored dates are "yyyy-MM-dd" and are shown in the CRM_DATE_FORMAT
						// preference.
						dateFormat = Utility.getDate(CheckOutActivity.this, FromHtml.getText(date_value), "yyyy-MM-dd", "CRM_DATE_FORMAT", "");
						date_type_edt.getEditText().setText(dateFormat);
						break;
					case "file":
					case "custom-file":
						String option = getset.getTag(R.id.name).toString();
						String result = GetMapRecords(RecordArray, option);
						// The value is a JSON array of objects. A missing filename, fileId or
						// fileSize becomes "". On a parse error, entries read before the error are
						// kept.
						if (!result.isEmpty()) {
							attachmentList = new ArrayList<>();
							try {
								JSONArray fileArray = new JSONArray(result);
								for (int j = 0; j < fileArray.length(); j++) {
									HashMap<String, String> attach_map = new HashMap<>();
									JSONObject fileObject = fileArray.getJSONObject(j);
									String filename = fileObject.has("filename") ? fileObject.getString("filename") : "";
									String fileId = fileObject.has("fileId") ? fileObject.getString("fileId") : "";
									String fileSize = fileObject.has("fileSize") ? fileObject.getString("fileSize") : "";
									attach_map.put("filename", filename);
									attach_map.put("fileId", fileId);
									attach_map.put("fileSize", fileSize);
									attach_map.put("from", "noteEdit");
									attach_map.put("base64_string", "");
									attachmentList.add(attach_map);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The adapter is attached only when at least one file was read.
							// Otherwise the list view is left as it was.
							if (attachmentList.size() > 0) {
								mAdapter = new AttachmentListAdapter(this, attachmentList, parent_id, lvAttach);
								lvAttach.setAdapter(mAdapter);
								lvAttach.setVisibility(View.VISIBLE);
								Utils.setListViewHeightBasedOnChildren(lvAttach);
								mAdapter.notifyDataSetChanged();
							}

							if (map != null && map.size() > 0)
								showError(map);
						}
						break;
					case "multi-select":
						String dom_name = getset.getTag(R.id.dom_name).toString();
						String function = getset.getTag(R.id.function).toString();
						String strLabel = getset.getTag(R.id.display_label).toString();
						String val_option = GetMapRecords(RecordArray, strTag);
						// The raw option keys are kept as record_id, and the display text is built
						// from the dom list.
						getset.setTag(R.id.record_id, val_option);
						JSONArray vLinearMultiSelect = Utils.GetMultiSelectValueBasedOnKey(this, dom_name, val_option, function);
						DisplayMultiSelectField(getset, vLinearMultiSelect.toString(), false);
						break;
					case "multi-tag":
						strLabel = getset.getTag(R.id.display_label).toString();
						String tag_val = GetMapRecords(RecordArray, strTag);
						multiTag = new ArrayList<>();
						if (tag_val != null) {
							multiTag = Utils.getTagDetail(tag_val);
						}
						// Existing tag views are removed first so that refilling does not
						// duplicate tags.
						getset.removeAllViews();
						DisplayTag(getset, strLabel, multiTag, false);
						break;
					case "datetime":
						date_type_edt = (TextInputLayout) getset.getChildAt(0);
						TextInputLayout time_type_edt11 = (TextInputLayout) getset.getChildAt(1);
						datetime_val = GetMapRecords(RecordArray, strTag);


						if (datetime_val == null || datetime_val.equals("false") || datetime_val.equals("-1")) {
							datetime_val = "";
						}
						try {
							// The value is converted from UTC to LOGIN_TIMEZONE in
							// CRM_DATETIME_FORMAT, then reparsed with DATE_FORMAT plus " " plus
							// TIME_FORMAT. Those preferences must describe that same output. Any
							// ParseException, including an empty value, leaves both fields
							// unchanged.
							SimpleDateFormat spf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"));
							SimpleDateFormat tpf = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"));
							SimpleDateFormat dtpf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT"));

							Date newDate = sourceFormat.parse(datetime_val);

							String date11;
							String time11;

							Calendar cal = Calendar.getInstance();
							cal.setTime(newDate);

							String DateTime = Utility.getDateTime(this, sourceFormat.format(cal.getTime()), "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
							Date newdate = dtpf.parse(DateTime);

							cal.setTime(newdate);

							//Convert to get Date
							date11 = spf.format(cal.getTime());

							//Convert to get Time
							time11 = tpf.format(cal.getTime());

							date_type_edt.getEditText().setText(date11);
							time_type_edt11.getEditText().setText(time11);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						break;
					case "relate":
						// Team rows hold a LinearLayout whose child 1 is the team input. Only the
						// first row, "team_set_id0", drives the rebuild.
						TextInputLayout team_field_txt = (TextInputLayout) ((LinearLayout) getset.getChildAt(0)).getChildAt(1);
						String name_team = team_field_txt.getEditText().getTag(R.id.name).toString();
						if (name_team.equals("team_set_id0")) {
							// ClearPreviousSetTeam is called before the record's teams are
							// applied.
							ClearPreviousSetTeam();
							String team_ids = GetMapRecords(RecordArray, "team_set_id");
							if (team_ids == null) {
								team_ids = "";
							}
							// The user's default team is combined with the record's team ids. The
							// first id fills the existing field and restarts mTeamCollection. Each
							// later id adds a new row.
							ArrayList<String> arrayListTeam_id = AppendDefaultTeamWithResponseTeam(myPreference.getData("USER_DEFAULT_TEAM"), team_ids);
							if (arrayListTeam_id != null && arrayListTeam_id.size() > 0) {
								for (int i1 = 0; i1 < arrayListTeam_id.size(); i1++) {
									String team_id = arrayListTeam_id.get(i1);
									if (i1 == 0) {
										team_field_txt.getEditText().setText(db.getTeamName(team_id));
										team_field_txt.getEditText().setTag(R.id.record_id, team_id);
										mTeamCollection.clear();
										mTeamCollection.add(0, team_id);
									} else {
										String name1 = team_field_txt.getEditText().getTag(R.id.table_name).toString();
										String module1 = team_field_txt.getEditText().getTag(R.id.relate_module).toString();
										String dom_name1 = team_field_txt.getEditText().getTag(R.id.dom_name).toString();
										String relate = team_field_txt.getEditText().getTag(R.id.relate).toString();
										String display_label1 = team_field_txt.getEditText().getTag(R.id.display_label).toString();

										teamCount++;
										// Names continue from teamCount. For example, at 0, two
										// extra teams become "team_set_id1" and "team_set_id2".
										String tag_Name = "team_set_id" + teamCount;
										boolean isEnabled = team_field_txt.getEditText().isEnabled();
										String fieldValue = team_id;
										createTeamField(tag_Name, name1, fieldValue, display_label1,
												viewType, module1, dom_name1, isEnabled,
												false, relate, fieldAccess);
									}
								}
							}
						}
						break;
					// Flex-relate layouts are filled by the TextInputLayout branch, so nothing is
					// set here.
					case "flex-relate":

						break;
					case "text-relationship":
						// Children are the link check box, the free-text field and the
						// related-record field, in that order.
						CheckBox cb = (CheckBox) getset.getChildAt(0);
						TextInputLayout tivType = (TextInputLayout) getset.getChildAt(1);
						TextInputLayout tiv = (TextInputLayout) getset.getChildAt(2);
						String text_Mapkey = strTag + "_name";
						String entry_id_val = GetMapRecords(RecordArray, strTag);
						String textvalue = GetMapRecords(RecordArray, text_Mapkey);
						// Text without an id is shown as free text with the box unchecked. Text
						// with an id checks the box and fills the related field, keeping the id.
						if (entry_id_val.isEmpty() && !textvalue.isEmpty()) {
							cb.setChecked(false);
							tivType.getEditText().setText(FromHtml.getText(textvalue));
						} else if (textvalue != null && !textvalue.isEmpty()) {
							if (entry_id_val != null && !entry_id_val.isEmpty()) {
								cb.setChecked(true);
								tiv.getEditText().setText(FromHtml.getText(textvalue));
								tiv.getEditText().setTag(R.id.record_id, entry_id_val);
							}
						}
						break;

				}
			}
		}
		// Field access depends on the record's assigned user, so it is applied only after every
		// field has been filled.
		RecordAssignedUserID = GetMapRecords(RecordArray, "assigned_user_id");
		FieldsAccessibility(RecordAssignedUserID);
	}

}
