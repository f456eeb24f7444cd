/*
 * Shows the user agreement. The HTML is read line by line from the eula.html asset and loaded into
 * a transparent WebView whose long-press handling is switched off. The close button and Back both
 * leave through closePopupActivity, which finishes with a push-down animation.
 */
package br.com.lordavan.android.cinequanon.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.commons.animation.AnimationType;
import br.com.lordavan.commons.helper.ActivityHelper;
import br.com.lordavan.commons.io.IOHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class EulaActivity extends Activity {
	
	// Components
	private WebView eulaWebView;
	private ImageView btClose;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.activity_eula);
		initComponents();
	}
	
	@SuppressLint("NewApi")
	private void initComponents() {
		
		eulaWebView = (WebView) findViewById(R.id.eula);
		btClose = (ImageView) findViewById(R.id.bt_close);
		
		configWebView();
		configButtons();
	}
	
	/**
	 * Configura WebView
	 */
	private void configWebView() {
		
		SpannableStringBuilder eulaText = getEulaFromFile();
		// Alpha 0 makes the WebView background fully transparent, so the layout behind it shows
		// through.
		eulaWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		eulaWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView's own long-press handling
				// does not run.
				return true;
			}
		});
		eulaWebView.setLongClickable(false);
		eulaWebView.setHapticFeedbackEnabled(false);
		// The HTML is passed as text with a null base URL, using the same UTF-8 encoding the
		// reader uses.
		eulaWebView.loadDataWithBaseURL(null, eulaText.toString(), "text/html", "utf-8", null);
	}
	
	/**
	 * Pega EULA de arquivo
	 * @return
	 */
	private SpannableStringBuilder getEulaFromFile() {
		
		BufferedReader reader = null;
		SpannableStringBuilder eulaText = new SpannableStringBuilder();
		
		try {
			// Decodes as UTF-8, matching the encoding given to loadDataWithBaseURL.
			reader = new BufferedReader(new InputStreamReader(getAssets().open("eula.html"), "UTF-8"));
			
			// Le arquivo
			String mLine = reader.readLine();
			while (mLine != null) {
				// readLine drops line breaks and none are added back, so lines "a" and "b" become
				// "ab"; words split across lines join.
				eulaText.append(mLine);
				mLine = reader.readLine();
			}
			
		} catch (IOException e) {
			// After a read error the method still returns what was read so far, which may be
			// empty, so the WebView shows partial or no text.
			Log.e(EulaActivity.class.getName(), "Erro ao ler arquivo de EULA", e);
		} finally {
			// Runs on every path, including when open failed and reader is still null.
			IOHelper.close(reader);
		}
		
		return eulaText;
	}
	
	/**
	 * Configura botoes
	 */
	private void configButtons() {
		
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the close button sets a result; Back skips this and leaves the activity's
				// default result.
				setResult(Activity.RESULT_CANCELED, null);
				closePopupActivity();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		closePopupActivity();
	}
	
	/**
	 * Finaliza activity
	 */
	private void closePopupActivity() {
		ActivityHelper.finish(this, AnimationType.PUSH_DOWN);
	}
}
