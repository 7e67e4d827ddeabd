package com.valneza.enjaycrm.activity.DynamicList;

/**
 * One field of a module's list view: its key, its label, and whether the user shows it in the list.
 */
public class FieldsList {

    private final String name;
    private final String display_name;
    private boolean selected;

    public FieldsList(String name, String display_name, boolean selected) {
        this.name = name;
        this.display_name = display_name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
