/*
 * Builds a WebView in code rather than from a layout and loads the YouTube embed page for the
 * video id given to newInstance. The view is sized to the full screen width, with its height set
 * for a 16:9 picture.
 */
package com.zenlenor.radiomars.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Plays a YouTube video from its embed page, full width at 16:9.
 */
public class YouTubeFragment extends Fragment {

	public static YouTubeFragment newInstance(String videoId) {
		YouTubeFragment mFragment = new YouTubeFragment();
		Bundle mBundle = new Bundle();
		// Keeping the id in the arguments lets it survive when the system recreates the fragment.
		mBundle.putString("fragment_argument_video_id", videoId);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		WebView mWebView = new WebView(getActivity());
		// The height is width × 9 / 16 in integer pixels, so a screen 1080 pixels wide gives 9720
		// / 16 = 607.
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				metrics.widthPixels * 9 / 16));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.loadUrl("https://www.youtube.com/embed/" + getArguments().getString("fragment_argument_video_id"));
		return mWebView;
	}
}
