package com.lordavia.musictracker.dblib;

import android.content.Context;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Exposes the database through one shared MusicStore, built on MusicDbHelper's shared helper, and
 * forwards each MusicStore call unchanged to MusicDao. getLikedSoundIds differs: it is not on the
 * interface, so callers need this class, and it turns the DAO's list into a set.
 */
public class MusicStoreImpl implements MusicStore {
    static MusicStore instance = null;
    static final Map<String, String> cache = new HashMap<>();
    private MusicDao dao;

    public MusicStoreImpl(Context context) {
        this.dao = new MusicDao(MusicDbHelper.getInstance(context));
    }

    /**
     * The first call creates the instance; later calls return it whatever context they pass.
     */
    public static final MusicStore getInstance(Context context) {
        if (instance == null) {
            instance = new MusicStoreImpl(context);
        }
        return instance;
    }

    @Override
    public long insertNoise(Sound aSound) {
        return this.dao.insertNoise(aSound);
    }

    @Override
    public Mix nextMixId() {
        return this.dao.nextMixId();
    }

    @Override
    public List<MixItem> getMixItems(long aMixId) {
        return this.dao.getMixItems(aMixId);
    }

    /**
     * An SQLException is passed to DbLogger.log and yields an empty set. Duplicate ids collapse
     * into one entry.
     */
    public Set<String> getLikedSoundIds(boolean withRemote) {
        List<String> likedSounds = new ArrayList<>();
        try {
            likedSounds = this.dao.getLikedSoundIds(withRemote);
        } catch (SQLException e) {
            DbLogger.log(e.getMessage());
        }
        Set<String> idSet = new HashSet<>();
        if (likedSounds != null && likedSounds.size() > 0) {
            for (String id : likedSounds) {
                idSet.add(id);
            }
        }
        return idSet;
    }

    @Override
    public void deleteMix(Mix aMix) {
        this.dao.deleteMix(aMix);
    }

    @Override
    public void saveMix(Mix aMix, List<MixItem> items) {
        this.dao.saveMix(aMix, items);
    }

    @Override
    public Mix getMix(long aMixId) {
        return this.dao.getMix(aMixId);
    }

    @Override
    public List<Mix> getAllMixes() {
        return this.dao.getAllMixes();
    }

    @Override
    public List<Noise> getAllNoises() {
        return this.dao.getAllNoises();
    }
}
