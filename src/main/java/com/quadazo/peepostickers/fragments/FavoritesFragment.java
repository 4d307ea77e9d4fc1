/*
 * Shows the user's favorite stickers in a three-column grid with an All / Static / Animated filter
 * and paged infinite scroll. Favorites are reloaded on a single background thread through
 * CenterApplication.loadFavoriteStickers. Then, on the main thread, the shared masterListFAV is
 * filtered and its first 15 entries are copied into visibleList, which the adapter draws.
 * Scrolling near the end appends the next 20 filtered entries. Every filter tap and every onResume
 * triggers a full reload that resets paging, and fade animations switch between the progress box,
 * the empty box and the grid with its menu.
 */
package com.quadazo.peepostickers.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadazo.peepostickers.CenterApplication;
import com.quadazo.peepostickers.R;
import com.quadazo.peepostickers.activities.MainActivity;
import com.quadazo.peepostickers.adapter.Favorites_StickerListAdapter;
import com.quadazo.peepostickers.anim.TweenAnim;
import com.quadazo.peepostickers.models.DiscoverDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FavoritesFragment extends Fragment {

    private static final String TAG = "FavoritesFragment";

    /**
     * One worker thread, so loads queued by onViewCreated, onResume and the filter buttons run one
     * after another and never overlap; it is shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Results are handed back to the UI thread here, since visibleList, the adapter and the views
     * are only changed on that thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The adapter holds this same list object, so it is cleared and refilled in place, followed by
     * notify calls, and never reassigned.
     */
    private final ArrayList<DiscoverDTO> visibleList = new ArrayList<>();
    /**
     * Example with 50 favorites passing the filter: the first page shows 15, and later pages bring
     * the count to 35, then 50.
     */
    private static final int FIRST_PAGE_SIZE = 15;
    private static final int PAGE_SIZE = 20;
    /**
     * This only counts pages; where the next page starts is taken from visibleList.size().
     */
    private int currentPage = 0;
    private boolean isLoadingPage = false;
    /**
     * Any value other than 0, 1 or 2 makes applyFilter return an empty list.
     */
    private int filterType = 0;//filter Type: 0 = All, 1 = Static, 2 = Animated

    private GridLayoutManager layoutManager;
    private Favorites_StickerListAdapter adapter;

    private LinearLayout viewBox;
    private LinearLayout emptyBox;
    private LinearLayout progressBox;
    private RecyclerView recyclerView;

    private LinearLayout menuContainer;
    private CardView discoverButton;
    private TextView textFilterAll, textFilterStatic, textFilterAnimated;
    private CardView filterAll, filterStatic, filterAnimated;

    public FavoritesFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.favorites_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        setupInitialUI();
        setupRecycler();
        setupListeners();

        loadInitialData();
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.sticker_pack_list);
        progressBox = view.findViewById(R.id.progress_box);
        emptyBox = view.findViewById(R.id.empty_box);
        viewBox = view.findViewById(R.id.view_box);

        menuContainer = view.findViewById(R.id.Menu_Container);
        discoverButton = view.findViewById(R.id.DiscoverButton);
        filterAll = view.findViewById(R.id.AllButton);
        textFilterAll = view.findViewById(R.id.AllButtonText);
        filterStatic = view.findViewById(R.id.StaticButton);
        textFilterStatic = view.findViewById(R.id.StaticButtonText);
        filterAnimated = view.findViewById(R.id.AnimatedButton);
        textFilterAnimated = view.findViewById(R.id.AnimatedButtonText);
    }

    /**
     * Start state: only the progress box is animated in, and the content stays hidden until data
     * arrives.
     */
    private void setupInitialUI() {
        if (viewBox != null) viewBox.setVisibility(View.GONE);
        if (emptyBox != null) emptyBox.setVisibility(View.GONE);
        if (menuContainer != null) menuContainer.setVisibility(View.GONE);

        if (progressBox != null) {
            TweenAnim.fadeIn(progressBox, 1f, 350);
        }
    }

    private void setupRecycler() {
        layoutManager = new GridLayoutManager(requireContext(), 3);
        adapter = new Favorites_StickerListAdapter(requireActivity(), visibleList, dto -> {}, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {

                // A page loads when the last visible position comes within 4 of the end. Example:
                // 15 items, first visible 3, 9 children gives 12 >= 11, so a load starts. This
                // also fires on upward scrolls, because dy is not checked.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisible = layoutManager.findFirstVisibleItemPosition();

                if (!isLoadingPage &&
                        (visibleItemCount + firstVisible) >= (totalItemCount - 4)) {
                    loadNextPage();
                }
            }
        });
    }

    private void loadInitialData() {
        executor.execute(() -> {

            // The favorites load runs off the main thread; masterListFAV is read only in the
            // posted block that follows it.
            CenterApplication.getInstance().loadFavoriteStickers();

            mainHandler.post(() -> {

                // With no favorites at all, the empty state is shown and the reset is skipped.
                if (CenterApplication.getInstance().masterListFAV.isEmpty()) {
                    showEmptyState();
                    return;
                }

                resetAndLoadFirstPage();
            });
        });
    }

    private void resetAndLoadFirstPage() {

        currentPage = 0;
        isLoadingPage = false;
        visibleList.clear();

        List<DiscoverDTO> filtered = applyFilter(CenterApplication.getInstance().masterListFAV);

        // The empty state is used only when the master list itself is empty. If just the filter
        // removes everything, the grid is shown with zero items and the filter menu stays visible.
        if (filtered.isEmpty() && CenterApplication.getInstance().masterListFAV.isEmpty()) {
            adapter.notifyDataSetChanged();
            showEmptyState();
            return;
        }

        // With 8 filtered items, end is min(15, 8) = 8, so the whole list fits on the first page.
        int end = Math.min(FIRST_PAGE_SIZE, filtered.size());
        visibleList.addAll(filtered.subList(0, end));
        adapter.notifyDataSetChanged();

        // Each view is animated only if it is not already in its target state, so the repeated
        // reloads from onResume do not replay the fades.
        if (emptyBox != null && emptyBox.getVisibility() != View.GONE) {
            emptyBox.setVisibility(View.GONE);
        }
        if (progressBox != null && progressBox.getVisibility() != View.GONE) {
            TweenAnim.fadeOut(progressBox, 350, 0f, View.GONE);
        }
        if (menuContainer != null && menuContainer.getVisibility() != View.VISIBLE) {
            TweenAnim.fadeIn(menuContainer, 1f, 350);
        }
        if (viewBox != null && viewBox.getVisibility() != View.VISIBLE) {
            TweenAnim.fadeIn(viewBox, 1f, 350);
        }
        if (recyclerView != null && recyclerView.getVisibility() != View.VISIBLE) {
            TweenAnim.fadeIn(recyclerView, 1f, 350);
        }

        currentPage = 1;
    }

    private void showEmptyState() {
        // Posting queues the animations after the current main-thread work, even when the caller
        // is already on that thread.
        mainHandler.post(() -> {
            if (progressBox != null) {
                TweenAnim.fadeOut(progressBox, 350, 0f, View.GONE);
            }
            if (viewBox != null) {
                TweenAnim.fadeOut(viewBox, 350, 0f, View.GONE);
            }
            if (recyclerView != null) {
                TweenAnim.fadeOut(recyclerView, 350, 0f, View.GONE);
            }
            if (menuContainer != null) {
                TweenAnim.fadeOut(menuContainer, 350, 0f, View.GONE);
            }
            if (emptyBox != null) {
                TweenAnim.fadeIn(emptyBox, 1f, 350);
            }
        });
    }

    private void loadNextPage() {

        // This guard stops two quick scroll callbacks from appending the same range twice; the
        // flag is cleared on every exit of the posted block.
        if (isLoadingPage) return;

        isLoadingPage = true;

        // The work runs after the current scroll callback returns, because RecyclerView warns
        // about adapter change notifications made inside a scroll callback.
        recyclerView.post(() -> {

            // The full list is filtered again for every page. Its positions match visibleList only
            // because every filter or data change goes through resetAndLoadFirstPage first.
            List<DiscoverDTO> filtered = applyFilter(CenterApplication.getInstance().masterListFAV);

            int start = visibleList.size();
            int end = Math.min(start + PAGE_SIZE, filtered.size());

            // Example: with 35 of 35 items already shown, start 35 >= 35, so nothing is added and
            // only the flag is cleared.
            if (start >= filtered.size()) {
                isLoadingPage = false;
                return;
            }

            List<DiscoverDTO> newItems = filtered.subList(start, end);

            visibleList.addAll(newItems);
            // A range insert adds just the new cells instead of rebinding the whole grid.
            adapter.notifyItemRangeInserted(start, newItems.size());

            currentPage++;
            isLoadingPage = false;
        });
    }

    private List<DiscoverDTO> applyFilter(List<DiscoverDTO> source) {

        List<DiscoverDTO> filtered = new ArrayList<>();

        for (DiscoverDTO dto : source) {

            // The boxed Boolean may be null, and such stickers are kept only under filter 0.
            Boolean animated = dto.isAnimated();

            if (filterType == 0) {
                filtered.add(dto);
                continue;
            }

            if (filterType == 1 && animated != null && !animated) {
                filtered.add(dto);
                continue;
            }

            if (filterType == 2 && animated != null && animated) {
                filtered.add(dto);
            }
        }

        return filtered;
    }

    /**
     * Any value other than 0 or 1 highlights the Animated button, although applyFilter treats
     * values above 2 as matching nothing.
     */
    public void filterType(int filterType) {

        // All three buttons are first set inactive, so exactly one ends up highlighted.
        resetFilterUI();

        if (filterType == 0) {
            activateFilter(filterAll, textFilterAll);
        } else if (filterType == 1) {
            activateFilter(filterStatic, textFilterStatic);
        } else {
            activateFilter(filterAnimated, textFilterAnimated);
        }

        this.filterType = filterType;
        // The favorites are read again from the application before refiltering, not just
        // refiltered in memory.
        reloadListFav();
    }

    private void resetFilterUI() {
        filterAll.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.buttons_my_packs_background_inactive));
        filterStatic.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.buttons_my_packs_background_inactive));
        filterAnimated.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.buttons_my_packs_background_inactive));

        textFilterAll.setTextColor(ContextCompat.getColorStateList(requireContext(), R.color.base_c_text));
        textFilterStatic.setTextColor(ContextCompat.getColorStateList(requireContext(), R.color.base_c_text));
        textFilterAnimated.setTextColor(ContextCompat.getColorStateList(requireContext(), R.color.base_c_text));
    }

    private void activateFilter(@NonNull CardView card,
                                @NonNull TextView text) {

        card.setBackgroundTintList(
                ContextCompat.getColorStateList(
                        requireContext(),
                        R.color.buttons_my_packs_background_active));

        text.setTextColor(
                ContextCompat.getColorStateList(
                        requireContext(),
                        R.color.base_menu_text));

        if (card != null) {
            TweenAnim.scaleIn(card, 350);
        }
        if (text != null) {
            TweenAnim.scaleIn(text, 350);
        }
    }

    /**
     * The load runs on the worker thread, and then the list is rebuilt from the first page on the
     * main thread.
     */
    public void reloadListFav() {
        executor.execute(() -> {
            CenterApplication.getInstance().loadFavoriteStickers();
            mainHandler.post(this::resetAndLoadFirstPage);
        });
    }

    private void setupListeners() {

        discoverButton.setOnClickListener(v -> {

            // The cast expects the host activity to be a MainActivity; a null activity is skipped.
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.menuDiscover();
            }
        });

        filterAll.setOnClickListener(v -> filterType(0));
        filterStatic.setOnClickListener(v -> filterType(1));
        filterAnimated.setOnClickListener(v -> filterType(2));
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Every return to this screen reloads favorites and resets paging and scroll to the first
        // page.
        reloadListFav();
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
        // shutdown lets queued tasks finish but rejects new ones, so a reload started after this
        // point would throw RejectedExecutionException.
        executor.shutdown();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }
}
