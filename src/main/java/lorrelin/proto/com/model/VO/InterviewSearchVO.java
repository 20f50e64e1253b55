/*
 * Holds interview search filters by company, status, job title, creator_name and hm_name.
 */
package lorrelin.proto.com.model.VO;

import java.io.Serializable;

public class InterviewSearchVO implements Serializable{
    public int company_id;
    public String companyName;
    public int status;
    public String job_title;
    public String creator_name;
    public String hm_name;
}
