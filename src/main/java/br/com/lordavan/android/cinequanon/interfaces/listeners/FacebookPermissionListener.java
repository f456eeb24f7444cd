/*
 * Callback told whether a permission is held once the check completes.
 */
package br.com.lordavan.android.cinequanon.interfaces.listeners;

public interface FacebookPermissionListener {
    void onCompleted(boolean hasPermission);
}
