/*
 * User tab of the menu search. It loads users from the user endpoint into the base list, either
 * matching searchTerm page by page or, through searchAllBetaUsers, as a single show-all listing.
 * Both paths go through request, which sends name, showAll, the user ID and page. Because this
 * response has no last-page flag, request judges from each response's size whether another page
 * exists. onDestroy detaches the adapter from the shared bus.
 */
package br.com.lordavan.android.cinequanon.fragments.menu;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.os.Bundle;
import android.view.View;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.adapter.UserSearchListAdapter;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.model.json.list.UserNetwork;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;
import br.com.lordavan.commons.view.list.config.LoadingMode;
import br.com.lordavan.commons.view.list.config.StopPosition;

public class UserSearchFragment extends BaseSearchFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // context was set to the activity by super.onCreate, so it is ready here.
        adapter = new UserSearchListAdapter(context);

        adapter.setLoadingMode(LoadingMode.SCROLL_TO_BOTTOM);
        adapter.setStopPosition(StopPosition.REMAIN_UNCHANGED);
        ((UserSearchListAdapter)adapter).setNewPageListener(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The adapter registered itself on the shared bus when it was built.
        CinequanonContext.getInstance().bus.unregister(adapter);
    }

    @Override
    protected void requestData()
    {
        // Scroll paging and the base search path always use the name search, never show-all.
        request(false);
    }

    private void request(final boolean searchAll)
    {
        // A name search needs a non-empty term. Show-all runs even when searchTerm is null, and
        // the name parameter is then sent with whatever searchTerm holds.
        if((searchTerm != null && !searchTerm.isEmpty()) || searchAll)
        {
            AuthWebServiceAccessTask<UserNetwork> task = new AuthWebServiceAccessTask<UserNetwork>();
            task.setUrl(Constants.API_V1_URL + "user");
            task.addParameter("name", searchTerm);
            // The show-all flag is sent as 1 or 0.
            task.addParameter("showAll", searchAll ? 1 : 0);
            task.addParameter("userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
            task.addParameter("page", page);
            task.setTaskListener(new WebServiceAccessTaskListener<UserNetwork>()
            {
                @Override
                public void onBeforeExecute()
                {
                    adapter.lock();
                }

                @Override
                public UserNetwork doInBackground(HttpResponseResult result) throws Exception
                {
                    return CinequanonContext.checkHttpResult(getActivity(), result) ? JsonHelper.stringToModel(result.getResult(), UserNetwork.class) : null;
                }

                @Override
                public void onAfterExecute(UserNetwork result)
                {
                    if(result != null)
                    {
                        adapter.unlock();

                        loading.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                        // Example with a positive QUERY_BATCH_SIZE: a full batch of users is
                        // appended, page moves from 0 to 1, the list jumps to the top on that
                        // first page, and a name search keeps paging on.
                        if(result != null && !result.isEmpty())
                        {
                            ((UserSearchListAdapter) adapter).addEntriesToBottom(result);
                            if(page == 0) listView.setSelection(0);
                            page++;
                        }
                        else adapter.notifyEndOfList();

                        // A response shorter than a batch counts as the last page. Show-all
                        // results never offer another page, whatever their size.
                        if(result != null && result.size() >= Constants.QUERY_BATCH_SIZE && !searchAll) adapter.notifyHasMore();
                        else adapter.notifyEndOfList();

                        // page is 0 here only when nothing was added, so the no-result text
                        // appears only when the first response is empty.
                        if(page == 0 && (result == null || result.size() < Constants.QUERY_BATCH_SIZE))
                        {
                            noResult.setText(ResourceHelper.getStr(context, R.string.search_users_no_results));
                            noResult.setVisibility(View.VISIBLE);
                            ctTips.setVisibility(View.VISIBLE);
                        }
                    }
                    else onError(null);
                }

                @Override
                public void onError(Exception error)
                {
                    // Paging stops first. The screen changes are posted with runOnUiThread so they
                    // reach the views on the main thread.
                    adapter.notifyEndOfList();

                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            NotificationHelper.longToast(context,
                                    ResourceHelper.getStr(context, R.string.alert_error_user_list));
                            loading.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            noResult.setText(ResourceHelper.getStr(context, R.string.search_users_no_results));
                            noResult.setVisibility(View.VISIBLE);
                            ctTips.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
            task.execute();
        }
    }

    /**
     * Resets paging and rows without clearData, which would show the tips again. searchTerm is
     * left as it is.
     */
    public void searchAllBetaUsers()
    {
        page = 0;

        clearEntries();

        ctTips.setVisibility(View.GONE);
        searchTip.setVisibility(View.GONE);
        noResult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        // Paging is off until the response arrives, and with searchAll set it stays off
        // afterwards.
        listView.endOfList();

        request(true);
    }

    @Override
    protected void clearEntries()
    {
        listView.setSelection(0);
        ((UserSearchListAdapter) adapter).clearEntries();
    }
}
