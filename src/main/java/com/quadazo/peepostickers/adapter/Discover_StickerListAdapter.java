/*
 * Binds a list of DiscoverDTO stickers into RecyclerView cards loaded with Glide. A URI the ban
 * manager flags gets a blurred image with a banned mark; any other URI gets the full image plus
 * static/animated and favorite markers. A single tap on a card opens a bottom sheet with a preview
 * and pack, report and favorite buttons, while a second tap within the double-click window toggles
 * the favorite instead. The report sheet bans the URI and rebinds the row, which sends it through
 * the banned path. Both sheets share the mBottomSheetDialog and mBehavior fields, and favorite
 * state is read from the application-wide masterListFAV list.
 */
package com.quadazo.peepostickers.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quadazo.peepostickers.CenterApplication;
import com.quadazo.peepostickers.R;
import com.quadazo.peepostickers.anim.TweenAnim;
import com.quadazo.peepostickers.models.DiscoverDTO;
import com.quadazo.peepostickers.sticker.StickerLocal_Book;
import com.quadazo.peepostickers.utils.DialogsControl;
import com.quadazo.peepostickers.utils.FastBlurTransform;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Click and sheet state is held per adapter, not per row: the double-click flag, its handler and
 * the last sheet-open time are shared by every card, so a second tap is matched against whatever
 * first tap is pending.
 */
public class Discover_StickerListAdapter extends RecyclerView.Adapter<Discover_StickerListAdapter.ViewHolder> {

    /**
     * Behavior and dialog of the sheet opened last, by either showStickerFavOrAdd or sendReport;
     * each open replaces both, and the next open collapses the old behavior if it is still
     * expanded.
     */
    private BottomSheetBehavior mBehavior;
    private BottomSheetDialog mBottomSheetDialog;

    /**
     * True between a first tap and the end of the DOUBLE_CLICK_DELAY window; a tap arriving while
     * it is true is taken as the second tap.
     */
    private boolean isDoubleClick = false;
    /**
     * Bound to the main looper so the delayed single-tap runnable runs on the UI thread and can
     * touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Window in milliseconds: a second tap up to 200 ms after the first becomes a double tap;
     * otherwise the sheet opens after 200 ms.
     */
    private static final long DOUBLE_CLICK_DELAY = 200;

    /**
     * Wall-clock time in milliseconds of the last sheet opened from a single tap; the starting 0
     * lets the first one through.
     */
    private long lastSheetOpenTime = 0;
    /**
     * Minimum gap between sheet openings: with a sheet opened at 5000 ms, a single tap resolving
     * at 5800 ms gives 800 < 1000 and is dropped.
     */
    private static final long OPEN_SHEET_DELAY = 1000;

    /**
     * Called with the tapped sticker on every card tap, before the single/double decision, so a
     * double tap calls it twice.
     */
    public interface OnButtonClickedListener {
        void onButtonClickedListener(DiscoverDTO sticker);
    }

    private final List<DiscoverDTO> stickers;
    private final Activity activity;

    private final OnButtonClickedListener listener;
    /**
     * When false, loadFav leaves the heart marker hidden on bind.
     */
    private final boolean favVisible;

    /**
     * A null list becomes an empty one; a non-null list is stored as given, so later changes to it
     * need a notify call to show.
     */
    public Discover_StickerListAdapter(Activity activity, List<DiscoverDTO> stickers, OnButtonClickedListener listener, boolean favVisible) {
        this.activity = activity;
        this.stickers = stickers == null ? new ArrayList<>() : stickers;
        this.listener = listener;
        this.favVisible = favVisible;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_stickerlistadapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final DiscoverDTO sticker = stickers.get(position);
        // Reset initial estado y limpiar GIF
        holder.favView.setVisibility(View.GONE);
        holder.pngView.setVisibility(View.GONE);
        holder.gifView.setVisibility(View.GONE);
        if (holder.cardView != null) {
            holder.cardView.setOnClickListener(null);
        }
        // Cancels any load still running for the previous sticker in this recycled view, so its
        // result cannot land in this row.
        Glide.with(holder.imageView).clear(holder.imageView);

        // Banned stickers get a blurred image, the banned mark and no tap handling.
        if (CenterApplication.getInstance().stickerBanManager.isBanned(sticker.getUri())) {
            if (sticker.getUri() != null && !sticker.getUri().trim().isEmpty()) {

                // Decoded as a Bitmap so FastBlurTransform can work on it; the mark is shown on
                // both success and failure, and returning false lets Glide still put the result or
                // error drawable into the view.
                Glide.with(holder.imageView.getContext())
                        .asBitmap()
                        .load(sticker.getUri())
                        .transform(new FastBlurTransform(0.25f, 25))
                        .placeholder(R.drawable.ic_placeholder_sticker)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                holder.bannedView.setVisibility(View.VISIBLE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                holder.bannedView.setVisibility(View.VISIBLE);
                                return false;
                            }
                        })
                        .into(holder.imageView);

                // Leaves the card untappable, so no sheet or favorite toggle can start for a
                // banned sticker.
                holder.cardView.setOnClickListener(null);

                // A banned sticker still found in the favorites list is handed to
                // addFavoriteSticker with the animated flag set to false.
                boolean isFav = isFavorite(sticker.getUri());
                if (isFav) {
                    StickerLocal_Book.addFavoriteSticker(sticker, false, activity);
                }
            } else {
                // Blank URI: placeholder only, with the banned mark shown.
                holder.imageView.setImageResource(R.drawable.ic_placeholder_sticker);
                Glide.with(holder.imageView).clear(holder.imageView);
                holder.bannedView.setVisibility(View.VISIBLE);
            }
        } else {
            // A recycled holder may still carry the mark from a banned sticker, so it is hidden
            // explicitly.
            holder.bannedView.setVisibility(View.GONE);

            // Logica Normal GIF/WEBP/PNG
            final boolean[] isAnimated = {false};
            // The one-element array lets the Glide callback record whether the image is animated
            // for the tap handler; until the load finishes it stays false, so an early double tap
            // saves the sticker as static.
            if (sticker.getUri() != null && !sticker.getUri().trim().isEmpty()) {
                // sizeMultiplier 0.7 decodes at 70% of the target size, e.g. 140 px for a 200 px
                // view.
                Glide.with(holder.imageView)
                        .load(sticker.getUri())
                        .sizeMultiplier(0.7f)
                        .placeholder(R.drawable.ic_placeholder_sticker)
                        .format(DecodeFormat.PREFER_RGB_565) // Ahorro de memoria
                        .encodeQuality(70) // Comprime el archivo en caché de disco
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                // The favorite marker and the badge are set only once the image is
                                // ready; an Animatable resource (GIF or animated WebP) gets the
                                // animated badge, anything else the static one.
                                holder.imageView.setBackground(null);
                                loadFav(holder, sticker);
                                if (resource instanceof Animatable) {
                                    isAnimated[0] = true;
                                    holder.gifView.setVisibility(View.VISIBLE);
                                    holder.pngView.setVisibility(View.GONE);
                                } else {
                                    isAnimated[0] = false;
                                    holder.pngView.setVisibility(View.VISIBLE);
                                    holder.gifView.setVisibility(View.GONE);
                                }
                                return false;
                            }
                        }).into(holder.imageView);

                // Every tap notifies the listener first; then the shared flag decides between
                // opening the double-tap window and completing a double tap.
                holder.cardView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onButtonClickedListener(sticker);
                    }
                    if (isDoubleClick) {
                        // --- 2 CLICS ---
                        handler.removeCallbacksAndMessages(null);
                        // Removing all callbacks drops the pending single-tap runnable, so the
                        // sheet does not open after a double tap.
                        isDoubleClick = false;
                        onDoubleClick(isAnimated, sticker, holder, position);
                    } else {
                        // --- CLICK 1 ---
                        isDoubleClick = true;
                        // Runs 200 ms later only if no second tap removed it; the flag is reset in
                        // every outcome so the next tap starts a fresh window.
                        handler.postDelayed(() -> {
                            if (isDoubleClick) { // Si el doble clic no se detectó
                                // --- Evita abrir otro sheet si se abrió hace poco ---
                                long now = System.currentTimeMillis();
                                if (now - lastSheetOpenTime < OPEN_SHEET_DELAY) {
                                    isDoubleClick = false;
                                    return;
                                }
                                lastSheetOpenTime = now;
                                if (holder.cardView != null) {
                                    TweenAnim.scaleIn(holder.cardView, 350);
                                }
                                // The position captured at bind time is passed on and used by the
                                // sheet's buttons for notifyItemChanged.
                                showStickerFavOrAdd(sticker, holder, position);
                            }
                            isDoubleClick = false;
                        }, DOUBLE_CLICK_DELAY);
                    }
                });
            } else {
                // Empty URI: placeholder and no click listener, since the listener was cleared at
                // the top of the bind.
                holder.imageView.setImageResource(R.drawable.ic_placeholder_sticker);
                Glide.with(holder.imageView).clear(holder.imageView);
            }
        }
    }

    /**
     * Reads the favorite state before calling addFavoriteSticker and shows the heart as the
     * opposite of that prior state, passing the animated flag recorded at load. notifyItemChanged
     * then rebinds the row, where loadFav recomputes the marker from masterListFAV when favVisible
     * is set.
     */
    private void onDoubleClick(final boolean[] isAnimated, DiscoverDTO sticker, @NonNull ViewHolder holder, int position) {

        boolean fav = isFavorite(sticker.getUri());
        if (isAnimated[0]) {
            StickerLocal_Book.addFavoriteSticker(sticker, true, activity);
        } else {
            StickerLocal_Book.addFavoriteSticker(sticker, false, activity);
        }

        if (fav) {
            holder.favView.setVisibility(View.GONE);
        } else {
            holder.favView.setVisibility(View.VISIBLE);
        }

        notifyItemChanged(position);
    }

    /**
     * Only acts when favVisible is true; otherwise the marker keeps the GONE set at the start of
     * the bind.
     */
    private void loadFav(@NonNull ViewHolder holder, DiscoverDTO sticker) {
        if (favVisible) {
            if (isFavorite(sticker.getUri())) {
                holder.favView.setVisibility(View.VISIBLE);
            } else {
                holder.favView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a new sheet on each call; the preview loads with the same Glide settings as the card,
     * and the buttons stay hidden until the load succeeds or fails. The animated flag and the
     * favorite state live in one-element arrays shared by the Glide callback and the button
     * handlers.
     */
    private void showStickerFavOrAdd(DiscoverDTO sticker, @NonNull final ViewHolder holder, final int position) {

        // A sheet still expanded from an earlier open is collapsed before the shared fields are
        // overwritten.
        if (mBehavior != null && mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        final View view = LayoutInflater.from(activity).inflate(R.layout.discover_sticker_sheet, null);
        mBottomSheetDialog = new BottomSheetDialog(activity);
        mBottomSheetDialog.setContentView(view);

        // design_bottom_sheet is the Material frame that wraps the content; clearing its
        // background lets the layout's own shape show, and its behavior is expanded so the sheet
        // opens at full height.
        FrameLayout sheetFrame = mBottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheetFrame != null) {
            sheetFrame.setBackgroundColor(Color.TRANSPARENT);
            mBehavior = BottomSheetBehavior.from(sheetFrame);
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            mBehavior.setHideable(true);
        }

        mBottomSheetDialog.show();

        final CardView image_preview_card = view.findViewById(R.id.image_preview_card);
        final ImageView frameImagePreview = view.findViewById(R.id.image_preview);
        final ProgressBar pb = view.findViewById(R.id.sticker_preview_loading);
        final TextView loadingText = view.findViewById(R.id.text_loading);
        final TextView imageSubText = view.findViewById(R.id.text_subtitle);
        final LinearLayout buttonsLayout = view.findViewById(R.id.box_buttons);
        final Space space = view.findViewById(R.id.box_space);
        final ImageView imgFav = view.findViewById(R.id.fav_image);
        final RelativeLayout pngView = view.findViewById(R.id.sticker_static);
        final RelativeLayout gifView = view.findViewById(R.id.sticker_animated);

        // Definiendo Visibilidad en el inicio de carga
        loadingText.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.GONE);
        space.setVisibility(View.GONE);
        imageSubText.setVisibility(View.GONE);

        // The heart starts from the favorites list; isFavorite then tracks toggles made inside
        // this sheet without rescanning the list.
        boolean isFav = isFavorite(sticker.getUri());
        imgFav.setImageDrawable(ContextCompat.getDrawable(activity, isFav ? R.drawable.heart_fav : R.drawable.heart_empty));
        final boolean[] isAnimated = {false};
        final Bitmap[] bitmap = {null};
        final boolean[] isFavorite = {isFav};

        Glide.with(frameImagePreview.getContext())
                .load(sticker.getUri())
                .sizeMultiplier(0.7f)
                .placeholder(R.drawable.ic_placeholder_sticker)
                .format(DecodeFormat.PREFER_RGB_565) // Ahorro de memoria
                .encodeQuality(70) // Comprime el archivo en caché de disco
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Without a preview the buttons are still offered.
                        if (loadingText != null) TweenAnim.fadeOut(loadingText, 0, 0.0f, View.GONE);
                        if (pb != null) TweenAnim.fadeOut(pb, 550, 0.0f, View.GONE);
                        if (buttonsLayout != null) TweenAnim.fadeIn(buttonsLayout, 1.0f, 550);
                        if (space != null) TweenAnim.fadeIn(space, 1.0f, 550);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        // Ocultamos el texto de carga y quitamos el fondo de la vista previa
                        if (loadingText != null) TweenAnim.fadeOut(loadingText, 0, 0.0f, View.GONE);
                        frameImagePreview.setBackground(null);

                        // Same Animatable test as the card, so the badge and the flag later passed
                        // to the pack and favorite buttons agree with the preview.
                        if (resource instanceof Animatable) {
                            isAnimated[0] = true;
                            gifView.setVisibility(View.VISIBLE);
                            pngView.setVisibility(View.GONE);
                        } else {
                            isAnimated[0] = false;
                            pngView.setVisibility(View.VISIBLE);
                            gifView.setVisibility(View.GONE);
                        }

                        // Disponibilizamos todos las botones en la parte inferior
                        if (pb != null) TweenAnim.fadeOut(pb, 550, 0.0f, View.GONE);
                        if (buttonsLayout != null) TweenAnim.fadeIn(buttonsLayout, 1.0f, 550);
                        if (space != null) TweenAnim.fadeIn(space, 1.0f, 550);
                        if (imageSubText != null) TweenAnim.fadeIn(imageSubText, 0.4f, 550);
                        if (image_preview_card != null) {
                            TweenAnim.scaleIn(image_preview_card, 350);
                        }

                        // Captura la imagen como Bitmap
                        if (resource instanceof BitmapDrawable) {
                            bitmap[0] = ((BitmapDrawable) resource).getBitmap();
                        } else if (resource instanceof WebpDrawable) {
                            bitmap[0] = ((WebpDrawable) resource).getFirstFrame();
                        }
                        return false;
                    }
                })
                .into(frameImagePreview);

        // Dismisses the sheet before handing off; the array itself is passed, so the callee reads
        // whatever the preview load wrote into it.
        view.findViewById(R.id.button_pack).setOnClickListener(v -> {
            TweenAnim.scaleIn(v, 350);
            if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                mBottomSheetDialog.dismiss();
            }
            DialogsControl.addStickerToPack(v.getContext(), sticker, isAnimated);
        });

        // Dismissing before sendReport matters: sendReport replaces mBottomSheetDialog with the
        // report sheet, so a dismiss after it would close the report sheet instead.
        view.findViewById(R.id.button_report).setOnClickListener(v -> {
            TweenAnim.scaleIn(v, 350);
            if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                mBottomSheetDialog.dismiss();
            }
            sendReport(v.getContext(), sticker.getUri(), position);
        });

        // Keeps the sheet open and flips the local state together with the heart icon and the
        // row's marker; notifyItemChanged then rebinds the row from the favorites list.
        view.findViewById(R.id.button_fav).setOnClickListener(v -> {
            TweenAnim.scaleIn(v, 350);
            StickerLocal_Book.addFavoriteSticker(sticker, isAnimated[0], activity);

            if (isFavorite[0]) {
                // Cambiar a Empty
                imgFav.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart_empty));
                isFavorite[0] = false;
                holder.favView.setVisibility(View.GONE);
            } else {
                // Cambiar a Favorito
                imgFav.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart_fav));
                isFavorite[0] = true;
                holder.favView.setVisibility(View.VISIBLE);
            }
            notifyItemChanged(position);
        });
    }

    /**
     * Linear scan of the application-wide favorites, matching on the exact URI string; a null URI
     * or an empty list gives false, and null entries are skipped.
     */
    private boolean isFavorite(String uri) {
        if (uri == null || CenterApplication.getInstance().masterListFAV.isEmpty()) return false;

        for (DiscoverDTO s : CenterApplication.getInstance().masterListFAV) {
            if (s != null && uri.equals(s.getUri())) return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    /**
     * Looks up the card's views once per inflated row, so binds use the fields directly instead of
     * searching the view tree.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final FrameLayout mainStickerLayout;
        final CardView cardView;
        final ImageView imageView;
        final ImageView bannedView;
        final ProgressBar progressBar;
        final RelativeLayout favView;
        final RelativeLayout pngView;
        final RelativeLayout gifView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mainStickerLayout = itemView.findViewById(R.id.main_sticker_image_layout);
            cardView = itemView.findViewById(R.id.cardViewBox);
            imageView = itemView.findViewById(R.id.sticker_preview);
            bannedView = itemView.findViewById(R.id.banned_image);
            progressBar = itemView.findViewById(R.id.sticker_preview_loading);
            favView = itemView.findViewById(R.id.sticker_fav);

            pngView = itemView.findViewById(R.id.sticker_static);
            gifView = itemView.findViewById(R.id.sticker_animated);
        }
    }

    /**
     * Opens the report sheet in the shared dialog fields; it is shown only after the send handler
     * is attached.
     */
    public void sendReport(Context context, String url, int position) {
        if (mBehavior != null && mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View sheetView = LayoutInflater.from(context).inflate(R.layout.x_report_content, null);
        mBottomSheetDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(context);
        mBottomSheetDialog.setContentView(sheetView);

        FrameLayout sheetFrame = mBottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheetFrame != null) {
            sheetFrame.setBackgroundColor(Color.TRANSPARENT);
            mBehavior = BottomSheetBehavior.from(sheetFrame);
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            mBehavior.setHideable(true);
        }

        RadioGroup radioGroup = sheetView.findViewById(R.id.radioGroupReports);
        View btnSend = sheetView.findViewById(R.id.btnSend);

        btnSend.setOnClickListener(v -> {
            int selectedId = radioGroup.getCheckedRadioButtonId();

            // getCheckedRadioButtonId returns -1 when no option is checked; a toast asks for one
            // and the sheet stays open.
            if (selectedId == -1) {
                Toast.makeText(v.getContext(), R.string.report_select_one, Toast.LENGTH_SHORT).show();
                return;
            }

            // Bans the URL whichever reason was picked, then rebinds the row so onBindViewHolder
            // takes the banned path and blurs it.
            CenterApplication.getInstance().stickerBanManager.banStickerUrl(url);
            notifyItemChanged(position);
            if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                mBottomSheetDialog.dismiss();
            }
        });

        mBottomSheetDialog.show();
    }
}
