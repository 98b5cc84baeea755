/*
 * Hosts the app's main screen. It has a footer of menu items, rebuilt from the menu list cached in
 * shared preferences, and a content area (R.id.content) whose fragment is swapped through
 * Utilities.switchContent when an item is tapped or a push notification is opened. On creation it
 * starts analytics, GCM and a background device registration. It also starts MyServiceMediaPlayer
 * when that service's static player is null. Pressing back with an empty back stack opens a dialog
 * that either stops the player or keeps it running behind an ongoing notification.
 */
package com.zenlenor.radiomars;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.zenlenor.pushlibrary.utils.Services;
import com.zenlenor.radiomars.fragments.ContentDetailsFragment;
import com.zenlenor.radiomars.fragments.ContentListFragment;
import com.zenlenor.radiomars.fragments.EmissionListFragment;
import com.zenlenor.radiomars.fragments.LiveFragment;
import com.zenlenor.radiomars.fragments.NewContentFragment;
import com.zenlenor.radiomars.fragments.WebViewFragment;
import com.zenlenor.radiomars.utils.Utilities;
import com.zenlenor.radiomars.views.ActionBar2View;
import com.zenlenor.radiomars.views.MenuItemView;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements MenuItemView.OnItemClickListener {

	private ActionBar2View mActionBar;
	private LinearLayout mFooterLinearLayout;

	/**
	 * Parsed from the cached menu in populateFooterItems; stays null when nothing is cached.
	 */
	private ArrayList<com.zenlenor.radiomars.beans.MenuItem> mFooterItems;
	/**
	 * Kept in the same order as mFooterItems so that onMenuItemClicked can update every view's
	 * selected state.
	 */
	private ArrayList<MenuItemView> mFooterItemViews;

	/**
	 * Obtained in init and used by the volume-key handling to move the music stream.
	 */
	AudioManager audio;
	int currentVolume;

	/**
	 * The most recently launched registration task, kept so that a still-running one can be
	 * cancelled before a new launch.
	 */
	private RegisterPushDeviceTask mRegisterPushDeviceTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Analytics is initialised before any layout or service work, using the Flurry key from
		// resources.
		FlurryAgent.init(this, getString(R.string.flurry_key));

		setContentView(R.layout.activity_main);

        init();

		// The service is started only when its static player is null, so an existing player is
		// left as it is when the activity is recreated.
		if (MyServiceMediaPlayer.mMediaPlayer == null)
			startService(new Intent(getBaseContext(), MyServiceMediaPlayer.class));
	}

	private void init() {

		mActionBar = (ActionBar2View) findViewById(R.id.view_action_bar);
		mFooterLinearLayout = (LinearLayout) findViewById(R.id.lyt_footer);

		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // GCM is started with the sender id and analytics key, and then the device registration
        // task sends the registration id to the server in the background.
        Services.startGCM(this, getString(R.string.gcm_id), getString(R.string.flurry_key));
		launchRegisterPushDeviceTask();
		populateFooterItems();
	}

	public void populateFooterItems() {

		// This is the same preference key the splash screen checks before launching, so the footer
		// mirrors whatever menu it cached.
		String mCachedData = Utilities.readFromSharedPreferences(this, "digital_preferencesmenu_items");

		if (mCachedData != null) {
			mFooterItems = com.zenlenor.radiomars.beans.MenuItem.parseMenuItems(mCachedData);

			mFooterItemViews = new ArrayList<MenuItemView>();

			// Counts items so that only the first one (index 0) gets the initial selection and
			// content.
			int index = 0;
			for (com.zenlenor.radiomars.beans.MenuItem item : mFooterItems) {

				MenuItemView viewItem = new MenuItemView(this);
				viewItem.setItemInfo(item.getId(), item.getName(), item.getIcone());
				viewItem.setOnItemClickListener(this);
				viewItem.setMenuItemObject(item);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				// Every item gets weight 1, so the footer width is shared equally; with 4 items
				// each takes a quarter.
				params.weight = 1;
				params.gravity = Gravity.BOTTOM;

				viewItem.setLayoutParams(params);
				mFooterLinearLayout.addView(viewItem);

				mFooterItemViews.add(viewItem);

				// The first menu item is selected and its content list is shown as the starting
				// screen; later taps go through onMenuItemClicked.
				if (index == 0) {

					boolean isArab = false;
					// The item with id 157 is the one whose content list is created with the
					// is-arabe flag set.
					if (item.getId() == 157) {
						isArab = true;
					}

					viewItem.setSelected(true);
					Utilities.switchContent(getSupportFragmentManager(), createContentListFragment(item.getId(), isArab),
							ContentListFragment.class.toString(), false, false);
				}

				index++;
			}
		}
	}

	@Override
	public void onMenuItemClicked(View v) {

		MenuItemView mSelectedItem = (MenuItemView) v;
		// Exactly the views whose tag equals the tapped one become selected, and all the others
		// are deselected.
		for (MenuItemView view : mFooterItemViews) {
			if (mSelectedItem.getItemTag() == view.getItemTag()) {
				view.setSelected(true);
			} else {
				view.setSelected(false);
			}
		}

		// Tag 158 opens an EmissionListFragment, tag 161 a LiveFragment, and any other tag a
		// ContentListFragment.
		if (mSelectedItem.getItemTag() == 158) {
			Fragment mActiveFragment = getSupportFragmentManager().findFragmentById(R.id.content);
			if (mActiveFragment instanceof EmissionListFragment) {

				// When the active fragment already has this type and tag, nothing is replaced. For
				// example, tapping the item with tag 158 again while its emission list is showing
				// does not reload it.
				if (((EmissionListFragment) mActiveFragment).getActiveTag() != mSelectedItem.getItemTag()) {
					EmissionListFragment mFragment = createEmissionListFragment(mSelectedItem.getItemTag());
					Utilities.switchContent(getSupportFragmentManager(), mFragment, EmissionListFragment.class.toString(),
							true, false);
				}
			} else {
				EmissionListFragment mFragment = createEmissionListFragment(mSelectedItem.getItemTag());
				Utilities.switchContent(getSupportFragmentManager(), mFragment, EmissionListFragment.class.toString(),
						true, false);
			}
		} else if (mSelectedItem.getItemTag() == 161) {
			Fragment mActiveFragment = getSupportFragmentManager().findFragmentById(R.id.content);
			if (mActiveFragment instanceof LiveFragment) {

				if (((LiveFragment) mActiveFragment).getActiveTag() != mSelectedItem.getItemTag()) {
					LiveFragment mFragment = createLiveFragment(mSelectedItem.getItemTag());
					Utilities.switchContent(getSupportFragmentManager(), mFragment, LiveFragment.class.toString(), true,
							false);
				}
			} else {
				LiveFragment mFragment = createLiveFragment(mSelectedItem.getItemTag());
				Utilities
						.switchContent(getSupportFragmentManager(), mFragment, LiveFragment.class.toString(), true, false);
			}
		} else {

			// As in populateFooterItems, only tag 157 creates the list with the is-arabe flag.
			boolean isArab = false;
			if (mSelectedItem.getItemTag() == 157) {
				isArab = true;
			}

			Fragment mActiveFragment = getSupportFragmentManager().findFragmentById(R.id.content);
			if (mActiveFragment instanceof ContentListFragment) {

				if (((ContentListFragment) mActiveFragment).getActiveTag() != mSelectedItem.getItemTag()) {

					ContentListFragment mFragment = createContentListFragment(mSelectedItem.getItemTag(), isArab);
					Utilities.switchContent(getSupportFragmentManager(), mFragment, ContentListFragment.class.toString(),
							true, false);
				}
			} else {
				ContentListFragment mFragment = createContentListFragment(mSelectedItem.getItemTag(), isArab);
				Utilities.switchContent(getSupportFragmentManager(), mFragment, ContentListFragment.class.toString(), true,
						false);
			}
		}
	}

	/**
	 * The three list factories store the tag under the same "fragment_argument_tag_id" key; only
	 * the content list also carries the is-arabe flag.
	 */
	private ContentListFragment createContentListFragment(long tag, boolean isArab) {

		ContentListFragment mFragment = new ContentListFragment();
		Bundle mBundle = new Bundle();
		mBundle.putLong("fragment_argument_tag_id", tag);
		mBundle.putBoolean("fragment_argument_is_arabe", isArab);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	private LiveFragment createLiveFragment(long tag) {
		LiveFragment mFragment = new LiveFragment();
		Bundle mBundle = new Bundle();
		mBundle.putLong("fragment_argument_tag_id", tag);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	private EmissionListFragment createEmissionListFragment(long tag) {
		EmissionListFragment mFragment = new EmissionListFragment();
		Bundle mBundle = new Bundle();
		mBundle.putLong("fragment_argument_tag_id", tag);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	private NewContentFragment createNewAlertFragment() {
		NewContentFragment mFragment = new NewContentFragment();
		return mFragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The launching intent is checked on every resume, so starting the activity from a push
		// notification opens the pushed content.
		handlePushReceived(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent delivered to the already running activity is handled immediately instead of
		// waiting for the next resume.
		handlePushReceived(intent);
	}

	private void handlePushReceived(Intent intent) {
		// A push carrying a URL takes precedence; the article id is used only when no "url" extra
		// exists.
		if (intent.hasExtra("fromPush")) {
			if (intent.hasExtra("url")) {
				String url = (String) intent.getSerializableExtra("url");
				showPushedURL(url);
			} else if (intent.hasExtra("id")) {
				String mPushedArticle = (String) intent.getSerializableExtra("id");
				showPushedArticle(mPushedArticle);
			}
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(0);
			// Removing the marker from the activity's intent keeps later onResume calls from
			// reopening the same pushed content.
			getIntent().removeExtra("fromPush");
		}
		if (intent.hasExtra("message")) {
			Log.i("messagemessage", "message : " + (String) intent.getSerializableExtra("message"));
		}
	}

	public void showPushedArticle(String mPushedArticle) {
		ContentDetailsFragment mFragment = new ContentDetailsFragment();
		Bundle mBundle = new Bundle();
		// The pushed id must be a decimal number; any other string makes Long.parseLong throw
		// NumberFormatException.
		mBundle.putLong("fragment_argument_pushed_article", Long.parseLong(mPushedArticle));
		mFragment.setArguments(mBundle);

		Fragment mActiveFragment = getSupportFragmentManager().findFragmentById(R.id.content);
		// When the list is the active fragment, its addedTheHeader flag is cleared before the
		// details fragment replaces it.
		if (mActiveFragment instanceof ContentListFragment) {
			((ContentListFragment) mActiveFragment).addedTheHeader = false;
		}

		Utilities.switchContent(getSupportFragmentManager(), mFragment, ContentDetailsFragment.class.toString(), true, true);
	}

	public void showPushedURL(String mURL) {

		WebViewFragment mFragment = new WebViewFragment();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("fragment_argument_selected_url", mURL);
		mFragment.setArguments(mBundle);

		Utilities.switchContent(getSupportFragmentManager(), mFragment, WebViewFragment.class.toString(), true, true);
	}

	// RegisterPushDeviceTask
	// --------------------------------------------------------------------------------
	private void launchRegisterPushDeviceTask() {
		// A task that is still running is cancelled with interruption before a new one starts; a
		// finished task is simply replaced.
		if (mRegisterPushDeviceTask != null) {
			if (mRegisterPushDeviceTask.getStatus() == AsyncTask.Status.RUNNING) {
				mRegisterPushDeviceTask.cancel(true);
				mRegisterPushDeviceTask = null;
			}
		}
		mRegisterPushDeviceTask = new RegisterPushDeviceTask();
		// On Honeycomb and later, the thread-pool executor lets registration run alongside other
		// AsyncTasks instead of queuing behind them on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mRegisterPushDeviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mRegisterPushDeviceTask.execute();
		}
	}

	private class RegisterPushDeviceTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Registration is attempted only when the device is online; when it is offline,
			// nothing is sent.
			if (Utilities.isOnline(MainActivity.this)) {
                com.zenlenor.radiomars.utils.Services.addDevice(MainActivity.this, Utilities.getRegId(MainActivity.this));
			}
			return null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and the volume keys are consumed here; only other keys reach the default handling.
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// with an empty back stack, ask whether to stop the player before leaving
			int count = getSupportFragmentManager().getBackStackEntryCount();
			Log.i("onBackPressed", "" + count);
			if (count == 0) {
				dialogQuitter(this);
			} else {
				// A non-empty back stack is unwound one entry per back press.
				getSupportFragmentManager().popBackStack();
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			// The music stream is raised one step with the system sound, and the new level is then
			// read back so that the action bar's seek bar shows it.
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_PLAY_SOUND);
			currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			Log.i("Volume", "Volume UP : " + currentVolume);
			mActionBar.setProgressLevelSeekBar(currentVolume);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_PLAY_SOUND);
			// Reading the level after lowering it keeps the seek bar in step even when the stream
			// is already at its minimum.
			currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			Log.i("Volume", "Volume DOWN : " + currentVolume);
			mActionBar.setProgressLevelSeekBar(currentVolume);
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public void dialogQuitter(final Context context) {
		final AlertDialog adb = new AlertDialog.Builder(context).create();
		// The custom layout is set after show(), because an AlertDialog installs its own content
		// when first shown and would replace a layout set earlier.
		adb.show();
		adb.setContentView(R.layout.dialog_quitter);

		// Quitting stops the player service and removes its notification. onBackPressed then
		// finishes the activity, since this dialog opens only when the back stack is empty.
		adb.findViewById(R.id.quitter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adb.dismiss();
				stopService(new Intent(getBaseContext(), MyServiceMediaPlayer.class));
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(0);
				((MainActivity) context).onBackPressed();
			}
		});

		// Keeping the player leaves the service running and posts an ongoing notification that
		// leads back to this activity, then leaves the same way.
		adb.findViewById(R.id.garder).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adb.dismiss();
				showNotification();
				((MainActivity) context).onBackPressed();
			}
		});

		adb.setCanceledOnTouchOutside(true);
		// Clearing these two flags lets views in the custom layout take focus and use the input
		// method.
		adb.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	public void showNotification() {

		// Tapping the notification reopens MainActivity with no extras, so handlePushReceived does
		// nothing for it.
		PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);

		Resources r = getResources();

		Notification notification = new NotificationCompat.Builder(this).setTicker("RADIOMARS")
				.setSmallIcon(getNotificationIcon())
				.setLargeIcon(BitmapFactory.decodeResource(r, R.drawable.ic_launcher)).setContentTitle("RADIOMARS")
				.setContentText("En cours...").setContentIntent(pi).setAutoCancel(false)
				.setStyle(new NotificationCompat.BigTextStyle().bigText("En cours...")).build();
		// Assigning flags replaces whatever the builder set with FLAG_ONGOING_EVENT alone, so the
		// notification cannot be swiped away.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 0 is the one that the quit button and handlePushReceived cancel.
		notificationManager.notify(0, notification);
	}

	private int getNotificationIcon() {
		// On Lollipop and later, small icons are drawn as white masks, so the silhouette drawable
		// is used there and the launcher icon on older versions.
		boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.silhouette : R.drawable.ic_launcher;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session runs from onStart to onStop, bracketing the time the activity is
		// visible.
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
}
