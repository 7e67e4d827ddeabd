/*
 * Shows one list row per campaign-template entry, with the matching template's title, subtitle,
 * initials badge, channel icons and a formatted interval. The constructor builds a lookup list of
 * templates once, taking it from the shared LRU cache or else the database through
 * GetTemplateSelectPOP. getView then matches each row's "template" id against that list. Each row
 * map is read by the keys "template", "interval" and the Boolean flags "email", "whatsapp" and
 * "sms".
 */
package com.valneza.enjaycrm.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampaignTemplatesListAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<HashMap<String, Object>> campaignTemplateData;
    /**
     * Lookup list built once in the constructor, so templates added to the database or cache later
     * are not seen by this adapter.
     */
    private final List<Map<String, String>> template_list;
    /**
     * These three tags are final fields set from literals, which makes them constant variables and
     * lets getView use them as switch case labels.
     */
    private final String interval_text = "interval-text";
    private final String interval_datetime = "datetime";
    private final String interval_date = "interval-date";

    public CampaignTemplatesListAdapter(Activity activity, ArrayList<HashMap<String, Object>> campaignTemplateData) {
        this.activity = activity;
        this.campaignTemplateData = campaignTemplateData;
        // Runs the cache or database lookup once per adapter rather than once per row.
        this.template_list = GetTemplateSelectPOP(activity);
    }

    @Override
    public int getCount() {
        return campaignTemplateData.size();
    }

    @Override
    public Object getItem(int position) {
        return campaignTemplateData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        // A fresh view is inflated for every row and convertView is not reused, so no state from a
        // recycled row can carry over.
        View v = LayoutInflater.from(arg2.getContext()).inflate(R.layout.campaign_template_view, arg2, false);

        TextView txtTitle = v.findViewById(R.id.tvTitle);
        TextView txtSubTitle = v.findViewById(R.id.tvSubTitle);
        TextView txt_Initials = v.findViewById(R.id.txt_Initials);
        TextView TempInterval = v.findViewById(R.id.TempInterval);
        IconicsTextView WhatsAppImageView = v.findViewById(R.id.WhatsAppImageView);
        IconicsTextView smsImageView = v.findViewById(R.id.smsImageView);
        IconicsTextView emailImageView = v.findViewById(R.id.emailImageView);
        LinearLayout ll_temp_type = v.findViewById(R.id.ll_temp_type);

        HashMap<String, Object> mapCampTemp = campaignTemplateData.get(position);
        // String.valueOf turns a missing key or a null value into the text "null", which the
        // checks below map to "".
        String template = String.valueOf(mapCampTemp.get("template"));
        String interval = String.valueOf(mapCampTemp.get("interval"));
        // A flag counts only when its key is present, and then the value must be a Boolean.
        boolean is_email = mapCampTemp.containsKey("email") && (boolean) mapCampTemp.get("email");
        boolean is_whatsapp = mapCampTemp.containsKey("whatsapp") && (boolean) mapCampTemp.get("whatsapp");
        boolean is_sms = mapCampTemp.containsKey("sms") && (boolean) mapCampTemp.get("sms");
        String template_interval = "";
        if (template == null || template.equals("null"))
            template = "";
        if (interval == null || interval.equals("null"))
            interval = "";
        if (is_email)
            emailImageView.setVisibility(View.VISIBLE);
        else
            emailImageView.setVisibility(View.GONE);
        if (is_whatsapp)
            WhatsAppImageView.setVisibility(View.VISIBLE);
        else
            WhatsAppImageView.setVisibility(View.GONE);
        if (is_sms)
            smsImageView.setVisibility(View.VISIBLE);
        else
            smsImageView.setVisibility(View.GONE);
        // Linear search where the first template with the same id wins; if none matches, title,
        // subtitle and initials keep the layout's defaults.
        if (template_list.size() > 0) {
            for (int k = 0; k < template_list.size(); k++) {
                Map<String, String> mapValues = template_list.get(k);
                if (template.equals(mapValues.get("id"))) {
                    txtTitle.setText(Html.fromHtml(mapValues.get("title")));
                    txtSubTitle.setText(Html.fromHtml(mapValues.get("subtitle")));
                    Utils.SetBackgroundColorOnInitials(activity, txt_Initials, mapValues.get("title"), false);
                    break;
                }
            }
        }

        String interval_type = "";
        // The interval text is split into a list whose first entry is the type tag and whose
        // second is the value; a value is taken only when there are exactly two entries.
        List<String> data_type = Utils.GetReturnArraylistBasedOnString(interval);
        String execution_date = data_type.size() == 2 ? data_type.get(1) : "";
        execution_date = execution_date == null ? "" : execution_date;
        // A non-empty value is required, so a one-entry list leaves the interval blank; for
        // example ["interval-text", "3"] gives "+3 Days".
        if (data_type.size() >= 1 && !execution_date.isEmpty()) {
            interval_type = data_type.get(0).trim();
            switch (interval_type) {
                case interval_text:
                    template_interval = "+" + execution_date + " Days";
                    break;
                case interval_date:
                    // Formats the value, parsed as yyyy-MM-dd, through Utility using the
                    // "CRM_DATE_FORMAT" key, with "" as the last argument.
                    template_interval = Utility.getDate(activity, execution_date, "yyyy-MM-dd", "CRM_DATE_FORMAT", "");
                    break;
                case interval_datetime:
                    // Like the date case, but the value is parsed as yyyy-MM-dd HH:mm:ss and
                    // formatted with the "CRM_DATETIME_FORMAT" and "LOGIN_TIMEZONE" keys.
                    template_interval = Utility.getDateTime(activity, execution_date, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "HH:mm:ss", "LOGIN_TIMEZONE", "");
                    break;
                // An unknown type tag leaves template_interval empty.
                default:
                    break;
            }
        }

        // Always set, so a row with no valid interval shows empty text.
        TempInterval.setText(template_interval);
        return v;
    }

    /**
     * Builds the id-keyed template list: the cached "CheckList" list is used if present, otherwise
     * db.getAllTemplates("CheckList", "") is called, and each entry is copied into a new map with
     * "" standing in for missing keys.
     */
    private List<Map<String, String>> GetTemplateSelectPOP(Context ctx) {
        List<Map<String, String>> list = new ArrayList<>();
        DBHandler db = new DBHandler(ctx);
        ArrayList<HashMap<String, String>> mapArrayList;
        if (Cache.getInstance().getLru().get("cache_whatsapp_template" + "CheckList") != null) {
            mapArrayList = (ArrayList<HashMap<String, String>>) Cache.getInstance().getLru().get("cache_whatsapp_template" + "CheckList");
        } else {
            mapArrayList = db.getAllTemplates("CheckList", "");
        }
        int size = mapArrayList.size();
        if (size > 0) {
            // Stores the list under the cache key whenever it is non-empty, so a database read
            // fills the cache for later adapters.
            Cache.getInstance().getLru().put("cache_whatsapp_template" + "CheckList", mapArrayList);
            for (int i = 0; i < size; i++) {
                HashMap<String, String> mapValues = mapArrayList.get(i);
                String template_id = mapValues.containsKey("template_id") ? mapValues.get("template_id") : "";
                String title = mapValues.containsKey("name") ? mapValues.get("name") : "";

                // Subtitle shows the WhatsApp description
                String subtitle = mapValues.containsKey("whatsapp_description") ? mapValues.get("whatsapp_description") : "";
                String email_description = mapValues.containsKey("email_description") ? mapValues.get("email_description") : "";
                String sms_description = mapValues.containsKey("sms_description") ? mapValues.get("sms_description") : "";
                String template_type = mapValues.containsKey("template_type") ? mapValues.get("template_type") : "";
                String target_model = mapValues.containsKey("target_model") ? mapValues.get("target_model") : "";
                Map<String, String> map1 = new HashMap<>();
                map1.put("title", title);
                map1.put("subtitle", subtitle);
                map1.put("id", template_id);
                map1.put("email_description", email_description);
                map1.put("sms_description", sms_description);
                map1.put("template_type", template_type);
                map1.put("target_model", target_model);
                // map1 always holds seven keys at this point, so every template entry is added.
                if (map1.size() > 0)
                    list.add(map1);
            }
        }
        return list;
    }

}
