/*
 * Base fragment that runs a web-service request and rebuilds its layout from the reply. A subclass
 * stores the URL with setmURL and then calls init, which creates a WSTask with this fragment as
 * its NetworkJobCallBack. When the call finishes, the response text is stored and setUpLayout
 * runs; that hook is empty here, and subclasses read the reply via getmResponse. A back press
 * kills the process.
 */
package com.zenlenor.pushlibrary.fragments;

import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlenor.pushlibrary.callbacks.NetworkJobCallBack;
import com.zenlenor.pushlibrary.ws.WSTask;

public class BaseFragment extends Fragment implements NetworkJobCallBack {
    private static final String TAG = "BaseFragment";
    protected WSTask mWSTask;
    private String mURL;
    private String mResponse;
    private String mBannerZone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the hosting window to 32-bit RGBA before the default view is created.
        getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void init() {
        // mURL must be set first; the task receives the current value, so a later setmURL call
        // does not change this task.
        mWSTask = new WSTask(mURL, this, getActivity());
    }

    public void setUpLayout() {
    }

    @Override
    public void networkCallStarted() {
        Log.i(TAG, "networkCallStarted");
    }

    @Override
    public void networkCallFinished(String reponse) {
        // The response is stored before setUpLayout runs so that overrides can read it through
        // getmResponse.
        setmResponse(reponse);
        Log.i(TAG, "networkCallFinished");
        setUpLayout();
    }

    class LayoutSetupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            setUpLayout();
            return null;
        }
    }

    @Override
    public void networkCallFailed() {
        Log.i(TAG, "networkCallFailed");
    }

    public String getmURL() {
        return mURL;
    }

    public void setmURL(String mURL) {
        this.mURL = mURL;
    }

    public String getmResponse() {
        return mResponse;
    }

    public void setmResponse(String mResponse) {
        this.mResponse = mResponse;
    }

    public String getmBannerZone() {
        return mBannerZone;
    }

    public void setmBannerZone(String mBannerZone) {
        this.mBannerZone = mBannerZone;
    }

    @Override
    public void onBackPressed() {

        // Ends the app's own process outright instead of popping the back stack.
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);

    }
}
