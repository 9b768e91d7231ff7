package com.android.uamp.library;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;

import com.android.uamp.PlaybackHost;
import com.lordavia.musictracker.dblib.MusicStore;
import com.lordavia.musictracker.dblib.MusicStoreImpl;
import com.lordavia.musictracker.dblib.Noise;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Music source backed by the local music store. Item lookups are delegated
 * to the hosting context when it is a {@link PlaybackHost}.
 */
public class DatabaseMusicSource implements MusicSource {

	private PlaybackHost host;


	private MusicStore database;

	public DatabaseMusicSource(Context ctx) {

		database = new MusicStoreImpl(ctx);

		// Lookups need the context to also be a PlaybackHost; otherwise host stays null and
		// getItem returns null for every id.
		if (ctx instanceof PlaybackHost) {
			host = (PlaybackHost) ctx;
		}
	}

	@Override
	public Noise getItem(int id) {
		Noise song = null;
		if (host != null)
			song = host.getItem(id);

		return song;
	}

	@Override
	public Iterator<MediaMetadataCompat> getMetadataIterator() {
		// Always an empty iterator, whatever the store holds.
		List<MediaMetadataCompat> media = new ArrayList<MediaMetadataCompat>();

		return media.iterator();
	}


}
