/*
 * Drives the push library's interstitial, video ad, notifications, upgrade popup, connectivity
 * receiver and WSTask against the server from ServerTestBase, checking what each one starts,
 * shows, sends or reports. The main looper's clock only moves when a test advances it, so timed
 * steps are stepped by hand, while network steps poll with waitUntil until the server or a
 * callback shows the result. Within a test, later steps rely on what earlier ones saved or posted,
 * so their order matters.
 */
package com.zenlenor.pushlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.loopj.android.http.RequestParams;
import com.zenlenor.ServerTestBase;
import com.zenlenor.pushlibrary.beans.Question;
import com.zenlenor.pushlibrary.callbacks.NetworkJobCallBack;
import com.zenlenor.pushlibrary.callbacks.QuestionActionHandler;
import com.zenlenor.pushlibrary.fragments.VideoFragment;
import com.zenlenor.pushlibrary.utils.Utils;
import com.zenlenor.pushlibrary.views.SliceNotificationManager;
import com.zenlenor.pushlibrary.ws.WSTask;
import com.zenlenor.radiomars.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 12 to 18 of the push library, through its public calls, against the replacement server.
 */
public class LibraryJobsTest extends ServerTestBase {

	/**
	 * Starts the interstitial as a host activity would, through Utils.startInterstitial, then
	 * builds InterstitialActivity from the captured intent, so it carries MainActivity as the
	 * target and the "section" extra.
	 */
	private ActivityController<InterstitialActivity> startInterstitial() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle extras = new Bundle();
		extras.putString("section", "news");
		Utils.startInterstitial(host, MainActivity.class, "key", extras);
		return Robolectric.buildActivity(InterstitialActivity.class, shadowOf(host).getNextStartedActivity()).setup();
	}

	/**
	 * True once the ad fetched from the server has been stored under "interstitial"; none of the
	 * cached entries the tests seed contains ad_interstitial.png.
	 */
	private static boolean freshAdSaved() {
		String saved = Utils.readFromSharedPreferences(app(), "interstitial");
		return saved != null && saved.contains("ad_interstitial.png");
	}

	@Test
	public void cachedInterstitialShowsFiveSecondsWhileTheFreshOneIsSavedThenMovesOnOnce() throws Exception {
		// Seeds a cached ad with status OK, so the activity shows that ad and waits instead of
		// moving on at once.
		Utils.saveToSharedPreferences(app(), "interstitial", "{\"status\":\"OK\",\"URL\":\"" + server.URL
				+ "/files/menu.png\",\"LINKEDTO\":\"" + server.URL + "/files/menu_selected.png\"}");
		InterstitialActivity ad = startInterstitial().get();
		waitUntil(LibraryJobsTest::freshAdSaved);
		// Only idleFor advances the looper clock: 4900 ms is still short of the five-second timer,
		// and 200 ms more passes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertNull(shadowOf(ad).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(ad).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("news", next.getStringExtra("section"));
		// A second read that finds nothing shows the next activity was started only once.
		assertNull(shadowOf(ad).getNextStartedActivity());

		// The click opens the freshly fetched ad's file, not the seeded LINKEDTO target.
		ad.findViewById(R.id.pub_imageView).performClick();
		assertEquals(server.URL + "/files/ad_interstitial.png", shadowOf(ad).getNextStartedActivity().getDataString());
	}

	@Test
	public void interstitialThatTheSystemRecreatesStillOpensTheNextActivityWithItsExtras() throws Exception {
		Utils.saveToSharedPreferences(app(), "interstitial", "{\"status\":\"OK\",\"URL\":\"" + server.URL
				+ "/files/menu.png\",\"LINKEDTO\":\"\"}");
		// recreate() destroys and rebuilds the activity as on a configuration change, so the
		// target class and extras have to survive it.
		ActivityController<InterstitialActivity> ad = startInterstitial().recreate();
		// 5100 ms passes the five-second timer of the rebuilt activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		Intent next = shadowOf(ad.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("news", next.getStringExtra("section"));
	}

	@Test
	public void interstitialWithoutAUsableCachedAdMovesOnAtOnceAndSavesTheFreshOne() throws Exception {
		// With no cached ad, the next activity is already started during setup, before the clock
		// is advanced at all.
		assertNotNull(shadowOf(startInterstitial().get()).getNextStartedActivity());
		waitUntil(LibraryJobsTest::freshAdSaved);

		// A cached answer whose status isn't OK is just as unusable and moves on at once too.
		Utils.saveToSharedPreferences(app(), "interstitial", "{\"status\":\"KO\"}");
		assertNotNull(shadowOf(startInterstitial().get()).getNextStartedActivity());
	}

	@Test
	public void videoFragmentPlaysTheValidVideoOfItsZonesInADialog() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		VideoFragment video = new VideoFragment();
		Bundle arguments = new Bundle();
		arguments.putString("fragment_argument_flurry", "key");
		arguments.putStringArray("fragment_argument_zones", new String[] { "home", "live" });
		video.setArguments(arguments);
		Utils.addFragment(host, video, android.R.id.content, false);
		// The dialog only appears after the ad fetch, so the test polls for it instead of
		// asserting at once.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(server.URL + "/files/ad_video.mp4", shadowOf((VideoView) dialog.findViewById(R.id.videoview)).getVideoURIString());
		dialog.findViewById(R.id.close).performClick();
		assertTrue(!dialog.isShowing());
	}

	/**
	 * Five choices with ids 1 to 5, and each must become one notification action whose AnswerID is
	 * its id.
	 */
	private static final String QUESTION = "{\"response\":{\"id\":42,\"question\":\"Votre émission préférée ?\",\"choix_response\":["
			+ "{\"id\":1,\"libelle\":\"Matin\"},{\"id\":2,\"libelle\":\"Sport\"},{\"id\":3,\"libelle\":\"Direct\"},{\"id\":4,\"libelle\":\"Podcasts\"},{\"id\":5,\"libelle\":\"Musique\"}]}}";

	private Notification posted() {
		// All these notifications are read under id 1, so each new one replaces the last and this
		// returns the latest.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private void answer(Notification notification, int action) {
		// Delivers the action's saved intent straight to QuestionActionHandler, then checks that
		// notification 1 is gone.
		Intent answer = shadowOf(notification.actions[action].actionIntent).getSavedIntent();
		Robolectric.buildIntentService(QuestionActionHandler.class, answer).create().handleIntent();
		assertNull(posted());
	}

	private boolean answered(String question, String answer) {
		// Looks for a recorded answer whose question_id and answer fields both match.
		return server.answers.stream().anyMatch(sent -> question.equals(sent.get("question_id")) && answer.equals(sent.get("answer")));
	}

	@Test
	public void notificationsCarryTheirExtrasAndAnswerButtonsSendTheAnswer() throws Exception {
		SliceNotificationManager.displayStatusBarNotification(app(), R.drawable.ic_launcher, R.drawable.silhouette, "Radio", "Bonjour",
				MainActivity.class);
		assertEquals("Bonjour", shadowOf(posted().contentIntent).getSavedIntent().getStringExtra("message"));
		SliceNotificationManager.displayStatusBarNotificationWithArticle(app(), R.drawable.ic_launcher, R.drawable.silhouette, "Radio",
				"Article", "1001", MainActivity.class);
		assertEquals("1001", shadowOf(posted().contentIntent).getSavedIntent().getStringExtra("id"));
		SliceNotificationManager.displayStatusBarNotificationWithURL(app(), R.drawable.ic_launcher, R.drawable.silhouette, "Radio",
				"Lien", "http://localhost/x", MainActivity.class);
		assertEquals("http://localhost/x", shadowOf(posted().contentIntent).getSavedIntent().getStringExtra("url"));

		SliceNotificationManager.displayStatusBarNotificationWithActions(app(), R.drawable.ic_launcher, "Radio",
				Question.parseQuestion(QUESTION), null);
		Notification question = posted();
		assertEquals(5, question.actions.length);
		for (int i = 0; i < 5; i++) {
			assertEquals(i + 1, shadowOf(question.actions[i].actionIntent).getSavedIntent().getLongExtra("AnswerID", -1));
		}
		// Action index 3 is the fourth choice, so the server has to record answer 4 for question
		// 42.
		answer(question, 3);
		waitUntil(() -> answered("42", "4"));

		// The yes/no form takes the question text and id 77 directly. Its action 1 is "yes" and
		// sends answer 1.
		SliceNotificationManager.displayStatusBarNotificationWithActions(app(), R.drawable.ic_launcher, "Radio", "Aimez-vous ?", 77,
				null);
		assertEquals(app().getString(R.string.yes), posted().actions[1].title.toString());
		answer(posted(), 1);
		waitUntil(() -> answered("77", "1"));
	}

	/**
	 * Actions of the local broadcasts caught by receivers that listen registers, in the order they
	 * arrive.
	 */
	private final List<String> broadcasts = new ArrayList<String>();

	private void listen(String action) {
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getAction());
			}
		}, new IntentFilter(action));
	}

	/**
	 * The type extra decides whether the user may leave the popup: "block" doesn't allow it.
	 */
	private ActivityController<UpgradeAppPopupActivity> upgradePopup(String type) {
		Intent intent = new Intent(app(), UpgradeAppPopupActivity.class);
		intent.putExtra("broadcast_add_device_arg_message", "Une nouvelle version est disponible");
		intent.putExtra("broadcast_add_device_arg_type", type);
		intent.putExtra("broadcast_add_device_arg_url", "market://details?id=com.zenlenor.radiomars");
		return Robolectric.buildActivity(UpgradeAppPopupActivity.class, intent).setup();
	}

	@Test
	public void upgradePopupOpensTheStoreRelaunchesItselfAndBroadcastsUnlessBlocking() throws Exception {
		listen("ACTION_TEST");
		UpgradeAppPopupActivity popup = upgradePopup("optional").get();
		assertEquals("Une nouvelle version est disponible", ((TextView) popup.findViewById(R.id.txtContent)).getText().toString());
		// Confirming an optional upgrade opens the store URL, finishes the popup, and sends
		// ACTION_TEST locally once the looper runs.
		popup.findViewById(R.id.confirm).performClick();
		assertEquals("market://details?id=com.zenlenor.radiomars", shadowOf(popup).getNextStartedActivity().getDataString());
		assertTrue(popup.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("ACTION_TEST"), broadcasts);

		ActivityController<UpgradeAppPopupActivity> blocking = upgradePopup("block");
		// Pausing a blocking popup, as leaving it would, starts it again with the same type.
		blocking.pause();
		Intent relaunch = shadowOf(blocking.get()).getNextStartedActivity();
		assertEquals("block", relaunch.getStringExtra("broadcast_add_device_arg_type"));
		blocking = upgradePopup("block");
		blocking.get().findViewById(R.id.cancel).performClick();
		// After cancel, pausing starts nothing, and the broadcast count stays at the single one
		// from the optional popup.
		blocking.pause();
		assertNull(shadowOf(blocking.get()).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, broadcasts.size());
	}

	@Test
	public void connectivityChangeIsBroadcastLocally() {
		listen("connection_state_changed");
		// A system connectivity broadcast is relayed locally as connection_state_changed.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("connection_state_changed"), broadcasts);
	}

	/**
	 * Records each callback in order, logging a finished call with a null body as "null" so it can
	 * be told apart from one with a body.
	 */
	private static class Calls implements NetworkJobCallBack {
		final List<String> calls = new ArrayList<String>();

		public void networkCallStarted() {
			calls.add("started");
		}

		public void networkCallFinished(String response) {
			calls.add(response == null ? "null" : "finished");
		}

		public void networkCallFailed() {
			calls.add("failed");
		}

		public void onBackPressed() {
		}
	}

	@Test
	public void wsTaskGivesTheCacheFirstThenTheNetworkAndReportsFailures() throws Exception {
		String url = server.URL + "/menu_items";
		Calls first = new Calls();
		// The first fetch with a context finds no cache, so only the network start and finish
		// arrive.
		new WSTask(url, first, app()).getRemoteContent();
		waitUntil(() -> first.calls.size() == 2);
		assertEquals(Arrays.asList("started", "finished"), first.calls);

		Calls second = new Calls();
		new WSTask(url, second, app()).getRemoteContent();
		// The cached body from the first fetch is reported synchronously, before the network call
		// starts, and the network result then makes a third entry.
		assertEquals(Arrays.asList("finished", "started"), second.calls);
		waitUntil(() -> second.calls.size() == 3);

		Calls unCached = new Calls();
		// A task built with RequestParams instead of a context isn't offered the cached body, so
		// again only start and finish arrive.
		new WSTask(url, unCached, new RequestParams()).getRemoteContent();
		waitUntil(() -> unCached.calls.size() == 2);
		assertEquals(Arrays.asList("started", "finished"), unCached.calls);

		Calls shared = new Calls();
		// The shared instance, pointed at the cached URL, gives the cached body and then the
		// network result.
		WSTask instance = WSTask.getInstance(app());
		instance.setmURL(url);
		instance.setmContext(shared);
		instance.getRemoteContent();
		waitUntil(() -> shared.calls.size() == 3);

		Calls failing = new Calls();
		// A path the server doesn't serve ends in networkCallFailed and a toast whose text starts
		// with "Merci".
		new WSTask(server.URL + "/missing", failing, app()).getRemoteContent();
		waitUntil(() -> failing.calls.contains("failed"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Merci"));
	}
}
