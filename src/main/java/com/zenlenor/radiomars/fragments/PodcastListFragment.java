/*
 * Lists the podcasts for the tag and sub tag in the fragment arguments, showing cached JSON first
 * and then refreshing in the background. initViews reads both ids and calls fetchOfflineData. That
 * method builds a cache key from the pair, parses and shows any cached articles, and launches
 * FetchContentListTask, with the wheel hidden when a cache exists and shown when it does not. The
 * task replaces mArticlesArray off the main thread, and populateArticles redraws from it in
 * onPostExecute. Tapping a row opens a ContentDetailsFragment with the Article and a podcast flag.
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
import com.zenlenor.radiomars.adapters.ArticleAdapter;
import com.zenlenor.radiomars.beans.Article;
import com.zenlenor.radiomars.utils.Services;
import com.zenlenor.radiomars.utils.Utilities;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

public class PodcastListFragment extends Fragment implements OnClickListener, OnItemClickListener {

	private long mSelectedTag;
	/**
	 * Sub tag id; EmissionListFragment sets it to the chosen emission's id.
	 */
	private long mSelectedSubTag;
	private ListView mArticlesListView;

	private FetchContentListTask mFetchContentListTask;
	/**
	 * Written by cache parsing and by the background task, read by populateArticles; null until
	 * either one fills it.
	 */
	private ArrayList<Article> mArticlesArray;
	private ProgressWheel mProgressWheel;
	private LinearLayout mEmptyViewContainer;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate our UI from its XML layout description.
		View rootView = inflater.inflate(R.layout.fragment_content_list, container, false);
		initViews(rootView);
		return rootView;
	}

	/*
	 * Initial view visibility set up
	 */
	private void initViews(View rootView) {
		// Both ids must be read before fetchOfflineData builds the cache key from them; a missing
		// key reads as 0, which still yields a key such as "digital_preferencestag_content_0_0".
		mSelectedTag = getArguments().getLong("fragment_argument_tag_id");
		mSelectedSubTag = getArguments().getLong("fragment_argument_subtag_id");
		mArticlesListView = (ListView) rootView.findViewById(R.id.lst_content);
		mProgressWheel = (ProgressWheel) rootView.findViewById(R.id.progressWheel);

		mEmptyViewContainer = (LinearLayout) rootView.findViewById(R.id.lyt_empty);

		mArticlesListView.setOnItemClickListener(this);

		// Called last, after all views are found, because populateArticles may update them
		// immediately.
		fetchOfflineData();
	}//(end )initViews()

	@Override
	public void onResume() {
		super.onResume();

	}//(end )onResume()

	/*
	 * Fetch previously saved data, and launch a background updating task
	 */
	private void fetchOfflineData() {

		// The key Services.getPodcasts writes, e.g. tag 7 with sub tag 3 gives
		// "digital_preferencestag_content_7_3".
		String mCachedData = Utilities.readFromSharedPreferences(getActivity(), "digital_preferencestag_content_" + mSelectedTag + "_" + mSelectedSubTag);

		// A cache hit shows the list at once and refreshes with the wheel hidden; a miss keeps the
		// wheel up until the fetch ends.
		if (mCachedData != null) {

			mArticlesArray = Article.parseArticles(mCachedData);
			populateArticles();

			launchFetchDataTask(false);

		} else
			launchFetchDataTask(true);
	}

	/*
	 * Method responsible for displaying fetched articles
	 */
	private void populateArticles() {
		// Skips view updates once detached, since the task may finish after the user has navigated
		// away.
		if (isAdded())
			if (mArticlesArray != null && mArticlesArray.size() > 0) {
				ArticleAdapter mAdapter = new ArticleAdapter(getActivity(), R.layout.adapter_content_item, mArticlesArray, false);
				mArticlesListView.setAdapter(mAdapter);

				mProgressWheel.setVisibility(View.GONE);
				mEmptyViewContainer.setVisibility(View.GONE);
			} else {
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

		// Only a RUNNING task is cancelled; a cancelled AsyncTask calls onCancelled rather than
		// onPostExecute, so it will not redraw.
		if (mFetchContentListTask != null && mFetchContentListTask.getStatus() == FetchContentListTask.Status.RUNNING) {
			mFetchContentListTask.cancel(true);
			mFetchContentListTask = null;
		}

		mFetchContentListTask = new FetchContentListTask(showLoading);

		// From Honeycomb on, execute runs tasks one at a time on a serial executor; the thread
		// pool lets this fetch run in parallel with other tasks.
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
	public void launchArticleDetails(Article mSelectedArticle) {

		ContentDetailsFragment mFragment = new ContentDetailsFragment();

		Bundle mBundle = new Bundle();
		// The Article is stored as a Serializable, and the podcast flag is set to true for every
		// item opened from this list.
		mBundle.putSerializable("fragment_argument_selected_article", mSelectedArticle);
		mBundle.putBoolean("fragment_argument_is_podcast", true);

		mFragment.setArguments(mBundle);
		Utilities.switchContent(getFragmentManager(), mFragment, ContentDetailsFragment.class.toString(), true, true);
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		Article mSelectedArticle = (Article) adapterView.getItemAtPosition(pos);
		// Only a non-null item opens the details screen.
		if (mSelectedArticle != null)
			launchArticleDetails(mSelectedArticle);
	}

	/*
	 * Async Task helping to fetch the podcasts under the selected tag and
	 * sub tag
	 */

	private class FetchContentListTask extends AsyncTask<Void, Void, Void> {

		private Boolean hasToShowLoading;

		public FetchContentListTask(Boolean showLoading) {
			hasToShowLoading = showLoading;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the main thread before the background work, so the wheel reflects whether
			// cached data is already shown.
			if (hasToShowLoading)
				mProgressWheel.setVisibility(View.VISIBLE);
			else
				mProgressWheel.setVisibility(View.GONE);	}

		@Override
		protected Void doInBackground(Void... params) {

			// When offline, mArticlesArray keeps its earlier value, so onPostExecute redraws the
			// cached list or the empty view; the error dialog is shown only while the fragment is
			// attached.
			if (Utilities.isOnline(getActivity()))
				mArticlesArray = Services.getPodcasts (getActivity(), mSelectedTag, mSelectedSubTag);
			else if (isAdded())
				Utilities.showErrorDialog(getActivity(), getString(R.string.error_internet));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		
			// Main-thread redraw from the current mArticlesArray.
			populateArticles();

		

		}
	}// (end )FetchContentListTask(AsyncTask)class

	

}
