// Stand-in for the Facebook SDK's GraphRequest: answers "/me" from the signed-in account on the main thread; no network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {
    private final AccessToken token;
    private final String path;
    private final Bundle params;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken token, String path, Bundle params, HttpMethod method, Callback callback) {
        this.token = token;
        this.path = path;
        this.params = params;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private JSONObject answer() {
        if (token == null || !"/me".equals(path)) {
            return null;
        }
        try {
            JSONObject me = new JSONObject();
            me.put("id", token.userId);
            me.put("name", token.name);
            if (token.email != null && !token.email.isEmpty()) {
                me.put("email", token.email);
            }
            me.put("picture", new JSONObject().put("data", new JSONObject()
                    .put("url", "https://example.com/" + token.userId + "/picture")));
            JSONArray perms = new JSONArray();
            perms.put(new JSONObject().put("permission", "public_profile").put("status", "granted"));
            perms.put(new JSONObject().put("permission", "email").put("status", "granted"));
            me.put("permissions", new JSONObject().put("data", perms));
            String fields = params == null ? null : params.getString("fields");
            if (fields != null) {
                List<String> wanted = Arrays.asList(fields.split(","));
                JSONObject picked = new JSONObject();
                for (String f : wanted) {
                    if (me.has(f)) {
                        picked.put(f, me.get(f));
                    }
                }
                me = picked;
            }
            return me;
        } catch (JSONException e) {
            return null;
        }
    }
}
