/*
 * A callback pair: one method for a raw JSON success and one for a ConnectionException failure.
 */
package lorrelin.proto.com.connection;

import org.json.JSONObject;

public interface ResponseHandler {
	void onSuccess(JSONObject rawData);
	void onException(ConnectionException ce);
}
