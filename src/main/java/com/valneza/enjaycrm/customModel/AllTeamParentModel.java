package com.valneza.enjaycrm.customModel;

import java.util.ArrayList;

/**
 * A team in the team and member picker: its id and name, its members, and whether the whole team
 * is checked ("YES" or "NO").
 */
public class AllTeamParentModel {

    private String categoryId;
    private String categoryName;
    private String isChecked;
    private ArrayList<AllTeamChildModel> subCategory;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }

    public ArrayList<AllTeamChildModel> getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(ArrayList<AllTeamChildModel> subCategory) {
        this.subCategory = subCategory;
    }
}
