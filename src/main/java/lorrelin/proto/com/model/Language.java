/*
 * Language entry keyed by pk, with certification, level, and toefl and ielts strings.
 */
package lorrelin.proto.com.model;

public class Language extends BaseModel {

	private static final long serialVersionUID = 7975562594461443135L;

	public int pk;

    public String language;

    public String certification;
    
    public String level;
    
    public String toefl;
    
    public String ielts;

}
