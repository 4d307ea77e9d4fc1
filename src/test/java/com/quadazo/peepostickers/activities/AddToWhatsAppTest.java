/*
 * Tests StickerPackDetailsActivity's add-to-WhatsApp flow with this test acting as WhatsApp.
 * installWhatsApp registers a fake package with the shadow PackageManager, and openOnline opens
 * the details screen with a pack's JSON fetched from the local API. The test then clicks add and
 * waits for the intent the activity starts for a result. readAsWhatsApp reads the pack back
 * through the app's ContentProvider under the authority that intent names, and receiveResult
 * returns a result to check the toast and that the tmp_ pack left StickerRegistry. Other tests
 * call StickerPackValidator directly on packs built from images written to the files directory,
 * and query the provider for unknown packs.
 */
package com.quadazo.peepostickers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadazo.peepostickers.R;
import com.quadazo.peepostickers.TestApi;
import com.quadazo.peepostickers.models.ResponseDTO;
import com.quadazo.peepostickers.sticker.Sticker;
import com.quadazo.peepostickers.sticker.StickerLocal_Book;
import com.quadazo.peepostickers.sticker.StickerPack;
import com.quadazo.peepostickers.sticker.StickerRegistry;
import com.quadazo.peepostickers.utils.StickerPackValidator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/** Adding a pack to WhatsApp, with this test playing WhatsApp's part. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddToWhatsAppTest {
    /**
     * The authority of the app's own sticker provider. The enable intent's sticker_pack_authority
     * must equal it.
     */
    private static final String AUTHORITY = "com.quadazo.peepostickers";
    /**
     * The action WhatsApp handles to add a sticker pack, carried either directly or inside a
     * chooser.
     */
    private static final String ENABLE = "com.whatsapp.intent.action.ENABLE_STICKER_PACK";
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestApi.start();
        // Clears Glide's global instance so the image loader of an earlier test's application is
        // not reused.
        Glide.tearDown();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void staticOnlinePackIsAddedAndWhatsAppReadsItThroughTheProvider() throws Exception {
        // With a com.whatsapp package installed, the install-WhatsApp dialog does not appear;
        // installWhatsAppDialogShowsOnlyOnce shows it appearing without one.
        installWhatsApp("com.whatsapp");
        StickerPackDetailsActivity a = openOnline(pack("packs", "basic_shapes", null));
        View add = a.findViewById(R.id.Whatsapp_Conteiner);
        TestApi.waitFor(() -> add.getVisibility() == View.VISIBLE, 10000);

        add.performClick();
        // Right after the click, the latest dialog is the download progress dialog, recognised by
        // its txtDownload view.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(progress.findViewById(R.id.txtDownload) != null);

        ShadowActivity.IntentForResult sent = waitForIntent(a);
        assertFalse(progress.isShowing());
        // Here the enable intent arrives wrapped in a chooser as its EXTRA_INTENT. In the animated
        // test it is sent straight to com.whatsapp.
        assertEquals(Intent.ACTION_CHOOSER, sent.intent.getAction());
        Intent enable = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ENABLE, enable.getAction());
        // The pack's identifier "basic_shapes" gains the "tmp_" prefix in the id handed to
        // WhatsApp.
        assertEquals("tmp_basic_shapes", enable.getStringExtra("sticker_pack_id"));
        assertEquals(AUTHORITY, enable.getStringExtra("sticker_pack_authority"));
        assertEquals("Basic Shapes", enable.getStringExtra("sticker_pack_name"));

        // WhatsApp reads the pack named by the intent through the authority it names.
        assertEquals(4, readAsWhatsApp(enable, false));

        // RESULT_OK yields the success toast, and the tmp_ pack is gone from the registry, so the
        // provider no longer serves it.
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertEquals(a.getString(R.string.details_install_correct), ShadowToast.getTextOfLatestToast());
        assertNull(StickerRegistry.get().getById("tmp_basic_shapes"));
    }

    @Test
    public void animatedPackUnlocksAfterCountdownAndAdFallbacks() throws Exception {
        installWhatsApp("com.whatsapp");
        StickerPackDetailsActivity a = openOnline(pack("packs", "growing_shapes", null));
        // The animated pack starts locked: the lock container shows and the add container stays
        // gone until it is unlocked.
        View lock = a.findViewById(R.id.blockPack_Conteiner);
        View unlock = a.findViewById(R.id.desbloquear_packs_buttom);
        View counter = a.findViewById(R.id.desbloquear_packs_count);
        TestApi.waitFor(() -> lock.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, a.findViewById(R.id.Whatsapp_Conteiner).getVisibility());

        // A second tap cancels the countdown: nothing follows.
        lock.performClick();
        // The first tap shows the counter with the reward text followed by 5.
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals(a.getString(R.string.ads_reward_text) + " 5",
                ((android.widget.TextView) a.findViewById(R.id.desbloquear_packs_count_subtitle)).getText().toString());
        lock.performClick();
        assertEquals(View.VISIBLE, unlock.getVisibility());
        assertEquals(View.GONE, counter.getVisibility());
        // Idling the looper 7 s would run any countdown step still queued after the cancel. No
        // intent is started, which shows none was.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7));
        assertNull(shadowOf(a).peekNextStartedActivityForResult());

        // No ad is ever filled: the rewarded video and then the rewarded interstitial fall back.
        lock.performClick();
        ShadowActivity.IntentForResult sent = waitForIntent(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.Whatsapp_Conteiner).getVisibility());
        // Only com.whatsapp is installed and lacks the pack: the intent goes straight to it.
        Intent enable = sent.intent;
        assertEquals("com.whatsapp", enable.getPackage());
        assertEquals(ENABLE, enable.getAction());
        assertEquals(AUTHORITY, enable.getStringExtra("sticker_pack_authority"));
        assertEquals("tmp_growing_shapes", enable.getStringExtra("sticker_pack_id"));
        // Three stickers, and the metadata row's animated_sticker_pack is 1.
        assertEquals(3, readAsWhatsApp(enable, true));

        // RESULT_CANCELED with no data yields the cancel toast and also removes the tmp_ pack.
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertEquals(a.getString(R.string.details_install_cancel), ShadowToast.getTextOfLatestToast());
        assertNull(StickerRegistry.get().getById("tmp_growing_shapes"));
    }

    @Test
    public void localPackDropsInvalidFilesAndShowsWhatsAppsValidationError() throws Exception {
        installWhatsApp("com.whatsapp");
        StickerPack mine = StickerLocal_Book.createNewPack(app, "Mine", "User_Pack", 24, false);
        // Five images are fetched from the API into the first empty slots. tray_navy.png is the
        // fourth one added.
        for (String f : new String[]{"s_red_circle.webp", "s_teal_square.webp", "s_blue_circle.webp", "tray_navy.png", "s_green_square.webp"}) {
            mine.addStickerToFirstEmptySlot(Uri.parse(TestApi.URL + "img/" + f), app);
        }
        // Saving the pack lets the details screen find it by identifier, which is all a Local open
        // passes instead of JSON.
        StickerLocal_Book.saveSpecificPack(mine);
        Intent i = new Intent(app, StickerPackDetailsActivity.class)
                .putExtra("sticker_pack", mine.getIdentifier()).putExtra("PackFrom", "Local");
        StickerPackDetailsActivity a = Robolectric.buildActivity(StickerPackDetailsActivity.class, i).setup().get();
        View add = a.findViewById(R.id.Whatsapp_Conteiner);
        TestApi.waitFor(() -> add.getVisibility() == View.VISIBLE, 10000);

        add.performClick();
        ShadowActivity.IntentForResult sent = waitForIntent(a);
        Intent enable = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("tmp_" + mine.getIdentifier(), enable.getStringExtra("sticker_pack_id"));
        // The tray image downloaded as the fourth sticker is 96x96: it is dropped.
        assertEquals(4, readAsWhatsApp(enable, false));

        // A validation_error extra in the cancel data is shown as "Error: " followed by its text.
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("validation_error", "tray too small"));
        assertEquals("Error: tray too small", ShadowToast.getTextOfLatestToast());
        assertNull(StickerRegistry.get().getById(enable.getStringExtra("sticker_pack_id")));
    }

    @Test
    public void fewerThanThreeUsableStickersIsAnErrorBeforeAnyIntent() throws Exception {
        installWhatsApp("com.whatsapp");
        // Two stickers: refused before anything is downloaded.
        StickerPackDetailsActivity a = openOnline(pack("packs", "bright_shapes", s -> s.remove(0)));
        clickAdd(a);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        // The refusal happens before any download, so no progress dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // Three stickers of which one is no 512x512 sticker: refused after the download.
        StickerPackDetailsActivity b = openOnline(pack("packs", "bright_shapes",
                s -> s.get(0).getAsJsonObject().addProperty("uri", TestApi.URL + "img/tray_navy.png")));
        // The toast count is taken first because the refusal comes after an asynchronous download.
        // The wait ends when a new toast appears.
        int toasts = ShadowToast.shownToastCount();
        clickAdd(b);
        TestApi.waitFor(() -> ShadowToast.shownToastCount() > toasts, 20000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(StickerRegistry.get().getById("tmp_bright_shapes"));
        // Neither refused pack led to an intent being started.
        assertNull(shadowOf(a).peekNextStartedActivityForResult());
        assertNull(shadowOf(b).peekNextStartedActivityForResult());
    }

    @Test
    public void installWhatsAppDialogShowsOnlyOnce() throws Exception {
        String json = pack("packs", "basic_shapes", null);
        // No WhatsApp package is installed here, so opening the details screen shows the install
        // dialog.
        openOnline(json);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());

        openOnline(json);
        // Opening a second details screen shows no new dialog, so only the first one was ever
        // shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void packThatWhatsAppHoldsShowsTheAddedState() throws Exception {
        installWhatsApp("com.whatsapp");
        // Registers the fake whitelist provider under WhatsApp's whitelist authority. Setting held
        // makes it report that pack as held.
        Robolectric.setupContentProvider(WhatsAppWhitelist.class, "com.whatsapp.provider.sticker_whitelist_check");
        WhatsAppWhitelist.held = "tmp_basic_shapes";
        StickerPackDetailsActivity a = openOnline(pack("packs", "basic_shapes", null));
        View added = a.findViewById(R.id.pack_added);
        TestApi.waitFor(() -> added.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, a.findViewById(R.id.Whatsapp_Conteiner).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.blockPack_Conteiner).getVisibility());

        // Only com.whatsapp is installed and holds the pack: the intent never goes to the business app.
        StickerPack held = new StickerPack("tmp_basic_shapes", "Basic Shapes", "x", null, a, true, true);
        a.addStickerPackToWhatsApp(held);
        assertNotEquals("com.whatsapp.w4b", waitForIntent(a).intent.getPackage());
    }

    @Test
    public void validatorRefusesEachBrokenRule() throws Exception {
        // The untouched pack must pass. Each refuses call below breaks one rule on a fresh copy
        // and names a substring the refusal message must contain.
        StickerPackValidator.verifyStickerPackValidity(app, valid(false));
        // A 129-character string, used where an identifier or name must be refused for its length.
        String longText = String.join("", Collections.nCopies(129, "a"));
        refuses(p -> p.identifier = "", "identifier");
        refuses(p -> p.identifier = "a/b", "identifier");
        refuses(p -> p.identifier = longText, "identifier");
        refuses(p -> p.name = "", "name");
        refuses(p -> p.name = longText, "name");
        refuses(p -> p.publisher = null, "publisher");
        refuses(p -> p.trayImageFile = "", "tray");
        refuses(p -> p.trayImageFile = "tray.jpg", "tray");
        refuses(p -> p.trayImageUriLocal = image("wide.png", 96, 48, false), "square");
        refuses(p -> p.trayImageUriLocal = image("tiny.png", 16, 16, false), "tray");
        // Random noise makes a 300x300 PNG large in bytes, so the check on the tray's file size is
        // the one that fails.
        refuses(p -> p.trayImageUriLocal = image("noisy.png", 300, 300, true), "tray image should be less");
        refuses(p -> p.getStickers().remove(0), "between 3 and 30");
        // 3 + 28 = 31 stickers, one more than the upper bound named in the message.
        refuses(p -> { for (int i = 0; i < 28; i++) p.getStickers().add(p.getStickers().get(0)); }, "between 3 and 30");
        refuses(p -> p.getStickers().set(0, new Sticker("s.png", image("s.png", 512, 512, false), emojis(1))), "WebP");
        refuses(p -> p.getStickers().set(0, sticker(image("small.webp", 256, 256, false), 1)), "512x512");
        // A 150 KB static sticker is refused here, while the same file passes in the animated pack
        // below.
        refuses(p -> p.getStickers().set(0, sticker(padded(150), 1)), "static sticker should be less");
        // Four emojis on a sticker trigger the emoji rule.
        refuses(p -> p.getStickers().set(0, sticker(p.getStickers().get(0).getUriAsUri(), 4)), "emoji");
        // The animated limit is higher.
        StickerPack animated = valid(true);
        animated.getStickers().set(0, sticker(padded(150), 3));
        StickerPackValidator.verifyStickerPackValidity(app, animated);
        // At 600 KB even the animated limit is exceeded. The refusal is again an
        // IllegalStateException naming the animated limit.
        animated.getStickers().set(0, sticker(padded(600), 3));
        try {
            StickerPackValidator.verifyStickerPackValidity(app, animated);
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("animated sticker should be less"));
        }
    }

    @Test
    public void providerAnswersOnlyForRegisteredPacks() throws Exception {
        StickerPack mine = valid(false);
        // Only packs put in StickerRegistry are answered. The ids "nope" and the missing file show
        // what unknown ones return.
        StickerRegistry.get().put(mine);
        ContentResolver cr = app.getContentResolver();
        try (Cursor c = cr.query(Uri.parse("content://" + AUTHORITY + "/metadata/" + mine.identifier), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(mine.name, c.getString(c.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow("animated_sticker_pack")));
        }
        try (Cursor c = cr.query(Uri.parse("content://" + AUTHORITY + "/metadata/nope"), null, null, null, null)) {
            // An unknown pack gives an empty cursor rather than null or an exception.
            assertEquals(0, c.getCount());
        }
        try (Cursor c = cr.query(Uri.parse("content://" + AUTHORITY + "/stickers/nope"), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        for (String path : new String[]{mine.identifier + "/missing.webp", "nope/s0.webp"}) {
            try {
                // A missing file in a known pack and a file in an unknown pack both fail with
                // FileNotFoundException.
                cr.openInputStream(Uri.parse("content://" + AUTHORITY + "/stickers_asset/" + path)).close();
                fail(path);
            } catch (FileNotFoundException expected) {
            }
        }
    }

    /** WhatsApp's whitelist-check provider: holds one pack of this app's authority. */
    public static class WhatsAppWhitelist extends ContentProvider {
        /**
         * Static, so a test can set it before the provider instance that Robolectric creates is
         * queried.
         */
        static String held;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"result"});
            // Reports 1 only for the is_whitelisted path with this app's authority and the held
            // identifier. Any other query gets a single row holding 0.
            boolean holds = "is_whitelisted".equals(uri.getLastPathSegment())
                    && AUTHORITY.equals(uri.getQueryParameter("authority"))
                    && held.equals(uri.getQueryParameter("identifier"));
            c.addRow(new Object[]{holds ? 1 : 0});
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Reads the pack as WhatsApp does; returns the number of stickers, each checked as a 512x512 WebP. */
    private int readAsWhatsApp(Intent enable, boolean animated) throws Exception {
        ContentResolver cr = app.getContentResolver();
        // The id, authority and name all come from the intent, so the intent must describe the
        // pack the provider really serves.
        String id = enable.getStringExtra("sticker_pack_id");
        Uri base = Uri.parse("content://" + enable.getStringExtra("sticker_pack_authority"));
        String tray = null;
        try (Cursor c = cr.query(Uri.withAppendedPath(base, "metadata"), null, null, null, null)) {
            while (c.moveToNext()) {
                // The metadata query lists every pack; rows for other ids are skipped and the
                // matching row supplies the tray file name.
                if (!id.equals(c.getString(c.getColumnIndexOrThrow("sticker_pack_identifier")))) continue;
                assertEquals(enable.getStringExtra("sticker_pack_name"), c.getString(c.getColumnIndexOrThrow("sticker_pack_name")));
                assertEquals(animated ? 1 : 0, c.getInt(c.getColumnIndexOrThrow("animated_sticker_pack")));
                tray = c.getString(c.getColumnIndexOrThrow("sticker_pack_icon"));
            }
        }
        try (InputStream in = cr.openAssetFileDescriptor(Uri.withAppendedPath(base, "stickers_asset/" + id + "/" + tray), "r").createInputStream()) {
            // The tray is opened through an asset file descriptor and must decode to a width of
            // 96.
            assertEquals(96, BitmapFactory.decodeStream(in).getWidth());
        }
        int n = 0;
        try (Cursor c = cr.query(Uri.withAppendedPath(base, "stickers/" + id), null, null, null, null)) {
            while (c.moveToNext()) {
                // Column 0 is the sticker's file name, and column 1 must be non-empty for every
                // sticker.
                assertFalse(c.getString(1).isEmpty());
                try (InputStream in = cr.openInputStream(Uri.withAppendedPath(base, "stickers_asset/" + id + "/" + c.getString(0)))) {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    // Decoding bounds only reads the header, enough for the MIME type and size
                    // without allocating pixels.
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(in, null, o);
                    assertEquals("image/webp", o.outMimeType);
                    assertEquals(512, o.outWidth);
                    assertEquals(512, o.outHeight);
                }
                // Counts only stickers that passed the WebP and 512x512 checks, so the return
                // value is what callers compare.
                n++;
            }
        }
        return n;
    }

    private void installWhatsApp(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The shadow PackageManager then reports this package as installed to the activity's
        // package queries.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** A pack of an API pack list as Home hands it to the details screen, its stickers edited first when asked. */
    private static String pack(String list, String id, Consumer<JsonArray> edit) throws Exception {
        // Reads the list from the running API, so TestApi.start must have run first.
        try (InputStreamReader r = new InputStreamReader(new URL(TestApi.URL + "packs/" + list + ".json").openStream(), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(r).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (!id.equals(o.get("identifier").getAsString())) continue;
                // The edit acts on the JSON array in place before conversion. For example,
                // s.remove(0) leaves two stickers.
                if (edit != null) edit.accept(o.getAsJsonArray("stickers"));
                // The round trip through ResponseDTO gives the JSON the shape the details screen
                // expects, and Gson drops fields that ResponseDTO does not declare.
                return new Gson().toJson(new Gson().fromJson(o, ResponseDTO.class));
            }
        }
        // An id missing from the list fails the test with that id as the message.
        throw new AssertionError(id);
    }

    private StickerPackDetailsActivity openOnline(String json) {
        // The "Online" source makes the details screen take the extra as pack JSON, where a
        // "Local" open passes an identifier.
        Intent i = new Intent(app, StickerPackDetailsActivity.class).putExtra("sticker_pack", json).putExtra("PackFrom", "Online");
        return Robolectric.buildActivity(StickerPackDetailsActivity.class, i).setup().get();
    }

    private static void clickAdd(StickerPackDetailsActivity a) throws Exception {
        View add = a.findViewById(R.id.Whatsapp_Conteiner);
        TestApi.waitFor(() -> add.getVisibility() == View.VISIBLE, 10000);
        add.performClick();
    }

    private static ShadowActivity.IntentForResult waitForIntent(Activity a) throws Exception {
        // peek leaves the intent queued; the get afterwards removes it and returns it.
        TestApi.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null, 30000);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private void refuses(Consumer<StickerPack> breakIt, String rule) throws Exception {
        // A fresh valid pack for each rule keeps one breakage from hiding behind another.
        StickerPack p = valid(false);
        breakIt.accept(p);
        try {
            StickerPackValidator.verifyStickerPackValidity(app, p);
            fail("accepted: " + rule);
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(rule));
        }
    }

    private StickerPack valid(boolean animated) {
        // A pack that passes: identifier "my.pack-1", a 96x96 PNG tray and three 512x512 WebP
        // stickers with three emojis each.
        StickerPack p = new StickerPack("my.pack-1", "Mine", "Me", image("tray.png", 96, 96, false), app, true, animated);
        for (int i = 0; i < 3; i++) p.getStickers().add(sticker(image("s" + i + ".webp", 512, 512, false), 3));
        return p;
    }

    private static Sticker sticker(Uri file, int emojiCount) {
        // The file's last path segment becomes the sticker's file name.
        return new Sticker(file.getLastPathSegment(), file, emojis(emojiCount));
    }

    private static List<String> emojis(int n) {
        // n must be between 0 and 4. The copy into an ArrayList gives a list that callers can
        // change.
        return new ArrayList<>(Arrays.asList("😀", "😎", "🙂", "😺").subList(0, n));
    }

    /** A PNG or lossy WebP file (by its name) of the given size; noise makes it large. */
    private Uri image(String name, int w, int h, boolean noise) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Seeded with 1, so the noise and therefore the file size are the same on every run.
        java.util.Random r = new java.util.Random(1);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) b.setPixel(x, y, noise ? r.nextInt() : 0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The name picks the format: ".png" gives PNG, any other name gives lossy WebP at quality
        // 80.
        b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.WEBP_LOSSY, 80, out);
        return write(name, out.toByteArray(), 0);
    }

    /** A 512x512 WebP followed by padding up to the given size in KB. */
    private Uri padded(int kb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.WEBP_LOSSY, 80, out);
        // Example: padded(150) writes the encoded image plus zeros up to 150 × 1024 = 153600
        // bytes. If the image alone were larger, the negative padding becomes zero in write.
        return write("padded" + kb + ".webp", out.toByteArray(), kb * 1024 - out.size());
    }

    private Uri write(String name, byte[] bytes, int padding) {
        File f = new File(app.getFilesDir(), name);
        try (FileOutputStream os = new FileOutputStream(f)) {
            os.write(bytes);
            // Math.max keeps a negative padding from making a negative-size array; nothing is
            // appended then.
            os.write(new byte[Math.max(0, padding)]);
        } catch (Exception e) {
            // Any I/O failure becomes an AssertionError, so helper callers need no checked
            // exception.
            throw new AssertionError(e);
        }
        return Uri.fromFile(f);
    }
}
