// Stand-in for the Facebook SDK's AccessToken: the token of the account signed in through the stand-in LoginManager.
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    final String userId;
    final String name;
    final String email;

    /**
     * Also keeps a name and e-mail, which the SDK's AccessToken does not carry; GraphRequest reads
     * them to answer "/me".
     */
    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /**
     * A fixed string made from the user id, unlike the SDK, where this is the token the login was
     * given.
     */
    public String getToken() {
        return "token-" + userId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "{AccessToken user:" + userId + "}";
    }
}
