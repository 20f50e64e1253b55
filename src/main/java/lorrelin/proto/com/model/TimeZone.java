package lorrelin.proto.com.model;

/**
 * key stays a String so its sign and leading zeros survive, as in "-1200".
 */
public class TimeZone extends BaseModel {
	/*
	"zone_info": [
		{
			"key": "-1200",
			"value": "(GMT-12:00) International Date Line West"
		},
	 */
	public String key;
	public String value;
}
