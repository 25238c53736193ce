// Stand-in for the Facebook SDK's AccessToken: a locally made token for the signed-in profile id.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Set by the stand-in LoginManager on sign-in (null on logOut). */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
