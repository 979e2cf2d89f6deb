/*
 * Wraps a path and an AppInfo body into the JSON envelope {"path": ..., "body": {...}} and returns
 * it as text from toString.
 */
package app.config;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRequest {
    public String path;
    public AppInfo body;

    public PostRequest(String path, AppInfo body) {
        this.path = path;
        this.body = body;
    }

    @Override
    public String toString() {
        // "" if building the JSON throws; a null body throws a NullPointerException, which this
        // catch does not handle.
        String request = "";
        try {
            JSONObject json = new JSONObject();
            json.put("path", this.path);
            json.put("body", this.body.toJson());
            request = json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return request;
    }
}
