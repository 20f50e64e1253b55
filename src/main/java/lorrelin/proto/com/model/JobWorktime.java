/*
 * Work-time option with id, English and Chinese names.
 */
package lorrelin.proto.com.model;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.utils.LorrelinUtils;

/**
 * Description:职位工作时间
 */

public class JobWorktime extends BaseModel{

    public int id;

    public String name;

    public String cn_name;

    /**
     * Returns cn_name if LorrelinUtils.systemLunarIsCh holds for the application context, else
     * name.
     */
    public String getName() {
        if (LorrelinUtils.systemLunarIsCh(LorrelinApplication.getContext())) {
            return cn_name;
        }
        return name;
    }
}
