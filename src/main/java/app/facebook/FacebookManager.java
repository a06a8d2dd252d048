/*
 * Connects the game to Facebook for login, profile and friend lookup, score upload to the game
 * server, and invite sharing. One shared instance is used, and each getInstance call also replaces
 * the static activity reference and starts the SDK if needed. A profile fetch runs as a chain. The
 * me request caches the score and the player's own id, and the friend request stores friends and
 * their ids. A background thread then posts everything to the server and fills the friend score
 * map. Login and the game request dialog register on one lazily created callback manager, and the
 * listeners set on the instance receive login and completion results.
 */
package app.facebook;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import app.common.GameConfig;
import app.common.InviteSharer;
import app.core.FriendEntry;
import app.core.StringPair;
import network.ApiClient;
import prefs.Prefs;

import word.search.puzzle.game.GameActivity;
import word.search.puzzle.game.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookManager {
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static FacebookManager instance;
    /**
     * Set only by a successful login; the other methods read the SDK's current token instead of
     * this field.
     */
    AccessToken accessToken;
    /**
     * Static and overwritten by every getInstance call, so every method here works against the
     * activity passed most recently.
     */
    static GameActivity gameActivity;
    private LoginListener loginListener = null;
    private CompletionListener completionListener = null;
    private static CallbackManager callbackManager;
    private GameRequestDialog gameRequestDialog;
    /**
     * A snapshot taken when the profile response arrives and sent later by submitScore; these
     * values are not read again at submit time.
     */
    private int score, puzzlesSolved;
    /**
     * Filled with the player's own id by the profile step and then with each friend id, and sent
     * as fbfriendIDs. It is a copy-on-write list, so the submit thread can serialize it while
     * Graph callbacks clear it or add to it.
     */
    private List<String> friendIds = new CopyOnWriteArrayList<>();
    /**
     * When false, fetchProfile and fetchProfileAndConnect skip showing the loading dialog.
     * fetchProfileAndConnect sets it false before falling back to login, and nothing here sets it
     * back.
     */
    private boolean showLoading = true;

    /**
     * Created on first use and then shared by login and the game request dialog, so both deliver
     * their results through the same manager.
     */
    public static CallbackManager getCallbackManager() {
        if(callbackManager == null){
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    /**
     * Returns an empty string when no token is present; submitScore sends this value as
     * fb_sig_user.
     */
    public static String getCurrentUserId() {
        if (AccessToken.getCurrentAccessToken() != null) {
            return AccessToken.getCurrentAccessToken().getUserId();
        }
        return "";
    }

    /**
     * The second step of the fetchProfile chain: it requests the friend list with id, name and
     * picture fields and hands the JSON array text to handleResponse, which goes on to submit the
     * score.
     */
    private void fetchFriends() {
        GraphRequest friendRequest = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray response,
                                            GraphResponse graphResponse) {
                        // A null array ends the chain here: the stored friends stay as they were, no
                        // score is submitted and the loading dialog is hidden.
                        if (response == null) {
                            gameActivity.hideLoadingDialogOnUi();
                        } else {
                            try {
                                handleResponse(GameConfig.RequestContext.lgn_ctx_fb_fndlst, response.toString());
                            } catch (Exception e) {
                                gameActivity.hideLoadingDialogOnUi();
                                e.printStackTrace();
                            }
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,first_name,picture,name");
        friendRequest.setParameters(parameters);
        friendRequest.executeAsync();
    }

    /**
     * Each call stores the given activity in the static field, even when the instance already
     * exists, and initializes the SDK with the application context only if it is not initialized
     * yet.
     */
    public static FacebookManager getInstance(GameActivity activity) {
        gameActivity = activity;
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(gameActivity.getApplicationContext());
        }
        if (instance == null) {
            instance = new FacebookManager();
        }
        return instance;
    }

    /**
     * Dispatches on the step of the chain. The profile case resets friendIds and caches score
     * data, and the friend-list case stores friends and triggers submission. Any other context is
     * ignored.
     */
    private void handleResponse(GameConfig.RequestContext context, String response) {
        switch (context) {
            case lng_ctx_fb:
                try {
                    // Clearing here drops ids left from an earlier run, so the new list starts
                    // with the player's own id.
                    if (friendIds != null) {
                        friendIds.clear();
                    }
                    // The score and solved count are read now and kept in fields for submitScore.
                    score = gameActivity.storage.getProvider().getTotalScore();
                    puzzlesSolved = gameActivity.storage.getProvider().countFinishedGames();
                    // When the me request returned no profile, the text is "null", which
                    // JSONObject rejects. The catch then skips name and id, and fetchProfile still
                    // moves on to fetchFriends.
                    JSONObject profile = new JSONObject(response);
                    gameActivity.soundManager.setUserName(profile.getString("name"));
                    // The player's own id goes into the same list as the friend ids, so it is sent
                    // to the server along with them.
                    friendIds.add(profile.getString("id"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case lgn_ctx_fb_fndlst:
                try {
                    // If storage or its friend list is missing, parsing is skipped but the score
                    // is still submitted below.
                    if (gameActivity != null && gameActivity.storage != null && gameActivity.storage.getFriends() != null) {
                        if (gameActivity.storage.getFriends().size() > 0) {
                            // Stored friends are replaced, not merged: the list is emptied before
                            // the new array is read.
                            gameActivity.storage.getFriends().clear();
                        }
                        JSONArray friendsList = new JSONArray(response);
                        if (friendsList.length() > 0) {
                            for (int i = 0; i < friendsList.length(); i++) {
                                JSONObject friend = friendsList.getJSONObject(i);
                                friendIds.add(friend.getString("id"));
                                // Each friend is stored with the URL from picture.data. A friend
                                // without that nested object throws, so the catch ends the loop,
                                // keeps the entries added so far, hides the dialog and never
                                // starts submission.
                                gameActivity.storage.getFriends().add(
                                        new FriendEntry(
                                                friend.getString("id"),
                                                friend.getString("name"),
                                                true,
                                                friend.getJSONObject("picture").getJSONObject("data").getString("url")
                                        )
                                );
                            }
                        }
                    }
                    // Submission runs on a new thread, and submitScore then starts its own worker.
                    // Any exception from starting it is swallowed here.
                    Thread submitOnThread = new Thread() {
                        public void run() {
                            try {
                                submitScore();
                            } catch (Exception e) {
                            }
                        }
                    };
                    submitOnThread.start();
                } catch (Exception e) {
                    gameActivity.hideLoadingDialogOnUi();
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each call registers a fresh callback on the shared manager before starting login.
     * user_friends is requested because fetchFriends reads the friend list. A login error reaches
     * the listener as a failure, as a cancel does.
     */
    public void login(){
        LoginManager.getInstance().registerCallback(
                getCallbackManager(),
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Stored on the instance before the listener runs, so the listener can
                        // read it.
                        accessToken = loginResult.getAccessToken();
                        if(loginListener != null)
                            loginListener.onLoginResult(true);
                    }

                    @Override
                    public void onCancel() {
                        if(loginListener != null)
                            loginListener.onLoginResult(false);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if(loginListener != null)
                            loginListener.onLoginResult(false);
                    }
                });

        List<String> permissions = Arrays.asList("public_profile", "user_friends");
        LoginManager.getInstance().logInWithReadPermissions(gameActivity, permissions);
    }

    /**
     * Builds an invite link through InviteSharer and, once the link exists, opens a link share
     * dialog quoting the invitation text. If the dialog cannot show link content, nothing is
     * shown.
     */
    public void shareInvite() {
        InviteSharer.shareInvite(gameActivity, 0, new InviteSharer.ShareCallback() {
            @Override
            public void onLinkCreated(String link) {
                // The quote is the localized invitation text, then a space, then the character
                // built from the given code point.
                String title = gameActivity.getResources().getString(R.string.invitation_txt_with_link) + " " + gameActivity.codePointToString(0x1F60A);
                ShareDialog shareDialog = new ShareDialog(gameActivity);
                if (shareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                            .setQuote(title)
                            .setContentUrl(Uri.parse(link))
                            .build();

                    shareDialog.show(shareLinkContent);
                }
            }
        });
    }

    /**
     * Starts the chain of profile request, fetchFriends and score submission. The loading dialog
     * shown here is hidden at the end of that chain or on a failure along the way.
     */
    public void fetchProfile(){
        if(showLoading)
            gameActivity.showLoadingDialog();
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            GraphRequestBatch batch = new GraphRequestBatch();
            GraphRequest meRequest = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject profile,
                                GraphResponse response) {
                            // String.valueOf turns a null profile into the text "null" rather than
                            // throwing here.
                            handleResponse(GameConfig.RequestContext.lng_ctx_fb, String.valueOf(profile));
                            // The friend request starts whether or not the profile step succeeded.
                            fetchFriends();
                        }
                    }
            );

            Bundle parameters = new Bundle();
            parameters.putString("fields", "name,first_name,last_name,picture");
            meRequest.setParameters(parameters);
            batch.add(meRequest);
            batch.executeAsync();
        }catch (Exception e){
            gameActivity.hideLoadingDialogOnUi();
            e.printStackTrace();
        }
    }

    /**
     * Checks whether the current token still yields a profile. With a profile it shares an invite
     * at once; without one it logs in, and after a successful login it records the connection in
     * prefs and shares.
     */
    public void fetchProfileAndConnect(){
        if(showLoading)
            gameActivity.showLoadingDialog();

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        GraphRequestBatch batch = new GraphRequestBatch();
        GraphRequest meRequest = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject profile,
                            GraphResponse response) {
                        // Hidden first because both branches leave the fetch here without
                        // submitting a score.
                        gameActivity.hideLoadingDialogOnUi();
                        if(profile != null){
                            try {
                                shareInvite();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            // This replaces any listener set earlier, so later successful logins
                            // also trigger a share.
                            FacebookManager.this.setLoginListener(new LoginListener() {
                                @Override
                                public void onLoginResult(boolean success) {
                                    if(success){
                                        // Written only on success, so this key is only ever stored
                                        // as true here.
                                        Prefs.putBoolean(gameActivity, "is_facebook_connected", success);
                                        // Posted to the UI thread because the share opens a
                                        // dialog.
                                        gameActivity.runOnUiThread(new Thread(){
                                            public void run(){
                                                try {
                                                    FacebookManager.getInstance(gameActivity).shareInvite();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                            // Turned off before login, which also affects every later fetch on
                            // this shared instance.
                            setShowLoading(false);
                            login();
                        }
                    }
                }
        );

        Bundle parameters = new Bundle();
        parameters.putString("fields", "name,first_name,last_name,picture");
        meRequest.setParameters(parameters);
        batch.add(meRequest);
        batch.executeAsync();
    }

    /**
     * Once InviteSharer reports a link, opens a game request dialog that invites people who don't
     * use the app yet.
     */
    public void sendGameRequest(final GameActivity activity) {
        InviteSharer.shareInvite(gameActivity, 0, new InviteSharer.ShareCallback() {
            @Override
            public void onLinkCreated(String link) {
                try {
                    // When a game request dialog can't be shown, the call ends quietly with
                    // nothing shown.
                    if (GameRequestDialog.canShow() == false) {
                        return;
                    }

                    gameRequestDialog  = new GameRequestDialog(gameActivity);
                    // Registering on the shared callback manager routes the dialog's result there;
                    // the handlers below take no action on it.
                    gameRequestDialog.registerCallback(getCallbackManager(),
                            new FacebookCallback<GameRequestDialog.Result>() {
                                @Override
                                public void onSuccess(GameRequestDialog.Result result) {
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onError(FacebookException error) {
                                }
                            });

                    // APP_NON_USERS limits the recipient picker to people who don't use the app
                    // yet.
                    GameRequestContent content = new GameRequestContent.Builder()
                            .setMessage("Let's play this amazing word game.")
                            .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                            .build();


                    gameRequestDialog.show(content);

                } catch (Exception ex) {
                    GameActivity.logException(ex);
                }
            }
        });

    }

    /**
     * True only with a current token that has not expired, so a stored but expired token counts as
     * logged out.
     */
    public boolean isLoggedIn(){
        return (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired());
    }

    /**
     * Only a response whose check field equals Success, in any case, fills the score cache and
     * clears friendIds. Any reply, or none, hides the loading dialog and calls the completion
     * listener.
     */
    private void submitScore() {
        // The request is built and posted from a worker thread, and the UI work in the callback
        // goes through hideLoadingDialogOnUi.
        Thread submitScoreThread = new Thread() {
            public void run() {
                try {
                    JSONObject jsonParams = new JSONObject();
                    jsonParams.put("action", "sperwrdsrch_insertfbScore");
                    jsonParams.put("device", "AP");
                    jsonParams.put("fb_sig_user", getCurrentUserId());
                    // The counts and score are sent as strings, taken from the snapshot made in
                    // the profile step.
                    jsonParams.put("puzzle_solved", String.valueOf(puzzlesSolved));
                    jsonParams.put("score", String.valueOf(score));
                    // A current token must exist here. Without one this line throws, and the catch
                    // below hides the dialog without calling the completion listener.
                    jsonParams.put("fb_sig_session_key", AccessToken.getCurrentAccessToken().getToken());
                    // The list is copied into a JSONArray at this moment, so later changes to
                    // friendIds are not sent.
                    jsonParams.put("fbfriendIDs", new JSONArray(friendIds));
                    jsonParams.put("ver", "0");
                    // The endpoint path includes the engine path supplied by the activity's sound
                    // manager.
                    String url = "https://www.game-server.example/super/engine/" + gameActivity.soundManager.getEnginePath() + "/index.php";
                    ApiClient apiClient = ApiClient.getInstance();
                    apiClient.setResponseCallback(new ApiClient.ResponseCallback() {
                        @Override
                        public void onResponse(boolean success, JSONObject response) {
                            if (response != null && response.optString("check").equalsIgnoreCase("Success")) {
                                try {
                                    if (gameActivity != null && gameActivity.storage != null && gameActivity.storage.getFriendScores() != null) {
                                        if (gameActivity.storage.getFriendScores().size() > 0) {
                                            gameActivity.storage.getFriendScores().clear();
                                        }
                                        // friendScoreList arrives as a string holding a JSON
                                        // array. An absent key yields an empty string, which
                                        // JSONArray rejects, so the catch leaves the map empty
                                        // after it was cleared above.
                                        JSONArray friendsList = new JSONArray(response.optString("friendScoreList"));
                                        if (friendsList.length() > 0) {
                                            for (int i = 0; i < friendsList.length(); i++) {
                                                JSONObject friend = friendsList.optJSONObject(i);
                                                // Each entry maps a friend id to its score and pl
                                                // value; a later entry with the same id overwrites
                                                // the earlier one.
                                                gameActivity.storage.getFriendScores().put(friend.optString("id"), new StringPair(
                                                        friend.optString("score"),
                                                        friend.optString("pl"
                                                        )));
                                            }
                                        }
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                    GameActivity.logException(e);
                                } finally {
                                    // Emptied after a successful reply, so the next run rebuilds
                                    // the list from scratch.
                                    friendIds.clear();
                                }
                            }
                            gameActivity.hideLoadingDialogOnUi();
                            if(completionListener != null)
                                completionListener.onComplete();

                        }
                    });
                    apiClient.post(url, jsonParams, gameActivity);

                } catch (Exception ex) {
                    GameActivity.logException(ex);
                    gameActivity.hideLoadingDialogOnUi();
                }
            }
        };
        submitScoreThread.start();
    }

    /**
     * Replaced, not added to: only one login listener is kept, and fetchProfileAndConnect may
     * overwrite it.
     */
    public void setLoginListener(LoginListener loginListener){
        this.loginListener = loginListener;
    }

    public void setCompletionListener(CompletionListener listener){
        this.completionListener = listener;
    }

    /**
     * Controls only whether the two fetch methods show the dialog; the dialog is still hidden at
     * the end either way.
     */
    public void setShowLoading(boolean show){
        this.showLoading = show;
    }

    /**
     * Receives true only from a successful login; cancel and error both give false.
     */
    public interface LoginListener{
        void onLoginResult(boolean success);
    }

    /**
     * Called from submitScore's response callback whatever the reply. An exception before posting
     * skips it.
     */
    public interface CompletionListener{
        void onComplete();
    }

}
