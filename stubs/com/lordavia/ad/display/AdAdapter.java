/*
 * Stand-in for the maker's ad service: the listener for events on ad rows.
 */
package com.lordavia.ad.display;

public interface AdAdapter {
    interface AdEventListener {
        void onAdInfoClick(int itemViewType);

        void onViewClick(int itemViewType);

        void onClickVideo(int itemViewType);

        void onErrorVideo(int itemViewType);
    }
}
