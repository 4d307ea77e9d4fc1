/*
 * Serves the packs of StickerRegistry to WhatsApp through read-only content Uris. query and
 * openFile each call ensureLoaded first, so the saved packs are read from disk if nothing in this
 * process has loaded them yet. A UriMatcher maps each path to one of four codes. Metadata queries
 * return one row per pack, sticker queries return file names with comma-joined emojis, and
 * openFile resolves a file name to the local Uri the pack holds and opens it read-only. Insert,
 * delete and update throw.
 */
package com.quadazo.peepostickers.sticker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-only provider that lets WhatsApp read the packs of StickerRegistry: metadata,
 * metadata/<id>, stickers/<id> and stickers_asset/<id>/<file>. Files are served from the local
 * Uris that each pack keeps for its tray and stickers.
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * WhitelistCheck sends this same value, and MATCHER accepts only Uris under it.
     */
    private static final String AUTHORITY = "com.quadazo.peepostickers";

    private static final String METADATA = "metadata";
    private static final String STICKERS = "stickers";
    private static final String STICKERS_ASSET = "stickers_asset";

    private static final String STICKER_PACK_IDENTIFIER_IN_QUERY = "sticker_pack_identifier";
    private static final String STICKER_PACK_NAME_IN_QUERY = "sticker_pack_name";
    private static final String STICKER_PACK_PUBLISHER_IN_QUERY = "sticker_pack_publisher";
    private static final String STICKER_PACK_ICON_IN_QUERY = "sticker_pack_icon";
    private static final String ANDROID_APP_DOWNLOAD_LINK_IN_QUERY = "android_play_store_link";
    private static final String IOS_APP_DOWNLOAD_LINK_IN_QUERY = "ios_app_download_link";
    private static final String PUBLISHER_EMAIL = "sticker_pack_publisher_email";
    private static final String PUBLISHER_WEBSITE = "sticker_pack_publisher_website";
    private static final String PRIVACY_POLICY_WEBSITE = "sticker_pack_privacy_policy_website";
    private static final String LICENSE_AGREEMENT_WEBSITE = "sticker_pack_license_agreement_website";
    private static final String IMAGE_DATA_VERSION = "image_data_version";
    private static final String AVOID_CACHE = "whatsapp_will_not_cache_stickers";
    private static final String ANIMATED_STICKER_PACK = "animated_sticker_pack";

    private static final String STICKER_FILE_NAME_IN_QUERY = "sticker_file_name";
    private static final String STICKER_FILE_EMOJI_IN_QUERY = "sticker_emoji";

    private static final int METADATA_CODE = 1;
    private static final int METADATA_CODE_FOR_SINGLE_PACK = 2;
    private static final int STICKERS_CODE = 3;
    private static final int STICKERS_ASSET_CODE = 4;

    /**
     * NO_MATCH makes match return -1 for any Uri not registered below, which falls to the default
     * branches.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // "*" matches exactly one path segment. metadata/<id> and stickers/<id> need one segment
        // after the prefix, and stickers_asset needs two, e.g. stickers_asset/abc/1.webp gives
        // code 4.
        MATCHER.addURI(AUTHORITY, METADATA, METADATA_CODE);
        MATCHER.addURI(AUTHORITY, METADATA + "/*", METADATA_CODE_FOR_SINGLE_PACK);
        MATCHER.addURI(AUTHORITY, STICKERS + "/*", STICKERS_CODE);
        MATCHER.addURI(AUTHORITY, STICKERS_ASSET + "/*/*", STICKERS_ASSET_CODE);
    }

    @Override
    public boolean onCreate() {
        // Nothing is loaded here; the registry is loaded on the first query or openFile.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        StickerRegistry.get().ensureLoaded(getContext());
        MatrixCursor cursor;
        // A stickers_asset Uri also lands in default here, because files are served only through
        // openFile.
        switch (MATCHER.match(uri)) {
            case METADATA_CODE:
                cursor = getPackInfo(StickerRegistry.get().getAll());
                break;
            case METADATA_CODE_FOR_SINGLE_PACK:
                List<StickerPack> single = new ArrayList<>();
                // An unknown identifier gives a cursor with all columns and no rows, not an error.
                StickerPack found = StickerRegistry.get().getById(uri.getLastPathSegment());
                if (found != null) single.add(found);
                cursor = getPackInfo(single);
                break;
            case STICKERS_CODE:
                // getById may return null, and getStickersForPack then returns an empty cursor.
                cursor = getStickersForPack(StickerRegistry.get().getById(uri.getLastPathSegment()));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Lets observers of this Uri be told when it is marked changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * The add calls fill columns left to right, so their order must follow the column array
     * exactly.
     */
    private MatrixCursor getPackInfo(List<StickerPack> packs) {
        MatrixCursor cursor = new MatrixCursor(new String[]{
                STICKER_PACK_IDENTIFIER_IN_QUERY,
                STICKER_PACK_NAME_IN_QUERY,
                STICKER_PACK_PUBLISHER_IN_QUERY,
                STICKER_PACK_ICON_IN_QUERY,
                ANDROID_APP_DOWNLOAD_LINK_IN_QUERY,
                IOS_APP_DOWNLOAD_LINK_IN_QUERY,
                PUBLISHER_EMAIL,
                PUBLISHER_WEBSITE,
                PRIVACY_POLICY_WEBSITE,
                LICENSE_AGREEMENT_WEBSITE,
                IMAGE_DATA_VERSION,
                AVOID_CACHE,
                ANIMATED_STICKER_PACK
        });
        for (StickerPack pack : packs) {
            // The icon column carries the tray file name, which openFile compares against to serve
            // the tray image. Every row gets image_data_version "1", 0 for the cache column and 1
            // or 0 for animated.
            cursor.newRow()
                    .add(pack.identifier)
                    .add(pack.name)
                    .add(pack.publisher)
                    .add(pack.trayImageFile)
                    .add(pack.androidPlayStoreLink)
                    .add(pack.iosAppStoreLink)
                    .add(pack.publisherEmail)
                    .add(pack.publisherWebsite)
                    .add(pack.privacyPolicyWebsite)
                    .add(pack.licenseAgreementWebsite)
                    .add("1")
                    .add(0)
                    .add(pack.animated ? 1 : 0);
        }
        return cursor;
    }

    /**
     * A null pack gives an empty cursor that still has both columns.
     */
    private MatrixCursor getStickersForPack(@Nullable StickerPack pack) {
        MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_FILE_NAME_IN_QUERY, STICKER_FILE_EMOJI_IN_QUERY});
        if (pack == null) return cursor;
        // One row for each sticker that getActualStickers returns.
        for (Sticker sticker : pack.getActualStickers()) {
            // Null emojis become an empty string; a list ["a", "b"] becomes "a,b".
            List<String> emojis = sticker.emojis != null ? sticker.emojis : new ArrayList<>();
            cursor.newRow()
                    .add(sticker.getImageFileName())
                    .add(TextUtils.join(",", emojis));
        }
        return cursor;
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        // Only asset Uris name files; metadata and sticker list Uris are refused here.
        if (MATCHER.match(uri) != STICKERS_ASSET_CODE) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        StickerRegistry.get().ensureLoaded(getContext());
        List<String> segments = uri.getPathSegments();
        String identifier = segments.get(1);
        String fileName = segments.get(2);

        StickerPack pack = StickerRegistry.get().getById(identifier);
        if (pack == null) throw new FileNotFoundException("No sticker pack: " + identifier);

        Uri local = null;
        // The tray is checked first, so a sticker whose file name equals the tray's is never
        // reached.
        if (fileName.equals(pack.trayImageFile)) {
            local = pack.trayImageUriLocal;
        } else {
            for (Sticker sticker : pack.getActualStickers()) {
                if (fileName.equals(sticker.getImageFileName())) {
                    // Falls back to the parsed source address when the sticker has no local file.
                    local = sticker.getUriAsUri();
                    break;
                }
            }
        }
        // No matching name, or a Uri without a path, is reported as a missing file.
        if (local == null || local.getPath() == null) {
            throw new FileNotFoundException("No file " + fileName + " in pack " + identifier);
        }
        // Only the path of the stored Uri is used, and the file is opened read-only whatever mode
        // was asked for.
        return ParcelFileDescriptor.open(new File(local.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA_CODE:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + METADATA;
            case METADATA_CODE_FOR_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + "." + METADATA;
            case STICKERS_CODE:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + STICKERS;
            case STICKERS_ASSET_CODE:
                // The check ignores case, so "Tray.PNG" gives image/png; any other name, "x.jpg"
                // included, gives image/webp.
                return uri.getLastPathSegment().toLowerCase().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // The provider is read-only, so every write call throws.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
