/*
 * Profile list row shown when a user has no movies: it shows the profile_no_movies string followed
 * by the user's first name and an exclamation mark.
 */
package br.com.lordavan.android.cinequanon.view.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.commons.helper.ResourceHelper;

public class NoMoviesView extends RelativeLayout {

   private Context context;
   private View view;

   protected TextView noData;

   public NoMoviesView(Context context, String userFullName) {
      super(context);

      this.context = context;

      view = LayoutInflater.from(this.context).inflate(R.layout.listview_row_profile_no_movies, this, true);


      noData = (TextView) view.findViewById(R.id.no_data);
      // a name without a space is used whole
      int spaceIndex = userFullName.indexOf(" ");
      String firstName = spaceIndex >= 0 ? userFullName.substring(0, spaceIndex) : userFullName;
      String noMoviesText = ResourceHelper.getStr(context, R.string.profile_no_movies);
      String nameSuffix = " " + firstName + "!";
      noData.setText( noMoviesText + nameSuffix );

   }
}
