/*
 * Sends the app's REST requests through one AsyncHttpClient per helper, set up in the constructor
 * with language and Authorization headers, persistent cookies and a TLS socket factory. Each
 * public request method checks connectivity, prefixes the path with WEBSERVICE_URL and, except for
 * DELETE, adds format=json. Replies are read as a JSON envelope: code 0 passes on the data field
 * as a string, another code passes on message, and transport or parse errors pass on
 * ERROR_REQUEST_FAILED. Results go to an HttpPostCallBack (GET, POST) or as one Message to an
 * android Handler (GET, POST, PUT, DELETE).
 */
package lorrelin.proto.com.utils;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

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

import org.apache.http.Header;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONObject;

public class HttpEntrustHelper {
    public static final String IMAGE_URL = "https://stage.jobsite.example";
    public static final String SHARE_URL = "https://stage.jobsite.example";

    // 请求失败
    public static final int REQUEST_FAIL = 0;
    // 请求成功（接口返回 code 为 0）
    public static final int REQUEST_SUCCESS = 1;
    // api 返回的参数列表
    public static final String RETURN_CODE = "code";
    public static final String RETURN_MESSAGE = "message";
    public static final String RETURN_DATA = "data";
    // 网络请求方法
    private final static int GET = 0x01;
    private final static int POST = 0x02;
    private final static int PUT = 0x04;
    private final static int DELETE = 0x08;

    /**
     * Read once when the class loads, from the system property lorrelin.resume.url with a fallback
     * default; request paths are appended with plain string concatenation, so a path such as
     * "candidate/resume/" must not begin with a slash or the URL gets a double one.
     */
    private static final String WEBSERVICE_URL = System.getProperty("lorrelin.resume.url", "https://stage.jobsite.example/v1/");
    /**
     * Sent unchanged as the Authorization header on every request this helper's client makes.
     */
    private static final String TOKEN = "YOUR_API_TOKEN";
    /**
     * Static but assigned in the constructor from a string resource, so it is null until the first
     * helper is built and each new helper overwrites it for all instances.
     */
    private static String ERROR_REQUEST_FAILED;

    /**
     * Created in the constructor; every request from this helper shares its headers, cookie store
     * and socket factory.
     */
    private AsyncHttpClient httpClient = null;

    // candidate mypage url
    public final String MYPAGE_PRO = "candidate/mypage/";
    /**
     * Like MYPAGE_PRO, these are relative paths that callers pass as the url argument; each ends
     * with a slash and is appended directly to WEBSERVICE_URL.
     */
    public final String RESUME_PRO = "candidate/resume/";
    public final String UPDATE_BASIC_PROFILE = "candidate/update-basic-profile/";
    public final String UPDATE_PERSONAL_PROFILE = "candidate/update-personal-profile/";
    public final String UPDATE_EDUCATION = "candidate/update-education/";
    public final String UPDATE_ADDITIONAL = "candidate/update-additional/";
    public final String ADD_EDUCATION = "candidate/add-education/";
    public final String DELETE_EDUCATION = "candidate/delete-education/";
    public final String UPDATE_WORK_EXPERIENCE = "candidate/update-work-experience/";
    public final String ADD_WORK_EXPERIENCE = "candidate/add-work-experience/";
    public final String DELETE_WORK_EXPERIENCE = "candidate/delete-work-experience/";
    public final String UPDATE_INTERN_EXPERIENCE = "candidate/update-intern-experience/";
    public final String ADD_INTERN_EXPERIENCE = "candidate/add-intern-experience/";
    public final String DELETE_INTERN_EXPERIENCE = "candidate/delete-intern-experience/";
    public final String UPDATE_LANGUAGE = "candidate/update-language/";
    public final String ADD_LANGUAGE = "candidate/add-language/";
    public final String DELETE_LANGUAGE = "candidate/delete-language/";

    /**
     * The client is configured in a fixed order (language header, Authorization, error text, TLS,
     * cookies); any request method must run only after this, since the failure text it reports is
     * set here.
     */
    public HttpEntrustHelper(Context context) {
        this.httpClient = new AsyncHttpClient();

        // Accept-Language
        if (LorrelinUtils.systemLunarIsCh(context)) {
            this.httpClient.addHeader("Accept-Language", "zh-cn");
        } else {
            this.httpClient.addHeader("Accept-Language", "en");
        }

        // Authorization
        this.httpClient.addHeader("Authorization", TOKEN);
        // Error request return value
        ERROR_REQUEST_FAILED = LorrelinUtils.getResString(context, R.string.UNSTABLE_CONNECTION);

        // https
        SSLSocketFactory aSSLSocketFactory = null;
        SchemeRegistry aSchemeRegistry = new SchemeRegistry();
        aSchemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),80));
        // The library's default factory is assigned first so that, if building SSLSocketFactoryEx
        // throws, the catch below only logs and the client still gets this factory.
        aSSLSocketFactory = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
        try {
            // An empty key store of the platform's default type; load(null, null) initialises it
            // so it can be handed to the superclass constructor.
            KeyStore aTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Load the key store
            aTrustStore.load(null, null);
            SSLSocketFactory sslFactory = new SSLSocketFactoryEx(aTrustStore);
            aSSLSocketFactory = sslFactory;
            // This verifier is set only on the custom factory; on the fallback path the default
            // factory keeps its own verifier.
            aSSLSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {
            Log.e("erro", "SSLSocketFactory Error");
        }

        aSchemeRegistry.register(new Scheme("https", aSSLSocketFactory, 443));
        // PersistentCookieStore keeps cookies in the app's shared preferences, so session cookies
        // from earlier responses are sent again by later helpers and after restarts.
        this.httpClient.setSSLSocketFactory(aSSLSocketFactory);
        this.httpClient.setCookieStore(new PersistentCookieStore(context));
    }

    /**
     * https，使用系统默认的证书校验
     * */
    class SSLSocketFactoryEx extends SSLSocketFactory {
        /**
         * Socket creation is routed through this context instead of the parent's; init(null, null,
         * null) makes it use the platform's default key managers, trust managers and random
         * source, and the truststore given to super is not consulted by the two createSocket
         * overrides.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            sslContext.init(null, null, null);
        }

        /**
         * Layers TLS over an already-connected socket, then checks the host name against the
         * session; verify throws an SSLException on mismatch, so the socket is never returned in
         * that case.
         */
        @Override
        public Socket createSocket(Socket socket, String host,
                                   int port, boolean autoClose) throws IOException,
                UnknownHostException {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        /**
         * Returns an unconnected socket from the same context; no host-name check happens in this
         * method.
         */
        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }
    /**
     * POST 方法
     *
     * @param url 拼接资源URL
     * @param aPostCallBack
     */
    public void doPost(String url, HttpPostCallBack aPostCallBack) {
        // Convenience form with no parameters; the three-argument doPost creates the map and adds
        // format=json.
        this.doPost(url, aPostCallBack, null);
    }

    /**
     * GET 方法
     *
     * @param url 拼接资源URL
     * @param aPostCallBack
     */
    public void doGet(String url, HttpPostCallBack aPostCallBack) {
        this.doGet(url, aPostCallBack, null);
    }

    /**
     * POST 方法
     *
     * @param url
     * @param aPostCallBack
     * @param params
     */
    @SuppressLint("NewApi")
    public void doPost(String url, final HttpPostCallBack aPostCallBack, Map<String, String> params) {
        // The offline check runs first and calls fail synchronously on the calling thread, before
        // anything is queued, with code REQUEST_FAIL (0).
        if (!CheckNetwork()) {
            aPostCallBack.fail(REQUEST_FAIL, ERROR_REQUEST_FAILED);
            return;
        }

        // A caller's map is not copied: put below adds or overwrites its "format" entry, so
        // {"id":"5"} comes back as {"id":"5","format":"json"}.
        if (params == null) {
            params = new HashMap<String, String>();
        }

        params.put("format", "json");
        RequestParams requestParams = new RequestParams(params);
        // Example: "candidate/mypage/" becomes WEBSERVICE_URL followed directly by that path.
        url = WEBSERVICE_URL + url;
        this.sendRequest(POST, url, requestParams, aPostCallBack);
    }

    /**
     * GET 方法
     *
     * @param url
     * @param aPostCallBack
     * @param params
     */
    public void doGet(String url, final HttpPostCallBack aPostCallBack, Map<String, String> params) {
        // Same flow as the callback doPost, but dispatched as GET, so the parameters including
        // format=json travel in the query string.
        if (!CheckNetwork()) {
            aPostCallBack.fail(REQUEST_FAIL, ERROR_REQUEST_FAILED);
            return;
        }

        if (params == null) {
            params = new HashMap<String, String>();
        }

        params.put("format", "json");
        RequestParams requestParams = new RequestParams(params);
        url = WEBSERVICE_URL + url;
        this.sendRequest(GET, url, requestParams, aPostCallBack);
    }

    /**
     * Shared by the callback-style doGet and doPost; the anonymous handler turns each reply into
     * exactly one success or fail call on aPostCallBack.
     */
    private void sendRequest(int aRequestType, String url, RequestParams params, final HttpPostCallBack aPostCallBack){

        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int requurestCode, Header[] headers, String response) {
                try {
                    // BOM 处理
                    String body = response;
                    // A leading U+FEFF byte order mark would make the text not start with '{', so
                    // JSONObject would reject it; dropping the first char avoids that.
                    if (body != null && body.startsWith("\uFEFF")) {
                        // BOM
                        body = body.substring(1);
                    }

                    // Worked example: {"code":0,"data":{"a":1}} calls success("{\"a\":1}"),
                    // because optString turns a nested object into its JSON text; {"code":3}
                    // without message calls fail(0, ERROR_REQUEST_FAILED); a body without code
                    // makes getInt throw and ends in the catch.
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.getInt(RETURN_CODE);
                    if (code == 0) {
                        String data = jsonObject.optString(RETURN_DATA, "");
                        aPostCallBack.success(data);
                    } else {
                        // 抛出接口Message
                        String message = jsonObject.optString(RETURN_MESSAGE, ERROR_REQUEST_FAILED);
                        aPostCallBack.fail(REQUEST_FAIL, message);
                    }

                } catch (Exception e) {
                    // 接口返回非JSON格式
                    e.printStackTrace();
                    // Any exception in the try lands here, including one thrown from inside
                    // aPostCallBack.success, in which case fail is called after success.
                    aPostCallBack.fail(REQUEST_FAIL, ERROR_REQUEST_FAILED);
                }
            }

            // Called for a non-2xx status or a transport error; the response body and cause are
            // ignored and only the generic text is reported.
            @Override
            public void onFailure(int requurestCode, Header[] headers, String response, Throwable throwable) {
                // 接口错误
                aPostCallBack.fail(REQUEST_FAIL, ERROR_REQUEST_FAILED);
            }
        };

        // PUT and DELETE are reachable here only if a caller passes those values; DELETE uses the
        // overload taking the application context, no extra headers, and the params; the default
        // case sends nothing and fires no callback.
        switch (aRequestType) {
            case GET:
                httpClient.get(url, params, responseHandler);
                break;
            case POST:
                httpClient.post(url, params, responseHandler);
                break;
            case PUT:
                httpClient.put(url, params, responseHandler);
                break;
            case DELETE:
                httpClient.delete(LorrelinApplication.getContext(), url, null, params, responseHandler);
                break;
            default:
                break;
        }
    }

    // handler base method.
    public void doPost(String url, Handler callHandler) {
        // Handler-based overload without parameters; results arrive as a Message whose what is
        // REQUEST_SUCCESS or REQUEST_FAIL and whose obj is the data or error string.
        this.doPost(url, callHandler, null);
    }

    @SuppressLint("NewApi")
    public void doPost(String url, final Handler callHandler, Map<String, String> params) {
        // The Message is obtained before the network check and captured by the response handler,
        // so the offline path and each response path deliver through this same Message; every
        // branch sends it once.
        final Message msg = callHandler.obtainMessage();

        if (!CheckNetwork()) {
            msg.what = REQUEST_FAIL;
            msg.obj = ERROR_REQUEST_FAILED;
            callHandler.sendMessage(msg);
            return;
        }

        if (params == null) {
            params = new HashMap<String, String>();
        }

        params.put("format", "json");
        RequestParams requestParams = new RequestParams(params);
        url = WEBSERVICE_URL + url;
        // Parsing mirrors sendRequest, but instead of calling back it fills msg: success gives
        // what 1 and obj the data string, failures give what 0 and obj the message or
        // ERROR_REQUEST_FAILED.
        httpClient.post(url, requestParams, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int requurestCode, Header[] headers,
                                  String response) {
                try {

                    // BOM 处理
                    String body = response;
                    if (body != null && body.startsWith("\uFEFF")) {
                        // BOM
                        body = body.substring(1);
                    }

                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.getInt(RETURN_CODE);
                    if (code == 0) {
                        String data = jsonObject.optString(RETURN_DATA, "");
                        msg.what = REQUEST_SUCCESS;
                        msg.obj = data;
                        callHandler.sendMessage(msg);
                    } else {
                        // 抛出接口Message
                        msg.what = REQUEST_FAIL;
                        msg.obj = jsonObject.optString(RETURN_MESSAGE, ERROR_REQUEST_FAILED);
                        callHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // 接口返回非JSON格式
                    e.printStackTrace();
                    msg.what = REQUEST_FAIL;
                    msg.obj = ERROR_REQUEST_FAILED;
                    callHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(int requurestCode, Header[] headers,
                                  String response, Throwable throwable) {
                // 接口错误
                msg.what = REQUEST_FAIL;
                msg.obj = ERROR_REQUEST_FAILED;
                callHandler.sendMessage(msg);
            }
        });

    }

    public void doGet(String url, Handler callHandler) {
        // Handler-based GET without parameters; the three-argument form adds format=json.
        this.doGet(url, callHandler, null);
    }

    public void doGet(String url, final Handler callHandler, Map<String, String> params) {
        final Message msg = callHandler.obtainMessage();

        if (!CheckNetwork()) {
            msg.what = REQUEST_FAIL;
            msg.obj = ERROR_REQUEST_FAILED;
            callHandler.sendMessage(msg);
            return;
        }

        if (params == null) {
            params = new HashMap<String, String>();
        }

        params.put("format", "json");
        RequestParams requestParams = new RequestParams(params);
        url = WEBSERVICE_URL + url;
        // Same envelope handling as the Handler doPost, with the parameters sent as a query
        // string.
        httpClient.get(url, requestParams, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int requurestCode, Header[] headers,
                                  String response) {
                try {
                    // BOM 处理
                    String body = response;
                    if (body != null && body.startsWith("\uFEFF")) {
                        // BOM
                        body = body.substring(1);
                    }

                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.getInt(RETURN_CODE);
                    if (code == 0) {
                        String data = jsonObject.optString(RETURN_DATA, "");
                        msg.what = REQUEST_SUCCESS;
                        msg.obj = data;
                        callHandler.sendMessage(msg);
                    } else {
                        // 抛出接口Message
                        msg.what = REQUEST_FAIL;
                        msg.obj = jsonObject.optString(RETURN_MESSAGE, ERROR_REQUEST_FAILED);
                        callHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // 接口返回非JSON格式
                    e.printStackTrace();
                    msg.what = REQUEST_FAIL;
                    msg.obj = ERROR_REQUEST_FAILED;
                    callHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(int requurestCode, Header[] headers,
                                  String response, Throwable throwable) {
                msg.what = REQUEST_FAIL;
                msg.obj = ERROR_REQUEST_FAILED;
                callHandler.sendMessage(msg);
            }
        });

    }

    /**
     * The only PUT entry point; it has no overload without params, and a null map is replaced just
     * as in doPost.
     */
    public void doPut(String url, final Handler callHandler,
                      Map<String, String> params) {
        final Message msg = callHandler.obtainMessage();

        if (!CheckNetwork()) {
            msg.what = REQUEST_FAIL;
            msg.obj = ERROR_REQUEST_FAILED;
            callHandler.sendMessage(msg);
            return;
        }

        if (params == null) {
            params = new HashMap<String, String>();
        }

        params.put("format", "json");
        RequestParams requestParams = new RequestParams(params);
        url = WEBSERVICE_URL + url;
        // Same envelope handling as the Handler doPost, sent with the HTTP PUT verb.
        httpClient.put(url, requestParams, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int requurestCode, Header[] headers,
                                  String response) {
                try {
                    // BOM 处理
                    String body = response;
                    if (body != null && body.startsWith("\uFEFF")) {
                        // BOM
                        body = body.substring(1);
                    }

                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.getInt(RETURN_CODE);
                    if (code == 0) {
                        String data = jsonObject.optString(RETURN_DATA, "");
                        msg.what = REQUEST_SUCCESS;
                        msg.obj = data;
                        callHandler.sendMessage(msg);
                    } else {
                        // 抛出接口Message
                        msg.what = REQUEST_FAIL;
                        msg.obj = jsonObject.optString(RETURN_MESSAGE, ERROR_REQUEST_FAILED);
                        callHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // 接口返回非JSON格式
                    e.printStackTrace();
                    msg.what = REQUEST_FAIL;
                    msg.obj = ERROR_REQUEST_FAILED;
                    callHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(int requurestCode, Header[] headers,
                                  String response, Throwable throwable) {

                msg.what = REQUEST_FAIL;
                msg.obj = ERROR_REQUEST_FAILED;
                callHandler.sendMessage(msg);
            }
        });

    }

    public void doDelete(String url, Handler callHandler) {
        // DELETE without parameters; the request then carries no query parameters at all.
        this.doDelete(url, callHandler, null);
    }

    public void doDelete(String url, final Handler callHandler,
                         Map<String, String> params) {
        final Message msg = callHandler.obtainMessage();

        if (!CheckNetwork()) {
            msg.what = REQUEST_FAIL;
            msg.obj = ERROR_REQUEST_FAILED;
            callHandler.sendMessage(msg);
            return;
        }

        // Unlike the other verbs, DELETE does not add format=json, and a null map stays null
        // instead of becoming empty parameters.
        RequestParams requestParams = null;
        if (params != null) {
            requestParams = new RequestParams(params);
        }

        url = WEBSERVICE_URL + url;
        // Uses the application context and a null header array; the client's default headers set
        // in the constructor still apply.
        httpClient.delete(LorrelinApplication.getContext(), url, null, requestParams,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int requurestCode, Header[] headers,
                                          String response) {
                        try {
                            // BOM 处理
                            String body = response;
                            if (body != null && body.startsWith("\uFEFF")) {
                                // BOM
                                body = body.substring(1);
                            }

                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.getInt(RETURN_CODE);
                            if (code == 0) {
                                String data = jsonObject.optString(RETURN_DATA, "");
                                msg.what = REQUEST_SUCCESS;
                                msg.obj = data;
                                callHandler.sendMessage(msg);
                            } else {
                                // 抛出接口Message
                                msg.what = REQUEST_FAIL;
                                msg.obj = jsonObject.optString(RETURN_MESSAGE,
                                        ERROR_REQUEST_FAILED);
                                callHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            // 接口返回非JSON格式
                            e.printStackTrace();
                            msg.what = REQUEST_FAIL;
                            msg.obj = ERROR_REQUEST_FAILED;
                            callHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(int requurestCode, Header[] headers,
                                          String response, Throwable arg3) {
                        msg.what = REQUEST_FAIL;
                        msg.obj = ERROR_REQUEST_FAILED;
                        callHandler.sendMessage(msg);
                    }
                });

    }

    // 网络检测
    public boolean CheckNetwork() {
        // Returns true only when an active network exists and reports isAvailable; it does not
        // test isConnected, so a network that is available but not yet connected counts as online.
        Context context = LorrelinApplication.getContext();
        boolean mark = false;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        manager.getActiveNetworkInfo();
        if (manager.getActiveNetworkInfo() != null) {
            mark = manager.getActiveNetworkInfo().isAvailable();
        }
        return mark;
    }
}
