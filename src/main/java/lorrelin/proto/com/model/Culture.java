/*
 * Ten String trait fields, one per named trait; this class neither parses nor checks their values.
 */
package lorrelin.proto.com.model;

public class Culture extends BaseModel {

	public String drive;
	
	public String resilience;
	
	public String outgoing;
	
	public String mentalagility;
	
	public String composure;
	
	public String servicing;
	
	public String organizing;
	
	public String teamwork;
	
	public String leadership;
	
	public String selling;
}
