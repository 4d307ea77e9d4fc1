/*
 * Validates a sticker pack in a fixed order: the identifier, name and publisher text, then the
 * tray image, then the sticker count and each sticker, stopping at the first broken rule. Success
 * means the method returns without throwing. The image checks share two helpers. readBytes loads a
 * file's whole content through StickerValidator.fetchStickerBytesLocal so its byte count can be
 * compared with a cap. decodeBounds reads only the image header to get width and height.
 */
package com.quadazo.peepostickers.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.quadazo.peepostickers.sticker.Sticker;
import com.quadazo.peepostickers.sticker.StickerPack;

import java.io.IOException;
import java.util.List;

/**
 * Checks a pack against the rules WhatsApp applies before it adds a pack. Each broken rule throws
 * an IllegalStateException that names it.
 */
public class StickerPackValidator {

    /**
     * Limit in Java chars for the identifier, name and publisher; a 129-character value fails.
     */
    private static final int CHAR_COUNT_MAX = 128;
    /**
     * Inclusive range of 3 to 30 stickers; public, so other classes can read it.
     */
    public static final int STICKER_COUNT_MIN = 3;
    public static final int STICKER_COUNT_MAX = 30;
    /**
     * More than three emojis fails; a null emoji list passes.
     */
    private static final int EMOJI_MAX = 3;
    /**
     * Package-private, so classes in this package can share the required side length.
     */
    static final int STICKER_DIMENSION = 512;
    /**
     * Inclusive bounds on the tray's side length, checked once the tray is known to be square.
     */
    private static final int TRAY_DIMENSION_MIN = 24;
    private static final int TRAY_DIMENSION_MAX = 512;
    /**
     * Byte caps: 51200 for the tray, 102400 for each static sticker and 512000 for each animated
     * one.
     */
    private static final long TRAY_SIZE_MAX = 50 * 1024;
    private static final long STATIC_SIZE_MAX = 100 * 1024;
    private static final long ANIMATED_SIZE_MAX = 500 * 1024;

    public static void verifyStickerPackValidity(Context context, StickerPack stickerPack) throws IllegalStateException {
        // checkText runs first, so a null identifier fails with the empty-field message before
        // matches is reached.
        checkText("identifier", stickerPack.identifier);
        // The whole string must match: "my pack-1.0" passes, while "pack/1" fails.
        if (!stickerPack.identifier.matches("[a-zA-Z0-9_ .-]+")) {
            throw new IllegalStateException("sticker pack identifier can only contain a-z, A-Z, 0-9, _, -, . and space: " + stickerPack.identifier);
        }
        checkText("name", stickerPack.name);
        checkText("publisher", stickerPack.publisher);

        // The tray is checked before the stickers, so a tray problem is reported first.
        verifyTray(context, stickerPack);

        List<Sticker> stickers = stickerPack.getStickers();
        // A null list is reported as having 0 stickers.
        if (stickers == null || stickers.size() < STICKER_COUNT_MIN || stickers.size() > STICKER_COUNT_MAX) {
            int count = stickers == null ? 0 : stickers.size();
            throw new IllegalStateException("sticker pack must have between " + STICKER_COUNT_MIN + " and " + STICKER_COUNT_MAX
                    + " stickers, it has " + count + ": " + stickerPack.identifier);
        }
        for (Sticker sticker : stickers) {
            // The pack's animated flag sets the size cap for every sticker.
            verifySticker(context, sticker, stickerPack.animated);
        }
    }

    private static void checkText(String field, String value) {
        // TextUtils.isEmpty is true for both null and the empty string.
        if (TextUtils.isEmpty(value)) {
            throw new IllegalStateException("sticker pack " + field + " is empty");
        }
        if (value.length() > CHAR_COUNT_MAX) {
            throw new IllegalStateException("sticker pack " + field + " cannot exceed " + CHAR_COUNT_MAX + " characters: " + value);
        }
    }

    private static void verifyTray(Context context, StickerPack stickerPack) {
        String trayFile = stickerPack.trayImageFile;
        if (TextUtils.isEmpty(trayFile)) {
            throw new IllegalStateException("sticker pack tray image is missing: " + stickerPack.identifier);
        }
        String lower = trayFile.toLowerCase();
        // Only the extension of the name is checked, case-insensitively; the bytes are judged by
        // decoding below.
        if (!lower.endsWith(".png") && !lower.endsWith(".webp")) {
            throw new IllegalStateException("tray image must be a PNG or WebP file: " + trayFile);
        }
        byte[] bytes = readBytes(context, stickerPack.getTrayImageUri(), "tray image " + trayFile);
        if (bytes.length > TRAY_SIZE_MAX) {
            // Sizes are shown in whole KB by integer division, so 60000 bytes prints as 58 KB
            // against a 50 KB limit.
            throw new IllegalStateException("tray image should be less than " + TRAY_SIZE_MAX / 1024 + " KB, it is "
                    + bytes.length / 1024 + " KB: " + trayFile);
        }
        BitmapFactory.Options options = decodeBounds(bytes);
        int width = options.outWidth;
        int height = options.outHeight;
        // Bytes that cannot be decoded leave non-positive bounds, which are reported here before
        // the shape checks.
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("tray image cannot be decoded: " + trayFile);
        }
        // Squareness is checked before the range, so 96x95 fails here and 600x600 fails below;
        // 96x96 passes both.
        if (width != height) {
            throw new IllegalStateException("tray image must be square, it is " + width + "x" + height + ": " + trayFile);
        }
        if (width < TRAY_DIMENSION_MIN || width > TRAY_DIMENSION_MAX) {
            throw new IllegalStateException("tray image must be between " + TRAY_DIMENSION_MIN + " and " + TRAY_DIMENSION_MAX
                    + " pixels wide, it is " + width + ": " + trayFile);
        }
    }

    private static void verifySticker(Context context, Sticker sticker, boolean animated) {
        String fileName = sticker.getImageFileName();
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalStateException("no file path for sticker");
        }
        // The name must end in .webp regardless of case; no PNG is accepted for stickers.
        if (!fileName.toLowerCase().endsWith(".webp")) {
            throw new IllegalStateException("sticker file must be a WebP file: " + fileName);
        }
        if (sticker.emojis != null && sticker.emojis.size() > EMOJI_MAX) {
            throw new IllegalStateException("emoji count exceed limit, sticker: " + fileName);
        }
        byte[] bytes = readBytes(context, sticker.getUriAsUri(), "sticker " + fileName);
        // For a 300 KB sticker, this passes in an animated pack and fails in a static one.
        long maxSize = animated ? ANIMATED_SIZE_MAX : STATIC_SIZE_MAX;
        if (bytes.length > maxSize) {
            throw new IllegalStateException((animated ? "animated" : "static") + " sticker should be less than "
                    + maxSize / 1024 + " KB, it is " + bytes.length / 1024 + " KB: " + fileName);
        }
        BitmapFactory.Options options = decodeBounds(bytes);
        // An exact match is required. Undecodable bytes also fail here, with their non-positive
        // values in the message.
        if (options.outWidth != STICKER_DIMENSION || options.outHeight != STICKER_DIMENSION) {
            throw new IllegalStateException("sticker must be " + STICKER_DIMENSION + "x" + STICKER_DIMENSION + ", it is "
                    + options.outWidth + "x" + options.outHeight + ": " + fileName);
        }
    }

    /**
     * Both IOException and RuntimeException are rethrown as IllegalStateException with the cause
     * kept, so callers only need to catch one type.
     */
    private static byte[] readBytes(Context context, Uri uri, String what) {
        try {
            return StickerValidator.fetchStickerBytesLocal(context, uri);
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("cannot read " + what + " from " + uri, e);
        }
    }

    private static BitmapFactory.Options decodeBounds(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decode returns no bitmap and only fills the size fields
        // of options.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        return options;
    }
}
