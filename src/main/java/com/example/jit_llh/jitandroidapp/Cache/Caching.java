/*
 * Stores strings in the Setter table of the shared SQLite database, passing each value through
 * Crypto.encrypt on write and Crypto.decrypt on read. getCaching returns one shared instance built
 * on the application context, and that instance takes DBHelper's singleton for all of its queries.
 * JSON objects and arrays are stored as their text and parsed again on read.
 */
package com.example.jit_llh.jitandroidapp.Cache;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Caching {
    final String getSql = " Select value From Setter Where key = ? ; ";
    final String isHasSql = "Select count(*) n From Setter Where key = ? ;";
    /**
     * Both insertSql and updateSql bind the value first and the key second, which is the order
     * setValue passes them in.
     */
    final String insertSql = "Insert into Setter ( value,key ) Values (?,?) ";
    final String updateSql = "Update Setter Set value = ? Where key = ? ";
    final String clearSql = "Delete From Setter Where key = ?;";
    final String clearAllSql = "Delete From Setter";
    private Context mContext = null;
    private DBHelper dbm = null;
    private static  Caching caching = null;

    /**
     * Runs the value query, not the count query, so it is true whenever at least one row holds the
     * key.
     */
    public boolean Exist(String key) {
        boolean s = false;
        Cursor c = dbm.Select(getSql, new String[] { key });
        if (c.getCount() <= 0) {
            c.close();
        } else {
            c.close();
            s = true;
        }
        return s;
    }

    private DBHelper getDbm() {
        if (null == dbm) {
            dbm = DBHelper.getInstance(mContext);
        }
        return dbm;
    }

    public static synchronized Caching getCaching(Context context) {
        if (null == caching) {
            caching = new Caching(context);
        }
        return caching;
    }
    public Caching(Context context) {
        mContext = context.getApplicationContext();
        dbm = getDbm();
    }

    /**
     * If several rows share the key, the last one read wins; a missing key returns null, and
     * exceptions are printed, not thrown.
     */
    public String getValue(String key) {
        Cursor c = dbm.Select(getSql, new String[] { key });
        String s = null;
        try {
            int userCount = c.getCount();
            if (userCount > 0) {
                while (c.moveToNext()) {
                    s = c.getString(c.getColumnIndex("value"));
                }
                s = Crypto.decrypt(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        return s;
    }

    /**
     * Updates every row holding the key when one exists, and inserts a new row otherwise.
     */
    public void setValue(String key, String value) {
        try {
            boolean ishas = dbm.Exist(isHasSql, new String[] { key });
            dbm
                    .Exec(ishas ? updateSql : insertSql, new String[] {
                            Crypto.encrypt(value), key });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject getJSONObjectValue(String key) {
        String temp = getValue(key);
        JSONObject tempJO = null;
        try {
            // A missing key makes the parser see an empty string, which throws, so null is
            // returned rather than an empty object.
            tempJO = new JSONObject(temp == null ? "" : temp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tempJO;
    }

    public void setJSONObjectValue(String key, JSONObject value) {
        // Null is stored as {} so that a later read parses to an empty object.
        value = null == value ? new JSONObject() : value;
        setValue(key, value.toString());
    }

    public JSONArray getJSONArrayValue(String key) {
        String temp = getValue(key);
        JSONArray tempJA = null;
        try {
            tempJA = new JSONArray(temp == null ? "" : temp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tempJA;
    }

    public void setJSONArrayValue(String key, JSONArray value) {
        value = null == value ? new JSONArray() : value;
        setValue(key, value.toString());
    }

    public void clear(String key) {
        dbm.Exec(clearSql, new Object[] { key });
    }

    public void clearAll() {
        dbm.Exec(clearAllSql);
    }

}
