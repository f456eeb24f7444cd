/*
 * Callback handed the post id and the previous message once publishing completes.
 */
package br.com.lordavan.android.cinequanon.interfaces.listeners;

public interface FacebookPublishListener {
	void onCompleted(String postId, String previousMessage);
}
