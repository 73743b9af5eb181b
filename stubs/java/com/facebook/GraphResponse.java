// Stand-in for the Facebook SDK's GraphResponse: the JSON answer of a stand-in Graph request (null when it has none).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;

    public GraphResponse(JSONObject json) {
        this.json = json;
    }

    /**
     * This stub has no getError, unlike the SDK's GraphResponse, so a null here is the only sign
     * that nothing was answered.
     */
    public JSONObject getJSONObject() {
        return json;
    }
}
