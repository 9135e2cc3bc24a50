/*
 * Paging values read from a JSON object. Absent keys fall back to start 0, limit 100 and count 0,
 * while a non-numeric value throws JSONException.
 */
package au.com.jalletia.capture.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class Pagination {
    public int start = 0;
    public int limit = 100;
    public int count = 0;

    public Pagination () {
    }

    public void load (JSONObject input) throws JSONException {
        this.start = input.has("start") ? input.getInt("start") : 0;
        this.limit = input.has("limit") ? input.getInt("limit") : 100;
        this.count = input.has("count") ? input.getInt("count") : 0;
    }
}
