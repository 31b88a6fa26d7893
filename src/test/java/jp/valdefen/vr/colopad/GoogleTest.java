/*
 * Covers Play Games sign-in through GooglePlusNative, and Google+ sign-in, naming and sharing
 * through GooglePlusHelper. Both run against fake client classes steered by static fields:
 * failWith forces a connection failure, signedInPerson sets the signed-in profile and
 * Games.Achievements.unlocked records unlocks. Connection outcomes arrive after idle(), and
 * resolutions come back through onActivityResult.
 */
package jp.valdefen.vr.colopad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;

import java.util.Arrays;

import jp.valdefen.services.social.GooglePlusNative;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class GoogleTest extends Rig {

	@After
	public void signOut() {
		// These statics outlive a test, so each one is reset here.
		GoogleApiClient.failWith = null;
		PlusClient.failWith = null;
		PlusClient.signedInPerson = null;
		Games.Achievements.unlocked.clear();
	}

	@Test
	public void playGamesSignsInUnlocksAndShowsAchievements() {
		start();
		// An unlock made before sign-in is not recorded; only the later one appears below.
		GooglePlusNative.unlockAchievement("early");
		GooglePlusNative.login();
		// isProccess is true while the connection is pending and false once it resolves, and
		// success also tells Unity OnSignInSucceeded.
		assertTrue(GooglePlusNative.isProccess());
		idle();
		assertTrue(GooglePlusNative.isSignedIn());
		assertFalse(GooglePlusNative.isProccess());
		assertTrue(log("Unity").contains("GooglePlayGameService.OnSignInSucceeded()"));
		GooglePlusNative.unlockAchievement("first");
		assertEquals(Arrays.asList("first"), Games.Achievements.unlocked);
		GooglePlusNative.showAchievements();
		ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
		// Achievements are shown by starting the games VIEW_ACHIEVEMENTS action for a result.
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.intent.getAction());
		GooglePlusNative.logout();
		assertFalse(GooglePlusNative.isSignedIn());
	}

	@Test
	public void playGamesFailedConnectionEndsTheAttempt() {
		start();
		// A failure without a resolution ends the attempt, so the user is not signed in and the
		// attempt is no longer in progress.
		GoogleApiClient.failWith = new ConnectionResult(4, null);
		GooglePlusNative.login();
		idle();
		assertFalse(GooglePlusNative.isSignedIn());
		assertFalse(GooglePlusNative.isProccess());
	}

	@Test
	public void playGamesSignsInOnceTheResolutionReturnsOk() {
		start();
		PendingIntent resolution = PendingIntent.getActivity(app(), 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
		GoogleApiClient.failWith = new ConnectionResult(4, resolution);
		GooglePlusNative.login();
		idle();
		// A failure with a resolution launches it under ACTIVITY_REQUEST_CODE. A cancelled result
		// leaves the user signed out, while RESULT_OK connects again.
		assertEquals(GooglePlusNative.ACTIVITY_REQUEST_CODE, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		GoogleApiClient.failWith = null;
		activity.onActivityResult(GooglePlusNative.ACTIVITY_REQUEST_CODE, Activity.RESULT_CANCELED, null);
		idle();
		assertFalse(GooglePlusNative.isSignedIn());
		activity.onActivityResult(GooglePlusNative.ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, null);
		idle();
		assertTrue(GooglePlusNative.isSignedIn());
		assertTrue(log("Unity").contains("GooglePlayGameService.OnSignInSucceeded()"));
	}

	@Test
	public void googlePlusSignsInNamesSharesAndDisconnects() {
		start();
		PlusClient.signedInPerson = new Person("Yamada", "Taro");
		// The user name is empty before sign-in, and again after disconnecting.
		assertEquals("", GooglePlusHelper.getUserName());
		GooglePlusHelper.signin();
		idle();
		// A successful Google+ sign-in is reported to Unity's Panel SNS object.
		assertTrue(log("Unity").contains("Panel SNS.OnSuccessSigninGooglePlus()"));
		assertTrue(GooglePlusHelper.getConnectedGooglePlus());
		assertEquals("Taro", GooglePlusHelper.getUserName());

		GooglePlusHelper.share("Play with me");
		Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Play with me", share.getStringExtra(Intent.EXTRA_TEXT));
		// Sharing starts an ACTION_SEND for a result, carrying the text plus the store link for
		// this package.
		assertTrue(share.getExtras().toString().contains("https://play.google.com/store/apps/details?id=jp.valdefen.vr.colopad"));

		GooglePlusHelper.disconnected();
		assertFalse(GooglePlusHelper.getConnectedGooglePlus());
		assertEquals("", GooglePlusHelper.getUserName());
		PlusClient.signedInPerson = new Person("Li", "Xiaoming");
		GooglePlusHelper.signin();
		idle();
		// Signing in after a disconnect works and picks up the new profile.
		assertEquals("Li", GooglePlusHelper.getUserName());
		GooglePlusHelper.signout();
		assertFalse(GooglePlusHelper.getConnectedGooglePlus());
	}

	@Test
	public void failedGooglePlusConnectionIsResolvedAndReconnects() {
		start();
		PendingIntent resolution = PendingIntent.getActivity(app(), 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
		PlusClient.failWith = new ConnectionResult(4, resolution);
		GooglePlusHelper.signin();
		idle();
		assertTrue(log("Unity").contains("Panel SNS.OnFailedSigninGooglePlus()"));
		// A failed Google+ connection tells Unity and launches the resolution under
		// REQUEST_CODE_RESOLVE_ERR; RESULT_OK for that code reconnects.
		assertEquals(GooglePlusHelper.REQUEST_CODE_RESOLVE_ERR, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		assertFalse(GooglePlusHelper.getConnectedGooglePlus());

		PlusClient.failWith = null;
		activity.onActivityResult(GooglePlusHelper.REQUEST_CODE_RESOLVE_ERR, Activity.RESULT_OK, null);
		idle();
		assertTrue(GooglePlusHelper.getConnectedGooglePlus());
	}

	@Test
	public void googlePlusIsEnabledOnlyWithALauncherLabelledGooglePlus() {
		start();
		assertFalse(GooglePlusHelper.isEnableGooglePlus());
		ResolveInfo info = new ResolveInfo();
		info.nonLocalizedLabel = "Google+";
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.google.android.apps.plus";
		info.activityInfo.name = "com.google.android.apps.plus.Home";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
		// Google+ counts as available only once a launcher entry like this one resolves.
		assertTrue(GooglePlusHelper.isEnableGooglePlus());
	}
}
