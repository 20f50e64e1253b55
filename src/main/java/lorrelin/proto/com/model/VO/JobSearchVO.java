/*
 * Holds job search filters: keyword, company, creator keyword and city keyword.
 */
package lorrelin.proto.com.model.VO;

import java.io.Serializable;

public class JobSearchVO implements Serializable {
	public String job_keyword;
	public String companyName;
	public int company_id;
	public String job_creator_keyword;
	public String job_city_keyword;
}
