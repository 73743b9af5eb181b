// Stand-in for the Facebook SDK's GraphRequest: answers "/me" from the signed-in account on the main thread; no network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;


public class GraphRequest {
    private final AccessToken token;
    private final String path;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /**
     * params and method are ignored here; the SDK sends them with the request.
     */
    public GraphRequest(AccessToken token, String path, Bundle params, HttpMethod method, Callback callback) {
        this.token = token;
        this.path = path;
        this.callback = callback;
    }

    public void executeAsync() {
        // The answer is built at once on the calling thread; only its delivery waits for the main
        // looper. The SDK's version does the request in the background and returns a task.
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
        // A missing token or any path other than "/me" gives a response with null JSON and no
        // error object.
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
            return me;
        } catch (JSONException e) {
            return null;
        }
    }
}
