/*
 * Keeps a process-wide cache of noises and mixes. Noises are loaded once from the noise asset,
 * with each name replaced by a string resource, and then merged with the database noises, which
 * replace asset entries that share a code. Mixes are parsed once from the mix asset, after the
 * noises are loaded. Lookups load on demand, and addNoise needs the map to be loaded already.
 */
package com.lordavia.musictracker.noise;

import android.content.Context;
import android.text.TextUtils;

import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.MixItem;
import com.lordavia.musictracker.dblib.MusicStore;
import com.lordavia.musictracker.dblib.MusicStoreImpl;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.util.StringResUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NoiseRepository {
    private static NoiseRepository instance;

    /**
     * Null until a load gets past parsing; after that it is keyed by noise code, in asset order
     * with database-only codes after.
     */
    private Map<Integer, Noise> noiseMap;
    /**
     * Null until the mix asset parses successfully, and cached after that.
     */
    private List<Mix> mixes;

    public static NoiseRepository getInstance() {
        if (instance == null) {
            instance = new NoiseRepository();
        }
        return instance;
    }

    /**
     * Does nothing once noiseMap exists. Any exception is printed and swallowed. A failure while
     * opening or parsing the asset leaves noiseMap null, so a later call retries. A database
     * failure keeps the asset noises already in the map.
     */
    private void loadNoises(Context context) {
        if(noiseMap == null) {
            InputStream is = null;
            try {
                is = context.getResources().getAssets().open("noise");
                NoiseParser parser = new NoiseParser();
                List<Noise> noiseList = parser.parse(is);
                noiseMap = new LinkedHashMap<>();
                for(Noise noise : noiseList) {
                    // A non-empty asset name is treated as a string resource name and replaced
                    // with the string StringResUtils returns for it.
                    if(!TextUtils.isEmpty(noise.getName())) {
                        noise.setName(StringResUtils.getStringByName(context, noise.getName()));
                    }
                    noiseMap.put(noise.getCode(), noise);
                }

                MusicStore db = MusicStoreImpl.getInstance(context);
                // put overwrites entries with the same code. A database noise with code 5
                // therefore replaces asset noise 5 and keeps that entry's place in the
                // LinkedHashMap iteration order.
                for(Noise noise : db.getAllNoises()) {
                    noiseMap.put(noise.getCode(), noise);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a code that is not in the map.
     */
    public Noise getNoise(Context context, int code) {
        if(noiseMap == null) {
            loadNoises(context);
        }
        return noiseMap.get(code);
    }

    /**
     * Returns a new list of the noises whose isPreinstalled flag is set, in map order; the list is
     * empty when loading failed.
     */
    public List<Noise> getEnabledNoises(Context context) {
        if(noiseMap == null) {
            loadNoises(context);
        }
        List<Noise> noiseList = new ArrayList<>();
        if(noiseMap != null) {
            Collection<Noise> noises = noiseMap.values();
            for(Noise noise: noises) {
                if(noise.isPreinstalled()) {
                    noiseList.add(noise);
                }
            }
        }
        return noiseList;
    }

    /**
     * Decodes a comma-separated list of code#level pairs. For example, "3#0.5,12#1.0" gives
     * MixItem(3, 0.5f) and MixItem(12, 1.0f). A missing # throws ArrayIndexOutOfBoundsException
     * and a non-numeric part throws NumberFormatException, so the input must follow this format.
     */
    public List<MixItem> parseNoiseLevels(Context context, String encodedItems) {
        List<MixItem> mixItems = new ArrayList<>();
        String[] itemArray = encodedItems.split(",");
        for (String itemString : itemArray) {
            String[] itemValues = itemString.split("#");
            int code = Integer.parseInt(itemValues[0]);
            float level = Float.parseFloat(itemValues[1]);
            mixItems.add(new MixItem(code, level));
        }
        return mixItems;
    }

    /**
     * Adds or replaces a noise by code in the loaded map. A getter must have loaded the map first,
     * since noiseMap is not created here.
     */
    public void addNoise(Noise noise) {
        noiseMap.put(noise.getCode(), noise);
    }

    /**
     * Runs loadNoises on every call, which does nothing once the noises are loaded, and then
     * returns the cached mixes or parses the mix asset. If parsing fails, the exception is
     * printed, null is returned, and the next call tries again.
     */
    public List<Mix> getMixes(Context context) {
        loadNoises(context);
        if(mixes != null) {
            return mixes;
        }
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open("mix");
            MixParser mixParser = new MixParser();
            mixes = mixParser.parse(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mixes;
    }
}
