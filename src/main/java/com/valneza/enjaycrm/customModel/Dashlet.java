/*
 * Holds one dashboard tile: a module key and label, a count, query text, colour and amount
 * strings, and optionally lists of positive and negative detail rows with an expand flag. The two
 * constructors fill different fields. The nine-argument form sets the detail lists and expand flag
 * but leaves total_amount null. The eight-argument form sets total_amount but leaves the detail
 * lists null. getColor and getToday_color replace missing colours with black.
 */
package com.valneza.enjaycrm.customModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Dashlet implements Serializable {
    private String moduleKey;
    private String moduleLabel;
    private int count;
    private String countQuery;
    private String color;

    /**
     * Set only by the nine-argument constructor and setExpand_flag; otherwise it stays false.
     */
    private boolean expand_flag;
    /**
     * Each map is one detail row, holding the row's fields plus color and positive_negative_value
     * as built by Dashboard1.
     */
    private ArrayList<HashMap<String, String>> positive_array;
    private ArrayList<HashMap<String, String>> negative_array;
    private String total_amount;
    private String total_amount_api;


    private String today_module_name;
    private String today_module_label;
    private String today_color;
    private String today_total_amount;
    private int todayCount;
    private String todaysCountQuery;

    /**
     * todayCount and todaysCountQuery fill count and countQuery here, not the fields with today in
     * their names.
     */
    public Dashlet(String moduleKey, String moduleLabel, int todayCount, String todaysCountQuery, String color, ArrayList<HashMap<String, String>> positive_array, ArrayList<HashMap<String, String>> negative_array, boolean expand_flag, String total_amount_api) {

        this.moduleKey = moduleKey;
        this.moduleLabel = moduleLabel;
        this.count = todayCount;
        this.countQuery = todaysCountQuery;
        this.color = color;

        this.positive_array = positive_array;
        this.negative_array = negative_array;
        this.expand_flag = expand_flag;

        this.total_amount_api = total_amount_api;
    }

    // type is accepted but not stored
    public Dashlet(String type, String modulekey, String moduleLabel, String query, int count, String total_amount, String color,String total_amount_api) {

        this.moduleKey = modulekey;
        this.moduleLabel = moduleLabel;
        this.color = color;
        this.count = count;
        this.countQuery = query;
        this.total_amount = total_amount;
        this.total_amount_api = total_amount_api;

    }

    public String getTotal_amount_api() {
        return total_amount_api;
    }

    public void setTotal_amount_api(String total_amount_api) {
        this.total_amount_api = total_amount_api;
    }

    public boolean isExpand_flag() {
        return expand_flag;
    }

    public void setExpand_flag(boolean expand_flag) {
        this.expand_flag = expand_flag;
    }

    public ArrayList<HashMap<String, String>> getPositive_array() {
        return positive_array;
    }

    public void setPositive_array(ArrayList<HashMap<String, String>> positive_array) {
        this.positive_array = positive_array;
    }

    public ArrayList<HashMap<String, String>> getNegative_array() {
        return negative_array;
    }

    public void setNegative_array(ArrayList<HashMap<String, String>> negative_array) {
        this.negative_array = negative_array;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public String getToday_total_amount() {
        return today_total_amount;
    }

    // Get Module Key
    public String getModuleKey() {
        return moduleKey;
    }

    public String getModuleLabel() {
        return moduleLabel;
    }

    public String getToday_module_name() {
        return today_module_name;
    }

    public String getToday_module_label() {
        return today_module_label;
    }


    // Get Count
    public Integer getCount() {
        return count;
    }

    public void setCount(Integer value) {
        this.count = value;
    }

    public int getTodayCountInt() {
        return todayCount == 0 ? 0 : todayCount;
    }

    public Integer getTodayCount() {
        return todayCount;
    }

    public String getCountQuery() {
        return countQuery;
    }

    public String getTodaysCountQuery() {
        return todaysCountQuery;
    }

    /**
     * Falls back to "#000000" when the colour is null, empty or the text "false". Any other value
     * passes through in whatever form was stored, either a hex string or a decimal colour int.
     */
    public String getColor() {
        return ((color != null && !color.equals("") && !color.equals("false")) ? color : "#000000");
    }

    public void setColor(String Value) {
        this.color = Value;
    }

    public String getToday_color() {
        // Uses the same fallback rule as getColor, applied to today_color.
        return ((today_color != null && !today_color.equals("") && !today_color.equals("false")) ? today_color : "#000000");
    }
}
