/*
 * Turns a JSON home document into a HomeEntity, copying the version and each category string in
 * array order.
 */
package com.velroto.superyellowpage.parser;

import com.velroto.superyellowpage.modelbean.HomeEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses home data (c0.json or the services/ reply): {"version":n,"categories":["..."]}.
 */
public class HomeEntityParser {

    public HomeEntity parseJSON(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        HomeEntity entity = new HomeEntity();
        entity.setVersion(o.optInt("version"));
        List<String> categories = new ArrayList<String>();
        // getJSONArray throws JSONException when categories is missing or is not an array, so the
        // whole parse fails instead of returning an empty list.
        JSONArray array = o.getJSONArray("categories");
        for (int i = 0; i < array.length(); i++) {
            categories.add(array.getString(i));
        }
        entity.setCategories(categories);
        return entity;
    }
}
