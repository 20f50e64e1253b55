/*
 * Adds nothing to MetaData; id, text and cn_text are inherited.
 */
package lorrelin.proto.com.model;

public class Industry extends MetaData {

	private static final long serialVersionUID = -7824039429659027042L;
}
