/*
 * Shows the full details of one article, either from an Article passed in the fragment arguments
 * or, for a pushed article id, from a FetchContentDetailsTask that loads it in the background.
 * Both paths end in populateSelectedArticle, which fills the title, date, description and image
 * and can embed a video. When a video or an MP3 link is opened, the radio service
 * MyServiceMediaPlayer is stopped and isRadioStoped is set, so that onPause starts the service
 * again. The share button hands the current article to Utilities.shareEvent, and the
 * related-article button opens a WebViewFragment on the article's related URL.
 */
package com.zenlenor.radiomars.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zenlenor.radiomars.MyServiceMediaPlayer;
import com.zenlenor.radiomars.R;
import com.zenlenor.radiomars.beans.Article;
import com.zenlenor.radiomars.utils.Services;
import com.zenlenor.radiomars.utils.Utilities;
import com.zenlenor.radiomars.views.MyTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

public class ContentDetailsFragment extends Fragment implements View.OnClickListener {

	private ScrollView mContentContainerScrollView;
	private MyTextView mSelectedArticleTitle;
	private MyTextView mSelectedArticleDate;
	private MyTextView mSelectedArticleDescription;
	private MyTextView mShareButton;
	private MyTextView mRelatedArticleButton;

	private ImageView mSelectedArticleImageView;

	private ProgressWheel mProgressWheel;
	private FetchContentDetailsTask mFetchContentDetailsTask;
	private Article mSelectedArticle;
	private long mSelectedTag;
	private long mPushedArticleId;
	private String mURL;
	/**
	 * Set to true when this fragment stops MyServiceMediaPlayer, for a video or an MP3 link. While
	 * it is true, every onPause starts the service again. It is reset to false each time the views
	 * are built.
	 */
	boolean isRadioStoped = false;

	private boolean isArab = false;
	private boolean isPodcast = false;
	/**
	 * Written on the background thread when an online fetch returns no article, then read in
	 * onPostExecute to pick the toast-and-leave path.
	 */
	private boolean isArticleDeleted = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_content_details, container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View rootView) {

		// The arguments are required: every branch of this method reads them.
		isArab = getArguments().getBoolean("fragment_argument_is_arabe", false);
		isPodcast = getArguments().getBoolean("fragment_argument_is_podcast", false);
		mContentContainerScrollView = (ScrollView) rootView.findViewById(R.id.lyt_content_container);
		mSelectedArticleTitle = (MyTextView) rootView.findViewById(R.id.txt_title);
		mSelectedArticleDate = (MyTextView) rootView.findViewById(R.id.txt_date);
		mSelectedArticleDescription = (MyTextView) rootView.findViewById(R.id.txt_description);
		mSelectedArticleImageView = (ImageView) rootView.findViewById(R.id.img_article);
		mShareButton = (MyTextView) rootView.findViewById(R.id.btn_share);
		mRelatedArticleButton = (MyTextView) rootView.findViewById(R.id.btn_related_article);
		if( isArab ) {
			mRelatedArticleButton.setText( getString(R.string.lire_plus_ar) );
			mShareButton.setText( getString(R.string.partager_ar) );
		}
		// This runs after the Arabic labels, so for a podcast this French label replaces the
		// Arabic related-article text.
		if(isPodcast) {
			mRelatedArticleButton.setText("Ecouter le podcast");
		}
		mProgressWheel = (ProgressWheel) rootView.findViewById(R.id.progressWheel);

		mShareButton.setOnClickListener(this);
		mRelatedArticleButton.setOnClickListener(this);
		isRadioStoped = false;
		// With a pushed id, the article is fetched and the loading wheel is shown. Otherwise the
		// serialized article is shown at once, with no network call.
		if (getArguments().containsKey("fragment_argument_pushed_article")) {
			mPushedArticleId = getArguments().getLong("fragment_argument_pushed_article");
			isArticleDeleted = false;
			launchFetchDetailsTask(true);
		} else {
			mSelectedArticle = (Article) getArguments().getSerializable("fragment_argument_selected_article");
			populateSelectedArticle();
		}
	}

	private void populateSelectedArticle() {
		// The isAdded check is needed because this is also reached from onPostExecute, which can
		// run after the fragment is detached. A null article changes nothing, so the wheel and the
		// hidden content stay as they were.
		if (isAdded() && mSelectedArticle != null) {
			mSelectedArticleTitle.setText(mSelectedArticle.getTitle());
			mSelectedArticleDate.setText( Utilities.getArticlePublicationDate( getActivity(), mSelectedArticle, isArab ) );
			mSelectedArticleDescription.setText(mSelectedArticle.getDescription());
			if (mSelectedArticle.getImage() != null && !mSelectedArticle.getImage().equals("http://content.example/uploads/")) {
				// le facteur par lequel il faut multiplier la taille de
				// l'écran pour trouver la hauteur idéale de l'image'
				DisplayMetrics metrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				long screenWidth = metrics.widthPixels;
				long w = mSelectedArticle.getImageWidth();
				long h = mSelectedArticle.getImageHeight();
				// The image is scaled to the full screen width while keeping its aspect ratio. For
				// example, on a 1080 px screen a 800x600 image gives 1080/800 = 1.35, times 600 =
				// 810 px high.
				double scaledHeight = ((double) screenWidth / w) * h;
				ViewGroup.LayoutParams params = mSelectedArticleImageView.getLayoutParams();
				params.height = (int) scaledHeight;
				params.width = (int) screenWidth;
				mSelectedArticleImageView.setLayoutParams(params);
				mSelectedArticleImageView.requestLayout();
				Utilities.displayRegularImage(getActivity(), mSelectedArticle.getImage(), mSelectedArticleImageView);
			} else if (mSelectedArticle.getArticleType() == Article.Type.TWITTER) {
				mSelectedArticleImageView.setImageResource(R.drawable.details_twitter);
			} else if (mSelectedArticle.getArticleType() == Article.Type.FACEBOOK) {
				mSelectedArticleImageView.setImageResource(R.drawable.details_twitter);
			}
			// On the pushed path, onPreExecute hid the scroll view, so it must be shown again
			// here.
			mProgressWheel.setVisibility(View.GONE);
			mContentContainerScrollView.setVisibility(View.VISIBLE);

			// The radio is stopped before the player is embedded, so that audio from the service
			// and the video do not play together.
			if (mSelectedArticle.getVideoID() != null) {
				isRadioStoped = true;
				getActivity().stopService(new Intent(getActivity().getBaseContext(), MyServiceMediaPlayer.class));
				YouTubeFragment videoFragment = YouTubeFragment.newInstance(mSelectedArticle.getVideoID());
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				// replace, not add, so that populating again swaps the player instead of stacking
				// a second one in the container.
				transaction.replace(R.id.video_fragment_container, videoFragment);
				transaction.commit();
			}
			// The related-article button is shown only when there is a URL for it to open.
			if (mSelectedArticle.getRelatedArticleURL() != null) {
				mRelatedArticleButton.setVisibility(View.VISIBLE);
			} else {
				mRelatedArticleButton.setVisibility(View.GONE);
			}
		}
	}

	@SuppressLint("NewApi")
	private void launchFetchDetailsTask(Boolean showLoading) {
		// A running earlier fetch is cancelled first, so that only one task writes
		// mSelectedArticle and isArticleDeleted.
		if (mFetchContentDetailsTask != null && mFetchContentDetailsTask.getStatus() == AsyncTask.Status.RUNNING) {
			mFetchContentDetailsTask.cancel(true);
			mFetchContentDetailsTask = null;
		}
		mFetchContentDetailsTask = new FetchContentDetailsTask(showLoading);
		// From API 11 on, the task goes to the thread pool, so it does not wait behind other
		// AsyncTasks on the default serial queue.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			mFetchContentDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			mFetchContentDetailsTask.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private class FetchContentDetailsTask extends AsyncTask<Void, Void, Void> {

		private Boolean hasToShowLoading;

		public FetchContentDetailsTask(Boolean showLoading) {
			hasToShowLoading = showLoading;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// If the loading state is on, the wheel is shown and the content is hidden until
			// onPostExecute. Otherwise the content stays visible.
			if (hasToShowLoading) {
				mProgressWheel.setVisibility(View.VISIBLE);
				mContentContainerScrollView.setVisibility(View.GONE);
			} else {
				mProgressWheel.setVisibility(View.GONE);
				mContentContainerScrollView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// When offline, mSelectedArticle stays null: the error dialog goes to the UI thread, and
			// onPostExecute, finding isArticleDeleted false, leaves the page.
			if (Utilities.isOnline(getActivity())) {
				// Runs off the UI thread. The result is stored in the field that onPostExecute and
				// populateSelectedArticle read.
				mSelectedArticle = Services.getPushedArticle(getActivity(), mPushedArticleId);
				if (mSelectedArticle == null) {
					isArticleDeleted = true;
				}
			} else if (isAdded()) {
				Utilities.showErrorDialog(getActivity(), getString(R.string.error_internet));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// There are three outcomes: the article was deleted on the server (toast, then leave),
			// nothing was loaded (leave quietly), or the article was loaded (show it).
			if (isArticleDeleted) {
				Toast.makeText(getActivity(), "Cet article n'existe plus!", Toast.LENGTH_LONG).show();
				mProgressWheel.setVisibility(View.GONE);
				getActivity().getSupportFragmentManager().popBackStack();
			} else if (mSelectedArticle == null) {
				getFragmentManager().popBackStack();
			} else {
				populateSelectedArticle();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Both buttons share this listener, so the click is told apart by view id.
		if (view.getId() == mShareButton.getId()) {
			Utilities.shareEvent(getActivity(), mSelectedArticle);
		} else if (view.getId() == mRelatedArticleButton.getId()) {
			launchWebView(mSelectedArticle);
		}
	}

	public long getActiveTag() {
		return mSelectedTag;
	}

	/**
	 * The parameter shadows the field of the same name. Only an MP3 article stops the radio before
	 * the web page opens.
	 */
	public void launchWebView(Article mSelectedArticle) {
		if (mSelectedArticle.isMP3()) {
			isRadioStoped = true;
			getActivity().stopService(new Intent(getActivity().getBaseContext(), MyServiceMediaPlayer.class));
		}
		WebViewFragment mFragment = new WebViewFragment();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("fragment_argument_selected_url", mSelectedArticle.getRelatedArticleURL());
		if (isPodcast) {
			mBundle.putBoolean("fragment_argument_is_podcast", true);
		}
		mFragment.setArguments(mBundle);
		// The new fragment is added under this class's name. The article's related URL goes in the
		// arguments, and the podcast flag is passed on only when it is set.
		Utilities.switchContent(getFragmentManager(), mFragment, ContentDetailsFragment.class.toString(), true, true);
	}

	/**
	 * idArticle is not read. The page opened is the one in mURL.
	 */
	public void launchWebView(long idArticle) {
		WebViewFragment mFragment = new WebViewFragment();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("fragment_argument_selected_url", mURL);
		mFragment.setArguments(mBundle);
		Utilities.switchContent(getFragmentManager(), mFragment, WebViewFragment.class.toString(), true, true);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Restarts the radio that this fragment stopped, when the user leaves the page or it is
		// covered.
		if (isRadioStoped)
			getActivity().startService(new Intent(getActivity().getBaseContext(), MyServiceMediaPlayer.class));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A fetch still going when the page is left ends without touching it; a new view fetches
		// again.
		if (mFetchContentDetailsTask != null)
			mFetchContentDetailsTask.cancel(true);
	}

}
