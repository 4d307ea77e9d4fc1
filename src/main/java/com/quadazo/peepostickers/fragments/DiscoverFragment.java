package com.quadazo.peepostickers.fragments;

import android.content.Context;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadazo.peepostickers.CenterApplication;
import com.quadazo.peepostickers.R;
import com.quadazo.peepostickers.adapter.Discover_StickerListAdapter;
import com.quadazo.peepostickers.adapter.MenuAdapter;
import com.quadazo.peepostickers.anim.TweenAnim;
import com.quadazo.peepostickers.models.DiscoverDTO;
import com.quadazo.peepostickers.models.MenuPOJO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows packs read from a JSON file in the app's files directory, in shuffled order. The grid is
 * filled PAGE_SIZE items at a time while scrolling, and the mini menu switches between JSON files.
 */
public class DiscoverFragment extends Fragment {
    /* ===================== Constants ===================== */
    private static final String TAG = "DiscoverFragment"; // Etiqueta de Logs
    /**
     * 40 items fill about 13 rows of the 3-column grid.
     */
    private static final int PAGE_SIZE = 40; // Cantidad de stickers por página
    private static final int LOAD_DELAY_MS = 300; // Delay para paginación ficticia

    /* ===================== Views ===================== */
    private RecyclerView recyclerView; // Lista de stickers
    private LinearLayout emptyBox;
    private LinearLayout progressBox;
    private LinearLayout menuBox; // Caja menu de Stickers
    private TextView itemMenuTrends; // booton: Menu item No Selecionado (Tredns - Stickers.json)
    private CardView itemMenuTrendsCard; // booton: Menu item No Selecionado (Tredns - Stickers.json)

    /* ===================== State ===================== */
    private boolean isLoading = false; // Controla scroll spam
    /**
     * This holds a base name only. ".json" is appended when reading, so "stickers" opens
     * "stickers.json".
     */
    private String jsonFile = ""; // Valor x defecto - Esto seria el json con el contenido de packs de Stickers
    private ArrayList<DiscoverDTO> fullList; // Lista completa --> lee todo el Blob JSON
    /**
     * This is the list the adapter holds. It is changed only on the main thread: by posts from
     * loadMore and loadFromJson, and by selectMenu, which runs from click listeners.
     */
    private final ArrayList<DiscoverDTO> visibleList = new ArrayList<>(); // Lista visible --> recorta scroll
    private Discover_StickerListAdapter adapter; // Adapter para mostrar los stickers. (Discover_StickerListAdapter.JAVA)
    private GridLayoutManager layoutManager; // Layout 3 columnas
    private final Handler mainHandler = new Handler(Looper.getMainLooper()); // Handler UI
    /**
     * A single thread runs JSON loads one at a time, in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(); // Background

    /* ===================== Lifecycle ===================== */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discover_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!isAdded()) return;
        bindViews(view);
        setupInitialUI();
        // The adapter must exist before loadInitialData, because the load posts into it.
        // resolveInitialJsonFile must also run first so that jsonFile is set.
        setupRecycler(view.getContext());
        resolveInitialJsonFile(); // Consultar las variables globales CenterApplication.getInstance().jsonApi
        loadInitialData(); // Cargar el JSON predefinido (lista de stickers)
        setupMiniMenu(view); // Menu miniatura de Discover (Tredns - Stickers.json)
    }

    /* ===================== DEFINICIONES DE LOS WIDGET DE LA VISTA ===================== */
    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.sticker_pack_list);
        emptyBox = view.findViewById(R.id.empty_box);
        progressBox = view.findViewById(R.id.progress_box);
        menuBox = view.findViewById(R.id.Menu_Container);
        itemMenuTrends = view.findViewById(R.id.itemMenuTrends);
        itemMenuTrendsCard = view.findViewById(R.id.itemMenuTrendsCard);
    } // bindViews

    /* ===================== UI STATE INICIAL ===================== */
    private void setupInitialUI() {
        if (emptyBox != null) emptyBox.setVisibility(View.GONE); // Vacio
        if (menuBox != null) menuBox.setVisibility(View.GONE); // Vista (menu_Container)
        if (recyclerView != null) recyclerView.setVisibility(View.GONE); // Vista contenido
        if (progressBox != null) progressBox.setVisibility(View.VISIBLE); // Preload Contenido
        if (recyclerView != null) TweenAnim.fadeOut(recyclerView, 350, 0f, View.GONE); // Vista contenido
        if (progressBox != null) TweenAnim.fadeIn(progressBox, 1.0f, 350); // Preload Contenido
    } // UI_STATE

    /* ===================== RecyclerView ===================== */
    private void setupRecycler(Context context) {
        layoutManager = new GridLayoutManager(context, 3);
        adapter = new Discover_StickerListAdapter(requireActivity(), visibleList, pack -> {
        }, true); // Discover siempre true porque siempre es Discover :)

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() { // Definir en que momento pide mas datos (scroll)
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Only downward scrolls count, never before the first list is parsed, and never
                // while a page is pending.
                if (dy <= 0 || isLoading || fullList == null) return; // Si isLoading mientes carga ignora los scrolls
                int visibleCount = layoutManager.getChildCount();
                int totalCount = layoutManager.getItemCount();
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int preloadTrigger = 6; // Carga antes de llegar al final (anticipar)
                // Example: 40 items loaded, 9 children shown from position 27. Then 27 + 9 = 36 ≥
                // 40 − 6 = 34, so the next page is requested about two rows early.
                if ((visibleCount + firstVisible) >= (totalCount - preloadTrigger)) {
                    loadMore();
                }
            }
        });
    } // setupRecycler

    /* ===================== Data ===================== */
    private void resolveInitialJsonFile() {
        CenterApplication app = CenterApplication.getInstance();

        // If there is no application instance, jsonFile keeps its initial value.
        if (app == null || app.jsonApi == null) {
            if (app != null) jsonFile = app.defaultMainSticker;
            return;
        } // Resolve el nombre de archivo JSON para Stickers.json :)
        jsonFile = app.jsonApi.optString("main_sticker_list", app.defaultMainSticker);
        // The resolved name is written back so that the Trends button reselects this same file.
        app.defaultMainSticker = jsonFile;
    } // resolveInitialJsonFile

    private void loadInitialData() {
        executor.execute(() -> loadFromJson(jsonFile)); // Hilo para cargar el JSON predefinido (primera vez)
    } // loadInitialData

    /**
     * start is the number of items already shown. isLoading is set before the delayed post, so
     * scroll events are ignored until the page is added.
     */
    private void loadMore() {
        if (fullList == null) return;
        int start = visibleList.size();
        if (start >= fullList.size()) return;

        isLoading = true;

        mainHandler.postDelayed(() -> {
            // Example: 95 packs with 80 shown gives end = min(120, 95) = 95, so 15 items are
            // inserted.
            int end = Math.min(start + PAGE_SIZE, fullList.size());
            visibleList.addAll(fullList.subList(start, end));
            adapter.notifyItemRangeInserted(start, end - start);
            isLoading = false;
        }, LOAD_DELAY_MS);
    } // loadMore

    /* ===================== JSON ===================== */
    private void loadFromJson(String jsonFileName) {
        // A load queued before the screen was left finds the fragment detached and stops here.
        Context context = getContext();
        if (context == null) return;
        String json = readJsonFile(context, jsonFileName + ".json");

        // A missing or blank file is only logged, and the loading view stays on screen. Only an
        // empty or null parse shows the empty state.
        if (json == null) {
            Log.e(TAG, "JSON file NOT FOUND: " + jsonFileName);
            return;
        }

        if (json.trim().isEmpty()) {
            Log.e(TAG, "JSON file EMPTY: " + jsonFileName);
            return;
        }

        ArrayList<DiscoverDTO> parsed;
        try {
            // Expects a top-level JSON array of DiscoverDTO. Malformed JSON is logged and handled
            // like a missing file.
            parsed = new Gson().fromJson(json, new TypeToken<ArrayList<DiscoverDTO>>() {}.getType());
        } catch (Exception e) {
            Log.e(TAG, "JSON parse error", e);
            return;
        }

        if (parsed == null || parsed.isEmpty()) {
            showEmptyState();
            return;
        }

        // Shuffling on every load means that selecting Trends or a menu entry again gives a new
        // order.
        Collections.shuffle(parsed); // Orden aleatorio de los packs

        fullList = parsed;

        // The first page is built on the main thread. The whole list is replaced, hence
        // notifyDataSetChanged.
        mainHandler.post(() -> {
            visibleList.clear();
            int end = Math.min(PAGE_SIZE, fullList.size());
            visibleList.addAll(fullList.subList(0, end));
            adapter.notifyDataSetChanged();

            if (emptyBox != null) emptyBox.setVisibility(View.GONE);
            if (progressBox != null) TweenAnim.fadeOut(progressBox, 350, 0f, View.GONE); // Quitar el ProgressBox
            if (recyclerView != null) TweenAnim.fadeIn(recyclerView, 1.0f, 350); // Aparecer el recyclerView (contenedor de stickers)
        });
    } // loadFromJson

    private void showEmptyState() {
        mainHandler.post(() -> {
            if (progressBox != null) TweenAnim.fadeOut(progressBox, 350, 0f, View.GONE); // Quitar el ProgressBox
            if (recyclerView != null) TweenAnim.fadeOut(recyclerView, 350, 0f, View.GONE); // Quitar el Recycler
            if (emptyBox != null) TweenAnim.fadeIn(emptyBox, 1.0f, 350); // Ver Empty
        });
    } // showEmptyState

    /* ===================== MENU ===================== */
    private void setupMiniMenu(@NonNull View view) {
        RecyclerView menuRecyclerView = view.findViewById(R.id.recyclerView_Menu); // Obtenemos el Recycler del menu (*.XML)
        if (menuRecyclerView == null || menuBox == null) return; // Verificar que realmente exista antes que sea usado (Error Silencioso)

        menuRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)); // Lo colocamos en Horizontal.

        ArrayList<MenuPOJO> menuItems = loadMenuFromJson(); // Struct.
        // The menu appears only with two or more entries. Otherwise menuBox stays GONE from
        // setupInitialUI.
        if (menuItems.size() <= 1) return; // Si solo hay 1 item no mostramos menú

        TweenAnim.expandDownFromTop(menuBox, 1150); // Animacion de entrada de Menu (DESDE ARRIBA)


        menuAdapter = new MenuAdapter(requireContext(), menuItems); // Menu pesonalizado para Stickers.json
        menuRecyclerView.setAdapter(menuAdapter); // *.XML del recycler de Stickers.json & Este fragmento

        /* ======== Selección de categoria del Menu ======== */
        menuAdapter.setOnItemClickListener((item, position) -> { // Callback segun item [elegido]
            if (item == null) return;

            // Clicking the active file is ignored, compared case-insensitively, so it is not
            // reloaded or reshuffled.
            if (jsonFile.equalsIgnoreCase(item.getItemJsonFile())) return; // Previene que se entre al mismo grupo de Stickers
            selectMenu(item.getItemJsonFile(), false);
        }); // Activamaos el Callback del atapter pesonalizado para menu (MenuAdapter __.java)

        /* ======== Selección x defecto ======== */
        itemMenuTrends.setOnClickListener(v -> {
            if (itemMenuTrendsCard != null) TweenAnim.scaleIn(itemMenuTrendsCard, 350); // Animación al tocar "Tredns Stickers"
            // Trends has no same-file check, so each tap reloads and reshuffles the default list.
            selectMenu(CenterApplication.getInstance().defaultMainSticker, true);
        });
    } // setupMiniMenu



    private MenuAdapter menuAdapter; // Adapter del menu (Stickers.json)


    /* ======== Selección de menu ======== */
    private void selectMenu(String jsonFileName, boolean isTrends) {
        // The queued task reads jsonFile when it runs, not when it is queued. Two quick selections
        // therefore both load the later file.
        jsonFile = jsonFileName; // asegura que jsonFile siempre representa el item activo

        isLoading = false; // reset anti-paginación
        mainHandler.removeCallbacksAndMessages(null); // a page still waiting belongs to the old list

        // The old packs are cleared at once so they do not remain while the new file loads.
        visibleList.clear();
        adapter.notifyDataSetChanged();

        if (isTrends) { // Si es el menu principal (TRENDS) - Stickers.json
            itemMenuTrends.setTextColor(ContextCompat.getColor(requireContext(), R.color.base_menu_text));
            itemMenuTrendsCard.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.buttons_my_packs_background_active));
            menuAdapter.setSelectedJsonFile(CenterApplication.getInstance().defaultMainSticker);
        } else {
            itemMenuTrends.setTextColor(ContextCompat.getColor(requireContext(), R.color.base_c_text));
            itemMenuTrendsCard.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.buttons_my_packs_background_inactive));
            menuAdapter.setSelectedJsonFile(jsonFileName);
        }

        // Each view is faded only when it is not already in its target state.
        if (progressBox != null && progressBox.getVisibility() != View.VISIBLE) TweenAnim.fadeIn(progressBox, 1.0f, 350);
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) TweenAnim.fadeOut(recyclerView, 350, 0f, View.GONE);
        if (emptyBox != null && emptyBox.getVisibility() == View.VISIBLE) TweenAnim.fadeOut(emptyBox, 350, 0f, View.GONE);

        executor.execute(() -> loadFromJson(jsonFile));
    } // selectMenu

    /**
     * Reads the "stickers_menu" array. A missing root or array gives an empty list, and entries
     * that are not objects are skipped. Missing fields become empty strings through optString.
     */
    private ArrayList<MenuPOJO> loadMenuFromJson() {
        ArrayList<MenuPOJO> menuList = new ArrayList<>();

        JSONObject root = CenterApplication.getInstance().jsonApi;
        if (root == null) return menuList;

        JSONArray array = root.optJSONArray("stickers_menu");
        if (array == null) return menuList;

        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) continue;

            menuList.add(new MenuPOJO(
                    obj.optString("nameEN"),
                    obj.optString("nameES"),
                    obj.optString("jsonFile")
            ));
        }
        return menuList;
    }

    /* ===================== FILE I/O ===================== */
    private String readJsonFile(Context context, String fileName) {
        Log.e(TAG, "readJsonFileRunning Code");

        return readFromStorage(context, fileName);
    }

    /**
     * Reads from the app's private files directory as UTF-8. A missing file raises
     * FileNotFoundException, an IOException, so the method returns null.
     */
    private String readFromStorage(Context context, String fileName) {
        try (InputStream inputStream = context.openFileInput(fileName)) {
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            Log.e(TAG, "readFromStoragebuffer");
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "readFromStorageNull");
            return null;
        }
    } // StorageAndriod

    @Override public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }

    @Override public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
        Log.d(TAG, "onDestroy");
    }

    @Override public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }

} // Discover Stickers End
