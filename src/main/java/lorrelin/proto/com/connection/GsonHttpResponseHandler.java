/*
 * Turns a loopj text response into a typed HttpResponse<T> with Gson and reports it through the
 * two HttpResponse-based callbacks that subclasses override. The library's byte-array callbacks
 * are final here. Each one parses the body on a new thread, or inline in synchronous mode, then
 * uses postRunnable to run the typed callback. The target type comes from the Class or the Type
 * given to the constructor, wrapped as HttpResponse of that type, and a body whose code is not 0
 * counts as a failure. When setCachedKey was called, a successful result is also stored in
 * LorrelinHttpClient's shared cache. globalErrorHandler turns an error envelope into a toast, or
 * into a forced return to the login screen.
 */
package lorrelin.proto.com.connection;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.activity.LoginActivity;
import lorrelin.proto.com.model.EmptyModel;
import lorrelin.proto.com.utils.Logger;
import lorrelin.proto.com.utils.SharedPreferencesHelper;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.utils.ToastUtil;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class GsonHttpResponseHandler<T> extends TextHttpResponseHandler {

	/**
	 * Each constructor sets exactly one of clazz and collectionType; when both are null the body
	 * is read as EmptyModel.
	 */
	private Class<T> clazz;
	private Type collectionType;

	/**
	 * Caching happens only when both of these were set by setCachedKey and the envelope parsed
	 * with code 0.
	 */
	private boolean isEnableCache = false;
	private String mCacheKey = null;

	private static final String LOG_TAG = "GsonHttpResponseHandler";

	/**
	 * Creates a new GsonHttpResponseHandler
	 * 
	 */
	public GsonHttpResponseHandler(Class _clazz) {
		clazz = _clazz;
	}

	public GsonHttpResponseHandler(Type _type) {
		collectionType = _type;
	}

	/**
	 * Called by LorrelinHttpClient.doGet. After this, a successful parse is stored in the shared
	 * cache under the key.
	 */
	public void setCachedKey(String cachedKey) {
		isEnableCache = true;
		mCacheKey = cachedKey;
	}

	/**
	 * Returns when request succeeds
	 * 
	 * @param statusCode
	 *            http response status line
	 * @param headers
	 *            response headers if any
	 * @param response
	 *            parsed response if any
	 */
	public void onSuccess(int statusCode, Header[] headers,
			HttpResponse<T> response) {
	}

	/**
	 * Returns when request failed
	 * 
	 * @param statusCode
	 *            http response status line
	 * @param headers
	 *            response headers if any
	 * @param throwable
	 *            throwable describing the way request failed
	 * @param errorResponse
	 *            parsed response if any
	 */
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, HttpResponse<T> errorResponse) {
	}

	@Override
	public final void onSuccess(final int statusCode, final Header[] headers,
			final byte[] responseBytes) {
		// A 204 has no body to parse, so the typed onSuccess gets a null response at once, on the
		// calling thread.
		if (statusCode != HttpStatus.SC_NO_CONTENT) {
			Runnable parser = new Runnable() {
				@Override
				public void run() {
					try {
						BufferedReader bis = new BufferedReader(
								new InputStreamReader(new ByteArrayInputStream(
										responseBytes)));
						// This decoded text is only logged; Gson reads the bytes through bis
						// instead.
						String response = new String(responseBytes, "utf-8");
						Logger.info(response);
						GsonBuilder gsonb = new GsonBuilder();
						// Date fields in the JSON must match this pattern (day and month names,
						// time, numeric zone offset, year). Otherwise Gson throws and the catch
						// below reports a parse failure.
						gsonb.setDateFormat("EEE MMM dd HH:mm:ss Z yyyy");
						Gson gson = gsonb.create();
						if (clazz == null && collectionType == null) {
							clazz = (Class<T>) EmptyModel.class;
						}
						// Example: a handler built with String.class reads the body as
						// HttpResponse<String>. A handler built with a Type reads it as
						// HttpResponse of that Type.
						if (clazz != null) {
							collectionType = type(HttpResponse.class, clazz);
						} else {
							collectionType = type(HttpResponse.class,
									collectionType);
						}
						final HttpResponse<T> parsed = gson.fromJson(bis,
								collectionType);
						bis.close();

						// Back through postRunnable, the envelope decides the outcome. A null
						// parse, as Gson gives for an empty body, or any non-zero code goes to
						// onFailure with no throwable. Code 0 is first cached if enabled, then
						// delivered to onSuccess.
						postRunnable(new Runnable() {
							@Override
							public void run() {

								if (parsed == null || parsed.code != 0) {
									onFailure(statusCode, headers, null, parsed);
								} else {
									if (isEnableCache && mCacheKey != null) {
										LorrelinHttpClient.getCachepool().put(
												mCacheKey, parsed);
									}
									onSuccess(statusCode, headers, parsed);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("Gson", "byte stream analysis error");
						postRunnable(new Runnable() {
							@Override
							public void run() {
								// This call resolves to the String overload below, which drops the
								// text and passes the exception on with a null HttpResponse.
								onFailure(
										statusCode,
										headers,
										getResponseString(responseBytes,
												getCharset()),
										new Exception(
												"Response cannot be parsed as JSON data"));
							}
						});
					}
				}
			};
			// Outside synchronous mode, each response gets its own new thread for parsing.
			if (!getUseSynchronousMode()) {
				new Thread(parser).start();
			} else {
				// In synchronous mode everything should be run on one thread
				parser.run();
			}
		} else {
			onSuccess(statusCode, headers, (HttpResponse<T>) null);
		}
	}

	@Override
	public final void onFailure(final int statusCode, final Header[] headers,
			final byte[] responseBytes, final Throwable throwable) {
		// A failed request that has a body still tries to read it as an envelope, so the callback
		// can see the server's code and message.
		if (responseBytes != null) {
			Runnable parser = new Runnable() {
				@Override
				public void run() {
					try {
						BufferedReader bis = new BufferedReader(
								new InputStreamReader(new ByteArrayInputStream(
										responseBytes)));
						String response = new String(responseBytes, "utf-8");
						Logger.info(response);
						GsonBuilder gsonb = new GsonBuilder();
						gsonb.setDateFormat("EEE MMM dd HH:mm:ss Z yyyy");
						Gson gson = gsonb.create();

						// Picks the type inline without changing the fields, falling back to
						// EmptyModel when neither was given.
						final HttpResponse<T> parsed = gson.fromJson(bis,
								type(HttpResponse.class, clazz != null ? clazz
										: collectionType != null ? collectionType : EmptyModel.class));
						bis.close();

						postRunnable(new Runnable() {
							@Override
							public void run() {
								// A parsed body keeps the library's original throwable; a null
								// parse replaces it with a JSON parse exception.
								if (parsed != null) {
									onFailure(statusCode, headers, throwable,
											parsed);
								} else {
									onFailure(statusCode,
											headers,
											new Exception(
													"Response cannot be parsed as JSON data"),
											parsed);
								}
							}
						});
					} catch (Exception ex) {
						// Bad JSON
						postRunnable(new Runnable() {
							@Override
							public void run() {
								// Unparseable body: the original throwable is passed on with no
								// envelope.
								onFailure(statusCode, headers, throwable,
										(HttpResponse<T>) null);
							}
						});
					}
				}
			};
			if (!getUseSynchronousMode()) {
				new Thread(parser).start();
			} else {
				// In synchronous mode everything should be run on one thread
				parser.run();
			}
		} else {
			Log.v(LOG_TAG,
					"response body is null, calling onFailure(Throwable, HttpResponse)");
			// No body: the callback runs directly on the current thread, without postRunnable.
			onFailure(statusCode, headers, throwable, (HttpResponse<T>) null);
		}

	}

	/**
	 * Builds a ParameterizedType by hand for Gson, because generic types cannot be written as
	 * class literals. For example, type(HttpResponse.class, String.class) stands for
	 * HttpResponse<String>. The owner type is null, as for a top-level class.
	 */
	public static ParameterizedType type(final Class raw, final Type... args) {

		return new ParameterizedType() {
			public Type getRawType() {
				return raw;
			}

			public Type[] getActualTypeArguments() {
				return args;
			}

			public Type getOwnerType() {
				return null;
			}
		};
	}

	/**
	 * Returns null when the bytes are null, or when the charset name is not supported, in which
	 * case the error is also logged.
	 */
	public static String getResponseString(byte[] stringBytes, String charset) {
		try {
			return (stringBytes == null) ? null : new String(
					stringBytes, charset);
		} catch (UnsupportedEncodingException e) {
			Log.e(LOG_TAG, "Encoding response into string failed", e);
			return null;
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		// LorrelinHttpClient reaches this overload from its offline and IO-error paths with an
		// empty string. The text is dropped and the throwable, which may be null, is passed on
		// with no envelope.
		onFailure(statusCode, headers, throwable, (HttpResponse<T>) null);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {

	}
	
	/**
	 * Shows toasts and may start an activity, so it must be called on a thread with a Looper, such
	 * as the main thread.
	 */
	public final void globalErrorHandler(HttpResponse response){
		String errorCodeString = null;
		// A positive code is looked up as a string resource named E plus the code; for example,
		// code 42 looks for E42. If there is no such resource, the server message is used, or the
		// generic request-failed text when that message is empty.
		if (response!= null && response.code > 0) {

			int id = LorrelinApplication
					.getContext()
					.getResources()
					.getIdentifier("E" + response.code, "string",
							"lorrelin.proto.com");
			if (id > 0) {
				errorCodeString = LorrelinApplication.getContext()
						.getResources().getString(id);
			} else {
				if (StrUtils.isEmpty(response.message)) {
					errorCodeString = LorrelinConnectionMananger.ERROR_REQUEST_FAILED;
				} else {
					errorCodeString = response.message;
				}
			}
			if (errorCodeString != null) {
				// These two codes are shown through ToastUtil; every other code gets a short plain
				// Toast.
				if (response.code == 10007301 || response.code == 10007401) {
					ToastUtil.showMessage(errorCodeString);
				} else {
					Toast.makeText(LorrelinApplication.getContext(),
							errorCodeString, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(LorrelinApplication.getContext(),
						response.message, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(
					LorrelinApplication.getContext(),
					LorrelinConnectionMananger.ERROR_REQUEST_FAILED,
					Toast.LENGTH_SHORT).show();
		}
		// Runs after the toast above. This code clears the saved session id, the login flag and
		// the cookies, then opens LoginActivity as a fresh task. NEW_TASK is required because the
		// activity is started from the application context.
		if (response != null && response.code == 10000000) {
			SharedPreferencesHelper.saveSessionId(
					LorrelinApplication.getContext(), "");
			SharedPreferencesHelper.saveLoginStatus(
					LorrelinApplication.getContext(), false);
			new PersistentCookieStore(LorrelinApplication.getContext()).clear();
			Intent intent = new Intent(LorrelinApplication.getContext(),
					LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			LorrelinApplication.getContext().startActivity(intent);
		}
	}
}
