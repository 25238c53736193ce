/*
 * Stand-in for the Facebook SDK's GraphRequest. Nothing goes to the network: only the "me" node is
 * answered, from the signed-in profile file (see LocalProfileFile), with the keys named in the
 * "fields" parameter ("picture.type(large)" -> "picture"; no fields -> id and name). Without a
 * current token, or for another node, the response carries a null JSON object. executeAsync
 * calls the callback later on the main Looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
                                            final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = answer();
            if (callback != null) callback.onCompleted(response);
        });
    }

    private GraphResponse answer() {
        if (accessToken == null || !"me".equals(graphPath)) {
            Log.w("GraphRequest", "no token or unknown node " + graphPath + ": empty answer");
            return new GraphResponse(null);
        }
        try {
            JSONObject perfil = LocalProfileFile.read();
            String fields = parameters.getString("fields", "id,name");
            JSONObject out = new JSONObject();
            for (String field : fields.split(",")) {
                String key = field.trim().split("[.{]")[0];
                if (!key.isEmpty() && perfil.has(key)) out.put(key, perfil.get(key));
            }
            return new GraphResponse(out);
        } catch (FacebookException | JSONException e) {
            Log.w("GraphRequest", e.getMessage());
            return new GraphResponse(null);
        }
    }
}
