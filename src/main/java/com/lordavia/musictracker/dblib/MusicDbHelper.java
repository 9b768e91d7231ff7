package com.lordavia.musictracker.dblib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the SQLite file music.db at schema version 3. It creates all seven tables on a fresh
 * install and adds t_noise when an older file is upgraded. getInstance hands out one shared
 * helper, which MusicStoreImpl wraps in a MusicDao.
 */
public class MusicDbHelper extends SQLiteOpenHelper {
    private static MusicDbHelper instance = null;
    private static String DB_NAME = "music.db";
    private static int DB_VERSION = 3;

    public MusicDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Keeps the application context rather than the caller's, so the shared helper does not hold
     * on to an Activity. The context given on the first call decides; contexts passed later are
     * ignored.
     */
    public static MusicDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MusicDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs only when music.db does not exist yet. A new install at version 3 gets t_noise here, so
     * onUpgrade does not run for it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table t_playlist(_id varchar(50) PRIMARY KEY,artist varchar(50),title varchar(50),description varchar(255),_type int,artwork varchar(255),permalink_url varchar(255),track_number int ,create_at int )");
        db.execSQL("create table t_sound(_id varchar(50) PRIMARY KEY,source_id varchar(50),artist varchar(50),album varchar(50),genre varchar(50),title varchar(50),artwork varchar(50),_type int,permalink_url varchar(255),source_uri varchar(255),_size int,duration int,create_at int ,liked int ,is_deleted int ,play_count int ,update_at int ,artist_id varchar(50))");
        db.execSQL("create table t_playlist_sound_items(_id varchar(50) PRIMARY KEY,playlistId varchar(50),soundId  varchar(50) ,_order  int ,create_at  int )");
        db.execSQL("create table t_queue_items(_id integer PRIMARY KEY AUTOINCREMENT,sound_id varchar(50) not null)");
        // t_mix and t_mix_noise use integer AUTOINCREMENT keys, so MusicDao.saveMix can take the
        // new mix id from the value insert returns.
        db.execSQL("create table t_mix(_id integer PRIMARY KEY AUTOINCREMENT,mix_name varchar(50) not null,source_id varchar(50), is_active int ,is_default int )");
        db.execSQL("create table t_mix_noise(_id integer PRIMARY KEY AUTOINCREMENT,mix_id integer, source_uri varchar(255) ,artwork varchar(255),volume number,_index _index integer)");
        db.execSQL("create table t_noise(_id integer PRIMARY KEY AUTOINCREMENT,name varchar(255) ,source_uri varchar(255) ,artwork varchar(255))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 3 adds t_noise, so any older database gains it on the way to 3.
        if (oldVersion < 3 && newVersion >= 3) {
            db.execSQL("create table t_noise(_id integer PRIMARY KEY AUTOINCREMENT,name varchar(255) ,source_uri varchar(255) ,artwork varchar(255))");
        }
    }
}
