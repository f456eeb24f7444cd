/*
 * Menu option row: the constructor inflates the option layout and caches the title, arrow and
 * badge views in a holder, and update then renders one OptionItem into them. The title gets the
 * item's name, a left icon and a text colour. The arrow is shown or removed, and the badge shows a
 * count that is capped for display.
 */
package br.com.lordavan.android.cinequanon.view.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.model.menu.OptionItem;

public class OptionView extends LinearLayout {

   private OptionItem model;
   private OptionHolder optionHolder;
   private View view;
   private Context context;

   /**
    * Largest badge count shown as a plain number; any larger count displays as "+9".
    */
   private final int MAX_NOTIFICATION = 9;

   public OptionView(Context context) {
      super(context);

      init(context);
   }

   private void init(Context context) {
      this.context = context;

      view = LayoutInflater.from(this.context).inflate(R.layout.menu_list_option, this, true);

      optionHolder = new OptionHolder();
      optionHolder.text = (TextView) view.findViewById(R.id.title);
      optionHolder.arrow = (ImageView) view.findViewById(R.id.arrow);
      optionHolder.notificationCount = (TextView) view.findViewById(R.id.text_notification);
   }

   public void update(OptionItem model) {
      this.model = model;

      optionHolder.text.setText(model.getName());
      // The item's image resource goes on the left; 0 for the other three sides means no drawable
      // there.
      optionHolder.text.setCompoundDrawablesWithIntrinsicBounds(model.getResourceImage(), 0, 0, 0);

      if (model.getShowArrow()) {
         optionHolder.arrow.setVisibility(View.VISIBLE);
      } else {
         optionHolder.arrow.setVisibility(View.GONE);
      }

      int notificationCount = model.getBadgeCount();
      // A zero or negative count hides the badge; for example 5 shows "5" and 12 shows "+9".
      if (notificationCount > 0) {
         String notification;

         if (notificationCount > MAX_NOTIFICATION) {
            notification = "+" + MAX_NOTIFICATION;
         } else {
            notification = String.valueOf(notificationCount);
         }

         optionHolder.notificationCount.setText(notification);
         optionHolder.notificationCount.setVisibility(View.VISIBLE);
      } else {
         optionHolder.notificationCount.setVisibility(View.GONE);
      }

      int textColor = model.getTextColor();
      // 0 is read as no colour set, so the default menu colour resource is used; the value is a
      // colour resource id, which the next line resolves.
      if (textColor == 0) {
    	  textColor = R.color.menu_list_option_color;
      }
      
      optionHolder.text.setTextColor(getResources().getColor(textColor));
   }

   private class OptionHolder {
      TextView text;
      ImageView arrow;
      TextView notificationCount;
   }

}
