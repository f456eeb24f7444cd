/*
 * Final registration step: shows every MoviesGenrer value in a grid and, when save is pressed,
 * either posts an EventUserRegister marked as finished or shows a long toast if nothing is
 * selected. The adapter is built in onCreate and attached to the grid in onCreateView, and
 * getSelectedGenrer reads the current selection from it.
 */
package br.com.lordavan.android.cinequanon.fragments.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.adapter.MoviesGenrerAdapter;
import br.com.lordavan.android.cinequanon.enums.MoviesGenrer;
import br.com.lordavan.android.cinequanon.fragments.base.BaseFragment;
import br.com.lordavan.android.cinequanon.model.event.EventUserRegister;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;

import com.androidquery.AQuery;
import com.jess.ui.TwoWayGridView;

import java.util.Arrays;
import java.util.List;

public class UserRegisterMovieGenrer extends BaseFragment {

	private MoviesGenrerAdapter genrerAdapter;
	private Button btSave;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getContext();
		initiComponentes();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_user_register_movie_genrer, container, false);
		initViewElements();

		return view;
	}

	private void initiComponentes() {
		// values() lists every constant in declaration order, so the grid offers all genres.
		List<MoviesGenrer> genrer = Arrays.asList(MoviesGenrer.values());
		// Uses the application context instead of the fragment's context.
		genrerAdapter = new MoviesGenrerAdapter(getActivity().getApplicationContext(), genrer);
	}

	protected void initViewElements() {
		aquery = new AQuery(view);
		btSave = aquery.id(R.id.bt_save).getButton();
		btSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At least one genre must be selected before the flow can finish.
				if(getSelectedGenrer().size() > 0){
					EventUserRegister event = new EventUserRegister();
					event.finish();
	
					CinequanonContext.getInstance().bus.post(event);
				}else{
					NotificationHelper.longToast(context, ResourceHelper.getStr(context, R.string.register_alert_movie_genrer));
				}
			}
		});
		
		TwoWayGridView movieGenrerContent = (TwoWayGridView) aquery.id(R.id.movie_genrer_list).getView();
		movieGenrerContent.setAdapter(this.genrerAdapter);
	}

	/**
	 * Returns the adapter's own list of selected Integer values.
	 */
	public List<Integer> getSelectedGenrer() {
		return this.genrerAdapter.getSelectedGenrer();
	}

	@Override
	public void onDataReceived(FragmentData fragmentData) {}
}
