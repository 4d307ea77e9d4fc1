/*
 * Shows a grid of stickers in which each item is either selectable or greyed out as already used.
 * The constructor takes the sticker list, a set of URIs already in use and a click callback.
 * onBindViewHolder loads each sticker's image from its URI with Glide and checks that same URI
 * against the set to choose the item's state. Only unused items get a click handler, which replays
 * the scale-in animation and passes the sticker to the callback. Every bind, used or not, also
 * plays a 150 ms scale-in on the card.
 */
package com.quadazo.peepostickers.adapter;

import android.content.Context;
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
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quadazo.peepostickers.R;
import com.quadazo.peepostickers.anim.TweenAnim;
import com.quadazo.peepostickers.models.DiscoverDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class addStickerDirectToPack extends RecyclerView.Adapter<addStickerDirectToPack.ViewHolder> {

    private Context context;
    private List<DiscoverDTO> stickerList = new ArrayList<>();
    /**
     * URIs already present in the target pack. Membership is an exact string match against
     * DiscoverDTO.getUri(), and a null set becomes an empty one, so every sticker then starts as
     * usable.
     */
    private Set<String> usedStickerUrls;
    private OnPackClickListener listener;

    public interface OnPackClickListener {
        void onPackClicked(DiscoverDTO sticker);
    }

    /**
     * The list and set are stored as passed. A null list becomes an empty one, so getItemCount
     * returns 0 instead of failing.
     */
    public addStickerDirectToPack(Context context, List<DiscoverDTO> stickerList,
                                  Set<String> usedStickerUrls,
                                  OnPackClickListener listener) {
        this.context = context;
        this.stickerList = (stickerList != null) ? stickerList : new ArrayList<>();
        this.usedStickerUrls = (usedStickerUrls != null) ? usedStickerUrls : new HashSet<>();
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.details_add_sticker_direct_to_pack, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DiscoverDTO sticker = stickerList.get(position);

        // Estado por defecto
        holder.textUsed.setVisibility(View.GONE);
        boolean isUsed = usedStickerUrls.contains(sticker.getUri());

        // sizeMultiplier(0.7f) decodes at 70% of the target size, so a 200 px cell loads about a
        // 140 px image. PREFER_RGB_565 aims for 2 bytes per pixel instead of 4.
        Glide.with(context)
                .load(sticker.getUri())
                .sizeMultiplier(0.7f)
                .placeholder(R.drawable.ic_placeholder_sticker)
                .format(DecodeFormat.PREFER_RGB_565)      // ✅ Ahorro de memoria
                .encodeQuality(70)                        // ✅ Optimización
                .listener(new RequestListener<Drawable>() {

                    // Both callbacks return false, so Glide still places the loaded drawable or
                    // the failure result into imageCard itself.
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
                .into(holder.imageCard);

        // Holders are recycled between used and unused stickers, so both branches set alpha,
        // enabled, clickable and the label explicitly.
        if (isUsed) {
            holder.imageCard.setAlpha(0.40f);
            holder.cardElement.setEnabled(false);
            holder.cardElement.setClickable(false);
            holder.textUsed.setVisibility(View.VISIBLE);
        } else {
            holder.imageCard.setAlpha(1.0f);
            holder.cardElement.setEnabled(true);
            holder.cardElement.setClickable(true);
            holder.textUsed.setVisibility(View.GONE);
            // The lambda captures the sticker bound at this position. A tap restarts the scale-in
            // before notifying the callback, and with a null listener the tap does nothing.
            holder.cardElement.setOnClickListener(v -> {
                if (listener != null) {
                    TweenAnim.scaleIn(holder.cardElement, 150);
                    listener.onPackClicked(sticker);
                }
            });
        }

        if (holder.cardElement != null) { // Chequeo null por seguridad
            // scaleIn resets the card to 90% scale and alpha 0, then animates both to 1 over 150
            // ms. The card's alpha is separate from the 0.40 alpha set on the image inside it, so
            // the dimmed image stays dimmed.
            TweenAnim.scaleIn(holder.cardElement, 150);
        }
    }

    @Override
    public int getItemCount() {
        return stickerList.size();
    }

    /**
     * Looks up the card, the preview image and the used label once per inflated item, so binds
     * don't repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final CardView cardElement;
        final ImageView imageCard;
        final TextView textUsed;

        public ViewHolder(View itemView) {
            super(itemView);
            cardElement = itemView.findViewById(R.id.cardViewBox);
            imageCard = itemView.findViewById(R.id.sticker_preview);
            textUsed = itemView.findViewById(R.id.text_used_sticker);
        }
    }
}
