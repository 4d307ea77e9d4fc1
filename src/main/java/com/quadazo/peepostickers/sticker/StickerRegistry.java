package com.quadazo.peepostickers.sticker;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The one store of packs, keyed by identifier. User packs are saved as JSON in the app's files
 * dir on every put/remove and loaded again by init. Packs whose identifier starts with "tmp_"
 * (StickerInstaller) live in memory only.
 */
public final class StickerRegistry {

    private static final String TAG = "StickerRegistry";
    private static final String FILE_NAME = "sticker_packs.json";
    private static final String TMP_PREFIX = "tmp_";

    private static StickerRegistry instance;

    private final Map<String, StickerPack> packs = new LinkedHashMap<>();
    private final Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(Uri.class, new UriAdapter())
            .create();
    private File storeFile;
    private boolean loaded = false;

    private StickerRegistry() {
    }

    public static synchronized StickerRegistry get() {
        if (instance == null) instance = new StickerRegistry();
        return instance;
    }

    /**
     * Loads the saved packs, replacing what is in memory. A missing or unreadable file gives an
     * empty store.
     */
    public synchronized void init(Context context) {
        storeFile = new File(context.getApplicationContext().getFilesDir(), FILE_NAME);
        packs.clear();
        if (storeFile.exists()) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(storeFile), StandardCharsets.UTF_8))) {
                List<StickerPack> list = gson.fromJson(reader, new TypeToken<List<StickerPack>>(){}.getType());
                if (list != null) {
                    for (StickerPack pack : list) {
                        if (pack != null && pack.identifier != null) packs.put(pack.identifier, pack);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "init() error", e);
            }
        }
        loaded = true;
        Log.d(TAG, "init() packs=" + packs.size());
    }

    public synchronized void ensureLoaded(Context context) {
        if (!loaded) init(context);
    }

    /** Adds or replaces the pack, then saves. */
    public synchronized void put(StickerPack pack) {
        packs.put(pack.identifier, pack);
        save();
    }

    public synchronized List<StickerPack> getAll() {
        return new ArrayList<>(packs.values());
    }

    public synchronized StickerPack getById(String identifier) {
        return packs.get(identifier);
    }

    /** The user's packs of that kind; the temporary "tmp_" packs are left out. */
    public synchronized List<StickerPack> getByAnimated(boolean animated) {
        List<StickerPack> list = new ArrayList<>();
        for (StickerPack pack : packs.values()) {
            if (pack.animated == animated && !pack.identifier.startsWith(TMP_PREFIX)) list.add(pack);
        }
        return list;
    }

    /** Drops the pack, then saves. */
    public synchronized void remove(String identifier) {
        packs.remove(identifier);
        save();
    }

    /** In memory only; nothing is saved. */
    public synchronized void addIfAbsent(StickerPack pack) {
        if (!packs.containsKey(pack.identifier)) packs.put(pack.identifier, pack);
    }

    /** In memory only; nothing is saved. */
    public synchronized void removeFromRegistryOnly(String identifier) {
        packs.remove(identifier);
    }

    /** Writes every pack except the temporary "tmp_" ones. */
    private void save() {
        if (storeFile == null) {
            Log.w(TAG, "save() ignored: init() has not run");
            return;
        }
        List<StickerPack> list = new ArrayList<>();
        for (StickerPack pack : packs.values()) {
            if (pack.identifier != null && !pack.identifier.startsWith(TMP_PREFIX)) list.add(pack);
        }
        try (BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(storeFile), StandardCharsets.UTF_8))) {
            writer.write(gson.toJson(list));
        } catch (IOException e) {
            Log.e(TAG, "save() error", e);
        }
    }

    /** Stores a Uri as its text and parses it back. */
    private static final class UriAdapter extends TypeAdapter<Uri> {
        @Override
        public void write(JsonWriter out, Uri value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.toString());
            }
        }

        @Override
        public Uri read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return Uri.parse(in.nextString());
        }
    }
}
