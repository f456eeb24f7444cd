/*
 * Placeholder row shown when a ranking has no movies. The constructor builds the message once: a
 * fixed text for the global ranking, or for the personal ranking a text followed by the signed-in
 * user's first name and an exclamation mark.
 */
package br.com.lordavan.android.cinequanon.view.ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.model.UserIdentifier;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.helper.ResourceHelper;

public class NoMoviesView extends RelativeLayout  {

    private View view;
    private Context context;
    protected TextView noData;

    public NoMoviesView(Context context, boolean global) {
        super(context);
        this.context = context;

        view = LayoutInflater.from(this.context).inflate(R.layout.listview_row_ranking_no_movies, this, true);

        noData = (TextView) view.findViewById(R.id.no_data_text);
        StringBuilder sb = new StringBuilder();

        if(global){
            sb.append(ResourceHelper.getStr(context, R.string.ranking_global_no_data));
        }else{
            // The name comes from the current user instance and must not be null, since indexOf is
            // called on it. For a full name "A B" the message ends with " A!".
            UserIdentifier userIdentifier = CinequanonContext.getUserInstance().getUserIdentifier();
            String userFullName = userIdentifier.getFullName();
            // A name without a space is used whole
            int spaceIndex = userFullName.indexOf(" ");
            String firstName = spaceIndex >= 0 ? userFullName.substring(0, spaceIndex) : userFullName;

            sb.append(ResourceHelper.getStr(context, R.string.ranking_personal_no_data))
              .append(" " + firstName + "!");
        }

        noData.setText(sb.toString());

    }

}
