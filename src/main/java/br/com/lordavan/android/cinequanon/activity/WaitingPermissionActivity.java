/*
 * Shows a waiting screen with a panning background and a close button. Both the close button and
 * the back key end the whole session through CinequanonContext.finishSession instead of just
 * finishing this activity.
 */
package br.com.lordavan.android.cinequanon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;

import com.fourmob.panningview.PanningView;

@SuppressWarnings("ucd")
public class WaitingPermissionActivity extends Activity {

    private ImageView btClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_waiting_permission);

        initComponents();
    }

    private void initComponents() {
        PanningView panningView = (PanningView) findViewById(R.id.panningView);
        panningView.startPanning();

        configButtons();
    }

    private void configButtons() {
        this.btClose = (ImageView) findViewById(R.id.bt_close);
        this.btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the close button sets RESULT_CANCELED. The back key goes straight to
                // closeActivity without setting a result.
                setResult(RESULT_CANCELED, null);
                closeActivity();
            }
        });
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    private void closeActivity() {
        CinequanonContext.finishSession(WaitingPermissionActivity.this);
    }
}
