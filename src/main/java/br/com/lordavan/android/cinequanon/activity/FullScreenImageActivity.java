/*
 * Shows one image full screen. It requires the launching intent to carry a "url" string extra,
 * which PosterHelper loads through AQuery into a zoomable TouchImageView while a progress bar is
 * visible. The back button finishes the activity.
 */
package br.com.lordavan.android.cinequanon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.helper.image.PosterHelper;
import br.com.lordavan.commons.helper.SelectorHelper;
import br.com.lordavan.commons.view.image.TouchImageView;

import com.androidquery.AQuery;

/**
 * Activity que exibe uma imagem em fullscreen
 *
 */
public class FullScreenImageActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inicia UI
		setContentView(R.layout.activity_image_fullscreen);
		
		// Captura URL 
		String url = getIntent().getExtras().getString("url");
		
		// AQuery
		AQuery aquery = new AQuery(this);
		
		// Progress Bar
		ProgressBar progress = aquery.id(R.id.poster_progress).getProgressBar();
		
		// Foto
		TouchImageView img = (TouchImageView) aquery.id(R.id.img).getImageView();
		// Caps pinch zoom at twice the fitted size.
		img.setMaxZoom(2f);
		
		// Inicia loader de imagem
		PosterHelper.setupPosterLoader(aquery, url, img, progress, 0);
		
		// Botao voltar
		ImageButton btBack =  (ImageButton) aquery.id(R.id.bt_back).getView();
		// Shows icon_back normally and icon_back_hover while the button is pressed.
		SelectorHelper.selector(this, btBack, R.drawable.icon_back, R.drawable.icon_back_hover);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
