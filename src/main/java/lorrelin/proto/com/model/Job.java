/*
 * Job posting from JSON: title and status, a company reference and ids, industry, type, work time
 * and compensation ids, descriptions, questions, culture, locations and areas, favorite and apply
 * flags, application counts and assessment settings.
 */
package lorrelin.proto.com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Job extends BaseModel {

    private static final long serialVersionUID = 7064800780382282206L;

    public int id;

    public String title;

    /**
     * The JSON key public is a keyword, so it maps to _public, an int in this model.
     */
    @SerializedName("public")
    public int _public;

    public String created_time;

    public String status;

    public String apply_time;

    public String salary;

    public Company company;

    public int job_industry;

    public String experience;

    public int job_type;

    public int work_time;

    public int compensation;

    public String description;

    public String cn_description;

    public String expire_date;

    public String role_type;

    public List<Question> questions;

    public Culture culture;

    public boolean favorited;
    
    public String company_name;
    
    public String company_cn_name;
    
    public List<Location> locations;
    
    public List<CBDRegion> selected_areas;
    
    public String updated_time;
    
    public int company_id;
    
    public String share_url;
    
    public String cn_title;
    
    public int favorite_job_id;
    
    public boolean applied;
    
    public boolean can_apply;
    
    public String status_display_name;

    /**
     * A list of city ids, not a single id.
     */
    public List<Integer> city;

    public int apply_num;
    public String last_ten_days_applied_number;

    public int resume_type;

    public String experience_required;

    /**
     * This field, the next two ints and unreviewed_num all start at 0 when built through the
     * constructor.
     */
    public int personality_required = 0;

    public int personal_assessment_type = 0;

    public int problem_solving_required = 0;
    public int unreviewed_num = 0;

    public String jobApplyNumberStr;
}
