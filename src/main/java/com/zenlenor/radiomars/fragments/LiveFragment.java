/*
 * Plays a fixed live HLS stream in a VideoView with a standard MediaController, starting playback
 * as soon as the view is built. The MyServiceMediaPlayer service is stopped each time the fragment
 * resumes and started again in onStop, so it does not run while this screen is in front.
 */
package com.zenlenor.radiomars.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zenlenor.radiomars.MyServiceMediaPlayer;
import com.zenlenor.radiomars.R;

public class LiveFragment extends Fragment{

	private long mSelectedTag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate our UI from its XML layout description.
		View rootView = inflater.inflate(R.layout.fragment_live, container, false);
		initViews(rootView);
		return rootView;
	}
	private void initViews(View rootView) {
		// Only stored for getActiveTag; a null arguments Bundle throws here.
		mSelectedTag = getArguments().getLong("fragment_argument_tag_id");
		VideoView vidView = (VideoView)rootView.findViewById(R.id.myVideo);
		String vidAddress = "http://livevideo.infomaniak.com/streaming/livecast/videomars/playlist.m3u8";
		Uri vidUri = Uri.parse(vidAddress);
		vidView.setVideoURI(vidUri);
		MediaController vidControl = new MediaController(getActivity());
		// Anchors the controller bar to the video view so it appears over it.
		vidControl.setAnchorView(vidView);
		vidView.setMediaController(vidControl);
		vidView.start();

	}//(end )initViews()
	@Override
	public void onResume() {
		super.onResume();
		Log.i("LiveFragment", "onResume");
		getActivity().stopService(new Intent(getActivity().getBaseContext(), MyServiceMediaPlayer.class));
	}//(end )onResume()
	public long getActiveTag() {
		return mSelectedTag;
	}
	@Override
	public void onStop() {
		super.onStop();
		Log.i("LiveFragment", "onStop");
		// The service is restarted on every stop, including when another screen replaces this one.
		getActivity().startService(new Intent(getActivity().getBaseContext(), MyServiceMediaPlayer.class));
	}
}
