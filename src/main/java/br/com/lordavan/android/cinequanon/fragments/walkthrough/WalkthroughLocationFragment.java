/*
 * Walkthrough page that asks whether the app may use the device location. Both buttons store the
 * answer in shared preferences and then post a finish event on the shared bus, leaving it to bus
 * subscribers to move the walkthrough on. A refusal also records when it was made.
 */
package br.com.lordavan.android.cinequanon.fragments.walkthrough;

import android.view.View;
import android.widget.Button;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.helper.SharedPreferencesHelper;
import br.com.lordavan.android.cinequanon.model.event.EventWalkthoughFinish;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.android.cinequanon.singleton.ContextKey;

import com.androidquery.AQuery;

import java.util.Calendar;

public class WalkthroughLocationFragment extends WalkthroughFragment {

    private Button btOK;
    private Button btLater;

    @Override
    protected void initViewElements() {
        this.aquery = new AQuery(this.view);

        this.btOK = this.aquery.id(R.id.bt_ok).getButton();
        this.btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocationPermission(true);
                nextPage();
            }
        });

        this.btLater = this.aquery.id(R.id.bt_later).getButton();
        this.btLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocationPermission(false);
                nextPage();
            }
        });
    }

    /**
     * Stores the choice under the location-permission key. Only a refusal also stores the current
     * time as the last check, so when the user accepts, any earlier timestamp stays as it was.
     */
    private void setLocationPermission(boolean allowGetLocation) {
        SharedPreferencesHelper.setBoolean(this.context, ContextKey.SESSION_LOCATION_PERMISSION, allowGetLocation);

        if (!allowGetLocation) {
            SharedPreferencesHelper.setCalendar(this.context,
                    ContextKey.SESSION_LOCATION_PERMISSION_LAST_CHECK, Calendar.getInstance());
        }
    }

    /**
     * Posts a new EventWalkthoughFinish; this fragment does not change pages itself.
     */
    private void nextPage() {
        EventWalkthoughFinish event = new EventWalkthoughFinish();
        CinequanonContext.getInstance().bus.post(event);
    }
}
