/*
 * Exercises MediaLibrary directly over a DatabaseMusicSource, with tracks that carry only a media
 * id and the __SOURCE__ value. Adding a track whose id is already listed must replace it, and
 * after a removal a newly added track must be the only one listed.
 */
package com.lordavia.musictracker;

import android.support.v4.media.MediaMetadataCompat;

import com.android.uamp.library.DatabaseMusicSource;
import com.android.uamp.library.MediaLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The track list that MusicService's library keeps beside its lookup by media id.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

    private static MediaMetadataCompat track(String mediaId, String source) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString("__SOURCE__", source)
                .build();
    }

    private static List<String> sources(MediaLibrary library) {
        List<String> sources = new ArrayList<>();
        for (MediaMetadataCompat track : library.getMetadataList()) {
            sources.add(track.getString("__SOURCE__"));
        }
        return sources;
    }

    @Test
    public void anEditedMixReplacesItsTrackAndAMixAddedAfterARemovalIsListed() {
        MediaLibrary library = new MediaLibrary(new DatabaseMusicSource(RuntimeEnvironment.getApplication()));
        // Both adds go to index 0 with the same id; the second must replace the first, not sit
        // beside it.
        library.addItem(0, track("mix_custom_[1][4]", "1#0.5"));
        library.addItem(0, track("mix_custom_[1][4]", "1#0.9"));
        assertEquals(Arrays.asList("1#0.9"), sources(library));

        // Removing leaves the list empty, so the next add at index 0 yields a one-entry list.
        library.removeItem("mix_custom_[1][4]");
        library.addItem(0, track("mix_custom_[2][5]", "2#0.5"));
        assertEquals(Arrays.asList("2#0.5"), sources(library));
    }
}
