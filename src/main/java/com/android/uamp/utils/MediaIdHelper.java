/*
 * Maps media ids to music ids; both methods return their argument unchanged, so a null id comes
 * back null.
 */
package com.android.uamp.utils;

/**
 * Media ids here are flat, such as "mix_" + Mix.getSourceId(), and the library keys its tracks by
 * the whole media id, so the music id is the media id itself.
 */
public class MediaIdHelper {

    public static String extractMusicId(String mediaId) {
        return mediaId;
    }

    public static String getMusicId(String mediaId) {
        return extractMusicId(mediaId);
    }
}
