/*
 * Two independent connectivity checks with no shared state. One asks ConnectivityManager whether
 * there is a connected active network. The other sends an HTTP request and reports whether the
 * reply status is exactly 200.
 */
package com.quadazo.peepostickers.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

    private static final String TAG = "NetworkUtils";
    /**
     * Applied to connecting and to reading separately.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * True when the device reports an active network that is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, which is treated as offline.
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network.
        return info != null && info.isConnected();
    }

    /**
     * True when the address answers HTTP 200. Blocking: call it off the main thread.
     */
    public static boolean checkResourceAvailable(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Skips any HTTP cache, so the status comes from the server.
            connection.setUseCaches(false);
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Log.e(TAG, "checkResourceAvailable() error: " + url, e);
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
