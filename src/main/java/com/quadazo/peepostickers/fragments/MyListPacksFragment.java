/*
 * Shows the locally stored sticker packs in a list, lets the user narrow it to static or animated
 * packs, and opens a bottom sheet to create a new pack. onViewCreated binds the views, shows only
 * a progress box, then wires the recycler, the filter buttons and the create buttons before the
 * first load. loadLocalSticker is the single refresh path: it refills visibleList from
 * StickerLocal_Book under the current filterType and switches between the list and the empty
 * state. It runs on resume, on a filter change, from the adapter's add callback, from refreshList
 * and after a pack is created.
 */
package com.quadazo.peepostickers.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadazo.peepostickers.R;
import com.quadazo.peepostickers.activities.MainActivity;
import com.quadazo.peepostickers.adapter.MyListPacks_StickerListAdapter;
import com.quadazo.peepostickers.anim.TweenAnim;
import com.quadazo.peepostickers.sticker.StickerLocal_Book;
import com.quadazo.peepostickers.sticker.StickerPack;
import com.quadazo.peepostickers.utils.StickerPackValidator;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class MyListPacksFragment extends Fragment {
    private static final String TAG = "MyListPacksFragment";
    /**
     * Debounce window in milliseconds for the create buttons; for example, taps at 1000 and 1500
     * ms differ by 500, which is under 700, so the second is ignored, while a tap at 1800 ms (800
     * apart) opens a sheet.
     */
    private static final long OPEN_CREATE_PACK_DELAY = 700;
    /**
     * Both create cards get the same click listener; the three filter cards pair with the three
     * filter texts below.
     */
    private CardView createNewPack,
                     createNewPack2,
                     bfilterAll,
                     bfilterStatic,
                     bfilterAnimated,
                     newPack_1;
    private TextView btextfilterAll,
                     btextfilterStatic,
                     btextfilterAnimated;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MyListPacks_StickerListAdapter adapter;
    /**
     * Final and refilled in place, so the reference handed to the adapter in setupRecycler stays
     * the list that loadLocalSticker updates.
     */
    private final java.util.ArrayList<StickerPack> visibleList = new java.util.ArrayList<>();
    private LinearLayout progressBox,
                         menuContainer,
                         emptyBox;
    /**
     * Hold the sheet from the most recent showCreatePackDialog call; each call replaces them, and
     * the old behavior is collapsed first if it is still expanded.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private BottomSheetBehavior mBehavior;
    private Space newPack1Space;
    // 0 = all packs, 1 = static only, 2 = animated only
    private int filterType = 0;
    /**
     * Starting at 0 means the first tap always passes the debounce, since the current time minus 0
     * is far above 700.
     */
    private long lastCreatePackOpenTime = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mylistpacks_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireContext and requireActivity in the setup steps throw when the fragment is not
        // attached, so setup stops here in that case.
        if (!isAdded()) return;

        // Order matters: every later step reads the bound fields, and setupRecycler must create
        // the adapter before loadLocalSticker calls notifyDataSetChanged on it.
        bindViews(view);
        setupInitialUI();
        setupRecycler();
        setupFilters();
        setupCreatePackButtons();
        loadLocalSticker();
    }

    private void bindViews(@NonNull View view) {
        recyclerView = view.findViewById(R.id.sticker_pack_list);
        menuContainer = view.findViewById(R.id.Menu_Container);
        progressBox = view.findViewById(R.id.progress_box);
        emptyBox = view.findViewById(R.id.empty_box);
        createNewPack = view.findViewById(R.id.CreateButton);
        createNewPack2 = view.findViewById(R.id.CreateButton_2);
        bfilterAll = view.findViewById(R.id.AllButton);
        bfilterStatic = view.findViewById(R.id.StaticButton);
        bfilterAnimated = view.findViewById(R.id.AnimatedButton);
        btextfilterAll = view.findViewById(R.id.AllButtonText);
        btextfilterStatic = view.findViewById(R.id.StaticButtonText);
        btextfilterAnimated = view.findViewById(R.id.AnimatedButtonText);
        newPack_1 = view.findViewById(R.id.newPack_1);
        newPack1Space = view.findViewById(R.id.newPack_1_Space);
    }

    /**
     * Start with only the progress box showing; loadLocalSticker later fades it out and reveals
     * either the list with its menu or the empty box.
     */
    private void setupInitialUI() {
        if (menuContainer != null) menuContainer.setVisibility(View.GONE);
        if (recyclerView != null) recyclerView.setVisibility(View.GONE);
        if (emptyBox != null) emptyBox.setVisibility(View.GONE);
        if (newPack_1 != null) newPack_1.setVisibility(View.GONE);
        if (newPack1Space != null) newPack1Space.setVisibility(View.GONE);

        if (progressBox != null) TweenAnim.fadeIn(progressBox, 1f, 350);
    }

    /**
     * The adapter receives onAddClick, so an add action inside a row reloads the whole list from
     * storage.
     */
    private void setupRecycler() {
        layoutManager = new LinearLayoutManager(requireContext());
        adapter = new MyListPacks_StickerListAdapter(
                requireActivity(),
                visibleList,
                onAddClick,
                requireContext()
        );

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
    }

    /**
     * Field initializers run at construction, so this listener is already set when setupRecycler
     * passes it on; the clicked pack is ignored and everything is reloaded.
     */
    private final MyListPacks_StickerListAdapter.OnAddButtonClickedListener onAddClick = stickerPack -> loadLocalSticker();

    /**
     * Rebuilds visibleList from all stored packs under filterType, notifies the adapter, then
     * animates the visible sections to match.
     */
    private void loadLocalSticker() {
        visibleList.clear();

        java.util.ArrayList<StickerPack> allPacks = StickerLocal_Book.getAllStickerPacks();

        for (StickerPack pack : allPacks) {
            // A null animated flag counts as static, so such a pack shows under filter 1 and is
            // hidden under filter 2.
            boolean isAnimated = pack.getAnimated() != null && pack.getAnimated();

            // Filter 1 drops animated packs and filter 2 drops static ones; for example, with
            // filterType 2 a static pack hits the continue and is not added.
            if (filterType != 0) {
                if (filterType == 1 && isAnimated) continue;
                if (filterType == 2 && !isAnimated) continue;
            }

            visibleList.add(pack);
        }

        adapter.notifyDataSetChanged();

        // The empty box appears only when storage holds no packs and the filter is All; a filter
        // that matches nothing keeps the list and menu visible so the filter buttons stay
        // reachable.
        boolean shouldShowEmpty = visibleList.isEmpty() && filterType == 0 && allPacks.isEmpty();

        if (shouldShowEmpty) {
            if (recyclerView != null) recyclerView.setVisibility(View.GONE);
            if (menuContainer != null) menuContainer.setVisibility(View.GONE);
            if (progressBox != null) progressBox.setVisibility(View.GONE);
            if (newPack_1 != null) newPack_1.setVisibility(View.GONE);
            if (newPack1Space != null) newPack1Space.setVisibility(View.GONE);

            if (emptyBox != null) TweenAnim.fadeIn(emptyBox, 1f, 350);
        } else {
            // Each fade runs only when the view is not already in its target state, so repeated
            // reloads do not replay the animations.
            if (progressBox != null && progressBox.getVisibility() != View.GONE) {
                TweenAnim.fadeOut(progressBox, 350, 0f, View.GONE);
            }
            if (emptyBox != null && emptyBox.getVisibility() != View.GONE) {
                TweenAnim.fadeOut(emptyBox, 350, 0f, View.GONE);
            }
            if (recyclerView != null && recyclerView.getVisibility() != View.VISIBLE) {
                TweenAnim.fadeIn(recyclerView, 1f, 350);
            }
            if (menuContainer != null && menuContainer.getVisibility() != View.VISIBLE) {
                TweenAnim.fadeIn(menuContainer, 1f, 350);
            }
            if (newPack_1 != null && newPack_1.getVisibility() != View.VISIBLE) {
                TweenAnim.fadeIn(newPack_1, 1f, 350);
            }
            if (newPack1Space != null && newPack1Space.getVisibility() != View.VISIBLE) {
                TweenAnim.fadeIn(newPack1Space, 1f, 350);
            }
        }
    }

    /**
     * With true, reads storage again and clears MainActivity.forceRefreshMyPacks; with false, only
     * re-notifies the adapter with the current visibleList, without re-reading storage or
     * re-filtering. The adapter null check covers a call made before setupRecycler has run.
     */
    public void refreshList(boolean reloadFromStorage) {
        if (reloadFromStorage) {
            loadLocalSticker();
            MainActivity.forceRefreshMyPacks = false;
            return;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps the three cards to filter values 0, 1 and 2, which are the values loadLocalSticker
     * checks.
     */
    private void setupFilters() {
        bfilterAll.setOnClickListener(v -> applyFilter(0));
        bfilterStatic.setOnClickListener(v -> applyFilter(1));
        bfilterAnimated.setOnClickListener(v -> applyFilter(2));
    }

    /**
     * Sets the filter first so the reload uses it, resets all three buttons, highlights the chosen
     * one, then reloads; any value other than 0 or 1 highlights the Animated button.
     */
    private void applyFilter(int type) {
        filterType = type;
        resetFilterUI();

        if (filterType == 0) {
            activateFilter(bfilterAll, btextfilterAll);
        } else if (filterType == 1) {
            activateFilter(bfilterStatic, btextfilterStatic);
        } else {
            activateFilter(bfilterAnimated, btextfilterAnimated);
        }

        loadLocalSticker();
    }

    /**
     * Puts all three filter buttons back to the inactive colors so that only the one activated
     * afterwards stands out.
     */
    private void resetFilterUI() {
        bfilterAll.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.buttons_my_packs_background_inactive));
        bfilterStatic.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.buttons_my_packs_background_inactive));
        bfilterAnimated.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.buttons_my_packs_background_inactive));

        btextfilterAll.setTextColor(ContextCompat.getColor(getContext(), R.color.base_c_text));
        btextfilterStatic.setTextColor(ContextCompat.getColor(getContext(), R.color.base_c_text));
        btextfilterAnimated.setTextColor(ContextCompat.getColor(getContext(), R.color.base_c_text));
    }

    /**
     * Gives the chosen button the active tint and menu text color, then plays a scale animation on
     * both the card and its text.
     */
    private void activateFilter(@NonNull CardView button, @NonNull TextView text) {
        button.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.buttons_my_packs_background_active));
        text.setTextColor(ContextCompat.getColorStateList(requireContext(), R.color.base_menu_text));

        if (button != null) {
            TweenAnim.scaleIn(button, 350);
        }
        if (text != null) {
            TweenAnim.scaleIn(text, 350);
        }
    }


    /**
     * Both create buttons share one listener, so the debounce timestamp covers taps on either of
     * them.
     */
    private void setupCreatePackButtons() {
        View.OnClickListener clickListener = clickedView ->
        {
            long currentTime = System.currentTimeMillis();

            // Ignore repeated taps within the delay window
            if (currentTime - lastCreatePackOpenTime < OPEN_CREATE_PACK_DELAY) {
                return;
            }

            // The timestamp changes only when a tap is accepted, so the window is measured from
            // the last opened sheet rather than the last tap.
            lastCreatePackOpenTime = currentTime;

            // Only buttons currently visible are animated; newPack_1 and its space can be hidden
            // while the list is empty.
            if (createNewPack != null && createNewPack.getVisibility() == View.VISIBLE) {
                TweenAnim.scaleIn(createNewPack, 350);
            }

            if (createNewPack2 != null && createNewPack2.getVisibility() == View.VISIBLE) {
                TweenAnim.scaleIn(createNewPack2, 350);
            }

            showCreatePackDialog(clickedView.getContext());
        };

        createNewPack.setOnClickListener(clickListener);
        createNewPack2.setOnClickListener(clickListener);
    }

    /**
     * Choices live in one-element arrays because the click lambdas may only capture effectively
     * final locals; new arrays are made on every call, so each sheet starts at static and 24
     * stickers.
     */
    private void showCreatePackDialog(@NonNull Context context) {
        final boolean[] animated_sticker_pack = {false};

        // Collapses the previous sheet if it is still expanded before a new dialog replaces
        // mBottomSheetDialog and mBehavior.
        if (mBehavior != null && mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.mylistpacks_create_new_pack_sheet, null);

        mBottomSheetDialog = new BottomSheetDialog(context);
        mBottomSheetDialog.setContentView(view);

        // design_bottom_sheet is the Material container that holds the content; clearing its
        // background leaves the inflated layout's own background visible, and expanding it makes
        // the sheet open at full height.
        FrameLayout bottomSheet = mBottomSheetDialog.findViewById(R.id.design_bottom_sheet);

        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);

            mBehavior = BottomSheetBehavior.from(bottomSheet);
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            mBehavior.setHideable(true);
        }

        TextInputEditText packNameInput = view.findViewById(R.id.pack_name);
        TextInputLayout packNameLayout = view.findViewById(R.id.pack_name_layout);

        TextInputEditText packByInput = view.findViewById(R.id.pack_by);
        TextInputLayout packByLayout = view.findViewById(R.id.pack_by_layout);

        CardView bAnimatedSelector = view.findViewById(R.id.AnimatedButton);
        CardView bStaticSelector = view.findViewById(R.id.StaticButton);

        TextView bTextAnimatedSelector = view.findViewById(R.id.AnimatedButtonText);
        TextView bTextStaticSelector = view.findViewById(R.id.StaticButtonText);

        TextView bTextAmountSelector = view.findViewById(R.id.amount_text);
        CardView bAmountPlusSelector = view.findViewById(R.id.plusStickerCount);

        // The displayed count starts at 24 to match amount_of_stickers below; the two starting
        // values must be changed together.
        bTextAmountSelector.setText(String.valueOf(24));
        TextView bTextPlusSelector = view.findViewById(R.id.plusTextStickerCount);
        CardView bAmountLessSelector = view.findViewById(R.id.lessStickerCount);
        TextView bTextLessSelector = view.findViewById(R.id.lessTextStickerCount);

        // Marks the pack as animated and moves the highlight from the Static selector to the
        // Animated one.
        bAnimatedSelector.setOnClickListener(ignored_ -> {
            animated_sticker_pack[0] = true;

            bTextStaticSelector.setTextColor(ContextCompat.getColor(requireContext(), R.color.base_c_text));
            bStaticSelector.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.buttons_my_packs_background_inactive));

            bTextAnimatedSelector.setTextColor(ContextCompat.getColor(requireContext(), R.color.base_menu_text));
            bAnimatedSelector.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.buttons_my_packs_background_active));

            if (bAnimatedSelector != null){
                TweenAnim.scaleIn(bAnimatedSelector, 350);
            }

        });

        // Mirror of the Animated handler: marks the pack as static and moves the highlight back.
        bStaticSelector.setOnClickListener(ignored_ -> {
            animated_sticker_pack[0] = false;

            bTextAnimatedSelector.setTextColor(ContextCompat.getColor(requireContext(), R.color.base_c_text));
            bAnimatedSelector.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.buttons_my_packs_background_inactive));

            bTextStaticSelector.setTextColor(ContextCompat.getColor(requireContext(), R.color.base_menu_text));
            bStaticSelector.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.buttons_my_packs_background_active));

            if (bStaticSelector != null){
                TweenAnim.scaleIn(bStaticSelector, 350);
            }

        });

        // The count stays within StickerPackValidator.STICKER_COUNT_MIN and STICKER_COUNT_MAX; for
        // example, a plus tap at 24 shows 25, while a tap at a bound changes neither the number
        // nor the highlight.
        int[] amount_of_stickers = {24};
        // After a step up, the plus button is highlighted and the minus button is dimmed, so the
        // highlight follows the last arrow that changed the count.
        bAmountPlusSelector.setOnClickListener(ignored_ -> {
            int current = amount_of_stickers[0];
            if (current < StickerPackValidator.STICKER_COUNT_MAX) {
                amount_of_stickers[0] = current + 1;
                bTextAmountSelector.setText(String.valueOf(amount_of_stickers[0]));

                bTextLessSelector.setTextColor(ContextCompat.getColor(requireContext(), R.color.base_c_text));
                bAmountLessSelector.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.buttons_my_packs_background_inactive));

                bTextPlusSelector.setTextColor(ContextCompat.getColor(requireContext(), R.color.base_menu_text));
                bAmountPlusSelector.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.buttons_my_packs_background_active));

                if (bAmountPlusSelector != null){
                    TweenAnim.scaleIn(bAmountPlusSelector, 350);
                }
            }
        });


        // Step down with the same rule, moving the highlight to the minus button.
        bAmountLessSelector.setOnClickListener(ignored_ -> {
            int current = amount_of_stickers[0];
            if (current > StickerPackValidator.STICKER_COUNT_MIN) {
                amount_of_stickers[0] = current - 1;
                bTextAmountSelector.setText(String.valueOf(amount_of_stickers[0]));

                bTextPlusSelector.setTextColor(ContextCompat.getColor(requireContext(), R.color.base_c_text));
                bAmountPlusSelector.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.buttons_my_packs_background_inactive));

                bTextLessSelector.setTextColor(ContextCompat.getColor(requireContext(), R.color.base_menu_text));
                bAmountLessSelector.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.buttons_my_packs_background_active));

                if (bAmountLessSelector != null){
                    TweenAnim.scaleIn(bAmountLessSelector, 350);
                }
            }
        });

        // The name is trimmed and required: an input of only spaces becomes empty, shows the error
        // and keeps the sheet open. An empty author falls back to "User_Pack". On success it
        // creates the pack with the chosen count and type, reloads the list and closes the sheet.
        view.findViewById(R.id.create_new_pack).setOnClickListener(ignored -> {
            String packName = packNameInput.getText() == null ? "" : packNameInput.getText().toString().trim();

            if (packName.isEmpty()) {
                packNameLayout.setError(getString(R.string.create_and_edit_pack_name_hit_error));
                return;
            }

            // Clears an error left by an earlier empty attempt once a name is given.
            packNameLayout.setError(null);

            String packBy = packByInput.getText() == null ? "" : packByInput.getText().toString().trim();

            if (packBy.isEmpty()) {
                packBy = "User_Pack";
            }

            StickerLocal_Book.createNewPack(context, packName, packBy, amount_of_stickers[0], animated_sticker_pack[0]);

            // The reload keeps the current filter, so a new animated pack does not appear in the
            // list while the Static filter is active.
            loadLocalSticker();

            if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                mBottomSheetDialog.dismiss();
            }
        });

        // Shown only after every listener is wired, so no tap can reach an unset control.
        mBottomSheetDialog.show();
    }

    /**
     * onStart and the pause, stop, destroy and detach callbacks only log under TAG after calling
     * the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    /**
     * Reloads from storage each time the fragment resumes, so packs changed elsewhere show up; on
     * first display this follows the load already run in onViewCreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadLocalSticker();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }
}
