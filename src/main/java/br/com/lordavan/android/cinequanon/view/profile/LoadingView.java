/*
 * Profile list row holding a loading indicator inside a container: updateHeight sizes the row and
 * centres the container, and hideLoading hides the container while the row keeps its size.
 */
package br.com.lordavan.android.cinequanon.view.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import br.com.lordavan.android.cinequanon.R;

public class LoadingView extends RelativeLayout {

   private Context context;
   private View view;
   private ViewGroup container;

   public LoadingView(Context context) {
      super(context);

      this.context = context;

      view = LayoutInflater.from(this.context).inflate(R.layout.listview_row_profile_loading, this, true);

      container = (ViewGroup) view.findViewById(R.id.container);
   }

   public void updateHeight(final int height) {

      // Posted to the view's message queue, so the layout params are replaced later on the UI
      // thread rather than inside this call.
      view.post(new Runnable() {
         @Override
         public void run() {
            LayoutParams mainParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            view.setLayoutParams(mainParams);

            LayoutParams ctParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // RelativeLayout.TRUE centers the container in this view.
            ctParams.addRule(CENTER_IN_PARENT, TRUE);
            container.setLayoutParams(ctParams);
         }
      });
   }

   /**
    * Only the container is hidden, so the row keeps the height set by updateHeight.
    */
   public void hideLoading() {
      container.setVisibility(View.GONE);
   }
}
