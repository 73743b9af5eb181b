/*
 * Adapts a Graph API response into an FbUser. The constructor wraps the given listener in a
 * GraphRequest.Callback, which the caller takes from getCallback and attaches to the request. When
 * a JSON object arrives, its id, name and email become an FbUser for the listener.
 */
package com.fennerel.diary.model.facebook.callbacks;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.fennerel.diary.model.facebook.entities.FbUser;

import org.json.JSONObject;

/**
 * Turns the '/me' response of UserRequest into an FbUser. A failed request (no JSON body) is not
 * reported.
 */
public class GetUserCallback {

    public interface IGetUserResponse {
        void onCompleted(FbUser user);
    }

    private IGetUserResponse mGetUserResponse;
    private GraphRequest.Callback mCallback;

    public GetUserCallback(final IGetUserResponse getUserResponse) {
        mGetUserResponse = getUserResponse;
        mCallback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject user = response.getJSONObject();
                if (user == null) {
                    return;
                }
                // optString gives "" for a missing key, so the name is never null.
                mGetUserResponse.onCompleted(new FbUser(user.optString("id"), user.optString("name"), user.optString("email")));
            }
        };
    }

    /**
     * Returns the one callback built in the constructor, however often it is called.
     */
    public GraphRequest.Callback getCallback() {
        return mCallback;
    }
}
