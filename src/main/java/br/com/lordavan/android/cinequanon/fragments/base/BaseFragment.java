/*
 * Shared base for the app's fragments: each resume checks for a post ID left by a deep link and,
 * when one is present, hands it to a new PostFragment and displays it. On destroy it walks the
 * fragment's view tree, detaching background drawables and removing child views so the tree's
 * resources can be released. Going back posts an EventFragmentDisplay naming the previous fragment
 * class on the shared bus and closes the soft keyboard before the parent's back handling runs.
 * Subclasses can start from getDefaultHeaderSpec for a header with back and notification buttons.
 */
package br.com.lordavan.android.cinequanon.fragments.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.enums.MenuItem;
import br.com.lordavan.android.cinequanon.fragments.PostFragment;
import br.com.lordavan.android.cinequanon.helper.FacebookHelper;
import br.com.lordavan.android.cinequanon.helper.FragmentUtil;
import br.com.lordavan.android.cinequanon.helper.header.HeaderButtonType;
import br.com.lordavan.android.cinequanon.helper.header.HeaderSpecification;
import br.com.lordavan.android.cinequanon.model.event.EventFragmentDisplay;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.helper.KeyboardHelper;
import br.com.lordavan.commons.helper.ResourceHelper;

import com.androidquery.AQuery;
import com.jess.ui.TwoWayAdapterView;

public abstract class BaseFragment extends br.com.lordavan.commons.fragment.BaseFragment {

    protected AQuery aquery = null;
    protected Context context = null;
    protected View view;

    protected boolean initialized;

    @Override
    public void onResume() {
        super.onResume();

        checkDeepLink();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A view that leaves with an animation is still attached here (support library 28), and
        // detaching a SwipeRefreshLayout whose backgrounds were cleared throws.
        if ((view == null) || !view.isAttachedToWindow()) {
            unbindDrawables(view);
        }

        System.gc();
    }

    /**
     * Unbinds all of this drawables to unreference all the resources
     *
     * @param view Parent view to unbind the children
     */
    protected void unbindDrawables(View view) {

        if (view == null) {
            return;
        }

        if (view.getBackground() != null) {
            // Clearing the callback drops the drawable's reference back to the view, so a drawable
            // kept elsewhere does not hold the view alive.
            view.getBackground().setCallback(null);
        }

        ResourceHelper.clearBackgroundDrawable(view);

        if (view instanceof ViewGroup) {
            // Children are unbound depth first, before this group's own children are removed.
            for (int i=0; i<((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }

            Class<?> c = view.getClass();
            // AdapterView throws UnsupportedOperationException from removeAllViews, so
            // adapter-backed groups, TwoWayAdapterView included, keep their children.
            if (!AdapterView.class.isAssignableFrom(c) && !TwoWayAdapterView.class.isAssignableFrom(c)) {
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    @Override
    protected void back() {
        if (isCanPressBack()) {
            // Posting the previous fragment's class lets bus subscribers react to it coming back
            // into view before the parent performs the back.
            Class<? extends br.com.lordavan.commons.fragment.BaseFragment> lastFragment = getLastFragmentClass();

            EventFragmentDisplay event = new EventFragmentDisplay();
            event.currentFragment = lastFragment;
            CinequanonContext.getInstance().bus.post(event);
        }

        View superView = super.getView();
        if (superView != null) {
            // The window token is read from the root view, so the keyboard is only closed while
            // the fragment still has one.
            KeyboardHelper.closeKeyboard(getContext(), superView.getWindowToken());
        }

        super.back();
    }

    protected HeaderSpecification getDefaultHeaderSpec() {
        // The cast requires the hosting context to be MainActivity; any other host throws
        // ClassCastException here.
        final MainActivity activity = (MainActivity) getContext();

        HeaderSpecification headerSpec = new HeaderSpecification();

        headerSpec.setLeftButtonType(HeaderButtonType.BACK_BUTTON);
        headerSpec.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        headerSpec.setNotificationButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.selectMenuOption(MenuItem.NOTIFICATION_ITEM);
            }
        });

        CinequanonContext.checkNotificationIcon();

        return headerSpec;
    }

    private void checkDeepLink() {
        // Verifica se o aplicativo foi iniciado por um deep link

        String postID = FacebookHelper.getDeepLink();

        if (postID != null && !postID.equals("")) {
            FacebookHelper.clearDeepLink();
            // The ID is sent before the fragment is displayed, and the link is cleared first so
            // later resumes do not open the same post again.
            sendData(BaseFragment.class, PostFragment.class, postID);

            FragmentUtil.display(getContext(), new PostFragment(), true);
        }
    }
}
