/*
 * Walks the radio app's user journeys in Robolectric against the server from ServerTestBase. The
 * journeys cover the splash fetching the menu, the footer switching screens, and lists filling
 * from cache and then from the server. They also cover article and podcast details, the live
 * screen and radio service, the quit dialog, pushes turned into notifications, and token
 * registration. startMain fetches the menu before building MainActivity into the shared field. The
 * helpers then read the current content fragment, footer items and loaded lists, idling the main
 * looper or polling with waitUntil because the fetches finish off the test thread.
 */
package com.zenlenor.radiomars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenlenor.ServerTestBase;
import com.zenlenor.pushlibrary.InterstitialActivity;
import com.zenlenor.radiomars.beans.Article;
import com.zenlenor.radiomars.beans.MenuItem;
import com.zenlenor.radiomars.fragments.ContentDetailsFragment;
import com.zenlenor.radiomars.fragments.ContentListFragment;
import com.zenlenor.radiomars.fragments.EmissionListFragment;
import com.zenlenor.radiomars.fragments.LiveFragment;
import com.zenlenor.radiomars.fragments.PodcastListFragment;
import com.zenlenor.radiomars.fragments.WebViewFragment;
import com.zenlenor.radiomars.fragments.YouTubeFragment;
import com.zenlenor.radiomars.utils.Services;
import com.zenlenor.radiomars.utils.Utilities;
import com.zenlenor.radiomars.views.MenuItemView;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Jobs 1 to 10 of the radio app, each from its start, against the replacement server.
 */
public class AppJobsTest extends ServerTestBase {

	/**
	 * Set by startMain or directly by a test; every helper below reads it, so they may only be
	 * called after it is set.
	 */
	private MainActivity main;

	/** MainActivity on the server's menu, as the splash leaves it. */
	private ActivityController<MainActivity> startMain(Intent intent) {
		// Fetches the menu first, as the splash would, so the footer is built from the server's
		// items rather than an empty cache.
		Services.getMenuItems(app());
		// setup drives the activity through create, start and resume, so its first screen has been
		// requested by the time this returns.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = controller.get();
		return controller;
	}

	private Fragment content() {
		// Fragment switches are posted to the main looper, so idling it first makes the lookup see
		// the latest screen instead of the one before.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private MenuItemView footer(int index) {
		// The footer holds one child per menu item, in menu order.
		return (MenuItemView) ((LinearLayout) main.findViewById(R.id.lyt_footer)).getChildAt(index);
	}

	private ListView loadedList() throws InterruptedException {
		final ListView list = (ListView) content().getView().findViewById(R.id.lst_content);
		// The list gets its adapter only once its data, cached or fetched, is ready, so waiting on
		// it tells a loaded list from one still loading.
		waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private Intent drainStartedServices() {
		// Empties the queue of started-service intents and returns the last one, or null if none
		// was queued. Tests call it to discard earlier starts so that a later drain sees only new
		// ones.
		Intent last = null;
		for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null;) {
			last = next;
		}
		return last;
	}

	@Test
	public void startFetchesMenuThenInterstitialThenMain() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// The splash fetches in the background and finishes itself, so the test waits for that
		// before reading what it started.
		waitUntil(splash::isFinishing);
		Intent interstitial = shadowOf(splash).getNextStartedActivity();
		assertEquals(InterstitialActivity.class.getName(), interstitial.getComponent().getClassName());
		// The server's four menu items are now cached under the key the app reads its menu from.
		assertEquals(4, MenuItem.parseMenuItems(Utilities.readFromSharedPreferences(splash, "digital_preferencesmenu_items")).size());
		InterstitialActivity ad = Robolectric.buildActivity(InterstitialActivity.class, interstitial).setup().get();
		// Built from the splash's intent, the interstitial hands straight on to MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cachedStartWaitsThenLaunchesOnceWhileTheMenuIsRefreshed() throws Exception {
		// A one-item cached menu lets the splash go on without finishing at once while the refresh
		// runs.
		Utilities.saveToSharedPreferences(app(), "digital_preferencesmenu_items",
				"{\"results\":[{\"id\":155,\"name\":\"Actualités\",\"icone\":\"\",\"image\":\"\"}]}");
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertFalse(splash.isFinishing());
		// The refresh replaces the cached single item with the server's four before the splash
		// finishes.
		waitUntil(() -> MenuItem.parseMenuItems(Utilities.readFromSharedPreferences(app(), "digital_preferencesmenu_items")).size() == 4);
		waitUntil(splash::isFinishing);
		// The pause and the idle give any late second launch time to reach the looper. The two
		// reads below then prove exactly one activity was started.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(splash).getNextStartedActivity());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void offlineStartShowsTheErrorDialogAndMovesOn() throws Exception {
		// With no active network, the splash shows the internet error dialog but still finishes
		// and starts the next screen.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		waitUntil(splash::isFinishing);
		assertEquals(app().getString(R.string.error_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNotNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void footerHasOneItemPerMenuItemAndSwitchesScreens() throws Exception {
		startMain(null);
		assertEquals(4, ((LinearLayout) main.findViewById(R.id.lyt_footer)).getChildCount());
		assertTrue(footer(0).isSelected());
		// The first footer item starts selected and shows the content list of tag 155.
		assertEquals(155, ((ContentListFragment) content()).getActiveTag());

		// Clicking moves the selection to the clicked item alone and swaps in that item's screen.
		footer(2).performClick();
		assertTrue(content() instanceof EmissionListFragment);
		assertTrue(footer(2).isSelected());
		assertFalse(footer(0).isSelected());
		footer(3).performClick();
		assertTrue(content() instanceof LiveFragment);
		footer(1).performClick();
		ContentListFragment arabic = (ContentListFragment) content();
		// The second item opens tag 157, marked as Arabic through the fragment's arguments.
		assertEquals(157, arabic.getActiveTag());
		assertTrue(arabic.getArguments().getBoolean("fragment_argument_is_arabe"));

		// Clicking the item already shown keeps the same fragment instance and adds no back stack
		// entry.
		int depth = main.getSupportFragmentManager().getBackStackEntryCount();
		footer(1).performClick();
		assertSame(arabic, content());
		assertEquals(depth, main.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void contentListShowsTheCacheAtOnceThenTheServerListWithItsStarArticle() throws Exception {
		String cached = "{\"id\":1,\"title\":\"Cached\",\"description\":\"\",\"start_date\":\"\",\"start_time\":\"\",\"video\":\"\"}";
		// Two cached articles for tag 155 are stored before the screen opens.
		Utilities.saveToSharedPreferences(app(), "digital_preferencestag_content_155", "{\"results\":[" + cached + "," + cached + "]}");
		startMain(null);
		final ListView list = (ListView) content().getView().findViewById(R.id.lst_content);
		// The adapter exists straight after setup, so the cache is shown without waiting for the
		// server.
		assertNotNull(list.getAdapter());
		// The server's three articles replace the cached two. They show as a star header plus two
		// rows, which makes a count of 3 instead of 2.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		View star = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
		assertEquals("Le festival de la musique ouvre ses portes", text(star, R.id.txt_title));
		// With one header, adapter position 1 is the first row, which is the server's second
		// article.
		assertEquals("Le match de la semaine en vidéo", ((Article) list.getAdapter().getItem(1)).getTitle());

		// Position 2 is the last row, so the details of the third server article open.
		list.performItemClick(null, 2, 0);
		assertEquals("L'invité du journal", text(content().getView(), R.id.txt_title));
	}

	@Test
	public void offlineContentListKeepsEveryCachedArticleAfterItsRefresh() throws Exception {
		String cached = "{\"id\":1,\"title\":\"Cached 1\",\"description\":\"\",\"start_date\":\"\",\"start_time\":\"\",\"video\":\"\"}";
		// Three cached articles; each replace changes the digit in both id and title, giving
		// titles 1, 2 and 3.
		Utilities.saveToSharedPreferences(app(), "digital_preferencestag_content_155", "{\"results\":[" + cached + ","
				+ cached.replace("1", "2") + "," + cached.replace("1", "3") + "]}");
		Services.getMenuItems(app());
		// The menu is fetched while online, and the network is removed afterwards so that only the
		// article refresh fails.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = loadedList();
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits until the AsyncTask pool is idle, so the failed refresh has finished before the
		// checks run.
		waitUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app().getString(R.string.error_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// All three cached articles survive the failed refresh: the first becomes the star header
		// and the other two become rows.
		assertEquals("Cached 1", text(((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list), R.id.txt_title));
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Cached 2", ((Article) list.getAdapter().getItem(1)).getTitle());
		assertEquals("Cached 3", ((Article) list.getAdapter().getItem(2)).getTitle());
	}

	@Test
	public void contentListOfAnEmptyTagShowsTheEmptyViewAndOfAOneArticleTagItsStar() throws Exception {
		startMain(null);
		ContentListFragment empty = new ContentListFragment();
		android.os.Bundle arguments = new android.os.Bundle();
		// Tag 999 yields no articles, so the list's empty view must turn visible.
		arguments.putLong("fragment_argument_tag_id", 999);
		empty.setArguments(arguments);
		Utilities.switchContent(main.getSupportFragmentManager(), empty, "empty", true, false);
		final View emptyView = content().getView().findViewById(R.id.lyt_empty);
		waitUntil(() -> emptyView.getVisibility() == View.VISIBLE);

		ContentListFragment single = new ContentListFragment();
		arguments = new android.os.Bundle();
		// Tag 156 yields one article, which becomes the star header with no rows. The count of 1
		// is that header alone, and the empty view stays hidden.
		arguments.putLong("fragment_argument_tag_id", 156);
		single.setArguments(arguments);
		Utilities.switchContent(main.getSupportFragmentManager(), single, "single", true, false);
		ListView list = loadedList();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Le bulletin météo du jour", text(((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list), R.id.txt_title));
		assertEquals(View.GONE, content().getView().findViewById(R.id.lyt_empty).getVisibility());
	}

	@Test
	public void articleDetailsShareOpenTheirLinkAndPlayTheirVideo() throws Exception {
		startMain(null);
		// Clicking the star header opens the details of the first article.
		ListView list = loadedList();
		((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list).performClick();
		View details = content().getView();
		assertEquals("Le festival de la musique ouvre ses portes", text(details, R.id.txt_title));
		assertEquals("Trois jours de concerts au centre-ville.", text(details, R.id.txt_description));
		assertTrue(text(details, R.id.txt_date).contains("2026"));

		details.findViewById(R.id.btn_share).performClick();
		// Sharing starts a chooser, so the shared text is inside the wrapped EXTRA_INTENT. It
		// carries the article's image link.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/files/article.png"));

		// For this article the related button opens its link in a WebViewFragment, and the radio
		// service is not stopped.
		details.findViewById(R.id.btn_related_article).performClick();
		WebViewFragment web = (WebViewFragment) content();
		assertEquals(server.URL + "/files/article.png", shadowOf((WebView) web.getView().findViewById(R.id.webView)).getLastLoadedUrl());
		assertNull(shadowOf(app()).getNextStoppedService());

		// Two pops go back from the web page and from the details to the list.
		main.getSupportFragmentManager().popBackStack();
		main.getSupportFragmentManager().popBackStack();
		list = loadedList();
		// Position 1 is the video article: its details host a YouTubeFragment, and opening them
		// stops the radio service.
		list.performItemClick(null, 1, 0);
		ContentDetailsFragment video = (ContentDetailsFragment) content();
		assertTrue(video.getChildFragmentManager().findFragmentById(R.id.video_fragment_container) instanceof YouTubeFragment);
		assertEquals(MyServiceMediaPlayer.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

		main.getSupportFragmentManager().popBackStack();
		// The third article's related link also opens a web view, and this time the radio service
		// is stopped.
		loadedList().performItemClick(null, 2, 0);
		content().getView().findViewById(R.id.btn_related_article).performClick();
		assertTrue(content() instanceof WebViewFragment);
		assertEquals(MyServiceMediaPlayer.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void emissionsOpenTheirPodcastsAndPodcastDetails() throws Exception {
		startMain(null);
		// The third footer item shows the two emissions from the server. Opening the first one
		// lists its two podcasts.
		footer(2).performClick();
		ListView emissions = loadedList();
		assertEquals(2, emissions.getAdapter().getCount());
		emissions.performItemClick(null, 0, 0);
		assertTrue(content() instanceof PodcastListFragment);
		ListView podcasts = loadedList();
		assertEquals(2, podcasts.getAdapter().getCount());
		assertEquals("Le Grand Matin du lundi", ((Article) podcasts.getAdapter().getItem(0)).getTitle());
		// The second podcast's details label the related button as a podcast link.
		podcasts.performItemClick(null, 1, 0);
		View details = content().getView();
		assertEquals("Le Grand Matin du mardi", text(details, R.id.txt_title));
		assertEquals("Ecouter le podcast", text(details, R.id.btn_related_article));
	}

	@Test
	public void liveScreenStopsTheRadioWhileShown() throws Exception {
		startMain(null);
		// Discards the service starts from setup so the final drain sees only the restart.
		drainStartedServices();
		footer(3).performClick();
		LiveFragment live = (LiveFragment) content();
		// Showing the live screen stops the radio service and plays the playlist stream in the
		// video view.
		assertEquals(MyServiceMediaPlayer.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf((VideoView) live.getView().findViewById(R.id.myVideo)).getVideoURIString().endsWith("playlist.m3u8"));
		footer(0).performClick();
		assertTrue(content() instanceof ContentListFragment);
		// Going back to the content list starts the radio service again.
		assertEquals(MyServiceMediaPlayer.class.getName(), drainStartedServices().getComponent().getClassName());
	}

	@Test
	public void radioServicePlaysTheStreamAndVolumeControlsFollowIt() throws Exception {
		// Registers the stream source with ShadowMediaPlayer, lasting 3600000 ms with no
		// preparation delay, so the service's player can prepare and start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app().getString(R.string.url_radio_stream)),
				new ShadowMediaPlayer.MediaInfo(3600000, 0));
		org.robolectric.android.controller.ServiceController<MyServiceMediaPlayer> radio =
				Robolectric.buildService(MyServiceMediaPlayer.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The service keeps its player in a static field, which the test reads directly.
		assertTrue(MyServiceMediaPlayer.mMediaPlayer.isPlaying());

		startMain(null);
		// While the radio is already playing, opening MainActivity starts no service.
		assertNull(drainStartedServices());
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		SeekBar bar = (SeekBar) main.findViewById(R.id.seekBar_change_volume);
		// Volume up from 5 gives 6 on both the music stream and the seek bar. A touch on the
		// turn-down button brings the bar back to 5, and setting the bar to 2 sets the stream to
		// 2.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(6, bar.getProgress());
		main.findViewById(R.id.btn_turn_down_volume).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(5, bar.getProgress());
		bar.setProgress(2);
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Destroying the service releases its player and clears the static field.
		radio.destroy();
		assertNull(MyServiceMediaPlayer.mMediaPlayer);
	}

	@Test
	public void backOnAnEmptyStackAsksToQuitOrKeepTheRadio() throws Exception {
		startMain(null);
		// Back with nothing on the stack opens the dialog with keep and quit choices.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Keep posts an ongoing notification with id 0 and finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.garder).performClick();
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification ongoing = shadowOf(notifications).getNotification(0);
		assertEquals(Notification.FLAG_ONGOING_EVENT, ongoing.flags);
		assertTrue(main.isFinishing());

		startMain(null);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Quit stops the radio service and removes that notification.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.quitter).performClick();
		assertEquals(MyServiceMediaPlayer.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(notifications).getNotification(0));
	}

	private Intent push(String sdk, String extra, String value) {
		// Sends a push broadcast carrying the given sdk and optional extra, then runs the
		// resulting GcmIntentService by hand. It checks that notification 1 shows the message and
		// returns the intent that tapping the notification would start.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
		gcm.putExtra("message", "Message " + sdk);
		gcm.putExtra("title", "Radio");
		gcm.putExtra("sdk", sdk);
		if (extra != null) {
			gcm.putExtra(extra, value);
		}
		// Drains first so the next started service is the one this broadcast causes.
		drainStartedServices();
		app().sendBroadcast(gcm);
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		// The broadcast only queues the service start, so the service is built and run here.
		Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
		Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Message " + sdk, shadowOf(notification).getContentText().toString());
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void pushesBecomeNotificationsThatOpenTheArticleOrTheUrl() throws Exception {
		// A push with sdk 0 gives a notification whose intent carries the message.
		assertEquals("Message 0", push("0", null, null).getStringExtra("message"));

		// A push with sdk 1 and an article id opens MainActivity on that article's details once
		// the fetch returns.
		startMain(push("1", "article", "1002"));
		ContentDetailsFragment pushed = (ContentDetailsFragment) content();
		waitUntil(() -> "Le match de la semaine en vidéo".equals(text(pushed.getView(), R.id.txt_title)));

		// A push with sdk 2 and a url opens the page in a web view.
		ActivityController<MainActivity> controller = startMain(push("2", "url", server.URL + "/files/menu.png"));
		WebView page = (WebView) ((WebViewFragment) content()).getView().findViewById(R.id.webView);
		assertEquals(server.URL + "/files/menu.png", shadowOf(page).getLastLoadedUrl());
		// Stopping the activity blanks the page, and restarting it loads the url again.
		controller.pause().stop();
		assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
		controller.restart().resume();
		assertEquals(server.URL + "/files/menu.png", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void startRegistersTheGcmTokenWithTheServer() throws Exception {
		// Starts GCM registration; the token is stored once registration finishes.
		com.zenlenor.pushlibrary.utils.Services.startGCM(app(), app().getString(R.string.gcm_id), "key");
		waitUntil(() -> Utilities.getRegId(app()) != null);
		final String token = Utilities.getRegId(app());
		startMain(null);
		// Polls the server's device records until one carries this token together with the client
		// id and device type checked here.
		waitUntil(() -> server.devices.stream().anyMatch(device -> token.equals(device.get("device_token"))
				&& "25".equals(device.get("client_id")) && "Android".equals(device.get("device"))));
	}
}
