package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the GCM client library's GCMRegistrar, whose Google servers can't be had here. It
 * keeps the registration id that GCM gave ("" while there is none). register stands for asking
 * Google: GCM's answer, a new registration id, reaches the app's GCMIntentService as a
 * REGISTRATION intent, as the real library delivers it; unregister does the same with
 * "unregistered".
 */
public final class GCMRegistrar {

	static final String PREFS = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";

	/**
	 * Empty here; the library throws when the device or the manifest can't support GCM.
	 */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		deliver(context, "registration_id", UUID.randomUUID().toString());
	}

	public static void unregister(Context context) {
		deliver(context, "unregistered", context.getPackageName());
	}

	private static void deliver(Context context, String key, String value) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		intent.putExtra(key, value);
		context.startService(intent);
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
	}
}
