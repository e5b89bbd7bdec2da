// Stand-in for the Facebook SDK's Graph request. The Graph server is replaced by the accounts in
// stubs/com/facebook/account.json: "me" answers the token's account, "me/friends" its friends as
// {"data": [...]}. Each account is written with the fields asked for in the "fields" parameter
// (id, name, picture; without the parameter: id and name), the picture as
// {"picture": {"data": {"url": ...}}}. Other paths, and a token whose account the data file lacks,
// answer no JSON, as a failed request does. The HTTP method is not used.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    /**
     * The answer reaches the callback on the main thread.
     */
    public void executeAsync() {
        // Returns nothing here, while the SDK's executeAsync returns a GraphRequestAsyncTask.
        mainHandler.post(() -> callback.onCompleted(new GraphResponse(answer())));
    }

    private JSONObject answer() {
        try {
            JSONObject account = LocalAccounts.find(accessToken.getUserId());
            if (account == null) {
                return null;
            }
            if (graphPath.equals("me")) {
                return fields(account);
            } else if (graphPath.equals("me/friends")) {
                JSONArray friends = new JSONArray();
                JSONArray ids = account.getJSONArray("friends");
                for (int i = 0; i < ids.length(); i++) {
                    friends.put(fields(LocalAccounts.find(ids.getString(i))));
                }
                JSONObject result = new JSONObject();
                result.put("data", friends);
                return result;
            }
            return null;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The asked fields of the account; a modifier such as "picture.type(large)" is not used.
     */
    private JSONObject fields(JSONObject account) throws JSONException {
        String fields = parameters.getString("fields", "id,name");
        JSONObject result = new JSONObject();
        for (String field : fields.split(",")) {
            String name = field.trim().split("\\.")[0];
            if (name.equals("picture")) {
                JSONObject data = new JSONObject();
                data.put("url", account.getString("picture"));
                JSONObject picture = new JSONObject();
                picture.put("data", data);
                result.put("picture", picture);
            } else {
                result.put(name, account.getString(name));
            }
        }
        return result;
    }
}
