/*
 * Maps a JSON record onto a RecognitionTelephone. parseJSON wraps the text in a JSONObject and
 * passes it to parse. parse copies strings through opt and ints through optInt, and it builds the
 * nested TelephoneNum objects through parseTel. parse and opt are static and package-visible.
 */
package com.velroto.superyellowpage.parser;

import com.velroto.superyellowpage.modelbean.RecognitionTelephone;
import com.velroto.superyellowpage.modelbean.TelephoneFlag;
import com.velroto.superyellowpage.modelbean.TelephoneNum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one number record, the reply of resolvetel/ and a record of the offline data:
 * {"id","name","location","logo","address","website","cityName","cityId","intro","slogan",
 * "auth","highrisk","tel":{"telNum","telDesc","telType","telRanking","telFlag"},
 * "flag":{"type","num"},"otherTels":[tel...]}. Only the fields present are set; tel is always set.
 */
public class RecognitionEntityParser {

    public RecognitionTelephone parseJSON(String json) throws JSONException {
        return parse(new JSONObject(json));
    }

    static RecognitionTelephone parse(JSONObject o) {
        RecognitionTelephone rt = new RecognitionTelephone();
        rt.setId(opt(o, "id"));
        rt.setName(opt(o, "name"));
        rt.setLocation(opt(o, "location"));
        rt.setLogo(opt(o, "logo"));
        rt.setAddress(opt(o, "address"));
        rt.setWebsite(opt(o, "website"));
        rt.setCityName(opt(o, "cityName"));
        rt.setCityId(opt(o, "cityId"));
        rt.setIntro(opt(o, "intro"));
        rt.setSlogan(opt(o, "slogan"));
        rt.setAuth(o.optInt("auth"));
        // The JSON key is the lowercase highrisk, while the setter is camel-case.
        rt.setHighRisk(o.optInt("highrisk"));
        JSONObject tel = o.optJSONObject("tel");
        rt.setTel(tel == null ? new TelephoneNum() : parseTel(tel));
        JSONObject flag = o.optJSONObject("flag");
        // A flag whose type is absent or JSON null is dropped entirely, even when num is present,
        // so {"num":3} leaves flag null.
        if (flag != null && opt(flag, "type") != null) {
            TelephoneFlag f = new TelephoneFlag();
            f.setType(opt(flag, "type"));
            f.setNum(flag.optInt("num"));
            rt.setFlag(f);
        }
        JSONArray others = o.optJSONArray("otherTels");
        if (others != null) {
            TelephoneNum[] tels = new TelephoneNum[others.length()];
            // One TelephoneNum is built per element, in JSON order.
            for (int i = 0; i < tels.length; i++) {
                tels[i] = parseTel(others.optJSONObject(i));
            }
            rt.setOtherTels(tels);
        }
        return rt;
    }

    private static TelephoneNum parseTel(JSONObject o) {
        TelephoneNum t = new TelephoneNum();
        t.setTelNum(opt(o, "telNum"));
        t.setTelDesc(opt(o, "telDesc"));
        // A missing or non-numeric telType or telRanking becomes 0.
        t.setTelType(o.optInt("telType"));
        t.setTelRanking(o.optInt("telRanking"));
        t.setTelFlag(opt(o, "telFlag"));
        return t;
    }

    /** The string value, or null when the key is absent or null. */
    static String opt(JSONObject o, String key) {
        // isNull is true for an absent key and for JSON null, so neither turns into the text null.
        // Other values, numbers included, come back as text through optString, so {"cityId":10}
        // gives "10".
        return o.isNull(key) ? null : o.optString(key);
    }
}
