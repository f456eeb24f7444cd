/*
 * List row for one news item: the constructor inflates the row layout and caches its child views.
 * updateData fills in the date, feed name, title and thumbnail, then renderState dims the row when
 * the item is marked read. setParent and setPosition should be called before updateData, because
 * the thumbnail path passes the stored position and parent to AQuery's shouldDelay check. The
 * model's thumbLoaded flag outlives this view's calls, so a thumbnail loaded once is shown again
 * without the progress bar.
 */
package br.com.lordavan.android.cinequanon.view.news;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.helper.image.PosterHelper;
import br.com.lordavan.android.cinequanon.model.json.News;
import br.com.lordavan.commons.helper.DateHelper;
import br.com.lordavan.commons.helper.ResourceHelper;

import com.androidquery.AQuery;

import java.util.Locale;

public class NewsView extends RelativeLayout {

   private Context context;
   private View view;
   private News model;
   private ImageView thumb;
   private ImageView divisor;
   private TextView timestamp;
   private TextView feed;
   private TextView title;
   private ProgressBar progress;
   private View thumbContainer;
   private ViewGroup parent;
   private AQuery aquery;
   /**
    * Row index in the list; position 0 also gets a top padding equal to the header height.
    */
   private int position;

   public NewsView(Context context) {
      super(context);

      init(context);
   }

   public void init(Context context) {
      this.context = context;
      view = LayoutInflater.from(this.context).inflate(R.layout.listview_row_news, this, true);

      aquery = new AQuery(context);
      loadHolder(view);
   }

   private void loadHolder(View view) {
      this.timestamp = (TextView) view.findViewById(R.id.timestamp);
      this.feed = (TextView) view.findViewById(R.id.feed);
      this.title = (TextView) view.findViewById(R.id.title);
      this.thumb = (ImageView) view.findViewById(R.id.thumb);
      this.thumbContainer = view.findViewById(R.id.thumb_container);
      this.divisor = (ImageView) view.findViewById(R.id.divisor);
      this.progress = (ProgressBar) view.findViewById(R.id.poster_progress);
   }

   public void updateData(News news) {
      this.model = news;

      timestamp.setText(DateHelper.with(Locale.getDefault()).prettyFormat(news.date));
      feed.setText(news.feedName);
      title.setText(news.title);

      if (news.thumb != null) {
         thumbContainer.setVisibility(View.VISIBLE);

         // First load for this item. AQuery's shouldDelay decides from the position, parent and
         // URL whether to put the load off. In that case the image is cleared and hidden, only the
         // progress bar shows, and thumbLoaded stays false so a later call tries again.
         if (!model.thumbLoaded) {
            if (aquery.shouldDelay(position, view, parent, news.thumb)) {
               aquery.id(thumb).clear();
               aquery.invisible();
               aquery.id(progress).visible();
               aquery.id(thumb).invisible();
            } else {
               // load poster
               PosterHelper.setupPosterLoader(aquery, news.thumb, thumb, progress, 100);
               // Marked so later updates of this item take the branch below, which loads without
               // the progress bar.
               model.thumbLoaded = true;
            }
         } else {
            PosterHelper.setupPosterLoader(aquery, news.thumb, thumb, 100);
         }

      } else {
         thumbContainer.setVisibility(View.GONE);
      }

      renderState();
   }

   private void renderState() {
      // Read items use the title colour for timestamp and feed, the poster background and half
      // opacity; unread ones use their own colours and full opacity.
      int timeStampColor = model.readed ? R.color.news_item_title : R.color.news_item_timestamp;

      int feedColor = model.readed ? R.color.news_item_title : R.color.news_item_feed;

      int thumbBG = model.readed ? R.drawable.default_movie_poster_bg : R.drawable.default_news_thumb_bg;

      float thumbAlpha = model.readed ? 0.5f : 1.0f;

      timestamp.setTextColor(ResourceHelper.getColor(context, timeStampColor));
      feed.setTextColor(ResourceHelper.getColor(context, feedColor));
      thumbContainer.setBackgroundResource(thumbBG);

      // View.setAlpha is only available from API 11 on
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

         // From and to are both the target alpha, and with zero duration and fill-after the views
         // simply stay at that opacity.
         AlphaAnimation animation = new AlphaAnimation(thumbAlpha, thumbAlpha);
         animation.setDuration(0);
         animation.setFillAfter(true);

         thumbContainer.startAnimation(animation);
         title.startAnimation(animation);
         feed.startAnimation(animation);
         timestamp.startAnimation(animation);
      } else {
         thumbContainer.setAlpha(thumbAlpha);
         title.setAlpha(thumbAlpha);
         feed.setAlpha(thumbAlpha);
         timestamp.setAlpha(thumbAlpha);
      }
   }

   public void showDivisor(boolean show) {
      if (show) {
         divisor.setVisibility(RelativeLayout.VISIBLE);
      } else {
         divisor.setVisibility(RelativeLayout.GONE);
      }
   }

   public final void setParent(ViewGroup parent) {
      this.parent = parent;
   }

   public final void setPosition(int position) {
      this.position = position;

      // Any position other than 0 sets the top padding back to 0, so padding left over from an
      // earlier position 0 does not remain.
      int headerHeight = 0;

      if (position == 0) {
         headerHeight = context.getResources().getDimensionPixelSize(R.dimen.header_height);
      }

      view.setPadding(0, headerHeight, 0, 0);
   }
}
