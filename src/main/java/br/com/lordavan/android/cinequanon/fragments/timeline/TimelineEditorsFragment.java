/*
 * Shows the editors' timeline, reusing the list, paging and refresh flow of TimelineFragment and
 * supplying only the request URL and the empty-state view. Its bus subscribers turn refresh,
 * comments, likes and delete events into the base class's loadPosts, viewPostComments,
 * viewPostLikes and deletePost.
 */
package br.com.lordavan.android.cinequanon.fragments.timeline;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.model.event.EventPostCommentsView;
import br.com.lordavan.android.cinequanon.model.event.EventPostDelete;
import br.com.lordavan.android.cinequanon.model.event.EventPostLikesView;
import br.com.lordavan.android.cinequanon.model.event.EventRefreshTimeline;
import br.com.lordavan.android.cinequanon.model.json.list.Posts;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;

import com.squareup.otto.Subscribe;

public class TimelineEditorsFragment extends TimelineFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // This runs after the base onCreateView has set the flag to false, so this fragment ends
        // up allowing back navigation.
        super.setCanPressBack(true);

        // noPosts must be set before initData, because loadPosts hides noPosts and would fail on a
        // null view during the first creation.
        this.noPosts = (ViewGroup) aquery.id(R.id.no_posts_editors).getView();
        initData();

        // On first creation the request is already scheduled. On a recreated view the kept adapter
        // is reused, and an empty one shows the empty state again.
        if (! this.initialized) {
            this.initialized = true;

        } else if (this.listAdapter.getCount() == 0) {
            removeBG();
            this.noPosts.setVisibility(View.VISIBLE);
        }

        return this.view;
    }

    @Override
    protected void requestTimeline() {
        AuthWebServiceAccessTask<Posts> authWebServiceAccessTask = new AuthWebServiceAccessTask<>();
        authWebServiceAccessTask.setUrl(Constants.API_V1_URL + "timelineEditors");
        authWebServiceAccessTask.addParameter("userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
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
        // The bus registration lasts until onDestroy, so events can arrive while no view exists;
        // active blocks deletes during that time.
        if (this.active) {
            deletePost(event.post);
        }
    }

}
