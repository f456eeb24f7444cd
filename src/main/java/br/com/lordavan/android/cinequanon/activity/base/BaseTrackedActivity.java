/*
 * Reports each screen to AnalyticsContext under the concrete subclass's class. Tracking starts
 * before super.onStart and stops after super.onStop, so the tracked span encloses both lifecycle
 * calls.
 */
package br.com.lordavan.android.cinequanon.activity.base;

import br.com.lordavan.android.cinequanon.singleton.AnalyticsContext;
import br.com.lordavan.commons.activity.BaseFragmentActivity;

public class BaseTrackedActivity extends BaseFragmentActivity {

    public BaseTrackedActivity(int fragmentContainerId) {
        super(fragmentContainerId);
    }

    @Override
    protected void onStart() {
        trackEnterView();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsContext.getInstance().stopTrackView(this);
    }

    private void trackEnterView() {
        AnalyticsContext.getInstance().trackView(this, this.getClass());
    }
}
