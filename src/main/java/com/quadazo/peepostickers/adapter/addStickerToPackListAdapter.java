/*
 * Lists sticker packs as targets for adding one sticker, identified by the URI passed as
 * urlCompare. For each pack, onBindViewHolder fills in the name, an animated/static label and a
 * count of getActualStickers() over getStickers(), and loads the tray icon with Glide. It then
 * scans the pack's stickers for a URI equal to urlCompare. A pack that already holds the sticker
 * is dimmed, shows the subtitle and loses its click handler. Every other pack gets a handler that
 * animates the card and hands the pack to the callback.
 */
package com.quadazo.peepostickers.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quadazo.peepostickers.R;
import com.quadazo.peepostickers.anim.TweenAnim;
import com.quadazo.peepostickers.sticker.Sticker;
import com.quadazo.peepostickers.sticker.StickerPack;

import java.util.ArrayList;

public class addStickerToPackListAdapter extends RecyclerView.Adapter<addStickerToPackListAdapter.ViewHolder> {

    private Context context;
    private ArrayList<StickerPack> stickerPackList = new ArrayList<>();
    private OnPackClickListener listener;
    /**
     * URI of the sticker being added. Null or empty means no pack is treated as already containing
     * it.
     */
    private String urlCompare;

    private Transformation<Bitmap> centerInside = new CenterInside();

    public interface OnPackClickListener {
        void onPackClicked(StickerPack pack);
    }

    public addStickerToPackListAdapter(Context context, ArrayList<StickerPack> stickerPackList, String urlCompare, OnPackClickListener listener) {
        this.context = context;
        // A null pack list becomes an empty one, so the adapter shows no rows instead of failing
        // in getItemCount.
        this.stickerPackList = (stickerPackList != null) ? stickerPackList : new ArrayList<>();
        this.listener = listener;
        this.urlCompare = urlCompare;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.x_add_sticker_to_pack_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StickerPack pack = stickerPackList.get(position);

        // Holders are reused between packs, so the subtitle is hidden first and set again in both
        // branches below.
        holder.stickerSubtitle.setVisibility(View.GONE);

        holder.stickerTitle.setText(pack.getName());

        if(pack.getAnimated()) {
            holder.stickerType.setText(context.getString(R.string.general_text_animated));
        } else {
            holder.stickerType.setText(context.getString(R.string.general_text_static));
        }
        // A pack whose getActualStickers() has 12 entries and whose getStickers() has 30 shows
        // "12/30".
        holder.stickerSize.setText(String.valueOf(pack.getActualStickers().size()) + "/" + String.valueOf(pack.getStickers().size()));

        // Loads the tray icon at 70% of the target size, preferring RGB_565. The listener returns
        // false from both callbacks, so Glide still applies the result to imageView_1.
        Glide.with(context)
                .load(pack.getTrayImageUri())
                .sizeMultiplier(0.7f)
                .placeholder(R.drawable.ic_placeholder_sticker)
                .format(DecodeFormat.PREFER_RGB_565)      // ✅ Ahorro de memoria
                .encodeQuality(70)                        // ✅ Optimización
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(holder.imageView_1);

        boolean isUsed = false;
        // With no URI to compare, every pack stays selectable and the scan is skipped.
        if (urlCompare == null || urlCompare.isEmpty()) {
            isUsed = false;
        } else {
            // A linear scan using exact string equality that skips null stickers and null URIs.
            // The first match stops the loop, so a match at index 2 of 30 leaves the other 27
            // stickers unchecked.
            for (Sticker sticker : pack.getStickers()) {
                if (sticker == null) {
                    continue;
                }

                String uri = sticker.getUri();

                if (uri == null) {
                    continue;
                }

                if (uri.equals(urlCompare)) {
                    isUsed = true;
                    break;
                }
            }
        }

        if (isUsed) {
            holder.stickerSubtitle.setVisibility(View.VISIBLE);
            // A scale-in still running from an earlier bind would restore the alpha to 1.
            holder.cardSelected.animate().cancel();
            holder.cardSelected.setAlpha(0.50f);
            // Quitar el listener de un bind anterior de esta vista reciclada
            holder.cardSelected.setOnClickListener(null);
            // Returning here skips the scale-in at the end, so a pack that already holds the
            // sticker stays at 0.50 alpha without animating.
            return;
        } else {
            holder.stickerSubtitle.setVisibility(View.GONE);
            // A recycled holder may still be at 0.50 alpha from a used pack, so full alpha is
            // restored here.
            holder.cardSelected.setAlpha(1.0f);
            // A tap restarts the 350 ms scale-in and passes this bind's pack to the callback. With
            // a null listener the tap neither animates nor reports.
            holder.cardSelected.setOnClickListener(v -> {
                if (listener != null) {
                    if (holder.cardSelected != null) { // Chequeo null por seguridad
                        TweenAnim.scaleIn(holder.cardSelected, 350);
                    }
                    listener.onPackClicked(pack);
                }
            });
        }

        // Reached only by selectable packs. The card restarts from 90% scale and alpha 0.
        if (holder.cardSelected != null) { // Chequeo null por seguridad
            TweenAnim.scaleIn(holder.cardSelected, 350);
        }
    }

    @Override
    public int getItemCount() {
        return stickerPackList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final CardView cardSelected;
        final TextView stickerTitle;
        final TextView stickerSubtitle;
        final TextView stickerSize;
        final TextView stickerType;
        final ImageView imageView_1;

        public ViewHolder(View itemView) {
            super(itemView);
            cardSelected = itemView.findViewById(R.id.sticker_card_view);
            stickerTitle = itemView.findViewById(R.id.sticker_title);
            stickerSubtitle = itemView.findViewById(R.id.sticker_subtitle);
            stickerSize = itemView.findViewById(R.id.sticker_size);
            stickerType = itemView.findViewById(R.id.sticker_animated);
            imageView_1 = itemView.findViewById(R.id.sticker_image_1);
        }
    }
}
