/*
 * Asks the Facebook Graph API, asynchronously, for the current user's picture, name, id, email and
 * permissions. It uses whatever access token is current at the moment of the call and delivers the
 * response to the caller's callback.
 */
package com.fennerel.diary.model.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

public class UserRequest {
    private static final String ME_ENDPOINT = "/me";

    public static void makeUserRequest(GraphRequest.Callback onCompleted) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "picture,name,id,email,permissions");

        new GraphRequest(AccessToken.getCurrentAccessToken(),
                ME_ENDPOINT,
                parameters,
                HttpMethod.GET,
                onCompleted).executeAsync();
    }
}
