package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;

/**
 * Pairs a numeric id with its free-text cause string.
 */
public class StatusCauseVO extends BaseModel {
    /**
     * "id": 1,
     * "cause": "He is the boss of us, this is all we can do."
     */
    public int id;
    public String cause;
}
