/*
 * Pairs a count with a results list of Talent entries; count is its own field, apart from the list
 * size.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;
import lorrelin.proto.com.model.Talent;

import java.util.List;

public class TalentVO extends BaseModel{
    private static final long serialVersionUID = -2415431734864757860L;
    public int count;
    public List<Talent> results;
}
