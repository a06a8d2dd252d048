/*
 * Runs the main puzzle-list screen. It shows story puzzle themes from local storage, then
 * refreshes them from a server loader on a background thread, retrying up to three times while the
 * list is still empty. The same screen can swap the theme list for a Facebook friend leaderboard
 * sorted by score, and the back key swaps it back. Clicks, ad callbacks and reward callbacks all
 * come in through the overridden GameActivity hooks. A null puzzleAdapter means the list must be
 * rebuilt. GameConfig.pendingThemeId and pendingThemePosition must be set before an unlock reward
 * or login callback arrives.
 */
package word.search.puzzle.game;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import achievements.AchievementManager;

import ads.BannerAd;
import ads.InterstitialAd;
import ads.NativeAdManager;

import app.common.GameConfig;

import app.core.CoinEntry;
import app.core.FriendEntry;
import app.core.ThemeLoader;

import app.dialogs.AdPurchaseGate;
import app.dialogs.CommonAlertDialog;
import app.dialogs.EarnCoinsDialog;
import app.dialogs.ShareInviteDialog;

import app.facebook.FacebookManager;

import invites.InvitationResults;

import store.ThemeDataStore;

import prefs.Prefs;

import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.Vector;

/**
 * Relies on members inherited from GameActivity: storage, the scaleHeight/scaleWidth helpers,
 * coins, openSplash and the network helpers. onCreate binds the views and calls refreshAll; init
 * does the first-launch scaling and ad setup.
 */
public class MainActivity extends GameActivity {
    /**
     * Static so other classes can reach the in-house promo container without an instance; onCreate
     * reassigns it each time the activity is created.
     */
    public static LinearLayout inHouseLayout;
    private RecyclerView storyPuzzleList;
    private RecyclerView friendList;
    private RelativeLayout settingsPuzzlesLayout;

    /**
     * View fields are bound in onCreate; clearViewReferences nulls only part of them when the
     * activity is destroyed.
     */
    private TextView friendInviteText = null, storyHintText = null, storyTabText = null, storyThemeExpireText = null, headingScoreText = null, headingPuzzleText = null, inviteText = null, expertModeText = null, expertTagText = null;
    private RelativeLayout headingLayout = null, inviteLeaderBoardLayout = null, friendInviteLayout = null, storyThemeExpireLayout = null, inviteLayout = null;
    private LinearLayout bannerLayout = null, adViewLayout = null, hintViewLayout = null, leaderBoardLayout = null, achievementLayout = null, friendListLayout = null, expertLayout = null;
    private ImageView likeImage = null, addUserThemeImage = null, fbFriendImage = null, settingsImage = null, wordSearchImage = null;
    private Button retryButton = null;

    Context context = null;
    Activity activity;
    long startTime;
    private RelativeLayout themeContainerLayout = null;
    private FriendListAdapter friendAdapter = null;
    /**
     * A null value tells refreshPuzzleList to rebuild the list from storage; checkExpertMode and a
     * successful server reload null it on purpose to force that rebuild.
     */
    private PuzzleRoomAdapter puzzleAdapter = null;
    private Timer timer = null;
    private android.app.AlertDialog.Builder dialogBuilder = null;
    private android.app.AlertDialog dialog = null;
    private Vector<String> pendingItems = null;

    /**
     * The container is shown only when visible is true and neither premiumUnlocked nor
     * messageShown is set, so passing false always gives GONE. Exceptions, such as a view that is
     * not bound yet, are swallowed.
     */
    private void setAdVisible(boolean visible) {
        try {
            adViewLayout.setVisibility(visible && !GameConfig.premiumUnlocked && !GameConfig.messageShown ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Same pattern as setAdVisible, without the premium checks; a failure such as an unbound
     * static layout is ignored.
     */
    private void setInHouseVisible(boolean visible) {
        try {
            inHouseLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Pressing OK clears the "welcome_theme_dialog" preference, so the help dialog opened after a
     * successful server reload stops appearing; the other button does nothing.
     */
    private void showThemeHelpDialog() {
        try {
            Runnable okRunnable = new Runnable() {
                @Override
                public void run() {
                    Prefs.saveBoolean(MainActivity.this,"welcome_theme_dialog",false);
                }
            };
            Runnable notOkRunnable = new Runnable() {
                @Override
                public void run() {
                }
            };
            CommonAlertDialog helpDialog = new CommonAlertDialog(this, okRunnable, notOkRunnable, true, null, getResources().getString(R.string.theme_help), getResources().getString(R.string.ok));
            helpDialog.show();
        } catch (Exception ex) {
            GameActivity.logException(ex);
        }
    }

    /**
     * Despite its name, this loads the banner ad through loadStoryBoardAds. If AdTimer holds a
     * positive ad time, the banner loads only once that time has passed: with adTime = now + 5000
     * ms the difference is 5000 and nothing loads. An ad time of zero or less loads at once.
     * Offline, it goes to showNoNetwork instead.
     */
    private void showInterstitialIfNeeded() {
        if (Prefs.isOnline(getBaseContext())) {
            if (!GameConfig.premiumUnlocked) {
                if (!GameConfig.messageShown) {
                    if (AdTimer.getAdTime() > 0) {
                        if (AdTimer.getAdTime() - System.currentTimeMillis() <= 0) {
                            loadStoryBoardAds();
                        }
                    } else {
                        loadStoryBoardAds();
                    }
                }
            }
        } else {
            showNoNetwork();
        }
    }

    /**
     * Expert mode unlocks once five games are finished. Once the "expert_mode_checked" preference
     * is true, later calls skip counting and just set GameConfig.expertMode. Example: 3 finished
     * games gives completedRequired 2 and the formatted message; 4 gives 1 and the singular
     * message.
     */
    private void checkExpertMode() {
        try {
            boolean expertMode = Prefs.getBoolean(this,"expert_mode_checked",false);
            if (!expertMode) {
                expertLayout.setVisibility(View.VISIBLE);
                expertModeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(14));
                boolean completed = storage.getProvider().countFinishedGames() >= 5;
                // On unlock, the preference is written before refreshPuzzleList runs, so the
                // checkExpertMode call inside that rebuild takes the already-unlocked branch and
                // does not unlock again.
                if (completed) {
                    expertMode = true;
                    Prefs.putBoolean(this,"expert_mode_checked",expertMode);
                    GameConfig.expertMode = true;
                    expertModeText.setText(getString(R.string.expert_mode_unlocked));
                    expertTagText.setVisibility(View.VISIBLE);
                    GameActivity.logEvent("Puzzle_List_Screen", "Expert_mode_Unlocked");

                    if (puzzleAdapter != null) {
                        puzzleAdapter = null;
                    }
                    refreshPuzzleList();
                } else {
                    // Recounts finished games instead of reusing the earlier count, so the
                    // provider is queried twice on this path.
                    int completedRequired = 5 - storage.getProvider().countFinishedGames();
                    if (completedRequired == 1) {
                        expertModeText.setText(getResources().getString(R.string.msg_expert_mode_1));
                    } else {
                        expertModeText.setText(getResources().getString(R.string.msg_expert_mode, String.valueOf(completedRequired)));
                    }

                    if (puzzleAdapter != null) {
                        puzzleAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                GameConfig.expertMode = true;
                if (puzzleAdapter != null) {
                    puzzleAdapter.notifyDataSetChanged();
                }
            }

        } catch (Exception ex) {
            GameActivity.logException(ex);
        }
    }

    // Scales the header, its icons and the list texts to the screen size
    private void applyLayoutSizes() {
        // The Thread object is only used as a Runnable and is never started, so run() executes on
        // the UI thread, where layout params may be changed.
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                headingLayout.getLayoutParams().height = scaleHeight(65);
                BitmapDrawable bd;

                bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_logo_main);
                int iconHeight = bd.getBitmap().getHeight();
                int iconWidth = bd.getBitmap().getWidth();

                // The logo width is derived from its bitmap's aspect ratio. Example: headingHeight
                // 70 px with a 200×100 bitmap gives 70 * 200 / 100 = 140 px wide.
                int headingHeight = scaleHeight(35);
                int headingWidth = headingHeight * iconWidth / iconHeight;

                // Search Image
                wordSearchImage.getLayoutParams().height = headingHeight;
                wordSearchImage.getLayoutParams().width = headingWidth;

                // Like image
                likeImage.getLayoutParams().height = scaleHeight(25);
                likeImage.getLayoutParams().width = scaleHeight(25);

                // Add User Theme image
                addUserThemeImage.getLayoutParams().height = scaleHeight(30);
                addUserThemeImage.getLayoutParams().width = scaleHeight(30);

                // FB friend image
                fbFriendImage.getLayoutParams().height = scaleHeight(21);
                fbFriendImage.getLayoutParams().width = scaleHeight(21);

                // One LayoutParams instance is shared by the sound and share icons, so both get
                // the same 25-unit square.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scaleHeight(25), scaleHeight(25));
                soundImage.setLayoutParams(params);
                shareImage.setLayoutParams(params);

                // settings image
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(scaleHeight(25), scaleHeight(25));
                params1.setMargins(scaleWidth(8), 0, scaleWidth(8), 0);
                settingsImage.setLayoutParams(params1);

                // Invite friend layout container
                friendInviteLayout.getLayoutParams().height = scaleHeight(44);

                // Invite friend layout text
                friendInviteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(18));
                friendInviteText.setShadowLayer(1.0f, 2.0f, 2.0f, Color.rgb(0, 0, 0));
                friendInviteText.setTypeface(storage.getFonts().titleFont);

                // Expire text
                storyThemeExpireText.setTypeface(storage.getFonts().textFont);
                storyThemeExpireText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(14));

                headingScoreText.setText(getResources().getString(R.string.fb_friends));
                headingScoreText.setTypeface(storage.getFonts().textFont);
                headingScoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(16));

                headingPuzzleText.setText(getResources().getString(R.string.fb_score));
                headingPuzzleText.setTypeface(storage.getFonts().textFont);
                headingPuzzleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(16));

                inviteText.setText(getResources().getString(R.string.invite_fb));
                inviteText.setTypeface(storage.getFonts().textFont);
                inviteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(18));

                expertLayout.getLayoutParams().height = scaleHeight(25);
            }
        });
    }

    /**
     * Empties the cached theme collection and the story list, then asks the provider to reload
     * theme types, themes and unlocked themes; the null and size checks only skip clearing
     * collections that are null or already empty.
     */
    private void clearCaches() {
        if (storage.getCachedThemes() != null && storage.getCachedThemes().size() > 0) {
            storage.getCachedThemes().clear();
        }

        storage.getProvider().loadThemeTypes();

        if (storage.getStoryList() != null && storage.getStoryList().size() > 0) {
            storage.getStoryList().removeAllElements();
        }

        storage.getProvider().loadThemes();
        storage.getProvider().loadUnlockedThemes();
    }

    /**
     * Called on every resume. It asks the interstitial singleton to run the "goBackScreen" action;
     * onNotice below has no case for that name, so nothing here reacts when it completes.
     */
    private void initInterstitialAd() {
        interstitialAd = InterstitialAd.getInstance(this);
        if (interstitialAd != null) {
            interstitialAd.showForAction("goBackScreen");
        }
    }

    private void refreshPuzzleList() {
        try {
            // Expired stories are counted against the current time in seconds and kept in
            // GameConfig.expiredThemeCount. A count of 1 gives the singular message; more gives
            // the count-formatted one.
            GameConfig.expiredThemeCount = storage.getProvider().deleteExpired(System.currentTimeMillis() / 1000);
            if (GameConfig.expiredThemeCount > 0) {
                storyThemeExpireLayout.setVisibility(View.VISIBLE);
                if (GameConfig.expiredThemeCount == 1)
                    storyThemeExpireText.setText(getResources().getString(R.string.stories_expired));
                else
                    storyThemeExpireText.setText(getResources().getString(R.string.stories_expired_multi, GameConfig.expiredThemeCount));
            } else {
                storyThemeExpireLayout.setVisibility(View.GONE);
            }

            // When an adapter already exists, only the expired-stories banner above is updated;
            // the list itself is rebuilt only when puzzleAdapter is null. checkExpertMode runs
            // first so GameConfig.expertMode is set before the adapter is built, and clearCaches
            // reloads storage before the adapter reads it.
            if (puzzleAdapter == null) {
                checkExpertMode();
                clearCaches();

                puzzleAdapter = new PuzzleRoomAdapter(MainActivity.this);
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                storyPuzzleList.setLayoutManager(llm);

                // Native Ad integration
                storyPuzzleList.setAdapter(NativeAdManager.createAdapter(this, puzzleAdapter));

                puzzleAdapter.notifyDataSetChanged();

                // An empty list hides the expert-mode banner and shows storyTabText as the
                // placeholder text.
                if (puzzleAdapter.getItemCount() == 0) {
                    expertLayout.setVisibility(View.GONE);
                    storyTabText.setVisibility(View.VISIBLE);
                } else
                    storyTabText.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // Any failure while building the list sends the user back to the splash screen through
            // openSplash.
            ex.printStackTrace();
            openSplash();
        }
    }

    /**
     * Called from onPreDestroy; only the fields listed here are nulled, and other view fields keep
     * their references.
     */
    private void clearViewReferences() {
        friendInviteText = null;
        storyTabText = null;
        storyThemeExpireText = null;
        headingLayout = null;
        friendInviteLayout = null;
        likeImage = null;
        addUserThemeImage = null;
        fbFriendImage = null;
        settingsImage = null;
        wordSearchImage = null;
        inviteLayout = null;
    }

    /**
     * Switches from the theme list to the friend leaderboard view, then loads friends. The login
     * listener is registered before login() so the result reaches it; friends load only when login
     * succeeds.
     */
    private void loginAndLoadFriends() {
        try {
            if (storyTabText.getVisibility() == View.VISIBLE)
                storyTabText.setVisibility(View.GONE);
            if (themeContainerLayout.getVisibility() == View.VISIBLE) {
                themeContainerLayout.setVisibility(View.GONE);
                friendListLayout.setVisibility(View.VISIBLE);
                inviteLayout.setVisibility(View.VISIBLE);
            }

            // Login if not already logged in
            if (FacebookManager.getInstance(MainActivity.this).isLoggedIn()) {
                loadFacebookFriends();
            } else {
                FacebookManager.getInstance(MainActivity.this).setShowLoading(false);
                FacebookManager.getInstance(MainActivity.this).setLoginListener(loginStatus -> {
                    if (loginStatus)
                        loadFacebookFriends();
                });

                FacebookManager.getInstance(MainActivity.this).login();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the leaderboard rows. The current player is always added first, so the list holds the
     * player plus storage.getFriends(), sorted by FriendScoreComparator. An item count of 1 means
     * only the player is listed and shows the no-friends-playing message.
     */
    private void populateFriendList() {
        try {
            if (friendAdapter != null)
                friendAdapter = null;

            Vector<FriendEntry> items = new Vector<>();
            // The player's row uses the id from FacebookManager, the name from AdTimer and a Graph
            // profile-picture address for a 100×100 square image.
            items.add(new FriendEntry(FacebookManager.getCurrentUserId(), AdTimer.getPlayerName(), true, "https://graph.facebook.com/" + FacebookManager.getCurrentUserId()+ "/picture?type=square&height=100&width=100"));
            if (items.size() > 0) {
                items.addAll(storage.getFriends());
                Collections.sort(items, new FriendScoreComparator());
            }

            friendAdapter = new FriendListAdapter(MainActivity.this, items);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            friendList.setLayoutManager(llm);
            friendList.setAdapter(friendAdapter);

            friendAdapter.notifyDataSetChanged();

            if (friendAdapter.getItemCount() == 0) {
                storyTabText.setText(getResources().getString(R.string.error_authentication_reopen));
                storyTabText.setVisibility(View.VISIBLE);
            } else if (friendAdapter.getItemCount() == 1) {
                storyTabText.setText(getResources().getString(R.string.fb_no_friend_playing));
                storyTabText.setVisibility(View.VISIBLE);
            } else {
                storyTabText.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            storyTabText.setText(getResources().getString(R.string.error_authentication_reopen));
            storyTabText.setVisibility(View.VISIBLE);
            ex.printStackTrace();
        }
    }

    /**
     * Orders rows by descending score. Each score is looked up by id in storage.getFriendScores(),
     * and the pair's first value is parsed as an int; a missing id counts as 0. Example: left 120
     * and right 80 give Integer.compare(80, 120) < 0, so left comes first. A non-numeric score
     * throws NumberFormatException out of the sort.
     */
    private class FriendScoreComparator implements Comparator<FriendEntry> {
        @Override
        public int compare(FriendEntry left, FriendEntry right) {
            int a = 0, b = 0;
            a = storage.getFriendScores().containsKey(left.getId()) ? Integer.parseInt(storage.getFriendScores().get(left.getId()).first) : 0;
            b = storage.getFriendScores().containsKey(right.getId()) ? Integer.parseInt(storage.getFriendScores().get(right.getId()).first) : 0;
            return Integer.compare(b, a);
        }
    }

    /**
     * The profile fetch completes asynchronously. Its completion listener moves to the UI thread
     * through the activity field set in onCreate before rebuilding the friend list.
     */
    private void loadFacebookFriends() {
        FacebookManager.getInstance(MainActivity.this).setShowLoading(true);
        FacebookManager.getInstance(MainActivity.this).fetchProfile();
        FacebookManager.getInstance(MainActivity.this).setCompletionListener(new FacebookManager.CompletionListener() {
            @Override
            public void onComplete() {
                activity.runOnUiThread(new Thread() {
                    @Override
                    public void run() {
                        try {
                            populateFriendList();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void showNoNetwork() {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Counts the automatic reloads made from onFailure. Once it reaches 3, a later failure with an
     * empty list shows the retry button instead of reloading again.
     */
    int retryCount = 0;

    /**
     * Creates a ThemeLoader on a new background thread. Both listener callbacks hop to the UI
     * thread before touching views or the adapter, and both do nothing to the list while
     * puzzleAdapter is null.
     */
    private void loadPuzzlesFromServer() {
        new Thread() {
            @Override
            public void run() {
                ThemeLoader themeLoader = new ThemeLoader(MainActivity.this);
                themeLoader.setListener(new ThemeLoader.ThemeLoadListener() {
                    @Override
                    public void onFailure() {
                        MainActivity.this.runOnUiThread(new Thread() {
                            @Override
                            public void run() {
                                // On failure with an empty list, the load is retried; for example,
                                // the fourth consecutive failure finds retryCount at 3 and shows
                                // the button. If themes are already listed, the retry button is
                                // hidden.
                                if (puzzleAdapter != null) {
                                    if (puzzleAdapter.getItemCount() == 0) {
                                        if (retryCount < 3) {
                                           retryCount++;
                                            loadPuzzlesFromServer();
                                        } else
                                            retryButton.setVisibility(View.VISIBLE);
                                    } else
                                        retryButton.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCompleted(boolean loaded) {
                        MainActivity.this.runOnUiThread(new Thread() {
                            @Override
                            public void run() {
                                if (puzzleAdapter != null) {
                                    // When new themes were loaded, the adapter is nulled so
                                    // refreshPuzzleList rebuilds it from reloaded storage. The
                                    // first-time help dialog follows only while the
                                    // "welcome_theme_dialog" flag is set and the activity is not
                                    // finishing.
                                    if (loaded) {
                                        puzzleAdapter = null;
                                        refreshPuzzleList();
                                        if (Prefs.getFlag(MainActivity.this,"welcome_theme_dialog")) {
                                            if (!isFinishing())
                                                showThemeHelpDialog();
                                        }
                                    } else {
                                        puzzleAdapter.notifyDataSetChanged();
                                    }
                                }

                                GameActivity.logEvent("Puzzle_List_Screen", "Puzzle_Download_End");
                            }
                        });
                    }
                });
                // The listener is attached before reload() so that its callbacks can be delivered.
                themeLoader.reload();

                GameActivity.logEvent("Puzzle_List_Screen", "Puzzle_Download_Start");
            }
        }.start();
    }

    /**
     * Shows the locally stored themes at once, then starts the server refresh, which rebuilds the
     * list if new themes arrive.
     */
    private void refreshAll() {
        refreshPuzzleList();
        loadPuzzlesFromServer();
    }

    /**
     * When the launching intent's "data" extra equals "themeupdate", ignoring case, the stored
     * last-theme-check time is reset to 0. Missing extras and exceptions are ignored.
     */
    private void checkThemeUpdateIntent() {
        try {
            String action = getIntent().getStringExtra("data");
            if (action != null) {
                if (action.equalsIgnoreCase("themeupdate")) {
                    AdTimer.setLastThemeCheck(0L);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Opens the share/invite dialog in mode 0 on each call; the like-icon click reaches this only
     * while the activity is not finishing.
     */
    private void showRateDialog() {
        ShareInviteDialog rateDialog = new ShareInviteDialog(this, 0);
        rateDialog.show();
    }

    ImageView soundImage = null;
    ImageView shareImage = null;
    CoinRewardDialog coinRewardDialog = null;
    /**
     * Created in showUnlockDialog and read by updateHintProgress when coins are added.
     */
    public EarnCoinsDialog hintDialog = null;

    int counter = 0;
    /**
     * Set when the back key closes the screen.
     */
    private boolean finishing = false;
    /**
     * Stays true until the first onRestart, so init's first-launch work runs only before the
     * activity has been restarted.
     */
    private boolean firstLaunch = true;

    /**
     * Start time and the achievements flag are refreshed on every call. Intent handling, layout
     * scaling, the hint view and the banner check run only while firstLaunch is still true.
     */
    @Override
    public void init() {
        startTime = System.currentTimeMillis();

        GameConfig.achievementsEnabled = areAchievementsEnabled();
        if (firstLaunch) {
            checkThemeUpdateIntent();
            applyLayoutSizes();

            if (hintViewLayout != null)
                hintViewLayout.setVisibility(View.VISIBLE);

            showInterstitialIfNeeded();
        }
    }

    @Override
    protected void onRestart() {
        // AdTimer is notified before the superclass restart logic runs.
        AdTimer.handleRestart();
        super.onRestart();
        firstLaunch = false;
    }

    /**
     * Each resume requests the "goBackScreen" interstitial. Non-premium users get an
     * AdPurchaseGate, whose instance is not kept, and a native ad load. Premium users have both ad
     * containers hidden through onPurchaseStart.
     */
    @Override
    protected void onResume() {
        super.onResume();

        initInterstitialAd();
        if (!GameConfig.premiumUnlocked) {
            new AdPurchaseGate(this);
            NativeAdManager.loadAds(this);
        } else {
            onPurchaseStart();
        }
    }

    @Override
    public void onPausePrep() {
    }

    public void onPauseResume() {
    }

    private BannerAd bannerAd = null;

    /**
     * Attaches the shared banner to adViewLayout on the UI thread; any exception from the ad
     * library is ignored, so a failed ad leaves the screen unchanged.
     */
    public void loadStoryBoardAds() {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                try {
                    bannerAd = BannerAd.getInstance(MainActivity.this);
                    bannerAd.attachToContainer(adViewLayout);
                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    public void refreshBoard() {
        // The unlock time is stored in seconds, as text. GameConfig.pendingThemeId is used as the
        // theme key and pendingThemePosition as the list position, so both must be set before the reward
        // arrives.
        Long unlockTime = System.currentTimeMillis() / 1000;
        String info = storage.getProvider().getThemeName(GameConfig.pendingThemeId);
        // The unlock is written to the provider and the list refreshed before the dialog appears,
        // so the row already shows as unlocked behind it.
        storage.getProvider().insertUnlockTheme(GameConfig.pendingThemeId, unlockTime.toString(), GameConfig.RewardSource.VIDEO.ordinal());
        puzzleAdapter.notifyDataSetChanged();
        Runnable okRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The in-memory unlocked map gets an entry under the same theme id and unlock
                    // time as the stored one.
                    storage.getUnlockedThemes().put(GameConfig.pendingThemeId, new CoinEntry(GameConfig.pendingThemeId, unlockTime.toString(), GameConfig.RewardSource.COINS.ordinal()));
                    // The holder is null when the row is not currently laid out; downloadTheme
                    // then receives null views.
                    PuzzleRoomAdapter.RoomViewHolder h = (PuzzleRoomAdapter.RoomViewHolder) storyPuzzleList.findViewHolderForAdapterPosition(GameConfig.pendingThemePosition);

                    final RelativeLayout downloadLayout = (h != null) ? h.downloadLayout : null;
                    final TextView nameText = (h != null) ? h.nameText : null;

                    puzzleAdapter.downloadTheme(GameConfig.pendingThemePosition, GameConfig.pendingThemeId, downloadLayout, nameText);
                    resetTouchPosition();
                    // Increase count_level_unlock_by_watch_video
                    int countLevel = Prefs.getInt(getBaseContext(), "count_level_unlock_by_watch_video", 0);
                    Prefs.putInt(getBaseContext(), "count_level_unlock_by_watch_video", countLevel + 1);
                    puzzleAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    GameActivity.logException(ex);
                }
            }
        };
        Runnable notOkRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        // Both dialog buttons get the empty runnable. The unlock work in okRunnable runs only from
        // the dismiss listener, posted through a new Handler so it runs after the dismiss callback
        // has returned.
        CommonAlertDialog dialog = new CommonAlertDialog(this, notOkRunnable, notOkRunnable, false, getResources().getString(R.string.theme_unlocked), info + " " + getResources().getString(R.string.theme_unlocked), getResources().getString(R.string.ok));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                (new Handler()).post(okRunnable);
            }
        });
        dialog.show();
    }

    // A Facebook login started from a theme row finishes that row's unlock.
    @Override
    public void onFacebookLoggedIn() {
        // The row holder may be null when the row is off screen; null views are passed to
        // unlockTheme in that case.
        PuzzleRoomAdapter.RoomViewHolder h = (PuzzleRoomAdapter.RoomViewHolder) storyPuzzleList.findViewHolderForAdapterPosition(GameConfig.pendingThemePosition);
        puzzleAdapter.unlockTheme(GameConfig.pendingThemeId, GameConfig.pendingThemePosition, h != null ? h.downloadLayout : null, h != null ? h.nameText : null);
    }

    /**
     * Adds the reward to the coin balance and forwards the amount to any open hint dialog; an
     * amount of 0 leaves the balance unchanged.
     */
    @Override
    public void onRewardEarned(int amount) {
        setCoins(getCoins() + amount);
        updateHintProgress(amount);
    }

    /**
     * Credits the amount whatever the completed flag says, the same way as onRewardEarned.
     */
    @Override
    public void onAdResult(boolean completed, int amount) {
        setCoins(getCoins() + amount);
        updateHintProgress(amount);
    }

    /**
     * Does nothing once the activity is finishing. The balance update needs the claim dialog to
     * exist and the hint dialog to be showing; the reward message needs only the claim dialog.
     */
    public void updateHintProgress(int amount) {
        if (!isFinishing()) {
            if (hintDialog.claimDialog != null && hintDialog.isShowing()) {
                hintDialog.onBalanceChanged(amount);
            }

            if (hintDialog.claimDialog != null) {
                hintDialog.claimDialog.showRewardMessage(amount);
            }
        }
    }

    /**
     * The message is the "unlock" string, a newline, then the quoted puzzle name; for example,
     * puzzleName Animals gives unlock, newline, "Animals". Each call replaces the hintDialog
     * reference.
     */
    public void showUnlockDialog(int levelNumber, int puzzleCost, String puzzleName) {
        String msg = getResources().getString(R.string.unlock) + "\n\"" + puzzleName + "\"";
        hintDialog = new EarnCoinsDialog(this, 2, 50, msg, levelNumber, puzzleCost);
        hintDialog.show();
    }

    /**
     * Hides both ad containers while a purchase is active.
     */
    @Override
    public void onPurchaseStart() {
        setAdVisible(false);
        setInHouseVisible(false);
    }

    @Override
    public void onPurchaseExpired() {
        // GameActivity calls this from its purchase Timer's thread; views change on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setAdVisible(true);
                setInHouseVisible(true);
            }
        });
        // Runs on the calling thread, which can be the timer thread, because loadStoryBoardAds and
        // showNoNetwork both post their view work to the UI thread.
        showInterstitialIfNeeded();
    }

    InterstitialAd interstitialAd = null;

    /**
     * Saves the tapped row's position and title in fields, which the "gotoStoryBoard" case of
     * onNotice reads when it opens the story board.
     */
    @Override
    public void onNamedEvent(int position, String title) {
        themePosition = position;
        storyThemeName = title;

        GameConfig.rateDialogShown = true;
        interstitialAd = InterstitialAd.getInstance(this);
        if (interstitialAd != null) {
            interstitialAd.showForAction("gotoStoryBoard");
        }
    }

    @Override
    public void onNotice(final String notice) {
        switch (notice) {
            // setFlags replaces every flag added before it, so this intent ends up with only
            // CLEAR_TOP and NO_ANIMATION. Request code 10002 is used here.
            case "goSettingScreen":
                GameConfig.mainActivityClass = SettingsActivity.class;
                intent = new Intent(this, GameConfig.mainActivityClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, 10002);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                break;

            // The title is passed as the "info" extra and the position as a string extra. Request
            // code 10007 makes onActivityResult recheck expert mode when the story board returns.
            case "gotoStoryBoard":
                final String title = storyThemeName;
                GameConfig.rewardActivityClass = BoardStoryActivity.class;
                intent = new Intent(this, GameConfig.rewardActivityClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("info", title);
                intent.putExtra("theme_position", String.valueOf(themePosition));
                startActivityForResult(intent, 10007);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                break;
        }
    }

    /**
     * Only the "settings" message is handled; any other value is ignored.
     */
    @Override
    public void onPushMessage(String notice) {
        Intent intent;
        switch (notice) {
            case "settings":
                intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                break;
        }
    }


    /**
     * Back from the friend leaderboard (theme container GONE) returns to the theme list. On the
     * theme list, a pending login on the adapter is only cleared; otherwise the activity finishes
     * with the reverse slide animation.
     */
    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (themeContainerLayout.getVisibility() == View.GONE) {
                if (storyTabText.getVisibility() == View.VISIBLE)
                    storyTabText.setVisibility(View.GONE);
                friendListLayout.setVisibility(View.GONE);
                inviteLayout.setVisibility(View.GONE);
                themeContainerLayout.setVisibility(View.VISIBLE);

                if (puzzleAdapter != null) {
                    puzzleAdapter.notifyDataSetChanged();
                }
            } else {
                if (puzzleAdapter != null && puzzleAdapter.loginPending) {
                    puzzleAdapter.loginPending = false;
                } else {
                    finishing = true;
                    GameConfig.rateDialogShown = true;
                    finish();
                    overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The click sound plays on every click, then all handling is skipped while
     * GameConfig.tutorialShown is true.
     */
    @Override
    public void onClick(View view) {
        AdTimer.playSound(GameConfig.clickSound);
        if (GameConfig.tutorialShown)
            return;

        switch (view.getId()) {
            case R.id.ivwordsearch:
                if (storyTabText.getVisibility() == View.VISIBLE)
                    storyTabText.setVisibility(View.GONE);
                if (themeContainerLayout.getVisibility() == View.GONE) {
                    friendListLayout.setVisibility(View.GONE);
                    inviteLayout.setVisibility(View.GONE);
                    themeContainerLayout.setVisibility(View.VISIBLE);
                    if (puzzleAdapter != null)
                        puzzleAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.fbFriend:
                if (isNetworkAvailable()) {
                    if (FacebookManager.getInstance(MainActivity.this).isLoggedIn()) {
                        loginAndLoadFriends();
                    } else {
                        // Before a first login, a privacy dialog is shown. Its connect button
                        // starts the login and friend load; its other button opens the privacy
                        // policy page in a browser.
                        Runnable okRunnable = new Runnable() {
                            @Override
                            public void run() {
                                loginAndLoadFriends();
                            }
                        };
                        Runnable notOkRunnable = new Runnable() {
                            @Override
                            public void run() {
                                String url = "https://www.puzzlestudio.example/privacy";
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                        };
                        CommonAlertDialog dialog = new CommonAlertDialog(this, okRunnable, notOkRunnable, getResources().getString(R.string.fb_login_privacy_dialog_title), getResources().getString(R.string.fb_login_privacy_dialog_msg), getResources().getString(R.string.connect), getResources().getString(R.string.privacy_policy));
                        dialog.show();
                    }
                } else {
                    showNoNetworkDialog();
                } GameActivity.logEvent("Puzzle_List_Screen", "Facebook_Leaderboard");
                break;
            case R.id.invite:
                if (isNetworkAvailable()) {
                    if (FacebookManager.getInstance(MainActivity.this).isLoggedIn()) {
                        FacebookManager.getInstance(MainActivity.this).sendGameRequest(MainActivity.this);
                    } else {
                        // The game request is sent only after a successful login result.
                        FacebookManager.getInstance(MainActivity.this).setLoginListener(new FacebookManager.LoginListener() {
                            @Override
                            public void onLoginResult(boolean loginStatus) {
                                if (loginStatus)
                                    FacebookManager.getInstance(MainActivity.this).sendGameRequest(MainActivity.this);
                            }
                        });
                        FacebookManager.getInstance(MainActivity.this).login();
                    }
                } else {
                    showNoNetworkDialog();
                }
                break;
            case R.id.ivLike:
                if (!isFinishing()) {
                    showRateDialog();
                }
                break;
            case R.id.ivAddUserTheme:
                GameConfig.rateDialogShown = true;
                GameActivity.logEvent("Puzzle_List_Screen", "User_Theme_Button");
                intent = new Intent(MainActivity.this, UserOwnThemeListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                break;
            case R.id.rlFriendInvite:
                // Sends the game request directly, without checking login state or network, and
                // clears the tutorial flag first.
                ShareInviteDialog.facebookShared = true;
                GameActivity.logEvent("Friends", "Invitation_Initiated_Facebook");
                GameConfig.tutorialShown = false;
                FacebookManager.getInstance(MainActivity.this).sendGameRequest(MainActivity.this);
                break;
            case R.id.rl_settings_puzzles:
                GameConfig.rateDialogShown = true;
                // Settings are opened only through the interstitial action "goSettingScreen",
                // which onNotice turns into the settings intent.
                InterstitialAd.getInstance(this).showForAction("goSettingScreen");
                break;
            case R.id.btnStoryThemeRetry:
                // Hides the button and reloads on demand; retryCount is left as it is.
                if (retryButton != null) {
                    retryButton.setVisibility(View.GONE);
                }
                loadPuzzlesFromServer();
                break;
        }
    }

    /**
     * Drops references held by this activity and tears down the native ad adapter before
     * destruction; the ad singletons themselves are not destroyed here.
     */
    @Override
    public void onPreDestroy() {
        clearViewReferences();
        timer = null;
        if (bannerAd != null) {
            bannerAd = null;
        }

        if (interstitialAd != null) {
            interstitialAd = null;
        }

        NativeAdManager.destroyAdapter();

        dialogBuilder = null;
        dialog = null;

        if (pendingItems != null) {
            pendingItems.removeAllElements();
            pendingItems = null;
        }

        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
            bannerLayout = null;
        }
    }

    /**
     * Views are bound before refreshAll, because refreshPuzzleList uses storyThemeExpireLayout,
     * storyPuzzleList, expertLayout and storyTabText.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        headingLayout = findViewById(R.id.rlHeading);
        wordSearchImage = findViewById(R.id.ivwordsearch);
        wordSearchImage.setOnClickListener(this);

        soundImage = findViewById(R.id.ivSound);
        soundImage.setVisibility(View.GONE);
        soundImage.setOnClickListener(this);
        shareImage = findViewById(R.id.ivShare);
        shareImage.setOnClickListener(this);
        likeImage = findViewById(R.id.ivLike);
        likeImage.setOnClickListener(this);
        addUserThemeImage = findViewById(R.id.ivAddUserTheme);
        addUserThemeImage.setOnClickListener(this);

        fbFriendImage = findViewById(R.id.fbFriend);
        fbFriendImage.setOnClickListener(this);

        settingsPuzzlesLayout = findViewById(R.id.rl_settings_puzzles);
        settingsPuzzlesLayout.setOnClickListener(this);
        settingsImage = findViewById(R.id.ivSettings);

        adViewLayout = findViewById(R.id.lladView);
        hintViewLayout = findViewById(R.id.llhintView);

        friendInviteLayout = findViewById(R.id.rlFriendInvite);
        friendInviteLayout.setOnClickListener(this);
        inviteLeaderBoardLayout = findViewById(R.id.inviteLeaderBoardParent);
        inviteLeaderBoardLayout.setVisibility(View.GONE);
        leaderBoardLayout = findViewById(R.id.llLeaderBoard);
        leaderBoardLayout.setOnClickListener(this);
        achievementLayout = findViewById(R.id.llAchievement);
        achievementLayout.setOnClickListener(this);
        friendListLayout = findViewById(R.id.llFriendlist);
        friendListLayout.setVisibility(View.GONE);

        headingScoreText = findViewById(R.id.tvHeadingScore);
        headingPuzzleText = findViewById(R.id.tvHeadingPuzzle);
        inviteText = findViewById(R.id.tvInvite);
        expertModeText = findViewById(R.id.tvExpartMode);
        friendInviteText = findViewById(R.id.tvFriendInvite);
        storyThemeExpireLayout = findViewById(R.id.rlStoryThemeExpire);
        expertLayout = findViewById(R.id.llExpert);
        expertTagText = findViewById(R.id.tvExpertTag);
        inviteLayout = findViewById(R.id.invite);
        inviteLayout.setOnClickListener(this);

        storyTabText = findViewById(R.id.tvStoryTabContainer);
        storyThemeExpireText = findViewById(R.id.tvStoryThemeExpire);
        retryButton = findViewById(R.id.btnStoryThemeRetry);
        retryButton.setOnClickListener(this);

        // Reset so that onClick does not ignore every click on this screen.
        GameConfig.tutorialShown = false;

        // The activity field is what loadFacebookFriends uses to get back to the UI thread.
        activity = this;
        context = this;

        themeStore = new ThemeDataStore(getApplicationContext());

        inHouseLayout = findViewById(R.id.inHouse);
        inHouseLayout.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inHouseLayout.getLayoutParams();
        // The view has not been laid out yet during onCreate, so getHeight() normally returns 0
        // here and the bottom margin is 0.
        layoutParams.setMargins(0, 0, 0, inHouseLayout.getHeight()); //substitute parameters for left, top, right, bottom
        inHouseLayout.setLayoutParams(layoutParams);

        achievementLayout.setOnClickListener(this);
        prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        themeContainerLayout = findViewById(R.id.rlThemeContainer);
        storyPuzzleList = findViewById(R.id.lvStoryPuzzle);
        friendList = findViewById(R.id.lvFriendlist);
        // Done last, once every view it touches is bound.
        refreshAll();
    }

    ThemeDataStore themeStore;
    SharedPreferences prefs;
    Intent intent;

    /**
     * storyThemeName and themePosition are written by onNamedEvent and read by onNotice.
     */
    private String storyThemeName = null;
    private int rewardCount = 0;
    private int storyCount = 0;
    private int storyOffset = 0;
    private int themePosition = 0;

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Code 10007 (story board closed) rechecks expert mode, since more games may now be finished.
     * Code 64206 goes to the Facebook callback manager. Every result is also passed to
     * AchievementManager. Code 99 logs the invite count; for example, three returned ids log "3
     * Invitations Sent", and any result other than OK logs 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10007) {
            checkExpertMode();
        } else if (requestCode == 64206) {
            FacebookManager.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }

        AchievementManager.getInstance(this).onActivityResult(requestCode, resultCode, data);

        if (requestCode == 99) {
            if (resultCode == Activity.RESULT_OK) {
                GameActivity.logEvent("Puzzle_List_Screen", InvitationResults.getInvitationIds(resultCode, data).length + " Invitations Sent");
            } else {
                GameActivity.logEvent("Puzzle_List_Screen", "0 Invitations Sent");
            }
        }
    }
}
