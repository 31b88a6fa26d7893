/*
 * Relays its launch extras, such as notification_id, to UnityPlayerNativeActivity with
 * REORDER_TO_FRONT, which brings an existing instance forward instead of stacking another, then
 * finishes itself.
 */
package jp.valdefen.vr.colopad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 通知から起動され、インテントをそのまま UnityPlayerNativeActivity に渡して閉じる。
 */
public class UnityPlayerProxyActivity extends Activity
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(this, UnityPlayerNativeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (getIntent().getExtras() != null)
		{
			intent.putExtras(getIntent().getExtras());
		}
		startActivity(intent);
		finish();
	}
}
