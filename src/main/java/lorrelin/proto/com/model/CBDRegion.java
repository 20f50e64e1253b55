/*
 * Region node with bilingual names, parent ids and nested areas; equality and hash both follow id
 * alone.
 */
package lorrelin.proto.com.model;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.utils.LorrelinUtils;

import java.util.List;

/**
 * Description: 显示的 CBD 区域的 model
 */

public class CBDRegion extends BaseModel {
    private static final long serialVersionUID = 3265540608604660529L;

    public int id;

    public String name;

    public String cn_name;

    public int parent;

    public String type_code;

    public List<CBDRegion> areas;

    public int parent_city;

    public int parent_region;

    /**
     * Returns cn_name when LorrelinUtils.systemLunarIsCh is true, else name.
     */
    public String getName() {
        if (LorrelinUtils.systemLunarIsCh(LorrelinApplication.getContext())) {
            return this.cn_name;
        } else {
            return this.name;
        }
    }
    
    @Override
    public boolean equals(Object o) {
    	if (o instanceof CBDRegion) {
    		CBDRegion tmpRegion = (CBDRegion)o;
    		if (this.id == tmpRegion.id)
    			return true;
    	}
    	
    	// Inherited identity check; for a different id or type this is false, e.g. ids 4 and 7
    	// differ.
    	return super.equals(o);
    }

    @Override
    public int hashCode() {
        return id;
    }

}
