/*
 * Base activity for the word search screens: it sets up the process-wide shared storage, sound
 * manager, screen metrics and locale on start, and subclasses plug in through the many empty hook
 * methods such as init, onRewardEarned and onPushMessage. A static set of flags, driven by the
 * connectivity receiver and by onForeground and onBackground, measures offline spans in seconds
 * and logs each one as an analytics event. A timed purchase window is kept in preferences and a
 * Timer, and it turns GameConfig.premiumUnlocked on and then off again. Hint counts, purchase
 * flags and device registration live in SharedPreferences and are sent to a remote endpoint as
 * JSON.
 */
package word.search.puzzle.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jakewharton.processphoenix.ProcessPhoenix;

import app.common.ClickListener;
import app.common.Endpoints;
import app.common.GameConfig;
import app.common.SuccessCallback;

import app.core.Fonts;
import app.core.NotificationPopup;
import app.core.ReviewPrompt;
import app.core.StoreHelper;

import app.dialogs.CommonAlertDialog;
import app.dialogs.CustomDialog;
import app.dialogs.DampedCosineInterpolator;
import app.dialogs.LoadingDialog;

import app.facebook.FacebookManager;
import app.gamedb.GameDatabase;

import ads.RewardedAd;
import network.ApiClient;
import prefs.Prefs;
import settings.LocaleHelper;
import settings.SoundManager;
import callbacks.AdCallback;
import broadcast.LocalBroadcast;
import word.search.puzzle.DeviceMessaging.MessagingTokenSync;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import word.search.puzzle.support.ApplicationStorage;

public class GameActivity extends AppCompatActivity implements View.OnClickListener, ClickListener{

	public static AdCallback adListener;
	
	/**
	 * Registered with LocalBroadcast for GameConfig.broadcastAction in onCreate and unregistered
	 * in onDestroy; it shows the text under GameConfig.broadcastMessageKey in a one-button dialog.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra(GameConfig.broadcastMessageKey);
			showMessageDialog(message);
		}
	};
	
	/**
	 * Set by openSplash and cleared in onDestroy.
	 */
	public Intent gameIntent = null;
	public ApplicationStorage storage = null;
	public SoundManager soundManager = null;
	
	/**
	 * Non-null only while a loading dialog is shown, so repeated show calls do not stack dialogs.
	 */
	private LoadingDialog loadingDialog = null;
	private CustomDialog infoDialog = null;
	
	public boolean isLandscape = false;

	public ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
	
	public ReviewPrompt reviewPrompt = null;
	
	/**
	 * These statics are shared by every instance; offlineSince is in epoch seconds, and 0 means no
	 * offline mark has been taken yet.
	 */
	private static Long offlineSince = 0L;
	private static Boolean offlineFlag = false;
	private static Boolean connectedFlag = true;
	private static Boolean backgroundFlag = false;
	
	public static int hintCount = -1;
	
	/**
	 * Compares the new network state with connectedFlag, so only a change between connected and
	 * disconnected does anything; a repeated broadcast in the same state is ignored.
	 */
	public BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
            		context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
            	offlineFlag = false;
                // Reconnect after a recorded disconnect: the span is logged only when it is
                // nonzero, less than a day and backgroundFlag is false.
                if (!isOnline()) {
                	// online
                	long interval = getOfflineTime();
                	if (interval != 0 && !backgroundFlag && interval < GameConfig.secondsPerDay)
                		recordOfflineTime(interval);
                	connectedFlag = true;
                }
            }else{
                // Disconnect while marked online: it stamps the start of the offline span, which
                // is measured on reconnect or in onForeground.
                if (isOnline()) {
                	// offline
                	connectedFlag = false;
                	markOfflineTime();
                	offlineFlag = true;
                }
            }
        }
    };
    
	/**
	 * Created by startPurchaseTimer; onDestroy cancels it when the app is exiting.
	 */
	Timer purchaseTimer = null;
	
	/**
	 * The shake and bounce animations both load their XML and swap in the same damped cosine
	 * interpolator, so both decay the same way.
	 */
	public Animation createShakeAnimation()
	{
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
	    shake.setInterpolator(new DampedCosineInterpolator(0.5, 35));
	    
	    return shake;
	}
	
	public Animation createBounceAnimation()
	{
		Animation bounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
		bounce.setInterpolator(new DampedCosineInterpolator(0.5, 35));
	    return bounce;
	}
	
	@Override
	public void onClick(View sender)
	{
        // should be overriden.
	}
	
	/**
	 * Grants premium at once and schedules its end for 120000 ms after the stored purchase time.
	 * For example, a stored time of 1,000,000 and a current time of 1,050,000 give a delay of
	 * 1,120,000 − 1,050,000 = 70,000 ms, and an already passed end clamps to 0 so expiry runs at
	 * once.
	 */
	public void startPurchaseTimer()
	{
		long purchaseTime = Prefs.getLong(this, "purchasingTime", 0L);
		long delay = (purchaseTime + 120000) - System.currentTimeMillis();
		if(delay < 0)
		{
			delay = 0;
		}
		
		GameConfig.premiumUnlocked = true;
		// Stores the same purchase time again with the flag set, so checkPurchaseTimer can resume
		// the window after a restart.
		savePurchaseTime(purchaseTime, true);
		onPurchaseStart();
		
		purchaseTimer = new Timer();
		purchaseTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				GameConfig.premiumUnlocked = false;
				savePurchaseTime(0, false);
				onPurchaseExpired();
				
				if(purchaseTimer != null)
				{
					purchaseTimer.cancel();
				}
			}
		}, delay);
	}
	
	public void onPurchaseStart()
	{
		// should be overriden.
	}
	
	public void onPurchaseExpired()
	{
		// should be overriden.
	}
	
	/**
	 * Clears premium first, then restarts the timer only if the stored flag is set and the 120000
	 * ms window has not yet ended; an ended window wipes the stored time and flag.
	 */
	public void checkPurchaseTimer()
	{
		GameConfig.premiumUnlocked = false;
		
		long purchaseTime = Prefs.getLong(this, "purchasingTime", 0L);
		if(Prefs.getBoolean(this, "adPurchaseByCoinFlagStatus", false))
		{
			if(((purchaseTime + 120000) - System.currentTimeMillis()) > 0)
			{
				startPurchaseTimer();
			}
			else
			{
				savePurchaseTime(0, false);
			}
		}
		
	}
	
	public void resetTouchPosition()
	{
		GameConfig.pendingThemeId = -999;
		GameConfig.pendingThemePosition = -999;
	}
	
	@Override
	protected void attachBaseContext(Context newBase){
        // The base context is wrapped before super gets it, so the resources of this activity use
        // the language that LocaleHelper chooses.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }
	
	/**
	 * The requested orientation comes from the stored setting, while isLandscape is read from the
	 * configuration in force at call time; any failure goes to Crashlytics.
	 */
	public void updateOrientation()
	{
		try
		{
			// Set screen orientation
			if(soundManager != null)
			{
				
				if(soundManager.getOrientation().equals(GameConfig.OrientationMode.PORT.name()))
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else if(soundManager.getOrientation().equals(GameConfig.OrientationMode.LANDSCAPE.name()))
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
			}
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				isLandscape = false;
			}
			else
			{
				isLandscape = true;
			}
		}
		catch(Exception e)
		{
			GameActivity.logException(e);
		}
	}
	
	/**
	 * Both actions are empty, so the OK button only closes the dialog.
	 */
	private void showMessageDialog(String message)
	{
		final Runnable yesAction = new Runnable() {
		      public void run() {
		      }
		    };
		    
	    final Runnable noAction = new Runnable() {
	      public void run() {
	      }
	    };
	    CommonAlertDialog alertDialog = new CommonAlertDialog(GameActivity.this, yesAction, noAction, false, null, message, this.getResources().getString(R.string.ok));
        alertDialog.show();        
	}

	public void loadRewardedAd()
	{
		RewardedAd.showRewardedAd(getResources().getString(R.string.reward_ad_unit_id), new RewardedAd.RewardGrantedCallback() {

			@Override
			public void onRewardGranted(String adUnitId, Integer value) {
				// The callback can report any ad unit, so the reward is passed on only when the
				// unit id matches this activity's rewarded unit.
				if(getResources().getString(R.string.reward_ad_unit_id).equalsIgnoreCase(adUnitId))
				{
					onRewardEarned(value);
				}
			}
		});
	}
	
	/**
	 * Deletes depth first and stops at the first child that fails; the path itself is still
	 * deleted at the end, and that result is what the method returns. An exception while listing
	 * returns the flag gathered so far.
	 */
	public boolean deleteRecursive(File path){        
    	boolean flag = false;
    			
    	if (path != null){
            try
            {
            	if (path.isDirectory()){
                    String[] children = path.list();   
                	for (int i=0; i < children.length; i++){
                        if(deleteRecursive(new File(path, children[i]))){
                            flag = true;
                        }
                        else
                        {
                            flag = false;
                            break;
                        }
                    }
                }
            }catch(Exception e){
            	return flag;
            }
        }
        try
        {
        	return path.delete();
    	} catch(Exception e){
    		return flag;
    	}
	}
	
	/**
	 * Deletes the cache directory itself as well as its contents; all errors are swallowed.
	 */
	public void clearCache(Context context) {
        try{
            File dir = context.getCacheDir();
            if(dir!= null && dir.isDirectory()){
                deleteRecursive(dir);
            }
        } catch (Exception e) {
        }
    }
	
	/**
	 * One versionName is written to three GameConfig fields, and currentTheme is the one later
	 * sent as "ver" in requests; a lookup failure leaves the old values as they were.
	 */
	private void loadAppVersion()
	{
		try
    	{
    		PackageInfo pInfo = GameActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
    		GameConfig.currentTheme = GameConfig.appVersion = GameConfig.APP_VERSION = pInfo.versionName;
    	}
    	catch(Exception e){}
	}
	
	/**
	 * type becomes the analytics event name and content goes under the "value" parameter;
	 * failures, such as storage being unset, are sent to Crashlytics.
	 */
	public static void logEvent(String content, String type)
	{
		try
 	    {
 	    	Bundle params = new Bundle();
 	    	params.putString("value", content);
 	    	ApplicationStorage.getInstance().getAnalytics().logEvent(type, params);
 	    }
 	    catch(Exception e)
 	    {
 	    	GameActivity.logException(e);
 	    }
	}
	
	public static void logException(Exception e)
	{
		FirebaseCrashlytics.getInstance().recordException(e);
	}
	
	/**
	 * Returns the seconds since markOfflineTime, or 0 when no mark exists; for example, a mark at
	 * 1000 and a time of 1090 give 90.
	 */
	private static long getOfflineTime()
	{
		try{
			long difference = 
					System.currentTimeMillis() / 1000 - offlineSince;
			return offlineSince > 0 ? difference : 0;
		}catch (Throwable e){
			return 0;
		}
	}
	
	/**
	 * Logs the pending offline span if one was marked; spans of zero or of a day or more are
	 * dropped.
	 */
	public static void onForeground()
	{
		backgroundFlag = true;
		if(offlineFlag)
    	{
			long interval = getOfflineTime();
			if (interval != 0 && interval < GameConfig.secondsPerDay)
				recordOfflineTime(interval);
    	}
	}
	
	/**
	 * Takes an offline mark when the connection is already down, so onForeground can measure from
	 * this point.
	 */
	public static void onBackground()
	{
		backgroundFlag = false;
		if(connectedFlag == false)
		{
			markOfflineTime();
			offlineFlag = true;
		}
	}
	
	private static void markOfflineTime()
	{
		offlineSince = System.currentTimeMillis() / 1000;
	}
	
	/**
	 * The mark is reset after logging, so the next span is counted from now and the same seconds
	 * are not logged twice.
	 */
	private static void recordOfflineTime(long interval)
	{
		logEvent(String.valueOf(interval), "Offline_Time");
    	markOfflineTime();
	}
	
	static Boolean isOnline(){
		return connectedFlag;
	}
	
	/**
	 * Posts to the UI thread, so it can be called from any thread.
	 */
	public void showLoadingDialog()
	{
		runOnUiThread(new Thread() {

			@Override
			public void run() {
				try
				{
					if(loadingDialog == null)
					{
						loadingDialog = new LoadingDialog(GameActivity.this); 
						loadingDialog.show();
					}
				}
				catch(Exception e)
				{
				}
			}
		});
	}
	
	/**
	 * Touches the dialog directly, so it must run on the UI thread; hideLoadingDialogOnUi is the
	 * wrapper for other threads.
	 */
	protected void hideLoadingDialog()
	{
		if(loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	public void hideLoadingDialogOnUi()
	{
		runOnUiThread(new Thread() {

			@Override
			public void run() {
				try
				{
					hideLoadingDialog();
				}
				catch(Exception e)
				{
				}
			}
		});
	}
	
	/**
	 * The reference is cleared in finally right after show, so each call builds a new dialog and
	 * the field does not track the one on screen.
	 */
	public void showInfoDialog(final String message)
	{
		runOnUiThread(new Thread() {

			@Override
			public void run() {
				try
				{
					if(infoDialog == null)
					{
						infoDialog = new CustomDialog(GameActivity.this, message); 
						infoDialog.show();
					}
				}
				catch(Exception e)
				{
				}
				finally
				{
					if(infoDialog != null)
					{
						infoDialog = null;
					}
				}
			}
		});
	}
	
	/**
	 * Posts a game-finish report with the theme ids as a JSON array; the user id falls back to
	 * "guest" when none is set, and the response is ignored.
	 */
	public void sendGameFinish(final ArrayList<String> themeIds)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					JSONObject json = new JSONObject();
					json.put("action", "sperwrdsrch_gamefinish")
							.put("device", "AP")
							.put("fb_sig_user", FacebookManager.getCurrentUserId() != null && FacebookManager.getCurrentUserId().length() > 0 ? FacebookManager.getCurrentUserId() : "guest")
							.put("ver", GameConfig.currentTheme)
							.put("deviceid", getAndroidId())
							.put("themeid", new JSONArray(themeIds));

					ApiClient client = ApiClient.getInstance();

					// ApiClient is a shared instance, so its callback is set just before each
					// post.
					client.setCallback(new ApiClient.ResponseCallback() {
						@Override
						public void onResponse(boolean success, JSONObject responseObject) {
						}
					});
					String url = "https://www.puzzle-server.example/super/engine/en/index.php";
					client.post(url, json, GameActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Hides the system bars again after every layout pass; the listener is kept in a field so
	 * removeLayoutListener removes the same instance.
	 */
	public void addLayoutListener()
	{
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				hideSystemUi();
			}
		};
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}
	
	public void removeLayoutListener()
	{
		getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
	}

	public void restartApp()
	{
		// Kills and restarts the process through ProcessPhoenix, so all static state in GameConfig
		// and this class starts over.
		ProcessPhoenix.triggerRebirth(getApplicationContext());
	}
	
	public void hideSystemUi()
	{
		try
		{
			getWindow().getDecorView().setSystemUiVisibility(
					GameConfig.buildFlags);
		}
		catch(Exception e)
		{
			logException(e);
		}
	}
	
	/**
	 * Finishes this screen before starting SplashActivity; it also overwrites
	 * GameConfig.purchaseActivityClass for every other user of that field.
	 */
	public void openSplash()
	{
		finish();
		GameConfig.purchaseActivityClass = SplashActivity.class;
		gameIntent = new Intent(this, GameConfig.purchaseActivityClass);
		gameIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		gameIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(gameIntent);
		overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
	}
	
	public void onLayoutHook()
	{
		// override this function to develop
	}
	
	public void onRewardEarned(int action)
	{
		
	}
	
	public void onAdResult(boolean status, int action)
	{
		
	}
	
	public void onLayoutReady()
	{
		// override this function to develop
	}
	
	public void onPausePrep()
	{
		// override this function to develop
	}
	
	public void onResumeHook()
	{
		// override this function to develop
	}
	
	/**
	 * When the system has no id, a value built from the current time is returned, so it differs
	 * between calls.
	 */
	public String getAndroidId()
	{
		String deviceId = Settings.Secure.getString(getContentResolver(), 
				Settings.Secure.ANDROID_ID);
		if(deviceId == null)
		{
			deviceId = "AP" + System.currentTimeMillis();
		}
		
		return deviceId;
	}

	/**
	 * Supplementary code points become a two-char surrogate pair; for example, 65 gives "A".
	 */
	public String codePointToString(int codePoint)
	{
		return new String(Character.toChars(codePoint));
	}
	
	/**
	 * Writes the two keys that checkPurchaseTimer reads back.
	 */
	public void savePurchaseTime(long purchaseTime, Boolean flag)
	{
		Prefs.putLong(this, "purchasingTime", purchaseTime);
		Prefs.putBoolean(this, "adPurchaseByCoinFlagStatus", flag);
	}
	
	@Override
	protected void onCreate(Bundle state)
	{
		super.onCreate(state);
		
		// Get Application Storage instance.
		storage = ApplicationStorage.getInstance();
		// The sound manager lives in process-wide storage so screens share one instance; the first
		// screen creates it.
		soundManager = storage.getSoundManager();
		if(soundManager == null)
		{
			soundManager = new SoundManager(this);
			storage.setSoundManager(soundManager);
		}

		LocalBroadcast.getInstance(GameActivity.this).register(messageReceiver, new IntentFilter(
				GameConfig.broadcastAction));
	}
	
	public void onNamedEvent(int type, String name)
	{
		// override this function.
	}
	
	public void onNotice(String message)
	{
		// override this
	}
	
	public void onMessage(String message)
	{
		// override this
	}
	
	public void onPreDestroy()
	{
		// override this function.
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Set Application Storage instance.
        storage = ApplicationStorage.getInstance();
		
        soundManager = storage.getSoundManager();
		if(soundManager == null)
		{
			soundManager = new SoundManager(this);
			storage.setSoundManager(soundManager);
		}
    	
		if(reviewPrompt == null){
            reviewPrompt = new ReviewPrompt(this);
		}
    	
    	// Full screen
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    							WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
        // The first-run block runs once per install, since the flag is committed as false below.
        SharedPreferences pref = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        boolean isFirst = pref.getBoolean("my_first_time", true);    
        
        if(isFirst){
            try{
            	soundManager.stopMusic();
            	
            	soundManager.setEnabled(GameConfig.PrefKey.GAME_SOUND.name(), true);
            	soundManager.setEnabled(GameConfig.PrefKey.BACKGROUND_SOUND.name(), true);
            	// Both sides of this comparison are fixed, so StoreHelper is always created on
            	// first run.
            	if("google".equalsIgnoreCase(GameConfig.StoreType.GOOGLE.name()))
            	{
            		new StoreHelper(this);
            	}
            	
            }catch(Exception e){}
            pref.edit().putBoolean("my_first_time", false).commit();
            
            Prefs.putBoolean(this, "appNewStart", true);
            
            Prefs.saveTimestamp(this, "APP_INSTALATION_TIME", System.currentTimeMillis());
            
            // The first-run hint count is any stored count, with negatives treated as 0, plus
            // GameConfig.initialHintCount.
            int hintsEarned = getSharedPreferences("Date", Context.MODE_PRIVATE).getInt("Hint_earn", 0);
            if(hintsEarned < 0){
            	hintsEarned = 0;
            }            
            this.setHintCount(hintsEarned + GameConfig.initialHintCount);
        }
        
        // Setup that runs once per process until onTerminate: data upgrade, screen size, version
        // and fonts.
        if(!storage.isReady())
		{
			// Old sound manager data is upgraded before storage.onCreate reads it.
			if(soundManager.getDataVersion() < 12)
			{
				soundManager.upgradeData();
			}
			
			storage.onCreate();
            
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager windowMan = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowMan.getDefaultDisplay().getMetrics(displaymetrics);
            GameConfig.screenWidth = displaymetrics.widthPixels;
            GameConfig.screenHeight = displaymetrics.heightPixels;
            
            // The two values are swapped if needed so that screenWidth is always the shorter side,
            // whatever the orientation.
            if(GameConfig.screenWidth > GameConfig.screenHeight){
    			int temp = GameConfig.screenWidth;
    			GameConfig.screenWidth = GameConfig.screenHeight;
    			GameConfig.screenHeight = temp;
            }
            
            // Integer division: 1200x1600 gives 1200 / 400 = 3, so tablet; 1080x1920 gives 1080 /
            // 480 = 2, so not tablet.
            GameConfig.tabletScreen = GameConfig.screenWidth / (GameConfig.screenHeight / 4) == 3;
            
            loadAppVersion();
            storage.setManager(new Fonts(this));
			storage.setReady(true);
		}

        // Registered on each start; onDestroy unregisters it inside a try.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                
        // The resource is looked up by name at run time, so a missing string makes getText throw
        // here.
        GameConfig.encodedKey = (String) this.getResources().getText(this.getResources().getIdentifier("leaderboard_high_score__en", "string", this.getPackageName()));

        // The language path is kept so submitPin can build its request URL.
        Endpoints.indexPage = soundManager.getLanguage() +"/index.php";
        GameConfig.themeStoreKey = "superWordSearch_" + soundManager.getLanguage();
        if(storage.getProvider() == null)
        {
			storage.setProvider(new GameDatabase(this));
        }

        // A token is requested only while the current language differs from the one last
        // registered; a successful registration stores it, so later starts skip this step.
        if(!soundManager.getLanguage().equalsIgnoreCase(soundManager.getRegisteredLanguage())) {
			MessagingTokenSync.requestToken(GameActivity.this, new SuccessCallback() {

				@Override
				public void onSuccess(String result) {
					if(result != null && result.length() > 0) {
						submitPin(result);
					}
				}
			});
		}
        
        // The three GameConfig flags are refilled from stored purchase flags on each start, mapped
        // as written.
        GameConfig.musicEnabled = isHintPurchased();
        GameConfig.achievementsEnabled =  isLevelPurchased();
        GameConfig.messageShown = isAdsPurchased();
        
        // The subclass hook runs last, after all shared setup is in place.
        init();
	}

	/**
	 * Runs on its own thread; registration counts as done only when the response field "check"
	 * equals "success" in any letter case.
	 */
	private void submitPin( final String pin) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try
				{
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("action", "sperwrdsrch_pininsert");
					jsonObj.put("device", "AP");
					jsonObj.put("uid", "0");
					jsonObj.put("pin", pin);
					jsonObj.put("ver", GameConfig.currentTheme);
					jsonObj.put("deviceid", Settings.Secure.getString(getApplicationContext().getContentResolver(),
		                    Settings.Secure.ANDROID_ID));
					String url = "https://www.puzzle-server.example/super/engine/"+Endpoints.indexPage;
					final ApiClient client = ApiClient.getInstance();
		    		client.setCallback(new ApiClient.ResponseCallback() {
						
						@Override
						public void onResponse(boolean success, JSONObject responseObject) {
							try
		    	        	{
								if(responseObject != null)
		    	        		{
			    	        		String status = responseObject.optString("check");
			    	        		if(status.equalsIgnoreCase("success"))
			    	        		{
			    	        			soundManager.setRegisteredLanguage(soundManager.getLanguage());
			    	        		}
		    	        		}
		    	        	}
		    	        	catch(Exception e)
		    	        	{
		    	        		GameActivity.logException(e);
		    	        	}
						}
					});
					client.post(url,
							jsonObj, GameActivity.this);
		        }
		        catch(Exception e)
		        {
		        	GameActivity.logException(e);
		        }
			}
		}).start();
	}

	public void init()
	{
		// override this function.
	}
	
	/**
	 * Scales from a 320-unit design width: input 160 on a 720 px screen gives 360; a result of 0
	 * becomes 1, so sizes never collapse.
	 */
	public int scaleWidth(int input)
	{
		int scaled = (int)((input/320.0)*GameConfig.screenWidth);
		if(scaled == 0)
		{
			scaled = 1;
		}
		return scaled;
	}
	
	/**
	 * Same as scaleWidth but without truncation, for fractional sizes.
	 */
	public float scaleWidthFloat(int input)
	{
		float scaled = (float)((input/320.0)*GameConfig.screenWidth);
		if(scaled == 0)
		{
			scaled = 1;
		}
		return scaled;
	}
	
	/**
	 * Scales from a 480-unit design height, with the same floor of 1.
	 */
	public int scaleHeight(int input)
	{
		int scaled = (int)((input/480.0)*GameConfig.screenHeight);
		if(scaled == 0)
		{
			scaled = 1;
		}
		return scaled;
	}

	public void onKeyPressed(int code, KeyEvent event){ 
    	// do nothing.
    }

	/**
	 * Keys other than volume go to onKeyPressed and return false, so they are not consumed here;
	 * volume keys keep the system handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Volume keys keep their default handling
		if(keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			onKeyPressed(keyCode, event);
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	public void onStringEvent(String msg)
	{
		// override this function.
	}
	
	public void onPushMessage(String message)
	{
		// override this function.
	}

	public void onPopupsAnswered()
	{
		// override this function.
	}

	@Override
	public void onDestroy() {
		
		// The hook runs first, while storage and the sound manager are still set.
		onPreDestroy();
		
		// The shared storage and sound are torn down only when the app is exiting. Receivers
		// are unregistered in every case.
		if(storage.isAppExiting()) {
			
			try{
				if(soundManager != null){
					if(soundManager.isMusicPlaying()){soundManager.stopMusic();}
					soundManager.release();
				}
			}
			catch(Exception e){
				// Do Nothing
			}

			storage.setSoundManager(null);
			storage.onTerminate();
			if(storage.getTutorialHandler() != null) {
				storage.getTutorialHandler().release();
			}
			// Storage is nulled after teardown, so no code after this point may use it.
			storage = null;
			
	  	    clearCache(this);

	  	    if(purchaseTimer != null)
	  	    {
	  	    	purchaseTimer.cancel();
	  	    	purchaseTimer = null;
	  	    }
		}

        try{
			// Unregistering a receiver that is not registered throws, so failures are ignored.
			unregisterReceiver(networkReceiver);
		} catch (Exception e){
			// Do Nothing
		}
		
		LocalBroadcast.getInstance(GameActivity.this).unregister(messageReceiver);
		
		gameIntent = null;
		System.gc();
		super.onDestroy();
	}
	
	@Override
    protected void onPause()
    {
		onPausePrep();
		
    	// A shown rate dialog keeps the music playing through one pause, then the flag is cleared.
    	if(GameConfig.rateDialogShown){
    		GameConfig.rateDialogShown = false;
    	}else{
            soundManager.stopMusic();
    	}
    	
    	super.onPause();
    }
	
	@Override
	protected void onResume()
    {
		onResumeHook();

    	MediaPlayer mp = soundManager.backgroundPlayer;
		// Music restarts only when it is not already playing and the setting allows it.
		if(mp == null || !mp.isPlaying())
		{
	        if(soundManager.isMusicEnabled()){
	        	soundManager.playMusic();
	        	GameConfig.rateDialogShown = false;
	        }
		}
    	
    	super.onResume();

		// A URL that passes validation opens in a viewer, and any other text goes to
		// onPushMessage.
		new NotificationPopup(GameActivity.this, SplashActivity.class, new NotificationPopup.NotificationActionListener() {
			@Override
			public void onActionUrl(String url) {
				if(URLUtil.isValidUrl(url)){
					Intent viewIntent =
							new Intent("android.intent.action.VIEW",
									Uri.parse(url));
					startActivity(viewIntent);
				}else{
					onPushMessage(url);
				}
			}

            @Override
            public void onTrackingId(String trackingId) {
                logEvent("Push", "Tracking_ID" +" "+trackingId);
            }

            @Override
            public void onPopupsAnswered() {
                GameActivity.this.onPopupsAnswered();
            }
        });

        // System bars are hidden again because a resumed window may show them.
        hideSystemUi();
    }
	
	/**
	 * True if any network of type WIFI or MOBILE reports connected.
	 */
	public boolean hasWifiOrMobile()
	{
		boolean wifi = false;
		boolean mobile = false;
		
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = connManager.getAllNetworkInfo();
		for(NetworkInfo network : info)
		{
			if(network.getTypeName().equalsIgnoreCase("WIFI") && network.isConnected())
			{
				wifi = true;
			}
			
			if(network.getTypeName().equalsIgnoreCase("MOBILE") && network.isConnected())
			{
				mobile = true;
			}
		}
		
		if(wifi || mobile)
		{
			return true;
		}
		return false;
	}
	
	public void showNetworkError()
	{
		final Runnable yesAction = new Runnable() {
		      public void run() {
		      }
		    };
		    
	   final Runnable noAction = new Runnable() {
	      public void run() {
	      }
	    };
	    CommonAlertDialog alertDialog = new CommonAlertDialog(GameActivity.this, yesAction, noAction, false, null, this.getResources().getString(R.string.alert_Network_Error_message), this.getResources().getString(R.string.ok));
        alertDialog.show();
	}
	
	/**
	 * No floor is applied here, so 3 hints with a cost of 5 store −2, and the next getHintCount
	 * stores and returns 0.
	 */
	public void useHint(int cost)
	{
		int amount = getHintCount();
		amount -= cost;
		setHintCount(amount);
	}
	
	/**
	 * commit writes synchronously, so a read right after sees the new value.
	 */
	public void setHintCount(int value)
	{
		SharedPreferences settings = getSharedPreferences("Date", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Hint_earn", value);
		editor.commit();
	}
	
	/**
	 * A negative stored count is reset to 0 on read.
	 */
	public int getHintCount()
	{
		SharedPreferences settings = getSharedPreferences("Date", Context.MODE_PRIVATE);
		int hintsEarned = settings.getInt("Hint_earn", 0);
		if(hintsEarned < 0){
			setHintCount(0);
			return 0;
		}
		return hintsEarned;
	}
	
	/**
	 * Hint and ad flags live in the "Date" file, while the level flag lives in "purchaseInfo".
	 */
	public boolean isHintPurchased()
	{
		SharedPreferences settings = getSharedPreferences("Date", 0);
		boolean isHindPurchased = settings.getBoolean("Hint_Purches_Flag", false);
		return isHindPurchased;
	}
	
	public Boolean isLevelPurchased()
	{
		SharedPreferences settings = getSharedPreferences("purchaseInfo", 0);
		boolean isLevelPurchased = settings.getBoolean("Level_purchase_Flag", false);
		return isLevelPurchased;
	}
	
	public boolean isAdsPurchased()
	{
		SharedPreferences settings = getSharedPreferences("Date", 0);
		boolean isAdsPurchased = settings.getBoolean("Consume_Ads_Purchase_Flag", false);
		return isAdsPurchased;
	}
	
	/**
	 * Any failure, such as no provider, is treated as locked.
	 */
	public boolean isLevelUnlocked(int index)
	{
		boolean flag = false;
		try {
			flag = storage.getProvider().hasBoards(index);
		}catch(Exception e){}
		return flag;
	}
	
	public boolean isThemeUnlocked(int index)
	{
		boolean flag = false;
		try {
			flag = storage.getSecondaryProvider().hasBoards(index);
		}catch(Exception e){}
		return flag;
	}

	// The same work under the names that the screens and dialogs call it by.
	public int getCoins() { return getHintCount(); }
	public void setCoins(int value) { setHintCount(value); }
	public void addHintCount(int total) { setHintCount(total); }
	public void spendCoins(int cost) { useHint(cost); }
	public boolean hasFreeHints() { return isHintPurchased(); }
	public boolean isNetworkAvailable() { return hasWifiOrMobile(); }
	public void showNoNetworkDialog() { showNetworkError(); }
	public boolean areAchievementsEnabled() { return isLevelPurchased(); }
	public boolean checkAchievementsEnabled() { return isLevelPurchased(); }
	public void loadRewardAd() { loadRewardedAd(); }
	public void setupWindow() { updateOrientation(); }
	public void trackScreen(String screen) { onMessage(screen); }
	public void hideProgressDialog() { hideLoadingDialogOnUi(); }
	/**
	 * A load failure sends the user back to the splash screen, and showError restarts the whole
	 * process.
	 */
	public void handleLoadFailure() { openSplash(); }
	public void showError() { restartApp(); }

	// Hooks that dialogs and adapters call; the screens concerned override them.
	public void onFacebookLoggedIn() { }
	public void refreshBoard() { }
	public void onGameReady() { }

}
