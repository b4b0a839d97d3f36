/*
 * Exercises the Facebook wrapper against Graph documents kept as JSON files in a temporary
 * directory. graph(path, json) writes path + ".json" under the directory named in the
 * stub.facebook.graph property. graph(path) reads a document back through a GraphRequest, the same
 * way the program's own requests do. Each test stores the documents it needs, calls Facebook
 * methods with a numeric handle, and checks the recorded native callbacks: the first argument is a
 * PlatformError or null, and the last is the handle. setUp resets the static token, the pending
 * Graph changes and the logged events so tests do not see each other's state. logIn() clears the
 * recorded calls, so call() indexes count from that point.
 */
package com.eltanix.bf_facebook;

import static com.eltanix.bf_facebook.FacebookResponse.JavaResult_InternalError;
import static com.eltanix.bf_facebook.FacebookResponse.JavaResult_NoNetwork;
import static com.eltanix.bf_facebook.FacebookResponse.JavaResult_NotLoggedIn;
import static com.eltanix.bf_facebook.FacebookResponse.JavaResult_NotSupported;
import static com.eltanix.bf_facebook.FacebookResponse.JavaResult_PermissionDeclined;
import static com.eltanix.bf_facebook.FacebookResponse.JavaResult_PlatformError;
import static com.eltanix.bf_facebook.FacebookResponse.JavaResult_RequestInFlight;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.Url;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.testing.GameTestBase;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import gamestub.Device;
import gamestub.NativeCalls;

public class FacebookTest extends GameTestBase
{
	/**
	 * The profile returned for "me". Its birthday reaches getMeExtended only when the Facebook
	 * instance is constructed with true.
	 */
	private static final String Me = "{\"id\":\"10\",\"name\":\"Ann Lee\",\"first_name\":\"Ann\",\"last_name\":\"Lee\","
			+ "\"gender\":\"female\",\"token_for_business\":\"tfb10\",\"birthday\":\"01/02/1990\"}";

	private File m_graph;
	private HttpServer m_server;
	private Facebook m_facebook;

	@Before
	public void setUp() throws Exception
	{
		// Each test gets a new directory, so documents written by an earlier test never answer.
		m_graph = Files.createTempDirectory("graph").toFile();
		System.setProperty("stub.facebook.graph", m_graph.getPath());
		// No permission is refused unless a test sets this property.
		System.clearProperty("stub.facebook.refuse");
		setStatic(AccessToken.class, "s_current", null);
		((Map<?, ?>)getStatic(GraphRequest.class, "s_changes")).clear();
		setStatic(AppEventsLogger.class, "s_events", new JSONArray());
		launch();
		// "123" is the app id, and it shows up in the paths 123/app_link, 123/scores and
		// 123/activities. false means the birthday is not requested.
		m_facebook = new Facebook("123", false);
	}

	@After
	public void tearDown()
	{
		// A server exists only when the test called serve().
		if (m_server != null)
			m_server.stop(0);
		System.clearProperty("stub.facebook.graph");
		System.clearProperty("stub.facebook.refuse");
	}

	@Test
	public void enableInitializesTheSdkAndHandsOnTheDeferredAppLink() throws Exception
	{
		graph("123/app_link", "{\"target_url\":\"game://open\",\"campaign\":\"spring\"}");
		final List<Url> urls = new ArrayList<Url>();
		ApplicationContext.getLifecycleProvider().addLifecycleListener(new LifecycleListener()
		{
			@Override public void onHandleUrl(Url url) { urls.add(url); }
		});
		assertTrue(Facebook.canConstructFacebookInstance());

		m_facebook.enable();
		Device.await("nativeSDKInitializedCallback");
		// The link reaches onHandleUrl asynchronously, so the loop settles until it arrives.
		while (urls.isEmpty())
			Device.settle();

		Uri uri = Uri.parse(urls.get(0).toString());
		// The URL delivered is target_url with an al_applink_data query that holds the whole
		// app-link JSON. Stripping the query leaves target_url.
		assertEquals("game://open", uri.buildUpon().clearQuery().build().toString());
		JSONObject data = new JSONObject(Uri.decode(uri.getQueryParameter("al_applink_data")));
		assertEquals("spring", data.getString("campaign"));
		assertEquals("game://open", data.getString("target_url"));
	}

	@Test
	public void loginCachesThePersonFromMeUntilLogout() throws Exception
	{
		graph("me", Me);
		m_facebook.enable();
		m_facebook.login(true, 1);
		// With true as the first argument and no session yet, login answers NotLoggedIn and does
		// not log in.
		assertError(JavaResult_NotLoggedIn, 1, Device.await("nativeLoginCallback"));

		m_facebook.login(false, 2);
		m_facebook.login(false, 3);
		// The second login, made while the first is still running, is answered at once with
		// RequestInFlight for handle 3, so it is callback 1. The first login then succeeds as
		// callback 2.
		assertError(JavaResult_RequestInFlight, 3, call("nativeLoginCallback", 1));
		assertError(-1, 2, call("nativeLoginCallback", 2));
		assertEquals("Ann Lee", m_facebook.getLoggedInPerson().getName());
		assertEquals("female", m_facebook.getMeExtended().getGender());
		assertEquals("tfb10", m_facebook.getMeExtended().getTokenForBusiness());
		// The birthday is null because this instance was constructed with false.
		assertNull(m_facebook.getMeExtended().getBirthday());
		assertNotNull(m_facebook.getAccessToken());
		assertFalse(m_facebook.hasPermissionBeenDeclined(Facebook.UserFriendsPermission));

		graph("me", Me.replace("Ann Lee", "Ann Lee-Ray"));
		// Refreshing reads "me" again and picks up the changed name.
		m_facebook.refreshLoggedInPerson(4);
		assertError(-1, 4, Device.await("nativeRefreshLoggedInPersonCallback"));
		assertEquals("Ann Lee-Ray", m_facebook.getLoggedInPerson().getName());

		m_facebook.logout();
		Device.settle();
		// After logout the person, the token and the extended data are all cleared.
		assertNull(m_facebook.getLoggedInPerson());
		assertNull(m_facebook.getAccessToken());
		assertNull(m_facebook.getMeExtended());
	}

	@Test
	public void withoutANetworkLoginAndRefreshFailAndFreeTheHandle() throws Exception
	{
		logIn();
		ConnectivityManager connectivity = (ConnectivityManager)ApplicationContext.getMainApplicationInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both the mobile and the wifi network leaves none, so refresh and login each
		// fail with NoNetwork.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		m_facebook.refreshLoggedInPerson(1);
		m_facebook.login(false, 2);
		assertError(JavaResult_NoNetwork, 1, call("nativeRefreshLoggedInPersonCallback", 0));
		assertError(JavaResult_NoNetwork, 2, call("nativeLoginCallback", 0));
	}

	@Test
	public void birthdayIsAskedForOnlyWhenTheConstructorSaysSo() throws Exception
	{
		graph("me", Me);
		Facebook facebook = new Facebook("123", true);
		facebook.enable();
		facebook.login(false, 1);
		assertError(-1, 1, Device.await("nativeLoginCallback"));
		assertEquals("01/02/1990", facebook.getMeExtended().getBirthday());
		assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_birthday"));
	}

	@Test
	public void aRefusedPermissionIsDeclinedAndNotAskedForAgainUnlessForced() throws Exception
	{
		// The login flow refuses the user_friends permission while this property is set.
		System.setProperty("stub.facebook.refuse", "user_friends");
		graph("me/friends", "{\"data\":[{\"id\":\"20\",\"name\":\"Bo Ray\"}]}");
		logIn();
		m_facebook.loadFriends(false, 5);
		assertError(JavaResult_PermissionDeclined, 5, Device.await("nativeLoadFriendsCallback"));
		assertTrue(m_facebook.hasPermissionBeenDeclined(Facebook.UserFriendsPermission));

		// Without forcing, the declined permission is reported again.
		m_facebook.loadFriends(false, 6);
		assertError(JavaResult_PermissionDeclined, 6, call("nativeLoadFriendsCallback", 1));
		m_facebook.loadFriends(true, 7);
		// Right after the forced call only two answers exist. The forced answer arrives later,
		// once the permission has been asked for again and refused.
		assertEquals(2, NativeCalls.named("nativeLoadFriendsCallback").size());
		assertError(JavaResult_PermissionDeclined, 7, call("nativeLoadFriendsCallback", 2));
	}

	@Test
	public void loadFriendsGathersEveryPageAndFriendPhotosAreDownloaded() throws Exception
	{
		// paging.next names the second page, and loadFriends follows it, so friends from both
		// pages are returned.
		graph("me/friends", "{\"data\":[{\"id\":\"20\",\"name\":\"Bo Ray\"}],\"paging\":{\"next\":\"me/friends/2\"}}");
		graph("me/friends/2", "{\"data\":[{\"id\":\"21\",\"name\":\"Cy Dee\",\"first_name\":\"Cy\",\"last_name\":\"Dee\"}]}");
		String url = serve("/20.jpg", 200, new byte[] { 1, 2, 3 });
		graph("20/picture", "{\"data\":{\"url\":\"" + url + "\"}}");
		logIn();

		m_facebook.loadFriends(false, 5);
		NativeCalls.Call friends = Device.await("nativeLoadFriendsCallback");
		assertError(-1, 5, friends);
		Person[] people = (Person[])friends.args[1];
		assertEquals(2, people.length);
		assertEquals("Ray", people[0].getLastName());
		assertEquals("Cy", people[1].getFirstName());
		// The photo URL is the friend's id path followed by "?type=" and the size constant.
		assertTrue(people[0].getPhotoURL(Person.BFSPhotoSize.LargePhoto).endsWith("/20/picture?type=" + Facebook.PhotoSizeLarge));

		m_facebook.loadFriendPhoto("20", Facebook.PhotoSizeLarge, 6);
		NativeCalls.Call photo = Device.await("nativeLoadFriendPhotoCallback");
		assertError(-1, 6, photo);
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[])photo.args[1]);
	}

	@Test
	public void aFriendListThatCannotBeReadIsReportedOnce() throws Exception
	{
		// This friend has no name, so the list cannot be read. After settling, exactly one
		// InternalError answer exists.
		graph("me/friends", "{\"data\":[{\"id\":\"20\"}]}");
		logIn();
		m_facebook.loadFriends(false, 5);
		Device.await("nativeLoadFriendsCallback");
		Device.settle();
		assertEquals(1, NativeCalls.named("nativeLoadFriendsCallback").size());
		assertError(JavaResult_InternalError, 5, call("nativeLoadFriendsCallback", 0));
	}

	@Test
	public void friendPhotoFailuresAreReported() throws Exception
	{
		// Friend 20's picture points at a 404, friend 21's picture URL is empty, and friend 22 has
		// no picture document.
		graph("20/picture", "{\"data\":{\"url\":\"" + serve("/20.jpg", 404, new byte[0]) + "\"}}");
		graph("21/picture", "{\"data\":{\"url\":\"\"}}");
		m_facebook.loadFriendPhoto("20", 50, 50, 1);
		// Before login this call answers NotLoggedIn.
		assertError(JavaResult_NotLoggedIn, 1, Device.await("nativeLoadFriendPhotoCallback"));
		logIn();

		m_facebook.loadFriendPhoto("20", 50, 50, 2);
		call("nativeLoadFriendPhotoCallback", 0);
		m_facebook.loadFriendPhoto("21", Facebook.PhotoSizeSmall, 3);
		m_facebook.loadFriendPhoto("22", Facebook.PhotoSizeSmall, 4);
		// Waiting for index 2 means all three answers are in. Handle 4 (friend 22, no document)
		// gets PlatformError and the others get InternalError. None of them carries bytes.
		call("nativeLoadFriendPhotoCallback", 2);
		List<NativeCalls.Call> photos = NativeCalls.named("nativeLoadFriendPhotoCallback");
		assertEquals(3, photos.size());
		for (NativeCalls.Call photo : photos)
		{
			long handle = (Long)photo.args[2];
			assertError(handle == 4 ? JavaResult_PlatformError : JavaResult_InternalError, handle, photo);
			assertNull(photo.args[1]);
		}
	}

	@Test
	public void scoresComeFromTheGraphAndAPostedScoreIsReadBack() throws Exception
	{
		graph("me/scores", "{\"data\":[{\"score\":40}]}");
		graph("123/scores", "{\"data\":[{\"user\":{\"id\":\"20\",\"name\":\"Bo Ray\"},\"score\":70}]}");
		logIn();

		m_facebook.loadScore(1);
		assertEquals(40L, Device.await("nativeLoadScoreCallback").args[1]);
		// Loading after posting 90 returns 90, so the post replaces the 40 that the me/scores
		// document gave.
		m_facebook.postScore(90, 2);
		assertError(-1, 2, Device.await("nativeResponseCallback"));
		m_facebook.loadScore(3);
		assertEquals(90L, call("nativeLoadScoreCallback", 1).args[1]);

		m_facebook.loadFriendScores(4);
		NativeCalls.Call friends = Device.await("nativeLoadFriendScoresCallback");
		Score score = ((Score[])friends.args[1])[0];
		// Each friend score carries the user's id and name from 123/scores along with the score.
		assertEquals("20 Bo Ray 70", score.getId() + " " + score.getName() + " " + score.getScore());

		m_facebook.deleteScore(5);
		assertError(-1, 5, call("nativeResponseCallback", 1));
		m_facebook.loadScore(6);
		// After the delete no score is left, so loading answers PlatformError.
		assertError(JavaResult_PlatformError, 6, call("nativeLoadScoreCallback", 2));
	}

	@Test
	public void scoreErrors() throws Exception
	{
		// This entry has no user, so after login the friend scores cannot be read.
		graph("123/scores", "{\"data\":[{\"score\":70}]}");
		m_facebook.postScore(1, 1);
		m_facebook.loadScore(2);
		m_facebook.loadFriendScores(3);
		// Before login, all three calls answer NotLoggedIn.
		Device.settle();
		assertError(JavaResult_NotLoggedIn, 1, Device.await("nativeResponseCallback"));
		assertError(JavaResult_NotLoggedIn, 2, Device.await("nativeLoadScoreCallback"));
		assertError(JavaResult_NotLoggedIn, 3, Device.await("nativeLoadFriendScoresCallback"));

		logIn();
		m_facebook.loadFriendScores(4);
		m_facebook.loadScore(5);
		assertError(JavaResult_InternalError, 4, call("nativeLoadFriendScoresCallback", 0));
		// No me/scores document exists in this test, so loadScore gives PlatformError, while the
		// unreadable friend list gives InternalError.
		assertError(JavaResult_PlatformError, 5, call("nativeLoadScoreCallback", 0));
	}

	@Test
	public void linksAreSharedAndAppRequestsSent() throws Exception
	{
		m_facebook.enable();
		m_facebook.shareLinkContent("", "https://example.com/a", Facebook.ShareLinkContentMode_ShareDialog, 1);
		m_facebook.sendAppRequest("m", "d", Facebook.AppRequestFilterNone, 2);
		assertError(JavaResult_NotLoggedIn, 1, call("nativeResponseCallback", 0));
		assertError(JavaResult_NotLoggedIn, 2, call("nativeResponseCallback", 1));
		logIn();

		m_facebook.setShareDialogModePriorityList(new String[] { "NATIVE", "WEB" });
		m_facebook.shareLinkContent("Look", "https://example.com/a", Facebook.ShareLinkContentMode_ShareDialog, 3);
		assertError(-1, 3, call("nativeResponseCallback", 0));
		// A share-dialog share posts a feed entry whose quote is the first argument. The newest
		// entry is at index 0.
		assertEquals("Look", graph("me/feed").getJSONArray("data").getJSONObject(0).getString("quote"));
		// NoUI mode with an empty quote posts just the link.
		m_facebook.shareLinkContent("", "https://example.com/b", Facebook.ShareLinkContentMode_NoUI, 4);
		assertError(-1, 4, call("nativeResponseCallback", 1));
		assertEquals("https://example.com/b", graph("me/feed").getJSONArray("data").getJSONObject(0).getString("link"));

		m_facebook.sendAppRequestToMultiple(new String[] { "20", "21", "22" }, "Come", "gift", 5);
		assertError(-1, 5, call("nativeResponseCallback", 2));
		// Sending to several ids stores all of them in "to". Sending to one stores a one-element
		// array, and the NonUsers filter stores "APP_NON_USERS".
		assertEquals("[\"20\",\"21\",\"22\"]", request().getJSONArray("to").toString());
		m_facebook.sendAppRequestTo("20", "Come", "gift", 6);
		assertError(-1, 6, call("nativeResponseCallback", 3));
		assertEquals("[\"20\"]", request().getJSONArray("to").toString());
		m_facebook.sendAppRequest("Join", "x", Facebook.AppRequestFilterNonUsers, 7);
		assertError(-1, 7, call("nativeResponseCallback", 4));
		assertEquals("APP_NON_USERS", request().getString("filters"));
	}

	@Test
	public void sharingRulesAreCheckedBeforeTheDialog() throws Exception
	{
		logIn();
		m_facebook.shareLinkContent("Quote", "https://example.com/a", Facebook.ShareLinkContentMode_NoUI, 1);
		// NoUI mode does not accept a nonempty quote.
		assertError(JavaResult_NotSupported, 1, call("nativeResponseCallback", 0));
		// With an empty mode list the share fails with InternalError. The app request made while
		// the share is still pending is answered first, with RequestInFlight.
		m_facebook.setShareDialogModePriorityList(new String[0]);
		m_facebook.shareLinkContent("", "https://example.com/a", Facebook.ShareLinkContentMode_ShareDialog, 2);
		m_facebook.sendAppRequest("m", "d", Facebook.AppRequestFilterUsers, 3);
		assertError(JavaResult_RequestInFlight, 3, call("nativeResponseCallback", 1));
		assertError(JavaResult_InternalError, 2, call("nativeResponseCallback", 2));
		m_facebook.shareLinkContent("", "https://example.com/a", Facebook.ShareLinkContentMode_MessageDialog, 4);
		assertError(JavaResult_NotSupported, 4, call("nativeResponseCallback", 3));
		Device.settle();
		assertEquals(4, NativeCalls.named("nativeResponseCallback").size());
		// Exactly four answers exist, and no Graph change is left pending after the refused
		// operations.
		assertTrue(((Map<?, ?>)getStatic(GraphRequest.class, "s_changes")).isEmpty());
	}

	@Test
	public void loggedEventsReachTheLoggerWithTheirParameters() throws Exception
	{
		m_facebook.enable();
		m_facebook.logEvent("opened", new String[] { "where" }, new String[] { "map" });
		m_facebook.logEvent("spent", 2.5, new String[0], new String[0]);
		m_facebook.logPurchase(1.5, "USD", new String[] { "item" }, new String[] { "gem" });
		m_facebook.logAchievedLevelEvent("5");
		m_facebook.logAddedPaymentInfoEvent(true);
		m_facebook.flushEvents();
		Device.settle();

		// Flushing sends the events to 123/activities in order. The first is the activate-app
		// event that enable() logs. The currency goes under fb_currency, the level under fb_level,
		// and a true payment-info flag under fb_success as 1.
		JSONArray events = graph("123/activities").getJSONArray("data").getJSONObject(0).getJSONArray("events");
		assertEquals("fb_mobile_activate_app", events.getJSONObject(0).getString("name"));
		assertEquals("{\"name\":\"opened\",\"parameters\":{\"where\":\"map\"}}", events.getString(1));
		assertEquals("{\"name\":\"spent\",\"value\":2.5,\"parameters\":{}}", events.getString(2));
		JSONObject purchase = events.getJSONObject(3);
		assertEquals(1.5, purchase.getDouble("value"), 0);
		assertEquals("USD", purchase.getJSONObject("parameters").getString("fb_currency"));
		assertEquals("gem", purchase.getJSONObject("parameters").getString("item"));
		assertEquals("{\"name\":\"fb_mobile_level_achieved\",\"parameters\":{\"fb_level\":\"5\"}}", events.getString(4));
		assertEquals("{\"name\":\"fb_mobile_add_payment_info\",\"parameters\":{\"fb_success\":1}}", events.getString(5));
	}

	private void logIn() throws Exception
	{
		// The default profile is written only when the test has not stored its own "me" document.
		if (!new File(m_graph, "me.json").exists())
			graph("me", Me);
		m_facebook.enable();
		m_facebook.login(false, 99);
		assertError(-1, 99, Device.await("nativeLoginCallback"));
		// Clearing here makes the test's callback indexes start at 0.
		NativeCalls.clear();
	}

	private void graph(String path, String json) throws Exception
	{
		File file = new File(m_graph, path + ".json");
		// A path such as "me/friends/2" needs nested directories.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	/** The stand-in Graph's document for a path, as the program's own requests get it, once there. */
	private JSONObject graph(String path) throws Exception
	{
		final List<GraphResponse> responses = new ArrayList<GraphResponse>();
		// The request is repeated, at most 100 times, while the latest response carries an error.
		// asked holds the count before each round, so the inner loop waits for exactly one new
		// response.
		for (int i = 0; i < 100 && (responses.isEmpty() || responses.get(responses.size() - 1).getError() != null); i++)
		{
			int asked = responses.size();
			GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), path, new GraphRequest.Callback()
			{
				public void onCompleted(GraphResponse response) { responses.add(response); }
			}).executeAsync();
			while (responses.size() == asked)
				Device.settle();
		}
		return responses.get(responses.size() - 1).getJSONObject();
	}

	/** The native callback of that name with that index (from 0), once it has come. */
	private static NativeCalls.Call call(String name, int index)
	{
		// Settles for up to 20 seconds (20000000000 ns). If the call never comes, the get below
		// throws.
		for (long end = System.nanoTime() + 20000000000L; NativeCalls.named(name).size() <= index && System.nanoTime() < end; )
			Device.settle();
		return NativeCalls.named(name).get(index);
	}

	private JSONObject request() throws Exception
	{
		// The newest app request is at index 0.
		return graph("me/apprequests").getJSONArray("data").getJSONObject(0);
	}

	private String serve(String path, final int status, final byte[] body) throws Exception
	{
		// Port 0 lets the system choose a free port, and the returned URL uses the port actually
		// bound.
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.createContext(path, exchange ->
		{
			// For HttpServer, -1 means no body is sent, while 0 would mean a chunked body of
			// unknown length.
			exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		m_server.start();
		return "http://127.0.0.1:" + m_server.getAddress().getPort() + path;
	}

	/** code -1: no error. */
	private static void assertError(int code, long handle, NativeCalls.Call call)
	{
		PlatformError error = (PlatformError)call.args[0];
		assertEquals(call.toString(), code, error == null ? -1 : error.getCode());
		// call.toString() names the failing call in the assertion message.
		assertEquals(call.toString(), handle, call.args[call.args.length - 1]);
	}
}
