package com.lordavia.musictracker.dblib;

/**
 * Holds the track metadata that Sound builds on. The fields are protected so that Sound's Parcel
 * constructor and writeToParcel can read and assign them directly, including fields that have no
 * setter here.
 */
public class SoundBase {
    protected long duration;
    protected String id;
    protected long size;
    protected String artist;
    protected String name;
    protected String album;
    protected String artwork;
    protected String permalink;

    public String getId() {
        return this.id;
    }

    public void setSize(long aSize) {
        this.size = aSize;
    }

    /**
     * Sound.setSource overwrites this id with one that carries a source prefix.
     */
    public void setId(String aId) {
        this.id = aId;
    }

    public String getArtist() {
        return this.artist;
    }

    public void setArtist(String aArtist) {
        this.artist = aArtist;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String aName) {
        this.name = aName;
    }

    public String getAlbum() {
        return this.album;
    }

    public void setArtwork(String aArtworkUrl) {
        this.artwork = aArtworkUrl;
    }

    public String getArtwork() {
        return this.artwork;
    }

    public String getPermalink() {
        return this.permalink;
    }
}
