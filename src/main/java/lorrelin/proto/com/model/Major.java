/*
 * Inherits id, text and cn_text from MetaData and adds nothing.
 */
package lorrelin.proto.com.model;

public class Major extends MetaData {

	private static final long serialVersionUID = -6941012497197773415L;
}
