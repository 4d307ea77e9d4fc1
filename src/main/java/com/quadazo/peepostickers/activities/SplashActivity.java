/*
 * Runs the start-up screen: it asks for ad consent, checks the network, fetches and caches the app
 * config, downloads the pack and sticker lists it names, and then opens MainActivity, sometimes
 * after an app-open ad. Control passes from admob_consent to netVerify, then to fetchApiData,
 * processApiResponse and applyFinalConfig, and then to basicDataDownload or allDataDownload, whose
 * downloads report back to onSingleDownloadFinished. Network and file work runs on a two-thread
 * pool, and view changes go back to the main thread through a main-looper Handler or
 * runOnUiThread. The download batch shares totalDownloads, downloadsCompleted and open_ad, which
 * each download method resets before it starts. The pool is shut down in onDestroy.
 */
package com.quadazo.peepostickers.activities;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.quadazo.peepostickers.CenterApplication;
import com.quadazo.peepostickers.R;
import com.quadazo.peepostickers.anim.TweenAnim;
import com.quadazo.peepostickers.anim.UIFeedbackAnim;
import com.quadazo.peepostickers.utils.NetworkUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private final String TagActivity = "SplashActivity";

    /**
     * Gates most debug logging; the lifecycle callbacks, saveFile and logAllSavedFiles log whether
     * or not it is set.
     */
    private final Boolean logsVisible = true;

    /**
     * Worker threads increment it in onSingleDownloadFinished, and being atomic lets two pool
     * threads finishing together each get a distinct count; it is reset to 0 before each batch.
     */
    private final AtomicInteger downloadsCompleted = new AtomicInteger(0);
    /**
     * Consent, network checks, config parsing and file downloads all share these two threads, so a
     * batch of many downloads runs at most two at a time.
     */
    private final ExecutorService runOnThread_Executor = Executors.newFixedThreadPool(2);
    /**
     * Lets pool threads post view updates onto the main thread.
     */
    private final Handler runUiFromThread_Handler = new Handler(Looper.getMainLooper());

    //VISUAL SPLASH
    private TextView textLoad;
    /**
     * Holds the failure message set when no config can be obtained.
     */
    private TextView textoAviso;
    private ShapeableImageView iconLoad;
    /**
     * Box faded in when the network or the API cannot be reached.
     */
    private LinearLayout dataErrorBox;
    /**
     * Clicking it restarts from netVerify and skips the consent step, which has already run once.
     */
    private CardView retry;
    //ANIMATION
    private AnimatorSet loadingAnim;

    //OPEN ADS
    private int totalDownloads = 0;
    /**
     * Decides whether an app-open ad is tried once all downloads finish; the full-download path
     * defaults it to true, the basic path to false.
     */
    private boolean open_ad = true;

    /**
     * Holds the loaded ad until it is shown; it is cleared again when the ad is dismissed or fails
     * to show.
     */
    private AppOpenAd appOpenAd = null;
    private boolean openIsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view below must be found before admob_consent runs, because its first step posts
        // text to textLoad.
        setContentView(R.layout.activity_splash);

        //VAR
        textLoad = findViewById(R.id.textLoad);
        dataErrorBox = findViewById(R.id.data_error);
        retry = findViewById(R.id.btn_retry);
        textoAviso = findViewById(R.id.textoAviso);
        iconLoad = findViewById(R.id.app_icon);

        retry.setOnClickListener(v -> {
            //ANIMATION
            if (dataErrorBox != null) {
                TweenAnim.fadeOut(dataErrorBox, 250, 0f, View.INVISIBLE);
            }
            if (textLoad != null) {
                TweenAnim.fadeIn(textLoad, 1f, 250);
            }
            netVerify();
        });

        // Consent is started off the main thread; its callbacks lead to netVerify whatever the
        // outcome.
        runOnThread_Executor.execute(this::admob_consent);
    }

    /**
     * Checks device connectivity first and then the api_ping resource, both on the pool; only when
     * both pass does it move on to fetchApiData. Without a network it hides the loading text and
     * stops the pulse, while with a network but no API it keeps the text and replaces it with the
     * no-access message.
     */
    public void netVerify() {
        runOnThread_Executor.execute(() -> {
            if (NetworkUtils.isNetworkAvailable(this)) {
                if (logsVisible)Log.d(TagActivity, "NETWORK WORKING");
                if (NetworkUtils.checkResourceAvailable(getString(R.string.api_ping))) {
                    fetchApiData();
                } else {
                    runUiFromThread_Handler.post(() -> {
                        // main thread
                        textLoad.setText(R.string.general_loading_app);
                        //ANIMATION
                        if (dataErrorBox != null) {
                            TweenAnim.fadeIn(dataErrorBox, 1f, 250);
                        }
                        // Both setText calls run in the same post, so the no-access text replaces
                        // the loading text right away.
                        textLoad.setText(R.string.splash_noapi_access);
                    });
                }
            } else {
                if (logsVisible)Log.d(TagActivity, "NETWORK ERROR");
                runUiFromThread_Handler.post(() -> {
                    if (textLoad != null) {
                    TweenAnim.fadeOut(textLoad, 250, 0f, View.INVISIBLE);}
                    if (dataErrorBox != null) {
                    TweenAnim.fadeIn(dataErrorBox, 1f, 250);}
                    // loadingAnim is only assigned in fetchApiData, so on a failure before any
                    // fetch there is no pulse to stop.
                    if (loadingAnim != null) {
                    UIFeedbackAnim.stopPulseWithFadeOut(iconLoad, loadingAnim, 250, View.VISIBLE);}
                });
            }
        });
    }

    private void admob_consent() {
        runUiFromThread_Handler.post(() -> textLoad.setText(R.string.splash_verifying));
        // Consent is requested with the under-age-of-consent tag turned off.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // The SDK is initialized only once consent is not required or has been obtained; with any
        // other status the start goes on without it.
        consentInformation.requestConsentInfoUpdate(this, params, () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, loadAndShowError -> {
                    if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                        //Start admob
                        if (logsVisible) Log.d(TagActivity, "admob_consent: init admob");
                        CenterApplication.getInstance().getAdsManager().initializeSdk(this);
                        netVerify();
                        return;
                    }
                    if (logsVisible) Log.d(TagActivity, "NETWORK_3");
                    netVerify();
                }), requestConsentError -> {
                    // Either branch ends in netVerify, so the start goes on after a
                    // consent-request error; the two branches differ only in their log line.
                    if (requestConsentError.getErrorCode() == 1 || requestConsentError.getErrorCode() == 3) {
                        if (logsVisible) Log.d(TagActivity, "NETWORK_4");
                        netVerify();
                        return;
                    }
                    if (logsVisible) Log.d(TagActivity, "NETWORK_5");
                    netVerify();
                });
    }

    /**
     * Two independent pieces of work start here: a main-thread post that begins the icon pulse and
     * keeps it in loadingAnim, so netVerify and onAdLoaded can stop it later, and a pool task that
     * downloads config_apps.json. The two run concurrently.
     */
    private void fetchApiData() {
        runUiFromThread_Handler.post(() -> {
            //ANIMATION
            if (textLoad != null) {
                TweenAnim.fadeOut(textLoad, 250, 0f, View.INVISIBLE);
            }
            if (textLoad != null) {
                TweenAnim.fadeIn(textLoad, 1f, 250);
            }
            loadingAnim = UIFeedbackAnim.startPulseLoadingfromVisible(iconLoad, 400);
            textLoad.setText(R.string.splash_connecting);
        });

        runOnThread_Executor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                // Crear la conexión
                URL url = new URL(getString(R.string.api_url) + "config_apps.json");
                connection = (HttpURLConnection) url.openConnection();

                //PING
                connection.setRequestMethod("GET");
                // Connect and read each get 7 seconds, which is longer than the 3 and 5 seconds
                // used for list downloads.
                connection.setConnectTimeout(7000); // 7 segundos para ping
                connection.setReadTimeout(7000);

                // Verificar la respuesta
                int responseCode = connection.getResponseCode();

                //Respuesta del servidor
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Leer la respuesta
                    // readLine drops line breaks, which is harmless for JSON but changes the
                    // stored text compared with the server's.
                    StringBuilder response = new StringBuilder();
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                    }

                    // processApiResponse reads and may write files, so it stays on the pool; only
                    // applyFinalConfig, which touches views, is posted to the main thread.
                    runOnThread_Executor.execute(() -> {
                        // CONVERTIR:
                        // String → JSONObject (processApiResponse)
                        JSONObject jsonData = processApiResponse(response.toString());

                        runUiFromThread_Handler.post(() -> {
                            // main thread
                            applyFinalConfig(jsonData);
                        });
                    });

                } else {
                    if (logsVisible) Log.d(TagActivity, "ERROR: YES INTERNET BUT NOT RESPOND FROM SERVER");
                    // On a non-200 reply the local cache is fed in as if it were the API response.
                    // Both lookups then find the same entry with the same version, so the local
                    // entry is returned and nothing is rewritten. With no cached file, loadFile
                    // returns null, parsing it throws, and the result is null.
                    runOnThread_Executor.execute(() -> {
                        // CONVERTIR:
                        // String → JSONObject (processApiResponse)
                        JSONObject jsonData = processApiResponse(loadFile(this, "config_apps.json"));

                        runUiFromThread_Handler.post(() -> {
                            // main thread
                            applyFinalConfig(jsonData);
                        });
                    });
                }
            } catch (Exception e) {
                //Error: the notice and the retry box
                runOnUiThread(() -> {textoAviso.setVisibility(View.VISIBLE);textoAviso.setText(R.string.splash_noapi_access);TweenAnim.fadeIn(dataErrorBox, 1f, 250);});
            } finally {
                // Runs on every path, including after an exception.
                if (connection != null) connection.disconnect();
            }
        });
    }

    /**
     * Finds the entry in the "configs" array whose app_id equals the package name, both in the
     * local cache and in apiResponse, and returns that single entry rather than the wrapper.
     * Example: local version 3 and API version 5 saves the API entry and returns it; local 3 and
     * API 3 returns the local entry. A missing "version" counts as 0.
     */
    private JSONObject processApiResponse(String apiResponse) {
        // COMPARE VERSION
        if (logsVisible) Log.d(TagActivity, "processApiResponse");
        //ENGINE BODY COMP
        String appId = this.getPackageName();

        try {
            JSONObject localConfig = null;

            // Load local config
            String localJsonString = loadFile(this, "config_apps.json");
            if (localJsonString != null) {
                JSONObject localWrapper = new JSONObject(localJsonString);
                JSONArray localArray = localWrapper.optJSONArray("configs");
                if (localArray != null) {
                    for (int i = 0; i < localArray.length(); i++) {
                        JSONObject cfg = localArray.getJSONObject(i);
                        // The first matching entry wins, and later entries with the same app_id
                        // are ignored.
                        if (appId.equals(cfg.optString("app_id"))) {
                            localConfig = cfg;
                            break;
                        }
                    }
                }
            }

            // Load remote config
            JSONObject apiWrapper = new JSONObject(apiResponse);
            JSONArray apiArray = apiWrapper.optJSONArray("configs");
            JSONObject apiConfig = null;
            if (apiArray != null) {
                for (int i = 0; i < apiArray.length(); i++) {
                    JSONObject cfg = apiArray.getJSONObject(i);
                    if (appId.equals(cfg.optString("app_id"))) {
                        apiConfig = cfg;
                        break;
                    }
                }
            }

            // Compare versions
            if (localConfig == null) {
                // No local → usar toda la API
                if (apiConfig != null) saveFile(this, "config_apps.json", wrapConfig(apiConfig));
                // With no local entry the API entry is cached and returned; if the API has no
                // matching entry either, null is returned and applyFinalConfig shows the notice.
                return apiConfig;
            }

            if (apiConfig != null) {
                int localVersion = localConfig.optInt("version", 0);
                int apiVersion = apiConfig.optInt("version", 0);

                // Only a strictly greater version replaces the cache, so an API entry with an
                // equal version but different content is not used.
                if (apiVersion > localVersion) {
                    // API más nueva → guardar toda la API
                    saveFile(this, "config_apps.json", wrapConfig(apiConfig));

                    //   Nada más
                    //   Solo retorna apiConfig
                    return apiConfig;

                } else {
                    //   Nada más
                    //   Solo retorna localConfig (se queda igual)
                    return localConfig;
                }
            }

            // Si la API no tiene datos → usar local
            return localConfig;

        } catch (Exception e) {
            // A malformed local file also lands here and makes the result null, even when the API
            // response was valid, because the local file is parsed first.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Caches only this app's entry inside {"configs":[entry]}, the same shape as the server file,
     * so processApiResponse can read it back; entries for other app_ids are not kept.
     */
    private String wrapConfig(JSONObject config) throws JSONException {
        JSONObject wrapper = new JSONObject();
        JSONArray arr = new JSONArray();
        arr.put(config);
        wrapper.put("configs", arr);
        return wrapper.toString();
    }

    /**
     * Runs on the main thread; a null config only shows the notice text, without the retry box.
     */
    private void applyFinalConfig(JSONObject jsonSource) {
        if (jsonSource != null) {
            // Guardar o aplicar
            CenterApplication.getInstance().jsonApi = jsonSource;

            JSONArray packFiles = jsonSource.optJSONArray("packs_files");
            JSONArray stickerFiles = jsonSource.optJSONArray("stickers_files");

            // A config with neither file list needs only the two main lists, so it takes the basic
            // path.
            if (packFiles == null && stickerFiles == null) {
                basicDataDownload(jsonSource);
            } else {
                // When every listed file already exists and is not empty, only the main lists are
                // refreshed; one missing file triggers the full download.
                if (areAllFilesPresent(jsonSource)) {
                    basicDataDownload(jsonSource);
                } else {
                    allDataDownload(jsonSource);
                }
            }
        } else {
            // Nada accesible
            textoAviso.setVisibility(View.VISIBLE);
            textoAviso.setText(R.string.splash_noapi_access);
        }
    }

    /**
     * Only "packs_files" and "stickers_files" are checked, not the main lists, and a missing array
     * counts as all present.
     */
    private boolean areAllFilesPresent(JSONObject jsonApi) {

        JSONArray packFiles = jsonApi.optJSONArray("packs_files");
        if (packFiles != null) {
            for (int i = 0; i < packFiles.length(); i++) {
                if (!fileExistsLocal(packFiles.optString(i))) return false;
            }
        }

        JSONArray stickerFiles = jsonApi.optJSONArray("stickers_files");
        if (stickerFiles != null) {
            for (int i = 0; i < stickerFiles.length(); i++) {
                if (!fileExistsLocal(stickerFiles.optString(i))) return false;
            }
        }

        return true; // Todos están presentes
    }

    private boolean fileExistsLocal(String fileName) {
        if (fileName == null || fileName.isEmpty()) return false;
        // Appends .json the same way the downloads name their files, so "pack1" is looked up as
        // pack1.json.
        if (!fileName.endsWith(".json")) fileName += ".json";

        File f;
        try {
            // A name that resolves outside the files directory counts as missing.
            f = resolveInFilesDir(this, fileName);
        } catch (IOException e) {
            if (logsVisible) Log.d(TagActivity, "fileExistsLocal ❌ nombre inválido: " + fileName);
            return false;
        }

        if (!f.exists()) {
            if (logsVisible) Log.d(TagActivity, "fileExistsLocal ❌ NO existe: " + fileName);
            return false;
        }

        // An empty file counts as missing, so a truncated earlier save forces a full download.
        if (f.length() == 0) {
            if (logsVisible) Log.d(TagActivity, "fileExistsLocal ⚠️ vacío: " + fileName);
            return false;
        }

        if (logsVisible) Log.d(TagActivity, "fileExistsLocal ✅ OK: " + fileName);
        return true;
    }

    /**
     * Counts every file before queuing any download, because each completion compares its count
     * with totalDownloads; counting afterwards could let an early finisher compare against a total
     * that is still too small.
     */
    public void allDataDownload(JSONObject jsonApi) {
        if (logsVisible) Log.d(TagActivity, "allDataDownload: " + jsonApi);
        try {
            runOnUiThread(() -> textLoad.setText(R.string.splash_connecting));
            //VARS
            open_ad = jsonApi.optBoolean("open_ad", true);
            String url_base = getString(R.string.api_url);
            totalDownloads = 0;
            downloadsCompleted.set(0);

            String mainPackList = jsonApi.optString("main_pack_list", null);

            JSONArray smallPackList = jsonApi.optJSONArray("packs_files");
            String mainStickersList = jsonApi.optString("main_sticker_list", null);

            JSONArray smallStickersList = jsonApi.optJSONArray("stickers_files");

            // Example: a main pack list, 3 packs_files, a main sticker list and 2 stickers_files
            // give a total of 7.
            if (mainPackList != null && !mainPackList.isEmpty()){
                totalDownloads++;
            }

            if (smallPackList != null) {
                totalDownloads += smallPackList.length();;
            }

            if (mainStickersList != null && !mainStickersList.isEmpty()){
                totalDownloads++;
            }

            if (smallStickersList != null) {
                totalDownloads += smallStickersList.length();;
            }

            if (logsVisible) Log.d(TagActivity, "allDataDownload: Total Downloaded: " + totalDownloads);

            runOnUiThread(() -> textLoad.setText(R.string.splash_downloading));

            // Download Packs
            if (mainPackList != null && !mainPackList.isEmpty()){
                // The URL is api_url, then the folder string, then the name plus .json, and the
                // file is saved in the files directory under the name plus .json.
                downloadAndSaveWithCounter(url_base + getString(R.string.api_packs_folder) + mainPackList + ".json", mainPackList + ".json");
            }
            if (smallPackList != null && smallPackList != null) {
                for (int i = 0; i < smallPackList.length(); i++) {
                    // A non-string entry makes getString throw, which reaches the catch and shows
                    // the notice, while downloads already queued keep running.
                    String pack = smallPackList.getString(i);
                    downloadAndSaveWithCounter(url_base + getString(R.string.api_packs_folder) + pack + ".json", pack + ".json");
                }
            }

            // Download Stickers
            if (mainStickersList != null && !mainStickersList.isEmpty()){
                downloadAndSaveWithCounter(url_base + getString(R.string.api_stickrs_folder) + mainStickersList + ".json", mainStickersList + ".json");
            }
            if (smallStickersList != null && smallStickersList != null) {
                for (int i = 0; i < smallStickersList.length(); i++) {
                    String sticker = smallStickersList.getString(i);
                    downloadAndSaveWithCounter(url_base + getString(R.string.api_stickrs_folder) + sticker + ".json", sticker + ".json");
                }
            }
        } catch (Exception e) {
            // Shows the same no-access notice used for a null config.
            runOnUiThread(() -> {textoAviso.setVisibility(View.VISIBLE);textoAviso.setText(R.string.splash_noapi_access);});
            e.printStackTrace();
        }
    }

    /**
     * Downloads only the two main lists and, unlike allDataDownload, defaults open_ad to false.
     */
    public void basicDataDownload(JSONObject jsonApi) {
        if (logsVisible) Log.d(TagActivity, "basicDataDownload: " + jsonApi);
        try {
            runOnUiThread(() -> textLoad.setText(R.string.splash_connecting));
            //VARS
            open_ad = jsonApi.optBoolean("open_ad", false);
            String url_base = getString(R.string.api_url);
            totalDownloads = 0;
            downloadsCompleted.set(0);

            String mainPackList = jsonApi.optString("main_pack_list", null);
            String mainStickersList = jsonApi.optString("main_sticker_list", null);

            if (mainPackList != null && !mainPackList.isEmpty()){totalDownloads++;}
            if (mainStickersList != null && !mainStickersList.isEmpty()){totalDownloads++;}

            if (logsVisible) Log.d(TagActivity, "Total Files Basic Downloaded: " + totalDownloads);

            runOnUiThread(() -> textLoad.setText(R.string.splash_downloading));

            // Download Packs
            if (mainPackList != null && !mainPackList.isEmpty()){
                downloadAndSaveWithCounter(url_base + getString(R.string.api_packs_folder) + mainPackList + ".json", mainPackList + ".json");
            }
            // Download Stickers
            if (mainStickersList != null && !mainStickersList.isEmpty()){
                downloadAndSaveWithCounter(url_base + getString(R.string.api_stickrs_folder) + mainStickersList + ".json", mainStickersList + ".json");
            }

            // With nothing to download, no onSingleDownloadFinished call will come, so it goes
            // straight to MainActivity and never tries the ad.
            if(totalDownloads == 0) {
                runOnUiThread(() -> textLoad.setText(R.string.splash_consolidating));
                runOnThread_Executor.execute(() -> logAllSavedFiles(getApplicationContext()));
                runOnUiThread(this::startMainActivity);
            }
        } catch (Exception e) {
            runOnUiThread(() -> {textoAviso.setVisibility(View.VISIBLE);textoAviso.setText(R.string.splash_noapi_access);});
            e.printStackTrace();
        }
    }

    //DOWNLOADS
    private void downloadAndSaveWithCounter(String urlString, String fileName) {
        // Success, an HTTP error and an exception all end in onSingleDownloadFinished, so a failed
        // file still counts toward the total.
        runOnThread_Executor.execute(() -> {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urlString);
                if (logsVisible) Log.d(TagActivity, "download: " + urlString);
                conn = (HttpURLConnection) url.openConnection();
                // Connect gets 3 seconds and read gets 5 seconds, shorter than for the config
                // fetch.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(5000);
                conn.connect();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] data = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(data)) != -1) {
                        buffer.write(data, 0, bytesRead);
                    }

                    // Decoding the whole buffer at once keeps a multi-byte UTF-8 character from
                    // being split across two 4096-byte reads.
                    String dataString = buffer.toString(StandardCharsets.UTF_8.name());

                    // saveFile logs and swallows write errors, so a failed write still counts as
                    // finished here.
                    saveFile(getApplicationContext(), fileName, dataString);

                    inputStream.close();
                    buffer.close();
                    onSingleDownloadFinished(fileName);
                } else {
                    if (logsVisible) Log.d(TagActivity, "HTTP error " + conn.getResponseCode() + " : " + fileName);
                    onSingleDownloadFinished(fileName);
                }
            } catch (Exception e) {
                if (logsVisible) Log.d(TagActivity, "Download error: " + fileName + " -> " + e.getMessage());
                onSingleDownloadFinished(fileName);
            } finally {
                if (conn != null) conn.disconnect();
            }
        });
    }

    /**
     * The count is taken on the worker thread; the text update and the finish check run on the
     * main thread.
     */
    private void onSingleDownloadFinished(String fileName) {
        int completed = downloadsCompleted.incrementAndGet();
        runOnUiThread(() -> {
            if (logsVisible) Log.d(TagActivity, "Download (" + completed + "/" + totalDownloads + "): " + fileName);
            textLoad.setText(getApplicationContext().getString(R.string.splash_downloading) + " (" + completed + "/" + totalDownloads + ")");
            // Verificamos si todas las descargas han terminado
            if (completed >= totalDownloads) {
                textLoad.setText(R.string.splash_consolidating);
                runOnThread_Executor.execute(() -> logAllSavedFiles(getApplicationContext()));
                if (!open_ad) {
                    startMainActivity();
                } else {
                    // The ad is loaded only when the ads manager's getUMP check returns true;
                    // otherwise MainActivity opens directly.
                    if (CenterApplication.getInstance().getAdsManager().getUMP(this)) {
                        loadOpenAD(this);
                    } else {
                        startMainActivity();
                    }
                }
            }
        });
    }

    //OPEN AD
    public void loadOpenAD(Context context) {
        // A loaded ad stops the pulse, fades out the text and is shown, and a failed load opens
        // MainActivity at once; both paths end in startMainActivity.
        if (logsVisible) Log.d(TagActivity, "loadOpenAD: start");
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        openIsLoaded = true;
                        if (logsVisible) Log.d(TagActivity, "loadOpenAD: onAdLoaded: true");

                        //ANIMATION
                        if (loadingAnim != null) {
                            UIFeedbackAnim.stopPulseWithFadeOut(iconLoad, loadingAnim, 250, View.INVISIBLE);
                        }
                        if (textLoad != null) {TweenAnim.fadeOut(textLoad, 250, 0f, View.INVISIBLE);}
                        showOpenADs(SplashActivity.this, new OnShowAdCompleteListener() {
                            @Override
                            public void onShowAdComplete() {
                                startMainActivity();
                            }
                        });

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        appOpenAd = null;
                        openIsLoaded = false;
                        if (logsVisible) Log.d(TagActivity, "loadOpenAD: onAdFailedToLoad: false");
                        startMainActivity();
                    }
                };
        // The ad unit id comes from string resources.
        AppOpenAd.load(context, getResources().getString(R.string.open_app_ad_id), request, loadCallback);
    }
    public void showOpenADs(Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
        // With no ad available, the listener fires at once so startup still completes.
        if (appOpenAd == null) {
            onShowAdCompleteListener.onShowAdComplete();
            if (logsVisible) Log.d(TagActivity, "loadOpenAD: null");
            return;
        }
        // The callback is attached before show, so dismissal and show failure both clear the ad
        // and continue to MainActivity.
        appOpenAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        appOpenAd = null;
                        onShowAdCompleteListener.onShowAdComplete();
                        if (logsVisible) Log.d(TagActivity, "appOpenAd: onAdDismissedFullScreenContent");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        appOpenAd = null;
                        onShowAdCompleteListener.onShowAdComplete();
                        if (logsVisible) Log.d(TagActivity, "appOpenAd: onAdFailedToShowFullScreenContent: " + adError);
                    }
                });
        appOpenAd.show(activity);
    }
    /**
     * Callback that showOpenADs fires once the ad is dismissed, fails to show, or is missing.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    // === GENERAL ====
    private static File resolveInFilesDir(Context context, String fileName) throws IOException {
        // Canonical paths resolve ".." and links before the prefix check. For example,
        // "a/../b.json" maps to files/b.json and is accepted, while "../x.json" resolves outside
        // and throws. The required trailing separator also rejects a name that resolves to the
        // directory itself.
        File base = context.getFilesDir().getCanonicalFile();
        File file = new File(base, fileName).getCanonicalFile();
        if (!file.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return file;
    }
    /**
     * Throws only when the name resolves outside the files directory.
     */
    public static void saveFile(Context context, String fileName, String content) throws IOException {
        File file = resolveInFilesDir(context, fileName);
        // A failed delete is only logged; the stream below opens without append, so existing
        // content is replaced anyway.
        if (file.exists()) {
            if (file.delete()) {
                Log.d("SplashActivity", "saveFile: Replace Files: " + fileName); // Archivo eliminado con éxito
            } else {
                Log.d("SplashActivity", "saveFile: Remove Existent Files: " + fileName);
            }
        }
        try (OutputStream os = new FileOutputStream(file)) {
            // Written as UTF-8, as loadFile decodes it. Write errors are logged and swallowed, so
            // callers see no exception; the partial file is removed, so it counts as missing.
            os.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partial file so fileExistsLocal sees it as missing.
            file.delete();
        }
    }
    /**
     * Returns null when the file is missing, empty or unreadable, and callers treat null as having
     * no cache.
     */
    private String loadFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        try (InputStream is = context.openFileInput(fileName)) {
            // The buffer is sized from available(), and a zero size falls through to null.
            int size = is.available();
            if (size > 0) {
                byte[] buffer = new byte[size];
                is.read(buffer);
                return new String(buffer, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Logs the name of each file in the files directory for debugging; it runs on the pool after a
     * download batch ends.
     */
    private void logAllSavedFiles(Context context) {
        File dir = context.getFilesDir();
        File[] files = dir.listFiles();

        if (files != null && files.length > 0) {
            Log.d("SplashActivity", "logAllSavedFiles: Total archivos: " + files.length);
            for (File file : files) {
                // Ver los archivos en los logs
                Log.d("SplashActivity", "logAllSavedFiles: Archivo: " + file.getName());
            }
        } else {
            Log.d("SplashActivity", "logAllSavedFiles: No hay archivos en el directorio");
        }
    }
    public void startMainActivity() {
        // finish after starting MainActivity removes the splash from the back stack, and the
        // transition override applies the fade pair to this switch.
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    //Estados
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TagActivity, "onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TagActivity, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TagActivity, "onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts running pool tasks and drops queued ones, so downloads still
        // pending when the screen is destroyed do not run.
        runOnThread_Executor.shutdownNow();
        Log.d(TagActivity, "onDestroy");
    }
}
