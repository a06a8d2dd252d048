/*
 * Application subclass that holds app-wide state: friend and theme collections, theme types and
 * coin records, plus the sound manager, fonts, two theme databases, and lazily created analytics
 * and purchase objects. onCreate makes the running instance the static singleton and allocates the
 * collections before it calls AppSetup.init. Many getters and setters are aliases that reach the
 * same field under the names the screens use. onTerminate empties and nulls the collections,
 * closes the game database and resets GameConfig's activity classes and flags.
 */
package word.search.puzzle.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import app.tutorial.GameTutorialHandler;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.core.ActivityHolder;
import app.core.CoinEntry;
import app.core.FriendEntry;
import app.core.Fonts;
import app.core.KeyValuePair;
import app.core.StoryEntry;
import app.core.StringPair;

import app.common.GameConfig;

import app.gamedb.GameDatabase;
import app.gamedb.UserThemeDatabase;

import app.setup.AppSetup;

import billing.PurchaseManager;

import settings.SoundManager;

import java.util.HashMap;
import java.util.Vector;

public class ApplicationStorage extends android.app.Application {

    // ==========================================================================
    // FIELDS
    private static ApplicationStorage instance = null;
    private SoundManager soundManager = null;
    private boolean ready = false;
    private boolean appExiting = false;
    private Vector<FriendEntry> friends = null;
    private Vector<FriendEntry> pending = null;
    private Vector<java.lang.Object> queue = null;
    /**
     * This is public and also returned by getFriendScores, so both routes reach the same map,
     * which onCreate allocates and onTerminate clears and nulls.
     */
    public HashMap<String, StringPair> friendScores = null;
    private Fonts manager = null;
    private SQLiteDatabase database = null;
    private ActivityHolder settings = null;
    private GameTutorialHandler tutorialHandler = null;
    private int sessionCount = 0;
    private int retryCount = 0;
    private int launchCount = 0;
    private int score = 0;
    private int level = 0;
    private java.lang.String label = "";
    private boolean active = false;
    private Vector<StoryEntry> storyThemes = null;
    private Vector<StoryEntry> userThemes = null;
    private HashMap<String, KeyValuePair> lookup = null;
    private HashMap<java.lang.Integer, String> names = null;
    private GameDatabase provider = null;
    private UserThemeDatabase secondaryProvider = null;
    private java.util.HashMap<Integer, CoinEntry> records = null;
    private PurchaseManager purchaseManager = null;

    // ==========================================================================
    // PROPERTIES
    public static ApplicationStorage getInstance() {
        // If this runs before onCreate, it builds a separate object whose collection fields are
        // still null. onCreate later replaces that object with the instance the system created.
        if (ApplicationStorage.instance == null)
            ApplicationStorage.instance = new ApplicationStorage();
        return ApplicationStorage.instance;
    }

    public GameTutorialHandler getTutorialHandler() {
        return this.tutorialHandler;
    }

    // ==========================================================================
    // METHODS
    @Override
    protected void attachBaseContext(Context base) {
        // On API 26 and above the base is swapped for a configuration context built from its own
        // current configuration; older versions attach the base unchanged.
        super.attachBaseContext(
                Build.VERSION.SDK_INT >= 26 ? base.createConfigurationContext(base.getResources().getConfiguration()) : base);

        // MultiDex is installed here, during attach and before onCreate, so classes in secondary
        // dex files can load when onCreate runs.
        androidx.multidex.MultiDex.install(this);
    }

    /**
     * This is null until setSoundManager is called, and onTerminate sets it back to null.
     */
    public SoundManager getSoundManager() {
        return this.soundManager;
    }

    public GameDatabase getProvider() {
        return this.provider;
    }

    public UserThemeDatabase getSecondaryProvider() {
        return this.secondaryProvider;
    }

    public Vector<FriendEntry> getFriends() {
        return this.friends;
    }

    public ActivityHolder getSettings() {
        return this.settings;
    }

    public HashMap<String, StringPair> getFriendScores() {
        return this.friendScores;
    }

    public Fonts getManager() {
        return this.manager;
    }

    public Vector<StoryEntry> getActiveItems() {
        return this.storyThemes;
    }

    public Vector<StoryEntry> getArchivedItems() {
        return this.userThemes;
    }

    public HashMap<String, KeyValuePair> getLookup() {
        return this.lookup;
    }

    // ==Analytics==
    private FirebaseAnalytics analytics;

    public synchronized FirebaseAnalytics getAnalytics() {
        // The lazy creation is synchronized, so concurrent first calls still share one
        // FirebaseAnalytics instance.
        if (this.analytics == null) {
            // Obtain the FirebaseAnalytics instance.
            this.analytics = FirebaseAnalytics.getInstance(this);
        }

        return this.analytics;
    }

    public java.util.HashMap<Integer, CoinEntry> getRecords() {
        return this.records;
    }

    public boolean isAppExiting() {
        return this.appExiting;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The singleton is assigned before anything else, so any getInstance call from here on,
        // including those during AppSetup.init, returns this object.
        ApplicationStorage.instance = this;

        // The collections are allocated here rather than at their declarations, so each getter
        // returns null until onCreate has run.
        this.friends = new Vector<FriendEntry>();
        this.pending = new Vector<FriendEntry>();
        this.friendScores = new HashMap<String, StringPair>();
        this.queue = new Vector<java.lang.Object>();
        this.storyThemes = new Vector<StoryEntry>();
        this.lookup = new HashMap<String, KeyValuePair>();
        this.names = new HashMap<java.lang.Integer, String>();
        this.records = new java.util.HashMap<Integer, CoinEntry>();
        this.userThemes = new Vector<StoryEntry>();

        // Runs last, after every collection exists, so setup code can fill them.
        AppSetup.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Each field is checked for null because onCreate may not have run, or a setter such as
        // setThemes may have replaced it with null.
        if (this.friends != null) {
            this.friends.removeAllElements();
            this.friends = null;
        }

        if (this.pending != null) {
            this.pending.removeAllElements();
            this.pending = null;
        }

        if (this.friendScores != null) {
            this.friendScores.clear();
            this.friendScores = null;
        }

        if (this.queue != null) {
            this.queue.removeAllElements();
            this.queue = null;
        }

        this.manager = null;

        if (this.storyThemes != null) {
            this.storyThemes.removeAllElements();
            this.storyThemes = null;
        }

        if (this.lookup != null) {
            this.lookup.clear();
            this.lookup = null;
        }

        if (this.names != null) {
            this.names.clear();
            this.names = null;
        }

        // The game database is closed and dropped, so getProvider, getStats and getBoardHelper
        // return null afterwards.
        if (this.provider != null) {
            this.provider.close();
            this.provider = null;
        }

        if (this.userThemes != null) {
            this.userThemes.removeAllElements();
            this.userThemes = null;
        }

        // Resets GameConfig's static state: the activity classes become null, hints and
        // notifications are turned off, grid lines are turned on, and the tutorial is marked not
        // shown.
        GameConfig.mainActivityClass = null;
        GameConfig.gameActivityClass = null;
        GameConfig.settingsActivityClass = null;
        GameConfig.themeActivityClass = null;
        GameConfig.shareActivityClass = null;
        GameConfig.hintActivityClass = null;
        this.appExiting = false;
        this.ready = false;
        this.soundManager = null;
        GameConfig.hintsEnabled = false;
        GameConfig.gridLinesEnabled = true;
        GameConfig.tutorialShown = false;
        GameConfig.notificationsEnabled = false;
    }

    // ==========================================================================
    // GETTERS & SETTERS
    public boolean isReady() {
        // This only reflects setReady calls; onTerminate resets it to false.
        return this.ready;
    }

    public void setTutorialHandler(final GameTutorialHandler tutorialHandler) {
        this.tutorialHandler = tutorialHandler;
    }

    public void setSoundManager(final SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    public void setProvider(GameDatabase provider) {
        this.provider = provider;
    }

    public void setSecondaryProvider(final UserThemeDatabase secondaryProvider) {
        this.secondaryProvider = secondaryProvider;
    }

    public void setAppExiting(final boolean appExiting) {
        this.appExiting = appExiting;
    }

    public void setManager(final Fonts manager) {
        this.manager = manager;
    }

    public void setReady(final boolean ready) {
        this.ready = ready;
    }

    public void setSettings(final ActivityHolder settings) {
        this.settings = settings;
    }

    // ==========================================================================
    // The same state under the names that the screens call it by.
    // The story database is the provider; the user-theme screens call the secondary one getDatabase.
    public UserThemeDatabase getDatabase() {
        return this.secondaryProvider;
    }

    /**
     * setSecondaryProvider, setDatabase, setGameData and setGameSession all write one field, so
     * setting through any of them changes what every UserThemeDatabase getter returns.
     */
    public void setDatabase(UserThemeDatabase database) {
        this.secondaryProvider = database;
    }

    public UserThemeDatabase getGameData() {
        return this.secondaryProvider;
    }

    public void setGameData(UserThemeDatabase gameData) {
        this.secondaryProvider = gameData;
    }

    public UserThemeDatabase getItemStore() {
        return this.secondaryProvider;
    }

    public UserThemeDatabase getStorage() {
        return this.secondaryProvider;
    }

    public UserThemeDatabase getWordStats() {
        return this.secondaryProvider;
    }

    public UserThemeDatabase getGameSession() {
        return this.secondaryProvider;
    }

    public void setGameSession(UserThemeDatabase gameSession) {
        this.secondaryProvider = gameSession;
    }

    public GameDatabase getStats() {
        return this.provider;
    }

    public GameDatabase getBoardHelper() {
        return this.provider;
    }

    /**
     * This writes the same field as setProvider, so getProvider, getStats and getBoardHelper all
     * see the new database.
     */
    public void setBoardHelper(GameDatabase boardHelper) {
        this.provider = boardHelper;
    }

    public Fonts getFonts() {
        return this.manager;
    }

    public Fonts getCurrentFont() {
        return this.manager;
    }

    public Fonts getThemeFonts() {
        return this.manager;
    }

    // story themes (GameDatabase.loadThemes fills them)
    public Vector<StoryEntry> getThemes() {
        return this.storyThemes;
    }

    public Vector<StoryEntry> getStoryList() {
        return this.storyThemes;
    }

    /**
     * This replaces the vector rather than copying into it, so getActiveItems, getThemes and
     * getStoryList all return the new one, and onTerminate clears whichever vector is current.
     */
    public void setThemes(Vector<StoryEntry> themes) {
        this.storyThemes = themes;
    }

    // user themes (UserThemeDatabase.loadThemes fills them)
    public Vector<StoryEntry> getStoryEntries() {
        return this.userThemes;
    }

    public Vector<StoryEntry> getThemeQueue() {
        return this.userThemes;
    }

    // theme types (GameDatabase.loadThemeTypes fills them)
    public HashMap<String, KeyValuePair> getThemeTypes() {
        return this.lookup;
    }

    public HashMap<String, KeyValuePair> getCachedThemes() {
        return this.lookup;
    }

    public HashMap<String, KeyValuePair> getLoadedThemes() {
        return this.lookup;
    }

    /**
     * Returns the same map as getRecords and getUnlocked.
     */
    public HashMap<Integer, CoinEntry> getUnlockedThemes() {
        return this.records;
    }

    public HashMap<Integer, CoinEntry> getUnlocked() {
        return this.records;
    }

    // the coin packs' billing, made on first use
    public PurchaseManager getPurchaseManager() {
        // Created on the first call; later calls reuse the same PurchaseManager.
        if (this.purchaseManager == null)
            this.purchaseManager = new PurchaseManager();
        return this.purchaseManager;
    }
}
