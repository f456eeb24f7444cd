/*
 * Menu row showing the signed-in user's avatar and full name, read from the shared
 * CinequanonContext user instance. While attached to a window the view is registered on the shared
 * Otto bus. An EventUserDataUpdate then clears the avatar flag and calls update, which starts the
 * avatar load again and refreshes the name. The flag keeps repeated update calls from restarting
 * the avatar load.
 */
package br.com.lordavan.android.cinequanon.view.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.helper.image.UserAvatarHelper;
import br.com.lordavan.android.cinequanon.model.UserIdentifier;
import br.com.lordavan.android.cinequanon.model.event.EventUserDataUpdate;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.view.RoundedImageView;

import com.androidquery.AQuery;
import com.squareup.otto.Subscribe;

public class ProfileView extends LinearLayout {

   private Context context;
   private UserItemHolder itemHolder;
   private View view;
   private AQuery aquery;
   private Bitmap placeHolder;
   /**
    * True once the avatar load has been started for the current user data; the update event resets
    * it.
    */
   private boolean avatarLoaded;

   public ProfileView(Context context) {
      super(context);

      // Created before init, because init uses it to fetch the cached placeholder image.
      aquery = new AQuery(context);

      init(context);
   }

   // On the shared bus while attached, so that user data update events refresh this view.
   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      CinequanonContext.getInstance().bus.register(this);
   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      CinequanonContext.getInstance().bus.unregister(this);
   }

   private void init(Context context) {
      this.context = context;

      view = LayoutInflater.from(this.context).inflate(R.layout.menu_list_user, this, true);

      itemHolder = new UserItemHolder();
      itemHolder.text = (TextView) view.findViewById(R.id.username);

      itemHolder.userImage = (RoundedImageView) view.findViewById(R.id.userImage);
      placeHolder = aquery.getCachedImage(R.drawable.user_icon_placeholder);
   }

   public void update() {
      UserIdentifier userIdentifier = CinequanonContext.getUserInstance().getUserIdentifier();

      // With no user identifier nothing changes, so the row keeps whatever it showed before.
      if (userIdentifier != null) {

         if (!avatarLoaded) {
            UserAvatarHelper.setupAvatarUserIDLoader(itemHolder.userImage, aquery, userIdentifier.getID());
            avatarLoaded = true;
         }

         itemHolder.text.setText(userIdentifier.getFullName());
      }
   }

   /**
    * Otto calls this only while the view is registered, that is between attach and detach.
    */
   @Subscribe
   public void onEventUserDataUpdate(EventUserDataUpdate event) {
      avatarLoaded = false;
      this.update();
   }

   private class UserItemHolder {
      TextView text;
      RoundedImageView userImage;
   }
}
