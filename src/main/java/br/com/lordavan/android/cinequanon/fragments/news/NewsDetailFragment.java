/*
 * Shows one news item: it takes a News model from the list screen, fetches any parts that are
 * missing from the web API, then fills in the title, feed, date, like count and an HTML body shown
 * in a WebView. onDataReceived stores the model and, after 500 ms, updateData picks one of three
 * paths: a full-data request when title is null, a content request when only content is null, or
 * direct display. Each request path ends in showData on success, or in an error toast plus a
 * header rebuild on failure. toggleLike changes the count on screen first and then posts the
 * change.
 */
package br.com.lordavan.android.cinequanon.fragments.news;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.fragments.base.BaseFragment;
import br.com.lordavan.android.cinequanon.helper.header.HeaderButtonType;
import br.com.lordavan.android.cinequanon.helper.header.HeaderSpecification;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.model.json.News;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.helper.DateHelper;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.connection.RequestType;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;

import com.androidquery.AQuery;

import java.util.Locale;

public class NewsDetailFragment extends BaseFragment {

    private final String cssFile = "news.css";

    private HeaderSpecification headerSpec;
    /**
     * Once data is shown, container is resized to fill its parent and aligned to the top;
     * containerData holds the article views and stays hidden until the end of showData.
     */
    private ViewGroup container;
    private ViewGroup containerData;
    private ProgressBar loading;
    private WebView contentView;

    private TextView title, likes, timestamp, feed;
    private News model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because toasts, plural formatting and saveLastNewsDate use it from async
        // callbacks.
        this.context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        super.setCanPressBack(true);

        initViewElements(inflater, container);

        return this.view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // pause the WebView through reflection so that running content stops
        try {
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(this.contentView, (Object[]) null);
        }
        catch(Exception e) {}
    }

    private void initViewElements(LayoutInflater inflater, ViewGroup container) {
        this.view = inflater.inflate(R.layout.fragment_news_detail, container, false);

        this.aquery = new AQuery(this.view);
        this.loading = aquery.id(R.id.loading).getProgressBar();

        this.container = (ViewGroup)aquery.id(R.id.container).getView();
        this.containerData = (ViewGroup)this.aquery.id(R.id.container_data).getView();

        this.title = aquery.id(R.id.title).getTextView();
        this.timestamp = aquery.id(R.id.timestamp).getTextView();
        this.likes = aquery.id(R.id.likes).getTextView();
        this.feed = aquery.id(R.id.feed).getTextView();
        this.contentView = aquery.id(R.id.content).getWebView();

        // initialized is set only at the end of showData, so a view rebuilt after a first
        // successful display redraws the model already held, after 500 ms, instead of fetching it
        // again.
        if(initialized)
            this.view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showData();
                }
            }, 500);
    }


    private void initHeader() {
        this.headerSpec = new HeaderSpecification();

        this.headerSpec.setLeftButtonType(HeaderButtonType.BACK_BUTTON);
        this.headerSpec.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // The like button is added only when the body is loaded, so the error paths, which call
        // initHeader without content, show only the back button and the title.
        if(this.model != null && this.model.content != null) {
            this.headerSpec.setRightButtonType(model.liked ? HeaderButtonType.UNLIKE_BUTTON : HeaderButtonType.LIKE_BUTTON);
            this.headerSpec.setRightButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLike();
                };
            });
        }

        this.headerSpec.setDisplayLogo(false);
        this.headerSpec.setTitle(R.string.news_header_title, R.drawable.icon_header_popcorn);

        this.setHeader();
    }

    /**
     * The cast assumes the host activity is MainActivity; any other host throws
     * ClassCastException.
     */
    private void setHeader() {
        ((MainActivity)getContext()).setHeaderSpecification(this.headerSpec);
    }

    /**
     * The local state changes before the request is sent, and no task listener is attached here,
     * so the screen does not wait for the server reply. Example: liked false and likes 4 become
     * likes 5 and liked true, a toast is shown, and the POST sends like=true.
     */
    private void toggleLike() {
        boolean previous = this.model.liked;
        if(previous) this.model.likes--; else this.model.likes++;
        // The chained assignment sets model.liked and the local liked to the same flipped value.
        boolean liked = this.model.liked = !previous;

        if(liked) NotificationHelper.shortToast(context, R.string.news_like);

        AuthWebServiceAccessTask<String> task = new AuthWebServiceAccessTask<>();
        task.setUrl(Constants.API_V1_URL + "news/" + this.model.newsID + "/like");
        task.setRequestType(RequestType.POST);
        task.addParameter("userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
        task.addParameter("like", Boolean.toString(liked));
        task.execute();

        // The header is rebuilt so the right button matches the new flag: UNLIKE after a like,
        // LIKE after an unlike.
        this.headerSpec.setRightButtonType(model.liked ? HeaderButtonType.UNLIKE_BUTTON : HeaderButtonType.LIKE_BUTTON);
        this.setHeader();
        this.formatLikeLabel();
    }

    private void configWebView() {
        // A fully transparent background lets the layout behind the article show through.
        this.contentView.setBackgroundColor(Color.argb(0, 0, 0, 0));

        // An empty WebChromeClient subclass is installed, so every chrome callback keeps its
        // default behaviour.
        this.contentView.setWebChromeClient(new WebChromeClient() {});

        WebSettings webSettings= this.contentView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        // The two from-file-URL setters only exist from API 16 (JELLY_BEAN), so older devices skip
        // them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // The stylesheet link is put before the server HTML, which is inserted as is.
        String htmlData = "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + this.cssFile + "\" />" + this.model.content;
        // With the asset base URL, the relative href news.css loads from the app assets; the
        // history URL is null.
        this.contentView.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html", "utf-8", null);

        this.contentView.setLongClickable(true);
        this.contentView.setHapticFeedbackEnabled(true);

        this.contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Example: a model from the list with its title set but no content only needs requestContent;
     * a model with both goes straight to showData.
     */
    private void updateData() {
        if(this.model.title == null)
            this.requestFullData();
        else if(this.model.content == null)
            this.requestContent();
        else
            this.showData();
    }

    private void requestFullData() {
        AuthWebServiceAccessTask<News> task = new AuthWebServiceAccessTask<>();
        task.setUrl(Constants.API_V1_URL + "news/" + this.model.newsID + "/fullData");
        task.addParameter("userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
        task.setTaskListener(new WebServiceAccessTaskListener<News>() {
            @Override
            public News doInBackground(HttpResponseResult result) throws Exception {
                // checkHttpResult gates parsing; a failed check returns null, which onAfterExecute
                // sends to onError.
                if(CinequanonContext.checkHttpResult(getActivity(), result))
                    return JsonHelper.stringToModel(result.getResult(), News.class);
                return null;
            }

            @Override
            public void onAfterExecute(News result) {
                if(result != null) {
                    model = result;
                    // The fetched model replaces the one received from the list, and its date is
                    // stored as the last news seen.
                    CinequanonContext.saveLastNewsDate(context, model);
                    showData();
                } else {
                    // A null result is handled like an exception: the spinner is hidden, an error
                    // toast is shown and the header gets no like button.
                    onError(null);
                }
            }

            @Override
            public void onError(Exception error) {
                loading.setVisibility(View.GONE);
                NotificationHelper.longToast(context, ResourceHelper.getStr(context, R.string.alert_error_news));
                initHeader();
            }
        });
        task.execute();
    }

    private void requestContent() {
        AuthWebServiceAccessTask<String> task = new AuthWebServiceAccessTask<>();
        task.setUrl(Constants.API_V1_URL + "news/" + this.model.newsID + "/content");
        task.addParameter("userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
        task.setTaskListener(new WebServiceAccessTaskListener<String>() {
            @Override
            public String doInBackground(HttpResponseResult result) throws Exception {
                if(CinequanonContext.checkHttpResult(getActivity(), result))
                    return JsonHelper.stringToModel(result.getResult(), String.class);
                return null;
            }

            @Override
            public void onAfterExecute(String result) {
                if(result != null) {
                    // Only the body is replaced; the title, likes and other fields stay from the
                    // model the list sent.
                    model.content = result;
                    showData();
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Exception error) {
                loading.setVisibility(View.GONE);
                NotificationHelper.longToast(context, ResourceHelper.getStr(context, R.string.alert_error_news));
                initHeader();
            }
        });
        task.execute();
    }

    private void showData() {
        initHeader();

        this.loading.setVisibility(View.GONE);

        this.title.setText(this.model.title);
        this.feed.setText(this.model.feedName);
        this.timestamp.setText(DateHelper.with(Locale.getDefault()).prettyFormat(this.model.date));
        this.formatLikeLabel();

        // The container switches to matching its parent in both directions, anchored at the top,
        // once the article is ready.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;
        this.container.setLayoutParams(params);

        this.configWebView();

        this.containerData.setVisibility(View.VISIBLE);

        // Marks the model as displayable so initViewElements redraws it when the view is rebuilt.
        this.initialized = true;
    }

    private void formatLikeLabel() {
        // The count is passed twice: once to choose the plural form and once as the format
        // argument, so 1 uses the singular text and 3 the plural one.
        String likeCounter = ResourceHelper.getPlural(this.context, R.plurals.like_counter, this.model.likes, this.model.likes);
        this.likes.setText(likeCounter);
    }

    @Override
    public void onDataReceived(FragmentData fragmentData) {
        // The cast assumes the sender put a News in fragmentData.data.
        this.model = (News) fragmentData.data;

        // this.view must already be inflated; updateData runs after 500 ms on the UI thread.
        this.view.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateData();
            }
        }, 500);
    }
}
