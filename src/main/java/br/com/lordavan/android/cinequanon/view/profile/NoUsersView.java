/*
 * Fixed profile list row: the constructor inflates the no-friends row layout into this
 * RelativeLayout, and the class has no method to change its content afterwards.
 */
package br.com.lordavan.android.cinequanon.view.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import br.com.lordavan.android.cinequanon.R;

public class NoUsersView extends RelativeLayout {

   private Context context;
   private View view;

   public NoUsersView(Context context) {
      super(context);

      this.context = context;

      view = LayoutInflater.from(this.context).inflate(R.layout.listview_row_profile_no_friends, this, true);
   }
}
