/*
 * Drives the combines panel through the real UI and checks the result in the store and in the
 * media session metadata. Tabs are found among the panel's child fragments, rows are clicked
 * through their view holders, and a row's more menu is found inside the latest popup window. Mix
 * items are compared in their encoded index#volume form, so "1#0.5,3#0.5" means noises 1 and 3 at
 * half volume.
 */
package com.lordavia.musictracker;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lordavia.musictracker.adapter.BaseListAdapter;
import com.lordavia.musictracker.adapter.NoiseAdapter;
import com.lordavia.musictracker.component.fragment.SoundGridFragment;
import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.MusicStoreImpl;
import com.lordavia.musictracker.host.AppHost;
import com.lordavia.musictracker.slider.SliderView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The combines panel: its sound grid and recommended mixes play, and a mix is created, edited and
 * removed in My combine.
 */
public class CombinesTest extends AppTestBase {

    /** The combines panel's tabs: 0 sounds, 1 recommended mixes, 2 My combine. */
    private Fragment tab(int position) {
        Fragment combines = activity.getSupportFragmentManager().findFragmentByTag("CombinesFragment");
        for (Fragment fragment : combines.getChildFragmentManager().getFragments()) {
            // Fragments without arguments count as type 0; a request_type of 1, for example, maps
            // to tab 2, while a SoundGridFragment is always tab 0 whatever its arguments.
            int type = fragment.getArguments() == null ? 0 : fragment.getArguments().getInt("request_type");
            if (fragment instanceof SoundGridFragment ? position == 0 : position == type + 1) {
                return fragment;
            }
        }
        throw new AssertionError("no tab " + position);
    }

    private RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    private void clickRow(RecyclerView list, int position, int id) {
        // A RecyclerView lays out only visible rows, so the row is scrolled into view first;
        // otherwise findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        AppHost.settle();
        // An id of 0 clicks the whole row instead of a view inside it.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
        AppHost.settle();
    }

    private String playingSource() {
        // MediaUtils.buildMetadata stores the sound's source uri under this key, so it reads as
        // the encoded mix now playing.
        return android.support.v4.media.session.MediaControllerCompat.getMediaController(activity).getMetadata().getString("__SOURCE__");
    }

    /** Opens the row's more menu and picks one of its items: 0 edits, 1 removes. */
    private void menu(RecyclerView list, int position, int item) {
        clickRow(list, position, R.id.btn_more);
        // A popup window is not part of the activity's view tree, so its content is taken from the
        // application shadow.
        ListView menu = findList(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView());
        menu.performItemClick(null, item, item);
        AppHost.settle();
    }

    private static ListView findList(View view) {
        // Depth-first search returning the first ListView met, or null when the tree has none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void soundsAndRecommendedMixesPlayOnTheMainPage() {
        click(R.id.btn_noises);
        waitFor(300);
        clickRow(list(tab(0)), 1, 0);
        waitFor(100);
        // Row 1 of the sounds tab plays noise 1 alone at full volume, and the main page's fan
        // shows the same source.
        assertEquals("1#1.0", playingSource());
        assertEquals("1#1.0", MainPageTest.currentPage(this).getFanView().getVolumeSource());

        clickRow(list(tab(1)), 2, 0);
        waitFor(100);
        // Row 2 of the recommended tab is a three-noise mix: noises 1, 2 and 34 at volumes 0.6,
        // 0.3 and 0.4.
        assertEquals("1#0.6,2#0.3,34#0.4", playingSource());
    }

    /** Opens the noise chooser from My combine's New button. */
    private RecyclerView openNewMixChooser() {
        click(R.id.btn_noises);
        waitFor(300);
        tab(2).getView().findViewById(R.id.btn_new).performClick();
        waitFor(300);
        return activity.getSupportFragmentManager().findFragmentByTag("NoiseChooseFragment").getView().findViewById(R.id.list);
    }

    @Test
    public void aNewMixTakesAtMostSixNoises() {
        RecyclerView chooser = openNewMixChooser();
        // Seven distinct rows are tapped; the seventh is refused with a toast, leaving six
        // selected.
        for (int row = 1; row <= 7; row++) {
            clickRow(chooser, row, 0);
        }
        assertEquals(6, ((NoiseAdapter) chooser.getAdapter()).getSelectedSounds().size());
        assertEquals(activity.getString(R.string.no_more_place_to_add), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createEditAndRemoveAMix() {
        RecyclerView chooser = openNewMixChooser();
        clickRow(chooser, 1, 0);
        clickRow(chooser, 3, 0);
        // With two noises chosen, Next leads to the volume page, and saving without changes keeps
        // each at 0.5.
        activity.getSupportFragmentManager().findFragmentByTag("NoiseChooseFragment").getView().findViewById(R.id.btn_next).performClick();
        waitFor(300);
        Fragment volume = activity.getSupportFragmentManager().findFragmentByTag("BaseVolumeChangeFragment");
        volume.getView().findViewById(R.id.btn_save).performClick();
        waitFor(300);

        List<Mix> saved = MusicStoreImpl.getInstance(activity).getAllMixes();
        assertEquals(1, saved.size());
        assertEquals("Rain Wind", saved.get(0).getName());
        assertEquals("1#0.5,3#0.5", saved.get(0).encodeItems());
        RecyclerView myCombine = list(tab(2));
        // Row 1 of My combine shows the new mix, matched by its store id.
        assertEquals(saved.get(0).getId(), ((Mix) ((BaseListAdapter) myCombine.getAdapter()).getItem(1)).getId());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("NoiseChooseFragment"));

        menu(myCombine, 1, 0);
        waitFor(300);
        volume = activity.getSupportFragmentManager().findFragmentByTag("BaseVolumeChangeFragment");
        SliderView slider = volume.getView().findViewById(R.id.volume_slider);
        // Moving the first noise to full volume and saving updates the same mix, so the count
        // stays 1 and only noise 1's volume changes.
        dragFirstToFull(slider);
        volume.getView().findViewById(R.id.btn_save).performClick();
        waitFor(300);
        saved = MusicStoreImpl.getInstance(activity).getAllMixes();
        assertEquals(1, saved.size());
        assertEquals("1#1.0,3#0.5", saved.get(0).encodeItems());

        // Menu item 1 removes the mix from both the store and the list.
        menu(myCombine, 1, 1);
        assertTrue(MusicStoreImpl.getInstance(activity).getAllMixes().isEmpty());
        assertNull(((BaseListAdapter) myCombine.getAdapter()).getItem(1));
    }
}
