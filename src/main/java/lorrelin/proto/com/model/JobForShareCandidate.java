/*
 * Job id and title with a store_fronts string and an int number.
 */
package lorrelin.proto.com.model;

public class JobForShareCandidate extends BaseModel {

	public int id;
	
	public String title;
	
	public String store_fronts;
	
	public int number;
}
