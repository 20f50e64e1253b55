/*
 * Job type option with an id and two names.
 */
package lorrelin.proto.com.model;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.utils.LorrelinUtils;

public class JobType extends BaseModel {

    public int id;

    public String name;

    public String cn_name;

    /**
     * Returns cn_name when LorrelinUtils.systemLunarIsCh is true, otherwise name.
     */
    public String getName() {
        if (LorrelinUtils.systemLunarIsCh(LorrelinApplication.getContext())) {
            return cn_name;
        }
        return name;
    }
}
