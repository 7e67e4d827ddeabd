/*
 * Entry in the navigation list, built either as a menu item (icon and label) or as a person (name,
 * designation and id); the fields of the other form stay null. toString picks the displayed text:
 * a label of "Others" gives "", a null label gives the name, and any other label is returned as
 * is.
 */
package com.valneza.enjaycrm.model;

import com.mikepenz.iconics.IconicsDrawable;

public class NavigationMenuList {
    IconicsDrawable icon;
    String menuLabel;
    String Name, designation, id;

    public NavigationMenuList(String name, String designation, String id) {
        Name = name;
        this.designation = designation;
        this.id = id;
    }

    public NavigationMenuList(IconicsDrawable icon, String menuLabel) {
        this.icon = icon;
        this.menuLabel = menuLabel;
    }

    public IconicsDrawable getIcon() {
        return icon;
    }

    public String getMenuLabel() {
        return menuLabel;
    }

    public String getName() {
        return Name;
    }

    public String getDesignation() {
        return designation;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return (menuLabel != null && menuLabel.equals("Others")) ? "" : (menuLabel == null) ? Name : menuLabel;
    }
}
