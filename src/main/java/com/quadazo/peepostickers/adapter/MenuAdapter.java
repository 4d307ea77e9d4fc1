/*
 * Lists menu entries as cards, showing each name in Spanish or English according to the device
 * language. The entry whose JSON file name matches the selected one, ignoring case, gets the
 * active colors and a scale animation; all others get the inactive colors. Selecting a file
 * through setSelectedJsonFile rebinds every row so the highlight moves. Taps animate the card and
 * pass the entry and its position to the registered listener.
 */
package com.quadazo.peepostickers.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quadazo.peepostickers.R;
import com.quadazo.peepostickers.anim.TweenAnim;
import com.quadazo.peepostickers.models.MenuPOJO;

import java.util.List;
import java.util.Locale;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {
    /**
     * Rebinds the whole list because both the old and the new highlighted rows must be redrawn.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedJsonFile(String jsonFileName) {
        this.selectedJsonFile = jsonFileName;
        notifyDataSetChanged();
    }

    private final Context context;
    /**
     * Optional; taps do nothing beyond the animation until one is set.
     */
    private OnItemClickListener listener;
    private final List<MenuPOJO> menuList;
    private String selectedJsonFile = "";


    public MenuAdapter(Context context, List<MenuPOJO> menuList) {
        this.context = context;
        this.menuList = menuList;
    }

    public interface OnItemClickListener {
        void onItemClick(MenuPOJO menuPojo, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.x_menu_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final MenuPOJO pojo = menuList.get(position);
        // Only the language code counts: a locale such as es_MX gives es and the Spanish name, and
        // any other language gives the English one.
        String currentLanguage = Locale.getDefault().getLanguage();
        if (currentLanguage.equals("es")) {
            holder.item_text.setText(pojo.getItemNameES());
        } else {
            holder.item_text.setText(pojo.getItemNameEN());
        }

        // Both branches set the text color and tint, so a recycled row never keeps the highlight
        // of an earlier item.
        if (pojo.getItemJsonFile().equalsIgnoreCase(selectedJsonFile)) {
            holder.item_text.setTextColor(ContextCompat.getColor(context, R.color.base_menu_text));
            holder.item_cardBox.setBackgroundTintList(
                    ContextCompat.getColorStateList(holder.item_cardBox.getContext(), R.color.buttons_my_packs_background_active)
            );
            if (holder.item_cardBox != null) {
                TweenAnim.scaleIn(holder.item_cardBox, 350);
            }
        } else {
            holder.item_text.setTextColor(ContextCompat.getColor(context, R.color.base_c_text));
            holder.item_cardBox.setBackgroundTintList(
                    ContextCompat.getColorStateList(holder.item_cardBox.getContext(), R.color.buttons_my_packs_background_inactive)
            );
        }

        // The position captured at bind time is what the listener receives.
        holder.item_card.setOnClickListener(v -> {
            if (holder.item_cardBox != null) {
                TweenAnim.scaleIn(holder.item_cardBox, 350);
            }
            if (listener != null) {
                listener.onItemClick(pojo, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView item_text;
        private LinearLayout item_card;
        private CardView item_cardBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            item_text = itemView.findViewById(R.id.item_text);
            item_card = itemView.findViewById(R.id.item_card);
            item_cardBox = itemView.findViewById(R.id.item_card_box);
        }
    }
}
