/*
 * Loads the global or the personal movie ranking and hands the parsed list to a
 * RankingTabListener, with at most one request in flight across both tabs. requestData is the only
 * entry point: the loading flag rejects overlapping calls, and each tab's EOF flag stops a tab
 * from fetching again once a response has completed. The request callbacks clear loading and
 * report results through notifyListener. Results are dropped while no listener is set, so
 * setDataLoadListener should come before requestData.
 */
package br.com.lordavan.android.cinequanon.fragments.ranking;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.support.v4.app.FragmentActivity;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.enums.RankingTabType;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.interfaces.listeners.RankingTabListener;
import br.com.lordavan.android.cinequanon.model.json.list.RatingsGlobalSummary;
import br.com.lordavan.android.cinequanon.model.json.list.RatingsPersonalSummary;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;

import java.util.ArrayList;

public class RankingDataRequest {

	// ***************************************
	// Properties
	// ***************************************

	private FragmentActivity context;
	/**
	 * May stay null; notifyListener then discards results.
	 */
	private RankingTabListener listener;

	/**
	 * Set when a tab's request completes without an exception, even if parsing produced null.
	 * After that, requests for the tab send nothing and return false. onError leaves it unset, so
	 * a failed tab can be retried.
	 */
	private boolean globalEOF;
	private boolean personalEOF;
	/**
	 * True from the start of a request until its onAfterExecute or onError, or reset at once when
	 * nothing was started.
	 */
	private boolean loading;

	// ***************************************
	// Constructor
	// ***************************************

	public RankingDataRequest (FragmentActivity context) {

		super();

		this.context = context;
		this.globalEOF = false;
		this.personalEOF = false;
		this.setLoading(false);

	}

	// ***************************************
	// Public methods
	// ***************************************

	public boolean requestData (RankingTabType tab) {

		// Starts true, so a call made while loading returns true without sending anything. For
		// example, asking for GLOBAL while PERSONAL is loading returns true and makes no request.
		// Asking for GLOBAL after its EOF returns false and leaves loading false.
		boolean isRequesting = true;

		if (!this.loading) {

			this.setLoading(true);
			switch (tab) {
			case GLOBAL:	isRequesting = this.getGlobalRanking(); break;
			case PERSONAL:	isRequesting = this.getPersonalRanking(); break;
			}
			if (!isRequesting) {
				this.setLoading(false);
			}

		}

		return isRequesting;

	}

	public void setDataLoadListener (RankingTabListener listener) {

		this.listener = listener;

	}

	// ***************************************
	// Private methods: requests
	// ***************************************

	private boolean getGlobalRanking () {

		boolean isRequesting = false;

		if (!this.globalEOF) {

			AuthWebServiceAccessTask<RatingsGlobalSummary> task = new AuthWebServiceAccessTask<>();
			task.setUrl(Constants.API_V1_URL + "movieRanking");
			// The global ranking takes the user ID as a parameter, while the personal one puts it
			// in the URL path.
			task.addParameter("userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
			task.setTaskListener(new WebServiceAccessTaskListener<RatingsGlobalSummary>() {

				@Override
				public RatingsGlobalSummary doInBackground (HttpResponseResult result) throws Exception {

					// Runs in the background and yields null when checkHttpResult rejects the
					// response, so onAfterExecute notifies nobody.
					return CinequanonContext.checkHttpResult(RankingDataRequest.this.context, result) ? JsonHelper.stringToModel(result.getResult(), RatingsGlobalSummary.class) : null;

				}

				@Override
				public void onAfterExecute (RatingsGlobalSummary result) {

					RankingDataRequest.this.globalEOF = true;

					if (result != null) {
						RankingDataRequest.this.notifyListener(RankingTabType.GLOBAL, result);
					}

					// loading is cleared only after the listener returns. A requestData call made
					// from inside onDataLoaded is therefore ignored and returns true.
					RankingDataRequest.this.setLoading(false);

				}

				@Override
				public void onError (Exception error) {

					// The listener still receives an empty list, so it gets a reply even when the
					// request fails.
					RankingDataRequest.this.setLoading(false);
					NotificationHelper.longToast(RankingDataRequest.this.context, ResourceHelper.getStr(RankingDataRequest.this.context, R.string.alert_error_ranking_list));
					RankingDataRequest.this.notifyListener(RankingTabType.GLOBAL, new RatingsGlobalSummary());

				}

			});
			task.execute();

			isRequesting = true;

		}

		return isRequesting;

	}

	private boolean getPersonalRanking () {

		boolean isRequesting = false;

		if (!this.personalEOF) {

			AuthWebServiceAccessTask<RatingsPersonalSummary> task = new AuthWebServiceAccessTask<>();
			// Uses the V2 API base with the user ID in the path and adds no parameters.
			task.setUrl(Constants.API_V2_URL + CinequanonContext.getUserInstance().getUserIdentifier().getID() + "/movieRankingRatings");
			task.setTaskListener(new WebServiceAccessTaskListener<RatingsPersonalSummary>() {

				@Override
				public RatingsPersonalSummary doInBackground (HttpResponseResult result) throws Exception {

					return CinequanonContext.checkHttpResult(RankingDataRequest.this.context, result) ? JsonHelper.stringToModel(result.getResult(), RatingsPersonalSummary.class) : null;

				}

				@Override
				public void onAfterExecute (RatingsPersonalSummary result) {

					// Same completion rules as the global request: EOF is set first, then the
					// listener is notified, then loading is cleared.
					RankingDataRequest.this.personalEOF = true;

					if (result != null) {
						RankingDataRequest.this.notifyListener(RankingTabType.PERSONAL, result);
					}

					RankingDataRequest.this.setLoading(false);

				}

				@Override
				public void onError (Exception error) {

					RankingDataRequest.this.setLoading(false);
					NotificationHelper.longToast(RankingDataRequest.this.context, ResourceHelper.getStr(RankingDataRequest.this.context, R.string.alert_error_ranking_list));
					RankingDataRequest.this.notifyListener(RankingTabType.PERSONAL, new RatingsPersonalSummary());

				}

			});
			task.execute();

			isRequesting = true;

		}

		return isRequesting;

	}

	// ***************************************
	// Private methods
	// ***************************************

	private void notifyListener (RankingTabType type, ArrayList list) {

		// Both summary types are passed as this ArrayList parameter, so they must remain ArrayList
		// subclasses for these calls to compile.
		if (this.listener != null) {
			this.listener.onDataLoaded(type, list);
		}

	}

	/**
	 * This is the only place loading is written.
	 */
	private void setLoading (boolean loading) {

		this.loading = loading;

	}

}
