package com.velroto.superyellowpage.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the reply of flag/: {"status":"0"} when the mark was stored.
 */
public class MarkResultParser {

    public String parseJSON(String json) throws JSONException {
        return new JSONObject(json).getString("status");
    }
}
