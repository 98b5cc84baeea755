/*
 * Hosts an interstitial screen: it reads a flurry key, the next activity class and an extras
 * bundle from the launching intent, then hands all three to an InterstitialFragment placed in the
 * content_RL container.
 */
package com.zenlenor.pushlibrary;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenlenor.pushlibrary.fragments.InterstitialFragment;
import com.zenlenor.pushlibrary.utils.Utils;

public class InterstitialActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_interstitial);

		String flurryApp = getIntent().getExtras().getString(
				"fragment_argument_flurry");
		// The next activity arrives as a Class object, which is Serializable, so the untyped get
		// result is cast back to Class<?>.
		Class<?> nextActivity = (Class<?>) getIntent().getExtras()
				.get("fragment_argument_next_activity");
		Bundle extras = getIntent().getExtras().getBundle(
				"fragment_argument_extras");
		Utils.addFragment(this, new InterstitialFragment(nextActivity, flurryApp, extras), R.id.content_RL, false);
	}

}
