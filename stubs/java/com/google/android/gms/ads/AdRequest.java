package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad request, which can't be had here: a plain value built by its Builder.
 */
public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
