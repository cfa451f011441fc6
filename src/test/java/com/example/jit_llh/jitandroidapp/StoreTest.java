/*
 * Writes an object, an array and a string twice through Caching. It checks that reads return the
 * same JSON text and the latest string, that the second write left one row for the key, and that
 * clearing a key removes it. It then releases the DBHelper singleton and searches the raw database
 * file for the key and the plain values: the key must appear and none of the values may.
 */
package com.example.jit_llh.jitandroidapp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.jit_llh.jitandroidapp.Cache.Caching;
import com.example.jit_llh.jitandroidapp.Cache.DBHelper;

import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** J30: the local store keeps its values encrypted in the Setter table of DJITD_DB.db. */
public class StoreTest extends AppTestSupport {

    @Test
    public void valuesAreStoredEncryptedOneRowPerKeyAndReadBackUnchanged() throws Exception {
        Caching caching = Caching.getCaching(app);
        JSONObject user = new JSONObject().put("name", "张三").put("token", "t0ken-secret");
        caching.setJSONObjectValue("user", user);
        caching.setJSONArrayValue("news", new JSONArray().put(user));
        caching.setValue("memo", "电子申报成功");
        caching.setValue("memo", "海关放行");
        assertEquals(user.toString(), caching.getJSONObjectValue("user").toString());
        // A one-element JSONArray prints as that element's JSON inside brackets with no spaces, so
        // this equals the object's text wrapped in [ and ].
        assertEquals("[" + user + "]", caching.getJSONArrayValue("news").toString());
        assertEquals("海关放行", caching.getValue("memo"));
        // The key is bound as a parameter. A count of 1 after two setValue calls on "memo" shows
        // the second write replaced the row.
        assertEquals(1, DBHelper.getInstance(app).Select("Select * From Setter Where key = ?", new String[] {"memo"}).getCount());

        caching.clear("news");
        assertFalse(caching.Exist("news"));
        assertNull(caching.getValue("news"));

        DBHelper.destroyInstance();
        // Decoding as UTF-8 lets the Chinese values be searched as text. Bytes that are not valid
        // UTF-8 become replacement characters, while valid runs stay comparable.
        String file = new String(Files.readAllBytes(app.getDatabasePath("DJITD_DB.db").toPath()), UTF_8);
        assertTrue(file.contains("memo"));
        for (String plain : new String[] {"张三", "t0ken-secret", "电子申报成功", "海关放行"}) {
            // The plain value is the failure message, so a failure names the value found in the
            // file.
            assertFalse(plain, file.contains(plain));
        }
    }
}
