package com.lordavia.musictracker.dblib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the SQL behind MusicStoreImpl against the shared helper's database and maps rows of
 * t_noise, t_mix, t_mix_noise and t_sound to Noise, Mix, MixItem and sound-id values. A mix is
 * spread over two tables, so saveMix and deleteMix each write t_mix and t_mix_noise, and the mix
 * readers join the two. Mix ids follow a provisional-then-stored path: nextMixId proposes one, and
 * saveMix replaces it with the row id SQLite assigns on insert.
 */
public class MusicDao {
    private SQLiteOpenHelper helper;

    MusicDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    private SQLiteOpenHelper getDatabase() {
        return this.helper;
    }

    /**
     * Deduplicates by source URI. If a t_noise row with the same source_uri exists, its id is
     * returned and nothing is written. Otherwise a new row is inserted and its row id is returned;
     * SQLiteDatabase.insert gives -1 when the insert fails.
     */
    long insertNoise(Sound aSound) {
        String sourceUri = aSound.getSourceUri();
        Cursor cursor = null;
        long id;
        try {
            String querySql = "select _id from t_noise where source_uri=?";
            cursor = getDatabase().getReadableDatabase().rawQuery(querySql, new String[]{sourceUri});
            if (cursor.moveToNext()) {
                id = cursor.getInt(0);
            } else {
                id = -1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (-1 == id) {
            ContentValues values = new ContentValues();
            values.put("artwork", aSound.getArtwork());
            values.put("name", aSound.getName());
            values.put("source_uri", sourceUri);
            id = getDatabase().getWritableDatabase().insert("t_noise", null, values);
        }
        return id;
    }

    /**
     * Returns a provisional Mix whose id is one more than the largest t_mix id, for example 8 when
     * the largest is 7. No row is written here; saveMix writes it later and adopts the id that its
     * insert returns.
     */
    Mix nextMixId() {
        Cursor cursor = null;
        int mixId = 0;
        try {
            cursor = getDatabase().getReadableDatabase().rawQuery("select max(_id) from t_mix", null);
            if (cursor.moveToNext()) {
                mixId = cursor.getInt(0);
            }
            return new Mix(mixId + 1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null when no row matches. Because of the inner join, that includes a t_mix row that
     * has no t_mix_noise rows.
     */
    Mix getMix(long aMixId) {
        Mix mix = null;
        Cursor cursor = null;
        try {
            String querySql = "select a.*, b._index, b.volume from t_mix as a inner join t_mix_noise as b on a._id = b.mix_id where a._id = ?";
            cursor = getDatabase().getReadableDatabase().rawQuery(querySql, new String[]{Long.toString(aMixId)});
            if (cursor.moveToNext()) {
                String mixName = cursor.getString(cursor.getColumnIndex("mix_name"));
                boolean active = cursor.getInt(cursor.getColumnIndex("is_active")) > 0;
                boolean def = cursor.getInt(cursor.getColumnIndex("is_default")) > 0;
                mix = new Mix(mixName);
                mix.setId(aMixId);
                mix.setDefault(def);
                mix.setActive(active);
                int _index = cursor.getInt(cursor.getColumnIndex("_index"));
                float volume = cursor.getFloat(cursor.getColumnIndex("volume"));
                List<MixItem> items = new ArrayList<>();
                items.add(new MixItem(_index, volume));
                mix.setItems(items);
            }
            return mix;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * With withRemote false, only Local sounds count, and the query ends with "and _type=1", the
     * value of Sound.SourceType.Local.
     */
    List<String> getLikedSoundIds(boolean withRemote) {
        Cursor cursor = null;
        String sql = "select _id from t_sound where liked=1";
        if (!withRemote) {
            sql = "select _id from t_sound where liked=1 and _type=" + Sound.SourceType.Local.getValue();
        }
        List<String> ids = new ArrayList<>();
        try {
            cursor = getDatabase().getReadableDatabase().rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                String soundId = cursor.getString(0);
                ids.add(soundId);
            }
            return ids;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the t_mix row and then all of its t_mix_noise rows, both keyed by the mix's current
     * id.
     */
    void deleteMix(Mix aMix) {
        getDatabase().getWritableDatabase().delete("t_mix", "_id=?", new String[]{Long.toString(aMix.getId())});
        getDatabase().getWritableDatabase().delete("t_mix_noise", "mix_id=?", new String[]{Long.toString(aMix.getId())});
    }

    /**
     * Upserts a mix and replaces its items. A mix still at id -1 is ignored entirely. is_active
     * and is_default are always written as false.
     */
    void saveMix(Mix aMix, List<MixItem> items) {
        if (aMix.getId() != -1) {
            Cursor cursor = getDatabase().getReadableDatabase().rawQuery("select _id from t_mix where _id=?", new String[]{Long.toString(aMix.getId())});
            boolean exists = false;
            if (cursor.moveToNext()) {
                exists = true;
            }
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("is_active", false);
            values.put("is_default", false);
            values.put("source_id", aMix.getSourceId());
            values.put("mix_name", aMix.getName());
            // An existing row is updated in place. Otherwise SQLite assigns the row id on insert
            // and setId adopts it, so the item rows below point at the stored id. source_id was
            // built from the id the mix held before this step.
            if (exists) {
                getDatabase().getWritableDatabase().update("t_mix", values, "_id=?", new String[]{Long.toString(aMix.getId())});
            } else {
                long id = getDatabase().getWritableDatabase().insert("t_mix", null, values);
                aMix.setId(id);
            }
            // Old item rows are deleted first, so the new list replaces the old one instead of
            // adding to it. The new rows come from the items argument, not from aMix.getItems().
            getDatabase().getWritableDatabase().delete("t_mix_noise", "mix_id=?", new String[]{Long.toString(aMix.getId())});
            // values is reused for every item row; each pass sets the same three keys and
            // overwrites the previous row's values.
            values.clear();
            for (MixItem item : items) {
                values.put("_index", item.getIndex());
                values.put("mix_id", aMix.getId());
                values.put("volume", item.getVolume());
                getDatabase().getWritableDatabase().insert("t_mix_noise", null, values);
            }
        }
    }

    /**
     * Builds every mix that has at least one item, since the inner join drops empty mixes, with
     * the highest id first. Only t_mix's _id is selected, so the _id column here is the mix id.
     * The first row of a mix creates the Mix, and later rows add items to it. LinkedHashMap keeps
     * the descending order in which mixes first appear.
     */
    List<Mix> getAllMixes() {
        Cursor cursor = null;
        try {
            String querySql = "select a.*, b._index, b.volume from t_mix as a inner join t_mix_noise as b on a._id = b.mix_id order by a._id desc ";
            cursor = getDatabase().getReadableDatabase().rawQuery(querySql, null);
            Map<Long, Mix> mixes = new LinkedHashMap<>();
            while (cursor.moveToNext()) {
                long mixId = cursor.getLong(cursor.getColumnIndex("_id"));
                int _index = cursor.getInt(cursor.getColumnIndex("_index"));
                float volume = cursor.getFloat(cursor.getColumnIndex("volume"));
                if (!mixes.containsKey(mixId)) {
                    String mixName = cursor.getString(cursor.getColumnIndex("mix_name"));
                    boolean active = cursor.getInt(cursor.getColumnIndex("is_active")) > 0;
                    boolean def = cursor.getInt(cursor.getColumnIndex("is_default")) > 0;
                    Mix mix = new Mix(mixName);
                    mix.setId(mixId);
                    mix.setDefault(def);
                    mix.setActive(active);
                    List<MixItem> items = new ArrayList<>();
                    items.add(new MixItem(_index, volume));
                    mix.setItems(items);
                    mixes.put(mixId, mix);
                } else {
                    Mix mix = mixes.get(mixId);
                    mix.getItems().add(new MixItem(_index, volume));
                }
            }
            return new ArrayList<>(mixes.values());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns a mix's items sorted by _index, or an empty list when the mix has no items or does
     * not exist. The joined is_active column is not read.
     */
    List<MixItem> getMixItems(long aMixId) {
        Cursor cursor = null;
        List<MixItem> noises = new ArrayList<>();
        try {
            String querySql = "select a.*,b.is_active from t_mix_noise   a inner join t_mix   b on a.mix_id=b._id where b._id=? order by a._index asc ";
            cursor = getDatabase().getReadableDatabase().rawQuery(querySql, new String[]{Long.toString(aMixId)});
            while (cursor.moveToNext()) {
                float volume = cursor.getFloat(cursor.getColumnIndex("volume"));
                int _index = cursor.getInt(cursor.getColumnIndex("_index"));
                MixItem item = new MixItem(_index, volume);
                noises.add(item);
            }
            return noises;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each row becomes a Noise built from its row id, so its code is id + 100. For example, row 3
     * gives code 103, which Noise.isPreinstalled treats as not preinstalled.
     */
    List<Noise> getAllNoises() {
        Cursor cursor = null;
        List<Noise> noises = new ArrayList<>();
        try {
            cursor = getDatabase().getReadableDatabase().rawQuery("select * from t_noise", null);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String sourceUri = cursor.getString(cursor.getColumnIndex("source_uri"));
                String artwork = cursor.getString(cursor.getColumnIndex("artwork"));
                Noise noise = new Noise(id);
                noise.setArtwork(artwork);
                noise.setSourceUri(sourceUri);
                noise.setName(name);
                noises.add(noise);
            }
            return noises;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
