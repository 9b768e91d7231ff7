package com.lordavia.musictracker.dblib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes one track with its source and playback data on top of SoundBase's fields, and can be
 * passed between Android components as a Parcel. The Parcel constructor reads fields in exactly
 * the order writeToParcel writes them, so the two must change together. setSource derives the id
 * from the source type. SourceType's numbers are the values compared with t_sound._type.
 */
public class Sound extends SoundBase implements Parcelable {
    /**
     * CREATOR lets the platform rebuild Sound objects from a Parcel; its two interface methods
     * forward to newSound and newSoundArray.
     */
    public static final Parcelable.Creator<Sound> CREATOR = new Parcelable.Creator<Sound>() {
        public Sound newSound(Parcel aParcel) {
            return new Sound(aParcel);
        }

        public Sound[] newSoundArray(int aSize) {
            return new Sound[aSize];
        }

        @Override
        public Sound createFromParcel(Parcel in) {
            return newSound(in);
        }

        @Override
        public Sound[] newArray(int size) {
            return newSoundArray(size);
        }
    };
    private String artistId;
    private long createdAt;
    private String genre;
    private boolean liked;
    private long lastPlayed;
    private int playCount;
    private String localPath;
    private String sourceUri;
    private String sourceId;
    private boolean deleted;
    private int trackNumber;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The numbers are persisted; for example, Local is 1, which MusicDao.getLikedSoundIds compares
     * with t_sound._type. Changing them would break the match with stored rows.
     */
    public static enum SourceType {
        Local(1),
        SoundCloud(2),
        RemoteUnknown(3),
        Mix(4);

        private final int value;

        private SourceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public Sound() {
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    /**
     * Builds the id by putting a prefix that depends on the source before aId: "local_" for Local,
     * "s_" for SoundCloud, "mix_" for Mix and "r_" for RemoteUnknown. For example, setSource("42",
     * SoundCloud) sets id "s_42" and sourceId "42".
     */
    public void setSource(String aId, SourceType aSource) {
        setSourceId(aId);
        setPlayCount(aSource.getValue());
        // Local has no case below, so it keeps this default prefix.
        String addId = "local_" + aId;
        switch (aSource) {
            case SoundCloud:
                addId = "s_" + aId;
                break;
            case Mix:
                addId = "mix_" + aId;
                break;
            case RemoteUnknown:
                addId = "r_" + aId;
                break;
        }
        setId(addId);
    }

    /**
     * Reads in writeToParcel's order. A field added to one must be added at the same position in
     * the other, or every later field is misread.
     */
    protected Sound(Parcel in) {
        this.id = in.readString();
        this.sourceId = in.readString();
        this.artist = in.readString();
        this.name = in.readString();
        this.album = in.readString();
        this.artwork = in.readString();
        this.permalink = in.readString();
        this.size = in.readLong();
        this.duration = in.readLong();
        this.createdAt = in.readLong();
        this.lastPlayed = in.readLong();
        this.localPath = in.readString();
        this.genre = in.readString();
        // Booleans travel as one byte each, with nonzero meaning true.
        this.liked = in.readByte() != 0;
        this.deleted = in.readByte() != 0;
        this.sourceUri = in.readString();
        this.playCount = in.readInt();
        this.trackNumber = in.readInt();
        this.artistId = in.readString();
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setLastPlayed(long lastPlayed) {
        this.lastPlayed = lastPlayed;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceUri(String aUri) {
        this.sourceUri = aUri;
    }

    public String getArtistId() {
        return this.artistId;
    }

    public void setLocalPath(String aLocalPath) {
        this.localPath = aLocalPath;
    }

    public long getLastPlayed() {
        return this.lastPlayed;
    }

    public String getSourceUri() {
        return this.sourceUri;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.sourceId);
        dest.writeString(this.artist);
        dest.writeString(this.name);
        dest.writeString(this.album);
        dest.writeString(this.artwork);
        dest.writeString(this.permalink);
        dest.writeLong(this.size);
        dest.writeLong(this.duration);
        dest.writeLong(this.createdAt);
        dest.writeLong(this.lastPlayed);
        dest.writeString(this.localPath);
        dest.writeString(this.genre);
        dest.writeByte((byte) (this.liked ? 1 : 0));
        dest.writeByte((byte) (this.deleted ? 1 : 0));
        dest.writeString(this.sourceUri);
        dest.writeInt(this.playCount);
        dest.writeInt(this.trackNumber);
        dest.writeString(this.artistId);
    }
}
