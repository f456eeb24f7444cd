/*
 * Menu list header row: the constructor inflates the header layout into this LinearLayout and
 * caches its title TextView, and update then copies a HeaderItem's name into that title.
 */
package br.com.lordavan.android.cinequanon.view.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.model.menu.HeaderItem;

public class HeaderView extends LinearLayout {

   private HeaderItem model;
   private HeaderItemHolder headerHolder;
   private View view;
   private Context context;

   public HeaderView(Context context) {
      super(context);

      init(context);
   }

   private void init(Context context) {
      this.context = context;

      view = LayoutInflater.from(this.context).inflate(R.layout.menu_list_header, this, true);

      headerHolder = new HeaderItemHolder();
      headerHolder.text = (TextView) view.findViewById(R.id.list_header_title);
   }

   /**
    * Stores the item and shows its name; the TextView cached by init is used here, and the
    * constructor always runs init first.
    */
   public void update(HeaderItem model) {
      this.model = model;

      headerHolder.text.setText(model.getName());
   }

   private class HeaderItemHolder {
      TextView text;
   }
}
