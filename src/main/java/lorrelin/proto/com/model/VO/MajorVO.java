/*
 * Lists Major entries with a count and a long querytime value.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;
import lorrelin.proto.com.model.Major;

import java.util.ArrayList;

public class MajorVO extends BaseModel {
	/*
	 *{
	 * "major_list": [
	 *      {
	 *          "major_category_id": 12,
	 *          "major_category_name": "Others"
	 *      }, {
	 *          "major_category_id": 11,...
	 * */
	private static final long serialVersionUID = -3755068005925913905L;
	/**
	 * count is stored apart from the majors list, so it is not updated when the list changes.
	 */
	public int count;
	public long querytime;
	public ArrayList<Major> majors;
}
