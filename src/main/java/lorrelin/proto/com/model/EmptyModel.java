/*
 * Has no fields; deserializing into it keeps only the type.
 */
package lorrelin.proto.com.model;

/**	
 * Description: 空对象，主要是用来为了表示数据接口返回的是一个空对象，这样在获取数据的回调中能够正确获取
 */

public class EmptyModel extends BaseModel {

	private static final long serialVersionUID = 7541557436224875431L;
    
}
