/*
 * Decides whether a pack still has to be offered to WhatsApp by asking each installed and enabled
 * WhatsApp package through its whitelist-check content provider. isWhitelisted first finds which
 * of the two packages are present, then asks each present one through isWhitelistedFromProvider.
 * That method builds a content Uri carrying this app's provider authority and the pack identifier,
 * and reads the "result" column of the first row. A null cursor, an empty cursor or any exception
 * counts as not whitelisted, and nothing is kept between calls.
 */
package com.quadazo.peepostickers.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Asks each installed WhatsApp, through its whitelist-check provider, whether it already holds a
 * pack served by this app's sticker provider. No app or no answer counts as "not added".
 */
public class WhitelistCheck {

    private static final String TAG = "WhitelistCheck";
    private static final String CONSUMER_WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    private static final String SMB_WHATSAPP_PACKAGE_NAME = "com.whatsapp.w4b";
    private static final String CONTENT_PROVIDER = ".provider.sticker_whitelist_check";
    private static final String QUERY_PATH = "is_whitelisted";
    private static final String QUERY_RESULT_COLUMN_NAME = "result";
    private static final String AUTHORITY_QUERY_PARAM = "authority";
    private static final String IDENTIFIER_QUERY_PARAM = "identifier";
    /**
     * Same string as AUTHORITY in StickerContentProvider, so the pack is looked up under the
     * provider that serves it.
     */
    private static final String STICKER_AUTHORITY = "com.quadazo.peepostickers";

    /**
     * True when at least one WhatsApp is installed and every installed one holds the pack.
     */
    public static boolean isWhitelisted(Context context, String identifier) {
        PackageManager pm = context.getPackageManager();
        boolean consumerInstalled = isWhatsAppConsumerAppInstalled(pm);
        boolean smbInstalled = isWhatsAppSmbAppInstalled(pm);
        // With neither app present there is nothing to add the pack to, so the answer is false
        // rather than a vacuous true.
        if (!consumerInstalled && !smbInstalled) return false;
        // An absent app passes its own check: consumer app present and holding the pack, business
        // app absent, gives true && true, so true.
        boolean consumerResult = !consumerInstalled || isStickerPackWhitelistedInWhatsAppConsumer(context, identifier);
        boolean smbResult = !smbInstalled || isStickerPackWhitelistedInWhatsAppSmb(context, identifier);
        return consumerResult && smbResult;
    }

    public static boolean isStickerPackWhitelistedInWhatsAppConsumer(Context context, String identifier) {
        return isWhitelistedFromProvider(context, identifier, CONSUMER_WHATSAPP_PACKAGE_NAME);
    }

    public static boolean isStickerPackWhitelistedInWhatsAppSmb(Context context, String identifier) {
        return isWhitelistedFromProvider(context, identifier, SMB_WHATSAPP_PACKAGE_NAME);
    }

    public static boolean isWhatsAppConsumerAppInstalled(PackageManager packageManager) {
        return isPackageInstalled(CONSUMER_WHATSAPP_PACKAGE_NAME, packageManager);
    }

    public static boolean isWhatsAppSmbAppInstalled(PackageManager packageManager) {
        return isPackageInstalled(SMB_WHATSAPP_PACKAGE_NAME, packageManager);
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // A package that is installed but disabled reports enabled as false, so it is treated
            // like a missing one.
            return packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean isWhitelistedFromProvider(Context context, String identifier, String whatsappPackageName) {
        // An app that is not installed need not get the pack: it counts as holding it, so the
        // intent goes only to an installed app that lacks it.
        if (!isPackageInstalled(whatsappPackageName, context.getPackageManager())) return true;

        Uri queryUri = new Uri.Builder()
                .scheme("content")
                .authority(whatsappPackageName + CONTENT_PROVIDER)
                .appendPath(QUERY_PATH)
                .appendQueryParameter(AUTHORITY_QUERY_PARAM, STICKER_AUTHORITY)
                .appendQueryParameter(IDENTIFIER_QUERY_PARAM, identifier)
                .build();
        // try-with-resources closes the cursor on every path. A null cursor from the resolver
        // falls through to false.
        try (Cursor cursor = context.getContentResolver().query(queryUri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the column is missing, and the catch below
                // turns that into false. Only the value 1 counts as held.
                return cursor.getInt(cursor.getColumnIndexOrThrow(QUERY_RESULT_COLUMN_NAME)) == 1;
            }
        } catch (Exception e) {
            Log.e(TAG, "isWhitelistedFromProvider() error: " + whatsappPackageName, e);
        }
        // Reached on a null or empty cursor and after any logged error.
        return false;
    }
}
