/*
 * Holds one child video entry. The fields tagged with @SerializedName are filled by Gson from the
 * server's JSON keys, while downloadState, partentID, downloadid and localPath hold local
 * bookkeeping that starts at -1 or null. The object can be written whole to a Parcel and rebuilt
 * from it, and it can also be Java-serialized. The two _http getters return the file and image
 * URLs with "https" replaced by "http".
 */
package com.loopeer.android.apps.lreader.api.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideosChilds implements Serializable, Parcelable {
    @SerializedName("Title")
    public String Title;
    @SerializedName("Sequence")
    public String Sequence;
    @SerializedName("ImageUrl")
    public String ImageUrl;
    @SerializedName("Type")
    public String Type;
    @SerializedName("FileURL")
    public String FileURL;
    @SerializedName("Size")
    public int Size;
    @SerializedName("Duration")
    public int Duration;

    /**
     * -1 is the starting value of both downloadState and downloadid until something assigns them.
     */
    public int downloadState = -1;
    public String partentID;
    public long downloadid = -1;
    public String localPath;

    /**
     * Returns "" for a null or empty FileURL. Otherwise String.replace swaps every "https" in the
     * string, so a value starting "https:" comes back starting "http:".
     */
    public String getFileURL_http() {
        if (TextUtils.isEmpty(FileURL)) {
            return "";
        }
        return FileURL.replace("https", "http");
    }

    public String getImageUrl_http() {
        if (TextUtils.isEmpty(ImageUrl)) {
            return "";
        }
        return ImageUrl.replace("https", "http");
    }

    public VideosChilds(){
    }

    /**
     * Reads the fields back in exactly the order writeToParcel writes them. Adding or moving a
     * field needs the same change in both places, or every later value lands in the wrong field.
     */
    protected VideosChilds(Parcel in) {
        Title = in.readString();
        Sequence = in.readString();
        ImageUrl = in.readString();
        Type = in.readString();
        FileURL = in.readString();
        Size = in.readInt();
        Duration = in.readInt();
        downloadState = in.readInt();
        partentID = in.readString();
        downloadid = in.readLong();
        localPath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Title);
        dest.writeString(Sequence);
        dest.writeString(ImageUrl);
        dest.writeString(Type);
        dest.writeString(FileURL);
        dest.writeInt(Size);
        dest.writeInt(Duration);
        dest.writeInt(downloadState);
        dest.writeString(partentID);
        dest.writeLong(downloadid);
        dest.writeString(localPath);
    }

    /**
     * Lets Android rebuild single instances, and arrays of them, from a Parcel through the
     * protected constructor.
     */
    public static final Parcelable.Creator<VideosChilds> CREATOR = new Parcelable.Creator<VideosChilds>() {
        public VideosChilds createFromParcel(Parcel source) {
            return new VideosChilds(source);
        }

        public VideosChilds[] newArray(int size) {
            return new VideosChilds[size];
        }
    };
}
