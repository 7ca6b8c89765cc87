package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for a Facebook access token: the token the sign-in returned, and the profile that
 * came with it.
 */
public final class AccessToken {
    private final String token;
    private final JSONObject profile;

    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }

    JSONObject getProfile() {
        return profile;
    }
}
