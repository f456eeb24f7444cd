/*
 * Shows one searched movie's title and poster with two actions: open its classification detail, or
 * add it to the user's wishlist on the web service. The movie arrives through onDataReceived,
 * which can run before or after the view exists. renderData is called from whichever side comes
 * second, guarded by the null checks on movieSearch and view. The save action posts the movie id,
 * a tagged flag and the current date to the user's wishlist endpoint, then shows a success toast
 * and goes back.
 */
package br.com.lordavan.android.cinequanon.fragments;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.fragments.base.BaseFragment;
import br.com.lordavan.android.cinequanon.fragments.classification.ClassificationDetailFragment;
import br.com.lordavan.android.cinequanon.helper.FragmentUtil;
import br.com.lordavan.android.cinequanon.helper.header.HeaderButtonType;
import br.com.lordavan.android.cinequanon.helper.header.HeaderSpecification;
import br.com.lordavan.android.cinequanon.helper.image.PosterHelper;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.model.MovieSearch;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.helper.DateHelper;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.http.connection.RequestType;
import br.com.lordavan.commons.view.GridButton;

import com.androidquery.AQuery;

import java.util.Date;
import java.util.Locale;

public class MovieActionFragment extends BaseFragment {

    /**
     * Set only by onDataReceived, and stays null until data is sent.
     */
    private MovieSearch movieSearch;

    private GridButton btClassification;
    private GridButton btSave;
    private TextView name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        super.setCanPressBack(true);
        this.initViewElements(inflater, container);

        return this.view;
    }

    private void initViewElements(LayoutInflater inflater, ViewGroup container) {
        this.view = inflater.inflate(R.layout.fragment_movie_action, container, false);

        this.initHeader();

        this.aquery = new AQuery(this.view);

        this.btClassification = (GridButton) this.view.findViewById(R.id.bt_classification);
        this.btSave = (GridButton) this.view.findViewById(R.id.bt_save);

        this.initButtons();

        // Data can arrive before the view is built; in that case it is rendered here.
        if(this.movieSearch != null) {
            this.renderData();
        }
    }

    private void initHeader() {
        // A fresh spec rather than the default one, so only the back button, the title and the
        // hidden logo are set.
        HeaderSpecification headerSpec = new HeaderSpecification();
        headerSpec.setLeftButtonType(HeaderButtonType.BACK_BUTTON);
        headerSpec.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        headerSpec.setDisplayLogo(false);
        headerSpec.setTitle(R.string.search_actions_header_title, R.drawable.icon_escolher);

        MainActivity activity = (MainActivity) getContext();
        activity.setHeaderSpecification(headerSpec);
    }

    private void initButtons() {
        this.btClassification.setOnGridButtonClickListener(new GridButton.OnGridButtonClickListener() {
            @Override
            public void onClick(GridButton btn) {
                // The movie is sent to the detail fragment before that fragment is displayed.
                sendData(MovieActionFragment.class, ClassificationDetailFragment.class, movieSearch);
                FragmentUtil.display(getContext(), new ClassificationDetailFragment(), true);
            }
        });

        this.btSave.setOnGridButtonClickListener(new GridButton.OnGridButtonClickListener() {
            @Override
            public void onClick(GridButton btn) {
                AuthWebServiceAccessTask<String> task = new AuthWebServiceAccessTask<String>();
                // The URL is the API base, the user's ID, then "/movieWishlist". For example, base
                // B and ID 42 give B42/movieWishlist.
                task.setUrl(Constants.API_V1_URL + CinequanonContext.getUserInstance().getUserIdentifier().getID() + "/movieWishlist");
                task.setRequestType(RequestType.POST);
                task.addParameter("tagged", Boolean.toString(true));
                task.addParameter("movieID", movieSearch.movieID);
                // The current time, formatted as ISO by DateHelper's default instance.
                task.addParameter("date", DateHelper.withDefault().formatAsISO(new Date()));
                task.execute();

                // The toast and back() run right after the task starts, not when its response
                // arrives.
                NotificationHelper.longToast(context, ResourceHelper.getStr(context, R.string.alert_success_wishlist_add));
                back();
            }
        });
    }

    private void renderData() {
        this.name = (TextView) this.view.findViewById(R.id.name);
        // Locale.US makes upper-casing independent of the device locale.
        this.name.setText(this.movieSearch.movieTitlePTBR.toUpperCase(Locale.US));

        // Loads the poster into the poster view, shows its progress view while loading, and uses
        // the fixed poster width.
        PosterHelper.setupPosterLoader(aquery, this.movieSearch.moviePosterG, R.id.poster, R.id.poster_progress, Constants.MOVIE_POSTER_WIDTH);
    }

    @Override
    public void onDataReceived(FragmentData fragmentData) {
        this.movieSearch = (MovieSearch) fragmentData.data;
        // If the view already exists, it is refreshed now; otherwise initViewElements renders the
        // movie later.
        if(this.view != null) {
            this.renderData();
        }
    }
}
