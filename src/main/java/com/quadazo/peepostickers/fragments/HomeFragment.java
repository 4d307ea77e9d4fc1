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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadazo.peepostickers.CenterApplication;
import com.quadazo.peepostickers.R;
import com.quadazo.peepostickers.adapter.Home_StickerListAdapter;
import com.quadazo.peepostickers.adapter.MenuAdapter;
import com.quadazo.peepostickers.anim.TweenAnim;
import com.quadazo.peepostickers.models.MenuPOJO;
import com.quadazo.peepostickers.models.ResponseDTO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment principal.
 * Muestra una lista vertical de packs de stickers.
 * Soporta scroll infinito con paginación.
 */
public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";

    /**
     * ExecutorService -> Fuente general para cargar e Leer LISTA DE STICKER ASÍNCRONAMENTE
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posts results from the worker thread back to the main thread, where the adapter list may be
     * changed.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * RecyclerView (BOTTOM) -> Lista vertical de ResponseDTO
     */
    private RecyclerView recyclerView;
    /**
     * The adapter shares this list, which holds only the packs shown so far. fullList holds the
     * whole shuffled file and stays null until a file parses with at least one pack.
     */
    private final ArrayList<ResponseDTO> visibleList = new ArrayList<>();
    private ArrayList<ResponseDTO> fullList;

    /**
     * RecyclerView (TOP) -> Mini Menu CategoryPacks
     */
    private LinearLayout menuBox, emptyBox, progressBox;
    private MenuAdapter menuAdapter;
    /**
     * Used both for the first page and for each later page.
     */
    private static final int PAGE_SIZE = 6;

    /**
     * Each extra page is appended only after this pause, and isLoading blocks new triggers in the
     * meantime.
     */
    private static final int LOAD_DELAY_MS = 400;

    private LinearLayoutManager layoutManager;
    private Home_StickerListAdapter adapter;
    private boolean isLoading = false;

    private String jsonFile;
    private TextView itemMenuTrends;
    private CardView itemMenuTrendsBox, itemMenuTrendsCard;

    public HomeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {

        View view = inflater.inflate(R.layout.home_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState
    ) {
        super.onViewCreated(view, savedInstanceState);

        // Setup is skipped if the fragment is no longer attached, because later steps call
        // requireContext and requireActivity.
        if (!isAdded()) return;

        /*
         * OBTENEMOS REFERENCIAS DE TODAS LAS VISTAS NECESARIAS PARA MOSTRAR Y GESTIONAR Y CARGAR LISTA DE PAQUETES
         */
        bindViews(view);

        /*
         * POR DEFECTO SE MANTIENE ESCONDIDOS
         * VISIBILIDAD INICIAL: progressBox visible / recyclerview oculto
         */
        setupInitialUI();

        /*
         * CONFIGURAMOS EL LINEARLAYOUT("BOTTOM")
         * CONFIRMAMOS LA ORIENTACIÓN, ESTABLECEMOS EL ADAPTADOR Y LA CARGA POR PÁGINAS.
         * GLIDE SE PAUSA MIENTRAS SE ARRASTRA LA LISTA
         */
        setupRecycler(view.getContext());

        /*
         * DETERMINAMOS EL ARCHIVO JSON INICIAL (DESDE jsonApi O EL VALOR POR DEFECTO)
         */
        resolveInitialJsonFile();

        /*
         * CARGA ASINCRONA Y LECTURA Y MEZCLA DEL JSON CON LA LISTA DE PAQUETES
         */
        loadInitialData();

        /*
         * CARGAMOS LA LISTA DE CATEGORY PACKS EN EL MENÚ
         */
        setupMiniMenu(view);

    }

    /**
     * OBTENEMOS REFERENCIAS DE TODAS LAS VISTAS NECESARIAS PARA MOSTRAR Y GESTIONAR Y CARGAR LISTA DE PAQUETES
     */
    private void bindViews(View view) {
        /*
         * OBTENEMOS REFERENCIAS DE TODAS LAS VISTAS NECESARIAS PARA MOSTRAR Y GESTIONAR
         * LO DEL LINEARLAYOUT("BOTTOM")
         */
        recyclerView = view.findViewById(R.id.sticker_pack_list);
        emptyBox = view.findViewById(R.id.empty_box);
        progressBox = view.findViewById(R.id.progress_box);

        /*
         * OBTENEMOS REFERENCIAS DE TODAS LAS VISTAS NECESARIAS PARA MOSTRAR Y GESTIONAR
         * LO DEL LINEARLAYOUT("TOP")
         */
        menuBox = view.findViewById(R.id.Menu_Container);
        itemMenuTrendsBox = view.findViewById(R.id.itemMenuTrendsBox);
    }

    /**
     * POR DEFECTO SE MANTIENEN ESCONDIDOS emptyBox, menuBox Y recyclerView.
     *
     * VISIBILIDAD INICIAL: progressBox visible / recyclerview oculto
     */
    private void setupInitialUI() {

        if (emptyBox != null)
            emptyBox.setVisibility(View.GONE);

        if (menuBox != null)
            menuBox.setVisibility(View.GONE);

        // The list starts hidden, and loadFromJson fades it back in once the first page is added.
        if (recyclerView != null)
            TweenAnim.fadeOut(recyclerView, 350, 0f, View.GONE);

        if (progressBox != null)
            TweenAnim.fadeIn(progressBox, 1f, 350);

    }

    /**
     * CONFIGURAMOS EL LINEARLAYOUT("BOTTOM")
     * CONFIRMAMOS LA ORIENTACIÓN, ESTABLECEMOS EL ADAPTADOR Y LA CARGA POR PÁGINAS.
     * GLIDE SE PAUSA MIENTRAS SE ARRASTRA LA LISTA
     */
    private void setupRecycler(Context context) {

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        adapter = new Home_StickerListAdapter(requireActivity(), visibleList, onAddClick, context);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Only downward scrolling can load more, and nothing loads before the first file
                // is in.
                if (dy <= 0 || isLoading || fullList == null) return;

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisible = layoutManager.findFirstVisibleItemPosition();

                // Loads when the last visible row is at most one from the end. Example: with 6
                // items, first visible 3 and 3 rows on screen, 6 >= 5, so loadMore runs.
                if (visibleItemCount + firstVisible >= totalItemCount - 1) {
                    loadMore();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int state) {
                // Image requests stop while the finger drags and resume only at idle. A fling
                // after a drag therefore keeps them paused until the list settles.
                if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Glide.with(rv).pauseRequests();
                } else if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(rv).resumeRequests();
                }
            }

        });
    }

    /**
     * DETERMINAMOS EL ARCHIVO JSON INICIAL (DESDE jsonApi O EL VALOR POR DEFECTO)
     * Y LO GUARDAMOS COMO LISTA PRINCIPAL POR DEFECTO
     */
    private void resolveInitialJsonFile() {
        CenterApplication app = CenterApplication.getInstance();
        if (app != null && app.jsonApi != null) {
            // The server's main_pack_list takes precedence over the built-in default and replaces
            // it, so the Trends button later reloads this same file.
            jsonFile = app.jsonApi.optString("main_pack_list", app.defaultMainList);
            app.defaultMainList = jsonFile;
        } else if (app != null) {
            jsonFile = app.defaultMainList;
        } else {
            jsonFile = "";
        }
    }

    /**
     * CARGA ASINCRONA Y LECTURA Y MEZCLA DEL JSON CON LA LISTA DE PAQUETES
     */
    private void loadInitialData() {
        // Reading and parsing the file happen on the worker thread, and only the UI update is
        // posted back.
        executor.execute(() -> {
            /*
             * LEEMOS EL JSON, LO RECORREMOS Y AGREGANDOLO EL ADAPTADOR
             * PARA FIANALMENTE OCULTANDO EL PROGRESSBOX MOSTRANDO EL RECYCLERVIEW
             */
            loadFromJson(jsonFile);
        });
    }

    /**
     * Carga los siguientes X elementos simulando paginación infinita.
     */
    private void loadMore() {
        if (fullList == null) return;

        // Paging continues right after what is shown, so start equals the number of visible items.
        int start = visibleList.size();
        // Everything is already shown, so this returns without setting isLoading.
        if (start >= fullList.size()) return;

        isLoading = true;

        mainHandler.postDelayed(() -> {

            // start was fixed when the load was requested. Example: with 6 shown out of 14, this
            // adds items 6 to 11, and the next call adds 12 and 13.
            int end = Math.min(start + PAGE_SIZE, fullList.size());
            List<ResponseDTO> newItems = fullList.subList(start, end);

            visibleList.addAll(newItems);
            adapter.notifyItemRangeInserted(start, newItems.size());

            isLoading = false;

        }, LOAD_DELAY_MS);
    }

    /**
     * Lee y procesa el JSON local en bloque y muestra la primera página.
     */
    private void loadFromJson(String fileName) {
        // TRAEMOS EL JSON. A load queued before the screen was left finds the fragment detached
        // and stops here.
        Context context = getContext();
        if (context == null) return;
        String json = readJsonFile(context, fileName + ".json");

        // null means readFromStorage hit an IOException. The method returns without touching the
        // UI, so the progress box stays on screen.
        if (json == null) {
            Log.e(TAG, "JSON file NOT FOUND: " + fileName);
            return;
        }

        if (json.trim().isEmpty()) {
            Log.e(TAG, "JSON file EMPTY: " + fileName);
            return;
        }

        // RECORREMOS EL JSON
        ArrayList<ResponseDTO> parsed;
        try {
            parsed = new Gson().fromJson(
                    json,
                    new TypeToken<ArrayList<ResponseDTO>>() {}.getType()
            );
        } catch (Exception e) {
            Log.e(TAG, "JSON parse error", e);
            return;
        }

        // A null or empty result leaves fullList and the visible list as they were.
        if (parsed == null || parsed.isEmpty()) return;

        // The list is shuffled on each load, so reselecting a list, including Trends, gives a new
        // order.
        Collections.shuffle(parsed);
        fullList = parsed;

        // CARGAMOS EL ADAPTADOR
        mainHandler.post(() -> {
            // Cleared again here on the main thread, before the first page of up to six packs is
            // added.
            visibleList.clear();

            int end = Math.min(PAGE_SIZE, fullList.size());
            visibleList.addAll(fullList.subList(0, end));

            adapter.notifyDataSetChanged();

            if (progressBox != null)
                TweenAnim.fadeOut(progressBox, 350, 0f, View.GONE);

            if (recyclerView != null)
                TweenAnim.fadeIn(recyclerView, 1f, 350);
        });
    }

    /**
     * Add-button taps on a pack do nothing here.
     */
    private final Home_StickerListAdapter.OnAddButtonClickedListener onAddClick = dto -> {
    };

    /** HASTA ACA ES LO PRINCIPAL DEL HOMEPAGE **/



    /**
     * CONFIGURAMOS EL MINIMENÚ DE TRENDS Y CATEGORY PACS ETC
     */
    private void setupMiniMenu(View view) {

        itemMenuTrends = view.findViewById(R.id.itemMenuTrends);
        itemMenuTrendsCard = view.findViewById(R.id.itemMenuTrendsCard);
        RecyclerView recyclerView_Menu = view.findViewById(R.id.recyclerView_Menu);
        recyclerView_Menu.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));

        ArrayList<MenuPOJO> menuList = loadMenuFromJson();
        // The menu appears only with two or more entries. Otherwise menuBox stays hidden, and
        // neither the menu clicks nor the Trends click are wired.
        if (menuList.size() <= 1) {
            return;
        }

        TweenAnim.expandDownFromTop(menuBox, 1150);

        menuAdapter = new MenuAdapter(requireContext(), menuList);
        recyclerView_Menu.setAdapter(menuAdapter);
        menuAdapter.setOnItemClickListener((item, position) -> {
            // Choosing the file already loaded is ignored, and the names are compared without
            // case. The Trends button has no such check and always reloads.
            if (jsonFile.equalsIgnoreCase(item.getItemJsonFile())) return;
                selectMenu(item.getItemJsonFile(), false);
        });

        itemMenuTrends.setOnClickListener(v -> {
            // Animación del botón de trends
            if (itemMenuTrendsCard != null) {
                TweenAnim.scaleIn(itemMenuTrendsCard, 350);
            }

            String jsonDefault = CenterApplication.getInstance().defaultMainList;
            selectMenu(jsonDefault, true);
        });
    }

    /**
     * TOGGLEPUSH PARA LOS CARDVIEW
     */
    private void selectMenu(String jsonNew, boolean isTrend) {
        // The visible list is emptied at once, so old packs disappear while the new file loads on
        // the worker.
        jsonFile = jsonNew;

        isLoading = false;
        // A page still waiting belongs to the old list.
        mainHandler.removeCallbacksAndMessages(null);
        visibleList.clear();
        adapter.notifyDataSetChanged();

        if (isTrend) {
            itemMenuTrends.setTextColor(ContextCompat.getColor(requireContext(), R.color.base_menu_text));
            itemMenuTrendsCard.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.buttons_my_packs_background_active));
            // The menu highlights the entry whose file matches the default list, if there is one.
            menuAdapter.setSelectedJsonFile(CenterApplication.getInstance().defaultMainList);
        } else {
            itemMenuTrends.setTextColor(ContextCompat.getColor(requireContext(), R.color.base_c_text));
            itemMenuTrendsCard.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.buttons_my_packs_background_inactive));
            menuAdapter.setSelectedJsonFile(jsonFile);
        }

        Log.e("HomeFragment", "selectMenujson: File" + jsonFile);

        executor.execute(() -> loadFromJson(jsonFile));
    }

    /**
     * Builds menu entries from the packs_menu array of jsonApi. Elements that are not objects are
     * skipped, and a missing api or array gives an empty list.
     */
    private ArrayList<MenuPOJO> loadMenuFromJson () {
        ArrayList<MenuPOJO> menuList = new ArrayList<>();

        JSONObject apiJson = CenterApplication.getInstance().jsonApi;
        if (apiJson != null) {
            JSONArray array = apiJson.optJSONArray("packs_menu");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        menuList.add(new MenuPOJO(
                                obj.optString("nameEN"),
                                obj.optString("nameES"),
                                obj.optString("jsonFile")
                        ));
                    }
                }
            }
        }

        return menuList;
    }



    private String readJsonFile (Context context, String filename){
        Log.e(TAG, "readJsonFileRunning Code");
        return readFromStorage(context, filename);
    }

    /**
     * Reads from the app's private files directory. The buffer is sized from available() and
     * filled by a single read. Any IOException, including a missing file, returns null.
     */
    private String readFromStorage (Context context, String filename){
        try (InputStream fis = context.openFileInput(filename)) {
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            Log.e(TAG, "readFromStoragebuffer");
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "readFromStorageNull");
            return null;
        }
    }

    /** METODOS FRAGMENT **/

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is consumed once, so visible rows are rebound only when another screen has
        // asked for it.
        if (CenterApplication.getInstance().reloadHomeView) {
            adapter.notifyDataSetChanged();
            CenterApplication.getInstance().reloadHomeView = false;
        }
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
        executor.shutdown();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }
}
