/*
 * Grid adapter that shows one toggle GridButton per MoviesGenrer and keeps the ids of the selected
 * genres in selectedGenrer. getView marks a button active when its genre id is in that list. Each
 * button's click listener flips the button's state and adds or removes the id, so
 * getSelectedGenrer reflects the taps. The listener reads the field at click time, so after
 * setSelectedGenrer replaces the list, later taps change the new list.
 */
package br.com.lordavan.android.cinequanon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.enums.MoviesGenrer;
import br.com.lordavan.commons.helper.MetricsHelper;
import br.com.lordavan.commons.view.GridButton;

import com.jess.ui.TwoWayAbsListView;

import java.util.ArrayList;
import java.util.List;

public class MoviesGenrerAdapter extends BaseAdapter {

	private List<MoviesGenrer> genrer;
	/**
	 * Holds genre ids as Integer; the list given to setSelectedGenrer and the one returned by
	 * getSelectedGenrer are this same object, used and changed directly.
	 */
	private List<Integer> selectedGenrer;
	private List<GridButton> buttons;
	private Context context;

	public MoviesGenrerAdapter(Context context, List<MoviesGenrer> genrer) {
		this.context = context;
		this.genrer = genrer;
		selectedGenrer = new ArrayList<Integer>();
		buttons = new ArrayList<GridButton>();
	}

	@Override
	public int getCount() {
		return genrer.size();
	}

	@Override
	public Object getItem(int position) {
		return genrer.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectedGenrer(List<Integer> selectedGenrer) {
		// Buttons already drawn keep their active state until getView binds them again.
		this.selectedGenrer = selectedGenrer;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MoviesGenrer genrer = this.genrer.get(position);
		GridButton button;

		if (convertView == null) {
			button = criarHolder(genrer);
			buttons.add(button);
			// These TwoWayAbsListView layout params replace the AbsListView params set in
			// criarHolder.
			button.setLayoutParams(new TwoWayAbsListView.LayoutParams(button.layoutWidth, button.layoutHeight));
		} else
			button = (GridButton) convertView;

		// Every field is rebound on each call, so a recycled button shows the genre at its new
		// position and the current selection.
		button.id = genrer.id;
		button.text = genrer.getLabel(context);
		button.hoverText = button.text;
		button.icon = context.getResources().getDrawable(genrer.normalResourceId);
		button.hoverIcon = context.getResources().getDrawable(genrer.hoverResourceId);
		// contains is given an int id that autoboxes to Integer, so the match is by value.
		button.active = selectedGenrer.contains(genrer.id);

		button.updateControls();
		return button;
	}

	private GridButton criarHolder(MoviesGenrer genrer) {
		GridButton gridButton = new GridButton(context);
		gridButton.focusTouchMode = false;
		gridButton.monitorHover = false;
		gridButton.orientation = LinearLayout.VERTICAL;
		gridButton.layoutWidth = (int) MetricsHelper.getDimension(context, R.dimen.register_movie_genrer_button_width);
		gridButton.layoutHeight = (int) MetricsHelper.getDimension(context, R.dimen.register_movie_genrer_button_height);
		gridButton.textColor = context.getResources().getColor(R.color.stamp_text);
		gridButton.textSize = context.getResources().getDimensionPixelSize(R.dimen.movie_genrer_text);
		gridButton.textImageDistance = context.getResources().getDimensionPixelSize(R.dimen.movie_genrer_internal_space);
		gridButton.setLayoutParams(new AbsListView.LayoutParams(gridButton.layoutWidth, gridButton.layoutHeight));

		gridButton.setOnGridButtonClickListener(new GridButton.OnGridButtonClickListener() {

			@Override
			public void onClick(GridButton caller) {

				// The genre is looked up from the button's id at click time, and getView keeps
				// that id current on recycled buttons.
				MoviesGenrer genrer = MoviesGenrer.valueOf(caller.id);

				if (!caller.active) {
					caller.active = true;
					selectedGenrer.add(Integer.valueOf(genrer.id));

				} else {
					caller.active = false;
					// Boxing with Integer.valueOf makes remove delete by value; remove(int) would
					// treat the id as an index.
					selectedGenrer.remove(Integer.valueOf(genrer.id));
				}
				caller.updateControls();
			}
		});
		gridButton.updateControls();

		return gridButton;
	}

	public final List<Integer> getSelectedGenrer() {
		return selectedGenrer;
	}
}
