/*
 * Builds bottom sheets for several screens on one setup from createSheet. openLink confirms before
 * handing an address to ACTION_VIEW. addStickerToPack reads the user's packs of one kind from
 * StickerLocal_Book and lists them. Picking one puts the sticker into the pack, saves the pack,
 * sets MainActivity.forceRefreshMyPacks and closes the sheet. Each method inflates its layout with
 * no parent, wraps it through createSheet and shows the dialog itself.
 */
package com.quadazo.peepostickers.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadazo.peepostickers.R;
import com.quadazo.peepostickers.activities.MainActivity;
import com.quadazo.peepostickers.adapter.addStickerToPackListAdapter;
import com.quadazo.peepostickers.anim.TweenAnim;
import com.quadazo.peepostickers.models.DiscoverDTO;
import com.quadazo.peepostickers.sticker.StickerLocal_Book;
import com.quadazo.peepostickers.sticker.StickerPack;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

/**
 * Bottom sheets shared by several screens.
 */
public class DialogsControl {

    /**
     * Asks first in the x_open_link sheet; its open button sends the address to ACTION_VIEW.
     */
    public static void openLink(Context context, String url) {
        // No parent is given because setContentView in createSheet places the view in the sheet's
        // own container.
        View contentView = LayoutInflater.from(context).inflate(R.layout.x_open_link, null);
        BottomSheetDialog bottomSheetDialog = createSheet(context, contentView);

        View btn_open = contentView.findViewById(R.id.btn_open);
        btn_open.setOnClickListener(v -> {
            TweenAnim.scaleIn(btn_open, 350);
            bottomSheetDialog.dismiss();
            // The address is parsed as given; a value with no scheme goes to ACTION_VIEW
            // unchanged.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        });
        bottomSheetDialog.show();
    }

    /**
     * Lists the user's packs of the sticker's kind (isAnimated[0], as the preview load left it).
     * Picking a pack puts the sticker into its first empty slot and saves the pack.
     */
    public static void addStickerToPack(Context context, DiscoverDTO sticker, boolean[] isAnimated) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.x_add_sticker_to_pack, null);
        BottomSheetDialog bottomSheetDialog = createSheet(context, contentView);
        // Shown before the list is built, so the loading box is the first state. It is hidden
        // again later in this same call once the adapter is set.
        bottomSheetDialog.show();

        LinearLayout loading_box = contentView.findViewById(R.id.loading_box);
        LinearLayout empty_box = contentView.findViewById(R.id.empty_box);
        CardView btn_cancel = contentView.findViewById(R.id.btn_cancel);
        RecyclerView pack_list = contentView.findViewById(R.id.pack_list);

        loading_box.setVisibility(View.VISIBLE);
        empty_box.setVisibility(View.GONE);

        btn_cancel.setOnClickListener(v -> {
            TweenAnim.scaleIn(btn_cancel, 350);
            // The check skips dismiss when the sheet has already been swiped away.
            if (bottomSheetDialog.isShowing()) bottomSheetDialog.dismiss();
        });

        // isAnimated[0] is read once here; a later change to the array does not refilter this
        // list.
        ArrayList<StickerPack> packs = StickerLocal_Book.getIsAnimatedStickerPacks(isAnimated[0]);
        pack_list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // The callback receives the pack the user tapped, and the sticker's address is parsed into
        // a Uri for it.
        addStickerToPackListAdapter adapter = new addStickerToPackListAdapter(context, packs, sticker.getUri(), pack -> {
            // -1 means every slot of the pack is taken; nothing is converted or saved then.
            int slot = pack.addStickerToFirstEmptySlot(Uri.parse(sticker.getUri()), context);
            // A slot index of 0 or more means the sticker was placed.
            if (slot >= 0) {
                // Saves only this pack. The static flag makes the My Packs screen reload the next
                // time it checks the flag.
                StickerLocal_Book.saveSpecificPack(pack);
                MainActivity.forceRefreshMyPacks = true;
                Toast.makeText(context, R.string.add_sticker_to_list_pack_sticker_added, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.add_sticker_to_list_pack_sticker_full, Toast.LENGTH_SHORT).show();
            }
            // The sheet closes whether the sticker was added or the pack was full.
            if (bottomSheetDialog.isShowing()) bottomSheetDialog.dismiss();
        });
        pack_list.setAdapter(adapter);

        loading_box.setVisibility(View.GONE);
        // With no pack of this kind, the empty box replaces the list.
        if (packs.isEmpty()) {
            pack_list.setVisibility(View.GONE);
            empty_box.setVisibility(View.VISIBLE);
        } else {
            empty_box.setVisibility(View.GONE);
            pack_list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same sheet setup as the adapters: transparent container, expanded, swipe to hide.
     */
    private static BottomSheetDialog createSheet(Context context, View contentView) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(contentView);

        // design_bottom_sheet is the Material frame that holds the content. When it is not found,
        // the sheet keeps its default background and state.
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            // Expanded shows the whole content at once without a first drag, and hideable lets a
            // downward swipe dismiss the sheet.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setHideable(true);
        }
        return bottomSheetDialog;
    }
}
