/*
 * Holds one assigned user's row: the user id, the user name and TotalAmount are fixed when it is
 * built, while count, query and total_amount_api can be replaced through setters. Every field is a
 * String, and implementing Serializable lets Java serialization write all six of them.
 */
package com.valneza.enjaycrm.customModel;

import java.io.Serializable;

public class UserWise implements Serializable {

    private final String assigned_user_id;
    private final String assigned_user_name;
    private String count;
    private String query;
    /**
     * Read through getTotal_amount and never changed after construction, unlike total_amount_api,
     * which has its own setter.
     */
    private final String TotalAmount;
    private String total_amount_api;


    /**
     * The totalAmount argument fills TotalAmount and total_amount_api fills the separate mutable
     * field, so the two must not be swapped.
     */
    public UserWise(String assigned_user_id, String assigned_user_name, String count, String query, String totalAmount, String total_amount_api) {
        this.assigned_user_id = assigned_user_id;
        this.assigned_user_name = assigned_user_name;
        this.count = count;
        this.query = query;
        this.TotalAmount = totalAmount;
        this.total_amount_api = total_amount_api;
    }

    public String getTotal_amount_api() {
        return total_amount_api;
    }

    public void setTotal_amount_api(String total_amount_api) {
        this.total_amount_api = total_amount_api;
    }

    public String getAssignedUserName ( ) {
        return assigned_user_name;
    }

    public String getAssignedUserId ( ) {
        return assigned_user_id;
    }

    public String getQuery ( ) {
        return query;
    }

    public void setQuery ( String query ) {
        this.query = query;
    }

    public String getCount ( ) {
        return count;
    }

    public void setCount ( String count ) {
        this.count = count;
    }

    public String getTotal_amount ( ) {
        return TotalAmount;
    }
}
