/*
 * Candidate name, email and mobile id, with a nested ReferralEmployee object.
 */
package lorrelin.proto.com.model;

/**
 * Description:
 * 员工内推的信息
 */
public class CandidateReferral extends BaseModel {

    public String name;
    public  String email;
    public String mobile_id;
    public ReferralEmployee employee;
}
