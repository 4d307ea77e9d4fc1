/*
 * Checks sticker image files for a .webp name, a byte-size cap and exact pixel dimensions, and
 * reads a content URI fully into memory. The static and animated checks share one routine and
 * differ only in their size cap.
 */
package com.quadazo.peepostickers.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class StickerValidator {

    /**
     * 100 * 1024 = 102,400 bytes; the animated cap works out to 512,000.
     */
    private static final long MAX_STATIC_SIZE = 100 * 1024;
    private static final long MAX_ANIM_SIZE = 500 * 1024;
    private static final long MAX_TRAY_SIZE = 50 * 1024;

    public static boolean isValidStaticSticker(File file) {
        return isValidImage(file, StickerPackValidator.STICKER_DIMENSION, StickerPackValidator.STICKER_DIMENSION, MAX_STATIC_SIZE, true);
    }

    public static boolean isValidAnimatedSticker(File file) {
        return isValidImage(file, StickerPackValidator.STICKER_DIMENSION, StickerPackValidator.STICKER_DIMENSION, MAX_ANIM_SIZE, true);
    }

    private static boolean isValidImage(File file, int expectedWidth, int expectedHeight, long maxFileSize, boolean checkWebP) {
        if (file == null || !file.exists()) return false;

        // Cheaper checks run first, so image bounds are decoded only for files that pass.
        if (checkWebP && !isWebP(file)) return false;
        if (file.length() > maxFileSize) return false;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the header is decoded, filling outWidth and outHeight without allocating pixels. If
        // decoding fails these are set to -1, so the comparison returns false.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);

        return opts.outWidth == expectedWidth && opts.outHeight == expectedHeight;
    }

    private static boolean isWebP(File file) {
        return file != null && file.getName().toLowerCase().endsWith(".webp");
    }

    static byte[] fetchStickerBytesLocal(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {

            // The stream is copied in 16 KB chunks until read returns -1, so the whole content
            // ends up in one array.
            byte[] data = new byte[16384];
            int nRead;
            while ((nRead = in.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
            return buffer.toByteArray();
        }
    }
}
