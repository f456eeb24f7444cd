/*
 * Callback handed the Facebook GraphUser once a login request completes.
 */
package br.com.lordavan.android.cinequanon.interfaces.listeners;

import com.facebook.model.GraphUser;

public interface FacebookLoginListener {
    void onCompleted(GraphUser fbUser);
}
