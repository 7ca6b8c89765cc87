package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for a Graph API answer.
 */
public final class GraphResponse {
    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    public JSONObject getJSONObject() {
        return object;
    }
}
