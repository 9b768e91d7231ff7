package com.lordavia.musictracker.dblib;

/**
 * Describes one ambient sound by source URI, artwork and name. Its code separates preinstalled
 * sounds, below 100, from sounds stored in t_noise, whose code is their row id plus 100.
 */
public class Noise {
    private float defaultVolume = 0.5f;
    private String sourceUri;
    private String artwork;
    private String name;
    /**
     * -1 until set, so a Noise from the no-argument or URI constructor counts as preinstalled.
     */
    private int code = -1;

    public static boolean isPreinstalledId(int id) {
        return id < 100;
    }

    public Noise() {
    }

    /**
     * Example: row id 5 gives code 105.
     */
    public Noise(long id) {
        this.code = (int) id + 100;
    }

    public Noise(long id, Sound aSound) {
        this.sourceUri = aSound.getSourceUri();
        this.artwork = aSound.getArtwork();
        this.name = aSound.getName();
        this.code = (int) id + 100;
    }

    public Noise(String aSourceUri, String aArtworkUri) {
        this.sourceUri = aSourceUri;
        this.artwork = aArtworkUri;
    }

    public void setArtwork(String aArtworkUri) {
        this.artwork = aArtworkUri;
    }

    public boolean isPreinstalled() {
        return this.code < 100;
    }

    public String getArtwork() {
        return this.artwork;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSourceUri(String aSourceUri) {
        this.sourceUri = aSourceUri;
    }

    public String getSourceUri() {
        return this.sourceUri;
    }

    public void setName(String aTitle) {
        this.name = aTitle;
    }

    /**
     * Always 0.5, since no setter changes it.
     */
    public float getDefaultVolume() {
        return this.defaultVolume;
    }

    public String getName() {
        return this.name;
    }

    public int getCode() {
        return this.code;
    }
}
