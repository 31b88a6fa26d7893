/*
 * Exercises FacebookNative against a fake Graph server installed through Request.server. The fake
 * records each request and dialog and returns the answer or dialog values the test has set.
 * Results are read back as the FacebookNative messages sent to Unity, through sent(), and the
 * newest request comes from last(). Both run idle() first so posted work has finished. Every test
 * starts the activity before it runs and logs out after.
 */
package jp.valdefen.vr.colopad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.valdefen.services.social.FacebookNative;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FacebookTest extends Rig {

	private final List<Request> requests = new ArrayList<Request>();
	private final List<String> dialogs = new ArrayList<String>();
	private Response answer;
	private Bundle dialogValues;
	private FacebookException dialogError;

	@Before
	public void graphServer() {
		start();
		// In these tests, Graph requests and dialogs go to this fake, which returns whatever
		// answer holds, null included.
		Request.server = new Request.GraphServer() {
			public Response request(Request request) {
				requests.add(request);
				return answer;
			}

			public Bundle dialog(String action, Bundle parameters) {
				dialogs.add(action + " " + parameters);
				// Setting dialogError makes the next dialog fail with that exception, as a user
				// cancel would.
				if (dialogError != null) {
					throw dialogError;
				}
				return dialogValues;
			}
		};
	}

	@After
	public void logout() {
		FacebookNative.logout();
		// Clearing the session and the server keeps one test's state out of the next.
		Request.server = null;
	}

	private void answer(String json) throws Exception {
		answer = new Response(new JSONObject(json));
	}

	/** What reached Unity's FacebookNative object since the last call. */
	private List<String> sent() {
		idle();
		List<String> sent = new ArrayList<String>();
		for (String message : log("Unity")) {
			if (message.startsWith("FacebookNative.")) {
				sent.add(message.substring("FacebookNative.".length()));
			}
		}
		// Clearing the log makes each call return only the messages logged since the previous
		// call.
		org.robolectric.shadows.ShadowLog.clear();
		return sent;
	}

	private Request last() {
		idle();
		return requests.get(requests.size() - 1);
	}

	@Test
	public void loginOpensASessionWithThePermissionsAndLogoutEndsIt() {
		FacebookNative.login("a,b");
		// The comma-separated list becomes separate permissions on the session.
		assertTrue(Session.getActiveSession().getPermissions().containsAll(Arrays.asList("a", "b")));
		assertTrue(FacebookNative.isVaildSession());
		assertFalse(FacebookNative.getAccessToken().isEmpty());
		FacebookNative.logout();
		assertFalse(FacebookNative.isVaildSession());
		// After logout the session is invalid and the token is the empty string.
		assertEquals("", FacebookNative.getAccessToken());
	}

	@Test
	public void queriesSendTheServersDataOrItsError() throws Exception {
		answer("{\"data\":[{\"uid\":1}]}");
		FacebookNative.getMe();
		FacebookNative.getFriends();
		FacebookNative.getUsers("1,2");
		// One answer feeds all three queries, and each completion carries only the data array, for
		// example [{"uid":1}].
		assertEquals(Arrays.asList("OnGetMeCompleted([{\"uid\":1}])", "OnGetFriendsCompleted([{\"uid\":1}])",
				"OnGetUsersCompleted([{\"uid\":1}])"), sent());
		assertEquals("fql", last().getGraphPath());
		assertEquals(HttpMethod.GET, last().getHttpMethod());
		// getUsers sends a GET to fql whose query ends with the given ids inside in(...); for
		// example, "1,2" gives "WHERE uid in (1,2)".
		assertTrue(last().getParameters().getString("q").endsWith("WHERE uid in (1,2)"));
		assertTrue(last().getSession().isOpened());

		answer = new Response(new FacebookRequestError("denied"));
		FacebookNative.getFriends(true);
		idle();
		answer("{}");
		FacebookNative.getFriends(true, false);
		// A request error sends its own message, while an answer without data sends the JSON
		// exception text instead.
		assertEquals(Arrays.asList("OnGetFriendsError(denied)", "OnGetFriendsError(No value for data)"), sent());
		// The last query, from getFriends(true, false), selects only friends with is_app_user = 1.
		assertTrue(last().getParameters().getString("q").startsWith("SELECT uid , first_name, last_name, is_app_user FROM user WHERE is_app_user = 1 and"));
	}

	@Test
	public void postsGoToTheFeedAndPhotos() throws Exception {
		answer("{\"id\":\"9\"}");
		// The six-argument post goes to feed as a Graph POST, and each argument lands in its named
		// parameter; for example, the third, title, becomes name.
		FacebookNative.postToWall("msg", "http://l", "title", "cap", "desc", "http://p");
		assertEquals(Arrays.asList("OnPostToWallCompleted()"), sent());
		assertEquals("feed", last().getGraphPath());
		assertEquals(HttpMethod.POST, last().getHttpMethod());
		for (String[] param : new String[][] {{"name", "title"}, {"link", "http://l"}, {"message", "msg"},
				{"picture", "http://p"}, {"caption", "cap"}, {"description", "desc"}}) {
			assertEquals(param[1], last().getParameters().getString(param[0]));
		}
		answer = new Response(new FacebookRequestError("no"));
		FacebookNative.postToWall("m", "l", "t", "c", "d", "p");
		assertEquals(Arrays.asList("OnPostToWallError(no)"), sent());

		// The four-argument post opens a feed dialog instead of a Graph request, and a later login
		// opens no further dialog.
		FacebookNative.postToWall("http://l", "title", "desc", "http://p");
		assertEquals(Arrays.asList("OnPostToWallCompleted()"), sent());
		assertTrue(dialogs.get(0).startsWith("feed "));
		FacebookNative.login("user_likes");
		assertEquals(1, dialogs.size());

		int count = requests.size();
		FacebookNative.postPhoto("caption", "not base64!");
		assertEquals(Arrays.asList("OnPostPhotoError(imageBase64 format error.)"), sent());
		// Input that is not Base64 ends in an error message and sends no request.
		assertEquals(count, requests.size());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		answer("{\"id\":\"9\"}");
		FacebookNative.postPhoto("caption", android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP));
		assertEquals(Arrays.asList("OnPostPhotoCompleted()"), sent());
		assertEquals("caption", last().getParameters().getString("message"));
		// Valid Base64 PNG data is sent with the caption as message and a picture parcelable.
		assertNotNull(last().getParameters().getParcelable("picture"));

		FacebookNative.postAchievement("http://a");
		FacebookNative.postCustomRequest("ignored", "GET", "p");
		sent();
		// postAchievement passes its URL as achievement, and the call after it posts to the fixed
		// path shown, as a POST.
		assertEquals("http://a", requests.get(requests.size() - 2).getParameters().getString("achievement"));
		assertEquals("me/friendsmashsample:smash", last().getGraphPath());
		assertEquals(HttpMethod.POST, last().getHttpMethod());

		assertEquals(HttpMethod.POST, FacebookNative.convertToHttpMethod("POST"));
		assertEquals(HttpMethod.GET, FacebookNative.convertToHttpMethod("GET"));
		assertEquals(HttpMethod.DELETE, FacebookNative.convertToHttpMethod("DELETE"));
		// Method names match only in upper case, so "post" gives null.
		assertNull(FacebookNative.convertToHttpMethod("post"));
	}

	@Test
	public void appRequestsAreQueriedSentAndDeleted() throws Exception {
		answer("{\"data\":[]}");
		FacebookNative.getAppRequests("", "");
		// Empty ids fall back to this app's id, with the current user as recipient; given ids are
		// placed after recipient_uid and sender_uid.
		assertTrue(last().getParameters().getString("q").endsWith("app_id= YOUR_FACEBOOK_APP_ID and recipient_uid = me()"));
		FacebookNative.getAppRequests("5", "6");
		assertTrue(last().getParameters().getString("q").endsWith("recipient_uid = 5 and sender_uid = 6"));
		answer("{\"request\":\"42\",\"to\":[\"7\"]}");
		FacebookNative.postAppRequest("d");
		// postAppRequest with data posts to me/apprequests and reports the returned request id,
		// 42, through OnGetAppRequestsCompleted.
		assertEquals(Arrays.asList("OnGetAppRequestsCompleted([])", "OnGetAppRequestsCompleted([])", "OnGetAppRequestsCompleted(42)"), sent());
		assertEquals("me/apprequests", last().getGraphPath());
		assertEquals("d", last().getParameters().getString("data"));

		dialogValues = new Bundle();
		dialogValues.putString("request", "123");
		// A dialog result with a request id completes; one without it, or a dialog that throws,
		// reports Request cancelled.
		FacebookNative.postAppRequest("7", "title", "message", "", true);
		idle();
		dialogValues.remove("request");
		FacebookNative.postAppRequest("7", null, "message", "d", false);
		idle();
		dialogError = new FacebookOperationCanceledException("closed");
		FacebookNative.postAppRequest("", "t", "m", "d", false);
		assertEquals(Arrays.asList("OnPostAppRequestCompleted()", "OnPostAppRequestError(Request cancelled)",
				"OnPostAppRequestError(Request cancelled)"), sent());
		assertTrue(dialogs.get(0).startsWith("apprequests "));
		assertTrue(dialogs.get(0).contains("to=7"));
		// The recipient goes into the dialog parameters, while the empty data of the first call is
		// left out.
		assertFalse(dialogs.get(0).contains("data="));

		FacebookNative.deleteAppRequest("123");
		assertEquals(Arrays.asList("OnDeleteAppRequestCompleted()"), sent());
		assertEquals("123", last().getGraphPath());
		// Deleting uses the request id as the Graph path, with DELETE.
		assertEquals(HttpMethod.DELETE, last().getHttpMethod());
	}

	@Test
	public void scoresArePostedAndQueried() throws Exception {
		answer("{\"data\":[{\"user_id\":1,\"value\":10}]}");
		FacebookNative.postScore(10);
		assertEquals("me/scores", last().getGraphPath());
		assertEquals(10, last().getParameters().getInt("score"));
		// postScore posts the score as an int, plus type m, to me/scores.
		assertEquals("m", last().getParameters().getString("type"));
		FacebookNative.getFriendScores(true);
		assertEquals("/fql", last().getGraphPath());
		assertTrue(last().getParameters().getString("q").startsWith(
				"{'scores':'SELECT user_id, value FROM score WHERE user_id IN (SELECT uid2 FROM friend where uid1 = me()) OR user_id = me()',"));
		FacebookNative.getUserScores("1,2", false);
		assertTrue(last().getParameters().getString("q").endsWith("FROM user WHERE uid IN (1,2)'}"));
		answer = new Response(new FacebookRequestError("denied"));
		FacebookNative.getMyScore();
		List<String> sent = sent();
		assertEquals("OnPostScoreCompleted()", sent.get(0));
		assertEquals("OnGetScoresCompleted([{\"user_id\":1,\"value\":10}])", sent.get(1));
		// Four messages arrive, and the last is the error from getMyScore; only postScore touched
		// me/scores.
		assertEquals(4, sent.size());
		assertTrue(sent.get(3).startsWith("OnGetScoresError("));
		assertEquals(1, requests.stream().filter(request -> request.getGraphPath().equals("me/scores")).count());
	}
}
