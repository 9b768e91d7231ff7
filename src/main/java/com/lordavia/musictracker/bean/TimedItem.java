package com.lordavia.musictracker.bean;

public class TimedItem {
    private long duration;
    private int volume;
    private String label;
    private String detail;


    public TimedItem(long duration, int volume, String label) {
        this.duration = duration;
        this.volume = volume;
        this.label = label;
    }

    /**
     * Same as the three-argument constructor, then sets detail. Detail stays null when the shorter
     * form is used.
     */
    public TimedItem(long duration, int volume, String label, String detail) {
        this(duration, volume, label);
        setDetail(detail);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getDuration() {
        return duration;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
