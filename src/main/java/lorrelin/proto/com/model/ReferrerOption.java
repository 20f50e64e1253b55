/*
 * Option with a String id, not an int, and a name.
 */
package lorrelin.proto.com.model;

/**
 * Description: 内推的可选项
 */
public class ReferrerOption extends BaseModel {

    public String id;
    public String name;

}
