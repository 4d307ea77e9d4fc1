/*
 * Callback that receives a pack identifier and its downloaded image file.
 */
package com.quadazo.peepostickers.interfaces;

import java.io.File;

public interface OnImageDownloadTaskComplite {
    public void onFinish(String stickerPackIdentifier, File downloadImageFile);
}
