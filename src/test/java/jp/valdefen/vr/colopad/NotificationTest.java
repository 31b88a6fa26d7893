/*
 * Follows push messages from GCMIntentService to notifications and to the NotificationOption saved
 * with them. It checks that the activity shows a saved option as a dialog once, on start or
 * resume, reached through the proxy when the notification is opened. Options also round-trip
 * through intent extras.
 */
package jp.valdefen.vr.colopad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import java.net.URLEncoder;

import jp.valdefen.gcm.NotificationOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class NotificationTest extends Rig {

	/**
	 * Sends the message, and the option if given, URL-encoded as extras the way a push arrives,
	 * then runs the service with runGcmIntent.
	 */
	private static void push(String message, String option) throws Exception {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_RECEIVE).setClassName(app(), GCMIntentService.class.getName())
				.putExtra("message", URLEncoder.encode(message, "utf-8"));
		if (option != null) {
			intent.putExtra("option", URLEncoder.encode(option, "utf-8"));
		}
		app().startService(intent);
		runGcmIntent();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void pushMessageBecomesANotificationThatOpensTheProxyAndSavesTheOption() throws Exception {
		push("{\"subject\":\"News\",\"message\":\"New stage\",\"url\":\"http://x\"}",
				"{\"type\":1,\"dialogTitle\":\"Hello\",\"dialogMessage\":\"Welcome\",\"okbtn\":\"Yes\"}");
		// The notification uses R.string.app_name as its id. Its title is the app name, its text
		// is the message field and its ticker is the subject.
		Notification notification = shadowOf(notifications()).getNotification(R.string.app_name);
		assertEquals(app().getString(R.string.app_name), shadowOf(notification).getContentTitle());
		assertEquals("New stage", shadowOf(notification).getContentText());
		assertEquals("News", notification.tickerText);
		// Tapping it opens UnityPlayerProxyActivity, and the push's option is already stored in
		// shared preferences.
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerProxyActivity.class.getName(), opened.getComponent().getClassName());
		NotificationOption option = NotificationOption.buildFromSharedPrefs(app());
		assertEquals(1, option.getType());
		assertEquals("Hello", option.getDialogTitle());
		assertEquals("Yes", option.getOkButtonString());
	}

	@Test
	public void malformedMessagePostsNothingAndNoOptionSavesNothing() throws Exception {
		push("{not json", "{\"type\":1}");
		// Message JSON that cannot be parsed posts no notification.
		assertEquals(0, shadowOf(notifications()).size());
		push("{\"message\":\"m\"}", null);
		assertEquals(1, shadowOf(notifications()).size());
		// After both pushes no option is stored, so neither the malformed push nor the push
		// without an option left one.
		assertNull(NotificationOption.buildFromSharedPrefs(app()));
	}

	@Test
	public void openingTheNotificationShowsTheSavedDialogOnceThroughTheProxy() {
		NotificationOption.build(1, null, "Hello", "Welcome", null, null).saveToPrefs(app());
		ActivityController<UnityPlayerProxyActivity> proxy = Robolectric.buildActivity(UnityPlayerProxyActivity.class,
				new Intent().putExtra("notification_id", R.string.app_name)).setup();
		Intent next = shadowOf(proxy.get()).getNextStartedActivity();
		assertEquals(UnityPlayerNativeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(R.string.app_name, next.getIntExtra("notification_id", 0));
		assertTrue(proxy.get().isFinishing());

		start(next);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Hello", shadowOf(dialog).getTitle());
		assertEquals("Welcome", shadowOf(dialog).getMessage());
		// With no OK label given, the button reads OK.
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// The option is removed from preferences as soon as its dialog shows, so it appears only
		// once.
		assertNull(NotificationOption.buildFromSharedPrefs(app()));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	/**
	 * Saves the option, lets a pause and resume show it, presses OK and returns the intent that
	 * the press started.
	 */
	private Intent okOf(NotificationOption option) {
		option.saveToPrefs(app());
		controller.pause().resume();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void updateOpensTheStorePageAndNewInfoItsUrl() {
		start();
		// Type 2 ignores the option's URL and opens this package's store page, and its cancel
		// button defaults to Cancel.
		assertEquals("market://details?id=jp.valdefen.vr.colopad",
				okOf(NotificationOption.build(2, "http://ignored", "t", "m", null, null)).getDataString());
		assertEquals("Cancel", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// Type 3 opens the option's own URL and uses the given button labels.
		assertEquals("http://example.com/news", okOf(NotificationOption.build(3, "http://example.com/news", "t", "m", "Go", "No")).getDataString());
		assertEquals("No", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText());
	}

	@Test
	public void unknownTypeShowsNothingAndIsCleared() {
		start();
		ShadowAlertDialog.reset();
		NotificationOption.build(9, null, "t", "m", null, null).saveToPrefs(app());
		controller.pause().resume();
		// An unknown type shows no dialog, yet it is still removed.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(NotificationOption.buildFromSharedPrefs(app()));
	}

	@Test
	public void optionRoundTripsThroughIntentExtras() {
		Intent intent = new Intent();
		// Writing to extras and reading back keeps each field, including a null NG label.
		NotificationOption.build(3, "u", "t", "m", "o", null).saveToExtra(intent);
		NotificationOption option = NotificationOption.buildFromIntentExtra(intent);
		assertEquals(3, option.getType());
		assertEquals("u", option.getUrl());
		assertEquals("t", option.getDialogTitle());
		assertEquals("m", option.getDialogMessage());
		assertEquals("o", option.getOkButtonString());
		assertNull(option.getNgButtonString());
		NotificationOption.removeExtras(intent);
		assertNull(NotificationOption.buildFromIntentExtra(intent));
		// removeExtras strips every option extra, leaving the intent with no extras and nothing to
		// rebuild.
		assertNull(intent.getExtras());
	}
}
