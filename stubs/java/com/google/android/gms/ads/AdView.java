package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for AdMob's banner view, which can't be had here: a plain FrameLayout (its layout gives
 * it a placeholder colour) that keeps the last request it was asked to load.
 */
public class AdView extends FrameLayout {

	private AdRequest request;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Nothing loads here, unlike AdMob.
	 */
	public void loadAd(AdRequest adRequest) {
		request = adRequest;
	}
}
