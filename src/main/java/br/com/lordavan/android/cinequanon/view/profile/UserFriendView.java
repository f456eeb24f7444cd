/*
 * Shows one user as a list row with an avatar, the full name and a follow toggle button. init
 * inflates the layout, caches the children and wires the listeners once. updateData must then
 * supply the User before any tap, because both listeners read that contact. A row tap opens the
 * user's profile, and a button tap flips the follow state locally, sends it through
 * CinequanonContext and redraws the icon.
 */
package br.com.lordavan.android.cinequanon.view.profile;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.helper.image.UserAvatarHelper;
import br.com.lordavan.android.cinequanon.model.UserIdentifier;
import br.com.lordavan.android.cinequanon.model.json.User;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.view.RoundedImageView;

import com.androidquery.AQuery;

public class UserFriendView extends RelativeLayout {
    private RoundedImageView userImage;
    private TextView username;
    private ImageButton button;

    private AQuery aquery;
    private View view;
    private Context context;
    private User contact;
    private ViewGroup parent;
    private int position;

    public UserFriendView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        this.context = context;

        view = LayoutInflater.from(this.context).inflate(R.layout.listview_row_user_network, this, true);

        aquery = new AQuery(context);

        loadUserHolder(view);

        initButtons();
    }

    /**
     * The button is looked up here rather than in loadUserHolder, so this method must run after
     * inflation. The row tap casts the Context to Activity, so the view must be created with one.
     */
    private void initButtons() {
        view.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                CinequanonContext.viewUserProfile((Activity) context,  new UserIdentifier(contact.userID, contact.userFullName));
            }

        });

        button = (ImageButton) view.findViewById(R.id.button);

        button.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // The local flag is flipped first so the value sent and the icon drawn both show
                // the new state. For example, following true becomes false, toggleFriendship
                // receives false and the follow icon is drawn.
                contact.following = !contact.following;

                CinequanonContext.toggleFriendship(context, new UserIdentifier(contact.userID, contact.userFullName), contact.following);

                renderFriendshipStatus();
            }

        });
    }

    public void updateData(User contactInfo) {
        this.contact = contactInfo;

        username.setText(contact.userFullName);

        UserAvatarHelper.setupAvatarUserIDLoader(this.userImage, this.aquery, this.contact.userID);

        renderFriendshipStatus();
    }

    /**
     * While following, the button offers the unfollow action; otherwise it offers follow.
     */
    private void renderFriendshipStatus() {
        if (contact.following) {
            button.setImageResource(R.drawable.icon_network_unfollow_action);
        } else {
            button.setImageResource(R.drawable.icon_network_follow_action);
        }
    }

    public void hideButton() {
        button.setVisibility(View.GONE);
    }

    private void loadUserHolder(View view) {
        userImage = (RoundedImageView) view.findViewById(R.id.userImage);
        username = (TextView) view.findViewById(R.id.userID);
    }

    public final void setParent(ViewGroup parent) {
        this.parent = parent;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

}
