package com.valneza.enjaycrm.customModel;

/**
 * A team member in the team and member picker: the member's user id (subId) and name, the id of
 * the team it belongs to, and whether it is checked ("YES" or "NO").
 */
public class AllTeamChildModel {

    private String categoryId;
    private String subId;
    private String subCategoryName;
    private String isChecked;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    public String getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }
}
