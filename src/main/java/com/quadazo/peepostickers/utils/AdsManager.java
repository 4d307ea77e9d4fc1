/*
 * Keeps one preloaded full-screen ad in each of four slots (base interstitial, sticker
 * interstitial, rewarded interstitial and rewarded video) and shows it on request. Every slot runs
 * the same cycle. Its load method returns at once until the completion callback of initializeSdk
 * has set the shared initialized flag. It also returns while a request is in flight or an ad is
 * already cached; otherwise it stores the loaded ad in the slot's field. Its show method attaches
 * full-screen callbacks, clears the field on dismissal or show failure, and starts the next load
 * before notifying the caller. getUMP stores the consent information in a static field and reports
 * whether ads may be requested.
 */
package com.quadazo.peepostickers.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.quadazo.peepostickers.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

public class AdsManager {
    /**
     * Set only inside the SDK completion callback. Load calls made after initializeSdk but before
     * completion just log and return; nothing retries them later.
     */
    private boolean initialized = false;
    /**
     * Each loading flag marks a request in flight for its slot. Together with a non-null ad field,
     * it stops a second request for the same slot from starting.
     */
    private boolean baseInterstitialLoad = false;
    private boolean stickersInterstitialLoad = false;
    private boolean rewardedInterstitialLoading = false;
    private boolean stickerRewardedLoading = false;
    private InterstitialAd baseInterstitialAd;
    private InterstitialAd stickersInterstitialAd;
    private RewardedInterstitialAd rewardedInterstitialAd;
    private RewardedAd stickerRewardedAd;
    /**
     * Static, so the value last stored by getUMP from any instance is the one every instance sees.
     */
    public static ConsentInformation consentInformationINFO;

    public void initializeSdk(Context context) {
        // Returns early only once initialization has completed. A second call made while the first
        // is still pending reaches MobileAds.initialize again.
        if (initialized) return;
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                initialized = true;
                Log.d("AdsManager", "AdMob SDK inicializado correctamente.");
            }
        });
    }

    public boolean getUMP(Activity activity) {
        // This method only reads the consent state already held for the app; it requests no update
        // and shows no form.
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        AdsManager.consentInformationINFO = consentInformation;
        return consentInformation.canRequestAds();
    }

    /****************************************************
     * BASE INTERSTICIAL
     ****************************************************/
    public void loadInterstitialBase(Activity activity) {
        if (!initialized) {
            Log.w("AdsManager", "SDK aún no inicializado.");
            return;
        }
        // A cached ad counts as loaded, so this slot makes no new request until a show callback
        // sets the field back to null.
        if (baseInterstitialLoad || baseInterstitialAd != null) {
            Log.d("AdsManager", "Interstitial ya cargado o en proceso.");
            return;
        }
        baseInterstitialLoad = true;
        Log.d("AdsManager", "Cargando interstitial...");
        AdRequest request = new AdRequest.Builder().build();
        // The ad unit id is read from a string resource, so each slot can point at its own unit.
        String unitId = activity.getString(R.string.interstitial_simple_base);
        InterstitialAd.load(activity, unitId, request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                baseInterstitialAd = ad;
                baseInterstitialLoad = false;
                Log.d("AdsManager", "Interstitial cargado correctamente.");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                // Failure only resets the state and schedules no retry. The next load call, or a
                // show call with nothing cached, tries again.
                baseInterstitialLoad = false;
                baseInterstitialAd = null;
            }
        });
    }

    public void showInterstitialBase(Activity activity, InterstitialBaseCallback callback) {
        if (baseInterstitialAd != null) {
            Log.d("AdsManager", "Mostrando interstitial...");
            // The ad field stays set until a show callback clears it, so loads remain blocked
            // while the ad is on screen.
            baseInterstitialLoad = false;
            baseInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("AdsManager", "Interstitial cerrado por el usuario.");
                    // The field must be cleared before the reload, or loadInterstitialBase would
                    // see the cached ad and return without requesting.
                    baseInterstitialAd = null;
                    loadInterstitialBase(activity);
                    // onClosed runs after the reload has been started, so a new request is already
                    // in flight if the SDK is initialized.
                    if (callback != null) callback.onClosed();
                }
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    baseInterstitialAd = null;
                    loadInterstitialBase(activity);
                    // A show failure is reported as onClosed, the same as a normal dismissal,
                    // because this callback type has no failure method.
                    if (callback != null) callback.onClosed();
                }
                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("AdsManager", "Interstitial mostrado correctamente.");
                }
            });
            baseInterstitialAd.show(activity);
        } else {
            Log.w("AdsManager", "No hay interstitial cargado, cargando uno nuevo...");
            loadInterstitialBase(activity);
            // With nothing cached, the caller gets onClosed at once, so its flow continues whether
            // or not an ad appeared.
            if (callback != null) callback.onClosed();
        }
    }

    public boolean isInterstitialBaseReady() {
        return baseInterstitialAd != null;
    }

    /**
     * A single onClosed covers dismissal, show failure and the case with no cached ad.
     */
    public interface InterstitialBaseCallback {
        void onClosed();
    }

    /**************************************************************************************************
     * STICKER INTERSTICIAL
     ****************************************************/
    public void loadInterstitialSimpleStickers(Activity activity) {
        Log.d("AdsManager", "loadInterstitialStickers: " + activity);
        if (!initialized) {
            Log.w("AdsManager", "SDK aún no inicializado.");
            return;
        }
        // The same guard as the base slot, applied to the sticker interstitial's own flag and
        // field.
        if (stickersInterstitialLoad || stickersInterstitialAd != null) {
            Log.d("AdsManager", "Interstitial ya cargado o en proceso.");
            return;
        }
        stickersInterstitialLoad = true;
        Log.d("AdsManager", "Cargando interstitial...");
        AdRequest request = new AdRequest.Builder().build();
        // Uses a different ad unit from the base interstitial, so the two slots load and cache
        // independently.
        String unitId = activity.getString(R.string.interstitial_simple_sticker_id);
        InterstitialAd.load(activity, unitId, request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                stickersInterstitialAd = ad;
                stickersInterstitialLoad = false;
                Log.d("AdsManager", "Interstitial cargado correctamente.");
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                stickersInterstitialAd = null;
                stickersInterstitialLoad = false;
            }
        });
    }

    public void showInterstitialSimpleStickers(Activity activity, InterstitialSimpleStickersCallback callback) {
        if (stickersInterstitialAd != null) {
            Log.d("AdsManager", "Mostrando interstitial...");
            stickersInterstitialLoad = false;
            stickersInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("AdsManager", "Interstitial cerrado por el usuario.");
                    // Clearing first lets the following reload pass its cached-ad check.
                    stickersInterstitialAd = null;
                    loadInterstitialSimpleStickers(activity);
                    if (callback != null) callback.onClosed();
                }
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    stickersInterstitialAd = null;
                    loadInterstitialSimpleStickers(activity);
                    // Unlike the base slot, a show failure goes to onFailed, so callers can tell
                    // it apart from a dismissal.
                    if (callback != null) callback.onFailed();
                }
                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("AdsManager", "Interstitial mostrado correctamente.");
                }
            });
            stickersInterstitialAd.show(activity);
        } else {
            Log.w("AdsManager", "No hay interstitial cargado, cargando uno nuevo...");
            loadInterstitialSimpleStickers(activity);
            // With nothing cached, onFailed is delivered right after a load is started, before
            // that load can finish.
            if (callback != null) callback.onFailed();
        }
    }

    public boolean isInterstitialSimpleStickerReady() {
        // Logs the cached ad reference at warning level on every readiness check.
        Log.w("AdsManager", "isInterstitialStickerReady: " + stickersInterstitialAd);
        return stickersInterstitialAd != null;
    }

    /**
     * onClosed reports a completed showing; onFailed covers both a show failure and having no
     * cached ad.
     */
    public interface InterstitialSimpleStickersCallback {
        void onClosed();
        void onFailed();
    }


    /****************************************************
     * ****INTERSTITIAL VIDEO REWARDED
     * ****/
    public void loadRewardedInterstitialStickers(Activity activity) {
        Log.d("AdsManager", "loadRewardedInterstitialStickers: " + activity);
        if (!initialized) {
            Log.w("AdsManager", "SDK aún no inicializado.");
            return;
        }
        // Shares the cycle of the interstitial slots but uses its own flag and field, so it loads
        // in parallel with them.
        if (rewardedInterstitialLoading || rewardedInterstitialAd != null) {
            Log.d("AdsManager", "Rewarded Interstitial ya cargado o en proceso.");
            return;
        }
        rewardedInterstitialLoading = true;
        AdRequest request = new AdRequest.Builder().build();
        String unitId = activity.getString(R.string.interstitial_rewarded_sticker_id);
        RewardedInterstitialAd.load(activity, unitId, request, new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                rewardedInterstitialAd = ad;
                rewardedInterstitialLoading = false;
                Log.d("AdsManager", "Rewarded Interstitial cargado correctamente.");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                rewardedInterstitialAd = null;
                rewardedInterstitialLoading = false;
            }
        });
    }

    /**
     * When no ad is cached this reports onFailed, and onRewardEarned is never called.
     */
    public void showRewardedInterstitialStickers(Activity activity, RewardedInterstitialCallback callback) {
        // This early return keeps show from being called on a null ad. The caller receives
        // onFailed before the new load can finish.
        if (rewardedInterstitialAd == null) {
            Log.w("AdsManager", "Rewarded Interstitial no listo, cargando nuevo...");
            loadRewardedInterstitialStickers(activity);
            if (callback != null) callback.onFailed();
            return;
        }

        Log.d("AdsManager", "Mostrando Rewarded Interstitial...");
        // The field stays set until a callback clears it, so loads are still blocked while the ad
        // is on screen.
        rewardedInterstitialLoading = false;

        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                Log.d("AdsManager", "Rewarded Interstitial mostrado.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("AdsManager", "Rewarded Interstitial cerrado.");
                // Clearing before the reload lets loadRewardedInterstitialStickers pass its
                // cached-ad check and fetch the next ad.
                rewardedInterstitialAd = null;
                //Se vuelve aCargar Para poder ver los Spots
                loadRewardedInterstitialStickers(activity);
                // onClosed fires whether or not the reward was earned. A user who watched enough
                // receives both onRewardEarned and onClosed; one who closed early receives only
                // onClosed.
                if (callback != null) callback.onClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                rewardedInterstitialAd = null;
                //Se vuelve aCargar Para poder ver los Spots
                loadRewardedInterstitialStickers(activity);
                if (callback != null) callback.onFailed();
            }
        });

        // The listener passed to show is the only path to onRewardEarned. The RewardItem's amount
        // and type are discarded for this slot.
        rewardedInterstitialAd.show(activity, rewardItem -> {
            // Usuario terminó el anuncio → recompensa entregada
            if (callback != null) callback.onRewardEarned();
        });
    }

    public boolean isRewardedInterstitialStickerReady() {
        Log.d("AdsManager", "isRewardedInterstitialStickerReady: " + rewardedInterstitialAd);
        return rewardedInterstitialAd != null;
    }

    /**
     * onRewardEarned can arrive together with onClosed for one showing; onFailed means no ad was
     * shown.
     */
    public interface RewardedInterstitialCallback {
        void onRewardEarned();
        void onClosed();
        void onFailed();
    }


    /***********************************************************
     * ****VIDEO REWARDED
     * ****/
    public void loadVideoRewardedSticker(Activity activity) {
        if (!initialized) {
            Log.w("AdsManager", "SDK aún no inicializado.");
            return;
        }
        // A cached rewarded video blocks new requests until a show callback sets the field to
        // null.
        if (stickerRewardedLoading || stickerRewardedAd != null) {
            Log.d("AdsManager", "Rewarded ya cargado o en proceso.");
            return;
        }
        stickerRewardedLoading = true;
        Log.d("AdsManager", "Cargando Rewarded...");
        AdRequest request = new AdRequest.Builder().build();
        // The rewarded video has its own ad unit, separate from the rewarded interstitial.
        String unitId = activity.getString(R.string.video_rewarded_sticker_id);
        RewardedAd.load(activity, unitId, request, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                stickerRewardedAd = ad;
                stickerRewardedLoading = false;
                Log.d("AdsManager", "Rewarded cargado correctamente.");
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                stickerRewardedAd = null;
                stickerRewardedLoading = false;
            }
        });
    }

    public void showVideoRewardedSticker(Activity activity, VideoRewardedStickerCallback callback) {
        if (stickerRewardedAd != null) {
            Log.d("AdsManager", "Mostrando Rewarded...");
            stickerRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override public void onAdShowedFullScreenContent() {
                    Log.d("AdsManager", "Rewarded mostrado correctamente.");
                }
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("AdsManager", "Rewarded cerrado por el usuario.");
                    // Clearing before the reload lets loadVideoRewardedSticker pass its cached-ad
                    // check.
                    stickerRewardedAd = null;
                    loadVideoRewardedSticker(activity);
                    if (callback != null) callback.onClosed();
                }
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    stickerRewardedAd = null;
                    loadVideoRewardedSticker(activity);
                    if (callback != null) callback.onFailed();
                }
            });

            stickerRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Unlike the rewarded interstitial slot, this passes the RewardItem on, so
                    // callers can read its amount and type.
                    if (callback != null) callback.onRewardEarned(rewardItem);
                }
            });
        } else {
            Log.w("AdsManager", "No hay Rewarded cargado, cargando uno nuevo...");
            stickerRewardedAd = null;
            loadVideoRewardedSticker(activity);
            // With nothing cached, the caller gets onClosed rather than onFailed. In that case
            // onFailed comes only from a show failure.
            if (callback != null) callback.onClosed();
        }
    }

    /**
     * Lets callers check first and skip the fallback paths in showVideoRewardedSticker when no ad
     * is cached.
     */
    public boolean isVideoRewardedStickerReady() {
        return stickerRewardedAd != null;
    }

    /**
     * onRewardEarned carries the SDK's RewardItem; onClosed also covers the case with no cached
     * ad.
     */
    public interface VideoRewardedStickerCallback {
        void onRewardEarned(RewardItem rewardItem);
        void onClosed();
        void onFailed();
    }
}
