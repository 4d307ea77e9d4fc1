/*
 * Model of one sticker pack: identity and publisher strings, tray image references and a list of
 * Sticker slots, which can be passed through an Android Parcel or turned into JSON with Gson.
 * Several constructors fill the list with blank Sticker objects of a fixed size. The slot-based
 * add methods convert an image to WebP, named after the slot index, and place it in that slot, so
 * a slot's index and its file name stay paired. A slot counts as empty when its image file name is
 * null, the text "null" or empty. The tray has a local URI and a string form, and getTrayImageUri
 * prefers the local one.
 */
package com.quadazo.peepostickers.sticker;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.quadazo.peepostickers.utils.ImageManipulation;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields are public and StickerLocal_Book assigns some of them directly, so not every change goes
 * through a setter.
 */
public class StickerPack implements Parcelable {
    /**
     * Local tray URI; when it is null, getTrayImageUri parses trayImageUri instead.
     */
    public Uri trayImageUriLocal;
    public String identifier;
    public String name;
    public String publisher;
    /**
     * Every constructor with arguments sets this to tray.png, except the list constructor, which
     * stores the tray path it is given.
     */
    public String trayImageFile;
    public String publisherEmail;
    public String publisherWebsite;
    public String privacyPolicyWebsite;
    public String licenseAgreementWebsite;
    public String iosAppStoreLink;
    /**
     * Slot list; positions double as file names, so entries are replaced rather than removed. It
     * stays null after the no-argument constructor until something sets it.
     */
    public List<Sticker> stickers;
    public long totalSizeLocal;

    public String androidPlayStoreLink;
    public boolean isWhitelisted;
    public boolean isDefaultPack = false;
    public boolean animated = false;
    public String totalSize;
    public String trayImageUri;


    /**
     * Parcel factory; each pack is rebuilt by the Parcel constructor below.
     */
    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    /**
     * Leaves every field at its default; stickers stays null, so the list methods need it set
     * first.
     */
    public StickerPack() {
    }


    /**
     * Read order must match writeToParcel exactly. readBoolean needs API 29 or higher.
     */
    protected StickerPack(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        publisher = in.readString();
        trayImageFile = in.readString();

        publisherEmail = in.readString();
        publisherWebsite = in.readString();
        privacyPolicyWebsite = in.readString();
        licenseAgreementWebsite = in.readString();
        animated = in.readBoolean();

        iosAppStoreLink = in.readString();
        // Sticker.CREATOR rebuilds each element; a null list written by writeTypedList reads back
        // as null.
        stickers = in.createTypedArrayList(Sticker.CREATOR);

        totalSizeLocal = in.readLong();
        androidPlayStoreLink = in.readString();
        isWhitelisted = in.readByte() != 0;
        isDefaultPack = in.readByte() != 0;
        // The Uri class loader is needed to rebuild the tray Uri; a null Uri written earlier reads
        // back as null.
        trayImageUriLocal = in.readParcelable(Uri.class.getClassLoader());
        trayImageUri = in.readString();
        totalSize = in.readString();
    }

    /**
     * Starts with an empty list of size zero rather than fixed slots, so slot-based adds on it
     * find no slot and return -1; trayImageUri starts empty.
     */
    public StickerPack(String paramIdentifier, String paramName, String paramPublisher, Uri paramTrayUri, String paramEmail, String paramWebsite, String paramPrivacyPolicyWebsite, String paramLicenseWebsite, @NonNull Context context) {

        trayImageUri = "";
        identifier = paramIdentifier;
        name = paramName;
        publisher = paramPublisher;
        trayImageFile = "tray.png";
        trayImageUriLocal = paramTrayUri;
        publisherEmail = paramEmail;
        publisherWebsite = paramWebsite;
        privacyPolicyWebsite = paramPrivacyPolicyWebsite;
        licenseAgreementWebsite = paramLicenseWebsite;
        stickers = new ArrayList<>();
        addPlayStoreAndAppStoreLinks();
    }

    /**
     * A default pack gets an empty list; any other pack gets 30 blank slots.
     */
    public StickerPack(String paramIdentifier, String paramName, String paramPublisher, Uri paramTrayUri, String paramEmail, String paramWebsite, String paramPrivacyPolicyWebsite, String paramLicenseWebsite, @NonNull Context context, boolean isDefaultPack) {

        trayImageUri = "";
        identifier = paramIdentifier;
        name = paramName;
        publisher = paramPublisher;
        trayImageFile = "tray.png";
        trayImageUriLocal = paramTrayUri;
        publisherEmail = paramEmail;
        publisherWebsite = paramWebsite;
        privacyPolicyWebsite = paramPrivacyPolicyWebsite;
        licenseAgreementWebsite = paramLicenseWebsite;
        this.isDefaultPack = isDefaultPack;
        if (isDefaultPack) {
            stickers = new ArrayList<>();

        } else {
            stickers = returnDefault30SizeArraty();

        }
        addPlayStoreAndAppStoreLinks();
    }

    /**
     * Used by createNewPack. A size of 0 or less falls back to 30: -1 gives 30 slots, while 5
     * gives 5.
     */
    public StickerPack(String paramIdentifier, String paramName, String paramPublisher, int paramSizeOfPackage, Uri paramTrayUri, String paramEmail, String paramWebsite, String paramPrivacyPolicyWebsite, String paramLicenseWebsite, @NonNull Context context, boolean isDefaultPack, boolean isAnimatedPack) {

        trayImageUri = "";
        identifier = paramIdentifier;
        name = paramName;
        publisher = paramPublisher;
        trayImageFile = "tray.png";
        trayImageUriLocal = paramTrayUri;
        publisherEmail = paramEmail;
        publisherWebsite = paramWebsite;
        privacyPolicyWebsite = paramPrivacyPolicyWebsite;
        licenseAgreementWebsite = paramLicenseWebsite;
        this.isDefaultPack = isDefaultPack;
        this.animated = isAnimatedPack;

        if (paramSizeOfPackage <= 0) {
            paramSizeOfPackage = 30;
        }
        stickers = returnCustomSizeArray(paramSizeOfPackage);
        addPlayStoreAndAppStoreLinks();
    }

    /**
     * Like the ten-argument constructor, but the publisher e-mail, website and policy strings are
     * empty and the animated flag is set.
     */
    public StickerPack(String paramIdentifier, String paramName, String paramPublisher, Uri paramTrayUri, @NonNull Context context, boolean isDefaultPack, boolean isAnimatedPack) {
        trayImageUri = "";
        identifier = paramIdentifier;
        name = paramName;
        publisher = paramPublisher;
        trayImageFile = "tray.png";
        trayImageUriLocal = paramTrayUri;
        publisherEmail = "";
        publisherWebsite = "";
        privacyPolicyWebsite = "";
        licenseAgreementWebsite = "";
        this.isDefaultPack = isDefaultPack;
        this.animated = isAnimatedPack;
        if (isDefaultPack) {
            stickers = new ArrayList<>();

        } else {
            stickers = returnDefault30SizeArraty();

        }
        addPlayStoreAndAppStoreLinks();
    }


    /**
     * Stores the given list itself, not a copy, so later changes through either reference are
     * shared. trayImageUri and trayImageFile both get paramTrayUrlPath.
     */
    public StickerPack(String paramIdentifier, String paramName, String paramPublisher, Uri paramTrayUri, String paramTrayUrlPath, List<Sticker> stickersList, @NonNull Context context, boolean isDefaultPack, boolean isAnimatedPack) {
        trayImageUri = paramTrayUrlPath;
        identifier = paramIdentifier;
        name = paramName;
        publisher = paramPublisher;
        trayImageFile = paramTrayUrlPath;
        trayImageUriLocal = paramTrayUri;
        publisherEmail = "";
        publisherWebsite = "";
        privacyPolicyWebsite = "";
        licenseAgreementWebsite = "";
        this.isDefaultPack = isDefaultPack;
        this.stickers = stickersList;
        this.animated = isAnimatedPack;
        addPlayStoreAndAppStoreLinks();
    }

    /**
     * Only the Android store link is set here; iosAppStoreLink is left null by every constructor.
     */
    public void addPlayStoreAndAppStoreLinks() {
        androidPlayStoreLink = "https://play.google.com/store/apps/details?id=com.quadazo.peepostickers";
    }

    /**
     * Returns a raw ArrayList of 30 new Sticker objects, the same as returnCustomSizeArray(30).
     */
    public ArrayList returnDefault30SizeArraty() {
        ArrayList<Sticker> list = new ArrayList<>();

        for (int i = 0; i < 30; i++) {
            list.add(new Sticker());
        }
        return list;
    }

    /**
     * A size of 0 or less gives an empty list.
     */
    public ArrayList returnCustomSizeArray(int paramSizeOfPackage) {
        ArrayList<Sticker> list = new ArrayList<>();

        for (int i = 0; i < paramSizeOfPackage; i++) {
            list.add(new Sticker());
        }
        return list;
    }

    public void setIsWhitelisted(boolean paramIsWhitelisted) {
        isWhitelisted = paramIsWhitelisted;
    }

    public boolean isDefaultPack() {
        return isDefaultPack;
    }

    public void setDefaultPack(boolean defaultPack) {
        isDefaultPack = defaultPack;
    }

    /**
     * Appends instead of filling a slot, so the file name (the given position) can differ from the
     * list index: position 3 on a list of 30 lands at index 30.
     */
    public void addSticker(Uri paramFilePath, Context context, int currentPosition) {
        String fileName = Integer.toString(currentPosition);
        Uri webpUri = ImageManipulation.convertImageToWebP(paramFilePath, identifier, fileName, context);
        stickers.add(new Sticker(fileName, webpUri, new ArrayList<>()));
    }

    /**
     * Overwrites the slot without checking whether it is in use. An index outside the list throws
     * IndexOutOfBoundsException after the conversion has already run.
     */
    public void addStickerOnSpecificPos(Uri paramFilePath, Context context, int currentPosition) {
        String fileName = Integer.toString(currentPosition);
        Uri webpUri = ImageManipulation.convertImageToWebP(paramFilePath, identifier, fileName, context);
        stickers.set(currentPosition, new Sticker(Integer.toString(currentPosition), webpUri, new ArrayList<>()));
    }


    /**
     * Fills the lowest empty slot and returns its index, or -1 when no slot is empty. For example,
     * with slots 0 and 1 in use and slot 2 empty, it returns 2 and names the file 2. Unlike
     * addStickerOnSpecificPos, it also records the source URI and the WebP size. The tray is left
     * as it is.
     */
    public int addStickerToFirstEmptySlot(Uri paramFilePath, Context context) {
        for (int i = 0; i < stickers.size(); i++) {
            Sticker s = stickers.get(i);
            boolean isEmpty = (s == null) || s.getImageFileName() == null || s.getImageFileName().equals("null") || s.getImageFileName().isEmpty();
            if (!isEmpty) continue;

            String fileName = String.valueOf(i);
            Uri webpUri = ImageManipulation.convertImageToWebP(paramFilePath, identifier, fileName, context);

            Sticker newSticker = new Sticker(fileName, webpUri, new ArrayList<>());
            newSticker.setUri(paramFilePath.toString());
            newSticker.setSize("");

            // local size real
            File f = new File(webpUri.getPath());
            // sizeLocal keeps its earlier value when the WebP file is not on disk.
            if (f.exists()) {
                newSticker.sizeLocal = f.length();
            }

            stickers.set(i, newSticker);
            return i;
        }
        return -1;
    }

    /**
     * Same as addStickerToFirstEmptySlot, but for one chosen slot. Returns -1 with no change when
     * the position is out of range or already holds an image. After the slot is filled, a missing
     * or placeholder tray is replaced by the default tray from assets.
     */
    public int addStickerToAssignedSlot(Uri paramFilePath, Context context, int position) {
        if (position < 0 || position >= stickers.size()) return -1;

        Sticker existing = stickers.get(position);
        boolean isOccupied = existing != null
                && existing.getImageFileName() != null
                && !existing.getImageFileName().equals("null")
                && !existing.getImageFileName().isEmpty();
        if (isOccupied) return -1;

        String fileName = String.valueOf(position);
        Uri webpUri = ImageManipulation.convertImageToWebP(paramFilePath, identifier, fileName, context);

        Sticker newSticker = new Sticker(fileName, webpUri, new ArrayList<>());
        newSticker.setUri(paramFilePath.toString());
        newSticker.setSize("");

        File f = new File(webpUri.getPath());
        if (f.exists()) newSticker.sizeLocal = f.length();

        stickers.set(position, newSticker);

        // --- tray ---
        if (trayImageFile == null || trayImageFile.isEmpty() || trayImageFile.equals("trayimage") || trayImageUriLocal == null) {
            // Runs when the tray name is empty or "trayimage", or there is no local tray URI; a
            // failed copy leaves the tray fields unchanged.
            Uri trayUri = ensureTrayFromAssets(context);
            if (trayUri != null) {
                trayImageFile = "tray.png";
                trayImageUri = trayUri.toString();
                trayImageUriLocal = trayUri;
            }
        }

        return position;
    }

    /**
     * Same copy as StickerLocal_Book.copyDefaultTrayFromAssets, but it also creates the pack
     * folder named by identifier. An existing tray.png is kept, and any error gives null.
     */
    private Uri ensureTrayFromAssets(Context context) {
        try {
            File packDir = new File(context.getFilesDir(), identifier);
            if (!packDir.exists()) packDir.mkdirs();

            File trayFile = new File(packDir, "tray.png");
            if (!trayFile.exists()) {
                try (InputStream is = context.getAssets().open("tray.png");
                     FileOutputStream fos = new FileOutputStream(trayFile)) {
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = is.read(buf)) != -1) fos.write(buf, 0, len);
                }
            }

            return Uri.fromFile(trayFile);
        } catch (Exception e) {
            Log.e("TRAY_ASSETS", "Error creating tray from assets", e);
            return null;
        }
    }


    /**
     * Every exception is swallowed, including an out-of-range position, which throws before
     * anything changes, so the caller gets no signal.
     */
    public void deleteSticker(int paramPosition, Sticker paramSticker) {
        try {
            // The slot is replaced, not removed, so later indices stay stable. It is reset before
            // the file is removed, so a sticker whose URI cannot be used still leaves the list.
            stickers.set(paramPosition, new Sticker());

            // The later memory-cache eviction stops Fresco from showing the old bitmap for the
            // same URI.
            new File(paramSticker.getUriAsUri().getPath()).delete();
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            imagePipeline.evictFromMemoryCache(paramSticker.getUriAsUri());
        } catch (Exception e) {
            // se ignora
        }
    }

    /**
     * Plain index access; an index outside the list throws.
     */
    public Sticker getSticker(int index) {
        return stickers.get(index);
    }

    /**
     * Compares index with each sticker's image file name, which the add methods set to the slot
     * number, not with the list position. Returns the first match, or null when nothing matches.
     */
    public Sticker getStickerById(int index) {
        for (Sticker sticker : stickers) {
            if (sticker != null) {
                String targetId = sticker.getImageFileName();
                if (!TextUtils.isEmpty(targetId)) {
                    if (targetId.equals(String.valueOf(index))) {
                        return sticker;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the live list, so StickerLocal_Book replaces slots through it directly.
     */
    public List<Sticker> getStickers() {
        return stickers;
    }


    /**
     * Returns a new list of only the filled slots, in order. Once there are gaps, its indexes no
     * longer match slot positions: with slots 0 and 2 filled, slot 2 appears at index 1.
     */
    public ArrayList<Sticker> getActualStickers() {
        ArrayList<Sticker> stickerList = new ArrayList<>();
        for (Sticker sticker : stickers) {
            if (sticker != null) {
                String targetId = sticker.getImageFileName();
                if (!TextUtils.isEmpty(targetId)) {
                    if (!targetId.equals("null")) {
                        stickerList.add(sticker);
                    }
                }
            }
        }
        return stickerList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Boxes the primitive flag, so the result is never null.
     */
    public Boolean getAnimated() {
        return animated;
    }

    /**
     * Without a local URI, trayImageUri must be non-null, because getTrayImageUrlPath then returns
     * null and Uri.parse rejects null.
     */
    public Uri getTrayImageUri() {
        if (trayImageUriLocal == null) {
            return Uri.parse(getTrayImageUrlPath());
        } else {
            return trayImageUriLocal;
        }
    }

    /**
     * Only spaces are encoded: "a b.png" becomes "a%20b.png". A null trayImageUri throws inside
     * the try, and the catch returns that null.
     */
    public String getTrayImageUrlPath() {
        try {
            return trayImageUri.replaceAll(" ", "%20");
        } catch (Exception e) {
            return trayImageUri;
        }
    }

    public void setTrayImageUriLocal(Uri imageUri) {
        trayImageUriLocal = imageUri;
    }

    /**
     * Serialises the whole object with Gson by reflection, the full sticker list included.
     */
    public String tojson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);

        dest.writeString(publisherEmail);
        dest.writeString(publisherWebsite);
        dest.writeString(privacyPolicyWebsite);
        dest.writeString(licenseAgreementWebsite);
        dest.writeBoolean(animated);

        dest.writeString(iosAppStoreLink);
        dest.writeTypedList(stickers);

        dest.writeLong(totalSizeLocal);
        dest.writeString(androidPlayStoreLink);
        // These two flags are written as a byte of 1 or 0, and the reader treats any nonzero byte
        // as true.
        dest.writeByte((byte) (isWhitelisted ? 1 : 0));
        dest.writeByte((byte) (isDefaultPack ? 1 : 0));
        dest.writeParcelable(trayImageUriLocal, flags);
        dest.writeString(trayImageUri);
        dest.writeString(totalSize);
    }


    @NonNull
    @Override
    public String toString() {
        // Lists most fields, but animated and trayImageUri are not included.
        return "StickerPack{" +
                "trayImageUriLocal=" + trayImageUriLocal +
                ", identifier='" + identifier + '\'' +
                ", name='" + name + '\'' +
                ", publisher='" + publisher + '\'' +
                ", trayImageFile='" + trayImageFile + '\'' +
                ", publisherEmail='" + publisherEmail + '\'' +
                ", publisherWebsite='" + publisherWebsite + '\'' +
                ", privacyPolicyWebsite='" + privacyPolicyWebsite + '\'' +
                ", licenseAgreementWebsite='" + licenseAgreementWebsite + '\'' +
                ", iosAppStoreLink='" + iosAppStoreLink + '\'' +
                ", stickers=" + stickers +
                ", totalSizeLocal=" + totalSizeLocal +
                ", totalSize='" + totalSize + '\'' +
                ", androidPlayStoreLink='" + androidPlayStoreLink + '\'' +
                ", isWhitelisted=" + isWhitelisted +
                ", isDefaultPack=" + isDefaultPack +
                '}';
    }
}
