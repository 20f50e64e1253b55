/*
 * Holds the available value as an int, as in the sample shown.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;

public class PermissionResultVO extends BaseModel {
    /**
     {
     "available" : 1
     }
     */

    public int available;
}
