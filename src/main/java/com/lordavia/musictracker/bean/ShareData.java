/*
 * Parcelable holder of a title and a URL. writeToParcel writes the title and then the URL, and the
 * Parcel constructor reads them back in the same order. The two orders must stay aligned, or the
 * fields swap on the way through a parcel. CREATOR is the static field Android uses to rebuild
 * single instances and arrays from a parcel.
 */
package com.lordavia.musictracker.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareData implements Parcelable {
    private String title;
    private String url;


    public ShareData() {

    }

    protected ShareData(Parcel in) {
        title= in.readString();
        url = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<ShareData> CREATOR = new Parcelable.Creator<ShareData>() {
        @Override
        public ShareData createFromParcel(Parcel in) {
            return new ShareData(in);
        }

        @Override
        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }
    };
}
