/*
 * Shows a video ad in a full-screen dialog, at most once per process. onCreateView reads the app
 * id and ad zones from the arguments and builds the ad URL from them and the screen size. It
 * stores the URL with setmURL and calls init, which creates the base WSTask and calls
 * UpdateLocalData on it. When a reply arrives, setUpLayout parses it into a Video. If the device
 * is online, it builds a dialog for the video's URL and shows it the first time only. The dialog
 * plays the video, hides a loading image once playback is prepared, and closes on completion or on
 * the close button.
 */
package com.zenlenor.pushlibrary.fragments;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zenlenor.pushlibrary.R;
import com.zenlenor.pushlibrary.beans.Video;
import com.zenlenor.pushlibrary.utils.Utils;

public class VideoFragment extends BaseFragment {
    /**
     * Static; it holds the most recent activity, which setUpLayout uses as the dialog's context.
     */
    static FragmentActivity context;
    /**
     * Static; each getVideoBanner call replaces it, and the dialog's onCreate refers to it.
     */
    private static Dialog mDialog;
    /**
     * Static, so the video shows at most once per process, across fragment instances.
     */
    private static boolean wasVideoShownOnce = false;
    private View mView;
    private Video mVideo;
    private String[] adZones;
    private String FLURRY_APP_ID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_banner, container, false);

        context = getActivity();

        // Arguments are required, because reading a key from a null bundle throws.
        Bundle mBundle = getArguments();

        FLURRY_APP_ID = mBundle.getString("fragment_argument_flurry");
        adZones = mBundle.getStringArray("fragment_argument_zones");

        // Screen dimensions are sent with the ad request
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        String url = Utils.getAdsURL(FLURRY_APP_ID, adZones, screenWidth, screenHeight);
        // setmURL must come before init, since init builds the WSTask from the stored URL.
        setmURL(url);

        init();
        return mView;
    }

    @Override
    public void init() {
        super.init();
        mWSTask.UpdateLocalData();
    }

    @Override
    public void setUpLayout() {

        if (getActivity() != null) {
            super.setUpLayout();
            Log.i("resp : ", "res : " + getmResponse());
            mVideo = Video.parseVideo(getmResponse());
            if (Utils.isOnline(getActivity())) {
                if (mVideo != null) {
                    getVideoBanner(mVideo.getUrl(), context);
                    // The dialog is rebuilt on every reply but shown only once.
                    if (mDialog != null && !wasVideoShownOnce) {
                        mDialog.show();
                        wasVideoShownOnce = true;
                    }
                }
            }
        }
    }

    /**
     * Only constructs the dialog; the view setup runs in onCreate on the first show, so the
     * content is inflated lazily.
     */
    public static Dialog getVideoBanner(final String url, final Context context) {
        mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.dialog_video);
                // Reads the static mDialog, which is this same dialog unless getVideoBanner ran
                // again before show.
                WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                mDialog.getWindow().setAttributes(params);
                Button btnClose = (Button) findViewById(R.id.close);
                final VideoView videoView = (VideoView) findViewById(R.id.videoview);
                final ImageView loadingImageView = (ImageView) findViewById(R.id.loading);
                MediaController mediaController = new MediaController(context);
                mediaController.setAnchorView(videoView);
                Uri uri = Uri.parse(url);
                // Playback reaching its end closes the dialog, just as the close button does.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        dismiss();
                    }
                });
                // hide the loading image once the video is ready
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Log.e("prepared", "prepared");
                        loadingImageView.setVisibility(View.GONE);
                    }
                });
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                videoView.setMediaController(mediaController);
                videoView.setVideoURI(uri);
                videoView.requestFocus();
                videoView.start();
            }
        };
        return mDialog;

    }

}
