/*
 * Shows the signed-in user's own timeline on top of TimelineFragment. It adds a menu button to the
 * header and shows or hides the fragment through a transaction as its view is created or
 * destroyed. It also inserts newly created posts at the top. Its bus subscribers route refresh,
 * comments, likes, delete and new-post events into the base class methods.
 */
package br.com.lordavan.android.cinequanon.fragments.timeline;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.helper.header.HeaderButtonType;
import br.com.lordavan.android.cinequanon.helper.header.HeaderSpecification;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.model.event.EventPostCommentsView;
import br.com.lordavan.android.cinequanon.model.event.EventPostCreated;
import br.com.lordavan.android.cinequanon.model.event.EventPostDelete;
import br.com.lordavan.android.cinequanon.model.event.EventPostLikesView;
import br.com.lordavan.android.cinequanon.model.event.EventRefreshTimeline;
import br.com.lordavan.android.cinequanon.model.json.list.Posts;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;

import com.squareup.otto.Subscribe;

public class TimelineUserFragment extends TimelineFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Shows this fragment as soon as its view exists; onDestroyView hides it again.
		toggleFragmentVisibility(true);

        // noPosts is assigned before initData, because loadPosts hides noPosts and needs a
        // non-null view.
        this.noPosts = (ViewGroup) this.aquery.id(R.id.no_posts_user).getView();
        initData();

		if (! this.initialized) {
			this.initialized = true;

		} else if (this.listAdapter.getCount() == 0) {
            removeBG();
            this.noPosts.setVisibility(View.VISIBLE);
        }

		return this.view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MainActivity activity = (MainActivity) getContext(); 
		// No hide transaction is committed while the activity is finishing or destroyed, or before
		// the first view has been set up.
		if ((!activity.isFinishing()) && (!activity.isActivityDestroyed()) && this.initialized) {
			toggleFragmentVisibility(false);
		}
	}
	
	private void toggleFragmentVisibility(boolean visibility) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		if (visibility) {
			fragmentTransaction.show(this);

		} else {
			fragmentTransaction.hide(this);
		}

		fragmentTransaction.commit();
	}

	@Override
    protected void initLeftButtonHeader(HeaderSpecification headerSpecification) {
		// The base class calls this from initHeader, so the menu button is in place before the
		// header specification is handed to the activity.
		headerSpecification.setLeftButtonType(HeaderButtonType.MENU_BUTTON);
		headerSpecification.setLeftButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                ((MainActivity)getContext()).toggleMenu();
			}
		});
	}

    @Override
    protected void requestTimeline() {
        AuthWebServiceAccessTask<Posts> authWebServiceAccessTask = new AuthWebServiceAccessTask<Posts>();
        // Unlike the editors' request, the user ID goes into the URL path and only page is sent as
        // a parameter.
        authWebServiceAccessTask.setUrl(Constants.API_V1_URL + CinequanonContext.getUserInstance().getUserIdentifier().getID() + "/timeline");
        authWebServiceAccessTask.addParameter("page", getPostLowestDate());
        authWebServiceAccessTask.setTaskListener(this.timelineTaskListener);
        authWebServiceAccessTask.execute();
    }

    @Subscribe
    public void onRefreshTimeline(EventRefreshTimeline event) {
        loadPosts();
    }

    @Subscribe
    public void onPostCommentViewEvent(EventPostCommentsView event) {
        viewPostComments(event.post);
    }

    @Subscribe
    public void onPostLikesViewEvent(EventPostLikesView event) {
        viewPostLikes(event.post);
    }

    @Subscribe
    public void onPostDeleteEvent(EventPostDelete event) {
        // Deletes are ignored while no view exists, since the bus registration outlives the view.
        if (this.active) {
            deletePost(event.post);
        }
    }

    @Subscribe
    public void onNewPostEvent(EventPostCreated event) {
        // Fetches that single post and puts it at the top of the list without reloading the
        // timeline or resetting paging.
        getNewPost(event.postID);
    }

}
