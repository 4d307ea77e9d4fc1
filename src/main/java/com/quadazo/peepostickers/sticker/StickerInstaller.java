/*
 * Drives installing a sticker pack into an external sticker app. install() shows a non-cancelable
 * progress dialog, gets the tray image (a local file, the bundled asset or a download), then
 * downloads every sticker in parallel and counts completions in atomic counters. Once the tray and
 * all stickers are counted, tryFinish moves to the main thread, builds a temporary copy of the
 * pack under a "tmp_" identifier from the files that pass validation, registers and validates it,
 * and hands it to the Callback. The caller then passes it to launchWhatsAppIntent() and forwards
 * onActivityResult to handleActivityResult(), which removes the temporary pack from
 * StickerRegistry and reports the outcome in a toast.
 */
package com.quadazo.peepostickers.sticker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.quadazo.peepostickers.R;
import com.quadazo.peepostickers.download.DownloadStickerPackOnline;
import com.quadazo.peepostickers.utils.StickerPackValidator;
import com.quadazo.peepostickers.utils.StickerValidator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * StickerInstaller
 * ─────────────────────────────────────────────────────────────────────────
 * Helper estático que encapsula el flujo de instalación de un sticker pack
 * en WhatsApp.
 * <p>
 * Flujo:
 * 1. Obtiene el tray y luego descarga los stickers en paralelo.
 * 2. Construye un StickerPack temporal (id prefijado "tmp_"), lo registra
 * en StickerRegistry y lo valida.
 * 3. launchWhatsAppIntent() lanza el intent de WhatsApp.
 * 4. handleActivityResult() limpia el temp.
 * ─────────────────────────────────────────────────────────────────────────
 */
public final class StickerInstaller {

    private static final String TAG        = "StickerInstaller";
    /**
     * Prefixed to the source pack id so the temporary copy gets its own registry key, e.g. source
     * "cats" becomes "tmp_cats", and removeTempOnly looks packs up by that key.
     */
    private static final String TMP_PREFIX = "tmp_";

    /**
     * Request code given to startActivityForResult; handleActivityResult ignores any result whose
     * request code differs.
     */
    public static final int REQUEST_CODE_ADD_PACK = 200;

    // ── Callback ─────────────────────────────────────────────────────────────

    public interface Callback {
        /** El pack temporal está listo y validado; llamar a launchWhatsAppIntent(). */
        void onReadyForWhatsApp(StickerPack tempPack);
        /** Hubo un error en la descarga/validación; mostrar mensaje al usuario. */
        void onError(String msg);
    }

    // ── Instalación principal ────────────────────────────────────────────────

    /**
     * Obtiene tray + stickers (el tray desde la ruta local/assets si useLocalTray)
     * y llama al callback con el pack temporal listo para el intent de WhatsApp.
     *
     * @param activity    Activity que muestra el diálogo de progreso.
     * @param sp          El pack de origen.
     * @param useLocalTray Si true, carga tray desde la ruta local o desde assets.
     * @param callback    Callback onReady / onError.
     */
    public static void install(
            Activity activity,
            StickerPack sp,
            boolean useLocalTray,
            Callback callback) {

        // Reports through the callback when there is one; with a null callback the call returns
        // silently.
        if (activity == null || sp == null || callback == null) {
            if (callback != null) callback.onError("Parámetros inválidos");
            return;
        }

        // Derived once per call and captured by every lambda below, so cleanup, registration and
        // the built pack all use the same key.
        final String tmpIdentifier = TMP_PREFIX + sp.identifier;

        Log.d(TAG, "install() source=" + sp.identifier + " temp=" + tmpIdentifier);

        // Limpia solo el temp anterior de esta instalación si existe
        removeTempOnly(tmpIdentifier);

        // Only the actual stickers are downloaded, and each one's list index is also the slot its
        // downloaded file lands in.
        List<Sticker> actualStickers = sp.getActualStickers();
        int totalStickers = actualStickers.size();

        // Checked before any dialog or download, so a pack that could never pass validation fails
        // at once.
        if (totalStickers < StickerPackValidator.STICKER_COUNT_MIN) {
            callback.onError("El pack necesita al menos 3 stickers para enviarse a WhatsApp (tiene " + totalStickers + ")");
            return;
        }

        // ── Diálogo de progreso ──
        final Dialog dialog = buildProgressDialog(activity);
        // The layout may lack the percentage view, and every progress update tolerates a null
        // TextView.
        TextView txtDownload = dialog.findViewById(R.id.txtDownload);
        if (txtDownload != null) txtDownload.setText("0%");
        dialog.show();

        // Main-looper handler that moves the finishing work onto the UI thread, since tryFinish
        // can be reached from the worker thread of the local-tray branch.
        Handler handler     = new Handler(Looper.getMainLooper());
        // The tray counts as one file, so progress is measured out of stickers + 1; with 3
        // stickers the tray alone shows 1/4 = 25%.
        int totalFiles      = totalStickers + 1;
        // One slot per sticker, filled by index so the final order follows the source list
        // whatever order the downloads finish in; a slot stays null until its callback stores a
        // file.
        File[] stickerFiles = new File[totalStickers];
        // One-element array so the lambdas, which can only capture effectively final locals, can
        // still assign the tray file.
        File[] trayFile     = new File[1];

        // Completion counters that tryFinish compares against 1 and totalStickers; they are atomic
        // because callbacks can increment them from different threads.
        AtomicInteger trayCount     = new AtomicInteger(0);
        AtomicInteger stickersCount = new AtomicInteger(0);
        // Once cancelled is set, every callback and the finishing step return early; finished
        // makes the finishing step run at most once.
        AtomicBoolean cancelled     = new AtomicBoolean(false);
        AtomicBoolean finished      = new AtomicBoolean(false);

        // This runs after every sticker completes. It continues only once the tray and all
        // stickers have been counted, and only for the first callback that sees it.
        Runnable tryFinish = () -> {
            if (cancelled.get()) return;
            // Returns while anything is outstanding; with 5 stickers and 4 counted, nothing
            // happens until the fifth callback.
            if (trayCount.get() < 1 || stickersCount.get() < totalStickers) return;
            // compareAndSet lets exactly one of several callbacks that all see complete counts go
            // on, and the rest return.
            if (!finished.compareAndSet(false, true)) return;

            // Mover al main thread antes de tocar el dialog
            handler.post(() -> {
                // Checked again because the flag can change between posting and running.
                if (cancelled.get()) return;

                // Si la Activity ya cerró, abortar silenciosamente
                if (activity.isFinishing() || activity.isDestroyed()) {
                    // The temp pack is removed and the dialog dismissed, but neither callback
                    // method is called.
                    Log.w(TAG, "tryFinish: Activity ya cerrada, abortando");
                    removeTempOnly(tmpIdentifier);
                    dismissDialog(dialog);
                    return;
                }

                // Returns null when the tray is missing or fewer than the minimum number of
                // sticker files exist and pass validation.
                StickerPack tempPack = buildTempPack(
                        activity, sp, tmpIdentifier,
                        trayFile[0], stickerFiles);

                if (tempPack == null) {
                    removeTempOnly(tmpIdentifier);
                    dismissDialog(dialog);
                    callback.onError("Archivos insuficientes o corruptos (mínimo 3 stickers)");
                    return;
                }

                // Registra el pack temporal si no está ya en el Registry
                StickerRegistry.get().addIfAbsent(tempPack);

                // Validation runs after registration; any exception unregisters the temp pack and
                // reports its message.
                try {
                    StickerPackValidator.verifyStickerPackValidity(activity, tempPack);
                } catch (Exception e) {
                    Log.e(TAG, "Validación falló", e);
                    removeTempOnly(tmpIdentifier);
                    dismissDialog(dialog);
                    callback.onError("Validación falló: " + e.getMessage());
                    return;
                }

                // On success the pack stays registered, to be removed later by
                // handleActivityResult or, if no activity can take the intent, by
                // launchWhatsAppIntent.
                dismissDialog(dialog);
                callback.onReadyForWhatsApp(tempPack);
            });
        };

        // The local branch does its file checks and possible asset copy on a new thread, and the
        // remote branch lets DownloadStickerPackOnline fetch the tray.
        if (useLocalTray) {
            new Thread(() -> {
                File trayFromLocal = null;
                if (sp.trayImageUriLocal != null) {
                    String p = sp.trayImageUriLocal.getPath();
                    if (p != null) {
                        File f = new File(p);
                        if (f.exists()) trayFromLocal = f;
                    }
                }
                // Falls back to the bundled tray.png asset when the local URI is absent or its
                // file is gone; copyTrayFromAssets can return null, which buildTempPack later
                // rejects.
                trayFile[0] = (trayFromLocal != null)
                        ? trayFromLocal
                        : copyTrayFromAssets(activity, sp.identifier);

                // The tray is counted even when no file was found, so the stickers still download
                // and the failure shows up in buildTempPack.
                trayCount.incrementAndGet();
                updateProgress(txtDownload, 1, totalFiles);

                // In both branches the sticker downloads start only after the tray step.
                downloadAllStickers(activity, sp, actualStickers,
                        stickerFiles, stickersCount, txtDownload,
                        totalFiles, tryFinish, cancelled);

            }).start();
        } else {
            DownloadStickerPackOnline.download(
                    activity, sp.identifier, sp.trayImageUri,
                    DownloadStickerPackOnline.DownloadType.TRAY, 0,
                    (id, file) -> {
                        // Ignores a tray result that arrives after cancellation, which also stops
                        // the sticker downloads from starting.
                        if (cancelled.get()) return;
                        trayFile[0] = file;
                        trayCount.incrementAndGet();
                        updateProgress(txtDownload, 1, totalFiles);
                        downloadAllStickers(activity, sp, actualStickers,
                                stickerFiles, stickersCount, txtDownload,
                                totalFiles, tryFinish, cancelled);
                    });
        }
    }

    // ── Stickers paralelos ───────────────────────────────────────────────────

    private static void downloadAllStickers(
            Activity activity,
            StickerPack sp,
            List<Sticker> stickers,
            File[] stickerFiles,
            AtomicInteger stickersCount,
            TextView txtDownload,
            int totalFiles,
            Runnable tryFinish,
            AtomicBoolean cancelled) {

        // With no stickers there are no download callbacks, so tryFinish is run directly to keep
        // the flow from stalling.
        if (stickers.isEmpty()) {
            tryFinish.run();
            return;
        }

        for (int i = 0; i < stickers.size(); i++) {
            // Copy of the loop index, captured by the callback so it fills the matching slot.
            final int safeIdx = i;
            DownloadStickerPackOnline.download(
                    activity, sp.identifier,
                    stickers.get(i).getUrlPath(),
                    DownloadStickerPackOnline.DownloadType.STICKER,
                    i,
                    (id, file) -> {
                        if (cancelled.get()) return;
                        stickerFiles[safeIdx] = file;
                        // Progress counts the tray plus the stickers done; with 3 stickers the
                        // second completion shows (1 + 2) / 4 = 75%.
                        int completed = stickersCount.incrementAndGet();
                        updateProgress(txtDownload, 1 + completed, totalFiles);
                        // Each completion tries to finish, and only a call that sees all counts
                        // complete goes further.
                        tryFinish.run();
                    });
        }
    }

    // ── Build del pack temporal ──────────────────────────────────────────────

    private static StickerPack buildTempPack(
            Context context,
            StickerPack source,
            String tmpIdentifier,
            File trayFile,
            File[] stickerFiles) {

        // A missing tray aborts the whole build.
        if (trayFile == null || !trayFile.exists()) {
            Log.e(TAG, "buildTempPack() tray null o no existe");
            return null;
        }

        // A sticker is dropped, without failing the build, when its slot is null, its file is
        // missing or it fails the animated or static check that matches the pack.
        List<File> valid = new ArrayList<>();
        for (File f : stickerFiles) {
            if (f != null && f.exists()) {
                boolean ok = source.animated
                        ? StickerValidator.isValidAnimatedSticker(f)
                        : StickerValidator.isValidStaticSticker(f);
                if (ok) valid.add(f);
            }
        }

        int finalSize = valid.size();
        // The minimum applies to valid files only; with a minimum of 3, four downloads with two
        // rejected leave 2 and the build returns null.
        if (finalSize < StickerPackValidator.STICKER_COUNT_MIN) {
            Log.e(TAG, "buildTempPack() solo " + finalSize + " stickers válidos");
            return null;
        }

        // The name loses anything shaped like an entity, e.g. "Cats &amp; Dogs" becomes "Cats
        // Dogs", and a null name or publisher becomes an empty string.
        StickerPack temp = new StickerPack(
                tmpIdentifier,
                source.getName() != null ? source.getName().replaceAll("&.*?;", "") : "",
                source.getPublisher() != null ? source.getPublisher() : "",
                android.net.Uri.fromFile(trayFile),
                context, true, source.animated);

        // The three tray fields point to the same local file as a file name, a URI string and a
        // Uri.
        temp.trayImageFile     = trayFile.getName();
        temp.trayImageUri      = android.net.Uri.fromFile(trayFile).toString();
        temp.trayImageUriLocal = android.net.Uri.fromFile(trayFile);

        // Every sticker gets this single shared, immutable emoji list, because the source emojis
        // are not carried over.
        List<String> defaultEmojis = Collections.singletonList("🙂");
        for (File f : valid)
            temp.getStickers().add(new Sticker(
                    f.getName(),
                    android.net.Uri.fromFile(f),
                    defaultEmojis));

        return temp;
    }

    // ── Lanzar intent de WhatsApp ────────────────────────────────────────────

    public static void launchWhatsAppIntent(Activity activity, StickerPack tempPack) {
        // Returns silently on null input, with no toast or cleanup.
        if (activity == null || tempPack == null) return;

        // The pack is identified by the temp id and this content-provider authority, together with
        // the cleaned name.
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id",        tempPack.identifier);
        intent.putExtra("sticker_pack_authority",  "com.quadazo.peepostickers");
        intent.putExtra("sticker_pack_name",
                tempPack.name != null ? tempPack.name.replaceAll("&.*?;", "") : "");

        // Wrapped in a chooser so the user picks the target, and the result comes back to the
        // activity's onActivityResult with REQUEST_CODE_ADD_PACK.
        try {
            activity.startActivityForResult(
                    Intent.createChooser(intent,
                            activity.getString(R.string.details_add_to_whatsapp)),
                    REQUEST_CODE_ADD_PACK);
        } catch (ActivityNotFoundException e) {
            // No activity can take the intent, so the registered temp pack is removed at once and
            // the user is told to update the app.
            removeTempOnly(tempPack.identifier);
            Toast.makeText(activity, R.string.details_update_whatsapp, Toast.LENGTH_LONG).show();
        }
    }

    // ── Manejo del resultado de WhatsApp ────────────────────────────────────

    /**
     * Debe llamarse desde onActivityResult(). Solo limpia el temp de ESTA
     * instalación.
     */
    public static void handleActivityResult(
            Activity activity,
            int requestCode,
            int resultCode,
            Intent data,
            StickerPack lastTemp) {

        if (requestCode != REQUEST_CODE_ADD_PACK) return;

        // Cleanup runs before the activity check, so the registry is cleared even when there is no
        // activity to show toasts.
        if (lastTemp != null) {
            removeTempOnly(TMP_PREFIX + lastTemp.identifier);
        }

        if (activity == null) return;

        // RESULT_OK counts as success, and any other code with no data counts as a cancel.
        if (resultCode == Activity.RESULT_OK) {
            Toast.makeText(activity, R.string.details_install_correct, Toast.LENGTH_SHORT).show();
        } else {
            if (data == null) {
                Toast.makeText(activity, R.string.details_install_cancel, Toast.LENGTH_SHORT).show();
            } else {
                // A validation_error extra is logged and shown in a long toast; without one the
                // result is treated as a cancel.
                String error  = data.getStringExtra("validation_error");
                if (error != null) {
                    Log.e(TAG, "WhatsApp error: " + error);
                    Toast.makeText(activity, "Error: " + error, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, R.string.details_install_cancel, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // ── Limpieza ─────────────────────────────────────────────────────────────

    private static void removeTempOnly(String tmpIdentifier) {
        // Acts only on a registered pack whose isDefaultPack is set, and an unknown id does
        // nothing.
        StickerPack existing = StickerRegistry.get().getById(tmpIdentifier);
        if (existing != null && existing.isDefaultPack) {
            StickerRegistry.get().removeFromRegistryOnly(tmpIdentifier);
            Log.d(TAG, "removeTempOnly() eliminado: " + tmpIdentifier);
        }
    }

    // ── Tray desde assets ────────────────────────────────────────────────────

    public static File copyTrayFromAssets(Context context, String packIdentifier) {
        // Copies the asset once into filesDir/<packIdentifier>/tray.png, and later calls reuse the
        // existing file without copying again.
        try {
            File dir = new File(context.getFilesDir(), packIdentifier);
            // The mkdirs result is ignored; if the directory cannot be made, FileOutputStream
            // throws IOException, which the catch turns into null.
            if (!dir.exists()) dir.mkdirs();
            File out = new File(dir, "tray.png");
            if (!out.exists()) {
                try (InputStream in  = context.getAssets().open("tray.png");
                     FileOutputStream os = new FileOutputStream(out)) {
                    // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                    byte[] buf = new byte[4096]; int n;
                    while ((n = in.read(buf)) != -1) os.write(buf, 0, n);
                }
            }
            // Any IOException, including a missing asset, gives null.
            return out.exists() ? out : null;
        } catch (IOException e) {
            Log.e(TAG, "copyTrayFromAssets() error: " + packIdentifier, e);
            return null;
        }
    }

    // ── UI helpers ───────────────────────────────────────────────────────────

    private static Dialog buildProgressDialog(Activity activity) {
        // Bare progress dialog with no title and a transparent window background around the custom
        // layout.
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.x_download_pack_layout);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so back presses and outside touches cannot close it while downloads run;
        // dismissDialog closes it.
        d.setCancelable(false);
        return d;
    }

    private static void dismissDialog(Dialog dialog) {
        // Exceptions from dismissing a dialog whose window is already gone are swallowed.
        try {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        } catch (Exception ignored) { /* Activity ya destruida */ }
    }

    private static void updateProgress(TextView txt, int done, int total) {
        // Skips a missing view and keeps the division from running on a zero or negative total.
        if (txt == null || total <= 0) return;
        // Float division, then truncation; 1 of 3 gives 33.
        int pct = (int)((float) done / total * 100);
        try {
            // post() queues the text change on the view's UI thread, so this can be called from
            // any thread.
            txt.post(() -> txt.setText(pct + "%"));
        } catch (Exception ignored) { /* Activity ya destruida */ }
    }
}
