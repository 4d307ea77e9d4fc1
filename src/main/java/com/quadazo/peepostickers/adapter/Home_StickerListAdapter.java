/*
 * Renders a scrolling list of online sticker packs, each row showing a logo, up to five sticker
 * previews and small info cards. Binding first clears click listeners and sets every card to a
 * placeholder look; the row becomes tappable only after the logo image finishes loading. Tapping
 * opens the pack's details screen, sometimes after an interstitial ad, driven by a click counter
 * held in the application object. Reporting a pack through the bottom sheet adds its identifier to
 * the application's ban manager and rebinds the row, and from then on the row binds as hidden.
 */
package com.quadazo.peepostickers.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quadazo.peepostickers.CenterApplication;
import com.quadazo.peepostickers.R;
import com.quadazo.peepostickers.activities.StickerPackDetailsActivity;
import com.quadazo.peepostickers.models.MappingDTO;
import com.quadazo.peepostickers.models.ResponseDTO;
import com.quadazo.peepostickers.sticker.Sticker;
import com.quadazo.peepostickers.utils.AdsManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

/**
 * Each position binds one ResponseDTO from the list. The ban manager and the interstitial counter
 * live in CenterApplication and are shared with the rest of the app, so rows and other screens see
 * each other's changes.
 */
public class Home_StickerListAdapter extends RecyclerView.Adapter<Home_StickerListAdapter.ViewHolder> {

    /**
     * The caller's list reference is stored as passed, with no copy made here; positions and
     * getItemCount read it directly.
     */
    private final List<ResponseDTO> stickerPacks;
    private final OnAddButtonClickedListener listener;
    private final Activity activity;
    /**
     * Holds the report sheet from the latest sendReport call. Each call replaces it with a new
     * dialog.
     */
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Behavior of the latest report sheet. sendReport reads it to collapse a still-expanded sheet
     * before it builds the next one; it stays null until a sheet with a design_bottom_sheet frame
     * has been created.
     */
    private BottomSheetBehavior mBehavior;

    /**
     * Keeps the activity, list and listener. The trailing Context argument is not stored.
     */
    public Home_StickerListAdapter(final Activity activity, List<ResponseDTO> stickerPacks, OnAddButtonClickedListener onAddButtonClickedListener, Context c) {
        this.activity = activity;
        this.listener = onAddButtonClickedListener;
        this.stickerPacks = stickerPacks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_sticker_packs_list_item, viewGroup, false));
    }

    /**
     * Cancels any logo request still running when a row leaves the screen, so a late result cannot
     * land in a row now bound to another pack. Also drops the logo background.
     */
    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder.logoPack != null) {
            Glide.with(holder.logoPack).clear(holder.logoPack);
            holder.logoPack.setBackground(null);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(ViewHolder holder, int index) {
        // Context is taken from a row view, so it is whatever context the parent RecyclerView was
        // inflated with; openOnlinePack and sendReport later cast it to Activity.
        final ResponseDTO stickerPack = stickerPacks.get(index);
        final Context context = holder.stickerTitle.getContext();

        // Rows are reused, so listeners from the pack previously shown in this row must be removed
        // before anything else. Without this, tapping a row still loading its logo would open the
        // old pack.
        if (holder.moreOptions != null) holder.moreOptions.setOnClickListener(null);
        if (holder.cardSelected != null) holder.cardSelected.setOnClickListener(null);
        if (holder.secundaryCard != null) holder.secundaryCard.setOnClickListener(null);
        if (holder.cardLogo != null) holder.cardLogo.setOnClickListener(null);

        //SE VERIFICA SI EL PACK AUN NO SE HA BANEADO
        if (CenterApplication.getInstance().banManager.isBanned(stickerPack.getIdentifier())) {
            // A banned pack keeps its position in the list but is collapsed to zero height and
            // GONE, so it takes no space.
            if (holder.mainStickerLayout != null) holder.mainStickerLayout.setVisibility(View.GONE);
            if (holder.mainStickerLayout != null) holder.mainStickerLayout.setMaxHeight(0);
        } else {
            // Reverses the collapse above only when the row was hidden, e.g. a recycled row that
            // last showed a banned pack.
            if (holder.mainStickerLayout != null && holder.mainStickerLayout.getVisibility() != View.VISIBLE) {
                holder.mainStickerLayout.setVisibility(View.VISIBLE);
                holder.mainStickerLayout.setMaxHeight(Integer.MAX_VALUE);
            }

            //SE RESET TODA LA UI

            if (holder.stickerTitle != null) holder.stickerTitle.setText("");
            // Info card contents and the more-options icon start INVISIBLE rather than GONE, so
            // the cards keep their size while showing only the placeholder background.
            if (holder.isAnimCardContent != null) holder.isAnimCardContent.setVisibility(View.INVISIBLE);
            if (holder.stickerCountCardContent != null) holder.stickerCountCardContent.setVisibility(View.INVISIBLE);
            if (holder.authorCardContent != null) holder.authorCardContent.setVisibility(View.INVISIBLE);
            if (holder.moreOptionsIcon != null) holder.moreOptionsIcon.setVisibility(View.INVISIBLE);

            // button_base is the loading look for the title and cards. onResourceReady below sets
            // each of these backgrounds back to null once the logo arrives.
            if (holder.stickerTitle != null) holder.stickerTitle.setBackground(AppCompatResources.getDrawable(context, R.drawable.button_base));
            if (holder.isAnimCard != null) holder.isAnimCard.setBackground(AppCompatResources.getDrawable(context, R.drawable.button_base));
            if (holder.stickerCountCard != null) holder.stickerCountCard.setBackground(AppCompatResources.getDrawable(context, R.drawable.button_base));
            if (holder.authorCard != null) holder.authorCard.setBackground(AppCompatResources.getDrawable(context, R.drawable.button_base));
            if (holder.moreOptions != null) holder.moreOptions.setBackground(AppCompatResources.getDrawable(context, R.drawable.button_base));

            // Full binding needs both a non-empty name and at least one sticker. Any other pack
            // falls to the final else, which shows a generic title and a toast on tap.
            if (!TextUtils.isEmpty(stickerPack.getName()) && !stickerPack.getStickers().isEmpty()) {

                //SE HACE UN REQUERIMIENTO POR EL LOGO DEL PACK

                Glide.with(holder.logoPack).clear(holder.logoPack);

                if (holder.logoPack != null) {
                    // With no tray image the logo keeps the placeholder, so the card contents and
                    // click listeners stay as reset above, as after a failed logo load; the
                    // preview images and info texts below are still bound.
                    if (stickerPack.getTrayImageUri() == null || stickerPack.getTrayImageUri().trim().isEmpty()) {
                        holder.logoPack.setImageResource(R.drawable.ic_placeholder_sticker);
                        Glide.with(holder.logoPack).clear(holder.logoPack);
                    } else {
                        // dontAnimate stops the cross-fade from the placeholder, so a recycled row
                        // swaps straight to the new logo.
                        Glide.with(holder.logoPack)
                                .load(stickerPack.getTrayImageUri())
                                .placeholder(R.drawable.ic_placeholder_sticker)
                                .dontAnimate()
                                .listener(new RequestListener<Drawable>() {
                                    // Returning false lets Glide handle the failure as usual. The
                                    // row keeps its reset look and has no click listeners, so a
                                    // pack whose logo fails to load cannot be opened.
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(@NonNull Drawable drawable, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                                        holder.logoPack.setBackground(null);

                                        if (holder.stickerTitle != null) holder.stickerTitle.setBackground(null);

                                        if (!TextUtils.isEmpty(stickerPack.getName())) {
                                            // The name is parsed as HTML, so markup in it is
                                            // rendered as styled text and entities are decoded.
                                            Spanned name = Html.fromHtml(stickerPack.getName());

                                            if (holder.stickerTitle != null) holder.stickerTitle.setText(name);
                                        } else {
                                            if (holder.stickerTitle != null) holder.stickerTitle.setText(context.getString(R.string.pack_set_name));
                                        }
                                        if (holder.isAnimCard != null) holder.isAnimCard.setBackground(null);
                                        if (holder.stickerCountCard != null) holder.stickerCountCard.setBackground(null);
                                        if (holder.authorCard != null) holder.authorCard.setBackground(null);
                                        if (holder.moreOptions != null) holder.moreOptions.setBackground(null);

                                        if (holder.isAnimCardContent != null) holder.isAnimCardContent.setVisibility(View.VISIBLE);
                                        if (holder.stickerCountCardContent != null) holder.stickerCountCardContent.setVisibility(View.VISIBLE);
                                        if (holder.authorCardContent != null) holder.authorCardContent.setVisibility(View.VISIBLE);
                                        if (holder.moreOptionsIcon != null) holder.moreOptionsIcon.setVisibility(View.VISIBLE);

                                        // The report sheet gets the adapter position captured at
                                        // bind time. sendReport later passes it to
                                        // notifyItemChanged.
                                        if (holder.moreOptions != null) {
                                            holder.moreOptions.setOnClickListener(v -> {
                                                sendReport(context, stickerPack.getIdentifier(), index);
                                            });
                                        }

                                        // The main card, the secondary area and the logo card all
                                        // open the same pack through openOnlinePack.
                                        if (holder.cardSelected != null) {
                                            holder.cardSelected.setOnClickListener(v -> {
                                                openOnlinePack(v, context, stickerPack);
                                            });
                                        }
                                        if (holder.secundaryCard != null) {
                                            holder.secundaryCard.setOnClickListener(v -> {
                                                openOnlinePack(v, context, stickerPack);
                                            });
                                        }
                                        if (holder.cardLogo != null) {
                                            holder.cardLogo.setOnClickListener(v -> {
                                                openOnlinePack(v, context, stickerPack);
                                            });
                                        }

                                        return false;
                                    }
                                })
                                .into(holder.logoPack);
                    }
                }

                //SE HACEN LOS REQUEST POR CADA STICKER DEL PACK PARA PREVISUALIZAR

                List<Sticker> stickerList = stickerPack.getStickers() == null || stickerPack.getStickers().isEmpty()
                        ? Collections.emptyList()
                        : MappingDTO.mappingStickerToList(stickerPack.getStickers());

                // Shows at most five previews. For example, a pack of 12 stickers loads slots 1 to
                // 5, and a pack of 3 loads slots 1 to 3, leaving slots 4 and 5 cleared by the loop
                // below.
                int maxStickers = 5;
                int numStickers = Math.min(maxStickers, stickerList.size());

                // Slot order matches sticker order: imageViews[i] shows stickerList.get(i).
                ImageView[] imageViews = {
                        holder.imageView_1,
                        holder.imageView_2,
                        holder.imageView_3,
                        holder.imageView_4,
                        holder.imageView_5
                };

                // All five slots are cleared first, so slots beyond numStickers do not keep a
                // request or image from the pack this row showed before.
                for (ImageView imgView : imageViews) {
                    Glide.with(imgView).clear(imgView);
                }

                for (int i = 0; i < numStickers; i++) {
                    final ImageView imagenHolder = imageViews[i];

                    // Picks one of three loading paths. Static packs and animated packs on older
                    // Android load a still Bitmap; animated packs on Android 9 and later load a
                    // Drawable.
                    if (!stickerPack.isAnimated()) {
                        final Uri uri = stickerList.get(i).getUriAsUri();

                        // A null, EMPTY or blank URI gets the placeholder directly, and the clear
                        // stops any request that might overwrite it.
                        if (uri == null || Uri.EMPTY.equals(uri) || TextUtils.isEmpty(uri.toString())) {
                            imagenHolder.setImageResource(R.drawable.ic_placeholder_sticker);
                            Glide.with(imagenHolder).clear(imagenHolder);
                        } else {
                            Glide.with(imagenHolder)
                                    .asBitmap()
                                    .load(uri)
                                    .placeholder(R.drawable.ic_placeholder_sticker)
                                    .listener(new RequestListener<Bitmap>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(@NonNull Bitmap resource, @NonNull Object model, Target<Bitmap> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                                            // Removes the slot's background once the preview image
                                            // is in place.
                                            imagenHolder.setBackground(null);
                                            return false;
                                        }
                                    })
                                    .into(imagenHolder);
                        }
                    } else {
                        if (CenterApplication.getInstance().isAndroid9OrAbove) {
                            final Uri uri = stickerList.get(i).getUriAsUri();

                            if (uri == null || Uri.EMPTY.equals(uri) || TextUtils.isEmpty(uri.toString())) {
                                imagenHolder.setImageResource(R.drawable.ic_placeholder_sticker);
                                Glide.with(imagenHolder).clear(imagenHolder);
                            } else {
                                // sizeMultiplier 0.7 requests 70% of the target size, e.g. a
                                // 200x200 slot decodes at 140x140. PREFER_RGB_565 asks for 2 bytes
                                // per pixel instead of 4, and encodeQuality 70 applies when Glide
                                // compresses a bitmap for its cache.
                                Glide.with(imagenHolder)
                                        .load(uri)
                                        .sizeMultiplier(0.7f)
                                        .placeholder(R.drawable.ic_placeholder_sticker)
                                        .format(DecodeFormat.PREFER_RGB_565)
                                        .encodeQuality(70)
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                                                imagenHolder.setBackground(null);
                                                return false;
                                            }
                                        })
                                        .into(imagenHolder);
                            }
                        } else {
                            // On devices below Android 9, animated packs use the same still-Bitmap
                            // load as static packs.
                            final Uri uri = stickerList.get(i).getUriAsUri();

                            if (uri == null || Uri.EMPTY.equals(uri) || TextUtils.isEmpty(uri.toString())) {
                                imagenHolder.setImageResource(R.drawable.ic_placeholder_sticker);
                                Glide.with(imagenHolder).clear(imagenHolder);
                            } else {
                                Glide.with(imagenHolder)
                                        .asBitmap()
                                        .load(uri)
                                        .placeholder(R.drawable.ic_placeholder_sticker)
                                        .listener(new RequestListener<Bitmap>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(@NonNull Bitmap resource, @NonNull Object model, Target<Bitmap> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                                                imagenHolder.setBackground(null);
                                                return false;
                                            }
                                        })
                                        .into(imagenHolder);
                            }
                        }
                    }
                }

                //SE HACEN LAS ACTUALIZACIONES DE LOS TEXTOS INFORMATIVOS DE LA PARTE INFERIOR

                if (stickerPack.getStickers() != null && !stickerPack.getStickers().isEmpty()) {
                    // The label is followed by the count of raw sticker entries, not the number
                    // previewed. For example, 30 stickers show the label plus " 30" while only 5
                    // previews load.
                    if (holder.stickerCountText != null) holder.stickerCountText.setText(context.getString(R.string.sticker_pack_list_item_pack_stickers) + " " + String.valueOf(stickerPack.getStickers().size()));
                } else {
                    // Hides the count card with GONE. Nothing later in this method sets it VISIBLE
                    // again.
                    if (holder.stickerCountCard != null) holder.stickerCountCard.setVisibility(View.GONE);
                }

                // The animated flag only chooses between the two label strings here. The preview
                // path was already chosen by the loop above.
                if (!stickerPack.isAnimated()) {
                    if (holder.isAnimText != null) holder.isAnimText.setText(context.getString(R.string.general_text_static));
                } else {
                    if (holder.isAnimText != null) holder.isAnimText.setText(context.getString(R.string.general_text_animated));
                }

                // The author card appears whenever the publisher field is non-empty, but it always
                // shows the fixed text "Admin" rather than the publisher value.
                if (stickerPack.getPublisher() != null && !stickerPack.getPublisher().isEmpty()) {
                    if (holder.authorCard != null) holder.authorCard.setVisibility(View.VISIBLE);
                    if (holder.authorText != null) holder.authorText.setText("Admin");
                } else {
                    if (holder.authorCard != null) holder.authorCard.setVisibility(View.GONE);
                }
            } else {
                // Packs with no name or no stickers get the generic title, and tapping the main
                // card only shows the geoblock toast. The info cards stay invisible as reset
                // above.
                if (holder.stickerTitle != null) holder.stickerTitle.setText(context.getString(R.string.pack_set_name));
                if (holder.cardSelected != null) {
                    holder.cardSelected.setOnClickListener(v -> {
                        Toast.makeText(context, context.getString(R.string.general_error_geoblock), Toast.LENGTH_SHORT).show();
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Banned packs still count, since they are bound as collapsed rows rather than removed
        // from the list.
        return stickerPacks.size();
    }

    public interface OnAddButtonClickedListener {
        /**
         * Callback for a pack passed to the constructor; no code in this adapter invokes it.
         */
        void onAddButtonClicked(ResponseDTO stickerPack);
    }

    /**
     * Looks up every row view once per inflated row. A view whose id is missing from the layout
     * stays null, which is why most binding code checks for null before using it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        final CardView cardView1;
        final CardView cardView2;
        final CardView cardView3;
        final CardView cardView4;
        final CardView cardView5;
        final CardView isAnimCard;
        final CardView stickerCountCard;
        final CardView authorCard;

        final CardView cardSelected;
        final CardView moreOptions;
        final CardView cardLogo;

        final ConstraintLayout mainStickerLayout;

        final LinearLayout secundaryCard;
        final LinearLayout stickerSpaceBot;
        final LinearLayout isAnimCardContent;
        final LinearLayout stickerCountCardContent;
        final LinearLayout authorCardContent;

        final TextView stickerTitle;
        final TextView titleName;
        final TextView isAnimText;
        final TextView stickerCountText;
        final TextView authorText;

        final ImageView moreOptionsIcon;
        final ImageView logoPack;

        final ImageView imageView_1;
        final ImageView imageView_2;
        final ImageView imageView_3;
        final ImageView imageView_4;
        final ImageView imageView_5;

        /**
         * Runs from onCreateViewHolder, once per inflated row, not per bind.
         */
        public ViewHolder(final View itemView) {
            super(itemView);

            mainStickerLayout = itemView.findViewById(R.id.main_sticker_layout);

            moreOptions = itemView.findViewById(R.id.more_icon);
            moreOptionsIcon = itemView.findViewById(R.id.more_icon_view);
            logoPack = itemView.findViewById(R.id.sticker_image_logo);
            cardLogo = itemView.findViewById(R.id.card_view_logo);

            cardView1 = itemView.findViewById(R.id.card_view_1);
            cardView2 = itemView.findViewById(R.id.card_view_2);
            cardView3 = itemView.findViewById(R.id.card_view_3);
            cardView4 = itemView.findViewById(R.id.card_view_4);
            cardView5 = itemView.findViewById(R.id.card_view_5);

            secundaryCard = itemView.findViewById(R.id.secundary_card);
            cardSelected = itemView.findViewById(R.id.sticker_card_view);
            stickerTitle = itemView.findViewById(R.id.sticker_title);
            titleName = itemView.findViewById(R.id.sticker_title_name);
            stickerSpaceBot = itemView.findViewById(R.id.sticker_space);

            isAnimText = itemView.findViewById(R.id.anim_text);
            stickerCountText = itemView.findViewById(R.id.count_text);
            authorText = itemView.findViewById(R.id.author_text);

            isAnimCard = itemView.findViewById(R.id.anim_card);
            stickerCountCard = itemView.findViewById(R.id.count_card);
            authorCard = itemView.findViewById(R.id.author_card);

            isAnimCardContent = itemView.findViewById(R.id.anim_card_content);
            stickerCountCardContent = itemView.findViewById(R.id.count_card_content);
            authorCardContent = itemView.findViewById(R.id.author_card_content);

            imageView_1 = itemView.findViewById(R.id.sticker_image_1);
            imageView_2 = itemView.findViewById(R.id.sticker_image_2);
            imageView_3 = itemView.findViewById(R.id.sticker_image_3);
            imageView_4 = itemView.findViewById(R.id.sticker_image_4);
            imageView_5 = itemView.findViewById(R.id.sticker_image_5);
        }
    }

    /**
     * Decides whether an interstitial ad comes before the details screen, using a click counter
     * kept in CenterApplication. For static packs at counts 4, 8 or 15 with an ad ready, the ad
     * shows and the counter steps up and the screen opens only when the ad closes. Otherwise the
     * counter steps up and the screen opens at once, after first asking for an ad to load if none
     * is ready and getUMP returns true. For example, at count 3 a tap opens directly and leaves 4;
     * the next static tap shows the ad and closing it leaves 5.
     */
    public void openOnlinePack(View v, Context context, ResponseDTO stickerPack) {
        if (!stickerPack.isAnimated()) {
            // The counter is read three times; it matches only when it equals exactly 4, 8 or 15,
            // so counts above 15 never show an ad here.
            if (CenterApplication.intertitialBaseCount.getintertitialBaseCount() == 4 || CenterApplication.intertitialBaseCount.getintertitialBaseCount() == 8 || CenterApplication.intertitialBaseCount.getintertitialBaseCount() == 15) {
                if (CenterApplication.getInstance().getAdsManager().isInterstitialBaseReady()) {
                    // Casting requires the bound context to be an Activity; any other context
                    // throws ClassCastException.
                    CenterApplication.getInstance().getAdsManager().showInterstitialBase((Activity) context, new AdsManager.InterstitialBaseCallback() {
                        @Override
                        public void onClosed() {
                            // The counter steps up only after the ad closes, so the details screen
                            // opens only from inside onClosed on this path.
                            CenterApplication.intertitialBaseCount.setintertitialBaseCount(CenterApplication.intertitialBaseCount.getintertitialBaseCount() + 1);

                            Intent intent = new Intent(context, StickerPackDetailsActivity.class);
                            // The details screen receives the whole pack as Gson JSON under
                            // "sticker_pack", with "PackFrom" set to "Online". The same two extras
                            // are used on every path below.
                            intent.putExtra("sticker_pack", new Gson().toJson(stickerPack));
                            intent.putExtra("PackFrom", "Online");
                            v.getContext().startActivity(intent);
                        }
                    });
                } else {
                    // No ad was ready at a trigger count, so this tap opens directly. A load is
                    // asked for only when getUMP returns true, so a later trigger count may have
                    // an ad.
                    if (CenterApplication.getInstance().getAdsManager().getUMP((Activity) context)) {
                        CenterApplication.getInstance().getAdsManager().loadInterstitialBase((Activity) context);
                    }

                    CenterApplication.intertitialBaseCount.setintertitialBaseCount(CenterApplication.intertitialBaseCount.getintertitialBaseCount() + 1);

                    Intent intent = new Intent(context, StickerPackDetailsActivity.class);
                    intent.putExtra("sticker_pack", new Gson().toJson(stickerPack));
                    intent.putExtra("PackFrom", "Online");
                    v.getContext().startActivity(intent);
                }
            } else {
                // At other counts an ad is only preloaded if none is ready; nothing is shown.
                if (!CenterApplication.getInstance().getAdsManager().isInterstitialBaseReady()) {
                    if (CenterApplication.getInstance().getAdsManager().getUMP((Activity) context)) {
                        CenterApplication.getInstance().getAdsManager().loadInterstitialBase((Activity) context);
                    }
                }

                CenterApplication.intertitialBaseCount.setintertitialBaseCount(CenterApplication.intertitialBaseCount.getintertitialBaseCount() + 1);

                Intent intent = new Intent(context, StickerPackDetailsActivity.class);
                intent.putExtra("sticker_pack", new Gson().toJson(stickerPack));
                intent.putExtra("PackFrom", "Online");
                v.getContext().startActivity(intent);
            }
        } else {
            // Animated packs never show an ad. At 4, 8 or 15 they only preload one and leave the
            // counter where it is; at any other count they step it up by one.
            if (CenterApplication.intertitialBaseCount.getintertitialBaseCount() == 4 || CenterApplication.intertitialBaseCount.getintertitialBaseCount() == 8 || CenterApplication.intertitialBaseCount.getintertitialBaseCount() == 15) {
                if (!CenterApplication.getInstance().getAdsManager().isInterstitialBaseReady()) {
                    if (CenterApplication.getInstance().getAdsManager().getUMP((Activity) context)) {
                        CenterApplication.getInstance().getAdsManager().loadInterstitialBase((Activity) context);
                    }
                }
            } else {
                CenterApplication.intertitialBaseCount.setintertitialBaseCount(CenterApplication.intertitialBaseCount.getintertitialBaseCount() + 1);
            }

            // Every animated path reaches this launch right away, without waiting on any ad
            // callback.
            Intent intent = new Intent(context, StickerPackDetailsActivity.class);
            intent.putExtra("sticker_pack", new Gson().toJson(stickerPack));
            intent.putExtra("PackFrom", "Online");
            v.getContext().startActivity(intent);
        }
    }

    /**
     * Opens a sheet with report reasons for one pack. Sending with a reason chosen bans the
     * identifier and rebinds the row at index.
     */
    public void sendReport(Context context, String identifier, int index) {
        // If a previous sheet is still expanded, it is collapsed before the new dialog replaces
        // the field.
        if (mBehavior != null && mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        // Inflated with a null root, so the layout's root layout params are not applied; the
        // dialog supplies the parent when setContentView runs.
        @SuppressLint("InflateParams") final View v = LayoutInflater.from(context).inflate(R.layout.x_report_content, null);

        mBottomSheetDialog = new BottomSheetDialog(context);
        mBottomSheetDialog.setContentView(v);

        // Looks up the Material bottom sheet frame inside the dialog. It can be null, in which
        // case the sheet keeps its default background and mBehavior keeps its previous value.
        FrameLayout bottomSheet = mBottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);

        if (bottomSheet != null) {
            // A transparent frame lets the inflated layout's own background show at the sheet's
            // edges.
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            mBehavior = BottomSheetBehavior.from(bottomSheet);
            // The sheet opens fully expanded, and hideable lets it be swiped away.
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            mBehavior.setHideable(true);
        }

        RadioGroup radioGroup = v.findViewById(R.id.radioGroupReports);
        View sendButton = v.findViewById(R.id.btnSend);

        sendButton.setOnClickListener(view -> {
            // getCheckedRadioButtonId returns -1 when no button is checked. Apart from that check,
            // which reason was picked does not change what happens next.
            int selectedId = radioGroup.getCheckedRadioButtonId();
            if (selectedId == -1) {
                Toast.makeText(view.getContext(), R.string.report_select_one, Toast.LENGTH_SHORT).show();
            } else {
                // After banning, notifyItemChanged makes onBindViewHolder run again for that
                // position, which now takes the banned branch and collapses the row. The index is
                // the one captured when the row was bound.
                CenterApplication.getInstance().banManager.banIdentifier(identifier);
                notifyItemChanged(index);

                if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                    mBottomSheetDialog.dismiss();
                }
            }
        });

        // The sheet is shown only after the send handler is set, so the button has its listener
        // before the first tap.
        mBottomSheetDialog.show();
    }
}
