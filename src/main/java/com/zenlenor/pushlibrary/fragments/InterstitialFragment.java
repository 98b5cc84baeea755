/*
 * Shows an ad image for a few seconds and then opens a configured next activity. onCreateView
 * restores the target, app id and extras from the arguments and builds an ad URL from the screen
 * size. It then starts a background fetch and at once shows the cached reply, if any. Every reply
 * goes through getInterstitialImage, which also sets the click-through link. When an image is
 * found, a 5000 ms timer leads to nextView; otherwise nextView runs immediately.
 */
package com.zenlenor.pushlibrary.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenlenor.pushlibrary.R;
import com.zenlenor.pushlibrary.beans.Interstitial;
import com.zenlenor.pushlibrary.utils.Services;
import com.zenlenor.pushlibrary.utils.UrlImageViewHelper;
import com.zenlenor.pushlibrary.utils.Utils;

import org.json.JSONObject;

public class InterstitialFragment extends BaseFragment {
    /**
     * Delay in milliseconds after an image is shown: 5 * 1000 = 5000.
     */
    private int TIMER_RUNTIME = 5 * 1000;
    private Class<?> nextActivity;
    private String FLURRY_APP_ID;
    private String mInterstitialURL;
    private ImageView pubImageView;
    private View mView;
    /**
     * Click-through target, set from LINKEDTO by getInterstitialImage, so taps do nothing until a
     * reply with status OK has been parsed.
     */
    private String link;
    private Bundle mExtras;

    public InterstitialFragment() {
        super();
    }

    /**
     * These values are kept in the arguments too, so an instance the system recreates through the
     * empty constructor reads them back when it creates its view.
     */
    @SuppressLint("ValidFragment")
    public InterstitialFragment(Class<?> activity, String appID, Bundle _extras) {
        super();
        nextActivity = activity;
        FLURRY_APP_ID = appID;
        mExtras = _extras;
        Bundle arguments = new Bundle();
        arguments.putSerializable("fragment_argument_next_activity", activity);
        arguments.putString("fragment_argument_flurry", appID);
        arguments.putBundle("fragment_argument_extras", _extras);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_interstitial, container, false);
        nextActivity = (Class<?>) getArguments().getSerializable("fragment_argument_next_activity");
        FLURRY_APP_ID = getArguments().getString("fragment_argument_flurry");
        mExtras = getArguments().getBundle("fragment_argument_extras");

        // Screen dimensions are sent with the ad request
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // The zones argument is null here, so only the app id and the screen size shape the
        // request.
        mInterstitialURL = Utils.getAdsURL(FLURRY_APP_ID, null, screenWidth, screenHeight);

        pubImageView = (ImageView) mView.findViewById(R.id.pub_imageView);
        pubImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (link != null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(browserIntent);
                }
            }
        });

        // The fetch starts before the cache is read, and both paths can reach showNextView. If two
        // timers are posted, the finishing check in nextView stops the second launch.
        new FetchInterstitialTask().execute();

        // Show the last cached interstitial while the new one is fetched
        String data = Utils.readFromSharedPreferences(getActivity(), "interstitial");

        // With no cached reply nothing is shown, and the next activity opens immediately.
        if (data == null) {
            nextView();
        } else {
            String image = getInterstitialImage(data);
            Log.i("imageimage", "Images : " + image);
            // A cached reply without status OK, or without URL, yields null, so the timer is
            // skipped.
            if (image == null) {
                showNextView(false);
            } else {
                showNextView(true);
                UrlImageViewHelper.setUrlDrawable(pubImageView, image, null);
            }
        }
        return mView;
    }

    public void nextView() {
        // Skipped once the fragment is detached or its activity is finishing, so a late timer or
        // fetch result does nothing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Hands the stored extras to the next activity, then finishes this one so that Back
            // does not return to the ad.
            Intent intent = new Intent(getActivity(), nextActivity);
            if (mExtras != null) {
                intent.putExtras(mExtras);
            }

            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Repeats the image-view lookup and click listener from onCreateView, so mView must already be
     * inflated.
     */
    @Override
    public void init() {
        super.init();

        pubImageView = (ImageView) mView.findViewById(R.id.pub_imageView);
        pubImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (link != null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(browserIntent);
                }
            }
        });

    }

    /**
     * Handles a reply delivered through the base class's WSTask path, with the same image-or-skip
     * choice as the fetch task.
     */
    @Override
    public void setUpLayout() {
        super.setUpLayout();
        // Skipped when the fragment is detached, since showNextView may start an activity.
        if (getActivity() != null) {
            String image = getInterstitialImage(getmResponse());
            if (image == null) {
                showNextView(false);
            } else {
                showNextView(true);
                UrlImageViewHelper.setUrlDrawable(pubImageView, image, null);
            }
        }
    }

    /**
     * When timer is true, nextView is posted after TIMER_RUNTIME on a Handler bound to the calling
     * thread's looper; when false, it is called now.
     */
    private void showNextView(boolean timer) {
        if (timer) {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    nextView();
                }
            };
            handler.postDelayed(runnable, TIMER_RUNTIME);
        } else {
            nextView();
        }
    }

    private String getInterstitialImage_old(String response) {
        String image = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getJSONObject("header").getString("status");
            if (status.equalsIgnoreCase("OK")) {
                JSONObject dataJsonObject = jsonObject.getJSONObject("response").getJSONObject("Interstitielle").getJSONObject("data");

                Interstitial mInterstitial = Interstitial.parseInterstitial(dataJsonObject);
                if (mInterstitial != null) {
                    if (mInterstitial.getImage() != null) {
                        image = mInterstitial.getImage();
                    }
                }
            }
        } catch (Exception e) {
        }
        return image;
    }

    /**
     * Parses a flat JSON reply: status must equal OK, ignoring case. LINKEDTO then becomes the
     * link and URL the image; for example, {"status":"ok","URL":"u","LINKEDTO":"l"} returns "u".
     * Any exception returns null, and link stays set if only URL is missing.
     */
    private String getInterstitialImage(String response) {
        String image = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            if (status.equalsIgnoreCase("OK")) {
                link = jsonObject.getString("LINKEDTO");
                image = jsonObject.getString("URL");
            }
        } catch (Exception e) {
        }
        return image;
    }

    /**
     * Fetches the ad reply off the main thread; onPostExecute runs back on the main thread.
     */
    private class FetchInterstitialTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return Services.interstitial(mInterstitialURL);
        }

        @Override
        protected void onPostExecute(String mServerResponse) {
            super.onPostExecute(mServerResponse);
            // A null reply leaves the cached result in charge, and isAdded guards the getActivity
            // calls that follow.
            if (mServerResponse != null && isAdded()) {
                // Overwrites the cache so that the next launch shows this ad first.
                Utils.saveToSharedPreferences(getActivity(), "interstitial", mServerResponse);

                String image = getInterstitialImage(mServerResponse);
                if (image == null) {
                    showNextView(false);
                } else {
                    showNextView(true);
                    UrlImageViewHelper.setUrlDrawable(pubImageView, image, null);
                }
            }
        }
    }
}
