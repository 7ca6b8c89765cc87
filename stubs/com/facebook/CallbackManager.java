package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's callback manager: it turns the sign-in's activity result into
 * onSuccess (RESULT_OK with a token and the profile) or onCancel of the registered callback.
 */
public final class CallbackManager {
    /** The request code the sign-in is started with. */
    public static final int SIGN_IN_REQUEST = 64206;
    /** The sign-in result's extras: the access token and the profile as JSON text. */
    public static final String EXTRA_TOKEN = "access_token", EXTRA_PROFILE = "profile";

    private FacebookCallback<LoginResult> callback;

    private CallbackManager() {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void register(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != SIGN_IN_REQUEST || callback == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
            callback.onCancel();
            return true;
        }
        try {
            // A token without a profile signs in, but its "me" request then fails (no JSON object).
            String text = data.getStringExtra(EXTRA_PROFILE);
            JSONObject profile = text == null ? null : new JSONObject(text);
            callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_TOKEN), profile)));
        } catch (JSONException e) {
            callback.onError(new FacebookException("The sign-in gave no readable profile"));
        }
        return true;
    }
}
