/*
 * Bridges the store and the media session: createSound wraps a saved mix as a Sound, and
 * buildMetadata copies a Sound's id, name, artist, artwork and source uri into session metadata.
 * The extra "__SOURCE__" key carries the encoded mix to the player, and the tests read it back
 * from the controller to see what is playing.
 */
package com.lordavia.musictracker.util;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;

import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.Sound;

public class MediaUtils {

    /**
     * A mix as a playable sound: its id is "mix_" + the mix's source id, and its source uri holds
     * the encoded items, which LocalPlayback reads back.
     */
    public static Sound createSound(Context context, Mix mix) {
        Sound sound = new Sound();
        sound.setSource(mix.getSourceId(), Sound.SourceType.Mix);
        sound.setName(mix.getName());
        // Comma-separated index#volume pairs, such as "1#0.5,3#0.5".
        sound.setSourceUri(mix.encodeItems());
        return sound;
    }

    /**
     * The metadata that the playback reads, "__SOURCE__" being the sound's source uri.
     */
    public static MediaMetadataCompat buildMetadata(Sound sound) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, sound.getId())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, sound.getName())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, sound.getArtist())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, sound.getArtwork())
                .putString("__SOURCE__", sound.getSourceUri())
                .build();
    }
}
