/*
 * Keeps a saved list of banned sticker URLs in app-private SharedPreferences, stored as one JSON
 * array string. A single shared instance loads the list once when it is built. Each change updates
 * the in-memory list first and then rewrites the whole array with apply. Lookups read only the
 * in-memory list.
 */
package com.quadazo.peepostickers.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StickerBannedManager {

    private static final String PREF_NAME = "sticker_ban_manager_prefs";
    private static final String KEY_BANNED_URLS = "banned_stickers_urls";
    private static StickerBannedManager instance;
    private final SharedPreferences prefs;
    private List<String> bannedUrls;

    public static StickerBannedManager getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the long-lived cached instance does not hold a
            // shorter-lived context.
            instance = new StickerBannedManager(context.getApplicationContext());
        }
        return instance;
    }

    private StickerBannedManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        loadList();
    }

    private void loadList() {
        String json = prefs.getString(KEY_BANNED_URLS, null);
        // A missing key or JSON that fails to parse leaves an empty list.
        bannedUrls = new ArrayList<>();
        if (json != null) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    bannedUrls.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveList() {
        JSONArray jsonArray = new JSONArray(bannedUrls);
        prefs.edit().putString(KEY_BANNED_URLS, jsonArray.toString()).apply();
    }

    public void banStickerUrl(String stickerUrl) {
        // Null and empty URLs are ignored, and the contains check keeps each URL stored once.
        if (stickerUrl == null || stickerUrl.isEmpty()) return;
        if (!bannedUrls.contains(stickerUrl)) {
            bannedUrls.add(stickerUrl);
            saveList();
        }
    }

    public boolean isBanned(String stickerUrl) {
        return bannedUrls.contains(stickerUrl);
    }

    public void unbanUrl(String stickerUrl) {
        // remove(Object) drops only the first match, and storage is rewritten only when something
        // was removed.
        if (bannedUrls.remove(stickerUrl)) {
            saveList();
        }
    }

    public List<String> getBannedUrls() {
        // A copy is returned so callers cannot change the list without it being saved.
        return new ArrayList<>(bannedUrls);
    }

    public void clearAll() {
        bannedUrls.clear();
        saveList();
    }
}
