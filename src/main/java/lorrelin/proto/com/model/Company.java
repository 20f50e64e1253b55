/*
 * Company profile mapped from JSON: world location and industry ids, a locations list, English and
 * Chinese name and description variants, counts, and contact and license strings.
 */
package lorrelin.proto.com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Company extends BaseModel {

	private static final long serialVersionUID = -6268007378680605350L;
    
    public String shareurl;

    public int id;

    public String name;

    public String logo;

    public String cn_name;

    public String  size;

    public int city;
    
    public int world_city;

    public int world_country;

    public int world_province;
    
    public String description;
    
    public String cn_desc;
    
    public String cn_description;
    
    public String desc;

    public int industry;
    
    public List<Location> locations;
    
    public int primary_industry;
 
    public int jobcount;
    
    public int followed;
    
    public String contact_name;
    
    public String contact_mobile;
    
    public String license_photo;
    
    public String license_number;
    
    public int type;
    
    /**
     * public is a Java keyword, so SerializedName maps the JSON key public onto _public; here it
     * is a String.
     */
    @SerializedName("public")
    public String _public;
}
