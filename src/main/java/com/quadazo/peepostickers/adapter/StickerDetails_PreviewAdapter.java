/*
 * Shows the slots of one sticker pack as a grid of square numbered cells, and opens the bottom
 * sheets that act on a single slot. In edit mode, a filled slot shows a delete badge until the
 * pack is installed. An empty slot in edit mode opens a picker that places a candidate sticker
 * into that slot and saves the pack. Outside edit mode, a loaded sticker reacts to taps: a double
 * tap calls the favourite store and flips the cell's heart badge at once, while a single tap,
 * after a short wait, opens a sheet to favourite it, add it to a pack or report it. All four
 * sheets share the mBottomSheetDialog and mBehavior fields, which each newly opened sheet
 * overwrites, and changes are reported back through two listener interfaces.
 */
package com.quadazo.peepostickers.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quadazo.peepostickers.CenterApplication;
import com.quadazo.peepostickers.R;
import com.quadazo.peepostickers.anim.TweenAnim;
import com.quadazo.peepostickers.models.DiscoverDTO;
import com.quadazo.peepostickers.sticker.Sticker;
import com.quadazo.peepostickers.sticker.StickerLocal_Book;
import com.quadazo.peepostickers.sticker.StickerPack;
import com.quadazo.peepostickers.utils.DialogsControl;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StickerDetails_PreviewAdapter extends RecyclerView.Adapter<StickerDetails_PreviewAdapter.ViewHolder> {
    /**
     * Once true, delete badges and the empty-slot picker are hidden; it changes only through
     * setPackInstalled, which rebinds every cell.
     */
    private boolean packInstalled = false;
    /**
     * Width and height in pixels forced onto every cell's preview image in onCreateViewHolder, so
     * each cell is square.
     */
    private final int cellSize;
    private final int cellPadding;
    private final LayoutInflater layoutInflater;
    /**
     * Drawable resource set on a cell before its Glide load starts, so a rebound cell does not
     * keep showing its previous image.
     */
    private final int errorResource;
    private final Activity activity;
    private final StickerPack stickerPackApi;
    private final OnAddButtonClickedListener listener;
    private OnStickerActionListener stickerActionListener;
    /**
     * Selects edit behaviour (delete badges, add-to-slot picker) or browse behaviour (tap and
     * double-tap handling, favourite badges).
     */
    private boolean isEditable;
    /**
     * Behavior of the most recently opened sheet; each sheet method collapses it if it is still
     * expanded before replacing it.
     */
    private BottomSheetBehavior mBehavior;
    /**
     * Dialog of the most recently opened sheet; button handlers dismiss whatever this field holds
     * at the time of the tap.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private BottomSheetDialog mBottomSheetDelete;
    /**
     * Candidates offered by the slot picker; it does not drive getItemCount, which counts the
     * pack's own slots.
     */
    private List<DiscoverDTO> filtered = new ArrayList<>();
    /**
     * One CenterInside reused by the delete sheet, applied to plain bitmaps and wrapped for
     * animated WebP.
     */
    private Transformation<Bitmap> centerInside = new CenterInside();
// --- VARIABLES PARA DOBLE CLICK ---
    private boolean isDoubleClick = false;
    /**
     * Main-thread handler that holds pending single-tap runnables. It and isDoubleClick are shared
     * by all cells, so a tap arriving inside the window counts as the second tap on whichever cell
     * receives it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final long DOUBLE_CLICK_DELAY = 200; // Tiempo en ms para considerar doble click
    private static final long OPEN_SHEET_DELAY = 1000; // 1 segundo en milisegundos
    /**
     * Time of the last opened detail sheet; single taps that would open another sheet sooner than
     * OPEN_SHEET_DELAY after it are dropped.
     */
    private long lastSheetOpenTime = 0;

    public StickerDetails_PreviewAdapter(Activity activity, LayoutInflater layoutInflater, int errorResource, int cellSize, int cellPadding, StickerPack stickerPackApi, OnAddButtonClickedListener addClickListener, OnStickerActionListener stickerActionListener, boolean isEditable, List<DiscoverDTO> stickers) {
        this.activity = activity;
        this.cellSize = cellSize;
        this.cellPadding = cellPadding;
        this.layoutInflater = layoutInflater;
        this.errorResource = errorResource;
        this.stickerPackApi = stickerPackApi;
        this.listener = addClickListener;
        this.stickerActionListener = stickerActionListener;
        this.isEditable = isEditable;
        // A null list becomes an empty one, so the picker grid can be sized and filled from it.
        this.filtered = (stickers == null) ? new ArrayList<>() : stickers;
    }

    public void setPackInstalled(boolean installed) {
        // Returns early when the state is unchanged, avoiding a full rebind; otherwise every cell
        // must rebind, because badge and picker visibility depend on this flag.
        if (this.packInstalled == installed) return;
        this.packInstalled = installed;
        notifyDataSetChanged();
    }

    public void setOnStickerActionListener(OnStickerActionListener listener) { this.stickerActionListener = listener; }

    /**
     * One cell per slot of the pack, including empty slots.
     */
    @Override
    public int getItemCount() { return stickerPackApi.getStickers().size(); }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.details_stickerdetails_image, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Forces the preview to cellSize by cellSize; the layout's own size for this view is
        // overridden.
        ViewGroup.LayoutParams layoutParams = viewHolder.sticker_preview_view.getLayoutParams();
        layoutParams.height = cellSize;
        layoutParams.width = cellSize;
        viewHolder.sticker_preview_view.setLayoutParams(layoutParams);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Sticker sticker = stickerPackApi.getSticker(position);
        Context context = holder.sticker_preview_view.getContext();
        
        // Resets the image and the tag first, because the holder may have shown another slot and
        // Glide replaces the image only when its load completes.
        holder.sticker_preview_view.setImageResource(errorResource);
        holder.sticker_preview_view.setTag(position);

        holder.coutSticker.setVisibility(View.VISIBLE);
        holder.deleteSticker.setVisibility(View.GONE);
        // Shows a 1-based label: position 0 displays 1.
        holder.countValue.setText(String.valueOf(position + 1));

        if (isEditable) {
            holder.addImage.setVisibility(View.GONE);
            // Once the pack is installed, the delete badge is GONE. Before that, it is visible
            // only when the slot's URI string is non-empty, otherwise INVISIBLE so it keeps its
            // space. Outside edit mode it is always INVISIBLE.
            if (packInstalled) {
                    holder.deleteSticker.setVisibility(View.GONE);
                } else {
                    if (String.valueOf(sticker.getUriAsUri()).isEmpty()) {
                        holder.deleteSticker.setVisibility(View.INVISIBLE);
                    } else {
                        holder.deleteSticker.setVisibility(View.VISIBLE);
                    }
                }
        } else {
            holder.deleteSticker.setVisibility(View.INVISIBLE);
        }

        // Single-element array, so the Glide callback can record whether the decoded drawable
        // animates and the later click lambda can read the result.
        final boolean[] isAnimated = {false};

        // optionalTransform applies CenterInside only for drawable types that have a registered
        // transformation; the placeholder shows while the load runs.
        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .load(sticker.getUriAsUri())
                .optionalTransform(new CenterInside())
                .placeholder(R.drawable.ic_placeholder_sticker);

        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                holder.load_progress_image.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                holder.load_progress_image.setVisibility(View.GONE);
                // The favourite badge is refreshed only after a successful load, and loadFav does
                // nothing in edit mode.
                loadFav(holder, sticker.getUri());
                
                // Animated decodes such as WebpDrawable implement Animatable, so this marks
                // animated stickers.
                if (resource instanceof Animatable) { isAnimated[0] = true; } else { isAnimated[0] = false; }
                
                // The tap handler is attached only after a successful load and only outside edit
                // mode, so this bind gives a cell whose load fails no tap handling.
                if (!isEditable) {
                     holder.sticker_preview_view.setOnClickListener(v -> {
                         
                             // 1. Preparamos el DTO directamente usando los datos que ya tenemos cargados.
                             // Esto es instantáneo y no requiere búsquedas.
                             final DiscoverDTO dto = new DiscoverDTO();
                             dto.setImageFileName(sticker.getImageFileName());
                             dto.setSize(sticker.getSize());
                             // The DTO takes its URI from getUrlPath, so the favourite check and
                             // the detail sheet use that value, while loadFav checks getUri.
                             dto.setUri(sticker.getUrlPath());
                             dto.setEmojis(sticker.emojis);
                             dto.setAnimated(isAnimated[0]); // Guardamos si es animado

                             // Trace: a first tap at 0 ms sets the flag and posts a runnable for
                             // 200 ms. A second tap at 150 ms finds the flag set, cancels the
                             // runnable and toggles the favourite. With no second tap, the
                             // runnable runs at 200 ms and opens the sheet.
                             if (isDoubleClick) {
                                 // --- DOBLE CLICK: FAVORITO INMEDIATO ---

                                 // Importante: Cancelamos cualquier apertura de hoja pendiente para que no se abra encima
                                 handler.removeCallbacksAndMessages(null);
                                 isDoubleClick = false;

                                 onDoubleClick(isAnimated, dto, holder, position);

                         } else {
                             // --- PRIMER CLICK ---
                             isDoubleClick = true;

                             // Esperamos 200ms para ver si hay un segundo click
                             handler.postDelayed(() -> {
                                 // The flag is still set only if no second tap cleared it within
                                 // DOUBLE_CLICK_DELAY.
                                 if (isDoubleClick) {
                                     // PASÓ EL TIEMPO: Es un Click SIMPLE -> Abrimos el menú

                                     // --- CONTROL DE TIEMPO MÍNIMO ENTRE HOJAS ---
                                     long currentTime = System.currentTimeMillis();
                                     // Comprobar si ha pasado el tiempo mínimo desde la última hoja abierta.
                                     if ((currentTime - lastSheetOpenTime) < OPEN_SHEET_DELAY) {
                                         // Muy pronto para abrir una nueva hoja. Se ignora y se resetea el flag.
                                         isDoubleClick = false;
                                         // Example: with the last sheet at 1000 ms and this
                                         // runnable at 1800 ms, 800 < OPEN_SHEET_DELAY, so nothing
                                         // opens and the next tap starts fresh.
                                         return;
                                     }
                                     // Si pasa la comprobación, actualizamos el tiempo de la última apertura y procedemos.
                                     lastSheetOpenTime = currentTime;
                                     // -------------------------------------------

                                     if (holder.sticker_preview_view != null) {
                                         TweenAnim.scaleIn(holder.sticker_preview_view, 350);
                                     }
                                     // Only the single-tap path reaches the detail sheet, and only
                                     // after the throttle check.
                                     showStickerFavOrAdd(dto, holder, position);
                                 }

                                 // Reseteamos el flag pase lo que pase al final
                                 isDoubleClick = false;

                             }, DOUBLE_CLICK_DELAY);
                         }
                     });
                }
                // Returning false lets Glide put the drawable into the cell itself.
                return false;
            }
        }).into(holder.sticker_preview_view);

        // The listener is set on every bind, but it can be tapped only where the visibility logic
        // above shows the badge; position is the index captured at bind time.
        holder.deleteSticker.setOnClickListener(v -> { removeStickerFromPack(v, stickerPackApi, position); });

        // An empty URI marks an empty slot. Before installation, tapping the card opens the picker
        // for that slot index. After installation, and on a filled slot, the click handler is
        // removed.
        if (sticker.getUri().isEmpty()) {
            if (!packInstalled) {
                holder.addImage.setVisibility(View.VISIBLE);
                // The picker fills exactly this slot index.
                holder.cardView.setOnClickListener(view -> {
                    TweenAnim.scaleInNoAlpha(holder.addImage, 350);
                    openAddSticker(view.getContext(), position);
                });
            } else {
                    holder.addImage.setVisibility(View.GONE);
                    holder.cardView.setOnClickListener(null);
                }
        } else {
            // A filled slot drops the picker listener that a reused cell may still hold.
            holder.cardView.setOnClickListener(null);
        }
    }

    /**
     * Opens the slot picker, a three-column grid of candidates whose height depends on how many
     * there are. Choosing one asks the pack to place it at stickerIndex, then either saves the
     * pack or shows a pack-full toast. After that it refreshes the cell, notifies
     * stickerActionListener and closes the sheet.
     */
    private void openAddSticker(Context context, int stickerIndex) {
        // An earlier sheet that is still expanded is collapsed before its references are
        // overwritten below.
        if (mBehavior != null && mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View contentView = LayoutInflater.from(activity).inflate(R.layout.x_add_new_sticker_panel, null);
        mBottomSheetDialog = new BottomSheetDialog(activity);
        mBottomSheetDialog.setContentView(contentView);

        // design_bottom_sheet is the Material container inside BottomSheetDialog; its background
        // is cleared, and the sheet is set expanded and hideable.
        FrameLayout bottomSheet = mBottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            mBehavior = BottomSheetBehavior.from(bottomSheet);
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            mBehavior.setHideable(true);
        }
        mBottomSheetDialog.show();

        LinearLayout loading_box = contentView.findViewById(R.id.loading_box);
        LinearLayout empty_box = contentView.findViewById(R.id.empty_box);
        CardView btn_cancel = contentView.findViewById(R.id.btn_cancel);

        // The loading box shows until the posted check below chooses between the grid and the
        // empty box.
        loading_box.setVisibility(View.VISIBLE);
        empty_box.setVisibility(View.GONE);

        btn_cancel.setOnClickListener(v -> {
            TweenAnim.scaleIn(btn_cancel, 350);
            if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                mBottomSheetDialog.dismiss();
            }
        });

        RecyclerView pack_list = contentView.findViewById(R.id.pack_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        pack_list.setLayoutManager(gridLayoutManager);

        int listHeightPx;
        int numStickers = (filtered != null) ? filtered.size() : 0;
        // Example: 5 candidates give 140 dp, which at density 2.75 is 385 px. Up to 3 candidates
        // give 110 dp, and more than 6 give 250 dp.
        int listHeightDp = 110;
        if (numStickers <= 3) listHeightDp = 110;
        else if (numStickers <= 6) listHeightDp = 140;
        else  listHeightDp = 250;

        float density = context.getResources().getDisplayMetrics().density;
        listHeightPx = (int) (listHeightDp * density);
        ViewGroup.LayoutParams layoutParams = pack_list.getLayoutParams();
        layoutParams.height = listHeightPx;
        pack_list.setLayoutParams(layoutParams);

        // The URIs already in the pack are handed to the picker adapter together with the
        // candidates.
        Set<String> usedStickerUrls = getUsedStickerUrls();
        addStickerDirectToPack adapterNew = new addStickerDirectToPack(context, filtered,usedStickerUrls, (dto) -> {
            // A negative return means no slot was assigned, which shows the pack-full toast; the
            // pack is saved only when a slot was assigned.
            int assignedSlot = stickerPackApi.addStickerToAssignedSlot(Uri.parse(dto.getUri()), context, stickerIndex);
            if (assignedSlot >= 0) {
                StickerLocal_Book.saveSpecificPack(stickerPackApi);
            } else {
                Toast.makeText(context, R.string.add_sticker_to_list_pack_sticker_full, Toast.LENGTH_SHORT).show();
            }
            // The cell is refreshed in both cases.
            notifyItemChanged(stickerIndex);

            if (stickerActionListener != null) stickerActionListener.onStickerChange();
            if (mBottomSheetDialog != null) mBottomSheetDialog.dismiss();
        });

        // The check reads adapterNew directly, so its result does not depend on setAdapter having
        // run first; posting makes it run later on the UI thread.
        pack_list.post(() -> {
            if (adapterNew.getItemCount() > 0) {
                loading_box.setVisibility(View.GONE);
                empty_box.setVisibility(View.GONE);
                pack_list.setVisibility(View.VISIBLE);
            } else {
                pack_list.setVisibility(View.GONE);
                loading_box.setVisibility(View.GONE);
                empty_box.setVisibility(View.VISIBLE);
            }
        });
        pack_list.setAdapter(adapterNew);
    }

    // --- Recibe el DTO directo, no busca en la lista ---
    private void onDoubleClick(boolean[] isAnimated, DiscoverDTO dto, ViewHolder holder, int position){
        // Verificamos si ya era favorito para actualizar la UI, pero llamamos a la lógica de Book directa
        boolean wasFav = isFavorite(dto.getUri());

        // The call receives the DTO and the animated flag that the cell's load recorded. The badge
        // below is flipped from the state read before the call, not re-read from the list.
        if (isAnimated[0]) {
            StickerLocal_Book.addFavoriteSticker(dto, true, activity);
        } else {
            StickerLocal_Book.addFavoriteSticker(dto, false, activity);
        }

        // Actualizar UI inmediata
        if (wasFav) {
            holder.favSticker.setVisibility(View.GONE);
        } else {
            holder.favSticker.setVisibility(View.VISIBLE);
        }

        // Notificar cambio de la vista
         notifyItemChanged(position);
    }

    /**
     * Shows the heart badge when the URI is in the favourites list. It runs only outside edit
     * mode, so in edit mode the badge keeps whatever the layout or an earlier bind left.
     */
    private void loadFav(ViewHolder holder, String uri){
        if (!isEditable) {
            if (isFavorite(uri)) { holder.favSticker.setVisibility(View.VISIBLE); }
            else { holder.favSticker.setVisibility(View.GONE); }
        }
    }

    /**
     * Detail sheet for one sticker: a reduced preview plus buttons to add it to a pack, report it
     * or toggle its favourite. The buttons stay hidden until the preview load ends, whether it
     * succeeds or fails.
     */
    private void showStickerFavOrAdd(final DiscoverDTO clickedDTO, final ViewHolder holder, final int position) {
        if (mBehavior != null && mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View contentView = LayoutInflater.from(activity).inflate(R.layout.discover_sticker_sheet, null);
        mBottomSheetDialog = new BottomSheetDialog(activity);
        mBottomSheetDialog.setContentView(contentView);

        FrameLayout bottomSheet = mBottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            mBehavior = BottomSheetBehavior.from(bottomSheet);
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            mBehavior.setHideable(true);
        }
        mBottomSheetDialog.show();

        CardView image_preview_card = contentView.findViewById(R.id.image_preview_card);
        final ImageView image_preview_view = contentView.findViewById(R.id.image_preview);
        final ProgressBar sticker_preview_loading = contentView.findViewById(R.id.sticker_preview_loading);
        final TextView text_loading = contentView.findViewById(R.id.text_loading);
        final TextView text_subtitle = contentView.findViewById(R.id.text_subtitle);
        final LinearLayout box_buttons = contentView.findViewById(R.id.box_buttons);
        final Space box_space = contentView.findViewById(R.id.box_space);
        final ImageView fav_image = contentView.findViewById(R.id.fav_image);

        text_loading.setVisibility(View.VISIBLE);
        box_buttons.setVisibility(View.GONE);
        box_space.setVisibility(View.GONE);
        text_subtitle.setVisibility(View.GONE);

        // The heart icon starts from the favourites list and is then tracked locally in
        // isFavState.
        boolean initialIsFav = isFavorite(clickedDTO.getUri());
        if (initialIsFav) { fav_image.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart_fav)); }
        else { fav_image.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart_empty)); }

        final boolean[] isAnimated = {false};
        final Bitmap[] previewBitmap = {null};
        final boolean[] isFavState = {initialIsFav};

        // sizeMultiplier 0.70 decodes at 70% of the target size, and RGB_565 uses 2 bytes per
        // pixel instead of 4, which keeps the preview small.
        RequestBuilder<Drawable> requestBuilder = Glide.with(image_preview_view.getContext())
                .load(clickedDTO.getUri())
                .sizeMultiplier(0.70f)
                .placeholder(R.drawable.ic_placeholder_sticker)
                .format(DecodeFormat.PREFER_RGB_565)
                .encodeQuality(70);

        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (text_loading != null) { TweenAnim.fadeOut(text_loading,0,0,View.GONE); }
                if (sticker_preview_loading != null) { TweenAnim.fadeOut(sticker_preview_loading,550,0,View.GONE); }
                // A failed load still reveals the buttons, so the sheet stays usable without a
                // preview.
                if (box_buttons != null) { TweenAnim.fadeIn(box_buttons,1,550); }
                if (box_space != null) { TweenAnim.fadeIn(box_space,1,550); }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (text_loading != null) { TweenAnim.fadeOut(text_loading,0,0,View.GONE); }
                image_preview_view.setBackground(null);
                // Recorded here so the add and favourite buttons can pass whether the sticker
                // animates.
                if (resource instanceof Animatable){ isAnimated[0] = true;  } else { isAnimated[0] = false;}
                if (sticker_preview_loading != null) { TweenAnim.fadeOut(sticker_preview_loading,550,0,View.GONE); }
                if (box_buttons != null) { TweenAnim.fadeIn(box_buttons,1,550); }
                if (box_space != null) { TweenAnim.fadeIn(box_space,1,550); }
                if (text_subtitle != null) { TweenAnim.fadeIn(text_subtitle,0.40f,550); }
                if (image_preview_card != null) { TweenAnim.scaleIn(image_preview_card, 350); }

                // A still bitmap is kept: the bitmap itself for static images, or the first frame
                // for an animated WebP.
                if (resource instanceof BitmapDrawable) { previewBitmap[0] = ((BitmapDrawable) resource).getBitmap();
                } else if (resource instanceof WebpDrawable) { previewBitmap[0] = ((WebpDrawable) resource).getFirstFrame(); }
                return false;
            }
        }).into(image_preview_view);

        View addButton = contentView.findViewById(R.id.button_pack);
        addButton.setOnClickListener(view -> {
            TweenAnim.scaleIn(view, 350);
            if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) { mBottomSheetDialog.dismiss(); }
            // The array itself is passed; it holds false until the preview load has set it.
            DialogsControl.addStickerToPack(view.getContext(), clickedDTO, isAnimated);
        });

        View reportButton = contentView.findViewById(R.id.button_report);
        reportButton.setOnClickListener(view -> {
            TweenAnim.scaleIn(view, 350);
            if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) { mBottomSheetDialog.dismiss(); }
            // The detail sheet is dismissed first; sendReport then opens its own sheet into the
            // same fields.
            sendReport(view.getContext(),clickedDTO.getUri(), position);
        });

        View favButton = contentView.findViewById(R.id.button_fav);
        favButton.setOnClickListener(view -> {
            TweenAnim.scaleIn(view, 350);
            // The heart icon and the cell's badge follow isFavState, which flips on every tap
            // after the call. The cell is then rebound, so loadFav re-reads the list.
            StickerLocal_Book.addFavoriteSticker(clickedDTO, isAnimated[0],activity);
            if (isFavState[0]) {
                fav_image.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart_empty));
                isFavState[0] = false;
                holder.favSticker.setVisibility(View.GONE);
            } else {
                fav_image.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart_fav));
                isFavState[0] = true;
                holder.favSticker.setVisibility(View.VISIBLE);
            }
            notifyItemChanged(position);
        });
    }

    /**
     * Report sheet: sending requires a checked reason. The sticker URI is then banned through the
     * application's ban manager, the cell is rebound and the sheet is closed.
     */
    public void sendReport(Context context, String uri, int position) {
        if (mBehavior != null && mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.x_report_content, null);
        mBottomSheetDialog = new BottomSheetDialog(context);
        mBottomSheetDialog.setContentView(contentView);

        FrameLayout bottomSheet = mBottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            mBehavior = BottomSheetBehavior.from(bottomSheet);
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            mBehavior.setHideable(true);
        }

        RadioGroup radioGroup = contentView.findViewById(R.id.radioGroupReports);
        View btnSend = contentView.findViewById(R.id.btnSend);

        btnSend.setOnClickListener(v -> {
            int selectedId = radioGroup.getCheckedRadioButtonId();
            // getCheckedRadioButtonId returns -1 when no reason is checked; the sheet stays open
            // and shows a toast.
            if (selectedId == -1) { Toast.makeText(v.getContext(),R.string.report_select_one, Toast.LENGTH_SHORT).show(); return; }
            CenterApplication.getInstance().stickerBanManager.banStickerUrl(uri);
            notifyItemChanged(position);
            if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) { mBottomSheetDialog.dismiss(); }
        });
        mBottomSheetDialog.show();
    }

    /**
     * Confirmation sheet for emptying one slot. It shows the pack name, publisher, a size count
     * and the slot's sticker, and on confirm deletes by pack identifier and position.
     */
    private void removeStickerFromPack(View view, final StickerPack stickerPack, final int position) {
        Sticker sticker = stickerPackApi.getSticker(position);
        Context context = view.getContext();

        if (mBehavior != null && mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.details_delete_sticker_to_pack, null);
        mBottomSheetDialog = new BottomSheetDialog(context);
        mBottomSheetDialog.setContentView(contentView);

        FrameLayout bottomSheet = mBottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            mBehavior = BottomSheetBehavior.from(bottomSheet);
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            mBehavior.setHideable(true);
        }

        CardView removeButton = contentView.findViewById(R.id.btn_remove);
        CardView cancelButton = contentView.findViewById(R.id.btn_cancel);

        ImageView image_view = contentView.findViewById(R.id.pack_Icon);
        ProgressBar sticker_preview_loading = contentView.findViewById(R.id.sticker_preview_loading);
        TextView pack_name = contentView.findViewById(R.id.pack_name);
        TextView pack_author = contentView.findViewById(R.id.pack_author);
        TextView pack_size = contentView.findViewById(R.id.pack_size);
        TextView animated_text = contentView.findViewById(R.id.pack_animated);

        pack_name.setText(stickerPack.getName());
        pack_author.setText(stickerPack.getPublisher());

        // Shows the size of getActualStickers over the size of getStickers, for example 12/30.
        String currentSize = String.valueOf(stickerPack.getActualStickers().size());
        String packSize = String.valueOf(stickerPack.getStickers().size());
        pack_size.setText(currentSize + "/" + packSize);

        if (stickerPack.getAnimated()) {
            animated_text.setText(context.getString(R.string.general_text_animated));
        } else {
            animated_text.setText(context.getString(R.string.general_text_static));
        }

        // The second optionalTransform wraps the same CenterInside so that animated WebP frames
        // are fitted too; the first covers plain bitmaps.
        RequestBuilder<Drawable> requestBuilder = Glide.with(image_view.getContext())
                .load(sticker.getUriAsUri())
                .optionalTransform(centerInside)
                .placeholder(R.drawable.ic_placeholder_sticker)
                .optionalTransform(WebpDrawable.class,new WebpDrawableTransformation(centerInside));

        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) { sticker_preview_loading.setVisibility(View.GONE); return false; }
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) { sticker_preview_loading.setVisibility(View.GONE); return false; }
        }).into(image_view);

        cancelButton.setOnClickListener(v -> {
            TweenAnim.scaleIn(cancelButton, 350);
            if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) { mBottomSheetDialog.dismiss(); }
        });

        removeButton.setOnClickListener(v -> {
            TweenAnim.scaleIn(removeButton, 350);
            // The cell is rebound only if the store reports that the deletion succeeded.
            if (StickerLocal_Book.deleteStickerByPosition(stickerPackApi.getIdentifier(),position)){
                notifyItemChanged(position);
            }
            // Removing slot 0 also fires the add-button listener; stickerActionListener is
            // notified and the sheet is closed whatever the result.
            if (listener != null && position == 0) { listener.onAddButtonClicked(); }
            if (stickerActionListener != null) stickerActionListener.onStickerChange();
            if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) { mBottomSheetDialog.dismiss(); }
        });

        mBottomSheetDialog.show();
    }

    /**
     * Linear scan of the application's favourites by exact URI match. A null URI or an empty list
     * gives false, and null entries are skipped.
     */
    private boolean isFavorite(String uri) {
        if (uri == null || CenterApplication.getInstance().masterListFAV.isEmpty()) return false;
        for (DiscoverDTO item : CenterApplication.getInstance().masterListFAV) {
            if (item != null && uri.equals(item.getUri())) return true;
        }
        return false;
    }

    /**
     * Collects the non-empty URIs currently in the pack; the HashSet collapses duplicates, and
     * empty slots contribute nothing.
     */
    private Set<String> getUsedStickerUrls() {
        Set<String> existingUrls = new HashSet<>();
        for (Sticker sticker : stickerPackApi.getStickers()) {
            if (sticker != null && sticker.getUri() != null && !sticker.getUri().isEmpty()) {
                existingUrls.add(sticker.getUri());
            }
        }
        return existingUrls;
    }

    /**
     * Looks up the cell's views once at creation, so each bind uses the cached references.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout deleteSticker;
        private RelativeLayout favSticker;
        private RelativeLayout coutSticker;
        private TextView countValue;

        private ImageView sticker_preview_view;
        private ProgressBar load_progress_image;
        private ImageView addImage;
        private CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            deleteSticker = itemView.findViewById(R.id.sticker_delete);
            favSticker = itemView.findViewById(R.id.sticker_fav);
            coutSticker = itemView.findViewById(R.id.sticker_count);
            countValue = itemView.findViewById(R.id.sticker_count_value);
            cardView = itemView.findViewById(R.id.cardViewBox);
            addImage = itemView.findViewById(R.id.add_image);
            sticker_preview_view = itemView.findViewById(R.id.sticker_preview);
            load_progress_image = itemView.findViewById(R.id.sticker_preview_loading);
        }
    }

    /**
     * Each position is its own view type, so RecyclerView reuses a holder only for the position it
     * was created for.
     */
    @Override
    public int getItemViewType(int position) { return position; }

    /**
     * Fired after slot 0 is emptied in removeStickerFromPack.
     */
    public interface OnAddButtonClickedListener { void onAddButtonClicked(); }
    /**
     * Fired after the picker places a sticker into a slot, and after a slot removal is confirmed.
     */
    public interface OnStickerActionListener { void onStickerChange(); }
}
