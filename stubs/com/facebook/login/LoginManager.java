// Stand-in for the Facebook SDK's LoginManager: a login request signs in a local test user at once (a token made on
// the device, valid 60 days) and reports success on the main thread; nothing is sent.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    public static final String TEST_USER_ID = "100000000000001";
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), TEST_USER_ID,
                    System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60));
            AccessToken.setCurrentAccessToken(token);
            if (callback != null) callback.onSuccess(new LoginResult(token));
        });
    }
}
