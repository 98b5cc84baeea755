/*
 * Shows the page whose address comes in the fragment arguments, in a WebView with JavaScript on
 * and a progress bar driven by the chrome client. initViews only reads the arguments and sets the
 * clients. The page loads in onStart and is replaced by a blank page in onStop, so each return to
 * the screen reloads it. When the arguments flag a podcast, MyServiceMediaPlayer is stopped on
 * resume and started again on stop.
 */
package com.zenlenor.radiomars.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenlenor.radiomars.MyServiceMediaPlayer;
import com.zenlenor.radiomars.R;

public class WebViewFragment extends Fragment implements OnClickListener {
	private ProgressBar mProgressBar;
	private WebView mWebView;
	private String mSelectedURL;
	private long mSelectedTag;

	private LinearLayout mEmptyImageLayout;
	private boolean isPodcast = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate our UI from its XML layout description.
		View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View rootView) {
		isPodcast = getArguments().getBoolean("fragment_argument_is_podcast", false);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		mWebView = (WebView) rootView.findViewById(R.id.webView);
		mSelectedURL = getArguments().getString("fragment_argument_selected_url");

		mWebView.setWebChromeClient(new MyWebChromeClient());
		// A plain WebViewClient makes link navigation load inside this WebView rather than being
		// handed to another app.
		mWebView.setWebViewClient(new WebViewClient());
	}// end (initViews

	@Override
	public void onStart() {
		super.onStart();
		// Loads the page each time the screen starts, since onStop leaves a blank page.
		loadWebViewContent();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isPodcast)
			getActivity().stopService(new Intent(getActivity().getBaseContext(), MyServiceMediaPlayer.class));

	}// end (onResume
	public long getActiveTag() {
		return mSelectedTag;
	}
	@Override
	public void onStop() {
		super.onStop();
		if (isPodcast)
			getActivity().startService(new Intent(getActivity().getBaseContext(), MyServiceMediaPlayer.class));
		// Blanking the page stops its content while the screen is hidden; onStart loads the URL
		// again.
		mWebView.loadUrl("about:blank");

	}//(end )onStop()
	/**
	 * Moves the bar to the given percentage; at 100 the bar is hidden, while a value such as 40
	 * only advances it.
	 */
	public void setValue(int progress) {
		mProgressBar.setProgress(progress);
		if (progress == 100) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	private void loadWebViewContent() {

		// JavaScript is enabled before loadUrl so that it applies to the page being loaded.
		mWebView.getSettings().setJavaScriptEnabled(true);

		Log.i("mSelectedURL", "" + mSelectedURL);
		mWebView.loadUrl(mSelectedURL);

	}// end (loadWebViewContent

	@Override
	public void onClick(View view) {

		loadWebViewContent();
	}// end (onClick

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Forwards each progress update from the page load to setValue on the main thread.
			setValue(newProgress);
			super.onProgressChanged(view, newProgress);

		}// end (onProgressChanged

	}// end (MyWebChromeClient

}// end (WebViewFragment
