package com.valneza.enjaycrm.customModel;

import java.io.Serializable;

/**
 * One score-card tile of a dashboard: the key it filters on, its label, the record count and the
 * query that lists those records, the tile color and the amounts. fieldType tells where the tile
 * comes from ("primary", "secondary", "module_list", or "" for a user's tile). Serializable
 * because it is passed to ScoreCardActivity as an intent extra. All values are kept as strings.
 */
public class ScoreCard implements Serializable {

    private final String key;
    private final String label;
    private String count;
    private final String query;
    private final String color;
    private final String totalAmount;
    private final String fieldType;
    private final String total_amount_api;

    public ScoreCard(String key, String label, String count, String query, String color, String totalAmount, String fieldType, String total_amount_api) {
        this.key = key;
        this.label = label;
        this.count = count;
        this.query = query;
        this.color = color;
        this.totalAmount = totalAmount;
        this.fieldType = fieldType;
        this.total_amount_api = total_amount_api;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getQuery() {
        return query;
    }

    public String getColor() {
        return color;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getTotal_amount_api() {
        return total_amount_api;
    }
}
