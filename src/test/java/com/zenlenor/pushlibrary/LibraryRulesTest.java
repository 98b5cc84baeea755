/*
 * Feeds the push library's parsers hand-built JSON strings and runs its push service on crafted
 * intents, checking what each one keeps, drops or nulls. Banners are filtered by zone, header
 * status and expiry, and videos need both an unexpired date and an OK header. Questions and
 * reports turn null when a required part is missing. Pushes whose extras do not qualify must post
 * no notification. Each test builds its own input and shares nothing with the others.
 */
package com.zenlenor.pushlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zenlenor.ServerTestBase;
import com.zenlenor.pushlibrary.beans.Answer;
import com.zenlenor.pushlibrary.beans.Banner;
import com.zenlenor.pushlibrary.beans.Question;
import com.zenlenor.pushlibrary.beans.QuestionReport;
import com.zenlenor.pushlibrary.beans.Video;
import com.zenlenor.radiomars.GcmIntentService;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The rules under the push library's jobs: its parsers and the push dispatch.
 */
public class LibraryRulesTest extends ServerTestBase {

	/**
	 * Builds one banner object with a fixed start date and the given expiration text, which may be
	 * a real date or any other string, so each case varies only the expiry.
	 */
	private static String banner(String expiration) {
		return "{\"banniere\":\"b.png\",\"dateDeDebut\":\"01/01/2026 00:00:00\",\"dateExpiration\":\"" + expiration
				+ "\",\"type_url\":\"web\",\"url\":\"http://localhost/b\"}";
	}

	@Test
	public void bannersOfTheZoneAreKeptUntilTheyExpire() {
		// Three zone entries: zone 1 with one unexpired and one expired banner, zone 2 with one
		// unexpired banner, and a second zone 1 entry whose expiry does not parse. The opening
		// brace and header are missing here because each call below prepends them.
		String zones = "\"response\":{\"Zones\":[{\"idZone\":\"1\",\"listBannieres\":[" + banner("31/12/2099 23:59:59") + ","
				+ banner("01/01/2020 00:00:00") + "]},{\"idZone\":\"2\",\"listBannieres\":[" + banner("31/12/2099 23:59:59") + "]},"
				+ "{\"idZone\":\"1\",\"listBannieres\":[" + banner("not a date") + "]}]}}";
		// Zone 1 yields a single banner: both the expired one and the unparseable one are dropped.
		// A lowercase status is accepted.
		assertEquals(1, Banner.parse("{\"header\":{\"status\":\"ok\"}," + zones, "1").size());
		assertEquals("web", Banner.parse("{\"header\":{\"status\":\"OK\"}," + zones, "2").get(0).getType());
		// A status other than OK gives an empty list, and so does truncated JSON; neither gives
		// null.
		assertTrue(Banner.parse("{\"header\":{\"status\":\"KO\"}," + zones, "1").isEmpty());
		assertTrue(Banner.parse("{", "1").isEmpty());
	}

	@Test
	public void videoIsParsedOnlyWhileValidAndWithAnOkHeader() {
		String video = "{\"header\":{\"status\":\"OK\"},\"response\":{\"Videos\":{\"url\":\"v.mp4\",\"dateExpiration\":\"%s\"}}}";
		// The same template changes only the expiry or the status. A far-future date yields the
		// video, while a past date, a non-date word, a KO header or null each yield null.
		assertEquals("v.mp4", Video.parseVideo(String.format(video, "31/12/2099 23:59:59")).getUrl());
		assertNull(Video.parseVideo(String.format(video, "01/01/2020 00:00:00")));
		assertNull(Video.parseVideo(String.format(video, "demain")));
		assertNull(Video.parseVideo(String.format(video, "31/12/2099 23:59:59").replace("OK", "KO")));
		assertNull(Video.parseVideo((String) null));
	}

	@Test
	public void questionsAndAnswersOnMissingParts() throws Exception {
		assertNull(Question.parseQuestion((String) null));
		// A question without its choice list parses to null.
		assertNull(Question.parseQuestion("{\"response\":{\"id\":1,\"question\":\"Q\"}}"));
		Question question = Question.parseQuestion("{\"response\":{\"id\":1,\"question\":\"Q\",\"choix_response\":"
				+ "[{\"id\":\"x\",\"libelle\":\"A\"},{\"id\":2,\"libelle\":\"B\"}]}}");
		// A choice whose id is not a number becomes a null entry in its own slot rather than being
		// skipped, so index 1 still holds the second choice.
		assertNull(question.getAnswers().get(0));
		assertEquals("B", question.getAnswers().get(1).getText());
		// An array whose element is not an object makes the whole answer list null.
		assertNull(Answer.parseAnswers(new JSONArray("[1]")));
		assertNull(QuestionReport.parseQuestion("{\"response\":{\"id\":1,\"question\":\"Q\"}}"));
		// The yes percentage is read from an empty-named key, and without that key the report is
		// null.
		assertEquals("50", QuestionReport.parseQuestion("{\"response\":{\"id\":1,\"question\":\"Q\",\"\":\"50\"}}").getYesPercentage());
	}

	@Test
	public void pushesOfAnotherKindOrTypeShowNothing() {
		// Two pushes that must stay silent: one whose sdk value is 5, and one with sdk 0 but the
		// deleted_messages type.
		for (Intent push : Arrays.asList(new Intent().putExtra("sdk", "5").putExtra("message", "m"),
				new Intent().putExtra("sdk", "0").putExtra("message_type", "deleted_messages"))) {
			// handleIntent runs the service's work on the test thread, so the check below already
			// sees its result.
			Robolectric.buildIntentService(GcmIntentService.class, push).create().handleIntent();
		}
		assertTrue(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}
}
