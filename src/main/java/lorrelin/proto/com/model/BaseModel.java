/*
 * Root type giving subclasses Serializable; it declares no fields itself.
 */
package lorrelin.proto.com.model;

import java.io.Serializable;

public class BaseModel implements Serializable{

	private static final long serialVersionUID = 6962948501899931186L;

}
