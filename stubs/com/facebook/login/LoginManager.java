package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook sign-in: it starts the sign-in screen for a result, which comes back
 * through the activity's onActivityResult to the CallbackManager.
 */
public final class LoginManager {
    /** The action of the sign-in screen; its permissions go in the "permissions" extra. */
    public static final String ACTION_SIGN_IN = "com.facebook.standin.SIGN_IN";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_SIGN_IN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManager.SIGN_IN_REQUEST);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(callback);
    }
}
