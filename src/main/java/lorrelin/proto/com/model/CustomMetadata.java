/*
 * Wraps a single Major, which carries id, text and cn_text from MetaData.
 */
package lorrelin.proto.com.model;

public class CustomMetadata extends BaseModel {

	private static final long serialVersionUID = -6661450186069098532L;

	public Major major;

}
