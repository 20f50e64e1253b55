package lorrelin.proto.com.connection;

/**
 * 
 * Class representing http response
 */
public class HttpResponse<T> {
	/**
	 * GsonHttpResponseHandler treats code 0 as success. The type of data comes from the handler's
	 * class or type.
	 */
	public int code;
	public String message;
	public T data;
}
