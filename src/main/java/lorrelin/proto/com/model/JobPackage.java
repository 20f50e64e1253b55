/*
 * Pairs a Job with apply, favorite and status strings, plus its company and locations.
 */
package lorrelin.proto.com.model;

import java.util.List;

public class JobPackage extends BaseModel {

    private static final long serialVersionUID = 7064800780382282206L;

    public int id;

    public String apply_time;

    public String favorite_date;

    public String status;

    public Job job;
    
    public Company company;
    
    public List<Location> locations;
}
