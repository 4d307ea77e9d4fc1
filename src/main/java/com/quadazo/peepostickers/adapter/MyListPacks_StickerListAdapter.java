/*
 * Shows a list of locally stored sticker packs as RecyclerView rows, each with a tray icon, up to
 * five sticker previews, a title and chips for animation type, sticker count and publisher.
 * onBindViewHolder first resets a recycled row to a placeholder look. It leaves the row that way
 * when the pack has no name, and otherwise fills it in and wires the taps: the card areas open
 * StickerPackDetailsActivity for the pack and the edit icon opens editPack. editPack and
 * deletePack each build a bottom-sheet dialog and store it in shared fields, so each new sheet
 * replaces the stored dialog and behavior. Confirming a delete removes the pack from local storage
 * and from the displayed list, notifies the adapter and passes the pack to the listener.
 */
package com.quadazo.peepostickers.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quadazo.peepostickers.CenterApplication;
import com.quadazo.peepostickers.R;
import com.quadazo.peepostickers.activities.StickerPackDetailsActivity;
import com.quadazo.peepostickers.anim.TweenAnim;
import com.quadazo.peepostickers.models.MappingDTO;
import com.quadazo.peepostickers.sticker.Sticker;
import com.quadazo.peepostickers.sticker.StickerLocal_Book;
import com.quadazo.peepostickers.sticker.StickerPack;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are bound from stickerPacksFiltred, and deletions are applied to that list so the row count
 * and notifications stay in step.
 */
public class MyListPacks_StickerListAdapter extends RecyclerView.Adapter<MyListPacks_StickerListAdapter.ViewHolder> {

    private Context context;
    private Activity activity;
    /**
     * Backs getItemCount and onBindViewHolder, and deletePack removes packs from it.
     */
    private List<StickerPack> stickerPacksFiltred;
    private final List<StickerPack> stickerPacks;

    private BottomSheetDialog mBottomSheetDialog;
    private BottomSheetBehavior mBehavior;

    /**
     * Called only from the delete confirmation, with the deleted pack, and skipped when null.
     */
    private OnAddButtonClickedListener listener;

    /**
     * The activity parameter is stored but all view and resource work here goes through context or
     * the views' own contexts.
     */
    public MyListPacks_StickerListAdapter(Activity activity, List<StickerPack> stickerPacks, OnAddButtonClickedListener listener, Context context) {
        this.activity = activity;
        this.listener = listener;
        // Both fields fall back to a new empty list when the argument is null. Otherwise both hold
        // the caller's list object itself, so removing through stickerPacksFiltred also changes
        // the caller's list.
        this.stickerPacks = stickerPacks != null ? stickerPacks : new ArrayList<StickerPack>();
        this.stickerPacksFiltred = stickerPacks == null ? new ArrayList<StickerPack>() : stickerPacks;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only so the layout params resolve.
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mylistpacks_sticker_packs_list_item, parent, false);
        return new ViewHolder(layout);
    }


    @Override
    public int getItemCount() {
        // After a deletion removes an entry, notifyItemRemoved reports that same index, which
        // keeps this count and the shown rows consistent.
        return stickerPacksFiltred.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final StickerPack pack = stickerPacksFiltred.get(position);

        // A recycled row may have its main layout hidden. Showing it and lifting the max height
        // means every bind starts from the same full-size row.
        if (holder.mainStickerLayout != null && holder.mainStickerLayout.getVisibility() != View.VISIBLE) {
            holder.mainStickerLayout.setVisibility(View.VISIBLE);
            holder.mainStickerLayout.setMaxHeight(Integer.MAX_VALUE);
        }

        if (holder.editSticker != null) {
            holder.editSticker.setVisibility(View.VISIBLE);
        }

        // Placeholder state: the chip contents are hidden and the title and chips get the
        // button_base background. The named-pack branch below undoes both.
        if (holder.isAnimCardContent != null) {
            holder.isAnimCardContent.setVisibility(View.INVISIBLE);
        }
        if (holder.stickerCountCardContent != null) {
            holder.stickerCountCardContent.setVisibility(View.INVISIBLE);
        }
        if (holder.authorCardContent != null) {
            holder.authorCardContent.setVisibility(View.INVISIBLE);
        }

        // Card content
        if (holder.stickerTitle != null) {
            holder.stickerTitle.setBackground(AppCompatResources.getDrawable(
                    context,
                    R.drawable.button_base
            ));
        }
        if (holder.isAnimCard != null) {
            holder.isAnimCard.setBackground(AppCompatResources.getDrawable(
                    context,
                    R.drawable.button_base
            ));
        }
        if (holder.stickerCountCard != null) {
            holder.stickerCountCard.setBackground(AppCompatResources.getDrawable(
                    context,
                    R.drawable.button_base
            ));
        }
        if (holder.authorCard != null) {
            holder.authorCard.setBackground(AppCompatResources.getDrawable(
                    context,
                    R.drawable.button_base
            ));
        }


        // TextUtils.isEmpty is true for null as well as "", so a pack with no name gets a
        // placeholder row. Tapping its card only shows a short toast, and the edit icon and the
        // other cards get no listener.
        if (TextUtils.isEmpty(pack.getName())) {

            if (holder.stickerTitle != null) {
                holder.stickerTitle.setText(context.getString(R.string.pack_set_name));
            }

            if (holder.cardSelected != null) {
                holder.cardSelected.setOnClickListener(v -> {
                    Toast.makeText(context, context.getString(R.string.general_error_geoblock), Toast.LENGTH_SHORT).show();
                });
            }
            // A recycled row drops the previous pack's listeners and images.
            if (holder.editSticker != null) holder.editSticker.setOnClickListener(null);
            if (holder.secundaryCard != null) holder.secundaryCard.setOnClickListener(null);
            if (holder.cardLogo != null) holder.cardLogo.setOnClickListener(null);
            // Clearing cancels any pending Glide load on these views, so an image requested for
            // the pack this row held before cannot land in the placeholder. These six views are
            // used without a null check, so the row layout must contain them.
            for (ImageView imageView : new ImageView[]{holder.logoView, holder.imageView_1, holder.imageView_2, holder.imageView_3, holder.imageView_4, holder.imageView_5}) {
                Glide.with(imageView.getContext()).clear(imageView);
            }
        } else {

            if (holder.stickerTitle != null) {
                holder.stickerTitle.setBackground(null);
            }

            Spanned titulo;
            if (!TextUtils.isEmpty(pack.getName())) {
                // Html.fromHtml reads the name as HTML, so tags and entities such as &amp; are
                // rendered rather than shown as literal text.
                titulo = Html.fromHtml(pack.getName());

                if (holder.stickerTitle != null) {
                    holder.stickerTitle.setText(titulo);
                }

            } else {
                if (holder.stickerTitle != null) {
                    holder.stickerTitle.setText(context.getString(R.string.pack_set_name));
                }

            }

            if (holder.isAnimCard != null) {
                holder.isAnimCard.setBackground(null);
            }
            if (holder.stickerCountCard != null) {
                holder.stickerCountCard.setBackground(null);
            }
            if (holder.authorCard != null) {
                holder.authorCard.setBackground(null);
            }

            if (holder.isAnimCardContent != null) {
                holder.isAnimCardContent.setVisibility(View.VISIBLE);
            }
            if (holder.stickerCountCardContent != null) {
                holder.stickerCountCardContent.setVisibility(View.VISIBLE);
            }
            if (holder.authorCardContent != null) {
                holder.authorCardContent.setVisibility(View.VISIBLE);
            }

            // The logo is cleared before the tray check, so a pack without a tray URI shows an
            // empty logo rather than the previous pack's icon.
            Glide.with(holder.logoView.getContext()).clear(holder.logoView);
            // A load starts only when the URI is non-null and its string form is non-empty.
            // CenterInside scales the icon down to fit without cropping, and the placeholder
            // drawable shows until the load finishes.
            if (pack.getTrayImageUri() != null && !TextUtils.isEmpty(pack.getTrayImageUri().toString())) {
                RequestBuilder<Drawable> loadIconSticker = Glide
                        .with(context)
                        .load(pack.getTrayImageUri())
                        .optionalTransform(new CenterInside())
                        .placeholder(R.drawable.ic_placeholder_sticker)
                        .listener(new RequestListener<Drawable>() {
                            // Returning false from both callbacks lets Glide go on to place the
                            // result or the error state into the target as usual.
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
                        });

                loadIconSticker.into(holder.logoView);
            }

            // With no stickers the list stays empty, so imagesToShow becomes 0 and every preview
            // view stays cleared.
            List<Sticker> stickers = new ArrayList<Sticker>();
            if (pack.getStickers() != null && !pack.getStickers().isEmpty()) {
                stickers = MappingDTO.mappingStickerToList(pack.getStickers());
            }

            // Determina cuántas imágenes mostrar (máximo 5, pero no más de las disponibles)
            int imagesToShow = Math.min(5, stickers.size());
            // Example: a pack with 3 stickers gives imagesToShow = 3. Stickers 0 to 2 load into
            // imageView_1 to imageView_3, while views 4 and 5 stay empty after the clearing loop.
            ImageView[] imageViews = {
                    holder.imageView_1,
                    holder.imageView_2,
                    holder.imageView_3,
                    holder.imageView_4,
                    holder.imageView_5
            };

            for (ImageView imageView : imageViews) {
                Glide.with(imageView.getContext()).clear(imageView); // Liberar memoria de la imagen anterior
            }

            for (int i = 0; i < imagesToShow; i++) {
                final ImageView imagenHolder = imageViews[i];

                // Static packs are decoded with asBitmap into a single still image.
                if (!pack.getAnimated()) {
                    RequestBuilder<Bitmap> loadSticker = Glide
                            .with(context)
                            .asBitmap()
                            .load(stickers.get(i).getUriAsUri())
                            .placeholder(R.drawable.ic_placeholder_sticker)
                            .listener(new RequestListener<Bitmap>() {

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                            Target<Bitmap> target, boolean isFirstResource) {
                                    return false;
                                }


                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model,
                                                               Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                    // Once the bitmap arrives, the view's background is removed so
                                    // only the sticker shows. Returning false still lets Glide set
                                    // the bitmap.
                                    imagenHolder.setBackground(null);

                                    return false;
                                }
                            });

                    loadSticker.into(imageViews[i]);

                } else {
                    // With the application's isAndroid9OrAbove flag set, the sticker is loaded as
                    // a Drawable, which Glide can hand back in animated form. Without the flag,
                    // the else branch decodes a still Bitmap as for static packs.
                    if (CenterApplication.getInstance().isAndroid9OrAbove) {
                        // sizeMultiplier(0.7f) decodes at 70% of the target view size.
                        // PREFER_RGB_565 asks for 2-byte pixels where the image allows it, and
                        // encodeQuality(70) sets the quality Glide uses when it writes transformed
                        // bitmaps to its disk cache.
                        RequestBuilder<Drawable> loadStickerAnim = Glide
                                .with(context)
                                .load(stickers.get(i).getUriAsUri())
                                .sizeMultiplier(0.7f) // Usar tamaño constante
                                .placeholder(R.drawable.ic_placeholder_sticker)
                                .format(DecodeFormat.PREFER_RGB_565)
                                .encodeQuality(70)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                                Target<Drawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model,
                                                                   Target<Drawable> target, DataSource dataSource,
                                                                   boolean isFirstResource) {
                                        // Limpiar el fondo si es necesario
                                        imagenHolder.setBackground(null);
                                        return false;
                                    }
                                });

                        loadStickerAnim.into(imageViews[i]);
                    } else {
                        RequestBuilder<Bitmap> loadStickerAnimOld = Glide
                                .with(context)
                                .asBitmap()
                                .load(stickers.get(i).getUriAsUri())
                                .placeholder(R.drawable.ic_placeholder_sticker)
                                .listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        imagenHolder.setBackground(null);
                                        return false;
                                    }
                                });

                        loadStickerAnimOld.into(imageViews[i]);
                    }
                }
            }


            // The count chip appears only when the pack has stickers, and it is hidden with GONE
            // so it takes no space. The text is the size of getActualStickers over the size of
            // getStickers; for example, 12 and 30 give "12/30".
            if (pack.getStickers() != null && !pack.getStickers().isEmpty()) {
                if (holder.stickerCountCard != null) {
                    holder.stickerCountCard.setVisibility(View.VISIBLE);
                }
                if (holder.stickerCountText != null) {
                    holder.stickerCountText.setText(
                            String.valueOf(pack.getActualStickers().size()) + "/" +
                                    String.valueOf(pack.getStickers().size()));
                }
            } else {
                if (holder.stickerCountCard != null) {
                    holder.stickerCountCard.setVisibility(View.GONE);
                }
            }

            // The type chip text comes from getAnimated: general_text_static for false and
            // general_text_animated for true.
            if (!pack.getAnimated()) {
                if (holder.isAnimText != null) {
                    holder.isAnimText.setText(context.getString(R.string.general_text_static));
                }
            } else {
                if (holder.isAnimText != null) {
                    holder.isAnimText.setText(context.getString(R.string.general_text_animated));
                }

            }

            // A null or empty publisher hides the author chip with GONE, so the chip row closes
            // up.
            if (pack.getPublisher() != null && !pack.getPublisher().isEmpty()) {
                if (holder.authorCard != null) {
                    holder.authorCard.setVisibility(View.VISIBLE);
                }
                if (holder.authorText != null) {
                    holder.authorText.setText(pack.getPublisher());
                }
            } else {
                if (holder.authorCard != null) {
                    holder.authorCard.setVisibility(View.GONE);
                }

            }
            // The lambda captures this bind's pack object, so editPack edits and saves that same
            // object, which is also the one held in the list.
            if (holder.editSticker != null) {
                holder.editSticker.setOnClickListener(v -> {
                    // The row's position at tap time, which an earlier delete may have changed.
                    // editPack passes it on for the row refresh.
                    editPack(context, pack, holder.getBindingAdapterPosition());
                });
            }

            // The main card, the secondary card and the logo card all open the same details screen
            // for this pack.
            if (holder.cardSelected != null) {
                holder.cardSelected.setOnClickListener(v -> {
                    openLocalPack(v, context, pack);
                });
            }

            if (holder.secundaryCard != null) {
                holder.secundaryCard.setOnClickListener(v -> {
                    openLocalPack(v, context, pack);
                });
            }

            if (holder.cardLogo != null) {
                holder.cardLogo.setOnClickListener(v -> {
                    openLocalPack(v, context, pack);

                });
            }
        }
    }


    /**
     * The context argument builds the Intent, and the tapped view's own context starts it. The
     * extras carry the pack identifier under "sticker_pack" and the value "Local" under
     * "PackFrom".
     */
    public void openLocalPack(View v, Context context, StickerPack pack) {
        Intent intent;
        intent = new Intent(context, StickerPackDetailsActivity.class);
        intent.putExtra("sticker_pack", pack.getIdentifier());
        intent.putExtra("PackFrom", "Local");

        v.getContext().startActivity(intent);
    }

    /**
     * Shows a confirmation sheet with the pack's icon, name, publisher, count and type. position
     * is used only as a fallback row refresh when the pack is no longer found in the list.
     */
    public void deletePack(Context context, StickerPack pack, int stickerFinalSize, int position) {
        // Any sheet opened earlier is collapsed if it is still expanded, before its dialog and
        // behavior fields are replaced by the new sheet.
        if (mBehavior != null) {
            if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }

        final View view;

        // The root is null because the BottomSheetDialog supplies the parent when setContentView
        // is called.
        view = LayoutInflater.from(context).inflate(R.layout.mylistpacks_confirm_delete_pack, null);
        mBottomSheetDialog = new BottomSheetDialog(context);
        mBottomSheetDialog.setContentView(view);

        // design_bottom_sheet is the Material container around the content. It is made transparent
        // so only the layout's own background shows, then set to expanded so it opens fully, and
        // made hideable so a downward swipe can dismiss it.
        FrameLayout bottomSheet = mBottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            mBehavior = BottomSheetBehavior.from(bottomSheet);
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            mBehavior.setHideable(true);
        }

        final ImageView img = view.findViewById(R.id.pack_Icon);
        final ProgressBar imgLoad = view.findViewById(R.id.sticker_preview_loading);
        final TextView packName = view.findViewById(R.id.pack_name);
        final TextView packAuthor = view.findViewById(R.id.pack_author);
        final TextView packSize = view.findViewById(R.id.pack_size);
        final TextView packAnimated = view.findViewById(R.id.pack_animated);


        packName.setText(pack.getName());
        packAuthor.setText(pack.getPublisher());
        // getActualStickers and getStickers are read without a null check here, so the pack must
        // have both lists; the count uses the same actual/total form as the row.
        packSize.setText(String.valueOf(pack.getActualStickers().size()) + "/" + String.valueOf(pack.getStickers().size()));

        if (pack.getAnimated() == true) {
            packAnimated.setText(context.getString(R.string.general_text_animated));
        } else {
            packAnimated.setText(context.getString(R.string.general_text_static));
        }

        // The loading spinner is hidden whether the tray icon loads or fails, and returning false
        // keeps Glide's normal handling of the result.
        Glide
                .with(img.getContext())
                .load(pack.getTrayImageUri())
                .sizeMultiplier(0.7f)
                .placeholder(R.drawable.ic_placeholder_sticker)
                .format(DecodeFormat.PREFER_RGB_565)
                .encodeQuality(70)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        imgLoad.setVisibility(View.GONE);

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        imgLoad.setVisibility(View.GONE);

                        return false;
                    }
                })
                .into(img);

        // Cancel only dismisses the sheet; nothing is deleted and no notification is sent.
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            if (mBottomSheetDialog != null) {
                if (mBottomSheetDialog.isShowing()) {
                    mBottomSheetDialog.dismiss();
                }
            }
        });

        // The order is: delete the pack from storage, update the list and the adapter, notify the
        // listener, then close the sheet.
        view.findViewById(R.id.btn_remove).setOnClickListener(v -> {
            TweenAnim.scaleIn(v, 350);

            StickerLocal_Book.deletePackById(pack.getIdentifier());

            // The index is found again by identifier rather than trusted from position, because
            // earlier removals can shift rows. Example: with [A, B, C], deleting B finds index 1,
            // removes it and reports notifyItemRemoved(1). If B is no longer in the list,
            // notifyItemChanged(position) only rebinds that row.
            int index = -1;
            for (int i = 0; i < stickerPacksFiltred.size(); i++) {
                // Identifiers are compared with equals on the listed pack's identifier, so each
                // listed pack needs a non-null identifier.
                if (stickerPacksFiltred.get(i).getIdentifier().equals(pack.getIdentifier())) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {

                stickerPacksFiltred.remove(index);
                notifyItemRemoved(index); // Notify RecyclerView about removal
            } else {
                notifyItemChanged(position); // Refresh item if not found
            }

            if (listener != null) {
                listener.onAddButtonClicked(pack);
            }

            if (mBottomSheetDialog != null) {
                if (mBottomSheetDialog.isShowing()) {
                    mBottomSheetDialog.dismiss();
                }
            }
        });

        // The sheet is shown only after its content and both button listeners are in place.
        mBottomSheetDialog.show();
    }

    /**
     * Opens a sheet for renaming the pack, showing its sticker count and type, with a button that
     * leads to deletePack. position is the adapter position that the edit-icon click passed in,
     * and it is used to refresh that row after a save.
     */
    public void editPack(Context context, StickerPack pack, int position) {

        if (mBehavior != null) {
            if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }

        final View view;

        view = LayoutInflater.from(context).inflate(R.layout.mylistpacks_edit_new_pack_sheet, null);

        mBottomSheetDialog = new BottomSheetDialog(context);
        mBottomSheetDialog.setContentView(view);

        FrameLayout bottomSheet = mBottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            mBehavior = BottomSheetBehavior.from(bottomSheet);
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            mBehavior.setHideable(true);
        }
        mBottomSheetDialog.show();

        final TextInputEditText inputName = view.findViewById(R.id.pack_name);
        final TextInputLayout inputNameLayout = view.findViewById(R.id.pack_name_layout);
        final TextView isAnimatedText = view.findViewById(R.id.isAnimatedButtonText);
        final TextView amountText = view.findViewById(R.id.amount_text);

        inputName.setText(pack.getName());
        // As in deletePack, both sticker lists are read without a null check, so they must be
        // present.
        amountText.setText(String.valueOf(pack.getActualStickers().size()) + "/" + String.valueOf(pack.getStickers().size()));

        if (!pack.getAnimated()) {
            isAnimatedText.setText(R.string.general_text_static);
        } else {
            isAnimatedText.setText(R.string.general_text_animated);
        }

        view.findViewById(R.id.edit_pack).setOnClickListener(v -> {

            // getText() may be null, which is treated as an empty name. The input is trimmed, so "
            // Cats " is saved as "Cats", and a name of only spaces becomes empty.
            final String packName = inputName.getText() == null ? "" : inputName.getText().toString().trim();
            // An empty name puts the error message on the field and returns, leaving the sheet
            // open; a valid name clears any earlier error.
            if (packName.isEmpty()) {
                inputNameLayout.setError(context.getString(R.string.create_and_edit_pack_name_hit_error));
                return;
            } else {
                inputNameLayout.setError(null);
            }

            // The name is changed on the pack object itself, which is the object the list holds,
            // so the rebind after notifyItemChanged shows the new name.
            pack.setName(packName);
            StickerLocal_Book.saveSpecificPack(pack);

            if (mBottomSheetDialog != null) {
                if (mBottomSheetDialog.isShowing()) {
                    mBottomSheetDialog.dismiss();
                }
            }

            // Rebinds only the row at the given position; the list's order and size stay the same.
            notifyItemChanged(position);
        });

        // Listener para el botón de borrar
        View btnDelete = view.findViewById(R.id.button_delete_pack);
        // The delete button is optional in the layout. The edit sheet is dismissed before
        // deletePack opens its own sheet in the shared mBottomSheetDialog field.
        if (btnDelete != null) {
            btnDelete.setOnClickListener(v -> {

                if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                    mBottomSheetDialog.dismiss();
                }

                // The stored position is passed on so the delete sheet can fall back to refreshing
                // that row.
                deletePack(context, pack, pack.getStickers().size(), position);
            });
        }
    }

    /**
     * Callback that the adapter invokes with each pack deleted through the confirmation sheet,
     * after the list and adapter have been updated.
     */
    public interface OnAddButtonClickedListener {
        void onAddButtonClicked(StickerPack pack);
    }

    /**
     * Looks up each row view once per holder. A lookup returns null when the layout lacks that id,
     * which is why binding checks most fields first; the logo and the five preview views are used
     * unchecked, so the layout must contain them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ConstraintLayout mainStickerLayout;
        final LinearLayout secundaryCard;
        final CardView cardSelected;
        final CardView cardLogo;
        final CardView editSticker;
        final ImageView logoView;
        final TextView stickerTitle;
        final TextView isAnimText;
        final TextView stickerCountText;
        final TextView authorText;
        final CardView isAnimCard;
        final CardView stickerCountCard;
        final CardView authorCard;
        final LinearLayout isAnimCardContent;
        final LinearLayout stickerCountCardContent;
        final LinearLayout authorCardContent;
        final LinearLayout stickerSpaceBot;
        final ImageView imageView_1;
        final ImageView imageView_2;
        final ImageView imageView_3;
        final ImageView imageView_4;
        final ImageView imageView_5;

        /**
         * The views are found by id on the inflated mylistpacks_sticker_packs_list_item row and
         * kept in final fields for reuse across binds.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mainStickerLayout = itemView.findViewById(R.id.main_sticker_layout);
            secundaryCard = itemView.findViewById(R.id.secundary_card);
            cardSelected = itemView.findViewById(R.id.sticker_card_view);
            cardLogo = itemView.findViewById(R.id.card_view_logo);
            editSticker = itemView.findViewById(R.id.edit_stickericon);
            logoView = itemView.findViewById(R.id.sticker_image_logo);
            stickerTitle = itemView.findViewById(R.id.sticker_title);
            isAnimText = itemView.findViewById(R.id.anim_text);
            stickerCountText = itemView.findViewById(R.id.count_text);
            authorText = itemView.findViewById(R.id.author_text);
            isAnimCard = itemView.findViewById(R.id.anim_card);
            stickerCountCard = itemView.findViewById(R.id.count_card);
            authorCard = itemView.findViewById(R.id.author_card);
            isAnimCardContent = itemView.findViewById(R.id.anim_card_content);
            stickerCountCardContent = itemView.findViewById(R.id.count_card_content);
            authorCardContent = itemView.findViewById(R.id.author_card_content);
            stickerSpaceBot = itemView.findViewById(R.id.sticker_space);
            imageView_1 = itemView.findViewById(R.id.sticker_image_1);
            imageView_2 = itemView.findViewById(R.id.sticker_image_2);
            imageView_3 = itemView.findViewById(R.id.sticker_image_3);
            imageView_4 = itemView.findViewById(R.id.sticker_image_4);
            imageView_5 = itemView.findViewById(R.id.sticker_image_5);
        }
    }
}
