package com.android.uamp.library;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.android.uamp.utils.LogUtils;
import com.lordavia.musictracker.dblib.Noise;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Simple data provider for music tracks. The actual metadata source is delegated to a
 * MusicSource defined by a constructor argument of this class.
 */
public class MediaLibrary {

    private static final String LOG_TAG = LogUtils.makeLogTag(MediaLibrary.class);



    private MusicSource source;

    // Caches for music track data:

    private final ConcurrentMap<String, MediaEntry> itemsById;
    /**
     * Backed by a concurrent map, so add, remove and contains need no lock. It is cleared only by
     * clearCaches; removeItem leaves selections in place.
     */
    private final Set<String> selectedIds;
	/**
	 * Keeps track order and may be inserted into at a position, while itemsById gives lookup by
	 * media id. Getters read it without the lock.
	 */
	private List<MediaMetadataCompat> items;

	enum State {
        NON_INITIALIZED, INITIALIZING, INITIALIZED
    }

    /**
     * Volatile so unsynchronized readers see changes made inside the synchronized methods.
     */
    private volatile State state = State.NON_INITIALIZED;

    public interface LoadCallback {
        void onMediaReady(boolean success);
    }

    public MediaLibrary(MusicSource source) {
        this.source = source;
		items = new ArrayList<MediaMetadataCompat>();
		itemsById = new ConcurrentHashMap<>();
		selectedIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    }

    private MediaBrowserCompat.MediaItem toMediaItem(MediaMetadataCompat metadata) {
        return new MediaBrowserCompat.MediaItem(metadata.getDescription(),
				MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Synchronized so two loads cannot fill the caches at once. It only loads from
     * NON_INITIALIZED, so a call made after a load finished does nothing.
     */
    private synchronized void initialize() {
        try {
            if (state == State.NON_INITIALIZED) {
				state = State.INITIALIZING;

				Iterator<MediaMetadataCompat> tracks = source.getMetadataIterator();
				List<MediaMetadataCompat> list = new ArrayList<>();

				while (tracks.hasNext()) {
					MediaMetadataCompat item = tracks.next();
					list.add(item);
					String musicId = item.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
					// With a duplicate media id, the later track replaces the map entry, but both
					// stay in the list.
					itemsById.put(musicId, new MediaEntry(musicId, item));
				}

				// The list is swapped in only after the whole iterator has been read, so a failure
				// partway leaves the previous list in place.
				items = list;
				state = State.INITIALIZED;
			}
        } finally {
            if (state != State.INITIALIZED) {
                // Something bad happened, so we reset state to NON_INITIALIZED to allow
                // retries
                state = State.NON_INITIALIZED;
            }
        }
    }

    private synchronized void clearCaches() {
		items.clear();
		itemsById.clear();
        selectedIds.clear();
    }


    public Noise getItem(int id) {

        return source.getItem(id);
    }

	/**
	 * Get a shuffled list of all tracks.
	 */
	public Iterable<MediaMetadataCompat> getShuffledMetadata() {
		// Built from the map, so a duplicated media id appears once.
		if (state != State.INITIALIZED) {
			return Collections.emptyList();
		}
		List<MediaMetadataCompat> shuffled = new ArrayList<>(itemsById.size());
		for (MediaEntry entry : itemsById.values()) {
			shuffled.add(entry.metadata);
		}
		Collections.shuffle(shuffled);
		return shuffled;
	}

	/**
	 * Get the tracks whose title contains the query
	 */
	public Iterable<MediaMetadataCompat> searchByTitle(String query) {
		return filterByField(MediaMetadataCompat.METADATA_KEY_TITLE, query);
	}
	/**
	 * Get the tracks whose given metadata field contains the query, ignoring case
	 */
	Iterable<MediaMetadataCompat> filterByField(String field, String query) {
		if (state != State.INITIALIZED) {
			return Collections.emptyList();
		}
		ArrayList<MediaMetadataCompat> result = new ArrayList<>();
		// Lowercased with Locale.US so matching does not depend on the device locale. The query
		// must not be null, and every track must carry the field.
		query = query.toLowerCase(Locale.US);
		for (MediaEntry entry : itemsById.values()) {
			if (entry.metadata.getString(field).toLowerCase(Locale.US)
					.contains(query)) {
				result.add(entry.metadata);
			}
		}
		return result;
	}

	/**
	 * Lists the playable items in list order and skips media ids that start with "mix". It does
	 * not check state.
	 */
	public List<MediaBrowserCompat.MediaItem> getMediaItems(String query, Resources resources) {

		List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();
		for (MediaMetadataCompat metadata : items) {
			String musicId = metadata.getDescription().getMediaId();

			if (musicId != null && musicId.startsWith("mix")){
				continue;
			}
			result.add(this.toMediaItem(metadata));

		}
		return result;

	}

    /**
     * Loads the track list from the source in the background and caches it,
     * keying tracks by media id.
     */
    public void retrieveMediaAsync(final LoadCallback callback) {
        LogUtils.log(LOG_TAG, "retrieveMediaAsync called");

        // While a load is running (INITIALIZING), another task still starts. Its initialize()
        // waits for the lock, does nothing, and then reports the resulting state.
        if (state == State.INITIALIZED) {
            // Nothing to do, execute callback immediately
            if (callback != null) {
                callback.onMediaReady(true);
            }
            return;
        }

        // Asynchronously load the music catalog in a separate thread
        AsyncTask<Void, Void, State> task = new AsyncTask<Void, Void, State>() {
            @Override
            protected State doInBackground(Void... params) {
                initialize();
                // Read after initialize() returns. onPostExecute then passes it to the callback on
                // the main thread.
                return state;
            }

            @Override
            protected void onPostExecute(State current) {
                if (callback != null) {
                    callback.onMediaReady(current == State.INITIALIZED);
                }
            }
        };

        task.execute();
    }

    public void setSelected(String id, boolean selected) {
        if (selected) {
            this.selectedIds.add(id);
        } else {
            this.selectedIds.remove(id);
        }
    }

	/**
	 * Adds or updates a song using its media id
	 *
	 * @param position
	 * @param metadata
	 * @return boolean indicating whether the song is new
	 */
	public synchronized boolean addItem(int position, MediaMetadataCompat metadata) {

		String mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);

		boolean isExists = itemsById.containsKey(mediaId);

		MediaEntry previous = itemsById.put(mediaId, new MediaEntry(mediaId, metadata));

		// A single added item marks the library as loaded, so a later retrieveMediaAsync returns
		// at once without reading the source.
		if (state == State.NON_INITIALIZED) {
			state = State.INITIALIZED;
		}

		// For an existing id the list entry is replaced in place, as the map entry is.
		if (isExists) {
			Collections.replaceAll(items, previous.metadata, metadata);
			return false;
		} else {
			// Position 0 or out of range appends. For example, with 3 items, position 1
			// inserts at index 1, while 0 or 3 appends.
			if (position > 0 && position < items.size()) {
				items.add(position, metadata);
			} else {
				items.add(metadata);
			}
			return true;
		}
	}

	/**
	 * Get a list containing all songs
	 */
	public Iterable<MediaMetadataCompat> getMetadataList() {

		if (state != State.INITIALIZED) {
			return Collections.emptyList();
		}


		// The live list, so later adds and removals show through to the caller.
		return items;
	}

	/**
	 * Get the tracks whose album contains the query
	 */
	public Iterable<MediaMetadataCompat> searchByAlbum(String album) {
		return filterByField(MediaMetadataCompat.METADATA_KEY_ALBUM, album);
	}

	/**
	 * Get the tracks whose artist contains the query
	 */
	public Iterable<MediaMetadataCompat> searchByArtist(String artist) {
		return filterByField(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
	}

	/**
	 * Marks the library as not initialized and clears all caches.
	 */

	public synchronized void reset() {
		// State drops first, so getters that check it return empty lists and not half-cleared
		// ones.
		this.state = State.NON_INITIALIZED;
		this.clearCaches();
	}

	public MediaMetadataCompat getMetadata(String id) {

		if (itemsById.containsKey(id)) {
			return itemsById.get(id).metadata;
		}
		return null;
	}

    public boolean isSelected(String id) {
        return this.selectedIds.contains(id);
    }


	/**
	 * Removes a song using its media id
	 *
	 * @param mediaId
	 */
	public synchronized void removeItem(String mediaId) {

		boolean isExists = itemsById.containsKey(mediaId);

		MediaEntry removed = null;
		// An unknown id does nothing. The list entry removed is the metadata held by the map
		// entry.
		if (isExists) {
			removed = itemsById.remove(mediaId);
			if (items != null)
				items.remove(removed.metadata);
		}
	}
}
