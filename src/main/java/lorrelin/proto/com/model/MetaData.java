/*
 * Shared id, text and cn_text base for Industry, JobFamily, Location and Major.
 */
package lorrelin.proto.com.model;

public class MetaData extends BaseModel {

    private static final long serialVersionUID = -5857420703995485519L;

    public int id;

    public String text;

    public String cn_text;
    
    
}
