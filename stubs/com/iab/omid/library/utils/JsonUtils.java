// Stand-in for the Open Measurement SDK's JSON util: a view state from its bounds.
package com.iab.omid.library.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    public static JSONObject getViewState(int x, int y, int width, int height) {
        JSONObject state = new JSONObject();
        try {
            state.put("x", x).put("y", y).put("width", width).put("height", height);
        } catch (JSONException e) {
            // put only throws for non-finite numbers
        }
        return state;
    }
}
