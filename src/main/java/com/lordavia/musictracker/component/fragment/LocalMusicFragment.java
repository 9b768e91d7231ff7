/*
 * Lets the user pick one song from the device's music library and hands it back to the screen that
 * opened this picker. setupViews checks the storage read permission and, when it is held, starts
 * loadLocalSounds. loadLocalSounds runs queryLocalSounds in a background task and fills the list.
 * Tapping a row marks it selected in the adapter, and the confirm button passes that sound and the
 * caller name to playInFragment. Each song becomes a Sound whose deleted flag comes from the
 * store's id set.
 */
package com.lordavia.musictracker.component.fragment;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseViewHolder;
import com.lordavia.musictracker.adapter.SoundListAdapter;
import com.lordavia.musictracker.dblib.MusicStoreImpl;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.util.AsyncTaskExecutor;
import com.lordavia.musictracker.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 本地音乐选择界面
 */
public class LocalMusicFragment extends BaseFragment {
    /**
     * Key for the caller name; setupViews reads it and passes it back unchanged in playInFragment.
     */
    public static final String ARGS_CALLER = "args_caller";
    private RecyclerView recyclerView;
    private String callerName;
    private SoundListAdapter soundAdapter;
    private TextView confirmButton;

    /**
     * 读取手机中的本地音乐
     */
    private List<Sound> queryLocalSounds(Context context, @Nullable String idSelected) {
        // Runs a blocking content query, so it must run off the main thread, as loadLocalSounds
        // does. Ids from getLikedSoundIds(false) mark matching sounds as deleted below.
        Set<String> blacklist = new MusicStoreImpl(context).getLikedSoundIds(false);

        // Only these columns are read; the loop looks each one up by name, so their order here
        // does not matter.
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATE_ADDED,
        };
        // Keeps only rows the media store flags as music.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";

        String[] selectionArgs = null;
        // With an id, the filter becomes music rows with that _ID, passed as a bound argument.
        // loadLocalSounds passes null, so every music row is returned.
        if (!TextUtils.isEmpty(idSelected)) {
            selection = selection + " and " + MediaStore.Audio.Media._ID + "=?";
            selectionArgs = new String[]{idSelected};
        }
        // Newest additions come first, and a null cursor yields an empty list.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                MediaStore.Audio.Media.DATE_ADDED + " desc "
        );
        List<Sound> sounds = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            long dateFile = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));

            Sound sound = new Sound();
            sound.setSource(id, Sound.SourceType.Local);
            sound.setArtist(artist);
            sound.setName(title);
            sound.setSourceUri("file://" + path);
            // In a local Sound, localPath receives the album name, lastPlayed the duration and
            // size the date added, so code reading these fields gets those values.
            sound.setLocalPath(album);
            sound.setLastPlayed(duration);
            sound.setSize(dateFile);
            // Matched on sound.getId() after setSource, so an id present in the set marks the song
            // deleted.
            sound.setDeleted(blacklist.contains(sound.getId()));
            sound.setArtwork(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId).toString());
            sounds.add(sound);
        }
        // The cursor is closed once every row has been copied into a Sound.
        if (cursor != null) {
            cursor.close();
        }
        return sounds;
    }

    /**
     * setupViews reads the caller from these arguments without a null check, so the fragment needs
     * to be created here.
     */
    public static Fragment newInstance(String callerName) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_CALLER, callerName);
        Fragment fragment = new LocalMusicFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.local_music));
        callerName = getArguments().getString(ARGS_CALLER);

        confirmButton = findView(R.id.btn_next);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a row has been selected, or while no callbacks are attached.
                if (getMainCallbacks() != null && soundAdapter.getSelectedSound() != null) {
                    getMainCallbacks().playInFragment(callerName, soundAdapter.getSelectedSound());
                }
            }
        });

        recyclerView = findView(R.id.list);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        soundAdapter = new SoundListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(soundAdapter);

        soundAdapter.setItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The selection lives in the adapter, and the confirm button reads it from there.
                soundAdapter.setSelectedPosition(position);
                confirmButton.setVisibility(View.VISIBLE);
            }
        });

        boolean granted = true;
        // Before Jelly Bean the read permission is not checked, and the list loads straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            granted = PermissionUtils.checkPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            // When the permission is missing, it is requested from the activity with request code
            // 99 and no load starts here; the list stays empty until something calls
            // loadLocalSounds.
            if (!granted) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 99);
            }
        }

        if (granted) {
            loadLocalSounds();
        }
    }

    @Override
    protected int getFakeStatusBarColor() {
        return R.color.colorPrimaryDark;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_noise_choose;
    }

    public void loadLocalSounds() {
        // Taken now: the fragment may be detached before the query runs.
        final Context context = getContext().getApplicationContext();
        AsyncTaskExecutor.execute(new AsyncTask<Object, Object, List<Sound>>() {
            @Override
            protected List<Sound> doInBackground(Object[] params) {
                return queryLocalSounds(context, null);
            }

            @Override
            protected void onPostExecute(List<Sound> sounds) {
                // Results that arrive after the fragment is detached are dropped.
                if (isAdded()) {
                    soundAdapter.setItems(sounds);
                    soundAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
