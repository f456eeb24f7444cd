/*
 * Shows a retry button after the app fails to connect, and on retry starts user initialization
 * again after a one-second delay. A successful init either opens the waiting-permission activity
 * and finishes the current one, or posts a timeline menu event on the shared bus. A failed init
 * ends the session unless told to keep it, then shows the retry button again. Back is disabled on
 * this screen, and the header shows only the logo.
 */
package br.com.lordavan.android.cinequanon.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.activity.WaitingPermissionActivity;
import br.com.lordavan.android.cinequanon.enums.MenuItem;
import br.com.lordavan.android.cinequanon.fragments.base.BaseFragment;
import br.com.lordavan.android.cinequanon.helper.InitializationHelper;
import br.com.lordavan.android.cinequanon.helper.header.HeaderSpecification;
import br.com.lordavan.android.cinequanon.interfaces.listeners.UserInitAccessListener;
import br.com.lordavan.android.cinequanon.model.event.EventMenuClick;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.animation.AnimationType;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.helper.ActivityHelper;
import br.com.lordavan.commons.helper.SelectorHelper;

import com.androidquery.AQuery;

import java.util.concurrent.TimeUnit;

public class NoConnectionFragment extends BaseFragment {

    private ProgressBar loading;
    private ImageButton btRetry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        super.setCanPressBack(false);
        this.initViewElements(inflater, container);

        return this.view;
    }

    private void initViewElements(LayoutInflater inflater, ViewGroup container) {
        this.view = inflater.inflate(R.layout.fragment_no_connection, container, false);

        this.initHeader();

        this.aquery = new AQuery(this.view);

        this.loading = aquery.id(R.id.loading).getProgressBar();
        this.btRetry = (ImageButton) aquery.id(R.id.bt_retry).getView();

        // Sets the normal and pressed images for the retry button.
        SelectorHelper.selector(context, this.btRetry, R.drawable.icon_refresh, R.drawable.icon_refresh_hover);

        this.btRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swapping the button for the progress bar stops a second tap while an attempt is
                // pending.
                btRetry.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);

                // Posted on the view with a delay of 1000 ms, so the retry runs later on the main
                // thread.
                NoConnectionFragment.this.view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NoConnectionFragment.this.initUserAccess();
                    }
                }, TimeUnit.SECONDS.toMillis(1));
            }
        });
    }

    private void initHeader() {
        HeaderSpecification headerSpec = new HeaderSpecification();
        headerSpec.setDisplayLogo(true);

        MainActivity activity = (MainActivity) getContext();
        activity.setHeaderSpecification(headerSpec);
    }

    private void initUserAccess() {
        InitializationHelper.initUserAccess(this.context, null, new UserInitAccessListener() {
            @Override
            public void onSuccess() {
                if(CinequanonContext.getUserInstance().isWaitingPermission()) {
                    ActivityHelper.start(getActivity(), WaitingPermissionActivity.class, AnimationType.SLIDE_LEFT);
                    // The current activity is finished, so back does not return to it.
                    getActivity().finish();
                }
                else {
                    EventMenuClick event = new EventMenuClick();
                    event.item = MenuItem.TIMELINE_ITEM;

                    // Asks for the timeline item through the shared event bus instead of
                    // displaying a fragment directly.
                    CinequanonContext.getInstance().bus.post(event);
                }
            }

            @Override
            public void onError(boolean keepUserSession) {
                // The session is ended only when the listener reports that it should not be kept.
                if(!keepUserSession) {
                    CinequanonContext.finishSession(getActivity());
                }
                // Brings back the retry button so the user can try again.
                loading.setVisibility(View.GONE);
                btRetry.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDataReceived(FragmentData fragmentData) {
        /* Not receive any data */
    }
}
