/*
 * Reports each fragment's screen view to the analytics singleton: tracking starts with the
 * concrete subclass before onStart proceeds and stops after onStop completes.
 */
package br.com.lordavan.android.cinequanon.fragments.base;

import br.com.lordavan.android.cinequanon.singleton.AnalyticsContext;

public abstract class BaseTrackedFragment extends BaseFragment {

    @Override
    public void onStart() {

        // Tracker
        trackEnterView();

        super.onStart();
    }

    @Override
    public void onStop() {

        // Analytics
        super.onStop();

        AnalyticsContext.getInstance().stopTrackView(getContext());
    }

    /**
     * Apenas identifica a classe atual como a atividade tracked
     */
    protected void trackEnterView() {
        // getClass() names the concrete subclass, not this base.
        AnalyticsContext.getInstance().trackView(getContext(), getClass());
    }

}
