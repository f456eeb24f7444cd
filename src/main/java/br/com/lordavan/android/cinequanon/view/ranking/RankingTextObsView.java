package br.com.lordavan.android.cinequanon.view.ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.commons.helper.TextHelper;

/**
 * Row view showing an observation text in the ranking list.
 */
public class RankingTextObsView extends RelativeLayout {

	private TextView textObs;

	/** item position */
	private int position;

	/** The view. */
	private View view;

	/** The context. */
	private Context context;

	/**
	 Constructor
	 * @param context
	 */
	public RankingTextObsView(final Context context) {
		super(context);
		init(context);
	}

	/**
	 * Inicia view
	 * @param context
	 */
	public void init(final Context context) {
		this.context = context;

		// Inflate the layout
		view = LayoutInflater.from(this.context).inflate(R.layout.listview_row_ranking_text_obs, this, true);

		// The lookup must follow the inflate call above, or no text view is found.
		textObs = (TextView) view.findViewById(R.id.text_obs);
	}

	/**
	 * The string goes straight to setText; a null shows as empty text.
	 */
	public void updateData(String string) {
		textObs.setText(string);

		TextHelper.setTextViewRequired(context, textObs, R.color.ranking_red);
	}

	/**
	 * Returns a the position of the adapter item
	 * @return int
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * sets position in the item
	 * @param position
	 */
	public final void setPosition(final int position) {
		// The position is only stored for getPosition and is not used inside this view.
		this.position = position;
	}
}
