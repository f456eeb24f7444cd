/*
 * Callback handed the list of taggable Facebook friends once a friends request completes.
 */
package br.com.lordavan.android.cinequanon.interfaces.listeners;

import br.com.lordavan.android.cinequanon.model.facebook.TaggableFriend;

import java.util.ArrayList;

public interface FacebookGetFriendsListener {
    void onCompleted(ArrayList<TaggableFriend> friendsList);
}
