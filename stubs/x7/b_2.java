// Stand-in for the Open Measurement SDK's JSON util (obfuscated x7.b_2): a view state from its bounds.
package x7;

import org.json.JSONException;
import org.json.JSONObject;

public final class b_2 {

    public static JSONObject b(int x, int y, int width, int height) {
        JSONObject state = new JSONObject();
        try {
            state.put("x", x).put("y", y).put("width", width).put("height", height);
        } catch (JSONException e) {
            // put only throws for non-finite numbers
        }
        return state;
    }
}
