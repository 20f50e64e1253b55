/*
 * Pairs a count with a list of Company results; count is a separate field, not the list size.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;
import lorrelin.proto.com.model.Company;

import java.util.ArrayList;

public class CompanyVO extends BaseModel {
	private static final long serialVersionUID = 2316746260988530830L;
	public int count;
	public ArrayList<Company> results;
}
