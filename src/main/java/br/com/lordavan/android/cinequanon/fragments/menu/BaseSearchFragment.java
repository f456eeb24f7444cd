/*
 * Shared frame for the menu search tabs. It inflates a list with loading, tip and no-result views,
 * and runs a search as search, then clearData, then requestData; later pages come through
 * onScrollNext. Subclasses must assign adapter in their onCreate, because onCreateView binds it to
 * the list, and they supply requestData and clearEntries. Their requests read page and searchTerm,
 * which this class resets.
 */
package br.com.lordavan.android.cinequanon.fragments.menu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.commons.view.list.EndlessListAdapter;
import br.com.lordavan.commons.view.list.EndlessListView;
import br.com.lordavan.commons.view.list.NewPageListener;

import com.androidquery.AQuery;

public abstract class BaseSearchFragment extends Fragment implements NewPageListener
{
    protected Context           context;
    protected ProgressBar       loading;
    protected AQuery            aquery;
    protected String            searchTerm;
    protected EndlessListView   listView;
    protected EndlessListAdapter    adapter;
    protected long              page;
    protected View              view;

    protected ViewGroup         ctTips;
    protected TextView          noResult;
    protected TextView          searchTip;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // context is the hosting activity, captured once at creation.
        context = getActivity();

        initComponents();
    }

    protected void initComponents()
    {
        // Runs inside onCreate, before a subclass builds its adapter.
        page = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        initViewElements(inflater, container);

        return view;
    }

    protected void initViewElements(LayoutInflater inflater, ViewGroup container)
    {
        view        = inflater.inflate(R.layout.listview_menu_search, container, false);
        aquery      = new AQuery(view);

        loading     = aquery.id(R.id.loading).getProgressBar();
        ctTips      = (ViewGroup) aquery.id(R.id.ct_tips).getView();
        searchTip   = aquery.id(R.id.search_tip).getTextView();
        noResult    = aquery.id(R.id.no_result).getTextView();
        listView    = (EndlessListView) aquery.id(R.id.result_list).getListView();
        listView.setLoadingView(inflater.inflate(R.layout.listview_loading_footer, null));
        listView.setItemsCanFocus(Boolean.FALSE);

        // adapter is read here, so a subclass has to assign it before onCreateView runs.
        aquery.id(listView).adapter(adapter);
        aquery.id(listView).scrolled(adapter);
        // Each new view starts with no term, so focus searches again even for text that was
        // searched before.
        searchTerm  = null;
        noResult.setVisibility(View.GONE);
    }

    @Override
    public void onScrollNext()
    {
        requestData();
    }

    public void search(String searchTerm)
    {
        this.searchTerm = searchTerm;

        // clearData first restores the idle screen, and the lines below then replace it with the
        // loading state. page is back at 0 before requestData runs.
        clearData();

        ctTips.setVisibility(View.GONE);
        searchTip.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        // Paging is switched off until a response tells the adapter whether more pages exist.
        listView.endOfList();

        requestData();
    }

    public void focus(String searchTerm)
    {
        // Compares references, so a search runs for any non-empty term that is not the very String
        // object already stored.
        if(this.searchTerm != searchTerm && searchTerm != null && !searchTerm.isEmpty())
            search(searchTerm);
    }

    public void toggleResultOverlay(boolean force)
    {

    }

    protected abstract void requestData();

    public void clearData()
    {
        page    = 0L;

        loading.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        noResult.setVisibility(View.GONE);

        searchTip.setVisibility(View.VISIBLE);
        ctTips.setVisibility(View.VISIBLE);

        listView.endOfList();
        clearEntries();
    }

    protected abstract void clearEntries();
}
