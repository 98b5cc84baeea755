/*
 * Lists the articles of one tag. Cached JSON from shared preferences is shown at once, then
 * refreshed from the network by a FetchContentListTask. The first article becomes the "star"
 * header view, with a scaled image, and the rest go to an ArticleAdapter. Clicking the header or a
 * row opens a ContentDetailsFragment for that article. addedTheHeader keeps the header from being
 * attached twice, and index remembers the last clicked row so the list can return to it after a
 * refresh or on return.
 */
package com.zenlenor.radiomars.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenlenor.radiomars.R;
import com.zenlenor.radiomars.adapters.ArticleAdapter;
import com.zenlenor.radiomars.beans.Article;
import com.zenlenor.radiomars.utils.Services;
import com.zenlenor.radiomars.utils.Utilities;
import com.zenlenor.radiomars.views.MyTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

public class ContentListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout mStarArticleContainerLayout;
	private LinearLayout mEmptyViewContainer;
	private MyTextView mStarArticleTitle;
	private MyTextView mStarArticleDate;
	private ImageView mStarArticleImageView;
	private ListView mArticlesListView;

	private ProgressWheel mProgressWheel;
	private FetchContentListTask mFetchContentListTask;
	private ArrayList<Article> mArticlesArray;
	private Article mStarArticle;
	private long mSelectedTag;
	private boolean isArab = false;
	/**
	 * Guards addHeaderView so a ListView gets the header only once. It is set back to false before
	 * details open, so the ListView built on return gets the new header.
	 */
	public  Boolean addedTheHeader = false;
	/**
	 * -1 means no row has been clicked yet. Otherwise it holds the ListView position, which counts
	 * the header as position 0.
	 */
	private int index = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_content_list, container, false);

		initViews(rootView);

		return rootView;
	}

	private void initViews(View rootView) {

		// This tag id keys both the cache and the server fetch. It is 0 if the argument is absent.
		mSelectedTag = getArguments().getLong("fragment_argument_tag_id");
		isArab = getArguments().getBoolean("fragment_argument_is_arabe", false);

		// The header is inflated with no parent so that addHeaderView can attach it later. A new
		// header is built every time the views are built.
		mStarArticleContainerLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.view_list_header, null);
		mStarArticleTitle = (MyTextView) mStarArticleContainerLayout.findViewById(R.id.txt_title);
		mStarArticleDate = (MyTextView) mStarArticleContainerLayout.findViewById(R.id.txt_date);
		mStarArticleImageView = (ImageView) mStarArticleContainerLayout.findViewById(R.id.img_article);
		mArticlesListView = (ListView) rootView.findViewById(R.id.lst_content);
		mProgressWheel = (ProgressWheel) rootView.findViewById(R.id.progressWheel);
		mEmptyViewContainer = (LinearLayout) rootView.findViewById(R.id.lyt_empty);
		mStarArticleContainerLayout.setOnClickListener(this);
		mArticlesListView.setOnItemClickListener(this);
		fetchOfflineData();
	}
	
	@Override
	public void onResume() {
		super.onResume();		
	}

	private void fetchOfflineData() {
		// The cache key is the prefix plus the tag id; for example, tag 7 reads
		// "digital_preferencestag_content_7".
		String mCachedData = Utilities.readFromSharedPreferences(getActivity(), "digital_preferencestag_content_" + mSelectedTag);
		if (mCachedData != null) {
			mArticlesArray = Article.parseArticles(mCachedData);
			populateArticles();
			// With cached data, the refresh runs quietly with no wheel. Without it, the wheel
			// shows while loading.
			launchFetchDataTask(false);
		} else {
			launchFetchDataTask(true);
		}
	}

	private void populateArticles() {
		if (isAdded()) {
			// The first article is the star; mArticlesArray stays whole and the adapter gets the
			// remaining ones.
			if (mArticlesArray != null && mArticlesArray.size() > 0) {
				mStarArticle = mArticlesArray.get(0);
				populateStarArticle();
				// The sublist is copied into a new list for the adapter. With a single article,
				// the adapter is empty and only the header shows.
				ArticleAdapter mAdapter = new ArticleAdapter(getActivity(), R.layout.adapter_content_item, new ArrayList<Article>(mArticlesArray.subList(1, mArticlesArray.size())), isArab);
				// addHeaderView would otherwise add a second header on every refresh.
				if (!addedTheHeader) {
					mArticlesListView.addHeaderView(mStarArticleContainerLayout);
					addedTheHeader = true;
				}
				mArticlesListView.setAdapter(mAdapter);
				// Returns the list to the last clicked row, for example after coming back from the
				// details page.
				if(index != -1)
					mArticlesListView.setSelection(index);
				mProgressWheel.setVisibility(View.GONE);
				mEmptyViewContainer.setVisibility(View.GONE);
			} else {
				mProgressWheel.setVisibility(View.GONE);
				mEmptyViewContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	private void populateStarArticle() {
		mStarArticleTitle.setText(mStarArticle.getTitle());
		mStarArticleDate.setText( Utilities.getArticlePublicationDate( getActivity(), mStarArticle, isArab ) );
		
		// An image path that is exactly the bare uploads URL is treated like no image.
		if (mStarArticle.getImage() != null && !mStarArticle.getImage().equals("http://content.example/uploads/")) {
			
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// le facteur par lequel il faut multiplier la taille de l'écran
			// pour trouver la hauteur idéale de l'image'
			long w = mStarArticle.getImageWidth();
			long h = mStarArticle.getImageHeight();
			long screenWidth = metrics.widthPixels;
			
			// For example, on a 720 px screen a 1200x800 image gives 720/1200 = 0.6, times 800 =
			// 480 px high.
			double scaledHeight = ((double) screenWidth / w) * h;
			 
			ViewGroup.LayoutParams params = mStarArticleImageView.getLayoutParams();
			params.height = (int) scaledHeight;
			params.width = (int) screenWidth;
			mStarArticleImageView.setLayoutParams(params);
			mStarArticleImageView.requestLayout();
			
			Utilities.displayRegularImage( getActivity(), mStarArticle.getImage(), mStarArticleImageView );
		} else if (mStarArticle.getArticleType() == Article.Type.TWITTER) {
			mStarArticleImageView.setImageResource(R.drawable.details_twitter);
		} else if (mStarArticle.getArticleType() == Article.Type.FACEBOOK) {
			mStarArticleImageView.setImageResource(R.drawable.details_twitter);
		}
	}

	@SuppressLint("NewApi")
	private void launchFetchDataTask(Boolean showLoading) {
		// A running refresh is cancelled before a new one starts, so that two tasks do not both
		// write mArticlesArray.
		if (mFetchContentListTask != null && mFetchContentListTask.getStatus() == AsyncTask.Status.RUNNING) {
			mFetchContentListTask.cancel(true);
			mFetchContentListTask = null;
		}

		mFetchContentListTask = new FetchContentListTask(showLoading);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			mFetchContentListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			mFetchContentListTask.execute();
	}

	private class FetchContentListTask extends AsyncTask<Void, Void, Void> {

		private Boolean hasToShowLoading;

		public FetchContentListTask(Boolean showLoading) {
			hasToShowLoading = showLoading;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (hasToShowLoading) {
				mProgressWheel.setVisibility(View.VISIBLE);
			} else {
				mProgressWheel.setVisibility(View.GONE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (Utilities.isOnline(getActivity())) {
				// Replaces the list from a background thread. When offline, the field keeps its
				// cached value, so onPostExecute shows the cache again.
				mArticlesArray = Services.getArticles(getActivity(), mSelectedTag);
				Log.i("mArticlesArray", "mArticlesArray : "  + mArticlesArray);
			} else if (isAdded()) {
				Utilities.showErrorDialog(getActivity(), getString(R.string.error_internet));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The adapter is rebuilt after every fetch, whether it succeeded or not.
			populateArticles();
		}
	}

	@Override
	public void onClick(View view) {
		// Only the header registers this listener, so any click here opens the star article.
		launchArticleDetails(mStarArticle);
	}

	public long getActiveTag() {
		return mSelectedTag;
	}

	public void launchArticleDetails(Article mSelectedArticle) {
		ContentDetailsFragment mFragment = new ContentDetailsFragment();
		Bundle b = new Bundle();
		b.putSerializable( "fragment_argument_selected_article", mSelectedArticle );
		b.putBoolean("fragment_argument_is_arabe", isArab );
		b.putBoolean("fragment_argument_is_podcast", false);
		mFragment.setArguments( b );
		// The fragment instance outlives its views on the back stack. Clearing the flag lets the
		// next populateArticles attach the new header to the new ListView.
		addedTheHeader = false;// DEFAULT VALUE
		Utilities.switchContent(getFragmentManager(), mFragment, ContentDetailsFragment.class.toString(), true, true);
	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		index = position;
		// For the header row, getItemAtPosition returns null, so the check below skips it; header
		// clicks go through onClick instead.
		Article mSelectedArticle = (Article) parent.getItemAtPosition(position);
		if (mSelectedArticle != null) {
			launchArticleDetails(mSelectedArticle);
			
		}
	}
	

}
