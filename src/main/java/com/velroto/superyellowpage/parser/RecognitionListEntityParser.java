package com.velroto.superyellowpage.parser;

import com.velroto.superyellowpage.modelbean.RecognitionTelephone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the reply of batchresolvetel/: a JSON array with one record (or null) per requested
 * number, in request order.
 */
public class RecognitionListEntityParser {

    public List<RecognitionTelephone> parseJSON(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<RecognitionTelephone> list = new ArrayList<RecognitionTelephone>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            list.add(o == null ? null : RecognitionEntityParser.parse(o));
        }
        return list;
    }
}
