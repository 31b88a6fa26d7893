/*
 * Drives UnityPlayerNativeActivity, and the helpers Unity calls, through an activity started by
 * Rig. It checks the Unity messages, views, dialogs, started intents and stored settings. Posted
 * UI work is run by idle() before the checks that depend on it.
 */
package jp.valdefen.vr.colopad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class ActivityJobsTest extends Rig {

	@Test
	public void unlockAfterPauseRestoresBgmOnce() {
		start();
		// A restricted keyguard makes the device count as locked, so the next resume must not
		// restore BGM; the unlock broadcasts do that instead.
		shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		int before = log("Unity").size();
		controller.pause().resume();
		assertFalse(log("Unity").subList(before, log("Unity").size()).contains("SoundManager.RestoreBgmFromNative()"));
		app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// Two unlock broadcasts still yield exactly one restore, as the count below checks.
		app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertEquals(1, log("Unity").subList(before, log("Unity").size()).stream()
				.filter("SoundManager.RestoreBgmFromNative()"::equals).count());
	}

	@Test
	public void quitMenuItemEndsTheApp() {
		start();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertEquals(1, menu.size());
		assertEquals(activity.getString(R.string.menu_quit_app), menu.getItem(0).getTitle());
		assertTrue(activity.onOptionsItemSelected(menu.getItem(0)));
		// The menu holds only the quit entry, and selecting it both kills this process id and
		// finishes the activity.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backGoesToUnityAndMenuCountsALongPress() throws InterruptedException {
		start();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back is keycode 4; both its down and its up event reach Unity, as keyDown 4 and keyUp 4.
		assertTrue(log("Unity").containsAll(Arrays.asList("keyDown 4", "keyUp 4")));

		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		// The menu key counts only as a long press: presses right after the key-up return false,
		// and one after a 250 ms wait returns true.
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, menu);
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
		Thread.sleep(250);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
	}

	@Test
	public void adRequestShowsTheBannerAndBothSwitchesHideOrShowIt() {
		start();
		View adView = activity.findViewById(R.id.adView);
		// Hiding the banner first means the VISIBLE check proves that AdRequest showed it.
		adView.setVisibility(View.GONE);
		UnityPlayerBridge.AdRequest(activity);
		assertEquals(View.VISIBLE, adView.getVisibility());
		UnityPlayerNativeActivity.enableAds(false);
		idle();
		// Disabling ads hides the banner as INVISIBLE, not GONE, and only after idle() runs the
		// posted change; enabledAd(true) on a bridge instance reverses it.
		assertEquals(View.INVISIBLE, adView.getVisibility());
		new UnityPlayerBridge().enabledAd(true);
		idle();
		assertEquals(View.VISIBLE, adView.getVisibility());
	}

	@Test
	public void configKeepsValuesAndDefaults() {
		jp.valdefen.vr.colopad.Config config = new jp.valdefen.vr.colopad.Config(app());
		// A fresh Config has these defaults: banner on, screen lock mode on, nothing purchased,
		// version code 0 and empty boot times.
		assertTrue(config.getEnableAdView());
		assertTrue(config.getScreenLockMode());
		assertFalse(config.getCristal1Purchased());
		assertEquals(0, config.getLastVersionCode());
		assertEquals("", config.getLastBootTime(true));
		config.setEnableAdView(false);
		config.setCristal1Purchased(true);
		config.setLastVersionCode(7);
		config.setLastBootTime(true, "local");
		config.setLastBootTime(false, "server");
		// A new Config over the same context reads back the stored values, so they persist beyond
		// one instance. The local and server boot times are kept apart, and the untouched second
		// purchase stays false.
		config = new jp.valdefen.vr.colopad.Config(app());
		assertFalse(config.getEnableAdView());
		assertTrue(config.getCristal1Purchased());
		assertFalse(config.getCristal2Purchased());
		assertEquals(7, config.getLastVersionCode());
		assertEquals("local", config.getLastBootTime(true));
		assertEquals("server", config.getLastBootTime(false));
	}

	@Test
	public void ktbappLinkToThisPackageEnablesTheRewardOnce() {
		// A colopad link whose host is this package and whose path is /ktbapp turns the reward on.
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("colopad://jp.valdefen.vr.colopad/ktbapp/1")));
		RewardHelper.checkInterstitialReward();
		assertTrue(RewardHelper.getInterstitialRewardEnable());
		RewardHelper.setInterstitialRewardEnable(false);
		// After the flag is cleared, checking the same intent again leaves it off, so one link
		// grants one reward.
		RewardHelper.checkInterstitialReward();
		assertFalse(RewardHelper.getInterstitialRewardEnable());

		RewardHelper.setInterstitialRewardEnable(true);
		// Neither a different host nor a different path enables it.
		for (String link : new String[] {"colopad://other.app/ktbapp", "colopad://jp.valdefen.vr.colopad/other"}) {
			activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			RewardHelper.checkInterstitialReward();
			assertFalse(link, RewardHelper.getInterstitialRewardEnable());
		}
	}

	@Test
	public void dialogsForUnity() throws Exception {
		start();
		KumaApiHelper.LoadingStart();
		idle();
		// LoadingStart shows a ProgressDialog with the ranking loading caption once the posted
		// work runs; LoadingStop, called here, hides it at once.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals(activity.getString(R.string.ranking_loading_caption), shadowOf(loading).getMessage());
		KumaApiHelper.LoadingStop();
		assertFalse(loading.isShowing());
		// Calls from another thread keep their order, so start then stop leaves no dialog showing.
		Thread unity = new Thread(() -> { KumaApiHelper.LoadingStart(); KumaApiHelper.LoadingStop(); });
		unity.start();
		unity.join();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		KumaApiHelper.ShowMessage("Title", "Text", "Close");
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Title", shadowOf(alert).getTitle());
		assertEquals("Text", shadowOf(alert).getMessage());
		assertEquals("Close", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}

	@Test
	public void linksAndNetwork() {
		start();
		KumaApiHelper.OpenURL("https://example.com/page");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/page", view.getDataString());

		KumaApiHelper.OpenWhatsAppURL("join me");
		Intent whatsApp = shadowOf(activity).getNextStartedActivity();
		// OpenWhatsAppURL targets the named contact picker component and passes the text as
		// EXTRA_TEXT.
		assertEquals("com.whatsapp.ContactPicker", whatsApp.getComponent().getClassName());
		assertEquals("join me", whatsApp.getStringExtra(Intent.EXTRA_TEXT));

		assertTrue(KumaApiHelper.isConnected());
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, isConnected reports false.
		assertFalse(KumaApiHelper.isConnected());
	}
}
