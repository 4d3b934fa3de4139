/*
 * Pairs an integer code with a JSONArray; the one-argument constructor leaves data null, so
 * callers of getData must handle null.
 */
package app.stockdata;

import org.json.JSONArray;

public class QueryResult {
    private JSONArray data;
    private int code;

    public JSONArray getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public QueryResult(int code, JSONArray data) {
        this.code = code;
        this.data = data;
    }
    public QueryResult(int code) {
        this.code = code;
    }
}
