/*
 * Shows friends' themes from the local database in a RecyclerView and lets the user add one by
 * typing its id. An id arrives from the submit button, the keyboard's Next/Done, or a "themeid"
 * intent extra, and goes through fetchTheme to a ThemeFetchTask thread. That task's
 * ThemeResponseHandler writes the theme, then calls resetAdapter, or onStringEvent for referral
 * launches. Screen changes go through InterstitialAd.showForAction with an action name, and
 * onNotice acts on those same names to start the board or add-theme screens. The activity also
 * times the banner ad, finishes video-reward unlocks in refreshBoard, and adds earned coins to the
 * hint count while updating any open unlock dialog.
 */
package word.search.puzzle.game;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import achievements.AchievementManager;
import ads.BannerAd;
import ads.InterstitialAd;
import store.ThemeDataStore;
import app.common.GameConfig;
import app.core.CoinEntry;
import app.dialogs.AdPurchaseGate;
import app.dialogs.CommonAlertDialog;
import app.dialogs.EarnCoinsDialog;
import app.dialogs.ShareInviteDialog;
import app.facebook.FacebookManager;
import app.gamedb.UserThemeDatabase;
import invites.InvitationResults;
import prefs.Prefs;

import java.util.Vector;

public class UserThemeListActivity extends GameActivity {

	private TextView titleText = null;
	private TextView storyTabText = null;
	private TextView friendsThemesText = null;
	private RelativeLayout headingLayout = null;
	private RecyclerView storyList;
	private LinearLayout containerLayout = null;
	private android.widget.LinearLayout adLayout = null;
	private ImageView likeImage = null;
	private ImageView logoImage = null;
	private Button retryButton = null;
	long startTime;

	EditText themeIdInput = null;
	Activity activity;
	/**
	 * Context used by showToast and passed with the theme request. onCreate sets it to this
	 * activity.
	 */
	Context toastContext = null;
	ThemeDataStore requestHelper;
	private FriendThemeAdapter themeAdapter = null;
	private FriendThemeAdapter.ThemeViewHolder selectedHolder = null;
	private Vector<String> pendingThemeIds = null;
	public EarnCoinsDialog unlockDialog = null;

	boolean isFromThemeReferrer = false;// theme opened from a referral
	/**
	 * Stays true until the first onRestart, so init sizes the layout and checks ads only on the
	 * first start.
	 */
	private boolean firstLaunch = true;
	private BannerAd adLoader = null;
	InterstitialAd screenRouter;
	/**
	 * Shared by every fetch through ThemeResponseHandler, which refetches while the count stays at
	 * three or less.
	 */
	int retryCount = 0;
	/**
	 * Theme id recorded by onStringEvent and sent as the "info" extra when the board opens.
	 */
	private String selectedThemeId=null;
	SharedPreferences prefs;

	/**
	 * Loads the banner only when four things hold: ads are allowed, the user is not premium,
	 * messageShown is false, and the next ad time is unset (zero or less) or already past.
	 * Example: a next ad time 5000 ms ahead skips loading, while a time of 0 loads at once.
	 */
	private void refreshAdsIfDue(){
		if (Prefs.canShowAds(getBaseContext())) {
			if ( ! GameConfig.premiumUnlocked && !GameConfig.messageShown ) {
				if(AdTimer.getNextAdTime()>0) {
					if (AdTimer.getNextAdTime() - System.currentTimeMillis() <= 0) {
						loadAdView();
					}
				} else {
					loadAdView();
				}

			} else {
				runEmptyUiTask();
			}

		} else {
			runEmptyUiTask();
		}
	}
	/**
	 * Posts a Runnable with an empty body to the UI thread. The Thread object is never started; it
	 * is only run as a Runnable.
	 */
	private void runEmptyUiTask(){
		runOnUiThread(new Thread() {
			public void run() {

			}
		});
	}
	/**
	 * Empty text is ignored. The field is cleared before the task starts, but the task keeps the
	 * original string. The handler later reuses that string for retries and for opening a referral
	 * theme.
	 */
	final void fetchTheme(String enteredThemeId){
		if(enteredThemeId.length() > 0)
		{
			themeIdInput.setText("");
			new Thread(new ThemeFetchTask(this, enteredThemeId)).start();
		}
	}
	private void applyLayoutSizes(){
		runOnUiThread(new Thread() {
			public void run() {

				headingLayout.getLayoutParams().height=scaleHeight(65);
				BitmapDrawable bitmapDrawable=(BitmapDrawable) getResources().getDrawable(R.drawable.ic_logo_main);
				int logoHeight=bitmapDrawable.getBitmap().getHeight();
				int logoWidth=bitmapDrawable.getBitmap().getWidth();
				int scaledLogoHeight=scaleHeight(35);
				logoImage.getLayoutParams().height=scaledLogoHeight;
				// The width keeps the bitmap's aspect ratio, and multiplying before dividing keeps
				// integer precision. Example: a 200x100 bitmap at a scaled height of 35 gets width
				// 35*200/100 = 70.
				logoImage.getLayoutParams().width=scaledLogoHeight*logoWidth/logoHeight;
				likeImage.getLayoutParams().height=scaleHeight(25);
				likeImage.getLayoutParams().width=scaleHeight(25);
				friendsThemesText.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidthFloat(16));
				friendsThemesText.setTypeface(storage.getFonts().headingFont);
			}
		});
	}

	/**
	 * Empties the cached theme list and queue, then reloads theme types, themes and unlocked
	 * themes from the database. The adapter built next therefore reads fresh data.
	 */
	private void clearCachedThemes() {
		if (storage.getLoadedThemes() != null && storage.getLoadedThemes().size() > 0) {
			storage.getLoadedThemes().clear();
		}
		storage.getDatabase().loadThemeTypes();
		if (storage.getThemeQueue() != null && storage.getThemeQueue().size() > 0) {
			storage.getThemeQueue().removeAllElements();
		}
		storage.getDatabase().loadThemes();
		storage.getDatabase().loadUnlockedThemes();
	}

	private void sendGoBack() {

		screenRouter = InterstitialAd.getInstance(this);
		if(screenRouter!=null) {
			screenRouter.showForAction("goBackScreen");
		}
	}

	private void loadThemeAdapter() {
		try {
			// Deletes entries expired as of the current time in seconds on every call. The deleted
			// count goes into GameConfig.expiredThemeCount.
			GameConfig.expiredThemeCount = storage.getDatabase().deleteExpired(System.currentTimeMillis() / 1000);
			// The adapter is built only when absent. resetAdapter nulls it first to force a
			// rebuild with reloaded caches.
			if (themeAdapter == null) {
				clearCachedThemes();
				themeAdapter = new FriendThemeAdapter(this);
				LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
				mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
				storyList.setLayoutManager(mLayoutManager);
				storyList.setAdapter(themeAdapter);
				themeAdapter.notifyDataSetChanged();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while loading falls back to the splash screen.
			openSplash();
		}
	}

	private void clearViewRefs() {
		storyTabText = null;
		headingLayout = null;
		likeImage = null;
		logoImage = null;
	}

	private void showLikeDialog() {
		ShareInviteDialog dialog = new ShareInviteDialog(UserThemeListActivity.this, 0);
		dialog.show();
	}

	private void setupThemeList() {
		loadThemeAdapter();
		// Runs after the list is built and passes the game result stored in the database.
		sendGameFinish(storage.getDatabase().getGameResult());
	}

	private void handleThemeUpdate() {
		try {
			String value = getIntent().getStringExtra("data");
			// A "themeupdate" launch clears the next ad time. Because init calls this before
			// refreshAdsIfDue, the banner then loads at once. Errors reading the intent are
			// ignored.
			if (value != null && value.equalsIgnoreCase("themeupdate")) {
				AdTimer.setNextAdTime(0L);
			}
		} catch (Exception e) {
		}
	}

	private void setAdVisible(boolean visible) {
		try {
			// Even when asked to show, the ad stays hidden for premium users or once messageShown
			// is set. Any exception here is swallowed.
			this.adLayout.setVisibility(visible && !GameConfig.premiumUnlocked && !GameConfig.messageShown ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
		}

	}

	/**
	 * Posts to the UI thread so background threads such as ThemeFetchTask can call it.
	 */
	final void showToast(String message){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(toastContext, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	final void resetAdapter() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread because it touches the RecyclerView. Dropping the adapter
				// makes loadThemeAdapter reload the caches and show newly inserted themes.
				themeAdapter = null;
				loadThemeAdapter();
			}
		});

	}

	@Override
	public void onNotice(String noticeType) {
		switch (noticeType) {
			// Opens the board for selectedThemeId with request code 10007, which onActivityResult
			// answers by refreshing the list. isThemeReferrer tells the board whether the theme
			// came from a referral.
			case "gotoUserThemeBoard":
				GameConfig.rewardActivityClass = UserThemeBoardActivity.class;
				gameIntent = new Intent(this, GameConfig.rewardActivityClass);
				gameIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				gameIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				gameIntent.putExtra("info", selectedThemeId);
				gameIntent.putExtra("isOwnTheme", false);
				gameIntent.putExtra("isThemeReferrer", isFromThemeReferrer);
				startActivityForResult(gameIntent, 10007);
				overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				break;
			case "gotoAddUserTheme":
				gameIntent = new Intent(this, UserThemeActivity.class);
				gameIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				gameIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(gameIntent);
				overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				break;
		}
	}

	@Override
	public void onPreDestroy() {
		// Releases view references, the pending id list, the container's children and the ad
		// objects when the screen goes away.
		clearViewRefs();
		removeLayoutListener();
		if(screenRouter!=null) {
			screenRouter = null;
		}
		if (pendingThemeIds != null) {
			pendingThemeIds.removeAllElements();
			pendingThemeIds = null;
		}
		if (containerLayout != null) {
			containerLayout.removeAllViews();
			containerLayout = null;
		}
		if (adLoader != null) {
			adLoader = null;
		}
	}

	@Override
	public void onPurchaseStart() {
		setAdVisible(false);
	}

	@Override
	public void refreshBoard() {

		// The unlock is written to the database before the dialog shows. The in-memory unlock,
		// download start and counter update run in positiveTask, which the dismiss listener posts
		// once, however the dialog closes.
		this.selectedHolder = (FriendThemeAdapter.ThemeViewHolder) storyList.findViewHolderForAdapterPosition(GameConfig.pendingThemePosition);
		// Seconds since the epoch, shared by the database row and the in-memory CoinEntry so both
		// carry the same unlock time.
		final Long timestamp = System.currentTimeMillis() / 1000;
		String themeName = storage.getDatabase().getThemeName(GameConfig.pendingThemeId);
		storage.getDatabase().insertUnlockTheme(GameConfig.pendingThemeId, timestamp.toString(), GameConfig.RewardSource.VIDEO.ordinal());
		Runnable positiveTask = new Runnable() {
			@Override
			public void run() {
				storage.getUnlockedThemes().put(GameConfig.pendingThemeId, new CoinEntry(GameConfig.pendingThemeId, timestamp.toString(), GameConfig.RewardSource.COINS.ordinal()));
				themeAdapter.startDownload(GameConfig.pendingThemeId, selectedHolder.downloadProgress, selectedHolder.nameText);
				resetTouchPosition();
				// Adds one to the preference counting themes unlocked by watching a video.
				int themeUnlocked = Prefs.getInt(getBaseContext(), "count_level_unlock_by_watch_video", 0);
				themeUnlocked++;
				Prefs.putInt(getBaseContext(), "count_level_unlock_by_watch_video", themeUnlocked);
				themeAdapter.notifyDataSetChanged();
			}
		};
		Runnable negativeTask = new Runnable() {
			@Override
			public void run() {
				// negative click task
			}
		};
		// Both button tasks are the empty negativeTask, so the unlock work runs only from the
		// dismiss listener.
		final CommonAlertDialog alert = new CommonAlertDialog(this, negativeTask, negativeTask, false,
				getResources().getString(R.string.theme_unlocked),
				themeName + " " + getResources().getString(R.string.theme_unlocked),
				getResources().getString(R.string.ok));
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				new Handler().post(positiveTask);
			}
		});
		alert.show();

	}

	public void loadAdView() {
		runOnUiThread(new Thread() {
			public void run() {
				try {
					// Attaches the banner to adLayout on the UI thread. Failures are ignored and
					// leave no banner.
					adLoader = BannerAd.getInstance(UserThemeListActivity.this);
					adLoader.attachToContainer(adLayout);

				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onStringEvent(String stringInfo) {

		logEvent("User_Friend_Theme_List", "Friend_Theme_open");
		// Records the id that onNotice will send to the board, then asks InterstitialAd to run the
		// "gotoUserThemeBoard" action.
		selectedThemeId=stringInfo;
		GameConfig.rateDialogShown=true;
		screenRouter = InterstitialAd.getInstance(this);
		if(screenRouter!=null) {
			screenRouter.showForAction("gotoUserThemeBoard");
		}
	}

	@Override
	public void onKeyPressed(int keyCode, KeyEvent event) {
		// Back closes the screen with the reverse slide. Other keys are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

				GameConfig.rateDialogShown=true;
				finish();
				overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);

			return;
		}
	}

	@Override
	public void init() {
		// startTime is reset on every init. The theme-update, layout and ad work runs only while
		// firstLaunch holds, in that order.
		startTime = System.currentTimeMillis();
		GameConfig.achievementsEnabled = checkAchievementsEnabled();
		if (firstLaunch) {
			handleThemeUpdate();
			applyLayoutSizes();
			refreshAdsIfDue();
		}

	}
	public void showUnlockDialog(int themeId, int position, String title) {
		// Kept in unlockDialog so reward callbacks can reach it through updateDialogProgress.
		unlockDialog = new EarnCoinsDialog(this, 2, 50, getResources().getString(R.string.unlock) + "\n\"" + title + "\"", themeId, position);
		unlockDialog.show();
	}
	public void updateDialogProgress(int coinsAwarded) {
		// Dialog updates are skipped once the activity is finishing, or when no unlock dialog was opened.
		if (!isFinishing() && unlockDialog != null) {
			// The balance changes only while the dialog is showing, but the reward message goes to
			// claimDialog whenever claimDialog exists.
			if (this.unlockDialog.claimDialog != null && this.unlockDialog.isShowing()) {
				this.unlockDialog.onBalanceChanged(coinsAwarded);
			}
			if(unlockDialog.claimDialog!=null){
				unlockDialog.claimDialog.showRewardMessage(coinsAwarded);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		// Request 10007 refreshes the list after the board returns, and 64206 goes to
		// FacebookManager's callback manager. Every request code also reaches AchievementManager
		// below.
		if (requestCode != 10007) {
			if (requestCode == 64206) {
				FacebookManager.getCallbackManager().onActivityResult(requestCode, resultCode, intent);
			}
		} else if (themeAdapter != null) {
			themeAdapter.notifyDataSetChanged();
		}

		AchievementManager.getInstance(this).onActivityResult(requestCode, resultCode, intent);

       if (requestCode == 99) {
            // Any other result than Activity.RESULT_OK is logged as zero invitations.
            if (resultCode == Activity.RESULT_OK) {
                // Logs how many invitation ids the result carries.
                int numberOfSelectedIds = InvitationResults.getInvitationIds(resultCode, intent).length;
                UserThemeListActivity.logEvent("Puzzle_List_Screen", numberOfSelectedIds + " Invitations Sent");
            } else {
                UserThemeListActivity.logEvent("Puzzle_List_Screen", "0 Invitations Sent");
            }
        }
    }
	@Override
	public void onClick(View view) {

		// The click sound plays on every click, but no action runs while GameConfig.tutorialShown
		// is true.
		AdTimer.playSound(GameConfig.clickSound);
		if (!GameConfig.tutorialShown) {
			switch (view.getId()) {
				case R.id.ivLike:
					if (!isFinishing()) {
						showLikeDialog();
					}
					return;
				case R.id.btnSubmitId:
					GameActivity.logEvent("User_Friend_Theme_List", "User_Theme_ID_Submit");
					fetchTheme(themeIdInput.getText().toString());
					return;
				default:
					return;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_theme_list);
		// The database is created here if absent, before setupThemeList or any fetch reads it.
		if (storage.getDatabase() == null) {
			storage.setDatabase(new UserThemeDatabase(this));
		}
		headingLayout = findViewById(R.id.rlHeading);
		logoImage = findViewById(R.id.ivwordsearch);
		likeImage = findViewById(R.id.ivLike);
		likeImage.setOnClickListener(this);
		adLayout = findViewById(R.id.lladView);

		storyTabText = findViewById(R.id.tvStoryTabContainer);
		retryButton = findViewById(R.id.btnStoryThemeRetry);
		retryButton.setOnClickListener(this);
		friendsThemesText = findViewById(R.id.tvFriendsThemes);
		// Bound before a possible referral fetchTheme call below, which clears this field.
		themeIdInput = findViewById(R.id.etPutUserThemeId);
		themeIdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's Next and Done actions submit. Returning false leaves
				// other actions to default handling.
				if (actionId != EditorInfo.IME_ACTION_NEXT && actionId != EditorInfo.IME_ACTION_DONE) {
					return false;
				}
				fetchTheme(themeIdInput.getText().toString());
				return true;
			}
		});
		themeIdInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addLayoutListener();
			}
		});
		Button submitButton = findViewById(R.id.btnSubmitId);
		submitButton.setOnClickListener(this);
		activity = this;
		toastContext = this;
		requestHelper = new ThemeDataStore(getApplicationContext());
		prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		storyList = findViewById(R.id.lvStoryPuzzle);
		if (getIntent().hasExtra("themeid")) {
			// Set before the fetch starts, because the handler reads it to open the board directly
			// instead of rebuilding the list.
			isFromThemeReferrer = true;
			fetchTheme(getIntent().getStringExtra("themeid"));
		}

		// Runs last because it needs storyList and the database set above.
		setupThemeList();
	}

	@Override
	protected void onRestart() {
		// AdTimer hears of the restart before super runs. firstLaunch then turns false, so later
		// init calls skip the first-start setup.
		AdTimer.onAppRestart();
		super.onRestart();
		firstLaunch = false;
	}

  @Override
    protected void onResume() {
        super.onResume();
        // Premium users skip AdPurchaseGate. Every resume then requests the "goBackScreen"
        // interstitial action.
        if (!GameConfig.premiumUnlocked) {
            new AdPurchaseGate(this);
        }
        sendGoBack();
    }

	@Override
	public void onRewardEarned(int coinAmount) {
		// Earned coins go to the hint count and to any open unlock dialog.
		setHintCount(getHintCount() + coinAmount);
		updateDialogProgress(coinAmount);
	}

	@Override
	public void onAdResult(boolean success, int coinAmount) {
		// The success flag is not read; coinAmount is added the same way as in onRewardEarned.
		setHintCount(getHintCount() + coinAmount);
		updateDialogProgress(coinAmount);
	}
}
