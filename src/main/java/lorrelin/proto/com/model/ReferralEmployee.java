/*
 * Two strings, status and validation_info, both kept as received.
 */
package lorrelin.proto.com.model;

/**
 * Description: 内推员工的信息
 */
public class ReferralEmployee extends BaseModel {

    public String status;
    public String validation_info;
}
