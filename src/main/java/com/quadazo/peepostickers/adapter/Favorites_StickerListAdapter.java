/*
 * Shows a grid of favorite or discovered stickers, loading each image with Glide and marking it as
 * animated or static, favorite or banned. Tapping a card notifies the caller at once, then after a
 * short delay opens a bottom sheet with a larger preview and buttons to add the sticker to a pack,
 * report it or toggle its favorite state. Favorite state is read from the application-wide
 * masterListFAV and ban state from the application's stickerBanManager. The preview sheet and the
 * report sheet share one dialog field and one behavior field, so opening either one replaces the
 * other's references. A report bans the sticker's URL and rebinds its row, which then takes the
 * blurred banned path.
 */
package com.quadazo.peepostickers.adapter;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.annotation.SuppressLint;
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
import com.bumptech.glide.RequestBuilder;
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
 * Adapter over a caller-supplied list; each row's content and click behavior are rebuilt in
 * onBindViewHolder, so recycled holders carry nothing from earlier items.
 */
public class Favorites_StickerListAdapter extends RecyclerView.Adapter<Favorites_StickerListAdapter.ViewHolder> {

    /**
     * Never null: a null list passed to the constructor becomes an empty list, so getItemCount
     * returns 0 instead of failing.
     */
    private final List<DiscoverDTO> stickers;
    private final OnButtonClickedListener listener;
    private final Activity activity;
    /**
     * When false, the favorite badge stays hidden, because loadFav then never touches it after the
     * bind resets it to GONE.
     */
    private final boolean favVisible;


    /**
     * Shared by every row: set on each tap and cleared by the delayed runnable, so it is
     * adapter-wide state rather than per card.
     */
    private boolean isDoubleClick = false;

    /**
     * Main-looper handler, so the delayed tap runnable runs on the UI thread and can safely touch
     * views and show dialogs.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Wall-clock time of the last sheet opening, used to reject another opening within
     * OPEN_SHEET_DELAY.
     */
    private long lastSheetOpenTime = 0;
    /**
     * Milliseconds between a tap and the sheet opening; OPEN_SHEET_DELAY is the minimum gap in
     * milliseconds between two sheet openings.
     */
    private static final long DOUBLE_CLICK_DELAY = 50;
    private static final long OPEN_SHEET_DELAY = 500;

    /**
     * Holds whichever sheet was opened last, either the preview sheet or the report sheet.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private BottomSheetBehavior mBehavior;

    public Favorites_StickerListAdapter(Activity activity, List<DiscoverDTO> stickers, OnButtonClickedListener listener, boolean favVisible) {
        this.activity = activity;
        this.stickers = (stickers != null) ? stickers : new ArrayList<>();
        this.listener = listener;
        this.favVisible = favVisible;
    }

    public interface OnButtonClickedListener {
        void onButtonClickedListener(DiscoverDTO sticker);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorites_stickerdetails_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The item is looked up by the position argument, which is set even while adapter updates
        // are pending.
        DiscoverDTO sticker = stickers.get(position);

        // Resets all badges first; the load listener turns the right ones back on only after the
        // image arrives.
        holder.favView.setVisibility(GONE);
        holder.pngView.setVisibility(GONE);
        holder.gifView.setVisibility(GONE);

        // Cancels any request still running for the recycled view, so a late result from an
        // earlier item cannot land in this row.
        Glide.with(holder.imageView.getContext())
                .clear(holder.imageView);

        // Banned stickers get a blurred bitmap and the banned overlay, and take no taps.
        if (CenterApplication.getInstance().stickerBanManager.isBanned(sticker.getUri())) {
            Glide.with(holder.imageView.getContext())
                    .asBitmap()
                    .load(sticker.getUri())
                    .transform(new FastBlurTransform(0.25f, 25))
                    .placeholder(R.drawable.ic_placeholder_sticker)
                    .listener(new RequestListener<Bitmap>() {
                        // The overlay is shown whether the load fails or succeeds, so a banned row
                        // is marked even without an image; returning false lets Glide still set
                        // the placeholder or result.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                            holder.bannedView.setVisibility(VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(@NonNull Bitmap resource, @NonNull Object model, com.bumptech.glide.request.target.Target<Bitmap> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                            holder.bannedView.setVisibility(VISIBLE);
                            return false;
                        }
                    })
                    .into(holder.imageView);

            // Removes any click listener left on the recycled holder by an earlier item, so a
            // banned card cannot open a sheet.
            holder.cardView.setOnClickListener(null);
            // A banned sticker that is still in favorites is passed to the same call the sheet's
            // heart button makes.
            if (isFavorite(sticker.getUri())) {
                StickerLocal_Book.addFavoriteSticker(sticker, false, activity);
            }
            return;
        }

        // Clears the overlay a recycled holder may still show from a banned item.
        holder.bannedView.setVisibility(GONE);

        final boolean[] isAnimated = {false};


        // Loads at 70% size in RGB_565 to cut memory per row; the result may be a static or an
        // animated drawable.
        Glide.with(holder.imageView.getContext())
                .load(sticker.getUri())
                .sizeMultiplier(0.7f)
                .placeholder(R.drawable.ic_placeholder_sticker)
                .format(DecodeFormat.PREFER_RGB_565)
                .encodeQuality(70).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, com.bumptech.glide.request.target.Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                        // Drops the view's background once a real image is in place, then applies
                        // the favorite badge.
                        holder.imageView.setBackground(null);
                        loadFav(holder, sticker);
                        // An Animatable result, such as an animated WebP, shows the animated
                        // badge; any other drawable shows the static one.
                        if (resource instanceof Animatable) {
                            isAnimated[0] = true;
                            holder.gifView.setVisibility(VISIBLE);
                            holder.pngView.setVisibility(GONE);
                        } else {
                            isAnimated[0] = false;
                            holder.pngView.setVisibility(VISIBLE);
                            holder.gifView.setVisibility(GONE);
                        }
                        return false;
                    }
                })
                .into(holder.imageView);

        // The listener is told about every tap right away, while the sheet opens only through the
        // delayed and throttled path below.
        holder.cardView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onButtonClickedListener(sticker);
            }
            isDoubleClick = true;
            handler.postDelayed(() -> {
                if (isDoubleClick) {
                    long now = System.currentTimeMillis();
                    // Throttle: with taps at 0 ms and 200 ms, the first runnable opens the sheet
                    // at about 50 ms and the second sees a gap of about 200 ms, under 500, so it
                    // returns without opening.
                    if (now - lastSheetOpenTime < OPEN_SHEET_DELAY) {
                        isDoubleClick = false;
                        return;
                    }
                    lastSheetOpenTime = now;

                    if (holder.cardView != null) {
                        TweenAnim.scaleIn(holder.cardView, 350);
                    }
                    // Passes the holder's current adapter position, read when the runnable runs,
                    // for later notifyItemChanged calls.
                    showStickerFavOrAdd(sticker, holder, holder.getBindingAdapterPosition());
                }
                isDoubleClick = false;
            }, DOUBLE_CLICK_DELAY);
        });
    }

    /**
     * Only changes the badge when favVisible is true.
     */
    private void loadFav(ViewHolder holder, DiscoverDTO sticker) {
        if (favVisible) {
            if (isFavorite(sticker.getUri())) {
                holder.favView.setVisibility(VISIBLE);
            } else {
                holder.favView.setVisibility(GONE);
            }
        }
    }

    /**
     * Builds a new dialog on each call; the shared fields are overwritten, so later dismiss calls
     * act on this sheet.
     */
    private void showStickerFavOrAdd(DiscoverDTO sticker, ViewHolder holder, int cPosition) {

        // Collapses a sheet that is still expanded before its references are replaced.
        if (mBehavior != null && mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        @SuppressLint("InflateParams") View sheetView = LayoutInflater.from(activity).inflate(R.layout.discover_sticker_sheet, null);

        mBottomSheetDialog = new BottomSheetDialog(activity);
        mBottomSheetDialog.setContentView(sheetView);

        // Makes Material's sheet container transparent so the layout's own shape shows, and opens
        // it fully expanded.
        FrameLayout bottomSheet = mBottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            mBehavior = BottomSheetBehavior.from(bottomSheet);
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            mBehavior.setHideable(true);
        }

        final CardView imageCard = sheetView.findViewById(R.id.image_preview_card);
        final ImageView imagePreview = sheetView.findViewById(R.id.image_preview);
        final ProgressBar stickerLoad = sheetView.findViewById(R.id.sticker_preview_loading);

        final TextView textSubtitle = sheetView.findViewById(R.id.text_subtitle);
        final TextView textLoad = sheetView.findViewById(R.id.text_loading);
        final LinearLayout boxButtons = sheetView.findViewById(R.id.box_buttons);
        final Space boxSpace = sheetView.findViewById(R.id.box_space);

        // The buttons stay hidden until the preview loads or fails to load.
        textLoad.setVisibility(VISIBLE);
        boxButtons.setVisibility(GONE);
        boxSpace.setVisibility(GONE);
        textSubtitle.setVisibility(GONE);

        ImageView favImage = sheetView.findViewById(R.id.fav_image);
        // Sets the heart icon from the stored list once; after that, taps flip it from isFavState.
        boolean isAdded = isFavorite(sticker.getUri());
        favImage.setImageDrawable(ContextCompat.getDrawable(activity, isAdded ? R.drawable.heart_fav : R.drawable.heart_empty));

        // One-element arrays let the listener and click lambdas write values read later: whether
        // the preview is animated, the current heart state, and the preview bitmap.
        final boolean[] isAnimated = {false};
        final boolean[] isFavState = {isAdded};
        final Bitmap[] bitmapRef = {null};

        RequestBuilder<Drawable> builder = Glide.with(imagePreview.getContext())
                .load(sticker.getUri())
                .sizeMultiplier(0.7f)
                .placeholder(R.drawable.ic_placeholder_sticker)
                .format(DecodeFormat.PREFER_RGB_565)
                .encodeQuality(70);

        RequestListener<Drawable> imageListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure the loading text and spinner fade out and the buttons fade in, so the
                // sheet stays usable without a preview.
                if (textLoad != null) TweenAnim.fadeOut(textLoad, 0, 0.0f, GONE);
                if (stickerLoad != null) TweenAnim.fadeOut(stickerLoad, 550, 0.0f, GONE);
                if (boxButtons != null) TweenAnim.fadeIn(boxButtons, 1.0f, 550);
                if (boxSpace != null) TweenAnim.fadeIn(boxSpace, 1.0f, 550);
                return false;
            }

            @Override
            public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {

                if (textLoad != null) TweenAnim.fadeOut(textLoad, 0, 0.0f, GONE);

                imagePreview.setBackground(null);

                // Read later by the pack and favorite buttons; it stays false until the preview
                // has loaded.
                isAnimated[0] = (resource instanceof Animatable);

                if (stickerLoad != null) {
                    TweenAnim.fadeOut(stickerLoad, 550, 0.0f, GONE);
                }
                if (boxButtons != null) {
                    TweenAnim.fadeIn(boxButtons, 1.0f, 550);
                }
                if (boxSpace != null) {
                    TweenAnim.fadeIn(boxSpace, 1.0f, 550);
                }
                if (imageCard != null) {
                    TweenAnim.scaleIn(imageCard, 350);
                }
                if (textSubtitle != null) {
                    TweenAnim.fadeIn(textSubtitle, 0.4f, 550);
                }

                // Keeps a bitmap of the preview: the bitmap itself for a static image, or the
                // first frame of an animated WebP.
                if (resource instanceof BitmapDrawable) {
                    bitmapRef[0] = ((BitmapDrawable) resource).getBitmap();
                } else if (resource instanceof WebpDrawable) {
                    bitmapRef[0] = ((WebpDrawable) resource).getFirstFrame();
                }
                return false;
            }
        };

        builder.listener(imageListener).into(imagePreview);

        sheetView.findViewById(R.id.button_pack).setOnClickListener(v -> {
            TweenAnim.scaleIn(v, 350);
            if (mBottomSheetDialog != null) {
                mBottomSheetDialog.dismiss();
            }
            // Passes the array rather than its value, so the callee reads the animated flag as it
            // is at that moment.
            DialogsControl.addStickerToPack(v.getContext(), sticker, isAnimated);
        });

        sheetView.findViewById(R.id.button_report).setOnClickListener(v -> {
            TweenAnim.scaleIn(v, 350);
            if (mBottomSheetDialog != null) {
                mBottomSheetDialog.dismiss();
            }

            // Dismisses the preview sheet, then opens the report sheet for the same sticker and
            // row position.
            sendReport(v.getContext(), sticker.getUri(), cPosition);
        });

        // Stores the sticker as animated only if the preview showed an Animatable; a tap before
        // the preview loads stores it as static.
        sheetView.findViewById(R.id.button_fav).setOnClickListener(v -> {
            TweenAnim.scaleIn(v, 350);
            if (isAnimated[0]) {
                StickerLocal_Book.addFavoriteSticker(sticker, true, activity);
            } else {
                StickerLocal_Book.addFavoriteSticker(sticker, false, activity);
            }

            // The row's badge is updated directly and then rebound with notifyItemChanged. The
            // heart flips according to isFavState, not the stored list.
            if (isFavState[0]) {
                favImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart_empty));
                isFavState[0] = false;

                holder.favView.setVisibility(GONE);
            } else {
                favImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart_fav));
                isFavState[0] = true;

                holder.favView.setVisibility(VISIBLE);
            }
            // Rebinds the row so its badges follow the updated favorites list.
            notifyItemChanged(cPosition);
        });
        mBottomSheetDialog.show();
    }

    /**
     * Linear scan of the application's favorites, matching by URI string; a null URI or an empty
     * list gives false, and null entries are skipped.
     */
    private boolean isFavorite(String imageUri) {
        if (imageUri == null || CenterApplication.getInstance().masterListFAV.isEmpty()) {
            return false;
        }

        for (DiscoverDTO sticker : CenterApplication.getInstance().masterListFAV) {
            if (sticker != null && imageUri.equals(sticker.getUri())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a report sheet in the given context, reusing the shared dialog and behavior fields.
     */
    public void sendReport(Context context, String imageUri, int position) {
        if (mBehavior != null && mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        // Inflated with no parent because the dialog becomes the content's parent.
        View sheetView = LayoutInflater.from(context).inflate(R.layout.x_report_content, null);
        mBottomSheetDialog = new BottomSheetDialog(context);
        mBottomSheetDialog.setContentView(sheetView);
        FrameLayout bottomSheet = mBottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            mBehavior = BottomSheetBehavior.from(bottomSheet);
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            mBehavior.setHideable(true);
        }
        RadioGroup radioGroup = sheetView.findViewById(R.id.radioGroupReports);
        View btnSend = sheetView.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(v -> {
            // RadioGroup returns -1 when no option is checked; the user must pick a reason before
            // anything is sent.
            if (radioGroup.getCheckedRadioButtonId() == -1) {
                Toast.makeText(v.getContext(), R.string.report_select_one, Toast.LENGTH_SHORT).show();
                return;
            }
            // Bans the URL, then rebinds the row so onBindViewHolder takes the banned branch,
            // blurring the image and dropping its click handler.
            CenterApplication.getInstance().stickerBanManager.banStickerUrl(imageUri);
            notifyItemChanged(position);
            if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.show();
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    /**
     * Caches the row's views once per inflated layout; onBindViewHolder reuses them for each item.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView, bannedView;
        final RelativeLayout pngView, gifView, favView;
        final CardView cardView;
        final FrameLayout mainStickerLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            mainStickerLayout = itemView.findViewById(R.id.main_sticker_image_layout);
            cardView = itemView.findViewById(R.id.cardViewBox);
            imageView = itemView.findViewById(R.id.sticker_preview);
            bannedView = itemView.findViewById(R.id.banned_image);
            favView = itemView.findViewById(R.id.sticker_fav);
            pngView = itemView.findViewById(R.id.sticker_static);
            gifView = itemView.findViewById(R.id.sticker_animated);
        }
    }
}
