/*
 * Note text in content and cn_content, with created_time and from_name strings.
 */
package lorrelin.proto.com.model;

public class Note extends BaseModel {

    private static final long serialVersionUID = 8317379818878665223L;

    public String content;
    
    public String cn_content;
    
    public String created_time;
    
    public String from_name;

}
