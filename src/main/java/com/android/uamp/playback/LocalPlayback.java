package com.android.uamp.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.android.uamp.MusicService;
import com.android.uamp.R;
import com.android.uamp.utils.LogUtils;
import com.android.uamp.utils.MediaIdHelper;
import com.android.uamp.library.MediaLibrary;
import com.lordavia.musictracker.dblib.Noise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class that implements local media playback using one MediaPlayer per source.
 */
public class LocalPlayback implements AudioManager.OnAudioFocusChangeListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, Playback {

	private static final String LOG_TAG = LogUtils.makeLogTag(LocalPlayback.class);

	// we don't have audio focus, and can only duck audio.
	private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;

	// we don't have focus, and will not duck.
	private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
	// we have full audio focus
	private static final int AUDIO_FOCUSED = 2;
	private final Context context;
	private final MediaLibrary library;
	private final AudioManager audioManager;
	private Callback callback;
	// Type of audio focus we have:
	private int audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
	/**
	 * A PlaybackStateCompat STATE_* value.
	 */
	private int state;
	// Whether the players should start once they are ready or focus is regained.
	private boolean playOnFocusGain;
	// Keeps track of the mediaId currently loaded.
	private volatile String currentMediaId;
	// Players keyed by their source uri.
	private Map<String, MediaPlayer> mediaPlayers;
	// Indicates whether the receiver was registered.
	private volatile boolean receiverRegistered;
	private final BroadcastReceiver noisyReceiver =
			new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
						// Disconnecting headphones - stop playback
						LogUtils.log(LOG_TAG, "Headphones disconnected.");
						// isPlaying() is also true while a start is pending, so players that are
						// still preparing also cause a pause.
						if (isPlaying()) {
							// Ask the service to pause through a command intent.
							Intent i = new Intent(context, MusicService.class);
							i.setAction("com.android.uamp.ACTION_CMD");
							i.putExtra("CMD_NAME", "CMD_PAUSE");
							LocalPlayback.this.context.startService(i);
						}
					}
				}
			};
	private final IntentFilter noisyIntentFilter =
			new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

	public LocalPlayback(Context context, MediaLibrary library) {
		this.context = context;
		this.library = library;

		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.state = PlaybackStateCompat.STATE_NONE;

		this.mediaPlayers = new HashMap<>();
	}

	/**
	 * For a mix, __SOURCE__ holds comma-separated "id#volume" pieces. For example, "3#0.8,7#0.4"
	 * maps the uri of item 3 to 0.8 and the uri of item 7 to 0.4, in that order. Empty pieces and
	 * ids with no item are skipped. If two pieces share a uri, the later volume wins. Otherwise
	 * the field itself is the uri and the volume is 0.5. Parse errors or a null track throw, and
	 * play() catches them.
	 */
	private Map<String, Float> parseSources(boolean isMix, MediaMetadataCompat track) {

		Map<String, Float> sources = new LinkedHashMap<>();

		String source = track.getString("__SOURCE__");

		if (isMix) {
			String[] mixPieces = source.split(",");

			for (String piece : mixPieces) {
				if (TextUtils.isEmpty(piece)) {
					continue;
				}
				String[] pieces = piece.split("#");

				Noise song = library.getItem(Integer.parseInt(pieces[0]));

				if (song != null) {
					sources.put(song.getSourceUri(), Float.parseFloat(pieces[1]));
				}
			}
		} else {
			sources.put(source, 0.5f);
		}
		return sources;
	}

	/**
	 * A null player means all players, after a focus change or a resume. A non-null player is one
	 * that has just prepared or had its volume set. CAN_DUCK counts as focused here, and the
	 * volume is not lowered.
	 */
	private void updatePlayback(MediaPlayer player) {

		if (audioFocusState == AUDIO_NO_FOCUS_NO_DUCK) {
			// We have no audio focus, so pause playback.
			if (state == PlaybackStateCompat.STATE_PLAYING) {
				pause();
			}
		} else {
			if (player == null) {  //综合所有玩家播放的状况
				// if we're starting playback, make sure all media player ready to rock.
				if (playOnFocusGain) {
					for (MediaPlayer p : mediaPlayers.values()) {
						if (p != null && !p.isPlaying()) {
							p.start();
						}
					}

					playOnFocusGain = false;

					// Only this all-players path sets PLAYING and notifies the callback.
					state = PlaybackStateCompat.STATE_PLAYING;

					if (callback != null) {
						callback.onPlaybackStatusChanged(state);
					}
				}
			} else {  //单独的玩家的播放状况

				if (!player.isPlaying()) {
					if (playOnFocusGain) {
						player.start();
					}

					// The flag stays set until every player is running, so players that finish
					// preparing later still start.
					if (this.allPlayersPlaying()) {
						playOnFocusGain = false;
					}
				}
			}
		}
	}

	/**
	 * Also runs updatePlayback, so a reused player starts again while a start is pending.
	 */
	private void setPlayerVolume(MediaPlayer player, float volume) {

		player.setVolume(volume, volume);

		updatePlayback(player);
	}

	/**
	 * A new player is not put in the map; the caller must add it.
	 */
	private MediaPlayer getOrCreatePlayer(String source) {
		LogUtils.log(LOG_TAG, "createMediaPlayerIfNeeded. needed? ", (mediaPlayers == null));
		MediaPlayer player;
		if (this.mediaPlayers.get(source) == null) {
			player = new MediaPlayer();

			// Make sure the MediaPlayer will acquire a wake-lock while
			// playing. If we don't do that, the CPU might go to sleep while the
			// song is playing, causing playback to stop.
			player.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

			// we want the media player to notify us when it's ready preparing,
			// and when it's done playing:
			player.setOnPreparedListener(this);
			// Looping, so each source repeats and onCompletion is not expected during playback.
			player.setLooping(true);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
		} else {
			player = this.mediaPlayers.get(source);
		}

		return player;
	}

	/**
	 * Releases the media players used for playback.
	 *
	 * @param releaseMediaPlayer Indicates whether the Media Players should
	 *                           be released or not
	 */
	private void releaseResources(boolean releaseMediaPlayer) {
		// With false, nothing is released, so paused players can be resumed.
		LogUtils.log(LOG_TAG, "relaxResources. releaseMediaPlayer=", releaseMediaPlayer);

		// stop and release the Media Players, if they're available
		if (releaseMediaPlayer) {
			Iterator<String> keys = this.mediaPlayers.keySet().iterator();

			while (keys.hasNext()) {
				String source = keys.next();
				MediaPlayer player = this.mediaPlayers.get(source);
				if (player != null) {
					player.reset();
					player.release();
				}
			}

			this.mediaPlayers.clear();
		}

	}

	private boolean isAnyPlayerPlaying() {
		for (MediaPlayer mp : this.mediaPlayers.values()) {
			if (mp != null && mp.isPlaying()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Try to get the system audio focus.
	 */
	private void requestFocus() {
		LogUtils.log(LOG_TAG, "tryToGetAudioFocus");

		// If the request is not granted, the focus state keeps its value. With NO_DUCK,
		// updatePlayback then pauses instead of starting.
		if (audioFocusState != AUDIO_FOCUSED) {
			int result =
					audioManager.requestAudioFocus(
							this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				audioFocusState = AUDIO_FOCUSED;
			}
		}
	}

	private void abandonFocus() {
		LogUtils.log(LOG_TAG, "giveUpAudioFocus");
		if (audioFocusState == AUDIO_FOCUSED) {
			// The state drops to NO_DUCK only when the release is granted.
			if (audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
			}
		}
	}

	private boolean allPlayersPlaying() {
		int playing = 0;
		int total = 0;
		for (MediaPlayer mp : this.mediaPlayers.values()) {
			if (mp != null) {
				total++;
				if (mp.isPlaying()) {
					playing++;
				}
			}
		}

		// Null entries are ignored, and an empty map counts as all playing (0 == 0).
		return total == playing;
	}

	/**
	 * Registers the receiver of events related to the audio becoming noisy (such
	 * as a user unplugging the headphones).
	 */
	private void registerNoisyReceiver() {
		if (!receiverRegistered) {
			context.registerReceiver(noisyReceiver, noisyIntentFilter);
			receiverRegistered = true;
		}
	}

	/**
	 * Unregisters the receiver of events related to the audio becoming noisy (such
	 * as a user unplugging the headphones).
	 */
	private void unregisterNoisyReceiver() {
		if (receiverRegistered) {
			context.unregisterReceiver(noisyReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public void play(MediaSessionCompat.QueueItem item) {
		LogUtils.log(LOG_TAG, "play");
		// Set before the players exist, so onPrepared starts each player as soon as it is ready.
		playOnFocusGain = true;
		requestFocus();
		registerNoisyReceiver();

		String mediaId = item.getDescription().getMediaId();
		boolean mediaHasChanged =
				(currentMediaId == null || !currentMediaId.equals(mediaId));
		if (mediaHasChanged) {
			currentMediaId = mediaId;
		}

		// Resuming the same media after a pause restarts the existing players without reloading
		// them, because pause keeps them.
		if (!mediaHasChanged && state == PlaybackStateCompat.STATE_PAUSED) {
			updatePlayback(null);
		} else { // media has changed
			List<MediaPlayer> oldPlayers = new ArrayList<MediaPlayer>();  //表示已经播放但不再播放的玩家
			MediaPlayer player = null;
			try {
				// The track is found by the music id taken from the media id, while isMix tests
				// the raw media id.
				MediaMetadataCompat track =
						library.getMetadata(MediaIdHelper.getMusicId(item.getDescription().getMediaId()));

				boolean isMix = mediaId != null && mediaId.startsWith("mix");

				Map<String, Float> sources = parseSources(isMix, track);

				//创建玩家的过程，应该是这样的：
				//1、试图利用当前已经创建但是没有使用的玩家
				//2、如果实在不够，那才创建后续的玩家
				// 完全使用已有的玩家的情况：如果已经有创建的玩家，那么该玩家就不要被重创建了，其他情况，包括正在播放中也要停止，然后利用
				Set<String> reusedSources = new HashSet<String>();  //正在被使用的song
				List<String> newSources = new ArrayList<String>();    //需要创建的
				List<String> oldSources = new ArrayList<String>(this.mediaPlayers.keySet()); //原来的

				//确定一下，哪些需要新创建，哪些则是老的

				for (String uri : sources.keySet()) {
					if (this.mediaPlayers.containsKey(uri) && this.mediaPlayers.get(uri) != null) {

						this.setPlayerVolume(this.mediaPlayers.get(uri), sources.get(uri));
						reusedSources.add(uri);
						continue;
					}

					//包括 还没创建和创建了，但已经被杀掉需要重新创建
					newSources.add(uri);
				}

				for (String k : oldSources) {

					if (!reusedSources.contains(k) && this.mediaPlayers.get(k) != null) {
						oldPlayers.add(this.mediaPlayers.get(k));

						this.mediaPlayers.remove(k); //移除记录
					}
				}

				int base = 0;

				for (int i = 0; i < newSources.size(); i++) {
					//看这个source是否有老的。有就利用，没有就
					String source = newSources.get(i);

					//原来没有播放过（播放过的都放在oldPlayers里）的情况下
					if (i < oldPlayers.size()) {
						player = oldPlayers.get(i);
						// Reset returns the player to idle so setDataSource can be called again.
						// Listeners set at creation stay in place.
						player.reset();

						player.setLooping(true);     //这个句子要看一下什么时候放在下面比较合适
						// Counts reused players, so the release loop below frees only those left
						// over.
						base++;//需要继续添加老的玩家
					} else {
						player = this.getOrCreatePlayer(source);
					}

					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					if (source.startsWith("assets://")) {
						String assetName = source.substring("assets://".length());
						AssetFileDescriptor afd = context.getAssets().openFd(assetName);

						player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						afd.close();
					} else {
						player.setDataSource(source);
					}
					player.setVolume(sources.get(source), sources.get(source));

					// Returns at once; onPrepared later runs updatePlayback for this player.
					player.prepareAsync();

					mediaPlayers.put(source, player);
				}

				for (int i = base; i < oldPlayers.size(); i++) {
					player = oldPlayers.get(i);

					player.reset();
					player.release();
				}

				LogUtils.log(LOG_TAG, "now playing media player:" + this.mediaPlayers.keySet().size());

				// Reported as PLAYING before any player has prepared.
				state = PlaybackStateCompat.STATE_PLAYING;

				if (this.callback != null) {
					callback.onPlaybackStatusChanged(state);
				}
			} catch (Exception ex) {
				LogUtils.log(LOG_TAG, ex, "Exception playing song");
				// The players taken out of the map, and the one that failed, are released.
				Set<MediaPlayer> unused = new HashSet<MediaPlayer>(oldPlayers);
				if (player != null) {
					unused.add(player);
				}
				unused.removeAll(mediaPlayers.values());
				for (MediaPlayer p : unused) {
					p.release();
				}
				if (callback != null) {
					callback.onError(ex.getMessage());
				}
			}
		}
	}

	@Override
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void stop(String sourceUri) {
		// With a single player, stopping pauses everything through pause and notifies the
		// callback. Otherwise only that source pauses, and state and callback are untouched.
		if (mediaPlayers.size() == 1) {
			pause();
		} else if (!TextUtils.isEmpty(sourceUri) && this.mediaPlayers.containsKey(sourceUri)) {
			if (this.mediaPlayers.get(sourceUri) != null) {
				this.mediaPlayers.get(sourceUri).pause();
			}
		}

		// Focus is given up only when no player runs and no start is pending.
		if (!this.isPlaying()) {
			abandonFocus();
		}
	}

	@Override
	public void setVolume(String sourceUri, float volume) {

		// Unlike setPlayerVolume, this does not run updatePlayback.
		LogUtils.log("player:" + sourceUri + "," + volume);
		if (this.mediaPlayers.containsKey(sourceUri)) {
			if (this.mediaPlayers.get(sourceUri) != null) {
				this.mediaPlayers.get(sourceUri).setVolume(volume, volume);
			}
		}

	}

	/**
	 * Stops playback and releases all players; the callback is only notified
	 * when notifyListeners is set.
	 */
	@Override
	public void stopPlayback(boolean notifyListeners) {
		// The callback is told only when notifyListeners is set, but the players are always
		// released.
		state = PlaybackStateCompat.STATE_STOPPED;  //停止了

		if (notifyListeners) {
			if (callback != null) {
				callback.onPlaybackStatusChanged(state);
			}
		}

		abandonFocus();
		unregisterNoisyReceiver();

		releaseResources(true);
	}

	@Override
	public void setDucking(boolean isDucking) {

	}

	@Override
	public boolean isLocal() {
		return true;
	}

	@Override
	public boolean isPlaying() {
		// True while a start is pending, even before any player runs.
		return playOnFocusGain || isAnyPlayerPlaying();
	}

	@Override
	public long getCurrentPosition() {
		return 0;
	}

	@Override
	public void pause() {
		if (state == PlaybackStateCompat.STATE_PLAYING) { //正在播放的情况下才需要进行下面的操作
			if (this.isPlaying()) {
				for (MediaPlayer mp : mediaPlayers.values()) {
					if (mp != null && mp.isPlaying()) {
						mp.pause();
					}
				}
			}

			// A pause with focus held cancels a pending start, so players still preparing stay
			// stopped; a pause for lost focus keeps it, to resume when focus returns.
			if (audioFocusState != AUDIO_NO_FOCUS_NO_DUCK) {
				playOnFocusGain = false;
			}
			// Keeps the players so play() can resume them.
			releaseResources(false);
			abandonFocus();
		}
		// Set and reported even when playback was already paused.
		state = PlaybackStateCompat.STATE_PAUSED;

		if (callback != null) {
			callback.onPlaybackStatusChanged(state);
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		LogUtils.log(LOG_TAG, "onAudioFocusChange. focusChange=", focusChange);

		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			// gained audio focus ...
			audioFocusState = AUDIO_FOCUSED;
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS
				|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
				|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			// lost audio focus. ...
			boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
			// With CAN_DUCK, updatePlayback treats the focus as held, so playback goes on at the
			// same volume.
			audioFocusState = canDuck ? AUDIO_NO_FOCUS_CAN_DUCK : AUDIO_NO_FOCUS_NO_DUCK;

			if (state == PlaybackStateCompat.STATE_PLAYING && !canDuck) {
				// If we don't have audio focus and can't duck, we save the information that
				// we were playing, so that we can resume playback once we get the focus back.
				playOnFocusGain = true;
			}
		} else {
			LogUtils
					.logError(LOG_TAG, "onAudioFocusChange: Ignoring unsupported focusChange: ",
							focusChange);
		}

		// On gain, this restarts all players if a start is pending. On a loss without ducking, it
		// pauses.
		updatePlayback(null);
	}

	/**
	 * Called when media is complete.
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		LogUtils.log(LOG_TAG, "onCompletion from MediaPlayer");
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {

		LogUtils.logError(LOG_TAG, "Media player error: what=" + what + ", extra=" + extra);

		if (callback != null) {

			callback.onError(context.getString(R.string.media_player_error));
		}
		// Returning true keeps MediaPlayer from calling onCompletion after the error. The player
		// is not released here.
		return true; // true indicates we handled the error
	}

	@Override
	public void onPrepared(MediaPlayer player) {

		LogUtils.log(LOG_TAG, "onPrepared from MediaPlayer");

		// Each player prepares on its own, so this runs once per source.
		updatePlayback(player);
	}

}
