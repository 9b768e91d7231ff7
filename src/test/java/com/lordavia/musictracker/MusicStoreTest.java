/*
 * Tests MusicStoreImpl against the started app's real music.db: duplicate sounds, upgrading from
 * the first schema version and the listing of mixes. The mix helper takes its Mix from nextMixId,
 * which is what lets a mix be listed after saveMix.
 */
package com.lordavia.musictracker;

import android.database.sqlite.SQLiteDatabase;

import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.MixItem;
import com.lordavia.musictracker.dblib.MusicStore;
import com.lordavia.musictracker.dblib.MusicStoreImpl;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.host.AppHost;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules of music.db that the jobs rest on.
 */
public class MusicStoreTest extends AppTestBase {

    private Mix mix(MusicStore store, String name, MixItem... items) {
        Mix mix = store.nextMixId();
        mix.setName(name);
        store.saveMix(mix, Arrays.asList(items));
        return mix;
    }

    @Test
    public void aSoundIsStoredOncePerSourceUri() {
        MusicStore store = MusicStoreImpl.getInstance(activity);
        Sound sound = new Sound();
        sound.setName("Harbour");
        sound.setSourceUri("file:///sdcard/Music/harbour.mp3");
        long id = store.insertNoise(sound);
        // A second insert of the same source uri returns the existing id and adds no row.
        assertEquals(id, store.insertNoise(sound));
        assertEquals(1, store.getAllNoises().size());
        // A noise's code is its row id plus 100, e.g. id 1 gives code 101.
        assertEquals(id + 100, store.getAllNoises().get(0).getCode());
    }

    @Test
    public void aVersionOneDatabaseGainsTheNoiseTable() {
        // Starts from a bare version 1 file: the old mix tables and no noise table.
        activity.deleteDatabase("music.db");
        SQLiteDatabase old = activity.openOrCreateDatabase("music.db", 0, null);
        old.execSQL("create table t_mix(_id integer PRIMARY KEY AUTOINCREMENT,mix_name varchar(50) not null,source_id varchar(50), is_active int ,is_default int )");
        old.execSQL("create table t_mix_noise(_id integer PRIMARY KEY AUTOINCREMENT,mix_id integer, source_uri varchar(255) ,artwork varchar(255),volume number,_index _index integer)");
        old.setVersion(1);
        old.close();
        // Comes after the file is closed and before getInstance, so the store below opens the
        // version 1 file.
        AppHost.newProcess();

        MusicStore store = MusicStoreImpl.getInstance(activity);
        Sound sound = new Sound();
        sound.setSourceUri("file:///sdcard/Music/harbour.mp3");
        // Inserting a noise succeeds only if the upgrade created the noise table.
        store.insertNoise(sound);
        assertEquals(1, store.getAllNoises().size());
    }

    @Test
    public void mixesComeNewestFirstWithTheirItemsAndUnsavedOnesAreSkipped() {
        MusicStore store = MusicStoreImpl.getInstance(activity);
        Mix unsaved = new Mix("Unsaved");
        // A Mix made by its constructor rather than by nextMixId is not listed after saveMix.
        store.saveMix(unsaved, Arrays.asList(new MixItem(1, 0.5f)));
        assertTrue(store.getAllMixes().isEmpty());

        mix(store, "First", new MixItem(1, 0.5f), new MixItem(2, 0.25f));
        mix(store, "Second", new MixItem(3, 1f));
        List<Mix> mixes = store.getAllMixes();
        assertEquals("Second", mixes.get(0).getName());
        assertEquals("3#1.0", mixes.get(0).encodeItems());
        assertEquals("1#0.5,2#0.25", mixes.get(1).encodeItems());
        // The two saved mixes took ids 1 and 2, so the next id is 3.
        assertEquals(3, store.nextMixId().getId());
    }
}
