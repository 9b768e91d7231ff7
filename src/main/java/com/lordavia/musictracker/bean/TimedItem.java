/*
 * Holds a labelled entry tied to a mix by its id and a position index, with an optional detail
 * string. The four-argument constructor delegates to the three-argument one and then sets the
 * detail.
 */
package com.lordavia.musictracker.bean;

public class TimedItem {
    private long mixId;
    private int index;
    private String label;
    private String detail;


    public TimedItem(long mixId, int index, String label) {
        this.mixId = mixId;
        this.index = index;
        this.label = label;
    }

    public TimedItem(long mixId, int index, String label, String detail) {
        this(mixId, index, label);
        setDetail(detail);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getMixId() {
        return mixId;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
