/*
 * Static entry points over the shared StickerRegistry instance for creating, looking up, changing
 * and deleting sticker packs, plus a JSON file of favourite stickers. The pack methods read or
 * change a StickerPack and then put it back into the registry. createNewPack makes a folder named
 * by a random UUID under the app files directory, seeds it with the default tray image from assets
 * and registers the new pack. Favourites are kept apart in favJson/fav_stickers.json and toggled
 * by URI.
 */
package com.quadazo.peepostickers.sticker;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.quadazo.peepostickers.CenterApplication;
import com.quadazo.peepostickers.models.DiscoverDTO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds no state of its own; each call goes through StickerRegistry.get().
 */
public class StickerLocal_Book {

    private static final String TAG = "StickerLocal_Book";

    /**
     * Passes the context to the registry's init; getStickerPackByIdWithContext instead calls
     * ensureLoaded before its own lookup.
     */
    public static void init(Context context) {
        Log.d(TAG, "init()");
        StickerRegistry.get().init(context);
    }

    @Deprecated
    public static ArrayList<StickerPack> getAllStickerPacks() {
        // Returns a copy, so adding or removing entries in the result does not change the
        // registry. The temporary "tmp_" packs of StickerInstaller are not the user's.
        ArrayList<StickerPack> list = new ArrayList<>(StickerRegistry.get().getAll());
        list.removeIf(pack -> pack.identifier.startsWith("tmp_"));
        return list;
    }

    /**
     * Returns null only when context is null. The UUID is both the pack identifier and its folder
     * name, e.g. files/<uuid>/tray.png. title becomes the name and description goes into the
     * publisher parameter of StickerPack; a sizeOfPackage of 0 or less becomes 30 empty slots
     * there. The pack is put in the registry before it is returned.
     */
    public static StickerPack createNewPack(Context context, String title, String description,
                                            int sizeOfPackage, boolean isAnimatedPack) {
        if (context == null) return null;

        String identifier = UUID.randomUUID().toString();
        File packDir = new File(context.getFilesDir(), identifier);
        // If the folder cannot be made, the tray copy below throws inside its try, returns null
        // and the pack gets no local tray.
        if (!packDir.exists()) packDir.mkdirs();

        // tray desde assets
        Uri trayUri = copyDefaultTrayFromAssets(context, packDir);

        StickerPack pack = new StickerPack(
                identifier,
                title,
                description,
                sizeOfPackage,
                trayUri, // puede ser null
                "", "", "", "",
                context,
                false,
                isAnimatedPack
        );

        // The constructor already sets trayImageFile and trayImageUriLocal; trayImageUri is also
        // set to the file URI string so getTrayImageUrlPath has a value. With no tray,
        // trayImageUri stays empty.
        if (trayUri != null) {
            pack.trayImageFile = "tray.png";
            pack.trayImageUriLocal = trayUri;
            pack.trayImageUri = trayUri.toString();
        }

        StickerRegistry.get().put(pack);
        Log.d(TAG, "createNewPack() creado: " + identifier);
        return pack;
    }


    /**
     * Copies assets/tray.png into the pack folder in 4 KB chunks, only when tray.png is not
     * already there; an existing file is reused as is. Any exception is logged and gives null, so
     * callers must accept a pack without a tray.
     */
    private static Uri copyDefaultTrayFromAssets(Context context, File packDir) {
        try {
            File trayFile = new File(packDir, "tray.png");
            if (trayFile.exists()) return Uri.fromFile(trayFile);

            try (InputStream is = context.getAssets().open("tray.png");
                 FileOutputStream fos = new FileOutputStream(trayFile)) {
                byte[] buf = new byte[4096];
                int len;
                while ((len = is.read(buf)) != -1) fos.write(buf, 0, len);
            }

            return Uri.fromFile(trayFile);
        } catch (Exception e) {
            Log.e(TAG, "copyDefaultTrayFromAssets() error", e);
            return null;
        }
    }


    public static void addStickerPackExisting(StickerPack stickerPack) {
        StickerRegistry.get().put(stickerPack);
    }

    public static StickerPack getStickerPackById(String identifier) {
        return StickerRegistry.get().getById(identifier);
    }

    /**
     * Unlike getStickerPackById, asks the registry to ensure it is loaded with this context before
     * the lookup.
     */
    public static StickerPack getStickerPackByIdWithContext(String identifier, Context context) {
        StickerRegistry.get().ensureLoaded(context);
        return StickerRegistry.get().getById(identifier);
    }

    /**
     * Wraps the registry result in a new list, so adding or removing entries here does not change
     * the registry's list.
     */
    public static ArrayList<StickerPack> getIsAnimatedStickerPacks(boolean hasAnimatedStickers) {
        return new ArrayList<>(StickerRegistry.get().getByAnimated(hasAnimatedStickers));
    }

    /**
     * A null pack is ignored; otherwise it is the same as addStickerPackExisting.
     */
    public static void saveSpecificPack(StickerPack stickerPack) {
        if (stickerPack == null) return;

        StickerRegistry.get().put(stickerPack);
    }

    public static void deletePackById(String identifier) {
        StickerRegistry.get().remove(identifier);
    }

    /**
     * Blanks the first slot whose URL path equals urlPath instead of removing it, so later slots
     * keep their indexes and file names. Null slots are skipped. Clearing slot 0 also resets the
     * tray. Returns false when the pack, its list or a match is missing.
     */
    public static boolean deleteStickerByUrl(String packId, String urlPath, int position) {
        if (packId == null || urlPath == null) return false;
        StickerPack pack = StickerRegistry.get().getById(packId);
        if (pack == null) return false;

        List<Sticker> stickers = pack.getStickers();
        if (stickers == null) return false;

        for (int i = 0; i < stickers.size(); i++) {
            Sticker s = stickers.get(i);
            if (s == null) continue;

            if (urlPath.equals(s.getUrlPath())) {
                stickers.set(i, emptySticker());
                if (i == 0) clearTray(pack);

                StickerRegistry.get().put(pack);
                return true;
            }
        }
        return false;
    }

    /**
     * Same blanking as deleteStickerByUrl, but by index; an index outside the list, e.g. -1 or
     * size(), returns false and changes nothing.
     */
    public static boolean deleteStickerByPosition(String packId, int position) {
        StickerPack pack = StickerRegistry.get().getById(packId);
        if (pack == null) return false;

        List<Sticker> stickers = pack.getStickers();
        if (stickers == null) return false;
        if (position < 0 || position >= stickers.size()) return false;

        stickers.set(position, emptySticker());
        if (position == 0) clearTray(pack);

        StickerRegistry.get().put(pack);
        return true;
    }

    /**
     * Placeholder for a cleared slot: empty uri and size, and no local URI.
     */
    private static Sticker emptySticker() {
        Sticker s = new Sticker();
        s.setUri("");
        s.setSize("");
        s.setUriLocal(null);
        return s;
    }

    /**
     * Resets the name to tray.png and drops the local URI, so getTrayImageUri falls back to the
     * trayImageUri string; the file on disk stays.
     */
    private static void clearTray(StickerPack pack) {
        // dejamos default
        pack.trayImageFile = "tray.png";
        pack.setTrayImageUriLocal(null);
    }

    /**
     * Toggles favoriteSticker: an entry with the same URI is removed, otherwise the sticker is
     * added with its animated flag set. The whole list is read, changed and rewritten, then the
     * application reloads its favourites. Any error, such as a null URI or bad JSON, is only
     * logged; if it happens before the write, the file keeps its old content.
     */
    public static void addFavoriteSticker(DiscoverDTO favoriteSticker, boolean isAnimated, Context context) {
        try {
            favoriteSticker.setAnimated(isAnimated);

            File dir = new File(context.getFilesDir(), "favJson");
            if (!dir.exists()) dir.mkdirs();

            File file = new File(dir, "fav_stickers.json");

            Gson gson = new Gson();
            List<DiscoverDTO> list;

            if (file.exists()) {
                // Leer UTF-8
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                    list = gson.fromJson(reader, new TypeToken<List<DiscoverDTO>>(){}.getType());
                    // Gson gives null for an empty file, so that case starts from an empty list.
                    if (list == null) list = new ArrayList<>();
                }
            } else {
                list = new ArrayList<>();
            }

            // Toggle
            int indexToRemove = -1;
            // Only the first match is removed; duplicates already in the file stay.
            for (int i = 0; i < list.size(); i++) {
                if (favoriteSticker.getUri().equals(list.get(i).getUri())) {
                    indexToRemove = i;
                    break;
                }
            }

            if (indexToRemove != -1) {
                list.remove(indexToRemove);
            } else {
                list.add(favoriteSticker);
            }

            // Escribir UTF-8
            try (BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
                // The file was truncated when opened, so an error during this write leaves it
                // empty or partly written.
                writer.write(gson.toJson(list));
            }

            // Actualiza cache global
            CenterApplication.getInstance().loadFavoriteStickers();

        } catch (Exception e) {
            Log.e(TAG, "addFavoriteSticker() error", e);
        }
    }

}
