/*
 * Lists HireManager entries plus a show_all_hm flag returned alongside them.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;
import lorrelin.proto.com.model.HireManager;

import java.util.ArrayList;

public class HireManagerVo extends BaseModel {
	public ArrayList<HireManager> hms_list;
	public boolean show_all_hm;
}
