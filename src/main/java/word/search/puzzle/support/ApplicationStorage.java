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

/**
 * Process-wide state. Collections are created in onCreate, services are supplied through setters,
 * and flags are reset in onTerminate.
 */
public class ApplicationStorage extends android.app.Application {

    // ==========================================================================
    // FIELDS
    private static ApplicationStorage instance = null;
    private SoundManager tracker = null;
    private boolean ready = false;
    private boolean enabled = false;
    private Vector<FriendEntry> sessions = null;
    private Vector<FriendEntry> pending = null;
    private Vector<java.lang.Object> queue = null;
    public HashMap<String, StringPair> cache = null;
    private Fonts manager = null;
    private SQLiteDatabase database = null;
    private ActivityHolder settings = null;
    private GameTutorialHandler config = null;
    private int sessionCount = 0;
    private int retryCount = 0;
    private int launchCount = 0;
    private int score = 0;
    private int level = 0;
    private java.lang.String label = "";
    private boolean active = false;
    private Vector<StoryEntry> activeItems = null;
    private Vector<StoryEntry> archivedItems = null;
    private HashMap<String, KeyValuePair> lookup = null;
    private HashMap<java.lang.Integer, String> names = null;
    private GameDatabase provider = null;
    private UserThemeDatabase secondaryProvider = null;
    private java.util.HashMap<Integer, CoinEntry> records = null;
    private PurchaseManager purchaseManager = null;

    // ==========================================================================
    // PROPERTIES
    public static ApplicationStorage getInstance() {
        // Before onCreate runs, this creates a plain instance with no base context. onCreate then
        // replaces it, so references taken earlier point to a different object.
        if (ApplicationStorage.instance == null)
            ApplicationStorage.instance = new ApplicationStorage();
        return ApplicationStorage.instance;
    }

    public GameTutorialHandler getConfig() {
        return this.config;
    }

    // ==========================================================================
    // METHODS
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(
                Build.VERSION.SDK_INT >= 26 ? base.createConfigurationContext(base.getResources().getConfiguration()) : base);

        // Called after super.attachBaseContext, so this already has its base context when passed.
        androidx.multidex.MultiDex.install(this);
    }

    public SoundManager getTracker() {
        return this.tracker;
    }

    public GameDatabase getProvider() {
        return this.provider;
    }

    public UserThemeDatabase getSecondaryProvider() {
        return this.secondaryProvider;
    }

    /**
     * Getters hand out the live collections, not copies; changes made by callers alter the shared
     * state.
     */
    public Vector<FriendEntry> getSessions() {
        return this.sessions;
    }

    public ActivityHolder getSettings() {
        return this.settings;
    }

    public HashMap<String, StringPair> getCache() {
        return this.cache;
    }

    public Fonts getManager() {
        return this.manager;
    }

    public Vector<StoryEntry> getActiveItems() {
        return this.activeItems;
    }

    public Vector<StoryEntry> getArchivedItems() {
        return this.archivedItems;
    }

    public HashMap<String, KeyValuePair> getLookup() {
        return this.lookup;
    }

    // ==Analytics==
    private FirebaseAnalytics analytics;

    /**
     * Synchronized so that concurrent first callers share one lazily created analytics instance.
     */
    public synchronized FirebaseAnalytics getAnalytics() {
        if (this.analytics == null) {
            // Obtain the FirebaseAnalytics instance.
            this.analytics = FirebaseAnalytics.getInstance(this);
        }

        return this.analytics;
    }

    public java.util.HashMap<Integer, CoinEntry> getRecords() {
        return this.records;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Replaces any instance made earlier by getInstance, so later calls return the
        // system-created application.
        ApplicationStorage.instance = this;

        // Collections exist only between onCreate and onTerminate; their getters return null
        // outside that window.
        this.sessions = new Vector<FriendEntry>();
        this.pending = new Vector<FriendEntry>();
        this.cache = new HashMap<String, StringPair>();
        this.queue = new Vector<java.lang.Object>();
        this.activeItems = new Vector<StoryEntry>();
        this.lookup = new HashMap<String, KeyValuePair>();
        this.names = new HashMap<java.lang.Integer, String>();
        this.records = new java.util.HashMap<Integer, CoinEntry>();
        this.archivedItems = new Vector<StoryEntry>();

        // Runs last so setup code sees the instance and the collections already in place.
        AppSetup.init(this);
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, so required cleanup cannot
        // depend on it.
        super.onTerminate();

        if (this.sessions != null) {
            this.sessions.removeAllElements();
            this.sessions = null;
        }

        if (this.pending != null) {
            this.pending.removeAllElements();
            this.pending = null;
        }

        if (this.cache != null) {
            this.cache.clear();
            this.cache = null;
        }

        if (this.queue != null) {
            this.queue.removeAllElements();
            this.queue = null;
        }

        this.manager = null;

        if (this.activeItems != null) {
            this.activeItems.removeAllElements();
            this.activeItems = null;
        }

        if (this.lookup != null) {
            this.lookup.clear();
            this.lookup = null;
        }

        if (this.names != null) {
            this.names.clear();
            this.names = null;
        }

        // The database provider is closed before the reference is dropped.
        if (this.provider != null) {
            this.provider.close();
            this.provider = null;
        }

        if (this.archivedItems != null) {
            this.archivedItems.removeAllElements();
            this.archivedItems = null;
        }

        // Static config lives as long as the process rather than this object, so it is reset
        // explicitly.
        GameConfig.mainActivityClass = null;
        GameConfig.gameActivityClass = null;
        GameConfig.settingsActivityClass = null;
        GameConfig.themeActivityClass = null;
        GameConfig.shareActivityClass = null;
        GameConfig.hintActivityClass = null;
        this.enabled = false;
        this.ready = false;
        this.tracker = null;
        GameConfig.hintsEnabled = false;
        // Grid lines default to on, unlike the other flags, which reset to false.
        GameConfig.gridLinesEnabled = true;
        GameConfig.tutorialShown = false;
        GameConfig.notificationsEnabled = false;
    }

    // ==========================================================================
    // GETTERS & SETTERS
    public boolean isReady() {
        return this.ready;
    }

    public void setConfig(final GameTutorialHandler config) {
        this.config = config;
    }

    public void setTracker(final SoundManager tracker) {
        this.tracker = tracker;
    }

    public void setProvider(GameDatabase provider) {
        this.provider = provider;
    }

    public void setSecondaryProvider(final UserThemeDatabase secondaryProvider) {
        this.secondaryProvider = secondaryProvider;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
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

    public Vector<FriendEntry> getFriends() {
        return this.sessions;
    }

    public HashMap<String, StringPair> getFriendScores() {
        return this.cache;
    }

    // story themes (GameDatabase.loadThemes fills them)
    public Vector<StoryEntry> getThemes() {
        return this.activeItems;
    }

    public Vector<StoryEntry> getStoryList() {
        return this.activeItems;
    }

    public void setThemes(Vector<StoryEntry> themes) {
        this.activeItems = themes;
    }

    // user themes (UserThemeDatabase.loadThemes fills them)
    public Vector<StoryEntry> getStoryEntries() {
        return this.archivedItems;
    }

    public Vector<StoryEntry> getThemeQueue() {
        return this.archivedItems;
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

    public HashMap<Integer, CoinEntry> getUnlockedThemes() {
        return this.records;
    }

    public HashMap<Integer, CoinEntry> getUnlocked() {
        return this.records;
    }

    // the coin packs' billing, made on first use
    public PurchaseManager getPurchaseManager() {
        if (this.purchaseManager == null)
            this.purchaseManager = new PurchaseManager();
        return this.purchaseManager;
    }

    // GameActivity.onDestroy tears the shared state down once the player has chosen to leave
    public void setAppExiting(boolean exiting) {
        this.enabled = exiting;
    }
}
