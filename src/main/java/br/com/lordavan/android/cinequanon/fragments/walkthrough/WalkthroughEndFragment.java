/*
 * Final walkthrough page: pressing OK clears the session flag that makes the walkthrough appear,
 * opens the authentication activity with a left slide animation, and finishes the hosting
 * activity.
 */
package br.com.lordavan.android.cinequanon.fragments.walkthrough;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.AuthenticationActivity;
import br.com.lordavan.android.cinequanon.helper.SharedPreferencesHelper;
import br.com.lordavan.android.cinequanon.singleton.ContextKey;
import br.com.lordavan.commons.animation.AnimationType;
import br.com.lordavan.commons.helper.ActivityHelper;

import com.androidquery.AQuery;

public class WalkthroughEndFragment extends WalkthroughFragment {

    private Button btOK;

    @Override
    protected void initViewElements() {
        this.aquery = new AQuery(this.view);

        // The AQuery instance is bound to this fragment's inflated view, so the button is looked
        // up within this page's layout.
        this.btOK = this.aquery.id(R.id.bt_ok).getButton();
        this.btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesHelper.setBoolean(context, ContextKey.SESSION_SHOW_WALKTHROUGH, false);

                Activity activity = getActivity();
                ActivityHelper.start(activity, AuthenticationActivity.class, AnimationType.SLIDE_LEFT);

                // Finishing the host after starting the next activity keeps the walkthrough out of
                // the back stack.
                activity.finish();
            }
        });
    }
}
