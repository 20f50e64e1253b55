/*
 * Sends one JSON object as the UTF-8 string body of an HTTP POST through the Apache HttpClient.
 * Returns true only when the server answers 200; any other status or any exception gives false.
 */
package com.briralix.analytics.util;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * send event data to server by http post.
 * 
 */
public class RequestUtil {

    /**
     * send event data to server by http post.
     * 
     * @param url
     * @param eventData
     * @return true if the server answered with status 200
     */
    public static boolean doPost(String url, JSONObject eventData) {
        // toString runs before the try, so a null eventData throws to the caller instead of
        // returning false.
        String json = eventData.toString();
        HttpClient client = null;
        try {
            Logger.i("send log to server " + Constants.SERVER_URL + ":" + eventData.toString());
            // A new client is made for each call. Its connection manager is shut down in finally,
            // on success and on failure alike.
            client = new DefaultHttpClient();
            HttpPost post = new HttpPost(url);
            post.setEntity(new StringEntity(json, "UTF-8"));
            HttpResponse httpResponse;
            httpResponse = client.execute(post);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success; 201, 204 or a redirect status return false.
            if (HttpStatus.SC_OK == statusCode) {
                Logger.i("send log to server success.");
                return true;
            }
            Logger.e("send log to server error with status code: " + statusCode);
        } catch (Exception e) {
            Logger.e("send log to server error: " + e.getMessage(), e);
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return false;
    }
}
