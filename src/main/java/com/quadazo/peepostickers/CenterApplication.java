package com.quadazo.peepostickers;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.quadazo.peepostickers.models.DiscoverDTO;
import com.quadazo.peepostickers.sticker.StickerLocal_Book;
import com.quadazo.peepostickers.utils.AdsManager;
import com.quadazo.peepostickers.utils.StickerBannedManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The Application. Holds the state the screens share: the chosen API config, the default list
 * names, the ban lists, the favourites and the single AdsManager.
 */
public class CenterApplication extends Application {

    private static final String TAG = "CenterApplication";
    private static CenterApplication instance;

    /** Config chosen by SplashActivity. Null until the splash has set it. */
    public JSONObject jsonApi;
    /** Base names of the main pack and sticker lists; ".json" is added when reading. */
    public String defaultMainList = "packs";
    public String defaultMainSticker = "stickers";
    public boolean reloadHomeView = false;
    public boolean skipADs_Debug = false;
    public boolean isAndroid9OrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    public StickerBannedManager stickerBanManager;
    public PackBanManager banManager;
    /** Replaced as a whole on each reload, so readers on the main thread never see it half filled. */
    public volatile List<DiscoverDTO> masterListFAV = new ArrayList<>();

    private AdsManager adsManager;

    public static CenterApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        StickerLocal_Book.init(this);
        stickerBanManager = StickerBannedManager.getInstance(this);
        banManager = new PackBanManager(stickerBanManager);
        loadFavoriteStickers();
    }

    public synchronized AdsManager getAdsManager() {
        if (adsManager == null) adsManager = new AdsManager();
        return adsManager;
    }

    /**
     * Reloads the favourites that StickerLocal_Book.addFavoriteSticker writes. No file gives an
     * empty list.
     */
    public void loadFavoriteStickers() {
        List<DiscoverDTO> list = null;
        File file = new File(new File(getFilesDir(), "favJson"), "fav_stickers.json");
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                list = new Gson().fromJson(reader, new TypeToken<List<DiscoverDTO>>(){}.getType());
            } catch (Exception e) {
                Log.e(TAG, "loadFavoriteStickers() error", e);
            }
        }
        masterListFAV = (list != null) ? list : new ArrayList<>();
    }

    /**
     * Reported packs. Their identifiers are kept in the persisted list of StickerBannedManager.
     */
    public static class PackBanManager {
        private final StickerBannedManager store;

        PackBanManager(StickerBannedManager store) {
            this.store = store;
        }

        public void banIdentifier(String identifier) {
            store.banStickerUrl(identifier);
        }

        public boolean isBanned(String identifier) {
            return store.isBanned(identifier);
        }
    }

    /** Shared open counter of Home_StickerListAdapter.openOnlinePack, in memory only. */
    public static class intertitialBaseCount {
        private static int count = 0;

        public static int getintertitialBaseCount() {
            return count;
        }

        public static void setintertitialBaseCount(int value) {
            count = value;
        }
    }
}
