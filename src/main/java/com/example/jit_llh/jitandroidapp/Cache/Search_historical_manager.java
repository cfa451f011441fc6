/*
 * Keeps a per-user search history in the cache, keyed by the logged-in phone number plus a type
 * string, as a JSON object whose names "1" to "n" map to entries. Each call reads the phone from
 * the marked-user entry; when that entry is absent, all three methods do nothing and
 * get_historical returns an empty list. save_historical appends entries up to 20 and then drops
 * the oldest one. delete_historical empties the history rather than removing its row.
 */
package com.example.jit_llh.jitandroidapp.Cache;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_historical_manager {
    /**
     * Set lazily from the first context passed to any method, and reused after that.
     */
    Caching caching = null;

    public List<String> get_historical(String type, Context context) {
        List<String> list = new ArrayList<String>();
        if (caching == null) {
            caching = Caching.getCaching(context);
        }
        String phone = null;
        if (caching.Exist(KeyList.key_user_marked)) {
            JSONObject jsonObject = caching.getJSONObjectValue(KeyList.key_user_marked);
            try {
                // If the marked entry has no phone field, the error is printed and phone stays
                // null, so the key becomes the text null followed by type.
                phone = jsonObject.get("phone").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (caching.Exist(phone + type)) {
                JSONObject history = caching.getJSONObjectValue(phone + type);
                // An emptied history, as delete_historical leaves it, still exists but yields an
                // empty list here.
                if (history.length()>0) {
                    String[] strings = analyzeJsonToArray(history, "key");
                    for (int i = 0; i < strings.length; i++) {
                        String json = null;
                        try {
                            json = history.get(strings[i]).toString();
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
            JSONObject marked = caching.getJSONObjectValue(KeyList.key_user_marked);
            try {
                phone = marked.get("phone").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (caching.Exist(phone + type)) {
                JSONObject history = caching.getJSONObjectValue(phone + type);
                // Below the cap the next name is the count plus one; for example, names 1 to 3
                // give the new entry the name 4. This relies on names staying a gapless run from
                // 1.
                if (history.length() < 20) {
                    try {
                        history.put(String.valueOf(history.length() + 1), historical);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    caching.setJSONObjectValue(phone + type, history);
                } else {
                    // Full: shift every entry down one slot and put the new one last
                    String[] strings = analyzeJsonToArray(history, "key");
                    // With 20 entries, i from 0 to 18 copies entry i+2 into i+1 ("2" into "1", up
                    // to "20" into "19"), which drops the old "1"; then i = 19 writes the new
                    // entry under "20".
                    for (int i = 0; i < strings.length; i++) {
                        if (i + 2 <= strings.length) {
                            try {
                                history.put(String.valueOf(i + 1), history.get(String.valueOf(i + 2)).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                history.put(String.valueOf(strings.length), historical);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    caching.setJSONObjectValue(phone + type, history);
                }

            } else {
                // The first save for this phone and type starts the history at name 1.
                JSONObject history = new JSONObject();
                try {
                    history.put("1", historical);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                caching.setJSONObjectValue(phone + type, history);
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
            // Writing an empty object keeps the row, so Exist stays true and the next save starts
            // again at name 1.
            JSONObject history = new JSONObject();
            caching.setJSONObjectValue(phone + type, history);
        }
    }

    /**
     * "key" returns the object's names and "value" their values, in the order of its JSON text,
     * e.g. {"1":"a","2":"b"} gives keys [1, 2], whatever characters the entries hold.
     */
    private String[] analyzeJsonToArray(JSONObject jsonObject, String type) {
        // names() gives null for an empty object, hence the empty array here; any type other than
        // key or value returns null.
        JSONArray names = jsonObject.length() > 0 ? jsonObject.names() : new JSONArray();
        String[] array = null;
        if (type.equals("key")) {
            array = new String[names.length()];
            for (int i = 0; i < names.length(); i++) {
                array[i] = names.optString(i);
            }
        } else if (type.equals("value")) {
            array = new String[names.length()];
            for (int i = 0; i < names.length(); i++) {
                array[i] = jsonObject.optString(names.optString(i));
            }
        }
        return array;
    }
}
