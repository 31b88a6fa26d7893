/*
 * Drives the app's server calls against the local HTTP server that Rig's serve starts: the
 * daily-present check, the unique id, the invite reward and push registration. Each test starts
 * the activity first, sets the answer's status and body, then checks the requests kept in
 * received, the stored preferences and the messages logged under "Unity". Work that runs on
 * another thread is waited for through await or through ShadowHttpClient.caller.
 */
package jp.valdefen.vr.colopad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;

import java.util.Date;

import jp.valdefen.gcm.RegistrarHelper;

import org.junit.Test;

public class ServersTest extends Rig {

	/** Runs the checker with a stored server time some hours before now (none when null). */
	@SuppressWarnings("deprecation")
	private boolean check(Integer hoursAgo) throws Exception {
		// With 25 hours the stored time is now minus 90,000,000 ms, written by toGMTString; null
		// stores no time at all.
		String stored = hoursAgo == null ? "" : new Date(System.currentTimeMillis() - hoursAgo * 3600000L).toGMTString();
		UnityPlayerBridge.config.setLastBootTime(false, stored);
		HttpHelper.init(activity, UnityPlayerBridge.config);
		boolean enabled = runChecker();
		// The stored time moves only when the present is enabled.
		assertEquals(enabled, !UnityPlayerBridge.config.getLastBootTime(false).equals(stored));
		return enabled;
	}

	/** Runs the checker and waits for its thread to end. */
	private static boolean runChecker() throws Exception {
		// Clearing caller first makes the await below wait for a request sent by this run, not one
		// left from an earlier call.
		ShadowHttpClient.caller = null;
		HttpHelper.runDailyPresentChecker();
		assertTrue(await(() -> ShadowHttpClient.caller != null));
		// Joining the request thread lets dailyPresentEnable hold its final value before it is
		// read.
		ShadowHttpClient.caller.join(15000);
		return HttpHelper.dailyPresentEnable;
	}

	@Test
	public void dailyPresentComparesTheServerDateWithTheStoredOne() throws Exception {
		start();
		serve(200, "");
		// A time 25 hours back and no stored time both enable the present; 23 hours back does not.
		assertTrue(check(25));
		assertFalse(check(23));
		assertTrue(check(null));

		String stored = UnityPlayerBridge.config.getLastBootTime(false);
		// A 404 answer leaves the present disabled and the stored time as it was.
		serve(404, "");
		assertFalse(runChecker());
		assertEquals(stored, UnityPlayerBridge.config.getLastBootTime(false));
	}

	@Test
	public void uniqueIdStaysWhilePreferencesHold() {
		start();
		String id = KumaApiHelper.getUniqueId();
		assertFalse(id.isEmpty());
		assertEquals(id, KumaApiHelper.getUniqueIdString());
		KumaApiHelper.getUniqueIdOnUnity();
		assertTrue(log("Unity").contains("RankingController.getUniqueId(" + id + ")"));
		// Clearing the default preferences gives a new id, so the id is kept there.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
		assertNotEquals(id, KumaApiHelper.getUniqueId());
	}

	@Test
	public void inviteRewardAboveTheStoredCountIsStoredAndSentOnce() throws Exception {
		start();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
		serve(200, "{\"status\":true,\"reward_count\":2,\"reward_limit\":5}");
		// The same reward_count twice stores 2 and sends InvitationOwnerSucceed(2) to Unity once;
		// requests are made before the call returns.
		KumaApiHelper.CheckInviteOwnerStatus();
		KumaApiHelper.CheckInviteOwnerStatus();
		assertTrue(received.get(0).startsWith("/Invite/status app_id=YOUR_APP_ID&user_key="));
		assertEquals(2, prefs.getInt(KumaApiHelper.SETTING_KEY_INVITE_COUNT, 0));
		assertEquals(1, log("Unity").stream().filter("GameManager.InvitationOwnerSucceed(2)"::equals).count());

		answerBody = "{\"status\":true,\"reward_count\":3}";
		for (int status : new int[] {404, 500}) {
			answerStatus = status;
			KumaApiHelper.CheckInviteOwnerStatus();
		}
		// The 404 and 500 answers still count as requests, yet neither stores 3 nor tells Unity.
		assertEquals(4, received.size());
		assertEquals(2, prefs.getInt(KumaApiHelper.SETTING_KEY_INVITE_COUNT, 0));
		assertFalse(log("Unity").contains("GameManager.InvitationOwnerSucceed(3)"));
	}

	@Test
	public void pushRegistrationAsksGcmThenSendsTheIdUntilTheServerTakesIt() throws Exception {
		start();
		serve(200, "{\"status\":false,\"code\":1,\"message\":\"busy\"}");
		// Before GCM has given an id, nothing is sent; runGcmIntent then delivers the id.
		RegistrarHelper.createRegistrationId();
		assertTrue(received.isEmpty());
		runGcmIntent();
		String regId = GCMRegistrar.getRegistrationId(app());
		assertFalse(regId.isEmpty());

		for (int status : new int[] {200, 500}) {
			answerStatus = status;
			int answered = log("RegistrarHelper").size();
			RegistrarHelper.createRegistrationId();
			// Each call is waited for until at least two new RegistrarHelper lines appear; a
			// status false answer leaves registration open, so each call sends again.
			assertTrue(await(() -> log("RegistrarHelper").size() > answered + 1));
		}
		assertEquals(2, received.size());
		assertEquals("/notification/register", received.get(0).split(" ")[0]);
		for (String field : new String[] {"user_key=" + KumaApiHelper.getUniqueId(), "token=" + regId, "app_id=YOUR_APP_ID",
				"os=android", "app_version=1.0", "lc=en"}) {
			assertTrue(field, received.get(0).contains(field));
		}

		answerStatus = 200;
		answerBody = "{\"status\":true,\"code\":0,\"message\":\"ok\"}";
		RegistrarHelper.createRegistrationId();
		assertTrue(await(() -> PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("GcmAndKumaApiRegistrationCompleted", false)));
		// Once the completion flag is set, a further call sends nothing, so received stays at 3.
		RegistrarHelper.createRegistrationId();
		assertEquals(3, received.size());

		RegistrarHelper.deleteRegistrationId();
		runGcmIntent();
		assertEquals("", GCMRegistrar.getRegistrationId(app()));
	}
}
