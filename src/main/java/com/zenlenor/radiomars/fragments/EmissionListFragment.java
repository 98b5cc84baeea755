/*
 * Shows the emissions for the tag passed in the fragment arguments, first from cached JSON and
 * then from a background refresh. onCreateView calls initViews, which reads the tag, wires the
 * list and calls fetchOfflineData. If a cache exists, the list shows at once and the refresh runs
 * quietly; otherwise the refresh runs with the progress wheel visible. FetchContentListTask
 * replaces mEmissionsArray off the main thread, and populateEmissions redraws from that shared
 * field in onPostExecute. Tapping a row opens a PodcastListFragment for that emission.
 */
package com.zenlenor.radiomars.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenlenor.radiomars.R;
import com.zenlenor.radiomars.adapters.EmissionAdapter;
import com.zenlenor.radiomars.beans.Emission;
import com.zenlenor.radiomars.utils.Services;
import com.zenlenor.radiomars.utils.Utilities;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

public class EmissionListFragment extends Fragment implements OnClickListener, OnItemClickListener {

	/**
	 * Tag id from the arguments, used both for the emissions service call and for the podcast list
	 * opened from a row.
	 */
	private long mSelectedTag;

	private ListView mEmissionsListView;

	/**
	 * Latest refresh task, kept so that a new launch can cancel one that is still running.
	 */
	private FetchContentListTask mFetchContentListTask;
	/**
	 * Filled by cache parsing or by the background task and read by populateEmissions; it is null
	 * until one of them sets it.
	 */
	private ArrayList<Emission> mEmissionsArray;
	private ProgressWheel mProgressWheel;
	private LinearLayout mEmptyViewContainer;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate our UI from its XML layout description.
		View rootView = inflater.inflate(R.layout.fragment_emission_list, container, false);
		initViews(rootView);
		return rootView;
	}
	private void initViews(View rootView) {
		// The fragment must be created with an arguments Bundle, since a null one throws here; a
		// missing key reads as 0.
		mSelectedTag = getArguments().getLong("fragment_argument_tag_id");
		mEmissionsListView = (ListView) rootView.findViewById(R.id.lst_content);
		mProgressWheel = (ProgressWheel) rootView.findViewById(R.id.progressWheel);

		mEmptyViewContainer = (LinearLayout) rootView.findViewById(R.id.lyt_empty);

	
		mEmissionsListView.setOnItemClickListener(this);

		// Called last because populateEmissions may touch the list, wheel and empty views at once,
		// so they must already be found.
		fetchOfflineData();
	}//(end )initViews()

	@Override
	public void onResume() {
		super.onResume();

	}//(end )onResume()
	private void fetchOfflineData() {

		String mCachedData = Utilities.readFromSharedPreferences(getActivity(), "digital_preferencesemissions");

		// With cached data the refresh is launched with the wheel hidden so it does not cover the
		// visible list; without it the wheel stays up until the task ends.
		if (mCachedData != null) {

			mEmissionsArray = Emission.parseEmissions(mCachedData);
			populateEmissions();

			launchFetchDataTask(false);

		} else
			launchFetchDataTask(true);
	}

	/*
	 * Method responsible for displaying fetched emissions
	 */
	private void populateEmissions() {
		// Skips every view update once the fragment is detached, since the task can finish after
		// the user has left.
		if (isAdded())
			if (mEmissionsArray != null && mEmissionsArray.size() > 0) {
				// A new adapter on each call replaces the whole list with the current array.
				EmissionAdapter mAdapter = new EmissionAdapter(getActivity(), R.layout.adapter_emission, mEmissionsArray);
				mEmissionsListView.setAdapter(mAdapter);

				mProgressWheel.setVisibility(View.GONE);
				mEmptyViewContainer.setVisibility(View.GONE);
			} else {
				// A null or empty array, for example an offline first launch with no cache, ends
				// in the empty view.
				mProgressWheel.setVisibility(View.GONE);
				mEmptyViewContainer.setVisibility(View.VISIBLE);
			}
	}

	/*
	 * Method responsible for launching the Async task to fetch data from the
	 * server, cancelling a previous one that is still running
	 */
	@SuppressLint("NewApi")
	private void launchFetchDataTask(Boolean showLoading) {

		// Only a RUNNING task is cancelled; a cancelled AsyncTask gets onCancelled instead of
		// onPostExecute, so it will not redraw the list.
		if (mFetchContentListTask != null && mFetchContentListTask.getStatus() == FetchContentListTask.Status.RUNNING) {
			mFetchContentListTask.cancel(true);
			mFetchContentListTask = null;
		}

		mFetchContentListTask = new FetchContentListTask(showLoading);

		// From Honeycomb on, plain execute queues tasks on one serial executor; the thread pool
		// lets this fetch run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			mFetchContentListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			mFetchContentListTask.execute();

	}

	@Override
	public void onClick(View view) {
	

	}

	public long getActiveTag() {
		return mSelectedTag;
	}
	/**
	 * Passes the current tag and the emission id as the sub tag, the two keys PodcastListFragment
	 * reads to build its cache key and service call.
	 */
	public void launchEmissionDetails(Emission mSelectedEmission) {

		Fragment mFragment = new PodcastListFragment();

		Bundle mBundle = new Bundle();
		mBundle.putLong("fragment_argument_tag_id", mSelectedTag);
		mBundle.putLong("fragment_argument_subtag_id", mSelectedEmission.getId());
		mFragment.setArguments(mBundle);

		Utilities.switchContent(getFragmentManager(), mFragment, ContentDetailsFragment.class.toString(), true, true);
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		Emission mSelectedEmission = (Emission) adapterView.getItemAtPosition(pos);
		// Only a non-null item opens the podcast list.
		if (mSelectedEmission != null)
			launchEmissionDetails(mSelectedEmission);
	}

	/*
	 * Async Task helping to fetch the emissions under the selected tag
	 */

	private class FetchContentListTask extends AsyncTask<Void, Void, Void> {

		private Boolean hasToShowLoading;

		public FetchContentListTask(Boolean showLoading) {
			hasToShowLoading = showLoading;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the main thread before doInBackground, so the wheel state is set before any
			// work starts.
			if (hasToShowLoading)
				mProgressWheel.setVisibility(View.VISIBLE);
			else
				mProgressWheel.setVisibility(View.GONE);	
		}

		@Override
		protected Void doInBackground(Void... params) {

			// When offline, mEmissionsArray keeps its previous value, so onPostExecute redisplays
			// the cached list, or the empty view if there is none.
			if (Utilities.isOnline(getActivity()))
				mEmissionsArray = Services.getEmissions (getActivity(), mSelectedTag);
			else if (isAdded())
				Utilities.showErrorDialog(getActivity(), getString(R.string.error_internet));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		
			// Runs on the main thread and redraws from whatever mEmissionsArray holds now.
			populateEmissions();

		

		}
	}// (end )FetchContentListTask(AsyncTask)class

	

}
