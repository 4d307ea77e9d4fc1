package com.quadazo.peepostickers.sticker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One sticker slot of a StickerPack. An empty slot has an empty file name and an empty uri. uri is
 * the source address; uriLocal is the local file, when there is one. Gson stores uriLocal through
 * the Uri adapter of StickerRegistry.
 */
public class Sticker implements Parcelable {
    public String imageFileName;
    public List<String> emojis;
    public String size;
    public long sizeLocal;
    public String uri;
    public Uri uriLocal;

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    /**
     * An empty slot.
     */
    public Sticker() {
        imageFileName = "";
        emojis = new ArrayList<>();
        size = "";
        uri = "";
    }

    /**
     * A local file. The source address stays "" until setUri is called.
     */
    public Sticker(String imageFileName, Uri uriLocal, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.uriLocal = uriLocal;
        this.emojis = emojis;
        this.size = "";
        this.uri = "";
    }

    public Sticker(List<String> emojis, String imageFileName, String size, long sizeLocal, String uri, Uri uriLocal) {
        this.emojis = emojis;
        this.imageFileName = imageFileName;
        this.size = size;
        this.sizeLocal = sizeLocal;
        this.uri = uri;
        this.uriLocal = uriLocal;
    }

    /**
     * Read order must match writeToParcel.
     */
    protected Sticker(Parcel in) {
        imageFileName = in.readString();
        emojis = in.createStringArrayList();
        size = in.readString();
        sizeLocal = in.readLong();
        uri = in.readString();
        uriLocal = in.readParcelable(Uri.class.getClassLoader());
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * The local file when there is one, else the parsed source address. An empty slot gives a Uri
     * whose text is "", and a null source address gives null.
     */
    public Uri getUriAsUri() {
        if (uriLocal != null) return uriLocal;
        if (uri == null) return null;
        return Uri.parse(uri);
    }

    /**
     * Encodes only spaces, as StickerPack.getTrayImageUrlPath does.
     */
    public String getUrlPath() {
        try {
            return uri.replaceAll(" ", "%20");
        } catch (Exception e) {
            return uri;
        }
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUriLocal(Uri uriLocal) {
        this.uriLocal = uriLocal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageFileName);
        dest.writeStringList(emojis);
        dest.writeString(size);
        dest.writeLong(sizeLocal);
        dest.writeString(uri);
        dest.writeParcelable(uriLocal, flags);
    }
}
