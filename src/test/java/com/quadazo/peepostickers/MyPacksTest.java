/*
 * Covers user-made sticker packs under Robolectric with native graphics, so Bitmap encoding and
 * decoding give real sizes and MIME types. The tests create, filter, rename and delete packs in
 * the My packs tab (fragment tag "3"). They fill slots of StickerPackDetailsActivity from
 * favourites and add a favourite from the favourites tab (tag "4") to a pack. They also check
 * StickerPack slot rules, WebP conversion and what survives a simulated restart. Before each test,
 * TestApi.start serves the images under IMG, then restartApp nulls the StickerRegistry and
 * StickerBannedManager singletons and reruns the Application's onCreate; tearDown clears them
 * again so no registry leaks into the next test. Helpers idle the main looper before they read
 * views.
 */
package com.quadazo.peepostickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.quadazo.peepostickers.activities.MainActivity;
import com.quadazo.peepostickers.activities.StickerPackDetailsActivity;
import com.quadazo.peepostickers.models.DiscoverDTO;
import com.quadazo.peepostickers.sticker.StickerLocal_Book;
import com.quadazo.peepostickers.sticker.StickerPack;
import com.quadazo.peepostickers.sticker.StickerRegistry;
import com.quadazo.peepostickers.utils.ImageManipulation;
import com.quadazo.peepostickers.utils.StickerBannedManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/** My packs, local pack details, adding a sticker to a pack, restarts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPacksTest {
    /**
     * Base URL of the test images served by TestApi; favourites and conversions fetch from here.
     */
    private static final String IMG = TestApi.URL + "img/";
    /**
     * The Application instance; restartApp reruns its onCreate rather than replacing it.
     */
    private CenterApplication app;

    @Before
    public void setUp() throws Exception {
        TestApi.start();
        app = CenterApplication.getInstance();
        restartApp();
        // A static flag outlives each test, so it is reset here; later tests assert it flips.
        MainActivity.forceRefreshMyPacks = false;
    }

    @After
    public void tearDown() throws Exception {
        // Leaves no registry or ban manager for the next test's first get to reuse.
        clearSingletons();
    }

    // ---- helpers ----

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog sheet() {
        // Idling first lets the dialog shown by the last click get created before it is fetched.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static View row(RecyclerView rv, int position) {
        idle();
        // A fixed 1080 x 6000 px measure and layout make the RecyclerView bind holders; without it
        // findViewHolderForAdapterPosition returns null, and a row outside this area still does.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(Dialog d, int id, String value) {
        ((EditText) d.findViewById(id)).setText(value);
    }

    private static CharSequence error(Dialog d) {
        // The error sits on the name's TextInputLayout; null means the last attempt passed.
        return ((TextInputLayout) d.findViewById(R.id.pack_name_layout)).getError();
    }

    /**
     * The argument is a bottom-nav menu item id, not a tab index.
     */
    private MainActivity mainOnTab(int tab) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(tab).performClick();
        idle();
        return activity;
    }

    private View myPacks(MainActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("3");
        return f.getView();
    }

    private DiscoverDTO favourite(String file, boolean animated) {
        DiscoverDTO dto = new DiscoverDTO();
        dto.setUri(IMG + file);
        // Only the URI is set, so the favourite is told apart by its URI and the animated flag.
        StickerLocal_Book.addFavoriteSticker(dto, animated, app);
        return dto;
    }

    private StickerPackDetailsActivity details(StickerPack pack) throws Exception {
        Intent intent = new Intent(app, StickerPackDetailsActivity.class)
                .putExtra("sticker_pack", pack.getIdentifier()).putExtra("PackFrom", "Local");
        return waitUntilChecked(Robolectric.buildActivity(StickerPackDetailsActivity.class, intent).setup().get());
    }

    /** Waits for the whitelist check of onResume, which lays out the add controls. */
    private static StickerPackDetailsActivity waitUntilChecked(StickerPackDetailsActivity a) throws Exception {
        // Which of the two views appears depends on how many slots are filled, so either one marks
        // the check as done.
        TestApi.waitFor(() -> a.findViewById(R.id.requireMoreStickers).getVisibility() == View.VISIBLE
                || a.findViewById(R.id.Whatsapp_Conteiner).getVisibility() == View.VISIBLE, 10000);
        return a;
    }

    /** Fills an empty slot of the details grid with the favourite in the given row of its sheet. */
    private static void fillSlot(RecyclerView grid, int slot, int favouriteRow) {
        // Tapping an empty slot opens the favourites sheet; tapping a row there puts that
        // favourite in the slot.
        row(grid, slot).findViewById(R.id.cardViewBox).performClick();
        RecyclerView list = sheet().findViewById(R.id.pack_list);
        row(list, favouriteRow).performClick();
        // Runs the UI updates posted after the pick, so counts read afterwards are current.
        idle();
    }

    private static void assertSticker512(File file) {
        assertTrue(file + " missing", file.exists());
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Reads only size and MIME type, without decoding pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), o);
        assertEquals(512, o.outWidth);
        assertEquals(512, o.outHeight);
        // Stored stickers are 512 by 512 WebP whatever the source size.
        assertEquals("image/webp", o.outMimeType);
    }

    private File png(int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        // The size in the file name keeps sources of different sizes from overwriting each other.
        File f = new File(app.getCacheDir(), "src_" + w + "x" + h + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** A new process: the app's static singletons are gone and the Application starts again. */
    private void restartApp() throws Exception {
        clearSingletons();
        // An empty list before onCreate means anything in it afterwards was loaded from storage.
        app.masterListFAV = new java.util.ArrayList<>();
        app.onCreate();
    }

    private static void clearSingletons() throws Exception {
        // Nulling each static "instance" field makes the next get build a fresh object from saved
        // data.
        for (Class<?> c : new Class<?>[]{StickerRegistry.class, StickerBannedManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    // ---- My packs ----

    @Test
    public void myPacksCreatesAPackAndOpensItsDetails() {
        MainActivity activity = mainOnTab(R.id.menu_packs);
        View root = myPacks(activity);
        // The empty box shows while there are no user packs.
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_box).getVisibility());

        root.findViewById(R.id.CreateButton_2).performClick();
        Dialog d = sheet();
        // A new pack defaults to 24 slots.
        assertEquals("24", text(d.getWindow().getDecorView(), R.id.amount_text));
        type(d, R.id.pack_name, "Cats");
        d.findViewById(R.id.create_new_pack).performClick();
        idle();
        assertFalse(d.isShowing());

        List<StickerPack> all = StickerLocal_Book.getAllStickerPacks();
        assertEquals(1, all.size());
        StickerPack pack = all.get(0);
        // With no author typed, the publisher falls back to "User_Pack"; a typed author is
        // trimmed, as " Ana " becomes "Ana" below.
        assertEquals("User_Pack", pack.getPublisher());
        // getStickers counts slots, all empty here; getActualStickers counts only the filled ones.
        assertEquals(24, pack.getStickers().size());
        assertFalse(pack.animated);

        RecyclerView list = root.findViewById(R.id.sticker_pack_list);
        View item = row(list, 0);
        assertEquals("Cats", text(item, R.id.sticker_title));
        item.findViewById(R.id.sticker_card_view).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerPackDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The details screen is told the pack is local and which one by its identifier.
        assertEquals("Local", next.getStringExtra("PackFrom"));
        assertEquals(pack.getIdentifier(), next.getStringExtra("sticker_pack"));
    }

    @Test
    public void createSheetNeedsANameAndKeepsTheCountBetween3And30() {
        View root = myPacks(mainOnTab(R.id.menu_packs));
        root.findViewById(R.id.CreateButton).performClick();
        Dialog d = sheet();

        // A name of only spaces is refused: the error shows, the sheet stays open and no pack is
        // saved.
        type(d, R.id.pack_name, "   ");
        d.findViewById(R.id.create_new_pack).performClick();
        assertEquals(app.getString(R.string.create_and_edit_pack_name_hit_error), String.valueOf(error(d)));
        assertTrue(d.isShowing());
        assertTrue(StickerLocal_Book.getAllStickerPacks().isEmpty());

        View content = d.getWindow().getDecorView();
        // Ten clicks from 24 would reach 34, but the count stops at 30; thirty clicks down from 30
        // stop at 3.
        for (int i = 0; i < 10; i++) d.findViewById(R.id.plusStickerCount).performClick();
        assertEquals("30", text(content, R.id.amount_text));
        for (int i = 0; i < 30; i++) d.findViewById(R.id.lessStickerCount).performClick();
        assertEquals("3", text(content, R.id.amount_text));

        d.findViewById(R.id.AnimatedButton).performClick();
        type(d, R.id.pack_name, "Moving");
        type(d, R.id.pack_by, " Ana ");
        d.findViewById(R.id.create_new_pack).performClick();
        idle();
        assertNull(error(d));
        assertFalse(d.isShowing());
        StickerPack pack = StickerLocal_Book.getAllStickerPacks().get(0);
        assertEquals("Moving", pack.getName());
        assertEquals("Ana", pack.getPublisher());
        // The chosen count becomes the number of slots.
        assertEquals(3, pack.getStickers().size());
        assertTrue(pack.animated);
    }

    @Test
    public void myPacksFiltersEditsAndDeletesAfterConfirming() {
        StickerLocal_Book.createNewPack(app, "Still", "Me", 5, false);
        StickerLocal_Book.createNewPack(app, "Moving", "Me", 5, true);
        // The tmp_x pack is kept out of the list, which still counts two items.
        StickerRegistry.get().addIfAbsent(new StickerPack("tmp_x", "Temp", "Me", null, app, true, true));
        View root = myPacks(mainOnTab(R.id.menu_packs));
        RecyclerView list = root.findViewById(R.id.sticker_pack_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // The static filter shows only the non-animated pack, and the animated filter only the
        // animated one.
        root.findViewById(R.id.StaticButton).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Still", text(row(list, 0), R.id.sticker_title));
        root.findViewById(R.id.AnimatedButton).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Moving", text(row(list, 0), R.id.sticker_title));

        row(list, 0).findViewById(R.id.edit_stickericon).performClick();
        Dialog d = sheet();
        // An empty name is refused the same way as one of only spaces.
        type(d, R.id.pack_name, "");
        d.findViewById(R.id.edit_pack).performClick();
        assertNotNull(error(d));
        assertTrue(d.isShowing());
        type(d, R.id.pack_name, "Dancing");
        d.findViewById(R.id.edit_pack).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals("Dancing", text(row(list, 0), R.id.sticker_title));
        // init reloads the registry from storage, so these checks see what was saved, not objects
        // in memory.
        StickerRegistry.get().init(app);
        assertEquals(1, StickerLocal_Book.getIsAnimatedStickerPacks(true).size());
        assertEquals("Dancing", StickerLocal_Book.getIsAnimatedStickerPacks(true).get(0).getName());

        row(list, 0).findViewById(R.id.edit_stickericon).performClick();
        sheet().findViewById(R.id.button_delete_pack).performClick();
        // Cancel on the confirmation sheet leaves both packs in place.
        sheet().findViewById(R.id.btn_cancel).performClick();
        assertEquals(2, StickerLocal_Book.getAllStickerPacks().size());
        row(list, 0).findViewById(R.id.edit_stickericon).performClick();
        sheet().findViewById(R.id.button_delete_pack).performClick();
        // Remove deletes the pack; under the animated filter the list becomes empty.
        sheet().findViewById(R.id.btn_remove).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        StickerRegistry.get().init(app);
        // After a reload only the static pack is left.
        assertEquals(1, StickerLocal_Book.getAllStickerPacks().size());
        assertEquals("Still", StickerLocal_Book.getAllStickerPacks().get(0).getName());
    }

    // ---- local pack details ----

    @Test
    public void localPackDetailsFillsSlotsFromFavouritesOfTheSameKind() throws Exception {
        // Six static slots, four static favourites and one animated favourite.
        StickerPack pack = StickerLocal_Book.createNewPack(app, "Mine", "Me", 6, false);
        String[] statics = {"s_blue_circle.webp", "s_green_square.webp", "s_orange_circle.webp", "s_red_circle.webp"};
        for (String s : statics) favourite(s, false);
        favourite("a_cyan.webp", true);

        MainActivity main = mainOnTab(R.id.menu_packs);
        row(myPacks(main).findViewById(R.id.sticker_pack_list), 0).findViewById(R.id.sticker_card_view).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The details screen is built from the very intent My packs started, so its extras are the
        // real ones.
        StickerPackDetailsActivity a = waitUntilChecked(
                Robolectric.buildActivity(StickerPackDetailsActivity.class, intent).setup().get());

        View screen = a.getWindow().getDecorView();
        assertEquals("Mine", text(screen, R.id.pack_name));
        assertEquals("Me", text(screen, R.id.pack_author));
        // The size label reads filled slots over total slots.
        assertEquals("0/6", text(screen, R.id.pack_size));
        assertEquals(app.getString(R.string.general_text_static), text(screen, R.id.pack_type));
        assertEquals(View.VISIBLE, a.findViewById(R.id.requireMoreStickers).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.Whatsapp_Conteiner).getVisibility());

        RecyclerView grid = a.findViewById(R.id.sticker_list);
        assertEquals(6, grid.getAdapter().getItemCount());
        row(grid, 0).findViewById(R.id.cardViewBox).performClick();
        RecyclerView favs = sheet().findViewById(R.id.pack_list);
        // Four rows, not five: the animated favourite is left out for a static pack.
        assertEquals(4, favs.getAdapter().getItemCount());
        row(favs, 0).performClick();
        idle();
        // The slot keeps the favourite's source URL, while the converted copy is written to
        // <identifier>/0.webp.
        assertEquals(IMG + statics[0], pack.getStickers().get(0).getUri());
        assertSticker512(new File(app.getFilesDir(), pack.getIdentifier() + "/0.webp"));

        assertEquals("1/6", text(screen, R.id.pack_size));

        // Slots 1 to 3 take favourite rows 1 to 3, leaving each favourite used once.
        for (int i = 1; i < 4; i++) fillSlot(grid, i, i);
        assertEquals(4, pack.getActualStickers().size());
        assertEquals("4/6", text(screen, R.id.pack_size));
        // At four filled slots the add-more prompt hides and the WhatsApp container shows.
        assertEquals(View.GONE, a.findViewById(R.id.requireMoreStickers).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.Whatsapp_Conteiner).getVisibility());
        StickerRegistry.get().init(app);
        assertEquals(4, StickerLocal_Book.getStickerPackById(pack.getIdentifier()).getActualStickers().size());
    }

    @Test
    public void detailsGreyUsedFavouritesAndEmptyASlotAfterConfirming() throws Exception {
        StickerPack pack = StickerLocal_Book.createNewPack(app, "Mine", "Me", 4, false);
        favourite("s_blue_circle.webp", false);
        favourite("s_red_circle.webp", false);
        StickerPackDetailsActivity a = details(pack);
        RecyclerView grid = a.findViewById(R.id.sticker_list);
        fillSlot(grid, 0, 0);

        row(grid, 1).findViewById(R.id.cardViewBox).performClick();
        RecyclerView favs = sheet().findViewById(R.id.pack_list);
        // A favourite already in the pack shows the used label, and its row is disabled so it
        // cannot be picked twice.
        assertEquals(View.VISIBLE, row(favs, 0).findViewById(R.id.text_used_sticker).getVisibility());
        assertFalse(row(favs, 0).isEnabled());
        assertEquals(View.GONE, row(favs, 1).findViewById(R.id.text_used_sticker).getVisibility());
        row(favs, 1).performClick();
        idle();
        assertEquals(2, pack.getActualStickers().size());

        View delete = row(grid, 1).findViewById(R.id.sticker_delete);
        // The delete icon shows only on filled slots.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Cancel keeps both stickers.
        sheet().findViewById(R.id.btn_cancel).performClick();
        assertEquals(2, pack.getActualStickers().size());
        row(grid, 1).findViewById(R.id.sticker_delete).performClick();
        sheet().findViewById(R.id.btn_remove).performClick();
        idle();
        // An emptied slot keeps its place with an empty URI, so the slot count stays 4 while the
        // filled count drops.
        assertEquals("", pack.getStickers().get(1).getUri());
        // INVISIBLE rather than GONE keeps the cell's layout unchanged.
        assertEquals(View.INVISIBLE, row(grid, 1).findViewById(R.id.sticker_delete).getVisibility());
        assertEquals("1/4", text(a.getWindow().getDecorView(), R.id.pack_size));
        StickerRegistry.get().init(app);
        assertEquals(1, StickerLocal_Book.getStickerPackById(pack.getIdentifier()).getActualStickers().size());
    }

    @Test
    public void detailsEditRefusesAnEmptyNameAndDeleteClosesTheScreen() throws Exception {
        StickerPack pack = StickerLocal_Book.createNewPack(app, "Mine", "Me", 4, true);
        StickerPackDetailsActivity a = details(pack);
        assertEquals(View.VISIBLE, a.findViewById(R.id.requireMoreStickers).getVisibility());

        a.findViewById(R.id.edit_stickericon).performClick();
        Dialog d = sheet();
        type(d, R.id.pack_name, " ");
        d.findViewById(R.id.edit_pack).performClick();
        assertNotNull(error(d));
        // The refused edit leaves the name as it was.
        assertEquals("Mine", pack.getName());
        type(d, R.id.pack_name, "Yours");
        d.findViewById(R.id.edit_pack).performClick();
        idle();
        assertEquals("Yours", text(a.getWindow().getDecorView(), R.id.pack_name));

        a.findViewById(R.id.delete_stickericon).performClick();
        sheet().findViewById(R.id.btn_cancel).performClick();
        // Cancel keeps the screen open.
        assertFalse(a.isFinishing());
        a.findViewById(R.id.delete_stickericon).performClick();
        sheet().findViewById(R.id.btn_remove).performClick();
        // Confirming removal finishes the screen, and after a reload the pack is gone from
        // storage.
        assertTrue(a.isFinishing());
        StickerRegistry.get().init(app);
        assertNull(StickerLocal_Book.getStickerPackById(pack.getIdentifier()));
    }

    // ---- add a sticker to one of my packs ----

    @Test
    public void stickerSheetAddsTheStickerToAPackOfItsKind() throws Exception {
        StickerPack still = StickerLocal_Book.createNewPack(app, "Still", "Me", 3, false);
        StickerLocal_Book.createNewPack(app, "Moving", "Me", 3, true);
        DiscoverDTO fav = favourite("s_teal_square.webp", false);

        MainActivity main = mainOnTab(R.id.menu_fav);
        // Tag "4" is the favourites tab.
        RecyclerView favs = main.getSupportFragmentManager().findFragmentByTag("4").getView()
                .findViewById(R.id.sticker_pack_list);
        // The favourites list loads asynchronously, so the single item is awaited.
        TestApi.waitFor(() -> favs.getAdapter() != null && favs.getAdapter().getItemCount() == 1, 10000);
        row(favs, 0).findViewById(R.id.cardViewBox).performClick();
        // Advances the main looper clock 300 ms so work posted with a delay runs before the sheet
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        sheet().findViewById(R.id.button_pack).performClick();

        Dialog d = sheet();
        RecyclerView packs = d.findViewById(R.id.pack_list);
        // Only the static pack is offered for a static sticker.
        assertEquals(1, packs.getAdapter().getItemCount());
        assertEquals("Still", text(row(packs, 0), R.id.sticker_title));
        row(packs, 0).findViewById(R.id.sticker_card_view).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals(app.getString(R.string.add_sticker_to_list_pack_sticker_added), ShadowToast.getTextOfLatestToast());
        // Adding sets the flag so that My packs reloads when it is shown next.
        assertTrue(MainActivity.forceRefreshMyPacks);
        assertEquals(fav.getUri(), still.getStickers().get(0).getUri());
        // The first empty slot, 0, receives the converted sticker.
        assertSticker512(new File(app.getFilesDir(), still.getIdentifier() + "/0.webp"));
        StickerRegistry.get().init(app);
        assertEquals(1, StickerLocal_Book.getStickerPackById(still.getIdentifier()).getActualStickers().size());

        main.findViewById(R.id.menu_packs).performClick();
        idle();
        // Opening My packs clears the flag and shows the new count.
        assertFalse(MainActivity.forceRefreshMyPacks);
        assertEquals("1/3", text(row(myPacks(main).findViewById(R.id.sticker_pack_list), 0), R.id.count_text));
    }

    @Test
    public void addToPackMarksHoldersAndSaysWhenFullOrNoPackOfThatKind() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DiscoverDTO sticker = new DiscoverDTO();
        sticker.setUri(IMG + "s_red_circle.webp");

        com.quadazo.peepostickers.utils.DialogsControl.addStickerToPack(main, sticker, new boolean[]{true});
        Dialog d = sheet();
        // No packs exist yet, so the sheet shows its empty box.
        assertEquals(View.VISIBLE, d.findViewById(R.id.empty_box).getVisibility());
        d.dismiss();

        StickerPack holder = StickerLocal_Book.createNewPack(app, "Holder", "Me", 3, false);
        // Holder already contains this sticker's URI.
        holder.addStickerToFirstEmptySlot(Uri.parse(sticker.getUri()), app);
        StickerPack full = StickerLocal_Book.createNewPack(app, "Full", "Me", 3, false);
        Uri other = Uri.fromFile(png(64, 64));
        // Three adds fill all three slots of Full with a different image.
        for (int i = 0; i < 3; i++) full.addStickerToFirstEmptySlot(other, app);
        // The tmp_x pack is not offered, so only Holder and Full are listed.
        StickerRegistry.get().addIfAbsent(new StickerPack("tmp_x", "Temp", "Me", null, app, true, false));

        com.quadazo.peepostickers.utils.DialogsControl.addStickerToPack(main, sticker, new boolean[]{false});
        RecyclerView packs = sheet().findViewById(R.id.pack_list);
        assertEquals(2, packs.getAdapter().getItemCount());
        // The subtitle marks the pack that already holds this sticker; Full shows none.
        assertEquals(View.VISIBLE, row(packs, 0).findViewById(R.id.sticker_subtitle).getVisibility());
        assertEquals(View.GONE, row(packs, 1).findViewById(R.id.sticker_subtitle).getVisibility());
        row(packs, 1).findViewById(R.id.sticker_card_view).performClick();
        idle();
        // Picking a full pack only shows a toast; its last slot keeps the other image.
        assertEquals(app.getString(R.string.add_sticker_to_list_pack_sticker_full), ShadowToast.getTextOfLatestToast());
        assertEquals(other.toString(), full.getStickers().get(2).getUri());
    }

    // ---- the rules of the slots, the conversion and the registry ----

    @Test
    public void slotRules() throws Exception {
        StickerPack pack = StickerLocal_Book.createNewPack(app, "Slots", "Me", 3, false);
        Uri src = Uri.fromFile(png(200, 100));

        // Assigning returns the slot index on success and -1 when the slot is taken or out of
        // range, as 3 and -1 are for three slots.
        assertEquals(1, pack.addStickerToAssignedSlot(src, app, 1));
        assertEquals(-1, pack.addStickerToAssignedSlot(src, app, 1));
        assertEquals(-1, pack.addStickerToAssignedSlot(src, app, 3));
        assertEquals(-1, pack.addStickerToAssignedSlot(src, app, -1));
        // First-empty fills 0, then skips the taken 1 for 2, then returns -1 once all three are
        // full.
        assertEquals(0, pack.addStickerToFirstEmptySlot(src, app));
        // Each slot's image file is named after its index.
        assertEquals("0", pack.getStickers().get(0).getImageFileName());
        assertEquals(2, pack.addStickerToFirstEmptySlot(src, app));
        assertEquals(-1, pack.addStickerToFirstEmptySlot(src, app));
        assertSticker512(new File(app.getFilesDir(), pack.getIdentifier() + "/2.webp"));

        // Position 3 is outside the three slots, so nothing is deleted.
        assertFalse(StickerLocal_Book.deleteStickerByPosition(pack.getIdentifier(), 3));
        assertTrue(StickerLocal_Book.deleteStickerByPosition(pack.getIdentifier(), 1));
        // The tray follows slot 0: it stays while slot 0 is filled, is cleared when slot 0 empties
        // even with slot 2 still filled, and refilling slot 0 points it back at
        // <identifier>/tray.png.
        assertNotNull(pack.trayImageUriLocal);
        assertTrue(StickerLocal_Book.deleteStickerByPosition(pack.getIdentifier(), 0));
        assertNull(pack.trayImageUriLocal);
        assertEquals("tray.png", pack.trayImageFile);
        assertEquals(0, pack.addStickerToAssignedSlot(src, app, 0));
        assertEquals(Uri.fromFile(new File(app.getFilesDir(), pack.getIdentifier() + "/tray.png")), pack.trayImageUriLocal);
    }

    @Test
    public void imageManipulationWrites512WebPFromAFileOrTheApi() throws Exception {
        // A 300 x 120 source becomes conv/a.webp under filesDir at 512 by 512.
        Uri fromFile = ImageManipulation.convertImageToWebP(Uri.fromFile(png(300, 120)), "conv", "a", app);
        assertEquals(Uri.fromFile(new File(app.getFilesDir(), "conv/a.webp")), fromFile);
        assertSticker512(new File(fromFile.getPath()));

        Uri fromApi = ImageManipulation.convertImageToWebP(Uri.parse(IMG + "s_red_circle.webp"), "conv", "b", app);
        assertSticker512(new File(fromApi.getPath()));
        // A sticker fetched from a URL ends up at no more than 100 KiB, which is 102400 bytes.
        assertTrue(new File(fromApi.getPath()).length() <= 100 * 1024);
    }

    @Test
    public void registryKeepsUserPacksButNeverSavesATemporaryOne() throws Exception {
        StickerPack mine = StickerLocal_Book.createNewPack(app, "Mine", "Me", 3, true);
        // An animated pack of three slots with only slot 1 filled, saved before the reload.
        mine.addStickerToAssignedSlot(Uri.fromFile(png(64, 64)), app, 1);
        StickerLocal_Book.saveSpecificPack(mine);
        StickerPack tmp = new StickerPack("tmp_x", "Temp", "Me", null, app, true, false);
        StickerRegistry.get().addIfAbsent(tmp);
        // Saving the temporary pack still leaves it out of storage, so it exists only in the
        // registry until init.
        StickerLocal_Book.saveSpecificPack(tmp);
        assertNotNull(StickerRegistry.get().getById("tmp_x"));

        StickerRegistry.get().init(app);
        assertNull(StickerRegistry.get().getById("tmp_x"));
        StickerPack back = StickerRegistry.get().getById(mine.getIdentifier());
        assertEquals("Mine", back.getName());
        assertTrue(back.animated);
        assertEquals(3, back.getStickers().size());
        // The reload keeps the filled slot's URI, the tray URI and the empty slot's empty string.
        assertEquals(mine.getSticker(1).getUriAsUri(), back.getSticker(1).getUriAsUri());
        assertEquals(mine.trayImageUriLocal, back.trayImageUriLocal);
        assertEquals("", back.getSticker(0).getUri());
    }

    // ---- kept across restarts ----

    @Test
    public void packsFavouritesAndBansAreThereAfterARestart() throws Exception {
        StickerPack pack = StickerLocal_Book.createNewPack(app, "Kept", "Me", 5, false);
        pack.addStickerToAssignedSlot(Uri.fromFile(png(64, 64)), app, 0);
        StickerLocal_Book.saveSpecificPack(pack);
        favourite("s_blue_circle.webp", false);
        // Two ban lists are kept: one for sticker URLs and one for pack identifiers.
        app.stickerBanManager.banStickerUrl(IMG + "s_red_circle.webp");
        app.banManager.banIdentifier("pack_banned");

        restartApp();
        // Only the saved favourite comes back, since the list was emptied before onCreate ran.
        assertEquals(1, app.masterListFAV.size());
        assertEquals(IMG + "s_blue_circle.webp", app.masterListFAV.get(0).getUri());
        assertTrue(app.stickerBanManager.isBanned(IMG + "s_red_circle.webp"));
        assertTrue(app.banManager.isBanned("pack_banned"));
        View item = row(myPacks(mainOnTab(R.id.menu_packs)).findViewById(R.id.sticker_pack_list), 0);
        assertEquals("Kept", text(item, R.id.sticker_title));
        // The restored pack still shows one filled slot of five.
        assertEquals("1/5", text(item, R.id.count_text));
    }
}
