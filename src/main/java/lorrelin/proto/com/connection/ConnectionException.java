/*
 * Carries the details of a failed request along with the exception message: the HTTP status, a
 * server code and message defined by the app, the raw server text and the raw JSON body. Each of
 * these is filled in by a setter after the exception is built.
 */
package lorrelin.proto.com.connection;

import lorrelin.proto.com.utils.StrUtils;

import org.json.JSONObject;

public class ConnectionException extends Exception {

	private static final long serialVersionUID = 5190011454555530599L;
	/**
	 * Stays 0 until setStatusCode is called.
	 */
	private int statusCode; // status code in request response
	private String serverCode; // error code defined by app
	private String serverMessage; // error message
	private String serverRawMessage; // raw message from server
	private JSONObject rawData;

	public ConnectionException(String detailMessage) {
		super(detailMessage);
	}

	public ConnectionException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getServerCode() {
		return serverCode;
	}

	/**
	 * The code is always replaced, but the message is taken only while none is stored yet, so the
	 * first non-empty message wins. This is the only way serverMessage gets set.
	 */
	public void setServerCode(String serverCode, String serverMessage) {
		this.serverCode = serverCode;
		if (StrUtils.isEmpty(this.serverMessage)) {
			this.serverMessage = serverMessage;
		}
	}

	public String getServerRawMessage() {
		return serverRawMessage;
	}

	public void setServerRawMessage(String serverRawMessage) {
		this.serverRawMessage = serverRawMessage;
	}

	public String getServerMessage() {
		return serverMessage;
	}

	public JSONObject getRawData() {
		return rawData;
	}

	public void setRawData(JSONObject rawData) {
		this.rawData = rawData;
	}

}
