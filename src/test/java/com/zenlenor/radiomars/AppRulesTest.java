/*
 * Checks the radio app's lower-level rules against the server from ServerTestBase, one rule per
 * test. The rules cover retries and cache keeping in Services, caching per tag, sub-tag and
 * emissions, and content creation. They also cover how the Article, MenuItem and Emission parsers
 * treat missing keys, and a pushed article that no longer exists. The rest are the podcast list's
 * own cache, the action bar's buttons, and article rows without a date or source icon. Each test
 * seeds shared preferences or builds its fragment or view directly instead of walking through the
 * screens.
 */
package com.zenlenor.radiomars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zenlenor.ServerTestBase;
import com.zenlenor.radiomars.adapters.ArticleAdapter;
import com.zenlenor.radiomars.beans.Article;
import com.zenlenor.radiomars.beans.Emission;
import com.zenlenor.radiomars.beans.MenuItem;
import com.zenlenor.radiomars.fragments.ContentListFragment;
import com.zenlenor.radiomars.fragments.PodcastListFragment;
import com.zenlenor.radiomars.utils.Services;
import com.zenlenor.radiomars.utils.Utilities;
import com.zenlenor.radiomars.views.ActionBarView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules that the radio app's jobs rest on: web service calls, parsers, cache keys and the
 * pushed article that is gone.
 */
public class AppRulesTest extends ServerTestBase {

	/**
	 * A complete article with every key the parser requires. Tests derive variants by string
	 * replacement, such as dropping the video key or blanking the date.
	 */
	private static final String ARTICLE = "{\"id\":7,\"title\":\"T\",\"description\":\"D\",\"start_date\":\"2026-12-01\","
			+ "\"start_time\":\"08:00:00\",\"video\":\"\"}";

	@Test
	public void webServiceGivesNullAfterItsRetriesFailAndKeepsTheCache() {
		Utilities.saveToSharedPreferences(app(), "digital_preferencesmenu_items", "kept");
		// Wraps the application so that only the menu URL resource points at a path the server
		// lacks; every other string resolves as usual.
		Context failing = new ContextWrapper(app()) {
			@Override
			public Resources getResources() {
				Resources resources = super.getResources();
				return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
					@Override
					public String getString(int id) {
						return id == R.string.url_menu_items ? server.URL + "/missing" : super.getString(id);
					}
				};
			}
		};
		long start = System.currentTimeMillis();
		assertNull(Services.getMenuItems(failing));
		// The call must take at least 14000 ms, the 4 × 2000 + 3 × 2000 written here, so every
		// retry and pause has run before null comes back.
		assertTrue(System.currentTimeMillis() - start >= 4 * 2000 + 3 * 2000);
		// A failed fetch leaves the cached menu untouched.
		assertEquals("kept", Utilities.readFromSharedPreferences(app(), "digital_preferencesmenu_items"));
	}

	@Test
	public void webServiceCallsFilterAndCachePerTagAndSubTag() {
		// Tag 155's three articles are cached under a key ending in the tag id.
		assertEquals(3, Services.getArticles(app(), 155).size());
		assertEquals(3, Article.parseArticles(Utilities.readFromSharedPreferences(app(), "digital_preferencestag_content_155")).size());
		// Tag 158 with sub-tag 12 is cached under both ids joined by an underscore, and nothing is
		// written under the plain tag key.
		ArrayList<Article> podcasts = Services.getPodcasts(app(), 158, 12);
		assertEquals("Sport Mag du samedi", podcasts.get(0).getTitle());
		assertEquals(1, Article.parseArticles(Utilities.readFromSharedPreferences(app(), "digital_preferencestag_content_158_12")).size());
		assertNull(Utilities.readFromSharedPreferences(app(), "digital_preferencestag_content_158"));
		// Emissions are cached under one key with no tag in it.
		assertEquals(2, Services.getEmissions(app(), 158).size());
		assertEquals(2, Emission.parseEmissions(Utilities.readFromSharedPreferences(app(), "digital_preferencesemissions")).size());
		assertEquals("L'invité du journal", Services.getPushedArticle(app(), 1003).getTitle());
		// An article id the server does not know gives null.
		assertNull(Services.getPushedArticle(app(), 9999));
	}

	@Test
	public void newContentNeedsATitle() {
		// Creation with a title succeeds and the server records both the title and the image
		// string, while an empty title returns false.
		assertTrue(Services.createNewContent(app(), "Fête de la musique à Rabat", "aW1hZ2U="));
		assertTrue(server.contents.stream().anyMatch(content -> "Fête de la musique à Rabat".equals(content.get("title"))
				&& "aW1hZ2U=".equals(content.get("image"))));
		assertFalse(Services.createNewContent(app(), "", "aW1hZ2U="));
	}

	@Test
	public void articleParserNeedsItsKeysButNotItsOptionalBlocks() throws Exception {
		// Without the video key the whole article is null, yet a plain article needs neither an
		// image block nor key-value entries.
		assertNull(Article.parseArticle(new JSONObject(ARTICLE.replace(",\"video\":\"\"", ""))));
		Article plain = Article.parseArticle(new JSONObject(ARTICLE));
		assertNull(plain.getImage());
		assertFalse(plain.isMP3());
		// A video id supplies a thumbnail URL with width 640, taking precedence over the image
		// block. A key-value entry labelled mp3 marks the article as MP3 and becomes its related
		// URL.
		Article video = Article.parseArticle(new JSONObject(ARTICLE.replace("\"video\":\"\"", "\"video\":\"abc\","
				+ "\"image\":{\"picture\":\"p.png\",\"width\":10,\"height\":10},\"keyvalue\":[{\"keylabel\":\"mp3\",\"valuelabel\":\"a.mp3\"}]")));
		assertEquals("http://img.youtube.com/vi/abc/0.jpg", video.getImage());
		assertEquals(640, video.getImageWidth());
		assertTrue(video.isMP3());
		assertEquals("a.mp3", video.getRelatedArticleURL());
		// Text that is not JSON gives a null list, while an item missing keys becomes a null
		// element in its place.
		assertNull(Article.parseArticles("not json"));
		assertEquals(Arrays.asList((Article) null), Article.parseArticles("{\"results\":[{\"id\":1}]}"));
	}

	@Test
	public void menuAndEmissionParsersOnBrokenInput() throws Exception {
		// Null input gives null, but truncated JSON gives an empty list.
		assertNull(MenuItem.parseMenuItems(null));
		assertTrue(MenuItem.parseMenuItems("{\"results\":").isEmpty());
		// A menu item needs only id and name; a missing icon stays null.
		MenuItem partial = MenuItem.parseMenuItems("{\"results\":[{\"id\":3,\"name\":\"Live\"}]}").get(0);
		assertEquals(3, partial.getId());
		assertEquals("Live", partial.getName());
		assertNull(partial.getIcone());
		// An emission without its remaining keys is null, and inside a list it stays as a null
		// element.
		assertNull(Emission.parseEmission(new JSONObject("{\"id\":1,\"name\":\"n\",\"description\":\"d\"}")));
		assertNull(Emission.parseEmissions(null));
		assertEquals(Arrays.asList((Emission) null), Emission.parseEmissions("{\"results\":[{\"id\":1}]}"));
	}

	@Test
	public void pushedArticleThatTheServerLacksToastsAndGoesBack() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Id 9999 is unknown to the server, so the fetch toasts and leaves neither a fragment nor
		// a back stack entry.
		main.showPushedArticle("9999");
		waitUntil(() -> "Cet article n'existe plus!".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.content));

		// Left before the fetch's result reaches the page: the page is not touched.
		ShadowToast.reset();
		// With AsyncTask work run inline during the commit, the fetch completes before the pop
		// below. Its result still has to reach the page through the looper, so after the pop no
		// toast may appear.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		main.showPushedArticle("9999");
		main.getSupportFragmentManager().executePendingTransactions();
		ShadowPausedAsyncTask.overrideExecutor(null);
		main.getSupportFragmentManager().popBackStackImmediate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		// Offline, the pushed article brings up the error dialog and again adds no back stack
		// entry.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.showPushedArticle("1002");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void podcastListShowsItsOwnCacheAtOnceNotTheTagList() {
		// The plain tag key holds a different article, so seeing the podcast title proves the list
		// read the tag and sub-tag key.
		Utilities.saveToSharedPreferences(app(), "digital_preferencestag_content_158", "{\"results\":[" + ARTICLE + "]}");
		Utilities.saveToSharedPreferences(app(), "digital_preferencestag_content_158_11",
				"{\"results\":[" + ARTICLE.replace("\"T\"", "\"Cached podcast\"") + "]}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PodcastListFragment podcasts = new PodcastListFragment();
		Bundle arguments = new Bundle();
		arguments.putLong("fragment_argument_tag_id", 158);
		arguments.putLong("fragment_argument_subtag_id", 11);
		podcasts.setArguments(arguments);
		Utilities.switchContent(main.getSupportFragmentManager(), podcasts, "podcasts", true, false);
		// The adapter is read right after the commit, with no waiting, so it can only have been
		// filled from the cache.
		main.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) podcasts.getView().findViewById(R.id.lst_content);
		assertEquals("Cached podcast", ((Article) list.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void actionBarButtonsReportToTheListenerAndMinusOneHidesThem() {
		// Clicks reach the listener in button order. Passing -1 makes the right button invisible,
		// and a drawable id shows it again.
		ActionBarView bar = new ActionBarView(Robolectric.buildActivity(Activity.class).setup().get());
		final ArrayList<String> clicks = new ArrayList<String>();
		bar.setOnBarClickListener(new ActionBarView.OnBarClickListener() {
			@Override
			public void onLeftButtonClicked(View view) {
				clicks.add("left");
			}

			@Override
			public void onRightButtonClicked(View view) {
				clicks.add("right");
			}
		});
		bar.findViewById(R.id.btn_back).performClick();
		bar.findViewById(R.id.btn_right).performClick();
		assertEquals(Arrays.asList("left", "right"), clicks);
		bar.setRightButton(-1);
		assertEquals(View.INVISIBLE, bar.findViewById(R.id.btn_right).getVisibility());
		bar.setRightButton(R.drawable.details_twitter);
		assertEquals(View.VISIBLE, bar.findViewById(R.id.btn_right).getVisibility());
	}

	@Test
	public void articleRowHidesTheDateAndSourceIconOfAnArticleWithoutThem() throws Exception {
		// One variant gains a category icon at the front of its JSON, and the other loses its
		// start date.
		Article dated = Article.parseArticle(new JSONObject(ARTICLE.replace("{", "{\"categorie\":{\"icone\":\"" + server.URL + "/files/menu.png\"},")));
		Article undated = Article.parseArticle(new JSONObject(ARTICLE.replace("2026-12-01", "")));
		ArticleAdapter adapter = new ArticleAdapter(app(), R.layout.adapter_content_item,
				new ArrayList<Article>(Arrays.asList(dated, undated)), false);
		FrameLayout parent = new FrameLayout(app());
		View datedRow = adapter.getView(0, null, parent);
		assertEquals(View.VISIBLE, datedRow.findViewById(R.id.txt_date).getVisibility());
		assertTrue(((android.widget.TextView) datedRow.findViewById(R.id.txt_date)).getText().toString().contains("2026"));
		assertEquals(View.VISIBLE, datedRow.findViewById(R.id.img_article_source).getVisibility());
		// The dated row is passed back as convertView, so the undated binding must hide the views
		// the earlier binding showed.
		View undatedRow = adapter.getView(1, datedRow, parent);
		assertEquals(View.GONE, undatedRow.findViewById(R.id.txt_date).getVisibility());
		assertEquals(View.GONE, undatedRow.findViewById(R.id.img_article_source).getVisibility());
	}
}
