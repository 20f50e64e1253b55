/*
 * Not a BaseModel subclass, so unlike most models here it is not Serializable.
 */
package lorrelin.proto.com.model;

/**	
 * Description: 教育水平
 */

public class EducationLevel {

    public int id;

    public String name;

    public String code;
}
