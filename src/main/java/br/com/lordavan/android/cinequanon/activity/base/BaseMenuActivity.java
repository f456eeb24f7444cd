/*
 * Base activity for screens with the sliding left menu. The hardware back key goes through
 * onCustomBackPressed. If the menu is open, the key closes it. Otherwise the activity posts an
 * EventFragmentDisplay on the shared CinequanonContext bus naming the fragment being returned to,
 * or it moves the task to the background. A flag read by isActivityDestroyed records destruction,
 * and onDestroy detaches the object held in slidingMenuInitialiser from the bus.
 */
package br.com.lordavan.android.cinequanon.activity.base;

import android.os.Bundle;
import android.view.KeyEvent;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.menu.LeftMenu;
import br.com.lordavan.android.cinequanon.model.event.EventFragmentDisplay;
import br.com.lordavan.android.cinequanon.model.event.EventNotificationReceived;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.activity.BaseFragmentActivity;
import br.com.lordavan.commons.fragment.BaseFragment;

public class BaseMenuActivity extends BaseFragmentActivity {

    /**
     * Null until assigned; onCustomBackPressed checks for null, while onDestroy passes the value
     * to unregister as it is.
     */
    protected LeftMenu slidingMenuInitialiser;
    /**
     * Set to false before super.onCreate and to true before super.onDestroy, so code reached from
     * those super calls already sees the new state.
     */
    protected boolean destroyed;

    public BaseMenuActivity() {
        this(R.id.main_frame);
    }

    public BaseMenuActivity(int fragmentContainerId) {
        super(fragmentContainerId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        destroyed = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
        CinequanonContext.getInstance().bus.unregister(slidingMenuInitialiser);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Returning true consumes the back key, so the default back handling runs only through the
        // onBackPressed call inside onCustomBackPressed.
        case KeyEvent.KEYCODE_BACK:
            onCustomBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    private void onCustomBackPressed() {
        // An open menu absorbs the back press: it is toggled closed and no fragment navigation or
        // onBackPressed call happens.
        if (slidingMenuInitialiser != null && slidingMenuInitialiser.getSlidingMenu().isMenuShowing()) {
            slidingMenuInitialiser.getSlidingMenu().toggle();
        } else {
            // When going back is allowed, subscribers are told the fragment class that
            // getLastFragmentClass reports, before onBackPressed runs.
            if (isCanPressBack()) {
                Class<? extends BaseFragment> lastFragment = getLastFragmentClass();
                EventFragmentDisplay event = new EventFragmentDisplay();
                event.currentFragment = lastFragment;
                CinequanonContext.getInstance().bus.post(event);
            } else {
                // Otherwise the task is moved behind others; onBackPressed below still runs in
                // both branches.
                moveTaskToBack(true);
            }
            onBackPressed();
        }
    }

    public void checkNotificationIcon() {
        // The event is posted only when the user has one or more unread notifications; with zero,
        // nothing is posted.
        if (CinequanonContext.getUserInstance().getTotalUnreadNotifications() > 0) {
            EventNotificationReceived event = new EventNotificationReceived();
            CinequanonContext.getInstance().bus.post(event);
        }
    }

}
