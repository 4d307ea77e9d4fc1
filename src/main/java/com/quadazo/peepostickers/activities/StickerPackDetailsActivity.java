/*
 * Shows one sticker pack and decides how the user may add it to WhatsApp. The pack comes either
 * from local storage, where it can be edited, or from a JSON extra, where it is read-only.
 * onCreate resolves the pack, preloads the matching ad and calls bindViews, which wires the views,
 * the preview grid and the click handlers. onResume runs WhiteListCheckAsyncTask, and its result
 * goes to updateAddUIDetails, which shows one of several states: the add button, the locked unlock
 * button, a notice that more stickers are needed, or the added notice. Tapping the locked button
 * runs a five-second countdown in rewardedTimeLeft and then shows rewarded ads. The reward flags
 * set by those ad callbacks are read again by updateAddUIDetails and handleAdsAndLaunch.
 * Installing goes through StickerInstaller, then addStickerPackToWhatsApp or launchWhatsAppIntent,
 * and WhatsApp's reply comes back through onActivityResult.
 */
package com.quadazo.peepostickers.activities;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quadazo.peepostickers.CenterApplication;
import com.quadazo.peepostickers.R;
import com.quadazo.peepostickers.adapter.StickerDetails_PreviewAdapter;
import com.quadazo.peepostickers.anim.TweenAnim;
import com.quadazo.peepostickers.models.DiscoverDTO;
import com.quadazo.peepostickers.models.MappingDTO;
import com.quadazo.peepostickers.models.ResponseDTO;
import com.quadazo.peepostickers.sticker.StickerInstaller;
import com.quadazo.peepostickers.sticker.StickerLocal_Book;
import com.quadazo.peepostickers.sticker.StickerPack;
import com.quadazo.peepostickers.utils.AdsManager;
import com.quadazo.peepostickers.utils.BottomFadingRecyclerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StickerPackDetailsActivity extends AppCompatActivity {

    /**
     * Extra keys placed on the enable-sticker-pack intent built in createIntentToAddStickerPack.
     */
    public static final String EXTRA_STICKER_PACK_ID = "sticker_pack_id";
    public static final String EXTRA_STICKER_PACK_AUTHORITY = "sticker_pack_authority";
    public static final String EXTRA_STICKER_PACK_NAME = "sticker_pack_name";

    /**
     * Request code for every startActivityForResult here. It is taken from StickerInstaller, and
     * StickerInstaller.handleActivityResult receives each result in onActivityResult.
     */
    private static final int ADD_PACK = StickerInstaller.REQUEST_CODE_ADD_PACK;
    private final String TagActivity = "Details_Activity";

    private LinearLayout stickerSpace1;
    private ImageView backIcon;
    private ImageView sendReport;
    private TextView trayTitle;
    private LinearLayout unlockBase;
    private LinearLayout unlockBoxCount;
    private TextView  unlockTextTitle;
    private TextView unlockTextSubtitle;
    private LinearLayout requiereStickers;
    private LinearLayout packAdded;
    private LinearLayout BlockApp_Conteiner;
    private LinearLayout WhatssApp_Conteiner;
    private LinearLayout adView_Container;
    private CardView Whatsapp_Add;
    private CardView Block_Add;
    private ImageView packIcon;
    private ProgressBar loadingBAR;
    private TextView packName;
    private TextView packPublisher;
    private TextView packSize;
    private TextView packType;
    private CardView editSticker;
    private RelativeLayout deleteSticker;
    private StickerPack stickerPack;
    private StickerDetails_PreviewAdapter stickerDetailsPreviewAdapter;
    /**
     * Replaced with a new task on every onResume and cancelled in onPause, so at most one check is
     * pending per visible period.
     */
    private WhiteListCheckAsyncTask whiteListCheckAsyncTask;
    private BottomFadingRecyclerView bottomFadingRecyclerView;

    /**
     * Countdown state. The handler runs on the main looper, so the runnable can update views
     * directly. countdownSeconds is reset to 5 at each start.
     */
    private Handler countdownHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a tick is posted; cancelCountdown removes the callback and clears this
     * field.
     */
    private Runnable countdownRunnable = null;
    /**
     * Lets rewardedTimeLeft tell a first tap, which starts the countdown, from a second tap, which
     * cancels it.
     */
    private boolean countingDown = false;
    private int countdownSeconds = 5;

    /**
     * The adapter calls this to reload the header tray icon, for example after the tray image
     * changes.
     */
    private final StickerDetails_PreviewAdapter.OnAddButtonClickedListener onAddButtonClickedListener = this::loadTraImage;

    /**
     * The adapter calls this after a sticker action so the header counts and the add buttons are
     * worked out again from the pack's current sticker list.
     */
    private final StickerDetails_PreviewAdapter.OnStickerActionListener onStickerActionListener = () -> reloadUIFormSticker();

    private final RecyclerView.OnScrollListener dividerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        }
    };

    /**
     * True only for packs opened with PackFrom "Local". It decides whether edit and delete are
     * shown, how the size text is formatted, which ads are preloaded, and which flag goes to
     * StickerInstaller.install.
     */
    private boolean isEditable = false;
    /**
     * Set only to true, on reward or debug skip, and never reset here. Once earned, an animated
     * pack keeps showing the add button for the life of this activity instance.
     */
    private boolean vioLocalRewarded = false; // Indica si el usuario vio el video rewarded
    /**
     * Behavior of the most recently built bottom sheet. Each show*Sheet method collapses it when
     * it is expanded before building its own sheet.
     */
    private BottomSheetBehavior<?> mBehavior;
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * One CenterInside instance, reused in the delete sheet for both bitmap and animated WebP tray
     * icons.
     */
    private final Transformation<Bitmap> centerInside = new CenterInside();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

//----------------------------------------------------------------------------------
//-------- 0.0.1: Obtencion Stickerpack Start --------------------------------------
//----------------------------------------------------------------------------------
        Intent intent = getIntent();
        // The pack cannot be resolved without an intent, so the screen closes at once.
        if(intent == null) {
            finish();
            return;
        }

        // PackFrom picks the source. Any other value, or none at all, leaves stickerPack null, and
        // the check below then finishes the activity.
        String PackFrom = intent.getStringExtra("PackFrom");
        if("Local".equals(PackFrom)) {
            // For local packs the "sticker_pack" extra holds a pack id, which StickerLocal_Book
            // looks up.
            String packId = intent.getStringExtra("sticker_pack");
            this.stickerPack = StickerLocal_Book.getStickerPackById(packId);
            isEditable = true;
        }else if("Online".equals(PackFrom)) {
            // For online packs the same extra holds a ResponseDTO as JSON. Gson returns null for a
            // null or empty string, and that case is handled just below.
            String stickerPackJson = intent.getStringExtra("sticker_pack");
            ResponseDTO dtoPack = new Gson().fromJson(stickerPackJson, ResponseDTO.class);

            if (dtoPack == null) {
                finish();
                return;
            }
            // MappingDTO turns the server DTO into the StickerPack model that the rest of the
            // screen works with.
            this.stickerPack = MappingDTO.mappingResponseDTO(this, dtoPack);
            isEditable = false;
        }

        if (stickerPack == null) {
            finish();
            return;
        }

        Log.d(TagActivity, "stickerPack: " + this.stickerPack);

//----------------------------------------------------------------------------------
//-------- 0.0.2: ADs Start --------------------------------------------------------
//----------------------------------------------------------------------------------

        if(isEditable) {
            // Each preload below runs only when getUMP reports true and the ad is not already
            // loaded. Local animated packs load the rewarded video used by rewardedTimeLeft. Local
            // static packs load the simple interstitial used by handleAdsAndLaunch. Online
            // animated packs load the rewarded interstitial. Online static packs preload nothing.
            if(stickerPack.getAnimated()){
                if(CenterApplication.getInstance().getAdsManager().getUMP(this)) {
                    if(!CenterApplication.getInstance().getAdsManager().isVideoRewardedStickerReady()) {
                        CenterApplication.getInstance().getAdsManager().loadVideoRewardedSticker(this);
                    }
                }
            }else {
                if(CenterApplication.getInstance().getAdsManager().getUMP(this)) {
                    if(!CenterApplication.getInstance().getAdsManager().isInterstitialSimpleStickerReady()) {
                        CenterApplication.getInstance().getAdsManager().loadInterstitialSimpleStickers(this);
                    }
                }
            }
        }else {
            // Read-only (online) packs: only animated ones get an ad preloaded here.
            if(stickerPack.getAnimated()){
                if(CenterApplication.getInstance().getAdsManager().getUMP(this)) {
                    if(!CenterApplication.getInstance().getAdsManager().isRewardedInterstitialStickerReady()) {
                        CenterApplication.getInstance().getAdsManager().loadRewardedInterstitialStickers(this);
                    }
                }
            }
        }

//----------------------------------------------------------------------------------
//-------- 0.0.3: Contruccion de la view Start -------------------------------------
//----------------------------------------------------------------------------------
        bindViews();
    }

    /**
     * Every view is looked up before the setup calls below, because they read these fields. The
     * add and locked containers are left hidden here; their real state is set later by the
     * whitelist check started in onResume.
     */
    private void bindViews() {
        // Sticker layout conteiner
        stickerSpace1 = findViewById(R.id.sticker_space_1);

        // Iconos header buttons
        backIcon = findViewById(R.id.back_icon);
        sendReport = findViewById(R.id.send_report);

        // Layout lock system
        adView_Container = findViewById(R.id.adView_Container);
        WhatssApp_Conteiner = findViewById(R.id.Whatsapp_Conteiner);
        BlockApp_Conteiner = findViewById(R.id.blockPack_Conteiner);

        // Layout lock system
        Whatsapp_Add = findViewById(R.id.Whatsapp_Add);
        Block_Add = findViewById(R.id.blockPack_Add);

        //Añadido con exito
        requiereStickers = findViewById(R.id.requireMoreStickers);
        packAdded = findViewById(R.id.pack_added);

        //Desbloquear
        unlockBase = findViewById(R.id.desbloquear_packs_buttom);
        unlockBoxCount = findViewById(R.id.desbloquear_packs_count);
        unlockTextTitle = findViewById(R.id.desbloquear_packs_count_title);
        unlockTextSubtitle =  findViewById(R.id.desbloquear_packs_count_subtitle);

        //Carpeta Informacion
        packName  = findViewById(R.id.pack_name);
        packPublisher = findViewById(R.id.pack_author);
        packSize = findViewById(R.id.pack_size);
        packType = findViewById(R.id.pack_type);
        packIcon = findViewById(R.id.pack_Icon);
        trayTitle = findViewById(R.id.tray_title);
        loadingBAR = findViewById(R.id.sticker_preview_loading);
        editSticker = findViewById(R.id.edit_stickericon);
        deleteSticker = findViewById(R.id.delete_stickericon);

        //Load Pack content
        setupInitialVisibility();
        // The order matters: visibility is reset first, the adapter needs stickerPack, and
        // loadVisual fills the header that the listeners' sheets later refresh.
        setupRecycler();
        setupListeners();
        loadVisual();
        showWhatsapp();
    }

    /**
     * Both add containers start hidden, so nothing can be tapped before the whitelist result
     * arrives. For online packs the edit, delete and report views keep their layout defaults.
     */
    private void setupInitialVisibility() {
        if (WhatssApp_Conteiner != null)
            WhatssApp_Conteiner.setVisibility(GONE);

        if (BlockApp_Conteiner != null)
            BlockApp_Conteiner.setVisibility(GONE);

        if (isEditable) {
            if (editSticker != null) editSticker.setVisibility(VISIBLE);

            if (deleteSticker != null) deleteSticker.setVisibility(VISIBLE);

            if (sendReport != null) sendReport.setVisibility(GONE);

        }
    }

    /**
     * Three-column grid of sticker previews. The adapter is built only when none exists yet, so
     * repeated calls do not replace it.
     */
    private void setupRecycler() {
        bottomFadingRecyclerView = findViewById(R.id.sticker_list);
        bottomFadingRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        bottomFadingRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        bottomFadingRecyclerView.addOnScrollListener(dividerScrollListener);


        if (stickerDetailsPreviewAdapter == null) {
            // The app-wide masterListFAV is narrowed to entries of the same kind as this pack,
            // animated or static, before it goes to the adapter.
            List<DiscoverDTO> listDataAll = CenterApplication.getInstance().masterListFAV;

            boolean isAnimate = stickerPack.getAnimated();

            List<DiscoverDTO> listDataFiltered = applyFilter(isAnimate, listDataAll);


            stickerDetailsPreviewAdapter = new StickerDetails_PreviewAdapter(
                    this,
                    getLayoutInflater(),
                    R.drawable.ic_placeholder_sticker,
                    getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size_layout_width),
                    getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding),
                    stickerPack,
                    onAddButtonClickedListener,
                    onStickerActionListener,
                    isEditable,
                    listDataFiltered
            );
            bottomFadingRecyclerView.setAdapter(stickerDetailsPreviewAdapter);


        }
    }

    /**
     * Keeps, in their original order, the entries whose isAnimated equals filterAnimated. For
     * example, with flag true and a list of [static, animated, animated], it returns the two
     * animated entries. An empty list gives an empty list; listData must not be null.
     */
    private List<DiscoverDTO> applyFilter(boolean filterAnimated, List<DiscoverDTO> listData){


        List<DiscoverDTO> filteredList = new ArrayList<>();
        for (DiscoverDTO dto : listData) {
            if (dto.isAnimated() == filterAnimated) {
                filteredList.add(dto);
            }
        }
        return filteredList;

    }

    /**
     * Each listener is attached only when its view exists in the layout. The WhatsApp container
     * installs straight away, while the locked container starts or cancels the ad countdown.
     */
    private void setupListeners() {
        if (backIcon != null)
        backIcon.setOnClickListener(v -> finish());

        if (editSticker != null)
        editSticker.setOnClickListener(v -> showEditPackSheet(v.getContext(), stickerPack));

        if (deleteSticker != null)
        deleteSticker.setOnClickListener(v -> showDeletePackSheet(v.getContext(), stickerPack));

        if (sendReport != null)
        sendReport.setOnClickListener(v -> showReportSheet(v.getContext(),v));

        if (WhatssApp_Conteiner != null)
        WhatssApp_Conteiner.setOnClickListener(v -> {
            startDownloadStickerPack(stickerPack);
        });

        if (BlockApp_Conteiner != null)
        BlockApp_Conteiner.setOnClickListener(v -> rewardedTimeLeft());
    }

    /**
     * Also called after an edit to show the new name, and after a slot change to show the new
     * count. The name is rendered as HTML, and the publisher "ExampleStudio" is displayed as
     * "Admin".
     */
    private void loadVisual() {
        if (packName != null)
            packName.setText(Html.fromHtml(stickerPack.getName()));

        if (packPublisher != null) {
            if(Objects.equals(stickerPack.getPublisher(), "ExampleStudio")){
                packPublisher.setText("Admin");
            }else {
                packPublisher.setText(stickerPack.getPublisher());
            }
        }

        // Local packs show filled slots over capacity, for example 3 of 30 slots as "3/30". Online
        // packs show a label followed by the sticker count, for example the label then "30".
        if (isEditable) {
            if (packSize != null)
                packSize.setText(stickerPack.getActualStickers().size() + "/" + stickerPack.getStickers().size());

        } else {
            if (packSize != null)
                packSize.setText(getString(R.string.pack_set_stickers) + " " + stickerPack.getStickers().size());

        }

        if (packType != null)
            packType.setText(getString(stickerPack.getAnimated() ? R.string.general_text_animated : R.string.general_text_static));

        // The tray icon is reloaded on every refresh, so an edited pack shows its current tray
        // image.
        loadTraImage();

    }

    /**
     * Loads the pack's tray URI into the header icon with a placeholder. Both listener callbacks
     * hide the header spinner and return false, so Glide still places the result or its error
     * handling into packIcon itself.
     */
    public void loadTraImage() {
        // Nothing is requested when the layout has no icon view. The spinner then keeps its layout
        // visibility.
        if (packIcon == null) return;

        // Obtenemos la ruta usando el método de la clase StickerPack
        Uri imageUri =  stickerPack.getTrayImageUri();


        Glide.with(this)
                .load(imageUri)
                .placeholder(R.drawable.ic_placeholder_sticker)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loadingBAR.setVisibility(GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadingBAR.setVisibility(GONE);
                        return false;
                    }
                })
                .into(packIcon);
    }

    /**
     * Handles taps on the locked button. The first tap starts a countdown shown in the subtitle;
     * when it ends, the rewarded video is shown, and the rewarded interstitial is the fallback.
     * Any path that grants a reward ends in startDownloadStickerPack.
     */
    private void rewardedTimeLeft(){
        // The video is requested again on each tap when it is not ready, giving it the countdown's
        // five seconds to finish loading.
        if (CenterApplication.getInstance().getAdsManager().getUMP(this)) {
            if (!CenterApplication.getInstance().getAdsManager().isVideoRewardedStickerReady()) {
                CenterApplication.getInstance().getAdsManager().loadVideoRewardedSticker(this);
            }
        }
        Log.d(TagActivity, "rewardedTimeLeft: 1");

        // A tap during the countdown stops it and puts the unlock button back, so no ad is shown.
        if (countingDown) {
            cancelCountdown();
            return;
        }

        countingDown = true;
        countdownSeconds = 5;

        // The unlock button is swapped for the countdown box; cancelCountdown swaps them back.
        if(unlockBoxCount.getVisibility()!=VISIBLE){
            unlockBoxCount.setVisibility(VISIBLE);
            unlockBase.setVisibility(GONE);

        }

        unlockTextSubtitle.setText(getString(R.string.ads_reward_text) + " " + countdownSeconds);

        // Trace: the subtitle shows 5 at the tap. Ticks at 1s, 2s, 3s and 4s lower the count and
        // show 4, 3, 2 and 1. The tick at 5s lowers it to 0 and takes the else branch, which shows
        // the ad.
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                countdownSeconds--;
                Log.d(TagActivity, "rewardedTimeLeft: countdownRunnable");
                if (countdownSeconds > 0) {
                    unlockTextSubtitle.setText(getString(R.string.ads_reward_text) + " " + countdownSeconds);
                    countdownHandler.postDelayed(this, 1000);
                    Log.d(TagActivity, "rewardedTimeLeft: countdownSeconds: "+countdownSeconds);

                } else {
                    // The state is reset first, so the button is restored and countingDown is
                    // false before any ad callback runs.
                    cancelCountdown();
                    // The debug flag grants the reward without an ad and installs directly.
                    if (CenterApplication.getInstance().skipADs_Debug) {
                        Toast.makeText(StickerPackDetailsActivity.this, "SKIP AD", Toast.LENGTH_SHORT).show();
                        vioLocalRewarded = true;
                        updateAddUIDetails(false);
                        startDownloadStickerPack(stickerPack);
                    } else {
                        CenterApplication.getInstance().getAdsManager().showVideoRewardedSticker(StickerPackDetailsActivity.this, new AdsManager.VideoRewardedStickerCallback() {
                            @Override
                            public void onRewardEarned(RewardItem rewardItem) {
                                Log.d(TagActivity, "rewardedTimeLeft: onRewardEarned");
                                vioLocalRewarded = true;
                                updateAddUIDetails(false);

                            }

                            @Override
                            public void onClosed() {
                                Log.d(TagActivity, "rewardedTimeLeft: onClosed");
                                updateAddUIDetails(false);
                                if (vioLocalRewarded) {
                                    Log.d(TagActivity, "rewardedTimeLeft: vioLocalRewarded");
                                    startDownloadStickerPack(stickerPack);
                                } else {
                                    Log.d(TagActivity, "rewardedTimeLeft: go RewardedInterstitial");
                                    CenterApplication.getInstance().getAdsManager().showRewardedInterstitialStickers(StickerPackDetailsActivity.this, new AdsManager.RewardedInterstitialCallback() {
                                        @Override
                                        public void onRewardEarned() {
                                            vioInterstitialRewarded = true;
                                        }

                                        @Override
                                        public void onClosed() {
                                            Log.d(TagActivity, "Animated Online Pack 3");
                                            updateAddUIDetails(false);
                                            if (vioInterstitialRewarded) {
                                                startDownloadStickerPack(stickerPack);
                                            }
                                        }

                                        @Override
                                        public void onFailed() {
                                            Log.d(TagActivity, "Animated Online Pack 4");
                                            vioInterstitialRewarded = true;
                                            updateAddUIDetails(false);
                                            if (vioInterstitialRewarded) {
                                                startDownloadStickerPack(stickerPack);
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailed() {
                                Log.d(TagActivity, "rewardedTimeLeft: onFailed");
                                CenterApplication.getInstance().getAdsManager().showRewardedInterstitialStickers(StickerPackDetailsActivity.this, new AdsManager.RewardedInterstitialCallback() {
                                    @Override
                                    public void onRewardEarned() {
                                        vioInterstitialRewarded = true;
                                    }

                                    @Override
                                    public void onClosed() {
                                        Log.d(TagActivity, "Animated Online Pack 3");
                                        updateAddUIDetails(false);
                                        if (vioInterstitialRewarded) {
                                            startDownloadStickerPack(stickerPack);
                                        }
                                    }

                                    @Override
                                    public void onFailed() {
                                        Log.d(TagActivity, "Animated Online Pack 4");
                                        vioInterstitialRewarded = true;
                                        updateAddUIDetails(false);
                                        if (vioInterstitialRewarded) {
                                            startDownloadStickerPack(stickerPack);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }
        };

        // The first tick runs one second after the tap. The runnable then reposts itself while
        // countdownSeconds stays above 0.
        countdownHandler.postDelayed(countdownRunnable, 1000);
    }

    /**
     * Can be called with no countdown running, as onPause and onDestroy do. In that case it only
     * clears the flag and makes sure the unlock button, not the countdown box, is visible.
     */
    private void cancelCountdown() {
        countingDown = false;
        if (countdownRunnable != null && countdownHandler != null) {
            countdownHandler.removeCallbacks(countdownRunnable);
            countdownRunnable = null;
        }
        if (unlockBase != null && unlockBoxCount != null) {
            if (unlockBase.getVisibility() != VISIBLE) {
                unlockBase.setVisibility(VISIBLE);
                unlockBoxCount.setVisibility(GONE);
            }
        }
        Log.d(TagActivity, "cancelCountdown: CANCELADO");
    }

    ///Descargar y añadir a Whatsapp start
    private void startDownloadStickerPack(StickerPack tempPack) {
        // StickerInstaller.install prepares the pack (isEditable tells it whether the pack is
        // local). On success it hands back the pack to send to WhatsApp; on failure it gives a
        // message, which is shown in a long toast.
        Log.d(TagActivity, "startDownloadStickerPack: "+tempPack.identifier);
        StickerInstaller.install(
                this,
                tempPack,
                isEditable,
                new StickerInstaller.Callback() {

                    @Override
                    public void onReadyForWhatsApp(StickerPack pack) {
                        handleAdsAndLaunch(pack);
                    }

                    @Override
                    public void onError(String message) {
                        Log.e(TagActivity, "Error instalando: " + message);
                        Toast.makeText(
                                StickerPackDetailsActivity.this,
                                "Error: " + message,
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
        );
    }

    /**
     * Runs after StickerInstaller has prepared the pack. The debug flag skips every ad. Animated
     * packs, whose rewarded gate was already passed in rewardedTimeLeft, go to
     * addStickerPackToWhatsApp in every branch. Static packs show the simple interstitial once and
     * then launch through StickerInstaller.
     */
    private void handleAdsAndLaunch(StickerPack tempPack) {
        if (CenterApplication.getInstance().skipADs_Debug) {
            Toast.makeText(this, "SKIP AD", Toast.LENGTH_SHORT).show();
            Log.d(TagActivity, "SKIP AD");
            StickerInstaller.launchWhatsAppIntent(this, tempPack);
            return;
        }

        if (stickerPack != null && stickerPack.getAnimated()) {
            if (vioLocalRewarded) {
                Log.d(TagActivity, "Animated Online Pack 2");
                addStickerPackToWhatsApp(tempPack);
            } else {
                if (vioInterstitialRewarded) {
                    Log.d(TagActivity, "Animated Online Pack 2");
                    addStickerPackToWhatsApp(tempPack);
                } else {
                    addStickerPackToWhatsApp(tempPack);
                }
            }
        } else {
            // Once a simple interstitial has been closed or has failed, later installs in this
            // activity instance skip it.
            if (vioInterstitialSimple) {
                Log.d(TagActivity, "USER STATIC LOCAL 1");
                StickerInstaller.launchWhatsAppIntent(this, tempPack);
            } else {
                CenterApplication.getInstance().getAdsManager().showInterstitialSimpleStickers(this, new AdsManager.InterstitialSimpleStickersCallback() {
                    @Override
                    public void onClosed() {
                        Log.d(TagActivity, "USER STATIC LOCAL 2");
                        vioInterstitialSimple = true;
                        StickerInstaller.launchWhatsAppIntent(StickerPackDetailsActivity.this, tempPack);
                    }

                    @Override
                    public void onFailed() {
                        Log.d(TagActivity, "USER STATIC LOCAL 3");
                        vioInterstitialSimple = true;
                        StickerInstaller.launchWhatsAppIntent(StickerPackDetailsActivity.this, tempPack);
                    }
                });
            }
        }
    }

    /**
     * vioInterstitialSimple is set after the first simple interstitial closes or fails.
     * vioInterstitialRewarded is set on a rewarded-interstitial reward and also when that ad
     * fails. Both are read by updateAddUIDetails and handleAdsAndLaunch above.
     */
    private boolean vioInterstitialSimple = false;
    private boolean vioInterstitialRewarded = false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, including ADD_PACK replies from WhatsApp, is passed to StickerInstaller
        // together with the pack currently shown.
        super.onActivityResult(requestCode, resultCode, data);

        // Delegamos todo al Helper estático
        StickerInstaller.handleActivityResult(
                this,
                requestCode,
                resultCode,
                data,
                stickerPack
        );
    }
    ///Descargar y añadir a Whatsapp end

    public void updateAddUIDetails(Boolean isWhitelisted) {
        // Chooses what the bottom of the screen shows. A whitelisted pack shows only the added
        // notice and a banner. Otherwise, animated packs hide the banner area and show the add
        // button only after a reward, static online packs always show the add button, and local
        // packs with fewer than 4 stickers show the notice that more stickers are needed. Example:
        // a local animated pack with 3 stickers shows that notice; with 4 stickers and no reward
        // it shows the locked button.
        if (stickerDetailsPreviewAdapter != null) stickerDetailsPreviewAdapter.setPackInstalled(isWhitelisted);

        // The banner is requested only when getUMP reports true; the ad listener hides the area
        // again if loading fails.
        if (isWhitelisted) {
            if (CenterApplication.getInstance().getAdsManager().getUMP(this)) {
                loadingBannerAD();
            }

            if (WhatssApp_Conteiner != null) WhatssApp_Conteiner.setVisibility(GONE);

            if (BlockApp_Conteiner != null) BlockApp_Conteiner.setVisibility(GONE);

            if (requiereStickers != null)requiereStickers.setVisibility(GONE);

            if(packAdded != null) packAdded.setVisibility(VISIBLE);
        } else {

            // With no pack, every add control and the ad area are hidden.
            if (stickerPack == null) {
                if (WhatssApp_Conteiner != null) WhatssApp_Conteiner.setVisibility(GONE);

                if (BlockApp_Conteiner != null) BlockApp_Conteiner.setVisibility(GONE);

                if (stickerSpace1 != null) stickerSpace1.setVisibility(GONE);

                if (adView_Container != null) adView_Container.setVisibility(GONE);
            }



            if (requiereStickers != null)requiereStickers.setVisibility(GONE);

            if(packAdded != null) packAdded.setVisibility(GONE);

            // Animated packs never show the banner here; the ad area and sticker space are hidden
            // whatever the reward state.
            if (stickerPack != null && stickerPack.getAnimated()) {
                if (adView_Container != null) adView_Container.setVisibility(GONE);

                if (stickerSpace1 != null) stickerSpace1.setVisibility(GONE);

                if (isEditable) {
                    // 4 actual stickers is the minimum here. A local animated pack with 3 goes to
                    // the else branch and shows only the notice that more stickers are needed.
                    if(stickerPack.getActualStickers().size() >= 4) {
                        // Either reward flag unlocks the add button. Without one, the locked
                        // container that starts rewardedTimeLeft is shown instead.
                        if (vioLocalRewarded || vioInterstitialRewarded) {
                            if (WhatssApp_Conteiner != null) WhatssApp_Conteiner.setVisibility(VISIBLE);

                            if (BlockApp_Conteiner != null) BlockApp_Conteiner.setVisibility(GONE);
                        } else {
                            if (WhatssApp_Conteiner != null) WhatssApp_Conteiner.setVisibility(GONE);

                            if (BlockApp_Conteiner != null) BlockApp_Conteiner.setVisibility(VISIBLE);
                        }
                    }else {
                        if(packAdded != null) packAdded.setVisibility(GONE);

                        if (BlockApp_Conteiner != null) BlockApp_Conteiner.setVisibility(GONE);

                        if (WhatssApp_Conteiner != null) WhatssApp_Conteiner.setVisibility(GONE);

                        if (requiereStickers != null)requiereStickers.setVisibility(VISIBLE);
                    }
                } else {
                    if (vioLocalRewarded || vioInterstitialRewarded) {
                        if (WhatssApp_Conteiner != null) WhatssApp_Conteiner.setVisibility(VISIBLE);

                        if (BlockApp_Conteiner != null) BlockApp_Conteiner.setVisibility(GONE);
                    } else {
                        if (WhatssApp_Conteiner != null) WhatssApp_Conteiner.setVisibility(GONE);

                        if (BlockApp_Conteiner != null) BlockApp_Conteiner.setVisibility(VISIBLE);
                    }
                }
            } else {
                // Static packs are not locked behind a reward; they only get the banner, and their
                // interstitial comes later in handleAdsAndLaunch.
                if (CenterApplication.getInstance().getAdsManager().getUMP(this)) {
                    loadingBannerAD();
                }

                if (isEditable) {
                    // Same 4-sticker minimum as for animated local packs, but without any reward
                    // check.
                    if(stickerPack.getActualStickers().size() >= 4) {
                        if (BlockApp_Conteiner != null) BlockApp_Conteiner.setVisibility(GONE);

                        if (WhatssApp_Conteiner != null) WhatssApp_Conteiner.setVisibility(VISIBLE);
                    }else {
                        if(packAdded != null) packAdded.setVisibility(GONE);

                        if (BlockApp_Conteiner != null) BlockApp_Conteiner.setVisibility(GONE);

                        if (WhatssApp_Conteiner != null) WhatssApp_Conteiner.setVisibility(GONE);

                        if (requiereStickers != null)requiereStickers.setVisibility(VISIBLE);
                    }
                } else {
                    if (WhatssApp_Conteiner != null) WhatssApp_Conteiner.setVisibility(VISIBLE);

                    if (BlockApp_Conteiner != null) BlockApp_Conteiner.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Refreshes the header (name, counts, icon) and then the add controls, because adding or
     * removing a sticker can cross the 4-sticker minimum.
     */
    public void reloadUIFormSticker() {
        loadVisual();
        updateAddUIDetails(false);
    }

    /**
     * Builds a fresh confirmation sheet each call and replaces mBottomSheetDialog and mBehavior
     * with it. The sheet shows the pack's name, publisher, slot count, type and tray icon.
     */
    public void showDeletePackSheet(Context context, StickerPack pack) {

        if (mBehavior != null && mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View content = LayoutInflater.from(context).inflate(R.layout.mylistpacks_confirm_delete_pack, null);
        mBottomSheetDialog = new BottomSheetDialog(context);
        mBottomSheetDialog.setContentView(content);

        // design_bottom_sheet is the Material container around the content. Its background is made
        // transparent, and it opens fully expanded while still letting the user swipe it away.
        FrameLayout bottomSheet = mBottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            mBehavior = BottomSheetBehavior.from(bottomSheet);
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            mBehavior.setHideable(true);
        }

        CardView btnRemove = content.findViewById(R.id.btn_remove);
        CardView btnCancel = content.findViewById(R.id.btn_cancel);
        ImageView trayIconView = content.findViewById(R.id.pack_Icon);
        ProgressBar loadingSpinner = content.findViewById(R.id.sticker_preview_loading);

        TextView packName = content.findViewById(R.id.pack_name);
        TextView packPublisher = content.findViewById(R.id.pack_author);
        TextView packSize = content.findViewById(R.id.pack_size);
        TextView packType = content.findViewById(R.id.pack_animated);

        packName.setText(Html.fromHtml(pack.getName()));
        packPublisher.setText(pack.getPublisher());
        // Same "filled/total" format as the header for local packs, for example "3/30".
        packSize.setText(String.valueOf(pack.getActualStickers().size()) + "/" + String.valueOf(pack.getStickers().size()));

        if (pack.getAnimated()) {
            packType.setText(context.getString(R.string.general_text_animated));
        } else {
            packType.setText(context.getString(R.string.general_text_static));
        }

        // The optional transforms are applied if Glide can use them, to static bitmaps and to
        // animated WebP drawables alike. The spinner is hidden whether the load succeeds or fails.
        Glide.with(context)
                .load(pack.getTrayImageUri())
                .optionalTransform(centerInside)
                .placeholder(R.drawable.ic_placeholder_sticker)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerInside))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loadingSpinner.setVisibility(GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadingSpinner.setVisibility(GONE);
                        return false;
                    }
                })
                .into(trayIconView);

        //No boton
        btnCancel.setOnClickListener(v -> {
            TweenAnim.scaleIn(v, 350L);
            mBottomSheetDialog.dismiss();
        });

        //Eliminar boton
        btnRemove.setOnClickListener(btn -> {
            // The pack is removed from local storage by identifier, and the activity then
            // finishes, since the pack it shows no longer exists.
            TweenAnim.scaleIn(btn, 350L);
            StickerLocal_Book.deletePackById(pack.getIdentifier());
            mBottomSheetDialog.dismiss();
            finish();
        });

        mBottomSheetDialog.show();
    }

    /**
     * Lets the user rename a local pack. The sheet shows the current name, the slot count and the
     * type; saving writes the pack through StickerLocal_Book and refreshes the header.
     */
    public void showEditPackSheet(Context context, StickerPack pack) {
        if (mBehavior != null && mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.mylistpacks_edit_new_pack_sheet, null);
        mBottomSheetDialog = new BottomSheetDialog(context);
        mBottomSheetDialog.setContentView(view);

        FrameLayout bottomSheet = mBottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            mBehavior = BottomSheetBehavior.from(bottomSheet);
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            mBehavior.setHideable(true);
        }

        TextInputEditText namePack = view.findViewById(R.id.pack_name);
        TextInputLayout namePack_layout = view.findViewById(R.id.pack_name_layout);
        TextView isAnimate_text = view.findViewById(R.id.isAnimatedButtonText);
        TextView amount_text = view.findViewById(R.id.amount_text);

        namePack.setText(pack.getName());
        amount_text.setText(String.valueOf(pack.getActualStickers().size()) + "/" + String.valueOf(pack.getStickers().size()));

        if (!pack.getAnimated()) {
            isAnimate_text.setText(R.string.general_text_static);
        } else {
            isAnimate_text.setText(R.string.general_text_animated);
        }

        view.findViewById(R.id.edit_pack).setOnClickListener(v -> {
            // 1. Validación de nombre
            String name = namePack.getText() == null ? "" : namePack.getText().toString().trim();

            if(name.isEmpty()){
                namePack_layout.setError(context.getString(R.string.create_and_edit_pack_name_hit_error));
                return;
            }

            // Si pasó la validación, limpiamos el error en UI
            namePack_layout.setError(null);

            // 2. Lógica de Guardado
            // 1. Cambiar el nombre del objeto en memoria
            pack.setName(name);

            // 2. Guardar el pack
            StickerLocal_Book.saveSpecificPack(pack);

            // 3. Cerrar y limpiar
            if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                mBottomSheetDialog.dismiss();
            }

            loadVisual(); // Refrescar vista para ver el nombre nuevo
        });

        // Only attached when the layout has this button. It closes the edit sheet first, then
        // opens the delete sheet for the same pack.
        View btnDelete = view.findViewById(R.id.button_delete_pack);
        if (btnDelete != null) {

            btnDelete.setOnClickListener(v -> {
                if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                    mBottomSheetDialog.dismiss();
                }
                showDeletePackSheet(context, pack);
            });
        }

        mBottomSheetDialog.show();
    }

    /**
     * Any reason can be picked; only the fact that one is checked matters. Sending bans the pack
     * identifier through banManager, flags the home view for reload and closes this screen.
     */
    public void showReportSheet(Context context, View view) {
        if (mBehavior != null && mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View reportView = LayoutInflater.from(view.getContext()).inflate(R.layout.x_report_content, null);
        mBottomSheetDialog = new BottomSheetDialog(view.getContext());
        mBottomSheetDialog.setContentView(reportView);

        FrameLayout bottomSheet = mBottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            mBehavior = BottomSheetBehavior.from(bottomSheet);
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            mBehavior.setHideable(true);
        }

        RadioGroup rg = reportView.findViewById(R.id.radioGroupReports);
        View btnSend = reportView.findViewById(R.id.btnSend);

        btnSend.setOnClickListener(v1 -> {
            int selectedId = rg.getCheckedRadioButtonId();
            // -1 is what RadioGroup returns when no button is checked, so sending is refused until
            // a reason is picked.
            if (selectedId == -1) {
                Toast.makeText(v1.getContext(), R.string.report_select_one, Toast.LENGTH_SHORT).show();
                return;
            }

            CenterApplication.getInstance().banManager.banIdentifier(stickerPack.getIdentifier());
            // The reload flag and finish run only while the sheet is still showing; the ban has
            // already been recorded before this check.
            if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                mBottomSheetDialog.dismiss();
                CenterApplication.getInstance().reloadHomeView = true;
                finish();
            }
        });

        mBottomSheetDialog.show();
    }

    /**
     * Loads the banner in adView_details. When it is closed or fails to load, both the sticker
     * space and the ad container are hidden, so no empty area is left; the other callbacks do
     * nothing.
     */
    public void loadingBannerAD(){
        AdView bannerAdView = findViewById(R.id.adView_details);
        AdRequest adRequest = new AdRequest.Builder().build();

        if (bannerAdView != null) {
            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {

                }
                @Override
                public void onAdClosed() {
                    if (stickerSpace1 != null) stickerSpace1.setVisibility(GONE);

                    if (adView_Container != null) adView_Container.setVisibility(GONE);
                }


                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    if (stickerSpace1 != null) stickerSpace1.setVisibility(GONE);

                    if (adView_Container != null) adView_Container.setVisibility(GONE);
                }

                @Override
                public void onAdImpression() {

                }


                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdOpened() {

                }
            });
        }

        bannerAdView.loadAd(adRequest);
    }
    /**
     * Warns only when neither WhatsApp app is installed, and only once per install, since
     * shouldShow records the "Alert" key at the first display. The dialog cannot be dismissed by
     * back or an outside tap, only by its OK button.
     */
    public void showWhatsapp() {
        if (!haveWhatsapp()) {
            if (shouldShow(this, "Alert")) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.need_wapp_install);
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT)
                );
                dialog.setCancelable(false);

                dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }
    }

    /**
     * True when the consumer app, the business app or both are installed.
     */
    private boolean haveWhatsapp(){
        PackageManager pm = getPackageManager();
        boolean consumer = WhitelistCheck.isPackageInstalled("com.whatsapp", pm);
        boolean smb = WhitelistCheck.isPackageInstalled("com.whatsapp.w4b", pm);

        if(consumer && smb) {
            return true;
        }else if(consumer){
            return true;
        }else if(smb){
            return true;
        }else {
            return false;
        }
    }
    /**
     * One-time flag stored in the "one_time_flags" preferences. The first call for a key returns
     * true and records it, and every later call returns false, also after the app restarts.
     * apply() writes in the background, but the in-memory value changes at once.
     */
    public static boolean shouldShow(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("one_time_flags", Context.MODE_PRIVATE);
        boolean hasShown = prefs.getBoolean(key, false);

        if (hasShown) {
            return false;
        } else {
            // Mark as shown so it never appears again
            prefs.edit().putBoolean(key, true).apply();
            return true;
        }
    }

    /// ///Whatsapp Function start
    protected void addStickerPackToWhatsApp(StickerPack pack) {
        // Fails early with a toast when neither WhatsApp app is installed. When exactly one app
        // has not whitelisted the pack, the intent goes straight to that app. When neither or both
        // have, a chooser is shown. Any exception during the checks also falls back to the
        // chooser.
        try{
            if (!WhitelistCheck.isWhatsAppConsumerAppInstalled(getPackageManager()) && !WhitelistCheck.isWhatsAppSmbAppInstalled(getPackageManager())) {
                Toast.makeText(this, R.string.details_update_whatsapp, Toast.LENGTH_LONG).show();
                return;
            }
            boolean isWhitelistedFromWhatsAppConsumerApp = WhitelistCheck.isStickerPackWhitelistedInWhatsAppConsumer(this, pack.identifier);
            boolean isWhitelistedFromWhatsAppSmbApp = WhitelistCheck.isStickerPackWhitelistedInWhatsAppSmb(this, pack.identifier);
            if (!isWhitelistedFromWhatsAppConsumerApp && !isWhitelistedFromWhatsAppSmbApp) {
                launchIntentToAddPackToChooser(pack);
            } else if (!isWhitelistedFromWhatsAppConsumerApp) {
                launchIntentToAddPackToSpecificPackage(pack, "com.whatsapp");
            } else if (!isWhitelistedFromWhatsAppSmbApp) {
                launchIntentToAddPackToSpecificPackage(pack, "com.whatsapp.w4b");
            } else {
                launchIntentToAddPackToChooser(pack);
            }
        }catch (Exception e){
            launchIntentToAddPackToChooser(pack);
        }
    }

    /**
     * Targets one WhatsApp package. When no activity there handles the action, the user sees the
     * update-WhatsApp toast instead of a crash.
     */
    private void launchIntentToAddPackToSpecificPackage(StickerPack pack, String whatsAppPackageName) {
        Intent intent = createIntentToAddStickerPack(pack);
        intent.setPackage(whatsAppPackageName);
        try {
            startActivityForResult(intent, ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this,R.string.details_update_whatsapp, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lets the user pick a handler for the add action. The result still comes back under ADD_PACK.
     */
    private void launchIntentToAddPackToChooser(StickerPack pack) {
        Intent intent = createIntentToAddStickerPack(pack);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.details_add_to_whatsapp)), ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this,R.string.details_update_whatsapp, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the intent WhatsApp reads to enable a pack: the action, the pack identifier, this
     * app's provider authority and the display name.
     */
    private Intent createIntentToAddStickerPack(StickerPack pack) {
        String intentActionName = "com.whatsapp.intent.action.ENABLE_STICKER_PACK";

        Intent intent = new Intent();
        intent.setAction(intentActionName);
        intent.putExtra(EXTRA_STICKER_PACK_ID, pack.identifier);
        intent.putExtra(EXTRA_STICKER_PACK_AUTHORITY, "com.quadazo.peepostickers");
        // Strips HTML entities from the name, since the screen renders it with Html.fromHtml. For
        // example, "Cats &amp; Dogs" becomes "Cats  Dogs", with two spaces.
        String packName = pack.name.replaceAll("&.*?;", "");
        intent.putExtra(EXTRA_STICKER_PACK_NAME, packName);
        return intent;
    }
    /// ///whatsappfunction exit

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TagActivity, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TagActivity, "onResume");

        // Runs again on every resume, so returning from WhatsApp after adding the pack refreshes
        // the controls to the added state.
        whiteListCheckAsyncTask = new WhiteListCheckAsyncTask(this);
        whiteListCheckAsyncTask.execute(stickerPack);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TagActivity, "onPause");
        // Stops the countdown so no ad pops up while the screen is in the background. The pending
        // whitelist check is cancelled, so its result is not applied.
        cancelCountdown();

        if (whiteListCheckAsyncTask != null && !whiteListCheckAsyncTask.isCancelled()) {
            whiteListCheckAsyncTask.cancel(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TagActivity, "onDestroy");
        cancelCountdown();
    }

    /**
     * Checks whitelisting in the background. It holds the activity only through a WeakReference,
     * so a finished activity is not kept alive and its result is dropped.
     */
    static class WhiteListCheckAsyncTask extends AsyncTask<StickerPack, Void, Boolean> {
        private final WeakReference<StickerPackDetailsActivity> stickerPackDetailsActivityWeakReference;

        WhiteListCheckAsyncTask(StickerPackDetailsActivity stickerPackDetailsActivity) {
            this.stickerPackDetailsActivityWeakReference = new WeakReference<>(stickerPackDetailsActivity);
        }

        @Override
        protected final Boolean doInBackground(StickerPack... stickerPacks) {
            // A pack counts as whitelisted under its own identifier or with a "tmp_" prefix, for
            // example "abc" or "tmp_abc". The prefixed form is checked only when the plain one is
            // not whitelisted.
            StickerPack stickerPack = stickerPacks[0];
            StickerPackDetailsActivity stickerPackDetailsActivity = stickerPackDetailsActivityWeakReference.get();
            // If the activity has been collected, false is returned and onPostExecute then finds
            // no activity to update.
            if (stickerPackDetailsActivity == null) {
                return false;
            }
            boolean isWhitelisted = WhitelistCheck.isWhitelisted(stickerPackDetailsActivity, stickerPack.identifier);
            if(!isWhitelisted) {
                isWhitelisted = WhitelistCheck.isWhitelisted(stickerPackDetailsActivity, "tmp_" + stickerPack.identifier);
            }
            return isWhitelisted;
        }

        @Override
        protected void onPostExecute(Boolean isWhitelisted) {
            // Runs on the main thread, so updateAddUIDetails can change the views directly.
            // Nothing happens if the activity is gone.
            StickerPackDetailsActivity stickerPackDetailsActivity = stickerPackDetailsActivityWeakReference.get();
            if (stickerPackDetailsActivity != null) {
                stickerPackDetailsActivity.updateAddUIDetails(isWhitelisted);
            }
        }
    }
}
