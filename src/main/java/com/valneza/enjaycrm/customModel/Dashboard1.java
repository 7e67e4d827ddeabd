/*
 * Turns dashboard JSON into lists that screens read. The lists hold Dashlet tiles for today,
 * overdue and per-module counts, ScoreCard groups keyed by label with their totals, and UserWise
 * rows. Each setter replaces its own list, and each matching getter returns a new empty list while
 * its setter has not run. Both dashlet setters take module colours from GetColorFromStaticMethod,
 * which stores them in MySharedPreference and advances the instance counter checkCounter. A
 * JSONException is printed instead of thrown: depending on where its try block sits, it ends the
 * whole parse or skips one item, and partial results stay in place.
 */
package com.valneza.enjaycrm.customModel;

import android.content.Context;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard1 implements Serializable {

    /**
     * Gets one group total per score-card group, in the order the groups are processed. Nothing in
     * this class clears it, so each call to setScoreCardArrayListPrimary appends to the earlier
     * totals.
     */
    private final ArrayList<Integer> TotalCountForLabel = new ArrayList<>();
    /**
     * Stored by both dashlet setters; no method in this class reads it back.
     */
    Context Context;
    private ArrayList<Dashlet> dashletArrayList;
    private ArrayList<Dashlet> dashletArrayListToday;
    private LinkedHashMap<String, ArrayList<ScoreCard>> scoreCardArrayListPrimary;
    private ArrayList<UserWise> userWiseArrayList;
    private MySharedPreference myPreference;
    /**
     * Next palette index for modules with no saved colour yet. It starts at 0 for each instance
     * and only increases.
     */
    private int checkCounter = 0;

    /**
     * Replaces both dashlet lists. dashletArrayListToday gets the overdue and today entries, each
     * added only when its total_count is above 0. dashletArrayList gets one entry per element of
     * dashboard_dashlet_list. The two activity objects may be null and are then skipped, but
     * dashboard_dashlet_list must be present.
     */
    public void setDashletArrayList(Context context, JSONObject todays_activity, JSONArray dashboard_dashlet_list, JSONObject overdue_activity) {

        dashletArrayList = new ArrayList<Dashlet>();
        dashletArrayListToday = new ArrayList<Dashlet>();
        myPreference = MySharedPreference.getInstance(context);
        Context = context;
        try {


            if (todays_activity != null) {

                String key = todays_activity.has("key") ? todays_activity.getString("key") : "";
                String label = todays_activity.has("label") ? todays_activity.getString("label") : "Today's Activities";
                // A missing total_count gives 0, which later keeps the entry out of the list.
                int total_count = (todays_activity.has("total_count")) ? todays_activity.getInt("total_count") : 0;
                // The amount keeps any fractional part, so 12.75 stays "12.75".
                String total_amount = (todays_activity.has("total_amount")) ? String.valueOf(todays_activity.get("total_amount")) : "0";
                // Unlike total_amount, this value is read with getString and is kept as the
                // server's text.
                String total_amount_api = (todays_activity.has("total_amount_api")) ? todays_activity.getString("total_amount_api") : "0";

                JSONArray module_Arr = (todays_activity.has("module_list")) ? todays_activity.getJSONArray("module_list") : new JSONArray();

                JSONObject module_key_query = new JSONObject();

                for (int i = 0; i < module_Arr.length(); i++) {
                    JSONObject obj = module_Arr.getJSONObject(i);


                    String module_name = (obj.has("module_name")) ? obj.getString("module_name") : "";

                    String query = (obj.has("query")) ? obj.getString("query") : "";

                    // The module list collapses into one JSON object of module_name to query. A
                    // repeated module name keeps only its last query, and a missing name is stored
                    // under the empty key.
                    module_key_query.put(module_name, query);


                }

                if (total_count > 0) {

                    String color;
                    // With a context the colour is a resource colour int written as decimal text.
                    // Without one it is a hex string, so readers of Dashlet colours can get either
                    // format.
                    if (context != null)
                        color = String.valueOf(context.getResources().getColor(R.color.green_dark));
                    else
                        color = "#008000";

                    // The key becomes the Dashlet's module key, and the module-to-query object's
                    // JSON text becomes its query.
                    Dashlet dashlet = new Dashlet("today", key, label, module_key_query.toString(), total_count, total_amount, color,total_amount_api);

                    dashletArrayListToday.add(dashlet);
                }

            }


            if (overdue_activity != null) {

                String key = overdue_activity.has("key") ? overdue_activity.getString("key") : "";
                String label = overdue_activity.has("label") ? overdue_activity.getString("label") : "OverDue Activities";
                int total_count = (overdue_activity.has("total_count")) ? overdue_activity.getInt("total_count") : 0;
                String total_amount = (overdue_activity.has("total_amount")) ? String.valueOf(overdue_activity.get("total_amount")) : "0";
                String total_amount_api = (overdue_activity.has("total_amount_api")) ? overdue_activity.getString("total_amount_api") : "0";

                JSONArray module_Arr = (overdue_activity.has("module_list")) ? overdue_activity.getJSONArray("module_list") : new JSONArray();

                JSONObject module_key_query = new JSONObject();

                for (int i = 0; i < module_Arr.length(); i++) {
                    JSONObject obj = module_Arr.getJSONObject(i);


                    String module_name = (obj.has("module_name")) ? obj.getString("module_name") : "";

                    String query = (obj.has("query")) ? obj.getString("query") : "";

                    module_key_query.put(module_name, query);


                }

                // Same rules as the today entry, with red colours in place of green.
                if (total_count > 0) {

                    String color;
                    if (context != null)
                        color = String.valueOf(context.getResources().getColor(R.color.red_dark));
                    else
                        color = "#ed0404";
                    Dashlet dashlet = new Dashlet("overdue", key, label, module_key_query.toString(), total_count, total_amount, color,total_amount_api);

                    // overdue entry goes first
                    dashletArrayListToday.add(0, dashlet);
                }

            }


            // Every module entry is kept, even with count 0, unlike the today and overdue entries.
            for (int i = 0; i < dashboard_dashlet_list.length(); i++) {
                JSONObject wrapperObj = dashboard_dashlet_list.getJSONObject(i);


                String module_name = (wrapperObj.has("module_name")) ? wrapperObj.getString("module_name") : "";

                String module_label = (wrapperObj.has("module_label")) ? wrapperObj.getString("module_label") : "";

                String query = (wrapperObj.has("query")) ? wrapperObj.getString("query") : "";

                int total_count = (wrapperObj.has("count")) ? wrapperObj.getInt("count") : 0;
                String total_amount = (wrapperObj.has("total_amount")) ? String.valueOf(wrapperObj.get("total_amount")) : "0";
                // Defaults to "" here, while the activity objects default to "0".
                String total_amount_api = (wrapperObj.has("total_amount_api")) ? wrapperObj.getString("total_amount_api") : "";


                // The colour depends only on module_name; the index i has no effect on it.
                Dashlet dashlet = new Dashlet("Not_today", module_name, module_label, query, total_count, total_amount, GetColorFromStaticMethod(context, i, module_name),total_amount_api);

                dashletArrayList.add(dashlet);

            }


        } catch (JSONException e) {
            // Any parse error ends the method here, and the entries added so far stay in both
            // lists.
            e.printStackTrace();
        }


    }


    /**
     * Rebuilds dashletArrayList from the results sorted by module_label via Utils.sortJsonArray
     * and leaves the today list empty. Each module's data rows are split into positives and
     * negatives. A module is added only when its data array has rows, even if its count is
     * non-zero. An element with no data array throws, which ends the whole parse.
     */
    public void setDashletArrayListResult(Context context, JSONArray dataArr) {

        dashletArrayList = new ArrayList<Dashlet>();
        dashletArrayListToday = new ArrayList<Dashlet>();

        myPreference = MySharedPreference.getInstance(context);
        Context = context;

        try {



            JSONArray  sorted_array=Utils.sortJsonArray(dataArr, "module_label");

            for (int i = 0; i < sorted_array.length(); i++) {
                JSONObject wrapperObj = sorted_array.getJSONObject(i);

                String module_name = (wrapperObj.has("module_name")) ? wrapperObj.getString("module_name") : "";
                String module_label = (wrapperObj.has("module_label")) ? wrapperObj.getString("module_label") : "";
                int total_count = (wrapperObj.has("count")) ? wrapperObj.getInt("count") : 0;
                String query = (wrapperObj.has("query")) ? wrapperObj.getString("query") : "";

                JSONArray data = wrapperObj.getJSONArray("data");

                ArrayList<HashMap<String, String>> positives = new ArrayList<>();
                ArrayList<HashMap<String, String>> negatives = new ArrayList<>();

                HashMap<String, String> map1;

                for (int j = 0; j < data.length(); j++) {
                    JSONObject MainObj = data.getJSONObject(j);

                    // positive_key is checked first, so a row with both positive_key and
                    // negative_key counts as positive. A row with none of the three markers is
                    // dropped.
                    if (MainObj.has("positive_key")) {

                        Iterator<String> iter = MainObj.keys();
                        map1 = new HashMap<>();
                        while (iter.hasNext()) {
                            String key = iter.next();

                            // Strips the prefix from each key, so positive_label becomes label and
                            // positive_count becomes count. getString turns numeric values into
                            // text, so every map value is a String.
                            map1.put(key.replace("positive_", ""), MainObj.getString(key));

                        }

                        map1.put("color", "#25a904");
                        map1.put("positive_negative_value", "positive");
                        positives.add(map1);

                    } else if (MainObj.has("negative_key")) {

                        // Mirrors the positive branch, stripping negative_ and using red.
                        Iterator<String> iter = MainObj.keys();
                        map1 = new HashMap<>();
                        while (iter.hasNext()) {
                            String key = iter.next();

                            map1.put(key.replace("negative_", ""), MainObj.getString(key));

                        }

                        map1.put("color", "#ed0404");
                        map1.put("positive_negative_value", "negative");
                        negatives.add(map1);
                    } else if (MainObj.has("positive_negative_value")) {
                        // Rows that already carry the marker are copied with their keys unchanged.
                        // Any value other than "positive", including an empty one, goes to
                        // negatives.
                        if (MainObj.getString("positive_negative_value").equals("positive")) {
                            Iterator<String> iter = MainObj.keys();
                            map1 = new HashMap<>();
                            while (iter.hasNext()) {
                                String key = iter.next();

                                map1.put(key, MainObj.getString(key));

                            }

                            map1.put("color", "#25a904");
                            positives.add(map1);
                        } else {
                            Iterator<String> iter = MainObj.keys();
                            map1 = new HashMap<>();
                            while (iter.hasNext()) {
                                String key = iter.next();

                                map1.put(key, MainObj.getString(key));

                            }

                            map1.put("color", "#ed0404");
                            negatives.add(map1);
                        }


                    }
                }

                // The new tile starts collapsed, with expand_flag false and an empty
                // total_amount_api.
                if (data != null && data.length() > 0)
                    dashletArrayList.add(new Dashlet(module_name, module_label, total_count, query, GetColorFromStaticMethod(context, i, module_name), positives, negatives, false, ""));


            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Before any setter runs, each call returns a separate empty list, so additions to it are not
     * kept. After that, the live list is returned.
     */
    public ArrayList<Dashlet> getDashletArrayList() {


        return dashletArrayList == null ? new ArrayList<Dashlet>() : dashletArrayList;
    }

    public ArrayList<Dashlet> getDashletArrayListToday() {
        return dashletArrayListToday == null ? new ArrayList<Dashlet>() : dashletArrayListToday;
    }

    public LinkedHashMap<String, ArrayList<ScoreCard>> getScoreCardArrayListPrimary() {
        return scoreCardArrayListPrimary == null ? new LinkedHashMap<String, ArrayList<ScoreCard>>() : scoreCardArrayListPrimary;
    }

    /**
     * Rebuilds the score-card map from up to three sections, in order: primary-group,
     * secondary-group and module_list. Each group becomes one map entry whose list holds its
     * cards, and its total is appended to TotalCountForLabel. Cards with count "0" are left out,
     * except in Call and Message secondary groups. The color argument is used for secondary and
     * module_list cards; primary cards get a colour chosen by their key.
     */
    public void setScoreCardArrayListPrimary(JSONObject scoreCard_wrapperObj, String primary_label, String color) {


        scoreCardArrayListPrimary = new LinkedHashMap<>();

        try {

            if (scoreCard_wrapperObj.has("primary-group")) {
                JSONArray primaryArr = scoreCard_wrapperObj.getJSONArray("primary-group");

                for (int j = 0; j < primaryArr.length(); j++) {
                    // label, key, data and each card's fields are required. A missing one throws
                    // and ends the whole method.
                    String label = primaryArr.getJSONObject(j).getString("label");
                    // "key" must be present, its value is not used
                    primaryArr.getJSONObject(j).getString("key");
                    JSONArray Data_arr = primaryArr.getJSONObject(j).getJSONArray("data");
                    ArrayList<ScoreCard> scoreCardArrayListinside = new ArrayList<>();
                    int mapTotalCount = 0;
                    for (int m = 0; m < Data_arr.length(); m++) {
                        JSONObject innerDataObj = Data_arr.getJSONObject(m);
                        String key = innerDataObj.getString("key");
                        String count_label = innerDataObj.getString("label");
                        // count arrives as text. It is summed with Integer.parseInt, and its text
                        // is compared with "0" to decide whether a card is made.
                        String count = innerDataObj.getString("count");
                        String count_query = innerDataObj.getString("query");
                        String total_amount = innerDataObj.has("total_amount") ? String.valueOf(innerDataObj.get("total_amount")) : "0";
                        String total_amount_api = innerDataObj.has("total_amount_api") ? innerDataObj.getString("total_amount_api") : "";
                        String color_code = "";

                        // Only these five keys get a colour; any other key gets an empty colour
                        // string.
                        if (key.equals("over_due"))
                            color_code = "#ff4c4c";
                        if (key.equals("today"))
                            color_code = "#4ca64c";
                        if (key.equals("tomorrow"))
                            color_code = "#ffc107";
                        if (key.equals("upcoming"))
                            color_code = "#607d8d";
                        if (key.equals("blank"))
                            color_code = "#536dfe";

                        mapTotalCount = mapTotalCount + Integer.parseInt(count);

                        if (!count.equals("0")) {


                            ScoreCard scoreCard = new ScoreCard(key, count_label, count, count_query, color_code, total_amount, "primary", total_amount_api);

                            scoreCardArrayListinside.add(scoreCard);
                        }


                    }

                    // For example, label Calls with counts 3, 0 and 2 gives the key "Calls (5)"
                    // and two cards. Two groups with the same label and total share a key, so the
                    // later group replaces the earlier entry while both totals are still appended.
                    String mapKey = label + " (" + mapTotalCount + ")";
                    scoreCardArrayListPrimary.put(mapKey, scoreCardArrayListinside);

                    TotalCountForLabel.add(mapTotalCount);

                }
            }

            if (scoreCard_wrapperObj.has("secondary-group")) {
                JSONArray secondaryArr = scoreCard_wrapperObj.getJSONArray("secondary-group");

                for (int j = 0; j < secondaryArr.length(); j++) {
                    // Read for every group but used only in the Call and Message branch.
                    String primary_key = secondaryArr.getJSONObject(j).getString("key");
                    String label = secondaryArr.getJSONObject(j).getString("label");

                    JSONArray DataArr = secondaryArr.getJSONObject(j).getJSONArray("data");
                    ArrayList<ScoreCard> scoreCardArrayListinside = new ArrayList<>();

                    int mapTotalCount = 0;
                    for (int m = 0; m < DataArr.length(); m++) {
                        JSONObject innerDataObj = DataArr.getJSONObject(m);
                        String key = innerDataObj.getString("key");
                        String count_label = innerDataObj.getString("label");
                        String count = innerDataObj.getString("count");
                        String count_query = innerDataObj.getString("query");
                        String total_amount = innerDataObj.has("total_amount") ? String.valueOf(innerDataObj.get("total_amount")) : "0";
                        String total_amount_api = innerDataObj.has("total_amount_api") ? innerDataObj.getString("total_amount_api") : "";

                        String color_code = "";
                        // For any primary_label other than Call or Message, every count is summed,
                        // the cards take the passed colour, and zero counts make no card.
                        if (!(primary_label.equals("Call") || primary_label.equals("Message"))) {

                            mapTotalCount = mapTotalCount + Integer.parseInt(count);

                            if (!count.equals("0")) {
                                ScoreCard scoreCard = new ScoreCard(key, count_label, count, count_query, color, total_amount, "secondary", total_amount_api);

                                scoreCardArrayListinside.add(scoreCard);
                            }
                        } else {

                            // Call and Message cards get a colour chosen by status key, stored as
                            // signed colour-int text, and are added even when their count is 0.
                            switch (key) {
                                case "Rejected":
                                    color_code = "-2348322";
                                    break;
                                case "Missed":
                                    color_code = "-14058336";
                                    break;
                                case "Not Held":
                                    color_code = "-1244156";
                                    break;

                                case "Sent":
                                    color_code = "-36075";
                                    break;
                                case "Planned":
                                    color_code = "-13484323";
                                    break;

                                case "Delivered":
                                    color_code = "-16734004";
                                    break;
                                case "Held":
                                    color_code = "-16744448";
                                    break;
                                case "Send":
                                    color_code = "-9002466";
                                    break;
                                case "Failed":
                                    color_code = "-9206376";
                                    break;
                                default:
                                    color_code = "-16744448";
                                    break;
                            }

                            // Only groups keyed Inbound or Outbound add to the total. For example,
                            // a group keyed Other with counts 4 and 1 shows as "label (0)" while
                            // still listing both cards.
                            if (primary_key.equals("Inbound")) {
                                mapTotalCount = mapTotalCount + Integer.parseInt(count);

                            }
                            if (primary_key.equals("Outbound")) {
                                mapTotalCount = mapTotalCount + Integer.parseInt(count);

                            }
                            ScoreCard scoreCard = new ScoreCard(key, count_label, count, count_query, color_code, total_amount, "secondary", total_amount_api);

                            scoreCardArrayListinside.add(scoreCard);


                        }


                    }

                    // The total is appended before the map entry is added here, the reverse of the
                    // primary order; the order in TotalCountForLabel is the same either way.
                    TotalCountForLabel.add(mapTotalCount);

                    String mapKey = label + " (" + mapTotalCount + ")";
                    scoreCardArrayListPrimary.put(mapKey, scoreCardArrayListinside);
                }

            }

            // All modules go into one fixed entry, "Module Wise", whose key carries no total,
            // while the summed total is still appended to TotalCountForLabel.
            if (scoreCard_wrapperObj.has("module_list")) {
                int total_count=0;
                JSONArray module_listArr = scoreCard_wrapperObj.getJSONArray("module_list");
                String count = "";
                String module_name = "";
                String module_label = "";

                String query = "";
                ArrayList<ScoreCard> scoreCardArrayList = new ArrayList<>();
                for (int p = 0; p < module_listArr.length(); p++) {
                    // A malformed module is skipped alone, and the other modules are still read.
                    try {
                        JSONObject module_object = module_listArr.getJSONObject(p);

                        module_name = module_object.getString("module_name");
                        module_label = module_object.getString("module_label");

                        count = module_object.getString("count");

                        query = module_object.getString("query");
                        String total_amount_api = module_object.has("total_amount_api") ? module_object.getString("total_amount_api") : "";
                        String total_amount = module_object.has("total_amount") ? String.valueOf(module_object.get("total_amount")) : "0";


                        if (!count.equals("0")) {


                            ScoreCard scoreCard = new ScoreCard(module_name, module_label, count, query, color, total_amount, "module_list", total_amount_api);

                            scoreCardArrayList.add(scoreCard);
                        }
                        total_count = total_count + Integer.parseInt(count);

                    } catch (JSONException je) {
                        je.printStackTrace();
                    }

                }
                String mapKey1 = "Module Wise";
                scoreCardArrayListPrimary.put(mapKey1, scoreCardArrayList);
                TotalCountForLabel.add(total_count);


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public ArrayList<UserWise> getUserWiseArrayList() {

        return userWiseArrayList == null ? new ArrayList<UserWise>() : userWiseArrayList;
    }

    /**
     * Replaces the user list. Entries with count "0" are skipped, and a malformed entry is skipped
     * alone. When key is non-empty, it goes into the slot that otherwise holds the entry's own
     * query, so every UserWise then shares that one value.
     */
    public void setUserWiseArrayList(JSONArray user_total_obj, String key) {

        userWiseArrayList = new ArrayList<>();
        String count = "";
        for (int i = 0; i < user_total_obj.length(); i++) {

            try {
                JSONObject object = user_total_obj.getJSONObject(i);
                String key_user_id = object.getString("key");
                String label = object.getString("label");
                count = object.getString("count");
                String query = object.getString("query");
                String total_amount_api = object.has("total_amount_api") ? object.getString("total_amount_api") : "";
                String total_amount = object.has("total_amount") ? String.valueOf(object.get("total_amount")) : "0";


                if (!count.equals("0")) {

                    UserWise userWise;

                    if (!key.isEmpty())
                        userWise = new UserWise(key_user_id, label, count, key, total_amount, total_amount_api);
                    else
                        userWise = new UserWise(key_user_id, label, count, query, total_amount, total_amount_api);
                    userWiseArrayList.add(userWise);
                }

            } catch (JSONException je) {
                je.printStackTrace();
            }


        }


    }

    /**
     * Returns the live list, not a copy, so changes made by a caller affect this object.
     */
    public ArrayList<Integer> getTotalCountForLabel() {
        return TotalCountForLabel;
    }

    /**
     * Returns "" when context is null. A color is saved per module name, so a module keeps the
     * same color on later calls. position is not used. checkCounter wraps around the palette, so
     * colors repeat once the palette is used up.
     */
    private String GetColorFromStaticMethod(Context context, int position, String module_name) {
        // A colour is stored under the preference key DashBoardModuleColor followed by the module
        // name. A stored null or empty value counts as not yet assigned.
        myPreference = MySharedPreference.getInstance(context);
        String result = "";
        if (context == null)
            return result;

        int[] mdcolor_500 = context.getResources().getIntArray(R.array.mdcolor_500);
        if (myPreference.getData("DashBoardModuleColor" + module_name) == null || myPreference.getData("DashBoardModuleColor" + module_name).equals("")) {
            // assign the next palette color and remember it for this module
            result = String.valueOf(mdcolor_500[checkCounter % mdcolor_500.length]);
            // Advances only when a new colour is handed out. Modules that reuse a saved colour do
            // not move the palette.
            checkCounter++;

            myPreference.saveData("DashBoardModuleColor" + module_name, result);

        } else {
            result = myPreference.getData("DashBoardModuleColor" + module_name);

        }


        return result;
    }


}
