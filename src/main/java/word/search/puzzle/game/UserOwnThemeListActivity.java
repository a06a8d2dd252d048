/*
 * Screen that lists the player's own themes, with buttons to create a theme or play friends'
 * themes, a like button that opens a share/rate dialog, and a banner ad slot. On first launch init
 * sizes the views, starts a background theme sync, fills the RecyclerView from the stored game
 * data and decides whether to show the banner. The button and list handlers do not start screens
 * directly: they pass an event name to InterstitialAd.showForAction, and onNotice switches on
 * those same names to start the target activity. themeInfo carries the chosen theme from
 * onStringEvent to the board screen, and a result for request 10008 resets the adapter so the list
 * is rebuilt.
 */
package word.search.puzzle.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.BannerAd;
import ads.InterstitialAd;
import app.common.GameConfig;
import app.core.StoryEntry;
import app.core.ThemeSync;
import store.ThemeDataStore;
import app.dialogs.AdPurchaseGate;
import app.dialogs.ShareInviteDialog;
import app.facebook.FacebookManager;
import app.gamedb.UserThemeDatabase;
import achievements.AchievementManager;
import prefs.Prefs;
import invites.InvitationResults;

import java.util.Vector;

public class UserOwnThemeListActivity extends GameActivity

{
	private TextView titleView = null,myPuzzleView = null,playedView = null,emptyView = null;
	private LinearLayout listContainer = null; 
	private BannerAd bannerHelper = null;
	private RelativeLayout headingLayout = null;
	private ImageView likeButton = null,logoView = null;
	private Button createButton = null,playFriendsButton = null;
	Activity hostActivity ;
	Context context = null;
	private Vector<String> themeNames = null;
	InterstitialAd navigator;
	ThemeDataStore themeStore;
	SharedPreferences prefs;
	private LinearLayout sectionOne = null,sectionTwo = null,sectionThree = null,adContainer = null;
	/**
	 * Counts sync retries after a failure. It is only ever incremented, so at most three retries
	 * happen in the activity's life.
	 */
	int retryCount= 0;
	private RecyclerView themeList;
	private String themeInfo = null;
	/**
	 * A null adapter means the list must be rebuilt; populateList builds a new one only while this
	 * is null.
	 */
	private UserThemeAdapter adapter = null;

	/**
	 * Cleared in onRestart, so init does its setup only on the first start and not after returning
	 * from another screen.
	 */
	private boolean firstLaunch = true;

	// Shows the banner unless ads are switched off or the ad-free period is still running
	private void showAdIfReady() {
		boolean noAdGamePurchase = GameConfig.noAdsPurchased;
		if (Prefs.canShowAds(this.getBaseContext())) {
			if (!noAdGamePurchase && !GameConfig.adsDisabled) {
				// A positive expiry means an ad-free period was recorded. For example, an expiry
				// 5000 ms ahead gives remainingTime 5000, so no banner yet; once it is zero or
				// below, the banner is shown.
				if (AdTimer.getAdFreeExpiry() > 0) {
					long remainingTime = AdTimer.getAdFreeExpiry() - System.currentTimeMillis();
					if (remainingTime <= 0) {
						showBanner();
					}
				} else {
					showBanner();
				}
			} else {
				runNoOp();
			}
		} else {
			runNoOp();
		}
	}

	/**
	 * Posts an empty task to the UI thread, so the branches that call it leave the banner hidden.
	 */
	private void runNoOp() {
		runOnUiThread(new Thread() {
			public void run() {
			}
		});
	}
	
	private void loadThemes()
	{
		// The sync runs on its own thread, and both callbacks go back through runOnUiThread
		// because they touch the adapter and views.
		new Thread() 
			{
				public void run() 
				{
					ThemeSync themeSync = new ThemeSync(UserOwnThemeListActivity.this);
					themeSync.setListener(new ThemeSync.ThemeSyncListener() {
						@Override
						public void onCompleted(final boolean status) {
runOnUiThread(new Thread() 
 							{
								public void run() 
								{
									// On success, dropping the adapter lets populateList rebuild
									// it from the refreshed game data. While the adapter is still
									// null, neither branch runs, so a list that was empty before
									// the sync is not rebuilt here.
									if(adapter != null && status)
									{
										adapter = null;
										populateList();
									}
									else if(adapter != null)
									{
										adapter.notifyDataSetChanged();
									}
								}
							});
						}

						@Override
						public void onFailed() {
runOnUiThread(new Thread() 
							{
								public void run() 
								{
									// Retries only when an adapter exists but holds no items. For
									// example, three failures take retryCount to 1, 2 and 3, and a
									// fourth failure starts no new sync.
									if(adapter != null && adapter.getItemCount() == 0)
									{
										if(retryCount < 3)
										{
											retryCount++;
											// Each retry starts a new thread with a new ThemeSync.
											loadThemes();
										}
									}
								}
							});
						}
					});
					themeSync.syncThemes();
				}
			}.start();
	}

	private void applyLayoutSizes()
	{
		// View sizes are set on the UI thread because layout params of views are changed.
		runOnUiThread(new Thread() 
			{
				public void run() 
				{
					headingLayout.getLayoutParams().height = scaleHeight(65);
					BitmapDrawable bitmapDrawable = (BitmapDrawable)getResources().
							getDrawable(R.drawable.ic_logo_main);
					int logoHeight = bitmapDrawable.getBitmap().getHeight();
					int logoWidth = bitmapDrawable.getBitmap().getWidth();
					int scaledLogoHeight = scaleHeight(35);
					logoView.getLayoutParams().height = scaledLogoHeight;
					// Keeps the logo's aspect ratio. For example, a 200x50 bitmap at scaled height 35
					// gives (35*200)/50 = 140. The multiplication comes first so integer division
					// does not truncate the ratio.
					logoView.getLayoutParams().width = (scaledLogoHeight*logoWidth)/logoHeight;
					
					likeButton.getLayoutParams().height = scaleHeight(25);
					likeButton.getLayoutParams().width  = scaleHeight(25);
					
					LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
																		ViewGroup.LayoutParams.MATCH_PARENT, 
																		ViewGroup.LayoutParams.WRAP_CONTENT);
																		
					buttonParams.setMargins(0,scaleHeight(64), 0, scaleHeight(26));
					createButton.setWidth(scaleWidth(135));
					playFriendsButton.setWidth(scaleWidth(135));
					
					myPuzzleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(16));
					myPuzzleView.setTypeface(storage.getFonts().mainTypeface);
					
					playedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(16));
					playedView.setTypeface(storage.getFonts().mainTypeface);
				}
			});
	}
		
	private void notifyGoBack()
	{
		// Runs from onResume. onNotice has no case for "goBackScreen", so this event starts no
		// screen here.
		navigator = InterstitialAd.getInstance(this);
		if(navigator!=null)
		{
			navigator.showForAction("goBackScreen");
		}
	}
	
	private void populateList()
	{
		try
		{
			if(adapter == null)
			{
				// An empty theme vector shows the empty-list text instead of the list, and the
				// adapter stays null.
				Vector<StoryEntry> vecThemes = storage.getGameData().getOwnThemes();
				if(vecThemes.size()<=0){
					emptyView.setVisibility(View.VISIBLE);
					themeList.setVisibility(View.GONE);
				}
				else{
					emptyView.setVisibility(View.GONE);
					themeList.setVisibility(View.VISIBLE);
					// The adapter gets the vector from game data, and the list is laid out
					// vertically.
					adapter = new UserThemeAdapter(this, vecThemes);
					RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
					((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
					themeList.setLayoutManager(mLayoutManager);
					themeList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any exception while reading themes or building the list is handed to
			// handleLoadFailure instead of being thrown.
			handleLoadFailure();
		}
	}
	
	private void clearViews()
	{
		headingLayout = null;
		likeButton = null;
		logoView = null;
	}
	
	private void showRateDialog()
	{
		ShareInviteDialog rateDialog = new ShareInviteDialog(this, 0);
		rateDialog.show();
	}
	
	@Override
	public void onPurchaseExpired() {
		showAdIfReady();
	}

	@Override
	public void onNotice(String event) {
		switch(event)
		{
		case "gotoFriendsTheme":
			
			gameIntent = new Intent(this ,UserThemeListActivity.class);
			gameIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			gameIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			
			startActivity(gameIntent);
			overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
			break;
	
		case "gotoAddUserTheme":
			gameIntent = new Intent(this ,UserThemeActivity.class);
			gameIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			gameIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// Request code 10008 is matched in onActivityResult, which reloads the list after a
			// theme is added.
			startActivityForResult(gameIntent, 10008);
			overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
			break;

		case "gotoUserThemeBoard":

			// themeInfo is set in onStringEvent just before this event is requested.
			// This is a shared static field, so it stays set after this screen is gone.
			GameConfig.rewardActivityClass = UserThemeBoardActivity.class;
			gameIntent = new Intent( this , GameConfig.rewardActivityClass );
			gameIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			gameIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			gameIntent.putExtra("info",themeInfo);
			gameIntent.putExtra("isOwnTheme",true);
			// Request code 10007 has no case in onActivityResult here, so only the achievement
			// manager sees that result.
			startActivityForResult( gameIntent, 10007);
			overridePendingTransition( R.anim.slideinfromright, R.anim.slideouttoleft );
			break;
	}
	}

	@Override
	public void onPreDestroy() {
		// Drops view and helper references so they are not held after the screen closes.
		clearViews();
		if(navigator != null)
			navigator = null;
		if(themeNames != null)
		{
			themeNames.removeAllElements();
			themeNames = null;
		}
		sectionOne = null;
		sectionTwo = null;
		sectionThree = null;
		
		if(listContainer != null)
		{
			listContainer.removeAllViews();
			listContainer = null;
		}
		
		if(bannerHelper!= null)
		{
			bannerHelper = null;
		}
		
	}
	
	@Override
	public void onPurchaseStart() {
	}

	public void openAddTheme(){
		// The screen-switching flag is set before the interstitial, and onNotice then opens the
		// add-theme screen.
		GameConfig.isSwitchingScreen = true;
		navigator = InterstitialAd.getInstance(this);
		if(navigator!=null){
			navigator.showForAction("gotoAddUserTheme");
		}

	}

	public void openFriendsTheme()
	{
		GameConfig.isSwitchingScreen = true;
		navigator = InterstitialAd.getInstance(this);
		if(navigator!=null){
			navigator.showForAction("gotoFriendsTheme");
		}		
	}

	public void showBanner() {
		runOnUiThread(new Thread() {
			public void run() {
				try {
					bannerHelper = BannerAd.getInstance(UserOwnThemeListActivity.this);
					bannerHelper.attachToContainer(adContainer);
				} catch (Exception e) {

				}
			}
		});
	}
	
	@Override
	public void onStringEvent(String data) {
		logEvent("User_Own_Theme_List", "Own_Theme_open");
		// Stored so that the "gotoUserThemeBoard" case in onNotice can pass it as the "info"
		// extra.
		themeInfo = data;
		GameConfig.isSwitchingScreen = true;
		navigator = InterstitialAd.getInstance(this);
		if(navigator!=null){
			navigator.showForAction("gotoUserThemeBoard");
		}
	}

	@Override
	public void onKeyPressed(int keyCode, KeyEvent event) {
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			GameConfig.isSwitchingScreen = true;
			finish();
			// Leaving slides right, the reverse of the slide-in used when opening other screens.
			overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
			break;
		}
	}

	@Override
	public void init() {
		if(firstLaunch)
		{
			applyLayoutSizes();
			loadThemes();
			// The list is filled right away from the current game data rather than waiting for the
			// sync, whose callbacks refresh it later.
			populateList();
			showAdIfReady();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10008:
			// Resetting the adapter makes populateList build a new list that includes the added
			// theme, and loadThemes also starts a new sync.
			adapter = null;
			loadThemes();
			populateList();
			break;

		// Facebook login request code
		case 64206:
			FacebookManager.getCallbackManager().onActivityResult(requestCode, resultCode, data);

			break;
		default:
			break;
		}
		// Every result is passed to the achievement manager, whatever its request code.
		AchievementManager.getInstance(this).
						onActivityResult(requestCode, resultCode, data);
		// For request code 99, a successful result is logged with the number of invitation ids
		// returned; any other result code logs zero.
		if(requestCode == 99)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				String[] ids = InvitationResults.getInvitationIds(resultCode, data);
				logEvent("Puzzle_List_Screen", ids.length + " Invitations Sent");
			}
			else
			{
				logEvent("Puzzle_List_Screen", "0 Invitations Sent");
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		AdTimer.playSound(GameConfig.clickSound);
		switch(view.getId())
		{
			case R.id.ivLike:
			{
				// Skips the dialog when the activity is already finishing.
				if(!isFinishing())
				{
					showRateDialog();
				}
			}
			break;
			case R.id.btnCreateOwnTheme: {
				GameActivity.logEvent("User_Own_Theme_List", "Create_My_Game");

				openAddTheme();
			}
				break;
			case R.id.btnPlayFriendsTheme: {
				GameActivity.logEvent("User_Own_Theme_List", "Play_Friends_Game");
				openFriendsTheme();
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_own_themes);
		// Game data is created here if absent, so that populateList can read own themes later in
		// init.
		if (storage.getGameData() == null) {
			storage.setGameData(new UserThemeDatabase(this));
		}
		headingLayout = findViewById(R.id.rlHeading);

		logoView = findViewById(R.id.ivwordsearch);
		likeButton = findViewById(R.id.ivLike);
		likeButton.setOnClickListener(this);
		adContainer = findViewById(R.id.lladView);
		myPuzzleView = findViewById(R.id.tvMyPuzzle);
		playedView = findViewById(R.id.tvPlayed);
		emptyView = findViewById(R.id.tvNoPuzzlesCreated);
		createButton = findViewById(R.id.btnCreateOwnTheme);
		createButton.setOnClickListener(this);
		playFriendsButton = findViewById(R.id.btnPlayFriendsTheme);
		playFriendsButton.setOnClickListener(this);
		hostActivity = this;
		context = this;
		themeStore = new ThemeDataStore(getApplicationContext());
		prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		themeList = findViewById(R.id.lvStoryPuzzle);
	}

	@Override
	protected void onRestart() {
	
		super.onRestart();
		// From now on init skips layout sizing, syncing, list filling and the ad check.
		firstLaunch = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An AdPurchaseGate is made on each resume unless the no-ads purchase flag is set.
		if(!GameConfig.noAdsPurchased) {
			new AdPurchaseGate(this);
		}
		notifyGoBack();
	}
}
