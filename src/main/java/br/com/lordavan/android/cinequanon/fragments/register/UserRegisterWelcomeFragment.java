/*
 * Welcome step of registration: its OK button posts an EventUserRegister that asks for the genre
 * step. setUserData fills in the picture and the greeting text, but only in views that already
 * exist, so a call made before onCreateView changes nothing.
 */
package br.com.lordavan.android.cinequanon.fragments.register;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.fragments.base.BaseFragment;
import br.com.lordavan.android.cinequanon.model.event.EventUserRegister;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.view.RoundedImageView;

import com.androidquery.AQuery;

public class UserRegisterWelcomeFragment extends BaseFragment {

	private Button btOK;
	private RoundedImageView userImage;
	private TextView welcomeMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_user_register_welcome, container, false);
		initViewElements();

		return view;
	}

	protected void initViewElements() {
		aquery = new AQuery(view);
		userImage = (RoundedImageView) view.findViewById(R.id.input_user_image);
		welcomeMessage = aquery.id(R.id.welcome_message).getTextView();
		btOK = aquery.id(R.id.bt_ok).getButton();
		btOK.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				EventUserRegister event = new EventUserRegister();
				event.showMovieGenrer();

				CinequanonContext.getInstance().bus.post(event);
			}
		});
	}

	public void setUserData(String firstName, Bitmap userImage) {
		// A null bitmap leaves whatever image the layout already shows.
		if (this.userImage != null && userImage != null) {
			this.userImage.setImageBitmap(userImage);
		}

		// Builds the greeting as register_welcome_1, then a space and the first name when it is
		// not empty, then register_welcome_2. With an empty name, the two strings are simply
		// joined. firstName must not be null, because equals is called on it.
		if (welcomeMessage != null) {
			String message = ResourceHelper.getStr(context, R.string.register_welcome_1);

			if (!firstName.equals("")) {
				message += " " + firstName;
			}

			message += ResourceHelper.getStr(context, R.string.register_welcome_2);
			welcomeMessage.setText(message);
		}
	}

	@Override
	public void onDataReceived(FragmentData fragmentData) {}
}
