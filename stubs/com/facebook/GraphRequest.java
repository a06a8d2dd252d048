// Stand-in for the Facebook SDK's GraphRequest: answers on the main thread, sending nothing. /me is the signed-in
// local test user; /me/friends is the list a test sets (empty by default). Without a valid token both answer null.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private static JSONArray friends = new JSONArray();
    private final AccessToken token;
    private final GraphJSONObjectCallback meCallback;
    private final GraphJSONArrayCallback friendsCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback meCallback, GraphJSONArrayCallback friendsCallback) {
        this.token = token;
        this.meCallback = meCallback;
        this.friendsCallback = friendsCallback;
    }

    /** For tests: the friends /me/friends answers with (objects with id, name, picture.data.url). */
    public static synchronized void setTestFriends(JSONArray list) {
        friends = list;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(token, null, callback);
    }

    /**
     * Parameters such as the requested fields are ignored here, so the answer has the same fields
     * whatever is asked, unlike the Graph API.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean valid = token != null && !token.isExpired();
            if (meCallback != null) meCallback.onCompleted(valid ? me() : null, new GraphResponse());
            if (friendsCallback != null) friendsCallback.onCompleted(valid ? friendList() : null, new GraphResponse());
        });
    }

    private JSONObject me() {
        try {
            // Always the fixed name Test User, whatever the token's user, rather than the profile
            // the Graph API returns.
            return new JSONObject().put("id", token.getUserId()).put("name", "Test User")
                    .put("first_name", "Test").put("last_name", "User");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized JSONArray friendList() {
        try {
            return new JSONArray(friends.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }
}
