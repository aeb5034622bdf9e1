/*
 * Mutable holder for one drawer entry, built either as a main item with a sub-item visibility flag
 * or as a sub-item alone.
 */
package com.belmeno.lcrcom.models;

public class DrawerItem {
    private String item;
    private Boolean subItemVisibility = false;
    private String subItem;

    /**
     * Passing null for the flag replaces the false default with null.
     */
    public DrawerItem(String item, Boolean subItemVisibility) {
        this.item = item;
        this.subItemVisibility = subItemVisibility;
    }

    /**
     * Leaves item null and subItemVisibility at its false default.
     */
    public DrawerItem(String subItem) {
        this.subItem = subItem;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public Boolean getSubItemVisibility() {
        return subItemVisibility;
    }

    public void setSubItemVisibility(Boolean subItemVisibility) {
        this.subItemVisibility = subItemVisibility;
    }

    public String getSubItem() {
        return subItem;
    }

    public void setSubItem(String subItem) {
        this.subItem = subItem;
    }
}
