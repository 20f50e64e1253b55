/*
 * Industry with English and Chinese names and its list of JobType entries.
 */
package lorrelin.proto.com.model;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.utils.LorrelinUtils;

import java.util.List;

/**
 * Description:职位行业
 */

public class JobIndustry extends BaseModel {

    public int id;

    public String name;

    public String cn_name;

    public List<JobType> jobtypes;

    /**
     * Returns cn_name when LorrelinUtils.systemLunarIsCh is true, else name.
     */
    public String getName() {
        if (LorrelinUtils.systemLunarIsCh(LorrelinApplication.getContext())) {
            return cn_name;
        }
        return name;
    }
}
