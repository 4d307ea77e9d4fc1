/*
 * Downloads a remote sticker or tray image through Glide and then copies the cached file into
 * app-private storage under stickers/<packIdentifier>. Each failed load is retried on the main
 * looper after a fixed delay until the attempt limit is reached. A successful download is copied
 * on a new thread, and the callback is then posted to the main looper with the stored file, or
 * with null if any step fails. Paths built from the pack identifier or the URL are checked with
 * isWithin, so nothing is written or deleted outside the stickers folder.
 */
package com.quadazo.peepostickers.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;

public class DownloadStickerPackOnline {

    /**
     * Folder name under context.getFilesDir(), shared by copyToInternal and clearPack so both
     * resolve the same pack directory.
     */
    private static final String STICKERS_DIR = "stickers";
    private static final String TAG = "StickerDownloader";
    /**
     * Attempts 0, 1 and 2 run, so a URL that always fails reports null after two 1500 ms waits.
     */
    private static final int MAX_ATTEMPTS = 3;

    /**
     * Wait before each retry, counted from the failure report to the next Glide request.
     */
    private static final long RETRY_DELAY_MS = 1500;
    /**
     * Chooses the stored file name: TRAY keeps the URL's last path segment, STICKER gets a
     * numbered name.
     */
    public enum DownloadType {
        TRAY,
        STICKER
    }

    /**
     * storedFile is null for a blank URL, an exhausted retry or a failed copy; originalUrl lets
     * one callback tell concurrent downloads apart.
     */
    public interface DownloadCallback {
        void onFinish(String originalUrl, File storedFile);
    }

    /**
     * A null or blank URL is reported right away on the caller's thread, with no request made.
     * Otherwise the application context is passed on, so the request and its retries are not tied
     * to the calling screen.
     */
    public static void download(Context context,
                                String packIdentifier,
                                String url,
                                DownloadType type,
                                int stickerIndex,
                                DownloadCallback callback) {

        if (url == null || url.trim().isEmpty()) {
            if (callback != null) callback.onFinish(url, null);
            return;
        }

        downloadInternal(
                context.getApplicationContext(),
                packIdentifier,
                url,
                type,
                stickerIndex,
                callback,
                0
        );
    }

    /**
     * attempt starts at 0 and grows by one per retry; every argument is carried unchanged into the
     * retry.
     */
    private static void downloadInternal(final Context context,
                                         final String packIdentifier,
                                         final String url,
                                         final DownloadType type,
                                         final int stickerIndex,
                                         final DownloadCallback callback,
                                         final int attempt) {

        Glide.with(context)
                .download(url)
                .addListener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(
                            GlideException e,
                            Object model,
                            Target<File> target,
                            boolean isFirstResource) {

                        // With MAX_ATTEMPTS = 3, a retry is scheduled only for attempts 0 and 1.
                        if (attempt < MAX_ATTEMPTS - 1) {
                            new Handler(Looper.getMainLooper())
                                    .postDelayed(
                                            () -> downloadInternal(
                                                    context,
                                                    packIdentifier,
                                                    url,
                                                    type,
                                                    stickerIndex,
                                                    callback,
                                                    attempt + 1
                                            ),
                                            RETRY_DELAY_MS
                                    );
                        } else {
                            if (callback != null) {
                                callback.onFinish(url, null);
                            }
                        }

                        // Returning true tells Glide the failure is handled, so the target is not
                        // notified.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(
                            File resource,
                            Object model,
                            Target<File> target,
                            DataSource dataSource,
                            boolean isFirstResource) {

                        // The cached file is copied on a new thread to keep disk work off the
                        // thread that delivers the Glide callback.
                        new Thread(() -> {
                            final File finalFile = copyToInternal(
                                    context,
                                    packIdentifier,
                                    resource,
                                    url,
                                    type,
                                    stickerIndex
                            );
                            // The result is posted back to the main looper, so successful and
                            // failed copies both reach the callback there.
                            new Handler(Looper.getMainLooper())
                                    .post(() -> {
                                        if (callback != null) {
                                            callback.onFinish(url, finalFile);
                                        }
                                    });
                        }).start();

                        return true;
                    }
                })
                .submit();
    }

    // ========== GUARDADO Y RENOMBRADO ==========
    private static File copyToInternal(Context context,
                                       String packIdentifier,
                                       File cacheFile,
                                       String url,
                                       DownloadType type,
                                       int stickerIndex) {
        try {
            File baseDir = context.getFilesDir();
            File stickersRoot = new File(baseDir, STICKERS_DIR);

            // mkdirs returns false when the folder already exists, so isDirectory separates
            // "already there" from "could not create".
            if (!stickersRoot.mkdirs() && !stickersRoot.isDirectory()) {
                return null;
            }

            File packDir = new File(stickersRoot, packIdentifier);
            // An identifier such as ../other canonicalizes outside stickersRoot, and the copy is
            // refused.
            if (!isWithin(stickersRoot, packDir)) {
                return null;
            }
            if (!packDir.mkdirs() && !packDir.isDirectory()) {
                return null;
            }

            String fileName;
            // For a URL whose path ends in /icons/tray.png the name is tray.png; a URL with no
            // path segment falls back to tray.png.
            if (type == DownloadType.TRAY) {
                Uri uri = Uri.parse(url);
                String lastSegment = uri.getLastPathSegment();
                fileName = (lastSegment != null) ? lastSegment : "tray.png";
            } else {
                // The index is shown 1-based and padded to at least three digits: 0 gives
                // sticker_001.webp, 12 gives sticker_013.webp, 999 gives sticker_1000.webp.
                fileName = String.format(Locale.US, "sticker_%03d%s", stickerIndex + 1, ".webp");
            }

            File target = new File(packDir, fileName);
            // The decoded last segment can still hold a path part like .., which would point
            // outside packDir, so the target is checked again.
            if (!isWithin(packDir, target)) {
                return null;
            }

            // El resultado de copia:
            // - File si el archivo final existe y no está vacío
            // - null si ocurre algún error durante la copia o el archivo queda inválido
            // Opening the output truncates any existing file, so downloading the same name again
            // overwrites it. The streams and channels are closed whether or not the copy throws.
            try (FileInputStream fis = new FileInputStream(cacheFile);
                 FileOutputStream fos = new FileOutputStream(target);
                 FileChannel srcChannel = fis.getChannel();
                 FileChannel dstChannel = fos.getChannel()) {
                srcChannel.transferTo(0, srcChannel.size(), dstChannel);
            }

            // Validación extra:
            // Si el archivo quedó vacío o no existe, lo eliminamos
            // y retornamos null.
            if (!target.exists() || target.length() == 0) {
                target.delete();
                return null;
            }

            return target;

        } catch (Exception e) {
            Log.e(TAG, "Copy failed", e);
            return null;
        }
    }

    /**
     * Deletes the files directly inside the pack folder and then the folder itself. An identifier
     * that escapes the stickers folder, or a missing folder, leaves the disk untouched.
     */
    public static void clearPack(Context context, String packIdentifier) {
        File stickersRoot = new File(context.getFilesDir(), STICKERS_DIR);
        File packDir = new File(stickersRoot, packIdentifier);
        try {
            if (!isWithin(stickersRoot, packDir)) return;
        } catch (IOException e) {
            return;
        }
        if (!packDir.exists()) return;
        File[] files = packDir.listFiles();
        if (files != null) {
            for (File f : files) {
                try { f.delete(); } catch (Exception ignored) {}
            }
        }
        try { packDir.delete(); } catch (Exception ignored) {}
    }

    private static boolean isWithin(File base, File candidate) throws IOException {
        // The trailing separator keeps stickers2 from matching a stickers base. It also makes a
        // candidate equal to the base itself fail the check.
        String basePath = base.getCanonicalPath() + File.separator;
        return candidate.getCanonicalPath().startsWith(basePath);
    }
}
