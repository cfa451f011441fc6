package com.example.jit_llh.jitandroidapp.Cache;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-user search history, stored under the key phone + type as a JSON object whose keys are the
 * positions "1", "2", ... up to 20.
 */
public class Search_historical_manager {
    Caching caching = null;

    /**
     * Returns an empty list when no user is marked or no history exists. Entries come in the order
     * their keys appear in the object's JSON text.
     */
    public List<String> get_historical(String type, Context context) {
        List<String> list = new ArrayList<String>();
        if (caching == null) {
            caching = Caching.getCaching(context);
        }
        String phone = null;
        if (caching.Exist(KeyList.key_user_marked)) {
            JSONObject jsonObject = caching.getJSONObjectValue(KeyList.key_user_marked);
            try {
                phone = jsonObject.get("phone").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (caching.Exist(phone + type)) {
                JSONObject jsonObject1 = caching.getJSONObjectValue(phone + type);
                if (jsonObject1.length()>0) {
                    String[] strings = analyzeJsonToArray(jsonObject1, "key");
                    for (int i = 0; i < strings.length; i++) {
                        String json = null;
                        try {
                            json = jsonObject1.get(strings[i].toString()).toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        list.add(json);
                    }
                }
            }
        }
        return list;
    }

    public void save_historical(String historical, String type, Context context) {
        if (caching == null) {
            caching = Caching.getCaching(context);
        }
        String phone = null;
        if (caching.Exist(KeyList.key_user_marked)) {
            JSONObject jsonObject1 = caching.getJSONObjectValue(KeyList.key_user_marked);
            try {
                phone = jsonObject1.get("phone").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (caching.Exist(phone + type)) {
                JSONObject jsonObject2 = caching.getJSONObjectValue(phone + type);
                // Below 20 entries the new one takes the next number, e.g. with 3 entries it is
                // stored under "4".
                if (jsonObject2.length() < 20) {
                    try {
                        jsonObject2.put(String.valueOf(jsonObject2.length() + 1), historical);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    caching.setJSONObjectValue(phone + type, jsonObject2);
                } else {
                    // Full: shift every entry down one slot and put the new one last
                    String[] strings = analyzeJsonToArray(jsonObject2, "key");
                    for (int i = 0; i < strings.length; i++) {
                        // For a full list of 20, "1" takes the value of "2" and so on up to "19"
                        // taking "20". Then "20" gets the new entry, so the oldest one drops out.
                        if (i + 2 <= strings.length) {
                            try {
                                jsonObject2.put(String.valueOf(i + 1), jsonObject2.get(String.valueOf(i + 2)).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                jsonObject2.put(String.valueOf(strings.length), historical);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    caching.setJSONObjectValue(phone + type, jsonObject2);
                }

            } else {
                // The first entry for this user and type starts at "1".
                JSONObject jsonObject2 = new JSONObject();
                try {
                    jsonObject2.put("1", historical);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                caching.setJSONObjectValue(phone + type, jsonObject2);
            }
        }
    }

    public void delete_historical(String type, Context context) {
        if (caching == null) {
            caching = Caching.getCaching(context);
        }
        String phone = null;
        if (caching.Exist(KeyList.key_user_marked)) {
            JSONObject jsonObject = caching.getJSONObjectValue(KeyList.key_user_marked);
            try {
                phone = jsonObject.get("phone").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Clearing stores an empty object rather than deleting the row, so later reads still
            // find the key, with no entries.
            JSONObject jsonObject1 = new JSONObject();
            caching.setJSONObjectValue(phone + type, jsonObject1);
        }
    }

    /**
     * "key" returns the object's names and "value" their values, in the order of its JSON text,
     * e.g. {"1":"a","2":"b"} gives keys [1, 2], whatever characters the entries hold.
     */
    private String[] analyzeJsonToArray(JSONObject jsonject, String type) {
        JSONArray str = jsonject.length() > 0 ? jsonject.names() : new JSONArray();
        String[] array = null;
        if (type.equals("key")) {
            array = new String[str.length()];
            for (int i = 0; i < str.length(); i++) {
                String value = str.optString(i);
                array[i] = value;
            }
        } else if (type.equals("value")) {
            array = new String[str.length()];
            for (int i = 0; i < str.length(); i++) {
                String key = jsonject.optString(str.optString(i));
                array[i] = key;
            }
        }
        return array;
    }
}
