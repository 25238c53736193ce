/*
 * Stand-in for the Facebook SDK's LoginManager. No Facebook dialog: logInWithReadPermissions signs
 * in the profile of the local file (com.facebook.LocalProfileFile) a moment later on the main
 * Looper, so a callback registered right after the call (as the app does) gets the result:
 * onSuccess with a locally made AccessToken (current token and Profile are set), or onError when
 * the file cannot be read. logOut clears the current token and profile.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LocalProfileFile;
import com.facebook.Profile;

import org.json.JSONObject;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(this::signIn);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void signIn() {
        JSONObject perfil;
        try {
            perfil = LocalProfileFile.read();
        } catch (FacebookException e) {
            if (callback != null) callback.onError(e);
            return;
        }
        String id = perfil.optString("id", null);
        AccessToken token = new AccessToken("local-" + UUID.randomUUID(), id);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(id, perfil.optString("name", null),
                LocalProfileFile.pictureUrl(perfil)));
        if (callback != null) callback.onSuccess(new LoginResult(token));
    }
}
