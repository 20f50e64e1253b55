/*
 * Lists School entries with a count and a long querytime value.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;
import lorrelin.proto.com.model.School;

import java.util.ArrayList;

public class SchoolVO extends BaseModel {
	/*
	 *{
	 *  "schools": [
	 *      {
	 *          "id": "14",
	 *          "name": "\u5317\u4eac\u80dc\u6a2a\u5b66\u9662"
	 *      },
	 *      {
	 *          "id": "7002",
	 *          "name": "\u5317\u4eac\u5927\u5b66"
	 *      },
	 *      {
	 *          "id": "17019",
	 *          "name": "\u5b9a\u77ff\u4e2d\u5b66"
	 *      },
	 * */
	private static final long serialVersionUID = -1780659917538034256L;
	/**
	 * count is a separate field, so it is not kept equal to schools.size() when the list changes.
	 */
	public int count;
	public long querytime;
	/**
	 * Each School carries only what MetaData defines, since School adds nothing.
	 */
	public ArrayList<School> schools;
}
