/*
 * Robolectric UI tests that run MainActivity and StickerPackDetailsActivity against the local
 * TestApi server. Before each test, afterSplash copies the config and list JSON from that server
 * into filesDir, sets app.jsonApi and rebinds the ban stores, so every launch starts from the same
 * data. Helpers use two clocks: waitFor polls in real time for work that finishes on other
 * threads, while idle advances the paused main looper so posted and delayed tasks run. Tests click
 * views, then check list counts, row titles, dialogs, started intents and the app's favourite and
 * ban stores.
 */
package com.quadazo.peepostickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadazo.peepostickers.activities.MainActivity;
import com.quadazo.peepostickers.activities.StickerPackDetailsActivity;
import com.quadazo.peepostickers.utils.StickerBannedManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Home, Discover, Favourites and an online pack's details, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class BrowsingTest {
    /**
     * The application under test; helpers use it for filesDir, the favourites list and the ban
     * stores.
     */
    private CenterApplication app;

    /**
     * TestApi.start comes first so get can reach the server, and app is set before restartBans,
     * which uses it.
     */
    @Before
    public void afterSplash() throws Exception {
        TestApi.start();
        app = CenterApplication.getInstance();
        restartBans();
        // What SplashActivity leaves behind: the lists in filesDir and the chosen config in jsonApi.
        JSONObject config = new JSONObject(get("config_apps.json")).getJSONArray("configs").getJSONObject(0);
        // Each name maps to a server path and a local file: "packs_popular" is read from
        // packs/packs_popular.json and saved as filesDir/packs_popular.json.
        for (String f : new String[]{"packs", "packs_popular", "packs_new"}) save(f + ".json", get("packs/" + f + ".json"));
        for (String f : new String[]{"stickers", "stickers_popular", "stickers_new"}) save(f + ".json", get("stickers/" + f + ".json"));
        app.jsonApi = config;
    }

    /** The ban store is a process-wide singleton: bind it to this test's app, as a new process would. */
    private void restartBans() throws Exception {
        // Reflection clears the static instance, so the following getInstance call builds a new
        // store for this app rather than returning one made earlier.
        Field f = StickerBannedManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        app.stickerBanManager = StickerBannedManager.getInstance(app);
        // The pack ban manager is rebuilt on the new sticker store, so both point at the same
        // fresh instance.
        app.banManager = new CenterApplication.PackBanManager(app.stickerBanManager);
    }

    private static String get(String path) throws Exception {
        // The whole response is read and decoded as UTF-8 text.
        try (InputStream in = new URL(TestApi.URL + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    private void save(String name, String text) throws Exception {
        // Overwrites any existing file. A name with a subfolder needs that folder to exist first,
        // as favouritesPageAndFilter arranges.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), name))) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private static MainActivity launch() {
        // setup takes the activity through create, start and resume, so the tab fragments exist on
        // return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A tab's fragment view: "1" Home, "2" Discover, "4" Favourites. */
    private static View tab(MainActivity a, String tag) {
        // Throws if no fragment has the tag or its view is not created yet.
        return a.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    /** The titles of the rows shown, once each row's tray has loaded. */
    private static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView t = row.findViewById(R.id.sticker_title);
            // Only attached child views are checked. A row counts once its main layout is visible
            // and its title is not empty, so rows still loading are left out.
            if (row.findViewById(R.id.main_sticker_layout).getVisibility() == View.VISIBLE && t.getText().length() > 0) out.add(t.getText().toString());
        }
        return out;
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward and runs tasks due in that span; no real time
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier c) throws InterruptedException {
        // Hands over to TestApi.waitFor with a 20000 ms limit, for loading that happens off the
        // main looper.
        TestApi.waitFor(c, 20000);
    }

    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /** The report sheet on screen: Send with no reason says so and keeps it open; with a reason it sends. */
    private void reportWithReason() {
        // The report sheet must be the newest dialog, so call this right after opening it.
        Dialog d = ShadowDialog.getLatestDialog();
        // Clears earlier toasts so the check below sees only the toast from this click.
        ShadowToast.reset();
        d.findViewById(R.id.btnSend).performClick();
        assertEquals(app.getString(R.string.report_select_one), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        ((RadioButton) d.findViewById(R.id.radio1)).setChecked(true);
        d.findViewById(R.id.btnSend).performClick();
        assertFalse(d.isShowing());
    }

    /** A sticker's sheet, once its preview has loaded: the favourite button, then "add to a pack". */
    private void favouriteAndAddToPack(RecyclerView rv, int position, int tapId) throws InterruptedException {
        Dialog sheet = openSheet(rv, position, tapId);
        // Expects exactly one more favourite, so the sticker must not already be a favourite.
        int before = app.masterListFAV.size();
        sheet.findViewById(R.id.button_fav).performClick();
        assertEquals(before + 1, app.masterListFAV.size());
        // "Add to a pack" closes this sheet and opens a new dialog holding the pack list.
        sheet.findViewById(R.id.button_pack).performClick();
        assertFalse(sheet.isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.pack_list));
    }

    /** Two quick taps make the sticker a favourite and open no sheet. */
    private void doubleTapMakesFavourite(RecyclerView rv, int position, int tapId) {
        doubleTapTogglesFavourite(rv, position, tapId, 1);
    }

    /** Two quick taps add (change 1) or remove (change -1) the sticker's favourite and open no sheet. */
    private void doubleTapTogglesFavourite(RecyclerView rv, int position, int tapId, int change) {
        // Lets pending main-thread work run before the taps.
        idle(300);
        View cell = cell(rv, position).findViewById(tapId);
        Dialog last = ShadowDialog.getLatestDialog();
        int before = app.masterListFAV.size();
        // Two clicks back to back with no clock movement between them, so they count as one double
        // tap.
        cell.performClick();
        cell.performClick();
        // After the delayed work runs, an unchanged latest dialog shows that no sheet was opened.
        idle(300);
        assertEquals(before + change, app.masterListFAV.size());
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    /** A single tap on a cell, once the rows have settled; the adapters open one sheet a (wall-clock) second at most. */
    private static Dialog openSheet(RecyclerView rv, int position, int tapId) throws InterruptedException {
        // The throttle is measured on the wall clock, so a real sleep is needed; idle also moves
        // the looper clock by the same amount.
        Thread.sleep(1000);
        idle(1000);
        cell(rv, position).findViewById(tapId).performClick();
        idle(300);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The button box becomes visible once the preview has loaded, so the sheet is ready to use
        // on return.
        waitFor(() -> shown(sheet.findViewById(R.id.box_buttons)));
        return sheet;
    }

    private static int count(RecyclerView rv) {
        return rv.getAdapter().getItemCount();
    }

    private static View cell(RecyclerView rv, int position) {
        // Gives null if that position is not laid out, so callers pick positions that are on
        // screen.
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /** Positions of the grid cells whose sticker has loaded as a static one. */
    private static List<Integer> staticCells(RecyclerView rv) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // getChildAdapterPosition converts a child index to its adapter position, since the
            // two differ after scrolling.
            if (shown(rv.getChildAt(i).findViewById(R.id.sticker_static))) out.add(rv.getChildAdapterPosition(rv.getChildAt(i)));
        }
        return out;
    }

    /** Scrolls to the end of the list three times, giving the item count after each. */
    private static List<Integer> scrollDownThrice(RecyclerView rv) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            idle(100);
            // 100000 px reaches the end of any list here, which triggers loading the next page;
            // the 600 ms idle lets that page arrive before counting.
            rv.scrollBy(0, 100000);
            idle(600);
            out.add(count(rv));
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private boolean isFavourite(String uri) {
        // A sticker is a favourite when some stored entry has the same uri string.
        return app.masterListFAV.stream().anyMatch(d -> uri.equals(d.getUri()));
    }

    @Test
    public void home() throws Exception {
        MainActivity a = launch();
        View home = tab(a, "1");
        RecyclerView rv = home.findViewById(R.id.sticker_pack_list);
        // Four packs are expected in the main list once their trays have loaded.
        waitFor(() -> titles(rv).size() == 4);
        assertTrue(titles(rv).containsAll(List.of("Basic Shapes", "Pulse Shapes", "Bright Shapes", "Growing Shapes")));

        // The category menu: "New" switches the list, Trends brings the main one back.
        RecyclerView menu = home.findViewById(R.id.recyclerView_Menu);
        // The menu has two entries: index 1 is the alternative list, and Trends is a separate
        // view.
        waitFor(() -> menu.getChildCount() == 2);
        assertTrue(shown(home.findViewById(R.id.Menu_Container)));
        waitFor(() -> menu.getChildAt(1).getHeight() > 0); // the entries can be seen, not only tapped
        menu.getChildAt(1).findViewById(R.id.item_card).performClick();
        // That entry's list holds two packs, one of which is also in the main list.
        waitFor(() -> titles(rv).size() == 2);
        assertTrue(titles(rv).containsAll(List.of("Mixed Shapes", "Growing Shapes")));
        home.findViewById(R.id.itemMenuTrends).performClick();
        waitFor(() -> titles(rv).size() == 4);

        // A pack opens its details, online.
        View row = rv.getChildAt(0);
        String title = ((TextView) row.findViewById(R.id.sticker_title)).getText().toString();
        row.findViewById(R.id.sticker_card_view).performClick();
        // Takes the intent started by the click without launching the activity.
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(StickerPackDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Online", opened.getStringExtra("PackFrom"));
        // The pack travels as a string extra that contains its title.
        assertTrue(opened.getStringExtra("sticker_pack").contains(title));

        // Reporting needs a reason, then the pack's row is hidden, also after a restart.
        row.findViewById(R.id.more_icon).performClick();
        reportWithReason();
        waitFor(() -> titles(rv).size() == 3 && !titles(rv).contains(title));
        // A new ban store and a new activity still hide the pack, so the ban outlives the
        // in-memory store.
        restartBans();
        RecyclerView again = tab(launch(), "1").findViewById(R.id.sticker_pack_list);
        waitFor(() -> titles(again).size() == 3 && !titles(again).contains(title));
    }

    @Test
    public void discover() throws Exception {
        MainActivity a = launch();
        a.findViewById(R.id.menu_discover).performClick();
        assertEquals(a.getString(R.string.main_toolbar_title_discover), text(a, R.id.main_title_activity));
        View discover = tab(a, "2");
        RecyclerView rv = discover.findViewById(R.id.sticker_pack_list);
        // Discover shows stickers in a three-column grid.
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        // Nine stickers are in the main list and eight in the menu entry's list.
        waitFor(() -> count(rv) == 9);

        RecyclerView menu = discover.findViewById(R.id.recyclerView_Menu);
        waitFor(() -> menu.getChildCount() == 2);
        assertTrue(shown(discover.findViewById(R.id.Menu_Container)));
        menu.getChildAt(1).findViewById(R.id.item_card).performClick();
        waitFor(() -> count(rv) == 8);
        discover.findViewById(R.id.itemMenuTrends).performClick();
        waitFor(() -> count(rv) == 9);

        // Static stickers decode under Robolectric; animated WebP does not.
        waitFor(() -> staticCells(rv).size() >= 2);
        int first = staticCells(rv).get(0), second = staticCells(rv).get(1);
        favouriteAndAddToPack(rv, first, R.id.cardViewBox);
        // The favourite mark appears on the cell itself, not only in the store.
        waitFor(() -> shown(cell(rv, first).findViewById(R.id.sticker_fav)));
        doubleTapMakesFavourite(rv, second, R.id.cardViewBox);

        // A reported sticker shows blurred with the banned mark, and no longer opens its sheet.
        openSheet(rv, first, R.id.cardViewBox).findViewById(R.id.button_report).performClick();
        reportWithReason();
        waitFor(() -> shown(cell(rv, first).findViewById(R.id.banned_image)));
        ImageView image = cell(rv, first).findViewById(R.id.sticker_preview);
        // The shown bitmap is less than half the view's width, so the image was downscaled before
        // display.
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() * 2 < image.getWidth());
        // Without a click listener, the banned cell cannot open its sheet.
        assertFalse(cell(rv, first).findViewById(R.id.cardViewBox).hasOnClickListeners());

        // A sticker whose image cannot be loaded still gets the sheet's buttons.
        save("stickers.json", new JSONArray().put(new JSONObject().put("uri", TestApi.URL + "img/none.webp")).toString());
        MainActivity b = launch();
        b.findViewById(R.id.menu_discover).performClick();
        RecyclerView missing = tab(b, "2").findViewById(R.id.sticker_pack_list);
        waitFor(() -> count(missing) == 1);
        openSheet(missing, 0, R.id.cardViewBox);
    }

    @Test
    public void favourites() throws Exception {
        MainActivity a = launch();
        a.findViewById(R.id.menu_fav).performClick();
        View fav = tab(a, "4");
        // With no favourites stored, the empty state shows first.
        waitFor(() -> shown(fav.findViewById(R.id.empty_box)));
        // The empty state's button switches to Discover, which the toolbar title confirms.
        fav.findViewById(R.id.DiscoverButton).performClick();
        assertEquals(a.getString(R.string.main_toolbar_title_discover), text(a, R.id.main_title_activity));

        // A sticker favourited in Discover is listed, under All and Static but not Animated.
        RecyclerView grid = tab(a, "2").findViewById(R.id.sticker_pack_list);
        waitFor(() -> !staticCells(grid).isEmpty());
        int position = staticCells(grid).get(0);
        doubleTapMakesFavourite(grid, position, R.id.cardViewBox);
        a.findViewById(R.id.menu_fav).performClick();
        RecyclerView rv = fav.findViewById(R.id.sticker_pack_list);
        // All three conditions must hold together: one item, the list shown, and the empty box
        // hidden.
        waitFor(() -> count(rv) == 1 && shown(rv) && !shown(fav.findViewById(R.id.empty_box)));
        fav.findViewById(R.id.AnimatedButton).performClick();
        waitFor(() -> count(rv) == 0);
        // The filter menu stays visible even when the filtered list is empty.
        assertTrue(shown(fav.findViewById(R.id.Menu_Container)));
        fav.findViewById(R.id.StaticButton).performClick();
        waitFor(() -> count(rv) == 1);

        // Removing the last favourite in Discover leaves Favourites on its empty state.
        a.findViewById(R.id.menu_discover).performClick();
        // A second double tap on the same cell removes the favourite added above.
        doubleTapTogglesFavourite(grid, position, R.id.cardViewBox, -1);
        a.findViewById(R.id.menu_fav).performClick();
        waitFor(() -> count(rv) == 0 && shown(fav.findViewById(R.id.empty_box)));
        // Lets remaining posted work run before the activity is torn down.
        idle(1000);
    }

    @Test
    public void onlinePackDetails() throws Exception {
        // The controller is kept so the test can pause, stop and later restart MainActivity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView home = tab(main.get(), "1").findViewById(R.id.sticker_pack_list);
        waitFor(() -> titles(home).size() == 4);
        // Only the row titled "Basic Shapes" is clicked, wherever it lands among the attached
        // rows.
        for (int i = 0; i < home.getChildCount(); i++) {
            View row = home.getChildAt(i);
            if ("Basic Shapes".contentEquals(((TextView) row.findViewById(R.id.sticker_title)).getText())) row.findViewById(R.id.sticker_card_view).performClick();
        }
        // Pausing and stopping MainActivity matches its state while another activity covers it.
        main.pause().stop();
        // The details screen is built from the intent the click started.
        StickerPackDetailsActivity d = Robolectric.buildActivity(StickerPackDetailsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        assertEquals("Basic Shapes", text(d, R.id.pack_name));
        assertEquals("Admin", text(d, R.id.pack_author));
        assertEquals(d.getString(R.string.pack_set_stickers) + " 4", text(d, R.id.pack_size));
        assertEquals(d.getString(R.string.general_text_static), text(d, R.id.pack_type));
        waitFor(() -> !shown(d.findViewById(R.id.sticker_preview_loading)));
        assertTrue(((ImageView) d.findViewById(R.id.pack_Icon)).getDrawable() instanceof BitmapDrawable);

        // The stickers, in the pack's order: each has its sheet and a double-tap favourite.
        RecyclerView rv = d.findViewById(R.id.sticker_list);
        // Waits until all four cells are attached and the last one has its click listener, meaning
        // every cell is ready.
        waitFor(() -> count(rv) == 4 && rv.getChildCount() == 4 && rv.getChildAt(3).findViewById(R.id.sticker_preview).hasOnClickListeners());
        // Position 0 holds the red circle, 1 the green square and 2 the blue circle, in the pack's
        // order.
        favouriteAndAddToPack(rv, 0, R.id.sticker_preview);
        assertTrue(isFavourite(TestApi.URL + "img/s_red_circle.webp"));
        doubleTapMakesFavourite(rv, 1, R.id.sticker_preview);
        assertTrue(isFavourite(TestApi.URL + "img/s_green_square.webp"));
        openSheet(rv, 2, R.id.sticker_preview).findViewById(R.id.button_report).performClick();
        reportWithReason();
        assertTrue(app.stickerBanManager.isBanned(TestApi.URL + "img/s_blue_circle.webp"));

        // Reporting the pack bans it, closes the screen, and Home hides it when it comes back.
        d.findViewById(R.id.send_report).performClick();
        reportWithReason();
        // Reporting from the details screen bans the pack by its identifier.
        assertTrue(app.banManager.isBanned("basic_shapes"));
        assertTrue(d.isFinishing());
        // Restarting and resuming MainActivity brings it back into view; it is then expected to
        // drop the banned pack and clear reloadHomeView.
        main.restart().resume();
        waitFor(() -> titles(home).size() == 3 && !titles(home).contains("Basic Shapes"));
        assertFalse(app.reloadHomeView);
    }

    @Test
    @Config(qualifiers = "w360dp-h470dp")
    public void homeAndDiscoverPageOnScroll() throws Exception {
        JSONArray packs = new JSONArray(get("packs/packs.json")), manyPacks = new JSONArray();
        // Fourteen packs cycle through the four originals. Each is copied through toString before
        // its identifier is replaced, so p0 to p13 are unique and the source objects stay
        // unchanged.
        for (int i = 0; i < 14; i++) manyPacks.put(new JSONObject(packs.getJSONObject(i % 4).toString()).put("identifier", "p" + i));
        save("packs.json", manyPacks.toString());
        JSONArray stickers = new JSONArray(get("stickers/stickers.json")), manyStickers = new JSONArray();
        // Ninety stickers repeat the nine originals ten times.
        for (int i = 0; i < 90; i++) manyStickers.put(stickers.getJSONObject(i % 9));
        save("stickers.json", manyStickers.toString());

        MainActivity a = launch();
        RecyclerView home = tab(a, "1").findViewById(R.id.sticker_pack_list);
        waitFor(() -> count(home) == 6);
        menuWhileAPageWaits(tab(a, "1"), home, 2, 6);
        // Home pages by six: 6, then 12, then all 14, after which the count stays the same.
        assertEquals(List.of(12, 14, 14), scrollDownThrice(home));
        a.findViewById(R.id.menu_discover).performClick();
        RecyclerView grid = tab(a, "2").findViewById(R.id.sticker_pack_list);
        waitFor(() -> count(grid) == 40);
        menuWhileAPageWaits(tab(a, "2"), grid, 8, 40);
        // Discover pages by forty: 40, then 80, then all 90.
        assertEquals(List.of(80, 90, 90), scrollDownThrice(grid));
    }

    /** A menu entry tapped while a page waits shows the entry's list alone; Trends brings back the first page. */
    private static void menuWhileAPageWaits(View screen, RecyclerView rv, int entryCount, int firstPage) throws InterruptedException {
        RecyclerView menu = screen.findViewById(R.id.recyclerView_Menu);
        waitFor(() -> menu.getChildCount() == 2);
        // Scrolling to the end requests the next page; the menu is tapped before that page
        // arrives.
        rv.scrollBy(0, 100000);
        menu.getChildAt(1).findViewById(R.id.item_card).performClick();
        waitFor(() -> count(rv) == entryCount);
        // After a further second of looper time, the count is still the entry's, so the late page
        // was not appended.
        idle(1000);
        assertEquals(entryCount, count(rv));
        screen.findViewById(R.id.itemMenuTrends).performClick();
        // Trends restores only the first page, not the pages scrolled in before.
        waitFor(() -> count(rv) == firstPage);
    }

    @Test
    @Config(qualifiers = "w360dp-h470dp")
    public void favouritesPageAndFilter() throws Exception {
        JSONArray favs = new JSONArray();
        for (int i = 0; i < 40; i++) {
            // Forty favourites, where those with i % 10 below 3 are animated (i = 0, 1, 2, 10, 11,
            // 12 and so on), giving 12 animated and 28 static.
            favs.put(new JSONObject().put("uri", TestApi.URL + "img/none" + i + ".webp").put("imageFileName", "none" + i + ".webp")
                    .put("size", "1").put("emojis", new JSONArray()).put("animated", i % 10 < 3));
        }
        // The favJson folder must exist before save can write into it.
        new File(app.getFilesDir(), "favJson").mkdirs();
        save("favJson/fav_stickers.json", favs.toString());

        MainActivity a = launch();
        a.findViewById(R.id.menu_fav).performClick();
        View fav = tab(a, "4");
        RecyclerView rv = fav.findViewById(R.id.sticker_pack_list);
        // The first page shows 15; scrolling gives 35 and then all 40.
        waitFor(() -> count(rv) == 15);
        assertEquals(List.of(35, 40, 40), scrollDownThrice(rv));
        fav.findViewById(R.id.StaticButton).performClick();
        waitFor(() -> count(rv) == 15);
        // The static filter shows 15, then all 28 after one scroll.
        assertEquals(List.of(28, 28, 28), scrollDownThrice(rv));
        fav.findViewById(R.id.AnimatedButton).performClick();
        // All 12 animated favourites fit in the first page of 15.
        waitFor(() -> count(rv) == 12);
        fav.findViewById(R.id.AllButton).performClick();
        waitFor(() -> count(rv) == 15);
    }

    @Test
    public void menusNeedTwoEntries() throws Exception {
        // Each menu is replaced by an array holding only its former second entry, so each has one
        // entry.
        app.jsonApi.put("packs_menu", new JSONArray().put(app.jsonApi.getJSONArray("packs_menu").get(1)));
        app.jsonApi.put("stickers_menu", new JSONArray().put(app.jsonApi.getJSONArray("stickers_menu").get(1)));
        MainActivity a = launch();
        View home = tab(a, "1");
        waitFor(() -> count(home.findViewById(R.id.sticker_pack_list)) == 4);
        // With a single entry, the menu container stays hidden on both Home and Discover.
        assertFalse(shown(home.findViewById(R.id.Menu_Container)));
        a.findViewById(R.id.menu_discover).performClick();
        View discover = tab(a, "2");
        waitFor(() -> count(discover.findViewById(R.id.sticker_pack_list)) == 9);
        assertFalse(shown(discover.findViewById(R.id.Menu_Container)));
    }
}
