/*
 * Builds a sticker file from an image. convertImageToWebP reads the whole source into memory: it
 * downloads http(s) addresses on a one-off worker thread and opens anything else through the
 * ContentResolver. It then decodes the bytes, letterboxes the picture onto a transparent 512x512
 * square, compresses it to WebP at falling quality and writes the result. Exceptions are logged
 * rather than thrown, and the returned Uri comes only from the target path.
 */
package com.quadazo.peepostickers.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Turns an image into a sticker file: a 512x512 WebP under filesDir/<packIdentifier>/.
 */
public class ImageManipulation {

    private static final String TAG = "ImageManipulation";
    private static final int STICKER_SIZE = 512;
    /**
     * 102400 bytes, the size compressWithinLimit aims to stay under.
     */
    private static final long MAX_STATIC_SIZE = 100 * 1024;
    /**
     * Applied separately to connecting and to each read.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Writes filesDir/<packIdentifier>/<name>.webp and returns its file Uri. An http(s) source is
     * fetched on a worker thread while the caller waits. On any error the file is not written, but
     * the same Uri is still returned.
     */
    public static Uri convertImageToWebP(Uri source, String packIdentifier, String name, Context context) {
        File dir = new File(context.getFilesDir(), packIdentifier);
        // Also creates any missing parent directories, before the output file is opened.
        if (!dir.exists()) dir.mkdirs();
        File out = new File(dir, name + ".webp");

        try {
            byte[] data = readBytes(source, context.getApplicationContext());
            Bitmap original = BitmapFactory.decodeByteArray(data, 0, data.length);
            // decodeByteArray gives null for bytes it cannot read as an image.
            if (original == null) {
                Log.e(TAG, "convertImageToWebP() cannot decode: " + source);
                return Uri.fromFile(out);
            }

            Bitmap sticker = fitToSquare(original);
            byte[] webp = compressWithinLimit(sticker);
            // The stream is closed even if the write throws; such an exception lands in the catch
            // below.
            try (FileOutputStream fos = new FileOutputStream(out)) {
                fos.write(webp);
            }
        } catch (Exception e) {
            Log.e(TAG, "convertImageToWebP() error: " + source, e);
        }
        return Uri.fromFile(out);
    }

    private static byte[] readBytes(Uri source, Context context) throws Exception {
        String scheme = source.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            // A new executor is made for each call. future.get blocks the caller until the
            // download ends, and a failure inside download arrives wrapped in an
            // ExecutionException. shutdown in the finally block lets the worker thread end
            // afterwards.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            try {
                Future<byte[]> future = executor.submit(() -> download(source.toString()));
                return future.get();
            } finally {
                executor.shutdown();
            }
        }
        // Schemes other than http and https go through the ContentResolver; the stream is closed
        // when reading ends.
        try (InputStream in = context.getContentResolver().openInputStream(source)) {
            return readAll(in);
        }
    }

    private static byte[] download(String url) throws Exception {
        // An HTTP error status makes getInputStream throw, which ends the conversion through the
        // caller's catch.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try (InputStream in = connection.getInputStream()) {
            return readAll(in);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[16384];
        int n;
        while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
        return buffer.toByteArray();
    }

    /**
     * Scales the image to fit inside 512x512, keeping its aspect ratio, and centres it on a
     * transparent square.
     */
    private static Bitmap fitToSquare(Bitmap original) {
        // Taking the smaller ratio makes the longer side exactly 512. For example, 1024x512 gives
        // min(0.5, 1.0) = 0.5, so 512x256 drawn at top 128; a 128x64 image is enlarged by 4 to the
        // same size.
        float ratio = Math.min((float) STICKER_SIZE / original.getWidth(), (float) STICKER_SIZE / original.getHeight());
        int width = Math.max(1, Math.round(original.getWidth() * ratio));
        int height = Math.max(1, Math.round(original.getHeight() * ratio));
        Bitmap scaled = Bitmap.createScaledBitmap(original, width, height, true);

        // A new ARGB_8888 bitmap starts fully transparent, so the margins around the scaled image
        // stay clear.
        Bitmap square = Bitmap.createBitmap(STICKER_SIZE, STICKER_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        canvas.drawBitmap(scaled, (STICKER_SIZE - width) / 2f, (STICKER_SIZE - height) / 2f, new Paint(Paint.FILTER_BITMAP_FLAG));
        return square;
    }

    /**
     * Lowers the quality step by step until the WebP fits the static sticker limit.
     */
    @SuppressWarnings("deprecation")
    private static byte[] compressWithinLimit(Bitmap bitmap) {
        // WEBP_LOSSY exists from API 30; older releases use the deprecated WEBP constant.
        Bitmap.CompressFormat format = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? Bitmap.CompressFormat.WEBP_LOSSY
                : Bitmap.CompressFormat.WEBP;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int quality = 100;
        // Tries quality 100, 90 and so on down to 10, so at most ten encodes. After the quality-10
        // attempt, quality becomes 0 and the loop ends, so that last output is returned even if it
        // is still over 100 KB.
        do {
            // Discards the previous attempt, so that size reflects this encode only.
            stream.reset();
            bitmap.compress(format, quality, stream);
            quality -= 10;
        } while (stream.size() > MAX_STATIC_SIZE && quality > 0);
        return stream.toByteArray();
    }
}
