/*
 * Presents an intro pager of three pages (two plain layouts and a location page) with a dot
 * indicator and a panning background. When an EventWalkthoughFinish arrives on the shared bus, a
 * fourth ending page is appended once and the pager steps forward. The activity listens on the bus
 * only between onCreate and onDestroy.
 */
package br.com.lordavan.android.cinequanon.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.adapter.DefaultTabAdapter;
import br.com.lordavan.android.cinequanon.fragments.walkthrough.WalkthroughEndFragment;
import br.com.lordavan.android.cinequanon.fragments.walkthrough.WalkthroughFragment;
import br.com.lordavan.android.cinequanon.fragments.walkthrough.WalkthroughLocationFragment;
import br.com.lordavan.android.cinequanon.model.event.EventWalkthoughFinish;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.activity.BaseFragmentActivity;

import com.fourmob.panningview.PanningView;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

@SuppressWarnings("ucd")
public class WalkthroughActivity extends BaseFragmentActivity {

    private ViewPager pager;
    private CirclePageIndicator indicator;
    private DefaultTabAdapter adapter;
    /**
     * This flag keeps repeated finish events from appending a second end page. After the first
     * event, later events only advance the pager.
     */
    private boolean endPageAdded;

    public WalkthroughActivity() {
        super(R.id.paging_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);

        initComponents();

        // Registering for bus event(s).
        CinequanonContext.getInstance().bus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate, so finish events stop reaching the
        // destroyed activity.
        CinequanonContext.getInstance().bus.unregister(this);
    }

    private void initComponents() {
        this.adapter = new DefaultTabAdapter(getSupportFragmentManager(), getApplicationContext());
        this.adapter.add(WalkthroughFragment.newInstance(R.layout.fragment_walkthrough_1));
        this.adapter.add(WalkthroughFragment.newInstance(R.layout.fragment_walkthrough_2));
        this.adapter.add(WalkthroughLocationFragment.newInstance(WalkthroughLocationFragment.class, R.layout.fragment_walkthrough_3));

        this.pager = (ViewPager) findViewById(R.id.pager);
        this.pager.setAdapter(this.adapter);

        this.indicator = (CirclePageIndicator) findViewById(R.id.paging_container);
        this.indicator.setViewPager(this.pager);

        PanningView panningView = (PanningView) findViewById(R.id.panningView);
        panningView.startPanning();
    }

    @Subscribe
    public void onWalkthoughFinishEvent(EventWalkthoughFinish evento) {
        if (!this.endPageAdded) {
            this.adapter.add(WalkthroughFragment.newInstance(WalkthroughEndFragment.class, R.layout.fragment_walkthrough_4));
            // Both the adapter and the indicator are notified so the pages and the dots include
            // the new end page.
            this.adapter.notifyDataSetChanged();
            this.indicator.notifyDataSetChanged();
            this.endPageAdded = true;
        }

        // From the location page the current item is 2, so this moves to 3, the end page just
        // appended.
        int currentItem = this.pager.getCurrentItem();
        this.pager.setCurrentItem(currentItem + 1);
    }
}
