/*
 * Wraps one static loopj AsyncHttpClient behind a lazily created singleton that sends GET, POST,
 * PUT and DELETE requests to routes under the service base URL. The responses go to a
 * GsonHttpResponseHandler. Each request method first checks connectivity and reports status -1
 * through the handler when offline; otherwise it adds format=json to the parameters and dispatches
 * through sendRequest. The constructor fixes the shared headers, the timeout, the TLS socket
 * factory and the persistent cookie store, and getInstance refreshes the language header on every
 * call. GET responses can be cached in a static map keyed by route, which the handler fills after
 * a successful parse.
 */
package lorrelin.proto.com.connection;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.utils.LorrelinUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class LorrelinHttpClient {

	/**
	 * Distinct bit values, used only as switch labels in sendRequest.
	 */
	private static final int GET = 0x01;
	private static final int POST = 0x02;
	private static final int PUT = 0x04;
	private static final int DELETE = 0x08;

	/**
	 * The base URLs can be overridden through the named system properties. Routes are appended
	 * with no separator added, so a route should not start with a slash.
	 */
	private static final String WEBSERVICE_URL = System.getProperty("lorrelin.api.url", "https://www.service.example/v1/");
	public static final String IMAGE_URL = System.getProperty("lorrelin.image.url", "https://www.service.example/");
	public static final String SHARE_URL = "https://www.service.example/";
	public static final String TOKEN = "YOUR_API_TOKEN";

	/**
	 * Shared by every call and set in the constructor; m_context likewise holds the context used
	 * for connectivity checks.
	 */
	private static AsyncHttpClient httpClient;

	private static Context m_context;
	private static LorrelinHttpClient instance;

	public static final String RETURN_CODE = "code";
	public static final String RETURN_MESSAGE = "message";
	public static final String RETURN_DATA = "data";

	public static final int REQUEST_SUCCESS = 1;
	public static final int REQUEST_FAIL = 0;

	/**
	 * Keyed by route only, so GETs to one route with different params share a single entry.
	 */
	private static final HashMap<String, HttpResponse> mCachePool = new HashMap<String, HttpResponse>();

	/**
	 * Creates the instance on the first call, using the application context. The Accept-Language
	 * header is set again on each call, so it follows the current system language (zh-cn or en).
	 */
	public static LorrelinHttpClient getInstance() {
		if (instance == null)
			instance = new LorrelinHttpClient(LorrelinApplication.getContext());
		if (LorrelinUtils.systemLunarIsCh(m_context)) {
			httpClient.addHeader("Accept-Language", "zh-cn");
		} else {
			httpClient.addHeader("Accept-Language", "en");
		}
		return instance;
	}

	public void setCookieStore(PersistentCookieStore cookieStroe) {
		if (httpClient != null)
			httpClient.setCookieStore(cookieStroe);
	}

	private LorrelinHttpClient(Context context) {

		m_context = context;
		// Every request carries the token, platform and app version headers added in this
		// constructor.
		httpClient = new AsyncHttpClient();
		httpClient.addHeader("Authorization", TOKEN);
		httpClient.addHeader("APP_PLATFORM", "Android");

		// this code will enable double redirect response
		httpClient.getHttpClient().getParams()
				.setParameter("http.protocol.allow-circular-redirects", true);

		// If the package info cannot be read, the version header is simply left out.
		try {
			httpClient.addHeader(
					"APP_VERSION",
					LorrelinApplication
							.getContext()
							.getPackageManager()
							.getPackageInfo(
									LorrelinApplication.getContext()
											.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 300000 ms, which is five minutes.
		httpClient.setTimeout(300000);
		
		
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		// The default factory stays in use if building the custom one throws.
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// Loading with null creates an empty store; SSLSocketFactoryEx takes its trust
			// decisions from the platform defaults.
			trustStore.load(null, null);

			sf = new SSLSocketFactoryEx(trustStore);

			((SSLSocketFactoryEx) sf)
					.setHostnameVerifier(SSLSocketFactoryEx.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			

		} catch (Exception e) {

			Log.e("erro", "SSLSocketFactory Error");
		}
		schemeRegistry.register(new Scheme("https", sf, 443));

		httpClient.setSSLSocketFactory(sf);

		PersistentCookieStore cookieStore = new PersistentCookieStore(
				LorrelinApplication.getContext());
		httpClient.setCookieStore(cookieStore);
	}

	public void doPost(String urlRoute,
			GsonHttpResponseHandler responseHandler) {
		doPost(urlRoute, null, responseHandler);
	}

	public void doGet(String urlRoute,
			GsonHttpResponseHandler responseHandler) {
		doGet(urlRoute, null, false, responseHandler);
	}

	
	public void doGet(String urlRoute, Map<String, String> params,
			GsonHttpResponseHandler responseHandler) {
		doGet(urlRoute, params, false, responseHandler);
	}

	@SuppressLint("NewApi")
	public void doPost(String urlRoute, Map<String, String> params,
			GsonHttpResponseHandler responseHandler) {
		// Offline: the handler's String overload receives status -1 and no headers, then reports a
		// null throwable and no envelope, and nothing is sent.
		if(!CheckNetwork()){
			responseHandler.onFailure(-1,null,"",null);
		}else{
			if(params == null){
				params = new HashMap<String,String>();
			}
			// When the caller passes a map, format=json is written into that same map, so the
			// caller's map is changed.
			params.put("format", "json");
			RequestParams rp = new RequestParams(params);
			sendRequest(POST, WEBSERVICE_URL + urlRoute, rp, responseHandler);
		}
	}

	/**
	 * With needCache, a stored response for the route is first delivered to onSuccess as status
	 * 200, and the request is still sent. The handler is then keyed to refresh the cache, so
	 * onSuccess can fire twice: once from the cache and once from the network.
	 */
	public void doGet(String urlRoute, Map<String, String> params,boolean needCache,
			GsonHttpResponseHandler responseHandler) {
		if(needCache){
			HttpResponse response = getCachepool().get(urlRoute);
			if (response != null) {
				try {
					// Exceptions thrown by the callback are caught here, so the network request
					// still goes out.
					responseHandler.onSuccess(200, null, response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			responseHandler.setCachedKey(urlRoute);
		}
		if(!CheckNetwork()){
			responseHandler.onFailure(-1,null,"",null);
		}else{
			if(params == null){
				params = new HashMap<String,String>();
			}
			params.put("format", "json");
			RequestParams rp = new RequestParams(params);
			sendRequest(GET, WEBSERVICE_URL + urlRoute, rp, responseHandler);
		}
	}

	@SuppressLint("NewApi")
	public void doPut(String urlRoute, Map<String, String> params,
			GsonHttpResponseHandler responseHandler) {
		if(!CheckNetwork()){
			responseHandler.onFailure(-1,null,"",null);
		}else{
			if(params == null){
				params = new HashMap<String,String>();
			}
			params.put("format", "json");
			RequestParams rp = new RequestParams(params);
			sendRequest(PUT, WEBSERVICE_URL + urlRoute, rp, responseHandler);
		}
	}

	@SuppressLint("NewApi")
	public void doDelete(String urlRoute, Map<String, String> params,
			GsonHttpResponseHandler responseHandler) {
		if(!CheckNetwork()){
			responseHandler.onFailure(-1,null,"",null);
		}else{
			if(params == null){
				params = new HashMap<String,String>();
			}
			params.put("format", "json");
			RequestParams rp = new RequestParams(params);
			sendRequest(DELETE, WEBSERVICE_URL + urlRoute, rp, responseHandler);
		}
	}

	/**
	 * An unknown requestType hits the default branch, which sends nothing and makes no callback.
	 */
	private void sendRequest(int requestType, String fullUrlRoute,
			RequestParams params, GsonHttpResponseHandler responseHandler) {

		switch (requestType) {
		case GET:
			httpClient.get(fullUrlRoute, params, responseHandler);
			break;

		case POST:
			httpClient.post(fullUrlRoute, params, responseHandler);
			break;
		case PUT:
			httpClient.put(fullUrlRoute, params, responseHandler);
			break;
		case DELETE:

			// DELETE carries the params in the request body rather than in the query string.
			// The body is the params' form entity, sent with its own form content type.
			try {
				// The params' form entity becomes the request body. If building it throws an
				// IOException, the handler gets onFailure with status -1 and that exception.
				httpClient.delete(LorrelinApplication.getContext(), fullUrlRoute,
						params.getEntity(responseHandler), null, responseHandler);
			} catch (IOException e) {
				responseHandler.onFailure(-1, null, "", e);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * True only when there is an active network that reports itself available; false when there is
	 * no active network.
	 */
	public boolean CheckNetwork() {
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) m_context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		if (cwjManager.getActiveNetworkInfo() != null)
			flag = cwjManager.getActiveNetworkInfo().isAvailable();
		return flag;
	}

	public static HashMap<String, HttpResponse> getCachepool() {
		return mCachePool;
	}
	
	/**
	 * Inner (non-static) class, so an instance needs an enclosing LorrelinHttpClient. That is why it
	 * is built inside the constructor.
	 */
	class SSLSocketFactoryEx extends SSLSocketFactory {

		/**
		 * A TLS context is built for each factory, and its socket factory makes every socket this
		 * class returns.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public SSLSocketFactoryEx(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// platform default trust managers
			sslContext.init(null, null, null);
		}

		/**
		 * Layers TLS over an already connected socket and checks the host with the verifier set in
		 * the constructor before returning the socket; a mismatch throws.
		 */
		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
					.createSocket(socket, host, port, autoClose);
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			// Returns an unconnected socket from the TLS context; no hostname check is made here.
			return sslContext.getSocketFactory().createSocket();
		}
	}
}
