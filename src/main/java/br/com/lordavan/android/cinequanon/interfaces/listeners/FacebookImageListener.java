/*
 * Callback handed a Facebook picture as a Bitmap once loading completes.
 */
package br.com.lordavan.android.cinequanon.interfaces.listeners;

import android.graphics.Bitmap;

public interface FacebookImageListener {
    void onCompleted(Bitmap picture);
}
