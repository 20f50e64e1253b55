/*
 * Education entry linked to a candidate id: degree, date strings, school and major each as English
 * name, Chinese name and int tag, plus gpa, summary and rating.
 */
package lorrelin.proto.com.model;

public class Education extends BaseModel {

	private static final long serialVersionUID = -4692948345090202878L;

	public int pk;

    public int candidate;
    
    public String degree_level;
    
    public String start_date;
    
    public String end_date;
    
    public String school_tag_name;
    
    public String school_tag_cn_name;

    public int school_tag;
    public String major;
    public String major_cn;
    public int major_tag;
    
    public String gpa;
    
    public String summary;
    
    public int academic_rating;
}
