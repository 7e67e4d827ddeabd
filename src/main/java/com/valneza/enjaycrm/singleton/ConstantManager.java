package com.valneza.enjaycrm.singleton;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The team and member lists of the team picker that is open now, published by the screen that
 * built them: one map per team (category_id, category_name, is_checked) and, at the same index,
 * the list of that team's members (sub_id, sub_category_name, category_id, is_checked). The last
 * writer wins.
 */
public class ConstantManager {

    public static ArrayList<HashMap<String, String>> parentItems = new ArrayList<>();
    public static ArrayList<ArrayList<HashMap<String, String>>> childItems = new ArrayList<>();

    private ConstantManager() {
    }
}
