/*
 * Plain stand-in for the YouTube player library's OpenYouTubePlayerActivity (com.keyes.youtube):
 * a player can't be rebuilt here, so it only shows, as text, which video it was asked to play.
 */
package com.keyes.youtube;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Started with the intent data ytv://&lt;videoId&gt;.
 */
public class OpenYouTubePlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String videoId = getIntent().getData().getAuthority();

		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setAutoLinkMask(Linkify.WEB_URLS);
		text.setText("YouTube video: " + videoId + "\nhttps://www.youtube.com/watch?v=" + videoId);
		setContentView(text);
	}
}
