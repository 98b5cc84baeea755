/*
 * Shows an upgrade prompt whose text, type and target URL come from the launching intent, and
 * keeps it on screen until the user answers. Whenever the activity pauses while hasToRestart is
 * still true, it finishes and relaunches itself with the same extras. Every closing path clears
 * that flag first. Confirming opens the URL with an ACTION_VIEW intent, and closing broadcasts
 * ACTION_TEST locally unless the type is "block".
 */
package com.zenlenor.pushlibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UpgradeAppPopupActivity extends Activity implements View.OnClickListener {

	private String mMessage;
	private String mType;
	private String mAppURL;
	private TextView mContentTextView;
	private Button mConfirmButton;
	private Button mCancelButton;
	/**
	 * Stays true until a closing path runs; onPause reads it to decide whether to relaunch the
	 * popup.
	 */
	private Boolean hasToRestart = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the inflated layout picks up the translucent,
		// title-less style.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.upgrade_app_popup);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						R.color.transparent_background)));
		init();
	}

	private void init() {
		mMessage = getIntent().getStringExtra(
				"broadcast_add_device_arg_message");
		mType = getIntent().getStringExtra("broadcast_add_device_arg_type");
		mAppURL = getIntent().getStringExtra("broadcast_add_device_arg_url");
		mContentTextView = (TextView) findViewById(R.id.txtContent);
		mConfirmButton = (Button) findViewById(R.id.confirm);
		mCancelButton = (Button) findViewById(R.id.cancel);
		mContentTextView.setText(mMessage);
		mContentTextView.setMovementMethod(new ScrollingMovementMethod());
		mConfirmButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mCancelButton.getId()) {
			handleClosing();
		} else if (v.getId() == mConfirmButton.getId()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(mAppURL));
			this.startActivity(i);
			handleClosing();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Copying the three extras into a fresh intent lets the relaunched instance rebuild the
		// same prompt in init.
		if (hasToRestart) {
			Intent myIntent = new Intent(UpgradeAppPopupActivity.this,
					UpgradeAppPopupActivity.class);

			myIntent.putExtra("broadcast_add_device_arg_message", mMessage);
			myIntent.putExtra("broadcast_add_device_arg_type", mType);
			myIntent.putExtra("broadcast_add_device_arg_url", mAppURL);
			finish();
			startActivity(myIntent);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clearing the flag keeps the pause that follows finishing from relaunching the popup.
		hasToRestart = false;
		handleClosing();
	}

	private void handleClosing() {
		hasToRestart = false;
		finish();
		// Any type other than "block" sends ACTION_TEST through LocalBroadcastManager, which
		// delivers only to receivers registered in this app's process.
		if (!mType.equals("block")) {
			Intent mIntent = new Intent("ACTION_TEST");
			LocalBroadcastManager.getInstance(UpgradeAppPopupActivity.this)
					.sendBroadcast(mIntent);
		}
	}
}
