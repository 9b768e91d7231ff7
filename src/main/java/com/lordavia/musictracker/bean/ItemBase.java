/*
 * Base for list items, holding a title and a selected flag that NoiseItem inherits.
 */
package com.lordavia.musictracker.bean;

public class ItemBase {
    private String title;
    private boolean selected;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
