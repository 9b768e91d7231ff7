/*
 * Holds a saved mix of sound items and derives strings from it. encodeItems packs index and volume
 * pairs, getKey joins the item indexes with the id, and getSourceId puts a prefix on that key that
 * depends on whether the mix is a default one. MusicDao fills these objects from t_mix and
 * t_mix_noise and stores getSourceId in t_mix.source_id.
 */
package com.lordavia.musictracker.dblib;

import java.util.List;

public class Mix {
    private boolean active;
    private boolean isDefault;
    private List<MixItem> items;
    /**
     * -1 marks a mix without an id, and MusicDao.saveMix does nothing for such a mix.
     */
    private long id = -1;
    private String name;

    public Mix(int id) {
        this.id = id;
    }

    public Mix(String name) {
        this.name = name;
    }

    public List<MixItem> getItems() {
        return this.items;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(List<MixItem> items) {
        this.items = items;
    }

    @Deprecated
    public void setActive(boolean active) {
        this.active = active;
    }

    public String getName() {
        return this.name;
    }

    public void setDefault(boolean aDefault) {
        this.isDefault = aDefault;
    }

    public long getId() {
        return this.id;
    }

    /**
     * Example: a non-default mix with id 7 and item indexes 2 and 5 gives "custom_[2,5][7]". With
     * no items the key is empty, so the result is "custom_".
     */
    public String getSourceId() {
        String prefix = this.isDefault ? "preinstall" : "custom";
        return prefix + "_" + getKey();
    }

    /**
     * Example: items (2, 0.5f) and (5, 1.0f) give "2#0.5,5#1.0". Null or empty items give null,
     * not an empty string.
     */
    public String encodeItems() {
        if (this.items == null || this.items.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.items.size(); i++) {
            MixItem item = this.items.get(i);
            if (i > 0 && i < this.items.size()) {
                sb.append(",");
            }
            sb.append(item.getIndex());
            sb.append("#");
            sb.append(item.getVolume());
        }
        return sb.toString();
    }

    public String getKey() {
        if (this.items == null || this.items.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < this.items.size(); i++) {
            MixItem item = this.items.get(i);
            if (i > 0 && i < this.items.size()) {
                sb.append(",");
            }
            sb.append(item.getIndex());
        }
        sb.append("]");
        sb.append("[" + getId() + "]");
        return sb.toString();
    }
}
