/*
 * NativeActivity that places the Unity player inside the main layout and forwards lifecycle,
 * configuration, focus, key and activity-result events to the player, UnityPlayerBridge and
 * GooglePlusHelper. Pausing unregisters the unlock receiver, marks the background music for
 * resume, pauses it and releases the wake lock. Resuming restores the music (unless the keyguard
 * is up), registers the receiver again and takes the wake lock unless screen lock mode is on. The
 * Back key goes to Unity. The single options menu entry, Quit, is mapped between enum and item ID
 * by three static tables. enableAds shows or hides the banner.
 */
package jp.valdefen.vr.colopad;

import android.app.NativeActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.unity3d.player.UnityPlayer;

import java.util.EnumMap;
import java.util.HashMap;

import jp.valdefen.gcm.NotificationDialogHelper;

public class UnityPlayerNativeActivity extends NativeActivity
	implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener
{
	protected UnityPlayer mUnityPlayer;

	private GooglePlusHelper mGooglePlusHelper;

	private PowerManager.WakeLock mWakeLock;
	
	private enum EOptionsMenu
	{
		QUIT,
	}
	private static final EnumMap<EOptionsMenu, Integer> OPTIONS_MENU_ID = new EnumMap<EOptionsMenu, Integer>(EOptionsMenu.class); //オプションメニューID!(string.xmlで定義されたID)
	static
	{
		// IDs count up from 0 in declaration order, so each one is also an index into
		// OptionsMenuLabels. QUIT gets ID 0 and takes label 0.
		int aCurrentID = 0;
		OPTIONS_MENU_ID.put(EOptionsMenu.QUIT, aCurrentID++);
	}
	private static final EnumMap<EOptionsMenu, Integer> OPTIONS_MENU_ICON = new EnumMap<EOptionsMenu, Integer>(EOptionsMenu.class); //オプションメニューのアイコン!
	static
	{
		OPTIONS_MENU_ICON.put(EOptionsMenu.QUIT, android.R.drawable.ic_menu_close_clear_cancel);
	}
	/**
	 * Reverse lookup from menu item ID to entry, used by onOptionsItemSelected. It is filled after
	 * OPTIONS_MENU_ID because static initializers run in textual order.
	 */
	private static final HashMap<Integer, EOptionsMenu> OPTIONS_MENU_VALUE = new HashMap<Integer, EOptionsMenu>();
	static
	{
		for (EOptionsMenu aOptionsMenu : EOptionsMenu.values())
		{
			OPTIONS_MENU_VALUE.put(OPTIONS_MENU_ID.get(aOptionsMenu), aOptionsMenu);
		}	
	}
	
	/**
	 * Holds the ID of the last item added in onCreateOptionsMenu. onPrepareOptionsMenu retitles
	 * that item.
	 */
	private int menuID;
	
	public boolean enableAdView = true;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		// メニューバーを削除
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The title feature is requested above, before super.onCreate and setContentView, because
        // window features must be requested before content is added.
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        
        // Passing null gives up NativeActivity's hold on the window surface, so the window draws
        // its normal views, including the Unity view.
        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(PixelFormat.RGB_565);

        // The player must exist before UnityPlayerBridge.initialize, which reads and sets the
        // player's system UI flags.
        mUnityPlayer = new UnityPlayer(this);
     
        // UnityLayoutのViewに追加
        FrameLayout aUnityLayout = findViewById(R.id.UnityLayout);
        aUnityLayout.addView(mUnityPlayer.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
        // This call has to happen here: onResume relies on the bridge's receiver, keyGuardMng and
        // config.
        UnityPlayerBridge.initialize(this, mUnityPlayer);

        // The lock keeps the screen bright. It is only created here, and AcquireWakeLock takes it
        // in onStart and onResume.
        mWakeLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "colopad:UnityPlayer");

        mGooglePlusHelper = new GooglePlusHelper();
        mGooglePlusHelper.init(this);
	}

	/**
	 * The Play Services connection callbacks are passed straight to GooglePlusHelper.
	 */
	public void onConnected(Bundle connectionHint)
	{
		mGooglePlusHelper.onConnected();
	}

	public void onDisconnected()
	{
		mGooglePlusHelper.onDisconnected();
	}

	public void onConnectionFailed(ConnectionResult result)
	{
		mGooglePlusHelper.onConnectionFailed(result);
	}

	
	/**
	 * Called from onResume. While the keyguard is up, restoring the music is left to the receiver
	 * on unlock. The registration here pairs with the unregister call in onPause.
	 */
	private void resumeUnitySound()
	{
		//キーガード状態の取得
		if (!UnityPlayerBridge.keyGuardMng.inKeyguardRestrictedInputMode()) 
		{
			if(AppHelper.soundResume == 1)
			{
				UnityPlayer.UnitySendMessage("SoundManager", "RestoreBgmFromNative", "");
				AppHelper.soundResume = 0;
			}
		}
		
		//電源OFF->ON対応
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_USER_PRESENT);
		
		registerReceiver(UnityPlayerBridge.receiver, filter);
	}
	
	protected void onDestroy()
	{
		ReleaseWakeLock();

		super.onDestroy();
	}

	protected void onPause()
	{
		//電源OFF->ON対応
		unregisterReceiver(UnityPlayerBridge.receiver);
		// Setting this flag lets exactly one of resumeUnitySound or the unlock receiver restore
		// the music later.
		AppHelper.soundResume = 1;
		UnityPlayer.UnitySendMessage("SoundManager", "PauseBgmFromNative", "false");
		
		ReleaseWakeLock();
		mUnityPlayer.pause();
		super.onPause();
		
		// Analytics are dispatched after the player and the activity have paused.
		AnalyticsHelper.dispatch();
	}

	protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
		
		resumeUnitySound();
		AcquireWakeLock();

		// 通知から起動された場合、保存された通知ダイアログを表示する
		NotificationDialogHelper.showNotification(this);
	}

	protected void onStart()
	{
		super.onStart();
		// onStart also resumes the player and takes the wake lock, so a start followed by a resume
		// calls both methods twice.
		mUnityPlayer.resume();
		
		AcquireWakeLock();
		AnalyticsHelper.trackPageView("/start");
		AnalyticsHelper.dispatch();
	}

	protected void onStop()
	{
		ReleaseWakeLock();
		super.onStop();
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}


    /**
     * ACTION_MULTIPLE events go to Unity's onKeyMultiple. All other events take the default
     * dispatch, which reaches onKeyDown and onKeyUp below.
     */
    @Override
    public boolean dispatchKeyEvent (KeyEvent event)
    {
        // we redirect the multiple key event in the activity
        return (event.getAction() == KeyEvent.ACTION_MULTIPLE) ? mUnityPlayer.onKeyMultiple(event.getKeyCode(), event.getRepeatCount(), event) : super.dispatchKeyEvent(event);
    }

	/**
	 * The result reaches the bridge, which logs in to Google+ on RESULT_OK, and GooglePlusHelper.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{ 
		super.onActivityResult (requestCode, resultCode, data);
		UnityPlayerBridge.onActivityResult(requestCode, resultCode, data);
		mGooglePlusHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * ハードウェアボタンのタイマー
	 */
	private static long timer = 0;
	/**
	 * The Menu key uses timer as a timestamp in milliseconds. onKeyUp clears it to 0, so every new
	 * press starts with 0.
	 */
	private static final long LONG_PRESS_TIME	= 200;
	
	
    /**
     * AdMobが広告データの受信に成功した時に呼ばれるコールバック
     */
    public void onAdLoaded() {}

    /**
     * AdMobが広告データの受信に失敗した時に呼ばれるコールバック
     */
    public void onAdFailedToLoad(int errorCode) {}

    /**
     * AdMobの広告がタップされた時に呼ばれるコールバック
     */
    public void onAdOpened() {}

    /**
     * タップされた広告が立ち上がっていて、終了した時に呼ばれるコールバック。
     */
    public void onAdClosed() {}

    /**
     * タップされた広告によりアプリから以外へ移動した時に呼ばれるコールバック。
     */
    public void onAdLeftApplication() {}	
	
	/**
	 * Back is forwarded to Unity. On a Menu key-down with timer at 0, the time is recorded and
	 * false is returned. On a later down before key-up, more than 200 ms since the recorded time
	 * returns true; otherwise the time is refreshed. Example: downs at 1000, 1100 and 1350 give
	 * 100 (refresh to 1100) and then 250, which returns true. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean engine_involve = false;		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// ボタンダウン時のアクションを登録
			engine_involve = mUnityPlayer.onKeyDown(keyCode, event);
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			//Press MENU two times.
			if(timer == 0)
			{
				timer = System.currentTimeMillis();
			}
			else
			{
				if(System.currentTimeMillis() - timer > LONG_PRESS_TIME)
				{
					engine_involve = true;
				}
				else
				{
					timer = System.currentTimeMillis();
				}
			}
		}
		else
		{
			engine_involve = super.onKeyDown(keyCode, event);			
		}
		
		return engine_involve;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			timer = 0;
		}
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// ボタンアップ時のアクションを登録
			return mUnityPlayer.onKeyUp(keyCode, event);
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * オプションメニュー作成時に呼ばれるメソッド
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu iMenu)
	{
		// Labels are indexed by menu ID, so the array needs an entry for every ID.
		String[] aOptionsMenuLabels = getResources().getStringArray(R.array.OptionsMenuLabels);
		for (EOptionsMenu aOptionsMenu : EOptionsMenu.values()) 
		{
			int aID = OPTIONS_MENU_ID.get(aOptionsMenu);
			
			menuID = aID;
			
			MenuItem aMenuItem = iMenu.add(0, aID, 0, aOptionsMenuLabels[aID]);
			aMenuItem.setIcon(OPTIONS_MENU_ICON.get(aOptionsMenu));
			
			
		}
		return super.onCreateOptionsMenu(iMenu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(this.menuID);
		// The item's title is replaced with menu_quit_app each time the menu is shown. Returning
		// true lets the menu display.
		item.setTitle(getString(R.string.menu_quit_app));
		return true;
	}
	
	/**
	 * オプションメニューが選択された時に呼ばれるメソッド
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem iItem)
	{
		int aID = iItem.getItemId();

		// IDs that are not in the reverse map fall through to the default handling.
		if (OPTIONS_MENU_VALUE.containsKey(aID))
		{
			switch (OPTIONS_MENU_VALUE.get(aID)) 
			{
				//アプリ終了メニュー押下時
				case QUIT:
					// Quitting is left to AppHelper.PrepareKillProcess.
					AppHelper.PrepareKillProcess();
					break;
				default:
					break;
			}
			return true;
		}
		return super.onOptionsItemSelected(iItem);
	}
	
	/**
	 * Called from onStart and onResume. It reads UnityPlayerBridge.config, so initialize must have
	 * run.
	 */
	public void AcquireWakeLock()
	{
		// A wake lock is taken only when screen lock mode is off.
		if(!UnityPlayerBridge.config.getScreenLockMode())
		{
			if(mWakeLock != null)
			{
				mWakeLock.acquire();
			}
		}
	}
	
	/**
	 * Returns whether a lock was released. The isHeld check skips release on an unheld lock, which
	 * throws.
	 */
	public boolean ReleaseWakeLock()
	{
		if ((mWakeLock != null) && (mWakeLock.isHeld()))
		{
			mWakeLock.release();
			return true;
		}
		return false;
	}
	
	
	/**
	 * Static counterpart of UnityPlayerBridge.enabledAd that needs no instance. It posts to the
	 * bridge's handler and needs mAdView to have been set by AdRequest.
	 */
	public static void enableAds(final boolean enabled) 
	{
		UnityPlayerBridge.handler.post(new Runnable()
		{
			public void run()
			{
				if ( enabled )
				{
					UnityPlayerBridge.mAdView.setVisibility(View.VISIBLE);
				}  
				else
				{
					UnityPlayerBridge.mAdView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
}
